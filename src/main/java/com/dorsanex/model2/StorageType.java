/*
 * Names two storage kinds: local and shared.
 */
package com.dorsanex.model2;

public enum StorageType {
	LOCAL, SHARED
}
