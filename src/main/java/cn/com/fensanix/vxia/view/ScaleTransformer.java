/*
 * Sets each ViewPager page's card elevation from its offset: 20dp in pixels at the centre, falling
 * linearly to zero at ±1, so position -0.5 gives half; every page must be a CardView or the cast
 * fails.
 */
package cn.com.fensanix.vxia.view;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;

import androidx.cardview.widget.CardView;
import androidx.viewpager.widget.ViewPager;

public class ScaleTransformer implements ViewPager.PageTransformer {
    private Context context;
    private float elevation;

    public ScaleTransformer(Context ctx){
        context=ctx;
        elevation= TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20,ctx.getResources().getDisplayMetrics());
    }

    @Override
    public void transformPage(View page, float position) {
        // Pages more than one page away keep whatever elevation they last had.
        if(position < -1.0f || position > 1.0f)
            return;
        if(position < 0f){
            ((CardView)page).setCardElevation((position+1)*elevation);
        } else {
            ((CardView)page).setCardElevation((1-position)*elevation);
        }
    }
}
