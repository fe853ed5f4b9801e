/*
 * Offers ways to support the app: rate it in the app store, recommend it to friends, or pay a
 * fixed or custom amount through WeChat Pay. Each tapped row also logs a custom analytics event. A
 * fixed amount is kept in Constants as a display string and sent, multiplied by 100, to request a
 * pre-order from the server; the reply arrives in onDataSucess, whose order fields are passed to
 * the WeChat SDK to open payment. The progress dialog opened before the request is closed by
 * endDialog once a reply is handled.
 */
package cn.com.fensanix.vxia.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.com.fensanix.vxia.R;
import cn.com.fensanix.vxia.base.AbstractWhiteActivity;
import cn.com.fensanix.vxia.constants.Constants;
import cn.com.fensanix.vxia.manager.MtaManager;
import cn.com.fensanix.vxia.manager.WXManager;
import cn.com.fensanix.vxia.server.ServerUtil;
import cn.com.fensanix.vxia.util.LogUtils;
import cn.com.fensanix.vxia.util.StringUtil;
import cn.com.fensanix.vxia.util.ToastUtil;

import com.alibaba.fastjson.JSONObject;

public class SupportMelvaLorActivity extends AbstractWhiteActivity implements View.OnClickListener {
    private View geiweiyuerilihaopingView, tuijiangeihaoyouView;
    private RelativeLayout yidianguliRelativeLayout, yibaobingganRelativeLayout, yibeikafeiRelativeLayout, miaomiaomiaoRelativeLayout;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        absSetContentView(R.layout.activity_supportwedate);
        initView();
        // Called directly after the views are bound; it sets the title and hides the right-hand
        // button.
        initData();


    }


    private void initView() {
        geiweiyuerilihaopingView = findViewById(R.id.activity_supportwedate_geihaoping);
        tuijiangeihaoyouView = findViewById(R.id.activity_supportwedate_tuijiangeihaoyou);
        yidianguliRelativeLayout = (RelativeLayout) findViewById(R.id.activity_supportwedate_yidianguliRelativeLayout);
        yibaobingganRelativeLayout = (RelativeLayout) findViewById(R.id.activity_supportwedate_yibaobingganRelativeLayout);
        yibeikafeiRelativeLayout = (RelativeLayout) findViewById(R.id.activity_supportwedate_yibeikafeiRelativeLayout);
        miaomiaomiaoRelativeLayout = (RelativeLayout) findViewById(R.id.activity_supportwedate_mioamiaomiaoRelativeLayout);
        yidianguliRelativeLayout.setOnClickListener(this);
        yibaobingganRelativeLayout.setOnClickListener(this);
        yibeikafeiRelativeLayout.setOnClickListener(this);
        miaomiaomiaoRelativeLayout.setOnClickListener(this);
        geiweiyuerilihaopingView.setOnClickListener(this);
        tuijiangeihaoyouView.setOnClickListener(this);
    }


    private void submit(int seleted_money) {
        // validate
        if (seleted_money <= 0) {
            return;
        }
        boolean isSurpport = WXManager.INSTANCE.isWXPaySupported();
        // Without WeChat Pay support only a toast appears; no request is sent and no dialog opens.
        if (!isSurpport) {
            ToastUtil.showLengthLong("请先去登录微信，再回来支付~");
        } else {
            showCustomProgressDialog(SupportMelvaLorActivity.this, "", true, true);
            // Tagging the request with this screen's unique name lets onDataSucess pick out its
            // own reply.
            ServerUtil.getWXPayPreOrder(getUniqueRequestClassName(), String.valueOf(seleted_money));
        }

    }


    @Override
    public void initData() {
        super.initData();
        AbsGetTitleTextView().setText("支持微约日历");
        final ImageView right_button = AbsGetRightImageViewLayout();
        right_button.setVisibility(View.INVISIBLE);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_supportwedate_geihaoping:
                try {
                    // Starting a market URI with no app to handle it throws, and the catch shows a
                    // toast instead of crashing.
                    MtaManager.getInstance(context).trackCustomEvent(context, "event25", "喜欢我们，给个好评吧");
                    // 启动到应用商店app的详情界面
                    String mAddress = "market://details?id=" + getPackageName();
                    Intent marketIntent = new Intent("android.intent.action.VIEW");
                    marketIntent.setData(Uri.parse(mAddress));
                    startActivity(marketIntent);
                } catch (Exception e) {
                    Toast.makeText(SupportMelvaLorActivity.this, "您的手机上没有安装Android应用市场", Toast.LENGTH_SHORT)
                            .show();
                    e.printStackTrace();
                }
                // Logged after the try, so this event fires whether or not a store app opened.
                MtaManager.getInstance(context).trackCustomEvent(context, "event84", "支持微约日历-给微约日历好评");
                break;
            case R.id.activity_supportwedate_tuijiangeihaoyou:
                startActivity(ShareAppActivity.class);
                MtaManager.getInstance(context).trackCustomEvent(context, "event85", "支持微约日历-把微约日历推荐给朋友");
                break;
            case R.id.activity_supportwedate_yidianguliRelativeLayout:
                // String.valueOf(6.00) stores "6.0" for display, while submit receives 600, the
                // same amount times 100.
                Constants.last_trade_jine = String.valueOf(6.00);
                submit(600);
                MtaManager.getInstance(context).trackCustomEvent(context, "event79", "支持微约日历-一点鼓励");
                break;
            case R.id.activity_supportwedate_yibaobingganRelativeLayout:
                Constants.last_trade_jine = String.valueOf(10.00);
                submit(1000);
                MtaManager.getInstance(context).trackCustomEvent(context, "event80", "支持微约日历-一包饼干");
                break;
            case R.id.activity_supportwedate_yibeikafeiRelativeLayout:
                Constants.last_trade_jine = String.valueOf(18.00);
                submit(1800);
                MtaManager.getInstance(context).trackCustomEvent(context, "event81", "支持微约日历-一杯咖啡");
                break;
            case R.id.activity_supportwedate_mioamiaomiaoRelativeLayout:
                // The custom-amount option opens a separate pay screen instead of calling submit.
                startActivity(SupportMelvaLorPayActivity.class);
                MtaManager.getInstance(context).trackCustomEvent(context, "event82", "支持微约日历-喵喵喵？");
                break;

            default:
                break;
        }
    }

    @Override
    public void onDataSucess(String request_class_name, String index, JSONObject m) {
        super.onDataSucess(request_class_name, index, m);

        // Replies meant for other requesters are skipped, though endDialog below still runs for
        // them.
        if (StringUtil.equalsIgnoreCase(request_class_name, getUniqueRequestClassName())) {
            if (index.equalsIgnoreCase("wechat_pay_pre_order")) {
                LogUtils.debug_i("zss_result", m.toJSONString());
                String partnerId = m.getString("partnerid");
                String prepayId = m.getString("prepayid");
                String pckage = m.getString("package");
                String nonceStr = m.getString("noncestr");
                String timeStamp = m.getString("timestamp");
                String sign = m.getString("sign");
                // Order number and type go into the shared Constants fields rather than onto this
                // activity.
                Constants.last_out_trade_no = m.getString("out_trade_no");
                Constants.last_out_type = "1";

                //请求微信
                WXManager.INSTANCE.requestWXPay(partnerId, prepayId, pckage, nonceStr, timeStamp, sign);

            }
        }
        // Runs for every success callback, closing the dialog opened in submit.
        endDialog();
    }
}
