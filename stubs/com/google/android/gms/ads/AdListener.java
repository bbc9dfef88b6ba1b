package com.google.android.gms.ads;

/**
 * Stand-in for Google's ad listener, which no registry here serves: the callbacks that the app
 * overrides.
 */
public abstract class AdListener {

    /**
     * Only these two callbacks exist, both empty; the published AdListener also declares
     * onAdOpened and onAdClosed.
     */
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
