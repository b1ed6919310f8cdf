// Stand-in for the maker's ads SDK: a plain banner view that reports its ad loaded the first time it is shown.
package com.meldelix.sdk.mobileads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

public class BannerView extends View {
    private final String slot;
    private BannerAdDelegate delegate;
    private boolean wasShown = false;

    BannerView(Context context, String slot) {
        super(context);
        this.slot = slot;
        setBackgroundColor(Color.DKGRAY);
    }

    public void setDelegate(BannerAdDelegate delegate) {
        this.delegate = delegate;
    }

    public void onViewShown() {
        if (!wasShown) {
            wasShown = true;
            // The load finishes after this call returns, as a network load would.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (delegate != null) {
                        delegate.onLoadedAd(slot);
                    }
                }
            });
        }
    }

    public void onViewHidden() {
    }
}
