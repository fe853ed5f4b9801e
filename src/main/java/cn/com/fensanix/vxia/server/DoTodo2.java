package cn.com.fensanix.vxia.server;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import cn.com.fensanix.vxia.base.MyApp;
import cn.com.fensanix.vxia.bean.AttBean;
import cn.com.fensanix.vxia.bean.SchNewBean;
import cn.com.fensanix.vxia.bean.SyncDataFromLocalToServerByQueunBean;
import cn.com.fensanix.vxia.bean.Todo2Bean;
import cn.com.fensanix.vxia.db.AttDao;
import cn.com.fensanix.vxia.db.Todo2Dao;
import cn.com.fensanix.vxia.service.SyncDataFromLocalToServerByQueunService;
import cn.com.fensanix.vxia.thread.ToDo2CompressThread;
import cn.com.fensanix.vxia.util.DateUtil;
import cn.com.fensanix.vxia.util.IntegerUtil;
import cn.com.fensanix.vxia.util.StringUtil;
import cn.com.fensanix.vxia.util.UserUtils;
import cn.com.fensanix.vxia.util.VoiceUtils;

import java.util.Calendar;
import java.util.List;

public class DoTodo2 {

    /**
     * queue delete to api
     *
     * @param context   上下文
     * @param todo2Bean todo2Bean
     */
    private static void delToServer(Context context, Todo2Bean todo2Bean) {
        SyncDataFromLocalToServerByQueunBean syncDataToServerByQueunBean = new SyncDataFromLocalToServerByQueunBean();
        syncDataToServerByQueunBean.setMethod("del_todo2");
        syncDataToServerByQueunBean.setBean(todo2Bean);
        syncDataToServerByQueunBean.setClassName(Todo2Bean.class.getCanonicalName());
        SyncDataFromLocalToServerByQueunService.addObjectToQueunServiceCommon(context, syncDataToServerByQueunBean);
    }

    /**
     * del todb by pkid
     *
     * @param context   上下文
     * @param todo2Bean todo2Bean
     */
    public static int delTodo(Context context, Todo2Bean todo2Bean) {
        // Delegates with no database handle, so attachment files are deleted as well.
        return delTodo(context, todo2Bean, null);
    }

    /**
     * del todo by id
     *
     * @param context     上下文
     * @param toDoPkidOld toDoPkidOld
     */
    public static void delTodo2ById(Context context, int toDoPkidOld) {
        Todo2Dao todo2Dao = new Todo2Dao();
        Todo2Bean todo2Bean = todo2Dao.getTodoOne(toDoPkidOld);

        if (todo2Bean != null) {
            //del todo and att
            if (todo2Bean.getMongo_id().equalsIgnoreCase("new")) {//未同步到服务器
                todo2Dao.delTodoById(todo2Bean.getPkid());
            } else {//已经同步到服务器
                todo2Dao.updateSycn(todo2Bean.getPkid(), 2);
                //call api
                delToServer(context, todo2Bean);
            }
            AttDao attDao = new AttDao(context);
            List<AttBean> attBeenList = attDao.getAttAllList("vx_todo2", todo2Bean.getPkid());
            for (AttBean att : attBeenList) {
                attDao.delAttById(att.getPkid());
                if (StringUtil.isNotNull(att.getL_path()) && att.getL_path().contains("vxia")) {
                    VoiceUtils.deleteVoiceFile(att.get_lpath_without_file_header());
                }
            }
        }
    }

    /**
     * 将isend为1、2的旧TODO转存为日程，并删除旧TODO
     *
     * @param db SQLiteDatabase
     */
    public static void doWidthToDo2ForVersionChange(SQLiteDatabase db) {
        Todo2Dao todo2Dao = new Todo2Dao();
        List<Todo2Bean> todo2BeanList;

        for (int i = 1; i <= 2; i++) {

            todo2BeanList = todo2Dao.getTodoAllListByisend(db, i + "");
            // A null list for one isend value simply skips that value.
            if (todo2BeanList != null) {
                for (Todo2Bean todo2Bean : todo2BeanList) {
                    //保存旧todo到schedule
                    doWidthToDo2ForVersionChangeItem(todo2Bean, db);
                    //del old local db
                    delTodo(MyApp.getMyApplicationContext(), todo2Bean, null, todo2Bean.getGuide() == 1);
                }
            }
        }

    }

    /**
     * 保存旧todo到schedule
     *
     * @param todo2Bean todo2Bean
     * @param db        SQLiteDatabase
     */
    public static void doWidthToDo2ForVersionChangeItem(Todo2Bean todo2Bean, SQLiteDatabase db) {
        if (todo2Bean == null || todo2Bean.getGuide() == 1) {//引导
            return;
        }

        SchNewBean schNewBean = new SchNewBean();
        schNewBean.setIspriv("1");
        String theDay;
        schNewBean.setIsday("1");

        String isend;//老数据--Todo2Bean
        //有没有日期
        theDay = todo2Bean.getEtm();
        isend = todo2Bean.getIsend();
        if (StringUtil.isNotNull(theDay)) {//有日期
            long theDayLong = DateUtil.StringToLong(theDay);
            //st,et tag:sch_type ，是否含由 mark_day区分，有mark_day无报警
            schNewBean.setEt(theDayLong + "");
            schNewBean.setSt(theDayLong + "");
            schNewBean.setSch_type(3);//特例
            //有日期且完成
            if (StringUtil.equalsIgnoreCase("2", isend)) {//已完成
                schNewBean.setMark_day(theDay);
            }

            //超期
            boolean isCd = false;
            // cd is set to 23:59:59 today in local time, and a due time later than that (any day
            // after today) sets is_cd to 1. For example, 09:00 tomorrow exceeds it, while 09:00
            // today does not.
            Calendar cd = Calendar.getInstance();
            cd.set(Calendar.HOUR_OF_DAY, 23);
            cd.set(Calendar.MINUTE, 59);
            cd.set(Calendar.SECOND, 59);

            if (theDayLong > cd.getTimeInMillis()) {//明天
                isCd = true;
            }
            if (isCd) {
                schNewBean.setIs_cd(1);
            }
            //年月日标识
            cd.setTimeInMillis(theDayLong);
            schNewBean.setYmd(theDay);
            schNewBean.setActualYMD(theDay);
            schNewBean.setYear(cd.get(Calendar.YEAR));
            schNewBean.setMonth(cd.get(Calendar.MONTH) + 1);
            schNewBean.setDay(cd.get(Calendar.DAY_OF_MONTH));
        } else {
            //用户没有设置时间的don't to do
            schNewBean.setSch_type(4);
            schNewBean.setEt("");
            schNewBean.setSt("");
            if (StringUtil.equalsIgnoreCase("2", isend)) {//已完成
                schNewBean.setIsend(1);
            }
        }
        schNewBean.setSync_flag(0);
        schNewBean.setC(todo2Bean.getC());
        schNewBean.setM(todo2Bean.getM());
        schNewBean.setTitle(todo2Bean.getTitle());
        // Any non-empty star gives the schedule "B"; an empty one gives "D".
        String star = StringUtil.isNull(todo2Bean.getStar()) ? "D" : "B";//图钉
        schNewBean.setStar(star);
        schNewBean.setDesc(todo2Bean.getDesc());
        schNewBean.setAlm_lst(todo2Bean.getAlm_lst());
        schNewBean.setFlaglst("工作");

        schNewBean.setTzid(Calendar.getInstance().getTimeZone().getID());

        // A login user id that cannot be parsed becomes 0.
        schNewBean.setUserid(IntegerUtil.parseInt(UserUtils.getLoginUserId(), 0));

        //todo att
        List<AttBean> attBeenList = new AttDao().getAttAllList(db, "vx_todo2", todo2Bean.getPkid());
        if (attBeenList != null) {
            for (AttBean attBean : attBeenList) {
                attBean.setPkid(0);
                attBean.setTbl_name("schedule");
                attBean.setTbl_pkid(0);
            }
        }

        //save sch
        SaveServerAndDb.saveSchToServerAndDb(MyApp.getMyApplicationContext(), schNewBean, attBeenList);
    }


    /**
     * save to api
     *
     * @param context   上下文
     * @param todo2Bean todo2Bean
     */
    public static void saveToServer(Context context, Todo2Bean todo2Bean) {
        //服务器同步 --放到队列里
        SyncDataFromLocalToServerByQueunBean syncDataToServerByQueunBean = new SyncDataFromLocalToServerByQueunBean();
        syncDataToServerByQueunBean.setMethod("save_todo2");
        syncDataToServerByQueunBean.setBean(todo2Bean);
        syncDataToServerByQueunBean.setClassName(Todo2Bean.class.getCanonicalName());
        SyncDataFromLocalToServerByQueunService.addObjectToQueunServiceCommon(context, syncDataToServerByQueunBean);
    }

    /**
     * save todb one
     *
     * @param context   上下文
     * @param todo2Bean todo2Bean
     * @param pics      需要保存的pic
     */
    public static void saveTodo2(Context context, Todo2Bean todo2Bean, List<AttBean> pics) {

        Todo2Dao todo2Dao = new Todo2Dao(context);

        if (todo2Bean.getPkid() == 0) {//insert
            // The DAO returns a long, which is narrowed to int.
            int pkid = (int) todo2Dao.saveTodoOne(todo2Bean);
            if (pkid == -1) {//插入失败
                return;
            }
            todo2Bean.setPkid(pkid);
            //server
            if (pics.size() > 0) {
                //save att
                AttDao attDao = new AttDao(context);
                attDao.saveAttList(pics, pkid);
                //compress and save att to server
                new ToDo2CompressThread().doCompress(context, pkid, "vx_todo2", todo2Bean);
            } else {
                saveToServer(context, todo2Bean);
            }

        } else {//update
            todo2Dao.updateTodo(todo2Bean.getPkid(), todo2Bean);
            new ToDo2CompressThread().doCompressWithLoc(context, pics, todo2Bean.getPkid(), "vx_todo2", todo2Bean);
        }
    }

    /**
     * del todb by pkid
     *
     * @param context    上下文
     * @param todo2Bean  todo2Bean
     * @param readStatus 使用的数据库，可为null
     */
    public static int delTodo(Context context, Todo2Bean todo2Bean, SQLiteDatabase readStatus) {
        return delTodo(context, todo2Bean, readStatus, true);
    }

    /**
     * Returns 0 without doing anything for a null context, a null bean or an empty mongo_id. It
     * also returns 0 when the local delete or the flag update reports nothing changed, leaving
     * attachments and the queue as they were. Otherwise it returns the DAO result after removing
     * every vx_todo2 attachment row for the pkid.
     */
    private static int delTodo(Context context, Todo2Bean todo2Bean, SQLiteDatabase readStatus, boolean deleteFiles) {
        int result;
        if (context == null || todo2Bean == null || StringUtil.isNull(todo2Bean.getMongo_id())) {
            return 0;
        }
        Todo2Dao todo2Dao = new Todo2Dao();
        if (todo2Bean.getMongo_id().equalsIgnoreCase("new")) {//未同步到服务器
            result = todo2Dao.delTodoById(todo2Bean.getPkid(), readStatus);
            if (result == 0) {//del local fail
                return result;
            }
        } else {//已经同步到服务器
            result = todo2Dao.updateSycn(todo2Bean.getPkid(), 2, readStatus);
            if (result == 0) {//set del falg fail
                return result;
            }
            //服务器删除 --放到队列里
            delToServer(context, todo2Bean);
        }
        //del att
        AttDao attDao = new AttDao(context);
        List<AttBean> attBeenList = attDao.getAttAllList(readStatus, "vx_todo2", todo2Bean.getPkid());
        for (AttBean att : attBeenList) {
            attDao.delAttById(att.getPkid(), readStatus);
            // With deleteFiles false, the files stay on disk while the rows are still removed.
            // Only paths containing "vxia" are ever deleted.
            if (deleteFiles && StringUtil.isNotNull(att.getL_path()) && att.getL_path().contains("vxia")) {
                VoiceUtils.deleteVoiceFile(att.get_lpath_without_file_header());
            }
        }
        return result;
    }

}
