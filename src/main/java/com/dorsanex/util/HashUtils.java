/*
 * Computes a lowercase hex MD5 digest of a string.
 */
package com.dorsanex.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class HashUtils {

	public static String md5Hex(String input) {
		try {
			// Null is hashed as the empty string.
			if (input == null) {
				input = "";
			}
			MessageDigest md = MessageDigest.getInstance("MD5");
			md.reset();
			// getBytes uses the platform default charset.
			md.update(input.getBytes());

			byte[] bytes = md.digest();
			StringBuffer buffer = new StringBuffer();
			for (int i = 0; i < bytes.length; ++i) {
				// Masking with 0xff stops negative bytes from sign-extending, and the padding
				// keeps two digits per byte, giving 32 characters.
				String s = Integer.toHexString((int) bytes[i] & 0xff);
				while (s.length() < 2) {
					s = "0" + s;
				}
				buffer.append(s);
			}
			return buffer.toString();
		} catch (NoSuchAlgorithmException ex) {
			return "";
		}
	}
}
