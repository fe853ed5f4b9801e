package cn.com.fensanix.vxia.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import cn.com.fensanix.vxia.R;
import cn.com.fensanix.vxia.adapter.GroupPopAdapter;
import cn.com.fensanix.vxia.base.AbstractActivity;
import cn.com.fensanix.vxia.base.MyApp;
import cn.com.fensanix.vxia.bean.SerializableMap;
import cn.com.fensanix.vxia.bean.TeamBean;
import cn.com.fensanix.vxia.bean.TeamUsersBean;
import cn.com.fensanix.vxia.cache.MyPreference;
import cn.com.fensanix.vxia.constants.Constants;
import cn.com.fensanix.vxia.db.ContactDao;
import cn.com.fensanix.vxia.db.InviteMessgeDao;
import cn.com.fensanix.vxia.db.MeetFrisDao;
import cn.com.fensanix.vxia.db.StrangerDao;
import cn.com.fensanix.vxia.db.TeamDao;
import cn.com.fensanix.vxia.db.TeamUsersDao;
import cn.com.fensanix.vxia.db.UserDao;
import cn.com.fensanix.vxia.domain.User;
import cn.com.fensanix.vxia.manager.LoginManager;
import cn.com.fensanix.vxia.manager.MtaManager;
import cn.com.fensanix.vxia.manager.WXManager;
import cn.com.fensanix.vxia.server.ServerUtil;
import cn.com.fensanix.vxia.util.AppUtils;
import cn.com.fensanix.vxia.util.DensityUtil;
import cn.com.fensanix.vxia.util.DialogUtil;
import cn.com.fensanix.vxia.util.FriendUtils;
import cn.com.fensanix.vxia.util.IntegerUtil;
import cn.com.fensanix.vxia.util.NetWorkUtil;
import cn.com.fensanix.vxia.util.PermissionManager;
import cn.com.fensanix.vxia.util.StringUtil;
import cn.com.fensanix.vxia.util.ToastUtil;
import cn.com.fensanix.vxia.util.UserUtils;
import cn.com.fensanix.vxia.util.VipUtils;
import cn.com.fensanix.vxia.view.CircularImage;
import cn.com.fensanix.vxia.view.PullToZoomListView;
import cn.com.melvalor.baselib.glide.GlideManager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.mylhyl.acp.Acp;
import com.melvalor.mqttchat.model.ConversationActionModel;
import com.melvalor.mqttchat.model.ConversationModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.xutils.view.annotation.Event;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import app.calendar.CalendarUtils;
import app.chat.ChatManager;
import org.xutils.x;
import com.mylhyl.acp.AcpListener;
import com.mylhyl.acp.AcpOptions;
import cn.com.fensanix.vxia.util.PingYinUtil;

/**
 * Serves as the click listener for both the activity views bound in initView and the header views
 * bound in getFootView, so onClick dispatches on view id across both layouts.
 */
public class FriendinfoActivity extends AbstractActivity implements OnClickListener {
    /**
     * Request code for the confirm dialog opened from the popup's delete item; onActivityResult
     * sends the fri_del request only when that dialog returns RESULT_OK.
     */
    public static final int REQUEST_CODE_DEL_FRI = 0;
    /**
     * Request code for EditNickNameActivity; its "result" extra becomes the new nick and its "fid"
     * extra decides whether the stored contact is updated as well.
     */
    public static final int USERINFO_FNICK = 1;
    /**
     * Request code for SchpowActivity; its "result" extra replaces schpow and redraws the
     * permission badges.
     */
    public static final int USERINFO_SCHPOW = 2;
    private TextView rightTextView;
    private ImageView quanxianImageView;
    private ImageView quanxianImageView2;
    private View quanxiankaifangLinearLayout;
    private TextView yuanbaoTextView;
    private TextView jifenTextView;
    private TextView dengjiTextView;
    private View yuanbao_jifen_dengji_LinearLayout;
    private View friend_info_detail_lay_kaifangrichengquanxian_line;
    private View friend_info_detail_lay_vip_line;
    private View vipLinearLayout;
    private View shoujihaoLinearLayout;
    private TextView shoujihaoTextView;
    private TextView shoujihaoTipsTextView;
    private View addressLinearLayout;
    private TextView addressTextView;
    private View changyonglianxirenView;
    private View shoujihao_up_view;
    /**
     * True when the shown friend's fstar is anything but "1" in setData; it picks the popup's
     * second menu text, the star flag sent by that menu item, and whether the contact header
     * becomes "*".
     */
    private boolean isFstar = false;
    /**
     * Menu texts for the popup; the position of each text is the position the item listener in
     * showWindow acts on, so the order must stay: set nick, star toggle, delete, then the optional
     * report item.
     */
    private List<String> groups;
    private View headRelatilayout;
    private ImageView sexImageView;
    private TextView nameTextView;
    private TextView nichengTextView;
    private TextView gexingqinmingTextView;
    private TextView constellatoryTextView;
    private TextView addNickButton;
    private TextView weiyuehaoTextView;
    private View gongsimingchengLinearLayout;
    private View friend_info_detail_lay_gongsimingcheng_up_View;
    private TextView gongsimingchengTextView;
    private View bumenmingchengLinearLayout;
    private TextView bumenmingchengTextView;
    private View zhiweiLinearLayout;
    private TextView zhiweiTextView;
    private View youxiangLinearLayout;
    private TextView youxiangTextView;
    private EditText invite_text;
    private TextView count_text;
    private Button addfriButton;
    private PopupWindow pop;
    private ListView poplist;
    /**
     * Schedule permission code kept as a string; "2" matches the fallback that
     * set_quanxianImageView parses with, and this value is sent unchanged by the accept and
     * decline buttons.
     */
    private String schpow = "2";
    /**
     * The id shown in weiyuehaoTextView; the team lookup thread in setData reads it, and
     * yueTAOnclick prefixes it with "hx_" to name the invited member.
     */
    private String weiyuehao = "";
    private View faqihuihuaView;
    private View yueTaView;
    private View dadianhuaView;
    private View faxiaoxiView;
    private View faweixinView;
    private View addFriendView;
    private TextView titleTextView;
    private TextView emptyTextView;
    private View seeAnswerView;
    private PullToZoomListView listView;
    private View tongyi_jujue_view, emptyLinearLayout;
    private View reson_linearlayout;
    private TextView reson_textview;
    private View rightView;
    private Button do_fri_yes_btn, do_fri_no_btn;
    /**
     * Builder created once in initData and reused by showDialog() for the phone actions; each call
     * replaces its title and items before showing.
     */
    private android.app.AlertDialog.Builder dialog;

    private CircularImage headimage_ImageView;
    private LinearLayout persion_honour_LinearLayout;
    private View topBarBackgroundView;
    private View topBarView;
    private View backView;
    private View bottomView;
    private View bottomLineView;

    private ImageView vipImageView;
    private TextView vipEndTimeTextView;
    private LinearLayout vipInfoLinearLayout;
    /**
     * Created on the thread that builds the activity, so the team lookup thread in setData posts
     * here to touch views; a message with what 0 carries the comma-joined team names as a String.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Other message codes are ignored; only what 0 is ever sent by setData.
            if (msg.what == 0) {
                final String fenzuName = (String) msg.obj;
                if (StringUtil.isNotNull(fenzuName)) {
                    // The team row and its divider stay hidden unless a non-empty name string
                    // arrives, so a friend in no team never shows the row.
                    findViewById(R.id.friend_info_detail_lay_haoyoufenzu_line).setVisibility(View.VISIBLE);
                    LinearLayout haoyoufenzu_LinearLayout = (LinearLayout) findViewById(R.id.friend_info_detail_lay_haoyoufenzu_LinearLayout);
                    haoyoufenzu_LinearLayout.setVisibility(View.VISIBLE);
                    // The click opens FriendInfoTeamInfoShowActivity with the same joined string,
                    // for example "Sales,Design" for two teams.
                    haoyoufenzu_LinearLayout.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(FriendinfoActivity.this, FriendInfoTeamInfoShowActivity.class);
                            intent.putExtra("friendinfoteaminfo", fenzuName);
                            startActivity(intent);
                        }
                    });
                    TextView haoyoufenzuTextView = (TextView) findViewById(R.id.friend_info_detail_lay_haoyoufenzu_TextView);
                    haoyoufenzuTextView.setText(fenzuName);
                }
            }
        }
    };
    /**
     * Set to 1 when weixinOnclick launches WeChat; onResume and onStop set it back to 0 and close
     * the progress dialog so it does not stay up after returning.
     */
    private int actionWX = 0;
    /**
     * The friend's id in hx form, taken from "fid" at the end of setData; it keys the contact list
     * and UserDao, and getVXId turns it back for server calls.
     */
    private String username = "";
    private String nick = "";
    private String name = "";
    private String mail = "";
    private String imageUrl = "";
    /**
     * Intent extra; "myself" means the user's own card and null means another person's card, and
     * setData saves a contact only when it is null.
     */
    private String myself = null;
    /**
     * Mode extra read in initData; besides choosing the branch there, setAddFriend acts only when
     * it equals "toAddFriend".
     */
    private String toAddFriend = "";
    private String sch_id = "";
    private String share_sch_name = "";
    /**
     * Raw "isfri" value from the profile map; only "1" makes the nickname and permission screens
     * receive the real friend id.
     */
    private String isfri = "0";
    private String reson = "";
    private String hx_id = "";
    /**
     * Phone number from the intent in add mode; when no profile map came in, addFri invites by
     * this number, and the approve and invite replies record the invite time against it.
     */
    private String add_friend_phone = null;
    /**
     * Server id of the person shown; set from "id" by setAddFriend and loadInfo or from "fid" by
     * setData, and sent by addFri and the accept and decline buttons.
     */
    private String add_friend_id = "";
    private MyReceiveBroadCast receiveBroadCast = null;
    /**
     * Upper bound for the request message as measured by StringUtil.calculateLength; the watcher,
     * the prefill in showAddFriDialog and the remaining-count label all use it.
     */
    private int maxCount = 15;

    /**
     * Opens the system insert-contact screen prefilled with the name, company, mail and phone
     * currently on the card; the name comes from nameTextView when nick is empty and from nick
     * otherwise.
     */
    private void addContant() {
        // The contacts directory uri plus the person directory type mark this as an insert into
        // the device address book rather than a view of an existing entry.
        Intent intent = new Intent(Intent.ACTION_INSERT, Uri.withAppendedPath(Uri.parse("content://com.android.contacts"), "contacts"));
        intent.setType("vnd.android.cursor.dir/person");

        if (nick.equalsIgnoreCase("")) {
            intent.putExtra(ContactsContract.Intents.Insert.NAME, nameTextView.getText().toString());
        } else {
            intent.putExtra(ContactsContract.Intents.Insert.NAME, nick);
        }
        intent.putExtra(ContactsContract.Intents.Insert.COMPANY, gongsimingchengTextView.getText().toString());
        intent.putExtra(ContactsContract.Intents.Insert.EMAIL, mail);
        intent.putExtra(ContactsContract.Intents.Insert.PHONE, shoujihaoTextView.getText().toString());
        startActivity(intent);
    }

    /**
     * Two routes: with a profile map the request goes to friApprove carrying the dialog text, the
     * target id, the "2" argument and the current nick; without one an invite goes out by phone
     * under the fixed tag "nofriendinfo_invite", which onDataSucess handles separately.
     */
    private void addFri() {
        if (add_friend_map != null) {
            // Refuses a request whose target id equals the logged-in user's id, showing a toast
            // instead of calling the server.
            if (!add_friend_id.equalsIgnoreCase(MyPreference.getInstance().getLoginUserId())) {
                showDialog(FriendinfoActivity.this.context);
                // Read here because the send button calls addFri before dismissing the dialog, so
                // the text box is still alive.
                add_friend_sendName = invite_text.getEditableText().toString();
                ServerUtil.friApprove(getUniqueRequestClassName(), add_friend_sendName, add_friend_id, "2", nick);
            } else {
                ToastUtil.show(this, "不能添加自己为好友", Toast.LENGTH_SHORT);
            }
        } else {
            // No self check on this route, since it works from a phone number and not an id.
            showDialog(FriendinfoActivity.this.context);
            ServerUtil.invite("nofriendinfo_invite", add_friend_phone);
        }
    }

    /**
     * Hides the add-nick button for the two fixed ids hx_1111 and hx_9999 after normalising the id
     * with getHXId; every other id, or no id, defers to isShowBtn, so nick and name must already
     * be set when this runs.
     */
    private void addNickBtnShow() {
        if (StringUtil.isNotNull(add_friend_id)) {
            if ("hx_1111".equalsIgnoreCase(StringUtil.getHXId(add_friend_id)) || "hx_9999".equalsIgnoreCase(StringUtil.getHXId(add_friend_id))) {
                addNickButton.setVisibility(View.GONE);
            } else {
                isShowBtn();
            }
        } else {
            isShowBtn();
        }
    }

    /**
     * An empty number returns at once. Otherwise asks for CALL_PHONE through Acp, using a
     * rationale and denial text built from the app name and a stored description for that
     * permission, and places the call only in onGranted.
     */
    private void callPhone(final String phone) {
        if (TextUtils.isEmpty(phone)) {
            return;
        }

        // The stored description is looked up in MyPreference under this permission name, so the
        // dialog text follows whatever is saved for that key.
        final String permissionName = PermissionManager.CALL_PHONE;
        String descSettingPermission = "\"" + AppUtils.getAppName(this) + "\"" + "需要权限:\n";
        descSettingPermission = descSettingPermission + MyPreference.getInstance().getStringValue(permissionName) + "\n";
        final FriendinfoActivity mContext = FriendinfoActivity.this;
        Acp.getInstance(this).request(
                new AcpOptions.Builder().setPermissions(permissionName).setDeniedMessage(descSettingPermission)
                        .setDeniedCloseBtn(getResources().getString(R.string.DeniedCloseBtn))
                        .setDeniedSettingBtn(getResources().getString(R.string.DeniedSettingBtn))
                        .setRationalBtn(getResources().getString(R.string.RationalBtn)).setRationalMessage(descSettingPermission).build(),
                new AcpListener() {
                    @Override
                    public void onGranted() {
                        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone));
                        // Checked again before ACTION_CALL because starting that intent needs the
                        // permission; when the check fails nothing is started.
                        if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                        } else {
                            startActivity(intent);
                        }
                    }

                    @Override
                    public void onDenied(List<String> permissions) {
                        // A denial only shows a toast; no call is attempted and no state changes.
                        Toast.makeText(mContext, "权限授权失败", Toast.LENGTH_LONG).show();
                    }
                });
    }

    /**
     * Inflates the detail layout that initData adds as the list header, binds every header field,
     * and wires the clickable ones to onClick. setData, setAddFriend and loadInfo all write into
     * these fields, so this must run before any of them.
     */
    private View getFootView() {

        View view = LayoutInflater.from(this).inflate(R.layout.friend_info_detail_lay, null);

        headimage_ImageView = (CircularImage) view
                .findViewById(R.id.friend_info_detail_lay_headimage_ImageView);
        persion_honour_LinearLayout = (LinearLayout) view
                .findViewById(R.id.persion_honour_LinearLayout);
        nameTextView = (TextView) view.findViewById(R.id.friend_info_detail_lay_nameTextView);
        addNickButton = (TextView) view.findViewById(R.id.friend_info_detail_lay_addnick);
        sexImageView = (ImageView) view.findViewById(R.id.friend_info_detail_lay_sexImageView);
        constellatoryTextView = (TextView) view
                .findViewById(R.id.friend_info_detail_lay_constellatoryTextView);
        gexingqinmingTextView = (TextView) view
                .findViewById(R.id.friend_info_detail_lay_gexingqianming_TextView);
        vipEndTimeTextView = view
                .findViewById(R.id.friend_info_detail_lay_vipEndTime_TextView);
        vipImageView = view.findViewById(R.id.friend_info_detail_lay_vipImageView);
        vipInfoLinearLayout = view.findViewById(R.id.friend_info_detail_lay_vipInfoLinearLayout);
        weiyuehaoTextView = (TextView) view
                .findViewById(R.id.friend_info_detail_layweiyuehao_TextView);
        nichengTextView = (TextView) view
                .findViewById(R.id.friend_info_detail_nicheng_TextView);
        yuanbaoTextView = (TextView) view
                .findViewById(R.id.friend_info_detail_lay_yuanbao_TextView);
        jifenTextView = (TextView) view
                .findViewById(R.id.friend_info_detail_lay_jifen_TextView);
        dengjiTextView = (TextView) view
                .findViewById(R.id.friend_info_detail_lay_dengji_TextView);
        quanxiankaifangLinearLayout = view
                .findViewById(R.id.friend_info_detail_lay_kaifangrichengquanxian_LinearLayout);
        vipLinearLayout = view.findViewById(R.id.friend_info_detail_lay_vip_LinearLayout);

        quanxianImageView = (ImageView) view
                .findViewById(R.id.friend_info_detail_lay_richengquanxian_ImageView);
        quanxianImageView2 = (ImageView) view
                .findViewById(R.id.friend_info_detail_lay_richengquanxian_ImageView2);
        gongsimingchengLinearLayout = view
                .findViewById(R.id.friend_info_detail_lay_gongsimingcheng_LinearLayout);
        gongsimingchengTextView = (TextView) view
                .findViewById(R.id.friend_info_detail_lay_gongsimingcheng_TextView);
        bumenmingchengLinearLayout = view
                .findViewById(R.id.friend_info_detail_lay_bumenmingcheng_LinearLayout);
        bumenmingchengTextView = (TextView) view
                .findViewById(R.id.friend_info_detail_lay_bumenmingcheng_TextView);
        zhiweiLinearLayout = view
                .findViewById(R.id.friend_info_detail_lay_zhiwei_LinearLayout);
        zhiweiTextView = (TextView) view.findViewById(R.id.friend_info_detail_lay_zhiwei_TextView);

        shoujihaoLinearLayout = view
                .findViewById(R.id.friend_info_detail_lay_shoujihao_LinearLayout);
        shoujihaoTextView = (TextView) view
                .findViewById(R.id.friend_info_detail_lay_shoujihao_TextView);
        shoujihaoTipsTextView = (TextView) view
                .findViewById(R.id.friend_info_detail_lay_shoujihao_tips_TextView);
        youxiangLinearLayout = view
                .findViewById(R.id.friend_info_detail_lay_youxiang_LinearLayout);
        youxiangTextView = (TextView) view
                .findViewById(R.id.friend_info_detail_lay_youxiang_TextView);
        addressLinearLayout = view
                .findViewById(R.id.friend_info_detail_lay_address_LinearLayout);
        addressTextView = (TextView) view
                .findViewById(R.id.friend_info_detail_lay_address_TextView);

        changyonglianxirenView = view
                .findViewById(R.id.friend_info_detail_lay_changyonglianxiren_ImageView);
        shoujihao_up_view = view.findViewById(R.id.friend_info_detail_lay_shoujihao_up_View);
        emptyLinearLayout = view.findViewById(R.id.friend_info_detail_lay_emptyLinearLayout);
        emptyTextView = (TextView) view.findViewById(R.id.main_emptyLinearLayout_TextView);
        addfriButton = (Button) view.findViewById(R.id.main_empty_add_fri_btn);
        yuanbao_jifen_dengji_LinearLayout = view
                .findViewById(R.id.friend_info_detail_lay_yuanbao_jifen_dengji_LinearLayout);
        friend_info_detail_lay_kaifangrichengquanxian_line = view
                .findViewById(R.id.friend_info_detail_lay_kaifangrichengquanxian_line);
        friend_info_detail_lay_vip_line = view.findViewById(R.id.friend_info_detail_lay_vip_line);
        friend_info_detail_lay_gongsimingcheng_up_View = view
                .findViewById(R.id.friend_info_detail_lay_gongsimingcheng_up_View);
        tongyi_jujue_view = view
                .findViewById(R.id.friend_info_dofri_layout);
        reson_linearlayout = view.findViewById(R.id.friend_info_do_reson_layout);
        reson_textview = (TextView) view.findViewById(R.id.friend_info_do_reson);
        do_fri_yes_btn = (Button) view.findViewById(R.id.friend_info_dofri_yes_btn);
        do_fri_no_btn = (Button) view.findViewById(R.id.friend_info_dofri_no_btn);

        do_fri_yes_btn.setOnClickListener(this);
        do_fri_no_btn.setOnClickListener(this);

        quanxiankaifangLinearLayout.setOnClickListener(this);
        vipLinearLayout.setOnClickListener(this);
        shoujihaoTextView.setOnClickListener(this);
        shoujihaoTipsTextView.setOnClickListener(this);
        addfriButton.setOnClickListener(this);
        addNickButton.setOnClickListener(this);
        vipInfoLinearLayout.setOnClickListener(this);

        // The returned view is not kept; callers reach its children only through the fields bound
        // above.
        return view;
    }

    /**
     * Measures with StringUtil.calculateLength rather than String.length, so the count matches the
     * rule the watcher trims by.
     */
    private long getInputCount() {
        return StringUtil.calculateLength(invite_text.getText().toString());
    }

    /**
     * Snapshot of the dialog text taken when the request is sent.
     */
    private String add_friend_sendName;
    /**
     * Profile map from the "map" extra in add mode; null switches addFri to the phone invite
     * route.
     */
    private SerializableMap add_friend_map;
    /**
     * Keeps the request message within maxCount and refreshes the remaining-count label after
     * every change; it is attached in showAddFriDialog before the prefill is set, so the prefill
     * passes through it too.
     */
    TextWatcher textWatcher = new TextWatcher() {
        private int editStart;
        private int editEnd;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // The cursor positions are captured before trimming because the deletes below are made
            // relative to them.
            editStart = invite_text.getSelectionStart();
            editEnd = invite_text.getSelectionEnd();
            // Removed while s is edited so the deletes below do not re-enter afterTextChanged,
            // then added back once the text fits.
            invite_text.removeTextChangedListener(textWatcher);

            // cut characters before the cursor until the text fits maxCount
            while (StringUtil.calculateLength(s.toString()) > maxCount) {
                // Each pass deletes from one before editStart up to editEnd and moves both back by
                // one; with a collapsed cursor at 17 in a text measuring 17, the characters before
                // the cursor go one at a time until the measure is at most 15.
                s.delete(editStart - 1, editEnd);
                editStart--;
                editEnd--;
            }
            // Puts the cursor where the trimming stopped so typing continues at the same place.
            invite_text.setSelection(editStart);
            invite_text.addTextChangedListener(textWatcher);
            // Shows what is left, maxCount minus the measured length; for a text measuring 9 this
            // reads 15 - 9 = 6.
            count_text.setText((maxCount - getInputCount()) + "字");
        }
    };

    /**
     * Builds the receiver once and registers it for "LoadUserinfoActivity_sendBroadcast"; each
     * such broadcast re-reads own card through refeshMyInfo.
     */
    private void initReceiveBroadCast() {
        if (receiveBroadCast == null) {
            receiveBroadCast = new MyReceiveBroadCast();
        }
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("LoadUserinfoActivity_sendBroadcast");
        registerReceiver(receiveBroadCast, intentFilter);
    }

    /**
     * Binds the title bar, the bottom action bar and the zooming list from the activity layout and
     * routes their clicks to onClick; initData and setData depend on these fields.
     */
    private void initView() {
        topBarBackgroundView = findViewById(R.id.activity_fri_info_new_titleBar_view);
        topBarView = findViewById(R.id.activity_fri_info_new_titleBar_RelativeLayout);
        bottomLineView = findViewById(R.id.fri_info_view_bottom_lay_lineView);
        bottomView = findViewById(R.id.fri_info_view_bottom_lay);
        backView = findViewById(R.id.activity_fri_info_new_title_left_Button);
        titleTextView = (TextView) findViewById(R.id.activity_fri_info_new_title_textView);
        rightTextView = (TextView) findViewById(R.id.activity_fri_info_new_title_right_textview);
        rightView = findViewById(R.id.activity_fri_info_new_title_right_Button_1);
        listView = (PullToZoomListView) findViewById(R.id.activity_fri_info_listview);

        yueTaView = findViewById(R.id.fri_info_yueTA_lay);
        faqihuihuaView = findViewById(R.id.fri_info_chat_lay);
        dadianhuaView = findViewById(R.id.fri_info_callphone_lay);
        faxiaoxiView = findViewById(R.id.fri_info_send_message_lay);
        faweixinView = findViewById(R.id.fri_info_send_weixin_lay);
        seeAnswerView = findViewById(R.id.fri_info_seeanswer_lay);
        addFriendView = findViewById(R.id.fri_info_chat_addFriend_RelativeLayout);

        backView.setOnClickListener(this);
        rightView.setOnClickListener(this);
        yueTaView.setOnClickListener(this);
        faqihuihuaView.setOnClickListener(this);
        dadianhuaView.setOnClickListener(this);
        faxiaoxiView.setOnClickListener(this);
        faweixinView.setOnClickListener(this);
        seeAnswerView.setOnClickListener(this);
        rightTextView.setOnClickListener(this);
        addFriendView.setOnClickListener(this);

        hideBarTitleLayout();
        // Both scroll callbacks recompute the title bar fade, so it follows flings as well as
        // drags.
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {
                setTopBarAlpha();
            }

            @Override
            public void onScroll(AbsListView absListView, int i, int i1, int i2) {
                setTopBarAlpha();
            }
        });
    }

    /**
     * On one's own card the button is always hidden; on anyone else's it shows only when no
     * distinct nick exists, that is when nick is empty or equal to the real name.
     */
    private void isShowBtn() {
        if ("myself".equalsIgnoreCase(myself)) {
            addNickButton.setVisibility(View.GONE);
        } else {
            if (StringUtil.isNull(nick)) {
                addNickButton.setVisibility(View.VISIBLE);
            } else {
                if (nick.equals(name)) {
                    addNickButton.setVisibility(View.VISIBLE);
                } else {
                    addNickButton.setVisibility(View.GONE);
                }
            }
        }
    }

    private void loadInfo(JSONObject jsonObject) {
        // Replaces the id so the accept and decline buttons send the id from the reply rather than
        // the intent.
        add_friend_id = jsonObject.getString("id");
        imageUrl = StringUtil.getDefaultValueFromMap(jsonObject, "img", "").toString();
        if (imageUrl.equalsIgnoreCase("")) {
            headimage_ImageView.setImageResource(R.drawable.default_person_av_big);
            listView.getPeopleImageView().setImageResource(R.drawable.default_person_av_big);
        } else {
            GlideManager.Companion.getInstance().loadImageWithDefault(StringUtil.getImageUrl(imageUrl, 180, 180), headimage_ImageView,
                    R.drawable.default_person_av_big,
                    R.drawable.default_person_av_big);
            GlideManager.Companion.getInstance().loadImageWithDefault(StringUtil.getImageUrl(imageUrl, 180, 180), listView.getPeopleImageView(),
                    R.drawable.default_person_av_big,
                    R.drawable.default_person_av_big);

        }
        // Copied to a final local so both click listeners open the image from this load, even if
        // imageUrl changes later.
        final String tempImageUrl = imageUrl;
        listView.getPeopleImageView().setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent intent6 = new Intent(context, BigImageActivity.class);
                intent6.putExtra("http_image_uri", tempImageUrl);
                intent6.putExtra("from", "view");
                startActivity(intent6);
            }
        });
        headimage_ImageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent intent6 = new Intent(context, BigImageActivity.class);
                intent6.putExtra("http_image_uri", tempImageUrl);
                intent6.putExtra("from", "view");
                startActivity(intent6);
            }
        });
        // Only the two exact values matched below pick an icon; anything else, including empty,
        // hides the sex icon.
        String sex = StringUtil.getDefaultValueFromMap(jsonObject, "sex", "").toString();
        sexImageView.setVisibility(View.VISIBLE);
        if (sex.equalsIgnoreCase("男")) {
            sexImageView.setImageResource(R.drawable.sex_boy);
        } else if (sex.equalsIgnoreCase("女")) {
            sexImageView.setImageResource(R.drawable.sex_gril);
        } else {
            sexImageView.setVisibility(View.GONE);
        }
        String star = StringUtil.getDefaultValueFromMap(jsonObject, "star", "").toString();
        if (star.equalsIgnoreCase("")) {
            constellatoryTextView.setVisibility(View.INVISIBLE);
        } else {
            constellatoryTextView.setVisibility(View.VISIBLE);
            // Maps star values 1 to 12 onto STARS indexes 0 to 11 and clamps the rest: "5" gives
            // index 4, "0" gives 0, and "13" gives 11.
            int star_int = Integer.parseInt(star);
            star_int = Math.max(0, star_int - 1);
            star_int = Math.min(star_int, 11);
            constellatoryTextView.setText(Constants.STARS[star_int]);
        }

        // name is the account name and nick the name set by the viewer; setNickAndName and the
        // accept handler both depend on this pair.
        name = StringUtil.getDefaultValueFromMap(jsonObject, "name", "").toString();
        nichengTextView.setText(name);
        nick = StringUtil.getDefaultValueFromMap(jsonObject, "fnick", "").toString();
        String motto = StringUtil.getDefaultValueFromMap(jsonObject, "motto", "").toString();
        if (StringUtil.isNotNull(motto)) {
            gexingqinmingTextView.setVisibility(View.VISIBLE);
            gexingqinmingTextView.setText(motto);
        } else {
            gexingqinmingTextView.setVisibility(View.GONE);
        }

        // With a known name the label reads name, a full-width colon, then the reason; without one
        // only the reason shows.
        StringUtil.setText(reson_textview, StringUtil.isNull(name) ? reson : name + "：" + reson);
        // Order matters: the button logic and the name labels both read nick and name, which were
        // just set.
        addNickBtnShow();
        setNickAndName();
        // Draws badges from the current schpow, which is also the level the accept button sends.
        set_quanxianImageView(schpow);

        // The requester is saved as a stranger so the id can be shown with a name and avatar
        // before the request is accepted.
        StrangerDao dao = new StrangerDao(this);
        final String hx_id = StringUtil.getHXId(add_friend_id);
        final User strUser = new User(hx_id);
        strUser.setNick(StringUtil.getDefaultValueFromMap(jsonObject, "name", "").toString());
        strUser.setAvatar(imageUrl);
        dao.saveContact(strUser);
    }

    /**
     * Reloads own card from the JSON stored under "sidebar_load_userinfo_addfri_json" and renders
     * it through setData, replacing the intent's map.
     */
    private void refeshMyInfo() {
        String jsonString = MyPreference.getInstance().getStringValue("sidebar_load_userinfo_addfri_json");
        JSONObject jsonObject = JSON.parseObject(jsonString);
        SerializableMap serializableMap = new SerializableMap();
        serializableMap.setMap(jsonObject);
        setData(serializableMap);
    }

    /**
     * Bound by annotation to the empty-state text; asks for the friend's info under this screen's
     * tag with the "addfri" argument, and onDataSucess handles the reply whose action is
     * "load_userinfo".
     */
    @Event(value = R.id.main_emptyLinearLayout_TextView, type = OnClickListener.class)
    private void scheduleOnclick(View v) {
        showDialog(FriendinfoActivity.this);
        ServerUtil.loadUserinfo(getUniqueRequestClassName(), StringUtil.getVXId(username), "addfri");
    }

    /**
     * Runs only in add mode; fills the header from the optional "map" extra, otherwise from the
     * "name" extra alone, and then reads the phone extra that the invite route needs.
     */
    private void setAddFriend() {
        // toAddFriend is compared again here, so calling this in another mode leaves the card
        // untouched.
        if (StringUtil.isNotNull(toAddFriend) && "toAddFriend".equalsIgnoreCase(toAddFriend)) {
            emptyTextView.setText("加为好友,更多了解TA吧!");
            Bundle bundle = getIntent().getExtras();
            // The map is optional in this mode; without it only the name extra is shown and addFri
            // falls back to a phone invite.
            add_friend_map = (SerializableMap) bundle.get("map");
            if (add_friend_map != null) {
                JSONObject jsonObject = (JSONObject) add_friend_map.getMap();
                add_friend_id = jsonObject.getString("id");
                // Unlike setData, this reads the "img" key, matching the shape of a user search
                // result rather than a friend record.
                final String tempImageUrl = StringUtil.getDefaultValueFromMap(jsonObject, "img", "").toString();
                if (tempImageUrl.equalsIgnoreCase("")) {
                    headimage_ImageView.setImageResource(R.drawable.default_person_av_big);
                    listView.getPeopleImageView().setImageResource(R.drawable.default_person_av_big);
                } else {
                    GlideManager.Companion.getInstance().loadImageWithDefault(StringUtil.getImageUrl(tempImageUrl, 180, 180), headimage_ImageView,
                            R.drawable.default_person_av_big,
                            R.drawable.default_person_av_big);

                    GlideManager.Companion.getInstance().loadImageWithDefault(StringUtil.getImageUrl(tempImageUrl, 180, 180), listView.getPeopleImageView(),
                            R.drawable.default_person_av_big,
                            R.drawable.default_person_av_big);
                }
                listView.getPeopleImageView().setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        Intent intent6 = new Intent(context, BigImageActivity.class);
                        intent6.putExtra("http_image_uri", tempImageUrl);
                        intent6.putExtra("from", "view");
                        startActivity(intent6);
                    }
                });
                headimage_ImageView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        Intent intent6 = new Intent(context, BigImageActivity.class);
                        intent6.putExtra("http_image_uri", tempImageUrl);
                        intent6.putExtra("from", "view");
                        startActivity(intent6);
                    }
                });

                String sex = StringUtil.getDefaultValueFromMap(jsonObject, "sex", "").toString();
                sexImageView.setVisibility(View.VISIBLE);
                if (sex.equalsIgnoreCase("男")) {
                    sexImageView.setImageResource(R.drawable.sex_boy);
                } else if (sex.equalsIgnoreCase("女")) {
                    sexImageView.setImageResource(R.drawable.sex_gril);
                } else {
                    sexImageView.setVisibility(View.GONE);
                }
                String star = StringUtil.getDefaultValueFromMap(jsonObject, "star", "").toString();
                if (star.equalsIgnoreCase("")) {
                    constellatoryTextView.setVisibility(View.INVISIBLE);
                } else {
                    constellatoryTextView.setVisibility(View.VISIBLE);
                    int star_int = Integer.parseInt(star);
                    star_int = Math.max(0, star_int - 1);
                    star_int = Math.min(star_int, 11);
                    constellatoryTextView.setText(Constants.STARS[star_int]);
                }

                // Read from "name" here, while setData reads "fname"; both end in the shared name
                // field used by the label and button logic.
                name = StringUtil.getDefaultValueFromMap(jsonObject, "name", "").toString();
                nichengTextView.setText(name);
                nick = StringUtil.getDefaultValueFromMap(jsonObject, "fnick", "").toString();
                String motto = StringUtil.getDefaultValueFromMap(jsonObject, "motto", "").toString();
                if (StringUtil.isNotNull(motto)) {
                    gexingqinmingTextView.setVisibility(View.VISIBLE);
                } else {
                    gexingqinmingTextView.setVisibility(View.GONE);
                }

                // As in loadInfo, the person is saved as a stranger keyed by its hx id.
                StrangerDao dao = new StrangerDao(FriendinfoActivity.this);
                final String hx_id = StringUtil.getHXId(add_friend_id);
                final User strUser = new User(hx_id);
                strUser.setNick(StringUtil.getDefaultValueFromMap(jsonObject, "name", "").toString());
                strUser.setAvatar(tempImageUrl);
                dao.saveContact(strUser);
            } else {
                // Without a map only the name from the intent is known, so sex, motto and avatar
                // fall back to hidden or default.
                name = getIntent().getStringExtra("name");
                nichengTextView.setText(name);
                gexingqinmingTextView.setVisibility(View.GONE);
                sexImageView.setVisibility(View.GONE);
                headimage_ImageView.setImageResource(R.drawable.default_person_av_big);
                listView.getPeopleImageView().setImageResource(R.drawable.default_person_av_big);
            }

            // Runs after both branches so the button and name labels reflect whatever nick and
            // name ended up set.
            addNickBtnShow();
            setNickAndName();

            // Read last; addFri's invite route and the approve and invite replies in onDataSucess
            // use it.
            add_friend_phone = getIntent().getStringExtra("phone");
        }
    }

    /**
     * Three outcomes: an empty nick shows only the name in nichengTextView; on someone else's card
     * the nick goes on top with the name below, the lower line hidden when both are equal; on
     * one's own card only the name shows.
     */
    private void setNickAndName() {
        if (StringUtil.isNull(nick)) {
            nichengTextView.setVisibility(View.VISIBLE);
            nameTextView.setVisibility(View.GONE);
            nichengTextView.setText(name);
        } else {
            // An empty myself means the card belongs to another person.
            if (TextUtils.isEmpty(myself)) {
                nichengTextView.setVisibility(View.VISIBLE);
                nameTextView.setVisibility(View.VISIBLE);
                if (nick.equals(name)) {
                    nameTextView.setVisibility(View.GONE);
                }
                nichengTextView.setText(nick);
                nameTextView.setText(name);
            } else {
                nameTextView.setVisibility(View.GONE);
                nichengTextView.setText(name);
            }
        }
    }

    /**
     * Parses schpow through IntegerUtil with 2 as the default, rewrites 4 to 103, then splits off
     * a second badge. For example 102 gives the "do" badge and level 2, 4 gives 103 and so the
     * "do" badge with level 3, and 1 gives no second badge and level 1.
     */
    private void set_quanxianImageView(String schpow) {
        int powInt = IntegerUtil.parseInt(schpow, 2);
        // 4 is treated exactly like 103.
        if (powInt == 4) {
            powInt = 103;
        }
        int temp2 = 0;

        // 303 and values from 100 up carry a second badge; the rest is the view level
        if (powInt == 303) {
            // 303 takes its own branch before the general test for 100 and up, so it gives level 3
            // with the "super" badge rather than level 203.
            temp2 = 303;
            powInt = 3;
        } else if (powInt >= 100) {
            temp2 = 100;
            powInt = powInt - 100;
        }
        if (temp2 == 303) {
            quanxianImageView2.setVisibility(View.VISIBLE);
            quanxianImageView2.setImageResource(R.drawable.schedule_all_right_super);
        } else if (temp2 == 100) {
            quanxianImageView2.setVisibility(View.VISIBLE);
            quanxianImageView2.setImageResource(R.drawable.schedule_all_right_do);
        } else {
            quanxianImageView2.setVisibility(View.GONE);
        }

        // Levels other than 1, 2 and 3, such as 0 or 205 reduced to 105, fall to the same image as
        // level 2.
        quanxianImageView.setVisibility(View.VISIBLE);
        if (powInt == 1) {
            quanxianImageView.setImageResource(R.drawable.quanxian_bukechakan);
        } else if (powInt == 2) {
            quanxianImageView.setImageResource(R.drawable.quanxin_chakanyiban);
        } else if (powInt == 3) {
            quanxianImageView.setImageResource(R.drawable.quanxian_chakan);
        } else {
            quanxianImageView.setImageResource(R.drawable.quanxin_chakanyiban);
        }
    }

    /**
     * Builds the request-message dialog: the watcher is attached first, the text is prefilled with
     * the own name, the send button calls addFri, and closing the dialog hides the keyboard.
     */
    private void showAddFriDialog() {
        final Dialog dialog = new Dialog(this);
        LayoutInflater inflater = LayoutInflater.from(this);
        View view = inflater.inflate(R.layout.add_fri_msg_dialog, null);
        invite_text = (EditText) view.findViewById(R.id.add_fri_dialog_edittext);
        count_text = (TextView) view.findViewById(R.id.add_fri_dialog_count_text);

        // Attached before setText so the prefill already runs through the trimming and sets the
        // counter.
        invite_text.addTextChangedListener(textWatcher);

        // The prefill is the fixed greeting followed by the own name; when the measured length
        // exceeds maxCount it is cut with substring to maxCount characters, and the watcher trims
        // further if the measure still exceeds it.
        if (MyPreference.getInstance().getName() != null) {
            String tempName = "我是" + MyPreference.getInstance().getName();
            if (StringUtil.calculateLength(tempName) > maxCount) {
                tempName = tempName.substring(0, maxCount);
            }
            invite_text.setText(tempName);
        } else {
            invite_text.setText("我是");
        }
        // Puts the cursor at the end so the user appends to the greeting.
        invite_text.setSelection(invite_text.length());
        view.findViewById(R.id.add_fri_dialog_cancel).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        view.findViewById(R.id.add_fri_dialog_send).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                addFri();
                dialog.dismiss();
            }
        });

        // Hides the keyboard whichever way the dialog closes, including back and outside taps.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                hideInputMode();
            }
        });
        // Without a window nothing is shown, but the listeners above are already set on the unused
        // dialog.
        if (dialog.getWindow() == null) {
            return;
        }

        // A transparent background lets the layout's own shape show, and clearing the two focus
        // flags lets the edit text take input while the dialog is up.
        dialog.getWindow().setBackgroundDrawable(new BitmapDrawable());
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

        // requestWindowFeature has to come before content is set and the dialog shown, or the
        // platform throws.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setContentView(view);
        dialog.show();

        // Shows the keyboard 200 ms after show, once the dialog window can take focus; the Timer
        // runs on its own thread, so the call is posted back with runOnUiThread.
        Timer timers = new Timer();
        TimerTask task2 = new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showKeyboard();
                    }
                });
            }
        };

        timers.schedule(task2, 200L);
    }

    /**
     * Uses the shared builder; item 0 calls the number shown on the card, item 1 opens the
     * insert-contact screen.
     */
    private void showDialog() {
        String[] items = {"拨打电话", "添加到通讯录"};
        dialog.setTitle("选择");
        dialog.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0) {
                    callPhone(shoujihaoTextView.getText().toString());
                } else if (which == 1) {
                    addContant();
                }
            }
        });
        dialog.create();
        dialog.show();
    }

    /**
     * Builds the popup on first use only; later calls reuse pop and its adapter. The menu texts
     * come from isFstar and the "jubao" extra at that first build, and the star toggle handler in
     * onDataSucess rewrites the same groups list afterwards.
     */
    private void showWindow(View parent) {
        final Window window = this.getWindow();
        if (pop == null) {
            LayoutInflater layoutInflater = (LayoutInflater) this
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = layoutInflater.inflate(R.layout.activity_listview_clear, null);
            poplist = (ListView) view.findViewById(R.id.list);

            // The second text depends on the current star state; positions stay fixed so the
            // listener below stays in step.
            if (isFstar) {
                groups.clear();
                groups.add("设置备注");
                groups.add("取消常用联系人");
                groups.add("删除好友");
            } else {
                groups.clear();
                groups.add("设置备注");
                groups.add("标为常用联系人");
                groups.add("删除好友");
            }
            // A "jubao" extra of 1 adds a fourth item, the report entry the listener maps to
            // ReportActivity.
            Intent intent_jubao = this.getIntent();
            if (intent_jubao != null) {
                if (intent_jubao.getIntExtra("jubao", 0) == 1) {
                    groups.add("举报");
                }
            }
            GroupPopAdapter groupPopAdapter = new GroupPopAdapter(this, groups);
            groupPopAdapter.setShowImageTag(false);
            poplist.setAdapter(groupPopAdapter);

            // Width fixed at 150dp, height wrapping the list, and focusable so taps outside and
            // back close it.
            pop = new PopupWindow(view, DensityUtil.dip2px(this, 150), ViewGroup.LayoutParams.WRAP_CONTENT, true);
        }
        pop.setFocusable(true);
        pop.setOutsideTouchable(true);
        pop.setBackgroundDrawable(new BitmapDrawable());

        // Dims the activity to 0.6 alpha; the dismiss listener restores 1.0.
        AppUtils.backgroundAlpha(0.6f, window);
        // Shifts the popup left by its own width minus 30dp and up by 5dp; with the 150dp width
        // that is 120dp left, so its right edge sits near the title button.
        pop.showAsDropDown(parent, -pop.getWidth() + AppUtils.dip2px(30), -AppUtils.dip2px(5));

        // Set again on every show; each call replaces the previous listener.
        poplist.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Position 0 edits the nick for this friend's id, 1 toggles the star, 2 asks for
                // delete confirmation, and 3, present only with the "jubao" extra, opens the
                // report screen.
                if (position == 0) {
                    Intent intent = new Intent(FriendinfoActivity.this, EditNickNameActivity.class);
                    intent.putExtra("fnick", nick);
                    intent.putExtra("fid", StringUtil.getVXId(username));
                    startActivityForResult(intent, USERINFO_FNICK);
                } else if (position == 1) {
                    showDialog(FriendinfoActivity.this);
                    // Sends "1" when currently starred and "2" otherwise; the "do_friend" handler
                    // in onDataSucess flips isFstar and the menu texts.
                    if (isFstar) {
                        ServerUtil.doFriend(getUniqueRequestClassName(), StringUtil.getVXId(username), "fstar", "1");
                    } else {
                        ServerUtil.doFriend(getUniqueRequestClassName(), StringUtil.getVXId(username), "fstar", "2");
                    }
                } else if (position == 2) {
                    // Only a confirmed result triggers deletion; see onActivityResult.
                    startActivityForResult(new Intent(FriendinfoActivity.this, AlertDialog.class)
                            .putExtra("titleIsCancel", true)
                            .putExtra("msg", "确定删除好友")
                            .putExtra("cancel", true), REQUEST_CODE_DEL_FRI);
                } else if (position == 3) {
                    startActivity(new Intent(FriendinfoActivity.this, ReportActivity.class));
                }
                // Every choice closes the popup, which also restores the background alpha.
                if (pop != null) {
                    pop.dismiss();
                }
            }
        });

        // Restores full alpha however the popup closes.
        pop.setOnDismissListener(() -> AppUtils.backgroundAlpha(1.0f, window));
    }

    /**
     * Called from onDestroy; nulling the field makes a second call do nothing.
     */
    private void unRegisterReceiver() {
        if (receiveBroadCast != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(receiveBroadCast);
            receiveBroadCast = null;
        }
    }

    /**
     * Opens the card editor for one's own card and logs event103.
     */
    public void activity_fri_info_new_title_right_Button_1_Onclick(View v) {
        Intent intent = new Intent(context, LoadUserinfoActivity.class);
        startActivity(intent);
        MtaManager.getInstance(context).trackCustomEvent(context, "event103", "侧边栏-我的名片-编辑");
    }

    /**
     * Takes the number from the label, so "未绑定" or an empty label follows callPhone's own
     * handling.
     */
    public void callOnclick(View v) {
        String phone = shoujihaoTextView.getText().toString();
        callPhone(phone);
    }

    /**
     * Guests get the login dialog instead. Otherwise closes any open group, member, schedule or
     * local member screen tracked in their static fields, opens a conversation on a worker thread,
     * then starts ChatActivityNew on the UI thread and finishes this screen.
     */
    public void chatOnclick(View v) {
        if (LoginManager.INSTANCE.isVisitorsLogin()) {
            DialogUtil.goLoginDialog(context, 0, true);
            return;
        }

        // Each static field is cleared by those screens themselves; here only a non-null instance
        // is finished.
        if (GroupDetailnewActivity.instance != null) {
            GroupDetailnewActivity.instance.finish();
        }

        if (GroupMembersActivity.instant != null) {
            GroupMembersActivity.instant.finish();
        }

        if (ScheduleViewActivity.instant != null) {
            ScheduleViewActivity.instant.finish();
        }

        if (SchLocalMemberActivity.instant != null) {
            SchLocalMemberActivity.instant.finish();
        }

        // openConversation runs off the main thread; only the intent start goes back to the UI
        // thread.
        new Thread(new Runnable() {
            public void run() {
                String loginId = MyPreference.getInstance().getLoginUserId();
                String otherId = StringUtil.getVXId(username);

                ChatManager chatManager = ChatManager.getInstance();
                // The member list is the login id and the friend's id joined by a comma, for
                // example "12,34", with 1 as the last argument.
                ConversationModel conversationModel = chatManager.openConversation("", name, imageUrl, loginId + "," + otherId, 1);

                final ConversationActionModel conversationActionModel = new ConversationActionModel();
                conversationActionModel.setReceiverId(otherId);
                // Receiver name and avatar are filled only when the friend is in the contact list;
                // otherwise those fields stay unset.
                User contactUser = MyApp.getMyApp().getContactList().get(StringUtil.getHXId(otherId));
                if (contactUser != null){
                    conversationActionModel.setReceiverName(contactUser.getNick());
                    conversationActionModel.setReceiverImageUrl(contactUser.getAvatar());
                }
                conversationActionModel.setConversationName(conversationModel.getName());
                conversationActionModel.setSenderID(loginId);
                conversationActionModel.setSenderName(MyPreference.getInstance().getName());
                conversationActionModel.setSenderImageUrl(MyPreference.getInstance().getUserImg());
                conversationActionModel.setConversationId(conversationModel.get_id());

                // finish runs after startActivity so the chat opens in place of this card.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(FriendinfoActivity.this, ChatActivityNew.class);
                        intent.putExtra("ConversationModel", conversationActionModel);
                        startActivity(intent);

                        finish();
                    }
                });
            }
        }).start();
    }

    /**
     * Does nothing until showAddFriDialog has created invite_text.
     */
    public void hideInputMode() {
        if (invite_text != null) {
            InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(invite_text.getWindowToken(), 0);
        }
    }

    /**
     * Must run after initView because it reads listView and the title views. It adds the header
     * and then configures the screen for add mode, request-answer mode, or a friend's or own card,
     * and finally registers the reload receiver.
     */
    @Override
    public void initData() {
        super.initData();
        Intent intentFrom = getIntent();
        // myself and toAddFriend steer every later branch, so they are read before anything is
        // drawn.
        myself = intentFrom.getStringExtra("myself");
        Bundle bundle = getIntent().getExtras();
        // Read through the extras bundle, so the activity expects extras to be present.
        toAddFriend = (String) bundle.get("toAddFriend");
        // Created here so showDialog() always finds a builder.
        dialog = new android.app.AlertDialog.Builder(FriendinfoActivity.this);

        // Created before any branch because showWindow and onDataSucess both write into it.
        groups = new ArrayList<String>();
        ImageView headerView = listView.getHeaderView();
        headerView.setImageResource(R.drawable.firendinfo_top_bg);
        headerView.setScaleType(ImageView.ScaleType.CENTER_CROP);

        // The whole card is the list's header; the null adapter adds no rows, so the list serves
        // only the zooming image and the scroll that drives the title bar fade.
        listView.addHeaderView(getFootView());
        listView.setAdapter(null);
        // Add mode hides the work, contact and stats rows and the bottom bar, and shows the
        // empty-state block that holds the add button.
        if (StringUtil.isNotNull(toAddFriend) && "toAddFriend".equalsIgnoreCase(toAddFriend)) {
            titleTextView.setText("详细资料");
            faqihuihuaView.setVisibility(View.GONE);
            rightView.setVisibility(View.GONE);
            rightTextView.setVisibility(View.VISIBLE);
            yuanbao_jifen_dengji_LinearLayout.setVisibility(View.GONE);
            friend_info_detail_lay_kaifangrichengquanxian_line.setVisibility(View.GONE);
            quanxiankaifangLinearLayout.setVisibility(View.GONE);
            friend_info_detail_lay_gongsimingcheng_up_View.setVisibility(View.GONE);
            gongsimingchengLinearLayout.setVisibility(View.GONE);
            bumenmingchengLinearLayout.setVisibility(View.GONE);
            zhiweiLinearLayout.setVisibility(View.GONE);
            shoujihao_up_view.setVisibility(View.GONE);
            shoujihaoLinearLayout.setVisibility(View.GONE);
            youxiangLinearLayout.setVisibility(View.GONE);
            addressLinearLayout.setVisibility(View.GONE);
            emptyLinearLayout.setVisibility(View.VISIBLE);
            nameTextView.setVisibility(View.GONE);
            weiyuehaoTextView.setVisibility(View.GONE);
            bottomView.setVisibility(View.GONE);
            bottomLineView.setVisibility(View.GONE);

            // The bottom bar is hidden, so the list's bottom margin reserved for it is removed.
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) listView.getLayoutParams();
            params.bottomMargin = 0;
            listView.setLayoutParams(params);

            setAddFriend();
        } 
        else if (StringUtil.isNotNull(toAddFriend) && "toDoFriend".equalsIgnoreCase(toAddFriend)) {
            titleTextView.setText("详细资料");
            faqihuihuaView.setVisibility(View.GONE);
            rightView.setVisibility(View.GONE);
            rightTextView.setVisibility(View.VISIBLE);
            yuanbao_jifen_dengji_LinearLayout.setVisibility(View.GONE);
            friend_info_detail_lay_kaifangrichengquanxian_line.setVisibility(View.GONE);
            quanxiankaifangLinearLayout.setVisibility(View.VISIBLE);
            friend_info_detail_lay_gongsimingcheng_up_View.setVisibility(View.GONE);
            gongsimingchengLinearLayout.setVisibility(View.GONE);
            bumenmingchengLinearLayout.setVisibility(View.GONE);
            zhiweiLinearLayout.setVisibility(View.GONE);
            shoujihao_up_view.setVisibility(View.GONE);
            shoujihaoLinearLayout.setVisibility(View.GONE);
            youxiangLinearLayout.setVisibility(View.GONE);
            addressLinearLayout.setVisibility(View.GONE);
            emptyLinearLayout.setVisibility(View.GONE);
            nameTextView.setVisibility(View.GONE);
            weiyuehaoTextView.setVisibility(View.GONE);
            bottomView.setVisibility(View.GONE);
            bottomLineView.setVisibility(View.GONE);
            
            // The two rows built only for this mode are made visible here.
            tongyi_jujue_view.setVisibility(View.VISIBLE);
            reson_linearlayout.setVisibility(View.VISIBLE);

            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) listView.getLayoutParams();
            params.bottomMargin = 0;
            listView.setLayoutParams(params);

            // Without a requester id there is nothing to load or answer, so the screen closes at
            // once.
            hx_id = getIntent().getExtras().getString("id");
            if (StringUtil.isNull(hx_id)) {
                finish();
                return;
            }

            // Stored before the load so loadInfo can show it once the reply arrives.
            reson = getIntent().getExtras().getString("reason");
            showDialog(FriendinfoActivity.this);
            // The "loaduserinfo" suffix on the tag routes the reply to loadInfo instead of the
            // calendar branch.
            ServerUtil.loadUserinfo(getUniqueRequestClassName() + "loaduserinfo",
                    StringUtil.getVXId(hx_id), "addfri");
        } 
        else {
            // Friend or own card: setData renders the map from the intent, then the empty-state
            // text, title and right button are chosen by myself.
            setData(null);
            if (StringUtil.isNotNull(myself) && "myself".equalsIgnoreCase(myself)) {
                emptyTextView.setText("成就未来，从当下开始。\n点右上角”编辑”，马上完善个人信息吧!");
                titleTextView.setText("我的名片");
                addfriButton.setVisibility(View.GONE);
                rightView.setBackgroundResource(R.drawable.friend_info_detail_edit);

                // Own card has no bottom bar, so all margins are removed.
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) listView.getLayoutParams();
                params.setMargins(0, 0, 0, 0);
                listView.setLayoutParams(params);
            } else {
                emptyTextView.setText("知道我为什么不填个人信息吗\n因为…我在等你开口问我啊~");
                titleTextView.setText("好友信息");
                rightView.setBackgroundResource(R.drawable.more);
                addfriButton.setVisibility(View.GONE);
            }
        }

        initReceiveBroadCast();
    }

    /**
     * Handles the delete confirmation first, then any returned data from the nickname and
     * permission screens.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The delete request uses the fixed tag "friendinfo_del_fri", handled apart from the
        // class-tag replies.
        if (resultCode == RESULT_OK && requestCode == REQUEST_CODE_DEL_FRI) {
            showDialog(FriendinfoActivity.this);
            ServerUtil.doFriend("friendinfo_del_fri", StringUtil.getVXId(username), "fri_del", "");
        }

        // Both screens return their value under "result"; without data, as on cancel, nothing
        // changes.
        if (data != null) {
            String str = data.getStringExtra("result");
            // The new nick may be empty, meaning the user cleared it.
            if (requestCode == USERINFO_FNICK) {
                String fid = data.getStringExtra("fid");
                nick = str;

                addNickBtnShow();
                // An empty fid means the nick was edited for a non-friend (onClick sends "" unless
                // isfri is "1"), so only the labels change; otherwise the stored contact is
                // updated too.
                if (StringUtil.isNull(fid)) {
                    setNickAndName();
                } else {
                    final UserDao dao = new UserDao(FriendinfoActivity.this);
                    // Looked up by username; the code below assumes the friend is already known
                    // locally.
                    User user = UserUtils.getUserInfo(username);

                    // A cleared nick falls back to the text in nameTextView for both the label and
                    // the stored nick.
                    if (StringUtil.isNull(nick)) {

                        String nickTemp = nameTextView.getText().toString();
                        nichengTextView.setText(nickTemp);
                        user.setNick(nickTemp);
                        if (isFstar) {
                            user.setHeader("*");
                        } else {
                            // The header is the first letter of the pinyin of the name's first
                            // character, uppercased and passed to getUserHeader; starred contacts
                            // keep "*" instead.
                            String strs = nameTextView.getText().toString().substring(0, 1);
                            String pinYin = "";
                            for (int i = 0; i < strs.length(); i++) {
                                String pinYin_unit = PingYinUtil.toPinyin(strs.charAt(i));
                                if (!TextUtils.isEmpty(pinYin_unit)) {
                                    pinYin = pinYin
                                            + pinYin_unit.toUpperCase().substring(0, 1);
                                }
                            }
                            user.setHeader(StringUtil.getUserHeader(pinYin));
                        }
                    } else {
                        // Labels are changed here only on someone else's card.
                        if (TextUtils.isEmpty(myself)) {
                            nichengTextView.setVisibility(View.VISIBLE);
                            nichengTextView.setText(str);
                            nameTextView.setVisibility(View.VISIBLE);
                        }
                        user.setNick(str);

                        // Same header rule as above, applied to the new nick.
                        if (isFstar) {
                            user.setHeader("*");
                        } else {
                            String strs = str.substring(0, 1);
                            String pinYin = "";
                            for (int i = 0; i < strs.length(); i++) {
                                String pinYin_unit = PingYinUtil.toPinyin(strs.charAt(i));
                                if (!TextUtils.isEmpty(pinYin_unit)) {
                                    pinYin = pinYin
                                            + pinYin_unit.toUpperCase().substring(0, 1);
                                }
                            }
                            user.setHeader(StringUtil.getUserHeader(pinYin));
                        }
                    }
                    // Saved to the database and the in-memory list under the same key so both
                    // views of the contact agree.
                    dao.saveContact(user);
                    MyApp.getMyApp().getContactList().put(username, user);

                    setNickAndName();
                }
            } else if (requestCode == USERINFO_SCHPOW) {
                schpow = str;
                set_quanxianImageView(str);
            }
        }
    }

    /**
     * Routes clicks from both the activity views and the header views; the cases follow the ids
     * wired in initView and getFootView.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_fri_info_new_title_left_Button:
                finish();
                break;
            case R.id.activity_fri_info_new_title_right_Button_1:
                // On one's own card the right button edits the card; on another person's card it
                // opens the popup, but guests get the login dialog first.
                if (StringUtil.isNotNull(myself)) {
                    activity_fri_info_new_title_right_Button_1_Onclick(v);
                } else {
                    if (LoginManager.INSTANCE.isVisitorsLogin()) {
                        DialogUtil.goLoginDialog(context, 0, true);
                        return;
                    }
                    showWindow(v);
                }
                break;
            case R.id.activity_fri_info_new_title_right_textview:
            // The title's right text and the add-nick button open the same editor; the real friend
            // id is passed only when isfri is "1", which later decides whether the stored contact
            // changes.
            case R.id.friend_info_detail_lay_addnick:
                Intent intent = new Intent(this, EditNickNameActivity.class);
                intent.putExtra("fnick", nick);
                if (StringUtil.equalsIgnoreCase(isfri, "1")) {
                    intent.putExtra("fid", StringUtil.getVXId(username));
                } else {
                    intent.putExtra("fid", "");
                }
                startActivityForResult(intent, USERINFO_FNICK);
                MtaManager.getInstance(context).trackCustomEvent(context, "event142", "好友信息-添加备注");
                break;
            case R.id.fri_info_chat_lay:
                chatOnclick(v);
                break;
            case R.id.fri_info_send_message_lay:
                sendOnclick(v);
                break;
            case R.id.fri_info_send_weixin_lay:
                weixinOnclick(v);
                break;
            case R.id.fri_info_callphone_lay:
                callOnclick(v);
                break;
            case R.id.fri_info_yueTA_lay:
                yueTAOnclick(v);
                break;
            case R.id.fri_info_seeanswer_lay:
                viewOnclick(v);
                break;
            // For real friends opens SchpowActivity with the current level and the friend's id;
            // for others it passes the fixed fid "asume_fid".
            case R.id.friend_info_detail_lay_kaifangrichengquanxian_LinearLayout:
                String temp = schpow;
                if (StringUtil.equalsIgnoreCase(isfri, "1")) {
                    if (StringUtil.isNull(username)) {
                        return;
                    }
                    // For the two fixed ids the level shown comes from preferences keyed by the
                    // login id plus DW_SEE_ME_PERMISSION or XW_SEE_ME_PERMISSION, defaulting to
                    // "2" and "1".
                    if ("hx_1111".equals(username)) {
                        temp = MyPreference.getInstance().getStringValue(MyPreference.getInstance().getLoginUserId() + "DW_SEE_ME_PERMISSION", "2");
                    } else if ("hx_9999".equals(username)) {
                        temp = MyPreference.getInstance().getStringValue(MyPreference.getInstance().getLoginUserId() + "XW_SEE_ME_PERMISSION", "1");
                    }

                    // A missing stored value falls back to "2", the same default as schpow.
                    if (StringUtil.isNull(temp)) {
                        temp = "2";
                    }

                    Intent intentSchpow = new Intent(this, SchpowActivity.class);
                    intentSchpow.putExtra("sch_pow", temp);
                    intentSchpow.putExtra("fid", StringUtil.getVXId(username));
                    startActivityForResult(intentSchpow, USERINFO_SCHPOW);
                } else {
                    Intent intentSchpow = new Intent(this, SchpowActivity.class);
                    intentSchpow.putExtra("sch_pow", temp);
                    intentSchpow.putExtra("fid", "asume_fid");
                    startActivityForResult(intentSchpow, USERINFO_SCHPOW);
                }
                break;
            case R.id.friend_info_detail_lay_vipInfoLinearLayout:
				VipUtils.goToTeamSharingEditionIntroduce();
                break;
            case R.id.friend_info_detail_lay_shoujihao_TextView:
                telOnclick(v);
                break;
            case R.id.friend_info_detail_lay_shoujihao_tips_TextView:
                telTipsOnclick(v);
                break;
            case R.id.main_empty_add_fri_btn:
                showAddFriDialog();
                break;
            case R.id.friend_info_dofri_yes_btn:

                // Accepting needs both an id and a level; it sends "fri_ok" with the chosen level
                // and the nick under the do_friend_app_add tag.
                if (StringUtil.isNotNull(add_friend_id) && StringUtil.isNotNull(schpow)) {
                    showDialog(FriendinfoActivity.this);
                    ServerUtil.doFriendApp(getUniqueRequestClassName() + "do_friend_app_add",
                            add_friend_id, "fri_ok", schpow, nick);
                }
                break;
            case R.id.friend_info_dofri_no_btn:
                // Declining sends "fri_del" under the do_friend_app_del tag; both replies remove
                // the invite message and close the screen.
                if (StringUtil.isNotNull(add_friend_id)) {
                    showDialog(FriendinfoActivity.this);
                    ServerUtil.doFriendApp(getUniqueRequestClassName() + "do_friend_app_del",
                            add_friend_id, "fri_del", schpow);
                }
                break;
            default:
                break;
        }
    }

    /**
     * initView must come before initData, since initData reads the views it binds.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        absSetContentView(R.layout.activity_fri_info);
        x.view().inject(this);
        initView();
        initData();
    }

    /**
     * Routes replies by tag: the bare class tag carries the do_friend, load_userinfo and
     * friend_approve actions, and the suffixed tags cover the delete, WeChat auth and bind,
     * invite, requester load, and accept and decline replies.
     */
    @Override
    public void onDataSucess(String tag, String action, JSONObject v) {
        endDialog();

        if (tag.equalsIgnoreCase(getUniqueRequestClassName())) {
            if (action.equalsIgnoreCase("do_friend")) {
                final UserDao dao = new UserDao(FriendinfoActivity.this);
                User user = dao.getUserOne(username);
                String pinYin = "";
                // The star toggle succeeded, so the state flips: a starred friend gets a pinyin
                // header and the "mark" text, an unstarred one gets "*" and the "unmark" text.
                if (isFstar) {
                    String strs = user.getNick().substring(0, 1);
                    for (int i = 0; i < strs.length(); i++) {
                        String pinYin_unit = PingYinUtil.toPinyin(strs.charAt(i));
                        if (!TextUtils.isEmpty(pinYin_unit)) {
                            pinYin = pinYin + pinYin_unit.toUpperCase().substring(0, 1);
                        }
                    }
                    user.setHeader(StringUtil.getUserHeader(pinYin));
                    isFstar = false;
                    listView.getChangYongLianXiRenImageView().setVisibility(View.GONE);
                    changyonglianxirenView.setVisibility(View.GONE);
                    groups.clear();
                    groups.add("设置备注");
                    groups.add("标为常用联系人");
                } else {
                    user.setHeader("*");
                    isFstar = true;
                    listView.getChangYongLianXiRenImageView().setVisibility(View.VISIBLE);
                    changyonglianxirenView.setVisibility(View.VISIBLE);
                    groups.clear();
                    groups.add("设置备注");
                    groups.add("取消常用联系人");
                }
                // The delete text and the optional report item are appended in both cases to keep
                // menu positions aligned with the listener.
                groups.add("删除好友");

                Intent intent_jubao = this.getIntent();
                if (intent_jubao != null) {
                    if (intent_jubao.getIntExtra("jubao", 0) == 1) {
                        groups.add("举报");
                    }
                }

                // Saved in both stores so the contact list shows the new header.
                dao.saveContact(user);
                MyApp.getMyApp().getContactList().put(username, user);
            } else if (action.equalsIgnoreCase("load_userinfo")) {
                // Opens the friend's calendar only when the returned level exceeds 1; "2" opens
                // it, "1" shows the no-permission toast.
                int schpow_temp = Integer.valueOf(v.getString("schpow"));
                if (schpow_temp > 1) {
                    Bundle bd = new Bundle();
                    bd.putString("userid", StringUtil.getVXId(username));
                    if (nick.equalsIgnoreCase("")) {
                        bd.putString("nick", nameTextView.getText().toString());
                    } else {
                        bd.putString("nick", nick);
                    }
                    bd.putString("activityFrom", FriCalenderActivity.TAG);
                    startActivity(FriCalenderActivity.class, bd);
                } else {
                    ToastUtil.show(context, "无权限查看对方日程", Toast.LENGTH_LONG);
                }
            } else if (action.equalsIgnoreCase("friend_approve")) {

                // Set only in add mode; records the invite time and resets the meet type for that
                // number.
                if (add_friend_phone != null) {
                    new ContactDao(context).updateInviteTime(add_friend_phone, System.currentTimeMillis());
                    new MeetFrisDao().updateType(add_friend_phone, 0);
                }
                // A second endDialog is harmless here; the dialog was already closed at the top of
                // this method.
                endDialog();
                ToastUtil.show(getApplicationContext(), "发送请求成功,等待对方验证", Toast.LENGTH_SHORT);

                finish();
            }
        }
        else if (tag.equalsIgnoreCase("friendinfo_del_fri")) {

            // After the toast, FriendUtils removes the friend by username.
            endDialog();
            ToastUtil.show(this, "已成功删除好友", Toast.LENGTH_LONG);

            FriendUtils.INSTANCE.deleteFriend(this,username,-1,true);
        }
        else if (tag.equalsIgnoreCase(getUniqueRequestClassName() + "wechat_auth")) {
            // The auth reply carries unionid, nickname and headimgurl, which are sent straight on
            // to bind_wechat.
            if (v != null) {
                showCustomProgressDialog(this, "正在绑定中", true, false);
                String unionid = v.getString("unionid");
                String nickname = v.getString("nickname");
                String headimgurl = v.getString("headimgurl");

                ServerUtil.bind_wechat(getUniqueRequestClassName() + "bind_wechat",
                        unionid, nickname, headimgurl);
            }
        }
        else if (tag.equalsIgnoreCase(getUniqueRequestClassName() + "bind_wechat")) {
            // After a successful bind, weixinOnclick runs again with a null view so the pending
            // share goes ahead.
            WXManager.INSTANCE.OnWXBindSuccessedBack(this);
            weixinOnclick(null);
        }
        else if (tag.equalsIgnoreCase("nofriendinfo_invite")) {
            // Records the invite time against the phone used by addFri's invite route before
            // closing.
            ToastUtil.show(context, "添加申请已发送成功", Toast.LENGTH_SHORT);
            new ContactDao(context).updateInviteTime(add_friend_phone, System.currentTimeMillis());
            finish();
        }
        else if (tag.equalsIgnoreCase(getUniqueRequestClassName() + "loaduserinfo")) {
            // Reply to the load started in request-answer mode; loadInfo fills the header from it.
            endDialog();
            loadInfo(v);
        }
        else if (tag.equalsIgnoreCase(getUniqueRequestClassName() + "do_friend_app_add")) {
            endDialog();
            // The thread only posts the work back to the UI thread; if posting throws, the catch
            // sends a "fri_add_background" request and closes the screen.
            new Thread(new Runnable() {
                public void run() {
                    try {
                        ((Activity) context).runOnUiThread(new Runnable() {
                            public void run() {
                                new InviteMessgeDao(context).deleteMessage(hx_id);

                                // The new contact's nick is the viewer's nick when set, otherwise
                                // the account name; with neither, no contact is stored.
                                String nickTemp = nick;
                                if (StringUtil.isNull(nickTemp)) {
                                    nickTemp = name;
                                }

                                if (StringUtil.isNotNull(nickTemp)) {
                                    UserDao userDao = new UserDao(context);
                                    Map<String, User> contactList = MyApp
                                            .getMyApp().getContactList();

                                    User user = new User(hx_id);
                                    user.setNick(nickTemp);
                                    user.setAvatar(imageUrl);

                                    String pinYin = "";
                                    String pinYinall = "";
                                    // Builds pyall from the full pinyin of each character and py
                                    // from each first letter, all lowercase; two characters with
                                    // pinyin "li" and "ming" give "liming" and "lm", and the
                                    // header is built from "L".
                                    for (int i = 0; i < nickTemp.length(); i++) {
                                        String pinYin_unit = PingYinUtil.toPinyin(nickTemp.charAt(i));
                                        if (!TextUtils.isEmpty(pinYin_unit)) {
                                            pinYinall = pinYinall + pinYin_unit.toLowerCase();
                                            pinYin = pinYin + pinYin_unit.toLowerCase().substring(0, 1);
                                        }
                                    }
                                    user.setPyall(pinYinall);
                                    user.setPy(pinYin);
                                    user.setHeader(StringUtil.getUserHeader(pinYin.substring(0, 1).toUpperCase()));

                                    // The contact carries the level chosen on this screen, the
                                    // same value sent with "fri_ok".
                                    user.setSch_op(schpow);
                                    contactList.put(hx_id, user);
                                    userDao.saveContact(user);
                                }
                                finish();
                            }
                        });
                    } catch (Exception e) {
                        // The fallback request uses the bare class tag, so its reply matches none
                        // of the actions handled above.
                        ServerUtil.doFriendApp(getUniqueRequestClassName(), add_friend_id, "fri_add_background", schpow);
                        finish();
                    }
                }
            }).start();
        }
        else if (tag.equalsIgnoreCase(getUniqueRequestClassName() + "do_friend_app_del")) {
            endDialog();
            // Either way the invite message is removed and the screen closes.
            new Thread(new Runnable() {
                public void run() {
                    try {
                        ((Activity) context).runOnUiThread(new Runnable() {
                            public void run() {
                                new InviteMessgeDao(context).deleteMessage(hx_id);
                                finish();
                            }
                        });
                    } catch (Exception e) {
                        ((Activity) context).runOnUiThread(new Runnable() {
                            public void run() {
                                new InviteMessgeDao(context).deleteMessage(hx_id);
                                finish();
                            }
                        });
                    }
                }
            }).start();
        }
    }

    /**
     * Unregisters the receiver and drops the handler reference before the base class teardown.
     */
    @Override
    protected void onDestroy() {
        unRegisterReceiver();
        mHandler = null;
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        boolean canUsePush = Constants.canUsePush;
    }

    /**
     * A WeChat auth code stored under "wx_bind_request_code" is cleared first so it is used once,
     * then sent to wechat_auth; without a code, returning after a WeChat launch closes the
     * progress dialog.
     */
    @Override
    protected void onResume() {
        super.onResume();
        boolean canUsePush = Constants.canUsePush;
        String code = MyPreference.getInstance().getStringValue("wx_bind_request_code");
        if (StringUtil.isNotNull(code)) {
            MyPreference.getInstance().setStringValue("wx_bind_request_code", "");
            showCustomProgressDialog(this, "正在绑定中", true, false);
            ServerUtil.wechat_auth(getUniqueRequestClassName() + "wechat_auth", code);
        } else if (actionWX == 1) {
            actionWX = 0;
            endDialog();
        }

    }

    /**
     * Leaving the screen while WeChat is launching also clears the flag and the dialog, so it does
     * not remain when the user comes back.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (actionWX == 1) {
            actionWX = 0;
            endDialog();
        }
    }

    /**
     * Closes any open MyMeetActivity, opens ChatActivity with the friend's hx id, and finishes
     * this screen.
     */
    public void sendOnclick(View v) {
        if (MyMeetActivity.instant != null) {
            MyMeetActivity.instant.finish();
        }

        Bundle bd = new Bundle();
        bd.putString("userId", username);
        startActivity(ChatActivity.class, bd);

        finish();
    }

    /**
     * Renders a friend's or one's own card from the given map or, when null, from the "map" extra,
     * closing the screen when neither holds data. Beyond filling labels it sets isfri,
     * add_friend_id, schpow, name, nick, weiyuehao, mail, username and isFstar, and for another
     * person's card it saves the contact.
     */
    public void setData(SerializableMap jsonObjectDF) {
        SerializableMap jsonObject;
        if (jsonObjectDF == null) {
            Bundle bundle = getIntent().getExtras();
            jsonObject = (SerializableMap) bundle.get("map");
        } else {
            jsonObject = jsonObjectDF;
        }

        // No data means nothing to show, so the screen closes before any field is touched.
        if (jsonObject == null || jsonObject.getMap() == null) {
            finish();
            return;
        }
        // The optional "flag" extra reshapes the bottom bar: 0 keeps sch_id and share_sch_name for
        // the WeChat share and shows call, message and WeChat; 2 shows call and see-answer; 3
        // hides the bar and its margin.
        String flag = getIntent().getStringExtra("flag");
        if (flag != null) {
            int flag_int = Integer.parseInt(flag);
            if (flag_int == 0) {
                sch_id = getIntent().getStringExtra("sch_id");
                share_sch_name = getIntent().getStringExtra("share_sch_name");
                yueTaView.setVisibility(View.GONE);
                faqihuihuaView.setVisibility(View.GONE);

                dadianhuaView.setVisibility(View.VISIBLE);
                faxiaoxiView.setVisibility(View.VISIBLE);
                faweixinView.setVisibility(View.VISIBLE);
            } else if (flag_int == 2) {
                yueTaView.setVisibility(View.GONE);
                faqihuihuaView.setVisibility(View.GONE);
                dadianhuaView.setVisibility(View.VISIBLE);
                seeAnswerView.setVisibility(View.VISIBLE);
            } else if (flag_int == 3) {
                bottomView.setVisibility(View.GONE);
                bottomLineView.setVisibility(View.GONE);

                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) listView.getLayoutParams();
                params.bottomMargin = 0;
                listView.setLayoutParams(params);
            }
        }

        // The map's content is used as a fastjson JSONObject; the keys read below follow the
        // friend record's field names.
        final JSONObject jsonObjectFinal = (JSONObject) jsonObject.getMap();

        isfri = jsonObjectFinal.getString("isfri");
        add_friend_id = jsonObjectFinal.getString("fid");

        // Level from sch_op, default "2"; no fid forces "2", and the two fixed ids read their
        // levels from preferences as in onClick.
        schpow = StringUtil.getDefaultValueFromMap(jsonObjectFinal, "sch_op", "2").toString();

        if (StringUtil.isNull(add_friend_id)) {
            schpow = "2";
        } else {
            // Both sides go through getVXId so ids in either form compare equal.
            if (StringUtil.getVXId(add_friend_id).equalsIgnoreCase(StringUtil.getVXId("hx_1111"))) {
                schpow = MyPreference.getInstance().getStringValue(MyPreference.getInstance().getLoginUserId() + "DW_SEE_ME_PERMISSION", "2");
            } else if (StringUtil.getVXId(add_friend_id).equalsIgnoreCase(StringUtil.getVXId("hx_9999"))) {
                schpow = MyPreference.getInstance().getStringValue(MyPreference.getInstance().getLoginUserId() + "XW_SEE_ME_PERMISSION", "1");
            }
        }

        set_quanxianImageView(schpow);


        // Reads "fimg" here, the friend-record key, unlike the "img" used by setAddFriend and
        // loadInfo.
        final String tempImageUrl = StringUtil
                .getDefaultValueFromMap(jsonObjectFinal, "fimg", "").toString();
        if (tempImageUrl.equalsIgnoreCase("")) {
            headimage_ImageView.setImageResource(R.drawable.default_person_av_big);
            listView.getPeopleImageView().setImageResource(R.drawable.default_person_av_big);
        } else {
            GlideManager.Companion.getInstance().loadImageWithDefault(StringUtil.getImageUrl(tempImageUrl, 180, 180), headimage_ImageView,
                    R.drawable.default_person_av_big,
                    R.drawable.default_person_av_big);

            GlideManager.Companion.getInstance().loadImageWithDefault(StringUtil.getImageUrl(tempImageUrl, 180, 180), listView.getPeopleImageView(),
                    R.drawable.default_person_av_big,
                    R.drawable.default_person_av_big);
        }

        listView.getPeopleImageView().setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent intent6 = new Intent(context, BigImageActivity.class);
                intent6.putExtra("http_image_uri", tempImageUrl);
                intent6.putExtra("from", "view");
                startActivity(intent6);
            }
        });

        headimage_ImageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent intent6 = new Intent(context, BigImageActivity.class);
                intent6.putExtra("http_image_uri", tempImageUrl);
                intent6.putExtra("from", "view");
                startActivity(intent6);
            }
        });

        // Each medal with an img becomes a 16dp icon with an 8dp left margin; a medal with a link
        // opens it in MyCustomWebviewActivity.
        if (persion_honour_LinearLayout != null) {
            String medal = StringUtil.getDefaultValueFromMap(jsonObjectFinal, "medal", "")
                    .toString();
            if (StringUtil.isNotNull(medal)) {
                JSONArray medalJsonArray = JSON.parseArray(medal);
                if (medalJsonArray != null && medalJsonArray.size() > 0) {
                    int medalLength = medalJsonArray.size();
                    for (int j = 0; j < medalLength; j++) {
                        JSONObject medalJsonObj = (JSONObject) medalJsonArray.get(j);
                        // Entries without an image are skipped entirely, even when they carry a
                        // link.
                        if (medalJsonObj != null && StringUtil.isNotNull(medalJsonObj.getString("img"))) {
                            ImageView honourImageView = new ImageView(FriendinfoActivity.this);
                            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(DensityUtil.dip2px(this, 16), DensityUtil.dip2px(this, 16));
                            layoutParams.leftMargin = DensityUtil.dip2px(8.0f);
                            honourImageView.setLayoutParams(layoutParams);
                            honourImageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                            GlideManager.Companion.getInstance().loadImage(medalJsonObj.getString("img"), honourImageView);
                            persion_honour_LinearLayout.addView(honourImageView);
                            // The link's {mysess} and {userid} parts are replaced at click time
                            // with the current session and login id.
                            String iconLink = medalJsonObj.getString("link");
                            if (StringUtil.isNotNull(iconLink)) {
                                honourImageView.setOnClickListener(new OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Intent intent = new Intent(FriendinfoActivity.this,
                                                MyCustomWebviewActivity.class);
                                        String url = iconLink.replace("{mysess}",
                                                MyPreference.getInstance().getMysess());
                                        url = url.replace("{userid}",
                                                MyPreference.getInstance().getLoginUserId());
                                        intent.putExtra("url", url);
                                        intent.putExtra("title", "");
                                        intent.putExtra("enableSlowWholeDocumentDraw", true);
                                        startActivity(intent);
                                    }
                                });
                            }
                        }
                    }
                }
            }
        }
        // Unlike loadInfo, any non-empty value other than the one matched first gets the second
        // icon.
        String sex = StringUtil.getDefaultValueFromMap(jsonObjectFinal, "sex", "").toString();
        if (sex.equalsIgnoreCase("")) {
            sexImageView.setVisibility(View.GONE);
        } else {
            sexImageView.setVisibility(View.VISIBLE);
            if (sex.equalsIgnoreCase("男")) {
                sexImageView.setImageResource(R.drawable.sex_boy);
            } else {
                sexImageView.setImageResource(R.drawable.sex_gril);
            }
        }
        // Same 1 to 12 onto 0 to 11 clamping as in loadInfo.
        String star = StringUtil.getDefaultValueFromMap(jsonObjectFinal, "star", "").toString();
        if (star.equalsIgnoreCase("")) {
            constellatoryTextView.setVisibility(View.INVISIBLE);
        } else {
            constellatoryTextView.setVisibility(View.VISIBLE);
            int star_int = Integer.parseInt(star);
            star_int = Math.max(0, star_int - 1);
            star_int = Math.min(star_int, 11);
            constellatoryTextView.setText(Constants.STARS[star_int]);
        }

        // Set before addNickBtnShow and setNickAndName, which both compare nick with name.
        name = StringUtil.getDefaultValueFromMap(jsonObjectFinal, "fname", "").toString();

        nick = StringUtil.getDefaultValueFromMap(jsonObjectFinal, "fnick", "").toString();
        addNickBtnShow();
        setNickAndName();

        String motto = StringUtil.getDefaultValueFromMap(jsonObjectFinal, "motto", "").toString();
        if (StringUtil.isNotNull(motto)) {
            gexingqinmingTextView.setVisibility(View.VISIBLE);
            gexingqinmingTextView.setText(motto);
        } else {
            gexingqinmingTextView.setVisibility(View.GONE);
        }
        // weiyuehao is assigned before the thread starts, so the lookup uses this card's id.
        weiyuehaoTextView.setText(add_friend_id);
        weiyuehao = add_friend_id;
        // Off the UI thread, for each team membership of weiyuehao it takes the first team whose
        // id matches, ignoring case, and collects its non-empty name; the joined names, such as
        // "A,B", go to mHandler with what 0.
        new Thread(new Runnable() {
            public void run() {
                ArrayList<TeamUsersBean> myTeamList = new TeamUsersDao().getAllTeamListByUserId(weiyuehao);
                if (myTeamList != null && myTeamList.size() > 0) {
                    ArrayList<TeamBean> allTeamBeanList = new TeamDao().getAllTeamBeanList();
                    if (allTeamBeanList != null && allTeamBeanList.size() > 0) {
                        List<String> allTeamIdList = new ArrayList<String>();
                        for (TeamUsersBean model : myTeamList) {
                            for (TeamBean modelTeam : allTeamBeanList) {
                                // The inner break stops at the first matching team, so each
                                // membership adds at most one name.
                                if (StringUtil.isNotNull(model.getTeam_id()) && model.getTeam_id().equalsIgnoreCase(modelTeam.getId())) {
                                    if (StringUtil.isNotNull(modelTeam.getTeam_name())) {
                                        allTeamIdList.add(modelTeam.getTeam_name());
                                    }
                                    break;
                                }
                            }
                        }
                        // With no names nothing is sent, leaving the team row hidden.
                        if (allTeamIdList.size() > 0) {
                            Message msg = Message.obtain();
                            msg.what = 0;
                            msg.obj = StringUtil.join(allTeamIdList, ",");
                            mHandler.sendMessage(msg);
                        }
                    }
                }
            }
        }).start();
        // A phone starting with "333" hides the phone row; otherwise the row shows, with grey text
        // and no tips on one's own card.
        String sj_str = StringUtil.getDefaultValueFromMap(jsonObjectFinal, "phone", "").toString();
        if (StringUtil.isNotNull(sj_str) && sj_str.startsWith("333")) {
            shoujihaoLinearLayout.setVisibility(View.GONE);
        } else {
            shoujihaoLinearLayout.setVisibility(View.VISIBLE);
            if (StringUtil.isNotNull(myself) && "myself".equalsIgnoreCase(myself)) {
                shoujihaoTextView.setTextColor(this.getResources().getColor(R.color.textcolor_6));
                shoujihaoTipsTextView.setVisibility(View.GONE);
            } else {
                shoujihaoTipsTextView.setVisibility(View.VISIBLE);
                shoujihaoTextView.setTextColor(this.getResources().getColor(R.color.sidebar_text_color));
            }
            // An empty phone shows "未绑定", which telOnclick and telTipsOnclick treat as no number.
            shoujihaoTextView.setText(TextUtils.isEmpty(sj_str) ? "未绑定" : sj_str);
        }

        // Each work field shows its row only when non-empty; the second pass below makes the same
        // choice again.
        String gongsimingcheng_str = StringUtil.getDefaultValueFromMap(jsonObjectFinal, "compname", "").toString();
        if (StringUtil.isNull(gongsimingcheng_str)) {
            gongsimingchengLinearLayout.setVisibility(View.GONE);
        } else {
            gongsimingchengLinearLayout.setVisibility(View.VISIBLE);
            gongsimingchengTextView.setText(gongsimingcheng_str);
        }

        String bumenmingcheng_str = StringUtil.getDefaultValueFromMap(jsonObjectFinal, "dept", "").toString();
        if (StringUtil.isNull(bumenmingcheng_str)) {
            bumenmingchengLinearLayout.setVisibility(View.GONE);
        } else {
            bumenmingchengLinearLayout.setVisibility(View.VISIBLE);
            bumenmingchengTextView.setText(bumenmingcheng_str);
        }

        String zhiwei_str = StringUtil.getDefaultValueFromMap(jsonObjectFinal, "post", "").toString();
        if (StringUtil.isNull(zhiwei_str)) {
            zhiweiLinearLayout.setVisibility(View.GONE);
        } else {
            zhiweiLinearLayout.setVisibility(View.VISIBLE);
            zhiweiTextView.setText(zhiwei_str);
        }

        String compaddr_str = StringUtil.getDefaultValueFromMap(jsonObjectFinal, "compaddr", "").toString();
        if (StringUtil.isNull(compaddr_str)) {
            addressLinearLayout.setVisibility(View.GONE);
        } else {
            addressLinearLayout.setVisibility(View.VISIBLE);
            addressTextView.setText(compaddr_str);
        }

        // g1, g2 and g3 default to "0", and the last is shown with an "LV" prefix, so a missing
        // value reads "LV0".
        String yuanbao_str = StringUtil.getDefaultValueFromMap(jsonObjectFinal, "g1", "0").toString();
        yuanbaoTextView.setText(yuanbao_str);

        String jifen_str = StringUtil.getDefaultValueFromMap(jsonObjectFinal, "g2", "0").toString();
        jifenTextView.setText(jifen_str);

        String dengji_str = StringUtil.getDefaultValueFromMap(jsonObjectFinal, "g3", "0").toString();
        dengjiTextView.setText("LV" + dengji_str);

        mail = StringUtil.getDefaultValueFromMap(jsonObjectFinal, "mail", "").toString();
        if (!mail.equalsIgnoreCase("")) {
            youxiangLinearLayout.setVisibility(View.VISIBLE);
            youxiangTextView.setText(mail);
        } else {
            youxiangLinearLayout.setVisibility(View.GONE);
        }

        // fstar defaults to "1", which is the not-starred case below.
        String fstar_str = StringUtil.getDefaultValueFromMap(jsonObjectFinal, "fstar", "1").toString();
        String py = StringUtil.getDefaultValueFromMap(jsonObjectFinal, "py", "").toString();

        // username is set from fid near the end, so the contact save below and later server calls
        // use this card's id.
        this.username = StringUtil.getHXId(jsonObjectFinal.getString("fid"));

        // Only another person's card is written to UserDao and the contact list; one's own card
        // just hides the star marks and the bottom bar.
        if (myself == null) {
            final UserDao dao = new UserDao(FriendinfoActivity.this);
            User user = new User(username);
            if (nick.equalsIgnoreCase("")) {
                user.setNick(name);
            } else {
                user.setNick(nick);
            }
            user.setAvatar(StringUtil.getDefaultValueFromMap(jsonObjectFinal, "fimg", "").toString());
            // Not starred: the header is getUserHeader of py's first letter uppercased, or "#"
            // when py is empty; starred: "*".
            if (fstar_str.equalsIgnoreCase("1")) {
                isFstar = false;
                if (py.length() > 0) {
                    user.setHeader(StringUtil.getUserHeader(py.substring(0, 1).toUpperCase()));
                } else {
                    user.setHeader("#");
                }
                listView.getChangYongLianXiRenImageView().setVisibility(View.GONE);
                changyonglianxirenView.setVisibility(View.GONE);
            } else {
                isFstar = true;
                user.setHeader("*");
                listView.getChangYongLianXiRenImageView().setVisibility(View.VISIBLE);
                changyonglianxirenView.setVisibility(View.VISIBLE);
            }
            // pyall, md5 and sch_op are copied as given, without defaults.
            user.setPy(py);
            user.setPyall(jsonObjectFinal.getString("pyall"));
            user.setUserMd5(jsonObjectFinal.getString("md5"));
            user.setSch_op(jsonObjectFinal.getString("sch_op"));
            dao.saveContact(user);
            MyApp.getMyApp().getContactList().put(username, user);

            // The date button follows getShowYue only when no flag extra came in; flag modes set
            // the bar themselves.
            if (flag == null) {
                if (MyPreference.getInstance().getShowYue() == 0) {
                    yueTaView.setVisibility(View.GONE);
                } else {
                    yueTaView.setVisibility(View.VISIBLE);
                }
            }
        } else {
            listView.getChangYongLianXiRenImageView().setVisibility(View.GONE);
            changyonglianxirenView.setVisibility(View.GONE);
            bottomView.setVisibility(View.GONE);
            bottomLineView.setVisibility(View.GONE);
        }

        // Second pass over the contact and company rows: haveSrcValue tracks phone, address and
        // mail, haveCompanyValue tracks company, department and post, and the empty block shows
        // only when all six are absent.
        boolean haveSrcValue = false;
        // This pass overrides the earlier phone-row choice: an empty phone now hides the row
        // instead of showing "未绑定".
        String shoujihao_str_tmp = StringUtil.getDefaultValueFromMap(jsonObjectFinal, "phone", "").toString();
        if (StringUtil.isNotNull(shoujihao_str_tmp) && !shoujihao_str_tmp.startsWith("333")) {
            shoujihaoLinearLayout.setVisibility(View.VISIBLE);
            haveSrcValue = true;
        } else {
            shoujihaoLinearLayout.setVisibility(View.GONE);
        }

        String youxiang_str_tmp = StringUtil.getDefaultValueFromMap(jsonObjectFinal, "compaddr", "").toString();
        if (StringUtil.isNotNull(youxiang_str_tmp)) {
            addressLinearLayout.setVisibility(View.VISIBLE);
            haveSrcValue = true;
        } else {
            addressLinearLayout.setVisibility(View.GONE);
        }

        String mail_str_tmp = StringUtil.getDefaultValueFromMap(jsonObjectFinal, "mail", "").toString();
        if (StringUtil.isNotNull(mail_str_tmp)) {
            youxiangLinearLayout.setVisibility(View.VISIBLE);
            haveSrcValue = true;
        } else {
            youxiangLinearLayout.setVisibility(View.GONE);
        }

        // With no phone, address or mail the divider above the phone row is hidden.
        if (!haveSrcValue) {
            shoujihao_up_view.setVisibility(View.GONE);
        }

        boolean haveCompanyValue = false;
        String gongsimingcheng_str_tmp = StringUtil.getDefaultValueFromMap(jsonObjectFinal, "compname", "").toString();
        if (StringUtil.isNotNull(gongsimingcheng_str_tmp)) {
            gongsimingchengLinearLayout.setVisibility(View.VISIBLE);
            haveCompanyValue = true;
        } else {
            gongsimingchengLinearLayout.setVisibility(View.GONE);
        }

        String bumenmingcheng_str_tmp = StringUtil.getDefaultValueFromMap(jsonObjectFinal, "dept", "").toString();
        if (StringUtil.isNotNull(bumenmingcheng_str_tmp)) {
            bumenmingchengLinearLayout.setVisibility(View.VISIBLE);
            haveCompanyValue = true;
        } else {
            bumenmingchengLinearLayout.setVisibility(View.GONE);
        }

        String zhiwei_str_tmp = StringUtil.getDefaultValueFromMap(jsonObjectFinal, "post", "").toString();
        if (StringUtil.isNotNull(zhiwei_str_tmp)) {
            zhiweiLinearLayout.setVisibility(View.VISIBLE);
            haveCompanyValue = true;
        } else {
            zhiweiLinearLayout.setVisibility(View.GONE);
        }

        // The empty block holds the text set in initData and, in add mode, the add button.
        if (!haveSrcValue && !haveCompanyValue) {
            emptyLinearLayout.setVisibility(View.VISIBLE);
        } else {
            emptyLinearLayout.setVisibility(View.GONE);
        }

        // The permission row applies only to other people's cards.
        if (StringUtil.isNotNull(myself) && "myself".equalsIgnoreCase(myself)) {
            quanxiankaifangLinearLayout.setVisibility(View.GONE);
            friend_info_detail_lay_kaifangrichengquanxian_line.setVisibility(View.GONE);
        } else {
            quanxiankaifangLinearLayout.setVisibility(View.VISIBLE);
            friend_info_detail_lay_kaifangrichengquanxian_line.setVisibility(View.VISIBLE);
        }

        // One's own membership comes from UserUtils, showing the team or personal icon and the end
        // date with days left; another person's comes from "ps_vip", where 4 shows the team icon,
        // 3 the personal icon, and anything else hides the row.
        if (StringUtil.isNotNull(myself) && "myself".equalsIgnoreCase(myself)) {
            if (UserUtils.isVip()) {
                vipInfoLinearLayout.setVisibility(View.VISIBLE);
                if (UserUtils.isVipTeamEdition()) {
                    vipImageView.setImageResource(R.drawable.vip_team);
                } else if (UserUtils.isVipProfessionaledition()) {
                    vipImageView.setImageResource(R.drawable.vip_person);
                }
                String end_date = UserUtils.get_ps_vip_ed();
                // The days left come from CalendarUtils.daysUntil applied to the same end date.
                vipEndTimeTextView.setText("会员有效期至" + end_date + "(还有" + CalendarUtils.daysUntil(end_date) + "天)");
            } else {
                vipInfoLinearLayout.setVisibility(View.GONE);
            }

        } else {
            int vipPower = (int) StringUtil.getDefaultValueFromMap(jsonObjectFinal, "ps_vip", 0);

            if (vipPower == 4) {
                vipInfoLinearLayout.setVisibility(View.VISIBLE);
                vipImageView.setImageResource(R.drawable.vip_team);
            } else if (vipPower == 3) {
                vipInfoLinearLayout.setVisibility(View.VISIBLE);
                vipImageView.setImageResource(R.drawable.vip_person);
            } else {
                vipInfoLinearLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Fades the title bar background with scroll distance, capped at 79dp, where the background
     * becomes fully opaque.
     */
    public void setTopBarAlpha() {
        View c = listView.getChildAt(0);
        // With no child yet, the whole title bar is made transparent; later calls change only the
        // background view's alpha.
        if (c == null) {
            topBarView.setAlpha(0f);
            return;
        }
        // fade the title bar background in over the first 79dp of scrolling
        int firstVisiblePosition = listView.getFirstVisiblePosition();
        int top = c.getTop();
        // Scroll distance is estimated as rows above times the first child's height plus how far
        // that child is pushed up; with only the header, position 0 and top at -40dp give 40dp,
        // about half of 79dp, so alpha is near 0.5.
        int y = -top + firstVisiblePosition * c.getHeight();
        if(y >= DensityUtil.dip2px(this,79)) {
            y = DensityUtil.dip2px(this,79);
        }
        topBarBackgroundView.setAlpha(y * 1.0f/DensityUtil.dip2px(this,79));
    }

    /**
     * Focuses the request text box and opens the keyboard for it; called from the Timer in
     * showAddFriDialog.
     */
    public void showKeyboard() {
        if (invite_text != null) {

            invite_text.setFocusable(true);
            invite_text.setFocusableInTouchMode(true);
            invite_text.requestFocus();
            InputMethodManager inputManager = (InputMethodManager) invite_text.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.showSoftInput(invite_text, 0);
        }
    }


    /**
     * Ignored on one's own card; for others, a real number opens the call or add-to-contacts
     * chooser.
     */
    public void telOnclick(View v) {
        if (StringUtil.isNotNull(myself) && "myself".equalsIgnoreCase(myself)) {
            return;
        }
        String phone = shoujihaoTextView.getText().toString();
        if (!StringUtil.isNull(phone) && !"未绑定".equalsIgnoreCase(phone)) {
            showDialog();
        }
    }

    /**
     * Same guards as telOnclick, but only shows an information dialog with a single confirm
     * button.
     */
    public void telTipsOnclick(View v) {
        if (StringUtil.isNotNull(myself) && "myself".equalsIgnoreCase(myself)) {
            return;
        }
        String phone = shoujihaoTextView.getText().toString();
        if (!StringUtil.isNull(phone) && !"未绑定".equalsIgnoreCase(phone)) {
            DialogUtil.showYesOrNoDialog(this, "无法拨打电话，请检查是否已经开启电话拨打权限",
                    "", "确定", null);
        }
    }

    /**
     * Same flow as sendOnclick: closes MyMeetActivity, opens ChatActivity for this friend and
     * finishes.
     */
    public void viewOnclick(View v) {
        if (MyMeetActivity.instant != null) {
            MyMeetActivity.instant.finish();
        }
        Bundle bd = new Bundle();
        bd.putString("userId", username);
        startActivity(ChatActivity.class, bd);
        finish();
    }

    /**
     * Needs a network, an installed WeChat and a bound WeChat login; if not bound, an auth request
     * is sent with a timestamp-based state and the bind flow in onResume and onDataSucess takes
     * over.
     */
    public void weixinOnclick(View v) {
        if (NetWorkUtil.netState(this)) {
            if (WXManager.INSTANCE.getWX_AppInstallStatus_boolean()) {
                if (WXManager.INSTANCE.getWX_LoginStatus_boolean()) {
                    // sch_id is set only in flag 0 mode, so without it the share cannot be built
                    // and a network-style toast shows instead.
                    if (StringUtil.isNull(sch_id)) {
                        ToastUtil.showLengthShort("网络异常  请稍后分享");
                    } else {
                        String friendName = MyPreference.getInstance().getName() == null ? "" : MyPreference.getInstance().getName();
                        String share_sch_nametmp = share_sch_name == null ? "" : share_sch_name;
                        String message = friendName + "邀请您参与会议「" + share_sch_nametmp + "」，点击加入即可参与, 体验工作协同、日程共享的便捷";
                        String url = WXManager.INSTANCE.getShareUrl(this, MyPreference.getInstance().getLoginUserId(), sch_id);

                        showCustomProgressDialog(this, "正在启动微信中...", true, false);
                        actionWX = 1;
                        WXManager.INSTANCE.WXShare_WEBTYPE(this, url, "您有一条多人日程通知", message);
                    }
                } else {
                    // actionWX marks the launch so returning to the screen closes the progress
                    // dialog.
                    showCustomProgressDialog(this, "正在启动微信中...", true, false);
                    actionWX = 1;
                    WXManager.INSTANCE.sendAuthRequest(System.currentTimeMillis() + "_weixia_wxbind");
                }
            } else {
                ToastUtil.showLengthLong("未安装微信或是微信版本过低, 请下载/更新微信");
            }
        } else {
            ToastUtil.showLengthLong("网络异常，请稍后再试");
        }
    }

    /**
     * A getShowYue of 0 opens VoiceMainActivity. Otherwise a stored view-box count decides: under
     * 5 it is incremented and, with more than 2 contacts, LookActivity opens when getLookNum is
     * under 5 and PactSetActivity otherwise; with 2 or fewer contacts nothing opens. At 5 or more
     * PactSetActivity opens directly.
     */
    public void yueTAOnclick(View v) {
        if (MyPreference.getInstance().getShowYue() == 0) {
            startActivity(new Intent(context, VoiceMainActivity.class));
        } else {
            // For example a count of 4 is stored as 5 and takes the first route, and the next tap
            // takes the direct PactSetActivity route.
            int viewBox_num = MyPreference.getInstance().getViewBoxNum();
            if (viewBox_num < 5) {
                MyPreference.getInstance().storeViewBoxNum(viewBox_num + 1);

                if (MyApp.getMyApp().getContactList().size() > 2) {
                    if (MyPreference.getInstance().getLookNum() < 5) {
                        ArrayList<String> memIDList = new ArrayList<String>();
                        if (!TextUtils.isEmpty(weiyuehao)) {
                            memIDList.add("hx_" + weiyuehao);
                        }

                        Bundle bd = new Bundle();
                        // The friend is passed as "hx_" plus weiyuehao in "newmembers" only when
                        // weiyuehao is known; otherwise the key is left out.
                        if (memIDList.size() > 0) {
                            bd.putStringArray("newmembers", memIDList.toArray(new String[memIDList.size()]));
                        }
                        bd.putString("activityFrom", FriendinfoActivity.class.getName());
                        startActivity(LookActivity.class, bd);
                    } else {
                        ArrayList<String> memIDList = new ArrayList<String>();
                        if (!TextUtils.isEmpty(weiyuehao)) {
                            memIDList.add("hx_" + weiyuehao);
                        }

                        Bundle bd = new Bundle();
                        if (memIDList.size() > 0) {
                            bd.putStringArray("newmembers", memIDList.toArray(new String[memIDList.size()]));
                        }
                        startActivity(PactSetActivity.class, bd);
                    }
                }
            } else {
                // Same member list as the other routes, without the activityFrom extra.
                ArrayList<String> memIDList = new ArrayList<String>();
                if (!TextUtils.isEmpty(weiyuehao)) {
                    memIDList.add("hx_" + weiyuehao);
                }
                Bundle bd = new Bundle();
                if (memIDList.size() > 0) {
                    bd.putStringArray("newmembers", memIDList.toArray(new String[memIDList.size()]));
                }
                startActivity(PactSetActivity.class, bd);
            }
        }
    }

    /**
     * Receiver registered by initReceiveBroadCast; any broadcast with the expected action reloads
     * the card from stored JSON.
     */
    public class MyReceiveBroadCast extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Matches on the exact action string used when registering.
            if (intent.getAction().equals("LoadUserinfoActivity_sendBroadcast")) {
                refeshMyInfo();
            }
        }
    }
}
