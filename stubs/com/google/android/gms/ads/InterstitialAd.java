// Stand-in for the ad service's interstitial (an ad service, not rebuilt): with no network, an ad
// loads at once when asked for and is used up when shown; the listener hears each step.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {
    private AdListener mAdListener = new AdListener() {};
    private boolean mLoaded;

    public InterstitialAd(Context context) {}

    public void setAdListener(AdListener listener) { mAdListener = listener; }

    public void setAdUnitId(String adUnitId) {}

    public boolean isLoaded() { return mLoaded; }

    public void loadAd(AdRequest request) {
        mLoaded = true;
        mAdListener.onAdLoaded();
    }

    public void show() {
        if (!mLoaded) return;
        mLoaded = false;
        mAdListener.onAdOpened();
        mAdListener.onAdClosed();
    }
}
