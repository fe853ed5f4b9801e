/*
 * Lets the user choose how much of their schedule one friend may see or manage, stored as a single
 * integer code. The code comes from the "sch_pow" extra. When that extra is absent, it comes from
 * a load_userinfo request instead. split_sch_pow breaks the code into three fields, and setRadio
 * shows them on the radio buttons. The click handlers edit those fields and keep them consistent
 * with each other. The confirm button rebuilds the code and either returns it straight to the
 * caller or sends it with doFriend, whose reply stores it, notifies the friend by chat and closes
 * the page.
 */
package cn.com.fensanix.vxia.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;

import cn.com.fensanix.vxia.R;
import cn.com.fensanix.vxia.base.AbstractChildActivity;
import cn.com.fensanix.vxia.cache.MyPreference;
import cn.com.fensanix.vxia.constants.Constants;
import cn.com.fensanix.vxia.db.UserDao;
import cn.com.fensanix.vxia.manager.LoginManager;
import cn.com.fensanix.vxia.manager.MtaManager;
import cn.com.fensanix.vxia.server.ServerUtil;
import cn.com.fensanix.vxia.util.ChatUtils;
import cn.com.fensanix.vxia.util.DialogUtil;
import cn.com.fensanix.vxia.util.IntegerUtil;
import cn.com.fensanix.vxia.util.StringUtil;
import cn.com.fensanix.vxia.util.ToastUtil;
import cn.com.fensanix.vxia.util.UserUtils;
import cn.com.fensanix.vxia.util.VipUtils;

import com.alibaba.fastjson.JSONObject;

import org.xutils.view.annotation.Event;

/**
 * 日程权限设置.
 */
public class SchpowActivity extends AbstractChildActivity {

    /**
     * Friend id from the "fid" extra; an empty value closes the page in initData, and the literal
     * "asume_fid" makes confirm return the code without a server call.
     */
    private String fid;

    /**
     * Raw permission code as text; a "4" from the intent is replaced by "103" before decoding.
     */
    private String sch_pow;

    private RadioButton radio1;

    private RadioButton radio2;

    private RadioButton radio3;

    private RadioButton radio4;

    private RadioButton radioSuper;

    /**
     * Either 100 or 0; added to sch_pow_other to form the code when the super option is off.
     */
    private int sch_pow_forCreate; // 我可以给你创建日程吗

    /**
     * Either 303 (super) or 0; when 303 the whole code is 303 and the other two fields are not
     * used to build it.
     */
    private int sch_pow_forEdit; // 我可以管理你的日程吗

    /**
     * Visibility level 1, 2 or 3, shown by setRadio on radio4, radio3 and radio2; level 1 forbids
     * the create option and only level 3 allows the super option.
     */
    private int sch_pow_other;// 剩下的

    /**
     * Row holding the super option, shown only when getShowSuperPow() returns 1; its click handler
     * toggles radioSuper.
     */
    private View super_lay;

    @Override
    public void initData() {
        super.initData();
        // Without a friend id there is nothing to set, so the page closes before any request is
        // made.
        if (StringUtil.isNull(fid)) {
            finish();
            return;
        }
        // A code passed in by the caller is shown as is; otherwise the progress dialog stays up
        // until onDataSucess or onDataError handles the load_userinfo reply.
        if (StringUtil.isNotNull(sch_pow)) {
            setRadio();
        } else {
            showCustomProgressDialog(this, "获取当前权限中...", true, true);
            ServerUtil.loadUserinfo(getUniqueRequestClassName(), StringUtil.getVXId(fid), "addfri");
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        absSetContentView(R.layout.activity_set_schpow);
        // Paired with onDestroy, which sets the same preference back to true.
        MyPreference.getInstance().setBooleanValue("setCallSuperMethod", false);
        setTitleBar();
        org.xutils.x.view().inject(this);

        sch_pow = getIntent().getStringExtra("sch_pow");
        // Example: "4" becomes "103", which decodes to forCreate 100 and other 3.
        if (StringUtil.isNotNull(sch_pow) && sch_pow.equals("4")) {
            sch_pow = "103";
        }
        split_sch_pow();
        fid = getIntent().getStringExtra("fid");

        radio1 = findViewById(R.id.schpow_radiobutton1);
        radio2 = findViewById(R.id.schpow_radiobutton2);
        radio3 = findViewById(R.id.schpow_radiobutton3);
        radio4 = findViewById(R.id.schpow_radiobutton4);

        radioSuper = findViewById(R.id.schpow_radiobutton_super);
        super_lay = findViewById(R.id.fri_lay_super);
        // The checked state of these buttons is set only by setRadio and the click handlers below.
        radio1.setClickable(false);
        radio2.setClickable(false);
        radio3.setClickable(false);
        radio4.setClickable(false);
        radioSuper.setClickable(false);

        initview();
        // Runs after the views are found, because setRadio touches them.
        initData();
        MtaManager.getInstance(context).trackCustomEvent(context,"event41","好友权限");
    }

    private void initview() {
        if (MyPreference.getInstance().getShowSuperPow() == 1) {
            super_lay.setVisibility(View.VISIBLE);
        } else {
            super_lay.setVisibility(View.GONE);
        }
        // 团队版会员不显示vip引导，其他情况显示
        if (UserUtils.isVipTeamEdition()) {
            findViewById(R.id.activity_set_schpow_layout_viptipview).setVisibility(View.GONE);
        } else {
            findViewById(R.id.activity_set_schpow_layout_viptipview).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onRightTextViewClick(View v) {
        super.onRightTextViewClick(v);
        // Visitor logins get the login dialog, and nothing is saved.
        if (LoginManager.INSTANCE.isVisitorsLogin()) {
            DialogUtil.goLoginDialog(context,0, true);
            return;
        }
        // For this id the code goes straight back to the caller with result code 2 instead of
        // being sent to the server.
        if (StringUtil.isNotNull(fid) && "asume_fid".equals(fid)) {
            Intent intent = new Intent();
            if (sch_pow_forEdit == 303) { // 超级
                intent.putExtra("result", "" + sch_pow_forEdit);
            } else {
                intent.putExtra("result", "" + (sch_pow_forCreate + sch_pow_other));
            }
            setResult(2, intent);
            finish();
        } else {
            showDialog(SchpowActivity.this);

            // For example, create on with level 3 gives 100 + 3 = 103, and super gives 303.
            int schOp = sch_pow_forEdit == 303 ? sch_pow_forEdit : sch_pow_forCreate + sch_pow_other;
            ServerUtil.doFriend(getUniqueRequestClassName(), fid, "schpow", "" + schOp);
        }
    }

    private void setTitleBar() {
        AbsSetTitleTextViewText("设置权限");
        AbsSetRightTextViewText("确定");
    }

    @Override
    public void onDataSucess(String requestCode, String action, JSONObject resultJsonObject) {
        // Replies to other requests are ignored.
        if (requestCode.equalsIgnoreCase(getUniqueRequestClassName())) {
            if (action.equalsIgnoreCase("load_userinfo")) {
                endDialog();
                // The server's "sch_op" is decoded the same way as an intent code; the dialog
                // opened in initData is dismissed first.
                sch_pow = resultJsonObject.getString("sch_op");
                split_sch_pow();
                setRadio();
            } else {
                // Any other action for this request code is taken as the doFriend reply, so the
                // code is rebuilt from the current fields.
                String result = "";
                if (sch_pow_forEdit == 303) { // 超级
                    result = sch_pow_forEdit + "";
                } else {
                    result = (sch_pow_forCreate + sch_pow_other) + "";
                }
                Intent intent = new Intent();
                intent.putExtra("result", result);
                setResult(2, intent);
                // Two fixed friend ids keep the code in preferences keyed by the logged-in user
                // id; every other friend has it written to the local user table.
                if ("hx_9999".equals(StringUtil.getHXId(fid))) {
                    MyPreference.getInstance().setStringValue(MyPreference.getInstance().getLoginUserId() + "DW_SEE_ME_PERMISSION", result);

                } else if ("hx_1111".equals(StringUtil.getHXId(fid))) {
                    MyPreference.getInstance().setStringValue(MyPreference.getInstance().getLoginUserId() + "XW_SEE_ME_PERMISSION", result);

                } else {
                    UserDao userDao = new UserDao(this);
                    userDao.updateUserSchOp(StringUtil.getHXId(fid), result);
                }
                sendTxt(result);
                // 通知团队相关页面重新加载
                androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(TeamCreateModifyActivity.broadcast_tag).putExtra("reLoad", "reLoad"));
                endDialog();
                finish();
            }
        }
    }

    /**
     * Sends chat notices only for raised levels: 3 or 103 sends the detail notice, and any code of
     * 100 or more sends the create notice. So 103 sends both, 303 sends only the create one, and 1
     * or 2 send none.
     */
    private void sendTxt(String result1) {

        String myhxid = StringUtil.getHXId(fid);
        String message = "";
        if (StringUtil.isNotNull(myhxid)) {
            // A result that fails to parse counts as 0 and sends nothing.
            int fri_pow = IntegerUtil.parseInt(result1, 0);
            if (fri_pow == 3 || fri_pow == 103) {
                message = "我给你提升了好友权限，现在你可以看到我的日程详情了!\n";
                ChatUtils.sendTextChatMsg(myhxid, message);

            }
            if (fri_pow >= 100) {
                message = "我给你提升了好友权限，现在你可以替我创建日程了!(此功能需升级到最新版本才可启用哦)";
                ChatUtils.sendTextChatMsg(myhxid, message);
            }

        }
    }

    @Override
    public void onDataError(final String requestCode, String action, JSONObject resultJsonObject) {
        endDialog();
        // Errors only dismiss the progress dialog; the fields and radio buttons keep their values.
        if (requestCode.equalsIgnoreCase(getUniqueRequestClassName())) {
            if (action.equalsIgnoreCase("load_userinfo")) {

            }
        }
    }

    /**
     * Checks the buttons that match the fields; only radio1 is also unchecked here, and a level
     * outside 1–3 changes no level button.
     */
    private void setRadio() {
        if (sch_pow_forEdit == 303) { // 超级
            radioSuper.setChecked(true);
            // The super option implies detail visibility, so radio2 is checked with it.
            radio2.setChecked(true);// 必选;

        } else {

            if (sch_pow_forCreate == 100) {
                radio1.setChecked(true);
            } else {
                radio1.setChecked(false);
            }
            if (sch_pow_other == 1) {
                radio4.setChecked(true);
            } else if (sch_pow_other == 2) {
                radio3.setChecked(true);
            } else if (sch_pow_other == 3) {
                radio2.setChecked(true);
            }
        }
    }

    /**
     * Decodes sch_pow into the three fields; a null or empty code leaves them unchanged, and text
     * that fails to parse is read as 2. Examples: "303" gives edit 303, other 3, create 0; "102"
     * gives create 100, other 2; "1" gives create 0, other 1.
     */
    private void split_sch_pow() {
        if (StringUtil.isNotNull(sch_pow)) {
            int sch_op = IntegerUtil.parseInt(sch_pow, 2);
            if (sch_op == 303) { // 超级
                this.sch_pow_forEdit = sch_op;
                sch_pow_other = 3;
                sch_pow_forCreate = 0;
            } else {
                sch_pow_forEdit = 0;
                if (sch_op >= 100) {
                    sch_pow_forCreate = 100;
                    sch_pow_other = sch_op - 100;
                } else {
                    sch_pow_forCreate = 0;
                    sch_pow_other = sch_op;
                }
            }
        }
    }

    @Event(value = {R.id.schpow_radiobutton1}, type = View.OnClickListener.class)
    private void friOnclick1(View v) {
        // The create option can change only when it is already on or the user has the team
        // edition; otherwise the team edition introduction opens instead.
        if (sch_pow_forCreate == 100 || UserUtils.isVipTeamEdition()) {
            // Level 1 hides the schedule, which rules out letting the friend create entries.
            if (sch_pow_other == 1) {
                ToastUtil.showLengthLong("在不可查看自己日程的情况下不能设置允许他人给我建日程");
                radio1.setChecked(false);
                sch_pow_forCreate = 0;
            } else {
                radio1.setChecked(!radio1.isChecked());

                if (radio1.isChecked()) {
                    sch_pow_forCreate = 100;
                } else {
                    sch_pow_forCreate = 0;
                }

                // Create and super exclude each other, so toggling create always clears super.
                radioSuper.setChecked(false);
                sch_pow_forEdit = 0;
            }
            MtaManager.getInstance(context).trackCustomEvent(context, "event45", "好友权限—可为我建日程");
        } else {

            VipUtils.goToTeamSharingEditionIntroduce();

        }
    }

    @Event(value = {R.id.schpow_radiobutton2}, type = View.OnClickListener.class)
    private void friOnclick2(View v) {
        // Level 3 keeps the super option, since super requires it.
        radio2.setChecked(true);
        radio3.setChecked(false);
        radio4.setChecked(false);
        sch_pow_other = 3;
        MtaManager.getInstance(context).trackCustomEvent(context, "event44", "好友权限—可看日程详情");
    }

    @Event(value = {R.id.schpow_radiobutton3}, type = View.OnClickListener.class)
    private void friOnclick3(View v) {
        radio3.setChecked(true);
        radio2.setChecked(false);
        radio4.setChecked(false);
        // Leaving level 3 drops the super option.
        radioSuper.setChecked(false);
        sch_pow_forEdit = 0;
        sch_pow_other = 2;
        MtaManager.getInstance(context).trackCustomEvent(context, "event43", "好友权限—可看日程时段");
    }

    @Event(value = {R.id.schpow_radiobutton4}, type = View.OnClickListener.class)
    private void friOnclick4(View v) {
        // Level 1 clears both the create and the super option, matching the rule in friOnclick1.
        radio4.setChecked(true);
        radio2.setChecked(false);
        radio3.setChecked(false);
        radio1.setChecked(false);
        radioSuper.setChecked(false);
        sch_pow_forEdit = 0;
        sch_pow_other = 1;
        sch_pow_forCreate = 0;
        MtaManager.getInstance(context).trackCustomEvent(context, "event42", "好友权限—看不到日程");
    }

    @Event(value = {R.id.fri_lay_super}, type = View.OnClickListener.class)
    private void friSuperOnclick(View v) {

        // Unchecking super leaves level 3 with create off, so the saved code becomes 3.
        if (radioSuper.isChecked()) { // 取消选中
            sch_pow_forEdit = 0;
            radioSuper.setChecked(false);
        } else {
            // Super can be turned on only at level 3, and it turns create off, which gives the
            // code 303.
            if (sch_pow_other == 3) {
                sch_pow_forEdit = 303;
                sch_pow_forCreate = 0;
                radioSuper.setChecked(true);
                radio1.setChecked(false);
            } else {
                ToastUtil.showLengthLong("请先选中\"对TA公开我的日程详情\"");
                if (radioSuper.isChecked()) {
                    radioSuper.setChecked(false);
                }
                sch_pow_forEdit = 0;
            }
        }

    }

    @Override
    protected void onDestroy() {
        // Restores the preference that onCreate cleared.
        MyPreference.getInstance().setBooleanValue("setCallSuperMethod", true);
        super.onDestroy();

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
