/*
 * Makes sure the engine worker exists and stamps lastTickTime with the current time. If
 * interrupted, the stamp is skipped, but the loading view is still shown.
 */
package com.zalbenor.hittarget;

class StartTimeRunnable implements Runnable {
    StartTimeRunnable(GameFragment fragment) {
        gameFragment = fragment;
    }

    @Override
    public void run() {
        try {
            gameFragment.engine.ensureWorker();
            gameFragment.lastTickTime = System.currentTimeMillis();
        } catch (InterruptedException ignored) {
        }
        gameFragment.showLoading();
    }

    final GameFragment gameFragment;
}
