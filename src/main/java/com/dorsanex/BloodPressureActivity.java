/*
 * Edits one day's blood pressure entry: systolic, diastolic and pulse. The day comes from the
 * integer "date" extra via SimpleDate.fromKey. The three pickers start from the stored entry for
 * that day, or from the model's default when there is none. Saving and confirmed deletion both
 * finish with RESULT_OK; Up navigation finishes with RESULT_CANCELED. The menu hides the remove
 * action when the day has no entry.
 */
package com.dorsanex;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.prisalor.decimalpicker.DecimalPicker;
import com.dorsanex.model.CalendarModel;
import com.dorsanex.model2.BloodPressureValues;
import com.dorsanex.model2.SimpleDate;

public class BloodPressureActivity extends GenericAppCompatActivity {
  
  private DecimalPicker systolicPicker;
  private DecimalPicker diastolicPicker;
  private DecimalPicker pulsePicker;
  private SimpleDate entryDate;

  @Override
  public boolean onSupportNavigateUp() {
    cancel();
    return true;
  }

  public void cancel() {
    setResult(RESULT_CANCELED);
    finish();
  }
  
  /**
   * Asks for confirmation first; "no" only closes the dialog. "yes" removes the entry if one
   * exists and returns RESULT_OK even when nothing was removed.
   */
  public void deleteEntry() {
    AlertDialog.Builder builder = new AlertDialog.Builder(this);
    
    builder.setMessage(R.string.delete_entry_warning);
    builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
      
      public void onClick(DialogInterface dialog, int which) {
        CalendarModel model = getModel();
        if(model.hasBloodPressure(entryDate)) {
          model.removeBloodPressure(entryDate);
        }
        setResult(RESULT_OK, new Intent());
        finish();
      }
    });
    builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
      
      public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
      }
    });
    
    builder.show();
  }

  /**
   * Any existing entry for the date is removed before the new value is saved, so saving replaces
   * rather than adds. The picker values are cast to int, which drops any fraction.
   */
  public void saveParameter() {
    CalendarModel model = getModel();
    if(model.hasBloodPressure(entryDate)) {
      model.removeBloodPressure(entryDate);
    }
    
    // The constructor order (systolic, diastolic, pulse) matches getFirst, getSecond and getThird
    // used when loading in onCreate.
    BloodPressureValues value = new BloodPressureValues((int)systolicPicker.getValue(), (int)diastolicPicker.getValue(), (int)pulsePicker.getValue());

    model.saveBloodPressure(entryDate, value);
 
    setResult(RESULT_OK);
    finish();

  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.blood_pressure);
    Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
    toolbar.setTitle(R.string.blood_pressure);
    setSupportActionBar(toolbar);
    ActionBar ab = getSupportActionBar();
    ab.setDisplayHomeAsUpEnabled(true);
    
    systolicPicker = (DecimalPicker) findViewById(R.id.systolic_editview);
    // All three pickers take whole numbers from 0 to 200 in steps of 1.
    systolicPicker.setMinValue(0);
    systolicPicker.setMaxValue(200);
    systolicPicker.setStep(1.0F);
    systolicPicker.setDecimalPlaces(0);

    diastolicPicker = (DecimalPicker) findViewById(R.id.diastolic_editview);
    diastolicPicker.setMinValue(0);
    diastolicPicker.setMaxValue(200);
    diastolicPicker.setStep(1.0F);
    diastolicPicker.setDecimalPlaces(0);
    
    pulsePicker = (DecimalPicker) findViewById(R.id.pulse_editview);
    pulsePicker.setMinValue(0);
    pulsePicker.setMaxValue(200);
    pulsePicker.setStep(1.0F);
    pulsePicker.setDecimalPlaces(0);
    
    entryDate = SimpleDate.fromKey((Integer) getIntent().getSerializableExtra("date"));
    
    BloodPressureValues parameter;
    // With no stored entry, the pickers show the model's default values.
    if(getModel().hasBloodPressure(entryDate)) {
      parameter =  getModel().getBloodPressureValue(entryDate);
    } else {
      parameter = getModel().getBloodPressureDefault();
    }
    systolicPicker.setValue(parameter.getFirst());
    diastolicPicker.setValue(parameter.getSecond());
    pulsePicker.setValue(parameter.getThird());
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    getMenuInflater().inflate(MenuIds.edit_parameter, menu);
    // The remove group is hidden only when there is no entry for the date. entryDate is already
    // set in onCreate by the time the menu is built.
    if(!getModel().hasBloodPressure(entryDate)) {
      menu.setGroupVisible(R.id.group_remove_parameter, false);
    }
    return true;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    int id = item.getItemId();

    if(id == R.id.action_save_parameter) {
      saveParameter();
    } else if(id == R.id.action_remove_parameter) {
      deleteEntry();
    }

    // Every item, including the two handled above, is also passed on to the superclass.
    return super.onOptionsItemSelected(item);
  }
}
