/*
 * Caches anniversaries as per-day schedule beans, one table per solar year, built lazily from the
 * full list the DAO returns. Each public lookup first calls initData, which builds a year only
 * when the SparseArray has no entry for it. A year's map is keyed by a zero-padded "year-MM-dd"
 * string and holds that day's beans. Lunar anniversaries are converted to solar dates through
 * LunarCalendar before keying. clearMap drops every cached year and the DAO, so the next lookup
 * rebuilds from the database.
 */
package cn.com.fensanix.vxia.cache;

import android.util.SparseArray;

import cn.ZENTEVIA.calendar.bizs.calendars.LunarCalendar;
import cn.com.fensanix.vxia.bean.AnndayBean;
import cn.com.fensanix.vxia.bean.SchNewBean;
import cn.com.fensanix.vxia.db.AnndaysDao;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public enum AnndaysCache {
    // 定义一个枚举的元素，它就代表了AnndaysCache的一个实例。
    INSTANCE;

    private AnndaysDao anndaysDao;
    /**
     * Maps a solar year to that year's day-key map; a year without anniversaries still gets an
     * empty map, so it is not rebuilt on every lookup.
     */
    private SparseArray<HashMap<String, List<SchNewBean>>> anndaysMap = null;

    /**
     * 添加到map
     *
     * @param oneDate
     * @param anndayBean
     * @param map
     */
    private void addToMap(int[] oneDate, AnndayBean anndayBean, HashMap<String, List<SchNewBean>> map) {
        // Wraps one occurrence as a non-private, non-meeting bean and appends it to its day's
        // list, creating that list as an ArrayList on first use; date {Y, 3, 7} is filed under
        // "Y-03-07".
        SchNewBean schBean = new SchNewBean();
        schBean.setId(anndayBean.getPkid());
        schBean.setYear(oneDate[0]);
        schBean.setMonth(oneDate[1]);
        schBean.setDay(oneDate[2]);
        schBean.setTitle(anndayBean.getTitle());
        schBean.setStar(anndayBean.getStar());
        schBean.setIspriv("0");
        schBean.setIsmeet("0");
        String keyDate = String.format("%d-%02d-%02d", schBean.getYear(), schBean.getMonth(), schBean.getDay());
        if (map.get(keyDate) == null) {
            map.put(keyDate, new ArrayList<SchNewBean>());
        }
        List<SchNewBean> schList = map.get(keyDate);
        schList.add(schBean);
    }

    /**
     * 创建纪念日的schNewBean
     *
     * @param year
     */
    private void createAnndayToSchNewBean(int year) {
        List<AnndayBean> anndaysList = getAnndaysDao().getAnndaysList();
        if (anndaysList != null && anndaysList.size() > 0) {
            HashMap<String, List<SchNewBean>> map = new HashMap<>();
            for (AnndayBean anndayBean : anndaysList) {
                if (anndayBean.getIslunar() == 0) {//如果是公历
                    // A solar anniversary recurs on the same month and day each year from its own
                    // year on; earlier query years get nothing.
                    if (year >= anndayBean.getYear()) {
                        int[] oneDate = {year, anndayBean.getMonth(), anndayBean.getDay()};
                        addToMap(oneDate, anndayBean, map);
                    }
                } else { //农历的，实现起来比较麻烦
                    // The stored lunar date is converted with leap flag 0 only to learn the solar
                    // year it first fell in; query years before that are skipped.
                    int[] solarDateByLunarDate = LunarCalendar.INSTANCE.getSolarDateByLunarDate(anndayBean.getYear(), anndayBean.getMonth(), anndayBean.getDay(), 0);//这是原始的日期
                    if (year >= solarDateByLunarDate[0]) {
                        //原始日期不晚于查询年时，用查询年及前一年的农历日期换算公历
                        int oneYear = year - 1, twoYear = year;
                        // A lunar year spans two solar years, so an occurrence in solar year Y can
                        // come from lunar year Y-1 (late lunar months falling early in Y) or from
                        // lunar year Y; both are converted and only results landing in Y are kept.
                        int[] myYears = {oneYear, twoYear};
                        for (int myYear : myYears) {
                            int[] mSolarDate = LunarCalendar.INSTANCE.getSolarDateByLunarDate(myYear, anndayBean.getMonth(), anndayBean.getDay(), 0);
                            if (mSolarDate[0] == year) { //我们只要查询年的
                                addToMap(mSolarDate, anndayBean, map);
                            }
                            // For a leap-month anniversary the same month and day is also
                            // converted with leap flag 1, so one anniversary can add more than one
                            // entry in a year.
                            if (anndayBean.getLeap_month() == 1) { //如果是闰月，则再来一遍
                                mSolarDate = LunarCalendar.INSTANCE.getSolarDateByLunarDate(myYear, anndayBean.getMonth(), anndayBean.getDay(), 1);
                                if (mSolarDate[0] == year) { //我们只要查询年的
                                    addToMap(mSolarDate, anndayBean, map);
                                }
                            }
                        }
                    }
                }
            }
            getAnndaysMap().put(year, map);//放到公历的年
        } else {
            getAnndaysMap().put(year, new HashMap<String, List<SchNewBean>>());
        }
    }


    private AnndaysDao getAnndaysDao() {
        if (anndaysDao == null) {
            anndaysDao = new AnndaysDao();
        }
        return anndaysDao;
    }

    private SparseArray<HashMap<String, List<SchNewBean>>> getAnndaysMap() {
        if (anndaysMap == null) {
            anndaysMap = new SparseArray<>();
        }
        return anndaysMap;
    }

    private void initData(int year) {
        if (getAnndaysMap().get(year) == null) {
            createAnndayToSchNewBean(year);
        }

    }

    public void clearMap() {
        if (anndaysMap != null) {
            anndaysMap.clear();
            anndaysMap = null;
        }
        if (anndaysDao != null) {
            anndaysDao = null;
        }
    }


    /**
     * Returns the cached list for that day itself, not a copy, so changes to it change the cache;
     * a day with no anniversaries gets a new empty list that is not stored. The cast holds because
     * addToMap only stores ArrayLists.
     */
    public ArrayList<SchNewBean> getAnndayBeanCache(int year, int month, int day) {

        initData(year);

        String key = String.format("%d-%02d-%02d", year, month, day);
        HashMap<String, List<SchNewBean>> map = getAnndaysMap().get(year);
        ArrayList<SchNewBean> infos = null;
        if (map == null) {
            infos = new ArrayList<>();
        } else {
            infos = (ArrayList<SchNewBean>) map.get(key);
            if (infos == null) {
                infos = new ArrayList<>();
            }
        }
        return infos;
    }

    public List<SchNewBean> getAnndayBeansCache(int year) {
        initData(year);
        // 合并该年每一天的纪念日
        List<SchNewBean> infos = new ArrayList<>();
        // initData always leaves a map for the year, so this loop never meets a null map; the
        // order follows HashMap iteration, not date.
        for (List<SchNewBean> dayList : getAnndaysMap().get(year).values()) {
            infos.addAll(dayList);
        }
        return infos;
    }

}
