/*
 * Every message, whatever its content, resets the game and then starts the engine; an interrupted
 * start is dropped silently.
 */
package com.zalbenor.hittarget;

import android.os.Handler;
import android.os.Message;

class GameUpdateHandler extends Handler {
    GameUpdateHandler(GameFragment fragment) {
        gameFragment = fragment;
    }

    @Override
    public void handleMessage(Message msg) {
        gameFragment.resetGame();
        try {
            gameFragment.startEngine();
        } catch (InterruptedException ignore) {
        }
    }

    final GameFragment gameFragment;

}
