// Stand-in for AndroidX CardView: a FrameLayout with a rounded white card background whose elevation casts the shadow.
package androidx.cardview.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class CardView extends FrameLayout {
    private final GradientDrawable mBackground = new GradientDrawable();

    public CardView(Context context) {
        this(context, null);
    }

    public CardView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * XML card attributes such as cardCornerRadius are ignored here, unlike AndroidX, which reads
     * them.
     */
    public CardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mBackground.setColor(Color.WHITE);
        mBackground.setCornerRadius(2 * context.getResources().getDisplayMetrics().density);
        setBackground(mBackground);
        setClipToOutline(true);
    }

    public void setCardElevation(float elevation) {
        setElevation(elevation);
    }

    public float getCardElevation() {
        return getElevation();
    }
}
