/*
 * Provides the common base screen for the app: it applies the user's skin and orientation, gates
 * the app behind a passcode dialog, and runs periodic backups and reminders. onCreate applies the
 * theme and orientation. onResume registers the screen with MainApplication and opens the login
 * dialog when the session is locked. A successful login then runs the network log, the web check,
 * automatic backups and the account reminder in that order. performAutomaticBackups chooses
 * between an SD card backup, an account upload and a backup reminder, based on settings dates kept
 * in the CalendarModel and PreferenceStore. showAds fills a banner MultiAdView and optional
 * Facebook and Google native containers, and falls back to the banner when a native ad fails. The
 * boolean fields accountReminderShown, permissionPending and loginShowing keep dialogs and
 * permission requests from stacking.
 */
package com.dorsanex;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import core.shared.ads.NativeAdHelper;
import app.ads.config.StoreType;

import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.NativeAdView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.google.android.material.tabs.TabLayout;
import com.prisalor.netaccount.NetAccountClient;
import com.prisalor.netad.MultiAdView;
import com.dorsanex.model.CalendarModel;
import com.dorsanex.model2.AccountError;
import com.dorsanex.model2.Skin;
import com.dorsanex.model2.UserSettings;
import com.dorsanex.storage.PreferenceStore;
import com.dorsanex.subscription.PermissionManager;
import com.dorsanex.sync.BackupStorage;
import com.dorsanex.sync.XmlDiffBuilder;
import com.dorsanex.util.AppInfo;
import com.dorsanex.util.AppUtil;
import com.dorsanex.util.CrashLogger;
import com.dorsanex.util.DateUtils;
import com.dorsanex.util.MarketUtils;
import com.dorsanex.util.StringUtils;
import com.dorsanex.view.DataRecord;
import com.dorsanex.view.DayHolder;
import com.dorsanex.view.StatEntry;
import com.dorsanex.view.StatSummary;

import java.net.UnknownHostException;
import java.util.Date;

/**
 * Subclasses reach shared application state only through getModel, getSession and
 * getMainApplication. They can override the empty hooks onAdFailed and onNativeAdLoaded to react
 * to the Facebook native ad result.
 */
public class GenericAppCompatActivity extends AppCompatActivity {

    /**
     * Skin last painted by applyTheme, null until the first paint; it is compared by reference so
     * an unchanged skin is not repainted.
     */
    protected Skin currentTheme;

    /**
     * True while the account reminder dialog is open; checkAccountReminder returns early while it
     * is set, so repeated calls cannot stack dialogs. onCreate resets it and either dialog button
     * clears it.
     */
    private boolean accountReminderShown;

    /**
     * Set by subclasses through setPermissionPending while a permission request awaits an answer;
     * performAutomaticBackups skips a second request while it is true.
     */
    private boolean permissionPending;

    /**
     * Facebook native ad created by the latest showAds call that requested one; each such call
     * replaces it, and destroyAds releases it.
     */
    private NativeAd facebookNativeAd;

    /**
     * Created on the first custom-layout Facebook load and then reused, so later loads never add a
     * second AdChoices view to the container.
     */
    private AdChoicesView adChoicesView;

    /**
     * Guards showLoginDialog so each onResume while locked does not open another dialog; only a
     * correct passcode clears it.
     */
    private boolean loginShowing;

    /**
     * The no-argument Handler binds to the looper of the constructing thread, which for an
     * activity is the main thread, so subclasses can post UI work through it.
     */
    protected Handler handler = new Handler();

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void applyStatusBarColor(int color) {
        // Window.setStatusBarColor exists only from API 21, so older devices keep their default
        // status bar.
        if ((Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)) {
            return;
        }
        Window window = getWindow();
        // The status bar colour takes effect only when the window draws system bar backgrounds and
        // the translucent status flag is cleared, so both flags are set before the colour.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.setStatusBarColor(color);
    }

    /**
     * Decides whether runAutomaticAccountBackup runs. It is true only when a first launch date
     * exists, automatic account backup is on, an account login is stored, the last account backup
     * is over 604800000 ms (7 × 24 × 3600 × 1000) old and the model has records. Example: a backup
     * eight days ago gives 691200000 ms, which is over the limit, so the backup is due if records
     * exist.
     */
    private boolean isAccountReminderDue() {
        UserSettings userSettings = getModel().getUserSettings();
        if (userSettings.getFirstLaunchDate() == null) {
            return false;
        }
        PreferenceStore preferenceStore = new PreferenceStore(this);
        if (!userSettings.isAutomaticBackupAccount() || StringUtils.isEmpty(preferenceStore.getAccountLogin())) {
            return false;
        }
        long millis = System.currentTimeMillis();
        Date lastBackup = userSettings.getLastAccountBackupDate();
        // A missing backup date becomes the epoch, so the difference is the whole current time and
        // a never-backed-up account is always past the seven-day limit.
        if (userSettings.getLastAccountBackupDate() == null) {
            lastBackup = new Date(0);
        }
        return (millis - lastBackup.getTime()) > 604800000 && getModel().hasRecords();
    }

    /**
     * Same seven-day test as isAccountReminderDue, but it uses the SD card setting and the last
     * automatic SD backup date and needs no account login; performAutomaticBackups uses it to
     * decide whether runAutomaticSdBackup runs.
     */
    private boolean isBackupReminderDue() {
        UserSettings userSettings = getModel().getUserSettings();
        if (userSettings.getFirstLaunchDate() == null) {
            return false;
        }
        if (!userSettings.isAutomaticBackupSdCard()) {
            return false;
        }
        long millis = System.currentTimeMillis();
        Date lastBackup = userSettings.getLastAutomaticBackupToSdCard();
        // A missing SD backup date becomes the epoch, so a first SD backup counts as overdue.
        if (userSettings.getLastAutomaticBackupToSdCard() == null) {
            lastBackup = new Date(0);
        }
        return (millis - lastBackup.getTime()) > 604800000 && getModel().hasRecords();
    }

    /**
     * Opens the account sign-in reminder. It stamps the reminder date before showing the dialog,
     * so the five-day spacing in checkAccountReminder counts from now however the dialog ends.
     * Both buttons clear accountReminderShown, stamp the date again and, if the checkbox is
     * ticked, turn the reminder off for good.
     */
    private void showAccountReminder() {
        accountReminderShown = true;
        Log.d("GACActivity", "Show last account reminder:");
        final PreferenceStore preferenceStore = new PreferenceStore(this);
        preferenceStore.setLastAccountReminderDate(new Date());
        String message = getString(R.string.account_help_1)
                .concat("\r\n").concat(getString(R.string.account_new_warning_1));
        // set dialog message
        LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with a null parent drops the root layout parameters; AlertDialog supplies its
        // own container for the custom view.
        ViewGroup accountReminderView = (ViewGroup) inflater.inflate(
                R.layout.account_reminder, null);

        TextView accountReminderMessageTextView =  accountReminderView.findViewById(R.id.account_reminder_message_textview);
        accountReminderMessageTextView.setText(message);

        final CheckBox accountReminderOffCheckbox =  accountReminderView.findViewById(R.id.account_reminder_off_checkbox);

        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(accountReminderView);
        builder.setTitle(R.string.account_title);

        builder.setPositiveButton(R.string.account_sign_in, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                accountReminderShown = false;
                if (accountReminderOffCheckbox.isChecked()) {
                    preferenceStore.setAccountReminderActive(false);
                }
                preferenceStore.setLastAccountReminderDate(new Date());
                // Switches the host screen's tab bar, when present, to the tab at index 4 before
                // the account screen opens. getTabAt returns null for an index out of range, and
                // the empty catch absorbs the resulting exception on layouts with fewer tabs.
                TabLayout tabLayout = (TabLayout) findViewById(R.id.tab_layout);
                if (tabLayout != null) {
                    try {
                        tabLayout.getTabAt(4).select();
                    } catch (Exception e) {
                    }
                }
                Intent intent = new Intent(Screen.ACCOUNT_MAIN.actionName(GenericAppCompatActivity.this));
                // SINGLE_TOP reuses the account screen instead of stacking a second copy when it
                // is already on top.
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
                dialog.dismiss();
            }
        });

        builder.setNeutralButton(R.string.close, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                accountReminderShown = false;
                if (accountReminderOffCheckbox.isChecked()) {
                    preferenceStore.setAccountReminderActive(false);
                }
                preferenceStore.setLastAccountReminderDate(new Date());
                dialog.dismiss();
            }
        });
        final AlertDialog alertDialog = builder.create();
        // show it
        alertDialog.show();
    }

    /**
     * Shows the stale-backup dialog. lastBackup is only logged, and it is null when no backup was
     * ever made. The reminder date is stamped first, so checkBackupReminder waits another 14 days
     * whatever the user picks.
     */
    private void showBackupReminder(Date lastBackup) {
        Log.d("GACActivity", "Show last backup reminder with date: " + lastBackup);
        final PreferenceStore preferenceStore = new PreferenceStore(this);
        preferenceStore.setLastBackupReminderDate(new Date());
        // set dialog message
        String message = getString(R.string.acc_backup_warning_too_old);
        LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ViewGroup backupReminderView = (ViewGroup) inflater.inflate(
                R.layout.backup_reminder, null);

        TextView backupReminderMessageTextView =  backupReminderView.findViewById(R.id.backup_reminder_message_textview);
        backupReminderMessageTextView.setText(message);

        final CheckBox backupReminderOffCheckbox =  backupReminderView.findViewById(R.id.backup_reminder_off_checkbox);

        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(backupReminderView);

        // Unlike the account reminder, this button opens the account screen without SINGLE_TOP and
        // does not switch tabs.
        builder.setPositiveButton(R.string.make_backup_now, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                if (backupReminderOffCheckbox.isChecked()) {
                    preferenceStore.setBackupReminderActive(false);
                }
                dialog.dismiss();
                Intent intent = new Intent(Screen.ACCOUNT_MAIN.actionName(GenericAppCompatActivity.this));
                startActivity(intent);
            }
        });

        builder.setNeutralButton(R.string.close, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                if (backupReminderOffCheckbox.isChecked()) {
                    preferenceStore.setBackupReminderActive(false);
                }
                dialog.dismiss();
            }
        });
        final AlertDialog alertDialog = builder.create();
        // show it
        alertDialog.show();
    }

    /**
     * Sets an image only when the current layout contains the view, so themes work across layouts
     * that lack the month buttons.
     */
    private void setImageResourceById(int imageId, int resourceId) {
        ImageView imageView = (ImageView) findViewById(imageId);
        if (imageView != null) {
            imageView.setImageResource(resourceId);
        }
    }

    /**
     * Shows the backup reminder when the newest of the account and manual backup dates is at least
     * 30 days old, no reminder came in the last 14 days, and the model has records. Automatic SD
     * card backups do not count toward this date. Example: last backup 31 days ago and last
     * reminder 10 days ago gives no dialog until four more days pass.
     */
    private void checkBackupReminder() {
        PreferenceStore preferenceStore = new PreferenceStore(this);
        if (!preferenceStore.isBackupReminderActive()) {
            return;
        }
        Log.d("GACActivity", "Last backup reminder active");
        Date lastReminder = preferenceStore.getLastBackupReminderDate();
        // 99999 stands for a reminder that was never shown, so it always passes the 14-day spacing
        // test.
        int daysSinceLastReminder = 99999;
        if (lastReminder != null) {
            daysSinceLastReminder = DateUtils.daysBetween(lastReminder, new Date());
        }
        Log.d("GACActivity", "Days since last reminder: " + daysSinceLastReminder);
        UserSettings userSettings = getModel().getUserSettings();

        // DateUtils.latest merges the two backup dates so a recent backup of either kind postpones
        // the reminder.
        Date lastBackup = DateUtils.latest(userSettings.getLastAccountBackupDate(), userSettings.getLastManualBackupDate());
        if (lastBackup != null) {
            int daysSinceLastBackup = DateUtils.daysBetween(lastBackup, new Date());
            Log.d("GACActivity", "Days since last backup: " + daysSinceLastBackup);
            if (daysSinceLastBackup >= 30 &&  daysSinceLastReminder >= 14) {
                if (getModel().hasRecords()) {
                    showBackupReminder(lastBackup);
                }
                else {
                    Log.d("GACActivity", "Do not show backup reminder, no records to backup");
                }
            }
        } else {

            // With no backup at all, the 30 days count from the first launch, giving new users a
            // grace period before the first reminder.
            int daysSinceFirstLaunch = DateUtils.daysBetween(userSettings.getFirstLaunchDate(), new Date());
            Log.d("GACActivity", "Days since first launch: " + daysSinceFirstLaunch);
            if (daysSinceFirstLaunch >= 30 &&  daysSinceLastReminder >= 14) {
                if (getModel().hasRecords()) {
                    showBackupReminder(null);
                }
                else {
                    Log.d("GACActivity", "Do not show backup reminder, no records to backup");
                }
            }
        }
    }

    /**
     * Called from onResume, so returning to any screen of a passcode-protected app after the
     * session expires brings the login dialog back.
     */
    private void checkLoginRequired() {
        if (getModel().isPasswordProtected() && getSession().isLoginRequired()) {
            showLoginDialog();
        }
    }

    /**
     * Clears the application's current-activity slot only if it still points at this screen. When
     * one screen replaces another, the new screen's onResume can register before the old one's
     * onDestroy runs, and the equality check keeps that newer entry.
     */
    private void unregisterCurrentActivity() {
        Activity activity = getMainApplication().getCurrentActivity();
        if (activity != null && activity.equals(this)) {
            getMainApplication().setCurrentActivity(null);
        }
    }

    /**
     * Ad objects exist only when ads are enabled, so nothing is released otherwise; the banner and
     * the Facebook native ad are released here.
     */
    private void destroyAds() {
        if (AppInfo.areAdsEnabled(this)) {
            MultiAdView multiAdView = findViewById(R.id.multi_ad_view);
            if (multiAdView != null) {
                multiAdView.destroy();
            }
            if (facebookNativeAd != null) {
                facebookNativeAd.destroy();
            }
        }
    }

    /**
     * True when an account name is stored and either automatic account backup or cloud sync is on;
     * performAutomaticBackups then skips the plain backup reminder in favour of account handling.
     */
    private boolean isLoginPromptNeeded() {
        UserSettings userSettings = getModel().getUserSettings();
        PreferenceStore preferenceStore = new PreferenceStore(this);
        if (userSettings.isAutomaticBackupAccount() && !StringUtils.isEmpty(preferenceStore.getAccountName())) {
            return true;
        }

        if (userSettings.isCloudSync() && !StringUtils.isEmpty(preferenceStore.getAccountName())) {
            return true;
        }

        return false;
    }

    /**
     * Binds a Google unified native ad to its view. Each asset view is registered with the SDK and
     * then filled. Missing optional assets (price, store, rating, advertiser) become INVISIBLE so
     * the layout keeps its space, while a missing icon becomes GONE. setNativeAd comes last so the
     * SDK tracks impressions and clicks on views that are already filled.
     */
    private void populateUnifiedAd(UnifiedNativeAd nativeAd, UnifiedNativeAdView adView) {
        // The video end callback only defers to the default behaviour.
        nativeAd.getVideoController().setVideoLifecycleCallbacks(new com.google.android.gms.ads.VideoController.VideoLifecycleCallbacks() {
            @Override
            public void onVideoEnd() {
                super.onVideoEnd();
            }
        });
        MediaView mediaView = (MediaView) adView.findViewById(R.id.ad_media);
        // If the media view cannot be attached, it is hidden so the rest of the ad still shows.
        try {
            adView.setMediaView(mediaView);
        } catch (Exception e) {
            mediaView.setVisibility(View.GONE);
            Log.d("GACActivity", "Error when setting media view!");
            Log.d("GACActivity", e.getMessage());
        }
        adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
        adView.setBodyView(adView.findViewById(R.id.ad_body));
        adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
        adView.setIconView(adView.findViewById(R.id.ad_app_icon));
        adView.setPriceView(adView.findViewById(R.id.ad_price));
        adView.setStarRatingView(adView.findViewById(R.id.ad_stars));
        adView.setStoreView(adView.findViewById(R.id.ad_store));
        adView.setAdvertiserView(adView.findViewById(R.id.ad_advertiser));

        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());
        ((TextView) adView.getBodyView()).setText(nativeAd.getBody());
        ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());

        if (nativeAd.getIcon() == null) {
            adView.getIconView().setVisibility(View.GONE);
        } else {
            ((ImageView) adView.getIconView()).setImageDrawable(nativeAd.getIcon().getDrawable());
            adView.getIconView().setVisibility(View.VISIBLE);
        }

        if (nativeAd.getPrice() == null) {
            adView.getPriceView().setVisibility(View.INVISIBLE);
        } else {
            adView.getPriceView().setVisibility(View.VISIBLE);
            ((TextView) adView.getPriceView()).setText(nativeAd.getPrice());
        }

        if (nativeAd.getStore() == null) {
            adView.getStoreView().setVisibility(View.INVISIBLE);
        } else {
            adView.getStoreView().setVisibility(View.VISIBLE);
            ((TextView) adView.getStoreView()).setText(nativeAd.getStore());
        }

        if (nativeAd.getStarRating() == null) {
            adView.getStarRatingView().setVisibility(View.INVISIBLE);
        } else {
            ((RatingBar) adView.getStarRatingView())
                    .setRating(nativeAd.getStarRating().floatValue());
            adView.getStarRatingView().setVisibility(View.VISIBLE);
        }

        if (nativeAd.getAdvertiser() == null) {
            adView.getAdvertiserView().setVisibility(View.INVISIBLE);
        } else {
            ((TextView) adView.getAdvertiserView()).setText(nativeAd.getAdvertiser());
            adView.getAdvertiserView().setVisibility(View.VISIBLE);
        }

        // Assign native ad object to the native view.
        adView.setNativeAd(nativeAd);
    }

    private void startPasswordRecovery() {
        final Intent intent = new Intent(Screen.PASSWORD_RECOVERY.actionName(this));
        startActivity(intent);
    }

    protected void setPermissionPending(boolean permissionPending) {
        this.permissionPending = permissionPending;
    }

    /**
     * Locks portrait when the landscape setting is off or a data sync is marked as running, and
     * otherwise follows the sensor. It then clears the syncing flag, so the flag affects a single
     * orientation update. onCreate and a successful login both call it.
     */
    protected void updateOrientation() {
        if (!isSensorOrientationAllowed() || getMainApplication().isDataSyncing()) {
            lockPortraitOrientation();
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        }
        getMainApplication().setDataSyncing(false);
    }

    /**
     * Requests portrait orientation on every API level and for every reported rotation.
     */
    protected void lockPortraitOrientation() {
        Log.d("GACActivity", "Set orientation to PORTRAIT ONLY");
        if (Build.VERSION.SDK_INT <= 10) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            int rotation = getWindowManager().getDefaultDisplay().getOrientation();
            if (rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_270) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        }
    }

    /**
     * Repaints the background image, the background, toolbar and tab colours, the status bar and
     * the month arrow images from the model's current skin, skipping any view the layout lacks.
     * Because currentTheme is compared by reference, calling it again with the same skin does
     * nothing.
     */
    protected void applyTheme() {
        Skin theme = getModel().getSkin();
        if (currentTheme == null || currentTheme != theme) {
            ImageView backgroundImage = (ImageView) findViewById(R.id.main_backgroundImage);
            if (backgroundImage != null) {
                backgroundImage.setImageResource(theme.getBackgroundImageResId(this));
            }
            setBackgroundColorById(R.id.background, theme.getBackgroundColor(this));
            setBackgroundColorById(R.id.toolbar, theme.getToolbarColor(this));
            setBackgroundColorById(R.id.tab_layout, theme.getToolbarColor(this));
            applyStatusBarColor(theme.getStatusBarColor(this));
            setImageResourceById(R.id.next_month_vertical_button_image, theme.getNextMonthImageResId());
            setImageResourceById(R.id.previous_month_vertical_button_image, theme.getPreviousMonthImageResId());
            currentTheme = theme;
        }
    }

    /**
     * The message and the Close button are set on the created dialog rather than on the builder;
     * the button text is a fixed English string, not a resource.
     */
    protected void showProOnlyDialog() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);

        AlertDialog proOnlyDialog = builder.create();
        proOnlyDialog.setMessage(getString(R.string.pro_only_functionality));
        proOnlyDialog.setButton(DialogInterface.BUTTON_NEUTRAL, "Close", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        proOnlyDialog.show();
    }

    protected void setBackgroundColorById(int viewId, int color) {
        View view = findViewById(viewId);
        if (view != null) {
            view.setBackgroundColor(color);
        }
    }

    /**
     * Decides whether to show the account reminder. A stored account name switches the reminder
     * off permanently, because the user already has an account. Otherwise it needs five days since
     * the last reminder or, if none was ever shown, five days since the first launch. Example:
     * last reminder 6 days ago shows the dialog, and 4 days ago does not.
     */
    protected void checkAccountReminder() {
        if (accountReminderShown) {
            return;
        }
        PreferenceStore preferenceStore = new PreferenceStore(this);
        boolean reminderActive = preferenceStore.isAccountReminderActive();
        if (!StringUtils.isEmpty(preferenceStore.getAccountName())) {
            preferenceStore.setAccountReminderActive(false);
            reminderActive = false;
        }
        if (!reminderActive) {
            return;
        }
        Log.d("GACActivity", "Last account reminder active");
        Date lastReminder = preferenceStore.getLastAccountReminderDate();
        // 99999 marks a reminder that was never shown, so only the first-launch test decides in
        // that case.
        int daysSinceLastReminder = 99999;
        if (lastReminder != null) {
            daysSinceLastReminder = DateUtils.daysBetween(lastReminder, new Date());
        }
        Log.d("GACActivity", "Days since last reminder: " + daysSinceLastReminder);
        UserSettings userSettings = getModel().getUserSettings();
        if (lastReminder != null) {
            Log.d("GACActivity", "Days since last remind: " + DateUtils.daysBetween(lastReminder, new Date()));
            if (daysSinceLastReminder >= 5) {
                showAccountReminder();
            }
        } else {
            int daysSinceFirstLaunch = DateUtils.daysBetween(userSettings.getFirstLaunchDate(), new Date());
            Log.d("GACActivity", "Days since first launch: " + daysSinceFirstLaunch);
            if (daysSinceFirstLaunch >= 5 && daysSinceLastReminder >= 5) {
                showAccountReminder();
            }
        }
    }

    /**
     * Skips the web check while the passcode lock is active; after login, the login dialog calls
     * this again.
     */
    protected void requestWebCheck() {
        if (getModel().isPasswordProtected() && getSession().isLoginRequired()) {
            Log.i("GACActivity", "Not logged in, do not execute checkWeb request");
            return;
        }
        getMainApplication().getWebModule().checkWeb(getModel().getUserSettings().getFirstLaunchDate());
    }

    /**
     * Only errors that AccountError treats as recoverable get a dialog, prefixed with the cloud
     * switch text; all other errors are ignored here. The dialog cannot be cancelled with back, so
     * the user must pick Sign in or Close.
     */
    protected void showNetworkError(Exception e) {
        if (AccountError.isRecoverable(e.getMessage())) {
            Log.d("GACActivity", "Exit error: " + e.getMessage());
            final AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.account_title);
            String message = getString(R.string.cloud_switch_text).concat(".\r\n").concat(
                    AccountError.getUserMessage(this, e.getMessage()));
            builder.setMessage(message);
            builder.setCancelable(false);
            builder.setPositiveButton(R.string.account_sign_in, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    // Same tab switch as the account reminder, including the swallowed exception
                    // when tab 4 is missing.
                    TabLayout tabLayout = (TabLayout) findViewById(R.id.tab_layout);
                    if (tabLayout != null) {
                        try {
                            tabLayout.getTabAt(4).select();
                        } catch (Exception e) {
                        }
                    }
                    Intent intent = new Intent(Screen.ACCOUNT_MAIN.actionName(GenericAppCompatActivity.this));
                    intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(intent);
                }
            });
            builder.setNeutralButton(R.string.close, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                }
            });
            builder.show();
        }
    }

    /**
     * Shows a full-screen passcode dialog styled with the skin's theme, and does nothing if one is
     * already open. A correct passcode hides the keyboard, unlocks the session and dismisses the
     * dialog. It then restores orientation and runs the post-login chain: net log, web check,
     * automatic backups, account reminder and the APP_STARTED event. A wrong passcode clears the
     * field and shows the error block.
     */
    protected void showLoginDialog() {
        if (loginShowing) {
            return;
        }
        final UserSettings userSettings = getModel().getUserSettings();

        final Dialog dialog = new Dialog(this, getModel().getSkin().getThemeResId());

        View loginView = LayoutInflater.from(this).inflate(R.layout.login, null);

        Toolbar toolbar = loginView.findViewById(R.id.toolbar);
        toolbar.setTitle(AppInfo.getAppName(this));
        Button loginButton = loginView.findViewById(R.id.button_perform_login);
        final EditText passwordInput = loginView.findViewById(R.id.edittext_login_pass);

        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both values are trimmed and lower-cased before comparing, so " Abc " matches a
                // stored "abc".
                if (userSettings.getPasscode().toLowerCase().trim().equals(passwordInput.getText().toString().toLowerCase().trim())) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(passwordInput.getWindowToken(), 0);
                    getSession().login();
                    dialog.setOnDismissListener(null);
                    dialog.dismiss();
                    updateOrientation();
                    loginShowing = false;
                    performNetLog();
                    requestWebCheck();
                    performAutomaticBackups();
                    checkAccountReminder();

                    getMainApplication().trackEvent("APP_STARTED");
                } else {
                    passwordInput.setText("");
                    LinearLayout loginError = loginView.findViewById(R.id.login_error);
                    loginError.setVisibility(View.VISIBLE);
                }
            }
        });
        Button forgetPassButton = loginView.findViewById(R.id.button_login_forgot_pass);

        forgetPassButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startPasswordRecovery();
            }
        });


        dialog.setContentView(loginView);
        // Not cancellable, so the back key cannot bypass the lock.
        dialog.setCancelable(false);
        // The flag is set before show so an onResume racing the dialog sees it already open.
        loginShowing = true;
        dialog.show();
    }

    /**
     * Does nothing on the StoreType.HUAWEI market, where isPremium is also false; other markets
     * open the subscription screen, reusing it if it is on top.
     */
    protected void showSubscriptionScreen() {
        if (MarketUtils.getMarket(this) == StoreType.HUAWEI) {
            return;
        }
        Intent intent = new Intent(Screen.SUBSCRIPTION.actionName(this));
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }

    /**
     * Informational, non-cancellable dialog; OK only closes it.
     */
    protected void showSubscriptionEnded() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.intelligent_agent_title);
        builder.setMessage(getString(R.string.ia_subscription_ended));
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                return;
            }
        });
        builder.show();
    }

    /**
     * Sign in first overwrites the saved account with four empty strings, so the account screen
     * starts signed out, then switches tabs and opens it.
     */
    protected void showNeedAccountDialog() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getString(R.string.ia_need_cylevia_account));
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.account_sign_in, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                PreferenceStore preferenceStore = new PreferenceStore(GenericAppCompatActivity.this);
                preferenceStore.saveAccount("", "", "", "");
                TabLayout tabLayout = (TabLayout) findViewById(R.id.tab_layout);
                if (tabLayout != null) {
                    try {
                        tabLayout.getTabAt(4).select();
                    } catch (Exception e) {
                    }
                }
                Intent intent = new Intent(Screen.ACCOUNT_MAIN.actionName(GenericAppCompatActivity.this));
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
            }
        });
        builder.setNeutralButton(R.string.close, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
            }
        });
        builder.show();
    }

    /**
     * Each input launcher passes its argument under the "params" extra and expects the reply in
     * onActivityResult with the given requestCode; putExtra only takes Parcelable or Serializable
     * objects, so these parameter types must be one of those.
     */
    protected void startCalendarDateInput(DayHolder params, int requestCode) {
        final Intent intent = new Intent(Screen.CALENDAR_DATE_INPUT.actionName(this));
        intent.putExtra("params", params);
        startActivityForResult(intent, requestCode);
    }

    @Override
    protected void attachBaseContext(Context base) {
        Log.d("GACActivity", "attachBaseContext");
        super.attachBaseContext(base);
    }
    /**
     * Decimal value input; the result returns with requestCode.
     */
    protected void startDecimalValueInput(StatEntry params, int requestCode) {
        final Intent intent = new Intent(Screen.DECIMAL_VALUE_INPUT.actionName(this));
        intent.putExtra("params", params);
        startActivityForResult(intent, requestCode);
    }

    /**
     * Decimal value with time input; the same "params" and requestCode contract applies.
     */
    protected void startDecimalValueTimeInput(StatSummary params, int requestCode) {
        final Intent intent = new Intent(Screen.DECIMAL_VALUE_TIME_INPUT.actionName(this));
        intent.putExtra("params", params);
        startActivityForResult(intent, requestCode);
    }

    /**
     * Time input; the same "params" and requestCode contract applies.
     */
    protected void startTimeInput(DataRecord params, int requestCode) {
        final Intent intent = new Intent(Screen.TIME_INPUT.actionName(this));
        intent.putExtra("params", params);
        startActivityForResult(intent, requestCode);
    }

    protected boolean isPermissionPending() {
        return permissionPending;
    }

    /**
     * Shared data store held by the application; all settings, skin and record checks in this
     * class go through it.
     */
    protected CalendarModel getModel() {
        return getMainApplication().getDataStore();
    }

    protected LoginSession getSession() {
        return getMainApplication().getLoginSession();
    }

    /**
     * The cast requires the manifest to declare MainApplication as the application class,
     * otherwise every helper here throws ClassCastException.
     */
    protected MainApplication getMainApplication() {
        return (MainApplication) getApplication();
    }

    /**
     * Hides the banner and both native ad containers that the layout has, for example after ads
     * are switched off.
     */
    protected void hideAdViews() {
        LinearLayout linearLayout = findViewById(R.id.multi_ad_view);
        if (linearLayout != null) {
            linearLayout.setVisibility(View.GONE);
        }
        ViewGroup nativeAdViewContainer = (ViewGroup) findViewById(R.id.native_ad);
        if (nativeAdViewContainer != null) {
            nativeAdViewContainer.setVisibility(View.GONE);
        }
        ViewGroup nativeUnifiedGoogleAdViewContainer = (ViewGroup) findViewById(R.id.native_google_ad);
        if (nativeUnifiedGoogleAdViewContainer != null) {
            Log.d("GACActivity", "nativeUnifiedGoogleAdViewContainer");
            nativeUnifiedGoogleAdViewContainer.setVisibility(View.GONE);
        }
    }

    public void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        //Find the currently focused view, so we can grab the correct window token from it.
        View view = getCurrentFocus();
        // getCurrentFocus can be null when no view has focus, and then there is no window token to
        // hide the keyboard from.
        if (view != null) {
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),0);
        }
    }

    /**
     * True on every market except StoreType.HUAWEI.
     */
    protected boolean isPremium() {
        return MarketUtils.getMarket(this) != StoreType.HUAWEI;
    }

    /**
     * Sensor rotation is allowed only when the user enabled landscape mode; updateOrientation
     * relies on this.
     */
    public boolean isSensorOrientationAllowed() {
        return getModel().getUserSettings().isLandscapeMode();
    }

    /**
     * Banner only: no Facebook native placement and no Google unified placement.
     */
    protected void showBannerAds(final String bannerAdUnitId, final String fbBannerPlacementId) {
        showMessageWithAds(bannerAdUnitId, fbBannerPlacementId, null, false);
    }

    /**
     * Optionally adds a Facebook native ad but never a Google unified ad, because the unified
     * placement is null; the size SMALL is passed but only matters for unified ads.
     */
    protected void showMessageWithAds(final String bannerAdUnitId, final String fbBannerPlacementId, String facebookPlacementId, boolean customLayout) {
        showAds(bannerAdUnitId, fbBannerPlacementId, facebookPlacementId, customLayout, null, NativeAdHelper.AdSize.SMALL);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d("GACActivity", "onCreate");
        // setTheme must run before subclasses inflate their content after this returns, so widgets
        // pick up the skin's theme.
        super.onCreate(savedInstanceState);
        accountReminderShown = false;
        setTheme(getModel().getSkin().getThemeResId());
        applyTheme();
        updateOrientation();
        AppUtil.refreshLocale(this);
    }

    @Override
    public void onDestroy() {
        // Ads are released while the view tree still exists, before super.onDestroy.
        destroyAds();
        super.onDestroy();
        unregisterCurrentActivity();
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterCurrentActivity();
        // Pausing records activity on the session, and onResume later refreshes the session
        // status.
        getSession().markActivity();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registers this screen first, then refreshes the session so checkLoginRequired sees the
        // current lock state.
        getMainApplication().setCurrentActivity(this);
        getSession().refreshStatus();
        checkLoginRequired();
    }

    /**
     * Loads up to three ad kinds into whichever containers the layout has. With ads enabled, the
     * banner loads first. Native containers start hidden and appear only after a successful load.
     * A native request hides the banner, and a native failure makes it visible again. Both native
     * paths can run in one call. Example: a Facebook error hides its container, shows the banner
     * and calls onAdFailed.
     */
    protected void showAds(final String bannerAdUnitId, final String fbBannerPlacementId, String facebookPlacementId, boolean customLayout, String unifiedPlacementId, NativeAdHelper.AdSize adSize) {
        Log.d("GACActivity", bannerAdUnitId);

        final boolean adsEnabled = AppInfo.areAdsEnabled(this);

        MultiAdView multiAdView = findViewById(R.id.multi_ad_view);
        if (multiAdView != null) {
            if (adsEnabled) {
                multiAdView.initAds(bannerAdUnitId, fbBannerPlacementId);
                multiAdView.loadAds();
            } else {
                multiAdView.setVisibility(View.GONE);
            }
        }

        ViewGroup nativeAdViewContainer = findViewById(R.id.native_ad);
        if (nativeAdViewContainer != null) {
           // The native container stays hidden until onAdLoaded, so an empty frame never shows
           // while the request is pending or after it fails.
           nativeAdViewContainer.setVisibility(View.GONE);

            if (adsEnabled && facebookPlacementId != null && NativeAdHelper.isFacebookNativeAdEnabled(this)) {

                Log.d("GACActivity", "FB Native Ad loading...");
                if (multiAdView != null) {
                    multiAdView.setVisibility(View.GONE);
                }

                // Instantiate a NativeAd object.
                facebookNativeAd = new NativeAd(this, facebookPlacementId);
                facebookNativeAd.setAdListener(new NativeAdListener() {
                    @Override
                    public void onMediaDownloaded(Ad ad) {
                        // Native ad finished downloading all assets
                    }

                    @Override
                    public void onError(Ad ad, AdError adError) {
                        // Native ad failed to load
                        Log.d("GACActivity", "FB Native Ad error: " + adError.getErrorCode() + " - " + adError.getErrorMessage());
                        nativeAdViewContainer.setVisibility(View.GONE);
                        if (multiAdView != null) {
                            multiAdView.setVisibility(View.VISIBLE);
                        }
                        onAdFailed();
                    }

                    @Override
                    public void onAdLoaded(Ad ad) {
                        Log.d("GACActivity", "FB Native Ad loaded");
                        if (multiAdView != null) {
                            multiAdView.setVisibility(View.GONE);
                        }
                        // customLayout fills the app's own native layout through NativeAdHelper;
                        // otherwise the SDK's 300-high template replaces the container's children.
                        if (customLayout) {
                            NativeAdHelper.populateAd(facebookNativeAd, nativeAdViewContainer, getApplication());
                            nativeAdViewContainer.setBackgroundColor(Color.WHITE);
                            // The AdChoices view is inserted at index 1 of the sponsored row only
                            // once, because the field keeps it across loads.
                            if (adChoicesView == null) {
                                adChoicesView = new AdChoicesView(GenericAppCompatActivity.this, facebookNativeAd);
                                LinearLayout adChoicesContainer = nativeAdViewContainer.findViewById(R.id.native_ad_sponsored_layout);
                                adChoicesContainer.addView(adChoicesView, 1);
                            }
                        }
                        else {
                            View view = NativeAdView.render(GenericAppCompatActivity.this, facebookNativeAd, NativeAdView.Type.HEIGHT_300);
                            nativeAdViewContainer.removeAllViews();
                            nativeAdViewContainer.addView(view);
                        }
                        nativeAdViewContainer.setVisibility(View.VISIBLE);
                        onNativeAdLoaded();
                    }

                    @Override
                    public void onAdClicked(Ad ad) {
                        Log.d("GACActivity", "FB Native Ad clicked");
                    }

                    @Override
                    public void onLoggingImpression(Ad ad) {
                        // Native ad impression
                    }
                });

                // Request an ad
                facebookNativeAd.loadAd();
            }
        }

        ViewGroup nativeUnifiedGoogleAdViewContainer = findViewById(R.id.native_google_ad);
        if (nativeUnifiedGoogleAdViewContainer != null) {
            Log.d("GACActivity", "nativeUnifiedGoogleAdViewContainer");
            nativeUnifiedGoogleAdViewContainer.setVisibility(View.GONE);
            // Google unified native ads need ads enabled, a placement id and NativeAdHelper's
            // Google switch; video in them starts muted.
            if (adsEnabled && unifiedPlacementId != null && NativeAdHelper.isGoogleNativeAdEnabled(this)) {
                if (multiAdView != null) {
                    multiAdView.setVisibility(View.GONE);
                }
                VideoOptions.Builder videoOptionsBuilder = new VideoOptions.Builder();
                videoOptionsBuilder.setStartMuted(true);
                VideoOptions videoOptions = videoOptionsBuilder.build();


                AdLoader.Builder builder = new AdLoader.Builder(this, unifiedPlacementId);


                builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
                    @Override
                    public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                        UnifiedNativeAdView adView;
                        // SMALL and MEDIUM pick their compact layouts, and any other size,
                        // including null, falls back to the full ad_unified layout.
                        if (adSize == NativeAdHelper.AdSize.SMALL) {
                            adView = (UnifiedNativeAdView) getLayoutInflater()
                                    .inflate(R.layout.ad_unified_small, null);
                        }
                        else if (adSize == NativeAdHelper.AdSize.MEDIUM) {
                            adView = (UnifiedNativeAdView) getLayoutInflater()
                                    .inflate(R.layout.ad_unified_medium, null);
                        }
                        else {
                            adView = (UnifiedNativeAdView) getLayoutInflater()
                                    .inflate(R.layout.ad_unified, null);
                        }

                        populateUnifiedAd(unifiedNativeAd, adView);
                        // Replacing the children keeps a single ad view in the container when an
                        // ad loads again.
                        nativeUnifiedGoogleAdViewContainer.removeAllViews();
                        nativeUnifiedGoogleAdViewContainer.addView(adView);

                        nativeUnifiedGoogleAdViewContainer.setVisibility(View.VISIBLE);
                    }
                });

                AdListener adListener = new AdListener() {
                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        Log.d("GACActivity", "Google Native Advanced Ad error: " + errorCode);
                        nativeUnifiedGoogleAdViewContainer.setVisibility(View.GONE);
                        if (multiAdView != null) {
                            multiAdView.setVisibility(View.VISIBLE);
                        }
                    }
                };
                builder.withAdListener(adListener);

                NativeAdOptions.Builder adOptionsBuilder = new NativeAdOptions.Builder();
                adOptionsBuilder.setVideoOptions(videoOptions);
                builder.withNativeAdOptions(adOptionsBuilder.build());

                AdLoader unifiedAdLoader = builder.build();
                unifiedAdLoader.loadAd(new AdRequest.Builder().build());
            }
        }
    }

    /**
     * Reports the launch, with the market, first launch date and skin code, to the event manager,
     * but only once the passcode lock is open.
     */
    protected void performNetLog() {
        if (getModel().isPasswordProtected() && getSession().isLoginRequired()) {
            Log.i("GACActivity", "Not logged in, do not execute net log request");
            return;
        }
        Log.i("GACActivity", "Performing net log");
        StoreType storeType = MarketUtils.getMarket(this);
        getMainApplication().getEventManager().reportLaunch(this,
                storeType,
                getModel().getUserSettings().getFirstLaunchDate(),
                getModel().getSkin().getCode());
    }

    /**
     * Exports all profiles to XML and uploads them with the stored account token on a background
     * thread. onPostExecute runs on the UI thread: recoverable errors offer sign-in and clear the
     * saved account, UnknownHostException is ignored, and other errors show a message. Only
     * success stamps the account backup date, so a failed upload stays due and runs again on the
     * next check.
     */
    protected void runAutomaticAccountBackup() {
        UserSettings userSettings = getModel().getUserSettings();

        AsyncTask<Void, Void, Void> asyncTask = new AsyncTask<Void, Void, Void>() {

            // Carries the failure from doInBackground to onPostExecute; AsyncTask makes the
            // worker's writes visible to the UI thread callback.
            private Exception exception;

            @Override
            protected void onPreExecute() {
                CrashLogger.log("asyncTask", 30);
            }

            @Override
            protected Void doInBackground(Void... arg0) {
                CrashLogger.log("asyncTask", 31);
                Log.i("GACActivity", "Starting automatic backup to Account");
                try {
                    String exportedData = XmlDiffBuilder.toXmlAlternate(getModel().getAllProfiles());
                    PreferenceStore preferenceStore = new PreferenceStore(GenericAppCompatActivity.this);
                    NetAccountClient.getInstance().uploadBackup(GenericAppCompatActivity.this, preferenceStore.getAccountToken(), exportedData);
                    Log.i("GACActivity", "Finished automatic backup to Account");
                } catch (Exception e) {
                    exception = e;
                    Log.i("GACActivity", "Error in automatic backup to Account", e);
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void res) {
                CrashLogger.log("asyncTask", 32);
                if (exception != null) {
                    if (AccountError.isRecoverable(exception.getMessage())) {
                        Log.d("GACActivity", "Exit error: " + exception.getMessage());
                        // A dialog is not shown on a screen that is already finishing, because the
                        // result can arrive after the user has left.
                        if (!isFinishing()) {
                            final AlertDialog.Builder builder = new AlertDialog.Builder(GenericAppCompatActivity.this);
                            builder.setTitle(R.string.account_title);
                            String message = getString(R.string.acc_automatic_backup_notpossible).concat("\r\n").concat(
                                    AccountError.getUserMessage(GenericAppCompatActivity.this, exception.getMessage()));
                            builder.setMessage(message);
                            builder.setCancelable(false);
                            builder.setPositiveButton(R.string.account_sign_in, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    PreferenceStore preferenceStore = new PreferenceStore(GenericAppCompatActivity.this);
                                    preferenceStore.saveAccount("", "", "", "");
                                    TabLayout tabLayout = (TabLayout) findViewById(R.id.tab_layout);
                                    if (tabLayout != null) {
                                        try {
                                            tabLayout.getTabAt(4).select();
                                        } catch (Exception e) {
                                        }
                                    }
                                    Intent intent = new Intent(Screen.ACCOUNT_MAIN.actionName(GenericAppCompatActivity.this));
                                    intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                    startActivity(intent);
                                }
                            });
                            builder.setNeutralButton(R.string.close, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                }
                            });
                            builder.show();
                        }
                    } else {
                        // Only the exact UnknownHostException class is treated as "offline" and
                        // skipped silently; subclasses and other network errors still get the
                        // dialog.
                        if (exception.getClass().equals(UnknownHostException.class)) {
                            // no network, skip error message
                            Log.d("GACActivity", "Ignore network exception");
                        } else {
                            if (!isFinishing()) {
                                final AlertDialog.Builder builder = new AlertDialog.Builder(GenericAppCompatActivity.this);
                                builder.setTitle(R.string.account_title);
                                String message = getString(R.string.acc_automatic_backup_notpossible).concat("\r\n").concat(
                                        AccountError.getMessage(GenericAppCompatActivity.this, exception.getMessage()));
                                builder.setMessage(message);
                                builder.setCancelable(false);
                                builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        TabLayout tabLayout = (TabLayout) findViewById(R.id.tab_layout);
                                        if (tabLayout != null) {
                                            try {
                                                tabLayout.getTabAt(4).select();
                                            } catch (Exception e) {
                                            }
                                        }
                                        Intent intent = new Intent(Screen.ACCOUNT_MAIN.actionName(GenericAppCompatActivity.this));
                                        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                        startActivity(intent);
                                    }
                                });
                                builder.setNeutralButton(R.string.close, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                    }
                                });
                                builder.show();
                            }
                        }
                    }
                }
                // userSettings is the object read when the backup started, so the date is written
                // into that snapshot and saved.
                if (exception == null) {
                    userSettings.setLastAccountBackupDate(new Date());
                    getModel().updateSettings(userSettings, false);
                }
            }
        };

        asyncTask.execute();
    }

    /**
     * Runs nothing while the passcode lock is active. An overdue SD backup runs if permission 1 is
     * granted, and otherwise a permission request starts unless one is already pending.
     * Separately, an overdue account backup runs; if it is not due and no account login prompt
     * applies, the plain backup reminder is checked. The SD and account backups can both start in
     * one call.
     */
    protected void performAutomaticBackups() {
        if (getModel().isPasswordProtected() && getSession().isLoginRequired()) {
            Log.i("GACActivity", "Not logged in, do not execute automatic backups");
            return;
        }
        Log.i("GACActivity", "Performing automatic backups");
        // first check sd card backup or cloud backup
        if (isBackupReminderDue()) {
            if (PermissionManager.checkPermission(1, this)) {
                runAutomaticSdBackup();
            } else {
                // do not run if already waiting for answer
                if (!permissionPending) {
                    PermissionManager.requestPermission(1, this);
                }
            }
        }
        if (isAccountReminderDue()) {
            runAutomaticAccountBackup();
        } else {
            if (!isLoginPromptNeeded()) {
                checkBackupReminder();
            }
        }
    }

    /**
     * Writes the same XML export to storage through BackupStorage on a background thread, then
     * reports the result in a short Toast. The SD backup date is stamped whether or not the write
     * succeeded, so a failed write is not retried until seven more days pass.
     */
    protected void runAutomaticSdBackup() {
        UserSettings userSettings = getModel().getUserSettings();
        new AsyncTask<Void, Void, Void>() {
            private Exception exception;

            @Override
            protected void onPreExecute() {
                CrashLogger.log("asyncTask", 27);
            }

            @Override
            protected Void doInBackground(Void... voids) {
                CrashLogger.log("asyncTask", 28);
                Log.i("GACActivity", "Starting automatic backup to SD card");
                try {
                    String exportedData = XmlDiffBuilder.toXmlAlternate(getModel().getAllProfiles());
                    BackupStorage.writeBackup(exportedData);
                    Log.i("GACActivity", "Finished automatic backup to SD card");
                } catch (Exception e) {
                    Log.i("GACActivity", "Error in automatic backup to SD card", e);
                    exception = e;
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void res) {
                CrashLogger.log("asyncTask", 29);
                userSettings.setLastAutomaticBackupSdCard(new Date());
                getModel().updateSettings(userSettings, false);
                // The Toast shows the exception's message on failure and the success string
                // otherwise.
                String message = exception != null
                        ? exception.getMessage() : getString(R.string.backup_successful);
                if (!isFinishing()) {
                    Toast.makeText(GenericAppCompatActivity.this, message, Toast.LENGTH_SHORT).show();
                }
            }
        }.execute();
    }

    /**
     * Relaunches the same activity class with ACTION_CONFIGURATION_CHANGED after finishing this
     * one, then broadcasts the widget update action limited to this package so home screen widgets
     * pick up the change.
     */
    protected void restartConfiguration() {
        Log.d("GACActivity", "Restarting configuration...");
        finish();
        Intent intent = new Intent(getApplicationContext(), getClass());
        intent.setAction(Intent.ACTION_CONFIGURATION_CHANGED);
        startActivity(intent);
        // update widget
        final Intent updateIntent = new Intent().setPackage(getPackageName());
        updateIntent.setAction(Screen.WIDGET_UPDATE.actionName(this));
        updateIntent.setPackage(getPackageName());
        sendBroadcast(updateIntent);
    }

    /**
     * Same relaunch as restartConfiguration, without the widget broadcast.
     */
    protected void restartActivity() {
        finish();
        Intent intent = new Intent(getApplicationContext(), getClass());
        intent.setAction(Intent.ACTION_CONFIGURATION_CHANGED);
        startActivity(intent);
    }

    /**
     * Called only when the Facebook native ad fails, after the banner has been made visible again.
     */
    protected void onAdFailed() {

    }

    /**
     * Called only after a Facebook native ad has been placed and its container shown.
     */
    protected void onNativeAdLoaded() {

    }
}
