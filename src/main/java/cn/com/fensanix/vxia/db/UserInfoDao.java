/*
 * Stores and reads an int logined value per user id in user_info_table, through the
 * CommonDbHelpper instance built from the application context. saveUserInfo writes with replace,
 * getUserInfo turns the matching row into a UserInfoBean, and getUserInfoForCursor hands the raw
 * cursor to its caller.
 */
package cn.com.fensanix.vxia.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.com.fensanix.vxia.base.MyApp;
import cn.com.fensanix.vxia.bean.UserInfoBean;
import cn.com.fensanix.vxia.manager.BuglyManager;

public class UserInfoDao {
    public static final String TABLE_NAME = "user_info_table";
    public final static String USERID = "user_id";
    public final static String LOGINED = "logined";
    private CommonDbHelpper dbHelper;

    public UserInfoDao() {
        dbHelper = CommonDbHelpper.getInstance(MyApp.getMyApplicationContext());
    }

    /**
     * Returns the row id from replace, or -1 when the database is unavailable, replace fails, or
     * an exception is caught. The synchronized modifier locks only this instance.
     */
    public synchronized long saveUserInfo(String userId, int logined) {
        long rtn = -1;
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            if (db != null && db.isOpen()) {
                ContentValues values = new ContentValues();
                values.put(USERID, userId);
                values.put(LOGINED, logined);
                rtn = db.replace(TABLE_NAME, null, values);
            }
        } catch (Exception e) {
            BuglyManager.INSTANCE.uploadExceptionToBugly(e);
        }
        return rtn;
    }

    public UserInfoBean getUserInfo(String user_id) {
        Cursor cursor = null;
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            if (db != null && db.isOpen()) {
                cursor = db.rawQuery("select * from " + TABLE_NAME + " where " + USERID + " = ? ", new String[]{user_id});
                // Only the first matching row is used: the cursor is closed before the bean is
                // returned, and null is returned when no row matches or on failure. The login id
                // comes from the argument, not from the row.
                while (cursor.moveToNext()) {
                    UserInfoBean userInfoBean = new UserInfoBean();
                    userInfoBean.setLoginId(user_id);
                    int logined = cursor.getInt(cursor.getColumnIndex(LOGINED));
                    userInfoBean.setLoginStatus(logined);
                    cursor.close();
                    return userInfoBean;
                }
                cursor.close();
            }
        } catch (Exception e) {
            if (cursor != null) {
                cursor.close();
            }
            BuglyManager.INSTANCE.uploadExceptionToBugly(e);
        }
        return null;
    }

    /**
     * The caller owns the returned cursor and must close it; null means the database was
     * unavailable or the query threw.
     */
    public Cursor getUserInfoForCursor(String user_id) {
        Cursor cursor = null;
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            if (db != null && db.isOpen()) {
                cursor = db.rawQuery("select * from " + TABLE_NAME + " where " + USERID + " = ? ", new String[]{user_id});
                return cursor;
            }
        } catch (Exception e) {
            BuglyManager.INSTANCE.uploadExceptionToBugly(e);
        }
        return null;
    }

}
