package com.dorsanex.memory;

import com.dorsanex.storage.CycleEntryDao;
import com.dorsanex.storage.Database;
import com.dorsanex.storage.MeasurementDao;
import com.dorsanex.storage.NoteDao;
import com.dorsanex.storage.RecordDao;
import com.dorsanex.storage.SettingsDao;

/**
 * Every getter returns the same store instance, so all callers share one in-memory state.
 */
public class MemoryDatabase implements Database {

	private MemoryProfileStore profileStore;
	private MemoryTagStore tagStore;
	private MemoryRecordStore recordStore;
	private MemoryNoteStore noteStore;
	
	public MemoryDatabase() {
		this.profileStore = new MemoryProfileStore();
		this.tagStore = new MemoryTagStore();
		this.recordStore = new MemoryRecordStore();
		this.noteStore = new MemoryNoteStore();
	}

	@Override
	public CycleEntryDao getCycleEntryDao() {
		return recordStore;
	}

	@Override
	public SettingsDao getSettingsDao() {
		return profileStore;
	}

	@Override
	public NoteDao getNoteDao() {
		return tagStore;
	}

	@Override
	public MeasurementDao getMeasurementDao() {
		return noteStore;
	}
	
	@Override
	public RecordDao getRecordDao() {
		return null;
	}

	/**
	 * Transactions do nothing here; each store change takes effect at once and nothing is rolled
	 * back.
	 */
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
