/*
 * Runs the main screen of a calendar app. A bottom bar switches between three sibling fragments
 * held in mFragments, and a side panel slides the fragment container down to show account details
 * and shortcuts. The bar's middle button raises a creation popup over a dimmed background, and
 * turning the device on the first tab shows a landscape week pager. onCreate checks the login
 * state, builds the views, fragments, receivers and chat listener, and onResume runs syncs that
 * are spaced out by timestamps kept in MyPreference. MyPreference keys such as SELECT_TIME,
 * SYNCAll_FINISH and the unread flags carry state between this activity, its fragments and the
 * server callbacks, which come back through mHandler, EventBus and onDataSucess/onDataError.
 */
package cn.com.fensanix.vxia.activity;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.ActionBar;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import app.calendar.CalendarManager;
import app.calendar.CalendarUtils;
import app.chat.ChatManager;
import cn.com.fensanix.vxia.R;
import cn.com.fensanix.vxia.appupdate.NewVersion;
import cn.com.fensanix.vxia.base.BaseActivity;
import cn.com.fensanix.vxia.base.MyApp;
import cn.com.fensanix.vxia.bean.AnndayBean;
import cn.com.fensanix.vxia.bean.EventBusModel;
import cn.com.fensanix.vxia.bean.SerializableMap;
import cn.com.fensanix.vxia.bean.VerControlBean;
import cn.com.fensanix.vxia.cache.AnndaysCache;
import cn.com.fensanix.vxia.cache.DayScheduleBeanCache_ZSS;
import cn.com.fensanix.vxia.cache.MyPreference;
import cn.com.fensanix.vxia.constants.Constants;
import cn.com.fensanix.vxia.db.AnndaysDao;
import cn.com.fensanix.vxia.db.GroupDao;
import cn.com.fensanix.vxia.db.InviteMessgeDao;
import cn.com.fensanix.vxia.db.UserDao;
import cn.com.fensanix.vxia.db.VersionControlDao;
import cn.com.fensanix.vxia.dodata.DoMessage;
import cn.com.fensanix.vxia.domain.User;
import cn.com.fensanix.vxia.fragment.CalendarAdapter.LandWeekCalendarAdapter;
import cn.com.fensanix.vxia.fragment.CalenderFragment;
import cn.com.fensanix.vxia.fragment.DynamicFragment;
import cn.com.fensanix.vxia.fragment.MineFragment;
import cn.com.fensanix.vxia.manager.BuglyManager;
import cn.com.fensanix.vxia.manager.CheckDeviceManager;
import cn.com.fensanix.vxia.manager.LoginManager;
import cn.com.fensanix.vxia.manager.LogoutManager;
import cn.com.fensanix.vxia.manager.MobclickAgentManager;
import cn.com.fensanix.vxia.manager.MtaManager;
import cn.com.fensanix.vxia.manager.MyNotifierManager;
import cn.com.fensanix.vxia.manager.PagesBackGroundManager;
import cn.com.fensanix.vxia.manager.SyncDataManager;
import cn.com.fensanix.vxia.manager.ThreadManager;
import cn.com.fensanix.vxia.manager.WXManager;
import cn.com.fensanix.vxia.server.ServerUtil;
import cn.com.fensanix.vxia.server.SyncData;
import cn.com.fensanix.vxia.server.SyncHolidayToLocal;
import cn.com.fensanix.vxia.server.SyncPageViewToServer;
import cn.com.fensanix.vxia.service.SyncDataFromLocalToServerByQueunService;
import cn.com.fensanix.vxia.service.SyncFileToServerByQueunService;
import cn.com.fensanix.vxia.util.AlarmUtils;
import cn.com.fensanix.vxia.util.AppUtils;
import cn.com.fensanix.vxia.util.ContactUtils;
import cn.com.fensanix.vxia.util.DateUtil;
import cn.com.fensanix.vxia.util.DensityUtil;
import cn.com.fensanix.vxia.util.DialogUtil;
import cn.com.fensanix.vxia.util.FileUtil;
import cn.com.fensanix.vxia.util.HeadUtils;
import cn.com.fensanix.vxia.util.LogUtils;
import cn.com.fensanix.vxia.util.NetWorkUtil;
import cn.com.fensanix.vxia.util.PermissionManager;
import cn.com.fensanix.vxia.util.ScreenUtil;
import cn.com.fensanix.vxia.util.StringUtil;
import cn.com.fensanix.vxia.util.ToastUtil;
import cn.com.fensanix.vxia.util.UserUtils;
import cn.com.fensanix.vxia.util.WidgetUtils;
import cn.com.fensanix.vxia.view.BottomBar;
import cn.com.fensanix.vxia.view.BottomBarTab;
import cn.com.fensanix.vxia.view.CircularImage;
import cn.com.fensanix.vxia.view.CustomViewPager;
import cn.com.melvalor.baselib.glide.GlideManager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.mylhyl.acp.Acp;
import com.melvalor.mqttchat.model.MqttMessageListenerAdapter;
import com.zentevia.message_push_library.manager.PushManager;

import cn.com.fensanix.vxia.util.CallbackHandler;
import com.mylhyl.acp.AcpListener;
import com.mylhyl.acp.AcpOptions;
import cn.com.fensanix.vxia.util.PingYinUtil;
import cn.com.fensanix.vxia.util.HandlerWhatsManage;

import java.io.File;
import java.io.Serializable;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import me.yokeyword.fragmentation.ISupportFragment;
import me.yokeyword.fragmentation.SupportFragment;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

// 主界面：底部栏、侧边栏与横屏周视图
public class MainActivity extends BaseActivity implements OnClickListener {
    /**
     * Full class name. It is sent as the "activityFrom" extra to the first fragment and to the
     * anniversary editor, and it is also passed to the landscape week adapter so they can tell the
     * main screen opened them.
     */
    public static final String TAG = MainActivity.class.getName();

    // 底部栏
    private BottomBar mBottomBar;
    private RelativeLayout mainLayout;

    private View main_top_bar_view;
    private LinearLayout main_topbar_common_lay;//头顶通用状态区域


    /**
     * Static handle to the live main screen. onCreate sets it only after the login and saved-state
     * checks have passed, and onDestroy sets it back to null, so other code that reads it must
     * handle null both before creation and after destruction.
     */
    public static MainActivity instance;

    private InputMethodManager inputMethodManager;//软键盘显示与隐藏

    private InviteMessgeDao inviteMessgeDao;
    private UserDao userDao;
    private GroupDao groupDao;

    private View calendar_person_redcircle;
    private ImageView dakaRedCircleImageView;
    private TextView new_addfri_num_textview;
    private CircularImage person_imageview;
    /**
     * Chat callbacks registered with ChatManager by bindMqttService. It stays null for visitor
     * logins, which is why onDestroy removes it only when it is non-null.
     */
    private MqttMessageListenerAdapter chatInterfaceImp;
    /**
     * Written to the "account_removed" key by onSaveInstanceState and read back by
     * onRestoreInstanceState. When a recreated activity finds it true, onCreate goes straight to
     * the login screen.
     */
    private boolean isCurrentAccountRemoved = false;

    public boolean isConflict = false;
    /**
     * NONE and FIRST both equal 0. FIRST, SECOND and THIRD serve three purposes: bottom bar item
     * positions, indexes into mFragments, and (through String.valueOf) the fragment tags "0", "1"
     * and "2".
     */
    public static final int NONE = 0;
    public static final int FIRST = 0;
    public static final int SECOND = 1;
    public static final int THIRD = 2;

    /**
     * Both fields receive the same position in onTabSelected. currentTabIndex is compared in
     * onResume with the tab index stored app-wide, so the bar can be moved back to the tab that
     * was saved there.
     */
    private int index;
    private int currentTabIndex;

    private String last_fri_id = "";

    //阴影图层
    private View showmaincreatedialog_include;
    //阴影背景
    private View showmaincreatedialog_include_bg;
    private LinearLayout main_pop_doblur_richeng_LinearLayout;
    private LinearLayout main_pop_doblur_daiban_LinearLayout;
    private LinearLayout main_pop_doblur_jinianri_LinearLayout;

    /**
     * Created and registered by initReceiveBroadCast. It stays non-null afterwards, and
     * unRegisterReceiver tests it so the unregister call in onDestroy only runs for a receiver
     * that was actually registered.
     */
    MyReceiveBroadCast receiveBroadCast = null;

    /**
     * Shared main-thread handler. It receives messages from this class and from the helpers it is
     * handed to (NewVersion in checkUpdate, and the yes/no dialog in onDataError), and it also
     * runs the delayed login prompts and the landscape pager setup. It returns true for every what
     * value, so no message goes on to default handling.
     */
    private CallbackHandler mHandler = new CallbackHandler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                // The obj must be an int array with at least two entries. The first two values are
                // forwarded to CalendarManager.update; any other obj type fails the cast.
                case 2: {
                    int[] positions = (int[]) msg.obj;
                    if (mFragments != null) {
                        CalendarManager.getInstance().update(positions[0], positions[1]);
                    }
                    break;
                }
                // RefreshToDo2 sends what 3. It becomes the same EventBus code 1 that
                // onTabSelected posts when the second tab is opened, so both paths refresh the
                // same subscribers.
                case 3:
                    EventBus.getDefault().post(new EventBusModel(1));
                    break;
                // All six calendar view what codes are reposted unchanged as EventBus code 2, with
                // the whole Message as payload. Subscribers therefore read the what and obj values
                // themselves.
                case HandlerWhatsManage.HANDLER_CALENDARVIEW_RICHENG:
                case HandlerWhatsManage.HANDLER_CALENDARVIEW_DAY:
                case HandlerWhatsManage.HANDLER_CALENDARVIEW_WEEK:
                case HandlerWhatsManage.HANDLER_CALENDARVIEW_MONTH:
                case HandlerWhatsManage.HANDLER_CALENDARVIEW_RILI:
                case HandlerWhatsManage.HANDLER_CALENDARVIEW_NONE:
                    EventBus.getDefault().post(new EventBusModel(2, msg));
                    break;
                // The obj is expected to be a String. Only "1", compared without case, starts
                // WeChat binding; every other value is dropped.
                case HandlerWhatsManage.HANDLER_SURE_WHAT:
                    if (((String) msg.obj).equalsIgnoreCase("1")) {
                        bindWeChat();
                    }
                    break;
                // Closes the progress dialog that checkUpdate opened before handing mHandler to
                // NewVersion.
                case HandlerWhatsManage.HANDLER_CHECKUPDATEBYHAND_WHAT:
                    endDialog();
                    break;
                // Opens the notice page. onDataError passes this handler to the yes/no dialog it
                // shows for status 631.
                case HandlerWhatsManage.HANDLER_YESORNO_RIGHT_WHAT:
                    startActivity(new Intent(context, NoticeViewPage.class));
                    break;
                // The obj must be a String array of exactly two entries, holding an action name
                // and its value. Arrays of any other length are ignored, and the pair is acted on
                // in doWidthHandlerResult.
                case HandlerWhatsManage.HANDLER_YYTC_WHAT: {
                    String[] result = (String[]) msg.obj;
                    if (result != null && result.length == 2) {
                        doWidthHandlerResult(result[0], result[1]);
                    }
                    break;
                }
                default:
                    break;
            }
            return true;
        }
    });

    /**
     * 更新底部栏未读数与角标
     */
    public void setupUnreadMessageCount() {

        //日程提醒数量
        int sch_dynamic_unreadCount = MyPreference.getInstance().getIntValue("schcalreceivecount", 0);
        // Each tab's badge is rewritten only when the stored count differs from what it already
        // shows, and only then is the matching fragment refreshed. This keeps repeated calls from
        // onResume and from the chat callbacks cheap.
        if (mBottomBar != null) {
            BottomBarTab bottomBarTab = mBottomBar.getItem(FIRST);
            if (bottomBarTab != null) {
                if (sch_dynamic_unreadCount != bottomBarTab.getUnreadCount()) {
                    bottomBarTab.setUnreadCount(sch_dynamic_unreadCount);
                    // The cast relies on addFramentToContain having put the calendar fragment in
                    // slot 0. The slot can be null after a restore that found no fragment with
                    // that tag, which the null check covers.
                    CalenderFragment calenderFragment = (CalenderFragment) mFragments[0];
                    if (calenderFragment != null) {
                        calenderFragment.setSimpleDraweeViewParentView(sch_dynamic_unreadCount);
                    }
                }
            }
        }
        //好友请求提醒数量
        int sch_dynamic_invitmeassageFlag_int = 0;
        // Friend invites count as a flag, so they contribute either 0 or 1, not a running total.
        if (MyPreference.getInstance().getBooleanValue("has_new_friend_invite", false)) {
            sch_dynamic_invitmeassageFlag_int = 1;
        }
        if (mBottomBar != null) {
            BottomBarTab bottomBarTab = mBottomBar.getItem(THIRD);
            if (bottomBarTab != null) {
                if (sch_dynamic_invitmeassageFlag_int != bottomBarTab.getUnreadCount()) {
                    bottomBarTab.setUnreadCount(sch_dynamic_invitmeassageFlag_int);
                    MineFragment mineFragment = (MineFragment) mFragments[2];
                    if (mineFragment != null) {
                        mineFragment.initWeiYue();
                    }
                }
            }
        }
        //聊天消息提醒
        int sch_chat_dynamic_unreadCount_int = 0;
        if (MyPreference.getInstance().getBooleanValue("has_new_chat_message", false)) {
            sch_chat_dynamic_unreadCount_int = 1;
        }
        if (mBottomBar != null) {
            BottomBarTab bottomBarTab = mBottomBar.getItem(SECOND);
            if (bottomBarTab != null) {
                // The second tab shows the chat flag plus the invite flag. With both flags set its
                // badge is 2, while the third tab shows only the invite's 1.
                if (sch_chat_dynamic_unreadCount_int + sch_dynamic_invitmeassageFlag_int != bottomBarTab.getUnreadCount()) {
                    bottomBarTab.setUnreadCount(sch_chat_dynamic_unreadCount_int + sch_dynamic_invitmeassageFlag_int);
                    DynamicFragment dynamicFragment = (DynamicFragment) mFragments[1];
                    if (dynamicFragment != null) {
                        dynamicFragment.refresh();
                    }
                }
            }
        }

        // The launcher badge adds the schedule count to the two flags. For example, 3 schedule
        // reminders with both flags set gives 3 + 1 + 1 = 5. The invite is counted once here even
        // though it also appears on two tabs.
        int total_num = sch_dynamic_unreadCount + sch_chat_dynamic_unreadCount_int + sch_dynamic_invitmeassageFlag_int;
        //设置角标
        PushManager.Companion.getInstance().updateBadge(this, total_num);
    }


    /**
     * 显示顶部通用栏
     */
    public void showBarTitleLayout() {
        if (main_topbar_common_lay != null) {
            main_topbar_common_lay.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The screen starts locked to portrait. Rotation is unlocked later only when the first tab
        // is selected, because onTabSelected sets UNSPECIFIED for tab 0 and PORTRAIT for the
        // others.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // When no login is found, the user is logged out and the activity finishes before
        // setContentView. The return is required because none of the views that the rest of
        // onCreate uses exist at that point.
        if (LoginManager.INSTANCE.isLogined(this)) {
            MobclickAgentManager.INSTANCE.onProfileSignIn(null, MyPreference.getInstance().getLoginUserId());
        } else {
            LogoutManager.getInstance().logOut(this, null, MainActivity.class.getName());
            finish();
            return;
        }
        // These flags come from onSaveInstanceState of an earlier instance. If either the account
        // was removed or a conflict was flagged, the recreated screen hands over to LoginActivity
        // and stops setting itself up.
        if (savedInstanceState != null && savedInstanceState.getBoolean("account_removed", false)) {
            // 账号已被移除，重新登录
            startActivity(new Intent(MainActivity.this, LoginActivity.class));
            finish();
            return;
        } else if (savedInstanceState != null && savedInstanceState.getBoolean("isConflict", false)) {
            // 账号冲突，重新登录
            startActivity(new Intent(MainActivity.this, LoginActivity.class));
            finish();
            return;
        }

        setContentView(R.layout.activity_main);
        MyPreference.getInstance().getBooleanValue("SYNCAll_FINISH", false);
        // The full data sync starts with the stored admin group list before any view is built.
        // SyncDataAllKind, called from onResume, waits for the SYNCAll_FINISH flag before starting
        // the upload queues.
        SyncDataManager.getInstance().SyncAll(this, MyPreference.getInstance().getStringValue("admin_grp_lst"));

        // instance is published only once the early exits above can no longer happen, so other
        // code never sees an activity that is already finishing.
        instance = this;
        inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

        //第一次启动做以下动作
        onFirstTimeLaunched();

        //初始化控件
        initView();

        // A "conflict" extra on the launch intent runs the device check in showConflictDialog.
        // onNewIntent repeats the same check for intents that arrive later.
        if (getIntent().getBooleanExtra("conflict", false)) {
            showConflictDialog();
        } else {
            getIntent().getBooleanExtra("account_removed", false);
        }

        inviteMessgeDao = new InviteMessgeDao(this);
        userDao = new UserDao(this);
        groupDao = new GroupDao(this);

        // The schedule reminder count is reset before the bottom bar exists. The first badge pass
        // therefore sees 0 for the first tab.
        MyPreference.getInstance().setIntValue("schcalreceivecount", 0);

        // This order matters: initView has to find mBottomBar before initBottomBar adds tabs, and
        // the fragments are loaded after the bar, whose positions they mirror.
        initBottomBar();

        addFramentToContain();

        initReceiveBroadCast();
        MyPreference.getInstance().storeIsDoMsg(false);

        // Visitor logins skip the notification jump and do not set the look-around flag.
        if (!LoginManager.INSTANCE.isVisitorsLogin()) {
            jumpToNoticeNext();

            MyPreference.getInstance().setBooleanValue("VISITIORS_IS_SHOW_LOOK", true);
        }

        // Registers doWithChoose for main-thread events. onDestroy unregisters it, and removing
        // either call would leak the activity or miss events.
        EventBus.getDefault().register(this);

        initData();

        // The body of reSetRedCilcleTemp is empty in this class, so this call and the one in
        // doWidthAfterBuyVipSuccess have no effect here.
        reSetRedCilcleTemp(false);

        // Increments this user's count of entries into the main screen.
        setIsNewUser();

        // Chat is connected only after the views and the unread badges can be updated, because its
        // callbacks call setupUnreadMessageCount.
        bindMqttService();

        // All local reminder alarms are rebuilt on each creation.
        AlarmUtils.setAllTypeAlarm();
    }

    /**
     * Runs on every creation that gets past the login checks. It sets the two "_Onresume" refresh
     * flags to true and the two "_Hidden" flags to false, so the fragments reading them refresh on
     * their next resume.
     */
    private void onFirstTimeLaunched() {
        MyPreference.getInstance().setBooleanValue("needToRefreshyytc_Hidden", false);
        MyPreference.getInstance().setBooleanValue("needToRefreshyytc_Onresume", true);
        MyPreference.getInstance().setBooleanValue("needToRefreshReadonly_Hidden", false);
        MyPreference.getInstance().setBooleanValue("needToRefreshReadonly_Onresume", true);
    }

    public boolean getCurrentAccountRemoved() {
        return isCurrentAccountRemoved;
    }

    /**
     * 隐藏软键盘
     */
    public void hideInputMode(View v) {
        // The window token of v is used to close the keyboard. The null check covers calls made
        // before onCreate has fetched the input manager.
        if (inputMethodManager != null) {
            inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
    }

    /**
     * 显示软键盘
     */
    public void showInputMode(View v) {
        if (inputMethodManager != null) {
            // SHOW_FORCED asks for the keyboard to open even though the user did not explicitly
            // request it.
            inputMethodManager.showSoftInput(v, InputMethodManager.SHOW_FORCED);
        }
    }

    /**
     * 初始化底部栏
     */
    private void initBottomBar() {
        // 初始化底部栏
        mBottomBar.setTotalItemCountExceptionMiddle(3);
        // The label size is 14 when the large text setting is on and 12 otherwise. The icon size
        // of 18 dp is converted to pixels for the current screen before being passed to each tab.
        boolean isTextSize = MyPreference.getInstance().getBooleanValue("TEXTSIZE_IS_LARGE", false);
        int fontSize = 12;
        if (isTextSize) {
            fontSize = 14;
        }
        int width_item = 18;
        int height_item = 18;
        width_item = DensityUtil.dip2px(MainActivity.this, width_item);
        height_item = DensityUtil.dip2px(MainActivity.this, height_item);
        // The order in which tabs are added fixes their positions 0, 1 and 2. Those positions must
        // match the slots in mFragments and the position checks in onTabSelected.
        mBottomBar
                .addItem(new BottomBarTab(this, R.drawable.melvalor_mainactivity_sch_selected, R.drawable.melvalor_mainactivity_sch_unselected, R.color.color_32afff, R.color.color_b5b5b5, R.drawable.unread_count_bg, getResources().getString(R.string.schedule), fontSize, width_item, height_item))
                .addItem(new BottomBarTab(this, R.drawable.melvalor_mainactivity_find_selected, R.drawable.melvalor_mainactivity_find_unselected, R.color.color_32afff, R.color.color_b5b5b5, R.drawable.unread_count_bg, getResources().getString(R.string.dongtai), fontSize, width_item, height_item))
                .addItem(new BottomBarTab(this, R.drawable.melvalor_mainactivity_mine_selected, R.drawable.melvalor_mainactivity_mine_unselected, R.color.color_32afff, R.color.color_b5b5b5, R.drawable.unread_count_bg, getResources().getString(R.string.mine), fontSize, width_item, height_item));

        // Selection and middle button clicks are passed to the activity's own methods. Reselecting
        // a tab or leaving one does nothing.
        mBottomBar.setOnTabSelectedListener(new BottomBar.OnTabSelectedListener() {
            @Override
            public void onTabSelected(int position, int prePosition) {
                MainActivity.this.onTabSelected(position, prePosition);
            }

            @Override
            public void onTabUnselected(int position) {

            }

            @Override
            public void onTabReselected(int position) {

            }

            @Override
            public void onMiddleClick() {
                MainActivity.this.onMiddleClick();
            }
        });
    }

    @Override
    public void initData() {


    }

    /**
     * 同步系统日程检查，并启动本地数据与文件的上传队列服务
     */
    public void SyncDataAllKind() {
        // Does nothing until the full sync has set SYNCAll_FINISH. After that, every onResume
        // checks the system calendar and restarts the two upload queue services, which are given
        // no payload.
        boolean SYNCAll_FINISH = MyPreference.getInstance().getBooleanValue("SYNCAll_FINISH", false);
        if (SYNCAll_FINISH) {
            SyncData syncData = new SyncData(context);
            syncData.syncSysSchCheck();
            SyncDataFromLocalToServerByQueunService.startServiceWithNull(this);
            SyncFileToServerByQueunService.startServiceWithNull(this);
        }
    }


    /**
     * 初始化控件
     */
    private void initView() {

        mainLayout = (RelativeLayout) findViewById(R.id.mainLayout);
        Drawable bitmapcom = PagesBackGroundManager.INSTANCE.getPageBackGroundBitmapDrawable();
        // The page background comes from PagesBackGroundManager instead of the layout, so a
        // changed background appears the next time the activity is created.
        mainLayout.setBackground(bitmapcom);


        mBottomBar = (BottomBar) findViewById(R.id.main_bottom_BottomBar);

        fragment_container_LinearLayout = findViewById(R.id.fragment_container_LinearLayout);


        activity_main_mine_layout = (LinearLayout) findViewById(R.id.activity_main_mine_layout);
        // The side panel starts hidden. showSettingChooseView fills it and shows it;
        // closeSettingChooseView and OnCloseUserHeadClick hide it again.
        activity_main_mine_layout.setVisibility(View.GONE);

        //阴影图层
        showmaincreatedialog_include = (View) findViewById(R.id.showmaincreatedialog_include);
        // The popup and its dim background both start hidden. startDoBlurAnimation shows them when
        // the middle button is pressed.
        showmaincreatedialog_include.setVisibility(View.GONE);
        //阴影背景
        showmaincreatedialog_include_bg = (View) findViewById(R.id.showmaincreatedialog_include_bg);
        showmaincreatedialog_include_bg.setVisibility(View.GONE);

        main_pop_doblur_richeng_LinearLayout = (LinearLayout) findViewById(R.id.showmaincreatedialog_include_sch);
        main_pop_doblur_daiban_LinearLayout = (LinearLayout) findViewById(R.id.showmaincreatedialog_include_daiban);
        main_pop_doblur_jinianri_LinearLayout = (LinearLayout) findViewById(R.id.showmaincreatedialog_include_annday);

        // Each popup entry opens its creation screen, then clicks the dim background so
        // stopDoBlurAnimation slides the popup away, and finally logs an analytics event.
        main_pop_doblur_richeng_LinearLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {

                startActivity(NewSchTodoAnndaysActivity.class);
                if (showmaincreatedialog_include_bg != null) {
                    showmaincreatedialog_include_bg.performClick();
                }
                MtaManager.getInstance(context).trackCustomEvent(context, "event8", "选择日程");
            }

        });
        main_pop_doblur_daiban_LinearLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(MainActivity.this, NewSchTodoAnndaysActivity.class);
                startActivity(intent);
                if (showmaincreatedialog_include_bg != null) {
                    showmaincreatedialog_include_bg.performClick();
                }
                MtaManager.getInstance(context).trackCustomEvent(context, "event7", "选择待办");

            }
        });

        main_pop_doblur_jinianri_LinearLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Only the anniversary entry tells the new screen that the main screen started it.
                Intent intent = new Intent(MainActivity.this, AnndaysNewActivity.class);
                intent.putExtra("activityFrom", TAG);
                startActivity(intent);
                if (showmaincreatedialog_include_bg != null) {
                    showmaincreatedialog_include_bg.performClick();
                }
                MtaManager.getInstance(context).trackCustomEvent(context, "event9", "选择纪念日");
            }

        });

        // Every route that closes the popup comes through here: tapping outside, back press and
        // the entry buttons all call performClick on this view.
        showmaincreatedialog_include_bg.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                stopDoBlurAnimation();
            }

        });

        calendar_person_redcircle = findViewById(R.id.calendar_person_redcircle);

        dakaRedCircleImageView = findViewById(R.id.schedule_topbar_daka_red_circle_ImageView);

        //获取常规数据的布局
        main_topbar_common_lay = findViewById(R.id.schedule_topbar_1_topLay);

        //头像
        person_imageview = findViewById(R.id.calendar_person);
        // The avatar is requested at 100 by 100, with the default avatar used both as placeholder
        // and on error. The receiver reloads it when the profile changes.
        if (person_imageview != null) {
            String url = MyPreference.getInstance().getUserImg();
            int width = 100;
            int height = 100;
            url = StringUtil.getImageUrl(url, width, height);
            GlideManager.Companion.getInstance().loadHeadImg(url, person_imageview, R.drawable.default_avatar, R.drawable.default_avatar);
        }
    }

    /**
     * Listens for the profile refresh broadcast and for the system DownloadManager completion and
     * notification-click actions. The click action is registered but onReceive has no branch for
     * it, so it is dropped.
     */
    private void initReceiveBroadCast() {
        receiveBroadCast = new MyReceiveBroadCast();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("LoadUserinfoActivity_sendBroadcast");
        intentFilter.addAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        intentFilter.addAction(DownloadManager.ACTION_NOTIFICATION_CLICKED);
        registerReceiver(receiveBroadCast, intentFilter);

    }

    public class MyReceiveBroadCast extends BroadcastReceiver {

        /**
         * On a profile refresh, the side panel text and the top bar avatar are reloaded. On a
         * completed download that matches the stored id, the temporary file is renamed and the
         * install dialog is shown.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (StringUtil.isNotNull(action)) {
                if (action.equals("LoadUserinfoActivity_sendBroadcast")) {
                    refeshMyInfo();
                    if (person_imageview != null) {
                        String url = MyPreference.getInstance().getUserImg();
                        int width = 100;
                        int height = 100;
                        url = StringUtil.getImageUrl(url, width, height);
                        GlideManager.Companion.getInstance().loadHeadImg(url, person_imageview, R.drawable.default_avatar, R.drawable.default_avatar);
                    }
                } else if (action.equals(DownloadManager.ACTION_DOWNLOAD_COMPLETE)) {
                    // -1 means the broadcast carried no download id, so there is nothing to match.
                    long referenceId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
                    if (referenceId == -1) {
                        return;
                    }
                    // Only the download whose id was stored under "DownloadManager_downloadId" is
                    // handled; completions of other apps' or other downloads return here.
                    long downloadId = MyPreference.getInstance().getLongValue("DownloadManager_downloadId",
                            -1);
                    if (downloadId != referenceId) {
                        return;
                    }

                    // The stored id is cleared before querying, so a repeated broadcast for the
                    // same id is ignored.
                    MyPreference.getInstance().setLongValue("DownloadManager_downloadId", -1);

                    DownloadManager dManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
                    DownloadManager.Query query = new DownloadManager.Query();
                    query.setFilterById(downloadId);
                    Cursor cursor = dManager.query(query);
                    // A null cursor or an empty result ends the handling without any message.
                    if (cursor == null || !cursor.moveToFirst()) {
                        return;
                    }
                    int statusIndex = cursor.getColumnIndex(DownloadManager.COLUMN_STATUS);
                    // 下载状态
                    int status = cursor.getInt(statusIndex);
                    // Failed or unfinished downloads are ignored; only a successful status goes on
                    // to the rename step.
                    if (DownloadManager.STATUS_SUCCESSFUL == status) {
                        // 下载成功
                        // 文件下载到的本地url
                        String file = cursor.getString(cursor.getColumnIndex("local_uri"));
                        if (StringUtil.isNotNull(file)) {
                            if (file.startsWith("file://")) {
                                file = file.substring(7);
                            }
                            File saveFile = new File(file);
                            if (saveFile.exists()) {
                                String tempFileName = saveFile.getName();
                                if (StringUtil.isNotNull(tempFileName)) {
                                    // The directory is everything before the last slash, and
                                    // "temp_" is removed from the name. So "/dir/temp_app.apk" is
                                    // renamed to "/dir/app.apk"; replace removes every occurrence
                                    // of "temp_" in the name, not only a leading one.
                                    String originfile = file.substring(0, file.lastIndexOf("/"));
                                    String fileName = tempFileName.replace("temp_", "");
                                    String new_filename = originfile + "/" + fileName;
                                    File newSaveFile = new File(new_filename);
                                    // The update dialog is shown only when the rename succeeds. A
                                    // failed rename leaves the temporary file in place with no
                                    // feedback.
                                    boolean saveOK = saveFile.renameTo(newSaveFile);
                                    if (saveOK) {
                                        NewVersion newVersion = new NewVersion(MainActivity.this, null, null);
                                        newVersion.setApkPath(new_filename);
                                        newVersion.showUpdateDialog();
                                    }

                                }
                            }
                        }

                    }
                }

            }

        }

    }

    private void bindMqttService() {

        // Visitor logins get neither a chat connection nor a listener, which also leaves
        // chatInterfaceImp null.
        if (!LoginManager.INSTANCE.isVisitorsLogin()) {
            ChatManager.getInstance().start(this, MyPreference.getInstance().getLoginUserId(), HeadUtils.get_ISTEST_status(), HeadUtils.getHead());

            chatInterfaceImp = new MqttMessageListenerAdapter() {
                @Override
                public void messageArrived(String topicName, JSONObject jsonObject, String msg) {
                    doMqttMessageArrived(topicName, jsonObject, msg);
                }

                @Override
                public void onKickOut() {
                    // A kick-out from the chat service logs the user out on the main thread, with
                    // an empty caller name.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            LogoutManager.getInstance().logOut(MainActivity.this, null, "");
                        }
                    });
                }

                @Override
                public void onNewChatMessage() {
                    super.onNewChatMessage();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The chat flag is stored before the recount, so
                            // setupUnreadMessageCount reads 1 for chat and updates the second tab
                            // and the launcher badge.
                            MyPreference.getInstance().setBooleanValue("has_new_chat_message", true);
                            setupUnreadMessageCount();
                        }
                    });
                }
            };
            ChatManager.getInstance().addListener(chatInterfaceImp);
        }
    }

    /**
     * The topic and body are only logged. For a logged-in user any arrival triggers a pull of
     * system messages, without the one-minute limit that doNolist applies.
     */
    private void doMqttMessageArrived(String topicName, JSONObject jsonObject, String msg) {
        Log.i("doMqttMessageArrived", msg);
        if (LoginManager.INSTANCE.isLogined()) {
            DoMessage.doSysMsg();
        }
    }

    /**
     * Set to 1 by bindWeChat while a WeChat authorization is pending. onStop, or an onResume that
     * finds no returned code, sets it back to 0 and closes the progress dialog.
     */
    private int actionWX = 0;

    /**
     * 用户信息加载
     */
    private void refeshMyInfo() {

        // Reads the user JSON cached per user id under "sidebar_load_userinfo_all_json". The panel
        // views are filled only once setSettingChooseView has bound them, so calls made before the
        // panel is first opened change nothing.
        if (!TextUtils.isEmpty(MyPreference.getInstance().getStringValueBindUserId("sidebar_load_userinfo_all_json"))) {
            String json = MyPreference.getInstance().getStringValueBindUserId("sidebar_load_userinfo_all_json");
            JSONObject jsonObject = JSON.parseObject(json);
            if (jsonObject != null) {
                //用户基本信息

                if (main_hide_descTextView != null && main_hide_nichengTextView != null && main_hide_persionCircularImage != null) {
                    // Visitors see the fixed visitor name and motto instead of the cached motto
                    // and name, but the cached avatar is still loaded for them.
                    if (LoginManager.INSTANCE.isVisitorsLogin()) {
                        main_hide_descTextView.setText(getResources().getText(R.string.visitors_login_memo));
                        main_hide_nichengTextView.setText(getResources().getText(R.string.visitors_login_name));
                    } else {
                        main_hide_descTextView.setText(jsonObject.getString("motto"));
                        main_hide_nichengTextView.setText(jsonObject.getString("name"));
                    }
                    String icon = jsonObject.getString("img");
                    String url = StringUtil.getImageUrl(icon, 100, 100);
                    GlideManager.Companion.getInstance().loadHeadImg(url, main_hide_persionCircularImage, R.drawable.default_avatar, R.drawable.default_avatar);
                }


            }
        }
    }

    /**
     * 加载手机联系人
     */
    public void loadPhones() {
        // Contacts are copied only when lacksPermission reports that READ_CONTACTS is granted;
        // otherwise the call returns without asking for permission.
        if (!lacksPermission(PermissionManager.READ_CONTACTS)) {

            ContactUtils.insertLocaFromOrigin(context);
        }
    }

    /**
     * 从通知中心处理跳转到下个页面，如日程，纪念日，待办
     */
    private void jumpToNoticeNext() {
        // The "type" extra is cleared to "" before handling. Because onNewIntent replaces the
        // intent and may run this again, the same notification is not opened twice.
        String type = getIntent().getStringExtra("type");
        if (StringUtil.isNotNull(type)) {
            getIntent().putExtra("type", "");
            if (LoginManager.INSTANCE.isLogined(this)) {

                Serializable jsonO = getIntent().getSerializableExtra("json");
                if (jsonO != null) {
                    // The serializable "json" extra is turned into a fastjson object. Nothing is
                    // opened when the extra is missing or the conversion gives null.
                    JSONObject json = (JSONObject) JSON.toJSON(jsonO);
                    if (json != null) {
                        MyNotifierManager.INSTANCE.goNoticeNext(context, type, json, null);
                    }
                }
            } else {
                // When the user is not logged in, the logout runs with a login intent and the main
                // screen finishes.
                Intent intent = new Intent(this, LoginActivity.class);
                LogoutManager.getInstance().logOut(context, intent, "");
                finish();
            }
        }
    }

    /**
     * 重置红圈
     */
    public void reSetRedCilcle() {
        // Public entry that runs the same reset with onlyRedCilcle set to true.
        reSetRedCilcleTemp(true);
    }

    /**
     * 重置底部红圈
     */
    private void reSetRedCilcleTemp(boolean onlyRedCilcle) {

    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The fragment tagged "CalenderFragment_Fri" is checked first, and the first tab's
        // calendar fragment only when that tag is not found. Whichever is found judges each touch
        // before the activity does.
        boolean canBack = false;
        ISupportFragment fragment = findFragment("CalenderFragment_Fri");
        if (fragment != null && fragment instanceof CalenderFragment) {
            CalenderFragment frag = (CalenderFragment) fragment;
            canBack = frag.dispatchTouchEvent(ev);
            // A false result from the fragment means it keeps the touch. The fragment is told it
            // was intercepted and the event is consumed here, so child views never receive it.
            if (!canBack) {
                frag.didInterceptTouchEvent();
                return true;
            }
        } else {
            if (mFragments != null && mFragments.length > 0) {
                SupportFragment temp = mFragments[0];
                if (temp instanceof CalenderFragment) {
                    CalenderFragment frag = (CalenderFragment) temp;
                    canBack = frag.dispatchTouchEvent(ev);
                    if (!canBack) {
                        frag.didInterceptTouchEvent();
                        return true;
                    }
                }
            }
        }

        return super.dispatchTouchEvent(ev);

    }

    // 多Fragment
    private SupportFragment[] mFragments = new SupportFragment[3];

    /**
     * 添加Fragment到容器
     */
    private void addFramentToContain() {
        // After recreation the fragment manager still holds the fragments under the tags "0", "1"
        // and "2". They are looked up and reused, because creating new ones would stack duplicates
        // in the container.
        SupportFragment firstFragment = (SupportFragment) findFragment(String.valueOf(FIRST));
        if (firstFragment == null) {
            // 创建Fragment
            Bundle bundle = new Bundle();
            bundle.putString("activityFrom", TAG);
            mFragments[FIRST] = CalenderFragment.newInstance(bundle);
            mFragments[SECOND] = DynamicFragment.newInstance();
            mFragments[THIRD] = MineFragment.newInstance();
            String[] titles = new String[]{String.valueOf(FIRST), String.valueOf(SECOND),
                    String.valueOf(THIRD)};
            // 加载多个同级根Fragment,类似Wechat主页
            loadMultipleRootFragment(R.id.fragment_container, FIRST, mFragments, titles);
        } else {
            // 恢复已存在的Fragment
            mFragments[FIRST] = firstFragment;
            mFragments[SECOND] = (SupportFragment) findFragment(String.valueOf(SECOND));
            mFragments[THIRD] = (SupportFragment) findFragment(String.valueOf(THIRD));
        }
    }

    /**
     * Pass -1 for all three date parts to do a plain refresh; any other values move the calendar
     * to that date.
     */
    public void RefreshCalendarToDate(String str, int monthYear, int month, int day) {
        RefreshCalendarToDateAction(str, monthYear, month, day);
    }


    private void unRegisterReceiver() {
        if (receiveBroadCast != null) {
            unregisterReceiver(receiveBroadCast);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // These three flags are read back in onRestoreInstanceState and, for the account flags, in
        // onCreate, so the recreated screen can close the popup state or send the user to login.
        outState.putBoolean("DoBlurAnimationVisible", DoBlurAnimationVisible);
        outState.putBoolean("isConflict", isConflict);
        outState.putBoolean("account_removed", isCurrentAccountRemoved);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onBackPressedSupport() {
        // Back press undoes the top layer first, in this order: the popup, then the side panel,
        // then the manual landscape week view. Only when none of these is showing does it go to
        // the double-press exit.
        if (showmaincreatedialog_include_bg != null && showmaincreatedialog_include_bg.getVisibility() == View.VISIBLE) {
            showmaincreatedialog_include_bg.performClick();
        } else if (activity_main_mine_layout != null && activity_main_mine_layout.getVisibility() == View.VISIBLE) {
            if (mBottomBar != null) {
                mBottomBar.setVisibility(View.VISIBLE);
            }

            closeSettingChooseView();
        } else if (showHorizontalWeekByHand) {
            showHorizontalWeekByHand = false;
            setLandCalendarViewPagerNull();
            // Sensor portrait is requested first so the screen turns back upright. UNSPECIFIED is
            // then requested so later rotations follow the device again, which matches how the
            // first tab normally behaves.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        } else {
            exit();
        }
    }

    private long lastExit = 0L;

    /**
     * Two back presses within 2000 ms send the task to the background instead of finishing it. For
     * example, a press at 10000 ms shows the toast, a press at 11500 ms (1500 ms later) leaves,
     * and a press at 13000 ms would show the toast again.
     */
    private void exit() {
        long curr = System.currentTimeMillis();
        if (curr - lastExit > 2000) {
            ToastUtil.showLengthShort("再按一次退出微约日历");
            lastExit = System.currentTimeMillis();
        } else {
            // This flag is recorded before backgrounding; onDestroy sets it back to false.
            MyPreference.getInstance().setBooleanValue("moveTaskToBack", true);
            moveTaskToBack(true);

        }
    }

    /**
     * 获取底部按钮所在位置
     */
    public int getBottomViewTop() {
        // Returns the bar's top edge in screen coordinates. It returns 0 when the bar is null,
        // because the array starts as (0, 0).
        int[] location = new int[2];        //两个值，(0, 0)
        if (mBottomBar != null)
            mBottomBar.getLocationOnScreen(location);   //获取在整个屏幕内的绝对坐标
        return location[1];
    }

    public void onCalendarTypeSelectedClick(View view) {

    }

    /**
     * 横屏周视图新建按钮点击事件
     */
    public void mainLayoutLandNewSchClick(View view) {
        MtaManager.getInstance(this).trackCustomEvent(this, "event58", "横版周视图—新建");
        Intent intent = new Intent(this, NewSchTodoAnndaysActivity.class);
        startActivity(intent);
    }


    /**
     * 关闭侧边栏
     */
    public void OnCloseUserHeadClick(View v) {
        // When the first tab is active, event code 7 is posted to EventBus. closeSettingChooseView
        // also calls this method, passing null, once its slide animation ends.
        if (MyApp.getMyApp().getMycurrentTabIndex() == 0) {
            EventBus.getDefault().post(new EventBusModel(7));
        }

        if (activity_main_mine_layout != null) {
            activity_main_mine_layout.setVisibility(View.GONE);
        }

        if (mBottomBar != null) {
            mBottomBar.setVisibility(View.VISIBLE);

        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // The landscape week view is only used on the first tab. On other tabs onTabSelected keeps
        // the screen in portrait, so the orientation change is ignored there.
        if (MyApp.getMyApp().getMycurrentTabIndex() == 0) {
            switch (newConfig.orientation) {
                case Configuration.ORIENTATION_LANDSCAPE:
                    //横屏
                    setLandCalendarRelativeLayoutVisibleAndAction(View.VISIBLE);
                    break;
                case Configuration.ORIENTATION_PORTRAIT:
                    //竖屏
                    setLandCalendarRelativeLayoutVisibleAndAction(View.GONE);
                    break;
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        // The new intent is set first, so these checks and jumpToNoticeNext all read it.
        if (getIntent().getBooleanExtra("conflict", false)) {
            showConflictDialog();
        } else if (!getIntent().getBooleanExtra("account_removed", false)) {
            // Any non-empty "newMessageType" switches to the third tab. Type "1" opens a single
            // chat for userId, and type "2" opens a group chat with chatType 2 and the same name
            // as groupId.
            String type = getIntent().getStringExtra("newMessageType");
            String userName = getIntent().getStringExtra("userName");
            if (StringUtil.isNotNull(type)) {

                if (mBottomBar != null) {
                    mBottomBar.setCurrentItem(THIRD);
                }

                if (type.equalsIgnoreCase("1") || type.equalsIgnoreCase("2")) {
                    Intent intent2 = new Intent(this, ChatActivity.class);
                    if (type.equalsIgnoreCase("2")) {
                        intent2.putExtra("chatType", 2);
                        intent2.putExtra("groupId", userName);
                    } else {
                        intent2.putExtra("userId", userName);
                    }
                    startActivity(intent2);
                }
            }
        }
        setIntent(intent);

        //处理要跳的下个页面，如日程，纪念日，待办
        jumpToNoticeNext();

        setIntent(intent);
    }


    @Override
    protected void onDestroy() {
        // Undoes everything onCreate registered: the chat listener, the receiver, the static
        // instance and EventBus, so the destroyed activity is no longer referenced.
        if (chatInterfaceImp != null) {
            ChatManager.getInstance().removeListener(chatInterfaceImp);
        }
        MyPreference.getInstance().setBooleanValue("moveTaskToBack", false);
        unRegisterReceiver();
        instance = null;
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    public void OnUserHeadClick(View view) {
        showSettingChooseView();
        MtaManager.getInstance(context).trackCustomEvent(context, "event11", "头像");
    }

    public void OnAddFriendClick(View view) {

        Intent intent = new Intent(MainActivity.this, AddContactActivity.class);
        startActivity(intent);

        MtaManager.getInstance(context).trackCustomEvent(context, "event10", "添加好友");
    }

    /**
     * Visitors get the login dialog instead of the camera. In both cases the click is logged.
     */
    public void OnScanClick(View view) {
        if (LoginManager.INSTANCE.isVisitorsLogin()) {
            DialogUtil.goLoginDialog(context, 0, true);
        } else {
            goToCaptureActivity();
        }
        MtaManager.getInstance(context).trackCustomEvent(context, "event12", "扫一扫");
    }

    /**
     * Side panel views. setSettingChooseView binds each one lazily the first time the panel is
     * opened, so they stay null until then.
     */
    private LinearLayout activity_main_mine_layout;
    private View main_hide_closeView;
    private View main_hide_scanView;
    private View main_hide_settingView;
    private View main_hide_searchView;
    private CircularImage main_hide_persionCircularImage;
    private TextView main_hide_nichengTextView;
    private LinearLayout main_hide_medalLinearLayout;
    private TextView main_hide_descTextView;
    private TextView main_hide_weiyuehaoTextView;
    private View main_hide_qrView;
    private LinearLayout main_hide_bindPhone_bindWXView;
    private View main_hide_shareFriendView;
    private TextView sharefri_textview;
    private View main_add_fri_view;
    private TextView add_fri_textview;
    private View main_hide_anndayView;
    private TextView main_hide_anndayTextView;
    private TextView main_hide_annday_textview;
    private View main_hide_jishiView;
    private TextView main_hide_jishi_textview;
    private View main_hide_adviceFeedView;
    private TextView main_hide_adviceFeed_textview;
    private View main_hide_useguideView;
    private TextView main_hide_useguide_textview;
    private View main_hide_updateView;
    private TextView main_hide_update_textview;
    private View main_hide_syncScheduleView;
    private TextView main_hide_syncSchedule_textview;
    private View main_hide_gongzhonghaoView;
    private TextView main_hide_gongzhonghao_textview;
    private View main_hide_zhichiweiyueriliView;
    private TextView main_hide_zhichiweiyuerili_textview;
    private View main_hide_zhichiweiyuerili_redCircleView;
    private View main_hide_updateNewView;
    private View main_hide_bindPhone_bindWX_redCircleView;
    private View main_hide_shareFriend_redCircleView;
    private View fragment_container_LinearLayout;

    /**
     * Each panel view is looked up and given its click listener only while its field is null, so
     * listeners are attached once. Values that can change, such as the avatar, text sizes, bind
     * row, red dots and update marker, are refreshed on every call.
     */
    public void setSettingChooseView() {
        if (activity_main_mine_layout == null) {
            activity_main_mine_layout = (LinearLayout) findViewById(R.id.activity_main_mine_layout);
        }

        if (activity_main_mine_layout != null) {
            if (main_hide_closeView == null) {
                main_hide_closeView = (View) findViewById(R.id.main_hide_closeView);
                main_hide_closeView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The close button shows the bar at once and then lets the slide animation
                        // hide the panel.
                        mBottomBar.setVisibility(View.VISIBLE);
                        closeSettingChooseView();
                    }
                });
            }
            if (main_hide_scanView == null) {
                main_hide_scanView = (View) findViewById(R.id.main_hide_scanView);
                main_hide_scanView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (LoginManager.INSTANCE.isVisitorsLogin()) {
                            DialogUtil.goLoginDialog(context, 0, true);
                        } else {
                            goToCaptureActivity();
                        }
                        MtaManager.getInstance(context).trackCustomEvent(context, "event12", "扫一扫");
                    }
                });
            }
            if (main_hide_settingView == null) {
                main_hide_settingView = (View) findViewById(R.id.main_hide_settingView);
                main_hide_settingView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startActivity(SetActivity.class);
                        MtaManager.getInstance(context).trackCustomEvent(context, "event13", "设置");
                    }
                });
            }
            if (main_hide_searchView == null) {
                main_hide_searchView = (View) findViewById(R.id.main_hide_searchView);
                main_hide_searchView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(MainActivity.this, ScheduleSeachActivity.class);
                        startActivity(intent);
                        MtaManager.getInstance(context).trackCustomEvent(context, "event16", "搜索");
                    }
                });
            }
            //User section
            if (main_hide_persionCircularImage == null) {
                // The first pass binds the avatar with the large default image as placeholder.
                // Later passes only reload the image so a new picture appears.
                main_hide_persionCircularImage = (CircularImage) findViewById(R.id.drawlistadapter_head_imageView);
                String url = StringUtil.getImageUrl(MyPreference.getInstance().getUserImg(), 100, 100);
                GlideManager.Companion.getInstance().loadHeadImg(url, main_hide_persionCircularImage, R.drawable.default_person_av_big, R.drawable.default_person_av_big);
                main_hide_persionCircularImage.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View arg0) {

                        goToMyInfoOrLogin();
                    }

                });
            } else {
                //刷新头像
                String url = StringUtil.getImageUrl(MyPreference.getInstance().getUserImg(), 100, 100);
                GlideManager.Companion.getInstance().loadHeadImg(url, main_hide_persionCircularImage, R.drawable.default_person_av_big, R.drawable.default_person_av_big);
            }
            if (main_hide_nichengTextView == null) {
                main_hide_nichengTextView = (TextView) findViewById(R.id.drawlistadapter_head_nameTextView);
                if (LoginManager.INSTANCE.isVisitorsLogin()) {
                    main_hide_nichengTextView.setText(getResources().getText(R.string.visitors_login_name));
                } else {
                    main_hide_nichengTextView.setText(MyPreference.getInstance().getName());
                }
                main_hide_nichengTextView.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View arg0) {

                        goToMyInfoOrLogin();
                    }

                });
            }
            // Sizes are reapplied on every call, so a change to the text size setting shows up the
            // next time the panel opens.
            AppUtils.setTextSize(main_hide_nichengTextView, 15f, 20f);

            if (main_hide_medalLinearLayout == null) {
                main_hide_medalLinearLayout = (LinearLayout) findViewById(R.id.drawlistadapter_medalLinearLayout);
                setVipBitmap(main_hide_medalLinearLayout);

                // Medal icons come from the cached user JSON. A parse failure is printed and
                // skipped so the rest of the panel still builds.
                if (!TextUtils.isEmpty(MyPreference.getInstance().getStringValueBindUserId("sidebar_load_userinfo_all_json"))) {
                    String json = MyPreference.getInstance().getStringValueBindUserId("sidebar_load_userinfo_all_json");
                    try {
                        JSONObject jsonObject = JSON.parseObject(json);
                        JSONArray array = jsonObject.getJSONArray("medal");
                        setNameRightBitmap(array, main_hide_medalLinearLayout);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                }

                main_hide_medalLinearLayout.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        goToMyInfoOrLogin();
                    }

                });

            }
            if (main_hide_descTextView == null) {
                main_hide_descTextView = (TextView) findViewById(R.id.drawlistadapter_head_desTextView);
                if (LoginManager.INSTANCE.isVisitorsLogin()) {
                    main_hide_descTextView.setText(getResources().getText(R.string.visitors_login_memo));
                } else {
                    if (!TextUtils.isEmpty(MyPreference.getInstance().getStringValueBindUserId("sidebar_load_userinfo_all_json"))) {
                        String json = MyPreference.getInstance().getStringValueBindUserId("sidebar_load_userinfo_all_json");
                        try {
                            JSONObject jsonObject = JSON.parseObject(json);
                            String user_desc = jsonObject.getString("motto");
                            // A missing or empty motto is shown as empty text rather than as
                            // "null".
                            if (TextUtils.isEmpty(user_desc)) {
                                user_desc = "";
                            }
                            main_hide_descTextView.setText(user_desc);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                main_hide_descTextView.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View arg0) {

                        goToMyInfoOrLogin();
                    }

                });
            }
            AppUtils.setTextSize(main_hide_descTextView, 12f, 16f);

            if (main_hide_weiyuehaoTextView == null) {
                main_hide_weiyuehaoTextView = (TextView) findViewById(R.id.drawlistadapter_head_weiyuehaoTextView);
                if (LoginManager.INSTANCE.isVisitorsLogin()) {
                    main_hide_weiyuehaoTextView.setText("");
                } else {
                    // The label combines a fixed prefix with the login user id, and it is set only
                    // when the view is first bound.
                    main_hide_weiyuehaoTextView.setText("微约号:  " + MyPreference.getInstance().getLoginUserId());
                }
                main_hide_weiyuehaoTextView.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View arg0) {

                        goToMyInfoOrLogin();
                    }

                });
            }
            AppUtils.setTextSize(main_hide_weiyuehaoTextView, 12f, 16f);

            if (main_hide_qrView == null) {
                main_hide_qrView = (View) findViewById(R.id.main_hide_qrView);
                if (LoginManager.INSTANCE.isVisitorsLogin()) {
                    // INVISIBLE hides the QR entry for visitors but keeps its space, so the header
                    // layout does not shift.
                    main_hide_qrView.setVisibility(View.INVISIBLE);
                } else {
                    main_hide_qrView.setVisibility(View.VISIBLE);
                }
                main_hide_qrView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        Intent intent = new Intent(MainActivity.this.context, QrcodeMyNewActivity.class);
                        startActivity(intent);
                        MtaManager.getInstance(context).trackCustomEvent(context, "event17", "二维码");
                    }
                });
            }

            if (main_hide_bindPhone_bindWXView == null) {
                main_hide_bindPhone_bindWXView = (LinearLayout) findViewById(R.id.main_hide_bindPhone_bindWXView);

            }
            // Decides which bind prompt to show. "in" with wx_login_state "1" gives 0, and "in"
            // otherwise gives 2 (WeChat). "wechat" with a stored user name gives 0, and without
            // one gives 1 (phone). "visitors" gives 3 (both). An empty or unknown style leaves 0,
            // which hides the row.
            String loginStyle = MyPreference.getInstance().getLoginStyle();
            int tag = 0;//1绑定手机号  2绑定微信号  3绑定微信号/手机号
            if (StringUtil.isNotNull(loginStyle)) {
                if (loginStyle.equalsIgnoreCase("in")) {
                    String wx_login_state = MyPreference.getInstance().getStringValue("wx_login_state");
                    if (StringUtil.isNotNull(wx_login_state) && Integer.valueOf(wx_login_state) == 1) {
                        tag = 0;
                    } else {
                        tag = 2;
                    }
                } else if (loginStyle.equalsIgnoreCase("wechat")) {
                    if (StringUtil.isNotNull(MyPreference.getInstance().getUserName())) {
                        tag = 0;
                    } else {
                        tag = 1;
                    }
                } else if (loginStyle.equalsIgnoreCase("visitors")) {
                    tag = 3;
                }
            }


            //都不显示
            if (tag == 0) {
                main_hide_bindPhone_bindWXView.setVisibility(View.GONE);
            } else if (tag == 1) {
                //只显示手机号
                main_hide_bindPhone_bindWXView.setVisibility(View.VISIBLE);
                // The label is the row's second child, at index 1. A row with fewer than two
                // children keeps its layout text.
                if (main_hide_bindPhone_bindWXView.getChildCount() >= 2) {
                    View view_phone = main_hide_bindPhone_bindWXView.getChildAt(1);
                    if (view_phone != null && view_phone instanceof TextView) {
                        ((TextView) view_phone).setText("绑定手机");
                    }
                    AppUtils.setTextSize(((TextView) view_phone), 14f, 16f);
                }

            } else if (tag == 2) {
                //只显示微信
                main_hide_bindPhone_bindWXView.setVisibility(View.VISIBLE);
                if (main_hide_bindPhone_bindWXView.getChildCount() >= 2) {
                    View view_phone = main_hide_bindPhone_bindWXView.getChildAt(1);
                    if (view_phone != null && view_phone instanceof TextView) {
                        ((TextView) view_phone).setText("绑定微信号");
                    }
                    AppUtils.setTextSize(((TextView) view_phone), 14f, 16f);
                }

            } else if (tag == 3) {
                //显示微信和手机号
                main_hide_bindPhone_bindWXView.setVisibility(View.VISIBLE);
                if (main_hide_bindPhone_bindWXView.getChildCount() >= 2) {
                    View view_phone = main_hide_bindPhone_bindWXView.getChildAt(1);
                    if (view_phone != null && view_phone instanceof TextView) {
                        ((TextView) view_phone).setText("绑定微信号/手机号");
                    }
                    AppUtils.setTextSize(((TextView) view_phone), 14f, 16f);
                }


            }
            // The tag is copied into a final local for the listener. The listener is reattached on
            // every call, so the click always matches the latest login style.
            final int temp_tag = tag;
            main_hide_bindPhone_bindWXView.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    if (temp_tag == 1) {
                        Bundle bundle = new Bundle();
                        bundle.putString("state", "newmob");
                        startActivity(RegActivity.class, bundle);
                        MtaManager.getInstance(context).trackCustomEvent(context, "event94", "侧边栏-绑定手机号");
                    } else if (temp_tag == 2) {
                        bindWeChat();
                        MtaManager.getInstance(context).trackCustomEvent(context, "event93", "侧边栏-绑定微信号");
                    } else if (temp_tag == 3) {
                        goToMyInfoOrLogin();
                    }

                }

            });


            if (main_hide_bindPhone_bindWX_redCircleView == null) {
                main_hide_bindPhone_bindWX_redCircleView = (View) findViewById(R.id.main_hide_bindPhone_bindWX_redCircleView);
            }
            // The red dot on the bind row is hidden only when wx_login_state parses to 1.
            String wx_login_state = MyPreference.getInstance().getStringValue("wx_login_state");
            if (StringUtil.isNotNull(wx_login_state) && Integer.valueOf(wx_login_state) == 1) {
                main_hide_bindPhone_bindWX_redCircleView.setVisibility(View.GONE);
            } else {
                main_hide_bindPhone_bindWX_redCircleView.setVisibility(View.VISIBLE);
            }


            if (main_hide_shareFriendView == null) {
                main_hide_shareFriendView = (View) findViewById(R.id.main_hide_shareFriendView);
                main_hide_shareFriendView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        if (LoginManager.INSTANCE.isVisitorsLogin()) {
                            mBottomBar.setVisibility(View.VISIBLE);
                            closeSettingChooseView();
                            // Visitors first close the panel; the login dialog follows after 350
                            // ms, just after the 300 ms close slide has finished.
                            showGoLoginDialog(350);
                        } else {
                            showShare();
                        }
                        MtaManager.getInstance(context).trackCustomEvent(context, "event18", "推荐给好友");
                    }
                });
            }
            if (sharefri_textview == null) {
                sharefri_textview = (TextView) findViewById(R.id.main_hide_shareFriend_textview);
            }
            AppUtils.setTextSize(sharefri_textview, 14f, 16f);

            if (main_add_fri_view == null) {
                main_add_fri_view = (View) findViewById(R.id.main_add_fri_view);
                main_add_fri_view.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        if (LoginManager.INSTANCE.isVisitorsLogin()) {
                            mBottomBar.setVisibility(View.VISIBLE);
                            closeSettingChooseView();
                            showGoLoginDialog(350);
                        } else {
                            startActivity(new Intent(context, QrcodeMyNewActivity.class));
                        }
                        MtaManager.getInstance(context).trackCustomEvent(context, "event65", "侧边栏-快速加好友");
                    }
                });
            }

            if (add_fri_textview == null) {
                add_fri_textview = (TextView) findViewById(R.id.main_add_fri_textview);
            }
            AppUtils.setTextSize(add_fri_textview, 14f, 16f);

            if (main_hide_shareFriend_redCircleView == null) {
                main_hide_shareFriend_redCircleView = (View) findViewById(R.id.main_hide_shareFriend_redCircleView);
            }
            // The key is prefixed with the login user id, so each account keeps its own "has
            // shared" state and red dot.
            boolean hasShare = MyPreference.getInstance().getBooleanValue(MyPreference.getInstance().getLoginUserId() + "hasShareMyCardOrSchedule", false);
            if (hasShare) {
                main_hide_shareFriend_redCircleView.setVisibility(View.GONE);
            } else {
                main_hide_shareFriend_redCircleView.setVisibility(View.VISIBLE);
            }

            if (main_hide_anndayView == null) {
                main_hide_anndayView = (View) findViewById(R.id.main_hide_anndayView);
                main_hide_anndayView.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View arg0) {

                        startActivity(AnndaysNewListActivity.class);

                        MtaManager.getInstance(context).trackCustomEvent(context, "event19", "纪念日");
                    }

                });

            }

            if (main_hide_anndayTextView == null) {
                main_hide_anndayTextView = (TextView) findViewById(R.id.main_hide_anndayTextView);
            }

            if (main_hide_annday_textview == null) {
                main_hide_annday_textview = (TextView) findViewById(R.id.main_hide_annday_textview);
            }
            AppUtils.setTextSize(main_hide_annday_textview, 14f, 16f);
            if (main_hide_jishiView == null) {
                main_hide_jishiView = (View) findViewById(R.id.main_hide_jishiView);
                main_hide_jishiView.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        if (LoginManager.INSTANCE.isVisitorsLogin()) {
                            DialogUtil.goLoginDialog(context, 0, true);
                        } else {
                            startActivity(MemoActivity.class);
                        }
                        MtaManager.getInstance(context).trackCustomEvent(context, "event20", "记事");

                    }

                });
            }

            if (main_hide_jishi_textview == null) {
                main_hide_jishi_textview = (TextView) findViewById(R.id.main_hide_jishi_textview);
            }
            AppUtils.setTextSize(main_hide_jishi_textview, 14f, 16f);
            if (main_hide_adviceFeedView == null) {
                main_hide_adviceFeedView = (View) findViewById(R.id.main_hide_adviceFeedView);
                main_hide_adviceFeedView.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        if (LoginManager.INSTANCE.isVisitorsLogin()) {
                            mBottomBar.setVisibility(View.VISIBLE);
                            closeSettingChooseView();
                            // Same visitor flow as the other entries, but it passes 2 as the
                            // dialog's activity id.
                            showGoLoginDialog(350, 2);
                        } else {
                            startActivity(AdviseActivity.class);
                        }
                        MtaManager.getInstance(context).trackCustomEvent(context, "event22", "意见反馈");

                    }

                });
            }

            if (main_hide_adviceFeed_textview == null) {
                main_hide_adviceFeed_textview = (TextView) findViewById(R.id.main_hide_adviceFeed_textview);
            }
            AppUtils.setTextSize(main_hide_adviceFeed_textview, 14f, 16f);
            if (main_hide_useguideView == null) {
                main_hide_useguideView = (View) findViewById(R.id.main_hide_useguideView);
                main_hide_useguideView.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View arg0) {

                        UseGuide();
                        MtaManager.getInstance(context).trackCustomEvent(context, "event23", "使用指南");
                    }

                });
            }

            if (main_hide_useguide_textview == null) {
                main_hide_useguide_textview = (TextView) findViewById(R.id.main_hide_useguide_textview);
            }
            AppUtils.setTextSize(main_hide_useguide_textview, 14f, 16f);

            if (main_hide_updateView == null) {
                main_hide_updateView = (View) findViewById(R.id.main_hide_updateView);
                main_hide_updateView.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View arg0) {

                        checkUpdate();
                    }

                });
            }
            if (main_hide_updateNewView == null) {
                main_hide_updateNewView = findViewById(R.id.main_hide_updateNewView);
            }
            if (main_hide_update_textview == null) {
                main_hide_update_textview = (TextView) findViewById(R.id.main_hide_update_textview);
            }
            AppUtils.setTextSize(main_hide_update_textview, 14f, 16f);

            // The new-version marker is checked again each time the panel is built.
            checkVersionNew();

            if (main_hide_syncScheduleView == null) {
                main_hide_syncScheduleView = (View) findViewById(R.id.main_hide_sync_scheduleView);
                main_hide_syncScheduleView.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View arg0) {

                        Intent intent = new Intent(MainActivity.this, SysCalendarActivity.class);
                        MainActivity.this.startActivity(intent);

                        MtaManager.getInstance(context).trackCustomEvent(context, "event21", "同步系统日历");
                    }

                });
            }
            if (main_hide_syncSchedule_textview == null) {
                main_hide_syncSchedule_textview = (TextView) findViewById(R.id.main_hide_sync_schedule_textview);
            }
            AppUtils.setTextSize(main_hide_syncSchedule_textview, 14f, 16f);
            if (main_hide_gongzhonghaoView == null) {
                main_hide_gongzhonghaoView = (View) findViewById(R.id.main_hide_gongzhonghaoView);
                main_hide_gongzhonghaoView.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View arg0) {

                        Intent intent = new Intent(MainActivity.this, MyCustomWebviewActivity.class);
                        intent.putExtra("url", "http://cms.calendar.example/app/gzh");
                        intent.putExtra("title", "网页版以及公众号");
                        startActivity(intent);


                        MtaManager.getInstance(context).trackCustomEvent(context, "event24", "网页版／公众号");

                    }

                });
            }
            if (main_hide_gongzhonghao_textview == null) {
                main_hide_gongzhonghao_textview = (TextView) findViewById(R.id.main_hide_gongzhonghao_textview);
            }
            AppUtils.setTextSize(main_hide_gongzhonghao_textview, 14f, 16f);
            if (main_hide_zhichiweiyueriliView == null) {
                main_hide_zhichiweiyueriliView = (View) findViewById(R.id.main_hide_zhichiweiyueriliView);
                main_hide_zhichiweiyueriliView.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View arg0) {

                        // Only visitors get a response here: the panel closes and the login dialog
                        // is shown. For logged-in users the click does nothing.
                        if (LoginManager.INSTANCE.isVisitorsLogin()) {
                            mBottomBar.setVisibility(View.VISIBLE);
                            closeSettingChooseView();
                            showGoLoginDialog(350);
                        }
                    }

                });
            }
            if (main_hide_zhichiweiyuerili_textview == null) {
                main_hide_zhichiweiyuerili_textview = (TextView) findViewById(R.id.main_hide_zhichiweiyuerili_textview);
            }
            AppUtils.setTextSize(main_hide_zhichiweiyuerili_textview, 14f, 16f);
            if (main_hide_zhichiweiyuerili_redCircleView == null) {
                main_hide_zhichiweiyuerili_redCircleView = (View) findViewById(R.id.main_hide_zhichiweiyuerili_redCircleView);
            }

        }
    }

    /**
     * 记录进入主页的次数
     */
    private void setIsNewUser() {
        // The per-user entry counter goes up by one on each creation. For example, a stored 0
        // becomes 1 on the first entry for that user id.
        int MainActivityInCount = MyPreference.getInstance().getIntValue("MainActivityInCount" + UserUtils.getLoginUserId(), 0);

        MyPreference.getInstance().setIntValue("MainActivityInCount" + UserUtils.getLoginUserId(), MainActivityInCount + 1);
    }

    /**
     * Earlier medal icons are found by their tag of 101 and removed first. The loop runs backwards
     * so that removing a child does not shift the indexes still to be checked. Then one 16 dp icon
     * with an 8 dp left margin is added for each medal that has a non-empty img.
     */
    private void setNameRightBitmap(JSONArray array, LinearLayout bottomLayout) {
        if (bottomLayout != null) {
            if (bottomLayout.getChildCount() > 0) {
                for (int i = bottomLayout.getChildCount() - 1; i >= 0; i--) {
                    int tag = (int) bottomLayout.getChildAt(i).getTag();
                    if (tag == 101) {
                        bottomLayout.removeViewAt(i);
                    }
                }
            }
            for (int i = 0; i < array.size(); i++) {
                JSONObject jsonItem = (JSONObject) array.get(i);
                if (jsonItem != null) {
                    String imgStr = jsonItem.getString("img");
                    if (StringUtil.isNotNull(imgStr)) {
                        ImageView iconIv = new ImageView(this);
                        LinearLayout.LayoutParams linearParam = new LinearLayout.LayoutParams(DensityUtil.dip2px(this,16), DensityUtil.dip2px(this,16));//宽、高

                        linearParam.leftMargin = DensityUtil.dip2px(this,8);
                        iconIv.setLayoutParams(linearParam);
                        iconIv.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                        GlideManager.Companion.getInstance().loadGifIv(imgStr, iconIv);
                        // The 101 tag marks icons added by this method, so the next call can
                        // remove them and nothing else.
                        iconIv.setTag(101);
                        bottomLayout.addView(iconIv);
                    }
                }
            }
        }

    }

    private void setVipBitmap(LinearLayout bottomLayout) {
    }


    /**
     * vip成功购买后的相关操作
     */
    private void doWidthAfterBuyVipSuccess() {
        // Refreshes the red dot and medal state after a VIP purchase. doWithChoose calls it for
        // EventBus codes 13 and 16.
        reSetRedCilcleTemp(false);

        setVipBitmap(main_hide_medalLinearLayout);
    }

    /**
     * 关闭个人信息显示对话框
     */
    public void closeSettingChooseView() {
        // The top bar comes back at once, while the fragment container slides over 300 ms from its
        // own height back to 0. When the slide ends, OnCloseUserHeadClick hides the panel and
        // shows the bar.
        showBarTitleLayout();
        ObjectAnimator oa = ObjectAnimator.ofFloat(fragment_container_LinearLayout, "translationY", fragment_container_LinearLayout.getHeight(), 0);

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(oa);
        animatorSet.setDuration(300);
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                OnCloseUserHeadClick(null);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animatorSet.start();
    }

    /**
     * 显示侧边栏，去登录对话框 , 毫秒后显示
     */
    public void showGoLoginDialog(int time) {
        // Uses 0 as the activity id for the login dialog.
        showGoLoginDialog(time, 0);
    }

    /**
     * 显示侧边栏，去登录对话框 , 毫秒后显示
     */
    public void showGoLoginDialog(int time, final int huodongid) {
        // The dialog is posted through mHandler so it appears only after the given delay, which
        // callers set at 350 ms to clear the panel slide.
        mHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                DialogUtil.goLoginDialog(context, huodongid, true);
            }
        }, time);
    }

    /**
     * Visitors close the panel and go to login after 350 ms. Logged-in users open their own
     * profile from the cached "addfri" JSON. When that cache is empty, a request with the suffix
     * "load_userinfo_addfri" is sent, and onDataSucess stores the reply and calls this method
     * again, which then takes the cached branch.
     */
    private void goToMyInfoOrLogin() {
        if (LoginManager.INSTANCE.isVisitorsLogin()) {
            mBottomBar.setVisibility(View.VISIBLE);
            closeSettingChooseView();
            mHandler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    LoginManager.INSTANCE.goToLogin(context);
                }
            }, 350);
        } else {
            if (TextUtils.isEmpty(MyPreference.getInstance().getStringValue("sidebar_load_userinfo_addfri_json"))) {
                showCustomProgressDialog(this, "先飞一会儿...", true, false);
                //获取用户信息
                ServerUtil.loadUserinfo(getUniqueRequestClassName() + "load_userinfo_addfri", "", "addfri");
            } else {
                JSONObject jsonObject = JSON.parseObject(MyPreference.getInstance().getStringValue("sidebar_load_userinfo_addfri_json"));
                SerializableMap map = new SerializableMap();
                map.setMap(jsonObject);
                Bundle bundle = new Bundle();
                // The profile screen receives the cached JSON wrapped as a serializable map, plus
                // the "myself" marker.
                bundle.putSerializable("map", map);
                bundle.putString("myself", "myself");
                startActivity(FriendinfoActivity.class, bundle);
            }
        }
    }

    private void goToCaptureActivity() {
        String camera = PermissionManager.CAMERA;
        // The explanation shows the app name in quotes, followed by a line read from MyPreference
        // using the permission's name as the key. The same text is used for the rationale and for
        // the denial dialog.
        String mystr = "\"" + AppUtils.getAppName(this) + "\"" + "需要权限:" + "\n";

        mystr += MyPreference.getInstance().getStringValue(camera) + "\n";

        final MainActivity mContext = MainActivity.this;

        AcpListener listener = new AcpListener() {
            @Override
            public void onGranted() {
                // The scanner is opened only after the camera permission is granted; a denial
                // shows a long toast instead.
                Intent intent = new Intent(MainActivity.this, CaptureActivity.class);
                startActivity(intent);
            }

            @Override
            public void onDenied(List<String> permissions) {
                Toast.makeText(mContext, "权限授权失败", Toast.LENGTH_LONG).show();
            }

        };

        Acp.getInstance(this)

                //请求相机权限
                .request(new AcpOptions.Builder()
                                //设置权限请求，不能为空
                                .setPermissions(camera)
                                //设置权限请求失败时弹出的对话框的权限解说
                                .setDeniedMessage(mystr)
                                //设置权限请求失败时弹出的对话框的“拒绝”按钮文字描述
                                .setDeniedCloseBtn(getResources().getString(R.string.DeniedCloseBtn))
                                //设置权限请求失败时弹出的对话框的“设置”按钮文字描述
                                .setDeniedSettingBtn(getResources().getString(R.string.DeniedSettingBtn))
                                //设置权限请求时弹出的对话框的“前往申请”按钮文字描述
                                .setRationalBtn(getResources().getString(R.string.RationalBtn))
                                //设置权限请求时弹出的对话框的权限解说
                                .setRationalMessage(mystr)
                                .build()
                        , listener);
    }

    /**
     * The panel is built and shown and the bar hidden before the fragment container slides down,
     * over 300 ms, by its own height plus the bar's height, which uncovers the panel beneath.
     */
    public void showSettingChooseView() {
        setSettingChooseView();
        if (activity_main_mine_layout != null)
            activity_main_mine_layout.setVisibility(View.VISIBLE);
        if (mBottomBar != null)
            mBottomBar.setVisibility(View.GONE);

        ObjectAnimator oa = ObjectAnimator.ofFloat(fragment_container_LinearLayout, "translationY", 0, fragment_container_LinearLayout.getHeight() + mBottomBar.getHeight());

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(oa);
        animatorSet.setDuration(300);
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // After the slide, user info is loaded only when there is a network and either the
                // cache is empty or "HODONG_LOADUSERINFO" is set. The reply arrives in
                // onDataSucess as type "load_userinfo" under this class's unique request name.
                if (NetWorkUtil.netState(MainActivity.this)) {
                    if (TextUtils.isEmpty(MyPreference.getInstance().getStringValueBindUserId("sidebar_load_userinfo_all_json"))
                            || MyPreference.getInstance().getBooleanValueBindUserId("HODONG_LOADUSERINFO", false)) {
                        // getParent() is null unless the activity is embedded in another one, so
                        // the dialog normally attaches to this activity.
                        showCustomProgressDialog(getParent() == null ? MainActivity.this : getParent(), "先飞一会儿...", true, false);
                        //获取用户信息
                        ServerUtil.loadUserinfo(getUniqueRequestClassName(), "", "all");
                    }
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animatorSet.start();
    }

    private void showShare() {
        startActivity(ShareAppActivity.class);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // A WeChat authorization still pending when the screen stops has its progress dialog
        // closed and the pending flag cleared.
        if (actionWX == 1) {
            actionWX = 0;
            endDialog();
        }

    }

    /**
     * 检查更新，弹窗可取消
     */
    public void checkUpdate() {
        // The check time is stored under the same key that onResume uses for its three-day
        // interval, so a manual check also puts off the holiday sync and the wav cleanup.
        long curTime = System.currentTimeMillis();
        MyPreference.getInstance().storeUpdateTime(curTime);
        try {
            // The progress dialog can be cancelled. The version check then runs with mHandler, and
            // any exception closes the dialog and is reported to Bugly.
            showCustomProgressDialog(this, "", true, true);
            NewVersion newVersion = new NewVersion(context, "check_ver", mHandler);
            newVersion.checkUpdateVersion(1);
        } catch (Exception e) {
            endDialog();
            BuglyManager.INSTANCE.uploadExceptionToBugly(e);
        }
    }

    /**
     * 检查是否有最新版本
     */
    public void checkVersionNew() {
        // Shows or hides the new-version marker according to NewVersion.checkHasNewVersion. The
        // marker stays null until the panel has been built once.
        if (main_hide_updateNewView != null) {
            if (NewVersion.checkHasNewVersion()) {
                main_hide_updateNewView.setVisibility(View.VISIBLE);
            } else {
                main_hide_updateNewView.setVisibility(View.GONE);
            }

        }
    }


    public void UseGuide() {

        startActivity(AboutActivity.class);

    }

    private void showConflictDialog() {
        // The device conflict check runs only when a network is available; offline, the conflict
        // extra is ignored.
        if (NetWorkUtil.netState(this)) {
            CheckDeviceManager.INSTANCE.check_device();
        }
    }


    private long startTime = 0;

    /**
     * 手动切换横屏周视图
     */
    private boolean showHorizontalWeekByHand = false;

    public void RefreshCalendar(String str) {
        // Plain refresh, using -1 for all date parts.
        RefreshCalendarToDate(str, -1, -1, -1);
    }

    /**
     * 刷新日历
     */
    private void RefreshCalendarToDateAction(final String str, final int monthYear, final int month, final int day) {
        // Runs on the UI thread, because it dismisses a dialog and clears caches that views read.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                //先关闭显示框
                DialogUtil.dismissShowDetailCalendarSelectedDialog();
                //清除缓存数据
                DayScheduleBeanCache_ZSS.INSTANCE.clear();
                // The two caches are cleared before the broadcast goes out, so receivers rebuild
                // from stored data instead of from old cached days.
                AnndaysCache.INSTANCE.clearMap();
                // 重置本地提醒: after the caches are cleared, so the rebuild reads the saved schedules
                AlarmUtils.setAllTypeAlarm();

                // All three values must be -1 for a plain "RefreshCalendar". Any other combination
                // sends "RefreshCalendarToDate" with year, month and day extras.
                if (monthYear == -1 && month == -1 && day == -1) {
                    //正常刷新
                    Intent intent = new Intent("com.vxia.vxia.INTENT_ACTION_HOMEPAGE").putExtra("type", "RefreshCalendar");
                    // The broadcast goes through LocalBroadcastManager, so only receivers inside
                    // this app that registered for the home page action get it.
                    LocalBroadcastManager.getInstance(MainActivity.this).sendBroadcast(intent);
                } else {
                    //刷新到指定日期
                    Intent intent = new Intent("com.vxia.vxia.INTENT_ACTION_HOMEPAGE");
                    intent.putExtra("type", "RefreshCalendarToDate");
                    intent.putExtra("year", monthYear);
                    intent.putExtra("month", month);
                    intent.putExtra("day", day);
                    LocalBroadcastManager.getInstance(MainActivity.this).sendBroadcast(intent);
                }
                // The landscape pager is rebuilt last so it reads the refreshed data.
                reSetLandCalendarViewPagerWhenRefreshCalendar();

            }
        });

    }

    /**
     * 刷新日历时重置横屏周视图，并更新日历小部件
     */
    public void reSetLandCalendarViewPagerWhenRefreshCalendar() {
        // A visible landscape view has its adapter cleared and is then shown again, which makes
        // the delayed setup create a fresh adapter at the selected week. A hidden one is only
        // cleared. The home widget is updated in both cases.
        if (getLandCalendarRelativeLayout().getVisibility() == View.VISIBLE) {
            setLandCalendarViewPagerNull();
            setLandCalendarRelativeLayoutVisibleAndAction(View.VISIBLE);
        } else {
            setLandCalendarViewPagerNull();
        }
        WidgetUtils.updateWidget(context, 1);

    }

    /**
     * 显示当前日期的日程
     */
    public void RefreshShowDetailCalendarSelectedDialogData(String changeStringOkOld) {
        // Acts only when view type 5 is selected (the default is 1) and the old change string is
        // non-empty. It then stores "SELECT_TIME&old" as the delete tag and refreshes the open
        // schedule list.
        int setViewType = MyPreference.getInstance().getIntValue("setViewType", 1);
        if (setViewType != 5) {
            return;
        }
        if (StringUtil.isNull(changeStringOkOld)) {
            return;
        }
        need_dismissShowDetailCalendarSelectedDialog = false;
        Constants.showDetailCalendarSelectedDialog_deleteTag = MyPreference.getInstance().getStringValue("SELECT_TIME") + "&" + changeStringOkOld;
        //刷新日程列表框
        DialogUtil.RefreshShowDetailCalendarSelectedDialogData();

    }

    public void RefreshToDo2() {
        if (mHandler != null) {
            // what 3 comes back through mHandler as EventBus code 1. The second home widget is
            // updated directly.
            Message message = Message.obtain();
            message.what = 3;
            mHandler.sendMessage(message);
        }
        WidgetUtils.updateWidget(context, 2);
    }

    /**
     * True while the creation popup is up. The middle button reads it to toggle the popup, and it
     * is saved with the instance state.
     */
    private boolean DoBlurAnimationVisible = false;

    /**
     * 显示阴影
     */
    private void startDoBlurAnimation() {

        if (showmaincreatedialog_include != null) {
            showmaincreatedialog_include.setVisibility(View.VISIBLE);
            showmaincreatedialog_include_bg.setVisibility(View.VISIBLE);
            // The popup slides up over 200 ms from the bar's top edge to a point 121 dp and one
            // status bar height above it. With the bar at y 1800, 121 dp worth 363 px and a 72 px
            // status bar, it moves from 1800 to 1365.
            int bottomViewTop = getBottomViewTop();//获取底部布局图顶部的y坐标
            int bottomHeight_temp = bottomViewTop - DensityUtil.dip2px(this, 121) - ScreenUtil.getStatusHeight(this);
            ObjectAnimator oa = ObjectAnimator.ofFloat(showmaincreatedialog_include, "y", bottomViewTop, bottomHeight_temp);
            oa.setDuration(200);
            oa.start();
            DoBlurAnimationVisible = true;
        }
    }

    /**
     * 移除阴影
     */
    private void stopDoBlurAnimation() {
        // The flag is cleared first so a fast second tap opens the popup again. Both views stay
        // visible during the 200 ms slide back down and are set to GONE only when the animation
        // ends.
        DoBlurAnimationVisible = false;
        if (showmaincreatedialog_include != null) {
            showmaincreatedialog_include.setVisibility(View.VISIBLE);
            if (showmaincreatedialog_include_bg != null) {
                showmaincreatedialog_include_bg.setVisibility(View.VISIBLE);
            }
            int bottomViewTop = getBottomViewTop();
            int bottomHeight_temp = bottomViewTop - DensityUtil.dip2px(this, 121) - ScreenUtil.getStatusHeight(this);
            ObjectAnimator oa = ObjectAnimator.ofFloat(showmaincreatedialog_include, "y", bottomHeight_temp, bottomViewTop);
            oa.setDuration(200);
            oa.start();
            oa.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    if (showmaincreatedialog_include_bg != null) {
                        showmaincreatedialog_include_bg.setVisibility(View.GONE);
                    }
                    if (showmaincreatedialog_include != null) {
                        showmaincreatedialog_include.setVisibility(View.GONE);
                    }

                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
        }
    }


    private boolean need_dismissShowDetailCalendarSelectedDialog = true;

    public void onMiddleClick() {
        // On the second tab the middle button opens the creation screen directly. On the other
        // tabs it toggles the popup.
        if (MyApp.getMyApp().getMycurrentTabIndex() == 1 && main_pop_doblur_daiban_LinearLayout != null) {
            startActivity(new Intent(MainActivity.this, NewSchTodoAnndaysActivity.class));
        } else {
            if (DoBlurAnimationVisible) {
                stopDoBlurAnimation();
                return;
            }
            startDoBlurAnimation();
        }
        MtaManager.getInstance(context).trackCustomEvent(context, "event3", "加号tab");
    }

    /**
     * 拉取系统消息，一分钟内最多一次
     */
    private void doNolist() {
        // System messages are pulled at most once every 60000 ms. A stored 0 means never pulled.
        // The abs also handles a clock set backwards: with a last pull at 100000, a call at 150000
        // is skipped and one at 170001 runs.
        long doSysMsgNew_time = MyPreference.getInstance().getLongValue("doSysMsgNew", 0);
        boolean need_do = false;
        if (doSysMsgNew_time == 0) {
            need_do = true;
        } else {
            long abs = Math.abs(System.currentTimeMillis() - doSysMsgNew_time);
            if (abs > 60000) {
                need_do = true;
            }
        }
        if (need_do) {
            // The timestamp is saved before the pull starts, so a call arriving while the pull is
            // running does not start a second one.
            MyPreference.getInstance().setLongValue("doSysMsgNew", System.currentTimeMillis());
            DoMessage.doSysMsg();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        showBarTitleLayout();

        // An open side panel is refreshed because another screen may have changed the profile, the
        // bind state or the text size.
        if (activity_main_mine_layout != null && activity_main_mine_layout.getVisibility() == View.VISIBLE) {
            setSettingChooseView();
        }
        String widgetFrom = getIntent().getStringExtra("widgetFrom");
        // A widget launch carries "widgetFrom". It is cleared after goWhere so later resumes of
        // the same intent do nothing. Without a login, the code and any "id" are passed on to
        // LoginActivity and this screen finishes.
        if (StringUtil.isNotNull(widgetFrom)) {
            if (LoginManager.INSTANCE.isLogined(this)) {
                goWhere(widgetFrom);
                getIntent().putExtra("widgetFrom", "");
            } else {
                Intent intent = new Intent(this, LoginActivity.class);
                intent.putExtra("widgetFrom", widgetFrom);
                String id = getIntent().getStringExtra("id");
                if (StringUtil.isNotNull(id)) {
                    intent.putExtra("id", id);
                }
                LogoutManager.getInstance().logOut(context, intent, "");
                finish();
                return;
            }
        }
        boolean canUsePush = Constants.canUsePush;

        startTime = System.currentTimeMillis();

        int mycurrentTabIndex = MyApp.getMyApp().getMycurrentTabIndex();
        // -1 means no tab index has been stored app-wide yet. Otherwise the bar is moved when it
        // differs from this activity's own index.
        if (mycurrentTabIndex != -1) {
            if (currentTabIndex != mycurrentTabIndex) {
                if (mBottomBar != null) {
                    mBottomBar.setCurrentItem(mycurrentTabIndex);
                }
            }
        }

        // A stored 0 just records the current time. After 259200000 ms (3 × 24 × 3600 × 1000,
        // three days), the time is renewed, holidays are synced if the full sync has finished, and
        // wav files are deleted on a new background thread.
        long storeupdate_time = MyPreference.getInstance().getUpdateTime();
        long currentTimeMillis = System.currentTimeMillis();
        if (storeupdate_time == 0) {
            MyPreference.getInstance().storeUpdateTime(currentTimeMillis);
        } else {
            long l = currentTimeMillis - storeupdate_time;
            //超过三天
            if (l > 259200000L) {
                MyPreference.getInstance().storeUpdateTime(currentTimeMillis);
                boolean SYNCAll_FINISH = MyPreference.getInstance().getBooleanValue("SYNCAll_FINISH", false);
                if (SYNCAll_FINISH) {
                    syncHoliday();
                }

                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        FileUtil.deleteWavFile();
                    }
                }).start();
            }
        }

        doNolist();

        SyncDataAllKind();

        // Page views are uploaded only on Wi-Fi, on a background thread. They go up right away if
        // they have never been uploaded (0), and otherwise after 7200000 ms (two hours) since the
        // last upload.
        if (NetWorkUtil.isWifiConnected(context)) {
            long syncPageviewTime = MyPreference.getInstance().getSyncPageviewTime();
            if (syncPageviewTime == 0) {
                new ThreadManager.MyCommonThread() {

                    @Override
                    public void onMySynchronousTask() {
                        super.onMySynchronousTask();
                        SyncPageViewToServer.syncPageView();
                    }

                }.start();
            } else {

                long abs = Math.abs(System.currentTimeMillis() - syncPageviewTime);
                //超过2小时之后
                if (abs > 7200000) {
                    new ThreadManager.MyCommonThread() {

                        @Override
                        public void onMySynchronousTask() {
                            super.onMySynchronousTask();

                            SyncPageViewToServer.syncPageView();
                        }

                    }.start();
                }
            }
        }

        // A returned WeChat code is sent before the badges are recounted.
        bindWeChatBack();
        setupUnreadMessageCount();
    }

    private void bindWeChatBack() {
        // The code is cleared before it is sent, so each code is used only once. Its reply as
        // "wechat_auth" leads to bind_wechat and then to OnWXBindSuccessedBack. When no code is
        // present, a pending authorization is abandoned and its dialog closed.
        String wx_bind_request_code = MyPreference.getInstance().getStringValue("wx_bind_request_code");
        if (StringUtil.isNotNull(wx_bind_request_code)) {
            MyPreference.getInstance().setStringValue("wx_bind_request_code", "");
            showCustomProgressDialog(context, "正在绑定中", true, false);
            ServerUtil.wechat_auth(getUniqueRequestClassName(), wx_bind_request_code);
        } else {
            if (actionWX == 1) {
                actionWX = 0;
                endDialog();
            }
        }

    }

    /**
     * 绑定微信
     */
    private void bindWeChat() {
        // Requires a network and an installed WeChat, and returns with a toast otherwise. The
        // request state is the current millis followed by a fixed suffix, and actionWX marks the
        // authorization as pending.
        if (!NetWorkUtil.netState(context)) {
            ToastUtil.showLengthLong("网络异常，请稍后再试");
            return;
        }
        if (!WXManager.INSTANCE.getWX_AppInstallStatus_boolean()) {
            ToastUtil.showLengthLong("未安装微信或是微信版本过低, 请下载/更新微信");
            return;
        }
        showCustomProgressDialog(context, "正在启动微信中...", true, false);
        actionWX = 1;
        WXManager.INSTANCE.sendAuthRequest(System.currentTimeMillis() + "_weixia_wxbind");
    }

    @Override
    protected void onPause() {
        super.onPause();
        boolean canUsePush = Constants.canUsePush;
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Restores the popup flag and the two account flags written by onSaveInstanceState.
        DoBlurAnimationVisible = savedInstanceState.getBoolean("DoBlurAnimationVisible", true);
        isConflict = savedInstanceState.getBoolean("isConflict");
        isCurrentAccountRemoved = savedInstanceState.getBoolean("account_removed");
    }

    /**
     * 底部按钮切换回调
     *
     * @param position    当前位置
     * @param prePosition 上个位置
     */
    public void onTabSelected(int position, int prePosition) {
        int curPos = position;
        int prePos = prePosition;

        // An open popup is closed when the user switches tabs, so it never stays over another tab.
        if (DoBlurAnimationVisible && (showmaincreatedialog_include != null && showmaincreatedialog_include.getVisibility() == View.VISIBLE)) {
            if (showmaincreatedialog_include_bg != null) {
                if (showmaincreatedialog_include_bg.getVisibility() == View.VISIBLE) {
                    stopDoBlurAnimation();
                }
            }
        }
        // Only the first tab lets the screen rotate; the second and third tabs lock it to
        // portrait.
        if (curPos == 0) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
            MtaManager.getInstance(context).trackCustomEvent(context, "event1", "日程tab");
        } else if (curPos == 1) {
            EventBus.getDefault().post(new EventBusModel(1));
            MtaManager.getInstance(context).trackCustomEvent(context, "event2", "待办tab");
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else if (curPos == 2) {
            MtaManager.getInstance(context).trackCustomEvent(context, "event4", "讨论tab");
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // NONE and FIRST share the value 0, so a previous position of 0 is also replaced by
        // currentTabIndex before fragments are swapped.
        if (prePos == NONE) {
            prePos = currentTabIndex;
        }
        // 显示目标tab，并隐藏上一个tab
        showHideFragment(mFragments[curPos], mFragments[prePos]);
        index = position;
        currentTabIndex = index;
        // The index is stored app-wide, where onResume, onConfigurationChanged, onMiddleClick and
        // doWidthHandlerResult read it.
        MyApp.getMyApp().setMycurrentTabIndex(index);

        // Each tab switch may pull system messages, subject to doNolist's one-minute limit.
        doNolist();

    }

    /***********************************横屏日历*********************************************/


    /**
     * 横屏日历布局
     */
    private RelativeLayout mainLayout_land_RelativeLayout;
    /**
     * 自定义ViewPager，日历周视图切换
     */
    private cn.com.fensanix.vxia.view.CustomViewPager mainLayout_land_ViewPager;

    /**
     * Both getters find their view on first use and keep it in a field.
     */
    private RelativeLayout getLandCalendarRelativeLayout() {
        if (mainLayout_land_RelativeLayout == null) {
            mainLayout_land_RelativeLayout = (RelativeLayout) findViewById(R.id.mainLayout_land_RelativeLayout);
        }
        return mainLayout_land_RelativeLayout;
    }

    private cn.com.fensanix.vxia.view.CustomViewPager getLandCalendarViewPager() {
        if (mainLayout_land_ViewPager == null) {
            mainLayout_land_ViewPager = (cn.com.fensanix.vxia.view.CustomViewPager) findViewById(R.id.mainLayout_land_ViewPager);
        }
        return mainLayout_land_ViewPager;
    }

    /**
     * 手动切换到横屏模式，周视图
     */
    public void setShowHorizontalWeekByHand(boolean showHorizontalWeekByHand) {
        // The adapter is cleared before rotating, so the landscape branch of
        // onConfigurationChanged creates a new one that knows it was opened by hand.
        this.showHorizontalWeekByHand = showHorizontalWeekByHand;
        setLandCalendarViewPagerNull();
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }

    /**
     * 清空横屏日历的适配器
     */
    public void setLandCalendarViewPagerNull() {
        getLandCalendarViewPager().setAdapter(null);
    }

    /**
     * 横屏日历显隐动作
     */
    private void setLandCalendarRelativeLayoutVisibleAndAction(int visible) {
        getLandCalendarRelativeLayout().setVisibility(visible);
        if (visible == View.VISIBLE) {
            // The landscape view hides the status bar and the action bar, logs the visit and
            // closes the schedule detail dialog before positioning the pager.
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
            ActionBar actionBar = getActionBar();
            if (actionBar != null) {
                actionBar.hide();
            }
            MtaManager.getInstance(context).trackCustomEvent(context, "event57", "横版周视图");
            //关闭日程详情对话框
            DialogUtil.dismissShowDetailCalendarSelectedDialog();

            // Page 2000 stands for the current week. Other pages are counted as weeks before or
            // after it, the same way onPageSelected reads them.
            int temp_position = 2000;

            //定位到选中日期所在的周
            String selectTime = MyPreference.getInstance().getStringValue("SELECT_TIME");
            if (StringUtil.isNotNull(selectTime)) {
                Calendar value = DateUtil.StringToDate(selectTime);
                if (value != null) {
                    // The selected date is moved back to the first day of its week, using the
                    // "weekstart_choose" setting (default 1). The current date is moved the same
                    // way on the next line.
                    value.add(Calendar.DAY_OF_MONTH, -DateUtil.getPreviousOffDayByFirstDay(value, MyPreference.getInstance().getIntValue("weekstart_choose", 1)));

                    Calendar current_temp_calendar = Calendar.getInstance();
                    current_temp_calendar.add(Calendar.DAY_OF_MONTH, -DateUtil.getPreviousOffDayByFirstDay(current_temp_calendar, MyPreference.getInstance().getIntValue("weekstart_choose", 1)));

                    // The day gap between the two week starts is divided by 7 and made
                    // non-negative; the sign is then chosen by whether the selected week starts
                    // before now. A selected week starting 14 days ahead gives 2002, and one 21
                    // days back gives 1997.
                    int temp_week = -CalendarUtils.daysBetween(value.getTimeInMillis(), current_temp_calendar.getTimeInMillis()) / 7;
                    if(temp_week < 0)
                    {
                        temp_week = -temp_week;
                    }

                    if (value.before(Calendar.getInstance())) {
                        temp_position = 2000 - temp_week;
                    } else {
                        temp_position = 2000 + temp_week;
                    }
                }
            }
            final int temp_pos = temp_position;

            //初始化，需要一点延时设置
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (getLandCalendarViewPager().getAdapter() == null) {
                        getLandCalendarViewPager().addOnPageChangeListener(null);
                        LandWeekCalendarAdapter pagerAdapter = new LandWeekCalendarAdapter(getSupportFragmentManager(), TAG, showHorizontalWeekByHand);
                        getLandCalendarViewPager().setAdapter(pagerAdapter, temp_pos);
                        getLandCalendarViewPager().addOnPageChangeListener(new LandViewPageChangeListener());
                    } else {
                        getLandCalendarViewPager().setCurrentItem(temp_pos);
                    }
                }
            }, 500);

        } else {

            // In portrait the system UI is shown again, and after 500 ms EventBus code 9 carries
            // the selected date with "from_newConfig" set so the portrait calendar can follow the
            // landscape choice.
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    HashMap<String, Object> selectedMap = new HashMap<>();
                    selectedMap.put("selectTime", MyPreference.getInstance().getStringValue("SELECT_TIME"));
                    selectedMap.put("from_newConfig", true);
                    EventBus.getDefault().post(new EventBusModel(9, selectedMap));
                }
            }, 500);

        }
    }

    /**
     * Only landscape is replayed, through onConfigurationChanged, so the week view appears when
     * the screen is already sideways.
     */
    public void checkOrientation() {
        Configuration config = ScreenUtil.getScreenOrientationConfiguration(this);
        if (config != null) {
            if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                //横屏
                onConfigurationChanged(config);
            }
        }
    }

    class LandViewPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        @Override
        public void onPageSelected(int arg0) {
            // Turns the page number back into a date. Starting from the current week's first day,
            // (page - 2000) × 7 days are added: page 2003 lands three weeks later and page 1999
            // one week earlier.
            Calendar calendar = Calendar.getInstance();
            calendar.add(Calendar.DAY_OF_MONTH, -DateUtil.getPreviousOffDayByFirstDay(calendar, MyPreference.getInstance().getIntValue("weekstart_choose", 1)));
            int temp_zhou = arg0 - 2000;

            calendar.add(Calendar.DAY_OF_MONTH, temp_zhou * 7);

            // Calendar months start at 0, so 1 is added. The result is written as year-MM-dd with
            // zero padding into SELECT_TIME, which the portrait view reads when the screen turns
            // back.
            MyPreference.getInstance().setStringValue("SELECT_TIME", String.format("%d-%02d-%02d", calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH)));
            LogUtils.debug_i("onPageSelected_land", MyPreference.getInstance().getStringValue("SELECT_TIME"));

        }

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }

    }

    private void syncHoliday() {

        VersionControlDao versionControlDao = new VersionControlDao(context);
        VerControlBean verControl = versionControlDao.getOneByTableName("zh_holiday");
        // A last-modified value of 0 asks for the full holiday table. Any other value is sent as
        // text so only later changes are fetched.
        if (verControl.getLast_modify() == 0) {
            SyncHolidayToLocal syncHolidayToLocal = new SyncHolidayToLocal(context);
            syncHolidayToLocal.syncHoliday(null, null);
        } else {
            SyncHolidayToLocal syncHolidayToLocal = new SyncHolidayToLocal(context);
            syncHolidayToLocal.syncHoliday(String.valueOf(verControl.getLast_modify()), null);
        }
    }

    /**
     * 跳转到指定
     */
    private void goWhere(String widgetFrom) {
        // Widget codes: "1" new schedule; "2" and "20" voice creation, with "20" creating a to-do;
        // "3" opens the schedule given by "id"; "4" does nothing; "5" new to-do; "6" opens a
        // locally stored anniversary by "id". The creation screens receive today's date as
        // yyyy-MM-dd.
        if (widgetFrom.equalsIgnoreCase("1")) {
            //新建日程
            String selectTime = DateUtil.longToString(System.currentTimeMillis(), "yyyy-MM-dd");
            Intent intent = new Intent(context, NewSchTodoAnndaysActivity.class);
            intent.putExtra("onlyIndex", 1);
            intent.putExtra("sch_id", "new");
            intent.putExtra("selectTime", selectTime);
            startActivity(intent);
        } else if (widgetFrom.equalsIgnoreCase("2") || widgetFrom.equalsIgnoreCase("20")) {
            //语音新建
            String selectTime = DateUtil.longToString(System.currentTimeMillis(), "yyyy-MM-dd");
            Intent intent = new Intent(context, NewSchTodoAnndaysActivity.class);
            intent.putExtra("onlyIndex", 1);
            intent.putExtra("selectTime", selectTime);
            intent.putExtra("forCreateToDo", widgetFrom.equalsIgnoreCase("20"));
            intent.putExtra("RecorderAction", true);

            startActivity(intent);
        } else if (widgetFrom.equalsIgnoreCase("3")) {
            String sch_id = getIntent().getStringExtra("id");
            if (StringUtil.isNotNull(sch_id)) {
                String selectTime = DateUtil.longToString(System.currentTimeMillis(), "yyyy-MM-dd");
                Intent intent = new Intent(context, SchLocalViewActivity.class);
                intent.putExtra("sch_id", sch_id);
                intent.putExtra("selectTime", selectTime);
                intent.putExtra("from", "self");
                startActivity(intent);
            }
        } else if (widgetFrom.equalsIgnoreCase("4")) {

        } else if (widgetFrom.equalsIgnoreCase("5")) {
            //新建待办
            String selectTime = DateUtil.longToString(System.currentTimeMillis(), "yyyy-MM-dd");
            Intent intent = new Intent(context, NewSchTodoAnndaysActivity.class);
            intent.putExtra("onlyIndex", 1);
            intent.putExtra("selectTime", selectTime);
            intent.putExtra("forCreateToDo", true);

            startActivity(intent);
        } else if (widgetFrom.equalsIgnoreCase("6")) {
            String annday_id = getIntent().getStringExtra("id");
            if (StringUtil.isNotNull(annday_id)) {

                // The anniversary DAO is created on first use and kept for later widget launches.
                if (anndaysDao == null) {
                    anndaysDao = new AnndaysDao();
                }
                AnndayBean obAnndaysFromLocalByID = anndaysDao.getAnndaysOne(annday_id);
                if (obAnndaysFromLocalByID != null) {
                    Intent intent = new Intent(context, AnndayDetailActivity.class);
                    intent.putExtra("anndayBean", obAnndaysFromLocalByID);
                    context.startActivity(intent);
                }

            }
        }
    }

    private AnndaysDao anndaysDao;

    /**
     * 处理消息中的跳转动作
     */
    private void doWidthHandlerResult(String action, String value) {
        if (StringUtil.isNotNull(action)) {
            if (action.equalsIgnoreCase("openurl")) {
                if (StringUtil.isNotNull(value)) {
                    Intent intent = new Intent(this, MyCustomWebviewActivity.class);
                    // Every occurrence of each placeholder is replaced. For example,
                    // "…?s={mysess}&u={userid}" becomes the same address with the session string
                    // and the user id filled in.
                    intent.putExtra("url", value.replace("{mysess}", MyPreference.getInstance().getMysess())
                            .replace("{userid}", MyPreference.getInstance().getLoginUserId()));
                    intent.putExtra("title", "");
                    intent.putExtra("enableSlowWholeDocumentDraw", true);
                    startActivity(intent);
                }
            } else if (action.equalsIgnoreCase("cal")) {
                if (MyApp.getMyApp().getMycurrentTabIndex() != 0 && mBottomBar != null) {
                    mBottomBar.setCurrentItem(FIRST);
                }
            } else if (action.equalsIgnoreCase("todo")) {
                if (MyApp.getMyApp().getMycurrentTabIndex() != 1 && mBottomBar != null) {
                    mBottomBar.setCurrentItem(SECOND);
                }
            } else if (action.equalsIgnoreCase("msg")) {
                if (MyApp.getMyApp().getMycurrentTabIndex() != 2 && mBottomBar != null) {
                    mBottomBar.setCurrentItem(THIRD);
                }
            } else if (!action.equalsIgnoreCase("contacts")) {
                if (action.equalsIgnoreCase("apply")) {
                    startActivity(new Intent(this, AddContactActivity.class));
                } else if (action.equalsIgnoreCase("share")) {
                    showShare();
                } else if (action.equalsIgnoreCase("setting")) {
                    startActivity(SetActivity.class);
                }
            }
        }
    }

    /**
     * 打卡红点
     */
    private void setDaKa() {
        // The clock-in red dot is hidden only when "daka_tag" equals today's date string (ignoring
        // case); on any other day it shows again.
        if (StringUtil.equalsIgnoreCase(MyPreference.getInstance().getStringValue("daka_tag", ""), DateUtil.getTodayDate())) {
            dakaRedCircleImageView.setVisibility(View.GONE);
        } else {
            dakaRedCircleImageView.setVisibility(View.VISIBLE);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void doWithChoose(EventBusModel model) {
        if (model == null) {
            return;
        }
        switch (model.getCode()) {
            // Code 12 resizes the tab labels to 14 when large text is on and to 10 otherwise,
            // which differs from the 12/14 used when the bar is first built.
            case 12:
                //字体大小切换
                if (mBottomBar != null) {
                    BottomBarTab firstTab = mBottomBar.getItem(FIRST);
                    BottomBarTab secondTab = mBottomBar.getItem(SECOND);
                    BottomBarTab thirdTab = mBottomBar.getItem(THIRD);
                    if (MyPreference.getInstance().getBooleanValue("TEXTSIZE_IS_LARGE", false)) {
                        firstTab.setTextSize(14f);
                        secondTab.setTextSize(14f);
                        thirdTab.setTextSize(14f);
                    } else {
                        firstTab.setTextSize(10f);
                        secondTab.setTextSize(10f);
                        thirdTab.setTextSize(10f);
                    }
                }
                break;
            case 13:
                // This read defaults to true, unlike the other reads of SYNCAll_FINISH, so a
                // missing flag still triggers the refresh before the VIP update.
                if (MyPreference.getInstance().getBooleanValue("SYNCAll_FINISH", true)) {
                    RefreshCalendar(null);
                }
                doWidthAfterBuyVipSuccess();
                break;
            case 16:
                doWidthAfterBuyVipSuccess();
                break;
            // Code 27 only recounts the unread badges.
            case 27:
                setupUnreadMessageCount();
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View view) {
        view.getId();
    }

    @Override
    public void onDataError(String tag, String type, JSONObject jsonObject) {
        super.onDataError(tag, type, jsonObject);
        // Only the edit-lock request is handled here; other tags fall through to the base class
        // only. Status 500 shows the message, pulls system messages and finishes the screen.
        if (tag.equalsIgnoreCase("main_calender_get_meet_edit_lock")) {
            String status = jsonObject.getString("status");
            if (status.equalsIgnoreCase("500")) {
                ToastUtil.show(this, jsonObject.getString("msg"), 0);
                DoMessage.doSysMsg();
                finish();
            } else if (status.equalsIgnoreCase("630")) {
                //他人正在编辑
                String[] msgParts = jsonObject.getString("msg").split(":");
                if (msgParts.length >= 2) {
                    ToastUtil.show(this, "当前" + msgParts[1] + "正在编辑，请稍后再试", 0);
                }
            } else if (status.equalsIgnoreCase("631")) {
                // Status 631 means the schedule changed. System messages are pulled and a yes/no
                // dialog is shown, whose reply comes back through mHandler.
                DoMessage.doSysMsg();
                DialogUtil.showYesOrNoDialog(this, "该日程已被更改，请重新确认！", "", "去看看", mHandler);
            } else {
                ToastUtil.show(this, jsonObject.getString("msg"), 0);
            }
        }
    }

    @Override
    public void onDataSucess(String tag, String type, JSONObject jsonObject) {
        // Requests sent under this class's unique name close the progress dialog first and stop on
        // a null body. They are then handled by type.
        if (tag.equalsIgnoreCase(getUniqueRequestClassName())) {
            endDialog();
            if (jsonObject == null) {
                return;
            }
            if (type.equalsIgnoreCase("load_userinfo")) {
                // The user info is cached per user id and the reload flag is cleared, so the next
                // panel open uses the cache instead of asking the server again.
                MyPreference.getInstance().setStringValueBindUserId("sidebar_load_userinfo_all_json", jsonObject.toJSONString());
                MyPreference.getInstance().setBooleanValueBindUserId("HODONG_LOADUSERINFO", false);
                String user_desc = jsonObject.getString("motto");
                if (main_hide_descTextView != null) {
                    main_hide_descTextView.setText(!TextUtils.isEmpty(user_desc) ? user_desc : "");
                }
                setNameRightBitmap(jsonObject.getJSONArray("medal"), main_hide_medalLinearLayout);
            } else if (type.equalsIgnoreCase("login")) {
                // A login reply stores the id, name, avatar and session, marks the style as "in",
                // copies two settings and records the login time under the user id.
                JSONObject user = jsonObject.getJSONObject("user");
                MyPreference.getInstance().storeLoginUserId(user.getString("id"));
                MyPreference.getInstance().storeName(user.getString("name"));
                MyPreference.getInstance().storeUserImg(user.getString("img"));
                MyPreference.getInstance().storeMySess(jsonObject.getString("mysess"));
                MobclickAgentManager.INSTANCE.onProfileSignIn(null, user.getString("id"));
                MyPreference.getInstance().storeLoginStyle("in");
                JSONObject setting = jsonObject.getJSONObject("setting");
                int ps_show_yue = setting.getIntValue("ps_show_yue");
                MyPreference.getInstance().storeShowYue(ps_show_yue);
                int ps_use_push = setting.getIntValue("ps_use_push");
                MyPreference.getInstance().setIntValue("PS_USE_PUSH", ps_use_push);
                MyPreference.getInstance().setStringValue("my_last_loginin_time" + MyPreference.getInstance().getLoginUserId(),
                        "" + System.currentTimeMillis());
            } else if (type.equalsIgnoreCase("wechat_login")) {
                JSONObject user = jsonObject.getJSONObject("user");
                MyPreference.getInstance().storeLoginUserId(user.getString("id"));
                MyPreference.getInstance().storeName(user.getString("name"));
                MyPreference.getInstance().storeUserImg(user.getString("img"));
                MyPreference.getInstance().storeMySess(jsonObject.getString("mysess"));
                MobclickAgentManager.INSTANCE.onProfileSignIn(null, user.getString("id"));
                // Same storage as the plain login, but the style is recorded as "wechat", which
                // changes the bind prompt that setSettingChooseView shows.
                MyPreference.getInstance().storeLoginStyle("wechat");
                JSONObject setting = jsonObject.getJSONObject("setting");
                int ps_show_yue = setting.getIntValue("ps_show_yue");
                MyPreference.getInstance().storeShowYue(ps_show_yue);
                int ps_use_push = setting.getIntValue("ps_use_push");
                MyPreference.getInstance().setIntValue("PS_USE_PUSH", ps_use_push);
                MyPreference.getInstance().setStringValue("my_last_loginin_time" + MyPreference.getInstance().getLoginUserId(),
                        "" + System.currentTimeMillis());
            } else if (type.equalsIgnoreCase("wechat_auth")) {
                // The WeChat profile from authorization is sent on to the bind request, keeping
                // the progress dialog open until the "bind_wechat" reply arrives.
                showCustomProgressDialog(context, "正在绑定中", true, false);
                String unionid = jsonObject.getString("unionid");
                String nickname = jsonObject.getString("nickname");
                String headimgurl = jsonObject.getString("headimgurl");
                ServerUtil.bind_wechat(getUniqueRequestClassName(), unionid, nickname, headimgurl);
            } else if (type.equalsIgnoreCase("bind_wechat")) {
                WXManager.INSTANCE.OnWXBindSuccessedBack(this);
            }
        } else if (tag.equalsIgnoreCase(getUniqueRequestClassName() + "load_userinfo_addfri")) {
            endDialog();
            if (jsonObject == null) {
                return;
            }
            // The reply is cached, and goToMyInfoOrLogin is called again, which now finds the
            // cache and opens the profile.
            MyPreference.getInstance().setStringValue("sidebar_load_userinfo_addfri_json", jsonObject.toJSONString());
            goToMyInfoOrLogin();
        }
    }

    /**
     * 根据昵称首字母设置用户分组标题
     */
    User setUserHead(String username) {
        User user = new User(username);
        String headerName;
        if (!TextUtils.isEmpty(user.getNick())) {
            headerName = user.getNick();
        } else {
            headerName = user.getUsername();
        }
        String header = "";
        if (username.equals("item_new_friends")) {
            user.setHeader("");
        } else if (Character.isDigit(headerName.charAt(0))) {
            user.setHeader("#");
        } else {
            // Only the first character is used, converted to pinyin, with the first letter of that
            // pinyin upper-cased. A name starting with a Chinese character gets its pinyin
            // initial, for example "Z".
            String firstLetter = headerName.substring(0, 1);
            for (int i = 0; i < firstLetter.length(); i++) {
                String pinyin = PingYinUtil.toPinyin(firstLetter.charAt(i));
                if (!TextUtils.isEmpty(pinyin)) {
                    header = header + pinyin.toUpperCase().substring(0, 1);
                }
            }
            user.setHeader(header);
            // An empty result, or one whose first letter is not between a and z once lower-cased,
            // falls back to "#", so every header is either a Latin letter, "#" or empty.
            if (TextUtils.isEmpty(user.getHeader())) {
                user.setHeader("#");
            } else {
                char first = user.getHeader().toLowerCase().charAt(0);
                if (first < 'a' || first > 'z') {
                    user.setHeader("#");
                }
            }
        }
        return user;
    }

}
