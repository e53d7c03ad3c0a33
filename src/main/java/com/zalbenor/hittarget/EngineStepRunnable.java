/*
 * Prepares and launches the next shot on the render thread: the engine is reset, the new-shot
 * sound plays, then movement starts.
 */
package com.zalbenor.hittarget;

import com.zalbenor.hittarget.engine.SoundManager;

class EngineStepRunnable implements Runnable {
    EngineStepRunnable(EngineEventHandler hdl) {
        handler = hdl;
    }

    @Override
    public void run() {
        try {
            // If reset is interrupted, the sound and startMove are skipped and only the stack
            // trace is printed.
            handler.gameFragment.engine.reset();
            SoundManager.getInstance().playNewShotSound();
            handler.gameFragment.engine.startMove();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    final EngineEventHandler handler;
}
