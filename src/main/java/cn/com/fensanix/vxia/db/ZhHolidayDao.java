/*
 * Saves and loads holiday entries, each an id, a description and an int type, in zh_holiday_table
 * through the shared DbOpenHelper. After a non-empty list is saved, it starts a
 * ThreadManager.MyCommonThread whose task calls delAll on a new AppCacheDateBeanDao.
 * getHolidayList returns every stored holiday keyed by id.
 */
package cn.com.fensanix.vxia.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.com.fensanix.vxia.bean.HolidayBean;
import cn.com.fensanix.vxia.manager.BuglyManager;
import cn.com.fensanix.vxia.manager.ThreadManager;

import java.util.HashMap;
import java.util.List;

/**
 * 中国节假日数据库Dao类
 */

public class ZhHolidayDao {
    public static final String TABLE_NAME = "zh_holiday_table";
    public static final String PKID = "pkid";
    public static final String DESC = "desc";
    public static final String TYPE = "type";

    private DbOpenHelper dbHelper;

    public ZhHolidayDao(Context context) {
        dbHelper = DbOpenHelper.getInstance();
    }

    /**
     * 保存holiday
     */
    public void saveHolidayList(List<HolidayBean> holList) {
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            if (db != null && db.isOpen()) {
                // Each bean is written with its own replace, so a conflict on a unique key swaps
                // the stored row for the new one. A null list throws here when the database is
                // open, and the catch reports it.
                for (HolidayBean bean : holList) {
                    ContentValues values = new ContentValues();
                    values.put(PKID, bean.getId());
                    values.put(DESC, bean.getDesc());
                    values.put(TYPE, bean.getType());
                    db.replace(TABLE_NAME, "", values);
                }
            }
            // The delAll task is started only for a non-empty list and only after the writes
            // above; it is still started when the database was unavailable and nothing was
            // written.
            if(holList != null && holList.size() > 0) {
                ThreadManager.MyCommonThread updateCache = new ThreadManager.MyCommonThread() {
                    @Override
                    public void onMySynchronousTask() {
                        super.onMySynchronousTask();
                        AppCacheDateBeanDao appCacheDateBeanDao = new AppCacheDateBeanDao();
                        appCacheDateBeanDao.delAll();
                    }
                };
                updateCache.start();
            }
        } catch (Exception e) {
            BuglyManager.INSTANCE.uploadExceptionToBugly(e);
        }
    }

    /***
     * 获取整个数据库的holiday
     */
    public HashMap<String, HolidayBean> getHolidayList() {
        HashMap<String, HolidayBean> hoidayList = new HashMap<>();
        Cursor cursor = null;
        try {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            if (db != null && db.isOpen()) {
                cursor = db.rawQuery("select * from " + TABLE_NAME, null);
                while (cursor.moveToNext()) {
                    // Keyed by pkid, so duplicate ids keep the last row read; the map comes back
                    // empty when the database is unavailable or the query fails.
                    String id = cursor.getString(cursor.getColumnIndex(PKID));
                    String desc = cursor.getString(cursor.getColumnIndex(DESC));
                    int type = cursor.getInt(cursor.getColumnIndex(TYPE));
                    HolidayBean holidayBean = new HolidayBean();
                    holidayBean.setId(id);
                    holidayBean.setDesc(desc);
                    holidayBean.setType(type);
                    hoidayList.put(id, holidayBean);
                }
                cursor.close();
            }
        } catch (Exception e) {
            if (cursor != null) {
                cursor.close();
            }
            BuglyManager.INSTANCE.uploadExceptionToBugly(e);
        }
        return hoidayList;
    }
}
