/*
 * A singleton builder for screen mode's notification, set up like NotificationFactory's but with
 * two action buttons. The caller supplies the PendingIntents for those buttons. No content intent
 * is set, so touching the body of the notification opens nothing.
 */
package unnamed;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Build;

/**
 * Builds the ongoing notification of screen mode: the title with a menu and an exit button. On API
 * 26+ the channel is created (again) under channelId, named after the title.
 */
public class NotificationHelper {

    private static final NotificationHelper instance = new NotificationHelper();

    public static NotificationHelper getInstance() {
        return instance;
    }

    /**
     * Suppresses the deprecation warnings for the channel-less builder and for the icon-id form of
     * addAction.
     */
    @SuppressWarnings("deprecation")
    public Notification build(Context context, String channelId, String title, String menuText, String exitText,
                              int smallIcon, int largeIcon, int menuIcon, int exitIcon,
                              PendingIntent menuIntent, PendingIntent exitIntent, int color) {
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(new NotificationChannel(channelId, title, NotificationManager.IMPORTANCE_LOW));
            builder = new Notification.Builder(context, channelId);
        } else {
            builder = new Notification.Builder(context);
        }
        // Actions show in the order added, menu first and exit second. Their PendingIntents are
        // used as given, so their flags and request codes are up to the caller.
        builder.setSmallIcon(smallIcon)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), largeIcon))
                .setTicker(title)
                .setContentTitle(title)
                .setOngoing(true)
                .addAction(menuIcon, menuText, menuIntent)
                .addAction(exitIcon, exitText, exitIntent);
        // setColor exists only from API 21; older devices keep the default colour.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder.setColor(color);
        }
        return builder.build();
    }
}
