/*
 * Builds and lays out per-day schedule data for the calendar's week and month grids. The view
 * methods treat their year argument as an offset from 2000, giving a window relative to today: 7
 * days for week types, or a month padded to whole weeks for month types, using the
 * weekstart_choose preference. doWidthScheduleForOwn fills DayScheduleBeanCache_ZSS for days the
 * cache lacks, and doWidthDataInfo fills DateBeanCache_ZSS. addToScheduleBeanCache_ZSS only reads
 * days that are already cached, so the fill has to run first for a complete view. To-dos can then
 * be merged in, and sort rearranges each day into rows that keep a cross-day item on the same row.
 */
package cn.com.fensanix.vxia.fragment.manager;

import androidx.collection.ArrayMap;

import cn.com.fensanix.vxia.bean.DateBean;
import cn.com.fensanix.vxia.bean.SchNewBean;
import cn.com.fensanix.vxia.bean.ScheduleInfoBean;
import cn.com.fensanix.vxia.cache.AnndaysCache;
import cn.com.fensanix.vxia.cache.CalendarCache;
import cn.com.fensanix.vxia.cache.DateBeanCache_ZSS;
import cn.com.fensanix.vxia.cache.DateCache;
import cn.com.fensanix.vxia.cache.DayScheduleBeanCache_ZSS;
import cn.com.fensanix.vxia.cache.MyPreference;
import cn.com.fensanix.vxia.db.AppCacheDateBeanDao;
import cn.com.fensanix.vxia.db.AppCacheScheduleBeanDao;
import cn.com.fensanix.vxia.db.CalendarDao;
import cn.com.fensanix.vxia.db.TodoDao;
import cn.com.fensanix.vxia.manager.BuglyManager;
import cn.com.fensanix.vxia.manager.ThreadManager;
import cn.com.fensanix.vxia.util.DateUtil;
import cn.com.fensanix.vxia.util.IntegerUtil;
import cn.com.fensanix.vxia.util.LogUtils;
import cn.com.fensanix.vxia.util.LongUtil;
import cn.com.fensanix.vxia.util.SchUtils;
import cn.com.fensanix.vxia.util.StringUtil;

import app.calendar.CalendarUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 日历日程计算管理
 */
public enum CalendarScheduleComputerManager {
    /**
     * Instance 本类的实例。
     */
    INSTANCE;

    /**
     * Scans the cross-day items in order and returns the first whose crossDayPosition equals
     * index. Returns null when the list is null or no item holds that row, and sort treats that as
     * no cross-day item for the row.
     */
    private SchNewBean getSchNewBeanByCrossSchInDayStringsFromKuaiTian(int index, List<SchNewBean> schNewBeanListKuaiTian) {
        if (schNewBeanListKuaiTian == null) {
            return null;
        }
        for (SchNewBean bean :
                schNewBeanListKuaiTian) {
            if (bean.getCrossDayPosition() == index) {
                return bean;
            }
        }
        return null;
    }

    /**
     * 通过类型得到日程的list。
     *
     * @param temp_scheduleInfoBean 临时 日程信息
     * @param yesterdayBean         昨天数据
     * @param year                  年
     * @param month                 月
     * @param day                   日
     * @param type                  类型
     * @param schNewBeanList        日程列表 集合
     * @return schnew bean list by type
     */
    private List<SchNewBean> getSchNewBeanListByType(ScheduleInfoBean temp_scheduleInfoBean, ScheduleInfoBean yesterdayBean, int year, int month, int day, String
            type, ArrayList<SchNewBean> schNewBeanList) {
        // For the cross-day category only, the shared input list is first reordered in place.
        // Items that span days and also appeared as spanning items yesterday move ahead of the
        // rest, and both groups keep their relative order. Continuing items are therefore assigned
        // rows before new ones, and the caller's list stays reordered for the later category
        // calls.
        if (TEXT_KUATIAN.equalsIgnoreCase(type) && schNewBeanList != null) {
            ArrayList<SchNewBean> list_other = new ArrayList<>();
            ArrayList<SchNewBean> list_kuatian = new ArrayList<>();
            // With no previous day, or an empty one, nothing can continue, so the list keeps its
            // order.
            if (yesterdayBean != null && yesterdayBean.getSchNewBeanList() != null && yesterdayBean.getSchNewBeanList().size() > 0) {

                for (SchNewBean bus :
                        schNewBeanList) {
                    if (bus.getIsspan() == 1) {
                        boolean has = false;
                        for (SchNewBean s : yesterdayBean.getSchNewBeanList()) {
                            // Only yesterday's spanning items count here, and they are matched by
                            // id with equals.
                            if (s.getIsspan() == 1 && bus.getId().equals(s.getId())) {
                                has = true;
                                break;
                            }
                        }
                        if (has) {
                            list_kuatian.add(bus);
                        } else {
                            list_other.add(bus);
                        }
                    } else {
                        list_other.add(bus);
                    }
                }
                // Rewrites the caller's list rather than a copy, so the other three category
                // filters and sort's row loop see continuing items first.
                schNewBeanList.clear();
                schNewBeanList.addAll(list_kuatian);
                schNewBeanList.addAll(list_other);
            }
        }
        // A null type or a null list yields null. Otherwise each call walks the list and keeps
        // only the items that satisfy its own category test.
        if (StringUtil.isNotNull(type) && schNewBeanList != null) {
            List<SchNewBean> list = new ArrayList<>();
            for (SchNewBean bean :
                    schNewBeanList) {
                // A cross-day item gets a row in crossDayPosition, and the row is recorded in the
                // day's crossSchInDayStrings, a comma-terminated list such as "0,2,". sort later
                // reads that record to place the rows.
                if (TEXT_KUATIAN.equalsIgnoreCase(type) && bean.getIsspan() == 1) {
                    // st is read as epoch milliseconds; an unparsable value falls back to 0 and is
                    // then treated as starting on that epoch day.
                    long longTime = LongUtil.parseLong(bean.getSt(), 0);
                    Calendar now = Calendar.getInstance();
                    now.setTimeInMillis(longTime);
                    int dStart_y = now.get(Calendar.YEAR);
                    // Calendar months are 0-based, hence the +1 to match the 1-based month
                    // argument.
                    int dStart_m = now.get(Calendar.MONTH) + 1;
                    int dStart_d = now.get(Calendar.DAY_OF_MONTH);

                    String strRecord = "";
                    // On the item's first day it takes the lowest row not yet recorded. For
                    // example, with a record of "0,1," the checks for k=0 and k=1 find them taken,
                    // so k=2 is assigned and the record becomes "0,1,2,".
                    if ((dStart_y) == year && dStart_m == month && dStart_d == day) {
                        String crossSchInDayStrings = temp_scheduleInfoBean.getCrossSchInDayStrings();
                        if (crossSchInDayStrings != null) {
                            strRecord = crossSchInDayStrings;
                        }
                        // Rows 0 to 99 are tried. If none is free, the item keeps its current row
                        // (sort resets it to 0 beforehand) and nothing is appended.
                        for (int k = 0; k < 100; k++) {
                            if (!strRecord.contains(k + ",")) {
                                bean.setCrossDayPosition(k);
                                temp_scheduleInfoBean.setCrossSchInDayStrings(strRecord + k + ",");
                                break;
                            }
                        }
                    } else {
                        // A weekday index of 0 is remapped to 7 before it is compared with the
                        // weekstart_choose preference (default 1). On the day the preference marks
                        // as the week start, a continuing item takes a fresh lowest free row, just
                        // like on its first day.
                        int week = CalendarUtils.getWeekdayIndex(year, month, day);
                        if (week == 0) {
                            week = 7;
                        }
                        if (week == MyPreference.getInstance().getIntValue("weekstart_choose", 1)) {
                            String crossSchInDayStrings = temp_scheduleInfoBean.getCrossSchInDayStrings();
                            if (crossSchInDayStrings != null) {
                                strRecord = crossSchInDayStrings;
                            }

                            for (int k = 0; k < 100; k++) {
                                if (!strRecord.contains(k + ",")) {
                                    bean.setCrossDayPosition(k);
                                    temp_scheduleInfoBean.setCrossSchInDayStrings(strRecord + k + ",");
                                    break;
                                }
                            }

                        } else {
                            // On any other day the item continues from yesterday and copies the
                            // row it had there. The match is by id, ignoring case; with no
                            // matching item, or no previous day, it falls back to row 0.
                            int crossDayPosition = 0;
                            if (yesterdayBean != null) {
                                ArrayList<SchNewBean> temp_list = yesterdayBean.getSchNewBeanList();
                                if (temp_list != null && temp_list.size() > 0) {
                                    for (SchNewBean bus :
                                            temp_list) {
                                        if (bus == null || bus.getId() == null) {
                                            continue;
                                        }
                                        if (bus.getIsspan() == 1 && bus.getId().equalsIgnoreCase(bean.getId())) {
                                            crossDayPosition = bus.getCrossDayPosition();
                                            break;
                                        }
                                    }
                                }
                            }
                            bean.setCrossDayPosition(crossDayPosition);
                            String crossSchInDayStrings = temp_scheduleInfoBean.getCrossSchInDayStrings();
                            if (crossSchInDayStrings != null) {
                                strRecord = crossSchInDayStrings;
                            }
                            // The inherited row is appended even if it is already recorded, so the
                            // record can hold duplicates such as "0,0,". The steps below keep the
                            // comma-terminated form.
                            strRecord = strRecord + crossDayPosition + ",";
                            // Sorting is by string, so the last element is the largest slot only
                            // while every slot is a single digit. sort() scans every element for
                            // the highest slot.
                            String strings[] = strRecord.split(",");
                            Arrays.sort(strings);
                            String strTemp = "";
                            for (int i = 0; i < strings.length; i++) {
                                strTemp = strTemp + strings[i] + ",";
                            }
                            temp_scheduleInfoBean.setCrossSchInDayStrings(strTemp);
                        }
                    }
                    list.add(bean);
                } else if (TEXT_JINIANRI.equalsIgnoreCase(type) && StringUtil.isNotNull(bean.getStar()) && bean.getStar().equalsIgnoreCase("R")) {
                    // Anniversary category: the star equals "R" ignoring case, whatever the span
                    // or all-day flags say.
                    list.add(bean);
                } else if (TEXT_SHIJIANDUAN.equalsIgnoreCase(type)) {
                    // Timed category holds what remains: items that do not span days, do not have
                    // star "R", and do not have isday parsing to 1. An unparsable isday counts as
                    // 0.
                    if (bean.getIsspan() == 1 || (StringUtil.isNotNull(bean.getStar()) && bean.getStar().equalsIgnoreCase("R")) || IntegerUtil.parseInt(bean
                            .getIsday(), 0) == 1) {

                    } else {
                        list.add(bean);
                    }
                } else if (TEXT_QUANTIAN.equalsIgnoreCase(type)) {
                    // All-day category: isday parses to 1 and the item does not span days.
                    if (IntegerUtil.parseInt(bean.getIsday(), 0) == 1 && bean.getIsspan() != 1) {
                        list.add(bean);
                    }
                }

            }
            // The result holds the same bean objects as the input list, so the rows set above are
            // visible through the day's own list as well.
            return list;
        }
        return null;
    }

    /**
     * 从日程缓存中取出当前视图范围内每天的数据。
     *
     * @param year 年
     * @param type 类型
     * @return the linked hash map
     */
    public LinkedHashMap<String, ScheduleInfoBean> addToScheduleBeanCache_ZSS(int year, int type) {
        // year is an offset, not a calendar year: (year - 2000) weeks or months are added to
        // today. So 2000 means the current week or month, 2001 the next and 1999 the previous.
        Calendar calStart = null;
        Calendar calEnd = null;
        int totalViewCount = 0;
        // Types 3 and 4 give a 7-day window that starts on the week-start day of the week
        // containing today, then shifted by whole weeks.
        if (type == 4 || type == 3) {
            Calendar now = Calendar.getInstance();
            // Moves today back to the week-start day, then by (year - 2000) * 7 days; for example,
            // year 2002 lands fourteen days ahead.
            now.add(Calendar.DAY_OF_MONTH, -(DateUtil.getPreviousOffDayByFirstDay(now, MyPreference.getInstance().getIntValue("weekstart_choose", 1))));
            now.add(Calendar.DAY_OF_MONTH, (year - 2000) * 7);
            calStart = (Calendar) now.clone();
            // The end keeps the start's time of day, so the timestamp check in the loop ends right
            // after the seventh day.
            now.add(Calendar.DAY_OF_MONTH, 6);
            calEnd = (Calendar) now.clone();
            totalViewCount = 7;
        } else if (type == 1 || type == 5) {
            // Types 1 and 5 give a month padded out to whole weeks, with at most 42 cells.
            Calendar now = Calendar.getInstance();
            // The day is set to 1 before moving by months, so a start such as the 31st cannot roll
            // over into the month after the target.
            now.set(Calendar.DAY_OF_MONTH, 1);
            now.add(Calendar.MONTH, year - 2000);
            // The offset from getPreviousOffDayByFirstDay is subtracted so the window opens on the
            // grid's first cell, which may lie in the previous month.
            int offDay = DateUtil.getPreviousOffDayByFirstDay(now, MyPreference.getInstance().getIntValue("weekstart_choose", 1));
            now.add(Calendar.DAY_OF_MONTH, -offDay);
            calStart = (Calendar) now.clone();

            // Adding offDay back returns to the 1st. One month on, minus a day, is the month's
            // last day, and getNextOffDayByLastDay then extends the window to the grid's last
            // cell.
            now.add(Calendar.DAY_OF_MONTH, offDay);
            now.add(Calendar.MONTH, 1);
            now.add(Calendar.DAY_OF_MONTH, -1);
            now.add(Calendar.DAY_OF_MONTH, DateUtil.getNextOffDayByLastDay(now, MyPreference.getInstance().getIntValue("weekstart_choose", 1)));
            calEnd = (Calendar) now.clone();
            // 42 cells make six rows of seven. The loop also stops at calEnd, so a month that
            // needs fewer rows yields fewer days.
            totalViewCount = 42;
        }
        // Any other type leaves the window unset, and the method returns null.
        if (calStart == null || calEnd == null) {
            return null;
        }
        LinkedHashMap<String, ScheduleInfoBean> mLinkedHashMap_ScheduleCache = new LinkedHashMap<>();

        // Walks the window one day at a time, keyed by DateUtil.formatToYYMMDD. Days missing from
        // DayScheduleBeanCache_ZSS are skipped, so the map can have gaps, while LinkedHashMap
        // keeps the entries in date order.
        for (int i = 0; i < totalViewCount; i++) {
            String ymd = DateUtil.formatToYYMMDD(calStart);
            ScheduleInfoBean scheduleInfoBean = DayScheduleBeanCache_ZSS.INSTANCE.get(ymd);
            if (scheduleInfoBean != null) {
                mLinkedHashMap_ScheduleCache.put(ymd, scheduleInfoBean);
            }
            calStart.add(Calendar.DAY_OF_MONTH, 1);

            if (calStart.getTimeInMillis() > calEnd.getTimeInMillis()) {
                break;
            }
        }
        return mLinkedHashMap_ScheduleCache;
    }

    /**
     * 把待办数据合并到对应日期的日程数据中。
     */
    public LinkedHashMap<String, ScheduleInfoBean> addToScheduleBeanCache_ZSS_for_jishi(int year,
                                                                                         int monthOrWeek, LinkedHashMap<String, ScheduleInfoBean>
                                                                                                  mLinkedHashMap_ScheduleCache) {
        // Uses the same window rules as addToScheduleBeanCache_ZSS, so for the same offset and
        // type the to-do query covers the days the map was built from.
        Calendar calStart = null;
        Calendar calEnd = null;
        if (monthOrWeek == 4 || monthOrWeek == 3) {
            Calendar now = Calendar.getInstance();
            now.add(Calendar.DAY_OF_MONTH, -(DateUtil.getPreviousOffDayByFirstDay(now, MyPreference.getInstance().getIntValue("weekstart_choose", 1))));
            now.add(Calendar.DAY_OF_MONTH, (year - 2000) * 7);
            calStart = (Calendar) now.clone();
            now.add(Calendar.DAY_OF_MONTH, 6);
            calEnd = (Calendar) now.clone();
        } else if (monthOrWeek == 1 || monthOrWeek == 5) {
            Calendar now = Calendar.getInstance();
            now.set(Calendar.DAY_OF_MONTH, 1);
            now.add(Calendar.MONTH, year - 2000);
            int offDay = DateUtil.getPreviousOffDayByFirstDay(now, MyPreference.getInstance().getIntValue("weekstart_choose", 1));
            now.add(Calendar.DAY_OF_MONTH, -offDay);
            calStart = (Calendar) now.clone();

            now.add(Calendar.DAY_OF_MONTH, offDay);
            now.add(Calendar.MONTH, 1);
            now.add(Calendar.DAY_OF_MONTH, -1);
            now.add(Calendar.DAY_OF_MONTH, DateUtil.getNextOffDayByLastDay(now, MyPreference.getInstance().getIntValue("weekstart_choose", 1)));
            calEnd = (Calendar) now.clone();
        }

        // Nothing to merge into: the input, possibly null, is returned unchanged.
        if (calStart == null || calEnd == null || mLinkedHashMap_ScheduleCache == null) {
            return mLinkedHashMap_ScheduleCache;
        }

        // A single query for the whole window returns to-dos grouped by the same date key that the
        // map uses.
        LinkedHashMap<String, List<SchNewBean>> mapTemp = TodoDao.getInstance().getToDoByUserid_StartTime_EndTime_ForArrayMap(DateUtil.formatToYYMMDD(calStart), DateUtil
                .formatToYYMMDD(calEnd));
        if (mapTemp == null) {
            return mLinkedHashMap_ScheduleCache;
        }

        // Each day's bean is modified in place, and the same map instance is returned.
        for (Map.Entry<String, ScheduleInfoBean> entry : mLinkedHashMap_ScheduleCache.entrySet()) {
            ScheduleInfoBean scheduleInfoBean = entry.getValue();

            List<SchNewBean> templist = mapTemp.get(entry.getKey());
            // Days without to-dos in the query result are left exactly as they were.
            if (scheduleInfoBean != null && templist != null) {
                ArrayList<SchNewBean> temp_list = scheduleInfoBean.getSchNewBeanList();
                if (temp_list == null) {
                    temp_list = new ArrayList<>();
                } else {
                    // Items whose star is "j" (ignoring case) are removed before the fetched
                    // to-dos are appended. The loop runs from the end so that removals do not
                    // shift indices still to be visited.
                    for (int i = temp_list.size() - 1; i >= 0; i--) {
                        SchNewBean bean = temp_list.get(i);
                        if (bean != null && StringUtil.equalsIgnoreCase("j", bean.getStar())) {
                            temp_list.remove(i);
                        }
                    }
                }
                // The to-dos are appended after the existing items and no reordering happens here.
                temp_list.addAll(templist);
                scheduleInfoBean.setSchNewBeanList(temp_list);
            }
            // The counter moves once per map entry, not once per date, so at most as many entries
            // as the window has days are processed.
            calStart.add(Calendar.DAY_OF_MONTH, 1);
            if (calStart.getTimeInMillis() > calEnd.getTimeInMillis()) {
                break;
            }

        }

        return mLinkedHashMap_ScheduleCache;
    }

    /**
     * 按视图类型算出日期范围，再为其中缺失的日期补充DateBean。
     */
    public void doWidthDataInfo(int year,
                                int monthOrWeek) {
        // Same window rules as the other view methods. For any other type both ends stay null, and
        // the overload below returns without doing anything.
        Calendar calStart = null;
        Calendar calEnd = null;
        if (monthOrWeek == 4 || monthOrWeek == 3) {
            Calendar now = Calendar.getInstance();
            now.add(Calendar.DAY_OF_MONTH, -(DateUtil.getPreviousOffDayByFirstDay(now, MyPreference.getInstance().getIntValue("weekstart_choose", 1))));
            now.add(Calendar.DAY_OF_MONTH, (year - 2000) * 7);
            calStart = (Calendar) now.clone();
            now.add(Calendar.DAY_OF_MONTH, 6);
            calEnd = (Calendar) now.clone();
        } else if (monthOrWeek == 1 || monthOrWeek == 5) {
            Calendar now = Calendar.getInstance();
            now.set(Calendar.DAY_OF_MONTH, 1);
            now.add(Calendar.MONTH, year - 2000);
            int offDay = DateUtil.getPreviousOffDayByFirstDay(now, MyPreference.getInstance().getIntValue("weekstart_choose", 1));
            now.add(Calendar.DAY_OF_MONTH, -offDay);
            calStart = (Calendar) now.clone();

            now.add(Calendar.DAY_OF_MONTH, offDay);
            now.add(Calendar.MONTH, 1);
            now.add(Calendar.DAY_OF_MONTH, -1);
            now.add(Calendar.DAY_OF_MONTH, DateUtil.getNextOffDayByLastDay(now, MyPreference.getInstance().getIntValue("weekstart_choose", 1)));
            calEnd = (Calendar) now.clone();
        }
        // The Calendars built here are handed over and advanced in place by the overload.
        doWidthDataInfo(calStart, calEnd, monthOrWeek);
    }

    /**
     * 对自己的日程处理：把日程缓存中缺失的日期补算出来并放入缓存。
     */
    public void doWidthScheduleForOwn(int year, int type) {
        // Same window as addToScheduleBeanCache_ZSS. The scan finds runs of consecutive days
        // missing from DayScheduleBeanCache_ZSS and builds each run with one set of queries, so
        // days already cached are not rebuilt.
        int totalViewCount = 0;
        Calendar calStart = null;
        Calendar calEnd = null;
        if (type == 4 || type == 3) {
            Calendar now = Calendar.getInstance();
            now.add(Calendar.DAY_OF_MONTH, -(DateUtil.getPreviousOffDayByFirstDay(now, MyPreference.getInstance().getIntValue("weekstart_choose", 1))));
            now.add(Calendar.DAY_OF_MONTH, (year - 2000) * 7);
            calStart = (Calendar) now.clone();
            now.add(Calendar.DAY_OF_MONTH, 6);
            calEnd = (Calendar) now.clone();
            totalViewCount = 7;
        } else if (type == 1 || type == 5) {
            Calendar now = Calendar.getInstance();
            now.set(Calendar.DAY_OF_MONTH, 1);
            now.add(Calendar.MONTH, year - 2000);
            int offDay = DateUtil.getPreviousOffDayByFirstDay(now, MyPreference.getInstance().getIntValue("weekstart_choose", 1));
            now.add(Calendar.DAY_OF_MONTH, -offDay);
            calStart = (Calendar) now.clone();

            now.add(Calendar.DAY_OF_MONTH, offDay);
            now.add(Calendar.MONTH, 1);
            now.add(Calendar.DAY_OF_MONTH, -1);
            now.add(Calendar.DAY_OF_MONTH, DateUtil.getNextOffDayByLastDay(now, MyPreference.getInstance().getIntValue("weekstart_choose", 1)));
            calEnd = (Calendar) now.clone();
            totalViewCount = 42;
        }
        if (calStart == null || calEnd == null) {
            return;
        }
        // Start of the current run of uncached days, or null between runs.
        Calendar calStart_temp = null;
        for (int i = 0; i < totalViewCount; i++) {
            // An uncached day opens a run if none is open; further uncached days only extend it.
            if (DayScheduleBeanCache_ZSS.INSTANCE.get(DateUtil.formatToYYMMDD(calStart)) == null) {
                if (calStart_temp == null) {
                    calStart_temp = (Calendar) calStart.clone();
                }
            } else if (calStart_temp != null) {
                // The first cached day closes the run. The run's end is the previous day, cloned
                // before calStart is moved forward again so that the scan position is unchanged.
                calStart.add(Calendar.DAY_OF_MONTH, -1);
                Calendar calEnd_temp = (Calendar) calStart.clone();
                calStart.add(Calendar.DAY_OF_MONTH, 1);
                CalendarDao calendarDao = new CalendarDao();
                String loginUserId = MyPreference.getInstance().getLoginUserId();
                String strYMD_start = DateUtil.formatToYYMMDD(calStart_temp);
                String strYMD_end = DateUtil.formatToYYMMDD(calEnd_temp);
                // Repeating schedules (isre "1") are expanded into per-day occurrences. If there
                // are none, repeatMap stays empty and the cached occurrences are not loaded
                // either.
                List<SchNewBean> repeatList = calendarDao.getSchListByIsre("1");
                ArrayMap<String, List<SchNewBean>> repeatMap = new ArrayMap<>();
                if (repeatList != null && repeatList.size() > 0) {
                    // Cached occurrences for the run are loaded first, and fresh expansions below
                    // are appended to the same per-day lists.
                    ArrayMap<String, List<SchNewBean>> cacheMap = new AppCacheScheduleBeanDao()
                            .getAppCacheScheduleListFromDateToDate(strYMD_start, strYMD_end, "TYPE_SCHEDULE", "TYPE_ANNDAY");
                    if (cacheMap != null) {
                        // The cast selects the SimpleArrayMap overload of putAll, because an
                        // ArrayMap argument would match both that overload and putAll(Map).
                        repeatMap.putAll((androidx.collection.SimpleArrayMap<String, List<SchNewBean>>) cacheMap);
                    }
                    for (SchNewBean bean : repeatList) {
                        // Schedules with re_expand_finished equal to 1 are not expanded here.
                        if (bean.getRe_expand_finished() != 1) {
                            String st = bean.getSt();
                            String ymdFrom;
                            // ymdFrom is the later of the schedule's start date and the run's
                            // start. With no start, an unformattable one, or a start on or before
                            // the run, it is the run's start.
                            if (StringUtil.isNotNull(st)) {
                                LogUtils.debug_i("longToString", "longToString start");
                                ymdFrom = DateUtil.longToString(st, "yyyy-MM-dd");
                                LogUtils.debug_i("longToString", ymdFrom);
                                LogUtils.debug_i("longToString", "longToString end");
                                // Dates are compared as strings, which orders them correctly only
                                // while both sides share the zero-padded yyyy-MM-dd form.
                                if (ymdFrom == null || strYMD_start.compareToIgnoreCase(ymdFrom) >= 0) {
                                    ymdFrom = strYMD_start;
                                }
                            } else {
                                ymdFrom = strYMD_start;
                            }
                            // These two values bound the days already expanded for this schedule.
                            // The branches below reuse them as the bounds of up to two segments
                            // still to expand: the front segment [ymdFrom,
                            // re_expand_earliest_time] and the back segment [re_expand_last_time,
                            // ymdTo]. A null bound switches a segment off.
                            String re_expand_last_time = bean.getRe_expand_last_time();
                            String re_expand_earliest_time = bean.getRe_expand_earliest_time();
                            String ymdTo;
                            // 只展开还没有展开过的前后两段日期
                            if (!StringUtil.isNull(re_expand_last_time) && !StringUtil.isNull(re_expand_earliest_time)
                                    && strYMD_end.compareToIgnoreCase(re_expand_earliest_time) >= 0) {
                                // The run lies inside the already expanded span, so both segments
                                // are switched off.
                                if (ymdFrom.compareToIgnoreCase(re_expand_earliest_time) >= 0
                                        && strYMD_end.compareToIgnoreCase(re_expand_last_time) <= 0) {
                                    ymdTo = null;
                                    ymdFrom = null;
                                    re_expand_last_time = null;
                                    re_expand_earliest_time = null;
                                } else if (ymdFrom.compareToIgnoreCase(re_expand_last_time) > 0) {
                                    // The run starts after the expanded span, so only the back
                                    // segment is used, from ymdFrom to the run's end.
                                    re_expand_last_time = ymdFrom;
                                    ymdTo = strYMD_end;
                                    ymdFrom = null;
                                    re_expand_earliest_time = null;
                                } else if (ymdFrom.compareToIgnoreCase(re_expand_earliest_time) < 0
                                        && strYMD_end.compareToIgnoreCase(re_expand_last_time) > 0) {
                                    // The run overhangs the span on both sides. The front segment
                                    // runs from ymdFrom to the day before the earliest bound, and
                                    // the back segment from the day after the last bound to the
                                    // run's end. For example, with expanded days 5 to 20 and a run
                                    // over days 1 to 31, days 1–4 and 21–31 are expanded.
                                    Calendar calEarliest = DateUtil.StringToCalendar(re_expand_earliest_time);
                                    if (calEarliest != null) {
                                        calEarliest.add(Calendar.DAY_OF_MONTH, -1);
                                        re_expand_earliest_time = DateUtil.formatToYYMMDD(calEarliest);
                                    }
                                    Calendar calLast = DateUtil.StringToCalendar(re_expand_last_time);
                                    if (calLast != null) {
                                        calLast.add(Calendar.DAY_OF_MONTH, 1);
                                        re_expand_last_time = DateUtil.formatToYYMMDD(calLast);
                                    }
                                    ymdTo = strYMD_end;
                                } else if (strYMD_end.compareToIgnoreCase(re_expand_last_time) <= 0) {
                                    // The run starts before the span and ends inside it, so only
                                    // the front segment is used, from ymdFrom to the day before
                                    // the earliest bound.
                                    Calendar calEarliest = DateUtil.StringToCalendar(re_expand_earliest_time);
                                    if (calEarliest != null) {
                                        calEarliest.add(Calendar.DAY_OF_MONTH, -1);
                                        re_expand_earliest_time = DateUtil.formatToYYMMDD(calEarliest);
                                    }
                                    ymdTo = null;
                                    re_expand_last_time = null;
                                } else if (ymdFrom.compareToIgnoreCase(re_expand_earliest_time) < 0) {
                                    re_expand_earliest_time = strYMD_end;
                                    ymdTo = null;
                                    re_expand_last_time = null;
                                } else {
                                    // The run starts inside the span and ends after it, so only
                                    // the back segment is used, from the day after the last bound
                                    // to the run's end.
                                    Calendar calLast = DateUtil.StringToCalendar(re_expand_last_time);
                                    if (calLast != null) {
                                        calLast.add(Calendar.DAY_OF_MONTH, 1);
                                        re_expand_last_time = DateUtil.formatToYYMMDD(calLast);
                                    }
                                    ymdTo = strYMD_end;
                                    ymdFrom = null;
                                    re_expand_earliest_time = null;
                                }
                            } else {
                                // If either bound is missing, or the run ends before the earliest
                                // expanded day, the whole run from ymdFrom to its end goes through
                                // the front segment.
                                re_expand_earliest_time = strYMD_end;
                                ymdTo = null;
                                re_expand_last_time = null;
                            }
                            // The front segment is expanded only when both ends are set and in
                            // order. Occurrences are read from the "list" key of the returned map
                            // and filed under their own actualYMD.
                            if (StringUtil.isNotNull(ymdFrom) && StringUtil.isNotNull(re_expand_earliest_time)
                                    && ymdFrom.compareToIgnoreCase(re_expand_earliest_time) <= 0) {
                                ArrayMap reListMap = SchUtils.getReListByYMD(IntegerUtil.parseInt(bean.getId(), 0), ymdFrom,
                                        re_expand_earliest_time);
                                if (reListMap != null) {
                                    List<SchNewBean> reList = (List<SchNewBean>) reListMap.get("list");
                                    if (reList != null) {
                                        for (SchNewBean reBean : reList) {
                                            List<SchNewBean> dayList = repeatMap.get(reBean.getActualYMD());
                                            if (dayList == null) {
                                                dayList = new ArrayList<>();
                                            }
                                            dayList.add(reBean);
                                            repeatMap.put(reBean.getActualYMD(), dayList);
                                        }
                                    }
                                }
                            }
                            // The back segment is expanded under the same conditions and filed the
                            // same way.
                            if (StringUtil.isNotNull(re_expand_last_time) && StringUtil.isNotNull(ymdTo)
                                    && re_expand_last_time.compareToIgnoreCase(ymdTo) <= 0) {
                                ArrayMap reListMap = SchUtils.getReListByYMD(IntegerUtil.parseInt(bean.getId(), 0),
                                        re_expand_last_time, ymdTo);
                                if (reListMap != null) {
                                    List<SchNewBean> reList = (List<SchNewBean>) reListMap.get("list");
                                    if (reList != null) {
                                        for (SchNewBean reBean : reList) {
                                            List<SchNewBean> dayList = repeatMap.get(reBean.getActualYMD());
                                            if (dayList == null) {
                                                dayList = new ArrayList<>();
                                            }
                                            dayList.add(reBean);
                                            repeatMap.put(reBean.getActualYMD(), dayList);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                // Non-repeating schedules of the logged-in user within the run, grouped by date.
                // An unparsable user id is passed as 0.
                ArrayMap<String, List<SchNewBean>> schMap = calendarDao.getSchByUserid_StartTime_EndTime_ForArrayMap(IntegerUtil.parseInt(loginUserId,
                        0), strYMD_start, strYMD_end, "0");
                // Builds one ScheduleInfoBean per day of the run. totalViewCount is only an upper
                // bound; the loop ends once calStart_temp passes calEnd_temp.
                for (int j = 0; j < totalViewCount; j++) {
                    int year_temp = calStart_temp.get(Calendar.YEAR);
                    int month_temp = calStart_temp.get(Calendar.MONTH) + 1;
                    int day_temp = calStart_temp.get(Calendar.DAY_OF_MONTH);
                    String ymd = DateUtil.formatToYYMMDD(year_temp, month_temp, day_temp);
                    ScheduleInfoBean scheduleInfoBean = new ScheduleInfoBean();
                    List<SchNewBean> repeatDayList = repeatMap.get(ymd);
                    List<SchNewBean> schDayList;
                    if (schMap == null) {
                        schDayList = null;
                    } else {
                        schDayList = schMap.get(ymd);
                    }
                    // Build order before sorting: repeat occurrences, then plain schedules, then
                    // today's extra items; anniversaries are inserted at the front afterwards.
                    ArrayList<SchNewBean> dayList = new ArrayList<>();
                    if (repeatDayList != null) {
                        dayList.addAll(repeatDayList);
                    }
                    if (schDayList != null) {
                        dayList.addAll(schDayList);
                    }
                    // Only the bean for today's date gets the items from getSchByHasCd(true), and
                    // each of them is flagged with setIs_cd_tag(true).
                    if (StringUtil.equalsIgnoreCase(ymd, DateUtil.getTodayDate())) {
                        List<SchNewBean> cdList = CalendarDao.getInstance().getSchByHasCd(true);
                        if (cdList != null) {
                            for (int k = 0; k < cdList.size(); k++) {
                                cdList.get(k).setIs_cd_tag(true);
                            }
                            dayList.addAll(cdList);
                        }
                    }
                    // Anniversaries come from AnndaysCache. Each is stamped with this day's key so
                    // the comparator can place it, and hasAnnDay records whether the day has any.
                    ArrayList<SchNewBean> anndayList = AnndaysCache.INSTANCE.getAnndayBeanCache(year_temp, month_temp, day_temp);
                    if (anndayList != null && anndayList.size() > 0) {
                        for (SchNewBean annday : anndayList) {
                            annday.setActualYMD(DateUtil.formatToYYMMDD(year_temp, month_temp, day_temp));
                        }
                        scheduleInfoBean.setHasAnnDay(true);
                        dayList.addAll(0, anndayList);
                    } else {
                        scheduleInfoBean.setHasAnnDay(false);
                    }
                    DateBeanCache_ZSS dateBeanCache = DateBeanCache_ZSS.INSTANCE;
                    DateBean dateBean = dateBeanCache.get(ymd);
                    // A missing DateBean triggers a fill of the whole view window through
                    // doWidthDataInfo, followed by a second lookup.
                    if (dateBean == null) {
                        doWidthDataInfo(year, type);
                        dateBean = dateBeanCache.get(ymd);
                    }
                    scheduleInfoBean.setDateBean(dateBean);
                    // Items are ordered by actualYMD followed by the HH:mm of st, with all-day
                    // items (isday "1") counted as 00:00. For example, an item at 09:30 sorts
                    // after an all-day item of the same date. The sort is stable, so items with
                    // equal keys keep the build order above.
                    Collections.sort(dayList, new Comparator<SchNewBean>() {
                        @Override
                        public int compare(SchNewBean o1, SchNewBean o2) {
                            String actualYMD1 = o1.getActualYMD();
                            String time1 = StringUtil.equalsIgnoreCase("1", o1.getIsday()) ? actualYMD1 + "00:00"
                                    : actualYMD1 + DateUtil.longToString(o1.getSt(), "HH:mm");
                            String actualYMD2 = o2.getActualYMD();
                            return time1.compareTo(StringUtil.equalsIgnoreCase("1", o2.getIsday())
                                    ? actualYMD2 + "00:00"
                                    : actualYMD2 + DateUtil.longToString(o2.getSt(), "HH:mm"));
                        }
                    });
                    scheduleInfoBean.setSchNewBeanList(dayList);
                    List<String> stars = new ArrayList<>();
                    for (SchNewBean schBean : dayList) {
                        String star = schBean.getStar();
                        if (StringUtil.isNotNull(star)) {
                            stars.add(star);
                        }
                    }
                    // The day's star is the smallest non-empty star in natural String order, or ""
                    // when no item has one.
                    scheduleInfoBean.setStar(stars.size() <= 0 ? "" : Collections.min(stars));
                    // Once stored, the day counts as cached for later scans and for
                    // addToScheduleBeanCache_ZSS.
                    DayScheduleBeanCache_ZSS.INSTANCE.put(ymd, scheduleInfoBean);
                    calStart_temp.add(Calendar.DAY_OF_MONTH, 1);
                    if (calStart_temp.getTimeInMillis() > calEnd_temp.getTimeInMillis()) {
                        break;
                    }
                }
                // Closes the run so that the scan can open a new one.
                calStart_temp = null;
            }
            calStart.add(Calendar.DAY_OF_MONTH, 1);
            if (calStart.getTimeInMillis() > calEnd.getTimeInMillis()) {
                break;
            }
        }
        // A run that is still open when the scan ends reaches calEnd. It is built the same way,
        // with calEnd as its last day.
        if (calStart_temp != null) {
            Calendar calEnd_temp = (Calendar) calEnd.clone();
            CalendarDao calendarDao = new CalendarDao();
            String loginUserId = MyPreference.getInstance().getLoginUserId();
            String strYMD_start = DateUtil.formatToYYMMDD(calStart_temp);
            String strYMD_end = DateUtil.formatToYYMMDD(calEnd_temp);
            List<SchNewBean> repeatList = calendarDao.getSchListByIsre("1");
            ArrayMap<String, List<SchNewBean>> repeatMap = new ArrayMap<>();
            if (repeatList != null && repeatList.size() > 0) {
                ArrayMap<String, List<SchNewBean>> cacheMap = new AppCacheScheduleBeanDao()
                        .getAppCacheScheduleListFromDateToDate(strYMD_start, strYMD_end, "TYPE_SCHEDULE", "TYPE_ANNDAY");
                if (cacheMap != null) {
                    repeatMap.putAll((androidx.collection.SimpleArrayMap<String, List<SchNewBean>>) cacheMap);
                }
                for (SchNewBean bean : repeatList) {
                    // Only writes an empty debug log line for an item with this title; the result
                    // is the same either way.
                    if (StringUtil.equalsIgnoreCase(bean.getTitle(), "重复日程")) {
                        LogUtils.debug_i("", "");
                    }
                    if (bean.getRe_expand_finished() != 1) {
                        String st = bean.getSt();
                        String ymdFrom = null;
                        if (StringUtil.isNotNull(st)) {
                            ymdFrom = DateUtil.longToString(st, "yyyy-MM-dd");
                        }
                        // Same rule as in the first run block: ymdFrom is the later of the
                        // schedule's start and the run's start.
                        if (ymdFrom == null || strYMD_start.compareToIgnoreCase(ymdFrom) >= 0) {
                            ymdFrom = strYMD_start;
                        }
                        String re_expand_last_time = bean.getRe_expand_last_time();
                        String re_expand_earliest_time = bean.getRe_expand_earliest_time();
                        String ymdTo;
                        // 只展开还没有展开过的前后两段日期
                        if (!StringUtil.isNull(re_expand_last_time) && !StringUtil.isNull(re_expand_earliest_time)
                                && strYMD_end.compareToIgnoreCase(re_expand_earliest_time) >= 0) {
                            if (ymdFrom.compareToIgnoreCase(re_expand_earliest_time) >= 0
                                    && strYMD_end.compareToIgnoreCase(re_expand_last_time) <= 0) {
                                ymdTo = null;
                                re_expand_last_time = null;
                                re_expand_earliest_time = null;
                                ymdFrom = null;
                            } else if (ymdFrom.compareToIgnoreCase(re_expand_last_time) <= 0) {
                                // Makes the same segment choices as the first block, grouped here
                                // by whether ymdFrom is on or before the last expanded day.
                                if (ymdFrom.compareToIgnoreCase(re_expand_earliest_time) < 0
                                        && strYMD_end.compareToIgnoreCase(re_expand_last_time) > 0) {
                                    Calendar calEarliest = DateUtil.StringToCalendar(re_expand_earliest_time);
                                    if (calEarliest != null) {
                                        calEarliest.add(Calendar.DAY_OF_MONTH, -1);
                                        re_expand_earliest_time = DateUtil.formatToYYMMDD(calEarliest);
                                    }
                                    Calendar calLast = DateUtil.StringToCalendar(re_expand_last_time);
                                    if (calLast != null) {
                                        calLast.add(Calendar.DAY_OF_MONTH, 1);
                                        re_expand_last_time = DateUtil.formatToYYMMDD(calLast);
                                    }
                                    ymdTo = strYMD_end;
                                } else if (strYMD_end.compareToIgnoreCase(re_expand_last_time) <= 0) {
                                    Calendar calEarliest = DateUtil.StringToCalendar(re_expand_earliest_time);
                                    if (calEarliest != null) {
                                        calEarliest.add(Calendar.DAY_OF_MONTH, -1);
                                        re_expand_earliest_time = DateUtil.formatToYYMMDD(calEarliest);
                                    }
                                    ymdTo = null;
                                    re_expand_last_time = null;
                                } else if (ymdFrom.compareToIgnoreCase(re_expand_earliest_time) >= 0) {
                                    Calendar calLast = DateUtil.StringToCalendar(re_expand_last_time);
                                    if (calLast != null) {
                                        calLast.add(Calendar.DAY_OF_MONTH, 1);
                                        re_expand_last_time = DateUtil.formatToYYMMDD(calLast);
                                    }
                                    ymdTo = strYMD_end;
                                    re_expand_earliest_time = null;
                                    ymdFrom = null;
                                } else {
                                    re_expand_earliest_time = strYMD_end;
                                    ymdTo = null;
                                    re_expand_last_time = null;
                                }
                            } else {
                                // ymdFrom lies after the expanded span, so only the back segment
                                // is used, from ymdFrom to the run's end.
                                ymdTo = strYMD_end;
                                re_expand_last_time = ymdFrom;
                                re_expand_earliest_time = null;
                                ymdFrom = null;
                            }
                        } else {
                            re_expand_earliest_time = strYMD_end;
                            ymdTo = null;
                            re_expand_last_time = null;
                        }
                        if (StringUtil.isNotNull(ymdFrom) && StringUtil.isNotNull(re_expand_earliest_time)
                                && ymdFrom.compareToIgnoreCase(re_expand_earliest_time) <= 0) {
                            ArrayMap reListMap = SchUtils.getReListByYMD(IntegerUtil.parseInt(bean.getId(), 0), ymdFrom,
                                    re_expand_earliest_time);
                            if (reListMap != null) {
                                List<SchNewBean> reList = (List<SchNewBean>) reListMap.get("list");
                                if (reList != null) {
                                    for (SchNewBean reBean : reList) {
                                        List<SchNewBean> dayList = repeatMap.get(reBean.getActualYMD());
                                        if (dayList == null) {
                                            dayList = new ArrayList<>();
                                        }
                                        dayList.add(reBean);
                                        repeatMap.put(reBean.getActualYMD(), dayList);
                                    }
                                }
                            }
                        }
                        if (StringUtil.isNotNull(re_expand_last_time) && StringUtil.isNotNull(ymdTo)
                                && re_expand_last_time.compareToIgnoreCase(ymdTo) <= 0) {
                            ArrayMap reListMap = SchUtils.getReListByYMD(IntegerUtil.parseInt(bean.getId(), 0),
                                    re_expand_last_time, ymdTo);
                            if (reListMap != null) {
                                List<SchNewBean> reList = (List<SchNewBean>) reListMap.get("list");
                                if (reList != null) {
                                    for (SchNewBean reBean : reList) {
                                        List<SchNewBean> dayList = repeatMap.get(reBean.getActualYMD());
                                        if (dayList == null) {
                                            dayList = new ArrayList<>();
                                        }
                                        dayList.add(reBean);
                                        repeatMap.put(reBean.getActualYMD(), dayList);
                                    }
                                }
                            }
                        }
                    }
                }
            }
            ArrayMap<String, List<SchNewBean>> schMap = calendarDao.getSchByUserid_StartTime_EndTime_ForArrayMap(IntegerUtil.parseInt(loginUserId,
                    0), strYMD_start, strYMD_end, "0");
            // The per-day build matches the first block's, ending the method once the day after
            // calEnd is reached.
            for (int i = 0; i < totalViewCount; i++) {
                int year_temp = calStart_temp.get(Calendar.YEAR);
                int month_temp = calStart_temp.get(Calendar.MONTH) + 1;
                int day_temp = calStart_temp.get(Calendar.DAY_OF_MONTH);
                String ymd = DateUtil.formatToYYMMDD(year_temp, month_temp, day_temp);
                ScheduleInfoBean scheduleInfoBean = new ScheduleInfoBean();
                List<SchNewBean> repeatDayList = repeatMap.get(ymd);
                List<SchNewBean> schDayList;
                if (schMap == null) {
                    schDayList = null;
                } else {
                    schDayList = schMap.get(ymd);
                }
                ArrayList<SchNewBean> dayList = new ArrayList<>();
                if (repeatDayList != null) {
                    dayList.addAll(repeatDayList);
                }
                if (schDayList != null) {
                    dayList.addAll(schDayList);
                }
                if (StringUtil.equalsIgnoreCase(ymd, DateUtil.getTodayDate())) {
                    List<SchNewBean> cdList = CalendarDao.getInstance().getSchByHasCd(true);
                    if (cdList != null) {
                        for (int k = 0; k < cdList.size(); k++) {
                            cdList.get(k).setIs_cd_tag(true);
                        }
                        dayList.addAll(cdList);
                    }
                }
                ArrayList<SchNewBean> anndayList = AnndaysCache.INSTANCE.getAnndayBeanCache(year_temp, month_temp, day_temp);
                if (anndayList != null && anndayList.size() > 0) {
                    for (SchNewBean annday : anndayList) {
                        annday.setActualYMD(DateUtil.formatToYYMMDD(year_temp, month_temp, day_temp));
                    }
                    scheduleInfoBean.setHasAnnDay(true);
                    dayList.addAll(0, anndayList);
                } else {
                    scheduleInfoBean.setHasAnnDay(false);
                }
                DateBeanCache_ZSS dateBeanCache = DateBeanCache_ZSS.INSTANCE;
                DateBean dateBean = dateBeanCache.get(ymd);
                if (dateBean == null) {
                    doWidthDataInfo(year, type);
                    dateBean = dateBeanCache.get(ymd);
                }
                scheduleInfoBean.setDateBean(dateBean);
                Collections.sort(dayList, new Comparator<SchNewBean>() {
                    @Override
                    public int compare(SchNewBean o1, SchNewBean o2) {
                        String actualYMD1 = o1.getActualYMD();
                        String time1 = StringUtil.equalsIgnoreCase("1", o1.getIsday()) ? actualYMD1 + "00:00"
                                : actualYMD1 + DateUtil.longToString(o1.getSt(), "HH:mm");
                        String actualYMD2 = o2.getActualYMD();
                        return time1.compareTo(StringUtil.equalsIgnoreCase("1", o2.getIsday()) ? actualYMD2 + "00:00"
                                : actualYMD2 + DateUtil.longToString(o2.getSt(), "HH:mm"));
                    }
                });
                scheduleInfoBean.setSchNewBeanList(dayList);
                List<String> stars = new ArrayList<>();
                for (SchNewBean schBean : dayList) {
                    String star = schBean.getStar();
                    if (StringUtil.isNotNull(star)) {
                        stars.add(star);
                    }
                }
                scheduleInfoBean.setStar(stars.size() <= 0 ? "" : Collections.min(stars));
                DayScheduleBeanCache_ZSS.INSTANCE.put(ymd, scheduleInfoBean);
                calStart_temp.add(Calendar.DAY_OF_MONTH, 1);
                if (calStart_temp.getTimeInMillis() > calEnd_temp.getTimeInMillis()) {
                    return;
                }
            }
        }
    }

    /**
     * 排序数据：按跨天、纪念日、时间段、全天重新排列每天的日程，空位用占位日程填充。
     *
     * @param mLinkedHashMap_ScheduleCache 映射日程缓存
     */
    public void sort(LinkedHashMap<String, ScheduleInfoBean> mLinkedHashMap_ScheduleCache) {
        // With a null or empty map there is nothing to lay out.
        if (mLinkedHashMap_ScheduleCache == null || mLinkedHashMap_ScheduleCache.size() <= 0) {
            return;
        }
        for (Map.Entry<String, ScheduleInfoBean> entry :
                mLinkedHashMap_ScheduleCache.entrySet()) {
            ScheduleInfoBean temp_scheduleInfoBean = entry.getValue();
            if (temp_scheduleInfoBean == null) {
                continue;
            }
            // The first pass resets every day. The row record is cleared, placeholders from an
            // earlier layout and items with zss_show false are removed, and kept items return to
            // row 0, so sort can run again on the same beans.
            temp_scheduleInfoBean.setCrossSchInDayStrings("");
            ArrayList<SchNewBean> schNewBeanList = temp_scheduleInfoBean.getSchNewBeanList();
            if (schNewBeanList != null) {
                // Iterating backwards keeps the indices still to be visited valid while items are
                // removed.
                for (int ii = schNewBeanList.size() - 1; ii >= 0; ii--) {
                    SchNewBean tem = schNewBeanList.get(ii);
                    if (tem.isZss_empty_sch_show()) {
                        schNewBeanList.remove(ii);
                    } else if (!tem.isZss_show()) {
                        schNewBeanList.remove(ii);
                    } else {
                        tem.setCrossDayPosition(0);
                    }
                }
            }
        }
        // The second pass walks the days in map order. yesterdayBean is the previous entry's bean
        // and is reset after an entry whose bean is null, so rows are inherited only between
        // adjacent present entries.
        int k = -1;
        ScheduleInfoBean yesterdayBean = null;
        for (Map.Entry<String, ScheduleInfoBean> entry :
                mLinkedHashMap_ScheduleCache.entrySet()) {
            k++;
            ScheduleInfoBean temp_scheduleInfoBean = entry.getValue();
            int xYear = 0;
            int xMonth = 0;
            int xDay = 0;

            if (temp_scheduleInfoBean == null) {
                yesterdayBean = null;
                continue;
            }
            // The day's date comes from its DateBean. If reading it throws, for example when there
            // is no DateBean, the error goes to BuglyManager and the date stays 0/0/0, so no
            // cross-day item matches its start day.
            try {
                xYear = temp_scheduleInfoBean.getDateBean().getSunYear();
                xMonth = temp_scheduleInfoBean.getDateBean().getSunMonth();
                xDay = temp_scheduleInfoBean.getDateBean().getSunDay();

            } catch (Exception e) {
                BuglyManager.INSTANCE.uploadExceptionToBugly(e);
            }


            ArrayList<SchNewBean> schNewBeanList = temp_scheduleInfoBean.getSchNewBeanList();

            List<SchNewBean> schNewBeanListKuaiTian = null;
            List<SchNewBean> schNewBeanListJinianri = null;
            List<SchNewBean> schNewBeanListShijianduan = null;
            List<SchNewBean> schNewBeanListQuantian = null;
            List<SchNewBean> schNewBeanListTemp = new ArrayList<>();
            if (schNewBeanList != null && schNewBeanList.size() > 0) {
                // The first entry has no previous day to inherit rows from.
                if (k - 1 < 0) {
                    yesterdayBean = null;
                }
                // The cross-day call must come first. It reorders schNewBeanList, which the other
                // three filters then read, and records rows in crossSchInDayStrings, which the row
                // loop below reads.
                schNewBeanListKuaiTian = getSchNewBeanListByType(temp_scheduleInfoBean, yesterdayBean, xYear, xMonth, xDay, TEXT_KUATIAN, schNewBeanList);
                schNewBeanListJinianri = getSchNewBeanListByType(null, null, xYear, xMonth, xDay, TEXT_JINIANRI, schNewBeanList);
                schNewBeanListShijianduan = getSchNewBeanListByType(null, null, xYear, xMonth, xDay, TEXT_SHIJIANDUAN, schNewBeanList);
                schNewBeanListQuantian = getSchNewBeanListByType(null, null, xYear, xMonth, xDay, TEXT_QUANTIAN, schNewBeanList);

                // This day becomes the reference for the next entry's row inheritance.
                yesterdayBean = temp_scheduleInfoBean;

                ArrayList<SchNewBean> scheduleListTime = new ArrayList<>();

                if (schNewBeanListJinianri != null) {
                    scheduleListTime.addAll(schNewBeanListJinianri);
                }
                if (schNewBeanListShijianduan != null) {
                    scheduleListTime.addAll(schNewBeanListShijianduan);
                }
                if (schNewBeanListQuantian != null) {
                    scheduleListTime.addAll(schNewBeanListQuantian);
                }
                // Rows needed are at least the number of categorised items, or the highest
                // recorded row plus one if that is larger.
                int num = scheduleListTime.size() + (schNewBeanListKuaiTian == null ? 0 : schNewBeanListKuaiTian.size());

                String strRecord = "";
                String crossSchInDayStrings = temp_scheduleInfoBean.getCrossSchInDayStrings();
                if (crossSchInDayStrings != null) {
                    strRecord = crossSchInDayStrings;
                }
                String strings2[] = strRecord.split(",");
                int num2 = 0;
                if (strings2 != null) {
                    for (String s : strings2) {
                        // Each recorded row r needs r + 1 rows; a record of "0,3," gives num2 = 4,
                        // even if only two cross-day items exist.
                        num2 = Math.max(num2, IntegerUtil.parseInt(s, 0) + 1);
                    }
                }
                if (num2 > num) {
                    num = num2;
                }

                // Example: yesterday's continuing item holds row 1 and today also has one timed
                // item. The record is "1,", so num is 2; row 0 gets the timed item and row 1 the
                // cross-day item, which keeps it on the same line as yesterday.
                for (int kk = 0; kk < num; kk++) {
                    SchNewBean temp_schNewBean = getSchNewBeanByCrossSchInDayStringsFromKuaiTian(kk, schNewBeanListKuaiTian);
                    // A row goes to a cross-day item only when the record lists it and an unplaced
                    // item holds that row. Placed items are removed, so a duplicate row in the
                    // record is filled only once.
                    if (strRecord.contains(kk + ",") && schNewBeanListKuaiTian != null && schNewBeanListKuaiTian.size() > 0 && temp_schNewBean != null) {
                        schNewBeanListTemp.add(temp_schNewBean);
                        schNewBeanListKuaiTian.remove(temp_schNewBean);
                    } else if (scheduleListTime.size() > 0) {
                        // Otherwise the row takes the next non-spanning item, in anniversary,
                        // timed, all-day order.
                        schNewBeanListTemp.add(scheduleListTime.get(0));
                        scheduleListTime.remove(0);
                    } else {
                        // A row with nothing to show gets a placeholder flagged
                        // zss_empty_sch_show, which the first pass of the next sort removes again.
                        temp_schNewBean = new SchNewBean();
                        temp_schNewBean.setZss_empty_sch_show(true);
                        temp_schNewBean.setTitle("你懂的，这是一个虚拟出来用来占位的日程");
                        schNewBeanListTemp.add(temp_schNewBean);
                    }
                }
            } else {
                // A day with no items still becomes the previous day. A following day then finds
                // no continuing item and, except on a start or week-start day, its cross-day items
                // get row 0.
                yesterdayBean = temp_scheduleInfoBean;
            }
            // The day's list is replaced in place by the laid-out rows. A null list becomes a new
            // empty list, and an empty one stays empty.
            if (temp_scheduleInfoBean.getSchNewBeanList() == null) {
                temp_scheduleInfoBean.setSchNewBeanList(new ArrayList<>());
            } else {
                temp_scheduleInfoBean.getSchNewBeanList().clear();
                temp_scheduleInfoBean.getSchNewBeanList().addAll(schNewBeanListTemp);
            }


        }
    }

    /**
     * 为缓存中缺失的日期补充DateBean，新建的异步写入数据库。
     */
    public void doWidthDataInfo(Calendar calSt, Calendar calEd,
                                int monthOrWeek) {
        // Collects the DateBeans created below, which are written to the database in one batch at
        // the end.
        final List list_batch_into = new ArrayList<DateBean>();
        // calSt is moved forward day by day in place, so the caller's Calendar does not keep the
        // window start.
        Calendar calStart = calSt;
        Calendar calEnd = calEd;

        int totalViewCount = 0;

        // Caps the number of days scanned at 7 for week types, 42 for month types and 84
        // otherwise. The scan also stops once calEnd is passed.
        if (monthOrWeek == 4 || monthOrWeek == 3) {
            totalViewCount = 7;
        } else if (monthOrWeek == 1 || monthOrWeek == 5) {
            totalViewCount = 42;
        } else {
            totalViewCount = 7 * 12;
        }
        if (calStart == null || calEnd == null) {
            return;
        }
        // Start of the current run of days missing from DateBeanCache_ZSS, handled as in
        // doWidthScheduleForOwn.
        Calendar calStart_temp = null;
        for (int i = 0; i < totalViewCount; i++) {
            String ymd = DateUtil.formatToYYMMDD(calStart);

            DateBean dateBean = DateBeanCache_ZSS.INSTANCE.get(ymd);
            if (dateBean == null) {
                if (calStart_temp == null) {
                    calStart_temp = (Calendar) calStart.clone();
                }
            } else {
                // A cached day ends the run at the previous day, and the whole run is loaded from
                // AppCacheDateBeanDao with one range query.
                if (calStart_temp != null) {
                    calStart.add(Calendar.DAY_OF_MONTH, -1);
                    Calendar calEnd_temp = (Calendar) calStart.clone();
                    calStart.add(Calendar.DAY_OF_MONTH, 1);
                    ArrayMap<String, DateBean> mDateBean = new AppCacheDateBeanDao().getAppCacheDateBeanListFromDateToDate(DateUtil.formatToYYMMDD(calStart_temp),
                            DateUtil.formatToYYMMDD(calEnd_temp));
                    for (int j = 0; j < totalViewCount; j++) {
                        String ymd_temp = DateUtil.formatToYYMMDD(calStart_temp);
                        DateBean tempBean = (mDateBean != null ? mDateBean.get(ymd_temp) : null);
                        // Days with no stored bean are computed by DateCache.createDateBean and
                        // queued for insertion; stored beans are used as loaded.
                        if (tempBean == null) {
                            tempBean = DateCache.INSTANCE.createDateBean(calStart_temp);
                            list_batch_into.add(tempBean);
                        }
                        // Every day of the run enters the in-memory cache, whether it was loaded
                        // or created.
                        DateBeanCache_ZSS.INSTANCE.put(ymd_temp, tempBean);

                        calStart_temp.add(Calendar.DAY_OF_MONTH, 1);
                        if (calStart_temp.getTimeInMillis() > calEnd_temp.getTimeInMillis()) {
                            break;
                        }
                    }
                    calStart_temp = null;
                }
            }

            calStart.add(Calendar.DAY_OF_MONTH, 1);
            if (calStart.getTimeInMillis() > calEnd.getTimeInMillis()) {
                break;
            }
        }
        // A run still open at the end extends to calEnd and is filled the same way.
        if (calStart_temp != null) {
            Calendar calEnd_temp = (Calendar) calEnd.clone();
            ArrayMap<String, DateBean> mDateBean = new AppCacheDateBeanDao().getAppCacheDateBeanListFromDateToDate(DateUtil.formatToYYMMDD(calStart_temp),
                    DateUtil.formatToYYMMDD(calEnd_temp));
            for (int i = 0; i < totalViewCount; i++) {
                String ymd = DateUtil.formatToYYMMDD(calStart_temp);
                DateBean dateBean = (mDateBean != null ? mDateBean.get(ymd) : null);
                if (dateBean == null) {
                    dateBean = DateCache.INSTANCE.createDateBean(calStart_temp);
                    list_batch_into.add(dateBean);
                }
                DateBeanCache_ZSS.INSTANCE.put(ymd, dateBean);

                calStart_temp.add(Calendar.DAY_OF_MONTH, 1);
                if (calStart_temp.getTimeInMillis() > calEnd_temp.getTimeInMillis()) {
                    break;
                }
            }
        }

        // The batch insert is done inside a ThreadManager.MyCommonThread started here, while the
        // in-memory cache has already been filled above.
        if (list_batch_into.size() > 0) {
            new ThreadManager.MyCommonThread() {
                @Override
                public void onMySynchronousTask() {
                    super.onMySynchronousTask();
                    new AppCacheDateBeanDao().batchInsert(list_batch_into);
                }
            }.start();
        }
    }

    /**
     * Category keys that sort passes to getSchNewBeanListByType, which compares them with
     * equalsIgnoreCase.
     */
    private final static String TEXT_KUATIAN = "跨天";
    private final static String TEXT_JINIANRI = "纪念日";
    private final static String TEXT_SHIJIANDUAN = "时间断";
    private final static String TEXT_QUANTIAN = "全天";

    /**
     * 获取日历日程列表
     *
     * @param yyyy_MM_dd
     * @param viewCount  视图类型
     * @return
     */
    public List<SchNewBean> getSchListByCalendar(String yyyy_MM_dd, int viewCount) {
        // Returns null for a viewCount other than 1, 2 or 3, or when the date string cannot be
        // parsed.
        List<SchNewBean> list = null;
        if (viewCount == 1) {
            Calendar now = DateUtil.StringToCalendar(yyyy_MM_dd);
            if (now != null) {
                Calendar calStart = null;
                Calendar calEnd = null;
                // viewCount 1 loads two months padded to whole weeks. For a day up to the 14th
                // these are the previous and the current month; otherwise they are the current and
                // the next month.
                if (now.get(Calendar.DAY_OF_MONTH) <= 14) {
                    // Goes back one month and then to that month's 1st, so the window opens on the
                    // grid start of the previous month.
                    now.add(Calendar.MONTH, -1);
                    now.set(Calendar.DAY_OF_MONTH, 1);
                    int offDay = DateUtil.getPreviousOffDayByFirstDay(now, MyPreference.getInstance().getIntValue("weekstart_choose", 1));
                    now.add(Calendar.DAY_OF_MONTH, -offDay);
                    calStart = (Calendar) now.clone();

                    // Back to the 1st, two months on, then minus a day gives the last day of the
                    // given date's own month, which is then padded to the grid end.
                    now.add(Calendar.DAY_OF_MONTH, offDay);
                    now.add(Calendar.MONTH, 2);
                    now.add(Calendar.DAY_OF_MONTH, -1);
                    now.add(Calendar.DAY_OF_MONTH, DateUtil.getNextOffDayByLastDay(now, MyPreference.getInstance().getIntValue("weekstart_choose", 1)));
                    calEnd = (Calendar) now.clone();

                    list = CalendarCache.INSTANCE.getSchListByCalendar(calStart, calEnd);
                } else {
                    // Starts from the 1st of the date's own month; two months on minus a day is
                    // the last day of the following month.
                    now.set(Calendar.DAY_OF_MONTH, 1);
                    int offDay = DateUtil.getPreviousOffDayByFirstDay(now, MyPreference.getInstance().getIntValue("weekstart_choose", 1));
                    now.add(Calendar.DAY_OF_MONTH, -offDay);
                    calStart = (Calendar) now.clone();

                    now.add(Calendar.DAY_OF_MONTH, offDay);
                    now.add(Calendar.MONTH, 2);
                    now.add(Calendar.DAY_OF_MONTH, -1);
                    now.add(Calendar.DAY_OF_MONTH, DateUtil.getNextOffDayByLastDay(now, MyPreference.getInstance().getIntValue("weekstart_choose", 1)));
                    calEnd = (Calendar) now.clone();

                    list = CalendarCache.INSTANCE.getSchListByCalendar(calStart, calEnd);
                }
            }
        } else if (viewCount == 2) {
            // viewCount 2 covers the days before the date, from the grid start of the month up to
            // the previous day.
            Calendar now = DateUtil.StringToCalendar(yyyy_MM_dd);
            if (now != null) {
                // The end is the previous day, and the 1st is then set on the same Calendar. For a
                // date on the 1st, the start is therefore the grid start of the month before.
                now.add(Calendar.DAY_OF_MONTH, -1);
                Calendar calEnd = (Calendar) now.clone();

                now.set(Calendar.DAY_OF_MONTH, 1);
                now.add(Calendar.DAY_OF_MONTH, -(DateUtil.getPreviousOffDayByFirstDay(now, MyPreference.getInstance().getIntValue("weekstart_choose", 1))));
                Calendar calStart = (Calendar) now.clone();

                list = CalendarCache.INSTANCE.getSchListByCalendar(calStart, calEnd);
            }
        } else if (viewCount == 3) {
            // viewCount 3 covers the days after the date. From the 10th, for example, the start is
            // the 11th, and the end is the 10th of the next month before padding to the grid end.
            Calendar now = DateUtil.StringToCalendar(yyyy_MM_dd);
            if (now != null) {

                now.add(Calendar.DAY_OF_MONTH, 1);
                Calendar calStart = (Calendar) now.clone();

                now.add(Calendar.MONTH, 1);
                now.add(Calendar.DAY_OF_MONTH, -1);
                now.add(Calendar.DAY_OF_MONTH, DateUtil.getNextOffDayByLastDay(now, MyPreference.getInstance().getIntValue("weekstart_choose", 1)));
                Calendar calEnd = (Calendar) now.clone();

                list = CalendarCache.INSTANCE.getSchListByCalendar(calStart, calEnd);
            }
        }

        return list;
    }
}
