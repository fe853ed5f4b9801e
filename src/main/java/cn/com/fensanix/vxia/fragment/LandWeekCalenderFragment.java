/*
 * Shows one landscape week of schedules: WeekView draws the timed items on a seven-day grid, and
 * views built in code show the all-day and multi-day items above it, under a header row of day
 * names with lunar days. The week is chosen by position, a week offset where 2000 means the
 * current week. When activityFrom matches MainActivity.TAG, MyAsyncTask loads the week's schedule
 * map in the background and splitSchList divides it into an all-day map and a timed map.
 * onPostExecute then refreshes WeekView, whose event source is onMonthChange, and runs setAllDay
 * to lay out the all-day strip. Taps on either kind of item go through clickItemView.
 */
package cn.com.fensanix.vxia.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.StrikethroughSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import cn.ZENTEVIA.calendar.bizs.calendars.LunarCalendar;
import cn.ZENTEVIA.landcalendar.weekview.DateTimeInterpreter;
import cn.ZENTEVIA.landcalendar.weekview.MonthLoader;
import cn.ZENTEVIA.landcalendar.weekview.WeekView;
import cn.ZENTEVIA.landcalendar.weekview.WeekViewEvent;
import cn.com.fensanix.vxia.R;
import cn.com.fensanix.vxia.activity.AnndayDetailActivity;
import cn.com.fensanix.vxia.activity.MainActivity;
import cn.com.fensanix.vxia.activity.SchLocalViewActivity;
import cn.com.fensanix.vxia.base.MyApp;
import cn.com.fensanix.vxia.bean.SchNewBean;
import cn.com.fensanix.vxia.bean.ScheduleInfoBean;
import cn.com.fensanix.vxia.cache.MyPreference;
import cn.com.fensanix.vxia.fragment.common.SchUtils;
import cn.com.fensanix.vxia.fragment.manager.CalendarScheduleComputerManager;
import cn.com.fensanix.vxia.manager.BuglyManager;
import cn.com.fensanix.vxia.util.DateUtil;
import cn.com.fensanix.vxia.util.DensityUtil;
import cn.com.fensanix.vxia.util.LogUtils;
import cn.com.fensanix.vxia.util.LongUtil;
import cn.com.fensanix.vxia.util.ScreenUtil;
import cn.com.fensanix.vxia.util.StringUtil;

import app.calendar.CalendarUtils;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;

/**
 * WeekView gets this fragment as its event-click, month-change and long-press listener. The three
 * maps below are the state that the loading task writes and that onMonthChange and setAllDay read.
 */
public class LandWeekCalenderFragment extends Fragment implements WeekView.EventClickListener, MonthLoader.MonthChangeListener, WeekView.EventLongPressListener, WeekView.EmptyViewLongPressListener {

    /**
     * Set in MyAsyncTask to the map the schedule manager returns for this position. Only
     * splitSchList reads it, building the two maps below from it.
     */
    private LinkedHashMap<String, ScheduleInfoBean> infoList;//日程日历缓存数据

    /**
     * Same keys and order as infoList. Each value holds cloned beans that are multi-day, whole-day
     * or star "R". setAllDay uses the entry index as the day column. getSpanSchCount removes
     * entries from these lists while the strip is laid out.
     */
    private LinkedHashMap<String, ScheduleInfoBean> infoList_allday;//全天日程日历缓存数据
    /**
     * Same keys and order as infoList. Each value holds cloned single-day timed beans, which
     * onMonthChange turns into WeekView events.
     */
    private LinkedHashMap<String, ScheduleInfoBean> infoList_exceptallday;//除全天外的日程日历缓存数据

    private View view;
    private WeekView mWeekView;
    private TextView ym_TextView;
    private TextView week_1_TextView;
    private TextView week_2_TextView;
    private TextView week_3_TextView;
    private TextView week_4_TextView;
    private TextView week_5_TextView;
    private TextView week_6_TextView;
    private TextView week_7_TextView;
    private GridView gridView;
    /**
     * Week offset from the current week, in whole weeks. For example, 2003 shows the week three
     * weeks ahead and 1999 the week before. onCreate maps a missing or zero argument back to 2000.
     */
    private int position = 2000;// 默认为2000

    /**
     * onCreate reads this from the arguments. If it is null or empty, initData does nothing, so
     * neither the header nor the data is filled in. Data is loaded only when it equals
     * MainActivity.TAG.
     */
    private String activityFrom;//由哪个activity进来
    /**
     * When true, initView shows back_layout, and its click calls MainActivity.onBackPressedSupport
     * on the host, so the host must then be a MainActivity.
     */
    private boolean showHorizontalWeekByHand;//是否手动收缩横向周视图
    private View back_layout;//显示收缩横向按钮

    private RelativeLayout allDayRelativeLayout;//全天的布局

    /**
     * -1 means not yet computed. On its first run, setAllDay replaces it with the pixel size of
     * 18dip, which is then used as the height of the label row.
     */
    private int allDayItemHeight = -1;//全天的Item高度(SDK DIP为单位)
    /**
     * -1 means not yet computed. setAllDay replaces it with the pixel size of 2dip.
     */
    private int allDayItemVerticalGap = -1;//全天的Item上下间隔(SDK DIP为单位)
    /**
     * Pixel width of the hour column left of the day columns. Every all-day item is shifted right
     * by this much.
     */
    private int timeItemWidth;//时间Item宽度
    /**
     * Pixel width of one day column in the all-day strip, derived in onCreate. A multi-day item is
     * this width times its day count.
     */
    private int perDayWidth;//每天的宽度
    private int horizontalGap;//横向间隔
    /**
     * Pixel height of each all-day item row. Rows are stacked at a pitch of this height plus
     * horizontalGap.
     */
    private int scrollItemHeight;//滚动视图的Item高度
    private int titlePaddingLeft;//日程标题左边距


    /**
     * Factory whose three argument keys must match the ones onCreate reads. A position of 0 cannot
     * be requested, because onCreate treats 0 as missing and uses 2000.
     */
    public static LandWeekCalenderFragment newInstance(int position, String activityFrom, boolean showHorizontalWeekByHand) {
        LandWeekCalenderFragment f = new LandWeekCalenderFragment();

        Bundle args = new Bundle();
        args.putInt("position", position);
        args.putString("activityFrom", activityFrom);
        args.putBoolean("showHorizontalWeekByHand", showHorizontalWeekByHand);
        f.setArguments(args);

        return f;
    }

    /**
     * Reads the arguments and precomputes the pixel sizes that setAllDay uses. None of this needs
     * a view, so it runs before onCreateView.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getInt returns 0 for an absent key, so both a missing bundle and a missing key end on
        // the current week.
        int pos = getArguments() != null ? getArguments().getInt("position") : 0;
        if (pos != 0) {
            position = pos;
        } else {
            position = 2000;
        }
        activityFrom = getArguments() != null ? getArguments().getString("activityFrom") : null;
        showHorizontalWeekByHand = getArguments() != null ? getArguments().getBoolean("showHorizontalWeekByHand", false) : false;


        timeItemWidth = (int) getResources().getDimension(R.dimen.land_week_calendar_time_column_width);
        // Takes the longer screen side as the width, so columns are sized for landscape even if
        // this runs while the screen is still reported as portrait.
        int screenWidth = ScreenUtil.getScreenWidth();
        int screenHeight = ScreenUtil.getScreenHeight();
        if (screenWidth <= screenHeight) {
            screenWidth = screenHeight;
        }
        // Integer division, so any remainder pixels are dropped. For example, a width of 1920 with
        // a 120-pixel time column gives (1920 - 120) / 7 = 257.
        perDayWidth = (screenWidth - timeItemWidth) / 7;
        horizontalGap = (int) getResources().getDimension(R.dimen.land_week_calendar_horizontalgap);
        scrollItemHeight = (int) getResources().getDimension(R.dimen.land_week_calendar_scroll_item_height);
        titlePaddingLeft = (int) getResources().getDimension(R.dimen.land_week_calendar_scroll_item_titlepaddingleft);
    }

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.land_calendar_weekfragment, container, false);
        return view;
    }

    /**
     * initView must run before initData: initData calls setCurrentTag on mWeekView and writes into
     * the header TextViews, and initView assigns all of them.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initView();
        initData();
    }

    /**
     * Prefers the hosting activity, then the fragment's context, then the application context, so
     * code that runs after detaching still gets some Context.
     */
    private Context getMyContext() {
        return getActivity() != null ? getActivity()
                : getContext() != null ? getContext() : MyApp.getMyApplicationContext();
    }

    /**
     * Returns a new list, never null, that holds clones of only the non-null beans for which
     * isSchOrAnnday is true. Editing or removing a clone leaves the caller's list untouched, as
     * long as clone copies the fields that later get changed.
     */
    public static ArrayList<SchNewBean> deepCopy(List<SchNewBean> inputs) throws IOException, ClassNotFoundException {
        ArrayList<SchNewBean> newList = new ArrayList<>();
        if (inputs != null && inputs.size() > 0) {
            for (SchNewBean scheduleInfoBean : inputs) {
                // Null beans and beans that fail isSchOrAnnday are dropped here. This is the only
                // filter both split lists share before their own rules apply.
                if (scheduleInfoBean != null && scheduleInfoBean.isSchOrAnnday()) {
                    try {
                        SchNewBean temp = (SchNewBean) scheduleInfoBean.clone();
                        newList.add(temp);
                    } catch (Exception e1) {
                        BuglyManager.INSTANCE.uploadExceptionToBugly(e1);
                    }
                }
            }
        }
        return newList;
    }


    /**
     * Opens the detail screen for a tapped item. Both WeekView event taps and the all-day strip
     * views route here.
     */
    private void clickItemView(SchNewBean schNewBean) {
        if (schNewBean == null) {
            return;
        }
        String star = schNewBean.getStar();
        // Star "R" items open AnndayDetailActivity with only their id. All other items open
        // SchLocalViewActivity with the id, the occurrence date from getActualYMD, and the marker
        // "self".
        if (StringUtil.isNotNull(star) && star.equalsIgnoreCase("R")) {//生日纪念日
            Intent intent = new Intent(getMyContext(), AnndayDetailActivity.class);
            intent.putExtra("anndayBean_id", schNewBean.getId());
            startActivity(intent);
        } else {//日程
            startActivity(new Intent(getMyContext(), SchLocalViewActivity.class).putExtra("sch_id", schNewBean.getId()).putExtra("selectTime", schNewBean.getActualYMD()).putExtra("from", "self"));
        }
    }

    /**
     * Counts how many later day columns repeat the multi-day item with the given id, and removes
     * those repeats from infoList_allday so setAllDay does not draw them again. The caller adds 1
     * for the starting day. For example, an item running from column 0 to column 2 is called with
     * position 1, finds one match in column 2 and one in column 1, and returns 2.
     */
    private int getSpanSchCount(int position, String schNewBeanId) {
        if (StringUtil.isNull(schNewBeanId)) {
            return 0;
        }
        //统计跨天日程的
        int spanNum = 0;
        if (infoList_allday != null) {
            // Walks from the last day back to the given column. Every day that has a match counts
            // once, whether or not the days are next to each other.
            for (int i = infoList_allday.size() - 1; i >= position; i--) {
                // Converts the key set to an array on every pass and picks index i, so the map's
                // insertion order decides which day this is.
                String key = (String) infoList_allday.keySet().toArray()[i];
                ScheduleInfoBean info = infoList_allday.get(key);
                if (info != null) {
                    List<SchNewBean> schNewBeans = info.getSchNewBeanList();
                    if (schNewBeans != null) {
                        // Runs backward so the remove below does not shift entries still to be
                        // checked.
                        for (int j = schNewBeans.size() - 1; j >= 0; j--) {
                            //非原始的，删除相同id的
                            SchNewBean temp = schNewBeans.get(j);
                            // Matches either the item's own id or its span_ref as text, without
                            // regard to case. This lets linked copies of one multi-day item on
                            // other days be caught.
                            if (StringUtil.equalsIgnoreCase(temp.getId(), schNewBeanId) || StringUtil.equalsIgnoreCase(temp.getSpan_ref() + "", schNewBeanId)) {
                                spanNum++;
                                // This removal changes the shared map. setAllDay only walks column
                                // i while this method touches columns after i, so the list being
                                // walked is not changed under it.
                                schNewBeans.remove(j);
                                // At most one match is removed per day, so a day holding two
                                // copies of the same id still counts once.
                                break;
                            }
                        }
                    }
                }
            }
        }
        return spanNum;
    }


    /**
     * The header is set for every non-empty activityFrom. Schedule data is loaded only for the
     * MainActivity case; for any other caller the grid and the all-day strip stay empty.
     */
    private void initData() {
        if (StringUtil.isNull(activityFrom)) {
            return;
        }
        mWeekView.setCurrentTag("land_week");
        setTopBar();
        if (StringUtil.equalsIgnoreCase(activityFrom, MainActivity.TAG)) {
            MyAsyncTask myAsyncTask = new MyAsyncTask();
            myAsyncTask.execute();
        }
    }

    /**
     * Looks up the views and configures WeekView for a fixed seven-day page that starts on the
     * week chosen by position. All the views that initData and setAllDay use are assigned here.
     */
    private void initView() {
        if (getMyContext() == null) {
            return;
        }
        back_layout = view.findViewById(R.id.base_back_layout);
        gridView = view.findViewById(R.id.land_calendar_weekfragment_GridView);
        gridView.setGravity(Gravity.CENTER);
        ym_TextView = view.findViewById(R.id.land_calendar_weekfragment_ym_TextView);
        week_1_TextView = view.findViewById(R.id.land_calendar_weekfragment_1_TextView);
        week_2_TextView = view.findViewById(R.id.land_calendar_weekfragment_2_TextView);
        week_3_TextView = view.findViewById(R.id.land_calendar_weekfragment_3_TextView);
        week_4_TextView = view.findViewById(R.id.land_calendar_weekfragment_4_TextView);
        week_5_TextView = view.findViewById(R.id.land_calendar_weekfragment_5_TextView);
        week_6_TextView = view.findViewById(R.id.land_calendar_weekfragment_6_TextView);
        week_7_TextView = view.findViewById(R.id.land_calendar_weekfragment_7_TextView);


        allDayRelativeLayout = view.findViewById(R.id.land_calendar_weekfragment_scrollView_RelativeLayout);


        // The back button exists only in the mode where this horizontal week view was opened by
        // hand.
        if (showHorizontalWeekByHand) {
            back_layout.setVisibility(View.VISIBLE);
            back_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((MainActivity) getActivity()).onBackPressedSupport();
                }
            });
        } else {
            back_layout.setVisibility(View.GONE);
        }

        // Get a reference for the week view in the layout.
        mWeekView = view.findViewById(R.id.land_calendar_weekfragment_WeekView);

        mWeekView.set_ZSS_ACTION(true);
        mWeekView.setHeaderRowPadding(0);//设置上下padding为0
        mWeekView.setShowNowLine(true);
        mWeekView.setNumberOfVisibleDays(7);
        // Preference value 1 selects Monday and anything else Sunday. setTopBar reads the same
        // preference, so the header labels line up with the grid columns.
        mWeekView.setFirstDayOfWeek(MyPreference.getInstance().getIntValue("weekstart_choose", 1) == 1 ? Calendar.MONDAY : Calendar.SUNDAY);
        mWeekView.setShowFirstDayOfWeekFirst(true);

        // Set the column related settings.
        mWeekView.setHeaderColumnTextColor(Color.BLUE);
        mWeekView.setTimeColumnTextColor(androidx.core.content.ContextCompat.getColor(getMyContext(), R.color.color_9b9b9b));
        mWeekView.setHourSeparatorColor(androidx.core.content.ContextCompat.getColor(getMyContext(), R.color.color_ececec));
        mWeekView.setHeaderColumnBackgroundColor(Color.BLUE);

        mWeekView.setColumnGap(0);

        // Horizontal fling is off, so each fragment keeps showing the single week it was built
        // for.
        mWeekView.setHorizontalFlingEnabled(false);

        // Set listeners.
        mWeekView.setOnEventClickListener(this);
        mWeekView.setMonthChangeListener(this);
        mWeekView.setEventLongPressListener(this);
        mWeekView.setEmptyViewLongPressListener(this);

        mWeekView.setDayBackgroundColor(androidx.core.content.ContextCompat.getColor(getMyContext(), R.color.clear));
        mWeekView.setTodayBackgroundColor(androidx.core.content.ContextCompat.getColor(getMyContext(), R.color.clear));
        mWeekView.setEventTextColor(androidx.core.content.ContextCompat.getColor(getMyContext(), R.color.color_323232));

        //把所月日历左上角顶头
        mWeekView.setHeaderColumnPadding(0);

        // Passes the week index to the view, then installs the labels before the start day is set.
        mWeekView.set_zss_position(position);
        setupDateTimeInterpreter(false);
        final Calendar today = Calendar.getInstance();
        // Moves today back to the first day of its week, as defined by the week-start preference.
        today.add(Calendar.DATE, -DateUtil.getPreviousOffDayByFirstDay(today, MyPreference.getInstance().getIntValue("weekstart_choose", 1)));
        // Then moves by whole weeks. For example, position 1998 moves back 14 days, to two weeks
        // before the current week.
        today.add(Calendar.DATE, (position - 2000) * 7);
        // setTopBar works out the same start day the same way, so the header and the grid show the
        // same seven dates.
        mWeekView.setTodayCalendar(today);
    }


    /**
     * Event source for WeekView. It ignores the requested year and month and returns every timed
     * item in infoList_exceptallday. When the maps are still null, it returns an empty list.
     */
    @Override
    public List<? extends WeekViewEvent> onMonthChange(int newYear, int newMonth, WeekView mWeekView) {
        List<WeekViewEvent> events = new ArrayList<WeekViewEvent>();

        if (infoList_exceptallday != null) {
            for (int i = 0; i < infoList_exceptallday.size(); i++) {
                // Looks up the key by index in a fresh key array on each pass; this keeps the
                // map's insertion order.
                String key = (String) infoList_exceptallday.keySet().toArray()[i];
                ScheduleInfoBean info = infoList_exceptallday.get(key);
                if (info != null && info.getSchNewBeanList() != null) {
                    List<SchNewBean> mList = info.getSchNewBeanList();
                    for (int m = 0; m < mList.size(); m++) {
                        SchNewBean bean_ = mList.get(m);
                        // Works on a clone so the duration changes below do not alter the bean
                        // held in the cached map.
                        SchNewBean bean = (SchNewBean) bean_.clone();
                        // The real end is stored before the drawn end may be stretched, so a
                        // tapped event still carries the end the user set.
                        bean.setActual_et(bean.getEt());//缓存实际的结束时间
                        // Every type except 4 is drawn at least 30 minutes long (1,800,000 ms).
                        // For example, a 09:00 to 09:10 item gets a drawn end of 09:30.
                        if (bean.getSch_type() != 4) {//非纪念日的默认半个小时
                            long st = LongUtil.parseLong(bean.getSt(), 0);
                            long et = LongUtil.parseLong(bean.getEt(), 0);
                            // A zero or unparsable end also gives a gap under 30 minutes when the
                            // start is not negative, so for these types the end becomes start plus
                            // 30 minutes.
                            if (et - st < 1800000L) {
                                bean.setEt(st + 1800000L + "");
                            }
                        }

                        // The event is placed on the occurrence date from getActualYMD, not on the
                        // date inside st. The times of day are copied over from st and et, so a
                        // repeating item lands on each of its own days.
                        String mActualYMD = bean.getActualYMD();
                        if (StringUtil.isNotNull(mActualYMD)) {
                            // Beans with an empty or unparsable occurrence date get no event.
                            Calendar tempCalendar = DateUtil.StringToDate(mActualYMD);
                            if (tempCalendar != null) {
                                long LongSt = LongUtil.parseLong(bean.getSt(), 0);
                                // A zero or unparsable start means midnight at the beginning of
                                // the occurrence date.
                                if (LongSt == 0) {
                                    tempCalendar.set(Calendar.HOUR_OF_DAY, 0);
                                    tempCalendar.set(Calendar.MINUTE, 0);
                                    tempCalendar.set(Calendar.SECOND, 0);
                                    tempCalendar.set(Calendar.MILLISECOND, 0);
                                } else {
                                    Calendar tempTime = Calendar.getInstance();
                                    tempTime.setTimeInMillis(LongSt);
                                    tempCalendar.set(Calendar.HOUR_OF_DAY, tempTime.get(Calendar.HOUR_OF_DAY));
                                    tempCalendar.set(Calendar.MINUTE, tempTime.get(Calendar.MINUTE));
                                    tempCalendar.set(Calendar.SECOND, tempTime.get(Calendar.SECOND));
                                    tempCalendar.set(Calendar.MILLISECOND, tempTime.get(Calendar.MILLISECOND));
                                }
                                // Cloned because tempCalendar is reused below to build the end
                                // time.
                                Calendar startTime = (Calendar) tempCalendar.clone();
                                long LongLEt = LongUtil.parseLong(bean.getEt(), 0);
                                // A zero end means 23:59:59 of the same day. Because of the
                                // stretch step above, only type 4 items or items with a negative
                                // start can reach this branch with a zero end.
                                if (LongLEt == 0) {
                                    tempCalendar.set(Calendar.HOUR_OF_DAY, 23);
                                    tempCalendar.set(Calendar.MINUTE, 59);
                                    tempCalendar.set(Calendar.SECOND, 59);
                                    tempCalendar.set(Calendar.MILLISECOND, 0);
                                } else {
                                    Calendar tempTime_ = Calendar.getInstance();
                                    tempTime_.setTimeInMillis(LongLEt);
                                    tempCalendar.set(Calendar.HOUR_OF_DAY, tempTime_.get(Calendar.HOUR_OF_DAY));
                                    tempCalendar.set(Calendar.MINUTE, tempTime_.get(Calendar.MINUTE));
                                    tempCalendar.set(Calendar.SECOND, tempTime_.get(Calendar.SECOND));
                                    tempCalendar.set(Calendar.MILLISECOND, tempTime_.get(Calendar.MILLISECOND));
                                }
                                Calendar endTime = (Calendar) tempCalendar.clone();
                                // An end time of day earlier than the start belongs to the next day.
                                if (endTime.before(startTime)) {
                                    endTime.add(Calendar.DATE, 1);
                                }
                                // WeekView gets the original id and title with the computed start
                                // and end. Star "A" to "D" choose a translucent fill and a solid
                                // border; an empty star uses the "D" colours.
                                WeekViewEvent event = new WeekViewEvent(bean.getId(), bean.getTitle(), startTime, endTime);
                                String star = bean.getStar();
                                // A non-empty star other than A to D leaves both colours at
                                // whatever WeekViewEvent sets by default.
                                if (StringUtil.isNotNull(star)) {
                                    if ("A".equalsIgnoreCase(star)) {
                                        event.setColor(Color.parseColor("#33FF3232"));
                                        event.setStrokeColor(Color.parseColor("#FF3232"));
                                    } else if ("B".equalsIgnoreCase(star)) {
                                        event.setColor(Color.parseColor("#3332AFFF"));
                                        event.setStrokeColor(Color.parseColor("#32AFFF"));
                                    } else if ("C".equalsIgnoreCase(star)) {
                                        event.setColor(Color.parseColor("#3368bd39"));
                                        event.setStrokeColor(Color.parseColor("#68bd39"));
                                    } else if ("D".equalsIgnoreCase(star)) {
                                        event.setColor(Color.parseColor("#339CAFC3"));
                                        event.setStrokeColor(Color.parseColor("#9CAFC3"));
                                    }
                                } else {
                                    event.setColor(Color.parseColor("#339CAFC3"));
                                    event.setStrokeColor(Color.parseColor("#9CAFC3"));
                                }
                                // The clone, with its stored real end, is attached so onEventClick
                                // can pass it to clickItemView.
                                event.setSchNewBean(bean);
                                events.add(event);
                            }
                        }
                    }
                }
            }
        }

        if (position == 2000) {
            LogUtils.debug_i("bbbbb_onMonthChange_size", position + ":" + events.size());
        }
        return events;
    }

    /**
     * Only events that carry a bean react; onMonthChange attaches one to every event it creates.
     */
    @Override
    public void onEventClick(WeekViewEvent myEvent, RectF rectF) {
        if (myEvent != null && myEvent.getSchNewBean() != null) {
            clickItemView(myEvent.getSchNewBean());
        }
    }


    /**
     * Required by the long-press interface; a long press on an event has no effect here.
     */
    @Override
    public void onEventLongPress(WeekViewEvent event, RectF eventRect) {
    }

    /**
     * Required by the long-press interface; a long press on an empty slot has no effect here.
     */
    @Override
    public void onEmptyViewLongPress(Calendar time) {
    }

    /**
     * Formats the time as month/day hour:minute, with the month made 1-based. For example, 5 March
     * at 9:07 gives "3/5 09:07".
     */
    protected String getEventTitle(Calendar time) {
        return String.format("%s/%d %02d:%02d",
                time.get(Calendar.MONTH) + 1, time.get(Calendar.DAY_OF_MONTH),
                time.get(Calendar.HOUR_OF_DAY), time.get(Calendar.MINUTE));
    }

    /**
     * Gives WeekView its date and hour labels. The shortDate argument does not change the output.
     */
    private void setupDateTimeInterpreter(final boolean shortDate) {
        mWeekView.setDateTimeInterpreter(new DateTimeInterpreter() {
            @Override
            public String interpretDate(Calendar date) {
                // Day of month and short weekday name in the device locale, in upper case. The
                // second line is always the same fixed text, whatever the date.
                SimpleDateFormat weekdayNameFormat = new SimpleDateFormat("d EEE", Locale.getDefault());
                String weekday = weekdayNameFormat.format(date.getTime()).toUpperCase();
                return weekday + "\n初一";
            }

            @Override
            public String interpretTime(int hour) {
                // Pads single-digit hours, so 7 gives "07:00" and 14 gives "14:00".
                return hour < 10 ? ("0" + hour + ":00") : (hour + ":00");
            }

        });
    }

    /**
     * Fills the header: one label per day, from the first day of the chosen week onward, each with
     * the lunar day below the weekday. The month label comes from the first day, and today's
     * column is highlighted.
     */
    private void setTopBar() {
        int firstDayOfWeek = MyPreference.getInstance().getIntValue("weekstart_choose", 1);
        Calendar today = Calendar.getInstance();
        // Same start-of-week and week-offset steps as initView, so the header dates match the
        // grid.
        today.add(Calendar.DATE, -DateUtil.getPreviousOffDayByFirstDay(today, firstDayOfWeek));
        today.add(Calendar.DATE, (position - 2000) * 7);
        for (int i = 0; i < 7; i++) {
            int year = today.get(Calendar.YEAR);
            int month = today.get(Calendar.MONTH) + 1;
            int day = today.get(Calendar.DAY_OF_MONTH);
            SimpleDateFormat weekdayNameFormat = new SimpleDateFormat("d EEE", Locale.getDefault());
            String time = weekdayNameFormat.format(today.getTime());
            // Calendar.MONTH is 0-based, so the 1-based month from above is what is passed here
            // and to setTodayBg.
            int[] lunars = LunarCalendar.INSTANCE.getLunarDateBySolarDate(year, month, day);
            if (lunars != null) {
                try {
                    // A lunar day is added only when at least three values come back. Anything
                    // that goes wrong while turning it into text is reported to Bugly, and the
                    // label keeps just the weekday.
                    if (lunars.length >= 3) {
                        time += ("\n" + LunarCalendar.getLunarNumberToString(lunars[2]));
                    }
                } catch (Exception e) {
                    BuglyManager.INSTANCE.uploadExceptionToBugly(e);
                }
            }
            // Only the first day sets the year and month label, with the month padded to two
            // digits, so month 3 shows as "03月". A week that crosses into a new month still shows
            // the first day's month.
            if (i == 0) {
                ym_TextView.setText(String.format("%d年\n%02d月", year, month));
                week_1_TextView.setText(time);
                setTodayBg(week_1_TextView, year, month, day);
            } else if (i == 1) {
                week_2_TextView.setText(time);
                setTodayBg(week_2_TextView, year, month, day);
            } else if (i == 2) {
                week_3_TextView.setText(time);
                setTodayBg(week_3_TextView, year, month, day);
            } else if (i == 3) {
                week_4_TextView.setText(time);
                setTodayBg(week_4_TextView, year, month, day);
            } else if (i == 4) {
                week_5_TextView.setText(time);
                setTodayBg(week_5_TextView, year, month, day);
            } else if (i == 5) {
                week_6_TextView.setText(time);
                setTodayBg(week_6_TextView, year, month, day);
            } else if (i == 6) {
                week_7_TextView.setText(time);
                setTodayBg(week_7_TextView, year, month, day);
            }
            // Steps to the next day after each label. Calendar rolls over month and year ends
            // correctly.
            today.add(Calendar.DAY_OF_YEAR, 1);
        }
    }

    /**
     * Views are reused by setText, so the background is always set in both branches; without the
     * else, an old highlight could stay in place.
     */
    private void setTodayBg(TextView view, int year, int month, int day) {
        if (CalendarUtils.isToday(year, month, day)) {
            view.setBackgroundResource(R.drawable.melvalor_main_detail_today_bg);
        } else {
            view.setBackgroundColor(androidx.core.content.ContextCompat.getColor(getMyContext(), R.color.clear));
        }
    }

    /**
     * Asks WeekView to reload its events, which it gets from onMonthChange.
     */
    private void setDataToWeekView() {
        mWeekView.notifyDatasetChanged();
    }


    /**
     * Rebuilds the all-day strip from infoList_allday. It clears the layout, adds a label, and
     * places each item in the first free row of its start column, spanning one column per day it
     * covers.
     */
    private void setAllDay() {
        if (getMyContext() == null) {
            return;
        }
        // The item size fields start at -1 and are converted to pixels only once.
        if (allDayItemHeight == -1) {
            allDayItemHeight = DensityUtil.dip2px(getMyContext(), 18);
        }
        if (allDayItemVerticalGap == -1) {
            allDayItemVerticalGap = DensityUtil.dip2px(getMyContext(), 2);
        }

        // Cleared first, so calling this again replaces the old strip instead of stacking a second
        // one on top.
        allDayRelativeLayout.removeAllViews();

        // With no days, or with days that have no all-day items, the strip stays empty and the
        // label is not shown.
        if (infoList_allday == null || infoList_allday.size() <= 0) {
            return;
        }
        boolean isHasSch = false;
        for (int i = 0; i < infoList_allday.size(); i++) {
            String key = (String) infoList_allday.keySet().toArray()[i];
            ScheduleInfoBean info = infoList_allday.get(key);
            if (info != null && info.getSchNewBeanList() != null && info.getSchNewBeanList().size() > 0) {
                isHasSch = true;
                break;
            }
        }
        //根据是否有全天日程判断显示与否
        if (!isHasSch) {
            return;
        }


        TextView textView = new TextView(getMyContext());
        textView.setText("全天日程");
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
        textView.setTextColor(androidx.core.content.ContextCompat.getColor(getMyContext(), R.color.color_9b9b9b));
        // The label's height is allDayItemHeight, 18dip, and it sits at the top left of the strip
        // with a 10dip left margin.
        final RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, allDayItemHeight);
        layoutParams.setMargins(DensityUtil.dip2px(getMyContext(), 10), 0, 0, 0);
        textView.setLayoutParams(layoutParams);
        allDayRelativeLayout.addView(textView);

        if (infoList_allday != null && infoList_allday.size() > 0) {
            // Marks which rows are taken, for at most 50 rows and 7 days. flag[row][day] is true
            // once an item covers that cell.
            int maxScheItemSize = 50;//最多可以绘制多少行
            int maxDay = 7;//一个星期 7天
            // Entry index i of infoList_allday is used directly as the day column, both here and
            // in every left margin below.
            boolean[][] flag = new boolean[maxScheItemSize][maxDay];
            for (int i = 0; i < infoList_allday.size(); i++) {
                String key = (String) infoList_allday.keySet().toArray()[i];
                ScheduleInfoBean info = infoList_allday.get(key);
                if (info != null) {
                    List<SchNewBean> schNewBeans = info.getSchNewBeanList();
                    if (schNewBeans != null) {
                        for (final SchNewBean schNewBean : schNewBeans) {
                            //找第一个为false的
                            int row = 0;
                            // Multi-day item. getSpanSchCount counts and removes its repeats in
                            // the later columns, so it is drawn once, starting at the first day it
                            // appears.
                            if (schNewBean.getIsspan() == 1) {//跨天的
                                // When the item has no id, its span_ref is used as the id for
                                // matching.
                                int spanNum = 1 + getSpanSchCount(i + 1, StringUtil.isNull(schNewBean.getId()) ? (schNewBean.getSpan_ref() + "") : schNewBean.getId());
                                //找出对应的行
                                for (int j = 0; j < flag.length; j++) {
                                    // Takes the lowest row that is free in the start column. For
                                    // example, if rows 0 and 1 already hold items on this day, the
                                    // new item goes into row 2.
                                    if (!flag[j][i]) {
                                        row = j;
                                        break;
                                    }
                                }
                                // Marks the chosen row as taken on every day the item covers, so a
                                // shorter item on a later day moves down instead of overlapping
                                // it.
                                for (int k = i; k < i + spanNum; k++) {
                                    flag[row][k] = true;
                                }
                                TextView textView_new = new TextView(getMyContext());
                                textView_new.setEllipsize(TextUtils.TruncateAt.END);
                                textView_new.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
                                textView_new.setGravity(Gravity.CENTER_VERTICAL);
                                textView_new.setSingleLine();
                                textView_new.setPadding(titlePaddingLeft, 0, 0, 0);
                                // Finished items are struck through over the whole title and shown
                                // in grey.
                                boolean isFinished = schNewBean.hasFinished(schNewBean.getActualYMD());
                                if (isFinished) {//已经完成
                                    SpannableString finishStr = new SpannableString(schNewBean.getTitle());
                                    StrikethroughSpan span = new StrikethroughSpan();
                                    finishStr.setSpan(span, 0, StringUtil.isNull(schNewBean.getTitle()) ? 0 : schNewBean.getTitle().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                    textView_new.setTextColor(androidx.core.content.ContextCompat.getColor(getMyContext(), R.color.color_b6b6b6));
                                    textView_new.setText(finishStr);
                                } else {
                                    textView_new.setText(schNewBean.getTitle());
                                    textView_new.setTextColor(androidx.core.content.ContextCompat.getColor(getMyContext(), R.color.color_323232));
                                }
                                String star = schNewBean.getStar();
                                if (StringUtil.isNotNull(star)) {
                                    if ("A".equalsIgnoreCase(star)) {
                                        textView_new.setBackgroundColor(Color.parseColor("#33FF3232"));
                                    } else if ("B".equalsIgnoreCase(star)) {
                                        textView_new.setBackgroundColor(Color.parseColor("#3332AFFF"));
                                    } else if ("C".equalsIgnoreCase(star)) {
                                        textView_new.setBackgroundColor(Color.parseColor("#3368bd39"));
                                    } else if ("D".equalsIgnoreCase(star)) {
                                        textView_new.setBackgroundColor(Color.parseColor("#339CAFC3"));
                                    } else if ("R".equalsIgnoreCase(star)) {
                                        textView_new.setTextColor(Color.parseColor("#33FF3232"));
                                        textView_new.setBackgroundColor(androidx.core.content.ContextCompat.getColor(getMyContext(), R.color.clear));
                                    }
                                } else {
                                    textView_new.setBackgroundColor(Color.parseColor("#339CAFC3"));
                                }
                                // The width covers all the days spanned. For example, spanNum 3
                                // gives 3 × perDayWidth.
                                final RelativeLayout.LayoutParams params_day = new RelativeLayout.LayoutParams(perDayWidth * spanNum, scrollItemHeight);
                                // Left edge is the time column plus i day widths. The top is row ×
                                // (item height + gap); for example, row 2 with a height of 40 and
                                // a gap of 4 gives 88.
                                params_day.setMargins(timeItemWidth + perDayWidth * i, row == 0 ? 0 : row * (scrollItemHeight + horizontalGap), 0, 0);
                                textView_new.setLayoutParams(params_day);
                                textView_new.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        clickItemView(schNewBean);
                                    }
                                });
                                allDayRelativeLayout.addView(textView_new);

                                // When getIspriv is "1", a thin bar horizontalGap wide is drawn at
                                // the item's left edge in the solid colour that matches its star.
                                if (StringUtil.equalsIgnoreCase(schNewBean.getIspriv(), "1")) {
                                    View shineView = new View(getMyContext());
                                    if (StringUtil.isNotNull(star)) {
                                        if ("A".equalsIgnoreCase(star)) {
                                            shineView.setBackgroundColor(Color.parseColor("#FF3232"));
                                        } else if ("B".equalsIgnoreCase(star)) {
                                            shineView.setBackgroundColor(Color.parseColor("#32AFFF"));
                                        } else if ("C".equalsIgnoreCase(star)) {
                                            shineView.setBackgroundColor(Color.parseColor("#68bd39"));
                                        } else if ("D".equalsIgnoreCase(star)) {
                                            shineView.setBackgroundColor(Color.parseColor("#9CAFC3"));
                                        } else if ("R".equalsIgnoreCase(star)) {
                                            shineView.setBackgroundColor(androidx.core.content.ContextCompat.getColor(getMyContext(), R.color.clear));
                                        }
                                    } else {
                                        shineView.setBackgroundColor(Color.parseColor("#9CAFC3"));
                                    }
                                    final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(horizontalGap, scrollItemHeight);
                                    params.setMargins(timeItemWidth + i * perDayWidth, row == 0 ? 0 : row * (scrollItemHeight + horizontalGap), 0, 0);
                                    shineView.setLayoutParams(params);
                                    allDayRelativeLayout.addView(shineView);
                                }
                            } else {
                                //找出对应的行
                                for (int j = 0; j < flag.length; j++) {
                                    // Single-day item: takes the lowest free row in column i and
                                    // claims only that one cell.
                                    if (!flag[j][i]) {
                                        row = j;
                                        break;
                                    }
                                }
                                flag[row][i] = true;
                                TextView textView_new = new TextView(getMyContext());
                                textView_new.setText(schNewBean.getTitle());
                                textView_new.setEllipsize(TextUtils.TruncateAt.END);
                                textView_new.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
                                textView_new.setGravity(Gravity.CENTER_VERTICAL);
                                textView_new.setPadding(titlePaddingLeft, 0, 0, 0);
                                textView_new.setSingleLine();
                                boolean isFinished = schNewBean.hasFinished(schNewBean.getActualYMD());
                                if (isFinished) {//已经完成
                                    SpannableString finishStr = new SpannableString(schNewBean.getTitle());
                                    StrikethroughSpan span = new StrikethroughSpan();
                                    finishStr.setSpan(span, 0, StringUtil.isNull(schNewBean.getTitle()) ? 0 : schNewBean.getTitle().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                    textView_new.setTextColor(androidx.core.content.ContextCompat.getColor(getMyContext(), R.color.color_b6b6b6));
                                    textView_new.setText(finishStr);
                                } else {
                                    textView_new.setText(schNewBean.getTitle());
                                    textView_new.setTextColor(androidx.core.content.ContextCompat.getColor(getMyContext(), R.color.color_323232));
                                }
                                String star = schNewBean.getStar();
                                if (StringUtil.isNotNull(star)) {
                                    if ("A".equalsIgnoreCase(star)) {
                                        textView_new.setBackgroundColor(Color.parseColor("#33FF3232"));
                                    } else if ("B".equalsIgnoreCase(star)) {
                                        textView_new.setBackgroundColor(Color.parseColor("#3332AFFF"));
                                    } else if ("C".equalsIgnoreCase(star)) {
                                        textView_new.setBackgroundColor(Color.parseColor("#3368bd39"));
                                    } else if ("D".equalsIgnoreCase(star)) {
                                        textView_new.setBackgroundColor(Color.parseColor("#339CAFC3"));
                                    } else if ("R".equalsIgnoreCase(star)) {
                                        textView_new.setTextColor(Color.parseColor("#33FF3232"));
                                        textView_new.setBackgroundColor(androidx.core.content.ContextCompat.getColor(getMyContext(), R.color.clear));
                                    }
                                } else {
                                    textView_new.setBackgroundColor(Color.parseColor("#339CAFC3"));
                                }
                                // One day wide, with the same row pitch and left offset as the
                                // multi-day branch.
                                final RelativeLayout.LayoutParams params_day = new RelativeLayout.LayoutParams(perDayWidth, scrollItemHeight);
                                params_day.setMargins(timeItemWidth + perDayWidth * i, row == 0 ? 0 : row * (scrollItemHeight + horizontalGap), 0, 0);
                                textView_new.setLayoutParams(params_day);
                                textView_new.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        clickItemView(schNewBean);
                                    }
                                });
                                allDayRelativeLayout.addView(textView_new);

                                if (StringUtil.equalsIgnoreCase(schNewBean.getIspriv(), "1")) {
                                    View shineView = new View(getMyContext());
                                    // Default bar colour, kept only when the star is not empty and
                                    // is not one of A, B, C, D or R.
                                    shineView.setBackgroundColor(androidx.core.content.ContextCompat.getColor(getMyContext(), R.color.color_32afff));
                                    if (StringUtil.isNotNull(star)) {
                                        if ("A".equalsIgnoreCase(star)) {
                                            shineView.setBackgroundColor(Color.parseColor("#FF3232"));
                                        } else if ("B".equalsIgnoreCase(star)) {
                                            shineView.setBackgroundColor(Color.parseColor("#32AFFF"));
                                        } else if ("C".equalsIgnoreCase(star)) {
                                            shineView.setBackgroundColor(Color.parseColor("#68bd39"));
                                        } else if ("D".equalsIgnoreCase(star)) {
                                            shineView.setBackgroundColor(Color.parseColor("#9CAFC3"));
                                        } else if ("R".equalsIgnoreCase(star)) {
                                            shineView.setBackgroundColor(androidx.core.content.ContextCompat.getColor(getMyContext(), R.color.clear));
                                        }
                                    } else {
                                        shineView.setBackgroundColor(Color.parseColor("#9CAFC3"));
                                    }
                                    final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(horizontalGap, scrollItemHeight);
                                    params.setMargins(timeItemWidth + i * perDayWidth, row == 0 ? 0 : row * (scrollItemHeight + horizontalGap), 0, 0);
                                    shineView.setLayoutParams(params);
                                    allDayRelativeLayout.addView(shineView);
                                }
                            }
                        }
                    }
                }
            }
        }
    }


    /**
     * Loads and prepares the week's data off the main thread. onPostExecute then draws it on the
     * main thread after all the maps have been filled.
     */
    class MyAsyncTask extends AsyncTask {

        /**
         * Order matters: the manager computes first, its map for this position becomes infoList,
         * and only then can splitSchList build the two maps the drawing code reads.
         */
        @Override
        protected Object doInBackground(Object[] params) {
            if (position == 2000) {
                LogUtils.debug_i("", "");
            }
            //有日历初始化日历数据(缓存位置)
            CalendarScheduleComputerManager.INSTANCE.doWidthDataInfo(position, 4);//计算日历数据
            CalendarScheduleComputerManager.INSTANCE.doWidthScheduleForOwn(position, 4);//计算单独日程数据
            // The map returned for this position, with the same argument 4 as the two calls above,
            // becomes infoList.
            LinkedHashMap<String, ScheduleInfoBean> mLinkedHashMap = CalendarScheduleComputerManager.INSTANCE.addToScheduleBeanCache_ZSS(position, 4);
            infoList = mLinkedHashMap;

            // Uses a one-element array so the Runnable below can read the value found in the loop.
            // It starts at 24, above any real hour, so the first start time always replaces it.
            final long[] minTime = {24};//最早时间 每天的最早时间
            // Must run before the scan below, which reads infoList_exceptallday.
            splitSchList();
            boolean isHasTime = false;//是否设置时间了

            if (infoList_exceptallday != null) {
                //找出最早的时间
                Object[] keys_exceptallday = infoList_exceptallday.keySet().toArray();
                for (int i = 0; i < keys_exceptallday.length; i++) {
                    String key = (String) keys_exceptallday[i];
                    ScheduleInfoBean bean = infoList_exceptallday.get(key);
                    if (bean != null && bean.getSchNewBeanList() != null) {
                        for (int j = 0; j < bean.getSchNewBeanList().size(); j++) {
                            String st = bean.getSchNewBeanList().get(j).getSt();
                            // Takes the earliest start hour among the timed items. For example,
                            // items starting at 09:30 and 07:15 make the view scroll to hour 7.
                            if (StringUtil.isNotNull(st)) {
                                isHasTime = true;
                                Calendar calendar = Calendar.getInstance();
                                calendar.setTimeInMillis(LongUtil.parseLong(st, 0));
                                minTime[0] = Math.min(calendar.get(Calendar.HOUR_OF_DAY), minTime[0]);
                            }
                        }
                    }
                }
            }
            // With no start times at all, the view opens at 8 o'clock.
            if (!isHasTime) {
                minTime[0] = 8;
            }

            // goToHour changes a view, so it is posted to the main thread. Nothing is scrolled if
            // the fragment is no longer attached.
            if (getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mWeekView.goToHour(minTime[0]);
                    }
                });
            }
            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            if (position == 2000) {
                LogUtils.debug_i("", "");
            }
            // Runs on the main thread. WeekView reloads through onMonthChange, then the all-day
            // strip is rebuilt from the same split maps.
            setDataToWeekView();
            setAllDay();
        }
    }


    /**
     * 1.重新生成集合对象
     * 2.分离日历数据中的全天日程和除去全天的日程
     */
    private void splitSchList() {
        // Reuses the existing map objects by clearing them, so references held elsewhere stay
        // valid. Both maps are refilled with a fresh value for every non-null day in infoList.
        if (infoList_allday == null) {
            infoList_allday = new LinkedHashMap<>();
        } else {
            infoList_allday.clear();
        }
        if (infoList_exceptallday == null) {
            infoList_exceptallday = new LinkedHashMap<>();
        } else {
            infoList_exceptallday.clear();
        }
        if (infoList != null && infoList.size() > 0) {
            for (int i = 0; i < infoList.size(); i++) {
                // The key order of infoList is kept in both maps. setAllDay depends on this,
                // because it uses the entry index as the day column.
                String key = (String) infoList.keySet().toArray()[i];
                ScheduleInfoBean info = infoList.get(key);
                if (info != null) {
                    ScheduleInfoBean info_allday = new ScheduleInfoBean();
                    ScheduleInfoBean info_exceptallday = new ScheduleInfoBean();
                    // Both halves share the source day's date bean but get their own bean lists.
                    info_allday.setDateBean(info.getDateBean());
                    info_exceptallday.setDateBean(info.getDateBean());
                    ArrayList<SchNewBean> list_allday = null;
                    ArrayList<SchNewBean> list_exceptallday = null;
                    List<SchNewBean> schNewBeans = info.getSchNewBeanList();

                    if (schNewBeans != null && schNewBeans.size() > 0) {
                        try {
                            // Each half gets its own clones, so removals from one list do not
                            // affect the other, and getSpanSchCount's later removals do not reach
                            // infoList.
                            list_allday = deepCopy(schNewBeans);
                            list_exceptallday = deepCopy(schNewBeans);
                        } catch (IOException e) {
                            e.printStackTrace();
                        } catch (ClassNotFoundException e) {
                            e.printStackTrace();
                        }
                    }

                    // Days with no beans, or whose copy failed, still get empty lists, so every
                    // day has an entry in both maps.
                    if (list_allday == null) {
                        list_allday = new ArrayList<>();
                    }
                    if (list_exceptallday == null) {
                        list_exceptallday = new ArrayList<>();
                    }

                    // Keeps an item in the all-day list when it spans several days, is marked for
                    // the whole day, or has star "R". It is still dropped if its empty-day display
                    // flag is set or its show flag is false. Runs backward so removals do not skip
                    // entries.
                    for (int j = list_allday.size() - 1; j >= 0; j--) {
                        SchNewBean bean = list_allday.get(j);
                        if (!(bean.getIsspan() == 1 || StringUtil.equalsIgnoreCase(bean.getIsday(), "1") || StringUtil.equalsIgnoreCase(bean.getStar(), "R"))) {//单天，删除
                            list_allday.remove(j);
                        } else {
                            if (bean.isZss_empty_sch_show()) {
                                list_allday.remove(j);
                            } else if (!bean.isZss_show()) {//无关日程需要删除
                                list_allday.remove(j);
                            }
                        }
                    }
                    // The opposite split: only single-day timed items stay, with the same two
                    // display-flag removals.
                    for (int j = list_exceptallday.size() - 1; j >= 0; j--) {
                        SchNewBean bean = list_exceptallday.get(j);
                        if ((bean.getIsspan() == 1 || StringUtil.equalsIgnoreCase(bean.getIsday(), "1") || StringUtil.equalsIgnoreCase(bean.getStar(), "R"))) {//全天日程，需要删除
                            list_exceptallday.remove(j);
                        } else {
                            if (bean.isZss_empty_sch_show()) {//当天显示隐藏，需要删除
                                list_exceptallday.remove(j);
                            } else if (!bean.isZss_show()) {//无关日程需要删除
                                list_exceptallday.remove(j);
                            }
                        }
                    }

                    // Duplicates are removed last, after filtering, using SchUtils' own rule for
                    // what counts as a repeat.
                    list_allday = SchUtils.removeRepeatListData(list_allday);
                    list_exceptallday = SchUtils.removeRepeatListData(list_exceptallday);

                    info_allday.setSchNewBeanList(list_allday);
                    info_exceptallday.setSchNewBeanList(list_exceptallday);
                    infoList_allday.put(key, info_allday);
                    infoList_exceptallday.put(key, info_exceptallday);
                }
            }
        }
    }

}
