/*
 * Keeps per-date flag rows for schedules in the schedule_flag SQLite table; each row ties a
 * schedule id to a year, month and day, plus a time zone, style, mongo id and sync flag.
 * saveSchFlag inserts rows, the count methods test whether matching rows exist, the getters read
 * rows back, and the delete methods remove rows by schedule and date or by schedule alone. Methods
 * without a database parameter take their connection from the shared DbOpenHelper, while the
 * overloads that take a SQLiteDatabase use the caller's handle. Failures are caught and sent to
 * BuglyManager, after which each method falls back to the fixed value noted at that method.
 */
package cn.com.fensanix.vxia.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.com.fensanix.vxia.bean.SchFlagBean;
import cn.com.fensanix.vxia.manager.BuglyManager;

import java.util.ArrayList;
import java.util.List;

public class ScheduleFlagDao {

    public static final String TABLE_NAME = "schedule_flag";

    /**
     * Column names of schedule_flag. Every query and ContentValues key in this class refers to the
     * columns through these constants.
     */
    public static final String PKID = "pkid";

    public static final String SCH_ID = "sche_id";

    public static final String YEAR = "year";

    public static final String MONTH = "month";

    public static final String DAY = "day";

    public static final String TIME_ZONE = "time_zone";

    public static final String STYLE = "style";

    public static final String MONGO_ID = "mongo_id";

    public static final String SYNC_FLAG = "sync_flag";

    /**
     * Helper obtained from DbOpenHelper.getInstance(); the methods without a database parameter
     * get their connection from it.
     */
    private DbOpenHelper dbHelper;

    public ScheduleFlagDao() {
        dbHelper = DbOpenHelper.getInstance();
    }

    /**
     * 保存开关到本地
     */
    public synchronized void saveSchFlag(SchFlagBean schFlagBean) {
        // The method is synchronized on this instance, so saves and date deletes made through the
        // same ScheduleFlagDao run one at a time. Other methods and other instances are not
        // covered by that lock.
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            if (db != null && db.isOpen()) {
                ContentValues values = new ContentValues();
                // pkid is not supplied. Every other column is written from the bean
                // unconditionally, even when its value is zero.
                values.put(SCH_ID, schFlagBean.getSch_id());
                values.put(YEAR, schFlagBean.getYear());
                values.put(MONTH, schFlagBean.getMonth());
                values.put(DAY, schFlagBean.getDay());
                values.put(TIME_ZONE, schFlagBean.getTime_zone());
                values.put(STYLE, schFlagBean.getStyle());
                values.put(MONGO_ID, schFlagBean.getMongo_id());
                values.put(SYNC_FLAG, schFlagBean.getSync_flag());

                db.insert(TABLE_NAME, "", values);
            }
        } catch (Exception e) {
            BuglyManager.INSTANCE.uploadExceptionToBugly(e);
        }
    }

    /**
     * 根据条件删掉本地开关
     */
    public synchronized void delOneByDateAndSchid(int sch_id, int year, int month, int day) {
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            if (db != null && db.isOpen()) {
                // All four values must match, so only that schedule's rows for that exact day are
                // removed, whatever their style. Rows of the same schedule on other days stay.
                String whereClause = SCH_ID + " = " + sch_id + " and " + YEAR + " = " + year + " and " + MONTH + " = " + month + " and " + DAY + " = " + day;
                db.delete(TABLE_NAME, whereClause, null);
            }
        } catch (Exception e) {
            BuglyManager.INSTANCE.uploadExceptionToBugly(e);
        }
    }

    /**
     * 判断有无schid的条数
     */
    public int getCountBySchid(int sch_id) {
        Cursor cursor = null;
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            if (db != null && db.isOpen()) {
                cursor = db.rawQuery("select * from " + TABLE_NAME + " where " + SCH_ID + " = " + sch_id, null);
                // Counts by running the query and taking the cursor's row count.
                int count = cursor.getCount();
                cursor.close();
                return count;
            }
        } catch (Exception e) {
            if (cursor != null) {
                cursor.close();
            }
            BuglyManager.INSTANCE.uploadExceptionToBugly(e);
        }
        // Integer.MAX_VALUE marks a null, closed or failed database. A caller testing count > 0
        // therefore treats an error as rows being present, and delAllFlag relies on this to still
        // attempt the delete.
        return Integer.MAX_VALUE;
    }

    /**
     * 判断有无schid的条数
     */
    public int getCountBySchid(int sch_id, SQLiteDatabase db) {
        Cursor cursor = null;
        try {
            // Works only on the caller's handle. It never obtains or closes the database; it
            // closes only its own cursor.
            if (db != null && db.isOpen()) {
                cursor = db.rawQuery("select * from " + TABLE_NAME + " where " + SCH_ID + " = " + sch_id, null);
                int count = cursor.getCount();
                cursor.close();
                return count;
            }
        } catch (Exception e) {
            if (cursor != null) {
                cursor.close();
            }
            BuglyManager.INSTANCE.uploadExceptionToBugly(e);
        }
        return Integer.MAX_VALUE;
    }

    /**
     * 判断开关的条数
     */
    public int getCountByTimeAndSchid(int sch_id, int year, int month, int day) {
        Cursor cursor = null;
        int count = 0;
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            if (db != null && db.isOpen()) {
                // Only rows whose style is the text 'end' are counted, so rows of any other style
                // for the same day give 0.
                String sql = "select * from " + TABLE_NAME + " where " + SCH_ID + " = " + sch_id + " and " + YEAR + " = " + year + " and " + MONTH + " = " + month + " and " + DAY + " = " + day + " and " + STYLE + " = 'end'";
                cursor = db.rawQuery(sql, null);
                count = cursor.getCount();
                cursor.close();
            }
        } catch (Exception e) {
            if (cursor != null) {
                cursor.close();
            }
            BuglyManager.INSTANCE.uploadExceptionToBugly(e);
        }
        // Unlike getCountBySchid, a failure here returns 0, so an error reads as no matching rows.
        return count;
    }

    /**
     * 本地取出某日程的所有完成标志
     */
    public List<SchFlagBean> getFlagAll(String sch_id) {
        Cursor cursor = null;
        List<SchFlagBean> schFlagBeanList = new ArrayList<>();
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            if (db != null && db.isOpen()) {
                // The id arrives as a String and is bound as the ? argument of the query.
                String sql = "select * from " + TABLE_NAME + " where " + SCH_ID + " = ?";
                cursor = db.rawQuery(sql, new String[]{sch_id});
                while (cursor.moveToNext()) {
                    // Only pkid, schedule id, year, month and day are copied. Time zone, style,
                    // mongo id and sync flag keep whatever a new SchFlagBean holds.
                    SchFlagBean schFlagBean = new SchFlagBean();
                    int pkid = cursor.getInt(cursor.getColumnIndex(PKID));
                    int schid = cursor.getInt(cursor.getColumnIndex(SCH_ID));
                    int year = cursor.getInt(cursor.getColumnIndex(YEAR));
                    int month = cursor.getInt(cursor.getColumnIndex(MONTH));
                    int day = cursor.getInt(cursor.getColumnIndex(DAY));

                    schFlagBean.setPkid(pkid);
                    schFlagBean.setSch_id(schid);
                    schFlagBean.setYear(year);
                    schFlagBean.setMonth(month);
                    schFlagBean.setDay(day);

                    schFlagBeanList.add(schFlagBean);
                }
                cursor.close();
            }
        } catch (Exception e) {
            if (cursor != null) {
                cursor.close();
            }
            BuglyManager.INSTANCE.uploadExceptionToBugly(e);
        }

        return schFlagBeanList;
    }

    /**
     * 本地取出第一个本地开关
     */
    public SchFlagBean getFlagTopOne() {
        Cursor cursor = null;
        SchFlagBean schFlagBean = null;
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            if (db != null && db.isOpen()) {
                // limit 1 without ORDER BY returns one row that SQLite picks, not a defined first
                // row, so the loop runs at most once.
                String sql = "select * from " + TABLE_NAME + " limit 1";
                cursor = db.rawQuery(sql, null);
                while (cursor.moveToNext()) {
                    schFlagBean = new SchFlagBean();
                    int pkid = cursor.getInt(cursor.getColumnIndex(PKID));
                    int schid = cursor.getInt(cursor.getColumnIndex(SCH_ID));
                    int year = cursor.getInt(cursor.getColumnIndex(YEAR));
                    int month = cursor.getInt(cursor.getColumnIndex(MONTH));
                    int day = cursor.getInt(cursor.getColumnIndex(DAY));

                    schFlagBean.setPkid(pkid);
                    schFlagBean.setSch_id(schid);
                    schFlagBean.setYear(year);
                    schFlagBean.setMonth(month);
                    schFlagBean.setDay(day);
                }
                cursor.close();
            }
        } catch (Exception e) {
            if (cursor != null) {
                cursor.close();
            }
            BuglyManager.INSTANCE.uploadExceptionToBugly(e);
        }

        // Returns null when the table is empty, the database is unavailable, or the read fails.
        return schFlagBean;
    }

    /**
     * 删除有关该日程的所有本地开关
     */
    public int delAllFlag(int sch_id) {
        // When nothing matches, 1 is returned without touching the database, so a result of 1
        // means either no rows existed or one row was deleted. If the count fails,
        // Integer.MAX_VALUE passes this test and the delete is still attempted.
        if (getCountBySchid(sch_id) <= 0) {
            return 1;
        }
        int delstatus = 0;
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            if (db != null && db.isOpen()) {
                // delete returns the number of rows removed; for a schedule with three rows, this
                // returns 3. The result stays 0 when the database is null or closed, or when the
                // delete throws.
                delstatus = db.delete(TABLE_NAME, SCH_ID + " = " + sch_id, null);
            }
        } catch (Exception e) {
            BuglyManager.INSTANCE.uploadExceptionToBugly(e);
        }
        return delstatus;
    }

    /**
     * 删除有关该日程的所有本地开关
     */
    public int delAllFlagNew(int sch_id, SQLiteDatabase db) {
        // Same flow as delAllFlag, but both the count and the delete run on the handle passed in,
        // so they use the caller's connection.
        if (getCountBySchid(sch_id, db) <= 0) {
            return 1;
        }
        int delstatus = 0;
        try {
            if (db != null && db.isOpen()) {
                delstatus = db.delete(TABLE_NAME, SCH_ID + " = " + sch_id, null);
            }
        } catch (Exception e) {
            BuglyManager.INSTANCE.uploadExceptionToBugly(e);
        }
        return delstatus;
    }
}
