/*
 * Shows the result of a payment returned by the SDK and hosts a feedback form. onCreate binds the
 * views, then initData creates the API object and passes it the intent, which calls onResp. A
 * successful order of type 1 posts an event and asks the server to confirm the order, and the
 * server's reply fills in the amount; a type 2 order posts a result event and finishes. Server
 * replies arrive in onDataSucess.
 */
package cn.com.fensanix.vxia.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.fensanix.vxia.R;
import cn.com.fensanix.vxia.base.AbstractChildActivity;
import cn.com.fensanix.vxia.base.MyApp;
import cn.com.fensanix.vxia.bean.EventBusModel;
import cn.com.fensanix.vxia.constants.Constants;
import cn.com.fensanix.vxia.server.ServerUtil;
import cn.com.fensanix.vxia.util.StringUtil;
import cn.com.fensanix.vxia.util.ToastUtil;

import com.alibaba.fastjson.JSONObject;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 微信支付回调界面 <br>
 *
 */
public class WXPayEntryActivity extends AbstractChildActivity implements IWXAPIEventHandler, View.OnClickListener {
	/**
	 * Created in initData and reused by onNewIntent.
	 */
	private IWXAPI api;
	/**
	 * 意见反馈内容.
	 */
	private EditText editText;

	private Button saveButton; // 保存按钮

	/**
	 * 本次交易单号
	 */
	private String out_trade_no;
	/**
	 * 付款金额
	 */
	private TextView textView;


	/*
	 * 方法描述：初始化界面控件对象. <br>
	 */
	private void initView() {
		saveButton = (Button) findViewById(R.id.wx_pay_result_Button);
		editText = (EditText) findViewById(R.id.wx_pay_result_EditText);//问题和意见内容
		textView = (TextView) findViewById(R.id.wx_pay_result_EditText_EditText);//付款金额
		saveButton.setOnClickListener(this);
	}


	/*
	* 方法描述：向服务器查询支付结果. <br>
	*/
	private void loadDataFromServer(){
		// 如果订单号为空，不查询
		if (StringUtil.isNull(out_trade_no)) {
			return;
		}
		showCustomProgressDialog(this, "", true, false);
		// onDataSucess picks out this reply by getUniqueRequestClassName and the method name
		// wechat_pay_is_ok.
		ServerUtil.getwechat_pay_is_ok(getUniqueRequestClassName(),out_trade_no);

	}

    /** {@inheritDoc} */
	@Override
	public void initData() {
		super.initData();
		AbsSetTitleTextViewText("支持微约日历");
		api = WXAPIFactory.createWXAPI(this, MyApp.getMyApplicationContext().getResources()
				.getString(R.string.wx_appid));
        // handleIntent may call onResp at once, which is why onCreate binds the views before
        // calling initData.
        api.handleIntent(getIntent(), this);
	}

    /** {@inheritDoc} */
	@Override
	public void onClick(View v) {
		// 保存
		if (v.getId() == R.id.wx_pay_result_Button) {
			// The text is trimmed and filtered before the emptiness check, so input the filter
			// leaves empty gets the prompt toast.
			String editValue = StringUtil.getTextValueExceptSpecialcharacters(editText.getText().toString().trim());
			if (StringUtil.isNotNull(editValue)) {
				showCustomProgressDialog(this, "", true, false);
				ServerUtil.sendAdvise(getUniqueRequestClassName(), editValue, null, null);
			} else {
				// 意见不能为空
				String toastStr = "请输入您的问题和意见, 如能提供详细描述、操作步骤及网络环境, 将帮助我们更快找出问题, 万分感谢~";
				ToastUtil.show(context, toastStr, Toast.LENGTH_LONG);
			}
		}

	}

    /** {@inheritDoc} */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		absSetContentView(R.layout.wx_pay_result);

		initView();
		initData();
	}

	@Override
	public void onDataSucess(String requestClass, String method, JSONObject jsonObject) {
		super.onDataSucess(requestClass, method, jsonObject);
		// The dialog is ended for every successful reply, before checking whether the reply
		// belongs to this screen.
		endDialog();
		if (StringUtil.equalsIgnoreCase(requestClass, getUniqueRequestClassName())) {

			// A confirmed payment shows the amount stored in Constants.last_trade_jine, not a
			// value taken from the reply.
			if (StringUtil.equalsIgnoreCase(method, "wechat_pay_is_ok")) {
				// 支付成功
				textView.setText(Constants.last_trade_jine);
			}else if(StringUtil.equalsIgnoreCase(method, "send_advise")){// 用户反馈内容
				ToastUtil.show(this, "万分感谢，您的反馈对我们灰常宝贵，我们将不断改进！", Toast.LENGTH_LONG);
				finish();
			}
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		setIntent(intent);
		api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
	}

	/**
	 * 处理微信支付的回调结果 <br>
	 */
	@Override
	public void onResp(BaseResp resp) {
		// Only payment responses are handled; all other response types are ignored.
		if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
			// 如果支付成功
			if (resp.errCode == 0) {
				// 记录本次订单号
				String temp_out_trade_no = Constants.last_out_trade_no;
				// 记录本次支付类型
				String temp_out_type = Constants.last_out_type;
				// 清空生成的最后一个订单号
				Constants.last_out_trade_no = "";
				// 清空生成的最后一个订单类型
				Constants.last_out_type = "";

				// The order number and type were copied and the shared fields cleared before this
				// point, so a repeated callback finds an empty type and does nothing.
				if (resp instanceof PayResp) {
					// 记录本次支付类型
					if (StringUtil.isNotNull(temp_out_type)) {
						// Type 1 keeps the page open: it posts event 17 and queries the server,
						// and the reply then shows the amount.
						if (StringUtil.equalsIgnoreCase("1", temp_out_type)) {
							// 发送一个通知
							org.greenrobot.eventbus.EventBus.getDefault().post(new EventBusModel(17));
							// 向服务器查询支付结果
							out_trade_no = temp_out_trade_no;
							loadDataFromServer();
						}else if (StringUtil.equalsIgnoreCase("2", temp_out_type)) {
							// 发送一个支付结果通知
							JSONObject eventBusObject = new JSONObject();
							// Type 2 sends a JSON string with status 200 and a message as event
							// 26, then closes the page at once.
							eventBusObject.put("status", 200);
							eventBusObject.put("msg", "支付成功!");
							org.greenrobot.eventbus.EventBus.getDefault().post(new EventBusModel(26,eventBusObject.toJSONString()));
							finish();

						}
					}
				}
			}
			else {
				// Code -2 counts as a user cancel and any other non-zero code as a failure; both
				// paths clear the shared order fields and finish.
				if (resp.errCode == -2) {
					ToastUtil.show(this, "取消支付", Toast.LENGTH_LONG);
				}else {
					ToastUtil.show(this, "不好意思,支付失败", Toast.LENGTH_LONG);
				}
	        	// 清空生成的最后一个订单号
	        	Constants.last_out_trade_no = "";
	        	// 清空生成的最后一个订单类型
	        	Constants.last_out_type = "";
				finish();
			}
		}
	}

}
