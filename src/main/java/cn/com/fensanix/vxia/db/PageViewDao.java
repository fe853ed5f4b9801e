/*
 * Stores and reads page view records in the page_view_log SQLite table, using the shared helper
 * from DbOpenHelper.getInstance(). savePageView inserts one row per PageViewBean, and
 * getPageViewList reads the whole table back into beans that carry their pkid. delOneById removes
 * a row by that pkid, so a caller can read the records, handle them, and then delete each one.
 * Each of the three data methods catches its own exceptions and reports them to BuglyManager
 * instead of throwing.
 */
package cn.com.fensanix.vxia.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.com.fensanix.vxia.bean.PageViewBean;
import cn.com.fensanix.vxia.manager.BuglyManager;

import java.util.ArrayList;
import java.util.List;

public class PageViewDao {
    private DbOpenHelper dbHelper;
    public static final String TABLE_NAME = "page_view_log";
    /**
     * Column names of page_view_log, used as the ContentValues keys on insert and as the column
     * lookups when reading.
     */
    public static final String PKID = "pkid";
    public static final String PAGE_NAME = "page_name";
    public static final String PB_MS = "pb_ms";
    public static final String PE_MS = "pe_ms";
    public static final String PAGE_LOG = "page_log";

    public PageViewDao(Context context) {
        dbHelper = DbOpenHelper.getInstance();
    }

    /**
     * 删除一条
     */
    public void delOneById(int pkid) {
        // Binds pkid as the single ? argument. If no row has that pkid, nothing is deleted and no
        // error is raised.
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            if (db != null && db.isOpen()) {
                db.delete(TABLE_NAME, PKID + " = ?", new String[]{String.valueOf(pkid)});
            }
        } catch (Exception e) {
            BuglyManager.INSTANCE.uploadExceptionToBugly(e);
        }
    }
    /**
     * 保存页面日志
     */
    public void savePageView(PageViewBean vBean) {
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            if (db != null && db.isOpen()) {
                ContentValues values = new ContentValues();

                // Null strings and zero timestamps are left out of the insert, so those columns
                // take the table's default (NULL if none is defined). A bean with pb_ms 0 is
                // therefore stored the same way as one with no start time at all.
                if (vBean.getPage_name() != null) {
                    values.put(PAGE_NAME, vBean.getPage_name());
                }
                if (vBean.getPb_ms() != 0) {
                    values.put(PB_MS, vBean.getPb_ms());
                }
                if (vBean.getPe_ms() != 0) {
                    values.put(PE_MS, vBean.getPe_ms());
                }
                if (vBean.getPage_log() != null) {
                    values.put(PAGE_LOG, vBean.getPage_log());
                }
                db.insert(TABLE_NAME, "", values);
            }
        } catch (Exception e) {
            BuglyManager.INSTANCE.uploadExceptionToBugly(e);
        }
    }

    /**
     * 获取所有页面日志
     */
    public List<PageViewBean> getPageViewList() {
        Cursor cursor = null;
        List<PageViewBean> vBeanList = new ArrayList<>();
        try {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            if (db != null && db.isOpen()) {
                cursor = db.rawQuery("select * from " + TABLE_NAME, null);
                // Rows come back in whatever order SQLite returns them, because the query has no
                // ORDER BY.
                while (cursor.moveToNext()) {
                    int pkidVal = cursor.getInt(cursor.getColumnIndex(PKID));
                    String pageName = cursor.getString(cursor.getColumnIndex(PAGE_NAME));
                    long pbMs = cursor.getLong(cursor.getColumnIndex(PB_MS));
                    long peMs = cursor.getLong(cursor.getColumnIndex(PE_MS));
                    String pageLog = cursor.getString(cursor.getColumnIndex(PAGE_LOG));

                    PageViewBean vBean = new PageViewBean();
                    vBean.setPkid(pkidVal);
                    vBean.setPage_name(pageName);
                    vBean.setPb_ms(pbMs);
                    vBean.setPe_ms(peMs);
                    vBean.setPage_log(pageLog);

                    vBeanList.add(vBean);
                }
                cursor.close();
            }
        } catch (Exception e) {
            // On failure, the rows read so far stay in the list, so the caller may get a partial
            // list. A null or closed database gives an empty list.
            if (cursor != null) {
                cursor.close();
            }
            BuglyManager.INSTANCE.uploadExceptionToBugly(e);
        }

        return vBeanList;
    }

}
