// Stand-in for a vivo push wrapper (one-segment "vivopush" package) over vivo's PushClient: support comes from PushClient; no vivo push service here, so register yields no token.
package vivopush;

import android.content.Context;

import com.vivo.push.PushClient;

public class VivoPushManager {
    private static final VivoPushManager instance = new VivoPushManager();

    public static VivoPushManager getInstance() {
        return instance;
    }

    public void checkSupport(Context context, CheckCallback callback) {
        callback.onResult(new VivoCheckResult(PushClient.getInstance(context).isSupport() ? 0 : -1));
    }

    public void register(Context context, String appId, String appKey, String appSecret, TokenCallback callback) {
        callback.onResult(new VivoTokenResult(-1, ""));
    }

    public interface CheckCallback {
        void onResult(VivoCheckResult result);
    }

    public interface TokenCallback {
        void onResult(VivoTokenResult result);
    }
}
