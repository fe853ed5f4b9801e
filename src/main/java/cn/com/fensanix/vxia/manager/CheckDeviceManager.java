/*
 * Asks the server whether the logged-in user may stay on this device, and runs the resulting
 * logout on the main thread. check_device sends the request on a worker thread only when the user
 * is logged in and no check or kick-off is pending. logoutDuToKickOff marks a kick-off, reposts
 * itself to the main looper when needed, then hands off to LoginManager and clears both flags.
 */
package cn.com.fensanix.vxia.manager;

import android.content.ContentValues;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import cn.com.fensanix.vxia.cache.MyPreference;
import cn.com.fensanix.vxia.server.ConnServer;
import cn.com.fensanix.vxia.util.AppUtils;
import cn.com.fensanix.vxia.util.LogUtils;
import cn.com.fensanix.vxia.util.UrlUtil;

/**
 * @description 检测到有新设备登陆, 将当前设备kick off
 */
public enum CheckDeviceManager {
    INSTANCE;
    /**
     * Stops overlapping checks: it is set before the worker starts and cleared when the request
     * ends or the logout runs.
     */
    private volatile boolean isLoading = false;
    private volatile boolean hasKickOff = false;

    /**
     * kick off handler
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                LogUtils.debug_i("logoutDuToKickOff", "logoutDuToKickOff2");
                logoutDuToKickOff();
            }
        }
    };

    private synchronized void check_device_server() {
        try {
            String url = UrlUtil.getNosessPostUrl("check_device");
            ContentValues values = new ContentValues();
            values.put("userid", MyPreference.getInstance().getLoginUserId());
            ConnServer.postSyncMySess(url, 10000, values);
        } catch (Exception e) {
            e.printStackTrace();
            hasKickOff = false;
        }
        isLoading = false;
    }

    /**
     * 登录验证是否新设备,
     */
    public void check_device() {
        if (hasKickOff) {
            return;
        }
        //异步http请求
        //登陆成功后验证新设备登陆
        if(!LoginManager.INSTANCE.isLogined()) return;
        if (isLoading) {
            return;
        }
        isLoading = true;
        new ThreadManager.MyCommonThread() {
            @Override
            public void onMySynchronousTask() {
                super.onMySynchronousTask();
                CheckDeviceManager.this.check_device_server();
            }
        }.start();
    }

    public void logoutDuToKickOff() {
        hasKickOff = true;
        // The logout shows a toast and finishes activities, so off the main thread the work goes
        // through mHandler, whose message 1 calls this method again.
        if (AppUtils.isOnMainThread()) {
            LoginManager.INSTANCE.setActionAfterErrorLoginAction("已登录新设备!");
            isLoading = false;
            hasKickOff = false;
        } else {
            //thread not main thread
            mHandler.sendEmptyMessage(1);
        }
    }
}
