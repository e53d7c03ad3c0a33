/*
 * Passes clicks on the result panel's continue button to ResultFragment.onContinueClick, along
 * with the clicked view.
 */
package com.zalbenor.hittarget;

import android.view.View;

class ContinueClickListener implements View.OnClickListener {
    ContinueClickListener(ResultFragment frg) {
        fragment = frg;
    }

    @Override
    public void onClick(View v) {
        fragment.onContinueClick(v);
    }

    final ResultFragment fragment;
}
