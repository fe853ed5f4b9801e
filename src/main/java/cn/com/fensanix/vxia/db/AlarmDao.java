/*
 * Reads and writes rows of the alarms SQLite table through the DbOpenHelper singleton taken at
 * construction. Every method opens the writable database and skips its work if that database is
 * null or closed. Any exception is reported to BuglyManager instead of being thrown, and the
 * caller then gets an empty list, -1 or null. The queries copy the pid and almtime columns into
 * AlarmNewBean objects or plain integers, while saveAlarm inserts cid, type and almtime and
 * returns the new row id. Only getAlarm, getAlarmAll and saveAlarm are synchronized on the DAO
 * instance.
 */
package cn.com.fensanix.vxia.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.com.fensanix.vxia.bean.AlarmNewBean;
import cn.com.fensanix.vxia.manager.BuglyManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 数据库dao
 */
public class AlarmDao {
    //表名-alarms
    public static final String TABLE_NAME = "alarms";
    /**
     * Column names shared by the delete filters, the getColumnIndex lookups in the queries and the
     * insert values, so renaming one here changes all of them.
     */
    public static final String CID = "cid";
    //alarm类型
    public static final String TYPE = "type";
    //pid
    public static final String PID = "pid";
    //提醒时间
    public static final String ALMTIME = "almtime";


    private DbOpenHelper dbHelper;

    /**
     * Only the helper is fetched here; each method opens the database itself when it runs.
     */
    public AlarmDao() {
        dbHelper = DbOpenHelper.getInstance();
    }

    /**
     * 删除所有alarm数据
     */
    public void delAlarmAll() {
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            if (db != null && db.isOpen()) {
                // A null where clause with null arguments deletes every row in the table.
                db.delete(TABLE_NAME, null, null);
            }
        } catch (Exception e) {
            BuglyManager.INSTANCE.uploadExceptionToBugly(e);
        }
    }
    /**
     * 删除alarm数据
     */
    public void delAlarmByCidAndType(int cid, int almtype) {
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            if (db != null && db.isOpen()) {
                // Ids are passed through String.valueOf as bound arguments rather than
                // concatenated into the SQL text.
                db.delete(TABLE_NAME, "cid = ? and type = ?", new String[]{String.valueOf(cid), String.valueOf(almtype)});
            }
        } catch (Exception e) {
            BuglyManager.INSTANCE.uploadExceptionToBugly(e);
        }
    }
    /**
     * 删除alarm数据
     */
    public void delAlarmByCidAndAlarm(int cid, int almtype ,int almid) {
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            if (db != null && db.isOpen()) {
                // The almid argument is matched against the almtime column.
                db.delete(TABLE_NAME, "cid = ? and type = ? and almtime = ?", new String[]{String.valueOf(cid), String.valueOf(almtype), String.valueOf(almid)});
            }
        } catch (Exception e) {
            BuglyManager.INSTANCE.uploadExceptionToBugly(e);
        }
    }
    /**
     * 删除alarm数据
     */
    public void delAlarmByType(int almtype) {
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            if (db != null && db.isOpen()) {
                db.delete(TABLE_NAME, "type = ? ", new String[]{String.valueOf(almtype)});
            }
        } catch (Exception e) {
            BuglyManager.INSTANCE.uploadExceptionToBugly(e);
        }
    }
    /**
     * 删除alarm数据
     */
    public void delAlarmByPid(int pid) {
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            if (db != null && db.isOpen()) {
                db.delete(TABLE_NAME, "pid = ? ", new String[]{String.valueOf(pid)});
            }
        } catch (Exception e) {
            BuglyManager.INSTANCE.uploadExceptionToBugly(e);
        }
    }
    /**
     * 查询cid下的所有alarm数据
     */
    public List<AlarmNewBean> getAlarmByCid(int cid, int almtype) {
        Cursor cursor = null;
        List<AlarmNewBean> alarms = new ArrayList<AlarmNewBean>();
        try {
            // Reads also go through getWritableDatabase, which may create or upgrade the database
            // on first use.
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            if (db != null && db.isOpen()) {
                cursor = db.rawQuery("select * from " + TABLE_NAME + " where cid = ? and type = ?", new String[]{String.valueOf(cid), String.valueOf(almtype)});
                // Only pid and almtime are set on each bean; the cid and type used in the filter
                // are not written into it. With no matching rows the list comes back empty.
                while (cursor.moveToNext()) {
                    int pid = cursor.getInt(cursor.getColumnIndex(PID));
                    int almtime = cursor.getInt(cursor.getColumnIndex(ALMTIME));

                    AlarmNewBean alarm = new AlarmNewBean();
                    alarm.setPid(pid);
                    alarm.setAlmtime(almtime);

                    alarms.add(alarm);
                }
                // Closed here on success and in the catch block on failure; when the database is
                // null or closed, no cursor is ever opened.
                cursor.close();
            }
        }catch (Exception e){
            if (cursor!=null){
                cursor.close();
            }
            BuglyManager.INSTANCE.uploadExceptionToBugly(e);
        }
        return alarms;
    }
    /**
     * 查询type下的alarm数据
     */
    public List<AlarmNewBean> getAlarmByType(int almtype) {
        Cursor cursor = null;
        List<AlarmNewBean> alarms = new ArrayList<AlarmNewBean>();
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            if (db != null && db.isOpen()) {
                // Same row mapping as getAlarmByCid, but filtered on type alone, so alarms under
                // every cid are returned.
                cursor = db.rawQuery("select * from " + TABLE_NAME + " where type = ?", new String[]{String.valueOf(almtype)});
                while (cursor.moveToNext()) {
                    int pid = cursor.getInt(cursor.getColumnIndex(PID));
                    int almtime = cursor.getInt(cursor.getColumnIndex(ALMTIME));

                    AlarmNewBean alarm = new AlarmNewBean();
                    alarm.setPid(pid);
                    alarm.setAlmtime(almtime);

                    alarms.add(alarm);
                }
                cursor.close();
            }
        }catch (Exception e){
            if (cursor!=null){
                cursor.close();
            }
            BuglyManager.INSTANCE.uploadExceptionToBugly(e);
        }
        return alarms;
    }
    /**
     * 查询alarm数据
     */
    public synchronized Integer getAlarm(int cid, int almtype, int pid) {
        Cursor cursor = null;
        // -1 is the result when no row matches, the database is unavailable or the query throws.
        int almtime = -1;
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            if (db != null && db.isOpen()) {
                // The third argument is compared with the almtime column, while the value returned
                // comes from the pid column.
                cursor = db.rawQuery("select * from " + TABLE_NAME + " where cid = ? and type = ? and almtime = ? ", new String[]{String.valueOf(cid), String.valueOf(almtype), String.valueOf(pid)});
                // With several matches the loop keeps overwriting, so the pid of the last row read
                // is returned; for example, rows with pid 4 then 9 give 9.
                while (cursor.moveToNext()) {
                    int dbpid = cursor.getInt(cursor.getColumnIndex(PID));
                    almtime = dbpid;
                }
                cursor.close();
            }

        }catch (Exception e){
            if (cursor!=null){
                cursor.close();
            }
            BuglyManager.INSTANCE.uploadExceptionToBugly(e);
        }
        return almtime;
    }

    /**
     * 查询状态符合的alarm数据
     */
    public AlarmNewBean getAlarmByPid(int pid) {
        Cursor cursor = null;
        AlarmNewBean boo = null;
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            if (db != null && db.isOpen()) {
                cursor = db.rawQuery("select * from " + TABLE_NAME + " where pid = ? ", new String[]{String.valueOf(pid)});
                // Only the first matching row is used, and the bean's pid is set from the argument
                // rather than read from the row.
                if (cursor!=null && cursor.moveToNext()){
                    int almtime = cursor.getInt(cursor.getColumnIndex(ALMTIME));
                    boo = new AlarmNewBean();
                    boo.setPid(pid);
                    boo.setAlmtime(almtime);
                }
            }

        }catch (Exception e){
            BuglyManager.INSTANCE.uploadExceptionToBugly(e);
        }finally {
            if (cursor!=null){
                cursor.close();
            }
        }
        return boo;
    }

    /**
     * 查询全部alarm数据
     */
    public synchronized List<Integer> getAlarmAll() {
        Cursor cursor = null;
        List<Integer> alarms = new ArrayList<Integer>();
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            if (db != null && db.isOpen()) {
                // No filter: this collects the pid of every row in the order SQLite yields them,
                // leaving out cid, type and time.
                cursor = db.rawQuery("select * from " + TABLE_NAME, null);
                while (cursor.moveToNext()) {
                    int pid = cursor.getInt(cursor.getColumnIndex(PID));
                    alarms.add(pid);
                }
                cursor.close();
            }
        }catch (Exception e){
            if (cursor!=null){
                cursor.close();
            }
            BuglyManager.INSTANCE.uploadExceptionToBugly(e);
        }
        return alarms;
    }


    /**
     * 保存alarm数据
     */
    public synchronized Integer saveAlarm(AlarmNewBean msg) {
        // Stays -1 if the database is unavailable or an exception is thrown, and
        // SQLiteDatabase.insert itself also returns -1 on failure.
        int pid = -1;
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            if (db != null &&db.isOpen()) {
                ContentValues values = new ContentValues();
                values.put(CID, msg.getCid());
                values.put(TYPE, msg.getType());
                values.put(ALMTIME, msg.getAlmtime());
                // No pid value is put into the row; the row id returned by insert is narrowed to
                // int and handed back as the result.
                pid = (int) db.insert(TABLE_NAME, "", values);
            }
        }catch (Exception e){
            BuglyManager.INSTANCE.uploadExceptionToBugly(e);
        }
        return pid;
    }
}
