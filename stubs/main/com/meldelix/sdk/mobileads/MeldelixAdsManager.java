// Stand-in for the maker's ads SDK: starts a session at once and keeps what the game hands it.
package com.meldelix.sdk.mobileads;

import android.app.Activity;

import com.meldelix.sdk.mobileads.auth.ZapAnonymousAuthorization;
import com.meldelix.sdk.mobileads.config.ClientConfigOptions;

public class MeldelixAdsManager {
    public static boolean started = false;
    public static String userId, authToken, authSecret, playerId;

    public static void start(Activity activity, ZapAnonymousAuthorization authorization, String appId,
                             int clientId, AdsDelegate delegate, ClientConfigOptions options) {
        started = true;
        delegate.sessionStartSuccessful("ads-stand-in", "session started for app " + appId);
    }

    public static boolean wasStarted() {
        return started;
    }

    public static void setUserAuthInfo(String userId, String authToken, String authSecret) {
        MeldelixAdsManager.userId = userId;
        MeldelixAdsManager.authToken = authToken;
        MeldelixAdsManager.authSecret = authSecret;
    }

    public static void setPlayerId(String playerId) {
        MeldelixAdsManager.playerId = playerId;
    }

    public static BannerView createBannerView(Activity activity, String slot) {
        return new BannerView(activity, slot);
    }
}
