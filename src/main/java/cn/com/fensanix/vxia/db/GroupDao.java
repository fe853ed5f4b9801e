/*
 * Stores group records in the SQLite table "groups", one row per group id, and converts rows to
 * and from Group objects. Each method gets a database from DbOpenHelper. It returns quietly when
 * that database is null or closed, and it passes any exception to BuglyManager instead of
 * throwing, so callers see null, an empty map or no change rather than an error. saveGroup calls
 * getGoupOne to choose between insert and update. The narrow update methods change only the rows
 * whose id column matches. Both readers build a one-letter upper-case sort key, but from different
 * sources.
 */
package cn.com.fensanix.vxia.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import cn.com.fensanix.vxia.domain.Group;
import cn.com.fensanix.vxia.manager.BuglyManager;
import cn.com.fensanix.vxia.util.StringUtil;

import java.util.HashMap;
import java.util.Map;

import cn.com.fensanix.vxia.util.PingYinUtil;

public class GroupDao {
    /**
     * 群表名
     */
    public static final String TABLE_NAME = "groups";
    /**
     * 群id字段
     */
    public static final String COLUMN_NAME_ID = "id";
    public static final String COLUMN_NAME_VXID = "vxid";
    /**
     * 群名字段
     */
    public static final String COLUMN_NAME_GROUPNAME = "name";
    /**
     * 头像字段
     */
    public static final String COLUMN_NAME_AVATAR = "avatar";

    public static final String COLUMN_NAME_ADMINID = "adminid";
    /**
     * py and pyall are stored as the Group supplies them; getGroupList builds its sort key from
     * them and prefers py.
     */
    public static final String COLUMN_NAME_PY = "py";
    public static final String COLUMN_NAME_PYALL = "pyall";
    public static final String COLUMN_NAME_SCHDESC = "schdesc";

    /**
     * 群成员数量
     */
    public static final String COLUMN_NAME_NUM = "num";

    /**
     * Each method asks this helper for a database on every call instead of keeping one open.
     */
    private DbOpenHelper dbHelper;

    public GroupDao() {
        dbHelper = DbOpenHelper.getInstance();
    }

    /**
     * The context is not used, so this builds the same object as the no-argument constructor.
     */
    public GroupDao(Context context) {
        dbHelper = DbOpenHelper.getInstance();
    }

    /**
     * 删除一个群
     */
    public void deleteContact(String tousername) {
        // Removes every row whose id equals the argument. No match deletes nothing, and a failure
        // is only reported.
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            // With no open database the call does nothing; the other methods use the same guard
            // and return their default value instead.
            if (db == null || !db.isOpen()) {
                return;
            }
            db.delete(TABLE_NAME, COLUMN_NAME_ID + " = ?", new String[]{tousername});
        } catch (Exception e) {
            BuglyManager.INSTANCE.uploadExceptionToBugly(e);
        }
    }

    /**
     * 查询一个和这个id的群
     */
    public Group getGoupOne(String id) {
        // Stays null when the database is unavailable, when no row matches or when an exception
        // occurs, so callers must check for null.
        Cursor cursor = null;
        Group user = null;
        try {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            if (db == null || !db.isOpen()) {
                return user;
            }
            cursor = db.rawQuery("select * from " + TABLE_NAME + " where " + COLUMN_NAME_ID + " = ?", new String[]{id});
            /** 循环取出群，保留最后一个 */
            while (cursor.moveToNext()) {
                String tousername = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_ID));
                String vxgroupId = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_VXID));
                String nick = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_GROUPNAME));
                String headpic = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_AVATAR));
                String adminId = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_ADMINID));
                String schdesc = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_SCHDESC));
                int num = cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_NUM));
                String py = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_PY));
                String pyAll = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_PYALL));
                user = new Group(tousername);
                user.setNick(nick);
                // A null nick, or one without a non-space character, gives an empty header.
                // Unlike getGroupList, the sort key here comes from converting the nick, not from
                // the stored py columns.
                String compactNick = nick == null ? "" : nick.replace(" ", "");
                String header = compactNick.length() == 0 ? "" : PingYinUtil.toPinyin(compactNick.charAt(0));
                String sortKey = "";
                if (!TextUtils.isEmpty(header)) {
                    // The header is upper-cased and only its first character is kept, e.g. a
                    // header "zhang" becomes "Z".
                    sortKey += header.toUpperCase().substring(0, 1);
                }
                user.setSortKey(sortKey);
                user.setAvatar(headpic);
                user.setVxgroupId(vxgroupId);
                user.setAdminId(adminId);
                user.setNum(num);
                user.setSchdesc(schdesc);
                user.setPy(py);
                user.setPyAll(pyAll);
            }
            // The cursor is closed here on success and in the catch block on failure; the early
            // return above happens before any cursor exists.
            cursor.close();
        } catch (Exception e) {
            if (cursor != null) {
                cursor.close();
            }
            BuglyManager.INSTANCE.uploadExceptionToBugly(e);
        }
        return user;
    }

    /**
     * 获取所有群，以id为键
     */
    public Map<String, Group> getGroupList() {
        // Returned even after a failure, so an unavailable database gives an empty map and an
        // exception partway through gives the groups read so far.
        Map<String, Group> users = new HashMap<String, Group>();
        Cursor cursor = null;
        try {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            if (db == null || !db.isOpen()) {
                return users;
            }
            cursor = db.rawQuery("select * from " + TABLE_NAME, null);

            /** 循环取出群存入Map */
            while (cursor.moveToNext()) {
                String id = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_ID));
                String vxid = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_VXID));
                String name = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_GROUPNAME));
                String avatar = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_AVATAR));
                String adminid = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_ADMINID));
                String schdesc = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_SCHDESC));
                int num = cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_NUM));
                String py = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_PY));
                String pyAll = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_PYALL));
                Group user = new Group(id);
                // A name that StringUtil.isNull rejects becomes an empty string, so groups from
                // this method carry no null nick.
                if (StringUtil.isNull(name)) {
                    name = "";
                }
                user.setNick(name);
                String header = "";
                // The sort source is py when StringUtil.isNotNull accepts it, otherwise pyall,
                // which may itself be null.
                if (StringUtil.isNotNull(py)) {
                    header = py;
                } else {
                    header = pyAll;
                }

                String sortKey = "";
                // Example: py "zs" gives "Z"; a rejected py with pyall "zhangsan" gives "Z"; when
                // both are missing the key stays empty.
                if (!StringUtil.isNull(header) && header.length() > 0) {
                    sortKey += header.substring(0, 1).toUpperCase();
                }
                user.setSortKey(sortKey);
                user.setPy(py);
                user.setPyAll(pyAll);
                user.setAvatar(avatar);
                user.setVxgroupId(vxid);
                user.setAdminId(adminid);
                user.setSchdesc(schdesc);
                user.setNum(num);
                // The map is keyed by id, so a repeated id overwrites the earlier entry.
                users.put(id, user);
            }
            cursor.close();
        } catch (Exception e) {
            if (cursor != null) {
                cursor.close();
            }
            BuglyManager.INSTANCE.uploadExceptionToBugly(e);
        }
        return users;
    }

    /**
     * 保存一个群到数据库
     */
    public void saveGroup(Group group) {
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            // Only non-null fields are added, so an update keeps the stored value of any field the
            // Group leaves null, and an insert leaves those columns unset.
            ContentValues values = new ContentValues();
            values.put(COLUMN_NAME_ID, group.getUsername());
            if (group.getVxgroupId() != null) {
                values.put(COLUMN_NAME_VXID, group.getVxgroupId());
            }
            if (group.getNick() != null) {
                values.put(COLUMN_NAME_GROUPNAME, group.getNick());
            }
            if (group.getAvatar() != null) {
                values.put(COLUMN_NAME_AVATAR, group.getAvatar());
            }
            if (group.getAdminId() != null) {
                values.put(COLUMN_NAME_ADMINID, group.getAdminId());
            }
            if (group.getSchdesc() != null) {
                values.put(COLUMN_NAME_SCHDESC, group.getSchdesc());
            }
            // num is written every time, so an update always overwrites the stored count.
            values.put(COLUMN_NAME_NUM, group.getNum());
            if (group.getPyAll() != null) {
                values.put(COLUMN_NAME_PYALL, group.getPyAll());
            }
            if (group.getPy() != null) {
                values.put(COLUMN_NAME_PY, group.getPy());
            }
            // The open check runs after values is built; nothing is written when the database is
            // unavailable.
            if (db == null || !db.isOpen()) {
                return;
            }
            // Whether the row exists is decided by reading it back through getGoupOne. If that
            // read fails it returns null and an insert is tried.
            Group g = getGoupOne(group.getUsername());
            if (g == null) {
                // values always holds id and num, so the empty null-column argument never matters.
                db.insert(TABLE_NAME, "", values);
            } else {
                db.update(TABLE_NAME, values, COLUMN_NAME_ID + " = ?", new String[]{group.getUsername()});
            }
        } catch (Exception e) {
            BuglyManager.INSTANCE.uploadExceptionToBugly(e);
        }
    }

    /**
     * 把群里的adminId 换一下
     */
    public void updateContact(String tousername, String adminid) {
        // Overwrites only adminid for the matching id; an unknown id updates no rows and adds
        // none.
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            if (db == null || !db.isOpen()) {
                return;
            }
            ContentValues values = new ContentValues();
            values.put(COLUMN_NAME_ADMINID, adminid);
            db.update(TABLE_NAME, values, COLUMN_NAME_ID + " = ?", new String[]{tousername});
        } catch (Exception e) {
            BuglyManager.INSTANCE.uploadExceptionToBugly(e);
        }
    }

    /**
     * 把群里的指定字段改了
     */
    public void updateContent(String tousername, String type, String adminid) {
        // type is used directly as the column name and adminid as its value, so type must be one
        // of the COLUMN_NAME_ constants. An unknown column makes update throw, and the exception
        // is caught and reported.
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            if (db == null || !db.isOpen()) {
                return;
            }
            ContentValues values = new ContentValues();
            values.put(type, adminid);
            db.update(TABLE_NAME, values, COLUMN_NAME_ID + " = ?", new String[]{tousername});
        } catch (Exception e) {
            BuglyManager.INSTANCE.uploadExceptionToBugly(e);
        }
    }

    /**
     * 更新数据库里的群
     */
    public void updateGroup(Group group) {
        // Unlike saveGroup, every listed field is written even when it is null, which clears the
        // stored value. schdesc is not written here, and an id with no row changes nothing.
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            if (db == null || !db.isOpen()) {
                return;
            }
            ContentValues values = new ContentValues();
            values.put(COLUMN_NAME_VXID, group.getVxgroupId());
            values.put(COLUMN_NAME_GROUPNAME, group.getNick());
            values.put(COLUMN_NAME_AVATAR, group.getAvatar());
            values.put(COLUMN_NAME_ADMINID, group.getAdminId());
            values.put(COLUMN_NAME_NUM, group.getNum());
            values.put(COLUMN_NAME_PY, group.getPy());
            values.put(COLUMN_NAME_PYALL, group.getPyAll());
            db.update(TABLE_NAME, values, COLUMN_NAME_ID + " = ?", new String[]{group.getUsername()});
        } catch (Exception e) {
            BuglyManager.INSTANCE.uploadExceptionToBugly(e);
        }
    }

    /**
     * 更新群的schdesc字段
     */
    public void updateGroupSch(String tousername, String schdesc) {
        // Sets only schdesc, the one data column that updateGroup does not write.
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            if (db == null || !db.isOpen()) {
                return;
            }
            ContentValues values = new ContentValues();
            values.put(COLUMN_NAME_SCHDESC, schdesc);
            db.update(TABLE_NAME, values, COLUMN_NAME_ID + " = ?", new String[]{tousername});
        } catch (Exception e) {
            BuglyManager.INSTANCE.uploadExceptionToBugly(e);
        }
    }
}
