/*
 * Renders the cells of a seven-column calendar grid and handles taps on them, for either the main
 * calendar or the friend calendar. The host tag passed to the constructor decides which backing
 * collection getView reads: the keyed map for the main screen, the list for the friend screen. It
 * also decides which preference keys and local-broadcast actions are used. getView fills each cell
 * with the solar day, the holiday or lunar text, and anniversary and holiday badges. In viewType 5
 * it stacks schedule rows until the cell is full; other types show a single star marker. The
 * selected date is kept in MyPreference under SELECT_TIME or SELECT_TIME_FRI. A tap writes that
 * value and calls notifyDataSetChanged, and when the selected cell is bound again getView
 * broadcasts its filtered schedule list.
 */
package cn.com.fensanix.vxia.fragment.CalendarAdapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StrikethroughSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import cn.ZENTEVIA.calendar.bizs.calendars.LunarCalendar;
import cn.com.fensanix.vxia.R;
import cn.com.fensanix.vxia.activity.FriCalenderActivity;
import cn.com.fensanix.vxia.activity.MainActivity;
import cn.com.fensanix.vxia.bean.DateBean;
import cn.com.fensanix.vxia.bean.SchNewBean;
import cn.com.fensanix.vxia.bean.ScheduleInfoBean;
import cn.com.fensanix.vxia.cache.MyPreference;
import cn.com.fensanix.vxia.manager.BuglyManager;
import cn.com.fensanix.vxia.util.DensityUtil;
import cn.com.fensanix.vxia.util.DialogUtil;
import cn.com.fensanix.vxia.util.LogUtils;
import cn.com.fensanix.vxia.util.SchUtils;
import cn.com.fensanix.vxia.util.ScreenUtil;
import cn.com.fensanix.vxia.util.StringUtil;
import cn.com.fensanix.vxia.util.ToastUtil;

import app.calendar.CalendarUtils;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * 日历单元格适配器
 */
public class DetailCalendarItemAdapter extends BaseAdapter {
    private Context mContext;
    private LayoutInflater mInflater;
    /**
     * Cells for the main calendar, kept in insertion order. getView reaches an entry by taking the
     * position-th key of keySet(), so the map's insertion order is the grid order, left to right
     * and top to bottom.
     */
    private LinkedHashMap<String, ScheduleInfoBean> scheduleInfoBeanList;
    /**
     * Cells for the friend calendar, read by plain index. getView uses this list for any host tag
     * other than the main one, and only the list constructor fills it.
     */
    private List<ScheduleInfoBean> infoBeanList;
    
    /**
     * Host screen tag. It is compared case-insensitively with MainActivity.TAG and
     * FriCalenderActivity.TAG to choose the data source, the preference keys for view type and
     * selected date, and the broadcast actions.
     */
    private String activityFrom;
    
    private int screenWidth = 0;
    /**
     * A seventh of the screen width, truncated. On a 1080 px screen each cell is 154 px wide and
     * the remaining 2 px are dropped.
     */
    private int itemWidth = 0;
    private int itemHeight = 0;
    /**
     * Number of grid rows. setItemHeight divides a total height by this value.
     */
    private int lines = 0;
    /**
     * Display mode. Per the code's own comments, 5 is the schedule view, 1 the month view, and 3
     * and 4 the week views. It is read from preferences at construction and can be replaced by
     * setViewType.
     */
    private int viewType;
    
    /**
     * Only written by setPageViewPosition and only read in a debug log when the selected
     * friend-calendar cell is bound.
     */
    private int pageViewPosition;
    
    /**
     * List-backed constructor, used for the friend calendar. The map stays null here, so getCount
     * relies on infoBeanList when the tag matches FriCalenderActivity.TAG.
     */
    public DetailCalendarItemAdapter(Context context, List<ScheduleInfoBean> scheduleInfoBeanList_, String activityFrom_, int itemHeight_, int lines_) {
        this.mContext = context;
        this.mInflater = LayoutInflater.from(context);
        screenWidth = ScreenUtil.getScreenWidth();
        activityFrom = activityFrom_;
        // A null tag or the main tag reads the main view-type key. Any other tag reads the friend
        // key, so the two screens keep their view modes separately.
        if (StringUtil.isNull(activityFrom) || activityFrom.equalsIgnoreCase(MainActivity.TAG)) {
            viewType = MyPreference.getInstance().getIntValue("setViewType");
        } else {
            viewType = MyPreference.getInstance().getIntValue("setViewType_Fri");
        }
        itemHeight = itemHeight_;
        itemWidth = screenWidth / 7;
        lines = lines_;
        this.infoBeanList = scheduleInfoBeanList_;
    }
    
    /**
     * Map-backed constructor, used for the main calendar. The map's iteration order fixes which
     * date each grid position shows.
     */
    public DetailCalendarItemAdapter(Context context, LinkedHashMap<String, ScheduleInfoBean> scheduleInfoBeanList_, String activityFrom_, int itemHeight_, int lines_) {
        this.mContext = context;
        this.mInflater = LayoutInflater.from(context);
        screenWidth = ScreenUtil.getScreenWidth();
        activityFrom = activityFrom_;
        if (StringUtil.isNull(activityFrom) || activityFrom.equalsIgnoreCase(MainActivity.TAG)) {
            viewType = MyPreference.getInstance().getIntValue("setViewType");
        } else {
            viewType = MyPreference.getInstance().getIntValue("setViewType_Fri");
        }
        this.scheduleInfoBeanList = scheduleInfoBeanList_;
        itemHeight = itemHeight_;
        itemWidth = screenWidth / 7;
        lines = lines_;
    }
    
    private boolean isInWeekList(String dateStr) {
        boolean flag = false;
        if (scheduleInfoBeanList != null && scheduleInfoBeanList.size() > 0) {
            for (int i = 0; i < scheduleInfoBeanList.size(); i++) {
                ScheduleInfoBean scheduleInfoBean = scheduleInfoBeanList.get(i);
                if (scheduleInfoBean != null && scheduleInfoBean.getDateBean().getSunDate().equalsIgnoreCase(dateStr)) {
                    flag = true;
                    break;
                }
            }
        }
        return flag;
    }
    
    @Override
    public int getCount() {
        // The count depends on the host tag. The main tag counts the map and the friend tag counts
        // the list. A tag matching neither yields 0, so no cells are shown even if data was
        // supplied.
        if (StringUtil.equalsIgnoreCase(activityFrom, MainActivity.TAG)) {
            return scheduleInfoBeanList == null ? 0 : scheduleInfoBeanList.size();
        } else if (StringUtil.equalsIgnoreCase(activityFrom, FriCalenderActivity.TAG)) {
            return infoBeanList == null ? 0 : infoBeanList.size();
        }
        return 0;
    }
    
    /**
     * No item object or stable id is exposed. Callers must not rely on getItem or getItemId to
     * find a cell's bean.
     */
    @Override
    public Object getItem(int arg0) {
        return null;
    }
    
    @Override
    public long getItemId(int arg0) {
        return 0;
    }
    
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if (convertView == null) {
            // Inflated without a parent, so the root has no layout params yet. The branch below
            // then creates AbsListView params sized itemWidth by itemHeight.
            convertView = mInflater.inflate(R.layout.detailcalendaritemadapter, null);
            viewHolder = new ViewHolder();
            viewHolder.haoTextView = convertView.findViewById(R.id.melvalor_calendaritemadapter_hao_TextView);
            viewHolder.haoLeftImageView = convertView.findViewById(R.id.melvalor_calendaritemadapter_hao_leftImageView);
            viewHolder.haoRightImageView = convertView.findViewById(R.id.melvalor_calendaritemadapter_hao_rightImageView);
            viewHolder.starView = convertView.findViewById(R.id.melvalor_calendaritemadapter_starView);
            viewHolder.nongliTextView = convertView.findViewById(R.id.melvalor_calendaritemadapter_nongliTextView);
            viewHolder.schLinearLayout = convertView.findViewById(R.id.melvalor_calendaritemadapter_schsLinearLayout);
            AbsListView.LayoutParams itemParams = (AbsListView.LayoutParams) convertView.getLayoutParams();
            if (itemParams == null) {
                itemParams = new AbsListView.LayoutParams(itemWidth, itemHeight);
            } else {
                itemParams.width = itemWidth;
                itemParams.height = itemHeight;
            }
            convertView.setLayoutParams(itemParams);
            // The holder is cached in the tag. updateItemSelected reads it back from there.
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        
        // Sizing is checked again on each bind, so a recycled cell whose height differs from the
        // current itemHeight, for example after setItemHeight, gets resized here.
        AbsListView.LayoutParams itemParams = (AbsListView.LayoutParams) convertView.getLayoutParams();
        if (itemParams == null) {
            convertView.setLayoutParams(new AbsListView.LayoutParams(itemWidth, itemHeight));
        } else if (itemParams.height != itemHeight || itemParams.width == itemWidth) {
            itemParams.width = itemWidth;
            itemParams.height = itemHeight;
            convertView.setLayoutParams(itemParams);
        }
        // The schedule view shows the row container instead of the star marker. Every other mode
        // does the reverse.
        if (viewType == 5) {
            viewHolder.starView.setVisibility(View.GONE);
            viewHolder.schLinearLayout.setVisibility(View.VISIBLE);
        } else {
            viewHolder.starView.setVisibility(View.VISIBLE);
            viewHolder.schLinearLayout.setVisibility(View.GONE);
        }
        ScheduleInfoBean scheduleInfoBean = null;
        // Map path: the key is the position-th entry of the key set, so positions follow insertion
        // order.
        if (scheduleInfoBeanList != null) {
            String key = (String) scheduleInfoBeanList.keySet().toArray()[position];
            scheduleInfoBean = scheduleInfoBeanList.get(key);
        }
        
        // The host tag then decides the final bean. The main tag keeps the map entry only when the
        // position is in range. Any other tag, including null, takes the bean from the list, or
        // null when out of range.
        if (StringUtil.equalsIgnoreCase(activityFrom, MainActivity.TAG)) {
            if (scheduleInfoBeanList == null || position < 0 || position > scheduleInfoBeanList.size() - 1) {
                scheduleInfoBean = null;
            }
        } else {
            if (infoBeanList == null || position < 0 || position > infoBeanList.size() - 1) {
                scheduleInfoBean = null;
            } else {
                scheduleInfoBean = infoBeanList.get(position);
            }
        }
        
        final DateBean dateBean = scheduleInfoBean == null ? null : scheduleInfoBean.getDateBean();
        // Marks whether the cell belongs to the shown month. Week views (3 and 4) treat every cell
        // as contained. Otherwise the first ten cells showing a day above 20 are from the previous
        // month, and cells past position 20 showing a day below 10 are from the next month. For
        // example, position 2 showing day 29 is false, position 33 showing day 3 is false, and
        // position 15 showing day 12 is true.
        if (dateBean != null && scheduleInfoBean != null) {
            if (viewType == 3 || viewType == 4) {
                scheduleInfoBean.setContain(true);
            } else {
                if (position < 10 && dateBean.getSunDay() > 20) {
                    scheduleInfoBean.setContain(false);
                } else if (position > 20 && dateBean.getSunDay() < 10) {
                    scheduleInfoBean.setContain(false);
                } else {
                    scheduleInfoBean.setContain(true);
                }
            }
        }
        // Selection codes passed to updateItemSelected: 0 is plain, 1 is today, 2 is selected, and
        // 3 is both today and selected.
        int selectType = 0;
        if (dateBean != null && CalendarUtils.isToday(dateBean.getSunYear(), dateBean.getSunMonth(), dateBean.getSunDay())) {
            selectType = 1;
        }
        String selectTime = null;
        if (StringUtil.equalsIgnoreCase(activityFrom, MainActivity.TAG)) {
            selectTime = MyPreference.getInstance().getStringValue("SELECT_TIME");
        } else if (StringUtil.equalsIgnoreCase(activityFrom, FriCalenderActivity.TAG)) {
            selectTime = MyPreference.getInstance().getStringValue("SELECT_TIME_FRI");
        }
        // The stored selection is split on '-' into year, month and day integers. A non-numeric
        // part or fewer than three parts throws inside the try, and the exception is reported
        // through BuglyManager with the cell left unselected.
        if (StringUtil.isNotNull(selectTime) && dateBean != null) {
            try {
                String[] weeks = selectTime.split("-");
                int year = Integer.parseInt(weeks[0]);
                int month = Integer.parseInt(weeks[1]);
                int day = Integer.parseInt(weeks[2]);
                
                if (dateBean.getSunDay() == day && dateBean.getSunMonth() == month && dateBean.getSunYear() == year) {
                    // Today stays distinguishable: 1 becomes 3, and 0 becomes 2.
                    selectType = selectType == 1 ? 3 : 2;
                    
                    // 当前选择的日期变成已选中日期
                    Intent mIntent = null;
                    // A broadcast goes out each time the selected cell is bound, not only on tap.
                    // Scrolling or any notifyDataSetChanged resends the selected date's schedules.
                    // The copy is made with selected_list false, so entries starred j are appended
                    // after the sorted visible ones.
                    if (StringUtil.equalsIgnoreCase(activityFrom, MainActivity.TAG)) {
                        mIntent = new Intent("com.vxia.vxia.INTENT_ACTION_CLICK_DATE");
                    } else if (StringUtil.equalsIgnoreCase(activityFrom, FriCalenderActivity.TAG)) {
                        mIntent = new Intent("com.vxia.vxia.INTENT_ACTION_CLICK_DATE_FRI");
                        List<SchNewBean> tempList = scheduleInfoBean.getSchNewBeanList();
                        LogUtils.debug_i("INTENT_ACTION_CLICK_DATE_FRI", pageViewPosition + ":" + (tempList == null ? 0 : tempList.size()) + "");
                    }
                    if (mIntent != null) {
                        mIntent.putExtra("calendarstyle", "month_rili_day_week");
                        mIntent.putExtra("selected_sch_list", deepCopy(scheduleInfoBean.getSchNewBeanList(), false));
                        LocalBroadcastManager.getInstance(mContext).sendBroadcast(mIntent);
                    }
                }
            } catch (Exception e) {
                BuglyManager.INSTANCE.uploadExceptionToBugly(e);
            }
        }
        
        // Applies the background and text colours for selectType. For a null bean it returns at
        // once, so the cell keeps whatever colours it had before.
        updateItemSelected(convertView, viewType, selectType, scheduleInfoBean);
        
        // Badge rules: when a cell has both an anniversary and a holiday, the anniversary icon
        // goes right and the holiday icon left. A single badge always uses the left slot. Holiday
        // types 1 and 2 use the xiu icon and type 3 the ban icon.
        if (viewType == 5) {
            viewHolder.haoRightImageView.setVisibility(View.INVISIBLE);
            viewHolder.haoLeftImageView.setVisibility(View.INVISIBLE);
            
            boolean hasAnn = scheduleInfoBean == null ? false : scheduleInfoBean.isHasAnnDay();
            // Only holiday types 1, 2 and 3 count. Any other value shows no holiday badge.
            boolean isHoliday = dateBean == null ? false : (dateBean.getHolidayType() == 1 || dateBean.getHolidayType() == 2 || dateBean.getHolidayType() == 3);
            if (hasAnn && isHoliday) {
                viewHolder.haoRightImageView.setVisibility(View.VISIBLE);
                viewHolder.haoLeftImageView.setVisibility(View.VISIBLE);
                viewHolder.haoRightImageView.setImageResource(R.drawable.melvalor_calendar_listitem_annday);
                if (dateBean.getHolidayType() == 1 || dateBean.getHolidayType() == 2) {
                    viewHolder.haoLeftImageView.setImageResource(R.drawable.melvalor_calendar_xiu);
                } else {
                    viewHolder.haoLeftImageView.setImageResource(R.drawable.melvalor_calendar_ban);
                }
            } else if (hasAnn) {
                viewHolder.haoLeftImageView.setVisibility(View.VISIBLE);
                viewHolder.haoRightImageView.setVisibility(View.INVISIBLE);
                viewHolder.haoLeftImageView.setImageResource(R.drawable.melvalor_calendar_listitem_annday);
            } else if (isHoliday) {
                viewHolder.haoLeftImageView.setVisibility(View.VISIBLE);
                viewHolder.haoRightImageView.setVisibility(View.INVISIBLE);
                if (dateBean.getHolidayType() == 1 || dateBean.getHolidayType() == 2) {
                    viewHolder.haoLeftImageView.setImageResource(R.drawable.melvalor_calendar_xiu);
                } else {
                    viewHolder.haoLeftImageView.setImageResource(R.drawable.melvalor_calendar_ban);
                }
            }
            
            // Rows are rebuilt from scratch on every bind. Clearing first keeps a recycled cell
            // from keeping rows of the date it showed before.
            viewHolder.schLinearLayout.removeAllViews();
            LinearLayout.LayoutParams linearLayoutParams = (LinearLayout.LayoutParams) viewHolder.schLinearLayout.getLayoutParams();
            if (linearLayoutParams.width != itemWidth) {
                linearLayoutParams.width = itemWidth;
                viewHolder.schLinearLayout.setLayoutParams(linearLayoutParams);
            }
            if (viewType == 5) {
                if (scheduleInfoBean != null && scheduleInfoBean.getSchNewBeanList() != null && scheduleInfoBean.getSchNewBeanList().size() > 0) {
                    List<SchNewBean> schNewBeanList = scheduleInfoBean.getSchNewBeanList();
                    if (schNewBeanList != null) {
                        int height = 0;
                        for (int i = 0; i < schNewBeanList.size(); i++) {
                            SchNewBean schNewBean = schNewBeanList.get(i);
                            // Only entries flagged zss_show and not starred j become rows. Entries
                            // starred j are never drawn in the cell.
                            if (schNewBean != null && schNewBean.isZss_show() && !StringUtil.equalsIgnoreCase(schNewBean.getStar(), "j")) {
                                LinearLayout linearLayout = new LinearLayout(mContext);
                                linearLayout.setOrientation(LinearLayout.VERTICAL);
                                // Placeholder entries are made INVISIBLE rather than GONE, so they
                                // still take their height in the stack and count toward the
                                // overflow limit below.
                                if (schNewBean.isZss_empty_sch_show()) {
                                    linearLayout.setVisibility(View.INVISIBLE);
                                } else {
                                    linearLayout.setVisibility(View.VISIBLE);
                                }
                                // Row background by star letter, case-insensitive: a, b, c and d
                                // get their own tints. R, any other letter and a null star all get
                                // white.
                                if (schNewBean.getStar() != null && schNewBean.getStar().equalsIgnoreCase("R")) {
                                    linearLayout.setBackgroundColor(ContextCompat.getColor(mContext, R.color.white));
                                } else if (schNewBean.getStar() != null && schNewBean.getStar().equalsIgnoreCase("a")) {
                                    linearLayout.setBackgroundColor(ContextCompat.getColor(mContext, R.color.color_33ff3232));
                                } else if (schNewBean.getStar() != null && schNewBean.getStar().equalsIgnoreCase("b")) {
                                    linearLayout.setBackgroundColor(ContextCompat.getColor(mContext, R.color.color_3332afff));
                                } else if (schNewBean.getStar() != null && schNewBean.getStar().equalsIgnoreCase("c")) {
                                    linearLayout.setBackgroundColor(ContextCompat.getColor(mContext, R.color.color_3368bd39));
                                } else if (schNewBean.getStar() != null && schNewBean.getStar().equalsIgnoreCase("d")) {
                                    linearLayout.setBackgroundColor(ContextCompat.getColor(mContext, R.color.color_f0f0f0));
                                } else {
                                    linearLayout.setBackgroundColor(ContextCompat.getColor(mContext, R.color.white));
                                }
                                
                                TextView textView = new TextView(mContext);
                                // Only star R gets red text. Every other row starts black, and the
                                // finished-schedule branch may override this with grey.
                                if (schNewBean.getStar() != null && schNewBean.getStar().equalsIgnoreCase("R")) {
                                    textView.setTextColor(ContextCompat.getColor(mContext, R.color.color_ff3232));
                                } else {
                                    textView.setTextColor(ContextCompat.getColor(mContext, R.color.color_000000));
                                }
                                
                                textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10f);
                                textView.setLines(1);
                                // Private rows drop the left padding because the coloured bar
                                // added below occupies the left edge. Other rows get 2 dp on both
                                // sides.
                                if (StringUtil.equalsIgnoreCase(schNewBean.getIspriv(), "1")) {
                                    textView.setPadding(0, 0, DensityUtil.dip2px(mContext, 2.0f), 0);
                                } else {
                                    textView.setPadding(DensityUtil.dip2px(mContext, 2.0f), 0, DensityUtil.dip2px(mContext, 2.0f), 0);
                                }
                                String mSelectYMD = schNewBean.getActualYMD();
                                // A schedule finished for its actual date is struck through across
                                // the whole title and greyed. An empty title is set as is, without
                                // a span.
                                if (schNewBean.hasFinished(mSelectYMD)) {
                                    String content = schNewBean.getTitle();
                                    if (StringUtil.isNotNull(content)) {
                                        SpannableString spannableString = new SpannableString(content);
                                        StrikethroughSpan strikethroughSpan = new StrikethroughSpan();
                                        spannableString.setSpan(strikethroughSpan, 0, content.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                        textView.setTextColor(ContextCompat.getColor(mContext, R.color.color_b6b6b6));
                                        textView.setText(spannableString);
                                    } else {
                                        textView.setText(content);
                                    }
                                } else {
                                    textView.setText(schNewBean.getTitle());
                                }
                                // Rows not marked isspan 1 get explicit params with 0.5 dp side
                                // margins. Rows marked 1 keep the default params that addView
                                // gives them, with no margins.
                                if (schNewBean.getIsspan() != 1) {
                                    int margin = DensityUtil.dip2px(mContext, 0.5f);
                                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                                    lp.setMarginStart(margin);
                                    lp.setMarginEnd(margin);
                                    linearLayout.setLayoutParams(lp);
                                }
                                //私密日程,在日程提醒文字前加入一个标识小色条
                                if (StringUtil.equalsIgnoreCase(schNewBean.getIspriv(), "1")) {
                                    // The bar colour follows the star letter, with b's colour also
                                    // used for any other or missing star. Unlike the background, a
                                    // private row starred R gets that fallback colour.
                                    Drawable drawable;
                                    if (schNewBean.getStar() != null && schNewBean.getStar().equalsIgnoreCase("a")) {
                                        drawable = new ColorDrawable(ContextCompat.getColor(mContext, R.color.color_ff3232));
                                    } else if (schNewBean.getStar() != null && schNewBean.getStar().equalsIgnoreCase("b")) {
                                        drawable = new ColorDrawable(ContextCompat.getColor(mContext, R.color.color_32afff));
                                    } else if (schNewBean.getStar() != null && schNewBean.getStar().equalsIgnoreCase("c")) {
                                        drawable = new ColorDrawable(ContextCompat.getColor(mContext, R.color.color_12d1cd));
                                    } else if (schNewBean.getStar() != null && schNewBean.getStar().equalsIgnoreCase("d")) {
                                        drawable = new ColorDrawable(ContextCompat.getColor(mContext, R.color.color_9cafc3));
                                    } else {
                                        drawable = new ColorDrawable(ContextCompat.getColor(mContext, R.color.color_32afff));
                                    }
                                    // A ColorDrawable has no size of its own, so bounds are set to
                                    // 2 dp by 15 dp before it is placed as the left compound
                                    // drawable.
                                    drawable.setBounds(0, 0, DensityUtil.dip2px(mContext, 2.0f), DensityUtil.dip2px(mContext, 15.0f));
                                    textView.setCompoundDrawables(drawable, null, null, null);
                                    textView.setCompoundDrawablePadding(DensityUtil.dip2px(mContext, 2.0f));
                                }
                                linearLayout.addView(textView);
                                //日程提醒分割线
                                View gapLine = new View(mContext);
                                gapLine.setBackgroundColor(ContextCompat.getColor(mContext, R.color.white));
                                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(mContext, 1.0f));
                                gapLine.setLayoutParams(layoutParams);
                                linearLayout.addView(gapLine);
                                
                                // measure(0, 0) measures with unspecified width and height, giving
                                // the row's natural height. That height is added to the running
                                // total.
                                linearLayout.measure(0, 0);
                                int h = linearLayout.getMeasuredHeight();
                                height = height + h;
                                viewHolder.schLinearLayout.addView(linearLayout);
                                // The space left after reserving 34 dp for the day and lunar text.
                                // The check comes after addView, so the row that overflows is
                                // still added and the loop stops after it. For example, with
                                // itemHeight 300 px, 34 dp at 102 px and rows of 45 px: after four
                                // rows 18 px remain, so the loop continues; the fifth row leaves
                                // -27 px, so it stops with five rows added.
                                int maxHeight = itemHeight - DensityUtil.dip2px(mContext, 34.0f) - height;
                                
                                if (maxHeight < 0) {
                                    //如果高度不够，后面的不添加
                                    break;
                                }
                            }
                        }
                    }
                }
            }
            
            // A null bean shows an empty day number, so filler cells stay blank.
            viewHolder.haoTextView.setText(dateBean == null ? "" : dateBean.getSunDay() + "");
            
            // Holiday text takes precedence and is shown in blue. Otherwise the lunar text is
            // grey: on the first lunar day it shows the month name followed by 月, with the
            // leap-month flag passed through, and on other days the lunar day name.
            if (dateBean != null && StringUtil.isNotNull(dateBean.getHolidayString())) {
                viewHolder.nongliTextView.setText(dateBean.getHolidayString());
                viewHolder.nongliTextView.setTextColor(ContextCompat.getColor(mContext, R.color.color_32afff));
            } else {
                viewHolder.nongliTextView.setTextColor(ContextCompat.getColor(mContext, R.color.color_b5b5b5));
                if (dateBean != null && dateBean.getLunarDay() == 1) {
                    viewHolder.nongliTextView.setText(LunarCalendar.getLunarMonthNumberToString(dateBean.getLunarMonth(), dateBean.getLeap_month()) + "月");
                } else if (dateBean != null) {
                    viewHolder.nongliTextView.setText(LunarCalendar.getLunarNumberToString(dateBean.getLunarDay()));
                } else {
                    viewHolder.nongliTextView.setText("");
                }
            }
        } else {
            // Non-schedule modes show the same badges and day and lunar text, then choose one star
            // marker in place of schedule rows.
            viewHolder.haoRightImageView.setVisibility(View.INVISIBLE);
            viewHolder.haoLeftImageView.setVisibility(View.INVISIBLE);
            
            boolean hasAnn = scheduleInfoBean == null ? false : scheduleInfoBean.isHasAnnDay();
            boolean isHoliday = dateBean == null ? false : (dateBean.getHolidayType() == 1 || dateBean.getHolidayType() == 2 || dateBean.getHolidayType() == 3);
            if (hasAnn && isHoliday) {
                viewHolder.haoRightImageView.setVisibility(View.VISIBLE);
                viewHolder.haoLeftImageView.setVisibility(View.VISIBLE);
                viewHolder.haoRightImageView.setImageResource(R.drawable.melvalor_calendar_listitem_annday);
                if (dateBean.getHolidayType() == 1 || dateBean.getHolidayType() == 2) {
                    viewHolder.haoLeftImageView.setImageResource(R.drawable.melvalor_calendar_xiu);
                } else {
                    viewHolder.haoLeftImageView.setImageResource(R.drawable.melvalor_calendar_ban);
                }
            } else if (hasAnn) {
                viewHolder.haoLeftImageView.setVisibility(View.VISIBLE);
                viewHolder.haoRightImageView.setVisibility(View.INVISIBLE);
                viewHolder.haoLeftImageView.setImageResource(R.drawable.melvalor_calendar_listitem_annday);
            } else if (isHoliday) {
                viewHolder.haoLeftImageView.setVisibility(View.VISIBLE);
                viewHolder.haoRightImageView.setVisibility(View.INVISIBLE);
                if (dateBean.getHolidayType() == 1 || dateBean.getHolidayType() == 2) {
                    viewHolder.haoLeftImageView.setImageResource(R.drawable.melvalor_calendar_xiu);
                } else {
                    viewHolder.haoLeftImageView.setImageResource(R.drawable.melvalor_calendar_ban);
                }
            }
            
            viewHolder.haoTextView.setText(dateBean == null ? "" : dateBean.getSunDay() + "");
            
            if (dateBean != null && StringUtil.isNotNull(dateBean.getHolidayString())) {
                viewHolder.nongliTextView.setText(dateBean.getHolidayString());
                viewHolder.nongliTextView.setTextColor(ContextCompat.getColor(mContext, R.color.color_32afff));
            } else {
                viewHolder.nongliTextView.setTextColor(ContextCompat.getColor(mContext, R.color.color_b5b5b5));
                if (dateBean != null && dateBean.getLunarDay() == 1) {
                    viewHolder.nongliTextView.setText(LunarCalendar.getLunarMonthNumberToString(dateBean.getLunarMonth(), dateBean.getLeap_month()) + "月");
                } else if (dateBean != null) {
                    viewHolder.nongliTextView.setText(LunarCalendar.getLunarNumberToString(dateBean.getLunarDay()));
                } else {
                    viewHolder.nongliTextView.setText("");
                }
            }
            
            // A bean-level star picks the marker drawable for a, b, c or d. Any other non-empty
            // letter falls back to the b drawable.
            if (scheduleInfoBean != null && !StringUtil.isNull(scheduleInfoBean.getStar())) {
                viewHolder.starView.setVisibility(View.VISIBLE);
                if (scheduleInfoBean.getStar().equalsIgnoreCase("a")) {
                    viewHolder.starView.setBackgroundResource(R.drawable.melvalor_sch_star_a);
                } else if (scheduleInfoBean.getStar().equalsIgnoreCase("b")) {
                    viewHolder.starView.setBackgroundResource(R.drawable.melvalor_sch_star_b);
                } else if (scheduleInfoBean.getStar().equalsIgnoreCase("c")) {
                    viewHolder.starView.setBackgroundResource(R.drawable.melvalor_sch_star_c);
                } else if (scheduleInfoBean.getStar().equalsIgnoreCase("d")) {
                    viewHolder.starView.setBackgroundResource(R.drawable.melvalor_sch_star_d);
                } else {
                    viewHolder.starView.setBackgroundResource(R.drawable.melvalor_sch_star_b);
                }
            } else if (scheduleInfoBean != null && scheduleInfoBean.getSchNewBeanList() != null && scheduleInfoBean.getSchNewBeanList().size() > 0) {
                if (scheduleInfoBean.getSchNewBeanList().size() > 1 || scheduleInfoBean.getSchNewBeanList().get(0).isZss_show()) {
                    viewHolder.starView.setVisibility(View.VISIBLE);
                    viewHolder.starView.setBackgroundResource(R.drawable.melvalor_sch_star_d);
                } else {
                    viewHolder.starView.setVisibility(View.INVISIBLE);
                }
            } else {
                viewHolder.starView.setVisibility(View.INVISIBLE);
            }
        }
        // Fires each time the last position is bound, not once per data load. A rebind of the last
        // cell calls the listener again.
        if (position >= getCount() - 1) {
            if (onGridViewAdapterRefreshFinishedListener != null) {
                onGridViewAdapterRefreshFinishedListener.dataRefreshFinished();
            }
        }
        
        // Final copy so the click listener can read the bean resolved for this bind.
        final ScheduleInfoBean info = scheduleInfoBean;
        
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // A null tag is treated as the main calendar here, the same as in the constructor.
                if (StringUtil.isNull(activityFrom) || activityFrom.equalsIgnoreCase(MainActivity.TAG)) {
                    //主日历界面被点击时
                    if (viewType == 5) {
                        //日程视图选中
                        MyPreference.getInstance().setStringValue("SELECT_TIME", dateBean.getSunDate());
                        final Intent mIntent = new Intent("com.vxia.vxia.INTENT_ACTION_CLICK_DATE");
                        long delayTime = 0;
                        
                        if (info != null && info.getSchNewBeanList() != null && info.getSchNewBeanList().size() > 0) {
                            // Dialog title, built as month.day followed by 周 and the weekday name
                            // in parentheses.
                            String date = dateBean.getSunMonth() + "." + dateBean.getSunDay() + "(周" + dateBean.getWeekCHName() + ")";
                            List<SchNewBean> list = info.getSchNewBeanList();
                            try {
                                // The copy passed to the dialog uses selected_list true, so
                                // entries starred j, hidden entries and placeholders are dropped.
                                // If the copy fails, the original list is kept.
                                list = deepCopy(info.getSchNewBeanList(), true);
                            } catch (IOException e) {
                                e.printStackTrace();
                            } catch (ClassNotFoundException e) {
                                e.printStackTrace();
                            }
                            // If filtering removed every entry, no dialog opens and the tap is
                            // treated as a request for a new schedule.
                            if (list != null && list.size() > 0) {
                                DialogUtil.showDetailCalendarSelectedDialog(mContext, date, list, null,
                                        dateBean == null ? MyPreference.getInstance().getStringValue("SELECT_TIME") : dateBean.getSunDate(), activityFrom);
                                delayTime = 500;
                            } else {
                                mIntent.putExtra("to_new_schedule", true);
                            }
                        } else {
                            mIntent.putExtra("to_new_schedule", true);
                        }
                        v.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                notifyDataSetChanged();
                                mIntent.putExtra("calendarstyle", "resetYearMonthDay");
                                LocalBroadcastManager.getInstance(mContext).sendBroadcast(mIntent);
                            }
                        }, delayTime);
                    } else {
                        // Month and week views: a tap on the date that is already selected
                        // broadcasts to_new_schedule. A first tap only stores the selection, and
                        // the refresh below rebinds the selected cell, whose getView then sends
                        // the selection broadcast.
                        boolean flag = false;
                        if (dateBean != null && StringUtil.equalsIgnoreCase(dateBean.getSunDate(), MyPreference.getInstance().getStringValue("SELECT_TIME"))) {
                            flag = true;
                        }
                        // 当前选择的日期变成已选中日期
                        MyPreference.getInstance().setStringValue("SELECT_TIME", dateBean.getSunDate());
                        Intent mIntent = new Intent("com.vxia.vxia.INTENT_ACTION_CLICK_DATE");
                        if (flag) {
                            mIntent.putExtra("to_new_schedule", true);
                            LocalBroadcastManager.getInstance(mContext).sendBroadcast(mIntent);
                        }
                        
                        // Only view types 1, 3 and 4 refresh on tap. Any other value stores the
                        // selection without redrawing.
                        if (viewType == 1) {
                            //月视图点击后刷新
                            notifyDataSetChanged();
                        } else if (viewType == 4 || viewType == 3) {
                            //周视图点击后刷新
                            notifyDataSetChanged();
                        }
                    }
                } else if (activityFrom.equalsIgnoreCase(FriCalenderActivity.TAG)) {
                    //FriCalenderActivity 中被点击时
                    if (viewType == 5) {
                        //日程视图选中
                        MyPreference.getInstance().setStringValue("SELECT_TIME_FRI", dateBean.getSunDate());
                        // Friend schedule view: same flow as the main one, but the dialog gets the
                        // bean's raw list without a filtered copy. An empty day shows a toast
                        // instead of requesting a new schedule.
                        final Intent mIntent = new Intent("com.vxia.vxia.INTENT_ACTION_CLICK_DATE_FRI");
                        long delayTime = 0;
                        
                        if (info != null && info.getSchNewBeanList() != null && info.getSchNewBeanList().size() > 0) {
                            String date = dateBean.getSunMonth() + "." + dateBean.getSunDay() + "(周" + dateBean.getWeekCHName() + ")";
                            List<SchNewBean> list = info.getSchNewBeanList();
                            if (list != null && list.size() > 0) {
                                DialogUtil.showDetailCalendarSelectedDialog(mContext, date, list, null,
                                        info.getDateBean() == null ? MyPreference.getInstance().getStringValue("SELECT_TIME") : info.getDateBean().getSunDate(), activityFrom);
                                delayTime = 500;
                            } else {
                                ToastUtil.show(mContext, "该日无日程", 1);
                            }
                        } else {
                            ToastUtil.show(mContext, "该日无日程", 1);
                        }
                        v.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                notifyDataSetChanged();
                                mIntent.putExtra("calendarstyle", "resetYearMonthDay");
                                LocalBroadcastManager.getInstance(mContext).sendBroadcast(mIntent);
                            }
                        }, delayTime);
                    } else {
                        // Friend month or week view: stores the selection and shows a toast when
                        // the day has no schedules. No broadcast is sent here; the refresh lets
                        // getView broadcast for the newly selected cell.
                        MyPreference.getInstance().setStringValue("SELECT_TIME_FRI", dateBean.getSunDate());
                        if (info == null || info.getSchNewBeanList() == null || info.getSchNewBeanList().size() <= 0) {
                            ToastUtil.show(mContext, "该日无日程", 1);
                        }
                        
                        if (viewType == 1) {
                            //月视图点击后刷新
                            notifyDataSetChanged();
                        } else if (viewType == 4 || viewType == 3) {
                            //周视图点击后刷新
                            notifyDataSetChanged();
                        }
                    }
                }
            }
        });
        
        return convertView;
    }
    
    /**
     * 将当前ScheduleInfoBean选中时，更新样式
     *
     * @param convertView 选中后的日历的convertView
     */
    private void updateItemSelected(View convertView, int viewType_, int selectType, ScheduleInfoBean scheduleInfoBean) {
        // Needs a non-null bean and a holder in the view's tag. If either is missing, the method
        // leaves the existing styling untouched.
        if (scheduleInfoBean == null) {
            return;
        }
        ViewHolder viewHolder = (ViewHolder) convertView.getTag();
        if (viewHolder == null) {
            return;
        }
        // Plain cells get a clear background, with grey day text outside the shown month and dark
        // text inside it. Today gets the now background with the same in-month rule. Selected
        // cells, including selected today, get the select background with white day text. The
        // lunar text stays grey in every case.
        if (selectType == 0) {
            viewHolder.haoTextView.setBackgroundColor(ContextCompat.getColor(mContext, R.color.clear));
            if (!scheduleInfoBean.isContain()) {
                viewHolder.haoTextView.setTextColor(ContextCompat.getColor(mContext, R.color.color_b5b5b5));
                viewHolder.nongliTextView.setTextColor(ContextCompat.getColor(mContext, R.color.color_b5b5b5));
            } else {
                viewHolder.haoTextView.setTextColor(ContextCompat.getColor(mContext, R.color.color_4a4a4a));
                viewHolder.nongliTextView.setTextColor(ContextCompat.getColor(mContext, R.color.color_b5b5b5));
            }
        } else if (selectType == 1) {
            viewHolder.haoTextView.setBackgroundResource(R.drawable.melvalor_calendaritemadapter_item_now_bg);
            if (!scheduleInfoBean.isContain()) {
                viewHolder.haoTextView.setTextColor(ContextCompat.getColor(mContext, R.color.color_b5b5b5));
            } else {
                viewHolder.haoTextView.setTextColor(ContextCompat.getColor(mContext, R.color.color_4a4a4a));
            }
            viewHolder.nongliTextView.setTextColor(ContextCompat.getColor(mContext, R.color.color_b5b5b5));
        } else if (selectType == 2 || selectType == 3) {
            viewHolder.haoTextView.setBackgroundResource(R.drawable.melvalor_calendaritemadapter_item_select_bg);
            viewHolder.haoTextView.setTextColor(ContextCompat.getColor(mContext, R.color.white));
            viewHolder.nongliTextView.setTextColor(ContextCompat.getColor(mContext, R.color.color_b5b5b5));
        }
    }
    
    /**
     * Merges entries into the map, creating it on first use. An existing key keeps its grid
     * position and takes the new value. A null argument is ignored. Nothing is redrawn until the
     * caller calls notifyDataSetChanged.
     */
    public void addBeans(final LinkedHashMap<String, ScheduleInfoBean> scheduleInfoBeanHashMap) {
        if (scheduleInfoBeanList == null) {
            scheduleInfoBeanList = new LinkedHashMap<>();
        }
        
        if (scheduleInfoBeanHashMap != null) {
            scheduleInfoBeanList.putAll(scheduleInfoBeanHashMap);
        }
    }
    
    /**
     * Empties only the map, not the friend list. It does not notify the grid.
     */
    public void clear() {
        if (scheduleInfoBeanList != null) {
            scheduleInfoBeanList.clear();
        }
    }
    
    /**
     * Clones the entries that are visible, not placeholders and not starred j, then orders them
     * with SchUtils using the device's current time zone. When selected_list is false, clones of
     * every entry starred j are appended in their original order. A clone that throws is reported
     * and left out. A null or empty input yields an empty list unless the comparator adds entries.
     */
    public ArrayList<SchNewBean> deepCopy(List<SchNewBean> oldList, boolean selected_list) throws IOException, ClassNotFoundException {
        List<SchNewBean> newList = new ArrayList<>();
        if (oldList != null && oldList.size() > 0) {
            for (SchNewBean schNewBean : oldList) {
                //需要显示的才要放进新集合
                if (schNewBean != null && !schNewBean.isZss_empty_sch_show() && schNewBean.isZss_show() && !StringUtil.equalsIgnoreCase("j", schNewBean.getStar())) {
                    try {
                        newList.add((SchNewBean) schNewBean.clone());
                    } catch (Exception e) {
                        BuglyManager.INSTANCE.uploadExceptionToBugly(e);
                    }
                }
            }
        }
        List<SchNewBean> schBeanList = SchUtils.comparator_sch_list(newList, Calendar.getInstance().getTimeZone());
        
        //星标为 j 的日程追加在末尾
        ArrayList<SchNewBean> newTopList = new ArrayList<>();
        if (schBeanList != null) {
            newTopList.addAll(schBeanList);
        }
        if (!selected_list && oldList != null && oldList.size() > 0) {
            for (SchNewBean schNewBean : oldList) {
                if (schNewBean != null && StringUtil.equalsIgnoreCase("j", schNewBean.getStar())) {
                    try {
                        newTopList.add((SchNewBean) schNewBean.clone());
                    } catch (Exception e) {
                        BuglyManager.INSTANCE.uploadExceptionToBugly(e);
                    }
                }
            }
        }
        return newTopList;
    }
    
    public int getViewType() {
        return viewType;
    }
    
    /**
     * 屏幕大小改变，重置item宽度
     */
    public void reSetItemWidth() {
        screenWidth = ScreenUtil.getScreenWidth();
        itemWidth = screenWidth / 7;
    }
    
    public void setItemHeight(int itemHeight_) {
        // Splits a total grid height evenly across the rows, truncating. For example, 600 px over
        // 6 lines gives 100 px. lines must be non-zero or the division throws.
        itemHeight = itemHeight_ / lines;
    }
    
    /**
     * Callback run when getView binds the last position.
     */
    public interface onGridViewAdapterRefreshFinishedListener {
        void dataRefreshFinished();
    }
    
    private onGridViewAdapterRefreshFinishedListener onGridViewAdapterRefreshFinishedListener;
    
    public void setOnGridViewAdapterRefreshFinishedListener(onGridViewAdapterRefreshFinishedListener onGridViewAdapterRefreshFinishedListener) {
        this.onGridViewAdapterRefreshFinishedListener = onGridViewAdapterRefreshFinishedListener;
    }
    
    /**
     * Views of one cell, looked up once at inflation and reused from the view tag on recycling.
     */
    class ViewHolder {
        TextView haoTextView;
        ImageView haoLeftImageView;
        ImageView haoRightImageView;
        View starView;
        TextView nongliTextView;
        LinearLayout schLinearLayout;
    }
    
    public void setPageViewPosition(int pageViewPosition) {
        this.pageViewPosition = pageViewPosition;
    }
    
    /**
     * Replaces the display mode without re-reading preferences or redrawing. It takes effect on
     * the next getView, and on the next tap for the click branches.
     */
    public void setViewType(int viewType_) {
        this.viewType = viewType_;
    }
}
