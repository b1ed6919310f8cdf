package com.meldelix.rangoli;

import android.provider.Settings;

import com.meldelix.rangoli.game.ShadowXMessenger;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.Socket;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Starts the app as a new process would: the game's side cleared, then AppActivity launched. */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTest {
    protected static final String ANDROID_ID = "a1b2c3d4";
    protected AppActivity activity;

    @Before
    public void startApp() throws Exception {
        ShadowXMessenger.reset();
        // Robolectric keeps static fields between tests; a new process would start without these.
        Field discovery = DiscoveryManager.class.getDeclaredField("instance");
        discovery.setAccessible(true);
        discovery.set(null, null);
        ZadeManager.zadeInstance = null;
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, ANDROID_ID);
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
    }

    /** Returns once a server on this machine takes connections on the port. */
    protected static void awaitListening(int port) throws InterruptedException {
        for (int attempt = 0; attempt < 100; attempt++) {
            try {
                new Socket("127.0.0.1", port).close();
                return;
            } catch (IOException notYet) {
                Thread.sleep(100);
            }
        }
    }
}
