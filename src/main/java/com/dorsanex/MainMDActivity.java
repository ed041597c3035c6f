/*
 * Hosts the main tabbed screen. It builds either a portrait layout with a toolbar and robot views
 * or a fullscreen landscape layout, both backed by a TabPagerAdapter over five tab pages, and
 * reselects the tab index kept in PreferenceStore. Results from dialogs and fragments arrive
 * through the listener methods, keyed by string tags. Each is routed to the fragment attached
 * under the matching tag, or written into the current Profile and applied through
 * CalendarModel.switchProfile. Settings choices open separate screens on phones and replace the
 * settings pane on tablets, and saved edits pop the fragment back stack, notify the change
 * notifier and refresh the visible tab. The basic edition also initialises the ad SDKs and keeps
 * an interstitial loaded, while the pro edition runs a licence check on resume whose retry state
 * lives in the "lc" shared preferences and whose final failure reaches lcFailureReceiver as a
 * broadcast.
 */
package com.dorsanex;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcel;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat.OnRequestPermissionsResultCallback;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.facebook.ads.AudienceNetworkAds;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.auth.api.credentials.Credential;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient.OnConnectionFailedListener;
import com.google.android.material.tabs.TabLayout;
import com.dorsanex.fragment.AccountMainFragment;
import com.dorsanex.fragment.ArticlesFragment;
import com.dorsanex.fragment.BackupRestoreFragment;
import com.dorsanex.fragment.BuyProFragment;
import com.dorsanex.fragment.CalendarDateInputListener;
import com.dorsanex.fragment.CycleSettingsFragment;
import com.dorsanex.fragment.DecimalValueTimeInputListener;
import com.dorsanex.fragment.ForecastSettingListener;
import com.dorsanex.fragment.GoogleFitSettingsFragment;
import com.dorsanex.fragment.HelpFragment;
import com.dorsanex.fragment.HomeViewWrapperFragment;
import com.dorsanex.fragment.IndexedStringCallback;
import com.dorsanex.fragment.LandscapeModeSettingFragment;
import com.dorsanex.fragment.LandscapeSettingsFragment;
import com.dorsanex.fragment.LanguageSettingFragment;
import com.dorsanex.fragment.MeasureUnitFragment;
import com.dorsanex.fragment.MoonPhaseSettingFragment;
import com.dorsanex.fragment.MoreAppsFragment;
import com.dorsanex.fragment.MultiMonthFragment;
import com.dorsanex.fragment.PasscodeSettingFragment;
import com.dorsanex.fragment.PregnancyModeFragment;
import com.dorsanex.fragment.ProfileListFragment;
import com.dorsanex.fragment.Refreshable;
import com.dorsanex.fragment.ReminderListFragment;
import com.dorsanex.fragment.ScreenUtils;
import com.dorsanex.fragment.SettingListFragment;
import com.dorsanex.fragment.ShowHideSettingsFragment;
import com.dorsanex.fragment.SkinsFragment;
import com.dorsanex.fragment.StringPairCallback;
import com.dorsanex.fragment.SummaryGraphsFragment;
import com.dorsanex.fragment.ValueSelectionListener;
import com.dorsanex.fragment.WeekStartEditor;
import com.dorsanex.contraceptive.patch.BreastSelfExamFragment;
import com.dorsanex.contraceptive.patch.ContraceptivePillNotificationFragment;
import com.dorsanex.contraceptive.patch.DepoProveraNotificationFragment;
import com.dorsanex.contraceptive.patch.IudNotificationFragment;
import com.dorsanex.contraceptive.patch.MenstruationNotificationFragment;
import com.dorsanex.contraceptive.patch.NuvaringNotificationFragment;
import com.dorsanex.contraceptive.patch.OvulationNotificationFragment;
import com.dorsanex.contraceptive.patch.PatchNotificationFragment;
import com.dorsanex.model.CalendarModel;
import com.dorsanex.model2.Profile;
import com.dorsanex.model2.SettingsItem;
import com.dorsanex.model2.SimpleDate;
import com.dorsanex.model2.Skin;
import com.dorsanex.model2.SubscriptionTier;
import com.dorsanex.model2.UserSettings;
import com.dorsanex.subscription.PermissionManager;
import com.dorsanex.storage.PreferenceStore;
import com.dorsanex.util.AppInfo;
import com.dorsanex.util.AppUtil;
import com.dorsanex.util.CrashLogger;
import com.dorsanex.util.DateUtils;
import com.dorsanex.util.LicenseChecker;
import com.dorsanex.util.MarketUtils;
import com.dorsanex.util.OptionSelectionListener;
import com.dorsanex.util.StringUtils;
import com.dorsanex.view.BadgeDrawable;
import com.dorsanex.view.DateChangeListener;
import com.dorsanex.view.DayListener;
import com.dorsanex.view.EntryHolder;
import com.dorsanex.view.IntroRobotView;
import com.dorsanex.view.RobotView;
import com.dorsanex.view.ValueRange;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

import app.messages.store.InboxToUserStore;
import app.ads.config.StoreType;

/**
 * Implements the listener interfaces so that dialogs and child fragments hand their results to the
 * activity rather than to each other. Most of these handlers dispatch on a tag string and do
 * nothing for a tag they do not recognise or when the target fragment is not attached.
 */
public class MainMDActivity extends GenericAppCompatActivity implements DayListener, OptionSelectionListener,
        OnRequestPermissionsResultCallback,
        Refreshable,
        ValueSelectionListener,
        ForecastSettingListener,
        IndexedStringCallback,
        StringPairCallback,
        CalendarDateInputListener,
        DecimalValueTimeInputListener,
        DateChangeListener,
        OnConnectionFailedListener {

    /**
     * Web page opened for the FACEBOOK option when starting the app-scheme URI from getFacebookUrl
     * throws; getFacebookUrl also returns it directly when the app package is not installed.
     */
    public static String facebookUrl = "https://www.facebook.com/exampleapp";
    /**
     * Identifier appended to the app-scheme URI in getFacebookUrl; it is only used when the app's
     * package is found on the device.
     */
    public static String facebookPageId = "FACEBOOK_PAGE_ID";
    /**
     * Opened for the INSTAGRAM option with the intent restricted to the app's package; when no
     * activity resolves that intent, instagramWebUrl is opened with any handler instead.
     */
    public static String instagramAppUrl = "http://instagram.com/_u/exampleapp";
    public static String instagramWebUrl = "http://instagram.com/exampleapp";
    /**
     * The skin chosen in settings. onSupportNavigateUp compares it with currentTheme to decide whether to restart.
     */
    private Skin previewedSkin;
    /**
     * Created only in the basic edition inside onCreate, so every method that touches it
     * (requestInterstitialAd, showInterstitialAdIfReady) checks AppInfo.isBasicEdition first; in
     * the pro edition it stays null.
     */
    private InterstitialAd interstitialAd;
    /**
     * Assigned only by setupPortraitTabs; the landscape layout never sets it, which is why each
     * showRobot method checks it for null before calling it.
     */
    private RobotView robotView;
    private IntroRobotView introRobotView;
    /**
     * performLicenseCheck shows the licence confirmation dialog only while this is null and
     * licenseCheckPending is false, so a dialog already showing progress blocks a second prompt.
     */
    protected ProgressDialog progressDialog;
    /**
     * Set to false when the permission request with code 2 is answered, granted or not; while it
     * is true, neither performLicenseCheck nor the OK button of showLicenseDialog starts another
     * acceptance.
     */
    protected boolean licenseCheckPending;

    /**
     * Delegates to the inherited restartConfiguration, the same call made for an OK result on
     * request 1003 and after a configuration change, so a language choice made in a fragment is
     * applied the same way as one made in a separate screen.
     */
    public void applyLanguage() {
        restartConfiguration();
    }

    /**
     * A new skin needs the layouts inflated again with the new theme, so the activity restarts at
     * once; previewSkin instead defers the restart until the user navigates up.
     */
    public void onSkinChanged() {
        restartActivity();
    }

    /**
     * Only records the skin. onSupportNavigateUp compares its id with the running theme, so
     * previewing several skins in a row costs at most one restart when the pane is left.
     */
    public void previewSkin(Skin skin) {
        previewedSkin = skin;
    }

    /**
     * Does nothing unless a tab layout exists and tab index 4 (settings) is selected; in that case
     * the fragment replaces whatever sits in the landscape settings form container, with slide
     * animations.
     */
    public void showSettingsFragment(Fragment f, String tag) {

        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        TabLayout tabLayout = (TabLayout) findViewById(R.id.tab_layout);
        if (tabLayout != null && tabLayout.getSelectedTabPosition() == 4) {
            // The back-stack entry lets popBackStack, onSupportNavigateUp and onParameterSaved
            // return the pane to its previous content; without it, a pop would have nothing to
            // undo.
            fragmentTransaction.addToBackStack(null);
            fragmentTransaction.setCustomAnimations(
                    android.R.anim.slide_in_left, android.R.anim.slide_out_right);
            fragmentTransaction.replace(R.id.landscape_setting_form_fragment, f, tag);
            fragmentTransaction.commit();
        }
    }

    /**
     * The three robot messages appear only in the portrait layout, where robotView is non-null,
     * and only when the user has an active subscription; in every other case the call just logs
     * its name.
     */
    public void showRobotStillWorking() {
        Log.d("MainMDActivity", "showRobotStillWorking");
        if (robotView != null) {
            if (getModel().getUserSettings().isSubscriptionActive()) {
                robotView.showStillCalculating();
            }
        }
    }

    public void showRobotWelcome() {
        Log.d("MainMDActivity", "showRobotWelcome");
        if (robotView != null) {
            if (getModel().getUserSettings().isSubscriptionActive()) {
                robotView.showGreeting();
            }
        }
    }

    /**
     * Google API connection failures are only logged; no retry, dialog or state change follows.
     */
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        Log.d("MainMDActivity", "onConnectionFailed: " + connectionResult);
    }

    public void showRobotWorking() {
        Log.d("MainMDActivity", "showRobotWorking");
        if (robotView != null) {
            if (getModel().getUserSettings().isSubscriptionActive()) {
                robotView.showPreparingForecast();
            }
        }
    }

    @Override
    public void onDayClick(SimpleDate date) {
        if (!getModel().getCurrentProfile().isOwnCalendar()) {
            final Profile p = getModel().getCurrentProfile();
            showSharedCalendarDialog(getCalendarTitle(), p.getShareEmail(), p.getShareName());
        } else {
            MultiMonthFragment fragment = null;

            // The in-place path needs the month tab (index 1) selected and a landscape pager
            // present; getSelectedTabPosition returns -1 without a tab layout, which skips the
            // lookup entirely.
            int selectedTabPosition = getSelectedTabPosition();
            if (selectedTabPosition != -1) {
                Log.d("MainMDActivity", "tabLayout");
                if (selectedTabPosition == 1) {
                    Log.d("MainMDActivity", "selectedTabPostiton = " + selectedTabPosition);
                    CyleViaViewPager viewPager = (CyleViaViewPager) findViewById(R.id.pager_land);
                    if (viewPager != null) {
                        TabPagerAdapter adapter = (TabPagerAdapter) viewPager.getAdapter();
                        // The class check guards the cast, since the adapter slot is only read,
                        // not known to hold a MultiMonthFragment.
                        if (adapter.getRegisteredFragment(selectedTabPosition).getClass().equals(MultiMonthFragment.class)) {
                            fragment = (MultiMonthFragment) adapter.getRegisteredFragment(selectedTabPosition);
                        }
                    }
                }
            }

            // Highlighting in place happens only on a tablet that also found the month fragment
            // above; a phone in landscape with the same tab still opens the day screen.
            if (fragment != null && ScreenUtils.isTablet(this)) {
                fragment.highlightDay(date);
            } else {
                // Every other case opens the day editor as its own activity: the date travels as
                // its SimpleDate.toKey value under "date", and an OK result for request 1005 leads
                // to showInterstitialAdIfReady in onActivityResult.
                Intent i = new Intent(Screen.CALENDAR_DAY.actionName(this));
                i.putExtra("date", date.toKey());
                startActivityForResult(i, 1005);
            }
        }
    }

    @Override
    public void onOptionSelected(SettingsItem item) {
        if (item == SettingsItem.ABOUT_US) {
            if (!ScreenUtils.isTablet(this)) {
                Intent i = new Intent(Screen.HELP.actionName(this));
                startActivity(i);
            } else {
                // Clearing the whole stack first keeps the settings pane one level deep, so a
                // single pop always returns to the settings list.
                popBackStack();
                showSettingsFragment(new HelpFragment(), "HELP_TAG");
            }
        } else if (item == SettingsItem.LANGUAGE) {
            if (!ScreenUtils.isTablet(this)) {
                Intent i = new Intent(Screen.LANGUAGE_SETTING.actionName(this));
                // Language returns through 1003 so that an OK result triggers restartConfiguration
                // and the new locale is applied.
                startActivityForResult(i, 1003);
            } else {
                popBackStack();
                showSettingsFragment(new LanguageSettingFragment(), "LANGUAGE_TAG");
            }
        } else if (item == SettingsItem.CYCLE_PERIOD) {
            if (!ScreenUtils.isTablet(this)) {
                Intent i = new Intent(Screen.CYCLE_PERIOD_SETTING.actionName(this));
                startActivity(i);
            } else {
                popBackStack();
                showSettingsFragment(new CycleSettingsFragment(), "CYCLE_PERIOD_LIST_TAG");
            }
        } else if (item == SettingsItem.MEASURE_UNITS) {
            if (!ScreenUtils.isTablet(this)) {
                Intent i = new Intent(Screen.MEASURE_UNIT_SETTING.actionName(this));
                startActivity(i);
            } else {
                popBackStack();
                showSettingsFragment(new MeasureUnitFragment(), "MEASURE_UNIT_SETTING_TAG");
            }
        } else if (item == SettingsItem.WEEK_STARTS_WITH) {
            if (!ScreenUtils.isTablet(this)) {
                Intent i = new Intent(Screen.WEEK_STARTS_WITH_SETTING.actionName(this));
                startActivity(i);
            } else {
                popBackStack();
                showSettingsFragment(new WeekStartEditor(), "WEEK_STARTS_WITH_SETTING_TAG");
            }
        } else if (item == SettingsItem.PASSWORD) {
            if (!ScreenUtils.isTablet(this)) {
                Intent i = new Intent(Screen.PASSWORD_SETTING.actionName(this));
                startActivity(i);
            } else {
                popBackStack();
                showSettingsFragment(new PasscodeSettingFragment(), "PASSWORD_SETTING_TAG");
            }
        } else if (item == SettingsItem.BACKUP) {
            // BACKUP and RESTORE share one screen; on phones the boolean "backup" extra picks the
            // mode, and on tablets switchToRestoreMode is called on the fragment before it is
            // shown.
            if (!ScreenUtils.isTablet(this)) {
                Intent i = new Intent(Screen.BACKUP_RESTORE.actionName(this));
                i.putExtra("backup", true);
                startActivity(i);
            } else {
                popBackStack();
                showSettingsFragment(new BackupRestoreFragment(), "BACKUP_RESTORE_LIST_TAG");
            }
        } else if (item == SettingsItem.RESTORE) {
            if (!ScreenUtils.isTablet(this)) {
                Intent i = new Intent(Screen.BACKUP_RESTORE.actionName(this));
                i.putExtra("backup", false);
                startActivity(i);
            } else {
                popBackStack();
                BackupRestoreFragment backupRestoreFragment = new BackupRestoreFragment();
                // The mode is set on the new instance before the transaction, so the fragment
                // starts in restore mode when it is attached.
                backupRestoreFragment.switchToRestoreMode();
                showSettingsFragment(backupRestoreFragment, "BACKUP_RESTORE_LIST_TAG");
            }
        } else if (item == SettingsItem.NOTIFICATION) {
            if (!ScreenUtils.isTablet(this)) {
                Intent i = new Intent(Screen.NOTIFICATION_LIST.actionName(this));
                startActivity(i);
            } else {
                popBackStack();
                showSettingsFragment(new ReminderListFragment(), "NOTIFICATION_LIST_TAG");
            }
        } else if (item == SettingsItem.NEW_SKINS) {
            if (!ScreenUtils.isTablet(this)) {
                Intent i = new Intent(Screen.NEW_SKINS.actionName(this));
                // Skins return through 1002, and an OK result restarts the activity so the chosen
                // theme is inflated.
                startActivityForResult(i, 1002);
            } else {
                popBackStack();
                showSettingsFragment(new SkinsFragment(), "SKINS_TAG");
            }
        } else if (item == SettingsItem.PREGNANCY) {
            if (!ScreenUtils.isTablet(this)) {
                Intent i = new Intent(Screen.PREGNANCY_MODE.actionName(this));
                startActivity(i);
            } else {
                popBackStack();
                showSettingsFragment(new PregnancyModeFragment(), "PREGNANCY_MODE_TAG");
            }
        } else if (item == SettingsItem.OTHER_CALENDARS) {
            if (!ScreenUtils.isTablet(this)) {
                Intent i = new Intent(Screen.PROFILE_LIST.actionName(this));
                startActivity(i);
            } else {
                popBackStack();
                showSettingsFragment(new ProfileListFragment(), "PROFILE_LIST_TAG");
            }
        } else if (item == SettingsItem.MORE_APPS) {
            if (!ScreenUtils.isTablet(this)) {
                Intent i = new Intent(Screen.MORE_APPS.actionName(this));
                startActivity(i);
            } else {
                popBackStack();
                showSettingsFragment(new MoreAppsFragment(), "MORE_APPS_TAG");
            }
        } else if (item == SettingsItem.SHOW_HIDE) {
            if (!ScreenUtils.isTablet(this)) {
                Intent i = new Intent(Screen.SHOW_HIDE_SETTING.actionName(this));
                // Show/hide and landscape mode share request 1001, whose OK result calls
                // updateOrientation.
                startActivityForResult(i, 1001);
            } else {
                popBackStack();
                showSettingsFragment(new ShowHideSettingsFragment(), "SHOW_HIDE_TAG");
            }
        } else if (item == SettingsItem.LANDSCAPE_MODE) {
            if (!ScreenUtils.isTablet(this)) {
                Intent i = new Intent(Screen.LANDSCAPE_MODE_SETTING.actionName(this));
                startActivityForResult(i, 1001);
            } else {
                popBackStack();
                showSettingsFragment(new LandscapeModeSettingFragment(), "LANDSCAPE_MODE_TAG");
            }
        } else if (item == SettingsItem.FACEBOOK) {
            // The app URI is tried first; if starting it throws, for example because no activity
            // handles that scheme, the plain web page is opened instead.
            try {
                Intent browse = new Intent(Intent.ACTION_VIEW);
                browse.setData(Uri.parse(getFacebookUrl(this)));
                startActivity(browse);
            } catch (Exception e) {
                Intent browse2 = new Intent(Intent.ACTION_VIEW);
                browse2.setData(Uri.parse(facebookUrl));
                startActivity(browse2);
            }
        } else if (item == SettingsItem.INSTAGRAM) {
            Intent intent = null;
            Uri uri = Uri.parse(instagramAppUrl);
            intent = new Intent(Intent.ACTION_VIEW, uri);
            // Restricting the intent to the app's package and checking that it resolves avoids an
            // exception from startActivity; without the app installed, the web address opens in
            // whatever handles ACTION_VIEW.
            intent.setPackage("com.instagram.android");

            if (isIntentResolvable(this, intent)) {
                startActivity(intent);
            } else {
                Uri webUri = Uri.parse(instagramWebUrl);
                startActivity(new Intent(Intent.ACTION_VIEW, webUri));
            }
        } else if (item == SettingsItem.REVIEW) {
            // Reviews go to whichever store MarketUtils reports, not to a fixed one.
            openStoreReview();
        } else if (item == SettingsItem.MOON_PHASE) {
            if (!ScreenUtils.isTablet(this)) {
                Intent i = new Intent(Screen.MOON_PHASE_SETTING.actionName(this));
                startActivity(i);
            } else {
                popBackStack();
                showSettingsFragment(new MoonPhaseSettingFragment(), "MOON_PHASE_SETTING_TAG");
            }
        } else if (item == SettingsItem.ACCOUNT) {
            if (!ScreenUtils.isTablet(this)) {
                Intent i = new Intent(Screen.ACCOUNT_MAIN.actionName(this));
                startActivity(i);
            } else {
                popBackStack();
                showSettingsFragment(new AccountMainFragment(), "ACCOUNT_MAIN_TAG");
            }
        } else if (item == SettingsItem.PRO) {
            if (!ScreenUtils.isTablet(this)) {
                Intent i = new Intent(Screen.BUY_PRO.actionName(this));
                startActivity(i);
            } else {
                popBackStack();
                showSettingsFragment(new BuyProFragment(), "BUY_PRO_TAG");
            }
        } else if (item == SettingsItem.GOOGLE_FIT) {
            if (!ScreenUtils.isTablet(this)) {
                Intent i = new Intent(Screen.GOOGLE_FIT.actionName(this));
                startActivity(i);
            } else {
                popBackStack();
                showSettingsFragment(new GoogleFitSettingsFragment(), "GOOGLE_FIT_TAG");
            }
        }
    }

    @Override
    public void onDayChanged(SimpleDate date) {
        CyleViaViewPager viewPager = (CyleViaViewPager) findViewById(R.id.pager);

        if (viewPager == null) {
            viewPager = (CyleViaViewPager) findViewById(R.id.pager_land);
        }

        TabPagerAdapter adapter = (TabPagerAdapter) viewPager.getAdapter();
        MultiMonthFragment fragment = (MultiMonthFragment) adapter.getRegisteredFragment(1);
        fragment.moveToMonth(date);
    }

    @Override
    public void onDayLongClick(SimpleDate date) {
        if (!getModel().getCurrentProfile().isOwnCalendar()) {
            return;
        }

        int selectedTabPosition = getSelectedTabPosition();
        if (selectedTabPosition != -1) {
            if (selectedTabPosition == 1) {
                Log.d("MainMDActivity", "selectedTabPostiton = 0");
                CyleViaViewPager viewPager = (CyleViaViewPager) findViewById(R.id.pager_land);
                if (viewPager != null) {
                    TabPagerAdapter adapter = (TabPagerAdapter) viewPager.getAdapter();
                    if (adapter.getRegisteredFragment(selectedTabPosition).getClass().equals(MultiMonthFragment.class)) {
                        MultiMonthFragment fragment = (MultiMonthFragment) adapter.getRegisteredFragment(selectedTabPosition);
                        if (fragment != null) {
                            Log.d("MainMDActivity", "not null");
                            fragment.updateDay(date);
                        }
                    }
                }
            }
        }
    }

    /**
     * Picks the package to review from the edition, then builds a link in the URI scheme of the
     * store reported by MarketUtils. The HUAWEI store type has an empty branch, so nothing opens
     * for it.
     */
    private void openStoreReview() {
        String packageName = "com.cylevia";
        if (AppInfo.isProEdition(this)) {
            packageName = "com.womanlogpro";
        } else {
            packageName = "com.cylevia";
        }
        StoreType storeType = MarketUtils.getMarket(this);

        if (storeType == StoreType.GOOGLE_PLAY) {
            // For GOOGLE_PLAY the store-scheme intent is started without a catch, so a device with
            // no handler for that scheme throws here.
            String appUrl = "market://details?id=" + packageName;
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(appUrl)));
        } else if (storeType == StoreType.SAMSUNG) {
            String appUrl = "samsungapps://ProductDetail/" + packageName;
            try {
                Intent intent = new Intent();
                intent.setData(Uri.parse(appUrl));
                // FLAG_ACTIVITY_NEW_TASK with FLAG_ACTIVITY_CLEAR_TOP starts the store app in its
                // own task and clears activities above an existing instance of the target.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            } catch (Exception e) {
                // A failure to start the SAMSUNG store link is shown to the user with the link and
                // the exception message rather than being retried.
                AppUtil.showMessageDialog(this, "Error", "Error starting Samsung Apps with link: " + appUrl + "\nError message: " + e.getMessage());
            }
        } else if (storeType == StoreType.AMAZON) {
            // The AMAZON listing of the basic edition uses a different package name from the one
            // chosen above, so it is replaced here before the link is built.
            if (AppInfo.isBasicEdition(this)) {
                packageName = "com.womanlogfree";
            }
            String appUrl = "amzn://apps/android?p=" + packageName;
            try {
                Intent appStore = new Intent();
                appStore.setData(Uri.parse(appUrl));
                appStore.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(appStore);
            } catch (Exception notFound) {
                String webUrl = "http://www.amazon.com/gp/mas/dl/android?p=" + packageName;
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(webUrl)));
            }
        } else if (storeType == StoreType.HUAWEI) {
        }
    }

    /**
     * Records one licence-check outcome in the "lc" preferences: "t" holds the time, "s" the
     * latest result and "c" a running count. The new count is returned so handleLcRetry can
     * compare it with the retry limit, and performLicenseCheck reads all three on the next resume.
     */
    private int saveLicenseStatus(boolean success) {
        SharedPreferences pref = getSharedPreferences("lc", MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        long t = System.currentTimeMillis();
        editor.putLong("t", t);
        editor.putBoolean("s", success);
        // Every call increments the count, success or failure, and nothing here resets it, so a
        // failure after an earlier success continues from the old total.
        int c = pref.getInt("c", 0);
        c += 1;
        editor.putInt("c", c);
        android.util.Log.i("MainMDActivity", "LC status saved: Success=" + success + " Time=" + new java.util.Date(t) + " Count=" + c);
        // commit writes synchronously, so the stored count already includes this attempt when the
        // caller compares it.
        editor.commit();
        return c;
    }

    /**
     * Reuses an existing BadgeDrawable layer when the icon has one and otherwise creates it.
     * mutate gives this icon its own drawable state, so replacing the badge layer does not change
     * other icons built from the same resource.
     */
    public static void showBadgeWithCount(Context context, LayerDrawable icon, String count) {
        Drawable reuse = icon.findDrawableByLayerId(R.id.ic_badge);
        BadgeDrawable badge = null;
        if (reuse != null && reuse instanceof BadgeDrawable) {
            badge = (BadgeDrawable) reuse;
        } else {
            badge = new BadgeDrawable(context);
        }

        badge.setDefaultColors();
        badge.setText(count);
        icon.mutate();
        icon.setDrawableByLayerId(R.id.ic_badge, badge);
    }

    /**
     * Same as showBadgeWithCount except for the warning colours; refreshCalendarButtons uses it
     * for the "+1" cloud-invite badge.
     */
    public static void showBadgeWithPlus(Context context, LayerDrawable icon, String count) {
        Drawable reuse = icon.findDrawableByLayerId(R.id.ic_badge);
        BadgeDrawable badge = null;
        if (reuse != null && reuse instanceof BadgeDrawable) {
            badge = (BadgeDrawable) reuse;
        } else {
            badge = new BadgeDrawable(context);
        }

        badge.setWarningColors();
        badge.setText(count);
        icon.mutate();
        icon.setDrawableByLayerId(R.id.ic_badge, badge);
    }

    @Override
    public void onDecimalValueTimeSet(ValueRange time, String tag) {
        Log.d(tag, "");
        if (tag.equals("CONTRACEPTIVE_PILL_PERIODIC_REMIND_NOTIFICATION_TAG")) {
            ContraceptivePillNotificationFragment fragment = (ContraceptivePillNotificationFragment) getSupportFragmentManager().findFragmentByTag("CONTRACEPTIVE_PILL_NOTIFICATION_TAG");
            if (fragment != null) {
                Log.d("fragment", fragment.getClass().toString());
                fragment.setRemindSetting(time);
            }
        }
    }

    @Override
    public void onDateSelected(SimpleDate d, String tag) {
        Log.d(tag, d.toKeyString());
        if (tag.equals("DEPO_PROVERA_DATE_NOTIFICATION_TAG")) {
            DepoProveraNotificationFragment fragment = (DepoProveraNotificationFragment) getSupportFragmentManager().findFragmentByTag("DEPO_PROVERA_NOTIFICATION_TAG");
            if (fragment != null) {
                Log.d("fragment", fragment.getClass().toString());
                fragment.setInsertionDate(d);
            }
        } else if (tag.equals("NUVARING_DATE_NOTIFICATION_TAG")) {
            NuvaringNotificationFragment fragment = (NuvaringNotificationFragment) getSupportFragmentManager().findFragmentByTag("NUVARING_NOTIFICATION_TAG");
            if (fragment != null) {
                Log.d("fragment", fragment.getClass().toString());
                fragment.setFirstDate(d);
            }
        } else if (tag.equals("CONTRACEPTIVE_PATCH_DATE_NOTIFICATION_TAG")) {
            PatchNotificationFragment fragment = (PatchNotificationFragment) getSupportFragmentManager().findFragmentByTag("CONTRACEPTIVE_PATCH_NOTIFICATION_TAG");
            if (fragment != null) {
                Log.d("fragment", fragment.getClass().toString());
                fragment.setPatch(d);
            }
        } else if (tag.equals("CONTRACEPTIVE_PILL_PERIODIC_START_DATE_NOTIFICATION_TAG")) {
            ContraceptivePillNotificationFragment fragment = (ContraceptivePillNotificationFragment) getSupportFragmentManager().findFragmentByTag("CONTRACEPTIVE_PILL_NOTIFICATION_TAG");
            if (fragment != null) {
                Log.d("fragment", fragment.getClass().toString());
                fragment.setPeriodicStartDate(d);
            }
        } else if (tag.equals("IUD_DATE_NOTIFICATION_TAG")) {
            IudNotificationFragment fragment = (IudNotificationFragment) getSupportFragmentManager().findFragmentByTag("IUD_NOTIFICATION_TAG");
            if (fragment != null) {
                Log.d("fragment", fragment.getClass().toString());
                fragment.setIudDate(d);
            }
        }
    }

    @Override
    public void onIndexedString(int time, String tag) {
        Log.d(tag, String.valueOf(time));
        if (tag.equals("MENSTRUATION_TIME_TAG")) {
            MenstruationNotificationFragment fragment = (MenstruationNotificationFragment) getSupportFragmentManager().findFragmentByTag("MENSTRUATION_NOTIFICATION_TAG");
            if (fragment != null) {
                Log.d("fragment", fragment.getClass().toString());
                fragment.setTime(time);
            }
        } else if (tag.equals("OVULATION_TIME_TAG")) {
            OvulationNotificationFragment fragment = (OvulationNotificationFragment) getSupportFragmentManager().findFragmentByTag("OVULATION_NOTIFICATION_TAG");
            if (fragment != null) {
                Log.d("fragment", fragment.getClass().toString());
                fragment.setTime(time);
            }
        } else if (tag.equals("BREAST_EXAM_TIME_TAG")) {
            BreastSelfExamFragment fragment = (BreastSelfExamFragment) getSupportFragmentManager().findFragmentByTag("BREAST_EXAM_NOTIFICATION_TAG");
            if (fragment != null) {
                Log.d("fragment", fragment.getClass().toString());
                fragment.setTime(time);
            }
        } else if (tag.equals("DEPO_PROVERA_TIME_NOTIFICATION_TAG")) {
            DepoProveraNotificationFragment fragment = (DepoProveraNotificationFragment) getSupportFragmentManager().findFragmentByTag("DEPO_PROVERA_NOTIFICATION_TAG");
            if (fragment != null) {
                Log.d("fragment", fragment.getClass().toString());
                fragment.setTime(time);
            }
        } else if (tag.equals("NUVARING_TIME_NOTIFICATION_TAG")) {
            NuvaringNotificationFragment fragment = (NuvaringNotificationFragment) getSupportFragmentManager().findFragmentByTag("NUVARING_NOTIFICATION_TAG");
            if (fragment != null) {
                Log.d("fragment", fragment.getClass().toString());
                fragment.setTime(time);
            }
        } else if (tag.equals("CONTRACEPTIVE_PATCH_TIME_NOTIFICATION_TAG")) {
            PatchNotificationFragment fragment = (PatchNotificationFragment) getSupportFragmentManager().findFragmentByTag("CONTRACEPTIVE_PATCH_NOTIFICATION_TAG");
            if (fragment != null) {
                Log.d("fragment", fragment.getClass().toString());
                fragment.setTime(time);
            }
        } else if (tag.equals("CONTRACEPTIVE_PILL_DAILY_TIME_NOTIFICATION_TAG")) {
            ContraceptivePillNotificationFragment fragment = (ContraceptivePillNotificationFragment) getSupportFragmentManager().findFragmentByTag("CONTRACEPTIVE_PILL_NOTIFICATION_TAG");
            if (fragment != null) {
                Log.d("fragment", fragment.getClass().toString());
                fragment.setDailyTime(time);
            }
        } else if (tag.equals("CONTRACEPTIVE_PILL_PERIODIC_NOTIF_TIME_NOTIFICATION_TAG")) {
            ContraceptivePillNotificationFragment fragment = (ContraceptivePillNotificationFragment) getSupportFragmentManager().findFragmentByTag("CONTRACEPTIVE_PILL_NOTIFICATION_TAG");
            if (fragment != null) {
                Log.d("fragment", fragment.getClass().toString());
                fragment.setPeriodicTime(time);
            }
        } else if (tag.equals("CONTRACEPTIVE_PILL_DEFINED_TIME_NOTIFICATION_TAG")) {
            ContraceptivePillNotificationFragment fragment = (ContraceptivePillNotificationFragment) getSupportFragmentManager().findFragmentByTag("CONTRACEPTIVE_PILL_NOTIFICATION_TAG");
            if (fragment != null) {
                Log.d("fragment", fragment.getClass().toString());
                fragment.setDefinedTime(time);
            }
        } else if (tag.equals("IUD_TIME_NOTIFICATION_TAG")) {
            IudNotificationFragment fragment = (IudNotificationFragment) getSupportFragmentManager().findFragmentByTag("IUD_NOTIFICATION_TAG");
            if (fragment != null) {
                Log.d("fragment", fragment.getClass().toString());
                fragment.setTime(time);
            }
        }
    }

    @Override
    public void onStringPair(String text, String tag) {
        Log.d(tag, text);
        if (tag.equals("MENSTRUATION_TEXT_TAG")) {
            MenstruationNotificationFragment fragment = (MenstruationNotificationFragment) getSupportFragmentManager().findFragmentByTag("MENSTRUATION_NOTIFICATION_TAG");
            if (fragment != null) {
                Log.d("fragment", fragment.getClass().toString());
                fragment.setText(text);
            }
        } else if (tag.equals("OVULATION_TEXT_TAG")) {
            OvulationNotificationFragment fragment = (OvulationNotificationFragment) getSupportFragmentManager().findFragmentByTag("OVULATION_NOTIFICATION_TAG");
            if (fragment != null) {
                Log.d("fragment", fragment.getClass().toString());
                fragment.setText(text);
            }
        } else if (tag.equals("BREAST_EXAM_TEXT_TAG")) {
            BreastSelfExamFragment fragment = (BreastSelfExamFragment) getSupportFragmentManager().findFragmentByTag("BREAST_EXAM_NOTIFICATION_TAG");
            if (fragment != null) {
                Log.d("fragment", fragment.getClass().toString());
                fragment.setText(text);
            }
        } else if (tag.equals("DEPO_PROVERA_TEXT_NOTIFICATION_TAG")) {
            DepoProveraNotificationFragment fragment = (DepoProveraNotificationFragment) getSupportFragmentManager().findFragmentByTag("DEPO_PROVERA_NOTIFICATION_TAG");
            if (fragment != null) {
                Log.d("fragment", fragment.getClass().toString());
                fragment.setText(text);
            }
        } else if (tag.equals("NUVARING_INSERT_TEXT_NOTIFICATION_TAG")) {
            NuvaringNotificationFragment fragment = (NuvaringNotificationFragment) getSupportFragmentManager().findFragmentByTag("NUVARING_NOTIFICATION_TAG");
            if (fragment != null) {
                Log.d("fragment", fragment.getClass().toString());
                fragment.setInsertText(text);
            }
        } else if (tag.equals("NUVARING_REMOVE_TEXT_NOTIFICATION_TAG")) {
            NuvaringNotificationFragment fragment = (NuvaringNotificationFragment) getSupportFragmentManager().findFragmentByTag("NUVARING_NOTIFICATION_TAG");
            if (fragment != null) {
                Log.d("fragment", fragment.getClass().toString());
                fragment.setRemoveText(text);
            }
        } else if (tag.equals("CONTRACEPTIVE_PATCH_ON_TEXT_NOTIFICATION_TAG")) {
            PatchNotificationFragment fragment = (PatchNotificationFragment) getSupportFragmentManager().findFragmentByTag("CONTRACEPTIVE_PATCH_NOTIFICATION_TAG");
            if (fragment != null) {
                Log.d("fragment", fragment.getClass().toString());
                fragment.setPatchOnText(text);
            }
        } else if (tag.equals("CONTRACEPTIVE_PATCH_OFF_TEXT_NOTIFICATION_TAG")) {
            PatchNotificationFragment fragment = (PatchNotificationFragment) getSupportFragmentManager().findFragmentByTag("CONTRACEPTIVE_PATCH_NOTIFICATION_TAG");
            if (fragment != null) {
                Log.d("fragment", fragment.getClass().toString());
                fragment.setPatchOffText(text);
            }
        } else if (tag.equals("CONTRACEPTIVE_PATCH_REPLACE_TEXT_NOTIFICATION_TAG")) {
            PatchNotificationFragment fragment = (PatchNotificationFragment) getSupportFragmentManager().findFragmentByTag("CONTRACEPTIVE_PATCH_NOTIFICATION_TAG");
            if (fragment != null) {
                Log.d("fragment", fragment.getClass().toString());
                fragment.setReplaceText(text);
            }
        } else if (tag.equals("CONTRACEPTIVE_PILL_DAILY_TEXT_NOTIFICATION_TAG")) {
            ContraceptivePillNotificationFragment fragment = (ContraceptivePillNotificationFragment) getSupportFragmentManager().findFragmentByTag("CONTRACEPTIVE_PILL_NOTIFICATION_TAG");
            if (fragment != null) {
                Log.d("fragment", fragment.getClass().toString());
                fragment.setDailyText(text);
            }
        } else if (tag.equals("CONTRACEPTIVE_PILL_PERIODIC_BREAK_TEXT_NOTIFICATION_TAG")) {
            ContraceptivePillNotificationFragment fragment = (ContraceptivePillNotificationFragment) getSupportFragmentManager().findFragmentByTag("CONTRACEPTIVE_PILL_NOTIFICATION_TAG");
            if (fragment != null) {
                Log.d("fragment", fragment.getClass().toString());
                fragment.setPeriodicBreakText(text);
            }
        } else if (tag.equals("CONTRACEPTIVE_PILL_PERIODIC_REMIND_TEXT_NOTIFICATION_TAG")) {
            ContraceptivePillNotificationFragment fragment = (ContraceptivePillNotificationFragment) getSupportFragmentManager().findFragmentByTag("CONTRACEPTIVE_PILL_NOTIFICATION_TAG");
            if (fragment != null) {
                Log.d("fragment", fragment.getClass().toString());
                fragment.setPeriodicRemindText(text);
            }
        } else if (tag.equals("CONTRACEPTIVE_PILL_DEFINED_MESSAGE_NOTIFICATION_TAG")) {
            ContraceptivePillNotificationFragment fragment = (ContraceptivePillNotificationFragment) getSupportFragmentManager().findFragmentByTag("CONTRACEPTIVE_PILL_NOTIFICATION_TAG");
            if (fragment != null) {
                Log.d("fragment", fragment.getClass().toString());
                fragment.setDefinedMessage(text);
            }
        } else if (tag.equals("IUD_CHECK_MESSAGE_NOTIFICATION_TAG")) {
            IudNotificationFragment fragment = (IudNotificationFragment) getSupportFragmentManager().findFragmentByTag("IUD_NOTIFICATION_TAG");
            if (fragment != null) {
                Log.d("fragment", fragment.getClass().toString());
                fragment.setCheckMessage(text);
            }
        } else if (tag.equals("IUD_REMOVE_MESSAGE_NOTIFICATION_TAG")) {
            IudNotificationFragment fragment = (IudNotificationFragment) getSupportFragmentManager().findFragmentByTag("IUD_NOTIFICATION_TAG");
            if (fragment != null) {
                Log.d("fragment", fragment.getClass().toString());
                fragment.setRemoveMessage(text);
            }
        }
    }

    @Override
    public void onValueSelected(int value, String tag) {
        Log.d(tag, String.valueOf(value));
        if (tag.equals("CYCLE_LENGTH_TAG")) {
            CalendarModel model = getModel();
            Profile profile = model.getCurrentProfile();
            profile.setCycleLength(value);
            // switchProfile is called with the same profile object after the change; each length
            // tag repeats this pair of steps independently.
            model.switchProfile(profile);
        } else if (tag.equals("PERIOD_LENGTH_TAG")) {
            CalendarModel model = getModel();
            Profile profile = model.getCurrentProfile();
            profile.setPeriodLength(value);
            model.switchProfile(profile);
        } else if (tag.equals("LUTEAL_LENGTH_TAG")) {
            CalendarModel model = getModel();
            Profile profile = model.getCurrentProfile();
            profile.setLutealPhaseLength(value);
            model.switchProfile(profile);
        } else if (tag.equals("MENSTRUATION_DAYS_BEFORE_TAG")) {
            MenstruationNotificationFragment fragment = (MenstruationNotificationFragment) getSupportFragmentManager().findFragmentByTag("MENSTRUATION_NOTIFICATION_TAG");
            if (fragment != null) {
                Log.d("fragment", fragment.getClass().toString());
                fragment.setDaysBefore(value);
            }
        } else if (tag.equals("OVULATION_DAYS_BEFORE_TAG")) {
            OvulationNotificationFragment fragment = (OvulationNotificationFragment) getSupportFragmentManager().findFragmentByTag("OVULATION_NOTIFICATION_TAG");
            if (fragment != null) {
                Log.d("fragment", fragment.getClass().toString());
                fragment.setDaysBefore(value);
            }
        } else if (tag.equals("BREAST_EXAM_DAYS_AFTER_TAG")) {
            BreastSelfExamFragment fragment = (BreastSelfExamFragment) getSupportFragmentManager().findFragmentByTag("BREAST_EXAM_NOTIFICATION_TAG");
            if (fragment != null) {
                Log.d("fragment", fragment.getClass().toString());
                fragment.setDaysAfter(value);
            }
        } else if (tag.equals("BREAST_EXAM_DAY_OF_MONTH_TAG")) {
            BreastSelfExamFragment fragment = (BreastSelfExamFragment) getSupportFragmentManager().findFragmentByTag("BREAST_EXAM_NOTIFICATION_TAG");
            if (fragment != null) {
                Log.d("fragment", fragment.getClass().toString());
                fragment.setDayOfMonth(value);
            }
        } else if (tag.equals("CONTRACEPTIVE_PILL_PERIODIC_TAKE_DAYS_NOTIFICATION_TAG")) {
            ContraceptivePillNotificationFragment fragment = (ContraceptivePillNotificationFragment) getSupportFragmentManager().findFragmentByTag("CONTRACEPTIVE_PILL_NOTIFICATION_TAG");
            if (fragment != null) {
                Log.d("fragment", fragment.getClass().toString());
                fragment.setPeriodicTakeDays(value);
            }
        } else if (tag.equals("CONTRACEPTIVE_PILL_PERIODIC_BREAK_DAYS_NOTIFICATION_TAG")) {
            ContraceptivePillNotificationFragment fragment = (ContraceptivePillNotificationFragment) getSupportFragmentManager().findFragmentByTag("CONTRACEPTIVE_PILL_NOTIFICATION_TAG");
            if (fragment != null) {
                Log.d("fragment", fragment.getClass().toString());
                fragment.setPeriodicBreakDays(value);
            }
        } else if (tag.equals("CONTRACEPTIVE_PILL_DEFINED_FROM_NOTIFICATION_TAG")) {
            ContraceptivePillNotificationFragment fragment = (ContraceptivePillNotificationFragment) getSupportFragmentManager().findFragmentByTag("CONTRACEPTIVE_PILL_NOTIFICATION_TAG");
            if (fragment != null) {
                Log.d("fragment", fragment.getClass().toString());
                fragment.setDefinedFrom(value);
            }
        } else if (tag.equals("CONTRACEPTIVE_PILL_DEFINED_TO_NOTIFICATION_TAG")) {
            ContraceptivePillNotificationFragment fragment = (ContraceptivePillNotificationFragment) getSupportFragmentManager().findFragmentByTag("CONTRACEPTIVE_PILL_NOTIFICATION_TAG");
            if (fragment != null) {
                Log.d("fragment", fragment.getClass().toString());
                fragment.setDefinedTo(value);
            }
        } else if (tag.equals("IUD_YEARS_NOTIFICATION_TAG")) {
            IudNotificationFragment fragment = (IudNotificationFragment) getSupportFragmentManager().findFragmentByTag("IUD_NOTIFICATION_TAG");
            if (fragment != null) {
                Log.d("fragment", fragment.getClass().toString());
                fragment.setYears(value);
            }
        } else if (tag.equals("IUD_MONTHS_NOTIFICATION_TAG")) {
            IudNotificationFragment fragment = (IudNotificationFragment) getSupportFragmentManager().findFragmentByTag("IUD_NOTIFICATION_TAG");
            if (fragment != null) {
                Log.d("fragment", fragment.getClass().toString());
                fragment.setMonths(value);
            }
        }
    }


    /**
     * Pops one back-stack entry, which closes the right-pane fragment if one is open, before
     * switching the month page in adapter slot 1 to the multi-year view around the date.
     */
    public void showYearPicker(SimpleDate d) {
        CyleViaViewPager viewPager = (CyleViaViewPager) findViewById(R.id.pager);

        if (viewPager == null) {
            viewPager = (CyleViaViewPager) findViewById(R.id.pager_land);
        }
        getSupportFragmentManager().popBackStack();
        TabPagerAdapter adapter = (TabPagerAdapter) viewPager.getAdapter();

        MultiMonthFragment fragment = (MultiMonthFragment) adapter.getRegisteredFragment(1);
        fragment.showMultiYear(d);
    }

    /**
     * Order: popBackStack, then the data change notice, then the tab refresh, then the interstitial if one
     * is ready. onParameterSavedFromList sends the notice before popBackStack.
     */
    public void onParameterSaved() {
        Log.d("MainMDActivity", "parameterValueSave");
        getSupportFragmentManager().popBackStack();
        getMainApplication().getChangeNotifier().notifyDataChanged();
        refreshTabContent();
        showInterstitialAdIfReady();
    }

    /**
     * Leaving the PLUS period forecast also switches off both PLUS notifications in the user
     * settings before the profile fields change. For example, PLUS to any other tier clears both
     * flags, while any tier to PLUS, or PLUS to PLUS, leaves them as they are. The
     * ignore-cycle-length flag and the number of past months come from the same holder.
     */
    @Override
    public void saveForecastSettings(EntryHolder value, String tag) {
        Log.d(tag, String.valueOf(value));
        if (tag.equals("PERIOD_FORECAST_TAG")) {
            CalendarModel model = getModel();
            Profile profile = model.getCurrentProfile();
            if (profile.getPeriodForecast() == SubscriptionTier.PLUS && value.getForecast() != SubscriptionTier.PLUS) {
                UserSettings userSettings = model.getUserSettings();
                userSettings.setPlusPeriodNotification(false);
                userSettings.setPlusFertilityNotification(false);
                model.saveSettings(userSettings, false);
            }
            profile.setPeriodForecast(value.getForecast());
            profile.setPeriodIgnoreCycleLength(value.getIgnoreCycleLength());
            profile.setPeriodForecastLastMonths(value.getLastMonths());
            model.switchProfile(profile);
        } else if (tag.equals("FERTILITY_FORECAST_TAG")) {
            CalendarModel model = getModel();
            Profile profile = model.getCurrentProfile();
            profile.setFertilityForecast(value.getForecast());
            profile.setFertilityIgnoreCycleLength(value.getIgnoreCycleLength());
            profile.setFertilityForecastLastMonths(value.getLastMonths());
            model.switchProfile(profile);
        }
    }

    public void onParameterSavedFromList() {
        Log.d("MainMDActivity", "parameterValueSave");
        getMainApplication().getChangeNotifier().notifyDataChanged();
        getSupportFragmentManager().popBackStack();
        refreshTabContent();
        showInterstitialAdIfReady();
    }

    /**
     * Persists the tab index so that setupLayout and refreshCalendarButtons read the same value
     * after a restart or before a tab layout exists.
     */
    private void saveSelectedTab(int tabIndex) {
        PreferenceStore store = new PreferenceStore(this);
        store.setSelectedTab(tabIndex);
    }

    /**
     * Both layout paths run the same four steps in the same order; only the tab setup differs
     * between them.
     */
    private void setupLandscapeLayout() {
        Log.d("MainMDActivity", "Setting up LANDSCAPE layout...");
        updateAdVisibility();
        setupLandscapeTabs();
        applyTheme();
        loadBannerAds();
    }

    private void setupLandscapeTabs() {
        // The landscape layout runs fullscreen and has no toolbar, so robotView and the toolbar
        // menu are never set up on this path.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.main_md_land);

        final CyleViaViewPager viewPager = (CyleViaViewPager) findViewById(R.id.pager_land);
        // The third argument selects the landscape variant of the adapter; the portrait path
        // passes false to the same constructor.
        TabPagerAdapter adapter = new TabPagerAdapter(getSupportFragmentManager(), getApplicationContext(), true);
        viewPager.setAdapter(adapter);

        // A ViewPager keeps this many pages on each side of the current one alive, more than the
        // tab slots indexed in this class, so switching tabs never destroys a page and lookups by
        // slot keep finding the same fragments.
        viewPager.setOffscreenPageLimit(6);

        TabLayout tabLayout = (TabLayout) findViewById(R.id.tab_layout);
        tabLayout.setupWithViewPager(viewPager);
        // Icons come from the adapter by index after setupWithViewPager has created one tab per
        // page.
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            tab.setIcon(adapter.getTabIcon(i));
        }

        // Keeps the tab indicator in step with swipes; the tab listener below handles the opposite
        // direction, from tab tap to page.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));

        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Tabs 0 to 3 reload their content on every selection; tab 4, the settings pane,
                // keeps whatever it shows.
                if (tab.getPosition() == 0 || tab.getPosition() == 1 || tab.getPosition() == 2 || tab.getPosition() == 3) {
                    refreshTabContent();
                }
                // Each selection is persisted, moves the pager, and may open the subscription
                // invite, which throttles itself by the stored reminder date.
                saveSelectedTab(tab.getPosition());
                viewPager.setCurrentItem(tab.getPosition());
                showSubscriptionInvite();
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }
        });
    }

    /**
     * Orientation picks the layout. Afterwards the stored tab is selected, which runs the tab
     * listener and its refresh logic when it changes the current selection.
     */
    private void setupLayout() {
        if (!AppUtil.isLandscape(this)) {
            setupPortraitLayout();
        } else if (AppUtil.isLandscape(this)) {
            setupLandscapeLayout();
        }

        TabLayout tabLayout = (TabLayout) findViewById(R.id.tab_layout);
        if (tabLayout != null) {
            // getTabAt returns null for an index outside the tab count; the stored index is
            // assumed to lie within it.
            TabLayout.Tab tab = tabLayout.getTabAt(getCurrentTabIndex());
            tab.select();
        }
        Log.d("MainMDActivity", "after tabLayout");
    }

    private void setupPortraitLayout() {
        Log.d("MainMDActivity", "Setting up PORTRAIT layout...");
        updateAdVisibility();
        setupPortraitTabs();
        applyTheme();
        loadBannerAds();
    }

    private void setupPortraitTabs() {
        setContentView(R.layout.main_md);
        // The robot views exist only in the portrait layout, so these lookups are the only place
        // the fields are filled.
        robotView = (RobotView) findViewById(R.id.robot_layout);
        introRobotView = (IntroRobotView) findViewById(R.id.intro_robot_layout);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // The toolbar becomes the action bar, so onCreateOptionsMenu inflates the main menu into
        // it and refreshCalendarButtons can later reach the items through toolbar.getMenu().
        setSupportActionBar(toolbar);

        final CyleViaViewPager viewPager = (CyleViaViewPager) findViewById(R.id.pager);

        TabPagerAdapter adapter = new TabPagerAdapter(getSupportFragmentManager(), getApplicationContext(), false);
        viewPager.setAdapter(adapter);

        viewPager.setOffscreenPageLimit(6);

        TabLayout tabLayout = (TabLayout) findViewById(R.id.tab_layout);
        tabLayout.setupWithViewPager(viewPager);
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            tab.setIcon(adapter.getTabIcon(i));
        }

        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));

        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                Log.d("MainMDActivity", "onTabSelected()");
                // Calendar tabs 0 and 1 show the calendar toolbar groups and refresh
                // shared-calendar state; tabs 2 and 3 refresh the same state and hide the groups;
                // any other tab only hides them.
                if (tab.getPosition() == 1 || tab.getPosition() == 0) {
                    refreshToolbarGroups(true);
                    refreshSharedCalendarView();
                } else if (tab.getPosition() == 2 || tab.getPosition() == 3) {
                    refreshSharedCalendarView();
                    refreshToolbarGroups(false);
                } else {
                    refreshToolbarGroups(false);
                }

                saveSelectedTab(tab.getPosition());
                viewPager.setCurrentItem(tab.getPosition());
                showSubscriptionInvite();
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                Log.d("MainMDActivity", "onTabReselected()");
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }
        });
    }

    /**
     * Returns -1 when the current layout has no tab layout; callers treat that as "no tab
     * selected" and skip their tab-specific work.
     */
    private int getSelectedTabPosition() {
        TabLayout tabLayout = getTabLayout();
        if (tabLayout != null) {
            return tabLayout.getSelectedTabPosition();
        } else {
            return -1;
        }
    }

    /**
     * The app-scheme URI is returned only when the app's package is installed; otherwise the web
     * address is returned.
     */
    private String getFacebookUrl(Context context) {
        if (isPackageInstalled(context, "com.facebook.katana")) {
            try {
                return "fb://page/" + facebookPageId;
            } catch (Exception e) {
                return facebookUrl;
            }
        } else {
            return facebookUrl;
        }
    }

    /**
     * Uses the profile name, falling back to the my_calendar string when it is null or empty, and
     * cuts anything longer than 20 characters. A 25-character name gives its first 20 characters
     * followed by "...", 23 characters in total; a 20-character name stays whole.
     */
    private String getCalendarTitle() {
        String name = getModel().getCurrentProfile().getName() != null ? getModel().getCurrentProfile().getName() : "";
        if (name == null || name.length() == 0) {
            name = getString(R.string.my_calendar);
        }
        if (name.length() > 20) {
            name = name.substring(0, 20) + "...";
        }
        return name;
    }

    private int getCurrentTabIndex() {
        return new PreferenceStore(this).getSelectedTab();
    }

    /*
    Checks if a package is installed
    */
    private static boolean isPackageInstalled(Context context, String packagename) {
        PackageManager packageManager = context.getPackageManager();
        try {
            // GET_ACTIVITIES only shapes the returned info; the lookup result is ignored and a
            // NameNotFoundException is the signal that the package is absent.
            packageManager.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
        return true;
    }

    private TabLayout getTabLayout() {
        return (TabLayout) findViewById(R.id.tab_layout);
    }

    /**
     * Sends the month page back through goBack, used by the Today action; the portrait pager is
     * preferred and the landscape pager used when it is absent.
     */
    private void reloadCurrentFragment() {
        CyleViaViewPager viewPager = (CyleViaViewPager) findViewById(R.id.pager);

        if (viewPager == null) {
            viewPager = (CyleViaViewPager) findViewById(R.id.pager_land);
        }
        TabPagerAdapter adapter = (TabPagerAdapter) viewPager.getAdapter();

        MultiMonthFragment f = (MultiMonthFragment) adapter.getRegisteredFragment(1);
        f.goBack();
    }

    /*
    Checks whether an activity can handle the intent.
     */
    private boolean isIntentResolvable(Context context, Intent intent) {
        // MATCH_DEFAULT_ONLY limits the query to activities that accept implicit intents in the
        // default category, which is what startActivity with an implicit intent requires.
        List<android.content.pm.ResolveInfo> list = context.getPackageManager()
                .queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        if (list.size() > 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Records the failure and compares the new count with the limit from LicenseChecker. Only when
     * the count exceeds the limit is LC_FAILURE broadcast, and lcFailureReceiver turns it into a
     * dialog. With a limit of 3 and a fresh count, the first three failures only log and the
     * fourth sends the broadcast, carrying the error code as the "error" extra when one is given.
     */
    private void handleLcRetry(String errorInfo) {
        int c = saveLicenseStatus(false);
        int rc = LicenseChecker.getRetryCount(this);
        if (c > rc) {
            android.util.Log.i("MainMDActivity", "LC retry count " + c + " exceeded " + rc + ", sending broadcast...");
            android.content.Intent intent = new android.content.Intent();
            if (errorInfo != null) {
                intent.putExtra("error", errorInfo);
            }
            intent.setAction(Screen.LC_FAILURE.actionName(this));
            sendBroadcast(intent);
        } else {
            android.util.Log.i("MainMDActivity", "LC retry count " + c + " not exceeded " + rc + ", doing nothing.");
        }
    }

    /**
     * Hides the ad container in the pro edition and shows it otherwise; when the current view tree
     * has no such view, nothing changes.
     */
    private void updateAdVisibility() {
        View adView = findViewById(R.id.multi_ad_view);
        if (adView != null) {
            if (AppInfo.isProEdition(this)) {
                adView.setVisibility(View.GONE);
            } else {
                adView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Banners load only in the basic edition and only after the Mobile Ads SDK has reported
     * initialisation; until then the onInitializationComplete callback registered in onCreate
     * calls this again. Portrait and landscape request the same ad unit pair.
     */
    private void loadBannerAds() {
        if (AppInfo.isBasicEdition(this)) {
            if (getMainApplication().isMobileAdsInitialized()) {
                Log.d("MainMDActivity", "MobileAds: Initialized");
                int orientation = getResources().getConfiguration().orientation;
                if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                    showBannerAds(getString(R.string.admob_banner_unit_id), getString(R.string.fb_banner_all_tabs_unit_id));
                } else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    showBannerAds(getString(R.string.admob_banner_unit_id), getString(R.string.fb_banner_all_tabs_unit_id));
                }
            } else {
                Log.d("MainMDActivity", "MobileAds: Not initialized");
            }
        }

    }

    /**
     * A new request is built only for the basic edition with interstitials enabled, when the user
     * is not ad-free, and when the ad is neither loaded nor loading.
     */
    private void requestInterstitialAd() {
        if (AppInfo.isBasicEdition(this) && getMainApplication().isInterstitialAdEnabled()) {
            if (!getModel().getUserSettings().isSubscriptionActive() && !interstitialAd.isLoaded() && !interstitialAd.isLoading()) {
                AdRequest adRequest = new AdRequest.Builder().build();
                interstitialAd.loadAd(adRequest);
            }
        }
    }

    /**
     * When the ad is loaded and the user is not ad-free, show() is posted after the delay configured in
     * the application. Otherwise a new ad is requested instead.
     */
    private void showInterstitialAdIfReady() {
        if (AppInfo.isBasicEdition(this)) {
            if (interstitialAd.isLoaded() && !getModel().getUserSettings().isSubscriptionActive()) {
                Log.d("MainMDActivity", "delay: " + getMainApplication().getInterstitialAdDelay());
                // A Handler created without a looper binds to the calling thread's looper, here
                // the main thread, so show() runs on the UI thread once the delay has passed.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        interstitialAd.show();
                    }
                }, getMainApplication().getInterstitialAdDelay());
            } else {
                // When no ad is loaded, or the user has a subscription, a request is made instead;
                // requestInterstitialAd skips it again for subscribers or when loading is already
                // under way.
                requestInterstitialAd();
            }
        }
    }

    /**
     * Pops every entry up to and including the bottom one, not only the top, so the settings or
     * right pane returns to its base content; any exception is logged and ignored.
     */
    private void popBackStack() {
        try {
            getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        } catch (Exception e) {
            Log.d("MainMDActivity", e.getMessage());
        }
    }

    /**
     * Empty hook for subclasses; it runs when the licence permission request is granted and when
     * the licence dialog is confirmed without a check pending.
     */
    protected void onLicenseAccepted() {
    }

    /**
     * Reply binder handed to the licensing service by bindLicenseService; the service calls back
     * with transaction code 1, whose parcel carries a response code, the signed data and the
     * signature, read in that order.
     */
    private class LicenseBinder extends Binder {
        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
            if (code == 1) {
                // enforceInterface throws when the caller did not write the expected interface
                // token; the token text is stored reversed and restored with AppUtil.reverseString
                // before the comparison.
                data.enforceInterface(AppUtil.reverseString("renetsiLtluseResneciLI.gni" + "snecil.gnidnev.diordna.moc"));
                int responseCode = data.readInt();
                String signedData = data.readString();
                String signature = data.readString();
                android.util.Log.i("MainMDActivity", "LC Code = " + responseCode + " Signed data = " + signedData + " Signature = " + signature);

                // Codes 0 and 2 count as success only if the signature verifies against the key
                // from AppUtil.getKeyString; an invalid signature is only logged. Code 1 goes to
                // onLicenseFail and any other code to onLicenseError with the code as text.
                if (responseCode == 0 || responseCode == 2) {
                    if (LicenseChecker.verifySignature(LicenseChecker.parsePublicKey(AppUtil.getKeyString()), responseCode, signedData, signature)) {
                        onLicenseOk();
                    } else {
                        android.util.Log.i("MainMDActivity", "LC OK, but signature not valid");
                    }
                } else if (responseCode == 1) {
                    onLicenseFail();
                } else {
                    onLicenseError(String.valueOf(responseCode));
                }
            }
            // Returns true for every transaction code, including ones this binder does not handle.
            return true;
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The keyboard is hidden first so it does not stay open over the pane that is revealed.
        Log.d("MainMDActivity", "onSupportNavigateUp");

        hideKeyboard();

        // A restart happens only when a skin was previewed and its id differs from the running
        // theme; the back stack is popped either way.
        if (previewedSkin != null && previewedSkin.getSkinId() != currentTheme.getSkinId()) {
            restartActivity();
        }

        Log.d("MainMDActivity", "back stack count: " + String.valueOf(getSupportFragmentManager().getBackStackEntryCount()));
        getSupportFragmentManager().popBackStack();
        return true;
    }

    @Override
    public void onBackPressed() {

        // Back sends the whole task to the background instead of finishing or popping fragments;
        // panes close through navigate-up or the save callbacks.
        moveTaskToBack(true);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The menu is inflated only in portrait, where the toolbar exists; badges and title are
        // refreshed right afterwards because the menu items did not exist before inflation.
        if (!AppUtil.isLandscape(this)) {
            Log.d("onCreateOptionsMenu", "menu");
            MenuInflater inflater = getMenuInflater();
            inflater.inflate(MenuIds.main_menu, menu);

            refreshCalendarButtons();
            refreshToolbarTitle();
        }
        // Returning true in landscape still allows an options menu, which simply stays empty
        // there.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        int id = item.getItemId();
        if (id == R.id.action_switch_calendar) {
            openProfileSwitch();
        } else if (id == R.id.action_today) {
            Toast.makeText(this, getString(R.string.today), Toast.LENGTH_LONG).show();

            reloadCurrentFragment();

            getMainApplication().getChangeNotifier().notifyDataChanged();

        } else if (id == R.id.action_search) {
            Intent i = new Intent(Screen.SEARCH.actionName(this));
            startActivity(i);
        } else if (id == R.id.action_inbox) {
            Intent i = new Intent(Screen.INBOX_ACTIVITY.actionName(this));
            // The inbox returns through 1004, and onActivityResult may then select the tab named
            // by its "tab_index" extra.
            startActivityForResult(i, 1004);
        }


        // Every item also reaches the superclass, including those handled above.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The menu key selects tab 4 only when the current layout contains a main_tabhost view;
        // the event is passed on to the superclass in every case.
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            TabHost tabHost = (TabHost) findViewById(R.id.main_tabhost);
            if (tabHost != null) {
                tabHost.setCurrentTab(4);
            }
        }

        Log.d("onKeyDown", "onKeyDown");
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        android.util.Log.i("MainMDActivity", "MainMDActivity configuration has changed");

        try {
            // The new locale is stored as the application's initial locale before the
            // configuration restart, so the restart applies it; any exception is printed and
            // ignored.
            getMainApplication().setInitialLocale(newConfig.locale);
            restartConfiguration();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature has to run before any content is set, and setupLayout calls
        // setContentView, so small screens get their window flags first.
        if (AppUtil.isSmallScreen(this)) {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        super.onCreate(savedInstanceState);
        // The UI is built before checkFirstRun, which may finish the activity and open the
        // first-run screen; the rest of onCreate still runs in that case.
        setupLayout();
        checkFirstRun();

        Log.d("MainMDActivity", "onCreate");

        if (AppInfo.isBasicEdition(this)) {
            // initialize the Google Mobile Ads SDK
            MobileAds.initialize(this, new OnInitializationCompleteListener() {
                @Override
                public void onInitializationComplete(InitializationStatus initializationStatus) {
                    Log.d("MainMDActivity", "onInitializationComplete");
                    getMainApplication().setMobileAdsInitialized(true);
                    loadBannerAds();

                    // The start event is tracked from here only once a first launch date exists,
                    // that is after first run has been completed.
                    if (getModel().getUserSettings().getFirstLaunchDate() != null) {
                        getMainApplication().trackEvent("APP_STARTED");
                    }
                }
            });

            // Facebook
            AudienceNetworkAds.initialize(this);
            // Ads play with their sound muted.
            MobileAds.setAppVolume(0.0f);

            interstitialAd = new InterstitialAd(this);
            interstitialAd.setAdUnitId(getResources().getString(R.string.admob_parameter_interstitial_unit_id));
            // Closing an ad requests the next one at once, so one is usually loaded before the
            // next save or day edit.
            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    requestInterstitialAd();
                }

                @Override
                public void onAdFailedToLoad(int i) {
                    Log.d("MainMDActivity", "saveParameterInterstitial: onAdFailedToLoad - " + String.valueOf(i));
                }

                @Override
                public void onAdLoaded() {
                    Log.d("MainMDActivity", "saveParameterInterstitial: onAdLoaded");
                }
            });

            // The first request starts right after the listener is set, so load results are logged
            // from the start.
            requestInterstitialAd();
        }
        // Runs the one-time upgrade step, then passes the launching intent through onNewIntent so
        // a launch from a notification opens the articles tab just like a later intent would.
        checkVersionUpgrade();
        onNewIntent(getIntent());
    }


    @Override
    protected void onPause() {
        super.onPause();
        try {
            // lcFailureReceiver is registered in onResume; unregistering one that is not
            // registered throws IllegalArgumentException, which is swallowed here.
            unregisterReceiver(lcFailureReceiver);
        } catch (Exception e) {
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        android.util.Log.d("onRequestPermission", "requestCode: " + requestCode);
        // Code 1: a denial shows a toast only while no permission request is marked pending, then
        // marks one, so repeated denials stay silent. Code 2: a grant runs the licence hook; a
        // denial shows a dialog whose dismissal finishes the activity unless the version name
        // contains "beta".
        switch (requestCode) {
            case 1:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    // no action needed
                } else {
                    /*
                    Showing a toast only if there is no permission request pending
                     */
                    if (!isPermissionPending()) {
                        Toast.makeText(this, PermissionManager.getPermissionMessage(1, this), Toast.LENGTH_SHORT).show();
                        setPermissionPending(true);
                    }
                }
                break;
            case 2:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    onLicenseAccepted();
                    // Cleared after the hook runs, so the hook itself still sees the check as
                    // pending.
                    licenseCheckPending = false;
                } else {
                    AlertDialog alert = (new AlertDialog.Builder((Context) this)).create();
                    alert.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            String versionName = AppUtil.getVersionName(MainMDActivity.this);
                            licenseCheckPending = false;
                            if (versionName.contains("beta")) {
                            } else {
                                finish();
                            }
                        }
                    });
                    String message = PermissionManager.getPermissionMessage(2, this);
                    alert.setTitle(R.string.licence_check_unsuccessful);
                    alert.setMessage(message);
                    alert.setButton(DialogInterface.BUTTON_NEUTRAL, this.getString(R.string.close), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dlg, int buttonId) {
                            dlg.dismiss();
                        }
                    });

                    alert.setIcon(LauncherIcons.app_icon);
                    alert.show();
                }
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        Log.d("MainMDActivity", "onActivityResult: [" + requestCode + "|" + resultCode + "]");
        if (requestCode == 1005 && resultCode == RESULT_OK) {
            showInterstitialAdIfReady();
        } else if (requestCode == 1001 && resultCode == Activity.RESULT_OK) {
            Log.d("MainMDActivity", "onActivityResult");
            updateOrientation();
        } else if (requestCode == 1002 && resultCode == Activity.RESULT_OK) {
            restartActivity();
        } else if (requestCode == 1003 && resultCode == Activity.RESULT_OK) {
            restartConfiguration();
        } else if (requestCode == 1004 && resultCode == Activity.RESULT_OK) {

            if (data != null) {
                int tabIndex = data.getIntExtra("tab_index", -1);
                // A missing extra gives -1, which leaves the current tab as it is.
                if (tabIndex != -1 && getTabLayout() != null) {
                    TabLayout.Tab tab = getTabLayout().getTabAt(tabIndex);
                    tab.select();
                }
            }
        } else if (requestCode == 9102 || requestCode == 9101) {
            popBackStack();
            AccountMainFragment accountMainFragment = new AccountMainFragment();
            if (resultCode == Activity.RESULT_OK && requestCode != 9101) {
                accountMainFragment.setPendingCredential((Credential) data.getParcelableExtra("com.google.android.gms.credentials.Credential"));
            } else {
                accountMainFragment.disableFirstSmartLockCheck();
            }
            showSettingsFragment(accountMainFragment, "ACCOUNT_MAIN_TAG");
        } else if (requestCode == 12345) {
            PreferenceStore store = new PreferenceStore(this);
            if (resultCode == Activity.RESULT_OK) {
                store.setGoogleFit(true);
            } else {
                store.setGoogleFit(false);
            }
            popBackStack();
            showSettingsFragment(new GoogleFitSettingsFragment(), "GOOGLE_FIT_TAG");
        } else if (requestCode == 9001) {
            Log.d("MainMDActivity", "AccountMainFragment.RC_SIGN_IN");
            Log.d("MainMDActivity", "requestCode:" + requestCode + ", resultCode: " + resultCode);

            // A fresh account fragment receives the result data through setIntentData and is shown
            // in the settings pane, which acts only while tab 4 is selected.
            AccountMainFragment newAccountMainFragment = new AccountMainFragment();
            newAccountMainFragment.setIntentData(data);
            showSettingsFragment(newAccountMainFragment, "ACCOUNT_MAIN_TAG");
        } else {
            // Other codes go to the account fragment when it is attached; results for activities
            // it started arrive at the activity, and this forwarding passes them on.
            AccountMainFragment f = (AccountMainFragment) getSupportFragmentManager().findFragmentByTag("ACCOUNT_MAIN_TAG");
            Log.d("MainMDActivity", "requestCode:" + requestCode + ", resultCode: " + resultCode);

            if (f != null) {
                Log.d("MainMDActivity", "forwarding to account fragment");

                f.onActivityResult(requestCode, resultCode, data);
            }
        }
    }


    @Override
    public void onStop() {
        Log.d("MainMDActivity", "onStop");

        super.onStop();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Log.d("MainMDActivity", "onNewIntent");
        // An unread-article notification action stores and selects tab 3. Storing it matters on
        // launch, where onNewIntent runs after setupLayout has already selected the previously
        // stored tab.
        if (intent != null && intent.getAction() != null && Screen.NEW_UNREAD_ARTICLE_NOTIFICATION.actionName(this).equals(intent.getAction())) {
            saveSelectedTab(3);
            TabLayout tabLayout = getTabLayout();
            if (tabLayout != null) {
                TabLayout.Tab tab = tabLayout.getTabAt(3);
                tab.select();
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        Log.d("MainMDActivity", "onSaveInstanceState");
        // The back stack is cleared before the state is saved, so no pane fragment is part of the
        // saved state and a recreated activity starts with its base panes.
        popBackStack();
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onResume() {
        super.onResume();

        Log.d("MainMDActivity", "onResume");

        performNetLog();

        requestWebCheck();

        performAutomaticBackups();

        checkAccountReminder();

        getMainApplication().trackEvent("APP_STARTED");

        // The receiver is registered before performLicenseCheck because a failed bind there
        // reports through onLicenseError and handleLcRetry, which may broadcast LC_FAILURE during
        // this same call.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Screen.LC_FAILURE.actionName(this));
        registerReceiver(lcFailureReceiver, intentFilter);

        performLicenseCheck();
        AppUtil.refreshLocale(this);

        refreshSharedCalendarView();

        // Flags the activity as active for the application before badges and title are refreshed;
        // the two feature dialogs are only posted here and check their own pending flags when they
        // run.
        getMainApplication().setMainActivityActive(true);
        refreshCalendarButtons();
        refreshToolbarTitle();
        getMainApplication().onMainActivityResumed();
        scheduleProFeatureDialog();
        scheduleSymptomFeatureDialog();
    }

    @Override
    public void onDestroy() {
        Log.d("MainMDActivity", "onDestroy");
        super.onDestroy();
    }

    /**
     * Pro edition only. It returns early when the last recorded result was a success; otherwise it
     * checks again when the count exceeds the retry limit or the retry delay has passed since the
     * last record. Example: with a one-hour delay, a last record 30 minutes ago, count 2 and limit
     * 3, nothing happens; a resume after the hour has passed starts a check.
     */
    protected void performLicenseCheck() {
        if (AppInfo.isProEdition(this)) {
            android.util.Log.i("MainMDActivity", "Perform LC");
            boolean s = false;
            long t = 0;
            int c = 0;
            try {
                SharedPreferences pref = getSharedPreferences("lc", MODE_PRIVATE);
                s = pref.getBoolean("s", false);
                t = pref.getLong("t", 0);
                c = pref.getInt("c", 0);
                // The inner catch only protects the log line; the outer catch leaves the defaults
                // (no success, time 0, count 0) if reading the preferences fails, and time 0 makes
                // the delay test pass.
                try {
                    android.util.Log.i("MainMDActivity", "Last LC status: Success=" + s + " Time=" + new java.util.Date(t) + " Count=" + c);
                } catch (Exception e) {
                    //Do nothing, that's only for logging
                }
            } catch (Exception e) {
            }
            if (s) {
                android.util.Log.i("MainMDActivity", "LC already OK");
                return;
            }
            long d = LicenseChecker.getRetryDelayMillis(this);
            if (c > LicenseChecker.getRetryCount(this) || System.currentTimeMillis() - t > d) {
                StoreType market = MarketUtils.getMarket(this);
                // The store type picks the mechanism: GOOGLE_PLAY binds the licensing service,
                // SAMSUNG asks for confirmation first, and any other store gets no check.
                if (market == StoreType.GOOGLE_PLAY) {
                    bindLicenseService();
                } else if (market == StoreType.SAMSUNG) {
                    if (!licenseCheckPending && progressDialog == null) {
                        showLicenseDialog();
                    }
                }
            } else {
                android.util.Log.i("MainMDActivity", "LC already performed within time limit");
            }
        }
    }

    /**
     * Binds through the application context so the binding is not tied to this activity. Once
     * connected, a one-way transaction with code 1 sends the interface token, a random long from
     * SecureRandom, the package name and a LicenseBinder that receives the reply.
     */
    private void bindLicenseService() {
        android.util.Log.i("MainMDActivity", "Call Google Play LC");
        android.content.Intent serviceIntent = new android.content.Intent(com.android.vending.licensing.ILicensingService.class.getName()).setPackage("com.android.vending");
        android.content.ServiceConnection connection = new android.content.ServiceConnection() {
            @Override
            public void onServiceConnected(android.content.ComponentName name, android.os.IBinder service) {
                android.util.Log.i("MainMDActivity", "LC Service connecting...");
                android.os.Parcel data = android.os.Parcel.obtain();
                try {
                    data.writeInterfaceToken(
                            AppUtil.reverseString("ecivreSgnisneciLI.gnisnec" + "il.gnidnev.diordna.moc"));
                    data.writeLong((new java.security.SecureRandom()).nextLong());
                    data.writeString(getPackageName());
                    data.writeStrongBinder(new LicenseBinder());
                    service.transact(1, data, null, android.os.Binder.FLAG_ONEWAY);

                } catch (android.os.RemoteException e) {
                    e.printStackTrace();
                }
                // The parcel is recycled whether or not transact threw, since the catch does not
                // return.
                data.recycle();
                android.util.Log.i("MainMDActivity", "LC Service connected.");
            }

            @Override
            public void onServiceDisconnected(android.content.ComponentName name) {
                android.util.Log.i("MainMDActivity", "LC service disconnected " + name.toString());
            }
        };
        boolean success = getApplicationContext().bindService(serviceIntent, connection, android.content.Context.BIND_AUTO_CREATE);
        android.util.Log.i("MainMDActivity", "LC bind success = " + success);
        // A failed bind counts as a licence error with its own code, so it goes through the same
        // retry accounting as an error reply.
        if (!success) {
            onLicenseError(String.valueOf(998));
        }
    }


    /**
     * Confirmation shown before the SAMSUNG licence check: OK runs onLicenseAccepted unless a
     * check is already pending, and Cancel finishes the activity.
     */
    private void showLicenseDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setIcon(LauncherIcons.app_icon);
        builder.setTitle("License validation");
        builder.setMessage("Allow CyleVia Pro license validation over the network?\n"
                + "Additional permissions will be required.");
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (!licenseCheckPending) {
                    onLicenseAccepted();
                }
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
        builder.show();
    }

    /**
     * Storing success sets the "s" flag, which makes performLicenseCheck return early on every
     * later resume.
     */
    public void onLicenseOk() {
        android.util.Log.i("MainMDActivity", "LC OK");
        saveLicenseStatus(true);
    }

    /**
     * A plain failure has no error text, so the broadcast, if sent, carries no "error" extra.
     */
    public void onLicenseFail() {
        android.util.Log.i("MainMDActivity", "LC FAIL");
        handleLcRetry(null);
    }

    /**
     * The error code becomes the "error" extra, which the failure dialog appends for GOOGLE_PLAY
     * or shows as its whole message for SAMSUNG.
     */
    public void onLicenseError(String code) {
        android.util.Log.i("MainMDActivity", "LC ERROR: " + code);
        handleLcRetry(code);
    }

    /**
     * Registered for LC_FAILURE between onResume and onPause. The dialog lists possible solutions
     * plus the error code for the GOOGLE_PLAY store type, shows the error text alone for SAMSUNG,
     * and says "Unknown error" for other stores; dismissing it finishes the activity unless the
     * version name contains "beta".
     */
    private android.content.BroadcastReceiver lcFailureReceiver = new android.content.BroadcastReceiver() {
        @Override
        public void onReceive(android.content.Context context, android.content.Intent intent) {
            // Show the dialog through the activity's handler
            final String errorInfo = intent.getStringExtra("error");
            android.util.Log.i("MainMDActivity", "LC failure broadcast received");
            handler.post(new Runnable() {
                public void run() {
                    final AlertDialog dialog = (new AlertDialog.Builder((Context) MainMDActivity.this)).create();
                    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        public void onDismiss(DialogInterface dlg) {
                            String versionName = AppUtil.getVersionName(MainMDActivity.this);
                            if (versionName.contains("beta")) {
                            } else {
                                finish();
                            }
                        }
                    });

                    StoreType storeType = MarketUtils.getMarket(getApplicationContext());

                    String message = "Unknown error";

                    if (storeType == StoreType.GOOGLE_PLAY) {
                        message = getString(R.string.possible_solutions) + "\n- "
                                + getString(R.string.check_internet_connection) + "\n- "
                                + getString(R.string.log_into_google_account) + "\n- "
                                + getString(R.string.restart_phone);

                        if (errorInfo != null) {
                            message += "\n(Error: " + errorInfo + ")";
                        }

                    } else if (storeType == StoreType.SAMSUNG) {
                        if (errorInfo != null) {
                            message = errorInfo;
                        }
                    }


                    dialog.setTitle(R.string.licence_check_unsuccessful);
                    dialog.setMessage(message);
                    dialog.setButton(DialogInterface.BUTTON_NEUTRAL, MainMDActivity.this.getString(R.string.close), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dlg, int buttonId) {
                            dlg.dismiss();
                        }
                    });

                    dialog.setIcon(LauncherIcons.app_icon);
                    dialog.show();
                }
            });
        }
    };

    @Override
    public void refresh() {
        TabLayout tabLayout = (TabLayout) findViewById(R.id.tab_layout);

        if (tabLayout == null) {
            return;
        }
        Log.d("MainMDActivity", "tabLayout");
        if (tabLayout.getSelectedTabPosition() == 1) {
            Log.d("MainMDActivity", "getSelectedTabPosition = 1");
            CyleViaViewPager viewPager = (CyleViaViewPager) findViewById(R.id.pager_land);
            if (viewPager != null) {
                TabPagerAdapter adapter = (TabPagerAdapter) viewPager.getAdapter();
                if (adapter.getRegisteredFragment(1).getClass().equals(MultiMonthFragment.class)) {
                    MultiMonthFragment multiMonthFragment = (MultiMonthFragment) adapter.getRegisteredFragment(1);
                    if (multiMonthFragment != null) {
                        multiMonthFragment.refreshCalendar();
                    }
                }
            }
        } else if (tabLayout.getSelectedTabPosition() == 0) {
            Log.d("MainMDActivity", "getSelectedTabPosition = 0");
            CyleViaViewPager viewPager = (CyleViaViewPager) findViewById(R.id.pager_land);
            if (viewPager != null) {
                TabPagerAdapter adapter = (TabPagerAdapter) viewPager.getAdapter();
                if (adapter.getRegisteredFragment(0).getClass().equals(HomeViewWrapperFragment.class)) {
                    HomeViewWrapperFragment fragment = (HomeViewWrapperFragment) adapter.getRegisteredFragment(0);
                    if (fragment != null) {
                        fragment.refreshViews();
                    }
                }
            }
        }
    }

    /**
     * Toggles between the tab bar and the shared-calendar info for the current profile, then
     * refreshes the selected page. Page lookups use only the landscape pager, so in portrait only
     * the visibility change happens here.
     */
    public void refreshTabContent() {
        TabLayout tabLayout = (TabLayout) findViewById(R.id.tab_layout);

        if (tabLayout == null) {
            return;
        }
        Log.d("MainMDActivity", "tabLayout");
        if (getModel().getCurrentProfile().isOwnCalendar()) {
            tabLayout.setVisibility(View.VISIBLE);
            findViewById(R.id.shared_calendar_info).setVisibility(View.GONE);
        } else {
            tabLayout.setVisibility(View.GONE);
            findViewById(R.id.shared_calendar_info).setVisibility(View.VISIBLE);
        }

        if (tabLayout.getSelectedTabPosition() == 1) {
            Log.d("MainMDActivity", "getSelectedTabPosition = 1");
            CyleViaViewPager viewPager = (CyleViaViewPager) findViewById(R.id.pager_land);
            if (viewPager != null) {
                TabPagerAdapter adapter = (TabPagerAdapter) viewPager.getAdapter();
                if (adapter.getRegisteredFragment(1).getClass().equals(MultiMonthFragment.class)) {
                    MultiMonthFragment multiMonthFragment = (MultiMonthFragment) adapter.getRegisteredFragment(1);
                    multiMonthFragment.refreshAll();
                }
            }
        } else if (tabLayout.getSelectedTabPosition() == 2) {
            Log.d("MainMDActivity", "getSelectedTabPosition = 2");
            CyleViaViewPager viewPager = (CyleViaViewPager) findViewById(R.id.pager_land);
            if (viewPager != null) {
                TabPagerAdapter adapter = (TabPagerAdapter) viewPager.getAdapter();
                if (adapter.getRegisteredFragment(2).getClass().equals(SummaryGraphsFragment.class)) {
                    SummaryGraphsFragment summaryGraphsFragment = (SummaryGraphsFragment) adapter.getRegisteredFragment(2);
                    if (summaryGraphsFragment != null) {
                        summaryGraphsFragment.refreshView();
                    }
                }
            }
        } else if (tabLayout.getSelectedTabPosition() == 4) {
            Log.d("MainMDActivity", "getSelectedTabPosition = settingsTabIndex");
            CyleViaViewPager viewPager = (CyleViaViewPager) findViewById(R.id.pager_land);
            if (viewPager != null) {
                TabPagerAdapter adapter = (TabPagerAdapter) viewPager.getAdapter();
                if (adapter.getRegisteredFragment(4).getClass().equals(LandscapeSettingsFragment.class)) {
                    LandscapeSettingsFragment settingsFragment = (LandscapeSettingsFragment) adapter.getRegisteredFragment(4);
                    // The settings list lives in the landscape settings fragment's child manager
                    // under SETTINGS_LIST_TAG, so it has to be looked up there rather than in the
                    // activity's manager.
                    SettingListFragment f = (SettingListFragment) settingsFragment.getChildFragmentManager().findFragmentByTag("SETTINGS_LIST_TAG");
                    if (f != null) {
                        f.refresh();
                    }
                }
            }
        } else if (tabLayout.getSelectedTabPosition() == 3) {
            CyleViaViewPager viewPager = (CyleViaViewPager) findViewById(R.id.pager_land);
            if (viewPager != null) {
                TabPagerAdapter adapter = (TabPagerAdapter) viewPager.getAdapter();
                Log.d("MainMDActivity", "viewPager");
                if (adapter != null) {
                    Log.d("MainMDActivity", "adapter");
                    if (adapter.getRegisteredFragment(3).getClass().equals(ArticlesFragment.class)) {
                        ArticlesFragment fragment = (ArticlesFragment) adapter.getRegisteredFragment(3);
                        if (fragment != null) {
                            fragment.refreshArticles();
                        }
                    }
                }
            }
        } else if (tabLayout.getSelectedTabPosition() == 0) {
            Log.d("MainMDActivity", "getSelectedTabPosition = 0");
            CyleViaViewPager viewPager = (CyleViaViewPager) findViewById(R.id.pager_land);
            if (viewPager != null) {
                TabPagerAdapter adapter = (TabPagerAdapter) viewPager.getAdapter();
                if (adapter.getRegisteredFragment(0).getClass().equals(HomeViewWrapperFragment.class)) {
                    HomeViewWrapperFragment fragment = (HomeViewWrapperFragment) adapter.getRegisteredFragment(0);
                    fragment.refreshViews();
                }
            }
        }

    }

    /**
     * A right-pane fragment goes to the container of the selected tab: the month pane for tab 1 or
     * the home pane for tab 0; on other tabs the call does nothing. Both paths add a back-stack
     * entry that onParameterSaved later pops.
     */
    public void showRightFragment(Fragment f, String tag) {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();

        TabLayout tabLayout = (TabLayout) findViewById(R.id.tab_layout);
        if (tabLayout != null) {
            if (tabLayout.getSelectedTabPosition() == 1) {
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.setCustomAnimations(
                        android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                fragmentTransaction.replace(R.id.multimonth_right_fragment, f, tag);
                fragmentTransaction.commit();
            } else if (tabLayout.getSelectedTabPosition() == 0) {
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.setCustomAnimations(
                        android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                fragmentTransaction.replace(R.id.home_view_right_fragment, f, tag);
                fragmentTransaction.commit();
            }
        }
    }


    /**
     * Updates the two toolbar badges and the menu groups. The switch badge shows "+1" in warning
     * colours while a cloud invite is active, otherwise the profile count when above one and "0"
     * for a single profile. The inbox badge caps at "9+": 12 unseen gives "9+", 4 gives "4".
     */
    public void refreshCalendarButtons() {
        Log.d("refreshCalendarButtons", "void");
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

        CalendarModel calendarModel = getModel();

        calendarModel.reloadProfiles();
        calendarModel.reloadProfiles();

        if (toolbar != null) {
            Log.d("refreshCalendarButtons", "toolbar not null");
            MenuItem switchCalendarItem = toolbar.getMenu().findItem(R.id.action_switch_calendar);
            if (switchCalendarItem != null) {
                // The cast expects the menu icon to be a LayerDrawable with a badge layer; the SDK
                // check limits badges to API level 16 and above.
                if (Build.VERSION.SDK_INT >= 16) {
                    LayerDrawable icon = (LayerDrawable) switchCalendarItem
                            .getIcon();

                    int profileCount = getModel().countProfiles();


                    PreferenceStore store = new PreferenceStore(this);
                    if (store.isCloudInviteActive()) {
                        MainMDActivity.showBadgeWithPlus(this, icon, "+1");
                    } else if (profileCount > 1) {
                        MainMDActivity.showBadgeWithCount(this, icon,
                                String.valueOf(profileCount));
                    } else {
                        MainMDActivity.showBadgeWithCount(this, icon,
                                "0");
                    }
                }
            }

            TabLayout tabLayout = (TabLayout) findViewById(R.id.tab_layout);

            // On tabs 0 and 1 the inbox group is visible only while messages are pending.
            if (tabLayout != null && (tabLayout.getSelectedTabPosition() == 0 || tabLayout.getSelectedTabPosition() == 1)) {
                InboxToUserStore inbox = InboxToUserStore.create(this);

                if (inbox.getPendingCount() > 0) {
                    toolbar.getMenu().setGroupVisible(R.id.groupd_inbox, true);
                } else {
                    toolbar.getMenu().setGroupVisible(R.id.groupd_inbox, false);
                }
            }

            MenuItem inboxItem = toolbar.getMenu().findItem(R.id.action_inbox);

            if (inboxItem != null) {
                if (Build.VERSION.SDK_INT >= 16) {
                    LayerDrawable icon = (LayerDrawable) inboxItem
                            .getIcon();
                    InboxToUserStore inbox = InboxToUserStore.create(this);

                    int inboxCount = inbox.getUnseenCount();

                    if (inboxCount > 9) {
                        MainMDActivity.showBadgeWithCount(this, icon,
                                "9+");
                    } else {
                        MainMDActivity.showBadgeWithCount(this, icon,
                                String.valueOf(inboxCount));
                    }
                }
            }

        }


        // The groups follow the stored tab index rather than the tab layout, so this also works
        // before a tab layout exists or while it is hidden.
        if (getCurrentTabIndex() == 1 || getCurrentTabIndex() == 0) {
            refreshToolbarGroups(true);
        } else {
            refreshToolbarGroups(false);
        }
    }

    /**
     * Like refreshTabContent, but it tries the portrait pager first and falls back to the
     * landscape one, and it copes with a missing info layout. Only tabs 0, 1 and 3 have a page
     * refresh here.
     */
    public void refreshSharedCalendarView() {

        TabLayout tabLayout = (TabLayout) findViewById(R.id.tab_layout);

        if (tabLayout == null) {
            return;
        }

        Log.d("MainMDActivity", "tabLayout");

        LinearLayout sharedCalendarInfoLayout = (LinearLayout) findViewById(R.id.shared_calendar_info);

        if (getModel().getCurrentProfile().isOwnCalendar()) {
            tabLayout.setVisibility(View.VISIBLE);

            if (sharedCalendarInfoLayout != null) {
                sharedCalendarInfoLayout.setVisibility(View.GONE);
            }

        } else {
            tabLayout.setVisibility(View.GONE);

            if (sharedCalendarInfoLayout != null) {
                sharedCalendarInfoLayout.setVisibility(View.VISIBLE);
            }

        }

        Log.d("MainMDActivity", "selectedTabPosition: " + tabLayout.getSelectedTabPosition());


        if (tabLayout.getSelectedTabPosition() == 1) {
            CyleViaViewPager viewPager = (CyleViaViewPager) findViewById(R.id.pager);

            if (viewPager != null) {
                Log.d("MainMDActivity", "portrait");
                TabPagerAdapter adapter = (TabPagerAdapter) viewPager.getAdapter();
                Log.d("MainMDActivity", "class: " + adapter.getRegisteredFragment(1).getClass().toString());
                if (adapter != null && adapter.getRegisteredFragment(1).getClass().equals(MultiMonthFragment.class)) {
                    MultiMonthFragment multiMonthFragment = (MultiMonthFragment) adapter.getRegisteredFragment(1);
                    if (multiMonthFragment != null) {
                        Log.d("MainMDActivity", "refreshView");
                        multiMonthFragment.refreshAll();
                    }
                }
            } else {
                viewPager = (CyleViaViewPager) findViewById(R.id.pager_land);
                if (viewPager != null) {
                    Log.d("MainMDActivity", "landscape");
                    TabPagerAdapter adapter = (TabPagerAdapter) viewPager.getAdapter();
                    if (adapter != null && adapter.getRegisteredFragment(1).getClass().equals(MultiMonthFragment.class)) {
                        MultiMonthFragment multiMonthFragment = (MultiMonthFragment) adapter.getRegisteredFragment(1);
                        if (multiMonthFragment != null) {
                            multiMonthFragment.refreshAll();
                        }
                    }
                }
            }
        } else if (tabLayout.getSelectedTabPosition() == 3) {
            CyleViaViewPager viewPager = (CyleViaViewPager) findViewById(R.id.pager);

            if (viewPager == null) {
                viewPager = (CyleViaViewPager) findViewById(R.id.pager_land);
            }

            if (viewPager != null) {
                TabPagerAdapter adapter = (TabPagerAdapter) viewPager.getAdapter();
                Log.d("MainMDActivity", "viewPager");
                if (adapter != null) {
                    Log.d("MainMDActivity", "adapter");
                    Log.d("MainMDActivity", adapter.getRegisteredFragment(3).getClass().toString());
                    if (adapter.getRegisteredFragment(3).getClass().equals(ArticlesFragment.class)) {
                        Log.d("MainMDActivity", "class");
                        ArticlesFragment fragment = (ArticlesFragment) adapter.getRegisteredFragment(3);
                        if (fragment != null) {
                            Log.d("MainMDActivity", "fragment");
                            fragment.refreshArticles();
                        }
                    }
                }
            }

        } else if (tabLayout.getSelectedTabPosition() == 0) {
            CyleViaViewPager viewPager = (CyleViaViewPager) findViewById(R.id.pager);
            if (viewPager != null) {
                Log.d("MainMDActivity", "portrait");
                TabPagerAdapter adapter = (TabPagerAdapter) viewPager.getAdapter();
                Log.d("MainMDActivity", "class: " + adapter.getRegisteredFragment(0).getClass().toString());
                if (adapter != null && adapter.getRegisteredFragment(0).getClass().equals(HomeViewWrapperFragment.class)) {
                    HomeViewWrapperFragment fragment = (HomeViewWrapperFragment) adapter.getRegisteredFragment(0);
                    if (fragment != null) {
                        Log.d("MainMDActivity", "refreshView");
                        fragment.refreshViews();
                    }
                }
            } else {
                viewPager = (CyleViaViewPager) findViewById(R.id.pager_land);
                if (viewPager != null) {
                    Log.d("MainMDActivity", "landscape");
                    TabPagerAdapter adapter = (TabPagerAdapter) viewPager.getAdapter();
                    if (adapter != null && adapter.getRegisteredFragment(0).getClass().equals(HomeViewWrapperFragment.class)) {
                        HomeViewWrapperFragment fragment = (HomeViewWrapperFragment) adapter.getRegisteredFragment(0);
                        if (fragment != null) {
                            Log.d("MainMDActivity", "refreshView");
                            fragment.refreshViews();
                        }
                    }
                }
            }
        }
    }

    /**
     * In portrait, own calendars show the profile title when there are several profiles and the
     * app name when there is one. A shared calendar clears the toolbar title and fills the
     * shared-calendar title and subtitle views instead, with the subtitle taken from the share
     * name or, when that is empty, the share email.
     */
    public void refreshToolbarTitle() {
        int orientation = getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

            if (toolbar != null) {
                if (getModel().getCurrentProfile().isOwnCalendar()) {
                    if (getModel().countProfiles() > 1) {
                        toolbar.setTitle(getCalendarTitle());
                    } else {
                        toolbar.setTitle(R.string.app_name);
                    }
                } else {
                    toolbar.setTitle("");
                    TextView titleText = (TextView) findViewById(R.id.shared_calendar_title);
                    titleText.setText(getCalendarTitle());
                    TextView subtitleText = (TextView) findViewById(R.id.shared_calendar_subtitle);

                    String subtitle = "";
                    if (StringUtils.isNullOrEmpty(getModel().getCurrentProfile().getShareName())) {
                        subtitle = getModel().getCurrentProfile().getShareEmail();
                    } else {
                        subtitle = getModel().getCurrentProfile().getShareName();
                    }
                    subtitleText.setText(subtitle);
                }
            }
        } else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // The landscape layout has no toolbar title, so only the shared-calendar views are
            // filled, and only for a shared calendar.
            if (!getModel().getCurrentProfile().isOwnCalendar()) {
                TextView titleText = (TextView) findViewById(R.id.shared_calendar_title);
                titleText.setText(getCalendarTitle());

                TextView subtitleText = (TextView) findViewById(R.id.shared_calendar_subtitle);
                String subtitle = "";
                if (StringUtils.isNullOrEmpty(getModel().getCurrentProfile().getShareName())) {
                    subtitle = getModel().getCurrentProfile().getShareEmail();
                } else {
                    subtitle = getModel().getCurrentProfile().getShareName();
                }
                subtitleText.setText(subtitle);
            }
        }
    }

    /**
     * The month argument carries the calendar-tab state. Today and search are hidden on tabs 0 and
     * 3 whatever month is; search is also hidden for shared calendars; inbox shows only with month
     * true and pending messages. Example: tab 1 on an own calendar with month true shows today,
     * search and switch, plus inbox when messages are pending.
     */
    public void refreshToolbarGroups(boolean month) {
        Log.d("refreshCalendarButtons", String.valueOf(month));
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        TabLayout tabLayout = (TabLayout) findViewById(R.id.tab_layout);

        if (toolbar != null) {

            Log.d("refreshCalendarButtons", "toolbar not null");
            Log.d("refreshCalendarButtons", "" + toolbar.getMenu().size());

            if (tabLayout != null && (tabLayout.getSelectedTabPosition() == 3 || tabLayout.getSelectedTabPosition() == 0)) {
                toolbar.getMenu().setGroupVisible(R.id.groupd_today, false);
            } else {
                toolbar.getMenu().setGroupVisible(R.id.groupd_today, month);
            }
            if (getModel().getCurrentProfile().isOwnCalendar()) {
                if (tabLayout != null && (tabLayout.getSelectedTabPosition() == 3 || tabLayout.getSelectedTabPosition() == 0)) {
                    toolbar.getMenu().setGroupVisible(R.id.groupd_search, false);
                } else {
                    toolbar.getMenu().setGroupVisible(R.id.groupd_search, month);
                }
            } else {
                toolbar.getMenu().setGroupVisible(R.id.groupd_search, false);
            }
            toolbar.getMenu().setGroupVisible(R.id.groupd_switch_calendar, month);
            if (month) {
                InboxToUserStore inbox = InboxToUserStore.create(this);

                if (inbox.getPendingCount() > 0) {
                    toolbar.getMenu().setGroupVisible(R.id.groupd_inbox, true);
                } else {
                    toolbar.getMenu().setGroupVisible(R.id.groupd_inbox, false);
                }
            } else {
                toolbar.getMenu().setGroupVisible(R.id.groupd_inbox, month);
            }
        }
    }

    /**
     * One-time step keyed on the stored version code: it runs only while that code is 0 and the
     * installed versionCode is at least 30569. Subscribers then get shareData 1 on the current
     * profile, saved and announced through the change notifier. The stored code is written only
     * when the threshold is met, so below it the check repeats on every launch; any exception goes
     * to CrashLogger.
     */
    private void checkVersionUpgrade() {
        try {
            int versionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
            PreferenceStore store = new PreferenceStore(this);
            if (store.getVersionCode() == 0) {
                if (versionCode >= 30569) {
                    if (getModel().getUserSettings().isSubscriptionActive()) {
                        final Profile p = getModel().getCurrentProfile();
                        p.setShareData(1);
                        getModel().switchProfile(p);
                        getModel().updateProfileFields(p, new String[]{"shareData"});

                        getMainApplication().getChangeNotifier().notifyDataChanged();
                    }

                    store.setVersionCode(versionCode);
                }
            }
        } catch (Exception e) {
            CrashLogger.log(e.getMessage());
        }
    }

    /**
     * The token argument fills the email field, and the name row is hidden when the share name is
     * empty. Any exception while building or showing the dialog is caught and logged, so the tap
     * handler that calls this keeps running.
     */
    private void showSharedCalendarDialog(String title, String token, String shareName) {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(title);
            // Get the layout inflater
            LayoutInflater inflater = this.getLayoutInflater();
            ViewGroup dialogView = (ViewGroup) inflater.inflate(R.layout.shared_calendar_alert, null, false);

            TextView shareNameText = (TextView) dialogView.findViewById(R.id.shared_alert_share_name);
            TextView shareEmailText = (TextView) dialogView.findViewById(R.id.shared_alert_share_email);
            shareEmailText.setText(token);

            ImageView calendarImage = (ImageView) dialogView.findViewById(R.id.shared_alert_calendar_img);

            calendarImage.setColorFilter(ContextCompat.getColor(this, R.color.black));

            TextView infoText = (TextView) dialogView.findViewById(R.id.shared_alert_share_other_text);
            // The two info strings are joined by a blank line built from the system line
            // separator.
            infoText.setText(getString(R.string.cloud_shared_calendar_view_info).concat(System.getProperty("line.separator")).concat(System.getProperty("line.separator")).concat(getString(R.string.cloud_shared_calendar_switch_info)));

            if (StringUtils.isNullOrEmpty(shareName)) {
                shareNameText.setVisibility(View.GONE);
            } else {
                shareNameText.setText(shareName);
                shareNameText.setVisibility(View.VISIBLE);
            }

            // Set the layout for the dialog
            builder.setView(dialogView);
            builder.setPositiveButton(getString(R.string.close), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    try {
                        dialog.cancel();
                    } catch (Exception e) {
                        Log.d("AppUtil", "Dialog cancel error");
                        e.printStackTrace();
                    }
                }
            });
            builder.show();
        } catch (Exception e) {
            Log.d("AppUtil", "Full error");
            e.printStackTrace();
        }
    }

    // finish this activity and open the first run screen when no first run date is set
    private void checkFirstRun() {
        if (getModel().getUserSettings().getFirstLaunchDate() == null) {
            // onCreate continues after this returns, so ad setup and the intent handling still run
            // once before the activity closes.
            finish();
            startActivity(new Intent(Screen.FIRST_RUN.actionName(this)));
        }
    }

    private void openProfileSwitch() {
        startActivity(new Intent(Screen.PROFILE_SWITCH.actionName(this)));
    }

    /**
     * Clears the pending flag first, so the dialog is considered only once each time the flag is
     * set, even when a later check returns early. It then requires promotion enabled, no active
     * subscription, the feature reminder still on and at least three cycles. The checkbox turns
     * the reminder off from either button, and the positive button also opens the subscription
     * screen.
     */
    private void showProFeatureDialog() {
        final PreferenceStore store = new PreferenceStore(this);

        if (!getMainApplication().isProFeatureDialogPending()) {
            return;
        }


        getMainApplication().setProFeatureDialogPending(false);

        if (!store.isAssistantPromotionEnabled()) {
            return;
        }

        if (getModel().getUserSettings().isSubscriptionActive()) {
            return;
        }

        if (!store.isIntelligentAssistantFeatureActive()) {
            return;
        }

        if (getModel().getCycles().size() < 3) {
            return;
        }

        ViewGroup view = null;
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        view = (ViewGroup) inflater.inflate(R.layout.subscription_feature, null);

        final CheckBox checkBox = (CheckBox) view.findViewById(R.id.assistant_reminder_off_checkbox);

        ImageView robotImage = (ImageView) view.findViewById(R.id.sub_robot_image);

        Rect displayRectangle = new Rect();
        Window window = getWindow();
        window.getDecorView().getWindowVisibleDisplayFrame(displayRectangle);

        // The view's minimum size is 90% of the visible window frame; a frame of 1080 by 2000
        // pixels gives at least 972 by 1800.
        view.setMinimumWidth((int) (displayRectangle.width() * 0.9f));
        view.setMinimumHeight((int) (displayRectangle.height() * 0.9f));

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(MainMDActivity.this);
        alertDialogBuilder.setView(view);

        alertDialogBuilder.setNeutralButton(R.string.close, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                if (checkBox.isChecked()) {
                    store.setIntelligentAssistantFeatureActive(false);
                }
                dialog.dismiss();
            }
        });

        alertDialogBuilder.setPositiveButton(R.string.ia_on_warning_setup, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                if (checkBox.isChecked()) {
                    store.setIntelligentAssistantFeatureActive(false);
                }
                dialog.dismiss();
                showSubscriptionScreen();
            }
        });

        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();

        // The frame animation is set and started after show(), once the view belongs to a visible
        // window; a layout without the image skips it.
        if (robotImage != null) {
            robotImage.setImageResource(CyleviaResourceIds.robot_smile_animation);
            AnimationDrawable frameAnimation = (AnimationDrawable) robotImage.getDrawable();

            // Start the animation
            frameAnimation.start();
        }
    }

    /**
     * Posted 1200 ms ahead on a main-thread handler so the dialog appears after resume has
     * finished; for the HUAWEI store type it is never scheduled.
     */
    private void scheduleProFeatureDialog() {
        if (MarketUtils.getMarket(this) == StoreType.HUAWEI) {
            return;
        }

        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                showProFeatureDialog();
            }
        }, 1200
        );
    }

    /**
     * Same flow as showProFeatureDialog, but with the symptom feature's own pending flag, reminder
     * switch and layout; showSubscriptionInvite sets the pending flag when no ovulation day was
     * found.
     */
    private void showSymptomFeatureDialog() {
        final PreferenceStore store = new PreferenceStore(this);

        if (!getMainApplication().isSymptomFeatureDialogPending()) {
            return;
        }

        getMainApplication().setSymptomFeatureDialogPending(false);

        if (!store.isAssistantPromotionEnabled()) {
            return;
        }

        if (getModel().getUserSettings().isSubscriptionActive()) {
            return;
        }

        if (!store.isIntelligentAssistantSymptomFeatureActive()) {
            return;
        }

        if (getModel().getCycles().size() < 3) {
            return;
        }

        ViewGroup view = null;
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        view = (ViewGroup) inflater.inflate(R.layout.subscription_symptom_feature, null);


        final CheckBox checkBox = (CheckBox) view.findViewById(R.id.assistant_reminder_off_checkbox);

        ImageView robotImage = (ImageView) view.findViewById(R.id.sub_robot_image);

        Rect displayRectangle = new Rect();
        Window window = getWindow();
        window.getDecorView().getWindowVisibleDisplayFrame(displayRectangle);

        view.setMinimumWidth((int) (displayRectangle.width() * 0.9f));
        view.setMinimumHeight((int) (displayRectangle.height() * 0.9f));

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(MainMDActivity.this);
        alertDialogBuilder.setView(view);

        alertDialogBuilder.setNeutralButton(R.string.close, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                if (checkBox.isChecked()) {
                    store.setIntelligentAssistantSymptomFeatureActive(false);
                }
                dialog.dismiss();
            }
        });

        alertDialogBuilder.setPositiveButton(R.string.ia_on_warning_setup, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                if (checkBox.isChecked()) {
                    store.setIntelligentAssistantSymptomFeatureActive(false);
                }
                dialog.dismiss();
                showSubscriptionScreen();
            }
        });

        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();

        if (robotImage != null) {
            robotImage.setImageResource(CyleviaResourceIds.robot_smile_animation);
            AnimationDrawable frameAnimation = (AnimationDrawable) robotImage.getDrawable();

            // Start the animation
            frameAnimation.start();
        }

    }

    /**
     * Same delay and store exclusion as scheduleProFeatureDialog; showSubscriptionInvite also
     * calls it directly after setting the pending flag.
     */
    private void scheduleSymptomFeatureDialog() {
        if (MarketUtils.getMarket(this) == StoreType.HUAWEI) {
            return;
        }

        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                showSymptomFeatureDialog();
            }
        }, 1200
        );
    }

    /**
     * Throttled subscription invite: skipped for the HUAWEI store type, for subscribers and for
     * fewer than three recorded cycles.
     */
    private void showSubscriptionInvite() {
        if (MarketUtils.getMarket(this) == StoreType.HUAWEI) {
            return;
        }

        final PreferenceStore store = new PreferenceStore(this);


        if (getModel().getUserSettings().isSubscriptionActive()) {
            return;
        }

        if (getModel().getCycles().size() < 3) {
            return;
        }


        Date lastDate = store.getLastAssistantReminder();

        // The first call only seeds the reminder date five days in the past and returns. If
        // daysBetween counts calendar days, seeding on day D stores D-5, and the seven-day check
        // below first passes on D+2.
        if (lastDate == null) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(new Date());
            calendar.add(Calendar.DAY_OF_MONTH, -5);
            store.setLastAssistantReminder(calendar.getTime());
            return;
        } else {
            int diff = DateUtils.daysBetween(lastDate, new Date());

            if (diff < 7) {
                return;
            }
        }

        // The new date is stored before the branch, so taking the symptom path also restarts the
        // seven-day wait.
        store.setLastAssistantReminder(new Date());


        // With the assistant reminder switched off, the symptom dialog may be offered instead; it
        // is scheduled only when the scan below finds no ovulation day.
        if (!store.isIntelligentAssistantReminderActive()) {
            /*
            Offer the symptom feature if no ovulation day lies between the found
            cycle start and today
             */

            SimpleDate now = SimpleDate.now();

            // Starting from the cycle start before yesterday, the loop steps back two more cycle
            // starts, so the scan begins two starts earlier than the latest one found; a null
            // start on the way ends the method with nothing scheduled.
            SimpleDate pointer = getModel().getPreviousCycleStart(now.plusDays(-1));

            for (int i = 0; i < 2; i++) {
                pointer = getModel().getPreviousCycleStart(pointer.plusDays(-1));
                if (pointer == null) {
                    return;
                }
            }

            if (pointer != null) {
                boolean ovulationDay = false;

                // Walks one day at a time up to, but not including, today, comparing SimpleDate
                // keys, and stops at the first ovulation day.
                while (pointer.toKey() < now.toKey()) {
                    if (getModel().isOvulationDay(pointer)) {
                        ovulationDay = true;
                        break;
                    }
                    pointer = pointer.plusDays(1);
                }

                if (ovulationDay == false) {
                    getMainApplication().setSymptomFeatureDialogPending(true);

                    scheduleSymptomFeatureDialog();
                }

                return;
            } else {
                return;
            }
        }

        // The invite lists the subscription features with green icons; the no-popup-ads row is
        // filled with a red icon only in the basic edition and hidden in the others.
        ViewGroup view = null;
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        view = (ViewGroup) inflater.inflate(R.layout.subscription_invite, null);

        final CheckBox checkBox = (CheckBox) view.findViewById(R.id.assistant_reminder_off_checkbox);

        ImageView addInfo1Image = (ImageView) view.findViewById(R.id.add_info1_image);
        TextView addInfo1 = (TextView) view.findViewById(R.id.add_info1);
        addInfo1Image.setColorFilter(ContextCompat.getColor(this, android.R.color.holo_green_dark));
        addInfo1.setText(getString(R.string.period_forecast_plus_title).concat(". ").concat(getString(R.string.ia_text_sub_intro_4)));

        ImageView addInfo2Image = (ImageView) view.findViewById(R.id.add_info2_image);
        TextView addInfo2 = (TextView) view.findViewById(R.id.add_info2);
        addInfo2Image.setColorFilter(ContextCompat.getColor(this, android.R.color.holo_green_dark));
        addInfo2.setText(getString(R.string.fertility_forecast_plus_title).concat(". ").concat(getString(R.string.ia_text_sub_intro_5)));


        ImageView addInfo6Image = (ImageView) view.findViewById(R.id.add_info6_image);
        TextView addInfo6 = (TextView) view.findViewById(R.id.add_info6);
        addInfo6Image.setColorFilter(ContextCompat.getColor(this, android.R.color.holo_green_dark));
        addInfo6.setText(getString(R.string.symptom_forecast_plus_title).concat(". ").concat(getString(R.string.ia_symptom_probability)).concat("."));

        ImageView addInfo3Image = (ImageView) view.findViewById(R.id.add_info3_image);
        TextView addInfo3 = (TextView) view.findViewById(R.id.add_info3);
        addInfo3Image.setColorFilter(ContextCompat.getColor(this, android.R.color.holo_green_dark));
        addInfo3.setText(getString(R.string.report_for_your_doctor_title));

        ImageView addInfo5Image = (ImageView) view.findViewById(R.id.add_info5_image);
        TextView addInfo5 = (TextView) view.findViewById(R.id.add_info5);
        addInfo5Image.setColorFilter(ContextCompat.getColor(this, android.R.color.holo_green_dark));
        addInfo5.setText(getString(R.string.ia_unlimited_backups));

        LinearLayout noPopupAdsLayout = (LinearLayout) view.findViewById(R.id.no_popupads_layout);

        if (AppInfo.isBasicEdition(this)) {
            ImageView addInfo4Image = (ImageView) view.findViewById(R.id.add_info4_image);
            TextView addInfo4 = (TextView) view.findViewById(R.id.add_info4);
            addInfo4Image.setColorFilter(ContextCompat.getColor(this, android.R.color.holo_red_dark));
            addInfo4.setText(R.string.ia_no_popup_ads);
        } else {
            noPopupAdsLayout.setVisibility(View.GONE);
        }

        ImageView robotImage = (ImageView) view.findViewById(R.id.sub_robot_image);

        Rect displayRectangle = new Rect();
        Window window = getWindow();
        window.getDecorView().getWindowVisibleDisplayFrame(displayRectangle);

        view.setMinimumWidth((int) (displayRectangle.width() * 0.9f));
        view.setMinimumHeight((int) (displayRectangle.height() * 0.9f));

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(MainMDActivity.this);
        alertDialogBuilder.setView(view);

        alertDialogBuilder.setNeutralButton(R.string.close, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                if (checkBox.isChecked()) {
                    store.setIntelligentAssistantReminderActive(false);
                }
                dialog.dismiss();
            }
        });

        alertDialogBuilder.setPositiveButton(R.string.ia_on_warning_setup, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                if (checkBox.isChecked()) {
                    store.setIntelligentAssistantReminderActive(false);
                }
                dialog.dismiss();
                showSubscriptionScreen();
            }
        });

        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();

        if (robotImage != null) {
            robotImage.setImageResource(CyleviaResourceIds.robot_smile_animation);
            AnimationDrawable frameAnimation = (AnimationDrawable) robotImage.getDrawable();

            // Start the animation
            frameAnimation.start();
        }
    }

    /**
     * Fragments open their follow-up screens in the pane they sit in: the settings form on tab 4,
     * the right pane on tabs 0 and 1. Only one of the two calls below acts for a given tab.
     */
    public void showFragment(Fragment f, String tag) {
        showSettingsFragment(f, tag);
        showRightFragment(f, tag);
    }

    /**
     * An editor that removed, deleted or saved its entry, or a note screen that is done, leaves
     * the pane the same way a saved parameter does.
     */
    public void onParameterRemoved() {
        onParameterSaved();
    }

    public void onParameterDeleted() {
        onParameterSaved();
    }

    public void onEntrySaved() {
        onParameterSaved();
    }

    public void onEntryRemoved() {
        onParameterSaved();
    }

    public void onEntryDeleted() {
        onParameterSaved();
    }

    public void returnToMain() {
        onParameterSaved();
    }

    public void returnAfterDelete() {
        onParameterSaved();
    }

    /**
     * A menu refresh is served by the tab content refresh, which also updates shared-calendar
     * visibility.
     */
    public void refreshMenu() {
        refreshTabContent();
    }
}
