/*
 * Edits forecast settings passed in as a DayRecord extra and returns the choice to the caller as
 * an EntryHolder. Click listeners on the standard, advanced and plus check boxes uncheck a
 * competing box on each click. updateVisibility shows the months button and the cycle-length limit
 * only while advanced is checked. The month count is kept in forecastMonths, changed through a
 * single-choice dialog and written into the description texts by updateDescriptions.
 * saveForecastSettings reduces the boxes to one SubscriptionTier and returns it with RESULT_OK,
 * while the up arrow returns RESULT_CANCELED.
 */
package com.dorsanex;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import app.ads.config.StoreType;

import com.prisalor.decimalpicker.DecimalPicker;
import com.dorsanex.model2.SubscriptionTier;
import com.dorsanex.util.MarketUtils;
import com.dorsanex.view.DayBackgroundDrawable;
import com.dorsanex.view.DayRecord;
import com.dorsanex.view.EntryHolder;

public class ForecastSettingActivity extends GenericAppCompatActivity {

	private CheckBox standardCheckBox;
	private CheckBox advancedCheckBox;
	private CheckBox ignoreCycleCheckBox;
	private DecimalPicker cycleLengthPicker;
	private ViewGroup ignoreCycleLayout;
	private Button lastMonthsButton;
	private TextView lastMonthsDescription;
	private TextView additionalFertilityDescription;
	private TextView plusForecastText;
	/**
	 * Starts from the record's id. The dialog only sets it to 12, 9, 6 or 3, and it is substituted
	 * into the description texts.
	 */
	private int forecastMonths;
	private CheckBox plusCheckBox;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Intent intent = getIntent();
	    // The record's fields carry the settings as they stand: hour is the layout resource, day
	    // the title, cycle the current tier, year the cycle-length limit, month the fallback
	    // picker value, and id the month count.
	    DayRecord dayRecord = (DayRecord)intent.getSerializableExtra("params");
		
		// findViewById returns null for views the chosen layout lacks, which the null checks below
		// allow for.
		setContentView(dayRecord.getHour());
		
		Toolbar toolbar = findViewById(R.id.toolbar);
		toolbar.setTitle(dayRecord.getDay());
		setSupportActionBar(toolbar);
		
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		
		standardCheckBox = findViewById(R.id.standard_forecast_checkbox);
		ImageView standardCheckBoxImage = findViewById(R.id.standard_forecast_checkbox_image);
		if (standardCheckBoxImage != null) {
	        // Screens whose smallest width is at least 600dp get the drawable built with the extra
	        // true argument.
	        if (getResources().getConfiguration().smallestScreenWidthDp >= 600) {
	        	standardCheckBoxImage.setBackgroundDrawable(new DayBackgroundDrawable(this, true));
	        } else {
	        	standardCheckBoxImage.setBackgroundDrawable(new DayBackgroundDrawable(this));
	        }
		}
		
		advancedCheckBox = findViewById(R.id.advanced_forecast_checkbox);
		ImageView advancedCheckBoxImage = findViewById(R.id.advanced_forecast_checkbox_image);
		if (advancedCheckBoxImage != null) {
	        if (getResources().getConfiguration().smallestScreenWidthDp >= 600) {
	        	advancedCheckBoxImage.setBackgroundDrawable(new DayBackgroundDrawable(this, true));
	        } else {
	        	advancedCheckBoxImage.setBackgroundDrawable(new DayBackgroundDrawable(this));
	        }
		}
		
		plusCheckBox = findViewById(R.id.plus_forecast_checkbox);
		ignoreCycleCheckBox = findViewById(R.id.ignore_cycle_length_checkbox);
		
		ignoreCycleLayout = findViewById(R.id.ignore_cycle_length_layout);
        cycleLengthPicker = (DecimalPicker) findViewById(R.id.ignore_cycle_decimalpicker);
        // The picker accepts whole numbers from 0 to 1000 in steps of 1.
        cycleLengthPicker.setMinValue(0);
        cycleLengthPicker.setMaxValue(1000);
        cycleLengthPicker.setValue(dayRecord.getYear());
        cycleLengthPicker.setStep(1.0f);
        cycleLengthPicker.setDecimalPlaces(0);
        
        standardCheckBox.setChecked(dayRecord.getCycle() == SubscriptionTier.STANDARD);
	    advancedCheckBox.setChecked(dayRecord.getCycle() == SubscriptionTier.ADVANCED);

        // A year value above zero keeps the limit already set. Otherwise the picker shows the
        // month value, so year 0 with month 28 shows 28.
        if (dayRecord.getYear() > 0) {
            cycleLengthPicker.setValue(dayRecord.getYear());
        } else {
        	cycleLengthPicker.setValue(dayRecord.getMonth());
        }

        // The limit box starts checked only for the advanced tier with a positive limit.
        ignoreCycleCheckBox.setChecked(dayRecord.getCycle() == SubscriptionTier.ADVANCED && dayRecord.getYear() > 0);

        forecastMonths = dayRecord.getId();

        standardCheckBox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// If advanced is also checked it is cleared. Otherwise a checked plus box is
				// cleared, even when this click just unchecked standard.
				if (standardCheckBox.isChecked() && advancedCheckBox.isChecked()) {
					advancedCheckBox.setChecked(false);
				} else if (plusCheckBox != null && plusCheckBox.isChecked()) {
					plusCheckBox.setChecked(false);
				}
				updateVisibility();
			}
		});

        advancedCheckBox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (standardCheckBox.isChecked() && advancedCheckBox.isChecked()) {
					standardCheckBox.setChecked(false);
				} else if (plusCheckBox != null && plusCheckBox.isChecked()) {
					plusCheckBox.setChecked(false);
				}
				// Checking advanced also turns the limit box on, so the picker layout appears by
				// default.
				if (advancedCheckBox.isChecked()) {
					ignoreCycleCheckBox.setChecked(true);
				}
				updateVisibility();
			}
		});
        
        ignoreCycleCheckBox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				updateVisibility();
			}
		});
        
        lastMonthsButton = findViewById(R.id.last_months_button);
        lastMonthsDescription = findViewById(R.id.last_months_description_textview);
        
        additionalFertilityDescription = findViewById(R.id.additional_fertility_days_will_be_added_description_textview);
        
        ImageView plusCheckBoxImage = findViewById(R.id.plus_forecast_checkbox_image);
		if (plusCheckBoxImage != null) {
	        if (getResources().getConfiguration().smallestScreenWidthDp >= 600) {
	        	plusCheckBoxImage.setBackgroundDrawable(new DayBackgroundDrawable(this, true));
	        } else {
	        	plusCheckBoxImage.setBackgroundDrawable(new DayBackgroundDrawable(this));
	        }
		}
		
		plusForecastText = findViewById(R.id.plus_forecast_text);
        
        if (plusCheckBox != null) {
	        plusCheckBox.setChecked(dayRecord.getCycle() == SubscriptionTier.PLUS);
	
	        plusCheckBox.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Clears standard, or advanced only if standard was not checked, so at most
					// one other box is cleared per click.
					if (standardCheckBox.isChecked()) {
						standardCheckBox.setChecked(false);
					} else if (advancedCheckBox.isChecked()) {
						advancedCheckBox.setChecked(false);
					}
					updateVisibility();
				}
			});
        }
        
        // the plus forecast is not offered in some stores
        LinearLayout plusForecastLayout = findViewById(R.id.period_forecast_plus_layout);
        StoreType type = MarketUtils.getMarket(this);
        if (plusForecastLayout != null && (type == StoreType.HUAWEI || type == StoreType.SAMSUNG || type == StoreType.AMAZON)) {
        	plusForecastLayout.setVisibility(View.GONE);
        }
        
        updateDescriptions();
        
        updatePlusDescription();
        
        updateVisibility();
	}
	
	private void updateDescriptions() {
		// The literal "12" in the resource text is replaced by the month count, so 6 months turns
		// "12" into "6"; a text without "12" stays unchanged.
		String advancedForecastDescription = getString(R.string.advanced_forecast_description).replace("12", String.valueOf(forecastMonths));
		lastMonthsButton.setText(advancedForecastDescription);
        lastMonthsDescription.setText(advancedForecastDescription);
        if (additionalFertilityDescription != null) {
	        String additionalFertilityDaysDescription = getString(R.string.additional_fertility_days_will_be_added_description).replace("12", String.valueOf(forecastMonths));
	        additionalFertilityDescription.setText(additionalFertilityDaysDescription);
        }
	}
	
	private void updatePlusDescription() {
        // Without an active subscription the plus text gets extra info and the plus box is
        // disabled, keeping whatever checked state it was loaded with.
        if (plusForecastText != null && !getModel().getUserSettings().isSubscriptionActive()) {
        	plusForecastText.setText(getString(R.string.intelligent_agent_description)
        			.concat(System.getProperty("line.separator"))
        			.concat(getString(R.string.forecast_plus_info1)));
        }
        
        if (plusCheckBox != null && !getModel().getUserSettings().isSubscriptionActive()) {
        	plusCheckBox.setEnabled(false);
        }
	}
	
	private void updateVisibility() {
		// While advanced is checked, the limit box's label and the picker layout follow the limit
		// box's own state.
		if (advancedCheckBox.isChecked()) {
			lastMonthsDescription.setVisibility(View.GONE);
			lastMonthsButton.setVisibility(View.VISIBLE);
			ignoreCycleCheckBox.setVisibility(View.VISIBLE);
			if (ignoreCycleCheckBox.isChecked()) {
				ignoreCycleCheckBox.setText(R.string.ignore_cycles_longer_than);
				ignoreCycleLayout.setVisibility(View.VISIBLE);
			} else {
				ignoreCycleCheckBox.setText(R.string.ignore_unusually_long_cycles);
				ignoreCycleLayout.setVisibility(View.GONE);
			}
		} else {
			// Without advanced, the months button, the limit box and the picker are all hidden,
			// and the plain description is shown instead.
			lastMonthsDescription.setVisibility(View.VISIBLE);
			lastMonthsButton.setVisibility(View.GONE);
			ignoreCycleCheckBox.setVisibility(View.GONE);
			ignoreCycleLayout.setVisibility(View.GONE);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	    //Inflate menu;
		getMenuInflater().inflate(MenuIds.save_menu, menu);
	    return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.action_save) {
			saveForecastSettings();
		}
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public boolean onSupportNavigateUp() {
	    cancelAndFinish();
	    return true;
	}
	
	public void cancelAndFinish() {
		setResult(RESULT_CANCELED);
		finish();
	}
	
	public void saveForecastSettings() {
		EntryHolder holder = new EntryHolder();
		
		// Later checks override earlier ones in the order none, standard, advanced, plus, so
		// advanced and plus both checked returns PLUS. The limit is only put in the holder for
		// advanced with the limit box checked.
		SubscriptionTier forecastType = SubscriptionTier.NONE;
		
		if (standardCheckBox.isChecked()) {
			forecastType = SubscriptionTier.STANDARD;
		}
		
		if (advancedCheckBox.isChecked()) {
			forecastType = SubscriptionTier.ADVANCED;
			if (ignoreCycleCheckBox.isChecked()) {
				holder.setTotal(cycleLengthPicker.getIntValue());
			}
		}
		
		if (plusCheckBox != null && plusCheckBox.isChecked()) {
			forecastType = SubscriptionTier.PLUS;
		}

		holder.setItem(forecastType);
		// The month count is returned whatever tier is chosen.
		holder.setIndex(forecastMonths);
		
		Intent resultIntent = new Intent();
		resultIntent.putExtra("result_value", holder);
		setResult(RESULT_OK, resultIntent);
		finish();
	}
	
	public void changePeriodForecastLastMonths(View view) {
		// The options run 12, 9, 6, 3. A stored count not in this list leaves index at -1, so no
		// item is preselected.
		final int[] months = new int[] { 12, 9, 6, 3 };
		String title = getString(R.string.advanced_forecast_description);
		String[] monthsString = new String[4];
		int index = -1;
		for (int i = 0; i < 4; i++) {
			monthsString[i] = title.replace("12", String.valueOf(months[i]));
			if (forecastMonths == months[i]) {
				index = i;
			}
		}
		
		ContextThemeWrapper ctw = new ContextThemeWrapper(this, StyleIds.AlertDialogSmallTextTheme);
		AlertDialog.Builder builder = new AlertDialog.Builder(ctw);
		
        builder.setTitle(getString(R.string.average_cycle_length));
        
        builder.setSingleChoiceItems(monthsString, index, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
            	// which indexes the months array, because the labels were built in the same order.
            	forecastMonths = months[which];
            	
            	updateDescriptions();
            	
                dialog.dismiss();
            }

        });
        
        builder.show();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Visibility is reapplied on each resume so it matches the check boxes' current states.
		updateVisibility();
	}
	
}
