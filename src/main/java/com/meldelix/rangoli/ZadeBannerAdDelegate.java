package com.meldelix.rangoli;

import android.util.Log;

import com.meldelix.sdk.mobileads.BannerAdDelegate;

/**
 * Only load and fail results change state, through ZadeManager; the other callbacks just log.
 */
public class ZadeBannerAdDelegate implements BannerAdDelegate {
    private static final String TAG = "ZadeBannerDelegate";
    private ZadeManager zadeManager = null;

    /**
     * delegate must be non-null, since the load and fail callbacks call it.
     */
    public ZadeBannerAdDelegate(ZadeManager delegate) {
        zadeManager = delegate;
    }

    @Override
    public void onDisplayedAd(String s) {
        Log.v(TAG, "FxDebug. Banner Ad Callback. On Displayed Ad: " + s);
    }

    @Override
    public void onLoadedAd(String s) {
         Log.v(TAG, "FxDebug. Banner Ad Callback. On Loaded Ad: " + s);
         zadeManager.setBannerAdLoadedState(true);
    }

    @Override
    public void onClickedAd(String s) {
        Log.v(TAG, "FxDebug. Banner Ad Callback. On Clicked Ad: " + s);
    }

    @Override
    public void onFailedAd(String s) {
        Log.v(TAG, "FxDebug. Banner Ad Callback. On Failed Ad: " + s);
        zadeManager.setBannerAdLoadedState(false);
    }

    @Override
    public void onFailedMemoryThreshold(String s, String s1) {
        Log.v(TAG, "FxDebug. Banner Ad Callback. On Failed Mem threshold Ad: " + s1);
    }

    @Override
    public float getVolumeForExpandedBannerAd(String s) {
        Log.v(TAG, "FxDebug. Banner Ad Callback. On Volume Expanded Ad: " + s);
        // Always returns 0, for every ad.
        return 0;
    }
}
