// Stand-in for OPPO (HeyTap) push's ICallBackResultService: register results.
package com.heytap.msp.push.callback;

public interface ICallBackResultService {
    void onRegister(int responseCode, String registerID);

    void onUnRegister(int responseCode);

    void onError(int errorCode, String message);
}
