/*
 * Full-screen overlay image that outlines a rect given in screen coordinates and turns each
 * finished tap into one ImageViewOnClick callback. The rect is fixed in the constructor; onDraw
 * converts it to view coordinates on every frame by subtracting the view's own position on screen.
 */
package cn.com.fensanix.vxia.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

/**
 * Full-screen guide overlay. It shows the guide image, outlines the highlighted rect (when one is
 * given) and reports a tap anywhere through ImageViewOnClick.
 */
public class GuideImageView extends ImageView {

    private final Rect rect;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ImageViewOnClick imageViewOnClick;

    public GuideImageView(Context context, Rect rect) {
        super(context);
        this.rect = rect;
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.WHITE);
        // The stroke is 2 dp, so density 3 gives 6 px.
        paint.setStrokeWidth(2 * context.getResources().getDisplayMetrics().density);
        setClickable(true);
    }

    public void setImageViewOnClick(ImageViewOnClick imageViewOnClick) {
        this.imageViewOnClick = imageViewOnClick;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (rect != null) {
            int[] loc = new int[2];
            getLocationOnScreen(loc);
            // With the view at screen position (0, 72), a rect top of 200 is drawn at y 128.
            canvas.drawRect(rect.left - loc[0], rect.top - loc[1], rect.right - loc[0], rect.bottom - loc[1], paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && imageViewOnClick != null) {
            imageViewOnClick.onClick(this);
        }
        // Every event is consumed, and super is never called, so the ordinary click handling of
        // ImageView does not run and the callback fires only on ACTION_UP.
        return true;
    }

    public interface ImageViewOnClick {
        void onClick(View clickedView);
    }
}
