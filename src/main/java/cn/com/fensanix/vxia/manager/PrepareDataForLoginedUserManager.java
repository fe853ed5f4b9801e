package cn.com.fensanix.vxia.manager;

import cn.com.fensanix.vxia.activity.LoginActivity;
import cn.com.fensanix.vxia.base.BaseNoHXLoginResumeActivity;
import cn.com.fensanix.vxia.base.MyApp;
import cn.com.fensanix.vxia.bean.AnndayBean;
import cn.com.fensanix.vxia.bean.SchNewBean;
import cn.com.fensanix.vxia.bean.SyncDataFromLocalToServerByQueunBean;
import cn.com.fensanix.vxia.bean.Todo2Bean;
import cn.com.fensanix.vxia.bean.TodoBean;
import cn.com.fensanix.vxia.bean.TodoTypeBean;
import cn.com.fensanix.vxia.cache.DayScheduleBeanCache_ZSS;
import cn.com.fensanix.vxia.cache.MyPreference;
import cn.com.fensanix.vxia.db.AnndaysDao;
import cn.com.fensanix.vxia.db.AppCacheDateBeanDao;
import cn.com.fensanix.vxia.db.AppCacheScheduleBeanDao;
import cn.com.fensanix.vxia.db.CalendarDao;
import cn.com.fensanix.vxia.db.Todo2Dao;
import cn.com.fensanix.vxia.db.TodoDao;
import cn.com.fensanix.vxia.db.TodoTypeDao;
import cn.com.fensanix.vxia.fragment.manager.CalendarScheduleComputerManager;
import cn.com.fensanix.vxia.server.ServerUtil;
import cn.com.fensanix.vxia.service.SyncDataFromLocalToServerByQueunService;
import cn.com.fensanix.vxia.util.AppUtils;
import cn.com.fensanix.vxia.util.DateUtil;
import cn.com.fensanix.vxia.util.LongUtil;
import cn.com.fensanix.vxia.util.SchUtils;
import cn.com.fensanix.vxia.util.StringUtil;

import com.alibaba.fastjson.JSONObject;

import java.util.List;

/**
 * 用户登录后需要做的数据的准备
 */
public enum PrepareDataForLoginedUserManager {
    /**
     * Single shared constant; the enum keeps no state between calls, and each helper creates its
     * own DAO.
     */
    INSTANCE;

    /**
     * Compared with the value stored under the same preference name. A lower stored code triggers
     * the one-time queueing of unsynced records, and any different stored code is overwritten with
     * this one. Raising it makes every install queue its unsynced records again on the next
     * preparation.
     */
    private static final int PrepareDataForLoginedUser_Code = 1;//准备数据的版本码

    /**
     * Called on the preparation worker thread just after the ready flag is set. Example: a stored
     * code of 0 queues everything and saves 1. A stored 1 only does the navigation. A stored 2
     * queues nothing and is reset to 1.
     */
    private void OnPrepareSuccess(final BaseNoHXLoginResumeActivity activity) {
        //数据准备完成,需要查询出，需要同步的数据
        int prepareDataCode = MyPreference.getInstance().getIntValue("PrepareDataForLoginedUser_Code");
        if (prepareDataCode < PrepareDataForLoginedUser_Code) {//已存的版本码较低，需要把需要同步的内容加入同步队列
            addSchToDb(activity);
            addAnndayToDb(activity);
            addMarkDayToDb(activity);
            addToDo2ToDb(activity);
            addToDoToDb(activity);
            addToDoTypeToDb(activity);
        }
        if (prepareDataCode != PrepareDataForLoginedUser_Code) {
            MyPreference.getInstance().setIntValue("PrepareDataForLoginedUser_Code", PrepareDataForLoginedUser_Code);
        }
        // Only the login screen is closed and forwarded. The dialog and navigation are posted to
        // the UI thread because this method runs on the worker thread.
        if (activity instanceof cn.com.fensanix.vxia.activity.LoginActivity) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    activity.endDialog();
                    ((cn.com.fensanix.vxia.activity.LoginActivity) activity).startMainActivity();
                }
            });
        }
    }

    /**
     * 添加记录到需要同步的内存
     *
     * @param activity
     */
    private void addAnndayToDb(BaseNoHXLoginResumeActivity activity) {
        //如果有对anndays进行操作,需要将到本地的anndays数据
        AnndaysDao anndaysDao = new AnndaysDao();
        // Flag 0 becomes a save_anndays entry and flag 2 a delete; anndays with any other flag are
        // skipped.
        List<AnndayBean> listAnnday = anndaysDao.getAllNoSync();
        if (listAnnday.size() > 0) {
            for (AnndayBean anndayBean : listAnnday) {
                if (anndayBean.getSync_flag() == 0) {
                    SyncDataFromLocalToServerByQueunBean bean = new SyncDataFromLocalToServerByQueunBean();
                    bean.setMethod("save_anndays");
                    bean.setBean(anndayBean);
                    // Each entry stores the bean's canonical class name next to the bean, so the
                    // queue records the payload type.
                    bean.setClassName(AnndayBean.class.getCanonicalName());
                    SyncDataFromLocalToServerByQueunService.addObjectToQueunServiceCommon(activity, bean);
                } else if (anndayBean.getSync_flag() == 2) {
                    // A deleted annday with no mongo id (null per StringUtil, or exactly "new",
                    // case-sensitive) is removed from the local table and not queued. Any other
                    // mongo id is queued as del_anndays.
                    if (StringUtil.isNull(anndayBean.getMongo_id()) || "new".equals(anndayBean.getMongo_id())) {
                        anndaysDao.delById(anndayBean.getPkid());
                    } else {
                        SyncDataFromLocalToServerByQueunBean bean = new SyncDataFromLocalToServerByQueunBean();
                        bean.setMethod("del_anndays");
                        bean.setBean(anndayBean);
                        bean.setClassName(AnndayBean.class.getCanonicalName());
                        SyncDataFromLocalToServerByQueunService.addObjectToQueunServiceCommon(activity, bean);
                    }
                }
            }
        }
    }

    /**
     * 记录还未同步的MarkDay
     *
     * @param activity
     */
    private void addMarkDayToDb(BaseNoHXLoginResumeActivity activity) {
        CalendarDao dao = new CalendarDao();
        // Only marked-day schedules whose mongo id is set and is not "new" (ignoring case) are
        // queued as mark_schedule; the rest are skipped.
        List<SchNewBean> listMarkSch = dao.getSchByMarkDayFlag();
        if (listMarkSch.size() > 0) {
            for (SchNewBean bean : listMarkSch) {
                if (StringUtil.isNotNull(bean.getMongo_id()) && !bean.getMongo_id().equalsIgnoreCase("new")) {
                    SyncDataFromLocalToServerByQueunBean data = new SyncDataFromLocalToServerByQueunBean();
                    data.setMethod("mark_schedule");
                    data.setBean(bean);
                    data.setClassName(SchNewBean.class.getCanonicalName());
                    SyncDataFromLocalToServerByQueunService.addObjectToQueunServiceCommon(activity, data);
                }
            }
        }
    }

    /**
     * 将未同步的日程添加到同步队列
     *
     * @param activity
     */
    private void addSchToDb(BaseNoHXLoginResumeActivity activity) {
        //需要将本地的schdata数据同步到服务器
        CalendarDao calendarDao = new CalendarDao();
        // Unlike the other helpers, this one also accepts a null list.
        List<SchNewBean> listSch = calendarDao.getSchBySyncFlag();
        if (listSch != null && listSch.size() > 0) {
            for (SchNewBean bean : listSch) {
                if (bean.getSync_flag() == 0) {//待同步的日程
                    // A pending schedule is deleted locally and never sent when its start time st
                    // is empty, or parses (with 0 as the fallback) to zero or less.
                    if (StringUtil.isNull(bean.getSt()) || LongUtil.parseLong(bean.getSt(), 0L) <= 0L) {//这个时间为空，删除
                        calendarDao.delSchById(bean.getId());
                    } else {
                        // A valid pending schedule goes straight to ServerUtil.saveSchedule with
                        // the tag "saveSchAndServer"; it is not put on the sync queue.
                        ServerUtil.saveSchedule(activity, "", bean, null, "saveSchAndServer");
                    }
                } else if (bean.getSync_flag() == 2) {
                    // A deleted schedule is queued as a JSON payload of mongoid, local id, method
                    // "all" and no_type. For that reason the entry's class name is JSONObject, not
                    // SchNewBean.
                    JSONObject obj = new JSONObject();
                    obj.put("mongoid", bean.getMongo_id());
                    obj.put("id", bean.getId());
                    obj.put("method", "all");
                    obj.put("no_type", bean.getNo_type());
                    SyncDataFromLocalToServerByQueunBean data = new SyncDataFromLocalToServerByQueunBean();
                    data.setMethod("del_schedule");
                    data.setBean(obj);
                    data.setClassName(JSONObject.class.getCanonicalName());
                    SyncDataFromLocalToServerByQueunService.addObjectToQueunServiceCommon(activity, data);
                }
            }
        }
    }

    /**
     * 添加记录到需要同步的内存
     *
     * @param activity
     */
    private void addToDo2ToDb(BaseNoHXLoginResumeActivity activity) {
        Todo2Dao dao = new Todo2Dao();
        // Flag 0 maps to save_todo2 and flag 2 to del_todo2. The entry is queued after the branch
        // in every case.
        List<Todo2Bean> da = dao.getTodoBySyncflag();
        if (da.size() > 0) {
            for (Todo2Bean this_todo : da) {
                SyncDataFromLocalToServerByQueunBean bean = new SyncDataFromLocalToServerByQueunBean();
                if (this_todo.getSync_flag() == 0) {
                    bean.setMethod("save_todo2");
                } else if (this_todo.getSync_flag() == 2) {
                    bean.setMethod("del_todo2");
                }
                bean.setBean(this_todo);
                bean.setClassName(Todo2Bean.class.getCanonicalName());
                SyncDataFromLocalToServerByQueunService.addObjectToQueunServiceCommon(activity, bean);
            }
        }
    }

    /**
     * 添加记录到需要同步的内存
     *
     * @param activity
     */
    private void addToDoToDb(BaseNoHXLoginResumeActivity activity) {
        TodoDao dao = new TodoDao(MyApp.applicationContext);
        List<TodoBean> da = dao.getTodoBySyncflag();
        if (da.size() > 0) {
            for (TodoBean this_todo : da) {
                SyncDataFromLocalToServerByQueunBean bean = new SyncDataFromLocalToServerByQueunBean();
                if (this_todo.getSync_flag() == 0) {
                    bean.setMethod("save_todo");
                } else {
                    bean.setMethod("del_todo");
                }
                bean.setBean(this_todo);
                bean.setClassName(TodoBean.class.getCanonicalName());
                SyncDataFromLocalToServerByQueunService.addObjectToQueunServiceCommon(activity, bean);
            }
        }
    }

    /**
     * 添加记录到需要同步的内存
     *
     * @param activity
     */
    private void addToDoTypeToDb(BaseNoHXLoginResumeActivity activity) {
        TodoTypeDao dao = new TodoTypeDao();
        List<TodoTypeBean> da = dao.getTodoTypeBySyncflag();
        if (da.size() > 0) {
            for (TodoTypeBean this_todo : da) {
                SyncDataFromLocalToServerByQueunBean bean = new SyncDataFromLocalToServerByQueunBean();
                if (this_todo.getSync_flag() == 0) {
                    bean.setMethod("save_todo_type");
                } else if (this_todo.getSync_flag() == 2) {
                    bean.setMethod("del_todo_type");
                }
                bean.setBean(this_todo);
                bean.setClassName(TodoTypeBean.class.getCanonicalName());
                SyncDataFromLocalToServerByQueunService.addObjectToQueunServiceCommon(activity, bean);
            }
        }
    }


    /**
     * 登录后的数据处理
     *
     * @param activity
     * @param currentUserId 当登录后用户ID
     */
    private void prepareDataInThread(final BaseNoHXLoginResumeActivity activity, final String currentUserId) {
        // With a null activity, only the user's ready flag is set. instanceof is false for null,
        // so the UI block below is not entered.
        if (activity == null) {
            MyPreference.getInstance().setBooleanValue(currentUserId + "USER_DATA_PRAPARE_FINISH_TAG", true);
            if (activity instanceof cn.com.fensanix.vxia.activity.LoginActivity) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        activity.endDialog();
                        ((cn.com.fensanix.vxia.activity.LoginActivity) activity).startMainActivity();
                    }
                });
            }
        } else {
            if (activity instanceof cn.com.fensanix.vxia.activity.LoginActivity) {
                // Only the login screen shows a progress dialog. OnPrepareSuccess closes it with
                // endDialog under the same check.
                activity.showCustomProgressDialog(activity, null, false, false);
            }
            new ThreadManager.MyCommonThread() {
                @Override
                public void onMySynchronousTask() {
                    super.onMySynchronousTask();
                    // The flag is cleared first, so the user's data reads as not ready while this
                    // thread works. Each switch branch sets it back to true before calling
                    // OnPrepareSuccess.
                    MyPreference.getInstance().setBooleanValue(currentUserId + "USER_DATA_PRAPARE_FINISH_TAG", false);
                    //清楚一些缓存
                    DayScheduleBeanCache_ZSS.INSTANCE.clear();
                    //如果版本升级后，需要这里先执行，然后在处理展开日程
                    String dbCacheKey = currentUserId + "PrepareDataForLoginedUser_Clear_app_db_cache";
                    // The stored value must equal user ID + key + current version code. For
                    // example, user u1 on version 12 needs
                    // "u1PrepareDataForLoginedUser_Clear_app_db_cache12". A first run, or a new
                    // version code, fails the case-insensitive check and clears the caches once.
                    String oldversionFlag = currentUserId + "PrepareDataForLoginedUser_Clear_app_db_cache" + AppUtils.getVersionCode(activity);
                    String cacheFlag = MyPreference.getInstance().getStringValue(dbCacheKey, "");
                    if (StringUtil.isNull(cacheFlag) || !StringUtil.equalsIgnoreCase(cacheFlag, oldversionFlag)) {
                        //清空这里的缓存
                        AppCacheDateBeanDao appCacheDateBeanDao = new AppCacheDateBeanDao();
                        // Both cache tables are emptied, and repeating schedules are updated
                        // through the DAO, before the expansion below runs.
                        appCacheDateBeanDao.delAll();
                        AppCacheScheduleBeanDao appCacheScheduleBeanDao = new AppCacheScheduleBeanDao();
                        appCacheScheduleBeanDao.delAll();
                        CalendarDao calendarDao = new CalendarDao();
                        calendarDao.updateRepeatScheduleWhenClearDBCache();
                        //清空需要展开的日程缓存记录
                        MyPreference.getInstance().setStringValue(currentUserId + "re_sch_expand_oldVersionUpdate_for_re_sch_tag", "");
                        // The flag is written last. If any step above throws, the clear is
                        // attempted again on the next preparation.
                        MyPreference.getInstance().setStringValue(dbCacheKey, oldversionFlag);
                    }
                    //开始展开日程
                    SchUtils.toExpandReSch(1, null);
                    // The view type defaults to 1 when unset. Types 3/4 and 1/5 run the same
                    // steps, 2 loads the selected day, and any other value only marks the data
                    // ready.
                    int setViewType = MyPreference.getInstance().getIntValue("setViewType", 1);
                    switch (setViewType) {
                        case 4:
                        case 3:
                            // The 2000 pass runs before the ready flag and OnPrepareSuccess, so
                            // the login screen waits only for it. The 2001 and 1999 passes run
                            // afterwards on this thread, after navigation has been posted.
                            CalendarScheduleComputerManager.INSTANCE.doWidthDataInfo(2000, setViewType);
                            CalendarScheduleComputerManager.INSTANCE.doWidthScheduleForOwn(2000, setViewType);
                            //登录完成数据就已经准备好了，可以与服务器交互了
                            MyPreference.getInstance().setBooleanValue(currentUserId + "USER_DATA_PRAPARE_FINISH_TAG", true);
                            OnPrepareSuccess(activity);
                            CalendarScheduleComputerManager.INSTANCE.doWidthDataInfo(2001, setViewType);
                            CalendarScheduleComputerManager.INSTANCE.doWidthScheduleForOwn(2001, setViewType);
                            CalendarScheduleComputerManager.INSTANCE.doWidthDataInfo(1999, setViewType);
                            CalendarScheduleComputerManager.INSTANCE.doWidthScheduleForOwn(1999, setViewType);
                            break;
                        case 5:
                        case 1:
                            // Same order as the 3/4 branch: the 2000 pass runs before readiness,
                            // and the 2001 and 1999 passes run after it.
                            CalendarScheduleComputerManager.INSTANCE.doWidthDataInfo(2000, setViewType);
                            CalendarScheduleComputerManager.INSTANCE.doWidthScheduleForOwn(2000, setViewType);
                            //登录完成数据就已经准备好了，可以与服务器交互了
                            MyPreference.getInstance().setBooleanValue(currentUserId + "USER_DATA_PRAPARE_FINISH_TAG", true);
                            OnPrepareSuccess(activity);
                            CalendarScheduleComputerManager.INSTANCE.doWidthDataInfo(2001, setViewType);
                            CalendarScheduleComputerManager.INSTANCE.doWidthScheduleForOwn(2001, setViewType);
                            CalendarScheduleComputerManager.INSTANCE.doWidthDataInfo(1999, setViewType);
                            CalendarScheduleComputerManager.INSTANCE.doWidthScheduleForOwn(1999, setViewType);
                            break;
                        case 2:
                            // Falls back to today's date when no SELECT_TIME is saved, and loads
                            // that day's schedules before marking the data ready.
                            String selectDate = MyPreference.getInstance().getStringValue("SELECT_TIME");
                            if(StringUtil.isNull(selectDate)){
                                selectDate = DateUtil.getTodayDate();
                            }
                            CalendarScheduleComputerManager.INSTANCE.getSchListByCalendar(selectDate, 1);
                            //登录完成数据就已经准备好了，可以与服务器交互了
                            MyPreference.getInstance().setBooleanValue(currentUserId + "USER_DATA_PRAPARE_FINISH_TAG", true);
                            OnPrepareSuccess(activity);
                            break;
                        default:
                            //登录完成数据就已经准备好了，可以与服务器交互了
                            MyPreference.getInstance().setBooleanValue(currentUserId + "USER_DATA_PRAPARE_FINISH_TAG", true);
                            // Other view types skip precomputing and go straight to queueing and
                            // navigation.
                            OnPrepareSuccess(activity);
                            break;
                    }
                }
            }.start();
        }
    }

    /**
     * 准备好日程数据，切换账号的时候使用
     *
     * @param activity
     * @param oldUserId 切换前用户ID
     * @param newUserId 切换后用户ID
     */
    public void prepareDataForLoginedUser(final cn.com.fensanix.vxia.activity.LoginActivity activity, String oldUserId, final String newUserId) {
        //切换前用户ID与切换后用户ID一样，直接起动
        if (StringUtil.equalsIgnoreCase(oldUserId, newUserId)) {
            // User IDs are compared ignoring case. For the same user, the local data is kept and
            // the flag is set to ready. The main screen then starts on the UI thread, with no
            // progress dialog and no sync queueing.
            MyPreference.getInstance().setBooleanValue(newUserId + "USER_DATA_PRAPARE_FINISH_TAG", true);
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    activity.startMainActivity();
                }
            });
        } else {
            // A different user goes through the full preparation, including cache checks,
            // expansion and queueing.
            prepareDataInThread(activity, newUserId);
        }
    }

    /**
     * 已登录时准备当前用户的数据，未登录时直接标记准备完成
     *
     * @param activity
     */
    public void prepareDataForLoginedUser(final BaseNoHXLoginResumeActivity activity) {
        // Logged in: prepare data for the stored login user ID.
        if (LoginManager.INSTANCE.isLogined()) {
            String currentUserId = MyPreference.getInstance().getLoginUserId();
            prepareDataInThread(activity, currentUserId);
        } else {
            // Not logged in: no preparation runs, and the ready flag is set to true for whatever
            // ID is stored.
            String currentUserId = MyPreference.getInstance().getLoginUserId();
            MyPreference.getInstance().setBooleanValue(currentUserId + "USER_DATA_PRAPARE_FINISH_TAG", true);
        }
    }


}
