// Stand-in for the ad service's rewarded video (an ad service, not rebuilt): with no network, an
// ad loads at once, and showing it plays it through and rewards 1 of type "day".
package com.google.android.gms.ads.reward;

import android.content.Context;

import com.google.android.gms.ads.AdRequest;

public class RewardedVideoAd {
    private RewardedVideoAdListener mListener;
    private boolean mLoaded;

    public void setRewardedVideoAdListener(RewardedVideoAdListener listener) { mListener = listener; }

    public void loadAd(String adUnitId, AdRequest request) {
        mLoaded = true;
        mListener.onRewardedVideoAdLoaded();
    }

    public boolean isLoaded() { return mLoaded; }

    public void show() {
        if (!mLoaded) return;
        mLoaded = false;
        mListener.onRewardedVideoAdOpened();
        mListener.onRewardedVideoStarted();
        mListener.onRewardedVideoCompleted();
        mListener.onRewarded(new RewardItem() {
            public String getType() { return "day"; }
            public int getAmount() { return 1; }
        });
        mListener.onRewardedVideoAdClosed();
    }

    public void resume(Context context) {}

    public void pause(Context context) {}

    public void destroy(Context context) {}
}
