/*
 * Sets up the Fresco image pipeline for the whole app, with a request logging listener and verbose
 * logging; initFresco has to run before any Fresco view or pipeline call is used.
 */
package cn.com.fensanix.vxia.manager;

import cn.com.fensanix.vxia.base.MyApp;

import com.facebook.common.logging.FLog;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.listener.RequestListener;
import com.facebook.imagepipeline.listener.RequestLoggingListener;

import java.util.HashSet;
import java.util.Set;

/**
 * @description 初始化fresco
 */
public enum FrescoManager {
    INSTANCE;

    /**
     * init fresco
     */
    public void initFresco() {
        try {
            Set<RequestListener> listeners = new HashSet<>();
            listeners.add(new RequestLoggingListener());
            ImagePipelineConfig config = ImagePipelineConfig.newBuilder(MyApp.getMyApplicationContext())
                    .setRequestListeners(listeners)
                    .build();
            Fresco.initialize(MyApp.getMyApplicationContext(), config);
            FLog.setMinimumLoggingLevel(FLog.VERBOSE);
        } catch (Exception e) {
            // Initialization errors are reported through BuglyManager and swallowed, so the caller
            // carries on even if Fresco was not set up.
            BuglyManager.INSTANCE.uploadExceptionToBugly(e);
        }
    }
}
