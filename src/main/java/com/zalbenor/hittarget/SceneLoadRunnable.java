package com.zalbenor.hittarget;

import com.zalbenor.hittarget.item.BlockSceneCreater;
import com.zalbenor.hittarget.item.Scene;

/**
 * Builds the scene for the engine's level id. If no scene is made the previous level stays, but
 * the update message is still sent.
 */
class SceneLoadRunnable implements Runnable {

    SceneLoadRunnable(GameFragment fragment) {
        gameFragment = fragment;
    }

    @Override
    public void run() {
        Scene scene = BlockSceneCreater.getInstance().createScene(
                gameFragment.getActivity(), gameFragment.engine.getLevelId());
        if (scene != null)
            gameFragment.engine.setLevel(scene);
        gameFragment.uiHandler.sendEmptyMessage(0);
    }

    final GameFragment gameFragment;
}
