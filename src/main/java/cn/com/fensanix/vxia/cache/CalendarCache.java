package cn.com.fensanix.vxia.cache;

import androidx.collection.ArrayMap;
import androidx.collection.LruCache;
import androidx.collection.SimpleArrayMap;

import cn.com.fensanix.vxia.base.MyApp;
import cn.com.fensanix.vxia.bean.DateBean;
import cn.com.fensanix.vxia.bean.SchNewBean;
import cn.com.fensanix.vxia.bean.ScheduleInfoBean;
import cn.com.fensanix.vxia.db.AppCacheScheduleBeanDao;
import cn.com.fensanix.vxia.db.CalendarDao;
import cn.com.fensanix.vxia.db.TodoDao;
import cn.com.fensanix.vxia.fragment.manager.CalendarScheduleComputerManager;
import cn.com.fensanix.vxia.manager.BuglyManager;
import cn.com.fensanix.vxia.util.DateUtil;
import cn.com.fensanix.vxia.util.IntegerUtil;
import cn.com.fensanix.vxia.util.LogUtils;
import cn.com.fensanix.vxia.util.SchUtils;
import cn.com.fensanix.vxia.util.StringUtil;

import app.calendar.CalendarUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The single enum constant gives one process-wide instance. Its synchronized methods all lock on
 * INSTANCE, so they run one at a time with respect to each other.
 */
public enum CalendarCache {
    INSTANCE;


    /**
     * Created lazily by init or getAllCalendarList. clearCalendarMap sets it back to null, so the
     * next init builds a fresh one.
     */
    private CalendarDao calendarDao;
    /**
     * A raw LruCache with no sizeOf override, so its limit counts entries (one per day key), not
     * bytes. Whichever method first finds it null picks the limit: 2*1024*1024 entries from the
     * get/put helpers, 4*1024*1024 from init.
     */
    private LruCache lruCache;
    /**
     * Repeating schedules loaded with flag "1". Every DealWithSchThread reads this list while
     * expanding days, so it must be loaded before those threads start.
     */
    private List<SchNewBean> isreList;

    /**
     * Returns the stored list itself, so a caller that adds to it changes the cached entry
     * directly. Null means the day key has never been stored or has been evicted.
     */
    private List<SchNewBean> getDataFromLruCache(String key) {
        if (lruCache == null) {
            lruCache = new LruCache(2 * 1024 * 1024);
        }
        return (List<SchNewBean>) lruCache.get(key);
    }

    /**
     * Fills only the fields that are null, so repeated calls cost little, and after
     * clearCalendarMap the repeat list is read from the database again. A null DAO result becomes
     * an empty list, so later loops over isreList need no null check.
     */
    private void init() {
        if (calendarDao == null) {
            calendarDao = new CalendarDao(MyApp.applicationContext);
        }

        if (isreList == null) {
            isreList = new ArrayList<SchNewBean>();
            // The empty list created just above is replaced at once; only the DAO result or the
            // empty-list fallback below survives.
            isreList = calendarDao == null ? null : calendarDao.getSchListByIsre("1");
            if (isreList == null) {
                isreList = new ArrayList<SchNewBean>();
            }
        }
        if (lruCache == null) {
            lruCache = new LruCache(4 * 1024 * 1024);
        }
    }


    /**
     * Synchronized on INSTANCE, unlike putDataToLruCache_NO. A null list is stored as an empty
     * list, so a stored day always yields a non-null value from getDataFromLruCache.
     */
    private synchronized void putDataToLruCache(String key, List<SchNewBean> list) {

        if (lruCache == null) {
            lruCache = new LruCache(2 * 1024 * 1024);
        }
        if (key.equals("2016-11-29")) {
            LogUtils.debug_i("", "");
        }
        lruCache.put(key, list == null ? new ArrayList<SchNewBean>() : list);
    }

    /**
     * Unsynchronized variant used by DealWithSchThread. getCalendarListByStartTimeAndEndTime holds
     * the INSTANCE monitor while it waits on the latch, so a synchronized put from the workers
     * would block until that wait timed out.
     */
    private void putDataToLruCache_NO(String key, List<SchNewBean> list) {


        if (lruCache == null) {
            lruCache = new LruCache(2 * 1024 * 1024);
        }
        lruCache.put(key, list == null ? new ArrayList<SchNewBean>() : list);
    }

    /**
     * Static lock, so month checks run one at a time. It is separate from the INSTANCE monitor, so
     * a check can overlap with the synchronized loaders.
     */
    private static Object check_month_data_load_lock = new Object();

    /**
     * Returns true only when every probed day key around the middle of the month is present in the
     * LruCache. Each key is built from year and month as passed, plus the day of month read back
     * from the calendar.
     */
    public boolean check_month_data_loaded(int year, int month) {
        synchronized (check_month_data_load_lock) {

            init();
            boolean result = false;
            Calendar calendar = Calendar.getInstance();

            // Day 15 is the anchor for both scans.
            calendar.set(year, month, 15);
            boolean is_last_month_is_lose = true;

            //向前检查，直到日期超过16号
            for (int i = 0; i < 40; i++) {
                // Offsets accumulate (0, -1, -2, -3, -4, ...), so the days probed are 15, 14, 12,
                // 9 and 5. The next step lands in the previous month on a day above 16 and ends
                // the scan, so not every day is checked.
                calendar.add(Calendar.DATE, -i);
                int day = calendar.get(Calendar.DAY_OF_MONTH);
                if (day > 16) {
                    break;
                }
                String dataYYMMDD = String.format("%d-%02d-%02d", year, month, day);
                // The first missing key clears the flag, and the method then returns false without
                // running the forward scan.
                if (lruCache.get(dataYYMMDD) == null) {
                    is_last_month_is_lose = false;
                    break;
                }
            }
            if (!is_last_month_is_lose) {
                return is_last_month_is_lose;
            }
            //向后检查，直到日期小于14号
            calendar.set(year, month, 15);
            for (int i = 0; i < 40; i++) {
                // The same accumulating step forward probes 15, 16, 18, 21, 25, and then 30 in a
                // month of at least 30 days. The step after that wraps into the next month, below
                // the 14th, and ends the scan.
                calendar.add(Calendar.DATE, i);
                int day = calendar.get(Calendar.DAY_OF_MONTH);
                if (day < 14) {
                    break;
                }
                String dataYYMMDD = String.format("%d-%02d-%02d", year, month, day);
                if (lruCache.get(dataYYMMDD) == null) {
                    // result is still false at this point.
                    return result;
                }
            }

            // Reached only when both scans found every probed key.
            result = is_last_month_is_lose;
            return result;
        }
    }


    /**
     * Empties the LruCache and drops the repeat list and the DAO, so the next init reloads
     * repeating schedules. DayScheduleBeanCache_ZSS is not touched, so getAllCalendarList and
     * getSchListByCalendar still see days built earlier.
     */
    public void clearCalendarMap() {

        if (lruCache != null) {
            lruCache.evictAll();
        }
        if (isreList != null) {
            isreList.clear();
            isreList = null;
        }
        if (calendarDao != null) {
            calendarDao = null;
        }
    }


    /**
     * Returns the prebuilt day from DayScheduleBeanCache_ZSS when present. Otherwise it reloads
     * the repeat list from the database, overwriting the shared isreList, and lets SchUtils
     * compute the day. This path does not call init and does not store its result in any cache.
     */
    public synchronized List<SchNewBean> getAllCalendarList(int year, int month, int day) {


        //排序完成的数据，直接返回
        String mapKey = DateUtil.formatToYYMMDD(year, month, day);
        // A hit returns the bean's own list, so the caller shares that list with the cache.
        ScheduleInfoBean scheduleInfoBean = DayScheduleBeanCache_ZSS.INSTANCE.get(mapKey);
        if (scheduleInfoBean != null)
            return scheduleInfoBean.getSchNewBeanList();

        if (calendarDao == null) {
            calendarDao = new CalendarDao();
        }
        isreList = calendarDao.getSchListByIsre("1");
        List<SchNewBean> list = SchUtils.getSchByUseridDateTzid(MyApp.applicationContext, isreList, year, month, day);

        return list;
    }


    /**
     * Fills the LruCache for the range in two passes. First it stores the schedules returned for
     * the date span, grouped by their zss year, month and day. Then ten worker threads add repeat
     * expansions day by day. Results are visible only through the cache, since the method returns
     * nothing.
     */
    public synchronized void getCalendarListByStartTimeAndEndTime(long startTime, long endTime) {
        init();


        Calendar startCalendar = Calendar.getInstance();
        startCalendar.setTimeInMillis(startTime);
        Calendar endCalendar = Calendar.getInstance();
        endCalendar.setTimeInMillis(endTime);
        // A reversed range does nothing; equal start and end instants continue.
        if (endCalendar.before(startCalendar)) {
            return;
        }


        // Calendar months are zero-based, hence the +1, so these strings match the yyyy-MM-dd day
        // keys used elsewhere.
        List<SchNewBean> schs = SchUtils.getSchByUseridDateTzid(MyApp.applicationContext, String.format("%d-%02d-%02d", startCalendar.get(Calendar.YEAR), startCalendar.get(Calendar.MONTH) + 1, startCalendar.get(Calendar.DAY_OF_MONTH))
                , String.format("%d-%02d-%02d", endCalendar.get(Calendar.YEAR), endCalendar.get(Calendar.MONTH) + 1, endCalendar.get(Calendar.DAY_OF_MONTH))
        );

        if (schs != null) {
            for (SchNewBean sch : schs) {
                // Each schedule is appended to its day's cached list. Because getDataFromLruCache
                // returns the stored list, the put below matters mainly for days that had no entry
                // yet.
                String key = String.format("%d-%02d-%02d", sch.getZss_year(), sch.getZss_month(), sch.getZss_day());
                List<SchNewBean> list = getDataFromLruCache(key);
                if (list == null) {
                    list = new ArrayList<SchNewBean>();
                }
                list.add(sch);
                putDataToLruCache(key, list);
            }

        }

        // Split example: days = 35 gives days / 10 = 3, so segments 0 to 8 cover three days each
        // from startTime, and segment 9 covers the rest up to endTime. With fewer than ten days,
        // days / 10 is 0: segments 0 to 8 get start equal to end and do no work, and segment 9
        // covers the whole range.
        int days = CalendarUtils.daysBetween(startTime, endTime);

        //将时间段分成10段，分别在子线程中展开重复日程
        Calendar tempCalendar = Calendar.getInstance();
        tempCalendar.setTimeInMillis(startTime);
        // start carries each segment's end into the next segment, so segments are adjacent. Each
        // worker treats its end as exclusive, so a shared boundary instant is processed by only
        // one worker.
        long start = 0;
        // One count per thread. The await below ends when all ten have called countDown, or after
        // ten seconds, whichever comes first.
        CountDownLatch countDownLatch = new CountDownLatch(10);
        for (int i = 0; i < 10; i++) {
            long end = 0;
            if (i == 0) {
                tempCalendar.add(Calendar.DAY_OF_MONTH, days / 10);
                end = tempCalendar.getTimeInMillis();
                start = startTime;
            } else if (i == 9) {
                end = endTime;
            } else {
                tempCalendar.add(Calendar.DAY_OF_MONTH, days / 10);
                end = tempCalendar.getTimeInMillis();
            }
            new DealWithSchThread(start, end, countDownLatch).start();
            start = end;
        }

        try {
            // The boolean result of await is ignored, so after ten seconds the method returns
            // while workers may still be writing days. The INSTANCE monitor stays held during the
            // whole wait.
            countDownLatch.await(10, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            BuglyManager.INSTANCE.uploadExceptionToBugly(e);
        }
    }

    /**
     * An inner, non-static thread class, so each worker reads the enclosing enum's isreList and
     * LruCache directly. It walks one day at a time from startTime while the current instant is
     * before endTime.
     */
    class DealWithSchThread extends Thread {
        private long startTime;
        private long endTime;
        private CountDownLatch countDownLatch;

        public DealWithSchThread(long startTime, long endTime, CountDownLatch countDownLatch) {
            this.startTime = startTime;
            this.endTime = endTime;
            this.countDownLatch = countDownLatch;
        }

        @Override
        public void run() {
            Calendar startCalendar = Calendar.getInstance();
            startCalendar.setTimeInMillis(startTime);
            // The calendar's default time zone is passed to both the expansion and the sort, so
            // each day is computed in one zone.
            TimeZone tzid = startCalendar.getTimeZone();
            boolean isContinue = true;
            while (isContinue) {
                // Half-open range: the loop stops as soon as the current instant reaches endTime.
                // Each step keeps startTime's time of day, which decides the segment a boundary
                // day falls into.
                if (startCalendar.getTimeInMillis() >= endTime) {
                    isContinue = false;
                } else {
                    // Expands every repeating schedule in the shared list for this single day,
                    // with the month made one-based to match the keys.
                    List<SchNewBean> schListBeen = SchUtils.dealWithRepeatData(isreList, startCalendar.get(Calendar.YEAR), startCalendar.get(Calendar.MONTH) + 1, startCalendar.get(Calendar.DAY_OF_MONTH), tzid);
                    String key = String.format("%d-%02d-%02d", startCalendar.get(Calendar.YEAR), startCalendar.get(Calendar.MONTH) + 1, startCalendar.get(Calendar.DAY_OF_MONTH));
                    List<SchNewBean> list = getDataFromLruCache(key);
                    if (list == null) {
                        list = new ArrayList<SchNewBean>();

                    }
                    // Adds the expansions to whatever the first pass stored for this day, then
                    // stores the sorted result under the same key.
                    list.addAll(schListBeen);
                    putDataToLruCache_NO(key, SchUtils.comparator_sch_list(list, tzid));
                    startCalendar.add(Calendar.DAY_OF_MONTH, 1);
                }
            }
            // countDown is reached only after the loop ends normally. If the expansion throws,
            // countDown is skipped, and the waiting caller runs out its full ten seconds.
            if (countDownLatch != null) {
                countDownLatch.countDown();
            }
        }
    }


    /**
     * 获取日历的范围内数据
     */
    public synchronized List<SchNewBean> getSchListByCalendar(Calendar selectDay, Calendar afterDays) {

        // Returns null for a missing or reversed range. Otherwise it builds every day missing from
        // DayScheduleBeanCache_ZSS, then returns one flat list in date order. Each day contributes
        // its items or one placeholder, and each loop is capped at 84 days.
        if (selectDay == null || afterDays == null) {
            return null;
        }


        if (afterDays.before(selectDay)) {
            return null;
        }


        Calendar todoStarCalendar = (Calendar) selectDay.clone();
        Calendar todoEndCalendar = (Calendar) afterDays.clone();

        // Start of the current run of uncached days; null means no run is open.
        Calendar start = null;
        List<SchNewBean> list = new ArrayList<>();
        // Scans at most 84 days. Example: if days 1 to 3 are missing and day 4 is cached, the run
        // opens at day 1 and is built when day 4 is reached, with end set to day 3.
        for (int i = 0; i < 84; i++) {
            ScheduleInfoBean scheduleInfoBean = DayScheduleBeanCache_ZSS.INSTANCE.get(DateUtil.formatToYYMMDD(selectDay));
            if (scheduleInfoBean == null) {
                //没有数据
                if (start == null) {
                    start = (Calendar) selectDay.clone();
                }
            } else {//有数据

                if (start != null) {
                    // Steps back one day to get the run's last uncached day as end, then restores
                    // selectDay so the outer loop advances from the cached day.
                    selectDay.add(Calendar.DAY_OF_MONTH, -1);
                    Calendar end = (Calendar) selectDay.clone();
                    selectDay.add(Calendar.DAY_OF_MONTH, 1);

                    // All strings in this builder are zero-padded yyyy-MM-dd, so
                    // compareToIgnoreCase orders them the same way as the dates they hold.
                    String userid = MyPreference.getInstance().getLoginUserId();
                    String startDataStr = DateUtil.formatToYYMMDD(start);
                    String endDataStr = DateUtil.formatToYYMMDD(end);
                    CalendarDao calendarDao = new CalendarDao();
                    // A new DAO per run, separate from the calendarDao field. The repeat list is
                    // reloaded here without touching isreList.
                    List<SchNewBean> schListBeanList = calendarDao.getSchListByIsre("1");

                    ArrayMap<String, List<SchNewBean>> isREMAp = new ArrayMap<>();
                    // When there are no repeating schedules, isREMAp stays empty, so no app-cache
                    // rows are queried for this run either.
                    if (schListBeanList != null && schListBeanList.size() > 0) {
                        AppCacheScheduleBeanDao appCacheScheduleBeanDao = new AppCacheScheduleBeanDao();
                        // Seeds the per-day map with stored app-cache rows for the run; the
                        // expansions below are appended to these lists.
                        ArrayMap<String, List<SchNewBean>> appCacheScheduleListFromDateToDate = appCacheScheduleBeanDao.getAppCacheScheduleListFromDateToDate(startDataStr, endDataStr, "TYPE_SCHEDULE", "TYPE_ANNDAY");
                        if (appCacheScheduleListFromDateToDate != null) {
                            isREMAp.putAll((SimpleArrayMap<String, List<SchNewBean>>) appCacheScheduleListFromDateToDate);
                        }

                        Iterator<SchNewBean> iterator = schListBeanList.iterator();
                        while (iterator.hasNext()) {
                            SchNewBean schListBean = iterator.next();
                            SchNewBean data = schListBean;

                            // Schedules flagged as fully expanded add nothing here. Their days get
                            // only what the app-cache query returned.
                            if (data.getRe_expand_finished() == 1) {
                                //已经全部处理完成
                                continue;
                            }
                            // Moves the piece start to the schedule's own start date when that is
                            // later, so no days before the schedule begins are requested.
                            String startDate = startDataStr;
                            if (StringUtil.isNotNull(data.getSt())) {
                                String sylDate = DateUtil.longToString(data.getSt(), "yyyy-MM-dd");
                                if (sylDate != null) {
                                    if (startDataStr.compareToIgnoreCase(sylDate) < 0) {
                                        startDate = sylDate;
                                    }
                                }

                            }


                            //先判断此重复日程的已扩展部分是否已经全部覆盖此时需要加载的部分


                            //上一次扩展的最晚日期和最早日期
                            String re_expand_last_time = data.getRe_expand_last_time();
                            // The recorded window, from earliest to last, covers days already
                            // expanded for this schedule. The branches below request only the
                            // parts of the run that lie outside it.
                            String re_expand_earliest_time = data.getRe_expand_earliest_time();

                            String start_ymd = null;
                            String start_last_time = null;
                            String end_ymd = null;
                            String end_earliest_time = null;
                            // Example with a window of days 10 to 20. A request for days 1 to 5
                            // ends before the window, so it is expanded whole. 12 to 18 lies
                            // inside and is skipped, while 25 to 30 lies after and is expanded
                            // whole. 5 to 25 yields two pieces, 5 to 9 and 21 to 25. 5 to 15
                            // yields 5 to 9, and 15 to 25 yields 21 to 25.
                            if (StringUtil.isNull(re_expand_last_time) || StringUtil.isNull(re_expand_earliest_time)) {
                                //尚未扩展过 需要新处理
                                start_ymd = startDate;
                                end_ymd = endDataStr;
                            } else if (endDataStr.compareToIgnoreCase(re_expand_earliest_time) < 0) {
                                //需要查询的最大日期都小于已处理过的最早日期，类同null处理
                                start_ymd = startDate;
                                end_ymd = endDataStr;

                            } else {
                                //走到这里，说明最大要扩展的日期不小于已扩展过的最早日期 要分情况
                                if (startDate.compareToIgnoreCase(re_expand_earliest_time) >= 0 && endDataStr.compareToIgnoreCase(re_expand_last_time) <= 0) {
                                    // 需要扩展的日期，在已扩展日期范围内，完全覆盖，无需再处理
                                } else if (startDate.compareToIgnoreCase(re_expand_last_time) > 0) {
                                    //将要扩展的最小时间在已扩展的最大时间后边

                                    start_ymd = startDate;
                                    end_ymd = endDataStr;
                                } else if (startDate.compareToIgnoreCase(re_expand_earliest_time) < 0 && endDataStr.compareToIgnoreCase(re_expand_last_time) > 0) {
                                    // Both edges move one day outward, so the window's own first
                                    // and last days are not generated again. If a date fails to
                                    // parse, its edge stays unchanged and that edge day is
                                    // included in the piece.
                                    Calendar earliestCalendar = DateUtil.StringToCalendar(re_expand_earliest_time);
                                    if (earliestCalendar != null) {
                                        //最早扩展时间 的前一天
                                        earliestCalendar.add(Calendar.DAY_OF_MONTH, -1);
                                        re_expand_earliest_time = DateUtil.formatToYYMMDD(earliestCalendar);
                                    }

                                    Calendar lastCalendar = DateUtil.StringToCalendar(re_expand_last_time);
                                    if (lastCalendar != null) {
                                        //上次扩展的最大日期的 后一天
                                        lastCalendar.add(Calendar.DAY_OF_MONTH, 1);
                                        re_expand_last_time = DateUtil.formatToYYMMDD(lastCalendar);
                                    }

                                    //分成前后两段处理
                                    start_ymd = startDate;
                                    // The first piece ends the day before the window; the second
                                    // runs from the day after the window to the run's end.
                                    end_ymd = re_expand_earliest_time;
                                    start_last_time = re_expand_last_time;
                                    end_earliest_time = endDataStr;


                                } else if (endDataStr.compareToIgnoreCase(re_expand_last_time) <= 0) {
                                    //处理最早日期之前的数据 re_expand_earliest_time  前一天
                                    Calendar earliestCalendar = DateUtil.StringToCalendar(re_expand_earliest_time);
                                    if (earliestCalendar != null) {
                                        earliestCalendar.add(Calendar.DAY_OF_MONTH, -1);//处理前一天的数据
                                        re_expand_earliest_time = DateUtil.formatToYYMMDD(earliestCalendar);
                                    }
                                    start_ymd = startDate;
                                    end_ymd = re_expand_earliest_time;

                                } else if (startDate.compareToIgnoreCase(re_expand_earliest_time) >= 0) {
                                    //处理上次扩展的最后时间 re_expand_last_time  后一天
                                    Calendar lastCalendar = DateUtil.StringToCalendar(re_expand_last_time);
                                    if (lastCalendar != null) {
                                        lastCalendar.add(Calendar.DAY_OF_MONTH, 1);//处理后一天的数据
                                        re_expand_last_time = DateUtil.formatToYYMMDD(lastCalendar);
                                    }
                                    start_last_time = re_expand_last_time;
                                    end_earliest_time = endDataStr;

                                } else {
                                    // Fallback: expand the whole clamped run.
                                    start_ymd = startDate;
                                    end_ymd = endDataStr;
                                }

                            }


                            //处理上半部分
                            if (StringUtil.isNotNull(start_ymd) && StringUtil.isNotNull(end_ymd) && start_ymd.compareToIgnoreCase(end_ymd) <= 0) {
                                // Runs only for a non-empty piece whose start is not after its
                                // end. Example: a schedule starting after the run's last day gives
                                // start_ymd greater than end_ymd, so the piece is skipped.
                                ArrayMap reListMap = SchUtils.getReListByYMD(IntegerUtil.parseInt(data.getId(), 0), start_ymd, end_ymd);// 重复日程在间隔内生成的数据
                                if (reListMap != null) {
                                    // Expansions come back under the "list" key. Each one is
                                    // appended to the list for its actual day, and a list is
                                    // created when that day has none.
                                    List<SchNewBean> schListBeen = (List<SchNewBean>) reListMap.get("list");
                                    if (schListBeen != null) {
                                        for (SchNewBean schListBeen1 : schListBeen) {
                                            List<SchNewBean> schNewBeenList = isREMAp.get(schListBeen1.getActualYMD());

                                            if (schNewBeenList == null) {
                                                schNewBeenList = new ArrayList<>();

                                            }
                                            schNewBeenList.add(schListBeen1);
                                            isREMAp.put(schListBeen1.getActualYMD(), schNewBeenList);
                                        }
                                    }
                                }
                            }
                            //处理后半部分
                            if (StringUtil.isNotNull(start_last_time) && StringUtil.isNotNull(end_earliest_time) && start_last_time.compareToIgnoreCase(end_earliest_time) <= 0) {
                                // The same merge for the piece after the window.
                                ArrayMap reListMap = SchUtils.getReListByYMD(IntegerUtil.parseInt(data.getId(), 0), start_last_time, end_earliest_time);// 重复日程在间隔内生成的数据
                                if (reListMap != null) {
                                    List<SchNewBean> schListBeen = (List<SchNewBean>) reListMap.get("list");
                                    if (schListBeen != null) {
                                        for (SchNewBean schListBeen1 : schListBeen) {
                                            List<SchNewBean> schNewBeenList = isREMAp.get(schListBeen1.getActualYMD());

                                            if (schNewBeenList == null) {
                                                schNewBeenList = new ArrayList<>();

                                            }
                                            schNewBeenList.add(schListBeen1);
                                            isREMAp.put(schListBeen1.getActualYMD(), schNewBeenList);
                                        }
                                    }
                                }
                            }


                        }


                    }


                    // One-off schedules (flag "0") for the logged-in user over the run, keyed by
                    // day. The user id is parsed with 0 as the default.
                    ArrayMap<String, List<SchNewBean>> commonArrayMap = calendarDao.getSchByUserid_StartTime_EndTime_ForArrayMap(IntegerUtil.parseInt(userid, 0), startDataStr, endDataStr, "0");


                    // Receives clones, so the manager cannot move start or end, which the day loop
                    // below still uses.
                    CalendarScheduleComputerManager.INSTANCE.doWidthDataInfo((Calendar) start.clone(), (Calendar) end.clone(), 2);
                    // Builds one ScheduleInfoBean per day of the run, up to 84 days, advancing
                    // start until it passes end.
                    for (int ii = 0; ii < 84; ii++) {
                        int startYear = start.get(Calendar.YEAR);
                        int startMonth = start.get(Calendar.MONTH) + 1;
                        int startDay = start.get(Calendar.DAY_OF_MONTH);
                        String key = DateUtil.formatToYYMMDD(startYear, startMonth, startDay);
                        ScheduleInfoBean temp = new ScheduleInfoBean();

                        // Repeat expansions and app-cache rows are added first, then one-off
                        // schedules; the sort below decides the final order.
                        List<SchNewBean> rangeList = isREMAp.get(key);
                        List<SchNewBean> commonSch = commonArrayMap == null ? null : commonArrayMap.get(key);
                        ArrayList<SchNewBean> schNewBeanArrayList = new ArrayList<>();
                        if (rangeList != null) {
                            schNewBeanArrayList.addAll(rangeList);
                        }
                        if (commonSch != null) {
                            schNewBeanArrayList.addAll(commonSch);
                        }

                        // Only today's entry also receives the countdown schedules, each flagged
                        // with is_cd_tag.
                        String today = DateUtil.getTodayDate();
                        if (StringUtil.equalsIgnoreCase(key, today)) {
                            List<SchNewBean> schList = CalendarDao.getInstance().getSchByHasCd(true);
                            if (schList != null) {
                                for (int q = 0; q < schList.size(); q++) {
                                    SchNewBean schNewBean = schList.get(q);
                                    schNewBean.setIs_cd_tag(true);
                                }
                                schNewBeanArrayList.addAll(schList);
                            }


                        }

                        // Anniversaries are stamped with this day's date and inserted at the
                        // front. Collections.sort is stable, so they stay ahead of other items
                        // with the same sort key.
                        ArrayList<SchNewBean> anns = AnndaysCache.INSTANCE.getAnndayBeanCache(startYear, startMonth, startDay);
                        if (anns != null && anns.size() > 0) {

                            for (SchNewBean annBean : anns) {
                                annBean.setActualYMD(DateUtil.formatToYYMMDD(startYear, startMonth, startDay));
                            }
                            temp.setHasAnnDay(true);

                            schNewBeanArrayList.addAll(0, anns);
                        } else {
                            temp.setHasAnnDay(false);
                        }


                        DateBean dateBean = DateBeanCache_ZSS.INSTANCE.get(key);
                        if (dateBean == null) {
                            dateBean = DateBeanCache_ZSS.INSTANCE.get(key);
                        }
                        temp.setDateBean(dateBean);


                        // The sort key is the actual date plus HH:mm, with all-day items using
                        // 00:00. An all-day item's key ends in 00:00 and sorts before a same-day
                        // item ending in 09:30. Items with equal keys keep their insertion order.
                        Collections.sort(schNewBeanArrayList, new Comparator<SchNewBean>() {
                            @Override
                            public int compare(SchNewBean o1, SchNewBean o2) {
                                String start1 = o1.getActualYMD();
                                if (StringUtil.equalsIgnoreCase("1", o1.getIsday())) {
                                    start1 += "00:00";
                                } else {
                                    start1 += DateUtil.longToString(o1.getSt(), "HH:mm");
                                }
                                String start2 = o2.getActualYMD();
                                if (StringUtil.equalsIgnoreCase("1", o2.getIsday())) {
                                    start2 += "00:00";
                                } else {
                                    start2 += DateUtil.longToString(o2.getSt(), "HH:mm");
                                }
                                return start1.compareTo(start2);
                            }
                        });

                        temp.setSchNewBeanList(schNewBeanArrayList);


                        // The day's star is the smallest non-empty star string in String order, or
                        // empty when no item has one.
                        List<String> stars = new ArrayList<>();
                        for (SchNewBean schNewBean : schNewBeanArrayList) {
                            String star = schNewBean.getStar();
                            if (StringUtil.isNotNull(star)) {
                                stars.add(star);
                            }
                        }
                        if (stars.size() > 0) {
                            String min = (String) Collections.min(stars);
                            temp.setStar(min);
                        } else {
                            temp.setStar("");
                        }
                        // Once stored, the day counts as built, so later calls skip it until it is
                        // removed from DayScheduleBeanCache_ZSS.
                        DayScheduleBeanCache_ZSS.INSTANCE.put(key, temp);
                        start.add(Calendar.DAY_OF_MONTH, 1);
                        // Stops once start passes end, leaving start one day past the run.
                        if (start.getTimeInMillis() > end.getTimeInMillis()) {
                            break;
                        }
                    }


                    // Closes the run, so the next uncached day opens a new one.
                    start = null;
                }
            }
            // Advances the scan, and stops after the day equal to afterDays has been handled.
            selectDay.add(Calendar.DAY_OF_MONTH, 1);
            if (selectDay.getTimeInMillis() > afterDays.getTimeInMillis()) {
                break;
            }
        }

        // A run still open when the scan ends reaches up to afterDays. It is built the same way as
        // above, with end set to afterDays.
        if (start != null) {
            Calendar end = (Calendar) afterDays.clone();

            String userid = MyPreference.getInstance().getLoginUserId();
            String startDataStr = DateUtil.formatToYYMMDD(start);
            String endDataStr = DateUtil.formatToYYMMDD(end);
            CalendarDao calendarDao = new CalendarDao();
            // Again a fresh DAO and a fresh repeat list, independent of isreList.
            List<SchNewBean> schListBeanList = calendarDao.getSchListByIsre("1");

            ArrayMap<String, List<SchNewBean>> isREMAp = new ArrayMap<>();
            // With no repeating schedules, the map stays empty and app-cache rows are not read for
            // this trailing run.
            if (schListBeanList != null && schListBeanList.size() > 0) {
                AppCacheScheduleBeanDao appCacheScheduleBeanDao = new AppCacheScheduleBeanDao();
                ArrayMap<String, List<SchNewBean>> appCacheScheduleListFromDateToDate = appCacheScheduleBeanDao.getAppCacheScheduleListFromDateToDate(startDataStr, endDataStr, "TYPE_SCHEDULE", "TYPE_ANNDAY");
                if (appCacheScheduleListFromDateToDate != null) {
                    isREMAp.putAll((SimpleArrayMap<String, List<SchNewBean>>) appCacheScheduleListFromDateToDate);
                }

                Iterator<SchNewBean> iterator = schListBeanList.iterator();
                while (iterator.hasNext()) {
                    SchNewBean schListBean = iterator.next();
                    SchNewBean data = schListBean;

                    // Fully expanded schedules are skipped, as in the run builder above.
                    if (data.getRe_expand_finished() == 1) {
                        //已经全部处理完成
                        continue;
                    }
                    String startDate = startDataStr;
                    if (StringUtil.isNotNull(data.getSt())) {
                        String sylDate = DateUtil.longToString(data.getSt(), "yyyy-MM-dd");
                        if (sylDate != null) {
                            if (startDataStr.compareToIgnoreCase(sylDate) < 0) {
                                startDate = sylDate;
                            }
                        }

                    }


                    //先判断此重复日程的已扩展部分是否已经全部覆盖此时需要加载的部分


                    //上一次扩展的最晚日期和最早日期
                    String re_expand_last_time = data.getRe_expand_last_time();
                    String re_expand_earliest_time = data.getRe_expand_earliest_time();

                    String start_ymd = null;
                    String start_last_time = null;
                    String end_ymd = null;
                    String end_earliest_time = null;
                    // The same window analysis as above: never expanded or ending before the
                    // window means expand everything; inside the window means nothing; otherwise
                    // only the parts before and after the window.
                    if (StringUtil.isNull(re_expand_last_time) || StringUtil.isNull(re_expand_earliest_time)) {
                        //尚未扩展过 需要新处理
                        start_ymd = startDate;
                        end_ymd = endDataStr;
                    } else if (endDataStr.compareToIgnoreCase(re_expand_earliest_time) < 0) {
                        //需要查询的最大日期都小于已处理过的最早日期，类同null处理
                        start_ymd = startDate;
                        end_ymd = endDataStr;

                    } else {
                        //走到这里，说明最大要扩展的日期不小于已扩展过的最早日期 要分情况
                        if (startDate.compareToIgnoreCase(re_expand_earliest_time) >= 0 && endDataStr.compareToIgnoreCase(re_expand_last_time) <= 0) {
                            // 需要扩展的日期，在已扩展日期范围内，完全覆盖，无需再处理
                        } else if (startDate.compareToIgnoreCase(re_expand_last_time) > 0) {
                            //将要扩展的最小时间在已扩展的最大时间后边

                            start_ymd = startDate;
                            end_ymd = endDataStr;
                        } else if (startDate.compareToIgnoreCase(re_expand_earliest_time) < 0 && endDataStr.compareToIgnoreCase(re_expand_last_time) > 0) {
                            // Widens both edges by one day so the window's boundary days are not
                            // regenerated; an unparsable edge is used unchanged.
                            Calendar earliestCalendar = DateUtil.StringToCalendar(re_expand_earliest_time);
                            if (earliestCalendar != null) {
                                //最早扩展时间 的前一天
                                earliestCalendar.add(Calendar.DAY_OF_MONTH, -1);
                                re_expand_earliest_time = DateUtil.formatToYYMMDD(earliestCalendar);
                            }

                            Calendar lastCalendar = DateUtil.StringToCalendar(re_expand_last_time);
                            if (lastCalendar != null) {
                                //上次扩展的最大日期的 后一天
                                lastCalendar.add(Calendar.DAY_OF_MONTH, 1);
                                re_expand_last_time = DateUtil.formatToYYMMDD(lastCalendar);
                            }

                            //分成前后两段处理
                            start_ymd = startDate;
                            end_ymd = re_expand_earliest_time;
                            start_last_time = re_expand_last_time;
                            end_earliest_time = endDataStr;


                        } else if (endDataStr.compareToIgnoreCase(re_expand_last_time) <= 0) {
                            //处理最早日期之前的数据 re_expand_earliest_time  前一天
                            Calendar earliestCalendar = DateUtil.StringToCalendar(re_expand_earliest_time);
                            if (earliestCalendar != null) {
                                earliestCalendar.add(Calendar.DAY_OF_MONTH, -1);//处理前一天的数据
                                re_expand_earliest_time = DateUtil.formatToYYMMDD(earliestCalendar);
                            }
                            start_ymd = startDate;
                            end_ymd = re_expand_earliest_time;

                        } else if (startDate.compareToIgnoreCase(re_expand_earliest_time) >= 0) {
                            //处理上次扩展的最后时间 re_expand_last_time  后一天
                            Calendar lastCalendar = DateUtil.StringToCalendar(re_expand_last_time);
                            if (lastCalendar != null) {
                                lastCalendar.add(Calendar.DAY_OF_MONTH, 1);//处理后一天的数据
                                re_expand_last_time = DateUtil.formatToYYMMDD(lastCalendar);
                            }
                            start_last_time = re_expand_last_time;
                            end_earliest_time = endDataStr;

                        } else {
                            start_ymd = startDate;
                            end_ymd = endDataStr;
                        }

                    }


                    //处理上半部分
                    if (StringUtil.isNotNull(start_ymd) && StringUtil.isNotNull(end_ymd) && start_ymd.compareToIgnoreCase(end_ymd) <= 0) {
                        // Generates the part before the window, or the whole run, when the piece
                        // is non-empty and ordered.
                        ArrayMap reListMap = SchUtils.getReListByYMD(IntegerUtil.parseInt(data.getId(), 0), start_ymd, end_ymd);// 重复日程在间隔内生成的数据
                        if (reListMap != null) {
                            List<SchNewBean> schListBeen = (List<SchNewBean>) reListMap.get("list");
                            if (schListBeen != null) {
                                for (SchNewBean schListBeen1 : schListBeen) {
                                    List<SchNewBean> schNewBeenList = isREMAp.get(schListBeen1.getActualYMD());

                                    if (schNewBeenList == null) {
                                        schNewBeenList = new ArrayList<>();

                                    }
                                    schNewBeenList.add(schListBeen1);
                                    isREMAp.put(schListBeen1.getActualYMD(), schNewBeenList);
                                }
                            }
                        }
                    }
                    //处理后半部分
                    if (StringUtil.isNotNull(start_last_time) && StringUtil.isNotNull(end_earliest_time) && start_last_time.compareToIgnoreCase(end_earliest_time) <= 0) {
                        // Generates the part after the window.
                        ArrayMap reListMap = SchUtils.getReListByYMD(IntegerUtil.parseInt(data.getId(), 0), start_last_time, end_earliest_time);// 重复日程在间隔内生成的数据
                        if (reListMap != null) {
                            List<SchNewBean> schListBeen = (List<SchNewBean>) reListMap.get("list");
                            if (schListBeen != null) {
                                for (SchNewBean schListBeen1 : schListBeen) {
                                    List<SchNewBean> schNewBeenList = isREMAp.get(schListBeen1.getActualYMD());

                                    if (schNewBeenList == null) {
                                        schNewBeenList = new ArrayList<>();

                                    }
                                    schNewBeenList.add(schListBeen1);
                                    isREMAp.put(schListBeen1.getActualYMD(), schNewBeenList);
                                }
                            }
                        }
                    }


                }


            }


            // One-off schedules for the trailing run, keyed by day.
            ArrayMap<String, List<SchNewBean>> commonArrayMap = calendarDao.getSchByUserid_StartTime_EndTime_ForArrayMap(IntegerUtil.parseInt(userid, 0), startDataStr, endDataStr, "0");


            // Clones keep start and end intact for the day loop below.
            CalendarScheduleComputerManager.INSTANCE.doWidthDataInfo((Calendar) start.clone(), (Calendar) end.clone(), 2);
            for (int ii = 0; ii < 84; ii++) {
                int startYear = start.get(Calendar.YEAR);
                int startMonth = start.get(Calendar.MONTH) + 1;
                int startDay = start.get(Calendar.DAY_OF_MONTH);
                String key = DateUtil.formatToYYMMDD(startYear, startMonth, startDay);
                ScheduleInfoBean temp = new ScheduleInfoBean();

                List<SchNewBean> rangeList = isREMAp.get(key);
                List<SchNewBean> commonSch = commonArrayMap == null ? null : commonArrayMap.get(key);
                ArrayList<SchNewBean> schNewBeenListBeans = new ArrayList<>();
                if (rangeList != null) {
                    schNewBeenListBeans.addAll(rangeList);
                }
                if (commonSch != null) {
                    schNewBeenListBeans.addAll(commonSch);
                }

                // Countdown schedules are added only to today's entry.
                String today = DateUtil.getTodayDate();
                if (StringUtil.equalsIgnoreCase(key, today)) {
                    List<SchNewBean> schList = CalendarDao.getInstance().getSchByHasCd(true);
                    if (schList != null) {
                        for (int q = 0; q < schList.size(); q++) {
                            SchNewBean schNewBean = schList.get(q);
                            schNewBean.setIs_cd_tag(true);
                        }
                        schNewBeenListBeans.addAll(schList);
                    }


                }

                // Front-loaded anniversaries keep their lead through the stable sort.
                ArrayList<SchNewBean> anns = AnndaysCache.INSTANCE.getAnndayBeanCache(startYear, startMonth, startDay);
                if (anns != null && anns.size() > 0) {

                    for (SchNewBean annBean : anns) {
                        annBean.setActualYMD(DateUtil.formatToYYMMDD(startYear, startMonth, startDay));
                    }
                    temp.setHasAnnDay(true);

                    schNewBeenListBeans.addAll(0, anns);
                } else {
                    temp.setHasAnnDay(false);
                }


                DateBean dateBean = DateBeanCache_ZSS.INSTANCE.get(key);
                if (dateBean == null) {
                    dateBean = DateBeanCache_ZSS.INSTANCE.get(key);
                }
                temp.setDateBean(dateBean);


                // Same date-plus-HH:mm order as the run builder, with 00:00 for all-day items.
                Collections.sort(schNewBeenListBeans, new Comparator<SchNewBean>() {
                    @Override
                    public int compare(SchNewBean o1, SchNewBean o2) {
                        String start1 = o1.getActualYMD();
                        if (StringUtil.equalsIgnoreCase("1", o1.getIsday())) {
                            start1 += "00:00";
                        } else {
                            start1 += DateUtil.longToString(o1.getSt(), "HH:mm");
                        }
                        String start2 = o2.getActualYMD();
                        if (StringUtil.equalsIgnoreCase("1", o2.getIsday())) {
                            start2 += "00:00";
                        } else {
                            start2 += DateUtil.longToString(o2.getSt(), "HH:mm");
                        }
                        return start1.compareTo(start2);
                    }
                });

                temp.setSchNewBeanList(schNewBeenListBeans);


                // Smallest non-empty star wins; empty when none is set.
                List<String> stars = new ArrayList<>();
                for (SchNewBean schNewBean : schNewBeenListBeans) {
                    String star = schNewBean.getStar();
                    if (StringUtil.isNotNull(star)) {
                        stars.add(star);
                    }
                }
                if (stars.size() > 0) {
                    String min = (String) Collections.min(stars);
                    temp.setStar(min);
                } else {
                    temp.setStar("");
                }
                DayScheduleBeanCache_ZSS.INSTANCE.put(key, temp);
                start.add(Calendar.DAY_OF_MONTH, 1);
                if (start.getTimeInMillis() > end.getTimeInMillis()) {
                    break;
                }
            }
        }


        LinkedHashMap<String, List<SchNewBean>> toDoByUserid_StartTime_EndTime_forListMap = TodoDao.getInstance().getToDoByUserid_StartTime_EndTime_ForArrayMap(DateUtil.formatToYYMMDD(todoStarCalendar), DateUtil.formatToYYMMDD(todoEndCalendar));


        // Final pass over the original range, again capped at 84 days, building the flat result.
        for (int i = 0; i < 84; i++) {


            // Each day in range should now be cached unless it lay beyond the 84-day cap; an
            // uncached day gets only a placeholder.
            ScheduleInfoBean s = DayScheduleBeanCache_ZSS.INSTANCE.get(DateUtil.formatToYYMMDD(todoStarCalendar));


            if (s != null) {
                ArrayList<SchNewBean> schNewBeanList = s.getSchNewBeanList();

                if (schNewBeanList != null && schNewBeanList.size() > 0) {
                    // Removes items whose star is "j" from the cached list itself. The walk goes
                    // backward so each removal does not shift indexes not yet visited.
                    for (int j = schNewBeanList.size() - 1; j >= 0; j--) {
                        if (StringUtil.equalsIgnoreCase("j", schNewBeanList.get(j).getStar())) {
                            schNewBeanList.remove(j);
                        }
                    }
                    // Re-sorted with the default time zone before the first-item flags are set.
                    SchUtils.comparator_sch_list(schNewBeanList, Calendar.getInstance().getTimeZone());

                    // Only index 0 is flagged as first, and every item is marked expanded. These
                    // flags are set on the beans shared with the cache.
                    for (int j = 0; j < schNewBeanList.size(); j++) {

                        SchNewBean data = schNewBeanList.get(j);
                        if (data != null) {
                            if (j == 0) {
                                //第一个
                                data.setTheFirstData(true);
                            } else {
                                data.setTheFirstData(false);
                            }
                            //默认展开
                            data.setSch_expand_list_close(false);
                        }

                    }
                }


                // Work on a copy so the cached day list is not changed by the todos or the placeholder.
                schNewBeanList = schNewBeanList == null ? new ArrayList<SchNewBean>() : new ArrayList<SchNewBean>(schNewBeanList);
                if (toDoByUserid_StartTime_EndTime_forListMap != null) {
                    String key = DateUtil.formatToYYMMDD(todoStarCalendar);
                    List<SchNewBean> schNewBeanListTODOTemp = toDoByUserid_StartTime_EndTime_forListMap.get(key);
                    if (schNewBeanListTODOTemp != null) {
                        if (schNewBeanListTODOTemp.size() > 0) {
                            schNewBeanListTODOTemp.get(0).setTheFirstData(true);
                        }
                        schNewBeanList.addAll(schNewBeanListTODOTemp);
                    }
                }


                // The placeholder has zss_show false and carries the date in year, month, day, ymd
                // and actualYMD, so every day is still represented in the flat list.
                if (schNewBeanList == null || schNewBeanList.size() <= 0) {
                    SchNewBean schNewBean = new SchNewBean();
                    schNewBean.setZss_show(false);
                    schNewBean.setYear(todoStarCalendar.get(Calendar.YEAR));
                    schNewBean.setMonth(todoStarCalendar.get(Calendar.MONTH) + 1);
                    schNewBean.setDay(todoStarCalendar.get(Calendar.DAY_OF_MONTH));
                    schNewBean.setYmd(String.format("%d-%02d-%02d", schNewBean.getYear(), schNewBean.getMonth(), schNewBean.getDay()));
                    schNewBean.setActualYMD(schNewBean.getYmd());
                    schNewBeanList.add(schNewBean);
                }

                list.addAll(schNewBeanList);

            } else {
                SchNewBean schNewBean = new SchNewBean();
                schNewBean.setZss_show(false);
                schNewBean.setYear(todoStarCalendar.get(Calendar.YEAR));
                schNewBean.setMonth(todoStarCalendar.get(Calendar.MONTH) + 1);
                schNewBean.setDay(todoStarCalendar.get(Calendar.DAY_OF_MONTH));
                schNewBean.setYmd(String.format("%d-%02d-%02d", schNewBean.getYear(), schNewBean.getMonth(), schNewBean.getDay()));
                schNewBean.setActualYMD(schNewBean.getYmd());
                list.add(schNewBean);
            }

            todoStarCalendar.add(Calendar.DAY_OF_MONTH, 1);
            if (todoStarCalendar.getTimeInMillis() > todoEndCalendar.getTimeInMillis()) {
                break;
            }

        }
        // Example: a three-day range where day 2 is empty yields day 1's items, one placeholder
        // for day 2, then day 3's items.
        return list;
    }
}
