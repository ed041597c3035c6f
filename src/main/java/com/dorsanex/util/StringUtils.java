/*
 * Small string formatting helpers.
 */
package com.dorsanex.util;

public class StringUtils {
	
	public static String capitalize(String string) {
		// Needs at least one character; "hELLO" becomes "Hello".
		String first = string.substring(0, 1);
		String last = string.substring(1);
		return first.toUpperCase().concat(last.toLowerCase());
	}
	
	public static String encodeChars(char[] chars) {
		String result = "";
		for(int i=0;i<chars.length;i++) {
			// Each char becomes "|" followed by its decimal code, so "AB" gives "|65|66" and an
			// empty array gives "".
			result = result.concat("|").concat(String.valueOf((int)chars[i]));
		}
		return result;
	}

	public static String formatByteSize(long bytes, boolean si) {
	    int unit = si ? 1000 : 1024;
	    if (bytes < unit) return bytes + " B";
	    // exp is the largest power of the unit not above bytes. For example, 1536 with si false
	    // gives exp 1, "Ki" and "1.5KiB". String.format uses the default locale's decimal
	    // separator.
	    int exp = (int) (Math.log(bytes) / Math.log(unit));
	    String pre = (si ? "kMGTPE" : "KMGTPE").charAt(exp-1) + (si ? "" : "i");
	    return String.format("%.1f%sB", bytes / Math.pow(unit, exp), pre);
	}

	public static boolean isNullOrEmpty(String value) {
		return value == null || value.isEmpty();
	}

	public static String quote(String csvString) {
		// Embedded quotes are not escaped.
		return "\"" + csvString + "\"";
	}

	public static boolean isEmpty(String value) {
		return isNullOrEmpty(value);
	}

	/**
	 * A notification text as shown in the settings: in quotes.
	 */
	public static String toDisplayText(String text) {
		return quote(text);
	}
}
