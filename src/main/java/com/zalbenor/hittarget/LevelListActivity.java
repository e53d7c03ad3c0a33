/*
 * Level selection screen, shown in landscape fullscreen, with a level grid, the life count and its
 * refill countdown, a sound toggle, a banner ad and a rewarded video offer. Progress and the mute
 * flag are read from the "zalbenor_hittarget" preferences in onCreate and again in onResume, so
 * levels saved by MainActivity appear when this screen returns. LivesManager drives the countdown:
 * its timer runs between onResume and onPause, and the listener registered in onCreate is given
 * this activity. Whether the life panel is visible depends only on the current life count.
 */
package com.zalbenor.hittarget;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.zalbenor.hittarget.engine.SoundManager;
import com.zalbenor.hittarget.item.BlockSceneCreater;
import com.zalbenor.hittarget.util.IabHelper;
import com.zalbenor.hittarget.widget.picker.BlockPickerAdapter;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.Random;

/**
 * 关卡选择界面Activity，用于显示关卡列表和生命数。
 * <p>
 * 关卡列表用GridView，自定义adapter。
 *
 */
public class LevelListActivity extends AppCompatActivity {

    private IabHelper billingHelper;
    private AdView adView;
    private RewardedVideoAd rewardedAd;
    protected GridView levelGrid;
    protected BlockPickerAdapter levelAdapter;
    private TextView livesCountView;
    private TextView timerView;
    private TextView timerCopyView;
    private View lifePanel;
    private View rewardPanel;
    private Button soundButton;
    /**
     * Highest unlocked level index, read from "unlock_level_id" and 0 when the key is absent.
     */
    protected int unlockLevelId;
    /**
     * Last level reached, read from "last_level_id" and defaulting to the unlock index.
     */
    protected int lastLevelId;
    protected LivesManager.LivesListener lifeListener;
    IabHelper.InventoryListener inventoryListener;
    IabHelper.PurchaseListener purchaseListener;
    IabHelper.ResultListener setupListener;
    /**
     * Seeded with the current time and used only to build purchase payloads.
     */
    private Random random;

    /**
     * The listeners are built here, before onCreate runs, and each one is given this activity.
     */
    public LevelListActivity() {
        random = new Random(System.currentTimeMillis());
        levelAdapter = null;
        unlockLevelId = 0;
        lastLevelId = 0;
        lifeListener = new LevelLivesListener(this);
        inventoryListener = new PurchaseSetupListener(this);
        purchaseListener = new PurchaseFinishedListener(this);
        setupListener = new InventoryListener(this);
    }

    /**
     * Must run before loadRewardAd, which calls methods on rewardedAd.
     */
    private void initRewardedAd() {
        rewardedAd = MobileAds.getRewardedVideoAdInstance(this);
        rewardedAd.setRewardedVideoAdListener(new RewardAdListener(this));
    }

    /**
     * Requests a banner for the layout's ad view; its ad events go to AdFailListener.
     */
    private void initBannerAd() {
        adView = (AdView) this.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        AdFailListener listener = new AdFailListener(this);
        adView.setAdListener(listener);
        adView.loadAd(adRequest);
    }

    /**
     * The ad unit id comes from string resources, and each call builds a fresh request.
     */
    final void loadRewardAd() {
        rewardedAd.loadAd(getResources().getString(R.string.video_app_unit_id), new AdRequest.Builder().build());
    }

    /**
     * Splits seconds into minutes and seconds, each padded to at least two digits: 125 gives
     * "02:05", and 3725 gives "62:05" because minutes are not capped.
     */
    protected String formatTime(long sec) {
        DecimalFormat formatter = new DecimalFormat("00");
        sec = (int) sec;
        int min = (int) sec / 60;
        sec = sec % 60;
        return formatter.format(min) + ":" + formatter.format(sec);
    }

    void showDialog(String message) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setMessage(message);
        // With a null listener, the OK button just closes the dialog.
        dialog.setNeutralButton("OK", null);
        AlertDialog alert = dialog.create();
        alert.show();
    }

    void showError(String message) {
        showDialog("Error: " + message);
    }

    protected void updateSoundButton() {
        // Shows the voice image while sound is on and the mute image while muted.
        if (!SoundManager.getInstance().isMuted())
            soundButton.setBackground(getResources().getDrawable(R.drawable.voice));
        else
            soundButton.setBackground(getResources().getDrawable(R.drawable.mute));
    }

    /**
     * If no video has loaded yet, only a short toast is shown.
     */
    protected void showRewardAd() {
        if (rewardedAd.isLoaded())
            rewardedAd.show();
        else
            Toast.makeText(this, getResources().getString(R.string.error_rewarded_not_ready), Toast.LENGTH_SHORT).show();
    }

    /**
     * 更新生命数和补充倒计时的显示
     */
    public void updateLivesUi() {
        // At five or more lives the full text replaces the countdown; below that, the seconds
        // until refill are formatted, so 90 shows as "01:30".
        int lives = LivesManager.getInstance().getLives();
        if (lives >= 5)
            timerView.setText(getResources().getString(R.string.str_life_full));
        else {
            long sec = LivesManager.getInstance().getSecondsUntilRefill();
            String time = formatTime(sec);
            timerView.setText(time);
        }
        // In both cases the panel timer copies the main timer's text.
        timerCopyView.setText(timerView.getText());
        livesCountView.setText(Integer.toString(lives));
    }

    protected void hideLifePanel() {

        int lives = LivesManager.getInstance().getLives();
        if (lives > 0)
            lifePanel.setVisibility(View.GONE);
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
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (billingHelper != null) {
            // Pass on the activity result to the helper for handling
            billingHelper.handleActivityResult(requestCode, resultCode, data);
            throw null;
        }
    }

    public void onBack(View v) {
        finish();
    }

    public void onCloseLife(View v) {
        lifePanel.setVisibility(View.GONE);
    }

    public void onCloseReward(View v) {
        rewardPanel.setVisibility(View.GONE);
    }

    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // requestFeature has to come before setContentView, because the window rejects it once
        // content is set.
        this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // From API 21 on, content is laid out under a transparent status bar, and the navigation
        // bar is black.
        if (Build.VERSION.SDK_INT >= 21) {
            Window w = this.getWindow();
            int mask = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION;
            w.clearFlags(mask);
            w.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            w.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            w.setStatusBarColor(Color.TRANSPARENT);
            w.setNavigationBarColor(Color.BLACK);
        }
        super.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

        setContentView(R.layout.act_levellist);

        // These are the same file and keys that MainActivity writes when a level is passed.
        SharedPreferences sp = getSharedPreferences("zalbenor_hittarget", Activity.MODE_PRIVATE);
        unlockLevelId = sp.getInt("unlock_level_id", 0);
        lastLevelId = sp.getInt("last_level_id", unlockLevelId);
        SoundManager.getInstance().setMuted(sp.getBoolean("mute_id", false));
        levelGrid = (GridView) this.findViewById(R.id.levelgrid);
        livesCountView = (TextView) this.findViewById(R.id.livescount);
        timerView = (TextView) this.findViewById(R.id.liferefilltimer);
        timerCopyView = (TextView) this.findViewById(R.id.panelrefilltimer);
        lifePanel = findViewById(R.id.lifepanel);
        rewardPanel = findViewById(R.id.rewardpanel);
        soundButton = (Button) this.findViewById(R.id.btnvoice);
        // LivesManager is initialised before its listener is attached and before updateLivesUi
        // reads the life count.
        LivesManager.getInstance().init(this);
        LivesManager.getInstance().setListener(lifeListener);
        // A failed load is only printed, and the adapter is still built from whatever getLevels
        // returns.
        try {
            BlockSceneCreater.getInstance().loadLevels(this);
        } catch (IOException e) {
            e.printStackTrace();
        }
        levelAdapter = new BlockPickerAdapter(BlockSceneCreater.getInstance().getLevels(), unlockLevelId,
                R.drawable.targetlevel, R.drawable.targetlocked, this);
        levelGrid.setAdapter(levelAdapter);
        levelGrid.setOnItemClickListener(new LevelClickListener(this));
        // Text, panel and sound button are set here and set again in onResume.
        updateLivesUi();
        updateLifePanel();
        updateSoundButton();

        // Ads are initialised before the banner and rewarded ad are set up, and the rewarded ad
        // exists before its first load.
        MobileAds.initialize(getApplicationContext(), "ca-app-pub-XXXXXXXXXXXXXXXX~XXXXXXXXXX");
        initBannerAd();
        initRewardedAd();
        loadRewardAd();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        adView.destroy();
        if (billingHelper != null) {
            billingHelper.dispose();
            throw null;
        }
    }

    /**
     * Called as part of the activity lifecycle when the user no longer actively interacts with the activity, but it is still visible on screen.
     * The counterpart to onResume().
     */
    @Override
    protected void onPause() {
        // The refill timer stops while the screen is hidden and is restarted in onResume.
        adView.pause();
        LivesManager.getInstance().stopRefillTimer();
        super.onPause();
    }

    /**
     * Opens the reward panel; onWatchAd and onCloseReward hide it again.
     */
    public void onMakeLives(View v) {
        rewardPanel.setVisibility(View.VISIBLE);
    }

    public void onPolicyClick(View v) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.str_policy)));
        this.startActivity(intent);
    }

    public void onPurchase(View v) {
        DecimalFormat formatter = new DecimalFormat("000000000");
        String sku = "lives";
        int RC_REQUEST = 10001;
        // Without a billing helper, an error dialog is shown and no purchase starts.
        if (billingHelper == null) {
            showError("Problem setting up in-app billing");
            return;
        }
        // The payload is the current time in milliseconds followed by a random int padded to at
        // least nine digits: 12345 becomes "000012345", and negative values keep their minus sign.
        String dev = String.valueOf(System.currentTimeMillis()) + formatter.format(random.nextInt());
        try {
            billingHelper.launchPurchaseFlow(this, sku, RC_REQUEST, purchaseListener, dev);
        } catch (IabHelper.IabAsyncInProgressException e) {
            showError("Error launching purchase flow. Another async operation in progress.");
            return;
        }
        throw null;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Progress is read again because the game screen may have saved a new level while this
        // screen was paused; the grid then selects the unlock index.
        SharedPreferences sp = getSharedPreferences("zalbenor_hittarget", Activity.MODE_PRIVATE);
        unlockLevelId = sp.getInt("unlock_level_id", 0);
        lastLevelId = sp.getInt("last_level_id", unlockLevelId);
        levelAdapter.select(unlockLevelId);
        updateSoundButton();
        // The timer starts before the life text is refreshed.
        LivesManager.getInstance().startRefillTimer();
        updateLivesUi();
        updateLifePanel();
        adView.resume();
    }

    public void onVoice(View v) {
        // Toggles mute and refreshes the icon, then commits synchronously so MainActivity reads
        // the same value.
        SoundManager.getInstance().setMuted(!SoundManager.getInstance().isMuted());
        updateSoundButton();
        SharedPreferences.Editor edit = getSharedPreferences("zalbenor_hittarget", Activity.MODE_PRIVATE).edit();
        edit.putBoolean("mute_id", SoundManager.getInstance().isMuted());
        edit.commit();
    }

    public void onWatchAd(View v) {
        showRewardAd();
        // The reward panel closes whether or not a video was ready.
        rewardPanel.setVisibility(View.GONE);
    }

    protected void updateLifePanel() {
        // The life panel is visible only when zero or fewer lives remain.
        int lives = LivesManager.getInstance().getLives();
        if (lives > 0)
            lifePanel.setVisibility(View.GONE);
        else
            lifePanel.setVisibility(View.VISIBLE);
    }
}
