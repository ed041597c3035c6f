/*
 * Reads and replaces the single stored UserSettings object.
 */
package com.dorsanex.storage;

import com.dorsanex.model2.UserSettings;

public interface SettingsDao {
    UserSettings getSettings();

    void setSettings(UserSettings settings);
}
