/*
 * Decodes the shared page background image once, sampled to the screen's width and height, and
 * caches it both as a Bitmap and as a Drawable wrapping that same Bitmap.
 */
package cn.com.fensanix.vxia.manager;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import cn.com.fensanix.vxia.R;
import cn.com.fensanix.vxia.base.MyApp;
import cn.com.fensanix.vxia.util.ImageUtils;
import cn.com.fensanix.vxia.util.ScreenUtil;

public enum PagesBackGroundManager {

	INSTANCE;

	private Bitmap pageBackGroundBitmap ;
	private int bg_res = R.drawable.melvalor_main_bg;
	private Drawable pageBackGroundBitmapDrawable;

	/**
	 * The no-argument getters use the application context, so they work where no Context is at
	 * hand.
	 */
	public Bitmap getPageBackGroundBitmap(){
		return getPageBackGroundBitmap(MyApp.getMyApplicationContext());
	}
	public Drawable getPageBackGroundBitmapDrawable(){
		return getPageBackGroundBitmapDrawable(MyApp.getMyApplicationContext());
	}

	public Bitmap getPageBackGroundBitmap(Context context){
		// Decoded only on the first call; later calls return the cached Bitmap whatever context
		// they pass.
		if(pageBackGroundBitmap == null){
			pageBackGroundBitmap = ImageUtils.decodeSampledBitmapFromResource(context.getResources(), bg_res, ScreenUtil.getScreenWidth(context), ScreenUtil.getScreenHeight(context));
		}
		return pageBackGroundBitmap;
	}

	public Drawable getPageBackGroundBitmapDrawable(Context context){
		if(pageBackGroundBitmapDrawable == null){
			// Reuses the Bitmap if the Bitmap getter already decoded it, so both getters share one
			// decoded image.
			if(pageBackGroundBitmap == null){
				pageBackGroundBitmap = ImageUtils.decodeSampledBitmapFromResource(context.getResources(), bg_res, ScreenUtil.getScreenWidth(context), ScreenUtil.getScreenHeight(context));
			}
			pageBackGroundBitmapDrawable = new BitmapDrawable(context.getResources(), pageBackGroundBitmap);
		}
		return pageBackGroundBitmapDrawable;
	}
}
