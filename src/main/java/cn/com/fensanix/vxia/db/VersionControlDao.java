/*
 * Records, per downloaded table name, a last-modified time and an isend value in version_control,
 * through the shared DbOpenHelper. getOneByTableName reads them back into a VerControlBean, and
 * updateTable changes a row that already exists.
 */
package cn.com.fensanix.vxia.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.com.fensanix.vxia.bean.VerControlBean;
import cn.com.fensanix.vxia.manager.BuglyManager;

/**
 * 用来记录请求接口下载数据库数据的返回时间
 */

public class VersionControlDao {
    public static final String TABLE_NAME = "version_control";
    public final static String TABLE_NM = "table_name";
    public final static String LAST_MODIFY = "last_last_modify";
    public static final String ISEND = "isend";

    private DbOpenHelper dbHelper;

    public VersionControlDao(Context context) {
        dbHelper = DbOpenHelper.getInstance();
    }

    /***
     * 根据tableName查询返回的lastModify
     */
    public VerControlBean getOneByTableName(String tableName) {
        // Never returns null: when the database is unavailable, no row matches or the query fails,
        // the bean comes back without any setter called.
        VerControlBean verControlBean = new VerControlBean();
        SQLiteDatabase db;
        try {
            db = dbHelper.getReadableDatabase();
            if (db == null) {
                return verControlBean;
            }
            if (!db.isOpen()) {
                return verControlBean;
            }
        } catch (Exception e) {
            BuglyManager.INSTANCE.uploadExceptionToBugly(e);
            return verControlBean;
        }
        try {
            // Failures of the query itself are swallowed without a report, unlike the open step
            // above; if several rows match, the last one's values win.
            Cursor cursor = db.rawQuery("select * from " + TABLE_NAME + " where " + TABLE_NM + " = ?", new String[]{tableName});
            while (cursor.moveToNext()) {
                long last_modify = cursor.getLong(cursor.getColumnIndex(LAST_MODIFY));
                int isEnd = cursor.getInt(cursor.getColumnIndex(ISEND));
                verControlBean.setLast_modify(last_modify);
                verControlBean.setIsend(isEnd);
            }
            cursor.close();
        } catch (Exception e) {
            // 查询失败时返回当前的bean
        }
        return verControlBean;
    }

    /***
     * 保存tableName and lastModify到数据库
     */
    public void updateTable(String tableName, long lastModify, int isEnd) {
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            if (db != null && db.isOpen()) {
                ContentValues values = new ContentValues();
                // A lastModify of 0 leaves the stored time unchanged, while isEnd is still
                // written. update only changes an existing row, so a tableName that has no row is
                // not added.
                if (lastModify != 0) {
                    values.put(LAST_MODIFY, lastModify);
                }
                values.put(ISEND, isEnd);
                db.update(TABLE_NAME, values, TABLE_NM + " = ?", new String[]{tableName});
            }
        } catch (Exception e) {
            BuglyManager.INSTANCE.uploadExceptionToBugly(e);
        }
    }
}
