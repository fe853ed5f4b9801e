/*
 * Receives SDK callbacks in a bare Activity. onCreate and onNewIntent pass the intent to the
 * shared API object, which calls onReq or onResp. onResp stores an authorization code under a
 * preference key chosen by markers in the returned state. It logs a page view on plain success and
 * shows a toast for errors, then clears the stored page name and finishes.
 */
package cn.com.fensanix.vxia.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import cn.com.fensanix.vxia.base.MyApp;
import cn.com.fensanix.vxia.cache.MyPreference;
import cn.com.fensanix.vxia.manager.WXManager;
import cn.com.fensanix.vxia.server.ServerUtil;
import cn.com.fensanix.vxia.util.NetWorkUtil;
import cn.com.fensanix.vxia.util.StringUtil;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;

/**
 * 微信回调activity
 *
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        WXManager.INSTANCE.get_WX_api().handleIntent(this.getIntent(), this);

    }
    
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		// Replacing the stored intent keeps later getIntent calls in step with the callback being
		// handled.
		setIntent(intent);
		WXManager.INSTANCE.get_WX_api().handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq arg0) {
		
	}

	
	/**
	 * 处理微信回调结果,处理完成后结束当前页面
	 */
	@Override
	public void onResp(BaseResp baseResp) {
		String errStr = "";
		String fromPageType = "";
		// 授权请求时传入的state
		String callBackUrl = "";
		// The switch below uses this code for every response type, not only for authorization
		// responses.
		int errCode = baseResp.errCode;
		if (baseResp instanceof SendAuth.Resp) {// 授权返回的后果
			SendAuth.Resp sendRresp = (SendAuth.Resp) baseResp;
			if (sendRresp.errCode == BaseResp.ErrCode.ERR_OK) {
				// 授权回调成功
				callBackUrl = sendRresp.state;
				// 本次授权请求码
				String requestCodeTemp = sendRresp.code;
				// The state returned with the response carries a marker that picks which
				// preference key receives the one-time code; a state with neither marker stores
				// nothing.
				if (StringUtil.isNotNull(callBackUrl) && callBackUrl.contains("_weixia_wxlogin")) {
					// 微信注册登录
					fromPageType = "wxlogin";
					// 把本次的微信登录请求码存储下来
					MyPreference.getInstance().setStringValue("wx_login_request_code", requestCodeTemp);

				}else if (StringUtil.isNotNull(callBackUrl) && callBackUrl.contains("_weixia_wxbind")) {
					// 绑定微信
					fromPageType = "wxbind";
					// 把本次的微信绑定请求码存储下来
					MyPreference.getInstance().setStringValue("wx_bind_request_code", requestCodeTemp);

				}
			}

		}
		switch (errCode) {
		case BaseResp.ErrCode.ERR_OK:
			// 如果是登录或者注册
			if (StringUtil.isNotNull(fromPageType) && fromPageType.equalsIgnoreCase("wxlogin")) {
				// 微信登录不做任何处理
			}else if (StringUtil.isNotNull(fromPageType) && fromPageType.equalsIgnoreCase("wxbind")) {
				// 微信绑定
			}else { 
				// 回调到正常的页面(记录感兴趣的页面)
				String RecomPageName_Assinger = MyPreference.getInstance().getStringValue(
						"es_log_pv_page_name");
				// The page view is posted only when a page name was recorded and the network check
				// passes.
				if(StringUtil.isNotNull(RecomPageName_Assinger) && NetWorkUtil.netState(MyApp.applicationContext)){
					ServerUtil.esLogPv(RecomPageName_Assinger);
				}
			}
			break;

		case BaseResp.ErrCode.ERR_USER_CANCEL:
			errStr = "你取消了";
			break;
		case BaseResp.ErrCode.ERR_AUTH_DENIED:
			errStr = "失败";
			break;
		default:
			errStr = "失败";
			break;
		}
		
		// Success leaves errStr empty, so a toast appears only for the cancel, denied and other
		// error codes.
		if (StringUtil.isNotNull(errStr)) {
			Toast.makeText(this, "" + errStr, Toast.LENGTH_LONG).show();
		}

		// Clearing the page name stops a later callback from posting the same page view again.
		MyPreference.getInstance().setStringValue("es_log_pv_page_name", "");
		finish();
	}



}
