/*
 * Schedules local notifications through alarms. A fixed table maps integer ids to LNConfig
 * entries. showLocalNotification looks one up, builds its text at scheduling time, and sets a
 * wake-up alarm that broadcasts to LNReceiver after the configured or given delay. Scheduling the
 * same id again replaces the earlier alarm, because the id is the PendingIntent request code.
 * clearAllNotifications removes posted notifications for every enum id through NotifManager.
 */
package com.meldelix.rangoli.notifications;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.util.Log;

import com.meldelix.rangoli.AppActivity;
import com.meldelix.rangoli.R;
import com.meldelix.rangoli.Utilities;

import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class LNManager {
    private final static String TAG = "LocalNotifManager";

    /**
     * LNReceiver puts this value in the launch intent's NOTIF_SRC extra to mark taps that come
     * from local notifications.
     */
    public static final String REF_LOCAL_NOTIF = "local-notif";
    /**
     * Keyed by the same numbers as LocalNotifIds.getId(). It is wrapped as unmodifiable, so it
     * cannot change after class load.
     */
    private static final Map<Integer, LNConfig> lnConfigs;
    static {
        Map<Integer, LNConfig> map = new HashMap<>();
        map.put(1, new LNConfig(LNConfig.LocalNotifIds.NEW_PLAYER_D0, Utilities.TimeUnits.ONE_HOUR.getInt(), -1, R.string.ln_ftue, LNConfig.NotifDispType.LN_TEXT, "ftue_ln"));
        map.put(2, new LNConfig(LNConfig.LocalNotifIds.ENGAGEMENT_D1, Utilities.TimeUnits.ONE_DAY.getInt(), -1, R.string.ln_engage, LNConfig.NotifDispType.LN_TEXT, "engagement_d1"));
        map.put(3, new LNConfig(LNConfig.LocalNotifIds.ENGAGEMENT_D2, Utilities.TimeUnits.TWO_DAYS.getInt(), -1, R.string.ln_engage, LNConfig.NotifDispType.LN_TEXT, "engagement_d2"));
        map.put(4, new LNConfig(LNConfig.LocalNotifIds.ENGAGEMENT_D4, Utilities.TimeUnits.FOUR_DAYS.getInt(), -1, R.string.ln_engage, LNConfig.NotifDispType.LN_TEXT, "engagement_d4"));
        map.put(5, new LNConfig(LNConfig.LocalNotifIds.LAPSER_D6, Utilities.TimeUnits.SIX_DAYS.getInt(), -1, R.string.ln_lapser, LNConfig.NotifDispType.LN_TEXT, "lapser_d6"));
        map.put(6, new LNConfig(LNConfig.LocalNotifIds.LAPSER_D10, Utilities.TimeUnits.TEN_DAYS.getInt(), -1, R.string.ln_lapser, LNConfig.NotifDispType.LN_TEXT, "lapser_d10"));
        map.put(7, new LNConfig(LNConfig.LocalNotifIds.LAPSER_D14, Utilities.TimeUnits.FOURTEEN_DAYS.getInt(), -1, R.string.ln_lapser, LNConfig.NotifDispType.LN_TEXT, "lapser_d14"));
        map.put(8, new LNConfig(LNConfig.LocalNotifIds.LAPSER_D30, Utilities.TimeUnits.THIRTY_DAYS.getInt(), -1, R.string.ln_lapser, LNConfig.NotifDispType.LN_TEXT, "lapser_d30"));
        map.put(9, new LNConfig(LNConfig.LocalNotifIds.LAPSER_D60, Utilities.TimeUnits.SIXTY_DAYS.getInt(), -1, R.string.ln_lapser, LNConfig.NotifDispType.LN_TEXT, "lapser_d60"));
        map.put(10, new LNConfig(LNConfig.LocalNotifIds.LEVEL_LAPSER, Utilities.TimeUnits.TWO_DAYS.getInt(), -1, R.string.ln_level_lapser, LNConfig.NotifDispType.LN_TEXT, "level_lapser"));
        // The life-restore entries use raw second counts, 30 and 60, instead of TimeUnits values.
        map.put(11, new LNConfig(LNConfig.LocalNotifIds.LIFE_RESTORE_ONE, 30, -1, R.string.ln_life_fill_one, LNConfig.NotifDispType.LN_TEXT, "life_restore_1"));
        map.put(12, new LNConfig(LNConfig.LocalNotifIds.LIFE_RESTORE_FULL, 60, -1, R.string.ln_life_fill_all, LNConfig.NotifDispType.LN_TEXT, "life_restore_all"));
        lnConfigs = Collections.unmodifiableMap(map);
    }

    /**
     * Returns null for an id not in the table.
     */
    public static LNConfig getLocalNotifConfig(int refId) {
        return lnConfigs.containsKey(refId) ? lnConfigs.get(refId) : null;
    }

    /**
     * Uses level 1; a delay of zero or less falls back to the config's duration.
     */
    public static void showLocalNotification(int notifId, int duration) {
        showLocalNotification(notifId, duration, 1);
    }

    /**
     * -1 selects the configured delay.
     */
    public static void showLocalNotification(int notifId) {
        showLocalNotification(notifId, -1, 1);
    }

    /**
     * An unknown id is only logged at verbose level, and nothing is scheduled.
     */
    public static void showLocalNotification(int notifId, int duration, int level) {
        LNConfig config = getLocalNotifConfig(notifId);
        if (config == null) {
            Log.v(TAG, "Invalid local notif ref Id: " + notifId);
        } else {
            // For example, a duration of 0 with id 11 gives 30 seconds, while a duration of 120
            // gives 120.
            int time = duration <= 0 ? config.getDuration() : duration;
            int imgId = config.getImage();
            // The text is fixed now, at scheduling, so it uses the level passed in rather than the
            // level when the alarm fires. Rich configs carry empty text.
            String text = "";
            if (config.getDispType() == LNConfig.NotifDispType.LN_TEXT) {
                text = LNConfig.getLNText(config, level);
            }
            AppActivity activity = AppActivity.getApp();
            Intent intent = new Intent(activity.getApplicationContext(), LNReceiver.class);
            intent.putExtra(NotifManager.NOTIF_ID, notifId);
            intent.putExtra(NotifManager.NOTIF_IMG_ID, imgId);
            intent.putExtra(NotifManager.NOTIF_TEXT, text);
            intent.putExtra(NotifManager.NOTIF_TRACK, config.getTrackingName());
            // With request code notifId and FLAG_UPDATE_CURRENT, repeat calls for one id share a
            // single PendingIntent with fresh extras, so the alarm set below replaces the old one.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(activity, notifId, intent, PendingIntent.FLAG_UPDATE_CURRENT);

            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(System.currentTimeMillis());
            // Adds the delay in seconds to the current wall-clock time.
            calendar.add(Calendar.SECOND, time);
            AlarmManager alarmManager = (AlarmManager) activity.getSystemService(Activity.ALARM_SERVICE);
            // RTC_WAKEUP fires at that wall-clock time and wakes the device. On newer Android
            // versions, set may deliver the alarm later than asked.
            alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
        }
    }

    /**
     * Cancels only notifications that are already posted; this method leaves pending alarms in
     * place.
     */
    public static void clearAllNotifications() {
        for (LNConfig.LocalNotifIds id : LNConfig.LocalNotifIds.values()) {
            NotifManager.clearNotifWithId(id.getId());
        }
    }
}
