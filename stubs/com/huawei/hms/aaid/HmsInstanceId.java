// Stand-in for Huawei HMS HmsInstanceId: no HMS core here, so getToken answers the device a token of its own making.
package com.huawei.hms.aaid;

import android.content.Context;

import java.util.UUID;

public class HmsInstanceId {
    private static final String token = UUID.randomUUID().toString().replace("-", "");

    private HmsInstanceId() {
    }

    public static HmsInstanceId getInstance(Context context) {
        return new HmsInstanceId();
    }

    public String getToken(String appId, String scope) throws Exception {
        return token;
    }
}
