/*
 * Loose email checks based only on the @ sign.
 */
package com.dorsanex.util;

public class EmailUtils {

	public static String getEmailDomain(String value) {
		int index = value.indexOf("@");
		if (index > -1) {
			return value.substring(index + 1);
		} else {
			return "";
		}
	}

	public static boolean isValidEmail(String value) {
		if (value == null || value.length() == 0) {
			return false;
		}
		int index = value.indexOf("@");
		if (index == -1) {
			return false;
		} else {
			// Counts @ signs by comparing lengths before and after removing them. More than one
			// fails, so "a@" passes while "a@b@c" does not.
			String occurances = value.replace("@", "");
			int count = value.length() - occurances.length();
			if (count > 1) {
				return false;
			}
		}
		return true;
	}
}
