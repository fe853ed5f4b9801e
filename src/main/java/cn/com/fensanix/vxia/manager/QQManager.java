/*
 * Shares a local image to QQ through the Tencent SDK and checks whether the QQ app is installed.
 * One Tencent client is created lazily from the app ID resource and the application context, and
 * every share reuses it.
 */
package cn.com.fensanix.vxia.manager;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import cn.com.fensanix.vxia.R;
import cn.com.fensanix.vxia.base.MyApp;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;

import java.util.List;

public enum QQManager {
    INSTANCE;

    private Tencent tencent;

    private Tencent getTencent() {
        // Created only on first use; later calls return the same client.
        if (tencent == null) {
            tencent = Tencent.createInstance(MyApp.getMyApplicationContext().getResources().getString(R.string.qq_AppId), MyApp.getMyApplicationContext());
        }
        return tencent;
    }

    /**
     * 以本地图片的形式分享
     */
    public void QQShare_IMAGETYPE(Activity activity, String bitmapFilePath, IUiListener shareListener) {
        Bundle bundle = new Bundle();
        bundle.putString("imageLocalUrl", bitmapFilePath);
        bundle.putString("appName", activity.getResources().getString(R.string.app_name));
        bundle.putInt("req_type", 5);//分享的类型；
        bundle.putInt("cflag", 2);//附加功能
        // The SDK reports the share result to the caller's listener.
        getTencent().shareToQQ(activity, bundle, shareListener);
    }

    /**
     * 判断手机内是否装有QQ客户端
     */
    public boolean isQQClientAvailable(Context context) {
        final PackageManager packageManager = context.getPackageManager();
        List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);
        if (pinfo != null) {
            // Scans the installed packages and returns true at the first whose name is exactly
            // com.tencent.mobileqq. A null list counts as not installed.
            for (int i = 0; i < pinfo.size(); i++) {
                String pn = pinfo.get(i).packageName;
                if (pn.equals("com.tencent.mobileqq")) {
                    return true;
                }
            }
        }
        return false;
    }


}
