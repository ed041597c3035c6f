/*
 * Holds profiles in a list, giving each inserted one the next counter value as its id and
 * returning copies on every read. Updates remove the entry by id and append a copy.
 * deactivateOtherProfiles reads through getAllProfiles and writes back through updateProfile to
 * clear the active flag on all but one profile.
 */
package com.dorsanex.memory;

import com.dorsanex.model2.Profile;
import com.dorsanex.storage.ProfileDao;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class MemoryProfileStore extends MemoryStore implements ProfileDao {

	private List<Profile> records;
	private long nextId;
	
	protected MemoryProfileStore() {
		this.records = new ArrayList<Profile>();
	}

	@Override
	public Profile getProfileById(long id) {
		for (Profile record : this.records) {
			if (record.getId() == id) {
				return record.copy();
			}
		}
		
		return null;
	}
	
	@Override
	public List<Profile> getAllProfiles() {
		List<Profile> result = new ArrayList<Profile>();
		for (Profile record : records) {
			result.add(record.copy());
		}
		
		// Sorting by id is needed because updates append to the end, so the stored list order does
		// not follow id order.
		Collections.sort(result, new Comparator<Profile>() {
			@Override
			public int compare(Profile r1, Profile r2) {
				return (Long.valueOf(r1.getId()).compareTo(Long.valueOf(r2.getId())));
			}
		});
		
		return result;
	}

	@Override
	public void deleteAllProfiles() {
		ensureWriteable();
		records.clear();
	}

	@Override
	public long insertProfile(Profile newRecord) {
		ensureWriteable();
		
		Profile storedRecord = newRecord.copy();
		// Ids start at 0 and rise by one per insert; an id is never handed out twice by this
		// store.
		storedRecord.setId(nextId++);
		
		records.add(storedRecord);
		
		return storedRecord.getId();
	}

	@Override
	public void updateProfile(Profile record) {
		ensureWriteable();

		// If no stored profile has this id, nothing is removed and the copy is still added.
		deleteProfileById(record.getId());
		records.add(record.copy());
	}

	@Override
	public void deleteProfileById(long id) {
		// Returns right after the remove so the for-each does not go on over a changed list.
		for (Profile record : this.records) {
			if (record.getId() == id) {
				ensureWriteable();
				this.records.remove(record);
				return;
			}
		}
	}

	// Clears the selected flag on every entry except the one with the given id.
	@Override
	public void deactivateOtherProfiles(long keptId) {
		// Loops over copies, so updateProfile can change the stored list without breaking this
		// loop.
		for (Profile cycle : getAllProfiles()) {
			if ((cycle.getId() != keptId) && cycle.isActive()) {
				cycle.setActive(false);
				updateProfile(cycle);
			}
		}
	}
}
