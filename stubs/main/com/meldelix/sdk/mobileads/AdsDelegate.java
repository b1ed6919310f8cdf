// Stand-in for the maker's ads SDK: the session callbacks that MeldelixAdsManager.start answers.
package com.meldelix.sdk.mobileads;

import com.meldelix.sdk.mobileads.model.IncentivizedCredit;

public interface AdsDelegate {
    void processCredit(IncentivizedCredit incentivizedCredit);

    void sessionStartSuccessful(String sdk, String message);

    void sessionStartFailure(String sdk, String message);
}
