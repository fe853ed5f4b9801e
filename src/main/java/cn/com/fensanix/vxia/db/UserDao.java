/*
 * Keeps contact users in the TABLE_NAME table and two '$'-joined id lists in the pref table, both
 * reached through the shared DbOpenHelper instance. saveContact looks a user up first and then
 * either inserts a full row or updates only the fields it has, while saveContactList writes every
 * user with replace. The readers rebuild User objects column by column from a cursor. Database
 * calls sit inside try blocks that report failures through BuglyManager and fall back to an empty
 * map or list, null, or doing nothing.
 */
package cn.com.fensanix.vxia.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.com.fensanix.vxia.domain.User;
import cn.com.fensanix.vxia.manager.BuglyManager;
import cn.com.fensanix.vxia.util.LogUtils;
import cn.com.fensanix.vxia.util.StringUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * User数据库操作类
 */
public class UserDao {
    /**
     * Preference table read and written by getList and setList; its columns are the two DISABLED
     * constants below, not user fields.
     */
    public static final String PREF_TABLE_NAME = "pref";
    public static final String TABLE_NAME = "uers";
    public static final String COLUMN_NAME_ID = "username";
    public static final String COLUMN_NAME_NICK = "nick";
    public static final String COLUMN_NAME_AVATAR = "avatar";
    public static final String COLUMN_NAME_HEADER = "header";
    /**
     * 用户的拼音
     */
    public static final String COLUMN_PY = "py";
    /**
     * 用户的拼音的全称
     */
    public static final String COLUMN_PYALL = "pyall";
    /**
     * 用户的md5码
     */
    public static final String COLUMN_MD5 = "user_md5";
    /**
     * Each of these two pref columns holds one string of ids, each id followed by '$', as built by
     * setList.
     */
    public static final String COLUMN_NAME_DISABLED_GROUPS = "disabled_groups";
    public static final String COLUMN_NAME_DISABLED_IDS = "disabled_ids";
    public static final String COLUMN_SCH_OP = "sch_op";
    /**
     * Shared helper from DbOpenHelper.getInstance(); every method asks it for a database at call
     * time instead of holding one open.
     */
    private DbOpenHelper dbHelper;

    /**
     * The context argument is not used; both constructors end up with the same helper.
     */
    public UserDao(Context context) {
        dbHelper = DbOpenHelper.getInstance();
    }

    public UserDao() {
        dbHelper = DbOpenHelper.getInstance();
    }

    /**
     * 删除一个用户
     */
    public void deleteContact(String id) {
        // Ids that StringUtil.isNull rejects return before the database is touched.
        if (StringUtil.isNull(id)) {
            return;
        }
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            if (db != null && db.isOpen()) {
                // The id is bound as a parameter; deleting an id that has no row removes nothing.
                db.delete(TABLE_NAME, COLUMN_NAME_ID + " = ?", new String[] { id });
            }
        } catch (Exception e) {
            BuglyManager.INSTANCE.uploadExceptionToBugly(e);
        }
    }

    /**
     * 删除多个用户
     */
    public void deleteContacts(String[] ids) {
        // A null array does nothing; an empty array runs the loop zero times.
        if (ids == null) {
            return;
        }
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            if (db != null && db.isOpen()) {
                // Each id gets its own delete statement with no surrounding transaction, so an
                // exception part way through leaves the earlier deletes in place.
                for (String id : ids) {
                    db.delete(TABLE_NAME, COLUMN_NAME_ID + " = ?", new String[] { id });
                }
            }
        } catch (Exception e) {
            BuglyManager.INSTANCE.uploadExceptionToBugly(e);
        }
    }

    /**
     * 保存一个用户
     */
    public void saveContact(User user) {
        try {
            // The existing row decides the path: no row means a fresh insert, and a row means a
            // partial update. A null user throws here and is caught below.
            User userOne = getUserOne(user.getUsername());
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            ContentValues values = new ContentValues();
            // Insert path: only non-null fields are put, so the columns that are left out take
            // their defaults.
            if (userOne == null) {
                values.put(COLUMN_NAME_ID, user.getUsername());
                if (user.getNick() != null) {
                    values.put(COLUMN_NAME_NICK, user.getNick());
                }
                if (user.getAvatar() != null) {
                    values.put(COLUMN_NAME_AVATAR, user.getAvatar());
                }
                if (user.getHeader() != null) {
                    values.put(COLUMN_NAME_HEADER, user.getHeader());
                }
                if (user.getPy() != null) {
                    values.put(COLUMN_PY, user.getPy());
                }
                if (user.getPyall() != null) {
                    values.put(COLUMN_PYALL, user.getPyall());
                }
                if (user.getUserMd5() != null) {
                    values.put(COLUMN_MD5, user.getUserMd5());
                }
                // sch_op uses StringUtil.isNotNull rather than a plain null check, unlike the
                // other fields here and unlike saveContactList.
                if (StringUtil.isNotNull(user.getSch_op())) {
                    values.put(COLUMN_SCH_OP, user.getSch_op());
                }
                if (db != null && db.isOpen()) {
                    // replace acts as SQLite INSERT OR REPLACE, so a conflict on a unique key
                    // swaps the old row out instead of failing.
                    db.replace(TABLE_NAME, null, values);
                }
            } else {
                // Update path: each field is set only when present, so a User carrying nulls never
                // wipes stored values. Username is not put because it is the match key.
                if (db != null && db.isOpen()) {
                    if (user.getNick() != null) {
                        values.put(COLUMN_NAME_NICK, user.getNick());
                    }
                    if (user.getAvatar() != null) {
                        values.put(COLUMN_NAME_AVATAR, user.getAvatar());
                    }
                    if (user.getHeader() != null) {
                        values.put(COLUMN_NAME_HEADER, user.getHeader());
                    }
                    if (user.getPy() != null) {
                        values.put(COLUMN_PY, user.getPy());
                    }
                    if (user.getPyall() != null) {
                        values.put(COLUMN_PYALL, user.getPyall());
                    }
                    if (user.getUserMd5() != null) {
                        values.put(COLUMN_MD5, user.getUserMd5());
                    }
                    if (StringUtil.isNotNull(user.getSch_op())) {
                        values.put(COLUMN_SCH_OP, user.getSch_op());
                    }
                    // If every field was null, values is empty, and SQLiteDatabase.update throws
                    // IllegalArgumentException for empty values; the catch reports it.
                    db.update(TABLE_NAME, values, COLUMN_NAME_ID + " = ?", new String[] { user.getUsername() });
                }
            }
        } catch (Exception e) {
            BuglyManager.INSTANCE.uploadExceptionToBugly(e);
        }
    }

    /**
     * 更新一个用户的sch_op
     */
    public void updateUserSchOp(String userId, String sch_op) {
        try {
            // Writes sch_op as given, so a null stores SQL NULL; unlike saveContact there is no
            // presence check. Rows are matched by username, so an unknown userId changes nothing.
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            if (db != null && db.isOpen()) {
                ContentValues values = new ContentValues();
                values.put(COLUMN_SCH_OP, sch_op);
                db.update(TABLE_NAME, values, COLUMN_NAME_ID + " = ?", new String[]{userId});
            }
        } catch (Exception e) {
            BuglyManager.INSTANCE.uploadExceptionToBugly(e);
        }
    }

    /**
     * 更新一个用户的头像url
     */
    public void updateUserHeader(String userId, String headUrl) {
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            if (db != null && db.isOpen()) {
                ContentValues values = new ContentValues();
                values.put(COLUMN_NAME_HEADER, headUrl);
                // Changes only the header column of the row whose username equals userId; a null
                // headUrl stores NULL.
                db.update(TABLE_NAME, values, COLUMN_NAME_ID + " = ?", new String[] { userId });
            }
        } catch (Exception e) {
            BuglyManager.INSTANCE.uploadExceptionToBugly(e);
        }

    }

    /**
     * 批量保存
     */
    public void saveContactList(List<User> contactList) {
        // Every user goes through replace with no prior lookup, so unlike saveContact nothing is
        // merged field by field; when replace swaps out a conflicting row, columns left out of
        // values are not kept from it.
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            if (db != null && db.isOpen()) {
                // A null list throws here and is reported by the catch; an empty list writes
                // nothing. Each replace is its own statement, so rows written before a failure
                // stay.
                for (User user : contactList) {
                    ContentValues values = new ContentValues();
                    values.put(COLUMN_NAME_ID, user.getUsername());
                    if (user.getNick() != null) {
                        values.put(COLUMN_NAME_NICK, user.getNick());
                    }
                    if (user.getAvatar() != null) {
                        values.put(COLUMN_NAME_AVATAR, user.getAvatar());
                    }
                    if (user.getHeader() != null) {
                        values.put(COLUMN_NAME_HEADER, user.getHeader());
                    }
                    if (user.getPy() != null) {
                        values.put(COLUMN_PY, user.getPy());
                    }
                    if (user.getPyall() != null) {
                        values.put(COLUMN_PYALL, user.getPyall());
                    }
                    if (user.getUserMd5() != null) {
                        values.put(COLUMN_MD5, user.getUserMd5());
                    }
                    if (user.getSch_op() != null) {
                        values.put(COLUMN_SCH_OP, user.getSch_op());
                    }
                    if(user.getUsername().contains("hx_1000001")) {
                        LogUtils.debug_i("1", "1");
                    }
                    db.replace(TABLE_NAME, null, values);
                }
            }
        } catch (Exception e) {
            BuglyManager.INSTANCE.uploadExceptionToBugly(e);
        }
    }

    /**
     * 获取所有用户
     */
    synchronized public Map<String, User> getContactList() {
        // Keyed by username, so if two rows share a username the later one read wins. The
        // synchronized modifier locks only this DAO instance.
        Map<String, User> users = new HashMap<String, User>();
        Cursor cursor = null;
        try {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            if (db != null && db.isOpen()) {
                cursor = db.rawQuery("select * from " + TABLE_NAME, null);
                while (cursor.moveToNext()) {
                    // Columns are found by name with getColumnIndex, so the reads do not depend on
                    // the column order that select * returns.
                    String username = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_ID));
                    String nick = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_NICK));
                    String avatar = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_AVATAR));
                    String header = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_HEADER));
                    String py = cursor.getString(cursor.getColumnIndex(COLUMN_PY));
                    String pyall = cursor.getString(cursor.getColumnIndex(COLUMN_PYALL));
                    String user_md5 = cursor.getString(cursor.getColumnIndex(COLUMN_MD5));
                    String sch_op = cursor.getString(cursor.getColumnIndex(COLUMN_SCH_OP));
                    User user = new User(username);
                    user.setNick(nick);
                    user.setAvatar(avatar);
                    user.setHeader(header);
                    user.setPy(py);
                    user.setPyall(pyall);
                    user.setUserMd5(user_md5);
                    user.setSch_op(sch_op);
                    users.put(username, user);
                }
                // Closed here on the normal path and in the catch on failure; when the database is
                // unavailable the map is returned empty.
                cursor.close();
            }
        } catch (Exception e) {
            if (cursor != null) {
                cursor.close();
            }
            BuglyManager.INSTANCE.uploadExceptionToBugly(e);
        }
        return users;
    }

    /**
     * 查询一个user
     */
    public User getUserOne(String userId) {
        Cursor cursor = null;
        User user = null;
        try {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            if (db != null && db.isOpen()) {
                cursor = db.rawQuery("select * from " + TABLE_NAME + " where " + COLUMN_NAME_ID + " = ?", new String[]{userId});
                // One row is expected per username; if several match, the loop keeps the last, and
                // user stays null when none match.
                while (cursor.moveToNext()) {
                    String username = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_ID));
                    String nick = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_NICK));
                    String avatar = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_AVATAR));
                    String header = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_HEADER));
                    String py = cursor.getString(cursor.getColumnIndex(COLUMN_PY));
                    String pyall = cursor.getString(cursor.getColumnIndex(COLUMN_PYALL));
                    String user_md5 = cursor.getString(cursor.getColumnIndex(COLUMN_MD5));
                    String sch_op = cursor.getString(cursor.getColumnIndex(COLUMN_SCH_OP));

                    user = new User(username);
                    user.setNick(nick);
                    user.setAvatar(avatar);
                    user.setHeader(header);
                    user.setPy(py);
                    user.setPyall(pyall);
                    user.setUserMd5(user_md5);
                    user.setSch_op(sch_op);
                }
                cursor.close();
            }
        } catch (Exception e) {
            if (cursor != null) {
                cursor.close();
            }
            BuglyManager.INSTANCE.uploadExceptionToBugly(e);
        }
        // Null means no match, an unavailable database or a failed query; saveContact relies on
        // this to choose insert over update.
        return user;
    }

    //利用拼音或昵称得到beanlist
    public List<User> getUserlistByFitler(String pinyin, String nickname) {
        // Matches are substring LIKE searches with '%' on both sides. Example: pinyin "zs" and
        // nickname "Zh" give args "%zs%", "%zs%", "%Zh%", matching any row whose py, pyall or nick
        // contains them.
        List<User> users = new ArrayList<User>();
        String sql = "";
        String[] args;
        Cursor cursor = null;
        try {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            if (db != null && db.isOpen()) {
                // Both filters set: a row matches on either pinyin column or on nick, joined with
                // OR.
                if (StringUtil.isNotNull(pinyin) && StringUtil.isNotNull(nickname)) {
                    sql = "select * from " + TABLE_NAME + " where " + COLUMN_PY + " like ? or " + COLUMN_PYALL + " like ? or " + COLUMN_NAME_NICK + " like ?";
                    args = new String[]{"%" + pinyin + "%", "%" + pinyin + "%", "%" + nickname + "%"};
                } else if (StringUtil.isNotNull(pinyin)) {
                    // Only pinyin set: nick is not searched.
                    sql = "select * from " + TABLE_NAME + " where " + COLUMN_PY + " like ? or " + COLUMN_PYALL + " like ?";
                    args = new String[]{"%" + pinyin + "%", "%" + pinyin + "%"};
                } else {
                    // Otherwise only nick is searched; a null nickname is written as the text null
                    // inside the pattern, because Java string concatenation renders null that way.
                    sql = "select * from " + TABLE_NAME + " where " + COLUMN_NAME_NICK + " like ?";
                    args = new String[]{"%" + nickname + "%"};
                }
                // The search text is passed as bound arguments rather than spliced into the SQL,
                // but '%' or '_' typed inside it still act as LIKE wildcards.
                cursor = db.rawQuery(sql, args);
                while (cursor.moveToNext()) {
                    String username = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_ID));
                    String nick = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_NICK));
                    String avatar = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_AVATAR));
                    String header = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_HEADER));
                    String py = cursor.getString(cursor.getColumnIndex(COLUMN_PY));
                    String pyall = cursor.getString(cursor.getColumnIndex(COLUMN_PYALL));
                    String user_md5 = cursor.getString(cursor.getColumnIndex(COLUMN_MD5));
                    String sch_op = cursor.getString(cursor.getColumnIndex(COLUMN_SCH_OP));

                    User user = new User(username);
                    user.setNick(nick);
                    user.setAvatar(avatar);
                    user.setHeader(header);
                    user.setPy(py);
                    user.setPyall(pyall);
                    user.setUserMd5(user_md5);
                    user.setSch_op(sch_op);
                    users.add(user);
                }
                cursor.close();
            }
        } catch (Exception e) {
            if (cursor != null) {
                cursor.close();
            }
            BuglyManager.INSTANCE.uploadExceptionToBugly(e);
        }
        return users;
    }

    public List<String> getDisabledGroups() {
        // Ids stored in the DISABLED_GROUPS column of pref, or null when nothing is stored.
        return getList(COLUMN_NAME_DISABLED_GROUPS);
    }

    public List<String> getDisabledIds() {
        return getList(COLUMN_NAME_DISABLED_IDS);
    }

    public void setDisabledGroups(List<String> groups) {
        // Overwrites the stored value with the whole list; see setList for the format.
        setList(COLUMN_NAME_DISABLED_GROUPS, groups);
    }

    public void setDisabledIds(List<String> ids) {
        setList(COLUMN_NAME_DISABLED_IDS, ids);
    }

    /**
     * Reads only the first row of pref. Returns a new list of ids split on '$', or null when the
     * database is unavailable, pref has no row, the value is null or empty, the split yields
     * nothing, or the query fails.
     */
    private List<String> getList(String column) {
        Cursor cursor = null;
        try {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            if (db == null || !db.isOpen()) {
                return null;
            }
            cursor = db.rawQuery("select " + column + " from " + PREF_TABLE_NAME, null);
            if (cursor.moveToFirst()) {
                String strVal = cursor.getString(0);
                // setList with an empty list stores an empty string, so an empty list that was
                // saved comes back here as null rather than as an empty list.
                if(strVal == null || strVal.equals("")){
                    return null;
                }
                cursor.close();
                // The '$' is escaped because split takes a regular expression, in which a bare $
                // matches the end of input. split drops trailing empty strings, so "a$b$" gives
                // ["a", "b"] with no blank entry.
                String[] array = strVal.split("\\$");
                // A stored value of only "$" splits to zero elements and falls through to return
                // null.
                if (array.length > 0) {
                    List<String> list = new ArrayList<String>();
                    Collections.addAll(list, array);
                    return list;
                }
            } else {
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
     * Appends every id followed by '$', so ["a", "b"] becomes "a$b$". A null list throws in the
     * loop before the try, so that exception reaches the caller.
     */
    private void setList(String column, List<String> strList) {
        StringBuilder strBuilder = new StringBuilder();

        for (String hxid : strList) {
            strBuilder.append(hxid).append("$");
        }
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            if (db != null && db.isOpen()) {
                ContentValues values = new ContentValues();
                values.put(column, strBuilder.toString());
                // An update with no where clause sets this column on every pref row; if pref has
                // no row, nothing is stored and getList keeps returning null.
                db.update(PREF_TABLE_NAME, values, null, null);
            }
        } catch (Exception e) {
            BuglyManager.INSTANCE.uploadExceptionToBugly(e);
        }
    }
}
