/*
 * Reads the display's pixel width, pixel height and density once from the context's resources when
 * constructed; the getters only return those stored values and never re-read the display.
 */
package cn.com.fensanix.vxia.wheel;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * 屏幕的宽高（像素）和密度，滚轮按屏幕高度决定字号和行高
 */
public class ScreenInfo {
	private final int width;
	private final int height;
	private final float density;

	public ScreenInfo(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		width = dm.widthPixels;
		height = dm.heightPixels;
		density = dm.density;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	public float getDensity() {
		return density;
	}
}
