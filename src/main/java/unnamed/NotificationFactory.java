/*
 * A singleton that builds the notification on each call. On API 26+ it first registers a
 * low-importance channel and builds against it; below that it uses the channel-less builder. The
 * ticker doubles as title, the large icon is decoded from resources on every call, and the accent
 * colour applies only from API 21.
 */
package unnamed;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;

/**
 * Builds the ongoing notification of the background service. Touching it reopens the app's
 * launcher activity, when the app has one.
 */
public class NotificationFactory {

    private static final NotificationFactory instance = new NotificationFactory();

    public static NotificationFactory getInstance() {
        return instance;
    }

    /**
     * largeIcon is a drawable resource and color the accent colour. On API 26+
     * the channel is created (again) under channelId, named after the ticker.
     */
    @SuppressWarnings("deprecation")
    public Notification createNotification(Context context, String channelId, String ticker, int icon,
                                           int largeIcon, int color) {
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // Registering an id that already exists creates no second channel, and IMPORTANCE_LOW
            // shows the notification without sound.
            manager.createNotificationChannel(new NotificationChannel(channelId, ticker, NotificationManager.IMPORTANCE_LOW));
            builder = new Notification.Builder(context, channelId);
        } else {
            builder = new Notification.Builder(context);
        }
        // Ongoing, so the user cannot swipe the notification away.
        builder.setSmallIcon(icon)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), largeIcon))
                .setTicker(ticker)
                .setContentTitle(ticker)
                .setOngoing(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder.setColor(color);
        }
        // The manifest may declare no launcher activity; then the notification opens nothing.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (launch != null) {
            // Request code 0 with FLAG_UPDATE_CURRENT makes every call reuse one PendingIntent and
            // update its extras. FLAG_IMMUTABLE stops the receiver from filling in or changing the
            // intent.
            builder.setContentIntent(PendingIntent.getActivity(context, 0, launch,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        }
        return builder.build();
    }
}
