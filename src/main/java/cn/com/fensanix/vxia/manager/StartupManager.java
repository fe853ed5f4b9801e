/*
 * Runs the app's first setup once. The eagerly built singleton hands out a single Initializer,
 * whose init binds MyPreference to the given context and installs the crash handler.
 */
package cn.com.fensanix.vxia.manager;

import android.content.Context;

import cn.com.fensanix.vxia.base.CrashHandler;
import cn.com.fensanix.vxia.cache.MyPreference;

/**
 * 应用启动时最先做的初始化：偏好设置绑定到应用上下文，安装崩溃处理
 */
public class StartupManager {

    private static final StartupManager instance = new StartupManager();

    private final Initializer initializer = new Initializer();

    private StartupManager() {
    }

    public static StartupManager getInstance() {
        return instance;
    }

    public Initializer getInitializer() {
        return initializer;
    }

    public static class Initializer {
        private boolean done;

        /** 只在第一次调用时生效 */
        public synchronized void init(Context context) {
            if (done) {
                return;
            }
            // synchronized makes concurrent calls run the setup once. The flag is set before the
            // calls, so if one throws, later calls still return without retrying.
            done = true;
            MyPreference.getInstance(context);
            CrashHandler.getInstance().init(context);
        }
    }
}
