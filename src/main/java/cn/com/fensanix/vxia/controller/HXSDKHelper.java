/*
 * Holds the app-wide account state behind one static reference, which is set by whichever subclass
 * instance was constructed last. onInit must run first: it stores the application context and gets
 * the model from the subclass's createModel. The id and password are read from the model on first
 * use and then cached in fields. Setters write to the model first and update the cache only when
 * the save reports success. The notifier is built through the overridable createNotifier and
 * initialised with the stored context, either on demand or from initHXOptions.
 */
package cn.com.fensanix.vxia.controller;

import android.app.ActivityManager;
import android.content.Context;
import android.util.Log;

import java.util.Iterator;
import java.util.List;

import cn.com.fensanix.vxia.model.DefaultHXSDKModel;
import cn.com.fensanix.vxia.model.HXNotifier;
import cn.com.fensanix.vxia.model.HXSDKModel;

public abstract class HXSDKHelper {
    private static final String TAG = "HXSDKHelper";
    /**
     * Every constructor call reassigns this, so getInstance returns the most recently built
     * helper, or null before any subclass is constructed.
     */
    private static HXSDKHelper me = null;
    protected HXSDKModel hxModel = null;
    protected HXNotifier notifier = null;
    /**
     * application context
     */
    protected Context appContext = null;
    /**
     * Cache of the model's id, where null means not loaded; after clearHXId the next getHXId asks
     * the model again.
     */
    protected String hxId = null;
    protected String password = null;
    private boolean sdkInited = false;

    public HXSDKHelper() {
        me = this;
    }

    /**
     * Walks the running app processes and returns the name of the one whose pid equals pID, or
     * null when none matches; it reads appContext, so it only works after onInit.
     */
    private String getAppName(int pID) {
        String processName;
        ActivityManager am = (ActivityManager) appContext.getSystemService(Context.ACTIVITY_SERVICE);
        List l = am.getRunningAppProcesses();
        Iterator i = l.iterator();
        while (i.hasNext()) {
            ActivityManager.RunningAppProcessInfo info = (ActivityManager.RunningAppProcessInfo) (i.next());
            try {
                if (info.pid == pID) {
                    processName = info.processName;
                    return processName;
                }
            } catch (Exception e) {
            }
        }
        return null;
    }

    public static HXSDKHelper getInstance() {
        return me;
    }

    public void clearHXId() {
        hxId = null;
    }

    protected HXNotifier createNotifier() {
        return new HXNotifier();
    }

    protected abstract HXSDKModel createModel();

    public String getHXId() {
        // Lazy load that needs hxModel, which only onInit sets; while the model keeps returning
        // null, every call asks it again.
        if (hxId == null) {
            hxId = hxModel.getHXId();
        }
        return hxId;
    }

    public HXSDKModel getModel() {
        return (HXSDKModel) hxModel;
    }

    public HXNotifier getNotifier() {
        // The first access builds the notifier with appContext, so calling this before onInit
        // hands init a null context.
        if (notifier == null) {
            initNotifier();
        }
        return notifier;
    }

    public String getPassword() {
        if (password == null) {
            password = hxModel.getPwd();
        }
        return password;
    }


    protected void initHXOptions() {
        Log.d(TAG, "init HuanXin Options");
        initNotifier();
    }

    protected void initListener() {
        Log.d(TAG, "init listener");
    }

    protected void initNotifier() {
        // Each call builds a new notifier and replaces the old one, so initHXOptions and
        // getNotifier do not share a half-built instance.
        notifier = createNotifier();
        notifier.init(appContext);
    }

    protected void onConnectionConflict() {
    }

    protected void onConnectionDisconnected(int error) {
    }

    protected void onCurrentAccountRemoved() {

    }


    /**
     * init helper
     *
     * @param context application context
     */
    public synchronized boolean onInit(Context context) {
        appContext = context;
        // Subclass hook; a null result is replaced by a DefaultHXSDKModel built on the same
        // context.
        hxModel = createModel();
        if (hxModel == null) {
            hxModel = new DefaultHXSDKModel(appContext);
        }

        return true;
    }

    public void setHXId(String username) {
        // A null name is ignored rather than saved, and the cached id changes only if the model
        // reports a successful save, so a failed save keeps the old value.
        if (username != null) {
            if (hxModel.saveHXId(username))
                hxId = username;
        }
    }

    public void setPassword(String pwd) {
        // Unlike setHXId there is no null check: pwd goes straight to the model and is cached only
        // when the save succeeds.
        if (hxModel.savePassword(pwd))
            password = pwd;
    }
}
