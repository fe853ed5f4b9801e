/*
 * Keeps a per-id flag in the "msgtable" table next to the style and msg columns. getFlag reads the
 * flag of the first matching row. updateFlag writes the flag and creates a placeholder row when
 * none exists. deleteCustom removes the rows of one id, and deleteTable removes every row. An
 * unavailable database and any exception are absorbed, so reads return null and writes do nothing.
 */
package cn.com.fensanix.vxia.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.com.fensanix.vxia.manager.BuglyManager;

public class MessageDao {
    public static final String TABLE_NAME = "msgtable";

    public static final String MSG_ID = "id";
    public static final String MSG_STYLE = "style";
    public static final String MSG_BODY = "msg";
    public static final String MSG_FLAG = "flag";
    private DbOpenHelper dbHelper;

    /**
     * The context is not used; the helper comes from DbOpenHelper.getInstance().
     */
    public MessageDao(Context context) {
        dbHelper = DbOpenHelper.getInstance();
    }

    /**
     * 删除一个custom
     */
    public void deleteCustom(String fromUser) {
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            if (db == null || !db.isOpen()) {
                return;
            }
            db.delete(TABLE_NAME, MSG_ID + " = ?", new String[]{fromUser});
        } catch (Exception e) {
            BuglyManager.INSTANCE.uploadExceptionToBugly(e);
        }
    }
    public void deleteTable() {
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            if (db == null || !db.isOpen()) {
                return;
            }
            // A null where-clause deletes every row but leaves the table in place.
            db.delete(TABLE_NAME, null, null);
        } catch (Exception e) {
            BuglyManager.INSTANCE.uploadExceptionToBugly(e);
        }
    }

    public String getFlag(String fromUser) {
        Cursor cursor = null;
        // null means there is no row, no open database or a failed query; a stored NULL flag also
        // comes back as null.
        String flag = null;
        try {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            if (db == null || !db.isOpen()) {
                return flag;
            }
            cursor = db.rawQuery("select * from " + TABLE_NAME + " where " + MSG_ID + " = ?", new String[]{fromUser});
            if (cursor.moveToFirst()) {//存在
                flag = cursor.getString(cursor.getColumnIndex(MSG_FLAG));
            }
            cursor.close();
        } catch (Exception e) {
            if (cursor != null) {
                cursor.close();
            }
            BuglyManager.INSTANCE.uploadExceptionToBugly(e);
        }
        return flag;
    }

    public void updateFlag(String fromUser, String flag) {
        Cursor cursor = null;
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            if (db == null || !db.isOpen()) {
                return;
            }
            cursor = db.rawQuery("select * from " + TABLE_NAME + " where " + MSG_ID + " = ?", new String[]{fromUser});
            // The query is used only to count rows, which decides between creating a row and
            // updating the flag.
            if (cursor.getCount() == 0) {//不存在
                ContentValues value = new ContentValues();
                value.put(MSG_ID, fromUser);
                // A new row gets style "2" and an empty body, so the flag is its only real
                // content.
                value.put(MSG_STYLE, "2");
                value.put(MSG_BODY, "");
                value.put(MSG_FLAG, flag);
                // replace is an insert that replaces any row it would conflict with on a unique
                // key.
                db.replace(TABLE_NAME, null, value);//没有就创建一下
            } else {
                ContentValues values = new ContentValues();
                values.put(MSG_FLAG, flag);
                // An existing row keeps its style and body; only flag changes.
                db.update(TABLE_NAME, values, MSG_ID + " = ?", new String[]{fromUser});
            }
            cursor.close();
        } catch (Exception e) {
            if (cursor != null) {
                cursor.close();
            }
            BuglyManager.INSTANCE.uploadExceptionToBugly(e);
        }
    }

}
