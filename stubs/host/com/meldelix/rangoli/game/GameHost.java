// Stand-in for the native game's host: launches AppActivity under Robolectric, makes a few of the
// game's calls, and prints what comes back and what the game received through XMessenger.
// Run it with: mvn test -Dtest=GameHost
package com.meldelix.rangoli.game;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.os.Looper;
import android.provider.Settings;

import com.meldelix.rangoli.AppActivity;
import com.meldelix.rangoli.DeviceInfo;
import com.meldelix.rangoli.ZadeManager;
import com.meldelix.rangoli.notifications.LNConfig;
import com.meldelix.rangoli.notifications.LNManager;
import com.meldelix.rangoli.notifications.NotifManager;

import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class GameHost {
    @Test
    public void start() {
        // A device always has an Android id; Robolectric's starts without one.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "5f1e2d3c4b5a6978");
        AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        System.out.println("Started " + AppActivity.getApp().getLocalClassName()
                + ", device id " + AppActivity.getDeviceId_2());
        System.out.println("Device name: " + DeviceInfo.getDeviceName());
        System.out.println("Connection type: " + DeviceInfo.getConnectionType());

        LNManager.showLocalNotification(LNConfig.LocalNotifIds.LEVEL_LAPSER.getId(), 0, 42);
        AlarmManager alarms = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
        System.out.println("Local notification at " + new Date(alarm.getTriggerAtMs()) + ": "
                + shadowOf(alarm.operation).getSavedIntent().getStringExtra(NotifManager.NOTIF_TEXT));

        ZadeManager.init();
        ZadeManager.StaticLoadBanner();
        shadowOf(Looper.getMainLooper()).idle();
        ZadeManager.StaticShowBanner();
        shadowOf(Looper.getMainLooper()).idle();

        System.out.print("The game received:\n" + ShadowXMessenger.log());
    }
}
