/*
 * Turns Firebase data messages into notifications. The "payload" data entry is parsed as JSON: the
 * alert text comes from its "android" object, and the sendkey becomes the tracking name. Each push
 * gets a fresh id built from the time and a random number, so pushes stack as separate
 * notifications. A tap reopens AppActivity marked as a push source. A message whose text is
 * missing or fails to parse is dropped with a log line.
 */
package com.meldelix.rangoli.notifications;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.meldelix.rangoli.AppActivity;
import com.meldelix.rangoli.R;

import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

import android.support.v4.app.NotificationCompat;

public class RemoteNotifService extends FirebaseMessagingService {
    private static final String TAG = "PNHandler";

    public static final String REF_PUSH_NOTIF = "push-notif";

    /**
     * The expected shape inside the "payload" entry is {"sendkey": ..., "android": {"alert":
     * ...}}.
     */
    public static final String NOTIF_DATA = "alert";
    public static final String OS_KEY = "android";
    public static final String SENDKEY = "sendkey";

    @Override
    public void onMessageReceived(RemoteMessage message) {
        // Messages with an empty data map, such as notification-only messages, are not shown by
        // this method.
        if (message.getData().size() > 0) {
            showNotif(message);
        }
    }

    private void showNotif(RemoteMessage message) {
        NotificationManager notificationManager = (NotificationManager)this.getSystemService(NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotifManager.createNotifChannel(this.getApplication().getApplicationContext(), NotifManager.CHANNEL_GENERAL_ID);
        }

        String notifText = getNotifText(message);
        // Empty text means the payload entry was absent or empty, lacked a key, or failed to
        // parse.
        if (notifText.isEmpty()) {
            Log.v(TAG, "Empty notification text. Skipping");
        } else {
            int randNotifId = getRandNotifId();
            Intent intent = new Intent(this, AppActivity.class);
            // CLEAR_TOP returns to an existing AppActivity and finishes any activities above it.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra(NotifManager.NOTIF_SRC, REF_PUSH_NOTIF);
            intent.putExtra(NotifManager.NOTIF_ID, randNotifId);
            intent.putExtra(NotifManager.NOTIF_TRACK, getSendKey(message));

            // Using the unique id as the request code keeps each push's extras apart;
            // FLAG_ONE_SHOT lets the tap intent be used only once.
            PendingIntent pendingIntent = PendingIntent.getActivity(this, randNotifId, intent, PendingIntent.FLAG_ONE_SHOT);

            Bitmap launchIcon = BitmapFactory.decodeResource(this.getApplication().getApplicationContext().getResources(), R.mipmap.ic_launcher);

            String title = getString(R.string.app_name);
            Uri defaultSoundUri= RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            NotificationCompat.Builder builder = new NotificationCompat.Builder(this, NotifManager.CHANNEL_GENERAL_ID);
            builder.setSmallIcon(R.mipmap.notif_icon);
            builder.setLargeIcon(launchIcon);
            builder.setContentTitle(title);
            builder.setContentText(notifText);
            builder.setAutoCancel(true);
            builder.setSound(defaultSoundUri);
            builder.setContentIntent(pendingIntent);
            notificationManager.notify(randNotifId, builder.build());
        }
    }

    /**
     * JSONObject.get throws JSONException for a missing key, so a payload without "sendkey",
     * without "android", or without "alert" yields "" just as unparsable JSON does.
     */
    private String getNotifText(RemoteMessage message) {
        String text = "";
        String payload = message.getData().get("payload");
        if (payload != null && !payload.isEmpty()) {
            try {
                JSONObject payloadJson = new JSONObject(payload);
                String sendkey = (String) payloadJson.get(SENDKEY);
                text = (String) payloadJson.getJSONObject(OS_KEY).get(NOTIF_DATA);
            } catch (JSONException e) {
                e.printStackTrace();
                text = "";
            }
        }
        return text;
    }

    /**
     * Parses the payload again and returns "" when the entry is missing or empty, the key is
     * absent, or parsing fails.
     */
    private String getSendKey(RemoteMessage message) {
        String sendkey = "";
        String payload = message.getData().get("payload");
        if (payload != null && !payload.isEmpty()) {
            try {
                JSONObject payloadJson = new JSONObject(payload);
                sendkey = (String) payloadJson.get(SENDKEY);
            } catch (JSONException e) {
                e.printStackTrace();
                sendkey = "";
            }
        }
        return sendkey;
    }

    // Builds an id from the current time, in ten-second steps cut to its last five digits,
    // followed by four random digits, so that it always fits an int.
    private int getRandNotifId() {
        // For example, partA 12345 and partB 42 format to "123450042", which is 123450042. The
        // largest possible result, 999999998, is below Integer.MAX_VALUE.
        int partA = (int) (System.currentTimeMillis() / 10000 % 100000);
        int partB = new Random().nextInt(9999); // 0000 - 9998
        // A partA below 10000 has no leading zeros, so the result has fewer digits: partA 42 and
        // partB 7 give 420007.
        String nums = String.format("%d%04d", partA, partB);
        return Integer.parseInt(nums);
    }
}
