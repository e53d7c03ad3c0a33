/*
 * A click listener whose onClick does nothing; it only holds the GameFragment given to its
 * constructor.
 */
package com.zalbenor.hittarget;

import android.view.View;

class EmptyClickListener implements View.OnClickListener {
    EmptyClickListener(GameFragment gameFragment) {
        this.gameFragment = gameFragment;
    }

    @Override
    public void onClick(View v) {
    }

    final GameFragment gameFragment;
}
