/*
 * Keeps home-screen widgets current. getFromServerOneDay throttles a list_schedule request to at
 * most once per two hours, using a timestamp stored in MyPreference, and reacts to the reply only
 * when its status is 604, by reloading the session. updateWidget clears the app's cached widget
 * lists and then starts MyService once for each of the two providers, MyAppWidgetProvider_5_4 and
 * MyAppWidgetProvider_4_4, that has widgets placed.
 */
package cn.com.fensanix.vxia.util;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import cn.com.fensanix.vxia.appwidget.MyAppWidgetProvider_4_4;
import cn.com.fensanix.vxia.appwidget.MyAppWidgetProvider_5_4;
import cn.com.fensanix.vxia.appwidget.MyService;
import cn.com.fensanix.vxia.base.MyApp;
import cn.com.fensanix.vxia.cache.MyPreference;
import cn.com.fensanix.vxia.manager.BuglyManager;
import cn.com.fensanix.vxia.manager.LoginManager;
import cn.com.fensanix.vxia.server.ConnServer;
import cn.com.fensanix.vxia.servercallback.HttpCallBack;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

public class WidgetUtils {
    /**
     * With no stored timestamp and a network connection, it requests immediately. Afterwards it
     * requests only when the stored time is at least two hours old: stored 10:00 skips at 11:59
     * and requests at 12:00. Offline calls change nothing.
     */
    public static void getFromServerOneDay(Context context) {
        if (MyPreference.getInstance().getStringValue("widget_listsch_time") != null) {
            boolean isOnline = NetWorkUtil.netState(context);
            if (isOnline) {
                String listSchTime = MyPreference.getInstance().getStringValue("widget_listsch_time");
                // An unparseable stored value becomes 0, which is always at least two hours old,
                // so a request follows.
                long listSchLongTime = LongUtil.parseLong(listSchTime, 0L);
                // 1000*60*60*2 is 7,200,000 ms, which fits in an int.
                if (System.currentTimeMillis() - listSchLongTime >= 1000 * 60 * 60 * 2) {
                    // The timestamp is written before the request is sent, so a failed request
                    // still waits two hours before a retry.
                    MyPreference.getInstance().setStringValue("widget_listsch_time", String.valueOf(System.currentTimeMillis()));
                    getListSch(context);
                }
            }
        } else {
            boolean isOnline = NetWorkUtil.netState(context);
            if (isOnline) {
                MyPreference.getInstance().setStringValue("widget_listsch_time", String.valueOf(System.currentTimeMillis()));
                getListSch(context);
            }
        }
    }

    private static void getListSch(final Context context) {
        try {
            // Sends empty parameters and ignores every status except 604, which triggers
            // LoginManager.reLoadMySess with the captured context.
            ConnServer.getAsyncMySess(UrlUtil.getMysessUrl("list_schedule"), 10000, new ContentValues(),
                    new HttpCallBack() {
                        @Override
                        public void onMySuccess(String result) {
                            super.onMySuccess(result);
                            if (result != null) {
                                try {
                                    JSONObject resultObj = JSON.parseObject(result);
                                    String status = resultObj
                                            .getString("status");

                                    // A missing or non-numeric status makes Integer.valueOf throw;
                                    // this is caught and only logged.
                                    if (Integer.valueOf(status) == 604) {
                                        LoginManager.INSTANCE.reLoadMySess(context);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    });
        } catch (Exception e) {
            // Only failures while starting the request reach Bugly; errors in the callback are
            // just printed.
            BuglyManager.INSTANCE.uploadExceptionToBugly(e);
        }
    }

    public static void updateWidget(Context context, int refresh_from_schedule_fragment) {
        // A null context returns before the cached lists are touched.
        if (context == null) return;

        // Both cached widget lists are set to null before the services start, so whatever reads
        // them next finds no cached data.
        MyApp.getMyApp().setAppwidgetSchDataArrayMapList(null);
        MyApp.getMyApp().setAppwidgetToDoDataList(null);

        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);

        int[] tmp_appWidgetIds_5_4 = appWidgetManager.getAppWidgetIds(new ComponentName(context, MyAppWidgetProvider_5_4.class));
        if (tmp_appWidgetIds_5_4 != null && tmp_appWidgetIds_5_4.length > 0) {
            Intent tmp_Intent_MyService_5_4 = new Intent(context, MyService.class);
            tmp_Intent_MyService_5_4.putExtra("appWidgetIds", tmp_appWidgetIds_5_4);
            tmp_Intent_MyService_5_4.putExtra("is_5_4", true);
            // The view type extra is always 4 for both providers.
            tmp_Intent_MyService_5_4.putExtra("appwidget_viewtype_choose", 4);
            // Sends action 0 when refresh_from_schedule_fragment is 2 and 1 for any other value;
            // for example, 2 gives 0 and 1 gives 1.
            tmp_Intent_MyService_5_4.putExtra("appwidget_action_choose", (refresh_from_schedule_fragment == 2 ? 0 : 1));
            // From Android 8 (API 26), a background start must use startForegroundService, and the
            // service must then call startForeground within the platform's time limit.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context.startForegroundService(tmp_Intent_MyService_5_4);
            } else {
                context.startService(tmp_Intent_MyService_5_4);
            }
        }

        // Same as the block above, but with is_5_4 false; when both providers have widgets,
        // MyService is started twice with separate id arrays.
        int[] tmp_appWidgetIds_4_4 = appWidgetManager.getAppWidgetIds(new ComponentName(context, MyAppWidgetProvider_4_4.class));
        if (tmp_appWidgetIds_4_4 != null && tmp_appWidgetIds_4_4.length > 0) {
            Intent tmp_Intent_MyService_4_4 = new Intent(context, MyService.class);
            tmp_Intent_MyService_4_4.putExtra("appWidgetIds", tmp_appWidgetIds_4_4);
            tmp_Intent_MyService_4_4.putExtra("is_5_4", false);
            tmp_Intent_MyService_4_4.putExtra("appwidget_viewtype_choose", 4);
            tmp_Intent_MyService_4_4.putExtra("appwidget_action_choose", (refresh_from_schedule_fragment == 2 ? 0 : 1));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context.startForegroundService(tmp_Intent_MyService_4_4);
            } else {
                context.startService(tmp_Intent_MyService_4_4);
            }
        }
    }
}
