/*
 * Keeps a local SQLite copy of the device's contacts in table local_contact, with the phone number
 * stored in the id column, and reads it back as ContactMember objects. saveContactList fills the
 * table. The update methods then set invite_time, user_id and show_num on rows matched by phone
 * number. Most read methods share one pattern: run a query, map each row, give each member a sort
 * key from the first character of its pyall value through setHeader, then close the cursor. Every
 * public method catches any exception, reports it through BuglyManager and returns its default or
 * partial result instead of throwing.
 */
package cn.com.fensanix.vxia.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract;

import cn.com.fensanix.vxia.bean.ContactMember;
import cn.com.fensanix.vxia.manager.BuglyManager;
import cn.com.fensanix.vxia.util.StringUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Instances hold no state of their own beyond the shared helper, so several can be created and
 * used side by side against the same database.
 */
public class ContactDao {
    public static final String TABLE_NAME = "local_contact";
    /**
     * The id column holds the contact's phone number: writers fill it from getContact_phone and
     * readers copy it back into contact_phone, and all single-row lookups and updates match on it.
     */
    public static final String ID = "id";
    public static final String NAME = "name";
    public static final String PY = "py";
    public static final String PYALL = "pyall";
    public static final String FLAG = "flag";
    /**
     * Zero means not yet invited. Queries filter on invite_time = 0, so a NULL here hides a row
     * from them until update() rewrites it to 0.
     */
    public static final String INVITE_TIME = "invite_time";
    public static final String USER_ID = "user_id";
    public static final String SHOW_NUM = "show_num";

    /**
     * Taken from the DbOpenHelper singleton, so every ContactDao works on the same database.
     */
    private DbOpenHelper dbHelper;

    public ContactDao(Context context) {
        // The context argument is not used.
        dbHelper = DbOpenHelper.getInstance();
    }

    /**
     * 本地联系人数量多于系统通讯录时返回false
     */
    public boolean checkData(Context activity) {
        // Starts as true, so a closed database, a null cursor or an exception all report the data
        // as fine.
        Boolean isOK = true;
        Cursor cursor2 = null;
        Cursor cursor = null;
        try {
            Uri _uri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
            String[] projection = {ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.SORT_KEY_PRIMARY, ContactsContract.CommonDataKinds.Phone.CONTACT_ID, ContactsContract.CommonDataKinds.Phone.NUMBER};
            // Queries phone rows rather than contacts, so a contact with two numbers counts twice
            // in the comparison.
            cursor = activity.getContentResolver().query(_uri, projection, null, null, ContactsContract.CommonDataKinds.Phone.SORT_KEY_PRIMARY);
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            if (null != db && db.isOpen() ) {
                cursor2 = db.rawQuery("select * from " + TABLE_NAME, null);
                if (cursor2 != null && cursor != null) {
                    // Example: 120 local rows against 100 phone rows gives false, while 100
                    // against 120 keeps true.
                    if (cursor2.getCount() > cursor.getCount()) {
                        isOK = false;
                    }
                }
                if (cursor2 != null) {
                    cursor2.close();
                }
            }
            if (cursor != null) {
                cursor.close();
            }
        } catch (Exception e) {
            if (cursor2 != null) {
                cursor2.close();
            }
            if (cursor != null) {
                cursor.close();
            }
            BuglyManager.INSTANCE.uploadExceptionToBugly(e);
        }
        return isOK;
    }

    /**
     * 判断本地联系人数据是否为空
     */
    public Boolean dataNothing() {
        // Defaults to true, so a closed database or a failed query reports the table as empty.
        Boolean isOK = true;
        Cursor cursor2 = null;
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            if (null != db && db.isOpen() ) {
                cursor2 = db.rawQuery("select * from " + TABLE_NAME, null);

                if (cursor2.getCount() > 0) {
                    isOK = false;
                }
                cursor2.close();
            }
        } catch (Exception e) {
            if (cursor2 != null) {
                cursor2.close();
            }
            BuglyManager.INSTANCE.uploadExceptionToBugly(e);
        }
        return isOK;
    }

    /**
     * 删除本地通讯录
     */
    public void deleteDataContact() {
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            if (null != db && db.isOpen() ) {
                // An empty where clause makes SQLiteDatabase.delete add no WHERE, so every row of
                // the table is removed.
                db.delete(TABLE_NAME, "", new String[]{});
            }
        } catch (Exception e) {
            BuglyManager.INSTANCE.uploadExceptionToBugly(e);
        }
    }

    /**
     * 获取全部联系人列表
     */
    public ArrayList<ContactMember> getAllBy() {
        ArrayList<ContactMember> users = new ArrayList<ContactMember>();
        Cursor cursor = null;
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            if (null != db && db.isOpen() ) {
                cursor = db.rawQuery("select * from " + TABLE_NAME, null);
                while (cursor.moveToNext()) {
                    String contact_phone = cursor.getString(cursor.getColumnIndex(ID));
                    String contact_name = cursor.getString(cursor.getColumnIndex(NAME));
                    cursor.getString(cursor.getColumnIndex(PY));
                    String pyall = cursor.getString(cursor.getColumnIndex(PYALL));
                    // A null or empty pyall throws here. The catch then reports it and returns the
                    // members read so far, unsorted because the sort comes after the loop.
                    String headerKey = pyall.substring(0, 1).toUpperCase();
                    long invite_time = cursor.getLong(cursor.getColumnIndex(INVITE_TIME));
                    String user_id = cursor.getString(cursor.getColumnIndex(USER_ID));

                    ContactMember mUser = new ContactMember();
                    mUser.setContact_name(contact_name);
                    mUser.setContact_phone(contact_phone);

                    // The sort key set here is what the comparator below orders by, so it must be
                    // assigned before sorting.
                    setHeader(mUser, headerKey);
                    mUser.setUser_id(user_id);
                    mUser.setInvite_time(invite_time);

                    users.add(mUser);
                }
                cursor.close();
            }
            // Lists of zero or one member are already in order and skip the sort.
            if (users.size() > 1) {
                Collections.sort(users, new Comparator<ContactMember>() {
                    @Override
                    public int compare(ContactMember lhs, ContactMember rhs) {
                        return StringUtil.userCompareTo(lhs.getSortKey(), rhs.getSortKey());
                    }
                });
            }
        } catch (Exception e) {
            if (cursor != null) {
                cursor.close();
            }
            BuglyManager.INSTANCE.uploadExceptionToBugly(e);
        }
        return users;
    }

    /**根据拼音查询联想匹配的联系人
     */
    public List<ContactMember> getAllByPy(String py) {
        List<ContactMember> users = new ArrayList<ContactMember>();
        Cursor cursor = null;
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            if (null != db && db.isOpen() ) {
                // Wraps the input in % so it matches anywhere in the value. Example: "zs" becomes
                // "%zs%". Any % or _ typed by the user also acts as a wildcard. The pattern is
                // bound through ? rather than joined into the SQL.
                String like = "%" + py + "%";
                // A row matches if its pyall, py or phone number contains the input. Results come
                // back in table order with no sorting.
                cursor = db.rawQuery("select * from " + TABLE_NAME + " where pyall like ? or py like ? or id like ?", new String[]{like, like, like});
                while (cursor.moveToNext()) {
                    ContactMember mUser = new ContactMember();

                    String contact_phone = cursor.getString(cursor.getColumnIndex(ID));
                    String contact_name = cursor.getString(cursor.getColumnIndex(NAME));
                    String py2 = cursor.getString(cursor.getColumnIndex(PY));
                    String pyall2 = cursor.getString(cursor.getColumnIndex(PYALL));
                    String headerKey = pyall2.substring(0, 1).toUpperCase();
                    long invite_time = cursor.getLong(cursor.getColumnIndex(INVITE_TIME));
                    String user_id = cursor.getString(cursor.getColumnIndex(USER_ID));

                    mUser.setContact_name(contact_name);
                    mUser.setContact_phone(contact_phone);
                    // Unlike getAllBy and getContactOne, this method copies py and pyall onto the
                    // member.
                    mUser.setPy(py2);
                    mUser.setPyall(pyall2);

                    setHeader(mUser, headerKey);
                    mUser.setUser_id(user_id);
                    mUser.setInvite_time(invite_time);

                    users.add(mUser);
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

    /**
     * 获取已注册的通讯录列表
     */
    public Map<String,ContactMember> getAllHasdReg() {
        // Keyed by phone number, so two rows with the same id leave only the later one in the map.
        Map<String,ContactMember> users = new HashMap<String,ContactMember>();
        Cursor cursor = null;
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            if (null != db && db.isOpen() ) {

                // In SQLite, "NOT NULL" is the postfix form of IS NOT NULL. This selects rows that
                // have a user id and have not been invited.
                cursor = db.rawQuery("select * from " + TABLE_NAME + " where " + INVITE_TIME + " = 0 and " + USER_ID + " NOT NULL", null);
                while (cursor.moveToNext()) {
                    ContactMember mUser = new ContactMember();
                    String contact_phone = cursor.getString(cursor.getColumnIndex(ID));
                    String contact_name = cursor.getString(cursor.getColumnIndex(NAME));
                    String py = cursor.getString(cursor.getColumnIndex(PY));
                    String pyall = cursor.getString(cursor.getColumnIndex(PYALL));
                    String headerKey = pyall.substring(0, 1).toUpperCase();
                    long invite_time = cursor.getLong(cursor.getColumnIndex(INVITE_TIME));
                    String user_id = cursor.getString(cursor.getColumnIndex(USER_ID));

                    mUser.setContact_name(contact_name);
                    mUser.setContact_phone(contact_phone);
                    mUser.setPy(py);
                    mUser.setPyall(pyall);

                    setHeader(mUser, headerKey);
                    mUser.setUser_id(user_id);
                    mUser.setInvite_time(invite_time);
                    users.put(contact_phone, mUser);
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

    /**
     * 获取所有的电话号码列表
     */
    public ArrayList<ContactMember> getAllPhone() {
        // Only the phone number and user id are filled in. Name, sort key and invite time stay
        // unset.
        ArrayList<ContactMember> users = new ArrayList<ContactMember>();
        Cursor cursor = null;
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            if (null != db && db.isOpen() ) {
                cursor = db.rawQuery("select * from " + TABLE_NAME, null);
                while (cursor.moveToNext()) {

                    String contact_phone = cursor.getString(cursor.getColumnIndex(ID));
                    String user_id = cursor.getString(cursor.getColumnIndex(USER_ID));

                    ContactMember mUser = new ContactMember();
                    mUser.setContact_phone(contact_phone);
                    mUser.setUser_id(user_id);

                    users.add(mUser);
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

    /**
     * 获取展示数不少于2并且没有邀请的前4条邀请号码
     */
    public Map<String,ContactMember> getContactMemberByShowNum() {

        Map<String,ContactMember> users = new HashMap<String,ContactMember>();
        Cursor cursor = null;
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            if (null != db && db.isOpen() ) {
                // Picks at most 4 uninvited rows with show_num of 2 or more, highest first.
                // Storing them in a HashMap does not keep that order.
                cursor = db.rawQuery("select * from " + TABLE_NAME + " where " + SHOW_NUM + " >= 2 and " + INVITE_TIME + " = 0 order by show_num desc limit 4", null);
                while (cursor.moveToNext()) {
                    ContactMember mUser = new ContactMember();
                    String contact_phone = cursor.getString(cursor.getColumnIndex(ID));
                    String contact_name = cursor.getString(cursor.getColumnIndex(NAME));
                    String py = cursor.getString(cursor.getColumnIndex(PY));
                    String pyall = cursor.getString(cursor.getColumnIndex(PYALL));
                    String headerKey = pyall.substring(0, 1).toUpperCase();
                    long invite_time = cursor.getLong(cursor.getColumnIndex(INVITE_TIME));
                    String user_id = cursor.getString(cursor.getColumnIndex(USER_ID));

                    mUser.setContact_name(contact_name);
                    mUser.setContact_phone(contact_phone);
                    mUser.setPy(py);
                    mUser.setPyall(pyall);

                    setHeader(mUser, headerKey);
                    mUser.setUser_id(user_id);
                    mUser.setInvite_time(invite_time);

                    users.put(contact_phone, mUser);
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

    /**
     * 获取一个联系人
     */
    public ContactMember getContactOne(String phone) {
        Cursor cursor = null;
        ContactMember mUser = null;
        try {
            // Uses the readable database, which is enough for this lookup.
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            if (null != db && db.isOpen() ) {
                cursor = db.rawQuery("select * from " + TABLE_NAME + " where " + ID + " = ?", new String[]{phone});
                // If several rows share the phone number, the members from the last row wins. With
                // no match, mUser stays null and null is returned.
                while (cursor.moveToNext()) {
                    mUser = new ContactMember();
                    String contact_phone = cursor.getString(cursor.getColumnIndex(ID));
                    String contact_name = cursor.getString(cursor.getColumnIndex(NAME));
                    cursor.getString(cursor.getColumnIndex(PY));
                    String pyall = cursor.getString(cursor.getColumnIndex(PYALL));
                    String headerKey = pyall.substring(0, 1).toUpperCase();
                    long invite_time = cursor.getLong(cursor.getColumnIndex(INVITE_TIME));
                    String user_id = cursor.getString(cursor.getColumnIndex(USER_ID));


                    mUser.setContact_name(contact_name);
                    mUser.setContact_phone(contact_phone);

                    setHeader(mUser, headerKey);
                    mUser.setUser_id(user_id);
                    mUser.setInvite_time(invite_time);

                }
                cursor.close();
            }
        } catch (Exception e) {
            if (cursor != null) {
                cursor.close();
            }
            BuglyManager.INSTANCE.uploadExceptionToBugly(e);
        }
        return mUser;
    }

    /**
     * 查询通讯录中是否存在该数据
     */
    public Boolean mainIdHadInData(String id) {
        Boolean isOK = false;
        Cursor cursor2 = null;
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            if (null != db && db.isOpen() ) {
                // Counts rows with this phone number. saveContactList calls this once per contact
                // to decide between insert and update.
                cursor2 = db.rawQuery("select * from " + TABLE_NAME + " where " + ID + " = ?", new String[]{id});

                if (cursor2.getCount() > 0) {
                    isOK = true;
                }
                cursor2.close();
            }
        } catch (Exception e) {
            if (cursor2 != null) {
                cursor2.close();
            }
            BuglyManager.INSTANCE.uploadExceptionToBugly(e);
        }
        return isOK;
    }

    /**
     * 保存通讯录到数据库
     */
    public void saveContactList(List<ContactMember> contactlist, int flag) {
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            if (null != db && db.isOpen() ) {
                // With flag 0, every contact is inserted with no existence check. Callers normally
                // clear the table first with deleteDataContact.
                if (flag == 0) {
                    for (ContactMember mUser : contactlist) {
                        ContentValues values = new ContentValues();
                        values.put(ID, mUser.getContact_phone());
                        values.put(NAME, mUser.getContact_name());
                        values.put(PYALL, mUser.getPyall());
                        values.put(PY, mUser.getPy());
                        values.put(FLAG, mUser.getFlag());
                        // New rows start uninvited, so they can appear in the invite_time = 0
                        // queries.
                        values.put(INVITE_TIME, 0);
                        // In this branch show_num is kept only when it is above 2; any other value
                        // is stored as 0.
                        if (mUser.getShowNum() > 2) {
                            values.put(SHOW_NUM, mUser.getShowNum());
                        } else {
                            values.put(SHOW_NUM, 0);
                        }
                        // The empty nullColumnHack is passed through to SQLiteDatabase.insert.
                        // Whether a failed insert returns -1 or throws, the exception path below
                        // covers only throws.
                        db.insert(TABLE_NAME, "", values);
                    }
                } else {
                    for (ContactMember mUser : contactlist) {
                        // With any other flag, rows that already exist keep their name, py values,
                        // invite time and user id.
                        if (!mainIdHadInData(mUser.getContact_phone())) {
                            // 不存在数据
                            ContentValues values = new ContentValues();
                            values.put(ID, mUser.getContact_phone());
                            values.put(NAME, mUser.getContact_name());
                            values.put(PYALL, mUser.getPyall());
                            values.put(PY, mUser.getPy());
                            values.put(FLAG, mUser.getFlag());
                            values.put(INVITE_TIME, 0);
                            // Here a new row keeps show_num when it is 2 or more. Example: 2 is
                            // stored as 2, while 1 is stored as 0.
                            if (mUser.getShowNum() >= 2) {
                                values.put(SHOW_NUM, mUser.getShowNum());
                            } else {
                                values.put(SHOW_NUM, 0);
                            }
                            db.insert(TABLE_NAME, "", values);
                        } else if (mUser.getShowNum() >= 2) {
                            ContentValues values = new ContentValues();
                            values.put(SHOW_NUM, mUser.getShowNum());
                            // 更新
                            db.update(TABLE_NAME, values, ID + " = ?",
                                    new String[]{mUser.getContact_phone()});
                        }
                    }
                }
            }
        } catch (Exception e) {
            BuglyManager.INSTANCE.uploadExceptionToBugly(e);
        }
    }

    /**
     * 补偿脚本
     */
    public void update() {
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            if (null != db && db.isOpen() ) {
                // A NULL invite_time fails the "= 0" test in SQL. Rewriting NULL to 0 brings those
                // rows back into getAllHasdReg and getContactMemberByShowNum.
                db.execSQL("UPDATE " + TABLE_NAME + " SET invite_time = 0 WHERE " + INVITE_TIME + " IS NULL");
            }
        } catch (Exception e) {
            BuglyManager.INSTANCE.uploadExceptionToBugly(e);
        }
    }

    /**
     * 将所有的邀请号码的数字更新成0
     */
    public void updateAllShowNum() {
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            ContentValues values = new ContentValues();
            if (null != db && db.isOpen() ) {
                values.put(SHOW_NUM, 0);
                // 更新
                db.update(TABLE_NAME, values, null, null);
            }
        } catch (Exception e) {
            BuglyManager.INSTANCE.uploadExceptionToBugly(e);
        }
    }

    /**
     * 更新邀请时间
     */
    public void updateInviteTime(String id, long inviteTime) {
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            ContentValues values = new ContentValues();
            if (null != db && db.isOpen() ) {
                values.put(INVITE_TIME, inviteTime);
                // 更新
                db.update(TABLE_NAME, values, ID + " = ?", new String[]{id});
            }
        } catch (Exception e) {
            BuglyManager.INSTANCE.uploadExceptionToBugly(e);
        }
    }

    /**
     * 更新该id的userID
     */
    public void updateUserId(String id, String userId) {
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            ContentValues values = new ContentValues();
            if (null != db && db.isOpen() ) {
                values.put(USER_ID, userId);
                // 更新
                db.update(TABLE_NAME, values, ID + " = ?", new String[]{id});
            }
        } catch (Exception e) {
            BuglyManager.INSTANCE.uploadExceptionToBugly(e);
        }

    }
    /**
     * Turns the first character of pyall into a sort key. The key is stored as given when that
     * character lower-cased is between a and z, and otherwise it becomes "#".
     */
    private void setHeader(ContactMember cm, String headerKey) {
        if (StringUtil.isNotNull(headerKey)) {
            // Lower-casing before the range test lets upper- and lower-case letters both pass.
            // Example: "Z" gives 'z' and keeps sort key "Z", while "3" gives '3' and becomes "#".
            char header = headerKey.toLowerCase().charAt(0);
            if (header < 'a' || header > 'z') {
                cm.setSortKey("#");
            } else {
                cm.setSortKey(headerKey);
            }
        } else {
            // A null or empty header key also sorts under "#".
            cm.setSortKey("#");
        }
    }
}
