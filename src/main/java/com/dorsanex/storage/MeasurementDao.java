/*
 * Storage contract for measurement records: save, count, update and delete them, fetch them by id,
 * cycle or day, and list note reminders.
 */
package com.dorsanex.storage;

import com.dorsanex.model2.Record;
import com.dorsanex.model2.SimpleDate;
import com.dorsanex.model2.TrackableItem;

import java.util.List;

public interface MeasurementDao {
    void saveMeasurements(List<Record> measurements);

    int countMeasurements();

    void deleteAllMeasurements();

    void deleteMeasurementsOfProfile(long id);

    void updateMeasurement(Record record);

    Record getMeasurementById(long id);

    List<Record> getMeasurementsForCycle(long id);

    long saveMeasurement(Record obj);

    List<Record> getAllNoteReminders();

    long insertMeasurement(Record m);

    List<Record> getMeasurementsForDay(long date);

    /**
     * The default record methods below pass a profile key in the rowid position, so callers select
     * records by profile, not by row.
     */
    void deleteMeasurements(long rowid, SimpleDate date, TrackableItem item);

    /*
     * The record names the model uses for the same operations. deleteMeasurements deletes the
     * profile's records of one type on one day.
     */
    default List<Record> getRecords(long profileId) {
        // Passes the profile id straight through as the id that getMeasurementsForCycle takes.
        return getMeasurementsForCycle(profileId);
    }

    default long insertRecord(Record record) {
        return insertMeasurement(record);
    }

    default long saveRecord(Record record) {
        return saveMeasurement(record);
    }

    default void deleteRecord(long profileId, SimpleDate date, TrackableItem type) {
        deleteMeasurements(profileId, date, type);
    }

    default void deleteRecord(Record record) {
        // Matches on the record's profile key, date and type rather than its own id, so any other
        // record sharing those three values goes with it.
        deleteMeasurements(record.getProfilePk(), record.getDate(), record.getType());
    }
}
