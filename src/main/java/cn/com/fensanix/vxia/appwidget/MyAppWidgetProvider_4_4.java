package cn.com.fensanix.vxia.appwidget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;

import cn.com.fensanix.vxia.util.WidgetUtils;

/**
 * The home-screen widget, 4x4. The host asks it to update; MyService draws it with the data it caches.
 */
public class MyAppWidgetProvider_4_4 extends AppWidgetProvider {

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        WidgetUtils.updateWidget(context, 1);
    }
}
