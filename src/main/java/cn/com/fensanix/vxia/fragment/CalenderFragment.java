/*
 * Builds its view once. After layout it stores the pager's height and attaches a CalendarAdapter
 * centred on page 2000. Each page change retitles the month and, in friend mode, asks
 * FriSchedulesCache for that page. listScheduleImp sends one server request per date range;
 * onDataSucess spreads the answer over each day of the range, stores it in FriSchedulesCache and
 * broadcasts a refresh. The local receiver moves the pager to a requested date, opens a new
 * schedule on a second tap, and reloads the live pages in the user's own mode.
 */
package cn.com.fensanix.vxia.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import cn.com.fensanix.vxia.R;
import cn.com.fensanix.vxia.activity.AnndayDetailActivity;
import cn.com.fensanix.vxia.activity.FriCalenderActivity;
import cn.com.fensanix.vxia.activity.MainActivity;
import cn.com.fensanix.vxia.activity.NewSchTodoAnndaysActivity;
import cn.com.fensanix.vxia.activity.NoticeViewPage;
import cn.com.fensanix.vxia.activity.SchLocalViewActivity;
import cn.com.fensanix.vxia.activity.ScheduleViewActivity;
import cn.com.fensanix.vxia.activity.WebActivity;
import cn.com.fensanix.vxia.base.BaseFragment;
import cn.com.fensanix.vxia.bean.SchNewBean;
import cn.com.fensanix.vxia.bean.SysMsgBean;
import cn.com.fensanix.vxia.cache.FriSchedulesCache;
import cn.com.fensanix.vxia.cache.MonthCalendarInfo_Fri_Cache;
import cn.com.fensanix.vxia.cache.MyPreference;
import cn.com.fensanix.vxia.cache.WeekCalendarInfo_Fri_Cache;
import cn.com.fensanix.vxia.constants.Constants;
import cn.com.fensanix.vxia.db.SysMsgDao;
import cn.com.fensanix.vxia.fragment.CalendarAdapter.CalendarAdapter;
import cn.com.fensanix.vxia.server.ServerUtil;
import cn.com.fensanix.vxia.util.DateUtil;
import cn.com.fensanix.vxia.util.ScreenUtil;
import cn.com.fensanix.vxia.util.StringUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

/**
 * The calendar tab: a title with the shown month and a pager of DetailCalenderFragment pages, page
 * 2000 being the current month (or week, for view types 3 and 4). With "activityFrom" equal to
 * MainActivity.TAG it shows the user's own schedules and follows the home-page refresh broadcast;
 * with FriCalenderActivity.TAG it shows the friend "userid"'s schedules, loaded month by month
 * from the server into FriSchedulesCache.
 */
public class CalenderFragment extends BaseFragment {

    /**
     * Both actions are local broadcasts. The first is registered in the user's own mode; the
     * second is registered in friend mode and is also sent by onDataSucess.
     */
    private static final String ACTION_HOMEPAGE = "com.vxia.vxia.INTENT_ACTION_HOMEPAGE";
    private static final String ACTION_FRI_REFRESH = "com.vxia.vxia.INTENT_ACTION_FRI_REFRESH_CALENDAR_INFO_ADAPTER";

    /**
     * Cached root view. onCreateView builds it only while it is null, and onDestroyView clears it
     * so the next onCreateView inflates a fresh tree.
     */
    private View view;
    private ViewPager viewPager;
    private TextView monthTextView, unreadTextView, bannerTextView;
    /**
     * Null until the runnable posted in onCreateView runs; the receiver returns early while it is
     * null.
     */
    private CalendarAdapter calendarAdapter;
    /**
     * userid is the friend whose schedules are requested; listScheduleImp sends nothing while it
     * is null or empty.
     */
    private String activityFrom, userid;
    /**
     * Friend months already asked for, as "yyyy-MM", so each is requested once.
     */
    private final List<String> requestedMonths = new ArrayList<>();

    /**
     * onCreate reads the arguments: activityFrom picks own or friend mode, and userid names the
     * friend.
     */
    public static CalenderFragment newInstance(Bundle bundle) {
        CalenderFragment fragment = new CalenderFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Friend mode depends on activityFrom alone, compared without regard to case; any other value
     * means the user's own mode.
     */
    private boolean isFri() {
        return StringUtil.equalsIgnoreCase(activityFrom, FriCalenderActivity.TAG);
    }

    private int getViewType() {
        // The own and friend calendars keep separate view-type settings, each defaulting to 1.
        // Only types 3 and 4 are treated as week views anywhere in this class.
        return MyPreference.getInstance().getIntValue(isFri() ? "setViewType_Fri" : "setViewType", 1);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activityFrom = getArguments() != null ? getArguments().getString("activityFrom") : null;
        // A missing or empty activityFrom falls back to the user's own mode.
        if (StringUtil.isNull(activityFrom)) {
            activityFrom = MainActivity.TAG;
        }
        userid = getArguments() != null ? getArguments().getString("userid") : null;
        if (isFri()) {
            // Another friend's schedules may still be cached from an earlier visit.
            FriSchedulesCache.INSTANCE.clearMap();
            MonthCalendarInfo_Fri_Cache.INSTANCE.clearMap();
            WeekCalendarInfo_Fri_Cache.INSTANCE.clearMap();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Skipping setup while the view exists also keeps the receiver from being registered
        // twice.
        if (view == null) {
            view = inflater.inflate(R.layout.calender_fragment_screen, container, false);
            monthTextView = view.findViewById(R.id.calenderfragment_month);
            unreadTextView = view.findViewById(R.id.calenderfragment_unread);
            bannerTextView = view.findViewById(R.id.calenderfragment_banner);
            viewPager = view.findViewById(R.id.calenderfragment_pager);
            // Both badges start hidden; setSimpleDraweeViewParentView and initHuoDong_readonly
            // show them when there is something to show.
            unreadTextView.setVisibility(View.GONE);
            unreadTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The unread invitations, as MainActivity's message 1792 opens them.
                    startActivity(new Intent(getActivity(), NoticeViewPage.class));
                }
            });
            bannerTextView.setVisibility(View.GONE);
            // The posted runnable calls onPageShown for page 2000 itself, so the first page is
            // titled even if no selection event fires for it.
            viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
                @Override
                public void onPageSelected(int position) {
                    onPageShown(position);
                }
            });
            // The pages size their rows from the stored grid height, so the pager's height is
            // stored before the first page is made.
            viewPager.post(new Runnable() {
                @Override
                public void run() {
                    // Falls back to half the screen height while the pager is still unmeasured;
                    // for example, a screen height of 1920 gives 960.
                    int height = viewPager.getHeight() > 0 ? viewPager.getHeight() : ScreenUtil.getScreenHeight() / 2;
                    MyPreference.getInstance().setIntValue(isFri() ? "GridViewHeight_Fri" : "GridViewHeight", height);
                    // Page 2000 is the current month or week. Page p lies p - 2000 months or weeks
                    // away, as getPageCalendar computes.
                    calendarAdapter = new CalendarAdapter(getChildFragmentManager(), activityFrom, 2000);
                    viewPager.setAdapter(calendarAdapter);
                    viewPager.setCurrentItem(2000, false);
                    onPageShown(2000);
                }
            });
            // Friend mode listens only for its refresh action; own mode listens for the home-page
            // action and for date clicks.
            IntentFilter filter = new IntentFilter(isFri() ? ACTION_FRI_REFRESH : ACTION_HOMEPAGE);
            if (!isFri()) {
                filter.addAction(Constants.INTENT_ACTION_CLICK_DATE);
            }
            // Registered once per inflated view and unregistered in onDestroyView, so
            // registrations stay paired.
            LocalBroadcastManager.getInstance(getActivity()).registerReceiver(receiver, filter);
        }
        return view;
    }

    /**
     * The first day shown by a page: the 1st of the month in month views, the week's first day in
     * week views.
     */
    private Calendar getPageCalendar(int position) {
        // Computed from today on every call, so the result shifts if the date changes while the
        // pager is open.
        Calendar cal = Calendar.getInstance();
        int viewType = getViewType();
        if (viewType == 3 || viewType == 4) {
            // Steps back to this week's first day for the stored week start (default 1), then
            // moves seven days per page; for example, position 1998 is 14 days earlier.
            cal.add(Calendar.DAY_OF_MONTH, -DateUtil.getPreviousOffDayByFirstDay(cal, MyPreference.getInstance().getIntValue("weekstart_choose", 1)));
            cal.add(Calendar.DAY_OF_MONTH, (position - 2000) * 7);
        } else {
            // Setting day 1 first makes every month page start on its 1st. For example, position
            // 2001 gives the 1st of next month, whatever today's day is.
            cal.set(Calendar.DAY_OF_MONTH, 1);
            cal.add(Calendar.MONTH, position - 2000);
        }
        return cal;
    }

    private void onPageShown(int position) {
        Calendar cal = getPageCalendar(position);
        // The title uses the year and month of the page's first day, so a week spanning two months
        // is titled with the earlier month.
        monthTextView.setText(String.format("%d年%d月", cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1));
        if (isFri()) {
            // Asks for the page's month when it is not cached yet.
            int viewType = getViewType();
            if (viewType == 3 || viewType == 4) {
                FriSchedulesCache.INSTANCE.getSchWeekList(this, position, false);
            } else {
                FriSchedulesCache.INSTANCE.getSchMonthList(this, position, false);
            }
        }
    }

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts that arrive before the adapter exists are dropped, because there are no
            // pages yet to move or reload.
            if (calendarAdapter == null) {
                return;
            }
            // A second tap on the selected day (SELECT_TIME) opens a new schedule on it, as the main screen's + does.
            // The day's other broadcasts (its cell bound, the selection moved) need no reload: the page has just
            // rebound, and a reload would bind the selected cell and send one again.
            if (Constants.INTENT_ACTION_CLICK_DATE.equals(intent.getAction())) {
                if (intent.getBooleanExtra("to_new_schedule", false)) {
                    startActivity(new Intent(getActivity(), NewSchTodoAnndaysActivity.class));
                }
                return;
            }
            if (ACTION_HOMEPAGE.equals(intent.getAction())
                    && "RefreshCalendarToDate".equalsIgnoreCase(intent.getStringExtra("type"))) {
                // Missing extras default to -1 and fail the checks below. A missing day alone
                // still moves the pager but leaves the selected date unchanged.
                int year = intent.getIntExtra("year", -1);
                int month = intent.getIntExtra("month", -1);
                int day = intent.getIntExtra("day", -1);
                if (year > 0 && month > 0) {
                    if (day > 0) {
                        MyPreference.getInstance().setStringValue("SELECT_TIME", DateUtil.formatToYYMMDD(year, month, day));
                    }
                    Calendar now = Calendar.getInstance();
                    // Counts the distance in months as year*12 plus the 0-based month. For
                    // example, target month 3 while Calendar.MONTH is 0 in the same year Y gives
                    // 12Y + 2 - 12Y = 2, so page 2002.
                    int position = 2000 + (year * 12 + month - 1) - (now.get(Calendar.YEAR) * 12 + now.get(Calendar.MONTH));
                    int viewType = getViewType();
                    if (viewType == 3 || viewType == 4) {
                        Calendar target = Calendar.getInstance();
                        target.set(year, month - 1, day > 0 ? day : 1);
                        target.add(Calendar.DAY_OF_MONTH, -DateUtil.getPreviousOffDayByFirstDay(target, MyPreference.getInstance().getIntValue("weekstart_choose", 1)));
                        // Week pages instead count whole weeks between the target's week start and
                        // this week's start. Both calendars keep the current time of day, and
                        // rounding absorbs an hour gained or lost to daylight-saving time; a week
                        // start 21 days ahead gives page 2003.
                        position = 2000 + (int) Math.round((target.getTimeInMillis() - getPageCalendar(2000).getTimeInMillis()) / (7 * 86400000.0));
                    }
                    viewPager.setCurrentItem(position, false);
                }
            }
            // The live pages reload their schedules.
            for (int i = 0; i < calendarAdapter.getFragments().size(); i++) {
                DetailCalenderFragment page = calendarAdapter.getFragments().valueAt(i);
                // In friend mode no page is reloaded here. In own mode, only pages that currently
                // have a view call initData.
                if (page != null && page.getView() != null && !isFri()) {
                    page.initData();
                }
            }
        }
    };

    /**
     * Shows the number of unread schedule messages on the calendar's title.
     */
    public void setSimpleDraweeViewParentView(int unreadCount) {
        // Calls made before the view exists are ignored, and a count of zero or less hides the
        // badge.
        if (unreadTextView == null) {
            return;
        }
        if (unreadCount > 0) {
            unreadTextView.setText(String.valueOf(unreadCount));
            unreadTextView.setVisibility(View.VISIBLE);
        } else {
            unreadTextView.setVisibility(View.GONE);
        }
    }

    /**
     * Returns false for a touch that starts outside the shown activity banner; the host then
     * calls didInterceptTouchEvent, which closes the banner, and the touch goes no further.
     */
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Returns true, letting the touch through, whenever the banner is missing or hidden or the
        // event is not the first touch of a gesture.
        if (bannerTextView == null || bannerTextView.getVisibility() != View.VISIBLE
                || ev.getAction() != MotionEvent.ACTION_DOWN) {
            return true;
        }
        Rect rect = new Rect();
        bannerTextView.getGlobalVisibleRect(rect);
        // A down event inside the banner returns true, so a tap on the banner itself still reaches
        // its click listener.
        return rect.contains((int) ev.getRawX(), (int) ev.getRawY());
    }

    public void didInterceptTouchEvent() {
        if (bannerTextView != null) {
            bannerTextView.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the first undone "readonly" system message that carries a banner; a tap opens its
     * link and marks it done.
     */
    public void initHuoDong_readonly() {
        // Friend calendars never show the banner.
        if (bannerTextView == null || isFri()) {
            return;
        }
        final SysMsgDao sysMsgDao = new SysMsgDao();
        // Only list.get(0) is checked; if it lacks a usable banner, no later message is tried.
        List<SysMsgBean> list = sysMsgDao.getAllMsgListByStyleAndIsDone("readonly", 0);
        if (list == null || list.size() <= 0 || list.get(0) == null || StringUtil.isNull(list.get(0).getExt())) {
            bannerTextView.setVisibility(View.GONE);
            return;
        }
        final JSONObject ext = JSON.parseObject(list.get(0).getExt());
        if (ext == null || StringUtil.isNull(ext.getString("banner_img")) || StringUtil.isNull(ext.getString("banner_link"))) {
            bannerTextView.setVisibility(View.GONE);
            return;
        }
        bannerTextView.setText(StringUtil.isNotNull(ext.getString("title")) ? ext.getString("title") : "活动");
        bannerTextView.setVisibility(View.VISIBLE);
        bannerTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The banner is hidden before leaving and stays hidden on return until
                // initHuoDong_readonly runs again.
                sysMsgDao.updateIsDoneByStyle("readonly", 1);
                bannerTextView.setVisibility(View.GONE);
                startActivity(new Intent(getActivity(), WebActivity.class).putExtra("web_link", ext.getString("banner_link")));
            }
        });
    }

    /**
     * Loads the friend's schedules of one month (month 1-based).
     */
    public void listSchedule(int year, int month) {
        Calendar cal = Calendar.getInstance();
        cal.clear();
        cal.set(year, month - 1, 1);
        String fd = DateUtil.formatToYYMMDD(cal);
        // Adding one month and then going back one day gives the month's last day; for example,
        // month 2 ends on day 29 in a leap year and on day 28 otherwise.
        cal.add(Calendar.MONTH, 1);
        cal.add(Calendar.DAY_OF_MONTH, -1);
        listScheduleImp(fd, DateUtil.formatToYYMMDD(cal));
    }

    /**
     * Loads the friend's schedules from fd to ed ("yyyy-MM-dd", both included).
     */
    public void listScheduleImp(String fd, String ed) {
        // The key is fd and ed joined without a separator, so each distinct range is requested at
        // most once per fragment instance.
        if (StringUtil.isNull(userid) || requestedMonths.contains(fd + ed)) {
            return;
        }
        requestedMonths.add(fd + ed);
        // The request name ends with fd + "&" + ed, which onDataSucess splits to learn which days
        // the answer covers.
        ServerUtil.loadMonthSchedule2(getUniqueRequestClassName() + fd + "&" + ed, userid, fd, ed,
                TimeZone.getDefault().getID(), System.currentTimeMillis());
    }

    @Override
    public void onDataSucess(String requestName, String flag, JSONObject response) {
        super.onDataSucess(requestName, flag, response);
        // Only month-schedule answers to requests named by listScheduleImp get past this check.
        if (requestName == null || !requestName.startsWith(getUniqueRequestClassName()) || !"load_month_schedule".equalsIgnoreCase(flag)) {
            return;
        }
        // The name's tail splits back into [fd, ed]; a name with more or fewer parts is dropped.
        String[] range = requestName.substring(getUniqueRequestClassName().length()).split("&");
        if (range.length != 2) {
            return;
        }
        Calendar from = DateUtil.StringToDate(range[0]);
        Calendar to = DateUtil.StringToDate(range[1]);
        if (from == null || to == null) {
            return;
        }
        // Every day in the range gets a list first, so days with no schedules are still passed to
        // the cache, as empty lists.
        Map<String, ArrayList<SchNewBean>> days = new HashMap<>();
        for (Calendar c = (Calendar) from.clone(); !c.after(to); c.add(Calendar.DAY_OF_MONTH, 1)) {
            days.put(DateUtil.formatToYYMMDD(c), new ArrayList<SchNewBean>());
        }
        JSONArray list = response == null ? null : response.getJSONArray("list");
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                JSONObject jobj = list.getJSONObject(i);
                long st = StringUtil.parseLong(jobj.getString("st"));
                // An end earlier than the start is raised to the start, so the schedule still
                // lands on its start day.
                long et = Math.max(st, StringUtil.parseLong(jobj.getString("et")));
                // A schedule is put on every day from its start to its end inside the range.
                Calendar day = Calendar.getInstance();
                day.setTimeInMillis(st);
                // Moving day to midnight makes the comparison with end include the end day. For
                // example, 22:00 to 01:00 the next day covers two days.
                day.set(Calendar.HOUR_OF_DAY, 0);
                day.set(Calendar.MINUTE, 0);
                day.set(Calendar.SECOND, 0);
                day.set(Calendar.MILLISECOND, 0);
                Calendar end = Calendar.getInstance();
                end.setTimeInMillis(et);
                // The guard caps the walk at 400 days, so a very long span stops there. Days
                // outside the range find no list and are skipped.
                for (int guard = 0; !day.after(end) && guard < 400; guard++, day.add(Calendar.DAY_OF_MONTH, 1)) {
                    String ymd = DateUtil.formatToYYMMDD(day);
                    ArrayList<SchNewBean> beans = days.get(ymd);
                    if (beans != null) {
                        // Each day gets its own bean carrying that day as its ymd, so a multi-day
                        // schedule appears once per day.
                        beans.add(toSchNewBean(jobj, ymd));
                    }
                }
            }
        }
        for (Map.Entry<String, ArrayList<SchNewBean>> entry : days.entrySet()) {
            FriSchedulesCache.INSTANCE.addData(entry.getKey(), entry.getValue());
        }
        // The refresh is sent only while the fragment is attached, because the broadcast manager
        // needs the activity as its context.
        if (getActivity() != null) {
            LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent(ACTION_FRI_REFRESH));
        }
    }

    /**
     * id is also stored as mongo_id, which open sends as sch_id when a friend's item is tapped.
     * JSON keys that are missing leave the matching fields null.
     */
    private static SchNewBean toSchNewBean(JSONObject jobj, String ymd) {
        SchNewBean bean = new SchNewBean();
        bean.setId(jobj.getString("id"));
        bean.setMongo_id(jobj.getString("id"));
        bean.setTitle(jobj.getString("title"));
        bean.setSt(jobj.getString("st"));
        bean.setEt(jobj.getString("et"));
        bean.setIsday(jobj.getString("isday"));
        bean.setStar(jobj.getString("star"));
        bean.setIspriv(jobj.getString("ispriv"));
        bean.setActualYMD(ymd);
        bean.setYmd(ymd);
        return bean;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (getActivity() != null) {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver);
        }
        // Clearing the view makes the next onCreateView rebuild it and register the receiver
        // again.
        view = null;
    }

    /**
     * The schedule list of one day, shown in the day dialog. A tap opens the item: an anniversary,
     * a todo, the user's own schedule from the local database, or a friend's schedule from the
     * server.
     */
    public static class ScheduleAdapter extends BaseAdapter {
        private final Context context;
        private final List<SchNewBean> list;
        /**
         * In open, isFri is checked before star, so friend items always go to the server-backed
         * view.
         */
        private final boolean isFri;

        public ScheduleAdapter(Context context, List<SchNewBean> list, String from, Handler handler,
                Window window, View bgView, boolean isFri) {
            this.context = context;
            this.list = list;
            this.isFri = isFri;
        }

        public List<SchNewBean> getList() {
            return list;
        }

        @Override
        public int getCount() {
            return list == null ? 0 : list.size();
        }

        @Override
        public Object getItem(int position) {
            // position must lie between 0 and getCount() - 1; otherwise List.get throws.
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // Reuses a recycled row when one is given, and inflates the platform's two-line
                // layout only when none is.
                convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_2, parent, false);
            }
            final SchNewBean bean = list.get(position);
            TextView title = convertView.findViewById(android.R.id.text1);
            TextView time = convertView.findViewById(android.R.id.text2);
            title.setText(StringUtil.getFormateNullStr(bean.getTitle()));
            // All-day items (isday "1") and items with no start time show 全天 instead of a time.
            if (StringUtil.equalsIgnoreCase("1", bean.getIsday()) || StringUtil.isNull(bean.getSt())) {
                time.setText("全天");
            } else {
                time.setText(DateUtil.longToString(bean.getSt(), "HH:mm"));
            }
            // The listener is reset on every bind, so a recycled row opens the bean now bound to
            // it, not the one it showed before.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    open(bean);
                }
            });
            return convertView;
        }

        private void open(SchNewBean bean) {
            String star = bean.getStar();
            // For own items, the star values R and j are compared without regard to case; any
            // other value, including null, opens the local schedule.
            if (isFri) {
                context.startActivity(new Intent(context, ScheduleViewActivity.class).putExtra("sch_id", bean.getMongo_id())
                        .putExtra("selectTime", bean.getActualYMD()).putExtra("from", "fri"));
            } else if (StringUtil.equalsIgnoreCase("R", star)) {
                context.startActivity(new Intent(context, AnndayDetailActivity.class).putExtra("anndayBean_id", bean.getId()));
            } else if (StringUtil.equalsIgnoreCase("j", star)) {
                context.startActivity(new Intent(context, NewSchTodoAnndaysActivity.class).putExtra("onlyIndex", 2).putExtra("todo_id", bean.getId()));
            } else {
                context.startActivity(new Intent(context, SchLocalViewActivity.class).putExtra("sch_id", bean.getId())
                        .putExtra("selectTime", bean.getActualYMD()).putExtra("from", "self"));
            }
        }
    }
}
