/*
 * Imports weight readings from the Google Fit history API into the app's own weight store. On view
 * creation it checks for existing Fit weight permission and reads the last year of TYPE_WEIGHT
 * points. It groups them in pendingData by data type name, then by source app package, then by
 * calendar day. When the read task completes, the whole map goes to GoogleImportListAdapter.
 * Tapping a row asks for confirmation; on yes, that row's day-to-value map is written to the data
 * store, replacing any weight already saved for those days.
 */
package com.dorsanex.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.fitness.data.DataPoint;
import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.fitness.data.Field;
import com.google.android.gms.fitness.data.HealthDataTypes;
import com.google.android.gms.fitness.data.Value;
import com.google.android.gms.fitness.request.DataReadRequest;
import com.google.android.gms.fitness.result.DataReadResponse;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

import com.dorsanex.R;
import com.dorsanex.adapter.GoogleImportListAdapter;
import com.dorsanex.model2.SimpleDate;
import com.dorsanex.model2.Weight;
import com.dorsanex.model2.WeightUnit;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class GoogleFitImportFragment extends GenericFragment {

    private ListView listView;

    private GoogleImportListAdapter adapter;

    private TextView emptyView;

    /**
     * A three-level map: data type name, then app package name, then SimpleDate to value. Values
     * are typed Object, so readers cast. Only addDataPoint fills it, and it is handed whole to the
     * adapter.
     */
    private Map<String, Object> pendingData;

    @Override
    public View onCreateView(final LayoutInflater layoutInflater,
                             final ViewGroup container, final Bundle savedInstanceState) {
        rootView = layoutInflater.inflate(R.layout.google_fit_import, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.background).setBackgroundColor(getResources().getColor(R.color.white));
        Toolbar myToolbar = (Toolbar) view.findViewById(R.id.toolbar);
        myToolbar.setTitle(R.string.import_health_data);
        getCompatActivity().setSupportActionBar(myToolbar);

        // Get a support ActionBar corresponding to this toolbar
        ActionBar ab = getCompatActivity().getSupportActionBar();

        ab.setDisplayHomeAsUpEnabled(true);

        // Recreated on each view creation, so groups from an earlier read are not carried into the
        // new list.
        pendingData = new HashMap<String, Object>();

        listView = (ListView) view.findViewById(R.id.import_list_view);
        adapter = new GoogleImportListAdapter(getContext());

        listView.setAdapter(adapter);

        emptyView = (TextView) view.findViewById(android.R.id.empty);
        listView.setEmptyView(emptyView);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // The item is cast to a map whose values are day-to-value maps. The loop keeps the
                // value of the last entry it visits, so data stays the empty map only when the
                // item has no entries.
                Map<String, Object> entry = (Map<String, Object>) adapter.getItem(position);
                Map<SimpleDate, Number> data = new HashMap<SimpleDate, Number>();
                for (Map.Entry<String, Object> e : entry.entrySet()) {
                    data = (Map<SimpleDate, Number>) e.getValue();
                }
                // The row's section string is taken as the data type name; it drives the dialog
                // label and is passed on to saveImportedData.
                final String type = adapter.getSectionAt(position);
                final Map<SimpleDate, Number> values = data;

                // Example: 12 weight records give the weight label, ": 12 ", the records word,
                // then the restore warning on a new line.
                String msg = getTypeLabel(type) + ": " + data.size() + " " +
                        getString(R.string.account_backuplist_records) +
                        System.getProperty("line.separator") +
                        getString(R.string.restore_warning);

                AlertDialog.Builder builder = new AlertDialog.Builder(GoogleFitImportFragment.this.getContext());
                builder.setTitle(R.string.import_health_data);
                builder.setMessage(msg);
                // Only the positive button writes anything; cancel has an empty handler and just
                // closes the dialog.
                builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        saveImportedData(type, values);
                    }
                });
                builder.setNeutralButton(R.string.cancel, new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                });
                builder.create();
                builder.show();

            }
        });

        // The read starts last, after adapter and pendingData exist, because its callbacks write
        // into both.
        requestFitAccess();
    }

    // Reads the weight history only when Google Fit access has already been granted
    private void requestFitAccess() {
        // The options cover weight with access values 0 and 1, the library's read and write access
        // constants.
        com.google.android.gms.fitness.FitnessOptions.Builder builder = com.google.android.gms.fitness.FitnessOptions.builder();
        builder.addDataType(DataType.TYPE_WEIGHT, 0);
        builder.addDataType(DataType.TYPE_WEIGHT, 1);
        com.google.android.gms.fitness.FitnessOptions fo = builder.build();

        GoogleSignInAccount gsa = GoogleSignIn.getLastSignedInAccount(getContext());

        // Without granted permission nothing is requested, no prompt is started, and the list
        // stays empty so the empty view shows.
        if (GoogleSignIn.hasPermissions(gsa, fo)) {
            requestWeightHistory();
        }
    }

    private void requestWeightHistory() {
        Calendar cal = Calendar.getInstance();
        cal.setTime(new Date());
        long endTime = cal.getTimeInMillis();
        // The range runs from one year before now up to now. For example, a read made at some
        // moment covers the same time of day a year earlier through the present.
        cal.add(Calendar.YEAR, -1);
        long startTime = cal.getTimeInMillis();

        DataReadRequest.Builder builder = new DataReadRequest.Builder();
        builder.read(DataType.TYPE_WEIGHT);
        builder.setTimeRange(startTime, endTime, TimeUnit.MILLISECONDS);
        DataReadRequest wdr = builder.build();

        GoogleSignInAccount gsa = GoogleSignIn.getLastSignedInAccount(this.getContext());

        // The read runs asynchronously. Its listeners are called later on the Task's default
        // main-thread executor, after onViewCreated has returned.
        Task<DataReadResponse> r = com.google.android.gms.fitness.Fitness.getHistoryClient(this.getContext(), gsa).readData(wdr);
        r.addOnSuccessListener(new OnSuccessListener<DataReadResponse>() {
            @Override
            public void onSuccess(DataReadResponse response) {
                Log.e("GoogleFitImportFragment", "onSuccess()");

                // Only the weight data set is taken from the response, and each of its points goes
                // through addDataPoint into pendingData.
                List<DataPoint> dataPoints = response.getDataSet(DataType.TYPE_WEIGHT).getDataPoints();

                Log.d("GoogleFitImportFragment", "size: " + dataPoints.size());

                for (DataPoint dp : dataPoints) {
                    Log.d("GoogleFitImportFragment", "weight: " + dp.getValue(Field.FIELD_WEIGHT).asFloat());
                    addDataPoint(dp);
                }
            }
        });
        r.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                Log.e("GoogleFitImportFragment", "onFailure()", e);
            }
        });
        // Completion fires on both success and failure, so the adapter always receives
        // pendingData, which stays empty if the read failed.
        r.addOnCompleteListener(new OnCompleteListener<DataReadResponse>() {
            @Override
            public void onComplete(Task<DataReadResponse> task) {
                Log.d("GoogleFitImportFragment", "onComplete()");
                Log.d("GoogleFitImportFragment", pendingData.toString());
                adapter.setData(pendingData);
            }
        });
    }

    private void addDataPoint(DataPoint dp) {
        // Points are grouped by the app that first recorded them, so the same day from two apps
        // lands in separate record maps.
        String packageName = dp.getOriginalDataSource().getAppPackageName();
        String dataType = dp.getDataType().getName();

        // Points of any other type keep 0 as their value; requestWeightHistory reads only
        // TYPE_WEIGHT.
        float value = 0f;
        if (dp.getDataType().equals(DataType.TYPE_WEIGHT)) {
            Value v = dp.getValue(Field.FIELD_WEIGHT);
            value = v.asFloat();
        }
        Log.d("addDataPoint", "t:" + dp.getTimestamp(TimeUnit.MILLISECONDS));

        if (pendingData.containsKey(dataType)) {
            Map<String, Map<SimpleDate, Number>> type = (Map<String, Map<SimpleDate, Number>>) pendingData.get(dataType);
            Log.d("GoogleFitImportFragment", "dataType: " + type.toString());
            if (type.containsKey(packageName)) { // existing package name
                Map<SimpleDate, Number> records = type.get(packageName);
                Log.d("GoogleFitImportFragment", "packageName: " + records.toString());
                // The timestamp becomes a day in the device's default time zone, so every point on
                // the same local day shares one key.
                Calendar c = Calendar.getInstance();
                c.setTimeInMillis(dp.getTimestamp(TimeUnit.MILLISECONDS));
                SimpleDate date = SimpleDate.fromCalendar(c);
                // Both branches put, so when a day has several points the one processed last
                // replaces the earlier values.
                if (records.containsKey(date)) { // multiple records per day
                    Log.d("GoogleFitImportFragment", "multipleRecordsPerDay");
                    records.put(date, value);
                } else { // one record per day
                    records.put(date, value);
                }
            } else { // another package name
                Log.d("GoogleFitImportFragment", "diff package name: " + packageName);
                Calendar c = Calendar.getInstance();
                c.setTimeInMillis(dp.getTimestamp(TimeUnit.MILLISECONDS));
                SimpleDate date = SimpleDate.fromCalendar(c);
                Log.d("GoogleFitImportFragment", date.toString());
                // The first point for a new package starts that package's day map.
                Map<SimpleDate, Number> r = new HashMap<SimpleDate, Number>();
                r.put(date, value);
                type.put(packageName, r);
            }
        } else { // another data type
            Calendar c = Calendar.getInstance();
            c.setTimeInMillis(dp.getTimestamp(TimeUnit.MILLISECONDS));
            SimpleDate date = SimpleDate.fromCalendar(c);
            Log.d("GoogleFitImportFragment", date.toString());
            Map<SimpleDate, Number> r = new HashMap<SimpleDate, Number>();
            r.put(date, value);
            // The first point of a new data type creates both the package level and the day level.
            Map<String, Map<SimpleDate, Number>> pn = new HashMap<String, Map<SimpleDate, Number>>();
            pn.put(packageName, r);
            pendingData.put(dataType, pn);
        }
    }

    private String getTypeLabel(String type) {
        // The type is matched against Fit data type names. Any other type gets an empty label, so
        // the messages built from it start with ": ".
        if (DataType.TYPE_WEIGHT.getName().equals(type)) {
            return getString(R.string.weight);
        } else if (HealthDataTypes.TYPE_BODY_TEMPERATURE.getName().equals(type)) {
            return getString(R.string.temperature);
        } else {
            return "";
        }
    }

    private void saveImportedData(String type,
                                  Map<SimpleDate, Number> values) {

        // For each day an existing weight is removed first, so the saved value replaces it instead
        // of sitting beside it.
        for (Map.Entry<SimpleDate, Number> e : values.entrySet()) {
            if (getDataStore().hasWeight(e.getKey())) {
                getDataStore().removeWeight(e.getKey());
            }
            // Fit values are stored as kilograms.
            Weight w = Weight.fromUnit(e.getValue().floatValue(), WeightUnit.KILOGRAM);
            getDataStore().saveWeight(e.getKey(), w);
            Log.d("GoogleFitImportFragment", (e.getKey()).toString());
            Log.d("GoogleFitImportFragment", (e.getValue()).toString());
        }
        // The application is notified once, after the whole loop, rather than once per record.
        getMainApplication().notifyDataChanged();
        String title = getString(R.string.import_health_data).concat(": ").concat(getString(R.string.cloud_success));
        // Example: 12 saved weight records give the weight label, then ": 12 ", then the records
        // word.
        String message = getTypeLabel(type).concat(": ")
                .concat(String.valueOf(values.size())).concat(" ")
                .concat(getString(R.string.account_backuplist_records));
        AlertDialog.Builder builder = new AlertDialog.Builder(GoogleFitImportFragment.this.getContext());
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton(R.string.close, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int whichButton) {
            }
        });
        builder.create();
        builder.show();
    }

}
