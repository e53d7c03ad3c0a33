/*
 * Stand-in for the Google Mobile Ads SDK (an ad service, not rebuilt here): only the members the
 * app calls, enough for its code to run. No ad is ever fetched or shown.
 */
package com.google.android.gms.ads.reward;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;

/**
 * A request "loads" one second later on the main thread; show() then plays the whole rewarded
 * sequence at once and grants one item of amount 1.
 */
public class RewardedVideoAd {
    static final long LOAD_DELAY_MS = 1000;

    private RewardedVideoAdListener listener;
    private boolean loaded;

    public void setRewardedVideoAdListener(RewardedVideoAdListener listener) {
        this.listener = listener;
    }

    /**
     * Ignores both arguments and never fails to load, unlike the SDK.
     */
    public void loadAd(String unitId, AdRequest request) {
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            loaded = true;
            if (listener != null)
                listener.onRewardedVideoAdLoaded();
        }, LOAD_DELAY_MS);
    }

    public boolean isLoaded() {
        return loaded;
    }

    /**
     * Runs all callbacks at once; nothing is shown.
     */
    public void show() {
        if (!loaded || listener == null)
            return;
        loaded = false;
        listener.onRewardedVideoAdOpened();
        listener.onRewardedVideoStarted();
        listener.onRewardedVideoCompleted();
        listener.onRewarded(new RewardItem(1));
        listener.onRewardedVideoAdClosed();
    }
}
