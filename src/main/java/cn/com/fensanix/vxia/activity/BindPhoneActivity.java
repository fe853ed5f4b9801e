/*
 * Takes a phone number to bind and drives a server exchange through onDataSucess and onDataError,
 * which react only to this activity's getUniqueRequestClassName key. The click handler calls
 * ServerUtil.loadUserinfo. If that succeeds, a dialog appears, and its right button leads mHandler
 * to call sendHXTxtTo9999 with a fixed message. An error with status 606 requests an SMS code
 * through ServerUtil.getSms. A 605 error, or a successful getsms, opens BindValidateActivity with
 * the number under "phone" and finishes this screen.
 */
package cn.com.fensanix.vxia.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;

import cn.com.fensanix.vxia.R;
import cn.com.fensanix.vxia.base.AbstractActivity;
import cn.com.fensanix.vxia.constants.Constants;
import cn.com.fensanix.vxia.server.ServerUtil;
import cn.com.fensanix.vxia.util.DialogUtil;
import cn.com.fensanix.vxia.util.StringUtil;
import cn.com.fensanix.vxia.util.ToastUtil;
import cn.com.fensanix.vxia.util.HandlerWhatsManage;

import com.alibaba.fastjson.JSONObject;

public class BindPhoneActivity extends AbstractActivity {
    private EditText editText;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        absSetContentView(R.layout.activity_bind_phone);
        setTitleBar();
        editText = (EditText) findViewById(R.id.bind_phone_edittext);
        View btn = findViewById(R.id.bind_phone_btn);
        btn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A trimmed, non-empty number is required; otherwise only a toast appears and no
                // request is sent. The progress dialog opened here is closed by endDialog in
                // either callback.
                if(StringUtil.isNotNull(getEditText(BindPhoneActivity.this).getText().toString().trim())){
                    showDialog(context);
                    ServerUtil.loadUserinfo(getUniqueRequestClassName(), getEditText(BindPhoneActivity.this).getText().toString().trim(), "addfri");
                }else {
                    ToastUtil.show(context,"请先输入手机号",1);
                }

            }
        });
    }

    private void setTitleBar(){
        absSetBarTitleText("绑定手机号");
        absHideButtonRight(true);
        absGetButtonLeft().setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                finish();
            }
        });
    }

    @Override
    public void onDataError(String uniqueKey, String action, JSONObject jo) {
        super.onDataError(uniqueKey, action, jo);
        // Callbacks arrive for any request, so only this activity's unique key is handled.
        // endDialog runs first so the progress dialog closes on every matching result.
        if (uniqueKey.equalsIgnoreCase(getUniqueRequestClassName())) {
            endDialog();
            // status is compared as a string, ignoring case. A new progress dialog is opened for
            // the SMS request and closed when its callback arrives.
            if (jo.getString("status").equalsIgnoreCase("606")){
                showDialog(BindPhoneActivity.this);
                ServerUtil.getSms(getUniqueRequestClassName(), editText.getText().toString().trim(), "newmob", "1");
            }else if (jo.getString("status").equalsIgnoreCase("605")) {
                // With status 605, the server message is shown and the flow moves on to code entry
                // without sending a new SMS.
                ToastUtil.show(BindPhoneActivity.this, jo.getString("msg"), 0);
                Bundle bundle = new Bundle();
                bundle.putString("phone",editText.getText().toString().trim());
                startActivity(BindValidateActivity.class,bundle);
                finish();
            }else {
                ToastUtil.show(BindPhoneActivity.this, jo.getString("msg"), 0);
            }
        }
    }


    @Override
    public void onDataSucess(String requestName, String action, JSONObject jo) {
        super.onDataSucess(requestName, action, jo);
        if (requestName.equalsIgnoreCase(getUniqueRequestClassName())) {
            endDialog();
            // action tells which request succeeded: load_userinfo stops the binding with a dialog,
            // and getsms moves on to code entry.
            if (action
                    .equalsIgnoreCase("load_userinfo")) {
                DialogUtil.show601Dialog(BindPhoneActivity.this,"该手机号已为微约日历账号，无法绑定，具体原因请联系小薇客服。","取消","确定",mHandler);
            } else if (action.equalsIgnoreCase("getsms")) {
                ToastUtil.show(context, "发送成功", 0);
                Bundle bundle = new Bundle();
                bundle.putString("phone",editText.getText().toString().trim());
                startActivity(BindValidateActivity.class,bundle);
                finish();
            }

        }
    }

    /**
     * mHandler is passed to show601Dialog and acts only on HANDLER_601_RIGHT_WHAT; other message
     * codes are ignored.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == HandlerWhatsManage.HANDLER_601_RIGHT_WHAT) {
                sendHXTxtTo9999("咨询：系统提示我的手机号已为微约日历账号，无法与手机号绑定，请问如何解决该问题？");
            }
        }
    };


    /**
     * Static accessor used by the button's click listener to read the input field.
     */
    static EditText getEditText(BindPhoneActivity activity) {
        return activity.editText;
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (Constants.canUsePush) {

        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (Constants.canUsePush) {

        }
    }
}
