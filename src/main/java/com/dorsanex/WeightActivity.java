/*
 * Lets the user enter, convert or delete the body weight recorded for one calendar date, which
 * arrives as an integer key in the "date" extra. onCreate loads that date's weight, or the latest
 * one, takes the unit from it and shows the value in two DecimalPickers. In stone mode the major
 * picker holds stones and the minor picker pounds; otherwise only the major picker is used, with
 * one decimal. readWeight and displayWeight convert between the pickers and a float in the current
 * unit, and the radio buttons re-express the shown value when the unit changes. Saving or removing
 * updates the CalendarModel and Google Fit, then finishes with RESULT_OK.
 */
package com.dorsanex;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import core.shared.ads.NativeAdHelper;
import com.prisalor.decimalpicker.DecimalPicker;
import com.dorsanex.info.WeightUnitFormatter;
import com.dorsanex.model.CalendarModel;
import com.dorsanex.model.GoogleFitModule;
import com.dorsanex.model2.SimpleDate;
import com.dorsanex.model2.StonesAndPounds;
import com.dorsanex.model2.Weight;
import com.dorsanex.model2.WeightUnit;

public class WeightActivity extends GenericAppCompatActivity
{
  /**
   * Set once in onCreate. Saving, removing and the visibility of the remove menu group all key on
   * this date.
   */
  private SimpleDate selectedDate;

  private TextView dummyScaleView;

  private DecimalPicker majorPicker;

  private TextView majorScaleText;

  private DecimalPicker minorPicker;

  private TextView minorScaleText;

  /**
   * Both readWeight and displayWeight interpret picker values in this unit. It must therefore
   * change together with a view refresh, as the unit listener does.
   */
  private WeightUnit unit;

  private RadioButton kilogramButton;

  private RadioButton poundButton;

  private RadioButton stoneButton;
  
  public WeightActivity()
  {
  }

  /**
   * Adds delta in the current unit, so 72.4 kg becomes 73.4 kg through plus1. The plus/minus
   * buttons that call it are hidden in stone mode.
   */
  private void adjustWeight(final float delta)
  {
	float value = readWeight();
    displayWeight(value + delta);
  }

  private float readWeight()
  {
    // In stone mode both pickers hold whole numbers, the second limited to 0–13, and StonesAndPounds
    // combines them into one value.
    if (this.unit == WeightUnit.STONE)
    {
	  return new StonesAndPounds((int)this.majorPicker.getValue(), (int)this.minorPicker.getValue()).getTotalStones();
    }
    else
    {
	  return this.majorPicker.getValue();
    }
  }

  /**
   * Must run before displayWeight after a unit change, so the major picker has the right step and
   * precision when the value is set. That is whole stones with step 1, or one decimal with step
   * 0.1 for other units.
   */
  private void updateUnitViews()
  {
    if (this.unit == WeightUnit.STONE)
    {
      this.majorPicker.setStep(1.0f);
      this.majorPicker.setDecimalPlaces(0);
      this.minorPicker.setVisibility(View.VISIBLE);
      this.minorScaleText.setVisibility(View.VISIBLE);
      findViewById(R.id.plus_minus_layout).setVisibility(View.GONE);
    }
    else
    {
      this.majorPicker.setStep(0.1f);
      this.majorPicker.setDecimalPlaces(1);
      this.minorPicker.setVisibility(View.GONE);
      this.minorScaleText.setVisibility(View.GONE);
      findViewById(R.id.plus_minus_layout).setVisibility(View.VISIBLE);
    }
    // The dummy label is INVISIBLE rather than GONE, so it takes the same text and keeps its
    // layout space without being seen.
    WeightUnitFormatter formatter = new WeightUnitFormatter(this);
    this.majorScaleText.setText(formatter.format(this.unit));
    this.dummyScaleView.setText(formatter.format(this.unit));    
  }

  /**
   * Stone values are split into whole stones and remaining pounds. Other units reset the minor
   * picker to 0 because it is hidden and readWeight ignores it.
   */
  private void displayWeight(float weight)
  {
    if (this.unit == WeightUnit.STONE)
    {
      StonesAndPounds stonesAndPounds = new StonesAndPounds(weight);
      this.majorPicker.setValue(stonesAndPounds.getStones());
      this.minorPicker.setValue(stonesAndPounds.getPounds());
    }
    else
    {
      this.majorPicker.setValue(weight);
      this.minorPicker.setValue(0.0f);
    }
  }

  /** {@inheritDoc} */
  @Override
  public boolean onSupportNavigateUp()
  {
    // The up arrow cancels without saving.
    cancel();
    return true;
  }

  /**
   * Closes the activity.
   */
  public void cancel()
  {
    setResult(Activity.RESULT_CANCELED);
    finish();
  }

  /**
   * Shows dialog to confirm deletion.
   */
  public void confirmRemove()
  {
    androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
    builder.setMessage(R.string.delete_entry_warning);
    builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener()
    {
      @Override
      public void onClick(DialogInterface dialog, int whichButton)
      {
        CalendarModel model = getModel();
        // Google Fit is asked to delete only when a stored entry existed, but the activity
        // finishes with RESULT_OK either way.
        if (model.hasWeight(selectedDate))
        {
          model.removeWeight(selectedDate);
          new GoogleFitModule(WeightActivity.this).deleteWeightFromGoogleFit(selectedDate);
        }
        setResult(Activity.RESULT_OK, new Intent());
        finish();
      }
    });
    builder.setNeutralButton(R.string.no, new DialogInterface.OnClickListener()
    {
      @Override
      public void onClick(DialogInterface dialog, int whichButton)
      {
        dialog.dismiss();
      }
    });
    builder.show();
  }

  /**
   * Saves the entry.
   */
  public void saveWeight()
  {
	CalendarModel model = getModel();
	// The value is tagged with the unit selected at save time, so 160.0 with POUND is stored as
	// pounds, not converted to a fixed unit.
	Weight weight = Weight.fromUnit(readWeight(), unit);
    if (model.hasWeight(selectedDate))
    {
      model.removeWeight(selectedDate);
    }
    model.saveWeight(selectedDate, weight);
    new GoogleFitModule(this).saveWeightToGoogleFit(selectedDate, weight);
    setResult(Activity.RESULT_OK);
    finish();
  }

  /**
   * Decrements weight.
   */ 
  public void minus1(View view)
  {
    adjustWeight(-1);
  }

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.weight);
    Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
    toolbar.setTitle(R.string.weight);
    setSupportActionBar(toolbar);
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);

	dummyScaleView = (TextView)findViewById(R.id.dummy_weightscale_textview);
	dummyScaleView.setVisibility(View.INVISIBLE);
	majorPicker = (DecimalPicker)findViewById(R.id.major_weight_editview);
	majorPicker.setMinValue(0);
	majorPicker.setMaxValue(999);
	majorPicker.setStep(0.1f);
	majorPicker.setDecimalPlaces(1);
	majorScaleText = (TextView)findViewById(R.id.major_weightscale_textview);
	minorPicker = (DecimalPicker)findViewById(R.id.minor_weight_editview);
	// The 0–13 range holds the pounds left after whole stones, since a stone is 14 pounds. The
	// major range of 0–999 serves every unit.
	minorPicker.setMinValue(0);
	minorPicker.setMaxValue(13);
	minorPicker.setStep(1);
	minorPicker.setDecimalPlaces(0);
	minorScaleText = (TextView)findViewById(R.id.minor_weightscale_textview);
	this.kilogramButton = (RadioButton) findViewById(R.id.kilogram_radiobutton);
	this.poundButton = (RadioButton) findViewById(R.id.pound_radiobutton);
	this.stoneButton = (RadioButton) findViewById(R.id.stone_radiobutton);

    // The extra must be present as an Integer key, which SimpleDate.fromKey turns back into the
    // date used everywhere else here.
    selectedDate = SimpleDate.fromKey((Integer)getIntent().getSerializableExtra(
       "date"));
    // With no entry for this date, the pickers start from the value getLatestWeight returns, in
    // its own unit.
    Weight weight = getModel().getWeightValue(selectedDate);
    if (weight == null)
    {
      weight = getModel().getLatestWeight();
    }
    // The screen opens in the unit of the loaded entry, or of the latest one when the date has
    // none.
    this.unit = weight.getUnit();
	updateUnitViews();
	displayWeight(weight.getValue());
    // The buttons are checked before the listener below is attached, so this initial selection
    // runs no conversion.
    if (this.unit == WeightUnit.KILOGRAM)
    {
    	this.kilogramButton.setChecked(true);
    }
    else if (this.unit == WeightUnit.POUND)
    {
    	this.poundButton.setChecked(true);
    }
    else if (this.unit == WeightUnit.STONE)
    {
    	this.stoneButton.setChecked(true);
    }

    // Each callback ignores which button fired and its isChecked value. It reads the shown value
    // in the current unit and converts it to the first checked unit, in kilogram, pound, stone
    // order. For example, switching from kilograms to pounds reads 70.0 as kilograms and
    // redisplays it in pounds.
    class UnitChangeListener implements RadioButton.OnCheckedChangeListener
    {
      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
      {
        Weight weight = Weight.fromUnit(readWeight(), unit);
    	if (kilogramButton.isChecked())
        {
    	  weight = weight.convertTo(WeightUnit.KILOGRAM);
        }
        else if (poundButton.isChecked())
        {
          weight = weight.convertTo(WeightUnit.POUND);
        }
        else if (stoneButton.isChecked())
        {
        	weight = weight.convertTo(WeightUnit.STONE);
        }
        // unit is updated before the two calls below so both work in the new unit. If no button is
        // checked, the weight keeps its old unit.
        unit = weight.getUnit();
      	updateUnitViews();
      	displayWeight(weight.getValue());
      }
    }

    UnitChangeListener listener = new UnitChangeListener();
    this.kilogramButton.setOnCheckedChangeListener(listener);
    this.poundButton.setOnCheckedChangeListener(listener);
    this.stoneButton.setOnCheckedChangeListener(listener);

    // A missing extra counts as true, so ads appear unless the caller passes showAd=false.
    boolean showAd = getIntent().getBooleanExtra("showAd", true);
    if (showAd)
    {
      showAds(getString(R.string.admob_banner_unit_id),
              getString(R.string.fb_banner_all_tabs_unit_id),
              getString(R.string.fb_native_all_id), true, getString(R.string.admob_native_advanced),
              NativeAdHelper.AdSize.LARGE);
    }
    else
    {
      hideAdViews();
    }
  }
  
  /** {@inheritDoc} */
  @Override
  public boolean onCreateOptionsMenu(Menu menu)
  {
    MenuInflater inflater = getMenuInflater();
    inflater.inflate(MenuIds.edit_parameter, menu);

    // selectedDate is already set here because onCreate runs before the options menu is built.
    if (!getModel().hasWeight(selectedDate))
    {
        menu.setGroupVisible(R.id.group_remove_parameter, false);
    }

    return true;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item)
  {
    final int itemId = item.getItemId();
    if (itemId == R.id.action_save_parameter)
    {
      saveWeight();
    }
    else if (itemId == R.id.action_remove_parameter)
    {
      confirmRemove();
    }
    // Both branches still reach the superclass handler after save or removal has been started.
    return super.onOptionsItemSelected(item);
  }

  /**
   * Increments weight.
   */
  public void plus1(View view)
  {
    adjustWeight(1);
  }
}
