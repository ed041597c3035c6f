/*
 * Robolectric tests that drive the account features through the screens as a user would, using the
 * AppDriver helpers to tap, type and open whatever screen the last one started. Each test first
 * sets up the account server with serverHas or the client directly. It then walks the first-run
 * wizard or the Account screen and checks dialogs, toasts, the stored login, mails in the outbox
 * and the calendar model. signedIn leaves mainScreen and main set, so later steps can reopen the
 * Account screen from that same main screen after it finishes.
 */
package com.dorsanex;

import static com.dorsanex.AppDriver.tapDialog;
import static com.dorsanex.AppDriver.dialogTexts;
import static com.dorsanex.AppDriver.menu;
import static com.dorsanex.AppDriver.next;
import static com.dorsanex.AppDriver.tap;
import static com.dorsanex.AppDriver.texts;
import static com.dorsanex.AppDriver.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorsanex.model.CalendarModel;
import com.dorsanex.model2.SimpleDate;
import com.dorsanex.model2.SubscriptionTier;
import com.dorsanex.model2.UserSettings;
import com.dorsanex.storage.PreferenceStore;
import com.prisalor.netaccount.NetAccountClient;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.ThreadPoolExecutor;
import java.util.Date;

/**
 * The account jobs: sign-in and restore in the first run, the subscription offer there, and on the
 * Account screen register, sign in, passwords, sign out and delete, help and backups to the account.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    /**
     * The one address the tests register and sign in with; signedInShown and several mail checks
     * compare against it, so the cases that use another address must not expect it on screen.
     */
    static final String EMAIL = "anna@example.org";

    /** A backup that another phone of the same account made: one calendar with one period start. */
    static final String OTHER_PHONE_BACKUP = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<WomanLog>\n"
            + "  <Profile name=\"Anna\" active=\"true\" cycleLength=\"30\" periodLength=\"6\">\n"
            + "    <Record date=\"2024-03-02\" type=\"START_PERIOD\" intValue=\"6\"/>\n"
            + "  </Profile>\n</WomanLog>\n";

    @Rule
    public final Offline offline = new Offline();

    /**
     * Runs after each test, pass or fail, so the subscription state one test gives the client does
     * not carry into the next.
     */
    @After
    public void tearDown() {
        NetAccountClient.setSubscriptionForTest(false, false);
    }

    /** Has the account server hold the account, with the backup when one is given. */
    static void serverHas(String email, String password, String backup) throws Exception {
        // The tests reach the client through getInstance, so the account created here is the one
        // the app's screens later sign in to.
        NetAccountClient server = NetAccountClient.getInstance();
        server.register(AppDriver.app(), email, password);
        // With a null backup the account stays empty; otherwise the setup signs in with its own
        // session only to upload, then logs that session out, so the app under test signs in by
        // itself later.
        if (backup != null) {
            String token = server.login(AppDriver.app(), email, password);
            server.uploadBackup(AppDriver.app(), token, backup);
            server.logout(AppDriver.app(), token);
        }
    }

    /** From the main screen: the settings tab, then its Account row. */
    static AccountMainActivity openAccount(MainMDActivity main) {
        // Index 4 is the settings tab; showTab selects it as a tap would and runs the main looper.
        AppDriver.showTab(main, 4);
        AppDriver.tapItem(main, main.getString(R.string.account_title));
        // next opens whatever the tap started last; the cast fails the test if that is not the
        // Account screen.
        return (AccountMainActivity) next(main).get();
    }

    /**
     * Clicks the button by id: the three-argument tap clicks a view by id, while the two-argument
     * one looks for a view showing a string resource's text.
     */
    static void signIn(GenericAppCompatActivity screen, String email, String password) {
        type(screen, R.id.login_email, email);
        type(screen, R.id.login_password, password);
        tap(screen, R.id.login_button, 0);
    }

    /** The main screen, reached by a new user who skipped the account. */
    ActivityController<MainMDActivity> mainScreen;
    MainMDActivity main;

    /** The Account screen, signed in by e-mail, for a user who skipped the account in the first run. */
    AccountMainActivity signedIn(String password) throws Exception {
        // The account exists on the server, with no backup, before the app is even started.
        serverHas(EMAIL, password, null);
        mainScreen = AppDriver.firstRun();
        main = mainScreen.get();
        AccountMainActivity account = openAccount(main);
        signIn(account, EMAIL, password);
        return account;
    }

    static boolean signedInShown(AccountMainActivity account) {
        // Both must hold: the signed-in layout is visible, and some text on screen equals the
        // account_user string, ": " and EMAIL joined.
        return account.findViewById(R.id.layout_signed_in).getVisibility() == View.VISIBLE
                && texts(account).contains(account.getString(R.string.account_user) + ": " + EMAIL);
    }

    /** The mail in the outbox that holds the text. */
    static String mailWith(String text) throws Exception {
        // Returns the first mail, in the order outbox() lists them, that contains the text.
        for (String mail : AppDriver.outbox()) {
            if (mail.contains(text)) {
                return mail;
            }
        }
        // Throwing AssertionError fails the test with the missing text in its message.
        throw new AssertionError("no mail holds " + text);
    }

    @Test
    public void signInDuringTheFirstRunAndRestoreTheAccountBackup() throws Exception {
        // Another phone's backup is on the server, so after sign-in the wizard's backup list holds
        // exactly that one entry.
        serverHas(EMAIL, "secret1", OTHER_PHONE_BACKUP);
        FirstRunActivity wizard = AppDriver.welcome().get();
        tap(wizard, R.string.lbl_have_account);
        signIn(wizard, EMAIL, "secret1");
        // Position 0 is the only backup serverHas uploaded.
        AppDriver.tapItem(wizard, ((ListView) wizard.findViewById(R.id.backup_listview)).getItemAtPosition(0));
        tap(wizard, R.string.perform_restore);
        // Restoring asks for confirmation first; yes loads the backup into the app before the
        // wizard goes on.
        tapDialog(R.string.yes);
        assertTrue(texts(wizard).contains(wizard.getString(R.string.restore_successful)));
        // The remaining wizard steps and the subscription offer are passed, declining with
        // continue free.
        tap(wizard, R.string.lbl_next);
        tap(wizard, R.string.lbl_start);
        tap(wizard, R.string.lbl_continue_free);

        // The main screen the wizard starts holds the restored profile and period start, and the
        // preference store keeps the signed-in address.
        CalendarModel model = ((MainMDActivity) next(wizard).get()).getModel();
        assertEquals("Anna", model.getCurrentProfile().getName());
        assertTrue(model.isPeriodStart(SimpleDate.parse("2024-03-02")));
        assertEquals(EMAIL, new PreferenceStore(wizard).getAccountLogin());
    }

    @Test
    public void subscribingInTheFirstRunEndsNotSubscribed() {
        FirstRunActivity wizard = AppDriver.welcome().get();
        // A new user registers from the wizard: the register screen it starts is filled and sent,
        // and the created-account dialog is closed with OK. The user then signs in back on the
        // wizard with the same address and password.
        tap(wizard, R.string.lbl_new_user);
        tap(wizard, R.id.register_button, 0);
        AccountRegisterActivity register = (AccountRegisterActivity) next(wizard).get();
        type(register, R.id.register_email, EMAIL);
        type(register, R.id.register_password, "secret1");
        type(register, R.id.register_confirm_password, "secret1");
        tap(register, R.id.register_button, 0);
        tapDialog(R.string.ok);
        signIn(wizard, EMAIL, "secret1");
        // Three Next taps lead past sign-in to the subscription offer step.
        tap(wizard, R.string.lbl_next);
        tap(wizard, R.string.lbl_next);
        tap(wizard, R.string.lbl_next);

        // The billing service offers no subscription here, and there is no purchase to restore.
        assertEquals(0, ((RecyclerView) wizard.findViewById(R.id.recycler)).getAdapter().getItemCount());
        // Restoring purchases finds nothing and must not finish the wizard.
        tap(wizard, R.string.lbl_restore_purchases);
        assertFalse(wizard.isFinishing());
        tap(wizard, R.string.lbl_continue_free);
        // Declining leaves the free edition: the intelligent assistant is off and the tier is not
        // PLUS.
        MainMDActivity main = (MainMDActivity) next(wizard).get();
        assertFalse(main.getModel().getUserSettings().isIntelligentAssistant());
        assertFalse(main.getModel().getCurrentProfile().getSubscriptionTier() == SubscriptionTier.PLUS);
    }

    @Test
    public void anAccountThatHasTheSubscriptionSkipsTheOffer() throws Exception {
        // Marks the account as subscribed for this test only; tearDown puts it back.
        NetAccountClient.setSubscriptionForTest(true, false);
        serverHas(EMAIL, "secret1", null);
        FirstRunActivity wizard = AppDriver.welcome().get();
        tap(wizard, R.string.lbl_have_account);
        signIn(wizard, EMAIL, "secret1");
        // With the subscription, the same three Next taps end the wizard without a continue-free
        // tap. The screen it starts is already the main screen, with the assistant on and the PLUS
        // tier.
        tap(wizard, R.string.lbl_next);
        tap(wizard, R.string.lbl_next);
        tap(wizard, R.string.lbl_next);

        MainMDActivity main = (MainMDActivity) next(wizard).get();
        assertTrue(main.getModel().getUserSettings().isIntelligentAssistant());
        assertEquals(SubscriptionTier.PLUS, main.getModel().getCurrentProfile().getSubscriptionTier());
    }

    @Test
    public void firstRunSignInErrors() throws Exception {
        serverHas(EMAIL, "secret1", null);
        FirstRunActivity wizard = AppDriver.welcome().get();
        tap(wizard, R.string.lbl_have_account);
        // Each error dialog is closed before the next try, since dialogTexts and tapDialog act on
        // the topmost showing dialog.
        signIn(wizard, EMAIL, "wrong-password");
        assertTrue(dialogTexts().contains(wizard.getString(R.string.acc_signin_wrong_pass)));
        tapDialog(R.string.close);
        // An address that is not one gets the incorrect e-mail dialog.
        signIn(wizard, "not an address", "secret1");
        assertTrue(dialogTexts().contains(wizard.getString(R.string.incorrect_email)));
        tapDialog(R.string.close);
        // Neither failure stores a login, and the wizard stays on its sign-in step.
        assertEquals("", new PreferenceStore(wizard).getAccountLogin());
        assertTrue(texts(wizard).contains(wizard.getString(R.string.account_sign_in_info)));

        // An account made with Google has no password yet: the wizard offers to reset it.
        NetAccountClient.getInstance().registerWithGoogle(wizard, "bea@example.org", "google-id-token");
        // Signing in to that account with a password brings a dialog whose reset button sends a
        // new-password mail to that address.
        signIn(wizard, "bea@example.org", "secret1");
        tapDialog(R.string.account_password_restore);
        assertTrue(dialogTexts().contains(wizard.getString(R.string.account_password_restore_check)));
        assertTrue(mailWith("new password").startsWith("To: bea@example.org"));
    }

    @Test
    public void registerAnAccount() throws Exception {
        // firstRun skips the account, so the Account screen opens signed out.
        AccountMainActivity account = openAccount(AppDriver.firstRun().get());
        tap(account, R.id.register_button, 0);
        AccountRegisterActivity register = (AccountRegisterActivity) next(account).get();
        type(register, R.id.register_email, EMAIL);
        type(register, R.id.register_password, "secret1");
        type(register, R.id.register_confirm_password, "secret1");
        tap(register, R.id.register_button, 0);
        assertTrue(dialogTexts().contains(register.getString(R.string.account_created_info)));
        // OK on the created dialog finishes the register screen, and a confirming mail goes to the
        // address.
        tapDialog(R.string.ok);
        assertTrue(register.isFinishing());
        assertTrue(mailWith("has been created").startsWith("To: " + EMAIL));

        // The Account screen stays open behind the finished register screen, so sign-in happens
        // there.
        signIn(account, EMAIL, "secret1");
        assertTrue(signedInShown(account));
    }

    @Test
    public void registrationRefusesBadInput() throws Exception {
        // EMAIL is taken beforehand so that the last attempt meets the existing-address check.
        serverHas(EMAIL, "secret1", null);
        AccountMainActivity account = openAccount(AppDriver.firstRun().get());
        tap(account, R.id.register_button, 0);
        AccountRegisterActivity register = (AccountRegisterActivity) next(account).get();
        type(register, R.id.register_email, "bea@example.org");
        type(register, R.id.register_password, "secret1");
        // The refusals come in this order: a mismatched confirmation, then a three-character
        // password, then an address already registered; each error leaves the form open for the
        // next try.
        type(register, R.id.register_confirm_password, "secret2");
        tap(register, R.id.register_button, 0);
        assertTrue(dialogTexts().contains(register.getString(R.string.passwords_do_not_match)));
        tapDialog(R.string.close);
        type(register, R.id.register_password, "abc");
        type(register, R.id.register_confirm_password, "abc");
        tap(register, R.id.register_button, 0);
        assertTrue(dialogTexts().contains(register.getString(R.string.acc_err_pass_too_short)));
        tapDialog(R.string.close);
        // The taken address is typed only now, with a valid matching password, so no other check
        // can refuse it first.
        type(register, R.id.register_email, EMAIL);
        type(register, R.id.register_password, "secret2");
        type(register, R.id.register_confirm_password, "secret2");
        tap(register, R.id.register_button, 0);
        assertTrue(dialogTexts().contains(register.getString(R.string.acc_signup_email_exists)));
        tapDialog(R.string.close);
        assertFalse(register.isFinishing());
    }

    @Test
    public void signInByEmail() throws Exception {
        // Besides the signed-in layout, sign-in stores the address in the model's user settings
        // and shows an authenticated toast.
        AccountMainActivity account = signedIn("secret1");
        assertTrue(signedInShown(account));
        assertEquals(EMAIL, account.getModel().getUserSettings().getEmail());
        assertEquals(account.getString(R.string.account_authenticated), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void signInErrorsAndCancelledProviders() throws Exception {
        serverHas(EMAIL, "secret1", null);
        AccountMainActivity account = openAccount(AppDriver.firstRun().get());
        signIn(account, EMAIL, "wrong-password");
        assertTrue(dialogTexts().contains(account.getString(R.string.acc_signin_wrong_pass)));
        tapDialog(R.string.close);
        // An address the server does not know gets the account-does-not-exist dialog, not the
        // wrong-password one.
        signIn(account, "bea@example.org", "secret1");
        assertTrue(dialogTexts().contains(account.getString(R.string.account_doesnt_exist)));
        tapDialog(R.string.close);

        // Google sign-in ends cancelled, and so does Facebook: the screen stays signed out.
        ((ViewGroup) account.findViewById(R.id.sign_in_button)).getChildAt(0).performClick();
        // Opens the sign-in screen the Account screen started for a result, cancels it, and hands
        // the cancelled result back to the Account screen.
        AppDriver.cancelGoogleSignIn(account);
        // After the Facebook button too, the not-authorized layout is still shown and no login is
        // stored.
        tap(account, R.id.facebook_login_button, 0);
        assertEquals(View.VISIBLE, account.findViewById(R.id.layout_not_authorized).getVisibility());
        assertEquals("", new PreferenceStore(account).getAccountLogin());
    }

    @Test
    public void resetAForgottenPassword() throws Exception {
        serverHas(EMAIL, "secret1", null);
        AccountMainActivity account = openAccount(AppDriver.firstRun().get());
        tap(account, R.id.forgot_button, 0);
        AccountForgotPasswordActivity forgot = (AccountForgotPasswordActivity) next(account).get();
        type(forgot, R.id.forgot_email, EMAIL);
        tap(forgot, R.id.forgot_button, 0);
        // The forgot screen confirms with a dialog; OK finishes it.
        assertTrue(dialogTexts().contains(forgot.getString(R.string.account_password_restore_check)));
        tapDialog(R.string.ok);
        assertTrue(forgot.isFinishing());

        String mail = mailWith("new password");
        // Takes everything after the first ": " that follows the first "password" in the mail,
        // trimmed. If the mail ended "new password: k7Qx\n", the result is "k7Qx", so the password
        // must be the last text of the mail.
        String password = mail.substring(mail.indexOf(": ", mail.indexOf("password")) + 2).trim();
        // The old password is refused now; its error dialog is closed before signing in with the
        // mailed one.
        signIn(account, EMAIL, "secret1");
        tapDialog(R.string.close);
        signIn(account, EMAIL, password);
        assertTrue(signedInShown(account));
    }

    @Test
    public void changeThePassword() throws Exception {
        AccountMainActivity account = signedIn("secret1");
        menu(account, R.id.action_change_password);
        AccountChangePasswordActivity change = (AccountChangePasswordActivity) next(account).get();
        type(change, R.id.account_password, "secret2");
        type(change, R.id.account_confirm_password, "secret2");
        // The changed password is confirmed by a toast, and the change screen finishes.
        tap(change, R.id.change_button, 0);
        assertEquals(change.getString(R.string.account_password_changed_info), ShadowToast.getTextOfLatestToast());
        assertTrue(change.isFinishing());

        // Signing out finishes the Account screen, so a new one is opened from the main screen
        // kept by signedIn. There the old password is refused and the new one signs in.
        menu(account, R.id.action_sign_out);
        account = openAccount(main);
        signIn(account, EMAIL, "secret1");
        tapDialog(R.string.close);
        signIn(account, EMAIL, "secret2");
        assertTrue(signedInShown(account));
    }

    @Test
    public void signOutAndDeleteTheAccount() throws Exception {
        AccountMainActivity account = signedIn("secret1");
        // Signing out finishes the screen and clears the stored login at once.
        menu(account, R.id.action_sign_out);
        assertTrue(account.isFinishing());
        assertEquals("", new PreferenceStore(account).getAccountLogin());

        account = openAccount(main);
        assertEquals(View.VISIBLE, account.findViewById(R.id.layout_not_authorized).getVisibility());
        signIn(account, EMAIL, "secret1");
        // Deleting asks with a warning; yes deletes the account, toasts and finishes the screen. A
        // later sign-in then reports that the account does not exist.
        menu(account, R.id.action_delete_account);
        assertTrue(dialogTexts().contains(account.getString(R.string.account_delete_warning_2)));
        tapDialog(R.string.yes);
        assertEquals(account.getString(R.string.account_deleted_confirmation), ShadowToast.getTextOfLatestToast());
        assertTrue(account.isFinishing());

        account = openAccount(main);
        signIn(account, EMAIL, "secret1");
        assertTrue(dialogTexts().contains(account.getString(R.string.account_doesnt_exist)));
    }

    @Test
    public void readTheAccountHelp() {
        AccountMainActivity account = openAccount(AppDriver.firstRun().get());
        menu(account, R.id.action_show_account_help);
        AccountHelpActivity help = (AccountHelpActivity) next(account).get();
        // "1) " is matched as a substring of all the help's texts joined by newlines.
        assertTrue(texts(help).contains("1) "));
        assertTrue(texts(help).contains(help.getString(R.string.account_automatic_backup_limit)));
        // The help has its own words, not the sign-in screen's or the backup question, and tells how many backups are kept.
        assertFalse(texts(help), texts(help).contains(help.getString(R.string.account_sign_in_info)));
        assertFalse(texts(help), texts(help).contains(help.getString(R.string.account_backup_question)));
        // The automatic-backup text must hold a digit somewhere and end with the delete-old info
        // string.
        String automatic = ((TextView) help.findViewById(R.id.automatic_backup)).getText().toString();
        assertTrue(automatic.matches(".*\\d.*"));
        // Nothing deletes a backup by itself: the help says what the full account's error says.
        assertTrue(automatic, automatic.endsWith(help.getString(R.string.account_backup_delete_old_info)));
    }

    @Test
    public void backUpToTheAccountThenListRestoreAndDelete() throws Exception {
        AccountMainActivity account = signedIn("secret1");
        CalendarModel model = account.getModel();
        SimpleDate day = SimpleDate.parse("2024-03-02");
        // Adding one period start on the model gives one record. The backup question therefore
        // shows the record-number string with "1" in place of %s, and the new row reads ", 1
        // record(s), ".
        model.addPeriodStart(day);
        tap(account, R.id.backup_button, 0);
        assertTrue(dialogTexts().contains(account.getString(R.string.account_backup_question)));
        assertTrue(dialogTexts(), dialogTexts().contains(account.getString(R.string.account_backup_record_number).replace("%s", "1")));
        tapDialog(R.string.ok);
        assertEquals(account.getString(R.string.backup_successful), ShadowToast.getTextOfLatestToast());
        // The list of account backups now holds only the one just made.
        ListView backups = account.findViewById(R.id.account_info_listview);
        assertEquals(1, backups.getAdapter().getCount());
        assertTrue(texts(backups), texts(backups).contains(", 1 record(s), "));

        // The record is removed and then restored from the first, and only, backup by choosing
        // Restore and confirming.
        model.removePeriodStart(day);
        AppDriver.tapItem(account, ((ListView) account.findViewById(R.id.account_info_listview)).getItemAtPosition(0));
        tapDialog(R.string.restore);
        tapDialog(R.string.yes);
        assertEquals(account.getString(R.string.restore_successful), ShadowToast.getTextOfLatestToast());
        assertTrue(account.getModel().isPeriodStart(day));

        // The same row is deleted this time; backups still refers to the same ListView, so its
        // adapter count drops to 0.
        AppDriver.tapItem(account, ((ListView) account.findViewById(R.id.account_info_listview)).getItemAtPosition(0));
        tapDialog(R.string.account_delete_backup);
        tapDialog(R.string.yes);
        assertEquals(0, backups.getAdapter().getCount());
    }

    @Test
    public void backupRules() throws Exception {
        AccountMainActivity account = signedIn("secret1");
        tap(account, R.id.backup_button, 0);
        // With no records, backing up stops at a toast without asking.
        assertEquals(account.getString(R.string.no_records_to_backup), ShadowToast.getTextOfLatestToast());

        // Without a subscription the account keeps at most ten backups of the app.
        account.getModel().addPeriodStart(SimpleDate.parse("2024-03-02"));
        // The session token the app saved at sign-in lets the test upload ten backups straight to
        // the server.
        String token = new PreferenceStore(account).getAccountToken();
        for (int i = 0; i < 10; i++) {
            NetAccountClient.getInstance().uploadBackup(account, token, OTHER_PHONE_BACKUP);
        }
        // A backup by the app on top of those ten is refused after OK: the dialog shows the
        // max-count string followed by " 10".
        tap(account, R.id.backup_button, 0);
        tapDialog(R.string.ok);
        assertTrue(dialogTexts().contains(account.getString(R.string.account_backup_max_count) + " 10"));
    }

    /** A week after the last backup, the main screen backs up to the account when it resumes. */
    @Test
    public void weeklyAutomaticBackupToTheAccount() throws Exception {
        AccountMainActivity account = signedIn("secret1");
        CalendarModel model = account.getModel();
        model.addPeriodStart(SimpleDate.parse("2024-03-02"));
        // Switching automatic backup on asks for confirmation; yes stores it in the settings, and
        // navigating up leaves the Account screen.
        tap(account, R.id.automatic_backup, 0);
        tapDialog(R.string.yes);
        assertTrue(model.getUserSettings().isAutomaticBackupAccount());
        account.onSupportNavigateUp();

        // Pausing and resuming the main screen, then running what it posts, triggers its check;
        // before the date is moved back, no backup is made.
        mainScreen.pause().resume();
        AppDriver.idle();
        assertEquals(0, NetAccountClient.getInstance().getBackups(account, new PreferenceStore(account).getAccountToken(), false).size());

        UserSettings settings = model.getUserSettings();
        // The date moves back 8 × 24 × 60 × 60 × 1000 = 691,200,000 ms, past one week. The next
        // resume makes a backup and sets the date to now, checked within 60,000 ms.
        settings.setLastAccountBackupDate(new Date(System.currentTimeMillis() - 8L * 24 * 60 * 60 * 1000));
        model.updateSettings(settings, false);
        mainScreen.pause().resume();
        AppDriver.idle();
        account = openAccount(main);
        assertEquals(1, ((ListView) account.findViewById(R.id.account_info_listview)).getAdapter().getCount());
        assertTrue(System.currentTimeMillis() - model.getUserSettings().getLastAccountBackupDate().getTime() < 60000);
    }

    @Test
    public void automaticBackupOnAnEndedSessionAsksToSignInAgain() throws Exception {
        AccountMainActivity account = signedIn("secret1");
        CalendarModel model = account.getModel();
        model.addPeriodStart(SimpleDate.parse("2024-03-02"));
        tap(account, R.id.automatic_backup, 0);
        tapDialog(R.string.yes);
        account.onSupportNavigateUp();

        // Ending the app's session on the server leaves the app holding a token the server no
        // longer accepts.
        NetAccountClient.getInstance().logout(account, new PreferenceStore(account).getAccountToken());
        UserSettings settings = model.getUserSettings();
        settings.setLastAccountBackupDate(new Date(System.currentTimeMillis() - 8L * 24 * 60 * 60 * 1000));
        model.updateSettings(settings, false);
        // The resume tries the overdue backup, which fails; its dialog shows both the not-possible
        // and the session-expired messages.
        mainScreen.pause().resume();
        AppDriver.idle();
        assertTrue(dialogTexts().contains(main.getString(R.string.acc_automatic_backup_notpossible)));
        assertTrue(dialogTexts().contains(main.getString(R.string.acc_session_expired)));
        // The date must still be older than 7 × 24 × 60 × 60 × 1000 = 604,800,000 ms, so the
        // failure did not set it to now.
        assertTrue("a failed backup is not counted as made",
                model.getUserSettings().getLastAccountBackupDate().getTime() < System.currentTimeMillis() - 7L * 24 * 60 * 60 * 1000);
        // The dialog's sign-in button opens the Account screen from the main screen, which shows
        // it signed out.
        tapDialog(R.string.account_sign_in);
        account = (AccountMainActivity) next(main).get();
        assertEquals(View.VISIBLE, account.findViewById(R.id.layout_not_authorized).getVisibility());
    }

    /** On a tablet the Account screen and its password form sit in the settings pane of the main screen. */
    @Test
    @Config(qualifiers = "w960dp-h600dp-large-land")
    public void changeThePasswordOnATablet() throws Exception {
        // The qualifiers give a large landscape 960 by 600 dp screen. There the Account screen
        // opens inside the main screen, so every tap, type and menu call targets main.
        serverHas(EMAIL, "secret1", null);
        main = AppDriver.firstRun().get();
        AppDriver.showTab(main, 4);
        AppDriver.tapItem(main, main.getString(R.string.account_title));
        signIn(main, EMAIL, "secret1");
        assertTrue(texts(main).contains(main.getString(R.string.account_user) + ": " + EMAIL));
        menu(main, R.id.action_change_password);
        type(main, R.id.account_password, "secret2");
        type(main, R.id.account_confirm_password, "secret2");
        tap(main, R.id.change_button, 0);
        assertEquals(main.getString(R.string.account_password_changed_info), ShadowToast.getTextOfLatestToast());

        // The session goes on: the next call to the account server is answered.
        main.getModel().addPeriodStart(SimpleDate.parse("2024-03-02"));
        // A backup after the change succeeds with the session the app already had.
        tap(main, R.id.backup_button, 0);
        tapDialog(R.string.ok);
        assertEquals(main.getString(R.string.backup_successful), ShadowToast.getTextOfLatestToast());
    }

    /** On a tablet the register form sits in the main screen; the main screen may go while the server answers. */
    @Test
    @Config(qualifiers = "w960dp-h600dp-large-land")
    public void registeringOnATabletWhileTheScreenGoes() throws Exception {
        mainScreen = AppDriver.firstRun();
        main = mainScreen.get();
        AppDriver.showTab(main, 4);
        AppDriver.tapItem(main, main.getString(R.string.account_title));
        tap(main, R.id.register_button, 0);
        type(main, R.id.register_email, EMAIL);
        type(main, R.id.register_password, "secret1");
        type(main, R.id.register_confirm_password, "secret1");
        // Letting earlier background tasks end first means the completed-task count read next
        // changes only for the registration.
        AppDriver.settle();
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        long done = pool.getCompletedTaskCount();
        // Reached through the register fragment's own view, because main.findViewById could return
        // the Account pane's button with the same id, which the earlier tap used.
        main.getSupportFragmentManager().findFragmentByTag("ACCOUNT_REGISTER_TAG").getView()
                .findViewById(R.id.register_button).performClick();
        // The server has answered before the screen goes; the answer waits for the main thread.
        for (int i = 0; i < 1000 && pool.getCompletedTaskCount() == done; i++) {
            // Polls every 10 ms, at most 1000 times (about 10 seconds), until the pool reports one
            // more completed task.
            Thread.sleep(10);
        }
        // The main screen is destroyed while the server's answer still waits on the main thread.
        // settle then runs that answer against the gone screen, and the mail shows the
        // registration went through.
        mainScreen.pause().stop().destroy();
        AppDriver.settle();
        assertTrue(mailWith("has been created").startsWith("To: " + EMAIL));
    }
}
