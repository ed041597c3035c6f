/*
 * Runs each settings job of the free edition from a fresh first run: open settings tab 4, tap the
 * titled entry, act on the setting screen and save through its menu. Each test then checks both
 * the screen that reacts and a freshly loaded model, so values must reach storage and not only the
 * screen. Results return to the main screen through deliverResult, after which the main screen may
 * finish and restart. The passcode tests run LoginSession on Robolectric's clock, Google Fit tests
 * sign an account in and signOut clears it, and links are checked by the ACTION_VIEW intent
 * started.
 */
package com.dorsanex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;

import androidx.appcompat.app.AlertDialog;

import com.dorsanex.model.CalendarModel;
import com.dorsanex.model2.AppEdition;
import com.dorsanex.model2.SimpleDate;
import com.dorsanex.model2.Skin;
import com.dorsanex.model2.TemperatureUnit;
import com.dorsanex.model2.UserSettings;
import com.dorsanex.model2.WeightUnit;
import com.dorsanex.storage.PreferenceStore;
import com.dorsanex.util.AppInfo;
import com.dorsanex.util.AppUtil;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.fitness.Fitness;
import com.google.android.gms.fitness.FitnessOptions;
import com.google.android.gms.fitness.data.DataPoint;
import com.google.android.gms.fitness.data.DataSet;
import com.google.android.gms.fitness.data.DataSource;
import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.fitness.data.Field;
import com.google.android.gms.fitness.request.DataReadRequest;
import com.google.android.material.tabs.TabLayout;
import com.prisalor.netaccount.NetAccountClient;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/** The settings jobs of the free edition, each run from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {

    /** Opens the settings tab of the main screen and taps the entry with the title. */
    static <T extends Activity> ActivityController<T> openSetting(Activity main, String title) {
        // Reselects the settings tab first, so the call works whichever tab is showing.
        openSettingsTab(main);
        AppDriver.tapItem(main, title);
        // next returns the controller of the activity the tap started, typed by the caller's type
        // parameter.
        return AppDriver.next(main);
    }

    static void openSettingsTab(Activity main) {
        ((TabLayout) main.findViewById(R.id.tab_layout)).getTabAt(4).select();
        // Idle lets the tab switch finish before a row is tapped.
        AppDriver.idle();
    }

    static <T extends Activity> ActivityController<T> openSetting(Activity main, int title) {
        // The title is looked up in the activity's current resources, so after a language change
        // it follows the new locale.
        return openSetting(main, main.getString(title));
    }

    @After
    public void signOut() {
        // Clears the Google sign-in after each test, so a signed-in account does not carry into
        // the next test.
        AppDriver.signOutGoogle();
    }

    @Test
    public void languageRestartsTheMainScreenInItAndRefreshesTheWidget() {
        MainMDActivity main = AppDriver.firstRun().get();
        ActivityController<LanguageSettingActivity> language = openSetting(main, R.string.choose_language);
        // tap with a string resource taps the view that shows that text, here the German language
        // row.
        AppDriver.tap(language.get(), R.string.language_name_de_DE);
        AppDriver.menu(language.get(), R.id.action_save);
        // Hands the language screen's result to the main screen, which then finishes and starts
        // itself again.
        AppDriver.deliverResult(main, language.get());

        assertTrue(main.isFinishing());
        ActivityController<MainMDActivity> restarted = AppDriver.next(main);
        assertEquals(new Locale("de", "DE"), restarted.get().getResources().getConfiguration().locale);
        // The last broadcast sent must be the widget update for the app's own receiver.
        Intent widget = shadowOf(AppDriver.app()).getBroadcastIntents().get(shadowOf(AppDriver.app()).getBroadcastIntents().size() - 1);
        assertEquals(Screen.WIDGET_UPDATE.actionName(main), widget.getAction());
        assertEquals("the app's own widget receiver gets it", main.getPackageName(), widget.getPackage());
        // freshModel reads the settings back from storage, which shows that the locale was saved
        // and not only applied.
        assertEquals(new Locale("de", "DE"), AppDriver.freshModel().getUserSettings().getLocale());

        language = openSetting(restarted.get(), R.string.choose_language);
        assertTrue(((RadioButton) AppDriver.find(language.get(), R.string.language_name_de_DE)).isChecked());
        AppDriver.tap(language.get(), R.string.phone_settings);
        AppDriver.menu(language.get(), R.id.action_save);
        // Choosing the phone settings stores no locale at all.
        assertEquals(null, AppDriver.freshModel().getUserSettings().getLocale());
    }

    @Test
    public void measureUnitsChangeTheUnitsTheWeightScreenShows() {
        MainMDActivity main = AppDriver.firstRun().get();
        ActivityController<MeasureUnitSettingActivity> units = openSetting(main, R.string.measure_units);
        AppDriver.tap(units.get(), R.string.lbl_fahrenheit);
        AppDriver.tap(units.get(), R.string.lb);
        AppDriver.menu(units.get(), R.id.action_save);

        assertEquals(TemperatureUnit.FAHRENHEIT, AppDriver.freshModel().getUserSettings().getTemperatureUnit());
        assertEquals(WeightUnit.POUND, AppDriver.freshModel().getUserSettings().getWeightUnit());
        // The weight screen opens by its action, with today's key as the date extra; its pound
        // button being checked shows that the saved unit reached it.
        Activity weight = AppDriver.open(new Intent(Screen.WEIGHT.actionName(main))
                .putExtra("date", SimpleDate.now().toKey())).get();
        assertTrue(((RadioButton) weight.findViewById(R.id.pound_radiobutton)).isChecked());
    }

    @Test
    public void firstDayOfWeekLeadsTheCalendar() {
        MainMDActivity main = AppDriver.firstRun().get();
        // The week starts on Sunday by default; the day names appear joined by newlines in the
        // calendar header text.
        assertTrue(AppDriver.texts(main).contains("Sun\nMon\nTue"));
        ActivityController<WeekStartsWithSettingActivity> week = openSetting(main, R.string.week_starts_with);
        AppDriver.tap(week.get(), R.string.weekday_long_mon);
        AppDriver.menu(week.get(), R.id.action_save);
        ActivityController<MainMDActivity> again = AppDriver.open(AppDriver.launcherIntent());
        assertTrue(AppDriver.texts(again.get()), AppDriver.texts(again.get()).contains("Mon\nTue\nWed\nThu\nFri\nSat\nSun"));
        // 2 equals Calendar.MONDAY.
        assertEquals(2, AppDriver.freshModel().getWeekStart());
    }

    /** Sets the passcode on its screen (an empty one removes it) and saves. */
    static void setPasscode(Activity main, String passcode, String confirm) {
        ActivityController<PasswordSettingActivity> screen = openSetting(main, R.string.set_passcode);
        CheckBox enabled = screen.get().findViewById(R.id.set_password_checkbox);
        // Taps the checkbox only when its state differs from what the passcode needs: checked for
        // a non-empty passcode, unchecked for an empty one.
        if (enabled.isChecked() != (passcode.length() > 0)) {
            AppDriver.tap(screen.get(), R.id.set_password_checkbox, 0);
        }
        ((EditText) screen.get().findViewById(R.id.password1_edittext)).setText(passcode);
        ((EditText) screen.get().findViewById(R.id.password2_edittext)).setText(confirm);
        AppDriver.menu(screen.get(), R.id.action_save);
    }

    /**
     * The user leaves the screen for longer than the session lasts and comes back to it. Tests
     * that call this run LoginSession on Robolectric's clock (Config instrumentedPackages).
     */
    private static void leaveAndComeBack(ActivityController<?> screen) {
        // Pausing and stopping, then restarting, starting and resuming, stands for the activity
        // being left and returned to.
        screen.pause().stop();
        // Six seconds is beyond the session length, so on return the screen must ask for the
        // passcode.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(6));
        screen.restart().start().resume();
        AppDriver.idle();
    }

    private static Dialog unlockDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The latest dialog counts as the lock only while it shows and holds the passcode field;
        // in every other case the method returns null.
        return dialog != null && dialog.isShowing() && dialog.findViewById(R.id.edittext_login_pass) != null ? dialog : null;
    }

    private static void unlock(Dialog dialog, String passcode) {
        ((EditText) dialog.findViewById(R.id.edittext_login_pass)).setText(passcode);
        // The click runs the passcode check; idle lets the dialog close or show its error.
        dialog.findViewById(R.id.button_perform_login).performClick();
        AppDriver.idle();
    }

    @Test
    @Config(instrumentedPackages = "com.dorsanex.LoginSession")
    public void passcodeLocksEveryScreenUntilEnteredAndCanBeRemoved() {
        ActivityController<MainMDActivity> main = AppDriver.firstRun();
        // Entries that do not match save nothing, so the app is not yet protected.
        setPasscode(main.get(), "1234", "4321");
        assertFalse(AppDriver.freshModel().isPasswordProtected());
        setPasscode(main.get(), "1234", "1234");
        assertEquals("1234", AppDriver.freshModel().getUserSettings().getPasscode());

        leaveAndComeBack(main);
        Dialog lock = unlockDialog();
        assertNotNull("the main screen asks for the passcode", lock);
        // Opening another screen while locked brings up a lock dialog there too.
        openSetting(main.get(), R.string.help_about_us);
        assertNotNull("so does every other screen", unlockDialog());
        unlock(unlockDialog(), "1111");
        // A wrong code keeps the dialog up with its error view shown.
        assertTrue(unlockDialog().findViewById(R.id.login_error).isShown());
        unlock(unlockDialog(), "1234");
        assertNull(unlockDialog());

        // Empty entries remove the passcode.
        setPasscode(main.get(), "", "");
        assertFalse(AppDriver.freshModel().isPasswordProtected());
        leaveAndComeBack(main);
        assertNull(unlockDialog());
    }

    @Test
    @Config(instrumentedPackages = "com.dorsanex.LoginSession")
    public void forgottenPasscodeIsMailedToTheAccountAndTheMailedOneUnlocks() throws Exception {
        ActivityController<MainMDActivity> main = AppDriver.firstRun();
        // The account is registered first, so the sign-in on the account screen can succeed.
        NetAccountClient.getInstance().register(AppDriver.app(), "anna@example.org", "secret1");
        ActivityController<AccountMainActivity> account = openSetting(main.get(), R.string.account_title);
        ((EditText) account.get().findViewById(R.id.login_email)).setText("anna@example.org");
        ((EditText) account.get().findViewById(R.id.login_password)).setText("secret1");
        AppDriver.tap(account.get(), R.id.login_button, 0);
        // settle runs the sign-in's pending work before the passcode is set.
        AppDriver.settle();
        setPasscode(main.get(), "1234", "1234");
        leaveAndComeBack(main);

        Dialog lock = unlockDialog();
        lock.findViewById(R.id.button_login_forgot_pass).performClick();
        ActivityController<PasswordRecoveryActivity> recovery = AppDriver.next(main.get());
        EditText email = recovery.get().findViewById(R.id.email_edittext);
        // An address other than the signed-in account's leaves the passcode unchanged.
        email.setText("bob@example.org");
        AppDriver.menu(recovery.get(), R.id.action_restore_password);
        AppDriver.settle();
        assertEquals("1234", AppDriver.freshModel().getUserSettings().getPasscode());
        email.setText("anna@example.org");
        AppDriver.menu(recovery.get(), R.id.action_restore_password);
        AppDriver.settle();

        // The account's own address replaces the passcode, and the outbox mail to that address
        // must contain the new one.
        String passcode = AppDriver.freshModel().getUserSettings().getPasscode();
        assertFalse("1234".equals(passcode));
        // (?s) lets .* span lines; the pattern requires the To header, one more header line, a
        // blank line, then a body line that contains the new passcode.
        assertTrue(String.join("\n", AppDriver.outbox()).matches("(?s).*To: anna@example.org\n[^\n]*\n\n[^\n]*" + passcode + ".*"));
        assertTrue(recovery.get().isFinishing());
        // The lock dialog shown before recovery accepts the mailed code.
        unlock(lock, passcode);
        assertFalse(lock.isShowing());
    }

    /** Taps the row at the position of the list with the id. */
    static void tapRow(Activity activity, int listId, int position) {
        AdapterView<?> list = activity.findViewById(listId);
        // performItemClick needs a row view, its position and id; getView builds the row from the
        // adapter, so the list does not need to have laid it out.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getAdapter().getItemId(position));
        AppDriver.idle();
    }

    @Test
    public void skinAppliesAtOnceAndLockedSkinsOpenOnlyWhileARewardLasts() {
        MainMDActivity main = AppDriver.firstRun().get();
        ActivityController<NewSkinsActivity> skins = openSetting(main, R.string.skins);
        // S04's index in ORDERED_SKINS is its row position in the skin list.
        int locked = Arrays.asList(Skin.ORDERED_SKINS).indexOf(Skin.S04);
        tapRow(skins.get(), R.id.skin_list_view, locked);
        // Without a reward, tapping a locked skin keeps the default skin.
        assertEquals(Skin.DEFAULT, AppDriver.freshModel().getSkin());
        PreferenceStore store = new PreferenceStore(main);
        // An end time one minute in the past counts as expired, so the locked skin still cannot be
        // chosen.
        store.setSkinRewardEndTime(new Date(System.currentTimeMillis() - 60000));
        tapRow(skins.get(), R.id.skin_list_view, locked);
        assertEquals(Skin.DEFAULT, AppDriver.freshModel().getSkin());

        tapRow(skins.get(), R.id.skin_list_view, Arrays.asList(Skin.ORDERED_SKINS).indexOf(Skin.S02));
        assertEquals(Skin.S02, AppDriver.freshModel().getSkin());
        // Home returns to the main screen, whose result handling restarts it with the toolbar in
        // the new skin's color.
        AppDriver.menu(skins.get(), android.R.id.home);
        AppDriver.deliverResult(main, skins.get());
        MainMDActivity restarted = AppDriver.<MainMDActivity>next(main).get();
        assertEquals(Skin.S02.getToolbarColor(main),
                ((ColorDrawable) restarted.findViewById(R.id.toolbar).getBackground()).getColor());

        // An end time 30 minutes ahead makes the locked skin selectable.
        store.setSkinRewardEndTime(new Date(System.currentTimeMillis() + 30 * 60000));
        skins = openSetting(restarted, R.string.skins);
        tapRow(skins.get(), R.id.skin_list_view, locked);
        assertEquals(Skin.S04, AppDriver.freshModel().getSkin());
    }

    @Test
    public void landscapeModeLetsTheScreensTurnOrKeepsThemUpright() {
        MainMDActivity main = AppDriver.firstRun().get();
        // By default, screens follow the sensor orientation.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR, main.getRequestedOrientation());
        ActivityController<LandscapeModeSettingActivity> landscape = openSetting(main, R.string.landscape_mode);
        // The checkbox starts ticked; this tap unticks it, which saves landscape mode off and
        // locks screens to portrait.
        AppDriver.tap(landscape.get(), R.id.landscape_mode_checkbox, 0);
        AppDriver.menu(landscape.get(), R.id.action_save);
        AppDriver.deliverResult(main, landscape.get());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, main.getRequestedOrientation());
        // Screens opened afterwards also ask for portrait.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT,
                openSetting(main, R.string.help_about_us).get().getRequestedOrientation());
        assertFalse(AppDriver.freshModel().getUserSettings().isLandscapeMode());
    }

    @Test
    public void showHideOptionsAreKeptAndReadWhereTheyAct() {
        ActivityController<MainMDActivity> main = AppDriver.firstRun();
        ActivityController<ShowHideSettingActivity> options = openSetting(main.get(),
                main.get().getString(R.string.show) + "/" + main.get().getString(R.string.hide));
        // Each tap toggles one option; the assertions below expect cycle-day numbering off,
        // condoms on, landscape off and a start on the calendar.
        AppDriver.tap(options.get(), R.string.cycle_day);
        AppDriver.tap(options.get(), R.string.sex_condom);
        AppDriver.tap(options.get(), R.id.landscape_mode_checkbox, 0);
        AppDriver.tap(options.get(), R.string.lbl_start_with_calendar);
        AppDriver.menu(options.get(), R.id.action_save);
        AppDriver.deliverResult(main.get(), options.get());

        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, main.get().getRequestedOrientation());

        AppDriver.app().onCreate(); // the next start of the app, with a new model on the same database
        MainMDActivity next = AppDriver.<MainMDActivity>open(AppDriver.launcherIntent()).get();
        assertEquals("it opens on the calendar", 1, ((TabLayout) next.findViewById(R.id.tab_layout)).getSelectedTabPosition());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, next.getRequestedOrientation());
        assertFalse(((CheckBox) openSetting(next, R.string.landscape_mode).get()
                .findViewById(R.id.landscape_mode_checkbox)).isChecked());
        // The model from the new start reads the same options back from storage.
        UserSettings settings = next.getModel().getUserSettings();
        assertFalse(settings.isCycleDayNumbering());
        assertTrue(settings.isCondomEnabled());
    }

    /** The page the screen asked Android to show last. */
    private static Uri shownPage(Activity from) {
        // Pops the intent the screen started; if none was started it returns null and the next
        // line throws.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        return intent.getData();
    }

    @Test
    public void helpShowsTheAppAndItsFeaturesAndOpensTheFaq() {
        MainMDActivity main = AppDriver.firstRun().get();
        HelpActivity help = SettingsJobsTest.<HelpActivity>openSetting(main, R.string.help_about_us).get();
        String texts = AppDriver.texts(help);
        // The help text must hold the app name, a space, then the version label.
        assertTrue(texts, texts.contains(AppInfo.getAppName(help) + " " + AppUtil.getAppVersionLabel(help)));
        assertTrue(texts, texts.contains("- " + help.getString(R.string.moon_phases) + " (CyleVia Pro)"));
        AppDriver.tap(help, R.id.faq_button, 0);
        assertEquals("http://www.app-vendor.example/faq", shownPage(help).toString());
    }

    @Test
    public void followLinksOpenTheAppWhereInstalledElseTheWebPage() {
        MainMDActivity main = AppDriver.firstRun().get();
        openSettingsTab(main);
        AppDriver.tapItem(main, main.getString(R.string.find_us_on_facebook));
        // With no Facebook app installed, both rows open their web addresses.
        assertEquals(MainMDActivity.facebookUrl, shownPage(main).toString());
        AppDriver.tapItem(main, main.getString(R.string.find_us_on_instagram));
        assertEquals(MainMDActivity.instagramWebUrl, shownPage(main).toString());

        PackageInfo facebook = new PackageInfo();
        facebook.packageName = "com.facebook.katana";
        // Installing a package under that name in the shadow package manager makes the Facebook
        // row open the fb: page link instead.
        shadowOf(main.getPackageManager()).installPackage(facebook);
        AppDriver.tapItem(main, main.getString(R.string.find_us_on_facebook));
        assertEquals("fb://page/" + MainMDActivity.facebookPageId, shownPage(main).toString());
    }

    @Test
    public void rateOpensTheStoreListingOfThisEdition() {
        MainMDActivity main = AppDriver.firstRun().get();
        openSettingsTab(main);
        AppDriver.tapItem(main, main.getString(R.string.leave_feedback) + " (Google Play)");
        assertEquals("market://details?id=com.cylevia", shownPage(main).toString());
    }

    @Test
    public void moreAppsOpensTheStorePageOfTheAppTapped() {
        MainMDActivity main = AppDriver.firstRun().get();
        MoreAppsActivity more = SettingsJobsTest.<MoreAppsActivity>openSetting(main, R.string.more_apps).get();
        AppDriver.tapItem(more, AppEdition.CYLEVIA_BABY.getAppName());
        // The link must be the market URL that the AppEdition entry gives.
        assertEquals(AppEdition.CYLEVIA_BABY.getMarketUrl(), shownPage(more).toString());
    }

    /**
     * Read and write access to weight data; its implied scopes are granted at sign-in, so the
     * checkbox can connect.
     */
    private static final FitnessOptions FIT_WEIGHT = FitnessOptions.builder()
            .addDataType(DataType.TYPE_WEIGHT, FitnessOptions.ACCESS_READ)
            .addDataType(DataType.TYPE_WEIGHT, FitnessOptions.ACCESS_WRITE).build();

    /** The weights the signed-in account's Google Fit history holds, in insertion order. */
    private static List<DataPoint> fitWeights() {
        // A time range from 1 ms after the epoch to a day ahead covers every weight written.
        DataReadRequest request = new DataReadRequest.Builder().read(DataType.TYPE_WEIGHT)
                .setTimeRange(1, System.currentTimeMillis() + 86400000L, TimeUnit.MILLISECONDS).build();
        // Task.getResult throws if the read task has not completed yet.
        return Fitness.getHistoryClient(AppDriver.app(), GoogleSignIn.getLastSignedInAccount(AppDriver.app()))
                .readData(request).getResult().getDataSet(DataType.TYPE_WEIGHT).getDataPoints();
    }

    @Test
    public void googleFitConnectsOnlyWithASignedInAccountAndThenGetsTheWeightsSaved() {
        MainMDActivity main = AppDriver.firstRun().get();
        GoogleFitActivity fit = SettingsJobsTest.<GoogleFitActivity>openSetting(main, R.string.google_fit).get();
        CheckBox connect = fit.findViewById(R.id.google_fit_checkbox);
        // With no signed-in account, the click starts another screen; delivering that screen's
        // result without a sign-in leaves the box unticked and the preference off.
        connect.performClick();
        AppDriver.idle();
        AppDriver.deliverResult(fit, AppDriver.next(fit).get());
        assertFalse(connect.isChecked());
        assertFalse(new PreferenceStore(fit).isGoogleFit());

        // Signing in with the implied scopes lets the next click connect directly.
        AppDriver.signInGoogle("anna@example.org", FIT_WEIGHT.getImpliedScopes());
        connect.performClick();
        AppDriver.idle();
        assertTrue(connect.isChecked());
        assertTrue(new PreferenceStore(fit).isGoogleFit());

        WeightActivity weight = AppDriver.<WeightActivity>open(new Intent(Screen.WEIGHT.actionName(main))
                .putExtra("date", SimpleDate.now().toKey())).get();
        // With Fit on, saving a weight also writes it to the Fit history; settle lets that write
        // finish.
        AppDriver.menu(weight, R.id.action_save_parameter);
        AppDriver.settle();
        float saved = AppDriver.freshModel().getWeightValue(SimpleDate.now()).getKilograms();
        List<DataPoint> points = fitWeights();
        // There must be exactly one point, equal to the saved kilograms within 0.001 and written
        // under this app's package.
        assertEquals(1, points.size());
        assertEquals(saved, points.get(0).getValue(Field.FIELD_WEIGHT).asFloat(), 0.001f);
        assertEquals(main.getPackageName(), points.get(0).getOriginalDataSource().getAppPackageName());

        ActivityController<ProfileListActivity> calendars = openSetting(main, R.string.calendars);
        // Adding a second calendar must disable the Fit checkbox and turn the preference off.
        AppDriver.menu(calendars.get(), R.id.action_add_other_calendars);
        ProfileEditActivity second = AppDriver.<ProfileEditActivity>next(calendars.get()).get();
        ((EditText) second.findViewById(R.id.name_edittext)).setText("Work");
        AppDriver.menu(second, R.id.action_save_profile);
        fit = SettingsJobsTest.<GoogleFitActivity>openSetting(main, R.string.google_fit).get();
        assertFalse("with two calendars Fit is off", ((CheckBox) fit.findViewById(R.id.google_fit_checkbox)).isEnabled());
        assertFalse(new PreferenceStore(fit).isGoogleFit());
    }

    /** A weight another app (a scale) wrote to the account's Google Fit history on the day. */
    private static void scaleWrote(SimpleDate day, float kilograms) {
        // A raw data source under another package stands for the scale, so its weights are told
        // apart from the app's own writes.
        DataSet set = DataSet.create(new DataSource.Builder().setDataType(DataType.TYPE_WEIGHT)
                .setType(DataSource.TYPE_RAW).setAppPackageName("com.example.scale").build());
        // The point is timestamped at the time toCalendar gives for the day.
        DataPoint point = set.createDataPoint().setTimestamp(day.toCalendar().getTimeInMillis(), TimeUnit.MILLISECONDS);
        point.getValue(Field.FIELD_WEIGHT).setFloat(kilograms);
        set.add(point);
        Fitness.getHistoryClient(AppDriver.app(), GoogleSignIn.getLastSignedInAccount(AppDriver.app())).insertData(set);
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void googleFitImportsTheLastYearsWeightsIntoTheCalendar() {
        MainMDActivity main = AppDriver.firstRun().get();
        AppDriver.signInGoogle("anna@example.org", FIT_WEIGHT.getImpliedScopes());
        SimpleDate today = SimpleDate.now();
        scaleWrote(today.plusDays(-1), 72.5f);
        scaleWrote(today.plusDays(-3), 73.0f);
        // A weight 800 days back lies outside the range imported, so only two records are offered.
        scaleWrote(today.plusDays(-800), 80.0f);

        GoogleFitActivity fit = SettingsJobsTest.<GoogleFitActivity>openSetting(main, R.string.google_fit).get();
        AppDriver.tap(fit, R.id.google_fit_checkbox, 0);
        AppDriver.tap(fit, R.id.import_data_button, 0);
        GoogleFitImportActivity importer = AppDriver.<GoogleFitImportActivity>next(fit).get();
        // The row under the Weight header names the app that wrote the weights beside their count.
        ViewGroup row = (ViewGroup) DayDriver.find(importer.getWindow().getDecorView(), ListView.class, null).getChildAt(1);
        AppDriver.assertOnScreen(row.getChildAt(0), row.getChildAt(1));
        // The row titled with the count 2 and the records label holds the two recent weights;
        // tapping it opens a confirmation dialog.
        AppDriver.tapItem(importer, "2 " + main.getString(R.string.account_backuplist_records));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.idle();

        CalendarModel model = AppDriver.freshModel();
        assertEquals(72.5f, model.getWeightValue(today.plusDays(-1)).getKilograms(), 0.001f);
        assertEquals(73.0f, model.getWeightValue(today.plusDays(-3)).getKilograms(), 0.001f);
        assertFalse(model.hasWeight(today.plusDays(-800)));
    }

    /** Types the text into today's note, from the day screen, and saves it. */
    private static NoteActivity writeNote(Activity main, String text) {
        // The day screen opens by its action with today's key; its note button opens the note
        // screen.
        Activity day = AppDriver.open(new Intent(Screen.CALENDAR_DAY.actionName(main))
                .putExtra("date", SimpleDate.now().toKey())).get();
        AppDriver.tap(day, R.id.note_button, 0);
        NoteActivity note = AppDriver.<NoteActivity>next(day).get();
        ((EditText) note.findViewById(R.id.note_edittext)).setText(text);
        AppDriver.menu(note, R.id.action_save_parameter);
        // Returns the note screen, so the caller can check whether it finished or showed a dialog.
        return note;
    }

    @Test
    public void hiddenNoteCommandsShowDeviceAndAdInfoAndRefreshTheMessages() {
        MainMDActivity main = AppDriver.firstRun().get();
        // This note text keeps the screen open and shows a dialog whose message starts with the
        // screen size.
        NoteActivity note = writeNote(main, "strebor1977");
        assertFalse(note.isFinishing());
        assertTrue(AppDriver.dialogMessage(), AppDriver.dialogMessage().startsWith("Size: "));
        assertTrue(AppDriver.dialogMessage().contains("Density size: "));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        // The neutral button closes the dialog, and the note screen then finishes.
        AppDriver.idle();
        assertTrue(note.isFinishing());

        note = writeNote(main, "ad_platforms_50505");
        // This note text shows a dialog with the banner and interstitial ad platform lists.
        assertTrue(AppDriver.dialogMessage(), AppDriver.dialogMessage().startsWith("Banner ad platforms: "));
        assertTrue(AppDriver.dialogMessage().contains("\nInterstitial ad platforms: "));

        ShadowAlarmManager alarms = shadowOf((AlarmManager) main.getSystemService(Context.ALARM_SERVICE));
        // Counting alarms beforehand shows the single alarm the next note arms.
        int before = alarms.getScheduledAlarms().size();
        note = writeNote(main, "a11skins4free");
        assertTrue(note.isFinishing());
        assertEquals(before + 1, alarms.getScheduledAlarms().size());
        // That note text is still stored as the day's note.
        assertEquals("a11skins4free", AppDriver.freshModel().getNote(SimpleDate.now()));

        note = writeNote(main, "cloudloadtest:3:20");
        // This note text leaves no pending cloud changes and is stored as the note.
        assertTrue(AppDriver.freshModel().getCloudChanges().isEmpty());
        assertEquals("cloudloadtest:3:20", AppDriver.freshModel().getNote(SimpleDate.now()));
    }
}
