/*
 * Settings screen for what the app shows: which sex fields appear, cycle day numbering, landscape
 * mode, the info line, icon size, calendar border width and style, and the start screen. onCreate
 * looks up the widgets and wires listeners that keep paired boxes exclusive and refresh the
 * previews. It then hides sections according to intent extras and screen size. After that,
 * loadSettings fills every control from UserSettings and PreferenceStore. Nothing is written until
 * the save action runs saveSettings, and up navigation closes without saving. The caller receives
 * RESULT_OK only when landscape mode changed.
 */
package com.dorsanex;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.dorsanex.model2.SimpleDate;
import com.dorsanex.model2.UserSettings;
import com.dorsanex.storage.PreferenceStore;
import com.dorsanex.util.AppUtil;
import com.dorsanex.view.CalendarDayView;
import com.dorsanex.view.CalendarDayView3;
import com.dorsanex.view.CalendarDayView3.PeriodStatus;

public class ShowHideSettingActivity extends GenericAppCompatActivity {

    private TextView sexTextView;
    private CheckBox sexTimeCheckBox;
    private CheckBox sexCondomCheckBox;
    private CheckBox sexOrgasmCheckBox;
    private CheckBox sexMasturbationCheckBox;
    private TextView cycleDayNumberingTextView;
    private CheckBox cycleDayNumberingCheckBox;
    private CheckBox infoLineCheckBox;
    private CheckBox infoLineChanceCheckBox;
    private CheckBox regularSizeCheckBox;
    private CheckBox largeSizeCheckBox;
    private SeekBar calendarStrokeSeekBar;
    private LinearLayout strokePreviewRound;
    private LinearLayout strokePreviewNew;
    private CheckBox landscapeModeCheckBox;
    /**
     * Chosen border style, set by tapping one of the two preview rows and saved as the
     * rounded-corners preference. When true, it also hides the stroke width seek bar.
     */
    private boolean showRange;
    private CheckBox startWithCalendarCheckBox;
    private CheckBox startWithHomeCheckBox;

    /**
     * Leaves without saving and without setting a result.
     */
    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    /**
     * Copies stored values into the widgets. Each paired set of boxes gets opposite values, so
     * exactly one of regular/large and one of home/calendar starts checked.
     */
    private void loadSettings() { 
        UserSettings userSettings = getModel().getUserSettings();
        sexTimeCheckBox.setChecked(userSettings.isSexTimeEnabled());
        sexCondomCheckBox.setChecked(userSettings.isCondomEnabled());
        sexOrgasmCheckBox.setChecked(userSettings.isOrgasmEnabled());
        sexMasturbationCheckBox.setChecked(userSettings.isMasturbationEnabled());
        cycleDayNumberingCheckBox.setChecked(userSettings.isCycleDayNumbering());
        landscapeModeCheckBox.setChecked(userSettings.isLandscapeMode());
        infoLineCheckBox.setChecked(userSettings.isShowInfoLine());
        // Each info line listener is attached after its box's initial setChecked, so loading does
        // not trigger it; updateInfoLine is called once at the end instead.
        infoLineCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                updateInfoLine();
            }
        });
        infoLineChanceCheckBox.setChecked(userSettings.isShowInfoLineChance());
        infoLineChanceCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                updateInfoLine();
            }
        });
        PreferenceStore pref = new PreferenceStore(this);
        // Widths are stored from 1 upward while the seek bar starts at 0, so a stored width of 3
        // shows as progress 2; saveSettings adds the 1 back.
        calendarStrokeSeekBar.setProgress(pref.getCalendarBorderWidth() - 1);
        showRange = pref.isCalendarRoundedCorners();
        regularSizeCheckBox.setChecked(!pref.isLargeIcons());
        largeSizeCheckBox.setChecked(pref.isLargeIcons());
        startWithHomeCheckBox.setChecked(pref.isStartWithHome());
        startWithCalendarCheckBox.setChecked(!pref.isStartWithHome());
        updateInfoLine();
        updatePreview();
    }

    /**
     * Only the first true extra among the three applies, checked in this order; with none set,
     * every control stays visible. Small screens then also lose the info line options and icon
     * size, and icon size is hidden whenever there is no room for the pill icon, whichever extra
     * was given.
     */
    private void applyVisibility() { 
        boolean showOnlyCycleDayNumbering = getIntent().getBooleanExtra("showOnlyCycleDayNumbering", false);
        boolean showOnlySexParams = getIntent().getBooleanExtra("showOnlySexParams", false);
        boolean showOnlyMoreParams = getIntent().getBooleanExtra("showOnlyMoreParams", false);
        // Of the controls this method touches, only the cycle day numbering box and the two start
        // screen boxes stay visible.
        if (showOnlyCycleDayNumbering) {
            sexTextView.setVisibility(View.GONE);
            sexTimeCheckBox.setVisibility(View.GONE);
            sexCondomCheckBox.setVisibility(View.GONE);
            sexOrgasmCheckBox.setVisibility(View.GONE);
            sexMasturbationCheckBox.setVisibility(View.GONE);
            cycleDayNumberingTextView.setVisibility(View.GONE);
            infoLineCheckBox.setVisibility(View.GONE);
            infoLineChanceCheckBox.setVisibility(View.GONE);
            landscapeModeCheckBox.setVisibility(View.GONE);
            findViewById(R.id.settings_infoline_layout).setVisibility(View.GONE);
            findViewById(R.id.calendar_stroke_width).setVisibility(View.GONE);
            findViewById(R.id.settings_large_icons_layout).setVisibility(View.GONE);
        } else if (showOnlySexParams) {
            startWithHomeCheckBox.setVisibility(View.GONE);
            startWithCalendarCheckBox.setVisibility(View.GONE);
            cycleDayNumberingTextView.setVisibility(View.GONE);
            cycleDayNumberingCheckBox.setVisibility(View.GONE);
            infoLineCheckBox.setVisibility(View.GONE);
            infoLineChanceCheckBox.setVisibility(View.GONE);
            landscapeModeCheckBox.setVisibility(View.GONE);
            findViewById(R.id.settings_infoline_layout).setVisibility(View.GONE);
            findViewById(R.id.calendar_stroke_width).setVisibility(View.GONE);
            findViewById(R.id.settings_large_icons_layout).setVisibility(View.GONE);
        } else if (showOnlyMoreParams) {
            sexTextView.setVisibility(View.GONE);
            sexTimeCheckBox.setVisibility(View.GONE);
            sexCondomCheckBox.setVisibility(View.GONE);
            sexOrgasmCheckBox.setVisibility(View.GONE);
            sexMasturbationCheckBox.setVisibility(View.GONE);
            infoLineCheckBox.setVisibility(View.GONE);
        }

        if (AppUtil.isSmallScreen(this)) {
            infoLineCheckBox.setVisibility(View.GONE);
            infoLineChanceCheckBox.setVisibility(View.GONE);
            findViewById(R.id.settings_infoline_layout).setVisibility(View.GONE);
            findViewById(R.id.settings_large_icons_layout).setVisibility(View.GONE);
        }

        if (!AppUtil.hasRoomForPillIcon(this)) {
            findViewById(R.id.settings_large_icons_layout).setVisibility(View.GONE);
        }
    }

    /**
     * Rebuilds both preview rows with the current width (progress + 1) and style. The row matching
     * showRange gets the highlighted background, and the other row's background is cleared. The
     * final constructor argument is true for the round row and false for the new row.
     */
    private void updatePreview() {
        int prog = calendarStrokeSeekBar.getProgress() + 1;
        if (showRange) {
            calendarStrokeSeekBar.setVisibility(View.GONE);
            strokePreviewRound.setBackgroundResource(R.drawable.calendar_day_active_new);
            strokePreviewNew.setBackgroundResource(0);
        } else {
            calendarStrokeSeekBar.setVisibility(View.VISIBLE);
            strokePreviewNew.setBackgroundResource(R.drawable.calendar_day_active_new);
            strokePreviewRound.setBackgroundResource(0);
        }
        // Clearing first stops repeated calls from stacking extra day views.
        strokePreviewRound.removeAllViews();
        strokePreviewNew.removeAllViews();
        // Each day view takes the next date after today. With showRange true the rows show today
        // to today+2 and today+3 to today+5. With it false they show today and today+1, then
        // today+2 and today+3.
        SimpleDate date = SimpleDate.now();
        final CalendarDayView3 periodStart = new CalendarDayView3(this, date, PeriodStatus.PERIOD_START, false, prog, null, true);
        strokePreviewRound.addView(periodStart);
        // The period end day appears only in the ranged style.
        if (showRange) {
            date = date.plusDays(1);
            final CalendarDayView3 periodEnd = new CalendarDayView3(this, date, PeriodStatus.PERIOD_END, false, prog, null, true);
            strokePreviewRound.addView(periodEnd);
        }
        date = date.plusDays(1);
        final CalendarDayView3 forecast = new CalendarDayView3(this, date, PeriodStatus.PERIOD_FORECAST, false, prog, null, true);
        strokePreviewRound.addView(forecast);
        date = date.plusDays(1);
        final CalendarDayView3 periodStartNew = new CalendarDayView3(this, date, PeriodStatus.PERIOD_START, false, prog, null, false);
        strokePreviewNew.addView(periodStartNew);

        if (showRange) {
            date = date.plusDays(1);
            final CalendarDayView3 periodEnd = new CalendarDayView3(this, date, PeriodStatus.PERIOD_END, false, prog, null, false);
            strokePreviewNew.addView(periodEnd);
        }
        date = date.plusDays(1);
        final CalendarDayView3 forecastNew = new CalendarDayView3(this, date, PeriodStatus.PERIOD_FORECAST, false, prog, null, false);
        strokePreviewNew.addView(forecastNew);
    }

    /**
     * The sample line is hidden when both info line boxes are off. Otherwise its text is composed
     * from both flags, so it reflects either box alone or both together.
     */
    private void updateInfoLine() {
        TextView infoLineTextView = (TextView)findViewById(R.id.infoline_text);
        LinearLayout infoLineLayout = (LinearLayout)findViewById(R.id.infoline_layout);

        if (!infoLineCheckBox.isChecked() &&
            !infoLineChanceCheckBox.isChecked()) {
            infoLineLayout.setVisibility(View.GONE);
        } else {
            infoLineLayout.setVisibility(View.VISIBLE);
            infoLineTextView.setText(AppUtil.composeWidgetText(this, 
                                                                        infoLineCheckBox.isChecked(),
                                                                        infoLineChanceCheckBox.isChecked()));
        }
    }

    public void saveSettings() {
        UserSettings userSettings = getModel().getUserSettings();
        userSettings.setSexTimeEnabled(sexTimeCheckBox.isChecked());
        userSettings.setSexCondomEnabled(sexCondomCheckBox.isChecked());
        userSettings.setSexOrgasmEnabled(sexOrgasmCheckBox.isChecked());
        userSettings.setSexMasturbationEnabled(sexMasturbationCheckBox.isChecked());
        userSettings.setCycleDayNumbering(cycleDayNumberingCheckBox.isChecked());
        userSettings.setShowInfoLine(infoLineCheckBox.isChecked());
        userSettings.setShowInfoLineChance(infoLineChanceCheckBox.isChecked());
        // This comparison must come before setLandscapeMode overwrites the stored value;
        // afterwards the two would always match.
        boolean restartRequired = (userSettings.isLandscapeMode() != landscapeModeCheckBox.isChecked());
        userSettings.setLandscapeMode(landscapeModeCheckBox.isChecked());
        // Sex fields, numbering, info line and landscape go to the model; width, style, icon size
        // and start screen go to PreferenceStore below.
        getModel().updateSettings(userSettings, true);

        final PreferenceStore pref = new PreferenceStore(this);
        // The stored width is progress + 1, matching the -1 applied in loadSettings.
        pref.setCalendarBorderWidth(calendarStrokeSeekBar.getProgress() + 1);
        pref.setCalendarRoundedCorners(showRange);
        pref.setLargeIcons(largeSizeCheckBox.isChecked());
        pref.setStartWithHome(startWithHomeCheckBox.isChecked());

        // Only a landscape change returns RESULT_OK. Other saves leave the Activity default,
        // RESULT_CANCELED, though SexActivity refreshes on any result.
        if (restartRequired) {
            setResult(Activity.RESULT_OK);
        }
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.show_hide_setting);
        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // The title joins the show and hide strings with "/".
        toolbar.setTitle(getString(R.string.show) + "/" + getString(R.string.hide));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        sexTextView = (TextView)findViewById(R.id.sex_textview);
        sexTimeCheckBox = (CheckBox)findViewById(R.id.sex_time_checkbox); 
        sexCondomCheckBox = (CheckBox)findViewById(R.id.sex_condom_checkbox); 
        sexOrgasmCheckBox = (CheckBox)findViewById(R.id.sex_orgasm_checkbox); 
        sexMasturbationCheckBox = (CheckBox)findViewById(R.id.sex_masturbation_checkbox); 
        cycleDayNumberingTextView = (TextView)findViewById(R.id.cycle_day_numbering_textview);
        cycleDayNumberingCheckBox = (CheckBox)findViewById(R.id.cycle_day_numbering_checkbox);
        landscapeModeCheckBox = (CheckBox)findViewById(R.id.landscape_mode_checkbox);
        infoLineCheckBox = (CheckBox)findViewById(R.id.info_line_checkbox);
        infoLineCheckBox.setText(getString(R.string.days_left) + " / " + getString(R.string.days_late));
        infoLineChanceCheckBox = (CheckBox)findViewById(R.id.info_line_chance_checkbox);
        regularSizeCheckBox = (CheckBox)findViewById(R.id.regular_size_checkbox);
        largeSizeCheckBox = (CheckBox)findViewById(R.id.large_size_checkbox);
        // The click listener runs after the box has toggled. Checking one box unchecks its
        // partner, and unchecking a checked box re-checks it, so the pair behaves like radio
        // buttons.
        regularSizeCheckBox.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (regularSizeCheckBox.isChecked()) {
                    largeSizeCheckBox.setChecked(false);
                } else {
                    regularSizeCheckBox.setChecked(true);
                }
            }
        });
        largeSizeCheckBox.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (largeSizeCheckBox.isChecked()) {
                    regularSizeCheckBox.setChecked(false);
                } else {
                    largeSizeCheckBox.setChecked(true);
                }
            }
        });
        startWithCalendarCheckBox = (CheckBox)findViewById(R.id.start_with_calendar_checkbox);
        startWithHomeCheckBox = (CheckBox)findViewById(R.id.start_with_home_checkbox);
        // Same radio-style pairing for the start screen choice.
        startWithCalendarCheckBox.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (startWithCalendarCheckBox.isChecked()) {
                    startWithHomeCheckBox.setChecked(false);
                } else {
                    startWithCalendarCheckBox.setChecked(true);
                }                
            }
        });
        startWithHomeCheckBox.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (startWithHomeCheckBox.isChecked()) {
                    startWithCalendarCheckBox.setChecked(false);
                } else {
                    startWithHomeCheckBox.setChecked(true);
                }                
            }
        });

        calendarStrokeSeekBar = (SeekBar)findViewById(R.id.calendar_stroke_seekbar);
        calendarStrokeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags rebuild the preview; the programmatic setProgress in
                // loadSettings is followed by an explicit updatePreview instead.
                if (fromUser) {
                    updatePreview();
                }
            }
            public void onStartTrackingTouch(SeekBar seekBar) {}
            public void onStopTrackingTouch(SeekBar seekBar) {}
        });

        strokePreviewRound = (LinearLayout)findViewById(R.id.calendar_stroke_preview_round);
        strokePreviewNew = (LinearLayout)findViewById(R.id.calendar_stroke_preview_new);
        // Tapping a row selects its style, which showRange keeps until the settings are saved.
        strokePreviewRound.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showRange = true;
                updatePreview();
            }
        });
        strokePreviewNew.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showRange = false;
                updatePreview();
            }
        });

        // Static samples for the two icon sizes: the large preview gets a view built with true and
        // the small one with false.
        LinearLayout largeIconPreview = (LinearLayout)findViewById(R.id.large_icon_preview);
        largeIconPreview.addView(new CalendarDayView(this, true));

        LinearLayout smallIconPreview = (LinearLayout)findViewById(R.id.small_icon_preview);
        smallIconPreview.addView(new CalendarDayView(this, false));

        // Visibility is applied before loading. Hidden controls are still filled and saved back
        // with their loaded values, so a restricted screen does not reset the settings it hides.
        applyVisibility();
        loadSettings();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(MenuIds.save_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The save action writes the settings and closes the screen; the item is then still passed
        // to the superclass.
        if (id == R.id.action_save) {
            saveSettings();
        }
        return super.onOptionsItemSelected(item);
    }

}
