package com.dorsanex.memory;

/**
 * Shared base whose check throws when the writeable flag is false.
 */
public abstract class MemoryStore {

	private boolean writeable = true;
	
	protected void ensureWriteable() {
		if (!writeable) {
			throw new RuntimeException("Memory storage not writeable");
		}
	}
}
