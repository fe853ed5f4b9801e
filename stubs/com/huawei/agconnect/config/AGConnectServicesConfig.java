// Stand-in for Huawei AppGallery Connect's AGConnectServicesConfig: reads a value by "a/b" path from assets/agconnect-services.json (null when absent).
package com.huawei.agconnect.config;

import android.content.Context;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

public class AGConnectServicesConfig {
    private final JSONObject json;

    private AGConnectServicesConfig(JSONObject json) {
        this.json = json;
    }

    public static AGConnectServicesConfig fromContext(Context context) {
        JSONObject json = null;
        try (InputStream in = context.getAssets().open("agconnect-services.json")) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
            json = new JSONObject(out.toString("UTF-8"));
        } catch (Exception ignored) {
        }
        return new AGConnectServicesConfig(json);
    }

    public String getString(String path) {
        Object node = json;
        for (String key : path.split("/")) {
            if (!(node instanceof JSONObject)) return null;
            node = ((JSONObject) node).opt(key);
        }
        return node == null ? null : String.valueOf(node);
    }
}
