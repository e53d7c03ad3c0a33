/*
 * A single SoundManager per process, made on the first getInstance call, holds one SoundPool and
 * the six ids it returned. loadSounds must run before any play method can make a sound, because
 * until then play returns at once while the pool is null. Each public play method passes a fixed
 * slot, and the slot order follows the resource list in loadSounds.
 */
package com.zalbenor.hittarget.engine;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import com.zalbenor.hittarget.R;

/**
 * Plays the six game sounds through one SoundPool. While muted nothing is played.
 */
public class SoundManager {

    private static SoundManager instance;

    private SoundPool pool;
    /**
     * Slot i holds the id that SoundPool returned for the i-th resource in loadSounds, so slot 2
     * is the shot and slot 5 the new shot.
     */
    private final int[] soundIds = new int[6];
    private boolean muted = false;

    private SoundManager() {
    }

    public static synchronized SoundManager getInstance() {
        if (instance == null)
            instance = new SoundManager();
        return instance;
    }

    public void setMuted(boolean muted) {
        this.muted = muted;
    }

    public boolean isMuted() {
        return muted;
    }

    /**
     * Loaded once per process; later calls keep the pool that is there.
     */
    public void loadSounds(Context context) {
        if (pool != null)
            return;
        // Six streams let all six sounds overlap.
        pool = new SoundPool(6, AudioManager.STREAM_MUSIC, 0);
        int[] raws = {R.raw.level_pass, R.raw.hit_nothing, R.raw.shot,
                R.raw.hit_score, R.raw.level_fail, R.raw.new_shot};
        for (int i = 0; i < raws.length; i++)
            soundIds[i] = pool.load(context, raws[i], 1);
    }

    private void play(int index) {
        if (muted || pool == null)
            return;
        // Full volume on both sides, priority 1, loop count 0 so the sound plays once, and normal
        // rate.
        pool.play(soundIds[index], 1f, 1f, 1, 0, 1f);
    }

    /** Level passed. */
    public void playLevelPassSound() {
        play(0);
    }

    /** A hit worth nothing. */
    public void playHitNothingSound() {
        play(1);
    }

    /** The shot. */
    public void playShotSound() {
        play(2);
    }

    /** A scoring hit. */
    public void playHitScoreSound() {
        play(3);
    }

    /** Level failed. */
    public void playLevelFailSound() {
        play(4);
    }

    /** A new shot starts. */
    public void playNewShotSound() {
        play(5);
    }
}
