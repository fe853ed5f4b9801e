/*
 * Shows one page of a calendar grid, either a month or a week, for the page index position, where
 * 2000 is the current month. Two data paths are picked by the activityFrom tag. For the
 * MainActivity tag, MyAsyncTask fills the shared schedule map through
 * CalendarScheduleComputerManager and setAdapter copies it into the adapter. For the
 * FriCalenderActivity tag, FriAsyncTask loads or builds infoList from the month or week caches,
 * attaches schedules to each cell, and setAdapter_Fri binds it. Data loads on the first onResume,
 * and for the Fri tag again on each refresh broadcast, which is received between view creation and
 * onDestroyView.
 */
package cn.com.fensanix.vxia.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import cn.com.fensanix.vxia.R;
import cn.com.fensanix.vxia.activity.FriCalenderActivity;
import cn.com.fensanix.vxia.activity.MainActivity;
import cn.com.fensanix.vxia.base.BaseFragment;
import cn.com.fensanix.vxia.bean.SchNewBean;
import cn.com.fensanix.vxia.bean.ScheduleInfoBean;
import cn.com.fensanix.vxia.cache.FriSchedulesCache;
import cn.com.fensanix.vxia.cache.MonthCalendarInfo_Fri_Cache;
import cn.com.fensanix.vxia.cache.MyPreference;
import cn.com.fensanix.vxia.cache.WeekCalendarInfo_Fri_Cache;
import cn.com.fensanix.vxia.fragment.CalendarAdapter.DetailCalendarItemAdapter;
import cn.com.fensanix.vxia.fragment.manager.CalendarScheduleComputerManager;
import cn.com.fensanix.vxia.util.DateUtil;
import cn.com.fensanix.vxia.util.ScreenUtil;
import cn.com.fensanix.vxia.util.StringUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Keeps its inflated view across view recreation, so gridView, the adapter and the loaded data
 * outlive onDestroyView and are only refreshed afterwards.
 */
public class DetailCalenderFragment extends BaseFragment {
    private View view;
    private GridView gridView;
    private Context mContext;
    private List<ScheduleInfoBean> infoList;//显示日历数据
    private LinkedHashMap<String, ScheduleInfoBean> scheduleInfoBeanArrayMap;

    private DetailCalendarItemAdapter calendarItemAdapter;//日历适配器

    /**
     * Page index for the grid; getGridViewLines treats position - 2000 as the month offset from
     * today, so 2000 is the current month and 2001 the next.
     */
    private int position = 2000;
    /**
     * Bound to the looper of the thread that builds the fragment. Only setAdapter_Fri uses it, to
     * post work; handleMessage adds nothing beyond the default.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };
    private String activityFrom;
    private long now = System.currentTimeMillis();
    private int gridViewHeight;
    /**
     * Cleared by the first onResume so that only that resume starts a load.
     */
    private boolean isFirstLoad = true;//是否是第一次加载

    /**
     * The values go into the argument bundle and are read back in onCreate. A position of 0 cannot
     * be told apart from a missing one there, so it turns into 2000.
     */
    public static DetailCalenderFragment newInstance(int position, String activityFrom, int curItem) {

        Bundle args = new Bundle();
        DetailCalenderFragment fragment = new DetailCalenderFragment();
        args.putInt("position", position);
        args.putInt("mCurItem", curItem);
        args.putString("activityFrom", activityFrom);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Both a missing bundle and a stored position of 0 fall back to 2000, the current-month
        // page.
        super.onCreate(savedInstanceState);
        //获取当前月份
        position = (getArguments() != null && getArguments().getInt("position") != 0) ? getArguments()
                .getInt("position") : 2000;
        activityFrom = getArguments() != null ? getArguments().getString("activityFrom") : null;
        // A null or empty tag reads the main calendar's height key, just as the MainActivity tag
        // does. Every other tag reads the Fri key.
        if (StringUtil.isNull(activityFrom) || activityFrom.equalsIgnoreCase(MainActivity.TAG)) {
            gridViewHeight = MyPreference.getInstance().getIntValue("GridViewHeight");
        } else {
            gridViewHeight = MyPreference.getInstance().getIntValue("GridViewHeight_Fri");
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Cached so getMyContext can return it without asking the fragment again.
        this.mContext = context;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflated view is kept and reused when the view is recreated, so initView runs once
        // per fragment instance. The receiver is registered again each time the view is recreated.
        if (view == null) {
            view = inflater.inflate(R.layout.detailcalenderfragment, container, false);
            initView();
        } else {
            // onDestroyView unregisters the receiver, so a view that comes back must register it
            // again to keep getting refresh broadcasts.
            LocalBroadcastManager.getInstance(getMyContext()).registerReceiver(broadcastReceiver, getIntentFilter());
        }
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    private void initView() {
        gridView = (GridView) view.findViewById(R.id.detailcalenderfragment_gridView);
        // Seven equal columns, one for each weekday, across the full screen width.
        gridView.setColumnWidth(ScreenUtil.getScreenWidth() / 7);
        View emptyView = view.findViewById(R.id.detailcalenderfragment_emptyView);
        gridView.setEmptyView(emptyView);
        // The filter depends on activityFrom. For the MainActivity tag it has no actions, so this
        // receiver only ever fires for the Fri calendar.
        LocalBroadcastManager.getInstance(getMyContext()).registerReceiver(broadcastReceiver, getIntentFilter());
    }

    /**
     * Loads data for the main calendar. doInBackground fills the shared map off the main thread,
     * and onPostExecute pushes it into the adapter on the main thread.
     */
    class MyAsyncTask extends AsyncTask {
        @Override
        protected Object doInBackground(Object[] params) {

            //首先判断填充哪个列表(根据是否是记事：mainCal/compcal_Fri)
            if (StringUtil.isNull(activityFrom)) {
                return null;
            }
            // The map is cleared before refilling. View types other than 1, 3, 4 and 5 leave it
            // empty, so the grid shows its empty view.
            // onPostExecute copies this map on the main thread while a later task may be refilling it.
            synchronized (getScheduleInfoBeanArrayMap()) {
            getScheduleInfoBeanArrayMap().clear();
            if (StringUtil.equalsIgnoreCase(MainActivity.TAG, activityFrom)) {
                // Types 1 and 5 lay out a month; 3 and 4 lay out a week. Only type 5 sorts the
                // merged month data before the jishi pass.
                int viewType = MyPreference.getInstance().getIntValue("setViewType", 1);
                if (viewType != 4 && viewType != 3) {
                    if (viewType == 5 || viewType == 1) {
                        //先填充Schedule业程数据
                        CalendarScheduleComputerManager.INSTANCE.doWidthDataInfo(position, viewType);
                        //再填充Schedule自己数据
                        CalendarScheduleComputerManager.INSTANCE.doWidthScheduleForOwn(position, viewType);
                        //日历Cell中Schedule 总日历数据
                        LinkedHashMap<String, ScheduleInfoBean> calderDateCacheMap = CalendarScheduleComputerManager.INSTANCE.addToScheduleBeanCache_ZSS(position, viewType);
                        if (viewType == 5) {
                            CalendarScheduleComputerManager.INSTANCE.sort(calderDateCacheMap);//排序
                        }
                        LinkedHashMap<String, ScheduleInfoBean> jishiCalderDateCacheMap = CalendarScheduleComputerManager.INSTANCE.addToScheduleBeanCache_ZSS_for_jishi(position, viewType, calderDateCacheMap);
                        // When the manager returns null, the map stays cleared and the grid falls
                        // back to its empty view.
                        if (jishiCalderDateCacheMap != null) {
                            getScheduleInfoBeanArrayMap().putAll(jishiCalderDateCacheMap);
                        }
                    }
                } else {
                    //先填充Schedule业程数据
                    CalendarScheduleComputerManager.INSTANCE.doWidthDataInfo(position, viewType);
                    //再填充Schedule自己数据
                    CalendarScheduleComputerManager.INSTANCE.doWidthScheduleForOwn(position, viewType);
                    //日历Cell中Schedule 总日历数据
                    LinkedHashMap<String, ScheduleInfoBean> calderDateCacheMap = CalendarScheduleComputerManager.INSTANCE.addToScheduleBeanCache_ZSS(position, viewType);
                    LinkedHashMap<String, ScheduleInfoBean> jishiCalderDateCacheMap = CalendarScheduleComputerManager.INSTANCE.addToScheduleBeanCache_ZSS_for_jishi(position, viewType, calderDateCacheMap);
                    if (jishiCalderDateCacheMap != null) {
                        getScheduleInfoBeanArrayMap().putAll(jishiCalderDateCacheMap);
                    }
                }
            }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            setAdapter();
        }
    } // << =============== 业程日历相关 ============= // >> FriCal 日历相关======

    /**
     * Loads data for the Fri calendar. A cached page is reused as it is; a missing one is built,
     * cached, and filled with schedules. Other view types leave infoList untouched.
     */
    class FriAsyncTask extends AsyncTask {
        @Override
        protected Object doInBackground(Object[] params) {
            if (StringUtil.isNull(activityFrom)) {
                return null;
            }
            int viewType = MyPreference.getInstance().getIntValue("setViewType_Fri", 1);
            if (viewType != 4 && viewType != 3) {
                if (viewType == 5 || viewType == 1) {
                    infoList = MonthCalendarInfo_Fri_Cache.INSTANCE.getCalendarDateInfo(position);
                    if (infoList == null) {
                        // The current adapter was built around the previous list. Dropping it
                        // makes setAdapter_Fri build a new adapter around the new list instead of
                        // only notifying the old one.
                        calendarItemAdapter = null;
                        infoList = MonthCalendarInfo_Fri_Cache.INSTANCE.createMonthCalendarInfo(position);
                        // The list is cached before schedules are attached.
                        // updateInfoListSchedules then fills the same list object, so the cached
                        // entry ends up with the schedules too.
                        MonthCalendarInfo_Fri_Cache.INSTANCE.addCalendarDateInfo(position, infoList);
                        updateInfoListSchedules();
                    }
                }
            } else {
                infoList = WeekCalendarInfo_Fri_Cache.INSTANCE.getCalendarDateInfo(position);
                if (infoList == null) {
                    calendarItemAdapter = null;
                    infoList = WeekCalendarInfo_Fri_Cache.INSTANCE.createWeekCalendarInfo(position);
                    WeekCalendarInfo_Fri_Cache.INSTANCE.addCalendarDateInfo(position, infoList);
                    updateInfoListSchedules();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            // infoList is read here on the main thread after the background step has replaced or
            // filled it.
            setAdapter_Fri(infoList);
        }
    }//>>>>>>>>>>>>>////Loading相关>>>>>>>>>>>>>>>>

    /**
     * Called when the adapter reports that its refresh has finished. It has an effect only when
     * hosted by MainActivity, which owns the loading dialog.
     */
    private void dismissLoadingDialog() {
        if (mContext != null && mContext instanceof MainActivity) {
            ((MainActivity) mContext).endDialog();
        }
    }

    //>>====== 更新数据相关 =============//
    private IntentFilter getIntentFilter() {
        // Only the FriCalenderActivity tag adds an action. Any other or missing tag gives an empty
        // filter that matches nothing.
        IntentFilter intentFilter = new IntentFilter();
        if (StringUtil.isNotNull(activityFrom)) {
            if (activityFrom.equalsIgnoreCase(FriCalenderActivity.TAG)) {
                intentFilter.addAction("com.vxia.vxia.INTENT_ACTION_FRI_REFRESH_CALENDAR_INFO_ADAPTER");
            } else if (activityFrom.equalsIgnoreCase(MainActivity.TAG)) {
            }
        }
        return intentFilter;
    }

    /**
     * Tries the cached context first, then getContext, then getActivity. It can still return null
     * before attach, so callers check for that.
     */
    private Context getMyContext() {
        if (mContext == null) {
            mContext = getContext();
            if (mContext == null) {
                mContext = getActivity();
            }
        }
        return mContext;
    }

    //接受广播改变值
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String actionName = intent.getAction();
            if (actionName.equalsIgnoreCase("com.vxia.vxia.INTENT_ACTION_FRI_REFRESH_CALENDAR_INFO_ADAPTER")) {
                int viewType = MyPreference.getInstance().getIntValue("setViewType_Fri", 1);
                if (viewType != 4 && viewType != 3) {
                    if (MonthCalendarInfo_Fri_Cache.INSTANCE.getCalendarDateInfo(position) == null) {
                        initData();
                    } else {
                        updateInfoListSchedules();
                        if (getCalendarItemAdapter() != null) {
                            getCalendarItemAdapter().notifyDataSetChanged();
                        }
                    }
                } else {
                    if (WeekCalendarInfo_Fri_Cache.INSTANCE.getCalendarDateInfo(position) != null) {
                        updateInfoListSchedules();
                        if (getCalendarItemAdapter() != null) {
                            getCalendarItemAdapter().notifyDataSetChanged();
                        }
                    }
                }
            }
        }
    };

    /**
     * Starts the background load for the tag. A null or unknown tag does nothing. execute runs the
     * task on AsyncTask's shared serial executor, so repeated calls queue up behind each other.
     */
    public void initData() {
        if (StringUtil.equalsIgnoreCase(activityFrom, MainActivity.TAG)) {
            new MyAsyncTask().execute();
        } else if (StringUtil.equalsIgnoreCase(activityFrom, FriCalenderActivity.TAG)) {
            new FriAsyncTask().execute();
        }
    }

    /**
     * Main-calendar binding. The first call builds an adapter with no list and feeds it the map
     * through addBeans. Later calls clear that adapter and reload it from the map. Month types
     * split gridViewHeight over the week rows, and week types use one row at full height.
     */
    private void setAdapter() {
        if (StringUtil.isNull(activityFrom)) {
            return;
        }

        if (calendarItemAdapter == null) {
            Context context = getMyContext();
            if (context == null) {
                return;
            }
            int viewType;
            if (StringUtil.equalsIgnoreCase(activityFrom, MainActivity.TAG)) {
                viewType = MyPreference.getInstance().getIntValue("setViewType", 1);
            } else {
                viewType = MyPreference.getInstance().getIntValue("setViewType_Fri", 1);
            }
            int calendarHeight, monthLine;
            if (viewType != 4 && viewType != 3) {
                monthLine = getGridViewLines();
                calendarHeight = getGridViewItemHeight();
            } else {
                monthLine = 1;
                calendarHeight = gridViewHeight;
            }
            // The list argument is null on purpose, because this adapter gets its cells from
            // addBeans.
            calendarItemAdapter = new DetailCalendarItemAdapter(context
                    , (LinkedHashMap) null, activityFrom, calendarHeight, monthLine);
            calendarItemAdapter.setViewType(viewType);
            calendarItemAdapter.setOnGridViewAdapterRefreshFinishedListener(new DetailCalendarItemAdapter.onGridViewAdapterRefreshFinishedListener() {
                @Override
                public void dataRefreshFinished() {
                    //加载完毕取消显示loadingDialog
                    dismissLoadingDialog();
                }
            });
            // Copies under the same lock that doInBackground holds while refilling the map, so the
            // adapter never sees a half-built map.
            synchronized (getScheduleInfoBeanArrayMap()) { calendarItemAdapter.addBeans(getScheduleInfoBeanArrayMap()); }
            gridView.setAdapter(calendarItemAdapter);
        } else {
            calendarItemAdapter.clear();
            synchronized (getScheduleInfoBeanArrayMap()) { calendarItemAdapter.addBeans(getScheduleInfoBeanArrayMap()); }
            calendarItemAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Created lazily, and never replaced afterwards, because this instance is the lock object that
     * both the task and setAdapter synchronize on.
     */
    private LinkedHashMap<String, ScheduleInfoBean> getScheduleInfoBeanArrayMap() {
        if (scheduleInfoBeanArrayMap == null) {
            scheduleInfoBeanArrayMap = new LinkedHashMap<>();
        }
        return scheduleInfoBeanArrayMap;
    }

    private DetailCalendarItemAdapter getCalendarItemAdapter() {
        return calendarItemAdapter;
    }

    /**
     * Fri-calendar binding, posted through mHandler so it runs on the handler's thread. A new
     * adapter is built only when none exists, for example after FriAsyncTask dropped it; otherwise
     * the existing adapter is notified of in-place changes.
     */
    private void setAdapter_Fri(final List<ScheduleInfoBean> curInfoList) {
        if (mHandler != null) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (getCalendarItemAdapter() == null) {
                        if (StringUtil.isNull(activityFrom)) {
                            return;
                        }
                        Context context = getMyContext();
                        if (context == null) {
                            return;
                        }
                        int viewType;
                        if (activityFrom.equalsIgnoreCase(MainActivity.TAG)) {
                            viewType = MyPreference.getInstance().getIntValue("setViewType", 1);
                        } else {
                            viewType = MyPreference.getInstance().getIntValue("setViewType_Fri", 1);
                        }
                        int calendarHeight;
                        int monthLine;
                        if (viewType != 4 && viewType != 3) {
                            monthLine = getGridViewLines();
                            calendarHeight = getGridViewItemHeight();
                        } else {
                            monthLine = 1;
                            calendarHeight = gridViewHeight;
                        }
                        calendarItemAdapter = new DetailCalendarItemAdapter(context, curInfoList, activityFrom, calendarHeight, monthLine);
                        calendarItemAdapter.setViewType(viewType);
                        // Only the Fri adapter is told which page it shows.
                        calendarItemAdapter.setPageViewPosition(position);
                        getGridViewOf().setAdapter(getCalendarItemAdapter());
                    } else {
                        getCalendarItemAdapter().notifyDataSetChanged();
                    }
                }
            });
        }
    }

    private GridView getGridViewOf() {
        return gridView;
    }

    //计算每月日历显示时行数信息
    private int getGridViewLines() {
        // Counts week rows as ceil((leading days + month length + trailing days) / 7). For
        // example, 31 days plus 3 leading and 1 trailing day makes 35 cells, which is 5 rows; with
        // 2 trailing days it makes 36 cells, which is 6 rows.
        int monthDelta = position - 2000;
        Calendar curGridViewCal = Calendar.getInstance();
        // Starting from day 1 means that adding months lands on the first day of the target month.
        // That first day is the one whose leading fill is counted.
        curGridViewCal.set(Calendar.DAY_OF_MONTH, 1);
        curGridViewCal.add(Calendar.MONTH, monthDelta);
        int day = MyPreference.getInstance().getIntValue("weekstart_choose", 1);//从哪天开始
        int fillFirstCount = DateUtil.getPreviousOffDayByFirstDay(curGridViewCal, day);
        // Moving to the first of the next month and then back one day gives the target month's
        // last day. For a leap-year February, March 1 minus one day is the 29th, so currentDay is
        // 29.
        curGridViewCal.add(Calendar.MONTH, 1);//set true nextMonth
        curGridViewCal.add(Calendar.DAY_OF_MONTH, -1);
        int currentDay = curGridViewCal.get(Calendar.DATE);
        int fillLastCount = DateUtil.getNextOffDayByLastDay(curGridViewCal, day);
        int currentMonthDays = currentDay + fillFirstCount + fillLastCount;
        return currentMonthDays % 7 == 0 ? (currentMonthDays / 7) : (currentMonthDays / 7 + 1);

    }

    //计算GridViewItem自适应高度
    private int getGridViewItemHeight() {
        int countOfGridViewLine = getGridViewLines();
        // Integer division drops the remainder, so 1000 pixels over 6 rows gives cells of 166.
        return gridViewHeight / countOfGridViewLine;
    }

    private void updateInfoListSchedules() {
        addFriSchNewBeanToInfoList();
    }


    //<<====== 更新数据相关 ===============//
    //>>>>>>>>>>>>>>>>>>>FriCalender新日历相关>>>>>>>>>>>>>>>>>>>>>>>>>>>>>////
    private synchronized void addFriSchNewBeanToInfoList() {
        if (infoList == null || infoList.size() <= 0) {
            return;
        }
        for (ScheduleInfoBean cellInfoBean : infoList) {
            if (cellInfoBean == null || cellInfoBean.getDateBean() == null || StringUtil.isNull(cellInfoBean.getDateBean().getSunDate())) {
                if (cellInfoBean != null) {
                    cellInfoBean.setSchNewBeanList(new ArrayList<SchNewBean>());
                }
                continue;
            }
            if (cellInfoBean.getSchNewBeanList() != null) {
                cellInfoBean.getSchNewBeanList().clear();
            }
            ArrayList<SchNewBean> schNewBeanCache = FriSchedulesCache.INSTANCE.getDataList(cellInfoBean.getDateBean().getSunDate());
            ArrayList<SchNewBean> schNewBeanArrayList = new ArrayList<>();
            if (schNewBeanCache != null && schNewBeanCache.size() > 0) {

                for (SchNewBean schNewBean : schNewBeanCache) {
                    if (schNewBean == null) {
                        continue;
                    }
                    schNewBeanArrayList.add((SchNewBean) schNewBean.clone());
                }
            }
            if (schNewBeanArrayList.size() > 0) {
                Collections.sort(schNewBeanArrayList, new Comparator<SchNewBean>() {
                    @Override
                    public int compare(SchNewBean o1, SchNewBean o2) {
                        String dateStr1 = o1.getActualYMD();
                        dateStr1 += StringUtil.equalsIgnoreCase("1", o1.getIsday()) ? "00:00" : DateUtil.longToString(o1.getSt(), "HH:mm");
                        String dateStr2 = o2.getActualYMD();
                        dateStr2 += StringUtil.equalsIgnoreCase("1", o2.getIsday()) ? "00:00" : DateUtil.longToString(o2.getSt(), "HH:mm");
                        return dateStr1.compareTo(dateStr2);
                    }
                });
                cellInfoBean.setSchNewBeanList(schNewBeanArrayList);
                List<String> stars = new ArrayList<>();
                for (SchNewBean bean : schNewBeanArrayList) {
                    if (bean != null) {
                        stars.add(bean.getStar());
                    }
                }
                // String comparison picks the smallest star; a cell with no schedules gets an
                // empty string.
                String minStar = stars.size() <= 0 ? "" : Collections.min(stars);
                cellInfoBean.setStar(minStar);
            } else {
                cellInfoBean.setSchNewBeanList(new ArrayList<SchNewBean>());
            }
        }
    }


    /**
     * Used by the next load and the next adapter that is built. An adapter that already exists
     * keeps the position it was given.
     */
    public void setPosition(int position) {
        this.position = position;
    }

    /**
     * Replaces the height read in onCreate. Only adapters built after this call use the new value.
     */
    public void setGridViewHeight(int gridViewHeight) {
        this.gridViewHeight = gridViewHeight;
    }

    /**
     * Null until onCreateView has inflated the layout.
     */
    public GridView getGridView() {
        return gridView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (broadcastReceiver != null) {
            LocalBroadcastManager.getInstance(getMyContext()).unregisterReceiver(broadcastReceiver);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (isFirstLoad) {
            isFirstLoad = false;
            initData();
        }
    }
}
