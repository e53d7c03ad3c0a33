/*
 * Runs on the UI thread after a lives change, refreshing lives and hiding the life panel.
 */
package com.zalbenor.hittarget;

class LevelRefresher implements Runnable
{
	final LevelLivesListener listener;
	
	LevelRefresher(LevelLivesListener listener)
	{
		this.listener = listener;
	}

	@Override
	public void run() {
		listener.activity.updateLivesUi();
		listener.activity.hideLifePanel();
	}
	
}
