/*
 * Displays one schedule or meeting fetched from the server by the sch_id intent extra, lets the
 * viewer comment on it with text, @mentions and up to three images, and offers edit, delete and
 * share actions. onCreate reads the extras and calls loadSchedule. Every server reply comes back
 * through onDataSucess or onDataError, which dispatch on the request name and action code; the
 * schedule reply goes to doSchData, which fills the views, stores the JSON in mymap and requests
 * the comment list. The fields doSchData sets (mymap, userid, hx_grpid, isEdit, commentPostId) are
 * read later by the click handlers, the popup menu and the comment editor. A comment is posted by
 * sendComment on a background thread: putPicturs uploads each picture with an ImageThread and
 * waits on a CountDownLatch, then sendAll posts the text and image keys, and the reply reloads the
 * list.
 */
package cn.com.fensanix.vxia.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.StrikethroughSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.fensanix.vxia.R;
import cn.com.fensanix.vxia.adapter.CommentAdapter;
import cn.com.fensanix.vxia.adapter.CommentGridViewAdapter;
import cn.com.fensanix.vxia.adapter.GroupPopAdapter;
import cn.com.fensanix.vxia.adapter.SchGridViewAdapter;
import cn.com.fensanix.vxia.adapter.SchviewlMemberAdapter;
import cn.com.fensanix.vxia.base.AbstractActivity;
import cn.com.fensanix.vxia.base.MyApp;
import cn.com.fensanix.vxia.bean.AttBean;
import cn.com.fensanix.vxia.bean.CommentBean;
import cn.com.fensanix.vxia.bean.InviterBean;
import cn.com.fensanix.vxia.bean.SchNewBean;
import cn.com.fensanix.vxia.bean.SerializableMap;
import cn.com.fensanix.vxia.bean.TodoBean;
import cn.com.fensanix.vxia.bean.UserBean;
import cn.com.fensanix.vxia.cache.MyPreference;
import cn.com.fensanix.vxia.constants.Constants;
import cn.com.fensanix.vxia.controller.MediaManager;
import cn.com.fensanix.vxia.db.AttDao;
import cn.com.fensanix.vxia.db.CalendarDao;
import cn.com.fensanix.vxia.db.GroupDao;
import cn.com.fensanix.vxia.domain.Group;
import cn.com.fensanix.vxia.list.MyGridView;
import cn.com.fensanix.vxia.manager.LoginManager;
import cn.com.fensanix.vxia.manager.WXManager;
import cn.com.fensanix.vxia.server.ConnServer;
import cn.com.fensanix.vxia.server.ServerUtil;
import cn.com.fensanix.vxia.util.AlarmUtils;
import cn.com.fensanix.vxia.util.AppUtils;
import cn.com.fensanix.vxia.util.ChatUtils;
import cn.com.fensanix.vxia.util.DateUtil;
import cn.com.fensanix.vxia.util.DensityUtil;
import cn.com.fensanix.vxia.util.DialogUtil;
import cn.com.fensanix.vxia.util.ImageUtils;
import cn.com.fensanix.vxia.util.IntegerUtil;
import cn.com.fensanix.vxia.util.LongUtil;
import cn.com.fensanix.vxia.util.NetWorkUtil;
import cn.com.fensanix.vxia.util.PingYinUtil;
import cn.com.fensanix.vxia.util.StringUtil;
import cn.com.fensanix.vxia.util.ToastUtil;
import cn.com.fensanix.vxia.util.UrlUtil;
import cn.com.fensanix.vxia.util.UserUtils;
import cn.com.fensanix.vxia.util.VipUtils;
import cn.com.fensanix.vxia.util.VoiceUtils;
import cn.com.fensanix.vxia.util.HandlerWhatsManage;
import cn.com.fensanix.vxia.view.MyListView;
import cn.com.fensanix.vxia.view.MyScorllView;
import cn.com.melvalor.baselib.utils.LocalImageHelper;
import cn.ucloud.ufilesdk.Callback;
import cn.ucloud.ufilesdk.UFileRequest;
import cn.ucloud.ufilesdk.UFileSDK;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

import org.xutils.x;
import picker.ImagePicker;
import ufile.FileHashUtil;

/**
 * The screen is itself the scroll listener for scrollView and the callback target of ImagePicker,
 * so picked images arrive in onSelectImageResult below.
 */
public class ScheduleViewActivity extends AbstractActivity implements MyScorllView.OnScrollListener, ImagePicker.ActionCallback {
    /**
     * Request codes given to startActivityForResult and matched again in onActivityResult; each
     * must stay distinct from the others so a returning result is routed to the right branch.
     */
    private static final int REQUEST_CODE_STAR = 2;
    private static final int REQUEST_CODE_ALARM = 6;
    public static final int RESULT_AT_CODE = 13;

    /**
     * Set to this activity in onCreate and set back to null in onDestroy. If two instances exist,
     * the later one overwrites the reference, and destroying either one clears it.
     */
    public static ScheduleViewActivity instant = null;

    /**
     * sch_id comes from the intent and the screen finishes when it is empty. userid, isend, isMeet
     * and hx_grpid are overwritten from the server JSON in doSchData, and until then keep the
     * defaults given here. ref_id may be replaced by sch_id in the edit path of showWindow.
     */
    private String sch_id, ref_id = "", userid = "", selectTime, from, hx_grpid = "", org_id, delstr = "", isend = "0", isMeet = "0";
    @ViewInject(R.id.schedule_view_share_weixin)
    LinearLayout add_weixin_lay;

    /**
     * Set just before the member screen is opened; onResume then reloads the schedule once and
     * clears the flag, so returning from any other screen does not reload.
     */
    private boolean isRefresh = false;
    // 定义一个弹窗
    private PopupWindow pop;
    /**
     * The title bar and scroll view stay hidden from onCreate until doSchData has rendered a
     * reply. righrMoreImgeview is the menu button whose visibility doSchData sets from the sender
     * and participant checks.
     */
    private View mainView_sch_view_title_lay, mainView_schview_scrollview, righrMoreImgeview;
    private ListView poplist;
    /**
     * Main-thread handler created in onCreate; timerSend, the comment adapters and the share path
     * all post to it, and the message codes it understands are listed at its creation.
     */
    private Handler mHandler;
    /**
     * One builder reused by showDelDialog; each call overwrites its title, message and buttons
     * before showing, so nothing from an earlier dialog carries over.
     */
    private android.app.AlertDialog.Builder dialog;
    /**
     * Created lazily before the local database is used, both in loadToDb and before the edit-lock
     * request in the popup menu.
     */
    private CalendarDao calendarDao;
    @ViewInject(R.id.schedule_view_dateTextView)
    TextView time_date_TextView;
    @ViewInject(R.id.schedule_view_stime_bottom)
    TextView stime_text_bottom;// 9:00日开始 用大的
    @ViewInject(R.id.schedule_view_etime_bottom)
    TextView etime_text_bottom;// 9:00日结束 用大的
    @ViewInject(R.id.schedule_view_stime_top)
    TextView stime_text_top;// 1-2-8日周几开始 用小的
    @ViewInject(R.id.schedule_view_etime_top)
    TextView etime_text_top;// 1-2-8日周几结束 用小的
    @ViewInject(R.id.schedule_view_time_split_layout)
    View time_split_layout;// 截至与开始等之间的分割线
    @ViewInject(R.id.schedule_view_time_all_layout)
    LinearLayout time_all_layout;
    // 附件
    @ViewInject(R.id.schedule_view_fujian_layout)
    LinearLayout fujian_layout;
    @ViewInject(R.id.schedule_view_fujian_title)
    TextView fujian_textview;
    private TodoBean todoBean = null;
    @ViewInject(R.id.schedule_view_star_lay)
    RelativeLayout star_lay;
    @ViewInject(R.id.schedule_view_star)
    TextView star_text;
    @ViewInject(R.id.schedule_view_star_textview)
    TextView star_textview;
    @ViewInject(R.id.schedule_view_repeat_lay)
    RelativeLayout repeat_lay;
    @ViewInject(R.id.schedule_view_repeat)
    TextView repeat_text;
    @ViewInject(R.id.schedule_view_alarm_textview)
    TextView alarm_imageview;
    @ViewInject(R.id.schedule_view_alarm_lay)
    RelativeLayout alarm_lay;
    @ViewInject(R.id.schedule_view_alarm)
    TextView alarm_text;
    @ViewInject(R.id.schedule_view_title)
    TextView title_text;
    @ViewInject(R.id.schedule_view_addr_lay)
    RelativeLayout addr_lay;
    @ViewInject(R.id.schedule_view_addr)
    TextView addr_text;
    @ViewInject(R.id.schedule_view_desc)
    TextView desc_text;
    @ViewInject(R.id.schedule_view_pri_lay)
    RelativeLayout pri_lay;
    @ViewInject(R.id.schedule_view_member_lay)
    RelativeLayout member_lay;
    @ViewInject(R.id.schedule_view_member)
    TextView member_text;
    @ViewInject(R.id.schedule_view_star_image)
    ImageView star_imageview;
    @ViewInject(R.id.schedule_view_sender)
    TextView sender_text;
    @ViewInject(R.id.schedule_view_owner_lay)
    RelativeLayout owner_lay;
    @ViewInject(R.id.schedule_view_owner)
    TextView owner_text;
    @ViewInject(R.id.schedule_view_picture)
    LinearLayout picture_lay;
    @ViewInject(R.id.schedule_view_voice)
    ImageView voice_ImageView;
    @ViewInject(R.id.schedule_view_comment_listview)
    MyListView comment_listview;
    private CommentAdapter commentAdapter;
    /**
     * Target of handler message code 2: it takes focus and the keyboard is hidden from it,
     * whatever view the message carries.
     */
    @ViewInject(R.id.schview_hide_edit)
    EditText hide_text;
    @ViewInject(R.id.schedule_view_talk_above_imageview)
    ImageView talk_above_imageview;
    @ViewInject(R.id.schedule_view_talk)
    RelativeLayout join_talk_lay;
    @ViewInject(R.id.schedule_view_talk_lay)
    LinearLayout talk_lay;
    @ViewInject(R.id.schedule_view_share)
    RelativeLayout join_sch_lay;
    @ViewInject(R.id.schedule_view_share_lay)
    RelativeLayout share_lay;
    @ViewInject(R.id.schedule_view_talk_text)
    TextView talk_text;
    /**
     * Holds the last schedule JSON accepted by doSchData. The cd toggle and the save_schedule
     * reply cast its map to JSONObject, and the member screen receives it as a serializable extra.
     */
    private SerializableMap mymap;
    /**
     * Built from the participants list in the meeting branch of doSchData; its length becomes the
     * member count of the group saved on a save_group reply, or 0 if no meeting has been loaded.
     */
    private String[] hx_member;
    @ViewInject(R.id.schview_scrollview)
    MyScorllView scrollView;
    @ViewInject(R.id.schedule_view_flag)
    TextView flag_text;
    @ViewInject(R.id.sch_view_member_gridview)
    MyGridView member_gridview;
    @ViewInject(R.id.schedule_view_other_stime)
    TextView other_stime_text;
    @ViewInject(R.id.schedule_view_other_etime)
    TextView other_etime_text;
    private ProgressDialog progressDialog;
    @ViewInject(R.id.schedule_view_comment_layout)
    LinearLayout comment_list_layout;// 评论列表的最外layout

    /**
     * Starts true and is only ever set to false: for repeat instances (isre == 1) or when the
     * sender is the current user and their own entry in userlst has flag "1". It decides whether
     * the popup menu offers the edit row.
     */
    private boolean isEdit = true;
    private SchviewlMemberAdapter schviewlMemberAdapter;
    /**
     * Start date of the loaded schedule in yyyy-MM-dd form; refreshList parses it to pick the
     * month to reload.
     */
    private String time = "";// 某天格式
    @ViewInject(R.id.schedule_view_member_text)
    TextView member_view_text;
    @ViewInject(R.id.schedule_view_mygridview)
    MyGridView schGridview;
    private SchGridViewAdapter schGridViewAdapter;
    /**
     * Built from the imglst URLs of the schedule and handed whole to ShowPicActivity with the
     * tapped position.
     */
    private List<LocalImageHelper.LocalFile> sch_pictures = new ArrayList<LocalImageHelper.LocalFile>();
    /**
     * Images picked for the comment being written. At most three are allowed by the picker limit;
     * the list is cleared when the comment dialog is dismissed and read by putPicturs when
     * sending.
     */
    private List<LocalImageHelper.LocalFile> comment_pictures = new ArrayList<LocalImageHelper.LocalFile>();
    private GridView commentEditGridView;
    private CommentGridViewAdapter commentGridViewAdapter;
    /**
     * Set to refid when the schedule has one, otherwise to sch_id. It keys the comment list, the
     * comment post and the @ picker, and an empty value stops both loading and posting.
     */
    private String commentPostId = "";// 评论时的post_id
    private int isre = 0;
    /**
     * Despite the name, this is the bottom comment editor dialog built by showCommentEditLay; the
     * title-bar back button dismisses it first instead of leaving the screen.
     */
    private Dialog shareDialog;
    @ViewInject(R.id.view_lay)
    LinearLayout view_lay;
    private String ownerStr = "";
    private String isCheck = "0";// 1：选中@后，0：没有选中@
    /**
     * Placeholder input shown first in the comment dialog. On the first typed character its text
     * moves to realEditText and it is hidden, so every later read uses realEditText.
     */
    private EditText editText;
    private EditText realEditText;// 真正输入的edittext
    private LinearLayout check_lay, imageSelect, imageAT;
    private ImageView checkImageview;
    /**
     * One Timer shared by every timerSend call, created on first use; its tasks run off the main
     * thread and only post messages to mHandler.
     */
    private Timer timer;// 延时发送消息的timer
    private LinearLayout send_layout;
    private List<InviterBean> atList;
    @ViewInject(R.id.schedule_view_sys_lay)
    RelativeLayout schedule_view_sys_lay;
    @ViewInject(R.id.schedule_view_cd_layout)
    LinearLayout cd_layout;
    @ViewInject(R.id.schedule_view_cd_imageview)
    ImageView cd_layout_image;

    /**
     * Toggles the is_cd value of the schedule on the server. Only team-edition VIP users get past
     * the first check, and only when the sender in mymap is the logged-in user. The local mymap is
     * flipped only when the save_schedule reply succeeds.
     */
    @Event(type = View.OnClickListener.class, value = {R.id.schedule_view_cd_layout})
    private void cdOnclick(View view) {
        // vip专属
        if (!UserUtils.isVipTeamEdition()) {
            VipUtils.goToTeamSharingEditionIntroduce();
            return;
        }
        if (mymap == null || mymap.getMap() == null) {
            return;
        }
        // 该功能仅限发起人设置
        JSONObject senderjson = ((JSONObject) mymap.getMap()).getJSONObject("sender");
        if (senderjson == null) {
            return;
        } else {
            if (!UserUtils.isCurrentLoginUser(senderjson.getString("id"))) {
                return;
            }
        }
        String signsTr = UrlUtil.getMysessPostUrl("save_schedule");
        ContentValues parMap = new ContentValues();
        parMap.put("id", ((JSONObject) mymap.getMap()).getString("id"));
        // Sends the opposite of the current value, e.g. is_cd 0 sends "1" and any non-zero value
        // sends "0".
        parMap.put("is_cd", String.valueOf(((JSONObject) mymap.getMap()).getIntValue("is_cd") == 0 ? 1 : 0));
        if (StringUtil.isNotNull(org_id)) {
            parMap.put("org_id", org_id);
        }
        parMap.put("vx_ver", "20160421");
        showCustomProgressDialog(this, "", true, true);
        // The reply comes back under this class's request name with action code save_schedule:
        // success flips mymap and redraws the row, failure shows a toast in onDataError.
        ConnServer.postAsyncMySess(signsTr, 10000, parMap, getUniqueRequestClassName(), "save_schedule");
    }

    /**
     * The chosen alarm returns in onActivityResult under REQUEST_CODE_ALARM. doSchData makes this
     * row clickable only when the from extra is "self".
     */
    @Event(type = View.OnClickListener.class, value = {R.id.schedule_view_alarm_lay})
    private void alarmOnclick(View view) {
        Intent intent = new Intent(this, ScheduleAlarmActivity.class);
        startActivityForResult(intent, REQUEST_CODE_ALARM);
    }

    /**
     * The chosen star returns in onActivityResult under REQUEST_CODE_STAR; like the alarm row,
     * this one is clickable only for from "self".
     */
    @Event(type = View.OnClickListener.class, value = {R.id.schedule_view_star_lay})
    private void starOnclcik(View view) {
        Intent intent = new Intent(this, ScheduleStarActivity.class);
        startActivityForResult(intent, REQUEST_CODE_STAR);
    }

    /**
     * Opens the member screen with the current JSON and state. isRefresh is set first so onResume
     * reloads the schedule on return, because members may have changed there.
     */
    @Event(type = View.OnClickListener.class, value = {R.id.schedule_view_member_lay})
    private void memberOnclick(View view) {
        //会议 vip专属
        if (!UserUtils.isVipTeamEdition()) {
            VipUtils.goToTeamSharingEditionIntroduce();
            return;
        }
        isRefresh = true;
        Bundle bundle = new Bundle();
        bundle.putSerializable("map", mymap);
        bundle.putString("sch_id", sch_id);
        bundle.putString("userid", userid);
        bundle.putString("isend", isend);
        startActivity(ScheduleMemberActivity.class, bundle);
    }

    @Event(type = View.OnClickListener.class, value = {R.id.schedule_view_fujian_layout})
    private void fujianOnClick(View view) {
        if (todoBean != null) {
            Bundle bundle = new Bundle();
            bundle.putString("selectTime", selectTime);
            bundle.putInt("onlyIndex", 2);
            bundle.putBoolean("isShow", true);
            bundle.putSerializable("todoBean", todoBean);
            startActivity(NewSchTodoAnndaysActivity.class, bundle);
        } else {
            ToastUtil.showLengthLong("找不到该附件");
        }
    }

    /**
     * For the schedule owner (userid equals the login id), an empty hx_grpid shows the creating
     * progress dialog and an existing one opens the group chat. A non-owner with no group opens a
     * direct chat to the owner; a non-owner when a group exists gets no action.
     */
    @Event(type = View.OnClickListener.class, value = {R.id.schedule_view_talk})
    private void talkOnclick(View view) {
        if (userid.equalsIgnoreCase(MyPreference.getInstance().getLoginUserId())) {
            if (hx_grpid.equalsIgnoreCase("")) {
                talkToBegin();
            } else {
                joinTalk();
            }
        } else {
            if (hx_grpid.equalsIgnoreCase("")) {
                talkToOwner();
            }
        }
    }

    @Event(type = View.OnClickListener.class, value = {R.id.schedule_view_share})
    private void shareOnclick(View view) {
        showShare();
    }

    @Event(type = View.OnClickListener.class, value = {R.id.schedule_view_share_weixin})
    private void shareOnclick2(View view) {
        showShare();
    }

    /**
     * Tapping the title scrolls the page back to the top.
     */
    @Event(type = View.OnClickListener.class, value = {R.id.schedule_view_title})
    private void titleOnClick(View view) {
        scrollView.scrollTo(0, 0);
    }

    /**
     * Visitors are sent to the login dialog, and without network only a notice appears. Otherwise
     * a new UFileSDK is made before the editor opens, because ImageThread uploads read that field.
     */
    @Event(type = View.OnClickListener.class, value = {R.id.schedule_view_comment_layout})
    private void commentOnclick(View view) {
        if (LoginManager.INSTANCE.isVisitorsLogin()) {
            DialogUtil.goLoginDialog(context, 0, true);
        } else {
            if (NetWorkUtil.netState(context)) {
                // The reply path in mHandler also creates it before showCommentEditLay; any new
                // way into the editor needs the same step, or uploads would use a missing or old
                // SDK.
                uFileSDK = new UFileSDK("imgs", ".cn-bj.ufileos.com");
                showCommentEditLay();
            } else {
                ToastUtil.showLengthLong(getString(R.string.sch_comment_notice));
            }
        }
    }

    @Override
    protected void onCreate(Bundle saveInstance) {
        super.onCreate(saveInstance);
        setContentView(R.layout.activity_schedule_view);
        // Must run before any @ViewInject field is touched; setTitleBar and everything after
        // depend on the injected views.
        x.view().inject(this);// 注入view和事件
        setTitleBar();// 设置标题栏
        // Publishes this instance for other screens; cleared again in onDestroy.
        instant = this;
        mainView_sch_view_title_lay = findViewById(R.id.sch_view_title_lay);
        // The main content stays hidden until doSchData has a valid reply, so an empty layout is
        // never shown while loading.
        mainView_sch_view_title_lay.setVisibility(View.GONE);
        mainView_schview_scrollview = findViewById(R.id.schview_scrollview);
        mainView_schview_scrollview.setVisibility(View.GONE);
        schGridViewAdapter = new SchGridViewAdapter(context);
        schGridview.setAdapter(schGridViewAdapter);
        // 设置选中时的颜色
        schGridview.setSelector(R.color.white);
        member_view_text.setText("查看");

        // Codes 1 and 2 come from timerSend (1 focuses msg.obj and shows the keyboard, 2 hides it
        // from hide_text). COMMENT_IMAGE_DEL removes the picked image at arg1. The two comment
        // codes come from CommentAdapter for delete and reply.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 2:
                        if (hide_text != null) {
                            hide_text.requestFocus();
                            AppUtils.hideInputMode(context, hide_text);
                        }
                        break;
                    case Constants.COMMENT_IMAGE_DEL:
                        // arg1 is the adapter position of the removed image; the adapter is
                        // rebuilt from the list instead of being edited in place, so positions
                        // stay in step with comment_pictures.
                        int position = msg.arg1;
                        if (comment_pictures != null && comment_pictures.size() > 0) {
                            comment_pictures.remove(position);
                            if (commentGridViewAdapter != null) {
                                commentGridViewAdapter.clear();
                                commentGridViewAdapter.addBeas(comment_pictures);
                                commentGridViewAdapter.notifyDataSetChanged();
                            }

                            // Once the last image is removed, the grid is hidden so the dialog
                            // shrinks back to text only.
                            if (comment_pictures.size() == 0 && commentEditGridView != null) {
                                commentEditGridView.setVisibility(View.GONE);
                            }
                        }
                        break;
                    case 1:
                        // A message without a view is dropped; the early return also skips
                        // super.handleMessage.
                        if (msg.obj == null) {
                            return;
                        }
                        View view = (View) msg.obj;
                        view.requestFocus();
                        AppUtils.showInputMode(context, view);
                        break;
                    case HandlerWhatsManage.HANDLER_DEL_COMMENT:
                        // 删除评论
                        if (msg.obj == null) {
                            return;
                        }
                        showDelDialog((CommentBean) msg.obj);
                        break;
                    case HandlerWhatsManage.HANDLER_CALL_COMMENT:
                        // 回复评论
                        if (msg.obj == null) {
                            return;
                        }
                        // 弹出软键盘
                        uFileSDK = new UFileSDK("imgs", ".cn-bj.ufileos.com");
                        // A reply opens the editor like a new comment and then, when the commenter
                        // has both id and name, pre-inserts them as an @mention.
                        showCommentEditLay();
                        CommentBean commentBean = (CommentBean) msg.obj;
                        String at_uid = commentBean.getUserid();
                        String at_name = commentBean.getName();
                        if (StringUtil.isNotNull(at_uid) && StringUtil.isNotNull(at_name)) {
                            showAtList(at_uid, at_name);
                        }
                        break;
                }
                super.handleMessage(msg);
            }
        };
        dialog = new android.app.AlertDialog.Builder(this);
        // All five extras may be absent; sch_id is checked below, while from and selectTime are
        // used later in doSchData without a null check, so callers are expected to pass them.
        sch_id = getIntent().getStringExtra("sch_id");
        ref_id = getIntent().getStringExtra("ref_id");
        selectTime = getIntent().getStringExtra("selectTime");
        from = getIntent().getStringExtra("from");
        org_id = getIntent().getStringExtra("org_id");
        // Defaults to 0 when not passed; later code only compares it with 303 to widen the menu
        // and edit rights for users who are not the sender.
        schpow_friend_for_me = getIntent().getIntExtra("schpow_friend_for_me", 0);
        // Created before the sch_id check so the field is never null, even on a screen that
        // finishes at once.
        mymap = new SerializableMap();
        // Without a schedule id there is nothing to load, and the return keeps the adapters,
        // listeners and request below from running.
        if (StringUtil.isNull(sch_id)) {
            finish();
            return;
        }
        // The adapter gets mHandler so its delete and reply actions come back as
        // HANDLER_DEL_COMMENT and HANDLER_CALL_COMMENT messages.
        commentAdapter = new CommentAdapter(context, mHandler);
        comment_listview.setAdapter(commentAdapter);

        scrollView.setOnScrollListener(this);
        // Hidden until set_is_cd decides from the loaded schedule whether it applies.
        cd_layout.setVisibility(View.GONE);

        // 加载日程
        loadSchedule();

        // A tap opens the viewer with the full picture list and the tapped position; isShow 0 is
        // passed as a fixed value.
        schGridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                Intent intent = new Intent(context, ShowPicActivity.class);
                intent.putExtra("pictures_ls", (Serializable) sch_pictures);
                intent.putExtra("index", position);
                intent.putExtra("isShow", 0);
                startActivity(intent);
            }
        });
        // The member grid only displays participants, so clicks, the pressed state and enabling
        // are all turned off.
        member_gridview.setClickable(false);
        member_gridview.setPressed(false);
        member_gridview.setEnabled(false);
    }

    private void setTitleBar() {
        // Any playing voice is reset first. If the comment dialog is open, back only closes it; a
        // second press leaves the screen.
        findViewById(R.id.new_title_back_layout).setOnClickListener(v -> {
            if (MediaManager.getIsplay()) {
                MediaManager.reSet();
            }
            if (shareDialog != null && shareDialog.isShowing()) {
                shareDialog.dismiss();
            } else {
                finish();
            }
        });
        // The more button opens the edit/delete popup; its visibility is decided per schedule in
        // doSchData.
        righrMoreImgeview = findViewById(R.id.new_title_more_layout);
        righrMoreImgeview.setOnClickListener(v -> showWindow(v));
        findViewById(R.id.new_title_share_layout).setVisibility(View.GONE);
    }

    /**
     * Shows a progress dialog and fetches the schedule; visitors use the visitor endpoint without
     * org_id. Both replies are handed to doSchData by onDataSucess.
     */
    private void loadSchedule() {
        if (StringUtil.isNotNull(sch_id)) {
            showDialog(this);
            if (LoginManager.INSTANCE.isVisitorsLogin()) {
                ServerUtil.viewScheduleVisitiors(getUniqueRequestClassName(), sch_id);
            } else {
                ServerUtil.viewSchedule(getUniqueRequestClassName(), sch_id, org_id);
            }
        }
    }

    /**
     * Shows the cd row only for sch_type 1, 2 or 3 with isre 0 whose start day is after today. By
     * operator precedence the first test reads (not type 1/2/3) OR isre != 0, so sch_type 4, or a
     * repeat instance of any type, hides the row. The start day and today's date are compared as
     * strings, which orders correctly while both use the same yyyy-MM-dd form.
     */
    private void set_is_cd(JSONObject object) {
        int sch_type = object.getIntValue("sch_type");
        // This local shadows the isre field, so computing the row here never changes the field
        // that doSchData sets.
        int isre = object.getIntValue("isre");
        String stime = DateUtil.getStrFromUtcMs(object.getLongValue("st"), "yyyy-MM-dd");
        if (sch_type != 1 && sch_type != 2 && sch_type != 3 || isre != 0) {
            cd_layout.setVisibility(View.GONE);
        } else if (stime.compareTo(DateUtil.getTodayDate()) > 0) {
            cd_layout.setVisibility(View.VISIBLE);
            int isCd = object.getIntValue("is_cd");
            cd_layout.setVisibility(View.VISIBLE);
            // The checkbox image mirrors is_cd: 0 shows the unselected image and any other value
            // the selected one.
            if (isCd == 0) {
                cd_layout_image.setImageResource(R.drawable.melvalor_new_main_unselect);
            } else {
                cd_layout_image.setImageResource(R.drawable.melvalor_new_main_select);
            }
        } else {
            cd_layout.setVisibility(View.GONE);
        }

    }


    /**
     * Every reply first calls endDialog, whichever request it answers, so a progress dialog shown
     * for one request is closed by the next reply to arrive.
     */
    @Override
    public void onDataSucess(String requestName, String actionCode, JSONObject data) {
        super.onDataSucess(requestName, actionCode, data);
        endDialog();

        // Replies to this class's own requests are told apart by action code; the others are
        // matched by the request name alone.
        if (requestName.equalsIgnoreCase(getUniqueRequestClassName())) {
            if (actionCode.equalsIgnoreCase("view_schedule")) {
                doSchData(data);// view_schedule
            } else if (actionCode.equalsIgnoreCase("wx_view_schedule")) {
                doSchData(data);// view_schedule
            } else if (actionCode.equalsIgnoreCase("del_schedule")) {
                // After a delete, the owner (userid) is sent a chat message quoting the title. The
                // preference flag tells the friend calendar to refresh, and the screen closes.
                String hx_id = StringUtil.getHXId(userid);
                if (StringUtil.isNotNull(hx_id)) {
                    String msg = "我删除了日程\"" + title_text.getText().toString() + "\"！";
                    ChatUtils.sendTextChatMsg(hx_id, msg);
                }
                MyPreference.getInstance().setIntValue("NewSchOrTodoActivity_ForFriend_NeedRefresh_FriendCalendar", 1);
                finish();
            } else if (actionCode.equalsIgnoreCase("save_group")) {
                // 创建聊天室
                new Thread(new Runnable() {
                    public void run() {
                    }
                }).start();
                // Records the new group locally: the vx group id comes from the reply's id, the
                // admin is the current user, the member count comes from hx_member, and the pinyin
                // fields come from the empty nick. Then the group chat opens and this screen
                // closes.
                String userId = MyPreference.getInstance().getLoginUserId();
                GroupDao groupDao = new GroupDao(ScheduleViewActivity.this);
                Group group = new Group("1212");
                group.setVxgroupId(data.getString("id"));
                group.setNick("");
                String image = StringUtil.getDefaultValueFromMap(data, "img", "").toString();
                group.setAvatar(image);
                group.setAdminId(userId);
                // Stays 0 when no meeting participants were loaded, since hx_member is only built
                // in the meeting branch of doSchData.
                int g_num = 0;
                if (hx_member != null) {
                    g_num = hx_member.length;
                }
                group.setNum(g_num);
                String groupsPy = PingYinUtil.INSTANCE.convertToPinyinString_Tone(group.getNick(), ",");
                group.setPyAll(groupsPy);
                group.setPy(PingYinUtil.INSTANCE.getShortPinyin(group.getNick()));
                groupDao.saveGroup(group);
                Intent intent = new Intent(this, ChatActivity.class);
                intent.putExtra("chatType", 2);
                startActivity(intent);
                finish();
            } else if (actionCode.equalsIgnoreCase("set_table_field_val")) {
                // Reached after a star or alarm change from onActivityResult; refreshList reloads
                // the calendar month that may show the changed schedule.
                refreshList();
            } else if (actionCode.equalsIgnoreCase("save_schedule")) {
                // The toggle is confirmed, so the local copy is flipped to match what was sent and
                // the row is redrawn; e.g. is_cd 1 becomes 0 and the image turns unselected.
                if (mymap == null || mymap.getMap() == null) {
                    return;
                }
                int schType = ((JSONObject) mymap.getMap()).getIntValue("is_cd");
                schType = (schType == 0) ? 1 : 0;
                ((JSONObject) mymap.getMap()).put("is_cd", schType);
                set_is_cd((JSONObject) mymap.getMap());
            }
        } else if (requestName.equalsIgnoreCase("wechat_auth")) {//绑定微信
            // WeChat binding is chained: the auth reply supplies unionid, nickname and avatar for
            // bind_wechat, and the bind reply reports success and posts SHARE_WEIXIN_WAHT to
            // mHandler.
            if (data != null) {
                String unionid = data.getString("unionid");
                String nickname = data.getString("nickname");
                String headimgurl = data.getString("headimgurl");
                showCustomProgressDialog(this, "正在绑定中", true, false);
                ServerUtil.bind_wechat("bind_wechat", unionid, nickname, headimgurl);
            }
        } else if (requestName.equalsIgnoreCase("bind_wechat")) {
            WXManager.INSTANCE.OnWXBindSuccessedBack(this);
            if (mHandler != null) {
                mHandler.sendEmptyMessage(HandlerWhatsManage.SHARE_WEIXIN_WAHT);
            }
        } else if (requestName.equalsIgnoreCase("fri_post_comment_all")) {// 评论
            // After a comment is posted, the editor closes and the list is fetched again, so the
            // new comment appears from server data.
            if (shareDialog != null && shareDialog.isShowing()) {
                shareDialog.dismiss();
            }
            if (StringUtil.isNotNull(commentPostId)) {
                showDialog(context);
                ServerUtil.getCommentList("friGetCommentListAll", commentPostId, org_id);
            }
        } else if (requestName.equalsIgnoreCase("friGetCommentListAll")) {// 评论列表
            JSONObject todoJson = data.getJSONObject("todo_info");
            if (todoJson != null) {
                if (todoBean == null) {
                    todoBean = new TodoBean();
                }
                todoBean.setBiaoti(todoJson.getString("biaoti"));
                todoBean.setTitle(todoJson.getString("title"));
                todoBean.setType(todoJson.getIntValue("type"));
                todoBean.setTypename(todoJson.getString("type_name"));
                todoBean.setVoice(todoJson.getString("voice"));
                todoBean.setImglst(todoJson.getString("imglst"));
                todoBean.setM(todoJson.getLongValue("m_t"));
                //附件布局显示
                fujian_layout.setVisibility(View.VISIBLE);
                String fujianTitle = "";
                if (StringUtil.isNotNull(todoBean.getBiaoti())) {
                    fujianTitle = todoBean.getBiaoti();
                } else {
                    fujianTitle = todoBean.getTitle();
                }
                fujian_textview.setText(fujianTitle);
            } else {
                fujian_layout.setVisibility(View.GONE);

            }
            // The list replaces the adapter contents instead of appending; an empty or missing
            // list hides the whole comment section.
            List<CommentBean> commentList = JSON.parseObject(data.getString("list"), new TypeReference<List<CommentBean>>() {
            });
            if (commentList != null && commentList.size() > 0) {
                comment_list_layout.setVisibility(View.VISIBLE);
                commentAdapter.clear();
                commentAdapter.addBeans(commentList);
                commentAdapter.notifyDataSetChanged();
            } else {
                comment_list_layout.setVisibility(View.GONE);
            }
        } else if (requestName.equalsIgnoreCase("delViewComment")) {// 删除view的评论
            // A deleted comment is removed by reloading the whole list, the same way as after
            // posting.
            if (StringUtil.isNotNull(commentPostId)) {
                showDialog(context);
                ServerUtil.getCommentList("friGetCommentListAll", commentPostId, org_id);
            }
        } else if (requestName.equalsIgnoreCase(getUniqueRequestClassName() + "get_meet_edit_lock")) {
            // 进入编辑页面前锁定会议
            endDialog();
            // The edit lock was granted. If the schedule is not in the local database, only
            // schpow_friend_for_me 303 may edit, from a bean built out of the reply; otherwise the
            // local row is refreshed with loadToDb and the editor opens on its primary key.
            SchNewBean schBean = calendarDao.getSchOneByMongoId(sch_id);
            if (schBean == null) {
                if (schpow_friend_for_me == 303) {
                    schBean = createSchNewBean(data);

                    Intent intent1 = new Intent(context, NewSchTodoAnndaysActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("selectTime", selectTime);
                    // The editor gets the ref id when the bean has one, otherwise its mongo id;
                    // e.g. a meeting with refid set opens the shared meeting, not the personal
                    // copy.
                    bundle.putString("sch_id", StringUtil.isNull(schBean.getRef()) ? schBean.getMongo_id() : schBean.getRef());
                    bundle.putString("desc", "");
                    bundle.putInt("senderId", IntegerUtil.valueOf(userid, 0));
                    bundle.putInt("onlyIndex", 1);
                    bundle.putString("org_id", org_id);
                    intent1.putExtra("sch_bean_303", schBean);
                    bundle.putInt("schpow_friend_for_me", schpow_friend_for_me);

                    bundle.putInt("ismeet", StringUtil.equalsIgnoreCase(schBean.getIsmeet(), "1") ? 1 : 0);
                    bundle.putString("currIndex", "0");
                    bundle.putInt("schpow_friend_for_me_for_create", schpow_friend_for_me);
                    intent1.putExtras(bundle);
                    startActivity(intent1);
                } else {
                    ToastUtil.showLengthLong(context, "你不能编辑这条日程");
                }
            } else {
                // The reply is written into the local row first so the editor opens with the
                // server's latest values.
                loadToDb(data);
                if (calendarDao == null) {
                    calendarDao = new CalendarDao(context);
                }
                // getPkidByMongoid gives -1 when no row matches (the same sentinel loadToDb
                // tests), and then editing is refused with a toast.
                int id = calendarDao.getPkidByMongoid(sch_id);
                if (id != -1) {
                    Intent intent1 = new Intent(context, NewSchTodoAnndaysActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("selectTime", selectTime);
                    bundle.putString("sch_id", String.valueOf(id));
                    bundle.putString("desc", "");
                    bundle.putInt("senderId", IntegerUtil.valueOf(userid, 0));
                    bundle.putInt("onlyIndex", 1);
                    bundle.putString("org_id", org_id);

                    bundle.putInt("ismeet", 1);
                    bundle.putString("currIndex", "0");
                    // Passed as a boolean flag so the editor can tell the 303 case apart even
                    // though it opens from a local row.
                    bundle.putBoolean("schpow_friend_for_me_is_also", schpow_friend_for_me == 303);
                    bundle.putInt("schpow_friend_for_me_for_create", schpow_friend_for_me);
                    intent1.putExtras(bundle);
                    startActivity(intent1);
                } else {
                    ToastUtil.showLengthLong(context, "此会议暂无办法编辑");
                }
            }
        }
    }


    private SchNewBean createSchNewBean(JSONObject jobj) {
        if (jobj == null) {
            return null;
        }
        SchNewBean schNewBean = new SchNewBean();
        schNewBean.setUserid(jobj.getIntValue("userid"));
        schNewBean.setTitle(jobj.getString("title"));
        schNewBean.setIspriv(jobj.getString("ispriv"));
        schNewBean.setIsmeet(jobj.getString("ismeet"));
        schNewBean.setIsday(jobj.getString("isday"));
        schNewBean.setStar(jobj.getString("star"));
        // isend and isre are read as strings and parsed with Integer.valueOf, which throws
        // NumberFormatException for a missing or non-numeric value, so the reply must carry both
        // as numbers.
        schNewBean.setIsend(Integer.valueOf(jobj.getString("isend")));// 是否结束
        schNewBean.setSt(jobj.getString("st"));
        schNewBean.setEt(jobj.getString("et"));
        schNewBean.setTzid(jobj.getString("tzid"));
        schNewBean.setRefun(jobj.getString("refun"));
        schNewBean.setRepeat(jobj.getString("repeat"));
        schNewBean.setRedesc(jobj.getString("redesc"));
        schNewBean.setRrule(jobj.getString("rrule"));
        schNewBean.setIsre(Integer.valueOf(jobj.getString("isre")));// 是否是重复日程
        schNewBean.setAlarm(jobj.getString("alarm"));
        // When alm_lst is empty, the single alarm value is used as the list, so the bean always
        // carries a reminder list.
        if (StringUtil.isNotNull(jobj.getString("alm_lst"))) {
            schNewBean.setAlm_lst(jobj.getString("alm_lst"));
        } else {
            schNewBean.setAlm_lst(jobj.getString("alarm"));
        }

        schNewBean.setAddr(jobj.getString("addr"));
        schNewBean.setDesc(jobj.getString("desc"));
        // 开始时间的 年 月 日
        Calendar stime = DateUtil.getCalFromUtcMsTzid(StringUtil.parseLong(jobj.getString("st")), jobj.getString("tzid"));

        // Year, month and day come from the start time in the schedule's own tzid, not the device
        // zone; Calendar.MONTH is 0-based, so a start in the first month is stored as 1.
        schNewBean.setYear(stime.get(Calendar.YEAR));
        schNewBean.setMonth(stime.get(Calendar.MONTH) + 1);// 月份是从0开始的
        schNewBean.setDay(stime.get(Calendar.DATE));

        // c keeps the server creation time, while m is stamped with the current device time;
        // sync_flag is fixed at 1.
        long ms = System.currentTimeMillis();
        schNewBean.setC(jobj.getLongValue("c"));
        schNewBean.setM(ms);
        schNewBean.setSync_flag(1);
        schNewBean.setMongo_id(jobj.getString("id"));
        // An empty sysid is stored as event_id "0".
        String event_id = jobj.getString("sysid");
        if (StringUtil.isNotNull(event_id)) {
            schNewBean.setEvent_id(event_id);
        } else {
            schNewBean.setEvent_id("0");
        }

        // The meeting-only fields are copied only when ismeet is "1". ismeet must be present,
        // because equalsIgnoreCase is called on its value.
        if (jobj.getString("ismeet").equalsIgnoreCase("1")) {
            schNewBean.setRef(jobj.getString("refid"));
            schNewBean.setHx_grpid(jobj.getString("hx_grpid"));
            String grpid_str = jobj.getString("grpid");
            // grpid is parsed only when non-empty; Integer.valueOf would throw on other
            // non-numeric text.
            if (!grpid_str.equalsIgnoreCase("")) {
                schNewBean.setGrpid(Integer.valueOf(grpid_str));
            }
            // Participant ids are joined with commas, e.g. ["7","9"] becomes "7,9"; an empty list
            // leaves userlst unset.
            List<String> u_ids = JSON.parseObject(jobj.getString("u_ids"), new TypeReference<List<String>>() {
            });
            if (u_ids.size() > 0) {
                String uStr = StringUtil.join(u_ids, ",");
                schNewBean.setUserlst(uStr);
            }
            //meet_json
            schNewBean.setMeet_json(jobj.toJSONString());
        }

        // The sender JSON is kept only when its id is non-zero; a zero or missing id leaves sender
        // unset.
        JSONObject senderjson = jobj.getJSONObject("sender");
        if (senderjson != null && senderjson.getIntValue("id") != 0) {
            schNewBean.setSender(senderjson.toJSONString());
        }

        // The voice URL becomes one AttBean and each imglst URL another, all marked with table
        // "schedule" and told apart by file type table_voice or table_img.
        List<AttBean> list_att_voice = new ArrayList<AttBean>();
        if (StringUtil.isNotNull(jobj.getString("voice"))) {
            AttBean attBean = new AttBean();
            attBean.setFlag(11);
            attBean.setHttp_path(jobj.getString("voice"));
            attBean.setTbl_name("schedule");
            attBean.setFile_type("table_voice");
            list_att_voice.add(attBean);
        }
        List<String> imglst = new ArrayList<String>();
        List<AttBean> list_att_image = new ArrayList<AttBean>();
        if (StringUtil.isNotNull(jobj.getString("imglst"))) {
            imglst = StringUtil.strToList(jobj.getString("imglst"));
            for (String url : imglst) {
                AttBean attBean = new AttBean();
                attBean.setFlag(11);
                attBean.setHttp_path(url);
                attBean.setTbl_name("schedule");
                attBean.setFile_type("table_img");
                list_att_image.add(attBean);
            }
        }
        schNewBean.setAttBean_image_List(list_att_image);
        schNewBean.setAttBean_voice_List(list_att_voice);
        return schNewBean;
    }

    /**
     * 将服务器返回的日程保存到本地数据库
     */
    private void loadToDb(JSONObject jobj) {
        if (jobj == null) {
            return;
        }
        if (calendarDao == null) {
            calendarDao = new CalendarDao(context);
        }
        SchNewBean schNewBean = new SchNewBean();
        schNewBean.setUserid(jobj.getIntValue("userid"));
        schNewBean.setTitle(jobj.getString("title"));
        schNewBean.setIspriv(jobj.getString("ispriv"));
        schNewBean.setIsmeet(jobj.getString("ismeet"));
        schNewBean.setIsday(jobj.getString("isday"));
        schNewBean.setStar(jobj.getString("star"));
        schNewBean.setIsend(Integer.valueOf(jobj.getString("isend")));// 是否结束
        schNewBean.setSt(jobj.getString("st"));
        schNewBean.setEt(jobj.getString("et"));
        schNewBean.setTzid(jobj.getString("tzid"));
        schNewBean.setRefun(jobj.getString("refun"));
        schNewBean.setRepeat(jobj.getString("repeat"));
        schNewBean.setRedesc(jobj.getString("redesc"));
        schNewBean.setRrule(jobj.getString("rrule"));
        schNewBean.setIsre(Integer.valueOf(jobj.getString("isre")));// 是否是重复日程
        schNewBean.setIs_cd(jobj.getIntValue("is_cd"));
        int sch_type = jobj.getIntValue("sch_type");
        // A sch_type of 0 is stored as 1, so the local row always has a non-zero type; e.g. 0
        // becomes 1 and 3 stays 3.
        schNewBean.setSch_type(sch_type == 0 ? 1 : sch_type);
        schNewBean.setCt_json(jobj.getString("ct_json"));
        schNewBean.setUser_org_map(jobj.getString("user_org_map"));
        String todo_info = jobj.getString("todo_info");
        if (StringUtil.isNotNull(todo_info)) {
            JSONObject todoJson = JSON.parseObject(todo_info);
            if (todoJson != null) {
                String todo_mong_id = todoJson.getString("id");
                if (StringUtil.isNotNull(todo_mong_id)) {
                    schNewBean.setTodo_mong_id(todo_mong_id);
                    schNewBean.setTodo_info(todo_info);
                }
            }
        }
        // Only the first flag is kept; with no flags the default "工作" is stored.
        JSONArray flaglst = jobj.getJSONArray("flaglst");
        if (flaglst != null && flaglst.size() > 0) {
            schNewBean.setFlaglst(flaglst.getString(0));
        } else {
            schNewBean.setFlaglst("工作");
        }
        schNewBean.setAlarm(jobj.getString("alarm"));
        if (StringUtil.isNotNull(jobj.getString("alm_lst"))) {
            schNewBean.setAlm_lst(jobj.getString("alm_lst"));
        } else {
            schNewBean.setAlm_lst(jobj.getString("alarm"));
        }

        schNewBean.setAddr(jobj.getString("addr"));
        schNewBean.setDesc(jobj.getString("desc"));
        // 开始时间的 年 月 日
        Calendar stime = DateUtil.getCalFromUtcMsTzid(StringUtil.parseLong(jobj.getString("st")), jobj.getString("tzid"));

        // As in createSchNewBean, the date parts come from st in the schedule's tzid, with the
        // month turned from 0-based to 1-based.
        schNewBean.setYear(stime.get(Calendar.YEAR));
        schNewBean.setMonth(stime.get(Calendar.MONTH) + 1);// 月份是从0开始的
        schNewBean.setDay(stime.get(Calendar.DATE));

        // The modification time is the device's current time and sync_flag is 1, as for beans
        // built without the database.
        long ms = System.currentTimeMillis();
        schNewBean.setC(jobj.getLongValue("c"));
        schNewBean.setM(ms);
        schNewBean.setSync_flag(1);
        String mongo_id = jobj.getString("id");
        schNewBean.setMongo_id(mongo_id);
        String event_id = jobj.getString("sysid");
        if (StringUtil.isNotNull(event_id)) {
            schNewBean.setEvent_id(event_id);
        } else {
            schNewBean.setEvent_id("0");
        }

        // Meeting fields are filled exactly as in createSchNewBean, so ismeet must be present here
        // too.
        if (jobj.getString("ismeet").equalsIgnoreCase("1")) {
            schNewBean.setRef(jobj.getString("refid"));
            schNewBean.setHx_grpid(jobj.getString("hx_grpid"));
            String grpid_str = jobj.getString("grpid");
            if (!grpid_str.equalsIgnoreCase("")) {
                schNewBean.setGrpid(Integer.valueOf(grpid_str));
            }
            List<String> u_ids = JSON.parseObject(jobj.getString("u_ids"), new TypeReference<List<String>>() {
            });
            if (u_ids.size() > 0) {
                String uStr = StringUtil.join(u_ids, ",");
                schNewBean.setUserlst(uStr);
            }
            //meet_json
            schNewBean.setMeet_json(jobj.toJSONString());
        }

        // Voice and image attachments go into one list here, because AttDao saves them together
        // against the row's primary key.
        List<AttBean> list_att = new ArrayList<AttBean>();
        if (StringUtil.isNotNull(jobj.getString("voice"))) {
            AttBean attBean = new AttBean();
            attBean.setFlag(11);
            attBean.setHttp_path(jobj.getString("voice"));
            attBean.setTbl_name("schedule");
            attBean.setFile_type("table_voice");
            list_att.add(attBean);
        }
        if (StringUtil.isNotNull(jobj.getString("imglst"))) {
            for (String url : StringUtil.strToList(jobj.getString("imglst"))) {
                AttBean attBean = new AttBean();
                attBean.setFlag(11);
                attBean.setHttp_path(url);
                attBean.setTbl_name("schedule");
                attBean.setFile_type("table_img");
                list_att.add(attBean);
            }
        }

        // The sender is stored only for a non-zero id, as in createSchNewBean.
        JSONObject senderjson = jobj.getJSONObject("sender");
        if (senderjson != null && senderjson.getIntValue("id") != 0) {
            schNewBean.setSender(senderjson.toJSONString());
        }

        // -1 means no local row has this mongo id, and a new row is inserted.
        int pkid = calendarDao.getPkidByMongoid(mongo_id);
        if (pkid == -1) {
            // 本地不存在，新增
            int newId = calendarDao.saveSchedule(schNewBean);
            // The new primary key is written back onto the bean and used to attach the files.
            schNewBean.setId(String.valueOf(newId));
            if (list_att.size() > 0) {
                new AttDao(MyApp.applicationContext).saveAttList(list_att, newId);
            }
        } else {
            // 本地已存在，更新并替换附件
            schNewBean.setUserid(0);
            // userid is reset to 0 just before the update; loadToDb is called only from the
            // edit-lock reply and for schedules whose sender is the current user.
            calendarDao.updateSchedule(String.valueOf(pkid), schNewBean);
            // Rows linked to this primary key through their span ref are removed after the update.
            calendarDao.delSchBySpanref(String.valueOf(pkid));
            // Old attachments are replaced only when the reply has new ones; when it has none, the
            // old rows stay in place.
            if (list_att.size() > 0) {
                AttDao attDao = new AttDao(MyApp.applicationContext);
                // Each old attachment row is deleted; a local file whose path contains "vxia" is
                // deleted from storage too.
                for (AttBean attBean : attDao.getAttAllList("schedule", pkid)) {
                    attDao.delAttById(attBean.getPkid());
                    if (StringUtil.isNotNull(attBean.getL_path()) && attBean.getL_path().contains("vxia")) {
                        VoiceUtils.deleteVoiceFile(attBean.get_lpath_without_file_header());
                    }
                }
                attDao.saveAttList(list_att, pkid);
            }
        }
    }

    /**
     * Read from the intent in onCreate with default 0. The value 303 lets a user who is not the
     * sender see the menu and request an edit lock; no other value is tested.
     */
    private int schpow_friend_for_me;

    /**
     * 将服务器返回的日程数据显示到界面
     *
     * @param data
     */
    private void doSchData(JSONObject data) {
        // A status of 411 or 412 shows the server message and closes the screen before any view is
        // filled.
        int result = data.getIntValue("status");
        if (result == 411 || result == 412) {
            ToastUtil.showLengthLong(data.getString("msg"));
            finish();
            return;
        }
        // Made visible before filling so the rest of the page is laid out as the fields arrive;
        // the scroll view itself is revealed at the end.
        view_lay.setVisibility(View.VISIBLE);
        // Stored first so the cd toggle and the member screen work on this reply.
        mymap.setMap(data);
        // Decides the cd row from this reply's sch_type, isre, st and is_cd.
        set_is_cd(data);
        // A shared meeting copy has refid, so comments attach to the shared schedule; a personal
        // schedule uses its own id.
        String refId = data.getString("refid");
        if (StringUtil.isNotNull(refId)) {
            commentPostId = refId;
        } else {
            commentPostId = sch_id;
        }
        // 是否是私密的
        String ispriv = data.getString("ispriv");
        // A missing ispriv counts as "0", so the private row shows only for an explicit non-zero
        // value.
        if (StringUtil.isNull(ispriv)) {
            ispriv = "0";
        }
        if (ispriv.equalsIgnoreCase("0")) {
            pri_lay.setVisibility(View.GONE);
        } else {
            pri_lay.setVisibility(View.VISIBLE);
        }

        // The system row shows whenever sysid is non-empty.
        String sysid = data.getString("sysid");
        if (StringUtil.isNotNull(sysid) && sysid.length() > 0) {
            schedule_view_sys_lay.setVisibility(View.VISIBLE);
        } else {
            schedule_view_sys_lay.setVisibility(View.GONE);
        }
        // 作者是否是我自己
        JSONObject senderjson = data.getJSONObject("sender");
        // Used later in the meeting branch: a sender who is flagged in their own participant list
        // loses the edit row.
        boolean isSenderSelf = false;
        // With a real sender, the menu shows for the sender themself, whose copy is also cached
        // locally through loadToDb so the edit path finds it. For others, 303 shows it for
        // non-meetings and, in a meeting, only for the owner or a listed participant; any other
        // caller gets it hidden.
        if (senderjson != null && senderjson.getIntValue("id") != 0) {
            String senderName = senderjson.getString("name");
            showCtime(data.getLongValue("c"), senderName);
            if (StringUtil.equalsIgnoreCase(senderjson.getString("id"), MyPreference.getInstance().getLoginUserId())) {
                righrMoreImgeview.setVisibility(View.VISIBLE);
                // Caching here lets the edit path find a local row without going through
                // createSchNewBean.
                loadToDb(data);
                isSenderSelf = true;
            } else {
                // Hidden uses INVISIBLE rather than GONE, so the title bar keeps its layout either
                // way.
                if (schpow_friend_for_me == 303) {
                    if (data.getIntValue("ismeet") == 1) {
                        List<String> participate = new ArrayList<>();
                        JSONObject owners = data.getJSONObject("owner");
                        if (owners != null) {
                            String owner = owners.getString("id");
                            if (StringUtil.isNotNull(owner)) {
                                participate.add(owner);
                            }
                        }

                        JSONArray sharers = data.getJSONArray("userlst");
                        if (sharers != null && sharers.size() > 0) {
                            JSONObject sharer;
                            String sharerid;
                            for (int i = 0; i < sharers.size(); i++) {
                                sharer = sharers.getJSONObject(i);
                                if (sharer != null) {
                                    sharerid = sharer.getString("id");
                                    if (StringUtil.isNotNull(sharerid)) {
                                        participate.add(sharerid);
                                    }
                                }
                            }
                        }

                        // The owner id is added before the participant ids; e.g. owner "5" with
                        // participants "7","9" lets users 5, 7 and 9 see the menu.
                        if (participate.contains(MyPreference.getInstance().getLoginUserId())) {
                            righrMoreImgeview.setVisibility(View.VISIBLE);
                        } else {
                            righrMoreImgeview.setVisibility(View.INVISIBLE);
                        }
                    } else {
                        righrMoreImgeview.setVisibility(View.VISIBLE);
                    }
                } else {
                    righrMoreImgeview.setVisibility(View.INVISIBLE);
                }
            }
        } else {
            // With no sender the creator line is hidden here, though showCtime may show it again
            // later for the meeting or non-meeting branch. The menu rules are the same as for a
            // sender who is someone else.
            sender_text.setVisibility(View.GONE);
            if (schpow_friend_for_me == 303) {
                if (data.getIntValue("ismeet") == 1) {
                    List<String> participate = new ArrayList<>();
                    JSONObject owners = data.getJSONObject("owner");
                    if (owners != null) {
                        String owner = owners.getString("id");
                        if (StringUtil.isNotNull(owner)) {
                            participate.add(owner);
                        }
                    }

                    JSONArray sharers = data.getJSONArray("userlst");
                    if (sharers != null && sharers.size() > 0) {
                        JSONObject sharer;
                        String sharerid;
                        for (int i = 0; i < sharers.size(); i++) {
                            sharer = sharers.getJSONObject(i);
                            if (sharer != null) {
                                sharerid = sharer.getString("id");
                                if (StringUtil.isNotNull(sharerid)) {
                                    participate.add(sharerid);
                                }
                            }
                        }
                    }

                    if (participate.contains(MyPreference.getInstance().getLoginUserId())) {
                        righrMoreImgeview.setVisibility(View.VISIBLE);
                    } else {
                        righrMoreImgeview.setVisibility(View.INVISIBLE);
                    }
                } else {
                    righrMoreImgeview.setVisibility(View.VISIBLE);
                }
            } else {
                righrMoreImgeview.setVisibility(View.INVISIBLE);
            }
        }
        // 日程状态
        String star = (String) StringUtil.getDefaultValueFromMap(data, "star", "B");
        changeStar(star);
        // 是否结束
        isend = data.getString("isend");
        // userid is the schedule's owner id, compared with the login id below to choose the talk
        // label and in talkOnclick.
        userid = data.getString("userid");
        String title;
        // An ended schedule (isend not "0") shows its title struck through across the whole
        // length.
        if (isend.equalsIgnoreCase("0")) {
            title = data.getString("title");
            title_text.setText(title);
        } else {
            title = data.getString("title");
            SpannableString sp = new SpannableString(title);
            sp.setSpan(new StrikethroughSpan(), 0, title.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            title_text.setText(sp);
        }
        // from must be passed by the caller; only "self" makes the star and alarm rows editable
        // and shows the voice icon.
        if (from.equalsIgnoreCase("self")) {
            star_textview.setVisibility(View.VISIBLE);
            alarm_imageview.setVisibility(View.VISIBLE);
            star_lay.setClickable(true);
            alarm_lay.setClickable(true);
        } else {
            star_textview.setVisibility(View.INVISIBLE);
            alarm_imageview.setVisibility(View.INVISIBLE);
            star_lay.setClickable(false);
            alarm_lay.setClickable(false);
        }
        String desc = data.getString("desc");

        // desc, addr, refun and alarm are read with equalsIgnoreCase, so the reply must include
        // each of them, even if empty.
        if (desc.equalsIgnoreCase("")) {
            desc_text.setVisibility(View.GONE);
        } else {
            desc_text.setVisibility(View.VISIBLE);
            desc_text.setText(desc);
        }

        // 设置是否是重复日程的编辑权
        isre = data.getIntValue("isre");
        // Repeat instances cannot be edited from here; isEdit is cleared and never set back for
        // this screen.
        if (isre == 1) {
            isEdit = false;
        }
        // 截至日期
        long stime = StringUtil.parseLong(data.getString("st"));
        // st and et are epoch milliseconds sent as strings; StringUtil.parseLong turns them into
        // numbers.
        long etime = StringUtil.parseLong(data.getString("et"));

        // Kept for refreshList, which reloads the calendar month of the start day.
        time = DateUtil.getStrFromUtcMs(stime, "yyyy-MM-dd");
        // When the caller passed no selected day, the one stored under SELECT_TIME_FRI is used;
        // selectTime must be set after this, since it is split and compared below.
        if (StringUtil.isNull(selectTime)) {
            // 上一级没有传递时，从SP里面取
            selectTime = MyPreference.getInstance().getStringValue("SELECT_TIME_FRI");
        }

        String[] sTime = selectTime.split("-");
        Calendar now = Calendar.getInstance();
        Calendar cSelect = Calendar.getInstance();

        long cha = Math.abs(stime - etime);
        now.setTimeInMillis(stime);

        // fastjson maps the reply onto a bean so setTimeData can use its repeat, all-day and
        // cross-day helpers.
        SchNewBean schNewBean = JSON.toJavaObject(data, SchNewBean.class);
        setTimeData(schNewBean);
        String addrString = data.getString("addr");
        // An empty address hides the whole address row.
        if (addrString.equalsIgnoreCase("")) {
            addr_lay.setVisibility(View.GONE);
        } else {
            addr_lay.setVisibility(View.VISIBLE);
            addr_text.setText(addrString);
        }
        // star
        star_text.setText(data.getString("star"));
        // refun "0" marks a single schedule. Anything else is a series: the repeat row shows the
        // server's repeat description and the delete text names the series.
        if (data.getString("refun").equalsIgnoreCase("0")) {
            // 不是重复日程
            delstr = "确定删除此日程";
            repeat_lay.setVisibility(View.GONE);
        } else {
            delstr = "确定删除此序列日程";
            repeat_lay.setVisibility(View.VISIBLE);
            repeat_text.setText(data.getString("redesc"));// 重复描述
        }
        // 图片列表
        if (StringUtil.isNotNull(data.getString("imglst"))) {
            // The picture list is rebuilt from the comma-separated imglst URLs each time, so a
            // reload does not duplicate images.
            picture_lay.setVisibility(View.VISIBLE);
            List<String> imglst = StringUtil.strToList(data.getString("imglst"));
            sch_pictures.clear();
            for (String url : imglst) {
                LocalImageHelper.LocalFile file = new LocalImageHelper.LocalFile();
                file.setHttpUrl(url);
                sch_pictures.add(file);
            }
            schGridViewAdapter.clear();
            schGridViewAdapter.addBeas(sch_pictures);
        } else {
            picture_lay.setVisibility(View.GONE);
        }
        // 闹钟
        String alarmString = data.getString("alarm");
        // The single alarm value is shown first; the alm_lst check below then sets the row again,
        // so alm_lst decides what finally shows.
        if (alarmString.equalsIgnoreCase("-1")) {
            alarm_lay.setVisibility(View.GONE);
        } else {
            alarm_lay.setVisibility(View.VISIBLE);
            alarm_text.setText(Constants.alarmMap.get(alarmString));
        }

        // An empty alm_lst, or one that contains "-1", hides the alarm row; otherwise AlarmUtils
        // builds its text.
        String alm_lst = data.getString("alm_lst");
        if (!StringUtil.isNull(alm_lst) && !alm_lst.contains("-1")) {
            alarm_lay.setVisibility(View.VISIBLE);
            alarm_text.setText(AlarmUtils.getAlarmStr(alm_lst));
        } else {
            alarm_lay.setVisibility(View.GONE);
        }

        if (from.equalsIgnoreCase("self")) {
            voice_ImageView.setVisibility(View.VISIBLE);
        } else {
            voice_ImageView.setVisibility(View.GONE);
        }
        // The owner object is read only in the meeting branch, where its name and image become the
        // first member entry, so meetings must include it.
        JSONObject sender = data.getJSONObject("owner");
        isMeet = data.getString("ismeet");
        // The WeChat share row starts hidden for every schedule type.
        add_weixin_lay.setVisibility(View.GONE);
        // For a non-meeting the member row and the join buttons are hidden and the comment list is
        // requested; the creator line is shown without a name when no sender was given.
        if (isMeet.equalsIgnoreCase("0")) {
            //非会议
            if (senderjson == null || senderjson.getIntValue("id") == 0) {
                showCtime(data.getLongValue("c"), "");
            }
            member_lay.setVisibility(View.GONE);

            talk_lay.setVisibility(View.VISIBLE);
            join_talk_lay.setVisibility(View.GONE);
            join_sch_lay.setVisibility(View.GONE);

            if (StringUtil.isNotNull(commentPostId)) {
                showDialog(context);
                ServerUtil.getCommentList("friGetCommentListAll", commentPostId, org_id);
            }
        } else {
            //会议
            member_lay.setVisibility(View.VISIBLE);

            // A missing participant list becomes an empty one, so the loop and the count below
            // still work.
            ArrayList<UserBean> userList = JSON.parseObject(data.getString("userlst"), new TypeReference<ArrayList<UserBean>>() {
            });
            if (userList == null) {
                userList = new ArrayList<>();
            }

            // isMember becomes true when the login id is among the participants, or later when the
            // viewer owns the schedule.
            boolean isMember = false;
            List<String> hxList = new ArrayList<>();
            for (int i = 0; i < userList.size(); i++) {
                if (MyPreference.getInstance().getLoginUserId().equalsIgnoreCase(userList.get(i).getId())) {
                    isMember = true;
                    // A sender who finds their own participant entry flagged "1" loses the edit
                    // row.
                    if (isSenderSelf && "1".equalsIgnoreCase(userList.get(i).getFlag())) {
                        isEdit = false;
                    }
                }
                // Every participant is turned into its getHXId value; the resulting array sizes
                // the group saved on a save_group reply.
                hxList.add(StringUtil.getHXId(userList.get(i).getId()));

            }

            if (hxList.size() > 0) {
                hx_member = hxList.toArray(new String[hxList.size()]);
            } else {
                hx_member = new String[0];
            }

            // The owner's name also labels the creator line when the schedule has no sender.
            ownerStr = sender.getString("name");
            if (senderjson == null || senderjson.getIntValue("id") == 0) {
                showCtime(data.getLongValue("c"), ownerStr);
            }
            if (!isMember) {
                if (userid.equalsIgnoreCase(MyPreference.getInstance().getLoginUserId())) {
                    isMember = true;
                }
            }

            // The owner is put first in the member list with flag "1", so the count includes them;
            // e.g. two participants show as "参与人 (3)".
            UserBean userb = new UserBean();
            userb.setId(userid);
            userb.setName(sender.getString("name"));
            userb.setImg(sender.getString("img"));
            userb.setFlag("1");
            userList.add(0, userb);

            if (userList.size() > 0) {
                member_text.setText(String.format("参与人 (%d)", userList.size()));
            } else {
                member_text.setText("参与人");
            }

            // The adapter is built once and later given new data, so reloads after the member
            // screen update the same grid.
            if (schviewlMemberAdapter == null) {
                schviewlMemberAdapter = new SchviewlMemberAdapter(context, userList);
            } else {
                schviewlMemberAdapter.notifyDataSetChanged(userList);
            }

            member_gridview.setAdapter(schviewlMemberAdapter);
            // 如果是参与人，则可以聊天及查看消息
            if (isMember) {
                // Either way the talk row stays visible and the join rows hidden; isMember does
                // not change what is shown here.
                talk_lay.setVisibility(View.VISIBLE);
                join_sch_lay.setVisibility(View.GONE);
                join_talk_lay.setVisibility(View.GONE);
            } else {
                talk_lay.setVisibility(View.VISIBLE);
                add_weixin_lay.setVisibility(View.GONE);
                join_sch_lay.setVisibility(View.GONE);
                join_talk_lay.setVisibility(View.GONE);
            }
            // Both branches request the comment list, but only when commentPostId is known.
            if (StringUtil.isNotNull(commentPostId)) {
                showDialog(context);
                ServerUtil.getCommentList("friGetCommentListAll", commentPostId, org_id);
            }
        }

        // An empty hx_grpid means no group chat exists yet. The owner sees "发起讨论" or "进入讨论";
        // another user sees "联系发起人" only while there is no group, otherwise the label from the
        // layout stays.
        hx_grpid = data.getString("hx_grpid");
        if (userid.equalsIgnoreCase(MyPreference.getInstance().getLoginUserId())) {
            // 如果是自己的日程但不存在群，则设置为发起讨论
            if (hx_grpid.equalsIgnoreCase("")) {
                talk_text.setText("发起讨论");
            } else {
                talk_text.setText("进入讨论");
            }
        } else {
            if (hx_grpid.equalsIgnoreCase("")) {
                // 设置为联系发起人
                talk_text.setText("联系发起人");
            }
        }
        // Revealed last, after every field is set.
        mainView_schview_scrollview.setVisibility(View.VISIBLE);
        mainView_sch_view_title_lay.setVisibility(View.VISIBLE);
    }

    /**
     * Reloads calendar data after a field change, but only when this schedule touches the day or
     * month in view. If selectTime equals the start day, that month and that day are reloaded.
     * Otherwise, if the start month equals the month of the SELECT_TIME preference, that month and
     * selectTime's day are reloaded; in any other case nothing is requested.
     */
    private void refreshList() {
        // An unparseable time leaves year and month at 0, so the month match below can only
        // succeed when selectMonth is 0 too.
        Calendar calendar = DateUtil.StringToDate(time, "yyyy-MM-dd");
        String day = DateUtil.formatToString(time, "yyyy-MM-dd");
        int selectMonth = 0;
        int month;
        int year;
        if (calendar != null) {
            month = calendar.get(Calendar.MONTH) + 1;
            year = calendar.get(Calendar.YEAR);
        } else {
            year = 0;
            month = 0;
        }
        // selectMonth stays 0 when the SELECT_TIME preference cannot be parsed.
        Calendar selectCalendar = DateUtil.StringToDate(MyPreference.getInstance().getStringValue("SELECT_TIME"), "yyyy-MM-dd");
        if (selectCalendar != null) {
            selectMonth = selectCalendar.get(Calendar.MONTH) + 1;
        }
        // Only the month number is compared in the second case, not the year.
        if (selectTime.equalsIgnoreCase(day)) {
            ServerUtil.loadMonthSchedule2("load_calendar", "", "" + year, "" + month);
            ServerUtil.listSchedule("list_calendar", "", day, "", "", "");
        } else if (month == selectMonth) {
            ServerUtil.loadMonthSchedule2("load_calendar", "", "" + year, "" + month);
            ServerUtil.listSchedule("list_calendar", "", selectTime, "", "", "");
        }
    }


    /**
     * Lays out the time block by sch_type: 4 hides it, 1 shows a start and an end, 2 only a start
     * labelled "开始", 3 only an end labelled "截止". Repeat schedules are first moved onto the
     * selected day. Sizes, margins and visibility are reset at the start of each call, so a reload
     * never inherits the previous layout.
     */
    private void setTimeData(SchNewBean schNewBean) {
        // Works on a clone, so moving the times onto the selected day does not change the caller's
        // bean.
        schNewBean = (SchNewBean) schNewBean.clone();
        // A repeat instance shows its time of day on the day the user selected; e.g. a start at
        // 09:30:00 is shown at 09:30:00 on selectTime's day.
        if (schNewBean.isRepeatSch()) {
            // 重复日程按选中的日期显示时间
            if (StringUtil.isNotNull(schNewBean.getSt())) {
                Calendar tempCal = Calendar.getInstance();
                // A start that is missing or parses to 0 is left as it is.
                long tempStime = LongUtil.parseLong(schNewBean.getSt(), 0L);
                if (tempStime != 0L) {
                    tempCal.setTimeInMillis(tempStime);
                    int hour = tempCal.get(Calendar.HOUR_OF_DAY);
                    int min = tempCal.get(Calendar.MINUTE);
                    int sec = tempCal.get(Calendar.SECOND);
                    // Hours, minutes and seconds are read in the device zone and then set on the
                    // selected day's timestamp, which keeps the clock time but replaces the date.
                    tempCal.setTimeInMillis(DateUtil.StringToLong(selectTime));
                    tempCal.set(Calendar.HOUR_OF_DAY, hour);
                    tempCal.set(Calendar.MINUTE, min);
                    tempCal.set(Calendar.SECOND, sec);
                    schNewBean.setSt(tempCal.getTimeInMillis() + "");
                }
            }

            // The end time is moved the same way and on its own, so an end on a later day also
            // lands on the selected day.
            if (StringUtil.isNotNull(schNewBean.getEt())) {
                Calendar tempCal = Calendar.getInstance();
                long tempEtime = LongUtil.parseLong(schNewBean.getEt(), 0L);
                if (tempEtime != 0L) {
                    tempCal.setTimeInMillis(tempEtime);
                    int hour = tempCal.get(Calendar.HOUR_OF_DAY);
                    int min = tempCal.get(Calendar.MINUTE);
                    int sec = tempCal.get(Calendar.SECOND);
                    tempCal.setTimeInMillis(DateUtil.StringToLong(selectTime));
                    tempCal.set(Calendar.HOUR_OF_DAY, hour);
                    tempCal.set(Calendar.MINUTE, min);
                    tempCal.set(Calendar.SECOND, sec);
                    schNewBean.setEt(tempCal.getTimeInMillis() + "");
                }
            }
        }

        // sch_type 4 has no time to show, so the whole block is hidden.
        if (schNewBean.getSch_type() == 4) {
            time_all_layout.setVisibility(View.GONE);
        } else {
            // Resets every view to its default (all shown, 45dp text, 25dp gap, date label hidden)
            // before the branches below change only what they need.
            time_all_layout.setVisibility(View.VISIBLE);
            stime_text_bottom.setVisibility(View.VISIBLE);
            stime_text_top.setVisibility(View.VISIBLE);
            etime_text_bottom.setVisibility(View.VISIBLE);
            etime_text_top.setVisibility(View.VISIBLE);

            time_split_layout.setVisibility(View.VISIBLE);
            stime_text_bottom.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 45);
            etime_text_bottom.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 45);
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) time_split_layout.getLayoutParams();
            lp.bottomMargin = DensityUtil.dip2px(25);
            time_split_layout.setLayoutParams(lp);

            time_date_TextView.setVisibility(View.GONE);

            // For type 1, all-day events show dates in smaller 24dp text and timed events show a
            // date line above HH:mm. The year is added only when the span crosses a year, and a
            // single day shows the start alone.
            if (schNewBean.getSch_type() == 1) {
                if (schNewBean.isAllDay()) {
                    stime_text_bottom.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 24);
                    etime_text_bottom.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 24);

                    // An all-day span of several days shows both dates; within one year the year
                    // lines are hidden and the gap shrinks to 13dp.
                    if (schNewBean.isCrossDay()) {
                        if (schNewBean.isCrossYear()) {
                            stime_text_top.setText(DateUtil.getStrFromUtcMs(LongUtil.parseLong(schNewBean.getSt(), 0L), "yyyy"));
                            stime_text_bottom.setText(DateUtil.getStrFromUtcMs(LongUtil.parseLong(schNewBean.getSt(), 0L), "MM.dd(E)"));

                            etime_text_top.setText(DateUtil.getStrFromUtcMs(LongUtil.parseLong(schNewBean.getEt(), 0L), "yyyy"));
                            etime_text_bottom.setText(DateUtil.getStrFromUtcMs(LongUtil.parseLong(schNewBean.getEt(), 0L), "MM.dd(E)"));
                        } else {
                            stime_text_top.setVisibility(View.GONE);
                            etime_text_top.setVisibility(View.GONE);
                            stime_text_bottom.setText(DateUtil.getStrFromUtcMs(LongUtil.parseLong(schNewBean.getSt(), 0L), "MM.dd(E)"));
                            etime_text_bottom.setText(DateUtil.getStrFromUtcMs(LongUtil.parseLong(schNewBean.getEt(), 0L), "MM.dd(E)"));
                            LinearLayout.LayoutParams lp2 = (LinearLayout.LayoutParams) time_split_layout.getLayoutParams();
                            lp2.bottomMargin = DensityUtil.dip2px(13);
                            time_split_layout.setLayoutParams(lp2);
                        }
                    } else {
                        // A one-day all-day event shows only its start date, with the end texts
                        // and the split line hidden.
                        stime_text_top.setVisibility(View.GONE);
                        etime_text_top.setVisibility(View.GONE);
                        stime_text_bottom.setText(DateUtil.getStrFromUtcMs(LongUtil.parseLong(schNewBean.getSt(), 0L), "MM.dd(E)"));

                        etime_text_bottom.setVisibility(View.GONE);
                        time_split_layout.setVisibility(View.GONE);
                    }


                } else {
                    // A timed event spanning days shows a date above each time, with the year
                    // added when the span crosses a year.
                    if (schNewBean.isCrossDay()) {

                        if (schNewBean.isCrossYear()) {
                            stime_text_top.setText(DateUtil.getStrFromUtcMs(LongUtil.parseLong(schNewBean.getSt(), 0L), "yyyy.MM.dd(E)"));
                            stime_text_bottom.setText(DateUtil.getStrFromUtcMs(LongUtil.parseLong(schNewBean.getSt(), 0L), "HH:mm"));

                            etime_text_top.setText(DateUtil.getStrFromUtcMs(LongUtil.parseLong(schNewBean.getEt(), 0L), "yyyy.MM.dd(E)"));
                            etime_text_bottom.setText(DateUtil.getStrFromUtcMs(LongUtil.parseLong(schNewBean.getEt(), 0L), "HH:mm"));
                        } else {
                            stime_text_top.setText(DateUtil.getStrFromUtcMs(LongUtil.parseLong(schNewBean.getSt(), 0L), "MM.dd(E)"));
                            stime_text_bottom.setText(DateUtil.getStrFromUtcMs(LongUtil.parseLong(schNewBean.getSt(), 0L), "HH:mm"));

                            etime_text_top.setText(DateUtil.getStrFromUtcMs(LongUtil.parseLong(schNewBean.getEt(), 0L), "MM.dd(E)"));
                            etime_text_bottom.setText(DateUtil.getStrFromUtcMs(LongUtil.parseLong(schNewBean.getEt(), 0L), "HH:mm"));
                        }

                    } else {
                        // A timed event on one day shows the date once above the start; INVISIBLE
                        // keeps the end column aligned with the start.
                        etime_text_top.setVisibility(View.INVISIBLE);
                        stime_text_top.setText(DateUtil.getStrFromUtcMs(LongUtil.parseLong(schNewBean.getSt(), 0L), "MM.dd(E)"));
                        stime_text_bottom.setText(DateUtil.getStrFromUtcMs(LongUtil.parseLong(schNewBean.getSt(), 0L), "HH:mm"));

                        etime_text_bottom.setText(DateUtil.getStrFromUtcMs(LongUtil.parseLong(schNewBean.getEt(), 0L), "HH:mm"));
                    }
                }
            } else {
                // Types 2 and 3 show a single point in time, so the split line is hidden.
                time_split_layout.setVisibility(View.GONE);
                // Type 2 shows only the start: an all-day start as a date, a timed one as a date
                // above HH:mm.
                if (schNewBean.getSch_type() == 2) {
                    etime_text_bottom.setVisibility(View.GONE);
                    etime_text_top.setVisibility(View.GONE);

                    if (schNewBean.isAllDay()) {
                        stime_text_bottom.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 24);
                        stime_text_top.setVisibility(View.GONE);
                        stime_text_bottom.setText(DateUtil.getStrFromUtcMs(LongUtil.parseLong(schNewBean.getSt(), 0L), "MM.dd(E)"));
                    } else {
                        stime_text_top.setText(DateUtil.getStrFromUtcMs(LongUtil.parseLong(schNewBean.getSt(), 0L), "MM.dd(E)"));

                        stime_text_bottom.setText(DateUtil.getStrFromUtcMs(LongUtil.parseLong(schNewBean.getSt(), 0L), "HH:mm"));
                    }
                    time_date_TextView.setVisibility(View.VISIBLE);
                    time_date_TextView.setText("开始");

                } else if (schNewBean.getSch_type() == 3) {
                    // Type 3 mirrors type 2 but shows only the end time.
                    stime_text_bottom.setVisibility(View.GONE);
                    stime_text_top.setVisibility(View.GONE);

                    if (schNewBean.isAllDay()) {
                        etime_text_bottom.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 24);
                        etime_text_top.setVisibility(View.GONE);
                        etime_text_bottom.setText(DateUtil.getStrFromUtcMs(LongUtil.parseLong(schNewBean.getEt(), 0L), "MM.dd(E)"));
                    } else {
                        etime_text_top.setText(DateUtil.getStrFromUtcMs(LongUtil.parseLong(schNewBean.getEt(), 0L), "MM.dd(E)"));

                        etime_text_bottom.setText(DateUtil.getStrFromUtcMs(LongUtil.parseLong(schNewBean.getEt(), 0L), "HH:mm"));
                    }
                    time_date_TextView.setVisibility(View.VISIBLE);
                    time_date_TextView.setText("截止");


                }
            }
        }


    }

    // 表单提交数据错误
    @Override
    public void onDataError(String requestName, String actionCode, JSONObject data) {
        // Like success replies, every error reply first closes the progress dialog.
        super.onDataError(requestName, actionCode, data);
        endDialog();
        // For this class's own requests, only a save_schedule failure (the cd toggle) is reported;
        // other errors reach only the base handling.
        if (StringUtil.equalsIgnoreCase(getUniqueRequestClassName(), requestName)) {
            if (actionCode.equalsIgnoreCase("save_schedule")) {
                ToastUtil.showLengthLong("修改倒数日显示失败");
            }
        } else if (requestName.equalsIgnoreCase(getUniqueRequestClassName() + "get_meet_edit_lock")) {
            // Edit-lock errors are told apart by status: 500 shows the message and leaves, 630
            // names who is editing, 631 reloads the schedule, anything else shows the message.
            String status = data.getString("status");
            if (status.equalsIgnoreCase("500")) {
                ToastUtil.show(this, data.getString("msg"), Toast.LENGTH_SHORT);
                finish();
            } else if (status.equalsIgnoreCase("630")) {
                //【编辑锁定】当前xxx正在编辑，请稍后再试
                String msg = data.getString("msg");
                // The editor's name is taken from after the first ":" of the message, e.g. "a:b"
                // shows "当前b正在编辑，请稍后再试"; a message without ":" shows nothing.
                String[] msgs = msg.split(":");
                if (msgs.length >= 2) {
                    ToastUtil.show(this, "当前" + msgs[1] + "正在编辑，请稍后再试", Toast.LENGTH_SHORT);
                }
            } else if (status.equalsIgnoreCase("631")) {
                // 无效的lockId
                showDialog(context);
                // The schedule is fetched again so the next edit attempt works from fresh data.
                ServerUtil.viewSchedule(getUniqueRequestClassName(), sch_id, org_id);
            } else {
                ToastUtil.show(this, data.getString("msg"), Toast.LENGTH_SHORT);
            }
        }

    }

    /**
     * 聊天
     */
    private void talkToOwner() {
        // Opens a direct chat with the getHXId value of the owner, with the title as the message,
        // and closes this screen.
        Bundle bundle = new Bundle();
        bundle.putString("userId", StringUtil.getHXId(userid));
        bundle.putString("message", title_text.getText().toString());
        startActivity(ChatActivity.class, bundle);
        finish();
    }

    /**
     * 显示正在创建的进度框
     */
    private void talkToBegin() {
        // Shows a non-cancellable-by-outside-touch "正在创建..." progress dialog; it is held in
        // progressDialog.
        progressDialog = new ProgressDialog(this);
        String st = "正在创建...";
        progressDialog.setMessage(st);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
    }

    /**
     * 进群聊天
     */
    private void joinTalk() {
        // Opens the schedule's group chat (chatType 2) by hx_grpid and closes this screen.
        Intent intent = new Intent(this, ChatActivity.class);
        intent.putExtra("chatType", 2);
        intent.putExtra("groupId", hx_grpid);
        startActivity(intent);
        finish();
    }

    /**
     * 分享
     */
    private void showShare() {
        // Sharing is done by posting SHARE_WEIXIN_WAHT to mHandler, the same message sent after a
        // WeChat bind.
        if (mHandler != null) {
            mHandler.sendEmptyMessage(HandlerWhatsManage.SHARE_WEIXIN_WAHT);
        }
    }

    private void showAtList(String uid, String name) {
        // realEditText is null until the editor has been opened, so this handles a reply or @ pick
        // that arrives before any typing.
        if (realEditText != null && realEditText.getVisibility() == View.GONE) {
            realEditText.setVisibility(View.VISIBLE);
            if (editText != null) {
                realEditText.setText(editText.getText());
                realEditText.setSelection(editText.length());
                editText.setVisibility(View.GONE);
            }
            if (check_lay != null) {
                check_lay.setVisibility(View.VISIBLE);
            }
        }
        if (atList == null) {
            atList = new ArrayList<>();
        }
        // Duplicate check by user id, so the same person is inserted once even when picked twice.
        boolean isExit = false;
        for (int i = 0; i < atList.size(); i++) {
            if (atList.get(i).getId().equalsIgnoreCase(uid)) {
                isExit = true;
                break;
            }
        }
        if (!isExit) {
            InviterBean inviterBean = new InviterBean();
            inviterBean.setId(uid);
            inviterBean.setName("@" + name);
            atList.add(inviterBean);
            String et_str = realEditText.getText().toString();
            // The trailing space ends the token; the deletion watcher relies on it to remove
            // "@name " as one unit.
            et_str = et_str + "@" + name + " ";
            realEditText.setText(et_str);
        }
        realEditText.setSelection(realEditText.length());
        // After 500ms the field takes focus and the keyboard opens, through handler code 1.
        timerSend(realEditText, 1);
    }

    /**
     * 评论编辑界面
     */
    private void showCommentEditLay() {
        // Builds a new bottom dialog on every call. It holds the placeholder and real inputs, the
        // image picker, the @ picker and the notify checkbox, and its views replace the fields
        // from any earlier dialog. Dismissing it resets the notify state, the picked images and
        // the mentions.
        shareDialog = new Dialog(context, R.style.transparent_dialog_style);
        LayoutInflater inflater = LayoutInflater.from(context);
        View layout = inflater.inflate(R.layout.sch_edit_layout, null);
        // Two inputs are used: typing starts in the placeholder, and the first character switches
        // to realEditText, which is the one read when sending.
        editText = (EditText) layout.findViewById(R.id.schview_comment_edit);
        realEditText = (EditText) layout.findViewById(R.id.schview_comment_edit2);
        check_lay = (LinearLayout) layout.findViewById(R.id.schview_comment_check_lay);
        checkImageview = (ImageView) layout.findViewById(R.id.schview_comment_check_imageview);
        imageSelect = (LinearLayout) layout.findViewById(R.id.schview_comment_image_select);
        imageAT = (LinearLayout) layout.findViewById(R.id.schview_comment_at_imageview);
        commentEditGridView = (GridView) layout.findViewById(R.id.schview_comment_gridview);
        send_layout = (LinearLayout) layout.findViewById(R.id.schview_comment_send_layout);
        // The adapter gets mHandler, so removing a picked image comes back as COMMENT_IMAGE_DEL.
        commentGridViewAdapter = new CommentGridViewAdapter(context, mHandler, 1);
        commentEditGridView.setAdapter(commentGridViewAdapter);
        // 设置选中时的颜色
        commentEditGridView.setSelector(R.color.white);
        // @mentions are offered only for meetings; isMeet is "0" for plain schedules.
        if (isMeet.equalsIgnoreCase("0")) {// 0：非会议，1：会议
            imageAT.setVisibility(View.GONE);
        } else {
            imageAT.setVisibility(View.VISIBLE);
        }
        imageSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // At most three images per comment; the picker is limited to what is left, e.g.
                // with one already picked it allows 2.
                if (comment_pictures != null && comment_pictures.size() < 3) {
                    //隐藏键盘
                    AppUtils.hideInputMode(context, realEditText);
                    ImagePicker.openPicker(ScheduleViewActivity.this, 3 - comment_pictures.size(), ScheduleViewActivity.this);
                } else {
                    ToastUtil.show(context, "最多可添加三张图片", Toast.LENGTH_LONG);
                }
            }
        });
        imageAT.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The @ picker opens only while isCheck is "0", and needs network; its choice
                // returns under RESULT_AT_CODE.
                if (isCheck.equalsIgnoreCase("0")) {
                    // 判断网络
                    if (NetWorkUtil.netState(context)) {
                        //隐藏键盘
                        AppUtils.hideInputMode(context, realEditText);
                        // The picker lists people for commentPostId, the same id comments are
                        // stored under.
                        Intent intent = new Intent(context, CommentAtActivity.class);
                        intent.putExtra("sch_id", commentPostId);
                        intent.putExtra("isLocal", 1);
                        startActivityForResult(intent, RESULT_AT_CODE);
                    } else {
                        ToastUtil.showLengthLong(getString(R.string.sch_comment_at_notice));
                    }
                }

            }
        });
        check_lay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The notify checkbox can only be toggled while nobody is @mentioned; with
                // mentions present, taps are ignored.
                if (atList == null || atList.size() == 0) {
                    if (isCheck.equalsIgnoreCase("0")) {
                        isCheck = "1";
                        checkImageview.setImageResource(R.drawable.melvalor_sch_comment_check);
                    } else {
                        isCheck = "0";
                        checkImageview.setImageResource(R.drawable.melvalor_sch_comment_uncheck);
                    }
                }

            }
        });
        // On the first non-empty change, the text moves to realEditText with the cursor at the end
        // and the placeholder is hidden; later changes are handled there.
        editText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() > 0) {
                    realEditText.setVisibility(View.VISIBLE);
                    realEditText.setText(s);
                    realEditText.setSelection(s.length());
                    check_lay.setVisibility(View.VISIBLE);
                    editText.setVisibility(View.GONE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });


        // Makes a tracked @mention delete as one unit: when a deletion ends just after "@name ",
        // the whole token and its atList entry go together.
        realEditText.addTextChangedListener(new TextWatcher() {

            // Snapshot of the text taken before each deletion.
            private String etContext = "";//保存当前输入框中的内容

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Only shrinking edits are of interest; an insertion or a same-length replacement
                // has after >= count and is ignored.
                if (after >= count) {
                    return;
                }
                // The text and cursor are read before the edit, so the cursor sits right after the
                // character about to be removed.
                etContext = realEditText.getText().toString();

                // 判断是否删除了@
                if (StringUtil.isATdel(etContext)) {
                    // 获取删除位置
                    int del_index = realEditText.getSelectionEnd();
                    // The text up to the cursor is searched for the last "@"; the part from it to
                    // the cursor is the candidate mention.
                    String back_str = etContext.substring(0, del_index);
                    // 获取@的位置
                    int at_index = back_str.lastIndexOf("@");

                    // del_index, @的位置, 之间的字符为要删除的字符
                    if (at_index >= 0) {
                        back_str = back_str.substring(at_index);
                        // Only a candidate that ends with the space added by showAtList counts;
                        // the space is stripped before the lookup because atList names have none.
                        if (back_str.endsWith(" ")) {
                            back_str = back_str.substring(0, back_str.length() - 1);
                            // The lookup also removes the mention from atList when found, so the
                            // id is no longer sent.
                            if (isExitInHometown(back_str)) {
                                // Example: text "hi @ab " with the cursor at 7 gives at_index 3
                                // and back_str "@ab", so new_str is "hi " plus the text after
                                // index 3 + 3 + 1 = 7, that is "hi ".
                                String new_str = etContext.substring(0, at_index) + etContext.substring(at_index + back_str.length() + 1);
                                // 更新edittext的值
                                realEditText.removeTextChangedListener(this);
                                // The watcher is detached around setText so replacing the text
                                // does not call this method again.
                                realEditText.setText(new_str);
                                realEditText.addTextChangedListener(this);
                                // 设置文本的指针开始位置
                                int pos = 0;
                                // The cursor moves back by the token length plus its space, e.g. 7
                                // - 4 = 3 in the example above, clamped to the new text.
                                pos = del_index - (back_str.length() + 1);
                                if (pos > new_str.length()) {
                                    pos = new_str.length();
                                } else if (pos < 0) {
                                    pos = 0;
                                }
                                realEditText.setSelection(pos);
                            }
                        }
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Send reads realEditText and comment_pictures; see sendComment.
        send_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendComment();
            }
        });
        // A transparent background and no title bar; requestWindowFeature must come before
        // setContentView, as Android requires.
        shareDialog.getWindow().setBackgroundDrawable(new ColorDrawable());
        shareDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        shareDialog.setContentView(layout);

        // 边距等的调整
        Window mywindow = shareDialog.getWindow();
        WindowManager.LayoutParams params = mywindow.getAttributes();
        // Full screen width at the bottom with no dimming, so the schedule stays visible above the
        // editor.
        params.width = context.getResources().getDisplayMetrics().widthPixels;
        // 底部显示
        params.gravity = Gravity.BOTTOM;
        params.dimAmount = 0.0f;// 设置阴影透明度
        mywindow.setAttributes(params);

        // 设置可以取消
        shareDialog.setCancelable(true);
        shareDialog.show();
        // Dismissing resets the notify checkbox state and drops picked images and mentions. The
        // listener is set after show, which is fine since dismiss can only happen later.
        shareDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                isCheck = "0";// 恢复为默认的状态
                if (comment_pictures != null) {
                    comment_pictures.clear();
                }
                if (atList != null) {
                    atList.clear();
                }
                // Code 2 hides the keyboard through hide_text once the dialog is gone.
                timerSend(realEditText, 2);

            }
        });
        // The placeholder takes focus and the keyboard opens 500ms after the dialog shows.
        timerSend(editText, 1);
    }

    // 评论
    private boolean isSend = true;

    /**
     * Text is required unless at least one image is picked, so an image-only comment is allowed
     * but an empty one shows "请输入内容". The send continues on a new thread because putPicturs blocks
     * on the upload latch.
     */
    private void sendComment() {
        if (!StringUtil.isNotNull(realEditText.getText().toString()) && (comment_pictures != null && comment_pictures.size() > 0)) {
        } else {
            if (!StringUtil.isNotNull(realEditText.getText().toString())) {
                ToastUtil.showLengthLong("请输入内容");
                return;
            }
        }

        // The progress dialog closes when the post reply or a failure path calls endDialog.
        showDialog(context);
        new Thread(new Runnable() {

            @Override
            public void run() {
                putPicturs();
            }
        }).start();
    }

    /**
     * Uploads each picked image and then posts the comment with the comma-joined upload keys.
     * isSend is shared with the upload callbacks, which set it to false on any failure. Without
     * pictures it posts straight away with an empty key list.
     */
    private void putPicturs() {
        if (comment_pictures.size() > 0) {
            // Reset before each send so an earlier failure does not block this one.
            isSend = true;
            String imagesStr = "";
            // Get a new latch
            CountDownLatch latch = new CountDownLatch(comment_pictures.size());
            // Any image without a usable local file stops the loop with isSend false, and the
            // comment is not posted.
            for (LocalImageHelper.LocalFile localFile : comment_pictures) {
                if (!StringUtil.isNotNull(localFile.getOriginalUri())) {
                    isSend = false;
                    break;
                } else {
                    // 获取缓存图片
                    String filePath = ImageUtils.saveFile(ImageUtils.getLpathWhihoutHeard(localFile.getOriginalUri()));
                    // When the cached copy cannot be made, the original URI is used.
                    if (StringUtil.isNull(filePath)) {
                        filePath = localFile.getOriginalUri();
                    }
                    if (StringUtil.isNull(filePath)) {
                        isSend = false;
                        break;
                    }
                    // The URI prefix is stripped to get a plain file path before the existence
                    // check.
                    filePath = ImageUtils.getLpathWhihoutHeard(filePath);
                    File file = new File(filePath);
                    if (!file.exists()) {
                        isSend = false;
                        break;
                    }

                    // The key is the content MD5 plus the original extension; a name without a dot
                    // uses the whole name as the extension, because lastIndexOf gives -1 and the
                    // substring then starts at 0.
                    String mD5 = FileHashUtil.getContentMd5(file);
                    String key_name = String.format("%s.%s", mD5, file.getName().substring(file.getName().lastIndexOf(".") + 1));
                    // Keys are joined with commas in picking order, e.g. "k1,k2".
                    if (StringUtil.isNull(imagesStr)) {
                        imagesStr = key_name;
                    } else {
                        imagesStr += "," + key_name;
                    }
                    // One thread per image; each counts down the latch from its success or failure
                    // callback.
                    new ImageThread(file, mD5, key_name, latch).start();

                }
            }

            // The wait lasts at most one minute; after it, isSend alone decides whether the
            // comment is posted.
            if (isSend) {
                try {
                    latch.await(1, TimeUnit.MINUTES);
                } catch (InterruptedException e) {
                    isSend = false;
                    e.printStackTrace();
                }
            } else {
                endDialog();
                ToastUtil.showLengthLong("评论保存失败");
            }

            // isSend is checked again because the upload callbacks may have cleared it while this
            // thread waited.
            if (isSend) {
                sendAll(imagesStr);
            } else {
                endDialog();
                ToastUtil.showLengthLong("评论保存失败");
            }

        } else {
            // With no pictures the comment is posted at once with an empty image list.
            sendAll("");
        }
    }

    /**
     * Joins the mentioned user ids with commas, skipping empty ids (e.g. ids "3" and "8" give
     * "3,8"), then posts the comment with the notify flag, the text and the image keys. The reply,
     * under fri_post_comment_all, closes the editor and reloads the list.
     */
    private void sendAll(String str) {
        String atids = "";
        if (atList != null && atList.size() > 0) {
            for (InviterBean inviterBean : atList) {
                if (StringUtil.isNotNull(inviterBean.getId())) {
                    if (StringUtil.isNull(atids)) {
                        atids = inviterBean.getId();
                    } else {
                        atids += "," + inviterBean.getId();
                    }
                }
            }
        }
        // Without commentPostId nothing is posted and only the progress dialog closes.
        if (StringUtil.isNotNull(commentPostId)) {
            ServerUtil.postComment("fri_post_comment_all", commentPostId, isCheck, realEditText.getText().toString(), atids, str, org_id);
        } else {
            endDialog();
        }
    }

    /**
     * 该名字是否存在于At列表中，存在则移除
     *
     * @return true if exit ,反之
     */
    private boolean isExitInHometown(String name) {
        // Matches names with their leading "@", e.g. "@ab", and removes only the first match
        // before returning true, so the check also changes atList.
        if (atList == null) {
            atList = new ArrayList<>();
        }
        for (int i = 0; i < atList.size(); i++) {
            if (atList.get(i).getName().equalsIgnoreCase(name)) {// 存在，则删除
                atList.remove(i);
                return true;
            }
        }

        return false;
    }

    /**
     * 删除弹出框
     */
    private void showDelDialog(final CommentBean commentBean) {
        // The builder from onCreate is reused; the null check only covers the case where it was
        // never made.
        if (dialog == null) {
            dialog = new android.app.AlertDialog.Builder(context);
        }

        dialog.setTitle("提示");
        dialog.setMessage("确认删除此评论？");
        dialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface arg0, int arg1) {
            }
        });
        // The neutral button confirms and the negative button only closes. The reply, under
        // delViewComment, reloads the comment list.
        dialog.setNeutralButton("确定", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                showDialog(context);
                ServerUtil.delComment("delViewComment", commentBean.getComment_id(), org_id);
            }
        });
        dialog.create();
        dialog.show();
    }

    /**
     * Posts a message with the given code and view to mHandler after 500ms; code 1 focuses the
     * view and shows the keyboard, code 2 hides it. The task runs on the Timer thread, and
     * mHandler moves the work to the main thread.
     */
    private void timerSend(final View v, final int code) {
        if (timer == null) {
            timer = new Timer();
        }
        timer.schedule(new TimerTask() {
            public void run() {
                Message msg = Message.obtain();
                msg.obj = v;
                msg.what = code;
                // mHandler is created in onCreate before any editor can exist, so it is set
                // whenever this runs.
                mHandler.sendMessage(msg);
            }
        }, 500);
    }

    /**
     * 时间显示
     */
    private void showCtime(long sendTime, String senderName1) {
        String senderTime = "";
        // A zero creation time hides the creator line entirely.
        if (sendTime == 0L) {
            sender_text.setVisibility(View.GONE);
        } else {
            // The year is dropped for creation times in the current year, e.g. "MM.dd HH:mm"
            // instead of "yyyy.MM.dd HH:mm".
            if (DateUtil.isSameYear(sendTime, System.currentTimeMillis())) {
                senderTime = DateUtil.longToString(sendTime, "MM.dd HH:mm");
            } else {
                senderTime = DateUtil.longToString(sendTime, "yyyy.MM.dd HH:mm");
            }
        }
        if (sendTime != 0L) {
            sender_text.setVisibility(View.VISIBLE);
            // With a name the text reads "该日程由 name time 创建", without one "该日程在 time 创建".
            if (StringUtil.isNotNull(senderName1)) {
                sender_text.setText("");
                sender_text.append("该日程由 ");
                sender_text.append(senderName1);
                sender_text.append(" " + senderTime + " 创建");
            } else {
                sender_text.setText("该日程在 " + senderTime + " 创建");
            }
        }
    }

    /**
     * Picks the star image case-insensitively for A, C and D; B and any other value use the B
     * image.
     */
    private void changeStar(String star) {
        star_imageview.setVisibility(View.VISIBLE);
        if (star.equalsIgnoreCase("A")) {
            // a
            star_imageview.setImageResource(R.drawable.melvalor_sch_new_star_a);
        } else if (star.equalsIgnoreCase("C")) {
            // c
            star_imageview.setImageResource(R.drawable.melvalor_sch_new_star_c);
        } else if (star.equalsIgnoreCase("D")) {
            // d
            star_imageview.setImageResource(R.drawable.melvalor_sch_new_star_d);
        } else {
            // b
            star_imageview.setImageResource(R.drawable.melvalor_sch_new_star_b);
        }

    }

    /**
     * 删除该日程
     */
    private void dialogDel() {
        // Asks for confirmation unless the user turned off the delete_schedule_notice preference
        // (default true); only HANDLER_SURE_WHAT from the dialog goes on to delete.
        if (MyPreference.getInstance().getBooleanValue("delete_schedule_notice", true)) {
            DialogUtil.showSureDeleteAgainDialog(this, 1, "确定删除此日程?", new Handler() {

                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    if (msg.what == HandlerWhatsManage.HANDLER_SURE_WHAT) {
                        delSubmit();
                    }
                }
            });
        } else {
            delSubmit();
        }
    }

    private void delSubmit() {
        showDialog(this);
        // Deletes with scope "all"; the reply, under del_schedule, notifies the owner and closes
        // the screen.
        ServerUtil.delSchedule(getUniqueRequestClassName(), sch_id, "all", org_id);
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
        // One reload after the member screen, see isRefresh.
        if (isRefresh) {
            isRefresh = false;
            loadSchedule();
        }

        //bind wechat
        String code = MyPreference.getInstance().getStringValue("wx_bind_request_code");
        // A pending WeChat bind code is cleared before the auth request, so it is used once even
        // if the screen resumes again.
        if (StringUtil.isNotNull(code)) {
            MyPreference.getInstance().setStringValue("wx_bind_request_code", "");
            showCustomProgressDialog(this, "正在绑定中", true, false);
            ServerUtil.wechat_auth(getUniqueRequestClassName() + "wechat_auth", code);
        }
    }

    /**
     * 弹出popwindow
     */
    private void showWindow(View view) {
        // The popup is rebuilt on first use, and again when editing has been turned off since it
        // was built with the edit row (more than one row). Rows are ["编辑","删除"] while isEdit is
        // true and ["删除"] otherwise. The getCount check runs only when pop exists, so poplist is
        // set by then.
        if (pop == null || (!isEdit && poplist.getCount() > 1)) {
            LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
            View layout = inflater.inflate(R.layout.activity_listview_clear, null);
            poplist = (ListView) layout.findViewById(R.id.list);

            List<String> mList = new ArrayList<>();
            if (isEdit) {
                mList.add("编辑");
            }
            mList.add("删除");
            GroupPopAdapter popAdapter = new GroupPopAdapter(this, mList);
            poplist.setAdapter(popAdapter);
            // The width is fixed at 100dp; showAsDropDown below uses it for the horizontal offset.
            pop = new PopupWindow(layout, DensityUtil.dip2px(this, 100), LinearLayout.LayoutParams.WRAP_CONTENT, true);
        }
        pop.setFocusable(true);
        pop.setOutsideTouchable(true);
        pop.setBackgroundDrawable(new BitmapDrawable());
        // The window is dimmed to 0.6 while the popup is open; the dismiss listener sets it back
        // to 1.
        backgroundAlpha(0.6f);
        // Shifts the popup left by its width minus 30dp and up 5dp, e.g. -100dp + 30dp = -70dp, so
        // it hangs from the right edge of the button.
        pop.showAsDropDown(view, -pop.getWidth() + AppUtils.dip2px(30), -AppUtils.dip2px(5));
        // The click listener is set on every show, so it always reads the current isEdit and row
        // layout.
        poplist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                //vip专属
                if(!UserUtils.isVipTeamEdition()){
                    VipUtils.goToTeamSharingEditionIntroduce();
                    return;
                }
                // With the edit row, position 0 edits and 1 deletes; without it, position 0
                // deletes. The VIP check above applies to both actions.
                if (isEdit) {
                    if (arg2 == 0) {
                        // 会议 编辑
                        if (calendarDao == null) {
                            calendarDao = new CalendarDao(context);
                        }
                        // Editing needs a server lock. With no local row, only 303 may request it,
                        // by ref_id or else sch_id. With a local row, its mongo id and ref are
                        // sent. The lock reply then opens the editor from onDataSucess or reports
                        // why in onDataError.
                        SchNewBean schNewBean = calendarDao.getSchOneByMongoId(sch_id);
                        String ref_id_str = "";
                        if (schNewBean == null) {
                            //如果本地没有找到，通知服务器加锁
                            if (schpow_friend_for_me == 303) {
                                // ref_id falls back to sch_id, which onCreate guarantees is
                                // non-empty, so the second check only matters if that guarantee
                                // changes.
                                if (StringUtil.isNull(ref_id)) {
                                    ref_id = sch_id;
                                }
                                if (StringUtil.isNull(ref_id)) {
                                    if (pop != null) {
                                        pop.dismiss();
                                    }
                                    return;
                                }
                                ServerUtil.getMeetEditLock(getUniqueRequestClassName() + "get_meet_edit_lock", "", ref_id, org_id);
                            } else {
                                ToastUtil.showLengthLong(context, "此会议已被删除");
                            }

                        } else {
                            showDialog(context);
                            ref_id_str = schNewBean.getRef();
                            if (StringUtil.isNull(ref_id_str)) {
                                ref_id_str = "";
                            }
                            // A missing ref is sent as an empty string.
                            ServerUtil.getMeetEditLock(getUniqueRequestClassName() + "get_meet_edit_lock", schNewBean.getMongo_id(), ref_id_str, org_id);
                        }

                    }
                    if (arg2 == 1) {
                        dialogDel();
                    }

                } else {
                    if (arg2 == 0) {
                        dialogDel();
                    }
                }
                if (pop != null) {
                    pop.dismiss();
                }
            }
        }); // 设置popupWindow消失的监听事件
        // Restores full window opacity however the popup closes.
        pop.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                backgroundAlpha(1f);
            }
        });
    }

    public void backgroundAlpha(float bgAlpha) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // 0.0 is fully transparent and 1.0 opaque.
        lp.alpha = bgAlpha; //0.0-1.0
        getWindow().setAttributes(lp);
    }

    @Override
    public void onScroll(int Y) {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A null result (e.g. the user backed out) is ignored for every request code.
        if (data != null) {
            // The new star is shown at once and saved with setTableFieldVal; a set_table_field_val
            // reply then runs refreshList.
            if (requestCode == REQUEST_CODE_STAR) {
                String star = data.getStringExtra("star");
                star_text.setText(star);
                showDialog(ScheduleViewActivity.this);
                Map<String, String> cMap = new HashMap<>();
                cMap.put("star", star);
                ServerUtil.setTableFieldVal(getUniqueRequestClassName(), sch_id, "schedule", cMap, org_id);
            } else if (requestCode == REQUEST_CODE_ALARM) {
                // The alarm text comes from Constants.alarmMap by the returned key, and the value
                // is saved the same way as the star.
                String alarm = data.getStringExtra("alarm");
                alarm_text.setText(Constants.alarmMap.get(alarm));
                showDialog(ScheduleViewActivity.this);
                Map<String, String> cMap = new HashMap<>();
                cMap.put("alarm", alarm);
                ServerUtil.setTableFieldVal(getUniqueRequestClassName(), sch_id, "schedule", cMap, org_id);
            } else if (requestCode == RESULT_AT_CODE) {
                // A picked user from CommentAtActivity is inserted only when both id and name came
                // back.
                String at_uid = data.getStringExtra("user_id");
                String at_name = data.getStringExtra("user_name");
                if (StringUtil.isNotNull(at_uid) && StringUtil.isNotNull(at_name)) {
                    showAtList(at_uid, at_name);
                }
            }
        }
    }

    /**
     * Set before the editor opens, in commentOnclick or on a reply; ImageThread uses whatever
     * instance is here when it runs.
     */
    private UFileSDK uFileSDK;

    /**
     * Uploads one file with an HTTP PUT to the imgs bucket under its key, signed by
     * AppUtils.getAuthorization over the method, the MD5 and the key. Each thread counts the
     * shared latch down exactly once, from whichever callback runs.
     */
    private class ImageThread extends Thread {
        File file;
        String content_md5;
        String key_name;
        CountDownLatch latch;

        public ImageThread(File file, String content_md5, String key_name, CountDownLatch latch) {
            this.file = file;
            this.content_md5 = content_md5;
            this.key_name = key_name;
            this.latch = latch;
        }

        @Override
        public void run() {
            // The signature and the request must use the same MD5 and key, or the upload request
            // will not match its signature.
            String authorization = AppUtils.getAuthorization("PUT", content_md5, "", "", "imgs", key_name);
            UFileRequest fileRequest = new UFileRequest();
            fileRequest.setHttpMethod("PUT");
            fileRequest.setAuthorization(authorization);
            fileRequest.setContentMD5(content_md5);
            fileRequest.setContentType("");

            uFileSDK.putFile(fileRequest, file, key_name, new Callback() {
                @Override
                public void onProcess(long uploadedBytes) {

                }

                @Override
                public void onSuccess(org.json.JSONObject response) {
                    try {
                        // Anything but httpCode "200" marks the send as failed; if the response
                        // has no httpCode, the exception is logged and isSend is left unchanged.
                        if (response.getString("httpCode").equalsIgnoreCase("200")) {
                        } else {
                            isSend = false;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Counted down outside the try, so a parse error still releases the waiting
                    // thread.
                    latch.countDown();
                }

                @Override
                public void onFail(org.json.JSONObject errResponse) {
                    // A failed upload also counts down, so putPicturs does not wait the full
                    // minute.
                    isSend = false;
                    latch.countDown();
                }
            });

        }


    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        instant = null;
        // Clears the shared image picker selection and its count so the next picker starts empty.
        LocalImageHelper.getInstance().getSelectedFiles().clear();
        LocalImageHelper.getInstance().setCount(0);
    }

    @Override
    public void onSelectImageResult(List<LocalImageHelper.LocalFile> result) {
        // A null result is ignored. The real input is shown (taking over the placeholder text) and
        // focused, the grid is shown, and the new images are appended to those already picked.
        if (result != null) {//图片选择返回
            if (realEditText != null) {
                if (realEditText.getVisibility() == View.GONE) {
                    realEditText.setVisibility(View.VISIBLE);
                    if (editText != null) {
                        realEditText.setText(editText.getText());
                        realEditText.setSelection(editText.length());
                        editText.setVisibility(View.GONE);
                    }
                    if (check_lay != null) {
                        check_lay.setVisibility(View.VISIBLE);
                    }
                }
                // The keyboard reopens after 500ms, since it was hidden before the picker opened.
                timerSend(realEditText, 1);
            }

            if (commentEditGridView != null && commentEditGridView.getVisibility() == View.GONE) {
                commentEditGridView.setVisibility(View.VISIBLE);
            }

            // Recreated if missing so addAll has a list to fill.
            if (comment_pictures == null) {
                comment_pictures = new ArrayList<LocalImageHelper.LocalFile>();
            }
            // The picker was limited to 3 minus the current count, so the total stays at most
            // three; the adapter is rebuilt from the full list.
            comment_pictures.addAll(result);
            commentGridViewAdapter.clear();
            commentGridViewAdapter.addBeas(comment_pictures);
        }
    }
}
