/*
 * Keeps the level list activity for an IabHelper result callback; declares no methods.
 */
package com.zalbenor.hittarget;

import com.zalbenor.hittarget.util.IabHelper;

class InventoryListener implements IabHelper.ResultListener {
    final LevelListActivity activity;
	 
    InventoryListener(LevelListActivity activity) {
    	this.activity = activity;
    }
}
