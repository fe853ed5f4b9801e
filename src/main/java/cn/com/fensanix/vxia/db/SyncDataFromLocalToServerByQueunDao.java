/*
 * Keeps a queue of pending local changes in a SQLite table, one row per changed object, holding
 * the object as JSON, a method string and the canonical name of its class. saveData and
 * batchInsertData serialize beans with fastjson and write rows; getAllData and getOneByPid read
 * rows back and rebuild each object through getClassByClassName. Each returned wrapper carries its
 * row's pid, which delDataByPid takes to remove that entry. All instances share the database
 * helper from DbOpenHelper.getInstance(), and failures are passed to BuglyManager instead of being
 * thrown.
 */
package cn.com.fensanix.vxia.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import cn.com.fensanix.vxia.bean.AnndayBean;
import cn.com.fensanix.vxia.bean.SchNewBean;
import cn.com.fensanix.vxia.bean.SyncDataFromLocalToServerByQueunBean;
import cn.com.fensanix.vxia.bean.Todo2Bean;
import cn.com.fensanix.vxia.bean.TodoBean;
import cn.com.fensanix.vxia.bean.TodoTypeBean;
import cn.com.fensanix.vxia.manager.BuglyManager;
import cn.com.fensanix.vxia.util.StringUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 本地更改数据数据库
 *
 */
public class SyncDataFromLocalToServerByQueunDao {

    /**
     * batchInsertData repeats this table name and the column names inside a literal SQL string, so
     * renaming any of them means editing that string too.
     */
    public static final String TABLE_NAME = "SyncDataFromLocalToServerByQueunTable";
    public static final String JSONSTRING = "jsonString";
    public static final String METHOD = "method";
    /**
     * Reads take this column as an int and hand it to callers as a string; delete and lookup bind
     * it back as a string argument.
     */
    public static final String PID = "pid";

    /**
     * Holds the canonical class name that getClassByClassName maps back to a class when the row is
     * read.
     */
    public static final String CLASSNAME = "classname";

    private DbOpenHelper dbHelper;

    public SyncDataFromLocalToServerByQueunDao() {
        dbHelper = DbOpenHelper.getInstance();
    }


    /**
     * 根据类名称 获取类 Class
     * @param classNameString
     * @return
     */
    private Class getClassByClassName(String classNameString){

        // Matching ignores case; a stored name must equal one of the six listed canonical names or
        // the row cannot be rebuilt.
        if(StringUtil.equalsIgnoreCase(SchNewBean.class.getCanonicalName(), classNameString)){   //日程

            return SchNewBean.class;

        } else if(StringUtil.equalsIgnoreCase(TodoTypeBean.class.getCanonicalName(), classNameString)){           //待办类别

            return TodoTypeBean.class;
        } else if(StringUtil.equalsIgnoreCase(TodoBean.class.getCanonicalName(), classNameString)){           //待办

            return TodoBean.class;
        } else if(StringUtil.equalsIgnoreCase(AnndayBean.class.getCanonicalName(), classNameString)){              //纪念日

            return AnndayBean.class;
        } else if(StringUtil.equalsIgnoreCase(Todo2Bean.class.getCanonicalName(), classNameString)){

            return Todo2Bean.class;
        }else if (StringUtil.equalsIgnoreCase(com.alibaba.fastjson.JSONObject.class.getCanonicalName(), classNameString)) {    // JSONObject

            return com.alibaba.fastjson.JSONObject.class;

        }
        // For any other name the result is null: getAllData then skips the row, and getOneByPid
        // returns null for it.
        return null;
    }

    /**
     * 批量插入
     *
     * @param bean
     */
    public  List<SyncDataFromLocalToServerByQueunBean> batchInsertData(SyncDataFromLocalToServerByQueunBean bean) {
        // Collects one wrapper per inserted row with its new pid; it stays empty when nothing is
        // written.
        List<SyncDataFromLocalToServerByQueunBean>  beanList = new ArrayList<>();
        SQLiteDatabase sqLiteDatabase = dbHelper.getWritableDatabase();

        List beans = bean.getBeanList();
        // A null or empty bean list, or a closed database, returns the empty list without opening
        // a transaction.
        if (beans != null && beans.size() > 0 && sqLiteDatabase.isOpen()) {
            // All rows go into one transaction, so either every item is stored or none is.
            sqLiteDatabase.beginTransaction();
            try {
                String sql ="insert into SyncDataFromLocalToServerByQueunTable(jsonString,method,classname) values(?,?,?)";
                SQLiteStatement sqLiteStatement = sqLiteDatabase.compileStatement(sql);
                sqLiteStatement.clearBindings();
                for (Object beanT : beans) {
                    // Each list element is serialized on its own, while method and classname come
                    // from the outer bean, so every element is tagged with the same class name.
                    sqLiteStatement.bindString(1, JSON.toJSONString(beanT));
                    sqLiteStatement.bindString(2, bean.getMethod());
                    sqLiteStatement.bindString(3, bean.getClassName());
                    // The row ID from executeInsert becomes the wrapper's pid; a returned 7 is
                    // stored as "7".
                    long pid = sqLiteStatement.executeInsert();
                    SyncDataFromLocalToServerByQueunBean beanNew = new SyncDataFromLocalToServerByQueunBean();
                    beanNew.setPid(""+pid);
                    beanNew.setBean(beanT);
                    beanNew.setMethod(bean.getMethod());
                    beanNew.setClassName(bean.getClassName());
                    beanList.add(beanNew);
                }

                //置空参数
                sqLiteStatement.clearBindings();

                // Success is marked only after the loop ends; if any insert throws, endTransaction
                // in finally rolls back every row of the batch.
                sqLiteDatabase.setTransactionSuccessful();
            } catch (Exception e) {
                // Emptied so the caller never gets pids for rows that were rolled back.
                beanList.clear();
                BuglyManager.INSTANCE.uploadExceptionToBugly(e);
            } finally {
                sqLiteDatabase.endTransaction();
            }
        }
        return beanList;
    }


    /**
     * save
     */
    public synchronized Integer saveData(SyncDataFromLocalToServerByQueunBean bean) {
        // Stays -1 when the database is closed or the insert throws; SQLiteDatabase.insert itself
        // also returns -1 on failure.
        int pid = -1;
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            if (db == null || (!db.isOpen())) {
                return pid;
            }
            ContentValues values = new ContentValues();
            values.put(JSONSTRING, JSON.toJSONString(bean.getBean()));
            values.put(METHOD, bean.getMethod());
            values.put(CLASSNAME, bean.getClassName());
            // The long row ID is narrowed to int before it is returned as the pid.
            pid = (int) db.insert(SyncDataFromLocalToServerByQueunDao.TABLE_NAME, "", values);
        } catch (Exception e) {
            BuglyManager.INSTANCE.uploadExceptionToBugly(e);
        }
        return pid;
    }


    /**
     * 根据pid 删除
     * @param pid
     */
    public synchronized  void delDataByPid(String pid) {
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            if (db == null || (!db.isOpen())) {
                return;
            }
            // Deletes the rows whose pid equals the given string; an unknown pid deletes nothing
            // and raises no error.
            db.delete(SyncDataFromLocalToServerByQueunDao.TABLE_NAME, "pid = ? ", new String[] { pid});
        } catch (Exception e) {
            BuglyManager.INSTANCE.uploadExceptionToBugly(e);
        }
    }

    /**
     * 获取所有
     *
     * @return  List<SyncDataFromLocalToServerByQueunBean>
     */
    public List<SyncDataFromLocalToServerByQueunBean> getAllData() {
        Cursor cursor = null;
        List<SyncDataFromLocalToServerByQueunBean> list = new ArrayList<>();
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            if (db == null || (!db.isOpen())) {
                return list;
            }
            String sql = "select * from " + SyncDataFromLocalToServerByQueunDao.TABLE_NAME;
            cursor = db.rawQuery(sql, null);
            // The query has no ORDER BY, so rows come back in whatever order SQLite returns them.
            while (cursor.moveToNext()) {

                int pid = cursor.getInt(cursor.getColumnIndex(SyncDataFromLocalToServerByQueunDao.PID));
                String jsonString = cursor.getString(cursor.getColumnIndex(SyncDataFromLocalToServerByQueunDao.JSONSTRING));
                String method = cursor.getString(cursor.getColumnIndex(SyncDataFromLocalToServerByQueunDao.METHOD));
                String className = cursor.getString(cursor.getColumnIndex(SyncDataFromLocalToServerByQueunDao.CLASSNAME));

                SyncDataFromLocalToServerByQueunBean bean = new SyncDataFromLocalToServerByQueunBean();
                bean.setPid(""+pid);
                bean.setMethod(method);
                bean.setClassName(className);

                // JSONObject rows are parsed without a target class and kept as a generic
                // JSONObject.
                if (StringUtil.equalsIgnoreCase(className, com.alibaba.fastjson.JSONObject.class.getCanonicalName())) {
                    bean.setBean(JSON.parseObject(jsonString));

                    list.add(bean);
                    continue;
                }

                // Any other row is parsed into its mapped class, and rows whose class is unknown
                // are dropped from the list.
                Class classT = getClassByClassName(className);
                if(classT != null){
                    bean.setBean(JSON.parseObject(jsonString, classT));
                    list.add(bean);
                }
            }

        } catch (Exception e) {
            // An exception partway through still returns the rows gathered before it.
            BuglyManager.INSTANCE.uploadExceptionToBugly(e);
        } finally {
            if(cursor != null){
                cursor.close();
            }
        }

        return list;
    }


    /**
     *根据pid
     * @return  SyncDataFromLocalToServerByQueunBean
     */
    public SyncDataFromLocalToServerByQueunBean getOneByPid(String reqPid) {
        Cursor cursor = null;

        SyncDataFromLocalToServerByQueunBean bean = null;
        try {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            if (db == null || (!db.isOpen())) {
                return bean;
            }
            String sql = "select * from " + SyncDataFromLocalToServerByQueunDao.TABLE_NAME
                    + " where " + SyncDataFromLocalToServerByQueunDao.PID + "= ? ";
            cursor = db.rawQuery(sql, new String[] { reqPid });

            // At most one row is used, even if several rows share the pid.
            if (cursor != null && cursor.moveToNext()) {
                String jsonString = cursor.getString(cursor.getColumnIndex(SyncDataFromLocalToServerByQueunDao.JSONSTRING));
                String method = cursor.getString(cursor.getColumnIndex(SyncDataFromLocalToServerByQueunDao.METHOD));
                String className = cursor.getString(cursor.getColumnIndex(SyncDataFromLocalToServerByQueunDao.CLASSNAME));

                bean = new SyncDataFromLocalToServerByQueunBean();
                // The pid is copied from the request string, not read from the column.
                bean.setPid(""+reqPid);
                bean.setMethod(method);
                bean.setClassName(className);

                if (StringUtil.equalsIgnoreCase(className, com.alibaba.fastjson.JSONObject.class.getCanonicalName())) {

                    bean.setBean(JSON.parseObject(jsonString));

                    return bean;
                }

                Class classT = getClassByClassName(className);
                if(classT != null){
                    bean.setBean(JSON.parseObject(jsonString, classT));
                }else{
                    // A row whose class name is unknown gives null, the same result as no match.
                    bean = null;
                }
            }

        } catch (Exception e) {
            BuglyManager.INSTANCE.uploadExceptionToBugly(e);
        } finally {
            if(cursor != null){
                cursor.close();
            }
        }

        // Null covers a missing row, a closed database, an unknown class and any exception.
        return bean;
    }


}
