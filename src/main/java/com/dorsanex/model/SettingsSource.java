/*
 * Supplies the current Profile; ForecastCache rereads it on every settings access.
 */
package com.dorsanex.model;

import com.dorsanex.model2.Profile;

public interface SettingsSource {
    Profile getSettings();
}
