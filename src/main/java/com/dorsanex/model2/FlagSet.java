/*
 * Holds 24 on/off flags indexed 0 to 23, built from and written back to a comma-separated list of
 * the set indices, such as "0,5,23".
 */
package com.dorsanex.model2;

import java.util.StringTokenizer;

public class FlagSet {

	private boolean[] flags = new boolean[24];

	public FlagSet() {
	}

	public FlagSet(String data) {
		if (data != null) {
			StringTokenizer tokenizer = new StringTokenizer(data, ",");
			while (tokenizer.hasMoreTokens()) {
				String token = tokenizer.nextToken();
				try {
					// Tokens that are not integers (including ones with spaces) or fall outside
					// 0..23 throw and are skipped; a duplicate just sets the same flag again.
					flags[Integer.valueOf(token).intValue()] = true;
				} catch (Exception e) {
				}
			}
		}
	}

	public void setFlag(int index) {
		if (index >= 0 && index <= 23)
			flags[index] = true;
	}

	public void clearFlag(int index) {
		if (index >= 0 && index <= 23)
			flags[index] = false;
	}

	public String serialize() {
		StringBuffer buf = new StringBuffer();
		for (int i = 0; i < flags.length; i++) {
			if (flags[i]) {
				// The comma goes only between entries, so flags 1 and 4 give "1,4" and no set
				// flags give an empty string.
				if (buf.length() > 0)
					buf.append(",");
				buf.append(String.valueOf(i));
			}
		}
		return buf.toString();
	}

	public int countFlags() {
		int result = 0;
		for (int i = 0; i < flags.length; i++)
			if (flags[i])
				result++;
		return result;
	}

	public boolean isFlagSet(int index) {
		if (index >= 0 && index <= 23)
			return flags[index];
		else
			return false;
	}

}
