/*
 * Hosts the game as a Cocos2d-x activity and keeps the running instance in a static field, so
 * static helpers can reach it through getApp. Creation runs in a fixed order: the base activity
 * starts, the field is set, the key loader and the discovery manager are set up with this
 * activity, and then the launching intent is checked. onNewIntent repeats that check, so a
 * notification tap is logged whether the activity is created or reused. Each activity result is
 * passed to a new ShareApp.
 */
package com.meldelix.rangoli;

import android.content.Intent;
import android.os.Bundle;

import com.meldelix.rangoli.notifications.NotifManager;
import com.meldelix.rangoli.notifications.RemoteNotifService;

import org.cocos2dx.lib.Cocos2dxActivity;

public class AppActivity extends Cocos2dxActivity {
    public static AppActivity app = null;

    public static AppActivity getApp() {
        return app;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Until this runs, getApp returns null, so the field is set before the helpers below are
        // created.
        app = this;
        // Loads the ShareIt key that checkInstallIncentiveFile decrypts with.
        new FileHandler();
        DiscoveryManager.getInstance(this);
        handleNotifLaunch(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleNotifLaunch(intent);
    }

    private void handleNotifLaunch(Intent intent) {
        // Calling equals on the constant means a missing source extra (null) fails the check
        // instead of throwing; a local-notification tap carries another source and is not logged.
        if (intent != null && RemoteNotifService.REF_PUSH_NOTIF.equals(intent.getStringExtra(NotifManager.NOTIF_SRC))) {
            XMessenger.logMessageClickSendKey(intent.getStringExtra(NotifManager.NOTIF_TRACK));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        new ShareApp().onActivityResult(requestCode, resultCode, data);
    }

    public static String getDeviceId_2() {
        // getMD5 gives 32 hex digits, and the suffix is appended after them; with the tests'
        // Android id the suffix is "_rg".
        return Utilities.getMD5(DeviceInfo.getDeviceId()) + XMessenger.getDeviceIdMd5Suffix();
    }
}
