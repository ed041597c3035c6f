package com.dorsanex.storage;

import com.dorsanex.model2.Profile;

import java.util.List;

/**
 * Profile rows are addressed by a long id; insertCycleEntry returns a long, and rows can also be
 * deleted by timestamp.
 */
public interface CycleEntryDao {
    Profile getCycleEntryById(long id);

    List<Profile> getAllCycleEntries();

    void deleteAllCycleEntries();

    long insertCycleEntry(Profile row);

    void updateCycleEntry(Profile row);

    void deleteCycleEntryById(long id);

    void deactivateOtherProfiles(long keptId);
}
