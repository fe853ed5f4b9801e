/*
 * Fetches schedule and to-do lists for the home-screen widget from the app's content provider.
 * Each query puts its filters into the URI as query parameters. The result is read from a
 * serialized list in the cursor's extras Bundle, not from cursor rows. Both lookups return null
 * when the context is null, there is no cursor, the cursor has no extras, or anything throws, and
 * the cursor is closed in every case.
 */
package cn.com.fensanix.vxia.manager;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import cn.com.fensanix.vxia.bean.SchNewBean;

import java.util.ArrayList;

/**
 * 桌面小部件数据管理类
 *
 */
public enum AppWidgeDataManager {
    INSTANCE;

    /**
     * 根据日期 获取日历
     *
     * @param context
     * @param year
     * @param month
     * @param day
     * @return
     */
    public ArrayList<SchNewBean> getScheduleByDay(Context context, int year, int month, int day) {
        // Passes isend as 0 for callers that do not choose the completion filter.
        return getScheduleByDay(context, year, month, day, 0);
    }

    /**
     * 根据日期和是否已完成 获取日历
     *
     * @param context
     * @param year
     * @param month
     * @param day
     * @param isend
     * @return
     */
    public ArrayList<SchNewBean> getScheduleByDay(Context context, int year, int month, int day, int isend) {
        if (context == null) {
            return null;
        }
        Uri todouri;
        Cursor cimgs = null;
        ArrayList<SchNewBean> schNewBeanList;
        try {
            // The filters go in as plain integers, for example ...?year=Y&month=M&day=D&isend=1;
            // month is sent exactly as given, with no offset applied here.
            todouri = Uri.parse("content://cn.com.fensanix.vxia.MyContentProvider/SCHEDULELISTForAppWidge?year=" + year + "&month=" + month + "&day=" + day + "&isend=" + isend);
            cimgs = context.getContentResolver().query(todouri, null, null, null, null);
            schNewBeanList = null;
            if (cimgs != null) {
                Bundle bundle = cimgs.getExtras();
                if (bundle != null) {
                    // A value of another type stored under scheduleList fails this cast and is
                    // caught below, which returns null; a missing key also gives null.
                    schNewBeanList = (ArrayList<SchNewBean>) bundle.getSerializable("scheduleList");
                }
            }
        } catch (Exception e) {
            BuglyManager.INSTANCE.uploadExceptionToBugly(e);
            schNewBeanList = null;
        } finally {
            if (cimgs != null) {
                // The finally block releases the cursor even when reading the extras throws.
                cimgs.close();
            }
        }
        return schNewBeanList;
    }

    /**
     * 根据是否已完成获取待办数据
     *
     * @param context
     * @param isend
     * @return
     */
    public ArrayList<SchNewBean> getTodoAllListByisend(Context context, int isend) {
        if (context == null) {
            return null;
        }
        Uri todouri;
        Cursor cimgs = null;
        ArrayList<SchNewBean> schNewBeanList;
        try {
            todouri = Uri.parse("content://cn.com.fensanix.vxia.MyContentProvider/TODO2LISTForAppWidge?isend=" + isend);
            cimgs = context.getContentResolver().query(todouri, null, null, null, null);
            schNewBeanList = null;
            if (cimgs != null) {
                Bundle bundle = cimgs.getExtras();
                if (bundle != null) {
                    schNewBeanList = (ArrayList<SchNewBean>) bundle.getSerializable("todoList");
                }
            }
        } catch (Exception e) {
            BuglyManager.INSTANCE.uploadExceptionToBugly(e);
            schNewBeanList = null;
        } finally {
            if (cimgs != null) {
                cimgs.close();
            }
        }
        return schNewBeanList;
    }
}
