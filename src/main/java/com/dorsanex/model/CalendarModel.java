package com.dorsanex.model;

import app.ads.config.PriceType;

import com.dorsanex.model2.MucusFertility;
import com.dorsanex.model2.DailyAverages;
import com.dorsanex.model2.DateRange;
import com.dorsanex.model2.DayType;
import com.dorsanex.model2.EventRecord;
import com.dorsanex.model2.EventType;
import com.dorsanex.model2.FlagSet;
import com.dorsanex.model2.Mood;
import com.dorsanex.model2.MoonPhase;
import com.dorsanex.model2.BloodPressureValues;
import com.dorsanex.model2.PhaseCalculator;
import com.dorsanex.model2.PhaseSpan;
import com.dorsanex.model2.PregnancyPeriod;
import com.dorsanex.model2.PregnancyTestResult;
import com.dorsanex.model2.Profile;
import com.dorsanex.model2.Record;
import com.dorsanex.model2.ReminderType;
import com.dorsanex.model2.CycleStatistics;
import com.dorsanex.model2.SimpleDate;
import com.dorsanex.model2.Skin;
import com.dorsanex.model2.StorageType;
import com.dorsanex.model2.SubscriptionTier;
import com.dorsanex.model2.MucusSet;
import com.dorsanex.model2.SyncRecord;
import com.dorsanex.model2.Temperature;
import com.dorsanex.model2.TemperatureUnit;
import com.dorsanex.model2.TestResult;
import com.dorsanex.model2.TrackableItem;
import com.dorsanex.model2.UserSettings;
import com.dorsanex.model2.Weight;
import com.dorsanex.model2.WeightUnit;
import com.dorsanex.model2.YesNo;
import com.dorsanex.notification.AlternatingDaysSchedule;
import com.dorsanex.notification.EveryThreeMonthsSchedule;
import com.dorsanex.notification.StepDaySchedule;
import com.dorsanex.notification.WeeklyAndTriWeeklySchedule;
import com.dorsanex.notification.WeeklyPatternSchedule;
import com.dorsanex.storage.ProfileDao;
import com.dorsanex.storage.Database;
import com.dorsanex.storage.RecordDao;
import com.dorsanex.sync.ProfileXmlParser;
import com.dorsanex.sync.XmlDiffBuilder;
import com.dorsanex.util.CrashLogger;
import com.dorsanex.util.StringUtils;
import com.dorsanex.util.TimeUtils;
import com.prisalor.netaccount.AgreementDocument;
import com.prisalor.netaccount.DocumentContent;
import com.prisalor.netaccount.ShareInvitation;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.ByteArrayInputStream;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * The app's data model. It holds the current profile with its records (CycleRecords) and
 * forecasts (ForecastCache), the list of profiles and the user settings, all read from and written
 * to the database that AppState's provider hands out, and queues a cloud change for each edit
 * while cloud sync is on. The app builds one for the current profile; a reminder builds one for
 * the profile it belongs to.
 */
public class CalendarModel implements SettingsSource {

    private AppState app;
    private NotificationScheduler scheduler;
    private List<Profile> profiles;
    private Profile profile;
    private UserSettings settings;
    private CycleRecords records;
    private ForecastCache forecast;
    private Refreshable changeListener;
    private SyncMarker remoteListener;
    private String instanceId;
    private long boundProfileId;
    private int serverCycleLength;
    private BigDecimal[] predictionCoefficients;

    public CalendarModel(AppState app) {
        this(app, -1);
    }

    /**
     * With a profile id of -1 the active profile is loaded; otherwise that profile, or an empty
     * one (no records, no reminders) when it no longer exists.
     */
    public CalendarModel(AppState app, long profileId) {
        this.app = app;
        this.scheduler = new NotificationScheduler(app);
        this.boundProfileId = profileId;
        load(profileId);
    }

    // ---------------------------------------------------------------------------------------
    // Loading, listeners
    // ---------------------------------------------------------------------------------------

    private void load(long profileId) {
        Database db = app.getProfile().getWriteDatabase();
        try {
            settings = db.getSettingsDao().getSettings();
            ProfileDao dao = db.getProfileDao();
            profiles = dao.getAllProfiles();
            if (profiles.isEmpty()) {
                Profile first = newProfile(null, true);
                first.setId(dao.insertProfile(first));
                profiles.add(first);
            }
            for (Profile p : profiles) {
                if (StringUtils.isNullOrEmpty(p.getCloudId())) {
                    p.setCloudId(UUID.randomUUID().toString());
                    dao.updateProfile(p);
                }
            }
        } finally {
            db.close();
        }
        Profile current = getProfile(profileId);
        if (current == null && boundProfileId < 0) {
            for (Profile p : profiles) {
                if (current == null && p.isActive()) {
                    current = p;
                }
            }
            current = current != null ? current : profiles.get(0);
        }
        loadProfile(current != null ? current : new Profile());
    }

    private void loadProfile(Profile p) {
        profile = p;
        records = new CycleRecords(app.getProfile(), p.getId());
        forecast = new ForecastCache(today(), this, records);
        forecast.setServerCycleLength(serverCycleLength);
        forecast.setProbabilities(predictionCoefficients);
        forecast.recalculate();
    }

    private SimpleDate today() {
        return SimpleDate.fromDate(app.getClock().currentDate());
    }

    /**
     * Rebuilds forecasts and tells the listener (the widget) that data changed.
     */
    private void changed() {
        forecast.recalculate();
        if (changeListener != null) {
            changeListener.refresh();
        }
        if (remoteListener instanceof Refreshable) {
            ((Refreshable) remoteListener).refresh();
        }
    }

    public void setChangeListener(Refreshable listener) {
        this.changeListener = listener;
    }

    public void onRemoteUpdate(SyncMarker marker) {
        this.remoteListener = marker;
    }

    public void setFirebaseInstanceId(String id) {
        this.instanceId = id;
    }

    /**
     * Reads profiles, settings, records and forecasts again from the database.
     */
    public void refresh() {
        load(profile.getId());
        changed();
    }

    // ---------------------------------------------------------------------------------------
    // Profiles
    // ---------------------------------------------------------------------------------------

    private static Profile newProfile(String name, boolean active) {
        Profile p = new Profile();
        p.setName(name);
        p.setActive(active);
        p.setCycleLength(28);
        p.setPeriodLength(4);
        p.setLutealPhaseLength(14);
        p.setPeriodForecast(SubscriptionTier.STANDARD);
        p.setFertilityForecast(SubscriptionTier.ADVANCED);
        p.setPeriodForecastLastMonths(12);
        p.setFertilityForecastLastMonths(12);
        p.setCloudType(StorageType.LOCAL.name());
        p.setCloudId(UUID.randomUUID().toString());
        return p;
    }

    public Profile getSettings() {
        return profile;
    }

    public Profile getProfile() {
        return profile;
    }

    public Profile getCurrentProfile() {
        return profile;
    }

    public Profile getProfile(long id) {
        for (Profile p : profiles) {
            if (p.getId() == id) {
                return p;
            }
        }
        return null;
    }

    public int countProfiles() {
        return profiles.size();
    }

    /**
     * True when some other calendar of this user exists besides the given one.
     */
    public boolean hasMultipleProfiles(long id) {
        for (Profile p : profiles) {
            if (p.getId() != id && p.isOwnCalendar()) {
                return true;
            }
        }
        return false;
    }

    /**
     * The user's own calendars.
     */
    public List<Profile> getOwnProfiles() {
        List<Profile> result = new ArrayList<Profile>();
        for (Profile p : profiles) {
            if (p.isOwnCalendar()) {
                result.add(p);
            }
        }
        return result;
    }

    /**
     * Calendars other accounts share with this user.
     */
    public List<Profile> getProfilesSharedWithMe() {
        List<Profile> result = new ArrayList<Profile>();
        for (Profile p : profiles) {
            if (!p.isOwnCalendar()) {
                result.add(p);
            }
        }
        return result;
    }

    /**
     * Copies of all profiles, each carrying its records as entries (for backups, exports and
     * search).
     */
    public List<Profile> getProfiles() {
        List<Profile> result = new ArrayList<Profile>();
        Database db = app.getProfile().getReadDatabase();
        try {
            for (Profile p : profiles) {
                Profile copy = p.copy();
                copy.setEntries(db.getMeasurementDao().getRecords(p.getId()));
                result.add(copy);
            }
        } finally {
            db.close();
        }
        return result;
    }

    public List<Profile> getAllProfiles() {
        return getProfiles();
    }

    public void reloadProfiles() {
        Database db = app.getProfile().getReadDatabase();
        try {
            profiles = db.getProfileDao().getAllProfiles();
        } finally {
            db.close();
        }
        Profile current = getProfile(profile.getId());
        if (current != null) {
            profile = current;
        }
    }

    /**
     * Writes the profile and arms its reminders anew; when it is the current one, the model takes
     * it over and recalculates.
     */
    public void switchProfile(Profile p) {
        Database db = app.getProfile().getWriteDatabase();
        try {
            db.getProfileDao().updateProfile(p);
        } finally {
            db.close();
        }
        for (int i = 0; i < profiles.size(); i++) {
            if (profiles.get(i).getId() == p.getId()) {
                profiles.set(i, p);
            }
        }
        if (p.getId() == profile.getId()) {
            profile = p;
        }
        for (EventType type : EventType.values()) {
            scheduleReminder(type, p.getId(), reminderTime(p, type));
        }
        changed();
    }

    public void saveProfile(Profile p) {
        switchProfile(p);
    }

    public void setProfile(Profile p) {
        switchProfile(p);
    }

    public void updateProfile(Profile p) {
        switchProfile(p);
    }

    /**
     * Writes the profile and queues the named fields as a cloud change.
     */
    public void updateProfile(Profile p, String[] fields) {
        switchProfile(p);
        queueChange(XmlDiffBuilder.replaceDiff(p, fields), "Profile: " + java.util.Arrays.toString(fields),
                "REPLACE", "PROFILE", null, null, p.getCloudId());
    }

    public void updateProfileRemote(Profile p, String[] fields) {
        updateProfile(p, fields);
    }

    public void markProfileFieldsChanged(Profile p, String[] fields) {
        updateProfile(p, fields);
    }

    public void syncProfileFields(Profile p, String[] fields) {
        updateProfile(p, fields);
    }

    public void updateProfileFields(Profile p, String[] fields) {
        updateProfile(p, fields);
    }

    /**
     * Renames a profile; a set active flag also makes it the current one.
     */
    public void updateProfile(long id, String name, boolean active) {
        Profile p = getProfile(id);
        if (p != null) {
            p.setName(name);
            updateProfile(p, new String[]{"name"});
            if (active && id != profile.getId()) {
                setCurrentProfileId(id);
            }
        }
    }

    public void createProfile(String name, boolean active) {
        Profile p = newProfile(name, false);
        Database db = app.getProfile().getWriteDatabase();
        try {
            p.setId(db.getProfileDao().insertProfile(p));
        } finally {
            db.close();
        }
        profiles.add(p);
        queueChange(XmlDiffBuilder.profileDiff(p, true, false), "Profile added", "ADD", "PROFILE",
                null, null, p.getCloudId());
        if (active) {
            setCurrentProfileId(p.getId());
        }
    }

    /**
     * Removes a profile with its records. The last own calendar is kept; deleting the current one
     * switches to the first that is left.
     */
    public void deleteProfile(long id) {
        Profile p = getProfile(id);
        if (p == null || (p.isOwnCalendar() && !hasMultipleProfiles(id))) {
            return;
        }
        removeProfileData(p);
        queueChange(XmlDiffBuilder.profileDiff(p, false, true), "Profile removed", "REMOVE",
                "PROFILE", null, null, p.getCloudId());
        if (id == profile.getId()) {
            setCurrentProfileId(getOwnProfiles().get(0).getId());
        } else {
            changed();
        }
    }

    private void removeProfileData(Profile p) {
        Database db = app.getProfile().getWriteDatabase();
        try {
            db.getMeasurementDao().deleteMeasurementsOfProfile(p.getId());
            db.getProfileDao().deleteProfileById(p.getId());
        } finally {
            db.close();
        }
        profiles.remove(p);
    }

    /**
     * Makes the profile the active one: every other profile is deactivated in the database.
     */
    public void setCurrentProfileId(long id) {
        Profile p = getProfile(id);
        if (p == null) {
            return;
        }
        p.setActive(true);
        Database db = app.getProfile().getWriteDatabase();
        try {
            db.getProfileDao().updateProfile(p);
            db.getProfileDao().deactivateOtherProfiles(id);
        } finally {
            db.close();
        }
        for (Profile other : profiles) {
            if (other != p) {
                other.setActive(false);
            }
        }
        loadProfile(p);
        changed();
    }

    /**
     * Replaces every profile and record with the given profiles and their entries (a restored
     * backup). Pending cloud changes are dropped, since they refer to the replaced data.
     */
    public void replaceProfiles(List<Profile> newProfiles) {
        Database db = app.getProfile().getWriteDatabase();
        try {
            db.getMeasurementDao().deleteAllMeasurements();
            db.getProfileDao().deleteAllProfiles();
            RecordDao changes = db.getRecordDao();
            if (changes != null) {
                changes.clearRecords();
            }
            insertProfiles(db, newProfiles);
        } finally {
            db.close();
        }
        load(-1);
        changed();
    }

    public void restoreProfiles(List<Profile> newProfiles) {
        replaceProfiles(newProfiles);
    }

    private void insertProfiles(Database db, List<Profile> newProfiles) {
        for (Profile p : newProfiles) {
            List<Record> entries = p.getEntries();
            p.setId(db.getProfileDao().insertProfile(p));
            if (entries != null) {
                for (Record r : entries) {
                    r.setProfilePk(p.getId());
                    r.setPk(db.getMeasurementDao().insertRecord(r));
                }
            }
        }
    }

    // ---------------------------------------------------------------------------------------
    // User settings, skins, passcode
    // ---------------------------------------------------------------------------------------

    public UserSettings getUserSettings() {
        return settings;
    }

    /**
     * Stores the settings; notify also tells the listener, for changes the screens show.
     */
    public void updateSettings(UserSettings newSettings, boolean notify) {
        Database db = app.getProfile().getWriteDatabase();
        try {
            db.getSettingsDao().setSettings(newSettings);
        } finally {
            db.close();
        }
        settings = newSettings;
        if (notify) {
            changed();
        }
    }

    public void saveUserSettings(UserSettings s, boolean notify) {
        updateSettings(s, notify);
    }

    public void saveSettings(UserSettings s, boolean notify) {
        updateSettings(s, notify);
    }

    public void updateUserSettings(UserSettings s, boolean notify) {
        updateSettings(s, notify);
    }

    /**
     * The stored week start, or the locale's first weekday while none is set.
     */
    public int getWeekStart() {
        int weekStart = settings.getWeekStart();
        if (weekStart < 1 || weekStart > 7) {
            weekStart = SimpleDate.getFirstDayOfWeek(java.util.Locale.getDefault());
        }
        return weekStart;
    }

    public Skin getSkin() {
        return settings.getSkin() != null ? settings.getSkin() : Skin.DEFAULT;
    }

    public void setSkin(Skin skin) {
        settings.setSkin(skin);
        updateSettings(settings, true);
    }

    /**
     * The paid edition may pick any skin, the free one only the preferred skins.
     */
    public boolean isSkinSelectable(Skin skin) {
        PriceType phase = app.getPhase();
        return skin.supportsMode(phase);
    }

    public boolean isPasswordProtected() {
        return !StringUtils.isNullOrEmpty(settings.getPasscode());
    }

    public boolean hasRecords() {
        return records.hasRecords();
    }

    // ---------------------------------------------------------------------------------------
    // Cloud sync hooks
    // ---------------------------------------------------------------------------------------

    public boolean hasCloudAccount() {
        return !StringUtils.isNullOrEmpty(settings.getEmail());
    }

    public boolean hasPlusAccess() {
        return settings.isSubscriptionActive();
    }

    /** The account server's PLUS answer; kept, so that each rebuilt forecast applies it again. */
    public void setCycleLength(int cycleLength) {
        serverCycleLength = cycleLength;
        forecast.setServerCycleLength(cycleLength);
    }

    public void setPredictionCoefficients(BigDecimal[] coefficients) {
        predictionCoefficients = coefficients;
        forecast.setProbabilities(coefficients);
    }

    public List<SyncRecord> getCloudChanges() {
        Database db = app.getProfile().getReadDatabase();
        try {
            RecordDao dao = db.getRecordDao();
            return dao != null ? dao.getAllRecords() : new ArrayList<SyncRecord>();
        } finally {
            db.close();
        }
    }

    public void removeCloudChange(SyncRecord change) {
        Database db = app.getProfile().getWriteDatabase();
        try {
            RecordDao dao = db.getRecordDao();
            if (dao != null) {
                dao.deleteRecord(change);
            }
        } finally {
            db.close();
        }
    }

    /**
     * Called before the whole data set is uploaded as a new cloud document: the pending changes
     * are dropped, as the upload contains them.
     */
    public void prepareCloudSync() {
        Database db = app.getProfile().getWriteDatabase();
        try {
            RecordDao dao = db.getRecordDao();
            if (dao != null) {
                dao.clearRecords();
            }
        } finally {
            db.close();
        }
    }

    public void flushChanges() {
        prepareCloudSync();
    }

    /**
     * Profile count, record count and the first and last record date of the whole data set, sent
     * with every cloud document and change.
     */
    public String[] getCloudParams() {
        int count = 0;
        SimpleDate min = null;
        SimpleDate max = null;
        for (Profile p : getProfiles()) {
            for (Record r : p.getEntries()) {
                count++;
                if (min == null || r.getDate().isBefore(min)) {
                    min = r.getDate();
                }
                if (max == null || max.isBefore(r.getDate())) {
                    max = r.getDate();
                }
            }
        }
        return new String[]{String.valueOf(profiles.size()), String.valueOf(count),
                min != null ? min.toString() : "", max != null ? max.toString() : ""};
    }

    /**
     * Queues one change for the cloud document while cloud sync is on. A change to a record
     * replaces older pending changes to the same record.
     */
    private void queueChange(String data, String comment, String operation, String object,
                             String recordType, String recordDate, String cloudId) {
        if (!settings.isCloudEnabled()) {
            return;
        }
        String[] params = getCloudParams();
        Database db = app.getProfile().getWriteDatabase();
        try {
            RecordDao dao = db.getRecordDao();
            if (dao != null) {
                if (recordType != null) {
                    dao.removeChanges(recordType, recordDate, cloudId);
                }
                SyncRecord change = new SyncRecord();
                change.setChangeData(data);
                change.setCommentEnglish(comment);
                change.setCommentLocale(comment);
                change.setOperationType(operation);
                change.setObjectType(object);
                change.setRecordType(recordType);
                change.setRecordDate(recordDate);
                change.setCloudId(cloudId);
                change.setProfileCount(params[0]);
                change.setRecordCount(params[1]);
                change.setMinDate(params[2]);
                change.setMaxDate(params[3]);
                change.setClientId((instanceId != null ? instanceId + "-" : "") + UUID.randomUUID());
                dao.addRecord(change);
            }
        } finally {
            db.close();
        }
    }

    private void queueRecordChange(boolean add, Record r) {
        queueChange(XmlDiffBuilder.recordDiff(add, r, profile.getCloudId()),
                (add ? "Record added: " : "Record removed: ") + r.getType().name(),
                add ? "ADD" : "REMOVE", "RECORD", r.getType().name(), r.getDate().toString(),
                profile.getCloudId());
    }

    public boolean hasProfileWithDocumentKey(String documentKey) {
        for (Profile p : profiles) {
            if (documentKey != null && documentKey.equals(p.getCloudDocumentKey())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Imports whole cloud documents. The owned document replaces the own calendars when
     * importOwned is set; a shared document replaces the calendars shared under its key.
     */
    public void syncProfiles(List<DocumentContent> documents, List<ShareInvitation> shares,
                             String ownedKey, boolean importOwned) {
        for (DocumentContent document : documents) {
            boolean owned = document.getDocumentKey().equals(ownedKey);
            if (owned && !importOwned) {
                continue;
            }
            List<Profile> imported;
            try {
                imported = ProfileXmlParser.parse(document.getContent());
            } catch (Exception e) {
                CrashLogger.logException(e);
                continue;
            }
            ShareInvitation share = null;
            for (ShareInvitation s : shares) {
                if (document.getDocumentKey().equals(s.getShareId())) {
                    share = s;
                }
            }
            for (Profile p : new ArrayList<Profile>(profiles)) {
                if (owned ? p.isOwnCalendar()
                        : document.getDocumentKey().equals(p.getCloudDocumentKey())) {
                    removeProfileData(p);
                }
            }
            for (Profile p : imported) {
                p.setActive(false);
                if (!owned) {
                    p.setCloudType(StorageType.SHARED.name());
                    p.setCloudDocumentKey(document.getDocumentKey());
                    if (share != null) {
                        p.setCloudName(share.getName());
                        p.setCloudEmail(share.getEmail());
                    }
                }
            }
            Database db = app.getProfile().getWriteDatabase();
            try {
                insertProfiles(db, imported);
            } finally {
                db.close();
            }
        }
        reloadAfterImport();
    }

    private void reloadAfterImport() {
        load(profile.getId());
        if (!profile.isActive()) {
            setCurrentProfileId(profile.getId());
        } else {
            changed();
        }
    }

    /**
     * Drops shared calendars whose share is no longer active among the given ones. Returns true
     * when any was dropped.
     */
    public boolean cleanupSharedProfiles(List<?> shares) {
        boolean removed = false;
        for (Profile p : new ArrayList<Profile>(profiles)) {
            if (p.isOwnCalendar()) {
                continue;
            }
            boolean active = false;
            for (Object o : shares) {
                if (o instanceof ShareInvitation) {
                    ShareInvitation s = (ShareInvitation) o;
                    if (!s.isRevoked() && !s.isExpired()
                            && s.getShareId() != null && s.getShareId().equals(p.getCloudDocumentKey())) {
                        active = true;
                    }
                }
            }
            if (!active) {
                removeProfileData(p);
                removed = true;
            }
        }
        if (removed) {
            reloadAfterImport();
        }
        return removed;
    }

    /**
     * Applies one change of a cloud document (an XML patch made by XmlDiffBuilder on another
     * device): profile fields, added or removed profiles and added or removed records.
     */
    public void processCloudChanges(AgreementDocument change, String ownedKey) {
        try {
            org.w3c.dom.Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new ByteArrayInputStream(change.getData().getBytes("UTF-8")));
            NodeList operations = doc.getDocumentElement().getChildNodes();
            Database db = app.getProfile().getWriteDatabase();
            try {
                for (int i = 0; i < operations.getLength(); i++) {
                    if (operations.item(i) instanceof Element) {
                        applyChange(db, (Element) operations.item(i),
                                change.getDocumentKey().equals(ownedKey) ? null : change.getDocumentKey());
                    }
                }
            } finally {
                db.close();
            }
        } catch (Exception e) {
            CrashLogger.logException(e);
        }
    }

    private static String between(String s, String from, String to) {
        int start = s.indexOf(from);
        if (start < 0) {
            return null;
        }
        start += from.length();
        int end = s.indexOf(to, start);
        return end < 0 ? s.substring(start) : s.substring(start, end);
    }

    private void applyChange(Database db, Element operation, String sharedKey) {
        String sel = operation.hasAttribute("sel") ? operation.getAttribute("sel") : operation.getAttribute("msel");
        Profile p = null;
        for (Profile candidate : profiles) {
            if (candidate.getCloudId() != null && candidate.getCloudId().equals(between(sel, "@cloudId='", "'"))) {
                p = candidate;
            }
        }
        if ("add".equals(operation.getTagName()) && "CyleVia".equals(sel)) {
            List<Profile> added = new ArrayList<Profile>();
            NodeList nodes = operation.getElementsByTagName("Profile");
            for (int i = 0; i < nodes.getLength(); i++) {
                Profile np = new Profile((Element) nodes.item(i));
                if (hasCloudId(np.getCloudId())) {
                    continue;
                }
                np.setActive(false);
                if (sharedKey != null) {
                    np.setCloudType(StorageType.SHARED.name());
                    np.setCloudDocumentKey(sharedKey);
                }
                added.add(np);
            }
            insertProfiles(db, added);
            profiles.addAll(added);
        } else if (p == null) {
            return;
        } else if (operation.hasAttribute("msel") && sel.contains("/Record[")) {
            db.getMeasurementDao().deleteRecord(p.getId(), SimpleDate.parse(between(sel, "@date='", "'")),
                    TrackableItem.valueOf(between(sel, "@type='", "'")));
        } else if (operation.hasAttribute("msel")) {
            removeProfileData(p);
        } else if ("replace".equals(operation.getTagName()) || operation.hasAttribute("type")) {
            String param = "replace".equals(operation.getTagName()) ? sel.substring(sel.lastIndexOf("/@") + 2)
                    : operation.getAttribute("type").substring(1);
            p.setParamValue(param, operation.getTextContent());
            db.getProfileDao().updateProfile(p);
        } else {
            NodeList nodes = operation.getElementsByTagName("Record");
            for (int i = 0; i < nodes.getLength(); i++) {
                Record r = new Record((Element) nodes.item(i));
                if (r.getType() != null && r.getDate() != null) {
                    db.getMeasurementDao().deleteRecord(p.getId(), r.getDate(), r.getType());
                    r.setProfilePk(p.getId());
                    r.setPk(db.getMeasurementDao().insertRecord(r));
                }
            }
        }
    }

    private boolean hasCloudId(String cloudId) {
        for (Profile p : profiles) {
            if (cloudId != null && cloudId.equals(p.getCloudId())) {
                return true;
            }
        }
        return false;
    }

    // ---------------------------------------------------------------------------------------
    // Day records. Value slots: temperature kelvin and weight kilograms in floatValue;
    // symptom level, test time, note time, sex count and period/pregnancy length in intValue;
    // test result, mucus set, note text and sex hours in stringValue; moods (comma list) and
    // condom in stringValue2; orgasm count in intNullValue; masturbation count in intValue2;
    // blood pressure in intValue..intValue3; a note's reminder as ReminderType index + 1 in
    // floatValue.
    // ---------------------------------------------------------------------------------------

    private Record newRecord(SimpleDate date, TrackableItem type) {
        Record r = new Record();
        r.setProfilePk(profile.getId());
        r.setDate(date);
        r.setType(type);
        return r;
    }

    private Record getRecord(SimpleDate date, TrackableItem type) {
        return records.getRecord(date, type);
    }

    private boolean has(SimpleDate date, TrackableItem type) {
        return records.isRecordOfType(date, type);
    }

    /**
     * Stores the record in place of the one of its type on its day.
     */
    private void put(Record r) {
        if (has(r.getDate(), r.getType())) {
            records.removeRecordFor(r.getDate(), r.getType(), profile.getId());
        }
        records.addRecord(r);
        queueRecordChange(true, r);
        changed();
    }

    private void remove(SimpleDate date, TrackableItem type) {
        Record r = getRecord(date, type);
        if (r != null) {
            records.removeRecordFor(date, type, profile.getId());
            queueRecordChange(false, r);
            changed();
        }
    }

    private WeightUnit weightUnit() {
        return settings.getWeightUnit() != null ? settings.getWeightUnit() : WeightUnit.getDefault();
    }

    private TemperatureUnit temperatureUnit() {
        return settings.getTemperatureUnit() != null ? settings.getTemperatureUnit() : TemperatureUnit.getDefault();
    }

    public boolean hasWeight(SimpleDate date) {
        return has(date, TrackableItem.WEIGHT);
    }

    public Weight getWeightValue(SimpleDate date) {
        Record r = getRecord(date, TrackableItem.WEIGHT);
        return r != null ? Weight.of(r.getFloatValue(), weightUnit()) : null;
    }

    public void saveWeight(SimpleDate date, Weight weight) {
        Record r = newRecord(date, TrackableItem.WEIGHT);
        r.setFloatValue(weight.getKilograms());
        put(r);
    }

    /**
     * Removes the day's weight.
     */
    public void removeWeight(SimpleDate date) {
        remove(date, TrackableItem.WEIGHT);
    }

    /**
     * The latest weight, or the lower bound of the unit's usual range while none is recorded.
     */
    public Weight getLatestWeight() {
        float kilograms = records.getLatestWeight();
        return kilograms > 0 ? Weight.of(kilograms, weightUnit())
                : Weight.fromUnit(weightUnit().getLowerBound(), weightUnit());
    }

    public boolean hasTemperature(SimpleDate date) {
        return has(date, TrackableItem.TEMPERATURE);
    }

    public Temperature getTemperatureValue(SimpleDate date) {
        Record r = getRecord(date, TrackableItem.TEMPERATURE);
        return r != null ? Temperature.ofKelvin(r.getFloatValue(), temperatureUnit()) : null;
    }

    public void saveTemperature(SimpleDate date, Temperature temperature) {
        Record r = newRecord(date, TrackableItem.TEMPERATURE);
        r.setFloatValue(temperature.getKelvin());
        put(r);
    }

    public void removeTemperature(SimpleDate date) {
        remove(date, TrackableItem.TEMPERATURE);
    }

    /**
     * The latest temperature, or the unit's normal value while none is recorded.
     */
    public Temperature getLatestTemperature() {
        float kelvin = records.getLatestTemperature();
        return kelvin > 0 ? Temperature.ofKelvin(kelvin, temperatureUnit())
                : Temperature.fromUnit(temperatureUnit().getNormal(), temperatureUnit());
    }

    public boolean hasSex(SimpleDate date) {
        return has(date, TrackableItem.SEX);
    }

    public int getSexCount(SimpleDate date) {
        Record r = getRecord(date, TrackableItem.SEX);
        return r != null ? r.getIntValue() : 0;
    }

    public FlagSet getSexInfo(SimpleDate date) {
        Record r = getRecord(date, TrackableItem.SEX);
        return new FlagSet(r != null ? r.getStringValue() : null);
    }

    /**
     * Whether a condom was used.
     */
    public YesNo getSexType(SimpleDate date) {
        Record r = getRecord(date, TrackableItem.SEX);
        return r != null && r.getStringValue2() != null ? YesNo.valueOf(r.getStringValue2()) : null;
    }

    /**
     * The orgasm count, null when not entered.
     */
    public Integer getOrgasmCount(SimpleDate date) {
        Record r = getRecord(date, TrackableItem.SEX);
        return r != null ? r.getIntNullValue() : null;
    }

    /**
     * The masturbation count.
     */
    public int getMasturbationCount(SimpleDate date) {
        Record r = getRecord(date, TrackableItem.SEX);
        return r != null ? r.getIntValue2() : 0;
    }

    public void addSexRecord(SimpleDate date, int count, FlagSet hours, YesNo condom, Integer orgasms,
                             int masturbations) {
        Record r = newRecord(date, TrackableItem.SEX);
        r.setIntValue(count);
        r.setStringValue(hours != null ? hours.serialize() : null);
        r.setStringValue2(condom != null ? condom.name() : null);
        r.setIntNullValue(orgasms);
        r.setIntValue2(masturbations);
        put(r);
    }

    /**
     * Removes the day's intercourse entry.
     */
    public void removeSex(SimpleDate date) {
        remove(date, TrackableItem.SEX);
    }

    public boolean hasCervicalMucus(SimpleDate date) {
        return has(date, TrackableItem.CERVICAL_MUCUS);
    }

    public MucusSet getCervicalMucusValue(SimpleDate date) {
        Record r = getRecord(date, TrackableItem.CERVICAL_MUCUS);
        return new MucusSet(r != null ? r.getStringValue() : null);
    }

    public MucusFertility getMucusType(SimpleDate date) {
        return hasCervicalMucus(date) ? getCervicalMucusValue(date).getFirstType() : null;
    }

    public void addCervicalMucus(SimpleDate date, MucusSet value) {
        Record r = newRecord(date, TrackableItem.CERVICAL_MUCUS);
        r.setStringValue(value.toString());
        put(r);
    }

    public void removeCervicalMucus(SimpleDate date) {
        remove(date, TrackableItem.CERVICAL_MUCUS);
    }

    public boolean hasMood(SimpleDate date) {
        return has(date, TrackableItem.MOOD);
    }

    public Set<Mood> getMoods(SimpleDate date) {
        Set<Mood> moods = new LinkedHashSet<Mood>();
        Record r = getRecord(date, TrackableItem.MOOD);
        if (r != null) {
            if (r.getStringValue() != null) {
                moods.add(Mood.valueOf(r.getStringValue()));
            }
            if (r.getStringValue2() != null) {
                for (String name : r.getStringValue2().split(",")) {
                    if (name.length() > 0) {
                        moods.add(Mood.valueOf(name));
                    }
                }
            }
        }
        return moods;
    }

    public void addMoods(SimpleDate date, Set<Mood> moods) {
        StringBuilder names = new StringBuilder();
        for (Mood mood : moods) {
            names.append(names.length() > 0 ? "," : "").append(mood.name());
        }
        Record r = newRecord(date, TrackableItem.MOOD);
        r.setStringValue2(names.toString());
        put(r);
    }

    public void removeMood(SimpleDate date) {
        remove(date, TrackableItem.MOOD);
    }

    /**
     * Moods recorded on any day, in first-seen order.
     */
    public List<Mood> getAllMoods() {
        return records.getMoods();
    }

    public boolean hasSymptoms(SimpleDate date) {
        return records.hasRecordOn(date);
    }

    public boolean isRecordEnabled(SimpleDate date, TrackableItem item) {
        return has(date, item);
    }

    /**
     * The symptom's level on that day, 0 when not recorded.
     */
    public int getRecordValue(SimpleDate date, TrackableItem item) {
        Record r = getRecord(date, item);
        return r != null ? r.getIntValue() : 0;
    }

    public int getSymptomValue(SimpleDate date, TrackableItem item) {
        return getRecordValue(date, item);
    }

    /**
     * Stores the symptom with its level.
     */
    public void addRecordWithCount(SimpleDate date, TrackableItem item, int level) {
        Record r = newRecord(date, item);
        r.setIntValue(level);
        put(r);
    }

    /**
     * Removes one symptom of the day.
     */
    public void removeItem(SimpleDate date, TrackableItem item) {
        remove(date, item);
    }

    /**
     * Removes every symptom of the day.
     */
    public void removeAllSymptoms(SimpleDate date) {
        for (TrackableItem item : TrackableItem.SYMPTOM_ITEMS) {
            remove(date, item);
        }
    }

    /**
     * Symptom types ever recorded.
     */
    public List<TrackableItem> getRecordTypes() {
        return records.getRecordTypes();
    }

    /**
     * Symptom types recorded on or after the given day.
     */
    public TrackableItem[] getRecordTypesForDate(SimpleDate since) {
        Set<TrackableItem> types = new HashSet<TrackableItem>();
        for (java.util.Map.Entry<SimpleDate, Set<TrackableItem>> day : records.getDayRecordTypes().entrySet()) {
            if (!day.getKey().isBefore(since)) {
                types.addAll(day.getValue());
            }
        }
        return types.toArray(new TrackableItem[types.size()]);
    }

    public boolean hasPills(SimpleDate date) {
        return !getSymptomTypes(date).isEmpty();
    }

    /**
     * The pills taken that day; a mutable set, handed back to updateRecords by the pill screen.
     */
    public Set<TrackableItem> getSymptomTypes(SimpleDate date) {
        Set<TrackableItem> pills = new HashSet<TrackableItem>();
        for (TrackableItem item : TrackableItem.PILL_ITEMS) {
            if (has(date, item)) {
                pills.add(item);
            }
        }
        return pills;
    }

    public Set<TrackableItem> getPills(SimpleDate date) {
        return getSymptomTypes(date);
    }

    /**
     * Stores exactly the given pills for the day.
     */
    public void updateRecords(SimpleDate date, Set<TrackableItem> pills) {
        for (TrackableItem item : TrackableItem.PILL_ITEMS) {
            if (pills.contains(item) && !has(date, item)) {
                put(newRecord(date, item));
            } else if (!pills.contains(item)) {
                remove(date, item);
            }
        }
    }

    /**
     * Removes every pill of the day.
     */
    public void removeAllPills(SimpleDate date) {
        updateRecords(date, new HashSet<TrackableItem>());
    }

    public boolean hasOvulationTest(SimpleDate date) {
        return has(date, TrackableItem.OVULATION_TEST);
    }

    public TestResult getOvulationTestResult(SimpleDate date) {
        Record r = getRecord(date, TrackableItem.OVULATION_TEST);
        return r != null && r.getStringValue() != null ? TestResult.valueOf(r.getStringValue()) : null;
    }

    /**
     * The time of the test in minutes of the day, 0 when not given.
     */
    public int getOvulationTestValue(SimpleDate date) {
        Record r = getRecord(date, TrackableItem.OVULATION_TEST);
        return r != null ? r.getIntValue() : 0;
    }

    public int getOvulationTestTime(SimpleDate date) {
        return getOvulationTestValue(date);
    }

    public void addOvulationTestResult(SimpleDate date, TestResult result, int time) {
        Record r = newRecord(date, TrackableItem.OVULATION_TEST);
        r.setStringValue(result.name());
        r.setIntValue(time);
        put(r);
    }

    public void removeOvulationTest(SimpleDate date) {
        remove(date, TrackableItem.OVULATION_TEST);
    }

    public boolean hasPregnancyTest(SimpleDate date) {
        return has(date, TrackableItem.PREGNANCY_TEST);
    }

    public PregnancyTestResult getPregnancyTestResult(SimpleDate date) {
        Record r = getRecord(date, TrackableItem.PREGNANCY_TEST);
        return r != null && r.getStringValue() != null ? PregnancyTestResult.valueOf(r.getStringValue()) : null;
    }

    public int getPregnancyTestValue(SimpleDate date) {
        Record r = getRecord(date, TrackableItem.PREGNANCY_TEST);
        return r != null ? r.getIntValue() : 0;
    }

    public int getPregnancyTestTime(SimpleDate date) {
        return getPregnancyTestValue(date);
    }

    public void addPregnancyTestResult(SimpleDate date, PregnancyTestResult result, int time) {
        Record r = newRecord(date, TrackableItem.PREGNANCY_TEST);
        r.setStringValue(result.name());
        r.setIntValue(time);
        put(r);
    }

    /**
     * Removes the day's pregnancy test.
     */
    public void removePregnancyTest(SimpleDate date) {
        remove(date, TrackableItem.PREGNANCY_TEST);
    }

    public boolean hasBloodPressure(SimpleDate date) {
        return has(date, TrackableItem.BLOOD_PRESSURE);
    }

    public com.dorsanex.type.BloodPressure getBloodPressureValue(SimpleDate date) {
        Record r = getRecord(date, TrackableItem.BLOOD_PRESSURE);
        return r != null ? new com.dorsanex.type.BloodPressure(r.getIntValue(), r.getIntValue2(), r.getIntValue3()) : null;
    }

    /**
     * Systolic, diastolic and pulse, in this order.
     */
    public void saveBloodPressure(SimpleDate date, BloodPressureValues value) {
        Record r = newRecord(date, TrackableItem.BLOOD_PRESSURE);
        r.setIntValue(value.getFirst());
        r.setIntValue2(value.getSecond());
        r.setIntValue3(value.getThird());
        put(r);
    }

    public void removeBloodPressure(SimpleDate date) {
        remove(date, TrackableItem.BLOOD_PRESSURE);
    }

    /**
     * The latest reading, or a normal adult reading (120/80, pulse 70) while none is recorded.
     */
    public com.dorsanex.type.BloodPressure getBloodPressureDefault() {
        Record r = records.getLatestBloodPressureRecord();
        return r != null ? new com.dorsanex.type.BloodPressure(r.getIntValue(), r.getIntValue2(), r.getIntValue3())
                : new com.dorsanex.type.BloodPressure(120, 80, 70);
    }

    public boolean hasNote(SimpleDate date) {
        return has(date, TrackableItem.NOTE);
    }

    public String getNote(SimpleDate date) {
        Record r = getRecord(date, TrackableItem.NOTE);
        return r != null ? r.getStringValue() : null;
    }

    /**
     * The note's event time in minutes of the day, 0 when none.
     */
    public int getNoteTime(SimpleDate date) {
        Record r = getRecord(date, TrackableItem.NOTE);
        return r != null ? r.getIntValue() : 0;
    }

    private static ReminderType reminderOf(Record r) {
        int index = r != null ? (int) r.getFloatValue() - 1 : -1;
        return index >= 0 && index < ReminderType.values().length ? ReminderType.values()[index] : null;
    }

    /**
     * The note's reminder, null when none.
     */
    public ReminderType getNoteReminder(SimpleDate date) {
        return reminderOf(getRecord(date, TrackableItem.NOTE));
    }

    /**
     * Stores the note; with a reminder and a time, its notification is scheduled.
     */
    public void addNoteWithValue(SimpleDate date, String text, int time, ReminderType reminder) {
        Record r = newRecord(date, TrackableItem.NOTE);
        r.setStringValue(text);
        r.setIntValue(time);
        r.setFloatValue(reminder != null ? reminder.getIndex() + 1 : 0);
        put(r);
        if (reminder != null) {
            scheduler.scheduleNoteReminder(r.getPk(), date, time, reminder);
        }
    }

    /**
     * Removes the day's note and cancels its reminder.
     */
    public void removeNote(SimpleDate date) {
        Record r = getRecord(date, TrackableItem.NOTE);
        if (r != null) {
            scheduler.cancelNoteReminder(r.getPk());
            remove(date, TrackableItem.NOTE);
        }
    }

    /**
     * The note with this record id, from any profile, or null when it no longer exists.
     */
    public EventRecord getRecordItem(long id) {
        Record r;
        Database db = app.getProfile().getReadDatabase();
        try {
            r = db.getMeasurementDao().getMeasurementById(id);
        } finally {
            db.close();
        }
        if (r == null || r.getType() != TrackableItem.NOTE) {
            return null;
        }
        EventRecord item = new EventRecord();
        item.setTimestamp(id);
        item.setDate(r.getDate());
        item.setNote(r.getStringValue());
        item.setCount(r.getIntValue());
        item.setKind(reminderOf(r));
        return item;
    }

    /**
     * Removes every entry of the day.
     */
    public void removeAllEntries(SimpleDate date) {
        removeNote(date);
        for (Record r : new ArrayList<Record>(records.getRecords(date))) {
            remove(date, r.getType());
        }
    }

    // ---------------------------------------------------------------------------------------
    // Periods, forecasts, fertility, pregnancy, statistics
    // ---------------------------------------------------------------------------------------

    public boolean hasPeriod(SimpleDate date) {
        return has(date, TrackableItem.START_PERIOD);
    }

    public boolean isPeriodStart(SimpleDate date) {
        return hasPeriod(date);
    }

    public boolean isMiddlePeriod(SimpleDate date) {
        return records.isRecordOfType(date, TrackableItem.MIDDLE_PERIOD);
    }

    public boolean isPeriodDay(SimpleDate date) {
        return isMiddlePeriod(date);
    }

    public boolean hasEndPeriod(SimpleDate date) {
        return records.isRecordOfType(date, TrackableItem.END_PERIOD);
    }

    public boolean isPeriodEnd(SimpleDate date) {
        return hasEndPeriod(date);
    }

    /**
     * Recorded periods, oldest first.
     */
    public List<DateRange> getPeriods() {
        List<DateRange> periods = new ArrayList<DateRange>(records.getPeriodStore().getRanges());
        Collections.sort(periods, new java.util.Comparator<DateRange>() {
            @Override
            public int compare(DateRange a, DateRange b) {
                return a.getStart().compareTo(b.getStart());
            }
        });
        return periods;
    }

    private DateRange periodAt(SimpleDate date) {
        for (DateRange period : getPeriods()) {
            if (!date.isBefore(period.getStart()) && !period.getEnd().isBefore(date)) {
                return period;
            }
        }
        return null;
    }

    /**
     * Start of the recorded period containing the day, or null.
     */
    public SimpleDate getPeriodStart(SimpleDate date) {
        DateRange period = periodAt(date);
        return period != null ? period.getStart() : null;
    }

    public SimpleDate getPeriodEnd(SimpleDate date) {
        DateRange period = periodAt(date);
        return period != null ? period.getEnd() : null;
    }

    /**
     * The last recorded period start, or null.
     */
    public SimpleDate getPeriodStart() {
        List<DateRange> periods = getPeriods();
        return periods.isEmpty() ? null : periods.get(periods.size() - 1).getStart();
    }

    public SimpleDate getLastPeriod() {
        return getPeriodStart();
    }

    /**
     * The last period started before the day, while the day is at most three days past its
     * recorded end: the days on which that period may end.
     */
    private DateRange openPeriod(SimpleDate date) {
        DateRange open = null;
        for (DateRange period : getPeriods()) {
            if (period.getStart().isBefore(date)) {
                open = period;
            }
        }
        return open != null && !open.getEnd().plusDays(3).isBefore(date) ? open : null;
    }

    public boolean isWithinPeriod(SimpleDate date) {
        return openPeriod(date) != null;
    }

    public boolean canEndPeriod(SimpleDate date) {
        return isWithinPeriod(date);
    }

    private int defaultPeriodLength() {
        return Math.max(1, profile.getPeriodLength());
    }

    private void setPeriodLength(SimpleDate start, int length) {
        Record r = getRecord(start, TrackableItem.START_PERIOD);
        if (r != null) {
            Record changed = r.copy();
            changed.setIntValue(length);
            put(changed);
        }
    }

    public void addPeriodStart(SimpleDate date) {
        Record r = newRecord(date, TrackableItem.START_PERIOD);
        r.setIntValue(defaultPeriodLength());
        put(r);
    }

    public void removePeriodStart(SimpleDate date) {
        remove(date, TrackableItem.START_PERIOD);
    }

    /**
     * Ends the period started before the day on that day.
     */
    public void addPeriodEndRecord(SimpleDate date) {
        DateRange period = openPeriod(date);
        if (period != null) {
            setPeriodLength(period.getStart(), SimpleDate.daysBetween(period.getStart(), date) + 1);
        }
    }

    /**
     * Removes the end set on that day: the period gets the profile's period length back.
     */
    public void resetPeriodEnd(SimpleDate date) {
        SimpleDate start = getPeriodStart(date);
        if (start != null) {
            setPeriodLength(start, defaultPeriodLength());
        }
    }

    /**
     * True when a period starting on the day would run into a recorded period.
     */
    public boolean overlapsPeriod(SimpleDate date) {
        for (int i = 1; i < defaultPeriodLength(); i++) {
            if (records.hasPeriodOn(date.plusDays(i))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Forecast period starts after the last recorded start that lie more than half a cycle before
     * the day: the periods that were never entered.
     */
    public List<SimpleDate> getPeriodForecasts(SimpleDate date) {
        List<SimpleDate> missed = new ArrayList<SimpleDate>();
        SimpleDate last = getPeriodStart();
        if (last != null && last.isBefore(date) && !hasOngoingPregnancy()) {
            for (SimpleDate start : forecast.predictCycles(date)) {
                if (SimpleDate.daysBetween(start, date) > getCycleLength() / 2) {
                    missed.add(start);
                }
            }
        }
        return missed;
    }

    /**
     * Enters the missed forecast periods before the day as recorded periods.
     */
    public void updateForecasts(SimpleDate date) {
        for (SimpleDate start : getPeriodForecasts(date)) {
            addPeriodStart(start);
        }
    }

    public boolean isPeriodPredicted(SimpleDate date) {
        return forecast.isForecastPeriodDay(date);
    }

    /**
     * First day of a forecast period.
     */
    public boolean isForecastPeriodStart(SimpleDate date) {
        return isPeriodPredicted(date) && !isPeriodPredicted(date.plusDays(-1));
    }

    /**
     * Last day of a forecast period.
     */
    public boolean isPeriodEndDay(SimpleDate date) {
        return isPeriodPredicted(date) && !isPeriodPredicted(date.plusDays(1));
    }

    /**
     * Forecast ovulation day.
     */
    public boolean isPeakFertility(SimpleDate date) {
        return forecast.isForecastOvulationDay(date);
    }

    public boolean isOvulationDay(SimpleDate date) {
        return isPeakFertility(date);
    }

    /**
     * Forecast fertile day (four days before to three days after ovulation).
     */
    public boolean isFertileDay(SimpleDate date) {
        return forecast.isHighFertilityDay(date);
    }

    /**
     * Forecast day of lower fertility, around the fertile days.
     */
    public boolean isFertileSign(SimpleDate date) {
        return forecast.isLowFertilityDay(date);
    }

    public boolean isMediumFertilityDay(SimpleDate date) {
        return isFertileSign(date);
    }

    /**
     * Ovulation marked by hand on that day.
     */
    public boolean hasOvulation(SimpleDate date) {
        return has(date, TrackableItem.OVULATION);
    }

    public boolean isHighFertilityDay(SimpleDate date) {
        return hasOvulation(date);
    }

    /**
     * Ovulation may be marked by hand on forecast fertile and ovulation days.
     */
    public boolean isFertile(SimpleDate date) {
        return isFertileDay(date) || isFertileSign(date) || isPeakFertility(date);
    }

    public void markOvulation(SimpleDate date) {
        put(newRecord(date, TrackableItem.OVULATION));
    }

    /**
     * Removes the ovulation marked on that day.
     */
    public void removeOvulation(SimpleDate date) {
        remove(date, TrackableItem.OVULATION);
    }

    public boolean hasForecastData() {
        return forecast.hasLowFertilityDays();
    }

    /**
     * True on days the assistant (PLUS) forecast scores for the next period.
     */
    public boolean hasPeriodProbability(SimpleDate date) {
        return forecast.hasScore(date);
    }

    /**
     * The assistant's period probability in percent for that day.
     */
    public int getPeriodProbability(SimpleDate date) {
        return forecast.getScore(date);
    }

    /**
     * The cycle length the forecast uses.
     */
    public int getCycleLength() {
        return forecast.getCycleLength();
    }

    /**
     * The cycle length set in the profile.
     */
    public int getProfileCycleLength() {
        return profile.getCycleLength();
    }

    /**
     * Days until the next expected period; negative when it is late.
     */
    public int getPeriodDaysLeft() {
        SimpleDate last = getPeriodStart();
        return last != null ? SimpleDate.daysBetween(today(), last.plusDays(getCycleLength())) : 0;
    }

    public int getDaysLeft() {
        return getPeriodDaysLeft();
    }

    /**
     * The last day the assistant forecast scores, or null.
     */
    public SimpleDate getFirstDay() {
        return forecast.getPeakDay();
    }

    /**
     * Start of the cycle containing the day: the latest recorded or forecast period start on or
     * before it, or null.
     */
    public SimpleDate getPreviousCycleStart(SimpleDate date) {
        SimpleDate start = getPeriodStart();
        if (start != null && date.isBefore(start)) {
            start = null;
            for (DateRange period : getPeriods()) {
                if (period.getStart().isNotAfter(date)) {
                    start = period.getStart();
                }
            }
        } else if (start != null) {
            for (SimpleDate predicted : forecast.predictCycles(date)) {
                start = predicted;
            }
        }
        return start;
    }

    private SimpleDate nextCycleStart(SimpleDate date) {
        for (DateRange period : getPeriods()) {
            if (date.isBefore(period.getStart())) {
                return period.getStart();
            }
        }
        if (getPeriodStart() != null) {
            for (SimpleDate predicted : forecast.predictCycles(date.plusDays(Math.max(1, getCycleLength()) + 1))) {
                if (date.isBefore(predicted)) {
                    return predicted;
                }
            }
        }
        return null;
    }

    /**
     * Last day of the cycle that starts on the day, or null.
     */
    public SimpleDate getCycleEnd(SimpleDate cycleStart) {
        SimpleDate next = nextCycleStart(cycleStart);
        return next != null ? next.plusDays(-1) : null;
    }

    /**
     * Day number within its cycle, 0 before the first period.
     */
    public int getCycleDay(SimpleDate date) {
        SimpleDate start = getPreviousCycleStart(date);
        return start != null ? SimpleDate.daysBetween(start, date) + 1 : 0;
    }

    public int getCycleDayOf(SimpleDate date) {
        return getCycleDay(date);
    }

    public int getPredictedDay(SimpleDate date) {
        return getCycleDay(date);
    }

    private static MoonPhase moonPhase(SimpleDate date) {
        return MoonPhase.values()[new com.dorsanex.model.MoonPhase(date.toCalendar()).getPhaseIndex()];
    }

    public MoonPhase getMoonPhase(SimpleDate date) {
        return moonPhase(date);
    }

    /**
     * The moon phase on the day a new phase begins, else null.
     */
    public MoonPhase getMoonQuarter(SimpleDate date) {
        MoonPhase phase = moonPhase(date);
        return phase != moonPhase(date.plusDays(-1)) ? phase : null;
    }

    public List<PregnancyPeriod> getPregnancyList() {
        return records.getPregnancies();
    }

    public PregnancyPeriod getPregnancyPeriod(int index) {
        return getPregnancyList().get(index);
    }

    private PregnancyPeriod pregnancyAt(SimpleDate date) {
        for (PregnancyPeriod pregnancy : getPregnancyList()) {
            if (pregnancy.containsDate(date)) {
                return pregnancy;
            }
        }
        return null;
    }

    public boolean isPregnant(SimpleDate date) {
        return pregnancyAt(date) != null;
    }

    public boolean hasOngoingPregnancy() {
        return isPregnant(today());
    }

    /**
     * Index of the pregnancy going on today, -1 when none.
     */
    public int findPregnancyIndex() {
        return getPregnancyList().indexOf(pregnancyAt(today()));
    }

    /**
     * Day number within the pregnancy containing the day, 0 when none.
     */
    public int getPregnancyDay(SimpleDate date) {
        PregnancyPeriod pregnancy = pregnancyAt(date);
        return pregnancy != null ? SimpleDate.daysBetween(pregnancy.getStart(), date) + 1 : 0;
    }

    private void storePregnancy(PregnancyPeriod replaced, PregnancyPeriod pregnancy)
            throws PregnancyPeriodsIntersectException {
        pregnancy.orderDates();
        for (PregnancyPeriod other : getPregnancyList()) {
            if (other != replaced && other.overlaps(pregnancy)) {
                throw new PregnancyPeriodsIntersectException();
            }
        }
        if (replaced != null) {
            remove(replaced.getStart(), TrackableItem.PREGNANCY);
        }
        Record r = newRecord(pregnancy.getStart(), TrackableItem.PREGNANCY);
        r.setIntValue(pregnancy.getLength());
        put(r);
    }

    public void addPregnancy(PregnancyPeriod pregnancy) throws PregnancyPeriodsIntersectException {
        storePregnancy(null, pregnancy);
    }

    public void savePregnancyPeriod(int index, PregnancyPeriod pregnancy) throws PregnancyPeriodsIntersectException {
        storePregnancy(getPregnancyPeriod(index), pregnancy);
    }

    public void removePregnancy(int index) {
        remove(getPregnancyPeriod(index).getStart(), TrackableItem.PREGNANCY);
    }

    /**
     * Ends the pregnancy going on today on the given day.
     */
    public void setPregnancyEnd(SimpleDate date) throws PregnancyPeriodsIntersectException {
        int index = findPregnancyIndex();
        if (index >= 0) {
            savePregnancyPeriod(index, new PregnancyPeriod(getPregnancyPeriod(index).getStart(), date));
        }
    }

    /**
     * Number of entries of all profiles.
     */
    public int getTotalRecordCount() {
        Database db = app.getProfile().getReadDatabase();
        try {
            return db.getMeasurementDao().countMeasurements();
        } finally {
            db.close();
        }
    }

    private DayType phaseOf(SimpleDate date) {
        if (records.hasPeriodOn(date)) {
            return DayType.PERIOD;
        } else if (isPeriodPredicted(date)) {
            return DayType.PERIOD_FORECAST;
        } else if (isPeakFertility(date)) {
            return DayType.OVULATION;
        } else if (isFertileDay(date) || isFertileSign(date)) {
            return DayType.FERTILITY;
        }
        return null;
    }

    /**
     * Runs of days of one kind (period, forecast period, fertile days, ovulation) over the next
     * two cycles, in date order; with upcoming set, from today on, else from the start of the
     * current cycle.
     */
    public List<PhaseSpan> getPhaseSpans(boolean upcoming) {
        List<PhaseSpan> spans = new ArrayList<PhaseSpan>();
        SimpleDate day = today();
        if (!upcoming && getPreviousCycleStart(day) != null) {
            day = getPreviousCycleStart(day);
        }
        SimpleDate end = today().plusDays(2 * Math.max(getCycleLength(), 21));
        PhaseSpan span = null;
        for (; day.isNotAfter(end); day = day.plusDays(1)) {
            DayType phase = phaseOf(day);
            if (span != null && span.getPhase() == phase) {
                span.setEndDate(day);
            } else {
                span = null;
                if (phase != null) {
                    span = new PhaseSpan();
                    span.setPhase(phase);
                    span.setStartDate(day);
                    span.setEndDate(day);
                    spans.add(span);
                }
            }
        }
        return spans;
    }

    public CycleStatistics getCycleStatistics() {
        return records.getPeriodStore();
    }

    /**
     * Cycles from one recorded start to the day before the next, oldest first.
     */
    public List<DateRange> getCycles() {
        return records.getPeriodStore().getAllPeriods();
    }

    /**
     * Cycles, newest first.
     */
    public List<DateRange> getSortedEntries() {
        List<DateRange> cycles = new ArrayList<DateRange>(getCycles());
        Collections.reverse(cycles);
        return cycles;
    }

    private int ignoredCycleLength() {
        return profile.getPeriodIgnoreCycleLength() > 0 ? profile.getPeriodIgnoreCycleLength() : Integer.MAX_VALUE;
    }

    /**
     * Average length of the cycles of the last months, leaving out unusually long ones.
     */
    public int getAverageCycleLength(int months) {
        return records.getValueOn(months, ignoredCycleLength());
    }

    /**
     * Average period length of the last months.
     */
    public int getAveragePeriodLength(int months) {
        return records.getPeriodLength(months);
    }

    public int getLongestCycle() {
        int longest = 0;
        for (DateRange cycle : getCycles()) {
            if (cycle.getInclusiveDays() <= ignoredCycleLength()) {
                longest = Math.max(longest, cycle.getInclusiveDays());
            }
        }
        return longest;
    }

    public int getShortestCycle() {
        int shortest = 0;
        for (DateRange cycle : getCycles()) {
            if (cycle.getInclusiveDays() <= ignoredCycleLength() && (shortest == 0 || cycle.getInclusiveDays() < shortest)) {
                shortest = cycle.getInclusiveDays();
            }
        }
        return shortest;
    }

    /**
     * Cycles longer than the profile's limit for unusual cycles; none without a limit.
     */
    public List<DateRange> getUnusualLongCycles() {
        List<DateRange> unusual = new ArrayList<DateRange>();
        for (DateRange cycle : getCycles()) {
            if (cycle.getInclusiveDays() > ignoredCycleLength()) {
                unusual.add(cycle);
            }
        }
        return unusual;
    }

    /**
     * The given number of days up to today.
     */
    public DateRange getDaysUpToToday(int days) {
        return new DateRange(today().plusDays(-days), today());
    }

    public PhaseCalculator getPhaseCalculator() {
        PhaseCalculator calculator = new PhaseCalculator();
        List<DateRange> periods = getPeriods();
        if (!periods.isEmpty() && periods.get(0).getStart().isNotAfter(today())) {
            calculator.updatePhases(forecast, records, defaultPeriodLength());
        }
        return calculator;
    }

    public boolean hasSexRecord() {
        return !records.getRecordsOfType(TrackableItem.SEX).isEmpty();
    }

    public boolean hasOrgasmRecord() {
        for (Record r : records.getRecordsOfType(TrackableItem.SEX)) {
            if (r.getIntNullValue() != null && r.getIntNullValue() > 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Sum of the sex counts (orgasms when counting orgasms) per given number of days, over the
     * days from the first such entry to today.
     */
    private double sexRate(boolean orgasms, double days) {
        int total = 0;
        SimpleDate first = null;
        for (Record r : records.getRecordsOfType(TrackableItem.SEX)) {
            int value = orgasms ? (r.getIntNullValue() != null ? r.getIntNullValue() : 0) : Math.max(0, r.getIntValue());
            total += value;
            if (first == null || r.getDate().isBefore(first)) {
                first = r.getDate();
            }
        }
        return first != null ? total * days / (SimpleDate.daysBetween(first, today()) + 1) : 0;
    }

    public double getWeeklySexCount() {
        return sexRate(false, 7);
    }

    public double getMonthlySexCount() {
        return sexRate(false, 365.25 / 12);
    }

    public double getYearlySexCount() {
        return sexRate(false, 365.25);
    }

    public double getWeeklySexRate() {
        return sexRate(true, 7);
    }

    public double getMonthlySexRate() {
        return sexRate(true, 365.25 / 12);
    }

    public double getYearlySexRate() {
        return sexRate(true, 365.25);
    }

    public DailyAverages getWeights(SimpleDate start, SimpleDate end) {
        DailyAverages weights = new DailyAverages();
        for (Record r : records.getRecordsOfType(TrackableItem.WEIGHT)) {
            if (!r.getDate().isBefore(start) && r.getDate().isNotAfter(end)) {
                weights.putValue(r.getDate(), Weight.of(r.getFloatValue(), weightUnit()).getValue());
            }
        }
        return weights;
    }

    /**
     * Lowest recorded weight, the unit's usual lower bound while none is recorded.
     */
    public Weight getLowestWeight() {
        return records.getMinWeight() > 0 ? Weight.of(records.getMinWeight(), weightUnit())
                : Weight.fromUnit(weightUnit().getLowerBound(), weightUnit());
    }

    /**
     * Highest recorded weight, the unit's usual upper bound while none is recorded.
     */
    public Weight getHighestWeight() {
        return records.getMaxWeight() > 0 ? Weight.of(records.getMaxWeight(), weightUnit())
                : Weight.fromUnit(weightUnit().getUpperBound(), weightUnit());
    }

    public DailyAverages getTemperatureMap(SimpleDate start, SimpleDate end) {
        DailyAverages temperatures = new DailyAverages();
        for (Record r : records.getRecordsOfType(TrackableItem.TEMPERATURE)) {
            if (!r.getDate().isBefore(start) && r.getDate().isNotAfter(end)) {
                temperatures.putValue(r.getDate(), Temperature.ofKelvin(r.getFloatValue(), temperatureUnit()).getValue());
            }
        }
        return temperatures;
    }

    /**
     * Lowest recorded temperature, the unit's lowest normal value while none is recorded.
     */
    public Temperature getMinimumTemperature() {
        return records.getMinTemperature() > 0 ? Temperature.ofKelvin(records.getMinTemperature(), temperatureUnit())
                : Temperature.fromUnit(temperatureUnit().getMinNormal(), temperatureUnit());
    }

    /**
     * Highest recorded temperature, the unit's fever threshold while none is recorded.
     */
    public Temperature getMaximumTemperature() {
        return records.getMaxTemperature() > 0 ? Temperature.ofKelvin(records.getMaxTemperature(), temperatureUnit())
                : Temperature.fromUnit(temperatureUnit().getFeverThreshold(), temperatureUnit());
    }

    // ---------------------------------------------------------------------------------------
    // Reminders: scheduling, and the day rules a fired alarm asks about
    // ---------------------------------------------------------------------------------------

    /**
     * Arms the daily alarm of one reminder kind for a profile at the time (minutes of the day);
     * a time of 0 or less cancels it.
     */
    public void scheduleReminder(EventType type, long profileId, int time) {
        boolean on = time > 0;
        switch (type) {
            case MENSTRUATION:
                if (on) scheduler.scheduleMenstruation(profileId, time); else scheduler.cancelMenstruation(profileId);
                break;
            case OVULATION:
                if (on) scheduler.scheduleOvulation(profileId, time); else scheduler.cancelOvulation(profileId);
                break;
            case CONTRACEPTIVE_PILL:
                if (on) scheduler.scheduleContraceptivePill(profileId, time); else scheduler.cancelContraceptivePill(profileId);
                break;
            case CONTRACEPTIVE_PILL_BEFORE:
                if (on) scheduler.scheduleContraceptivePillBefore(profileId, time); else scheduler.cancelContraceptivePillBefore(profileId);
                break;
            case NUVARING:
                if (on) scheduler.scheduleNuvaring(profileId, time); else scheduler.cancelNuvaring(profileId);
                break;
            case CONTRACEPTIVE_PATCH:
                if (on) scheduler.scheduleContraceptivePatch(profileId, time); else scheduler.cancelContraceptivePatch(profileId);
                break;
            case DEPO_INJECTION:
                if (on) scheduler.scheduleDepoInjection(profileId, time); else scheduler.cancelDepoInjection(profileId);
                break;
            case IUD:
                if (on) scheduler.scheduleIud(profileId, time); else scheduler.cancelIud(profileId);
                break;
            case BREAST_SELF_EXAM:
                if (on) scheduler.scheduleBreastSelfExam(profileId, time); else scheduler.cancelBreastSelfExam(profileId);
                break;
            case WEIGHT:
                if (on) scheduler.scheduleWeight(profileId, time); else scheduler.cancelWeight(profileId);
                break;
            case BMT:
                if (on) scheduler.scheduleBmt(profileId, time); else scheduler.cancelBmt(profileId);
                break;
            case MULTIVITAMIN_PILL:
                if (on) scheduler.scheduleMultivitamin(profileId, time); else scheduler.cancelMultivitamin(profileId);
                break;
            case APP_USE_REMINDER: // one alarm for the app, a day after the time given
                scheduler.cancelAppUseReminder();
                if (on) scheduler.scheduleAppUseReminder(today().plusDays(1), time);
                break;
            default:
                break;
        }
    }

    /**
     * The reminder time the profile sets for a kind; for the pill the daily, cyclic or cycle-day
     * time, whichever is set first.
     */
    private static int reminderTime(Profile p, EventType type) {
        switch (type) {
            case MENSTRUATION: return p.getPeriodNotificationTime();
            case OVULATION: return p.getOvulationNotificationTime();
            case CONTRACEPTIVE_PILL:
                return p.getPillNotificationTime() > 0 ? p.getPillNotificationTime()
                        : p.getPeriodicPillNotificationTime() > 0 ? p.getPeriodicPillNotificationTime()
                        : p.getDefinedNotificationTime();
            case CONTRACEPTIVE_PILL_BEFORE: return p.getPeriodicPillBeforeNotificationTime();
            case NUVARING: return p.getNuvaringNotificationTime();
            case CONTRACEPTIVE_PATCH: return p.getPatchNotificationTime();
            case DEPO_INJECTION: return p.getDepoProveraNotificationTime();
            case IUD: return p.getIudNotificationTime();
            case BREAST_SELF_EXAM: return p.getBreastSelfExamNotificationTime();
            case WEIGHT: return p.getWeightNotificationTime();
            case BMT: return p.getBmtNotificationTime();
            case MULTIVITAMIN_PILL: return p.getMultivitaminPillNotificationTime();
            case APP_USE_REMINDER: return TimeUtils.currentMinutesOfDay();
            default: return 0;
        }
    }

    /**
     * Re-arms every reminder of every profile, and the reminders of notes still to come (after a
     * reboot or a change of reminder settings); reminders switched off are cancelled.
     */
    public void rescheduleNotifications() {
        for (Profile p : profiles) {
            for (EventType type : EventType.values()) {
                scheduleReminder(type, p.getId(), reminderTime(p, type));
            }
        }
        Database db = app.getProfile().getReadDatabase();
        try {
            for (Record note : db.getMeasurementDao().getAllNoteReminders()) {
                scheduler.scheduleNoteReminder(note.getPk(), note.getDate(), note.getIntValue(), reminderOf(note));
            }
        } finally {
            db.close();
        }
    }

    /**
     * Arms a profile's reminder of one kind again for its next day (its alarm is one-shot).
     */
    public void rescheduleReminder(EventType type, long profileId) {
        Profile p = getProfile(profileId);
        if (p != null) {
            scheduleReminder(type, profileId, reminderTime(p, type));
        }
    }

    /**
     * Schedules the inbox check that notifies about unread in-app messages.
     */
    public void refreshInAppMessages() {
        scheduler.scheduleInboxMessage();
    }

    /**
     * Schedules the notification about a newer article, at noon the next day.
     */
    public void scheduleNewArticle() {
        scheduler.scheduleNewArticle();
    }

    /**
     * Cancels the inbox reminder and removes its notification.
     */
    public void cancelAllNotifications() {
        scheduler.cancelInboxMessage();
    }

    /**
     * Period reminder: a forecast period starts the set number of days after the day.
     */
    public boolean shouldNotifyCycleStart(SimpleDate date) {
        return profile.getPeriodNotificationTime() > 0 && !isPregnant(date)
                && isForecastPeriodStart(date.plusDays(profile.getPeriodNotificationDaysBefore()));
    }

    /**
     * Ovulation reminder: the forecast ovulation is the set number of days after the day.
     */
    public boolean shouldNotifyOvulationSoon(SimpleDate date) {
        return profile.getOvulationNotificationTime() > 0 && !isPregnant(date)
                && isPeakFertility(date.plusDays(profile.getOvulationNotificationDaysBefore()));
    }

    /**
     * Daily pill reminder: every day outside a pregnancy.
     */
    public boolean isDailyPillDay(SimpleDate date) {
        return profile.getPillNotificationTime() > 0 && !isPregnant(date);
    }

    /**
     * The cyclic pill plan (take days, then break days, from the first pill day) up to the day.
     */
    private AlternatingDaysSchedule pillSchedule(SimpleDate date) {
        if (profile.getPeriodicPillNotificationTime() <= 0 && profile.getPeriodicPillBeforeNotificationTime() <= 0
                || profile.getPeriodicPillFirstDate() == null || profile.getPeriodicPillTakeDays() <= 0) {
            return null;
        }
        return new AlternatingDaysSchedule(profile.getPeriodicPillFirstDate(), date,
                profile.getPeriodicPillTakeDays(), profile.getPeriodicPillBreakDays());
    }

    public boolean isPillTakingDay(SimpleDate date) {
        AlternatingDaysSchedule schedule = profile.getPeriodicPillNotificationTime() > 0 ? pillSchedule(date) : null;
        return schedule != null && schedule.isActiveDay(date);
    }

    /**
     * First day of a pill break.
     */
    public boolean isPillBreakStartDay(SimpleDate date) {
        AlternatingDaysSchedule schedule = profile.getPeriodicPillNotificationTime() > 0 ? pillSchedule(date) : null;
        return schedule != null && schedule.isRestDay(date) && !schedule.isRestDay(date.plusDays(-1));
    }

    /**
     * The pill break containing the day, or null.
     */
    public DateRange getPillBreak(SimpleDate date) {
        AlternatingDaysSchedule schedule = pillSchedule(date.plusDays(profile.getPeriodicPillBreakDays()));
        return schedule != null ? schedule.findRange(date) : null;
    }

    /**
     * "Start pills" reminder: a new pack starts the set number of days after the day.
     */
    public boolean isPillPackStartDay(SimpleDate date) {
        SimpleDate packStart = date.plusDays(profile.getPeriodicPillBeforeNotificationDays());
        AlternatingDaysSchedule schedule = profile.getPeriodicPillBeforeNotificationTime() > 0 ? pillSchedule(packStart) : null;
        return schedule != null && schedule.isActiveDay(packStart) && !schedule.isActiveDay(packStart.plusDays(-1));
    }

    /**
     * Pill on set cycle days: the day's cycle day lies between the first and the last set day.
     */
    public boolean isInCycleWindow(SimpleDate date) {
        int cycleDay = getCycleDay(date);
        return profile.getDefinedNotificationTime() > 0 && cycleDay > 0
                && cycleDay >= profile.getDefinedStartDay() && cycleDay <= profile.getDefinedEndDay();
    }

    private WeeklyPatternSchedule patchSchedule(SimpleDate date) {
        return profile.getPatchFirstDate() != null ? new WeeklyPatternSchedule(profile.getPatchFirstDate(), date) : null;
    }

    /**
     * Patch on: the first day of every four weeks from the first patch.
     */
    public boolean isPatchOnDay(SimpleDate date) {
        WeeklyPatternSchedule schedule = patchSchedule(date);
        return schedule != null && schedule.containsWeekly(date);
    }

    /**
     * Patch off: the start of the fourth week.
     */
    public boolean isPatchOffDay(SimpleDate date) {
        WeeklyPatternSchedule schedule = patchSchedule(date);
        return schedule != null && schedule.containsEveryThirdWeek(date);
    }

    /**
     * Patch replace: the starts of the second and third weeks.
     */
    public boolean isPatchReplaceDay(SimpleDate date) {
        WeeklyPatternSchedule schedule = patchSchedule(date);
        return schedule != null && schedule.containsInterim(date);
    }

    private WeeklyAndTriWeeklySchedule ringSchedule(SimpleDate date) {
        return profile.getNuvaringFirstDate() != null ? new WeeklyAndTriWeeklySchedule(profile.getNuvaringFirstDate(), date) : null;
    }

    /**
     * NuvaRing insert: the first day of every four weeks from the first ring.
     */
    public boolean isRingInsertDay(SimpleDate date) {
        WeeklyAndTriWeeklySchedule schedule = ringSchedule(date);
        return schedule != null && schedule.containsWeekly(date);
    }

    /**
     * NuvaRing removal: three weeks after each insertion.
     */
    public boolean isRingRemovalDay(SimpleDate date) {
        WeeklyAndTriWeeklySchedule schedule = ringSchedule(date);
        return schedule != null && schedule.containsEveryThreeWeeks(date);
    }

    /**
     * Depo-Provera injection: the first injection day and every three months after it.
     */
    public boolean isDepoProveraDay(SimpleDate date) {
        return profile.getDepoProveraFirstDate() != null
                && new EveryThreeMonthsSchedule(profile.getDepoProveraFirstDate(), date).containsDate(date);
    }

    private StepDaySchedule iudSchedule(SimpleDate date) {
        return profile.getIudStartDate() != null ? new StepDaySchedule(profile.getIudStartDate(), date,
                Math.max(1, profile.getIudCheckInterval()), profile.getIudTimePeriod()) : null;
    }

    /**
     * IUD inserted on that day.
     */
    public boolean isIudInsertDay(SimpleDate date) {
        StepDaySchedule schedule = iudSchedule(date);
        return schedule != null && schedule.isStartDay(date);
    }

    /**
     * IUD strings check: every set number of months after insertion, within its time of use.
     */
    public boolean isIudCheckDay(SimpleDate date) {
        StepDaySchedule schedule = iudSchedule(date);
        return schedule != null && profile.getIudCheckInterval() > 0 && schedule.containsDate(date);
    }

    /**
     * IUD removal: the set number of years after insertion.
     */
    public boolean isIudRemovalDay(SimpleDate date) {
        StepDaySchedule schedule = iudSchedule(date);
        return schedule != null && profile.getIudTimePeriod() > 0 && schedule.isLimitDay(date);
    }

    /**
     * Breast self-exam: the set day of the month, or the set number of days after the cycle start.
     */
    public boolean isBreastSelfExamDay(SimpleDate date) {
        if (profile.getBreastSelfExamNotificationTime() <= 0) {
            return false;
        }
        if (profile.getBreastSelfExamMonthDay() > 0) {
            return date.getDay() == profile.getBreastSelfExamMonthDay();
        }
        SimpleDate start = getPreviousCycleStart(date);
        return profile.getBreastSelfExamDaysAfter() > 0 && start != null
                && SimpleDate.daysBetween(start, date) == profile.getBreastSelfExamDaysAfter();
    }

    /**
     * Temperature reminder: every day without a temperature entered, outside a pregnancy.
     */
    public boolean isTemperatureReminderDay(SimpleDate date) {
        return profile.getBmtNotificationTime() > 0 && !hasTemperature(date) && !isPregnant(date);
    }

    /**
     * Weight reminder: every day without a weight entered.
     */
    public boolean isWeightReminderDay(SimpleDate date) {
        return profile.getWeightNotificationTime() > 0 && !hasWeight(date);
    }

    /**
     * Multivitamin reminder: every day.
     */
    public boolean isMultivitaminDay(SimpleDate date) {
        return profile.getMultivitaminPillNotificationTime() > 0;
    }

    // ---------------------------------------------------------------------------------------
    // The application's service getters (MainApplication.getReminders, getNotificationScheduler,
    // getCalendarCache, getCalendarUpdater, getProfileCache) hand out this model
    // ---------------------------------------------------------------------------------------

    public void reschedule() {
        rescheduleNotifications();
    }

    public void scheduleAll() {
        rescheduleNotifications();
    }

    public void update() {
        rescheduleNotifications();
    }

    /**
     * Disarms every reminder of the current profile; the profile's settings stay as they are.
     */
    public void cancelAll() {
        for (EventType type : EventType.values()) {
            scheduleReminder(type, profile.getId(), 0);
        }
    }

    /**
     * Drops the records read so far; they are read again from the database.
     */
    public void invalidate() {
        loadProfile(profile);
    }

    public void rebuild() {
        changed();
    }

    public void recalculate() {
        forecast.recalculate();
    }

    public void reload() {
        reloadProfiles();
    }
}
