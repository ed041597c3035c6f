/*
 * Maps profile objects to rows of the profile table and back, and offers lookup, insert, update,
 * delete and bulk deactivation on that table. toValues turns the profile's fields into column
 * values, readProfile rebuilds a profile from the current cursor row by column position, and
 * readProfiles walks and closes a cursor for the query methods. Rows are keyed by pk, which
 * readProfile stores as the profile's id and which updateProfile and deleteProfileById match on.
 * deactivateOtherProfiles combines getAllProfiles and updateProfile to clear the active flag on
 * profiles other than the one it keeps.
 */
package com.dorsanex.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dorsanex.model2.Profile;
import com.dorsanex.model2.SimpleDate;
import com.dorsanex.model2.SubscriptionTier;
import com.dorsanex.storage.ProfileDao;
import com.dorsanex.util.AppUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * DAO for profiles.
 */
public class SqliteProfileDao implements ProfileDao {

    /** Open SQLite database. */
    private SQLiteDatabase database;

    /**
     * Constructs a new profile DAO.
     *
     * @param database the open SQLite database
     */
    protected SqliteProfileDao(SQLiteDatabase database) {
        this.database = database;
    }

    /**
     * Creates a new database row from a profile.
     *
     * @param profile the profile
     * @return the row
     */
    private ContentValues toValues(Profile profile) {
        // The same map serves insertProfile and updateProfile, so every column put here is written
        // by both. A column left out would keep its old value on update and take the table default
        // on insert. pk is never put, so it is never changed by an update.
        ContentValues values = new ContentValues();
        // Boolean flags are stored as ints from AppUtil.booleanToInt and read back in readProfile
        // with AppUtil.isValueOne, so those two helpers must agree on the encoding.
        values.put("active", AppUtil.booleanToInt(profile.isActive()));
        values.put("name", profile.getName());
        // lastaccess is not taken from the profile: every insert and every update writes 0 here,
        // replacing whatever the row held before.
        values.put("lastaccess", 0);
        values.put("cyclelength", profile.getCycleLength());
        values.put("periodlength", profile.getPeriodLength());
        values.put("automaticforecast",
                AppUtil.booleanToInt(profile.isBreastSelfExamNotification()));
        values.put("pillnotification", profile.getPillNotificationTime());
        values.put("periodnotification",
                profile.getPeriodNotificationTime());
        values.put("periodnotificationdaysbefore",
                profile.getPeriodNotificationDaysBefore());
        values.put("periodnotificationrepeat",
                AppUtil.booleanToInt(profile.isPeriodNotification()));
        values.put("ovulationnotification",
                profile.getOvulationNotificationTime());
        values.put("ovulationnotificationdaysbefore",
                profile.getOvulationNotificationDaysBefore());
        values.put("ovulationnotificationrepeat",
                AppUtil.booleanToInt(profile.isOvulationNotification()));
        values.put("lutealphaselength",
                   profile.getLutealPhaseLength());
        values.put("breastselfexamnotificationdaysafter",
                   profile.getBreastSelfExamDaysAfter());
        values.put("breastselfexamnotificationmonthday",
                   profile.getBreastSelfExamMonthDay());
        values.put("breastselfexamnotificationtime",
                   profile.getBreastSelfExamNotificationTime());
        values.put("multivitaminpillnotificationtime",
                   profile.getMultivitaminPillNotificationTime());
        // Optional dates are stored as the integer key from SimpleDate.toKey. A null date becomes
        // SQL NULL, which readProfile detects with isNull and then leaves that date unset. The
        // cast on null picks the Integer overload of put, because a bare null would match several
        // overloads and not compile.
        if (profile.getNuvaringFirstDate() != null) {
            values.put("nuvaringfirstdate",
                    profile.getNuvaringFirstDate().toKey());
        } else {
            values.put("nuvaringfirstdate", (Integer)null);
        }
        values.put("nuvaringnotificationtime",
                profile.getNuvaringNotificationTime());
        // Forecast values are saved as their toString text and parsed back in readProfile with
        // SubscriptionTier.valueOf, so the stored text must be an exact constant name. The String
        // cast keeps the column NULL when there is no forecast.
        if (profile.getPeriodForecast() != null) {
            values.put("periodforecast",
                       profile.getPeriodForecast().toString());
        } else {
            values.put("periodforecast", (String)null);
        }
        if (profile.getFertilityForecast() != null) {
            values.put("fertilityforecast",
                       profile.getFertilityForecast().toString());
        } else {
            values.put("fertilityforecast", (String)null);
        }
        values.put("periodignorecyclelength",
                   profile.getPeriodIgnoreCycleLength());
        values.put("fertilityignorecyclelength",
                   profile.getFertilityIgnoreCycleLength());
        // Same nullable-date handling as nuvaringfirstdate: the key when a date is set, NULL when
        // it is not.
        if (profile.getPeriodicPillFirstDate() != null) {
            values.put("periodiccontraceptivepillfirstdate",
                    profile.getPeriodicPillFirstDate().toKey());
        } else {
            values.put("periodiccontraceptivepillfirstdate", (Integer)null);
        }
        values.put("periodiccontraceptivepilltakedays",
                   profile.getPeriodicPillTakeDays());
        values.put("periodiccontraceptivepillbreakdays",
                   profile.getPeriodicPillBreakDays());
        values.put("periodiccontraceptivepillnotificationtime",
                   profile.getPeriodicPillNotificationTime());
        values.put("periodiccontraceptivepillbeforenotificationdays",
                   profile.getPeriodicPillBeforeNotificationDays());
        values.put("periodiccontraceptivepillbeforenotificationtime",
                   profile.getPeriodicPillBeforeNotificationTime());
        values.put("weightnotificationtime",
                   profile.getWeightNotificationTime());
        values.put("bmtnotificationtime",
                   profile.getBmtNotificationTime());
        values.put("periodforecastlastmonths",
                   profile.getPeriodForecastLastMonths());
        values.put("fertilityforecastlastmonths",
                   profile.getFertilityForecastLastMonths());
        // The text columns from here on are copied as plain strings with no conversion, and
        // readProfile reads them back with getString.
        values.put("owncontraceptiveregularnotificationtext",
                profile.getOwnContraceptiveRegularNotificationText());
        values.put("definednotificationtime",
                profile.getDefinedNotificationTime());
        values.put("definedstartday",
                   profile.getDefinedStartDay());
        values.put("definedendday",
                   profile.getDefinedEndDay());
        values.put("owndefinednotificationmessagetext",
                profile.getOwnDefinedNotificationMessageText());
        values.put("ownperiodtodaynotificationtext",
                profile.getOwnPeriodTodayNotificationText());
        values.put("ownperiodtomorrownotificationtext",
                profile.getOwnPeriodTomorrowNotificationText());
        values.put("ownperiodinxnotificationtext",
                profile.getOwnPeriodInXNotificationText());
        values.put("ownovulationtodaynotificationtext",
                profile.getOwnOvulationTodayNotificationText());
        values.put("ownovulationinxnotificationtext",
                profile.getOwnOvulationInXNotificationText());
        values.put("ownovulationtomorrownotificationtext",
                profile.getOwnOvulationTomorrowNotificationText());
        values.put("ownbreastnotificationtext",
                profile.getOwnBreastNotificationText());
        values.put("ownnuvaringinsertnotificationtext",
                profile.getOwnNuvaringInsertNotificationText());
        values.put("ownnuvaringremovenotificationtext",
                profile.getOwnNuvaringRemoveNotificationText());
        // Another nullable date, stored as its toKey integer or as NULL.
        if (profile.getDepoProveraFirstDate() != null) {
            values.put("depoproverafirstdate",
                    profile.getDepoProveraFirstDate().toKey());
        } else {
            values.put("depoproverafirstdate", (Integer)null);
        }
        values.put("depoproveranotificationtime",
                profile.getDepoProveraNotificationTime());
        values.put("owndepoproveranotificationtext",
                profile.getOwnDepoProveraNotificationText());
        // Nullable date again; readProfile reads this one from index 51.
        if (profile.getPatchFirstDate() != null) {
            values.put("patchfirstdate",
                    profile.getPatchFirstDate().toKey());
        } else {
            values.put("patchfirstdate", (Integer)null);
        }
        values.put("patchnotificationtime",
                profile.getPatchNotificationTime());
        values.put("ownpatchonnotificationtext",
                profile.getOwnPatchOnNotificationText());
        values.put("ownpatchoffnotificationtext",
                profile.getOwnPatchOffNotificationText());
        values.put("ownpatchreplacenotificationtext",
                profile.getOwnPatchReplaceNotificationText());
        values.put("owncontraceptivestopnotificationtext",
                profile.getOwnContraceptiveStopNotificationText());
        values.put("owncontraceptivetodaynotificationtext",
                profile.getOwnContraceptiveTodayNotificationText());
        values.put("owncontraceptivetomorrownotificationtext",
                profile.getOwnContraceptiveTomorrowNotificationText());
        values.put("owncontraceptiveinxnotificationtext",
                profile.getOwnContraceptiveInXNotificationText());
        // Nullable date stored as key or NULL; readProfile reads it from index 60.
        if (profile.getIudStartDate() != null) {
            values.put("iudstartdate",
                    profile.getIudStartDate().toKey());
        } else {
            values.put("iudstartdate", (Integer)null);
        }
        values.put("iudtimeperiod",
                profile.getIudTimePeriod());
        values.put("iudnotificationtime",
                profile.getIudNotificationTime());
        values.put("iudcheckinterval",
                profile.getIudCheckInterval());
        values.put("owniudcheckmessagetext",
                profile.getOwnIudCheckMessageText());
        values.put("owniudremovemessagetext",
                profile.getOwnIudRemoveMessageText());
        // The cloud fields are strings passed straight through in both directions.
        values.put("cloudid",
                   profile.getCloudId());
        values.put("cloudtype",
                   profile.getCloudType());
        values.put("cloudname",
                   profile.getCloudName());
        values.put("cloudemail",
                   profile.getCloudEmail());
        values.put("clouddocumentkey",
                   profile.getCloudDocumentKey());
        // Last nullable date in the row, read back from index 71.
        if (profile.getUserBirthDate() != null) {
            values.put("userbirthdate",
                    profile.getUserBirthDate().toKey());
        } else {
            values.put("userbirthdate", (Integer)null);
        }
        values.put("userheight",
                profile.getUserHeight());
        values.put("sharedata",
                   profile.getShareData());
        // defaultcyclelength is the final column written; readProfile reads it from index 74.
        values.put("defaultcyclelength", profile.getDefaultCycleLength());
        return values;
    }

    /**
     * Creates a profile from a database cursor.
     *
     * @param cursor the database cursor
     * @return the read profile
     */
    private Profile readProfile(Cursor cursor) {
        // Each index below is a position in Profile.COLUMN_NAMES, because every query in this
        // class passes that array as the projection. Inserting or reordering a name there shifts
        // every later index, so this method and that array must change together.
        Profile profile = new Profile();
        // Column 0 becomes the profile's id, which updateProfile later matches against
        // pk.
        profile.setId(cursor.getLong(0));
        // Index 1 is the active flag that deactivateOtherProfiles tests and clears.
        profile.setActive(AppUtil.isValueOne(cursor.getInt(1)));
        profile.setName(cursor.getString(2));
        profile.setCycleLength(cursor.getInt(3));
        profile.setPeriodLength(cursor.getInt(4));
        profile.setBreastSelfExamNotification(AppUtil.isValueOne(cursor.getInt(5)));
        profile.setPillNotificationTime(cursor.getInt(6));
        profile.setPeriodNotificationTime(cursor.getInt(7));
        profile.setPeriodNotificationDaysBefore(cursor.getInt(8));
        profile.setPeriodNotification(AppUtil.isValueOne(cursor.getInt(9)));
        profile.setOvulationNotificationTime(cursor.getInt(10));
        profile.setOvulationNotificationDaysBefore(cursor.getInt(11));
        profile.setOvulationNotification(AppUtil.isValueOne(cursor.getInt(12)));
        profile.setLutealPhaseLength(cursor.getInt(13));
        profile.setBreastSelfExamDaysAfter(cursor.getInt(14));
        profile.setBreastSelfExamMonthDay(cursor.getInt(15));
        profile.setBreastSelfExamNotificationTime(cursor.getInt(16));
        profile.setMultivitaminPillNotificationTime(cursor.getInt(17));
        // A NULL date column skips the setter, so the profile keeps whatever date a new Profile
        // holds instead of getting a key built from a NULL value.
        if (!cursor.isNull(18)) {
            profile.setNuvaringFirstDate(SimpleDate.fromKey(cursor.getInt(18)));
        }
        profile.setNuvaringNotificationTime(cursor.getInt(19));
        // valueOf throws IllegalArgumentException for text that names no SubscriptionTier
        // constant, so such a stored value stops the whole read instead of yielding a profile.
        if (!cursor.isNull(20)) {
            profile.setPeriodForecast(
                    SubscriptionTier.valueOf(cursor.getString(20)));
        }
        if (!cursor.isNull(21)) {
            profile.setFertilityForecast(
                    SubscriptionTier.valueOf(cursor.getString(21)));
        }
        // From here to index 33 the columns are plain ints copied one to one.
        profile.setPeriodIgnoreCycleLength(cursor.getInt(22));
        profile.setFertilityIgnoreCycleLength(cursor.getInt(23));
        if (!cursor.isNull(24)) {
            profile.setPeriodicPillFirstDate(SimpleDate.fromKey(cursor.getInt(24)));
        }
        profile.setPeriodicPillTakeDays(cursor.getInt(25));
        profile.setPeriodicPillBreakDays(cursor.getInt(26));
        profile.setPeriodicPillNotificationTime(cursor.getInt(27));
        profile.setPeriodicPillBeforeNotificationDays(cursor.getInt(28));
        profile.setPeriodicPillBeforeNotificationTime(cursor.getInt(29));
        profile.setWeightNotificationTime(cursor.getInt(30));
        profile.setBmtNotificationTime(cursor.getInt(31));
        profile.setPeriodForecastLastMonths(cursor.getInt(32));
        profile.setFertilityForecastLastMonths(cursor.getInt(33));
        // Index 34 is the first of the text columns, read with getString in the same order
        // toValues writes them.
        profile.setOwnContraceptiveRegularNotificationText(cursor.getString(34));
        profile.setDefinedNotificationTime(cursor.getInt(35));
        profile.setDefinedStartDay(cursor.getInt(36));
        profile.setDefinedEndDay(cursor.getInt(37));
        profile.setOwnDefinedNotificationMessageText(cursor.getString(38));
        profile.setOwnPeriodTodayNotificationText(cursor.getString(39));
        profile.setOwnPeriodTomorrowNotificationText(cursor.getString(40));
        profile.setOwnPeriodInXNotificationText(cursor.getString(41));
        profile.setOwnOvulationTodayNotificationText(cursor.getString(42));
        profile.setOwnOvulationInXNotificationText(cursor.getString(43));
        profile.setOwnOvulationTomorrowNotificationText(cursor.getString(44));
        profile.setOwnBreastNotificationText(cursor.getString(45));
        profile.setOwnNuvaringInsertNotificationText(cursor.getString(46));
        profile.setOwnNuvaringRemoveNotificationText(cursor.getString(47));
        // Nullable date: read only when the column is not NULL.
        if (!cursor.isNull(48)) {
            profile.setDepoProveraFirstDate(SimpleDate.fromKey(cursor.getInt(48)));
        }
        profile.setDepoProveraNotificationTime(cursor.getInt(49));
        profile.setOwnDepoProveraNotificationText(cursor.getString(50));
        if (!cursor.isNull(51)) {
            profile.setPatchFirstDate(SimpleDate.fromKey(cursor.getInt(51)));
        }
        profile.setPatchNotificationTime(cursor.getInt(52));
        profile.setOwnPatchOnNotificationText(cursor.getString(53));
        profile.setOwnPatchOffNotificationText(cursor.getString(54));
        profile.setOwnPatchReplaceNotificationText(cursor.getString(55));
        profile.setOwnContraceptiveStopNotificationText(cursor.getString(56));
        profile.setOwnContraceptiveTodayNotificationText(cursor.getString(57));
        profile.setOwnContraceptiveTomorrowNotificationText(cursor.getString(58));
        profile.setOwnContraceptiveInXNotificationText(cursor.getString(59));
        // The iud start date follows the same NULL check before the key is decoded.
        if (!cursor.isNull(60)) {
            profile.setIudStartDate(SimpleDate.fromKey(cursor.getInt(60)));
        }
        profile.setIudTimePeriod(cursor.getInt(61));
        profile.setIudNotificationTime(cursor.getInt(62));
        profile.setIudCheckInterval(cursor.getInt(63));
        profile.setOwnIudCheckMessageText(cursor.getString(64));
        profile.setOwnIudRemoveMessageText(cursor.getString(65));
        profile.setCloudId(cursor.getString(66));
        profile.setCloudType(cursor.getString(67));
        profile.setCloudName(cursor.getString(68));
        profile.setCloudEmail(cursor.getString(69));
        profile.setCloudDocumentKey(cursor.getString(70));
        if (!cursor.isNull(71)) {
            profile.setUserBirthDate(SimpleDate.fromKey(cursor.getInt(71)));
        }
        // Index 72 is the only column read as a float.
        profile.setUserHeight(cursor.getFloat(72));
        profile.setShareData(cursor.getInt(73));
        // Index 74 is the last column read, so the projection must hold at least 75 names or this
        // read fails.
        profile.setDefaultCycleLength(cursor.getInt(74));
        return profile;
    }

    /**
     * Creates a list of profiles from a database cursor.
     *
     * @param cursor the database cursor
     * @return the read profiles
     */
    private List<Profile> readProfiles(Cursor cursor) {
        List<Profile> profiles = new ArrayList<>();
        // On an empty cursor moveToFirst finds no row and isAfterLast is already true, so the loop
        // never runs and an empty list is returned.
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            profiles.add(readProfile(cursor));
            cursor.moveToNext();
        }
        // The cursor is closed here, so callers hand over a fresh query result and never touch it
        // again.
        cursor.close();
        return profiles;
    }

    @Override
    public Profile getProfileById(long pk) {
        // Rows are filtered by pk and ordered by pk, and the first one is returned. If no row
        // matches, the list is empty and the method returns null.
        List<Profile> profiles = readProfiles(database.query(
           "profile",
           Profile.COLUMN_NAMES,
           "pk = ?",
           new String[] { String.valueOf(pk) },
           null,
           null,
           "pk"));
        if (profiles.size() > 0) {
            return profiles.get(0);
        } else {
            return null;
        }
    }

    @Override
    public List<Profile> getAllProfiles() {
        // With no selection every profile row is returned, in ascending pk order.
        return readProfiles(database.query(
            "profile",
            Profile.COLUMN_NAMES,
            null, null, null, null, "pk"));
    }

    @Override
    public void deleteAllProfiles() {
        // A null where clause removes every row of the profile table. This call touches no other
        // table.
        database.delete("profile", null, null);
    }

    @Override
    public long insertProfile(Profile profile) {
        ContentValues values = toValues(profile);
        // insert returns the new row id, or -1 if the insert fails, without throwing. toValues has
        // no pk column, so the caller learns the new key only from this return value.
        return database.insert("profile", null, values);
    }

    @Override
    public void updateProfile(Profile profile) {
        // The row is found by the profile's id. The row whose pk equals it gets
        // every column from toValues.
        database.update("profile", toValues(profile),
                "pk = ?",
                new String[] { String.valueOf(profile.getId()) });
    }

    @Override
    public void deleteProfileById(long pk) {
        // Only the matching profile row is removed. A pk that matches no row is a no-op.
        database.delete("profile",
                "pk = ?",
                new String[] { String.valueOf(pk) } );
    }

    /**
     * Example: with profiles 1, 2 and 3, where 1 and 3 are active and keptId is 2, profiles 1 and
     * 3 are rewritten as inactive and 2 is left untouched. If keptId matches no profile, every
     * active profile is cleared.
     */
    @Override
    public void deactivateOtherProfiles(long keptId) {
        // deactivates every active profile other than the given one
        for (Profile profile : getAllProfiles()) {
            // Nothing is deleted here. The profile whose id equals keptId is left as it
            // is, and profiles that are already inactive are skipped so they are not rewritten.
            if (profile.getId() != keptId && profile.isActive()) {
                // Clearing the flag on the loaded copy and then writing the whole row rewrites
                // every other column with the values just read, and lastaccess is set back to 0.
                profile.setActive(false);
                // Each update is a separate statement. A caller that needs all of them applied
                // together can wrap this call in the factory's transaction methods.
                updateProfile(profile);
            }
        }
    }
}
