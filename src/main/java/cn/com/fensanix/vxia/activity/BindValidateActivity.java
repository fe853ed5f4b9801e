/*
 * Second binding step: shows the number passed in as "phone", takes an SMS code and a password,
 * and submits them through ServerUtil.newMobile with the password encrypted by RSACode. The fields
 * are bound by xUtils, so x.view().inject must run after absSetContentView and before phone_text
 * is used. On success, the number is stored as the user name, and AddContactActivity and
 * MainActivity refresh if their static instance is set. The screen then closes.
 */
package cn.com.fensanix.vxia.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.TextView;

import cn.com.fensanix.vxia.R;
import cn.com.fensanix.vxia.base.AbstractActivity;
import cn.com.fensanix.vxia.cache.MyPreference;
import cn.com.fensanix.vxia.constants.Constants;
import cn.com.fensanix.vxia.server.ServerUtil;
import cn.com.fensanix.vxia.util.RSACode;
import cn.com.fensanix.vxia.util.StringUtil;
import cn.com.fensanix.vxia.util.ToastUtil;

import com.alibaba.fastjson.JSONObject;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

import org.xutils.x;

public class BindValidateActivity extends AbstractActivity {
    @ViewInject(R.id.bind_validate_phone)
    TextView phone_text;

    @ViewInject(R.id.bind_validate_edit)
    EditText edit_text;

    @ViewInject(R.id.bind_validate_psw)
    EditText pwd_text;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        absSetContentView(R.layout.activity_bind_validate);
        x.view().inject(this);
        setTitleBar();
        Intent intent = getIntent();
        String phone = intent.getStringExtra("phone");
        phone_text.setText(phone);
    }

    private void setTitleBar() {
        absSetBarTitleText("填写验证码");
        absHideButtonRight(true);
        absGetButtonLeft().setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                finish();
            }
        });
    }

    /**
     * xUtils binds save as the click handler of bind_btn during the inject call in onCreate.
     */
    @Event(value = R.id.bind_btn, type = View.OnClickListener.class)
    private void save(View v){

        // Checks run in order and stop at the first failure with a toast: code present, password
        // present, then at least 6 characters. The length check uses the untrimmed text, so
        // "abc12" fails.
        if (StringUtil.isNull(edit_text.getText().toString().trim())) {
            ToastUtil.show(context, "请输入验证码", 0);
        } else if (StringUtil.isNull(pwd_text.getText().toString().trim())){
            ToastUtil.show(context, "请输入密码", 0);
        } else if(pwd_text.getText().toString().length()<6){
            ToastUtil.show(context,"至少输入6位英文或数字",0);
        } else {
            showDialog(this);
            // The trimmed password is encrypted with this activity as context. If encryption
            // throws, the stack trace is printed and password stays null.
            String password = null;
            try {
                password=RSACode.encrypt(pwd_text.getText().toString().trim(),this);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The number sent is read back from the displayed text view, which holds the "phone"
            // extra.
            ServerUtil.newMobile(getUniqueRequestClassName(), phone_text.getText().toString(), password, edit_text.getText().toString().trim());
        }
    }


    @Override
    public void onDataSucess(String requestName, String action, JSONObject jo) {
        super.onDataSucess(requestName, action, jo);
        // Any success for this activity's key counts as a completed bind, whatever the action.
        if (requestName.equalsIgnoreCase(getUniqueRequestClassName())) {
            endDialog();
            ToastUtil.show(context,"绑定成功",0);
            MyPreference.getInstance().storeUserName(phone_text.getText().toString());
            // The other screens are refreshed only if their static instance field is set.
            if (AddContactActivity.instance != null) {
                AddContactActivity.instance.initData();
            }
            if (MainActivity.instance != null) {
                MainActivity.instance.setSettingChooseView();
            }
            finish();
        }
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
