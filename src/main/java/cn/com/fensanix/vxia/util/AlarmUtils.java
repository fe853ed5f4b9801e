package cn.com.fensanix.vxia.util;

import android.app.AlarmManager;
import android.app.KeyguardManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.os.Vibrator;

import cn.ZENTEVIA.calendar.bizs.calendars.LunarCalendar;
import cn.com.fensanix.vxia.activity.AlarmActivity;
import cn.com.fensanix.vxia.base.MyApp;
import cn.com.fensanix.vxia.bean.AlarmNewBean;
import cn.com.fensanix.vxia.bean.AnndayBean;
import cn.com.fensanix.vxia.bean.SchNewBean;
import cn.com.fensanix.vxia.bean.Todo2Bean;
import cn.com.fensanix.vxia.cache.CalendarCache;
import cn.com.fensanix.vxia.cache.MyPreference;
import cn.com.fensanix.vxia.controller.HXSDKHelper;
import cn.com.fensanix.vxia.db.AlarmDao;
import cn.com.fensanix.vxia.db.AnndaysDao;
import cn.com.fensanix.vxia.db.CalendarDao;
import cn.com.fensanix.vxia.db.Todo2Dao;
import cn.com.fensanix.vxia.manager.AlarmJobServiceManager;
import cn.com.fensanix.vxia.manager.BuglyManager;
import cn.com.fensanix.vxia.manager.LoginManager;
import cn.com.fensanix.vxia.manager.ThreadManager;

import app.calendar.CalendarManager;
import app.calendar.CalendarUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 闹钟类.
 */
public class AlarmUtils {

    /** 在主线程打开闹钟界面.
     * */
    private static Handler mHandler = new Handler(Looper.getMainLooper()) {
        // Only what == 1 is handled, and obj must be a two-element array of the Context and the
        // Intent to start. Posting here runs startActivity on the main looper even when the
        // reminder was processed on a worker thread.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    Object[] objects = (Object[]) msg.obj;
                    if (objects != null && objects.length == 2) {
                        ((Context) objects[0]).startActivity((Intent) objects[1]);
                    }
                    break;
            }
        }
    };

    /**
     * Number of days, starting today, that setScheduleMoreDaysAlarm scans when looking for days
     * that have schedules.
     */
    private static int alarm_days_count = 10; // 向后查找日程的天数

    /**
     * Monitor held for the whole of receiveAlarmReminderSync, so two reminders are never processed
     * at once and the check-then-delete on an alarm row is not interleaved.
     */
    private static Object receiveAlarmReminderObject = new Object();
    ///////////////////////////////通用方法/////////////////////////////////////////////////////////////////////////////////

    /**
     * 判断日程是否在提醒对应的那一天存在.
     */
    private static boolean HasTheScheduleInToday(SchNewBean schBean,
                                                 String alarmTime) {
        // Checks whether the schedule appears in the cached list for the day the reminder belongs
        // to, which is today plus the whole days of lead time; a null bean is never found.
        if (schBean == null) {
            return false;
        }

        int alarmDay = 0;
        // alarmTime is the lead in minutes. A lead of two hours or less counts as today, and
        // larger leads become whole days by integer division, e.g. 1440 gives 1, 2000 gives 1 and
        // 90 gives 0.
        int alarmTimeInt = IntegerUtil.parseInt(alarmTime, 0);
        if (alarmTimeInt > 2 * 60) {
            alarmDay = alarmTimeInt / 60 / 24;
        }
        Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR); // 获取当前年份
        int month = c.get(Calendar.MONTH) + 1;// 获取当前月份
        // Adding to DAY_OF_MONTH can give a value past the month's length, e.g. 31 + 1, and that
        // value is handed to the cache as is.
        int day = c.get(Calendar.DAY_OF_MONTH) + alarmDay;// 加上提前的天数
        List<SchNewBean> all = CalendarCache.INSTANCE.getAllCalendarList(year, month, day);
        if (all != null && all.size() > 0) {
            for (SchNewBean gm : all) {
                if (gm == null) {
                    continue;
                }
                // Ids are compared with equals; a null id throws, the exception is swallowed, and
                // that entry simply does not match.
                try {
                    if (gm.getId().equals(schBean.getId())) {
                        return true;
                    }
                } catch (Exception e) {
                }
            }
        }
        return false;
    }


    /**
     * Thin wrapper around the synchronous handler; it is the entry used by the worker thread
     * started in receiveAlarmReminder.
     */
    static void receiveAlarmReminderAsync(Context context, Bundle data) {
        receiveAlarmReminderSync(context, data);
    }

    public static boolean anndayNeedAlarm(AnndayBean anndayBean) {
        if (anndayBean == null) {
            return false;
        }
        return !StringUtil.isNull(anndayBean.getAlarm()) && anndayBean.getSync_flag() != 2;
    }

    /**
     * Called from the worker thread in setAllTypeAlarm, so the full rebuild runs off the calling
     * thread.
     */
    static void runSetAllTypeAlarmAction() {
        setAllTypeAlarmAction();
    }

    /**
     * 取消闹钟.
     */
    private static void cancelAlarm(Context context, int requestCode) {
        // Rebuilds a PendingIntent with the same action and request code used by setAlarmExact.
        // Extras are ignored when PendingIntents are matched, so this resolves to the armed alarm.
        if (context == null) {
            return;
        }
        try {
            PendingIntent sender = PendingIntent.getBroadcast(context,
                    requestCode, new Intent("ELITOR_CLOCK"),
                    PendingIntent.FLAG_UPDATE_CURRENT);

            // 清除闹钟
            AlarmManager am;
            am = (AlarmManager) context
                    .getSystemService(Context.ALARM_SERVICE);
            // Cancels both the AlarmManager entry and the PendingIntent itself, then the job with
            // the same id, because setAlarmExact arms the AlarmManager entry and the job side by
            // side.
            am.cancel(sender);
            sender.cancel();
            AlarmJobServiceManager.INSTANCE.cancelAlarmJob(requestCode);

        } catch (Exception e) {
            BuglyManager.INSTANCE.uploadExceptionToBugly(e);
        }
    }

    ////////////////////////////////闹钟通用//////////////////////////////////////////////////////////////////////////////
    // 注销闹钟

    /**
     * 清空type所有闹钟.
     */
    private static void clearTypeAlarm(int type) {
        // type -1 cancels every stored pid and empties the table; 0, 1 and 2 cancel and delete
        // only rows of that kind; any other value does nothing.
        AlarmDao dao = new AlarmDao();
        if (type == -1) {// 清空所有
            List<Integer> alarmAll = dao.getAlarmAll();
            if (alarmAll != null && alarmAll.size() > 0) {
                for (int i = 0; i < alarmAll.size(); i++) {
                    // System alarms are cancelled before the rows are deleted, since the pids
                    // needed as request codes are read from those rows.
                    cancelAlarm(MyApp.getMyApplicationContext(),alarmAll.get(i));
                }
            }
            dao.delAlarmAll();
        } else if (type == 0) {// 日程
            List<AlarmNewBean> alarmByType = dao.getAlarmByType(0);
            if (alarmByType != null && alarmByType.size() > 0) {
                for (int i = 0; i < alarmByType.size(); i++) {
                    cancelAlarm(MyApp.getMyApplicationContext(),alarmByType.get(i).getPid());
                }
            }
            dao.delAlarmByType(type);
        } else if (type == 1) {// 待办
            List<AlarmNewBean> alarmByType = dao.getAlarmByType(1);
            if (alarmByType != null && alarmByType.size() > 0) {
                for (int i = 0; i < alarmByType.size(); i++) {
                    cancelAlarm(MyApp.getMyApplicationContext(),alarmByType.get(i).getPid());
                }
            }
            dao.delAlarmByType(type);
        } else if (type == 2) {// 纪念日
            List<AlarmNewBean> alarmByType = dao.getAlarmByType(2);
            if (alarmByType != null && alarmByType.size() > 0) {
                for (int i = 0; i < alarmByType.size(); i++) {
                    cancelAlarm(MyApp.getMyApplicationContext(),alarmByType.get(i).getPid());
                }
            }
            dao.delAlarmByType(type);
        }
    }

    private static void clearTypeAnndayAlarm() {
        clearTypeAlarm(2);
    }

    private static void clearTypeScheduleAlarm() {
        clearTypeAlarm(0);
    }

    private static void clearTypeTodoAlarm() {
        clearTypeAlarm(1);
    }

    public static int getAlarmId(AlarmDao dao, int id, int type,
                                 int alarmOffSetInSeconds) {
        if (dao == null || id == 0) {
            return -1;
        }
        int pid = dao.getAlarm(id, type, alarmOffSetInSeconds);
        if (pid == -1) {// 不存在
            // 如果不存在,保存新的
            AlarmNewBean alarm = new AlarmNewBean();
            alarm.setCid(id);
            alarm.setType(type);
            alarm.setAlmtime(alarmOffSetInSeconds);
            pid = dao.saveAlarm(alarm);
        }
        return pid;
    }

    /**
     * 共通使用.
     * */
    public static String getAlarmStr(String almlst) {
        // Builds display text from a list of leads in minutes, e.g. "0,60,1440,90" gives
        // "准点提醒,提前1小时,提前1天,提前90分钟". An empty string, or one containing "-1" anywhere, gives "不提醒".
        String alarmstr = "";
        if (StringUtil.isNotNull(almlst) && !almlst.contains("-1")) {
            List<String> almlist = StringUtil.strToList(almlst);
            for (String alarm : almlist) {
                // Entries that do not parse become 0 and read as on-time.
                int alml = IntegerUtil.parseInt(alarm, 0);
                String temp = "";
                if (alml == 0) {
                    temp = "准点提醒";
                } else if (alml % 1440 == 0) {
                    temp = "提前" + (alml / 1440) + "天";
                } else if (alml % 60 == 0) {
                    temp = "提前" + (alml / 60) + "小时";
                } else {
                    temp = "提前" + alml + "分钟";
                }
                if (StringUtil.isNull(alarmstr)) {
                    alarmstr = temp;
                } else {
                    alarmstr += "," + temp;
                }
            }
        } else {
            alarmstr = "不提醒";
        }
        return alarmstr;
    }

    /**
     * Returns, as a millisecond string, the bean's reminder clock time placed on the date held in
     * c. For example, a start of 09:30 with c on a later day gives 09:30 of that day. c is
     * modified and left holding the result. Returns "" for null inputs, an empty start or any
     * exception.
     */
    public static String getRealAlarmTimeToSet(Calendar c, SchNewBean bean) {
        try {
            if (c == null || bean == null || StringUtil.isNull(bean.getSt())) {
                return "";
            }
            long alarmTimeInDay = 0;// 支持全天事件的提醒时间
            if (StringUtil.isNotNull(bean.getIsday())
                    && bean.getIsday().equalsIgnoreCase("1")) {// 全天事件
                String timeStr = String.format("%s %s",
                        DateUtil.longToString(bean.getSt(), "yyyy-MM-dd"),
                        MyPreference.getInstance().getDefaultTodoAlarm());
                alarmTimeInDay = DateUtil.StringToLong(timeStr,
                        "yyyy-MM-dd HH:mm");
            } else {
                alarmTimeInDay = LongUtil.parseLong(bean.getSt(), 0L);
            }
            // The date fields are read before setTimeInMillis overwrites c, so reusing one
            // Calendar across several beans keeps its date.
            int year = c.get(Calendar.YEAR); // 获取年份
            int month = c.get(Calendar.MONTH) + 1;// 获取月份
            int day = c.get(Calendar.DAY_OF_MONTH);// 获取日期
            c.setTimeInMillis(alarmTimeInDay);
            c.set(Calendar.YEAR, year);
            c.set(Calendar.MONTH, month - 1);// MONTH的取值范围是[0,11]所以要减1
            c.set(Calendar.DATE, day);
            return c.getTimeInMillis() + "";
        } catch (Exception e) {
            BuglyManager.INSTANCE.uploadExceptionToBugly(e);
        }
        return "";
    }

    /*
     * 提醒时间还没到时重新设定alarm
     * @param:type=0(schedule 日程)=1(todo 待办)=2(启用纪念日)
     * @param:alarm 日程提前的分钟数,其他类型以天为单位
     * @param:id
     */
    public static boolean isReSetAlarm(Context context, int type, long time,
                                       String alarm, String id) {
        // A zero time or an empty lead means the firing moment cannot be rebuilt, so nothing is
        // re-armed.
        if (time == 0 || StringUtil.isNull(alarm)) {
            return false;
        }
        boolean reSetAlarm = false;

        // For schedules the lead is in minutes, and for the other types it is in days. For
        // example, type 0 with alarm "30" gives time minus 1,800,000 ms, and type 1 with alarm "1"
        // gives time minus 86,400,000 ms.
        long realAlarmTime = time
                - (type == 0 ? (IntegerUtil.parseInt(alarm, 0)) : (IntegerUtil
                        .parseInt(alarm, 0) * 24 * 60)) * 60 * 1000L;

        // A reminder delivered before its real firing moment is armed again for that moment and
        // reported as true, which makes receiveAlarmReminderSync stop without alerting.
        if (realAlarmTime > System.currentTimeMillis()) {

            // 保存在数据库
            AlarmDao dao = new AlarmDao();
            int mJobId = getAlarmId(dao, IntegerUtil.parseInt(id, 0), 0,
                    IntegerUtil.parseInt(alarm, 0));
            if (mJobId == -1) {
                return reSetAlarm;
            }
            // The extras mirror those set by the schedulers, so the re-armed reminder is processed
            // the same way when it arrives.
            Intent intent = new Intent("ELITOR_CLOCK");
            intent.putExtra("mJobId", mJobId);
            intent.putExtra("id", id);
            intent.putExtra("userid", MyPreference.getInstance()
                    .getLoginUserId());
            intent.putExtra("type", type);
            intent.putExtra("alarm", alarm);
            intent.putExtra("time", time);
            setAlarmExact(mJobId, intent, context, realAlarmTime);
            reSetAlarm = true;
        }
        return reSetAlarm;
    }

    // 判断屏幕是否亮着
    public static boolean isScreenON(Context context) {
        // isInteractive reports whether the device is awake for user interaction, which serves
        // here as "screen on".
        PowerManager mPowerManager = (PowerManager) context
                .getSystemService(Context.POWER_SERVICE);
        return mPowerManager.isInteractive();
    }

    /**
     * A schedule gets no reminder when it has no start, no lead list, a lead list containing "-1",
     * sync flag 2, the ended flag, or a positive span_ref. A null bean returns false.
     */
    public static boolean needToCancelAlarm(SchNewBean bean) {
        if (bean == null) {
            return false;
        }
        return StringUtil.isNull(bean.getSt())
                || StringUtil.isNull(bean.getAlm_lst())
                || bean.getAlm_lst().contains("-1")
                || bean.getSync_flag() == 2
                || bean.getIsend() == 1
                || bean.getSpan_ref() > 0;
    }

    /**
     * Applies needToCancelAlarm first. The reminder is then also dropped if today's firing time
     * cannot be computed, if more than 30 minutes have passed since it, or if the schedule is
     * missing from the cached list for its day. Any exception is logged and the reminder is kept.
     */
    public static boolean needToCancelAlarmWhenAlarmReceiverArrived(SchNewBean schbean, String alarm) {
        try {
            if (needToCancelAlarm(schbean)) {
                return true;
            }
            String alarmtime = getRealAlarmTimeToSet(Calendar.getInstance(), schbean);
            if (StringUtil.isNull(alarmtime)) {
                return true;
            }
            Long t = Long.parseLong(alarmtime) + 1800 * 1000;// 最迟闹钟提醒后半小时也是有效的
            if (System.currentTimeMillis() > t) {// 以闹钟时间推算
                return true;
            }
            if (!HasTheScheduleInToday(schbean, alarm)) {// 是否存在今日
                return true;
            }
        } catch (Exception e) {
            BuglyManager.INSTANCE.uploadExceptionToBugly(e);
        }
        return false;
    }


    ////////////////////////////////闹钟接受提醒//////////////////////////////////////////////////////////////////////////

    /**
     * 接收非信鸽提醒.
     */
    public static void receiveAlarmReminder(final Context context, final Bundle data) {
        // From the main thread the work is handed to a worker, keeping database access and the
        // wait on the monitor off it; callers on other threads run synchronously.
        if (AppUtils.isOnMainThread()){
            new ThreadManager.MyCommonThread(){
                @Override
                public void onMySynchronousTask() {
                    super.onMySynchronousTask();
                    AlarmUtils.receiveAlarmReminderAsync(context,data);
                }
            }.start();
        }else {
            receiveAlarmReminderSync(context,data);
        }
    }

    /**
     * 接收非信鸽提醒.
     */
    private static void receiveAlarmReminderSync(Context context, Bundle data) {
        // Runs one reminder end to end under the monitor: check the user, consume its AlarmDao
        // row, re-validate the item, re-arm it if early, then alert.
        synchronized (receiveAlarmReminderObject) {
            if (context == null || data == null) {
                return;
            }
            String userid = data.getString("userid");
            // Reminders armed for another account, or arriving while logged out, are dropped
            // without touching the alarm table.
            if (StringUtil.isNotNull(MyPreference.getInstance().getLoginUserId())
                    && userid != null
                    && StringUtil.isStrEqual(userid, MyPreference.getInstance()
                    .getLoginUserId())) {

                int mJobId = data.getInt("mJobId", -1);
                int type = data.getInt("type", 0);
                String id = data.getString("id");
                String alarm = data.getString("alarm");
                AlarmNewBean alarmBean = null;

                // A reminder carrying a pid proceeds only while its row exists, and the row is
                // deleted here. A second delivery with the same pid, e.g. from the job armed
                // alongside the alarm, therefore finds nothing and returns, as does one whose row
                // was cleared.
                if (mJobId != -1) {
                    AlarmDao dao = new AlarmDao();
                    alarmBean = dao.getAlarmByPid(mJobId);
                    if (alarmBean == null) { // 如果不存在该闹钟,则退出
                        return;
                    } else {
                        dao.delAlarmByPid(mJobId);
                    }
                } else if (StringUtil.isNotNull(id)) {
                    // Without a pid, the row is removed by item id, type and lead instead;
                    // unparsable values become -1.
                    AlarmDao dao = new AlarmDao();
                    dao.delAlarmByCidAndAlarm(
                            IntegerUtil.parseInt(id, -1), type,
                            IntegerUtil.parseInt(alarm, -1));
                }

                // 执行闹钟
                Intent intent = null;
                // The id check comes after the row cleanup, so the row is still removed when the
                // id is missing.
                if (StringUtil.isNull(id)) {
                    return;
                }
                intent = new Intent(context, AlarmActivity.class);

                // 时间
                long time = data.getLong("time", 0);
                SchNewBean bean = new SchNewBean();
                if (type == 1) {// type=0(schedule 日程),=1(todo 待办),=2(启用纪念日)
                    // 待办
                    Todo2Bean todo2Bean = new Todo2Dao().getTodoOne(IntegerUtil.parseInt(id, 0));
                    if (todo2Bean == null || !todoNeedAlarm(todo2Bean)) {
                        return;
                    }
                    if (time > 0) {// 可以确定提醒时间
                        Calendar cl = Calendar.getInstance();
                        cl.setTimeInMillis(time);
                        if (!CalendarUtils.isTodayCalendar(cl)) {// 不是今天,则告警中的待办不显示
                            return;
                        }
                        if (System.currentTimeMillis() - time > 30 * 60 * 1000) {// 最迟闹钟提醒后半小时也是有效的
                            return;
                        }
                    }
                    intent.putExtra("type", 1);
                    intent.putExtra("bean", todo2Bean);

                } else if (type == 2) {
                    // 纪念日
                    AnndayBean anndayBean = new AnndaysDao().getAnndaysOne(id);
                    // anndayNeedAlarm also rejects a null bean, and the same today and 30-minute
                    // checks then apply to the anniversary's base moment.
                    if (!anndayNeedAlarm(anndayBean)) {
                        return;
                    }
                    if (time > 0) {// 可以确定提醒时间
                        Calendar cl = Calendar.getInstance();
                        cl.setTimeInMillis(time);
                        if (!CalendarUtils.isTodayCalendar(cl)) {// 不是今天,则告警中的纪念日不显示
                            return;
                        }
                        if (System.currentTimeMillis() - time > 30 * 60 * 1000) {// 最迟闹钟提醒后半小时也是有效的
                            return;
                        }
                    }
                    intent.putExtra("type", 2);
                    intent.putExtra("bean", anndayBean);
                } else {
                    // 日程
                    // 数据库查找
                    CalendarDao calendar = new CalendarDao(context);
                    bean = calendar.getSchOne(id);
                    if (bean == null) {
                        return;
                    }

                    // 今天在结束标记日中则标记为已结束
                    String markMonth = bean.getMark_day();
                    Calendar c = Calendar.getInstance();
                    String day = String.format("%d-%02d-%02d",
                            c.get(Calendar.YEAR),
                            c.get(Calendar.MONTH) + 1,
                            c.get(Calendar.DAY_OF_MONTH));
                    if (StringUtil.isNotNull(markMonth)
                            && markMonth.contains(day)) {// 标识最后结束日
                        bean.setIsend(1);
                    } else {
                        bean.setIsend(0);
                    }
                    if (needToCancelAlarmWhenAlarmReceiverArrived(bean,
                            alarm)) {
                        return;
                    }
                    // 最终判断提醒时间
                    String alarmtime = getRealAlarmTimeToSet(Calendar.getInstance(), bean);
                    if (StringUtil.isNull(alarmtime)) {
                        return;
                    }
                    bean.setSt(alarmtime);
                    intent.putExtra("type", 0);
                    intent.putExtra("bean", bean);
                }

                // 处理重设提醒
                if (isReSetAlarm(context, type, time, alarm, id)) {
                    return;
                }
                intent.putExtra("alarm", alarm);
                intent.putExtra("time", time);
                // 响铃设置
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_SINGLE_TOP);

                // When the moveTaskToBack preference is set, or the keyguard restricts input, the
                // full AlarmActivity is opened. Otherwise the user gets only vibration and, for
                // schedules, a toast.
                boolean isMoveTaskToBack = MyPreference.getInstance()
                        .getBooleanValue("moveTaskToBack",
                                false);
                // 设置铃声及震动
                KeyguardManager km = (KeyguardManager) context
                        .getSystemService(Context.KEYGUARD_SERVICE);
                if (!isMoveTaskToBack && (km == null
                        || !km.inKeyguardRestrictedInputMode())) {
                    // 设置铃声及震动
                    AudioManager audiomanager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
                    final int ringerMode = audiomanager.getRingerMode();
                    // Vibrates for 3000 ms only when the ringer is not silent and the vibrate
                    // setting is on; failures here are ignored so the toast still shows.
                    if (ringerMode != AudioManager.RINGER_MODE_SILENT) { // 不是静音就提醒
                        try {
                            if (HXSDKHelper.getInstance().getModel().getSettingMsgVibrate()) {
                                Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
                                vibrator.vibrate(3000);
                            }
                        } catch (Exception e) {
                        }
                    }

                    if (type == 0) {
                        long now = Calendar.getInstance().getTimeInMillis();
                        // Minutes from now until the rebuilt start, with an unparsable st falling
                        // back to now. For example, 150 gives "下一日程2小时后开始" and 45 gives
                        // "下一日程45分钟后开始", while 0, negatives or Integer.MAX_VALUE keep the default
                        // text.
                        long howLong = CalendarManager.getInstance().minutesBetween(now, LongUtil.parseLong(bean.getSt(), now));
                        String toastStr = "下一日程即将开始";
                        if(howLong == Integer.MAX_VALUE || howLong <= 0){
                            toastStr = "下一日程即将开始";
                        }else if(howLong >= 60){
                            toastStr = "下一日程" + howLong/60 + "小时后开始";
                        }else{
                            toastStr = "下一日程" + howLong + "分钟后开始";
                        }
                        ToastUtil.show(context, toastStr, 1);
                    }
                    // 如果手机没有锁屏或者无锁,则不弹出闹钟界面
                } else {
                    // Context and Intent travel as a two-element array, the shape mHandler checks
                    // before calling startActivity.
                    Message msg = Message.obtain();
                    msg.obj = new Object[]{context, intent};
                    msg.what = 1;
                    mHandler.sendMessage(msg);
                }
            }
        }
    }

    ////////////////////////////////设置闹钟//////////////////////////////////////////////////////////////////////////////

    /**
     * 精确设置闹钟.
     */
    public static void setAlarmExact(int mJobId, Intent intent,
                                     Context context, Long time) {
        // Arms the reminder twice under the same pid: an exact RTC_WAKEUP alarm allowed to fire in
        // idle mode, and a job through AlarmJobServiceManager carrying the same extras. Each is in
        // its own try, so a failure in one still arms the other.
        try {
            AlarmManager am;
            am = (AlarmManager) context
                    .getSystemService(Context.ALARM_SERVICE);
            // FLAG_UPDATE_CURRENT replaces the extras of an existing PendingIntent with this
            // request code, so re-arming a pid updates that alarm instead of adding a second one.
            PendingIntent sender = PendingIntent.getBroadcast(context,
                    mJobId, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            am.setExactAndAllowWhileIdle(
                    AlarmManager.RTC_WAKEUP,
                    time, sender);
        } catch (Exception e) {
            BuglyManager.INSTANCE.uploadExceptionToBugly(e);
        }

        try {
            AlarmJobServiceManager.INSTANCE.addAlarmJob(mJobId,
                    intent.getExtras(), time);
        } catch (Exception e) {
            BuglyManager.INSTANCE.uploadExceptionToBugly(e);
        }
    }

    ////////////////////////////////日程闹钟//////////////////////////////////////////////////////////////////////////////

    /**
     * 启动闹钟.
     */
    public static void setAlarmForOne(Context context, SchNewBean schbean) {
        // 只有自己的日程才需要提醒
        if (schbean == null
                || StringUtil.isNull(schbean.getAlarmTime())
                || schbean.getUserid() == 0
                || schbean.getUserid() != IntegerUtil.valueOf(MyPreference
                .getInstance().getLoginUserId(), 0)) {
            return;
        }
        // Each lead in Alm_lst is a number of minutes before getAlarmTime, which must already hold
        // the firing clock time set by getRealAlarmTimeToSet. For example, 10:00 with lead "15"
        // fires at 09:45.
        List<String> alarmList = StringUtil.strToList(schbean.getAlm_lst());
        AlarmDao dao = new AlarmDao();
        for (String alarm : alarmList) {
            Long alarmTime = Long.parseLong(schbean.getAlarmTime()) - IntegerUtil.parseInt(alarm, 0) * 60 * 1000L;
            // Only firings strictly after now and within 3 days (259,200,000 ms, which fits in an
            // int) are armed.
            if (alarmTime > System.currentTimeMillis()
                    && alarmTime <= System.currentTimeMillis() + 3 * 24 * 3600 * 1000) {// 只设定3天内的
                // An id that does not parse becomes 0, which makes getAlarmId return -1 and skips
                // the lead.
                int mJobId = getAlarmId(dao, IntegerUtil.parseInt(schbean.getId(), 0),
                        0, IntegerUtil.parseInt(alarm, 0));
                if (mJobId == -1) {
                    continue;
                }
                Intent pintent = new Intent("ELITOR_CLOCK");
                pintent.putExtra("mJobId", mJobId);
                pintent.putExtra("id", schbean.getId());
                pintent.putExtra("userid", MyPreference.getInstance()
                        .getLoginUserId());
                pintent.putExtra("type", 0);
                pintent.putExtra("alarm", alarm);
                // time carries the schedule's clock time rather than the firing time; isReSetAlarm
                // subtracts the lead from it again on arrival.
                pintent.putExtra("time", Long.parseLong(schbean.getAlarmTime()));
                setAlarmExact(mJobId, pintent, context, alarmTime);
            }
        }
    }

    /**
     * 启动闹钟.
     */
    public static void setAllTypeAlarm() {
        // Does nothing when logged out; otherwise the rebuild runs on a worker thread.
        if(LoginManager.INSTANCE.isLogined()){
            new ThreadManager.MyCommonThread(){
                @Override
                public void onMySynchronousTask() {
                    super.onMySynchronousTask();
                    runSetAllTypeAlarmAction();
                }
            }.start();
        }
    }

    private static void setAllTypeAlarmAction() {
        // The shared lock keeps two rebuilds from interleaving their clear and set phases.
        synchronized (lock) {
            Context context = MyApp.getMyApplicationContext();
            if (context != null) {
                // Clearing everything first cancels reminders of items that changed or no longer
                // qualify; the set phase then creates fresh rows and pids through getAlarmId.
                clearTypeAlarm(-1);
                setTypeScheduleAlarm();
                setTypeTodoAlarm();
                setTypeAnndayAlarm();
            }
        }
    }

    ////////////////////////////////纪念日闹钟//////////////////////////////////////////////////////////////////////////////

    /**
     * 设置已启用纪念日的闹钟.
     */
    public static void setAnndaysAlarm() {
        Context context = MyApp.getMyApplicationContext();
        if (context == null) {
            return;
        }
        AnndaysDao anndaysDao = new AnndaysDao();
        // Every stored anniversary is considered, and those failing anndayNeedAlarm are skipped.
        List<AnndayBean> anndayList = anndaysDao.getAnndaysList();
        for (AnndayBean bean : anndayList) {
            if (!anndayNeedAlarm(bean)) {
                continue;
            }
            setAnndaysAlarmAction(context,bean);
        }
    }

    /**
     * 启用纪念日设定闹钟.
     */

    public static void setAnndaysAlarmAction(Context context,AnndayBean bean) {
        if(context == null || bean == null){
            return;
        }
        Calendar c = Calendar.getInstance();
        String timeStr = "";

        // A solar anniversary uses this year's solar month and day.
        if (bean.getIslunar() == 0) {// 阳历
            String birthday = String.format("%d-%02d-%02d", // 今年的纪念日
                    c.get(Calendar.YEAR), bean.getMonth(), bean.getDay());
            timeStr = birthday;
        } else {// 阴历
            // For a lunar anniversary, today is first converted to a lunar date to find the
            // current lunar year. The stored lunar month, day and leap flag in that year are then
            // converted back to a solar date. If today's conversion returns null, the solar year
            // is used as the lunar year.
            int lunarYear = c.get(Calendar.YEAR);
            int lunarMonth = c.get(Calendar.MONTH) + 1;
            int lunarDay = c.get(Calendar.DAY_OF_MONTH);
            LunarCalendar ld = LunarCalendar.INSTANCE;
            int[] lunatDate = ld.getLunarDateBySolarDate(lunarYear, lunarMonth, lunarDay);
            if (lunatDate != null) {
                lunarYear = lunatDate[0];
            }
            int[] solarDateByLunarDate = ld.getSolarDateByLunarDate(lunarYear,
                    bean.getMonth(), bean.getDay(), bean.getLeap_month());
            timeStr = String.format("%d-%02d-%02d", solarDateByLunarDate[0],
                    solarDateByLunarDate[1], solarDateByLunarDate[2]);
        }
        if (StringUtil.isNull(timeStr)) {
            return;
        }
        long anndayTime = DateUtil.StringToLong(String.format("%s %s", timeStr,
                        MyPreference.getInstance().getDefaultTodoAlarm()),
                "yyyy-MM-dd HH:mm");
        AlarmDao dao = new AlarmDao();
        List<String> almList = StringUtil.strToList(bean.getAlarm());
        for (String alarm : almList) {
            // Each lead is armed in its own try, so one bad entry does not stop the rest.
            try {
                // Leads are whole days, e.g. "3" fires 259,200,000 ms before the base moment. Only
                // firings within the next 7 days are armed, so a date already past this year arms
                // nothing.
                long alarmTime = anndayTime
                        - IntegerUtil.parseInt(alarm, 0) * 24 * 3600
                        * 1000L;
                if (alarmTime > System.currentTimeMillis()
                        && alarmTime <= System.currentTimeMillis() + 7 * 24 * 3600 * 1000) {// 只设定7天内的

                    // An unparsable pkid becomes 0, so getAlarmId returns -1 and the lead is
                    // skipped.
                    int mJobId = getAlarmId(dao, IntegerUtil.parseInt(bean.getPkid(), 0), 2,
                            IntegerUtil.parseInt(alarm, 0));
                    if (mJobId == -1) {
                        continue;
                    }
                    Intent intent = new Intent("ELITOR_CLOCK");
                    intent.putExtra("mJobId", mJobId);
                    intent.putExtra("id", bean.getPkid());
                    intent.putExtra("userid", MyPreference.getInstance()
                            .getLoginUserId());
                    intent.putExtra("type", 2);
                    intent.putExtra("alarm", alarm);
                    intent.putExtra("time", anndayTime);
                    setAlarmExact(mJobId, intent, context, alarmTime);
                }
            } catch (Exception e) {
                BuglyManager.INSTANCE.uploadExceptionToBugly(e);
            }
        }
    }

    ////////////////////////////////其他类闹钟//////////////////////////////////////////////////////////////////////////////
    /**
     * 在往后 alarm_days_count 天内,找出最先有日程的四天,为这些日程设置闹钟.
     */
    public static void setScheduleMoreDaysAlarm() {
        Context context = MyApp.getMyApplicationContext();
        if (context == null) {
            return;
        }
        Calendar c = Calendar.getInstance();
        List<SchNewBean> list0 = new ArrayList<>();
        List<SchNewBean> list1 = new ArrayList<>();
        List<SchNewBean> list2 = new ArrayList<>();
        List<SchNewBean> list3 = new ArrayList<>();
        Calendar createCalone = null;
        Calendar createCaltwo = null;
        Calendar createCalthree = null;
        Calendar createCalfour = null;
        // Walks forward one day at a time from today. The first four days with a non-empty cached
        // list fill list0 to list3 in order, each paired with a Calendar set to that date, and the
        // walk stops at the fourth.
        for (int i = 0; i < alarm_days_count; i++) {
            List<SchNewBean> list = CalendarCache.INSTANCE.getAllCalendarList(
                    c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1,
                    c.get(Calendar.DAY_OF_MONTH));
            if (list != null && list.size() > 0) {
                if (list0.size() <= 0) {
                    list0.addAll(list);
                    // getInstance keeps the current time of day and only the date is copied;
                    // getRealAlarmTimeToSet later replaces the time.
                    createCalone = Calendar.getInstance();
                    createCalone.set(Calendar.YEAR, c.get(Calendar.YEAR));
                    createCalone.set(Calendar.MONTH, c.get(Calendar.MONTH));
                    createCalone.set(Calendar.DATE, c.get(Calendar.DATE));
                } else if (list1.size() <= 0) {
                    list1.addAll(list);
                    createCaltwo = Calendar.getInstance();
                    createCaltwo.set(Calendar.YEAR, c.get(Calendar.YEAR));
                    createCaltwo.set(Calendar.MONTH, c.get(Calendar.MONTH));
                    createCaltwo.set(Calendar.DATE, c.get(Calendar.DATE));
                } else if (list2.size() <= 0) {
                    list2.addAll(list);
                    createCalthree = Calendar.getInstance();
                    createCalthree.set(Calendar.YEAR, c.get(Calendar.YEAR));
                    createCalthree.set(Calendar.MONTH, c.get(Calendar.MONTH));
                    createCalthree.set(Calendar.DATE, c.get(Calendar.DATE));
                } else if (list3.size() <= 0) {
                    list3.addAll(list);
                    createCalfour = Calendar.getInstance();
                    createCalfour.set(Calendar.YEAR, c.get(Calendar.YEAR));
                    createCalfour.set(Calendar.MONTH, c.get(Calendar.MONTH));
                    createCalfour.set(Calendar.DATE, c.get(Calendar.DATE));
                    break;
                }
            }
            c.add(Calendar.DATE, 1);
        }
        // Days are armed in reverse order of discovery. Each bean's clock time is moved onto its
        // day, and setAlarmForOne then applies its 3-day window, so days found further ahead may
        // arm nothing.
        if (createCalfour != null) {
            for (SchNewBean bean : list3) {
                // Beans rejected by needToCancelAlarm or tagged with is_cd_tag are skipped.
                if (bean == null || needToCancelAlarm(bean) || bean.isIs_cd_tag()) {
                    continue;
                }
                // 最终判断提醒时间
                String alarmtime = getRealAlarmTimeToSet(createCalfour, bean);
                bean.setAlarmTime(alarmtime);
                setAlarmForOne(context, bean);
            }
        }
        if (createCalthree != null) {
            for (SchNewBean bean : list2) {
                if (bean == null || needToCancelAlarm(bean) || bean.isIs_cd_tag()) {
                    continue;
                }
                // 最终判断提醒时间
                String alarmtime = getRealAlarmTimeToSet(createCalthree, bean);
                bean.setAlarmTime(alarmtime);
                setAlarmForOne(context, bean);
            }
        }
        if (createCaltwo != null) {
            for (SchNewBean bean : list1) {
                if (bean == null || needToCancelAlarm(bean) || bean.isIs_cd_tag()) {
                    continue;
                }
                // 最终判断提醒时间
                String alarmtime = getRealAlarmTimeToSet(createCaltwo, bean);
                bean.setAlarmTime(alarmtime);
                setAlarmForOne(context, bean);
            }
        }
        if (createCalone != null) {
            for (SchNewBean bean : list0) {
                if (bean == null || needToCancelAlarm(bean) || bean.isIs_cd_tag()) {
                    continue;
                }
                // 最终判断提醒时间
                String alarmtime = getRealAlarmTimeToSet(createCalone, bean);
                bean.setAlarmTime(alarmtime);
                setAlarmForOne(context, bean);
            }
        }
    }

    ////////////////////////////////待办闹钟//////////////////////////////////////////////////////////////////////////////

    public static void setTodoAlarm() {
        Context context = MyApp.getMyApplicationContext();
        if (context == null) {
            return;
        }
        Todo2Dao todoDao = new Todo2Dao();
        List<Todo2Bean> todos = todoDao.getTodoAllListByisend("1", "m",
                "DESC", -1, 0);
        for (Todo2Bean todo2Bean : todos) {
            if (!todoNeedAlarm(todo2Bean)) {
                continue;
            }
            setTodoAlarmForOne(context, todo2Bean);
        }
    }

    /**
     * 启动单次待办闹钟.
     */
    public static void setTodoAlarmForOne(Context context, Todo2Bean todo2Bean) {
        if (todo2Bean == null || StringUtil.isNull(todo2Bean.getEtm()) || StringUtil.isNull(todo2Bean.getAlm_lst())) {
            return;
        }
        long todoAlarmTime = DateUtil.StringToLong(String.format("%s %s", todo2Bean.getEtm(),
                        MyPreference.getInstance().getDefaultTodoAlarm()),
                "yyyy-MM-dd HH:mm");
        AlarmDao dao = new AlarmDao();
        List<String> almList = StringUtil.strToList(todo2Bean.getAlm_lst());
        for (String alarm : almList) {
            try {
                long alarmTime = todoAlarmTime
                        - (IntegerUtil.parseInt(alarm, 0)) * 24 * 3600
                        * 1000L;
                // Only firings after now and within 14 days (1,209,600,000 ms, still within int
                // range) are armed.
                if (alarmTime > System.currentTimeMillis()
                        && alarmTime <= System.currentTimeMillis() + 14 * 24 * 3600 * 1000) {// 只设定14天内的
                    int mJobId = getAlarmId(dao, todo2Bean.getPkid(), 1,
                            IntegerUtil.parseInt(alarm, 0));
                    if (mJobId == -1) {
                        continue;
                    }
                    Intent intent = new Intent("ELITOR_CLOCK");
                    intent.putExtra("mJobId", mJobId);
                    // id is sent as a string, which receiveAlarmReminderSync reads and parses back
                    // to an int.
                    intent.putExtra("id", String.valueOf(todo2Bean.getPkid()));
                    intent.putExtra("userid", MyPreference.getInstance()
                            .getLoginUserId());
                    intent.putExtra("type", 1);
                    intent.putExtra("alarm", alarm);
                    // time holds the base moment, which the receiver compares against today and
                    // the 30-minute window.
                    intent.putExtra("time", todoAlarmTime);
                    setAlarmExact(mJobId, intent, context, alarmTime);
                }
            } catch (Exception e) {
                BuglyManager.INSTANCE.uploadExceptionToBugly(e);
            }
        }
    }

    /**
     * 设置纪念日的闹钟.
     */
    private static void setTypeAnndayAlarm() {
        setAnndaysAlarm();
    }

    private static void setTypeScheduleAlarm() {
        setScheduleMoreDaysAlarm();
    }

    private static void setTypeTodoAlarm() {
        setTodoAlarm();
    }

    /**
     * Monitor for setAllTypeAlarmAction. It is separate from receiveAlarmReminderObject, so a
     * reminder can be received while a rebuild is in progress.
     */
    static private final Object lock = new Object();

    public static boolean todoNeedAlarm(Todo2Bean bean) {
        if (bean == null) {
            return false;
        }
        return !StringUtil.isNull(bean.getEtm())
                && !StringUtil.isNull(bean.getAlm_lst())
                && !bean.getAlm_lst().contains("-1")
                && bean.getSync_flag() != 2
                && !"2".equalsIgnoreCase(bean.getIsend())
                && bean.getFromNowCountDays() != -2147483647
                && bean.getFromNowCountDays() >= 0;
    }
}
