package cn.com.fensanix.vxia.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.com.fensanix.vxia.bean.AttBean;
import cn.com.fensanix.vxia.bean.SchNewBean;
import cn.com.fensanix.vxia.bean.SearchModel;
import cn.com.fensanix.vxia.bean.TodoBean;
import cn.com.fensanix.vxia.bean.TodoTypeBean;
import cn.com.fensanix.vxia.manager.BuglyManager;
import cn.com.fensanix.vxia.util.DateUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;

public class TodoDao {
    /**
     * Shared instance. getInstance creates it on the first call, and setDaoNull clears it so the
     * next getInstance call builds a new one.
     */
    private static TodoDao todoDao;
    /**
     * Taken when the object is built. Every method that is not handed a database opens its
     * readable or writable database through this helper.
     */
    private DbOpenHelper dbHelper = DbOpenHelper.getInstance();
    public static final String TABLE_NAME = "todo_table";

    public static final String PKID = "pkid";
    public static final String MONGOID = "mongo_id";
    public static final String TYPE = "type";
    /**
     * getTodoBySyncflag returns rows whose value here is not 1. The listing and search queries
     * leave out rows whose value is 2, and the date-range query keeps only values below 2.
     */
    public static final String SYNCFLAG = "sync_flag";
    public static final String TEXT1 = "text1";
    public static final String TEXT2 = "text2";

    /**
     * Read as a long. Every list and search query in this class sorts by this column, largest
     * value first.
     */
    public static final String M = "m";
    /**
     * Read as a long and passed to Calendar.setTimeInMillis when actualYMD is computed, so it is
     * treated as a time in epoch milliseconds.
     */
    public static final String C = "c";
    public static final String TITLE = "title"; //描述
    public static final String BIAOTI = "biaoti";//标题
    public static final String INT1 = "int1";
    public static final String INT2 = "int2";
    /**
     * getTodoByGuide returns rows whose value here is not 1. The create-schedule chooser queries
     * want it to be 0, and in getTodoAllList also null or empty.
     */
    public static final String GUIDE = "guide";
    /**
     * Filled by saveTodoOne and updateTodo with DateUtil.formatToYYMMDD applied to c. The
     * date-range query compares it with >= and <= as text, so range results depend on that format
     * sorting in the same order as the dates.
     */
    public static final String actualYMD = "actualYMD";
    /**
     * The date-range query skips rows where this is null or an empty string.
     */
    public static final String VER = "ver";


    /**
     * The Context is ignored, so this builds the same object as the no-argument constructor.
     */
    public TodoDao(Context content) {
    }

    public TodoDao() {
    }

    /**
     * Returns the cached instance and creates it only when none exists, for example after
     * setDaoNull.
     */
    public static TodoDao getInstance() {
        if (todoDao == null) {
            todoDao = new TodoDao();
        }
        return todoDao;
    }

    /**
     * Only the static reference is dropped. Any instance a caller still holds keeps working,
     * because its methods use only its own dbHelper.
     */
    public void setDaoNull() {
        todoDao = null;
    }

    /**
     * Returns every row whose sync_flag is not 1, in whatever order SQLite returns them. Under SQL
     * comparison rules, a row whose sync_flag is NULL does not match <> and is left out.
     */
    public List<TodoBean> getTodoBySyncflag() {
        List<TodoBean> data = new ArrayList<>();
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = dbHelper.getReadableDatabase();
            if (db != null && db.isOpen()) {
                String strSql = String.format("select * from %s where %s <> ?", TABLE_NAME, SYNCFLAG);
                cursor = db.rawQuery(strSql, new String[]{"1"});
                while (cursor.moveToNext()) {
                    TodoBean todoBean = new TodoBean();
                    int pkid = cursor.getInt(cursor.getColumnIndex(PKID));
                    int type = cursor.getInt(cursor.getColumnIndex(TYPE));
                    String mongo_id = cursor.getString(cursor.getColumnIndex(MONGOID));
                    int sync_flag = cursor.getInt(cursor.getColumnIndex(SYNCFLAG));
                    String title = cursor.getString(cursor.getColumnIndex(TITLE));
                    long m = cursor.getLong(cursor.getColumnIndex(M));
                    String biaoti = cursor.getString(cursor.getColumnIndex(BIAOTI));
                    long c = cursor.getLong(cursor.getColumnIndex(C));
                    String actualYMD = cursor.getString(cursor.getColumnIndex(TodoDao.actualYMD));
                    int guide = cursor.getInt(cursor.getColumnIndex(TodoDao.GUIDE));
                    String ver = cursor.getString(cursor.getColumnIndex(TodoDao.VER));
                    todoBean.setPkid(pkid);
                    todoBean.setType(type);
                    todoBean.setMongo_id(mongo_id);
                    todoBean.setSync_flag(sync_flag);
                    todoBean.setTitle(title);
                    todoBean.setM(m);
                    todoBean.setBiaoti(biaoti);
                    todoBean.setC(c);
                    todoBean.setActualYMD(actualYMD);
                    todoBean.setGuide(guide);
                    todoBean.setVer(ver);
                    data.add(todoBean);
                }
                // Only the cursor is closed. The database obtained from dbHelper is not closed
                // here.
                cursor.close();
            }
        } catch (Exception e) {
            // Rows added before the exception stay in the returned list, so a failure can produce
            // a partial result instead of an empty one.
            if (cursor != null) cursor.close();
            BuglyManager.INSTANCE.uploadExceptionToBugly(e);
        }
        return data;
    }



    /**
     * Reads through the caller's database, so the read can take part in the caller's open
     * transaction. A null or closed database gives an empty list. The query returns rows whose
     * guide is not 1, and rows whose guide is NULL are left out by the comparison.
     */
    public List<TodoBean> getTodoByGuide(SQLiteDatabase dbForTransaction) {
        List<TodoBean> data = new ArrayList<>();
        if (dbForTransaction != null) {
            SQLiteDatabase db = null;
            Cursor cursor = null;
            try {
                if (dbForTransaction.isOpen()) {
                    db = dbForTransaction;
                }
                if (db != null && db.isOpen()) {
                    String strSql = "select * from todo_table where guide <> ?";
                    cursor = db.rawQuery(strSql, new String[]{"1"});
                    while (cursor.moveToNext()) {
                        TodoBean todoBean = new TodoBean();
                        int pkid = cursor.getInt(cursor.getColumnIndex(PKID));
                        int type = cursor.getInt(cursor.getColumnIndex(TYPE));
                        String mongo_id = cursor.getString(cursor.getColumnIndex(MONGOID));
                        int sync_flag = cursor.getInt(cursor.getColumnIndex(SYNCFLAG));
                        String title = cursor.getString(cursor.getColumnIndex(TITLE));
                        long m = cursor.getLong(cursor.getColumnIndex(M));
                        String biaoti = cursor.getString(cursor.getColumnIndex(BIAOTI));
                        long c = cursor.getLong(cursor.getColumnIndex(C));
                        String actualYMD = cursor.getString(cursor.getColumnIndex(TodoDao.actualYMD));
                        int guide = cursor.getInt(cursor.getColumnIndex(TodoDao.GUIDE));
                        String ver = cursor.getString(cursor.getColumnIndex(TodoDao.VER));
                        todoBean.setPkid(pkid);
                        todoBean.setType(type);
                        todoBean.setMongo_id(mongo_id);
                        todoBean.setSync_flag(sync_flag);
                        todoBean.setTitle(title);
                        todoBean.setM(m);
                        todoBean.setBiaoti(biaoti);
                        todoBean.setC(c);
                        todoBean.setGuide(guide);
                        todoBean.setActualYMD(actualYMD);
                        todoBean.setVer(ver);
                        data.add(todoBean);
                    }
                    cursor.close();
                }
            } catch (Exception e) {
                if (cursor != null) cursor.close();
                BuglyManager.INSTANCE.uploadExceptionToBugly(e);
            }
        }
        return data;
    }

    /**
     * Deletes every row through the caller's database, so the delete can be part of the caller's
     * transaction. The method returns whatever delete reports. It returns 0 when the database is
     * null or closed, or when the delete throws.
     */
    public int delAll(SQLiteDatabase dbForTransaction) {
        int mRecordNum = 0;
        if (dbForTransaction != null) {
            try {
                SQLiteDatabase db = null;
                if (dbForTransaction.isOpen()) {
                    db = dbForTransaction;
                }
                if (db != null && db.isOpen()) {
                    mRecordNum = db.delete(TABLE_NAME, null, null);
                }
            } catch (Exception e) {
                BuglyManager.INSTANCE.uploadExceptionToBugly(e);
            }
        }
        return mRecordNum;
    }


    public synchronized Integer saveTodoOne(TodoBean todoBean) {
        int insert_id = -1;
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getWritableDatabase();
            if (db != null && db.isOpen()) {
                ContentValues contentValues = new ContentValues();
                // Zero numbers and null strings are left out of the values, so those columns take
                // the table's default instead of 0 or NULL.
                if (todoBean.getC() != 0) {
                    contentValues.put(C, todoBean.getC());
                }
                if (todoBean.getM() != 0) {
                    contentValues.put(M, todoBean.getM());
                }
                if (todoBean.getMongo_id() != null) {
                    contentValues.put(MONGOID, todoBean.getMongo_id());
                }
                if (todoBean.getTitle() != null) {
                    contentValues.put(TITLE, todoBean.getTitle());
                }
                if (todoBean.getType() != 0) {
                    contentValues.put(TYPE, todoBean.getType());
                }
                if (todoBean.getBiaoti() != null) {
                    contentValues.put(BIAOTI, todoBean.getBiaoti());
                }
                // guide and sync_flag are always written, even when they are 0.
                contentValues.put(GUIDE, todoBean.getGuide());
                contentValues.put(SYNCFLAG, todoBean.getSync_flag());
                // Unlike updateTodo, this step runs even when c is 0. A bean with c of 0 therefore
                // still gets the date of time 0 in the device's time zone.
                long todoContentLong = todoBean.getC();
                Calendar dateTime = Calendar.getInstance();
                dateTime.setTimeInMillis(todoContentLong);
                String formatdatestr = DateUtil.formatToYYMMDD(dateTime);
                contentValues.put(actualYMD,formatdatestr);
                contentValues.put(VER, todoBean.getVer());
                // The values always contain guide, sync_flag, actualYMD and ver, so they are never
                // empty and the nullColumnHack argument has no effect.
                insert_id = (int) db.insert(TABLE_NAME, "", contentValues);
            }
        } catch (Exception e) {
            BuglyManager.INSTANCE.uploadExceptionToBugly(e);
        }
        return insert_id;
    }

    /**
     * Updates the row with this pkid and never touches mongo_id. m, c, type and title are skipped
     * when they are 0 or null, and actualYMD with c. biaoti, sync_flag, guide and ver are always
     * written, so a null biaoti or ver clears the stored value.
     */
    public void updateTodo(int pkid, TodoBean todoBean) {
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getWritableDatabase();
            if (db != null && db.isOpen()) {
                ContentValues contentValues = new ContentValues();

                if (todoBean.getM() != 0) {
                    contentValues.put(M, todoBean.getM());
                }
                if (todoBean.getC() != 0) {
                    contentValues.put(C, todoBean.getC());
                }
                if (todoBean.getType() != 0) {
                    contentValues.put(TYPE, todoBean.getType());
                }

                if (todoBean.getTitle() != null) {
                    contentValues.put(TITLE, todoBean.getTitle());
                }
                contentValues.put(BIAOTI, todoBean.getBiaoti());
                contentValues.put(SYNCFLAG, todoBean.getSync_flag());
                contentValues.put(BIAOTI, todoBean.getBiaoti());
                contentValues.put(GUIDE, todoBean.getGuide());
                // actualYMD is recomputed from the bean's c, and kept like the c column when c is 0.
                long todoContentLong = todoBean.getC();
                Calendar dateTime = Calendar.getInstance();
                dateTime.setTimeInMillis(todoContentLong);
                String formatdatestr = DateUtil.formatToYYMMDD(dateTime);
                if (todoContentLong != 0) {
                    contentValues.put(actualYMD,formatdatestr);
                }
                contentValues.put(VER, todoBean.getVer());
                // If no row has this pkid, nothing changes and no error is raised, because the
                // update's row count is discarded.
                db.update(TABLE_NAME, contentValues, PKID + " = ?", new String[]{String.valueOf(pkid)});
            }
        } catch (Exception e) {
            BuglyManager.INSTANCE.uploadExceptionToBugly(e);
        }
    }

    /**
     * Writes sync_flag and mongo_id for one row. A null mongo_id stores NULL in the column. The
     * number of rows changed is not returned.
     */
    public void updateSycnAndMid(int pkid, int flag, String mongo_id) {
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getWritableDatabase();
            if (db != null && db.isOpen()) {
                ContentValues contentValues = new ContentValues();
                contentValues.put(SYNCFLAG, flag);
                contentValues.put(MONGOID, mongo_id);
                db.update(TABLE_NAME, contentValues, PKID + " = ?", new String[]{String.valueOf(pkid)});
            }
        } catch (Exception e) {
            BuglyManager.INSTANCE.uploadExceptionToBugly(e);
        }
    }

    /**
     * Returns the number of rows whose sync_flag was changed. This is 0 when no row has the pkid,
     * when the database is unavailable, or when the update throws.
     */
    public int updateSycn(int pkid, int flag) {
        int recordnumass = 0;
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getWritableDatabase();
            if (db != null && db.isOpen()) {
                ContentValues contentValues = new ContentValues();
                contentValues.put(SYNCFLAG, flag);
                recordnumass = db.update(TABLE_NAME, contentValues, PKID + " = ?", new String[]{String.valueOf(pkid)});
            }
        } catch (Exception e) {
            BuglyManager.INSTANCE.uploadExceptionToBugly(e);
        }
        return recordnumass;
    }

    /**
     * Returns the number of rows deleted. This is 0 when nothing matched or when the delete
     * failed.
     */
    public int delTodoById(int pkid) {
        int mRecordNum = 0;
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getWritableDatabase();
            if (db != null && db.isOpen()) {
                mRecordNum = db.delete(TABLE_NAME, PKID + " = ?", new String[]{String.valueOf(pkid)});
            }
        } catch (Exception e) {
            BuglyManager.INSTANCE.uploadExceptionToBugly(e);
        }
        return mRecordNum;
    }

    /**
     * Removes every row of the given type. Unlike delTodoById, it does not report how many rows
     * were deleted.
     */
    public void delTodoByTypeid(int typeid) {
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getWritableDatabase();
            if (db != null && db.isOpen()) {
                db.delete(TABLE_NAME, TYPE + " = ?", new String[]{String.valueOf(typeid)});
            }
        } catch (Exception e) {
            BuglyManager.INSTANCE.uploadExceptionToBugly(e);
        }
    }

    /**
     * 获取全部任务，只待办
     */
    public List<TodoBean> getTodoAllList() {
        // Listing form: all rows except those with sync_flag 2.
        return getTodoAllList(false);
    }

    /**
     * 获取全部任务给创建日程选择待办用
     */
    public List<TodoBean> getTodoAllListForCreateSchChoose() {
        // Chooser form: only rows with sync_flag 1 whose guide is empty or zero.
        return getTodoAllList(true);
    }

    // @desc 获取全部任务
    public List<TodoBean> getTodoAllList(boolean createSchedule) {

        List<TodoBean> todoBeenList = new ArrayList<>();
        SQLiteDatabase db = null;
        Cursor cursor = null;

        try {
            db = dbHelper.getReadableDatabase();
            if (db != null && db.isOpen()) {
                // The chooser query accepts guide as NULL, an empty string or '0'. Rows whose
                // sync_flag is NULL fail both the == and the <> comparison, so neither branch
                // returns them.
                if (createSchedule) {
                    cursor = db.rawQuery("select * from todo_table where sync_flag == ? and (guide is null or guide == '' or guide == '0' ) order by m desc",
                            new String[]{"1"});
                } else {
                    cursor = db.rawQuery("select * from todo_table where sync_flag <> ? order by m desc",
                            new String[]{"2"});
                }
                // Rows come back with the largest m first, and the list keeps that order.
                while (cursor.moveToNext()) {
                    int pk = cursor.getInt(cursor.getColumnIndex(PKID));
                    long m = cursor.getLong(cursor.getColumnIndex(M));
                    String mid = cursor.getString(cursor.getColumnIndex(MONGOID));
                    int sync_flag = cursor.getInt(cursor.getColumnIndex(SYNCFLAG));
                    String title = cursor.getString(cursor.getColumnIndex(TITLE));
                    int type = cursor.getInt(cursor.getColumnIndex(TYPE));
                    String biaoti = cursor.getString(cursor.getColumnIndex(BIAOTI));
                    long c = cursor.getLong(cursor.getColumnIndex(C));
                    String actualYMD = cursor.getString(cursor.getColumnIndex(TodoDao.actualYMD));
                    int guide = cursor.getInt(cursor.getColumnIndex(TodoDao.GUIDE));
                    String ver = cursor.getString(cursor.getColumnIndex(TodoDao.VER));

                    TodoBean todoBean = new TodoBean();
                    todoBean.setPkid(pk);
                    todoBean.setM(m);
                    todoBean.setSync_flag(sync_flag);
                    todoBean.setMongo_id(mid);
                    todoBean.setTitle(title);
                    todoBean.setType(type);
                    todoBean.setBiaoti(biaoti);
                    todoBean.setC(c);
                    todoBean.setActualYMD(actualYMD);
                    todoBean.setGuide(guide);
                    todoBean.setVer(ver);
                    todoBeenList.add(todoBean);
                }
                cursor.close();
            }
        } catch (Exception e) {
            if (cursor != null) cursor.close();
            BuglyManager.INSTANCE.uploadExceptionToBugly(e);
        }
        return todoBeenList;
    }

    /**
     * 通过typeid获取相应任务
     */
    public List<TodoBean> getTodoListByType(int todoTypeId) {
        // Listing form for a single type: rows whose sync_flag is not 2.
        return getTodoListByType(todoTypeId, false);
    }

    /**
     * 通过typeid获取相应任务（给创建日程选择待办用）
     */
    public List<TodoBean> getTodoListByTypeForCreateSchChoose(int todoTypeId) {
        // Chooser form for a single type: sync_flag 1 and guide 0.
        return getTodoListByType(todoTypeId, true);
    }

    // @desc 通过typeid获取相应任务
    public List<TodoBean> getTodoListByType(int todoTypeId, boolean createSchedule) {
        List<TodoBean> todoBeenList = new ArrayList<>();
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = dbHelper.getReadableDatabase();
            if (db != null && db.isOpen()) {
                // The chooser branch tests guide == 0 only. A row whose guide is NULL fails that
                // comparison, unlike the chooser query in getTodoAllList, which accepts NULL or an
                // empty string.
                if (createSchedule){
                    cursor = db.rawQuery("select * from todo_table where type = ? and sync_flag == 1 and guide == 0 order by m desc",
                            new String[]{String.valueOf(todoTypeId)});
                } else {
                    cursor = db.rawQuery("select * from todo_table where type = ? and sync_flag <> 2 order by m desc",
                            new String[]{String.valueOf(todoTypeId)});
                }

                while (cursor.moveToNext()) {
                    int pkid = cursor.getInt(cursor.getColumnIndex(PKID));
                    long m = cursor.getLong(cursor.getColumnIndex(M));
                    long c = cursor.getLong(cursor.getColumnIndex(C));
                    String mongo_id = cursor.getString(cursor.getColumnIndex(MONGOID));
                    int sync_flag = cursor.getInt(cursor.getColumnIndex(SYNCFLAG));
                    String title = cursor.getString(cursor.getColumnIndex(TITLE));
                    int type = cursor.getInt(cursor.getColumnIndex(TYPE));
                    String biaoti = cursor.getString(cursor.getColumnIndex(BIAOTI));
                    String actualYMD = cursor.getString(cursor.getColumnIndex(TodoDao.actualYMD));
                    int guide = cursor.getInt(cursor.getColumnIndex(TodoDao.GUIDE));
                    String ver = cursor.getString(cursor.getColumnIndex(TodoDao.VER));

                    TodoBean todoBean = new TodoBean();
                    todoBean.setPkid(pkid);
                    todoBean.setM(m);
                    todoBean.setC(c);
                    todoBean.setSync_flag(sync_flag);
                    todoBean.setMongo_id(mongo_id);
                    todoBean.setTitle(title);
                    todoBean.setType(type);
                    todoBean.setBiaoti(biaoti);
                    todoBean.setActualYMD(actualYMD);
                    todoBean.setGuide(guide);
                    todoBean.setVer(ver);
                    todoBeenList.add(todoBean);
                }
                cursor.close();
            }
        } catch (Exception e) {
            if (cursor != null) cursor.close();
            BuglyManager.INSTANCE.uploadExceptionToBugly(e);
        }
        return todoBeenList;
    }


    /**
     * Substring search on title or biaoti, leaving out rows with sync_flag 2 and sorting by m with
     * the largest first. SQLite's LIKE ignores case for ASCII letters. A % or _ inside str is not
     * escaped, so it acts as a wildcard. An empty str becomes %%, which matches every row whose
     * title or biaoti is not NULL. A null str is concatenated as the text null.
     */
    public List<TodoBean> getTodoListFilter(String str) {

        List<TodoBean> todoBeenList = new ArrayList<>();
        SQLiteDatabase db = null;
        Cursor cursor = null;

        try {
            db = dbHelper.getReadableDatabase();
            if (db != null && db.isOpen()) {
                String sql = "select * from todo_table where (title like ? or biaoti like ?) and sync_flag <> 2 order by m desc";
                // The same pattern is bound twice, once for each placeholder, because each ? takes
                // its own argument.
                cursor = db.rawQuery(sql, new String[]{"%" + str + "%", "%" + str + "%"});
                while (cursor.moveToNext()) {

                    int pk = cursor.getInt(cursor.getColumnIndex(PKID));
                    long m = cursor.getLong(cursor.getColumnIndex(M));
                    String mid = cursor.getString(cursor.getColumnIndex(MONGOID));
                    int sync_flag = cursor.getInt(cursor.getColumnIndex(SYNCFLAG));
                    String title = cursor.getString(cursor.getColumnIndex(TITLE));
                    int type = cursor.getInt(cursor.getColumnIndex(TYPE));
                    String biaoti = cursor.getString(cursor.getColumnIndex(BIAOTI));
                    long c = cursor.getLong(cursor.getColumnIndex(C));
                    String actualYMD = cursor.getString(cursor.getColumnIndex(TodoDao.actualYMD));
                    int guide = cursor.getInt(cursor.getColumnIndex(TodoDao.GUIDE));
                    String ver = cursor.getString(cursor.getColumnIndex(TodoDao.VER));

                    TodoBean todoBean = new TodoBean();
                    todoBean.setPkid(pk);
                    todoBean.setM(m);
                    todoBean.setSync_flag(sync_flag);
                    todoBean.setMongo_id(mid);
                    todoBean.setTitle(title);
                    todoBean.setType(type);
                    todoBean.setBiaoti(biaoti);
                    todoBean.setC(c);
                    todoBean.setActualYMD(actualYMD);
                    todoBean.setGuide(guide);
                    todoBean.setVer(ver);
                    todoBeenList.add(todoBean);
                }

                cursor.close();
            }
        } catch (Exception e) {
            if (cursor != null) cursor.close();
            BuglyManager.INSTANCE.uploadExceptionToBugly(e);
        }
        return todoBeenList;

    }


    /**
     * The same search as getTodoListFilter, restricted to one type.
     */
    public List<TodoBean> getTodoListFilterWithTypeid(int typeid, String key) {

        List<TodoBean> todoBeenList = new ArrayList<>();
        SQLiteDatabase db = null;
        Cursor cursor = null;

        try {
            db = dbHelper.getReadableDatabase();
            if (db != null && db.isOpen()) {
                String sql = "select * from todo_table where (title like ? or biaoti like ?)  and type = ? and sync_flag <> 2 order by m desc";
                // The arguments follow the placeholder order: the title pattern, then the biaoti
                // pattern, then the type id.
                cursor = db.rawQuery(sql, new String[]{"%" + key + "%", "%" + key + "%", String.valueOf(typeid)});
                while (cursor.moveToNext()) {

                    int pk = cursor.getInt(cursor.getColumnIndex(PKID));
                    long m = cursor.getLong(cursor.getColumnIndex(M));
                    String mid = cursor.getString(cursor.getColumnIndex(MONGOID));
                    int sync_flag = cursor.getInt(cursor.getColumnIndex(SYNCFLAG));
                    String title = cursor.getString(cursor.getColumnIndex(TITLE));
                    int type = cursor.getInt(cursor.getColumnIndex(TYPE));
                    String biaoti = cursor.getString(cursor.getColumnIndex(BIAOTI));
                    long c = cursor.getLong(cursor.getColumnIndex(C));
                    String actualYMD = cursor.getString(cursor.getColumnIndex(TodoDao.actualYMD));
                    int guide = cursor.getInt(cursor.getColumnIndex(TodoDao.GUIDE));
                    String ver = cursor.getString(cursor.getColumnIndex(TodoDao.VER));

                    TodoBean todoBean = new TodoBean();
                    todoBean.setPkid(pk);
                    todoBean.setM(m);
                    todoBean.setSync_flag(sync_flag);
                    todoBean.setMongo_id(mid);
                    todoBean.setTitle(title);
                    todoBean.setType(type);
                    todoBean.setBiaoti(biaoti);
                    todoBean.setC(c);
                    todoBean.setActualYMD(actualYMD);
                    todoBean.setGuide(guide);
                    todoBean.setVer(ver);
                    todoBeenList.add(todoBean);
                }
                cursor.close();
            }
        } catch (Exception e) {
            if (cursor != null) cursor.close();
            BuglyManager.INSTANCE.uploadExceptionToBugly(e);
        }
        return todoBeenList;
    }

    /**
     * Returns null when no row has this pkid. If several rows matched, each would replace the
     * previous bean, so the last row read would be returned.
     */
    public TodoBean getTodoOne(int pkid) {
        TodoBean todoBean = null;
        SQLiteDatabase db = null;
        Cursor cursor = null;

        try {
            db = dbHelper.getReadableDatabase();
            if (db != null && db.isOpen()) {
                String strSql = String.format("select * from %s where %s = ?", TABLE_NAME, PKID);
                cursor = db.rawQuery(strSql, new String[]{String.valueOf(pkid)});
                while (cursor.moveToNext()) {
                    todoBean = new TodoBean();
                    int pk = cursor.getInt(cursor.getColumnIndex(PKID));
                    int type = cursor.getInt(cursor.getColumnIndex(TYPE));
                    String mongo_id = cursor.getString(cursor.getColumnIndex(MONGOID));
                    int sync_flag = cursor.getInt(cursor.getColumnIndex(SYNCFLAG));
                    String title = cursor.getString(cursor.getColumnIndex(TITLE));
                    long m = cursor.getLong(cursor.getColumnIndex(M));
                    String biaoti = cursor.getString(cursor.getColumnIndex(BIAOTI));
                    long c = cursor.getLong(cursor.getColumnIndex(C));
                    String actualYMD = cursor.getString(cursor.getColumnIndex(TodoDao.actualYMD));
                    int guide = cursor.getInt(cursor.getColumnIndex(TodoDao.GUIDE));
                    String ver = cursor.getString(cursor.getColumnIndex(TodoDao.VER));
                    todoBean.setPkid(pk);
                    todoBean.setType(type);
                    todoBean.setMongo_id(mongo_id);
                    todoBean.setSync_flag(sync_flag);
                    todoBean.setTitle(title);
                    todoBean.setM(m);
                    todoBean.setBiaoti(biaoti);
                    todoBean.setC(c);
                    todoBean.setActualYMD(actualYMD);
                    todoBean.setGuide(guide);
                    todoBean.setVer(ver);
                }
                cursor.close();
            }
        } catch (Exception e) {
            if (cursor != null) cursor.close();
            BuglyManager.INSTANCE.uploadExceptionToBugly(e);
        }
        return todoBean;
    }

    /**
     * Returns null when no row has this mongo_id, and the last row read if several match. A null
     * mongoid makes rawQuery throw while binding its argument, so the call is reported to
     * BuglyManager and returns null.
     */
    public TodoBean getTodoOneByMongid(String mongoid) {
        TodoBean todoBean = null;
        SQLiteDatabase db = null;
        Cursor cursor = null;

        try {
            db = dbHelper.getReadableDatabase();
            if (db != null && db.isOpen()) {
                String strSql = String.format("select * from %s where %s = ?", TABLE_NAME, MONGOID);
                cursor = db.rawQuery(strSql, new String[]{mongoid});
                while (cursor.moveToNext()) {
                    todoBean = new TodoBean();
                    int pk = cursor.getInt(cursor.getColumnIndex(PKID));
                    int type = cursor.getInt(cursor.getColumnIndex(TYPE));
                    String mongo_id = cursor.getString(cursor.getColumnIndex(MONGOID));
                    int sync_flag = cursor.getInt(cursor.getColumnIndex(SYNCFLAG));
                    String title = cursor.getString(cursor.getColumnIndex(TITLE));
                    long m = cursor.getLong(cursor.getColumnIndex(M));
                    String biaoti = cursor.getString(cursor.getColumnIndex(BIAOTI));
                    long c = cursor.getLong(cursor.getColumnIndex(C));
                    String actualYMD = cursor.getString(cursor.getColumnIndex(TodoDao.actualYMD));
                    int guide = cursor.getInt(cursor.getColumnIndex(TodoDao.GUIDE));
                    String ver = cursor.getString(cursor.getColumnIndex(TodoDao.VER));
                    todoBean.setPkid(pk);
                    todoBean.setType(type);
                    todoBean.setMongo_id(mongo_id);
                    todoBean.setSync_flag(sync_flag);
                    todoBean.setTitle(title);
                    todoBean.setM(m);
                    todoBean.setBiaoti(biaoti);
                    todoBean.setC(c);
                    todoBean.setGuide(guide);
                    todoBean.setActualYMD(actualYMD);
                    todoBean.setVer(ver);
                }
                cursor.close();
            }
        } catch (Exception e) {
            if (cursor != null) cursor.close();
            BuglyManager.INSTANCE.uploadExceptionToBugly(e);
        }
        return todoBean;
    }

    /**
     * Returns the pkid of the first row with this mongo_id, or -1 when there is none or the query
     * fails. A null mongoid also ends in -1, through the catch.
     */
    public int getPkidByMongoid(String mongoid) {
        int pkid = -1;
        SQLiteDatabase db = null;
        Cursor cursor = null;

        try {
            db = dbHelper.getReadableDatabase();
            if (db != null && db.isOpen()) {
                // Only pkid is selected, because that is the only value this method reads.
                String strSql = String.format("select %s from %s where %s = ?", PKID, TABLE_NAME, MONGOID);
                cursor = db.rawQuery(strSql, new String[]{mongoid});
                if (cursor.moveToFirst()) {
                    pkid = cursor.getInt(cursor.getColumnIndex(PKID));
                }
                cursor.close();
            }
        } catch (Exception e) {
            if (cursor != null) cursor.close();
            BuglyManager.INSTANCE.uploadExceptionToBugly(e);
        }
        return pkid;
    }

    /**
     * Paged text search over title and biaoti. A COUNT query gives the total, and then one page of
     * rows is mapped into SchNewBean items labelled with their type names. pageIndex starts at 1.
     * For example, pageIndex 3 and pageSize 20 give limit 40,20, which is rows 41 to 60 of the
     * sorted result. SQLite treats a negative offset as 0, so pageIndex 0 returns the first page.
     */
    public SearchModel getLiShiByFilterName(String queryText, int pageIndex, int pageSize) {
        SearchModel ret = new SearchModel();
        List<SchNewBean> data = new ArrayList<SchNewBean>();
        long totalcount = 0;
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            // The type list is loaded once, before the row loop. Each row then looks up its name
            // in memory instead of querying again.
            List<TodoTypeBean> alltypebeanlist = TodoTypeDao.getInstance().getTodoList();
            db = dbHelper.getReadableDatabase();

            if (db != null && db.isOpen()) {
                String likeArg = "%" + queryText + "%";
                // As in the other text searches in this class, rows with sync_flag 2 are left out.
                cursor = db.rawQuery("select COUNT(*) from todo_table where (title like ? or biaoti like ?) and sync_flag <> 2", new String[]{likeArg, likeArg});
                if (cursor != null && cursor.moveToFirst()) {
                    // The count column is looked up by its SQL text, COUNT(*), which is the name
                    // SQLite gives that result column here.
                    long ecount = cursor.getLong(cursor.getColumnIndex("COUNT(*)"));
                    totalcount = ecount;
                } else {
                    totalcount = 0;
                }
                cursor.close();
                // The page query runs only when the count found matches. With a total of 0, the
                // list stays empty.
                if (totalcount > 0) {
                    // The offset and limit are ints built into the SQL text, while the search
                    // pattern stays a bound argument.
                    cursor = db.rawQuery("select * from todo_table where (title like ? or biaoti like ?) and sync_flag <> 2 order by m desc  limit " + (pageIndex - 1) * pageSize + "," + pageSize, new String[]{likeArg, likeArg});
                    while (cursor.moveToNext()) {

                        int pk = cursor.getInt(cursor.getColumnIndex(PKID));
                        String mid = cursor.getString(cursor.getColumnIndex(MONGOID));
                        String title = cursor.getString(cursor.getColumnIndex(TITLE));
                        int type = cursor.getInt(cursor.getColumnIndex(TYPE));
                        String biaoti = cursor.getString(cursor.getColumnIndex(BIAOTI));


                        SchNewBean ttb = new SchNewBean();
                        ttb.setId(pk + "");
                        ttb.setMongo_id(mid);
                        // The bean's title comes from the biaoti column and its desc from the
                        // title column. The date-range query below uses the same mapping.
                        ttb.setTitle(biaoti);
                        ttb.setDesc(title);
                        ttb.setStar("j");
                        // Linear scan that takes the first type with a matching id. A type with no
                        // match leaves flaglst unset.
                        if (alltypebeanlist != null) {
                            for (int i = 0; i < alltypebeanlist.size(); i++) {
                                if (alltypebeanlist.get(i).getTypeid() == type) {
                                    ttb.setFlaglst(alltypebeanlist.get(i).getTypename());
                                    break;
                                }
                            }
                        }
                        data.add(ttb);
                    }
                    cursor.close();
                }
            }
        } catch (Exception e) {
            if (cursor != null) cursor.close();
            BuglyManager.INSTANCE.uploadExceptionToBugly(e);
        }
        // These lines also run after an exception, so the caller gets whatever items were read,
        // the total found so far, and its own page values back.
        ret.setList(data);
        ret.setTotalCount(totalcount);
        ret.setPageIndex(pageIndex);
        ret.setPageSize(pageSize);
        return ret;
    }

    /**
     * Selects rows whose actualYMD lies within the given start and end inclusive, with sync_flag
     * below 2 and a non-empty ver. It groups them into lists keyed by actualYMD. Each row also
     * costs one type lookup and two attachment lookups, which set the type name and the voice and
     * picture flags. The query has no ORDER BY, so the date keys appear in the order their first
     * row arrives.
     */
    public LinkedHashMap<String, List<SchNewBean>> getToDoByUserid_StartTime_EndTime_ForArrayMap(String starttimeymd, String endTimeymd) {
        Cursor cursor = null;

        LinkedHashMap<String, List<SchNewBean>> retlhm = new LinkedHashMap<String, List<SchNewBean>>();
        try {

            SQLiteDatabase db = dbHelper.getReadableDatabase();

            String strSql = String.format("select * from %s where actualYMD >= ? and actualYMD <= ? and sync_flag < ? and ver is not null and ver != '' ", TABLE_NAME);

            if (db != null && db.isOpen()) {

                // The date bounds are compared as text against actualYMD, so they must use the
                // same format that DateUtil.formatToYYMMDD writes.
                cursor = db.rawQuery(strSql, new String[]{starttimeymd, endTimeymd, "2"});


                while (cursor.moveToNext()) {
                    SchNewBean rbb = new SchNewBean();

                    int pkid = cursor.getInt(cursor.getColumnIndex(PKID));
                    int type = cursor.getInt(cursor.getColumnIndex(TYPE));
                    String mongo_id = cursor.getString(cursor.getColumnIndex(MONGOID));
                    int sync_flag = cursor.getInt(cursor.getColumnIndex(SYNCFLAG));
                    String title = cursor.getString(cursor.getColumnIndex(TITLE));
                    long m = cursor.getLong(cursor.getColumnIndex(M));
                    String biaoti = cursor.getString(cursor.getColumnIndex(BIAOTI));
                    long c = cursor.getLong(cursor.getColumnIndex(C));
                    String actualYMD = cursor.getString(cursor.getColumnIndex(TodoDao.actualYMD));
                    int guide = cursor.getInt(cursor.getColumnIndex(TodoDao.GUIDE));

                    rbb.setId(pkid + "");
                    rbb.setMongo_id(mongo_id);
                    rbb.setSync_flag(sync_flag);
                    rbb.setTitle(biaoti);
                    rbb.setDesc(title);//描述

                    rbb.setM(m);
                    rbb.setC(c);
                    rbb.setActualYMD(actualYMD);
                    rbb.setStar("j");
                    rbb.setGuide(guide);
                    TodoTypeBean tbb = TodoTypeDao.getInstance().getTodoTypeByTypeid(type);
                    if (tbb != null) {
                        rbb.setFlaglst(tbb.getTypename());
                    }

                    // A new AttDao is created for each row. Both attachment queries use the row's
                    // pkid together with the vx_todo tag.
                    AttDao attDao = new AttDao();
                    AttBean avoice = attDao.getAttVoice(pkid,"vx_todo");
                    if (avoice == null) {
                        rbb.setTodo_has_yuyin(false);
                    } else {
                        rbb.setTodo_has_yuyin(true);
                    }
                    List<AttBean> lastAttBeen = attDao.getAttImgaeList(pkid,"vx_todo");
                    if (lastAttBeen!=null&&lastAttBeen.size()>0){
                        rbb.setTodo_has_pics(true);
                    } else {
                        rbb.setTodo_has_pics(false);
                    }
                    // The cast holds because every list put into this map is an ArrayList created
                    // a few lines below.
                    ArrayList<SchNewBean> tmplst = (ArrayList<SchNewBean>) retlhm.get(rbb.getActualYMD());
                    if (tmplst == null) {
                        tmplst = new ArrayList<SchNewBean>();
                    }
                    tmplst.add(rbb);
                    // Putting a key that is already in a LinkedHashMap does not move it, so each
                    // date keeps the position of its first row.
                    retlhm.put(rbb.getActualYMD(), tmplst);
                }
                cursor.close();


            }

        } catch (Exception e) {
            // Rows grouped before the exception stay in the returned map.
            if (cursor != null) cursor.close();
            BuglyManager.INSTANCE.uploadExceptionToBugly(e);
        }
        return retlhm;
    }

}
