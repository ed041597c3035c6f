/*
 * Writes and deletes body-weight points in the Google Fit history of the last signed-in Google
 * account. Saving is delete-then-add: all weight points in the date's day are deleted, and the
 * completion callback of that delete adds the new value. Each public call first checks read and
 * write permission for weight and the user's Google Fit preference, and does nothing when either
 * is missing. Results arrive asynchronously through Task listeners that only log, and exceptions
 * during request setup are caught and logged.
 */
package com.dorsanex.model;

import android.app.Activity;
import android.util.Log;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.fitness.Fitness;
import com.google.android.gms.fitness.FitnessOptions;
import com.google.android.gms.fitness.data.DataPoint;
import com.google.android.gms.fitness.data.DataSet;
import com.google.android.gms.fitness.data.DataSource;
import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.fitness.data.Field;
import com.google.android.gms.fitness.request.DataDeleteRequest;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.dorsanex.model2.SimpleDate;
import com.dorsanex.model2.Weight;
import com.dorsanex.storage.PreferenceStore;

import java.util.concurrent.TimeUnit;

public class GoogleFitModule {

    /**
     * Used as the context for preferences, the sign-in lookup and the History client.
     */
    private Activity activity;

    public GoogleFitModule(Activity activity) {
        this.activity = activity;
    }

    /**
     * Inserts one raw weight point for the date. Permission and the preference are checked again
     * here because this method also runs later, from a delete callback.
     */
    private void addWeightToGoogleFit(final SimpleDate date, final Weight weight) {
        if (!checkGoogleFitPermissions()) {
            return;
        }
        PreferenceStore settings = new PreferenceStore(activity);
        if (!settings.isGoogleFit()) {
            return;
        }

        try {
            DataSource.Builder builder = new DataSource.Builder();
            builder.setAppPackageName(activity);
            builder.setDataType(DataType.TYPE_WEIGHT);
            builder.setType(DataSource.TYPE_RAW);
            DataSource dataSource = builder.build();

            DataSet dataSet = DataSet.create(dataSource);


            DataPoint dataPoint = dataSet.createDataPoint();
            // The point's time is the date's calendar time in milliseconds.
            dataPoint.setTimestamp(
                    date.toCalendar().getTimeInMillis(),
                    TimeUnit.MILLISECONDS);
            dataPoint.getValue(Field.FIELD_WEIGHT).setFloat(weight.getValue());
            dataSet.add(dataPoint);


            Log.d("PaaGoogleFit", "activity: " + activity);
            Log.d("PaaGoogleFit", "getLastSignedInAccount: " + GoogleSignIn.getLastSignedInAccount(activity));

            // Insertion is asynchronous, so this method returns before it finishes.
            final Task<Void> task = Fitness.getHistoryClient(activity, GoogleSignIn.getLastSignedInAccount(activity)).insertData(dataSet);
            task.addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(Exception exception) {
                    Log.e("PaaGoogleFit", "addWeight: onFailure()", exception);
                    Log.e("PaaGoogleFit", exception.getMessage());
                }
            });

            task.addOnCompleteListener(new OnCompleteListener<Void>() {
                @Override
                public void onComplete(Task<Void> task) {
                    Log.d("PaaGoogleFit", "isSuccessful: " + task.isSuccessful());
                    Log.d("PaaGoogleFit", "addWeight: onComplete()");
                }
            });

        } catch (Exception e) {
            Log.d("PaaGoogleFit", "addWeightToGoogleFit: " + e.getMessage());
        }
    }

    /**
     * Deletes all points of dataType from the start of the date (00:00) to its end of day. When
     * addWeights is true and the type is weight, the completion callback then adds the weight,
     * whether the delete succeeded or failed.
     */
    private void deleteDataFromGoogleFit(final SimpleDate date, final DataType dataType, final Weight weight, final boolean addWeights) {
        try {
            final long startTime = date.toCalendarAt(0, 0).getTimeInMillis();
            final long endTime = date.getEndOfDayCalendar().getTimeInMillis();

            DataDeleteRequest.Builder builder = new DataDeleteRequest.Builder();
            builder.setTimeInterval(startTime, endTime, TimeUnit.MILLISECONDS);
            builder.addDataType(dataType);
            DataDeleteRequest deleteRequest = builder.build();

            Log.d("PaaGoogleFit", "activity: " + activity);
            Log.d("PaaGoogleFit", "getLastSignedInAccount: " + GoogleSignIn.getLastSignedInAccount(activity));

            Task<Void> task = Fitness.getHistoryClient(activity, GoogleSignIn.getLastSignedInAccount(activity)).deleteData(deleteRequest);
            task.addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(Exception exception) {
                    Log.e("PaaGoogleFit", "deleteWeight: onFailure()", exception);
                }
            });

            task.addOnCompleteListener(new OnCompleteListener<Void>() {
                @Override
                public void onComplete(Task<Void> task) {
                    Log.d("PaaGoogleFit", "isSuccessful: " + task.isSuccessful());
                    Log.d("PaaGoogleFit", "deleteWeight: onComplete()");
                    // Replacing a weight: re-add it once the old entries are deleted
                    if (addWeights && dataType.equals(DataType.TYPE_WEIGHT)) {
                        addWeightToGoogleFit(date, weight);
                    }
                }
            });

        } catch (Exception e) {
            Log.d("PaaGoogleFit", "deleteDataFromGoogleFit: " + e.getMessage());
        }
    }

    /**
     * When permission is held and the preference is on, deletes the day's weight points and, with
     * replace true, re-adds the weight once the delete completes.
     */
    private void replaceWeightInGoogleFit(SimpleDate date, Weight weight, boolean replace) {
        if (!checkGoogleFitPermissions()) {
            return;
        }
        PreferenceStore settings = new PreferenceStore(activity);
        if (!settings.isGoogleFit()) {
            return;
        }
        deleteDataFromGoogleFit(date, DataType.TYPE_WEIGHT, weight, replace);
    }

    /**
     * True only when the last signed-in account holds both read and write access to weight data.
     */
    private boolean checkGoogleFitPermissions() {
        Log.d("PaaGoogleFit", "recheckPermissions");
        FitnessOptions.Builder builder = FitnessOptions.builder();
        builder.addDataType(DataType.TYPE_WEIGHT, FitnessOptions.ACCESS_READ);
        builder.addDataType(DataType.TYPE_WEIGHT, FitnessOptions.ACCESS_WRITE);
        FitnessOptions fitnessOptions = builder.build();

        Log.d("PaaGoogleFit", "getLastSignedInAccount: " + GoogleSignIn.getLastSignedInAccount(activity));

        if (GoogleSignIn.hasPermissions(GoogleSignIn.getLastSignedInAccount(activity), fitnessOptions)) {
            Log.d("PaaGoogleFit", "recheckPermissionsComplete");
            return true;
        } else {
            Log.d("PaaGoogleFit", "noPermissions");
            return false;
        }
    }

    /**
     * Always passes replace true, so the day's existing weight points are deleted before the new
     * one is added.
     */
    public void saveWeightToGoogleFit(SimpleDate date, Weight weight) {
        replaceWeightInGoogleFit(date, weight, true);
    }

    /**
     * Passes a null weight and false, so the delete callback adds nothing back.
     */
    public void deleteWeightFromGoogleFit(SimpleDate date) {
        if (!checkGoogleFitPermissions()) {
            return;
        }
        PreferenceStore settings = new PreferenceStore(activity);
        if (!settings.isGoogleFit()) {
            return;
        }
        deleteDataFromGoogleFit(date, DataType.TYPE_WEIGHT, null, false);
    }
}
