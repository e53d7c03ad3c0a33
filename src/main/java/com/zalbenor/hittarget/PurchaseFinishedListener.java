/*
 * Keeps the level list activity for an IabHelper purchase callback; declares no methods.
 */
package com.zalbenor.hittarget;

import com.zalbenor.hittarget.util.IabHelper;

class PurchaseFinishedListener implements IabHelper.PurchaseListener {
 
    final LevelListActivity activity;
    
    PurchaseFinishedListener(LevelListActivity activity) {
    	this.activity = activity;
    }
}
