/*
 * Keeps the shared day-by-day schedule cache from DayScheduleBeanCache_ZSS in step after schedules
 * are removed, and removes schedules from plain lists the same way. The cache maps a date key
 * built by DateUtil.formatToYYMMDD to a ScheduleInfoBean. That bean's SchNewBean list is edited in
 * place, so every reader of the cache sees the change. After deleteSchedule removes an item from a
 * day, it recomputes that day's summary star from what is left. The cache-editing methods post an
 * EventBusModel with code 14 at the end of a normal run; the list method posts nothing.
 */
package cn.com.fensanix.vxia.fragment.common;

import cn.com.fensanix.vxia.bean.EventBusModel;
import cn.com.fensanix.vxia.bean.SchNewBean;
import cn.com.fensanix.vxia.bean.ScheduleInfoBean;
import cn.com.fensanix.vxia.cache.DayScheduleBeanCache_ZSS;
import cn.com.fensanix.vxia.util.DateUtil;
import cn.com.fensanix.vxia.util.StringUtil;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 日程缓存中的数据操作，包括本地和外部
 */
public enum OwnScheduleActionCache {
    /**
     * Single enum constant shared by all callers; it holds no state of its own and reads the cache
     * again on each call.
     */
    INSTANCE;

    /**
     * 增加年日程
     */
    public void addAnnday(SchNewBean newAnnday){
        // The body only removes items. On every cached day flagged hasAnnDay, it drops items whose
        // star is "R" and whose id matches newAnnday's id, ignoring case. The loop is the same as
        // in deleteAnnday.
        if(newAnnday == null){
            return;
        }
        ConcurrentHashMap<String, ScheduleInfoBean> map = DayScheduleBeanCache_ZSS.INSTANCE.getArrayMap();
        // An empty cache returns here without posting event 14. By contrast, deleteAnnday returns
        // only on a null map, and with an empty map it still posts the event.
        if(map == null || map.size() <= 0){
            return;
        }
        Set<Map.Entry<String, ScheduleInfoBean>> dayScheduleBeans = map.entrySet();
        Iterator<Map.Entry<String, ScheduleInfoBean>> dayScheduleIterator ;
        dayScheduleIterator = dayScheduleBeans.iterator();

        while (dayScheduleIterator.hasNext()){
            Map.Entry<String, ScheduleInfoBean> entry = dayScheduleIterator.next();
            ScheduleInfoBean dayBean = map.get(entry.getKey());
            // Days whose hasAnnDay flag is already false are skipped, so only days flagged as
            // holding "R" items are scanned.
            if(dayBean == null | !dayBean.isHasAnnDay()){
                continue;
            }
            ArrayList<SchNewBean> schs = dayBean.getSchNewBeanList();
            if(schs == null){
                continue;
            }
            boolean hasAnnDay = false;
            // Walks from the end so remove(i) does not shift indexes still to be visited; every
            // match is removed, not only the first.
            for(int i = schs.size() - 1; i >= 0; i--){
                SchNewBean sch = schs.get(i);
                if(StringUtil.equalsIgnoreCase("R", sch.getStar())){
                    if(StringUtil.equalsIgnoreCase(newAnnday.getId(),sch.getId())){
                        schs.remove(i);
                    }
                    else{
                        hasAnnDay = true;
                    }
                }
            }
            // The flag is rebuilt from the survivors. For example, a day with "R" items of ids 5
            // and 7 keeps the flag true after id 5 is removed, while a day holding only id 5 ends
            // with it false.
            dayBean.setHasAnnDay(hasAnnDay);
        }
        // Posted once after the scan, whether or not anything was removed.
        EventBus.getDefault().post(new EventBusModel(14));
    }

    /**
     * 删除年日程
     */
    public void deleteAnnday(SchNewBean newAnnday){
        // Same scan as addAnnday: removes matching "R" items by id from every day flagged
        // hasAnnDay, then rebuilds the flag from the items left.
        if(newAnnday == null){
            return;
        }
        ConcurrentHashMap<String, ScheduleInfoBean> map = DayScheduleBeanCache_ZSS.INSTANCE.getArrayMap();
        if(map == null){
            return;
        }
        Set<Map.Entry<String, ScheduleInfoBean>> dayScheduleBeans = map.entrySet();
        Iterator<Map.Entry<String, ScheduleInfoBean>> dayScheduleIterator ;
        dayScheduleIterator = dayScheduleBeans.iterator();

        while (dayScheduleIterator.hasNext()){
            Map.Entry<String, ScheduleInfoBean> entry = dayScheduleIterator.next();
            ScheduleInfoBean dayBean = map.get(entry.getKey());
            if(dayBean == null | !dayBean.isHasAnnDay()){
                continue;
            }
            ArrayList<SchNewBean> schs = dayBean.getSchNewBeanList();
            if(schs == null){
                continue;
            }
            boolean hasAnnDay = false;
            for(int i = schs.size() - 1; i >= 0; i--){
                SchNewBean sch = schs.get(i);
                if(StringUtil.equalsIgnoreCase("R", sch.getStar())){
                    if(StringUtil.equalsIgnoreCase(newAnnday.getId(),sch.getId())){
                        schs.remove(i);
                    }
                    else{
                        hasAnnDay = true;
                    }
                }
            }
            dayBean.setHasAnnDay(hasAnnDay);
        }
        EventBus.getDefault().post(new EventBusModel(14));
    }

    /**
     * 日程删除后 刷新日历还不够，还要刷新缓存中的日程
     */
    public void deleteSchedule(SchNewBean schedule) {
        // Picks one of three removal paths by checking the schedule's flags in order. getIsre() ==
        // 1 (recurring) comes first, then getIsspan() == 1 (spanning days), and anything else is a
        // single-day removal. A schedule with both flags takes the recurring path.
        if (schedule == null) {
            // 传入对象为空时候异常处理
            return;
        }
        ConcurrentHashMap<String, ScheduleInfoBean> myMap = DayScheduleBeanCache_ZSS.INSTANCE.getArrayMap();
        if (myMap == null) {
            return;
        }
        // A null or empty cache returns before the event is posted, so nobody is notified.
        if (myMap.size() <= 0) {
            return;
        }

        if (schedule.getIsre() == 1) {
            // 周期性重复的日程 从缓存中每一天删除该日程
            Set<Map.Entry<String, ScheduleInfoBean>> dayScheduleBeans = myMap.entrySet();
            Iterator<Map.Entry<String, ScheduleInfoBean>> dayScheduleIterator = null;
            dayScheduleIterator = dayScheduleBeans.iterator();

            while (dayScheduleIterator.hasNext()) {
                Map.Entry<String, ScheduleInfoBean> entry = dayScheduleIterator.next();
                ScheduleInfoBean dayBean = myMap.get(entry.getKey());
                if (dayBean == null) {
                    continue;
                }
                if (dayBean.getSchNewBeanList() == null) {
                    continue;
                }
                boolean isRemove = false;
                // Scanning from the end with a break removes only the last matching item in each
                // day's list; earlier items with the same id stay.
                for (int i = dayBean.getSchNewBeanList().size() - 1; i >= 0; i--) {
                    SchNewBean temp = dayBean.getSchNewBeanList().get(i);
                    if (StringUtil.equalsIgnoreCase(schedule.getId(), temp.getId())) {
                        dayBean.getSchNewBeanList().remove(i);
                        isRemove = true;
                        break;
                    }
                }
                if (isRemove) {
                    // Recomputes the day's star from the remaining items. Non-null stars are
                    // collected and Collections.min picks the smallest in String order, so
                    // remaining stars "b" and "a" give "a". With no stars left, the day's star
                    // becomes "". The later branches repeat this step.
                    List<String> star = new ArrayList<>();
                    for (SchNewBean dayScheduleBean12 : dayBean.getSchNewBeanList()) {
                        String dayStar = dayScheduleBean12.getStar();
                        if (StringUtil.isNotNull(dayStar)) {
                            star.add(dayStar);
                        }
                    }
                    if (star.size() > 0) {
                        dayBean.setStar(Collections.min(star));
                    } else {
                        dayBean.setStar("");
                    }
                }

            }

        } else if (schedule.getIsspan() == 1) {
            // 跨天日程需要循环获取缓存，并逐一删除
            if (schedule.isIs_cd_tag() || schedule.getIs_cd() == 1) {
                // When either is_cd flag is set, the item is also removed from today's bucket
                // before the span walk. That bucket is keyed by the current date, not the
                // schedule's date.
                Calendar ca1 = Calendar.getInstance();
                String dayYMD1 = DateUtil.formatToYYMMDD(ca1);
                ScheduleInfoBean dayScheduleBean = myMap.get(dayYMD1);
                if (dayScheduleBean != null && dayScheduleBean.getSchNewBeanList() != null) {
                    boolean isRemove = false;
                    for (int i = dayScheduleBean.getSchNewBeanList().size() - 1; i >= 0; i--) {
                        SchNewBean temp = dayScheduleBean.getSchNewBeanList().get(i);
                        if (StringUtil.equalsIgnoreCase(temp.getId(), schedule.getId())) {
                            dayScheduleBean.getSchNewBeanList().remove(i);
                            isRemove = true;
                            break;
                        }
                    }
                    if (isRemove) {
                        List<String> star = new ArrayList<>();
                        for (SchNewBean dayScheduleBean12 : dayScheduleBean.getSchNewBeanList()) {
                            String dayStar = dayScheduleBean12.getStar();
                            if (StringUtil.isNotNull(dayStar)) {
                                star.add(dayStar);
                            }
                        }
                        if (star.size() > 0) {
                            dayScheduleBean.setStar(Collections.min(star));
                        } else {
                            dayScheduleBean.setStar("");
                        }
                    }
                }
            }
            String id = "";
            // Span items are grouped by a reference id. A span_ref of 0 means the schedule's own
            // id is the group id; otherwise the number is used as text, so span_ref 57 gives "57".
            if (schedule.getSpan_ref() == 0) {
                id = schedule.getId();
            } else {
                id = schedule.getSpan_ref() + "";
            }
            // An id that StringUtil.isNull rejects ends the call here, before both walks and
            // before the event is posted.
            if (StringUtil.isNull(id)) {
                return;
            }
            // Only year, month and day are set, so the time of day stays at now. The bean's month
            // is 1-based while Calendar's is 0-based, hence the - 1.
            Calendar ca = Calendar.getInstance();
            ca.set(Calendar.YEAR, schedule.getYear());
            ca.set(Calendar.MONTH, schedule.getMonth() - 1);
            ca.set(Calendar.DATE, schedule.getDay());
            // 从日程日期往前循环找出跨天的日程
            while (true) {
                // Walks backward one day at a time, starting with the schedule's own date, which
                // this loop handles. It stops at the first day that is not cached, has an empty
                // list, or holds no span item of the group. Example: a group cached on days 8 to
                // 12 and deleted from day 10 clears 10, 9 and 8 here, then stops at day 7 where
                // nothing matches.
                ScheduleInfoBean dayScheduleBean = DayScheduleBeanCache_ZSS.INSTANCE.get(DateUtil.formatToYYMMDD(ca));
                if (dayScheduleBean == null) {
                    break;
                } else {
                    List<SchNewBean> schlist = dayScheduleBean.getSchNewBeanList();
                    if (schlist == null || schlist.size() <= 0) {
                        break;
                    }
                    boolean isRemove = false;
                    for (int i = schlist.size() - 1; i >= 0; i--) {
                        SchNewBean sch = schlist.get(i);
                        // An item belongs to the group when it is a span item and either its id or
                        // its span_ref text equals the group id. This matches both the item that
                        // carries the group id itself and items pointing to it through span_ref.
                        if (sch.getIsspan() == 1
                                && (id.equalsIgnoreCase(sch.getId()) || id.equalsIgnoreCase(sch.getSpan_ref() + ""))) {
                            isRemove = true;
                            schlist.remove(i);
                            // Only one group item is removed per day before the walk moves on.
                            break;
                        }
                    }
                    //更新star
                    if(isRemove){
                        List<String> star = new ArrayList<>();
                        for (SchNewBean dayScheduleBean12 : dayScheduleBean.getSchNewBeanList()) {
                            String dayStar = dayScheduleBean12.getStar();
                            if (StringUtil.isNotNull(dayStar)) {
                                star.add(dayStar);
                            }
                        }
                        if (star.size() > 0) {
                            dayScheduleBean.setStar(Collections.min(star));
                        } else {
                            dayScheduleBean.setStar("");
                        }
                    }
                    //如果没有找到 就跳出循环
                    if(!isRemove){
                        break;
                    }
                }
                ca.add(Calendar.DATE, -1);
            }
            // 往后搜索
            ca.set(Calendar.YEAR, schedule.getYear());
            // Resets the calendar to the schedule's date, because the backward walk moved it.
            ca.set(Calendar.MONTH, schedule.getMonth() - 1);
            ca.set(Calendar.DATE, schedule.getDay());

            // Starting one day later keeps the schedule's own date out of this walk, since the
            // backward loop already cleared it. In the example above, this clears days 11 and 12
            // and stops at 13.
            ca.add(Calendar.DATE, 1);
            while (true) {
                ScheduleInfoBean dayScheduleBean = DayScheduleBeanCache_ZSS.INSTANCE.get(DateUtil.formatToYYMMDD(ca));
                if (dayScheduleBean == null) {
                    break;
                } else {
                    List<SchNewBean> schlist = dayScheduleBean.getSchNewBeanList();
                    if (schlist == null || schlist.size() <= 0) {
                        break;
                    }
                    boolean isRemove = false;
                    for (int i = schlist.size() - 1; i >= 0; i--) {
                        SchNewBean sch = schlist.get(i);
                        if (sch.getIsspan() == 1
                                && (id.equalsIgnoreCase(sch.getId()) || id.equalsIgnoreCase(sch.getSpan_ref() + ""))) {
                            isRemove = true;
                            schlist.remove(i);
                            break;
                        }
                    }
                    //更新star
                    if(isRemove){
                        List<String> star = new ArrayList<>();
                        for (SchNewBean dayScheduleBean12 : dayScheduleBean.getSchNewBeanList()) {
                            String dayStar = dayScheduleBean12.getStar();
                            if (StringUtil.isNotNull(dayStar)) {
                                star.add(dayStar);
                            }
                        }
                        if (star.size() > 0) {
                            dayScheduleBean.setStar(Collections.min(star));
                        } else {
                            dayScheduleBean.setStar("");
                        }
                    }
                    //如果没有找到 就跳出循环
                    if(!isRemove){
                        break;
                    }
                }
                ca.add(Calendar.DATE, 1);
            }
        } else {
            //非周期重复，和跨天日程
            List<ScheduleInfoBean> dayInfoList = new ArrayList<>();
            // Single-day path: the bucket for the schedule's actual date is the main target.
            // getActualYMD is used directly as the cache key, so it only finds a bucket when it
            // matches the formatToYYMMDD key format.
            ScheduleInfoBean dayBean1 = myMap.get(schedule.getActualYMD());
            if (dayBean1 != null && dayBean1.getSchNewBeanList() != null) {
                dayInfoList.add(dayBean1);
            }
            //每日提醒的日程也要看当天的缓存中是否有
            if (schedule.isIs_cd_tag() || schedule.getIs_cd() == 1) {
                // As in the span path, an is_cd schedule is also looked up in today's bucket. If
                // the actual date is today, the same bucket is listed twice, so up to two items
                // with this id can be removed from it.
                Calendar ca1 = Calendar.getInstance();
                String dayYMD1 = DateUtil.formatToYYMMDD(ca1);
                ScheduleInfoBean dayBean2 = myMap.get(dayYMD1);
                if (dayBean2 != null && dayBean2.getSchNewBeanList() != null) {
                    dayInfoList.add(dayBean2);
                }
            }

            for (int i = 0; i < dayInfoList.size(); i++) {
                ScheduleInfoBean dayScheduleBean = dayInfoList.get(i);
                if (dayScheduleBean != null && dayScheduleBean.getSchNewBeanList() != null) {
                    boolean isRemove = false;
                    for (int j = dayScheduleBean.getSchNewBeanList().size() - 1; j >= 0; j--) {
                        SchNewBean temp = dayScheduleBean.getSchNewBeanList().get(j);
                        // Items whose star is "j" are never removed here, even when their id
                        // matches.
                        if (StringUtil.equalsIgnoreCase(temp.getStar(), "j")) {
                            continue;
                        }
                        // Only the last match in each listed bucket is removed; the star is then
                        // recomputed the same way as in the recurring path.
                        if (StringUtil.equalsIgnoreCase(temp.getId(), schedule.getId())) {
                            dayScheduleBean.getSchNewBeanList().remove(j);
                            isRemove = true;
                            break;
                        }
                    }
                    //更新star
                    if(isRemove){
                        List<String> star = new ArrayList<>();
                        for (SchNewBean dayScheduleBean12 : dayScheduleBean.getSchNewBeanList()) {
                            String dayStar = dayScheduleBean12.getStar();
                            if (StringUtil.isNotNull(dayStar)) {
                                star.add(dayStar);
                            }
                        }
                        if (star.size() > 0) {
                            dayScheduleBean.setStar(Collections.min(star));
                        } else {
                            dayScheduleBean.setStar("");
                        }
                    }
                }
            }
        }

        EventBus eb = EventBus.getDefault();
        // This event carries the deleted schedule, while the annual-item methods post code 14 with
        // no payload. Every path reaches it except the early returns.
        EventBusModel em = new EventBusModel(14, schedule);
        eb.post(em);
    }

    /**
     * Removes the schedule in place from the list passed as myMap, using the same three-way choice
     * as deleteSchedule. It does not touch the cache or stars and posts no event.
     */
    public void deleteScheduleForList(List<SchNewBean> myMap, SchNewBean schedule){
        if (schedule == null) {
            // 传入对象为空时候异常处理
            return;
        }
        if (myMap == null) {
            return;
        }
        if (myMap.size() <= 0) {
            return;
        }
        if (schedule.getIsre() == 1) {
            // 周期性重复的日程 需要删除掉列表中的所有该日程
            for (int j = myMap.size() - 1; j >= 0; j--) {
                SchNewBean temp = myMap.get(j);
                if (StringUtil.equalsIgnoreCase(schedule.getId(), temp.getId())) {
                    myMap.remove(j);
                    continue;
                }
            }
        } else if (schedule.getIsspan() == 1) {
            //删除跨天日程的时候只需要获取跨天的id，然后删除就可以了
            String id = "";
            if (schedule.getSpan_ref() == 0) {
                id = schedule.getId();
            } else {
                id = schedule.getSpan_ref() + "";
            }
            if (StringUtil.isNull(id)) {
                return;
            }
            // Span: every item whose id or span_ref text equals the group id is removed. Unlike
            // the cache walk, the item's own isspan flag is not checked.
            for (int i = myMap.size() - 1; i >= 0; i--) {
                SchNewBean sch = myMap.get(i);
                if(StringUtil.equalsIgnoreCase(id, sch.getId()) || StringUtil.equalsIgnoreCase(id, sch.getSpan_ref() + "")){
                    myMap.remove(i);
                }
            }
        } else {
            //非周期重复，和跨天日程
            for (int i = myMap.size() - 1; i >= 0; i--) {
                SchNewBean temp = myMap.get(i);
                if (StringUtil.equalsIgnoreCase(schedule.getId(), temp.getId())) {
                    myMap.remove(i);
                    break;
                }
            }
        }
    }
}
