/*
 * Stores calendar schedules in the SQLite table cal_table and reads them back as SchNewBean
 * objects; every query that returns beans maps rows through createSchNewBeanByCursor. Writers
 * build ContentValues from a bean or a few fields and change rows by pkid, ref, span_ref or
 * another column. Most of them then call expandReSch, which runs TaskWithResult on a new thread
 * under one static lock to hand the schedule to SchUtils.toExpandReSch, and they post
 * EventBusModel(13) unless the schedule repeats. Errors go to BuglyManager instead of being
 * thrown, so callers get defaults such as -1, 0, null, empty lists or Integer.MAX_VALUE.
 */
package cn.com.fensanix.vxia.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import androidx.collection.ArrayMap;

import cn.com.fensanix.vxia.base.MyApp;
import cn.com.fensanix.vxia.bean.EventBusModel;
import cn.com.fensanix.vxia.bean.InviterBean;
import cn.com.fensanix.vxia.bean.SchNewBean;
import cn.com.fensanix.vxia.bean.SearchModel;
import cn.com.fensanix.vxia.bean.UserBean;
import cn.com.fensanix.vxia.cache.MyPreference;
import cn.com.fensanix.vxia.domain.User;
import cn.com.fensanix.vxia.manager.BuglyManager;
import cn.com.fensanix.vxia.manager.ThreadManager;
import cn.com.fensanix.vxia.util.DateUtil;
import cn.com.fensanix.vxia.util.SchUtils;
import cn.com.fensanix.vxia.util.StringUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CalendarDao {
    /**
     * Shared instance handed out by getInstance; setDaoNull drops it, so the next getInstance call
     * creates a new one.
     */
    private static CalendarDao mCalendarDao;

    /**
     * All SQL here targets this one table, but several queries spell "cal_table" and column names
     * such as userid, ymd and guide literally, so renaming a constant does not update those
     * strings.
     */
    public static final String TABLE_NAME = "cal_table";

    /**
     * Primary key column. saveSchedule stores the value returned by insert as the bean's id, and
     * getSchOne, the updates and the deletes match this column against that id passed as a string
     * argument.
     */
    public static final String CAL_ID = "pkid";

    /**
     * Matched by getPkidByMongoid and getSchOneByMongoId; delSysCalAll deletes event rows whose
     * value here is the literal 'new'.
     */
    public static final String CAL_MONGO_ID = "mongo_id";

    public static final String CAL_TITLE = "title";

    public static final String CAL_FLAGLIST = "flaglst";

    public static final String CAL_ISPRIV = "ispriv";

    public static final String CAL_ISMEET = "ismeet";

    public static final String CAL_ISDAY = "isday";

    public static final String CAL_STAR = "star";

    public static final String CAL_C = "c";

    public static final String CAL_M = "m";

    /**
     * Start time. saveSchedule and updateSchedule parse the bean's string to a long before storing
     * it, and createSchNewBeanByCursor turns it back into a string. getSchByHasCd compares it with
     * epoch milliseconds.
     */
    public static final String CAL_ST = "st";

    /**
     * End time, stored like CAL_ST; getExpiredSchList compares it with the current time in
     * milliseconds.
     */
    public static final String CAL_ET = "et";

    public static final String CAL_TZID = "tzid";

    public static final String CAL_REFUN = "refun";

    public static final String CAL_REPEAT = "repeat";

    public static final String CAL_REDESC = "redesc";

    public static final String CAL_RRULE = "rrule";

    /**
     * Rows with value 1 get no change event from the writers. For action 6 the expansion task only
     * expands rows with value 1, and updateRepeatScheduleWhenClearDBCache resets the expansion
     * markers of exactly these rows.
     */
    public static final String CAL_ISRE = "isre";

    public static final String CAL_ALARM = "alarm";

    public static final String CAL_ADDR = "addr";

    public static final String CAL_DESC = "desc";

    public static final String CAL_USERLST = "userlst";

    public static final String CAL_USER_ORG_MAP = "user_org_map";

    public static final String CAL_HX_GRPID = "hx_grpid";

    public static final String CAL_GRPID = "grpid";

    public static final String CAL_SYNC_FLAG = "sync_flag";

    /**
     * Matched with equality by the ByRef methods. Several rows can share a value, so updates and
     * deletes by ref change all of them, while single lookups return only one.
     */
    public static final String CAL_REF = "ref";

    public static final String CAL_ISEND = "isend";

    /**
     * JSON text. updateDB parses it with fastjson, replaces its userlst, u_ids and user_org_map
     * keys and writes it back through updateMeetJson.
     */
    public static final String CAL_Meet_JSON = "meet_json";

    /**
     * The column name is "isspan" although the constant is CAL_ISPAN. getAllSysCalSpan selects
     * rows where it is 1, getSchOnAutoDelay rows where it is 0.
     */
    public static final String CAL_ISPAN = "isspan";

    public static final String CAL_YEAR = "year";

    public static final String CAL_MONTH = "month";

    /**
     * Derived from year, month and day with "%d-%02d-%02d". The zero padding makes month 3 day 4
     * come out as "-03-04", so text comparison in the range queries orders the days of one year by
     * calendar.
     */
    public static final String CAL_YMD = "ymd";

    public static final String CAL_DAY = "day";

    public static final String CAL_EVENT_ID = "event_id";

    public static final String ALM_LST = "alm_lst";

    /**
     * Holds the pkid of another row. The list queries replace any row whose value here is nonzero
     * with the row that has that pkid; updateIsend and delSchBySpanref select rows by it.
     */
    public static final String CAL_SPAN_REF = "span_ref";

    public static final String CAL_USER_ID = "userid";

    public static final String CAL_SENDER = "sender";

    public static final String CAL_NO_TYPE = "no_type";

    /**
     * Together with the next two columns it records how far a repeating row has been expanded.
     * updateReSchExpandStatus writes them, updateRepeatScheduleWhenClearDBCache clears them and
     * getReSchListToExpand reads them.
     */
    public static final String CAL_EXPAND_LAST_TIME = "expand_last_time";

    public static final String CAL_EXPAND_EARLIEST_TIME = "expand_earliest_time";

    /**
     * getReSchListToExpand skips rows where this is 1 or more.
     */
    public static final String CAL_EXPAND_FINISHED = "expand_finished";

    public static final String CAL_DEFINE1 = "define1";

    public static final String CAL_DEFINE2 = "define2";

    public static final String CAL_INT1 = "int1";

    public static final String CAL_INT2 = "int2";

    public static final String CAL_UNDETERMINED_ID = "undetermined_id";

    /**
     * getSchByGuide selects rows whose value here is anything but 1.
     */
    public static final String GUIDE = "guide";

    public static final String TODO_ID = "todo_id";

    public static final String TODO_MONG_ID = "todo_mong_id";

    public static final String TODO_INFO = "todo_info";

    public static final String CT_JSON = "ct_json";

    public static final String SCH_TYPE = "sch_type";

    /**
     * The SysCal methods, updateSchedule_Open_Private_all and getCountOfSystemSchedule act only on
     * rows where this is non-null and not '0'. createSchNewBeanByCursor maps an empty or null
     * value to "0", so a bean passes the same test.
     */
    public static final String CAL_EVENT_ID_NEW = "event_id_new";

    /**
     * Text column. getSchOnAutoDelay requires it to equal '', which excludes NULL, while
     * getExpiredSchList and getSchByHasCd accept either NULL or ''.
     */
    public static final String MARK_DAY = "mark_day";

    public static final String MARK_DAY_FLAG = "mark_day_flag";

    /**
     * getSchByHasCd returns only rows where this is 1.
     */
    public static final String IS_CD = "is_cd";

    /**
     * Every method without a SQLiteDatabase parameter gets its connection from this shared helper,
     * through getReadableDatabase for reads and getWritableDatabase for writes.
     */
    private DbOpenHelper dbHelper = DbOpenHelper.getInstance();

    /**
     * Static, so every TaskWithResult from every CalendarDao instance, including instances made
     * after setDaoNull, locks the same object, and expansion tasks never run at the same time.
     */
    private static Object TaskWithResultLock = new Object();

    public CalendarDao() {
    }

    public CalendarDao(Context context) {
    }

    /**
     * Creates the instance on first use and returns that same object until setDaoNull clears it.
     */
    public static CalendarDao getInstance() {
        if (mCalendarDao == null) {
            mCalendarDao = new CalendarDao();
        }
        return mCalendarDao;
    }

    public void setDaoNull() {
        mCalendarDao = null;
    }

    /**
     * Package-level accessor that TaskWithResult.call uses to serialize expansions.
     */
    static Object getTaskWithResultLock() {
        return TaskWithResultLock;
    }

    // Runs the expansion of repeating schedules on a background thread
    private void expandReSch(final String pkid, final String ref_id, final SchNewBean schNewBean,
                             final int actionType, final boolean needExpandReSchNotice) {
        // The caller returns at once and the task runs later, so by then the row may have changed
        // or been deleted; TaskWithResult re-reads from the database when it needs to. The string
        // returned by call() is ignored here.
        new ThreadManager.MyCommonThread() {
            @Override
            public void onMySynchronousTask() {
                super.onMySynchronousTask();
                new TaskWithResult(pkid, ref_id, schNewBean, actionType, needExpandReSchNotice).call();
            }
        }.start();
    }

    /**
     * Convenience overload that asks for both expansion and the change event.
     */
    public synchronized Integer saveSchedule(SchNewBean sch) {
        return saveSchedule(sch, true, true);
    }

    /**
     * Synchronized on this instance, unlike saveScheduleOne. Returns the new row id cast to int.
     * It returns -1 when the database is unavailable, when SQLiteDatabase.insert fails, or when an
     * exception is thrown before the insert, such as from a non-numeric flag string. Exceptions
     * are reported, not rethrown.
     */
    public synchronized Integer saveSchedule(SchNewBean sch, boolean needExpandReSchNotice,
                                             boolean needSchNotice) {
        int iRet = -1;
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            if (db != null && db.isOpen()) {
                ContentValues values = new ContentValues();
                // For c and m, zero means unset, so the column keeps its table default instead of
                // storing 0.
                if (sch.getC() != 0) {
                    values.put(CAL_C, sch.getC());
                }
                if (sch.getM() != 0) {
                    values.put(CAL_M, sch.getM());
                }
                // Nullable fields are written only when present; an absent value leaves the new
                // row's column at its default instead of writing NULL.
                if (sch.getMongo_id() != null) {
                    values.put(CAL_MONGO_ID, sch.getMongo_id());
                }
                if (sch.getTitle() != null) {
                    values.put(CAL_TITLE, sch.getTitle());
                }
                if (sch.getFlaglst() != null) {
                    values.put(CAL_FLAGLIST, sch.getFlaglst());
                }
                if (sch.getIspriv() != null) {
                    // Flag strings go through Integer.parseInt. A value such as "abc" throws
                    // NumberFormatException, which skips the insert and leaves the result at -1.
                    values.put(CAL_ISPRIV, Integer.parseInt(sch.getIspriv()));
                }
                if (sch.getIsmeet() != null) {
                    values.put(CAL_ISMEET, Integer.parseInt(sch.getIsmeet()));
                }
                if (sch.getIsday() != null) {
                    values.put(CAL_ISDAY, Integer.parseInt(sch.getIsday()));
                }
                if (sch.getStar() != null) {
                    values.put(CAL_STAR, sch.getStar());
                }
                if (sch.getSt() != null) {
                    values.put(CAL_ST, StringUtil.parseLong(sch.getSt()));
                }
                if (sch.getEt() != null) {
                    values.put(CAL_ET, StringUtil.parseLong(sch.getEt()));
                }
                if (sch.getTzid() != null) {
                    values.put(CAL_TZID, sch.getTzid());
                }
                if (sch.getRefun() != null) {
                    values.put(CAL_REFUN, Integer.parseInt(sch.getRefun()));
                }
                if (sch.getRepeat() != null) {
                    values.put(CAL_REPEAT, sch.getRepeat());
                }
                if (sch.getRedesc() != null) {
                    values.put(CAL_REDESC, sch.getRedesc());
                }
                if (sch.getRrule() != null) {
                    values.put(CAL_RRULE, sch.getRrule());
                }
                if (sch.getAlarm() != null) {
                    values.put(CAL_ALARM, Integer.parseInt(sch.getAlarm()));
                }
                if (sch.getAddr() != null) {
                    values.put(CAL_ADDR, sch.getAddr());
                }
                if (sch.getDesc() != null) {
                    values.put(CAL_DESC, sch.getDesc());
                }
                if (sch.getUserlst() != null) {
                    values.put(CAL_USERLST, sch.getUserlst());
                }
                if (sch.getUser_org_map() != null) {
                    values.put(CAL_USER_ORG_MAP, sch.getUser_org_map());
                }
                if (sch.getRef() != null) {
                    values.put(CAL_REF, sch.getRef());
                }
                if (sch.getMeet_json() != null) {
                    values.put(CAL_Meet_JSON, sch.getMeet_json());
                }

                // The fields from here on are written whatever their value, so a null object value
                // becomes SQL NULL.
                values.put(CAL_ISPAN, sch.getIsspan());
                values.put(CAL_USER_ID, sch.getUserid());
                values.put(CAL_YEAR, sch.getYear());
                values.put(CAL_MONTH, sch.getMonth());
                values.put(CAL_DAY, sch.getDay());
                // Rebuilt from the three date fields so ymd always agrees with them; month 12 and
                // day 5 give a string ending "-12-05".
                values.put(CAL_YMD,
                        String.format("%d-%02d-%02d", sch.getYear(), sch.getMonth(), sch.getDay()));
                values.put(CAL_GRPID, sch.getGrpid());
                values.put(CAL_HX_GRPID, sch.getHx_grpid());
                values.put(CAL_SPAN_REF, sch.getSpan_ref());
                values.put(CAL_SYNC_FLAG, sch.getSync_flag());
                values.put(CAL_ISEND, sch.getIsend());
                values.put(CAL_ISRE, sch.getIsre());
                values.put(CAL_EVENT_ID_NEW, sch.getEvent_id());
                values.put(MARK_DAY_FLAG, sch.getMark_day_flag());
                values.put(MARK_DAY, sch.getMark_day());
                values.put(ALM_LST, sch.getAlm_lst());
                values.put(CAL_SENDER, sch.getSender());
                values.put(GUIDE, sch.getGuide());
                values.put(TODO_ID, sch.getTodo_id());
                values.put(TODO_MONG_ID, sch.getTodo_mong_id());
                values.put(TODO_INFO, sch.getTodo_info());
                values.put(SCH_TYPE, sch.getSch_type());
                values.put(IS_CD, sch.getIs_cd());
                values.put(CT_JSON, sch.getCt_json());
                iRet = (int) db.insert(TABLE_NAME, "", values);
                // Runs only after a successful insert. The id goes onto the bean first so the
                // background task can identify and reload the row.
                if (needExpandReSchNotice && iRet > 0) {
                    sch.setId(iRet + "");
                    // A bean whose sync_flag is 2 is handed over with action 7, and any other
                    // value with action 6; the same split recurs throughout the class.
                    if (sch.getSync_flag() == 2) {
                        expandReSch(sch.getId(), null, sch, 7, needSchNotice);
                    } else {
                        expandReSch(sch.getId(), null, sch, 6, needSchNotice);
                    }

                    // No event for repeating schedules (isre 1) or when the caller turned notices
                    // off.
                    if (sch.getIsre() != 1 && needSchNotice) {
                        EventBus.getDefault().post(new EventBusModel(13));
                    }
                }
            }

        } catch (Exception e) {
            // If the failure happens after the insert, iRet already holds the new id, and that id
            // is still returned.
            BuglyManager.INSTANCE.uploadExceptionToBugly(e);
        }
        return iRet;
    }

    /**
     * Same defaults as saveSchedule(SchNewBean).
     */
    public void saveScheduleOne(SchNewBean sch) {
        saveScheduleOne(sch, true, true);
    }

    /**
     * Inserts only the short set of columns below, so title, times, flags and the rest keep their
     * defaults. Nothing is returned; callers see the id only through sch.setId, after a successful
     * insert with expansion requested.
     */
    public void saveScheduleOne(SchNewBean sch, boolean needExpandReSchNotice,
                                boolean needSchNotice) {
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            if (db != null && db.isOpen()) {
                ContentValues values = new ContentValues();

                values.put(CAL_USER_ID, sch.getUserid());

                values.put(CAL_STAR, sch.getStar());
                values.put(CAL_YEAR, sch.getYear());
                values.put(CAL_MONTH, sch.getMonth());
                values.put(CAL_DAY, sch.getDay());
                values.put(CAL_YMD,
                        String.format("%d-%02d-%02d", sch.getYear(), sch.getMonth(), sch.getDay()));
                values.put(CAL_TZID, sch.getTzid());
                values.put(CAL_SPAN_REF, sch.getSpan_ref());
                values.put(CAL_REF, sch.getRef());

                values.put(CAL_SYNC_FLAG, sch.getSync_flag());
                values.put(CAL_ISRE, sch.getIsre());
                values.put(CAL_ISPAN, sch.getIsspan());

                values.put(CT_JSON, sch.getCt_json());

                // Kept as a long here and stored on the bean as a decimal string.
                long iRet = db.insert(TABLE_NAME, "", values);
                if (needExpandReSchNotice && iRet > 0) {
                    sch.setId(iRet + "");
                    if (sch.getSync_flag() == 2) {
                        expandReSch(sch.getId(), null, sch, 7, needSchNotice);
                    } else {
                        expandReSch(sch.getId(), null, sch, 6, needSchNotice);
                    }
                    if (sch.getIsre() != 1 && needSchNotice)// 不是重复日程才发通知
                    {
                        EventBus.getDefault().post(new EventBusModel(13));
                    }
                }
            }

        } catch (Exception e) {
            BuglyManager.INSTANCE.uploadExceptionToBugly(e);
        }
    }

    /**
     * Overwrites row pkid with the bean. Nullable fields are written only when present, but addr,
     * desc, userlst, user_org_map, grpid and the later fields always are, so a null there clears
     * the column. c is never changed and userid only when nonzero. If no row has this pkid, oldSch
     * is null and the expansion step throws after the update; that exception is caught and
     * reported.
     */
    public void updateSchedule(String pkid, SchNewBean sch) {
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            if (db != null && db.isOpen()) {
                // Snapshot taken before the update, because afterwards the row holds only the new
                // values.
                SchNewBean oldSch = getSchOne(pkid);
                ContentValues values = new ContentValues();
                if (sch.getM() != 0) {
                    values.put(CAL_M, sch.getM());
                }
                if (sch.getMongo_id() != null) {
                    values.put(CAL_MONGO_ID, sch.getMongo_id());
                }
                if (sch.getTitle() != null) {
                    values.put(CAL_TITLE, sch.getTitle());
                }
                if (sch.getFlaglst() != null) {
                    values.put(CAL_FLAGLIST, sch.getFlaglst());
                }
                if (sch.getIspriv() != null) {
                    values.put(CAL_ISPRIV, Integer.parseInt(sch.getIspriv()));
                }
                if (sch.getIsmeet() != null) {
                    values.put(CAL_ISMEET, Integer.parseInt(sch.getIsmeet()));
                }
                if (sch.getIsday() != null) {
                    values.put(CAL_ISDAY, Integer.parseInt(sch.getIsday()));
                }
                if (sch.getStar() != null) {
                    values.put(CAL_STAR, sch.getStar());
                }
                if (sch.getSt() != null) {
                    values.put(CAL_ST, StringUtil.parseLong(sch.getSt()));
                }
                if (sch.getEt() != null) {
                    values.put(CAL_ET, StringUtil.parseLong(sch.getEt()));
                }
                if (sch.getTzid() != null) {
                    values.put(CAL_TZID, sch.getTzid());
                }
                if (sch.getRefun() != null) {
                    values.put(CAL_REFUN, Integer.parseInt(sch.getRefun()));
                }
                if (sch.getRepeat() != null) {
                    values.put(CAL_REPEAT, sch.getRepeat());
                }
                if (sch.getRedesc() != null) {
                    values.put(CAL_REDESC, sch.getRedesc());
                }
                if (sch.getRrule() != null) {
                    values.put(CAL_RRULE, sch.getRrule());
                }
                if (sch.getAlarm() != null) {
                    values.put(CAL_ALARM, Integer.parseInt(sch.getAlarm()));
                }
                if (sch.getHx_grpid() != null) {
                    values.put(CAL_HX_GRPID, sch.getHx_grpid());
                }
                if (sch.getRef() != null) {
                    values.put(CAL_REF, sch.getRef());
                }

                if (sch.getMeet_json() != null) {
                    values.put(CAL_Meet_JSON, sch.getMeet_json());
                }
                values.put(CAL_ADDR, sch.getAddr());
                values.put(CAL_DESC, sch.getDesc());
                values.put(CAL_USERLST, sch.getUserlst());
                values.put(CAL_USER_ORG_MAP, sch.getUser_org_map());
                values.put(CAL_ISPAN, sch.getIsspan());
                values.put(CAL_GRPID, sch.getGrpid());
                // Year, month and day are always written, so a bean with them unset stores zeros
                // and a ymd of "0-00-00".
                values.put(CAL_YEAR, sch.getYear());
                values.put(CAL_MONTH, sch.getMonth());
                values.put(CAL_DAY, sch.getDay());
                values.put(CAL_YMD,
                        String.format("%d-%02d-%02d", sch.getYear(), sch.getMonth(), sch.getDay()));
                if (sch.getUserid() != 0) {
                    values.put(CAL_USER_ID, sch.getUserid());
                }
                values.put(CAL_SPAN_REF, sch.getSpan_ref());
                values.put(CAL_SYNC_FLAG, sch.getSync_flag());
                values.put(CAL_ISEND, sch.getIsend());
                values.put(CAL_ISRE, sch.getIsre());
                values.put(ALM_LST, sch.getAlm_lst());
                values.put(TODO_ID, sch.getTodo_id());
                values.put(TODO_MONG_ID, sch.getTodo_mong_id());
                values.put(TODO_INFO, sch.getTodo_info());

                values.put(SCH_TYPE, sch.getSch_type());
                values.put(IS_CD, sch.getIs_cd());

                values.put(CT_JSON, sch.getCt_json());

                // 更新数据库数据
                db.update(TABLE_NAME, values, CAL_ID + " = ?", new String[]{pkid});

                // The old snapshot and the new bean are both queued, each with the action chosen
                // by its own sync_flag. They run on separate threads, so this code does not fix
                // which runs first.
                if (oldSch.getSync_flag() == 2) {
                    expandReSch(null, null, oldSch, 7, true);
                } else {
                    expandReSch(null, null, oldSch, 6, true);
                }
                if (sch.getSync_flag() == 2) {
                    // Uses the bean's own id rather than pkid. The task works from the bean it is
                    // given and needs the id only when it falls back to re-reading.
                    expandReSch(sch.getId(), null, sch, 7, true);
                } else {
                    expandReSch(sch.getId(), null, sch, 6, true);
                }

                // The event is skipped only when both the old and the new version are repeating.
                if (oldSch.getIsre() != 1 || sch.getIsre() != 1)// 是重复日程不发通知
                {
                    EventBus.getDefault().post(new EventBusModel(13));
                }
            }

        } catch (Exception e) {
            BuglyManager.INSTANCE.uploadExceptionToBugly(e);
        }
    }

    public int updateRrule(String pkid, String rrule) {
        return updateRrule(pkid, rrule, true, true);
    }

    /**
     * Resets sync_flag to 0 along with the new rule and returns the number of rows updated, 0 when
     * none matched or on error. The row is read back on the calling thread after the update, so
     * the isre check sees the stored value.
     */
    public int updateRrule(String pkid, String rrule, boolean needExpandReSchNotice,
                           boolean needSchNotice) {
        int iRet = 0;
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            if (db != null && db.isOpen()) {
                // 更新数据库
                ContentValues values = new ContentValues();
                values.put(CAL_RRULE, rrule);
                values.put(CAL_SYNC_FLAG, 0);

                iRet = db.update(TABLE_NAME, values, CAL_ID + " = ?", new String[]{pkid});
                if (needExpandReSchNotice) {
                    expandReSch(pkid, null, null, 6, needSchNotice);

                    SchNewBean sch = getSchOne(pkid);
                    if (sch != null && sch.getIsre() != 1 && needSchNotice)// 是重复日程不发通知
                    {
                        EventBus.getDefault().post(new EventBusModel(13));
                    }
                }
            }
        } catch (Exception e) {
            BuglyManager.INSTANCE.uploadExceptionToBugly(e);
        }
        return iRet;
    }

    public int updateRrule(String pkid, String rrule, int sync_flag) {
        return updateRrule(pkid, rrule, sync_flag, true, true);
    }

    /**
     * Same as the other overload but stores the caller's sync_flag, which also picks action 7 for
     * 2 and action 6 otherwise.
     */
    public int updateRrule(String pkid, String rrule, int sync_flag, boolean needExpandReSchNotice, boolean needSchNotice) {
        int iRet = 0;
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            if (db != null && db.isOpen()) {
                // 更新数据库
                ContentValues values = new ContentValues();
                values.put(CAL_RRULE, rrule);
                values.put(CAL_SYNC_FLAG, sync_flag);

                iRet = db.update(TABLE_NAME, values, CAL_ID + " = ?", new String[]{pkid});
                if (needExpandReSchNotice) {
                    if (sync_flag == 2) {
                        expandReSch(pkid, null, null, 7, needSchNotice);
                    } else {
                        expandReSch(pkid, null, null, 6, needSchNotice);
                    }
                    SchNewBean sch = getSchOne(pkid);
                    if (sch != null && sch.getIsre() != 1 && needSchNotice)// 是重复日程不发通知
                    {
                        EventBus.getDefault().post(new EventBusModel(13));
                    }
                }

            }
        } catch (Exception e) {
            BuglyManager.INSTANCE.uploadExceptionToBugly(e);
        }
        return iRet;
    }

    public int updateRruleByRef(String ref, String rrule) {
        return updateRruleByRef(ref, rrule, true, true);
    }

    /**
     * Updates every row that shares ref and returns how many changed. Expansion is queued by ref,
     * and unlike the pkid variants no change event is posted.
     */
    public int updateRruleByRef(String ref, String rrule, boolean needExpandReSchNotice,
                                boolean needSchNotice) {
        int iRet = 0;
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            if (db != null && db.isOpen()) {
                // 更新数据库
                ContentValues values = new ContentValues();
                values.put(CAL_RRULE, rrule);
                values.put(CAL_SYNC_FLAG, 0);

                iRet = db.update(TABLE_NAME, values, CAL_REF + " = ?", new String[]{ref});
                if (needExpandReSchNotice) {
                    expandReSch(null, ref, null, 6, needSchNotice);
                }
            }
        } catch (Exception e) {
            BuglyManager.INSTANCE.uploadExceptionToBugly(e);
        }
        return iRet;
    }

    /**
     * Makes the row a non-repeating schedule with isspan 1 by clearing refun, repeat and rrule and
     * setting isre to 0. No expansion or event follows.
     */
    public void updateScheduleRepeat(String pkid) {
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            if (db != null && db.isOpen()) {
                // 更新数据库
                ContentValues values = new ContentValues();
                values.put(CAL_REFUN, 0);
                values.put(CAL_REPEAT, "");
                values.put(CAL_REDESC, "不重复");
                values.put(CAL_RRULE, "");
                // 不是重复的
                values.put(CAL_ISRE, 0);
                values.put(CAL_RRULE, "");
                values.put(CAL_ISPAN, 1);
                db.update(TABLE_NAME, values, CAL_ID + " = ?", new String[]{pkid});
            }
        } catch (Exception e) {
            BuglyManager.INSTANCE.uploadExceptionToBugly(e);
        }
    }

    /**
     * Clears the expansion markers on every repeating row so that getReSchListToExpand selects
     * them again: expand_finished 0 passes its "< 1" test, and an empty last time compares below
     * any non-empty date string.
     */
    public void updateRepeatScheduleWhenClearDBCache() {
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            if (db != null && db.isOpen()) {
                // 重置重复日程的展开状态
                ContentValues values = new ContentValues();
                values.put(CAL_EXPAND_EARLIEST_TIME, "");
                values.put(CAL_EXPAND_LAST_TIME, "");
                values.put(CAL_EXPAND_FINISHED, 0);
                db.update(TABLE_NAME, values, CAL_ISRE + " = ?", new String[]{"1"});
            }
        } catch (Exception e) {
            BuglyManager.INSTANCE.uploadExceptionToBugly(e);
        }
    }

    /**
     * Writes seven display fields, storing ispriv as the bean's string. The update matches pkid
     * but the expansion uses the bean's own id, and the event depends on the bean's isre, not the
     * stored one.
     */
    public void updateTitleDesc(String pkid, SchNewBean schNewBean) {
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            if (db != null && db.isOpen()) {
                // 更新数据库
                ContentValues values = new ContentValues();
                values.put(CAL_TITLE, schNewBean.getTitle());
                values.put(CAL_DESC, schNewBean.getDesc());
                values.put(CAL_STAR, schNewBean.getStar());
                values.put(CAL_ISPRIV, schNewBean.getIspriv());
                values.put(CAL_USERLST, schNewBean.getUserlst());
                values.put(CAL_USER_ORG_MAP, schNewBean.getUser_org_map());
                values.put(CAL_Meet_JSON, schNewBean.getMeet_json());
                db.update(TABLE_NAME, values, CAL_ID + " = ?", new String[]{pkid});

                expandReSch(schNewBean.getId(), null, schNewBean, 6, true);
                if (schNewBean.getIsre() != 1)// 是重复日程不发通知
                {
                    EventBus.getDefault().post(new EventBusModel(13));
                }
            }
        } catch (Exception e) {
            BuglyManager.INSTANCE.uploadExceptionToBugly(e);
        }
    }

    /**
     * Sets one row's group ids, then queues action 6 by pkid and posts the event unless the
     * reloaded row is repeating.
     */
    public void updateGroup(String pkid, int grpid, String hx_grp_id) {
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            if (db != null && db.isOpen()) {
                // 更新数据库
                ContentValues values = new ContentValues();
                values.put(CAL_GRPID, grpid);
                values.put(CAL_HX_GRPID, hx_grp_id);
                db.update(TABLE_NAME, values, CAL_ID + " = ?", new String[]{pkid});

                expandReSch(pkid, null, null, 6, true);

                SchNewBean sch = getSchOne(pkid);
                if (sch != null && sch.getIsre() != 1)// 是重复日程不发通知
                {
                    EventBus.getDefault().post(new EventBusModel(13));
                }
            }
        } catch (Exception e) {
            BuglyManager.INSTANCE.uploadExceptionToBugly(e);
        }
    }

    public void updateGroupByRef(String ref, int grpid, String hx_grp_id) {
        updateGroupByRef(ref, grpid, hx_grp_id, true, true);

    }

    /**
     * Changes every row with this ref. The single row read back for the isre check is the last one
     * getSchOneByRef reads.
     */
    public void updateGroupByRef(String ref, int grpid, String hx_grp_id,
                                 boolean needExpandReSchNotice, boolean needSchNotice) {
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            if (db != null && db.isOpen()) {
                // 更新数据库
                ContentValues values = new ContentValues();
                values.put(CAL_GRPID, grpid);
                values.put(CAL_HX_GRPID, hx_grp_id);
                db.update(TABLE_NAME, values, CAL_REF + " = ?", new String[]{ref});

                if (needExpandReSchNotice) {
                    expandReSch(null, ref, null, 6, needSchNotice);

                    SchNewBean sch = getSchOneByRef(ref);
                    if (sch != null && sch.getIsre() != 1 && needSchNotice)// 是重复日程不发通知
                    {
                        EventBus.getDefault().post(new EventBusModel(13));
                    }
                }
            }
        } catch (Exception e) {
            BuglyManager.INSTANCE.uploadExceptionToBugly(e);
        }
    }

    public void updateIsend(String pkid, int isend) {
        updateIsend(pkid, isend, true, true);
    }

    /**
     * The where clause matches the row itself and every row whose span_ref equals pkid, so a main
     * schedule and its span rows get the same isend. Here needSchNotice alone controls the event,
     * even when expansion is turned off.
     */
    public void updateIsend(String pkid, int isend, boolean needExpandReSchNotice,
                            boolean needSchNotice) {
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            if (db != null && db.isOpen()) {
                // 更新数据库
                ContentValues values = new ContentValues();
                values.put(CAL_ISEND, isend);
                db.update(TABLE_NAME, values, CAL_ID + " = ? or " + CAL_SPAN_REF + " = ?",
                        new String[]{pkid, pkid});

                if (needExpandReSchNotice) {
                    expandReSch(pkid, null, null, 6, needSchNotice);
                }
                if (needSchNotice) {
                    SchNewBean sch = getSchOne(pkid);
                    if (sch != null && sch.getIsre() != 1)// 是重复日程不发通知
                    {
                        EventBus.getDefault().post(new EventBusModel(13));
                    }
                }
            }
        } catch (Exception e) {
            BuglyManager.INSTANCE.uploadExceptionToBugly(e);
        }
    }

    /**
     * Stores the JSON text as given; updateDB is one caller that builds it.
     */
    public void updateMeetJson(String pkid, String json) {
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            if (db != null && db.isOpen()) {
                // 更新数据库
                ContentValues values = new ContentValues();
                values.put(CAL_Meet_JSON, json);
                db.update(TABLE_NAME, values, CAL_ID + " = ?", new String[]{pkid});

                expandReSch(pkid, null, null, 6, true);

                SchNewBean sch = getSchOne(pkid);
                if (sch != null && sch.getIsre() != 1)// 是重复日程不发通知
                {
                    EventBus.getDefault().post(new EventBusModel(13));
                }
            }
        } catch (Exception e) {
            BuglyManager.INSTANCE.uploadExceptionToBugly(e);
        }
    }

    public int updateMarkDayFlag(String pkid, int mark_day_flag) {
        return updateMarkDayFlag(pkid, mark_day_flag, true, true);
    }

    /**
     * Returns the number of rows updated; the event depends on the reloaded row's isre.
     */
    public int updateMarkDayFlag(String pkid, int mark_day_flag, boolean needExpandReSchNotice,
                                 boolean needSchNotice) {
        int iRet = 0;
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            if (db != null && db.isOpen()) {
                // 更新数据库
                ContentValues values = new ContentValues();
                values.put(MARK_DAY_FLAG, mark_day_flag);
                iRet = db.update(TABLE_NAME, values, CAL_ID + " = ?", new String[]{pkid});

                if (needExpandReSchNotice) {
                    expandReSch(pkid, null, null, 6, needSchNotice);

                    SchNewBean sch = getSchOne(pkid);
                    if (sch != null && sch.getIsre() != 1 && needSchNotice)// 是重复日程不发通知
                    {
                        EventBus.getDefault().post(new EventBusModel(13));
                    }
                }
            }
        } catch (Exception e) {
            BuglyManager.INSTANCE.uploadExceptionToBugly(e);
        }
        return iRet;
    }

    /**
     * Records expansion progress only; it queues no expansion and posts no event.
     */
    public void updateReSchExpandStatus(String pkid, int status, String last_date,
                                        String earliest_date) {
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            if (db != null && db.isOpen()) {
                ContentValues values = new ContentValues();
                values.put(CAL_EXPAND_FINISHED, status);
                values.put(CAL_EXPAND_LAST_TIME, last_date);
                values.put(CAL_EXPAND_EARLIEST_TIME, earliest_date);
                db.update(TABLE_NAME, values, CAL_ID + "  = ?", new String[]{pkid});
            }
        } catch (Exception e) {
            BuglyManager.INSTANCE.uploadExceptionToBugly(e);
        }
    }

    public void clearMeetHxGroupId(String hx_grpid) {
        clearMeetHxGroupId(hx_grpid, true, true);
    }


    /**
     * The row is fetched by hx_grpid before the update, because afterwards its hx_grpid is empty
     * and that lookup would no longer find it. Every row with this hx_grpid is cleared, but only
     * the last one read is queued, after its bean is edited to match the new values.
     */
    public void clearMeetHxGroupId(String hx_grpid, boolean needExpandReSYNotice,
                                   boolean needSchNotice) {
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            if (db != null && db.isOpen()) {
                // 更新数据库
                SchNewBean schNewBean = getSchOneByHxGrpid(hx_grpid);
                ContentValues values = new ContentValues();
                values.put(CAL_GRPID, 0);
                values.put(CAL_HX_GRPID, "");
                db.update(TABLE_NAME, values, CAL_HX_GRPID + " = ?", new String[]{hx_grpid});

                if (needExpandReSYNotice && schNewBean != null) {
                    schNewBean.setGrpid(0);
                    schNewBean.setHx_grpid("");

                    expandReSch(null, null, schNewBean, 6, needSchNotice);

                    if (schNewBean.getIsre() != 1 && needSchNotice)// 是重复日程不发通知
                    {
                        EventBus.getDefault().post(new EventBusModel(13));
                    }
                }
            }
        } catch (Exception e) {
            BuglyManager.INSTANCE.uploadExceptionToBugly(e);
        }
    }

    public int updateMarkDays(String pkid, int mark_day_flag, String mark_day_array) {
        return updateMarkDays(pkid, mark_day_flag, mark_day_array, true, true);
    }

    /**
     * Writes the flag and the mark_day text together and returns the number of rows updated.
     */
    public int updateMarkDays(String pkid, int mark_day_flag, String mark_day_array,
                              boolean needExpandReSchNotice, boolean needSchNotice) {
        int iRet = 0;
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            if (db != null && db.isOpen()) {
                // 更新数据库
                ContentValues values = new ContentValues();
                values.put(MARK_DAY_FLAG, mark_day_flag);
                values.put(MARK_DAY, mark_day_array);

                iRet = db.update(TABLE_NAME, values, CAL_ID + " = ?", new String[]{pkid});

                if (needExpandReSchNotice) {
                    expandReSch(pkid, null, null, 6, needSchNotice);

                    SchNewBean sch = getSchOne(pkid);
                    if (sch != null && sch.getIsre() != 1 && needSchNotice)// 是重复日程不发通知
                    {
                        EventBus.getDefault().post(new EventBusModel(13));
                    }
                }
            }
        } catch (Exception e) {
            BuglyManager.INSTANCE.uploadExceptionToBugly(e);
        }
        return iRet;
    }

    /**
     * Works on the caller's database. The task is queued with no bean and action 8 before the
     * delete, and its action-8 branch acts only when a bean is present. Returns the number of rows
     * deleted, 0 on error.
     */
    public int delAll(SQLiteDatabase db) {
        int iRet = 0;
        if (db != null) {
            try {
                if (db.isOpen()) {
                    expandReSch(null, null, null, 8, true);
                    iRet = db.delete(TABLE_NAME, null, null);
                }
            } catch (Exception e) {
                BuglyManager.INSTANCE.uploadExceptionToBugly(e);
            }
        }
        return iRet;
    }

    public int delSchById(String pkid) {
        return delSchById(pkid, true, true);
    }

    /**
     * The row is read before the delete because the task needs its data and the row is gone
     * afterwards. pkid is not passed, so the task works from the bean. Expansion and the event
     * happen even if the delete then fails.
     */
    public int delSchById(String pkid, boolean needExpandReSchNotice, boolean needSchNotice) {
        int iRet = 0;
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            if (db != null && db.isOpen()) {
                if (needExpandReSchNotice) {
                    SchNewBean sch = getSchOne(pkid);
                    expandReSch(null, null, sch, 7, needSchNotice);

                    if (sch != null && sch.getIsre() != 1 && needSchNotice)// 是重复日程不发通知
                    {
                        EventBus.getDefault().post(new EventBusModel(13));
                    }
                }

                iRet = db.delete(TABLE_NAME, CAL_ID + " = ?", new String[]{pkid});
            }
        } catch (Exception e) {
            BuglyManager.INSTANCE.uploadExceptionToBugly(e);
        }
        return iRet;
    }

    public int delSchByIdThroughAffair(String pkid) {
        return delSchByIdThroughAffair(pkid, true, true);
    }

    /**
     * Deletes the row's flags through ScheduleFlagDao and then the row, inside one transaction. It
     * commits only when both deletes remove at least one row; otherwise endTransaction in finally
     * rolls both back and the count from the failing step is returned. A non-numeric pkid throws
     * at Integer.valueOf and is reported.
     */
    public int delSchByIdThroughAffair(String pkid, boolean needExpandReSchNotice, boolean
            needSchNotice) {
        int iRet = 0;
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        if (db != null) {
            try {
                if (db.isOpen()) {
                    if (needExpandReSchNotice) {
                        SchNewBean sch = getSchOne(pkid);
                        expandReSch(null, null, sch, 7, needSchNotice);
                        if (sch != null && sch.getIsre() != 1 && needSchNotice)// 是重复日程不发通知
                        {
                            EventBus.getDefault().post(new EventBusModel(13));
                        }
                    }
                    // Expansion and the event come before the transaction, so they run whether or
                    // not it commits.
                    db.beginTransaction();
                    iRet = new ScheduleFlagDao().delAllFlagNew(Integer.valueOf(pkid), db);
                    if (iRet > 0) {
                        iRet = db.delete(TABLE_NAME, CAL_ID + " = ?", new String[]{pkid});
                        if (iRet > 0) {
                            db.setTransactionSuccessful();
                        }
                    }
                }
            } catch (Exception e) {
                BuglyManager.INSTANCE.uploadExceptionToBugly(e);
            } finally {
                db.endTransaction();
            }
        }

        return iRet;
    }

    public void delSchByRef(String ref) {
        delSchByRef(ref, true, true);
    }

    /**
     * Reads one row by ref for the task and the event, then deletes every row with that ref.
     */
    public void delSchByRef(String ref, boolean needExpandReSchNotice, boolean needSchNotice) {
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            if (db != null && db.isOpen()) {
                if (needExpandReSchNotice) {
                    SchNewBean sch = getSchOneByRef(ref);
                    if (sch != null) {
                        expandReSch(null, null, sch, 7, needSchNotice);
                    }
                    if (sch != null && sch.getIsre() != 1 && needSchNotice)// 是重复日程不发通知
                    {
                        EventBus.getDefault().post(new EventBusModel(13));
                    }
                }

                db.delete(TABLE_NAME, CAL_REF + " = ?", new String[]{ref});
            }
        } catch (Exception e) {
            BuglyManager.INSTANCE.uploadExceptionToBugly(e);
        }
    }

    /**
     * Returns 1 without touching the database when no row has this span_ref, so a caller testing
     * for a positive result takes "nothing to delete" as success. If counting fails the count is
     * Integer.MAX_VALUE and the delete is still attempted.
     */
    public int delSchBySpanref(String spanRef) {
        if (getCountSchBySpanref(spanRef) <= 0) {
            return 1;
        }
        int iRet = 0;
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            if (db != null && db.isOpen()) {
                iRet = db.delete(TABLE_NAME, CAL_SPAN_REF + " = ?", new String[]{spanRef});
            }
        } catch (Exception e) {
            BuglyManager.INSTANCE.uploadExceptionToBugly(e);
        }
        return iRet;
    }

    /**
     * Same as above but deletes through the caller's database so it can join an open transaction,
     * as updateDelType does. The count still goes through dbHelper.
     */
    public int delSchBySpanref(String spanRef, SQLiteDatabase db) {
        if (getCountSchBySpanref(spanRef) <= 0) {
            return 1;
        }
        int iRet = 0;
        if (db != null) {
            try {
                if (db.isOpen()) {
                    iRet = db.delete(TABLE_NAME, CAL_SPAN_REF + " = ?", new String[]{spanRef});
                }
            } catch (Exception e) {
                BuglyManager.INSTANCE.uploadExceptionToBugly(e);
            }
        }
        return iRet;
    }

    /**
     * spanRef is placed into the SQL unquoted, so a numeric string such as "42" is compared as a
     * number with the column. Returns Integer.MAX_VALUE when the database is unavailable or the
     * query fails, which the callers treat as "rows exist".
     */
    public int getCountSchBySpanref(String spanRef) {
        String sql = "select * from " + TABLE_NAME + " where " + CAL_SPAN_REF + " = " + spanRef;
        Cursor c = null;
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            if (db != null && db.isOpen()) {
                c = db.rawQuery(sql, null);
                int count = c.getCount();
                c.close();

                return count;
            }
        } catch (Exception e) {
            if (c != null) {
                c.close();
            }
            BuglyManager.INSTANCE.uploadExceptionToBugly(e);
        }
        return Integer.MAX_VALUE;
    }

    public int updateSchSyncFlag(String pkid, String mongoId, int sync_flag, String m) {
        return updateSchSyncFlag(pkid, mongoId, sync_flag, m, true, true);
    }

    /**
     * Stores the server id and sync_flag, plus m parsed to a long when given. Returns the number
     * of rows updated.
     */
    public int updateSchSyncFlag(String pkid, String mongoId, int sync_flag, String m,
                                 boolean needExpandReSchNotice, boolean needSchNotice) {
        int iRet = 0;
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            if (db != null && db.isOpen()) {
                // 更新数据库
                ContentValues values = new ContentValues();
                values.put(CAL_MONGO_ID, mongoId);
                values.put(CAL_SYNC_FLAG, sync_flag);
                if (m != null) {
                    values.put(CAL_M, StringUtil.parseLong(m));
                }

                iRet = db.update(TABLE_NAME, values, CAL_ID + " = ?", new String[]{pkid});
                if (needExpandReSchNotice) {
                    if (sync_flag == 2) {
                        expandReSch(pkid, null, null, 7, needSchNotice);
                    } else {
                        expandReSch(pkid, null, null, 6, needSchNotice);
                    }
                    SchNewBean sch = getSchOne(pkid);
                    if (sch != null && sch.getIsre() != 1 && needSchNotice)// 是重复日程不发通知
                    {
                        EventBus.getDefault().post(new EventBusModel(13));
                    }
                }
            }
        } catch (Exception e) {
            BuglyManager.INSTANCE.uploadExceptionToBugly(e);
        }
        return iRet;
    }

    public int updateSchSyncFlagThroughAffair(String pkid, String mongoId, int sync_flag, String m) {
        return updateSchSyncFlagThroughAffair(pkid, mongoId, sync_flag, m, true, true);
    }

    /**
     * In one transaction, deletes the row's flags and then updates mongo_id, sync_flag and m; it
     * commits only when both steps change at least one row. Expansion and the event run after
     * endTransaction even if it rolled back, and they read whatever the row holds then.
     */
    public int updateSchSyncFlagThroughAffair(String pkid, String mongoId, int sync_flag, String m,
                                              boolean needExpandReSchNotice,
                                              boolean needSchNotice) {
        int iRet = 0;
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        if (db != null) {
            try {
                if (db.isOpen()) {
                    // 更新数据库
                    db.beginTransaction();
                    iRet = new ScheduleFlagDao().delAllFlagNew(Integer.valueOf(pkid), db);
                    if (iRet > 0) {
                        ContentValues values = new ContentValues();
                        values.put(CAL_MONGO_ID, mongoId);
                        values.put(CAL_SYNC_FLAG, sync_flag);
                        if (m != null) {
                            values.put(CAL_M, StringUtil.parseLong(m));
                        }

                        iRet = db.update(TABLE_NAME, values, CAL_ID + " = ?", new String[]{pkid});
                        if (iRet > 0) {
                            db.setTransactionSuccessful();
                        }
                    }
                }

            } catch (Exception e) {
                BuglyManager.INSTANCE.uploadExceptionToBugly(e);
            } finally {
                db.endTransaction();
            }
        }
        if (needExpandReSchNotice) {
            if (sync_flag == 2) {
                expandReSch(pkid, null, null, 7, needSchNotice);
            } else {
                expandReSch(pkid, null, null, 6, needSchNotice);
            }
            SchNewBean sch = getSchOne(pkid);
            if (sch != null && sch.getIsre() != 1 && needSchNotice)// 是重复日程不发通知
            {
                EventBus.getDefault().post(new EventBusModel(13));
            }
        }
        return iRet;
    }

    /**
     * Changes only isspan; no expansion or event.
     */
    public void updateSchIsspan(String pkid, int iIsspan) {
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            if (db != null && db.isOpen()) {
                // 更新数据库
                ContentValues values = new ContentValues();
                values.put(CAL_ISPAN, iIsspan);

                db.update(TABLE_NAME, values, CAL_ID + " = ?", new String[]{pkid});
            }
        } catch (Exception e) {
            BuglyManager.INSTANCE.uploadExceptionToBugly(e);
        }
    }

    /**
     * Changes only is_cd, which getSchByHasCd filters on; no expansion or event.
     */
    public void updateSchIsCd(String pkid, int isCd) {
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            if (db != null && db.isOpen()) {
                // 更新数据库
                ContentValues values = new ContentValues();
                values.put(IS_CD, isCd);

                db.update(TABLE_NAME, values, CAL_ID + " = ?", new String[]{pkid});
            }
        } catch (Exception e) {
            BuglyManager.INSTANCE.uploadExceptionToBugly(e);
        }
    }

    public void updateSchBecauseOfTodoDeleteByID(String todoId) {
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            if (db != null && db.isOpen()) {
                // 清除日程关联的待办
                ContentValues values = new ContentValues();
                values.put(TODO_ID, "");
                values.put(TODO_MONG_ID, "");
                values.put(TODO_INFO, "");
                values.put(CAL_SYNC_FLAG, 0);
                db.update(TABLE_NAME, values, TODO_ID + " = ? ", new String[]{todoId});
            }
        } catch (Exception e) {
            BuglyManager.INSTANCE.uploadExceptionToBugly(e);
        }
    }

    public void updateSchBecauseOfTodoDeleteByMongoID(String todoMongoId) {
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            if (db != null && db.isOpen()) {
                // 清除日程关联的待办
                ContentValues values = new ContentValues();
                values.put(TODO_ID, "");
                values.put(TODO_MONG_ID, "");
                values.put(TODO_INFO, "");
                values.put(CAL_SYNC_FLAG, 0);
                db.update(TABLE_NAME, values, TODO_MONG_ID + " = ? ", new String[]{todoMongoId});
            }
        } catch (Exception e) {
            BuglyManager.INSTANCE.uploadExceptionToBugly(e);
        }
    }

    public void updateSchBecauseOfTodoDeleteBySchPKID(String pkid, int sync_flag) {
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            if (db != null && db.isOpen()) {
                // 清除日程关联的待办
                ContentValues values = new ContentValues();
                values.put(TODO_ID, "");
                values.put(TODO_MONG_ID, "");
                values.put(TODO_INFO, "");
                values.put(CAL_SYNC_FLAG, sync_flag);
                db.update(TABLE_NAME, values, CAL_ID + " = ? ", new String[]{pkid});
            }
        } catch (Exception e) {
            BuglyManager.INSTANCE.uploadExceptionToBugly(e);
        }
    }

    /**
     * Writes the invitee list, the org map, the meeting flag and sync_flag, then queues action 7
     * for sync_flag 2 and action 6 otherwise. The event is posted unless the reloaded row repeats.
     */
    public void updateSchUserlist(String pkid, int sync_flag, int newMeet, String userlst,
                                  String userOrgMap) {
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            if (db != null && db.isOpen()) {
                // 更新数据库
                ContentValues values = new ContentValues();
                values.put(CAL_SYNC_FLAG, sync_flag);
                values.put(CAL_ISMEET, newMeet);
                values.put(CAL_USERLST, userlst);
                values.put(CAL_USER_ORG_MAP, userOrgMap);

                db.update(TABLE_NAME, values, CAL_ID + " = ?", new String[]{pkid});
                if (sync_flag == 2) {
                    expandReSch(pkid, null, null, 7, true);
                } else {
                    expandReSch(pkid, null, null, 6, true);
                }
                SchNewBean sch = getSchOne(pkid);
                if (sch != null && sch.getIsre() != 1)// 是重复日程不发通知
                {
                    EventBus.getDefault().post(new EventBusModel(13));
                }
            }
        } catch (Exception e) {
            BuglyManager.INSTANCE.uploadExceptionToBugly(e);
        }
    }

    public void updateSchVal(String pkid, int sync_flag, String key, String val) {
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            if (db != null && db.isOpen()) {
                // 更新数据库
                ContentValues values = new ContentValues();

                // Only the key "star", in any case, updates the star column; any other key writes
                // val into alm_lst.
                if (key.equalsIgnoreCase("star")) {
                    values.put(CAL_STAR, val);
                } else {
                    values.put(ALM_LST, val);
                }

                values.put(CAL_SYNC_FLAG, sync_flag);

                db.update(TABLE_NAME, values, CAL_ID + " = ?", new String[]{pkid});

                if (sync_flag == 2) {
                    expandReSch(pkid, null, null, 7, true);
                } else {
                    expandReSch(pkid, null, null, 6, true);
                }

                SchNewBean sch = getSchOne(pkid);
                if (sch != null && sch.getIsre() != 1)// 是重复日程不发通知
                {
                    EventBus.getDefault().post(new EventBusModel(13));
                }
            }
        } catch (Exception e) {
            BuglyManager.INSTANCE.uploadExceptionToBugly(e);
        }
    }

    /**
     * Counts first: when no event row has a different ispriv, it returns 1 without writing.
     * Otherwise it sets ispriv and resets sync_flag to 0 only on event rows whose ispriv differs,
     * and returns how many changed. If the count fails (Integer.MAX_VALUE), the update is still
     * attempted.
     */
    public int updateSchedule_Open_Private_all(int ispriv) {
        if (getCountOfSystemSchedule(ispriv) <= 0) {
            return 1;
        }
        int iRet = 0;
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            if (db != null && db.isOpen()) {
                // 更新所有系统日程的公开/私密状态
                ContentValues values = new ContentValues();
                values.put(CAL_ISPRIV, ispriv);
                values.put(CAL_SYNC_FLAG, 0);
                iRet = db.update(TABLE_NAME, values,
                        CAL_EVENT_ID_NEW + " is not null and " + CAL_EVENT_ID_NEW + " != '0' and " + CAL_ISPRIV + " <> ?",
                        new String[]{String.valueOf(ispriv)});
            }
        } catch (Exception e) {
            BuglyManager.INSTANCE.uploadExceptionToBugly(e);
        }
        return iRet;
    }

    /**
     * Also stamps m with the current time in milliseconds and resets sync_flag to 0. Returns the
     * number of rows updated; no expansion or event.
     */
    public int updateSchedule_ctjson(String pkid, String ctJson) {
        int iRet = 0;
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            if (db != null && db.isOpen()) {
                // 更新数据库
                ContentValues values = new ContentValues();
                values.put(CT_JSON, ctJson);
                values.put(CAL_M, System.currentTimeMillis());
                values.put(CAL_SYNC_FLAG, 0);
                iRet = db.update(TABLE_NAME, values, CAL_ID + "= ?", new String[]{pkid});
            }
        } catch (Exception e) {
            BuglyManager.INSTANCE.uploadExceptionToBugly(e);
        }
        return iRet;
    }

    /**
     * Does nothing unless both arguments are non-null. Contacts and strangers are loaded once, and
     * each invitee found in neither map is saved as a stranger. Rows without a ref get userlst and
     * the org map rewritten through updateSchUserlist; rows with a ref get the same data merged
     * into meet_json through updateMeetJson.
     */
    public void updateDB(SchNewBean schNewBean, ArrayList<InviterBean> selectList) {
        if (schNewBean != null && selectList != null) {
            UserDao userDao = new UserDao(MyApp.getMyApplicationContext());
            StrangerDao strangerDao = new StrangerDao(MyApp.getMyApplicationContext());
            Map<String, User> userList = userDao.getContactList();
            Map<String, User> strangerList = strangerDao.getContactList();

            if (!StringUtil.isNotNull(schNewBean.getRef())) {
                // 拼成xx,xx格式的字符串
                String str_k = "";
                JSONObject newO = new JSONObject();
                for (InviterBean ib : selectList) {
                    // Builds a comma-separated id list: for ids a, b and c the first pass gives
                    // "a", and later passes append ",b" and ",c".
                    str_k = "".equalsIgnoreCase(str_k)
                            ? str_k + ib.getId()
                            : str_k + "," + ib.getId();

                    // 判断有谁不是好友-首先查找是否是好友
                    String hx_uid = StringUtil.getHXId(ib.getId());
                    // Lookups use the id converted by StringUtil.getHXId, while the maps written
                    // below key on StringUtil.getVXId.
                    User fuser = userList.get(hx_uid);
                    if (fuser == null) {
                        fuser = strangerList.get(hx_uid);
                        if (fuser == null) {
                            // 添加到陌生人列表中
                            fuser = new User(hx_uid);
                            fuser.setNick(ib.getName());
                            fuser.setAvatar(ib.getImg());
                            strangerDao.saveContact(fuser);
                        }
                    }

                    // An invitee without an org id maps to "0".
                    newO.put(StringUtil.getVXId(ib.getId()), StringUtil.isNull(ib.getOrg_id()) ?
                            "0" :
                            ib.getOrg_id());

                }

                // 修改本地日程的参与会议人等
                updateSchUserlist(schNewBean.getId(), 1, 1, str_k, newO.toJSONString());

            } else {
                // 重新创建List字段的值
                ArrayList<UserBean> new_list = new ArrayList<>();
                // The list, ids and org map are rebuilt from selectList alone, replacing whatever
                // meet_json held under those keys.
                ArrayList<String> new_u_ids = new ArrayList<>();
                HashMap<String, String> new_org_map = new HashMap<>();
                for (InviterBean ib : selectList) {
                    UserBean ub = new UserBean();
                    ub.setId(ib.getId());
                    ub.setName(ib.getName());
                    ub.setImg(ib.getImg());
                    ub.setFlag(ib.getFlag());
                    ub.setOrg_id(StringUtil.isNull(ib.getOrg_id()) ? "0" : ib.getOrg_id());
                    ub.setOrg_name(ib.getOrg_name());
                    new_list.add(ub);

                    // 判断有谁不是好友-首先查找是否是好友
                    String hx_uid = StringUtil.getHXId(ib.getId());
                    User fuser = userList.get(hx_uid);
                    if (fuser == null) {
                        fuser = strangerList.get(hx_uid);
                        if (fuser == null) {
                            // 添加到陌生人列表中
                            fuser = new User(hx_uid);
                            fuser.setNick(ib.getName());
                            fuser.setAvatar(ib.getImg());
                            strangerDao.saveContact(fuser);
                        }
                    }

                    // 获取所有邀请的人员ID--不管参与还是不参与
                    new_u_ids.add(StringUtil.getVXId(ib.getId()));
                    new_org_map.put(StringUtil.getVXId(ib.getId()),
                            StringUtil.isNull(ib.getOrg_id()) ? "0" : ib.getOrg_id());
                }

                // 更新数据库中的会议信息
                JSONObject schMeetJsonObject =
                        JSON.parseObject(schNewBean.getMeet_json());
                // Other keys already in meet_json are kept; only these three are replaced before
                // the whole object is serialized back.
                schMeetJsonObject.put("userlst", new_list);
                schMeetJsonObject.put("u_ids", new_u_ids);
                schMeetJsonObject.put("user_org_map", new_org_map);
                updateMeetJson(schNewBean.getId(), schMeetJsonObject.toString());
            }
        }
    }

    /**
     * Uses the logged-in user's id from MyPreference.
     */
    public List<SchNewBean> getSchListByIsre(String isre) {
        return getSchListByIsre(isre, MyPreference.getInstance().getLoginUserId());
    }

    /**
     * In one transaction: deletes the row's flags, updates sync_flag and no_type, then removes the
     * row's span rows. It commits only if each step returns more than 0. Every early return still
     * passes through finally, where endTransaction rolls back the uncommitted steps. Returns the
     * last step's count.
     */
    public int updateDelType(String pkid, int sync_flag, String no_type) {
        int iRet = 0;

        SQLiteDatabase db = dbHelper.getWritableDatabase();
        if (db != null) {
            try {
                if (db.isOpen()) {
                    db.beginTransaction();
                    iRet = new ScheduleFlagDao().delAllFlagNew(Integer.valueOf(pkid), db);
                    if (iRet > 0) {
                        // 更新数据库
                        ContentValues values = new ContentValues();

                        values.put(CAL_SYNC_FLAG, sync_flag);
                        values.put(CAL_NO_TYPE, no_type);

                        iRet = db.update(TABLE_NAME, values, CAL_ID + " = ?", new String[]{pkid});
                        if (iRet > 0) {
                            // delSchBySpanref returns 1 when there are no span rows, so a schedule
                            // without them still commits.
                            iRet = delSchBySpanref(pkid, db);
                            if (iRet > 0) {
                                db.setTransactionSuccessful();
                            } else {
                                return iRet;
                            }

                            // Runs after setTransactionSuccessful but before endTransaction, so
                            // getSchOne below reads on this thread while the transaction is still
                            // open.
                            if (sync_flag == 2) {
                                expandReSch(pkid, null, null, 7, true);
                            } else {
                                expandReSch(pkid, null, null, 6, true);
                            }

                            SchNewBean sch = getSchOne(pkid);
                            if (sch != null && sch.getIsre() != 1)// 是重复日程不发通知
                            {
                                EventBus.getDefault().post(new EventBusModel(13));
                            }
                        } else {
                            return iRet;
                        }

                    } else {
                        return iRet;
                    }
                }
            } catch (Exception e) {
                BuglyManager.INSTANCE.uploadExceptionToBugly(e);
            } finally {
                db.endTransaction();
            }
        }
        return iRet;
    }

    /**
     * Returns an empty list without querying when userid is empty. Otherwise returns this owner's
     * rows with the given isre and sync_flag below 2, in table order.
     */
    public List<SchNewBean> getSchListByIsre(String isre, String userid) {
        List<SchNewBean> responseList = new ArrayList<SchNewBean>();
        if (StringUtil.isNull(userid)) {
            return responseList;
        }

        String sql =
                "select * from " + TABLE_NAME + " where " + CAL_ISRE + " = ? and " + CAL_SYNC_FLAG +
                        " < ? " + " and " + CAL_USER_ID + " = ?";

        Cursor c = null;
        try {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            if (db != null && db.isOpen()) {
                c = db.rawQuery(sql, new String[]{isre, "2", userid});
                while (c.moveToNext()) {
                    SchNewBean t = createSchNewBeanByCursor(c);
                    if (t != null) {
                        responseList.add(t);
                    }
                }
                c.close();
            }

        } catch (Exception e) {
            if (c != null) {
                c.close();
            }
            BuglyManager.INSTANCE.uploadExceptionToBugly(e);
        }

        return responseList;
    }

    /**
     * searchStartTime and searchEndTime are quoted into the SQL and compared with ymd as text, so
     * they need ymd's "%d-%02d-%02d" form; the start is included, the end excluded. Only type-1
     * all-day rows that are neither repeating nor spanning are returned, with mark_day exactly ''
     * (NULL excluded) and sync_flag below 2.
     */
    public List<SchNewBean> getSchOnAutoDelay(String searchStartTime,
                                              String searchEndTime/*左闭又开*/) {
        List<SchNewBean> schList = new ArrayList<SchNewBean>();

        // 日程
        StringBuilder searchSql = new StringBuilder();
        searchSql.append("select * from ");
        searchSql.append(TABLE_NAME);
        searchSql.append(" where ");
        searchSql.append(SCH_TYPE + " = 1 and " + CAL_ISDAY + " = 1 and " + CAL_ISPAN + " = 0  " + "and " + CAL_ISRE + " = 0  and ");
        searchSql.append(CAL_YMD + " >= '" + searchStartTime + "' and ");
        searchSql.append(CAL_YMD + " < '" + searchEndTime + "' and ");
        searchSql.append(MARK_DAY + " = '' and ");
        searchSql.append(CAL_SYNC_FLAG + " < 2");
        Cursor c = null;

        try {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            if (db != null && db.isOpen()) {
                c = db.rawQuery(searchSql.toString(), null);
                while (c.moveToNext()) {

                    SchNewBean schNewBean = createSchNewBeanByCursor(c);
                    if (schNewBean != null) {
                        schList.add(schNewBean);
                    }
                }
                c.close();
            }

        } catch (Exception e) {
            if (c != null) {
                c.close();
            }
            BuglyManager.INSTANCE.uploadExceptionToBugly(e);
        }

        return schList;
    }

    /**
     * Returns rows of every user whose sync_flag is anything but 1, including 2.
     */
    public List<SchNewBean> getSchBySyncFlag() {
        List<SchNewBean> schList = new ArrayList<SchNewBean>();

        // 日程
        StringBuilder searchSql = new StringBuilder();
        searchSql.append("select * from ");
        searchSql.append(TABLE_NAME);
        searchSql.append(" where ");
        searchSql.append(CAL_SYNC_FLAG);
        searchSql.append(" <> 1");

        Cursor c = null;

        try {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            if (db != null && db.isOpen()) {
                c = db.rawQuery(searchSql.toString(), null);
                while (c.moveToNext()) {

                    SchNewBean schNewBean = createSchNewBeanByCursor(c);
                    if (schNewBean != null) {
                        schList.add(schNewBean);
                    }
                }
                c.close();
            }

        } catch (Exception e) {
            if (c != null) {
                c.close();
            }
            BuglyManager.INSTANCE.uploadExceptionToBugly(e);
        }

        return schList;
    }

    /**
     * Returns rows of every user whose mark_day_flag is 1, with no sync_flag filter.
     */
    public List<SchNewBean> getSchByMarkDayFlag() {
        List<SchNewBean> schList = new ArrayList<SchNewBean>();

        Cursor c = null;

        try {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            if (db != null && db.isOpen()) {
                c = db.rawQuery("select * from " + TABLE_NAME + " where " + MARK_DAY_FLAG + " = 1", null);
                while (c.moveToNext()) {

                    SchNewBean schNewBean = createSchNewBeanByCursor(c);
                    if (schNewBean != null) {
                        schList.add(schNewBean);
                    }
                }
                c.close();
            }

        } catch (Exception e) {
            if (c != null) {
                c.close();
            }
            BuglyManager.INSTANCE.uploadExceptionToBugly(e);
        }

        return schList;
    }

    /**
     * Reads through the caller's database. For a NULL guide, "guide <> 1" is unknown, so such rows
     * are not returned.
     */
    public List<SchNewBean> getSchByGuide(SQLiteDatabase db) {
        List<SchNewBean> schList = new ArrayList<>();

        if (db != null && db.isOpen()) {
            Cursor c = null;
            try {
                c = db.rawQuery("select * from cal_table where guide <> 1", null);
                while (c.moveToNext()) {
                    SchNewBean schNewBean = createSchNewBeanByCursor(c);
                    if (schNewBean != null) {
                        schList.add(schNewBean);
                    }
                }
                c.close();
            } catch (Exception e) {
                if (c != null) {
                    c.close();
                }
                BuglyManager.INSTANCE.uploadExceptionToBugly(e);
            }
        }

        return schList;
    }

    /**
     * Picks this user's repeating rows with sync_flag below 2 and expand_finished below 1 whose
     * recorded expansion window leaves part of the span from six months back to six months ahead
     * uncovered. Returns an empty list for an empty userid.
     */
    public List<SchNewBean> getReSchListToExpand(String userid) {
        ArrayList<SchNewBean> responseList = new ArrayList<SchNewBean>();
        if (StringUtil.isNull(userid)) {
            return responseList;
        }
        String sql = "select * from " + TABLE_NAME + " where " + CAL_ISRE + " = ? and " + CAL_SYNC_FLAG +
                " < ? " + " and " + CAL_USER_ID + " = ? " + " and " + CAL_EXPAND_FINISHED + " < ? " + " and " +
                "( " + CAL_EXPAND_LAST_TIME + " < ? or " + CAL_EXPAND_EARLIEST_TIME + " > ?" +
                " )";

        Cursor c = null;
        try {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            if (db != null && db.isOpen()) {
                Calendar calendar = Calendar.getInstance();
                // afterTime is six months from now. Adding -12 months to that same calendar then
                // gives beginTime, six months before now.
                calendar.add(Calendar.MONTH, 6);
                // Calendar.MONTH is zero-based, hence the +1 before formatting.
                String afterTime = DateUtil.formatToYYMMDD(calendar.get(Calendar.YEAR),
                        calendar.get(Calendar.MONTH) + 1,
                        calendar.get(Calendar.DATE));

                calendar.add(Calendar.MONTH, -12);
                String beginTime = DateUtil.formatToYYMMDD(calendar.get(Calendar.YEAR),
                        calendar.get(Calendar.MONTH) + 1,
                        calendar.get(Calendar.DATE));
                // A row qualifies when its last expanded point is before afterTime or its earliest
                // is after beginTime, so either end of the window can trigger it.
                c = db.rawQuery(sql, new String[]{"1", "2", userid, "1", afterTime, beginTime});
                if (c != null) {
                    while (c.moveToNext()) {
                        SchNewBean t = createSchNewBeanByCursor(c);
                        if (t != null) {
                            responseList.add(t);
                        }
                    }
                }
            }
        } catch (Exception e) {
            BuglyManager.INSTANCE.uploadExceptionToBugly(e);
        } finally {
            // Here the cursor is closed in finally, which covers both success and failure.
            if (c != null) {
                c.close();
            }
        }
        return responseList;
    }

    /**
     * Event rows with isspan 1, of any user and any sync_flag.
     */
    public List<SchNewBean> getAllSysCalSpan() {

        List<SchNewBean> responseList = new ArrayList<SchNewBean>();

        Cursor c = null;
        try {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            if (db != null && db.isOpen()) {
                String sql = "select * from " + TABLE_NAME + " where " + CAL_ISPAN + " = 1 and " + CAL_EVENT_ID_NEW + " is not null and " + CAL_EVENT_ID_NEW + " != '0' ";

                c = db.rawQuery(sql, null);

                while (c.moveToNext()) {

                    SchNewBean t = createSchNewBeanByCursor(c);
                    if (t != null) {
                        responseList.add(t);
                    }
                }

                c.close();
            }

        } catch (Exception e) {
            if (c != null) {
                c.close();
            }
            BuglyManager.INSTANCE.uploadExceptionToBugly(e);
        }

        return responseList;

    }

    /**
     * Every event row; with the flag set, rows whose sync_flag is 2 are left out.
     */
    public ArrayList<SchNewBean> getAllSysCal(boolean isSyncFlagNotEqual) {

        ArrayList<SchNewBean> responseList = new ArrayList<SchNewBean>();

        Cursor c = null;
        try {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            if (db != null && db.isOpen()) {
                String sql = "select * from " + TABLE_NAME + " where " + CAL_EVENT_ID_NEW + " is not null and " + CAL_EVENT_ID_NEW + " != '0' ";
                if (isSyncFlagNotEqual) {
                    sql = sql + " and " + CAL_SYNC_FLAG + " <> 2 ";
                }

                c = db.rawQuery(sql, null);

                while (c.moveToNext()) {

                    SchNewBean t = createSchNewBeanByCursor(c);
                    if (t != null) {
                        responseList.add(t);
                    }
                }

                c.close();
            }

        } catch (Exception e) {
            if (c != null) {
                c.close();
            }
            BuglyManager.INSTANCE.uploadExceptionToBugly(e);
        }

        return responseList;

    }

    /**
     * Returns 0 when the database is unavailable or the query fails.
     */
    public long getAllSchCount() {
        long count = 0;
        Cursor c = null;
        try {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            if (db != null && db.isOpen()) {
                c = db.rawQuery("select COUNT(*) from " + TABLE_NAME, null);
                if (c != null && c.moveToFirst()) {
                    count = c.getLong(0);
                }
                c.close();
            }
        } catch (Exception e) {
            if (c != null) {
                c.close();
            }
            BuglyManager.INSTANCE.uploadExceptionToBugly(e);
        }
        return count;
    }

    /**
     * Synchronized on this instance. Among event rows, those whose mongo_id is 'new' are deleted
     * and each remaining one gets sync_flag 2, which excludes it from the many queries that
     * require sync_flag below 2.
     */
    public synchronized void delSysCalAll() {

        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            if (db != null && db.isOpen()) {
                db.delete(TABLE_NAME, CAL_EVENT_ID_NEW + " is not null and " + CAL_EVENT_ID_NEW + " != '0' and " + CAL_MONGO_ID + " = 'new'", null);

                ContentValues values = new ContentValues();
                values.put(CAL_SYNC_FLAG, 2);
                db.update(TABLE_NAME, values, CAL_EVENT_ID_NEW + " is not null and " + CAL_EVENT_ID_NEW + " != '0' ", null);

            }

        } catch (Exception e) {
            // The report call is itself wrapped, so a failure while reporting is reported again
            // rather than thrown.
            try {
                BuglyManager.INSTANCE.uploadExceptionToBugly(e);
            } catch (Exception ee) {
                BuglyManager.INSTANCE.uploadExceptionToBugly(ee);
            }
        }

    }

    /**
     * Counts event rows whose ispriv differs from the argument; returns Integer.MAX_VALUE when the
     * database is unavailable or on failure.
     */
    public int getCountOfSystemSchedule(int ispriv) {
        String sql = "select * from " + TABLE_NAME + " where " + CAL_EVENT_ID_NEW + " is not null " +
                "and " + CAL_EVENT_ID_NEW + " != '0' and " + CAL_ISPRIV + " <> " + ispriv;
        Cursor c = null;
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            if (db != null && db.isOpen()) {
                c = db.rawQuery(sql, null);
                int count = c.getCount();
                c.close();

                return count;
            }
        } catch (Exception e) {
            if (c != null) {
                c.close();
            }
            BuglyManager.INSTANCE.uploadExceptionToBugly(e);
        }
        return Integer.MAX_VALUE;
    }

    /**
     * This overload keeps rows that have mark days.
     */
    public List<SchNewBean> getSchByHasCd() {
        return getSchByHasCd(false);
    }

    /**
     * Returns rows with is_cd 1 that are not type 4, not repeating, have sync_flag below 2 and
     * start after the end of today. With excludeMarkDay, only rows whose mark_day is NULL or ''
     * remain.
     */
    public List<SchNewBean> getSchByHasCd(boolean excludeMarkDay) {
        List<SchNewBean> schList = new ArrayList<SchNewBean>();

        // 日程
        StringBuilder searchSql = new StringBuilder();
        searchSql.append("select * from ");
        searchSql.append(TABLE_NAME);
        searchSql.append(" where ");
        searchSql.append(IS_CD).append(" = 1 and ");
        searchSql.append(SCH_TYPE).append(" != 4 and ");
        searchSql.append(CAL_ISRE).append(" != 1 and ");
        //包含标记日的日程需要特殊处理
        if (excludeMarkDay) {
            searchSql.append(" (").append(MARK_DAY).append(" is  null or ").append(MARK_DAY).
                    append(" ==").append("'') and ");
        }
        searchSql.append(CAL_SYNC_FLAG).append(" < 2 and ");

        // The cutoff is today at 23:59:59 local time with the current milliseconds kept. Called at
        // 10:15:30.250 it becomes 23:59:59.250, so a row starting at 23:59:59.500 today still
        // passes.
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 23);
        c.set(Calendar.MINUTE, 59);
        c.set(Calendar.SECOND, 59);

        searchSql.append(CAL_ST).append(" > ").append(c.getTimeInMillis());

        Cursor cursor = null;

        try {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            if (db != null && db.isOpen()) {
                cursor = db.rawQuery(searchSql.toString(), null);

                while (cursor.moveToNext()) {

                    SchNewBean schNewBean = createSchNewBeanByCursor(cursor);
                    if (schNewBean != null) {
                        schList.add(schNewBean);
                    }
                }
                cursor.close();
            }

        } catch (Exception e) {
            if (cursor != null) {
                cursor.close();
            }
            BuglyManager.INSTANCE.uploadExceptionToBugly(e);
        }

        return schList;
    }

    public List<SchNewBean> getHasFinishedTodo(String userid, int page, int pageSize) {
        List<SchNewBean> responseList = new ArrayList<SchNewBean>();

        Cursor c = null;
        try {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            if (db != null && db.isOpen()) {

                String sql =
                        "select * from " + TABLE_NAME + " where " + SCH_TYPE + " = 4" + " and " + CAL_USER_ID + " = " + userid + " and " + CAL_SYNC_FLAG + " < 2 and " + CAL_ISEND + " = 1 " + " order by " + CAL_M + " desc " + " limit " + (page - 1) * pageSize + "," + pageSize;

                c = db.rawQuery(sql, null);
                while (c.moveToNext()) {

                    SchNewBean t = createSchNewBeanByCursor(c);
                    if (t != null) {
                        responseList.add(t);
                    }
                }

                c.close();
            }

        } catch (Exception e) {
            if (c != null) {
                c.close();
            }
            BuglyManager.INSTANCE.uploadExceptionToBugly(e);
        }

        return responseList;
    }

    /**
     * Runs a COUNT first and the page query only when the count is positive. searchValue is
     * wrapped in % and bound, so a % or _ inside it also acts as a wildcard. The returned model
     * carries page, size, total and list, with the list empty on error.
     */
    public SearchModel getTodoByFilterName(String userid, String searchValue, int page,
                                           int pageSize) {
        SearchModel searchModel = new SearchModel();
        List<SchNewBean> responseList = new ArrayList<SchNewBean>();
        long total = 0;
        Cursor c = null;
        try {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            if (db != null && db.isOpen()) {
                String likeValue = "%" + searchValue + "%";
                String sqlCount = "select COUNT(*) from " + TABLE_NAME + " where " + SCH_TYPE + " == 4"
                        + " and " + CAL_USER_ID + " = " + userid + " and " + CAL_SYNC_FLAG +
                        " < 2 and ( " +
                        CAL_TITLE + " like ? or " + CAL_DESC + " like ?) ";

                c = db.rawQuery(sqlCount, new String[]{likeValue, likeValue});
                if (c != null && c.moveToFirst()) {
                    // The count column is looked up by its literal name "COUNT(*)", so this string
                    // must match the select text exactly.
                    total = c.getLong(c.getColumnIndex("COUNT(*)"));
                }
                c.close();

                if (total > 0) {
                    String sql = "select * from " + TABLE_NAME + " where " + SCH_TYPE + " == 4" + " and " + CAL_USER_ID + " = " + userid + " and " + CAL_SYNC_FLAG + " < 2 and ( " + CAL_TITLE + " like ? or " + CAL_DESC + " like ? ) "
                            + " order by " + CAL_M + " desc  " + " limit " + (page - 1) * pageSize + "," + pageSize;

                    c = db.rawQuery(sql, new String[]{likeValue, likeValue});

                    while (c.moveToNext()) {

                        SchNewBean t = createSchNewBeanByCursor(c);
                        if (t != null) {
                            responseList.add(t);
                        }
                    }

                    c.close();
                }
            }

        } catch (Exception e) {
            if (c != null) {
                c.close();
            }
            BuglyManager.INSTANCE.uploadExceptionToBugly(e);
        }

        searchModel.setList(responseList);
        searchModel.setTotalCount(total);
        searchModel.setPageIndex(page);
        searchModel.setPageSize(pageSize);

        return searchModel;
    }

    /**
     * Same as getTodoByFilterName but searches every type except 4.
     */
    public SearchModel getScheduleByFilterName(String userid, String searchValue, int page,
                                               int pageSize) {
        SearchModel searchModel = new SearchModel();
        List<SchNewBean> responseList = new ArrayList<SchNewBean>();
        long total = 0;

        Cursor c = null;
        try {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            if (db != null && db.isOpen()) {
                String likeValue = "%" + searchValue + "%";
                String sqlCount =
                        "select COUNT(*) from " + TABLE_NAME + " where " + SCH_TYPE + " != 4" +
                                " and " + CAL_USER_ID + " = " + userid + " and " + CAL_SYNC_FLAG +
                                " < 2 and (" +
                                CAL_TITLE + " like ? or " + CAL_DESC + " like ?) ";

                c = db.rawQuery(sqlCount, new String[]{likeValue, likeValue});
                if (c != null && c.moveToFirst()) {
                    total = c.getLong(c.getColumnIndex("COUNT(*)"));

                }
                c.close();

                if (total > 0) {
                    String sql = "select * from " + TABLE_NAME + " where " + SCH_TYPE + " != 4"
                            + " and " + CAL_USER_ID + " = " + userid + " and " + CAL_SYNC_FLAG + " < 2" +
                            " and (" + CAL_TITLE + " like ? or " + CAL_DESC + " like ?) "
                            + " order by " + CAL_M + " desc  " + " limit " + (page - 1) * pageSize + "," + pageSize;

                    c = db.rawQuery(sql, new String[]{likeValue, likeValue});

                    while (c.moveToNext()) {

                        SchNewBean t = createSchNewBeanByCursor(c);
                        if (t != null) {
                            responseList.add(t);
                        }
                    }

                    c.close();
                }
            }

        } catch (Exception e) {
            if (c != null) {
                c.close();
            }
            BuglyManager.INSTANCE.uploadExceptionToBugly(e);
        }

        searchModel.setList(responseList);
        searchModel.setTotalCount(total);
        searchModel.setPageIndex(page);
        searchModel.setPageSize(pageSize);

        return searchModel;
    }

    public List<SchNewBean> getToDoSchList(String userid) {
        List<SchNewBean> responseList = new ArrayList<SchNewBean>();

        Cursor c = null;
        try {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            if (db != null && db.isOpen()) {

                String sql = "select * from " + TABLE_NAME + " where " + SCH_TYPE + " = 4" + " and " + CAL_USER_ID + " = " + userid + " and " + CAL_ISEND + " != 1 " +
                        " and " + CAL_SYNC_FLAG + " < 2 " + " order by " + CAL_M + " desc ";

                c = db.rawQuery(sql, null);
                while (c.moveToNext()) {
                    SchNewBean t = createSchNewBeanByCursor(c);
                    if (t != null) {
                        responseList.add(t);
                    }
                }

                c.close();
            }
        } catch (Exception e) {
            if (c != null) {
                c.close();
            }
            BuglyManager.INSTANCE.uploadExceptionToBugly(e);
        }

        return responseList;
    }


    /**
     * Returns rows for one exact day and timezone. Each span row is replaced by its main row
     * loaded through getSchOne, which costs one extra query per span row and keeps the main row's
     * own date fields.
     */
    public List<SchNewBean> getSchByUserid_Date_TZID(int userid, int year, int month, int day, String tzid,
                                                     String isRe) {
        ArrayList<SchNewBean> list = new ArrayList<>();
        String sql;
        String params[];
        Cursor cursor = null;
        try {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            if (db != null && db.isOpen()) {
                sql = "select * from cal_table where userid = ? and year = ? and month = ? and day "
                        + "= ? and tzid = ? and isre = ? and sync_flag < ? and sch_type != 4 ";
                params = new String[]{String.valueOf(userid), String.valueOf(year),
                        String.valueOf(month), String.valueOf(day), tzid, isRe, "2"};

                cursor = db.rawQuery(sql, params);
                while (cursor.moveToNext()) {
                    // A nonzero span_ref names a main row by pkid; that row is loaded and added in
                    // place of this one.
                    int span_ref = cursor.getInt(cursor.getColumnIndex(CAL_SPAN_REF));
                    if (span_ref != 0) {
                        SchNewBean sch = getSchOne(String.valueOf(span_ref));
                        if (sch != null) {
                            list.add(sch);
                        }
                    } else {
                        SchNewBean schNewBean = createSchNewBeanByCursor(cursor);
                        if (schNewBean != null) {
                            list.add(schNewBean);
                        }
                    }
                }
                cursor.close();
            }
        } catch (Exception e) {
            if (cursor != null) {
                cursor.close();
            }
            BuglyManager.INSTANCE.uploadExceptionToBugly(e);
        }

        return list;
    }

    /**
     * Same as the TZID variant but for rows whose tzid differs from the argument; day -1 drops the
     * day condition and returns the whole month.
     */
    public List<SchNewBean> getSchByUserid_Date_NOTZID(int userid, int year, int month, int day,
                                                       String tzid, String isRe) {
        ArrayList<SchNewBean> list = new ArrayList<>();
        String sql;
        String params[];
        Cursor cursor = null;
        try {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            if (db != null && db.isOpen()) {
                if (day == -1) {
                    sql = "select * from cal_table where userid = ? and year = ? and month = ? and "
                            + "tzid <> ? and isre = ? and sync_flag < ? and sch_type != 4";
                    params = new String[]{String.valueOf(userid), String.valueOf(year),
                            String.valueOf(month), tzid, isRe, "2"};
                } else {
                    sql = "select * from cal_table where userid = ? and year = ? and month = ? and "
                            + "day = ? and tzid <> ? and isre = ? and sync_flag < ? and sch_type != "
                            + "4 ";
                    params = new String[]{String.valueOf(userid), String.valueOf(year),
                            String.valueOf(month), String.valueOf(day), tzid, isRe, "2"};
                }
                cursor = db.rawQuery(sql, params);
                while (cursor.moveToNext()) {
                    int span_ref = cursor.getInt(cursor.getColumnIndex(CAL_SPAN_REF));
                    if (span_ref != 0) {
                        SchNewBean sch = getSchOne(String.valueOf(span_ref));
                        if (sch != null) {
                            list.add(sch);
                        }
                    } else {
                        SchNewBean schNewBean = createSchNewBeanByCursor(cursor);
                        if (schNewBean != null) {
                            list.add(schNewBean);
                        }
                    }
                }
                cursor.close();
            }
        } catch (Exception e) {
            if (cursor != null) {
                cursor.close();
            }
            BuglyManager.INSTANCE.uploadExceptionToBugly(e);
        }

        return list;
    }

    public List<SchNewBean> getSchByUserid_StartTime_EndTime(int userid, String startTime,
                                                             String endTime,
                                                             String isRe) {
        ArrayList<SchNewBean> list = new ArrayList<>();
        String sql;
        String params[];
        Cursor cursor = null;
        int span_ref;
        try {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            if (db != null && db.isOpen()) {
                sql = "select * from cal_table where ymd >= ? and ymd < ? and userid = ? and isre = ? and"
                        + " sync_flag < ?";
                params = new String[]{startTime, endTime, String.valueOf(userid), isRe, "2"};

                cursor = db.rawQuery(sql, params);
                while (cursor.moveToNext()) {
                    span_ref = cursor.getInt(cursor.getColumnIndex(CAL_SPAN_REF));
                    if (span_ref != 0) {

                        int zss_year = cursor.getInt(cursor.getColumnIndex(CAL_YEAR));
                        int zss_month = cursor.getInt(cursor.getColumnIndex(CAL_MONTH));
                        int zss_day = cursor.getInt(cursor.getColumnIndex(CAL_DAY));
                        int isspan = cursor.getInt(cursor.getColumnIndex(CAL_ISPAN));

                        // 获取跨天日程的主日程
                        SchNewBean sch = getSchOne(String.valueOf(span_ref));
                        if (sch != null) {
                            sch.setSpan_ref(span_ref);
                            sch.setIsspan(isspan);
                            sch.setZss_year(zss_year);
                            sch.setZss_month(zss_month);
                            // For a span row on month 3 day 9, the result gets ymd and actualYMD
                            // ending "-03-09" while st and et stay those of the main row.
                            sch.setYmd(
                                    String.format("%d-%02d-%02d", zss_year, zss_month, zss_day));
                            sch.setActualYMD(sch.getYmd());
                            sch.setZss_day(zss_day);
                            list.add(sch);
                        }
                    } else {
                        SchNewBean schNewBean = createSchNewBeanByCursor(cursor);
                        if (schNewBean != null) {
                            list.add(schNewBean);
                        }
                    }
                }
                cursor.close();
            }
        } catch (Exception e) {
            if (cursor != null) {
                cursor.close();
            }
            BuglyManager.INSTANCE.uploadExceptionToBugly(e);
        }

        return list;
    }

    /**
     * Like getSchByUserid_StartTime_EndTime, except that the end date is included, type 4 is
     * excluded and results are grouped by ymd. Each day's list keeps cursor order.
     */
    public ArrayMap<String, List<SchNewBean>> getSchByUserid_StartTime_EndTime_ForArrayMap(int userid,
                                                                                           String startTime,
                                                                                           String endTime,
                                                                                           String isRe) {
        ArrayMap<String, List<SchNewBean>> schDatas = new ArrayMap<>();
        String sql;
        String params[];
        Cursor cursor = null;
        int span_ref;
        try {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            if (db != null && db.isOpen()) {
                sql =
                        "select * from cal_table where ymd >= ? and ymd <= ? and userid = ? and isre = ? and" +
                                " sync_flag < ? and sch_type != 4";
                params = new String[]{startTime, endTime, String.valueOf(userid), isRe, "2"};

                cursor = db.rawQuery(sql, params);
                while (cursor.moveToNext()) {
                    span_ref = cursor.getInt(cursor.getColumnIndex(CAL_SPAN_REF));
                    if (span_ref != 0) {
                        int zss_year = cursor.getInt(cursor.getColumnIndex(CAL_YEAR));
                        int zss_month = cursor.getInt(cursor.getColumnIndex(CAL_MONTH));
                        int zss_day = cursor.getInt(cursor.getColumnIndex(CAL_DAY));
                        int isspan = cursor.getInt(cursor.getColumnIndex(CAL_ISPAN));

                        // 获取跨天日程的主日程
                        SchNewBean sch = getSchOne(String.valueOf(span_ref));
                        if (sch != null) {
                            sch.setSpan_ref(span_ref);
                            sch.setIsspan(isspan);
                            sch.setZss_year(zss_year);
                            sch.setZss_month(zss_month);
                            sch.setYmd(
                                    String.format("%d-%02d-%02d", zss_year, zss_month, zss_day));
                            sch.setActualYMD(sch.getYmd());
                            sch.setZss_day(zss_day);

                            // 插入数据
                            List<SchNewBean> tempSchList = schDatas.get(sch.getActualYMD());
                            if (tempSchList == null) {
                                tempSchList = new ArrayList<SchNewBean>();
                            }
                            tempSchList.add(sch);
                            schDatas.put(sch.getYmd(), tempSchList);
                        }
                    } else {
                        SchNewBean schNewBean = createSchNewBeanByCursor(cursor);
                        if (schNewBean != null) {
                            // 插入数据
                            List<SchNewBean> tempSchList = schDatas.get(schNewBean.getActualYMD());
                            if (tempSchList == null) {
                                tempSchList = new ArrayList<SchNewBean>();
                            }
                            tempSchList.add(schNewBean);
                            schDatas.put(schNewBean.getYmd(), tempSchList);
                        }
                    }
                }
                cursor.close();
            }
        } catch (Exception e) {
            if (cursor != null) {
                cursor.close();
            }
            BuglyManager.INSTANCE.uploadExceptionToBugly(e);
        }

        return schDatas;
    }

    /**
     * Maps every column of the cursor's current row into a new bean, reading each by name; it
     * returns null only for a null cursor. Integer flag columns become strings because the bean
     * holds them as strings, which the writers parse back with Integer.parseInt.
     */
    private SchNewBean createSchNewBeanByCursor(Cursor c) {

        if (c == null) {
            return null;
        }

        SchNewBean entity = new SchNewBean();

        String schId = c.getString(c.getColumnIndex(CAL_ID));
        String mongo_id = c.getString(c.getColumnIndex(CAL_MONGO_ID));
        int sync_flag = c.getInt(c.getColumnIndex(CAL_SYNC_FLAG));

        int userid = c.getInt(c.getColumnIndex(CAL_USER_ID));

        String title = c.getString(c.getColumnIndex(CAL_TITLE));
        String flaglist = c.getString(c.getColumnIndex(CAL_FLAGLIST));
        int ispriv = c.getInt(c.getColumnIndex(CAL_ISPRIV));

        int ismeet = c.getInt(c.getColumnIndex(CAL_ISMEET));
        int isday = c.getInt(c.getColumnIndex(CAL_ISDAY));
        String star = c.getString(c.getColumnIndex(CAL_STAR));

        int isend = c.getInt(c.getColumnIndex(CAL_ISEND));

        long st = c.getLong(c.getColumnIndex(CAL_ST));
        long et = c.getLong(c.getColumnIndex(CAL_ET));
        String tzid = c.getString(c.getColumnIndex(CAL_TZID));
        int year = c.getInt(c.getColumnIndex(CAL_YEAR));
        int month = c.getInt(c.getColumnIndex(CAL_MONTH));
        int day = c.getInt(c.getColumnIndex(CAL_DAY));
        String ymd = c.getString(c.getColumnIndex(CAL_YMD));

        int refun = c.getInt(c.getColumnIndex(CAL_REFUN));
        String repeat = c.getString(c.getColumnIndex(CAL_REPEAT));

        String redesc = c.getString(c.getColumnIndex(CAL_REDESC));
        String rrule = c.getString(c.getColumnIndex(CAL_RRULE));
        int isre = c.getInt(c.getColumnIndex(CAL_ISRE));
        int alarm = c.getInt(c.getColumnIndex(CAL_ALARM));
        String addr = c.getString(c.getColumnIndex(CAL_ADDR));
        String desc = c.getString(c.getColumnIndex(CAL_DESC));
        String userlst = c.getString(c.getColumnIndex(CAL_USERLST));
        String user_org_map = c.getString(c.getColumnIndex(CAL_USER_ORG_MAP));
        int grpid = c.getInt(c.getColumnIndex(CAL_GRPID));
        String hx_gid = c.getString(c.getColumnIndex(CAL_HX_GRPID));

        String ref = c.getString(c.getColumnIndex(CAL_REF));

        int span_ref = c.getInt(c.getColumnIndex(CAL_SPAN_REF));

        String meet_json = c.getString(c.getColumnIndex(CAL_Meet_JSON));

        int isspan = c.getInt(c.getColumnIndex(CAL_ISPAN));
        String first_republish = c.getString(c.getColumnIndex(CAL_EVENT_ID_NEW));

        int mark_day_flag = c.getInt(c.getColumnIndex(MARK_DAY_FLAG));
        String mark_day = c.getString(c.getColumnIndex(MARK_DAY));

        String alm_lst = c.getString(c.getColumnIndex(ALM_LST));

        c.getString(c.getColumnIndex(CAL_UNDETERMINED_ID));
        String senderId = c.getString(c.getColumnIndex(CAL_SENDER));
        String noType = c.getString(c.getColumnIndex(CAL_NO_TYPE));
        long c2 = c.getLong(c.getColumnIndex(CAL_C));
        long m = c.getLong(c.getColumnIndex(CAL_M));

        String E_time_str = c.getString(c.getColumnIndex(CAL_EXPAND_LAST_TIME));
        String S_time_str = c.getString(c.getColumnIndex(CAL_EXPAND_EARLIEST_TIME));
        int expand_finished = c.getInt(c.getColumnIndex(CAL_EXPAND_FINISHED));

        int guide = c.getInt(c.getColumnIndex(GUIDE));

        String dedfine1 = c.getString(c.getColumnIndex(CAL_DEFINE1));
        String define2 = c.getString(c.getColumnIndex(CAL_DEFINE2));
        int int1 = c.getInt(c.getColumnIndex(CAL_INT1));
        int int2 = c.getInt(c.getColumnIndex(CAL_INT2));
        String todo_id = c.getString(c.getColumnIndex(TODO_ID));
        String todo_mong_id = c.getString(c.getColumnIndex(TODO_MONG_ID));
        String todo_info = c.getString(c.getColumnIndex(TODO_INFO));

        int sch_type = c.getInt(c.getColumnIndex(SCH_TYPE));

        int iscd = c.getInt(c.getColumnIndex(IS_CD));

        String json = c.getString(c.getColumnIndex(CT_JSON));

        entity.setId(schId);
        entity.setMongo_id(mongo_id);
        entity.setUserid(userid);
        entity.setTitle(title);
        entity.setFlaglst(flaglist);
        entity.setSync_flag(sync_flag);
        entity.setIspriv(String.valueOf(ispriv));
        entity.setIsmeet(String.valueOf(ismeet));
        entity.setIsday(String.valueOf(isday));
        entity.setStar(star);
        entity.setIsend(isend);
        entity.setSt(String.valueOf(st));
        entity.setEt(String.valueOf(et));
        entity.setTzid(tzid);
        entity.setYear(year);
        entity.setMonth(month);
        entity.setDay(day);
        entity.setYmd(ymd);
        // actualYMD starts equal to ymd; the range queries overwrite both for span rows.
        entity.setActualYMD(ymd);
        entity.setRefun(String.valueOf(refun));
        entity.setRepeat(repeat);
        entity.setRedesc(redesc);
        entity.setRrule(rrule);
        entity.setIsre(isre);
        entity.setAlarm(String.valueOf(alarm));
        entity.setAddr(addr);
        entity.setDesc(desc);
        entity.setUserlst(userlst);
        entity.setUser_org_map(user_org_map);
        entity.setGrpid(grpid);
        entity.setHx_grpid(hx_gid);
        entity.setRef(ref);

        entity.setSpan_ref(span_ref);

        entity.setMeet_json(meet_json);
        entity.setIsspan(isspan);

        // An empty or NULL event id becomes "0", the same value the event-row queries exclude.
        String eventId = "0";
        if (StringUtil.isNotNull(first_republish)) {
            eventId = first_republish;
        }
        entity.setEvent_id(eventId);

        entity.setMark_day_flag(mark_day_flag);
        entity.setMark_day(mark_day);

        entity.setAlm_lst(alm_lst);

        entity.setSender(senderId);
        entity.setNo_type(noType);

        entity.setC(c2);
        entity.setM(m);

        entity.setRe_expand_earliest_time(S_time_str);
        entity.setRe_expand_last_time(E_time_str);
        entity.setRe_expand_finished(expand_finished);
        entity.setGuide(guide);
        entity.setDefine1(dedfine1);
        entity.setDefine2(define2);
        entity.setInt1(int1);
        entity.setInt2(int2);
        entity.setTodo_id(todo_id);
        entity.setTodo_mong_id(todo_mong_id);
        entity.setTodo_info(todo_info);
        entity.setSch_type(sch_type);
        entity.setIs_cd(iscd);

        entity.setCt_json(json);

        return entity;

    }

    /**
     * Returns the row whose pkid equals schId. Returns null if none matches, if the database is
     * unavailable or on error; if several rows matched, the loop would keep the last.
     */
    public SchNewBean getSchOne(String schId) {
        SchNewBean sch = null;
        String sql = "select * from " + TABLE_NAME + " where " + CAL_ID + " =?";

        Cursor c = null;
        try {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            if (db == null || !db.isOpen()) {
                return sch;
            }

            c = db.rawQuery(sql, new String[]{schId});

            while (c.moveToNext()) {
                sch = createSchNewBeanByCursor(c);
            }
            c.close();

        } catch (Exception e) {
            if (c != null) {
                c.close();
            }
            BuglyManager.INSTANCE.uploadExceptionToBugly(e);
        }

        return sch;
    }

    /**
     * Returns the pkid of the first row with this ref, or -1 when there is none, the database is
     * unavailable or the query fails.
     */
    public int getPkidByRef(String ref) {
        int pkid = -1;

        String sql = "select pkid from " + TABLE_NAME + " where " + CAL_REF + " = ?";

        Cursor c = null;
        try {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            if (db == null || !db.isOpen()) {
                return pkid;
            }
            c = db.rawQuery(sql, new String[]{ref});
            if (c.moveToFirst()) {
                pkid = c.getInt(c.getColumnIndex("pkid"));
            }
            c.close();
        } catch (Exception e) {
            if (c != null) {
                c.close();
            }
            BuglyManager.INSTANCE.uploadExceptionToBugly(e);
        }
        return pkid;
    }

    /**
     * Same as getPkidByRef, matched on mongo_id.
     */
    public int getPkidByMongoid(String mongoid) {
        int pkid = -1;

        String sql = "select pkid from " + TABLE_NAME + " where " + CAL_MONGO_ID + " = ?";

        Cursor c = null;
        try {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            if (db == null || !db.isOpen()) {
                return pkid;
            }

            c = db.rawQuery(sql, new String[]{mongoid});
            if (c.moveToFirst()) {
                pkid = c.getInt(c.getColumnIndex("pkid"));
            }
            c.close();
        } catch (Exception e) {
            if (c != null) {
                c.close();
            }
            BuglyManager.INSTANCE.uploadExceptionToBugly(e);
        }
        return pkid;
    }

    /**
     * Returns the last row read with this mongo_id, or null.
     */
    public SchNewBean getSchOneByMongoId(String mongoId) {
        SchNewBean sch = null;
        String sql = "select * from " + TABLE_NAME + " where " + CAL_MONGO_ID + " = ?";

        Cursor c = null;
        try {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            if (db == null || !db.isOpen()) {
                return sch;
            }

            c = db.rawQuery(sql, new String[]{mongoId});

            while (c.moveToNext()) {
                sch = createSchNewBeanByCursor(c);
            }
            c.close();
        } catch (Exception e) {
            if (c != null) {
                c.close();
            }
            BuglyManager.INSTANCE.uploadExceptionToBugly(e);
        }

        return sch;
    }

    /**
     * Several rows can share a ref; the last one the cursor yields is returned.
     */
    public SchNewBean getSchOneByRef(String ref) {
        SchNewBean sch = null;
        String sql = "select * from " + TABLE_NAME + " where " + CAL_REF + " = ?";

        Cursor c = null;
        try {
            SQLiteDatabase db = dbHelper.getReadableDatabase();

            if (db == null || !db.isOpen()) {
                return sch;
            }

            c = db.rawQuery(sql, new String[]{ref});

            while (c.moveToNext()) {
                sch = createSchNewBeanByCursor(c);
            }
            c.close();
        } catch (Exception e) {
            if (c != null) {
                c.close();
            }
            BuglyManager.INSTANCE.uploadExceptionToBugly(e);
        }

        return sch;
    }

    /**
     * Looks up a row by event id; null when none matches.
     */
    public SchNewBean getSchOneBySysid(String sysId) {
        SchNewBean sch = null;
        String sql = "select * from " + TABLE_NAME + " where " + CAL_EVENT_ID_NEW + " = ?";

        Cursor c = null;
        try {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            if (db == null || !db.isOpen()) {
                return sch;
            }

            c = db.rawQuery(sql, new String[]{sysId});

            while (c.moveToNext()) {
                sch = createSchNewBeanByCursor(c);
            }
            c.close();
        } catch (Exception e) {
            if (c != null) {
                c.close();
            }
            BuglyManager.INSTANCE.uploadExceptionToBugly(e);
        }

        return sch;
    }

    /**
     * Returns the last matching row, or null; clearMeetHxGroupId calls it before clearing the
     * column.
     */
    public SchNewBean getSchOneByHxGrpid(String hx_grpid) {
        SchNewBean sch = null;
        String sql = "select * from " + TABLE_NAME + " where " + CAL_HX_GRPID + " = ?";

        Cursor c = null;
        try {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            if (db != null && db.isOpen()) {
                c = db.rawQuery(sql, new String[]{hx_grpid});

                while (c.moveToNext()) {
                    sch = createSchNewBeanByCursor(c);
                }
                c.close();
            }

        } catch (Exception e) {
            if (c != null) {
                c.close();
            }
            BuglyManager.INSTANCE.uploadExceptionToBugly(e);
        }

        return sch;
    }

    /**
     * The user's type-3 rows that ended before now, with sync_flag below 2, no mark days and no
     * repetition, latest end first. Paging works as in getHasFinishedTodo: page 2 with size 10
     * gives "limit 10,10".
     */
    public List<SchNewBean> getExpiredSchList(String userid, int page, int pageSize) {
        List<SchNewBean> responseList = new ArrayList<SchNewBean>();

        Cursor c = null;
        try {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            if (db != null && db.isOpen()) {
                StringBuilder searchSql = new StringBuilder();
                searchSql.append("select * from ").append(TABLE_NAME)
                        .append(" where ").append(SCH_TYPE).append(" = 3").
                                append(" and ").append(CAL_USER_ID).append(" = ").append(userid).
                                append(" and ").append(CAL_ET).append(" < ").append(Calendar.getInstance().getTimeInMillis()).
                                append(" and  ").append(CAL_SYNC_FLAG).append(" < 2 and ( ")
                        .append(MARK_DAY).append(" is  null or ")
                        .append(MARK_DAY).append(" == '' )").
                                append(" and ").append(CAL_ISRE).append(" != 1").
                                append(" order by ").append(CAL_ET).append(" desc").append(" limit ").
                                append((page - 1) * pageSize).append(",").append(pageSize);
                c = db.rawQuery(searchSql.toString(), null);

                while (c.moveToNext()) {
                    SchNewBean schNewBean = createSchNewBeanByCursor(c);
                    if (schNewBean != null) {
                        responseList.add(schNewBean);
                    }
                }

                c.close();
            }

        } catch (Exception e) {
            if (c != null) {
                c.close();
            }
            BuglyManager.INSTANCE.uploadExceptionToBugly(e);

        }

        return responseList;
    }

    /**
     * Counts the user's rows with exactly this title, st and et, whatever their sync_flag; 0 when
     * none match, on error or when the database is unavailable.
     */
    public int getCalSame(String userid, String title, String st, String et) {
        int iRet = 0;
        Cursor c = null;
        try {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            if (db != null && db.isOpen()) {
                //根据用户、日程标题、开始时间、结束时间查询相同的日程
                c = db.rawQuery("select * from cal_table where title = ? and st = ? and et = "
                        + "? and userid =?", new String[]{title, st, et, userid});
                iRet = c.getCount();
                c.close();
            }
        } catch (Exception e) {
            if (c != null) {
                c.close();
            }
            BuglyManager.INSTANCE.uploadExceptionToBugly(e);
        }
        return iRet;
    }

    // 后台展开重复日程的任务，action 6 为更新，7 为删除，8 为清空
    class TaskWithResult {
        /**
         * Row id to act on; null when the caller passes a bean or a ref instead.
         */
        private String pkid;
        /**
         * ref used to load the row when neither a pkid nor a bean is given.
         */
        private String ref_id;
        /**
         * Not final: call() replaces it with freshly loaded rows for action 6.
         */
        private SchNewBean schNewBean;
        /**
         * Action code passed through to SchUtils.toExpandReSch.
         */
        private int actionType;
        /**
         * Forwarded as the last argument of toExpandReSch; callers pass their needSchNotice here.
         */
        private boolean needExpandReSchNotice;

        /**
         * Only stores the arguments; nothing runs until call().
         */
        public TaskWithResult(String pkid, String ref_id, SchNewBean schNewBean, int actionType,
                              boolean needExpandReSchNotice) {
            this.pkid = pkid;
            this.ref_id = ref_id;
            this.schNewBean = schNewBean;
            this.actionType = actionType;
            this.needExpandReSchNotice = needExpandReSchNotice;
        }

        /**
         * Holds the class-wide lock for the whole run, so expansions never overlap. Each branch
         * expands only schedules owned by the logged-in user, except action 7 with a pkid, which
         * passes a bean carrying only that id. Other actions load the bean if missing and expand
         * only a repeating row with a rrule and an id; otherwise they reload by pkid or ref and
         * check once more. The return value is "task ok" on every path.
         */
        public String call() {
            synchronized (CalendarDao.getTaskWithResultLock()) {
                String loginUserId = MyPreference.getInstance().getLoginUserId();
                // Action 8 needs a bean to act; delAll passes none.
                if (actionType == 8) {
                    if (schNewBean != null
                            && StringUtil.equalsIgnoreCase(loginUserId, "" + schNewBean.getUserid())) {
                        SchUtils.toExpandReSch(4, schNewBean, actionType, needExpandReSchNotice);
                    }
                } else if (actionType == 7) {
                    // A pkid takes priority. The bean built here carries only the id, and no owner
                    // check applies.
                    if (StringUtil.isNotNull(pkid)) {
                        SchNewBean sch = new SchNewBean();
                        sch.setId(pkid);
                        SchUtils.toExpandReSch(4, sch, actionType, needExpandReSchNotice);
                    } else if (schNewBean != null) {
                        if (StringUtil.equalsIgnoreCase(loginUserId, "" + schNewBean.getUserid())) {
                            SchUtils.toExpandReSch(4, schNewBean, actionType, needExpandReSchNotice);
                        }
                    } else {
                        // With neither a pkid nor a bean, the row is looked up by ref.
                        SchNewBean schOneByRef = CalendarDao.this.getSchOneByRef(ref_id);
                        if (schOneByRef != null
                                && StringUtil.equalsIgnoreCase(loginUserId, "" + schOneByRef.getUserid())) {
                            SchUtils.toExpandReSch(4, schOneByRef, actionType, needExpandReSchNotice);
                        }
                    }
                } else {
                    // A bean handed in by the caller is used as it is; the row is read here only
                    // when none was given.
                    if (schNewBean == null) {
                        if (StringUtil.isNotNull(pkid)) {
                            schNewBean = CalendarDao.this.getSchOne(pkid);
                        } else if (StringUtil.isNotNull(ref_id)) {
                            schNewBean = CalendarDao.this.getSchOneByRef(ref_id);
                        }
                    }
                    if (schNewBean != null && schNewBean.getIsre() == 1
                            && StringUtil.isNotNull(schNewBean.getRrule())
                            && StringUtil.isNotNull(schNewBean.getId())
                            && StringUtil.equalsIgnoreCase(loginUserId, "" + schNewBean.getUserid())) {
                        SchUtils.toExpandReSch(4, schNewBean, actionType, needExpandReSchNotice);
                    } else {
                        // 重新从数据库读取后再尝试
                        if (StringUtil.isNotNull(pkid)) {
                            // Second attempt: a passed bean may lack its id or rrule or be stale,
                            // so the stored row is read again, by pkid first and otherwise by ref.
                            // If both are empty, the first attempt's bean is checked again
                            // unchanged.
                            schNewBean = CalendarDao.this.getSchOne(pkid);
                        } else if (StringUtil.isNotNull(ref_id)) {
                            schNewBean = CalendarDao.this.getSchOneByRef(ref_id);
                        }
                        if (schNewBean != null && schNewBean.getIsre() == 1
                                && StringUtil.isNotNull(schNewBean.getRrule())
                                && StringUtil.isNotNull(schNewBean.getId())
                                && StringUtil.equalsIgnoreCase(loginUserId, "" + schNewBean.getUserid())) {
                            SchUtils.toExpandReSch(4, schNewBean, actionType, needExpandReSchNotice);
                        }
                    }
                }
                // The constant return value does not report whether anything was expanded.
                return "task ok";
            }
        }
    }

}
