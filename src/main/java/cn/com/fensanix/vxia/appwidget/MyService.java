/*
 * Started service that redraws the given app widgets and refreshes the data they show.
 * onStartCommand takes widget ids, a style and an action from the intent, turns style 4 and action
 * 2 into each widget's stored values through AppWidgetDao, and builds one UpdateWidget per id.
 * loadData then fills MyApp's cached schedule or to-do list on a worker thread and posts message
 * 100. handler copies the choices into MyApp and tells AppWidgetManager that the widget_grid
 * collection changed. On Android O and later the service first goes to the foreground with a
 * silent low-importance channel.
 */
package cn.com.fensanix.vxia.appwidget;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import androidx.annotation.Nullable;
import androidx.collection.ArrayMap;
import androidx.core.app.NotificationCompat;

import cn.com.fensanix.vxia.R;
import cn.com.fensanix.vxia.base.MyApp;
import cn.com.fensanix.vxia.bean.SchNewBean;
import cn.com.fensanix.vxia.db.AppWidgetDao;
import cn.com.fensanix.vxia.manager.AppWidgeDataManager;
import cn.com.fensanix.vxia.manager.LoginManager;
import cn.com.fensanix.vxia.util.DateUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class MyService extends Service {
    /**
     * These four fields are shared by onStartCommand, the loadData thread and handler, and each
     * start overwrites them.
     */
    private AppWidgetManager appWidgetManager;
    private int[] appWidgetIds;
    private int appwidget_viewtype_choose;
    private int appwidget_action_choose;

    /**
     * Returning null means the service can only be started, not bound.
     */
    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        //此处返回null，绑定无效，只用于启动服务。
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {


        // A restarted sticky service can be given a null intent; it then does nothing and keeps
        // the default return value.
        if (intent == null) {
            return super.onStartCommand(intent, flags, startId);
        }

        // From O on, a service started with startService must call startForeground soon, so this
        // runs on every start; creating a channel whose id already exists does not create a second
        // one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String NOTIFICATION_CHANNEL_ID = "示例应用通知渠道1";
            String channelName = "示例应用";
            NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, channelName, NotificationManager.IMPORTANCE_LOW);
            notificationChannel.setDescription("示例应用桌面插件的通知");
            notificationChannel.enableVibration(false);
            notificationChannel.enableLights(false);//关灯(手机灯)
            notificationChannel.setSound(null, null);
            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(notificationChannel);
            NotificationCompat.Builder notification =
                    new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID);
            notification.B("");
            notification.C(1);
            notification.setVibrate(new long[]{0});
            notification.A("");
            notification.c0(1000);
            startForeground(1, notification.build());
        }
        appWidgetIds = intent.getIntArrayExtra("appWidgetIds");
        // Without ids nothing is redrawn, no data is loaded and handler never fires.
        if (appWidgetIds != null) {
            appwidget_viewtype_choose = intent.getIntExtra("appwidget_viewtype_choose", 1);
            appwidget_action_choose = intent.getIntExtra("appwidget_action_choose", 1);
            appWidgetManager = AppWidgetManager.getInstance(this);
            for (int i = 0; i < appWidgetIds.length; i++) {
                // Read again for each id because the lookups below overwrite the field, and a
                // lookup for one widget must not carry over to the next.
                appwidget_viewtype_choose = intent.getIntExtra("appwidget_viewtype_choose", 1);
                appwidget_action_choose = intent.getIntExtra("appwidget_action_choose", 1);
                // 4 means "use the style stored for this widget". The requested value is read again
                // for each id, so every widget is looked up on its own.
                if (appwidget_viewtype_choose == 4) {
                    AppWidgetDao appWidgetDao = new AppWidgetDao(MyService.this);
                    appwidget_viewtype_choose = appWidgetDao.getAppWidgetViewType(appWidgetIds[i]);
                }
                // 2 means "use the stored action", and it is looked up for each id the same way.
                if (appwidget_action_choose == 2) {
                    AppWidgetDao appWidgetDao = new AppWidgetDao(MyService.this);
                    appwidget_action_choose = appWidgetDao.getAppWidgetAction(appWidgetIds[i]);
                }
                // Each widget gets its own UpdateWidget with the action and style resolved for
                // that id.
                new UpdateWidget(MyService.this, new int[]{appWidgetIds[i]}, appWidgetManager, appwidget_action_choose, appwidget_viewtype_choose);
            }
            // Runs once after the loop, so it sees the action and style resolved for the last id.
            loadData();
        }


        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Logged in with action 1, it loads today's schedule, but only when MyApp has no list for
     * today's date key yet. Action 0 loads the to-do list only when none is cached. Any other
     * action, or a logged-out user, clears both caches.
     */
    private void loadData() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean isLogin = LoginManager.INSTANCE.isLoginedForRemote(MyService.this);
                if (isLogin) {
                    if (appwidget_action_choose == 1) {
                        ArrayList<SchNewBean> schNewlyBeanList = null;
                        Calendar calendar = Calendar.getInstance();
                        String dataTime = DateUtil.formatToYYMMDD(Calendar.getInstance());
                        if (MyApp.getMyApp().getAppwidgetSchDataList(dataTime) == null) {
                            // Calendar.MONTH starts at 0, so March gives 2 and 3 is passed.
                            schNewlyBeanList = AppWidgeDataManager.INSTANCE.getScheduleByDay(MyService.this, calendar.get(Calendar.YEAR), (calendar.get(Calendar.MONTH) + 1), calendar.get(Calendar.DAY_OF_MONTH));
                            // A null result is stored as an empty list, so today counts as loaded
                            // and is not fetched again.
                            if (schNewlyBeanList == null) {
                                schNewlyBeanList = new ArrayList<SchNewBean>();
                            }
                            // A new one-entry map replaces the whole cache, which drops the lists
                            // for earlier days.
                            ArrayMap<String, List<SchNewBean>> schDataArrayMapList = new ArrayMap<String, List<SchNewBean>>();
                            schDataArrayMapList.put(dataTime, schNewlyBeanList);
                            MyApp.getMyApp().setAppwidgetSchDataArrayMapList(schDataArrayMapList);
                        }
                    } else if (appwidget_action_choose == 0) {
                        ArrayList<SchNewBean> schNewlyBeanList = null;

                        if (MyApp.getMyApp().getAppwidgetToDoDataList() == null) {
                            schNewlyBeanList = AppWidgeDataManager.INSTANCE.getTodoAllListByisend(MyService.this, 1);
                            if (schNewlyBeanList == null) {
                                schNewlyBeanList = new ArrayList<SchNewBean>();
                            }
                            MyApp.getMyApp().setAppwidgetToDoDataList(schNewlyBeanList);
                        }
                    } else {
                        MyApp.getMyApp().setAppwidgetSchDataArrayMapList(null);
                        MyApp.getMyApp().setAppwidgetToDoDataList(null);
                    }
                } else {
                    MyApp.getMyApp().setAppwidgetSchDataArrayMapList(null);
                    MyApp.getMyApp().setAppwidgetToDoDataList(null);
                }
                // Message 100 is sent on every path, so the widgets are refreshed even after the
                // caches are cleared.
                if (handler != null) {
                    handler.sendEmptyMessage(100);
                }
            }
        }).start();

    }

    /**
     * A Handler built without a Looper uses the thread that creates the service, which is the main
     * thread, so handleMessage runs there.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 100) {
                MyApp.getMyApp().setAppwidget_action(appwidget_action_choose);
                MyApp.getMyApp().setAppwidget_viewType(appwidget_viewtype_choose);
                // This makes the collection under widget_grid in every started widget reload its
                // items from the MyApp caches just set.
                appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetIds, R.id.widget_grid);
                // Before O the service stops once the refresh is sent; from O on it stays in the
                // foreground.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                    stopSelf();
                }
            }
        }
    };
}
