/*
 * Drives the game's banner ad. Static entry points create one shared instance on demand, start the
 * ads SDK with the app id chosen by build type, and add a hidden 50 dp container at the bottom of
 * the activity window. LoadBanner puts a fresh banner view into that container. The banner's load
 * callback and the game's show or hide request set two flags, and handleBannerAdVisibility shows
 * the container only when both are true. View work is posted to the UI thread, while the flags and
 * native notifications change on the calling thread.
 */
package com.meldelix.rangoli;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.meldelix.sdk.mobileads.AdsDelegate;
import com.meldelix.sdk.mobileads.BannerView;
import com.meldelix.sdk.mobileads.MeldelixAdsManager;
import com.meldelix.sdk.mobileads.auth.ZapAnonymousAuthorization;
import com.meldelix.sdk.mobileads.config.ClientConfigOptions;
import com.meldelix.sdk.mobileads.model.IncentivizedCredit;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxHelper;

public class ZadeManager implements AdsDelegate {
    private static final String TAG = "ZadeManager";
    /**
     * Created lazily by the static methods; nothing here sets it back to null.
     */
    public static ZadeManager zadeInstance = null;

    /**
     * Slot name passed to createBannerView for every banner.
     */
    public static final String BANNER_SLOT_NAME  = "MOB_RANGOLI_BAN";
    private String APP_ID = Integer.toString(Utilities.DEV_APP_ID);
    /**
     * Client id passed to the SDK start call.
     */
    private int CLIENT_ID = 3;

    /**
     * Set by the banner delegate's load and failure callbacks.
     */
    private boolean isBannerLoaded;
    /**
     * Set by StaticShowBanner and StaticHideBanner.
     */
    private boolean canShowBanner;
    /**
     * Holds the requested state: it changes before the posted UI work runs.
     */
    private boolean isBannerShown;
    private BannerView bannerView;
    private ZadeBannerAdDelegate zadeBannerAdDelegate;
    FrameLayout zadeAdContainer;

    public void ZadeManager() {
        isBannerLoaded = false;
        canShowBanner = false;
    }

    /**
     * Repeated calls reuse the instance but rerun initAds, calling MeldelixAdsManager.start again
     * with a new delegate.
     */
    public static void init() {
        Log.v(TAG, "Static Init Ads");
        if (zadeInstance == null) {
            zadeInstance = new ZadeManager();
        }

        zadeInstance.initAds();
    }

    public void initAds() {
        // The delegate is built first so that LoadBanner can attach it, then the container is
        // queued and the SDK is started.
        zadeBannerAdDelegate = new ZadeBannerAdDelegate(this);
        createZadeAdContainer();

        boolean isProdEnv = Utilities.isProdEnv();

        ClientConfigOptions clConfigOption = new ClientConfigOptions();
        // Development mode is on for non-production builds, and rewarded ads are not initialised.
        clConfigOption.setDevelopmentModeEnabled(!isProdEnv);
        clConfigOption.setShouldInitFuseRewardedAds(false);

        // Production builds use PROD_APP_ID and all others DEV_APP_ID; the same string serves as
        // both auth id and app id.
        final int zadeAppId = isProdEnv ? Utilities.PROD_APP_ID : Utilities.DEV_APP_ID;
        String appId = Integer.toString(zadeAppId);
        MeldelixAdsManager.start(Cocos2dxHelper.getActivity(), ZapAnonymousAuthorization.getSharedInstance(appId),
                appId, CLIENT_ID, this, clConfigOption);
    }

    public static void SetUserAuthInfo(String userId, String authToken, String authSecret) {
        // Calls before the SDK has started are dropped, not queued; SetPlayerId below behaves the
        // same way.
        if (MeldelixAdsManager.wasStarted()) {
            MeldelixAdsManager.setUserAuthInfo(userId, authToken, authSecret);
        }
    }

    public static void SetPlayerId(String playerId) {
        if (MeldelixAdsManager.wasStarted()) {
            MeldelixAdsManager.setPlayerId(playerId);
        }
    }

    @Override
    public void processCredit(IncentivizedCredit incentivizedCredit) {
    }

    @Override
    public void sessionStartSuccessful(String sdk, String message) {
        // Start success and failure reach native code as true or false.
        XMessenger.onZadeInit(true);
    }

    @Override
    public void sessionStartFailure(String sdk, String message) {
        Log.e(TAG, "[ZADE] Ads Session Start Failure. SDK: " + sdk + ". Msg: " + message);
        XMessenger.onZadeInit(false);
    }

    private void createZadeAdContainer() {
        final Activity appActivity = Cocos2dxHelper.getActivity();
        appActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The null check keeps repeated init calls from adding a second container to the
                // window.
                if (zadeAdContainer == null) {
                    zadeAdContainer = new FrameLayout(Cocos2dxActivity.getContext());
                    FrameLayout.LayoutParams zadeLayout = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                            convertDpToPx(Cocos2dxActivity.getContext(), 50));
                    // The container starts gone, so it takes no space until ShowBanner.
                    zadeAdContainer.setVisibility(View.GONE);
                    zadeLayout.gravity = Gravity.BOTTOM;

                    appActivity.getWindow().addContentView(zadeAdContainer, zadeLayout);
                }
            }
        });
    }

    // Converts dp value to pixel.
    private int convertDpToPx(Context context, int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources()
                .getDisplayMetrics());

    }

    /**
     * Each Static* method creates the instance if needed but does not run initAds, so without a
     * prior init the SDK-started checks stop any ad work.
     */
    public static void StaticLoadBanner() {
        Log.v(TAG, "Static Loading banner");
        if (zadeInstance == null) {
            zadeInstance = new ZadeManager();
        }
        zadeInstance.LoadBanner();
    }

    public static void StaticShowBanner() {
        if (zadeInstance == null) {
            zadeInstance = new ZadeManager();
        }
        zadeInstance.setShowBannerAd(true);
    }

    public static void StaticHideBanner() {
        if (zadeInstance == null) {
            zadeInstance = new ZadeManager();
        }
        zadeInstance.setShowBannerAd(false);
    }

    /**
     * Does nothing before the SDK has started or before the container exists. When initAds ran
     * first, its runnable is ahead of this one on the UI queue, so the container exists by then.
     * A banner on screen is hidden first, and the new banner view takes the old one's place.
     */
    public void LoadBanner() {
        Log.v(TAG, "Loading banner");
        if (MeldelixAdsManager.wasStarted()) {
            if (isBannerShown) {
                HideBanner();
            }
            final Activity appActivity = Cocos2dxHelper.getActivity();
            appActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (zadeAdContainer != null) {
                        bannerView = MeldelixAdsManager.createBannerView(Cocos2dxHelper.getActivity(), BANNER_SLOT_NAME);
                        zadeAdContainer.removeAllViews();
                        zadeAdContainer.addView(bannerView);
                        bannerView.setDelegate(zadeBannerAdDelegate);
                        bannerView.onViewShown();
                        // The new view stays hidden until both the loaded flag and the show
                        // request are true.
                        zadeAdContainer.setVisibility(View.GONE);
                    }
                }
            });
        }
    }

    public void setBannerAdLoadedState(boolean state) {
        isBannerLoaded = state;
        handleBannerAdVisibility();
    }

    public void setShowBannerAd(boolean show) {
        canShowBanner = show;
        handleBannerAdVisibility();
    }

    private void handleBannerAdVisibility() {
        // Show when loaded, wanted and not yet shown; hide when shown and no longer wanted. A load
        // failure alone does not hide a banner that is on screen.
        if (isBannerLoaded && canShowBanner && !isBannerShown) {
            ShowBanner();
        } else if (isBannerShown && !canShowBanner) {
            HideBanner();
        }
    }

    public void ShowBanner() {
        if (MeldelixAdsManager.wasStarted()) {
            Activity appActivity = Cocos2dxHelper.getActivity();
            appActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Both the container and bannerView must be set by this point;
                    // createZadeAdContainer and LoadBanner set them before any load callback can
                    // arrive.
                    zadeAdContainer.setVisibility(View.VISIBLE);
                    bannerView.onViewShown();
                }
            });

            // The flag and the native notification change right away, before the posted runnable
            // makes the container visible.
            isBannerShown = true;
            XMessenger.onBannerDispState(true);
        }
    }

    public void HideBanner() {
        if (MeldelixAdsManager.wasStarted()) {
            Activity appActivity = Cocos2dxHelper.getActivity();
            appActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    zadeAdContainer.setVisibility(View.GONE);
                    bannerView.onViewHidden();
                }
            });

            // As in ShowBanner, the state is updated before the posted hide has run.
            isBannerShown = false;
            XMessenger.onBannerDispState(false);
        }
    }
}
