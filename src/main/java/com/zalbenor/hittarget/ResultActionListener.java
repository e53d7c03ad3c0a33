/*
 * Handles the result panel's buttons. Restart moves the game fragment to its next level and shows
 * it, while continue shows the game again unless no lives remain.
 */
package com.zalbenor.hittarget;

class ResultActionListener implements ResultFragment.ResultListener {
    ResultActionListener(MainActivity act) {
        activity = act;
    }

    @Override
    public void onRestart() {
        activity.refresh();
        activity.gameFragment.nextLevel();
        activity.showFragment(activity.gameFragment);
    }

    @Override
    public void onContinue() {
        // With zero or fewer lives, the activity finishes instead of returning to the game.
        if (LivesManager.getInstance().getLives() <= 0) {
            activity.finish();
            return;
        }
        activity.refresh();
        activity.showFragment(activity.gameFragment);
    }

    final MainActivity activity;
}
