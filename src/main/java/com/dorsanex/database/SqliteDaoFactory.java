/*
 * Hands out data-access objects and transaction control over one open SQLite database, which it
 * receives and shares with every DAO it creates. Each getter builds a fresh DAO around that same
 * connection, so work done through several DAOs between beginTransaction and endTransaction falls
 * into one transaction. The expected order is beginTransaction, then setTransactionSuccessful once
 * the work succeeds, then endTransaction in every case.
 */
package com.dorsanex.database;

import android.database.sqlite.SQLiteDatabase;

import com.dorsanex.storage.ProfileDao;
import com.dorsanex.storage.Database;
import com.dorsanex.storage.MeasurementDao;
import com.dorsanex.storage.NoteDao;
import com.dorsanex.storage.RecordDao;
import com.dorsanex.storage.SettingsDao;

/**
 * DAO factory.
 */
public class SqliteDaoFactory implements Database {

    /** Open SQLite database. */
    private SQLiteDatabase database;

    /**
     * Constructs a new DAO factory.
     *
     * @param database an open SQLite database
     */
    public SqliteDaoFactory(SQLiteDatabase database) {
        this.database = database;
    }

    @Override
    public ProfileDao getProfileDao() {
        return new SqliteProfileDao(this.database);
    }


    @Override
    public SettingsDao getSettingsDao() {
        return new SqliteConfigDao(this.database);
    }

    @Override
    public void beginTransaction() {
        this.database.beginTransaction();
    }

    @Override
    public NoteDao getNoteDao() {
        return new SqliteProductDao(this.database);
    }

    @Override
    public void close() {
        // Closes the shared connection, so no DAO obtained earlier from this factory can run
        // queries afterwards.
        this.database.close();
    }

    @Override
    public RecordDao getRecordDao() {
        return new SqliteChangeRecordDao(this.database);
    }


    @Override
    public MeasurementDao getMeasurementDao() {
        return new SqliteRecordDao(this.database);
    }

    @Override
    public void endTransaction() {
        this.database.endTransaction();
    }

    @Override
    public void setTransactionSuccessful() {
        this.database.setTransactionSuccessful();
    }
}
