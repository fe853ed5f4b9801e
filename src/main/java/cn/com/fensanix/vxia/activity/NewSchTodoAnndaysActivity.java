package cn.com.fensanix.vxia.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import androidx.viewpager.widget.ViewPager;

import cn.ZENTEVIA.calendar.bizs.calendars.LunarCalendar;
import cn.com.fensanix.vxia.R;
import cn.com.fensanix.vxia.adapter.GroupMemoAdapter;
import cn.com.fensanix.vxia.adapter.SchGridViewAdapter;
import cn.com.fensanix.vxia.base.BaseActivity;
import cn.com.fensanix.vxia.base.MyApp;
import cn.com.fensanix.vxia.bean.AnndayBean;
import cn.com.fensanix.vxia.bean.AttBean;
import cn.com.fensanix.vxia.bean.SchNewBean;
import cn.com.fensanix.vxia.bean.TodoNum;
import cn.com.fensanix.vxia.cache.MyPreference;
import cn.com.fensanix.vxia.db.AnndaysDao;
import cn.com.fensanix.vxia.db.AttDao;
import cn.com.fensanix.vxia.db.CalendarDao;
import cn.com.fensanix.vxia.db.StrangerDao;
import cn.com.fensanix.vxia.db.TodoDao;
import cn.com.fensanix.vxia.db.TodoTypeDao;
import cn.com.fensanix.vxia.db.UserDao;
import cn.com.fensanix.vxia.domain.User;
import cn.com.fensanix.vxia.list.MyGridView;
import cn.com.fensanix.vxia.list.ScrollViewExtend;
import cn.com.fensanix.vxia.server.SaveAnndaysToServer;
import cn.com.fensanix.vxia.util.IntentCodeManager;
import cn.com.fensanix.vxia.util.StringUtil;
import cn.com.fensanix.vxia.util.ToastUtil;
import cn.com.melvalor.baselib.utils.LocalImageHelper;
import picker.ImagePicker;
import java.util.ArrayList;
import java.util.List;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.TranslateAnimation;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.Toast;
import androidx.core.content.ContextCompat;
import app.calendar.CalendarUtils;
import cn.com.fensanix.vxia.R.id;
import cn.com.fensanix.vxia.adapter.MyPageAdapter;
import cn.com.fensanix.vxia.bean.EventBusModel;
import cn.com.fensanix.vxia.bean.SyncDataFromLocalToServerByQueunBean;
import cn.com.fensanix.vxia.bean.TodoBean;
import cn.com.fensanix.vxia.bean.TodoTypeBean;
import cn.com.fensanix.vxia.bean.UserBean;
import cn.com.fensanix.vxia.bean.YuYiModel;
import cn.com.fensanix.vxia.constants.Constants;
import cn.com.fensanix.vxia.controller.MediaManager;
import cn.com.fensanix.vxia.db.GroupDao;
import cn.com.fensanix.vxia.db.ScheduleFlagDao;
import cn.com.fensanix.vxia.dodata.DoMessage;
import cn.com.fensanix.vxia.manager.BuglyManager;
import cn.com.fensanix.vxia.manager.LoginManager;
import cn.com.fensanix.vxia.manager.MtaManager;
import cn.com.fensanix.vxia.server.ConnServer;
import cn.com.fensanix.vxia.server.DoTodo2;
import cn.com.fensanix.vxia.server.DoTodo;
import cn.com.fensanix.vxia.server.SaveServerAndDb;
import cn.com.fensanix.vxia.server.ServerUtil;
import cn.com.fensanix.vxia.servercallback.HttpCallBack;
import cn.com.fensanix.vxia.service.SyncDataFromLocalToServerByQueunService;
import cn.com.fensanix.vxia.thread.ScheduleCompressAndUpLoadThread;
import cn.com.fensanix.vxia.util.AppUtils;
import cn.com.fensanix.vxia.util.ChatUtils;
import cn.com.fensanix.vxia.util.DateUtil;
import cn.com.fensanix.vxia.util.DensityUtil;
import cn.com.fensanix.vxia.util.DialogTimeChooseUtil;
import cn.com.fensanix.vxia.util.DialogUtil;
import cn.com.fensanix.vxia.util.GuideDialogUtils;
import cn.com.fensanix.vxia.util.HighLightKeyWordUtil;
import cn.com.fensanix.vxia.util.IntegerUtil;
import cn.com.fensanix.vxia.util.ListviewUtil;
import cn.com.fensanix.vxia.util.LocalPathUtils;
import cn.com.fensanix.vxia.util.LongUtil;
import cn.com.fensanix.vxia.util.NetWorkUtil;
import cn.com.fensanix.vxia.util.SchUtils;
import cn.com.fensanix.vxia.util.ScreenUtil;
import cn.com.fensanix.vxia.util.UrlUtil;
import cn.com.fensanix.vxia.util.UserUtils;
import cn.com.fensanix.vxia.util.VipUtils;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.google.ical.values.Frequency;
import cn.com.fensanix.vxia.util.CallbackHandler;
import cn.com.fensanix.vxia.util.HandlerWhatsManage;
import java.io.Serializable;
import java.text.ParseException;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Map;
import me.yokeyword.fragmentation.SupportHelper;
import net.fortuna.ical4j.model.Recur;
import net.fortuna.ical4j.model.WeekDayList;
import org.quartz.CronExpression;
import com.google.ical.values.DateValue;
import com.google.ical.values.RRule;

/**
 * 待办和日程页面
 */
public class NewSchTodoAnndaysActivity extends BaseActivity implements View.OnClickListener, ImagePicker.ActionCallback {

    /**
     * These are the request codes of the address screen and the member pickers. onClick,
     * memberClick and onActivityResult write the literals 5 and 6 directly, so changing a value
     * here has to be mirrored in those places.
     */
    private static final int ADDR_RESULT = 5;
    private static final int SELECT_FRIEND = 6;

    /**
     * Request tags for ServerUtil calls. The calls themselves and the tag checks in onDataSucess
     * and onDataError spell the same text out as literals, so renaming one of these constants
     * alone changes nothing in how replies are routed.
     */
    private final String SCH_NETWORK_SAVE = "newSchTodoAnndays_save";
    private final String SCH_NETWORK_LOAD = "newSchTodoAnndays_loadsch";
    private final String SCH_NETWORK_MEET_SAVE = "newSchTodoAnndays_meet_save";
    private final String SCH_NETWORK_SAVE_FOR_FRIEND = "newSchTodoAnndays_save_forFriend";


    private static int selectPicActionType = 0;

    /**
     * Page modes read from the onlyIndex extra: the default shows all three pages, while schedule,
     * jishi and annday each show a single page. Several methods compare against the literals 0 to
     * 3 instead of these names, so the numbers have to stay as they are.
     */
    static public int onlyIndex_default = 0;
    static public int onlyIndex_schedule = 1;
    static public int onlyIndex_jishi = 2;
    static public int onlyIndex_annday = 3;

    /**
     * Replaced in onCreate before any view is built; save, keyboard handling, back handling and
     * image deletion all branch on it.
     */
    private int onlyIndex;


    // ///////////////////////////////////////////
    private View back_lay;
    private View save_lay;
    private TextView cancel_button;
    private TextView save_button;
    private TextView rigth_textview;
    private View more_view;
    private View more_all_view;
    private View bottom_layout;

    private ViewPager viewPager;
    private View select_line;
    private Animation animation;

    private TextView sch_textview;
    private TextView todo_textview;
    private TextView anndays_textview;
    private View calendarView;
    private View todoVeiw;
    private View anndaysView;
    /**
     * offSet is the gap on each side of the tab underline and bmWidth its measured width.
     * MyOnPageChangeListener fills both on the first page change and uses 2 × offSet + bmWidth as
     * the distance of one tab step.
     */
    private int offSet;// 动画图片偏移量
    private int bmWidth;// 动画图片宽度
    private int currIndex = 0;
    private PopupWindow pop;
    private ListView poplist;

    // ////////////////////////////////日/////////////////
    // dao of db to user,att,calendar,stranger,todo
    private TodoDao todoDao;
    private UserDao dao;
    private AttDao attDao;
    private CalendarDao calendarDao;
    private StrangerDao strangerDao;
    private TodoTypeDao todoTypeDao = null;


    private ImageView errorImageview;
    private TextView errorText;
    private View error_item;

    private View pic_lst_layout;
    private MyGridView myGridView;
    private SchGridViewAdapter schGridViewAdapter;

    // 时间
    private TextView sch_num_textview;
    private View sch_repeat_view;
    private TextView repeat_textview;
    private TextView redesc_textview;
    private View sch_alarm_view;
    private TextView alarm_textview;
    private View sch_member_view;
    private TextView member_textview;


    // 日程项
    private View isday_layout;// 全天
    private ImageView sch_isday_imageview;
    private View stime_layout;// 开始时间图片的布局
    private ImageView sch_stime_select_imageview;// 开始时间图片
    private TextView stime_date_textview;// 开始时日期
    private TextView stime_time_textview;
    private View etime_layout;
    private ImageView sch_etime_select_imageview;
    private TextView etime_date_textview;
    private TextView etime_time_textview;
    private LinearLayout scrollViewInnerView;
    private ScrollViewExtend scrollViewExtend;
    private View stime_select_layout;
    private View etime_select_layout;
    private ImageView ispri_imageview;
    private ImageView star_imageview;
    private View flag_layout;
    private ImageView flag_imageview;
    private TextView flag_textview;
    // 日程数据
    private EditText sch_title_text;

    /**
     * Day the editor was opened for, as yyyy-MM-dd text from the selectTime extra, the SELECT_TIME
     * preference or today. Repeat edits use it as the occurrence day: setNewStAndEt moves the
     * original time onto it, saveRepeatOne excludes it, and saveRepeatFuture ends the series on
     * the day before it.
     */
    private String sch_select_time;// 选着日期时间的时间点

    private List<TodoNum> groups;
    private GroupMemoAdapter groupAdapter;

    private ArrayList<User> Members;
    /**
     * Participants of the schedule. null and a zero-length array both mean no participants;
     * saveSchBean sets ismeet to 1 only when the array has entries and then writes userlst and
     * user_org_map from it.
     */
    private User[] hx_members = null; // 与会人员
    /**
     * Local row id and server id of the schedule being edited; the text new marks a record without
     * a local row or without a server copy yet. Copy and repeat-split saves reset them to new so
     * the save creates a fresh record.
     */
    private String sch_id = "new";
    private String mongo_id = "new";
    /**
     * Meeting flag of the loaded schedule, 0 or 1. When it is 1, saveSchBean sends the save
     * through saveMeetCommit even if every participant was removed. Copy mode resets it to 0 after
     * loading.
     */
    private String oldIsMeet = "0";
    private String org_id;
    /**
     * ct_json carried over from the loaded schedule; on save the desc text of each entry is
     * appended to the description and the field is sent empty.
     */
    private String ctJson;

    private String sch_todo_id = "", sch_todo_mongoid = "", todo_mongo_id = "new";

    private int senderId = 0;
    /**
     * senderId is nonzero when the schedule is created or edited for another user; it becomes the
     * bean's userid, hides the member row and routes saves through saveSchCommitForFriend.
     * editType is read only for existing schedules: 0 edit, 1 this occurrence only, 2 this and
     * later occurrences, 3 copy.
     */
    private int editType = 0;

    /**
     * Group ids copied from the loaded schedule or from the grpid and hx_grpid extras; a non-empty
     * hx_grpid makes doSchAndFinsh update that group's schedule state after a save.
     */
    private int grpid;
    private String hx_grpid = "";
    /**
     * ref of the loaded schedule. A non-empty value sets isEdit to false in initSchData, and
     * isSaveEdit sends it along when releasing the meeting edit lock.
     */
    private String ref = "";

    // 返回刷新日历
    private boolean isRefresh = false;

    // 其他参数
    private List<String> alarmList = new ArrayList<String>();// 提醒的表

    /**
     * Pictures attached to the schedule, never containing the add-picture placeholder; the grid
     * adapter receives a copy with the placeholder appended while the count is below
     * sch_max_image_num.
     */
    private List<LocalImageHelper.LocalFile> sch_pictures = new ArrayList<LocalImageHelper.LocalFile>();

    /**
     * 0 shows the public icon and is saved as ispriv 0; any other value shows the private icon.
     * forCreateToDo forces 1 in onCreate, and a schedule with neither start nor end is saved with
     * ispriv 1 whatever this field holds.
     */
    private int ispri = MyPreference.getInstance().getIntValue("pri_set_choose", 0);
    /**
     * Star level letter. refreshStar accepts a to d in either case, and the star popup writes
     * upper-case A to D.
     */
    private String star = MyPreference.getInstance().getScheduleStar();
    /**
     * Flag label text; refreshFlag normalises it to one of the four flag strings. onCreate sets it
     * to the work label before initData may replace it with the stored one.
     */
    private String flag = "";

    /**
     * Permission values from intent extras. When schpow_friend_for_me is 303 the schedule comes
     * from the sch_bean_303 extra instead of the database, most edits are refused with the
     * member-edit notice and checkIsShowRepeat saves at once. schpow_friend_for_me_for_create at
     * 303 lets a non-editable schedule take the normal repeat checks, and
     * schpow_friend_for_me_is_also unlocks the star and alarm rows.
     */
    private int schpow_friend_for_me;
    private int schpow_friend_for_me_for_create;
    private boolean schpow_friend_for_me_is_also;

    /**
     * Original start and end in ms, set by setNewStAndEt and setCopyTime. copySchBean compares
     * against them to decide whether a copy differs, and saveMeetCommit uses them to report
     * changed st and et; both stop while either value is 0. setOldStAndEt does not touch them.
     */
    private long old_st = 0L;
    private long old_et = 0L;
    /**
     * Snapshots for the asynchronous server paths. The bean and attachments being sent are cloned
     * or copied here before the request, and onDataSucess reads them back to write local rows once
     * the server id and last_ms arrive. waitOldSchNewBean is the original repeating schedule whose
     * rule a split edit has cut.
     */
    private SchNewBean wait_schNewBean = new SchNewBean();
    private List<AttBean> wait_attBeanList = new ArrayList<AttBean>();
    private SchNewBean waitOldSchNewBean = null;
    private StringBuilder logStringBuilder = new StringBuilder();
    /**
     * Title length used by the remaining-characters counter; the counter stops at 0 but does not
     * limit what can be typed.
     */
    private int schMaxCount = 50;

    /*********************************************
     * 待办项数据
     ************************************************/

    private List<LocalImageHelper.LocalFile> todo_pictures = new ArrayList<LocalImageHelper.LocalFile>();

    private TextView fujian_textview;
    private TextView addr_textview;
    private View voice_layout;
    private ImageView sch_voice_imageview;
    private TextView voice_time_textview;
    private View voice_del_view;

    private ImageView todo_bottom_imageview;// 待办项目的底部按钮
    private View todo_bottom_layout;// 待办项目的底部按钮的布局

    // -------------------------------------------------------
    // 日程
    private String stime = "";
    /**
     * stime and etime hold yyyy-MM-dd HH:mm text for timed schedules. While all-day is on they are
     * parsed with yyyy-MM-dd and may still carry a time part, which reSetAllDayTime and timeSelect
     * keep when only the date changes.
     */
    private String etime = "";

    /**
     * Which ends of the schedule are set. saveSchTime turns them into sch_type: both gives 1,
     * start only 2, end only 3, and neither 4, a schedule without time that is saved private with
     * alarms off.
     */
    private boolean sch_stime_select = true;
    private boolean sch_etime_select = false;
    private boolean sch_isday = false;
    /**
     * False for an existing schedule made for another user or carrying a ref. It blocks the
     * member, repeat and picture controls and sends saves of existing schedules down the
     * memberEditSch path.
     */
    private boolean isEdit = true;// 日程项是否可编辑

    // 待办项
    private View todo_voice_view;
    private long todo_time;
    private TextView todo_time_textview;
    private TextView todo_type_textview;
    private TextView todo_num_textview;
    private MyGridView todo_gridview;
    private SchGridViewAdapter todoGridViewAdapter;
    private ScrollViewExtend todoScrollview;
    private LinearLayout todoScrollviewInnerView;
    private EditText todo_title_edit;
    private TextView todo_title_desc;
    private EditText todo_biaoti_edit;
    private TextView todo_biaoti_desc;
    private int todo_type = 300;
    private int todo_id = 0;
    private int todoMaxNum = 50;
    private String todo_voice_path = "";
    private String todo_http_voice_path = "";
    private boolean todoIsEdit = true;

    // 纪念日
    private EditText anndays_edit;
    private View anndays_time_layout;
    private TextView anndays_time_textview;
    private TextView anndays_time_lunar_textview;
    private View anndays_alarm_view;
    private TextView anndays_alarm_textview;
    private View anndays_desc_view;
    private TextView anndays_desc_textview;
    /**
     * Anniversary alarm keys, replaced as a whole by setAnndaysAlarmText and joined with commas
     * when saved.
     */
    private List<String> anndaysAlarmList = new ArrayList<String>();
    /**
     * Local and server ids of the anniversary; both stay new until it is saved or loaded from the
     * anndayBean extra.
     */
    private String annday_id = "new";
    private String annday_mogo_id = "new";
    /**
     * 1 when the anniversary is kept as a lunar date. annday_time holds the solar date as
     * year-month-day text even for lunar anniversaries, and anndaySave converts it to lunar
     * numbers when saving.
     */
    private int annday_isLunar = 0;
    /**
     * Leap-month value returned by the date dialog, stored unchanged with the anniversary.
     */
    private int annday_leap_month = 0;
    /**
     * Lunar description text shown next to the date and stored with the anniversary.
     */
    private String lunarDesc = "";
    /**
     * Solar date of the anniversary as year-month-day text split on - by anndaySave; empty text
     * makes the save fail.
     */
    private String annday_time = "";

    /**
     * Set to false once a network error bar is shown; onBackPressedSupport then closes the screen
     * without offering to save.
     */
    private boolean isNetWork = true;
    private int is_cd = 0;

    // 重复
    private String refun = "0";
    /**
     * rrule is the recurrence sent with the schedule, oldRrul the rule it had when loaded, and
     * redesc the repeat label. A non-empty oldRrul is what sends editable saves through
     * saveByEditType.
     */
    private String rrule = "";
    private String oldRrul = "";
    private String redesc = "不重复";

    /**
     * The real mode is read from the intent in onCreate; this only gives the field a value until
     * then.
     */
    public NewSchTodoAnndaysActivity() {
        onlyIndex = onlyIndex_default;
    }

    /**
     * Runs once after initData. When the RecorderAction extra is set it opens the schedule voice
     * recorder by passing onClick a bare View carrying the voice button id, then clears the extra
     * so the same intent does not open the recorder again.
     */
    private void actionAfterInit() {
        if (getIntent() != null) {
            if (getIntent().getBooleanExtra("RecorderAction", false)) {
                View view = new View(this);
                view.setId(R.id.new_sch_voice_imageview);
                onClick(view);
                getIntent().putExtra("RecorderAction", false);
            }
        }
    }

    private View.OnTouchListener onTouchListener = new View.OnTouchListener() {

        boolean isClick = true;
        float star_x = 0;
        float star_y = 0;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN: {
                    isClick = true;
                    star_x = event.getX();
                    star_y = event.getY();
                    break;
                }

                case MotionEvent.ACTION_MOVE: {
                    float end_x = event.getX();
                    float end_y = event.getY();
                    float dist_x = star_x - end_x;
                    float dist_y = star_y - end_y;
                    float dist_abs_x = Math.abs(dist_x);
                    float dist_abs_y = Math.abs(dist_y);

                    // Example: a press at y 300 that reaches y 370 has moved 70 px, so its release
                    // is treated as scrolling, not as a tap.
                    if (dist_abs_x > 50) {
                        isClick = false;
                    }
                    if (dist_abs_y > 50) {
                        isClick = false;
                    }

                    break;
                }
                case MotionEvent.ACTION_UP: {
                    if (isClick) {
                        if (!todoIsEdit) {
                            todoIsEdit = true;
                            editTodo();
                        }
                    }
                    break;
                }
                default:
                    break;
            }
            return false;
        }
    };

    /**
     * Receives messages from both picture grid adapters and answers from the status 631 dialog in
     * onDataError. IMAGE_DEL carries the tapped grid position in arg1.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case Constants.IMAGE_DEL: {
                    int arg1 = msg.arg1;
                    // 按当前页面分发给日程或待办
                    if (onlyIndex == onlyIndex_default) {
                        // In the three-page mode the deletion goes to whichever grid is on screen;
                        // the anniversary page has no pictures, so page 2 is ignored.
                        if (viewPager.getCurrentItem() == 0) {
                            schDelImage(arg1);
                        } else if (viewPager.getCurrentItem() == 1) {
                            todoDelImage(arg1);
                        }
                    } else if (onlyIndex == 1) {
                        schDelImage(arg1);
                    } else if (onlyIndex == 2) {
                        todoDelImage(arg1);
                    }
                    break;
                }
                // Left and right answers of the changed-schedule dialog: both close this screen,
                // and the right one first opens NoticeViewPage.
                case HandlerWhatsManage.HANDLER_YESORNO_LEFT_WHAT:
                    finish();
                    break;
                case HandlerWhatsManage.HANDLER_YESORNO_RIGHT_WHAT:
                    startActivity(new Intent(context, NoticeViewPage.class));
                    finish();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Runs on a worker thread started by save(). It builds the AnndayBean from the editor,
     * converting the picked solar date into lunar numbers for lunar anniversaries, writes it
     * through AnndaysDao, starts the server save, points the main calendar at the date and returns
     * the bean with its day offset as the activity result.
     */
    private void anndaySave() {
        AnndayBean sch = new AnndayBean();
        sch.setPkid(annday_id);
        sch.setMongo_id(annday_mogo_id);
        long nowtime = System.currentTimeMillis();
        sch.setC(nowtime);
        sch.setM(nowtime);
        sch.setSync_flag(0);
        sch.setTitle(anndays_edit.getText().toString().trim());
        String desc = anndays_desc_textview.getText().toString();
        sch.setMemo(StringUtil.isEmpty(desc) ? "" : desc);
        sch.setStar("R");
        // annday_time must hold year-month-day text; without it nothing is saved and a failure
        // toast is shown.
        if (StringUtil.isNull(annday_time)) {
            ToastUtil.showLengthLong("保存失败");
            return;
        }
        // The month is made zero-based here and shifted back when used. Example: text ending in
        // -2-10 gives m = 1 and d = 10; the solar branch stores month 2, and the lunar branch
        // passes month 2 to the converter.
        String[] times = annday_time.split("-");
        int y = Integer.valueOf(times[0]);
        int m = Integer.valueOf(times[1]) - 1;
        int d = Integer.valueOf(times[2]);
        // For lunar anniversaries the stored year, month and day are the lunar numbers of the
        // picked solar date; a null conversion stops the save.
        if (annday_isLunar == 1) {
            int[] ds = LunarCalendar.INSTANCE.getLunarDateBySolarDate(y, m + 1, d);
            if (ds == null) {
                ToastUtil.showLengthLong("保存失败");
                return;
            }
            sch.setYear(ds[0]);
            sch.setMonth(ds[1]);
            sch.setDay(ds[2]);
        } else {
            sch.setYear(y);
            sch.setMonth(m + 1);
            sch.setDay(d);
        }
        // Alarm keys are stored as comma-joined text, or as empty text when none are chosen.
        if (anndaysAlarmList.size() > 0) {
            sch.setAlarm(StringUtil.join(anndaysAlarmList, ","));
        } else {
            sch.setAlarm("");
        }
        sch.setIslunar(annday_isLunar);
        sch.setLunardesc(lunarDesc);
        sch.setLeap_month(annday_leap_month);

        AnndaysDao anndaysDao = new AnndaysDao();
        // A new anniversary takes the row id returned by saveAnndays; annday_id keeps that id for
        // the server save and the result below.
        if (annday_id.equalsIgnoreCase("new")) {
            sch.setPkid(annday_id = String.valueOf(anndaysDao.saveAnndays(sch)));
        } else {
            anndaysDao.updateAnndays(annday_id, sch);
        }
        // The server save is keyed by the local id, so it starts only after the row has been
        // written.
        new SaveAnndaysToServer(this, annday_id).saveAnndays();

        // Switches the main screen to its first tab and, if the main activity exists, moves its
        // calendar to the anniversary's solar date.
        MyApp.getMyApp().setMycurrentTabIndex(0);
        MainActivity instance = MainActivity.instance;

        if (instance != null) {
            instance.RefreshCalendarToDate("-1", y, m + 1, d);
        }

        // By this point annday_id holds the saved row id, so both new and edited anniversaries
        // return the bean, with offDays from getOffDays, under the anniversary request code.
        if (!annday_id.equalsIgnoreCase("new")) {
            Intent intent = new Intent();
            sch.setOffDays(getOffDays(sch));
            intent.putExtra("anndayBean", sch);
            setResult(IntentCodeManager.Request_AnndaysNewActivity_CODE, intent);
        }
        finish();

    }

	/**
	 * Rebuilds hx_members and the member label when copying a meeting. With creatorStr (the ref)
	 * set, canjia_id is a JSON array of users: the signed-in user is skipped, names come from
	 * contacts or the JSON, unknown users are saved as strangers, and the creator from
	 * mycreatorInfo is appended last. Without it, vxids are looked up in contacts and then
	 * strangers. An empty list, a missing contact map, no signed-in id or no creator JSON returns
	 * before hx_members changes.
	 */
	private void changeMember(String canjia_id, String orgInfoStr,
			String creatorStr, String mycreatorInfo, List<String> vxids) {
		if (StringUtil.isNull(canjia_id)) {
			return;
		}
		// Org id map keyed by VX id; empty, missing or unparsable text gives an empty map, so
		// every lookup falls back to org id 0.
		JSONObject org_info_json;
		if (StringUtil.isNull(orgInfoStr)) {
			org_info_json = new JSONObject();
		} else {
			org_info_json = JSON.parseObject(orgInfoStr);
		}
		if (org_info_json == null) {
			org_info_json = new JSONObject();
		}
		List<User> users_list = new ArrayList<User>();

		UserDao dao = new UserDao(this);
		Map<String, User> contacts = dao.getContactList();
		if (strangerDao == null) {
			strangerDao = new StrangerDao(context);
		}
		// Both contact maps are needed before anything is built; a null map from either DAO ends
		// the method.
		Map<String, User> strangerContacts = strangerDao.getContactList();
		if (contacts == null) {
			return;
		}
		if (strangerContacts == null) {
			return;
		}

		// Names are joined with commas in list order, with no comma before the first one.
		String str_memeber = "";
		if (StringUtil.isNotNull(creatorStr)) {
			ArrayList<UserBean> users = JSON.parseObject(canjia_id,
					new TypeReference<ArrayList<UserBean>>() {
					});
			String my_id = MyPreference.getInstance().getLoginUserId();
			if (StringUtil.isNull(my_id)) {
				return;
			}
			// Example: users [me, A, B] where A is a contact and B is not give the label A's nick,
			// B's JSON name and the creator's name, while hx_members holds A and the creator.
			for (int i = 0; i < users.size(); i++) {
				if (my_id.equalsIgnoreCase(users.get(i).getId())) {
				} else {
					String hx_id = StringUtil.getHXId(users.get(i).getId());
					User user = contacts.get(hx_id);
					if (str_memeber.equalsIgnoreCase("")) {
						if (user != null) {
							str_memeber = str_memeber + user.getNick();
						} else {
							str_memeber = str_memeber + users.get(i).getName();
							User stranger = strangerContacts.get(hx_id);
							if (stranger == null) {
								User n_stranger = new User(hx_id);
								n_stranger.setNick(users.get(i).getName());
								n_stranger.setAvatar(users.get(i).getImg());
								strangerDao.saveContact(n_stranger);
							}
						}
					} else {
						if (user != null) {
							str_memeber = str_memeber + "," + user.getNick();
						} else {
							str_memeber = str_memeber + ","
									+ users.get(i).getName();
							User stranger = strangerContacts.get(hx_id);
							if (stranger == null) {
								User n_stranger = new User(hx_id);
								n_stranger.setNick(users.get(i).getName());
								n_stranger.setAvatar(users.get(i).getImg());
								strangerDao.saveContact(n_stranger);
							}
						}
					}
					// Org ids are looked up by the VX form of the id, with 0 when the map has no
					// entry.
					String org_id = org_info_json.getString(StringUtil
							.getVXId(hx_id));
					if (StringUtil.isNull(org_id)) {
						org_id = "0";
					}
					// members missing from the contact list have no User object here
					if (user != null) {
						user.setOrg_id(org_id);
						users_list.add(user);
					}
				}
			}
			// The creator JSON supplies id, name and img; the creator joins the members and is
			// added to the stranger table when neither map knows it.
			JSONObject jsonObject = JSON.parseObject(mycreatorInfo);
			if (jsonObject == null) {
				return;
			}
			if (str_memeber.equalsIgnoreCase("")) {
				str_memeber = str_memeber + jsonObject.getString("name");
			} else {
				str_memeber = str_memeber + ","
						+ jsonObject.getString("name");
			}
			String crea_hx_id = StringUtil.getHXId(jsonObject
					.getString("id"));
			User ncreator = new User(crea_hx_id);
			ncreator.setAvatar(jsonObject.getString("img"));
			ncreator.setNick(jsonObject.getString("name"));
			users_list.add(ncreator);
			if (contacts.get(crea_hx_id) == null
					&& strangerContacts.get(crea_hx_id) == null) {
				User n_stranger = new User(crea_hx_id);
				n_stranger.setNick(jsonObject.getString("name"));
				n_stranger.setAvatar(jsonObject.getString("img"));
				strangerDao.saveContact(n_stranger);
			}
		} else {
			if (vxids == null) {
				return;
			}
			// Without a creator the ids are VX ids; users found in neither map are left out of
			// both the label and hx_members.
			for (String vxid : vxids) {
				String hx_id = StringUtil.getHXId(vxid);
				User user = contacts.get(hx_id);
				if (user != null) {
					if (str_memeber.equalsIgnoreCase("")) {
						str_memeber = str_memeber + user.getNick();
					} else {
						str_memeber = str_memeber + "," + user.getNick();
					}
					String org_id = org_info_json.getString(StringUtil
							.getVXId(hx_id));
					if (StringUtil.isNull(org_id)) {
						org_id = "0";
					}
					user.setOrg_id(org_id);
					users_list.add(user);
				} else {
					User user_s = strangerContacts.get(hx_id);
					if (user_s != null) {
						if (str_memeber.equalsIgnoreCase("")) {
							str_memeber = str_memeber + user_s.getNick();
						} else {
							str_memeber = str_memeber + "," + user_s.getNick();
						}
						String org_id = org_info_json.getString(StringUtil
								.getVXId(hx_id));
						if (StringUtil.isNull(org_id)) {
							org_id = "0";
						}
						user_s.setOrg_id(org_id);
						users_list.add(user_s);
					}
				}
			}
		}

		// hx_members is replaced only in this last step, so every early return above leaves the
		// previous participants in place.
		hx_members = users_list
				.toArray(new User[users_list.size()]);

		member_textview.setText(str_memeber);
	}

	/**
	 * Recomputes redesc and rrule from refun and the start time, or the end time when no start is
	 * set, then shows redesc. Codes 1 to 4 build a daily, weekly, monthly or yearly ical4j Recur
	 * with interval 1 and count -1, pinned to the weekday, month day or month and day of that
	 * time; 5 is Monday to Friday weekly, 0 clears the rule, and 6 keeps the custom rule from
	 * RepeatActivity. An unparsable time returns before anything changes.
	 */
	private void changeRepeate() {
		String time_to_count;
		if (sch_stime_select) {
			time_to_count = stime;
		} else {
			time_to_count = etime;
		}
		// All-day schedules are parsed as dates and their labels carry no clock time; the timed
		// branch below adds H:mm to each label pattern.
		if (sch_isday) {
			Calendar calendar = DateUtil.StringToDate(time_to_count,
					"yyyy-MM-dd");
			if (calendar == null) {
				return;
			}

			int month = calendar.get(Calendar.MONTH) + 1;
			int dayofmonth = calendar.get(Calendar.DAY_OF_MONTH);
			int hour = calendar.get(Calendar.HOUR_OF_DAY);
			int dayofweek = calendar.get(Calendar.DAY_OF_WEEK) - 1;

			if (refun.equalsIgnoreCase("0")) {
				redesc = "不重复";
				rrule = "";
			} else if (refun.equalsIgnoreCase("1")) {
				redesc = DateUtil.getNewString(calendar, "每1天");
				Recur recur = new Recur("DAILY", -1);
				recur.setInterval(1);
				rrule = recur.toString();
			} else if (refun.equalsIgnoreCase("2")) {
				// Weekly example: a start on a Friday has DAY_OF_WEEK 6, so dayofweek is 5 and
				// calendarDayToDay receives 6 again, giving a weekly rule on Friday.
				redesc = DateUtil.getNewString(calendar, "每1周，E");
				Recur recur = new Recur("WEEKLY", -1);
				recur.setInterval(1);
				WeekDayList weekDayList = recur.getDayList();
				weekDayList.add(DateUtil.calendarDayToDay(dayofweek + 1));
				rrule = recur.toString();
			} else if (refun.equalsIgnoreCase("3")) {
				redesc = DateUtil.getNewString(calendar, "每1月，d日");
				Recur recur = new Recur("MONTHLY", -1);
				recur.setInterval(1);
				recur.getMonthDayList().add(dayofmonth);
				rrule = recur.toString();
			} else if (refun.equalsIgnoreCase("4")) {
				redesc = DateUtil.getNewString(calendar, "每1年，M月d日");
				Recur recur = new Recur("YEARLY", -1);
				recur.setInterval(1);
				recur.getMonthList().add(month);
				recur.getMonthDayList().add(dayofmonth);
				rrule = recur.toString();
			}
		} else {
			Calendar calendar = DateUtil.StringToDate(time_to_count,
					"yyyy-MM-dd HH:mm");
			if (calendar == null) {
				return;
			}
			int year = calendar.get(Calendar.YEAR);
			int month = calendar.get(Calendar.MONTH) + 1;
			int dayofmonth = calendar.get(Calendar.DAY_OF_MONTH);
			int hour = calendar.get(Calendar.HOUR_OF_DAY);
			int minute = calendar.get(Calendar.MINUTE);
			int dayofweek = calendar.get(Calendar.DAY_OF_WEEK) - 1;

			if (refun.equalsIgnoreCase("0")) {
				redesc = "不重复";
				rrule = "";
			} else if (refun.equalsIgnoreCase("1")) {
				redesc = DateUtil.getNewString(calendar, "每1天，H:mm");
				Recur recur = new Recur("DAILY", -1);
				recur.setInterval(1);
				rrule = recur.toString();
			} else if (refun.equalsIgnoreCase("2")) {
				redesc = DateUtil.getNewString(calendar, "每1周，E H:mm");
				Recur recur = new Recur("WEEKLY", -1);
				recur.setInterval(1);
				WeekDayList weekDayList = recur.getDayList();
				weekDayList.add(DateUtil.calendarDayToDay(dayofweek + 1));
				rrule = recur.toString();
			} else if (refun.equalsIgnoreCase("3")) {
				redesc = DateUtil.getNewString(calendar, "每1月，d日 H:mm");
				Recur recur = new Recur("MONTHLY", -1);
				recur.setInterval(1);
				recur.getMonthDayList().add(dayofmonth);
				rrule = recur.toString();
			} else if (refun.equalsIgnoreCase("4")) {
				redesc = DateUtil.getNewString(calendar, "每1年，M月d日 H:mm");
				Recur recur = new Recur("YEARLY", -1);
				recur.setInterval(1);
				recur.getMonthList().add(month);
				recur.getMonthDayList().add(dayofmonth);
				rrule = recur.toString();
			}
		}
		// Workdays are handled after both branches: the loop passes Calendar day numbers 2 to 6,
		// Monday to Friday, into one weekly rule.
		if (refun.equalsIgnoreCase("5")) {
			redesc = "工作日";
			Recur recur = new Recur("WEEKLY", -1);
			for (int i = 1; i < 6; i++) {
				recur.getDayList().add(DateUtil.calendarDayToDay(i + 1));
			}
			rrule = recur.toString();
		}
		// For code 6 redesc still holds the custom label, so the text shown is the one
		// RepeatActivity returned.
		repeat_textview.setText(redesc);
	}

	/**
	 * Re-anchors a custom (code 6) yearly rule to the current start date. Month and month day come
	 * from stime, the old interval is kept with 0 read as 1, an UNTIL in the old rule becomes
	 * 23:59 of its day through getNewTime and StringUtil.getNewRrule, and an EXDATE line is
	 * carried over. Other frequencies, codes and empty rules are left unchanged; a parse error is
	 * uploaded through BuglyManager and also leaves rrule as it was.
	 */
	private void changeRrule() {
		if (refun.equalsIgnoreCase("6")) {
			if (StringUtil.isNotNull(rrule)) {
				try {
					if (rrule.toUpperCase().contains("EXDATE")) {
						// The rule may hold an RRULE line and an EXDATE line separated by CRLF.
						// Only the first line is parsed, with the prefix turning it into a
						// property line RRule accepts, and rules[1] is appended back unchanged.
						String[] rules = rrule.split("\\r\\n");
						RRule rule = new RRule(
								"RRule:" + rules[0]);
						if (rule.getFreq().compareTo(Frequency.YEARLY) == 0) {
							int intervalcount = rule.getInterval();
							if (intervalcount == 0) {
								intervalcount = 1;
							}

							Calendar calendar = DateUtil.StringToDate(stime,
									"yyyy-MM-dd");
							if (calendar == null) {
								return;
							}
							int month = calendar.get(Calendar.MONTH) + 1;
							int dayofmonth = calendar.get(Calendar.DAY_OF_MONTH);

							// Example: with stime in month 5 on day 20 and an old rule of interval
							// 2, the rebuilt rule repeats yearly in month 5 on day 20 every 2
							// years.
							Recur recur = new Recur("YEARLY", -1);
							recur.getMonthList().add(month);
							recur.getMonthDayList().add(dayofmonth);
							recur.setInterval(intervalcount);
							DateValue dtStart = rule
									.getUntil();
							if (dtStart != null) {
								String finalstr = String.format("%d-%02d-%02d",
										dtStart.year(),
										dtStart.month(),
										dtStart.day());
								rrule = StringUtil.getNewRrule(
										recur.toString(), getNewTime(finalstr))
										+ "\r\n" + rules[1];
							} else {
								rrule = recur.toString() + "\r\n" + rules[1];
							}
						}
					} else {
						RRule rule = new RRule(
								"RRule:" + rrule);
						if (rule.getFreq().compareTo(Frequency.YEARLY) == 0) {
							int intervalcount = rule.getInterval();
							if (intervalcount == 0) {
								intervalcount = 1;
							}
							Calendar calendar = DateUtil.StringToDate(stime,
									"yyyy-MM-dd");
							if (calendar == null) {
								return;
							}

							int month = calendar.get(Calendar.MONTH) + 1;
							int dayofmonth = calendar.get(Calendar.DAY_OF_MONTH);

							Recur recur = new Recur("YEARLY", -1);
							recur.getMonthList().add(month);
							recur.getMonthDayList().add(dayofmonth);
							recur.setInterval(intervalcount);
							DateValue dtStart = rule
									.getUntil();
							if (dtStart != null) {
								String finalstr = String.format("%d-%02d-%02d",
										dtStart.year(),
										dtStart.month(),
										dtStart.day());
								rrule = StringUtil.getNewRrule(
										recur.toString(), getNewTime(finalstr));
							} else {
								rrule = recur.toString();
							}
						}
					}
				} catch (Exception e) {
					BuglyManager.INSTANCE.uploadExceptionToBugly(e);
				}
			}
		}
	}

	/**
	 * Asks SchUtils whether the relevant end of the schedule has passed: the end time when an end
	 * is set, otherwise the start. The first argument is 1 for all-day and 0 for timed. A schedule
	 * with neither time is never reported as expired.
	 */
	private boolean checkIsOver() {
		if (sch_stime_select && sch_etime_select) {
			if (sch_isday) {
				return SchUtils.checkIsOver("1", etime);
			} else {
				return SchUtils.checkIsOver("0", etime);
			}
		} else if (sch_stime_select && !sch_etime_select) {
			if (sch_isday) {
				return SchUtils.checkIsOver("1", stime);
			} else {
				return SchUtils.checkIsOver("0", stime);
			}
		} else if (!sch_stime_select && sch_etime_select) {
			if (sch_isday) {
				return SchUtils.checkIsOver("1", etime);
			} else {
				return SchUtils.checkIsOver("0", etime);
			}
		}
		return false;
	}

	/**
	 * Routes a schedule save after the time checks. New schedules go to saveSchOverDialog. An
	 * existing one with schpow 303 is saved at once; an editable one, or one with create
	 * permission 303, that already repeated goes to saveByEditType on a worker thread, a copy goes
	 * to copyShowOverDialog and the rest to saveSchOverDialog. A schedule the user cannot edit
	 * goes through memberEditOverDialog.
	 */
	private void checkIsShowRepeat() {
		if (sch_id.equalsIgnoreCase("new")) {
			saveSchOverDialog();
		} else {
			if (schpow_friend_for_me == 303) {
				saveSchBean(null);
			} else if (isEdit || schpow_friend_for_me_for_create == 303) {
				// initSchData clears oldRrul for copies (editType 3), so copies take the branch
				// below.
				if (StringUtil.isNotNull(oldRrul)) {
					new Thread(this::saveByEditType).start();
				} else {
					if (editType == 3) {
						copyShowOverDialog();
					} else {
						saveSchOverDialog();
					}
				}
			} else {
				memberEditOverDialog();
			}
		}
	}

	private void checkItemForStEt() {
		if (!sch_id.equalsIgnoreCase("new") && !isEdit) {
			if (hx_members != null && hx_members.length > 0) {
				ToastUtil.show(this, "请选择开始时间和结束时间", 1);
				return;
			}
		}
		StringBuilder tipSb = new StringBuilder("同时将清空");
		boolean tipwrited = false;
		if (hx_members != null) {
			if (hx_members.length > 0) {
				tipwrited = true;
				tipSb.append("参与人");
			}
		}

		if (alarmList != null) {
			if (alarmList.size() > 0) {
				if (tipwrited) {
					tipSb.append("，");
				} else {
					tipwrited = true;
				}
				tipSb.append("提醒时间");
			}
		}

		if (StringUtil.equalsIgnoreCase("0", refun)) {
		} else {
			if (tipwrited) {
				tipSb.append("及");
			} else {
				tipwrited = true;
			}
			tipSb.append("重复设置");
		}
		// ispri 0 also counts, because a schedule without times is saved as private.
		if (ispri == 0) {
			if (tipwrited) {
				tipSb.insert(0, "将自动转为保密,");
			} else {
				tipSb.insert(0, "将自动转为保密");
				tipwrited = true;
			}
		}
		tipSb.insert(0, "清空日程时间");
		StringBuilder tipToDo = new StringBuilder("清空日程起止时间，将创建一条无提醒无参与人的待办。可在首页右上角“todo”中看到哦");
		boolean isCreateToDo = getIntent().getBooleanExtra("forCreateToDo", false);
		if (!isCreateToDo && tipwrited) {
			// Acts on HANDLER_SURE_WHAT only: clears rrule, refun and redesc and the alarm list,
			// drops the participants, then continues the save.
			Handler han = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					if (msg.what == HandlerWhatsManage.HANDLER_SURE_WHAT) {
						NewSchTodoAnndaysActivity.setRrule(NewSchTodoAnndaysActivity.this, "");
						NewSchTodoAnndaysActivity.setRefun(NewSchTodoAnndaysActivity.this, "0");
						NewSchTodoAnndaysActivity.setRedesc(NewSchTodoAnndaysActivity.this, "");
						if (NewSchTodoAnndaysActivity.getAlarmList(NewSchTodoAnndaysActivity.this) != null) {
							NewSchTodoAnndaysActivity.getAlarmList(NewSchTodoAnndaysActivity.this).clear();
						}
						if (NewSchTodoAnndaysActivity.getHxMembers(NewSchTodoAnndaysActivity.this) != null) {
							NewSchTodoAnndaysActivity.setHxMembers(NewSchTodoAnndaysActivity.this, null);
						}
						NewSchTodoAnndaysActivity.callCheckIsShowRepeat(NewSchTodoAnndaysActivity.this);
					}
				}
			};

			// With the can_start_end_time_when_sc_create preference set to false the dialog is
			// skipped and the clearing runs as if confirmed.
			if (!MyPreference.getInstance().getBooleanValue("can_start_end_time_when_sc_create", true)) {
				han.sendEmptyMessage(HandlerWhatsManage.HANDLER_SURE_WHAT);
			} else {
				DialogUtil.showSureDeleteAgainDialog(NewSchTodoAnndaysActivity.this, 5, tipToDo.toString(), "去调整",
						"确定", han);
			}
		} else {
			checkIsShowRepeat();
		}
	}

	/**
	 * For timed schedules, asks SchUtils.checkTimeConflict for another schedule overlapping st to
	 * et, passing sch_id along with the times, and shows a conflict dialog when one is found.
	 * Continue resumes with checkIsShowRepeat, adjust only closes the dialog. All-day schedules
	 * skip the check.
	 */
	private void checkSchedule() {
		if (!sch_isday) {
			long st = DateUtil.StringToLong(stime, "yyyy-MM-dd HH:mm");
			long et = DateUtil.StringToLong(etime, "yyyy-MM-dd HH:mm");

			SchNewBean schBean = SchUtils.checkTimeConflict(context, sch_id, st, et);
			if (schBean != null) {
				String sttime = DateUtil.getStrFromUtcMs(
						StringUtil.parseLong(schBean.getSt()), "H:mm");
				String ettime = DateUtil.getStrFromUtcMs(
						StringUtil.parseLong(schBean.getEt()), "H:mm");
				String str;
				// Equal start and end times show a single time such as (9:00); otherwise a range
				// such as (9:00-10:30).
				if (StringUtil.equalsIgnoreCase(sttime, ettime)) {
					str = "该日程与" + schBean.getTitle() + "(" + sttime + ")时间冲突";
				} else {
					str = "该日程与" + schBean.getTitle() + "(" + sttime + "-"
							+ ettime + ")时间冲突";
				}

				android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
				builder.setTitle("日程冲突");
				builder.setMessage(str);
				builder.setPositiveButton("继续保存", (dialog, which) -> onScheduleConfirmed(dialog, which));
				builder.setNegativeButton("调整时间", (dialog, which) -> onScheduleDismissed(dialog, which));
				builder.create();
				builder.show();
			} else {
				checkIsShowRepeat();
			}
		} else {
			checkIsShowRepeat();
		}
	}

	private void checkTodoSave() {
		String biaoti = todo_biaoti_edit.getText().toString();
		String title = todo_title_edit.getText().toString();
		if (StringUtil.isNotNull(biaoti)) {
			biaoti = biaoti.trim();
		}
		if (StringUtil.isNotNull(title)) {
			title = title.trim();
		}
		if (StringUtil.isNull(biaoti) && StringUtil.isNull(title)) {
			ToastUtil.show(context, "请输入标题或内容", Toast.LENGTH_SHORT);
			return;
		}
		new Thread(() -> todoSave()).start();
	}

	/**
	 * Saves a copied schedule as a new record only when it differs from the original in title,
	 * address, start, end or sch_type; otherwise it shows the copy notice and saves nothing. Times
	 * are parsed as saveSchTime does, and a failed parse or a zero old_st or old_et stops with a
	 * save-failed toast.
	 */
	private void copySchBean() {
		if (calendarDao == null) {
			calendarDao = new CalendarDao(context);
		}
		SchNewBean newBean = calendarDao.getSchOne(sch_id);
		boolean isUpdate = false;
		if (!sch_title_text.getText().toString().trim().equals(newBean.getTitle())) {
			isUpdate = true;
		}
		if (!addr_textview.getText().toString().equals(newBean.getAddr())) {
			isUpdate = true;
		}
		long st, et;
		// old_st and old_et come from setCopyTime; zero means the original times were never
		// recorded.
		if (old_st == 0 || old_et == 0) {
			ToastUtil.show(context, "保存失败", Toast.LENGTH_LONG);
			return;
		}
		if (sch_isday) {
			st = DateUtil.getUtcMs(stime, "yyyy-MM-dd");
			if (st == 0) {
				ToastUtil.show(context, "保存失败", Toast.LENGTH_LONG);
				return;
			}
			et = DateUtil.getUtcMs(etime, "yyyy-MM-dd");
			if (et == 0) {
				ToastUtil.show(context, "保存失败", Toast.LENGTH_LONG);
				return;
			}
		} else {
			st = DateUtil.getUtcMs(stime, "yyyy-MM-dd HH:mm");
			if (st == 0) {
				ToastUtil.show(context, "保存失败", Toast.LENGTH_LONG);
				return;
			}
			et = DateUtil.getUtcMs(etime, "yyyy-MM-dd HH:mm");
			if (et == 0) {
				ToastUtil.show(context, "保存失败", Toast.LENGTH_LONG);
				return;
			}
		}
		if (st != old_st) {
			isUpdate = true;
		}
		if (et != old_et) {
			isUpdate = true;
		}

		// Same mapping as saveSchTime: 1 both ends, 2 start only, 3 end only, 4 neither.
		int sch_type;
		if (sch_stime_select && sch_etime_select) {
			sch_type = 1;// 开始时间和结束时间
		} else if (sch_stime_select && !sch_etime_select) {
			sch_type = 2;// 开始时间
		} else if (!sch_stime_select && sch_etime_select) {
			sch_type = 3;// 结束时间
		} else if (!sch_stime_select && !sch_etime_select) {
			sch_type = 4;// 无固定时间
		} else {
			sch_type = 1;
		}
		if (sch_type != newBean.getSch_type()) {
			isUpdate = true;
		}

		// Setting sch_id to new makes saveSchBean treat the copy as a creation.
		if (isUpdate) {
			sch_id = "new";
			saveSchBean(null);
		} else {
			ToastUtil.show(context, getResources().getString(R.string.copy_sch_save_notice), Toast.LENGTH_LONG);
		}

	}

	/**
	 * The worker thread only posts back to the UI thread, so copySchBean itself runs on the UI
	 * thread between showWaitDialog and hideWaitDialog. The hide is posted after the copy and
	 * therefore runs after it. Nothing is posted once the screen is finishing or destroyed.
	 */
	private void copySchBeanTread() {
		new Thread(() -> {
			try {
				NewSchTodoAnndaysActivity.this.runOnUiThreadNotDestory(() -> {
					NewSchTodoAnndaysActivity.this.showWaitDialog();
					NewSchTodoAnndaysActivity.this.copySchBean();
				});
			} catch (Exception ignored) {
			} finally {
				NewSchTodoAnndaysActivity.this.runOnUiThreadNotDestory(() -> NewSchTodoAnndaysActivity.this.hideWaitDialog());
			}
		}).start();
	}

	/**
	 * The expiry question is asked only for copies with participants whose relevant time has
	 * passed; every other copy is saved right away.
	 */
	private void copyShowOverDialog() {
		CallbackHandler cb = new CallbackHandler(new Handler.Callback() {

			@Override
			public boolean handleMessage(Message msg) {
				if (msg.what == HandlerWhatsManage.HANDLER_YESORNO_RIGHT_WHAT) {
					copySchBeanTread();
				}
				return true;
			}
		});
		boolean hx_member_is_set = false;
		if (hx_members != null) {
			if (hx_members.length > 0) {
				hx_member_is_set = true;
			}
		}
		if (hx_member_is_set) {
			if (checkIsOver()) {
				String notice = "日程已过期,保存并发给相关人员?";
				String msgno = "取消";
				String msgok = "确定";
				DialogUtil.showYesOrNoDialog(NewSchTodoAnndaysActivity.this, notice, msgno, msgok, cb);
			} else {
				copySchBeanTread();
			}
		} else {
			copySchBeanTread();
		}

	}

	/**
	 * Static helpers like this one take the activity as an argument so the anonymous handlers,
	 * listeners and inner classes in this file can read or call private members.
	 */
	static int getOnlyIndex(NewSchTodoAnndaysActivity activity) {
		return activity.onlyIndex;
	}

	static void doRefreshAlarmView(NewSchTodoAnndaysActivity activity) {
		activity.refreshAlarmView();
	}

	private void delTodoDialog() {
		String notice = "确定删除此事件";
		String msgno = "取消";
		String msgok = "确定";
		DialogUtil.showYesOrNoDialog(NewSchTodoAnndaysActivity.this, notice, msgno, msgok, new CallbackHandler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				if (msg.what == HandlerWhatsManage.HANDLER_YESORNO_RIGHT_WHAT) {
					if (getIntent().getBooleanExtra("virtualDelete", false)) {
						final TodoBean todoBean = getTodoDao(NewSchTodoAnndaysActivity.this).getTodoOne(getTodoId(NewSchTodoAnndaysActivity.this));
						final String mongo_id = getIntent().getStringExtra("sch_mongo_id");
						final String sch_pkid = getIntent().getStringExtra("sch_pkid");
						// No sch_mongo_id means the schedule has no server copy: the local update
						// with flag 0 and a queued save_schedule sync replace the direct call.
						if (StringUtil.isNull(mongo_id)) {
							CalendarDao.getInstance().updateSchBecauseOfTodoDeleteBySchPKID(sch_pkid,0);
							SchNewBean schNewBean = getCalendarDao(NewSchTodoAnndaysActivity.this).getSchOne(sch_pkid);
							SyncDataFromLocalToServerByQueunBean syncDataFromLocalToServerByQueunBean = new SyncDataFromLocalToServerByQueunBean();
							syncDataFromLocalToServerByQueunBean.setMethod("save_schedule");
							syncDataFromLocalToServerByQueunBean.setBean(schNewBean);
							syncDataFromLocalToServerByQueunBean.setClassName(SchNewBean.class.getCanonicalName());
							SyncDataFromLocalToServerByQueunService.addObjectToQueunServiceCommon(context, syncDataFromLocalToServerByQueunBean);
							org.greenrobot.eventbus.EventBus.getDefault().post(new EventBusModel(25, todoBean));
							finish();
							return true;
						}
						// Direct call with a 10 s timeout; only status 200 updates the local row
						// with flag 1, posts the event and closes the screen.
						String url = UrlUtil.getMysessPostUrl("save_schedule");
						ContentValues values = new ContentValues();
						values.put("id", mongo_id);
						values.put("todo_id", "");
						values.put("vx_ver", "20160421");
						ConnServer.postAsyncMySess(url, 10000, values, new HttpCallBack() {

							@Override
							public void onMyFailure(String result) {
								ToastUtil.showLengthLong("删除失败");
							}

							@Override
							public void onMySuccess(String result) {
								JSONObject jsonObject = JSON.parseObject(result);
								if (jsonObject != null) {
									int status = jsonObject.getIntValue("status");
									if (status == 200) {
										ToastUtil.showLengthLong("删除成功");
										CalendarDao.getInstance().updateSchBecauseOfTodoDeleteBySchPKID(sch_pkid,1);
										org.greenrobot.eventbus.EventBus.getDefault().post(new EventBusModel(25, todoBean));
										finish();

									} else {
										ToastUtil.showLengthLong("删除失败");
									}
								} else {
									ToastUtil.showLengthLong("删除失败");
								}
							}

						});
					} else {
						final TodoBean todoBean = getTodoDao(NewSchTodoAnndaysActivity.this).getTodoOne(getTodoId(NewSchTodoAnndaysActivity.this));
						if (todoBean != null) {
							// delTodo returns 0 on failure, and the screen then stays open.
							int ret = DoTodo.delTodo(context, todoBean);
							if (ret == 0) {
								ToastUtil.show(context, "删除失败", Toast.LENGTH_LONG);
								return true;
							}
							if (StringUtil.isNotNull(todoBean.getMongo_id())) {
								CalendarDao.getInstance().updateSchBecauseOfTodoDeleteByMongoID(todoBean.getMongo_id());
							} else {
								CalendarDao.getInstance().updateSchBecauseOfTodoDeleteByID(todoBean.getPkid() + "");
							}
							if (MainActivity.instance != null) {
								MainActivity.instance.RefreshCalendar(null);
							}
							org.greenrobot.eventbus.EventBus.getDefault().post(new EventBusModel(25, todoBean));
						}
						finish();
					}
				}
				return true;
			}
		}));
	}

	private void delTodoVoice() {
		todo_voice_path = "";
		todo_http_voice_path = "";
		if (MediaManager.getIsplay()) {
			MediaManager.reSet();
		}
		voice_layout.setVisibility(View.GONE);
		todo_voice_view.setVisibility(View.VISIBLE);
	}

	/**
	 * One-shot voice start requested by the direct_to_yunyin_action extra. The extra is cleared
	 * before the click so later onResume calls return false; true is returned only when the
	 * recorder was opened.
	 */
	private boolean direct_to_yunyin_action() {
		if (getIntent() != null) {
			boolean direct_to_yunyin_action = getIntent().getBooleanExtra("direct_to_yunyin_action", false);
			if (direct_to_yunyin_action) {
				getIntent().putExtra("direct_to_yunyin_action", false);
				View view = new View(NewSchTodoAnndaysActivity.this);
				view.setId(id.new_sch_voice_imageview);
				NewSchTodoAnndaysActivity.this.onClick(view);
				return true;
			} else {
				return false;
			}
		} else {
			return false;
		}

	}

	/**
	 * Overload for saves that pass no server id to the friend branch of doSchAndFinsh.
	 */
	private void doSchAndFinsh(SchNewBean newBean, int status) {
		doSchAndFinsh(newBean, status, null);
	}

	static String getRef(NewSchTodoAnndaysActivity activity) {
		return activity.ref;
	}

	static void doRefreshEtimeView(NewSchTodoAnndaysActivity activity) {
		activity.refreshEtimeView();
	}

	private void editTodo() {
		todoScrollview.setOnTouchListener(null);
		todoIsEdit = true;
		todo_bottom_layout.setVisibility(View.VISIBLE);
		todo_bottom_imageview.setVisibility(View.VISIBLE);
		rigth_textview.setText("保存");
		todo_title_edit.setVisibility(View.VISIBLE);
		todo_biaoti_edit.setVisibility(View.VISIBLE);
		todo_type_textview.setClickable(true);
		todo_num_textview.setVisibility(View.VISIBLE);
		todo_biaoti_edit.setText(todo_biaoti_desc.getText().toString());
		if (StringUtil.isNull(todo_title_desc.getText().toString())) {
			todo_title_edit.setText("");
		} else {
			todo_title_edit.setText(todo_title_desc.getText().toString());
		}
		todo_title_desc.setVisibility(View.GONE);
		todo_biaoti_desc.setVisibility(View.GONE);
		todo_title_edit.requestFocus();
		todo_title_edit.setSelection(todo_title_edit.length());
		if (StringUtil.isNotNull(todo_voice_path) || StringUtil.isNotNull(todo_http_voice_path)) {
			voice_del_view.setVisibility(View.VISIBLE);
		} else {
			todo_voice_view.setVisibility(View.VISIBLE);
		}
		refreshPic();
	}

	static int getSchMaxCount(NewSchTodoAnndaysActivity activity) {
		return activity.schMaxCount;
	}

	static void doRefreshFlag(NewSchTodoAnndaysActivity activity) {
		activity.refreshFlag();
	}

	static boolean isSchEtimeSelect(NewSchTodoAnndaysActivity activity) {
		return activity.sch_etime_select;
	}

	static void doRefreshIsDay(NewSchTodoAnndaysActivity activity) {
		activity.refreshIsDay();
	}

	/**
	 * Gives the UNTIL text for the end of a day: parses yyyy-MM-dd, sets 23:59 with zero
	 * milliseconds and formats as yyyyMMdd'T'HHmm00'Z'. Example: a day D becomes the digits of D
	 * followed by T235900Z.
	 */
	private String getNewTime(String time) {
		Calendar calendar = Calendar.getInstance();
		long st = DateUtil.StringToLong(time, "yyyy-MM-dd");
		calendar.setTimeInMillis(st);
		calendar.set(Calendar.HOUR_OF_DAY, 23);
		calendar.set(Calendar.MINUTE, 59);
		calendar.set(Calendar.MILLISECOND, 0);
		return DateUtil.longToString(calendar.getTimeInMillis(), "yyyyMMdd'T'HHmm00'Z'");
	}

	/**
	 * Days from now to the next occurrence, worked out by DateUtil from month, day, lunar flag and
	 * leap month.
	 */
	private int getOffDays(AnndayBean anndayBean) {
		return DateUtil.getOffDaysFromNow(anndayBean.getMonth(), anndayBean.getDay(), anndayBean.getIslunar(), anndayBean.getLeap_month());
	}

	static View getSchMemberView(NewSchTodoAnndaysActivity activity) {
		return activity.sch_member_view;
	}

	static void doRefreshRepeatView(NewSchTodoAnndaysActivity activity) {
		activity.refreshRepeatView();
	}

	private void hideSoftInput() {
		// 隐藏当前显示界面输入框的软键盘
		if (onlyIndex == 0) {
			if (onlyIndex == 0 && currIndex == 1) {
				SupportHelper.hideSoftInput(todo_biaoti_edit);
			} else if (onlyIndex == 0 && currIndex == 2) {
				SupportHelper.hideSoftInput(anndays_edit);
			} else {
				SupportHelper.hideSoftInput(NewSchTodoAnndaysActivity.this.sch_title_text);
			}
		} else {
			if (onlyIndex == onlyIndex_jishi) {
				SupportHelper.hideSoftInput(todo_biaoti_edit);
			} else if (onlyIndex == onlyIndex_annday) {
				SupportHelper.hideSoftInput(anndays_edit);
			} else {
				SupportHelper.hideSoftInput(sch_title_text);
			}
		}
	}

	static TextView getSchNumTextview(NewSchTodoAnndaysActivity activity) {
		return activity.sch_num_textview;
	}

	static void doRefreshStar(NewSchTodoAnndaysActivity activity) {
		activity.refreshStar();
	}

	/**
	 * Binds the anniversary page; its date, alarm and note rows and both bottom buttons are
	 * handled in onClick.
	 */
	private void initAnndays() {
		anndays_edit = anndaysView.findViewById(id.annday_new_title);
		anndays_time_layout = anndaysView.findViewById(id.annday_new_time_lay);
		anndays_time_textview = anndaysView.findViewById(id.annday_new_time_text);
		anndays_time_lunar_textview = anndaysView.findViewById(id.annday_new_lunar_time_text);
		anndays_alarm_view = anndaysView.findViewById(id.annday_new_alarm_lay);
		anndays_alarm_textview = anndaysView.findViewById(id.melvalor_new_anndays_alarm_textview);
		anndays_desc_view = anndaysView.findViewById(id.annday_new_desc_lay);
		anndays_desc_textview = anndaysView.findViewById(id.annday_new_desc_textview);
		anndaysView.findViewById(id.melvalor_new_anndays_bottom_cancel).setOnClickListener(this);
		anndaysView.findViewById(id.melvalor_new_anndays_bottom_save).setOnClickListener(this);
		anndays_time_layout.setOnClickListener(this);
		anndays_alarm_view.setOnClickListener(this);
		anndays_desc_view.setOnClickListener(this);
	}

	/**
	 * Fills the anniversary page. Without an anndayBean extra it starts on the SELECT_TIME
	 * preference day or today, shows the lunar text for that day and preselects alarm key 0. With
	 * one it loads ids, lunar flag, title, alarms and note; a lunar anniversary is converted back
	 * to its solar date so annday_time keeps solar text, and the two date labels swap roles.
	 */
	private void initAnndaysData() {
		Serializable serializable = getIntent().getSerializableExtra("anndayBean");
		if (serializable == null) {
			annday_time = MyPreference.getInstance().getStringValue("SELECT_TIME");
			if (StringUtil.isNull(annday_time)) {
				Date date = new Date();
				annday_time = DateUtil.formatToString(date, "yyyy-MM-dd");
			}
			String time = DateUtil.formatToString(annday_time, "yyyy/MM/dd");
			anndays_time_textview.setText(time);

			lunarDesc = LunarCalendar.INSTANCE.getLunarDescBySolarDate(annday_time);
			anndays_time_lunar_textview.setText(String.format("%s%s", "农历 ", lunarDesc));

			List<String> time_list = new ArrayList<>();
			time_list.add("0");
			setAnndaysAlarmText(time_list);
		} else {
			AnndayBean bean = (AnndayBean) serializable;
			annday_id = bean.getPkid();
			annday_mogo_id = bean.getMongo_id();
			annday_isLunar = bean.getIslunar();
			lunarDesc = bean.getLunardesc();
			if (annday_isLunar == 0) {//公历
				// Solar parts are joined without padding, e.g. month 3 and day 7 give -3-7;
				// anndaySave splits on - so padding is not needed.
				annday_time = bean.getYear() + "-" + bean.getMonth() + "-" + bean.getDay();
				String time = DateUtil.formatToString(annday_time, "yyyy/MM/dd");
				anndays_time_textview.setText(time);

				anndays_time_lunar_textview.setText(String.format("%s%s", "农历 ", lunarDesc));
			} else {//农历
				anndays_time_textview.setText(lunarDesc);
				// The converted array is read as solar year, month and day; the secondary label
				// pads it to yyyy/MM/dd.
				int[] time = LunarCalendar.INSTANCE.getSolarDateByLunarDate(bean.getYear(), bean.getMonth(), bean.getDay(), bean.getLeap_month());
				annday_time = time[0] + "-" + time[1] + "-" + time[2];
				String solar = String.format("%d/%02d/%02d", time[0], time[1], time[2]);
				anndays_time_lunar_textview.setText(String.format("%s%s", "公历 ", solar));
			}
			anndays_edit.setText(bean.getTitle() == null ? "" : bean.getTitle());
			anndays_edit.setSelection(anndays_edit.length());
			// Alarm text is a comma list; when it is missing the alarm list stays empty.
			String alarm = bean.getAlarm();
			if (StringUtil.isNotNull(alarm)) {
				setAnndaysAlarmText(StringUtil.strToList(alarm));
			}
			anndays_desc_textview.setText(bean.getMemo() == null ? "" : bean.getMemo());
		}
	}

    private void initSchData() {
        // 给他人建日程时修改标题
        if (senderId != 0) {
            String senderName = getIntent().getStringExtra("senderName");
            if (StringUtil.isNotNull(senderName)) {
                sch_textview.setText("给" + senderName + "建日程");
            }
        }

        // Without a sch_id extra the editor creates a schedule, unless schpow is 303, where sch_id
        // stays as passed.
        sch_id = getIntent().getStringExtra("sch_id");
        if (StringUtil.isNull(sch_id) && schpow_friend_for_me != 303) {
            sch_id = "new";
        }

        boolean forCreateToDo = getIntent().getBooleanExtra("forCreateToDo", false);
        if (forCreateToDo) {
            // 设置start time为空
            sch_stime_select = false;
            // 只有当前页面为日程页面时，才需要修改标题为Todo
            if (onlyIndex == onlyIndex_schedule) {
                sch_textview.setText("Todo");
            }
        }

        sch_select_time = getIntent().getStringExtra("selectTime");
        if (StringUtil.isNull(sch_select_time)) {
            sch_select_time = MyPreference.getInstance().getStringValue("SELECT_TIME");
        }
        // 没有选择日期时使用当前日期
        if (StringUtil.isNull(sch_select_time)) {
            sch_select_time = DateUtil.formatToString(new Date(), "yyyy-MM-dd");
        }
        // 取选中日期中当前时刻之后的下一个五分钟刻度作为开始时间，结束时间为一小时后
        String time_current = DateUtil.formatToString(new Date(), "HH:mm");
        try {
            // The Quartz cron matches every second of each minute divisible by 5, and
            // getNextValidTimeAfter returns the first match after the given time. Example: 09:37
            // on the selected day gives start 09:40 and end 10:40; exactly 09:40 gives 09:40:01,
            // written as 09:40. A parse failure is only printed, leaving stime and etime empty.
            Date next = new CronExpression("* 0/5 * * * ?").getNextValidTimeAfter(DateUtil.parseStringToDate(sch_select_time + " " + time_current));

            stime = DateUtil.formatToString(next, "yyyy-MM-dd HH:mm");
            etime = DateUtil.formatToString(new Date(next.getTime() + 3600 * 1000), "yyyy-MM-dd HH:mm");

            stime_date_textview.setText(DateUtil.formatToString(next, "yyyy/MM/dd"));
            stime_time_textview.setText(DateUtil.formatToString(next, "HH:mm"));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        if (sch_id.equalsIgnoreCase("new")) {//新建
            if (forCreateToDo) {
                sch_member_view.setVisibility(View.GONE);
            } else if (senderId != 0) {
                sch_member_view.setVisibility(View.GONE);
            } else {
                sch_member_view.setVisibility(View.VISIBLE);
            }
            if (StringUtil.isNotNull(sch_select_time)) {

                String desc = getIntent().getStringExtra("desc");
                if (StringUtil.isNotNull(desc)) {
                    showSchAllView();
                    redesc_textview.setText(desc);
                }

                // userid is a comma list of ids; each becomes a User built from its converted id,
                // and the nick extra is shown as the label as given.
                String userid = getIntent().getStringExtra("userid");
                if (userid != null) {
                    if (forCreateToDo) {
                        sch_member_view.setVisibility(View.GONE);
                    } else {
                        sch_member_view.setVisibility(View.VISIBLE);
                    }
                    String nick = getIntent().getStringExtra("nick");
                    String[] list = userid.split(",");
                    if (list != null) {
                        showSchAllView();
                        hx_members = new User[list.length];
                        for (int i = 0; i < list.length; i++) {
                            User user = new User(StringUtil.getHXId(list[i]));
                            hx_members[i] = user;
                        }

                        member_textview.setText(nick);
                    }
                }
            }

            // uids goes through setMember, which resolves names from the signed-in user, contacts
            // and strangers.
            String uids = getIntent().getStringExtra("uids");
            if (uids != null) {
                showSchAllView();
                if (forCreateToDo) {
                    sch_member_view.setVisibility(View.GONE);
                } else {
                    sch_member_view.setVisibility(View.VISIBLE);
                }
                setMember(uids, "", "");
            }

            // grpid arrives as text and is parsed to an int; hx_grpid is taken as is and may be
            // null.
            String grpid_ = getIntent().getStringExtra("grpid");
            if (grpid_ != null) this.grpid = Integer.parseInt(grpid_);
            hx_grpid = getIntent().getStringExtra("hx_grpid");

            // A title extra prefills the field with the cursor placed at its end.
            String title = getIntent().getStringExtra("title");
            if (title != null) {
                sch_title_text.setText(title);
                sch_title_text.setSelection(sch_title_text.length());
            }

            refreshPriView();
        } else {// 编辑已有日程
            // editType defaults to 0; 1 and 2 are the single-occurrence and later-occurrences
            // edits finished by saveRepeatOne and saveRepeatFuture.
            editType = getIntent().getIntExtra("editType", 0);
            if (calendarDao == null) {
                calendarDao = new CalendarDao(context);
            }
            SchNewBean bean;
            if (schpow_friend_for_me == 303) {// 303时从intent中取bean，不查询数据库
                bean = (SchNewBean) getIntent().getSerializableExtra("sch_bean_303");
                sch_id = getIntent().getStringExtra("sch_id");
            } else {
                if (calendarDao == null) {
                    calendarDao = new CalendarDao(context);
                }
                bean = calendarDao.getSchOne(sch_id);
            }

            // A missing row means the schedule was deleted, so the screen closes with a notice.
            if (bean == null) {
                ToastUtil.showLengthLong("原日程已被删除");
                finish();
                return;
            }
            showSchAllView();
            // Ids, group, ref, is_cd and ct_json are copied so the save keeps them; copies reset
            // the server-side ones further down.
            mongo_id = bean.getMongo_id();

            grpid = bean.getGrpid();
            hx_grpid = bean.getHx_grpid();
            ref = bean.getRef();
            is_cd = bean.getIs_cd();
            ctJson = bean.getCt_json();

            sch_title_text.setText(bean.getTitle());
            sch_title_text.setSelection(sch_title_text.length());
            String desc = bean.getDesc();
            if (StringUtil.isNotNull(desc)) {
                redesc_textview.setText(desc);
            }

            String addr = bean.getAddr();
            if (StringUtil.isNotNull(addr)) {
                addr_textview.setText(addr);
            }

            // 复制日程时重置重复信息
            if (editType == 3) {
                // A copy starts with no repeat, and the error bar is reused to show the copy
                // notice without its icon.
                ref = "";
                rrule = "";
                oldRrul = "";
                refun = "0";
                redesc = "不重复";
                if (error_item != null) {
                    errorText.setText(getResources().getString(R.string.copy_sch_notice));
                    errorImageview.setVisibility(View.GONE);
                    error_item.setVisibility(View.VISIBLE);
                }
            } else {
                oldRrul = bean.getRrule();
                rrule = bean.getRrule();
                // Repeat rules by edit type. A single-occurrence edit drops the repeat. For 0 or 2
                // with a COUNT rule the trailing part is cut: FREQ=DAILY;COUNT=5;UNTIL=x becomes
                // FREQ=DAILY;COUNT=5, and a rule with an EXDATE line keeps only its first line.
                // oldRrul keeps the full original in every non-copy case.
                if (editType == 1) {
                    rrule = "";
                    refun = "0";
                    redesc = "不重复";
                } else if ((editType == 0 || editType == 2)
                        && StringUtil.isNotNull(oldRrul) && rrule.contains("COUNT=")) {
                    if (rrule.contains(";UNTIL=")) {
                        rrule = rrule.split(";UNTIL=")[0];
                    } else {
                        rrule = rrule.split("\\r\\n")[0];
                    }
                    refun = bean.getRefun();
                    redesc = bean.getRedesc();
                } else {
                    refun = bean.getRefun();
                    redesc = bean.getRedesc();
                }
            }

            // sel holds the selected day's year, month and day; c starts at the original start and
            // sch_len is the original duration in ms, used to move an occurrence without changing
            // its length.
            String[] sel = sch_select_time.split("-");
            Calendar c = Calendar.getInstance();
            Calendar d = Calendar.getInstance();
            c.setTimeInMillis(StringUtil.parseLong(bean.getSt()));
            long sch_len = Math.abs(StringUtil.parseLong(bean.getEt()) - StringUtil.parseLong(bean.getSt()));
            int sch_type = bean.getSch_type();
            // Converts sch_type back into the two selection flags, the reverse of saveSchTime.
            if (sch_type == 1) {
                sch_stime_select = true;
                sch_etime_select = true;
            } else if (sch_type == 2) {
                sch_stime_select = true;
                sch_etime_select = false;
            } else if (sch_type == 3) {
                sch_stime_select = false;
                sch_etime_select = true;
            } else if (sch_type == 4) {
                sch_stime_select = false;
                sch_etime_select = false;
            }

            // isday 0 means timed; any other value is treated as all-day. The same editType
            // dispatch runs in both branches, with sch_isday set first so the helpers format the
            // texts for the right mode.
            if (bean.getIsday().equalsIgnoreCase("0")) {
                sch_isday = false;
                if (editType == 0) {// 0：日程编辑
                    setOldStAndEt(LongUtil.parseLong(bean.getSt(), 0), LongUtil.parseLong(bean.getEt(), 0));
                } else if (editType == 1 || editType == 2) {
                    setNewStAndEt(c, d, sch_len, sel);
                } else if (editType == 3) {// 复制日程
                    setCopyTime(LongUtil.parseLong(bean.getSt(), 0), LongUtil.parseLong(bean.getEt(), 0));
                }
            } else {
                sch_isday = true;
                if (editType == 0) {// 0：日程编辑
                    setOldStAndEt(LongUtil.parseLong(bean.getSt(), 0), LongUtil.parseLong(bean.getEt(), 0));
                } else if (editType == 1 || editType == 2) {
                    setNewStAndEt(c, d, sch_len, sel);
                } else if (editType == 3) {// 复制日程
                    setCopyTime(LongUtil.parseLong(bean.getSt(), 0), LongUtil.parseLong(bean.getEt(), 0));
                }
            }
            refreshIsDay();

            // A stored rule keeps its stored label; without one changeRepeate recomputes the label
            // from refun.
            if (StringUtil.isNotNull(rrule)) {
                repeat_textview.setText(redesc);
            } else {
                changeRepeate();
            }

            // ispriv is stored as text and parsed back to an int here.
            ispri = Integer.valueOf(bean.getIspriv());
            refreshPriView();

            star = bean.getStar();
            refreshStar();

            flag = bean.getFlaglst();
            refreshFlag();

            // Alarm text is a comma list of minute offsets; empty text gives an empty list, shown
            // as no alarm.
            List<String> alminfo;
            String alm_info = bean.getAlm_lst();
            if (StringUtil.isNotNull(alm_info)) {
                alminfo = StringUtil.strToList(alm_info);
            } else {
                alminfo = new ArrayList<>();
            }
            setAlarmText(alminfo);

            sch_todo_id = bean.getTodo_id();
            sch_todo_mongoid = bean.getTodo_mong_id();
            TodoBean todoBean = null;
            if (todoDao == null) {
                todoDao = new TodoDao();
            }

            // 根据mongodb id在数据库中查找
            if (StringUtil.isNotNull(sch_todo_mongoid)) {
                todoBean = todoDao.getTodoOneByMongid(sch_todo_mongoid);
            }
            // 如果数据库中没有从bean中的json读取
            if (todoBean == null) {
                String todo_info_json_str = bean.getTodo_info();
                if (StringUtil.isNotNull(todo_info_json_str)) {
                    JSONObject jsonObj = JSON.parseObject(todo_info_json_str);
                    if (jsonObj != null) {
                        sch_todo_mongoid = jsonObj.getString("id");
                        todoBean = new TodoBean();
                        todoBean.setMongo_id(sch_todo_mongoid);
                        todoBean.setVoice(jsonObj.getString("voice"));
                        todoBean.setTitle(jsonObj.getString("title"));
                        todoBean.setBiaoti(jsonObj.getString("biaoti"));
                        todoBean.setImglst(jsonObj.getString("imglst"));
                        todoBean.setType(jsonObj.getIntValue("type"));
                        todoBean.setTypename(jsonObj.getString("type_name"));
                        todoBean.setM(jsonObj.getLongValue("m_t"));
                    }
                }
            }

            if (todoBean != null) {
                fujian_textview.setText(StringUtil.isNotNull(todoBean.getBiaoti()) ? todoBean.getBiaoti() : todoBean.getTitle());
            }

            // ismeet 1 loads participants. A copy rebuilds them with changeMember, from meet_json
            // when the schedule has a ref or from userlst otherwise; other edits use setMember
            // with the stored lists.
            oldIsMeet = bean.getIsmeet();//0否 1是
            if (oldIsMeet.equalsIgnoreCase("0")) {
                if (forCreateToDo) {
                    sch_member_view.setVisibility(View.GONE);
                } else if (senderId != 0) {
                    sch_member_view.setVisibility(View.GONE);
                } else {
                    sch_member_view.setVisibility(View.VISIBLE);
                }
            } else {
                if (forCreateToDo) {
                    sch_member_view.setVisibility(View.GONE);
                } else {
                    sch_member_view.setVisibility(View.VISIBLE);
                }

                if (editType == 3) {
                    if (StringUtil.isNotNull(bean.getRef())) {
                        // This return leaves initSchData, so the picture, sync and final redraw
                        // steps below do not run.
                        if (StringUtil.isNull(bean.getMeet_json())) {
                            return;
                        }
                        JSONObject jsonObject = JSON.parseObject(bean.getMeet_json());
                        changeMember(jsonObject.getString("userlst"), jsonObject.getString("user_org_map"), bean.getRef(), jsonObject.getString("owner"), null);
                    } else if (StringUtil.isNotNull(bean.getUserlst())) {
                        List<String> listMember = StringUtil.strToList(bean.getUserlst());
                        changeMember(bean.getUserlst(), bean.getUser_org_map(), bean.getRef(), "", listMember);
                    }
                } else {
                    setMember(bean.getUserlst(), bean.getUser_org_map(), bean.getMeet_json());
                }
            }

            // Pictures come from the bean for schpow 303 or from AttDao by the numeric local id;
            // the local path serves as thumbnail and original, next to the server URL.
            List<AttBean> list_att;
            if (schpow_friend_for_me == 303) {// 303时图片数据从bean中取，不查询数据库
                list_att = bean.getAttBean_image_List();
            } else {
                AttDao dao = new AttDao(context);
                list_att = dao.getAttImgaeList(Integer.parseInt(bean.getId()), "schedule");
            }
            if (list_att.size() > 0) {
                for (AttBean attBean : list_att) {
                    LocalImageHelper.LocalFile localFile = new LocalImageHelper.LocalFile();
                    localFile.setThumbnailUri(attBean.getL_path());
                    localFile.setOriginalUri(attBean.getL_path());
                    localFile.setHttpUrl(attBean.getHttp_path());
                    sch_pictures.add(localFile);
                }
            }
            // Example: with the default limit 3, two pictures show as two cells plus the add cell,
            // while three show without an add cell.
            if (list_att.size() > 0) {
                pic_lst_layout.setVisibility(View.VISIBLE);
                // 图片达到上限时不显示添加按钮
                int mMax = MyPreference.getInstance().getIntValueBindUserId("sch_max_image_num", 3);
                if (sch_pictures.size() >= mMax) {
                    schGridViewAdapter.clear();
                    schGridViewAdapter.addBeas(sch_pictures);
                } else {
                    List<LocalImageHelper.LocalFile> files = new ArrayList<>();
                    files.addAll(sch_pictures);
                    LocalImageHelper.LocalFile addPictureFile = new LocalImageHelper.LocalFile();
                    addPictureFile.setOriginalUri(Constants.SCH_ADD_PICTURE);
                    files.add(addPictureFile);
                    schGridViewAdapter.clear();
                    schGridViewAdapter.addBeas(files);
                }
            }

            // 会议日程（复制除外）需要与服务端同步
            if (oldIsMeet.equalsIgnoreCase("1") && editType != 3) {
                // Meeting schedules other than copies are synced before editing when online. An
                // unsynced one (server id new or sync_flag 0) is uploaded under the
                // newSchTodoAnndays_save tag; a synced one is reloaded under
                // newSchTodoAnndays_loadsch with the member row disabled until the reply. Offline,
                // showEditErrorItem blocks participant changes.
                if (NetWorkUtil.netState(context)) {
                    if (schpow_friend_for_me != 303) {
                        if (mongo_id.equalsIgnoreCase("new") || bean.getSync_flag() == 0) {
                            showCustomProgressDialog(this, "", true, true);
                            ServerUtil.saveSchedule(NewSchTodoAnndaysActivity.this, "newSchTodoAnndays_save", bean, "", null);
                        } else {
                            sch_member_view.setClickable(false);
                            showCustomProgressDialog(this, "", true, true);
                            if (StringUtil.isNotNull(bean.getRef())) {
                                ServerUtil.viewSchedule("newSchTodoAnndays_loadsch", bean.getMongo_id());
                            } else {
                                ServerUtil.viewSchedule("newSchTodoAnndays_loadsch", mongo_id);
                            }
                        }
                    }
                } else {
                    showEditErrorItem();
                }
            }
            // 重置mongoId
            if (editType == 3) {
                // After loading, a copy drops its server id, group and meeting flag so saving
                // creates an unrelated record.
                mongo_id = "new";
                grpid = 0;
                hx_grpid = "";
                oldIsMeet = "0";
            }

            // Schedules made for another user or carrying a ref lock members, repeat and pictures.
            if (!sch_id.equalsIgnoreCase("new")) {
                if (senderId != 0) {
                    isEdit = false;
                }
            }
            if (StringUtil.isNotNull(ref)) {
                isEdit = false;
            }

        }
        // Redraws the start row, which may move the start before the end, then alarms and the
        // repeat label for the final times.
        refreshStimeView();
        refreshAlarmView();
        refreshRepeatView();

        // 添加通过语音生成的日程处理
        YuYiModel yuYiModel = (YuYiModel) getIntent().getSerializableExtra("YuYiModel");
        // A voice result replaces the times chosen above with its own, rounded to five-minute
        // marks by saveSchVoice.
        if (yuYiModel != null) {
            saveSchVoice(yuYiModel);
        }

    }

 // 待办类型


    /**
     * 日程创建
     */
    private void initScheudle() {
        // Binds the schedule page, routes every row to onClick, sets up the picture grid and
        // attaches the title counter.
        error_item = calendarView.findViewById(R.id.new_schedule_erroritem);
        errorText = (TextView) calendarView.findViewById(R.id.main_topbar_error_text);
        errorImageview = (ImageView) calendarView.findViewById(R.id.topbar_error_iamgeview);
        sch_title_text = (EditText) calendarView.findViewById(R.id.new_edit_input);
        ispri_imageview = (ImageView) calendarView.findViewById(R.id.melvalor_new_ispri_imageview);
        star_imageview = (ImageView) calendarView.findViewById(R.id.melvalor_new_star_imageview);
        flag_layout = calendarView.findViewById(R.id.melvalor_new_flag_layout);
        flag_imageview = (ImageView) calendarView.findViewById(R.id.melvalor_new_flag_imageview);
        flag_textview = (TextView) calendarView.findViewById(R.id.melvalor_new_flag_textview);
        alarm_textview = (TextView) calendarView.findViewById(R.id.melvalor_new_alarm_textview);

        more_view = calendarView.findViewById(R.id.melvalor_new_more_layout);
        more_all_view =calendarView.findViewById(R.id.melvalor_new_more_all_layout);
        member_textview = (TextView) calendarView.findViewById(R.id.melvalor_new_member_textview);
        repeat_textview = (TextView) calendarView.findViewById(R.id.melvalor_new_repeat_textview);
        addr_textview = (TextView) calendarView.findViewById(R.id.melvalor_new_addr_textview);
        redesc_textview = (TextView) calendarView.findViewById(R.id.melvalor_new_redesc_textview);
        fujian_textview = (TextView) calendarView.findViewById(R.id.melvalor_new_fujian_textview);

        pic_lst_layout = calendarView.findViewById(R.id.melvalor_new_piclist_lay);
        myGridView = (MyGridView) calendarView.findViewById(R.id.melvalor_new_pic_gridview);
        bottom_layout = calendarView.findViewById(R.id.melvalor_new_bottom_lay);
        cancel_button = (TextView) calendarView.findViewById(R.id.melvalor_new_bottom_cancel);
        save_button = (TextView) calendarView.findViewById(R.id.melvalor_new_bottom_save);
        scrollViewExtend = (ScrollViewExtend) calendarView.findViewById(R.id.melvalor_new_scrollview);
        scrollViewInnerView = (LinearLayout) calendarView.findViewById(R.id.melvalor_new_scrollview_inner_view);

        stime_layout = calendarView.findViewById(R.id.new_sch_stime_layout);
        etime_layout = calendarView.findViewById(R.id.new_sch_etime_layout);
        isday_layout = calendarView.findViewById(R.id.new_sch_isday_layout);

        stime_select_layout = calendarView.findViewById(R.id.new_sch_stime_select_layout);
        etime_select_layout = calendarView.findViewById(R.id.new_sch_etime_select_layout);

        stime_date_textview = (TextView) calendarView.findViewById(R.id.new_sch_stime_date_textview);
        stime_time_textview = (TextView) calendarView.findViewById(R.id.new_sch_stime_time_textview);
        etime_date_textview = (TextView) calendarView.findViewById(R.id.new_sch_etime_date_textview);
        etime_time_textview = (TextView) calendarView.findViewById(R.id.new_sch_etime_time_textview);

        sch_isday_imageview = (ImageView) calendarView.findViewById(R.id.new_sch_isday_imageview);
        sch_stime_select_imageview = (ImageView) calendarView.findViewById(R.id.new_sch_stime_select_imageview);
        sch_etime_select_imageview = (ImageView) calendarView.findViewById(R.id.new_sch_etime_select_imageview);

        sch_alarm_view = calendarView.findViewById(R.id.melvalor_new_alarm_layout);
        sch_repeat_view = calendarView.findViewById(R.id.melvalor_new_repeat_layout);
        sch_num_textview = (TextView) calendarView.findViewById(R.id.new_edit_num_textview);
        sch_member_view = calendarView.findViewById(R.id.melvalor_new_member_layout);

        sch_voice_imageview = (ImageView) calendarView.findViewById(R.id.new_sch_voice_imageview);


        // The VIP tip is shown only to users outside the team edition.
        if(UserUtils.isVipTeamEdition()) {
            calendarView.findViewById(R.id.activity_melvalor_new_sch_layout_viptipview).setVisibility(View.GONE);
        } else{
            calendarView.findViewById(R.id.activity_melvalor_new_sch_layout_viptipview).setVisibility(View.VISIBLE);
        }

        sch_voice_imageview.setOnClickListener(this);
        stime_select_layout.setOnClickListener(this);
        etime_select_layout.setOnClickListener(this);
        etime_layout.setOnClickListener(this);
        isday_layout.setOnClickListener(this);
        stime_layout.setOnClickListener(this);
        cancel_button.setOnClickListener(this);
        save_button.setOnClickListener(this);
        sch_alarm_view.setOnClickListener(this);
        calendarView.findViewById(R.id.melvalor_new_save_layout).setOnClickListener(this);
        sch_member_view.setOnClickListener(this);
        sch_repeat_view.setOnClickListener(this);
        calendarView.findViewById(R.id.melvalor_new_addr_layout).setOnClickListener(this);
        calendarView.findViewById(R.id.melvalor_new_redesc_layout).setOnClickListener(this);
        calendarView.findViewById(R.id.melvalor_new_fujian_layout).setOnClickListener(this);
        calendarView.findViewById(R.id.melvalor_new_pic_layout).setOnClickListener(this);
        more_view.setOnClickListener(this);
        ispri_imageview.setOnClickListener(this);
        star_imageview.setOnClickListener(this);
        flag_layout.setOnClickListener(this);

        // The handler argument is how the adapter reports IMAGE_DEL with the position to delete.
        schGridViewAdapter = new SchGridViewAdapter(context, handler, 1);
        myGridView.setAdapter(schGridViewAdapter);
        myGridView.setSelector(R.color.white);
        myGridView.setOnItemClickListener((parent, view, position, id) -> onSchPictureItemClick(parent, view, position, id));
        sch_num_textview.setText(String.format("%d字",schMaxCount));

        // 显示标题剩余可输入字数
        sch_title_text.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // Remaining characters are schMaxCount minus the title length, floored at 0.
                // Example: 12 characters show 38字 and 60 characters show 0字.
                String schTitle = NewSchTodoAnndaysActivity.accessSchTitleText(NewSchTodoAnndaysActivity.this).getText().toString();

                if (StringUtil.isNull(schTitle)) {
                    NewSchTodoAnndaysActivity.getSchNumTextview(NewSchTodoAnndaysActivity.this).setText(String.format("%d字", NewSchTodoAnndaysActivity.getSchMaxCount(NewSchTodoAnndaysActivity.this)));
                } else {
                    int number = NewSchTodoAnndaysActivity.getSchMaxCount(NewSchTodoAnndaysActivity.this) - schTitle.length();
                    if (number<=0) {
                        number=0;
                    }
                    NewSchTodoAnndaysActivity.getSchNumTextview(NewSchTodoAnndaysActivity.this).setText(String.format("%d字", number));
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // 创建待办时隐藏时间、参与人和重复
        if (getIntent().getBooleanExtra("forCreateToDo", false)) {
            calendarView.findViewById(R.id.new_sch_time_all_view).setVisibility(View.GONE);
            sch_member_view.setVisibility(View.GONE);
            sch_repeat_view.setVisibility(View.GONE);

            // 展开底部区域
            more_all_view.setVisibility(View.VISIBLE);
            more_view.setVisibility(View.GONE);
        }
    }

    /**
     * 待办创建
     */
    private void initTodo() {
        todo_type_textview = (TextView) todoVeiw.findViewById(R.id.melvalor_new_todo_type_textview);
        todo_time_textview = (TextView) todoVeiw.findViewById(R.id.memo_view_tm);
        todo_gridview = (MyGridView) todoVeiw.findViewById(R.id.memo_new_mygridview);

        todo_biaoti_edit = (EditText) todoVeiw.findViewById(R.id.new_todo_edit_input);
        todo_biaoti_desc = (TextView) todoVeiw.findViewById(R.id.new_todo_edit_input_desc);

        todo_title_desc = (TextView) todoVeiw.findViewById(R.id.memo_new_title_desc);
        todo_title_edit = (EditText) todoVeiw.findViewById(R.id.memo_new_title);
        todo_num_textview = (TextView) todoVeiw.findViewById(R.id.new_todo_num_textview);

        voice_layout = todoVeiw.findViewById(R.id.memo_add_voice_play_layout);
        voice_del_view = todoVeiw.findViewById(R.id.memo_add_voice_del_imageview);
        voice_time_textview = (TextView) todoVeiw.findViewById(R.id.memo_add_voice_time_voice);
        todo_voice_view = todoVeiw.findViewById(R.id.memo_add_voice);
        todo_bottom_layout = todoVeiw.findViewById(R.id.melvalor_todo_bottom_lay);
        todo_bottom_imageview = (ImageView) todoVeiw.findViewById(R.id.melvalor_todo_bottom_bg_imageview);

        todoScrollview = (ScrollViewExtend) todoVeiw.findViewById(R.id.todo_scorllview);
        todoScrollviewInnerView = (LinearLayout) todoVeiw.findViewById(R.id.todo_scorllview_inner_view);


        todo_voice_view.setOnClickListener(this);
        todoVeiw.findViewById(R.id.memo_add_voice_play_imageview).setOnClickListener(this);
        voice_del_view.setOnClickListener(this);
        todoVeiw.findViewById(R.id.melvalor_new_todo_bottom_cancel).setOnClickListener(this);
        todoVeiw.findViewById(R.id.melvalor_new_todo_bottom_save).setOnClickListener(this);
        todo_type_textview.setOnClickListener(this);

        todoGridViewAdapter = new SchGridViewAdapter(context, handler, 1, true);
        todo_gridview.setAdapter(todoGridViewAdapter);
        todo_gridview.setSelector(R.color.white);
        todo_gridview.setOnItemClickListener((parent, view, position, id) -> onTodoPictureItemClick(parent, view, position, id));
        todo_num_textview.setText(String.format("%d字",todoMaxNum));

        // 显示标题剩余可输入字数
        todo_biaoti_edit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                String todoTitle = NewSchTodoAnndaysActivity.getTodoBiaotiEdit(NewSchTodoAnndaysActivity.this).getText().toString();

                if (StringUtil.isNull(todoTitle)) {
                    NewSchTodoAnndaysActivity.getTodoNumTextview(NewSchTodoAnndaysActivity.this).setText(String.format("%d字", NewSchTodoAnndaysActivity.getTodoMaxNum(NewSchTodoAnndaysActivity.this)));
                } else {
                    int number = NewSchTodoAnndaysActivity.getTodoMaxNum(NewSchTodoAnndaysActivity.this) - todoTitle.length();
                    if (number<=0) {
                        number=0;
                    }
                    NewSchTodoAnndaysActivity.getTodoNumTextview(NewSchTodoAnndaysActivity.this).setText(String.format("%d字", number));
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });


    }

// 提醒时间
	
	private  void initTodoData() {
		boolean isShow = getIntent().getBooleanExtra("isShow", false);
		if (isShow) {
			TodoBean todoBean = (TodoBean) getIntent().getSerializableExtra("todoBean");
			if (todoBean == null) {
				finish();
				return;
			}
			todoIsEdit = false;
			save_lay.setVisibility(View.GONE);
			todo_bottom_layout.setVisibility(View.GONE);
			todo_bottom_imageview.setVisibility(View.GONE);
			rigth_textview.setVisibility(View.GONE);
			todo_title_edit.setText(todoBean.getTitle());
			if (StringUtil.isNotNull(todoBean.getBiaoti())) {
				todo_biaoti_edit.setText(todoBean.getBiaoti());
			} else {
				todo_biaoti_edit.setText("");
			}
			long m = todoBean.getM();
			todo_time_textview.setText(DateUtil.longToString(m, "yyyy-MM-dd HH:mm"));
			if (StringUtil.isNotNull(todoBean.getTypename())) {
				todo_type_textview.setText(todoBean.getTypename());
			}
			
			// Fields are disabled rather than swapped for text views, so show mode cannot be
			// switched into editing.
			todo_title_edit.setEnabled(false);
			todo_biaoti_edit.setEnabled(false);
			todo_type_textview.setClickable(false);
			todo_num_textview.setVisibility(View.INVISIBLE);
			
			if (StringUtil.isNotNull(todoBean.getVoice())) {
				// The voice row is prepared in a posted task; MediaPlayer.create opens the file to
				// read its length.
				handler.post(() -> {
					voice_layout.setVisibility(View.VISIBLE);
					voice_del_view.setVisibility(View.INVISIBLE);
					todo_voice_view.setVisibility(View.GONE);
					
					todo_voice_path = todoBean.getVoice();
					MediaPlayer localMediaPlayer = MediaPlayer.create(context, Uri.parse(UrlUtil.getPath(todo_voice_path, todo_http_voice_path)));
					int i;
					if (localMediaPlayer != null) {
						// Length in whole seconds: a 7450 ms recording shows 7’.
						i = localMediaPlayer.getDuration() / 1000;
						voice_time_textview.setText(String.valueOf(i) + "’");
					}
				});
			} else {
				voice_layout.setVisibility(View.GONE);
				todo_voice_view.setVisibility(View.GONE);
			}
			
			if (StringUtil.isNotNull(todoBean.getImglst())) {
				List<String> httpurls = StringUtil.strToList(todoBean.getImglst());
				for (String url:httpurls) {
					LocalImageHelper.LocalFile lf = new LocalImageHelper.LocalFile();
					if (url.startsWith("file://")) {
						lf.setThumbnailUri(url);
						lf.setOriginalUri(url);
					} else {
						lf.setHttpUrl(url);
					}
					
					todo_pictures.add(lf);
				}
				
			}
		} else {
			todoScrollview.setOnTouchListener(onTouchListener);
			
			todo_id = IntegerUtil.parseInt(getIntent().getStringExtra("todo_id"), 0);
			// 创建的记事参数
			todo_time = System.currentTimeMillis();
			
			long todo_m = System.currentTimeMillis();
			
			if (todo_id != 0) {
				if (todoDao == null) {
					todoDao = new TodoDao(context);
				}
				
				TodoBean todoBean = todoDao.getTodoOne(todo_id);
				
				if (todoBean != null) {
					todoIsEdit = false;
					save_lay.setVisibility(View.GONE);
					todo_bottom_layout.setVisibility(View.GONE);
					todo_bottom_imageview.setVisibility(View.GONE);
					rigth_textview.setVisibility(View.VISIBLE);
					rigth_textview.setText("删除");
					todo_voice_view.setVisibility(View.GONE);
					
					todo_biaoti_desc.setVisibility(View.VISIBLE);
					todo_title_desc.setVisibility(View.VISIBLE);
					todo_title_edit.setVisibility(View.GONE);
					todo_biaoti_edit.setVisibility(View.GONE);
					
					// A searchKeyWord extra highlights its matches in yellow in both texts.
					String keyword = getIntent().getStringExtra("searchKeyWord");
					if (StringUtil.isEmpty(keyword)) {
						todo_title_desc.setText(todoBean.getTitle());
						if (StringUtil.isNotNull(todoBean.getBiaoti())) {
							todo_biaoti_desc.setText(todoBean.getBiaoti());
						} else {
							todo_biaoti_desc.setText("");
						}
					} else {
						todo_title_desc.setText(HighLightKeyWordUtil.getHighLightKeyWord(Color.YELLOW, todoBean.getTitle(), keyword));
						if (StringUtil.isNotNull(todoBean.getBiaoti())) {
							todo_biaoti_desc.setText(HighLightKeyWordUtil.getHighLightKeyWord(Color.YELLOW, todoBean.getBiaoti(), keyword));
						} else {
							todo_biaoti_desc.setText("");
						}
					}
					
					
					if (todoBean.getM() > 0) {
						todo_m = todoBean.getM();
					}
					todo_type = todoBean.getType();
					
					todo_mongo_id = todoBean.getMongo_id();
					
					TodoTypeDao todoTypeDao = new TodoTypeDao(context);
					TodoTypeBean todoTypeBean = todoTypeDao.getTodoTypeByTypeid(todo_type);
					todo_type_textview.setText(todoTypeBean != null ? todoTypeBean.getTypename() : "");
					todo_type_textview.setClickable(false);
					
					todo_num_textview.setVisibility(View.INVISIBLE);
					
					final AttBean attBean = attDao.getAttVoice(todoBean.getPkid(), "vx_todo");
					if (attBean != null) {
						handler.post(() -> {
							voice_layout.setVisibility(View.VISIBLE);
							voice_del_view.setVisibility(View.INVISIBLE);
							todo_voice_view.setVisibility(View.GONE);
							
							todo_voice_path = attBean.getL_path();
							todo_http_voice_path = attBean.getHttp_path();
							if (StringUtil.isNotNull(todo_voice_path)) {
								MediaPlayer localMediaPlayer = MediaPlayer.create(context, Uri.parse(UrlUtil.getPath(todo_voice_path, todo_http_voice_path)));
								int i;
								if (localMediaPlayer != null) {
									i = localMediaPlayer.getDuration() / 1000;
									voice_time_textview.setText(String.valueOf(i) + "’");
								}
							}
						});
					} else {
						voice_layout.setVisibility(View.GONE);
					}
					
					List<AttBean> list = attDao.getAttImgaeList(todoBean.getPkid(), "vx_todo");
					for (AttBean attBean1:list) {
						LocalImageHelper.LocalFile localFile = new LocalImageHelper.LocalFile();
						localFile.setThumbnailUri(attBean1.getL_path());
						localFile.setOriginalUri(attBean1.getL_path());
						localFile.setHttpUrl(attBean1.getHttp_path());
						todo_pictures.add(localFile);
					}
					
					List<AttBean> attList = attDao.getAttAllList("vx_todo", todoBean.getPkid());
					if (attList.size() > 0) {
						new LocalPathUtils(context).updateLocalPathFromHttpPath(attList);
					}
				} else {
					finish();
					return;
				}
				
			}
			
			todo_time_textview.setText(DateUtil.longToString(todo_m, "yyyy-MM-dd HH:mm"));
		}
		
		refreshPic();
		
		// 从语音识别过来的，保存
		YuYiModel yuYiModel = (YuYiModel) getIntent().getSerializableExtra("YuYiModel");
		// A YuYiModel extra appends recognized text to the body.
		if (yuYiModel != null) {
			saveTodoVoice(yuYiModel);
		}
	}

	
	/**
	 * Builds the header and the ViewPager. All three layouts are inflated even in single-page
	 * mode, because initScheudle, initTodo and initAnndays bind views in each and later code reads
	 * those fields; only the pages added to listViews are shown.
	 */
	private void initViewPager() {
		// currIndex from the intent selects the first page shown.
		currIndex = getIntent().getIntExtra("currIndex", 0);
		
		// initTopView
		back_lay = findViewById(R.id.new_sch_todo_anndays_back_layout);
		save_lay = findViewById(R.id.new_sch_todo_anndays_save_layout);
		viewPager = findViewById(R.id.new_sch_todo_anndays_viewpager);
		sch_textview = findViewById(R.id.new_sch_todo_anndays_sch_textview);
		todo_textview = findViewById(R.id.new_sch_todo_anndays_todo_textview);
		anndays_textview = findViewById(R.id.new_sch_todo_anndays_annday_textview);
		select_line = findViewById(R.id.new_sch_todo_anndays_title_view);
		rigth_textview = findViewById(R.id.new_sch_todo_anndays_right);
		
		back_lay.setOnClickListener(this);
		save_lay.setOnClickListener(this);
		rigth_textview.setOnClickListener(this);
		
		ArrayList<View> listViews = new ArrayList<>();
		LayoutInflater mInflater = getLayoutInflater();
		
		calendarView = mInflater.inflate(R.layout.activity_melvalor_new_sch, null);
		todoVeiw = mInflater.inflate(R.layout.activity_todo_new_layout, null);
		anndaysView = mInflater.inflate(R.layout.activity_annday_new_layout, null);
		
		// Single modes colour their own title, hide the other two and hide the underline.
		if (onlyIndex == onlyIndex_schedule) {
			// 只创建日程
			sch_textview.setTextColor(ContextCompat.getColor(context, R.color.color_32afff));
			todo_textview.setVisibility(View.GONE);
			anndays_textview.setVisibility(View.GONE);
			select_line.setVisibility(View.INVISIBLE);
			
			listViews.add(calendarView);
		} else if (onlyIndex == onlyIndex_jishi) {
			// 只创建记事
			todo_textview.setTextColor(ContextCompat.getColor(context, R.color.color_32afff));
			sch_textview.setVisibility(View.GONE);
			anndays_textview.setVisibility(View.GONE);
			select_line.setVisibility(View.INVISIBLE);
			
			listViews.add(todoVeiw);
		} else if (onlyIndex == onlyIndex_annday) {
			// 只创建纪念日
			anndays_textview.setTextColor(ContextCompat.getColor(context, R.color.color_32afff));
			sch_textview.setVisibility(View.GONE);
			todo_textview.setVisibility(View.GONE);
			select_line.setVisibility(View.INVISIBLE);
			
			listViews.add(anndaysView);
		} else {
			// add them to pager
			listViews.add(calendarView);
			listViews.add(todoVeiw);
			listViews.add(anndaysView);
		}
		
		viewPager.setAdapter(new MyPageAdapter(listViews));
		// The page change listener is added after the first setCurrentItem, so opening on a page
		// does not run the underline animation.
		viewPager.setCurrentItem(currIndex);
		viewPager.addOnPageChangeListener(new MyOnPageChangeListener());
		
		// Tab titles switch pages only in the three-page mode.
		if (onlyIndex == onlyIndex_default) {
			sch_textview.setOnClickListener(new MyOnClickListener(0));
			todo_textview.setOnClickListener(new MyOnClickListener(1));
			anndays_textview.setOnClickListener(new MyOnClickListener(2));
		}
		
		initScheudle();
		initTodo();
		initAnndays();
	}

	
	
	/**
	 * Tab title click handler that selects its page; onPageSelected then updates colours and the
	 * underline.
	 */
	private class MyOnClickListener implements View.OnClickListener {
		
		private int index = 0;
		
		public MyOnClickListener(int i) {
			index = i;
		}
		
		@Override
		public void onClick(View arg0) {
			viewPager.setCurrentItem(index);
		}
		
	}

	
	// 提示是否保存此次修改
	private void isSaveEdit() {
		// The left answer leaves without saving, the right one runs save(). Leaving releases the
		// meeting edit lock through delMeetEditLock, keyed by server id and ref, when the schedule
		// has a server id.
		DialogUtil.showYesOrNoDialog(this, "是否保存此次修改", "不保存", "保存", new CallbackHandler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				int what = msg.what;
				if (what != HandlerWhatsManage.HANDLER_YESORNO_LEFT_WHAT) {
					if (what == HandlerWhatsManage.HANDLER_YESORNO_RIGHT_WHAT) {
						save();
					}
				} else {
					// 不保存：释放编辑锁后退出
					if (!StringUtil.equalsIgnoreCase(accessEditSchId(NewSchTodoAnndaysActivity.this), "new")) {
						ServerUtil.delMeetEditLock(getUniqueRequestClassName(),
								accessEditSchId(NewSchTodoAnndaysActivity.this),
								getRef(NewSchTodoAnndaysActivity.this));
					}
					finish();
				}
				return true;
			}
		}));
	}

	
	static boolean accessSchStimeSelect(NewSchTodoAnndaysActivity activity) {
		return activity.sch_stime_select;
	}

	
	static void accessRefreshStimeView(NewSchTodoAnndaysActivity activity) {
		activity.refreshStimeView();
	}

	
	static TextView accessSchTextview(NewSchTodoAnndaysActivity activity) {
		return activity.sch_textview;
	}

	
	static void accessSave(NewSchTodoAnndaysActivity activity) {
		activity.save();
	}

	
	static EditText accessSchTitleText(NewSchTodoAnndaysActivity activity) {
		return activity.sch_title_text;
	}

	
	static void accessSaveSchBeanThread(NewSchTodoAnndaysActivity activity) {
		activity.saveSchBeanThread();
	}

	/**
	 * Returns mongo_id, the server id, not the local sch_id.
	 */
	static String accessEditSchId(NewSchTodoAnndaysActivity activity) { return activity.mongo_id; }
	static int getCurrIndex(NewSchTodoAnndaysActivity activity) { return activity.currIndex; }
	static void setCurrIndex(NewSchTodoAnndaysActivity activity, int currIndex) { activity.currIndex = currIndex; }
	static int getOffSet(NewSchTodoAnndaysActivity activity) { return activity.offSet; }
	static void setOffSet(NewSchTodoAnndaysActivity activity, int offSet) { activity.offSet = offSet; }
	// The underline's width, 0 until it has been measured on the first page change.
	static int getLayoutState(NewSchTodoAnndaysActivity activity) { return activity.bmWidth; }
	static void setBmWidth(NewSchTodoAnndaysActivity activity, int bmWidth) { activity.bmWidth = bmWidth; }
	static Animation getAnimation(NewSchTodoAnndaysActivity activity) { return activity.animation; }
	static void setAnimation(NewSchTodoAnndaysActivity activity, Animation animation) { activity.animation = animation; }
	static TextView getAnndaysTextview(NewSchTodoAnndaysActivity activity) { return activity.anndays_textview; }
	static EditText getAnndaysEdit(NewSchTodoAnndaysActivity activity) { return activity.anndays_edit; }
	static TextView getAnndaysTimeTextview(NewSchTodoAnndaysActivity activity) { return activity.anndays_time_textview; }
	static TextView getAnndaysTimeLunarTextview(NewSchTodoAnndaysActivity activity) { return activity.anndays_time_lunar_textview; }
	static String getAnndayTime(NewSchTodoAnndaysActivity activity) { return activity.annday_time; }
	static void setAnndayTime(NewSchTodoAnndaysActivity activity, String annday_time) { activity.annday_time = annday_time; }
	static int getAnndayIsLunar(NewSchTodoAnndaysActivity activity) { return activity.annday_isLunar; }
	static void setAnndayIsLunar(NewSchTodoAnndaysActivity activity, int annday_isLunar) { activity.annday_isLunar = annday_isLunar; }
	static void setAnndayLeapMonth(NewSchTodoAnndaysActivity activity, int annday_leap_month) { activity.annday_leap_month = annday_leap_month; }
	static String getLunarDesc(NewSchTodoAnndaysActivity activity) { return activity.lunarDesc; }
	static void setLunarDesc(NewSchTodoAnndaysActivity activity, String lunarDesc) { activity.lunarDesc = lunarDesc; }
	static void setStime(NewSchTodoAnndaysActivity activity, String stime) { activity.stime = stime; }
	static String getEtime(NewSchTodoAnndaysActivity activity) { return activity.etime; }
	static void setEtime(NewSchTodoAnndaysActivity activity, String etime) { activity.etime = etime; }
	static void setSchStimeSelect(NewSchTodoAnndaysActivity activity, boolean select) { activity.sch_stime_select = select; }
	static void setSchEtimeSelect(NewSchTodoAnndaysActivity activity, boolean select) { activity.sch_etime_select = select; }
	static void setSchIsday(NewSchTodoAnndaysActivity activity, boolean isday) { activity.sch_isday = isday; }
	static void setStar(NewSchTodoAnndaysActivity activity, String star) { activity.star = star; }
	static void setFlag(NewSchTodoAnndaysActivity activity, String flag) { activity.flag = flag; }
	static void setRrule(NewSchTodoAnndaysActivity activity, String rrule) { activity.rrule = rrule; }
	static void setRefun(NewSchTodoAnndaysActivity activity, String refun) { activity.refun = refun; }
	static void setRedesc(NewSchTodoAnndaysActivity activity, String redesc) { activity.redesc = redesc; }
	static List<String> getAlarmList(NewSchTodoAnndaysActivity activity) { return activity.alarmList; }
	static User[] getHxMembers(NewSchTodoAnndaysActivity activity) { return activity.hx_members; }
	static void setHxMembers(NewSchTodoAnndaysActivity activity, User[] hx_members) { activity.hx_members = hx_members; }
	static int getTodoMaxNum(NewSchTodoAnndaysActivity activity) { return activity.todoMaxNum; }
	static boolean isNetWork(NewSchTodoAnndaysActivity activity) { return activity.isNetWork; }
	static CalendarDao getCalendarDao(NewSchTodoAnndaysActivity activity) {
		if (activity.calendarDao == null) {
			activity.calendarDao = new CalendarDao(activity.context);
		}
		return activity.calendarDao;
	}
	static void callCheckIsShowRepeat(NewSchTodoAnndaysActivity activity) { activity.checkIsShowRepeat(); }
	static void callIsSaveEdit(NewSchTodoAnndaysActivity activity) { activity.isSaveEdit(); }
	static void callCheckTodoSave(NewSchTodoAnndaysActivity activity) { activity.checkTodoSave(); }
	static void callDelTodoDialog(NewSchTodoAnndaysActivity activity) { activity.delTodoDialog(); }

	/** Posts to the UI thread unless this screen is already finishing or destroyed. */
	private void runOnUiThreadNotDestory(Runnable runnable) {
		if (!isFinishing() && !isDestroyed()) {
			runOnUiThread(runnable);
		}
	}

	private void showWaitDialog() { showDialog(context); }

	private void hideWaitDialog() { endDialog(); }

	
	/**
	 * Runs on a worker thread for schedules that already repeated: 0 saves the whole series, 1
	 * excludes the selected day and saves a separate occurrence, 2 ends the series before the
	 * selected day and saves the rest as new. Copies do not arrive here, since their oldRrul is
	 * empty.
	 */
	private void saveByEditType() {
		int editType = this.editType;
		if (editType == 0) {
			saveSchBean(null);
		} else if (editType == 1) {
			saveRepeatOne();
		} else if (editType == 2) {
			saveRepeatFuture();
		}
	}

	
	/**
	 * Conflict dialog continue: closes it and resumes the save.
	 */
	private void onScheduleConfirmed(DialogInterface dialog, int which) {
		if (dialog != null) {
			dialog.dismiss();
		}
		
		checkIsShowRepeat();
	}

	
	private static void onScheduleDismissed(DialogInterface dialog, int which) {
		if (dialog != null) {
			dialog.dismiss();
		}
	}

	
	private void copySchBeanInThread() {
        copySchBean();
    }

	
	/**
	 * Picture cell tap on the schedule page. The add cell opens the picker for the remaining
	 * slots, e.g. limit 3 with one picture asks for up to 2. A picture cell opens ShowPicActivity,
	 * editable with a result unless schpow is 303.
	 */
	private void onSchPictureItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		if (!isEdit) {
			ToastUtil.showLengthLong(getString(R.string.member_edit_sch_notice));
			return;
		}
		
		LocalImageHelper.LocalFile localFile = (LocalImageHelper.LocalFile) arg0.getAdapter().getItem(arg2);
		if (StringUtil.isNotNull(localFile.getOriginalUri())) {
			if (localFile.getOriginalUri().equalsIgnoreCase(Constants.SCH_ADD_PICTURE)) {
				if (schpow_friend_for_me == 303) {
					ToastUtil.showLengthLong(getString(R.string.member_edit_sch_notice));
					return;
				}
				selectPicActionType = 1;
				
				int maxImageSize = MyPreference.getInstance().getIntValueBindUserId("sch_max_image_num",
																			  3);
				
				ImagePicker.pickImages(this, maxImageSize - sch_pictures.size(), this);
			} else {
				Intent intent = new Intent(context, ShowPicActivity.class);
				intent.putExtra("index", arg2);
				intent.putExtra("pictures_ls", (Serializable) sch_pictures);
				if (schpow_friend_for_me == 303) {
					intent.putExtra("isShow", 0);
					startActivity(intent);
				} else {
					intent.putExtra("isShow", 1);
					// REQUEST_CODE_GETIMAGE_DEL returns the kept list, which onActivityResult puts
					// back into sch_pictures.
					startActivityForResult(intent, IntentCodeManager.REQUEST_CODE_GETIMAGE_DEL);
				}
				
			}
		}
		
	}

	
	private void onTodoPictureItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		LocalImageHelper.LocalFile localFile = (LocalImageHelper.LocalFile) arg0.getAdapter().getItem(arg2);
		if (StringUtil.isNotNull(localFile.getOriginalUri())) {
			if (todoIsEdit) {
				if (localFile.getOriginalUri().equalsIgnoreCase(Constants.SCH_ADD_PICTURE)) {
					selectPicActionType = 2;
					
					int maxImageSize = MyPreference.getInstance().getIntValueBindUserId("todo_max_image_num", 3);
					
					ImagePicker.pickImages(this, maxImageSize - todo_pictures.size(), this);
				} else {
					Intent intent = new Intent(context, ShowPicActivity.class);
					intent.putExtra("pictures_ls", (Serializable) todo_pictures);
					intent.putExtra("index", arg2);
					intent.putExtra("isShow", 1);
					startActivityForResult(intent, IntentCodeManager.REQUEST_CODE_GETIMAGE_MEMO_DEL);
				}
			} else {
				Intent intent = new Intent(context, ShowPicActivity.class);
				intent.putExtra("index", arg2);
				intent.putExtra("pictures_ls", (Serializable) todo_pictures);
				intent.putExtra("isShow", 0);
				startActivity(intent);
			}
		} else if (StringUtil.isNotNull(localFile.getHttpUrl())) {
			Intent intent = new Intent(context, ShowPicActivity.class);
			intent.putExtra("pictures_ls", (Serializable) todo_pictures);
			intent.putExtra("index", arg2);
			intent.putExtra("isShow", 0);
			startActivity(intent);
		}
	}

	
	private void memberEditSchInThread() {
        memberEditSch();
    }

	
	private void saveSchBeanInThread() {
        saveSchBean(null);
    }

	
	/**
	 * Shows the voice row with its delete button and the length in whole seconds.
	 */
	private void showTodoVoicePlayer() {
		voice_layout.setVisibility(View.VISIBLE);
		voice_del_view.setVisibility(View.VISIBLE);
		todo_voice_view.setVisibility(View.GONE);
		
		MediaPlayer localMediaPlayer = MediaPlayer.create(context, Uri.parse(UrlUtil.getPath(todo_voice_path, todo_http_voice_path)));
        
        int i;
		if (localMediaPlayer != null) {
			i = localMediaPlayer.getDuration() / 1000;
			voice_time_textview.setText(String.valueOf(i) + "’");
		}
	}

	
	/**
	 * Restores full window alpha after the flag popup; the star popup helper below does the same.
	 */
	private static void dismissFlagPopview(Window window) {
        if (window != null) {
            AppUtils.backgroundAlpha(1f, window);
        }
	}

	
	private static void dismissStarPopview(Window window) {
		if (window != null) {
			AppUtils.backgroundAlpha(1f, window);
		}
	}

    private void onTodoTypeSelected(AdapterView<?> parent, View view, int position, long id) {
        Adapter adapter = parent.getAdapter();
        TodoNum todoNum = (TodoNum) adapter.getItem(position);
        todo_type = todoNum.getTypeid();
        todo_type_textview.setText(todoNum.getTypename());
        if(pop != null){
            pop.dismiss();
        }
    }

    private static void restoreWindowAlpha(Window window) {
        if(window != null){
            AppUtils.backgroundAlpha(1.0f, window);
        }
    }

    static ScrollViewExtend getScrollViewExtend(final NewSchTodoAnndaysActivity a) {
        return a.scrollViewExtend;
    }

    static void deleteSchImage(NewSchTodoAnndaysActivity a, int position) {
        a.schDelImage(position);
    }

    /**
     * 点击参与人
     */
    private void memberClick() {
        // Checks run in order: team edition, edit permission, visitor login, creating for another
        // user. Copies open SchLocalMemberActivity in mode 3 with the current members; synced
        // meetings open it in mode 1 for repeat edits or mode 2 for plain edits, which needs a
        // network and returns nothing; everything else opens SelectPickContactsActivity. Modes 1
        // and 3 and the contact picker answer under request code 6.
        if (!UserUtils.isVipTeamEdition()) {
            VipUtils.goToTeamSharingEditionIntroduce();
            return;
        }
        if (!isEdit || schpow_friend_for_me == 303) {
            ToastUtil.showLengthLong(getResources().getString(R.string.member_edit_sch_notice));
        } else {
            MtaManager.getInstance(context).trackCustomEvent(context,"event68","编辑日程-添加参与人");
            // 游客身份需先登录
            if (LoginManager.INSTANCE.isVisitorsLogin()) {
                DialogUtil.goLoginDialog(context, 0, true);
                return;
            }

            if (senderId != 0) {
                ToastUtil.showLengthLong(context, "此项无权调整");
            } else {
                if (editType == 3) {
                    if (Members != null) {
                        Members.clear();
                    } else {
                        Members = new ArrayList<User>();
                    }

                    if (hx_members != null) {
                        Collections.addAll(Members, hx_members);
                    }
                    Intent intent = new Intent(this, SchLocalMemberActivity.class);
                    intent.putExtra("sch_id", sch_id);
                    intent.putExtra("ownid", MyPreference.getInstance().getLoginUserId());
                    intent.putExtra("isEdit", 3);
                    intent.putParcelableArrayListExtra("exitingMembers", Members);
                    startActivityForResult(intent, 6);
                } else {
                    // 已同步且为会议的日程
                    if (!mongo_id.equalsIgnoreCase("new") && !oldIsMeet.equalsIgnoreCase("0")) {
                        if (editType > 0) {
                            if (Members != null) {
                                Members.clear();
                            } else {
                                Members = new ArrayList<User>();
                            }

                            if (hx_members != null) {
                                Collections.addAll(Members, hx_members);
                            }
                            Intent intent = new Intent(this, SchLocalMemberActivity.class);
                            intent.putExtra("sch_id", sch_id);
                            intent.putExtra("ownid", MyPreference.getInstance().getLoginUserId());
                            intent.putExtra("isEdit", 1);
                            intent.putParcelableArrayListExtra("exitingMembers", Members);
                            startActivityForResult(intent, 6);
                        } else {
                            if (NetWorkUtil.netState(context)) {
                                // 编辑状态
                                isRefresh = true;
                                Intent intent = new Intent(this, SchLocalMemberActivity.class);
                                intent.putExtra("sch_id", sch_id);
                                intent.putExtra("ownid", MyPreference.getInstance().getLoginUserId());
                                // Mode 2 edits members directly and returns nothing; isRefresh,
                                // set just before, makes onResume reload them from the local row.
                                intent.putExtra("isEdit", 2);
                                startActivity(intent);
                            } else {
                                ToastUtil.showLengthLong("需联网状态下操作");
                            }
                        }
                    } else {
                        if (Members != null) {
                            Members.clear();
                        } else {
                            Members = new ArrayList<User>();
                        }

                        if (hx_members != null) {
                            Collections.addAll(Members, hx_members);
                        }
                        Intent intent = new Intent(this, SelectPickContactsActivity.class);
                        intent.putParcelableArrayListExtra("exitingMembers", Members);
                        startActivityForResult(intent, 6);
                    }
                }
            }
        }
    }

    /**
     *  编辑过期日程的提示
     */
    private void memberEditOverDialog() {
        // Joiner save: an expired schedule asks before saving and notifying; otherwise
        // memberEditSch runs on a worker thread.
        if(checkIsOver()){
            DialogUtil.showYesOrNoDialog(this, "日程已过期,保存并发给相关人员?", "取消", "确定", new CallbackHandler(new Handler.Callback() {

                @Override
                public boolean handleMessage(Message msg) {
                    switch (msg.what) {
                        case HandlerWhatsManage.HANDLER_YESORNO_LEFT_WHAT:
                            //取消
                            MtaManager.getInstance(context).trackCustomEvent(context, "event139","过期日程提示_取消");
                            break;
                        case HandlerWhatsManage.HANDLER_YESORNO_RIGHT_WHAT:
                            //确定
                            memberEditSchThread();
                            MtaManager.getInstance(context).trackCustomEvent(context, "event140","过期日程提示_确定");
                            break;
                        default:
                            break;
                    }
                    return true;
                }
            }));
        }else{
            memberEditSchThread();
        }
    }

    /**
     * 原有日程修改云同步
     */
    private void memberEditSch() {
        if (!LoginManager.INSTANCE.isLogined(this)) {
            ToastUtil.show(this, "请先重新登录", 1);
            return;
        }
        if (NetWorkUtil.netState(context)) {
            showCustomProgressDialog(this, "", true, true);

            if (calendarDao == null) {
                calendarDao = new CalendarDao(context);
            }

            SchNewBean schNewBean = calendarDao.getSchOne(sch_id);
            if (schNewBean != null) {
                schNewBean.setTitle(StringUtil.getStrNoControlChar(sch_title_text.getText().toString().trim()));
                schNewBean.setIspriv(String.valueOf(ispri));
                if (sch_isday) {
                    schNewBean.setIsday("1");
                } else {
                    schNewBean.setIsday("0");
                }
                schNewBean.setAddr(addr_textview.getText().toString());
                schNewBean.setDesc(redesc_textview.getText().toString().trim());
                schNewBean.setTodo_id(sch_todo_id);
                schNewBean.setTodo_mong_id(sch_todo_mongoid);
                schNewBean.setIs_cd(is_cd);
                schNewBean.setCt_json(ctJson);
                // saveSchTime sets sch_type and times and closes the progress dialog itself on
                // failure.
                if (!saveSchTime(schNewBean)) {
                    return;
                }

                Calendar calendar = Calendar.getInstance();
                schNewBean.setM(System.currentTimeMillis());
                // sync_flag 1 is set before the request; the local row is written only when the
                // reply arrives.
                schNewBean.setSync_flag(1);
                schNewBean.setIsend(0);
                schNewBean.setMark_day_flag(0);

                schNewBean.setMark_day("");
                schNewBean.setFlaglst(flag);
                schNewBean.setStar(star);
                // year, month and day come from the date part of stime for types 1 and 2 and of
                // etime for type 3; type 4 keeps the loaded values.
                if (schNewBean.getSch_type() == 1 || schNewBean.getSch_type() == 2) {
                    calendar.setTimeInMillis(DateUtil.StringToLong(stime, "yyyy-MM-dd"));
                    schNewBean.setYear(calendar.get(Calendar.YEAR));
                    schNewBean.setMonth(calendar.get(Calendar.MONTH) + 1);
                    schNewBean.setDay(calendar.get(Calendar.DAY_OF_MONTH));
                } else if (schNewBean.getSch_type() == 3) {
                    calendar.setTimeInMillis(DateUtil.StringToLong(etime, "yyyy-MM-dd"));
                    schNewBean.setYear(calendar.get(Calendar.YEAR));
                    schNewBean.setMonth(calendar.get(Calendar.MONTH) + 1);
                    schNewBean.setDay(calendar.get(Calendar.DAY_OF_MONTH));
                }

                if (schNewBean.getSch_type() != 4) {
                    String ct_json = schNewBean.getCt_json();
                    if(StringUtil.isNotNull(ct_json)){
                        StringBuilder tempAllDesc;
                        // Example: description A and ct_json [{desc:B},{desc:""}] give A, newline,
                        // B; empty descs add nothing. ct_json is then sent empty even when the
                        // array had no entries.
                        JSONArray ctArray = JSON.parseArray(ct_json);
                        if (ctArray != null && ctArray.size() > 0) {
                            tempAllDesc = new StringBuilder(schNewBean.getDesc() == null ? "" : schNewBean.getDesc());
                            for (int i = 0; i < ctArray.size(); i++) {
                                JSONObject obj = ctArray.getJSONObject(i);
                                String desc = obj.getString("desc");
                                if(StringUtil.isNotNull(desc)){
                                    tempAllDesc.append("\n").append(desc);
                                }
                            }
                            schNewBean.setDesc(tempAllDesc.toString());
                        }
                        schNewBean.setCt_json("");
                    }
                }

                if (wait_schNewBean != null) {
                    wait_schNewBean = (SchNewBean) schNewBean.clone();
                } else {
                    wait_schNewBean = new SchNewBean();
                    wait_schNewBean = (SchNewBean) schNewBean.clone();
                }

                ServerUtil.saveMeetByJoiner(this + "save_meet_by_joiner", schNewBean);
            } else {
                ToastUtil.showLengthLong("找不到该日程");
            }
        } else {
            // 显示网络故障的界面
            showErrorItem();
        }
    }

    /**
     * Starts memberEditSch off the UI thread.
     */
    private void memberEditSchThread() {
        new Thread(() -> memberEditSchInThread()).start();
    }

    static LinearLayout getScrollViewInnerView(NewSchTodoAnndaysActivity a) {
        return a.scrollViewInnerView;
    }

    static void deleteTodoImage(NewSchTodoAnndaysActivity a, int position) {
        a.todoDelImage(position);
    }

    static View getSelectLine(NewSchTodoAnndaysActivity a) {

        return a.select_line;
    }

    static String getStime(NewSchTodoAnndaysActivity a) {

        return a.stime;
    }

    /**
     * Plays the voice note from the local path or URL; the player is reset when playback
     * completes, and a failure to start shows a damaged-file toast.
     */
    private void playTodoVoice() {
        try {
            MediaManager.playSound(UrlUtil.getPath(todo_voice_path,todo_http_voice_path), new MediaPlayer.OnCompletionListener() {

                @Override
                public void onCompletion(MediaPlayer mp) {
                    MediaManager.reSet();
                }
            });
        } catch (Exception e) {
            ToastUtil.show(context,"录音文件已损坏",1);
        }
    }

    static TodoDao getTodoDao(NewSchTodoAnndaysActivity a) {

        return a.todoDao;
    }

    static boolean isTodoIsEdit(NewSchTodoAnndaysActivity a) {
        return a.todoIsEdit;
    }

    /**
     * All-day helper: replaces the date part of stime and etime with the dates of start and end
     * while keeping their existing time parts. Example: a stime ending in 09:40 and a start on day
     * D give D 09:40. When either text has no time part the exception is printed and both keep
     * their old values.
     */
    private void reSetAllDayTime(long start, long end){
        try {
            String[] starts = stime.split(" ");
            String[] ends = etime.split(" ");
            String sTemp = DateUtil.getStrFromUtcMs(start,"yyyy-MM-dd");
            String eTemp = DateUtil.getStrFromUtcMs(end,"yyyy-MM-dd");
            stime = sTemp + " " + starts[1];
            etime = eTemp +" " + ends[1];
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void refreshAlarmView(){
        if (getIntent().getBooleanExtra("forCreateToDo", false)) {
            sch_alarm_view.setVisibility(View.GONE);
        } else {
            if(sch_stime_select || sch_etime_select){
                sch_alarm_view.setVisibility(View.VISIBLE);
            }else{
                sch_alarm_view.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Redraws the end row. When both ends are set and the end is before the start, the end is
     * first moved to start plus one hour. Example: start 10:00 and end 09:00 give end 11:00; a
     * start at 23:30 gives 00:30 the next day; for all-day only the date of start plus one hour is
     * kept.
     */
    private void refreshEtimeView(){
        String tempEtime = etime;
        if(sch_stime_select && sch_etime_select && StringUtil.isNotNull(stime) && StringUtil.isNotNull(etime)){
            long stimeCompare = DateUtil.StringToLong(stime, sch_isday ? "yyyy-MM-dd" : "yyyy-MM-dd HH:mm");
            long etimeCompare = DateUtil.StringToLong(etime, sch_isday ? "yyyy-MM-dd" : "yyyy-MM-dd HH:mm");
            if(stimeCompare != 0 && etimeCompare != 0 && etimeCompare < stimeCompare){
                Calendar c = Calendar.getInstance();
                c.setTimeInMillis(stimeCompare);
                c.add(Calendar.HOUR_OF_DAY,1);
                int
                        yearTemp = c.get(Calendar.YEAR),
                        monthTemp = c.get(Calendar.MONTH)+1,
                        dayTemp = c.get(Calendar.DAY_OF_MONTH);
                if(sch_isday){
                    tempEtime = String.format("%d-%02d-%02d", yearTemp,
                            monthTemp, dayTemp);
                }else{
                    int
                            hourTemp = c.get(Calendar.HOUR_OF_DAY),
                            minuteTemp = c.get(Calendar.MINUTE);
                    tempEtime = String.format("%d-%02d-%02d %02d:%02d", yearTemp,
                            monthTemp, dayTemp,hourTemp,minuteTemp);
                }
            }
        }
        etime = tempEtime;
        if(sch_etime_select){
            sch_etime_select_imageview.setImageResource(R.drawable.melvalor_sch_new_select);
            // All-day shows the year in the date slot and MM/dd with the weekday in the time slot;
            // timed shows yyyy/MM/dd and HH:mm.
            if(sch_isday){
                etime_date_textview.setText(DateUtil.formatToString(etime, "yyyy"));
                etime_time_textview.setText(DateUtil.formatToString(etime, "MM/dd E"));
            }else{
                etime_date_textview.setText(DateUtil.formatToString(etime, "yyyy/MM/dd"));
                etime_time_textview.setText(DateUtil.formatToString(etime, "HH:mm"));
            }
        }else{
            // Without an end both slots show placeholder texts, while etime keeps its value for
            // when the end is switched on again.
            sch_etime_select_imageview.setImageResource(R.drawable.melvalor_sch_new_unselect);
            etime_date_textview.setText(getResources().getString(R.string.new_sch_date_nu));
            etime_time_textview.setText(getResources().getString(R.string.new_sch_time_nu));
        }
    }

    /**
     * Empty or unrecognised flags become the work label; the comparison with the four label
     * resources ignores case.
     */
    private void refreshFlag(){
        if(StringUtil.isNull(flag)){
            flag = getResources().getString(R.string.new_sch_flag_work);
        }
        if(flag.equalsIgnoreCase(getResources().getString(R.string.new_sch_flag_work))){
            flag_imageview.setImageResource(R.drawable.melvalor_sch_flag_work);
        }else if(flag.equalsIgnoreCase(getResources().getString(R.string.new_sch_flag_life))){
            flag_imageview.setImageResource(R.drawable.melvalor_new_sch_flag_life);
        }else if(flag.equalsIgnoreCase(getResources().getString(R.string.new_sch_flag_studay))){
            flag_imageview.setImageResource(R.drawable.melvalor_sch_flag_studay);
        }else if(flag.equalsIgnoreCase(getResources().getString(R.string.new_sch_flag_yundong))){
            flag_imageview.setImageResource(R.drawable.melvalor_sch_flag_yundong);
        }else{
            flag = getResources().getString(R.string.new_sch_flag_work);
            flag_imageview.setImageResource(R.drawable.melvalor_sch_flag_work);
        }
        flag_textview.setText(flag);
    }

    private void refreshIsDay(){
        if(sch_isday){
            sch_isday_imageview.setImageResource(R.drawable.melvalor_sch_new_select);
        }else{
            sch_isday_imageview.setImageResource(R.drawable.melvalor_sch_new_unselect);
        }
    }

    private void refreshPic(){
        if(!todoIsEdit){
            todoGridViewAdapter.setState(0);
            todoGridViewAdapter.clear();
            todoGridViewAdapter.addBeas(todo_pictures);
        }else{
            todoGridViewAdapter.setState(1);
            if(todo_pictures.size() >= MyPreference.getInstance().getIntValueBindUserId("todo_max_image_num",3)){
                todoGridViewAdapter.clear();
                todoGridViewAdapter.addBeas(todo_pictures);
            }else {
                List<LocalImageHelper.LocalFile> temp = new ArrayList<>();
                temp.addAll(todo_pictures);
                LocalImageHelper.LocalFile tempLocal = new LocalImageHelper.LocalFile();
                tempLocal.setOriginalUri(Constants.SCH_ADD_PICTURE);
                temp.add(tempLocal);
                todoGridViewAdapter.clear();
                todoGridViewAdapter.addBeas(temp);
            }
        }
    }

    private void refreshPriView(){
        if (ispri == 0) {
            ispri_imageview.setImageResource(R.drawable.melvalor_sch_new_pub);
        } else {
            ispri_imageview.setImageResource(R.drawable.melvalor_sch_new_pri);
        }
    }

    /**
     * Each branch recomputes the label and the custom yearly rule; with no end set the repeat is
     * reset to none first.
     */
    private void refreshRepeatView(){
        if(sch_stime_select && sch_etime_select){
            changeRepeate();
            changeRrule();
        }else if(sch_stime_select){
            changeRepeate();
            changeRrule();
        }else if(sch_etime_select){
            changeRepeate();
            changeRrule();
        }else{
            refun = "0";
            redesc = "不重复";
            rrule = "";
            changeRepeate();
            changeRrule();
        }
    }

    /**
     * Only a to d change the icon; any other value leaves the current image.
     */
    private void refreshStar() {
        if (star.equalsIgnoreCase("a")) {
            star_imageview.setImageResource(R.drawable.melvalor_sch_new_star_a);
        } else if (star.equalsIgnoreCase("b")) {
            star_imageview.setImageResource(R.drawable.melvalor_sch_new_star_b);
        } else if (star.equalsIgnoreCase("c")) {
            star_imageview.setImageResource(R.drawable.melvalor_sch_new_star_c);
        } else if (star.equalsIgnoreCase("d")) {
            star_imageview.setImageResource(R.drawable.melvalor_sch_new_star_d);
        }
    }

//自定义星级


    /**
     * 刷新开始结束时间
     */
    private void refreshStimeView() {
        // Example: start 15:00 with end 14:00 moves the start to 13:00. For all-day the start
        // takes the date of end minus one hour, which is the day before the end.
        String tipTimeStr = stime;

        //选择开始时间，结束时间，并且有填写的开始和结束时间时，若开始时间晚于结束时间，将开始时间改到结束时间的1小时前。
        if (sch_stime_select && sch_etime_select && StringUtil.isNotNull(stime) && StringUtil
                .isNotNull(etime)) {
            long st = DateUtil.StringToLong(stime, sch_isday ? "yyyy-MM-dd" : "yyyy-MM-dd HH:mm");
            long et = DateUtil.StringToLong(etime, sch_isday ? "yyyy-MM-dd" : "yyyy-MM-dd HH:mm");

            if (st != 0 && et != 0 && st > et) {
                Calendar d = Calendar.getInstance();
                d.setTimeInMillis(et);
                d.add(Calendar.HOUR_OF_DAY, -1);
                int year = d.get(Calendar.YEAR);
                int mon = d.get(Calendar.MONTH) + 1;
                int day = d.get(Calendar.DAY_OF_MONTH);
                if (sch_isday) {
                    tipTimeStr = String.format("%d-%02d-%02d", year, mon, day);
                } else {
                    int hour = d.get(Calendar.HOUR_OF_DAY);
                    int min = d.get(Calendar.MINUTE);
                    tipTimeStr = String.format("%d-%02d-%02d %02d:%02d", year, mon, day, hour, min);
                }
            }
        }
        stime = tipTimeStr;

        //开始时间
        if (sch_stime_select) {
            sch_stime_select_imageview.setImageResource(R.drawable.melvalor_sch_new_select);

            // Display rules match refreshEtimeView; with no start the placeholders show and stime
            // keeps its value.
            if (sch_isday) {

                stime_date_textview.setText(DateUtil.formatToString(stime, "yyyy"));
                stime_time_textview.setText(DateUtil.formatToString(stime, "MM/dd E"));

            } else {

                stime_date_textview.setText(DateUtil.formatToString(stime, "yyyy/MM/dd"));
                stime_time_textview.setText(DateUtil.formatToString(stime, "HH:mm"));
            }
        } else {
            sch_stime_select_imageview.setImageResource(R.drawable.melvalor_sch_new_unselect);

            stime_date_textview.setText(getResources().getString(R.string.new_sch_date_nu));
            stime_time_textview.setText(getResources().getString(R.string.new_sch_time_nu));
        }

        // Redrawing alarm and repeat here keeps the repeat label in step with a moved start.
        refreshAlarmView();
        refreshRepeatView();

    }

    /**
     * 重复日程->点击重复
     */
    private void repeatClick() {
        // Repeat needs edit rights, at least one end and, when both are set, start and end on the
        // same calendar day. Example: 22:00 to 01:00 the next day is refused as cross-day.
        // RepeatActivity receives the start, or the end when there is no start, plus the current
        // rule and code, and answers under REQUEST_CODE_SCH_Repeat.
        if (!isEdit || schpow_friend_for_me == 303) {
            ToastUtil.showLengthLong(getResources().getString(R.string
                    .member_edit_sch_notice));
            return;
        }

        //开始时间&结束时间都不存在
        if (!sch_stime_select && !sch_etime_select) {
            ToastUtil.showLengthLong("没有开始时间或结束时间不可重复");
            return;
        }

        //开始时间和结束时间都设置时，须在同一天，否则提示：跨天日程不可重复
        boolean check = true;
        if (sch_stime_select && sch_etime_select) {
            long susi = 0;
            long eusi = 0;
            if (!sch_isday) {
                //时间
                susi = DateUtil.getUtcMs(stime, "yyyy-MM-dd HH:mm");
                eusi = DateUtil.getUtcMs(etime, "yyyy-MM-dd HH:mm");
            } else {
                //全天
                susi = DateUtil.getUtcMs(stime, "yyyy-MM-dd");
                eusi = DateUtil.getUtcMs(etime, "yyyy-MM-dd");

            }

            Calendar eCal = Calendar.getInstance();
            eCal.setTimeInMillis(eusi);
            Calendar sCal = Calendar.getInstance();
            sCal.setTimeInMillis(susi);

            if (!StringUtil.equalsIgnoreCase(DateUtil.formatToYYMMDD(eCal), DateUtil
                    .formatToYYMMDD(sCal))) {
                ToastUtil.showLengthLong("跨天日程不可重复");
                check = false;
            }
        }
        if (check) {
            Intent repeatIntent = new Intent(context, RepeatActivity.class);
            repeatIntent.putExtra("stime", sch_stime_select ? stime : etime);
            repeatIntent.putExtra("rrule", rrule);
            repeatIntent.putExtra("refun", refun);

            startActivityForResult(repeatIntent, IntentCodeManager.REQUEST_CODE_SCH_Repeat);
        }
        MtaManager.getInstance(context).trackCustomEvent(context, "event28", "建日程里的重复设置");
    }

    private void save() {
        if (onlyIndex == 0) {
            if (currIndex == 0) {
                saveSchedule();
            } else if (currIndex == 1) {
                checkTodoSave();
            } else if (currIndex == 2) {

                String anndays_text = anndays_edit.getText().toString().trim();
                if (StringUtil.isNotNull(anndays_text)) {
                    new Thread(() -> anndaySave()).start();

                } else {
                    ToastUtil.show(context, "请输入纪念事项", 0);
                }
            }
        } else if (onlyIndex == 1) {
            saveSchedule();

        } else if (onlyIndex == 2) {
            checkTodoSave();

        } else if (onlyIndex == 3) {

            String anndays_text = anndays_edit.getText().toString().trim();
            if (StringUtil.isNotNull(anndays_text)) {
                new Thread(() -> anndaySave()).start();

            } else {
                ToastUtil.show(context, "请输入纪念事项", 0);
            }

        }
    }

    /**
     * 日程会议保存提交
     *
     * @param schNewBean
     * @param attBeans
     */
    private void saveMeetCommit(SchNewBean schNewBean, List<AttBean> attBeans,
                                SchNewBean waitOldSchNewBean) {
        // Sends a meeting schedule to the server; local rows are written later in onDataSucess
        // from the wait_ copies. For split edits (editType 1 or 2) a change JSON describes the
        // split: type new, style one or after, the original server id and rule, the selected day
        // and the changed fields. Without a network the progress dialog closes and the error bar
        // appears.
        if (NetWorkUtil.netState(context)) {

            String changeJson = "";

            if (editType == 1 || editType == 2) {

                if (waitOldSchNewBean != null) {

                    // The split refers to the original by its server id, so an original without
                    // one stops here.
                    if (waitOldSchNewBean.getMongo_id().equalsIgnoreCase("new")) {
                        ToastUtil.showLengthLong("原日程未同步");
                        return;
                    }

                    if (StringUtil.isNull(sch_select_time)) {

                        endDialog();
                        return;
                    }

                    JSONObject rruleJSONObject = new JSONObject();
                    rruleJSONObject.put("type", "new");
                    if (editType == 1) {
                        rruleJSONObject.put("style", "one");
                    } else if (editType == 2) {
                        rruleJSONObject.put("style", "after");
                    }
                    rruleJSONObject.put("origin_monid", waitOldSchNewBean.getMongo_id());
                    rruleJSONObject.put("origin_rrule", waitOldSchNewBean.getRrule());
                    rruleJSONObject.put("day", sch_select_time);

                    // Example: a changed title and start give change = title,st; an untouched
                    // address and end add nothing.
                    List<String> listChange = new ArrayList<>();

                    if (!waitOldSchNewBean.getTitle().equals(schNewBean.getTitle())) {
                        listChange.add("title");
                    }
                    if (!waitOldSchNewBean.getAddr().equals(schNewBean.getAddr())) {
                        listChange.add("addr");
                    }

                    if (old_st == 0 || old_et == 0) {
                        ToastUtil.showLengthLong("出错了");
                        return;
                    }

                    if (LongUtil.parseLong(schNewBean.getSt(), 0) != old_st) {
                        listChange.add("st");
                    }
                    if (LongUtil.parseLong(schNewBean.getEt(), 0) != old_et) {
                        listChange.add("et");
                    }

                    String changeStr = "";
                    for (String changeStrItem : listChange) {
                        if (changeStr.equalsIgnoreCase("")) {
                            changeStr = changeStr + changeStrItem;
                        } else {
                            changeStr = changeStr + "," + changeStrItem;
                        }
                    }

                    rruleJSONObject.put("change", changeStr);

                    changeJson = rruleJSONObject.toJSONString();
                }
            }

            /**后台同步专用参数*/
            if (wait_attBeanList != null) {
                // Attachments and bean are copied before the request so onDataSucess can store
                // them under the returned id.
                wait_attBeanList.clear();
                wait_attBeanList.addAll(attBeans);
            } else {
                wait_attBeanList = new ArrayList<>();
                wait_attBeanList.addAll(attBeans);
            }

            if (wait_schNewBean != null) {
                wait_schNewBean = (SchNewBean) schNewBean.clone();
            } else {
                wait_schNewBean = new SchNewBean();
                wait_schNewBean = (SchNewBean) schNewBean.clone();
            }

            // The original series, with its rule already cut, is kept so the reply handler can
            // store that rule.
            if (waitOldSchNewBean != null) {
                this.waitOldSchNewBean = waitOldSchNewBean;
            } else {
                this.waitOldSchNewBean = null;
            }

            // org_id from the intent is sent with the request.
            ServerUtil.saveSchedule(context, "newSchTodoAnndays_meet_save",
                    schNewBean, changeJson, null, org_id);
        } else {
            endDialog();

            /**没有网络，保存失败*/
            showErrorItem();

        }
    }

    /**
     * 此日程及以后：原重复日程的UNTIL设为所选日期前一天的23:59:59，
     * 有UNTIL则替换，没有则追加；有EXDATE时保留EXDATE行
     */
    private void saveRepeatFuture() {
        // Without a selected day nothing is saved.
        if (StringUtil.isNull(sch_select_time)) {
            return;
        }

        String[] nowTimes = sch_select_time.split("-");
        Calendar nowCal = Calendar.getInstance();

        if (calendarDao == null) {
            calendarDao = new CalendarDao(context);
        }
        SchNewBean schNewBean = calendarDao.getSchOne(sch_id);
        String untilStr = "";

        // Both branches compute the same UNTIL: the day before the selected day at 23:59:59 local
        // time, converted to UTC and written with seconds 00. Example: selecting day D gives D
        // minus one at 23:59 local, expressed in UTC.
        if (schNewBean.getIsday().equalsIgnoreCase("0")) {

            //结束于前一天
            nowCal.set(Calendar.YEAR, Integer.valueOf(nowTimes[0]));
            nowCal.set(Calendar.MONTH, Integer.valueOf(nowTimes[1]) - 1);
            nowCal.set(Calendar.DAY_OF_MONTH, Integer.valueOf(nowTimes[2]));

            nowCal.add(Calendar.DATE, -1);
            nowCal.set(Calendar.HOUR_OF_DAY, 23);
            nowCal.set(Calendar.MINUTE, 59);
            nowCal.set(Calendar.SECOND, 59);
            untilStr = DateUtil.getCalFromUtcMsTzid(nowCal.getTimeInMillis(), "UTC",
                    "yyyyMMdd'T'HHmm00'Z'");

        } else {

            //结束于前一天
            nowCal.set(Calendar.YEAR, Integer.valueOf(nowTimes[0]));
            nowCal.set(Calendar.MONTH, Integer.valueOf(nowTimes[1]) - 1);
            nowCal.set(Calendar.DAY_OF_MONTH, Integer.valueOf(nowTimes[2]));

            nowCal.add(Calendar.DATE, -1);
            nowCal.set(Calendar.HOUR_OF_DAY, 23);
            nowCal.set(Calendar.MINUTE, 59);
            nowCal.set(Calendar.SECOND, 59);
            untilStr = DateUtil.getCalFromUtcMsTzid(nowCal.getTimeInMillis(), "UTC",
                    "yyyyMMdd'T'HHmm00'Z'");
        }


        // UNTIL is replaced by splitting on the word UNTIL: part[0] keeps everything before it,
        // including the ;, and the old value is dropped. Example: FREQ=DAILY;UNTIL=A becomes
        // FREQ=DAILY;UNTIL=new. Without an UNTIL, ;UNTIL=new is appended to the first line, and an
        // EXDATE line is put back after CRLF.
        String until2Str = "";
        //rrule
        if (schNewBean.getRrule().toUpperCase().contains("EXDATE")) {
            String[] split = schNewBean.getRrule().split("\\r\\n");
            if (split[0].toUpperCase().contains("UNTIL")) {

                String[] part = schNewBean.getRrule().split("UNTIL");
                until2Str = part[0] + "UNTIL=" + untilStr + "\r\n" + split[1];

            } else {

                until2Str = split[0] + ";UNTIL=" + untilStr + "\r\n" + split[1];
            }

        } else {
            if (schNewBean.getRrule().toUpperCase().contains("UNTIL")) {

                String[] part = schNewBean.getRrule().split("UNTIL");
                until2Str = part[0] + "UNTIL=" + untilStr;

            } else {
                until2Str = schNewBean.getRrule() + ";UNTIL=" + untilStr;
            }
        }

        // The original series carries the cut rule into saveSchBean as oldSchNewBean, while sch_id
        // and mongo_id set to new make the edited form a separate schedule.
        schNewBean.setRrule(until2Str);
        sch_id = "new";
        mongo_id = "new";
        saveSchBean(schNewBean);
    }

    /**
     * 仅此日程：把所选日期加入原重复日程的EXDATE
     */
    private void saveRepeatOne() {
        // Without a selected day nothing is saved.
        if (StringUtil.isNull(sch_select_time)) {
            return;
        }

        String[] nowTimes = sch_select_time.split("-");
        Calendar nowCal = Calendar.getInstance();

        if (calendarDao == null) {
            calendarDao = new CalendarDao(context);
        }
        SchNewBean schNewBean = calendarDao.getSchOne(sch_id);
        String exdatStr = "";

        // Timed schedules exclude the selected day at the original start time of day; all-day ones
        // exclude local midnight of that day. Both are written as UTC stamps.
        if (schNewBean.getIsday().equalsIgnoreCase("0")) {

            //所选日期，保留原开始时刻
            nowCal.setTimeInMillis(StringUtil.parseLong(schNewBean.getSt()));
            nowCal.set(Calendar.YEAR, Integer.valueOf(nowTimes[0]));
            nowCal.set(Calendar.MONTH, Integer.valueOf(nowTimes[1]) - 1);
            nowCal.set(Calendar.DAY_OF_MONTH, Integer.valueOf(nowTimes[2]));
            exdatStr = DateUtil.getCalFromUtcMsTzid(nowCal.getTimeInMillis(), "UTC",
                    "yyyyMMdd'T'HHmm00'Z'");

        } else {
            nowCal.set(Calendar.YEAR, Integer.valueOf(nowTimes[0]));
            nowCal.set(Calendar.MONTH, Integer.valueOf(nowTimes[1]) - 1);
            nowCal.set(Calendar.DAY_OF_MONTH, Integer.valueOf(nowTimes[2]));
            nowCal.set(Calendar.HOUR_OF_DAY, 0);
            nowCal.set(Calendar.MINUTE, 0);
            nowCal.set(Calendar.MILLISECOND, 0);
            exdatStr = DateUtil.getCalFromUtcMsTzid(nowCal.getTimeInMillis(), "UTC",
                    "yyyyMMdd'T'HHmm00'Z'");
        }

        // Example: FREQ=WEEKLY becomes FREQ=WEEKLY, CRLF, EXDATE:stamp; a rule that already has an
        // EXDATE line gets a comma and the stamp appended at its end.
        if (schNewBean.getRrule().toUpperCase().contains("EXDATE")) {
            exdatStr = schNewBean.getRrule() + "," + exdatStr;
        } else {
            exdatStr = schNewBean.getRrule() + "\r\nEXDATE:" + exdatStr;
        }

        // As in saveRepeatFuture, the modified original is passed on and the edited occurrence is
        // saved as a new schedule.
        schNewBean.setRrule(exdatStr);
        sch_id = "new";
        mongo_id = "new";
        saveSchBean(schNewBean);

    }

    /**
     * Builds a SchNewBean from the editor and hands it to one of three commits. saveSchTime has to
     * run before sch_type is read for year, month, day and privacy. Participants decide ismeet and
     * userlst, alarms become alm_lst, repeat fields come from refun, redesc and rrule, and
     * pictures become schedule AttBeans. Loaded meetings and schedules with participants go to
     * saveMeetCommit, schedules for another user to saveSchCommitForFriend, and the rest to
     * saveSchCommit.
     */
    private void saveSchBean(final SchNewBean oldSchNewBean) {
        if (!LoginManager.INSTANCE.isLogined(context)) {
            ToastUtil.show(context, "请先重新登录", Toast.LENGTH_LONG);
            return;
        }
        // The progress dialog opened here is closed by saveSchTime on failure or by the commit
        // paths.
        showCustomProgressDialog(context, "", true, true);
        final SchNewBean schNewBean = new SchNewBean();
        schNewBean.setId(this.sch_id);
        schNewBean.setMongo_id(this.mongo_id);
        String title = StringUtil.getStrNoControlChar(sch_title_text.getText().toString().trim());
        schNewBean.setTitle(title);
        schNewBean.setStar(this.star);

        logStringBuilder.append("start;");
        logStringBuilder.append("name:" + schNewBean.getTitle() + ";");

        logStringBuilder.append("index=0;");
        // ismeet follows the current participants only; oldIsMeet still routes loaded meetings to
        // the meeting commit below.
        if (hx_members == null) {
            logStringBuilder.append("hx_members==null;");
            schNewBean.setIsmeet("0");
        } else {
            if (hx_members.length > 0) {
                logStringBuilder.append("hx_members.length > 0;");
                schNewBean.setIsmeet("1");
            } else {
                logStringBuilder.append("hx_members.length <= 0;");
                schNewBean.setIsmeet("0");
            }
        }
        schNewBean.setIs_cd(is_cd);
        schNewBean.setCt_json(ctJson);
        schNewBean.setTodo_id(sch_todo_id);
        schNewBean.setTodo_mong_id(sch_todo_mongoid);


        if (sch_isday) {
            schNewBean.setIsday("1");
        } else {
            schNewBean.setIsday("0");
        }

        if (!saveSchTime(schNewBean)) {
            return;
        }

        //重复时间设置
        schNewBean.setRefun(refun);
        schNewBean.setRedesc(redesc);
        //提醒时间设置
        schNewBean.setAlarm("0");
        // Example: alarms [0, 60] give alm_lst 0,60; an empty list stores -1.
        if (alarmList.size() > 0) {
            String alms = StringUtil.join(alarmList, ",");
            schNewBean.setAlm_lst(alms);
        } else {
            schNewBean.setAlm_lst("-1");
        }


        //提醒地址和描述
        schNewBean.setAddr(addr_textview.getText().toString());
        schNewBean.setDesc(redesc_textview.getText().toString().trim());

        //日程标签
        schNewBean.setFlaglst(flag);


        logStringBuilder.append("index=2;");
        if (hx_members == null) {
            logStringBuilder.append("hx_members.length == null;");
            schNewBean.setUserlst("");
            schNewBean.setUser_org_map("");
        } else {
            if (hx_members.length > 0) {
                logStringBuilder.append("hx_members.length > 0;");
                schNewBean.setUserlst(StringUtil.getVXUsers(hx_members));
                schNewBean.setUser_org_map(StringUtil.getVXUserOrgMap(hx_members));
            } else {
                logStringBuilder.append("hx_members.length <= 0;");
                schNewBean.setUserlst("");
                schNewBean.setUser_org_map("");
            }
        }
        // The device time zone id is stored with the times.
        Calendar cal = Calendar.getInstance();
        schNewBean.setTzid(cal.getTimeZone().getID());
        schNewBean.setRrule(rrule);
        long cre = System.currentTimeMillis();
        schNewBean.setC(cre);
        schNewBean.setM(cre);
        schNewBean.setSync_flag(0);

        // The owner is the signed-in user, whose id must be numeric text, or senderId when
        // creating for someone else.
        if (senderId == 0) {
            schNewBean.setUserid(Integer.parseInt(MyPreference.getInstance().getLoginUserId()));
        } else {
            schNewBean.setUserid(senderId);
        }
        schNewBean.setIsend(0);//是否是日程结束
        schNewBean.setMark_day_flag(0);
        //mark_day为空
        schNewBean.setMark_day("");

        if (schNewBean.getSch_type() == 1 || schNewBean.getSch_type() == 2) {
            // StringToLong with yyyy-MM-dd reads the date part of stime; year, month and day
            // record the schedule's first day.
            cal.setTimeInMillis(DateUtil.StringToLong(stime, "yyyy-MM-dd"));
            schNewBean.setYear(cal.get(Calendar.YEAR));
            schNewBean.setMonth(cal.get(Calendar.MONTH) + 1);
            schNewBean.setDay(cal.get(Calendar.DAY_OF_MONTH));//开始时间起算
        } else if (schNewBean.getSch_type() == 3) {
            cal.setTimeInMillis(DateUtil.StringToLong(etime, "yyyy-MM-dd"));
            schNewBean.setYear(cal.get(Calendar.YEAR));
            schNewBean.setMonth(cal.get(Calendar.MONTH) + 1);
            schNewBean.setDay(cal.get(Calendar.DAY_OF_MONTH));
        }


        // Schedules without times are saved as private.
        if (schNewBean.getSch_type() == 4) {
            schNewBean.setIspriv("1");
        } else {
            schNewBean.setIspriv(String.valueOf(ispri));
        }
        // isre is 0 for code 0 and 1 for any other code, including 5 and 6.
        if (refun.equalsIgnoreCase("0")) {
            schNewBean.setIsre(0);
        } else {
            schNewBean.setIsre(1);
        }


        //解析格式转换
        if (schNewBean.getSch_type() != 4) {
            String ct_json = schNewBean.getCt_json();
            if (StringUtil.isNotNull(ct_json)) {
                JSONArray jsonArray = JSON.parseArray(ct_json);
                if (jsonArray != null && jsonArray.size() > 0) {
                    StringBuilder stringBuilder = new StringBuilder(schNewBean.getDesc() == null ? "" : schNewBean.getDesc());
                    for (int i = 0; i < jsonArray.size(); i++) {
                        String desc = jsonArray.getJSONObject(i).getString("desc");
                        if (StringUtil.isNotNull(desc)) {
                            stringBuilder.append("\n");
                            stringBuilder.append(desc);
                        }
                    }
                    schNewBean.setDesc(stringBuilder.toString());
                }
                //不再传json
                schNewBean.setCt_json("");
            }
        }

        //处理图片
        List<AttBean> attBeanList = new ArrayList<>();
        if (sch_pictures != null) {
            for (LocalImageHelper.LocalFile picture : sch_pictures) {
                AttBean attBean = new AttBean();
                attBean.setTbl_name("schedule");
                attBean.setFile_type("table_img");
                attBean.setFlag(0);
                // l_path is null for pictures that only have a server URL.
                if (StringUtil.isNotNull(picture.getOriginalUri())) {
                    attBean.setL_path(picture.getOriginalUri());
                } else {
                    attBean.setL_path(null);
                }
                attBean.setHttp_path(picture.getHttpUrl());
                attBeanList.add(attBean);
            }
        }

        // 86,400,000 ms is 24 hours. Example: 09:00 to 09:00 the next day is exactly that and
        // loses its repeat, while 09:00 to 08:59 the next day keeps it. Only the bean changes, so
        // the editor still shows the repeat.
        long st_long = StringUtil.parseLong(schNewBean.getEt()) - StringUtil.parseLong(schNewBean.getSt());
        if (st_long >= 86400000L) {
            if (!refun.equalsIgnoreCase("0")) {
                schNewBean.setRefun("0");
                schNewBean.setIsre(0);
                schNewBean.setRedesc("不重复");
                schNewBean.setRrule("");
                ToastUtil.show(this, "跨天日程，重复设置无效", 1);
            }
        }


        // A loaded meeting goes to saveMeetCommit; otherwise ismeet 1 does too, a nonzero senderId
        // goes to the friend commit and the rest is saved locally. New and edited schedules follow
        // the same rules.
        if (oldIsMeet.equalsIgnoreCase("1")) {
            saveMeetCommit(schNewBean, attBeanList, oldSchNewBean);
        } else {
            if ("new".equalsIgnoreCase(sch_id)) {
                //创建日程
                if (schNewBean.getIsmeet().equalsIgnoreCase("1")) {
                    saveMeetCommit(schNewBean, attBeanList, oldSchNewBean);
                } else {
                    if (senderId != 0) {
                        saveSchCommitForFriend(schNewBean, attBeanList);
                    } else {
                        saveSchCommit(schNewBean, attBeanList, oldSchNewBean);
                    }

                }
            } else {
                //编辑日程
                if (schNewBean.getIsmeet().equalsIgnoreCase("1")) {
                    saveMeetCommit(schNewBean, attBeanList, oldSchNewBean);
                } else {
                    if (senderId != 0) {
                        saveSchCommitForFriend(schNewBean, attBeanList);
                    } else {
                        saveSchCommit(schNewBean, attBeanList, oldSchNewBean);
                    }
                }
            }
        }


    }

    private void saveSchBeanThread() {
        new Thread(() -> saveSchBeanInThread()).start();
    }

    /**
     * The start must not be after the end; equal times pass. Own schedules then go through the
     * conflict check, while friend schedules and schpow 303 skip it.
     */
    private void saveSchCheckTime() {
        if (!sch_isday) {
            //非全天日程
            if (DateUtil.StringToLong(stime, "yyyy-MM-dd HH:mm") <= DateUtil.StringToLong(etime, "yyyy-MM-dd HH:mm")) {
                //时间上正确
                if (senderId == 0 && schpow_friend_for_me != 303) {
                    checkSchedule();
                } else {
                    checkIsShowRepeat();
                }
            } else {
                //时间上不正确
                ToastUtil.show(context, "结束时间不能早于开始时间", Toast.LENGTH_SHORT);

            }
        } else {
            //全天日程
            if (DateUtil.StringToLong(stime, "yyyy-MM-dd") <= DateUtil.StringToLong(etime, "yyyy-MM-dd")) {
                //时间上正确
                if (senderId == 0 && schpow_friend_for_me != 303) {
                    checkSchedule();
                } else {
                    checkIsShowRepeat();
                }
            } else {
                //时间上不正确
                ToastUtil.show(context, "结束时间不能早于开始时间", Toast.LENGTH_SHORT);


            }
        }
    }

    /**
     * Local commit. For split edits the original's cut rule is written and synced first; then
     * SaveServerAndDb stores the new bean with its pictures and returns the local id, which
     * doSchAndFinsh treats as failure when it is -1.
     */
    private void saveSchCommit(SchNewBean schNewBean, List<AttBean> attBeanList, SchNewBean old) {


        if ((editType == 1 ||
                editType == 2) && old != null) {
            //更新数据库rrule
            calendarDao.updateRrule(old.getId(), old.getRrule());
            SchUtils.syncNewSchToServer(context, old, org_id);//同步服务器数据
        }

        int retInt = SaveServerAndDb.saveSchToServerAndDb(context, schNewBean, attBeanList, org_id);
        doSchAndFinsh(schNewBean, retInt);
    }

    /**
     * Friend commit: keeps copies in the wait_ fields and sends the bean under
     * newSchTodoAnndays_save_forFriend; onDataSucess writes the local row from them.
     */
    private void saveSchCommitForFriend(final SchNewBean schNewBean, List<AttBean> attBeanList) {
        if (wait_attBeanList != null) {
            wait_attBeanList.clear();
            wait_attBeanList.addAll(attBeanList);
        } else {
            wait_attBeanList = new ArrayList<>();
            wait_attBeanList.addAll(attBeanList);
        }

        if (wait_schNewBean != null) {
            wait_schNewBean = (SchNewBean) schNewBean.clone();
        } else {
            wait_schNewBean = new SchNewBean();
            wait_schNewBean = (SchNewBean) schNewBean.clone();
        }


        ServerUtil.saveSchedule(context, "newSchTodoAnndays_save_forFriend", schNewBean, null, null, org_id);
    }

    /**
     * Asks before saving an expired schedule that has participants or is made for another user,
     * with wording for each case; otherwise saves at once on a worker thread.
     */
    private void saveSchOverDialog() {
        CallbackHandler callbackhandler = new CallbackHandler(new Handler.Callback() {

            @Override
            public boolean handleMessage(Message msg) {

                if (msg.what == HandlerWhatsManage.HANDLER_YESORNO_RIGHT_WHAT) {
                    NewSchTodoAnndaysActivity.accessSaveSchBeanThread(NewSchTodoAnndaysActivity.this);
                }
                return true;
            }
        });

        String title;
        if (((hx_members == null || hx_members.length <= 0) ? 0 : 1) != 0) {
            if (checkIsOver()) {
                title = "日程已过期,保存并发给相关人员?";
                DialogUtil.showYesOrNoDialog(this, title, "取消", "确定",
                        callbackhandler);
            } else {
                saveSchBeanThread();
            }
        } else {
            if (senderId != 0) {
                if (checkIsOver()) {
                    title = "日程已过期,保存并发给好友?";
                    DialogUtil.showYesOrNoDialog(this, title, "取消", "确定",
                            callbackhandler);
                } else {
                    saveSchBeanThread();
                }
            } else {
                saveSchBeanThread();
            }

        }
    }

    /**
     * 检查日程保存的开始时间和结束时间是否合适
     */
    private boolean saveSchTime(SchNewBean schBean) {

        // Each branch sets sch_type and parses the chosen texts with or without time; 0 from
        // getUtcMs counts as a parse failure and stops the save with the dialog closed.
        if (sch_stime_select && sch_etime_select) {
            schBean.setSch_type(1);
            long st = 0, et = 0;
            if (!sch_isday) {
                st = DateUtil.getUtcMs(stime, "yyyy-MM-dd HH:mm");
                et = DateUtil.getUtcMs(etime, "yyyy-MM-dd HH:mm");
            } else {
                st = DateUtil.getUtcMs(stime, "yyyy-MM-dd");
                et = DateUtil.getUtcMs(etime, "yyyy-MM-dd");
            }
            if (st == 0) {
                ToastUtil.show(context, "保存失败", Toast.LENGTH_LONG);
                endDialog();
                return false;
            }
            if (et == 0) {
                ToastUtil.show(context, "保存失败", Toast.LENGTH_LONG);
                endDialog();
                return false;
            }
            schBean.setSt(String.valueOf(st));
            schBean.setEt(String.valueOf(et));

        } else if (sch_stime_select && !sch_etime_select) {
            schBean.setSch_type(2);
            long st = 0;
            if (!sch_isday) {
                st = DateUtil.getUtcMs(stime, "yyyy-MM-dd HH:mm");
            } else {
                st = DateUtil.getUtcMs(stime, "yyyy-MM-dd");
            }
            if (st == 0) {
                ToastUtil.show(context, "保存失败", Toast.LENGTH_LONG);
                endDialog();
                return false;
            }
            // With one end only, st and et both hold that time, so the schedule has zero length.
            schBean.setSt(String.valueOf(st));
            schBean.setEt(String.valueOf(st));

        } else if (!sch_stime_select && sch_etime_select) {
            //截止日期
            schBean.setSch_type(3);
            long st = 0;
            if (!sch_isday) {
                st = DateUtil.getUtcMs(etime, "yyyy-MM-dd HH:mm");
            } else {
                st = DateUtil.getUtcMs(etime, "yyyy-MM-dd");
            }
            if (st == 0) {
                ToastUtil.show(context, "保存失败", Toast.LENGTH_LONG);
                endDialog();
                return false;
            }
            schBean.setSt(String.valueOf(st));
            schBean.setEt(String.valueOf(st));
        } else if (!sch_stime_select && !sch_etime_select) {
            //生成TODO
            schBean.setSch_type(4);
            schBean.setSt("0");
            schBean.setEt("0");
            // Times 0 and alarms off; -1 in alarm and alm_lst means no alarm.
            schBean.setAlarm("-1");//-1表示关闭，0表示开启
            schBean.setAlm_lst("-1");
        }
        return true;
    }

    /**
     * 保存日程的语音输出结果
     */
    private void saveSchVoice(YuYiModel yuYiModel) {
        // Applies a speech result to the schedule: the recognized title in every case and, when
        // recognition succeeded, start and end rounded up to the next five-minute mark as in
        // initSchData, with both ends set and all-day off. Errors are uploaded through
        // BuglyManager.
        if (yuYiModel == null) {
            return;
        }
        try {
            showSchAllView();
            sch_title_text.setText(yuYiModel.getTitle());
            sch_title_text.setSelection(sch_title_text.length());
            if (yuYiModel.isSuccess()) {
                try {
                    // Example: recognized 14:02 to 15:00 becomes 14:05 to 15:00:01, shown and
                    // saved as 15:00.
                    CronExpression cronExpression = new CronExpression("* 0/5 * * * ?");
                    Date dateSt = cronExpression.getNextValidTimeAfter(new Date(yuYiModel.getSt()));
                    Date dateEt = cronExpression.getNextValidTimeAfter(new Date(yuYiModel.getEt()));
                    stime = DateUtil.formatToString(dateSt, "yyyy-MM-dd HH:mm");
                    etime = DateUtil.formatToString(dateEt, "yyyy-MM-dd HH:mm");

                    sch_stime_select = true;
                    sch_etime_select = true;
                    sch_isday = false;

                    // Redraw order: all-day icon, start row, end row, then alarm and repeat.
                    refreshIsDay();
                    refreshStimeView();
                    refreshEtimeView();
                    refreshAlarmView();
                    refreshRepeatView();
                } catch (Exception e) {
                    BuglyManager.INSTANCE.uploadExceptionToBugly(e);
                }
            }
        } catch (Exception ex) {
            BuglyManager.INSTANCE.uploadExceptionToBugly(ex);
        }
    }

    /**
     * 保存日程
     **/
    private void saveSchedule() {
        // Control characters are removed before the empty check.
        String title_text = sch_title_text.getText().toString().trim();
        title_text = StringUtil.getStrNoControlChar(title_text);
        if (StringUtil.isNotNull(title_text)) {
            // Both ends go through the order and conflict checks, neither end through the
            // confirmation that clears time-bound settings, and a single end straight to
            // checkIsShowRepeat.
            if (sch_stime_select && sch_etime_select) {
                //起止时间都选择了，检测起止时间
                saveSchCheckTime();
            } else {
                if (!sch_stime_select && !sch_etime_select) {
                    checkItemForStEt();
                } else {
                    checkIsShowRepeat();
                }
            }
        } else {
            ToastUtil.show(context, "请输入标题", Toast.LENGTH_SHORT);
        }
    }

    /**
     * 保存TODO的语音输出结果
     */
    private void saveTodoVoice(YuYiModel yuYiModel) {
        // Appends recognized text to the current body and shows the player when a recording path
        // is set.
        if (yuYiModel == null) {
            return;
        }
        String title = todo_title_edit.getText().toString();
        if (StringUtil.isNotNull(title)) {
            todo_title_edit.setText(title + yuYiModel.getTitle());
        } else {
            todo_title_edit.setText(yuYiModel.getTitle());
        }
        todo_title_edit.setSelection(todo_title_edit.length());

        if (StringUtil.isNotNull(todo_voice_path)) {
            handler.post(() -> showTodoVoicePlayer());
        }
    }

    /**
     * 删除选择的某个图片
     */
    private void schDelImage(int number) {
        // number is the grid position; the add cell is last, so positions of real pictures equal
        // their list indexes.
        if (!isEdit || schpow_friend_for_me == 303) {
            ToastUtil.showLengthLong(getString(R.string.member_edit_sch_notice));
            return;
        }
        if (sch_pictures != null && sch_pictures.size() > 0) {
            sch_pictures.remove(number);
            if (sch_pictures.size() >= MyPreference.getInstance().getIntValueBindUserId("sch_max_image_num", 3)) {
                schGridViewAdapter.clear();
                schGridViewAdapter.addBeas(sch_pictures);
            } else {
                List<LocalImageHelper.LocalFile> tempList = new ArrayList<>();
                tempList.addAll(sch_pictures);
                LocalImageHelper.LocalFile localFile;
                localFile = new LocalImageHelper.LocalFile();
                localFile.setOriginalUri(Constants.SCH_ADD_PICTURE);
                tempList.add(localFile);
                schGridViewAdapter.clear();
                schGridViewAdapter.addBeas(tempList);
            }
        }
    }

    /**
     * Star popup cell: stores its letter, redraws the star and closes the popup.
     */
    private class MyStarOnClickListener implements View.OnClickListener {
        private PopupWindow popupWindow;
        private String index_star;

        public MyStarOnClickListener(PopupWindow popupWindow, String star) {
            this.popupWindow = popupWindow;
            this.index_star = star;
        }

        @Override
        public void onClick(View arg0) {
            //show star image
            setStar(NewSchTodoAnndaysActivity.this, index_star);
            doRefreshStar(NewSchTodoAnndaysActivity.this);
            if (popupWindow != null) {
                if (popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
            }
        }
    }

    /**
     * Flag popup cell: stores its label, refreshFlag redraws it, then the popup closes.
     */
    private class MyFlagOnClickListener implements View.OnClickListener {
        private PopupWindow popupWindow;
        private String index_flag;

        public MyFlagOnClickListener(PopupWindow popupWindow, String flag) {
            this.popupWindow = popupWindow;
            this.index_flag = flag;
        }

        @Override
        public void onClick(View arg0) {
            //show flag color
            setFlag(NewSchTodoAnndaysActivity.this, index_flag);
            doRefreshFlag(NewSchTodoAnndaysActivity.this);
            //close popview
            if (popupWindow != null) {
                if (popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
            }
        }
    }

    /**
     * Sends each user in the server's direct_create_sch_list a chat message about the saved
     * schedule. The text depends on whether a local schedule existed, and the extension JSON names
     * the message type, the title and the ref, or the server id when there is no ref. Users whose
     * id gives no HX id are skipped.
     */
    private void sendSchList(String listJsonStr) {
        if (StringUtil.isNotNull(listJsonStr) && wait_schNewBean != null) {
            ArrayList<User> friend_vxIds = JSON.parseObject(listJsonStr, new TypeReference<ArrayList<User>>() {
            });
            if (friend_vxIds != null && friend_vxIds.size() > 0) {
                for (User tmpuser : friend_vxIds) {
                    String tmp_hx_id = StringUtil.getHXId(tmpuser.getId());
                    if (StringUtil.isNotNull(tmp_hx_id)) {
                        String send_msg_string = "";
                        if (!StringUtil.equalsIgnoreCase(sch_id, "new")) {
                            send_msg_string = "我给你修改了日程，请及时查看！";
                        } else {
                            send_msg_string = "我给你创建了日程，请及时查看！";
                        }
                        JSONObject ext_jsonobj = new JSONObject();
                        ext_jsonobj.put("wd_message_type", "wd_message_type_schedule");
                        ext_jsonobj.put("wd_schedule_title", wait_schNewBean.getTitle());
                        ext_jsonobj.put("txt_msgType", "");
                        ext_jsonobj.put("wd_schedule_mongoid", StringUtil.isNotNull(wait_schNewBean.getRef()) ? wait_schNewBean.getRef() : wait_schNewBean.getMongo_id());
                        ChatUtils.sendTextChatMsg(tmp_hx_id, send_msg_string, ext_jsonobj.toJSONString());
                    }
                }
            }

        }
    }

    /**
     * Tells the meeting owner, read from meet_json.owner, about a joiner's change. It runs only
     * for schedules with a ref, and the ref is sent as the schedule id.
     */
    private void sendToOwner() {
        //发送消息给会议主
        JSONObject dompojo = JSON.parseObject(wait_schNewBean.getMeet_json());
        if (dompojo != null) {
            JSONObject ownerobj = JSON.parseObject(dompojo.getString("owner"));
            if (ownerobj != null) {
                if (StringUtil.isNotNull(wait_schNewBean.getRef())) {
                    String tmp_hx_id = StringUtil.getHXId(ownerobj.getString("id"));
                    if (StringUtil.isNotNull(tmp_hx_id)) {
                        String send_to_owner_string = "";
                        if (!wait_schNewBean.getMongo_id().equalsIgnoreCase("new")) {
                            send_to_owner_string = "我给你调整了日程，请及时查看！";
                        } else {
                            send_to_owner_string = "我给你创建了日程，请及时查看！";
                        }
                        JSONObject ext_jsonobj = new JSONObject();
                        ext_jsonobj.put("wd_message_type", "wd_message_type_schedule_fri");
                        ext_jsonobj.put("wd_schedule_title", wait_schNewBean.getTitle());
                        ext_jsonobj.put("txt_msgType", "");
                        ext_jsonobj.put("wd_schedule_mongoid", wait_schNewBean.getRef());
                        ChatUtils.sendTextChatMsg(tmp_hx_id, send_to_owner_string, ext_jsonobj.toJSONString());
                    }
                }

            }
        }
    }

    /**
     * Tells the schedule's owner about the save when that owner is not the signed-in user;
     * upd_item_ref is the id sent in the extension.
     */
    private void sendToUser(String upd_item_ref) {
        //发送消息给用户
        if (wait_schNewBean.getUserid() != 0 && wait_schNewBean.getUserid() != IntegerUtil.valueOf(MyPreference.getInstance().getLoginUserId(), 0)) {
            String tmp_hx_id = StringUtil.getHXId(String.valueOf(wait_schNewBean.getUserid()));
            if (StringUtil.isNotNull(tmp_hx_id)) {
                String send_to_owner_string = "";
                if (!wait_schNewBean.getMongo_id().equalsIgnoreCase("new")) {
                    send_to_owner_string = "我给你调整了日程，请及时查看！";
                } else {
                    send_to_owner_string = "我给你创建了日程，请及时查看！";
                }
                JSONObject ext_jsonobj = new JSONObject();
                ext_jsonobj.put("wd_message_type", "wd_message_type_schedule_fri");
                ext_jsonobj.put("wd_schedule_title", wait_schNewBean.getTitle());
                ext_jsonobj.put("txt_msgType", "");
                ext_jsonobj.put("wd_schedule_mongoid", upd_item_ref);
                ChatUtils.sendTextChatMsg(tmp_hx_id, send_to_owner_string, ext_jsonobj.toJSONString());
            }
        }
    }

    /**
     * Copies the list into alarmList and builds the label from minute offsets: 0 is on time, -1 no
     * alarm, multiples of 1440 days, multiples of 60 hours, anything else minutes. Example: [0,
     * 1440, 90] reads on time, 1 day before, 90 minutes before, and 120 reads 2 hours before.
     */
    private void setAlarmText(List<String> alarmList_new) {
        if (alarmList_new != null && alarmList_new.size() > 0) {
            alarmList.clear();
            alarmList.addAll(alarmList_new);
            String alarm_text = "";
            for (String alarm_text_item : alarmList_new) {
                String show_text = "";
                int alarm_int = IntegerUtil.parseInt(alarm_text_item, 0);
                // 0 is tested before the divisibility checks, since 0 % 1440 is also 0.
                if (alarm_int == 0) {
                    show_text = "准点提醒";
                } else {
                    if (alarm_int == -1) {
                        show_text = "不提醒";
                    } else {
                        if (alarm_int % 1440 == 0) {
                            int day = alarm_int / 1440;
                            show_text = "提前" + day + "天";
                        } else {
                            if (alarm_int % 60 == 0) {
                                int hour = alarm_int / 60;
                                show_text = "提前" + hour + "小时";
                            } else {
                                show_text = "提前" + alarm_int + "分钟";
                            }
                        }
                    }
                }
                if (StringUtil.isNull(alarm_text)) {
                    alarm_text = show_text;
                } else {
                    alarm_text += ("," + show_text);
                }
            }
            alarm_textview.setText(alarm_text);
        } else {
            alarm_textview.setText("不提醒");
        }
    }

    private void setAnndaysAlarmText(List<String> alarmList_new) {
        String alarm_text_show = "";
        if (alarmList_new != null && alarmList_new.size() > 0) {
            anndaysAlarmList.clear();
            anndaysAlarmList.addAll(alarmList_new);
            for (String alarm_text : alarmList_new) {
                if (Constants.todoAlarmMap.get(alarm_text) != null) {
                    if (StringUtil.isNull(alarm_text_show)) {
                        alarm_text_show = (String) Constants.todoAlarmMap.get(alarm_text);
                    } else {
                        alarm_text_show += "," + (String) Constants.todoAlarmMap.get(alarm_text);
                    }
                }
            }
            anndays_alarm_textview.setText(alarm_text_show);
        } else {
            anndaysAlarmList.clear();
            anndays_alarm_textview.setText("");
        }
    }

    /**
     * A copy keeps the original times and records them in old_st and old_et so copySchBean can
     * tell whether anything changed.
     */
    private void setCopyTime(long old_st_new, long old_et_new) {
        if (!sch_isday) {
            old_st = old_st_new;
            old_et = old_et_new;
            stime = DateUtil.getStrFromUtcMs(old_st_new, "yyyy-MM-dd HH:mm");
            etime = DateUtil.getStrFromUtcMs(old_et_new, "yyyy-MM-dd HH:mm");
        } else {
            old_st = old_st_new;
            old_et = old_et_new;
            reSetAllDayTime(old_st_new, old_et_new);
        }
        //时间显示调整
        refreshStimeView();
        refreshEtimeView();
    }

    /**
     * Resolves a comma list of user ids into hx_members and the member label. The signed-in user
     * takes the stored name and avatar; others come from contacts, then the userlst array in
     * friend_list, then the stranger table, and finally a User built from the id alone. Org ids
     * come from org_id_s keyed by VX id, defaulting to 0. An empty list clears the members.
     */
    private void setMember(String member_list, String org_id_s, String friend_list) {
        if (StringUtil.isNull(member_list)) {
            hx_members = null;
            member_textview.setText("");
        } else {
            JSONObject orgidsobj;
            if (StringUtil.isNull(org_id_s)) {
                orgidsobj = new JSONObject();
            } else {
                orgidsobj = JSON.parseObject(org_id_s);
            }
            if (orgidsobj == null) {
                orgidsobj = new JSONObject();
            }
            // friend_list may be the server reply or meet_json; empty or unparsable text gives an
            // empty object without userlst.
            JSONObject dompojo = JSON.parseObject(friend_list);
            if (dompojo == null) {
                dompojo = new JSONObject();
            }
            List<String> user_strLst = StringUtil.strToList(member_list);
            List<User> user_list = new ArrayList<User>();
            UserDao userDao = new UserDao();
            Map<String, User> friend_mapFrom3URL = userDao.getContactList();
            String member_txt = "";
            for (String user_str : user_strLst) {
                String hx_id = StringUtil.getHXId(user_str);
                if (StringUtil.equalsIgnoreCase(hx_id, StringUtil.getHXId(UserUtils.getLoginUserId()))) {
                    if (member_txt.equalsIgnoreCase("")) {
                        member_txt = member_txt + MyPreference.getInstance().
                                getName();
                    } else {
                        member_txt = member_txt + "," + MyPreference.getInstance().
                                getName();
                    }
                    User jsonuser = new User(hx_id);
                    jsonuser.setNick(MyPreference.getInstance().
                            getName());
                    jsonuser.setAvatar(MyPreference.getInstance().
                            getUserImg());
                    String org_id = orgidsobj.getString(StringUtil.getVXId(hx_id));
                    jsonuser.setOrg_id(StringUtil.isNull(org_id) ? "0" : org_id);
                    user_list.add(jsonuser);
                } else {
                    User user = friend_mapFrom3URL.get(hx_id);
                    if (user == null) {
                        JSONArray userlst = dompojo.getJSONArray("userlst");
                        for (int j = 0; j < (userlst == null ? 0 : userlst.size()); j++) {
                            JSONObject jsonuser = (JSONObject) (userlst.get(j));
                            if (StringUtil.equalsIgnoreCase(hx_id, StringUtil.getHXId(jsonuser.getString("id")))) {
                                user = new User(StringUtil.getHXId(jsonuser.getString("id")));
                                user.setNick(jsonuser.getString("name"));
                                user.setAvatar(jsonuser.getString("img"));
                                String org_id = orgidsobj.getString(StringUtil.getVXId(hx_id));
                                user.setOrg_id(StringUtil.isNull(org_id) ? "0" : org_id);
                                break;
                            }
                        }
                        if (user == null) {
                            StrangerDao mStrangerDao = new StrangerDao();
                            user = mStrangerDao.getStrangerOne(hx_id);
                            if (user == null) {
                                user = new User(hx_id);
                            }
                            String org_id = orgidsobj.getString(StringUtil.getVXId(hx_id));
                            user.setOrg_id(StringUtil.isNull(org_id) ? "0" : org_id);
                        }
                    }
                    if (!member_txt.equalsIgnoreCase("")) {
                        member_txt = member_txt + "," + user.getNick();
                    } else {
                        member_txt = member_txt + user.getNick();
                    }
                    user_list.add(user);
                }
            }
            // The array is replaced in one step after the loop.
            hx_members = new User[user_list.size()];
            hx_members = (User[]) user_list.toArray(hx_members);
            member_textview.setText(member_txt);
        }
    }

    /**
     * Moves a repeating schedule's occurrence to the selected day: the original start keeps its
     * time of day on the new date and the end is start plus the original length. Example: an
     * original 09:00 to 10:30 (5,400,000 ms) becomes 09:00 to 10:30 on the selected day. Both
     * values also become old_st and old_et for change detection.
     */
    private void setNewStAndEt(Calendar st_calendar, Calendar et_calendar, long misSecond, String[] new_ttt) {
        if (!sch_isday) {
            st_calendar.set(Calendar.YEAR, Integer.valueOf(new_ttt[0]).intValue());
            st_calendar.set(Calendar.MONTH, Integer.valueOf(new_ttt[1]).intValue() - 1);
            st_calendar.set(Calendar.DAY_OF_MONTH, Integer.valueOf(new_ttt[2]).intValue());
            et_calendar.setTimeInMillis(st_calendar.getTimeInMillis() + misSecond);
            old_st = st_calendar.getTimeInMillis();
            old_et = et_calendar.getTimeInMillis();
            stime = DateUtil.getStrFromUtcMs(st_calendar.getTimeInMillis(), "yyyy-MM-dd HH:mm");
            etime = DateUtil.getStrFromUtcMs(et_calendar.getTimeInMillis(), "yyyy-MM-dd HH:mm");
        } else {
            st_calendar.set(Calendar.YEAR, Integer.valueOf(new_ttt[0]).intValue());
            st_calendar.set(Calendar.MONTH, Integer.valueOf(new_ttt[1]).intValue() - 1);
            st_calendar.set(Calendar.DAY_OF_MONTH, Integer.valueOf(new_ttt[2]).intValue());
            et_calendar.setTimeInMillis(st_calendar.getTimeInMillis() + misSecond);
            old_st = st_calendar.getTimeInMillis();
            old_et = et_calendar.getTimeInMillis();
            reSetAllDayTime(st_calendar.getTimeInMillis(), et_calendar.getTimeInMillis());
        }
        //时间显示调整
        refreshStimeView();
        refreshEtimeView();
    }

    /**
     * Plain edit: shows the stored times, using now for a missing start and now plus one hour for
     * a missing end.
     */
    private void setOldStAndEt(long st_time, long et_time) {
        try {
            if (st_time == 0) {
                st_time = Calendar.getInstance().getTimeInMillis();
            }
            if (et_time == 0) {
                et_time = Calendar.getInstance().getTimeInMillis() + 60 * 60 * 1000;//first setting is +1 hrs
            }
            if (!sch_isday) {
                stime = DateUtil.getStrFromUtcMs(st_time, "yyyy-MM-dd HH:mm");
                etime = DateUtil.getStrFromUtcMs(et_time, "yyyy-MM-dd HH:mm");
            } else {
                reSetAllDayTime(st_time, et_time);
            }
            //时间显示调整
            refreshStimeView();
            refreshEtimeView();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Used during init when a meeting cannot be synced: marks the screen offline, disables the
     * member row and shows the network error bar.
     */
    private void showEditErrorItem() {
        isNetWork = false;
        sch_member_view.setClickable(false);
        if (error_item != null) {
            errorText.setText(getResources().getString(R.string.network_error_meet_toast));
            errorImageview.setVisibility(View.VISIBLE);
            error_item.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Called from worker threads and reply handlers, so it posts to the UI thread; unlike
     * showEditErrorItem it leaves the member row clickable.
     */
    private void showErrorItem() {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                isNetWork = false;
                sch_member_view.setClickable(true);
                if (error_item != null) {
                    errorText.setText(getResources().getString(R.string.network_error_meet_toast));
                    errorImageview.setVisibility(View.VISIBLE);
                    error_item.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * show sch flag popwindow
     *
     * @param view
     */
    private void showFlagPopview(View view) {
        // Flag popup 75 dp wide and 205 dp tall under the flag row; the window is dimmed to 0.6
        // while it is open and restored on dismiss.
        Window window = getWindow();
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View contentView = inflater.inflate(R.layout.show_sch_flag_popview, null);
        PopupWindow popupWindow = new PopupWindow(contentView);
        popupWindow.setWidth(DensityUtil.dip2px(context, 75));
        popupWindow.setHeight(DensityUtil.dip2px(context, 185 + 20));
        contentView.findViewById(R.id.sch_pop_work_layout).setOnClickListener(
                new MyFlagOnClickListener(popupWindow, getResources().getString(R.string.new_sch_flag_work)));
        contentView.findViewById(R.id.sch_pop_life_layout).setOnClickListener(
                new MyFlagOnClickListener(popupWindow, getResources().getString(R.string.new_sch_flag_life)));
        contentView.findViewById(R.id.sch_pop_studay_layout).setOnClickListener(
                new MyFlagOnClickListener(popupWindow, getResources().getString(R.string.new_sch_flag_studay)));
        contentView.findViewById(R.id.sch_pop_yundong_layout).setOnClickListener(
                new MyFlagOnClickListener(popupWindow, getResources().getString(R.string.new_sch_flag_yundong)));

        popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // 设置弹完窗外面可点击
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        // 如果不设置PopupWindow的背景，无论是点击外部区域还是Back键都无法dismiss，所以我们可以安全的进行下一个操作。
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        // 设置背景颜色变暗
        AppUtils.backgroundAlpha(0.6f, window);

        // 在底部显示
        int[] location = new int[2];
        // Example: a view at screen y 400 with height 60 opens the popup at y 460.
        view.getLocationOnScreen(location);// 获取点击View的坐标
        int x = location[0];//popupWindow对X轴偏移量
        int y = location[1] + view.getHeight();//popupWindow对y轴偏移量
        // With Gravity.NO_GRAVITY, x and y are screen coordinates. The popup opens
        // left-aligned directly under the tapped view.
        popupWindow.showAtLocation(view, Gravity.NO_GRAVITY, x, y);
        // 设置popupWindow消失监听
        popupWindow.setOnDismissListener(() -> AppUtils.backgroundAlpha(1f, window));
    }

    /**
     * show sch all view.
     */
    private void showSchAllView() {
        // Hides the keyboard and expands the optional schedule rows and bottom buttons.
        me.yokeyword.fragmentation.SupportHelper.hideSoftInput(sch_title_text);
        more_view.setVisibility(View.GONE);
        more_all_view.setVisibility(View.VISIBLE);
        bottom_layout.setVisibility(View.VISIBLE);
    }

    /**
     * Keyboard display
     */
    private void showSoftInput() {
        if (onlyIndex == onlyIndex_jishi) {
            me.yokeyword.fragmentation.SupportHelper.showSoftInput(todo_biaoti_edit);
        } else {
            if (onlyIndex == onlyIndex_annday) {
                me.yokeyword.fragmentation.SupportHelper.showSoftInput(anndays_edit);
            } else {
                me.yokeyword.fragmentation.SupportHelper.showSoftInput(sch_title_text);
            }
        }
    }

    /**
     * 显示popview对话框 选择日程星级
     *
     * @param view
     */
    private void showStarPopview(View view) {
        // Star popup 140 dp wide, dimmed and placed like the flag popup.
        Window window = getWindow();
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View contentView = inflater.inflate(R.layout.show_sch_star_popview, null);
        PopupWindow popupWindow = new PopupWindow(contentView);
        popupWindow.setWidth(DensityUtil.dip2px(context, 140));
        popupWindow.setHeight(DensityUtil.dip2px(context, 185 + 20));
        contentView.findViewById(R.id.sch_star_a_layout).setOnClickListener(
                new MyStarOnClickListener(popupWindow, "A"));
        contentView.findViewById(R.id.sch_star_b_layout).setOnClickListener(
                new MyStarOnClickListener(popupWindow, "B"));
        contentView.findViewById(R.id.sch_star_c_layout).setOnClickListener(
                new MyStarOnClickListener(popupWindow, "C"));
        contentView.findViewById(R.id.sch_star_d_layout).setOnClickListener(
                new MyStarOnClickListener(popupWindow, "D"));

        popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // 设置弹完窗外面可点击
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        // 如果不设置PopupWindow的背景，无论是点击外部区域还是Back键都无法dismiss，所以我们可以安全的进行下一个操作。
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        // 设置背景颜色变暗
        AppUtils.backgroundAlpha(0.6f, window);

        // 在底部显示
        int[] location = new int[2];
        view.getLocationOnScreen(location);// 获取点击View的坐标
        int x = location[0];//popupWindow对X轴偏移量
        int y = location[1] + view.getHeight();//popupWindow对y轴偏移量
        popupWindow.showAtLocation(view, Gravity.NO_GRAVITY, x, y);
        // 设置popupWindow消失监听
        popupWindow.setOnDismissListener(() -> AppUtils.backgroundAlpha(1f, window));
    }

    /**
     * check guide userguide for dialog create schedule.
     */
    private boolean showUserGuide() {
        // The creation guide appears on the schedule page of the three-page mode while the
        // NEWUSER_GUIDE_CREATESCH preference is false; true stops onResume from starting voice
        // input in the same pass.
        if (onlyIndex == 0 && currIndex == 0 &&
                MyPreference.getInstance().getBooleanValue(
                        "NEWUSER_GUIDE_CREATESCH", false) == false) {
            //show guide dialog
            GuideDialogUtils.showCreateSchGuideDialog(this);
            return true;
        } else {
            return false;
        }
    }

    static ScrollViewExtend getTodoScrollview(NewSchTodoAnndaysActivity activity) {
        return activity.todoScrollview;
    }

    /**
     * Opens the start and end picker on tab 1 (start) or 2 (end) with the current flags and texts.
     * The six-argument callback writes the new flags and texts, then redraws in order: all-day
     * icon, start row (which may move the start before the end), end row (which may move the end
     * after the start), alarms and repeat.
     */
    private void timeSelect(int stimetcurrindex) {
        DialogUtil.showTimeChooseDialog(context, false, sch_isday, true, stimetcurrindex, sch_stime_select, sch_etime_select, false, stime, etime, 5, new DialogUtil.showTimeChoose() {
            @Override
            public void showTimeChooseLinster(boolean stime_select, boolean etime_select, boolean isday, boolean isreset, String _stime, String _etime) {
                setSchStimeSelect(NewSchTodoAnndaysActivity.this, stime_select);
                setSchEtimeSelect(NewSchTodoAnndaysActivity.this, etime_select);
                setSchIsday(NewSchTodoAnndaysActivity.this, isday);

                if (isday) {//如果全天
                    // keep the time part of the previous value, only the date changes
                    if (accessSchStimeSelect(NewSchTodoAnndaysActivity.this)) {
                        String[] stimesplit = getStime(NewSchTodoAnndaysActivity.this).split(" ");
                        if (stimesplit.length >= 2) {
                            setStime(NewSchTodoAnndaysActivity.this, _stime + " " + stimesplit[1]);
                        } else {
                            setStime(NewSchTodoAnndaysActivity.this, _stime);
                        }
                    }

                    if (isSchEtimeSelect(NewSchTodoAnndaysActivity.this)) {
                        String[] etimesplit = getEtime(NewSchTodoAnndaysActivity.this).split(" ");
                        if (etimesplit.length >= 2) {
                            setEtime(NewSchTodoAnndaysActivity.this, _etime + " " + etimesplit[1]);
                        } else {
                            setEtime(NewSchTodoAnndaysActivity.this, _etime);
                        }
                    }
                } else {
                    if (accessSchStimeSelect(NewSchTodoAnndaysActivity.this)) {
                        setStime(NewSchTodoAnndaysActivity.this, _stime);
                    }

                    if (isSchEtimeSelect(NewSchTodoAnndaysActivity.this)) {
                        setEtime(NewSchTodoAnndaysActivity.this, _etime);
                    }
                }
                doRefreshIsDay(NewSchTodoAnndaysActivity.this);
                accessRefreshStimeView(NewSchTodoAnndaysActivity.this);
                doRefreshEtimeView(NewSchTodoAnndaysActivity.this);
                doRefreshAlarmView(NewSchTodoAnndaysActivity.this);
                doRefreshRepeatView(NewSchTodoAnndaysActivity.this);
            }

            // With start/end selection on, the dialog answers only through the six-argument call.
            @Override
            public void showTimeChooseLinster(boolean isLunar, String timeString) {
            }

            @Override
            public void showTimeChooseLinster(boolean isLunar, String timeString, int yinsi) {
            }
        });
    }

    private void todoDelImage(int position) {
        if (todo_pictures != null)
            if (todo_pictures.size() > 0) {
                todo_pictures.remove(position);

                if (todo_pictures.size() >= MyPreference.getInstance().getIntValueBindUserId("todo_max_image_num", 3)) {
                    todoGridViewAdapter.clear();
                    todoGridViewAdapter.addBeas(todo_pictures);
                } else {
                    // below the limit: append the "add picture" placeholder
                    List<LocalImageHelper.LocalFile> tempImages = new ArrayList<LocalImageHelper.LocalFile>();
                    tempImages.addAll(todo_pictures);
                    LocalImageHelper.LocalFile localFile = new LocalImageHelper.LocalFile();
                    localFile.setOriginalUri(Constants.SCH_ADD_PICTURE);
                    tempImages.add(localFile);
                    todoGridViewAdapter.clear();
                    todoGridViewAdapter.addBeas(tempImages);
                }
            }
    }

    private void todoSave() {
        TodoBean todoBean = new TodoBean();
        todoBean.setPkid(todo_id);
        todoBean.setC(todo_time);
        todoBean.setM(todo_time);
        todoBean.setMongo_id(todo_mongo_id);
        todoBean.setTitle(todo_title_edit.getText().toString().trim());
        todoBean.setBiaoti(todo_biaoti_edit.getText().toString().trim());
        todoBean.setSync_flag(0);
        todoBean.setType(todo_type);

        List<AttBean> attbean_ls = new ArrayList<AttBean>();
        if (StringUtil.isNotNull(todo_voice_path)) {
            AttBean att = new AttBean();
            att.setTbl_name("vx_todo");
            att.setFile_type("table_voice");
            att.setFlag(0);
            att.setL_path(todo_voice_path);
            att.setHttp_path(todo_http_voice_path);
            attbean_ls.add(att);
        }

        if (todo_pictures != null)
            for (LocalImageHelper.LocalFile item : todo_pictures) {
                AttBean att = new AttBean();
                att.setTbl_name("vx_todo");
                att.setFile_type("table_img");
                att.setFlag(0);
                // Pictures are stored by local URI only; no server URL is attached here.
                att.setL_path(item.getOriginalUri());
                attbean_ls.add(att);
            }

        todoBean.setVer(AppUtils.getVersionForSpecialFormate());
        //保存
        DoTodo.saveTodo(context, todoBean, attbean_ls);

        //刷新日历
        if (MainActivity.instance != null)
            MainActivity.instance.RefreshCalendarToDate(null, CalendarUtils.getYearOfToday(), CalendarUtils.getMonthOfYear(), CalendarUtils.getDayOfMonth());

        org.greenrobot.eventbus.EventBus.getDefault().post(new EventBusModel(24, todoBean));
        finish();
    }

    @Override
    public void initData() {
        initSchData();
        initTodoData();
        initAnndaysData();
    }

    static LinearLayout getTodoScrollviewInnerView(NewSchTodoAnndaysActivity activity) {
        return activity.todoScrollviewInnerView;
    }

    static EditText getTodoBiaotiEdit(NewSchTodoAnndaysActivity activity) {
        return activity.todo_biaoti_edit;
    }

    static int getTodoId(NewSchTodoAnndaysActivity activity) {
        return activity.todo_id;
    }

    static TextView getTodoNumTextview(NewSchTodoAnndaysActivity activity) {
        return activity.todo_num_textview;
    }

    static TextView getTodoTextview(NewSchTodoAnndaysActivity activity) {
        return activity.todo_textview;
    }

    static EditText getTodoTitleEdit(NewSchTodoAnndaysActivity activity) {
        return activity.todo_title_edit;
    }

    /**
     * Results of the pickers opened from this screen. Most branches need data; picture preview
     * results are handled after them. For request 6 the new participants arrive as a Parcelable
     * array under newmembers, and none gives a zero-length array, which saveSchBean treats as no
     * participants.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data != null) {
            if (resultCode == RESULT_OK && requestCode == 6) {//参与人
                Members.clear();
                Parcelable[] members = null;
                if (data.getSerializableExtra("newmembers") != null) {
                    if (data.getSerializableExtra("newmembers") instanceof Parcelable[]) {
                        members = (Parcelable[]) data.getSerializableExtra("newmembers");
                    }
                }
                hx_members = null;
                if (members != null && members.length > 0) {
                    hx_members = new User[members.length];
                    for (int i = 0; i < members.length; i++) {
                        hx_members[i] = (User) members[i];
                    }
                }
                if (hx_members == null) {
                    hx_members = new User[0];
                }

                String msg = "";
                for (int j = 0; j < hx_members.length; j++) {
                    User hxid = hx_members[j];
                    if (msg.equalsIgnoreCase("")) {
                        // The label uses nick, falling back to nickname when nick is empty.
                        if (StringUtil.isEmpty(hxid.getNick()))
                            msg = msg + hxid.getNickname();
                        else
                            msg = msg + hxid.getNick();
                    } else {
                        if (StringUtil.isEmpty(hxid.getNick()))
                            msg = msg + "," + hxid.getNickname();
                        else
                            msg = msg + "," + hxid.getNick();
                    }
                }
                member_textview.setText(msg);
            } else if (requestCode == 5) {//地址
                String addr = data.getStringExtra("addr");
                addr_textview.setText(addr);
            } else if (requestCode == IntentCodeManager.REQUEST_CODE_SCH_REDESC) {
                String redesc = data.getStringExtra("redesc");
                redesc_textview.setText(redesc);
            } else if (requestCode == IntentCodeManager.REQUEST_CODE_SCH_ALARM) {
                String alarm = data.getStringExtra("alarm");
                setAlarmText(StringUtil.strToList(alarm));
            } else if (requestCode == IntentCodeManager.REQUEST_CODE_SCH_Repeat) {
                // A null code means no repeat. Only code 6 brings its own rule and label; other
                // codes are rebuilt by changeRepeate from the current time.
                String refun_new = data.getStringExtra("refun");
                if (StringUtil.isNull(refun_new)) {
                    refun_new = "0";
                }
                refun = refun_new;
                String redesc_new = "";
                String rrule_new = "";
                if (refun.equalsIgnoreCase("6")) {
                    redesc_new = data.getStringExtra("redesc");
                    rrule_new = data.getStringExtra("rrule");
                    redesc = redesc_new;
                    rrule = rrule_new;
                }
                changeRepeate();
            } else if (requestCode == IntentCodeManager.REQUEST_CODE_ANNDAYS_ALARM) {
                String alarm = data.getStringExtra("alarm");
                setAnndaysAlarmText(StringUtil.strToList(alarm));
            } else if (requestCode == IntentCodeManager.REQUEST_CODE_ANNDAY_REDESC) {
                String redesc = data.getStringExtra("redesc");
                anndays_desc_textview.setText(redesc);
            } else if (requestCode == IntentCodeManager.REQUEST_CODE_SELECT_TODO) {
                sch_todo_id = data.getStringExtra("sch_todo_id");
                sch_todo_mongoid = data.getStringExtra("sch_todo_mongid");
                String select_title = data.getStringExtra("select_title");
                fujian_textview.setText(select_title);
            } else if (requestCode == IntentCodeManager.REQUEST_CODE_TODOVOICE) {
                // A fresh recording is local only, so the server URL is cleared before the
                // recognized text is appended.
                todo_voice_path = data.getStringExtra("voice_path");
                todo_http_voice_path = "";

                YuYiModel yuyimodel = (YuYiModel) data.getSerializableExtra("YuYiModel");
                saveTodoVoice(yuyimodel);
            } else if (requestCode == IntentCodeManager.REQUEST_CODE_SCHVOICE) {
                YuYiModel yuyimodel = (YuYiModel) data.getSerializableExtra("YuYiModel");
                saveSchVoice(yuyimodel);
            }

        }

        // Preview results carry the kept pictures; the add cell is appended while below the limit.
        if (requestCode == IntentCodeManager.REQUEST_CODE_GETIMAGE_DEL) {
            List<LocalImageHelper.LocalFile> tmps = (List<LocalImageHelper.LocalFile>) data.getSerializableExtra("pictures_ls");
            sch_pictures.clear();
            sch_pictures.addAll(tmps);
            if (sch_pictures.size() >= MyPreference.getInstance().getIntValueBindUserId("sch_max_image_num", 3)) {
                schGridViewAdapter.clear();
                schGridViewAdapter.addBeas(sch_pictures);
            } else {
                LocalImageHelper.LocalFile localFile = new LocalImageHelper.LocalFile();
                localFile.setOriginalUri(Constants.SCH_ADD_PICTURE);
                tmps.add(localFile);
                schGridViewAdapter.clear();
                schGridViewAdapter.addBeas(tmps);
            }


        } else if (requestCode == IntentCodeManager.REQUEST_CODE_GETIMAGE_MEMO_DEL) {
            List<LocalImageHelper.LocalFile> tmps = (List<LocalImageHelper.LocalFile>) data.getSerializableExtra("pictures_ls");
            todo_pictures.clear();
            todo_pictures.addAll(tmps);
            if (todo_pictures.size() >= MyPreference.getInstance().getIntValueBindUserId("todo_max_image_num", 3)) {
                todoGridViewAdapter.clear();
                todoGridViewAdapter.addBeas(todo_pictures);
            } else {
                LocalImageHelper.LocalFile localFile = new LocalImageHelper.LocalFile();
                localFile.setOriginalUri(Constants.SCH_ADD_PICTURE);
                tmps.add(localFile);
                todoGridViewAdapter.clear();
                todoGridViewAdapter.addBeas(tmps);
            }
        }
    }

    @Override
    public void onBackPressedSupport() {
        hideSoftInput();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                boolean repeatDialog = false;
                boolean isEmptyOfSchTitle_ = false;
                if (isNetWork(NewSchTodoAnndaysActivity.this)) {
                    if ((getOnlyIndex(NewSchTodoAnndaysActivity.this) == 0 && getCurrIndex(NewSchTodoAnndaysActivity.this) == 0) || getOnlyIndex(NewSchTodoAnndaysActivity.this) == 1) {
                        String title = accessSchTitleText(NewSchTodoAnndaysActivity.this).getText().toString().trim();
                        String con = StringUtil.getStrNoControlChar(title);
                        // For schedules the title is trimmed and stripped of control characters
                        // before the test.
                        isEmptyOfSchTitle_ = StringUtil.isNotNull(con);
                        repeatDialog = isEmptyOfSchTitle_;
                    } else if ((getOnlyIndex(NewSchTodoAnndaysActivity.this) == 0 && getCurrIndex(NewSchTodoAnndaysActivity.this) == 1) || getOnlyIndex(NewSchTodoAnndaysActivity.this) == 2) {
                        String todoTitle = getTodoTitleEdit(NewSchTodoAnndaysActivity.this).getText().toString();
                        String todoBiaoti = getTodoBiaotiEdit(NewSchTodoAnndaysActivity.this).getText().toString();
                        boolean hasTodoText = ((StringUtil.isNotNull(todoTitle) && StringUtil.isNotNull(todoTitle.trim()))
                                || (StringUtil.isNotNull(todoBiaoti) && StringUtil.isNotNull(todoBiaoti.trim())));
                        // in show mode the todo is not asked to be saved
                        if (!getIntent().getBooleanExtra("isShow", false)) {
                            repeatDialog = hasTodoText;
                        }
                    } else if ((getOnlyIndex(NewSchTodoAnndaysActivity.this) == 0 && getCurrIndex(NewSchTodoAnndaysActivity.this) == 2) || getOnlyIndex(NewSchTodoAnndaysActivity.this) == 3) {
                        String annday_dec = getAnndaysEdit(NewSchTodoAnndaysActivity.this).getText().toString();
                        repeatDialog = (StringUtil.isNotNull(annday_dec) && StringUtil.isNotNull(annday_dec.trim()));
                    }
                }

                if (repeatDialog) {
                    callIsSaveEdit(NewSchTodoAnndaysActivity.this);
                } else {
                    finish();
                }
            }
        }, 100);
    }

    @Override
    public void onClick(View view) {
        // Handles taps for all three pages and the header; actionAfterInit and
        // direct_to_yunyin_action also call it with a bare View carrying the voice button id.
        switch (view.getId()) {
            case R.id.melvalor_new_star_imageview:
                // Star and alarm are allowed with edit rights, schpow 303 or the is_also flag.
                if (isEdit || schpow_friend_for_me == 303 || schpow_friend_for_me_is_also) {
                    showStarPopview(star_imageview);
                    MtaManager.getInstance(context).trackCustomEvent(context,"event26","建日程里的重要级");
                } else {
                    ToastUtil.showLengthLong(getResources().getString(R.string.member_edit_sch_notice));
                }
                break;
            case R.id.melvalor_new_alarm_layout:
                if (isEdit || schpow_friend_for_me == 303 || schpow_friend_for_me_is_also) {
                    Intent intent = new Intent(NewSchTodoAnndaysActivity.this, ScheduleAlarmActivity.class);
                    // alm_type is 0 for own schedules and 2 for schedules made for someone else;
                    // anniversaries use 3.
                    if (senderId == 0) {
                        intent.putExtra("alm_type", 0);
                    } else {
                        intent.putExtra("alm_type", 2);
                    }
                    intent.putExtra("alm_lst", StringUtil.join(alarmList, ","));
                    intent.putExtra("intent_code", IntentCodeManager.REQUEST_CODE_SCH_ALARM);
                    startActivityForResult(intent, IntentCodeManager.REQUEST_CODE_SCH_ALARM);
                    MtaManager.getInstance(context).trackCustomEvent(context,"event27","建日程里的提醒");
                } else {
                    ToastUtil.showLengthLong(getResources().getString(R.string.member_edit_sch_notice));
                }
                break;
            case R.id.melvalor_new_repeat_layout:
                // 重复点击处理
                repeatClick();
                break;
            // Toggles between 0 (public) and 1 (private).
            case R.id.melvalor_new_ispri_imageview:
                if (ispri == 0) {
                    ispri = 1;
                } else {
                    ispri = 0;
                }
                refreshPriView();
                break;
            case R.id.melvalor_new_save_layout:
            case R.id.melvalor_new_bottom_save:
                hideSoftInput();
                // Save runs 100 ms after the keyboard is hidden.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        NewSchTodoAnndaysActivity.accessSave(NewSchTodoAnndaysActivity.this);
                    }
                }, 100);
                break;
            case R.id.melvalor_new_flag_layout:
                showFlagPopview(flag_layout);
                break;
            case R.id.melvalor_new_pic_layout:
                // Pictures can be added only while editable, not under schpow 303 and below the
                // limit; at the limit the toast names it.
                if (isEdit && schpow_friend_for_me != 303) {
                    if (sch_pictures == null || sch_pictures.size() >= MyPreference.getInstance().getIntValueBindUserId( "sch_max_image_num",3)) {
                        ToastUtil.show(context, "最多可添加"+MyPreference.getInstance().getIntValueBindUserId( "sch_max_image_num",3)+"张图片", 1);
                    } else {
                        selectPicActionType = 1;
                        ImagePicker.pickImages(NewSchTodoAnndaysActivity.this, MyPreference.getInstance().getIntValueBindUserId( "sch_max_image_num",3)-sch_pictures.size(), NewSchTodoAnndaysActivity.this);
                    }
                    MtaManager.getInstance(context).trackCustomEvent(context,"event30","建日程里的图片");
                } else {
                    ToastUtil.showLengthLong(getResources().getString(R.string.member_edit_sch_notice));
                }
                break;
            case R.id.melvalor_new_redesc_layout:
                Intent it = new Intent(NewSchTodoAnndaysActivity.this, SchRedescActivity.class);
                it.putExtra("redesc", redesc_textview.getText().toString());
                startActivityForResult(it, IntentCodeManager.REQUEST_CODE_SCH_REDESC);
                break;
            case R.id.melvalor_new_bottom_cancel:
            case R.id.melvalor_new_anndays_bottom_cancel:
            case R.id.melvalor_new_todo_bottom_cancel:
            case R.id.new_sch_todo_anndays_back_layout:
                onBackPressedSupport();
                break;

            case R.id.melvalor_new_member_layout:
                memberClick();
                break;
            case R.id.melvalor_new_todo_type_textview:
                showTodoTypeWindow(todo_type_textview);
                break;

            case R.id.new_sch_isday_layout: // 全天
                // Toggling all-day redraws both rows; the stored texts are not rewritten here and
                // are parsed with the pattern of the new mode.
                if (sch_isday) {
                    sch_isday = false;
                } else {
                    sch_isday = true;
                }
                refreshIsDay();
                // 操作开始时间
                refreshStimeView();
                // 刷新结束时间
                refreshEtimeView();
                break;
            case R.id.new_sch_stime_layout:
                // 键盘消失
                hideSoftInput();
                // 开始时间记录
                if (!sch_stime_select) {
                    if (sch_etime_select) {
                        if (sch_isday) {
                            // Seeding a start when it was off: all-day copies the end, timed uses
                            // the end minus one hour (end 10:15 gives start 09:15), and with no
                            // end the current time is used.
                            stime = etime;
                        } else {
                            Calendar cc2 = DateUtil.StringToDate(etime, "yyyy-MM-dd HH:mm");
                            if (cc2 != null) {
                                cc2.add(Calendar.HOUR_OF_DAY, -1);
                                int y = cc2.get(Calendar.YEAR);
                                int m = cc2.get(Calendar.MONTH) + 1;
                                int d = cc2.get(Calendar.DAY_OF_MONTH);
                                int h = cc2.get(Calendar.HOUR_OF_DAY);
                                int mi = cc2.get(Calendar.MINUTE);
                                stime = String.format("%04d-%02d-%02d %02d:%02d", y, m, d, h, mi);
                            }
                        }
                    } else {
                        Calendar cc = Calendar.getInstance();
                        int y = cc.get(Calendar.YEAR);
                        int m = cc.get(Calendar.MONTH) + 1;
                        int d = cc.get(Calendar.DAY_OF_MONTH);
                        int h = cc.get(Calendar.HOUR_OF_DAY);
                        int mi = cc.get(Calendar.MINUTE);
                        if (sch_isday) {
                            stime = String.format("%04d-%02d-%02d", y, m, d);
                        } else {
                            stime = String.format("%04d-%02d-%02d %02d:%02d", y, m, d, h, mi);
                        }
                    }
                }
                // The start is marked set before the picker opens, so the picker and the redraws
                // treat it as chosen.
                sch_stime_select = true;
                // 刷新界面
                refreshStimeView();
                // 选择时间
                timeSelect(1);

                refreshAlarmView();
                refreshRepeatView();
                break;
            case R.id.new_sch_etime_layout:
                // 键盘消失
                hideSoftInput();
                // 结束时间记录
                if (!sch_etime_select) {
                    // Mirror of the start case: the seeded end is the start for all-day, the start
                    // plus one hour for timed, or now.
                    if (sch_stime_select) {
                        if (sch_isday) {
                            etime = stime;
                        } else {
                            Calendar cc2 = DateUtil.StringToDate(stime, "yyyy-MM-dd HH:mm");
                            if (cc2 != null) {
                                cc2.add(Calendar.HOUR_OF_DAY, 1);
                                int y = cc2.get(Calendar.YEAR);
                                int m = cc2.get(Calendar.MONTH) + 1;
                                int d = cc2.get(Calendar.DAY_OF_MONTH);
                                int h = cc2.get(Calendar.HOUR_OF_DAY);
                                int mi = cc2.get(Calendar.MINUTE);
                                etime = String.format("%04d-%02d-%02d %02d:%02d", y, m, d, h, mi);
                            }
                        }
                    } else {
                        Calendar cc = Calendar.getInstance();
                        int y = cc.get(Calendar.YEAR);
                        int m = cc.get(Calendar.MONTH) + 1;
                        int d = cc.get(Calendar.DAY_OF_MONTH);
                        int h = cc.get(Calendar.HOUR_OF_DAY);
                        int mi = cc.get(Calendar.MINUTE);
                        if (sch_isday) {
                            etime = String.format("%04d-%02d-%02d", y, m, d);
                        } else {
                            etime = String.format("%04d-%02d-%02d %02d:%02d", y, m, d, h, mi);
                        }
                    }
                }
                sch_etime_select = true;
                // 刷新界面
                refreshEtimeView();
                // 选择时间
                timeSelect(2);

                refreshAlarmView();
                refreshRepeatView();
                break;
            // The select icons toggle an end without opening the picker; switching one on seeds it
            // as the row taps do.
            case R.id.new_sch_stime_select_layout:
                // 开始时间记录
                if (sch_stime_select) {
                    sch_stime_select = false;
                } else {
                    if (sch_etime_select) {
                        if (sch_isday) {
                            stime = etime;
                        } else {
                            Calendar cc2 = DateUtil.StringToDate(etime, "yyyy-MM-dd HH:mm");
                            if (cc2 != null) {
                                cc2.add(Calendar.HOUR_OF_DAY, -1);
                                int y = cc2.get(Calendar.YEAR);
                                int m = cc2.get(Calendar.MONTH) + 1;
                                int d = cc2.get(Calendar.DAY_OF_MONTH);
                                int h = cc2.get(Calendar.HOUR_OF_DAY);
                                int mi = cc2.get(Calendar.MINUTE);
                                stime = String.format("%04d-%02d-%02d %02d:%02d", y, m, d, h, mi);
                            }
                        }
                    } else {
                        Calendar cc = Calendar.getInstance();
                        int y = cc.get(Calendar.YEAR);
                        int m = cc.get(Calendar.MONTH) + 1;
                        int d = cc.get(Calendar.DAY_OF_MONTH);
                        int h = cc.get(Calendar.HOUR_OF_DAY);
                        int mi = cc.get(Calendar.MINUTE);
                        if (sch_isday) {
                            stime = String.format("%04d-%02d-%02d", y, m, d);
                        } else {
                            stime = String.format("%04d-%02d-%02d %02d:%02d", y, m, d, h, mi);
                        }
                    }
                    sch_stime_select = true;
                }
                // 刷新界面
                refreshStimeView();
                refreshAlarmView();
                refreshRepeatView();
                break;
            case R.id.new_sch_etime_select_layout:
                // 结束时间记录
                if (sch_etime_select) {
                    sch_etime_select = false;
                } else {
                    if (sch_stime_select) {
                        if (sch_isday) {
                            etime = stime;
                        } else {
                            Calendar cc2 = DateUtil.StringToDate(stime, "yyyy-MM-dd HH:mm");
                            if (cc2 != null) {
                                cc2.add(Calendar.HOUR_OF_DAY, 1);
                                int y = cc2.get(Calendar.YEAR);
                                int m = cc2.get(Calendar.MONTH) + 1;
                                int d = cc2.get(Calendar.DAY_OF_MONTH);
                                int h = cc2.get(Calendar.HOUR_OF_DAY);
                                int mi = cc2.get(Calendar.MINUTE);
                                etime = String.format("%04d-%02d-%02d %02d:%02d", y, m, d, h, mi);
                            }
                        }
                    } else {
                        Calendar cc = Calendar.getInstance();
                        int y = cc.get(Calendar.YEAR);
                        int m = cc.get(Calendar.MONTH) + 1;
                        int d = cc.get(Calendar.DAY_OF_MONTH);
                        int h = cc.get(Calendar.HOUR_OF_DAY);
                        int mi = cc.get(Calendar.MINUTE);
                        if (sch_isday) {
                            etime = String.format("%04d-%02d-%02d", y, m, d);
                        } else {
                            etime = String.format("%04d-%02d-%02d %02d:%02d", y, m, d, h, mi);
                        }
                    }
                    sch_etime_select = true;
                }
                refreshEtimeView();
                refreshAlarmView();
                refreshRepeatView();
                break;
        // 语音
            case R.id.new_sch_voice_imageview:
                // 键盘消失
                hideSoftInput();
                Intent iv = new Intent(NewSchTodoAnndaysActivity.this, VoiceMainActivity.class);
                iv.putExtra("intent_code", IntentCodeManager.REQUEST_CODE_SCHVOICE);
                startActivityForResult(iv, IntentCodeManager.REQUEST_CODE_SCHVOICE);
                break;
            case R.id.melvalor_new_fujian_layout:
                Intent intent22 = new Intent(NewSchTodoAnndaysActivity.this, TodoSelectListActivity.class);
                intent22.putExtra("sch_todo_id", sch_todo_id);
                intent22.putExtra("sch_todo_mongid", sch_todo_mongoid);
                startActivityForResult(intent22, IntentCodeManager.REQUEST_CODE_SELECT_TODO);
                break;
            case R.id.melvalor_new_addr_layout:
                Intent s_addr = new Intent(NewSchTodoAnndaysActivity.this, ScheduleAddr.class);
                s_addr.putExtra("addr", addr_textview.getText().toString());
                // 05 is the int 5, matching the address branch in onActivityResult.
                startActivityForResult(s_addr, 05);
                break;
            case R.id.memo_add_voice:
                // 键盘消失
                hideSoftInput();
                Intent it_voice = new Intent(NewSchTodoAnndaysActivity.this, VoiceMainActivity.class);
                it_voice.putExtra("intent_code", IntentCodeManager.REQUEST_CODE_TODOVOICE);
                startActivityForResult(it_voice, IntentCodeManager.REQUEST_CODE_TODOVOICE);
                break;
            case R.id.memo_add_voice_play_imageview:
                playTodoVoice();
                break;
            case R.id.memo_add_voice_del_imageview:
                delTodoVoice();
                break;
            case R.id.melvalor_new_more_layout:
                showSchAllView();
                break;
            case R.id.melvalor_new_todo_bottom_save:
            case R.id.melvalor_new_anndays_bottom_save:
            case R.id.new_sch_todo_anndays_save_layout:
                // 键盘消失
                hideSoftInput();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        NewSchTodoAnndaysActivity.accessSave(NewSchTodoAnndaysActivity.this);
                    }
                }, 100);
                break;
            case R.id.new_sch_todo_anndays_right:
                hideSoftInput();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (NewSchTodoAnndaysActivity.isTodoIsEdit(NewSchTodoAnndaysActivity.this)) {
                            NewSchTodoAnndaysActivity.callCheckTodoSave(NewSchTodoAnndaysActivity.this);
                        } else {
                            NewSchTodoAnndaysActivity.callDelTodoDialog(NewSchTodoAnndaysActivity.this);
                        }
                    }
                }, 100);
                break;
            case R.id.annday_new_desc_lay:
                //修改备注信息
                Intent intent1 = new Intent(NewSchTodoAnndaysActivity.this, SchRedescActivity.class);
                intent1.putExtra("redesc", anndays_desc_textview. getText().toString());
                startActivityForResult(intent1,IntentCodeManager.REQUEST_CODE_ANNDAY_REDESC);
                break;
            case R.id.annday_new_alarm_lay:
                Intent intent2 = new Intent(NewSchTodoAnndaysActivity.this, ScheduleAlarmActivity.class);
                intent2.putExtra("alm_lst", StringUtil.join(anndaysAlarmList, ","));
                intent2.putExtra("alm_type", 3);
                intent2.putExtra("intent_code", IntentCodeManager.REQUEST_CODE_ANNDAYS_ALARM);
                startActivityForResult(intent2,IntentCodeManager.REQUEST_CODE_ANNDAYS_ALARM);
                break;
            // The date dialog opens on annday_time at 00:00 with the current lunar flag. Only the
            // three-argument callback sets values; the other two forward to DialogTimeChooseUtil.
            case R.id.annday_new_time_lay:
                if (StringUtil.isNotNull(annday_time)) {
                    boolean isLunar = annday_isLunar ==1;
                    String forceDay = annday_time +" 00:00";
                    DialogUtil.showTimeChooseDialog(context,true, true,isLunar,forceDay, new DialogUtil.showTimeChoose() {
                        @Override
                        public void showTimeChooseLinster(boolean isLucnar, String repeatType) {
                            DialogTimeChooseUtil.showDateChoice(this,isLucnar,repeatType);
                        }

                        @Override
                        public void showTimeChooseLinster(boolean isAllDay, boolean isLunar, boolean isRelatedTime,
                                                          boolean isLongTerm, String startTime, String endTime) {
                            DialogTimeChooseUtil.showDateTimeChoice(this,isAllDay,isLunar,isRelatedTime,isLongTerm,startTime,endTime);
                        }

                        @Override
                        public void showTimeChooseLinster(boolean lunar, String date, int leapMonth) {
                            // The returned date is stored as solar text in both modes: a solar
                            // anniversary shows it with its lunar text, a lunar one shows the
                            // lunar text first and the solar date second.
                            NewSchTodoAnndaysActivity.setAnndayLeapMonth(NewSchTodoAnndaysActivity.this, leapMonth);
                            if (lunar){
                                NewSchTodoAnndaysActivity.setAnndayIsLunar(NewSchTodoAnndaysActivity.this, 1);
                            }else{
                                NewSchTodoAnndaysActivity.setAnndayIsLunar(NewSchTodoAnndaysActivity.this, 0);
                            }
                            if (StringUtil.isNotNull(date)){
                                NewSchTodoAnndaysActivity.setAnndayTime(NewSchTodoAnndaysActivity.this, date);
                            }

                            if(NewSchTodoAnndaysActivity.getAnndayIsLunar(NewSchTodoAnndaysActivity.this)==0){//公历日期
                                String solarDateFullNoTime = DateUtil.formatToString(NewSchTodoAnndaysActivity.getAnndayTime(NewSchTodoAnndaysActivity.this), "yyyy/MM/dd");
                                NewSchTodoAnndaysActivity.getAnndaysTimeTextview(NewSchTodoAnndaysActivity.this).setText(solarDateFullNoTime);
                                NewSchTodoAnndaysActivity activity = NewSchTodoAnndaysActivity.this;
                                NewSchTodoAnndaysActivity.setLunarDesc(activity, LunarCalendar.INSTANCE.getLunarDescBySolarDate(NewSchTodoAnndaysActivity.getAnndayTime(activity)));
                                NewSchTodoAnndaysActivity.getAnndaysTimeLunarTextview(NewSchTodoAnndaysActivity.this).setText(String.format("%s%s", "农历 ", NewSchTodoAnndaysActivity.getLunarDesc(NewSchTodoAnndaysActivity.this)));
                            }else{//农历日期
                                NewSchTodoAnndaysActivity activity = NewSchTodoAnndaysActivity.this;
                                NewSchTodoAnndaysActivity.setLunarDesc(activity, LunarCalendar.INSTANCE.getLunarDescBySolarDate(NewSchTodoAnndaysActivity.getAnndayTime(activity)));
                                NewSchTodoAnndaysActivity.getAnndaysTimeTextview(NewSchTodoAnndaysActivity.this).setText(NewSchTodoAnndaysActivity.getLunarDesc(NewSchTodoAnndaysActivity.this));
                                String solarDateFullNoTime = DateUtil.formatToString(NewSchTodoAnndaysActivity.getAnndayTime(NewSchTodoAnndaysActivity.this), "yyyy/MM/dd");
                                NewSchTodoAnndaysActivity.getAnndaysTimeLunarTextview(NewSchTodoAnndaysActivity.this).setText(String.format("%s%s", "公历 ", solarDateFullNoTime));
                            }
                            //修改时间
                        }
                    },true);
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The intent extras set mode, sender and permissions before initViewPager binds the views,
        // which initData and every refresh need.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_sch_todo_anndays);
        Members = new ArrayList<User>();
        attDao = new AttDao(this.context);
        onlyIndex = getIntent().getIntExtra("onlyIndex", onlyIndex_default);
        senderId = getIntent().getIntExtra("senderId", 0);
        org_id = getIntent().getStringExtra("org_id");

        schpow_friend_for_me = getIntent().getIntExtra("schpow_friend_for_me", 0);

        schpow_friend_for_me_for_create = getIntent().getIntExtra("schpow_friend_for_me_for_create", 0);

        schpow_friend_for_me_is_also = getIntent().getBooleanExtra("schpow_friend_for_me_is_also", false);

        boolean forCreateToDo = getIntent().getBooleanExtra("forCreateToDo", false);
        if (forCreateToDo) {
            ispri = 1;
        }

        initViewPager();

        // The star comes from the schedule-star preference until initSchData replaces it.
        refreshStar();

        flag = getResources().getString(R.string.new_sch_flag_work);

        // Preloads the default alarm from the preference and passes a copy, because setAlarmText
        // clears alarmList before adding the given entries.
        alarmList.add(MyPreference.getInstance().getDefaultSchAlarm());
        List<String> list = new ArrayList<>();
        list.addAll(alarmList);
        setAlarmText(list);

        initData();

        // After init, a RecorderAction extra opens the recorder, then the keyboard is shown on the
        // mode's main field.
        actionAfterInit();

        showSoftInput();
    }

    @Override
    public void onDataError(String URL, String threadName, JSONObject pJsonRtn) {
        super.onDataError(URL, threadName, pJsonRtn);
        // Failures for the four page tags close the progress dialog and show the network error
        // bar.
        if (URL.equalsIgnoreCase("newSchTodoAnndays_save") ||
                URL.equalsIgnoreCase("newSchTodoAnndays_loadsch") ||
                URL.equalsIgnoreCase("newSchTodoAnndays_meet_save") ||
                URL.equalsIgnoreCase("newSchTodoAnndays_save_forFriend")) {

            endDialog();
            showErrorItem();

        } else if (URL.equalsIgnoreCase(this + "save_meet_by_joiner")) {
            endDialog();
            showErrorItem();
            // Joiner save failures by status: 500 shows msg, runs DoMessage.doSysMsg and closes;
            // 630 names the current editor from the part after the colon, e.g. msg a:b names b;
            // 631 runs doSysMsg and asks through handler whether to view notices; anything else
            // shows msg.
            String status = pJsonRtn.getString("status");
            if (status.equalsIgnoreCase("500")) {
                ToastUtil.show(this, pJsonRtn.getString("msg"), Toast.LENGTH_SHORT);
                DoMessage.doSysMsg();
                this.finish();
            } else if (status.equalsIgnoreCase("630")) {
                String msg = pJsonRtn.getString("msg");
                String[] arr2 = msg.split(":");
                if (arr2.length >= 2) {
                    ToastUtil.show(this, "当前" + arr2[1] + "正在编辑，请稍后再试", Toast.LENGTH_SHORT);
                }
            } else if (status.equalsIgnoreCase("631")) {
                DoMessage.doSysMsg();
                DialogUtil.showYesOrNoDialog(this, "该日程已被更改，请重新确认！", "", "去看看", handler);
            } else {
                ToastUtil.show(this, pJsonRtn.getString("msg"), Toast.LENGTH_SHORT);
            }

        }
    }

    @Override
    public void onDataSucess(String URL, String threadName, JSONObject pJsonRtn) {
        super.onDataSucess(URL, threadName, pJsonRtn);
        // Reply to the init-time upload of an unsynced meeting: stores the server id and marks the
        // local row synced with last_ms.
        if (URL.equalsIgnoreCase("newSchTodoAnndays_save")) {
            endDialog();
            if (calendarDao == null) {
                calendarDao = new CalendarDao(context);
            }
            mongo_id = pJsonRtn.getString("id");
            calendarDao.updateSchSyncFlag(sch_id, pJsonRtn.getString("id"), 1, pJsonRtn.getString("last_ms"));
        } else if (URL.equalsIgnoreCase("newSchTodoAnndays_loadsch")) {
            endDialog();

            sch_member_view.setClickable(true);

            // Reload reply. A copy rebuilds members with changeMember, from the userlst JSON when
            // refid is set or from the u_ids list otherwise. An edit writes u_ids and user_org_map
            // to the local row and resolves names with setMember, passing the whole reply as
            // friend_list; an empty list clears the members locally and on screen.
            if (editType == 3) {
                String recUid = pJsonRtn.getString("owner");

                String refid = pJsonRtn.getString("refid");

                String org_map = pJsonRtn.getString("user_org_map");
                if (StringUtil.isNotNull(refid)) {
                    String userLst = pJsonRtn.getString("userlst");

                    changeMember(userLst, org_map, refid, recUid, null);
                } else {
                    String userlst = pJsonRtn.getString("u_ids");

                    List<String> to_uid_arr = JSON.parseObject(userlst, new TypeReference<List<String>>() {
                    }.getType());

                    changeMember(userlst, org_map, refid, recUid, to_uid_arr);
                }


            } else {
                List<String> to_uid_arr = JSON.parseObject(pJsonRtn.getString("u_ids"), new TypeReference<List<String>>() {
                }.getType());
                if (to_uid_arr.size() > 0) {
                    // Example: u_ids [a, b] is stored as the text a,b.
                    String userlist = StringUtil.join(to_uid_arr, ",");

                    JSONObject user_org_map = pJsonRtn.getJSONObject("user_org_map");
                    String user_org_map_str = "";
                    if (user_org_map != null && user_org_map.size() > 0) {
                        user_org_map_str = user_org_map.toJSONString();
                    }

                    calendarDao.updateSchUserlist(sch_id, 1, 1, userlist, user_org_map_str);

                    setMember(userlist, user_org_map_str, pJsonRtn.toJSONString());
                } else {
                    calendarDao.updateSchUserlist(sch_id, 1, 0, "", "");

                    hx_members = null;
                    member_textview.setText("");
                }

            }
        } else if (URL.equalsIgnoreCase("newSchTodoAnndays_meet_save")) {
            // Meeting save reply. A new schedule gets its server id and last_ms, is inserted
            // locally, and its pictures are saved and uploaded under the new id; an existing one
            // is updated, its span rows deleted and its pictures uploaded. Except under schpow
            // 303, the cut rule of a split series is stored, days are split, messages are sent and
            // doSchAndFinsh finishes.
            endDialog();

            if (wait_schNewBean != null) {
                int schTemId = -1;
                if (wait_schNewBean.getId().equalsIgnoreCase("new")) {
                    wait_schNewBean.setMongo_id(pJsonRtn.getString("id"));
                    wait_schNewBean.setM(StringUtil.parseLong(pJsonRtn.getString("last_ms")));
                    wait_schNewBean.setSync_flag(1);
                    if (calendarDao == null) {
                        calendarDao = new CalendarDao(context);
                    }
                    schTemId = calendarDao.saveSchedule(wait_schNewBean);
                    // -1 from saveSchedule becomes id 0 for the attachments, while schTemId keeps
                    // -1 for doSchAndFinsh to report.
                    String newId = schTemId == -1 ? "0" : String.valueOf(schTemId);
                    wait_schNewBean.setId(newId);

                    if (wait_attBeanList != null && wait_attBeanList.size() > 0) {
                        new AttDao(context).saveAttList(wait_attBeanList, Integer.parseInt(newId));

                        new ScheduleCompressAndUpLoadThread().doCompressAndUpload(context, Integer.parseInt(newId), "schedule",
                                wait_schNewBean,
                                false,
                                org_id);
                    }

                    // 创建日程成功后刷新好友的日历
                    Intent from_intent = getIntent();
                    // When creating for another user listed among the participants, that user's
                    // calendar is flagged for refresh and its start day remembered.
                    if (getIntent() != null && from_intent.getBooleanExtra("can_createSchForOther", false)) {
                        String userId = getIntent().getStringExtra("userid");
                        if (StringUtil.isNotNull(userId)) {
                            String userlst = wait_schNewBean.getUserlst();
                            if (StringUtil.isNotNull(userlst)) {
                                String[] userlstArr = userlst.split(",");
                                if (userlstArr != null && userlstArr.length > 0) {
                                    List<String> userlstArray = Arrays.asList(userlstArr);
                                    if (userlstArray != null && userlstArray.contains(userId)) {

                                        // Schedules without times have no start day to remember.
                                        if (wait_schNewBean.getSch_type() != 4) {
                                            long st = LongUtil.parseLong(wait_schNewBean.getSt(), 0L);
                                            if (st > 0) {
                                                Calendar calendar = Calendar.getInstance();
                                                calendar.setTimeInMillis(st);
                                                MyPreference.getInstance().setStringValue("SELECT_TIME_FRI", DateUtil.formatToYYMMDD(calendar));
                                            }
                                        }
                                        MyPreference.getInstance().setIntValue("NewSchOrTodoActivity_ForFriend_NeedRefresh_FriendCalendar", 1);
                                    }
                                }
                            }
                        }
                    }
                } else {
                    if (schpow_friend_for_me != 303) {
                        long m = StringUtil.parseLong(pJsonRtn.getString("last_ms"));
                        wait_schNewBean.setM(m);
                        wait_schNewBean.setSync_flag(1);

                        if (calendarDao == null) {
                            calendarDao = new CalendarDao(context);
                        }
                        schTemId = IntegerUtil.parseInt(wait_schNewBean.getId(), -1);

                        calendarDao.updateSchedule(wait_schNewBean.getId(), wait_schNewBean);
                        calendarDao.delSchBySpanref(wait_schNewBean.getId());


                        new ScheduleCompressAndUpLoadThread().doCompressWithLocAndUpload(context,
                                wait_attBeanList,
                                Integer.parseInt(wait_schNewBean.getId()),
                                "schedule",
                                wait_schNewBean, false, org_id);
                    }

                }

                // Under schpow 303 the reply only notifies, flags the friend calendar for refresh
                // and closes the viewer and this screen; doSchAndFinsh is not called.
                if (schpow_friend_for_me != 303) {
                    // 更新老的
                    if (waitOldSchNewBean != null) {
                        calendarDao.updateRrule(waitOldSchNewBean.getId(), waitOldSchNewBean.getRrule(), 1);
                    }

                    SchUtils.splitSchDays(context, wait_schNewBean);

                    sendToUser(pJsonRtn.getString("id"));

                    sendSchList(pJsonRtn.getString("direct_create_sch_list"));

                    doSchAndFinsh(wait_schNewBean, schTemId);
                } else {

                    sendToUser(pJsonRtn.getString("id"));

                    sendSchList(pJsonRtn.getString("direct_create_sch_list"));

                    MyPreference.getInstance().setIntValue("NewSchOrTodoActivity_ForFriend_NeedRefresh_FriendCalendar", 1);

                    if (ScheduleViewActivity.instant != null) {
                        ScheduleViewActivity.instant.finish();
                    }
                    finish();
                }


            }

        } else if (URL.equalsIgnoreCase("newSchTodoAnndays_save_forFriend")) {
            // Friend save reply: the same local writes as the meeting reply, then doSchAndFinsh
            // with local id 0 and the server id so the friend's schedule view opens.
            endDialog();

            if (wait_schNewBean != null) {
                long schTemId;
                if (wait_schNewBean.getId().equalsIgnoreCase("new")) {
                    wait_schNewBean.setMongo_id(pJsonRtn.getString("id"));
                    wait_schNewBean.setM(StringUtil.parseLong(pJsonRtn.getString("last_ms")));
                    wait_schNewBean.setSync_flag(1);
                    if (calendarDao == null) {
                        calendarDao = new CalendarDao(context);
                    }
                    schTemId = calendarDao.saveSchedule(wait_schNewBean, false, false);
                    String newId = schTemId == -1 ? "0" : String.valueOf(schTemId);
                    wait_schNewBean.setId(newId);

                    if (wait_attBeanList != null && wait_attBeanList.size() > 0) {
                        new AttDao(context).saveAttList(wait_attBeanList, Integer.parseInt(newId));

                        new ScheduleCompressAndUpLoadThread().doCompressAndUpload(context, Integer.parseInt(newId), "schedule",
                                wait_schNewBean,
                                false,
                                org_id);
                    }

                } else {
                    if (schpow_friend_for_me != 303) {
                        long m = StringUtil.parseLong(pJsonRtn.getString("last_ms"));
                        wait_schNewBean.setM(m);
                        wait_schNewBean.setSync_flag(1);

                        if (calendarDao == null) {
                            calendarDao = new CalendarDao(context);
                        }

                        calendarDao.updateSchedule(wait_schNewBean.getId(), wait_schNewBean);
                        calendarDao.delSchBySpanref(wait_schNewBean.getId());


                        new ScheduleCompressAndUpLoadThread().doCompressWithLocAndUpload(context,
                                wait_attBeanList,
                                Integer.parseInt(wait_schNewBean.getId()),
                                "schedule",
                                wait_schNewBean, false, org_id);
                    }

                }

                if (schpow_friend_for_me != 303) {
                    // 更新老的
                    if (waitOldSchNewBean != null) {
                        calendarDao.updateRrule(waitOldSchNewBean.getId(), waitOldSchNewBean.getRrule(), 1);
                    }

                    SchUtils.splitSchDays(context, wait_schNewBean);

                    doSchAndFinsh(wait_schNewBean, 0, wait_schNewBean.getMongo_id());
                } else {

                    sendToUser(pJsonRtn.getString("id"));

                    MyPreference.getInstance().setIntValue("NewSchOrTodoActivity_ForFriend_NeedRefresh_FriendCalendar", 1);

                    if (ScheduleViewActivity.instant != null) {
                        ScheduleViewActivity.instant.finish();
                    }
                    finish();
                }


            }

        } else if (URL.equalsIgnoreCase(this + "save_meet_by_joiner")) {
            // Joiner save reply: updates the local row with last_ms, splits days, tells the owner
            // and any direct-create users, then finishes; the server id is passed on only for
            // schedules without a ref.
            endDialog();

            if (wait_attBeanList != null) {
                long m = StringUtil.parseLong(pJsonRtn.getString("last_ms"));

                wait_schNewBean.setM(m);
                if (calendarDao == null) {
                    calendarDao = new CalendarDao(context);
                }
                int schTemId = IntegerUtil.parseInt(wait_schNewBean.getId(), -1);
                calendarDao.updateSchedule(wait_schNewBean.getId(), wait_schNewBean);

                SchUtils.splitSchDays(context, wait_schNewBean);

                sendToOwner();

                sendSchList(pJsonRtn.getString("direct_create_sch_list"));

                if (StringUtil.isNotNull(wait_schNewBean.getRef())) {
                    doSchAndFinsh(wait_schNewBean, schTemId);
                } else {
                    doSchAndFinsh(wait_schNewBean, schTemId, wait_schNewBean.getMongo_id());
                }
            }

        }


    }

    @Override
    protected void onDestroy() {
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

        // After the mode 2 member editor, members are reloaded from the local row; a row without
        // userlst clears them.
        if (isRefresh) {
            isRefresh = false;
            if (calendarDao == null) {
                calendarDao = new CalendarDao(this.context);
            }
            SchNewBean schNewBean = calendarDao.getSchOne(sch_id);
            if (StringUtil.isNotNull(schNewBean.getUserlst())) {

                setMember(schNewBean.getUserlst(), schNewBean.getUser_org_map(), schNewBean.getMeet_json());
            } else {
                hx_members = null;
                member_textview.setText("");
            }
        }

        // Voice input starts only when the guide was not shown.
        if (!showUserGuide()) {
            direct_to_yunyin_action();
        }


    }

    @Override
    public void onSelectImageResult(List<LocalImageHelper.LocalFile> images) {
        // ImagePicker result: selectPicActionType says which grid asked, and 0 or a null list
        // ignores the result. Pictures are appended, the grid is rebuilt with the add cell while
        // below the limit, and the matching scroll view is scrolled to the bottom once layout has
        // run.
        if (selectPicActionType == 0) return;
        if (images == null) return;
        if (selectPicActionType == 1) {
            if (pic_lst_layout.getVisibility() == View.GONE) pic_lst_layout.setVisibility(View.VISIBLE);
            sch_pictures.addAll(images);
            if (sch_pictures.size() >= MyPreference.getInstance().getIntValueBindUserId("sch_max_image_num", 3)) {
                schGridViewAdapter.clear();
                schGridViewAdapter.addBeas(sch_pictures);
            } else {
                List<LocalImageHelper.LocalFile> list = new ArrayList<>();
                list.addAll(sch_pictures);
                LocalImageHelper.LocalFile file = new LocalImageHelper.LocalFile();
                file.setOriginalUri(Constants.SCH_ADD_PICTURE);
                list.add(file);
                schGridViewAdapter.clear();
                schGridViewAdapter.addBeas(list);

            }
            //自动滑动到最底部
            handler.post(() -> {
                if (getScrollViewExtend(NewSchTodoAnndaysActivity.this) != null
                        && getScrollViewInnerView(NewSchTodoAnndaysActivity.this) != null) {
                    // bottomEdge is content height minus viewport height, at least 0. Example:
                    // 1800 px of content in a 1200 px view scrolls to 600.
                    int bottomEdge = getScrollViewInnerView(NewSchTodoAnndaysActivity.this).getMeasuredHeight()
                            - getScrollViewExtend(NewSchTodoAnndaysActivity.this).getHeight();
                    if (bottomEdge < 0)
                        bottomEdge = 0;
                    getScrollViewExtend(NewSchTodoAnndaysActivity.this).scrollTo(0, bottomEdge);
                }
            });

        } else if (selectPicActionType == 2) {
            todo_pictures.addAll(images);
            if (todo_pictures.size() >= MyPreference.getInstance().getIntValueBindUserId("todo_max_image_num", 3)) {
                todoGridViewAdapter.clear();
                todoGridViewAdapter.addBeas(todo_pictures);
            } else {
                List<LocalImageHelper.LocalFile> list = new ArrayList<>();
                list.addAll(todo_pictures);
                LocalImageHelper.LocalFile file = new LocalImageHelper.LocalFile();
                file.setOriginalUri(Constants.SCH_ADD_PICTURE);
                list.add(file);
                todoGridViewAdapter.clear();
                todoGridViewAdapter.addBeas(list);

            }
            //自动滑动到最底部
            handler.post(() -> {
                if (getTodoScrollview(NewSchTodoAnndaysActivity.this) != null
                        && getTodoScrollviewInnerView(NewSchTodoAnndaysActivity.this) != null) {
                    int bottomEdge = getTodoScrollviewInnerView(NewSchTodoAnndaysActivity.this).getMeasuredHeight()
                            - getTodoScrollview(NewSchTodoAnndaysActivity.this).getHeight();
                    if (bottomEdge < 0)
                        bottomEdge = 0;
                    getTodoScrollview(NewSchTodoAnndaysActivity.this).scrollTo(0, bottomEdge);
                }
            });
        }

        // Reset so a later result without a new request is ignored.
        selectPicActionType = 0;
    }

    /**
     * 待办分组
     */
    public void showTodoTypeWindow(View view) {
        final Window window = getWindow();
        if (todoTypeDao == null) {
            todoTypeDao = new TodoTypeDao(context);
        }
        if (groups == null) {
            groups = new ArrayList<TodoNum>();
        }
        groups.clear();
        // The list returned by the DAO replaces groups; the clear above only empties the previous
        // list.
        groups = todoTypeDao.getTodoTypeWithCount();
        if (groups.size() <= 0) {
            return;
        }
        if (pop == null) {
            LayoutInflater inflater
                    = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View v = inflater.inflate(R.layout.activity_listview_clear, null);
            poplist = (ListView) v.findViewById(R.id.list);
            groupAdapter = new GroupMemoAdapter(this);
            poplist.setAdapter(groupAdapter);
            groupAdapter.addBeans(groups);
            pop = new PopupWindow(v);
        } else {
            groupAdapter.clear();
            groupAdapter.addBeans(groups);
            groupAdapter.notifyDataSetChanged();
        }
        pop.setWidth(AppUtils.dip2px(180));
        int listViewHeight = ListviewUtil.getListViewHeight(poplist);
        if (listViewHeight > ScreenUtil.getScreenHeight() / 2) {
            pop.setHeight(ScreenUtil.getScreenHeight() / 2);
        } else {
            pop.setHeight(listViewHeight);
        }
        //指定新的PopupWindow获得焦点,点击空白区域popup自动消失。
        pop.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        pop.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        pop.setFocusable(true);
        pop.setOutsideTouchable(true);
        pop.setBackgroundDrawable(new BitmapDrawable());
        // The window dims while the popup is open, and restoreWindowAlpha undoes it on dismiss.
        AppUtils.backgroundAlpha(0.6f, window);

        // 显示在视图下方
        pop.showAsDropDown(view, 0, 0);
        poplist.setOnItemClickListener((parent, view1, position, id) ->
                NewSchTodoAnndaysActivity.this.onTodoTypeSelected(parent, view1, position, id));

        pop.setOnDismissListener(() -> restoreWindowAlpha(window));
    }

    private void doSchAndFinsh(SchNewBean schNewBean, int localSchId, String schMongoId) {
        if(localSchId==-1){
            ToastUtil.showLengthLong("保存失败");
            return;
        }
        if (editType == 1 || editType == 2 || editType == 3) {
            // 如果是修改成功，则要关闭掉查看界面
            if (SchLocalViewActivity.instants != null) {
                SchLocalViewActivity.instants.finish();
            }
        }
        // 如果是编辑已有日程，则需要删除本地提醒
        if (!sch_id.equalsIgnoreCase("new")) {
            // sch_id is numeric text for existing schedules; their old reminder flags are removed.
            new ScheduleFlagDao().delAllFlag(Integer.valueOf(this.sch_id));
        }

        if (senderId == 0) {
            MyApp.getMyApp().setMycurrentTabIndex(0);
        }

        // 由待办安排日程时，需要删除该待办
        if (todo_id != 0) {
            DoTodo2.delTodo2ById(context, todo_id);
            if (MainActivity.instance != null) {
                MainActivity.instance.RefreshToDo2();
            }
        }

        //更新团队日程的时候需要修改团队实体里面的关于日程的状态
        if (StringUtil.isNotNull(hx_grpid)) {
            new GroupDao(context).updateGroupSch(hx_grpid, "");
        }

        if (PactSetActivity.instance != null) {
            PactSetActivity.instance.finish();
        }
        if (UsableTimeActivity.instance != null) {
            UsableTimeActivity.instance.finish();
        }

        //是自己的日程
        if (senderId == 0) {
            //刷新日历
            if(schNewBean.getSch_type() != 4){
                //按日程的开始时间定位日历
                String schNewBeanSt = schNewBean.getSt();
                // The calendar moves to the start day; an empty or unparsable start refreshes it
                // without a date.
                if (TextUtils.isEmpty(schNewBeanSt)) {
                    if(MainActivity.instance != null){
                        MainActivity.instance.RefreshCalendar(null);
                    }
                } else {
                    try {
                        Calendar calendar=Calendar.getInstance();
                        calendar.setTimeInMillis(Long.parseLong(schNewBeanSt));
                        int year = calendar.get(Calendar.YEAR);
                        int month = calendar.get(Calendar.MONTH) + 1;
                        int day = calendar.get(Calendar.DAY_OF_MONTH);
                        if(MainActivity.instance != null){
                            MainActivity.instance.RefreshCalendarToDate(null,year,month,day);
                        }
                    } catch (Exception e) {
                        if(MainActivity.instance != null){
                            MainActivity.instance.RefreshCalendar(null);
                        }
                    }
                }
            }
            if (schNewBean.getIsmeet().equalsIgnoreCase("1")) {
                ToastUtil.showLengthLong("多人日程保存成功,您邀\n请的小伙伴都将收到邀约!");
            } else {
                ToastUtil.showLengthLong("日程保存成功");
            }
            // send_notice is called only online and while the send_notice_count preference is 0 or
            // less.
            if (NetWorkUtil.netState(context)) {
                int send_notice_count = MyPreference.getInstance().getIntValue("send_notice_count", 0);
                if (send_notice_count <= 0) {
                    ServerUtil.send_notice(context);
                }
            }

        } else {
            //给好友发消息，新建和修改都发
            if (schNewBean.getUserid() != 0
                    && schNewBean.getUserid() != IntegerUtil.valueOf(
                    MyPreference.getInstance().getLoginUserId(), 0)) {
                String friHxId = StringUtil.getHXId(String.valueOf(schNewBean.getUserid()));
                if (StringUtil.isNotNull(friHxId)) {
                    String showTxtMsg =
                            StringUtil.equalsIgnoreCase(sch_id, "new") ? "我给你创建了日程，请及时查看！" :
                                    "我给你调整了日程，请及时查看！";
                    //发扩展消息
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("wd_message_type", "wd_message_type_schedule_fri");
                    jsonObject.put("wd_schedule_title", schNewBean.getTitle());
                    jsonObject.put("txt_msgType", "");
                    jsonObject.put("wd_schedule_mongoid", schMongoId);
                    ChatUtils.sendTextChatMsg(friHxId, showTxtMsg,
                            jsonObject.toJSONString());
                }
            }
            //记住好友日程所在的日期
            if (schNewBean.getSch_type() != 4) {
                long stUtc = LongUtil.parseLong(schNewBean.getSt(), 0);
                if (stUtc > 0) {
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTimeInMillis(stUtc);
                    String dateStr = DateUtil.formatToYYMMDD(calendar);
                    MyPreference.getInstance().setStringValue("SELECT_TIME_FRI", dateStr);
                }
            }
            MyPreference.getInstance().setIntValue("NewSchOrTodoActivity_ForFriend_NeedRefresh_FriendCalendar", 1);

            //打开好友日程的查看界面
            if (StringUtil.isNotNull(schMongoId)) {
                // The friend's schedule view opens only with a server id and a non-zero start.
                long stUtc = LongUtil.parseLong(schNewBean.getSt(), 0);
                if (stUtc != 0) {
                    String dateStr = DateUtil.getStrFromUtcMs(stUtc, "yyyy-MM-dd");
                    if (StringUtil.isNotNull(dateStr)) {
                        startActivity(
                                new Intent(this, ScheduleViewActivity.class).putExtra("sch_id",
                                        schMongoId).putExtra("selectTime", dateStr).putExtra("from",
                                        "other")
                                        .putExtra("schpow_friend_for_me",
                                                schpow_friend_for_me_for_create)
                                        .putExtra("org_id", org_id));
                    }
                }
            }
        }
        endDialog();
        // 关闭掉之前的查看界面
        if (SchLocalViewActivity.instants != null) {
            SchLocalViewActivity.instants.finish();
        }
        if (ScheduleViewActivity.instant != null) {
            ScheduleViewActivity.instant.finish();
        }

        if (senderId == 0) {
            //查看界面；
            Intent intent1 = new Intent(context, SchLocalViewActivity.class);
            intent1.putExtra("sch_id", localSchId + "");

            //定位到所选的开始或结束时间
            if (sch_stime_select) {
                // The viewer opens on the start day, the end day when there is no start, or
                // without a day when neither is set.
                String selectTime = MyPreference.getInstance().getStringValue("SELECT_TIME");
                intent1.putExtra("selectTime",
                        StringUtil.isNotNull(stime) ? DateUtil.formatToString(stime, "yyyy-MM-dd") : selectTime);
            } else if (sch_etime_select) {
                String selectTime = MyPreference.getInstance().getStringValue("SELECT_TIME");
                intent1.putExtra("selectTime",
                        StringUtil.isNotNull(etime) ? DateUtil.formatToString(etime, "yyyy-MM-dd") : selectTime);
            }
            intent1.putExtra("from", "self");
            intent1.putExtra("isNewSch", true);
            context.startActivity(intent1);
        }
        finish();
    }

    /**
     * Moves the underline between tab titles. The first selection measures offSet (5 dp) and the
     * line width. One step is 2 × offSet + bmWidth, and translations are measured from the first
     * tab. Example: offSet 10 px and width 120 px give a 140 px step, so going from page 0 to 2
     * animates from 0 to 280.
     */
    private class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int state) {

        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            if (getLayoutState(NewSchTodoAnndaysActivity.this) == 0) {
                setOffSet(NewSchTodoAnndaysActivity.this, AppUtils.dip2px(5));
                setBmWidth(NewSchTodoAnndaysActivity.this,
                        getSelectLine(NewSchTodoAnndaysActivity.this).getWidth() + 0);
            }
            // Each case animates from the previous page's offset to the new page's offset.
            switch (position) {// position 是当前选中页面的索引
                case 0:
                    if (getCurrIndex(NewSchTodoAnndaysActivity.this) == 1) {
                        setAnimation(NewSchTodoAnndaysActivity.this, new TranslateAnimation(
                                getOffSet(NewSchTodoAnndaysActivity.this) * 2
                                        + getLayoutState(NewSchTodoAnndaysActivity.this), 0, 0, 0));
                    } else if (getCurrIndex(NewSchTodoAnndaysActivity.this) == 2) {
                        setAnimation(NewSchTodoAnndaysActivity.this, new TranslateAnimation(
                                getOffSet(NewSchTodoAnndaysActivity.this) * 4
                                        + getLayoutState(NewSchTodoAnndaysActivity.this) * 2, 0, 0, 0));
                    }
                    break;
                case 1:
                    if (getCurrIndex(NewSchTodoAnndaysActivity.this) == 0) {
                        setAnimation(NewSchTodoAnndaysActivity.this, new TranslateAnimation(0,
                                getOffSet(NewSchTodoAnndaysActivity.this) * 2
                                        + getLayoutState(NewSchTodoAnndaysActivity.this), 0, 0));
                    } else if (getCurrIndex(NewSchTodoAnndaysActivity.this) == 2) {
                        setAnimation(NewSchTodoAnndaysActivity.this, new TranslateAnimation(
                                getOffSet(NewSchTodoAnndaysActivity.this) * 4
                                        + getLayoutState(NewSchTodoAnndaysActivity.this) * 2,
                                getOffSet(NewSchTodoAnndaysActivity.this) * 2
                                        + getLayoutState(NewSchTodoAnndaysActivity.this), 0, 0));
                    }
                    break;
                case 2:
                    if (getCurrIndex(NewSchTodoAnndaysActivity.this) == 0) {
                        setAnimation(NewSchTodoAnndaysActivity.this, new TranslateAnimation(0,
                                getOffSet(NewSchTodoAnndaysActivity.this) * 4
                                        + getLayoutState(NewSchTodoAnndaysActivity.this) * 2, 0, 0));
                    } else if (getCurrIndex(NewSchTodoAnndaysActivity.this) == 1) {
                        setAnimation(NewSchTodoAnndaysActivity.this, new TranslateAnimation(
                                getOffSet(NewSchTodoAnndaysActivity.this) * 2
                                        + getLayoutState(NewSchTodoAnndaysActivity.this),
                                getOffSet(NewSchTodoAnndaysActivity.this) * 4
                                        + getLayoutState(NewSchTodoAnndaysActivity.this) * 2, 0, 0));
                    }
                    break;
            }
            setCurrIndex(NewSchTodoAnndaysActivity.this, position);
            // 500 ms, with fillAfter keeping the line where the animation ends.
            getAnimation(NewSchTodoAnndaysActivity.this).setDuration(500);
            getAnimation(NewSchTodoAnndaysActivity.this).setFillAfter(true);
            getSelectLine(NewSchTodoAnndaysActivity.this).startAnimation(getAnimation(NewSchTodoAnndaysActivity.this));

            // The selected tab title turns blue and the other two grey.
            if (getCurrIndex(NewSchTodoAnndaysActivity.this) == 0) {//切换到日程视图
                accessSchTextview(NewSchTodoAnndaysActivity.this).setTextColor(
                        ContextCompat.getColor(context,R.color.color_32afff));
                getTodoTextview(NewSchTodoAnndaysActivity.this).setTextColor(
                        ContextCompat.getColor(context,R.color.color_9b9b9b));
                getAnndaysTextview(NewSchTodoAnndaysActivity.this).setTextColor(
                        ContextCompat.getColor(context,R.color.color_9b9b9b));
            } else if (getCurrIndex(NewSchTodoAnndaysActivity.this) == 1) {//切换到待办事项视图
                accessSchTextview(NewSchTodoAnndaysActivity.this).setTextColor(
                        ContextCompat.getColor(context,R.color.color_9b9b9b));
                getTodoTextview(NewSchTodoAnndaysActivity.this).setTextColor(
                        ContextCompat.getColor(context,R.color.color_32afff));
                getAnndaysTextview(NewSchTodoAnndaysActivity.this).setTextColor(
                        ContextCompat.getColor(context,R.color.color_9b9b9b));
            } else if (getCurrIndex(NewSchTodoAnndaysActivity.this) == 2) {//切换到纪念日
                accessSchTextview(NewSchTodoAnndaysActivity.this).setTextColor(
                        ContextCompat.getColor(context,R.color.color_9b9b9b));
                getTodoTextview(NewSchTodoAnndaysActivity.this).setTextColor(
                        ContextCompat.getColor(context,R.color.color_9b9b9b));
                getAnndaysTextview(NewSchTodoAnndaysActivity.this).setTextColor(
                        ContextCompat.getColor(context,R.color.color_32afff));
            }
        }

    }

}
