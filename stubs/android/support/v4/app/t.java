// Stands for NotificationCompat under the short name the app calls it by: t.d is the notification
// Builder and t.c the big-text style. Both hand on to the served support library classes.
package android.support.v4.app;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;

public class t {

    /** NotificationCompat.Builder. */
    public static class d extends NotificationCompat.Builder {

        public d(Context context) {
            super(context);
        }

        /** setSmallIcon */
        public d a(int icon) {
            setSmallIcon(icon);
            return this;
        }

        /** setContentTitle */
        public d a(CharSequence title) {
            setContentTitle(title);
            return this;
        }

        /** setContentText */
        public d b(CharSequence text) {
            setContentText(text);
            return this;
        }

        /** setStyle */
        public d a(c style) {
            setStyle(style);
            return this;
        }

        /** setContentIntent */
        public d a(PendingIntent intent) {
            setContentIntent(intent);
            return this;
        }

        /** setAutoCancel */
        public d a(boolean autoCancel) {
            setAutoCancel(autoCancel);
            return this;
        }

        /** setWhen */
        public d a(long when) {
            setWhen(when);
            return this;
        }

        /** setPriority (the app passes 1, PRIORITY_HIGH) */
        public d b(int priority) {
            setPriority(priority);
            return this;
        }

        /** setLights */
        public d a(int argb, int onMs, int offMs) {
            setLights(argb, onMs, offMs);
            return this;
        }

        /** build */
        public Notification a() {
            return build();
        }
    }

    /** NotificationCompat.BigTextStyle. */
    public static class c extends NotificationCompat.BigTextStyle {

        /** bigText */
        public c a(CharSequence text) {
            bigText(text);
            return this;
        }
    }
}
