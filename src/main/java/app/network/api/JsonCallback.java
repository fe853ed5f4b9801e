/*
 * Two-method listener that ApiCallback calls with a JSON reply's text and its parsed object.
 */
package app.network.api;

import com.alibaba.fastjson.JSONObject;

public interface JsonCallback {
    void onResult(String s, JSONObject o);

    void onError(String s, JSONObject o);
}
