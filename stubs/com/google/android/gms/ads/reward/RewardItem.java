/*
 * Stand-in for the Google Mobile Ads SDK (an ad service, not rebuilt here): only the members the
 * app calls, enough for its code to run. No ad is ever fetched or shown.
 */
package com.google.android.gms.ads.reward;

/**
 * Holds only an amount, no type.
 */
public class RewardItem {
    private final int amount;

    RewardItem(int amount) {
        this.amount = amount;
    }

    public int getAmount() {
        return amount;
    }
}
