/*
 * Lets the user change their password. The button handler checks both fields, and chgPwd
 * RSA-encrypts the old and new values and sends them through ServerUtil under this activity's
 * unique request class name. When a response carries that same name, onDataSucess closes the
 * progress dialog, stores the new password in MyPreference and finishes the screen.
 */
package cn.com.fensanix.vxia.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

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

public class SetPwdActivity extends AbstractActivity {

    //旧密码
    @ViewInject(R.id.old_pwd_edit)
    EditText old_text;

    //新密码
    @ViewInject(R.id.new_pwd_edit)
    EditText new_text;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        absSetContentView(R.layout.activity_set_pwd);
        // Injection runs after absSetContentView so the annotated EditText fields and the @Event
        // click binding can find their views in the inflated layout.
        org.xutils.x.view().inject(this);
        setTitleBar();
    }

    /**
     * 设置title
     */
    private void setTitleBar() {
        absSetBarTitleText("密码修改");
        absGetButtonLeft().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                finish();
            }
        });
        absHideButtonRight(true);

    }


    /**
     * 修改密码
     */
    @Event(type = View.OnClickListener.class, value = {R.id.set_pwd_btn})
    private void setOnclick(View v) {
        // Checks run in order on trimmed text: both fields non-empty, the new password at least 6
        // characters, and the new password different from the old one ignoring case. For example,
        // old "abc123" with new "ABC123" is rejected as the same, while new "abc12" fails the
        // length check first.
        if (StringUtil.isNotNull(old_text.getText().toString().trim())
                && StringUtil.isNotNull(new_text.getText().toString().trim())) {
            if (new_text.getText().toString().trim().length() >= 6) {
                if (new_text.getText().toString().trim().equalsIgnoreCase(old_text.getText().toString().trim())) {
                    ToastUtil.show(this, "不能与旧密码相同", Toast.LENGTH_SHORT);
                }else{
                    chgPwd();
                }
            } else {
                ToastUtil.show(this, "至少输入6位英文或数字", Toast.LENGTH_SHORT);
            }
        } else {
            ToastUtil.show(this, "请按正确格式填写密码", Toast.LENGTH_SHORT);
        }
    }

    private void chgPwd(){
        // Both values start as null; if RSACode.encrypt throws, the stack trace is printed and the
        // request below is still sent with whatever was assigned before the failure.
        String oldpwd = null, newpwd = null;
        try {
            oldpwd = RSACode.encrypt(old_text.getText().toString(), this);
            newpwd = RSACode.encrypt(new_text.getText().toString(), this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The progress dialog opens before the request and is closed in onDataSucess.
        showDialog(this);
        ServerUtil.chgPwd(getUniqueRequestClassName(),oldpwd,newpwd);
    }

    @Override
    public void onDataSucess(String request_class, String action, JSONObject data) {
        super.onDataSucess(request_class, action, data);
        //更改密码
        if (request_class.equalsIgnoreCase(getUniqueRequestClassName())) {
            endDialog();
            MyPreference.getInstance().storePassword(new_text.getText().toString().trim());
            ToastUtil.show(this, "新密码设置成功", Toast.LENGTH_LONG);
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
