/*
 * Caches one record per calendar day (solar date, lunar date, weekday, holiday type and text,
 * leap-month flag) in a SQLite table and reads them back keyed by the sunDate string. Days are
 * written one at a time by saveKeyValue, or in bulk by batchInsert, which first deletes rows with
 * the same sunDate. getAppCacheDateBeanListFromDateToDate reads an inclusive sunDate range through
 * createDateBean, and delAll empties the table. Every public method except delAll throws
 * IllegalStateException when AppUtils reports the main thread. Database exceptions are reported to
 * BuglyManager and swallowed, so callers see -1, 0, null or an unchanged table instead.
 */
package cn.com.fensanix.vxia.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import androidx.collection.ArrayMap;

import cn.com.fensanix.vxia.bean.DateBean;
import cn.com.fensanix.vxia.manager.BuglyManager;
import cn.com.fensanix.vxia.util.AppUtils;
import cn.com.fensanix.vxia.util.StringUtil;

import java.util.List;

/**
 * 看板（降级cache）：：万年历
 */

public class AppCacheDateBeanDao {
    public static final String TABLE_NAME = "app_cache_datebean_table";

    /**
     * ID is read back in createDateBean but never written by either insert here, so its value
     * comes from the table itself.
     */
    public static final String ID = "ID";

    public static final String SUNYEAR = "sunYear";
    public static final String SUNMONTH = "sunMonth";
    public static final String SUNDAY = "sunDay";
    /**
     * sunDate is the key column: range reads compare it, batchInsert deletes by it and the result
     * map is keyed by it. The bounds are bound as strings, so the stored format decides whether
     * the comparison follows calendar order.
     */
    public static final String SUNDATE = "sunDate";
    public static final String SUNDATELONG = "sunDateLong";
    public static final String LUNARYEAR = "lunarYear";
    public static final String LUNARMONTH = "lunarMonth";
    public static final String LUNARDAY = "lunarDay";
    public static final String LUNARDATE = "lunarDate";
    public static final String WEEK = "week";
    public static final String WEEKCHNAME = "weekCHName";
    public static final String HOLIDAYTYPE = "holidayType";
    public static final String HOLIDAYSTRING = "holidayString";
    public static final String LEAP_MONTH = "leap_month";

    private DbOpenHelper dbHelper;
    /**
     * Message of the IllegalStateException thrown when a method that needs a worker thread is
     * called on the main thread.
     */
    private static final String error = "不能在主线程调用数据库";

    public AppCacheDateBeanDao() {
        dbHelper = DbOpenHelper.getInstance();
    }

    /**
     * Unlike batchInsert, this does not remove an existing row with the same sunDate first, so
     * saving the same day twice leaves two rows unless the table forbids it. Returns the new row
     * id, or -1 for a null bean, an unavailable database or a failed insert.
     */
    public int saveKeyValue(DateBean bean) {
        if (AppUtils.isOnMainThread()) {
            throw new IllegalStateException(error);
        }
        if (bean == null) return -1;
        int rowId = -1;
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            if (db == null || !db.isOpen()) {
                return -1;
            }
            ContentValues values = new ContentValues();
            values.put(SUNYEAR, bean.getSunYear());
            values.put(SUNMONTH, bean.getSunMonth());
            values.put(SUNDAY, bean.getSunDay());
            values.put(SUNDATE, bean.getSunDate());
            values.put(SUNDATELONG, bean.getSunDateLong());
            values.put(LUNARYEAR, bean.getLunarYear());
            values.put(LUNARMONTH, bean.getLunarMonth());
            values.put(LUNARDAY, bean.getLunarDay());
            values.put(LUNARDATE, bean.getLunarDate());
            values.put(WEEK, bean.getWeek());
            values.put(WEEKCHNAME, bean.getWeekCHName());
            values.put(HOLIDAYTYPE, bean.getHolidayType());
            values.put(HOLIDAYSTRING, bean.getHolidayString());
            values.put(LEAP_MONTH, bean.getLeap_month());
            // insert returns the row id as a long, narrowed to int here; insert itself returns -1
            // on failure, and a thrown exception also leaves rowId at -1.
            rowId = (int) db.insert(TABLE_NAME, "", values);

        } catch (Exception e) {
            BuglyManager.INSTANCE.uploadExceptionToBugly(e);
        }
        return rowId;
    }

    /**
     * Returns a map from sunDate to bean, or null when no row matches, the database is unavailable
     * or an exception hits before the first row. An exception partway through returns the rows
     * gathered so far.
     */
    public ArrayMap<String, DateBean> getAppCacheDateBeanListFromDateToDate(String startYmd, String endYmd) {
        if (AppUtils.isOnMainThread()) {
            throw new IllegalStateException(error);
        }
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = null;
        ArrayMap<String, DateBean> resultMap = null;
        try {
            if (db != null) {
                if (!db.isOpen()) {
                    return null;
                }
                // Both bounds are inclusive, so a start equal to the end reads exactly that one
                // day.
                String sql = "select * from " + TABLE_NAME + " where "
                        + SUNDATE + " >= ? and " + SUNDATE + " <=? ";
                cursor = db.rawQuery(sql, new String[]{startYmd, endYmd});
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        // The map is created only on the first row, so an empty range yields null
                        // rather than an empty map. If two rows share a sunDate, the one read last
                        // replaces the other.
                        if (resultMap == null) {
                            resultMap = new ArrayMap<>();
                        }
                        DateBean bean = createDateBean(cursor);
                        if (bean != null) {
                            resultMap.put(bean.getSunDate(), bean);
                        }
                    }
                }
            }
        } catch (Exception e) {
            BuglyManager.INSTANCE.uploadExceptionToBugly(e);
        } finally {
            // Closed in finally so the cursor is released on the normal path, on an early
            // exception and after any reported error.
            if (cursor != null) {
                cursor.close();
            }
        }
        return resultMap;
    }

    /**
     * Unlike the other public methods, this has no main-thread check. Returns what delete reports,
     * or 0 when the database is unavailable or delete throws.
     */
    public int delAll() {
        int count = 0;
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            if (db == null || !db.isOpen()) {
                return 0;
            }
            count = db.delete(TABLE_NAME, null, null);
        } catch (Exception e) {
            BuglyManager.INSTANCE.uploadExceptionToBugly(e);
        }
        return count;
    }

    /**
     * 批量更新 日历数据
     * 这里日历数据更新需要删除旧数据，所以逻辑里有增加删除操作，防止数据重复
     */
    public void batchInsert(List<DateBean> list) {
        if (AppUtils.isOnMainThread()) {
            throw new IllegalStateException(error);
        }
        if (list == null || list.size() <= 0) {
            return;
        }
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // The deletes and inserts share one transaction. If any step throws, the exception is
        // reported, setTransactionSuccessful is skipped and endTransaction rolls everything back,
        // so the old rows stay.
        db.beginTransaction();
        try {
            // First pass: delete every stored row whose sunDate matches an incoming bean, so the
            // insert pass does not duplicate days. Beans whose sunDate fails StringUtil.isNotNull
            // delete nothing here but are still inserted below.
            String sql = "DELETE FROM " + TABLE_NAME + " WHERE " + SUNDATE + "=?";
            SQLiteStatement statement = db.compileStatement(sql);
            // One compiled statement is reused, and each iteration overwrites parameter 1 before
            // executing.
            statement.clearBindings();
            for (DateBean bean : list) {
                if (StringUtil.isNotNull(bean.getSunDate())) {
                    statement.bindString(1, bean.getSunDate());
                    statement.executeUpdateDelete();
                }
            }
            // LEAP_MONTH is the 12th column here, ahead of HOLIDAYTYPE and HOLIDAYSTRING, which
            // differs from the field order above. Bind indexes 12 to 14 must follow this list.
            sql = "insert into " + TABLE_NAME + "("
                    + SUNYEAR + ","
                    + SUNMONTH + ","
                    + SUNDAY + ","
                    + SUNDATE + ","
                    + SUNDATELONG + ","
                    + LUNARYEAR + ","
                    + LUNARMONTH + ","
                    + LUNARDAY + ","
                    + LUNARDATE + ","
                    + WEEK + ","
                    + WEEKCHNAME + ","
                    + LEAP_MONTH + ","
                    + HOLIDAYTYPE + ","
                    + HOLIDAYSTRING
                    + ") values(?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            statement = db.compileStatement(sql);
            statement.clearBindings();
            for (DateBean bean : list) {
                // sqlite绑定索引从1开始
                statement.bindLong(1, bean.getSunYear());
                statement.bindLong(2, bean.getSunMonth());
                statement.bindLong(3, bean.getSunDay());
                // bindString rejects null, so null strings are stored as empty strings. A bean
                // with a null sunDate therefore lands with sunDate "".
                statement.bindString(4, bean.getSunDate() == null ? "" : bean.getSunDate());
                statement.bindLong(5, bean.getSunDateLong());
                statement.bindLong(6, bean.getLunarYear());
                statement.bindLong(7, bean.getLunarMonth());
                statement.bindLong(8, bean.getLunarDay());
                statement.bindString(9, bean.getLunarDate() == null ? "" : bean.getLunarDate());
                statement.bindLong(10, bean.getWeek());
                statement.bindString(11, bean.getWeekCHName() == null ? "" : bean.getWeekCHName());
                statement.bindLong(12, bean.getLeap_month());
                statement.bindLong(13, bean.getHolidayType());
                statement.bindString(14, bean.getHolidayString() == null ? "" : bean.getHolidayString());

                statement.executeInsert();
            }
            statement.clearBindings();
            // Marked successful only after every insert has run. Without this call, endTransaction
            // discards the whole batch.
            db.setTransactionSuccessful();
        } catch (Exception e) {
            BuglyManager.INSTANCE.uploadExceptionToBugly(e);
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Builds a bean from the cursor's current row by column name. getColumnIndex returns -1 for a
     * missing column and the getter then throws, which ends the caller's loop through its catch
     * block.
     */
    private DateBean createDateBean(Cursor cursor) {
        if (cursor == null) {
            return null;
        }
        DateBean bean = new DateBean();
        bean.setId(cursor.getInt(cursor.getColumnIndex(ID)));
        bean.setSunYear(cursor.getInt(cursor.getColumnIndex(SUNYEAR)));
        bean.setSunMonth(cursor.getInt(cursor.getColumnIndex(SUNMONTH)));
        bean.setSunDay(cursor.getInt(cursor.getColumnIndex(SUNDAY)));
        bean.setSunDate(cursor.getString(cursor.getColumnIndex(SUNDATE)));
        bean.setSunDateLong(cursor.getLong(cursor.getColumnIndex(SUNDATELONG)));
        bean.setLunarYear(cursor.getInt(cursor.getColumnIndex(LUNARYEAR)));
        bean.setLunarMonth(cursor.getInt(cursor.getColumnIndex(LUNARMONTH)));
        bean.setLunarDay(cursor.getInt(cursor.getColumnIndex(LUNARDAY)));
        bean.setLunarDate(cursor.getString(cursor.getColumnIndex(LUNARDATE)));
        bean.setWeek(cursor.getInt(cursor.getColumnIndex(WEEK)));
        bean.setWeekCHName(cursor.getString(cursor.getColumnIndex(WEEKCHNAME)));
        bean.setHolidayType(cursor.getInt(cursor.getColumnIndex(HOLIDAYTYPE)));
        bean.setHolidayString(cursor.getString(cursor.getColumnIndex(HOLIDAYSTRING)));
        bean.setLeap_month(cursor.getInt(cursor.getColumnIndex(LEAP_MONTH)));

        return bean;
    }

}
