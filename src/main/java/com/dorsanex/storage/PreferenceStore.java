/*
 * Reads and writes user preferences through Android SharedPreferences: most values live in the
 * private "main" file, while the backup reminder flag and date use a separate "backup" file. Each
 * getter opens the file and returns the stored value or a fixed default. Each setter edits one or
 * more keys and commits synchronously with commit(). Getters and setters share state only through
 * these key names, so a setter and its getter must name the same file and key. Dates are kept as
 * epoch milliseconds.
 */
package com.dorsanex.storage;

import android.content.Context;
import android.content.SharedPreferences;

import com.dorsanex.util.AppUtil;

import java.util.Date;

public class PreferenceStore {

    /**
     * Used to open the preference files on every call and held for the object's whole lifetime.
     */
    private Context context;

    public PreferenceStore(Context context) {
        this.context = context;
    }

    /**
     * Writes "activeSummary", the same key saveSummaryPage writes, so whichever of the two runs
     * last decides the active summary.
     */
    private void saveSummaryTab(String name) {
        SharedPreferences preferences = context.getSharedPreferences("main",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("activeSummary", name);
        editor.commit();
    }

    /**
     * Shares the key with saveSummaryTab, so selecting cycles or statistics here replaces a bmt,
     * weight or cycles_chart choice, and the reverse.
     */
    private void saveSummaryPage(String name) {
        SharedPreferences preferences = context.getSharedPreferences("main",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("activeSummary", name);
        editor.commit();
    }

    /**
     * Reads with default "bmt" and backs the bmt, cycles_chart and weight checks; with nothing
     * stored, isBmtSummary is true.
     */
    private String getActiveSummary() {
        return context.getSharedPreferences("main", Context.MODE_PRIVATE)
                .getString("activeSummary", "bmt");
    }

    /**
     * Reads the same key with default "statistics", so with nothing stored both
     * isStatisticsSummary and isBmtSummary return true, because each side applies its own default.
     */
    private String getActiveSummaryFallback() {
        return context.getSharedPreferences("main", Context.MODE_PRIVATE)
                .getString("activeSummary", "statistics");
    }

    public boolean isStatisticsSummary() {
        return getActiveSummaryFallback().equals("statistics");
    }

    /**
     * True only after selectCyclesSummary has stored "cycles" and no later selection has replaced
     * it; the default never matches.
     */
    public boolean isCyclesSummary() {
        return getActiveSummaryFallback().equals("cycles");
    }

    public boolean isBmtSummary() {
        return getActiveSummary().equals("bmt");
    }

    /**
     * The assistant flags default to true, so an absent key counts as on; the cloud and googleFit
     * flags below default to false.
     */
    public boolean isIntelligentAssistantFeatureActive() {
        return context.getSharedPreferences("main", Context.MODE_PRIVATE)
                .getBoolean("intelligentAssistantFeatureActive", true);
    }

    public boolean isCloudSharingData() {
        return context.getSharedPreferences("main", Context.MODE_PRIVATE)
                .getBoolean("cloudSharingData", false);
    }

    public boolean isCloudInviteActive() {
        return context.getSharedPreferences("main", Context.MODE_PRIVATE)
                .getBoolean("cloudInviteActive", false);
    }

    public boolean isGoogleFit() {
        return context.getSharedPreferences("main", Context.MODE_PRIVATE)
                .getBoolean("googleFit", false);
    }

    public boolean isIntelligentAssistantSymptomFeatureActive() {
        return context.getSharedPreferences("main", Context.MODE_PRIVATE)
                .getBoolean("intelligentAssistantSymptomFeatureActive", true);
    }

    public boolean isIntelligentAssistantReminderActive() {
        return context.getSharedPreferences("main", Context.MODE_PRIVATE)
                .getBoolean("intelligentAssistantReminderActive", true);
    }

    public boolean isAssistantPromotionEnabled() {
        return context.getSharedPreferences("main", Context.MODE_PRIVATE)
                .getBoolean("assistantPromotionEnabled", true);
    }

    public boolean isLargeIcons() {
        return context.getSharedPreferences("main", Context.MODE_PRIVATE)
                .getBoolean("largeIconsInCalendarView", true);
    }

    /**
     * Reads the key that setAccountReminderActive writes; it defaults to true, so the reminder
     * stays on until saveAccount stores a non-empty login or a caller turns it off.
     */
    public boolean isAccountReminderActive() {
        return context.getSharedPreferences("main", Context.MODE_PRIVATE)
                .getBoolean("lastReminderActiveAccount", true);
    }

    /**
     * Read from the "backup" file rather than "main", matching setBackupReminderActive and the
     * backup date methods.
     */
    public boolean isBackupReminderActive() {
        return context.getSharedPreferences("backup", Context.MODE_PRIVATE)
                .getBoolean("lastBackupReminderActiveAccount", true);
    }

    public boolean isSemiFertilityReminderActive() {
        return context.getSharedPreferences("main", Context.MODE_PRIVATE)
                .getBoolean("semiFertilityReminderActive", true);
    }

    /**
     * Defaults to false, unlike most display flags in this class.
     */
    public boolean isShowBMTCoverline() {
        return context.getSharedPreferences("main", Context.MODE_PRIVATE)
                .getBoolean("showBMTCoverline", false);
    }

    /**
     * Reads with the "bmt" default, so it is true only while "cycles_chart" is the last summary
     * stored.
     */
    public boolean isCyclesChartSummary() {
        return getActiveSummary().equals("cycles_chart");
    }

    public boolean isWeightSummary() {
        return getActiveSummary().equals("weight");
    }

    /**
     * True only for a non-empty login. An absent key yields the "" default, and clearAccount
     * stores "", so it turns false after sign-out.
     */
    public boolean isLoggedIn() {
        String login = getAccountLogin();
        return login != null && !login.isEmpty();
    }

    /**
     * Blanks all four account strings through saveAccount. The empty login skips the reminder step
     * there, so the account reminder flag keeps whatever value it had.
     */
    public void clearAccount() {
        saveAccount("", "", "", "");
    }

    /**
     * Writes all four fields in one commit, so login, type, token and name change together.
     */
    public void saveAccount(String login, String type, String token, String name) {

        SharedPreferences preferences = context.getSharedPreferences("main",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("accountLogin", login);
        editor.putString("accountType", type);
        editor.putString("accountToken", token);
        editor.putString("accountName", name);
        editor.commit();
        // A stored login turns the sign-in reminder off, through a second, separate commit after
        // the account fields are written.
        if (login != null && !login.isEmpty()) {
            setAccountReminderActive(false);
        }
    }

    /**
     * Replaces only the token and leaves the login, type and name that saveAccount stored.
     */
    public void saveAccountToken(String token) {
        SharedPreferences preferences = context.getSharedPreferences("main",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("accountToken", token);
        editor.commit();
    }

    public void selectBmtSummary() {
        saveSummaryTab("bmt");
    }

    public void setCalendarBorderWidth(int width) {
        SharedPreferences preferences = context.getSharedPreferences("main",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("calendarBorderWidth", width);
        editor.commit();
    }

    public void setCalendarRoundedCorners(boolean value) {
        SharedPreferences preferences = context.getSharedPreferences("main",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("calendarRoundedCorners", value);
        editor.commit();
    }

    public void setCloudInviteActive(boolean value) {
        SharedPreferences preferences = context.getSharedPreferences("main",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("cloudInviteActive", value);
        editor.commit();
    }

    public void setCloudSharingData(boolean value) {
        SharedPreferences preferences = context.getSharedPreferences("main",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("cloudSharingData", value);
        editor.commit();
    }

    /**
     * Goes through saveSummaryTab; isCyclesChartSummary reads it back with the "bmt" default.
     */
    public void selectCyclesChartSummary() {
        saveSummaryTab("cycles_chart");
    }

    /**
     * Goes through saveSummaryPage; isCyclesSummary reads it back with the "statistics" default.
     */
    public void selectCyclesSummary() {
        saveSummaryPage("cycles");
    }

    public void setGoogleFit(boolean bool) {
        SharedPreferences preferences = context.getSharedPreferences("main",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("googleFit", bool);
        editor.commit();
    }

    /**
     * Stored under "homeStartTab"; isStartWithHome reads it with default true.
     */
    public void setStartWithHome(boolean bool) {
        SharedPreferences preferences = context.getSharedPreferences("main",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("homeStartTab", bool);
        editor.commit();
    }

    public void setIntelligentAssistantFeatureActive(boolean value) {
        SharedPreferences preferences = context.getSharedPreferences("main",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("intelligentAssistantFeatureActive", value);
        editor.commit();
    }

    public void setIntelligentAssistantSymptomFeatureActive(boolean value) {
        SharedPreferences preferences = context.getSharedPreferences("main",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("intelligentAssistantSymptomFeatureActive", value);
        editor.commit();
    }

    /**
     * Returns "" when no account was saved, which is the case isLoggedIn checks for.
     */
    public String getAccountLogin() {
        return context.getSharedPreferences("main", Context.MODE_PRIVATE)
                .getString("accountLogin", "");
    }

    public void setIntelligentAssistantReminderActive(boolean value) {
        SharedPreferences preferences = context.getSharedPreferences("main",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("intelligentAssistantReminderActive", value);
        editor.commit();
    }

    public String getAccountName() {
        return context.getSharedPreferences("main", Context.MODE_PRIVATE)
                .getString("accountName", "");
    }

    public void setLargeIcons(boolean value) {
        SharedPreferences preferences = context.getSharedPreferences("main",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("largeIconsInCalendarView", value);
        editor.commit();
    }

    public String getAccountToken() {
        return context.getSharedPreferences("main", Context.MODE_PRIVATE)
                .getString("accountToken", "");
    }

    /**
     * Stores date.getTime() as epoch milliseconds; a null date throws NullPointerException before
     * anything is written.
     */
    public void setLastAccountReminderDate(Date date) {
        SharedPreferences preferences = context.getSharedPreferences("main",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong("lastReminderAccount", date.getTime());
        editor.commit();
    }

    public String getAccountType() {
        return context.getSharedPreferences("main", Context.MODE_PRIVATE)
                .getString("accountType", "");
    }

    /**
     * Writes the flag that isAccountReminderActive reads; saveAccount calls this with false once a
     * login is stored.
     */
    public void setAccountReminderActive(boolean value) {
        SharedPreferences preferences = context.getSharedPreferences("main",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("lastReminderActiveAccount", value);
        editor.commit();
    }

    /**
     * Epoch milliseconds again; getLastAssistantReminder turns a stored 0 or below into null.
     */
    public void setLastAssistantReminder(Date date) {
        SharedPreferences preferences = context.getSharedPreferences("main",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong("lastAssistantReminder", date.getTime());
        editor.commit();
    }

    /**
     * Writes to the "backup" file, next to the backup reminder flag, so getLastBackupReminderDate
     * must read from there too.
     */
    public void setLastBackupReminderDate(Date date) {
        SharedPreferences preferences = context.getSharedPreferences("backup",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong("lastBackupReminderAccount", date.getTime());
        editor.commit();
    }

    /**
     * Returns the stored width, or AppUtil.displayMode when nothing is stored.
     */
    public int getCalendarBorderWidth() {
        SharedPreferences preferences = context.getSharedPreferences("main",
                Context.MODE_PRIVATE);
        // SharedPreferences.getInt throws ClassCastException when the key holds a value of another
        // type; the catch returns the same displayMode fallback so the caller still gets a width.
        try {
            return preferences.getInt("calendarBorderWidth", AppUtil.displayMode);
        } catch (Exception e) {
            return AppUtil.displayMode;
        }
    }

    public void setBackupReminderActive(boolean value) {
        SharedPreferences preferences = context.getSharedPreferences("backup",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("lastBackupReminderActiveAccount", value);
        editor.commit();
    }

    public boolean isCalendarRoundedCorners() {
        return context.getSharedPreferences("main", Context.MODE_PRIVATE)
                .getBoolean("calendarRoundedCorners", true);
    }

    /**
     * Overwrites cloudCheckTimestamp with any value, including a smaller one;
     * getCloudCheckTimestamp reads it back with default 0.
     */
    public void setCloudCheckTimestamp(long timestamp) {
        SharedPreferences preferences = context.getSharedPreferences("main",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong("cloudCheckTimestamp", timestamp);
        editor.commit();
    }

    public boolean isStartWithHome() {
        return context.getSharedPreferences("main", Context.MODE_PRIVATE)
                .getBoolean("homeStartTab", true);
    }

    public void setCloudLastError(String error) {
        SharedPreferences preferences = context.getSharedPreferences("main",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("cloudLastError", error);
        editor.commit();
    }

    /**
     * Turns the stored milliseconds back into a Date. The default 0, or any value of 0 or below,
     * returns null, so callers must handle null as "no date stored".
     */
    public Date getLastAccountReminderDate() {
        SharedPreferences preferences = context.getSharedPreferences("main",
                Context.MODE_PRIVATE);
        long l = preferences.getLong("lastReminderAccount", 0);
        if (l > 0) {
            return new Date(l);
        } else {
            return null;
        }
    }

    /**
     * Overwrites cloudTimestamp even with an older value, unlike updateCloudTimestamp, which only
     * moves it forward.
     */
    public void setCloudTimestamp(long timestamp) {
        SharedPreferences preferences = context.getSharedPreferences("main",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong("cloudTimestamp", timestamp);
        editor.commit();
    }

    /**
     * Same null rule as getLastAccountReminderDate: a stored value of 0 or below gives null.
     */
    public Date getLastAssistantReminder() {
        SharedPreferences preferences = context.getSharedPreferences("main",
                Context.MODE_PRIVATE);
        long l = preferences.getLong("lastAssistantReminder", 0);
        if (l > 0) {
            return new Date(l);
        } else {
            return null;
        }
    }

    /**
     * Stores the index as given, with no range check; getSelectedTab defaults to 0.
     */
    public void setSelectedTab(int index) {
        SharedPreferences preferences = context.getSharedPreferences("main",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("selectedTab", index);
        editor.commit();
    }

    /**
     * Reads the "backup" file, where setLastBackupReminderDate writes, and returns null for a
     * stored value of 0 or below.
     */
    public Date getLastBackupReminderDate() {
        SharedPreferences preferences = context.getSharedPreferences("backup",
                Context.MODE_PRIVATE);
        long l = preferences.getLong("lastBackupReminderAccount", 0);
        if (l > 0) {
            return new Date(l);
        } else {
            return null;
        }
    }

    public void setSemiFertilityReminderActive(boolean b) {
        SharedPreferences preferences = context.getSharedPreferences("main",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("semiFertilityReminderActive", b);
        editor.commit();
    }

    /**
     * Returns 0 when nothing was stored, as getCloudTimestamp does.
     */
    public long getCloudCheckTimestamp() {
        return context.getSharedPreferences("main", Context.MODE_PRIVATE)
                .getLong("cloudCheckTimestamp", 0);
    }

    public void setShowBMTCoverline(boolean bool) {
        SharedPreferences preferences = context.getSharedPreferences("main",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("showBMTCoverline", bool);
        editor.commit();
    }

    /**
     * Returns "" when no error was stored.
     */
    public String getCloudLastError() {
        return context.getSharedPreferences("main", Context.MODE_PRIVATE)
                .getString("cloudLastError", "");
    }

    /**
     * Stores the end time as epoch milliseconds; getSkinRewardEndTime turns 0 or below into null.
     */
    public void setSkinRewardEndTime(Date date) {
        SharedPreferences preferences = context.getSharedPreferences("main",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong("skinRewardEndTime", date.getTime());
        editor.commit();
    }

    public long getCloudTimestamp() {
        return context.getSharedPreferences("main", Context.MODE_PRIVATE)
                .getLong("cloudTimestamp", 0);
    }

    public void selectStatisticsSummary() {
        saveSummaryPage("statistics");
    }

    public int getSelectedTab() {
        return context.getSharedPreferences("main", Context.MODE_PRIVATE)
                .getInt("selectedTab", 0);
    }

    public void setVersionCode(int code) {
        SharedPreferences preferences = context.getSharedPreferences("main",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("versionCode", code);
        editor.commit();
    }

    public Date getSkinRewardEndTime() {
        SharedPreferences preferences = context.getSharedPreferences("main",
                Context.MODE_PRIVATE);
        long l = preferences.getLong("skinRewardEndTime", 0);
        if (l > 0) {
            return new Date(l);
        } else {
            return null;
        }
    }

    public void selectWeightSummary() {
        saveSummaryTab("weight");
    }

    /**
     * Returns 0 when no version code has been stored.
     */
    public int getVersionCode() {
        return context.getSharedPreferences("main", Context.MODE_PRIVATE)
                .getInt("versionCode", 0);
    }

    public void setWeightChartAverage(int average) {
        SharedPreferences preferences = context.getSharedPreferences("main",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("weightChartAverage", average);
        editor.commit();
    }

    public int getWeightChartAverage() {
        return context.getSharedPreferences("main", Context.MODE_PRIVATE)
                .getInt("weightChartAverage", 0);
    }

    /**
     * Writes only when the new value is strictly greater than the stored one, whose default is 0,
     * so the value never goes down. With 500 stored, 400 or 500 leaves 500, and 600 replaces it.
     */
    public void updateCloudTimestamp(long timestamp) {

        SharedPreferences preferences = context.getSharedPreferences("main",
                Context.MODE_PRIVATE);

        long oldTimestamp = preferences.getLong("cloudTimestamp", 0);
        if (timestamp > oldTimestamp) {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putLong("cloudTimestamp", timestamp);
            editor.commit();
        }
    }

    /**
     * The signed-in account's session on the account server (its callers pass it as such); ""
     * when signed out.
     */
    public String getAccount() {
        return getAccountToken();
    }

    /**
     * Returns the same stored token as getAccountToken and getAccount, which is "" when signed out
     * or after clearAccount.
     */
    public String getAccessToken() {
        return getAccountToken();
    }

    /**
     * Writes the cloudSharingData key that isCloudSharingData reads.
     */
    public void setCloudShareEnabled(boolean value) {
        setCloudSharingData(value);
    }
}
