/*
 * Shows the profile of the user behind a pending friend invitation and lets the current user
 * accept or reject it with a chosen sch_pow value. initData takes the "id" extra as hx_id, derives
 * fri_id with StringUtil.getVXId and requests the profile, which onDataSucess draws for action
 * "load_userinfo". Both answers call ServerUtil.doFriendApp: acceptance uses this activity's
 * unique request class and, on success, removes the invitation, saves the user as a contact and
 * finishes; rejection uses the class "do_friend_app_del" and only removes the invitation. sch_pow
 * is shared by the radio group, the SchpowActivity result, the permission icons and both server
 * calls.
 */
package cn.com.fensanix.vxia.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.com.fensanix.vxia.R;
import cn.com.fensanix.vxia.base.AbstractActivity;
import cn.com.fensanix.vxia.base.MyApp;
import cn.com.fensanix.vxia.constants.Constants;
import cn.com.fensanix.vxia.db.InviteMessgeDao;
import cn.com.fensanix.vxia.db.UserDao;
import cn.com.fensanix.vxia.domain.User;
import cn.com.fensanix.vxia.server.ServerUtil;
import cn.com.fensanix.vxia.util.IntegerUtil;
import cn.com.fensanix.vxia.util.StringUtil;
import cn.com.melvalor.baselib.glide.GlideManager;

import com.alibaba.fastjson.JSONObject;

import java.util.Map;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

import cn.com.fensanix.vxia.util.PingYinUtil;

/**
 * 同意好友或查看用户信息<br/>
 */
public class FrienddoActivity extends AbstractActivity {

    private static final int USERINFO_SCHPOW = 2;

    @ViewInject(R.id.friend_do_user_imageView)
    ImageView user_image;
    @ViewInject(R.id.friend_do_name_textview)
    TextView name_text;
    @ViewInject(R.id.friend_do_sex_imageview)
    ImageView sex_imageview;
    @ViewInject(R.id.friend_do_star_imageview)
    ImageView star_imageview;
    @ViewInject(R.id.friend_do_motto_textview)
    TextView motto_text;
    @ViewInject(R.id.friend_do_reson)
    TextView reson_text;


    /**
     * Stays empty until "load_userinfo" succeeds; on acceptance it becomes the new contact's
     * avatar.
     */
    private String imageUrl = "";
    private String fri_id = "";
    private String reson = "";
    /**
     * Id from the "id" extra; it keys the invitation row deleted through InviteMessgeDao and the
     * saved contact, while fri_id, derived from it, is what the server calls use.
     */
    private String hx_id = "";
    /**
     * Starts at "2"; changed by the radio group and by the SchpowActivity result, and sent with
     * accept, reject and the background retry.
     */
    private String sch_pow = "2";
    @ViewInject(R.id.friend_info_detail_lay_richengquanxian_ImageView)
    ImageView sch_pow_imageview;
    @ViewInject(R.id.friend_info_detail_lay_richengquanxian_ImageView2)
    ImageView sch_pow_imageview2;

    private RadioButton radio1, radio2, radio3, radio4;

    /**
     * Row taps check the matching radio button; the group listener in initview turns the check
     * into sch_pow.
     */
    @Event(value = {R.id.fri_do_liner1}, type = View.OnClickListener.class)
    private void friOnclick(View v) {
        radio1.setChecked(true);
    }

    @Event(value = {R.id.fri_do_liner2}, type = View.OnClickListener.class)
    private void friOnclick2(View v) {
        radio2.setChecked(true);
    }

    @Event(value = {R.id.fri_do_liner3}, type = View.OnClickListener.class)
    private void friOnclick3(View v) {
        radio3.setChecked(true);
    }

    @Event(value = {R.id.fri_do_liner4}, type = View.OnClickListener.class)
    private void friOnclick4(View v) {
        radio4.setChecked(true);
    }

    /**
     * Opens SchpowActivity with the current sch_pow; request code 2 is the one onActivityResult
     * checks before taking the returned "schpow" extra.
     */
    @Event(value = {R.id.schpow_layout}, type = View.OnClickListener.class)
    private void genggaiquanxian(View v) {
        Intent approvalIntent = new Intent(FrienddoActivity.this,
                SchpowActivity.class);
        approvalIntent.putExtra("sch_pow", sch_pow);
        approvalIntent.putExtra("fid", "asume_fid");
        startActivityForResult(approvalIntent, 2);
    }

    /**
     * The mapping runs in reverse: button 1 gives "4", 2 gives "3", 3 gives "2", 4 gives "1". A
     * radio change only updates sch_pow; the icons are redrawn only by set_sch_pow_imageview,
     * which initData and onActivityResult call.
     */
    private void initview() {
        RadioGroup group = (RadioGroup) this.findViewById(R.id.friedn_do_group);
        radio1 = (RadioButton) this.findViewById(R.id.fri_do_radiobutton1);
        radio2 = (RadioButton) this
                .findViewById(R.id.fri_do_radiobutton2);
        radio3 = (RadioButton) this
                .findViewById(R.id.fri_do_radiobutton3);
        radio4 = (RadioButton) this
                .findViewById(R.id.fri_do_radiobutton4);
        group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.fri_do_radiobutton1:
                        sch_pow = "4";
                        break;
                    case R.id.fri_do_radiobutton2:
                        sch_pow = "3";
                        break;
                    case R.id.fri_do_radiobutton3:
                        sch_pow = "2";
                        break;
                    case R.id.fri_do_radiobutton4:
                        sch_pow = "1";
                        break;
                    default:
                        break;
                }
            }
        });
    }

    private void setTitleBar() {
        absSetBarTitleText("详细资料");
        absHideButtonRight(true);
        absGetButtonLeft().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                finish();
            }
        });
    }

    /**
     * Draws two icons from sch_pow: hh picks the optional second icon and mm, reduced where
     * possible to the 1 to 3 range, picks the first. An empty value is reset to "2" first.
     */
    private void set_sch_pow_imageview() {
        int mm = 0;
        int hh = 0;
        if (StringUtil.isNull(sch_pow)) {
            sch_pow = "2";
        }
        mm = IntegerUtil.parseInt(sch_pow, 2);

        // Example: "4" becomes 103, so the next branch yields mm 3 and hh 100, showing
        // schedule_all_right_do beside quanxian_chakan.
        if (mm == 4) {
            mm = 103;
        }

        // Only exactly 303 selects the super icon; it is tested before the >= 100 branch, which
        // would otherwise turn it into 203. Other values from 100 up lose 100, so 102 gives mm 2
        // and hh 100; values below 100 keep mm and hide the second icon.
        if (mm == 303) {
            hh = 303;
            mm = 3;
        } else if (mm >= 100) {
            mm = mm - 100;
            hh = 100;
        } else {
            hh = 0;
        }
        if (hh == 303) {
            sch_pow_imageview2.setVisibility(View.VISIBLE);
            sch_pow_imageview2
                    .setImageResource(R.drawable.schedule_all_right_super);
        } else if (hh == 100) {
            sch_pow_imageview2.setVisibility(View.VISIBLE);
            sch_pow_imageview2.setImageResource(R.drawable.schedule_all_right_do);
        } else {
            sch_pow_imageview2.setVisibility(View.GONE);
        }
        sch_pow_imageview.setVisibility(View.VISIBLE);
        // An mm outside 1 to 3, such as 0 or the 150 left from 250, falls back to the same icon as
        // 2.
        if (mm == 1) {
            sch_pow_imageview
                    .setImageResource(R.drawable.quanxian_bukechakan);
        } else if (mm == 2) {
            sch_pow_imageview
                    .setImageResource(R.drawable.quanxin_chakanyiban);
        } else if (mm == 3) {
            sch_pow_imageview
                    .setImageResource(R.drawable.quanxian_chakan);
        } else {
            sch_pow_imageview
                    .setImageResource(R.drawable.quanxin_chakanyiban);
        }
    }

    /**
     * Rejection uses the fixed request class "do_friend_app_del", not the unique one, so its reply
     * reaches the last branch of onDataSucess instead of the action branches.
     */
    @Event(value = {R.id.fri_do_no}, type = View.OnClickListener.class)
    private void noOnclick(View v) {
        showDialog(FrienddoActivity.this);
        ServerUtil.doFriendApp("do_friend_app_del", fri_id, "fri_del",
                sch_pow);
    }

    /**
     * Acceptance uses the unique request class; its reply is handled by the "do_friend_app"
     * branches of onDataSucess and onDataError.
     */
    @Event(value = {R.id.friend_do_ok}, type = View.OnClickListener.class)
    private void yesOnclick(View v) {
        showDialog(FrienddoActivity.this);
        ServerUtil.doFriendApp(getUniqueRequestClassName(), fri_id, "fri_ok",
                sch_pow);
    }

    @Override
    public void initData() {
        super.initData();
        // Without extras or with an empty "id" the activity finishes before any request is made.
        if (getIntent() != null && getIntent().getExtras() != null) {
            hx_id = getIntent().getExtras().getString("id");
            if (StringUtil.isNull(hx_id)) {
                finish();
                return;
            } else {
                fri_id = StringUtil.getVXId(hx_id);
                reson = getIntent().getExtras().getString("reason");
                // This dialog is closed by onDataSucess when the profile reply for the unique
                // request class arrives.
                showDialog(FrienddoActivity.this);
                ServerUtil.loadUserinfo(getUniqueRequestClassName(), fri_id, "addfri");
                set_sch_pow_imageview();
            }
        } else {
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // A null intent, such as when SchpowActivity closes without result data, keeps the current
        // sch_pow; resultCode is not checked, and an empty "schpow" is ignored as well.
        if (intent != null) {
            // 日程默认权限
            if (requestCode == 2) {

                String schpow = intent.getStringExtra("schpow");
                if (StringUtil.isNotNull(schpow)) {
                    sch_pow = schpow;
                    set_sch_pow_imageview();
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        absSetContentView(R.layout.activity_friend_do);
        // Injection must come before initData, which calls set_sch_pow_imageview on the injected
        // icon views.
        org.xutils.x.view().inject(this);
        setTitleBar();
        initview();
        initData();
    }

    @Override
    public void onDataError(String requestClass, String action, JSONObject jo) {
        super.onDataError(requestClass, action, jo);
        if (requestClass.equalsIgnoreCase(getUniqueRequestClassName())) {
            // On an error reply to acceptance the invitation is still deleted and the screen
            // closed, but no contact is saved.
            if (action.equalsIgnoreCase("do_friend_app")) {
                new Thread(new Runnable() {
                    public void run() {
                        try {
                            ((Activity) context).runOnUiThread(new Runnable() {
                                public void run() {
                                    new InviteMessgeDao(context)
                                            .deleteMessage(hx_id);
                                    finish();
                                }
                            });
                        } catch (Exception e) {
                            // 同意好友如果失败自动调用后台修复
                            ServerUtil.doFriendApp(
                                    getUniqueRequestClassName(), fri_id,
                                    "fri_add_background", sch_pow);
                            finish();
                        }

                    }
                }).start();

            }
        }
    }

    @Override
    public void onDataSucess(String requestClass, String action, JSONObject jo) {
        super.onDataSucess(requestClass, action, jo);
        if (requestClass.equalsIgnoreCase(getUniqueRequestClassName())) {
            endDialog();
            if (action.equalsIgnoreCase("load_userinfo")) {
                // An empty "img" shows the local person_def image; otherwise Glide loads it at 120
                // by 120 with default_avatar as both placeholder and error image.
                imageUrl = StringUtil.getDefaultValueFromMap(jo, "img", "").toString();
                if (imageUrl.equalsIgnoreCase("")) {
                    user_image
                            .setImageResource(R.drawable.person_def);
                } else {
                    GlideManager.Companion.getInstance().loadImage(StringUtil.getImageUrl(imageUrl, 120, 120),
                            user_image,
                            R.drawable.default_avatar,
                            R.drawable.default_avatar);
                }
                String sex = StringUtil.getDefaultValueFromMap(jo, "sex", "").toString();
                // Only the two fixed gender strings pick a gendered icon; anything else, including
                // a missing field, shows sex_n.
                if (sex.equalsIgnoreCase("男")) {
                    sex_imageview.setImageResource(R.drawable.sex_m);
                } else if (sex.equalsIgnoreCase("女")) {
                    sex_imageview.setImageResource(R.drawable.sex_w);
                } else {
                    sex_imageview.setImageResource(R.drawable.sex_n);
                }
                // INVISIBLE hides the star icon but keeps its space in the layout.
                String sstar = StringUtil.getDefaultValueFromMap(jo, "star", "").toString();
                if (sstar.equalsIgnoreCase("")) {
                    star_imageview.setVisibility(View.INVISIBLE);
                } else {
                    star_imageview.setVisibility(View.VISIBLE);
                    // The star number is 1-based: "1" maps to index 0, "0" or negatives clamp to
                    // 0, and values past the end of Constants.STAR_INTS use its last entry.
                    int star = Integer.parseInt(sstar);
                    star = star - 1;
                    if (star < 0) {
                        star = 0;
                    } else {
                        if (star > Constants.STAR_INTS.length - 1) {
                            star = Constants.STAR_INTS.length - 1;
                        }
                    }
                    star_imageview.setImageResource(Constants.STAR_INTS[star]);
                }

                String nickname = StringUtil.getDefaultValueFromMap(jo, "name", "").toString();
                name_text.setText(nickname);
                String motto = StringUtil.getDefaultValueFromMap(jo, "motto", "").toString();
                motto_text.setText(motto);
                // With no nickname only the reason is shown; otherwise the text is the nickname, a
                // full-width colon, then the reason.
                StringUtil.setText(reson_text, StringUtil.isNull(nickname) ? reson : nickname + "：" + reson);
            } else if (action.equalsIgnoreCase("do_friend_app")) {
                new Thread(new Runnable() {
                    public void run() {
                        try {
                            ((Activity) context).runOnUiThread(new Runnable() {
                                public void run() {
                                    new InviteMessgeDao(context)
                                            .deleteMessage(hx_id);
                                    // The nickname is read back from name_text, so an acceptance
                                    // reply that arrives before the profile has loaded finds it
                                    // empty, saves no contact and only deletes the invitation.
                                    String nickname = name_text.getText()
                                            .toString();
                                    if (StringUtil.isNotNull(nickname)) {
                                        UserDao userdao = new UserDao(context);
                                        Map<String, User> userlist = MyApp
                                                .getMyApp().getContactList();
                                        User user = new User(hx_id);
                                        user.setNick(nickname);
                                        user.setAvatar(imageUrl);
                                        StringBuilder pinyinallSb = new StringBuilder();
                                        StringBuilder pinyinSb = new StringBuilder();
                                        // Builds search keys from each character's pinyin,
                                        // skipping characters without one: pinyin "ab" and "cd"
                                        // give pyall "abcd", py "ac" and a header derived from
                                        // "A".
                                        for (int i = 0; i < nickname.length(); i++) {
                                            String pinyin = PingYinUtil.toPinyin(nickname
                                                    .charAt(i));
                                            if (TextUtils.isEmpty(pinyin)) {
                                                continue;
                                            }
                                            pinyinallSb.append(pinyin.toLowerCase());
                                            pinyinSb.append(pinyin.toLowerCase().substring(0, 1));
                                        }
                                        user.setPyall(pinyinallSb.toString());
                                        String str = pinyinSb.toString();
                                        user.setPy(str);
                                        user.setHeader(StringUtil.getUserHeader(str.substring(0, 1).toUpperCase()));
                                        // The contact goes into MyApp's in-memory contact map and
                                        // through UserDao into storage, both keyed by hx_id, with
                                        // sch_pow kept as sch_op.
                                        user.setSch_op(sch_pow);
                                        userlist.put(hx_id, user);
                                        userdao.saveContact(user);
                                    }
                                    finish();
                                }
                            });
                        } catch (Exception e) {
                            // 同意好友如果失败自动调用后台修复
                            ServerUtil.doFriendApp(
                                    getUniqueRequestClassName(), fri_id,
                                    "fri_add_background", sch_pow);
                            finish();
                        }

                    }
                }).start();
            }
        } else if (requestClass.equalsIgnoreCase("do_friend_app_del")) {
            // The try and the catch both delete the invitation and finish, so a rejection reply
            // ends the same way whichever path runs.
            endDialog();
            new Thread(new Runnable() {
                public void run() {
                    try {
                        ((Activity) context).runOnUiThread(new Runnable() {
                            public void run() {
                                new InviteMessgeDao(context)
                                        .deleteMessage(hx_id);
                                finish();
                            }
                        });
                    } catch (Exception e) {
                        ((Activity) context).runOnUiThread(new Runnable() {
                            public void run() {
                                new InviteMessgeDao(context)
                                        .deleteMessage(hx_id);
                                finish();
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
