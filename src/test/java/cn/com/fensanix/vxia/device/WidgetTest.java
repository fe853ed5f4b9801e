/*
 * Drives a 4x4 home-screen widget end to end under Robolectric. An account with a 9:00 schedule
 * today is created, signed in and synced, then a widget instance is registered with the shadow
 * AppWidgetManager and configured through its style screen. After the style is confirmed, the next
 * started service is MyService, which runService runs by hand until MyApp holds today's list. rows
 * then reads the titles that WidgetGridService's factory would hand the launcher. A second
 * schedule, a sync and WidgetUtils.updateWidget repeat that path, and the widget's add button must
 * open MainActivity.
 */
package cn.com.fensanix.vxia.device;

import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.CountDownLatch;

import cn.com.fensanix.vxia.R;
import cn.com.fensanix.vxia.Stands;
import cn.com.fensanix.vxia.activity.MainActivity;
import cn.com.fensanix.vxia.appwidget.AppWidgeStyle_4_4_Activity;
import cn.com.fensanix.vxia.appwidget.MyAppWidgetProvider_4_4;
import cn.com.fensanix.vxia.appwidget.MyService;
import cn.com.fensanix.vxia.appwidget.WidgetGridService;
import cn.com.fensanix.vxia.base.MyApp;
import cn.com.fensanix.vxia.db.AppWidgetDao;
import cn.com.fensanix.vxia.manager.SyncDataManager;
import cn.com.fensanix.vxia.util.DateUtil;
import cn.com.fensanix.vxia.util.WidgetUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WidgetTest {

    /** A 4x4 widget is added and configured; it shows today's date and schedules, follows a schedule change, and its + opens the app. */
    @Test
    public void widgetShowsTodaysSchedulesAndFollowsChanges() throws Exception {
        // The account's JSON carries the user id that both schedules below are stored under.
        long me = Stands.account("13800001211", "pw1211", "插件用户").getLongValue("id");
        // Today at 09:00:00.000 local time, so the first schedule, 09:00 to 10:00 with 3600_000 ms
        // as one hour, falls on the day the widget shows.
        Calendar nine = Calendar.getInstance();
        nine.set(Calendar.HOUR_OF_DAY, 9);
        nine.set(Calendar.MINUTE, 0);
        nine.set(Calendar.SECOND, 0);
        nine.set(Calendar.MILLISECOND, 0);
        Stands.schedule(me, "晨会", nine.getTimeInMillis(), nine.getTimeInMillis() + 3600_000L);
        Stands.signIn("13800001211", "pw1211");
        Application app = RuntimeEnvironment.getApplication();
        // Waits for the first sync so the local data already holds 晨会 when the widget service
        // reads it.
        sync(app);

        AppWidgetManager manager = AppWidgetManager.getInstance(app);
        ShadowAppWidgetManager shadow = shadowOf(manager);
        // The widget id alone is not enough, so provider info is put for the same id to tie it to
        // the 4x4 provider's ComponentName.
        int id = shadow.createWidget(MyAppWidgetProvider_4_4.class, R.layout.appwidget_layout);
        AppWidgetProviderInfo info = new AppWidgetProviderInfo();
        info.provider = new ComponentName(app, MyAppWidgetProvider_4_4.class);
        shadow.putWidgetInfo(id, info);

        // The configure intent carries the new widget id, as a launcher would send it.
        Intent configure = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
        AppWidgeStyle_4_4_Activity style = Robolectric.buildActivity(AppWidgeStyle_4_4_Activity.class, configure).setup().get();
        android.widget.ImageView blue = style.findViewById(R.id.activity_chooseappwidgestyle_shuxinlan_imageview);
        // Waits until the style screen has given its shuxinlan image the clicked drawable, so its
        // setup has finished before another style is chosen.
        Stands.waitFor(() -> blue.getDrawable() != null
                && shadowOf(blue.getDrawable()).getCreatedFromResId() == R.drawable.activity_alarmsond_music_clicked);
        style.findViewById(R.id.activity_chooseappwidgestyle_jingdianhei_LinearLayout).performClick();
        style.absGetButtonRight().performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(style).getResultCode());
        // Confirming after a click on the jingdianhei row must finish with RESULT_OK and store
        // view type 3 for this widget id.
        assertEquals(3, new AppWidgetDao(app).getAppWidgetViewType(id));

        // Robolectric only records service starts, so the recorded MyService start is run by hand.
        runService(shadowOf(app).getNextStartedService());
        View widget = shadow.getViewFor(id);
        // The month label must read today as MM/dd, e.g. 03/07 on 7 March.
        assertEquals(new SimpleDateFormat("MM/dd").format(new Date()),
                ((TextView) widget.findViewById(R.id.widget_white_time_month_text)).getText().toString());
        assertEquals("晨会", rows(app, 1));

        // A schedule change: the new one is synced and the app refreshes its widgets.
        Stands.schedule(me, "午餐", nine.getTimeInMillis() + 3 * 3600_000L, nine.getTimeInMillis() + 4 * 3600_000L);
        // 午餐 runs 12:00 to 13:00, three and four hours after nine, so both schedules fall today;
        // the second sync stores it locally.
        sync(app);
        while (shadowOf(app).getNextStartedService() != null) ;
        WidgetUtils.updateWidget(app, 1);
        runService(shadowOf(app).getNextStartedService());
        assertEquals("晨会,午餐", rows(app, 2));

        widget = shadow.getViewFor(id);
        while (shadowOf(app).getNextStartedActivity() != null) ;
        widget.findViewById(R.id.widget_white_new_add_btn).performClick();
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("1", open.getStringExtra("widgetFrom"));
    }

    /**
     * Starts a schedule sync and blocks until the manager counts the latch down to zero.
     */
    private static void sync(Application app) throws Exception {
        CountDownLatch done = new CountDownLatch(1);
        SyncDataManager.getInstance().syncSchedule(app, done);
        Stands.waitFor(() -> done.getCount() == 0);
    }

    /**
     * Checks that the start is for MyService and drives it through create and onStartCommand with
     * start id 1. It then waits until MyApp holds a list under today's date key and its widget
     * action is 1.
     */
    private static void runService(Intent start) {
        assertNotNull(start);
        assertEquals(MyService.class.getName(), start.getComponent().getClassName());
        Robolectric.buildService(MyService.class, start).create().startCommand(0, 1);
        String today = DateUtil.formatToYYMMDD(Calendar.getInstance());
        Stands.waitFor(() -> MyApp.getMyApp().getAppwidgetSchDataList(today) != null && MyApp.getMyApp().getAppwidget_action() == 1);
    }

    /** The list rows the widget's grid service hands the home screen, as "title,title". */
    private static String rows(Application app, int count) {
        // onCreate is called before getCount, as a host would, so the factory has loaded its rows
        // before they are counted.
        RemoteViewsService.RemoteViewsFactory f = Robolectric.setupService(WidgetGridService.class).onGetViewFactory(new Intent());
        f.onCreate();
        assertEquals(count, f.getCount());
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < f.getCount(); i++) {
            RemoteViews rv = f.getViewAt(i);
            // Applying the RemoteViews inflates a real row under a throwaway FrameLayout so its
            // title TextView can be read; two rows give e.g. "晨会,午餐".
            View row = rv.apply(app, new FrameLayout(app));
            if (i > 0) sb.append(',');
            sb.append(((TextView) row.findViewById(R.id.sch_widget_title_textview)).getText());
        }
        return sb.toString();
    }
}
