/*
 * Acts as the process-wide application object. onCreate publishes itself and the Android
 * Application and Context through static fields. It then runs a chain of setups: the startup
 * initializer, Fresco, xUtils and Fragmentation. Tracking, chat, push and analytics SDKs start
 * only once the consent flag "showPrivacyPolic" is stored as true. A lifecycle listener it
 * registers records whether MainActivity is showing, counts started activities, stops media
 * playback, and on each resume checks the clipboard and a stored version code. It also holds
 * shared home-screen widget data, a list of data listeners fed by notifyDataUpdate and
 * notifyDataError, and thin wrappers over hxSDKHelper's contact lists.
 */
package cn.com.fensanix.vxia.base;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Application;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.widget.Toast;

import androidx.collection.ArrayMap;
import androidx.multidex.MultiDex;

import cn.com.fensanix.vxia.R;
import cn.com.fensanix.vxia.activity.AlarmActivity;
import cn.com.fensanix.vxia.activity.MainActivity;
import cn.com.fensanix.vxia.activity.ToShow623_601_632DialogActivity;
import cn.com.fensanix.vxia.bean.SchNewBean;
import cn.com.fensanix.vxia.cache.MyPreference;
import cn.com.fensanix.vxia.db.PageViewDao;
import cn.com.fensanix.vxia.domain.User;
import cn.com.fensanix.vxia.flutter.activity.FlutterBaseActivity;
import cn.com.fensanix.vxia.manager.BuglyManager;
import cn.com.fensanix.vxia.manager.FrescoManager;
import cn.com.fensanix.vxia.manager.LoginManager;
import cn.com.fensanix.vxia.manager.MediaPlayManager;
import cn.com.fensanix.vxia.manager.MobclickAgentManager;
import cn.com.fensanix.vxia.manager.MtaManager;
import cn.com.fensanix.vxia.model.VxiaHXSDKHelper;
import cn.com.fensanix.vxia.server.ConnServer;
import cn.com.fensanix.vxia.server.PushServer;
import cn.com.fensanix.vxia.util.AppUtils;
import cn.com.fensanix.vxia.util.LogUtils;
import cn.com.fensanix.vxia.util.StringUtil;
import cn.com.fensanix.vxia.util.ToastUtil;

import com.alibaba.fastjson.JSONObject;
import com.tencent.bugly.beta.Beta;
import com.zentevia.message_push_library.manager.PushManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSession;

import me.yokeyword.fragmentation.Fragmentation;

import app.AppContext;

import com.zentevia.message_push_library.model.NotificationChannelBean;

import me.yokeyword.fragmentation.helper.ExceptionHandler;

import org.xutils.x;

import cn.com.fensanix.vxia.manager.StartupManager;

public class MyApp extends AppContext {
    public static final String TAG = "cn.com.fensanix.vxia.base.MyApp";
    /**
     * Assigned only in onCreate, so getMyApp returns null to any caller that runs before it.
     */
    private static MyApp myApp = null;
    public static Application application;
    /**
     * 存储上下文
     */
    public static Context applicationContext;
    /**
     * Created in onCreate and null before then. As a CopyOnWriteArrayList, the notify loops
     * iterate a snapshot, so a listener may add or remove itself inside a callback without a
     * ConcurrentModificationException.
     */
    private List<Base> dataListeners;
    private PageViewDao pageViewDao = null;
    /**
     * Static and created lazily by initHX, which runs only after consent. Every contact wrapper
     * below checks it for null before delegating.
     */
    public static VxiaHXSDKHelper hxSDKHelper;

    // 小部件桌面列表
    private List<SchNewBean> appwidgetToDoDataList;
    // 小部件桌面Map列表
    private ArrayMap<String, List<SchNewBean>> appwidgetSchDataArrayMapList;
    /**
     * The widget fields live only in memory through their getters and setters. Nothing here
     * persists them, so their values are lost with the process.
     */
    private int appwidget_viewType = 0;
    private int appwidget_action = 0;
    private int appwidgetid;

    /**
     * Only forwards its arguments to AppContext. The static fields are filled later, in onCreate.
     */
    public MyApp(Application application, int loopForever, boolean forked, long init, long main, Intent lastIntent) {
        super(application, loopForever, forked, init, main, lastIntent);
    }

    public static MyApp getMyApp() {
        return myApp;
    }

    /**
     * 获取应用级的上下文
     */
    public static Application getMyApplication() {
        return application;
    }

    public static Context getMyApplicationContext() {
        return applicationContext;
    }

    public List<SchNewBean> getAppwidgetToDoDataList() {
        return appwidgetToDoDataList;
    }

    public void setAppwidgetToDoDataList(List<SchNewBean> appwidgetToDoDataList) {
        this.appwidgetToDoDataList = appwidgetToDoDataList;
    }

    public ArrayMap<String, List<SchNewBean>> getAppwidgetSchDataArrayMapList() {
        return appwidgetSchDataArrayMapList;
    }

    /**
     * Returns null when the map is unset, the key is blank or the lookup throws. Otherwise it
     * returns the list stored under the key, which is also null for an absent key.
     */
    public List<SchNewBean> getAppwidgetSchDataList(String key) {

        if (null == appwidgetSchDataArrayMapList)
            return null;
        if (StringUtil.isNull(key))
            return null;

        try {
            return appwidgetSchDataArrayMapList.get(key);
        } catch (Exception e) {

        }
        return null;

    }

    @Override
    public void onBaseContextAttached(Context base) {
        super.onBaseContextAttached(base);

        // MultiDex is installed on the base context before any other setup. Tinker patching is
        // installed only if consent was already stored, so a first launch before consent runs
        // without it.
        MultiDex.install(base);
        if (MyPreference.getInstance(base).getBooleanValue("showPrivacyPolic", false)) {
            Beta.installTinker(this);
        }

    }

    public void setAppwidgetSchDataArrayMapList(ArrayMap<String, List<SchNewBean>> appwidgetSchDataArrayMapList) {
        this.appwidgetSchDataArrayMapList = appwidgetSchDataArrayMapList;
    }

    public int getAppwidget_viewType() {
        return appwidget_viewType;
    }

    public void setAppwidget_viewType(int appwidget_viewType) {
        this.appwidget_viewType = appwidget_viewType;
    }

    public int getAppwidget_action() {
        return appwidget_action;
    }

    public void setAppwidget_action(int appwidget_action) {
        this.appwidget_action = appwidget_action;
    }

    public int getAppwidgetid() {
        return appwidgetid;
    }

    public void setAppwidgetid(int appwidgetid) {
        this.appwidgetid = appwidgetid;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        LogUtils.debug_i("启动时间_MyApp_onCreate_start", "" + System.currentTimeMillis());
        try {
            // The statics are assigned first because the later steps (delayInit3RLibrary, initHX,
            // initPush) read application and applicationContext.
            myApp = this;
            application = getApplication();
            applicationContext = getApplication().getApplicationContext();

            dataListeners = new CopyOnWriteArrayList<Base>();
            // The steps run in order inside one try. If any step throws, the rest are skipped, a
            // long toast is shown and the exception is uploaded to Bugly.
            StartupManager.getInstance().getInitializer().init(applicationContext);
            FrescoManager.INSTANCE.initFresco();
            initDebugData();
            initXutils3();
            initFragmentation();
            this.delayInit3RLibrary();
        } catch (Exception e) {

            ToastUtil.show(getMyApplication(), "微约日历初始化异常,请重试!", Toast.LENGTH_LONG);
            BuglyManager.INSTANCE.uploadExceptionToBugly(e);
        }
        LogUtils.debug_i("启动时间_MyApp_onCreate_end", "" + System.currentTimeMillis());
    }

    private void showEditVerLow(Activity activity) {
        if (activity == null)
            return;
        // The stored code is compared with the installed version code, and the default 0 never
        // shows the dialog. Example: stored 150 with installed 150 starts the dialog; after an
        // update to 151 it no longer matches.
        int code = MyPreference.getInstance().getIntValue("showEditVerLowCode", 0);
        if (code > 0 && code == AppUtils.getVersionCode(activity)) {
            // The dialog activity gets code 632 plus a JSON object with status "632" and the
            // stored message. It is launched with NEW_TASK.
            Intent intent = new Intent(activity, ToShow623_601_632DialogActivity.class);
            intent.putExtra("code", 632);
            JSONObject object_result = new JSONObject();
            object_result.put("status", "632");
            object_result.put("msg", MyPreference.getInstance().getStringValue("showEditVerLowMsg"));
            intent.putExtra("object_result", object_result);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(intent);
        }
    }

    private void identificationExchangeCode(Activity activity) {
        // Only logged-in, non-visitor users go on. The last handled code is then stored per login
        // user id.
        if (!LoginManager.INSTANCE.isLogined()) {
            return;
        }
        if (LoginManager.INSTANCE.isVisitorsLogin()) {
            return;
        }
        if (activity == null)
            return;
        ClipboardManager cm = (ClipboardManager) getMyApplicationContext().getSystemService(Context.CLIPBOARD_SERVICE);
        if (cm == null)
            return;
        ClipData cd = cm.getPrimaryClip();
        if (cd == null)
            return;
        if (cd.getItemCount() > 0) {
            ClipData.Item item = cd.getItemAt(0);
            if (item == null)
                return;
            String clipboardContent = null;
            if (item.getText() != null) {
                clipboardContent = item.getText().toString();
            }
            if (!StringUtil.isNotNull(clipboardContent)) {
                return;
            }
            // The code is the text between the first and the last "$$$". Example:
            // "abc$$$X1Y2$$$def" gives beginKey 3 and endKey 10, so substring(6, 10) = "X1Y2". A
            // single marker makes beginKey equal endKey, which fails the check.
            int beginKey = clipboardContent.indexOf("$$$");
            int endKey = clipboardContent.lastIndexOf("$$$");
            if (beginKey > -1 && endKey > -1 && beginKey + 3 <= endKey) {
                String code = clipboardContent.substring(beginKey + 3, endKey);
                String key = "vip_code_clipboard_" + MyPreference.getInstance().getLoginUserId();
                // The code is saved before the Flutter page opens. It opens only when the code
                // differs, ignoring case, from the one saved for this user, so the same clipboard
                // text does not reopen it on later resumes.
                if (!StringUtil.equalsIgnoreCase(code, MyPreference.getInstance().getStringValue(key, ""))) {
                    MyPreference.getInstance().setStringValue(key, code);
                    FlutterBaseActivity.startActivity(activity, "vip_code_list", 0, code);
                }
                // Returns after any delimited code, whether or not the page was opened.
                return;

            }


        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
    }

    private void initXutils3() {

        try {
            // 初始化xutils3
            x.Ext.init(application);

            // xUtils debug output is turned off. Hostname checks for its HTTPS requests are
            // delegated to ConnServer.hostnameVerifier.
            x.Ext.setDebug(false);
            //HostnameVerifier
            x.Ext.setDefaultHostnameVerifier(new HostnameVerifier() {
                @Override
                public boolean verify(String hostname, SSLSession session) {
                    return ConnServer.hostnameVerifier(hostname);
                }
            });

        } catch (Exception e) {
            BuglyManager.INSTANCE.uploadExceptionToBugly(e);
        }

    }

    /**
     * 环信SDK初始化
     */
    private void initHX() {

        try {
            // An existing helper is reused, but onInit still runs on every call.
            if (hxSDKHelper == null) {
                hxSDKHelper = new VxiaHXSDKHelper();
            }
            hxSDKHelper.onInit(applicationContext);
        } catch (Exception e) {
            BuglyManager.INSTANCE.uploadExceptionToBugly(e);
        }

    }

    private void initMobclickAgent() {

        // If preInit throws, init is skipped; either failure goes to Bugly.
        try {
            //保证preInit在init前面调用
            MobclickAgentManager.INSTANCE.preInit(applicationContext);
            //初始化
            MobclickAgentManager.INSTANCE.init(applicationContext);
        } catch (Exception e) {
            BuglyManager.INSTANCE.uploadExceptionToBugly(e);
        }

    }

    /**
     * 初始化测试数据
     */
    private void initDebugData() {

    }

    private void initFragmentation() {
        // Exceptions raised inside Fragmentation are passed to the handler below, which uploads
        // them to Bugly.
        Fragmentation.builder()
                .stackViewMode(2)// 栈视图模式
                .debug(false)
                .handleException(new ExceptionHandler() {
                    @Override
                    public void onException(final Exception e) {
                        BuglyManager.INSTANCE.uploadExceptionToBugly(e);
                    }
                }).install();

    }

    /**
     * 延迟三方包数据初始化
     */
    public void delayInit3RLibrary() {
        // Uses the same consent key as onBaseContextAttached. Bugly is set up first, then the hx
        // helper, push, analytics and MTA, in that order.
        if (MyPreference.getInstance().getBooleanValue("showPrivacyPolic", false)) {
            //第三方包初始化
            BuglyManager.INSTANCE.initBugly(application);
            initHX();
            initPush();
            initMobclickAgent();
            MtaManager.getInstance(applicationContext).initMtaConfig(applicationContext);
        }
        // Registered whether or not consent is given. Each call to this method registers another
        // listener instance.
        registerActivityLifecycleCallback(new ActivityLifecycleListener());
    }

    private void initPush() {
        //初始化推送Sdk
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<Map<String, String>> platforms = new ArrayList<>();
                Map<String, String> hashMap = new HashMap<String, String>();
                hashMap.put("platform", "xiaomi");
                hashMap.put("appId", "YOUR_XIAOMI_APP_ID");
                hashMap.put("appKey", "YOUR_XIAOMI_APP_KEY");
                platforms.add(hashMap);
                Map<String, String> hashMap2 = new HashMap<String, String>();
                hashMap2.put("platform", "huawei");
                hashMap2.put("appId", "YOUR_HUAWEI_APP_ID");
                platforms.add(hashMap2);
                //jiguang
                Map<String, String> hashMap1 = new HashMap<String, String>();
                hashMap1.put("platform", "jiguang");
                hashMap1.put("appKey", "YOUR_JIGUANG_APP_KEY");
                platforms.add(hashMap1);
                //vivo
                Map<String, String> hashMapVIVO = new HashMap<String, String>();
                hashMapVIVO.put("platform", "vivo");
                hashMapVIVO.put("appId", "YOUR_VIVO_APP_ID");
                hashMapVIVO.put("appKey", "YOUR_VIVO_APP_KEY");
                hashMapVIVO.put("appSecret", "YOUR_VIVO_APP_SECRET");
                platforms.add(hashMapVIVO);
                Map<String, String> hashMapOPPO = new HashMap<String, String>();
                hashMapOPPO.put("platform", "oppo");
                hashMapOPPO.put("appId", "YOUR_OPPO_APP_ID");
                hashMapOPPO.put("appKey", "YOUR_OPPO_APP_KEY");
                hashMapOPPO.put("appSecret", "YOUR_OPPO_APP_SECRET");
                platforms.add(hashMapOPPO);
                Map<String, String> hashMapMEIZU = new HashMap<String, String>();
                hashMapMEIZU.put("platform", "meizu");
                hashMapMEIZU.put("appId", "YOUR_MEIZU_APP_ID");
                hashMapMEIZU.put("appKey", "YOUR_MEIZU_APP_KEY");
                hashMapMEIZU.put("appSecret", "YOUR_MEIZU_APP_SECRET");
                platforms.add(hashMapMEIZU);
                Map<String, String> hashMapGETUI = new HashMap<String, String>();
                hashMapGETUI.put("platform", "getui");
                hashMapGETUI.put("appId", "YOUR_GETUI_APP_ID");
                hashMapGETUI.put("appKey", "YOUR_GETUI_APP_KEY");
                hashMapGETUI.put("appSecret", "YOUR_GETUI_APP_SECRET");
                platforms.add(hashMapGETUI);
                //设置默认的推送通道
                PushManager.Companion.getInstance().initPlatforms(applicationContext, platforms);

                // Four channels, ring_1 to ring_4, each bound to the raw sound of the same name.
                List<NotificationChannelBean> notificationChannelBeans = new ArrayList<>();//创建通知栏消息时候需要的设置
                notificationChannelBeans.add(new NotificationChannelBean("日程提醒通知渠道ring_1", "ring_1", R.raw.ring_1, "日程提醒通知渠道，删除或更改会影响日程提醒的到达ring_1"));
                notificationChannelBeans.add(new NotificationChannelBean("日程提醒通知渠道ring_2", "ring_2", R.raw.ring_2, "日程提醒通知渠道，删除或更改会影响日程提醒的到达ring_2"));
                notificationChannelBeans.add(new NotificationChannelBean("日程提醒通知渠道ring_3", "ring_3", R.raw.ring_3, "日程提醒通知渠道，删除或更改会影响日程提醒的到达ring_3"));
                notificationChannelBeans.add(new NotificationChannelBean("日程提醒通知渠道ring_4", "ring_4", R.raw.ring_4, "日程提醒通知渠道，删除或更改会影响日程提醒的到达ring_4"));
                PushManager.Companion.getInstance().createNotificationChannels(getMyApplicationContext(), notificationChannelBeans);
            }
        }).start();
    }

    /**
     * 数据监听器
     */
    public void addDataListener(Base l) {
        // A listener already in the list, by equals, is not added twice.
        if (!dataListeners.contains(l)) {
            dataListeners.add(l);
        }
    }

    public void removeDataListener(Base l) {
        dataListeners.remove(l);
    }

    /**
     * 子类中通知一下数据加载完成
     */
    public void notifyDataUpdate(String tag, String url, JSONObject result) {
        // Nobody is notified unless both tag and url are non-empty. Listeners are called
        // synchronously, on the caller's thread, in registration order.
        if (!StringUtil.isNotNull(tag) || !StringUtil.isNotNull(url))
            return;
        for (Base l : dataListeners) {
            l.onDataSucess(tag, url, result);
        }
    }

    /**
     * 数据失败通知
     */
    public void notifyDataError(String tag, String url, JSONObject result) {
        // Same rules as notifyDataUpdate, but it calls onDataError.
        if (!StringUtil.isNotNull(tag) || !StringUtil.isNotNull(url))
            return;
        for (Base l : dataListeners) {
            l.onDataError(tag, url, result);
        }
    }

    class ActivityLifecycleListener implements Application.ActivityLifecycleCallbacks {
        /**
         * Counts started minus stopped activities. When it returns to 0, no activity is started
         * and "moveTaskToBack" is stored as true; nothing in this class resets it to false.
         */
        private int refCount = 0;

        @Override
        public void onActivityCreated(Activity activity, Bundle bundle) {

            // "MainActivityShow" is set true on create and resume, and false on stop and destroy.
            if (activity instanceof MainActivity) {
                MyPreference.getInstance().setBooleanValue("MainActivityShow", true);
            }

        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            if (activity instanceof MainActivity) {
                MyPreference.getInstance().setBooleanValue("MainActivityShow", false);
            }
        }

        @Override
        public void onActivityPaused(Activity activity) {

        }

        @Override
        public void onActivityResumed(Activity activity) {
            if (activity instanceof MainActivity) {
                MyPreference.getInstance().setBooleanValue("MainActivityShow", true);
                // Every MainActivity resume sends the push token through PushServer again, with
                // null for the other two arguments.
                PushServer.set_push_token(activity, null, null);
            }
            // Resuming any activity other than AlarmActivity stops media playback, so playback
            // survives a resume only while AlarmActivity is in front.
            if (activity == null || !(activity instanceof AlarmActivity)) {
                MediaPlayManager.INSTANCE.stopPlay();
            }
            // Runs on every resume, for every activity type, after the MainActivity and playback
            // handling.
            identificationExchangeCode(activity);
            showEditVerLow(activity);
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

        }

        @Override
        public void onActivityStarted(Activity activity) {
            refCount++;

        }

        @Override
        public void onActivityStopped(Activity activity) {
            refCount--;
            if (refCount == 0) {
                MyPreference.getInstance().setBooleanValue("moveTaskToBack", true);
            }
            if (activity instanceof MainActivity) {
                MyPreference.getInstance().setBooleanValue("MainActivityShow", false);
            }
        }

    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public void registerActivityLifecycleCallback(Application.ActivityLifecycleCallbacks mActivityLifecycleCallback) {
        // Registers on the static Application, not on this object.
        getMyApplication().registerActivityLifecycleCallbacks(mActivityLifecycleCallback);
    }

    /**
     * 清除环信当前的联系人数据
     */

    public void clearContactList() {
        if (hxSDKHelper == null) {
            return;
        }
        hxSDKHelper.clearContactList();

    }

    /**
     * Returns an empty map when the helper is missing, whereas getStrangerList and getUserName
     * return null in that case.
     */
    public Map<String, User> getContactList() {
        if (hxSDKHelper == null) {
            return new HashMap<>();
        }
        return hxSDKHelper.getContactList();

    }

    public void setContactList(ConcurrentHashMap<String, User> contactList) {
        if (hxSDKHelper == null) {
            return;
        }
        hxSDKHelper.setContactList(contactList);
    }

    public void addContactList(String name, User user) {
        if (hxSDKHelper == null) {
            return;
        }
        hxSDKHelper.addContactList(name, user);
    }

    public Map<String, User> getStrangerList() {
        if (hxSDKHelper == null) {
            return null;
        }
        return hxSDKHelper.getStrangerList();

    }

    public String getUserName() {
        if (hxSDKHelper == null)
            return null;
        return hxSDKHelper.getHXId();
    }

    /**
     * @return 当前的tab索引
     */
    public int getMycurrentTabIndex() {
        // The key is prefixed with the login user id, for example "42MycurrentTabIndex", so each
        // user keeps a separate index that defaults to 0.
        return MyPreference.getInstance().getIntValue(MyPreference.getInstance().getLoginUserId() + "MycurrentTabIndex", 0);
    }

    public void setMycurrentTabIndex(int mycurrentTabIndex) {
        MyPreference.getInstance().setIntValue(MyPreference.getInstance().getLoginUserId() + "MycurrentTabIndex", mycurrentTabIndex);
    }
}
