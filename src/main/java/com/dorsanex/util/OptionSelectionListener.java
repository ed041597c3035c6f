/*
 * Callback invoked with the SettingsItem the user picked.
 */
package com.dorsanex.util;

import com.dorsanex.model2.SettingsItem;

public interface OptionSelectionListener {
	public void onOptionSelected(SettingsItem item);
}
