/*
 * Keeps the player's lives and last refill time, in seconds, as a process-wide singleton stored in
 * shared preferences. init loads both and stores the context, so it must run before lives are
 * spent or added, since saveState uses that context. Spending a life starts a once-a-second Timer
 * task that adds lives and stops itself at the maximum. One listener hears of changes.
 */
package com.zalbenor.hittarget;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Timer;
import java.util.TimerTask;

public class LivesManager {
	static public final int MAX_LIVES = 5;
	/**
	 * Seconds, matching lastRefillTime.
	 */
	static public final int REFILL_INTERVAL = 1800;	/* 30 mins */
	
	static private LivesManager instance;
	private Timer timer;
	private boolean firstRun = true;
	private TimerTask refillTask = null;
	
	int lives;
	long lastRefillTime; //Time in seconds
	Context context;
	LivesListener listener;
	
	private LivesManager() {
	}
	
	static public LivesManager getInstance() {
		if (instance == null)
			instance = new LivesManager();
		return instance;
	}

	synchronized public void addLives(int amount) {
		lives += amount;
		saveState(context);
		if (listener != null) {
			listener.onLivesChanged(amount, lastRefillTime);
		}
	}	

	public void init(Context context) {
		this.context = context;
		SharedPreferences pref = context.getSharedPreferences("zalbenor_hittarget", 0);
		lives = pref.getInt("hittarget_lives", MAX_LIVES);
		// With nothing stored, the refill clock starts from now.
		lastRefillTime = pref.getLong("hittarget_time", System.currentTimeMillis() / 1000L);
		startRefillTimer();
	}
	
	public void setListener(LivesListener listener) {
		this.listener = listener;
	}
	
	synchronized public boolean consumeLife() {
		// At full lives the clock restarts from now, so the first refill comes a full interval
		// after the first life is spent.
		if (lives == MAX_LIVES) {
			lastRefillTime = System.currentTimeMillis() / 1000L;
		}
		
		if (lives > 0) {
			lives--;
			saveState(context);
			// Lives are below the maximum now, so the refill timer has to run
			startRefillTimer();
			return true;
		}
		return false;
	}
	
	public long getSecondsUntilRefill() {
		// E.g. lastRefillTime 1000 and now 1600 give 1800 - 600 = 1200 s left.
		return REFILL_INTERVAL - ((System.currentTimeMillis() / 1000L) - lastRefillTime);
	}
	
	public void saveState(Context context) {
		SharedPreferences pref = context.getSharedPreferences("zalbenor_hittarget", 0);
		SharedPreferences.Editor editor = pref.edit();
		editor.putInt("hittarget_lives", lives);
		editor.putLong("hittarget_time", lastRefillTime);
		editor.commit();
	}
	
	public int getLives() {
		return lives;
	}
	
	public boolean consumeFirstRun() {
		// True only on the first call for this singleton.
		if (firstRun) {
			firstRun = false;
			return true;
		} else {
			return false;
		}
	}
	
	public interface LivesListener {
		public void onLivesChanged(int lives, long lastRefillTime);
	}
	
	 synchronized public void startRefillTimer() {
		if (lives < MAX_LIVES) { 
			// The null check keeps one task scheduled; it first runs after 1 s, then every second.
			if (refillTask == null) {
				refillTask = new LivesTimerTask(this);
				if (timer == null)
					timer = new Timer();
				timer.schedule(refillTask, 1000L, 1000L);
			}
		}
	}

	synchronized public void stopRefillTimer() {
		if (refillTask != null) {
			refillTask.cancel();
			timer.cancel();
			timer.purge();
			refillTask = null;
			// A cancelled Timer cannot schedule again, so both are cleared and the next start
			// builds a new Timer.
			timer = null;
		}
	}
	
}
