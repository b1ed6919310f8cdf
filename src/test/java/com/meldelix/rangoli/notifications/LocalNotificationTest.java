/*
 * Checks local notifications: LNManager schedules an alarm whose saved intent carries the
 * notification text, and LNReceiver posts that intent under the config's id with one of three
 * titles. Clearing removes the posted notifications. LNConfig chooses the engagement text by level
 * band, and the level-lapser text adds that band's text to its own.
 */
package com.meldelix.rangoli.notifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.meldelix.rangoli.GameTest;
import com.meldelix.rangoli.R;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;

public class LocalNotificationTest extends GameTest {

    private ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
    }

    @Test
    public void scheduledNotificationIsPostedWithItsTextAndClearedAgain() {
        // The time is taken before scheduling, so the measured delay cannot be less than the real
        // one.
        long scheduled = System.currentTimeMillis();
        // Level 10 lies in the 7–20 band, so the text is ln_engage_map2.
        LNManager.showLocalNotification(LNConfig.LocalNotifIds.ENGAGEMENT_D1.getId(), 0, 10);

        ShadowAlarmManager.ScheduledAlarm alarm = alarms().getNextScheduledAlarm();
        long delay = alarm.getTriggerAtMs() - scheduled;
        // 86400000 ms is one day; the extra minute allows for time spent between the two clock
        // readings.
        assertTrue("delay " + delay, delay >= 86400000L && delay < 86400000L + 60000L);
        Intent fired = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(activity.getString(R.string.ln_engage_map2), fired.getStringExtra(NotifManager.NOTIF_TEXT));

        // Delivering the alarm's intent by hand stands for the alarm firing.
        new LNReceiver().onReceive(activity.getApplicationContext(), fired);
        NotificationManager notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification posted = shadowOf(notifications).getNotification(LNConfig.LocalNotifIds.ENGAGEMENT_D1.getId());
        assertEquals(activity.getString(R.string.ln_engage_map2), posted.extras.getString(Notification.EXTRA_TEXT));
        assertTrue(Arrays.asList(activity.getString(R.string.ln_title_text_1), activity.getString(R.string.ln_title_text_2),
                activity.getString(R.string.ln_title_text_3)).contains(posted.extras.getString(Notification.EXTRA_TITLE)));

        LNManager.clearAllNotifications();
        assertEquals(0, shadowOf(notifications).size());
    }

    @Test
    public void unknownIdSchedulesNothing() {
        // 99 is not a known id, so no alarm is set.
        LNManager.showLocalNotification(99, 0, 1);

        assertNull(alarms().getNextScheduledAlarm());
    }

    @Test
    public void levelBandsChangeAtTheirEdges() {
        // Each pair is a level and its text: 0–6 gives map1, 7–20 map2, from 21 map3, 185 map13,
        // and 186 falls back to ln_title.
        int[][] levelAndText = {
                {0, R.string.ln_engage_map1}, {6, R.string.ln_engage_map1}, {7, R.string.ln_engage_map2},
                {20, R.string.ln_engage_map2}, {21, R.string.ln_engage_map3}, {185, R.string.ln_engage_map13},
                {186, R.string.ln_title}};
        for (int[] band : levelAndText) {
            assertEquals("level " + band[0], activity.getString(band[1]), LNConfig.getLNEngageLevelText(band[0]));
        }
    }

    @Test
    public void levelLapserJoinsItsTextAndTheBandWithASpace() {
        LNConfig lapser = LNManager.getLocalNotifConfig(LNConfig.LocalNotifIds.LEVEL_LAPSER.getId());

        // Level 30 falls in the band from 21, so map3 follows the lapser text after one space.
        assertEquals(activity.getString(R.string.ln_level_lapser) + " " + activity.getString(R.string.ln_engage_map3),
                LNConfig.getLNText(lapser, 30));
    }
}
