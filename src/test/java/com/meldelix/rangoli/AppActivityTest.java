/*
 * Checks that the launched activity registers itself as the app and builds its device id from the
 * hashed Android id. It also checks that only a push-notification launch passes its tracking key
 * to the game.
 */
package com.meldelix.rangoli;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.content.Intent;

import com.meldelix.rangoli.game.ShadowXMessenger;
import com.meldelix.rangoli.notifications.LNManager;
import com.meldelix.rangoli.notifications.NotifManager;
import com.meldelix.rangoli.notifications.RemoteNotifService;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.robolectric.Robolectric;

public class AppActivityTest extends GameTest {

    @Test
    public void startsAsTheAppAndGivesTheDeviceIdWithTheGamesSuffix() {
        assertSame(activity, AppActivity.getApp());
        // ANDROID_ID is written into the settings by GameTest before launch, so the expected value
        // is its MD5 followed by "_rg".
        assertEquals(Utilities.getMD5(ANDROID_ID) + "_rg", AppActivity.getDeviceId_2());
    }

    @Test
    public void passesThePushSendKeyOnButNotALocalOne() {
        Intent push = new Intent().putExtra(NotifManager.NOTIF_SRC, RemoteNotifService.REF_PUSH_NOTIF)
                .putExtra(NotifManager.NOTIF_TRACK, "key-7");
        // The push intent reaches handleNotifLaunch through onCreate.
        Robolectric.buildActivity(AppActivity.class, push).setup();
        Intent local = new Intent().putExtra(NotifManager.NOTIF_SRC, LNManager.REF_LOCAL_NOTIF)
                .putExtra(NotifManager.NOTIF_TRACK, "ftue_ln");
        // The local intent goes through both onCreate and onNewIntent, so a single recorded call
        // proves that neither path logs it.
        Robolectric.buildActivity(AppActivity.class, local).setup().newIntent(local);
        assertEquals(Collections.singletonList(Arrays.asList((Object) "key-7")),
                ShadowXMessenger.callsOf("logMessageClickSendKey"));
    }
}
