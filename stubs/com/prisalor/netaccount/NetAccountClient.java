// Stand-in for the maker's account server and its client (com.prisalor.netaccount): accounts and
// sessions, account backups, the cloud document with its change log, shares and invitations,
// subscription status and the probability service. No server can be had, so this class does the
// server's work itself, in-process, on a JSON store in files/netaccount/server.json under
// Context.getFilesDir(); its mails go to the local outbox (com.prisalor.netbackup.Outbox).
// Errors are PaaNetAccountServerException whose message is an AccountError code.
package com.prisalor.netaccount;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;

import com.prisalor.netbackup.Outbox;

import org.apache.commons.math3.distribution.NormalDistribution;
import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class NetAccountClient {

    private static final NetAccountClient INSTANCE = new NetAccountClient();

    /** Backups one app may keep on an account without a subscription. */
    private static final int BACKUP_LIMIT = 10;
    private static final int MIN_PASSWORD_LENGTH = 6;
    /** An invitation not accepted within this time expires. */
    private static final long INVITATION_MILLIS = 30L * 24 * 60 * 60 * 1000;

    private static boolean subscribed;
    private static boolean subscriptionLocked;

    private final SecureRandom random = new SecureRandom();

    public static NetAccountClient getInstance() {
        return INSTANCE;
    }

    /**
     * For tests only. No purchase is ever verified here, so the subscription questions answer
     * "not subscribed" and "not locked" unless a test sets them.
     */
    public static void setSubscriptionForTest(boolean isSubscribed, boolean isLocked) {
        subscribed = isSubscribed;
        subscriptionLocked = isLocked;
    }

    // ---- store ----

    private File storeFile(Context context) {
        return new File(new File(context.getFilesDir(), "netaccount"), "server.json");
    }

    private JSONObject load(Context context) throws Exception {
        File file = storeFile(context);
        JSONObject db = file.isFile() ? new JSONObject(Outbox.readText(file)) : new JSONObject();
        for (String name : new String[]{"accounts", "sessions", "documents"}) {
            if (!db.has(name)) {
                db.put(name, new JSONObject());
            }
        }
        for (String name : new String[]{"backups", "changes", "shares"}) {
            if (!db.has(name)) {
                db.put(name, new JSONArray());
            }
        }
        return db;
    }

    private void save(Context context, JSONObject db) throws Exception {
        Outbox.writeText(storeFile(context), db.toString());
    }

    private static PaaNetAccountServerException error(String code) {
        return new PaaNetAccountServerException(code);
    }

    /** A server time in milliseconds that grows with every change. */
    private static long tick(JSONObject db) throws Exception {
        long time = Math.max(System.currentTimeMillis(), db.optLong("clock") + 1);
        db.put("clock", time);
        return time;
    }

    private String newKey() {
        return new BigInteger(64, random).toString(16);
    }

    private static String key(String email) {
        return email == null ? "" : email.trim().toLowerCase(Locale.US);
    }

    private static String hash(String email, String password) throws Exception {
        byte[] digest = MessageDigest.getInstance("SHA-256").digest((key(email) + ":" + password).getBytes("UTF-8"));
        return new BigInteger(1, digest).toString(16);
    }

    private static JSONObject account(JSONObject db, String email) throws Exception {
        return db.getJSONObject("accounts").optJSONObject(key(email));
    }

    /** The e-mail of the session's account; an unknown or stale session is INVALID_SESSION_ID. */
    private static String session(JSONObject db, String token) throws Exception {
        String email = db.getJSONObject("sessions").optString(token == null ? "" : token, "");
        if (email.isEmpty() || account(db, email) == null) {
            throw error("INVALID_SESSION_ID");
        }
        return email;
    }

    private String openSession(Context context, JSONObject db, String email) throws Exception {
        String token = newKey() + newKey();
        db.getJSONObject("sessions").put(token, key(email));
        save(context, db);
        return token;
    }

    // ---- accounts ----

    public synchronized void register(Context context, String email, String password) throws Exception {
        if (!Outbox.isAddress(email)) {
            throw error("EMAIL_NOT_SUPPORTED");
        }
        JSONObject db = load(context);
        if (account(db, email) != null) {
            throw error("EMAIL_ALREADY_EXISTS");
        }
        if (password == null || password.length() < MIN_PASSWORD_LENGTH) {
            throw error("PASSWORD_NOT_SECURE");
        }
        db.getJSONObject("accounts").put(key(email), new JSONObject().put("password", hash(email, password)));
        save(context, db);
        Outbox.send(context, email, "Your account", "Your account " + key(email) + " has been created.");
    }

    /**
     * An account made through Google or Facebook has no password yet: that is a retryable error,
     * on which the callers offer a password reset.
     */
    public synchronized String login(Context context, String email, String password) throws Exception {
        JSONObject db = load(context);
        JSONObject account = account(db, email);
        if (account == null) {
            throw error("EMAIL_NOT_FOUND");
        }
        if (!account.has("password")) {
            throw new PaaNetAccountServerException("INCORRECT_EMAIL_OR_PASSWORD", true);
        }
        if (!account.getString("password").equals(hash(email, password))) {
            throw error("INCORRECT_EMAIL_OR_PASSWORD");
        }
        return openSession(context, db, email);
    }

    /** Creates the account, or links an existing one, for sign-in through the provider. */
    private synchronized void registerExternal(Context context, String email, String token, String provider) throws Exception {
        if (token == null || token.isEmpty() || !Outbox.isAddress(email)) {
            throw error("INCORRECT_EMAIL_OR_TOKEN");
        }
        JSONObject db = load(context);
        JSONObject account = account(db, email);
        if (account == null) {
            account = new JSONObject();
            db.getJSONObject("accounts").put(key(email), account);
        }
        account.put(provider, true);
        save(context, db);
    }

    /** No account linked to the provider is a retryable error: the callers register, then retry. */
    private synchronized String loginExternal(Context context, String email, String token, String provider) throws Exception {
        if (token == null || token.isEmpty()) {
            throw error("INCORRECT_EMAIL_OR_TOKEN");
        }
        JSONObject db = load(context);
        JSONObject account = account(db, email);
        if (account == null || !account.optBoolean(provider)) {
            throw new PaaNetAccountServerException("EMAIL_NOT_FOUND", true);
        }
        return openSession(context, db, email);
    }

    public void registerWithGoogle(Context context, String email, String idToken) throws Exception {
        registerExternal(context, email, idToken, "google");
    }

    public String loginWithGoogle(Context context, String email, String idToken) throws Exception {
        return loginExternal(context, email, idToken, "google");
    }

    public void registerWithFacebook(Context context, String email, String accessToken) throws Exception {
        registerExternal(context, email, accessToken, "facebook");
    }

    public String loginWithFacebook(Context context, String email, String accessToken) throws Exception {
        return loginExternal(context, email, accessToken, "facebook");
    }

    public synchronized void logout(Context context, String token) throws Exception {
        JSONObject db = load(context);
        db.getJSONObject("sessions").remove(token);
        save(context, db);
    }

    public synchronized void changePassword(Context context, String token, String password) throws Exception {
        JSONObject db = load(context);
        String email = session(db, token);
        if (password == null || password.length() < MIN_PASSWORD_LENGTH) {
            throw error("PASSWORD_NOT_SECURE");
        }
        account(db, email).put("password", hash(email, password));
        save(context, db);
    }

    /** Sets a new random password and mails it to the address. */
    public synchronized void resetPassword(Context context, String email) throws Exception {
        JSONObject db = load(context);
        JSONObject account = account(db, email);
        if (account == null) {
            throw error("EMAIL_NOT_FOUND");
        }
        String password = newKey();
        account.put("password", hash(email, password));
        save(context, db);
        Outbox.send(context, email, "Your new password", "The new password of your account is: " + password);
    }

    /** Removes the account with its sessions, backups, documents, changes and shares. */
    public synchronized void deleteAccount(Context context, String token) throws Exception {
        JSONObject db = load(context);
        String email = session(db, token);
        db.getJSONObject("accounts").remove(email);
        JSONObject sessions = db.getJSONObject("sessions");
        for (String name : names(sessions)) {
            if (email.equals(sessions.getString(name))) {
                sessions.remove(name);
            }
        }
        JSONObject documents = db.getJSONObject("documents");
        for (String name : names(documents)) {
            if (email.equals(documents.getJSONObject(name).getString("owner"))) {
                removeDocument(db, name);
            }
        }
        removeWhere(db.getJSONArray("backups"), "owner", email);
        removeWhere(db.getJSONArray("shares"), "owner", email);
        removeWhere(db.getJSONArray("shares"), "email", email);
        save(context, db);
    }

    private static List<String> names(JSONObject object) {
        List<String> names = new ArrayList<>();
        for (java.util.Iterator<String> it = object.keys(); it.hasNext(); ) {
            names.add(it.next());
        }
        return names;
    }

    private static void removeWhere(JSONArray array, String field, String value) throws Exception {
        for (int i = array.length() - 1; i >= 0; i--) {
            if (value.equals(array.getJSONObject(i).optString(field))) {
                array.remove(i);
            }
        }
    }

    // ---- subscription ----

    public synchronized boolean isSubscribed(Context context, String token) throws Exception {
        session(load(context), token);
        return subscribed;
    }

    public synchronized boolean isSubscriptionLocked(Context context, String token) throws Exception {
        session(load(context), token);
        return subscriptionLocked;
    }

    /** Records the purchase on the account; it unlocks nothing by itself. */
    public synchronized void registerPurchase(Context context, String token, String sku, String orderId, String packageName,
                                              long purchaseTime, String purchaseState, String purchaseToken) throws Exception {
        JSONObject db = load(context);
        JSONObject account = account(db, session(db, token));
        if (!account.has("purchases")) {
            account.put("purchases", new JSONArray());
        }
        account.getJSONArray("purchases").put(new JSONObject().put("sku", sku).put("order_id", orderId)
                .put("package_name", packageName).put("purchase_time", purchaseTime)
                .put("purchase_state", purchaseState).put("purchase_token", purchaseToken));
        save(context, db);
    }

    // ---- backups ----

    private static int countBackups(JSONObject db, String email, String packageName) throws Exception {
        int count = 0;
        JSONArray backups = db.getJSONArray("backups");
        for (int i = 0; i < backups.length(); i++) {
            JSONObject backup = backups.getJSONObject(i);
            if (email.equals(backup.getString("owner")) && packageName.equals(backup.getString("package"))) {
                count++;
            }
        }
        return count;
    }

    /** Without a subscription an app keeps at most BACKUP_LIMIT backups: LIMIT_EXCEEDED|limit. */
    public synchronized void uploadBackup(Context context, String token, String xml) throws Exception {
        JSONObject db = load(context);
        String email = session(db, token);
        if (xml == null || xml.isEmpty()) {
            throw error("INVALID_DATA");
        }
        if (!subscribed && countBackups(db, email, context.getPackageName()) >= BACKUP_LIMIT) {
            throw error("LIMIT_EXCEEDED|" + BACKUP_LIMIT);
        }
        PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        long time = tick(db);
        Date date = new Date(time);
        db.getJSONArray("backups").put(new JSONObject().put("id", newKey()).put("owner", email)
                .put("package", context.getPackageName()).put("app_kind_code", context.getPackageName())
                .put("app_name", context.getApplicationInfo().loadLabel(context.getPackageManager()).toString())
                .put("app_version", info.versionName == null ? "" : info.versionName)
                .put("os", "A").put("type", String.valueOf(Build.MODEL)).put("created_ts", time)
                .put("created_date", new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(date))
                .put("created_time", new SimpleDateFormat("HH:mm:ss", Locale.US).format(date))
                .put("storage_size_bytes", xml.getBytes("UTF-8").length).put("xml", xml)
                .put("record_count", xml.split("<Record\\b", -1).length - 1));
        save(context, db);
    }

    /** Newest first; allApps false keeps only this app's backups. */
    public synchronized List<AppBackupInfo> getBackups(Context context, String token, boolean allApps) throws Exception {
        JSONObject db = load(context);
        String email = session(db, token);
        List<AppBackupInfo> result = new ArrayList<>();
        JSONArray backups = db.getJSONArray("backups");
        for (int i = backups.length() - 1; i >= 0; i--) {
            JSONObject backup = backups.getJSONObject(i);
            if (email.equals(backup.getString("owner"))
                    && (allApps || context.getPackageName().equals(backup.getString("package")))) {
                result.add(new AppBackupInfo(backup));
            }
        }
        return result;
    }

    private static int findBackup(JSONObject db, String email, String id) throws Exception {
        JSONArray backups = db.getJSONArray("backups");
        for (int i = 0; i < backups.length(); i++) {
            JSONObject backup = backups.getJSONObject(i);
            if (email.equals(backup.getString("owner")) && backup.getString("id").equals(id)) {
                return i;
            }
        }
        throw error("BACKUP_NOT_FOUND");
    }

    public synchronized String downloadBackup(Context context, String token, String id) throws Exception {
        JSONObject db = load(context);
        return db.getJSONArray("backups").getJSONObject(findBackup(db, session(db, token), id)).getString("xml");
    }

    /** Checks the backup before a restore and records the restore time on it. */
    public synchronized void verifyBackup(Context context, String token, String id) throws Exception {
        JSONObject db = load(context);
        int index = findBackup(db, session(db, token), id);
        db.getJSONArray("backups").getJSONObject(index).put("restored_ts", System.currentTimeMillis());
        save(context, db);
    }

    public synchronized void deleteBackup(Context context, String token, String id) throws Exception {
        JSONObject db = load(context);
        db.getJSONArray("backups").remove(findBackup(db, session(db, token), id));
        save(context, db);
    }

    // ---- cloud document and changes ----

    /** The key of the account's own document of the type, or null. */
    private static String ownedDocument(JSONObject db, String email, String type) throws Exception {
        JSONObject documents = db.getJSONObject("documents");
        for (String name : names(documents)) {
            JSONObject document = documents.getJSONObject(name);
            if (email.equals(document.getString("owner")) && type.equals(document.getString("type"))) {
                return name;
            }
        }
        return null;
    }

    private static String requireOwnedDocument(JSONObject db, String email, String type) throws Exception {
        String key = ownedDocument(db, email, type);
        if (key == null) {
            throw error("DOCUMENT_NOT_FOUND");
        }
        return key;
    }

    private static void removeDocument(JSONObject db, String key) throws Exception {
        db.getJSONObject("documents").remove(key);
        removeWhere(db.getJSONArray("changes"), "document_key", key);
        removeWhere(db.getJSONArray("shares"), "document_key", key);
    }

    /** Appends a change in the form AgreementDocument reads and returns its time. */
    private static long addChange(JSONObject db, String key, String type, String data, String commentEnglish,
                                  String commentLocale, String clientId) throws Exception {
        long time = tick(db);
        Date date = new Date(time);
        db.getJSONArray("changes").put(new JSONObject().put("document_key", key).put("type", type).put("data", data)
                .put("registered_date", new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(date))
                .put("registered_time", new SimpleDateFormat("HH:mm:ss", Locale.US).format(date))
                .put("comment_english", commentEnglish).put("comment_locale", commentLocale)
                .put("client_id", clientId).put("ts", time));
        db.getJSONObject("documents").getJSONObject(key).put("ts", time);
        return time;
    }

    /** Creates the account's document from the full XML; the params describe the device. */
    public synchronized HashMap<String, Object> createCloudDocument(Context context, String token, String xml, String type,
                                                                 String param0, String param1, String param2, String param3) throws Exception {
        JSONObject db = load(context);
        String email = session(db, token);
        if (ownedDocument(db, email, type) != null) {
            throw error("ALREADY_EXISTS");
        }
        String key = newKey();
        db.getJSONObject("documents").put(key, new JSONObject().put("owner", email).put("type", type).put("data", xml)
                .put("params", new JSONArray().put(param0).put(param1).put(param2).put(param3)));
        long time = addChange(db, key, "FULL", xml, "", "", "");
        save(context, db);
        HashMap<String, Object> result = new HashMap<>();
        result.put("document_key", key);
        result.put("last_change_timestamp", String.valueOf(time));
        return result;
    }

    /** DOCUMENT_NOT_FOUND when the account has no document of the type. */
    public synchronized String getDocumentKey(Context context, String token, String type) throws Exception {
        JSONObject db = load(context);
        return requireOwnedDocument(db, session(db, token), type);
    }

    /** The key of the account's document of the type, or "" when it has none. */
    public synchronized String checkBackup(Context context, String token, String type) throws Exception {
        JSONObject db = load(context);
        String key = ownedDocument(db, session(db, token), type);
        return key == null ? "" : key;
    }

    /** Removes the document with its changes and its shares. */
    public synchronized void deleteDocument(Context context, String token, String type) throws Exception {
        JSONObject db = load(context);
        removeDocument(db, requireOwnedDocument(db, session(db, token), type));
        save(context, db);
    }

    /**
     * Appends a change to the account's document and returns its server time. A change whose
     * client id was already received is not stored twice; its first time is returned.
     */
    public synchronized long pushChange(Context context, String token, String changeData, String commentEnglish,
                                        String commentLocale, String type, String profileCount, String recordCount,
                                        String minDate, String maxDate, String lastSync, String serialNo, String total,
                                        String clientId) throws Exception {
        JSONObject db = load(context);
        String key = requireOwnedDocument(db, session(db, token), type);
        if (changeData == null || changeData.isEmpty()) {
            throw error("INVALID_DATA");
        }
        JSONArray changes = db.getJSONArray("changes");
        for (int i = 0; i < changes.length(); i++) {
            JSONObject change = changes.getJSONObject(i);
            if (clientId != null && !clientId.isEmpty() && key.equals(change.getString("document_key"))
                    && clientId.equals(change.optString("client_id"))) {
                return change.getLong("ts");
            }
        }
        long time = addChange(db, key, "CHANGE", changeData, commentEnglish, commentLocale, clientId);
        save(context, db);
        return time;
    }

    /** Replaces the full content of the account's document, which its shares receive. */
    public synchronized void uploadSharedProfiles(Context context, String token, String xml) throws Exception {
        JSONObject db = load(context);
        String key = requireOwnedDocument(db, session(db, token), "W");
        db.getJSONObject("documents").getJSONObject(key).put("data", xml).put("ts", tick(db));
        save(context, db);
    }

    /** Accepted, not revoked shares of documents that still exist, addressed to the account. */
    private static List<String> sharedDocuments(JSONObject db, String email, String type) throws Exception {
        List<String> keys = new ArrayList<>();
        JSONArray shares = db.getJSONArray("shares");
        for (int i = 0; i < shares.length(); i++) {
            JSONObject share = shares.getJSONObject(i);
            if (email.equals(share.getString("email")) && type.equals(share.getString("type"))
                    && share.getBoolean("accepted") && !share.getBoolean("revoked") && !share.getBoolean("rejected")) {
                keys.add(share.getString("document_key"));
            }
        }
        return keys;
    }

    /**
     * Changes since the time to the account's document and, with includeShared, to the documents
     * shared with it, with the invitations the account received; documentKey, when given, must be
     * the account's document.
     */
    public synchronized HashMap<String, Object> fetchChanges(Context context, String token, String documentKey, String type,
                                                          long since, boolean includeShared) throws Exception {
        JSONObject db = load(context);
        String email = session(db, token);
        String owned = ownedDocument(db, email, type);
        if (documentKey != null && !documentKey.equals(owned)) {
            throw error("DOCUMENT_NOT_FOUND");
        }
        List<String> keys = includeShared ? sharedDocuments(db, email, type) : new ArrayList<String>();
        keys.add(owned);
        ArrayList<AgreementDocument> result = new ArrayList<>();
        JSONArray changes = db.getJSONArray("changes");
        for (int i = 0; i < changes.length(); i++) {
            JSONObject change = changes.getJSONObject(i);
            if (change.getLong("ts") >= since && keys.contains(change.getString("document_key"))) {
                result.add(new AgreementDocument(change));
            }
        }
        HashMap<String, Object> response = new HashMap<>();
        response.put("owned_document_key", owned);
        response.put("changes", result);
        response.put("shares", invitations(db, email, type, false, false));
        response.put("last_change_timestamp", String.valueOf(db.optLong("clock")));
        return response;
    }

    /**
     * The document's content when it changed since the time, else "" (nothing new). A shared
     * document is new to its invitee from the moment the invitee accepted the share.
     */
    public synchronized HashMap<String, Object> fetchDocument(Context context, String token, String type, String documentKey,
                                                           long since) throws Exception {
        JSONObject db = load(context);
        String email = session(db, token);
        JSONObject document = db.getJSONObject("documents").optJSONObject(documentKey == null ? "" : documentKey);
        if (document == null || !(documentKey.equals(ownedDocument(db, email, type))
                || sharedDocuments(db, email, type).contains(documentKey))) {
            throw error("DOCUMENT_NOT_FOUND");
        }
        long time = document.optLong("ts");
        JSONArray shares = db.getJSONArray("shares");
        for (int i = 0; i < shares.length(); i++) {
            JSONObject share = shares.getJSONObject(i);
            if (email.equals(share.getString("email")) && documentKey.equals(share.getString("document_key"))) {
                time = Math.max(time, share.optLong("accepted_ts"));
            }
        }
        HashMap<String, Object> response = new HashMap<>();
        response.put("document", new DocumentContent(documentKey, time >= since ? document.getString("data") : ""));
        response.put("last_change_timestamp", String.valueOf(time));
        return response;
    }

    /** The account's document and the documents shared with it, with the accepted shares. */
    public synchronized HashMap<String, Object> fetchAllDocuments(Context context, String token, String type) throws Exception {
        JSONObject db = load(context);
        String email = session(db, token);
        String owned = ownedDocument(db, email, type);
        List<String> keys = sharedDocuments(db, email, type);
        if (owned != null) {
            keys.add(0, owned);
        }
        ArrayList<DocumentContent> documents = new ArrayList<>();
        for (String key : keys) {
            documents.add(new DocumentContent(key, db.getJSONObject("documents").getJSONObject(key).getString("data")));
        }
        HashMap<String, Object> response = new HashMap<>();
        response.put("documents", documents);
        response.put("shares", invitations(db, email, type, false, true));
        response.put("last_change_timestamp", String.valueOf(db.optLong("clock")));
        response.put("owned_document_key", owned);
        return response;
    }

    /**
     * Fits a normal distribution to the cycle lengths ("28,30,27") and stores in ProbabilityStore,
     * for each day i after a period start, the chance that the next period has begun by then,
     * with the most likely start day (length + 1). False when there is no cycle length.
     */
    public synchronized boolean uploadProbabilities(Context context, String token, int periodDuration, String cycleLengths) throws Exception {
        JSONObject db = load(context);
        account(db, session(db, token)).put("period_duration", periodDuration).put("cycle_lengths", cycleLengths);
        save(context, db);
        List<Integer> lengths = new ArrayList<>();
        for (String part : cycleLengths.split(",")) {
            if (part.trim().matches("\\d+") && Integer.parseInt(part.trim()) > 0) {
                lengths.add(Integer.parseInt(part.trim()));
            }
        }
        if (lengths.isEmpty()) {
            return false;
        }
        double sum = 0, squares = 0;
        for (int length : lengths) {
            sum += length;
            squares += length * length;
        }
        double mean = sum / lengths.size();
        double deviation = Math.max(1, Math.sqrt(Math.max(0, squares / lengths.size() - mean * mean)));
        NormalDistribution distribution = new NormalDistribution(mean, deviation);
        JSONArray probabilities = new JSONArray();
        for (int day = 0; day <= Math.ceil(mean + 4 * deviation); day++) {
            probabilities.put(Math.round(distribution.cumulativeProbability(day + 0.5) * 1000) / 1000.0);
        }
        ProbabilityStore store = ProbabilityStore.getInstance(context);
        store.setProbabilityInfo(probabilities.toString());
        store.setMaxDay((int) Math.round(mean) + 1);
        return true;
    }

    // ---- shares and invitations ----

    /**
     * Sent (the invitee's e-mail) or received (the sender's e-mail) shares of the type, as
     * ShareInvitation; the title is the invitation message. Received lists leave out deleted
     * ones, and acceptedOnly keeps only accepted ones.
     */
    private static ArrayList<ShareInvitation> invitations(JSONObject db, String email, String type, boolean sent,
                                                          boolean acceptedOnly) throws Exception {
        ArrayList<ShareInvitation> result = new ArrayList<>();
        JSONArray shares = db.getJSONArray("shares");
        for (int i = 0; i < shares.length(); i++) {
            JSONObject share = shares.getJSONObject(i);
            boolean mine = email.equals(share.getString(sent ? "owner" : "email"));
            if (mine && type.equals(share.getString("type")) && (sent || !share.getBoolean("rejected"))
                    && (!acceptedOnly || share.getBoolean("accepted"))) {
                boolean expired = !share.getBoolean("accepted")
                        && System.currentTimeMillis() - share.getLong("ts") > INVITATION_MILLIS;
                result.add(new ShareInvitation(new JSONObject(share.toString())
                        .put("email", share.getString(sent ? "email" : "owner")).put("sent", sent).put("expired", expired)));
            }
        }
        return result;
    }

    private static JSONObject findShare(JSONObject db, String id) throws Exception {
        JSONArray shares = db.getJSONArray("shares");
        for (int i = 0; i < shares.length(); i++) {
            if (shares.getJSONObject(i).getString("id").equals(id)) {
                return shares.getJSONObject(i);
            }
        }
        throw error("DOCUMENT_NOT_FOUND");
    }

    /** Invites the address to the account's document and mails the invitation. */
    public synchronized void sendInvitation(Context context, String token, String type, String email, String message) throws Exception {
        JSONObject db = load(context);
        String owner = session(db, token);
        String key = requireOwnedDocument(db, owner, type);
        if (!Outbox.isAddress(email)) {
            throw error("EMAIL_NOT_SUPPORTED");
        }
        if (owner.equals(key(email))) {
            throw error("CANT_SHARE_WITH_YOURSELF");
        }
        JSONObject invitee = account(db, email);
        if (invitee != null && !invitee.optBoolean("sharing", true)) {
            throw error("SHARE_INVITATIONS_NOT_ALLOWED");
        }
        for (ShareInvitation share : invitations(db, owner, type, true, false)) {
            if (key(email).equals(share.getEmail()) && !share.isRevoked() && !share.isRejected() && !share.isExpired()) {
                throw error("ALREADY_SHARED");
            }
        }
        db.getJSONArray("shares").put(new JSONObject().put("id", newKey()).put("owner", owner).put("email", key(email))
                .put("document_key", key).put("type", type).put("title", message == null ? "" : message)
                .put("ts", System.currentTimeMillis()).put("accepted", false).put("rejected", false).put("revoked", false));
        save(context, db);
        Outbox.send(context, email, "Shared calendar", owner + " shares a calendar with you.\n\n" + (message == null ? "" : message));
    }

    /** The invitations the account sent. */
    public synchronized List<ShareInvitation> getShareList(Context context, String token, String type) throws Exception {
        JSONObject db = load(context);
        return invitations(db, session(db, token), type, true, false);
    }

    /** The invitations the account received. */
    public synchronized List<ShareInvitation> getSharedDocList(Context context, String token, String type) throws Exception {
        JSONObject db = load(context);
        return invitations(db, session(db, token), type, false, false);
    }

    public synchronized void acceptShare(Context context, String token, String id) throws Exception {
        JSONObject db = load(context);
        String email = session(db, token);
        JSONObject share = findShare(db, id);
        if (!email.equals(share.getString("email")) || share.getBoolean("revoked") || share.getBoolean("rejected")
                || System.currentTimeMillis() - share.getLong("ts") > INVITATION_MILLIS && !share.getBoolean("accepted")) {
            throw error("DOCUMENT_NOT_FOUND");
        }
        share.put("accepted", true).put("accepted_ts", tick(db));
        save(context, db);
    }

    /** The sender deletes the share; the invitee only removes it from their own list. */
    public synchronized void deleteShare(Context context, String token, String id) throws Exception {
        JSONObject db = load(context);
        String email = session(db, token);
        JSONObject share = findShare(db, id);
        if (email.equals(share.getString("owner"))) {
            removeWhere(db.getJSONArray("shares"), "id", id);
        } else if (email.equals(share.getString("email"))) {
            share.put("rejected", true);
        } else {
            throw error("DOCUMENT_NOT_FOUND");
        }
        save(context, db);
    }

    /** Revokes every share of the account's document with the address. */
    public synchronized void revokeShare(Context context, String token, String type, String email) throws Exception {
        JSONObject db = load(context);
        String owner = session(db, token);
        boolean found = false;
        JSONArray shares = db.getJSONArray("shares");
        for (int i = 0; i < shares.length(); i++) {
            JSONObject share = shares.getJSONObject(i);
            if (owner.equals(share.getString("owner")) && key(email).equals(share.getString("email"))
                    && type.equals(share.getString("type"))) {
                share.put("revoked", true);
                found = true;
            }
        }
        if (!found) {
            throw error("DOCUMENT_NOT_FOUND");
        }
        save(context, db);
    }

    /** Whether the account receives invitations (yes until it says otherwise). */
    public synchronized void setSharingAllowed(Context context, String token, boolean allowed) throws Exception {
        JSONObject db = load(context);
        account(db, session(db, token)).put("sharing", allowed);
        save(context, db);
    }

    public synchronized boolean isSharingAllowed(Context context, String token) throws Exception {
        JSONObject db = load(context);
        return account(db, session(db, token)).optBoolean("sharing", true);
    }
}
