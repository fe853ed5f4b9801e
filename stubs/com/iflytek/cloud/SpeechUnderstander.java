// Stand-in for iFlytek MSC SpeechUnderstander: no microphone here; while listening it takes text handed in by writeText (a test's spoken words) and answers {"text": <the text>}.
package com.iflytek.cloud;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class SpeechUnderstander {
    private static SpeechUnderstander understander;
    private final Map<String, String> params = new HashMap<>();
    private SpeechUnderstanderListener listener;

    private SpeechUnderstander() {
    }

    public static synchronized SpeechUnderstander createUnderstander(Context context, InitListener initListener) {
        understander = new SpeechUnderstander();
        if (initListener != null) initListener.onInit(0);
        return understander;
    }

    public static SpeechUnderstander getUnderstander() {
        return understander;
    }

    public boolean setParameter(String key, String value) {
        params.put(key, value);
        return true;
    }

    public String getParameter(String key) {
        return params.get(key);
    }

    public int startUnderstanding(SpeechUnderstanderListener listener) {
        this.listener = listener;
        listener.onBeginOfSpeech();
        return 0;
    }

    public boolean isUnderstanding() {
        return listener != null;
    }

    /** Hands in what was said; ends the session with its result. Returns false when not listening. */
    public boolean writeText(String text) {
        SpeechUnderstanderListener l = listener;
        if (l == null) return false;
        listener = null;
        l.onVolumeChanged(50, new byte[0]);
        l.onEndOfSpeech();
        JSONObject json = new JSONObject();
        json.put("text", text);
        l.onResult(new UnderstanderResult(json.toJSONString()));
        return true;
    }

    public void stopUnderstanding() {
        SpeechUnderstanderListener l = listener;
        listener = null;
        if (l != null) l.onError(new SpeechError(10118, "您没有说话，可能是录音机被禁用"));
    }

    public void cancel() {
        listener = null;
    }
}
