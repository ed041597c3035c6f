// Stand-in for Google Fit's HistoryClient (play-services-fitness is not served). The Fit history
// is kept per Google account in a SQLite file in the app's files dir (google-fit-history.db).
// As with the Fit service, a call needs a signed-in account (else SIGN_IN_REQUIRED) that holds
// the OAuth scope of each data type it touches (else 5000, NEEDS_OAUTH_PERMISSIONS); the scopes
// are those that FitnessOptions asks for through GoogleSignIn. Tasks complete at once.
package com.google.android.gms.fitness;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.fitness.data.DataPoint;
import com.google.android.gms.fitness.data.DataSet;
import com.google.android.gms.fitness.data.DataSource;
import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.fitness.data.Field;
import com.google.android.gms.fitness.request.DataDeleteRequest;
import com.google.android.gms.fitness.request.DataReadRequest;
import com.google.android.gms.fitness.result.DataReadResponse;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Each call opens the SQLite file, creating the points table if it is missing, and closes it
 * before returning. Rows are keyed by the account's email, or by its id when the email is null, so
 * only points written here under that key come back. Permission is checked per data type as the
 * loop reaches it, so in a read or delete of several types, the earlier types are already read or
 * deleted when a later one fails.
 */
public class HistoryClient {
    private static final int NEEDS_OAUTH_PERMISSIONS = 5000;

    private final Context context;
    private final GoogleSignInAccount account;

    HistoryClient(Context context, GoogleSignInAccount account) {
        this.context = context.getApplicationContext();
        this.account = account;
    }

    public Task<Void> insertData(DataSet dataSet) {
        Exception denied = check(dataSet.getDataType(), true);
        if (denied != null) {
            return Tasks.forException(denied);
        }
        SQLiteDatabase db = open();
        try {
            db.beginTransaction();
            for (DataPoint point : dataSet.getDataPoints()) {
                ContentValues values = new ContentValues();
                values.put("account", accountKey());
                values.put("type", point.getDataType().getName());
                values.put("package", point.getOriginalDataSource().getAppPackageName());
                values.put("time_ms", point.getTimestamp(TimeUnit.MILLISECONDS));
                // Only the single float value is stored for every type, because Value holds one
                // float per point. A point whose value was never set throws here, and that rolls
                // back the whole insert.
                values.put("value", point.getValue(Field.FIELD_WEIGHT).asFloat());
                db.insertOrThrow("points", null, values);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            db.close();
        }
        return Tasks.forResult(null);
    }

    public Task<DataReadResponse> readData(DataReadRequest request) {
        List<DataSet> dataSets = new ArrayList<>();
        SQLiteDatabase db = open();
        try {
            for (DataType type : request.getDataTypes()) {
                Exception denied = check(type, false);
                if (denied != null) {
                    return Tasks.forException(denied);
                }
                DataSet dataSet = DataSet.create(source(type, null));
                try (Cursor c = db.query("points", new String[] {"package", "time_ms", "value"},
                        "account = ? AND type = ? AND time_ms BETWEEN ? AND ?",
                        new String[] {accountKey(), type.getName(),
                                String.valueOf(request.getStartTime(TimeUnit.MILLISECONDS)),
                                String.valueOf(request.getEndTime(TimeUnit.MILLISECONDS))},
                        null, null, "time_ms, rowid")) {
                    while (c.moveToNext()) {
                        DataPoint point = DataSet.create(source(type, c.getString(0))).createDataPoint();
                        point.setTimestamp(c.getLong(1), TimeUnit.MILLISECONDS);
                        point.getValue(Field.FIELD_WEIGHT).setFloat(c.getFloat(2));
                        dataSet.add(point);
                    }
                }
                dataSets.add(dataSet);
            }
        } finally {
            db.close();
        }
        return Tasks.forResult(new DataReadResponse(dataSets));
    }

    public Task<Void> deleteData(DataDeleteRequest request) {
        SQLiteDatabase db = open();
        try {
            for (DataType type : request.getDataTypes()) {
                Exception denied = check(type, true);
                if (denied != null) {
                    return Tasks.forException(denied);
                }
                db.delete("points", "account = ? AND type = ? AND time_ms BETWEEN ? AND ?",
                        new String[] {accountKey(), type.getName(),
                                String.valueOf(request.getStartTime(TimeUnit.MILLISECONDS)),
                                String.valueOf(request.getEndTime(TimeUnit.MILLISECONDS))});
            }
        } finally {
            db.close();
        }
        return Tasks.forResult(null);
    }

    /** Null when the account may read (write false) or write the type; the failure otherwise. */
    private Exception check(DataType type, boolean write) {
        if (account == null) {
            return new ApiException(new Status(CommonStatusCodes.SIGN_IN_REQUIRED, "No signed-in account"));
        }
        boolean granted = GoogleSignIn.hasPermissions(account, new Scope(type.getScope(true)))
                || (!write && GoogleSignIn.hasPermissions(account, new Scope(type.getScope(false))));
        return granted ? null : new ApiException(new Status(NEEDS_OAUTH_PERMISSIONS,
                "The account lacks the OAuth scope for " + type.getName()));
    }

    private String accountKey() {
        return account.getEmail() != null ? account.getEmail() : String.valueOf(account.getId());
    }

    private static DataSource source(DataType type, String packageName) {
        return new DataSource.Builder().setDataType(type).setType(DataSource.TYPE_RAW)
                .setAppPackageName(packageName).build();
    }

    private SQLiteDatabase open() {
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(new File(context.getFilesDir(), "google-fit-history.db"), null);
        db.execSQL("CREATE TABLE IF NOT EXISTS points (account TEXT NOT NULL, type TEXT NOT NULL,"
                + " package TEXT, time_ms INTEGER NOT NULL, value REAL NOT NULL)");
        return db;
    }
}
