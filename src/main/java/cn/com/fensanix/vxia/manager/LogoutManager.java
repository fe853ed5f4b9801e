/*
 * Ends the signed-in session. logOut stops chat, resets sync bookkeeping and the push caches,
 * deletes local messages, closes the database helpers, drops cached DAOs, wipes the per-user
 * preference keys and then opens a login screen. Preference keys built from the login user id are
 * cleared before the id itself is blanked, so each key still names the user who is leaving. The
 * singleton also carries a one-shot flag that, when set beforehand, makes the next logout start
 * the login screen with clear-top and new-task flags. cleardbcache separately empties the date and
 * schedule cache tables on a background thread.
 */
package cn.com.fensanix.vxia.manager;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import cn.com.fensanix.vxia.activity.LoginActivity;
import cn.com.fensanix.vxia.base.AppManager;
import cn.com.fensanix.vxia.base.MyApp;
import cn.com.fensanix.vxia.cache.MyPreference;
import cn.com.fensanix.vxia.db.AnndaysDao;
import cn.com.fensanix.vxia.db.AppCacheDateBeanDao;
import cn.com.fensanix.vxia.db.AppCacheScheduleBeanDao;
import cn.com.fensanix.vxia.db.CalendarDao;
import cn.com.fensanix.vxia.db.CommonDbHelpper;
import cn.com.fensanix.vxia.db.DbOpenHelper;
import cn.com.fensanix.vxia.db.MessageDao;
import cn.com.fensanix.vxia.db.TodoDao;
import cn.com.fensanix.vxia.db.TodoTypeDao;
import cn.com.fensanix.vxia.db.VersionControlDao;
import cn.com.fensanix.vxia.util.StringUtil;
import cn.com.fensanix.vxia.util.ToastUtil;
import cn.com.fensanix.vxia.util.WidgetUtils;

import app.chat.ChatManager;

public class LogoutManager extends BaseManager {

    private static LogoutManager instance;
    /**
     * One-shot flag that logOut reads and then resets. When true, the login intent is started with
     * FLAG_ACTIVITY_CLEAR_TOP | FLAG_ACTIVITY_NEW_TASK. When false, the intent is started with
     * whatever flags it already carries.
     */
    private boolean LoginActivity_tag = false;

    /**
     * Creates the shared instance on the first call and returns that same object on every later
     * call.
     */
    public static LogoutManager getInstance() {
        if (instance == null) {
            instance = new LogoutManager();
        }
        return instance;
    }

    public void setLoginActivity_tag(boolean login_tag) {
        LoginActivity_tag = login_tag;
    }

    /**
     * Blanks the alias and token entries for each of the four push channels and sets the token
     * counter to 0. The keys are prefixed with the current login user id, so this has to run while
     * that id is still stored. A null or empty id gives an empty prefix, for example
     * "_PUSH_HW_ALIAS".
     */
    private void clearPush() {
        String tUserId = MyPreference.getInstance().getLoginUserId();
        if (StringUtil.isNull(tUserId)) {
            tUserId = "";
        }
        //清除推送别名和token
        MyPreference.getInstance().setStringValue(tUserId + "_PUSH_HW_ALIAS", "");
        MyPreference.getInstance().setStringValue(tUserId + "_PUSH_XM_ALIAS", "");
        MyPreference.getInstance().setStringValue(tUserId + "_PUSH_JG_ALIAS", "");
        MyPreference.getInstance().setStringValue(tUserId + "_PUSH_MEIZU_ALIAS", "");
        MyPreference.getInstance().setStringValue(tUserId + "_PUSH_HW_TOKEN", "");
        MyPreference.getInstance().setStringValue(tUserId + "_PUSH_XM_TOKEN", "");
        MyPreference.getInstance().setStringValue(tUserId + "_PUSH_JG_TOKEN", "");
        MyPreference.getInstance().setStringValue(tUserId + "_PUSH_MEIZU_TOKEN", "");
        MyPreference.getInstance().setIntValue(MyPreference.getInstance().getLoginUserId() + "SET_PUSH_TOKEN_COUNT", 0);
    }
    //退出登录

    public void logOut(Context mcontext, Intent tIntent, String log_msg) {
        // Same as the four-argument form with doNotClearActivity false, so every open activity is
        // finished and the tab index goes back to 0.
        logOut(mcontext, tIntent, log_msg, false);
    }

    /**
     * When doNotClearActivity is true, open activities and the current tab index are left as they
     * are. All cleanup shares one try block, so the first exception skips every later step except
     * clearing auto-login and the user id, and the login screen is still opened.
     */
    public void logOut(Context mcontext, Intent tIntent, String log_msg, boolean doNotClearActivity) {
        // Finishing activities happens outside the try block, so it takes effect even if the
        // cleanup below throws.
        if (!doNotClearActivity) {
            AppManager.getAppManager().finishAllActivity();
        }
        try {
            ChatManager.getInstance().stop();
            //	hx首先
            VersionControlDao mVersionControlDao = new VersionControlDao(mcontext);
            // The version-control entries for these four table names are set to 0L and 0 through
            // VersionControlDao, before the database helpers below are closed.
            mVersionControlDao.updateTable("todo_type", 0L, 0);
            mVersionControlDao.updateTable("todo", 0L, 0);
            mVersionControlDao.updateTable("anndays", 0L, 0);
            mVersionControlDao.updateTable("todo2", 0L, 0);
            clearPush();//清楚推送缓存
            // The all-sync date and the team-sync flag are cleared under global keys, not under
            // per-user ones.
            MyPreference.getInstance().setStringValue("SYNCAll_DATE", ""); //清除同步时间
            MyPreference.getInstance().setBooleanValue("STSTUS_HAS_SYSN_TEAM", false);

            // The message table is deleted here, while the helpers closed just below are still
            // open.
            new MessageDao(mcontext).deleteTable();

            // The two helpers close their databases first. Then each DAO singleton drops its
            // cached handle through setDaoNull.
            DbOpenHelper.getInstance().closeDB();
            CommonDbHelpper.getInstance(mcontext).closeDB();
            CalendarDao.getInstance().setDaoNull();
            AppCacheScheduleBeanDao.getInstance().setDaoNull();

            TodoDao.getInstance().setDaoNull();
            TodoTypeDao.getInstance().setDaoNull();
            AnndaysDao.getInstance().setDaoNull();

            // Auto-login and the sync-user state are both turned off here. The catch block repeats
            // the auto-login and user-id steps, so those two still hold after a failure.
            MyPreference.getInstance().storeAutoState(false);//下次不自动登录
            MyPreference.getInstance().storeSyncUserState(false);

            MyPreference.getInstance().setStringValue("my_last_loginin_time" + MyPreference.getInstance().getLoginUserId(), ""); //清除上次登录时间
            MyPreference.getInstance().setStringValue("SELECT_TIME", "");
            MyPreference.getInstance().setStringValue("wx_login_request_code", "");
            MyPreference.getInstance().setStringValue("sidebar_load_userinfo_addfri_json", "");
            // Unlike the keys around it, this one goes through setStringValueBindUserId and is
            // given only the base key.
            MyPreference.getInstance().setStringValueBindUserId("sidebar_load_userinfo_all_json", "");
            MyPreference.getInstance().setBooleanValue("HX_LOGIN_STATE", false);

            MyPreference.getInstance().storeLoginUserId("");//最后一个清空，因为之前都用到了当前的id
            MobclickAgentManager.INSTANCE.onProfileSignOff();
            MyPreference.getInstance().setBooleanValue("HX_LOGIN_STATE", false);
            // When doNotClearActivity is true, the tab index is left as it is, matching the
            // activities that were kept open above.
            if (!doNotClearActivity) {
                MyApp.getMyApp().setMycurrentTabIndex(0);
            }
//清除所有线程
            ThreadManager.INSTANCE.clearAllThread();
            WidgetUtils.updateWidget(mcontext, 0);
        } catch (Exception e) {
            // A failure is reported here, and the remaining cleanup steps for this logout are
            // skipped apart from ending auto-login and clearing the user id.
            BuglyManager.INSTANCE.uploadExceptionToBugly(e);
            MyPreference.getInstance().storeAutoState(false);
            MyPreference.getInstance().storeLoginUserId("");
        }

        // The breadcrumb and the navigation below run whether or not the cleanup threw, so the
        // user always ends on a screen.
        BuglyManager.INSTANCE.leaveBreadcrumb(log_msg);
        // The flag is reset before the activity starts, so each setLoginActivity_tag(true)
        // produces exactly one clear-top/new-task launch.
        if (LoginActivity_tag) {
            LoginActivity_tag = false;
            // setFlags replaces any flags the caller had already put on tIntent.
            if (tIntent != null) {
                tIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                mcontext.startActivity(tIntent);
            } else {
                mcontext.startActivity(new Intent(mcontext, LoginActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK));
            }

        } else {
            // In this branch, a caller's intent starts with its own flags, and a null tIntent
            // falls back to a plain LoginActivity intent.
            if (tIntent != null) {
                mcontext.startActivity(tIntent);
            } else {
                mcontext.startActivity(new Intent(mcontext, LoginActivity.class));
            }
        }

    }

    /**
     * Empties both cache tables on a MyCommonThread. It then has CalendarDao rework repeating
     * schedules and blanks the per-user expansion tag so that expansion runs again. The view is
     * used only as a null check: a non-null view shows a success toast, and null clears without
     * one.
     */
    public static void cleardbcache(final View view) {

        ThreadManager.MyCommonThread tCThread = new ThreadManager.MyCommonThread() {
            @Override
            public void onMySynchronousTask() {
                // super runs before any of the deletes.
                super.onMySynchronousTask();
                new AppCacheDateBeanDao().delAll();
                new AppCacheScheduleBeanDao().delAll();

                //缓存删除的时候，下次展开的时候清除缓存，重新计算展开日程
                CalendarDao mCalendarDao = new CalendarDao();
                mCalendarDao.updateRepeatScheduleWhenClearDBCache();
                //重置重复日程展开标志位 “re_sch_expand_oldVersionUpdate_for_re_sch_tag”
                String tUserId = MyPreference.getInstance().getLoginUserId();
                // The tag key is prefixed with the current login user id, so only the signed-in
                // user's expansion marker is reset.
                MyPreference.getInstance().setStringValue(tUserId + "re_sch_expand_oldVersionUpdate_for_re_sch_tag", "");

                if (view != null) {
                    ToastUtil.show(MyApp.getMyApplicationContext(), "清除缓存成功", 1);
                }
            }
        };
        tCThread.start();
    }
}
