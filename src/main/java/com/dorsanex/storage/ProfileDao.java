package com.dorsanex.storage;

import com.dorsanex.model2.Profile;

import java.util.List;

/**
 * Profile rows are addressed by a long id; insertProfile returns a long, and
 * deactivateOtherProfiles leaves only the given profile active.
 */
public interface ProfileDao {
    Profile getProfileById(long id);

    List<Profile> getAllProfiles();

    void deleteAllProfiles();

    long insertProfile(Profile row);

    void updateProfile(Profile row);

    void deleteProfileById(long id);

    void deactivateOtherProfiles(long keptId);
}
