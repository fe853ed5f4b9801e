package cn.com.fensanix.vxia.appwidget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;

import cn.com.fensanix.vxia.util.WidgetUtils;

/**
 * The home-screen widget, 5x4. The host asks it to update; MyService draws it with the data it caches.
 */
public class MyAppWidgetProvider_5_4 extends AppWidgetProvider {

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        WidgetUtils.updateWidget(context, 1);
    }
}
