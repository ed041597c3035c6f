/*
 * Names the three kinds of account: native, Google and Facebook.
 */
package com.dorsanex.model2;

public enum AccountType {
	NATIVE, GOOGLE, FACEBOOK
}
