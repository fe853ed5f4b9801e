// Stand-in for a vivo push wrapper (one-segment "vivopush" package) over vivo's PushClient: support comes from PushClient; no vivo push server here, so register answers the device a token of its own making.
package vivopush;

import android.content.Context;

import com.vivo.push.PushClient;

import java.util.UUID;

public class VivoPushManager {
    private static final VivoPushManager instance = new VivoPushManager();
    private final String regId = UUID.randomUUID().toString().replace("-", "");

    public static VivoPushManager getInstance() {
        return instance;
    }

    public void checkSupport(Context context, CheckCallback callback) {
        callback.onResult(new VivoCheckResult(PushClient.getInstance(context).isSupport() ? 0 : -1));
    }

    public void register(Context context, String appId, String appKey, String appSecret, TokenCallback callback) {
        callback.onResult(new VivoTokenResult(0, regId));
    }

    public interface CheckCallback {
        void onResult(VivoCheckResult result);
    }

    public interface TokenCallback {
        void onResult(VivoTokenResult result);
    }
}
