package com.dorsanex.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.dorsanex.model2.Product;
import com.dorsanex.model2.Profile;
import com.dorsanex.model2.Record;
import com.dorsanex.model2.SyncRecord;
import com.dorsanex.model2.UserSettings;

/**
 * Opens the app database and creates its tables: "config" (UserSettings), "profile", "record"
 * (day entries), "change" (pending cloud changes) and "product" (purchased product ids), with the
 * columns the Sqlite*Dao classes read and write.
 */
public class SqliteOpenHelper extends android.database.sqlite.SQLiteOpenHelper {

    private static final String DATABASE_NAME = "cylevia.db";
    private static final int DATABASE_VERSION = 1;

    public SqliteOpenHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Untyped columns keep each value as the DAO puts it; pk is the row id. The record table is
     * typed, because its DAO matches profilepk against text arguments.
     */
    private static String table(String name, String[] columns, String extra) {
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(name)
                .append(" (pk INTEGER PRIMARY KEY AUTOINCREMENT");
        for (String column : columns) {
            if (!column.equals("pk")) {
                sql.append(", ").append(column);
            }
        }
        return sql.append(extra).append(")").toString();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(table("config", UserSettings.COLUMN_NAMES, ""));
        // toValues also writes lastaccess, which the read side does not select.
        db.execSQL(table("profile", Profile.COLUMN_NAMES, ", lastaccess"));
        db.execSQL(table("change", SyncRecord.COLUMN_NAMES, ""));
        db.execSQL(table("product", Product.COLUMN_NAMES, ""));
        db.execSQL("CREATE TABLE IF NOT EXISTS record (pk INTEGER PRIMARY KEY AUTOINCREMENT,"
                + " profilepk INTEGER, date INTEGER, type TEXT, floatvalue REAL, stringvalue TEXT,"
                + " intvalue INTEGER, intvalue2 INTEGER, intvalue3 INTEGER, stringvalue2 TEXT,"
                + " stringvalue3 TEXT, intnullvalue INTEGER)");
        db.execSQL("CREATE INDEX IF NOT EXISTS record_profile ON record (profilepk, date)");
    }

    /**
     * Version 1 is the only schema, so an upgrade only creates what is missing.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        onCreate(db);
    }
}
