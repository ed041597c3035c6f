/*
 * Imports up to one year of weight history from the Google Fit history client and lets the user
 * copy a chosen group of records into the app's weight data. When the last signed-in account
 * already has weight read and write access, each returned data point is filed into importedData,
 * which nests maps from type name to source package to local day to value. Once the read task
 * completes, the whole map goes to the list adapter. Tapping a row takes that row's day-to-value
 * records and asks for confirmation. saveImportedData then writes each day's weight, replacing any
 * weight already stored for that day.
 */
package com.dorsanex;

import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.fitness.Fitness;
import com.google.android.gms.fitness.FitnessOptions;
import com.google.android.gms.fitness.data.DataPoint;
import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.fitness.data.Field;
import com.google.android.gms.fitness.request.DataReadRequest;
import com.google.android.gms.fitness.result.DataReadResponse;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.dorsanex.adapter.GoogleImportListAdapter;
import com.dorsanex.model2.SimpleDate;
import com.dorsanex.model2.Weight;
import com.dorsanex.model2.WeightUnit;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.concurrent.TimeUnit;

public class GoogleFitImportActivity extends GenericAppCompatActivity {

  private GoogleImportListAdapter adapter;
  private ListView importList;
  /**
   * Top level is keyed by data type name. Each value is a Map<String, Map<SimpleDate, Number>>
   * keyed by source package, so every read must cast. The read callbacks fill it, and the adapter
   * and click handler read it.
   */
  private Map<String, Object> importedData;
  private TextView emptyView;

  /**
   * Files one data point under importedData as type name, then source package name, then local
   * calendar day. Only points whose data type equals DataType.TYPE_WEIGHT carry a value; any other type is
   * stored as 0.
   */
  private void addDataPoint(DataPoint dataPoint) {
    // Points are grouped by the app that first recorded them, so the same day from two apps is
    // kept as two separate entries.
    String packageName = dataPoint.getOriginalDataSource().getAppPackageName();
    String type = dataPoint.getDataType().getName();
    float data = 0f;
    if (dataPoint.getDataType().equals(DataType.TYPE_WEIGHT)) {
      data = dataPoint.getValue(Field.FIELD_WEIGHT).asFloat();
    }
    Log.d("addDataPoint", "t:" + dataPoint.getTimestamp(TimeUnit.MILLISECONDS));
    if (importedData.containsKey(type)) {
      Map<String, Map<SimpleDate, Number>> dataType = (Map<String, Map<SimpleDate, Number>>) importedData.get(type);
      Log.d("GoogleFitImportActivity", "dataType: " + dataType.toString());
      if (dataType.containsKey(packageName)) {
        Map<SimpleDate, Number> packageName2 = dataType.get(packageName);
        Log.d("GoogleFitImportActivity", "packageName: " + packageName2.toString());
        // The day comes from the default-time-zone Calendar, so two points on the same local day
        // map to the same SimpleDate key.
        final Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(dataPoint.getTimestamp(TimeUnit.MILLISECONDS));
        SimpleDate date = SimpleDate.fromCalendar(calendar);
        // Both branches put the value, so a later point for the same day replaces the earlier one.
        // The value kept is the last one in response order.
        if (packageName2.containsKey(date)) {
          Log.d("GoogleFitImportActivity", "multipleRecordsPerDay");
          packageName2.put(date, data);
        } else {
          packageName2.put(date, data);
        }
      } else {
        Log.d("GoogleFitImportActivity", "diff package name: " + packageName);
        final Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(dataPoint.getTimestamp(TimeUnit.MILLISECONDS));
        SimpleDate date = SimpleDate.fromCalendar(calendar);
        Log.d("GoogleFitImportActivity", date.toString());
        // This package has not been seen yet for this type, so a fresh day map is started with
        // this point.
        Map<SimpleDate, Number> packageData = new HashMap<>();
        packageData.put(date, data);
        dataType.put(packageName, packageData);
      }
    } else {
      final Calendar calendar = Calendar.getInstance();
      calendar.setTimeInMillis(dataPoint.getTimestamp(TimeUnit.MILLISECONDS));
      SimpleDate date = SimpleDate.fromCalendar(calendar);
      Log.d("GoogleFitImportActivity", date.toString());
      Map<SimpleDate, Number> packageData = new HashMap<>();
      packageData.put(date, data);
      // This is the first point of this type: it builds both the package level and the day level
      // and files them under the type name.
      Map<String, Map<SimpleDate, Number>> dataType = new HashMap<>();
      dataType.put(packageName, packageData);
      importedData.put(type, dataType);
    }
  }

  private void readHealthData() {
    // The window runs from now back one calendar year. For example, a read made at noon covers
    // everything from noon on the same date one year earlier up to that moment.
    final Calendar cal = Calendar.getInstance();
    cal.setTime(new Date());
    long endTime = cal.getTimeInMillis();
    cal.add(Calendar.YEAR, -1);
    long startTime = cal.getTimeInMillis();
    final DataReadRequest.Builder builder = new DataReadRequest.Builder();
    builder.read(DataType.TYPE_WEIGHT);
    builder.setTimeRange(startTime, endTime, TimeUnit.MILLISECONDS);
    DataReadRequest readRequest = builder.build();
    // The read is made with the last signed-in account, the same account whose permissions
    // requestFitPermissions checked before calling here.
    Task<DataReadResponse> response = Fitness.getHistoryClient(
        this,
        GoogleSignIn.getLastSignedInAccount(this))
        .readData(readRequest);
    response.addOnSuccessListener(
        new OnSuccessListener<DataReadResponse>() {
          @Override
          public void onSuccess(DataReadResponse dataReadResponse) {
            Log.e("GoogleFitImportActivity", "onSuccess()");
            // Only the data set for DataType.TYPE_WEIGHT is read. Points of other types in the response are
            // never added.
            List<DataPoint> dataPoints = dataReadResponse.getDataSet(DataType.TYPE_WEIGHT).getDataPoints();
            Log.d("GoogleFitImportActivity", "size: " + dataPoints.size());
            for (Iterator<DataPoint> it = dataPoints.iterator(); it.hasNext(); ) {
              DataPoint dataPoint = it.next();
              Log.d("GoogleFitImportActivity", "weight: " + dataPoint.getValue(Field.FIELD_WEIGHT).asFloat());
              addDataPoint(dataPoint);
            }
          }
        }
    );
    response.addOnFailureListener(
        new OnFailureListener() {
          @Override
          public void onFailure(Exception e) {
            Log.e("GoogleFitImportActivity", "onFailure()", e);
          }
        }
    );

    // The complete listener runs whether the task succeeded or failed. So the adapter is given
    // importedData even after a failure, and an empty map leaves the empty view showing.
    response.addOnCompleteListener(new OnCompleteListener<DataReadResponse>() {
      @Override
      public void onComplete(Task<DataReadResponse> task) {
        Log.d("GoogleFitImportActivity", "onComplete()");
        Log.d("GoogleFitImportActivity", importedData.toString());
        adapter.setData(importedData);
      }
    });
  }

  /**
   * Turns a Fitness data type name into a label for the dialogs. Body temperature has a label even
   * though only weight is read. Any other name gives an empty string, so the message then begins
   * with ": ".
   */
  private String getTypeLabel(String type) {
    if (DataType.TYPE_WEIGHT.getName().equals(type)) {
      return getString(R.string.weight);
    } else if (com.google.android.gms.fitness.data.HealthDataTypes.TYPE_BODY_TEMPERATURE.getName().equals(type)) {
      return getString(R.string.temperature);
    } else {
      return "";
    }
  }

  /**
   * Writes every entry as that day's weight. The type argument only chooses the label in the
   * summary dialog.
   */
  private void saveImportedData(String type, Map<SimpleDate, Number> data) {
    for (Entry<SimpleDate, Number> entry : data.entrySet()) {
      // An existing weight for the day is removed before the new one is saved, so the import
      // always overwrites rather than keeping both.
      if (getModel().hasWeight(entry.getKey())) {
          getModel().removeWeight(entry.getKey());
      }

      // The raw Number is treated as kilograms and converted into a Weight with that unit.
      Weight weight = Weight.fromUnit(entry.getValue().floatValue(), WeightUnit.KILOGRAM);
      getModel().saveWeight(entry.getKey(), weight);
      Log.d("GoogleFitImportActivity", entry.getKey().toString());
      Log.d("GoogleFitImportActivity", entry.getValue().toString());
    }

    // Change listeners are notified once, after all entries have been written, not once per
    // record.
    getMainApplication().notifyDataChanged();

    final String title = getString(R.string.import_health_data) + ": " + getString(R.string.cloud_success);
    // The count is the number of days in the map. For example, three days give the weight label,
    // then ": 3 ", then the records string.
    final String message = getTypeLabel(type) + ": " + data.size() + " " + getString(R.string.account_backuplist_records);
    AlertDialog.Builder builder = new AlertDialog.Builder(this);
    builder.setTitle(title);
    builder.setMessage(message);
    builder.setPositiveButton(R.string.close, new android.content.DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
      }
    });
    builder.create();
    builder.show();
  }

  /**
   * Data is read only when the last signed-in account already holds both read and write access for
   * DataType.TYPE_WEIGHT. Otherwise nothing is requested here, and the list keeps showing the empty view.
   */
  private void requestFitPermissions() {
    FitnessOptions.Builder builder = FitnessOptions.builder();
    builder.addDataType(DataType.TYPE_WEIGHT, FitnessOptions.ACCESS_READ);
    builder.addDataType(DataType.TYPE_WEIGHT, FitnessOptions.ACCESS_WRITE);
    FitnessOptions fitnessOptions = builder.build();

    if (GoogleSignIn.hasPermissions(GoogleSignIn.getLastSignedInAccount(this), fitnessOptions)) {
      // fit permissions pre-authorised
      readHealthData();
    }


  }

  @Override
  public boolean onSupportNavigateUp() {
    goBack();
    return true;
  }

  public void goBack() {
    finish();
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.google_fit_import);

    Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
    toolbar.setTitle(R.string.import_health_data);
    setSupportActionBar(toolbar);
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);

    // The map must exist before requestFitPermissions at the end of onCreate, because the read
    // callbacks it may start write into it.
    importedData = new HashMap<>();

    // set adapter to list view
    importList = (ListView) findViewById(R.id.import_list_view);
    adapter = new GoogleImportListAdapter(this);
    importList.setAdapter(adapter);
    emptyView = (TextView) findViewById(android.R.id.empty);

    importList.setEmptyView(emptyView);

    // onclick listener
    importList.setOnItemClickListener(
        new AdapterView.OnItemClickListener() {
          @Override
          public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
            // A row's item is a map from package name to day records. The loop below leaves
            // records holding the value of the last entry iterated, or an empty map if there are
            // no entries.
            final Map<String, Map<SimpleDate, Number>> dataLine = (Map<String, Map<SimpleDate, Number>>) adapter.getItem(position);
            Map<SimpleDate, Number> records = new HashMap<>();
            for (Entry<String, Map<SimpleDate, Number>> entry : dataLine.entrySet()) {
              records = entry.getValue();
            }
            // type
            final String type = adapter.getSectionAt(position);

            // message
            final String message = getTypeLabel(type) + ": " + records.size() + " " + getString(R.string.account_backuplist_records)
                + System.getProperty("line.separator")
                + getString(R.string.restore_warning);

            // create dialog
            AlertDialog.Builder builder = new AlertDialog.Builder(GoogleFitImportActivity.this);
            builder.setTitle(R.string.import_health_data);
            builder.setMessage(message);
            // A final copy is needed so the anonymous positive-button listener can capture the
            // records.
            final Map<SimpleDate, Number> finalData = records;
            builder.setPositiveButton(R.string.yes, new android.content.DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialog, int which) {
                // Data is saved only on the positive button. The neutral cancel button's listener
                // does nothing, and the dialog simply closes.
                saveImportedData(type, finalData);
              }
            });
            builder.setNeutralButton(R.string.cancel, new android.content.DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialog, int which) {
              }
            });
            builder.create();
            builder.show();
          }
        });

    // request pre-authorisation
    requestFitPermissions();
  }

}
