/*
 * Drives the app end to end under Robolectric to check calendar sharing through the cloud: one
 * simulated phone registers two accounts, signs in as the sharer to record a period, allow sharing
 * and send an invitation, then signs out and signs in as the invitee. Each private helper performs
 * one screen step through AppDriver and then calls idle or settle, so that background requests and
 * their dialogs have finished before the next tap or assertion. The helpers depend on order:
 * register before signInWithCloud, signInWithCloud before calendars, and annInvitesBen before
 * benSignsIn. Each test builds on firstRun and the shared annInvitesBen setup.
 */
package com.dorsanex;

import static com.dorsanex.AppDriver.dialog;
import static com.dorsanex.AppDriver.dialogTexts;
import static com.dorsanex.AppDriver.firstRun;
import static com.dorsanex.AppDriver.idle;
import static com.dorsanex.AppDriver.menu;
import static com.dorsanex.AppDriver.next;
import static com.dorsanex.AppDriver.open;
import static com.dorsanex.AppDriver.tap;
import static com.dorsanex.AppDriver.texts;
import static com.dorsanex.AppDriver.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.dorsanex.model.CalendarModel;
import com.dorsanex.model2.Profile;
import com.dorsanex.model2.SimpleDate;
import com.dorsanex.storage.PreferenceStore;
import com.dorsanex.view.ProfileSwitchListView;
import com.prisalor.netaccount.NetAccountClient;
import com.prisalor.netaccount.ShareInvitation;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;


/**
 * Sharing a calendar through the cloud, between two accounts on the account server stand-in:
 * one phone signs in as the sharer, then as the invitee.
 */
@RunWith(RobolectricTestRunner.class)
public class SharingJobsTest {

    @Rule
    public final Offline offline = new Offline();

    private static final String ANN = "ann@mail.example";
    private static final String BEN = "ben@mail.example";

    /**
     * Taps the account entry on the main screen and returns the activity that tap started, so the
     * caller gets the live account screen.
     */
    private static AccountMainActivity account(MainMDActivity main) {
        tap(main, R.string.account_title);
        return AppDriver.<AccountMainActivity>next(main).get();
    }

    /**
     * Both password fields get the same value that signInWithCloud later types, so changing one of
     * these passwords means changing the other.
     */
    private static void register(AccountMainActivity account, String email) {
        tap(account, R.id.register_button, 0);
        AccountRegisterActivity register = AppDriver.<AccountRegisterActivity>next(account).get();
        type(register, R.id.register_email, email);
        type(register, R.id.register_password, "secret1");
        type(register, R.id.register_confirm_password, "secret1");
        tap(register, R.id.register_button, 0);
        // Waits for the registration request so that the confirmation dialog exists before OK is
        // tapped.
        idle();
        AppDriver.tapDialog(R.string.ok);
    }

    /** Signs in on the account screen and turns the cloud calendar on. */
    private static void signInWithCloud(AccountMainActivity account, String email) {
        type(account, R.id.login_email, email);
        type(account, R.id.login_password, "secret1");
        tap(account, R.id.login_button, 0);
        idle();
        // The cloud switch is tapped only after idle lets the login finish, and the assertion
        // below confirms that the user setting really turned on.
        tap(account, R.id.cloud_sync, 0);
        idle();
        assertTrue(account.getModel().getUserSettings().isCloudSync());
        // Finishing the account screen returns control to the main screen, where the next helper
        // starts.
        account.finish();
    }

    /** The calendar switch, opened from the main screen's toolbar. */
    private static ProfileSwitchActivity calendars(ActivityController<MainMDActivity> main) {
        // Cycles the main screen through pause and resume, as happens on returning from another
        // screen, before its toolbar menu is used.
        main.pause().resume();
        menu(main.get(), R.id.action_switch_calendar);
        ProfileSwitchActivity calendars = AppDriver.<ProfileSwitchActivity>next(main.get()).get();
        idle();
        return calendars;
    }

    private static void switchSharing(ProfileSwitchActivity calendars) {
        // ListView builds views only for visible rows, so the list scrolls to the first row, which
        // holds the share switch, and settles before the tap.
        list(calendars).setSelection(0);
        AppDriver.settle(calendars);
        // The switch toggles, so a second call turns sharing back off; the first test relies on
        // this.
        tap(calendars, R.id.profile_share_data_switch, 0);
        idle();
    }

    private static ListView list(ProfileSwitchActivity calendars) {
        return ((ProfileSwitchListView) calendars.findViewById(R.id.profile_list_view)).getListView();
    }

    /** Fills in the invitation form at the end of the list and sends it. */
    private static void invite(ProfileSwitchActivity calendars, String title, String email) {
        // The invitation form is the list's last row: with four rows, getCount() - 1 gives index
        // 3.
        list(calendars).setSelection(list(calendars).getCount() - 1);
        AppDriver.settle(calendars);
        type(calendars, R.id.profile_invite_title_edittext, title);
        type(calendars, R.id.profile_invite_email_edittext, email);
        tap(calendars, R.id.profile_invite_button, 0);
        idle();
    }

    /** Ann, with one period recorded, signs in with the cloud on, allows sharing and invites Ben. */
    private static ProfileSwitchActivity annInvitesBen(ActivityController<MainMDActivity> main) {
        // Twelve days before today, so the sharer's calendar holds one past period that the
        // invitee can later compare against.
        SimpleDate day = SimpleDate.today().plusDays(-12);
        ActivityController<CalendarDayActivity> dayScreen
                = open(new Intent(Screen.CALENDAR_DAY.actionName(main.get())).putExtra("date", day.toKey()));
        tap(dayScreen.get(), R.string.start_period);
        AccountMainActivity account = account(main.get());
        // The invitee's account is created here too, because benSignsIn later signs in with it on
        // the same phone.
        register(account, BEN);
        register(account, ANN);
        signInWithCloud(account, ANN);
        ProfileSwitchActivity calendars = calendars(main);
        switchSharing(calendars);
        invite(calendars, "From Ann", BEN);
        // The confirmation dialog appears only after idle lets the invitation request complete.
        assertTrue(dialogTexts().contains(calendars.getString(R.string.cloud_invitation_sent)));
        AppDriver.tapDialog(R.string.close);
        return calendars;
    }

    /** Ann signs out and Ben signs in with the cloud on, then opens the calendar switch and allows sharing. */
    private static ProfileSwitchActivity benSignsIn(ActivityController<MainMDActivity> main) {
        AccountMainActivity account = account(main.get());
        // A fresh account screen is opened after signing out instead of reusing the one that was
        // signed out.
        menu(account, R.id.action_sign_out);
        idle();
        account = account(main.get());
        signInWithCloud(account, BEN);
        ProfileSwitchActivity calendars = calendars(main);
        switchSharing(calendars);
        return calendars;
    }

    @Test
    public void shareACalendarInviteRevokeAndDeleteAllShares() throws Exception {
        ActivityController<MainMDActivity> main = firstRun();
        ProfileSwitchActivity calendars = annInvitesBen(main);
        assertTrue(((CompoundButton) calendars.findViewById(R.id.profile_allow_switch)).isChecked());
        // An invitation row shows its title and the invitee's address on two lines.
        assertTrue(texts(calendars).contains("From Ann\n" + BEN));
        assertTrue(AppDriver.mailsTo(BEN).contains(ANN + " shares a calendar with you."));

        // refused invitations
        invite(calendars, "", "ben-at-mail");
        assertTrue(dialogTexts().contains(calendars.getString(R.string.incorrect_email)));
        AppDriver.tapDialog(R.string.close);
        invite(calendars, "", ANN);
        assertTrue(dialogTexts().contains(calendars.getString(R.string.cloud_cant_invite_self)));
        AppDriver.tapDialog(R.string.close);
        invite(calendars, "", BEN);
        assertTrue(dialogTexts().contains(calendars.getString(R.string.cloud_invite_already)));
        AppDriver.tapDialog(R.string.close);

        // a pending invitation is revoked, after which Ben may be invited again
        tap(calendars, BEN);
        AppDriver.tapDialog(R.string.cloud_revoke);
        AppDriver.tapDialog(R.string.yes);
        idle();
        assertTrue(dialogTexts().contains(calendars.getString(R.string.cloud_share_revoked)));
        AppDriver.tapDialog(R.string.close);
        // Once revoked, the row's dialog no longer offers revoke, so cancel closes it.
        tap(calendars, BEN);
        assertFalse(dialogTexts().contains(calendars.getString(R.string.cloud_revoke)));
        AppDriver.tapDialog(R.string.cancel);
        invite(calendars, "Again", BEN);
        assertTrue(dialogTexts().contains(calendars.getString(R.string.cloud_invitation_sent)));
        AppDriver.tapDialog(R.string.close);

        // sharing off deletes all shares
        switchSharing(calendars);
        assertTrue(dialogTexts().contains(calendars.getString(R.string.cloud_all_invite_delete_warning)));
        AppDriver.tapDialog(R.string.yes);
        idle();
        // Checks both the local preference and the server, using the account token stored on the
        // phone to ask whether sharing is allowed and to list the shares.
        assertFalse(new PreferenceStore(calendars).isCloudSharingData());
        assertFalse(texts(calendars).contains(BEN));
        String token = new PreferenceStore(calendars).getAccountToken();
        assertFalse(NetAccountClient.getInstance().isSharingAllowed(calendars, token));
        for (ShareInvitation share : NetAccountClient.getInstance().getShareList(calendars, token, "W")) {
            assertTrue(share.isRevoked());
        }

        // and sharing can be turned on again
        switchSharing(calendars);
        assertTrue(new PreferenceStore(calendars).isCloudSharingData());
    }

    @Test
    public void acceptASharedCalendarAndViewItReadOnly() {
        ActivityController<MainMDActivity> main = firstRun();
        annInvitesBen(main);
        // The period start is read from the sharer's model before the accounts switch, so the
        // invitee's view of the shared calendar can be compared with it.
        SimpleDate annsPeriod = main.get().getModel().getPeriods().get(0).getStart();
        ProfileSwitchActivity calendars = benSignsIn(main);

        tap(calendars, "From Ann");
        assertTrue(dialogTexts().contains(ANN));
        AppDriver.tapDialog(R.string.cloud_accept);
        AppDriver.tapDialog(R.string.yes);
        idle();
        assertTrue(dialogTexts().contains(calendars.getString(R.string.cloud_share_accepted)));
        AppDriver.tapDialog(R.string.close);

        // A shared calendar is listed under the my_calendar label followed by the invitation title
        // in parentheses.
        String shared = calendars.getString(R.string.my_calendar) + " (From Ann)";
        tap(calendars, shared);
        idle();
        // Choosing a calendar closes the switch screen, and the main screen is then resumed so
        // that the model shows the chosen profile.
        assertTrue(calendars.isFinishing());
        main.pause().resume();
        CalendarModel model = main.get().getModel();
        Profile current = model.getCurrentProfile();
        assertFalse(current.isOwnCalendar());
        assertEquals(ANN, current.getShareEmail());
        assertEquals(annsPeriod, model.getPeriods().get(0).getStart());
        assertEquals("From Ann", ((TextView) main.get().findViewById(R.id.shared_calendar_subtitle)).getText().toString());

        // a day tap only tells whose calendar it is
        AppDriver.dayCell(main.get().getWindow().getDecorView(), annsPeriod).performClick();
        String shown = dialogTexts();
        assertTrue(shown.contains(ANN) && shown.contains(main.get().getString(R.string.cloud_shared_calendar_view_info)));
        AppDriver.idle();
        assertEquals(null, org.robolectric.Shadows.shadowOf(main.get()).getNextStartedActivity());
        AppDriver.tapDialog(R.string.close);

        // Ben leaves the shared calendar again
        calendars = calendars(main);
        tap(calendars, "From Ann");
        // After acceptance, the row's dialog offers no accept choice, only delete.
        assertFalse(dialogTexts().contains(calendars.getString(R.string.cloud_accept)));
        AppDriver.tapDialog(R.string.cloud_delete);
        AppDriver.tapDialog(R.string.yes);
        idle();
        assertTrue(model.getProfilesSharedWithMe().isEmpty());
        // Leaving the only shared calendar returns the current profile to the invitee's own
        // calendar.
        assertTrue(model.getCurrentProfile().isOwnCalendar());
    }

    @Test
    public void deleteAnInvitation() {
        ActivityController<MainMDActivity> main = firstRun();
        annInvitesBen(main);
        ProfileSwitchActivity calendars = benSignsIn(main);
        // Back on the main screen, the next sync brings Ann's invitation: the calendar switch shows "+1".
        calendars.onBackPressed();
        AppDriver.front(main);
        AppDriver.toForeground();
        AppDriver.settle();
        assertEquals("+1", AppDriver.badge(((Toolbar) main.get().findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_switch_calendar)));
        calendars = calendars(main);

        tap(calendars, "From Ann");
        // This time the invitation is deleted without being accepted, so it disappears from both
        // the list and the model.
        AppDriver.tapDialog(R.string.cloud_delete);
        AppDriver.tapDialog(R.string.yes);
        idle();
        assertTrue(dialogTexts().contains(calendars.getString(R.string.cloud_share_deleted)));
        AppDriver.tapDialog(R.string.close);
        assertFalse(texts(calendars).contains("From Ann"));
        assertTrue(main.get().getModel().getProfilesSharedWithMe().isEmpty());
    }
}
