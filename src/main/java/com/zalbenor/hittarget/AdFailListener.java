/*
 * Ad listener for the level list; a failed ad load only runs the base handler.
 */
package com.zalbenor.hittarget;

import com.google.android.gms.ads.AdListener;

class AdFailListener extends AdListener {

	final LevelListActivity activity;
	
	AdFailListener(LevelListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onAdFailedToLoad(int errorCode) {
		super.onAdFailedToLoad(errorCode);
	}

}
