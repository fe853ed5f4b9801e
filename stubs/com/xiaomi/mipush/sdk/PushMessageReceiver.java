// Stand-in for Xiaomi MiPush's PushMessageReceiver: no Xiaomi push service sends it anything; a test delivers a notification as the MIUI system would, and its tap reaches onNotificationMessageClicked.
package com.xiaomi.mipush.sdk;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

public abstract class PushMessageReceiver extends BroadcastReceiver {
    public static final String ACTION_RECEIVE_MESSAGE = "com.xiaomi.mipush.RECEIVE_MESSAGE";

    @Override
    @SuppressWarnings("unchecked")
    public void onReceive(Context context, Intent intent) {
        if (ACTION_RECEIVE_MESSAGE.equals(intent.getAction())) {
            MiPushMessage message = new MiPushMessage();
            message.setExtra((Map<String, String>) intent.getSerializableExtra("extra"));
            onNotificationMessageClicked(context, message);
        }
    }

    /** The MIUI system's part: shows a pushed notification on the given channel; tapping it sends the message to the app's receiver. */
    public static void deliverNotification(Context context, int notifyId, String channelId, String title, String description, Map<String, String> extra) {
        Intent tap = new Intent(ACTION_RECEIVE_MESSAGE).setPackage(context.getPackageName()).putExtra("extra", new HashMap<>(extra));
        Notification notification = new Notification.Builder(context, channelId)
                .setSmallIcon(context.getApplicationInfo().icon)
                .setContentTitle(title)
                .setContentText(description)
                .setAutoCancel(true)
                .setContentIntent(PendingIntent.getBroadcast(context, notifyId, tap, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE))
                .build();
        context.getSystemService(NotificationManager.class).notify(notifyId, notification);
    }

    public void onNotificationMessageArrived(Context context, MiPushMessage message) {
    }

    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
    }

    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
    }
}
