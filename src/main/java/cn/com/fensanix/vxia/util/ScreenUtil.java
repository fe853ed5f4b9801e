package cn.com.fensanix.vxia.util;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.webkit.WebView;

import cn.com.fensanix.vxia.base.MyApp;
import cn.com.fensanix.vxia.wheel.ScreenInfo;

/**
 * 屏幕尺寸、状态栏高度和截屏
 */
public class ScreenUtil {

    private static Resources resources(Context context) {
        return context != null ? context.getResources() : Resources.getSystem();
    }

    public static int getScreenWidth(Context context) {
        return resources(context).getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return resources(context).getDisplayMetrics().heightPixels;
    }

    /** 应用上下文的屏幕宽度（像素） */
    public static int getScreenWidth() {
        return getScreenWidth(MyApp.getMyApplicationContext());
    }

    /** 应用上下文的屏幕高度（像素） */
    public static int getScreenHeight() {
        return getScreenHeight(MyApp.getMyApplicationContext());
    }

    /** 状态栏高度（像素），取不到时为 0 */
    public static int getStatusHeight(Context context) {
        Resources res = resources(context);
        int id = res.getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }

    /** 当前的屏幕配置（横竖屏看 orientation） */
    public static Configuration getScreenOrientationConfiguration(Context context) {
        return resources(context).getConfiguration();
    }

    public static ScreenInfo getScreenInfo(Context context) {
        return new ScreenInfo(context);
    }

    /** 把 WebView 的整页内容画成图片，尺寸为 0 时返回 null */
    public static Bitmap captureScreen(WebView webView) {
        int width = webView.getWidth();
        int height = (int) (webView.getContentHeight() * webView.getScale());
        if (height <= 0) {
            height = webView.getHeight();
        }
        if (width <= 0 || height <= 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        webView.draw(canvas);
        return bitmap;
    }
}
