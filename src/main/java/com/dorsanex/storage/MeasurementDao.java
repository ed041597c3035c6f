package com.dorsanex.storage;

import com.dorsanex.model2.Record;
import com.dorsanex.model2.SimpleDate;
import com.dorsanex.model2.TrackableItem;

import java.util.List;

/**
 * Measurements are Record objects, found by id, cycle id or day. saveMeasurement and
 * insertMeasurement both return a long, and days are passed as long values.
 */
public interface MeasurementDao {
    void saveMeasurements(List<Record> measurements);

    int countMeasurements();

    void deleteAllMeasurements();

    void deleteMeasurementById(long id);

    void updateMeasurement(Record record);

    Record getMeasurementById(long id);

    List<Record> getMeasurementsForCycle(long id);

    long saveMeasurement(Record obj);

    List<Record> getAllMeasurements();

    long insertMeasurement(Record m);

    List<Record> getMeasurementsForDay(long date);

    void loadMeasurements(long rowid, SimpleDate date, TrackableItem item);
}
