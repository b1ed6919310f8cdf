/*
 * Runs a gift from sender to receiver and the install-incentive check end to end, through the
 * shared DiscoveryManager singleton. Scans are fed in by setting shadowed Wi-Fi scan results,
 * broadcasting the scan action and idling the main looper. Joining a hotspot is simulated by
 * setting the connection and DHCP info and broadcasting a connected Wi-Fi network; the DHCP server
 * is loopback, so the receiver's socket server in this process takes the gift. After each test,
 * disable stops discovery, and tests that need port 9876 wait until it is free.
 */
package com.meldelix.rangoli;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;

import com.meldelix.rangoli.game.ShadowXMessenger;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

public class DiscoveryManagerTest extends GameTest {
    /** A player name long enough that the gift message takes more than 100 bytes. */
    private static final String ALICE = "Alice of the Lotus Courtyard, third rangoli of the evening";
    private WifiManager wifi;
    private DiscoveryManager discovery;

    @Before
    public void findDiscovery() {
        // GameTest clears the singleton and launches AppActivity, which creates it with a context,
        // so this no-argument lookup returns that instance.
        discovery = DiscoveryManager.getInstance();
        wifi = (WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    @After
    public void stopDiscovery() {
        // Runs after every test, so a server started by one test does not keep port 9876 from the
        // next.
        discovery.disable();
    }

    /**
     * Each ScanResult carries only an SSID; idling the main looper lets the broadcast receiver
     * handle the scan before this method returns.
     */
    private void scanFinds(String... ssids) {
        List<ScanResult> results = new ArrayList<>();
        for (String ssid : ssids) {
            ScanResult result = new ScanResult();
            result.SSID = ssid;
            results.add(result);
        }
        shadowOf(wifi).setScanResults(results);
        activity.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void giftGoesFromTheSenderToTheReceivingGame() throws Exception {
        // Started with the last flag true, discovery sets up a configured network whose SSID the
        // next line reads back as Bob's hotspot.
        discovery.startDiscovery("Bob-dev42-1", 7634, true, true, "Bob");
        String hotspot = wifi.getConfiguredNetworks().get(0).SSID;
        // A second start on the same singleton turns it into Alice's receiver-side scan, with her
        // long name as the gift text.
        discovery.startDiscovery("Alice-dev7-1", 7634, true, false, ALICE);
        // Names with the gifting prefix but not of the form name-id-number are passed over.
        scanFinds(hotspot, "HomeWifi", "tbcg-" + Utilities.rotate47("Eve-dev5"), "tbcg-" + Utilities.rotate47("Eve-dev5-x"));

        // Only the latest peer report counts; its JSON is keyed by the device id taken from the
        // middle of the SSID, here "dev42".
        List<List<Object>> peers = ShadowXMessenger.callsOf("updatePeersInfo");
        JSONObject bob = new JSONObject((String) peers.get(peers.size() - 1).get(0)).getJSONObject("dev42");
        assertEquals("Bob", bob.getString("gameName"));
        assertTrue(bob.getBoolean("isAvailable"));

        // The gift is asked for before the hotspot is joined; the transfer starts once the
        // network-state broadcast in joinHotspot arrives.
        discovery.sendGift("dev42");
        joinHotspot(hotspot);

        // The whole name arrives, although the message is longer than 100 bytes.
        assertEquals(Collections.singletonList(Arrays.asList((Object) ALICE)),
                ShadowXMessenger.awaitCallsOf("queueIncomingGift", 1));
        // true tells the game that the gift went through.
        assertEquals(Collections.singletonList(Arrays.asList((Object) true)),
                ShadowXMessenger.awaitCallsOf("reenableFlowers", 1));

        // An id that no scan reported fails at once: false is already recorded when sendGift
        // returns, with no waiting.
        discovery.sendGift("dev99");
        assertEquals(Arrays.asList((Object) false), ShadowXMessenger.callsOf("reenableFlowers").get(1));
    }

    @Test
    public void giftToAHotspotWithNoServerGivesUpAndReenablesTheFlowers() throws Exception {
        // Makes sure no server from an earlier test listens, so the hotspot below has nothing to
        // accept the gift.
        awaitPortFree(9876);
        // The hotspot name is built by hand, so no discovery instance in this process serves it.
        String hotspot = "tbcg-" + Utilities.rotate47("Bob-dev42-1");
        discovery.startDiscovery("Alice-dev7-1", 7634, true, false, ALICE);
        scanFinds(hotspot);
        discovery.sendGift("dev42");
        joinHotspot(hotspot);

        assertEquals(Collections.singletonList(Arrays.asList((Object) false)),
                ShadowXMessenger.awaitCallsOf("reenableFlowers", 1));
        // After giving up, the client is no longer marked as connecting.
        assertFalse(discovery.isClientConnecting());
    }

    private void joinHotspot(String hotspot) {
        WifiInfo joined = ShadowWifiInfo.newInstance();
        shadowOf(joined).setSSID(hotspot);
        shadowOf(joined).setSupplicantState(SupplicantState.COMPLETED);
        shadowOf(wifi).setConnectionInfo(joined);
        // The hotspot's DHCP server, as the joined network reports it: 127.0.0.1, lowest byte first.
        DhcpInfo dhcp = new DhcpInfo();
        dhcp.serverAddress = 0x0100007f;
        shadowOf(wifi).setDhcpInfo(dhcp);
        NetworkInfo network = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        activity.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION)
                .putExtra(WifiManager.EXTRA_NETWORK_INFO, network));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void installIncentiveGoesOnlyToTheHotspotThatInstalledThisDevice() {
        // Starting twice on purpose; a single incentive is still expected after one scan.
        discovery.startDiscovery("Carol", 7634, false, true, "Carol");
        discovery.startDiscovery("Carol", 7634, false, true, "Carol");
        // The install source is the first 8 characters of this device's id, so only SSIDs that
        // begin with it match.
        String installSrc = AppActivity.getDeviceId_2().substring(0, 8);
        // The first SSID matches the source and has an id and a pin; the second has another
        // source; the third matches but lacks the last part.
        String[] found = {"tbc-" + Utilities.rotate47(installSrc + "-remote9-4321"),
                "tbc-" + Utilities.rotate47("zz000000-remote8-1111"), "tbc-" + Utilities.rotate47(installSrc + "-remote7")};
        scanFinds(found);

        // The incentive passes the remote id and the pin taken from the matching SSID.
        List<List<Object>> incentives = Collections.singletonList(Arrays.asList((Object) "remote9", "4321"));
        assertEquals(incentives, ShadowXMessenger.callsOf("incentivizePlayer"));
        // Once disabled, scans reach it no more.
        discovery.disable();
        scanFinds(found);
        assertEquals(incentives, ShadowXMessenger.callsOf("incentivizePlayer"));
    }

    @Test
    public void disableClearsThePeersAndFreesThePort() throws Exception {
        discovery.startDiscovery("Bob-dev42-1", 7634, true, true, "Bob");
        // The sender listens on 9876, not on the 7634 passed in.
        awaitListening(9876);

        discovery.disable();

        // Disabling reports an empty peer set, "{}", to the game.
        assertEquals(Arrays.asList((Object) "{}"), ShadowXMessenger.callsOf("updatePeersInfo").get(0));
        awaitPortFree(9876);
    }

    /** Returns once nothing listens on the port; the socket is released once the server's accept has ended. */
    private static void awaitPortFree(int port) throws Exception {
        // Tries 51 times in all, about 5 seconds, then rethrows the last bind failure.
        for (int attempt = 0; ; attempt++) {
            try {
                // Binding succeeds only when no socket holds the port, so the new socket is closed
                // at once and the method returns.
                new ServerSocket(port).close();
                return;
            } catch (IOException stillListening) {
                if (attempt == 50) {
                    throw stillListening;
                }
                Thread.sleep(100);
            }
        }
    }
}
