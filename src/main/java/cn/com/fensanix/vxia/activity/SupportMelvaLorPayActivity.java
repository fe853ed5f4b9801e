/*
 * Screen where the user types a payment amount and confirms it to start a payment through
 * WXManager. A TextWatcher edits the input as it is typed: it allows one decimal point, turns a
 * lone point into "0." and keeps two digits after the point. The field value always holds the last
 * accepted text. The confirm click stores the formatted amount in Constants and asks ServerUtil
 * for a pre-order in hundredths. The reply comes back through onDataSucess, which passes its
 * signing fields to WXManager.requestWXPay.
 */
package cn.com.fensanix.vxia.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import cn.com.fensanix.vxia.R;
import cn.com.fensanix.vxia.base.BaseActivity;
import cn.com.fensanix.vxia.bean.EventBusModel;
import cn.com.fensanix.vxia.constants.Constants;
import cn.com.fensanix.vxia.manager.BuglyManager;
import cn.com.fensanix.vxia.manager.MtaManager;
import cn.com.fensanix.vxia.manager.WXManager;
import cn.com.fensanix.vxia.server.ServerUtil;
import cn.com.fensanix.vxia.util.LogUtils;
import cn.com.fensanix.vxia.util.StringUtil;
import cn.com.fensanix.vxia.util.ToastUtil;

import com.alibaba.fastjson.JSONObject;

import java.text.DecimalFormat;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SupportMelvaLorPayActivity extends BaseActivity implements View.OnClickListener {

    private EditText editText;
    private Button saveButton;

    /**
     * Compares one character at a time, so only a one-character key can ever match; returns 0
     * early when StringUtil.isNull reports the text empty or the key is absent.
     */
    private int getCharCount(String str, String key) {
        if (StringUtil.isNull(str)) {
            return 0;
        }
        if (!str.contains(key)) {
            return 0;
        }

        int nums = 0;
        for (int i = 0; i < str.length(); i++) {
            if (String.valueOf(str.charAt(i)).equals(key)) {
                nums++;
            }
        }
        return nums;
    }

    private void initView() {
        editText = findViewById(R.id.activity_supportwedatepay_EditText);
        saveButton = findViewById(R.id.activity_supportwedatepay_Button);
        saveButton.setOnClickListener(this);

        editText.addTextChangedListener(new MyTextWatcher(editText));
    }

    /**
     * The button is enabled only for text that is non-blank after trimming; otherwise it is dimmed
     * to 40% opacity and disabled.
     */
    private void setSaveButtonBg(String value) {
        if (StringUtil.isNotNull(value) && StringUtil.isNotNull(value.trim())) {
            saveButton.setAlpha(1f);
            saveButton.setEnabled(true);
        } else {
            saveButton.setAlpha(0.4f);
            saveButton.setEnabled(false);
        }
    }

    /**
     * Last accepted input text, used by the watcher to restore the field when an edit is rejected.
     */
    private String value;

    class MyTextWatcher implements TextWatcher {
        private EditText editText;
        /**
         * Cursor end recorded before the latest user edit, reapplied after a rejected edit is
         * undone.
         */
        private int lastSelection = 0;
        /**
         * Cleared just before the watcher calls setText itself, so the callback that setText
         * triggers keeps the user's cursor position instead of recording a new one.
         */
        private boolean needComputer = true;

        public MyTextWatcher(EditText editText) {
            super();
            this.editText = editText;
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
            LogUtils.debug_i(
                    "beforeTextChanged",
                    "start:" + editText.getSelectionStart() + ";"
                            + editText.getSelectionEnd());

            // During a self-triggered change the flag is reset here, leaving lastSelection
            // unchanged.
            if (needComputer) {
                lastSelection = editText.getSelectionEnd();
            } else {
                needComputer = true;
            }
        }

        @Override
        public void afterTextChanged(Editable editable) {
            String content_old = value;
            String content_new = editable.toString();

            int pointNums = getCharCount(content_new, ".");
            // Example: "1.5" with the cursor at 3 becomes "1.5." when a point is typed; that has
            // two points, so the field returns to "1.5" with the cursor at 3.
            if (pointNums > 1) {
                // more than one decimal point: restore the previous text
                needComputer = false;
                editText.setText(content_old);
                editText.setSelection(lastSelection);
            } else if (content_new.equals(".")) {
                content_old = "0.";
                value = content_old;
                editText.setText(content_old);
                editText.setSelection(2);
            } else {
                // keep at most two digits after the decimal point
                int index = content_new.indexOf(".");
                // Applies only when the point is not the first character. Example: "12.345" has
                // index 2 and 3 digits after it, so delete(5, 6) gives "12.34"; the delete
                // re-enters this watcher.
                if (index > 0 && content_new.length() - index - 1 > 2) {
                    editable.delete(index + 3, index + 4);
                }

                value = editable.toString();
            }

            LogUtils.debug_i(
                    "beforeTextChanged",
                    editText.getSelectionStart() + ";"
                            + editText.getSelectionEnd());

            setSaveButtonBg(editable.toString());
        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void doWithChoose(EventBusModel msg) {
        if (msg == null) {
            return;
        }
        // Only code 17 is handled: it closes this screen. Any other code is ignored.
        switch (msg.getCode()) {
            case 17:
                finish();
                break;

        }
    }

    /**
     * Must run after initView because it reads editText; the button starts disabled whatever the
     * field holds. The registration here is undone in onDestroy.
     */
    @Override
    public void initData() {
        value = editText.getText().toString().trim();

        setSaveButtonBg("");

        org.greenrobot.eventbus.EventBus.getDefault().register(this);
    }

    public void onBackClick(View v) {
        onBackPressed();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.activity_supportwedatepay_Button) {
            try {
                float value = Float.parseFloat(editText.getText().toString().trim());
                // Amounts below 0.01 are rejected; empty or non-numeric text makes parseFloat
                // throw, which the catch below turns into the same message and reports to
                // BuglyManager.
                if (value < 0.01f) {
                    ToastUtil.show(this, "请输入正确的金额", 1);
                } else {

                    if (WXManager.INSTANCE.isWXPaySupported()) {
                        // The ".00" pattern drops the leading zero, so 0.5 formats as ".50"; the
                        // next step makes it "0.50".
                        DecimalFormat df = new DecimalFormat(".00");
                        String tmp = df.format(value);
                        if (StringUtil.isNotNull(tmp) && tmp.startsWith(".")) {
                            tmp = "0" + tmp;
                        }

                        Constants.last_trade_jine = tmp;

                        showCustomProgressDialog(this, "", true, true);
                        // The amount is sent in hundredths as an integer string, for example 0.5
                        // becomes "50".
                        ServerUtil.getWXPayPreOrder(getUniqueRequestClassName(), String.valueOf((int) (value * 100)));
                    } else {
                        ToastUtil.showLengthLong("请先去登录微信，再回来支付~");
                    }
                }
            } catch (Exception e) {
                ToastUtil.show(this, "请输入正确的金额", 1);
                BuglyManager.INSTANCE.uploadExceptionToBugly(e);
            }

            // Recorded on every press of the confirm button, whether or not the amount was valid.
            MtaManager.getInstance(this.context).trackCustomEvent(this.context,
                    "event83", "支持微约日历-喵喵喵？-输入金额页-确定");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_supportwedatepay);
        initView();
        initData();
    }


    @Override
    public void onDataSucess(String requestClassName, String requestMethod, JSONObject data) {
        super.onDataSucess(requestClassName, requestMethod, data);
        // Responses are handled only when they belong to this screen's request id and to the
        // "wechat_pay_pre_order" method.
        if (StringUtil.equalsIgnoreCase(requestClassName, this.getUniqueRequestClassName()) && requestMethod.equalsIgnoreCase("wechat_pay_pre_order")) {
            LogUtils.debug_i("zss_result", data.toJSONString());

            String partnerId = data.getString("partnerid");
            String prepayid = data.getString("prepayid");
            String packageValue = data.getString("package");
            String noncestr = data.getString("noncestr");
            String timestamp = data.getString("timestamp");
            String sign = data.getString("sign");

            // Stored in static Constants so code elsewhere can read the trade number and type
            // after the payment returns.
            Constants.last_out_trade_no = data.getString("out_trade_no");
            Constants.last_out_type = "1";

            WXManager.INSTANCE.requestWXPay(partnerId, prepayid, packageValue, noncestr, timestamp, sign);
        }

        // Runs for every response, matched or not, to close the progress dialog opened on confirm.
        this.endDialog();
    }


    @Override
    protected void onDestroy() {
        org.greenrobot.eventbus.EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
