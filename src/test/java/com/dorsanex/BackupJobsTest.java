/*
 * Exercises the backup features through the app's screens under Robolectric. It covers the SD-card
 * file backup and restore, the automatic SD-card backup on return to the main screen, the server
 * backup whose ID is mailed, and the account and backup reminder dialogs. Each test starts from
 * firstRun, records periods through the day screen, opens settings rows and drives the screens
 * they start. It then checks toasts, dialogs, files, mails and the model's periods and settings.
 * Reminders and automatic backups are triggered by pausing and resuming the main screen, after
 * dates in UserSettings or PreferenceStore are moved back to make them due.
 */
package com.dorsanex;

import static com.dorsanex.AppDriver.dialogTexts;
import static com.dorsanex.AppDriver.firstRun;
import static com.dorsanex.AppDriver.idle;
import static com.dorsanex.AppDriver.next;
import static com.dorsanex.AppDriver.open;
import static com.dorsanex.AppDriver.tap;
import static com.dorsanex.AppDriver.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;

import com.dorsanex.model.CalendarModel;
import com.dorsanex.model2.SimpleDate;
import com.dorsanex.model2.UserSettings;
import com.dorsanex.storage.PreferenceStore;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Date;

/** Backups: the SD-card file, the weekly automatic one, the e-mail backup server, the reminders. */
@RunWith(RobolectricTestRunner.class)
public class BackupJobsTest {

    @Rule
    public final Offline offline = new Offline();

    /**
     * Milliseconds in a day, held as a long so that products such as 30 * DAY do not overflow int.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;

    /**
     * The one file the SD-card backup writes and the restore reads, in the root of external
     * storage.
     */
    private static File sdBackup() {
        return new File(Environment.getExternalStorageDirectory(), "cylevia_backup.xml");
    }

    /** Marks a period start on the day screen, opened as a tap on the calendar opens it. */
    private static SimpleDate recordPeriod(Activity main, int daysAgo) {
        // The day is passed as its key in the "date" extra; the screen must close once the start
        // is marked.
        SimpleDate day = SimpleDate.today().plusDays(-daysAgo);
        ActivityController<CalendarDayActivity> screen
                = open(new Intent(Screen.CALENDAR_DAY.actionName(main)).putExtra("date", day.toKey()));
        tap(screen.get(), R.string.start_period);
        assertTrue(screen.get().isFinishing());
        return day;
    }

    /** Opens a row of the settings tab. */
    private static <T extends Activity> T setting(Activity main, int title) {
        // T comes from the caller's variable, so if the row starts another screen, the caller's
        // assignment fails with a class cast.
        tap(main, title);
        return AppDriver.<T>next(main).get();
    }

    /** Answers the screen's storage permission request as the system does when the user allows it. */
    private static void allowStorage(Activity screen) {
        // Request code 1 is expected; the grant is recorded on the application before the
        // callback, and the results array holds two grants.
        ShadowActivity.PermissionsRequest request = shadowOf(screen).getLastRequestedPermission();
        assertEquals(1, request.requestCode);
        shadowOf(AppDriver.app()).grantPermissions(request.requestedPermissions);
        screen.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        idle();
    }

    /**
     * String.valueOf turns a missing toast into "null", so startsWith and equals fail as
     * assertions instead of throwing.
     */
    private static String toast() {
        return String.valueOf(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backUpToTheSdCardAndRestoreIt() {
        MainMDActivity main = firstRun().get();
        CalendarModel model = main.getModel();
        // The period from 40 days ago is the only one in the backup.
        SimpleDate kept = recordPeriod(main, 40);

        BackupRestoreListActivity backup = setting(main, R.string.backup_data_to_sdcard);
        tap(backup, R.string.backup_data_to_sdcard);
        allowStorage(backup);
        assertEquals(backup.getString(R.string.backup_successful), toast());
        assertTrue(backup.isFinishing());
        assertTrue(sdBackup().isFile());
        assertTrue(model.getUserSettings().getLastManualBackupToSdCard() != null);

        // A second period, recorded after the backup, must disappear on restore.
        recordPeriod(main, 10);
        assertEquals(2, model.getPeriods().size());

        BackupRestoreListActivity restore = setting(main, R.string.restore_data_from_sdcard);
        tap(restore, R.string.restore_data_from_sdcard);
        assertTrue(dialogTexts().contains(restore.getString(R.string.restore_warning)));
        // Restore asks first, and the data is replaced only after the restore button in that
        // dialog is tapped.
        AppDriver.tapDialog(R.string.restore);
        idle();
        assertEquals(restore.getString(R.string.restore_successful), toast());
        assertTrue(restore.isFinishing());
        assertEquals(1, model.getPeriods().size());
        assertEquals(kept, model.getPeriods().get(0).getStart());
    }

    @Test
    public void sdCardBackupAndRestoreRefuseWhatCannotBeDone() {
        MainMDActivity main = firstRun().get();
        CalendarModel model = main.getModel();

        // nothing recorded: nothing is written
        BackupRestoreListActivity backup = setting(main, R.string.backup_data_to_sdcard);
        tap(backup, R.string.backup_data_to_sdcard);
        allowStorage(backup);
        // With no records the backup writes no file and says so.
        assertEquals(backup.getString(R.string.no_records_to_backup), toast());
        assertFalse(sdBackup().exists());

        // no backup file: the data stays
        SimpleDate day = recordPeriod(main, 20);
        // Restoring without a backup file fails with a file-not-found toast and leaves her period
        // in place.
        BackupRestoreListActivity restore = setting(main, R.string.restore_data_from_sdcard);
        tap(restore, R.string.restore_data_from_sdcard);
        AppDriver.tapDialog(R.string.restore);
        idle();
        assertTrue(toast().startsWith(restore.getString(R.string.file_not_found)));
        assertEquals(day, model.getPeriods().get(0).getStart());

        // cloud backup on (as the account screen leaves it): restore is refused before anything is asked
        UserSettings settings = model.getUserSettings();
        // With cloud sync on, restore shows a warning instead of the confirmation, and the list
        // stays open.
        settings.setCloudSync(true);
        model.updateSettings(settings, false);
        restore = setting(main, R.string.restore_data_from_sdcard);
        tap(restore, R.string.restore_data_from_sdcard);
        assertTrue(dialogTexts().contains(restore.getString(R.string.cloud_backup_restore_warning)));
        assertFalse(restore.isFinishing());
    }
    @Test
    public void weeklyAutomaticSdCardBackup() {
        ActivityController<MainMDActivity> mainScreen = firstRun();
        MainMDActivity main = mainScreen.get();
        CalendarModel model = main.getModel();
        // One recorded period, so there is something to back up.
        recordPeriod(main, 15);

        BackupRestoreListActivity backup = setting(main, R.string.backup_data_to_sdcard);
        tap(backup, R.string.automatic_backup);
        // The lambda drives the automatic-backup screen started from the list; ticking the SD-card
        // box asks for storage, which is granted before saving.
        AppDriver.<AutomaticBackupSettingActivity>forResult(backup, automatic -> {
            tap(automatic, R.id.automatic_backup_sdcard_checkbox, 0);
            allowStorage(automatic);
            AppDriver.menu(automatic, R.id.action_save);
        });
        assertTrue(backup.isFinishing());
        assertTrue(model.getUserSettings().isAutomaticBackupSdCard());

        // back on the main screen the week-old (never made) backup is made
        mainScreen.pause().resume();
        // No automatic backup was ever made, so the first resume makes one and stores when it was
        // made.
        idle();
        assertTrue(sdBackup().isFile());
        Date made = model.getUserSettings().getLastAutomaticBackupToSdCard();
        assertTrue(made != null);
        assertEquals(main.getString(R.string.backup_successful), toast());

        // within the week nothing is written again
        assertTrue(sdBackup().delete());
        // With the file deleted, a resume within the week must not write it again.
        mainScreen.pause().resume();
        idle();
        assertFalse(sdBackup().exists());

        // a week and a day later it is
        UserSettings settings = model.getUserSettings();
        // Setting the last backup eight days before the one just made makes the next resume back
        // up again, with a later date.
        settings.setLastAutomaticBackupSdCard(new Date(made.getTime() - 8 * DAY));
        model.updateSettings(settings, false);
        mainScreen.pause().resume();
        idle();
        assertTrue(sdBackup().isFile());
        assertTrue(model.getUserSettings().getLastAutomaticBackupToSdCard().after(made));

        // Reopened, the setting screen shows the label followed by the stored date's text.
        AutomaticBackupSettingActivity again = AppDriver.<AutomaticBackupSettingActivity>open(
                new Intent(Screen.AUTOMATIC_BACKUP_SETTING.actionName(main))).get();
        assertTrue(AppDriver.texts(again).contains(again.getString(R.string.last_automatic_backup_to_sdcard)
                + " " + model.getUserSettings().getLastAutomaticBackupToSdCard()));
    }

    /** The backup ID the server screen shows after a backup. */
    private static String backupId(Activity backup) {
        // Searches the dialog texts for the backup-ID label, a space and eight digits; the digits
        // are returned, and a miss fails with all the dialog text.
        String shown = dialogTexts();
        java.util.regex.Matcher id = java.util.regex.Pattern.compile(
                java.util.regex.Pattern.quote(backup.getString(R.string.backup_id)) + " (\\d{8})").matcher(shown);
        assertTrue(shown, id.find());
        return id.group(1);
    }

    /**
     * No row of the backup or restore list offers the legacy server (BackupType's lists hold only
     * the SD-card rows), so its screens are opened through the list's own methods.
     */
    @Test
    public void backUpToTheEmailServerAndRestoreWithTheMailedId() throws Exception {
        MainMDActivity main = firstRun().get();
        CalendarModel model = main.getModel();
        SimpleDate kept = recordPeriod(main, 30);
        String email = "ann@mail.example";

        BackupRestoreListActivity list = setting(main, R.string.backup_data_to_sdcard);
        list.backupToServer();
        // A one-element holder, because the lambda cannot assign a local variable.
        String[] id = new String[1];
        AppDriver.<BackupToServerActivity>forResult(list, backup -> {
            // The backup button is disabled until an address is typed, and an address not in mail
            // form is rejected with a dialog.
            assertFalse(backup.findViewById(R.id.button_backup_to_server).isEnabled());
            type(backup, R.id.email_edittext, "ann-at-mail");
            tap(backup, R.id.button_backup_to_server, 0);
            assertTrue(dialogTexts().contains(backup.getString(R.string.incorrect_email)));
            AppDriver.tapDialog(R.string.close);
            type(backup, R.id.email_edittext, email);
            tap(backup, R.id.button_backup_to_server, 0);
            id[0] = backupId(backup);
            AppDriver.tapDialog(R.string.close);
        });
        assertTrue(list.isFinishing());
        // The mail to that address carries the ID shown on screen.
        assertTrue(AppDriver.mailsTo(email).contains("Backup ID: " + id[0]));

        // Another period is added so that a restore can be seen to remove it.
        recordPeriod(main, 5);
        list = setting(main, R.string.restore_data_from_sdcard);
        list.restoreFromServer();
        RestoreFromServerActivity restore = AppDriver.<RestoreFromServerActivity>next(list).get();
        // The restore screen starts with the address used for the backup.
        assertEquals(email, ((android.widget.TextView) restore.findViewById(R.id.email_edittext)).getText().toString());

        // a wrong id restores nothing
        type(restore, R.id.backup_id_edittext, "12345678".equals(id[0]) ? "87654321" : "12345678");
        // The ID just typed is "12345678" unless that is the real one, and then "87654321", so it
        // always differs from it.
        tap(restore, R.id.button_restore_from_server, 0);
        AppDriver.tapDialog(R.string.restore);
        // The answer comes asynchronously, so the test waits for the dialog; both periods must
        // still be there.
        AppDriver.waitUntil(() -> dialogTexts().contains(restore.getString(R.string.incorrect_backup_id)));
        assertEquals(2, model.getPeriods().size());
        AppDriver.tapDialog(R.string.close);

        type(restore, R.id.backup_id_edittext, id[0]);
        tap(restore, R.id.button_restore_from_server, 0);
        AppDriver.tapDialog(R.string.restore);
        // The right ID restores the backup: the screen closes and only the period from 30 days ago
        // is left.
        AppDriver.waitUntil(restore::isFinishing);
        assertEquals(restore.getString(R.string.restore_successful), toast());
        assertEquals(1, model.getPeriods().size());
        assertEquals(kept, model.getPeriods().get(0).getStart());
    }

    @Test
    public void aLostBackupIdIsMailedAgain() throws Exception {
        MainMDActivity main = firstRun().get();
        recordPeriod(main, 30);
        BackupRestoreListActivity list = setting(main, R.string.backup_data_to_sdcard);
        list.backupToServer();
        // A backup is made so the address has an ID to recover.
        BackupToServerActivity backup = AppDriver.<BackupToServerActivity>next(list).get();
        type(backup, R.id.email_edittext, "bea@mail.example");
        tap(backup, R.id.button_backup_to_server, 0);
        String id = backupId(backup);

        list = setting(main, R.string.restore_data_from_sdcard);
        list.restoreFromServer();
        RestoreFromServerActivity restore = AppDriver.<RestoreFromServerActivity>next(list).get();
        // No address is typed in the recovery screen, so the mail reaches the backup's address
        // only if the screen starts with it.
        tap(restore, R.id.recover_button, 0);
        BackupRecoveryActivity recovery = AppDriver.<BackupRecoveryActivity>next(restore).get();
        tap(recovery, R.id.button_backup_recovery, 0);
        idle();
        assertEquals(recovery.getString(R.string.backup_id_recovery_email_sent), toast());
        assertTrue(recovery.isFinishing());
        String mails = AppDriver.mailsTo("bea@mail.example");
        assertTrue(mails, mails.contains("Your backup IDs") && mails.contains("Backup ID: " + id));

        // an address with no backup gets no mail
        tap(restore, R.id.recover_button, 0);
        // The recovery screen is opened again from the still-open restore screen.
        recovery = AppDriver.<BackupRecoveryActivity>next(restore).get();
        type(recovery, R.id.email_edittext, "cid@mail.example");
        tap(recovery, R.id.button_backup_recovery, 0);
        idle();
        assertEquals(recovery.getString(R.string.backup_recovery_not_possible), toast());
        // mailsTo gives an empty string when nothing was sent to an address.
        assertEquals("", AppDriver.mailsTo("cid@mail.example"));
    }

    /** Moves the first launch back, as if the app had been installed that many days ago. */
    private static void installedDaysAgo(CalendarModel model, int days) {
        UserSettings settings = model.getUserSettings();
        settings.setFirstLaunch(new Date(System.currentTimeMillis() - days * DAY));
        model.updateSettings(settings, false);
    }

    @Test
    public void theAccountReminderComesEveryFiveDaysUntilTurnedOff() {
        ActivityController<MainMDActivity> mainScreen = firstRun();
        MainMDActivity main = mainScreen.get();
        // Dialogs shown so far are counted, since the shadow list keeps earlier ones; an unchanged
        // count means no reminder came.
        int shown = ShadowDialog.getShownDialogs().size();
        // Four days after install is too early, and five days shows the reminder.
        installedDaysAgo(main.getModel(), 4);
        mainScreen.pause().resume();
        assertEquals(shown, ShadowDialog.getShownDialogs().size());

        installedDaysAgo(main.getModel(), 5);
        mainScreen.pause().resume();
        assertTrue(dialogTexts().contains(main.getString(R.string.account_help_1)));
        // The reminder's sign-in button opens the account screen.
        AppDriver.tapDialog(R.string.account_sign_in);
        assertEquals(Screen.ACCOUNT_MAIN.actionName(main), shadowOf(main).getNextStartedActivity().getAction());

        // shown today: not again before five more days
        shown = ShadowDialog.getShownDialogs().size();
        mainScreen.pause().resume();
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
        PreferenceStore prefs = new PreferenceStore(main);
        // A reminder date five days back makes it due again; ticking the box in the dialog turns
        // it off.
        prefs.setLastAccountReminderDate(new Date(System.currentTimeMillis() - 5 * DAY));
        mainScreen.pause().resume();
        assertTrue(dialogTexts().contains(main.getString(R.string.account_help_1)));
        AppDriver.dialog().findViewById(R.id.account_reminder_off_checkbox).performClick();
        AppDriver.tapDialog(R.string.close);

        shown = ShadowDialog.getShownDialogs().size();
        // Once it is off, even a thirty-day-old reminder date shows nothing.
        prefs.setLastAccountReminderDate(new Date(System.currentTimeMillis() - 30 * DAY));
        mainScreen.pause().resume();
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void theBackupReminderComesWhenNoBackupIsAMonthOld() {
        ActivityController<MainMDActivity> mainScreen = firstRun();
        MainMDActivity main = mainScreen.get();
        CalendarModel model = main.getModel();
        // The account reminder is turned off so its dialog cannot change the count here.
        new PreferenceStore(main).setAccountReminderActive(false);
        // Installed 30 days ago but with nothing recorded, no backup reminder comes.
        installedDaysAgo(model, 30);
        int shown = ShadowDialog.getShownDialogs().size();
        mainScreen.pause().resume();
        assertEquals("nothing recorded, nothing to back up", shown, ShadowDialog.getShownDialogs().size());

        recordPeriod(main, 40);
        mainScreen.pause().resume();
        // After a period is recorded, the resume warns that no backup is recent, and its button
        // opens the account screen.
        assertTrue(dialogTexts().contains(main.getString(R.string.acc_backup_warning_too_old)));
        AppDriver.tapDialog(R.string.make_backup_now);
        assertEquals(Screen.ACCOUNT_MAIN.actionName(main), shadowOf(main).getNextStartedActivity().getAction());

        // a backup to the SD card made today keeps it away even when the last reminder is old
        BackupRestoreListActivity backup = setting(main, R.string.backup_data_to_sdcard);
        tap(backup, R.string.backup_data_to_sdcard);
        allowStorage(backup);
        // The old reminder date is set after the backup, so only the fresh backup can keep the
        // dialog away.
        new PreferenceStore(main).setLastBackupReminderDate(new Date(System.currentTimeMillis() - 20 * DAY));
        shown = ShadowDialog.getShownDialogs().size();
        mainScreen.pause().resume();
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
    }
}
