package com.zalbenor.hittarget;

import com.zalbenor.hittarget.engine.SoundManager;

/**
 * Reports the end of a level. The won flag picks the sound and the result shown.
 */
class StateChangeRunnable implements Runnable {
    StateChangeRunnable(EngineEventHandler hdl, boolean won) {
        handler = hdl;
        this.won = won;
    }

    @Override
    public void run() {
        if (won)
            SoundManager.getInstance().playLevelPassSound();
        else
            SoundManager.getInstance().playLevelFailSound();
        // With no result listener set, only the sound plays.
        if (handler.gameFragment.resultListener != null)
            handler.gameFragment.resultListener.onResult(
                    handler.gameFragment.engine.getScore(),
                    handler.gameFragment.engine.getLevelId(),
                    won);
    }

    final EngineEventHandler handler;
    final boolean won;
}
