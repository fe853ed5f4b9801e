/*
 * Resets a forgotten password. The phone number arrives in the "reg_phone" extra, and the user
 * types an SMS code and a new password. The click handler checks that both fields are filled
 * before submit sends them through ServerUtil.findPwd. The reply comes back in onDataSucess, which
 * acts only when the request name matches this screen's, then opens LoginActivity and closes.
 */
package cn.com.fensanix.vxia.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import cn.com.fensanix.vxia.R;
import cn.com.fensanix.vxia.base.AbstractActivity;
import cn.com.fensanix.vxia.constants.Constants;
import cn.com.fensanix.vxia.manager.BuglyManager;
import cn.com.fensanix.vxia.server.ServerUtil;
import cn.com.fensanix.vxia.util.RSACode;
import cn.com.fensanix.vxia.util.StringUtil;
import cn.com.fensanix.vxia.util.ToastUtil;

import com.alibaba.fastjson.JSONObject;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

public class FindpwdActivity extends AbstractActivity {

  @ViewInject(R.id.findpwd_reg_sms)
  EditText findpwd_sms;
  @ViewInject(R.id.findpwd_reg_psw)
  EditText findpwd_psw;
  private String phone;

  /**
   * xUtils binds this handler during inject in onCreate. The code is checked first, so when both
   * fields are empty only the code prompt shows.
   */
  @Event(type = View.OnClickListener.class, value = { R.id.findpwd_reg_reg })
  private void findpwdOnclick(View v) {
    if (StringUtil.isNotNull(findpwd_sms.getText().toString().trim())) {
      if (StringUtil.isNotNull(findpwd_psw.getText().toString().trim())) {
        submit();
      } else {
        ToastUtil.show(FindpwdActivity.this, "请输入新密码", 0);
      }
    } else {
      ToastUtil.show(FindpwdActivity.this, "请输入验证码", 0);
    }
  }

  @Override
  protected void onCreate(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    absSetContentView(R.layout.activity_findpwd);
    org.xutils.x.view().inject(this); // 注入视图与点击事件

    setTitleBar();

    initData();
  }

  private void setTitleBar() {
    absSetBarTitleText("忘记密码");
    absHideButtonRight(true);
    absGetButtonLeft().setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        finish();
      }
    });
  }

  private void submit() {
    showDialog(FindpwdActivity.this);
    String p;
    try {
      // The password is encrypted untrimmed, unlike the SMS code. If encryption throws, psw is
      // null and the request is still sent.
      p = RSACode.encrypt(findpwd_psw.getText().toString(), FindpwdActivity.this);
    } catch (Exception e) {
      p = null;
      e.printStackTrace();
    }
    // The local phone shadows the field and holds the number read from the intent in initData.
    String phone = FindpwdActivity.this.phone;
    String psw = p;
    String sms = findpwd_sms.getText().toString().trim();

    ServerUtil.findPwd(getUniqueRequestClassName(),phone,psw,sms);

  }


  @Override
  public void initData() {
    super.initData();

    // getExtras() is read without a null check, so the launching intent must carry extras with
    // "reg_phone".
    phone = getIntent().getExtras().getString("reg_phone");
  }


  @Override
  public void onDataSucess(String requestClassName, String transCode, JSONObject resultJsonObject) {
    super.onDataSucess(requestClassName, transCode, resultJsonObject);
    // Replies to requests from other screens also reach this callback; they are ignored here.
    if (requestClassName.equalsIgnoreCase(getUniqueRequestClassName())) {
      ToastUtil.show(FindpwdActivity.this, "密码重置成功", 1);

      BuglyManager.INSTANCE.leaveBreadcrumb(FindpwdActivity.class.getName());
      startActivity(LoginActivity.class);
      finish();
    }
  }


  @Override
  protected void onPause() {
    super.onPause();
    boolean canUsePush = Constants.canUsePush;
  }

  @Override
  protected void onResume() {
    super.onResume();
    boolean canUsePush = Constants.canUsePush;
  }
}
