/*
 * Receives the alarm broadcast set by LNManager and posts the notification. It reads the id,
 * image, text and tracking extras. It builds a tap intent that reopens AppActivity carrying the
 * source, id and tracking name. The notification is posted under the same id, so a new one for
 * that id replaces the old. The config is looked up again by id only to choose between the rich
 * image layout and plain text. On Android O and later the general channel is created first,
 * because the system does not show a notification posted to a missing channel.
 */
package com.meldelix.rangoli.notifications;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.widget.RemoteViews;

import com.meldelix.rangoli.AppActivity;
import com.meldelix.rangoli.R;

import android.support.v4.app.NotificationCompat;

public class LNReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotifManager.createNotifChannel(context, NotifManager.CHANNEL_GENERAL_ID);
        }

        // These defaults apply only when an extra is missing; LNManager sets all four.
        int notifId = intent.getIntExtra(NotifManager.NOTIF_ID, 0);
        int notifImgId = intent.getIntExtra(NotifManager.NOTIF_IMG_ID, 1);
        String notifText = intent.getStringExtra(NotifManager.NOTIF_TEXT);
        String notifTrack = intent.getStringExtra(NotifManager.NOTIF_TRACK);
        Intent launchIntent = new Intent(context, AppActivity.class);
        // REORDER_TO_FRONT brings an existing AppActivity forward instead of stacking a new copy.
        launchIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        launchIntent.putExtra(NotifManager.NOTIF_SRC, LNManager.REF_LOCAL_NOTIF);
        launchIntent.putExtra(NotifManager.NOTIF_ID, notifId);
        launchIntent.putExtra(NotifManager.NOTIF_TRACK, notifTrack);
        // Using notifId as the request code keeps taps on different notification types from
        // sharing one PendingIntent and overwriting each other's extras.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, notifId, launchIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        Bitmap launchIcon = BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher);
        LNConfig config = LNManager.getLocalNotifConfig(notifId);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, NotifManager.CHANNEL_GENERAL_ID);
        // This priority affects only devices before Android O; from O on, the channel's importance
        // applies.
        builder.setPriority(NotificationCompat.PRIORITY_MAX);

        String title = context.getString(R.string.app_name);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // Math.random() is in [0,1), so i is 1, 2 or 3 with equal odds; for example, 0.7 gives
            // 0.7*3+1 = 3.1, which truncates to 3. Below Android N the title stays the app name.
            int i = (int)(Math.random() * 3 + 1);
            switch (i) {
                case 1: {
                    title = context.getString(R.string.ln_title_text_1);
                } break;
                case 2: {
                    title = context.getString(R.string.ln_title_text_2);
                } break;
                case 3: {
                    title = context.getString(R.string.ln_title_text_3);
                } break;
            }
        }
        builder.setContentTitle(title);
        builder.setSmallIcon(R.mipmap.notif_icon);
        builder.setLargeIcon(launchIcon);

        if (config.getDispType() == LNConfig.NotifDispType.LN_RICH) {
            RemoteViews expandedView = new RemoteViews(context.getPackageName(), R.layout.notification_expanded);
            Bitmap bigImg = BitmapFactory.decodeResource(context.getResources(), notifImgId);
            int origWidth = bigImg.getWidth();
            int origHeight = bigImg.getHeight();
            int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
            // Scales to the screen width and keeps the aspect ratio: a 400x200 image on a
            // 1080-pixel-wide screen becomes 1080x540.
            int targetHeight = (int) ((float)screenWidth / origWidth * origHeight);
            Bitmap scaledBigImg = Bitmap.createScaledBitmap(bigImg, screenWidth, targetHeight, true);
            expandedView.setImageViewBitmap(R.id.notification_expanded_image, scaledBigImg);

            builder.getNotification().bigContentView = expandedView;
            builder.setCustomBigContentView(expandedView);
        } else {
            // BigTextStyle shows long text in full when the notification is expanded; the content
            // text is the collapsed single line.
            builder.setStyle(new NotificationCompat.BigTextStyle().bigText(notifText));
            builder.setContentText(notifText);
        }

        // A tap opens the app and dismisses the notification; DEFAULT_ALL adds the default sound,
        // vibration and lights.
        builder.setAutoCancel(true);
        builder.setDefaults(Notification.DEFAULT_ALL);
        builder.setContentIntent(pendingIntent);
        notificationManager.notify(notifId, builder.build());
    }
}
