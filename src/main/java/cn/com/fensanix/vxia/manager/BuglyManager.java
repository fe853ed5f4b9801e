/*
 * Wraps the Bugly crash-reporting SDK. initBugly builds a user strategy with log upload, a crash
 * callback, the saved user name and id, and the install channel, then initializes Bugly with it
 * and tags the user. The upload methods send caught exceptions to Bugly and also pass them to
 * MobclickAgentManager. An error during initBugly is reported through that same upload path.
 */
package cn.com.fensanix.vxia.manager;

import android.content.Context;
import android.webkit.WebView;

import cn.com.fensanix.vxia.base.BuglyCrashHandleCallback;
import cn.com.fensanix.vxia.cache.MyPreference;
import cn.com.fensanix.vxia.util.AppUtils;

import com.tencent.bugly.Bugly;
import com.tencent.bugly.beta.Beta;
import com.tencent.bugly.crashreport.CrashReport;

/**
 * vxia异常上传管理类(Bugly)
 *
 */
public enum BuglyManager {
    INSTANCE;

    private static String getProcessName(int pid) {
        String processName = null;
        return processName;
    }

    /**
     * 初始化bugly
     * @param context
     */
    public void initBugly(Context context) {
        try {
            // 获取当前包名
            String packageName = context.getPackageName();
            // 获取当前进程名
            String processName = getProcessName(android.os.Process.myPid());
            Beta.canNotifyUserRestart = true;
            // 设置是否为上报进程
            CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(context);
            strategy.setBuglyLogUpload(true);
            strategy.setEnableUserInfo(true);
            strategy.setUploadProcess(processName == null || processName.equals(packageName));

            strategy.setCrashHandleCallback(new BuglyCrashHandleCallback());
            //设置用户以及设备信息
            strategy.setDeviceID(MyPreference.getInstance().getName() + "(" + MyPreference.getInstance().getLoginUserId() + ")");
            //安装渠道
            strategy.setAppChannel(AppUtils.getApplicationInfo_Meta_Data(context, "InstallChannel"));

            Bugly.init(context, "BUGLY_APP_ID", false, strategy);
            Bugly.setIsDevelopmentDevice(context, false);
            //设置用户以及设备信息
            Bugly.setUserId(context, MyPreference.getInstance().getName() + "(" + MyPreference.getInstance().getLoginUserId() + ")");
            Bugly.putUserData(context, "UserName", MyPreference.getInstance().getName() + "(" + MyPreference.getInstance().getLoginUserId() + ")");
            //安装渠道
            Bugly.putUserData(context, "CHANNEL", AppUtils.getApplicationInfo_Meta_Data(context, "InstallChannel"));
        } catch (Exception e) {
            uploadExceptionToBugly(e);
        }

    }

    /**
     * vxia发生异常，上传Bugly.
     *
     * @param e 异常对象
     */
    public void uploadExceptionToBugly(Exception e) {
        // 上传异常到bugly
        CrashReport.postCatchedException(e.getCause() != null ? e.getCause() : e);
        //统计
        MobclickAgentManager.INSTANCE.uploadExceptionToBugly(e);
    }
    /**
     * Takes any Throwable; wrapping it in an Exception lets the overload above unwrap it again, so
     * Bugly receives the original throwable.
     */
    public void uploadExceptionToBugly(Throwable e) {
        // 上传异常到bugly
        uploadExceptionToBugly(new Exception(e));
        //统计
        MobclickAgentManager.INSTANCE.uploadExceptionToBugly(e);
    }

    public void leaveBreadcrumb(String msg){
    }

    /**
     *自定义webview（牺牲 速度，建议在合适条件下调用）
     * @param webView webview对象
     * @param bool 是否开启
     */
    public void setJavascriptMonitor(WebView webView, boolean bool){
        CrashReport.setJavascriptMonitor(webView, bool);
    }

    public void setUserInfo(String userInfo){
    }
}
