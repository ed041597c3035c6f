/*
 * Edits display options: sex-entry fields, cycle-day numbering, the info line, landscape mode, the
 * calendar border style and width, icon size, and the start screen. Arguments read in onCreateView
 * select a reduced variant, and applyVisibility hides the sections that variant leaves out, with
 * screen-size checks applied afterwards. onViewCreated finds the views and attaches listeners,
 * then calls applyVisibility, then loadSettings, which fills the widgets from UserSettings and
 * PreferenceStore and draws both previews. Edits live only in the widgets and in roundedCorners
 * until the save action. saveSettings then writes the checkboxes to UserSettings and the border,
 * icon and start options to PreferenceStore, and leaves the screen.
 */
package com.dorsanex.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.dorsanex.R;
import com.dorsanex.MenuIds;
import com.dorsanex.storage.PreferenceStore;
import com.dorsanex.model2.SimpleDate;
import com.dorsanex.model2.UserSettings;
import com.dorsanex.util.AppUtil;
import com.dorsanex.view.CalendarDayView;
import com.dorsanex.view.CalendarDayView3;

public class ShowHideSettingsFragment extends GenericFragment {

	private CheckBox sexTimeCheckBox;

	private CheckBox sexCondomCheckBox;

	private CheckBox sexOrgasmCheckBox;

	private CheckBox sexMasturbationCheckBox;

	private CheckBox cycleDayNumberingCheckBox;

	private CheckBox infoLineCheckBox;

	private CheckBox infoLineChanceCheckBox;

	private CheckBox landscapeModeCheckBox;

	private TextView sexTextView;

	private TextView cycleDayNumberingTextView;

	private SeekBar strokeSeekBar;

	private LinearLayout strokePreviewRound;

	private LinearLayout strokePreviewNew;

	private CheckBox regularSizeCheckBox;

	private CheckBox largeSizeCheckBox;

	private CheckBox startWithHomeCheckBox;

	private CheckBox startWithCalendarCheckBox;

	/**
	 * The chosen border style. It has no widget of its own, so it is held here: loaded from
	 * PreferenceStore, changed by tapping either preview row, and written on save.
	 */
	private boolean roundedCorners;

	/**
	 * Set from the arguments. If both flags are true, the cycle-numbering variant wins because
	 * applyVisibility tests it first.
	 */
	private boolean showCycleNumbering = false;

	private boolean showSexParams = false;

	private void loadSettings() {
		UserSettings settings = getDataStore().getUserSettings();
		sexTimeCheckBox.setChecked(settings.isSexTimeEnabled());
		sexCondomCheckBox.setChecked(settings.isCondomEnabled());
		sexOrgasmCheckBox.setChecked(settings.isOrgasmEnabled());
		sexMasturbationCheckBox.setChecked(settings.isMasturbationEnabled());
		cycleDayNumberingCheckBox.setChecked(settings.isCycleDayNumbering());
		landscapeModeCheckBox.setChecked(settings.isLandscapeMode());
		infoLineCheckBox.setChecked(settings.isShowInfoLine());
		infoLineChanceCheckBox.setChecked(settings.isShowInfoLineChance());
		// The listeners are attached after the boxes get their stored values, so loading does not
		// fire them. The explicit updateInfoLine call below draws the info line once instead.
		infoLineCheckBox.setOnCheckedChangeListener(
				new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						updateInfoLine();
					}
				}
		);
		infoLineChanceCheckBox.setChecked(settings.isShowInfoLineChance());
		infoLineChanceCheckBox.setOnCheckedChangeListener(
				new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						updateInfoLine();
					}
				}
		);

		PreferenceStore ps = new PreferenceStore(getContext());
		// The seek bar holds width minus one. A stored width of 3 becomes progress 2, and
		// saveSettings adds the 1 back.
		strokeSeekBar.setProgress(ps.getCalendarBorderWidth() - 1);
		roundedCorners = ps.isCalendarRoundedCorners();

		// Each pair is filled as exact complements from a single stored flag, so exactly one box
		// in each pair starts checked.
		regularSizeCheckBox.setChecked(!ps.isLargeIcons());
		largeSizeCheckBox.setChecked(ps.isLargeIcons());
		startWithHomeCheckBox.setChecked(ps.isStartWithHome());
		startWithCalendarCheckBox.setChecked(!ps.isStartWithHome());

		// These must run last: updateInfoLine reads both info-line boxes, and updatePreview reads
		// the seek bar and roundedCorners set just above.
		updateInfoLine();
		updatePreview();
	}

	/**
	 * Only ever hides views and never makes any visible again. With neither argument flag set,
	 * only the screen-size checks below apply.
	 */
	private void applyVisibility() {
		// In the cycle-numbering variant, the numbering checkbox and the start-screen pair are
		// left visible among the fields handled here.
		if (showCycleNumbering) {
			sexTextView.setVisibility(View.GONE);
			sexTimeCheckBox.setVisibility(View.GONE);
			sexCondomCheckBox.setVisibility(View.GONE);
			sexOrgasmCheckBox.setVisibility(View.GONE);
			sexMasturbationCheckBox.setVisibility(View.GONE);
			cycleDayNumberingTextView.setVisibility(View.GONE);
			infoLineCheckBox.setVisibility(View.GONE);
			infoLineChanceCheckBox.setVisibility(View.GONE);
			landscapeModeCheckBox.setVisibility(View.GONE);
			rootView.findViewById(R.id.settings_infoline_layout).setVisibility(View.GONE);
			rootView.findViewById(R.id.calendar_stroke_width).setVisibility(View.GONE);
			rootView.findViewById(R.id.settings_large_icons_layout).setVisibility(View.GONE);
		} else if (showSexParams) {
			startWithHomeCheckBox.setVisibility(View.GONE);
			startWithCalendarCheckBox.setVisibility(View.GONE);
			cycleDayNumberingTextView.setVisibility(View.GONE);
			cycleDayNumberingCheckBox.setVisibility(View.GONE);
			infoLineCheckBox.setVisibility(View.GONE);
			infoLineChanceCheckBox.setVisibility(View.GONE);
			landscapeModeCheckBox.setVisibility(View.GONE);
			rootView.findViewById(R.id.settings_infoline_layout).setVisibility(View.GONE);
			rootView.findViewById(R.id.calendar_stroke_width).setVisibility(View.GONE);
			rootView.findViewById(R.id.settings_large_icons_layout).setVisibility(View.GONE);
		}
		// Applied after the variant checks, whatever the variant, so small screens lose the info
		// line and icon-size sections even in the full screen.
		if (AppUtil.isSmallScreen(getContext())) {
			infoLineCheckBox.setVisibility(View.GONE);
			infoLineChanceCheckBox.setVisibility(View.GONE);
			rootView.findViewById(R.id.settings_infoline_layout).setVisibility(View.GONE);
			rootView.findViewById(R.id.settings_large_icons_layout).setVisibility(View.GONE);
		}
		if (!AppUtil.hasRoomForPillIcon(getContext())) {
			rootView.findViewById(R.id.settings_large_icons_layout).setVisibility(View.GONE);
		}
	}

	/**
	 * Rebuilds both preview rows from nothing on each call. The removeAllViews calls below stop
	 * cells from piling up across repeated taps and seek bar moves.
	 */
	private void updatePreview() {
		// Progress 0 maps to width 1, so the width is never below 1.
		int strokeWidth = strokeSeekBar.getProgress() + 1;
		// The rounded style hides the seek bar. The chosen row gets the active background, and
		// resource 0 clears the background of the other row.
		if (roundedCorners) {
			strokeSeekBar.setVisibility(View.GONE);
			strokePreviewRound.setBackgroundResource(R.drawable.calendar_day_active_new);
			strokePreviewNew.setBackgroundResource(0);
		} else {
			strokeSeekBar.setVisibility(View.VISIBLE);
			strokePreviewNew.setBackgroundResource(R.drawable.calendar_day_active_new);
			strokePreviewRound.setBackgroundResource(0);
		}
		strokePreviewRound.removeAllViews();
		strokePreviewNew.removeAllViews();
		// Dates keep advancing across both rows. With rounded corners, the round row shows today to
		// today+2 and the new row shows today+3 to today+5. Otherwise they show today to today+1
		// and today+2 to today+3.
		SimpleDate today = SimpleDate.now();
		// The last constructor argument is true for every cell in the round row and false for
		// every cell in the new row.
		CalendarDayView3 periodStart = new CalendarDayView3(getContext(), today, CalendarDayView3.PeriodStatus.PERIOD_START, false, strokeWidth, null, true);
		strokePreviewRound.addView(periodStart);
		if (roundedCorners) {
			today = today.plusDays(1);
			CalendarDayView3 periodEnd = new CalendarDayView3(getContext(), today, CalendarDayView3.PeriodStatus.PERIOD_END, false, strokeWidth, null, true);
			strokePreviewRound.addView(periodEnd);
		}
		today = today.plusDays(1);
		CalendarDayView3 forecast = new CalendarDayView3(getContext(), today, CalendarDayView3.PeriodStatus.PERIOD_FORECAST, false, strokeWidth, null, true);
		strokePreviewRound.addView(forecast);

		today = today.plusDays(1);
		CalendarDayView3 periodStartNew = new CalendarDayView3(getContext(), today, CalendarDayView3.PeriodStatus.PERIOD_START, false, strokeWidth, null, false);
		strokePreviewNew.addView(periodStartNew);

		if (roundedCorners) {
			today = today.plusDays(1);
			CalendarDayView3 periodEndNew = new CalendarDayView3(getContext(), today, CalendarDayView3.PeriodStatus.PERIOD_END, false, strokeWidth, null, false);
			strokePreviewNew.addView(periodEndNew);
		}
		today = today.plusDays(1);
		CalendarDayView3 forecastNew = new CalendarDayView3(getContext(), today, CalendarDayView3.PeriodStatus.PERIOD_FORECAST, false, strokeWidth, null, false);
		strokePreviewNew.addView(forecastNew);
	}

	/**
	 * The info-line sample is shown when either box is checked. Its text is built from both flags
	 * together.
	 */
	private void updateInfoLine() {
		TextView infoLineTextView = (TextView) rootView.findViewById(R.id.infoline_text);
		LinearLayout infoLineLayout = (LinearLayout) rootView.findViewById(R.id.infoline_layout);
		if (infoLineCheckBox.isChecked() || infoLineChanceCheckBox.isChecked()) {
			infoLineLayout.setVisibility(View.VISIBLE);
			CharSequence text = AppUtil.composeWidgetText(getContext(), infoLineCheckBox.isChecked(), infoLineChanceCheckBox.isChecked());
			infoLineTextView.setText(text);
		} else {
			infoLineLayout.setVisibility(View.GONE);
		}
	}

	public void saveSettings() {
		UserSettings settings = getDataStore().getUserSettings();
		settings.setSexTimeEnabled(sexTimeCheckBox.isChecked());
		settings.setSexCondomEnabled(sexCondomCheckBox.isChecked());
		settings.setSexOrgasmEnabled(sexOrgasmCheckBox.isChecked());
		settings.setSexMasturbationEnabled(sexMasturbationCheckBox.isChecked());
		settings.setCycleDayNumbering(cycleDayNumberingCheckBox.isChecked());
		settings.setShowInfoLine(infoLineCheckBox.isChecked());
		settings.setShowInfoLineChance(infoLineChanceCheckBox.isChecked());
		settings.setLandscapeMode(landscapeModeCheckBox.isChecked());
		// User settings are saved first, and the PreferenceStore values are written after them.
		getDataStore().saveUserSettings(settings, true);

		PreferenceStore ps = new PreferenceStore(getContext());
		// Adding 1 reverses the minus one from loadSettings.
		ps.setCalendarBorderWidth(strokeSeekBar.getProgress() + 1);
		ps.setCalendarRoundedCorners(roundedCorners);

		ps.setCalendarRoundedCorners(roundedCorners);
		// Only one box of each pair is read. The click listeners keep the other box as its
		// complement.
		ps.setLargeIcons(largeSizeCheckBox.isChecked());
		ps.setStartWithHome(startWithHomeCheckBox.isChecked());

		popBackStack();
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(MenuIds.save_menu, menu);
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		// A missing arguments bundle leaves both flags false, which gives the full screen.
		Bundle arguments = getArguments();
		if (arguments != null) {
			showCycleNumbering = arguments.getBoolean("show_cycle_numbering", false);
			showSexParams = arguments.getBoolean("show_sex_params", false);
		}
		View v = inflater.inflate(R.layout.show_hide_setting, container, false);
		setHasOptionsMenu(true);
		rootView = v;
		return v;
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
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		View v = view.findViewById(R.id.background);
		v.setBackgroundColor(getResources().getColor(R.color.white));

		Toolbar toolbar = view.findViewById(R.id.toolbar);
		toolbar.setTitle(getString(R.string.show) + "/" + getString(R.string.hide));
		getCompatActivity().setSupportActionBar(toolbar);
		getCompatActivity().getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		sexTextView = (TextView) view.findViewById(R.id.sex_textview);
		sexTimeCheckBox = (CheckBox) view.findViewById(R.id.sex_time_checkbox);
		sexCondomCheckBox = (CheckBox) view.findViewById(R.id.sex_condom_checkbox);
		sexOrgasmCheckBox = (CheckBox) view.findViewById(R.id.sex_orgasm_checkbox);
		sexMasturbationCheckBox = (CheckBox) view.findViewById(R.id.sex_masturbation_checkbox);
		cycleDayNumberingTextView = view.findViewById(R.id.cycle_day_numbering_textview);
		cycleDayNumberingCheckBox = (CheckBox) view.findViewById(R.id.cycle_day_numbering_checkbox);
		infoLineCheckBox = (CheckBox) view.findViewById(R.id.info_line_checkbox);
		infoLineCheckBox.setText(getString(R.string.days_left) + " / " + getString(R.string.days_late));
		infoLineChanceCheckBox = (CheckBox) view.findViewById(R.id.info_line_chance_checkbox);
		landscapeModeCheckBox = (CheckBox) view.findViewById(R.id.landscape_mode_checkbox);

		strokeSeekBar = (SeekBar) view.findViewById(R.id.calendar_stroke_seekbar);
		strokeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Programmatic setProgress calls, such as the one in loadSettings, are ignored
				// here. loadSettings redraws the preview itself.
				if (fromUser) updatePreview();
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
		});
		strokePreviewRound = (LinearLayout) view.findViewById(R.id.calendar_stroke_preview_round);
		strokePreviewNew = (LinearLayout) view.findViewById(R.id.calendar_stroke_preview_new);
		strokePreviewRound.setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						roundedCorners = true;
						updatePreview();
					}
				}
		);
		strokePreviewNew.setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						roundedCorners = false;
						updatePreview();
					}
				}
		);
		regularSizeCheckBox = (CheckBox) view.findViewById(R.id.regular_size_checkbox);
		largeSizeCheckBox = (CheckBox) view.findViewById(R.id.large_size_checkbox);
		// Click listeners are used rather than checked-change listeners, so the setChecked calls
		// in loadSettings do not trigger them. Tapping an already checked box unchecks it, and the
		// else branch checks it again so exactly one size stays selected.
		regularSizeCheckBox.setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						if (regularSizeCheckBox.isChecked()) {
							largeSizeCheckBox.setChecked(false);
						} else {
							regularSizeCheckBox.setChecked(true);
						}
					}
				}
		);
		largeSizeCheckBox.setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						if (largeSizeCheckBox.isChecked()) {
							regularSizeCheckBox.setChecked(false);
						} else {
							largeSizeCheckBox.setChecked(true);
						}
					}
				}
		);

		startWithCalendarCheckBox = (CheckBox) view.findViewById(R.id.start_with_calendar_checkbox);
		startWithHomeCheckBox = (CheckBox) view.findViewById(R.id.start_with_home_checkbox);
		// Same exclusive-pair pattern as the size boxes, applied to the start screen.
		startWithCalendarCheckBox.setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						if (startWithCalendarCheckBox.isChecked()) {
							startWithHomeCheckBox.setChecked(false);
						} else {
							startWithCalendarCheckBox.setChecked(true);
						}
					}
				}
		);
		startWithHomeCheckBox.setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						if (startWithHomeCheckBox.isChecked()) {
							startWithCalendarCheckBox.setChecked(false);
						} else {
							startWithHomeCheckBox.setChecked(true);
						}
					}
				}
		);


		LinearLayout smallIconPreview = (LinearLayout) view.findViewById(R.id.small_icon_preview);
		// Fixed samples of the two icon sizes. The boolean is true only for the large sample.
		smallIconPreview.addView(new CalendarDayView(getContext(), false));
		LinearLayout largeIconPreview = (LinearLayout) view.findViewById(R.id.large_icon_preview);
		largeIconPreview.addView(new CalendarDayView(getContext(), true));

		hideAds();
		// The arguments were read in onCreateView, so applyVisibility already knows the variant
		// before the widgets are filled.
		applyVisibility();
		loadSettings();
	}
}
