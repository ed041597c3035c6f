/*
 * Drives the home tab's intelligent-assistant switch and the PLUS subscription end to end under
 * Robolectric. Each test checks the switch state, the stored UserSettings, the profile's tier and
 * forecast, the dialogs shown and the screens started. Every test calls start() first, which fills
 * the controller, activity and model fields that all other helpers read. The server's answer about
 * a subscription is set with NetAccountClient.setSubscriptionForTest before the switch is tapped
 * or the app returns to the foreground, and the @After hook sets it back to false. Helpers that
 * look up assistant views select tab 0 first, so they work whatever tab a test left open.
 */
package com.dorsanex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.Switch;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.dorsanex.model.CalendarModel;
import com.dorsanex.model2.AccountType;
import com.dorsanex.model2.SimpleDate;
import com.dorsanex.model2.SubscriptionTier;
import com.dorsanex.model2.UserSettings;
import com.dorsanex.storage.PreferenceStore;
import com.dorsanex.view.IALayoutView;
import com.dorsanex.view.IAProbabilityScrollView;
import com.dorsanex.view.RobotView;
import com.google.android.material.tabs.TabLayout;
import com.prisalor.netaccount.NetAccountClient;
import com.prisalor.netbackup.Outbox;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Collections;
import java.util.Date;

/** The intelligent assistant on the home tab and the PLUS subscription. */
@RunWith(RobolectricTestRunner.class)
public class AssistantJobsTest {

    /**
     * Registered and logged in by signIn, and later used as the key of her entry under "accounts"
     * in the server's saved JSON.
     */
    private static final String EMAIL = "eva@mail.example";

    /**
     * Read once per test instance; every period start and predicted day below is an offset from
     * this day.
     */
    private final SimpleDate today = SimpleDate.now();
    /**
     * These three stay null until start() runs, and every helper except find relies on them.
     */
    private ActivityController<MainMDActivity> main;
    private MainMDActivity activity;
    private CalendarModel model;

    /**
     * The subscription flag is set through a static call, so it outlives the test that set it;
     * resetting it here keeps it from turning the next test's switch on.
     */
    @After
    public void serverForgetsTheSubscription() {
        NetAccountClient.setSubscriptionForTest(false, false);
    }

    /**
     * firstRun gives a fresh main screen, and the model is the application's data store, so
     * periods added to it are the ones the screens read.
     */
    private void start() {
        main = AppDriver.firstRun();
        activity = main.get();
        model = activity.getMainApplication().getDataStore();
    }

    /** She signed in to her account on this phone (the account screens are jobs of their own). */
    private void signIn() throws Exception {
        // Registers and then logs in with the same password; the value login returns is what
        // saveAccount stores for the NATIVE account.
        NetAccountClient server = NetAccountClient.getInstance();
        server.register(activity, EMAIL, "secret1");
        new PreferenceStore(activity).saveAccount(EMAIL, AccountType.NATIVE.toString(), server.login(activity, EMAIL, "secret1"), "");
    }

    /** Periods entered 76, 44 and 14 days ago (cycles of 32 and 30 days); she comes back to the main screen. */
    private void enterThreePeriods() {
        // Three starts make two full cycles: from -76 to -44 is 32 days and from -44 to -14 is 30
        // days, the "32,30" the forecast service later receives.
        model.addPeriodStart(today.plusDays(-76));
        model.addPeriodStart(today.plusDays(-44));
        model.addPeriodStart(today.plusDays(-14));
        AppDriver.front(main);
    }

    private void showTab(int position) {
        AppDriver.showTab(activity, position);
    }

    /**
     * Returns the first IALayoutView found depth-first in the whole window, or null when tab 0
     * shows none.
     */
    private IALayoutView assistant() {
        showTab(0);
        return find(activity.getWindow().getDecorView(), IALayoutView.class);
    }

    /**
     * The click goes to the first Switch inside the assistant; settle lets any dialog or screen
     * start caused by the click appear before the caller asserts.
     */
    private void tapSwitch() {
        find(assistant(), Switch.class).performClick();
        AppDriver.settle();
    }

    private boolean switchOn() {
        return find(assistant(), Switch.class).isChecked();
    }

    private UserSettings settings() {
        return model.getUserSettings();
    }

    /**
     * Depth-first pre-order search: the view itself wins if it has the type, otherwise each child
     * is searched in child order and the first hit is returned; a non-matching view without
     * children gives null.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Each call takes one intent off the application's queue of started screens, so two calls
     * check two different starts; it fails when nothing has been started since the last one taken.
     */
    private Intent nextScreen() {
        Intent intent = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertNotNull("no screen opened", intent);
        return intent;
    }

    @Test
    public void assistantSwitchWithoutAccountAsksToSignIn() {
        // Without a signed-in account the tap is refused: the switch and the stored setting stay
        // off and a dialog asks for an account.
        start();
        tapSwitch();
        assertFalse(switchOn());
        assertFalse(settings().isIntelligentAssistant());
        assertTrue(AppDriver.dialogTexts().contains(activity.getString(R.string.ia_need_cylevia_account)));

        // Signing in from that dialog both starts the account screen and selects tab 4 on the main
        // screen.
        AppDriver.tapDialog(R.string.account_sign_in);
        assertEquals(Screen.ACCOUNT_MAIN.actionName(activity), nextScreen().getAction());
        assertEquals(4, ((TabLayout) activity.findViewById(R.id.tab_layout)).getSelectedTabPosition());
    }

    @Test
    public void withoutSubscriptionTheSwitchOffersToSubscribe() throws Exception {
        // Signed in, but the server reports no subscription, so the switch cannot come on.
        start();
        signIn();
        tapSwitch();
        assertFalse("the server knows no subscription", switchOn());
        assertFalse(settings().isIntelligentAssistant());
        assertFalse(settings().isSubscriptionActive());
        // Fewer than three periods: she is asked to set up her cycle first.
        assertTrue(AppDriver.dialogTexts().contains(activity.getString(R.string.ia_on_warning_1)));
        // The setup button of that warning opens the subscription screen.
        AppDriver.tapDialog(R.string.ia_on_warning_setup);
        assertEquals(Screen.SUBSCRIPTION.actionName(activity), nextScreen().getAction());

        // With two full cycles recorded, the tap still leaves the switch off and starts a
        // subscription screen again; the earlier start was already taken off the queue, so this
        // checks a new one.
        enterThreePeriods();
        tapSwitch();
        assertFalse(switchOn());
        assertEquals(Screen.SUBSCRIPTION.actionName(activity), nextScreen().getAction());
    }

    /**
     * The qualifiers fix screen size and density, so the strip and icon below are laid out the
     * same on every run.
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void subscriberTurnsTheAssistantOnSeesForecastsAndTheRobotAndTurnsItOff() throws Exception {
        start();
        enterThreePeriods();
        signIn();
        // The server now reports an active subscription, so this tap turns the switch on and the
        // profile's tier becomes PLUS.
        NetAccountClient.setSubscriptionForTest(true, false);
        tapSwitch();
        assertTrue(switchOn());
        assertTrue(settings().isIntelligentAssistant());
        assertTrue(settings().isSubscriptionActive());
        assertEquals(SubscriptionTier.PLUS, model.getProfile().getSubscriptionTier());
        // All texts of the assistant are joined once and passed as the failure message, so a
        // failed check shows what was on screen.
        String widgets = AppDriver.texts(assistant());
        assertTrue(widgets, widgets.contains(activity.getString(R.string.ia_widget_menstruation_probability) + ": "));
        assertTrue(widgets, widgets.contains(activity.getString(R.string.report_for_your_doctor_title)));
        assertTrue(widgets, widgets.contains(activity.getString(R.string.fertility_forecast_plus_title)));
        assertTrue(widgets, widgets.contains(activity.getString(R.string.symptom_forecast_plus_title)));
        // A range in the probability strip shows its dash and its end day, in an ordinary day's type.
        ViewGroup strip = (ViewGroup) find(assistant(), IAProbabilityScrollView.class).getChildAt(0);
        // The loop takes the first day whose end-day layout is visible; it has no upper bound, so
        // it relies on the strip holding at least one range.
        View range = null;
        for (int i = 0; range == null; i++) {
            View day = strip.getChildAt(i);
            range = day.findViewById(R.id.end_day_layout).getVisibility() == View.VISIBLE ? day : null;
        }
        TextView end = range.findViewById(R.id.end_day_number);
        AppDriver.assertOnScreen(range.findViewById(R.id.middle_day_layout), end);
        // The check passes when the end day has no typeface set, or one whose style is NORMAL.
        assertTrue("the end day is bold like today", end.getTypeface() == null || end.getTypeface().getStyle() == Typeface.NORMAL);
        // Beside the switch, a black settings icon leads to the subscription.
        android.widget.ImageView icon = (android.widget.ImageView) ((ViewGroup) find(assistant(), Switch.class).getParent()).getChildAt(1);
        assertEquals(new android.graphics.PorterDuffColorFilter(activity.getColor(R.color.black), android.graphics.PorterDuff.Mode.SRC_ATOP),
                icon.getColorFilter());
        icon.performClick();
        assertEquals(Screen.SUBSCRIPTION.actionName(activity), nextScreen().getAction());
        // The robot slides in and types its greeting.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        String robot = AppDriver.texts((View) activity.findViewById(R.id.robot_layout));
        assertTrue(robot, robot.startsWith(activity.getString(R.string.ia_text_hello)));
        // With cycles of 32 and 30 days, the model's length must lie above 28.
        assertTrue("cycles of 32 and 30 days: " + model.getCycleLength(), model.getCycleLength() > 28);
        // Back in the app, her cycles go to the forecast service and the robot prepares the forecast.
        AppDriver.toForeground();
        AppDriver.settle();
        JSONObject sent = new JSONObject(Outbox.readText(new File(activity.getFilesDir(), "netaccount/server.json")))
                .getJSONObject("accounts").getJSONObject(EMAIL);
        // The cycle lengths arrive oldest first and joined by commas.
        assertEquals("32,30", sent.getString("cycle_lengths"));
        // Another ten seconds lets the robot move on from its greeting to the forecast message.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        robot = AppDriver.texts((View) activity.findViewById(R.id.robot_layout));
        assertTrue(robot, robot.startsWith(activity.getString(R.string.ia_text_preparing_forecast)));

        // Turning the switch off asks first; cancelling must leave both the switch and the setting
        // on.
        tapSwitch();
        assertTrue(AppDriver.dialogTexts().contains(activity.getString(R.string.ia_off_warning_1)));
        AppDriver.tapDialog(R.string.cancel);
        assertTrue("cancel keeps it on", switchOn());
        assertTrue(settings().isIntelligentAssistant());
        // Confirming switches everything off and drops the tier to ADVANCED, after which the
        // doctor's report widget is gone.
        tapSwitch();
        AppDriver.tapDialog(R.string.yes);
        assertFalse(switchOn());
        assertFalse(settings().isIntelligentAssistant());
        assertFalse(settings().isSubscriptionActive());
        assertEquals(SubscriptionTier.ADVANCED, model.getProfile().getSubscriptionTier());
        assertFalse(AppDriver.texts(assistant()).contains(activity.getString(R.string.report_for_your_doctor_title)));
    }

    /** For cycles of 36, 26 and 27 days the forecast service answers 30: the calendar keeps it, also after a note is saved. */
    @Test
    public void theForecastServicesCycleLengthIsTheCalendars() throws Exception {
        start();
        // Four starts give cycles of 36, 26 and 27 days.
        for (int start : new int[] {-103, -67, -41, -14}) {
            model.addPeriodStart(today.plusDays(start));
        }
        AppDriver.front(main);
        signIn();
        NetAccountClient.setSubscriptionForTest(true, false);
        tapSwitch();
        AppDriver.toForeground();
        AppDriver.settle();
        // The service's 30 days, counted from the last start 14 days ago, put the next period 16
        // days from today and not 15.
        assertEquals(30, model.getCycleLength());
        assertTrue(model.isPeriodPredicted(today.plusDays(16)));
        assertFalse(model.isPeriodPredicted(today.plusDays(15)));

        // Saving a note on today's day screen must leave the service's length and the predicted
        // day as they were.
        DayDriver days = new DayDriver(main, today);
        ActivityController<NoteActivity> note = days.edit(R.id.note_button);
        ((android.widget.EditText) note.get().findViewById(R.id.note_edittext)).setText("Tired");
        days.save(note);
        assertEquals(30, model.getCycleLength());
        assertTrue(model.isPeriodPredicted(today.plusDays(16)));
    }

    /** A subscriber picks the standard forecast in Settings: she stays subscribed, the assistant on. */
    @Test
    public void aSubscriberWhoPicksTheStandardForecastStaysSubscribed() throws Exception {
        // subscribe() leaves the period forecast at PLUS before she changes it.
        subscribe();
        showTab(4);
        // On a phone each level of settings is its own screen: the cycle settings list, then the
        // forecast setting screen.
        AppDriver.tap(activity, R.string.cycle_period_length);
        ActivityController<CyclePeriodSettingListActivity> list = AppDriver.next(activity);
        AppDriver.tap(list.get(), R.string.period_forecast_setting);
        ActivityController<ForecastSettingActivity> forecast = AppDriver.next(list.get());
        AppDriver.tap(forecast.get(), R.string.standard_forecast);
        // Save is pressed in the forecast screen's menu, and its result is handed back to the list
        // screen as the system would hand it back.
        shadowOf(forecast.get()).clickMenuItem(R.id.action_save);
        AppDriver.returnResult(forecast.get(), list.get());
        assertStillSubscribedWithStandardForecast();
    }

    /** The same choice on a tablet, where the forecast editor sits in the main screen's settings pane. */
    @Test
    @Config(qualifiers = "w960dp-h600dp-large-land")
    public void aSubscriberWhoPicksTheStandardForecastOnATabletStaysSubscribed() throws Exception {
        subscribe();
        showTab(4);
        AppDriver.tapItem(activity, activity.getString(R.string.cycle_period_length));
        AppDriver.tapItem(activity, activity.getString(R.string.period_forecast_setting));
        AppDriver.tap(activity, R.string.standard_forecast);
        AppDriver.menu(activity, R.id.action_save);
        assertStillSubscribedWithStandardForecast();
    }

    /**
     * Brings a signed-in user with two full cycles and an active subscription to the switch's on
     * state; the assertion checks the period forecast, not the tier.
     */
    private void subscribe() throws Exception {
        start();
        enterThreePeriods();
        signIn();
        NetAccountClient.setSubscriptionForTest(true, false);
        tapSwitch();
        assertEquals(SubscriptionTier.PLUS, model.getProfile().getPeriodForecast());
    }

    /**
     * Choosing the standard forecast changes only the period forecast; the subscription and the
     * assistant stay on.
     */
    private void assertStillSubscribedWithStandardForecast() {
        assertEquals(SubscriptionTier.STANDARD, model.getProfile().getPeriodForecast());
        assertTrue(settings().isSubscriptionActive());
        assertTrue(settings().isIntelligentAssistant());
    }

    /**
     * Taps the view labelled with the ia_on_warning_setup text on the main screen and returns the
     * controller of the screen that tap starts.
     */
    private ActivityController<ReportToDoctorActivity> openReport() {
        AppDriver.tap(activity, R.string.ia_on_warning_setup);
        return AppDriver.next(activity);
    }

    /** Taps Send on the screen's toolbar, which shows it only while an address is typed. */
    private static void send(ReportToDoctorActivity report) {
        // The Send item is looked up on the toolbar's own menu; performIdentifierAction runs it
        // like a tap, and idle lets the posted sending work run.
        android.view.Menu menu = ((androidx.appcompat.widget.Toolbar) report.findViewById(R.id.toolbar)).getMenu();
        assertTrue(menu.findItem(R.id.action_send).isVisible());
        menu.performIdentifierAction(R.id.action_send, 0);
        AppDriver.idle();
    }

    @Test
    public void reportForTheDoctorIsMailedToTheAddressGiven() throws Exception {
        // A subscriber with two full cycles, so the report entry is on the assistant.
        start();
        enterThreePeriods();
        signIn();
        NetAccountClient.setSubscriptionForTest(true, false);
        tapSwitch();

        ReportToDoctorActivity report = openReport().get();
        // "doctor" is not a full address: sending fails with an error toast, yet the screen still
        // closes.
        AppDriver.type(report, R.id.email_edittext, "doctor");
        send(report);
        AppDriver.settle();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith(activity.getString(R.string.error_sending_email)));
        assertTrue(report.isFinishing());

        // Drains every started screen still queued, so the next openReport takes the report screen
        // it starts and not an older one.
        while (shadowOf(activity.getApplication()).getNextStartedActivity() != null) { }
        report = openReport().get();
        // The failed address is kept and offered again when the screen reopens.
        assertEquals("the address is kept", "doctor", ((android.widget.TextView) report.findViewById(R.id.email_edittext)).getText().toString());
        AppDriver.type(report, R.id.email_edittext, "doctor@clinic.example");
        send(report);
        AppDriver.settle();
        assertEquals(activity.getString(R.string.email_sent), ShadowToast.getTextOfLatestToast());
        assertTrue(report.isFinishing());
        // A successful send stores the address in the user settings.
        assertEquals("doctor@clinic.example", model.getUserSettings().getEmail());
        // The outbox is scanned for mails to the doctor; a second match fails the one-report
        // check, and no match fails the null check.
        String mail = null;
        for (String text : AppDriver.outbox()) {
            if (text.startsWith("To: doctor@clinic.example\n")) {
                assertTrue("one report", mail == null);
                mail = text;
            }
        }
        assertNotNull("the report is in the outbox", mail);
        assertTrue(mail, mail.contains("\nWEIGHT_SCALE="));
        assertTrue(mail, mail.contains("\nTEMPERATURE_SCALE="));
        assertTrue(mail, mail.contains("\nREPORT_DATE=" + today));
        // The body must hold the weight-scale, temperature-scale and report-date keys, and at
        // least one "<".
        assertTrue(mail, mail.contains("<"));

        while (shadowOf(activity.getApplication()).getNextStartedActivity() != null) { }
        report = openReport().get();
        // Send still shows for an address of blanks (send asserts that), but the stored address
        // must not change.
        AppDriver.type(report, R.id.email_edittext, "   ");
        send(report);
        assertEquals("blanks keep the address", "doctor@clinic.example", model.getUserSettings().getEmail());
    }

    @Test
    public void subscribingTakesThreeStepsAndABoughtSubscriptionTurnsPlusOn() throws Exception {
        // Signed in with two full cycles but no subscription, so the tap opens the subscription
        // screen.
        start();
        enterThreePeriods();
        signIn();
        tapSwitch();
        ActivityController<SubscriptionViewActivity> screen = AppDriver.next(activity);
        SubscriptionViewActivity subscribe = screen.get();
        AppDriver.settle();
        // Each step's text starts with its counter, "1 / 3" to "3 / 3"; settle lets step three
        // load the store's offers.
        assertTrue(AppDriver.texts(subscribe).startsWith("1 / 3\n"));
        assertTrue(AppDriver.texts(subscribe).contains(activity.getString(R.string.ia_no_popup_ads)));
        AppDriver.tap(subscribe, R.string.lbl_next);
        assertTrue(AppDriver.texts(subscribe).startsWith("2 / 3\n"));
        AppDriver.tap(subscribe, R.string.lbl_next);
        AppDriver.settle();
        String last = AppDriver.texts(subscribe);
        assertTrue(last, last.startsWith("3 / 3\n"));
        // The store offers no products in the test, so the list of offers is empty.
        assertEquals("the store offers nothing here", 0,
                ((androidx.recyclerview.widget.RecyclerView) subscribe.findViewById(R.id.recycler)).getAdapter().getItemCount());
        // Restoring with nothing bought leaves the screen open and the subscription off.
        AppDriver.tap(subscribe, R.string.lbl_restore_purchases);
        AppDriver.settle();
        assertFalse("no purchase to restore", subscribe.isFinishing());
        assertFalse(settings().isSubscriptionActive());
        // Back goes one step back, to step two, rather than closing the screen.
        subscribe.onBackPressed();
        assertTrue(AppDriver.texts(subscribe).startsWith("2 / 3\n"));
        AppDriver.tap(subscribe, R.string.lbl_next);
        AppDriver.settle();

        // The store reports a purchase (a test's own call; the billing stand-in sells nothing).
        NetAccountClient.setSubscriptionForTest(true, false);
        // The server is told of the subscription before the purchase arrives. The purchase JSON
        // names the yearly product and this app's package, with purchaseState 0 and not yet
        // acknowledged.
        Purchase bought = new Purchase("{\"orderId\":\"GPA.1\",\"packageName\":\"" + activity.getPackageName()
                + "\",\"productId\":\"intelligent_assistant_yearly\",\"purchaseTime\":1,\"purchaseState\":0,"
                + "\"purchaseToken\":\"token-1\",\"acknowledged\":false}", "");
        // The activity's private listener is reached by reflection and called with an OK result
        // and the one purchase, as the billing client would call it.
        Field listener = SubscriptionViewActivity.class.getDeclaredField("purchasesListener");
        listener.setAccessible(true);
        ((PurchasesUpdatedListener) listener.get(subscribe)).onPurchasesUpdated(
                BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build(),
                Collections.singletonList(bought));
        AppDriver.settle();
        // A bought subscription closes the screen and turns the subscription, the assistant and
        // the PLUS tier on.
        assertTrue(subscribe.isFinishing());
        assertTrue(settings().isSubscriptionActive());
        assertTrue(settings().isIntelligentAssistant());
        assertEquals(SubscriptionTier.PLUS, model.getProfile().getSubscriptionTier());
    }

    @Test
    public void anEndedSubscriptionTurnsThePlusFeaturesOff() throws Exception {
        // The subscription is active at first, as after a normal switch-on.
        start();
        enterThreePeriods();
        signIn();
        NetAccountClient.setSubscriptionForTest(true, false);
        tapSwitch();
        assertTrue(settings().isSubscriptionActive());

        // The server stops reporting it; on the next return to the foreground the app says it
        // ended, turns the assistant off and sets the period forecast back to ADVANCED.
        NetAccountClient.setSubscriptionForTest(false, false);
        AppDriver.toForeground();
        AppDriver.settle();
        assertTrue(AppDriver.dialogTexts().contains(activity.getString(R.string.ia_subscription_ended)));
        assertFalse(settings().isSubscriptionActive());
        assertFalse(settings().isIntelligentAssistant());
        assertEquals(SubscriptionTier.ADVANCED, model.getProfile().getPeriodForecast());
    }

    /** The pro-feature promotion comes once a launch to a user with three cycles; its box turns it off. */
    @Test
    public void theProFeaturePromotionShowsOnceALaunchWithAnOptOut() {
        start();
        // This start, 100 days ago, adds a 24-day cycle before the 32 and 30 days of
        // enterThreePeriods, giving three full cycles.
        model.addPeriodStart(today.plusDays(-100));
        enterThreePeriods();
        // The promotion dialog appears after a delay, so the looper's clock is moved on two
        // seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(AppDriver.dialogTexts().contains(activity.getString(R.string.intelligent_agent_description)));
        // Ticking the dialog's box before closing turns the feature promotion off in the
        // preference store.
        find(AppDriver.dialog().getWindow().getDecorView(), CheckBox.class).setChecked(true);
        AppDriver.tapDialog(R.string.close);
        assertFalse(new PreferenceStore(activity).isIntelligentAssistantFeatureActive());
    }

    /** With the weekly invite off, a week on she is offered the symptom forecast after cycles without ovulation. */
    @Test
    public void theSymptomFeaturePromotionFollowsCyclesWithoutOvulation() {
        start();
        // Starts 40, 30, 20 and 10 days ago give three full cycles of 10 days each.
        for (int days = 40; days > 0; days -= 10) {
            model.addPeriodStart(today.plusDays(-days));
        }
        AppDriver.front(main);
        PreferenceStore store = new PreferenceStore(activity);
        // The weekly invite is off and the last reminder lies eight days back; the long constant
        // keeps the millisecond arithmetic in long.
        store.setIntelligentAssistantReminderActive(false);
        store.setLastAssistantReminder(new Date(System.currentTimeMillis() - 8L * 24 * 60 * 60 * 1000));
        // Visiting tab 2 and waiting two seconds brings the symptom forecast offer.
        showTab(2);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(AppDriver.dialogTexts().contains(activity.getString(R.string.ia_symptom_probability)));
    }

    /**
     * True when any dialog shown so far is still showing and its text holds the ia_no_popup_ads
     * string of the subscription invite.
     */
    private boolean inviteShowing() {
        for (android.app.Dialog dialog : org.robolectric.shadows.ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && AppDriver.texts(dialog.getWindow().getDecorView()).contains(activity.getString(R.string.ia_no_popup_ads))) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void weeklyInviteToSubscribeWithAnOptOut() {
        start();
        enterThreePeriods();
        // This start is added after enterThreePeriods already brought the screen to the front, so
        // the screen is brought forward again.
        model.addPeriodStart(today.plusDays(-100));
        AppDriver.front(main);
        PreferenceStore store = new PreferenceStore(activity);
        // The first visit to tab 2 only stores the reminder date; visiting tab 3 must neither show
        // the invite nor move that date.
        showTab(2);
        assertFalse("the first visit only starts the week", inviteShowing());
        Date started = store.getLastAssistantReminder();
        assertNotNull(started);
        showTab(3);
        assertFalse("a week has not passed", inviteShowing());
        assertEquals(started, store.getLastAssistantReminder());

        // Moving the stored date three days earlier is enough for the next visit to tab 2 to show
        // the invite.
        store.setLastAssistantReminder(new Date(started.getTime() - 3L * 24 * 60 * 60 * 1000));
        showTab(2);
        assertTrue(inviteShowing());
        // Ticking the box and choosing setup turns the weekly reminder off and opens the
        // subscription screen.
        find(AppDriver.dialog().getWindow().getDecorView(), CheckBox.class).setChecked(true);
        AppDriver.tapDialog(R.string.ia_on_warning_setup);
        assertFalse(store.isIntelligentAssistantReminderActive());
        assertEquals(Screen.SUBSCRIPTION.actionName(activity), nextScreen().getAction());
    }
}
