// Stand-in for the ads SDK's AdListener: the callbacks that MainActivity overrides, all empty here.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdLoaded() {
    }

    public void onAdClosed() {
    }
}
