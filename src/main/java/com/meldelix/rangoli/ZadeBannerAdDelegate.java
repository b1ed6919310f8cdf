/*
 * Receives banner callbacks from the ads SDK on behalf of one manager and logs each of them. Only
 * load success and load failure are forwarded, to ZadeManager.setBannerAdLoadedState, which may
 * then show or hide the banner.
 */
package com.meldelix.rangoli;

import android.util.Log;

import com.meldelix.sdk.mobileads.BannerAdDelegate;

public class ZadeBannerAdDelegate implements BannerAdDelegate {
    private static final String TAG = "ZadeBannerDelegate";
    /**
     * Set by the constructor; a null manager passed in would fail at the first load or failure
     * callback.
     */
    private ZadeManager zadeManager = null;

    public ZadeBannerAdDelegate(ZadeManager delegate) {
        zadeManager = delegate;
    }

    @Override
    public void onDisplayedAd(String slot) {
        Log.v(TAG, "FxDebug. Banner Ad Callback. On Displayed Ad: " + slot);
    }

    @Override
    public void onLoadedAd(String slot) {
         Log.v(TAG, "FxDebug. Banner Ad Callback. On Loaded Ad: " + slot);
         zadeManager.setBannerAdLoadedState(true);
    }

    @Override
    public void onClickedAd(String slot) {
        Log.v(TAG, "FxDebug. Banner Ad Callback. On Clicked Ad: " + slot);
    }

    @Override
    public void onFailedAd(String slot) {
        Log.v(TAG, "FxDebug. Banner Ad Callback. On Failed Ad: " + slot);
        // A failure marks the banner as not loaded; a banner already on screen stays until
        // canShowBanner turns false.
        zadeManager.setBannerAdLoadedState(false);
    }

    @Override
    public void onFailedMemoryThreshold(String slot, String message) {
        Log.v(TAG, "FxDebug. Banner Ad Callback. On Failed Mem threshold Ad: " + message);
    }

    @Override
    public float getVolumeForExpandedBannerAd(String slot) {
        Log.v(TAG, "FxDebug. Banner Ad Callback. On Volume Expanded Ad: " + slot);
        // Expanded banners get zero volume.
        return 0;
    }
}
