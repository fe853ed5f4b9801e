/*
 * Holds friends' schedule lists in memory and builds day, week, month and ranged lists from them.
 * The first map is keyed by a zero-padded year-month-day string and the second by uuid, so each
 * reader rebuilds keys with the same %d-%02d-%02d format before looking them up. The week, month
 * and ranged readers first look up the 15th of each month they need. A null there means that month
 * is not loaded yet, so they ask the CalenderFragment to load it and return null. Both maps are
 * created lazily by initData and dropped by clearMap.
 */
package cn.com.fensanix.vxia.cache;

import cn.com.fensanix.vxia.bean.SchNewBean;
import cn.com.fensanix.vxia.fragment.CalenderFragment;
import cn.com.fensanix.vxia.fragment.common.SchUtils;
import cn.com.fensanix.vxia.util.DateUtil;
import cn.com.fensanix.vxia.util.LogUtils;
import cn.com.fensanix.vxia.util.StringUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public enum FriSchedulesCache {
    INSTANCE;
    /**
     * Day key to that day's schedules, stored as passed in without copying.
     */
    private ConcurrentHashMap<String, ArrayList<SchNewBean>> friend_SchNewBeansHashMap;
    /**
     * uuid to a whole day-keyed map of the same shape as the field above.
     */
    private ConcurrentHashMap<String,ConcurrentHashMap<String, ArrayList<SchNewBean>>> mulFriends_SchNewBeansHashMap;

    /**
     * ConcurrentHashMap rejects null keys and values, so a null ymd or list throws
     * NullPointerException; storing the same day again replaces the earlier list.
     */
    public void addData(String ymd, ArrayList<SchNewBean> list) {
        initData();
        friend_SchNewBeansHashMap.put(ymd, list);
    }

    public void addDataForMulFriend(String uuid, ConcurrentHashMap<String, ArrayList<SchNewBean>> friend_SchNewBeansHashMap) {
        initData();
        mulFriends_SchNewBeansHashMap.put(uuid, friend_SchNewBeansHashMap);
    }

    /**
     * Drops both maps entirely; the next call to any accessor recreates them empty through
     * initData.
     */
    public void clearMap() {
        if(friend_SchNewBeansHashMap!=null) {
            friend_SchNewBeansHashMap.clear();
            friend_SchNewBeansHashMap = null;
        }
        if(mulFriends_SchNewBeansHashMap!=null){
            mulFriends_SchNewBeansHashMap.clear();
            mulFriends_SchNewBeansHashMap = null;
        }
    }

    /**
     * Returns null for a day never added; a null ymd throws NullPointerException because
     * ConcurrentHashMap does not accept null keys.
     */
    public ArrayList<SchNewBean> getDataList(String ymd){
        initData();
        return friend_SchNewBeansHashMap.get(ymd);
    }

    public ConcurrentHashMap<String, ArrayList<SchNewBean>> getDataListForMulFriend(String uuid){
        initData();
        return mulFriends_SchNewBeansHashMap.get(uuid);
    }

    /**
     * Parses ymd with DateUtil.StringToDate and formats it again into the padded key form before
     * the lookup. Returns null for an empty ymd, for a Calendar that will not parse, or when any
     * exception is caught.
     */
    public List<SchNewBean> getSchAnndayListByYmd(String ymd, boolean isShowSignDay){
        if (StringUtil.isNull(ymd))
            return null;
        Calendar cal = DateUtil.StringToDate(ymd);
        if (cal == null)
            return null;
        try {
            List<SchNewBean> schInfoList_ALL = new ArrayList<SchNewBean>();
            int p_first = cal.get(Calendar.YEAR);
            int p_first_2 = cal.get(Calendar.MONTH) + 1;
            int p_first_3 = cal.get(Calendar.DAY_OF_MONTH);
            String p_first_ymd = String.format("%d-%02d-%02d", p_first, p_first_2, p_first_3);
            List<SchNewBean> list_data = SchUtils.removeRepeatListData(getDataList(p_first_ymd));
            if(list_data==null) {
                list_data = new ArrayList<>();
            }
            // Stamps each bean with the day it was fetched for, so callers can tell which day a
            // bean belongs to.
            for(int i=0;i<list_data.size();i++) {
                SchNewBean tempBean = list_data.get(i);
                if (tempBean != null) {
                    tempBean.setActualYMD(p_first_ymd);
                }
            }
            // An empty day gets one placeholder bean that carries only the date and has zss_show
            // set to false, so the day still shows up in the list.
            if (isShowSignDay) {
                if (list_data.size() <= 0) {
                    SchNewBean schNewBean = new SchNewBean();
                    schNewBean.setZss_show(false);
                    schNewBean.setYear(p_first);
                    schNewBean.setMonth(p_first_2);
                    schNewBean.setDay(p_first_3);
                    schNewBean.setYmd(p_first_ymd);
                    schNewBean.setActualYMD(schNewBean.getYmd());
                    list_data.add(schNewBean);
                }
            }
            schInfoList_ALL.addAll(list_data);
            return schInfoList_ALL;
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Formats cal into the padded key and hands off to the String overload with flag_n and flag_m
     * unchanged.
     */
    public List<SchNewBean> getSchList(CalenderFragment fragment, Calendar cal, int flag_n, int flag_m, boolean isShowSignDay){
        if (cal == null)
            return null;
        String ymd = String.format("%d-%02d-%02d", cal.get(Calendar.YEAR),
                (cal.get(Calendar.MONTH) + 1), cal.get(Calendar.DAY_OF_MONTH));
        return getSchList(fragment, ymd, flag_n, flag_m, isShowSignDay);
    }

    //周开始日的日程数据解析
    public List<SchNewBean> getSchMonthList(CalenderFragment fragment, int flag_n, boolean isShowSignDay){
        // The day is set to 1 before months are added, so a date such as 31 January does not clamp
        // to the end of February when shifted.
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.DAY_OF_MONTH, 1);
        // flag_n is a month index relative to the base value 2000 (current month)
        cal.add(Calendar.MONTH, flag_n - 2000);
        int p_first = cal.get(Calendar.YEAR);
        int p_first_2 = cal.get(Calendar.MONTH) + 1;
        int p_first_3 = 15;
        String p_first_ymd = String.format("%d-%02d-%02d", p_first, p_first_2, p_first_3);
        // This lookup of the 15th only checks whether the month is loaded. On a miss the fragment
        // is asked to fetch that year and month, and the caller gets null instead of a partial
        // grid.
        ArrayList<SchNewBean> list_data_test = getDataList(p_first_ymd);
        if (list_data_test == null) {
            if(fragment!=null) {
                LogUtils.debug_i("listSchedule","getSchMonthList");
                fragment.listSchedule(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1);
            }
            return null;
        }
        // Example: from 1 March, adding a month gives 1 April and going back a day gives 31 March,
        // so lastOfDay is 31.
        cal.add(Calendar.MONTH, 1);
        cal.add(Calendar.DAY_OF_MONTH, -1);
        //当月最后一天
        int lastOfDay = cal.get(Calendar.DAY_OF_MONTH);
        //最后一周，应补充的天数
        int onmonth = DateUtil.getNextOffDayByLastDay(cal, MyPreference.getInstance().getIntValue("weekstart_choose", 1));
        // Resets to the first of the month so that the leading pad is measured from day 1 under
        // the weekstart_choose preference, which defaults to 1.
        cal.set(Calendar.DAY_OF_MONTH, 1);
        //当月第一天之前应补充的天数
        int conmonth = DateUtil.getPreviousOffDayByFirstDay(cal, MyPreference.getInstance().getIntValue("weekstart_choose", 1));

        cal.add(Calendar.DAY_OF_MONTH, -conmonth);

        List<SchNewBean> schInfoList_ALL = new ArrayList<SchNewBean>();
        // The grid covers the leading pad, every day of the month and the trailing pad; for
        // example 3 + 31 + 1 = 35 days.
        int mLoop_times = lastOfDay + onmonth + conmonth;
        for (int i = 0; i < mLoop_times; i++) {
            int p_first_t2 = cal.get(Calendar.YEAR);
            int p_first_t3 = cal.get(Calendar.MONTH) + 1;
            int p_first_t4 = cal.get(Calendar.DAY_OF_MONTH);
            String ymd = String.format("%d-%02d-%02d", p_first_t2, p_first_t3, p_first_t4);
            // Days with no entry become empty lists, so the loop always advances exactly one day
            // per pass.
            List<SchNewBean> list_data = SchUtils.removeRepeatListData(getDataList(ymd));
            if(list_data==null) {
                list_data = new ArrayList<>();
            }
            for(int j=0;j<list_data.size();j++) {
                SchNewBean tempBean = list_data.get(j);
                if (tempBean != null) {
                    tempBean.setActualYMD(ymd);
                }
            }
            if (isShowSignDay) {
                if (list_data.size() <= 0) {
                    SchNewBean schNewBean = new SchNewBean();
                    schNewBean.setZss_show(false);
                    schNewBean.setYear(p_first_t2);
                    schNewBean.setMonth(p_first_t3);
                    schNewBean.setDay(p_first_t4);
                    schNewBean.setYmd(ymd);
                    schNewBean.setActualYMD(schNewBean.getYmd());
                    list_data.add(schNewBean);
                }
            }
            schInfoList_ALL.addAll(list_data);
            cal.add(Calendar.DAY_OF_MONTH, 1);
        }

        return schInfoList_ALL;
    }

    //周开始日的日程数据解析
    public List<SchNewBean> getSchWeekList(CalenderFragment fragment, int flag_n, boolean isShowSignDay){
        Calendar cal = Calendar.getInstance();
        // Moves today back by the offset DateUtil.getPreviousOffDayByFirstDay reports under the
        // weekstart_choose preference, then shifts by whole weeks.
        cal.add(Calendar.DAY_OF_MONTH, -DateUtil.getPreviousOffDayByFirstDay(cal, MyPreference.getInstance().getIntValue("weekstart_choose", 1)));
        // flag_n is a week index relative to the base value 2000 (current week)
        cal.add(Calendar.DAY_OF_MONTH, (flag_n - 2000) * 7);
        int p_first = cal.get(Calendar.YEAR);
        int p_first_2 = cal.get(Calendar.MONTH) + 1;
        int p_first_4 = 15;
        String p_first_ymd = String.format("%d-%02d-%02d", p_first, p_first_2, p_first_4);
        // Only the month that contains the week's first day is checked for loaded data before the
        // seven days are read.
        ArrayList<SchNewBean> list_data_test = getDataList(p_first_ymd);

        if (list_data_test == null) {
            if(fragment!=null) {
                LogUtils.debug_i("listSchedule","getSchWeekList_1");
                fragment.listSchedule(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1);
            }
            return null;
        }
        cal.add(Calendar.DAY_OF_MONTH, 6);
        int p_last_t2 = cal.get(Calendar.YEAR);
        int p_last_t3 = cal.get(Calendar.MONTH) + 1;
        String p_last_ymd = String.format("%d-%02d-%02d", p_last_t2, p_last_t3, p_first_4);
        cal.add(Calendar.DAY_OF_MONTH, -6);

        List<SchNewBean> schInfoList_ALL = new ArrayList<SchNewBean>();
        // Fixed at seven days, starting from the week's first day.
        int mLoop_times = 7;
        for (int i = 0; i < mLoop_times; i++) {
            int p_first_t2 = cal.get(Calendar.YEAR);
            int p_first_t3 = cal.get(Calendar.MONTH) + 1;
            int p_first_t4 = cal.get(Calendar.DAY_OF_MONTH);
            String ymd = String.format("%d-%02d-%02d", p_first_t2, p_first_t3, p_first_t4);
            List<SchNewBean> list_data = SchUtils.removeRepeatListData(getDataList(ymd));
            if(list_data==null) {
                list_data = new ArrayList<>();
            }
            for(int j=0;j<list_data.size();j++) {
                SchNewBean tempBean = list_data.get(j);
                if (tempBean != null) {
                    tempBean.setActualYMD(ymd);
                }
            }
            if (isShowSignDay) {
                if (list_data.size() <= 0) {
                    SchNewBean schNewBean = new SchNewBean();
                    schNewBean.setZss_show(false);
                    schNewBean.setYear(p_first_t2);
                    schNewBean.setMonth(p_first_t3);
                    schNewBean.setDay(p_first_t4);
                    schNewBean.setYmd(ymd);
                    schNewBean.setActualYMD(schNewBean.getYmd());
                    list_data.add(schNewBean);
                }
            }
            schInfoList_ALL.addAll(list_data);
            cal.add(Calendar.DAY_OF_MONTH, 1);
        }

        return schInfoList_ALL;
    }


    /**
     * Creates each map only if it is missing, so it can be called before every access without
     * losing stored data.
     */
    public void initData(){
        if(friend_SchNewBeansHashMap==null)
            friend_SchNewBeansHashMap = new ConcurrentHashMap<>();
        if(mulFriends_SchNewBeansHashMap==null)
            mulFriends_SchNewBeansHashMap = new ConcurrentHashMap<>();
    }

    /**
     * The anchor day is ymdTemp plus flag_n days. Before building the list, the method checks the
     * months containing the anchor minus flag_m, the anchor, and the anchor plus flag_m. If any of
     * those months is missing, it requests one padded date range covering all of them and returns
     * null. Otherwise it returns |flag_m| days of entries.
     */
    public List<SchNewBean> getSchList(CalenderFragment fragment, String ymdTemp, int flag_n, int flag_m, boolean isShowSignDay){
        if (StringUtil.isNull(ymdTemp))
            return null;

        try {
            Calendar cal = Calendar.getInstance();
            Date d = DateUtil.parseStringToDate(ymdTemp);

            cal.setTime(d);
            // After this shift, cal holds the anchor day.
            cal.add(Calendar.DAY_OF_MONTH, flag_n);

            // the three days checked for loaded data: before, current and after
            cal.add(Calendar.DAY_OF_MONTH, -flag_m);
            Calendar cal_before = (Calendar) cal.clone();
            cal.add(Calendar.DAY_OF_MONTH, flag_m);
            Calendar cal_current = (Calendar) cal.clone();
            cal.add(Calendar.DAY_OF_MONTH, flag_m);
            Calendar cal_after = (Calendar) cal.clone();

            // ymd_begin_open counts the missing months. The first missing month, in the order
            // before, current, after, sets cal_start; each later missing month overwrites cal_end.
            int ymd_begin_open = 0;
            Calendar cal_start = null;

            Calendar cal_end = null;

            int p_first = cal_before.get(Calendar.YEAR);
            int p_first_2 = cal_before.get(Calendar.MONTH) + 1;
            int p_first_3 = 15;
            String p_first_ymd = String.format("%d-%02d-%02d", p_first, p_first_2, p_first_3);
            // Probe for the month of the day flag_m before the anchor.
            ArrayList<SchNewBean> list_data_test = getDataList(p_first_ymd);

            if (list_data_test == null) {
                ymd_begin_open++;
                // Steps back from day 1 by the leading pad so the requested range starts on a grid
                // row. Adding conmonth back returns to day 1, so the month-end arithmetic that
                // follows starts from the 1st.
                cal_before.set(Calendar.DAY_OF_MONTH, 1);
                int conmonth = DateUtil.getPreviousOffDayByFirstDay(cal_before, MyPreference.getInstance().getIntValue("weekstart_choose", 1));

                cal_before.add(Calendar.DAY_OF_MONTH, -conmonth);

                cal_start = (Calendar) cal_before.clone();
                cal_before.add(Calendar.DAY_OF_MONTH, conmonth);

                // 获取当月第一天和最后一天
                cal_before.add(Calendar.MONTH, 1);
                cal_before.add(Calendar.DAY_OF_MONTH, -1);
                cal_before.add(Calendar.DAY_OF_MONTH, DateUtil.getNextOffDayByLastDay(cal_before, MyPreference.getInstance().getIntValue("weekstart_choose", 1)));
                cal_end = (Calendar) cal_before.clone();
            }

            int p_first_4 = cal_current.get(Calendar.YEAR);
            int p_first_5 = cal_current.get(Calendar.MONTH) + 1;
            int p_first_6 = 15;
            String p_first_ymd_4 = String.format("%d-%02d-%02d", p_first_4, p_first_5, p_first_6);
            ArrayList<SchNewBean> list_data_test_4 = getDataList(p_first_ymd_4);
            if (list_data_test_4 == null) {
                ymd_begin_open++;
                // The start is only set here when the earlier probe found its month loaded, so the
                // range still begins at the earliest missing month.
                if (cal_start == null) {
                    cal_current.set(Calendar.DAY_OF_MONTH, 1);
                    int conmonth = DateUtil.getPreviousOffDayByFirstDay(cal_current, MyPreference.getInstance().getIntValue("weekstart_choose", 1));
                    cal_current.add(Calendar.DAY_OF_MONTH, -conmonth);
                    cal_start = (Calendar) cal_current.clone();
                    cal_current.add(Calendar.DAY_OF_MONTH, conmonth);
                }

                // 获取当月第一天和最后一天
                cal_current.set(Calendar.DAY_OF_MONTH, 1);
                cal_current.add(Calendar.MONTH, 1);
                cal_current.add(Calendar.DAY_OF_MONTH, -1);
                cal_current.add(Calendar.DAY_OF_MONTH, DateUtil.getNextOffDayByLastDay(cal_current, MyPreference.getInstance().getIntValue("weekstart_choose", 1)));
                cal_end = (Calendar) cal_current.clone();
            }

            int p_first_8 = cal_after.get(Calendar.YEAR);
            int p_first_8_2 = cal_after.get(Calendar.MONTH) + 1;
            int p_first_8_3 = 15;
            String p_first_8_ymd = String.format("%d-%02d-%02d", p_first_8, p_first_8_2, p_first_8_3);
            ArrayList<SchNewBean> list_data_test_8 = getDataList(p_first_8_ymd);

            // Probe for the month of the day flag_m after the anchor; it follows the same steps as
            // the two probes above.
            if (list_data_test_8 == null) {
                ymd_begin_open++;
                if (cal_start == null) {
                    cal_after.set(Calendar.DAY_OF_MONTH, 1);
                    int conmonth = DateUtil.getPreviousOffDayByFirstDay(cal_after, MyPreference.getInstance().getIntValue("weekstart_choose", 1));
                    cal_after.add(Calendar.DAY_OF_MONTH, -conmonth);

                    cal_start = (Calendar) cal_after.clone();
                    cal_after.add(Calendar.DAY_OF_MONTH, conmonth);
                }

                // 获取当月第一天和最后一天
                cal_after.set(Calendar.DAY_OF_MONTH, 1);
                cal_after.add(Calendar.MONTH, 1);
                cal_after.add(Calendar.DAY_OF_MONTH, -1);
                cal_after.add(Calendar.DAY_OF_MONTH, DateUtil.getNextOffDayByLastDay(cal_after, MyPreference.getInstance().getIntValue("weekstart_choose", 1)));
                cal_end = (Calendar) cal_after.clone();
            }

            // Both range ends are sent as padded day strings to listScheduleImp. Null is returned
            // whether or not a fragment was given.
            if (ymd_begin_open > 0) {
                // some months are not loaded yet: request the missing range
                if(fragment!=null) {
                    LogUtils.debug_i("listSchedule","getSchList_2");
                    fragment.listScheduleImp(String.format("%d-%02d-%02d", cal_start.get(Calendar.YEAR),
                            cal_start.get(Calendar.MONTH) + 1, cal_start.get(Calendar.DAY_OF_MONTH)),
                            String.format("%d-%02d-%02d", cal_end.get(Calendar.YEAR), cal_end.get(Calendar.MONTH) + 1,
                                    cal_end.get(Calendar.DAY_OF_MONTH)));
                }
                return null;
            }

            // After the probes, cal sits at anchor + flag_m. For flag_m = 7 it moves back to the
            // anchor, and the list covers the anchor and the six days after it. For flag_m = -3
            // cal already sits at anchor - 3, so three days are listed, ending the day before the
            // anchor.
            if (flag_m >= 0)
                cal.add(Calendar.DAY_OF_MONTH, -flag_m);
            else
                flag_m = -flag_m;

            List<SchNewBean> schInfoList_ALL = new ArrayList<SchNewBean>();

            for (int i = 0; i < flag_m; i++) {
                int p_first_t2 = cal.get(Calendar.YEAR);
                int p_first_t3 = cal.get(Calendar.MONTH) + 1;
                int p_first_t4 = cal.get(Calendar.DAY_OF_MONTH);
                String ymd = String.format("%d-%02d-%02d", p_first_t2, p_first_t3, p_first_t4);
                List<SchNewBean> list_data = SchUtils.removeRepeatListData(getDataList(ymd));
                if(list_data==null) {
                    list_data = new ArrayList<>();
                }
                for(int j=0;j<list_data.size();j++) {
                    SchNewBean tempBean = list_data.get(j);
                    if (tempBean != null) {
                        tempBean.setActualYMD(ymd);
                        // Only the first bean of each day is marked as first, and the
                        // expanded-list-closed flag is cleared on every bean.
                        if(j==0){
                            tempBean.setTheFirstData(true);
                        }else{
                            tempBean.setTheFirstData(false);
                        }
                        tempBean.setSch_expand_list_close(false);
                    }
                }
                if (isShowSignDay) {
                    if (list_data.size() <= 0) {
                        SchNewBean schNewBean = new SchNewBean();
                        schNewBean.setZss_show(false);
                        schNewBean.setYear(p_first_t2);
                        schNewBean.setMonth(p_first_t3);
                        schNewBean.setDay(p_first_t4);
                        schNewBean.setYmd(ymd);
                        schNewBean.setActualYMD(schNewBean.getYmd());
                        list_data.add(schNewBean);
                    }
                }
                schInfoList_ALL.addAll(list_data);
                cal.add(Calendar.DAY_OF_MONTH, 1);
            }

            return schInfoList_ALL;

        } catch (Exception e) {
        }

        // Reached only after an exception inside the try block has been caught.
        return null;
    }

}
