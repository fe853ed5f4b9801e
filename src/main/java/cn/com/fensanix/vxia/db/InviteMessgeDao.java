/*
 * Both constructors take the shared DbOpenHelper instance. getMessagesList reads every row, newest
 * id first, and maps its columns onto a fresh InviteMessage, turning the stored integer back into
 * a status. deleteMessage removes all rows from one sender. After a failure, getMessagesList still
 * returns the messages it built before the failure.
 */
package cn.com.fensanix.vxia.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.com.fensanix.vxia.domain.InviteMessage;
import cn.com.fensanix.vxia.domain.InviteMessage.InviteMesageStatus;
import cn.com.fensanix.vxia.manager.BuglyManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 好友邀请消息数据库操作类 (table new_friends_msgs; status holds the InviteMesageStatus ordinal).
 * Failures are caught and reported through BuglyManager, never thrown.
 */
public class InviteMessgeDao {
    /**
     * These names are used both as SQL identifiers and for cursor lookups through getColumnIndex,
     * so any rename must match the table's actual columns.
     */
    public static final String TABLE_NAME = "new_friends_msgs";
    public static final String COLUMN_NAME_ID = "id";
    public static final String COLUMN_NAME_FROM = "username";
    public static final String COLUMN_NAME_GROUP_ID = "groupid";
    public static final String COLUMN_NAME_GROUP_Name = "groupname";
    public static final String COLUMN_NAME_TIME = "time";
    public static final String COLUMN_NAME_REASON = "reason";
    public static final String COLUMN_NAME_PICKNAME = "pickname";
    public static final String COLUMN_NAME_AVATOR = "avator";
    public static final String COLUMN_NAME_STATUS = "status";

    private DbOpenHelper dbHelper;

    public InviteMessgeDao() {
        dbHelper = DbOpenHelper.getInstance();
    }

    public InviteMessgeDao(Context context) {
        dbHelper = DbOpenHelper.getInstance();
    }

    /**
     * 获取所有邀请消息, newest first.
     */
    public List<InviteMessage> getMessagesList() {
        List<InviteMessage> msgs = new ArrayList<InviteMessage>();
        Cursor cursor = null;
        try {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            // A null or closed database skips the read, and the method returns the empty list.
            if (db != null && db.isOpen()) {
                cursor = db.rawQuery("select * from " + TABLE_NAME + " order by id desc", null);
                // values() is fetched once outside the loop, because each call returns a new
                // array.
                InviteMesageStatus[] statuses = InviteMesageStatus.values();
                while (cursor.moveToNext()) {
                    InviteMessage msg = new InviteMessage();
                    msg.setId(cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_ID)));
                    msg.setFrom(cursor.getString(cursor.getColumnIndex(COLUMN_NAME_FROM)));
                    msg.setGroupId(cursor.getString(cursor.getColumnIndex(COLUMN_NAME_GROUP_ID)));
                    msg.setGroupName(cursor.getString(cursor.getColumnIndex(COLUMN_NAME_GROUP_Name)));
                    msg.setReason(cursor.getString(cursor.getColumnIndex(COLUMN_NAME_REASON)));
                    msg.setPickName(cursor.getString(cursor.getColumnIndex(COLUMN_NAME_PICKNAME)));
                    msg.setAvator(cursor.getString(cursor.getColumnIndex(COLUMN_NAME_AVATOR)));
                    msg.setTime(cursor.getLong(cursor.getColumnIndex(COLUMN_NAME_TIME)));
                    int status = cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_STATUS));
                    // An out-of-range ordinal leaves status null instead of throwing. For example,
                    // 7 is rejected because the enum has seven constants, numbered 0 to 6.
                    if (status >= 0 && status < statuses.length) {
                        msg.setStatus(statuses[status]);
                    }
                    msgs.add(msg);
                }
                // The cursor is closed here on success; the catch block closes it on failure,
                // since there is no finally.
                cursor.close();
            }
        } catch (Exception e) {
            if (cursor != null) {
                cursor.close();
            }
            // The exception is reported and swallowed, so callers cannot tell a failed read from
            // an empty or shorter table.
            BuglyManager.INSTANCE.uploadExceptionToBugly(e);
        }
        return msgs;
    }

    /**
     * 删除某人发来的邀请消息
     */
    public void deleteMessage(String from) {
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            if (db != null && db.isOpen()) {
                // Every row whose username column equals from is removed, so a sender with several
                // rows loses all of them.
                db.delete(TABLE_NAME, COLUMN_NAME_FROM + " = ?", new String[]{from});
            }
        } catch (Exception e) {
            BuglyManager.INSTANCE.uploadExceptionToBugly(e);
        }
    }
}
