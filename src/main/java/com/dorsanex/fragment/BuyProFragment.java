/*
 * Shows the pro-version screen. It rewrites the feature labels, opens the app store from the buy
 * button, and runs a rewarded-video flow that grants a timed skins reward. A tap on the reward
 * button loads an ad, the listener shows it once loaded, and onRewarded stores an end time in
 * PreferenceStore. That stored end time is the shared state: isRewardActive, the countdown text
 * and the layout visibility all read it, and countdownRunnable reposts itself on the handler until
 * it passes. The context is bound in onAttach, the ad and handler in onCreateView, and the views
 * in onViewCreated.
 */
package com.dorsanex.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.dorsanex.R;
import com.dorsanex.storage.PreferenceStore;
import com.dorsanex.util.StoreLauncher;

import java.util.Calendar;
import java.util.Date;

import app.events.AppEventConfig;
import app.ads.config.EventType;

public class BuyProFragment extends GenericFragment {
    private TextView rewardInfoLabel;
    private Button rewardButton;
    private LinearLayout rewardedLayout;
    private ProgressBar progressBar;
    /**
     * Created in onCreateView. countdownRunnable posts to it, and onDetach and updateRemainingTime
     * remove those posts.
     */
    private Handler handler;
    /**
     * Host context saved in onAttach. isRewardActive, updateRemainingTime and
     * updateRewardedLayoutVisibility build their stores from it.
     */
    private Context context;
    private View contentView;
    private RewardedVideoAd rewardedAd;

    /**
     * True only when a stored end time exists and lies after the current moment; a missing time
     * and one already past both give false. A new PreferenceStore is built on each call.
     */
    private boolean isRewardActive() {
        PreferenceStore preferenceStore = new PreferenceStore(context);
        Date endTime = preferenceStore.getSkinRewardEndTime();
        if (endTime != null && endTime.after(new Date())) {
            return true;
        }
        return false;
    }

    /**
     * Starts loading the rewarded ad, shows the spinner and disables the reward button so it
     * cannot be tapped during the load. The load, open, start, leave, failure and close callbacks
     * below undo both.
     */
    private void requestRewardedAd() {
        rewardedAd.loadAd(getString(R.string.admob_rewarded_ad),
                new AdRequest.Builder().build());

        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }

        rewardButton.setEnabled(false);
    }

    /**
     * Listener for the rewarded ad, registered in onCreateView and cleared in onDestroyView.
     */
    RewardedVideoAdListener rewardedAdListener = new RewardedVideoAdListener() {
        @Override
        public void onRewardedVideoAdLoaded() {
            // The ad is shown as soon as it loads, so one tap both loads and plays it. When
            // isLoaded reports false nothing is shown, and the button stays disabled until another
            // callback re-enables it.
            if (rewardedAd.isLoaded()) {
                rewardedAd.show();
                rewardButton.setEnabled(true);

                if (progressBar != null) {
                    progressBar.setVisibility(View.GONE);
                }
            }
        }

        @Override
        public void onRewardedVideoAdOpened() {
            rewardButton.setEnabled(true);

            if (progressBar != null) {
                progressBar.setVisibility(View.GONE);
            }
        }

        @Override
        public void onRewardedVideoStarted() {
            rewardButton.setEnabled(true);

            if (progressBar != null) {
                progressBar.setVisibility(View.GONE);
            }
        }

        @Override
        public void onRewardedVideoAdLeftApplication() {
            rewardButton.setEnabled(true);

            if (progressBar != null) {
                progressBar.setVisibility(View.GONE);
            }
        }

        @Override
        public void onRewardedVideoAdFailedToLoad(int errorCode) {
            // A failed load only restores the button and spinner; the error code is not used, so
            // the user can tap again.
            rewardButton.setEnabled(true);

            if (progressBar != null) {
                progressBar.setVisibility(View.GONE);
            }
        }

        @Override
        public void onRewardedVideoAdClosed() {
            rewardButton.setEnabled(true);

            if (progressBar != null) {
                progressBar.setVisibility(View.GONE);
            }
        }

        @Override
        public void onRewarded(RewardItem rewardItem) {
            Log.d("BuyPro", rewardItem.getType() + " - " + rewardItem.getAmount());

            // Only a reward of type "Skins" with a positive amount is stored. The amount counts
            // minutes from now: 30 sets the end time to 30 minutes after the reward arrives. A new
            // reward replaces any earlier end time rather than adding to it.
            if (rewardItem.getType().equals("Skins") && rewardItem.getAmount() > 0) {
                PreferenceStore preferenceStore = new PreferenceStore(getContext());

                Calendar cal = Calendar.getInstance();
                cal.add(Calendar.MINUTE, rewardItem.getAmount());

                preferenceStore.setSkinRewardEndTime(cal.getTime());
            }

            // Runs whether or not a reward was stored. It refreshes the label and layout now, and
            // it starts the per-second repost if a reward is active.
            countdownRunnable.run();
        }

        @Override
        public void onRewardedVideoCompleted() {
        }
    };

    // Refreshes the reward section and reschedules itself every second while a reward is active.
    Runnable countdownRunnable = new Runnable() {
        @Override
        public void run() {
            // The repost sits in finally so the loop keeps running while a reward is active, even
            // when an update throws.
            try {
                updateRewardedLayoutVisibility();
                updateRemainingTime();
            } finally {
                if (isRewardActive()) {
                    handler.postDelayed(countdownRunnable, 1000);
                }
            }
        }
    };

    /**
     * Writes the remaining reward time into rewardInfoLabel. Once the reward has ended, it instead
     * stops the countdown and restores the default info text.
     */
    private void updateRemainingTime() {
        if (isRewardActive()) {
            PreferenceStore preferenceStore = new PreferenceStore(context);

            Date endTime = preferenceStore.getSkinRewardEndTime();
            Date now = new Date();
            // Whole seconds left, truncated. With under one second left this gives 0, and the
            // label is then left unchanged for that tick.
            long diffInSeconds = (endTime.getTime() - now.getTime()) / 1000;

            Log.d("BuyProFragment", "secondsLeft: " + diffInSeconds);

            if (diffInSeconds > 0) {
                String timeFormat = "";
                // Splits the seconds into days, hours, minutes and seconds. A unit is left out
                // only while it and every larger unit are zero, and seconds always show. Example:
                // 93784 s gives 1 day with 7384 s left, then 2 hours with 184 s left, then 3
                // minutes and 4 s, so "1d 2h 3m 4s". 3600 s gives "1h 0m 0s" and 45 s gives "45s".
                long days = diffInSeconds / 86400;
                long secondsLeft = diffInSeconds - (days * 86400);
                if (days > 0) {
                    timeFormat = timeFormat.concat(String.valueOf(days)).concat("d ");
                }

                long hours = secondsLeft / 3600;
                secondsLeft = secondsLeft - (hours * 3600);
                if (hours > 0 || days > 0) {
                    timeFormat = timeFormat.concat(String.valueOf(hours)).concat("h ");
                }

                long minutes = secondsLeft / 60;
                secondsLeft = secondsLeft - (minutes * 60);

                if (minutes > 0 || hours > 0 || days > 0) {
                    timeFormat = timeFormat.concat(String.valueOf(minutes)).concat("m ");
                }

                timeFormat = timeFormat.concat(String.valueOf(secondsLeft)).concat("s");
                // The remaining-time string resource is appended after a colon, e.g. "3m 4s: "
                // followed by that text.
                timeFormat = timeFormat.concat(": ").concat(getString(R.string.reward_remaining_time));

                rewardInfoLabel.setText(timeFormat);
            }
        } else {
            // Drops any queued countdown post, so the loop stops once the reward has ended.
            handler.removeCallbacks(countdownRunnable);

            rewardInfoLabel.setText(R.string.reward_info);
        }
    }

    /**
     * Shows the reward section when the event config holds a REWARDED_SKINS message-to-user event
     * or a reward is still running, and hides it otherwise. A running reward keeps the section
     * visible even without that event.
     */
    private void updateRewardedLayoutVisibility() {
        AppEventConfig appEventConfig = AppEventConfig.create(context);
        Log.d("BuyPro", appEventConfig.toString());

        Object event = appEventConfig.findEvent(EventType.MESSAGE_TO_USER, "REWARDED_SKINS");
        if (event != null || isRewardActive()) {
            rewardedLayout.setVisibility(View.VISIBLE);
        } else {
            rewardedLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Kept for the helpers above, which run from onViewCreated and from the handler after
        // attachment.
        this.context = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView = inflater.inflate(R.layout.buy_pro, container, false);

        // Gets the rewarded ad object and wires the listener here, before any tap on the reward
        // button can call loadAd.
        rewardedAd = MobileAds.getRewardedVideoAdInstance(this.getContext());
        rewardedAd.setRewardedVideoAdListener(rewardedAdListener);

        // The no-argument Handler binds to the calling thread's Looper, here the main thread, so
        // the countdown updates the views on it.
        handler = new Handler();

        return contentView;
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Stops the repost loop so it does not keep running after the fragment leaves its host.
        handler.removeCallbacks(countdownRunnable);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Detaches the listener when the view goes, because its callbacks touch rewardButton and
        // progressBar from that view.
        rewardedAd.setRewardedVideoAdListener(null);
    }

    @Override
    public void onResume() {
        super.onResume();
        refresh();
    }

    public void refresh() {
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.buy_pro_version);
        this.getCompatActivity().setSupportActionBar(toolbar);
        this.getCompatActivity().getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Each feature label loses its hyphens and gets a "+ " prefix, so "a-b" becomes "+ ab". A
        // few labels also get a suffix such as " (2)" or " (30)".
        TextView textView = (TextView) view.findViewById(R.id.pro_text_4);
        String text = "+ " + textView.getText().toString().replace("-", "");
        textView.setText(text);

        textView = (TextView) view.findViewById(R.id.pro_text_5);
        text = "+ " + textView.getText().toString().replace("-", "");
        textView.setText(text);

        textView = (TextView) view.findViewById(R.id.pro_text_7);
        text = "+ " + textView.getText().toString().replace("-", "") + " (2)";
        textView.setText(text);


        textView = (TextView) view.findViewById(R.id.pro_text_8);
        text = "+ " + textView.getText().toString().replace("-", "");
        textView.setText(text);

        textView = (TextView) view.findViewById(R.id.pro_text_10);
        // This label ignores its layout text. It is built from three string resources as "+ <note>
        // (<event_time>+<reminder>)".
        text = "+ " + this.getString(R.string.note)
                + " ("
                + this.getString(R.string.event_time)
                + "+"
                + this.getString(R.string.reminder)
                + ")";
        textView.setText(text);

        textView = (TextView) view.findViewById(R.id.pro_text_11);
        text = "+ " + textView.getText().toString().replace("-", "");
        textView.setText(text);

        textView = (TextView) view.findViewById(R.id.pro_text_12);
        text = "+ " + textView.getText().toString().replace("-", "");
        textView.setText(text);

        textView = (TextView) view.findViewById(R.id.pro_text_13);
        text = "+ " + textView.getText().toString().replace("-", "");
        textView.setText(text);

        textView = (TextView) view.findViewById(R.id.pro_text_14);
        text = "+ " + textView.getText().toString().replace("-", "");
        textView.setText(text);

        textView = (TextView) view.findViewById(R.id.pro_text_15);
        text = "+ " + textView.getText().toString().replace("-", "") + " (30)";
        textView.setText(text);

        View button = view.findViewById(R.id.pro_buy_1);
        button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                StoreLauncher.openAppStore(getContext());
            }
        });

        textView = (TextView) view.findViewById(R.id.skins_label);
        text = "+ " + textView.getText().toString().replace("-", "") + " (30)";
        textView.setText(text);

        rewardInfoLabel = (TextView) view.findViewById(R.id.reward_info_label);
        rewardButton = (Button) view.findViewById(R.id.reward_button);
        rewardedLayout = (LinearLayout) view.findViewById(R.id.rewarded_layout);
        rewardButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                requestRewardedAd();
            }
        });

        // Sets the starting state of the reward section. The countdown loop starts only if a
        // stored reward is already running, such as one granted on an earlier visit.
        updateRewardedLayoutVisibility();
        updateRemainingTime();

        if (isRewardActive()) {
            countdownRunnable.run();
        }

        // Bound last. requestRewardedAd and the ad listener check it for null before use.
        progressBar = (ProgressBar) view.findViewById(R.id.proprogressbar);
    }
}
