/*
 * Runs a one-to-one or group chat screen. It builds the input bar, with text, press-to-speak, two
 * emoji pages and a more panel. It shows the peer's name or a group's meeting summary, and routes
 * taps, permission results, picker results and server replies. onCreate runs initView, which reads
 * chatType from the intent, and then setUpView, which reads the peer or group id into
 * toChatUsername; most later handlers depend on both values. In group chats, a mention goes from
 * the text watcher to a member picker, comes back through onActivityResult into atList, and is
 * removed from atList again when its token is deleted. Server replies arrive through onDataSucess
 * and onDataError keyed by a tag; they open profile or schedule screens, or save fetched users and
 * schedules locally.
 */
package cn.com.fensanix.vxia.activity;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.provider.MediaStore;
import android.text.ClipboardManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.ViewPager;

import cn.com.fensanix.vxia.R;
import cn.com.fensanix.vxia.adapter.ExpressionAdapter;
import cn.com.fensanix.vxia.adapter.ExpressionPagerAdapter;
import cn.com.fensanix.vxia.adapter.MessageAdapter;
import cn.com.fensanix.vxia.adapter.VoicePlayClickListener;
import cn.com.fensanix.vxia.base.BaseActivity;
import cn.com.fensanix.vxia.base.MyApp;
import cn.com.fensanix.vxia.bean.AttBean;
import cn.com.fensanix.vxia.bean.SchNewBean;
import cn.com.fensanix.vxia.bean.SerializableMap;
import cn.com.fensanix.vxia.bean.UserBean;
import cn.com.fensanix.vxia.bean.YuYiModel;
import cn.com.fensanix.vxia.cache.MyPreference;
import cn.com.fensanix.vxia.constants.Constants;
import cn.com.fensanix.vxia.db.AttDao;
import cn.com.fensanix.vxia.db.CalendarDao;
import cn.com.fensanix.vxia.db.GroupDao;
import cn.com.fensanix.vxia.db.MessageDao;
import cn.com.fensanix.vxia.db.StrangerDao;
import cn.com.fensanix.vxia.domain.Group;
import cn.com.fensanix.vxia.domain.User;
import cn.com.fensanix.vxia.manager.BuglyManager;
import cn.com.fensanix.vxia.manager.MtaManager;
import cn.com.fensanix.vxia.server.ConnServer;
import cn.com.fensanix.vxia.server.ServerUtil;
import cn.com.fensanix.vxia.servercallback.HttpCallBack;
import cn.com.fensanix.vxia.util.AppUtils;
import cn.com.fensanix.vxia.util.CommonUtils;
import cn.com.fensanix.vxia.util.DateUtil;
import cn.com.fensanix.vxia.util.DensityUtil;
import cn.com.fensanix.vxia.util.PermissionManager;
import cn.com.fensanix.vxia.util.PingYinUtil;
import cn.com.fensanix.vxia.util.SchUtils;
import cn.com.fensanix.vxia.util.SmileUtils;
import cn.com.fensanix.vxia.util.StringUtil;
import cn.com.fensanix.vxia.util.ToastUtil;
import cn.com.fensanix.vxia.util.UriUtils;
import cn.com.fensanix.vxia.util.UrlUtil;
import cn.com.fensanix.vxia.util.UserUtils;
import cn.com.fensanix.vxia.view.ExpandGridView;
import cn.com.fensanix.vxia.view.PasteEditText;
import cn.com.melvalor.baselib.utils.LocalImageHelper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechUtility;
import com.iflytek.cloud.TextUnderstander;
import com.iflytek.cloud.TextUnderstanderListener;
import com.iflytek.cloud.UnderstanderResult;
import com.mylhyl.acp.Acp;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import picker.ImagePicker;
import com.mylhyl.acp.AcpListener;
import com.mylhyl.acp.AcpOptions;

public class ChatActivity extends BaseActivity implements View.OnClickListener, ImagePicker.ActionCallback {
    /**
     * Request codes for startActivityForResult, matched in onActivityResult. REQUEST_CODE_CAMERA,
     * REQUEST_CODE_SELECT_VIDEO, REQUEST_CODE_LOCAL and REQUEST_CODE_SELECT_FILE lead to sending a
     * picture, video, gallery image or file. The six codes TEXT, VOICE, PICTURE, LOCATION, VIDEO
     * and FILE lead to a resend, and REQUEST_CODE_COPY_AND_PASTE leads to a clipboard paste.
     * REQUEST_CODE_GROUP_DETAIL is the code toGroupDetails passes.
     */
    public static final int REQUEST_CODE_TEXT = 5;
    public static final int REQUEST_CODE_VOICE = 6;
    public static final int REQUEST_CODE_PICTURE = 7;
    public static final int REQUEST_CODE_LOCATION = 8;
    public static final int REQUEST_CODE_NET_DISK = 9;
    public static final int REQUEST_CODE_FILE = 10;
    public static final int REQUEST_CODE_COPY_AND_PASTE = 11;
    public static final int REQUEST_CODE_PICK_VIDEO = 12;
    public static final int REQUEST_CODE_DOWNLOAD_VIDEO = 13;
    public static final int REQUEST_CODE_VIDEO = 14;
    public static final int REQUEST_CODE_DOWNLOAD_VOICE = 15;
    public static final int REQUEST_CODE_SELECT_USER_CARD = 16;
    public static final int REQUEST_CODE_SEND_USER_CARD = 17;
    public static final int REQUEST_CODE_CAMERA = 18;
    public static final int REQUEST_CODE_LOCAL = 19;
    public static final int REQUEST_CODE_CLICK_DESTORY_IMG = 20;
    public static final int REQUEST_CODE_GROUP_DETAIL = 21;
    public static final int REQUEST_CODE_SELECT_VIDEO = 23;
    public static final int REQUEST_CODE_SELECT_FILE = 24;
    public static final int REQUEST_CODE_ADD_TO_BLACKLIST = 25;
    private final int pagesize = 20;
    public static final int REQUEST_CODE_CONTEXT_MENU = 3;
    /**
     * Result codes are compared against resultCode, not requestCode. onActivityResult checks
     * RESULT_CODE_EXIT_GROUP before anything else. RESULT_AT_CODE is instead passed as a request
     * code when the member picker is opened.
     */
    public static final int RESULT_CODE_COPY = 1;
    public static final int RESULT_CODE_DELETE = 2;
    public static final int RESULT_CODE_FORWARD = 3;
    public static final int RESULT_CODE_OPEN = 4;
    public static final int RESULT_CODE_DWONLOAD = 5;
    public static final int RESULT_CODE_TO_CLOUD = 6;
    public static final int RESULT_CODE_EXIT_GROUP = 7;
    public static final int RESULT_CODE_NEW_SCHEDULE = 8;
    public static final int RESULT_CODE_NEW_TASK = 9;
    public static final int RESULT_CODE_COLLECT = 10;
    public static final int RESULT_CODE_TO_TOP = 11;
    public static final int RESULT_CHANGE_CODE = 12;
    public static final int RESULT_AT_CODE = 13;
    /**
     * Inside the RESULT_OK block, a result for REQUEST_CODE_EMPTY_HISTORY skips every send and
     * resend branch. REQUEST_CODE_MAP selects the location branch, which reads the latitude,
     * longitude and address extras.
     */
    private static final int REQUEST_CODE_EMPTY_HISTORY = 2;
    private static final int REQUEST_CODE_MAP = 4;
    /**
     * Compared with chatType, which initView reads from the intent with 1 as the default, so a
     * launch without that extra is treated as a single chat. setUpView sends every other value
     * down the group path, while onResume tests for the literal 2.
     */
    public static final int CHATTYPE_SINGLE = 1;
    public static final int CHATTYPE_GROUP = 2;
    public static final int CHATTYPE_CHATROOM = 3;
    /**
     * Prefix that marks clipboard text as an image path; the paste branch of onActivityResult
     * strips it and sends the rest as a picture path.
     */
    public static final String COPY_IMAGE = "EASEMOBIMG";
    public static final String EMOJITYPE = "emojitype";
    public static final String FACETYPE = "facetype";
    static int resendPos;
    /**
     * Set to the running screen in onCreate and cleared in onDestroy, so it refers to a chat
     * screen only while one exists.
     */
    public static ChatActivity activityInstance = null;
    public String playMsgId;
    private ImageView micImage;
    private Drawable[] micImages;
    private int chatType;
    private PasteEditText contentInputEditText;
    private View buttonPressToSpeak;
    private ViewPager expressionViewpager;
    private LinearLayout emojiIconContainer;
    private LinearLayout btnContainer;
    private ImageView iv_emoticons_normal;
    private ImageView iv_emoticons_checked;
    private RelativeLayout edittext_layout;
    private ProgressBar loadmorePB;
    /**
     * Guards used by ListScrollListener: isloading blocks a second top-of-list load while one is
     * in progress, and haveMoreData must be true for a load to start.
     */
    private boolean isloading;
    private boolean haveMoreData = true;
    private Button btnMore;
    private Button sendButton;
    /**
     * Screen-dim wake lock created in setUpView. It is acquired while the press-to-speak button is
     * held, and released on finger-up, when starting the recording UI fails, and in onPause; each
     * release is guarded by isHeld.
     */
    private PowerManager.WakeLock wakeLock;
    private View recordingContainer;
    private TextView recordingHint;
    private ListView listView;
    private View buttonSetModeKeyboard;
    private View buttonSetModeVoice;
    private View more;
    private InputMethodManager manager;
    private ClipboardManager clipboard;
    /**
     * Shows recording frame msg.what from micImages. Only values from 1 to length - 1 are used,
     * which is 1 to 13 for the 14 frames, so 0 and larger values leave the image unchanged. The
     * null checks cover messages that arrive before initView has set the view and the frames.
     */
    private Handler micImageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (micImage != null && micImages != null) {
                if (msg.what > 0 && msg.what < micImages.length) {
                    micImage.setImageDrawable(micImages[msg.what]);
                }
            }
        }
    };
    private File cameraFile;
    private GroupDao groupDao;
    private MessageAdapter adapter;
    private String toChatUsername;
    private MessageDao messageDao;
    private StrangerDao strangerDao;
    private List<String> reslist;
    /**
     * Scratch Rect shared by onWindowFocusChanged and getInputBottom; each reads it immediately
     * after filling it.
     */
    private Rect tmp = new Rect();
    private View rl_bottom;
    private View mMainContainer;
    /**
     * Bottom edge of the root layout's visible rectangle, captured on the first window focus. It
     * stays 0 until then, and getDistanceFromInputToBottom subtracts from it.
     */
    private int mScreenHeight;
    private boolean mPendingShowPlaceHolder;
    private int DISTANCE_SLOP = 80;
    private LinearLayout meet_info_lay;
    private LinearLayout meet_info_view_lay;
    private RelativeLayout chat_meet_info_click_lay;
    private ImageView meet_info_click_imageview;
    private Button new_sch_btn;
    private TextView sch_title;
    private TextView user_nick;
    private RelativeLayout chat_add_fri_lay;

    private LinearLayout chat_tips_all_LinearLayout;
    private ImageView chat_tips_all_ImageView;
    private LinearLayout chat_tips_on_LinearLayout;
    private ImageView chat_tips_on_anim_ImageView;
    private final String LAST_KEYBOARD_HEIGHT = "last_keyboard_height";
    /**
     * A non-zero init code means the text understander failed to start and a toast is shown; zero
     * is silent.
     */
    private InitListener mTextUdrInitListener = new InitListener() {
        @Override
        public void onInit(int code) {
            if (code != 0) {
                ToastUtil.show(context, "启动失败, 请稍后再试", Toast.LENGTH_SHORT);
            }
        }
    };
    private TextUnderstander mTextUnderstander;
    private String without_alarm_me_desc = "";
    /**
     * Results are received and dropped; an error cancels the current request on mTextUnderstander.
     */
    private TextUnderstanderListener mTextUnderstanderListener = new TextUnderstanderListener() {

        @Override
        public void onResult(final UnderstanderResult result) {
        }

        @Override
        public void onError(final SpeechError error) {
            mTextUnderstander.cancel();
        }
    };

    private void loadGroupInfo(final String hx_grpid, final String grpid) {
        try {
            ContentValues values = new ContentValues();
            // Asks the server for the group record of hx_grpid with style simple and read_type
            // PRIMARY, passing 10000 as the timeout argument to ConnServer.getAsyncMySess.
            String url = UrlUtil.getMysessUrl("load_groupinfo");
            values.put("hx_grpid", hx_grpid);
            values.put("style", "simple");
            values.put("read_type", "PRIMARY");
            ConnServer.getAsyncMySess(url, 10000, values, new HttpCallBack() {
                @Override
                public void onMySuccess(String data) {
                    super.onMySuccess(data);
                    // The reply is parsed as JSON, and only a status of "200", compared as a
                    // string ignoring case, saves the group. Any exception while parsing or
                    // saving, including one from a missing status, goes to BuglyManager, and the
                    // group is not saved.
                    try {
                        JSONObject result = JSON.parseObject(data);
                        if (result.getString("status").equalsIgnoreCase("200")) {
                            Group group = new Group(hx_grpid);
                            group.setVxgroupId(result.getString("id"));
                            group.setNick(result.getString("name"));
                            group.setAvatar(result.getString("img"));
                            group.setAdminId(result.getString("admin"));
                            group.setSchdesc(result.getString("yueinfo"));
                            group.setNum(result.getIntValue("num"));
                            // The full pinyin of the group name uses commas between syllables, and
                            // the short form is stored alongside it.
                            group.setPyAll(PingYinUtil.convertToPinyinString_Tone(group.getNick(), ","));// 群名全拼
                            group.setPy(PingYinUtil.getShortPinyin(group.getNick()));// 群名缩写
                            //保存群信息
                            groupDao.saveGroup(group);
                        }
                    } catch (Exception e) {
                        BuglyManager.INSTANCE.uploadExceptionToBugly(e);
                    }
                }
            });
        } catch (Exception e) {
        }

    }

    /**
     * 检查拍照权限
     */
    private void checkCameraPermission() {
        // The prompt names the app and then appends the permission description stored in
        // MyPreference under the permission's key. On grant the camera opens; on denial a failure
        // toast appears.
        String msg = "\"" + AppUtils.getAppName(ChatActivity.this) + "\"需要权限:\n";
        msg = msg + MyPreference.getInstance().getStringValue(PermissionManager.CAMERA) + "\n";
        Acp.getInstance(ChatActivity.this)
                .request(new AcpOptions.Builder()
                        .setPermissions(PermissionManager.CAMERA)
                        .setDeniedMessage(msg)
                        .setDeniedCloseBtn(getResources().getString(R.string.DeniedCloseBtn))
                        .setDeniedSettingBtn(getResources().getString(R.string.DeniedSettingBtn))
                        .setRationalBtn(getResources().getString(R.string.RationalBtn))
                        .setRationalMessage(msg).build(), new AcpListener() {
                    @Override
                    public void onGranted() {
                        selectPicFromCamera();
                    }

                    @Override
                    public void onDenied(List<String> deniedPermission) {
                        Toast.makeText(ChatActivity.this, "权限授权失败", Toast.LENGTH_LONG).show();
                    }
                });

    }

    /**
     * Returns true after setting up the text understander when the record-audio permission is
     * already held. Otherwise it starts a permission request and returns false at once; a grant
     * calls initObject again, and that second call passes the check.
     */
    private boolean initObject() {
        if (lacksPermissions(PermissionManager.RECORD_AUDIO)) {
            String record_voice = PermissionManager.RECORD_AUDIO;
            String msg = "\"" + AppUtils.getAppName(ChatActivity.this) + "\"需要权限:\n";
            msg = msg + MyPreference.getInstance().getStringValue(record_voice) + "\n";
            final Context mContext = ChatActivity.this;

            Acp.getInstance(ChatActivity.this)
                    .request(new AcpOptions.Builder()
                            .setPermissions(record_voice)//需要申请的权限
                            .setDeniedMessage(msg)//拒绝权限提示语
                            .setDeniedCloseBtn(getResources().getString(R.string.DeniedCloseBtn)) //拒绝按钮文本
                            .setDeniedSettingBtn(getResources().getString(R.string.DeniedSettingBtn)) //提示拒绝权限跳转设置文本
                            .setRationalBtn(getResources().getString(R.string.RationalBtn))
                            .setRationalMessage(msg).build(),
                            new AcpListener() {
                                @Override
                                public void onGranted() {
                                    initObject();
                                }

                                @Override
                                public void onDenied(List<String> deniedPermissions) {
                                    Toast.makeText(mContext, "权限授权失败", Toast.LENGTH_LONG).show();
                                }
                            });
            return false;
        }
        initSpeechUnderstander();
        return true;
    }

    /**
     * 初始化语义理解对象
     */
    private void initSpeechUnderstander() {
        // A null result from createUtility counts as failure: a toast is shown and the screen
        // finishes, leaving mTextUnderstander unset.
        boolean isPermission = (SpeechUtility.createUtility(this, "appid=IFLYTEK_APP_ID") != null);
        if (!isPermission) {
            ToastUtil.show(context, "启动失败, 请稍后再试", Toast.LENGTH_LONG);
            finish();
            return;
        }
        // 初始化语义理解对象
        mTextUnderstander = TextUnderstander.createTextUnderstander(this, mTextUdrInitListener);
    }

    private List<UserBean> atList;

    /**
     * Searches atList for a mention equal to userName, ignoring case, removes the first match and
     * returns whether one was found. The removal keeps atList in step with the mentions still
     * present in the text.
     */
    private boolean isExitInHometown(String userName) {
        boolean ret = false;
        for (int i = 0; i < atList.size(); i++) {
            if (atList.get(i).getName().equalsIgnoreCase(userName)) {
                ret = true;
                atList.remove(i);
                break;
            }
        }
        return ret;
    }

    /**
     * initView must run before setUpView, because it finds the views and reads chatType, and
     * setUpView branches on chatType. atList is created after both, before any user edit can reach
     * the text watcher that reads it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);
        activityInstance = this;
        groupDao = new GroupDao(this);
        messageDao = new MessageDao(this);
        initView();
        setUpView();
        atList = new ArrayList<UserBean>();
    }

    /**
     * initView
     */
    protected void initView() {
        // Finds the views, loads the recording frames, builds the two emoji pages, reads chatType,
        // and installs the input box's focus, click and text listeners.
        chat_tips_all_LinearLayout = (LinearLayout) findViewById(R.id.chat_tips_all_LinearLayout);
        chat_tips_on_LinearLayout = (LinearLayout) findViewById(R.id.chat_tips_on_LinearLayout);
        chat_tips_on_anim_ImageView = (ImageView) findViewById(R.id.chat_tips_on_anim_ImageView);
        chat_tips_all_ImageView = (ImageView) findViewById(R.id.chat_tips_all_ImageView);

        iv_emoticons_normal = (ImageView) findViewById(R.id.iv_emoticons_normal);
        iv_emoticons_checked = (ImageView) findViewById(R.id.iv_emoticons_checked);
        iv_emoticons_normal.setVisibility(View.VISIBLE);
        iv_emoticons_checked.setVisibility(View.INVISIBLE);

        emojiIconContainer = (LinearLayout) findViewById(R.id.ll_face_container);
        expressionViewpager = (ViewPager) findViewById(R.id.vPager);
        contentInputEditText = (PasteEditText) findViewById(R.id.et_sendmessage);
        sendButton = (Button) findViewById(R.id.btn_send);
        recordingContainer = findViewById(R.id.recording_container);
        micImage = (ImageView) findViewById(R.id.mic_image);
        recordingHint = (TextView) findViewById(R.id.recording_hint);
        listView = (ListView) findViewById(R.id.list);
        buttonSetModeKeyboard = findViewById(R.id.btn_set_mode_keyboard);
        edittext_layout = (RelativeLayout) findViewById(R.id.edittext_layout);
        buttonSetModeVoice = findViewById(R.id.btn_set_mode_voice);
        buttonPressToSpeak = findViewById(R.id.btn_press_to_speak);
        btnContainer = (LinearLayout) findViewById(R.id.ll_btn_container);
        loadmorePB = (ProgressBar) findViewById(R.id.pb_load_more);
        btnMore = (Button) findViewById(R.id.btn_more);
        more = findViewById(R.id.more);
        edittext_layout.setBackgroundResource(R.drawable.input_bar_bg_normal);
        rl_bottom = findViewById(R.id.rl_bottom);
        mMainContainer = findViewById(R.id.root_layout);
        meet_info_lay = (LinearLayout) findViewById(R.id.chat_meet_info_lay);
        chat_add_fri_lay = (RelativeLayout) findViewById(R.id.chat_add_fri_lay);

        // 动画资源文件,用于录制语音时
        micImages = new Drawable[]{getResources().getDrawable(R.drawable.record_animate_01),
                getResources().getDrawable(R.drawable.record_animate_02),
                getResources().getDrawable(R.drawable.record_animate_03),
                getResources().getDrawable(R.drawable.record_animate_04),
                getResources().getDrawable(R.drawable.record_animate_05),
                getResources().getDrawable(R.drawable.record_animate_06),
                getResources().getDrawable(R.drawable.record_animate_07),
                getResources().getDrawable(R.drawable.record_animate_08),
                getResources().getDrawable(R.drawable.record_animate_09),
                getResources().getDrawable(R.drawable.record_animate_10),
                getResources().getDrawable(R.drawable.record_animate_11),
                getResources().getDrawable(R.drawable.record_animate_12),
                getResources().getDrawable(R.drawable.record_animate_13),
                getResources().getDrawable(R.drawable.record_animate_14)};

        // Produces 35 icon names, which getGridChildView splits across two pages; reslist must be
        // set before those calls.
        reslist = getExpressionRes(35);
        List<View> viewList = new ArrayList<View>();
        View gv1 = getGridChildView(1);
        View gv2 = getGridChildView(2);
        viewList.add(gv1);
        viewList.add(gv2);
        expressionViewpager.setAdapter(new ExpressionPagerAdapter(viewList));

        edittext_layout.requestFocus();

        buttonPressToSpeak.setOnTouchListener(new PressToSpeakListen());

        // A missing chatType extra defaults to 1, the single-chat type.
        chatType = getIntent().getIntExtra("chatType", 1);

        // The input bar background follows focus: active while the box is focused, normal
        // otherwise.
        contentInputEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    edittext_layout.setBackgroundResource(R.drawable.input_bar_bg_active);
                } else {
                    edittext_layout.setBackgroundResource(R.drawable.input_bar_bg_normal);
                }
            }
        });

        // Tapping the text box closes the more, emoji and button panels and resets the emoji
        // toggle.
        contentInputEditText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                edittext_layout.setBackgroundResource(R.drawable.input_bar_bg_active);
                more.setVisibility(View.GONE);
                iv_emoticons_normal.setVisibility(View.VISIBLE);
                iv_emoticons_checked.setVisibility(View.INVISIBLE);
                emojiIconContainer.setVisibility(View.GONE);
                btnContainer.setVisibility(View.GONE);
            }
        });
        // A message extra prefills the input as ##text## followed by a newline, with the cursor at
        // the end. This runs before the text watcher is added, so the prefill cannot open the
        // member picker.
        String tmpMsg = getIntent().getStringExtra("message");
        if (tmpMsg != null) {
            contentInputEditText.setText("##" + tmpMsg + "##\n");
            contentInputEditText.setSelection(contentInputEditText.length());
        }
        // Keeps mentions whole and launches the member picker. beforeTextChanged removes a
        // complete "@name " token at once when a deletion reaches it. onTextChanged toggles the
        // more button and, in group chats, opens GrpSelectMemberActivity when an @ is typed.
        contentInputEditText.addTextChangedListener(new TextWatcher() {
            private String etContext = "";

            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
                // after < count means characters are being removed. Example with the cursor at the
                // end: text "hi @Tom " and endPos 8 give oldstr "hi @Tom ", at_pos 3 and newstr
                // "@Tom ", which ends with a space. Trimming gives "@Tom", which must be in atList
                // for the token to be removed.
                if (after < count) {
                    etContext = contentInputEditText.getText().toString();
                    boolean isATdel = StringUtil.isATdel(etContext);
                    if (isATdel) {
                        int endPos = contentInputEditText.getSelectionEnd();
                        String oldstr = etContext.substring(0, endPos);

                        int at_pos = oldstr.lastIndexOf("@");
                        if (at_pos < 0) {
                            return;
                        }
                        String newstr = oldstr.substring(at_pos);
                        if (!newstr.endsWith(" ")) {
                            return;
                        }
                        newstr = newstr.substring(0, newstr.length() - 1);

                        boolean isExit = isExitInHometown(newstr);
                        if (isExit) {
                            // Rebuilds the text as the part before the @ plus the part after the
                            // token. For "hi @Tom " this is "hi " plus substring(7, 7), which is
                            // empty, so the result is "hi ".
                            StringBuilder newstr2 = new StringBuilder();
                            newstr2.append(etContext.substring(0, at_pos));
                            // etContext.length()-1 是去除后面的空格，没有空格则 etContext.length()-1变成 etContext.length()
                            newstr2.append(etContext.substring(at_pos + newstr.length(), etContext.length() - 1));

                            // The watcher is detached around setText, so replacing the text does
                            // not re-enter these callbacks.
                            contentInputEditText.removeTextChangedListener(this);
                            contentInputEditText.setText(newstr2.toString());
                            contentInputEditText.addTextChangedListener(this);
                            // Moves the cursor back by the token length plus its space, then
                            // clamps it to the new text. In the example, 8 - (4 + 1) = 3, which is
                            // the end of "hi ".
                            int iSelEndPos = endPos - (newstr.length() + 1);// +1是空格
                            if (iSelEndPos > newstr2.toString().length()) {
                                iSelEndPos = newstr2.toString().length();
                            } else if (iSelEndPos < 0) {
                                iSelEndPos = 0;
                            }
                            contentInputEditText.setSelection(iSelEndPos);
                        }
                    }
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Non-empty text hides the more button; empty text shows it again.
                if (!TextUtils.isEmpty(s)) {
                    btnMore.setVisibility(View.GONE);
                    contentInputEditText.setVisibility(View.VISIBLE);

                    // before == 0 means a pure insertion, so deletions never open the picker. An @
                    // that is the whole text at position 0 opens the picker directly; later
                    // positions depend on StringUtil.isAT applied to the full text. The picker's
                    // answer returns with request code RESULT_AT_CODE.
                    if (chatType == CHATTYPE_GROUP && before == 0) {
                        Intent intent = new Intent(context, GrpSelectMemberActivity.class);
                        intent.putExtra("groupId", toChatUsername);
                        if (start == 0 && s.toString().equals("@")) {
                            startActivityForResult(intent, RESULT_AT_CODE);
                        }
                        if (start > 0 && StringUtil.isAT(s.toString())) {
                            startActivityForResult(intent, RESULT_AT_CODE);
                        }
                    }
                } else {
                    btnMore.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * Returns the names ee_1 to ee_getSum in order; with 35 that is ee_1 through ee_35. These are
     * the field names looked up in SmileUtils when an emoji is tapped.
     */
    public List<String> getExpressionRes(int getSum) {
        List<String> reslist = new ArrayList<String>();
        for (int x = 1; x <= getSum; x++) {
            String filename = "ee_" + x;
            reslist.add(filename);
        }
        return reslist;
    }

    /**
     * Builds one emoji page. Page 1 takes reslist entries 0 to 19 (20 icons), and page 2 takes
     * entries 20 to the end (15 icons for 35 names). Each page ends with a delete key, and any
     * other i yields a page holding only the delete key.
     */
    private View getGridChildView(int i) {
        View view = View.inflate(this, R.layout.expression_gridview, null);
        ExpandGridView gv = (ExpandGridView) view.findViewById(R.id.gridview);
        List<String> list = new ArrayList<String>();
        if (i == 1) {
            List<String> list1 = reslist.subList(0, 20);
            list.addAll(list1);
        } else if (i == 2) {
            list.addAll(reslist.subList(20, reslist.size()));
        }
        list.add("delete_expression");
        final ExpressionAdapter expressionAdapter = new ExpressionAdapter(this, 1, list);
        gv.setAdapter(expressionAdapter);
        gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String filename = expressionAdapter.getItem(position);
                try {
                    // Taps are ignored while buttonSetModeKeyboard is visible, which is the state
                    // showModeVoice sets.
                    if (buttonSetModeKeyboard.getVisibility() != View.VISIBLE) {
                        if (!"delete_expression".equalsIgnoreCase(filename)) {// 不是删除键，显示表情
                            Class clazz = SmileUtils.class;
                            // Reflection reads the public static SmileUtils field named after the
                            // icon, for example ee_5, and getSmiledText turns its String value
                            // into a smiley span. A missing field throws, and the catch reports
                            // it.
                            Field field = clazz.getField(filename);
                            contentInputEditText.append(SmileUtils.getSmiledText(ChatActivity.this, (String) field.get(null)));
                        } else { // 删除文字或者表情
                            if (!TextUtils.isEmpty(contentInputEditText.getText())) {
                                int selectionStart = contentInputEditText.getSelectionStart();// 获取光标的位置
                                // Deleting at cursor 0 does nothing. Otherwise the text before the
                                // cursor is checked for a trailing emoji key. For "ab[xyz" with
                                // the cursor at 6, lastIndexOf gives 2 and "[xyz" is tested with
                                // SmileUtils.containsKey. A match deletes all four characters;
                                // otherwise only the character before the cursor is deleted.
                                if (selectionStart > 0) {
                                    String body = contentInputEditText.getText().toString().substring(0, selectionStart);
                                    int lastIndexOf = body.lastIndexOf("[");// 获取最后一个表情的位置
                                    if (lastIndexOf != -1) {
                                        CharSequence cs = body.substring(lastIndexOf, selectionStart);
                                        if (SmileUtils.containsKey(cs.toString()))
                                            contentInputEditText.getEditableText().delete(lastIndexOf, selectionStart);
                                        else
                                            contentInputEditText.getEditableText().delete(selectionStart - 1, selectionStart);
                                    } else {
                                        contentInputEditText.getEditableText().delete(selectionStart - 1, selectionStart);
                                    }
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    BuglyManager.INSTANCE.uploadExceptionToBugly(e);
                }

            }
        });
        return view;
    }

    /**
     * set head
     */
    private void setUpView() {
        // Wires the emoji toggles and gets the clipboard, input method and power services. It then
        // fills the header and the list adapter according to chatType. It must run after initView,
        // because it reads chatType and the views found there.
        iv_emoticons_normal.setOnClickListener(this);
        iv_emoticons_checked.setOnClickListener(this);
        clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Keeps the soft keyboard closed when the screen opens; hideKeyboard compares against
        // STATE_HIDDEN, which differs from this ALWAYS_HIDDEN value.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // The current time is appended to the tag, so each screen instance gets a lock with its
        // own tag.
        wakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "demo" + System.currentTimeMillis());

        // For a single chat the peer id comes from the userId extra. A known contact shows its
        // nickname. Otherwise the add-friend bar appears, and the nickname comes from the local
        // stranger table or, failing that, from a server request tagged chat_strager that
        // onDataSucess answers.
        if (chatType == CHATTYPE_SINGLE) { // 单聊
            toChatUsername = getIntent().getStringExtra("userId");
            User userBean = UserUtils.getUserInfo(toChatUsername);
            user_nick = (TextView) findViewById(R.id.name);
            if (userBean != null) {
                user_nick.setText(userBean.getNick());
            } else {
                chat_add_fri_lay.setVisibility(View.VISIBLE);
                chat_add_fri_lay.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showDialog(context);
                        // The chat_userinfo tag makes onDataSucess open FriendinfoActivity with
                        // the loaded profile.
                        ServerUtil.loadUserinfo("chat_userinfo", StringUtil.getVXId(toChatUsername), "addfri");
                    }
                });
                // strangerDao is created here and only in this branch; the chat_strager handler in
                // onDataSucess writes through it.
                if (strangerDao == null) {
                    strangerDao = new StrangerDao(context);
                }
                User user = strangerDao.getStrangerOne(toChatUsername);
                if (user != null) {
                    user_nick.setText(user.getNick());
                } else {
                    ServerUtil.loadUserinfo("chat_strager", StringUtil.getVXId(toChatUsername), "addfri");
                }
            }
            findViewById(R.id.chat_notice).setVisibility(View.GONE);
        } else { // 群聊
            findViewById(R.id.container_to_group).setVisibility(View.VISIBLE);
            findViewById(R.id.container_remove).setVisibility(View.GONE);
            // 获取群聊id
            toChatUsername = getIntent().getStringExtra("groupId");
            // For a group chat, the group's stored flag is set to "0" through MessageDao before
            // the local group record is read.
            messageDao.updateFlag(toChatUsername, "0");
            final Group groupone = groupDao.getGoupOne(toChatUsername);
            if (groupone != null) {
                final String schdesc = groupone.getSchdesc();
                // The meeting bar appears only when the stored group has a non-empty schdesc. It
                // is parsed as JSON: cal_part, time_size and time_part fill the bar, and sch_title
                // and ids go to the new-schedule screen.
                if (StringUtil.isNotNull(schdesc)) {
                    meet_info_view_lay = (LinearLayout) findViewById(R.id.chat_meet_info_view_lay);
                    chat_meet_info_click_lay = (RelativeLayout) findViewById(R.id.chat_meet_info_click_lay);
                    meet_info_click_imageview = (ImageView) findViewById(R.id.chat_meet_info_click_imageview);
                    meet_info_lay.setVisibility(View.VISIBLE);

                    new_sch_btn = (Button) findViewById(R.id.chat_new_sch_btn);
                    final JSONObject jsonObject = JSON.parseObject(schdesc);
                    ((TextView) findViewById(R.id.chat_calendar_part_text)).setText(jsonObject.getString("cal_part"));
                    ((TextView) findViewById(R.id.chat_time_size_text)).setText(jsonObject.getString("time_size"));
                    ((TextView) findViewById(R.id.chat_time_part_text)).setText(jsonObject.getString("time_part"));

                    TextView exclude = (TextView) findViewById(R.id.chat_exclude_text);
                    // An exclude value of "1" shows the holiday note; any other value hides the
                    // label.
                    if (jsonObject.getString("exclude").equalsIgnoreCase("1")) {
                        exclude.setText("节假日不约");
                    } else {
                        exclude.setVisibility(View.GONE);
                    }

                    // Only the group admin, matched ignoring case against the logged-in user id,
                    // keeps the new-schedule button. For everyone else it becomes INVISIBLE, which
                    // keeps its layout space.
                    if (!groupone.getAdminId().equalsIgnoreCase(MyPreference.getInstance().getLoginUserId())) {
                        // 非群管理
                        new_sch_btn.setVisibility(View.INVISIBLE);
                    }
                    // Opens NewSchTodoAnndaysActivity for a new entry, prefilled with the meeting
                    // title, member ids, both group ids and the stored SELECT_TIME preference.
                    new_sch_btn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Bundle bundle = new Bundle();
                            bundle.putString("sch_id", "new");
                            bundle.putString("desc", "");
                            bundle.putString("title", jsonObject.getString("sch_title"));

                            bundle.putString("selectTime", MyPreference.getInstance().getStringValue("SELECT_TIME"));
                            bundle.putString("uids", jsonObject.getString("ids"));
                            bundle.putString("grpid", groupone.getVxgroupId());
                            bundle.putString("hx_grpid", toChatUsername);
                            bundle.putString("currIndex", "0");
                            startActivity(NewSchTodoAnndaysActivity.class, bundle);
                        }
                    });
                    //隐藏和展示
                    chat_meet_info_click_lay.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (meet_info_view_lay.getVisibility() == View.VISIBLE) {
                                meet_info_view_lay.setVisibility(View.GONE);
                                meet_info_click_imageview.setImageResource(R.drawable.chat_drop_down);
                            } else {
                                meet_info_view_lay.setVisibility(View.VISIBLE);
                                meet_info_click_imageview.setImageResource(R.drawable.chat_drop_up);
                            }
                        }
                    });
                    //隐藏和展示
                    meet_info_view_lay.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (meet_info_view_lay.getVisibility() == View.VISIBLE) {
                                meet_info_view_lay.setVisibility(View.GONE);
                                meet_info_click_imageview.setImageResource(R.drawable.chat_drop_down);
                            } else {
                                meet_info_view_lay.setVisibility(View.VISIBLE);
                                meet_info_click_imageview.setImageResource(R.drawable.chat_drop_up);
                            }
                        }
                    });


                }

            }


        }
        // 装载数据
        adapter = new MessageAdapter(this, toChatUsername, chatType);
        // 显示消息
        listView.setAdapter(adapter);

        listView.setOnScrollListener(new ListScrollListener());
        // Touching the list hides the keyboard and every input panel. Returning false lets the
        // list still scroll and handle clicks.
        listView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hideKeyboard();
                iv_emoticons_normal.setVisibility(View.VISIBLE);
                iv_emoticons_checked.setVisibility(View.INVISIBLE);
                more.setVisibility(View.GONE);
                btnContainer.setVisibility(View.GONE);
                return false;
            }
        });

        // 获取转发的消息id
        String forward_msg_id = getIntent().getStringExtra("forward_msg_id");
        if (forward_msg_id != null) {
            forwardMessage(forward_msg_id);
        }

        // The tips bar shows only when the chat id maps, through StringUtil.getVXId, to the same
        // value as the fixed id hx_9999. The bounce hint plays while the XW_TIPS_ANIM preference
        // is false, and chat_tips_on_anim_set sets it true on its first run, so the hint plays on
        // the first such visit only.
        if (StringUtil.getVXId("hx_9999").equalsIgnoreCase(StringUtil.getVXId(toChatUsername))) {
            chat_tips_all_LinearLayout.setVisibility(View.VISIBLE);
            chat_tips_on_LinearLayout.setVisibility(View.VISIBLE);

            if (MyPreference.getInstance().getBooleanValue("XW_TIPS_ANIM", false)) {
                chat_tips_on_anim_ImageView.setVisibility(View.GONE);
            } else {
                chat_tips_on_anim_ImageView.setVisibility(View.VISIBLE);
                chat_tips_on_anim_set();
            }

        } else {
            chat_tips_all_LinearLayout.setVisibility(View.GONE);
        }

    }

    /**
     * Cleared by chat_tips_on_anim_clear and never set back in this class. Once a tips click or
     * onDestroy stops the bounce, it does not restart in this screen instance.
     */
    private boolean canAnimation = true;

    private void chat_tips_on_anim_clear() {
        canAnimation = false;
        if (chat_tips_on_anim_ImageView != null) {
            chat_tips_on_anim_ImageView.clearAnimation();
            chat_tips_on_anim_ImageView.setVisibility(View.GONE);
        }
    }

    /**
     * Bounces the tips icon upward by 3 dp, converted to pixels by DensityUtil, over 140 ms per
     * run; setRepeatCount(2) gives three runs in all. onAnimationEnd calls this method again, so
     * the bounce keeps looping while canAnimation is true.
     */
    private void chat_tips_on_anim_set() {
        if (chat_tips_on_anim_ImageView != null) {
            MyPreference.getInstance().setBooleanValue("XW_TIPS_ANIM", true);
            if (canAnimation) {
                Animation animation = new TranslateAnimation(0.0f, 0.0f, 0.0f, -DensityUtil.dip2px(ChatActivity.this, 3f));
                animation.setDuration(140);
                animation.setRepeatCount(2);
                animation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        try {
                            Thread.sleep(1000);
                            Log.i("onAnimationEnd", "" + System.currentTimeMillis());
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        chat_tips_on_anim_set();
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                chat_tips_on_anim_ImageView.startAnimation(animation);
            }
        }
    }

    /**
     * Touch handler for the press-to-speak button. Down shows the recording overlay. Moving above
     * the button's top edge switches to the release-to-cancel hint. Up hides the overlay and
     * releases the wake lock.
     */
    class PressToSpeakListen implements View.OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Without external storage the press is refused with a toast and the handler
                    // returns false.
                    if (!CommonUtils.isExitsSdcard()) {
                        String st4 = getResources().getString(R.string.Send_voice_need_sdcard_support);
                        Toast.makeText(ChatActivity.this, st4, Toast.LENGTH_SHORT).show();
                        return false;
                    }
                    try {
                        v.setPressed(true);
                        // Any voice message already playing is stopped before the overlay appears.
                        // A failure here clears the pressed state, releases the lock and hides the
                        // overlay.
                        wakeLock.acquire();
                        if (VoicePlayClickListener.isPlaying)
                            VoicePlayClickListener.currentPlayListener.stopPlayVoice();
                        recordingContainer.setVisibility(View.VISIBLE);
                        recordingHint.setText(getString(R.string.move_up_to_cancel));
                        recordingHint.setBackgroundColor(Color.TRANSPARENT);
                    } catch (Exception e) {

                        e.printStackTrace();
                        v.setPressed(false);
                        if (wakeLock.isHeld()) {
                            wakeLock.release();
                        }
                        recordingContainer.setVisibility(View.INVISIBLE);
                        Toast.makeText(ChatActivity.this, R.string.recoding_fail, Toast.LENGTH_SHORT).show();
                        return false;
                    }

                    return true;
                case MotionEvent.ACTION_MOVE:
                    // y is measured from the button, so a negative value means the finger is above
                    // its top edge.
                    if (event.getY() < 0) {
                        recordingHint.setText(getString(R.string.release_to_cancel));
                        recordingHint.setBackgroundResource(R.drawable.recording_text_hint_bg);
                    } else {
                        recordingHint.setText(getString(R.string.move_up_to_cancel));
                        recordingHint.setBackgroundColor(Color.TRANSPARENT);
                    }
                    return true;
                case MotionEvent.ACTION_UP:
                    v.setPressed(false);
                    recordingContainer.setVisibility(View.INVISIBLE);
                    if (wakeLock.isHeld())
                        wakeLock.release();
                    if (!(event.getY() < 0)) {
                        String st1 = getResources().getString(R.string.Recording_without_permission);
                        String st2 = getResources().getString(R.string.The_recording_time_is_too_short);
                    }
                    return true;
                // Other actions, such as a cancel, only hide the overlay.
                default:
                    recordingContainer.setVisibility(View.INVISIBLE);
                    return false;
            }
        }
    }

    /**
     * 隐藏软键盘
     */
    private void hideKeyboard() {
        // Hides the soft keyboard for the focused view unless the window's soft input mode is
        // exactly STATE_HIDDEN. With no focused view nothing happens. HIDE_NOT_ALWAYS leaves open
        // a keyboard that the user forced open.
        if (getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
            if (getCurrentFocus() != null)
                manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    private void addUserToBlacklist(String username) {
        final ProgressDialog pd = new ProgressDialog(this);
        String st1 = getResources().getString(R.string.Is_moved_into_blacklist);
        pd.setMessage(st1);
        pd.setCanceledOnTouchOutside(false);
        pd.show();
        new Thread(new Runnable() {

            @Override
            public void run() {
            }
        }).start();
    }

    /**
     * Returns to the main screen with tab index 1 selected. If no MainActivity instance is alive,
     * it is started before this screen finishes.
     */
    @Override
    public void back(View view) {
        if (MainActivity.instance != null) {
            MyApp.getMyApp().setMycurrentTabIndex(1);
            finish();
        } else {
            MyApp.getMyApp().setMycurrentTabIndex(1);
            startActivity(MainActivity.class);
            finish();
        }
    }

    /**
     * 覆盖手机返回键
     */
    @Override
    public void onBackPressedSupport() {
        // With the main screen alive, a press first closes an open more panel, and only a later
        // press goes back. Without the main screen, it is started at tab 1 and this screen
        // finishes.
        if (MainActivity.instance != null) {
            if (more.getVisibility() == View.VISIBLE) {
                more.setVisibility(View.GONE);
                iv_emoticons_normal.setVisibility(View.VISIBLE);
                iv_emoticons_checked.setVisibility(View.INVISIBLE);
            } else {
                super.onBackPressedSupport();
                MyApp.getMyApp().setMycurrentTabIndex(1);
            }
        } else {
            MyApp.getMyApp().setMycurrentTabIndex(1);
            startActivity(MainActivity.class);
            finish();
        }
    }

    /**
     * Dispatches clicks by view id. Send ignores null or whitespace-only text. The two emoji icons
     * swap the emoji panel with the button container. The picture buttons go through the camera
     * permission check or the image picker.
     */
    @Override
    public void onClick(View view) {
        getResources().getString(R.string.not_connect_to_server);
        int id = view.getId();
        if (id == R.id.btn_send) {
            String content = contentInputEditText.getText().toString();
            if (StringUtil.isNull(content) || StringUtil.isNull(content.trim())) {
                return;
            }
            sendText(content);
        } else if (id == R.id.iv_emoticons_normal) {
            more.setVisibility(View.VISIBLE);
            iv_emoticons_normal.setVisibility(View.INVISIBLE);
            iv_emoticons_checked.setVisibility(View.VISIBLE);
            btnContainer.setVisibility(View.GONE);
            emojiIconContainer.setVisibility(View.VISIBLE);
            hideKeyboard();
        } else if (id == R.id.iv_emoticons_checked) {
            iv_emoticons_normal.setVisibility(View.VISIBLE);
            iv_emoticons_checked.setVisibility(View.INVISIBLE);
            btnContainer.setVisibility(View.VISIBLE);
            emojiIconContainer.setVisibility(View.GONE);
            more.setVisibility(View.GONE);
        } else if (id == R.id.btn_take_picture) {
            checkCameraPermission();
        } else if (id == R.id.btn_picture) {
            selectPicFromLocal();
        } else if (id != R.id.btn_location) {
            if (id == R.id.btn_video) {
                // btn_video opens NewSchTodoAnndaysActivity for a new entry on today's date,
                // formatted yyyy-MM-dd, with onlyIndex 1. btn_file opens TaskNewActivity with the
                // chat id and with "Chat" or "GroupChat" chosen by chatType.
                String selectTime = DateUtil.formatToString(Calendar.getInstance().getTime(), "yyyy-MM-dd");
                Bundle bundle = new Bundle();
                bundle.putString("selectTime", selectTime);
                bundle.putString("sch_id", "new");
                bundle.putInt("onlyIndex", 1);
                startActivity(NewSchTodoAnndaysActivity.class, bundle);
            } else if (id == R.id.btn_file) {
                Bundle bundle = new Bundle();
                bundle.putString("task_id", "new");
                bundle.putString("desc", "");
                if (chatType == CHATTYPE_SINGLE) {
                    bundle.putString("chattype", "Chat");
                } else {
                    bundle.putString("chattype", "GroupChat");
                }
                bundle.putString("toChatUsername", toChatUsername);
                startActivity(TaskNewActivity.class, bundle);
            } else if (id == R.id.btn_voice_call) {
                toggleMore(null);
            } else if (id == R.id.btn_video_call) {
                toggleMore(null);
            } else if (id == R.id.chat_tips_all_LinearLayout) {
                chat_tips_on_anim_clear();
                if (chat_tips_on_LinearLayout.getVisibility() == View.VISIBLE) {
                    chat_tips_on_LinearLayout.setVisibility(View.GONE);
                    chat_tips_all_ImageView.setImageResource(R.drawable.chat_tips_off);
                } else {
                    chat_tips_on_LinearLayout.setVisibility(View.VISIBLE);
                    chat_tips_all_ImageView.setImageResource(R.drawable.chat_tips_on);
                    hideKeyboard();
                }
            } else if (id == R.id.chat_tips_on_LinearLayout) {
                chat_tips_on_anim_clear();
                startActivity(XWTipsActivity.class);
                MtaManager.getInstance(context).trackCustomEvent(context, "event46", "小薇tips");
            }
        }
    }

    /**
     * 发送消息
     *
     * @param content
     */
    private void sendText(String content) {
    }

    /**
     * Without the record-audio permission, asks for it with the app-name prompt. A grant runs
     * initObject, which sets up the text understander, but voice mode is not shown in that path;
     * it appears on a later tap once the permission is held. With the permission already held,
     * showModeVoice switches the bar at once.
     */
    public void setModeVoice(View view) {
        if (lacksPermissions(PermissionManager.RECORD_AUDIO)) {
            String record_voice = PermissionManager.RECORD_AUDIO;
            String msg = "\"" + AppUtils.getAppName(ChatActivity.this) + "\"需要权限:\n";
            msg = msg + MyPreference.getInstance().getStringValue(record_voice) + "\n";
            final Context mContext = ChatActivity.this;

            Acp.getInstance(ChatActivity.this)
                    .request(new AcpOptions.Builder()
                            .setPermissions(record_voice)
                            .setDeniedMessage(msg)
                            .setDeniedCloseBtn(getResources().getString(R.string.DeniedCloseBtn))
                            .setDeniedSettingBtn(getResources().getString(R.string.DeniedSettingBtn))
                            .setRationalBtn(getResources().getString(R.string.RationalBtn))
                            .setRationalMessage(msg).build(),
                            new AcpListener() {
                                @Override
                                public void onGranted() {
                                    initObject();
                                }

                                @Override
                                public void onDenied(List<String> deniedPermissions) {
                                    Toast.makeText(mContext, "权限授权失败", Toast.LENGTH_LONG).show();
                                }
                            });
        } else {
            showModeVoice(view);
        }

    }

    /**
     * Switches the bar to voice input. It hides the keyboard, the text box, the more panel and the
     * clicked button, and shows the keyboard button, the press-to-speak button and the button
     * container. The emoji toggle is reset and the emoji panel closed.
     */
    private void showModeVoice(View view) {
        hideKeyboard();
        edittext_layout.setVisibility(View.GONE);
        more.setVisibility(View.GONE);
        view.setVisibility(View.GONE);
        buttonSetModeKeyboard.setVisibility(View.VISIBLE);
        btnMore.setVisibility(View.VISIBLE);
        buttonPressToSpeak.setVisibility(View.VISIBLE);
        btnContainer.setVisibility(View.VISIBLE);
        iv_emoticons_normal.setVisibility(View.VISIBLE);
        iv_emoticons_checked.setVisibility(View.INVISIBLE);
        emojiIconContainer.setVisibility(View.GONE);
    }

    /**
     * Switches back to text input: shows and focuses the text box and hides press-to-speak. The
     * more button shows when the text is empty; otherwise the send button appears instead.
     */
    public void setModeKeyboard(View view) {
        edittext_layout.setVisibility(View.VISIBLE);
        more.setVisibility(View.GONE);
        view.setVisibility(View.GONE);
        buttonSetModeVoice.setVisibility(View.VISIBLE);
        contentInputEditText.requestFocus();
        buttonPressToSpeak.setVisibility(View.GONE);
        if (TextUtils.isEmpty(contentInputEditText.getText())) {
            btnMore.setVisibility(View.VISIBLE);
        } else {
            btnMore.setVisibility(View.GONE);
            sendButton.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Compares the new intent's userId with the open chat. If they are equal this screen is kept;
     * otherwise it finishes and the intent is started as a new screen. An intent without a userId,
     * such as one carrying groupId, compares unequal.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        String username = intent.getStringExtra("userId");
        if (toChatUsername.equals(username)) {
            super.onNewIntent(intent);
        } else {
            finish();
            startActivity(intent);
        }

    }

    /**
     * For a group whose stored schdesc is now empty, the meeting bar is hidden; a bar hidden at
     * start stays hidden. For a single chat, the add-friend bar shows only while the peer is not a
     * contact. Exceptions are printed and ignored.
     */
    @Override
    protected void onResume() {
        super.onResume();
        boolean canUsePush = Constants.canUsePush;
        try {
            if (chatType == 2) {
                Group groupone = groupDao.getGoupOne(toChatUsername);
                if (groupone != null) {
                    if (StringUtil.isNull(groupone.getSchdesc())) {
                        if (meet_info_lay != null) {
                            meet_info_lay.setVisibility(View.GONE);
                        }
                    }
                }
            } else {
                if (UserUtils.getUserInfo(toChatUsername) != null) {
                    chat_add_fri_lay.setVisibility(View.GONE);
                } else {
                    chat_add_fri_lay.setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Releases the wake lock if press-to-speak still holds it, and stops any voice message that is
     * playing.
     */
    @Override
    protected void onPause() {
        super.onPause();
        boolean canUsePush = Constants.canUsePush;
        if (wakeLock.isHeld())
            wakeLock.release();
        if (VoicePlayClickListener.isPlaying && VoicePlayClickListener.currentPlayListener != null) {
            // 停止语音播放
            VoicePlayClickListener.currentPlayListener.stopPlayVoice();
        }

    }

    /**
     * Handles results in three stages. An exit-group result finishes the screen. A RESULT_OK
     * result is routed by request code to sending, resending or pasting. A member-picker reply is
     * then applied to the input, whatever its result code.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // An exit-group result, from any request, finishes this screen with RESULT_OK before any
        // other handling.
        if (resultCode == RESULT_CODE_EXIT_GROUP) {
            setResult(RESULT_OK);
            finish();
            return;
        }

        if (resultCode == RESULT_OK) {
            if (requestCode != REQUEST_CODE_EMPTY_HISTORY) {
                // 发送照片
                if (requestCode == REQUEST_CODE_CAMERA) {
                    // The camera writes to cameraFile, which selectPicFromCamera set as
                    // EXTRA_OUTPUT; only a file that exists is sent.
                    if (cameraFile != null && cameraFile.exists())
                        sendPicture(cameraFile.getAbsolutePath());
                } else if (requestCode == REQUEST_CODE_SELECT_VIDEO) { // 发送本地选择的视屏

                    // dur is divided by 1000 before it is passed as the length, so 15000 becomes
                    // 15; the path extra is the chosen video.
                    int duration = data.getIntExtra("dur", 0);
                    String videoPath = data.getStringExtra("path");
                    File file = new File("");
                    Bitmap bitmap = null;
                    FileOutputStream fos = null;
                    try {
                        if (!file.getParentFile().exists()) {
                            file.getParentFile().mkdirs();
                        }
                        bitmap = ThumbnailUtils.createVideoThumbnail(videoPath, 3);

                        // If no thumbnail can be made from the video, the app's video icon is
                        // compressed in its place.
                        if (bitmap == null) {
                            bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.app_panel_video_icon);
                        }

                        fos = new FileOutputStream(file);
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);

                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        if (fos != null) {
                            try {
                                fos.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        if (bitmap != null) {
                            bitmap.recycle();
                        }
                    }

                    sendVideo(videoPath, file.getAbsolutePath(), duration / 1000);

                } else if (requestCode == REQUEST_CODE_LOCAL) { // 发送本地图片
                    // The gallery result's Uri is sent only when both the Intent and its data are
                    // present.
                    if (data != null) {
                        Uri selectedImage = data.getData();
                        if (selectedImage != null) {
                            sendPicByUri(selectedImage);
                        }
                    }
                } else if (requestCode == REQUEST_CODE_SELECT_FILE) { // 发送选择的文件
                    if (data != null) {
                        Uri uri = data.getData();
                        if (uri != null) {
                            sendFile(uri);
                        }
                    }

                } else if (requestCode == REQUEST_CODE_MAP) { // 地图
                    double latitude = data.getDoubleExtra("latitude", 0);
                    double longitude = data.getDoubleExtra("longitude", 0);
                    String locationAddress = data.getStringExtra("address");
                    // A null or empty address counts as "location unavailable".
                    if (locationAddress != null && !locationAddress.equals("")) {
                        // The more panel is toggled before the location is sent, with an empty
                        // image path.
                        toggleMore(more);
                        sendLocationMsg(latitude, longitude, "", locationAddress);
                    } else {
                        String st = getResources().getString(R.string.unable_to_get_loaction);
                        Toast.makeText(this, st, Toast.LENGTH_SHORT).show();
                    }
                }
                // 重发消息
                else if (requestCode == REQUEST_CODE_TEXT || requestCode == REQUEST_CODE_VOICE || requestCode == REQUEST_CODE_PICTURE || requestCode == REQUEST_CODE_LOCATION || requestCode == REQUEST_CODE_VIDEO || requestCode == REQUEST_CODE_FILE) {
                    // The resend branches need the message id returned in the
                    // chatactivity_getMsgid_return extra; without data nothing happens.
                    if (data == null) {
                        return;
                    }
                    resendMessage(data.getStringExtra("chatactivity_getMsgid_return"));
                } else if (requestCode == REQUEST_CODE_COPY_AND_PASTE) {
                    // 粘贴
                    if (!TextUtils.isEmpty(clipboard.getText())) {
                        String pasteText = clipboard.getText().toString();
                        if (pasteText.startsWith(COPY_IMAGE)) {
                            // 把图片前缀去掉，还原成正常的path
                            sendPicture(pasteText.replace(COPY_IMAGE, ""));
                        }

                    }
                }
            }
        }

        // Member-picker reply, checked outside the RESULT_OK block, so any result that carries
        // data is used. The @ the user typed is already in the text, so only the name and a space
        // are appended: "hi @" plus Tom becomes "hi @Tom ". atList stores "@Tom", the exact token
        // beforeTextChanged looks for when the mention is deleted.
        if (data != null && requestCode == RESULT_AT_CODE) {
            String user_id = data.getStringExtra("user_id");
            String user_name = data.getStringExtra("user_name");
            String old_txt = contentInputEditText.getText().toString();
            contentInputEditText.setText(old_txt + (user_name + " "));
            contentInputEditText.setSelection(contentInputEditText.length());
            UserBean userBean = new UserBean();

            userBean.setId(user_id);
            userBean.setName("@" + user_name);
            atList.add(userBean);
        }
    }

    private void resendMessage(String msgId) {
    }

    private void refreshUI() {
        if (adapter == null) {
            return;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    private void refreshUIWithNewMessage() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    private void selectFileFromLocal() {
        startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI),
                REQUEST_CODE_SELECT_FILE);
    }

    /**
     * 发送语音
     *
     * @param filePath
     * @param fileName
     * @param length
     * @param isResend
     */
    private void sendVoice(String filePath, String fileName, String length, boolean isResend) {

    }

    /**
     * 发送图片
     *
     * @param filePath
     */
    private void sendPicture(final String filePath) {

    }

    /**
     * 根据图库图片uri发送图片
     *
     * @param selectedImage
     */
    private void sendPicByUri(Uri selectedImage) {

    }

    /**
     * 发送视频
     *
     * @param filePath
     * @param thumbPath
     * @param length
     */
    private void sendVideo(final String filePath, final String thumbPath, final int length) {

    }

    /**
     * 转发消息
     *
     * @param forward_msg_id
     */
    protected void forwardMessage(String forward_msg_id) {

    }

    /**
     * listview滑动监听listener
     */
    private class ListScrollListener implements AbsListView.OnScrollListener {

        /**
         * Reacts only when scrolling comes to rest with the first row visible, no load running and
         * haveMoreData true. The top progress bar is then shown and hidden again within this same
         * call, with isloading set while that happens.
         */
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            switch (scrollState) {
                case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                    if (view.getFirstVisiblePosition() == 0 && !isloading && haveMoreData) {
                        isloading = true;
                        loadmorePB.setVisibility(View.VISIBLE);

                        try {
                            Thread.sleep(300);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }

                        loadmorePB.setVisibility(View.GONE);
                        isloading = false;

                    }
                    break;
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        }

    }

    /**
     * 发送位置信息
     *
     * @param latitude
     * @param longitude
     * @param imagePath
     * @param address
     */
    private void sendLocationMsg(double latitude, double longitude, String imagePath, String address) {

    }

    /**
     * Clears the static reference and stops the tips bounce loop before the framework teardown.
     */
    @Override
    protected void onDestroy() {
        activityInstance = null;
        chat_tips_on_anim_clear();
        super.onDestroy();
    }

    /**
     * Resolves the picked Uri to a local file and checks it before sending. A missing file or one
     * over the size limit ends with a toast.
     */
    private void sendFile(Uri uri) {
        String filePath = null;

        // content Uris are resolved through the MediaStore DATA column of the first row, and file
        // Uris use their path directly. Any other scheme leaves filePath null and ends with the
        // missing-file toast.
        if ("content".equalsIgnoreCase(uri.getScheme())) {
            String[] filePathColumn = {MediaStore.Images.Media.DATA};
            Cursor cursor = null;
            try {
                cursor = getContentResolver().query(uri, filePathColumn, null, null, null);
                if (cursor != null) {
                    int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                    if (cursor.moveToFirst()) {
                        filePath = cursor.getString(column_index);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else if ("file".equalsIgnoreCase(uri.getScheme())) {// file:///开头的uri
            filePath = uri.getPath();
        }
        File file = null;
        if (filePath != null) {
            file = new File(filePath);
        }
        if (file == null || !file.exists()) {
            String st7 = getResources().getString(R.string.File_does_not_exist);
            Toast.makeText(getApplicationContext(), st7, Toast.LENGTH_SHORT).show();
            return;
        }
        // 大于10m不让发送
        if (file.length() > 10 * 1024 * 1024) {
            String st = getResources().getString(R.string.The_file_is_not_greater_than_10_m);
            Toast.makeText(getApplicationContext(), st, Toast.LENGTH_SHORT).show();
            return;
        }

    }

    /**
     * 显示或隐藏更多面板
     *
     * @param view
     */
    public void toggleMore(View view) {
        // When the more panel is closed, this hides the keyboard, opens the panel without the
        // emoji grid and launches the image picker. When the panel is open with the emoji grid
        // showing, the grid closes, the picker launches and the emoji toggle resets. When it is
        // open without the grid, the panel just closes.
        if (more.getVisibility() == View.GONE) {
            hideKeyboard();
            more.setVisibility(View.VISIBLE);
            ImagePicker.selectImages(this, 1, this);
            emojiIconContainer.setVisibility(View.GONE);
        } else {
            if (emojiIconContainer.getVisibility() == View.VISIBLE) {
                emojiIconContainer.setVisibility(View.GONE);
                ImagePicker.selectImages(this, 1, this);
                iv_emoticons_normal.setVisibility(View.VISIBLE);
                iv_emoticons_checked.setVisibility(View.INVISIBLE);
            } else {
                more.setVisibility(View.GONE);
            }

        }

    }

    /**
     * 打开聊天对象资料
     *
     * @param view
     */
    public void emptyHistory(View view) {
        // Opens the chat partner's profile. Non-contacts, and the two fixed ids hx_9999 and
        // hx_1111, go through a chat_userinfo server request, which onDataSucess answers by
        // opening FriendinfoActivity. A known contact opens ChatSingleinfoActivity with fri_id.
        User userBean = UserUtils.getUserInfo(toChatUsername);
        if (userBean == null || "hx_9999".equals(toChatUsername) || "hx_1111".equals(toChatUsername)) {
            showDialog(context);
            ServerUtil.loadUserinfo("chat_userinfo", StringUtil.getVXId(toChatUsername), "addfri");
        } else {

            Bundle bundle = new Bundle();
            bundle.putString("fri_id", toChatUsername);
            startActivity(ChatSingleinfoActivity.class, bundle);
        }
    }

    /**
     * 点击进入群组详情
     *
     * @param view
     */
    public void toGroupDetails(View view) {
        // Opens group details for the current group; an exit-group result from that screen
        // finishes this chat in onActivityResult.
        startActivityForResult(new Intent(this, GroupDetailnewActivity.class).putExtra("groupId", toChatUsername), REQUEST_CODE_GROUP_DETAIL);
    }

    public void topNotice(View v) {
        // Looks the group up in GroupDao's map keyed by chat id. GrpTopActivity opens only when
        // both the server group id and the admin id are present.
        Group groupone = groupDao.getGroupList().get(toChatUsername);
        if (groupone != null && !StringUtil.isNull(groupone.getVxgroupId()) && !StringUtil.isNull(groupone.getAdminId())) {
            Bundle bundle = new Bundle();
            bundle.putString("grpid", groupone.getVxgroupId());
            bundle.putString("admin", groupone.getAdminId());
            startActivity(GrpTopActivity.class, bundle);
        }
    }

    public String getToChatUsername() {
        return toChatUsername;
    }

    public ListView getListView() {
        return listView;
    }

    public void editClick(View view) {
        // Scrolls the list to its last row. If the more panel is open, it closes the panel and
        // resets the emoji toggle.
        listView.setSelection(listView.getCount() - 1);
        if (more.getVisibility() == View.VISIBLE) {
            more.setVisibility(View.GONE);
            iv_emoticons_normal.setVisibility(View.VISIBLE);
            iv_emoticons_checked.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void initData() {

    }

    /**
     * 隐藏更多面板并滚动到最后一条
     */
    private void toggleClickOpenBroad() {

        if (more.getVisibility() == View.VISIBLE) {
            more.setVisibility(View.GONE);
        }
        listView.setSelection(listView.getAdapter().getCount() - 1);


    }

    public void selectPicFromCamera() {
        // Requires external storage; without it a toast is shown and no camera starts.
        if (!CommonUtils.isExitsSdcard()) {
            String st = getResources().getString(R.string.sd_card_does_not_exist);
            Toast.makeText(getApplicationContext(), st, Toast.LENGTH_SHORT).show();
            return;
        }

        // The parent folders of cameraFile are created before its Uri is handed to the camera as
        // the output target.
        cameraFile.getParentFile().mkdirs();
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, UriUtils.fromFile(ChatActivity.this, cameraFile));
        // If no installed app can handle the capture intent, a toast is shown instead of starting
        // one.
        if (intent.resolveActivity(getPackageManager()) == null) {
            ToastUtil.show(this, "你的手机系统暂时不支持图库的选择", Toast.LENGTH_LONG);
        } else {
            startActivityForResult(intent, REQUEST_CODE_CAMERA);
        }


    }

    public void selectPicFromLocal() {
        // Opens the image picker with 1 as its count argument; the chosen image comes back through
        // onSelectImageResult.
        ImagePicker.selectImages(this, 1, this);
    }

    public void sendFaceText(String context, org.json.JSONArray jaRet, String strFaceSum) {

    }

    /**
     * Only a failed text-to-date reply for this screen's own request tag is handled here. The
     * dialog closes and doWidthYuYi builds a fallback model.
     */
    @Override
    public void onDataError(String tag, String dataType, JSONObject jsonObject) {
        super.onDataError(tag, dataType, jsonObject);
        if (StringUtil.equalsIgnoreCase(getUniqueRequestClassName(), tag)) {
            if (StringUtil.equalsIgnoreCase(dataType, "me.melvalor.TextToDateWorker")) {
                endDialog();
                doWidthYuYi(false, jsonObject);
            }
        }
    }

    /**
     * Both outcomes open NewSchTodoAnndaysActivity with a YuYiModel and then finish this chat.
     * Success parses the reply body into the model and opens index 0. Failure creates a model
     * titled with without_alarm_me_desc and opens index 1. setSuccess records which case occurred.
     */
    void doWidthYuYi(boolean isSucess, JSONObject body){
        YuYiModel yuYiModel;
        if (isSucess) {
            yuYiModel = JSON.parseObject(body.toJSONString(), YuYiModel.class);
        } else {
            yuYiModel = new YuYiModel();
            yuYiModel.setTitle(without_alarm_me_desc);
        }
        yuYiModel.setSuccess(isSucess);
        if (isSucess){
            Bundle bundle = new Bundle();
            bundle.putSerializable("YuYiModel", yuYiModel);
            bundle.putInt("currIndex", 0);
            startActivity(NewSchTodoAnndaysActivity.class, bundle);
            finish();
        }else {
            Bundle bundle = new Bundle();
            bundle.putInt("currIndex", 1);
            bundle.putSerializable("YuYiModel", yuYiModel);
            startActivity(NewSchTodoAnndaysActivity.class, bundle);
            finish();
        }
    }

    /**
     * 服务端数据回调
     * @param tag
     * @param dataType
     * @param jsonObject
     */
    @Override
    public void onDataSucess(String tag, String dataType, JSONObject jsonObject) {
        // Routes server replies by tag, compared ignoring case. chat_userinfo and myself_userinfo
        // open FriendinfoActivity, chat_strager stores the peer as a stranger, and
        // chat_view_new_schedule saves or opens a schedule.
        super.onDataSucess(tag, dataType, jsonObject);
        if (tag.equalsIgnoreCase("chat_userinfo")) {
            endDialog();
            String isfri = jsonObject.getString("isfri");
            SerializableMap map = new SerializableMap();
            map.setMap(jsonObject);
            Bundle bundle = new Bundle();
            // An isfri value of "0" adds the toAddFriend marker; both cases pass jubao 1 and the
            // profile map.
            if (isfri.equalsIgnoreCase("0")) {
                bundle.putSerializable("map", map);
                bundle.putString("toAddFriend", "toAddFriend");
                bundle.putInt("jubao", 1);
            } else {
                bundle.putInt("jubao", 1);
                bundle.putSerializable("map", map);
            }
            startActivity(FriendinfoActivity.class, bundle);
        } else if (tag.equalsIgnoreCase(getUniqueRequestClassName())) {
            // Replies tagged with this screen's unique request name are told apart by dataType:
            // favorite saved, group-top saved, or the text-to-date result handed to doWidthYuYi.
            if (dataType.equalsIgnoreCase("save_favorite")) {
                endDialog();
                ToastUtil.show(this, "收藏成功", Toast.LENGTH_SHORT);
            } else if (dataType.equalsIgnoreCase("save_grp_top")) {
                endDialog();
                ToastUtil.show(this, "加入公告栏成功", Toast.LENGTH_SHORT);
            } else if (StringUtil.equalsIgnoreCase(dataType, "me.melvalor.TextToDateWorker")) {
                endDialog();
                doWidthYuYi(true, jsonObject);
            }
        } else if (tag.equalsIgnoreCase("myself_userinfo")) {

            // myself_userinfo opens the same profile screen, with a myself marker in the bundle.
            SerializableMap map = new SerializableMap();
            map.setMap(jsonObject);
            Bundle bundle = new Bundle();
            bundle.putSerializable("map", map);
            bundle.putString("myself", "myself");
            startActivity(FriendinfoActivity.class, bundle);

        } else if (tag.equalsIgnoreCase("chat_strager")) {
            // Saves the fetched stranger under the id converted by StringUtil.getHXId, using empty
            // strings for a missing name or img, then shows the nickname in the header.
            String nameID = StringUtil.getHXId(jsonObject.getString("id"));
            User user = new User(nameID);
            user.setNick(StringUtil.getDefaultValueFromMap(jsonObject, "name", "").toString());
            user.setAvatar(StringUtil.getDefaultValueFromMap(jsonObject, "img", "").toString());
            strangerDao.saveContact(user);
            user_nick.setText(user.getNick());
        } else if (tag.equalsIgnoreCase("chat_view_new_schedule")) {
            endDialog();
            String sch_id = jsonObject.getString("id");
            CalendarDao calendarDao = new CalendarDao(context);
            int pkid = calendarDao.getPkidByMongoid(sch_id);
            // getPkidByMongoid returns -1 when no local row has this server id. Only then is the
            // schedule built from the reply and saved; otherwise the existing local row is opened.
            if (pkid == -1) {
                // 保存日程
                SchNewBean schNewBean = new SchNewBean();
                // The logged-in user id is parsed as an int, so it must be numeric.
                schNewBean.setUserid(Integer.parseInt(MyPreference.getInstance().getLoginUserId()));
                schNewBean.setTitle(jsonObject.getString("title"));
                schNewBean.setIspriv(jsonObject.getString("ispriv"));
                schNewBean.setIsmeet(jsonObject.getString("ismeet"));
                schNewBean.setIsday(jsonObject.getString("isday"));
                schNewBean.setStar(jsonObject.getString("star"));
                schNewBean.setIsend(Integer.valueOf(jsonObject.getString("isend")));
                schNewBean.setSt(jsonObject.getString("st"));
                schNewBean.setEt(jsonObject.getString("et"));
                schNewBean.setTzid(jsonObject.getString("tzid"));
                schNewBean.setRefun(jsonObject.getString("refun"));
                schNewBean.setRepeat(jsonObject.getString("repeat"));
                schNewBean.setRedesc(jsonObject.getString("redesc"));
                schNewBean.setRrule(jsonObject.getString("rrule"));
                schNewBean.setIsre(Integer.valueOf(jsonObject.getString("isre")));
                schNewBean.setIs_cd(jsonObject.getIntValue("is_cd"));
                int sch_type = jsonObject.getIntValue("sch_type");
                // A sch_type of 0, which getIntValue also returns for a missing key, is stored as
                // 1.
                if (sch_type == 0) {
                    sch_type = 1;
                }
                schNewBean.setSch_type(sch_type);
                schNewBean.setCt_json(jsonObject.getString("ct_json"));
                schNewBean.setUser_org_map(jsonObject.getString("user_org_map"));
                // 待办
                String todoStr = jsonObject.getString("todo_info");
                if (StringUtil.isNotNull(todoStr)) {
                    JSONObject todo = JSON.parseObject(todoStr);
                    if (todo != null) {
                        String mongo_id = todo.getString("id");
                        if (StringUtil.isNotNull(mongo_id)) {
                            schNewBean.setTodo_mong_id(mongo_id);
                            schNewBean.setTodo_info(todoStr);
                        }
                    }
                }

                // Only the first flag is stored; an empty or missing list stores the default label
                // "工作".
                JSONArray flaglst = jsonObject.getJSONArray("flaglst");
                if (flaglst != null && flaglst.size() > 0) {
                    schNewBean.setFlaglst(flaglst.getString(0));
                } else {
                    schNewBean.setFlaglst("工作");
                }
                schNewBean.setAlarm(jsonObject.getString("alarm"));
                // An empty alm_lst falls back to the alarm value.
                if (StringUtil.isNotNull(jsonObject.getString("alm_lst"))) {
                    schNewBean.setAlm_lst(jsonObject.getString("alm_lst"));
                } else {
                    schNewBean.setAlm_lst(jsonObject.getString("alarm"));
                }
                schNewBean.setAddr(jsonObject.getString("addr"));
                schNewBean.setDesc(jsonObject.getString("desc"));

                // Year, month and day come from st in the schedule's own time zone. Calendar.MONTH
                // counts from 0, so March gives 2 and is stored as 3.
                Calendar calendar = DateUtil.getCalFromUtcMsTzid(StringUtil.parseLong(jsonObject.getString("st")), jsonObject.getString("tzid"));
                schNewBean.setYear(calendar.get(Calendar.YEAR));
                schNewBean.setMonth(calendar.get(Calendar.MONTH) + 1);
                schNewBean.setDay(calendar.get(Calendar.DAY_OF_MONTH));
                // Both c and m are set from the reply's c field.
                schNewBean.setC(jsonObject.getLongValue("c"));
                schNewBean.setM(jsonObject.getLongValue("c"));
                schNewBean.setSync_flag(1);
                schNewBean.setMongo_id(sch_id);
                String sysId = jsonObject.getString("sysid");
                // A missing sysid is stored as "0".
                if (StringUtil.isNotNull(sysId)) {
                    schNewBean.setEvent_id(sysId);
                } else {
                    schNewBean.setEvent_id("0");
                }

                // Meeting fields apply only when ismeet is "1". The group id is set only when
                // non-empty. u_ids is parsed as a JSON list of strings and joined with commas, and
                // it is left unset when the list is empty.
                if (jsonObject.getString("ismeet").equalsIgnoreCase("1")) {
                    schNewBean.setRef(jsonObject.getString("refid"));
                    schNewBean.setHx_grpid(jsonObject.getString("hx_grpid"));
                    String grpid = jsonObject.getString("grpid");
                    if (!grpid.equalsIgnoreCase("")) {
                        schNewBean.setGrpid(Integer.valueOf(grpid));
                    }
                    List<String> ids = JSON.parseObject(jsonObject.getString("u_ids"), new TypeReference<List<String>>() {
                    });
                    if (ids.size() > 0) {
                        schNewBean.setUserlst(StringUtil.join(ids, ","));
                    }
                    schNewBean.setMeet_json(jsonObject.toJSONString());
                }

                // The voice path and each image path from imglst become attachments for the
                // schedule table; they are saved after the schedule row has its local id.
                List<AttBean> attList = new ArrayList<>();
                if (StringUtil.isNotNull(jsonObject.getString("voice"))) {
                    AttBean attBean = new AttBean();
                    attBean.setFlag(11);
                    attBean.setHttp_path(jsonObject.getString("voice"));
                    attBean.setTbl_name("schedule");
                    attBean.setFile_type("table_voice");
                    attList.add(attBean);
                }
                if (StringUtil.isNotNull(jsonObject.getString("imglst"))) {
                    List<String> imgList = StringUtil.strToList(jsonObject.getString("imglst"));
                    for (String imgStr : imgList) {
                        AttBean attBean = new AttBean();
                        attBean.setFlag(11);
                        attBean.setHttp_path(imgStr);
                        attBean.setTbl_name("schedule");
                        attBean.setFile_type("table_img");
                        attList.add(attBean);
                    }
                }

                JSONObject sender = jsonObject.getJSONObject("sender");
                // sender is stored only when it carries a non-zero id.
                if (sender != null && sender.getIntValue("id") != 0) {
                    schNewBean.setSender(sender.toJSONString());
                }

                // saveSchedule returns the local id. That id becomes the bean's id, the owner of
                // the attachments and the sch_id passed to SchLocalViewActivity.
                int sch_id_int = calendarDao.saveSchedule(schNewBean);
                schNewBean.setId("" + sch_id_int);

                if (attList.size() > 0) {
                    AttDao attDao = new AttDao(MyApp.applicationContext);
                    attDao.saveAttList(attList, sch_id_int);
                }

                // The schedule is expanded into its days, and the main calendar is refreshed if
                // the main screen is alive. The local view then opens with SELECT_TIME and
                // from=self.
                SchUtils.splitSchDays(MyApp.applicationContext, schNewBean);
                if (MainActivity.instance != null) {
                    MainActivity.instance.RefreshCalendar(null);
                }
                Intent intent = new Intent(this.context,
                        SchLocalViewActivity.class);
                intent.putExtra("sch_id", "" + sch_id_int);
                intent.putExtra("selectTime", MyPreference.getInstance().getStringValue("SELECT_TIME"));
                intent.putExtra("from", "self");
                this.context.startActivity(intent);
            } else {
                Intent intent = new Intent(this.context,
                        SchLocalViewActivity.class);
                intent.putExtra("sch_id", "" + pkid);
                intent.putExtra("selectTime", MyPreference.getInstance().getStringValue("SELECT_TIME"));
                intent.putExtra("from", "self");
                this.context.startActivity(intent);
            }


        }
    }

    /**
     * Records the root layout's bottom edge on the first focus gain while mScreenHeight is still 0
     * or less; later focus changes keep that first value.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        if (hasFocus && mScreenHeight <= 0) {
            // 获得屏幕整体高度
            mMainContainer.getGlobalVisibleRect(tmp);
            mScreenHeight = tmp.bottom;
        }
    }

    /**
     * Bottom edge of the input bar in screen coordinates, read through the shared tmp Rect.
     */
    private int getInputBottom() {
        rl_bottom.getGlobalVisibleRect(tmp);
        return tmp.bottom;
    }

    /**
     * Gap between the root layout's bottom and the input bar's bottom. With mScreenHeight 1920 and
     * the bar ending at 1100 it returns 820. Before the first focus mScreenHeight is 0, so the
     * result is 0 minus the bar's bottom.
     */
    private int getDistanceFromInputToBottom() {
        return mScreenHeight - getInputBottom();
    }

    @Override
    public void onSelectImageResult(List<LocalImageHelper.LocalFile> images) {
        if (images != null && images.size() > 0) {
            sendPicByUri(Uri.parse(images.get(0).getOriginalUri()));
        }
    }
}
