/*
 * Lets the user build a repeat rule for an item whose start date arrives as "stime". An incoming
 * rule is read with the google-rfc-2445 RRule parser, and its values preset the pickers and grids.
 * On save, an ical4j Recur is built from the same fields and sent back with a Chinese description.
 * The interval and unit, the end condition (etime or repeatCount) and the month mode are held in
 * fields. The pickers, the grids, both dialogs and the shared mHandler write these fields, and
 * save() reads them. onCreate must parse the rule before initView, because initView restores the
 * selections from what initRrule stored.
 */
package cn.com.fensanix.vxia.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.collection.ArrayMap;
import androidx.collection.SimpleArrayMap;
import androidx.core.content.ContextCompat;

import cn.com.fensanix.vxia.R;
import cn.com.fensanix.vxia.adapter.RepeatDaysAdapter;
import cn.com.fensanix.vxia.adapter.RepeatWeekAdapter;
import cn.com.fensanix.vxia.base.AbstractWhiteActivity;
import cn.com.fensanix.vxia.constants.Constants;
import cn.com.fensanix.vxia.list.MyGridView;
import cn.com.fensanix.vxia.manager.BuglyManager;
import cn.com.fensanix.vxia.util.DateUtil;
import cn.com.fensanix.vxia.util.DensityUtil;
import cn.com.fensanix.vxia.util.DialogUtil;
import cn.com.fensanix.vxia.util.IntegerUtil;
import cn.com.fensanix.vxia.util.IntentCodeManager;
import cn.com.fensanix.vxia.util.LogUtils;
import cn.com.fensanix.vxia.util.StringUtil;
import cn.com.fensanix.vxia.util.ToastUtil;
import cn.com.fensanix.vxia.view.PickerView;
import cn.com.fensanix.vxia.wheel.OnWheelChangedListener;
import cn.com.fensanix.vxia.wheel.ScreenInfo;
import cn.com.fensanix.vxia.wheel.SpanNumWheelAdapter;
import cn.com.fensanix.vxia.wheel.WheelMain;
import cn.com.fensanix.vxia.wheel.WheelView;

import com.google.ical.values.Frequency;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import net.fortuna.ical4j.model.Recur;
import net.fortuna.ical4j.model.WeekDay;

import cn.com.fensanix.vxia.util.CallbackHandler;
import cn.com.fensanix.vxia.util.HandlerWhatsManage;
import com.google.ical.values.DateValue;
import com.google.ical.values.RRule;
import com.google.ical.values.WeekdayNum;

/**
 * Acts as its own click listener, so the settings toggle row, the two month-mode tabs and the
 * end-condition row all go through one onClick switch keyed by view id.
 */
public class CustormRepeatActivity extends AbstractWhiteActivity implements
        View.OnClickListener {

    /**
     * num_pick sets the interval and type_pick the unit; their listeners write the picked text
     * straight into repeat_num and repeat_type, which save() reads.
     */
    private PickerView num_pick, type_pick;
    private ImageView arrow_imageview;
    private LinearLayout all_lay;
    private MyGridView myGridView;
    /**
     * weeklist holds the day names Monday to Sunday in grid order and is also the label list of
     * weektype_pick; weeknumList holds the five ordinal labels shown by weeknum_pick.
     */
    private List<String> weeklist, weeknumList;
    private RepeatWeekAdapter repeatWeekAdapter;
    private RepeatDaysAdapter repeatDaysAdapter;
    private MyGridView myDaysGridView;
    private LinearLayout weeklay;
    private LinearLayout dayslay;
    private PickerView weeknum_pick, weektype_pick;
    private TextView monthTextview, weekTextview;
    private LinearLayout weekpiclay;
    private ImageView etime_arrow_imageview;
    private TextView repeat_desc_textview;
    /**
     * stime is the start date in yyyy-MM-dd form; etime is the chosen end date in the same form,
     * with "" meaning no end date, and etimeDesc is its display text.
     */
    private String stime, etimeDesc = "";
    private String etime = "";
    /**
     * -1 means no repeat count; a value above zero makes save() use the count as the end condition
     * when no end date is set.
     */
    private int repeatCount = -1;
    private String repeatCountDesc = "";
    private TextView endtime_textview;
    /**
     * Hold the ordinal and Calendar-style weekday of the first BYDAY entry of an incoming monthly
     * rule; both stay 0 when none was read.
     */
    private int oldWeekNum = 0;
    private int oldWeekTypeNum = 0;

    /**
     * Receives results from two dialogs. what 1 carries the count text posted by
     * showRepeatCountDialog. The bottom-list constant carries an ArrayMap whose "position" is the
     * row index in the end-condition list built in onClick.
     */
    private CallbackHandler mHandler = new CallbackHandler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // The text is the wheel item string; a non-empty value replaces any end date,
                    // since only one end condition is kept at a time.
                    String endCount = (String) msg.obj;
                    if (StringUtil.isNotNull(endCount)) {
                        etime = "";
                        etimeDesc = "";
                        repeatCount = IntegerUtil.parseInt(endCount, 1);
                        repeatCountDesc = "重复" + repeatCount + "次";
                        endtime_textview.setTextColor(getResources().getColor(
                                R.color.sidebar_text_color));
                        endtime_textview.setText(repeatCountDesc);
                    }
                    break;
                case HandlerWhatsManage.HANDLER_showPopListAlertDialogFromBottom:
                    SimpleArrayMap<?, ?> bundle = (ArrayMap<?, ?>) msg.obj;
                    if (bundle != null) {
                        Integer position = (Integer) bundle.get("position");
                        if (position != null) {
                            // 永不
                            if (position == 0) {
                                // Position 0 clears both the end date and the count, so save()
                                // emits a rule with no end, and the label goes back to the plain
                                // colour.
                                etime = "";
                                etimeDesc = "";
                                repeatCount = -1;
                                repeatCountDesc = "";
                                endtime_textview.setTextColor(getResources().getColor(R.color.textcolor_6));
                                endtime_textview.setText("永不截止");
                            } else if (position == 1) {
                                // Confirming an end date in the date dialog drops any repeat
                                // count.
                                setEndTime();
                            } else if (position == 2) {
                                // Position 2 opens the count wheel, whose save button posts a what
                                // 1 message back to this same handler.
                                showRepeatCountDialog(CustormRepeatActivity.this, mHandler);
                            }
                        }
                    }
                    break;
                default:
                    break;
            }
            return false;
        }
    });

    /**
     * Weekday numbers and 1-based month days read from an incoming rule; only initView uses them
     * to restore grid selections, and they stay null when no rule or no such part was read.
     */
    private List<Integer> oldWeekdaylist, oldMonthDays;
    /**
     * Holds the incoming rule text first; save() then overwrites it with the new rule put into the
     * result intent.
     */
    private String rrule;// 规则
    private String redesc;// 显示规则
    private String repeat_num = "1";// 重复周期
    private String repeat_type = "周";// 重复类声明
    /**
     * Uses the same numbering as the type picker list in initView (0 year, 1 day, 2 week, 3
     * month), so it can be passed directly as the picker index.
     */
    private int repeat_type_num = 2;// 重复类声明编号 周
    /**
     * day and month are overwritten in initView from the start date; save() uses them as the
     * BYMONTHDAY and BYMONTH values of a yearly rule and as day-grid defaults.
     */
    private int day = 1;// 日 默认1号
    private int month = 1;// 月 默认1月
    /**
     * Hold the label text picked in weeknum_pick and weektype_pick; save() turns them back into
     * numbers by finding the text in weeknumList and weeklist.
     */
    private String weeknum = "";// 第几周
    private String weektype = "";// 周几
    /**
     * 1 按日期选 2 按编号选
     */
    private int monthSelectType = 2;

    @Override
    public void onClick(View view){
        switch (view.getId()) {
            case R.id.custorm_repeat_set_lay:
                // Toggles the settings panel, and the arrow rotation follows the state being
                // shown.
                if (all_lay.getVisibility() == View.VISIBLE) {
                    all_lay.setVisibility(View.GONE);
                    arrow_imageview.setRotation(-180f);
                } else {
                    all_lay.setVisibility(View.VISIBLE);
                    arrow_imageview.setRotation(0f);
                }
                break;
            case R.id.custorm_repeat_month_lay:
                // The by-date tab swaps the day grid in and the ordinal pickers out; the other tab
                // does the reverse, and monthSelectType tells save() which of the two to read.
                weekTextview.setTextColor(getResources().getColor(
                        R.color.line_bg));
                monthTextview.setTextColor(getResources().getColor(
                        R.color.textcolor_6));
                myDaysGridView.setVisibility(View.VISIBLE);
                weekpiclay.setVisibility(View.GONE);
                monthSelectType = 1;
                break;
            case R.id.custorm_repeat_weekpick_lay:
                monthTextview.setTextColor(getResources().getColor(
                        R.color.line_bg));
                weekTextview.setTextColor(getResources().getColor(
                        R.color.textcolor_6));
                myDaysGridView.setVisibility(View.GONE);
                weekpiclay.setVisibility(View.VISIBLE);
                monthSelectType = 2;
                break;
            case R.id.custorm_repeat_etime_lay:
                // The order of these three entries fixes the positions the handler checks: 0 never
                // ends, 1 end date, 2 repeat count.
                List<Object> list = new ArrayList<>();
                list.add("永不截止");
                list.add("设定截止日期");
                list.add("设定重复次数");
                DialogUtil.showPopListAlertDialogFromBottom(CustormRepeatActivity.this, list, mHandler);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        absSetContentView(R.layout.activity_custorm_repeat);

        setTitleBar();

        // The start date is required; initView finishes the activity when it cannot be parsed.
        stime = getIntent().getStringExtra("stime");
        rrule = getIntent().getStringExtra("rrule");
        // Looked up before initRrule because that method writes the end-condition text into it;
        // initView runs last since it reads the fields initRrule fills.
        endtime_textview = (TextView) findViewById(R.id.custorm_repeat_etime_textview);
        if (StringUtil.isNotNull(rrule)) {
            // For text containing EXDATE, only the first CRLF-separated line is passed to
            // initRrule as the recurrence to parse.
            if (rrule.toUpperCase().contains("EXDATE")) {
                initRrule(rrule.split("\\r\\n")[0]);
            } else {
                initRrule(rrule);
            }
        }
        initView();
    }
    /**
     * The right title image is the save button; onRightImageViewClick routes its tap to save().
     */
    private void setTitleBar() {
        AbsGetTitleTextView().setText("智能化重复");
        AbsGetRightImageview().setImageResource(R.drawable.melvalor_new_right_save);
    }
    @Override
    protected void onPause() {

        super.onPause();
        if (Constants.canUsePush) {

        } else {
        }
    }


    @Override
    protected void onResume() {

        super.onResume();
        if (Constants.canUsePush) {

        } else {
        }
    }

    /**
     * 获取截止时间
     */
    private String getNewTime() {
        // Parses etime as a local date, moves it to 23:59 that day and formats the instant in UTC
        // with the pattern yyyyMMdd'T'HHmm00'Z', so the seconds are always written as 00. save()
        // treats an empty result as failure.
        Calendar c_end = Calendar.getInstance();
        c_end.setTimeInMillis(DateUtil.StringToLong(etime, "yyyy-MM-dd"));
        c_end.set(Calendar.HOUR_OF_DAY, (byte) 23);
        c_end.set(Calendar.MINUTE, (byte) 59);
        c_end.set(Calendar.MILLISECOND, 0);

        return DateUtil.getCalFromUtcMsTzid(c_end.getTimeInMillis(), "UTC",
                "yyyyMMdd'T'HHmm00'Z'");

    }

    /**
     * 初始化已有规则
     */
    private void initRrule(String rrule) {
        // The RRule parser expects a property name before the value, hence the "RRule:" prefix.
        // Any parse or read failure is reported through BuglyManager, and fields already assigned
        // before the failure keep their new values.
        try {
            RRule recur;
            recur = new RRule("RRule:" + rrule);
            Frequency freq = recur.getFreq();
            // Each frequency is mapped to the same repeat_type_num codes the type picker uses; any
            // other frequency keeps the defaults (week, 2).
            if (freq.compareTo(Frequency.DAILY) == 0) {
                repeat_type = "天";
                repeat_type_num = 1;
            } else if (freq.compareTo(Frequency.WEEKLY) == 0) {
                repeat_type = "周";
                repeat_type_num = 2;
                oldWeekdaylist = new ArrayList<>();
                // javaDayNum follows java.util.Calendar numbering, Sunday 1 through Saturday 7,
                // which initView maps back onto the Monday-first grid.
                for (WeekdayNum str : recur.getByDay()) {
                    oldWeekdaylist.add(str.wday.javaDayNum);
                }
            } else if (freq.compareTo(Frequency.MONTHLY) == 0) {
                repeat_type = "月";
                repeat_type_num = 3;
                oldMonthDays = new ArrayList<>();

                int[] months = recur.getByMonthDay();
                // A rule with BYMONTHDAY selects by-date mode; if it also has BYDAY, the block
                // below switches to ordinal mode, so BYDAY takes priority.
                if (months.length > 0) {
                    monthSelectType = 1;
                    for (int i = 0; i < months.length; i++) {
                        oldMonthDays.add(months[i]);
                    }
                }

                List<WeekdayNum> days = recur.getByDay();
                if (days.size() > 0) {
                    monthSelectType = 2;
                    // 多个只取 第一个
                    if (days.get(0) != null) {
                        // Only the first BYDAY entry is kept. For 2WE, num is 2 and javaDayNum is
                        // 4 (Wednesday), which initView shows as 第二个 and 周三.
                        oldWeekNum = days.get(0).num;
                        oldWeekTypeNum = days.get(0).wday.javaDayNum;
                    }
                }
            } else if (freq.compareTo(Frequency.YEARLY) == 0) {
                repeat_type = "年";
                repeat_type_num = 0;
            }

            // A zero interval is shown as 1, so the picker index is valid and the preview reads 每1
            // plus the unit.
            int count = recur.getInterval();
            if (count == 0) {
                repeat_num = "1";
            } else {
                repeat_num = String.valueOf(count);
            }

            DateValue until = recur.getUntil();
            // UNTIL is written back as yyyy-MM-dd with zero-padded month and day, the same form
            // setEndTime stores, so getNewTime can parse either one.
            if (until != null) {
                String s = String.format("%d-%02d-%02d", until.year(),
                        until.month(), until.day());
                etime = s;
                etimeDesc = DateUtil.formatToString(etime,
                        "截止到yyyy年M月d日");
                endtime_textview.setTextColor(getResources().getColor(
                        R.color.sidebar_text_color));
                endtime_textview.setText(etimeDesc);
            }
            // COUNT is read after UNTIL, so if both are present the count text replaces the
            // end-date text in the view while etime stays set; save() still prefers etime.
            repeatCount = recur.getCount();
            if (repeatCount > 0) {
                repeatCountDesc = "重复" + repeatCount + "次";
                endtime_textview.setTextColor(getResources().getColor(
                        R.color.sidebar_text_color));
                endtime_textview.setText(repeatCountDesc);
            }
        } catch (Exception e) {
            BuglyManager.INSTANCE.uploadExceptionToBugly(e);
        }
    }

    private void initView() {
        num_pick = (PickerView) findViewById(R.id.custorm_repeat_pick_num);
        type_pick = (PickerView) findViewById(R.id.custorm_repeat_pick_type);
        findViewById(R.id.custorm_repeat_set_lay).setOnClickListener(this);
        arrow_imageview = (ImageView) findViewById(R.id.custorm_repeat_arrow_iamgeview);
        all_lay = (LinearLayout) findViewById(R.id.custorm_repeat_all_lay);
        weeklay = (LinearLayout) findViewById(R.id.custorm_repeat_week_lay);
        dayslay = (LinearLayout) findViewById(R.id.custorm_repeat_days_lay);
        findViewById(R.id.custorm_repeat_month_lay).setOnClickListener(
                this);
        findViewById(R.id.custorm_repeat_weekpick_lay)
                .setOnClickListener(this);
        findViewById(R.id.custorm_repeat_etime_lay).setOnClickListener(this);
        monthTextview = (TextView) findViewById(R.id.custorm_repeat_month_textview);
        weekTextview = (TextView) findViewById(R.id.custorm_repeat_weekpick_textview);
        weekpiclay = (LinearLayout) findViewById(R.id.custorm_repeat_weeknumpick_lay);
        etime_arrow_imageview = (ImageView) findViewById(R.id.custorm_repeat_etime_arrow);
        repeat_desc_textview = (TextView) findViewById(R.id.custorm_repeat_set_view_textview);

        // The list holds "99" at index 0 and "1" to "98" at indices 1 to 98. For 1 to 98 the index
        // equals the number, and 99 is special-cased to index 0. For example, repeat_num "12"
        // selects index 12, whose text is "12".
        List<String> data = new ArrayList<>();
        for (int i = 0; i < 99; i++) {
            if (i == 0) {
                data.add("99");
            } else {
                data.add(String.valueOf(i));
            }
        }

        // Indices match repeat_type_num, so the parsed unit code selects the picker row directly.
        List<String> type = new ArrayList<>();
        type.add(0, "年");
        type.add(1, "天");
        type.add(2, "周");
        type.add(3, "月");

        num_pick.setData(data);
        type_pick.setData(type);
        if (repeat_num.equalsIgnoreCase("99")) {
            num_pick.setSelected(0);
        } else {
            num_pick.setSelected(Integer.valueOf(repeat_num));
        }
        type_pick.setSelected(repeat_type_num);
        // The preview is "每" plus the interval plus the unit, for example 每2周; both picker
        // listeners below rebuild it.
        repeat_desc_textview.setText("每" + repeat_num + repeat_type);
        num_pick.setOnSelectListener(new PickerView.onSelectListener() {

            @Override
            public void onSelect(String text) {
                repeat_num = text;
                repeat_desc_textview.setText("每" + repeat_num + repeat_type);
            }
        });
        type_pick.setOnSelectListener(new PickerView.onSelectListener() {

            @Override
            public void onSelect(String text) {
                // The picked unit text decides the extra panel: week shows the weekday grid, month
                // shows the day panel, and year and day show neither. save() also branches on this
                // text, not on repeat_type_num.
                repeat_type = text;
                repeat_desc_textview.setText("每" + repeat_num + repeat_type);
                if (repeat_type.equalsIgnoreCase("周")) {
                    weeklay.setVisibility(View.VISIBLE);
                    dayslay.setVisibility(View.GONE);
                } else if (repeat_type.equalsIgnoreCase("月")) {
                    dayslay.setVisibility(View.VISIBLE);
                    weeklay.setVisibility(View.GONE);
                } else {
                    dayslay.setVisibility(View.GONE);
                    weeklay.setVisibility(View.GONE);
                }
            }
        });
        // The start date must parse; otherwise the activity finishes before any grid or picker is
        // set up.
        Calendar calendar = DateUtil.StringToDate(stime, "yyyy-MM-dd");
        if (calendar == null) {
            finish();
            return;
        }
        month = calendar.get(Calendar.MONTH) + 1;
        day = calendar.get(Calendar.DAY_OF_MONTH);
        // DAY_OF_WEEK runs from Sunday 1 to Saturday 7, so weekdays is 0 for Sunday and 1 to 6 for
        // Monday to Saturday; the code maps 0 to grid index 6 and n to n-1. weeknums (1 to 5)
        // minus one is the ordinal picker index. A third Thursday gives weekdays 4, index 3 (周四),
        // and weeknums 3, index 2 (第三个).
        int weekdays = calendar.get(Calendar.DAY_OF_WEEK) - 1;
        int weeknums = calendar.get(Calendar.DAY_OF_WEEK_IN_MONTH);
        myGridView = (MyGridView) findViewById(R.id.custorm_repeat_gridview);
        repeatWeekAdapter = new RepeatWeekAdapter(context);
        myGridView.setAdapter(repeatWeekAdapter);
        myGridView.setSelector(R.color.white);

        // Monday first, so Calendar day n (Monday 2 to Saturday 7) sits at index n-2 and Sunday at
        // index 6; save() applies the reverse mapping.
        weeklist = new ArrayList<String>();
        weeklist.add(0, "周一");
        weeklist.add(1, "周二");
        weeklist.add(2, "周三");
        weeklist.add(3, "周四");
        weeklist.add(4, "周五");
        weeklist.add(5, "周六");
        weeklist.add(6, "周日");

        repeatWeekAdapter.addBeas(weeklist);
        myGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // The tapped position goes to the adapter, whose selection map save() later reads
                // by the same index.
                repeatWeekAdapter.setSelection(position);
            }
        });
        myDaysGridView = (MyGridView) findViewById(R.id.custorm_repeat_days_gridview);

        // 31 cells, with position p standing for day p+1; initView and save() both rely on that
        // offset.
        List<String> dayitemlist = new ArrayList<String>();
        for (int i = 1; i <= 31; i++) {
            dayitemlist.add(String.valueOf(i));
        }
        repeatDaysAdapter = new RepeatDaysAdapter(context, dayitemlist);
        myDaysGridView.setAdapter(repeatDaysAdapter);
        myDaysGridView.setSelector(R.color.white);
        myDaysGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                repeatDaysAdapter.setSelection(position);
            }
        });

        weeknum_pick = (PickerView) findViewById(R.id.custorm_repeat_pick_week_num);
        weektype_pick = (PickerView) findViewById(R.id.custorm_repeat_pick_weeek_type);

        weeknumList = new ArrayList<String>();
        weeknumList.add(0, "第一个");
        weeknumList.add(1, "第二个");
        weeknumList.add(2, "第三个");
        weeknumList.add(3, "第四个");
        weeknumList.add(4, "第五个");
        weeknum_pick.setData(weeknumList);
        weektype_pick.setData(weeklist);
        // The two picker listeners only record label text; save() turns it into numbers.
        weeknum_pick.setOnSelectListener(new PickerView.onSelectListener() {

            @Override
            public void onSelect(String text) {
                weeknum = text;
            }
        });
        weektype_pick.setOnSelectListener(new PickerView.onSelectListener() {

            @Override
            public void onSelect(String text) {
                weektype = text;
            }
        });
        // With an incoming rule, panels and selections are restored from it; without one, every
        // selector is preset from the start date.
        if (StringUtil.isNotNull(rrule)) {
            switch (repeat_type_num) {
                case 0:// 年 （不可选 默认当前日期）
                    // Year and day rules hide both grids but still preset them from the start
                    // date, so switching the unit to week or month later shows selections.
                    initSelect(weekdays, weeknums);
                    dayslay.setVisibility(View.GONE);
                    weeklay.setVisibility(View.GONE);
                    break;
                case 1:// 天 （不可选 默认当前日期）
                    initSelect(weekdays, weeknums);
                    dayslay.setVisibility(View.GONE);
                    weeklay.setVisibility(View.GONE);
                    break;
                case 2:// 周
                    // Each stored Calendar weekday is placed on the Monday-first grid: Sunday (1)
                    // goes to 6 and the others to n-2, so Friday (6) becomes index 4.
                    if (oldWeekdaylist != null) {
                        for (int i = 0; i < oldWeekdaylist.size(); i++) {
                            if (oldWeekdaylist.get(i) == 1) {
                                repeatWeekAdapter.setSelection(6);
                            } else {
                                int selectp = oldWeekdaylist.get(i) - 2;
                                repeatWeekAdapter.setOneSelection(selectp);
                            }
                        }
                        repeatWeekAdapter.notifyDataSetChanged();
                    }
                    // The month panels are preset from the start date too, for when the user
                    // switches the unit to month.
                    repeatDaysAdapter.setSelection(day - 1);
                    if (weekdays == 0) {
                        weektype_pick.setSelected(6);
                        weektype = weeklist.get(6);
                    } else {
                        weektype_pick.setSelected(weekdays - 1);
                        weektype = weeklist.get(weekdays - 1);
                    }
                    weeknum_pick.setSelected(weeknums - 1);
                    weeknum = weeknumList.get(weeknums - 1);
                    weeklay.setVisibility(View.VISIBLE);
                    dayslay.setVisibility(View.GONE);
                    break;
                case 3:// 月
                    dayslay.setVisibility(View.VISIBLE);
                    weeklay.setVisibility(View.GONE);
                    // The weekday grid is preset from the start date, for when the user switches
                    // the unit to week.
                    if (weekdays == 0) {
                        repeatWeekAdapter.setSelection(6);
                    } else {
                        repeatWeekAdapter.setSelection(weekdays - 1);
                    }

                    if (monthSelectType == 1) {// 按日期
                        if (oldMonthDays != null) {
                            // Stored month days are 1-based and each is used minus one as the grid
                            // position, so 15 selects cell 14.
                            for (int i = 0; i < oldMonthDays.size(); i++) {
                                repeatDaysAdapter
                                        .setOneSelection(oldMonthDays.get(i) - 1);
                            }
                        }
                        repeatDaysAdapter.notifyDataSetChanged();
                        // The ordinal pickers are preset from the start date, for when the user
                        // switches to the ordinal tab.
                        if (weekdays == 0) {
                            weektype_pick.setSelected(6);
                            weektype = weeklist.get(6);
                        } else {
                            weektype_pick.setSelected(weekdays - 1);
                            weektype = weeklist.get(weekdays - 1);
                        }
                        weeknum_pick.setSelected(weeknums - 1);
                        weeknum = weeknumList.get(weeknums - 1);
                        weekTextview.setTextColor(getResources().getColor(
                                R.color.line_bg));
                        monthTextview.setTextColor(getResources().getColor(
                                R.color.textcolor_6));
                        myDaysGridView.setVisibility(View.VISIBLE);
                        weekpiclay.setVisibility(View.GONE);
                    } else {// 按编号
                        // An oldWeekNum ordinal from 1 to 5 is used minus one as an index; without
                        // a positive ordinal the start date's ordinal is shown. oldWeekTypeNum maps
                        // like the week grid: Sunday (1) goes to index 6 and day n to n - 2.
                        int weekNumIndex = oldWeekNum >= 1 ? oldWeekNum - 1 : weeknums - 1;
                        weeknum_pick.setSelected(weekNumIndex);
                        weeknum = weeknumList.get(weekNumIndex);
                        if (oldWeekTypeNum == 1) {
                            weektype_pick.setSelected(6);
                            weektype = weeklist.get(6);
                        } else {
                            weektype_pick.setSelected(oldWeekTypeNum - 2);
                            weektype = weeklist.get(oldWeekTypeNum - 2);
                        }
                        repeatDaysAdapter.setSelection(day - 1);
                        monthTextview.setTextColor(getResources().getColor(
                                R.color.line_bg));
                        weekTextview.setTextColor(getResources().getColor(
                                R.color.textcolor_6));
                        myDaysGridView.setVisibility(View.GONE);
                        weekpiclay.setVisibility(View.VISIBLE);
                    }
                    break;
                default:
                    break;
            }
        } else {
            initSelect(weekdays, weeknums);
        }
    }

    /**
     * 都不可选时 默认当前日期
     */
    private void initSelect(int weekdays, int weeknums) {
        // Presets every selector from the start date. The weekday grid and weekday picker map
        // Sunday to 6, the day grid uses day-1, and the ordinal picker uses weeknums-1. weektype
        // and weeknum are assigned along with the pickers because save() reads these strings, not
        // the pickers.
        if (weekdays == 0) {
            repeatWeekAdapter.setSelection(6);
        } else {
            repeatWeekAdapter.setSelection(weekdays - 1);
        }

        repeatDaysAdapter.setSelection(day - 1);

        if (weekdays == 0) {
            weektype_pick.setSelected(6);
            weektype = weeklist.get(6);
        } else {
            weektype_pick.setSelected(weekdays - 1);
            weektype = weeklist.get(weekdays - 1);
        }
        weeknum_pick.setSelected(weeknums - 1);
        weeknum = weeknumList.get(weeknums - 1);
    }

    /**
     * 完成保存 根据规则转换日历格式
     */
    private void save() {
        // Branches on the unit text. Each branch builds an ical4j Recur with the frequency, count
        // and interval, then sets both rrule and redesc. The end condition is chosen in this
        // order: end date, then count, then none. A failed end-time conversion shows a toast and
        // returns without finishing.
        if (repeat_type.equalsIgnoreCase("天")) {// 每隔几天
            Recur recurrence = new Recur("DAILY", -1);
            // repeatCount is -1 when no count was chosen; only a value above zero is described as
            // a count below.
            recurrence.setCount(repeatCount);
            // For example, repeat_num "3" with no end condition gives a DAILY rule with interval 3
            // and the description 每3天.
            recurrence.setInterval(Integer.valueOf(repeat_num));
            // etime is checked before repeatCount. The dialogs clear one when setting the other,
            // but a rule read with both UNTIL and COUNT leaves both set, and the end date wins
            // here.
            if (StringUtil.isNotNull(etime)) {
                redesc = "每" + repeat_num + "天," + etimeDesc;
                String endTime = getNewTime();
                if (StringUtil.isNull(endTime)) {
                    ToastUtil.show(CustormRepeatActivity.this, "保存失败", 1);
                    return;
                }
                // The rule text and the UTC end stamp go to StringUtil.getNewRrule, and its result
                // becomes the returned rule.
                rrule = StringUtil.getNewRrule(recurrence.toString(), endTime);
            } else if (repeatCount > 0) {
                redesc = "每" + repeat_num + "天," + repeatCountDesc;
                rrule = recurrence.toString();
            } else {
                redesc = "每" + repeat_num + "天";
                rrule = recurrence.toString();
            }
        } else if (repeat_type.equalsIgnoreCase("周")) {// 每隔几周
            Recur recurrence = new Recur("WEEKLY", -1);
            recurrence.setCount(repeatCount);
            recurrence.setInterval(Integer.valueOf(repeat_num));
            String aboutweekdesc = "";
            // weekMap keys are grid positions from 0 to size-1. The last one is Sunday and becomes
            // Calendar day 1; the rest become i+2. Monday (0) gives 2 and Saturday (5) gives 7,
            // and each goes through DateUtil.calendarDayToDay into the day list.
            Map<Integer, Boolean> weekMap = repeatWeekAdapter.getSelection();
            if (weekMap != null) {
                for (int i = 0; i < weekMap.size(); i++) {
                    if (weekMap.get(i)) {
                        if (i == weekMap.size() - 1) {
                            recurrence.getDayList().add(
                                    DateUtil.calendarDayToDay(1));
                        } else {
                            recurrence.getDayList().add(
                                    DateUtil.calendarDayToDay(i + 2));
                        }
                        // Builds a comma-separated list of the picked day names in grid order, for
                        // example 周一,周三.
                        if (aboutweekdesc.equalsIgnoreCase("")) {
                            aboutweekdesc = weeklist.get(i);
                        } else {
                            aboutweekdesc = aboutweekdesc + ","
                                    + weeklist.get(i);
                        }
                    }
                }
            }
            if (StringUtil.isNotNull(etime)) {
                redesc = "每" + repeat_num + "周," + aboutweekdesc + ","
                        + etimeDesc;
                String endTime = getNewTime();
                if (StringUtil.isNull(endTime)) {
                    ToastUtil.show(CustormRepeatActivity.this, "保存失败", 1);
                    return;
                }
                rrule = StringUtil.getNewRrule(recurrence.toString(), endTime);
            } else if (repeatCount > 0) {
                redesc = "每" + repeat_num + "周," + aboutweekdesc + ","
                        + repeatCountDesc;
                rrule = recurrence.toString();
            } else {
                redesc = "每" + repeat_num + "周," + aboutweekdesc;
                rrule = recurrence.toString();
            }
        } else if (repeat_type.equalsIgnoreCase("月")) {// 每隔几月
            Recur recurrence = new Recur(
                    "MONTHLY", -1);
            recurrence.setCount(repeatCount);
            recurrence.setInterval(Integer.valueOf(repeat_num));
            // By-date mode reads the day grid; ordinal mode reads the two picker labels instead.
            if (monthSelectType == 1) {// 按日期
                Map<Integer, Boolean> dayMap = repeatDaysAdapter
                        .getSelection();
                String aboutdaysdesc = "";
                if (dayMap != null) {
                    for (int i = 0; i < dayMap.size(); i++) {
                        if (dayMap.get(i)) {
                            // Grid position i stands for day i+1, so positions 0 and 14 add
                            // BYMONTHDAY 1 and 15 and are described as 1号,15号.
                            recurrence.getMonthDayList().add(i + 1);
                            if (aboutdaysdesc.equalsIgnoreCase("")) {
                                aboutdaysdesc = i + 1 + "号";
                            } else {
                                aboutdaysdesc = aboutdaysdesc + "," + (i + 1)
                                        + "号";
                            }
                        }
                    }
                }
                if (StringUtil.isNotNull(etime)) {
                    redesc = "每" + repeat_num + "月," + aboutdaysdesc + ","
                            + etimeDesc;
                    String endTime = getNewTime();
                    if (StringUtil.isNull(endTime)) {
                        ToastUtil.show(CustormRepeatActivity.this, "保存失败", 1);
                        return;
                    }
                    rrule = StringUtil.getNewRrule(recurrence.toString(), endTime);
                } else if (repeatCount > 0) {
                    redesc = "每" + repeat_num + "月," + aboutdaysdesc + ","
                            + repeatCountDesc;
                    rrule = recurrence.toString();
                } else {
                    redesc = "每" + repeat_num + "月," + aboutdaysdesc;
                    rrule = recurrence.toString();
                }
            } else {// 按编号
                // selectNum is the 1-based position of the label in weeknumList, and stays 1 if
                // the label is not found.
                int selectNum = 1;
                for (int i = 0; i < weeknumList.size(); i++) {
                    if (weeknumList.get(i).equalsIgnoreCase(weeknum)) {
                        selectNum = i + 1;
                    }
                }
                // selectDay is the Monday-first index, default 0. The last index (Sunday) maps to
                // Calendar day 1 and the others to index+2. 第二个 with 周三 gives selectNum 2 and
                // selectDay 2, so WeekDay(calendarDayToDay(4), 2).
                int selectDay = 0;
                for (int i = 0; i < weeklist.size(); i++) {
                    if (weeklist.get(i).equalsIgnoreCase(weektype)) {
                        selectDay = i;
                    }
                }
                if (selectDay == weeklist.size() - 1) {
                    recurrence.getDayList().add(
                            new WeekDay(DateUtil.calendarDayToDay(1),
                                    selectNum));
                } else {
                    recurrence.getDayList().add(
                            new WeekDay(DateUtil.calendarDayToDay(selectDay + 2), selectNum));
                }
                if (StringUtil.isNotNull(etime)) {
                    redesc = "每" + repeat_num + "月," + weeknum + weektype + ","
                            + etimeDesc;
                    String endTime = getNewTime();
                    if (StringUtil.isNull(endTime)) {
                        ToastUtil.show(CustormRepeatActivity.this, "保存失败", 1);
                        return;
                    }
                    rrule = StringUtil.getNewRrule(recurrence.toString(), endTime);
                } else if (repeatCount > 0) {
                    redesc = "每" + repeat_num + "月," + weeknum + weektype
                            + "," + repeatCountDesc;
                    rrule = recurrence.toString();
                } else {
                    redesc = "每" + repeat_num + "月," + weeknum + weektype;
                    rrule = recurrence.toString();
                }
            }
        } else if (repeat_type.equalsIgnoreCase("年")) {// 每隔几年
            Recur recurrence = new Recur("YEARLY", -1);
            recurrence.setCount(repeatCount);
            recurrence.setInterval(Integer.valueOf(repeat_num));
            // Yearly rules pin BYMONTH and BYMONTHDAY to the start date's 1-based month and its
            // day, both set in initView.
            recurrence.getMonthList().add(month);
            recurrence.getMonthDayList().add(day);
            if (StringUtil.isNotNull(etime)) {
                redesc = "每" + repeat_num + "年," + etimeDesc;
                String endTime = getNewTime();
                if (StringUtil.isNull(endTime)) {
                    ToastUtil.show(CustormRepeatActivity.this, "保存失败", 1);
                    return;
                }
                rrule = StringUtil.getNewRrule(recurrence.toString(), endTime);
            } else if (repeatCount > 0) {
                redesc = "每" + repeat_num + "年," + repeatCountDesc;
                rrule = recurrence.toString();
            } else {
                redesc = "每" + repeat_num + "年";
                rrule = recurrence.toString();
            }
        }
        // The caller receives the rule, its description and refun "6"; the request-code constant
        // is passed as the result code.
        Intent i = new Intent();
        i.putExtra("rrule", rrule);
        i.putExtra("redesc", redesc);
        i.putExtra("refun", "6");
        LogUtils.debug_i(getUniqueRequestClassName(), "rrule:" + rrule + ";redesc" + redesc);
        setResult(IntentCodeManager.REQUEST_CODE_SCH_Repeat, i);
        finish();
    }


    /**
     * Changes the alpha of this activity's own window; the edited params take effect only once
     * passed back through setAttributes.
     */
    public void backgroundAlpha(float bgAlpha) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgAlpha; // 0.0-1.0
        getWindow().setAttributes(lp);
    }

    private void setEndTime() {
        // Opens a date wheel preset to the current end date, else the start date, else today. The
        // local year, month and day hide the fields of the same name, and month here is Calendar's
        // zero-based value as passed to initDateTimePicker.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        LayoutInflater inflater = LayoutInflater.from(context);
        View wheelmainview = inflater.inflate(
                R.layout.new_wheelmain_view, null);
        final View timepickerview = inflater.inflate(
                R.layout.timepicker, null);
        LinearLayout wheelmain_view_lay = (LinearLayout) wheelmainview
                .findViewById(R.id.wheelmain_view_lay);
        TextView new_wheelmain_title = (TextView) wheelmainview
                .findViewById(R.id.new_wheelmain_title);
        new_wheelmain_title.setText("选择截止时间");
        ScreenInfo screenInfo = new ScreenInfo(CustormRepeatActivity.this);
        Calendar c = null;
        if (StringUtil.isNotNull(etime)) {
            c = DateUtil.StringToDate(etime, "yyyy-MM-dd");
        } else {
            c = DateUtil.StringToDate(stime, "yyyy-MM-dd");
        }
        if (c == null) {
            c = Calendar.getInstance();
        }
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);
        final WheelMain wheelMain = new WheelMain(timepickerview);
        wheelMain.screenheight = screenInfo.getHeight();
        wheelMain.initDateTimePicker(year, month, day);
        wheelmain_view_lay.addView(timepickerview);
        builder.setView(wheelmainview);
        final AlertDialog alertDialog1 = builder.create();
        alertDialog1.show();
        wheelmainview.findViewById(R.id.new_wheelmain_ok)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // An empty wheel time leaves the dialog open with nothing changed.
                        if (StringUtil.isNotNull(wheelMain.getTime())) {
                            etime = DateUtil.formatToString(wheelMain.getTime(), "yyyy-MM-dd");
                            // Only a date later than the start updates the description, clears the
                            // count and closes the dialog; otherwise a toast asks for a later date
                            // and the dialog stays open.
                            if (DateUtil.StringToLong(etime) > DateUtil.StringToLong(stime)) {
                                etimeDesc = DateUtil.formatToString(wheelMain.getTime(), "截止到yyyy年M月d日");
                                repeatCount = -1;
                                repeatCountDesc = "";
                                endtime_textview.setTextColor(getResources().getColor(R.color.sidebar_text_color));
                                endtime_textview.setText(etimeDesc);
                                alertDialog1.dismiss();
                            } else {
                                ToastUtil.showLengthLong("不能早于日程开始时间哦");
                            }
                        }
                    }
                });
        wheelmainview.findViewById(R.id.new_wheelmain_cancel)
                .setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        alertDialog1.dismiss();
                    }
                });
    }
    @Override
    public void onRightImageViewClick(View view) {
        super.onRightImageViewClick(view);
        // super runs first, then save() builds and returns the rule.
        save();
    }
    /**
     * 底部弹窗 设置重复次数次数
     *
     * @param context 上下文环境
     */
    private void showRepeatCountDialog(Context context,
                                       final CallbackHandler mHandler) {
        // Builds a full-width dialog anchored to the bottom, with a cyclic count wheel and four
        // shortcut tags. Any failure during setup is reported through BuglyManager, and no dialog
        // is shown.
        if (context == null) {
            return;
        }

        try {
            final Dialog dialog = new Dialog(context, R.style.share_dialog_style);

            int screenW = context.getResources().getDisplayMetrics().widthPixels;// 屏幕宽

            View rootView = LayoutInflater.from(context).inflate(R.layout.activity_showrepeatcountdialog, null);

            final TextView tag_7 = (TextView) rootView.findViewById(R.id.activity_showrepeatcountdialog_7);
            final TextView tag_90 = (TextView) rootView.findViewById(R.id.activity_showrepeatcountdialog_90);
            final TextView tag_180 = (TextView) rootView.findViewById(R.id.activity_showrepeatcountdialog_180);
            final TextView tag_730 = (TextView) rootView.findViewById(R.id.activity_showrepeatcountdialog_730);
            final WheelView wheelView = (WheelView) rootView.findViewById(R.id.activity_showrepeatcountdialog_wheelView);
            wheelView.setVisibleItems(5);
            wheelView.setCyclic(true);
            wheelView.TEXT_SIZE = DensityUtil.dip2px(this, 15);
            wheelView.setNeedItemAdd0(false);// 不需要添加0补位
            wheelView.setAdapter(new SpanNumWheelAdapter(1, 730, 1));
            // The code treats a wheel index as the count minus one: a count of 5 opens at index 4,
            // and no count (-1) opens at index 0, shown as 1.
            int currLocal = repeatCount >= 1 ? repeatCount - 1 : 0;
            wheelView.setCurrentItem(currLocal);

            final TextView cancelT = (TextView) rootView.findViewById(R.id.activity_showrepeatcountdialog_cancel);
            final TextView saveT = (TextView) rootView.findViewById(R.id.activity_showrepeatcountdialog_save);
            // The save button's label always shows the count that would be sent, starting at 1
            // when no count is set.
            saveT.setText("重复" + (repeatCount < 1 ? 1 : repeatCount) + "次");

            tag_7.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Each shortcut jumps to index value-1 (7 to 6, 90 to 89, 180 to 179, 730 to
                    // 729) with animation.
                    wheelView.setCurrentItem(6, true);
                }
            });
            tag_90.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    wheelView.setCurrentItem(89, true);
                }
            });
            tag_180.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    wheelView.setCurrentItem(179, true);
                }
            });
            tag_730.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    wheelView.setCurrentItem(729, true);
                }
            });
            cancelT.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }
            });

            saveT.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (mHandler != null) {
                        // The selected item's text goes back as what 1, which the activity's
                        // handler turns into repeatCount; the cancel click then closes the dialog.
                        String localWheel = wheelView.getAdapter().getItem(wheelView.getCurrentItem());
                        Message msg = Message.obtain();
                        msg.what = 1;
                        msg.obj = localWheel;
                        mHandler.sendMessage(msg);
                    }
                    cancelT.performClick();
                }
            });
            wheelView.addChangingListener(new OnWheelChangedListener() {

                @Override
                public void onChanged(WheelView wheel, int oldValue, int newValue) {
                    // Each change first resets all four tags to the plain style and then
                    // highlights the one equal to the new count, so at most one tag is
                    // highlighted.
                    int nv = newValue + 1;// 当前选择的数字
                    saveT.setText("重复" + nv + "次");
                    tag_7.setBackgroundResource(R.drawable.melvalor_sch_time_tag_f0_bg);
                    tag_90.setBackgroundResource(R.drawable.melvalor_sch_time_tag_f0_bg);
                    tag_180.setBackgroundResource(R.drawable.melvalor_sch_time_tag_f0_bg);
                    tag_730.setBackgroundResource(R.drawable.melvalor_sch_time_tag_f0_bg);
                    tag_7.setTextColor(ContextCompat.getColor(CustormRepeatActivity.this,
                            R.color.color_9b9b9b));
                    tag_90.setTextColor(ContextCompat.getColor(CustormRepeatActivity.this,
                            R.color.color_9b9b9b));
                    tag_180.setTextColor(ContextCompat.getColor(CustormRepeatActivity.this,
                            R.color.color_9b9b9b));
                    tag_730.setTextColor(ContextCompat.getColor(CustormRepeatActivity.this,
                            R.color.color_9b9b9b));
                    if (nv == 7) {
                        tag_7.setBackgroundResource(R.drawable.melvalor_sch_time_tag_32afff_bg);
                        tag_7.setTextColor(ContextCompat.getColor(CustormRepeatActivity.this,
                                R.color.white));
                    } else if (nv == 90) {
                        tag_90.setBackgroundResource(R.drawable.melvalor_sch_time_tag_32afff_bg);
                        tag_90.setTextColor(ContextCompat.getColor(CustormRepeatActivity.this,
                                R.color.white));
                    } else if (nv == 180) {
                        tag_180.setBackgroundResource(R.drawable.melvalor_sch_time_tag_32afff_bg);
                        tag_180.setTextColor(ContextCompat.getColor(CustormRepeatActivity.this,
                                R.color.white));
                    } else if (nv == 730) {
                        tag_730.setBackgroundResource(R.drawable.melvalor_sch_time_tag_32afff_bg);
                        tag_730.setTextColor(ContextCompat.getColor(CustormRepeatActivity.this,
                                R.color.white));
                    }
                }
            });

            // If the dialog has no window, setup stops here and nothing is shown.
            if (dialog.getWindow() == null) {
                return;
            }
            dialog.getWindow().setBackgroundDrawable(new BitmapDrawable());
            // requestWindowFeature must come before setContentView, and the width and gravity are
            // applied to the window's attributes after the content is set.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(rootView);
            Window dialogWindow = dialog.getWindow();
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            lp.width = screenW;// 设置宽度
            lp.gravity = Gravity.BOTTOM; // 显示在屏幕底部
            dialogWindow.setAttributes(lp);
            dialog.setCancelable(true);
            dialog.show();
        } catch (Exception e) {
            BuglyManager.INSTANCE.uploadExceptionToBugly(e);
        }
    }


}
