/*
 * Drives DeviceInfo through Robolectric shadows of the build, telephony, activity and connectivity
 * services, then compares the values it reports. Two of the checks read values the game receives
 * through the shadowed messenger, not values that DeviceInfo returns.
 */
package com.meldelix.rangoli;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.meldelix.rangoli.game.ShadowXMessenger;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowNetworkInfo;

public class DeviceInfoTest extends GameTest {

    /**
     * Uses the application context, because the shadow settings below must reach the same service
     * instance that DeviceInfo reads.
     */
    private TelephonyManager telephony() {
        return (TelephonyManager) activity.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
    }

    @Test
    public void describesTheDevice() {
        // The device name expected below is the manufacturer and the model joined by a hyphen:
        // "Acme" and "X1" give "Acme-X1".
        ShadowBuild.setManufacturer("Acme");
        ShadowBuild.setModel("X1");
        shadowOf(telephony()).setNetworkOperatorName("CarrierOne");
        shadowOf(telephony()).setPhoneType(TelephonyManager.PHONE_TYPE_GSM);
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        // 1500 << 20 is 1500 MiB in bytes (1500 × 1048576); the total is 4096 MiB in the same way.
        memory.availMem = 1500L << 20;
        memory.lowMemory = true;
        memory.totalMem = 4096L << 20;
        shadowOf((ActivityManager) activity.getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE))
                .setMemoryInfo(memory);

        assertEquals("Acme-X1", DeviceInfo.getDeviceName());
        assertEquals("CarrierOne", DeviceInfo.getCarrierName());
        // A GSM phone type is reported as 1.
        assertEquals(1, DeviceInfo.getDeviceType());
        // The array holds, in order, the available bytes, the low-memory flag as 1 (true) or 0,
        // and the total bytes.
        assertArrayEquals(new long[]{1500L << 20, 1, 4096L << 20}, DeviceInfo.getDeviceMemoryInfo());
    }

    @Test
    public void aTabletWithoutCarrierHasNoPhoneTypeAndNoCarrierName() {
        shadowOf(telephony()).setNetworkOperatorName("");
        shadowOf(telephony()).setPhoneType(TelephonyManager.PHONE_TYPE_NONE);

        // An empty operator name is reported as "n/a", not as an empty string.
        assertEquals("n/a", DeviceInfo.getCarrierName());
        // PHONE_TYPE_NONE, as on a tablet without a carrier, is reported as 0.
        assertEquals(0, DeviceInfo.getDeviceType());
    }

    @Test
    public void connectionTypeFollowsTheActiveNetwork() {
        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the type is "offline"; the active network's type then gives
        // "wifi" or "mobile".
        shadowOf(connectivity).setActiveNetworkInfo(null);
        assertEquals("offline", DeviceInfo.getConnectionType());
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        assertEquals("wifi", DeviceInfo.getConnectionType());
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        assertEquals("mobile", DeviceInfo.getConnectionType());
    }

    @Test
    public void tellsTheGameThatThisAndroidIsNotBelowSeven() {
        // The result is passed to the game through initiateReceiveFlow; on the test's Android
        // version it is false.
        DeviceInfo.isAndroidVersionBelowSeven();

        assertEquals(Collections.singletonList(Arrays.asList((Object) false)),
                ShadowXMessenger.callsOf("initiateReceiveFlow"));
    }

    @Test
    public void sendsTheAdvertisingIdToTheGame() throws Exception {
        // The test waits for the call instead of reading it at once, since it may reach the game
        // after getGPSAdid returns; the expected id is read from the same client.
        DeviceInfo.getGPSAdid();

        String advertisingId = AdvertisingIdClient.getAdvertisingIdInfo(activity).getId();
        assertEquals(Collections.singletonList(Arrays.asList((Object) advertisingId)),
                ShadowXMessenger.awaitCallsOf("updateGPSADID", 1));
    }
}
