/*
 * Supplies MaskedImage with a mask bitmap: a black anti-aliased oval that fills the view's bounds
 * on a transparent background, forming a circle when width equals height.
 */
package cn.com.fensanix.vxia.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

public class CircularImage extends MaskedImage {

    public CircularImage(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public CircularImage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CircularImage(Context context) {
        super(context);
    }

    @Override
    public Bitmap createMask() {

        // Bitmap.createBitmap rejects a zero width or height, so this must run only after layout
        // has given the view a size; a new ARGB_8888 bitmap starts transparent outside the oval.
        Bitmap bmp = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.BLACK);

        float cx = (getWidth());
        float cy = (getHeight());

        canvas.drawOval(new RectF(0, 0, cx, cy), paint);

        return bmp;
    }

}
