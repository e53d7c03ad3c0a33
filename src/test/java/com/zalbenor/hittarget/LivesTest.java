/*
 * Checks the shared LivesManager singleton, reset in manager(): the refill timer is stopped and
 * the listener dropped so only a LivesTimerTask run by hand changes lives, and lastRefillTime,
 * kept in seconds, is backdated.
 */
package com.zalbenor.hittarget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Lives: spending them and the half-hourly refill.
 */
@RunWith(RobolectricTestRunner.class)
public class LivesTest {

    private LivesManager manager(int lives, long secondsSinceRefill) {
        LivesManager m = LivesManager.getInstance();
        m.init(RuntimeEnvironment.getApplication());
        m.stopRefillTimer();
        m.setListener(null);
        m.lives = lives;
        m.lastRefillTime = System.currentTimeMillis() / 1000L - secondsSinceRefill;
        return m;
    }

    @Test
    public void noLifeIsSpentBelowZero() {
        LivesManager m = manager(0, 10);
        assertFalse(m.consumeLife());
        assertEquals(0, m.getLives());
        m.stopRefillTimer();
    }

    @Test
    public void oneLifeComesBackPerWholeHalfHourUpToFive() {
        // 4000 s holds two whole 1800 s periods: 1 + 2 = 3 lives, with the refill time moved on by
        // 3600 s.
        LivesManager m = manager(1, 4000);
        long start = m.lastRefillTime;
        new LivesTimerTask(m).run();
        assertEquals(3, m.getLives());
        // The 400 s left over count towards the next life.
        assertEquals(start + 3600, m.lastRefillTime);
        assertEquals(3, RuntimeEnvironment.getApplication().getSharedPreferences("zalbenor_hittarget", 0)
                .getInt("hittarget_lives", 0));

        // 1000 s is under one period, so nothing is added.
        m = manager(3, 1000);
        new LivesTimerTask(m).run();
        assertEquals(3, m.getLives());

        // 5405 s holds three periods, but the count stops at 5 and lastRefillTime becomes -1.
        m = manager(4, 3 * 1800 + 5);
        new LivesTimerTask(m).run();
        assertEquals(5, m.getLives());
        assertEquals(-1, m.lastRefillTime);
    }
}
