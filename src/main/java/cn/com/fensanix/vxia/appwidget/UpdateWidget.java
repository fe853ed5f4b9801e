/*
 * Builds and pushes the RemoteViews for a set of home-screen widgets of the same kind, all from
 * the constructor. For each id in the array it binds tap actions, picks theme drawables and
 * colours from appwidget_viewtype_choose, fills the date text, switches the highlighted tab and
 * empty-state text from appwidget_action_choose, and attaches a collection adapter for the grid.
 * One RemoteViews instance is shared across the loop, so anything set for one widget stays set for
 * the next unless it is overwritten. baseRequestCode and currentAppWidgetId hold per-pass state
 * that the helper methods read, so those helpers give the right result only inside the loop, after
 * both are assigned.
 */
package cn.com.fensanix.vxia.appwidget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.view.View;
import android.widget.RemoteViews;

import androidx.core.content.ContextCompat;
import cn.com.fensanix.vxia.R;
import cn.com.fensanix.vxia.activity.MainActivity;
import cn.com.fensanix.vxia.util.DateUtil;

/**
 * 单独更新视图
 */
public class UpdateWidget{

    private AppWidgetManager  appWidgetManager;//管理器
    private RemoteViews remoteViews;
    private Context context;
    /**
     * Every widget id to update; the whole array is also put into each service intent, so one tap
     * hands all of them back to MyService.
     */
    private int[] appWidgetIds;
    /**
     * Selected tab mode: 0 and 1 each have their own branch in UpdateWidgetView; the refresh
     * button forwards it unchanged.
     */
    private int appwidget_action_choose;
    /**
     * Theme selector: 2 and 3 choose their own drawable sets, and any other value falls to the
     * default branch; every service button forwards it.
     */
    private int appwidget_viewtype_choose;
    /**
     * Start of the block of ten request codes owned by the widget being processed; it is rewritten
     * to appWidgetId * 10 on each loop pass, so this 0 is only seen before the first pass.
     */
    private int baseRequestCode = 0;
    /**
     * The widget currently handled in UpdateWidgetView.
     */
    private int currentAppWidgetId;

    public UpdateWidget(Context context, int[] appWidgetIds, AppWidgetManager appWidgetManager, int appwidget_action_choose, int appwidget_viewtype_choose ) {
        this.context = context;
        this.appWidgetIds   = appWidgetIds;
        this.appWidgetManager   = appWidgetManager;
        this.appwidget_action_choose   = appwidget_action_choose;
        this.appwidget_viewtype_choose   = appwidget_viewtype_choose;

        // Inflated from appwidget_layout once, before the update call below, which writes into it.
        remoteViews = new RemoteViews( context.getPackageName(), R.layout.appwidget_layout);//实例化RemoteViews

        // Runs the whole update from the constructor, so creating an instance is enough to refresh
        // the widgets; an empty id array leaves them untouched.
        UpdateWidgetView();

    }

    /**
     * Add-button intent for mode 1: opens MainActivity with widgetFrom "1" on offset 8 of the
     * current widget's block. It reads baseRequestCode, so it only gets the right code when called
     * inside the loop.
     */
    private PendingIntent getSchIntent(Context context) {
        Intent intent = new Intent();
        intent.putExtra("widgetFrom", "1");
        intent.setClass(context, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        // With FLAG_UPDATE_CURRENT, an existing PendingIntent with the same request code and an
        // equal intent has its extras replaced instead of a new one being made. Extras alone do
        // not make PendingIntents differ, so the distinct offsets are what keep each button's
        // intent separate.
        return PendingIntent.getActivity(context, baseRequestCode + 8,
                intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }



    /**
     * Counterpart of getSchIntent for mode 0: widgetFrom "5" on offset 7.
     */
    private PendingIntent getTodo2Intent(Context context) {
        Intent intent = new Intent();
        intent.putExtra("widgetFrom", "5");
        intent.setClass(context, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        return PendingIntent.getActivity(context, baseRequestCode + 7,
                intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    //绑定网格列表的数据源和点击模板
    private void showGridInfo(){

        // Grid contents come from WidgetGridService, and the whole id array is put in the extra.
        Intent intent = new Intent(context, WidgetGridService.class);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetIds);
        remoteViews.setRemoteAdapter(R.id.widget_grid, intent);
        Intent clickIntent = new Intent(context, MainActivity.class);
        clickIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // Template on offset 6; tapping a grid cell launches through this template, completed by
        // that cell's own fill-in intent.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, baseRequestCode + 6, clickIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        remoteViews.setPendingIntentTemplate(R.id.widget_grid, pendingIntent);
        // Pushes the views to the current widget, including the adapter just set; UpdateWidgetView
        // pushes the same views again right after this returns.
        appWidgetManager.updateAppWidget(currentAppWidgetId, remoteViews);
    }


    /**
     * 以下是Widget的按钮等View的事件绑定
     */
    public void  UpdateWidgetView() {
        //更新同类型的所有widget按钮样式
        for (int appWidgetId : appWidgetIds) {

            // 设置各个按钮的点击事件,baseRequestCode 通过进入的appWidgeId自动获取再放大10倍
            baseRequestCode = appWidgetId * 10;
            // Read by showGridInfo, which takes no id parameter.
            currentAppWidgetId = appWidgetId;

            //请求不同接口
            Intent notIntent = new Intent(context, MyService.class);
            // Offsets 1 and 2 go to the tab buttons and 3 to refresh. For widget id 37,
            // baseRequestCode is 370, so these use 371, 372 and 373, while 374 to 378 go to the
            // voice, settings, grid template, mode-0 add and mode-1 add intents.
            notIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds);//AppWidgetProvider list
            notIntent.putExtra("appwidget_viewtype_choose", appwidget_viewtype_choose);//背景样式
            // Fixed at 1, not the current mode: tapping this icon asks MyService for mode 1
            // whatever mode is showing.
            notIntent.putExtra("appwidget_action_choose", 1);//日程
            PendingIntent pendingIntent;
            // From Android O, a service started through getForegroundService must call
            // startForeground soon after it starts, or the system stops the app; older versions
            // use a plain service start.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
                pendingIntent = PendingIntent.getForegroundService(context, baseRequestCode + 1, notIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            } else {
                pendingIntent = PendingIntent.getService(context, baseRequestCode + 1, notIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            }
            remoteViews.setOnClickPendingIntent(R.id.widget_white_sch_imageview, pendingIntent);

            //请求不同接口
            Intent notIntent5 = new Intent(context, MyService.class);
            notIntent5.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds);//AppWidgetProvider list
            notIntent5.putExtra("appwidget_viewtype_choose", appwidget_viewtype_choose);//背景样式
            // Fixed at 0, the counterpart of the schedule tab intent above.
            notIntent5.putExtra("appwidget_action_choose", 0);//待办
            PendingIntent pendingIntent5;
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
                pendingIntent5 = PendingIntent.getForegroundService(context, baseRequestCode + 2, notIntent5, PendingIntent.FLAG_UPDATE_CURRENT);
            } else {
                pendingIntent5 = PendingIntent.getService(context, baseRequestCode + 2, notIntent5, PendingIntent.FLAG_UPDATE_CURRENT);
            }
            remoteViews.setOnClickPendingIntent(R.id.widget_todo_imageview, pendingIntent5);


            //刷新点击事件
            Intent intent = new Intent(context, MyService.class);
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds);
            intent.putExtra("appwidget_viewtype_choose", appwidget_viewtype_choose);//背景样式
            // Refresh keeps whatever mode is current.
            intent.putExtra("appwidget_action_choose", appwidget_action_choose);
            PendingIntent pendingIntent1;
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
                pendingIntent1 = PendingIntent.getForegroundService(context, baseRequestCode + 3, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            } else {
                pendingIntent1 = PendingIntent.getService(context, baseRequestCode + 3, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            }
            remoteViews.setOnClickPendingIntent(R.id.widget_white_new_refresh_btn, pendingIntent1);


            Intent intent2 = new Intent();
            // Only this widget's own id is passed, so the settings screen acts on one widget.
            intent2.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
            intent2.setClass(context, AppWidgeStyle_5_4_Activity.class);
            PendingIntent pendingIntent2 = PendingIntent.getActivity(context, baseRequestCode + 5,
                    intent2, PendingIntent.FLAG_UPDATE_CURRENT);
            remoteViews.setOnClickPendingIntent(R.id.widget_white_set_btn, pendingIntent2);


            //根据颜色主题变换图标
            if (appwidget_viewtype_choose == 2) {
                // Theme 2: white-named backgrounds and button drawables, with color_4a4a4a text on
                // the date and empty-state views.
                remoteViews.setImageViewResource(R.id.widget_backgroud_imageview, R.drawable.widget_left_white_shape_bg);
                remoteViews.setImageViewResource(R.id.widget_listview_bg, R.drawable.widget_white_shape_bg);
                remoteViews.setImageViewResource(R.id.widget_white_sch_circle_iamgeview, R.drawable.widget_white_circle);
                remoteViews.setImageViewResource(R.id.widget_white_todo_circle_iamgeview, R.drawable.widget_white_circle);

                remoteViews.setImageViewResource(R.id.widget_white_new_voice_btn, R.drawable.widget_white_sch_add);
                remoteViews.setImageViewResource(R.id.widget_white_new_add_btn, R.drawable.widget_new_add_white_bg);
                remoteViews.setImageViewResource(R.id.widget_white_set_btn, R.drawable.widget_white_set_bg);
                remoteViews.setImageViewResource(R.id.widget_white_new_refresh_btn, R.drawable.widget_white_refresh_bg);

                remoteViews.setTextColor(R.id.widget_white_time_month_text, ContextCompat.getColor(context, R.color.color_4a4a4a));
                remoteViews.setTextColor(R.id.widget_white_time_week_text, ContextCompat.getColor(context, R.color.color_4a4a4a));
                remoteViews.setTextColor(R.id.widget_white_nodata_view, ContextCompat.getColor(context, R.color.color_4a4a4a));

            } else if (appwidget_viewtype_choose == 3) {
                // Theme 3: black-named drawables and white text on all three text views.
                remoteViews.setImageViewResource(R.id.widget_backgroud_imageview, R.drawable.widget_left_black_shape_bg);
                remoteViews.setImageViewResource(R.id.widget_listview_bg, R.drawable.widget_black_shape_bg);
                remoteViews.setImageViewResource(R.id.widget_white_sch_circle_iamgeview, R.drawable.widget_white_black_circle);
                remoteViews.setImageViewResource(R.id.widget_white_todo_circle_iamgeview, R.drawable.widget_white_black_circle);

                remoteViews.setImageViewResource(R.id.widget_white_new_voice_btn, R.drawable.widget_black_sch_add);
                remoteViews.setImageViewResource(R.id.widget_white_new_add_btn, R.drawable.widget_new_add_black_bg);
                remoteViews.setImageViewResource(R.id.widget_white_set_btn, R.drawable.widget_black_set_bg);
                remoteViews.setImageViewResource(R.id.widget_white_new_refresh_btn, R.drawable.widget_black_refresh_bg);

                remoteViews.setTextColor(R.id.widget_white_time_month_text, ContextCompat.getColor(context, R.color.white));
                remoteViews.setTextColor(R.id.widget_white_time_week_text, ContextCompat.getColor(context, R.color.white));
                remoteViews.setTextColor(R.id.widget_white_nodata_view, ContextCompat.getColor(context, R.color.white));

            } else {
                //默认是蓝色背景
                remoteViews.setImageViewResource(R.id.widget_backgroud_imageview, R.drawable.widget_blue_shape_bg);
                // Any other theme value: blue-named backgrounds, white date text and color_4a4a4a
                // empty-state text.
                remoteViews.setImageViewResource(R.id.widget_listview_bg, R.drawable.widget_blue_white_shape_bg);
                remoteViews.setImageViewResource(R.id.widget_white_sch_circle_iamgeview, R.drawable.widget_blue_circle);
                remoteViews.setImageViewResource(R.id.widget_white_todo_circle_iamgeview, R.drawable.widget_blue_circle);

                remoteViews.setImageViewResource(R.id.widget_white_new_voice_btn, R.drawable.widget_black_sch_add);
                remoteViews.setImageViewResource(R.id.widget_white_new_add_btn, R.drawable.widget_new_add_blue_bg);
                remoteViews.setImageViewResource(R.id.widget_white_set_btn, R.drawable.widget_black_set_bg);
                remoteViews.setImageViewResource(R.id.widget_white_new_refresh_btn, R.drawable.widget_black_refresh_bg);

                remoteViews.setTextColor(R.id.widget_white_time_month_text, ContextCompat.getColor(context, R.color.white));
                remoteViews.setTextColor(R.id.widget_white_time_week_text, ContextCompat.getColor(context, R.color.white));

                remoteViews.setTextColor(R.id.widget_white_nodata_view, ContextCompat.getColor(context, R.color.color_4a4a4a));

            }

            // One timestamp feeds both texts, so the "MM/dd" and "E" strings come from the same
            // instant.
            long currentTimeMillis = System.currentTimeMillis();
            remoteViews.setTextViewText(R.id.widget_white_time_month_text, DateUtil.longToString(currentTimeMillis, "MM/dd"));
            remoteViews.setTextViewText(R.id.widget_white_time_week_text, DateUtil.longToString(currentTimeMillis, "E"));

            // Neither branch runs for modes other than 0 or 1, so the tab icons, empty text and
            // add and voice clicks keep whatever the shared RemoteViews already held.
            if (appwidget_action_choose == 0) {
                // Mode 0: the circle behind the second tab is shown, the first is hidden, and the
                // tab icons are swapped to match.
                remoteViews.setViewVisibility(R.id.widget_white_sch_circle_iamgeview, View.INVISIBLE);
                remoteViews.setViewVisibility(R.id.widget_white_todo_circle_iamgeview, View.VISIBLE);
                remoteViews.setImageViewResource(R.id.widget_white_sch_imageview, R.drawable.widget_blue_sch_no_select);
                remoteViews.setImageViewResource(R.id.widget_todo_imageview, R.drawable.widget_blue_todo_select);


                // Empty-state text for mode 0; setEmptyView makes the grid show that view whenever
                // its adapter has no items.
                remoteViews.setTextViewText(R.id.widget_white_nodata_view, "\u6682\u65e0\u5f85\u529e");
                remoteViews.setEmptyView(R.id.widget_grid, R.id.widget_white_nodata_view);

                //顶部加号点击事件
                remoteViews.setOnClickPendingIntent(R.id.widget_white_new_add_btn, getTodo2Intent(context));

                //语音录入按钮点击事件
                Intent intent3 = new Intent();
                // Voice button on offset 4 with widgetFrom "20". Mode 1 uses the same offset with
                // "2", and the two MainActivity intents are equal apart from extras, so
                // FLAG_UPDATE_CURRENT just swaps the extra.
                intent3.putExtra("widgetFrom", "20");
                intent3.setClass(context, MainActivity.class);
                intent3.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                PendingIntent pendingIntent4 = PendingIntent.getActivity(context, baseRequestCode + 4,
                        intent3, PendingIntent.FLAG_UPDATE_CURRENT);
                remoteViews.setOnClickPendingIntent(R.id.widget_white_new_voice_btn, pendingIntent4);


            } else if (appwidget_action_choose == 1) {
                // Mode 1 mirrors mode 0: the first circle is shown, the second is hidden, and the
                // tab icons are swapped the other way.
                remoteViews.setViewVisibility(R.id.widget_white_sch_circle_iamgeview, View.VISIBLE);
                remoteViews.setViewVisibility(R.id.widget_white_todo_circle_iamgeview, View.INVISIBLE);
                remoteViews.setImageViewResource(R.id.widget_white_sch_imageview, R.drawable.widget_blue_sch_select);
                remoteViews.setImageViewResource(R.id.widget_todo_imageview, R.drawable.widget_blue_todo_no_select);


                // Mode 1's own empty-state text, shown by the grid when it has no items.
                remoteViews.setTextViewText(R.id.widget_white_nodata_view, "\u6682\u65e0\u65e5\u7a0b");
                remoteViews.setEmptyView(R.id.widget_grid, R.id.widget_white_nodata_view);
                // The add button opens MainActivity through offset 8 of this widget's block.
                remoteViews.setOnClickPendingIntent(R.id.widget_white_new_add_btn, getSchIntent(context));

                //语音录入按钮点击事件
                Intent intent3 = new Intent();
                intent3.putExtra("widgetFrom", "2");
                intent3.setClass(context, MainActivity.class);
                intent3.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                PendingIntent pendingIntent4 = PendingIntent.getActivity(context, baseRequestCode + 4,
                        intent3, PendingIntent.FLAG_UPDATE_CURRENT);
                remoteViews.setOnClickPendingIntent(R.id.widget_white_new_voice_btn, pendingIntent4);
            }
            // Must run after baseRequestCode is set, because its click template uses offset 6 of
            // the current widget's block. It also pushes the views to the current widget.
            showGridInfo();

            // Second push for this widget, carrying the same views that showGridInfo just sent.
            appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
        }

    }
}
