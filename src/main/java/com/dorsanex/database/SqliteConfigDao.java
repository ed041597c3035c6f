/*
 * Loads and stores the user-settings row of the "config" table. getSettings queries all rows
 * through queryAllSettings and readSettingsList and keeps the first. When the table is empty it
 * inserts UserSettings.createDefault() so that later calls find a row, and setSettings rewrites
 * that row with update. toContentValues and readSettings mirror each other: dates are kept as
 * epoch milliseconds with 0 meaning unset, booleans as integers through AppUtil, and enums and the
 * locale as text. readSettings finds columns by position rather than by name.
 */
package com.dorsanex.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dorsanex.model2.LengthUnit;
import com.dorsanex.model2.Skin;
import com.dorsanex.model2.StartMode;
import com.dorsanex.model2.TemperatureUnit;
import com.dorsanex.model2.UserSettings;
import com.dorsanex.model2.WeightUnit;
import com.dorsanex.storage.SettingsDao;
import com.dorsanex.util.AppUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class SqliteConfigDao implements SettingsDao {
	private SQLiteDatabase database;
	
	protected SqliteConfigDao(SQLiteDatabase database) {
		this.database = database;
	}
	
	private void insertSettings(UserSettings settings) {
		database.insert("config", null, toContentValues(settings));
	}

	private List<UserSettings> queryAllSettings() {
		String[] columnNames = UserSettings.COLUMN_NAMES;
		Cursor cursor = database.query("config", columnNames,
				null, // selection
				null, // selection args
				null, // group by
				null, // having
				null); // order by
		return readSettingsList(cursor);
	}
	
	/**
	 * An unset date is written as 0 and a null locale as "". A null temperature, weight, height or
	 * regularity scale is left out of the values entirely. On insert the column then takes its
	 * table default, and on update the value already stored stays unchanged.
	 */
	private ContentValues toContentValues(UserSettings settings) {
		ContentValues values = new ContentValues();
		values.put("password", settings.getPasscode());
		if (settings.getLocale() != null)
			values.put("locale", settings.getLocale().toString());
		else
			values.put("locale", "");
		values.put("weekstart", settings.getWeekStart());
		if (settings.getTemperatureScale() != null)
			values.put("temperaturescale", settings.getTemperatureScale().toString());
		if (settings.getFirstLaunchDate() != null)
			values.put("firstlaunch", settings.getFirstLaunchDate().getTime());
		else
			values.put("firstlaunch", 0);
		values.put("email", settings.getEmail());
		if (settings.getWeightScale() != null)
			values.put("weightscale", settings.getWeightScale().toString());
		// getSkin() must not return null here, or building the values throws a
		// NullPointerException.
		values.put("skin", settings.getSkin().getId());
		values.put("automaticbackupsdcard", AppUtil.booleanToInt(settings.isAutomaticBackupSdCard()));
		values.put("automaticbackupserver", AppUtil.booleanToInt(settings.isAutomaticBackupServer()));
		if (settings.getLastAutomaticBackupToSdCard() != null)
			values.put("lastautomaticbackupsdcard", settings.getLastAutomaticBackupToSdCard().getTime());
		else
			values.put("lastautomaticbackupsdcard", 0);
		if (settings.getLastAutomaticBackupToServer() != null)
			values.put("lastautomaticbackupserver", settings.getLastAutomaticBackupToServer().getTime());
		else
			values.put("lastautomaticbackupserver", 0);
		if (settings.getAutomaticBackupEmailRegularity() != null)
			values.put("automaticbackupemailregularity", settings.getAutomaticBackupEmailRegularity().toString());
		if (settings.getLastManualBackupToSdCard() != null)
			values.put("lastmanualbackupsdcard", settings.getLastManualBackupToSdCard().getTime());
		else
			values.put("lastmanualbackupsdcard", 0);
		if (settings.getLastManualBackupToServer() != null)
			values.put("lastmanualbackupserver", settings.getLastManualBackupToServer().getTime());
		else
			values.put("lastmanualbackupserver", 0);
		values.put("moonphase", AppUtil.booleanToInt(settings.isMoonPhaseEnabled()));
		values.put("sextimeenabled", AppUtil.booleanToInt(settings.isSexTimeEnabled()));
		values.put("sexcondomenabled", AppUtil.booleanToInt(settings.isCondomEnabled()));
		values.put("sexorgasmenabled", AppUtil.booleanToInt(settings.isOrgasmEnabled()));
		values.put("landscapemode", AppUtil.booleanToInt(settings.isLandscapeMode()));
		values.put("cycledaynumbering", AppUtil.booleanToInt(settings.isCycleDayNumbering()));
		values.put("showinfoline", AppUtil.booleanToInt(settings.isShowInfoLine()));
		values.put("automaticbackupaccount", AppUtil.booleanToInt(settings.isAutomaticBackupAccount()));
		if (settings.getLastAccountBackupDate() != null)
			values.put("lastautomaticbackupaccount", settings.getLastAccountBackupDate().getTime());
		else
			values.put("lastautomaticbackupaccount", 0);
		if (settings.getLastManualBackupAccount() != null)
			values.put("lastmanualbackupaccount", settings.getLastManualBackupAccount().getTime());
		else
			values.put("lastmanualbackupaccount", 0);
		values.put("showinfolinechance", AppUtil.booleanToInt(settings.isShowInfoLineChance()));
		values.put("sexmasturbationenabled", AppUtil.booleanToInt(settings.isMasturbationEnabled()));
		values.put("cloudsync", AppUtil.booleanToInt(settings.isCloudSync()));
		values.put("intelligentassistant", AppUtil.booleanToInt(settings.isIntelligentAssistant()));
		values.put("subscriptionactive", AppUtil.booleanToInt(settings.isSubscriptionActive()));
		if (settings.getHeightScale() != null)
			values.put("heightscale", settings.getHeightScale().toString());
		values.put("probabilityupdateneeded", AppUtil.booleanToInt(settings.isProbabilityUpdateNeeded()));
		values.put("tabletmode", AppUtil.booleanToInt(settings.isTabletMode()));
		return values;
	}

	/**
	 * Reads each column by index, so the order must match UserSettings.COLUMN_NAMES as projected
	 * in queryAllSettings. For example, this code takes the skin id from index 7 and the height
	 * scale from index 30.
	 */
	private UserSettings readSettings(Cursor cursor) {
		UserSettings settings = new UserSettings();
		settings.setPasscode(cursor.getString(0));
		
		// locale is stored as "language" or "language_COUNTRY"
		String s = cursor.getString(1);
		if (s != null && s.length() > 0) {
			// For "en_US" the separator is at index 2, giving language "en" and country "US"; "de"
			// has no separator and becomes a language-only locale. A null or empty value leaves
			// the locale unset, which matches the "" written for a null locale.
			int iSeparator = s.indexOf('_');
			if (iSeparator >= 0)
				settings.setLocale(new Locale(s.substring(0, iSeparator), s.substring(iSeparator + 1)));
			else
				settings.setLocale(new Locale(s));  
		}
		
		settings.setWeekStart(cursor.getInt(2));
		
		s = cursor.getString(3);
		// The stored text must be an exact constant name. An empty value leaves the scale unset,
		// and any other unknown text makes valueOf throw IllegalArgumentException. The same rule
		// holds for the weight, regularity and height scales below.
		if (s != null && s.length() > 0)
			settings.setTemperatureScale(TemperatureUnit.valueOf(s));

		// A stored 0, which is what toContentValues writes for a null date, or a negative value
		// leaves the date unset. For example, 0 here means no first-launch date. Every timestamp
		// column below follows this rule.
		long lastLaunch = cursor.getLong(4);
		if (lastLaunch > 0)
			settings.setFirstLaunch(new Date(lastLaunch));
		
		settings.setEmail(cursor.getString(5));
		
		s = cursor.getString(6);
		if (s != null && s.length() > 0)
			settings.setWeightScale(WeightUnit.valueOf(s));
		
		settings.setSkin(Skin.fromId(cursor.getInt(7)));
		
		// Flags are read back through AppUtil.isValueOne from the integers that toContentValues
		// wrote with booleanToInt.
		settings.setAutomaticBackupSdCard(AppUtil.isValueOne(cursor.getInt(8)));
		settings.setAutomaticBackupServer(AppUtil.isValueOne(cursor.getInt(9)));
		
		long lastSDCardAutomatic = cursor.getLong(10);
		if (lastSDCardAutomatic > 0)
			settings.setLastAutomaticBackupSdCard(new Date(lastSDCardAutomatic));
		
		long lastServerAutomatic = cursor.getLong(11);
		if (lastServerAutomatic > 0)
			settings.setLastAutomaticBackupServer(new Date(lastServerAutomatic));
		
		s = cursor.getString(12);
		if (s != null && s.length() > 0)
			settings.setAutomaticBackupEmailRegularity(StartMode.valueOf(s));
		
		long lastSDCardManual = cursor.getLong(13);
		if (lastSDCardManual > 0)
			settings.setLastManualBackupSdCard(new Date(lastSDCardManual));
		
		long lastServerManual = cursor.getLong(14);
		if (lastServerManual > 0)
			settings.setLastManualBackupServer(new Date(lastServerManual));
		
		settings.setMoonPhase(AppUtil.isValueOne(cursor.getInt(15)));
		settings.setSexTimeEnabled(AppUtil.isValueOne(cursor.getInt(16)));
		settings.setSexCondomEnabled(AppUtil.isValueOne(cursor.getInt(17)));
		settings.setSexOrgasmEnabled(AppUtil.isValueOne(cursor.getInt(18)));
		settings.setLandscapeMode(AppUtil.isValueOne(cursor.getInt(19)));
		settings.setCycleDayNumbering(AppUtil.isValueOne(cursor.getInt(20)));
		settings.setShowInfoLine(AppUtil.isValueOne(cursor.getInt(21)));
		settings.setAutoBackupEnabled(AppUtil.isValueOne(cursor.getInt(22)));
		
		long lastAccountAutomatic = cursor.getLong(23);
		if (lastAccountAutomatic > 0)
			settings.setLastAccountBackupDate(new Date(lastAccountAutomatic));

		long lastAccountManual = cursor.getLong(24);
		if (lastAccountManual > 0)
			settings.setLastManualBackupAccount(new Date(lastAccountManual));
		
		settings.setShowInfoLineChance(AppUtil.isValueOne(cursor.getInt(25)));
		settings.setSexMasturbationEnabled(AppUtil.isValueOne(cursor.getInt(26)));
		settings.setCloudSync(AppUtil.isValueOne(cursor.getInt(27)));
		settings.setIntelligentAssistant(AppUtil.isValueOne(cursor.getInt(28)));
		settings.setSubscriptionActive(AppUtil.isValueOne(cursor.getInt(29)));
		
		s = cursor.getString(30);
		if (s != null && s.length() > 0)
			settings.setHeightScale(LengthUnit.valueOf(s));
		settings.setProbabilityUpdateNeeded(AppUtil.isValueOne(cursor.getInt(31)));
		settings.setTabletMode(AppUtil.isValueOne(cursor.getInt(32)));
		
		return settings;
	}

	/**
	 * On an empty cursor the loop never runs and an empty list is returned. The cursor is closed
	 * before returning in either case.
	 */
	private List<UserSettings> readSettingsList(Cursor cursor) {
		List<UserSettings> userSettingsList = new ArrayList<UserSettings>();
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			UserSettings item = readSettings(cursor);
			userSettingsList.add(item);
			cursor.moveToNext();
		}
		cursor.close();	
		return userSettingsList;
	}
	
	@Override
	public UserSettings getSettings() {
		List<UserSettings> list = queryAllSettings();
		UserSettings deviceSettings;
		if (list.size() > 0)
			deviceSettings = list.get(0);
		else {
			deviceSettings = UserSettings.createDefault();
			insertSettings(deviceSettings);
		}
		return deviceSettings;
	}

	@Override
	public void setSettings(UserSettings settings) {
		// With no where clause this overwrites every config row. If the table is still empty
		// nothing is written, so getSettings must have run once to create the row.
		database.update("config", toContentValues(settings), null, null);		
	}
}
