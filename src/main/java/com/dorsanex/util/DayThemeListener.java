/*
 * Callback that receives the new Skin when the day theme changes.
 */
package com.dorsanex.util;

import com.dorsanex.model2.Skin;

public interface DayThemeListener {
	public void onDayThemeChanged(Skin skin);
}
