/*
 * Handles taps on the level list: with no lives left it only refreshes the life panel; otherwise
 * an unlocked level is saved and the game opened for a result.
 */
package com.zalbenor.hittarget;

import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.AdapterView;

class LevelClickListener implements AdapterView.OnItemClickListener {

    final LevelListActivity activity;
    
    LevelClickListener(LevelListActivity activity) {
    	this.activity = activity;
    }
    
	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        if (LivesManager.getInstance().getLives() <= 0) {
        	activity.updateLifePanel();
        } else if (position <= activity.unlockLevelId) {
            SharedPreferences pref = activity.getSharedPreferences("zalbenor_hittarget", 0);
            SharedPreferences.Editor editor = pref.edit();
            editor.putInt("unlock_level_id", activity.unlockLevelId);
            editor.putInt("last_level_id", position);
            // Written before startActivityForResult, with request code 1, so the chosen level is
            // stored first.
            editor.commit();            
            
            Intent intent = new Intent(activity, MainActivity.class);
            activity.startActivityForResult(intent, 1);
        }
	}
	
}
