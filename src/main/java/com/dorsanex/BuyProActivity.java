/*
 * Shows the paid-version feature list with a button that opens the app store, and offers a
 * rewarded video that unlocks skins for a limited time. A completed reward stores an end time in
 * PreferenceStore, and hasActiveReward compares that time with now. While the end time lies ahead,
 * refreshRunnable re-runs the visibility and countdown updates every second through
 * refreshHandler. The ad listener callbacks re-enable the reward button and hide the progress bar
 * that requestRewardedAd turned on, and onDestroy detaches the pending ticks and the listener.
 */
package com.dorsanex;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import app.ads.config.EventType;
import app.events.AppEventConfig;

import com.dorsanex.storage.PreferenceStore;
import com.dorsanex.util.StoreLauncher;

import java.util.Calendar;
import java.util.Date;

public class BuyProActivity extends GenericAppCompatActivity {

    private com.google.android.gms.ads.reward.RewardedVideoAd rewardedAd;
    private Button rewardButton;
    private TextView rewardInfoLabel;
    private ProgressBar progressBar;
    private LinearLayout rewardedLayout;

    private Handler refreshHandler;

    /**
     * A missing end time counts as no reward, and an end time at or before now has expired.
     */
    private boolean hasActiveReward() {
        PreferenceStore store = new PreferenceStore(this);
        Date endTime = store.getSkinRewardEndTime();
        Date currentTime = new Date();
        if (endTime != null && endTime.after(currentTime)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * The button stays disabled and the progress bar visible until a listener callback reverses
     * them, such as a load failure or the ad opening, so further taps cannot start more loads
     * meanwhile.
     */
    private void requestRewardedAd() {
        rewardedAd.loadAd(getString(R.string.admob_rewarded_ad),
                new com.google.android.gms.ads.AdRequest.Builder().build());
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }
        rewardButton.setEnabled(false);
    }

    // Shows the remaining reward time as "Xd Xh Xm Xs"
    private void updateRewardCountdown() {
        // Prints a unit whenever it or any larger unit is non-zero: 90061 s gives "1d 1h 1m 1s",
        // 3600 s gives "1h 0m 0s", and 59 s gives "59s". With under one second left, the label is
        // left unchanged. Once the reward is over, the pending tick is removed and the general
        // info text returns.
        if (hasActiveReward()) {
            Date endTime = (new PreferenceStore(this)).getSkinRewardEndTime();
            Date currentTime = new Date();
            long secondsLeft = (endTime.getTime() - currentTime.getTime()) / 1000;
            Log.d("BuyProFragment", "secondsLeft: " + secondsLeft);
            if (secondsLeft > 0) {
                String text = "";
                long days = secondsLeft / (24 * 60 * 60);
                secondsLeft = secondsLeft - days * 24 * 60 * 60;
                if (days > 0) {
                    text = text.concat(String.valueOf(days)).concat("d ");
                }
                long hours = secondsLeft / (60 * 60);
                secondsLeft = secondsLeft - hours * 60 * 60;
                if (hours > 0 || days > 0) {
                    text = text.concat(String.valueOf(hours)).concat("h ");
                }
                long minutes = secondsLeft / 60;
                secondsLeft = secondsLeft - minutes * 60;
                if (minutes > 0 || hours > 0 || days > 0) {
                    text = text.concat(String.valueOf(minutes)).concat("m ");
                }
                long seconds = secondsLeft;
                text = text.concat(String.valueOf(seconds)).concat("s");
                text = text.concat(": ").concat(getString(R.string.reward_remaining_time));
                rewardInfoLabel.setText(text);
            }
        } else {
            refreshHandler.removeCallbacks(refreshRunnable);
            rewardInfoLabel.setText(R.string.reward_info);
        }
    }

    private void updateRewardVisibility() {
        AppEventConfig config = AppEventConfig.create(this);
        Log.d("BuyPro", config.toString());
        // The reward section is shown when the event config holds a REWARDED_SKINS user message or
        // when a reward is still running, so a running countdown stays visible even without the
        // event.
        if (config.findEvent(EventType.MESSAGE_TO_USER, "REWARDED_SKINS") != null || hasActiveReward()) {
            rewardedLayout.setVisibility(View.VISIBLE);
        } else {
            rewardedLayout.setVisibility(View.GONE);
        }
    }


    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.buy_pro);

        Toolbar toolbar = this.findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.buy_pro_version);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The listener field is initialised when the object is constructed, before onCreate, so it
        // can be registered here.
        rewardedAd = com.google.android.gms.ads.MobileAds.getRewardedVideoAdInstance(this);
        rewardedAd.setRewardedVideoAdListener(rewardedAdListener);
        // The handler must exist before updateRewardCountdown runs below, because its expired
        // branch calls removeCallbacks on it.
        refreshHandler = new Handler();

        TextView t;
        // Each feature label has every hyphen removed from its layout text and gets a "+ " prefix;
        // some labels also receive a suffix in parentheses.
        t = this.findViewById(R.id.pro_text_4);
        t.setText("+ " + t.getText().toString().replace("-", ""));
        t = this.findViewById(R.id.pro_text_5);
        t.setText("+ " + t.getText().toString().replace("-", ""));
        t = this.findViewById(R.id.pro_text_7);
        t.setText("+ " + t.getText().toString().replace("-", "") + " (2)");
        t = this.findViewById(R.id.pro_text_8);
        t.setText("+ " + t.getText().toString().replace("-", ""));
        t = this.findViewById(R.id.pro_text_10);
        // This label is built entirely from string resources instead of its layout text.
        t.setText("+ " + getString(R.string.note) + " (" + getString(R.string.event_time) + "+" + getString(R.string.reminder) + ")");
        t = this.findViewById(R.id.pro_text_11);
        t.setText("+ " + t.getText().toString().replace("-", ""));
        t = this.findViewById(R.id.pro_text_12);
        t.setText("+ " + t.getText().toString().replace("-", ""));
        t = this.findViewById(R.id.pro_text_13);
        t.setText("+ " + t.getText().toString().replace("-", ""));
        t = this.findViewById(R.id.pro_text_14);
        t.setText("+ " + t.getText().toString().replace("-", ""));
        t = this.findViewById(R.id.pro_text_15);
        t.setText("+ " + t.getText().toString().replace("-", "") + " (30)");

        this.findViewById(R.id.pro_buy_1).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                StoreLauncher.openAppStore(BuyProActivity.this);
            }
        });

        TextView skinsLabel = this.findViewById(R.id.skins_label);
        skinsLabel.setText("+ " + skinsLabel.getText().toString().replace("-", "") + " (30)");
        rewardInfoLabel = this.findViewById(R.id.reward_info_label);
        rewardButton = this.findViewById(R.id.reward_button);
        rewardedLayout = this.findViewById(R.id.rewarded_layout);

        rewardButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                requestRewardedAd();
            }
        });
        // The countdown is drawn once right away. The per-second tick starts only when a reward is
        // active; otherwise that first update has already restored the info text.
        updateRewardVisibility();
        updateRewardCountdown();
        if (hasActiveReward()) {
            refreshRunnable.run();
        }

        // The progress bar is looked up last, so the code that touches it checks for null.
        progressBar = (ProgressBar) findViewById(R.id.proprogressbar);
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshPurchaseStatus();
    }

    public void refreshPurchaseStatus() {
    }

    @Override
    public void onDestroy() {
        // Removing pending ticks and the ad listener stops later callbacks from touching this
        // activity's views after it is destroyed.
        refreshHandler.removeCallbacks(refreshRunnable);
        rewardedAd.setRewardedVideoAdListener(null);
        super.onDestroy();
    }

    /**
     * The finally block reschedules the next tick while a reward is active, even if an update throws.
     */
    Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                updateRewardVisibility();
                updateRewardCountdown();
            } finally {
                if (hasActiveReward()) {
                    refreshHandler.postDelayed(refreshRunnable, 1000);
                }
            }
        }
    };

    /**
     * All callbacks except onRewarded and onRewardedVideoCompleted end the loading state by
     * re-enabling the button and hiding the progress bar; onRewardedVideoAdLoaded does this only
     * once the ad reports that it is loaded.
     */
    com.google.android.gms.ads.reward.RewardedVideoAdListener rewardedAdListener = new com.google.android.gms.ads.reward.RewardedVideoAdListener() {

        public void onRewardedVideoCompleted() {
        }

        public void onRewardedVideoAdOpened() {
            rewardButton.setEnabled(true);
            if (progressBar != null) {
                progressBar.setVisibility(View.GONE);
            }
        }

        public void onRewardedVideoAdFailedToLoad(int arg0) {
            rewardButton.setEnabled(true);
            if (progressBar != null) {
                progressBar.setVisibility(View.GONE);
            }
        }

        @Override
        public void onRewarded(com.google.android.gms.ads.reward.RewardItem reward) {
            Log.d("BuyPro", reward.getType() + " - " + reward.getAmount());
            // Only a reward of type "Skins" with a positive amount sets a new end time, counted
            // from now rather than added to a running reward; any other reward still triggers the
            // refresh below.
            if (reward.getType().equals("Skins")) {
                if (reward.getAmount() > 0) {
                    // The reward amount is the number of minutes skins stay unlocked
                    PreferenceStore store = new PreferenceStore(BuyProActivity.this);
                    Calendar endTime = Calendar.getInstance();
                    endTime.add(Calendar.MINUTE, reward.getAmount());
                    store.setSkinRewardEndTime(endTime.getTime());
                }
            }
            // Running the tick immediately updates the label and starts the one-second refresh
            // when the new end time lies in the future.
            refreshRunnable.run();
        }

        public void onRewardedVideoStarted() {
            rewardButton.setEnabled(true);
            if (progressBar != null) {
                progressBar.setVisibility(View.GONE);
            }
        }

        public void onRewardedVideoAdClosed() {
            rewardButton.setEnabled(true);
            if (progressBar != null) {
                progressBar.setVisibility(View.GONE);
            }
        }

        public void onRewardedVideoAdLoaded() {
            // The ad is shown as soon as it has loaded, so a tap on the reward button leads
            // straight to playback.
            if (rewardedAd.isLoaded()) {
                rewardedAd.show();
                rewardButton.setEnabled(true);
                if (progressBar != null) {
                    progressBar.setVisibility(View.GONE);
                }
            }
        }

        public void onRewardedVideoAdLeftApplication() {
            rewardButton.setEnabled(true);
            if (progressBar != null) {
                progressBar.setVisibility(View.GONE);
            }
        }
    };

}
