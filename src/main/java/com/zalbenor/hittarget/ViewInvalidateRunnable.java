/*
 * Marks the fragment's status view as invalid so that Android redraws it on its next pass.
 */
package com.zalbenor.hittarget;

class ViewInvalidateRunnable implements Runnable {
    ViewInvalidateRunnable(GameFragment fragment) {
        gameFragment = fragment;
    }

    @Override
    public void run() {
        gameFragment.statusView.invalidate();
    }

    final GameFragment gameFragment;
}
