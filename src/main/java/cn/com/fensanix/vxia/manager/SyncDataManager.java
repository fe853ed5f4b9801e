/*
 * Pulls server data into local tables at most once per calendar day and then redraws the calendar
 * if anything changed. SyncAll is the entry point. It schedules a timer task that starts one sync
 * per table, hands each the same CountDownLatch, and waits up to five minutes for the latch to
 * reach zero. Each per-table method counts the latch down itself when it starts no work (no
 * network, or the table's version row stops it), and otherwise passes the latch on to the sync
 * object. Preference flags carry state between steps: the date of the last full run, a finish
 * flag, and refresh flags that are reset before the pulls and read after them.
 */
package cn.com.fensanix.vxia.manager;

import android.content.Context;
import android.os.Looper;

import cn.com.fensanix.vxia.activity.MainActivity;
import cn.com.fensanix.vxia.bean.VerControlBean;
import cn.com.fensanix.vxia.cache.MyPreference;
import cn.com.fensanix.vxia.db.VersionControlDao;
import cn.com.fensanix.vxia.server.DoTodo2;
import cn.com.fensanix.vxia.server.SyncAnndaysToLocal;
import cn.com.fensanix.vxia.server.SyncData;
import cn.com.fensanix.vxia.server.SyncHolidayToLocal;
import cn.com.fensanix.vxia.server.SyncTeamToLocal;
import cn.com.fensanix.vxia.server.SyncTodo2ToLocal;
import cn.com.fensanix.vxia.server.SyncTodoToLocal;
import cn.com.fensanix.vxia.server.SyncTodotypeToLocal;
import cn.com.fensanix.vxia.server.SyncUsersToLocal;
import cn.com.fensanix.vxia.server.VisitiorsNewSchAndTodo;
import cn.com.fensanix.vxia.util.DialogUtil;
import cn.com.fensanix.vxia.util.NetWorkUtil;
import cn.com.fensanix.vxia.util.StringUtil;

import app.calendar.CalendarManager;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 *
 * @ClassName: SyncDataManager
 * @Description: 同步数据管理类
 */

public class SyncDataManager extends BaseManager {
    /**
     * Single shared instance, built on the first getInstance call.
     */
    private static SyncDataManager mSyncDataManager;

    /**
     * 同步新事件和todo
     */
    private void NewSchAndTodo(Context context, CountDownLatch countDownLatch) {
        // The work runs on a new thread, so the latch passed in is the only way the waiting caller
        // learns it has ended.
        new Thread(new Runnable() {
            public void run() {
                try {
                    VisitiorsNewSchAndTodo vnst = new VisitiorsNewSchAndTodo(context);
                    vnst.newSchAndTodo(countDownLatch);
                } catch (Exception e) {
                    // When newSchAndTodo throws, the latch is counted down here so the waiter in
                    // SyncAll is released at once instead of after its five-minute timeout. The
                    // error is then printed and sent through BuglyManager.
                    if (countDownLatch!=null){
                        countDownLatch.countDown();
                    }
                    e.printStackTrace();
                    BuglyManager buglyManager = BuglyManager.INSTANCE;
                    buglyManager.uploadExceptionToBugly(e);
                }
            }
        }).start();
    }

    /**
     * Returns the shared instance, creating it on first use.
     */
    public static SyncDataManager getInstance() {
        if (mSyncDataManager == null) {
            mSyncDataManager = new SyncDataManager();
        }
        return mSyncDataManager;
    }


    /**
     * 同步本地全部数据
     *
     * @param context
     * @param admin_grp_lst
     */
    public void SyncAll(final Context context, final String admin_grp_lst) {
        //首先判断是不是今天第一次同步
        String pre = MyPreference.getInstance().getStringValue("SYNCAll_DATE");//有值就是今天的日期，这样就可以限制一天只运行一次
        if (!StringUtil.isNull(pre) && pre.equalsIgnoreCase(CalendarManager.getInstance().getTodayDate())) {
            // 如果版本升级了，数据库照样升级为可以显示待办事项。

            Timer timer = new Timer();
            // Runs on the Timer's own thread one second after scheduling. Looper.prepare gives
            // that thread a Looper, which code that creates a Handler for the current thread
            // needs.
            TimerTask task = new TimerTask() {
                public void run() {
                    Looper.prepare();
                    Boolean hasTodo =
                            MyPreference.getInstance().getBooleanValue("hasDoWidthToDo2ForVersionChange", false);
                    // The version-change step runs only while hasDoWidthToDo2ForVersionChange is
                    // false. Once it has run, the flag is set true, and the calendar is redrawn if
                    // MainActivity is alive.
                    if (!hasTodo) {
                        DoTodo2.doWidthToDo2ForVersionChange(null);
                        MyPreference.getInstance().setBooleanValue("hasDoWidthToDo2ForVersionChange", true);
                        MainActivity mainA = MainActivity.instance;
                        if (mainA != null) {
                            mainA.RefreshCalendar(null);
                        }
                    }
                }
            };
            timer.schedule(task, 1000);
        } else {
            // 今天初始化了,标记flag为今天初始化了
            MyPreference.getInstance().setStringValue("SYNCAll_DATE", CalendarManager.getInstance().getTodayDate());
            // Today's date is already stored above, so another SyncAll call today takes the
            // same-day branch even while this run is still going. SYNCAll_FINISH stays false until
            // the task sets it true, with or without network.
            MyPreference.getInstance().setBooleanValue("SYNCAll_FINISH", false);


            Timer timer = new Timer();
            TimerTask task = new TimerTask() {
                public void run() {
                    // Without network nothing is pulled, and the run is marked finished at once in
                    // the else branch.
                    if (NetWorkUtil.netState(context)) {

                        DialogUtil.showLoadingDialog(context, true, true);

                        Looper.prepare();
                        //数据同步开始，同步一切有的数据，弹出同步转圈。
                        MyPreference.getInstance().setBooleanValue("SYNCAll_FINISH", false);
                        // The refresh flags start false for this run, so the final check only sees
                        // what this run's steps set.
                        MyPreference.getInstance().setBooleanValue("SYNCAll_NEED_REFRESH_ANNDAY", false);
                        MyPreference.getInstance().setBooleanValue("SYNCAll_NEED_REFRESH_HOLIDAY", false);
                        MyPreference.getInstance().setBooleanValue("SYNCAll_NEED_REFRESH_SCHEDULE", false);

                        boolean hasTeamSysn = MyPreference.getInstance().getBooleanValue("STSTUS_HAS_SYSN_TEAM", false);
                        String userid = MyPreference.getInstance().getLoginUserId();
                        boolean isVisitors = LoginManager.INSTANCE.isVisitorsLogin();
                        // The latch count matches the number of sync calls started below. Visitors
                        // make one call (holiday). Other users make seven, plus syncTeam when
                        // STSTUS_HAS_SYSN_TEAM is false. Example: a logged-in user whose team has
                        // not been synced gets 8, and the eighth call is syncTeam.
                        int count = 8;
                        if (isVisitors) {
                            count = 1;//游客只同步节假日
                        } else {
                            if (hasTeamSysn) {
                                count = 7;
                            }
                        }
                        CountDownLatch countDownLatch = new CountDownLatch(count);

                        if (isVisitors) {

                            SyncHolidayToLocal(context, countDownLatch);

                        } else {
                            // The calls start in this order on this timer thread. SyncUsersToLocal
                            // moves its work to a new thread. Whether the others return before
                            // their pull is done depends on their sync objects, which is why the
                            // wait is a single await below.
                            syncSchedule(context, countDownLatch);

                            SyncUsersToLocal(context, admin_grp_lst, countDownLatch);

                            SyncTodotypeToLocal(context, countDownLatch);

                            SyncTodoToLocal(context, countDownLatch);

                            SyncHolidayToLocal(context, countDownLatch);
                            // 同步纪念日
                            SyncAnndaysToLocal(context, countDownLatch);

                            SyncTodo2ToLocal(context, countDownLatch);

                            // syncTeam is started only in the case that chose a count of 8.
                            if (!hasTeamSysn) {
                                syncTeam(context, countDownLatch);
                            }
                        }

                        try {
                            // Waits at most five minutes. On timeout or interrupt the run carries
                            // on to the later steps, so a stalled pull cannot hold this thread
                            // forever.
                            countDownLatch.await(5, TimeUnit.MINUTES);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }

                        // This step runs once per user id, keyed by NewSchAndTodoGuide plus the
                        // id. The key is set true before the step runs, and the step also forces a
                        // calendar refresh. It has its own one-count latch and starts only after
                        // the table pulls have finished or timed out.
                        Boolean hasNewGuide = MyPreference.getInstance().getBooleanValue("NewSchAndTodoGuide" +
                                userid, false);
                        if (!hasNewGuide) {
                            MyPreference.getInstance().setBooleanValue("NewSchAndTodoGuide" +
                                    userid, true);
                            MyPreference.getInstance().setBooleanValue("SYNCAll_NEED_REFRESH_SCHEDULE", true);
                            CountDownLatch countDownLatch1 = new CountDownLatch(1);
                            NewSchAndTodo(context, countDownLatch1);
                            try {
                                countDownLatch1.await(5, TimeUnit.MINUTES);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }

                        // The same once-only version-change step as in the same-day branch, run
                        // here after the pulls and before the refresh check.
                        Boolean hasDoWidthToDo2ForVersionChange =
                                MyPreference.getInstance().getBooleanValue("hasDoWidthToDo2ForVersionChange",
                                        false);
                        if (!hasDoWidthToDo2ForVersionChange) {
                            DoTodo2.doWidthToDo2ForVersionChange(null);
                            MyPreference.getInstance().setBooleanValue("hasDoWidthToDo2ForVersionChange", true);
                        }
                        //数据同步结束，最后加载以下主页面（比如日历如果同步回来的有数据就刷新）
                        if (MainActivity.instance != null) {
                            // The calendar is redrawn only when MainActivity is alive and at least
                            // one refresh flag is true.
                            if (MyPreference.getInstance().getBooleanValue("SYNCAll_NEED_REFRESH_SCHEDULE", false)
                                    || MyPreference.getInstance().getBooleanValue("SYNCAll_NEED_REFRESH_HOLIDAY", false)
                                    || MyPreference.getInstance().getBooleanValue("SYNCAll_NEED_REFRESH_ANNDAY",
                                    false)) {
                                //有需要刷新的才刷新
                                MainActivity.instance.RefreshCalendar(null);
                            }

                        }
                        // Marks the run finished, then dismisses the loading dialog shown at the
                        // start of the task.
                        MyPreference.getInstance().setBooleanValue("SYNCAll_FINISH", true);
                        DialogUtil.endLoadingDialog();
                    } else {
                        //无网络也标记同步结束
                        MyPreference.getInstance().setBooleanValue("SYNCAll_FINISH", true);
                    }
                }
            };
            long mils = 1000;
            timer.schedule(task, mils);

        }
    }

    /**
     * 同步所有者通讯录
     *
     * @param context
     */
    public void SyncAll_SyncUsersToLocal(final Context context) {
        // Refreshes only the contact-based user table. It does nothing for visitors, for a null
        // context or without network. admin_grp_lst is read from preferences rather than passed
        // in.
        if (LoginManager.INSTANCE.isVisitorsLogin()) {
            return;
        }
        if (context == null || !NetWorkUtil.netState(context)) {
            return;
        }
        final String admin_grp_lst = MyPreference.getInstance().getStringValue("admin_grp_lst");
        Timer timer = new Timer();
        TimerTask task = new TimerTask() {
            public void run() {
                // The latch and its 20-second wait hold only this timer thread. The caller has
                // already returned after scheduling the task 100 ms out.
                CountDownLatch countDownLatch = new CountDownLatch(1);
                SyncUsersToLocal(context, admin_grp_lst, countDownLatch);
                try {
                    countDownLatch.await(20, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        };
        timer.schedule(task, 100);
    }

    /**
     * @param context
     * @param countDownLatch
     * @Title: SyncAnndaysToLocal
     * @Description: 同步纪念日表
     */
    public void SyncAnndaysToLocal(Context context, CountDownLatch countDownLatch) {
        // All the table syncs share this pattern. The VersionControlDao row for the table holds
        // isend and last_modify, and only isend 0 starts a sync. A last_modify of 0 passes null to
        // the sync object; any other value is passed as a string, so 1500 becomes "1500". Each
        // branch that starts no sync counts the latch down here, so the count chosen in SyncAll
        // can still reach zero.
        if (NetWorkUtil.netState(context)) {// 网络可用
            VersionControlDao syncVersionControlDao = new VersionControlDao(context);
            VerControlBean syncVerControlBean;
            syncVerControlBean = syncVersionControlDao.getOneByTableName("anndays");
            if (syncVerControlBean.getIsend() == 0) {
                if (syncVerControlBean.getLast_modify() == 0) {
                    new SyncAnndaysToLocal().sync(null, countDownLatch);
                } else {
                    new SyncAnndaysToLocal().sync(String.valueOf(syncVerControlBean.getLast_modify()),
                            countDownLatch);
                }
            } else {
                if (countDownLatch != null) {
                    countDownLatch.countDown();
                }
            }
        } else {
            if (countDownLatch != null) {
                countDownLatch.countDown();
            }
        }
    }


    /**
     * @param context
     * @param countDownLatch
     * @Title: SyncHolidayToLocal
     * @Description: 同步节假日表
     */
    public void SyncHolidayToLocal(Context context, CountDownLatch countDownLatch) {

        // Unlike the other table syncs, holidays ignore isend. Whenever the network is up, a sync
        // starts from zh_holiday's last_modify (null when 0). This is the only pull visitors get.
        if (NetWorkUtil.netState(context)) {
            VersionControlDao syncVersionControlDao = new VersionControlDao(context);
            VerControlBean syncVerControlBean;
            syncVerControlBean = syncVersionControlDao.getOneByTableName("zh_holiday");
            if (syncVerControlBean.getLast_modify() == 0) {
                new SyncHolidayToLocal(context).syncHoliday(null, countDownLatch);
            } else {
                new SyncHolidayToLocal(context).syncHoliday(String.valueOf(syncVerControlBean.getLast_modify()),
                        countDownLatch);
            }
        } else {
            if (countDownLatch != null) {
                countDownLatch.countDown();
            }
        }

    }

    /**
     * @param context
     * @param countDownLatch
     * @Title: SyncTodo2ToLocal
     * @Description: 同步Todo2表
     */
    public void SyncTodo2ToLocal(Context context, CountDownLatch countDownLatch) {

        if (NetWorkUtil.netState(context)) {// 网络可用
            VersionControlDao syncVersionControlDao = new VersionControlDao(context);
            VerControlBean syncVerControlBean;
            syncVerControlBean = syncVersionControlDao.getOneByTableName("todo2");
            if (syncVerControlBean.getIsend() == 0) {
                if (syncVerControlBean.getLast_modify() == 0) {
                    new SyncTodo2ToLocal().sync(null, countDownLatch);
                } else {
                    new SyncTodo2ToLocal().sync(String.valueOf(syncVerControlBean.getLast_modify()),
                            countDownLatch);
                }
            } else {
                if (countDownLatch != null) {
                    countDownLatch.countDown();
                }
            }
        } else {
            if (countDownLatch != null) {
                countDownLatch.countDown();
            }
        }
    }


    /**
     * @param context
     * @param countDownLatch
     * @Title: SyncTodoToLocal
     * @Description: 同步todo表
     */
    public void SyncTodoToLocal(Context context, CountDownLatch countDownLatch) {

        if (NetWorkUtil.netState(context)) {// 网络可用
            VersionControlDao syncVersionControlDao = new VersionControlDao(context);
            VerControlBean syncVerControlBean;
            syncVerControlBean = syncVersionControlDao.getOneByTableName("todo");
            if (syncVerControlBean.getIsend() == 0) {
                if (syncVerControlBean.getLast_modify() == 0) {
                    new SyncTodoToLocal(context).syncTodo(null, countDownLatch);
                } else {
                    new SyncTodoToLocal(context).syncTodo(String.valueOf(syncVerControlBean.getLast_modify()),
                            countDownLatch);
                }
            } else {
                if (countDownLatch != null) {
                    countDownLatch.countDown();
                }
            }
        } else {
            if (countDownLatch != null) {
                countDownLatch.countDown();
            }
        }

    }

    /**
     * @param context
     * @param countDownLatch
     * @Title: SyncTodotypeToLocal
     * @Description: 同步todo类型表
     */
    public void SyncTodotypeToLocal(Context context, CountDownLatch countDownLatch) {

        if (NetWorkUtil.netState(context)) {// 网络可用
            VersionControlDao syncVersionControlDao = new VersionControlDao(context);
            VerControlBean syncVerControlBean;
            syncVerControlBean = syncVersionControlDao.getOneByTableName("todo_type");
            if (syncVerControlBean.getIsend() == 0) {
                if (syncVerControlBean.getLast_modify() == 0) {
                    new SyncTodotypeToLocal(context).syncTodoType(null, countDownLatch);
                } else {
                    new SyncTodotypeToLocal(context).syncTodoType(String.valueOf(syncVerControlBean.getLast_modify()),
                            countDownLatch);
                }
            } else {
                if (countDownLatch != null) {
                    countDownLatch.countDown();
                }
            }
        } else {
            if (countDownLatch != null) {
                countDownLatch.countDown();
            }
        }

    }

    /**
     * 同步user表 将手机通讯錄匹配得到用戶信息
     *
     * @param context
     * @param countDownLatch
     */
    public void SyncUsersToLocal(final Context context, final String admin_grp_lst,
                                 final CountDownLatch countDownLatch) {
        if (NetWorkUtil.netState(context)) {// 网络可用
            // When getSyncUserState is false, contact matching runs on a new thread that receives
            // the latch. When it is true, the latch is counted down here and no work is done.
            if (!(MyPreference.getInstance().getSyncUserState())) {
                new Thread(new Runnable() {
                    public void run() {
                        new SyncUsersToLocal(context, admin_grp_lst).processContactsAndGroups(countDownLatch);
                    }
                }).start();
            } else {
                if (countDownLatch != null) {
                    //用户已同步
                    countDownLatch.countDown();
                }
            }
        } else {
            if (countDownLatch != null) {
                //无网络
                countDownLatch.countDown();
            }
        }
    }


    /**
     * 同步系统事件
     *
     * @param context
     * @param countDownLatch
     */
    public void syncSchedule(Context context, CountDownLatch countDownLatch) {
        if (NetWorkUtil.netState(context)) {
            // can_syncSysSch_Time_boolean is false whenever a schedule pull is started and true
            // when there is no network.
            MyPreference.getInstance().setBooleanValue("can_syncSysSch_Time_boolean", false);

            //同步事件数据
            String schType = "schedule";
            // The key is the user id plus _SYNCAll_SCH_MUST_SUCCESSED. While it is false, schType
            // becomes sch_must instead of schedule. This method only reads the key. Example: user
            // 42 with the key unset requests sch_must.
            String sch_must_key = MyPreference.getInstance().getLoginUserId() + "_SYNCAll_SCH_MUST_SUCCESSED";

            boolean sch_must = MyPreference.getInstance().getBooleanValue(sch_must_key, false);
            if (!sch_must) {//=false 还没必须拉取成功
                schType = "sch_must";//同步必拉的
            }

            VersionControlDao syncVersionControlDao = new VersionControlDao(context);
            VerControlBean syncVerControlBean = syncVersionControlDao.getOneByTableName("schedule");
            // The version row is always read from schedule, whichever schType was chosen.
            if (syncVerControlBean.getLast_modify() == 0) {
                new SyncData(context).syncSchedule(null, schType, countDownLatch);
            } else {
                new SyncData(context).syncSchedule(String.valueOf(syncVerControlBean.getLast_modify()),
                        schType, countDownLatch);
            }
        } else {
            if (countDownLatch != null) {
                countDownLatch.countDown();
            }
            MyPreference.getInstance().setBooleanValue("can_syncSysSch_Time_boolean", true);
        }
    }


    /**
     * @param context
     * @param countDownLatch
     * @Title: syncTeam
     * @Description: 同步群组
     */
    public void syncTeam(Context context, CountDownLatch countDownLatch) {

        if (NetWorkUtil.netState(context)) {// 网络可用
            // SyncTeamToLocal receives only the latch, with no context or timestamp.
            new SyncTeamToLocal().sync(countDownLatch);
        } else {
            if (countDownLatch != null) {
                countDownLatch.countDown();
            }
        }
    }

}
