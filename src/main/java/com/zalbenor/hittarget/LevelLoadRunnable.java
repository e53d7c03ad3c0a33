/*
 * Selects the given level and then shows the loading view, in that order, on whichever thread runs
 * it.
 */
package com.zalbenor.hittarget;

class LevelLoadRunnable implements Runnable {
    LevelLoadRunnable(GameFragment frag, int lvl) {
        gameFragment = frag;
        level = lvl;
    }

    @Override
    public void run() {
        gameFragment.selectLevel(level);
        gameFragment.showLoading();
    }

    final GameFragment gameFragment;
    final int level;
}
