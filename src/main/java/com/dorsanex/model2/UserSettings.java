/*
 * Holds one user's preferences as plain fields with getters and setters, plus the column names for
 * storing them. createDefault gives a new user's starting values, and copy makes a shallow
 * field-by-field copy through clone. Several methods are second names for the same field, such as
 * isCloudEnabled and isCloudSyncEnabled for cloudSync, or getTemperatureScale for temperatureUnit,
 * so either name reads and writes the same value.
 */
package com.dorsanex.model2;

import com.dorsanex.util.DateUtils;

import java.util.Date;
import java.util.Locale;

public class UserSettings implements Cloneable {
	
	/**
	 * The 33 lower-case column names of the stored settings; lastUpdate, lastBackup and the plus
	 * flags have no entry in this array.
	 */
	public static final String[] COLUMN_NAMES = {
        "password",
        "locale",
        "weekstart",
        "temperaturescale",
        "firstlaunch",
        "email",
        "weightscale",
        "skin",
        "automaticbackupsdcard",
        "automaticbackupserver",
        "lastautomaticbackupsdcard",
        "lastautomaticbackupserver",
        "automaticbackupemailregularity",
        "lastmanualbackupsdcard",
        "lastmanualbackupserver",
        "moonphase",
        "sextimeenabled",
        "sexcondomenabled",
        "sexorgasmenabled",
        "landscapemode",
        "cycledaynumbering",
        "showinfoline",
        "automaticbackupaccount",
        "lastautomaticbackupaccount",
        "lastmanualbackupaccount",
        "showinfolinechance",
        "sexmasturbationenabled",
        "cloudsync",
        "intelligentassistant",
        "subscriptionactive",
        "heightscale",
        "probabilityupdateneeded",
        "tabletmode"
	};

	private String email;
	/**
	 * Null means no passcode is set, which is how createDefault leaves it.
	 */
	private String password;
	private Skin skin;
	/**
	 * temperatureUnit, weightUnit and lengthUnit are not set by createDefault and stay null there.
	 */
	private TemperatureUnit temperatureUnit;
	private WeightUnit weightUnit;
	private LengthUnit lengthUnit;
    private Date firstLaunch;
    private Date lastUpdate;
    private Date lastAutomaticBackupSdCard;
    private Date lastAutomaticBackupServer;
    private Date lastBackup;
    private Date lastManualBackupSdCard;
    private Date lastManualBackupServer;
    /**
     * createDefault sets this to null, as it does email and password.
     */
    private Locale locale;
    private boolean moonPhase;
    /**
     * A plain int with no range check here; createDefault leaves it at 0.
     */
    private int weekStart;
    private boolean sexTimeEnabled;
    private boolean sexCondomEnabled;
    private boolean sexOrgasmEnabled;
    private boolean sexMasturbationEnabled;
    private boolean landscapeMode;
    /**
     * automaticBackupSdCard and automaticBackupServer are not set by createDefault and start
     * false.
     */
    private boolean automaticBackupSdCard;
    private boolean automaticBackupServer;
    /**
     * Holds the automatic backup email regularity and is read and written only through
     * getAutomaticBackupEmailRegularity and setAutomaticBackupEmailRegularity.
     */
    private StartMode startMode;
    private boolean showInfoLine;
    private boolean cycleDayNumbering;
    /**
     * Read by isAutomaticBackupAccount and written by setAutoBackupEnabled and setAutoBackup; it
     * has no getter of its own name.
     */
    private boolean automaticBackupEmail;
    
    private boolean cloudSync;
    private boolean intelligentAssistant;
    private boolean subscriptionActive;
    /**
     * Separate from lengthUnit: this flag only feeds isHeightScaleEnabled and
     * isSubscriptionOrHeightScale.
     */
    private boolean heightScaleEnabled;
    
    /**
     * Fields not set here keep Java's defaults: false for the other flags, such as moonPhase and
     * tabletMode; null for the units, for dates other than lastUpdate and for startMode; and 0 for
     * weekStart. probabilityUpdateNeeded starts true from its initializer.
     */
    public static UserSettings createDefault() {
    	UserSettings us = new UserSettings();
        us.setPasscode(null); // no password
        us.setLocale(null);
        us.setEmail(null);
        us.setSkin(Skin.DEFAULT);
        us.setLandscapeMode(true);
        us.setCycleDayNumbering(true);
        us.setShowInfoLine(true);
        us.setCloudSync(false);
        us.setSexTimeEnabled(false);
        us.setSexMasturbationEnabled(true);
        us.setSubscriptionActive(false);
        us.setHeightScaleEnabled(true);
        us.setSexOrgasmEnabled(true);

        // The only date the default sets, to the moment of creation.
        us.setLastUpdate(new Date());
        // Clears automaticBackupEmail, the flag that isAutomaticBackupAccount reads.
        us.setAutoBackupEnabled(false);
        us.setSexCondomEnabled(false);
        us.setIntelligentAssistant(false);
        return us;
    }

	public boolean isAutomaticBackupServer() {
		return automaticBackupServer;
	}

	public boolean isAutomaticBackupAccount() {
		return automaticBackupEmail;
	}

	public boolean isMasturbationEnabled() {
		return sexMasturbationEnabled;
	}
	
	/**
	 * True when either flag is set; with createDefault's values it is true, because
	 * heightScaleEnabled starts true.
	 */
	public boolean isSubscriptionOrHeightScale() {
		return subscriptionActive || heightScaleEnabled;
	}

	public boolean isCondomEnabled() {
		return sexCondomEnabled;
	}

	public boolean isSexTimeEnabled() {
		return sexTimeEnabled;
	}

	public boolean isMoonPhaseEnabled() {
		return moonPhase;
	}

	public boolean isCycleDayNumbering() {
		return cycleDayNumbering;
	}

	public boolean isCloudSync() {
		return cloudSync;
	}

	public boolean isShowInfoLine() {
		return showInfoLine;
	}

	public boolean isLandscapeMode() {
		return landscapeMode;
	}

	public boolean isSubscriptionActive() {
		return subscriptionActive;
	}

	public boolean isHeightScaleEnabled() {
		return heightScaleEnabled;
	}

	public boolean isIntelligentAssistant() {
		return intelligentAssistant;
	}

	public void setSexOrgasmEnabled(boolean sexOrgasmEnabled) {
		this.sexOrgasmEnabled = sexOrgasmEnabled;
	}

	public void setAutomaticBackupEmailRegularity(StartMode startMode) {
		this.startMode = startMode;
	}

	public void setAutomaticBackupSdCard(boolean automaticBackupSdCard) {
		this.automaticBackupSdCard = automaticBackupSdCard;
	}

	public void setAutomaticBackupServer(boolean automaticBackupServer) {
		this.automaticBackupServer = automaticBackupServer;
	}

	public void setAutoBackupEnabled(boolean automaticBackupEmail) {
		this.automaticBackupEmail = automaticBackupEmail;
	}

	public void setSexMasturbationEnabled(boolean sexMasturbationEnabled) {
		this.sexMasturbationEnabled = sexMasturbationEnabled;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public void setFirstLaunch(Date firstLaunch) {
		this.firstLaunch = firstLaunch;
	}

	public void setLengthUnit(LengthUnit lengthUnit) {
		this.lengthUnit = lengthUnit;
	}

	public void setSexCondomEnabled(boolean sexCondomEnabled) {
		this.sexCondomEnabled = sexCondomEnabled;
	}

	public void setSexTimeEnabled(boolean sexTimeEnabled) {
		this.sexTimeEnabled = sexTimeEnabled;
	}

	public void setLastUpdate(Date lastUpdate) {
		this.lastUpdate = lastUpdate;
	}

	public void setLastAutomaticBackupSdCard(Date lastAutomaticBackupSdCard) {
		this.lastAutomaticBackupSdCard = lastAutomaticBackupSdCard;
	}

	public void setLastAutomaticBackupServer(Date lastAutomaticBackupServer) {
		this.lastAutomaticBackupServer = lastAutomaticBackupServer;
	}

	public void setLastBackup(Date lastBackup) {
		this.lastBackup = lastBackup;
	}

	public void setLastManualBackupSdCard(Date lastManualBackupSdCard) {
		this.lastManualBackupSdCard = lastManualBackupSdCard;
	}

	public void setLastManualBackupServer(Date lastManualBackupServer) {
		this.lastManualBackupServer = lastManualBackupServer;
	}

	public void setLocale(Locale locale) {
		this.locale = locale;
	}

	public void setMoonPhase(boolean moonPhase) {
		this.moonPhase = moonPhase;
	}

	public void setPasscode(String password) {
		this.password = password;
	}

	public void setCycleDayNumbering(boolean cycleDayNumbering) {
		this.cycleDayNumbering = cycleDayNumbering;
	}

	public void setCloudSync(boolean cloudSync) {
		this.cloudSync = cloudSync;
	}

	public void setShowInfoLine(boolean showInfoLine) {
		this.showInfoLine = showInfoLine;
	}

	public void setLandscapeMode(boolean landscapeMode) {
		this.landscapeMode = landscapeMode;
	}

	public void setSubscriptionActive(boolean subscriptionActive) {
		this.subscriptionActive = subscriptionActive;
	}

	public void setHeightScaleEnabled(boolean heightScaleEnabled) {
		this.heightScaleEnabled = heightScaleEnabled;
	}

	public void setSkin(Skin skin) {
		this.skin = skin;
	}

	public void setIntelligentAssistant(boolean intelligentAssistant) {
		this.intelligentAssistant = intelligentAssistant;
	}

	public void setTemperatureUnit(TemperatureUnit temperatureUnit) {
		this.temperatureUnit = temperatureUnit;
	}

	public void setWeekStart(int weekStart) {
		this.weekStart = weekStart;
	}

	public void setWeightUnit(WeightUnit weightUnit) {
		this.weightUnit = weightUnit;
	}

	/**
	 * Returns a shallow copy: the copy and the original share the same Date and Locale objects, so
	 * changing a Date through one changes it in both.
	 */
	public UserSettings copy() {
		UserSettings settings = null;
		try {
			settings = (UserSettings) this.clone();
		} catch (CloneNotSupportedException cnse) {
			cnse.printStackTrace();
		}
		return settings;
	}
	
	public Object clone() throws CloneNotSupportedException {
		UserSettings settings = (UserSettings) super.clone();
		return settings;
	}

	public String getEmail() {
		return email;
	}

	public Date getFirstLaunchDate() {
		return firstLaunch;
	}

	public LengthUnit getLengthUnit() {
		return lengthUnit;
	}

	public Date getLastUpdate() {
		return lastUpdate;
	}

	public Date getLastAutomaticBackupToSdCard() {
		return lastAutomaticBackupSdCard;
	}

	public Date getLastAutomaticBackupToServer() {
		return lastAutomaticBackupServer;
	}

	public Date getLastBackup() {
		return lastBackup;
	}

	public Date getLastManualBackupToSdCard() {
		return lastManualBackupSdCard;
	}

	public Date getLastManualBackupToServer() {
		return lastManualBackupServer;
	}

	public Locale getLocale() {
		return locale;
	}

	public String getPasscode() {
		return password;
	}

	public Skin getSkin() {
		return skin;
	}

	public StartMode getAutomaticBackupEmailRegularity() {
		return startMode;
	}

	public TemperatureUnit getTemperatureUnit() {
		return temperatureUnit;
	}

	public int getWeekStart() {
		return weekStart;
	}

	public WeightUnit getWeightUnit() {
		return weightUnit;
	}

	public boolean isAutomaticBackupSdCard() {
		return automaticBackupSdCard;
	}

	/**
	 * Reads sexOrgasmEnabled, which createDefault sets true, as it does sexMasturbationEnabled;
	 * the time and condom flags start false.
	 */
	public boolean isOrgasmEnabled() {
		return sexOrgasmEnabled;
	}

	private boolean showInfoLineChance;
	/**
	 * Read and written through getLastAccountBackupDate and setLastAccountBackupDate, whose names
	 * differ from the field's.
	 */
	private Date lastAutomaticBackupAccount;
	private Date lastManualBackupAccount;
	/**
	 * Set when cloud sync is switched off, so the cycle history must be uploaded for probabilities
	 * again. A new install has none uploaded yet.
	 */
	private boolean probabilityUpdateNeeded = true;

	public boolean isShowInfoLineChance() {
		return showInfoLineChance;
	}

	public void setShowInfoLineChance(boolean showInfoLineChance) {
		this.showInfoLineChance = showInfoLineChance;
	}

	public Date getLastAccountBackupDate() {
		return lastAutomaticBackupAccount;
	}

	public void setLastAccountBackupDate(Date lastAutomaticBackupAccount) {
		this.lastAutomaticBackupAccount = lastAutomaticBackupAccount;
	}

	public Date getLastManualBackupAccount() {
		return lastManualBackupAccount;
	}

	public void setLastManualBackupAccount(Date lastManualBackupAccount) {
		this.lastManualBackupAccount = lastManualBackupAccount;
	}

	/**
	 * The newest manual backup to SD card, server or account, or null when there was none.
	 */
	public Date getLastManualBackupDate() {
		return DateUtils.latest(DateUtils.latest(lastManualBackupSdCard, lastManualBackupServer), lastManualBackupAccount);
	}

	public boolean isProbabilityUpdateNeeded() {
		return probabilityUpdateNeeded;
	}

	public void setProbabilityUpdateNeeded(boolean probabilityUpdateNeeded) {
		this.probabilityUpdateNeeded = probabilityUpdateNeeded;
	}

	/**
	 * Same as setEmail; getEmail returns the value.
	 */
	public void setAccountEmail(String email) {
		setEmail(email);
	}

	/**
	 * isCloudEnabled, isCloudSyncEnabled and isCloudSync all return the same cloudSync field.
	 */
	public boolean isCloudEnabled() {
		return cloudSync;
	}

	public boolean isCloudSyncEnabled() {
		return cloudSync;
	}

	/**
	 * Same as setSubscriptionActive, so isSubscriptionOrHeightScale follows it too.
	 */
	public void setSubscribed(boolean subscribed) {
		setSubscriptionActive(subscribed);
	}

	/*
	 * The config table's names for the three units.
	 */
	public TemperatureUnit getTemperatureScale() {
		return temperatureUnit;
	}

	public void setTemperatureScale(TemperatureUnit temperatureUnit) {
		this.temperatureUnit = temperatureUnit;
	}

	public WeightUnit getWeightScale() {
		return weightUnit;
	}

	public void setWeightScale(WeightUnit weightUnit) {
		this.weightUnit = weightUnit;
	}

	/**
	 * Reads lengthUnit, not heightScaleEnabled.
	 */
	public LengthUnit getHeightScale() {
		return lengthUnit;
	}

	public void setHeightScale(LengthUnit lengthUnit) {
		this.lengthUnit = lengthUnit;
	}

	/**
	 * Writes the same flag as setAutoBackupEnabled, which isAutomaticBackupAccount reads back.
	 */
	public void setAutoBackup(boolean autoBackup) {
		setAutoBackupEnabled(autoBackup);
	}

	/**
	 * Set on the first run on a tablet: the two-pane layouts then show the day beside the month
	 * and home views.
	 */
	private boolean tabletMode;

	public boolean isTabletMode() {
		return tabletMode;
	}

	public void setTabletMode(boolean tabletMode) {
		this.tabletMode = tabletMode;
	}

	/*
	 * The PLUS forecast's own notifications and markings, switched off when the period forecast
	 * leaves PLUS. They are kept for this session only: the config table has no column for them.
	 */
	private boolean plusPeriodNotification;
	private boolean plusFertilityNotification;
	private boolean plusForecastShown;
	private boolean plusForecastMarked;

	public void setPlusPeriodNotification(boolean plusPeriodNotification) {
		this.plusPeriodNotification = plusPeriodNotification;
	}

	public void setPlusFertilityNotification(boolean plusFertilityNotification) {
		this.plusFertilityNotification = plusFertilityNotification;
	}

	public void setPlusForecastShown(boolean plusForecastShown) {
		this.plusForecastShown = plusForecastShown;
	}

	public void setPlusForecastMarked(boolean plusForecastMarked) {
		this.plusForecastMarked = plusForecastMarked;
	}

}
