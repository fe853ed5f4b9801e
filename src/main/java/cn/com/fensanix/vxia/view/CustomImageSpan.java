package cn.com.fensanix.vxia.view;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

/**
 * ImageSpan that can centre its drawable on the text line. ALIGN_CENTER (3) centres the icon
 * between the font's ascent and descent; the other values behave as ImageSpan's own.
 */
public class CustomImageSpan extends ImageSpan {

    public static final int ALIGN_CENTER = 3;

    private final int alignment;

    public CustomImageSpan(Drawable drawable, int verticalAlignment) {
        super(drawable, verticalAlignment == ALIGN_CENTER ? ALIGN_BOTTOM : verticalAlignment);
        this.alignment = verticalAlignment;
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        Drawable d = getDrawable();
        android.graphics.Rect rect = d.getBounds();
        if (fm != null && alignment == ALIGN_CENTER) {
            Paint.FontMetricsInt pfm = paint.getFontMetricsInt();
            int fontHeight = pfm.descent - pfm.ascent;
            int drHeight = rect.bottom - rect.top;
            int centerY = pfm.ascent + fontHeight / 2;
            fm.ascent = Math.min(pfm.ascent, centerY - drHeight / 2);
            fm.top = fm.ascent;
            fm.descent = Math.max(pfm.descent, centerY + drHeight / 2);
            fm.bottom = fm.descent;
        } else if (fm != null) {
            return super.getSize(paint, text, start, end, fm);
        }
        return rect.right;
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        if (alignment != ALIGN_CENTER) {
            super.draw(canvas, text, start, end, x, top, y, bottom, paint);
            return;
        }
        Drawable d = getDrawable();
        canvas.save();
        Paint.FontMetricsInt fm = paint.getFontMetricsInt();
        int transY = y + (fm.descent + fm.ascent) / 2 - (d.getBounds().bottom - d.getBounds().top) / 2;
        canvas.translate(x, transY);
        d.draw(canvas);
        canvas.restore();
    }
}
