/*
 * Routes JsonCallback calls to overridable hooks: status 200 goes to onSuccess, any other status
 * and every error go to onFailure, and each is followed by onComplete.
 */
package app.network.api;

import com.alibaba.fastjson.JSONObject;

public class BaseJsonCallback implements JsonCallback {
    @Override
    public final void onResult(String s, JSONObject o) {
        // A missing status reads as 0, so such replies fail.
        int retCode = o.getIntValue("status");
        if (retCode == 200) {
            onSuccess(s, o);
        } else {
            onFailure(s, o);
        }
        onComplete();
    }

    @Override
    public final void onError(String s, JSONObject o) {
        onFailure(s, o);
        onComplete();
    }

    public void onComplete() {

    }

    public void onSuccess(String s, JSONObject o) {

    }

    public void onFailure(String s, JSONObject o) {

    }
}
