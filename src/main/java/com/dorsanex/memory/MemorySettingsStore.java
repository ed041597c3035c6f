/*
 * Keeps one settings object, created with defaults on first read, and returns copies so callers
 * cannot change it.
 */
package com.dorsanex.memory;

import com.dorsanex.model2.UserSettings;
import com.dorsanex.storage.SettingsDao;

public class MemorySettingsStore extends MemoryStore implements SettingsDao {

	private UserSettings profile;
	
	protected MemorySettingsStore() {
	}
	
	@Override
	public UserSettings getSettings() {
		if (profile != null) {
			return profile.copy();
		}
		
		// The default stored here and the one returned are two separate objects.
		ensureWriteable();
		profile = UserSettings.createDefault();
		return UserSettings.createDefault();
	}
	
	@Override
	public void setSettings(UserSettings newSettings) {
		ensureWriteable();
		profile = newSettings.copy();
	}
}
