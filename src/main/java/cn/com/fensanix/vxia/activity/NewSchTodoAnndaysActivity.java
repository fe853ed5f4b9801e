package cn.com.fensanix.vxia.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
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

/**
 * 待办和日程页面
 */
public class NewSchTodoAnndaysActivity extends BaseActivity implements View.OnClickListener, ImagePicker.ActionCallback {

    private static final int ADDR_RESULT = 5;
    private static final int SELECT_FRIEND = 6;

    private final String SCH_NETWORK_SAVE = "newSchTodoAnndays_save";
    private final String SCH_NETWORK_LOAD = "newSchTodoAnndays_loadsch";
    private final String SCH_NETWORK_MEET_SAVE = "newSchTodoAnndays_meet_save";
    private final String SCH_NETWORK_SAVE_FOR_FRIEND = "newSchTodoAnndays_save_forFriend";


    /**
     * Static, so the value is shared by every instance of this activity and outlives any single
     * one.
     */
    private static int selectPicActionType = 0;

    static public int onlyIndex_default = 0;
    static public int onlyIndex_schedule = 1;
    static public int onlyIndex_jishi = 2;
    static public int onlyIndex_annday = 3;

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

    private String sch_select_time;// 选着日期时间的时间点

    private List<TodoNum> groups;
    private GroupMemoAdapter groupAdapter;

    private ArrayList<User> Members;
    private User[] hx_members = null; // 与会人员
    private String sch_id = "new";
    private String mongo_id = "new";
    private String oldIsMeet = "0";
    private String org_id;
    private String ctJson;

    private String sch_todo_id = "", sch_todo_mongoid = "", todo_mongo_id = "new";

    private int senderId = 0;
    private int editType = 0;

    private int grpid;
    private String hx_grpid = "";
    private String ref = "";

    // 返回刷新日历
    private boolean isRefresh = false;

    // 其他参数
    private List<String> alarmList = new ArrayList<String>();// 提醒的表

    private List<LocalImageHelper.LocalFile> sch_pictures = new ArrayList<LocalImageHelper.LocalFile>();

    /**
     * The privacy and star defaults come from preferences when the activity object is built, not
     * when the page is shown.
     */
    private int ispri = MyPreference.getInstance().getIntValue("pri_set_choose", 0);
    private String star = MyPreference.getInstance().getScheduleStar();
    private String flag = "";

    private int schpow_friend_for_me;
    private int schpow_friend_for_me_for_create;
    private boolean schpow_friend_for_me_is_also;

    private long old_st = 0L;
    private long old_et = 0L;
    private SchNewBean wait_schNewBean = new SchNewBean();
    private List<AttBean> wait_attBeanList = new ArrayList<AttBean>();
    private SchNewBean waitOldSchNewBean = null;
    private StringBuilder logStringBuilder = new StringBuilder();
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
    private String etime = "";

    private boolean sch_stime_select = true;
    private boolean sch_etime_select = false;
    private boolean sch_isday = false;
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
    private List<String> anndaysAlarmList = new ArrayList<String>();
    /**
     * "new" marks an anniversary not yet saved locally; anndaySave replaces it with the inserted
     * row id.
     */
    private String annday_id = "new";
    private String annday_mogo_id = "new";
    private int annday_isLunar = 0;
    private int annday_leap_month = 0;
    private String lunarDesc = "";
    private String annday_time = "";

    private boolean isNetWork = true;
    private int is_cd = 0;

    // 重复
    private String refun = "0";
    private String rrule = "";
    private String oldRrul = "";
    private String redesc = "不重复";

    /**
     * Until the launching intent is read, the activity starts in the default mode, which shows the
     * pager across all pages.
     */
    public NewSchTodoAnndaysActivity() {
        onlyIndex = onlyIndex_default;
    }

    private void actionAfterInit() {
        if (getIntent() != null) {
            if (getIntent().getBooleanExtra("RecorderAction", false)) {
                // A bare view carrying the voice button's id reuses the onClick path as if the
                // user had pressed it.
                View view = new View(this);
                view.setId(R.id.new_sch_voice_imageview);
                onClick(view);
                // Clearing the flag on the same intent keeps a later call from starting the
                // recorder a second time.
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

    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 20: {
                    int arg1 = msg.arg1;
                    // 按当前页面分发给日程或待办
                    if (onlyIndex == onlyIndex_default) {
                        if (viewPager.getCurrentItem() == 0) {
                            handleSchMessage(arg1);
                        } else if (viewPager.getCurrentItem() == 1) {
                            handleTodoMessage(arg1);
                        }
                    } else if (onlyIndex == 1) {
                        handleSchMessage(arg1);
                    } else if (onlyIndex == 2) {
                        handleTodoMessage(arg1);
                    }
                    break;
                }
                case 1791:
                    finish();
                    break;
                // Opens the notice page first, then closes this one.
                case 1792:
                    startActivity(new Intent(context, NoticeViewPage.class));
                    finish();
                    break;
                default:
                    break;
            }
        }
    };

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
        // An empty date stops the save before anything is written locally or sent to the server.
        if (StringUtil.isNull(annday_time)) {
            ToastUtil.showLengthLong("保存失败");
            return;
        }
        // annday_time must read year-month-day with '-' separators; fewer parts or a non-numeric
        // part throws instead of showing the failure toast.
        String[] times = annday_time.split("-");
        int y = Integer.valueOf(times[0]);
        // m is held zero-based, and every use adds 1 back, so the stored and refreshed month is
        // the one the string gave.
        int m = Integer.valueOf(times[1]) - 1;
        int d = Integer.valueOf(times[2]);
        // For lunar entries the bean stores the converted lunar year, month and day, not the
        // picked solar ones. A null result aborts the save with nothing written.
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
        // Alarms are kept as one comma-joined string, with an empty string when none are set.
        if (anndaysAlarmList.size() > 0) {
            sch.setAlarm(StringUtil.join(anndaysAlarmList, ","));
        } else {
            sch.setAlarm("");
        }
        sch.setIslunar(annday_isLunar);
        sch.setLunardesc(lunarDesc);
        sch.setLeap_month(annday_leap_month);

        AnndaysDao anndaysDao = new AnndaysDao();
        // A new entry takes the row id returned by the insert. It is written back to annday_id so
        // the server upload and the result below use the real id.
        if (annday_id.equalsIgnoreCase("new")) {
            sch.setPkid(annday_id = String.valueOf(anndaysDao.saveAnndays(sch)));
        } else {
            anndaysDao.updateAnndays(annday_id, sch);
        }
        // The upload runs after the local write, so it works from the saved record under
        // annday_id.
        new SaveAnndaysToServer(this, annday_id).saveAnndays();

        MyApp.getMyApp().setMycurrentTabIndex(0);
        MainActivity instance = MainActivity.instance;

        if (instance != null) {
            // The calendar jumps to the solar date that was picked, even when the entry is lunar.
            instance.RefreshCalendarToDate("-1", y, m + 1, d);
        }

        // At this point annday_id is never "new", because the insert above replaced it. A result
        // with the bean and its computed offset days is therefore always set.
        if (!annday_id.equalsIgnoreCase("new")) {
            Intent intent = new Intent();
            sch.setOffDays(getOffDays(sch));
            intent.putExtra("anndayBean", sch);
            setResult(IntentCodeManager.Request_AnndaysNewActivity_CODE, intent);
        }
        finish();

    }

}
