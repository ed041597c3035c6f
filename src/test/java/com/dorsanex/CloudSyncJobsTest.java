/*
 * Robolectric tests of the cloud sync switch on the account screen, run against the
 * NetAccountClient singleton with the Offline rule applied to every test. setUp starts the process
 * lifecycle, creates the account on the server through AccountJobsTest.serverHas, opens the main
 * screen and enters a March period start, and tearDown ends the lifecycle. Each test signs in
 * through signedIn(), or logs in to the server directly to push, delete or create cloud data. It
 * then checks the model, the account views and what cloudChanges() reads back.
 */
package com.dorsanex;

import static com.dorsanex.AccountJobsTest.EMAIL;
import static com.dorsanex.AppDriver.tapDialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.ListView;

import com.dorsanex.model.CalendarModel;
import com.dorsanex.model2.Record;
import com.dorsanex.model2.SimpleDate;
import com.dorsanex.model2.TrackableItem;
import com.dorsanex.storage.PreferenceStore;
import com.dorsanex.sync.XmlDiffBuilder;
import com.prisalor.netaccount.AgreementDocument;
import com.prisalor.netaccount.NetAccountClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

/** Cloud sync of the Account screen: on, the changes of this phone and another one, and off. */
@RunWith(RobolectricTestRunner.class)
public class CloudSyncJobsTest {

    /**
     * Fixed dates, so their toString forms can be searched for in the change data the server
     * returns.
     */
    static final SimpleDate MARCH = SimpleDate.parse("2024-03-02");
    static final SimpleDate APRIL = SimpleDate.parse("2024-04-01");
    static final SimpleDate MAY = SimpleDate.parse("2024-05-01");

    @Rule
    public final Offline offline = new Offline();

    ActivityController<MainMDActivity> mainScreen;
    MainMDActivity main;
    CalendarModel model;

    @Before
    public void setUp() throws Exception {
        AppDriver.startProcessLifecycle();
        // The account must exist on the server before any sign-in in a test.
        AccountJobsTest.serverHas(EMAIL, "secret1", null);
        mainScreen = AppDriver.firstRun();
        main = mainScreen.get();
        model = main.getModel();
        // Entered before sync is turned on, so the cloud calendar starts out holding this period.
        model.addPeriodStart(MARCH);
    }

    @After
    public void tearDown() {
        AppDriver.endProcessLifecycle();
    }

    AccountMainActivity signedIn() {
        AccountMainActivity account = AccountJobsTest.openAccount(main);
        AccountJobsTest.signIn(account, EMAIL, "secret1");
        return account;
    }

    /** The changes of the account's cloud calendar, as another phone of the account reads them. */
    @SuppressWarnings("unchecked")
    static List<AgreementDocument> cloudChanges() throws Exception {
        NetAccountClient server = NetAccountClient.getInstance();
        String token = server.login(AppDriver.app(), EMAIL, "secret1");
        // The "changes" entry of the returned map is cast without a check, so a wrong element type
        // only fails where an element is used.
        return (List<AgreementDocument>) server.fetchChanges(AppDriver.app(), token, null, "W", 0, false).get("changes");
    }

    @Test
    public void cloudSyncOnPullsAndPushesChangesAndOffKeepsACopy() throws Exception {
        AccountMainActivity account = signedIn();
        AppDriver.tap(account, R.id.cloud_sync, 0);
        assertTrue(model.getUserSettings().isCloudSyncEnabled());
        // While sync is on, the automatic backup row is hidden.
        assertEquals(View.GONE, account.findViewById(R.id.automatic_backup).getVisibility());
        // Turning sync on leaves a single change, the initial calendar, which holds the March
        // period.
        assertEquals(1, cloudChanges().size());
        assertTrue(cloudChanges().get(0).getData().contains(MARCH.toString()));

        // A period entered on this phone, and one that another phone of the account sent to the
        // cloud calendar, are exchanged when the user comes back to the app.
        model.addPeriodStart(APRIL);
        NetAccountClient server = NetAccountClient.getInstance();
        String token = server.login(AppDriver.app(), EMAIL, "secret1");
        Record may = new Record();
        may.setDate(MAY);
        may.setType(TrackableItem.START_PERIOD);
        may.setIntValue(5);
        // Pushes a May period start for this profile's cloud id, sent under a different device
        // name, as another phone of the account would.
        server.pushChange(AppDriver.app(), token, XmlDiffBuilder.recordDiff(true, may, model.getCurrentProfile().getCloudId()),
                "Record added", "Record added", "W", "1", "3", MARCH.toString(), MAY.toString(), "0", "1", "1", "other-phone-1");
        account.onSupportNavigateUp();
        AppDriver.leaveAndComeBack(mainScreen);
        assertTrue(main.getModel().isPeriodStart(MAY));
        List<AgreementDocument> changes = cloudChanges();
        // The three changes are the initial calendar, the May change pushed above, and April from
        // this phone, which comes last.
        assertEquals(3, changes.size());
        assertTrue(changes.get(2).getData().contains(APRIL.toString()));

        // Off: the cloud calendar goes, and a backup copy of the data stays on the account.
        account = AccountJobsTest.openAccount(main);
        AppDriver.tap(account, R.id.cloud_sync, 0);
        // Turning sync off asks for confirmation first, and the answer is yes.
        tapDialog(R.string.yes);
        assertFalse(model.getUserSettings().isCloudSyncEnabled());
        assertEquals(View.VISIBLE, account.findViewById(R.id.automatic_backup).getVisibility());
        assertEquals(1, ((ListView) account.findViewById(R.id.account_info_listview)).getAdapter().getCount());
        assertEquals("", server.checkBackup(AppDriver.app(), token, "W"));
    }

    @Test
    public void offKeepsACopyWhenAnotherPhoneRemovedTheCloudCalendar() throws Exception {
        AccountMainActivity account = signedIn();
        AppDriver.tap(account, R.id.cloud_sync, 0);
        NetAccountClient server = NetAccountClient.getInstance();
        // The cloud calendar is deleted on the server behind the app's back, as another phone
        // could do, before sync is turned off here.
        server.deleteDocument(AppDriver.app(), server.login(AppDriver.app(), EMAIL, "secret1"), "W");

        AppDriver.tap(account, R.id.cloud_sync, 0);
        tapDialog(R.string.yes);
        assertFalse(model.getUserSettings().isCloudSyncEnabled());
        assertEquals(1, ((ListView) account.findViewById(R.id.account_info_listview)).getAdapter().getCount());
    }

    @Test
    public void anAccountWithACloudCalendarAsksBeforeReplacingTheData() throws Exception {
        NetAccountClient server = NetAccountClient.getInstance();
        String token = server.login(AppDriver.app(), EMAIL, "secret1");
        // The cloud calendar is built from another phone's backup with its March date replaced by
        // May, so it differs from the local March data.
        server.createCloudDocument(AppDriver.app(), token, AccountJobsTest.OTHER_PHONE_BACKUP.replace(MARCH.toString(), MAY.toString()),
                "W", "1", "1", MAY.toString(), MAY.toString());
        AccountMainActivity account = signedIn();
        AppDriver.tap(account, R.id.cloud_sync, 0);
        // Answering no leaves sync off and the switch unchecked.
        tapDialog(R.string.no);
        assertFalse(model.getUserSettings().isCloudSyncEnabled());
        assertFalse(((CompoundButton) account.findViewById(R.id.cloud_sync)).isChecked());

        AppDriver.tap(account, R.id.cloud_sync, 0);
        tapDialog(R.string.yes);
        assertTrue(model.getUserSettings().isCloudSyncEnabled());
        account.onSupportNavigateUp();
        AppDriver.leaveAndComeBack(mainScreen);
        // After yes, the local data is replaced by the cloud calendar: its profile name and its
        // May period come in, and the local March period is gone.
        assertEquals("Anna", main.getModel().getCurrentProfile().getName());
        assertTrue(main.getModel().isPeriodStart(MAY));
        assertFalse(main.getModel().isPeriodStart(MARCH));
    }

    @Test
    public void cloudSyncOnAnEndedSessionSignsOut() throws Exception {
        AccountMainActivity account = signedIn();
        // The stored token is logged out on the server, so the next sync attempt finds the session
        // ended.
        NetAccountClient.getInstance().logout(account, new PreferenceStore(account).getAccountToken());
        AppDriver.tap(account, R.id.cloud_sync, 0);
        assertFalse(model.getUserSettings().isCloudSyncEnabled());
        assertTrue(AppDriver.dialogTexts().contains(account.getString(R.string.acc_session_expired)));
        tapDialog(R.string.close);
        // After the dialog closes, the stored login is cleared and the not-signed-in layout is
        // shown.
        assertEquals("", new PreferenceStore(account).getAccountLogin());
        assertEquals(View.VISIBLE, account.findViewById(R.id.layout_not_authorized).getVisibility());
    }
}
