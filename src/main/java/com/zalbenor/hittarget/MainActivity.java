/*
 * Game screen host shown in landscape fullscreen, with a GameFragment in the game area that is
 * swapped for a ResultFragment when a level ends. LevelEndListener and ResultActionListener are
 * wired in onCreate, so the two fragments talk to each other only through this activity. Level
 * progress and the mute flag live in the "zalbenor_hittarget" preferences: onCreate reads them,
 * saveLevel writes them, and a successful result for request code 1 reloads them before handing
 * the last level to the game fragment. Volume keys are taken over to change the music stream.
 */
package com.zalbenor.hittarget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.zalbenor.hittarget.engine.SoundManager;

/**
 * Hosts the game and result fragments in one area. Level progress is shared with LevelListActivity
 * through the "zalbenor_hittarget" preferences.
 */
public class MainActivity extends AppCompatActivity {
    /**
     * Both fragments are created once in onCreate and reused for every swap.
     */
    GameFragment gameFragment;
    ResultFragment resultFragment;
    /**
     * In-memory copies of the preference values; saveLevel compares against these, not against the
     * stored ones.
     */
    private int lastLevelId;
    private int unlockLevelId;
    public MainActivity() {
        gameFragment = null;
        resultFragment = null;
        lastLevelId = 0;
        unlockLevelId = 0;
    }
    /**
     * Replace removes whatever fragment is in game_area, and commit only schedules the swap, so it
     * happens after the transaction runs.
     */
    void showFragment(Fragment f) {
        FragmentTransaction trans = this.getSupportFragmentManager().beginTransaction();
        trans.replace(R.id.game_area, f);
        trans.commit();
    }

    private void showGameFragment() {
        showFragment(gameFragment);
    }

    /**
     * Only RESULT_OK reloads progress; any other result leaves the game fragment untouched.
     */
    protected void forwardActivityResult(int resultCode, Intent data){
        if (resultCode == RESULT_OK) {
            SharedPreferences sp = getSharedPreferences("zalbenor_hittarget", Activity.MODE_PRIVATE);
            unlockLevelId = sp.getInt("unlock_level_id", 0);
            lastLevelId = sp.getInt("last_level_id", unlockLevelId);
            gameFragment.handleActivityResult(resultCode, lastLevelId, data);
        }
    }

    protected void adjustVolume(boolean raise) {
        AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // Changes the music stream volume, showing the system volume UI and playing a feedback
        // sound.
        am.adjustStreamVolume(AudioManager.STREAM_MUSIC,
                (raise) ? AudioManager.ADJUST_RAISE : AudioManager.ADJUST_LOWER,
                AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND);
    }


    /**
     * Progress only moves forward: with last 2, unlock 5 and nlevel 3, last becomes 3, unlock
     * stays 5 and both values are written; an nlevel of 2 or less writes nothing.
     */
    protected void saveLevel(int nlevel){
        if (lastLevelId < nlevel) {
            lastLevelId =  nlevel;
            if (unlockLevelId < nlevel)
                unlockLevelId = nlevel;
            SharedPreferences.Editor editor = this.getSharedPreferences("zalbenor_hittarget", Activity.MODE_PRIVATE).edit();
            editor.putInt("unlock_level_id", unlockLevelId);
            editor.putInt("last_level_id", lastLevelId);
            // commit writes synchronously, so LevelListActivity reads the new values in its
            // onResume.
            editor.commit();
        }
    }
    public void refresh(){
    }
    /**
     * Called when an activity you launched exits, giving you the requestCode
     * you started it with, the resultCode it returned, and any additional
     * data from it.
     *
     * @param requestCode The integer request code originally supplied to
     *                    startActivityForResult(), allowing you to identify who this
     *                    result came from.
     * @param resultCode  The integer result code returned by the child activity
     *                    through its setResult().
     * @param data        An Intent, which can return result data to the caller
     *                    (various data can be attached to Intent "extras").
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results for any other request code are ignored.
        if (requestCode == 1)
            forwardActivityResult(resultCode, data);
    }
    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // requestFeature must precede setContentView.
        this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        if (Build.VERSION.SDK_INT >= 21) {
            Window w = this.getWindow();
            int mask = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION;
            w.clearFlags(mask);
            w.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            w.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            w.setStatusBarColor(Color.TRANSPARENT);
            w.setNavigationBarColor(Color.BLACK);
        }

        super.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        setContentView(R.layout.activity_main2);
        SharedPreferences sp = this.getSharedPreferences("zalbenor_hittarget", Activity.MODE_PRIVATE);
        unlockLevelId = sp.getInt("unlock_level_id", 0);
        // The last level defaults to the unlock index, and it is the level the game starts on.
        lastLevelId = sp.getInt("last_level_id", unlockLevelId);
        SoundManager.getInstance().setMuted(sp.getBoolean("mute_id", false));
        resultFragment = new ResultFragment();

        gameFragment = new GameFragment();
        // The level is selected before the fragment is attached to the activity.
        gameFragment.selectLevel(lastLevelId);
        gameFragment.setResultListener(new LevelEndListener(this));
        resultFragment.setListener(new ResultActionListener(this));
        // Sounds are loaded before the first fragment transaction.
        SoundManager.getInstance().loadSounds(this);
        FragmentTransaction trans = this.getSupportFragmentManager().beginTransaction();
        trans.add(R.id.game_area, gameFragment);
        trans.commit();
        showGameFragment();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    public void onDummy(View v) {

    }

    /**
     * Hides the game fragment's overlay.
     */
    public void onGotIt(View v) {
        gameFragment.hideOverlay();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Both volume keys return true, so the default key handling is skipped for them; all other
        // keys go to the superclass.
        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            adjustVolume(true);
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            adjustVolume(false);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    public void onSelectLevel(View v) {
        // Leaves the game by finishing this activity.
        finish();
    }

    public void onVoice(View v) {
        SoundManager.getInstance().setMuted(!SoundManager.getInstance().isMuted());
        // The null check covers a toggle made before onCreate created the fragment; the new mute
        // state is then committed to the shared preferences.
        if (gameFragment != null)
            gameFragment.updateButtonBackground();
        SharedPreferences.Editor edit = this.getSharedPreferences("zalbenor_hittarget", Activity.MODE_PRIVATE).edit();
        edit.putBoolean("mute_id", SoundManager.getInstance().isMuted());
        edit.commit();
    }

}
