/*
 * Wraps Umeng analytics for the app. preInit and init configure the SDK with the app key from
 * string resources and the channel from the manifest meta-data "InstallChannel". init also turns
 * on automatic page collection, turns off SDK logging and starts the OAID lookup. Page, sign-in
 * and sign-off calls pass straight to MobclickAgent, and exception reports go to UMCrash as custom
 * logs. The OAID is cached in memory and in preferences under "um_oaid".
 */
package cn.com.fensanix.vxia.manager;

import android.content.Context;

import cn.com.fensanix.vxia.R;
import cn.com.fensanix.vxia.cache.MyPreference;
import cn.com.fensanix.vxia.util.AppUtils;
import cn.com.fensanix.vxia.util.StringUtil;

import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.commonsdk.listener.OnGetOaidListener;
import com.umeng.umcrash.UMCrash;

// define a single enum element
public enum MobclickAgentManager {
    INSTANCE;
    private Context mContext;

    public void init(Context context) {
        mContext = context;
        // The device type is phone, and null is passed as the push secret.
        UMConfigure.init(mContext, mContext.getResources().getString(R.string.youmeng_AppKey), AppUtils.getApplicationInfo_Meta_Data(mContext, "InstallChannel"),
                UMConfigure.DEVICE_TYPE_PHONE, null);    // 友盟统计

        MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO);

        //统一关闭umeng的调试日志
        UMConfigure.setLogEnabled(false);
        initOaid(context);
    }

    /**
     * Uses the same key and channel as init. mContext is also set here, so getUMOaid has a context
     * if it is called between preInit and init.
     */
    public void preInit(Context context) {
        mContext = context;
        UMConfigure.preInit(mContext, mContext.getResources().getString(R.string.youmeng_AppKey), AppUtils.getApplicationInfo_Meta_Data(mContext, "InstallChannel")); // 友盟统计
    }

    public void onPageStart(String name) {
        MobclickAgent.onPageStart(name);
    }

    public void onPageEnd(String name) {
        MobclickAgent.onPageEnd(name);
    }

    public void onResume(Context context) {
    }

    public void onPause(Context context) {
    }

    public void onProfileSignIn(String uid) {
        onProfileSignIn(null, uid);
    }

    /**
     * A null or empty provider falls back to the one-argument form, so onProfileSignIn("", id)
     * behaves like onProfileSignIn(id).
     */
    public void onProfileSignIn(String provider, String uid) {
        if (StringUtil.isNull(provider)) {
            MobclickAgent.onProfileSignIn(uid);
        } else {
            MobclickAgent.onProfileSignIn(provider, uid);
        }
    }

    public void onProfileSignOff() {
        MobclickAgent.onProfileSignOff();
    }

    //友盟统计,这里做一个统一将异常日志发出去
    public void uploadExceptionToBugly(Exception e) {
        // For an Exception, only the message text is logged, while the Throwable overload hands
        // over the whole throwable.
        UMCrash.generateCustomLog(e.getMessage(), "UmengException");
    }

    //友盟统计,这里做一个统一将异常日志发出去
    public void uploadExceptionToBugly(Throwable e) {
        UMCrash.generateCustomLog(e, "UmengException");
    }

    private String oaid;

    /**
     * Looks for the OAID in memory, then in preferences. Only if both are empty does it ask
     * UMConfigure asynchronously, and the callback stores a non-empty result in both places.
     */
    private void initOaid(Context context) {
        if (StringUtil.isNull(oaid)) {
            oaid = MyPreference.getInstance().getStringValue("um_oaid", "");
        }
        if (StringUtil.isNull(oaid)) {
            UMConfigure.getOaid(context, new OnGetOaidListener() {
                public void onGetOaid(String oaid) {
                    if (StringUtil.isNotNull(oaid)) {
                        MobclickAgentManager.this.oaid = oaid;
                        MyPreference.getInstance().setStringValue("um_oaid", oaid);
                    }
                }
            });
        }
    }

    /**
     * Returns "" until an OAID is known. While the asynchronous lookup is still pending, each call
     * returns "" and starts another lookup.
     */
    public String getUMOaid() {
        initOaid(mContext);
        return StringUtil.isNotNull(oaid) ? oaid : "";
    }
}
