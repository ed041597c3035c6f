/*
 * Holds one user profile's cycle settings, reminder times, custom reminder texts, start dates and
 * cloud fields, and converts them to and from named string values. loadFromXml fills the fields
 * from a DOM element's attributes and puts defaults in place of blank ones. setParamValue and
 * getParamValue write or read one field at a time, using the same camel-case attribute names.
 * localizeParam and localizeParamValue pass the fields in their two arrays, each paired with its
 * attribute name, to an XmlUtils2 or XmlUtils helper together with a caller's pattern. Many
 * getters return the same field under a second name, and a reminder counts as on when its time
 * field is above zero.
 */
package com.dorsanex.model2;

import android.util.Log;

import java.util.List;

import org.w3c.dom.Element;

import com.dorsanex.util.XmlUtils;
import com.dorsanex.util.XmlUtils2;

/**
 * Implements Cloneable so that clone() can call Object.clone without a CloneNotSupportedException.
 * copy() is the variant that catches that exception and returns null instead of throwing.
 */
public class Profile implements Cloneable {
    /**
     * Lower-case column names, starting with the key column "pk". They are spelled differently
     * from the camel-case names that loadFromXml, getParamValue and setParamValue match, for
     * example "cyclelength" here against "cycleLength" there, so a name from this array cannot be
     * passed to those methods as it is. Some entries, such as "periodnotificationrepeat",
     * "cloudname" or "defaultcyclelength", have no attribute counterpart in the XML methods of
     * this class.
     */
    public static final String[] COLUMN_NAMES = new String[] {
            "pk", "active", "name", "cyclelength", "periodlength",
            "automaticforecast", "pillnotification",
            "periodnotification", "periodnotificationdaysbefore",
            "periodnotificationrepeat", "ovulationnotification",
            "ovulationnotificationdaysbefore", "ovulationnotificationrepeat",
            "lutealphaselength", "breastselfexamnotificationdaysafter",
            "breastselfexamnotificationmonthday",
            "breastselfexamnotificationtime", "multivitaminpillnotificationtime",
            "nuvaringfirstdate", "nuvaringnotificationtime",
            "periodforecast", "fertilityforecast",
            "periodignorecyclelength", "fertilityignorecyclelength",
            "periodiccontraceptivepillfirstdate",
            "periodiccontraceptivepilltakedays",
            "periodiccontraceptivepillbreakdays",
            "periodiccontraceptivepillnotificationtime",
            "periodiccontraceptivepillbeforenotificationdays",
            "periodiccontraceptivepillbeforenotificationtime",
            "weightnotificationtime", "bmtnotificationtime",
            "periodforecastlastmonths", "fertilityforecastlastmonths",
            "owncontraceptiveregularnotificationtext",
            "definednotificationtime", "definedstartday", "definedendday",
            "owndefinednotificationmessagetext",
            "ownperiodtodaynotificationtext", "ownperiodtomorrownotificationtext",
            "ownperiodinxnotificationtext", "ownovulationtodaynotificationtext",
            "ownovulationinxnotificationtext", "ownovulationtomorrownotificationtext", "ownbreastnotificationtext",
            "ownnuvaringinsertnotificationtext", "ownnuvaringremovenotificationtext",
            "depoproverafirstdate", "depoproveranotificationtime",
            "owndepoproveranotificationtext", "patchfirstdate",
            "patchnotificationtime", "ownpatchonnotificationtext", "ownpatchoffnotificationtext",
            "ownpatchreplacenotificationtext", "owncontraceptivestopnotificationtext",
            "owncontraceptivetodaynotificationtext", "owncontraceptivetomorrownotificationtext",
            "owncontraceptiveinxnotificationtext", "iudstartdate", "iudtimeperiod", "iudnotificationtime",
            "iudcheckinterval", "owniudcheckmessagetext", "owniudremovemessagetext", "cloudid", "cloudtype", "cloudname", "cloudemail", "clouddocumentkey",
            "userbirthdate", "userheight", "sharedata", "defaultcyclelength"
    };

    /**
     * Each *NotificationTime field is an int. The has* methods test exactly time > 0, so any value
     * above zero turns the reminder on and both 0 and negative values mean off. loadFromXml and
     * setParamValue store 0 when the attribute is blank or absent, which also switches that
     * reminder off. Apart from that test, a positive value is stored and written back unchanged.
     */
    private int pillNotificationTime;
    /**
     * periodNotification, ovulationNotification and breastSelfExamNotification are plain flags
     * kept apart from the matching time fields. Neither loadFromXml nor setParamValue touches
     * them, and neither XML writer puts them in its arrays, so they change only through their
     * setters and start false on a new profile. The is* getters read these flags and the has*
     * getters read the time fields, so the two can disagree.
     */
    private boolean periodNotification;
    private int periodNotificationTime;
    private int periodNotificationDaysBefore;
    private boolean ovulationNotification;
    private int ovulationNotificationTime;
    private int ovulationNotificationDaysBefore;
    private boolean breastSelfExamNotification;
    private int breastSelfExamDaysAfter;
    private int breastSelfExamMonthDay;
    private int breastSelfExamNotificationTime;
    private int multivitaminPillNotificationTime;
    /**
     * The six SimpleDate fields are nuvaringFirstDate, periodicPillFirstDate,
     * depoProveraFirstDate, patchFirstDate, iudStartDate and userBirthDate. They stay null until a
     * non-empty value parses. loadFromXml turns a parse failure into null, while setParamValue
     * lets the exception from SimpleDate.parse escape. Of the six, only nuvaringFirstDate gets its
     * own clone in clone().
     */
    private SimpleDate nuvaringFirstDate;
    private int nuvaringNotificationTime;
    /**
     * The loaders give cycleLength, periodLength and lutealPhaseLength the values 28, 4 and 14
     * when their value is blank. A new Profile() leaves all three at 0, and their setters accept
     * any int. cycleLength feeds getEstimatedOvulationDay, and through it getEffectiveCycleLength
     * and getDefaultCycleLength.
     */
    private int cycleLength;
    private int periodLength;
    private int lutealPhaseLength;
    /**
     * The two forecast tiers. When loadFromXml returns normally, neither is null: if one is still
     * unset, it assigns both from the automaticForecast attribute. getSubscriptionTier and
     * setSubscriptionTier read and write periodForecast itself, so they share one value with
     * getPeriodForecast and setPeriodForecast.
     */
    private SubscriptionTier periodForecast;
    private SubscriptionTier fertilityForecast;
    private String name;
    private int periodIgnoreCycleLength;
    private int fertilityIgnoreCycleLength;
    private SimpleDate periodicPillFirstDate;
    private int periodicPillTakeDays;
    private int periodicPillBreakDays;
    private int periodicPillNotificationTime;
    private int periodicPillBeforeNotificationDays;
    private int periodicPillBeforeNotificationTime;
    private int weightNotificationTime;
    private int bmtNotificationTime;
    /**
     * Both LastMonths fields are set to 12 by the loaders when the value parses to 0, so a stored
     * 0 cannot survive a reload through them. The plain setters store 0 as given.
     */
    private int periodForecastLastMonths;
    private int fertilityForecastLastMonths;
    private String ownContraceptiveRegularNotificationText;
    private int definedNotificationTime;
    private int definedStartDay;
    private int definedEndDay;
    private String ownDefinedNotificationMessageText;
    private String ownPeriodTodayNotificationText;
    private String ownPeriodTomorrowNotificationText;
    private String ownPeriodInXNotificationText;
    private String ownOvulationTodayNotificationText;
    private String ownOvulationInXNotificationText;
    private String ownOvulationTomorrowNotificationText;
    private String ownBreastNotificationText;
    private String ownNuvaringInsertNotificationText;
    private String ownNuvaringRemoveNotificationText;
    private SimpleDate depoProveraFirstDate;
    private int depoProveraNotificationTime;
    private String ownDepoProveraNotificationText;
    private SimpleDate patchFirstDate;
    private int patchNotificationTime;
    private String ownPatchOnNotificationText;
    private String ownPatchOffNotificationText;
    private String ownPatchReplaceNotificationText;
    private String ownContraceptiveStopNotificationText;
    private String ownContraceptiveTodayNotificationText;
    private String ownContraceptiveTomorrowNotificationText;
    private String ownContraceptiveInXNotificationText;
    private SimpleDate iudStartDate;
    private int iudTimePeriod;
    private int iudNotificationTime;
    private int iudCheckInterval;
    private String ownIudCheckMessageText;
    private String ownIudRemoveMessageText;
    /**
     * The profile's records, set only through setEntries. They are neither read from nor written
     * to XML. clone() sets this to null on the copy, so a copied profile has no records until a
     * caller attaches a list. getEntries and getRecords both return this same reference.
     */
    private List<Record> entries;
    private long id;
    /**
     * Whether the profile is active. loadFromXml sets it to true unless the attribute is exactly
     * the string "false", so "False", "0" or an absent attribute all give true. Both XML writers
     * put it first in their value arrays.
     */
    private boolean active;
    private String cloudId;
    /**
     * loadFromXml reads cloudId and cloudType and both XML writers write them, but getParamValue
     * and setParamValue have no branch for either. isOwnCalendar decides from cloudType alone.
     */
    private String cloudType;
    /**
     * cloudName, cloudEmail and cloudDocumentKey are set only through their setters. No loader
     * reads them and neither XML writer includes them. getShareName and getShareEmail return the
     * first two.
     */
    private String cloudName;
    private String cloudEmail;
    private String cloudDocumentKey;
    private SimpleDate userBirthDate;
    /**
     * Height as a float. It is 0 when the attribute is blank or absent, and otherwise whatever
     * Float.valueOf reads, for example 165.5 from "165.5". shareData below is an int parsed by
     * parseIntOrZero, so it is 0 when blank.
     */
    private float userHeight;
    private int shareData;

    /**
     * Leaves every field at its Java default: ints 0, tiers, dates and texts null, active false.
     * None of the defaults that loadFromXml applies (28, 4, 14, 12) are set here. A profile built
     * this way and never loaded therefore has cycleLength 0, and getEstimatedOvulationDay returns
     * 0 for it.
     */
    public Profile() {
    }

    /**
     * Turns an attribute string into an int, giving 0 for null or the empty string. Anything else
     * goes straight to Integer.valueOf, so a non-numeric value such as "abc" or " 5" with a
     * leading space throws NumberFormatException to the caller; nothing here catches it. Examples:
     * "15" gives 15, "" gives 0 and "-2" gives -2. Every int field in loadFromXml and
     * setParamValue except the three lengths is parsed here.
     */
    private static int parseIntOrZero(String s) {
        int result = 0;
        if (s != null && s.length() > 0)
        {
            result = Integer.valueOf(s);
        }
        return result;
    }
    /**
     * Float counterpart of parseIntOrZero, used only for userHeight. Null or "" gives 0; anything
     * else goes to Float.valueOf, which throws NumberFormatException on text it cannot read.
     */
    private static float parseFloatOrZero(String s) {
        float result = 0;
        if (s != null && s.length() > 0)
        {
            result = Float.valueOf(s);
        }
        return result;
    }

    public int getFertilityIgnoreCycleLength() {
        return fertilityIgnoreCycleLength;
    }

    public void setPeriodNotificationDaysBefore(int daysBefore) {
        this.periodNotificationDaysBefore = daysBefore;
    }

    public int getIudCheckInterval() {
        return iudCheckInterval;
    }

    /**
     * Returns the stored list reference itself, so changes made through it show in this profile;
     * getRecords returns the same reference. It is null until setEntries is called, and null on
     * any profile produced by clone().
     */
    public List<Record> getEntries() {
        return entries;
    }

    public void setPeriodNotification(boolean periodNotification) {
        this.periodNotification = periodNotification;
    }

    /**
     * Passes the tag name "Profile", a name array and a value array to XmlUtils2.createElement
     * together with the caller's pattern, and returns that call's result. The values are the
     * current fields, except that lastAccess is always 0L and automaticForecast is always
     * Boolean.FALSE. localizeParamValue builds the same two arrays but hands them to
     * XmlUtils.buildElement, so edit both methods together to keep their output in step.
     */
    public String localizeParam(String pattern) {
        // The two arrays line up by position: each value sits at the index of its name. At the
        // ovulation texts the values run Today, Tomorrow, InX while the names run Today, InX,
        // Tomorrow. The tomorrow text therefore goes out under ownOvulationInXNotificationText and
        // the in-X text under ownOvulationTomorrowNotificationText. Fields absent from both arrays
        // are not part of the output: cloudName, cloudEmail, cloudDocumentKey, id, entries,
        // defaultCycleLength and the three boolean flags.
        return XmlUtils2.createElement("Profile", new String[] {
            "active", "name", "lastAccess", "cycleLength", "periodLength", "lutealPhaseLength", "automaticForecast",
            "periodForecast", "fertilityForecast", "pillNotificationTime",
            "periodNotificationTime", "periodNotificationDaysBefore", "breastSelfExamNotificationDaysAfter", "breastSelfExamNotificationMonthDay", "breastSelfExamNotificationTime", "multivitaminPillNotificationTime",
            "nuvaringFirstDate", "nuvaringNotificationTime", "ovulationNotificationTime", "ovulationNotificationDaysBefore", "periodIgnoreCycleLength", "fertilityIgnoreCycleLength",
            "periodicContraceptivePillFirstDate", "periodicContraceptivePillTakeDays", "periodicContraceptivePillBreakDays", "periodicContraceptivePillNotificationTime",
            "periodicContraceptivePillBeforeNotificationDays", "periodicContraceptivePillBeforeNotificationTime", "weightNotificationTime", "bmtNotificationTime",
            "periodForecastLastMonths", "fertilityForecastLastMonths", "ownContraceptiveRegularNotificationText",  "definedNotificationTime",
            "definedStartDay", "definedEndDay", "ownDefinedNotificationMessageText", "ownPeriodTodayNotificationText",
            "ownPeriodTomorrowNotificationText", "ownPeriodInXNotificationText", "ownOvulationTodayNotificationText",  "ownOvulationInXNotificationText",
            "ownOvulationTomorrowNotificationText", "ownBreastNotificationText", "ownNuvaringInsertNotificationText", "ownNuvaringRemoveNotificationText",
            "depoProveraFirstDate", "depoProveraNotificationTime", "ownDepoProveraNotificationText", "patchFirstDate", "patchNotificationTime",
            "ownPatchOnNotificationText", "ownPatchOffNotificationText", "ownPatchReplaceNotificationText", "ownContraceptiveStopNotificationText",
            "ownContraceptiveTodayNotificationText", "ownContraceptiveTomorrowNotificationText", "ownContraceptiveInXNotificationText", "iudStartDate", "iudTimePeriod", "iudNotificationTime",
            "iudCheckInterval", "ownIudCheckMessageText", "ownIudRemoveMessageText", "cloudId", "cloudType", "userBirthDate", "userHeight", "shareData"
    }, new Object[] {
            active, name, 0L, cycleLength, periodLength, lutealPhaseLength, Boolean.FALSE,
            periodForecast, fertilityForecast, pillNotificationTime,
            periodNotificationTime, periodNotificationDaysBefore, breastSelfExamDaysAfter, breastSelfExamMonthDay, breastSelfExamNotificationTime, multivitaminPillNotificationTime,
            nuvaringFirstDate, nuvaringNotificationTime, ovulationNotificationTime, ovulationNotificationDaysBefore, periodIgnoreCycleLength, fertilityIgnoreCycleLength,
            periodicPillFirstDate, periodicPillTakeDays, periodicPillBreakDays, periodicPillNotificationTime,
            periodicPillBeforeNotificationDays, periodicPillBeforeNotificationTime, weightNotificationTime, bmtNotificationTime,
            periodForecastLastMonths, fertilityForecastLastMonths, ownContraceptiveRegularNotificationText, definedNotificationTime,
            definedStartDay, definedEndDay, ownDefinedNotificationMessageText, ownPeriodTodayNotificationText,
            ownPeriodTomorrowNotificationText, ownPeriodInXNotificationText, ownOvulationTodayNotificationText, ownOvulationTomorrowNotificationText,
            ownOvulationInXNotificationText, ownBreastNotificationText, ownNuvaringInsertNotificationText, ownNuvaringRemoveNotificationText,
            depoProveraFirstDate, depoProveraNotificationTime, ownDepoProveraNotificationText, patchFirstDate, patchNotificationTime,
            ownPatchOnNotificationText, ownPatchOffNotificationText, ownPatchReplaceNotificationText, ownContraceptiveStopNotificationText,
            ownContraceptiveTodayNotificationText, ownContraceptiveTomorrowNotificationText, ownContraceptiveInXNotificationText, iudStartDate, iudTimePeriod, iudNotificationTime,
            iudCheckInterval, ownIudCheckMessageText, ownIudRemoveMessageText, cloudId, cloudType, userBirthDate, userHeight, shareData
    }, pattern);
    }

    public int getIudNotificationTime() {
        return iudNotificationTime;
    }

    public int getShareData() {
        return shareData;
    }

    public void setPeriodNotificationTime(int periodNotificationTime) {
        this.periodNotificationTime = periodNotificationTime;
    }

    public SimpleDate getIudStartDate() {
        return iudStartDate;
    }

    public SimpleDate getUserBirthDate() {
        return userBirthDate;
    }

    public void setMultivitaminPillNotificationTime(int multivitaminPillNotificationTime) {
        this.multivitaminPillNotificationTime = multivitaminPillNotificationTime;
    }

    public int getIudTimePeriod() {
        return iudTimePeriod;
    }

    public float getUserHeight() {
        return userHeight;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getLutealPhaseLength() {
        return lutealPhaseLength;
    }

    public int getWeightNotificationTime() {
        return weightNotificationTime;
    }

    /**
     * clone() gives the copy its own clone of this date. That makes it the only date field that is
     * independent between a profile and its copy.
     */
    public void setNuvaringFirstDate(SimpleDate nuvaringFirstDate) {
        this.nuvaringFirstDate = nuvaringFirstDate;
    }

    public boolean isActive() {
        return active;
    }

    public void setNuvaringNotificationTime(int nuvaringNotificationTime) {
        this.nuvaringNotificationTime = nuvaringNotificationTime;
    }

    public int getPeriodNotificationDaysBefore() {
        return periodNotificationDaysBefore;
    }

    public boolean isBreastSelfExamNotification() {
        return breastSelfExamNotification;
    }

    public void setOvulationNotificationDaysBefore(int ovulationNotificationDaysBefore) {
        this.ovulationNotificationDaysBefore = ovulationNotificationDaysBefore;
    }

    public int getPeriodNotificationTime() {
        return periodNotificationTime;
    }

    /**
     * Each has* reminder test returns true only when its time field is above zero. A reminder with
     * time 0 reports off, including one never loaded or loaded from a blank attribute.
     * hasPillNotification, hasWeightNotification and the others apply the same rule to their own
     * field.
     */
    public boolean hasBmtNotification() {
        return bmtNotificationTime > 0;
    }

    public void setOvulationNotification(boolean ovulationNotification) {
        this.ovulationNotification = ovulationNotification;
    }

    public int getMultivitaminPillNotificationTime() {
        return multivitaminPillNotificationTime;
    }

    /**
     * Tests breastSelfExamNotificationTime, not the breastSelfExamNotification flag that
     * isBreastSelfExamNotification returns. Because loadFromXml never sets the flag, only this
     * test reflects loaded data.
     */
    public boolean hasBreastSelfExamNotification() {
        return breastSelfExamNotificationTime > 0;
    }

    public void setOvulationNotificationTime(int ovulationNotificationTime) {
        this.ovulationNotificationTime = ovulationNotificationTime;
    }

    public String getName() {
        return name;
    }

    public boolean hasPatchNotification() {
        return patchNotificationTime > 0;
    }

    public void setOwnBreastNotificationText(String ownBreastNotificationText) {
        this.ownBreastNotificationText = ownBreastNotificationText;
    }

    public SimpleDate getNuvaringFirstDate() {
        return nuvaringFirstDate;
    }

    public boolean hasPillNotification() {
        return pillNotificationTime > 0;
    }

    public void setOwnContraceptiveInXNotificationText(String ownContraceptiveInXNotificationText) {
        this.ownContraceptiveInXNotificationText = ownContraceptiveInXNotificationText;
    }

    public int getNuvaringNotificationTime() {
        return nuvaringNotificationTime;
    }

    public boolean hasDefinedNotification() {
        return definedNotificationTime > 0;
    }

    public void setOwnContraceptiveRegularNotificationText(String ownContraceptiveRegularNotificationText) {
        this.ownContraceptiveRegularNotificationText = ownContraceptiveRegularNotificationText;
    }

    public int getOvulationNotificationDaysBefore() {
        return ovulationNotificationDaysBefore;
    }

    public boolean hasDepoProveraNotification() {
        return depoProveraNotificationTime > 0;
    }

    public void setOwnContraceptiveStopNotificationText(String ownContraceptiveStopNotificationText) {
        this.ownContraceptiveStopNotificationText = ownContraceptiveStopNotificationText;
    }

    public int getOvulationNotificationTime() {
        return ovulationNotificationTime;
    }

    public boolean hasIudNotification() {
        return iudNotificationTime > 0;
    }

    public void setOwnContraceptiveTodayNotificationText(String ownContraceptiveTodayNotificationText) {
        this.ownContraceptiveTodayNotificationText = ownContraceptiveTodayNotificationText;
    }

    public String getOwnBreastNotificationText() {
        return ownBreastNotificationText;
    }

    /**
     * Returns false only when cloudType equals the exact string returned by
     * StorageType.SHARED.name(); every other value, including an unknown type, gives true. The
     * null check must come first because the later tests call equals on cloudType. String.equals
     * is case-sensitive, so a value that differs from the SHARED name only in letter case also
     * counts as the profile's own calendar.
     */
    public boolean isOwnCalendar() {
        return cloudType == null ||
                cloudType.isEmpty() ||
                cloudType.equals(StorageType.LOCAL.name()) ||
                !cloudType.equals(StorageType.SHARED.name());
    }

    public void setOwnContraceptiveTomorrowNotificationText(String ownContraceptiveTomorrowNotificationText) {
        this.ownContraceptiveTomorrowNotificationText = ownContraceptiveTomorrowNotificationText;
    }

    public String getOwnContraceptiveInXNotificationText() {
        return ownContraceptiveInXNotificationText;
    }

    /**
     * Reads the time field, while isPeriodNotification reads the separate periodNotification flag.
     * The loaders set only the time, so the two can disagree, for example time 5 with the flag
     * still false.
     */
    public boolean hasPeriodNotificationTime() {
        return periodNotificationTime > 0;
    }

    public void setOwnDefinedNotificationMessageText(String ownDefinedNotificationMessageText) {
        this.ownDefinedNotificationMessageText = ownDefinedNotificationMessageText;
    }

    public boolean isPeriodNotification() {
        return periodNotification;
    }

    public void setOwnDepoProveraNotificationText(String ownDepoProveraNotificationText) {
        this.ownDepoProveraNotificationText = ownDepoProveraNotificationText;
    }

    public String getOwnContraceptiveRegularNotificationText() {
        return ownContraceptiveRegularNotificationText;
    }

    public String getOwnContraceptiveStopNotificationText() {
        return ownContraceptiveStopNotificationText;
    }

    public boolean hasMultivitaminPillNotification() {
        return multivitaminPillNotificationTime > 0;
    }

    public void setOwnIudCheckMessageText(String ownIudCheckMessageText) {
        this.ownIudCheckMessageText = ownIudCheckMessageText;
    }

    public String getOwnContraceptiveTodayNotificationText() {
        return ownContraceptiveTodayNotificationText;
    }

    /**
     * Decides from nuvaringNotificationTime alone, so it can return true while nuvaringFirstDate
     * is still null.
     */
    public boolean hasNuvaring() {
        return nuvaringNotificationTime > 0;
    }

    public void setOwnIudRemoveMessageText(String ownIudRemoveMessageText) {
        this.ownIudRemoveMessageText = ownIudRemoveMessageText;
    }

    public String getOwnContraceptiveTomorrowNotificationText() {
        return ownContraceptiveTomorrowNotificationText;
    }

    public boolean hasWeightNotification() {
        return weightNotificationTime > 0;
    }

    public void setOwnNuvaringInsertNotificationText(String ownNuvaringInsertNotificationText) {
        this.ownNuvaringInsertNotificationText = ownNuvaringInsertNotificationText;
    }

    public String getOwnDefinedNotificationMessageText() {
        return ownDefinedNotificationMessageText;
    }

    public boolean isOvulationNotification() {
        return ovulationNotification;
    }

    public void setOwnNuvaringRemoveNotificationText(String ownNuvaringRemoveNotificationText) {
        this.ownNuvaringRemoveNotificationText = ownNuvaringRemoveNotificationText;
    }

    public String getOwnDepoProveraNotificationText() {
        return ownDepoProveraNotificationText;
    }

    public boolean hasPeriodicPillNotification() {
        return periodicPillNotificationTime > 0;
    }

    public void setOwnOvulationTomorrowNotificationText(String ownOvulationTomorrowNotificationText) {
        this.ownOvulationTomorrowNotificationText = ownOvulationTomorrowNotificationText;
    }

    public String getOwnIudCheckMessageText() {
        return ownIudCheckMessageText;
    }

    public boolean hasOvulationNotificationTime() {
        return ovulationNotificationTime > 0;
    }

    public void setOwnOvulationTodayNotificationText(String ownOvulationTodayNotificationText) {
        this.ownOvulationTodayNotificationText = ownOvulationTodayNotificationText;
    }

    public String getOwnIudRemoveMessageText() {
        return ownIudRemoveMessageText;
    }

    /**
     * Looks up one field by its camel-case attribute name through an if-else chain and formats it
     * with XmlUtils.attributeValueString, always passing true. The names match the XML attributes:
     * "breastSelfExamNotificationDaysAfter" reads breastSelfExamDaysAfter, and the
     * periodicContraceptivePill* names read the periodicPill* fields. A name with no branch, such
     * as active, cloudId or cloudType, leaves the result null. columnName must not be null,
     * because the first test calls equals on it.
     */
    public String getParamValue(String columnName) {
        String result = null;

        if (columnName.equals("name"))
        {
            result = XmlUtils.attributeValueString(name, true);
        } else if (columnName.equals("cycleLength"))
        {
            result = XmlUtils.attributeValueString(cycleLength, true);
        } else if (columnName.equals("periodLength"))
        {
            result = XmlUtils.attributeValueString(periodLength, true);
        } else if (columnName.equals("lutealPhaseLength"))
        {
            result = XmlUtils.attributeValueString(lutealPhaseLength, true);
        } else if (columnName.equals("periodForecast"))
        {
            // Tiers and dates go to attributeValueString as objects, not as their names. A tier or
            // date that was never set is passed as null.
            result = XmlUtils.attributeValueString(periodForecast, true);
        } else if (columnName.equals("periodForecastLastMonths"))
        {
            result = XmlUtils.attributeValueString(periodForecastLastMonths, true);
        } else if (columnName.equals("periodIgnoreCycleLength"))
        {
            result = XmlUtils.attributeValueString(periodIgnoreCycleLength, true);
        } else if (columnName.equals("fertilityForecast"))
        {
            result = XmlUtils.attributeValueString(fertilityForecast, true);
        } else if (columnName.equals("fertilityForecastLastMonths"))
        {
            result = XmlUtils.attributeValueString(fertilityForecastLastMonths, true);
        } else if (columnName.equals("fertilityIgnoreCycleLength"))
        {
            result = XmlUtils.attributeValueString(fertilityIgnoreCycleLength, true);
        } else if (columnName.equals("periodNotificationTime"))
        {
            result = XmlUtils.attributeValueString(periodNotificationTime, true);
        } else if (columnName.equals("periodNotificationDaysBefore"))
        {
            result = XmlUtils.attributeValueString(periodNotificationDaysBefore, true);
        } else if (columnName.equals("ownPeriodTodayNotificationText"))
        {
            result = XmlUtils.attributeValueString(ownPeriodTodayNotificationText, true);
        } else if (columnName.equals("ownPeriodTomorrowNotificationText"))
        {
            result = XmlUtils.attributeValueString(ownPeriodTomorrowNotificationText, true);
        } else if (columnName.equals("ownPeriodInXNotificationText"))
        {
            result = XmlUtils.attributeValueString(ownPeriodInXNotificationText, true);
        } else if (columnName.equals("ovulationNotificationTime"))
        {
            result = XmlUtils.attributeValueString(ovulationNotificationTime, true);
        } else if (columnName.equals("ovulationNotificationDaysBefore"))
        {
            result = XmlUtils.attributeValueString(ovulationNotificationDaysBefore, true);
        } else if (columnName.equals("ownOvulationTodayNotificationText"))
        {
            result = XmlUtils.attributeValueString(ownOvulationTodayNotificationText, true);
        } else if (columnName.equals("ownOvulationInXNotificationText"))
        {
            // These two ovulation branches read the same-named fields with no crossing. A value
            // fetched here under ownOvulationInXNotificationText is the in-X field, not the text
            // the XML writers put under that attribute.
            result = XmlUtils.attributeValueString(ownOvulationInXNotificationText, true);
        } else if (columnName.equals("ownOvulationTomorrowNotificationText"))
        {
            result = XmlUtils.attributeValueString(ownOvulationTomorrowNotificationText, true);
        } else if (columnName.equals("weightNotificationTime"))
        {
            result = XmlUtils.attributeValueString(weightNotificationTime, true);
        } else if (columnName.equals("bmtNotificationTime"))
        {
            result = XmlUtils.attributeValueString(bmtNotificationTime, true);
        } else if (columnName.equals("multivitaminPillNotificationTime"))
        {
            result = XmlUtils.attributeValueString(multivitaminPillNotificationTime, true);
        } else if (columnName.equals("breastSelfExamNotificationTime"))
        {
            result = XmlUtils.attributeValueString(breastSelfExamNotificationTime, true);
        } else if (columnName.equals("breastSelfExamNotificationDaysAfter"))
        {
            result = XmlUtils.attributeValueString(breastSelfExamDaysAfter, true);
        } else if (columnName.equals("breastSelfExamNotificationMonthDay"))
        {
            result = XmlUtils.attributeValueString(breastSelfExamMonthDay, true);
        } else if (columnName.equals("ownBreastNotificationText"))
        {
            result = XmlUtils.attributeValueString(ownBreastNotificationText, true);
        } else if (columnName.equals("pillNotificationTime"))
        {
            result = XmlUtils.attributeValueString(pillNotificationTime, true);
        } else if (columnName.equals("periodicContraceptivePillNotificationTime"))
        {
            result = XmlUtils.attributeValueString(periodicPillNotificationTime, true);
        } else if (columnName.equals("periodicContraceptivePillFirstDate"))
        {
            result = XmlUtils.attributeValueString(periodicPillFirstDate, true);
        } else if (columnName.equals("periodicContraceptivePillTakeDays"))
        {
            result = XmlUtils.attributeValueString(periodicPillTakeDays, true);
        } else if (columnName.equals("periodicContraceptivePillBreakDays"))
        {
            result = XmlUtils.attributeValueString(periodicPillBreakDays, true);
        } else if (columnName.equals("periodicContraceptivePillBeforeNotificationDays"))
        {
            result = XmlUtils.attributeValueString(periodicPillBeforeNotificationDays, true);
        } else if (columnName.equals("periodicContraceptivePillBeforeNotificationTime"))
        {
            result = XmlUtils.attributeValueString(periodicPillBeforeNotificationTime, true);
        } else if (columnName.equals("definedNotificationTime"))
        {
            result = XmlUtils.attributeValueString(definedNotificationTime, true);
        } else if (columnName.equals("definedStartDay"))
        {
            result = XmlUtils.attributeValueString(definedStartDay, true);
        } else if (columnName.equals("definedEndDay"))
        {
            result = XmlUtils.attributeValueString(definedEndDay, true);
        } else if (columnName.equals("ownContraceptiveRegularNotificationText"))
        {
            result = XmlUtils.attributeValueString(ownContraceptiveRegularNotificationText, true);
        } else if (columnName.equals("ownContraceptiveStopNotificationText"))
        {
            result = XmlUtils.attributeValueString(ownContraceptiveStopNotificationText, true);
        } else if (columnName.equals("ownContraceptiveTodayNotificationText"))
        {
            result = XmlUtils.attributeValueString(ownContraceptiveTodayNotificationText, true);
        } else if (columnName.equals("ownContraceptiveTomorrowNotificationText"))
        {
            result = XmlUtils.attributeValueString(ownContraceptiveTomorrowNotificationText, true);
        } else if (columnName.equals("ownContraceptiveInXNotificationText"))
        {
            result = XmlUtils.attributeValueString(ownContraceptiveInXNotificationText, true);
        } else if (columnName.equals("ownDefinedNotificationMessageText"))
        {
            result = XmlUtils.attributeValueString(ownDefinedNotificationMessageText, true);
        } else if (columnName.equals("nuvaringNotificationTime"))
        {
            result = XmlUtils.attributeValueString(nuvaringNotificationTime, true);
        } else if (columnName.equals("nuvaringFirstDate"))
        {
            result = XmlUtils.attributeValueString(nuvaringFirstDate, true);
        } else if (columnName.equals("ownNuvaringInsertNotificationText"))
        {
            result = XmlUtils.attributeValueString(ownNuvaringInsertNotificationText, true);
        } else if (columnName.equals("ownNuvaringRemoveNotificationText"))
        {
            result = XmlUtils.attributeValueString(ownNuvaringRemoveNotificationText, true);
        } else if (columnName.equals("patchNotificationTime"))
        {
            result = XmlUtils.attributeValueString(patchNotificationTime, true);
        } else if (columnName.equals("patchFirstDate"))
        {
            result = XmlUtils.attributeValueString(patchFirstDate, true);
        } else if (columnName.equals("ownPatchOnNotificationText"))
        {
            result = XmlUtils.attributeValueString(ownPatchOnNotificationText, true);
        } else if (columnName.equals("ownPatchOffNotificationText"))
        {
            result = XmlUtils.attributeValueString(ownPatchOffNotificationText, true);
        } else if (columnName.equals("ownPatchReplaceNotificationText"))
        {
            result = XmlUtils.attributeValueString(ownPatchReplaceNotificationText, true);
        } else if (columnName.equals("depoProveraNotificationTime"))
        {
            result = XmlUtils.attributeValueString(depoProveraNotificationTime, true);
        } else if (columnName.equals("depoProveraFirstDate"))
        {
            result = XmlUtils.attributeValueString(depoProveraFirstDate, true);
        } else if (columnName.equals("ownDepoProveraNotificationText"))
        {
            result = XmlUtils.attributeValueString(ownDepoProveraNotificationText, true);
        } else if (columnName.equals("iudNotificationTime"))
        {
            result = XmlUtils.attributeValueString(iudNotificationTime, true);
        } else if (columnName.equals("iudStartDate"))
        {
            result = XmlUtils.attributeValueString(iudStartDate, true);
        } else if (columnName.equals("iudTimePeriod"))
        {
            result = XmlUtils.attributeValueString(iudTimePeriod, true);
        } else if (columnName.equals("iudCheckInterval"))
        {
            result = XmlUtils.attributeValueString(iudCheckInterval, true);
        } else if (columnName.equals("ownIudCheckMessageText"))
        {
            result = XmlUtils.attributeValueString(ownIudCheckMessageText, true);
        } else if (columnName.equals("ownIudRemoveMessageText"))
        {
            result = XmlUtils.attributeValueString(ownIudRemoveMessageText, true);
        } else if (columnName.equals("userBirthDate"))
        {
            result = XmlUtils.attributeValueString(userBirthDate, true);
        } else if (columnName.equals("userHeight"))
        {
            result = XmlUtils.attributeValueString(userHeight, true);
        } else if (columnName.equals("shareData"))
        {
            result = XmlUtils.attributeValueString(shareData, true);
        }

        // Logs the result under the tag profileParamValue before returning it, so each lookup
        // appears in the debug log.
        Log.d("profileParamValue", result);
        return result;
    }

    public void setOwnOvulationInXNotificationText(String ownOvulationInXNotificationText) {
        this.ownOvulationInXNotificationText = ownOvulationInXNotificationText;
    }

    /**
     * Replaces this profile's settings with the attributes of e. Ints, texts, name, active,
     * cloudId, cloudType and userHeight are always overwritten, with 0, empty text or a default
     * when the attribute is blank. The two tiers and the six dates are assigned only from
     * non-empty attributes, so on an already filled profile they keep their earlier values.
     * Standard DOM getAttribute returns "" for an absent attribute, which is why blank is treated
     * like null throughout. A parse exception stops the method partway, and fields assigned before
     * it keep their new values.
     */
    public void loadFromXml(Element e) {
        String nameString = e.getAttribute("name");
        String activeString = e.getAttribute("active");
        String cycleLengthString = e.getAttribute("cycleLength");
        String periodLengthString = e.getAttribute("periodLength");
        String lutealPhaseLengthString = e.getAttribute("lutealPhaseLength");
        String periodForecastString = e.getAttribute("periodForecast");
        String fertilityForecastString = e.getAttribute("fertilityForecast");
        String automaticForecastString = e.getAttribute("automaticForecast");
        String nuvaringFirstDateString = e.getAttribute("nuvaringFirstDate");
        String periodicPillFirstDateString = e.getAttribute("periodicContraceptivePillFirstDate");
        String depoProveraFirstDateString = e.getAttribute("depoProveraFirstDate");
        String patchFirstDateString = e.getAttribute("patchFirstDate");
        String iudStartDateString = e.getAttribute("iudStartDate");
        String cloudIdString = e.getAttribute("cloudId");
        String cloudTypeString = e.getAttribute("cloudType");
        String userBirthDateString = e.getAttribute("userBirthDate");

        // An empty name becomes null, so a profile saved without a name comes back with name null
        // rather than "". Any other value, including one made only of spaces, is kept as it is.
        name = nameString != null && nameString.length() == 0 ? null : nameString;
        this.cloudId = cloudIdString;
        // A null cloudType falls back to the LOCAL name. A missing attribute yields an empty
        // string instead, which isOwnCalendar also counts as local.
        this.cloudType = cloudTypeString != null ? cloudTypeString : StorageType.LOCAL.name();

        // A blank value gives 28. A value that is not a plain integer makes Integer.valueOf throw
        // NumberFormatException, which is not caught. periodLength (4) and lutealPhaseLength (14)
        // follow the same pattern. An explicit "0" is kept as 0 here, unlike the LastMonths fields
        // further down.
        if (cycleLengthString != null && cycleLengthString.length() > 0)
        {
            cycleLength = Integer.valueOf(cycleLengthString);
        } else
        {
            cycleLength = 28;
        }

        if (periodLengthString != null && periodLengthString.length() > 0)
        {
            periodLength = Integer.valueOf(periodLengthString);
        } else
        {
            periodLength = 4;
        }

        if (lutealPhaseLengthString != null && lutealPhaseLengthString.length() > 0)
        {
            lutealPhaseLength = Integer.valueOf(lutealPhaseLengthString);
        } else
        {
            lutealPhaseLength = 14;
        }

        // An unknown tier name does not fail the load: the catch turns it into ADVANCED. A blank
        // attribute leaves periodForecast unchanged, which on a fresh profile means null, and null
        // sends the code into the fallback below.
        if (periodForecastString != null && periodForecastString.length() > 0)
        {
            try
            {
                periodForecast = SubscriptionTier.valueOf(periodForecastString);
            } catch (Exception ex)
            {
                periodForecast = SubscriptionTier.ADVANCED;
            }
        }

        // Nothing catches an unknown name here, so an exception from SubscriptionTier.valueOf
        // leaves loadFromXml. By then name, cloudId, cloudType, the three lengths and
        // periodForecast have already been set.
        if (fertilityForecastString != null && fertilityForecastString.length() > 0)
        {
            fertilityForecast = SubscriptionTier.valueOf(fertilityForecastString);
        }

        // Runs when either tier is still null, and then overwrites both, discarding one that did
        // parse. Example: periodForecast="ADVANCED", fertilityForecast absent and
        // automaticForecast="true" give STANDARD and ADVANCED. The same input with
        // automaticForecast absent gives NONE and NONE. Only the exact lower-case string "true"
        // selects the first pair.
        if (periodForecast == null || fertilityForecast == null)
        {
            if (automaticForecastString != null && "true".equals(automaticForecastString))
            {
                periodForecast = SubscriptionTier.STANDARD;
                fertilityForecast = SubscriptionTier.ADVANCED;
            } else
            {
                periodForecast = SubscriptionTier.NONE;
                fertilityForecast = SubscriptionTier.NONE;
            }
        }

        active = true;
        if (activeString != null && activeString.length() > 0)
        {
            if ("false".equals(activeString))
            {
                active = false;
            }
        }

        // Every reminder int below goes through parseIntOrZero. A blank attribute therefore turns
        // that reminder off with time 0, and a malformed number ends the load partway.
        pillNotificationTime = parseIntOrZero(e.getAttribute("pillNotificationTime"));
        periodNotificationTime = parseIntOrZero(e.getAttribute("periodNotificationTime"));
        periodNotificationDaysBefore = parseIntOrZero(e.getAttribute("periodNotificationDaysBefore"));
        ovulationNotificationTime = parseIntOrZero(e.getAttribute("ovulationNotificationTime"));
        ovulationNotificationDaysBefore = parseIntOrZero(e.getAttribute("ovulationNotificationDaysBefore"));
        breastSelfExamDaysAfter = parseIntOrZero(e.getAttribute("breastSelfExamNotificationDaysAfter"));
        breastSelfExamMonthDay = parseIntOrZero(e.getAttribute("breastSelfExamNotificationMonthDay"));
        breastSelfExamNotificationTime = parseIntOrZero(e.getAttribute("breastSelfExamNotificationTime"));
        multivitaminPillNotificationTime = parseIntOrZero(e.getAttribute("multivitaminPillNotificationTime"));
        // Each date follows the same shape. A non-empty string is parsed, any exception from
        // SimpleDate.parse leaves the field null, and an empty string leaves the field as it was.
        // periodicPillFirstDate, depoProveraFirstDate, patchFirstDate, iudStartDate and
        // userBirthDate repeat this shape below.
        if (nuvaringFirstDateString != null && nuvaringFirstDateString.length() > 0)
        {
            try
            {
                nuvaringFirstDate = SimpleDate.parse(nuvaringFirstDateString);
            } catch (Exception ex)
            {
                nuvaringFirstDate = null;
            }
        }
        nuvaringNotificationTime = parseIntOrZero(e.getAttribute("nuvaringNotificationTime"));
        periodIgnoreCycleLength = parseIntOrZero(e.getAttribute("periodIgnoreCycleLength"));
        fertilityIgnoreCycleLength = parseIntOrZero(e.getAttribute("fertilityIgnoreCycleLength"));
        if (periodicPillFirstDateString != null && periodicPillFirstDateString.length() > 0)
        {
            try
            {
                periodicPillFirstDate = SimpleDate.parse(periodicPillFirstDateString);
            } catch (Exception ex)
            {
                periodicPillFirstDate = null;
            }
        }
        periodicPillTakeDays = parseIntOrZero(e.getAttribute("periodicContraceptivePillTakeDays"));
        periodicPillBreakDays = parseIntOrZero(e.getAttribute("periodicContraceptivePillBreakDays"));
        periodicPillNotificationTime = parseIntOrZero(e.getAttribute("periodicContraceptivePillNotificationTime"));
        periodicPillBeforeNotificationDays = parseIntOrZero(e.getAttribute("periodicContraceptivePillBeforeNotificationDays"));
        periodicPillBeforeNotificationTime = parseIntOrZero(e.getAttribute("periodicContraceptivePillBeforeNotificationTime"));
        weightNotificationTime = parseIntOrZero(e.getAttribute("weightNotificationTime"));
        bmtNotificationTime = parseIntOrZero(e.getAttribute("bmtNotificationTime"));
        // A stored 0 and a blank attribute both become 12, so 0 months cannot be loaded. Negative
        // values pass through unchanged; for example "-1" stays -1.
        periodForecastLastMonths = parseIntOrZero(e.getAttribute("periodForecastLastMonths"));
        if (periodForecastLastMonths == 0)
        {
            periodForecastLastMonths = 12;
        }
        fertilityForecastLastMonths = parseIntOrZero(e.getAttribute("fertilityForecastLastMonths"));
        if (fertilityForecastLastMonths == 0)
        {
            fertilityForecastLastMonths = 12;
        }
        // Text fields take getAttribute's result directly, so an absent attribute stores "" rather
        // than null. A new Profile(), by contrast, holds null in these fields.
        ownContraceptiveRegularNotificationText = e.getAttribute("ownContraceptiveRegularNotificationText");
        definedNotificationTime = parseIntOrZero(e.getAttribute("definedNotificationTime"));
        definedStartDay = parseIntOrZero(e.getAttribute("definedStartDay"));
        definedEndDay = parseIntOrZero(e.getAttribute("definedEndDay"));
        ownDefinedNotificationMessageText = e.getAttribute("ownDefinedNotificationMessageText");
        ownPeriodTodayNotificationText = e.getAttribute("ownPeriodTodayNotificationText");
        ownPeriodTomorrowNotificationText = e.getAttribute("ownPeriodTomorrowNotificationText");
        ownPeriodInXNotificationText = e.getAttribute("ownPeriodInXNotificationText");
        ownOvulationTodayNotificationText = e.getAttribute("ownOvulationTodayNotificationText");
        // in the XML the in-X and tomorrow ovulation texts are stored under each other's attribute
        ownOvulationTomorrowNotificationText = e.getAttribute("ownOvulationInXNotificationText");
        // Reading the two attributes crossed undoes the crossed value order in localizeParam and
        // localizeParamValue. A write followed by a load therefore keeps each ovulation text in
        // its own field.
        ownOvulationInXNotificationText = e.getAttribute("ownOvulationTomorrowNotificationText");
        ownBreastNotificationText = e.getAttribute("ownBreastNotificationText");
        ownNuvaringInsertNotificationText = e.getAttribute("ownNuvaringInsertNotificationText");
        ownNuvaringRemoveNotificationText = e.getAttribute("ownNuvaringRemoveNotificationText");
        if (depoProveraFirstDateString != null && depoProveraFirstDateString.length() > 0)
        {
            try
            {
                depoProveraFirstDate = SimpleDate.parse(depoProveraFirstDateString);
            } catch (Exception ex)
            {
                depoProveraFirstDate = null;
            }
        }
        depoProveraNotificationTime = parseIntOrZero(e.getAttribute("depoProveraNotificationTime"));
        ownDepoProveraNotificationText = e.getAttribute("ownDepoProveraNotificationText");
        if (patchFirstDateString != null && patchFirstDateString.length() > 0)
        {
            try
            {
                patchFirstDate = SimpleDate.parse(patchFirstDateString);
            } catch (Exception ex)
            {
                patchFirstDate = null;
            }
        }
        patchNotificationTime = parseIntOrZero(e.getAttribute("patchNotificationTime"));
        ownPatchOnNotificationText = e.getAttribute("ownPatchOnNotificationText");
        ownPatchOffNotificationText = e.getAttribute("ownPatchOffNotificationText");
        ownPatchReplaceNotificationText = e.getAttribute("ownPatchReplaceNotificationText");
        ownContraceptiveStopNotificationText = e.getAttribute("ownContraceptiveStopNotificationText");
        ownContraceptiveTodayNotificationText = e.getAttribute("ownContraceptiveTodayNotificationText");
        ownContraceptiveTomorrowNotificationText = e.getAttribute("ownContraceptiveTomorrowNotificationText");
        ownContraceptiveInXNotificationText = e.getAttribute("ownContraceptiveInXNotificationText");
        if (iudStartDateString != null && iudStartDateString.length() > 0)
        {
            try
            {
                iudStartDate = SimpleDate.parse(iudStartDateString);
            } catch (Exception ex)
            {
                iudStartDate = null;
            }
        }
        iudTimePeriod = parseIntOrZero(e.getAttribute("iudTimePeriod"));
        iudNotificationTime = parseIntOrZero(e.getAttribute("iudNotificationTime"));
        iudCheckInterval = parseIntOrZero(e.getAttribute("iudCheckInterval"));
        ownIudCheckMessageText = e.getAttribute("ownIudCheckMessageText");
        ownIudRemoveMessageText = e.getAttribute("ownIudRemoveMessageText");
        if (userBirthDateString != null && userBirthDateString.length() > 0)
        {
            try
            {
                userBirthDate = SimpleDate.parse(userBirthDateString);
            } catch (Exception ex)
            {
                userBirthDate = null;
            }
        }

        // Height is read as a float through parseFloatOrZero; a malformed value throws
        // NumberFormatException, as the int fields do.
        userHeight = parseFloatOrZero(e.getAttribute("userHeight"));
        shareData = parseIntOrZero(e.getAttribute("shareData"));
    }

    public void setOwnPatchOffNotificationText(String ownPatchOffNotificationText) {
        this.ownPatchOffNotificationText = ownPatchOffNotificationText;
    }

    public String getOwnNuvaringInsertNotificationText() {
        return ownNuvaringInsertNotificationText;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public void setOwnPatchOnNotificationText(String ownPatchOnNotificationText) {
        this.ownPatchOnNotificationText = ownPatchOnNotificationText;
    }

    /**
     * Returns clone() as a Profile. If clone throws CloneNotSupportedException, the stack trace is
     * printed rather than rethrown and the caller gets null. The copy shares whatever clone()
     * shares, and its entries list is null.
     */
    public Profile copy() {
        Profile p = null;
        try {
            p = (Profile) clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }

        return p;
    }

    public String getOwnNuvaringRemoveNotificationText() {
        return ownNuvaringRemoveNotificationText;
    }

    public void setBreastSelfExamNotification(boolean breastSelfExamNotification) {
        this.breastSelfExamNotification = breastSelfExamNotification;
    }

    public void setOwnPatchReplaceNotificationText(String ownPatchReplaceNotificationText) {
        this.ownPatchReplaceNotificationText = ownPatchReplaceNotificationText;
    }

    public int getBmtNotificationTime() {
        return bmtNotificationTime;
    }

    public String getOwnOvulationTomorrowNotificationText() {
        return ownOvulationTomorrowNotificationText;
    }

    public void setBmtNotificationTime(int bmtNotificationTime) {
        this.bmtNotificationTime = bmtNotificationTime;
    }

    public void setOwnPeriodInXNotificationText(String ownPeriodInXNotificationText) {
        this.ownPeriodInXNotificationText = ownPeriodInXNotificationText;
    }

    /**
     * Builds the copy with Object.clone, which copies each field's value, so the copy holds the
     * same String and SimpleDate references as this profile. Only nuvaringFirstDate is replaced by
     * its own clone. The other five dates stay shared, so a change made inside one of those
     * objects is seen through both profiles.
     */
    @Override
    public Object clone() throws CloneNotSupportedException
    {
        Profile p = (Profile) super.clone();
        if (nuvaringFirstDate != null)
        {
            p.setNuvaringFirstDate((SimpleDate) nuvaringFirstDate.clone());
        } else
        {
            p.setNuvaringFirstDate(null);
        }

        // Clearing entries keeps this profile's record list out of the copy. Call setEntries on
        // the copy if it needs records.
        p.setEntries(null);

        return p;
    }

    public int getBreastSelfExamDaysAfter() {
        return breastSelfExamDaysAfter;
    }

    public String getOwnOvulationTodayNotificationText() {
        return ownOvulationTodayNotificationText;
    }

    public void setBreastSelfExamDaysAfter(int breastSelfExamDaysAfter) {
        this.breastSelfExamDaysAfter = breastSelfExamDaysAfter;
    }

    public void setOwnPeriodTodayNotificationText(String ownPeriodTodayNotificationText) {
        this.ownPeriodTodayNotificationText = ownPeriodTodayNotificationText;
    }

    public int getBreastSelfExamMonthDay() {
        return breastSelfExamMonthDay;
    }

    public String getOwnOvulationInXNotificationText() {
        return ownOvulationInXNotificationText;
    }

    public void setBreastSelfExamMonthDay(int breastSelfExamMonthDay) {
        this.breastSelfExamMonthDay = breastSelfExamMonthDay;
    }

    public void setOwnPeriodTomorrowNotificationText(String ownPeriodTomorrowNotificationText) {
        this.ownPeriodTomorrowNotificationText = ownPeriodTomorrowNotificationText;
    }

    public int getBreastSelfExamNotificationTime() {
        return breastSelfExamNotificationTime;
    }

    public String getOwnPatchOffNotificationText() {
        return ownPatchOffNotificationText;
    }

    public void setBreastSelfExamNotificationTime(int breastSelfExamNotificationTime) {
        this.breastSelfExamNotificationTime = breastSelfExamNotificationTime;
    }

    public void setPatchFirstDate(SimpleDate patchFirstDate) {
        this.patchFirstDate = patchFirstDate;
    }

    public String getCloudDocumentKey() {
        return cloudDocumentKey;
    }

    public String getOwnPatchOnNotificationText() {
        return ownPatchOnNotificationText;
    }

    public void setCloudDocumentKey(String cloudDocumentKey) {
        this.cloudDocumentKey = cloudDocumentKey;
    }

    public void setPatchNotificationTime(int patchNotificationTime) {
        this.patchNotificationTime = patchNotificationTime;
    }

    public String getOwnPatchReplaceNotificationText() {
        return ownPatchReplaceNotificationText;
    }

    public void setCloudEmail(String cloudEmail) {
        this.cloudEmail = cloudEmail;
    }

    /**
     * Writes the same field as setSubscriptionTier, so whichever call runs last wins. A null
     * passed here is stored; only loadFromXml's fallback fills a null tier.
     */
    public void setPeriodForecast(SubscriptionTier periodForecast) {
        this.periodForecast = periodForecast;
    }

    public String getCloudEmail() {
        return cloudEmail;
    }

    public String getOwnPeriodInXNotificationText() {
        return ownPeriodInXNotificationText;
    }

    public void setCloudId(String cloudId) {
        this.cloudId = cloudId;
    }

    /**
     * Stores the value as given, including 0, whereas loadFromXml and setParamValue turn 0 into
     * 12.
     */
    public void setPeriodForecastLastMonths(int periodForecastLastMonths) {
        this.periodForecastLastMonths = periodForecastLastMonths;
    }

    public String getOwnPeriodTodayNotificationText() {
        return ownPeriodTodayNotificationText;
    }

    public void setCloudName(String cloudName) {
        this.cloudName = cloudName;
    }

    public void setPeriodIgnoreCycleLength(int periodIgnoreCycleLength) {
        this.periodIgnoreCycleLength = periodIgnoreCycleLength;
    }

    /**
     * Changes what isOwnCalendar reports. Only the exact SHARED name makes it false; null is
     * accepted and counts as the profile's own calendar.
     */
    public void setCloudType(String cloudType) {
        this.cloudType = cloudType;
    }

    public void setPeriodLength(int periodLength) {
        this.periodLength = periodLength;

    }

    public String getCloudId() {
        return cloudId;
    }

    /**
     * No default is applied here. 0 is stored as 0 and makes getEstimatedOvulationDay and
     * getEffectiveCycleLength return 0. A blank value passed through the loaders becomes 28
     * instead.
     */
    public void setCycleLength(int cycleLength) {
        this.cycleLength = cycleLength;
    }

    public void setPeriodicPillBeforeNotificationDays(int periodicPillBeforeNotificationDays) {
        this.periodicPillBeforeNotificationDays = periodicPillBeforeNotificationDays;
    }

    public String getCloudName() {
        return cloudName;
    }

    public void setPillNotificationTime(int pillNotificationTime) {
        this.pillNotificationTime = pillNotificationTime;
    }

    public void setPeriodicPillBeforeNotificationTime(int periodicPillBeforeNotificationTime) {
        this.periodicPillBeforeNotificationTime = periodicPillBeforeNotificationTime;
    }

    public String getCloudType() {
        return cloudType;
    }

    public String getOwnPeriodTomorrowNotificationText() {
        return ownPeriodTomorrowNotificationText;
    }

    public void setDefinedEndDay(int definedEndDay) {
        this.definedEndDay = definedEndDay;
    }

    public void setPeriodicPillBreakDays(int periodicPillBreakDays) {
        this.periodicPillBreakDays = periodicPillBreakDays;
    }

    public int getCycleLength() {
        return cycleLength;
    }

    public SimpleDate getPatchFirstDate() {
        return patchFirstDate;
    }

    public void setDefinedNotificationTime(int definedNotificationTime) {
        this.definedNotificationTime = definedNotificationTime;
    }

    /**
     * Stores the reference as given. clone() does not duplicate this date, so an object set here
     * is shared with any copy made afterwards.
     */
    public void setPeriodicPillFirstDate(SimpleDate periodicPillFirstDate) {
        this.periodicPillFirstDate = periodicPillFirstDate;
    }

    public int getPatchNotificationTime() {
        return patchNotificationTime;
    }

    public void setDefinedStartDay(int definedStartDay) {
        this.definedStartDay = definedStartDay;
    }

    public void setPeriodicPillNotificationTime(int periodicPillNotificationTime) {
        this.periodicPillNotificationTime = periodicPillNotificationTime;
    }

    public int getPillNotificationTime() {
        return pillNotificationTime;
    }

    public SubscriptionTier getPeriodForecast() {
        return periodForecast;
    }

    public void setDepoProveraFirstDate(SimpleDate depoProveraFirstDate) {
        this.depoProveraFirstDate = depoProveraFirstDate;
    }

    public void setPeriodicPillTakeDays(int periodicPillTakeDays) {
        this.periodicPillTakeDays = periodicPillTakeDays;
    }

    /**
     * Computes 2 * cycleLength minus cycleLength * 0.2 rounded to the nearest whole number.
     * Math.round on a double returns a long, hence the int cast. Examples: cycleLength 28 gives 56
     * - round(5.6) = 56 - 6 = 50; 30 gives 60 - 6 = 54; 0 gives 0. lutealPhaseLength plays no part
     * in the result, and getEffectiveCycleLength returns exactly this value.
     */
    public int getEstimatedOvulationDay() {
        return (int) (2 * cycleLength - Math.round(cycleLength * 0.2));
    }

    public int getPeriodForecastLastMonths() {
        return periodForecastLastMonths;
    }

    public void setDepoProveraNotificationTime(int depoProveraNotificationTime) {
        this.depoProveraNotificationTime = depoProveraNotificationTime;
    }

    /**
     * id is neither read from nor written to XML, so this setter is the only way it gets a value.
     * clone() copies it, so a copy keeps the original's id.
     */
    public void setId(long id) {
        this.id = id;
    }

    public int getDefinedEndDay() {
        return definedEndDay;
    }

    public int getPeriodIgnoreCycleLength() {
        return periodIgnoreCycleLength;
    }

    public void setFertilityForecast(SubscriptionTier fertilityForecast) {
        this.fertilityForecast = fertilityForecast;
    }

    /**
     * Sets one field from a string by its camel-case attribute name, much like loadFromXml, with
     * these differences. There is no automaticForecast fallback. An unknown fertilityForecast name
     * throws. Dates are parsed with no catch. A blank date or tier leaves the field unchanged. The
     * parameter named color is simply the raw text for whichever field element names. Unknown
     * names are ignored, and element must not be null because equals is called on it.
     */
    public void setParamValue(String element, String color) {
        if (element.equals("name"))
        {
            String nameString = color;
            // Same rule as loadFromXml: an empty string becomes null, and any other value is
            // stored as given.
            name = nameString != null && nameString.length() == 0 ? null : color;
        } else if (element.equals("cycleLength"))
        {
            // A blank value resets cycleLength to 28 rather than leaving it unchanged, and a
            // non-numeric value throws NumberFormatException. periodLength and lutealPhaseLength
            // below use 4 and 14 the same way.
            if (color != null && color.length() > 0)
            {
                cycleLength = Integer.valueOf(color);
            } else
            {
                cycleLength = 28;
            }
        } else if (element.equals("periodLength"))
        {
            if (color != null && color.length() > 0)
            {
                periodLength = Integer.valueOf(color);
            } else
            {
                periodLength = 4;
            }
        } else if (element.equals("lutealPhaseLength"))
        {
            if (color != null && color.length() > 0)
            {
                lutealPhaseLength = Integer.valueOf(color);
            } else
            {
                lutealPhaseLength = 14;
            }
        } else if (element.equals("periodForecast"))
        {
            // An unrecognised tier falls back to ADVANCED and a blank value keeps the current
            // tier. Nothing here fills fertilityForecast the way loadFromXml's fallback does.
            if (color != null && color.length() > 0)
            {
                try
                {
                    periodForecast = SubscriptionTier.valueOf(color);
                } catch (Exception ex)
                {
                    periodForecast = SubscriptionTier.ADVANCED;
                }
            }
        } else if (element.equals("periodForecastLastMonths"))
        {
            periodForecastLastMonths = parseIntOrZero(color);
            if (periodForecastLastMonths == 0)
            {
                periodForecastLastMonths = 12;
            }
        } else if (element.equals("periodIgnoreCycleLength"))
        {
            periodIgnoreCycleLength = parseIntOrZero(color);
        } else if (element.equals("fertilityForecast"))
        {
            // Nothing catches an unknown name here, so the exception from valueOf leaves
            // setParamValue and fertilityForecast keeps its previous value.
            if (color != null && color.length() > 0)
            {
                fertilityForecast = SubscriptionTier.valueOf(color);
            }
        } else if (element.equals("fertilityForecastLastMonths"))
        {
            fertilityForecastLastMonths = parseIntOrZero(color);
            if (fertilityForecastLastMonths == 0)
            {
                fertilityForecastLastMonths = 12;
            }
        } else if (element.equals("fertilityIgnoreCycleLength"))
        {
            fertilityIgnoreCycleLength = parseIntOrZero(color);
        } else if (element.equals("periodNotificationTime"))
        {
            periodNotificationTime = parseIntOrZero(color);
        } else if (element.equals("periodNotificationDaysBefore"))
        {
            periodNotificationDaysBefore = parseIntOrZero(color);
        } else if (element.equals("ownPeriodTodayNotificationText"))
        {
            ownPeriodTodayNotificationText = color;
        } else if (element.equals("ownPeriodTomorrowNotificationText"))
        {
            ownPeriodTomorrowNotificationText = color;
        } else if (element.equals("ownPeriodInXNotificationText"))
        {
            ownPeriodInXNotificationText = color;
        } else if (element.equals("ovulationNotificationTime"))
        {
            ovulationNotificationTime = parseIntOrZero(color);
        } else if (element.equals("ovulationNotificationDaysBefore"))
        {
            ovulationNotificationDaysBefore = parseIntOrZero(color);
        } else if (element.equals("ownOvulationTodayNotificationText"))
        {
            ownOvulationTodayNotificationText = color;
        } else if (element.equals("ownOvulationInXNotificationText"))
        {
            // Sets the same-named field directly, without the crossing that loadFromXml applies to
            // the two ovulation texts.
            ownOvulationInXNotificationText = color;
        } else if (element.equals("ownOvulationTomorrowNotificationText"))
        {
            ownOvulationTomorrowNotificationText = color;
        } else if (element.equals("weightNotificationTime"))
        {
            weightNotificationTime = parseIntOrZero(color);
        } else if (element.equals("bmtNotificationTime"))
        {
            bmtNotificationTime = parseIntOrZero(color);
        } else if (element.equals("multivitaminPillNotificationTime"))
        {
            multivitaminPillNotificationTime = parseIntOrZero(color);
        } else if (element.equals("breastSelfExamNotificationTime"))
        {
            breastSelfExamNotificationTime = parseIntOrZero(color);
        } else if (element.equals("breastSelfExamNotificationDaysAfter"))
        {
            breastSelfExamDaysAfter = parseIntOrZero(color);
        } else if (element.equals("breastSelfExamNotificationMonthDay"))
        {
            breastSelfExamMonthDay = parseIntOrZero(color);
        } else if (element.equals("ownBreastNotificationText"))
        {
            ownBreastNotificationText = color;
        } else if (element.equals("pillNotificationTime"))
        {
            pillNotificationTime = parseIntOrZero(color);
        } else if (element.equals("periodicContraceptivePillNotificationTime"))
        {
            periodicPillNotificationTime = parseIntOrZero(color);
        } else if (element.equals("periodicContraceptivePillFirstDate"))
        {
            // Unlike loadFromXml, this parse has no try block, so an exception from
            // SimpleDate.parse leaves setParamValue; the other date branches behave the same. An
            // empty value keeps the previous date, so this method cannot clear a date.
            if (color != null && color.length() > 0)
            {
                periodicPillFirstDate = SimpleDate.parse(color);
            }
        } else if (element.equals("periodicContraceptivePillTakeDays"))
        {
            periodicPillTakeDays = parseIntOrZero(color);
        } else if (element.equals("periodicContraceptivePillBreakDays"))
        {
            periodicPillBreakDays = parseIntOrZero(color);
        } else if (element.equals("periodicContraceptivePillBeforeNotificationDays"))
        {
            periodicPillBeforeNotificationDays = parseIntOrZero(color);
        } else if (element.equals("periodicContraceptivePillBeforeNotificationTime"))
        {
            periodicPillBeforeNotificationTime = parseIntOrZero(color);
        } else if (element.equals("definedNotificationTime"))
        {
            definedNotificationTime = parseIntOrZero(color);
        } else if (element.equals("definedStartDay"))
        {
            definedStartDay = parseIntOrZero(color);
        } else if (element.equals("definedEndDay"))
        {
            definedEndDay = parseIntOrZero(color);
        } else if (element.equals("ownContraceptiveRegularNotificationText"))
        {
            ownContraceptiveRegularNotificationText = color;
        } else if (element.equals("ownContraceptiveStopNotificationText"))
        {
            ownContraceptiveStopNotificationText = color;
        } else if (element.equals("ownContraceptiveTodayNotificationText"))
        {
            ownContraceptiveTodayNotificationText = color;
        } else if (element.equals("ownContraceptiveTomorrowNotificationText"))
        {
            ownContraceptiveTomorrowNotificationText = color;
        } else if (element.equals("ownContraceptiveInXNotificationText"))
        {
            ownContraceptiveInXNotificationText = color;
        } else if (element.equals("ownDefinedNotificationMessageText"))
        {
            ownDefinedNotificationMessageText = color;
        } else if (element.equals("nuvaringNotificationTime"))
        {
            nuvaringNotificationTime = parseIntOrZero(color);
        } else if (element.equals("nuvaringFirstDate"))
        {
            if (color != null && color.length() > 0)
            {
                nuvaringFirstDate = SimpleDate.parse(color);
            }
        } else if (element.equals("ownNuvaringInsertNotificationText"))
        {
            ownNuvaringInsertNotificationText = color;
        } else if (element.equals("ownNuvaringRemoveNotificationText"))
        {
            ownNuvaringRemoveNotificationText = color;
        } else if (element.equals("patchNotificationTime"))
        {
            patchNotificationTime = parseIntOrZero(color);
        } else if (element.equals("patchFirstDate"))
        {
            if (color != null && color.length() > 0)
            {
                patchFirstDate = SimpleDate.parse(color);
            }
        } else if (element.equals("ownPatchOnNotificationText"))
        {
            ownPatchOnNotificationText = color;
        } else if (element.equals("ownPatchOffNotificationText"))
        {
            ownPatchOffNotificationText = color;
        } else if (element.equals("ownPatchReplaceNotificationText"))
        {
            ownPatchReplaceNotificationText = color;
        } else if (element.equals("depoProveraNotificationTime"))
        {
            depoProveraNotificationTime = parseIntOrZero(color);
        } else if (element.equals("depoProveraFirstDate"))
        {
            if (color != null && color.length() > 0)
            {
                depoProveraFirstDate = SimpleDate.parse(color);
            }
        } else if (element.equals("ownDepoProveraNotificationText"))
        {
            ownDepoProveraNotificationText = color;
        } else if (element.equals("iudNotificationTime"))
        {
            iudNotificationTime = parseIntOrZero(color);
        } else if (element.equals("iudStartDate"))
        {
            if (color != null && color.length() > 0)
            {
                iudStartDate = SimpleDate.parse(color);
            }
        } else if (element.equals("iudTimePeriod"))
        {
            iudTimePeriod = parseIntOrZero(color);
        } else if (element.equals("iudCheckInterval"))
        {
            iudCheckInterval = parseIntOrZero(color);
        } else if (element.equals("ownIudCheckMessageText"))
        {
            ownIudCheckMessageText = color;
        } else if (element.equals("ownIudRemoveMessageText"))
        {
            ownIudRemoveMessageText = color;
        } else if (element.equals("userBirthDate"))
        {
            if (color != null && color.length() > 0)
            {
                userBirthDate = SimpleDate.parse(color);
            }
        } else if (element.equals("userHeight"))
        {
            // userHeight uses parseFloatOrZero, so a blank value sets 0.0; shareData below becomes
            // 0 the same way.
            userHeight = parseFloatOrZero(color);
        } else if (element.equals("shareData"))
        {
            shareData = parseIntOrZero(color);
        }
    }

    public int getDefinedNotificationTime() {
        return definedNotificationTime;
    }

    public int getPeriodLength() {
        return periodLength;
    }

    /**
     * Like setPeriodForecastLastMonths, this stores 0 as given, while the loaders turn 0 into 12.
     */
    public void setFertilityForecastLastMonths(int fertilityForecastLastMonths) {
        this.fertilityForecastLastMonths = fertilityForecastLastMonths;
    }

    /**
     * Stores the given list reference without copying it; passing null detaches the records. No
     * other method in this class assigns entries except clone(), which sets it to null on the
     * copy.
     */
    public void setEntries(List<Record> value) {
        this.entries = value;
    }

    public int getDefinedStartDay() {
        return definedStartDay;
    }

    public int getPeriodicPillBeforeNotificationDays() {
        return periodicPillBeforeNotificationDays;
    }

    public void setFertilityIgnoreCycleLength(int fertilityIgnoreCycleLength) {
        this.fertilityIgnoreCycleLength = fertilityIgnoreCycleLength;
    }

    public void setShareData(int shareData) {
        this.shareData = shareData;
    }

    public SimpleDate getDepoProveraFirstDate() {
        return depoProveraFirstDate;
    }

    public int getPeriodicPillBeforeNotificationTime() {
        return periodicPillBeforeNotificationTime;
    }

    public void setIudCheckInterval(int iudCheckInterval) {
        this.iudCheckInterval = iudCheckInterval;
    }

    public void setUserBirthDate(SimpleDate userBirthDate) {
        this.userBirthDate = userBirthDate;
    }

    public int getDepoProveraNotificationTime() {
        return depoProveraNotificationTime;
    }

    public int getPeriodicPillBreakDays() {
        return periodicPillBreakDays;
    }

    public void setIudNotificationTime(int iudNotificationTime) {
        this.iudNotificationTime = iudNotificationTime;
    }

    public void setUserHeight(float userHeight) {
        this.userHeight = userHeight;
    }

    public SubscriptionTier getFertilityForecast() {
        return fertilityForecast;
    }

    public SimpleDate getPeriodicPillFirstDate() {
        return periodicPillFirstDate;
    }

    public void setIudStartDate(SimpleDate iudStartDate) {
        this.iudStartDate = iudStartDate;
    }

    public void setWeightNotificationTime(int weightNotificationTime) {
        this.weightNotificationTime = weightNotificationTime;
    }

    public int getFertilityForecastLastMonths() {
        return fertilityForecastLastMonths;
    }

    public int getPeriodicPillNotificationTime() {
        return periodicPillNotificationTime;
    }

    public void setIudTimePeriod(int iudTimePeriod) {
        this.iudTimePeriod = iudTimePeriod;
    }

    /**
     * Hands the same tag, names and values as localizeParam to XmlUtils.buildElement instead of
     * XmlUtils2.createElement, with the caller's pattern. The ovulation texts are crossed in the
     * value array in the same way, which loadFromXml undoes. When adding a field, keep the name
     * and value arrays aligned by index here and in localizeParam.
     */
    public String localizeParamValue(String pattern) {
        return XmlUtils.buildElement("Profile", new String[] {
                "active", "name", "lastAccess", "cycleLength", "periodLength", "lutealPhaseLength", "automaticForecast",
                "periodForecast", "fertilityForecast", "pillNotificationTime",
                "periodNotificationTime", "periodNotificationDaysBefore", "breastSelfExamNotificationDaysAfter", "breastSelfExamNotificationMonthDay", "breastSelfExamNotificationTime", "multivitaminPillNotificationTime",
                "nuvaringFirstDate", "nuvaringNotificationTime", "ovulationNotificationTime", "ovulationNotificationDaysBefore", "periodIgnoreCycleLength", "fertilityIgnoreCycleLength",
                "periodicContraceptivePillFirstDate", "periodicContraceptivePillTakeDays", "periodicContraceptivePillBreakDays", "periodicContraceptivePillNotificationTime",
                "periodicContraceptivePillBeforeNotificationDays", "periodicContraceptivePillBeforeNotificationTime", "weightNotificationTime", "bmtNotificationTime",
                "periodForecastLastMonths", "fertilityForecastLastMonths", "ownContraceptiveRegularNotificationText", "definedNotificationTime",
                "definedStartDay", "definedEndDay", "ownDefinedNotificationMessageText", "ownPeriodTodayNotificationText",
                "ownPeriodTomorrowNotificationText", "ownPeriodInXNotificationText", "ownOvulationTodayNotificationText", "ownOvulationInXNotificationText",
                "ownOvulationTomorrowNotificationText", "ownBreastNotificationText", "ownNuvaringInsertNotificationText", "ownNuvaringRemoveNotificationText",
                "depoProveraFirstDate", "depoProveraNotificationTime", "ownDepoProveraNotificationText", "patchFirstDate", "patchNotificationTime",
                "ownPatchOnNotificationText", "ownPatchOffNotificationText", "ownPatchReplaceNotificationText", "ownContraceptiveStopNotificationText",
                "ownContraceptiveTodayNotificationText", "ownContraceptiveTomorrowNotificationText", "ownContraceptiveInXNotificationText", "iudStartDate", "iudTimePeriod", "iudNotificationTime",
                "iudCheckInterval", "ownIudCheckMessageText", "ownIudRemoveMessageText",  "cloudId", "cloudType", "userBirthDate", "userHeight", "shareData"
        }, new Object[] {
                active, name, 0L, cycleLength, periodLength, lutealPhaseLength, Boolean.FALSE,
                periodForecast, fertilityForecast, pillNotificationTime,
                periodNotificationTime, periodNotificationDaysBefore, breastSelfExamDaysAfter, breastSelfExamMonthDay, breastSelfExamNotificationTime, multivitaminPillNotificationTime,
                nuvaringFirstDate, nuvaringNotificationTime, ovulationNotificationTime, ovulationNotificationDaysBefore, periodIgnoreCycleLength, fertilityIgnoreCycleLength,
                periodicPillFirstDate, periodicPillTakeDays, periodicPillBreakDays, periodicPillNotificationTime,
                periodicPillBeforeNotificationDays, periodicPillBeforeNotificationTime, weightNotificationTime, bmtNotificationTime,
                periodForecastLastMonths, fertilityForecastLastMonths, ownContraceptiveRegularNotificationText, definedNotificationTime,
                definedStartDay, definedEndDay, ownDefinedNotificationMessageText, ownPeriodTodayNotificationText,
                ownPeriodTomorrowNotificationText, ownPeriodInXNotificationText, ownOvulationTodayNotificationText, ownOvulationTomorrowNotificationText,
                ownOvulationInXNotificationText, ownBreastNotificationText, ownNuvaringInsertNotificationText, ownNuvaringRemoveNotificationText,
                depoProveraFirstDate, depoProveraNotificationTime, ownDepoProveraNotificationText, patchFirstDate, patchNotificationTime,
                ownPatchOnNotificationText, ownPatchOffNotificationText, ownPatchReplaceNotificationText, ownContraceptiveStopNotificationText,
                ownContraceptiveTodayNotificationText, ownContraceptiveTomorrowNotificationText, ownContraceptiveInXNotificationText, iudStartDate, iudTimePeriod, iudNotificationTime,
                iudCheckInterval, ownIudCheckMessageText, ownIudRemoveMessageText, cloudId, cloudType, userBirthDate, userHeight, shareData
        }, pattern);
    }

    public int getPeriodicPillTakeDays() {
        return periodicPillTakeDays;
    }

    public void setLutealPhaseLength(int lutealPhaseLength) {
        this.lutealPhaseLength = lutealPhaseLength;
    }

    /**
     * Runs the empty constructor and then loadFromXml, so any exception from the parse steps
     * escapes the constructor and no profile is returned. Fields that loadFromXml does not read
     * keep their Java defaults: id, entries, the three flags, cloudName, cloudEmail,
     * cloudDocumentKey and defaultCycleLength.
     */
    public Profile(Element e) {
        this();
        loadFromXml(e);
    }

    /**
     * The text getters from here on are second names for the own*NotificationText and
     * own*MessageText fields. Each returns its field unchanged, with no fallback text when the
     * field is null or empty. Two getters over one field always agree; for example
     * getIudStringsText returns ownIudCheckMessageText, the same as getOwnIudCheckMessageText.
     */
    public String getBreastSelfExamText() {
        return ownBreastNotificationText;
    }

    public String getPatchOnText() {
        return ownPatchOnNotificationText;
    }

    public String getPatchOffText() {
        return ownPatchOffNotificationText;
    }

    public String getPatchReplaceText() {
        return ownPatchReplaceNotificationText;
    }

    public String getPillText() {
        return ownContraceptiveRegularNotificationText;
    }

    public String getPillStopText() {
        return ownContraceptiveStopNotificationText;
    }

    public String getPillStartTodayText() {
        return ownContraceptiveTodayNotificationText;
    }

    public String getPillStartTomorrowText() {
        return ownContraceptiveTomorrowNotificationText;
    }

    public String getIudRemoveText() {
        return ownIudRemoveMessageText;
    }

    public String getIudStringsText() {
        return ownIudCheckMessageText;
    }

    public String getMenstruationTodayText() {
        return ownPeriodTodayNotificationText;
    }

    public String getMenstruationTomorrowText() {
        return ownPeriodTomorrowNotificationText;
    }

    public String getOvulationTodayText() {
        return ownOvulationTodayNotificationText;
    }

    /**
     * Returns ownOvulationTomorrowNotificationText. After loadFromXml this holds the value of the
     * ownOvulationInXNotificationText attribute, because that read is crossed.
     */
    public String getOvulationTomorrowText() {
        return ownOvulationTomorrowNotificationText;
    }

    /**
     * Returns the raw patchNotificationTime; hasPatchNotification is the test for whether the
     * reminder is on.
     */
    public int getContraceptivePatchReminder() {
        return patchNotificationTime;
    }

    /**
     * Same reference as getEntries, and null on a clone until setEntries is called.
     */
    public List<Record> getRecords() {
        return entries;
    }

    /**
     * The record id: the database primary key.
     */
    public long getId() {
        return id;
    }

    /**
     * Name and e-mail of the account that shares this calendar; set for shared calendars only.
     */
    public String getShareName() {
        // Returns cloudName, which only setCloudName fills; loadFromXml does not read it.
        return cloudName;
    }

    /**
     * Returns cloudEmail, which is likewise filled only through setCloudEmail.
     */
    public String getShareEmail() {
        return cloudEmail;
    }

    /**
     * The subscription tier is the period forecast tier: PLUS means the assistant's forecast.
     */
    public SubscriptionTier getSubscriptionTier() {
        // Reads periodForecast, the field getPeriodForecast also returns. It is null on a profile
        // that was never loaded or given a tier.
        return periodForecast;
    }

    /**
     * Overwrites periodForecast, replacing whatever setPeriodForecast, loadFromXml or
     * setParamValue stored last. The new tier is what localizeParam and localizeParamValue then
     * write.
     */
    public void setSubscriptionTier(SubscriptionTier tier) {
        this.periodForecast = tier;
    }

    /*
     * The names the notification receiver and service use for the reminder texts, times and day
     * counts above. "Alternate" and "pill pack" are the defined-days pill reminder, "pill cycle"
     * the periodic one and "pill start" its reminder before the next pack.
     */

    public String getAlternatePillText() {
        // getAlternatePillText and getPillPackText both return ownDefinedNotificationMessageText.
        // The paired getters below likewise return one field under two names, so either name may
        // be called.
        return ownDefinedNotificationMessageText;
    }

    public String getPillPackText() {
        return ownDefinedNotificationMessageText;
    }

    public String getDepoInjectionText() {
        return ownDepoProveraNotificationText;
    }

    public String getDepoProveraText() {
        return ownDepoProveraNotificationText;
    }

    public String getMenstruationDaysText() {
        return ownPeriodInXNotificationText;
    }

    public String getMenstruationAfterDaysText() {
        return ownPeriodInXNotificationText;
    }

    public String getNuvaringInsertText() {
        return ownNuvaringInsertNotificationText;
    }

    public String getNuvaRingInsertText() {
        return ownNuvaringInsertNotificationText;
    }

    public String getNuvaringRemoveText() {
        return ownNuvaringRemoveNotificationText;
    }

    public String getNuvaRingRemoveText() {
        return ownNuvaringRemoveNotificationText;
    }

    public String getOvulationDaysText() {
        return ownOvulationInXNotificationText;
    }

    public String getOvulationAfterDaysText() {
        return ownOvulationInXNotificationText;
    }

    public String getPillStartDaysText() {
        return ownContraceptiveInXNotificationText;
    }

    public String getPillStartAfterDaysText() {
        return ownContraceptiveInXNotificationText;
    }

    /**
     * The fallback the forecast editors show for "ignore cycles longer than": the effective cycle
     * length that the first run stored, or the effective cycle length where none was stored.
     */
    public int getDefaultCycleLength() {
        // Example: with defaultCycleLength 0 and cycleLength 28 this returns
        // getEffectiveCycleLength(), which is 50. After setDefaultCycleLength(32) it returns 32. A
        // negative stored value is treated like 0.
        return defaultCycleLength > 0 ? defaultCycleLength : getEffectiveCycleLength();
    }

    /**
     * Set only by setDefaultCycleLength. loadFromXml, setParamValue and the two XML writers do not
     * handle it, so it is 0 on each new or loaded profile, and clone() copies it.
     */
    private int defaultCycleLength;

    public void setDefaultCycleLength(int defaultCycleLength) {
        this.defaultCycleLength = defaultCycleLength;
    }

    /**
     * The longest cycle still counted as a cycle of this length, as the tablet's forecast editors
     * show it.
     */
    public int getEffectiveCycleLength() {
        // Delegates to getEstimatedOvulationDay, so cycleLength 28 gives 50 and 0 gives 0. Neither
        // lutealPhaseLength nor periodLength affects it.
        return getEstimatedOvulationDay();
    }

    /**
     * The *Reminder and *NotificationTime getters from here on return the raw time fields with no
     * > 0 test; use the has* methods for that test. getAlternatePillReminder and
     * getPillPackNotificationTime share definedNotificationTime. getPillStartReminder reads
     * periodicPillBeforeNotificationTime, while getPillCycleReminder reads
     * periodicPillNotificationTime.
     */
    public int getBmtReminder() {
        return bmtNotificationTime;
    }

    public int getBreastSelfExamReminder() {
        return breastSelfExamNotificationTime;
    }

    public int getContraceptivePillReminder() {
        return pillNotificationTime;
    }

    public int getAlternatePillReminder() {
        return definedNotificationTime;
    }

    public int getPillPackNotificationTime() {
        return definedNotificationTime;
    }

    public int getDepoInjectionReminder() {
        return depoProveraNotificationTime;
    }

    public int getIudReminder() {
        return iudNotificationTime;
    }

    public int getMenstruationReminder() {
        return periodNotificationTime;
    }

    public int getMenstruationNotificationTime() {
        return periodNotificationTime;
    }

    public int getMultivitaminReminder() {
        return multivitaminPillNotificationTime;
    }

    public int getMultivitaminNotificationTime() {
        return multivitaminPillNotificationTime;
    }

    public int getNuvaringReminder() {
        return nuvaringNotificationTime;
    }

    public int getNuvaRingNotificationTime() {
        return nuvaringNotificationTime;
    }

    public int getOvulationReminder() {
        return ovulationNotificationTime;
    }

    public int getPillStartReminder() {
        return periodicPillBeforeNotificationTime;
    }

    public int getPillStartNotificationTime() {
        return periodicPillBeforeNotificationTime;
    }

    public int getPillCycleReminder() {
        return periodicPillNotificationTime;
    }

    public int getPillCycleNotificationTime() {
        return periodicPillNotificationTime;
    }

    public int getWeightReminder() {
        return weightNotificationTime;
    }

    /**
     * The three days-before getters return periodNotificationDaysBefore,
     * ovulationNotificationDaysBefore and periodicPillBeforeNotificationDays as stored. Each is 0
     * when its attribute was blank.
     */
    public int getMenstruationDaysBefore() {
        return periodNotificationDaysBefore;
    }

    public int getOvulationDaysBefore() {
        return ovulationNotificationDaysBefore;
    }

    public int getPillStartDaysBefore() {
        return periodicPillBeforeNotificationDays;
    }
}
