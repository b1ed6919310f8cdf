/*
 * Shared notification helpers: the intent extra keys used by the local and push notification code,
 * and the id of the single general channel. It also creates that channel on Android O and later
 * and cancels posted notifications by id. getNotificationManager caches the system service on
 * first use from AppActivity's context, so clearNotifWithId needs that context to be available.
 */
package com.meldelix.rangoli.notifications;

import android.annotation.TargetApi;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;

import com.meldelix.rangoli.AppActivity;
import com.meldelix.rangoli.R;

public class NotifManager {
    private static final String TAG = "NotifManager";

    /**
     * The scheduler, the receiver, the push service and the launch intents all read and write
     * extras under these keys, so both sides must use the same constants.
     */
    public static final String NOTIF_SRC = "src";
    public static final String NOTIF_ID = "notif_id";
    public static final String NOTIF_IMG_ID = "notif_imgId";
    public static final String NOTIF_TEXT = "notif_text";
    public static final String NOTIF_TRACK = "notif_track";

    public static final String CHANNEL_GENERAL_ID = "rr_channel_01";

    private static NotificationManager notifManager = null;

    public static void clearNotifWithId(int id) {
        NotifManager.getNotificationManager().cancel(id);
    }

    @TargetApi(Build.VERSION_CODES.O)
    public static void createNotifChannel(Context context, String channelId) {
        NotificationManager notifManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationChannel chGen = notifManager.getNotificationChannel(channelId);

        if (chGen == null) {
            CharSequence name = context.getString(R.string.notif_channel_general_name);
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel channel = new NotificationChannel(channelId, name, importance);
            channel.enableLights(true);
            channel.setLightColor(Color.RED);
            channel.enableVibration(true);
            // The pattern alternates off and on durations in milliseconds, starting with a 100 ms
            // wait.
            channel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
            notifManager.createNotificationChannel(channel);
        }
    }

    /**
     * Fetched once on first use and reused on later calls.
     */
    static NotificationManager getNotificationManager() {
        if (notifManager == null) {
            notifManager = (NotificationManager) AppActivity.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
        }
        return notifManager;
    }

}
