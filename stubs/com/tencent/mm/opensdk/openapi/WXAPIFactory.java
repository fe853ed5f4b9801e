// Stand-in for the WeChat OpenSDK WXAPIFactory: the api it makes finds no WeChat installed; sendReq does nothing and returns false.
package com.tencent.mm.opensdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.opensdk.modelbase.BaseReq;

public class WXAPIFactory {
    public static IWXAPI createWXAPI(Context context, String appId) {
        return new IWXAPI() {
            public boolean registerApp(String id) {
                return true;
            }

            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                return false;
            }

            public boolean sendReq(BaseReq req) {
                return false;
            }

            public boolean isWXAppInstalled() {
                return false;
            }

            public boolean isWXAppSupportAPI() {
                return false;
            }

            public int getWXAppSupportAPI() {
                return 0;
            }
        };
    }
}
