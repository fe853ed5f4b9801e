/*
 * Keeps a view-type code and an action code for each app widget id in one SQLite table, reached
 * through the helper from CommonDbHelpper.getInstance. saveAppWidgetViewType writes a whole row,
 * and the three getters look that row up by id and read one or both codes. Each getter falls back
 * to defaults (action Widget_ACTION_SCH, view type Widget_TYPE_BULE) when no row matches, when the
 * database is null or closed, or when a query throws. Exceptions are sent to BuglyManager rather
 * than thrown, so callers always get a value back.
 */
package cn.com.fensanix.vxia.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.com.fensanix.vxia.manager.BuglyManager;

public class AppWidgetDao {

    public static final String TABLE_NAME = "app_widget_table";
    public static final String APPWIDGET_ID = "appwidget_id";
    public static final String APPWIDGET_VIEW_TYPE = "appwidget_view_type";
    public static final String APPWIDGET_ACTION = "appwidget_action";

    public static final String  LARGEWIDGETBG = "LARGEWIDGETBG";
    public static final String  SMALLWIDGETBG = "SMALLWIDGETBG";
    public static final String  WIDGETREFRESH = "WIDGETREFRESH";
    public static final String  LARGEWIDGETSELECT = "LARGEWIDGETSELECT";
    public static final String  SMALLWIDGETSELECT = "SMALLWIDGETSELECT";

    /**
     * Action codes stored in APPWIDGET_ACTION; the getters return Widget_ACTION_SCH (1) when
     * nothing is stored.
     */
    public static final int Widget_ACTION_TODO = 0;
    public static final int Widget_ACTION_SCH = 1;
    public static final int Widget_ACTION_UNKNOWN = 2;

    /**
     * View-type codes stored in APPWIDGET_VIEW_TYPE; Widget_TYPE_BULE (1) is the default the
     * getters return.
     */
    public static final int Widget_TYPE_BULE = 1;
    public static final int Widget_TYPE_WHITE = 2;
    public static final int Widget_TYPE_BLACK = 3;
    public static final int Widget_TYPE_UNKNOWN = 4;

    /**
     * Taken from CommonDbHelpper.getInstance rather than built for each DAO, so DAOs created from
     * any Context go through the same factory.
     */
    private CommonDbHelpper dbHelper;

    public AppWidgetDao(Context context) {
        this.dbHelper = CommonDbHelpper.getInstance(context);
    }

    public int getAppWidgetAction(int appWidgetId) {
        int appWidgetAction = Widget_ACTION_SCH;
        Cursor cursor = null;
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            if (null != db && db.isOpen()) {
                // The id is placed in the SQL as a quoted literal, e.g. id 42 gives "select * from
                // app_widget_table where appwidget_id = '42'".
                String sql = "select * from " + TABLE_NAME + " where " + APPWIDGET_ID + " = '" + appWidgetId
                    + "'";
                cursor = db.rawQuery(sql, null);

                // Only the first matching row is read; if none matches, the default set above is
                // returned unchanged.
                if (cursor.moveToNext()) {
                    appWidgetAction = cursor.getInt(cursor.getColumnIndex(APPWIDGET_ACTION));
                }
                cursor.close();

            }
        } catch (Exception e) {
            // Closes a cursor that was opened before the failure, e.g. when reading a column
            // throws.
            if (cursor != null) {
                cursor.close();
            }
            BuglyManager.INSTANCE.uploadExceptionToBugly(e);

        }
        return appWidgetAction;
    }

    public int[] getAppWidgetActionAndViewType(int appWidgetId) {
        int appWidgetAction = Widget_ACTION_SCH;
        int appWidgetViewType = Widget_TYPE_BULE;
        // Index 0 holds the action and index 1 the view type; both are overwritten together only
        // when a row exists, so a missing id yields {1, 1}.
        int[] resurt = {appWidgetAction,appWidgetViewType};
        Cursor cursor = null;
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            if (null != db && db.isOpen()) {
                String sql = "select * from " + TABLE_NAME + " where " + APPWIDGET_ID + " = '" + appWidgetId
                    + "'";
                cursor = db.rawQuery(sql, null);

                if (cursor.moveToNext()) {
                    appWidgetAction = cursor.getInt(cursor.getColumnIndex(APPWIDGET_ACTION));
                    appWidgetViewType = cursor.getInt(cursor.getColumnIndex(APPWIDGET_VIEW_TYPE));
                    resurt[0] = appWidgetAction;
                    resurt[1] = appWidgetViewType;
                }
                cursor.close();

            }
        } catch (Exception e) {
            if (cursor != null) {
                cursor.close();
            }
            BuglyManager.INSTANCE.uploadExceptionToBugly(e);

        }
        return resurt;
    }

    public int getAppWidgetViewType(int appWidgetId) {
        int appWidgetViewType = Widget_TYPE_BULE;
        Cursor cursor = null;
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            if (null != db && db.isOpen()) {
                String sql = "select * from " + TABLE_NAME + " where " + APPWIDGET_ID + " = '" + appWidgetId
                    + "'";
                cursor = db.rawQuery(sql, null);

                if (cursor.moveToNext()) {
                    appWidgetViewType = cursor.getInt(cursor.getColumnIndex(APPWIDGET_VIEW_TYPE));
                }
                cursor.close();

            }
        } catch (Exception e) {
            if (cursor != null) {
                cursor.close();
            }
            BuglyManager.INSTANCE.uploadExceptionToBugly(e);

        }
        return appWidgetViewType;
    }

    /**
     * 保存AppWidget页面id和id的值
     *
     * @param appwidgetId 页面ID
     * @param viewType    样式
     * @param action      动作
     */
    public synchronized long saveAppWidgetViewType(int appwidgetId, int viewType,
        int action) {

        try {
            // The method is synchronized on this DAO instance, so saves through one instance do
            // not overlap, but separate AppWidgetDao objects are not locked against each other.
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            if (null != db && db.isOpen()) {
                ContentValues values = new ContentValues();
                values.put(APPWIDGET_ID, appwidgetId);
                values.put(APPWIDGET_VIEW_TYPE, viewType);
                values.put(APPWIDGET_ACTION, action);
                // SQLite's replace deletes any row that conflicts on a unique key before
                // inserting, so a repeated save for the same id overwrites its view type and
                // action when that column is unique.
                db.replace(TABLE_NAME, null, values);
            }
        } catch (Exception e) {
            BuglyManager.INSTANCE.uploadExceptionToBugly(e);

        }

        return -1;
    }

}
