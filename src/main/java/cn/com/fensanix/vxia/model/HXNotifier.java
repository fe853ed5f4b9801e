package cn.com.fensanix.vxia.model;

import android.content.Context;

/**
 * 新消息通知: holds the application context that HXSDKHelper hands it on init.
 */
public class HXNotifier {
    protected Context appContext;

    public HXNotifier init(Context context) {
        appContext = context;
        return this;
    }
}
