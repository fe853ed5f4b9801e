/*
 * Opens a one-to-one chat screen that hosts a ChatFragment. The conversation comes from one of two
 * sources: a ConversationActionModel passed in the intent, or, when a receiverId extra is given, a
 * contact lookup on a worker thread that opens a conversation through ChatManager. Fragment
 * callbacks handle message taps in different ways: images open a viewer, schedule messages open
 * the local schedule view, and friend notices or avatar taps send a user-info request. Replies to
 * those requests come back in onDataSucess, where the tag suffix "1" or "2" chosen by loadUserInfo
 * selects a permission screen or a friend-info screen. Each resume checks again on a worker thread
 * that the receiver is still a contact, and closes the screen if not.
 */
package cn.com.fensanix.vxia.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import androidx.annotation.Nullable;

import cn.com.fensanix.vxia.R;
import cn.com.fensanix.vxia.base.BaseActivity;
import cn.com.fensanix.vxia.base.MyApp;
import cn.com.fensanix.vxia.bean.SerializableMap;
import cn.com.fensanix.vxia.cache.MyPreference;
import cn.com.fensanix.vxia.db.CalendarDao;
import cn.com.fensanix.vxia.db.UserDao;
import cn.com.fensanix.vxia.domain.User;
import cn.com.fensanix.vxia.server.ServerUtil;
import cn.com.fensanix.vxia.util.StringUtil;
import cn.com.fensanix.vxia.util.ToastUtil;
import cn.com.fensanix.vxia.util.UserUtils;
import cn.com.melvalor.baselib.utils.LocalImageHelper;
import cn.com.melvalor.baselib.utils.StringUtils;

import app.chat.ChatManager;
import cn.com.fensanix.vxia.fragment.ChatFragment;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.melvalor.mqttchat.model.BaseMessageModel;
import com.melvalor.mqttchat.model.ConversationActionModel;
import com.melvalor.mqttchat.model.ConversationModel;
import com.melvalor.mqttchat.model.MessageImageBody;
import com.melvalor.mqttchat.model.MessageTextBody;

import java.util.ArrayList;
import java.util.List;

public class ChatActivityNew extends BaseActivity implements ChatFragment.ChatItemListener {

    private TextView titleTextView;
    /**
     * Filled from the intent extra or built on the worker thread in onCreate. preInit reads it,
     * and onResume skips its check while it is still null.
     */
    private ConversationActionModel model;
    private ChatFragment chatFragment;
    /**
     * Passed unchanged to ChatFragment.newInstance and may be null when the intent lacks it.
     */
    private String toSendText;
    /**
     * When the intent has no receiverId, onCreate copies it from model, so loadUserInfo and
     * onDataSucess always have a receiver to use.
     */
    private String receiverId;

    @Override
    public void initData() {

    }

    /**
     * Shows a progress dialog and requests the receiver's profile. The tag suffix "1" (schedule
     * friend notice) or "2" (avatar tap) is how onDataSucess tells the two replies apart, and that
     * method closes the dialog.
     */
    private void loadUserInfo(boolean isScheduleFriend) {
        showDialog(ChatActivityNew.this);
        ServerUtil.loadUserinfo(getUniqueRequestClassName() + (isScheduleFriend ? "1" : "2"), StringUtil.getVXId(receiverId), "addfri");
    }

    /**
     * Passes every result on to the chat fragment. Before preInit has created it, chatFragment is
     * null and only the base class sees the result.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (chatFragment != null) {
            chatFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Image messages open a viewer, and text messages are routed by the JSON in their extra field.
     * An extra with no wd_message_type but with vx_type "fri_ok" starts the schedule-permission
     * lookup. The two schedule types open the matching local schedule or show a toast when it
     * cannot be found.
     */
    @Override
    public void onContentClick(BaseMessageModel messageModel, boolean scheduleFriend) {
        if (messageModel != null) {
            if (messageModel instanceof MessageImageBody) {
                MessageImageBody messageImageBody = (MessageImageBody) messageModel;
                String pic_url = messageImageBody.getContent();
                if (StringUtil.isNotNull(pic_url)) {
                    // The viewer gets a one-entry list holding only the remote URL and starts at
                    // index 0.
                    ArrayList<LocalImageHelper.LocalFile> url_ls = new ArrayList<>();
                    LocalImageHelper.LocalFile image = new LocalImageHelper.LocalFile();
                    image.setHttpUrl(pic_url);
                    url_ls.add(image);
                    Intent intent = new Intent(context, ShowPicActivity.class);
                    intent.putExtra("pictures_ls", url_ls);
                    intent.putExtra("index", 0);
                    intent.putExtra("isShow", 0);
                    context.startActivity(intent);
                }
            } else if (messageModel instanceof MessageTextBody) {
                //点击富文本消息item
                String extra = messageModel.getExtra();
                if (StringUtils.isNotEmpty(extra)) {
                    JSONObject extraJson = JSON.parseObject(extra);
                    if (extraJson != null) {
                        String type = extraJson.getString("wd_message_type");
                        String vxsched = extraJson.getString("vx_type");
                        // With no wd_message_type, only the friend notice is handled; in a
                        // schedule-friend chat it does nothing.
                        if (TextUtils.isEmpty(type)) {
                            if ("fri_ok".equalsIgnoreCase(vxsched)) {
                                //添加好友通过通知
                                if (!scheduleFriend) {
                                    loadUserInfo(true);
                                }
                            }
                        } else {
                            // Schedule invitation: it needs both a sender id and a
                            // wd_schedule_mongoid, otherwise it shows the deleted-invitation
                            // toast.
                            if ("wd_message_type_schedule".equalsIgnoreCase(type)) {
                                //日程请求
                                if (TextUtils.isEmpty(messageModel.getSenderUserId())) {
                                    //来源未知
                                    ToastUtil.show(context, "对应日程邀请已删除", 1);
                                } else {
                                    String schedule_mongoid = extraJson.getString("wd_schedule_mongoid");
                                    if (TextUtils.isEmpty(schedule_mongoid)) {
                                        ToastUtil.show(context, "对应日程邀请已删除", 1);
                                    } else {
                                        CalendarDao calendarDao = new CalendarDao(context);
                                        // The local key is looked up by reference first and then
                                        // by mongoid. Both lookups return -1 when nothing matches,
                                        // for example -1 from getPkidByRef followed by 17 from
                                        // getPkidByMongoid opens schedule 17.
                                        int schedule_pkid = calendarDao.getPkidByRef(schedule_mongoid);
                                        if (schedule_pkid == -1) {
                                            schedule_pkid = calendarDao.getPkidByMongoid(schedule_mongoid);
                                        }
                                        if (schedule_pkid != -1) {
                                            Intent intent = new Intent(context, SchLocalViewActivity.class);
                                            // The key is sent as a string, so pkid 17 becomes
                                            // "17". The selected day is read from preferences.
                                            intent.putExtra("sch_id", "" + schedule_pkid);
                                            intent.putExtra("selectTime", MyPreference.getInstance().getStringValue("SELECT_TIME"));
                                            intent.putExtra("from", "self");
                                            context.startActivity(intent);
                                        } else {
                                            ToastUtil.show(context, "对应日程邀请已删除", 1);
                                        }
                                    }
                                }
                            } else if ("wd_message_type_schedule_fri".equalsIgnoreCase(type)) {
                                //日程同步消息(无邀请)
                                String schedule_mongoid = extraJson.getString("wd_schedule_mongoid");
                                // Schedule sync messages react only to taps on received messages.
                                // Unlike invitations, the lookup here is by mongoid only, with no
                                // reference fallback.
                                if (!messageModel.myIsSender()) {
                                    if (TextUtils.isEmpty(schedule_mongoid)) {
                                        ToastUtil.show(context, "对应日程已删除", 1);
                                    } else {
                                        CalendarDao calendarDao = new CalendarDao(context);
                                        int schedule_pkid = calendarDao.getPkidByMongoid(schedule_mongoid);
                                        if (schedule_pkid != -1) {
                                            Intent intent = new Intent(context, SchLocalViewActivity.class);
                                            intent.putExtra("sch_id", "" + schedule_pkid);
                                            intent.putExtra("selectTime", MyPreference.getInstance().getStringValue("SELECT_TIME"));
                                            intent.putExtra("from", "self");
                                            context.startActivity(intent);
                                        } else {
                                            ToastUtil.show(context, "对应日程已删除", 1);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Only text messages are copied, under the clip label "chat_msg". If the clipboard service is
     * unavailable, nothing happens and no toast is shown.
     */
    @Override
    public void onContentLongClick(BaseMessageModel messageModel, boolean scheduleFriend) {
        if (messageModel instanceof MessageTextBody) {
            ClipboardManager clipboardManager = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
            if (clipboardManager != null) {
                // 将文本内容放到系统剪贴板里
                clipboardManager.setPrimaryClip(ClipData.newPlainText("chat_msg", ((MessageTextBody) messageModel).getContent()));
                ToastUtil.showLengthLong("已复制");
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_new);
        titleTextView = findViewById(R.id.name);
        model = (ConversationActionModel) getIntent().getSerializableExtra("ConversationModel");
        receiverId = getIntent().getStringExtra("receiverId");
        toSendText = getIntent().getStringExtra("toSendText");
        if (StringUtil.isNotNull(receiverId)) {
            // The contact database is read off the main thread. Both outcomes go back through
            // runOnUiThread, because finish and preInit touch the UI.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    UserDao userDao = new UserDao();
                    User user = userDao.getUserOne(StringUtil.getHXId(receiverId));
                    // The screen is closed when the receiver is no longer a local contact, unless
                    // the logged-in user is a customer service user, who may chat without a
                    // contact entry.
                    if (user == null && !UserUtils.isCustomerServiceUser()) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtil.showLengthLong("你们已经不是好友");
                                ChatActivityNew.this.finish();
                            }
                        });
                    } else {
                        List<String> participants = new ArrayList<>();
                        participants.add(StringUtil.getVXId(receiverId));
                        participants.add(StringUtil.getVXId(UserUtils.getLoginUserId()));
                        // With no local user, the nick falls back to the receiver id and the
                        // avatar to "uhead_1.png".
                        String nick = user != null ? user.getNick() : StringUtil.getVXId(receiverId);
                        String avatarUrl = user != null ? user.getAvatar() : "uhead_1.png";
                        // Participants are joined receiver first, for example "r1,me". That is why
                        // index 0 becomes the receiver id and index 1 the sender id below.
                        ConversationModel conversationModel = ChatManager.getInstance().openConversation("", nick, avatarUrl, StringUtil.join(participants, ","), 1);
                        model = new ConversationActionModel();
                        model.setConversationId(conversationModel.get_id());
                        model.setConversationName(nick);
                        model.setReceiverId(participants.get(0));
                        model.setSenderID(participants.get(1));
                        model.setSenderImageUrl(MyPreference.getInstance().getUserImg());
                        model.setReceiverImageUrl(avatarUrl);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                preInit();
                            }
                        });
                    }
                }
            }).start();
        } else {
            // Without a receiverId extra, the ConversationModel extra must be present, because
            // model is used directly here.
            receiverId = model.getReceiverId();
            preInit();
        }
    }

    /**
     * Must run only after model is set. commitAllowingStateLoss lets the add go through even when
     * it is posted from the worker thread after the activity state was saved.
     */
    private void preInit() {
        titleTextView.setText(model.getConversationName());
        chatFragment = ChatFragment.newInstance(model, toSendText);
        getSupportFragmentManager().beginTransaction().add(R.id.container, chatFragment).commitAllowingStateLoss();
    }

    /**
     * The dialog is closed for every reply before the tag is checked.
     */
    @Override
    public void onDataSucess(String url, String code, JSONObject json) {
        super.onDataSucess(url, code, json);
        this.endDialog();
        if (url.equalsIgnoreCase(getUniqueRequestClassName() + "1")) {
            if (code.equalsIgnoreCase("load_userinfo")) {
                String isfri = json.getString("isfri");
                String sch_op = json.getString("sch_op");
                // The permission screen opens only when isfri is "1", with sch_op defaulting to
                // "2" when the server omits it.
                if ("1".equalsIgnoreCase(isfri)) {
                    if (StringUtil.isNull(sch_op)) {
                        sch_op = "2";
                    }
                    Intent intent = new Intent(context, SchpowActivity.class);
                    intent.putExtra("sch_pow", sch_op);
                    intent.putExtra("fid", StringUtil.getVXId(receiverId));
                    context.startActivity(intent);
                }
            }
        } else if (url.equalsIgnoreCase(getUniqueRequestClassName() + "2")) {
            if (code.equalsIgnoreCase("load_userinfo")) {
                String isfri = json.getString("isfri");
                SerializableMap map = new SerializableMap();
                map.setMap(json);
                // isfri "0" opens the profile in add-friend mode. Otherwise the profile opens
                // normally, unless the returned fid is the logged-in user.
                if (isfri.equalsIgnoreCase("0")) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("jubao", 1);
                    bundle.putSerializable("map", map);
                    bundle.putString("toAddFriend", "toAddFriend");
                    this.startActivity(FriendinfoActivity.class, bundle);
                } else {
                    if (json.getString("fid").equalsIgnoreCase(MyPreference.getInstance().getLoginUserId())) {
                        ToastUtil.show(context, "不能添加自己为好友", 1);
                    } else {
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("map", map);
                        bundle.putInt("jubao", 1);
                        this.startActivity(FriendinfoActivity.class, bundle);
                    }
                }
            }
        }
    }

    /**
     * In a schedule-friend chat, avatar taps do nothing.
     */
    @Override
    public void onHeadClick(BaseMessageModel messageModel, boolean scheduleFriend) {
        if (!scheduleFriend) {
            loadUserInfo(false);
        }
    }

    /**
     * Runs on every resume. In the receiverId path, model may still be null on the first resume,
     * so that check is skipped until a later one.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (model != null && StringUtil.isNotNull(model.getReceiverId())) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    if (MyApp.getMyApp().getContactList().get(StringUtil.getHXId(model.getReceiverId())) == null && !UserUtils.isCustomerServiceUser()) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtil.showLengthLong("你们已经不是好友");
                                ChatActivityNew.this.finish();
                            }
                        });
                    }
                }
            }).start();
        }
    }
}
