// Stand-in for the maker's ads SDK: the anonymous authorization of an app id.
package com.meldelix.sdk.mobileads.auth;

public class ZapAnonymousAuthorization {
    private final String appId;

    private ZapAnonymousAuthorization(String appId) {
        this.appId = appId;
    }

    public static ZapAnonymousAuthorization getSharedInstance(String appId) {
        return new ZapAnonymousAuthorization(appId);
    }
}
