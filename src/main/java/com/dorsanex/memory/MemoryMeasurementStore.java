/*
 * Keeps measurement records in a list and gives each saved record the next counter value as its
 * key. Reads return copies, so callers cannot change stored entries. Queries filter by profile id,
 * and the cycle query also sorts by date. Writes call ensureWriteable before changing the list.
 */
package com.dorsanex.memory;

import com.dorsanex.model2.Record;
import com.dorsanex.model2.SimpleDate;
import com.dorsanex.model2.TrackableItem;
import com.dorsanex.storage.MeasurementDao;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class MemoryMeasurementStore extends MemoryStore implements MeasurementDao {

	private List<Record> notes;
	private long nextId;
	
	protected MemoryMeasurementStore() {
		this.notes = new ArrayList<Record>();
	}

	/**
	 * Returns right after removing the first match, since going on with the for-each after a
	 * remove would throw ConcurrentModificationException. ensureWriteable runs only when a match
	 * is found, so an unknown id does nothing.
	 */
	private void removeNote(long id) {
		for (Record note : this.notes) {
			if (note.getId() == id) {
				ensureWriteable();
				this.notes.remove(note);
				return;
			}
		}
	}
	
	/**
	 * Sorts in place by ascending date; Collections.sort is stable, so records on the same date
	 * keep their list order.
	 */
	private void sortNotes(List<Record> notes) {
		Collections.sort(notes, new Comparator<Record>() {
			@Override
			public int compare(Record r1, Record r2) {
				return r1.getDate().compareTo(r2.getDate());
			}
		});
	}
	
	@Override
	public int countMeasurements() {
		return notes.size();
	}

	@Override
	public void deleteAllMeasurements() {
		ensureWriteable();
		notes.clear();
	}

	@Override
	public Record getMeasurementById(long id) {
		for (Record r : notes) {
			if (r.getId() == id) {
				return r.copy();
			}
		}
		
		return null;
	}

	@Override
	public List<Record> getMeasurementsForCycle(long recordId) {
		List<Record> records = new ArrayList<Record>();
		for (Record r : notes) {
			if (r.getProfileId() == recordId) {
				records.add(r.copy());
			}
		}
		sortNotes(records);
		return records;
	}

	@Override
	public List<Record> getMeasurementsForDay(long recordId) {
		List<Record> records = new ArrayList<Record>();

		for (Record r : notes) {
			// Only NOTE records with a value above zero are returned, matching getAllNoteReminders
			// but limited to one profile id.
			if (r.getProfileId() == recordId && r.getType() == TrackableItem.NOTE && r.getValue() > 0) {
				records.add(r.copy());
			}
		}

		return records;
	}

	@Override
	public void deleteMeasurements(long recordId, SimpleDate noteDate, TrackableItem noteType) {
		ensureWriteable();
		
		List<Record> updatedNotes = new ArrayList<Record>();
		for (Record note : notes) {
			// A record is kept if any of the three keys differs; dates are compared by day number,
			// so only records matching profile, day and type are dropped.
			if (note.getProfileId() != recordId || note.getDate().getDayNumber() != noteDate.getDayNumber() || note.getType() != noteType) {
				updatedNotes.add(note);
			}
		}
		
		notes = updatedNotes;
	}

	@Override
	public void saveMeasurements(List<Record> newNotes) {
		// Each record is saved on its own and gets its own new key, so two records in this list
		// never share one.
		for (Record newNote : newNotes) {
			saveMeasurement(newNote);
		}
	}

	@Override
	public void updateMeasurement(Record updatedNote) {
		ensureWriteable();
		
		// Update removes the entry with that id and appends a copy, so the record moves to the end
		// of the list; if no entry has that id, the copy is added anyway.
		removeNote(updatedNote.getId());
		
		notes.add(updatedNote.copy());
	}

	@Override
	public List<Record> getAllNoteReminders() {
		List<Record> records = new ArrayList<Record>();
		for (Record r : notes) {
			if (r.getType() == TrackableItem.NOTE && r.getValue() > 0) {
				records.add(r.copy());
			}
		}
		return records;
	}

	@Override
	public void deleteMeasurementsOfProfile(long id) {
		ensureWriteable();
		
		List<Record> updatedNotes = new ArrayList<Record>();
		for (Record note : notes) {
			if (note.getProfileId() != id) {
				updatedNotes.add(note);
			}
		}
		
		notes = updatedNotes;
	}

	@Override
	public long saveMeasurement(Record newNote) {
		ensureWriteable();
		
		Record storedNote = newNote.copy();
		// Post-increment hands out the current counter and then raises it: the first saved record
		// gets 0, the next 1, and so on.
		storedNote.setPk(nextId++);
		notes.add(storedNote);
		
		return storedNote.getId();
	}

	@Override
	public long insertMeasurement(Record measurement) {
		return 0;
	}

}
