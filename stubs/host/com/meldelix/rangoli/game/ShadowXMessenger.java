// Stand-in for the native game behind XMessenger: a Robolectric shadow of its natives that the Java
// side calls. It records each callback with its arguments and answers the getters from settings.
package com.meldelix.rangoli.game;

import com.meldelix.rangoli.XMessenger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = XMessenger.class, isInAndroidSdk = false)
public class ShadowXMessenger {
    public static volatile boolean prodEnv;
    public static volatile String shareItEncrKey;
    public static volatile String deviceIdMd5Suffix;
    private static final List<String> names = new ArrayList<>();
    private static final List<List<Object>> args = new ArrayList<>();

    static {
        reset();
    }

    /** Back to the default settings, with no callbacks recorded: each test starts with this. */
    public static synchronized void reset() {
        prodEnv = false;
        shareItEncrKey = "RangoliShareKey1";
        deviceIdMd5Suffix = "_rg";
        names.clear();
        args.clear();
    }

    private static synchronized void record(String name, Object... values) {
        names.add(name);
        args.add(Arrays.asList(values));
    }

    /** The arguments of each call of the named callback, oldest first. */
    public static synchronized List<List<Object>> callsOf(String name) {
        List<List<Object>> found = new ArrayList<>();
        for (int i = 0; i < names.size(); i++) {
            if (names.get(i).equals(name)) {
                found.add(args.get(i));
            }
        }
        return found;
    }

    /** Waits up to 20 seconds for the named callback to have come count times, for callbacks from other threads. */
    public static List<List<Object>> awaitCallsOf(String name, int count) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (callsOf(name).size() < count && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        return callsOf(name);
    }

    /** Every callback so far, one "name[arguments]" a line. */
    public static synchronized String log() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < names.size(); i++) {
            sb.append(names.get(i)).append(args.get(i)).append('\n');
        }
        return sb.toString();
    }

    @Implementation
    protected static boolean isProdEnv() {
        return prodEnv;
    }

    @Implementation
    protected static String getShareItEncrKey() {
        return shareItEncrKey;
    }

    @Implementation
    protected static String getDeviceIdMd5Suffix() {
        return deviceIdMd5Suffix;
    }

    @Implementation
    protected static void updatePeersInfo(String peersInfo) {
        record("updatePeersInfo", peersInfo);
    }

    @Implementation
    protected static void queueIncomingGift(String giftJson) {
        record("queueIncomingGift", giftJson);
    }

    @Implementation
    protected static void reenableFlowers(boolean enable) {
        record("reenableFlowers", enable);
    }

    @Implementation
    protected static void incentivizePlayer(String udid, String timestamp) {
        record("incentivizePlayer", udid, timestamp);
    }

    @Implementation
    protected static void initiateReceiveFlow(boolean shouldSendBack) {
        record("initiateReceiveFlow", shouldSendBack);
    }

    @Implementation
    protected static void resetInstallIncentivizationFlag() {
        record("resetInstallIncentivizationFlag");
    }

    @Implementation
    protected static void updateInstallIncentivization() {
        record("updateInstallIncentivization");
    }

    @Implementation
    protected static void updateGPSADID(String gpsAdid) {
        record("updateGPSADID", gpsAdid);
    }

    @Implementation
    protected static void onZadeInit(boolean success) {
        record("onZadeInit", success);
    }

    @Implementation
    protected static void onBannerDispState(boolean isDisp) {
        record("onBannerDispState", isDisp);
    }

    @Implementation
    protected static void logMessageClickSendKey(String sendKey) {
        record("logMessageClickSendKey", sendKey);
    }

    @Implementation
    protected static void setInstalledShareITPin(String userId, String pin) {
        record("setInstalledShareITPin", userId, pin);
    }

    @Implementation
    protected static void setIncentivizedInstallerInfo(boolean isIncentivizedUser) {
        record("setIncentivizedInstallerInfo", isIncentivizedUser);
    }

    @Implementation
    protected static void logWsConnOpenedTime(long connectionTimeOpen) {
        record("logWsConnOpenedTime", connectionTimeOpen);
    }

    @Implementation
    protected static void logWsDisconnectionTime(long connectionTimeClose) {
        record("logWsDisconnectionTime", connectionTimeClose);
    }

    @Implementation
    protected static void logWsMsgTransferTime(int successOrFailure) {
        record("logWsMsgTransferTime", successOrFailure);
    }
}
