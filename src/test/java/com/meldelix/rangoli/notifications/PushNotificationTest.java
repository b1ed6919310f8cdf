/*
 * Checks the push path: RemoteNotifService reads a JSON "payload" from the message data and posts
 * a notification only when it has a sendkey. The notification's tap intent opens AppActivity,
 * which passes the sendkey to the game. Pushes without a sendkey or without data show nothing, and
 * a token refresh is logged.
 */
package com.meldelix.rangoli.notifications;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;
import com.meldelix.rangoli.AppActivity;
import com.meldelix.rangoli.GameTest;
import com.meldelix.rangoli.R;
import com.meldelix.rangoli.game.ShadowXMessenger;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

public class PushNotificationTest extends GameTest {

    /**
     * A missing payload sends a message with empty data; the return value is every notification
     * posted so far in the test.
     */
    private List<Notification> pushed(String payload) {
        RemoteNotifService service = Robolectric.setupService(RemoteNotifService.class);
        service.onMessageReceived(new RemoteMessage(payload == null
                ? Collections.<String, String>emptyMap() : Collections.singletonMap("payload", payload)));
        return shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    @Test
    public void pushIsShownAndItsTapTellsTheGameTheSendKey() {
        // The alert under "android" becomes the text, and the title is the app name.
        List<Notification> shown = pushed("{\"sendkey\":\"sk-12\",\"android\":{\"alert\":\"Your gift arrived\"}}");

        assertEquals(1, shown.size());
        Notification push = shown.get(0);
        assertEquals(activity.getString(R.string.app_name), push.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Your gift arrived", push.extras.getString(Notification.EXTRA_TEXT));
        Intent tap = shadowOf(push.contentIntent).getSavedIntent();
        assertEquals(AppActivity.class.getName(), tap.getComponent().getClassName());

        // Launching with the tap intent runs AppActivity's notification check, which logs "sk-12".
        Robolectric.buildActivity(AppActivity.class, tap).setup();
        assertEquals(Collections.singletonList(Arrays.asList((Object) "sk-12")),
                ShadowXMessenger.callsOf("logMessageClickSendKey"));
    }

    @Test
    public void pushWithoutSendkeyOrDataShowsNothing() {
        // Both calls in this test share one notification manager, so 0 after the second call means
        // neither push posted.
        assertEquals(0, pushed("{\"android\":{\"alert\":\"No key\"}}").size());
        assertEquals(0, pushed(null).size());
    }

    @Test
    public void tokenRefreshLogsTheNewToken() {
        // The refresh logs the current token under the "FirebaseIIDService" tag.
        Robolectric.setupService(FCMInstanceIDService.class).onTokenRefresh();

        assertEquals("Refreshed token: " + FirebaseInstanceId.getInstance().getToken(),
                ShadowLog.getLogsForTag("FirebaseIIDService").get(0).msg);
    }
}
