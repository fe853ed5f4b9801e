// Stand-in for AndroidX NotificationCompat: its Builder hands on to the framework Notification.Builder.
package androidx.core.app;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;

public class NotificationCompat {
    public static class Builder {
        private final Notification.Builder mBuilder;

        /** Without a channel id, as in the library: on API 26+ the system drops such notifications. */
        @Deprecated
        @SuppressWarnings("deprecation")
        public Builder(Context context) {
            mBuilder = new Notification.Builder(context);
        }

        public Builder(Context context, String channelId) {
            mBuilder = new Notification.Builder(context, channelId);
        }

        public Builder setSmallIcon(int icon) {
            mBuilder.setSmallIcon(icon);
            return this;
        }

        public Builder setContentTitle(CharSequence title) {
            mBuilder.setContentTitle(title);
            return this;
        }

        public Builder setContentText(CharSequence text) {
            mBuilder.setContentText(text);
            return this;
        }

        public Builder setTicker(CharSequence tickerText) {
            mBuilder.setTicker(tickerText);
            return this;
        }

        public Builder setAutoCancel(boolean autoCancel) {
            mBuilder.setAutoCancel(autoCancel);
            return this;
        }

        @SuppressWarnings("deprecation")
        public Builder setPriority(int priority) {
            mBuilder.setPriority(priority);
            return this;
        }

        @SuppressWarnings("deprecation")
        public Builder setLights(int argb, int onMs, int offMs) {
            mBuilder.setLights(argb, onMs, offMs);
            return this;
        }

        @SuppressWarnings("deprecation")
        public Builder setVibrate(long[] pattern) {
            mBuilder.setVibrate(pattern);
            return this;
        }

        public Builder setContentIntent(PendingIntent intent) {
            mBuilder.setContentIntent(intent);
            return this;
        }

        // The next four keep the caller's obfuscated names (MyService); the real names are not plain
        // from the calls. Judged from their arguments: A = content text, B = content title,
        // C = priority, c0 = timeout after the given milliseconds.
        public Builder A(CharSequence text) {
            return setContentText(text);
        }

        public Builder B(CharSequence title) {
            return setContentTitle(title);
        }

        public Builder C(int priority) {
            return setPriority(priority);
        }

        public Builder c0(long durationMs) {
            mBuilder.setTimeoutAfter(durationMs);
            return this;
        }

        public Notification build() {
            return mBuilder.build();
        }
    }
}
