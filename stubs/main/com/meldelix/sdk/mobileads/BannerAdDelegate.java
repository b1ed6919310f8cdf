// Stand-in for the maker's ads SDK: the callbacks that a BannerView reports to.
package com.meldelix.sdk.mobileads;

public interface BannerAdDelegate {
    void onDisplayedAd(String slot);

    void onLoadedAd(String slot);

    void onClickedAd(String slot);

    void onFailedAd(String slot);

    void onFailedMemoryThreshold(String slot, String message);

    float getVolumeForExpandedBannerAd(String slot);
}
