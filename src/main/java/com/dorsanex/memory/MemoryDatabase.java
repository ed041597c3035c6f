/*
 * Bundles one in-memory store per data-access interface and hands them out through the getters.
 * Each getter returns the same instance on every call, so every caller shares that store's data.
 * The transaction and close methods have empty bodies and change no state.
 */
package com.dorsanex.memory;

import com.dorsanex.storage.ProfileDao;
import com.dorsanex.storage.Database;
import com.dorsanex.storage.MeasurementDao;
import com.dorsanex.storage.NoteDao;
import com.dorsanex.storage.RecordDao;
import com.dorsanex.storage.SettingsDao;

public class MemoryDatabase implements Database {

	private MemorySettingsStore settingsStore;
	private MemoryTagStore tagStore;
	private MemoryProfileStore profileStore;
	private MemoryMeasurementStore measurementStore;
	
	/**
	 * All four stores are built here, once per database, so their contents last as long as this
	 * object and start empty.
	 */
	public MemoryDatabase() {
		this.settingsStore = new MemorySettingsStore();
		this.tagStore = new MemoryTagStore();
		this.profileStore = new MemoryProfileStore();
		this.measurementStore = new MemoryMeasurementStore();
	}

	@Override
	public ProfileDao getProfileDao() {
		return profileStore;
	}

	@Override
	public SettingsDao getSettingsDao() {
		return settingsStore;
	}

	@Override
	public NoteDao getNoteDao() {
		return tagStore;
	}

	@Override
	public MeasurementDao getMeasurementDao() {
		return measurementStore;
	}
	
	@Override
	public RecordDao getRecordDao() {
		return null;
	}

	@Override
	public void beginTransaction() {
	}

	@Override
	public void endTransaction() {
	}

	@Override
	public void setTransactionSuccessful() {
	}

	@Override
	public void close() {
	}
}
