/*
 * Shows the profile switcher and the cloud sharing lists, and runs every sharing server call in an
 * AsyncTask. Each task shows a blocking progress dialog while it runs. The network tasks catch any
 * exception in doInBackground and report it in onPostExecute on the UI thread. onCreate wires up
 * the list view and calls refreshView, which either reloads the lists through loadShareLists or
 * just redraws. Every successful share action ends by calling loadShareLists again. Each
 * successful load ends with showNextPendingInvite, so the first acceptable pending invite is
 * offered each time. Callbacks from the list view arrive through StatusListener.
 */
package com.dorsanex;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.prisalor.netaccount.NetAccountClient;
import com.prisalor.netaccount.PaaNetAccountServerException;
import com.prisalor.netaccount.ShareInvitation;
import com.dorsanex.icons.ShareRules;
import com.dorsanex.model2.AccountError;
import com.dorsanex.model2.Profile;
import com.dorsanex.model2.SubscriptionTier;
import com.dorsanex.model2.UserSettings;
import com.dorsanex.storage.PreferenceStore;
import com.dorsanex.util.AppUtil;
import com.dorsanex.util.CrashLogger;
import com.dorsanex.util.StatusListener;
import com.dorsanex.view.ProfileSwitchListView;

import java.util.ArrayList;
import java.util.List;

public class ProfileSwitchActivity extends GenericAppCompatActivity implements StatusListener {
    /**
     * Holds both profile rows and share rows. It receives the results of loadShareLists and sends
     * user actions back through the StatusListener callbacks implemented below.
     */
    private ProfileSwitchListView profileListView;
    /**
     * Written on the background thread in loadShareLists and passed to the view only after that
     * task succeeds. onCreate starts it empty so it is never null before the first load.
     */
    private List<ShareInvitation> shareList;
    /**
     * Pending invitations that showNextPendingInvite scans. It is replaced on each load, and set
     * to an empty list when cloud sync is disabled in user settings.
     */
    private List<ShareInvitation> sharedDocList;
    private ProgressBar progressBar;
    /**
     * Sharing permission as reported by isSharingAllowed during the last load. It stays false
     * until a load assigns it, and it reaches the view through setAllowed.
     */
    private boolean allowed = false;

    /**
     * Accepts an invitation on the server for the stored account, then asks the sync manager to
     * import it. On success the user sees a confirmation and the lists are reloaded.
     */
    private void acceptShare(ShareInvitation info) {

        new AsyncTask<Void, Void, Void>() {
            // As a field initializer, this runs when the task object is constructed on the calling
            // UI thread, so the dialog is already visible before execute starts the background
            // work.
            ProgressDialog progressDialog = ProgressDialog.show(
                    ProfileSwitchActivity.this, "", getString(R.string.please_wait), true);
            // Set only by doInBackground and read in onPostExecute. AsyncTask makes background
            // writes visible to onPostExecute, so no extra synchronization is used.
            private Exception exception;

            @Override
            protected Void doInBackground(Void... arg0) {

                try {
                    PreferenceStore prefs = new PreferenceStore(ProfileSwitchActivity.this);

                    NetAccountClient client = NetAccountClient.getInstance();
                    client.acceptShare(ProfileSwitchActivity.this, prefs.getAccount(), info.getId());
                    // When importShare returns false, a full sync is requested instead, so the
                    // shared data can still arrive through the normal sync path.
                    if (!getMainApplication().getSyncManager().importShare(info)) {
                        getMainApplication().getSyncManager().requestSync();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    this.exception = e;
                }

                return null;
            }

            @Override
            protected void onPostExecute(Void result) {

                try {
                    // Dismissal is wrapped so that a failure to cancel the dialog never prevents
                    // the result below from being handled.
                    progressDialog.cancel();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (exception != null) {
                    // The exact class match turns an unresolved host into the CHECK_INTERNET
                    // server error, so the message lookup gets that key. A subclass of
                    // UnknownHostException would not match equals.
                    if (exception.getClass().equals(java.net.UnknownHostException.class))
                        exception = new PaaNetAccountServerException("CHECK_INTERNET");
                    showError(exception, true);
                } else {

                    AppUtil.showMessageDialog(ProfileSwitchActivity.this, null,
                            getString(R.string.cloud_share_accepted));
                    // Reloading refreshes both lists. Through showNextPendingInvite, it can also
                    // offer the next acceptable invite.
                    loadShareLists();
                }
            }
        }.execute();
    }

    /**
     * Asks before accepting, with the inviter's email as the dialog message. Only the positive
     * button starts acceptShare; the neutral button only dismisses.
     */
    private void confirmAcceptShare(ShareInvitation info) {
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.cloud_invite_warning));
        builder.setMessage(info.getEmail());
        builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                acceptShare(info);
            }
        });
        builder.setNeutralButton(R.string.no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.show();
    }

    /**
     * Offers at most one invite per call: the first entry of sharedDocList that
     * ShareRules.canAccept allows, and only while the cloud invite preference is active. For
     * example, with three invites where only the second is acceptable, the dialog shows the second
     * one and the method returns.
     */
    private void showNextPendingInvite() {
        PreferenceStore prefs = new PreferenceStore(ProfileSwitchActivity.this);
        if (sharedDocList.size() > 0 && prefs.isCloudInviteActive()) {
            for (final ShareInvitation info : sharedDocList) {
                if (ShareRules.canAccept(info)) {
                    confirmAcceptShare(info);
                    return;
                }
            }
        }

    }

    /**
     * Deletes one share or invitation by its id and requests a sync so local data follows the
     * server. It then confirms to the user and reloads the lists.
     */
    private void deleteShare(ShareInvitation info) {

        new AsyncTask<Void, Void, Void>() {
            ProgressDialog progressDialog = ProgressDialog.show(
                    ProfileSwitchActivity.this, "", getString(R.string.please_wait), true);
            private Exception exception;

            @Override
            protected Void doInBackground(Void... arg0) {

                try {
                    PreferenceStore prefs = new PreferenceStore(ProfileSwitchActivity.this);

                    NetAccountClient client = NetAccountClient.getInstance();

                    client.deleteShare(ProfileSwitchActivity.this, prefs.getAccount(), info.getId());
                    getMainApplication().getSyncManager().requestSync();
                } catch (Exception e) {
                    e.printStackTrace();
                    this.exception = e;
                }

                return null;
            }

            @Override
            protected void onPostExecute(Void result) {

                try {
                    progressDialog.cancel();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (exception != null) {
                    if (exception.getClass().equals(java.net.UnknownHostException.class))
                        exception = new PaaNetAccountServerException("CHECK_INTERNET");
                    showError(exception, true);
                } else {
                    AppUtil.showMessageDialog(ProfileSwitchActivity.this, null,
                            getString(R.string.cloud_share_deleted));
                    loadShareLists();
                }

            }
        }.execute();
    }

    /**
     * Shorthand for showErrorWithArgs without format arguments.
     */
    private void showError(Exception exception, boolean showDialog) {
        showErrorWithArgs(exception, showDialog, null);
    }

    /**
     * Logs the message and maps an exact UnknownHostException to CHECK_INTERNET. When showDialog
     * is true, it shows the text AccountError.buildMessage builds from the exception message and
     * the optional args. With showDialog false, only the log line is written.
     */
    private void showErrorWithArgs(Exception exception, boolean showDialog, String[] args) {
        // String.valueOf keeps a null message from reaching Log.d as null; the text "null" is
        // logged instead.
        Log.d("errorWrapper", String.valueOf(exception.getMessage()));
        if (exception.getClass().equals(java.net.UnknownHostException.class))
            exception = new PaaNetAccountServerException("CHECK_INTERNET");

        if (showDialog)
            AppUtil.showMessageDialog(this, null, AccountError.buildMessage(this, exception.getMessage(), args));

    }

    /**
     * Worker task for deleting all shares or invitations
     **/
    private void deleteAllShares() {

        // Runs the whole teardown in one background pass: it deletes received invitations, removes
        // outgoing shares, then turns server sharing off. Whatever the outcome, the local sharing
        // preference ends up off and the view is redrawn.
        new AsyncTask<Void, Void, Void>() {
            ProgressDialog progressDialog = ProgressDialog.show(
                    ProfileSwitchActivity.this, "", getString(R.string.please_wait), true);
            private Exception exception;

            @Override
            protected Void doInBackground(Void... arg0) {

                try {
                    PreferenceStore prefs = new PreferenceStore(ProfileSwitchActivity.this);

                    NetAccountClient client = NetAccountClient.getInstance();

                    // Both lists are fetched before any deletion, so the loops work on lists taken
                    // at the start. If either fetch fails, no deletion is attempted.
                    List<ShareInvitation> invitations = client.getSharedDocList(ProfileSwitchActivity.this, prefs.getAccount(), "W");
                    List<ShareInvitation> sharedWithList = client.getShareList(ProfileSwitchActivity.this, prefs.getAccount(), "W");
                    // Every received invitation is removed by id, whether or not it could have
                    // been accepted.
                    for (ShareInvitation invitation : invitations) {
                        client.deleteShare(ProfileSwitchActivity.this, prefs.getAccount(), invitation.getId());
                    }
                    // Each outgoing share gets exactly one call: a revoke by email where
                    // ShareRules.canRevoke allows it, otherwise a delete by id.
                    for (ShareInvitation sharedWithUser : sharedWithList) {
                        if (ShareRules.canRevoke(sharedWithUser))
                            client.revokeShare(ProfileSwitchActivity.this, prefs.getAccount(), "W", sharedWithUser.getEmail());
                        else
                            client.deleteShare(ProfileSwitchActivity.this, prefs.getAccount(), sharedWithUser.getId());
                    }
                    // Server permission is switched off only after both loops finish. An exception
                    // in any earlier call skips this step and the sync request.
                    client.setSharingAllowed(ProfileSwitchActivity.this, prefs.getAccount(), false);
                    getMainApplication().getSyncManager().requestSync();
                } catch (Exception e) {
                    e.printStackTrace();

                    this.exception = e;
                }

                return null;
            }

            @Override
            protected void onPostExecute(Void result) {

                try {
                    progressDialog.cancel();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (exception != null) {
                    if (exception.getClass().equals(java.net.UnknownHostException.class))
                        exception = new PaaNetAccountServerException("CHECK_INTERNET");
                    // The local preference is turned off in the error branch as well, so the
                    // switch shows off even when the server cleanup stopped part way.
                    new PreferenceStore(ProfileSwitchActivity.this).setCloudShareEnabled(false);
                    // With sharing off, refreshView only redraws and does not start another server
                    // load.
                    refreshView();
                    showError(exception, true);
                } else {
                    new PreferenceStore(ProfileSwitchActivity.this).setCloudShareEnabled(false);
                    refreshView();
                }

            }
        }.execute();
    }

    /**
     * Revokes an outgoing share identified by the invitee's email rather than by id. It then
     * requests a sync, confirms to the user and reloads the lists.
     */
    private void revokeShare(ShareInvitation info) {

        new AsyncTask<Void, Void, Void>() {
            ProgressDialog progressDialog = ProgressDialog.show(
                    ProfileSwitchActivity.this, "", getString(R.string.please_wait), true);
            private Exception exception;

            @Override
            protected Void doInBackground(Void... arg0) {

                try {
                    PreferenceStore prefs = new PreferenceStore(ProfileSwitchActivity.this);

                    NetAccountClient client = NetAccountClient.getInstance();

                    client.revokeShare(ProfileSwitchActivity.this, prefs.getAccount(), "W", info.getEmail());
                    getMainApplication().getSyncManager().requestSync();
                } catch (Exception e) {
                    e.printStackTrace();
                    this.exception = e;
                }

                return null;
            }

            @Override
            protected void onPostExecute(Void result) {

                try {
                    progressDialog.cancel();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (exception != null) {
                    if (exception.getClass().equals(java.net.UnknownHostException.class))
                        exception = new PaaNetAccountServerException("CHECK_INTERNET");
                    showError(exception, true);
                } else {
                    AppUtil.showMessageDialog(ProfileSwitchActivity.this, null,
                            getString(R.string.cloud_share_revoked));
                    loadShareLists();
                }

            }
        }.execute();
    }

    /**
     * Sends an invitation to the given address with the given message; onMessage calls it. The
     * list view is reset on both outcomes. On success the keyboard is hidden and the lists are
     * reloaded.
     */
    private void sendInvitation(final String message, final String email) {

        new AsyncTask<Void, Void, Void>() {
            ProgressDialog progressDialog = ProgressDialog.show(
                    ProfileSwitchActivity.this, "", getString(R.string.please_wait), true);
            private Exception exception;

            @Override
            protected Void doInBackground(Void... arg0) {

                try {
                    PreferenceStore prefs = new PreferenceStore(ProfileSwitchActivity.this);
                    NetAccountClient client = NetAccountClient.getInstance();
                    client.sendInvitation(ProfileSwitchActivity.this, prefs.getAccount(), "W", email, message);
                } catch (Exception e) {
                    e.printStackTrace();
                    this.exception = e;
                }

                return null;
            }

            @Override
            protected void onPostExecute(Void result) {

                try {
                    progressDialog.cancel();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (exception != null) {

                    if (exception.getClass().equals(java.net.UnknownHostException.class))
                        exception = new PaaNetAccountServerException("CHECK_INTERNET");
                    profileListView.reset();
                    // The email is passed as a format argument so the error text built by
                    // AccountError can name the address that failed.
                    String args[] = {email};
                    showErrorWithArgs(exception, true, args);
                } else {
                    AppUtil.showMessageDialog(ProfileSwitchActivity.this, null,
                            getString(R.string.cloud_invitation_sent));
                    hideKeyboard();
                    profileListView.reset();
                    loadShareLists();
                }
            }
        }.execute();
    }

    /**
     * Shown when the user turns sharing off. setCancelable(false) means back and outside taps
     * don't close it, so one of the two buttons always runs. Yes removes every share through
     * deleteAllShares; no switches the local preference back on and redraws, undoing the toggle.
     */
    private void confirmDisableCloudData() {
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
        // A custom title view gives the long warning a bold 18sp title of up to four lines.
        // setPadding takes raw pixels, not density-scaled units.
        TextView titleText = new TextView(this);
        titleText.setText(R.string.cloud_share_data_off_warning);
        titleText.setTextColor(getResources().getColor(android.R.color.black));
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f);
        titleText.setTypeface(null, Typeface.BOLD);
        titleText.setMaxLines(4);
        titleText.setPadding(24, 18, 24, 6);

        builder.setCustomTitle(titleText);
        builder.setMessage(R.string.cloud_all_invite_delete_warning);
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                deleteAllShares();
            }
        });
        builder.setNeutralButton(R.string.no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                new PreferenceStore(ProfileSwitchActivity.this).setCloudShareEnabled(true);
                refreshView();
            }
        });
        builder.show();
    }

    /**
     * Uses an async task to switch profile
     *
     * @param aProfileId the id of the profile to switch to
     */
    private void switchProfile(final long aProfileId) {
        // Sets the current profile in the background, then aligns its tier with the subscription.
        // An own-calendar profile is raised to PLUS while the subscription is active, and dropped
        // from PLUS to STANDARD when it is not. This method never changes a profile that is not an
        // own calendar. The subscription status is rechecked only when a tier was saved.
        new AsyncTask<Void, Void, Void>() {
            // With a null title and message, the dialog shows only the indeterminate spinner.
            ProgressDialog progressDialog = ProgressDialog.show(ProfileSwitchActivity.this,
                    null, null, true);

            @Override
            protected Void doInBackground(Void... params) {
                CrashLogger.log("asyncTask", 126);
                // The id comes from the list row id, which onCreate passes here only when it is
                // not -1.
                getModel().setCurrentProfileId(aProfileId);

                /* Upgrade to PLUS if subscription active */
                if (getModel().getUserSettings().isSubscriptionActive()
                        && getModel().getCurrentProfile().isOwnCalendar()) {
                    Profile up = getModel().getCurrentProfile();
                    /* If profile tier is not PLUS then upgrade to PLUS */
                    if (up.getPeriodForecast() != SubscriptionTier.PLUS) {
                        up.setPeriodForecast(SubscriptionTier.PLUS);
                        getModel().saveProfile(up);

                        getMainApplication().getSyncManager().checkSubscriptionStatus();
                    }
                } else if (!getModel().getUserSettings().isSubscriptionActive()) {
                    Profile up = getModel().getCurrentProfile();
                    /* Downgrade to STANDARD if not active */
                    if (up.isOwnCalendar() && up.getPeriodForecast() == SubscriptionTier.PLUS) {
                        up.setPeriodForecast(SubscriptionTier.STANDARD);
                        getModel().saveProfile(up);
                        getMainApplication().getSyncManager().checkSubscriptionStatus();
                    }
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                CrashLogger.log("asyncTask", 127);

                try {
                    progressDialog.cancel();
                } catch (Exception e) {
                    // Nothing to do
                }
                // Other activities are refreshed before this one finishes, so the screen
                // underneath shows the newly selected profile.
                getMainApplication().refreshActivityViews();
                finish();
            }
        }.execute();
    }

    /**
     * Sends the allow flag to the server and reloads the lists only on success. Connection errors,
     * recoverable errors and document-not-found errors are dropped without a message, so only
     * other server errors reach a dialog.
     */
    private void updateSharingPermission(final boolean allow) {
        new AsyncTask<Void, Void, Void>() {
            ProgressDialog progressDialog = ProgressDialog.show(
                    ProfileSwitchActivity.this, "", getString(R.string.please_wait), true);
            private Exception exception;

            @Override
            protected Void doInBackground(Void... arg0) {

                try {
                    PreferenceStore prefs = new PreferenceStore(ProfileSwitchActivity.this);
                    NetAccountClient client = NetAccountClient.getInstance();
                    client.setSharingAllowed(ProfileSwitchActivity.this, prefs.getAccount(), allow);
                } catch (Exception e) {
                    e.printStackTrace();
                    this.exception = e;
                }

                return null;
            }

            @Override
            protected void onPostExecute(Void result) {

                try {
                    progressDialog.cancel();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (exception != null) {
                    // Unlike the other tasks, this one skips both UnknownHostException and
                    // ConnectException without any message to the user.
                    if (!(exception.getClass().equals(java.net.UnknownHostException.class))
                            && !(exception.getClass().equals(java.net.ConnectException.class))) {
                        if (AccountError.isRecoverable(exception.getMessage())) {
                            // not reported
                        } else if (AccountError.isDocumentNotFound(exception.getMessage())) {
                            // not reported
                        } else {
                            showError(exception, true);
                        }

                    }
                } else {
                    loadShareLists();
                }

            }
        }.execute();
    }

    /**
     * Retrieves the list of shared objects to display.
     */
    private void loadShareLists() {
        // The central load step, used by refreshView and after each successful share action. When
        // cloud sync is disabled in user settings, both lists become empty without a server call.
        // isSharingAllowed is still queried in either case.
        new AsyncTask<Void, Void, Void>() {
            ProgressDialog progressDialog = ProgressDialog.show(ProfileSwitchActivity.this,
                    "",
                    getString(R.string.please_wait),
                    true);
            private Exception exception;

            @Override
            protected Void doInBackground(Void... params) {
                try {
                    PreferenceStore prefs = new PreferenceStore(ProfileSwitchActivity.this);

                    UserSettings currentSettings = getModel().getUserSettings();

                    NetAccountClient client = NetAccountClient.getInstance();

                    if (currentSettings.isCloudEnabled()) {
                        shareList = client.getShareList(ProfileSwitchActivity.this, prefs.getAccount(), "W");
                        sharedDocList = client.getSharedDocList(ProfileSwitchActivity.this, prefs.getAccount(), "W");
                    } else {
                        shareList = new ArrayList<>();
                        sharedDocList = new ArrayList<>();
                    }

                    // Any exception here fails the whole load, even after the lists above were
                    // already assigned.
                    allowed = client.isSharingAllowed(ProfileSwitchActivity.this, prefs.getAccount());

                    Log.d("shareList", shareList.toString());
                    Log.d("sharedDocList", sharedDocList.toString());

                } catch (Exception e) {
                    e.printStackTrace();

                    // A missing document triggers a sync request from the background thread before
                    // the error is handled in onPostExecute.
                    if (AccountError.isDocumentNotFound(e.getMessage()))
                        getMainApplication().getSyncManager().requestSync();
                    this.exception = e;
                }

                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                try {
                    progressDialog.cancel();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // There are four outcomes. Recoverable errors disable local sharing and hand the
                // exception to the view. Document not found also turns off cloud sync and marks a
                // probability update. Network errors reach the view as CHECK_INTERNET. Any other
                // error opens a dialog and leaves the view as it was.
                if (exception != null) {
                    if (!(exception.getClass().equals(java.net.UnknownHostException.class))
                            && !(exception.getClass().equals(java.net.ConnectException.class))) {
                        if (AccountError.isRecoverable(exception.getMessage())) {

                            new PreferenceStore(ProfileSwitchActivity.this).setCloudShareEnabled(false);
                            profileListView.setException(exception);
                            profileListView.refresh();
                        } else if (AccountError.isDocumentNotFound(exception.getMessage()))
                        {
                            Log.d("profileSwitchActivity", "documentNotFound");

                            new PreferenceStore(ProfileSwitchActivity.this).setCloudShareEnabled(false);
                            // Cloud sync is turned off in the stored user settings, so refreshView
                            // will not load from the server again until it is re-enabled.
                            UserSettings currentSettings = getModel().getUserSettings();
                            currentSettings.setCloudSync(false);
                            currentSettings.setProbabilityUpdateNeeded(true);
                            // store this
                            getModel().saveUserSettings(currentSettings, false);
                            profileListView.refresh();
                        } else {
                            showError(exception, true);
                        }
                    } else // no connection or server fault
                    {
                        // Both UnknownHostException and ConnectException are replaced here, so the
                        // view gets the same connectivity error whichever one occurred.
                        exception = new PaaNetAccountServerException("CHECK_INTERNET");
                        new PreferenceStore(ProfileSwitchActivity.this).setCloudShareEnabled(false);
                        profileListView.setException(exception);

                        profileListView.refresh();
                    }
                } else {
                    // Clearing the exception lets the view drop any earlier error state before it
                    // redraws with the new lists and permission.
                    profileListView.setException(null);
                    profileListView.setAllowed(allowed);
                    profileListView.setShareList(shareList);
                    profileListView.setSharedDocList(sharedDocList);
                    profileListView.refresh();
                    // Runs after the refresh, so any invite dialog appears over the updated list.
                    showNextPendingInvite();
                }

            }
        }.execute();
    }

    /**
     * Loads from the server only when both the local sharing preference and cloud sync in user
     * settings are on. Otherwise it redraws with the data the view already holds.
     */
    private void refreshView() {
        UserSettings currentSettings = getModel().getUserSettings();
        PreferenceStore prefs = new PreferenceStore(ProfileSwitchActivity.this);
        if (prefs.isCloudSharingData() && currentSettings.isCloudEnabled()) {

            loadShareLists();

        } else {
            profileListView.refresh();
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    /**
     * Handles the sharing switch. Turning it on without cloud sync shows an info dialog and forces
     * the preference back off. Turning it on with cloud sync stores the preference, sends
     * permission true and refreshes. Turning it off goes through confirmDisableCloudData, which
     * decides the final preference.
     */
    @Override
    public void onEnabledChanged(boolean enabled) {
        UserSettings currentSettings = getModel().getUserSettings();
        PreferenceStore prefs = new PreferenceStore(ProfileSwitchActivity.this);
        if (enabled && !currentSettings.isCloudEnabled()) {
            AppUtil.showMessageDialog(ProfileSwitchActivity.this, null,
                    getString(R.string.cloud_no_cloud_info));

            prefs.setCloudShareEnabled(false);
            refreshView();
        } else if (enabled) {

            prefs.setCloudShareEnabled(enabled);
            updateSharingPermission(true);
            refreshView();

        } else if (!enabled)
            confirmDisableCloudData();
    }

    /**
     * The visibility toggle maps directly to the server sharing permission. The local sharing
     * preference is not touched here.
     */
    @Override
    public void onVisibilityChanged(boolean visible) {
        updateSharingPermission(visible);
    }

    /**
     * Finds the row under the context menu by adapter position and shows the matching
     * confirmation: 1001 accept, 1002 delete, 1003 revoke. These match the ids added in
     * onCreateContextMenu. The cancel item with id 3, and any other id, fall through to the
     * superclass.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        if (info != null) {
            // The cast matches onCreateContextMenu, which adds these item ids only for rows whose
            // class is ShareInvitation.
            final ShareInvitation info2
                    = (ShareInvitation) profileListView.getListView().getAdapter().getItem(info.position);
            Log.d("info", info2.toString());
            final ShareInvitation user = info2;
            if (item.getItemId() == 1001) { //accept
                androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
                builder.setTitle(getString(R.string.cloud_invite_warning));
                builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        acceptShare(user);
                    }
                });
                builder.setNeutralButton(R.string.no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                builder.show();
                return true;
            } else if (item.getItemId() == 1002) { //delete
                String userName = user.getEmail();
                // The name line is prepended only when the name is non-empty. For example, a name
                // and an email give a message of the name, a line break, then the email; an empty
                // name gives the email alone.
                if (!user.getName().isEmpty()) userName = user.getName() + System.getProperty("line.separator") + userName;
                androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
                builder.setTitle(getString(R.string.cloud_delete) + ":");
                builder.setMessage(userName);
                builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deleteShare(user);
                    }
                });
                builder.setNeutralButton(R.string.no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                builder.show();
                return true;
            } else if (item.getItemId() == 1003) {//revoke
                String userName = user.getEmail();
                if (!user.getName().isEmpty()) userName = user.getName() + System.getProperty("line.separator") + userName;
                androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
                builder.setTitle(getString(R.string.cloud_revoke_warning));
                builder.setMessage(userName);
                builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        revokeShare(user);
                    }
                });
                builder.setNeutralButton(R.string.no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                builder.show();
                return true;
            }
        }

        return super.onContextItemSelected(item);
    }

    /**
     * Sets up the toolbar with up navigation and registers the list for context menus. Both lists
     * are made empty before refreshView so later reads never see null. This activity is then
     * attached as the list's listener.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.profile_switch);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        this.progressBar = (ProgressBar) findViewById(R.id.progressbar);
        profileListView = (ProfileSwitchListView) findViewById(R.id.profile_list_view);
        registerForContextMenu(profileListView.getListView());
        profileListView.getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Rows with id -1 are treated as share rows. Any other id is passed to
                // switchProfile as the profile id.
                if (id != -1) { // ProfileSwitchItem
                    switchProfile(id);
                } else { //ShareInvitation
                    Log.d("share:", profileListView.getListView().getAdapter().getItem(position).toString());
                    // Tapping a share row opens the same context menu as a long press, so
                    // onCreateContextMenu and onContextItemSelected handle both gestures.
                    view.showContextMenu();
                }
            }
        });
        shareList = new ArrayList<ShareInvitation>();
        sharedDocList = new ArrayList<ShareInvitation>();
        profileListView.setProfileSwitchListener(this);
        refreshView();
    }

    /**
     * Builds the menu only for ShareInvitation rows. Received invites get accept and delete where
     * ShareRules permit; sent ones get revoke where permitted; both get a cancel entry. The header
     * stacks the section title, the optional name and the email, one per line.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;

        if (info != null) {
            // Uses an exact class comparison, so profile rows, and any subclass of
            // ShareInvitation, get no menu items.
            if (profileListView.getListView().getAdapter().getItem(info.position).getClass()
                    .equals(ShareInvitation.class)) {
                final ShareInvitation info2
                        = (ShareInvitation) profileListView.getListView().getAdapter().getItem(info.position);
                Log.d("info", info2.toString());

                final ShareInvitation user = info2;
                if (!user.isSent()) { // received invites
                    String title = getString(R.string.cloud_received_invites_title);

                    if (!user.getName().isEmpty()) title += System.getProperty("line.separator") + user.getName();

                    title += System.getProperty("line.separator") + user.getEmail();

                    TextView titleText = new TextView(this);
                    titleText.setText(title);
                    titleText.setTextColor(getResources().getColor(android.R.color.black));
                    titleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15f);
                    titleText.setTypeface(null, Typeface.BOLD);
                    titleText.setMaxLines(4);
                    titleText.setPadding(24, 18, 24, 6);

                    menu.setHeaderView(titleText);
                    if (ShareRules.canAccept(user))
                        menu.add(Menu.NONE, 1001, 1, R.string.cloud_accept);
                    if (ShareRules.canDelete(user))
                        menu.add(Menu.NONE, 1002, 2, R.string.cloud_delete);
                    // Id 3 has no case in onContextItemSelected, so choosing cancel reaches the
                    // superclass and the menu just closes.
                    menu.add(Menu.NONE, 3, 2, R.string.cancel);
                } else {

                    String title = getString(R.string.cloud_invite_list_help);

                    if (!user.getName().isEmpty()) title += System.getProperty("line.separator") + user.getName();

                    title += System.getProperty("line.separator") + user.getEmail();

                    TextView titleText = new TextView(this);
                    titleText.setText(title);
                    titleText.setTextColor(getResources().getColor(android.R.color.black));
                    titleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15f);
                    titleText.setTypeface(null, Typeface.BOLD);
                    // Allows one more line than the received-invite header, whose title text is
                    // different.
                    titleText.setMaxLines(5);
                    titleText.setPadding(24, 18, 24, 6);
                    menu.setHeaderView(titleText);
                    if (ShareRules.canRevoke(user))
                        menu.add(Menu.NONE, 1003, 1, R.string.cloud_revoke);
                    menu.add(Menu.NONE, 3, 2, R.string.cancel);
                }
            }
        }
    }

    /**
     * This StatusListener callback passes the message and address straight to sendInvitation, with
     * no local checks.
     */
    @Override
    public void onMessage(String message, String email) {
        sendInvitation(message, email);
    }
}
