// Stand-in for jaygoo's WaveLineView: draws sine wave lines whose height follows the volume, moving while started.
package jaygoo.widget.wlv;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * A plain View drawn on the UI thread, unlike jaygoo's, which renders on a SurfaceView from its
 * own thread.
 */
public class WaveLineView extends View {
    private static final int LINES = 3;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private int volume;
    private float phase;
    private boolean running;
    private boolean paused;

    public WaveLineView(Context context) {
        this(context, null);
    }

    public WaveLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        // Fixed colour and width; layout attributes such as the line colour are not read, unlike
        // jaygoo's view.
        paint.setColor(0xFF2196F3);
    }

    /** Volume 0..100. */
    public void setVolume(int volume) {
        this.volume = Math.max(0, Math.min(100, volume));
    }

    public void startAnim() {
        running = true;
        postInvalidateOnAnimation();
    }

    public void stopAnim() {
        running = false;
        invalidate();
    }

    public void onResume() {
        paused = false;
        if (running) postInvalidateOnAnimation();
    }

    public void onPause() {
        paused = true;
    }

    public void release() {
        running = false;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int w = getWidth();
        int h = getHeight();
        if (w == 0 || h == 0) return;
        float mid = h / 2f;
        float amplitude = mid * (0.1f + 0.9f * volume / 100f);
        for (int line = 0; line < LINES; line++) {
            float scale = 1f - line * 0.3f;
            paint.setAlpha(255 - line * 70);
            path.reset();
            for (int x = 0; x <= w; x += 4) {
                double t = (double) x / w;
                // The envelope pins the ends of every line to the middle.
                double envelope = Math.sin(Math.PI * t);
                float y = (float) (mid + amplitude * scale * envelope * Math.sin(4 * Math.PI * t + phase + line));
                if (x == 0) path.moveTo(x, y);
                else path.lineTo(x, y);
            }
            canvas.drawPath(path, paint);
        }
        if (running && !paused) {
            phase += 0.3f;
            postInvalidateOnAnimation();
        }
    }
}
