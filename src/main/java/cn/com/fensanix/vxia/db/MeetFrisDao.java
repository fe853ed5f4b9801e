/*
 * Keeps met or added friends in the "meetfriends" table, looked up by the userid column.
 * saveMeetFri calls idHadInData and then either inserts a row or updates the existing one with the
 * same six columns. updateType rewrites only the type, and getAllAddFri reads back the rows whose
 * type is 1 as MeetFrisBean objects. Each method opens the writable database from DbOpenHelper,
 * skips its work when that database is null or closed, and reports exceptions instead of throwing
 * them.
 */
package cn.com.fensanix.vxia.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.com.fensanix.vxia.bean.MeetFrisBean;
import cn.com.fensanix.vxia.manager.BuglyManager;

import java.util.HashMap;
import java.util.Map;

public class MeetFrisDao {

    /**
     * 表名
     */
    public static final String TABLE_NAME = "meetfriends";
    /**
     * userid字段
     */
    public static final String USERID = "userid";
    public static final String SCH_ID = "sch_id";
    /**
     * 昵称字段
     */
    public static final String NAME = "name";
    /**
     * 头像字段
     */
    public static final String IMG = "img";
    /**
     * 手机号字段
     */
    public static final String PHONE = "phone";
    /**
     * 标记
     */
    public static final String TYPE = "type";
    private DbOpenHelper dbHelper;

    public MeetFrisDao() {
        dbHelper = DbOpenHelper.getInstance();
    }


    /**
     * Returns the matching rows keyed by userid, and a repeated userid keeps the last row read.
     * sch_id and type are not copied into the beans. An unavailable database or an exception gives
     * an empty or partly filled map.
     */
    public Map<String, MeetFrisBean> getAllAddFri() {
        Map<String, MeetFrisBean> users = new HashMap<String, MeetFrisBean>();
        Cursor cursor = null;
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            if (db == null || !db.isOpen()) {
                return users;
            }
            // Only rows whose type equals 1 are read; rows with any other type are left out.
            cursor = db.rawQuery("select * from " + TABLE_NAME + " where " + TYPE + " = 1 ", null);
            /** 循环取出联系人存入Map */
            while (cursor.moveToNext()) {
                String userId = cursor.getString(cursor.getColumnIndex(USERID));
                String name = cursor.getString(cursor.getColumnIndex(NAME));
                String img = cursor.getString(cursor.getColumnIndex(IMG));
                String phone = cursor.getString(cursor.getColumnIndex(PHONE));
                MeetFrisBean bean = new MeetFrisBean();
                bean.setUserid(userId);
                bean.setName(name);
                bean.setImg(img);
                bean.setPhone(phone);
                users.put(userId, bean);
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
     * 判断这个id是否存在了
     */
    public Boolean idHadInData(String id) {
        // false is also returned when the database is unavailable or the query fails, and
        // saveMeetFri then takes the insert path.
        Boolean bo = false;
        Cursor cursor = null;
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            if (db == null || !db.isOpen()) {
                return bo;
            }
            cursor = db.rawQuery("select * from " + TABLE_NAME + " where " + USERID + " = ?", new String[]{id});

            // One or more matching rows count as present; the row contents are not read.
            if (cursor.getCount() > 0) {
                bo = true;
            }
            cursor.close();
        } catch (Exception e) {
            if (cursor != null) {
                cursor.close();
            }
            BuglyManager.INSTANCE.uploadExceptionToBugly(e);
        }
        return bo;
    }

    /**
     * 保存一个好友到数据库
     */
    public void saveMeetFri(MeetFrisBean meetFrisBean) {
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            if (db == null || !db.isOpen()) {
                return;
            }
            // Both branches write the same six columns, so an update overwrites sch_id, name, img,
            // phone and type even where the bean holds null, and it affects every row with that
            // userid.
            if (!idHadInData(meetFrisBean.getUserid())) {
                ContentValues values = new ContentValues();
                values.put(USERID, meetFrisBean.getUserid());
                values.put(SCH_ID, meetFrisBean.getSchid());
                values.put(NAME, meetFrisBean.getName());
                values.put(IMG, meetFrisBean.getImg());
                values.put(PHONE, meetFrisBean.getPhone());
                values.put(TYPE, meetFrisBean.getType());
                db.insert(TABLE_NAME, "", values);
            } else {
                ContentValues values = new ContentValues();
                values.put(USERID, meetFrisBean.getUserid());
                values.put(SCH_ID, meetFrisBean.getSchid());
                values.put(NAME, meetFrisBean.getName());
                values.put(IMG, meetFrisBean.getImg());
                values.put(PHONE, meetFrisBean.getPhone());
                values.put(TYPE, meetFrisBean.getType());
                db.update(TABLE_NAME, values, USERID + " = ?", new String[]{meetFrisBean.getUserid()});
            }
        } catch (Exception e) {
            BuglyManager.INSTANCE.uploadExceptionToBugly(e);
        }
    }

    /**
     * 更新这个用户的类型
     */
    public void updateType(String user, int type) {
        // Changes only type. A value of 1 makes the row appear in getAllAddFri, and any other
        // value keeps it out.
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            if (db == null || !db.isOpen()) {
                return;
            }
            ContentValues values = new ContentValues();
            values.put(TYPE, type);
            db.update(TABLE_NAME, values, USERID + " = ?", new String[]{user});
        } catch (Exception e) {
            BuglyManager.INSTANCE.uploadExceptionToBugly(e);
        }

    }
}
