/*
 * Stores measurement records in the record table and reads them back, with queries by pk, by
 * profile, and for NOTE entries whose float value is positive. toValues and readRecord convert
 * between a Record and a row, and readRecords walks and closes each cursor. typeByName, filled
 * once in the constructor, turns stored type text back into TrackableItem constants. There are two
 * single-insert methods that differ in how they report failure, saveMeasurements groups a list of
 * inserts in one transaction, and the deletes match by profile, date and type.
 */
package com.dorsanex.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dorsanex.model2.Record;
import com.dorsanex.model2.SimpleDate;
import com.dorsanex.model2.TrackableItem;
import com.dorsanex.storage.MeasurementDao;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * DAO for measurements.
 */
public class SqliteRecordDao implements MeasurementDao {

    /** Open SQLite database. */
    private SQLiteDatabase database;

    /**
     * Maps event names to event types.
     */
    private HashMap<String, TrackableItem> typeByName;

    /**
     * Creates a new measurement DAO.
     *
     * @param database the open SQLite database
     */
    protected SqliteRecordDao(SQLiteDatabase database) {
        this.database = database;
        // The map must exist before any read, because readRecord looks up every row's type in it.
        buildTypeMap();
    }

    /**
     * Creates a new database row from a measurement.
     *
     * @param record the measurement
     * @return the row
     */
    private ContentValues toValues(Record record) {
        ContentValues values = new ContentValues();
        // Date and type are converted with toKeyString and toString, so a record with a null date
        // or type fails here with a NullPointerException before anything is written. pk is not
        // put, so an update never changes it.
        values.put("profilepk",
                record.getProfilePk());
        values.put("date",
                record.getDate().toKeyString());
        values.put("type",
                record.getType().toString());
        values.put("floatvalue",
                record.getFloatValue());
        values.put("stringvalue",
                record.getStringValue());
        values.put("intvalue",
                record.getIntValue());
        values.put("intvalue2",
                record.getIntValue2());
        values.put("intvalue3",
                record.getIntValue3());
        values.put("stringvalue2",
                record.getStringValue2());
        values.put("stringvalue3",
                record.getStringValue3());
        values.put("intnullvalue",
                record.getIntNullValue());
        return values;
    }

    /**
     * Creates a measurement from a database cursor.
     *
     * @param cursor the database cursor
     * @param profilePk the profile key to set, or 0 to read it from the cursor
     * @return the read measurement
     */
    private Record readRecord(Cursor cursor, long profilePk) {
        Record record = new Record();
        // Column positions follow Record.COLUMN_NAMES, the projection that every query here
        // passes.
        record.setPk(cursor.getInt(0));
        // A zero profilePk tells this method to read the profile key from column 1.
        // getMeasurementsForCycle passes its filter key instead, which is the same value column 1
        // holds for every row it matches.
        if (profilePk == 0)
            record.setProfilePk(cursor.getInt(1));
        else
            record.setProfilePk(profilePk);
        record.setDate(SimpleDate.fromKey(cursor.getInt(2)));
        // Text that matches no constant gives null from the map, so the record's type becomes null
        // rather than throwing.
        record.setType(typeByName.get(cursor.getString(3)));
        record.setFloatValue(cursor.getFloat(4));
        record.setStringValue(cursor.getString(5));
        record.setIntValue(cursor.getInt(6));
        record.setIntValue2(cursor.getInt(7));
        record.setIntValue3(cursor.getInt(8));
        record.setStringValue2(cursor.getString(9));
        record.setStringValue3(cursor.getString(10));
        // A NULL column skips the setter, so the record keeps the initial value a new Record
        // holds.
        if (!cursor.isNull(11)) {
            record.setIntNullValue(cursor.getInt(11));
        }
        return record;
    }

    /**
     * Creates a list of measurements from a database cursor.
     *
     * @param cursor the database cursor
     * @return the read measurements
     */
    private List<Record> readRecords(Cursor cursor) {
        // Passing 0 makes readRecord take each row's profile key from the cursor.
        return readRecords(cursor, 0);
    }
    private List<Record> readRecords(Cursor cursor, long profilePk) {
        List<Record> measurements = new ArrayList<>();
        // An empty cursor skips the loop and yields an empty list. The cursor is closed before
        // returning in both cases.
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            measurements.add(readRecord(cursor, profilePk));
            cursor.moveToNext();
        }
        cursor.close();
        return measurements;
    }

    /**
     * Fills the event name to event type map.
     */
    private void buildTypeMap() {
        // Keys are each constant's toString, the same text that toValues stores and the queries
        // match on. If two constants shared a string, the later one would win.
        this.typeByName = new HashMap<>();
        for (TrackableItem e : TrackableItem.values()) {
            typeByName.put(e.toString(), e);
        }
    }

    @Override
    public int countMeasurements() {
        // COUNT returns one row with one column, so count takes that value. A null or empty cursor
        // leaves count at 0.
        Cursor c = this.database.rawQuery("SELECT COUNT (*) FROM record", new String[0]);
        int count = 0;

        if (c != null) {
            if (c.getCount() > 0) {
                c.moveToFirst();
                count = c.getInt(0);
            }
            c.close();
        }

        return count;
    }

    @Override
    public void deleteAllMeasurements() {
        // Removes every measurement of every profile.
        database.delete("record", null, null);
    }

    @Override
    public Record getMeasurementById(long pk) {
        // No ordering is given, so the first row matching the pk is returned, or null if none
        // matches.
        List<Record> records = readRecords(database.query(
                "record",
                Record.COLUMN_NAMES,
                "pk = ?",
                new String[] { String.valueOf(pk) },
                null, null, null));
        if (records.size() > 0) {
            return records.get(0);
        } else {
            return null;
        }
    }

    @Override
    public long insertMeasurement(Record record) {
        ContentValues values = toValues(record);
        // insertOrThrow raises SQLException when the row cannot be inserted, unlike
        // saveMeasurement below, which returns -1 instead.
        return database.insertOrThrow("record", null, values);
    }

    @Override
    public List<Record> getMeasurementsForCycle(long profilePk) {
        // Rows come back in ascending date order, and the filter key is handed to readRecords so
        // column 1 is not read.
        return readRecords(
                database.query(
                        "record",
                        Record.COLUMN_NAMES,
                        "profilepk = ?",
                        new String[] { String.valueOf(profilePk) },
                        null,
                        null,
                        "date"),
                profilePk);
    }

    @Override
    public List<Record> getMeasurementsForDay(long profilePk) {
        // Matches this profile's NOTE records whose floatvalue is above 0, comparing the type by
        // its toString text.
        return readRecords(
                database.query(
                        "record",
                        Record.COLUMN_NAMES,
                        "profilepk = ? AND type = ? AND floatvalue > 0",
                        new String[] { String.valueOf(profilePk), TrackableItem.NOTE.toString() },
                        null,
                        null,
                        null));
    }

    @Override
    public void deleteMeasurements(long profilePk, SimpleDate date, TrackableItem type) {
        // SQLite column names are case-insensitive, so profilePk here matches the profilepk column
        // that toValues writes. The date is compared as its toKeyString text, the same form
        // toValues stores.
        database.delete("record",
                        "profilePk = ? AND date = ? AND type = ?",
                        new String[] { String.valueOf(profilePk), date.toKeyString(), type.toString() });
    }

    @Override
    public void saveMeasurements(List<Record> records) {
        //save measurements in one DB transaction to prevent some records are saved and other ones not
        database.beginTransaction();
        // endTransaction in the finally block rolls back unless setTransactionSuccessful was
        // reached. An exception while building a row, such as one for a null date, therefore
        // discards the earlier inserts of this call. An empty list commits nothing.
        try {
            for (Record r:records) {
                database.insert("record", null, toValues(r));
            }
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    @Override
    public void updateMeasurement(Record record) {

        // Matches by pk and rewrites every column from toValues, including profilepk, date and
        // type.
        database.update("record", toValues(record),
                "pk = ?",
                new String[] { String.valueOf(record.getPk()) });
    }

    @Override
    public List<Record> getAllNoteReminders() {
        // Uses the same NOTE and positive floatvalue filter as getMeasurementsForDay, but across
        // all profiles.
        return readRecords(
                database.query(
                        "record",
                        Record.COLUMN_NAMES,
                        "type = ? AND floatvalue > 0",
                        new String[] { TrackableItem.NOTE.toString() },
                        null,
                        null,
                        null));
    }

    @Override
    public void deleteMeasurementsOfProfile(long profilePk) {
        // Removes all of one profile's measurements. The profile row itself stays.
        database.delete("record",
                "profilePk = ?",
                new String[] { String.valueOf(profilePk) } );
    }

    @Override
    public long saveMeasurement(Record record) {
        // Returns the new row id, or -1 if SQLite rejects the row, without throwing.
        return database.insert("record", null, toValues(record));
    }
}
