// Stand-in for the maker's ads SDK: the options handed to MeldelixAdsManager.start.
package com.meldelix.sdk.mobileads.config;

public class ClientConfigOptions {
    private boolean developmentModeEnabled;
    private boolean shouldInitFuseRewardedAds;

    public void setDevelopmentModeEnabled(boolean enabled) {
        developmentModeEnabled = enabled;
    }

    public void setShouldInitFuseRewardedAds(boolean shouldInit) {
        shouldInitFuseRewardedAds = shouldInit;
    }
}
