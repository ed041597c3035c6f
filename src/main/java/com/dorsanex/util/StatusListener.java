/*
 * Callbacks for enabled and visibility changes and for titled messages.
 */
package com.dorsanex.util;

public interface StatusListener {
	
	public void onEnabledChanged(boolean enabled);
	public void onVisibilityChanged(boolean visible);
	public void onMessage(String title, String message);
}
