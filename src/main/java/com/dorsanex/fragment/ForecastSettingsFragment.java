/*
 * Edits the period forecast settings. The host passes a DayRecord as params, and its layout id,
 * title, tier, month count and cycle limit fill in three tier checkboxes, a cycle-length picker
 * and a month-count dialog. onAttach must find a ForecastSettingListener in the host context,
 * because saveSettings packs the choices into an EntryHolder, hands them back through it and then
 * pops the back stack. The click handlers stop the tier boxes from being checked together and call
 * updateVisibility. That method shows the month button and the cycle-limit controls only for the
 * advanced tier. forecastMonths is the only setting held outside a view; the months dialog changes
 * it, and both the descriptions and the saved result read it.
 */
package com.dorsanex.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.prisalor.decimalpicker.DecimalPicker;
import com.dorsanex.R;
import com.dorsanex.MenuIds;
import com.dorsanex.StyleIds;
import com.dorsanex.model2.SubscriptionTier;
import com.dorsanex.util.MarketUtils;
import com.dorsanex.view.DayBackgroundDrawable;
import com.dorsanex.view.DayRecord;
import com.dorsanex.view.EntryHolder;

import app.ads.config.StoreType;

public class ForecastSettingsFragment extends GenericFragment {

  private CheckBox standardCheckBox;
  private CheckBox advancedCheckBox;
  private CheckBox plusCheckBox;
  private TextView plusDescription;
  private CheckBox ignoreCycleCheckBox;
  /**
   * Whole-number cycle length, read only when both the advanced tier and the ignore box are
   * checked.
   */
  private DecimalPicker cycleLengthPicker;
  private ViewGroup ignoreCycleLayout;
  /**
   * Params cast in onCreateView; onViewCreated reads the layout id, title and every initial value
   * from it.
   */
  private DayRecord screenConfig;
  private String inputTag;
  /**
   * Forecast window in months, seeded from screenConfig.getId() and replaced only by the months
   * dialog.
   */
  private int forecastMonths;
  /**
   * Set in onAttach from the host context; saveSettings reports through it.
   */
  private ForecastSettingListener listener;
  private Button lastMonthsButton;
  private TextView lastMonthsDescription;
  /**
   * May be null because the layout id comes from the params, so updateDescriptions checks it
   * before use.
   */
  private TextView fertilityDaysDescription;

  private void updateDescriptions() {
    // Every "12" in the string resource becomes the current month count; with forecastMonths = 6
    // the text shows 6 instead. The same text goes on the button and on the static description,
    // and updateVisibility decides which one is shown.
    final String description = getString(R.string.advanced_forecast_description).replace("12", String.valueOf(forecastMonths));
    lastMonthsButton.setText(description);
    lastMonthsDescription.setText(description);
    if (fertilityDaysDescription != null) {
      final String fertilityDaysDescriptionString = getString(R.string.additional_fertility_days_will_be_added_description).replace("12", String.valueOf(forecastMonths));
      fertilityDaysDescription.setText(fertilityDaysDescriptionString);
    }
  }

  private void updatePlusState() {
    // When no subscription is active, the plus description gets the info text on a new line and
    // the plus box is disabled. Both views are optional in the layout.
    if (plusDescription != null && !getDataStore().getUserSettings().isSubscriptionActive()) {
      plusDescription.setText(getString(R.string.intelligent_agent_description).concat(System.getProperty("line.separator")).concat(getString(R.string.forecast_plus_info1)));
    }
    if (plusCheckBox != null && !getDataStore().getUserSettings().isSubscriptionActive()) {
      plusCheckBox.setEnabled(false);
    }
  }

  private void updateVisibility() {
    // Only the advanced tier shows the month button and the ignore box. Any other state shows the
    // fixed description and hides both cycle-limit controls.
    if (advancedCheckBox.isChecked()) {
      lastMonthsDescription.setVisibility(View.GONE);
      lastMonthsButton.setVisibility(View.VISIBLE);
      ignoreCycleCheckBox.setVisibility(View.VISIBLE);
      // The cycle-limit row opens only when the ignore box is checked, and the box label changes
      // to match.
      if (ignoreCycleCheckBox.isChecked()) {
        ignoreCycleCheckBox.setText(R.string.ignore_cycles_longer_than);
        ignoreCycleLayout.setVisibility(View.VISIBLE);
      } else {
        ignoreCycleCheckBox.setText(R.string.ignore_unusually_long_cycles);
        ignoreCycleLayout.setVisibility(View.GONE);
      }
    } else {
      lastMonthsDescription.setVisibility(View.VISIBLE);
      lastMonthsButton.setVisibility(View.GONE);
      ignoreCycleCheckBox.setVisibility(View.GONE);
      ignoreCycleLayout.setVisibility(View.GONE);
    }
  }

  public void saveSettings() {
    final EntryHolder config = new EntryHolder();

    // Later checks win, so the order sets priority PLUS > ADVANCED > STANDARD > NONE. For example,
    // if standard and plus are both checked, PLUS is saved.
    SubscriptionTier forecastSetting = SubscriptionTier.NONE;
    if (standardCheckBox.isChecked()) {
      forecastSetting = SubscriptionTier.STANDARD;
    }
    if (advancedCheckBox.isChecked()) {
      forecastSetting = SubscriptionTier.ADVANCED;
      if (ignoreCycleCheckBox.isChecked()) {
        // Total is set only for advanced with the ignore box checked; in every other case the
        // EntryHolder keeps whatever total it was built with.
        config.setTotal(cycleLengthPicker.getIntValue());
      }
    }
    if (plusCheckBox != null && plusCheckBox.isChecked()) {
      forecastSetting = SubscriptionTier.PLUS;
    }
    config.setItem(forecastSetting);

    // Index carries the month count, whether or not the advanced tier is chosen.
    config.setIndex(forecastMonths);

    listener.saveForecastSettings(config, inputTag);
    // Pops right after the listener returns, so the listener must copy whatever it needs from the
    // holder.
    popBackStack();
  }

  public void changePeriodForecastLastMonths(View view) {
    // The dialog rows follow this array, so the position that onClick gets maps straight back to a
    // month count.
    final int[] months = { 12, 9, 6, 3 };

    final String description = getString(R.string.advanced_forecast_description);

    // Wraps the fragment context in the small-text dialog style before building the dialog.
    final Context themedContext = new ContextThemeWrapper(getContext(), StyleIds.AlertDialogSmallTextTheme);
    final AlertDialog.Builder builder = new AlertDialog.Builder(themedContext);
    builder.setTitle(getString(R.string.average_cycle_length));

    final String[] descriptions = new String[4];
    // Stays -1 when forecastMonths is not 12, 9, 6 or 3, so the dialog opens with no row
    // preselected. For example, forecastMonths = 6 selects row 2.
    int selectedId = -1;
    for (int index = 0; index < descriptions.length; index++) {
      descriptions[index] = description.replace("12", String.valueOf(months[index]));
      if (forecastMonths == months[index]) {
        selectedId = index;
      }
    }

    builder.setSingleChoiceItems(descriptions, selectedId, new DialogInterface.OnClickListener() {

      @Override
      public void onClick(DialogInterface dialog, int which) {
        // Only changes the in-memory value and the text; nothing is saved until saveSettings runs.
        forecastMonths = months[which];
        updateDescriptions();
        dialog.dismiss();
      }
    });
    builder.show();
  }

  // called when the fragment is first attached to its context
  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    // Fails fast at attach time; saveSettings would otherwise have nowhere to send its result.
    if (context instanceof ForecastSettingListener) {
      listener = (ForecastSettingListener)context;
    } else {
      throw new RuntimeException(context.toString() + " must implement ForecastSettingListener");
    }
  }

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    super.onCreateOptionsMenu(menu, inflater);
    inflater.inflate(MenuIds.save_menu, menu);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    screenConfig = (DayRecord)getParams();
    inputTag = getInputKey();
    // The layout comes from the params, which is why several views below are looked up and then
    // checked for null.
    View fragmentView = inflater.inflate(screenConfig.getLayoutId(), container, false);
    setHasOptionsMenu(true);

    rootView = fragmentView;

    return fragmentView;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    int id = item.getItemId();
    if (id == R.id.action_save) {
      saveSettings();
    }
    return super.onOptionsItemSelected(item);
  }

  @Override
  public void onResume() {
    super.onResume();
    // Re-syncs the layout in onResume, which runs after the checkboxes restore any saved state, so
    // visibility matches the restored check states.
    updateVisibility();
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    view.findViewById(R.id.background).setBackgroundColor(getResources().getColor(R.color.white));

    final Toolbar toolbar = (Toolbar)view.findViewById(R.id.toolbar);
    toolbar.setTitle(screenConfig.getDay());
    getCompatActivity().setSupportActionBar(toolbar);
    final ActionBar actionBar = getCompatActivity().getSupportActionBar();
    actionBar.setDisplayHomeAsUpEnabled(true);

    standardCheckBox = (CheckBox)view.findViewById(R.id.standard_forecast_checkbox);
    advancedCheckBox = (CheckBox)view.findViewById(R.id.advanced_forecast_checkbox);
    final ImageView standardDemoView = (ImageView)view.findViewById(R.id.standard_forecast_checkbox_image);
    if (standardDemoView != null) {
      standardDemoView.setBackgroundDrawable(new DayBackgroundDrawable(getContext(), true));
    }
    advancedCheckBox = (CheckBox)view.findViewById(R.id.advanced_forecast_checkbox);
    final ImageView demoView = (ImageView)view.findViewById(R.id.advanced_forecast_checkbox_image);
    if (demoView != null) {
      demoView.setBackgroundDrawable(new DayBackgroundDrawable(getContext(), true));
    }
    plusCheckBox = (CheckBox)view.findViewById(R.id.plus_forecast_checkbox);
    ignoreCycleCheckBox = (CheckBox)view.findViewById(R.id.ignore_cycle_length_checkbox);
    ignoreCycleLayout = (ViewGroup)view.findViewById(R.id.ignore_cycle_length_layout);
    cycleLengthPicker = (DecimalPicker)view.findViewById(R.id.ignore_cycle_decimalpicker);
    // The range 0..1000 with step 1 and no decimals limits the picker to whole numbers.
    cycleLengthPicker.setMinValue(0);
    cycleLengthPicker.setMaxValue(1000);
    cycleLengthPicker.setValue(screenConfig.getYear());
    cycleLengthPicker.setStep(1.0F);
    cycleLengthPicker.setDecimalPlaces(0);

    standardCheckBox.setChecked(screenConfig.getCycle() == SubscriptionTier.STANDARD);
    advancedCheckBox.setChecked(screenConfig.getCycle() == SubscriptionTier.ADVANCED);

    // A positive getYear() is the saved cycle limit and also turns on the ignore box. At zero or
    // below, the picker shows getMonth() instead and the box starts unchecked.
    if (screenConfig.getYear() > 0) {
      cycleLengthPicker.setValue(screenConfig.getYear());
    } else {
      cycleLengthPicker.setValue(screenConfig.getMonth());
    }
    ignoreCycleCheckBox.setChecked(screenConfig.getCycle() == SubscriptionTier.ADVANCED && screenConfig.getYear() > 0);

    forecastMonths = screenConfig.getId();

    standardCheckBox.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        // If both standard and advanced end up checked, advanced is cleared; otherwise a checked
        // plus box is cleared.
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
      public void onClick(View v) {
        if (standardCheckBox.isChecked() && advancedCheckBox.isChecked()) {
          standardCheckBox.setChecked(false);
        } else if (plusCheckBox != null && plusCheckBox.isChecked()) {
          plusCheckBox.setChecked(false);
        }
        if (advancedCheckBox.isChecked()) {
          // Picking advanced also turns on the cycle-limit option, so the row is shown by default.
          ignoreCycleCheckBox.setChecked(true);
        }
        updateVisibility();
      }
    });

    ignoreCycleCheckBox.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        updateVisibility();
      }
    });

    lastMonthsButton = (Button)view.findViewById(R.id.last_months_button);
    lastMonthsDescription = (TextView)view.findViewById(R.id.last_months_description_textview);
    fertilityDaysDescription = (TextView)view.findViewById(R.id.additional_fertility_days_will_be_added_description_textview);

    lastMonthsButton.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        // changePeriodForecastLastMonths never reads its view argument, so null is passed.
        changePeriodForecastLastMonths(null);
      }
    });

    final ImageView plusDemoView = (ImageView)view.findViewById(R.id.plus_forecast_checkbox_image);
    if (plusDemoView != null) {
      // The two-argument drawable constructor is used only when the smallest screen width is 600dp
      // or more.
      if (getResources().getConfiguration().smallestScreenWidthDp >= 600) {
        plusDemoView.setBackgroundDrawable(new DayBackgroundDrawable(getContext(), true));
      } else {
        plusDemoView.setBackgroundDrawable(new DayBackgroundDrawable(getContext()));
      }
    }
    plusDescription = (TextView)view.findViewById(R.id.plus_forecast_text);

    if (plusCheckBox != null) {
      plusCheckBox.setChecked(screenConfig.getCycle() == SubscriptionTier.PLUS);
      plusCheckBox.setOnClickListener(new View.OnClickListener() {

        @Override
        public void onClick(View v) {
          if (standardCheckBox.isChecked()) {
            standardCheckBox.setChecked(false);
          } else if (advancedCheckBox.isChecked()) {
            advancedCheckBox.setChecked(false);
          }
          updateVisibility();
        }
      });
    }
    LinearLayout layoutForecast = (LinearLayout)view.findViewById(R.id.period_forecast_plus_layout);
    if (layoutForecast != null) {
      // Hides the plus tier section for this one store type.
      if (MarketUtils.getMarket(getContext()) == StoreType.HUAWEI) {
        layoutForecast.setVisibility(View.GONE);
      }
    }

    // Order matters: the descriptions use forecastMonths set above, and updatePlusState can
    // overwrite the plus text before the final visibility pass.
    updateDescriptions();
    updatePlusState();

    updateVisibility();
  }
}
