// Stand-in for Huawei HMS HmsInstanceId: no HMS core here, so getToken answers no token ("").
package com.huawei.hms.aaid;

import android.content.Context;

public class HmsInstanceId {
    private HmsInstanceId() {
    }

    public static HmsInstanceId getInstance(Context context) {
        return new HmsInstanceId();
    }

    public String getToken(String appId, String scope) throws Exception {
        return "";
    }
}
