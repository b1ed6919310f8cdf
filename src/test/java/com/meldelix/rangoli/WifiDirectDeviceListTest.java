/*
 * Checks the JSON of WifiDirectDeviceList: an object keyed by device id that holds each peer's
 * name, game name, number, gift type and availability. clearAll reports an empty object to the
 * game.
 */
package com.meldelix.rangoli;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.meldelix.rangoli.game.ShadowXMessenger;

import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;

public class WifiDirectDeviceListTest extends GameTest {

    @Test
    public void peerListJsonIsKeyedByDeviceAndClearsToEmpty() throws Exception {
        WifiDirectDeviceList peers = new WifiDirectDeviceList();
        peers.addDevice("dev1", "Bob", 2, "tbcg-one");
        peers.addDevice("dev2", "Eve", 1, "tbcg-two");
        peers.setDeviceAvailability("dev1", false);
        // A null phone number drops the "number" key from that peer's JSON instead of writing
        // null.
        peers.getDevice("dev2").setPhoneNum(null);

        JSONObject json = new JSONObject(peers.toJson());
        // Both the name and, unless cleared, the number hold the device id; the availability
        // change shows up as false.
        assertEquals("{\"name\":\"dev1\",\"gameName\":\"Bob\",\"number\":\"dev1\",\"giftType\":2,\"isAvailable\":false}",
                json.getJSONObject("dev1").toString());
        assertFalse(json.getJSONObject("dev2").has("number"));

        // Clearing reports "{}" to the game.
        peers.clearAll();
        assertEquals(Arrays.asList((Object) "{}"), ShadowXMessenger.callsOf("updatePeersInfo").get(0));
    }
}
