package com.zalbenor.hittarget;

import com.zalbenor.hittarget.engine.BlockEngine;

/**
 * Redraws the game each time the engine reports an update.
 */
class GameEngineListener implements BlockEngine.UpdateListener {
    GameEngineListener(GameFragment fragment) {
        gameFragment = fragment;
    }

    @Override
    public void onUpdate() {
        gameFragment.requestRefresh();
    }

    final GameFragment gameFragment;
}
