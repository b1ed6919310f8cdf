/*
 * Drives ZadeManager's static banner calls, running posted UI work by idling the main looper after
 * each call. A banner is shown only once it has loaded; a reload while shown swaps in the new
 * banner; each change of state is reported to the game through onBannerDispState. Player details
 * reach the ads manager only after init.
 */
package com.meldelix.rangoli;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.meldelix.rangoli.game.ShadowXMessenger;
import com.meldelix.sdk.mobileads.MeldelixAdsManager;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

public class ZadeManagerTest extends GameTest {

    /**
     * These static fields of the ads manager survive between tests, so they are reset here before
     * each one.
     */
    @Before
    public void adsNotYetStarted() {
        MeldelixAdsManager.started = false;
        MeldelixAdsManager.userId = null;
        MeldelixAdsManager.playerId = null;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void loadedBannerShowsAndHidesAsTheGameAsks() {
        // init reports true to the game at once, without idling.
        ZadeManager.init();
        assertEquals(Collections.singletonList(Arrays.asList((Object) true)), ShadowXMessenger.callsOf("onZadeInit"));

        ZadeManager.StaticLoadBanner();
        idle();
        ZadeManager.StaticShowBanner();
        idle();
        assertEquals(View.VISIBLE, ZadeManager.zadeInstance.zadeAdContainer.getVisibility());

        // Loading again while shown: the new banner takes the old one's place and shows once loaded.
        ZadeManager.StaticLoadBanner();
        idle();
        assertEquals(View.VISIBLE, ZadeManager.zadeInstance.zadeAdContainer.getVisibility());
        // Only one banner stays in the container after the reload.
        assertEquals(1, ZadeManager.zadeInstance.zadeAdContainer.getChildCount());

        ZadeManager.StaticHideBanner();
        idle();
        assertEquals(View.GONE, ZadeManager.zadeInstance.zadeAdContainer.getVisibility());
        // The middle false and true come from the second load: the old banner goes, and the new
        // one shows once loaded.
        List<List<Object>> expected = Arrays.asList(Arrays.asList((Object) true), Arrays.asList((Object) false),
                Arrays.asList((Object) true), Arrays.asList((Object) false));
        assertEquals(expected, ShadowXMessenger.callsOf("onBannerDispState"));
    }

    @Test
    public void bannerThatHasNotLoadedIsNotShown() {
        ZadeManager.init();

        ZadeManager.StaticShowBanner();
        idle();

        // Showing before any load leaves the container hidden and sends no state report.
        assertEquals(View.GONE, ZadeManager.zadeInstance.zadeAdContainer.getVisibility());
        assertTrue(ShadowXMessenger.callsOf("onBannerDispState").isEmpty());
    }

    @Test
    public void playerDetailsReachTheAdsOnlyOnceStarted() {
        // Before init these calls do not reach the ads manager.
        ZadeManager.SetUserAuthInfo("u1", "token", "secret");
        ZadeManager.SetPlayerId("p1");
        assertNull(MeldelixAdsManager.userId);
        assertNull(MeldelixAdsManager.playerId);

        // After init the same calls set the user and player ids.
        ZadeManager.init();
        ZadeManager.SetUserAuthInfo("u1", "token", "secret");
        ZadeManager.SetPlayerId("p1");
        assertEquals("u1", MeldelixAdsManager.userId);
        assertEquals("p1", MeldelixAdsManager.playerId);
    }
}
