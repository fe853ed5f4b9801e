/*
 * Application entry that hands startup to the Tinker loader, which then delegates app work to
 * MyApp.
 */
package cn.com.fensanix.vxia;

import com.tencent.tinker.loader.app.TinkerApplication;

/**
 * mainApplication
 *
 */
public class MainApplication extends TinkerApplication {

    /**
     * 填充父类参数
     */
    public MainApplication() {
        super(15, "cn.com.fensanix.vxia.base.MyApp",
                "com.tencent.tinker.loader.TinkerLoader", false);
    }
}
