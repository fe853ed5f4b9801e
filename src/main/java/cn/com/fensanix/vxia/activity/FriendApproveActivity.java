/*
 * Lets the user send a friend request to the account whose id arrives in the "fri_id" extra, with
 * an editable greeting and a chosen sch_pow value. onCreate injects views, wires the title bar,
 * reads the extra in initData and binds the radio group in initview. The right title button shows
 * a progress dialog and calls ServerUtil.friApprove under this activity's unique request class.
 * When a success reply for that class reaches onDataSucess, the dialog closes, a toast confirms
 * the send and the screen finishes.
 */
package cn.com.fensanix.vxia.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import cn.com.fensanix.vxia.R;
import cn.com.fensanix.vxia.base.AbstractActivity;
import cn.com.fensanix.vxia.cache.MyPreference;
import cn.com.fensanix.vxia.constants.Constants;
import cn.com.fensanix.vxia.server.ServerUtil;
import cn.com.fensanix.vxia.util.StringUtil;
import cn.com.fensanix.vxia.util.ToastUtil;
import cn.com.fensanix.vxia.view.ClearEditText;

import com.alibaba.fastjson.JSONObject;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 *
 * .加入好友 <br/>
 */
public class FriendApproveActivity extends AbstractActivity {

    /**
     * Target id from the "fri_id" extra; initData finishes the activity when it is null or empty.
     */
    private String f_id = "";

    @ViewInject(R.id.fri_approve_sendname_text)
    ClearEditText sendname_text;
    /**
     * Sent as the last argument of friApprove; it starts as "2", the value initview maps to
     * radio2, and is sent unchanged if no radio change is reported.
     */
    private String sch_pow = "2";// 日程权限

    private RadioButton radio1, radio2, radio3;

    /**
     * Tapping the whole row checks radio1, which the group listener from initview turns into
     * sch_pow "1"; the other two rows work the same way.
     */
    @Event(value = {R.id.fri_approve_liner1}, type = View.OnClickListener.class)
    private void approveOnclick1(View v) {
        radio1.setChecked(true);
    }

    @Event(value = {R.id.fri_approve_liner2}, type = View.OnClickListener.class)
    private void approveOnclick2(View v) {
        radio2.setChecked(true);
    }

    @Event(value = {R.id.fri_approve_liner3}, type = View.OnClickListener.class)
    private void approveOnclick3(View v) {
        radio3.setChecked(true);
    }

    /**
     * Must run after the content view is set because it looks the buttons up by id; button 1 gives
     * "1", 2 gives "2", 3 gives "3", and any other id leaves sch_pow as it was.
     */
    private void initview() {
        RadioGroup group = (RadioGroup) this.findViewById(R.id.fri_approve_group);
        radio1 = (RadioButton) this.findViewById(R.id.fri_approve_radiobutton1);
        radio2 = (RadioButton) this
                .findViewById(R.id.fri_approve_radiobutton2);
        radio3 = (RadioButton) this
                .findViewById(R.id.fri_approve_radiobutton3);
        group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.fri_approve_radiobutton1:
                        sch_pow = "1";
                        break;
                    case R.id.fri_approve_radiobutton2:
                        sch_pow = "2";
                        break;
                    case R.id.fri_approve_radiobutton3:
                        sch_pow = "3";
                        break;
                    default:
                        break;
                }
            }
        });
    }

    private void setTitleBar() {
        absSetBarTitleText("好友申请");
        absGetButtonLeft().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                finish();
            }
        });
        absGetButtonRight().setText("发送");
        absGetButtonRight().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // The trimmed greeting, f_id and sch_pow are read at tap time, so the latest radio
                // choice is sent; the dialog opened here is closed in onDataSucess.
                showDialog(FriendApproveActivity.this);
                ServerUtil.friApprove(getUniqueRequestClassName(), sendname_text
                        .getText().toString().trim(), f_id, sch_pow);
            }
        });
    }

    @Override
    public void initData() {
        super.initData();
        // Without extras or with an empty "fri_id" the activity finishes; finish() does not end
        // onCreate, so initview and setSelection still run afterwards.
        if (getIntent() != null && getIntent().getExtras() != null) {
            f_id = getIntent().getExtras().getString("fri_id");
            if (StringUtil.isNull(f_id)) {
                finish();
                return;
            } else {
                sendname_text.setText("我是" + MyPreference.getInstance().getName());
            }
        } else {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        absSetContentView(R.layout.activity_friend_approve);
        org.xutils.x.view().inject(this);
        setTitleBar();
        initData();
        initview();
        // Puts the cursor after the prefilled greeting so typing appends to it.
        sendname_text.setSelection(sendname_text.length());
    }

    @Override
    public void onDataSucess(String requestClass, String action, JSONObject jo) {
        super.onDataSucess(requestClass, action, jo);
        // Only replies to the request sent with getUniqueRequestClassName are handled; the worker
        // thread just posts to the UI thread, and its catch branch runs only if that posting
        // throws.
        if (requestClass.equalsIgnoreCase(getUniqueRequestClassName())) {
            new Thread(new Runnable() {
                public void run() {
                    try {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                endDialog();
                                ToastUtil.show(
                                        getApplicationContext(),
                                        "发送请求成功,等待对方验证", Toast.LENGTH_SHORT);
                                finish();
                            }
                        });
                    } catch (Exception e) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                endDialog();
                                ToastUtil
                                        .show(getApplicationContext(), "发送失败, 请稍后再试", Toast.LENGTH_SHORT);
                            }
                        });
                    }

                }
            }).start();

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
