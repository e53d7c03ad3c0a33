/*
 * Keeps the level list activity for an IabHelper inventory callback; declares no methods.
 */
package com.zalbenor.hittarget;

import com.zalbenor.hittarget.util.IabHelper;

class PurchaseSetupListener implements IabHelper.InventoryListener {

    final LevelListActivity activity;
    
    PurchaseSetupListener(LevelListActivity activity) {
    	this.activity = activity;
    }
}
