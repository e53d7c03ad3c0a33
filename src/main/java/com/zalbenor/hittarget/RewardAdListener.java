/*
 * Reacts to rewarded video events: a reward adds its amount as lives, and closing an ad asks the
 * activity for another; other events are ignored.
 */
package com.zalbenor.hittarget;

import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

class RewardAdListener implements RewardedVideoAdListener {

	final LevelListActivity activity;
	
	RewardAdListener(LevelListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onRewarded(RewardItem item) {
		// Lives are saved and the listener told inside addLives.
		LivesManager.getInstance().addLives(item.getAmount());
	}

	@Override
	public void onRewardedVideoAdClosed() {
		// Another ad is requested each time the shown one closes.
		activity.loadRewardAd();
	}

	@Override
	public void onRewardedVideoAdFailedToLoad(int errorCode) {
	}

	@Override
	public void onRewardedVideoAdLeftApplication() {
	}

	@Override
	public void onRewardedVideoAdLoaded() {
	}

	@Override
	public void onRewardedVideoAdOpened() {
	}

	@Override
	public void onRewardedVideoCompleted() {
	}

	@Override
	public void onRewardedVideoStarted() {
	}
	
}
