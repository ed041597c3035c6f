/*
 * One database handle that controls transactions, closes, and gives access to each data access
 * object.
 */
package com.dorsanex.storage;

public interface Database {
    void close();

    void beginTransaction();

    void endTransaction();

    void setTransactionSuccessful();

    SettingsDao getSettingsDao();

    ProfileDao getProfileDao();

    MeasurementDao getMeasurementDao();

    NoteDao getNoteDao();

    RecordDao getRecordDao();
}
