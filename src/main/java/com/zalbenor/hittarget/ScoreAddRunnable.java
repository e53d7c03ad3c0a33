/*
 * Handles a hit on the render thread. With hasScore and positive points, it plays the score sound
 * and shows the points. With hasScore and zero or fewer points, it plays the miss sound only.
 * Without hasScore, it sets the shown points to 0 silently.
 */
package com.zalbenor.hittarget;

import com.zalbenor.hittarget.engine.SoundManager;

class ScoreAddRunnable implements Runnable {
    ScoreAddRunnable(EngineEventHandler hdl, boolean result, int scoreAdd) {
        handler = hdl;
        hasScore = result;
        this.scoreAdd = scoreAdd;
    }

    @Override
    public void run() {
        if (hasScore) {
            if (scoreAdd > 0) {
                SoundManager.getInstance().playHitScoreSound();
                handler.gameFragment.statusView.setScoreAdd(scoreAdd);
            } else {
                SoundManager.getInstance().playHitNothingSound();
            }
        } else
            handler.gameFragment.statusView.setScoreAdd(0);

    }

    final EngineEventHandler handler;
    final boolean hasScore;
    final int scoreAdd;
}
