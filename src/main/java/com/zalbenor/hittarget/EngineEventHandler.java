/*
 * Receives the engine's shot callbacks and posts each one to the fragment's render thread as a
 * runnable instead of acting on the calling thread. onContinue starts the next shot, onEnd reports
 * the level result and onHit updates the score.
 */
package com.zalbenor.hittarget;

import com.zalbenor.hittarget.engine.BlockEngine;

class EngineEventHandler implements BlockEngine.ShotListener {
    EngineEventHandler(GameFragment fragment) {
        gameFragment = fragment;
    }

    @Override
    public void onContinue() {
        gameFragment.renderHost.postToRenderThread(new EngineStepRunnable(this));
    }

    @Override
    public void onEnd(boolean result) {
        gameFragment.renderHost.postToRenderThread(new StateChangeRunnable(this, result));
    }

    @Override
    public void onHit(boolean result, int scoreAdd) {
        gameFragment.renderHost.postToRenderThread(new ScoreAddRunnable(this, result, scoreAdd));
    }

    final GameFragment gameFragment;
}
