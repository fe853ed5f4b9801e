// Stand-in for iFlytek MSC TextUnderstander: no cloud semantics here; answers on the main thread with {"text": <the text>}.
package com.iflytek.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSONObject;

public class TextUnderstander {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Runnable pending;

    private TextUnderstander() {
    }

    public static TextUnderstander createTextUnderstander(Context context, InitListener listener) {
        TextUnderstander understander = new TextUnderstander();
        if (listener != null) listener.onInit(0);
        return understander;
    }

    public int understandText(String text, final TextUnderstanderListener listener) {
        cancel();
        JSONObject json = new JSONObject();
        json.put("text", text);
        final UnderstanderResult result = new UnderstanderResult(json.toJSONString());
        pending = () -> {
            pending = null;
            listener.onResult(result);
        };
        // Unlike iFlytek's cloud service, which can report network and semantic errors, this stub
        // never calls onError.
        handler.post(pending);
        return 0;
    }

    public boolean isUnderstanding() {
        return pending != null;
    }

    public void cancel() {
        if (pending != null) handler.removeCallbacks(pending);
        pending = null;
    }
}
