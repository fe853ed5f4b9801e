// Stand-in for iFlytek MSC TextUnderstanderListener: result or error of a text understanding.
package com.iflytek.cloud;

public interface TextUnderstanderListener {
    void onResult(UnderstanderResult result);

    void onError(SpeechError error);
}
