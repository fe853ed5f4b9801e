// Stand-in for the WeChat OpenSDK WXAPIFactory: WeChat counts as present when the device has its package (com.tencent.mm); nothing is ever paid: a PayReq is answered "not paid" (ERR_COMM) at the app's wxapi.WXPayEntryActivity, where WeChat answers.
package com.tencent.mm.opensdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.modelpay.PayResp;

public class WXAPIFactory {
    static final String RESP_PREPAY_ID = "wx_stand_in_pay_prepay_id", RESP_ERR_CODE = "wx_stand_in_pay_err_code";

    public static IWXAPI createWXAPI(Context context, String appId) {
        final Context app = context.getApplicationContext();
        return new IWXAPI() {
            // Returns true without contacting WeChat.
            public boolean registerApp(String id) {
                return true;
            }

            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                if (intent == null || !intent.hasExtra(RESP_ERR_CODE)) return false;
                PayResp resp = new PayResp();
                resp.prepayId = intent.getStringExtra(RESP_PREPAY_ID);
                resp.errCode = intent.getIntExtra(RESP_ERR_CODE, BaseResp.ErrCode.ERR_COMM);
                handler.onResp(resp);
                return true;
            }

            public boolean sendReq(BaseReq req) {
                // Only a PayReq goes anywhere; any other request, such as a share or login,
                // returns false and reaches no one.
                if (!(req instanceof PayReq) || !isWXAppInstalled()) return false;
                app.startActivity(new Intent().setClassName(app, app.getPackageName() + ".wxapi.WXPayEntryActivity")
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        .putExtra(RESP_PREPAY_ID, ((PayReq) req).prepayId)
                        .putExtra(RESP_ERR_CODE, BaseResp.ErrCode.ERR_COMM));
                return true;
            }

            public boolean isWXAppInstalled() {
                try {
                    app.getPackageManager().getPackageInfo("com.tencent.mm", 0);
                    return true;
                } catch (PackageManager.NameNotFoundException e) {
                    return false;
                }
            }

            public boolean isWXAppSupportAPI() {
                return isWXAppInstalled();
            }

            public int getWXAppSupportAPI() {
                // A fixed value whenever the package exists, not the API level of the installed
                // WeChat.
                return isWXAppInstalled() ? 0x28000000 : 0;
            }
        };
    }
}
