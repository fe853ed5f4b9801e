/*
 * ImageView that draws its drawable through baseMatrix, which fits the picture inside the view,
 * followed by suppMatrix, which holds the user's zoom and pan. Pinch and double tap scale
 * suppMatrix and drags translate it. Every change goes through checkAndApply, which pulls the
 * picture back into place and sets the combined drawMatrix. A new drawable or a new size rebuilds
 * baseMatrix and clears the zoom.
 */
package cn.com.fensanix.vxia.view.photoview;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * Zoomable ImageView: the picture starts fitted to the view; pinch zooms (1x to 3x), double tap
 * toggles between fitted and 2x, and a zoomed picture can be dragged. While the picture is not
 * zoomed, or is dragged against its edge, the parent (a ViewPager) may take the swipe.
 */
public class PhotoView extends ImageView {

    private static final float MAX_SCALE = 3f;
    private final Matrix baseMatrix = new Matrix();
    private final Matrix suppMatrix = new Matrix();
    /**
     * Scratch matrix for base followed by supplementary, rebuilt from both on each use.
     */
    private final Matrix drawMatrix = new Matrix();
    private ScaleGestureDetector scaleDetector;
    private GestureDetector gestureDetector;

    public PhotoView(Context context) {
        this(context, null);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PhotoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        super.setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float scale = getScale();
                float factor = detector.getScaleFactor();
                // The result is clamped to 1x to 3x and the factor recomputed from it: at 2.5x a
                // factor of 1.6 would reach 4x, so the applied factor becomes 1.2.
                float target = Math.max(1f, Math.min(MAX_SCALE, scale * factor));
                factor = target / scale;
                suppMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                checkAndApply();
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                float scale = getScale();
                // The 1.01 margin counts scales within 1% of 1x as not zoomed.
                if (scale > 1.01f) {
                    suppMatrix.reset();
                } else {
                    suppMatrix.postScale(2f, 2f, e.getX(), e.getY());
                }
                checkAndApply();
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                if (getScale() > 1.01f) {
                    // GestureDetector gives distances as the old position minus the new one, so
                    // negating them moves the picture with the finger.
                    suppMatrix.postTranslate(-dx, -dy);
                    checkAndApply();
                    RectF r = getDisplayRect();
                    // dx < 0 is a drag to the right. When the picture's left edge is already at
                    // the view's left, nothing more can be revealed, so the parent may take the
                    // swipe; the same holds leftwards at the right edge.
                    boolean atEdge = r != null && ((dx < 0 && r.left >= 0) || (dx > 0 && r.right <= getWidth()));
                    if (getParent() != null) {
                        getParent().requestDisallowInterceptTouchEvent(!atEdge);
                    }
                }
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                return performClick();
            }
        });
    }

    @Override
    public void setScaleType(ScaleType scaleType) {
        // the view always draws through its own matrix
    }

    public float getScale() {
        float[] v = new float[9];
        suppMatrix.getValues(v);
        // Reading only the horizontal scale works because every zoom step scales both axes equally
        // with no rotation; 1 means fitted.
        return v[Matrix.MSCALE_X];
    }

    private RectF getDisplayRect() {
        Drawable d = getDrawable();
        if (d == null) {
            return null;
        }
        RectF rect = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        drawMatrix.set(baseMatrix);
        drawMatrix.postConcat(suppMatrix);
        drawMatrix.mapRect(rect);
        return rect;
    }

    /** Keeps the picture covering the view (or centred when smaller) and shows it. */
    private void checkAndApply() {
        RectF r = getDisplayRect();
        if (r != null) {
            float dx = 0, dy = 0;
            int w = getWidth(), h = getHeight();
            // On each axis a picture smaller than the view is centred, and a larger one is pulled
            // so no gap shows. Example: with a 500 px wide view, a picture spanning 50 to 650 has
            // left > 0, so dx = -50.
            if (r.width() <= w) {
                dx = (w - r.width()) / 2 - r.left;
            } else if (r.left > 0) {
                dx = -r.left;
            } else if (r.right < w) {
                dx = w - r.right;
            }
            if (r.height() <= h) {
                dy = (h - r.height()) / 2 - r.top;
            } else if (r.top > 0) {
                dy = -r.top;
            } else if (r.bottom < h) {
                dy = h - r.bottom;
            }
            // The correction goes into suppMatrix, so the next gesture starts from the corrected
            // position.
            suppMatrix.postTranslate(dx, dy);
        }
        drawMatrix.set(baseMatrix);
        drawMatrix.postConcat(suppMatrix);
        setImageMatrix(drawMatrix);
    }

    private void updateBaseMatrix() {
        Drawable d = getDrawable();
        baseMatrix.reset();
        suppMatrix.reset();
        // Without a drawable, a view size or an intrinsic size (a colour drawable reports -1), the
        // base stays the identity.
        if (d != null && getWidth() > 0 && getHeight() > 0 && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0) {
            baseMatrix.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()),
                    new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        }
        checkAndApply();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // The ImageView constructor can call this before the field initialisers have run, while
        // baseMatrix is still null.
        if (baseMatrix != null) {
            updateBaseMatrix();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateBaseMatrix();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (getDrawable() == null) {
            return super.onTouchEvent(event);
        }
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        // At the start of each touch the parent is blocked from intercepting only while the
        // picture is zoomed, so an unzoomed picture leaves swipes to the parent.
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN && getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(getScale() > 1.01f);
        }
        return true;
    }
}
