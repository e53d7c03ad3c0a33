/*
 * Tests the level list activity by writing progress, lives and the last refill time into the
 * shared preferences before the activity is built, so that its creation reads them. Each test then
 * acts through the activity's click handlers and asserts on views, started intents, dialogs,
 * toasts and the stored values.
 */
package com.zalbenor.hittarget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.zalbenor.hittarget.engine.SoundManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/**
 * The level list, started as the launcher starts it, with progress and lives stored beforehand.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land-mdpi")
public class LevelListTest {

    private LevelListActivity start(int unlocked, int lives, long secondsSinceRefill) {
        SharedPreferences.Editor e = org.robolectric.RuntimeEnvironment.getApplication()
                .getSharedPreferences("zalbenor_hittarget", 0).edit();
        e.putInt("unlock_level_id", unlocked);
        e.putInt("hittarget_lives", lives);
        // The refill time is stored in seconds, and subtracting secondsSinceRefill back-dates it,
        // so 100 means the last refill was 100 s ago.
        e.putLong("hittarget_time", System.currentTimeMillis() / 1000L - secondsSinceRefill);
        e.commit();
        return Robolectric.buildActivity(LevelListActivity.class).setup().get();
    }

    private static String text(LevelListActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static int resourceOf(Drawable d) {
        // Gives the drawable resource that a view's background was created from.
        return shadowOf(d).getCreatedFromResId();
    }

    @Test
    public void gridShowsEveryLevelUnlockedUpToTheStoredOne() {
        LevelListActivity a = start(1, 5, 0);
        // There are three levels in all; with unlocked 1, the first two show the names 1 and 2 and
        // the third is blank on the locked drawable.
        assertEquals(3, a.levelGrid.getChildCount());
        TextView first = (TextView) a.levelGrid.getChildAt(0);
        TextView second = (TextView) a.levelGrid.getChildAt(1);
        TextView third = (TextView) a.levelGrid.getChildAt(2);
        assertEquals("1", first.getText().toString());
        assertEquals("2", second.getText().toString());
        assertEquals("", third.getText().toString());
        assertEquals(R.drawable.targetlevel, resourceOf(second.getBackground()));
        assertEquals(R.drawable.targetlocked, resourceOf(third.getBackground()));
    }

    @Test
    public void pickingALevel() {
        LevelListActivity a = start(1, 5, 0);
        // A locked level starts nothing.
        a.levelGrid.performItemClick(a.levelGrid.getChildAt(2), 2, 2);
        // A locked cell starts no activity at all.
        assertNull(shadowOf(a).getNextStartedActivity());

        a.levelGrid.performItemClick(a.levelGrid.getChildAt(1), 1, 1);
        org.robolectric.shadows.ShadowActivity.IntentForResult started = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(MainActivity.class.getName(), started.intent.getComponent().getClassName());
        // The game is started for a result with request code 1, and the chosen level is saved as
        // last_level_id.
        assertEquals(1, started.requestCode);
        assertEquals(1, a.getSharedPreferences("zalbenor_hittarget", 0).getInt("last_level_id", -1));
    }

    @Test
    public void withNoLivesTheLifePanelShowsInsteadOfTheGame() {
        LevelListActivity a = start(1, 0, 100);
        assertEquals(View.VISIBLE, a.findViewById(R.id.lifepanel).getVisibility());
        // Closing the panel and then clicking a level brings the panel back instead of starting
        // the game.
        a.onCloseLife(null);
        a.levelGrid.performItemClick(a.levelGrid.getChildAt(0), 0, 0);
        assertNull(shadowOf(a).getNextStartedActivity());
        assertEquals(View.VISIBLE, a.findViewById(R.id.lifepanel).getVisibility());
        // The panel's countdown follows the main one: about 1800 - 100 s.
        assertTrue(text(a, R.id.liferefilltimer).matches("28:[12][0-9]"));
        // 1700 s is 28:20, and the pattern accepts 28:10 to 28:29; the life panel's own timer must
        // show the same text.
        assertEquals(text(a, R.id.liferefilltimer), text(a, R.id.panelrefilltimer));
    }

    @Test
    public void countdownShowsFullAtFiveLives() {
        LevelListActivity a = start(0, 5, 0);
        // At five lives the timer shows the full-lives text instead of a countdown, and the panel
        // stays hidden.
        assertEquals(a.getString(R.string.str_life_full), text(a, R.id.liferefilltimer));
        assertEquals("5", text(a, R.id.livescount));
        assertEquals(View.GONE, a.findViewById(R.id.lifepanel).getVisibility());
    }

    @Test
    public void watchingARewardedAdAddsALife() {
        LevelListActivity a = start(0, 2, 0);
        a.findViewById(R.id.lifepanel).setVisibility(View.VISIBLE);
        // onMakeLives opens the reward panel over the life panel.
        a.onMakeLives(null);
        assertEquals(View.VISIBLE, a.findViewById(R.id.rewardpanel).getVisibility());
        // Not loaded yet: a toast, and the panel closes.
        a.onWatchAd(null);
        assertEquals(a.getString(R.string.error_rewarded_not_ready), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, a.findViewById(R.id.rewardpanel).getVisibility());

        // Two seconds of main-looper time pass, after which the test expects the ad to be ready.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        a.onMakeLives(null);
        a.onWatchAd(null);
        shadowOf(Looper.getMainLooper()).idle();
        // Watching adds one life, taking the count from 2 to 3, updates the count view and closes
        // the life panel.
        assertEquals(3, LivesManager.getInstance().getLives());
        assertEquals("3", text(a, R.id.livescount));
        assertEquals(View.GONE, a.findViewById(R.id.lifepanel).getVisibility());
        a.onCloseReward(null);
        assertEquals(View.GONE, a.findViewById(R.id.rewardpanel).getVisibility());
    }

    @Test
    public void buyingLivesShowsTheBillingError() {
        LevelListActivity a = start(0, 0, 0);
        a.onPurchase(null);
        // The purchase path ends in an alert dialog carrying the billing setup error.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Error: Problem setting up in-app billing",
                shadowOf(dialog).getMessage().toString());
    }

    @Test
    public void soundButtonFlipsTheIconAndTheStoredSetting() {
        LevelListActivity a = start(0, 5, 0);
        View button = a.findViewById(R.id.btnvoice);
        // Starts unmuted with the voice icon; each click flips the icon, the SoundManager state
        // and the stored mute_id.
        assertEquals(R.drawable.voice, resourceOf(button.getBackground()));
        button.performClick();
        assertTrue(SoundManager.getInstance().isMuted());
        assertTrue(a.getSharedPreferences("zalbenor_hittarget", 0).getBoolean("mute_id", false));
        assertEquals(R.drawable.mute, resourceOf(button.getBackground()));
        button.performClick();
        assertEquals(R.drawable.voice, resourceOf(button.getBackground()));
    }

    @Test
    public void policyLinkAndBack() {
        LevelListActivity a = start(0, 5, 0);
        a.onPolicyClick(null);
        Intent view = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The view intent carries the policy string parsed as a Uri.
        assertEquals(Uri.parse(a.getString(R.string.str_policy)), view.getData());
        a.onBack(null);
        // onBack finishes the list activity.
        assertTrue(a.isFinishing());
    }
}
