/*
 * Turns server error strings into user-facing text and answers yes/no questions about them. Each
 * public method splits the incoming string on "|" with splitMessage. It then maps the first token
 * to a constant through parse, which returns null for unknown names. Later tokens carry extra data
 * such as a count. buildMessage, and getMessage which passes no parameters, compose the displayed
 * text and fall back to describe for single-token codes. getUserMessage rewrites only the five
 * recoverable session errors, and the is... predicates test the first token against one constant
 * or a fixed set.
 */
package com.dorsanex.model2;

import android.content.Context;
import android.util.Log;

import com.dorsanex.R;
import com.dorsanex.util.EmailUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.StringTokenizer;

/**
 * Constants are matched to server codes by exact, case-sensitive name through valueOf, so renaming
 * one makes that code parse as null and show the system-error text instead.
 */
public enum AccountError {
    EMAIL_ALREADY_EXISTS,
    INCORRECT_EMAIL_OR_PASSWORD,
    EMAIL_NOT_VALIDATED,
    PASSWORD_NOT_SECURE,
    EMAIL_NOT_FOUND,
    INCORRECT_EMAIL_OR_TOKEN,
    TOKEN_EMAIL_MISMATCH,
    LIMIT_EXCEEDED, // too many backups, show limit message
    BACKUP_NOT_FOUND,
    TOKEN_NOT_FOUND,
    // error from Inbox
    INVALID_TYPE,
    INVALID_DATA,
    BACKUP_TOO_BIG,
    NO_FREE_SPACE,
    CHECK_INTERNET,
    INCORRECT_PASSWORD,
    INVALID_SESSION_ID,
    DECRYPTION_ERROR,
    // Include domain name in error content.
    EMAIL_NOT_SUPPORTED,
    // Share errors
    ALREADY_EXISTS,
    DOCUMENT_NOT_FOUND,
    ALREADY_SHARED,
    CANT_SHARE_WITH_YOURSELF,
    SHARE_INVITATIONS_NOT_ALLOWED;

    /**
     * Returns the raw message unchanged unless its first token is one of the five recoverable
     * errors. For those, EMAIL_NOT_FOUND becomes the missing-account text and the other four
     * become the session-expired text.
     */
    public static String getUserMessage(Context context, String message) {
        //context, message must be not null
        String[] msgarray = splitMessage(message);
        if (msgarray.length == 0) return message;
        // isRecoverable re-splits the token, which holds no "|", so it checks the same code;
        // passing this guard also means parse below cannot return null.
        if (!isRecoverable(msgarray[0])) return message;
        AccountError err = parse(msgarray[0]);
        switch (err) {
            case EMAIL_NOT_FOUND:
                return context.getString(R.string.account_doesnt_exist);
            case INCORRECT_EMAIL_OR_TOKEN:
                return context.getString(R.string.acc_session_expired);
            case TOKEN_EMAIL_MISMATCH:
                return context.getString(R.string.acc_session_expired);
            case INCORRECT_PASSWORD:
                return context.getString(R.string.acc_session_expired);
            case INVALID_SESSION_ID:
                return context.getString(R.string.acc_session_expired);
            case TOKEN_NOT_FOUND:
                return context.getString(R.string.acc_session_expired);
            default:
                return err.toString();
        }
    }

    /**
     * Same as buildMessage with no parameters, so describe fills any email or domain slot with an
     * empty string.
     */
    public static String getMessage(Context context, String message) {
        return buildMessage(context, message, null);
    }

    /**
     * Builds display text from a "CODE" or "CODE|data" string; parms reach describe only when the
     * message has a single token.
     */
    public static String buildMessage(Context context, String message, String[] parms) {
        Log.d("PaaAccountError", message);
        String[] msgarray = splitMessage(message);
        // An empty string, or one made only of "|" characters, yields no tokens and is returned as
        // is.
        if (msgarray.length == 0) return message;
        AccountError err = parse(msgarray[0]);
        if (err != null) {
            // With extra tokens the code itself is returned, except for LIMIT_EXCEEDED, where the
            // second token fills the count. For example, "LIMIT_EXCEEDED|5" becomes the max-count
            // text, a space, "5", a line break and the delete-old text. Tokens past the second are
            // ignored.
            if (msgarray.length > 1) {
                String errMessage = msgarray[0];
                if (err.equals(LIMIT_EXCEEDED)) {
                    errMessage = "";
                    errMessage += context.getString(R.string.account_backup_max_count) + " ";
                    errMessage += msgarray[1] + System.getProperty("line.separator");
                    errMessage += context.getString(R.string.account_backup_delete_old_info);
                }
                return errMessage;
            }
            // Inbox errors keep the raw code in front, e.g. "BACKUP_TOO_BIG", a space, then the
            // inbox error text; CHECK_INTERNET instead puts the inbox text first and the timeout
            // text on the next line.
            if (Arrays.asList(getInboxErrors()).contains(err)) {
                return msgarray[0] + " " + context.getString(R.string.inbox_error_message);
            } else if (err.equals(CHECK_INTERNET)) {
                String errMessage = context.getString(R.string.inbox_error_message);
                errMessage += System.getProperty("line.separator");
                errMessage += describe(context, err, null);
                return errMessage;
            }
            return describe(context, err, parms);
        }
        // Unknown codes are shown as is above the generic system-error line, e.g. "TIMEOUT|x"
        // gives "TIMEOUT", a line break, then that text.
        return msgarray[0] + System.getProperty("line.separator") + context.getString(R.string.acc_err_system_error);
    }

    /**
     * True only when the first token names DOCUMENT_NOT_FOUND; "DOCUMENT_NOT_FOUND|42" counts, an
     * empty string does not.
     */
    public static boolean isDocumentNotFound(String errMessage) {
        //errMessage must be not null
        String[] msgarray = splitMessage(errMessage);
        if (msgarray.length > 0) {
            AccountError err = parse(msgarray[0]);
            if (err != null && err.equals(AccountError.DOCUMENT_NOT_FOUND))
                return true;
        }
        return false;
    }

    public static boolean isRecoverable(String message) {
        //message must be not null
        String[] msgarray = splitMessage(message);
        if (msgarray.length > 0) {
            AccountError err = parse(msgarray[0]);
            boolean rst = err != null && Arrays.asList(getRecoverableErrors()).contains(err);
            return rst;
        }
        return false;
    }

    public static boolean isInvalidData(String message) {
        //message must be not null
        String[] msgarray = splitMessage(message);
        if (msgarray.length > 0) {
            AccountError err = parse(msgarray[0]);
            if (err != null && err.equals(INVALID_DATA))
                return true;
        }
        return false;
    }

    /**
     * A new array is built on each call, so no caller can alter the set; these are the codes
     * getUserMessage rewrites.
     */
    private static AccountError[] getRecoverableErrors() {
        return new AccountError[]{TOKEN_NOT_FOUND, TOKEN_EMAIL_MISMATCH, EMAIL_NOT_FOUND, INCORRECT_PASSWORD, INVALID_SESSION_ID};
    }

    /**
     * Maps a parsed code to its resource text; a code with no case, such as BACKUP_NOT_FOUND,
     * falls to default and shows its constant name.
     */
    private static String describe(Context context, AccountError err, String[] parms) {
        switch (err) {
            case EMAIL_ALREADY_EXISTS:
                return context.getString(R.string.acc_signup_email_exists);
            case INCORRECT_EMAIL_OR_PASSWORD:
                return context.getString(R.string.acc_signin_wrong_pass);
            case EMAIL_NOT_VALIDATED:
                return context.getString(R.string.acc_signin_validate_email);
            case PASSWORD_NOT_SECURE:
                return context.getString(R.string.acc_err_pass_too_short);
            case EMAIL_NOT_FOUND:
                return context.getString(R.string.account_doesnt_exist);
            case INCORRECT_EMAIL_OR_TOKEN:
                return context.getString(R.string.account_doesnt_exist);
            case TOKEN_EMAIL_MISMATCH:
                return context.getString(R.string.account_doesnt_exist);
            case CHECK_INTERNET:
                return context.getString(R.string.acc_error_internet_timeout);
            case INCORRECT_PASSWORD:
                return context.getString(R.string.acc_signin_wrong_pass);
            case INVALID_SESSION_ID:
                return context.getString(R.string.acc_session_expired);
            case DECRYPTION_ERROR:
                String decodeErr = context.getString(R.string.account_backup_decrypt_error);
                decodeErr += System.getProperty("line.separator") + context.getString(R.string.acc_err_system_error);
                return decodeErr;
            case SHARE_INVITATIONS_NOT_ALLOWED:
                return context.getString(R.string.cloud_invite_forbiden);
            case ALREADY_SHARED:
                String inviteEmail;
                // The first parameter, when present, is put on its own line after the text; with
                // no parameters that line is empty.
                if (parms != null && parms.length > 0) {
                    inviteEmail = parms[0];
                } else
                    inviteEmail = "";
                return context.getString(R.string.cloud_invite_already) + System.getProperty("line.separator") + inviteEmail;
            case CANT_SHARE_WITH_YOURSELF:
                String userEmail;
                if (parms != null && parms.length > 0) {
                    userEmail = parms[0];
                } else
                    userEmail = "";
                return context.getString(R.string.cloud_cant_invite_self) + System.getProperty("line.separator") + userEmail;
            case EMAIL_NOT_SUPPORTED:
                String domainName;
                // The domain is taken from the first parameter by EmailUtils.getEmailDomain and
                // follows the first text line; the whole message spans three lines.
                if (parms != null && parms.length > 0) {
                    domainName = EmailUtils.getEmailDomain(parms[0]);
                } else
                    domainName = "";
                String errMsg = context.getString(R.string.account_native_create_email_error1) + " " + domainName + System.getProperty("line.separator");
                errMsg += context.getString(R.string.account_native_create_email_error2) + System.getProperty("line.separator");
                errMsg += context.getString(R.string.account_native_create_email_error3);
                return errMsg;
            default:
                return err.toString();
        }
    }

    private static String[] splitMessage(String message) {
        List<String> rstlst = new ArrayList<String>();
        // StringTokenizer drops empty tokens, so "|CODE||5" splits into ["CODE", "5"], and a
        // leading or doubled separator does not shift positions.
        StringTokenizer st = new StringTokenizer(message, "|");
        while (st.hasMoreTokens()) {
            rstlst.add(st.nextToken());
        }
        return rstlst.toArray(new String[rstlst.size()]);
    }

    private static AccountError[] getInboxErrors() {
        return new AccountError[]{INVALID_TYPE, INVALID_DATA, BACKUP_TOO_BIG, NO_FREE_SPACE};
    }

    /**
     * Returns null for names that are not constants because valueOf's IllegalArgumentException is
     * swallowed; type must not be null, since valueOf then throws NullPointerException, which is
     * not caught.
     */
    public static AccountError parse(String type) {
        AccountError err = null;
        try {
            err = AccountError.valueOf(type);
            if (err != null) return err;
        } catch (IllegalArgumentException iae) {
        }
        return err;
    }

    /**
     * True when the server found nothing to restore (no backup or no document), which a restore
     * treats like an empty result.
     */
    public static boolean isIgnorable(String message) {
        // Unlike the other checks, a null message is accepted and yields false.
        if (message == null) {
            return false;
        }
        String[] msgarray = splitMessage(message);
        if (msgarray.length > 0) {
            AccountError err = parse(msgarray[0]);
            return err == BACKUP_NOT_FOUND || err == DOCUMENT_NOT_FOUND;
        }
        return false;
    }
}
