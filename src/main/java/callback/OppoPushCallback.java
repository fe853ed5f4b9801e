package callback;

import android.content.Context;

import com.heytap.msp.push.callback.ICallBackResultService;
import com.zentevia.message_push_library.manager.PushInternalManager;

/**
 * OPPO push register results: a successful register (code 0) broadcasts its register id as the
 * "oppo" token, a failed one broadcasts an empty token.
 */
public class OppoPushCallback implements ICallBackResultService {
    private final Context context;

    public OppoPushCallback(Context context) {
        this.context = context;
    }

    @Override
    public void onRegister(int responseCode, String registerID) {
        String token = responseCode == 0 && registerID != null ? registerID : "";
        PushInternalManager.Companion.getInstance().sendRegisterTokenBroadcast(context, token, "oppo");
    }

    @Override
    public void onUnRegister(int responseCode) {
    }

    @Override
    public void onError(int errorCode, String message) {
    }
}
