// Stand-in for the UCloud UFile Android SDK's UFileSDK: putFile sends the file by HTTP PUT to <endpoint>/<key> on the calling thread, the endpoint being the system property "vxia.ufile.endpoint" or else http://<bucket><proxySuffix>; the callback gets {"httpCode": <status>}.
package cn.ucloud.ufilesdk;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class UFileSDK {
    private final String endpoint;

    public UFileSDK(String bucket, String proxySuffix) {
        endpoint = System.getProperty("vxia.ufile.endpoint", "http://" + bucket + proxySuffix);
    }

    public void putFile(UFileRequest request, File file, String keyName, Callback callback) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(endpoint + "/" + keyName).openConnection();
            conn.setRequestMethod(request.getHttpMethod() == null ? "PUT" : request.getHttpMethod());
            conn.setDoOutput(true);
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(30000);
            conn.setFixedLengthStreamingMode(file.length());
            if (request.getAuthorization() != null) conn.setRequestProperty("Authorization", request.getAuthorization());
            if (request.getContentMD5() != null) conn.setRequestProperty("Content-MD5", request.getContentMD5());
            if (request.getContentType() != null) conn.setRequestProperty("Content-Type", request.getContentType());
            long sent = 0;
            try (InputStream in = new FileInputStream(file); OutputStream out = conn.getOutputStream()) {
                byte[] buf = new byte[8192];
                for (int n; (n = in.read(buf)) > 0; ) {
                    out.write(buf, 0, n);
                    sent += n;
                    callback.onProcess(sent);
                }
            }
            int code = conn.getResponseCode();
            JSONObject response = new JSONObject().put("httpCode", code);
            if (code / 100 == 2) callback.onSuccess(response);
            else callback.onFail(response);
        } catch (Exception e) {
            JSONObject response = new JSONObject();
            try {
                response.put("httpCode", -1).put("message", String.valueOf(e.getMessage()));
            } catch (JSONException ignored) {
            }
            callback.onFail(response);
        } finally {
            if (conn != null) conn.disconnect();
        }
    }
}
