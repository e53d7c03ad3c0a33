package com.zalbenor.hittarget;

import com.zalbenor.hittarget.engine.BlockEngine;

/**
 * Each engine callback is posted through renderHost rather than handled in the calling thread.
 */
class EngineEventHandler implements BlockEngine.ShotListener {
    EngineEventHandler(GameFragment fragment) {
        gameFragment = fragment;
    }

    @Override
    public void onContinue() {
        gameFragment.renderHost.post(new EngineStepRunnable(this));
    }

    @Override
    public void onEnd(boolean result) {
        gameFragment.renderHost.post(new StateChangeRunnable(this, result));
    }

    @Override
    public void onHit(boolean result, int scoreAdd) {
        gameFragment.renderHost.post(new ScoreAddRunnable(this, result, scoreAdd));
    }

    final GameFragment gameFragment;
}
