/*
 * Both constructors bind to the main Looper, so work runs on the main thread whichever thread
 * builds the handler.
 */
package cn.com.fensanix.vxia.util;

import android.os.Handler;
import android.os.Looper;

/**
 * 主线程上的 Handler，消息交给构造时给出的 Handler.Callback 处理（没有时只用于 post）
 */
public class CallbackHandler extends Handler {

    public CallbackHandler() {
        super(Looper.getMainLooper());
    }

    public CallbackHandler(Handler.Callback callback) {
        super(Looper.getMainLooper(), callback);
    }
}
