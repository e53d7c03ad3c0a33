/*
 * Passes lives changes to the level list by posting a LevelRefresher onto the level grid's UI
 * thread.
 */
package com.zalbenor.hittarget;

class LevelLivesListener implements LivesManager.LivesListener {

	final LevelListActivity activity;
	
	LevelLivesListener(LevelListActivity activity) {
		this.activity = activity;
	}
	
	@Override
	synchronized public void onLivesChanged(int lives,
			long lastRefillTime) {
		activity.levelGrid.post(new LevelRefresher(this));
	}

}
