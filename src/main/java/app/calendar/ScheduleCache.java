/*
 * Keeps one process-wide cache of DayRemark lists in two maps keyed by unpadded "year-month"
 * strings; getInstance creates that instance on its first call.
 */
package app.calendar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.model.DayRemark;

public class ScheduleCache {

    private static ScheduleCache instance = null;
    private HashMap<String, List<DayRemark>> items, extraItems;

    private ScheduleCache() {
        items = new HashMap<String, List<DayRemark>>();
        extraItems = new HashMap<String, List<DayRemark>>();
    }

    public static ScheduleCache getInstance() {
        if (instance == null)
            instance = new ScheduleCache();
        return instance;
    }

    public void removeItems(int year, int month) {
        if (items.get(year + "-" + month) != null)
            items.remove(year + "-" + month);
    }

    /**
     * A month with no entry yields a new empty list that is not stored, so adding to that list
     * leaves the cache unchanged.
     */
    public List<DayRemark> getItems(int year, int month) {
        if (items.get(year + "-" + month) != null)
            return items.get(year + "-" + month);
        else
            return new ArrayList<DayRemark>();

    }

    public List<DayRemark> getExtraItems(int year, int month) {
        if (extraItems.get(year + "-" + month) != null)
            return extraItems.get(year + "-" + month);
        else
            return new ArrayList<DayRemark>();
    }

    /**
     * Searches only extraItems. Each remark's date has "-0" replaced by "-", so a padded "-03"
     * matches the unpadded "-3" form; the first match's label is returned, else an empty string.
     */
    public String getLabel(int year, int month, int day) {
        if (extraItems.get(year + "-" + month) != null) {
            List<DayRemark> list = extraItems.get(year + "-" + month);
            if (list != null && list.size() > 0) {
                for (DayRemark dr : list) {
                    if (dr.getDate().replace("-0", "-").equals(year + "-" + month + "-" + day))
                        return dr.getLabel();
                }
            }
        }
        return "";
    }
}
