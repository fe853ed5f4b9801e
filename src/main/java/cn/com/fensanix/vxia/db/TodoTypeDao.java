package cn.com.fensanix.vxia.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.com.fensanix.vxia.bean.TodoNum;
import cn.com.fensanix.vxia.bean.TodoTypeBean;
import cn.com.fensanix.vxia.manager.BuglyManager;

import java.util.ArrayList;
import java.util.List;

public class TodoTypeDao {
    public static final String TABLE_NAME = "todo_type_table";
    public static final String PKID = "pkid";
    public static final String C = "c";
    public static final String M = "m";
    public static final String TYPEID = "typeid";
    public static final String MONGOID = "mongo_id";
    public static final String TYPENAME = "typename";
    public static final String SYNCFLAG = "sync_flag";
    public static final String ORD_FLD = "ord_fld";

    /**
     * Lazily created shared instance, returned by getInstance and cleared by setDaoNull.
     */
    private static TodoTypeDao todoTypeDao = null;

    /**
     * Fetched once, when this DAO is constructed; a DAO built after setDaoNull fetches
     * DbOpenHelper.getInstance() again.
     */
    private DbOpenHelper dbHelper = DbOpenHelper.getInstance();

    public TodoTypeDao() {
    }

    public TodoTypeDao(Context context) {
    }

    /**
     * Creates the instance on the first call and returns the same object on later calls until
     * setDaoNull clears it.
     */
    public static TodoTypeDao getInstance() {
        if (todoTypeDao == null) {
            todoTypeDao = new TodoTypeDao();
        }
        return todoTypeDao;
    }

    /**
     * Dropping the static reference makes the next getInstance build a fresh DAO with a freshly
     * fetched helper.
     */
    public void setDaoNull() {
        todoTypeDao = null;
    }

    /**
     * Deletes by primary key. A pkId that matches no row deletes nothing and raises no error.
     */
    public void delTodoTypeById(int pkId) {
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            if (db != null && db.isOpen()) {
                db.delete(TABLE_NAME, PKID + " = ?", new String[]{String.valueOf(pkId)});
            }
        } catch (Exception e) {
            BuglyManager.INSTANCE.uploadExceptionToBugly(e);
        }
    }


    /**
     * Returns the next typeid to use: the largest stored typeid plus one. Example: stored typeids
     * 1, 3 and 7 give 8. If the database is not open or the query throws, maxid stays -1 and the
     * method returns 0.
     */
    public int getMaxTypeid() {
        int maxid = -1;

        Cursor cursor = null;
        try {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            if (db != null && db.isOpen()) {
                cursor = db.rawQuery("select max(typeid) from " + TABLE_NAME, null);
                if (cursor.moveToFirst()) {
                    maxid = cursor.getInt(0);
                }
                cursor.close();
            }
        } catch (Exception e) {
            // Closes the cursor on the failure path, because the close inside the try block is
            // skipped once an exception is thrown. The other read methods repeat this pattern.
            if (cursor != null) cursor.close();
            BuglyManager.INSTANCE.uploadExceptionToBugly(e);

        }
        return maxid + 1;
    }


    /**
     * Lists types ordered by ord_fld, leaving out rows whose sync_flag is 2. Returns an empty list
     * when nothing matches or the database is unavailable. After an exception it returns whatever
     * rows were read before it.
     */
    public List<TodoTypeBean> getTodoList() {
        TodoTypeBean bean;
        List<TodoTypeBean> list = new ArrayList<>();
        Cursor cursor = null;
        try {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            if (db != null && db.isOpen()) {
                cursor = db.rawQuery("select * from " + TABLE_NAME + " where " + SYNCFLAG + " <> 2 order by ord_fld",
                        null);
                while (cursor.moveToNext()) {
                    bean = new TodoTypeBean();
                    // Columns are looked up by name, so this mapping does not depend on the column
                    // order that select * produces.
                    int pkid_ = cursor.getInt(cursor.getColumnIndex(PKID));
                    int typeid = cursor.getInt(cursor.getColumnIndex(TYPEID));
                    String mongo_id = cursor.getString(cursor.getColumnIndex(MONGOID));
                    int sync_flag = cursor.getInt(cursor.getColumnIndex(SYNCFLAG));
                    String typename = cursor.getString(cursor.getColumnIndex(TYPENAME));
                    int ord_fld = cursor.getInt(cursor.getColumnIndex(ORD_FLD));
                    bean.setPkid(pkid_);
                    bean.setTypeid(typeid);
                    bean.setMongo_id(mongo_id);
                    bean.setSync_flag(sync_flag);
                    bean.setTypename(typename);
                    bean.setOrd_fld(ord_fld);

                    list.add(bean);
                }
                cursor.close();
            }
        } catch (Exception e) {
            if (cursor != null) cursor.close();
            BuglyManager.INSTANCE.uploadExceptionToBugly(e);

        }
        return list;
    }

    /**
     * Returns every row whose sync_flag is anything other than 1, with no ordering clause. Unlike
     * getTodoList, it includes rows with sync_flag 2.
     */
    public List<TodoTypeBean> getTodoTypeBySyncflag() {
        TodoTypeBean bean;
        List<TodoTypeBean> list = new ArrayList<>();
        Cursor cursor = null;
        try {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            if (db != null && db.isOpen()) {
                cursor = db.rawQuery("select * from " + TABLE_NAME + " where " + SYNCFLAG + " <> ?",
                        new String[]{"1"});
                while (cursor.moveToNext()) {
                    bean = new TodoTypeBean();
                    int pkid_ = cursor.getInt(cursor.getColumnIndex(PKID));
                    int typeid = cursor.getInt(cursor.getColumnIndex(TYPEID));
                    String mongo_id = cursor.getString(cursor.getColumnIndex(MONGOID));
                    int sync_flag = cursor.getInt(cursor.getColumnIndex(SYNCFLAG));
                    String typename = cursor.getString(cursor.getColumnIndex(TYPENAME));
                    int ord_fld = cursor.getInt(cursor.getColumnIndex(ORD_FLD));
                    bean.setPkid(pkid_);
                    bean.setTypeid(typeid);
                    bean.setMongo_id(mongo_id);
                    bean.setSync_flag(sync_flag);
                    bean.setTypename(typename);
                    bean.setOrd_fld(ord_fld);

                    list.add(bean);
                }
                cursor.close();
            }
        } catch (Exception e) {
            if (cursor != null) cursor.close();
            BuglyManager.INSTANCE.uploadExceptionToBugly(e);

        }
        return list;
    }

    /**
     * Returns the row with the given typeid, or null if none matches. The loop replaces bean on
     * each row, so if several rows share the typeid, the last one read is returned.
     */
    public TodoTypeBean getTodoTypeByTypeid(int mtypeid) {
        TodoTypeBean bean = null;
        Cursor cursor = null;
        try {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            if (db != null && db.isOpen()) {
                cursor = db.rawQuery("select * from " + TABLE_NAME + " where " + TYPEID + " = ?",
                        new String[]{String.valueOf(mtypeid)});
                while (cursor.moveToNext()) {
                    bean = new TodoTypeBean();
                    int pkid = cursor.getInt(cursor.getColumnIndex(PKID));
                    int typeid = cursor.getInt(cursor.getColumnIndex(TYPEID));
                    String mongo_id = cursor.getString(cursor.getColumnIndex(MONGOID));
                    int sync_flag = cursor.getInt(cursor.getColumnIndex(SYNCFLAG));
                    String typename = cursor.getString(cursor.getColumnIndex(TYPENAME));
                    int ord_fld = cursor.getInt(cursor.getColumnIndex(ORD_FLD));
                    bean.setPkid(pkid);
                    bean.setTypeid(typeid);
                    bean.setMongo_id(mongo_id);
                    bean.setSync_flag(sync_flag);
                    bean.setTypename(typename);
                    bean.setOrd_fld(ord_fld);
                }
                cursor.close();
            }
        } catch (Exception e) {
            if (cursor != null) cursor.close();
            BuglyManager.INSTANCE.uploadExceptionToBugly(e);

        }
        return bean;
    }

    /**
     * 获取本地有多少条数据
     */
    public int getTodoTypeCount() {
        Cursor cursor = null;
        int i = -1;
        try {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            if (db != null && db.isOpen()) {
                cursor = db.rawQuery("select count(*) num from todo_table", null);
                if (cursor.moveToFirst()) {
                    i = cursor.getInt(cursor.getColumnIndex("num"));
                }
                cursor.close();
            }
        } catch (Exception e) {
            if (cursor != null) cursor.close();
            BuglyManager.INSTANCE.uploadExceptionToBugly(e);

        }
        return i;
    }

    //根据pkid获取type里面的一个
    public TodoTypeBean getTodoTypeOne(int mid) {
        TodoTypeBean bean = null;
        Cursor cursor = null;
        try {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            if (db != null && db.isOpen()) {
                cursor = db.rawQuery("select * from " + TABLE_NAME + " where " + PKID + " = ?",
                        new String[]{String.valueOf(mid)});
                while (cursor.moveToNext()) {
                    bean = new TodoTypeBean();
                    int pkid = cursor.getInt(cursor.getColumnIndex(PKID));
                    int typeid = cursor.getInt(cursor.getColumnIndex(TYPEID));
                    String mongo_id = cursor.getString(cursor.getColumnIndex(MONGOID));
                    int sync_flag = cursor.getInt(cursor.getColumnIndex(SYNCFLAG));
                    String typename = cursor.getString(cursor.getColumnIndex(TYPENAME));
                    int ord_fld = cursor.getInt(cursor.getColumnIndex(ORD_FLD));
                    bean.setPkid(pkid);
                    bean.setTypeid(typeid);
                    bean.setMongo_id(mongo_id);
                    bean.setSync_flag(sync_flag);
                    bean.setTypename(typename);
                    bean.setOrd_fld(ord_fld);
                }
                cursor.close();
            }
        } catch (Exception e) {
            if (cursor != null) cursor.close();
            BuglyManager.INSTANCE.uploadExceptionToBugly(e);
        }
        return bean;
    }

    //根据mongoid获取type里面的一个
    public TodoTypeBean getTodoTypeOneByMongoid(String mongoid) {
        TodoTypeBean bean = null;
        Cursor cursor = null;
        try {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            if (db != null && db.isOpen()) {
                cursor = db.rawQuery("select * from " + TABLE_NAME + " where " + MONGOID + " = ?",
                        new String[]{String.valueOf(mongoid)});
                while (cursor.moveToNext()) {
                    bean = new TodoTypeBean();
                    int pkid = cursor.getInt(cursor.getColumnIndex(PKID));
                    int typeid = cursor.getInt(cursor.getColumnIndex(TYPEID));
                    String mongo_id = cursor.getString(cursor.getColumnIndex(MONGOID));
                    int sync_flag = cursor.getInt(cursor.getColumnIndex(SYNCFLAG));
                    String typename = cursor.getString(cursor.getColumnIndex(TYPENAME));
                    int ord_fld = cursor.getInt(cursor.getColumnIndex(ORD_FLD));
                    bean.setPkid(pkid);
                    bean.setTypeid(typeid);
                    bean.setMongo_id(mongo_id);
                    bean.setSync_flag(sync_flag);
                    bean.setTypename(typename);
                    bean.setOrd_fld(ord_fld);
                }
                cursor.close();
            }
        } catch (Exception e) {
            if (cursor != null) cursor.close();
            BuglyManager.INSTANCE.uploadExceptionToBugly(e);

        }
        return bean;
    }


    public List<TodoNum> getTodoTypeWithCount() {
        TodoNum bean;
        List<TodoNum> list = new ArrayList<>();
        Cursor cursor = null;
        try {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            if (db != null && db.isOpen()) {
                cursor = db.rawQuery("select  " + TYPENAME + "," + TYPEID + ",count(title) num from todo_type_table left join " +
                                "todo_table on todo_type_table.typeid=todo_table.type group by typeid order by ord_fld",
                        null);
                while (cursor.moveToNext()) {
                    bean = new TodoNum();
                    int typeid = cursor.getInt(cursor.getColumnIndex(TYPEID));
                    int num = cursor.getInt(cursor.getColumnIndex("num"));
                    String typename = cursor.getString(cursor.getColumnIndex(TYPENAME));
                    bean.setTypeid(typeid);
                    bean.setNum(num);
                    bean.setTypename(typename);

                    list.add(bean);
                }
                cursor.close();
            }
        } catch (Exception e) {
            if (cursor != null) cursor.close();
            BuglyManager.INSTANCE.uploadExceptionToBugly(e);

        }
        return list;
    }


    /**
     * Inserts one type and returns the new row id cast to int. Returns -1 if the database is
     * unavailable, the insert fails or an exception is caught. The method is synchronized on this
     * DAO, so it does not interleave with updateTodoTypeOneByMongoID on the same instance.
     */
    public synchronized Integer saveTodoTypeOne(TodoTypeBean bean) {
        int result = -1;
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            if (db != null && db.isOpen()) {
                ContentValues cv = new ContentValues();
                // Zero numbers and null strings are left out of the row rather than written, so
                // those columns take the table's defaults. A value of 0 for c, m, typeid or
                // ord_fld therefore cannot be stored through this method.
                if (bean.getC() != 0) {
                    cv.put(C, bean.getC());
                }
                if (bean.getM() != 0) {
                    cv.put(M, bean.getM());
                }
                if (bean.getMongo_id() != null) {
                    cv.put(MONGOID, bean.getMongo_id());
                }
                if (bean.getTypename() != null) {
                    cv.put(TYPENAME, bean.getTypename());
                }
                if (bean.getTypeid() != 0) {
                    cv.put(TYPEID, bean.getTypeid());
                }
                if (bean.getOrd_fld() != 0) {
                    cv.put(ORD_FLD, bean.getOrd_fld());
                }
                cv.put(MONGOID, bean.getMongo_id());
                // sync_flag is written unconditionally, including when it is 0.
                cv.put(SYNCFLAG, bean.getSync_flag());
                result = (int) db.insert(TABLE_NAME, "", cv);
            }
        } catch (Exception e) {
            BuglyManager.INSTANCE.uploadExceptionToBugly(e);
        }
        return result;
    }

    /**
     * 更新sflag,mongoid
     *
     * @param pkid_
     * @param modifyTime_
     * @param sflag
     * @param mongodbId
     */
    public void updateSflagAndMongoid(int pkid_, long modifyTime_, int sflag, String mongodbId) {
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            if (db != null && db.isOpen()) {
                ContentValues cv = new ContentValues();
                if (modifyTime_ != 0) {
                    cv.put(M, modifyTime_);
                }
                if (mongodbId != null) {
                    cv.put(MONGOID, mongodbId);
                }
                cv.put(SYNCFLAG, sflag);

                db.update(TABLE_NAME, cv, PKID + " = ?", new String[]{String.valueOf(pkid_)});
            }
        } catch (Exception e) {
            BuglyManager.INSTANCE.uploadExceptionToBugly(e);
        }
    }


    /**
     * Sets only the sync_flag of the row whose pkid is pkidtype and leaves every other column as
     * it was.
     */
    public void updateSyncflag(int pkidtype, int syncflag) {
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            if (db != null && db.isOpen()) {
                ContentValues cv = new ContentValues();

                cv.put(SYNCFLAG, syncflag);

                db.update(TABLE_NAME, cv, PKID + " = ?", new String[]{String.valueOf(pkidtype)});
            }
        } catch (Exception e) {
            BuglyManager.INSTANCE.uploadExceptionToBugly(e);
        }
    }

    /**
     * 根据mongo_id更新一个分类
     *
     * @param bean
     */
    public synchronized Integer updateTodoTypeOneByMongoID(TodoTypeBean bean) {
        int result = -1;
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            if (db != null && db.isOpen()) {
                ContentValues cv = new ContentValues();
                // As in saveTodoTypeOne, zero or null fields keep the stored value instead of
                // overwriting it. sync_flag, below, is always written.
                if (bean.getC() != 0) {
                    cv.put(C, bean.getC());
                }
                if (bean.getM() != 0) {
                    cv.put(M, bean.getM());
                }
                if (bean.getTypename() != null) {
                    cv.put(TYPENAME, bean.getTypename());
                }
                if (bean.getTypeid() != 0) {
                    cv.put(TYPEID, bean.getTypeid());
                }
                if (bean.getOrd_fld() != 0) {
                    cv.put(ORD_FLD, bean.getOrd_fld());
                }
                cv.put(SYNCFLAG, bean.getSync_flag());
                result = db.update(TABLE_NAME, cv, MONGOID + " = ?", new String[]{bean.getMongo_id()});
            }
        } catch (Exception e) {
            BuglyManager.INSTANCE.uploadExceptionToBugly(e);
        }
        return result;
    }


    /**
     * 改变typeid和ordfld
     *
     * @param mpkid
     * @param typeid
     */
    public void updateTypeId(int mpkid, int typeid) {
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            if (db != null && db.isOpen()) {
                ContentValues cv = new ContentValues();
                cv.put(TYPEID, typeid);
                cv.put(ORD_FLD, typeid);
                db.update(TABLE_NAME, cv, PKID + " = ?", new String[]{String.valueOf(mpkid)});
            }
        } catch (Exception e) {
            BuglyManager.INSTANCE.uploadExceptionToBugly(e);

        }
    }

    /**
     * 修改待办分类名称
     *
     * @param mpkid
     * @param typename
     */
    public void updateTypeName(int mpkid, String typename) {
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            if (db != null && db.isOpen()) {
                ContentValues cv = new ContentValues();
                cv.put(TYPENAME, typename);
                db.update(TABLE_NAME, cv, PKID + " = ?", new String[]{String.valueOf(mpkid)});
            }
        } catch (Exception e) {
            BuglyManager.INSTANCE.uploadExceptionToBugly(e);

        }
    }
}
