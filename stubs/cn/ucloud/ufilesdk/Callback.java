// Stand-in for the UCloud UFile Android SDK's Callback: progress and the JSON result of a request.
package cn.ucloud.ufilesdk;

import org.json.JSONObject;

public interface Callback {
    void onSuccess(JSONObject response);

    void onProcess(long len);

    void onFail(JSONObject response);
}
