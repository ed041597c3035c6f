package com.dorsanex.util;

import android.content.Context;
import android.util.Log;

import app.ads.config.StoreType;

import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

public class LicenseChecker {

	/**
	 * Converts the Base64 string into a public key object
	 * 
	 * @param encodedPublicKey
	 *            - the key
	 * 
	 * @return the public key object
	 */
	public static PublicKey parsePublicKey(String encodedPublicKey) {
		// Expects Base64 of an X.509-encoded RSA public key. Bad input raises
		// IllegalArgumentException; a missing RSA provider raises RuntimeException.
		try {
			byte[] decodedKey = android.util.Base64.decode(encodedPublicKey, android.util.Base64.DEFAULT);
			KeyFactory keyFactory = KeyFactory.getInstance("RSA");
			return keyFactory.generatePublic(new X509EncodedKeySpec(
					decodedKey));
		} catch (NoSuchAlgorithmException e) {
			throw new RuntimeException(e);
		} catch (IllegalArgumentException e) {
			throw new IllegalArgumentException(e);
		} catch (InvalidKeySpecException e) {
			throw new IllegalArgumentException(e);
		}
	}

	public static int getRetryCount(Context context) {
		// Google Play gets 3 retries; every other store gets none.
		return MarketUtils.getMarket(context) == StoreType.GOOGLE_PLAY ? 3 : 0;
	}
	
	public static int getRetryDelayMillis(Context context) {
		// 86,400,000 ms is 24 hours; 60,000 ms is one minute.
		return MarketUtils.getMarket(context) == StoreType.GOOGLE_PLAY ? 86400000 : 60000;
	}

	/**
	 * Verifies that the signature matches the computed
	 * signature on the data. Returns true if the data is correctly signed.
	 * 
	 * @param publicKey
	 *            - public key
	 * 
	 * @param signedData
	 *            - signed data
	 * 
	 * @param signature
	 *            - Base64 encoded signature
	 * 
	 * @return true if the data and signature match, otherwise returns false
	 */
	public static boolean verifySignature(PublicKey publicKey, int responseCode, String signedData,
			String signature) {
		 // Any failure, including bad Base64, is logged and returned as false instead of thrown.
		 // Null data is verified as empty input.
		 try {
			Signature sig = Signature.getInstance("SHA1withRSA");
			sig.initVerify(publicKey);
			sig.update((signedData == null ? "" : signedData).getBytes());
			return sig.verify(android.util.Base64.decode(signature, android.util.Base64.DEFAULT));
		} catch (Exception ex) {
			Log.e("LCUtil", "Error validating signature", ex);
			return false;
		}
	}

}
