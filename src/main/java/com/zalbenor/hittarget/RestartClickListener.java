/*
 * Passes clicks on the result panel's restart button to ResultFragment.onRestartClick, along with
 * the clicked view.
 */
package com.zalbenor.hittarget;

import android.view.View;

class RestartClickListener implements View.OnClickListener {
    RestartClickListener(ResultFragment frg) {
        fragment = frg;
    }

    @Override
    public void onClick(View v) {
        fragment.onRestartClick(v);
    }

    final ResultFragment fragment;
}
