package com.zalbenor.hittarget;

import java.util.TimerTask;

class LivesTimerTask extends TimerTask {

	final LivesManager manager;
	
	LivesTimerTask(LivesManager manager) {
		this.manager = manager;
	}
	
	/**
	 * Runs every second on the Timer thread. It grants one life per whole REFILL_INTERVAL and
	 * keeps the remainder. For example, 4000 s gives 2 lives and moves the time forward 3600 s,
	 * leaving 400 s toward the next life. It holds the manager's lock, as spending or adding a
	 * life does, while it changes the lives and the clock.
	 */
	@Override
	public void run() {
		synchronized (manager) {
			long now =  System.currentTimeMillis() / 1000L;
			if (now - manager.lastRefillTime > LivesManager.REFILL_INTERVAL) {
				manager.lives += (now - manager.lastRefillTime) / LivesManager.REFILL_INTERVAL;
				manager.lastRefillTime += (now - manager.lastRefillTime) / LivesManager.REFILL_INTERVAL * LivesManager.REFILL_INTERVAL;
				// At the cap, lives are clamped, the clock is set to -1 and the timer stops.
				if (manager.lives >= LivesManager.MAX_LIVES) {
					manager.lives = LivesManager.MAX_LIVES;
					manager.lastRefillTime = -1;
					manager.stopRefillTimer();
				}
				manager.saveState(manager.context);
			}
		}
		// The listener is told on every tick, even when nothing changed.
		if (manager.listener != null) {
			manager.listener.onLivesChanged(manager.lives, manager.lastRefillTime);
		}
	}

}
