/*
 * Keeps temporary chat contacts in the stranger SQLite table, one row per saved user holding
 * username, nick and avatar. Users are written with replace, then read back either all at once
 * into a map keyed by username or singly by username. They are removed by username. Both
 * constructors take the shared helper from DbOpenHelper.getInstance(). Each data method catches
 * its own exceptions and reports them to BuglyManager, returning an empty map or null where a
 * value is expected.
 */
package cn.com.fensanix.vxia.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.com.fensanix.vxia.domain.User;
import cn.com.fensanix.vxia.manager.BuglyManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 临时聊天联系人数据库操作类
 */
public class StrangerDao {
    private DbOpenHelper dbHelper;

    public StrangerDao() {
        dbHelper = DbOpenHelper.getInstance();
    }

    public StrangerDao(Context context) {
        dbHelper = DbOpenHelper.getInstance();
    }

    /**
     * 保存好友list
     */
    public void saveContactList(List<User> contactList) {
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            if (db != null && db.isOpen()) {

                // Each user is written separately with no transaction. An exception partway, such
                // as from a null list or a failing row, stops the loop, while the users written
                // before it stay saved.
                for (User user : contactList) {
                    ContentValues values = new ContentValues();
                    values.put(COLUMN_NAME_ID, user.getUsername());
                    // A null nick or avatar is left out of the values. When replace meets an
                    // existing row with the same unique key, it rewrites the whole row, so an
                    // omitted column takes its table default rather than keeping its old value.
                    if (user.getNick() != null)
                        values.put(COLUMN_NAME_NICK, user.getNick());
                    if (user.getAvatar() != null)
                        values.put(COLUMN_NAME_AVATAR, user.getAvatar());
                    db.replace(TABLE_NAME, null, values);
                }
            }
        } catch (Exception e) {
            BuglyManager.INSTANCE.uploadExceptionToBugly(e);
        }
    }

    /**
     * 保存一个好友
     */
    public void saveContact(User user) {
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            // The values are built before the database is checked, so a null user fails here and
            // is reported through the catch.
            ContentValues values = new ContentValues();
            values.put(COLUMN_NAME_ID, user.getUsername());
            if (user.getNick() != null)
                values.put(COLUMN_NAME_NICK, user.getNick());
            if (user.getAvatar() != null)
                values.put(COLUMN_NAME_AVATAR, user.getAvatar());
            if (db != null && db.isOpen()) {
                db.replace(TABLE_NAME, null, values);
            }
        } catch (Exception e) {
            BuglyManager.INSTANCE.uploadExceptionToBugly(e);
        }
    }

    /**
     * 获取联系人信息
     */
    public Map<String, User> getContactList() {
        Cursor cursor = null;
        Map<String, User> users = new HashMap<>();
        try {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            if (db != null && db.isOpen()) {
                // Reads the whole table. Because the map is keyed by username, a username stored
                // in more than one row keeps only the last row read.
                cursor = db.rawQuery("select * from " + TABLE_NAME, null);
                while (cursor.moveToNext()) {
                    String username = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_ID));
                    String nick = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_NICK));
                    String avatar = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_AVATAR));

                    User user = new User(username);
                    user.setNick(nick);
                    user.setAvatar(avatar);

                    users.put(username, user);
                }
                cursor.close();
            }
        } catch (Exception e) {
            if (cursor != null) {
                cursor.close();
            }
            BuglyManager.INSTANCE.uploadExceptionToBugly(e);
        }

        // On failure, the map holds the users read before the error. An unavailable database gives
        // an empty map.
        return users;
    }

    /**
     * 获取临时聊天信息
     */
    public User getStrangerOne(String user) {
        Cursor cursor = null;
        User userCur = null;
        try {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            if (db != null && db.isOpen()) {
                // The username is bound as the ? argument. If several rows match, the loop keeps
                // the last one; if none match, userCur stays null.
                cursor = db.rawQuery("select * from " + TABLE_NAME + " where " + COLUMN_NAME_ID + " = ?", new String[]{user});
                while (cursor.moveToNext()) {
                    String username = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_ID));
                    String nick = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_NICK));
                    String avatar = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_AVATAR));

                    userCur = new User(username);
                    userCur.setNick(nick);
                    userCur.setAvatar(avatar);
                }
                cursor.close();
            }
        } catch (Exception e) {
            if (cursor != null) {
                cursor.close();
            }
            BuglyManager.INSTANCE.uploadExceptionToBugly(e);
        }

        return userCur;
    }

    /**
     * 删除一个临时好友
     */
    public void deleteContact(String user) {
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            if (db != null && db.isOpen()) {
                // Deletes every row with that username. When nothing matches, nothing is deleted
                // and no error is raised.
                db.delete(TABLE_NAME, COLUMN_NAME_ID + " = ?", new String[]{user});
            }
        } catch (Exception e) {
            BuglyManager.INSTANCE.uploadExceptionToBugly(e);
        }
    }

    /**
     * Table and column names used by every query in this class. COLUMN_NAME_ID holds the username
     * that the lookup and delete methods match on.
     */
    public static final String TABLE_NAME = "stranger";
    public static final String COLUMN_NAME_ID = "username";
    public static final String COLUMN_NAME_NICK = "nick";
    public static final String COLUMN_NAME_AVATAR = "avatar";

}
