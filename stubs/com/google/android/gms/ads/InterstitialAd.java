package com.google.android.gms.ads;

import android.content.Context;

/**
 * Stand-in for Google's interstitial ad, which no registry here serves. Every load fails with
 * "no fill", so no ad is ever shown.
 */
public class InterstitialAd {
    public static final int ERROR_CODE_NO_FILL = 3;

    private AdListener listener;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        // Reports no fill synchronously, inside loadAd; the published class loads asynchronously
        // and may succeed.
        if (listener != null) listener.onAdFailedToLoad(ERROR_CODE_NO_FILL);
    }

    public void show() {
    }
}
