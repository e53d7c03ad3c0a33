/*
 * Shows the result fragment when a level ends and records progress: a pass saves the next level
 * unless the maximum level was cleared, and a fail costs one life. The score text reaches the
 * fragment through setTitle and the pass or end text through showResult.
 */
package com.zalbenor.hittarget;

import com.zalbenor.hittarget.item.BlockSceneCreater;

class LevelEndListener implements GameFragment.ResultListener {
    LevelEndListener(MainActivity act) {
        activity = act;
    }

    @Override
    public void onResult(int score, int level, boolean pass) {
        String sTitleText = (pass) ?
                activity.getResources().getString(R.string.str_pass) :
                activity.getResources().getString(R.string.str_end);
        String sMsgText = activity.getResources().getString(R.string.str_score).replace(
                "[score]", Long.toString(score));
        activity.resultFragment.setTitle(sMsgText);
        activity.resultFragment.showResult(pass, sTitleText, false);
        activity.showFragment(activity.resultFragment);
        if (pass) {
            // For example, passing level 3 with a maximum index of 10 saves 4, while passing level
            // 10 saves nothing.
            if (level < BlockSceneCreater.getInstance().getMaxLevelIndex())
                activity.saveLevel(level + 1);
        } else
            LivesManager.getInstance().consumeLife();
    }

    final MainActivity activity;
}
