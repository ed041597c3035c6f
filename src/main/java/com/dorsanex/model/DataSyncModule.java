/*
 * Keeps the local calendar model in step with a remote account document and with server-side
 * probability data. A sync first pulls remote changes and shares, then pushes queued local change
 * records. Both steps need a session token from the preference store and a document key, which
 * this object caches after its first fetch. Timestamps, the last error message and sharing flags
 * are kept in the preference store between calls, so each pull asks only for what is newer than
 * the saved timestamp. Public entry points either run the work on an AsyncTask and report to the
 * listener on the main thread, or run it on the caller's thread.
 */
package com.dorsanex.model;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.prisalor.netaccount.AgreementDocument;
import com.prisalor.netaccount.DocumentContent;
import com.prisalor.netaccount.NetAccountClient;
import com.prisalor.netaccount.PaaNetAccountServerException;
import com.prisalor.netaccount.ProbabilityStore;
import com.prisalor.netaccount.ShareInvitation;
import com.dorsanex.icons.ShareRules;
import com.dorsanex.model2.AccountError;
import com.dorsanex.model2.CycleStatistics;
import com.dorsanex.model2.DateRange;
import com.dorsanex.model2.SyncRecord;
import com.dorsanex.model2.UserSettings;
import com.dorsanex.storage.PreferenceStore;
import com.dorsanex.sync.XmlDiffBuilder;
import com.dorsanex.util.CrashLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * sync() and updateProbabilities() are synchronized on the instance, so a background sync and a
 * probability update never run at the same time, except while the wait inside sync releases that
 * monitor.
 */
public class DataSyncModule {

    /**
     * Calendar model that receives pulled profiles and changes and supplies the queued local
     * change records to push.
     */
    private CalendarModel store;
    /**
     * Receiver of completion and error callbacks; it may be null, and every callback site checks
     * it before use.
     */
    private OperationCallback listener;
    /**
     * Cached document key; when it is null or empty, getDocumentKey asks the server again, and
     * clearDocumentKey forces that.
     */
    private String documentKey;
    /**
     * Pause in milliseconds before sync retries a failed pull and push; 3000 by default.
     */
    private int waitMillis;
    /**
     * Wall-clock time at which the last subscription check was started; 0 means none has been
     * started yet.
     */
    private long lastSubscriptionCheck = 0;
    /**
     * 60 * 60 * 1000 = 3,600,000 ms, so subscription checks run at most once an hour.
     */
    private long subscriptionCheckIntervalMillis = 60 * 60 * 1000;
    private Context context;

    public DataSyncModule(CalendarModel store2, Context context) {
        store = store2;
        waitMillis = 3000;
        documentKey = null;
        this.context = context;
    }

    /**
     * Runs updateProbabilities on a background thread. When it returns true, the new cycle length
     * and coefficients are copied into the model, the model is refreshed and onStart is called. A
     * thrown exception goes to onError, and a false result with no error produces no callback.
     */
    private void updateProbabilitiesAsync(final boolean fullUpload) {
        new AsyncTask<Void, Void, Void>() {

            private boolean result;
            private Exception error;

            @Override
            protected Void doInBackground(Void... params) {
                // Step markers stored under the asyncTask key show in a crash report how far this
                // task got.
                CrashLogger.setIntKey("asyncTask", 601);
                try {
                    result = updateProbabilities(fullUpload);
                    CrashLogger.setIntKey("asyncTask", 602);
                } catch (Exception ex) {
                    // Kept for onPostExecute, which runs on the main thread where the listener is
                    // called.
                    error = ex;
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                CrashLogger.setIntKey("asyncTask", 603);
                if (result && listener != null) {
                    Log.d("PaaDataSyncModule", "updateIAProbabilitiesComplete");
                    // This local shadows the model field, which is why the lines below use
                    // DataSyncModule.this.store explicitly.
                    ProbabilityStore store = ProbabilityStore.getInstance(context);
                    // The model gets one less than the stored value, e.g. a stored 29 becomes 28.
                    DataSyncModule.this.store.setCycleLength(store.getCycleLength() - 1);
                    DataSyncModule.this.store.setPredictionCoefficients(store.getProbabilities());
                    DataSyncModule.this.store.refresh();
                    listener.onStart();
                } else if (listener != null && error != null) {
                    listener.onError(error);
                }
            }
        }.execute();
    }

    /**
     * Saves the server's timestamp as the point the next pull starts after, and the current time
     * as when the cloud was last checked.
     */
    private void saveLastCloudSync(long last) {
        PreferenceStore settings = new PreferenceStore(context);
        settings.updateCloudTimestamp(last);
        settings.setCloudCheckTimestamp(System.currentTimeMillis());
    }

    /**
     * Clears the probability store and uploads fresh cycle data when no cycle length is stored
     * (-1) or when pullDocument is true. With a positive stored length and pullDocument false it
     * skips the upload and returns false, and any other stored value with pullDocument false also
     * returns false without uploading. Upload errors are logged and rethrown.
     */
    private synchronized boolean updateProbabilities(boolean pullDocument) throws Exception {
        Log.d("PaaDataSyncModule", "updateProbabilities");
        ProbabilityStore store = ProbabilityStore.getInstance(context);
        boolean result = false;
        if (store.getCycleLength() == -1 || pullDocument) {
            Log.d("PaaDataSyncModule", "Need to update probabilities");
            try {
                // The clear happens before the upload, so it stays done even when the upload
                // throws.
                store.clear();
                result = uploadProbabilities();
            } catch (Exception ex) {
                CrashLogger.log(ex.getMessage());
                throw ex;
            }
        } else if (store.getCycleLength() > 0 && !pullDocument) {
            Log.d("PaaDataSyncModule", "Local refresh after app restart");
            Log.d("PaaDataSyncModule", String.valueOf(store.getCycleLength()));
            return false;
        }
        Log.d("PaaDataSyncModule", "updateProbabilities End");
        return result;
    }

    /**
     * Turns cloud sync and the cloud sharing flag off and marks probabilities as needing an
     * update; used whenever the server reports the document as not found.
     */
    private void resetSyncState() {
        PreferenceStore accountStore = new PreferenceStore(context);
        accountStore.setCloudSharingData(false);
        UserSettings settings = store.getUserSettings();
        settings.setCloudSync(false);
        settings.setProbabilityUpdateNeeded(true);
        store.updateSettings(settings, false);
    }

    /**
     * Saved timestamp of the last synced server change; pulls and share fetches request from one
     * past it.
     */
    private long getLastSyncTimestamp() {
        PreferenceStore settings = new PreferenceStore(context);
        return settings.getCloudTimestamp();
    }

    /**
     * Session token from the preference store; callers treat an empty value as not signed in.
     */
    private String getSessionId() {
        PreferenceStore settings1 = new PreferenceStore(context);
        return settings1.getAccountToken();
    }

    /**
     * Asks the server whether the account is subscribed and calls onFinish only when the call
     * succeeded and the answer was no; a yes or an error produces no callback.
     */
    private void checkSubscriptionAsync() {
        new AsyncTask<Void, Void, Void>() {

            Boolean enabled = false;
            String sessionId;
            private Exception error;

            @Override
            protected void onPreExecute() {
                CrashLogger.setIntKey("asyncTask", 604);
                // Read in onPreExecute, which runs on the calling thread before the background
                // work starts.
                sessionId = getSessionId();
            }

            @Override
            protected Void doInBackground(Void... params) {
                CrashLogger.setIntKey("asyncTask", 605);
                try {
                    enabled = NetAccountClient.getInstance().isSubscribed(context, sessionId);
                } catch (PaaNetAccountServerException e) {
                    e.printStackTrace();
                    error = e;
                } catch (Exception e) {
                    e.printStackTrace();
                    error = e;
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                CrashLogger.setIntKey("asyncTask", 606);
                if (error == null && ! enabled) {
                    if (listener != null) {
                        listener.onFinish();
                    }
                }
            }
        }.execute();
    }

    /**
     * Fetches remote changes newer than the saved timestamp, applies them and the account's share
     * invitations to the model, and saves the newest timestamp seen. Returns true when anything
     * local changed or a share needs attention. Any fetch failure is stored as the sync error and
     * rethrown, and a missing session or document key throws at once.
     */
    private boolean pullChanges() throws Exception {
        String sessionId = getSessionId();
        if (sessionId.isEmpty()) {
            Log.d("PaaDataSyncModule", "Session ID is nil!");
            throw new Exception("SessionIdIsNull");
        }
        String documentKey = getDocumentKey();
        if (documentKey == null) {
            Log.d("PaaDataSyncModule", "Document Key Not Found! Probably Cloud sync messed up!");
            throw new Exception("DocumentKeyNotFound");
        }
        // One past the saved timestamp, e.g. 1000 becomes 1001.
        long lastSync = this.getLastSyncTimestamp() + 1;

        NetAccountClient apiHelper = NetAccountClient.getInstance();
        Exception error = null;
        boolean isSyncNeeded = false;
        HashMap<String, Object> response = new HashMap<>();
        try {
            response = apiHelper.fetchChanges(this.context, sessionId, null, "W", lastSync, true);
        } catch (Exception e) {
            String msg = e.getMessage();
            if (AccountError.isDocumentNotFound(msg)) {
                // The document key may be stale: refresh it and retry once
                if (this.refreshDocumentKey()) {
                    try {
                        response = apiHelper.fetchChanges(this.context, sessionId, null, "W", lastSync, true);
                    } catch (Exception e2) {
                        error = e2;
                    }
                } else {
                    // The key refresh found no key, so the first error stands.
                    error = e;
                }
            } else {
                error = e;
            }
        }
        if (error == null) {
            Log.d("PaaDataSyncModule", "pullChanges: "+response);
            String ownedDocumentKey = (String) response.get("owned_document_key");
            ArrayList<AgreementDocument> changes = (ArrayList<AgreementDocument>) response.get("changes");
            ArrayList<ShareInvitation> shares = (ArrayList<ShareInvitation>) response.get("shares");
            long lastChangeTimestamp;
            // The server sends the timestamp as a string; a missing or non-numeric value makes
            // Long.valueOf throw here.
            lastChangeTimestamp = Long.valueOf((String) response.get("last_change_timestamp"));
            boolean needCleanup;
            // Without an owned document, sync state is reset and shares are ignored, so the
            // cleanup below receives an empty list.
            if (ownedDocumentKey == null) {
                this.resetSyncState();
                shares = new ArrayList<>();
            } else  {
                for (AgreementDocument change : changes) {
                    Log.d("PaaDataSyncModule", "type: "+change.getType());
                    Log.d("PaaDataSyncModule", "data: "+change.getData());
                    // A FULL change carries a whole document and is imported like a profile, with
                    // its data taken as owned only when its key matches the owned key. Failures
                    // are printed and skipped so the remaining changes still apply.
                    if (change.getType().equals("FULL")) {
                        DocumentContent content = new DocumentContent(change.getDocumentKey(), change.getData());
                        boolean importOwnedData = content.getDocumentKey().equals(ownedDocumentKey);
                        List<DocumentContent> documents = new ArrayList<>();
                        documents.add(content);
                        try {
                            store.syncProfiles(documents, shares, ownedDocumentKey, importOwnedData);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        // Any other change type is passed to the model as an incremental change
                        // against the owned document.
                        store.processCloudChanges(change, ownedDocumentKey);
                    }
                }
            }

            // The model's shared-profile cleanup gets the current share list, and a true result
            // counts as a local change below.
            needCleanup = store.cleanupSharedProfiles(shares);

            PreferenceStore accountStore = new PreferenceStore(context);
            if (shares.size() > 0) {
                // Reset first, then set again only if some share needs cloud sharing.
                accountStore.setCloudInviteActive(false);
                for (ShareInvitation share : shares) {
                    // The first share needing cloud sharing sets both flags and ends the loop, so
                    // shares after it are not imported on this pass.
                    if (ShareRules.requiresCloudSharing(share)) {
                        accountStore.setCloudInviteActive(true);
                        accountStore.setCloudSharingData(true);
                        isSyncNeeded = true;
                        break;
                    }
                    // Shares that are neither revoked nor expired and have no local profile yet
                    // are fetched and imported as non-owned data.
                    if (!share.isRevoked() && !share.isExpired() && (!store.hasProfileWithDocumentKey(share.getShareId()))) {
                        Log.d("PaaDataSyncModule", "no such share: creating it");
                        try {
                            HashMap<String, Object> response2 = apiHelper.fetchDocument(context, sessionId, "W", share.getShareId(), lastSync);
                            DocumentContent content = (DocumentContent) response2.get("document");
                            long changeTimestamp = Long.valueOf((String) response2.get("last_change_timestamp"));
                            if (!content.getContent().isEmpty()) {
                                List<DocumentContent> contents = new ArrayList<>();
                                contents.add(content);
                                List<ShareInvitation> list = new ArrayList<>();
                                list.add(share);
                                store.syncProfiles(contents, list, ownedDocumentKey, false);
                                isSyncNeeded = true;
                                // Keep the newer of the two, e.g. 500 and 700 give 700, so the
                                // saved timestamp covers the imported share.
                                if (lastChangeTimestamp < changeTimestamp) {
                                    lastChangeTimestamp = changeTimestamp;
                                }
                                accountStore.setCloudSharingData(true);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            String msg = e.getMessage();
                            // A share whose document is gone still makes the result true.
                            if (AccountError.isDocumentNotFound(msg)) {
                                isSyncNeeded = true;
                            }
                        }
                    }
                }
            } else {
                accountStore.setCloudInviteActive(false);
            }

            // Applied changes or a cleanup trigger a model refresh, and a probability refresh if
            // the settings ask for one.
            if ((changes.size() > 0) || needCleanup) {
                isSyncNeeded = true;
                updateProbabilitiesIfNeeded();
                store.refresh();
                // No shares remain and a cleanup ran, so the sharing flag is cleared.
                if (shares.size() == 0 && needCleanup) {
                    accountStore.setCloudSharingData(false);
                }
            }
            Log.d("PaaDataSyncModule", "setLastCloudSync: "+ lastChangeTimestamp);
            // Saved only on the success path, so a failed pull repeats from the same point next
            // time.
            saveLastCloudSync(lastChangeTimestamp);
            clearSyncError();
        } else {
            // A missing document turns cloud sync off before the error is stored and rethrown.
            if (AccountError.isDocumentNotFound(error.getMessage())) {
                resetSyncState();
            }
            setSyncError(error.getMessage());
            Log.d("PaaDataSyncModule", "Pull change error! " + error.getMessage());
            throw error;
        }
        return isSyncNeeded;
    }

    /**
     * Sends the lengths of the periods within the last 730 days as a comma-separated list,
     * together with the profile's cycle length, and returns the server's answer. With no session
     * it returns false without a call.
     */
    private boolean uploadProbabilities() throws Exception {
        String sessionId = getSessionId();
        if (!sessionId.isEmpty()) {
            NetAccountClient apiHelper = NetAccountClient.getInstance();
            try {
                CycleStatistics stats = store.getCycleStatistics();
                DateRange allowedRange = store.getDaysUpToToday(730);
                List<DateRange> cycleTimes = stats.getPeriodsAfter(allowedRange.getStart());
                String historyString = "";
                for (DateRange cycle : cycleTimes) {
                    // Each period adds its inclusive day count and a comma, e.g. periods of 28, 30
                    // and 29 days give "28,30,29,".
                    historyString = historyString.concat(String.valueOf(cycle.getInclusiveDays())).concat(",");
                }
                // Drops the trailing comma; with no periods the string stays empty.
                if (historyString.length() > 0) {
                    historyString = historyString.substring(0, historyString.length() - 1);
                }
                return apiHelper.uploadProbabilities(context, sessionId, store.getProfileCycleLength(), historyString);
            } catch (Exception e) {
                throw e;
            }
        }
        return false;
    }

    /**
     * Pushes queued local change records one at a time in list order, removing each from the queue
     * once the server accepts it. It stops at the first failure other than invalid data, leaving
     * that record and those after it queued for the next sync. Throws when there is no session, or
     * when records exist but no document key can be found.
     */
    private void pushChanges() throws Exception{
        String sessionId = getSessionId();
        if (sessionId.isEmpty()) {
            Log.d("PaaDataSyncModule", "Session ID is nil!");
            throw new Exception("SessionIdIsNull");
        }
        List<SyncRecord> records = store.getCloudChanges();
        if (records.size() > 0) {
            String documentKey = getDocumentKey();
            if (documentKey == null) {
                Log.d("PaaDataSyncModule", "Document Key Not Found! Probably Cloud sync messed up!");
                throw new Exception("DocumentKeyNotFound");
            }
            NetAccountClient apiHelper = NetAccountClient.getInstance();
            int counter = 0;
            // Each push sends its position and the total as strings, e.g. "2" of "5".
            String size = String.valueOf(records.size());
            long lastServerSync = 0;
            for (SyncRecord record: records) {
                counter++;
                String sn = String.valueOf(counter);
                // Read again for each record, because every accepted push saves the server's new
                // timestamp.
                String lastSync = String.valueOf(getLastSyncTimestamp());
                Exception  error = null;
                try {
                    lastServerSync = apiHelper.pushChange(this.context, sessionId, record.getChangeData(), record.getCommentEnglish(), record.getCommentLocale(), "W", record.getProfileCount(), record.getRecordCount(), record.getMinDate(), record.getMaxDate(), lastSync, sn, size, record.getClientId());
                    Log.d("PaaDataSyncModule", "lastServerSync: "+lastServerSync);
                } catch (Exception e) {
                    String msg = e.getMessage();
                    error = e;
                    if (AccountError.isDocumentNotFound(msg)) {
                        // The document key may be stale: refresh it and retry once
                        if (this.refreshDocumentKey()) {
                            try {
                                lastServerSync = apiHelper.pushChange(this.context, sessionId, record.getChangeData(), record.getCommentEnglish(), record.getCommentLocale(), "W", record.getProfileCount(), record.getRecordCount(), record.getMinDate(), record.getMaxDate(), lastSync, sn, size, record.getClientId());
                                Log.d("PaaDataSyncModule", "lastServerSync: "+lastServerSync);
                                error = null;
                            } catch (Exception e2) {
                                error = e2;
                            }
                        }
                    }
                }
                Log.d("PaaDataSyncModule", "error: " + error);
                if (error == null) {
                    store.removeCloudChange(record);
                    // The server's returned timestamp becomes the point the next pull starts
                    // after.
                    saveLastCloudSync(lastServerSync);
                    clearSyncError();
                } else  {
                    String msg = error.getMessage();
                    // A record the server rejects as invalid data is dropped, so it cannot block
                    // the records queued behind it.
                    if (AccountError.isInvalidData(msg)) {
                        store.removeCloudChange(record);
                        clearSyncError();
                    } else if (AccountError.isDocumentNotFound(msg)) {
                        // Missing document: cloud sync is turned off and the rest of the queue
                        // stays in place.
                        resetSyncState();
                        throw error;
                    } else {
                        // Other errors keep the record queued and are stored as the sync error.
                        setSyncError(error.getMessage());
                        throw error;
                    }
                }
            }
        }
    }

    /**
     * Stores an empty error message through setSyncError.
     */
    private void clearSyncError() {
        setSyncError("");
    }

    /**
     * Stores the timestamp through setCloudTimestamp instead of updateCloudTimestamp, plus the
     * check time; used after a full document pull.
     */
    private void saveLastChangeTimestamp(long last) {
        PreferenceStore settings = new PreferenceStore(context);
        settings.setCloudTimestamp(last);
        settings.setCloudCheckTimestamp(System.currentTimeMillis());
    }

    /**
     * Keeps only the latest sync error message in the preference store; each call overwrites the
     * previous one.
     */
    private void setSyncError(String message) {
        PreferenceStore accountStore = new PreferenceStore(context);
        accountStore.setCloudLastError(message);
    }

    /**
     * When cloud sync is enabled, runs a pull then a push and returns the pull's result. The pull
     * goes first so that the saved timestamp each pushed record sends already covers the pulled
     * changes.
     */
    private synchronized boolean sync() throws Exception {
        Log.d("PaaDataSyncModule", "Sync");
        boolean isSyncNeeded = false;
        if (store.getUserSettings().isCloudEnabled()) {
            Log.d("PaaDataSyncModule", "Cloud enabled");
            try {
                CrashLogger.setIntKey("asyncTask", 141);
                isSyncNeeded = pullChanges();
                CrashLogger.setIntKey("asyncTask", 142);
                pushChanges();
                CrashLogger.setIntKey("asyncTask", 143);
            } catch (Exception ex) {
                CrashLogger.log(ex.getMessage());
                // Wait a moment and try the whole sync once more
                try {
                    // wait releases this object's monitor for up to waitMillis, so other
                    // synchronized methods can run during the pause; an interrupt or early wake-up
                    // is ignored.
                    wait(waitMillis);
                } catch (Exception e) { }
                try {
                    // The retry repeats the pull as well, whichever step failed the first time.
                    isSyncNeeded = pullChanges();
                    CrashLogger.setIntKey("asyncTask", 144);
                    pushChanges();
                    CrashLogger.setIntKey("asyncTask", 145);
                } catch (Exception ex1) {
                    CrashLogger.setIntKey("asyncTask", 146);
                    CrashLogger.log(ex1.getMessage());
                    // A second failure is passed to the caller.
                    throw ex1;
                }
            }
        } else {
            Log.d("PaaDataSyncModule", "Sync disabled");
        }
        Log.d("PaaDataSyncModule", "Sync End");
        return isSyncNeeded;
    }

    /**
     * With the settings flag set, starts an async update with pullDocument true, which always
     * clears and re-uploads probabilities.
     */
    public void updateProbabilitiesIfNeeded() {
        if (store.getUserSettings().isProbabilityUpdateNeeded()) {
            updateProbabilitiesAsync(true);
        } else {
            Log.d("PaaDataSyncModule", "updateProbabilities disabled or there is already probabilities!");
        }
    }

    /**
     * Same flag check, but passes false, so updateProbabilities uploads only when no cycle length
     * is stored and otherwise returns false.
     */
    public void updateProbabilitiesForced() {
        if (store.getUserSettings().isProbabilityUpdateNeeded()) {
            updateProbabilitiesAsync(false);
        } else {
            Log.d("PaaDataSyncModule", "updateProbabilities disabled or there is already probabilities!");
        }
    }

    /**
     * Runs sync on a background thread and reports to the listener: onSuccess when it returned
     * true, onFailure when it threw. A false result without an error gives no callback.
     */
    public void requestSync() {
        new AsyncTask<Void, Void, Void>() {

            boolean success;
            private Exception error;

            @Override
            protected Void doInBackground(Void... voids) {
                CrashLogger.setIntKey("asyncTask", 132);
                try {
                    success = sync();
                    CrashLogger.setIntKey("asyncTask", 140);
                } catch (Exception e) {
                    error = e;
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                CrashLogger.setIntKey("asyncTask", 133);
                if (success && listener != null) {
                    Log.d("PaaDataSyncModule", "onPaaDataSyncComplete");
                    CrashLogger.setStringKey("PaaDataSyncModule", "onPaaDataSyncComplete");
                    listener.onSuccess();
                } else if (listener != null && error != null) {
                    CrashLogger.setStringKey("PaaDataSyncModule", "onPaaDataSyncError");
                    listener.onFailure(error);
                }
            }
        }.execute();
    }

    /**
     * Runs sync on the caller's thread and turns any exception into false, so false means either
     * that nothing changed or that the sync failed.
     */
    public boolean syncSafely() {
        try {
            return sync();
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Starts a subscription check only when the subscription is marked active and a probability
     * update is pending, and at most once per interval. The time is stored before the task runs,
     * so calls within the hour are skipped whatever the result: a check at 10:00 blocks one at
     * 10:30, while one at 11:01 runs.
     */
    public void checkSubscriptionStatus() {
        if (this.store.getUserSettings().isSubscriptionActive() && store.getUserSettings().isProbabilityUpdateNeeded()) {
            if (lastSubscriptionCheck == 0 || (lastSubscriptionCheck != 0 && (System.currentTimeMillis() - lastSubscriptionCheck > subscriptionCheckIntervalMillis))) {
                lastSubscriptionCheck = System.currentTimeMillis();
                Log.d("PaaDataSyncModule", "getSubscriptionStatus");
                checkSubscriptionAsync();
            }
        }
    }

    /**
     * Drops the cached key and fetches it again; returns true when a key came back.
     */
    public boolean refreshDocumentKey() {
        this.clearDocumentKey();
        return (this.getDocumentKey() != null);
    }

    /**
     * Returns the cached key, fetching it from the server when it is null or empty. A successful
     * fetch clears the sync error. A failed fetch stores the error, resets sync state when the
     * document is missing, and returns null. Without a session it clears the error and returns
     * null.
     */
    public String getDocumentKey() {
        if (documentKey == null || documentKey.isEmpty()) {
            String st;
            String sessionId = this.getSessionId();
            if (!sessionId.isEmpty()) {
                NetAccountClient apiHelper = NetAccountClient.getInstance();
                try {
                    st = apiHelper.getDocumentKey(context, sessionId, "W");
                    documentKey = st;
                    clearSyncError();
                } catch (Exception e) {
                    String msg = e.getMessage();
                    if (AccountError.isDocumentNotFound(msg)) {
                        resetSyncState();
                    }
                    setSyncError(e.getMessage());
                    documentKey = null;
                }
            } else {
                clearSyncError();
                documentKey = null;
            }
        }
        return documentKey;
    }

    /**
     * Replaces local profiles with every document on the account, after first uploading all
     * profiles as XML when the model has plus access. Sets the sharing flag when either share list
     * is non-empty, but never clears it here. Returns false with no session, or on any failure
     * after storing its message.
     */
    public boolean pullAllDocuments() {
        String sessionId = this.getSessionId();
        if (!sessionId.isEmpty()) {
            clearSyncError();
            NetAccountClient apiHelper = NetAccountClient.getInstance();
            try {
                String profilesXml;
                if(this.store.hasPlusAccess()){
                    profilesXml = XmlDiffBuilder.toXml(store.getAllProfiles());
                    apiHelper.uploadSharedProfiles(this.context, sessionId, profilesXml);
                }

                HashMap<String, Object> response = apiHelper.fetchAllDocuments(this.context, sessionId, "W");

                ArrayList<DocumentContent> documents = (ArrayList<DocumentContent>) response.get("documents");
                List<ShareInvitation> shares = (List<ShareInvitation>) response.get("shares");
                long lastChangeTimestamp = Long.valueOf((String) response.get("last_change_timestamp"));
                String ownedDocumentKey = (String) response.get("owned_document_key");
                // Only its size is used, below.
                List<ShareInvitation> newShares = apiHelper.getSharedDocList(this.context, sessionId, "W");
                store.syncProfiles(documents, shares, ownedDocumentKey, true);
                if (shares.size() > 0 || newShares.size() > 0) {
                    PreferenceStore accountStore = new PreferenceStore(this.context);
                    accountStore.setCloudSharingData(true);
                }
                // Saves the server timestamp so the next pull starts after this full load.
                saveLastChangeTimestamp(lastChangeTimestamp);
                return true;
            } catch (Exception e) {
                setSyncError(e.getMessage());
            }
        }
        return false;
    }

    /**
     * Fetches one shared document and imports it as non-owned data; needs a session and cloud sync
     * enabled. The owned key passed is the cached field as it stands, which is null until
     * getDocumentKey has succeeded. Returns true only when the document had content, and any
     * exception gives false.
     */
    public boolean importShare(ShareInvitation invitation) {
        String sessionId = this.getSessionId();
        boolean result = false;
        if (!sessionId.isEmpty() && this.store.getUserSettings().isCloudEnabled()) {
            long lastSync = this.getLastSyncTimestamp() + 1;

            NetAccountClient apiHelper = NetAccountClient.getInstance();
            try {
                HashMap<String, Object> response = apiHelper.fetchDocument(this.context, sessionId, "W", invitation.getShareId(), lastSync);
                DocumentContent content = (DocumentContent) response.get("document");
                long changeTimestamp = Long.valueOf((String) response.get("last_change_timestamp"));
                if (!content.getContent().isEmpty()) {
                    List<DocumentContent> contents = new ArrayList<>();
                    contents.add(content);
                    List<ShareInvitation> shares = new ArrayList<>();
                    shares.add(invitation);
                    store.syncProfiles(contents, shares, this.documentKey, false);
                    result = true;
                }
            } catch (Exception e) {
                String msg = e.getMessage();
                AccountError.isDocumentNotFound(msg);
            }
        }
        return result;
    }

    /**
     * The next getDocumentKey call goes to the server.
     */
    public void clearDocumentKey() {
        documentKey = null;
    }

    /**
     * May be set to null; each callback site checks for that.
     */
    public void setListener(OperationCallback listener) {
        this.listener = listener;
    }

    /**
     * Keeps only the given pending change records and drops the others, so an empty list discards
     * every local change not yet pushed.
     */
    public void setPendingChanges(List<?> changes) {
        // Iterates over a copy so that removals through the store do not disturb the loop, even if
        // getCloudChanges returns its live list; contains compares records with equals.
        for (SyncRecord record : new ArrayList<>(store.getCloudChanges())) {
            if (!changes.contains(record)) {
                store.removeCloudChange(record);
            }
        }
    }
}
