/*
 * Fills the local store with sample schedules and notes the first time a guest sets up.
 * newSchAndTodo builds the times, then calls saveSch and saveTodo in a fixed order. saveSch fills
 * a SchNewBean with default values and picks a sch_type from which times are given. It saves the
 * bean through the CalendarDao singleton, then links any picture attachments to the returned row
 * id. The CountDownLatch is counted down on both the success and the exception path, so a waiting
 * thread is released either way.
 */
package cn.com.fensanix.vxia.server;

import android.content.Context;

import cn.com.fensanix.vxia.bean.AttBean;
import cn.com.fensanix.vxia.bean.SchNewBean;
import cn.com.fensanix.vxia.bean.Todo2Bean;
import cn.com.fensanix.vxia.bean.TodoBean;
import cn.com.fensanix.vxia.cache.MyPreference;
import cn.com.fensanix.vxia.db.AttDao;
import cn.com.fensanix.vxia.db.CalendarDao;
import cn.com.fensanix.vxia.db.Todo2Dao;
import cn.com.fensanix.vxia.db.TodoDao;
import cn.com.fensanix.vxia.manager.BuglyManager;
import cn.com.fensanix.vxia.util.AppUtils;
import cn.com.fensanix.vxia.util.DateUtil;
import cn.com.fensanix.vxia.util.UserUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.CountDownLatch;

/**
 * desc  : 游客第一次创建一些示例日程和todo.
 */

public class VisitiorsNewSchAndTodo {
    private Context context;
    private CalendarDao calendarDao;
    /**
     * Created on first use in saveSch and reused after that.
     */
    private AttDao attDao;
    /**
     * Created on first use in saveTodo2 and reused after that.
     */
    private Todo2Dao todo2Dao;

    public VisitiorsNewSchAndTodo(Context context) {
        this.context = context;
    }


    /**
     * 保存日程
     *
     * @param title
     * @param star
     * @param desc
     * @param stCal
     * @param etCal
     * @param schType
     * @param pics
     */
    private synchronized void saveSch(String title, String star, String desc, Calendar stCal,
                                      Calendar etCal, int schType, List<String> pics) {
        // id and mongo_id start as "new", sync_flag is 1, and c and m share one clock reading.
        SchNewBean postSch = new SchNewBean();
        postSch.setId("new");
        postSch.setMongo_id("new");
        postSch.setTitle(title);
        postSch.setStar(star);
        postSch.setIspriv("0");
        postSch.setIsmeet("0");
        postSch.setIsday("0");
        // Start and end both given gives type 1, or type 2 if they are equal. Start only gives
        // type 2 with et equal to st. End only gives type 3 and stCal takes the end time. Neither
        // gives type 4, leaves st and et unset and uses now. For example, start 06:05 with no end
        // gives type 2 and st equal to et.
        if (stCal != null && etCal != null) {
            if (stCal.equals(etCal)) {
                postSch.setSch_type(2);
            } else {
                postSch.setSch_type(1);
            }
            postSch.setSt(String.valueOf(stCal.getTimeInMillis()));
            postSch.setEt(String.valueOf(etCal.getTimeInMillis()));
        } else if (stCal != null) {
            postSch.setSch_type(2);
            postSch.setSt(String.valueOf(stCal.getTimeInMillis()));
            postSch.setEt(String.valueOf(stCal.getTimeInMillis()));

        } else if (etCal != null) {
            postSch.setSch_type(3);
            postSch.setSt(String.valueOf(etCal.getTimeInMillis()));
            postSch.setEt(String.valueOf(etCal.getTimeInMillis()));
            // Reassigned so that tzid and year, month and day below come from the end time.
            stCal = etCal;
        } else {
            stCal = Calendar.getInstance();
            postSch.setSch_type(4);
        }

        postSch.setRefun("0");
        postSch.setRedesc("不重复");

        postSch.setAlarm("-1");
        postSch.setAlm_lst("-1");
        postSch.setAddr("");
        postSch.setDesc(desc);
        postSch.setFlaglst("工作");
        postSch.setUserlst("");
        postSch.setTzid(stCal.getTimeZone().getID());
        postSch.setRrule("");
        long cm = System.currentTimeMillis();
        postSch.setC(cm);
        postSch.setM(cm);

        postSch.setSync_flag(1);
        // parseInt throws if the stored login id is not numeric; newSchAndTodo catches this and
        // still counts down the latch.
        postSch.setUserid(Integer.parseInt(MyPreference.getInstance().getLoginUserId()));

        postSch.setIsend(0);
        postSch.setMark_day_flag(0);
        postSch.setMark_day("");

        postSch.setYear(stCal.get(Calendar.YEAR));
        // Calendar.MONTH counts from zero, so March is 2 and is stored as 3.
        postSch.setMonth(stCal.get(Calendar.MONTH) + 1);
        postSch.setDay(stCal.get(Calendar.DAY_OF_MONTH));
        postSch.setIsre(0);

        postSch.setCt_json("");
        // The schType argument is stored unchanged as is_cd.
        postSch.setIs_cd(schType);
        postSch.setGuide(1);

        List<AttBean> picList = new ArrayList<>();
        //来自后台服务器地址
        if (pics != null) {
            for (String path : pics) {
                AttBean attBean = new AttBean();
                attBean.setTbl_name("schedule");
                attBean.setFile_type("table_img");
                attBean.setFlag(0);
                // Each attachment holds only the remote path; the local path stays null.
                attBean.setL_path(null);
                attBean.setHttp_path(path);
                picList.add(attBean);
            }
        }
        // A pkid of -1 is treated as a failed save, and then no attachments are written.
        int pkid = CalendarDao.getInstance().saveSchedule(postSch);
        if (pkid != -1) {
            if (picList.size() > 0) {
                if (attDao == null) {
                    attDao = new AttDao(context);
                }
                attDao.saveAttList(picList, pkid);
            }
        }
    }


    /**
     * 保存Todo
     *
     * @param title
     */
    private synchronized void saveTodo(String title) {
        TodoBean bean = new TodoBean();
        bean.setPkid(0);
        Calendar cal = Calendar.getInstance();
        bean.setC(cal.getTimeInMillis());
        bean.setM(cal.getTimeInMillis());
        bean.setMongo_id("new");
        bean.setTitle("");
        bean.setBiaoti(title);
        bean.setSync_flag(1);
        bean.setType(300);
        bean.setGuide(1);
        bean.setVer(AppUtils.getVersionForSpecialFormate());
        new TodoDao().saveTodoOne(bean);
    }

    /**
     * 保存Todo2
     *
     * @param title
     * @param star
     * @param afterDay
     */
    private synchronized void saveTodo2(String title, String star, int afterDay) {
        Todo2Bean bean = new Todo2Bean();
        bean.setPkid(0);
        bean.setMongo_id("new");
        bean.setTitle(title);
        long cm = System.currentTimeMillis();
        bean.setC(cm);
        bean.setM(cm);
        bean.setAlm_lst("-1");

        Calendar cal = Calendar.getInstance();
        // An afterDay of 0 leaves etm empty. Otherwise etm is the date afterDay days from now as
        // yyyy-MM-dd; an afterDay of 2 gives the date two days ahead.
        if (afterDay == 0) {
            bean.setEtm("");
        } else {
            cal.add(Calendar.DAY_OF_MONTH, afterDay);
            bean.setEtm(DateUtil.getStrFromUtcMs(cal.getTimeInMillis(), "yyyy-MM-dd"));
        }

        bean.setIsend("1");
        bean.setStar(star);
        bean.setSync_flag(1);
        bean.setDesc("");
        bean.setGuide(1);
        if (todo2Dao == null) {
            todo2Dao = new Todo2Dao();
        }
        todo2Dao.saveTodoOne(bean);
    }


    /**
     * 保存游客日程和Todo
     *
     * @param countDownLatch
     */
    public void newSchAndTodo(CountDownLatch countDownLatch) {
        try {

            // Only the hour and minute are set, so the seconds and milliseconds of the current
            // time remain in st.
            Calendar calSt = Calendar.getInstance();//需要当前时间
            calSt.set(Calendar.HOUR_OF_DAY, 6);
            calSt.set(Calendar.MINUTE, 5);
            // The count is read once before any save, so the second guard still sees zero after
            // the first sample is written.
            long num = CalendarDao.getInstance().getAllSchCount();

            if (UserUtils.isNewUser() && (num <= 0)) {
                // Each call gets a clone, so later set and add calls on calSt cannot change a time
                // already passed.
                saveSch("点击右侧 ⋮ ，可快捷删除、编辑日程", "B", "", (Calendar) calSt.clone(), null, 0, null);
            }
            calSt.set(Calendar.MINUTE, 6);
            if (UserUtils.isNewUser() && (num <= 0)) {
                saveSch("点击左侧的方框，可将日程标记完成", "D", "", (Calendar) calSt.clone(), null, 0, null);
            }
            // calSt becomes 06:06 three days ahead and calEt one hour later at 07:06; the times
            // differ, so saveSch stores type 1.
            calSt.add(Calendar.DAY_OF_MONTH, 3);
            Calendar calEt = (Calendar) calSt.clone();
            calEt.add(Calendar.HOUR_OF_DAY, 1);
            saveSch("这个和以前不一样的功能，你一定要知道！", "A", "点击微约日历首页右下角的“＋”，即可添加日程/Todo/记事/纪念日\n1.新建日程时，①可选择开始时间+结束时间,②可仅选择开始时间，③也可仅选择结束/截止时间。\n选择全天则意味着该事项仅需在某日完成即可。\n以上均显示在日程发生当天的日期下。\n2.如不选择任何时间，则可创建Todo。创建后在右上角Todo箱里找到。也可直接在Todo箱创建Todo。\n日程支持多人协作。即伙伴之间可互建日程，并默认准时提醒。（注：协作需各方均开通团队共享版)", (Calendar) calSt.clone(), (Calendar) calEt.clone(), 1, null);

            calSt.set(Calendar.HOUR_OF_DAY, 6);
            calSt.set(Calendar.MINUTE, 7);
            calEt.set(Calendar.HOUR_OF_DAY, 6);
            calEt.set(Calendar.MINUTE, 10);
            // Both calendars are on the same day three days ahead, running from 06:07 to 06:10,
            // which again gives type 1.
            calEt.set(Calendar.DAY_OF_MONTH, calSt.get(Calendar.DAY_OF_MONTH));
            saveSch("日程支持分享至微信", "A", "1.分享单条日程可邀请微信好友参加;2.在天视图和周视图进行一天日程的分享;3.在周视图进行周日程分享;4.在日程list视图可进行任选日期和日程分享。\n日程分享方便微信好友了解你近期的时间安排，并可直接在微信上约时间。", (Calendar) calSt.clone(), (Calendar) calEt.clone(), 0, null);

            saveTodo("记事仅自己可见。");
            saveTodo("可在记事下记录每日总结或每日感悟。");
            saveTodo("当天的记事显示在当天，总览查看在\"我的\">\"记事\"");

            // These calls pass no times, so each is stored as type 4 dated today.
            saveSch("随时想到，但没确定何时做的事情，可以放在todo里", "A", "", null, null, 0, null);
            saveSch("创建日程时，不选择任何时间，即可创建todo", "B", "", null, null, 0, null);
            saveSch("自己建的todo仅自己可见，好友给我建的todo仅我和该好友可见", "B", "", null, null, 0, null);
            saveSch("todo支持添加子任务", "C", "", null, null, 0, null);
            saveSch("长按todo项，移到右下侧垃圾桶，可删除它", "D", "", null, null, 0, null);
            saveSch("点击左侧的口，可将todo标记完成", "B", "", null, null, 0, null);

            // Counted down on both paths so that a thread waiting on the latch is never left
            // blocked. If an exception stops the method partway, the samples already written stay
            // saved.
            if (countDownLatch != null) {
                countDownLatch.countDown();
            }
        } catch (Exception e) {
            if (countDownLatch != null) {
                countDownLatch.countDown();
            }
            BuglyManager.INSTANCE.uploadExceptionToBugly(e);
        }
    }
}
