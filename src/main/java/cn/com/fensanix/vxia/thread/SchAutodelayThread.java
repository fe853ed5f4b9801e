/*
 * Moves auto-delayed schedules onto today. It reads the yanqi_set_choose preference and asks
 * CalendarDao for matching schedules for today's date. Each schedule's dates are rewritten and
 * saved, and a calendar refresh is broadcast only if at least one schedule was changed.
 */
package cn.com.fensanix.vxia.thread;

import android.content.Intent;

import cn.com.fensanix.vxia.base.MyApp;
import cn.com.fensanix.vxia.bean.SchNewBean;
import cn.com.fensanix.vxia.cache.MyPreference;
import cn.com.fensanix.vxia.db.CalendarDao;
import cn.com.fensanix.vxia.util.DateUtil;

import java.util.Calendar;
import java.util.List;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public class SchAutodelayThread extends Thread{
    @Override
    public void run(){
        CalendarDao calendarDao = new CalendarDao();
        MyPreference myPreference = MyPreference.getInstance();
        String yanqi_set_choose = myPreference.getStringValue("yanqi_set_choose", "");
        String todayDate = DateUtil.getTodayDate();
        List<SchNewBean> selections = calendarDao.getSchOnAutoDelay(yanqi_set_choose, todayDate);
        if (selections.size()>0){
            Calendar calendar = Calendar.getInstance();
            for (SchNewBean sch : selections) {
                sch.setSync_flag(0);
                // Start and end both become the millisecond value of today's date string parsed
                // with the pattern yyyy-MM-dd, so the schedule collapses to a single instant on
                // today.
                long mStartMills = DateUtil.StringToLong(todayDate, "yyyy-MM-dd");
                sch.setSt(String.valueOf(mStartMills));
                sch.setEt(String.valueOf(mStartMills));
                calendar.setTimeInMillis(mStartMills);
                sch.setYear(calendar.get(Calendar.YEAR));
                // Calendar.MONTH is zero-based, so March comes back as 2 and is stored as 3.
                sch.setMonth(calendar.get(Calendar.MONTH)+1);
                sch.setDay(calendar.get(Calendar.DAY_OF_MONTH));
                calendarDao.updateSchedule(sch.getId(), sch);
            }
            LocalBroadcastManager.getInstance(MyApp.applicationContext).sendBroadcast(new Intent("com.vxia.vxia.needToRefreshCalendarBecauseOfChooseWeekAgain"));
        }
    }
}
