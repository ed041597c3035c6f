/*
 * Shows one selected calendar day. A strip of icons and text rows reflects what the CalendarModel
 * holds for that day, a note button summarizes the note, and a grid of DayButtonView actions
 * either opens an editor fragment through the MainMDActivity host or changes period and ovulation
 * records directly. refreshView is the single redraw path: it sets the date text, rebuilds the
 * strip and recomputes the button states, and notifyListener calls it after telling the attached
 * Refreshable. Starting a period runs a chain of checks and dialogs before addPeriodStart, then
 * recalculates and refreshes the calendar updater and may show a reminder.
 */
package com.dorsanex.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.dorsanex.R;
import com.dorsanex.MainMDActivity;
import com.dorsanex.CyleviaResourceIds;
import com.dorsanex.icons.CervicalMucusResources;
import com.dorsanex.icons.MoodResources;
import com.dorsanex.icons.MoonPhaseResources;
import com.dorsanex.icons.OvulationTestResources;
import com.dorsanex.icons.PillResources;
import com.dorsanex.icons.PregnancyTestResources;
import com.dorsanex.icons.SymptomResources;
import com.dorsanex.info.WeightUnitFormatter;
import com.dorsanex.model.CalendarModel;
import com.dorsanex.model.PregnancyPeriodsIntersectException;
import com.dorsanex.model2.MucusFertility;
import com.dorsanex.model2.Mood;
import com.dorsanex.model2.ParameterType;
import com.dorsanex.model2.SimpleDate;
import com.dorsanex.model2.TrackableItem;
import com.dorsanex.model2.UserSettings;
import com.dorsanex.model2.YesNo;
import com.dorsanex.storage.PreferenceStore;
import com.dorsanex.util.AppInfo;
import com.dorsanex.util.AppUtil;
import com.dorsanex.util.DrawableFactory;
import com.dorsanex.util.SymptomTitleComparator;
import com.dorsanex.view.DayBackgroundDrawable;
import com.dorsanex.view.DayButtonView;
import com.dorsanex.view.DotIndicatorView;

import java.util.Arrays;
import java.util.List;

public class DayFragment extends GenericFragment {
    /**
     * The day that everything shown and edited refers to. onCreate sets it to today, and
     * setSelectedDay and the hidden previous/next handlers move it. Every store query, toggle and
     * editor fragment receives this value.
     */
    private SimpleDate selectedDay;

    private TextView dateTextView;
    /**
     * Button taken from the layout. Its label is the note summary built in updateParameterViews.
     * noteMenuButton is a separate grid button that opens the same note editor.
     */
    private Button noteButton;
    /**
     * Grid buttons created in onViewCreated. updateButtonStates sets their four state flags from
     * the store on every refresh, so they must exist before any refreshView call.
     */
    private DayButtonView startPeriodButton;
    private DayButtonView endPeriodButton;
    private DayButtonView pillButton;
    private DayButtonView bbtButton;
    private DayButtonView symptomsButton;
    private DayButtonView sexButton;
    private DayButtonView weightButton;
    private DayButtonView cervicalMucusButton;
    private DayButtonView moodButton;
    private DayButtonView ovulationDateButton;
    private DayButtonView noteMenuButton;
    private DayButtonView ovulationTestButton;
    private DayButtonView pregnancyTestButton;
    private DayButtonView bloodPressureButton;
    /**
     * Host activity stored by onAttach. notifyListener calls its refresh before redrawing this
     * fragment.
     */
    private Refreshable listener;

    // Builds an icon (optionally with an intensity indicator below it) or a text view for one parameter
    private View createParameterView(final int resId, final String text, final int severity) {
        // Callers must pass a nonzero resId or non-null text, because with neither, result stays
        // null. The helpers in this class always pass exactly one: createTextRow passes only text,
        // and createIconView and createIconViewWithLabel pass only a resource. If both were given,
        // the text branch would replace the icon.
        final DisplayMetrics metrics = getResources().getDisplayMetrics();
        final float scale = metrics.density;
        // 2 dp converted to pixels and rounded. For example, density 1.5 gives 3 px, and density
        // 2.75 gives 5.5, which rounds to 6 px.
        final int paddingPx = (int) Math.round(2 * scale);

        View result = null;
        if (resId != 0) {
            final ImageView imageView = new ImageView(getContext());
            imageView.setImageResource(resId);
            imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            result = imageView;
            // A nonzero severity wraps the icon in a vertical LinearLayout with a DotIndicatorView
            // underneath. Only symptom icons pass a severity, via createIconViewWithLabel, and a
            // severity of 0 leaves the plain ImageView.
            if (severity != 0) {
                final LinearLayout layout = new LinearLayout(getContext());
                layout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                layout.setOrientation(LinearLayout.VERTICAL);
                layout.setGravity(Gravity.TOP);
                layout.addView(result);
                final DotIndicatorView dotIndicator = new DotIndicatorView(getContext(), severity);
                final float screenScale = AppUtil.getScreenScale(getContext());
                // The indicator is 32 by 7 dp, also multiplied by AppUtil's screen scale. For
                // example, density 2 and screen scale 1 give 64 by 14 px, and the 2 dp gap above
                // becomes a 4 px top margin.
                final LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams((int) (32 * scale * screenScale), (int) (7 * scale * screenScale));
                lp.topMargin = (int) (2 * scale);
                dotIndicator.setLayoutParams(lp);
                layout.addView(dotIndicator);
                result = layout;
            }
        }
        if (text != null) {
            final TextView textView = new TextView(getContext());
            AppUtil.setTextSizeDp(textView, 16);
            textView.setTextColor(Color.BLACK);
            textView.setText(text);
            result = textView;
        }
        result.setPadding(paddingPx, paddingPx, paddingPx, paddingPx);
        return result;
    }

    /**
     * Square swatch whose side is parameter_side_length, filled with the skin's secondary
     * drawable. updateParameterViews adds it for a day where isMiddlePeriod holds.
     */
    private View createDayIconView() {
        final DisplayMetrics metrics = getResources().getDisplayMetrics();
        final float scale = metrics.density;
        final int paddingPx = (int) Math.round(2 * scale);
        final ImageView imageView = new ImageView(getContext());
        imageView.setLayoutParams(new ViewGroup.LayoutParams(getResources().getDimensionPixelSize(R.dimen.parameter_side_length),
                getResources().getDimensionPixelSize(R.dimen.parameter_side_length)));
        imageView.setImageDrawable(DrawableFactory.createSecondaryDrawable(getDataStore().getSkin(), getContext()));
        imageView.setPadding(paddingPx, paddingPx, paddingPx, paddingPx);
        return imageView;
    }

    /**
     * The same square swatch, filled with the skin's tertiary solid drawable. It is shown when
     * hasPeriod holds, which is the check the start-period button uses to decide between removing
     * and adding a start.
     */
    private View createSelectedIconView() {
        final DisplayMetrics metrics = getResources().getDisplayMetrics();
        final float scale = metrics.density;
        final int paddingPx = (int) Math.round(2 * scale);
        final ImageView imageView = new ImageView(getContext());
        imageView.setLayoutParams(new ViewGroup.LayoutParams(getResources().getDimensionPixelSize(R.dimen.parameter_side_length),
                getResources().getDimensionPixelSize(R.dimen.parameter_side_length)));
        imageView.setImageDrawable(DrawableFactory.createTertiarySolidDrawable(getDataStore().getSkin(), getContext()));
        imageView.setPadding(paddingPx, paddingPx, paddingPx, paddingPx);
        return imageView;
    }

    /**
     * Text-only row. resId 0 skips the icon branch, so the result is a black 16 dp TextView with 2
     * dp padding.
     */
    private View createTextRow(final String text) {
        return createParameterView(0, text, 0);
    }

    /**
     * Each button gets four flags from store queries for selectedDay. The common pattern is (not
     * recorded, recorded, recorded, true). Pills pass false as the third flag, and start period
     * and ovulation date pass false as the second. End period and ovulation date make the fourth
     * flag depend on the day instead of passing true.
     */
    private void updateButtonStates() {
        final CalendarModel dataStore = getDataStore();

        startPeriodButton.updateState(
                !dataStore.hasPeriod(selectedDay),
                false,
                dataStore.hasPeriod(selectedDay),
                true);

        // The first flag is true only inside a period. The fourth is true inside a period or on a
        // day already holding an end record, and false everywhere else.
        endPeriodButton.updateState(
                dataStore.isWithinPeriod(selectedDay),
                false,
                dataStore.hasEndPeriod(selectedDay),
                dataStore.isWithinPeriod(selectedDay) || dataStore.hasEndPeriod(selectedDay));

        sexButton.updateState(
                !dataStore.hasSex(selectedDay),
                dataStore.hasSex(selectedDay),
                dataStore.hasSex(selectedDay),
                true);

        pillButton.updateState(
                !dataStore.hasPills(selectedDay),
                dataStore.hasPills(selectedDay),
                false,
                true);

        final boolean hasSymptoms = dataStore.hasSymptoms(selectedDay);
        symptomsButton.updateState(
                !hasSymptoms,
                hasSymptoms,
                hasSymptoms,
                true);

        bbtButton.updateState(
                !dataStore.hasTemperature(selectedDay),
                dataStore.hasTemperature(selectedDay),
                dataStore.hasTemperature(selectedDay),
                true);

        // Outside the pro edition all four flags are false. The pro branch also calls
        // setEnabled(true) after updating the state.
        if (AppInfo.isProEdition(getContext())) {
            cervicalMucusButton.updateState(
                    !dataStore.hasCervicalMucus(selectedDay),
                    dataStore.hasCervicalMucus(selectedDay),
                    dataStore.hasCervicalMucus(selectedDay),
                    true);
            cervicalMucusButton.setEnabled(true);
        } else {
            cervicalMucusButton.updateState(
                    false,
                    false,
                    false,
                    false);
        }

        moodButton.updateState(
                !dataStore.hasMood(selectedDay),
                dataStore.hasMood(selectedDay),
                dataStore.hasMood(selectedDay),
                true);

        weightButton.updateState(
                !dataStore.hasWeight(selectedDay),
                dataStore.hasWeight(selectedDay),
                dataStore.hasWeight(selectedDay),
                true);

        noteMenuButton.updateState(
                !dataStore.hasNote(selectedDay),
                dataStore.hasNote(selectedDay),
                dataStore.hasNote(selectedDay),
                true);

        // The first flag needs a fertile day without a manual ovulation mark. The fourth holds on
        // fertile days or where an ovulation is already marked. Outside the pro edition the button
        // is only disabled, and its state is not updated.
        if (AppInfo.isProEdition(getContext())) {
            final boolean isFertile = dataStore.isFertile(selectedDay);
            ovulationDateButton.updateState(
                    !dataStore.hasOvulation(selectedDay) && isFertile,
                    false,
                    dataStore.hasOvulation(selectedDay),
                    isFertile || dataStore.hasOvulation(selectedDay));
        } else {
            ovulationDateButton.setEnabled(false);
        }

        // The test and blood pressure buttons are updated only in the pro edition, which is also
        // the only case in which onViewCreated places them in the grid.
        if (AppInfo.isProEdition(getContext())) {
            ovulationTestButton.updateState(
                    !dataStore.hasOvulationTest(selectedDay),
                    dataStore.hasOvulationTest(selectedDay),
                    dataStore.hasOvulationTest(selectedDay),
                    true);

            pregnancyTestButton.updateState(
                    !dataStore.hasPregnancyTest(selectedDay),
                    dataStore.hasPregnancyTest(selectedDay),
                    dataStore.hasPregnancyTest(selectedDay),
                    true);

            bloodPressureButton.updateState(
                    !dataStore.hasBloodPressure(selectedDay),
                    dataStore.hasBloodPressure(selectedDay),
                    dataStore.hasBloodPressure(selectedDay),
                    true);
        }
    }

    /**
     * Rebuilds the strip from scratch on each call. The description label is hidden and cleared
     * and date_info_layout is emptied. Then each store check for selectedDay appends views in a
     * fixed order: period swatches, forecasts, ovulation and fertility, pregnancy, moon phase,
     * contraception events, sex, pills, temperature, weight, mucus, tests, blood pressure, moods
     * and symptoms. hasParameters records whether anything applied, so the no-parameters label can
     * be toggled at the end.
     */
    private void updateParameterViews() {
        final WeightUnitFormatter weightUnitFormatter = new WeightUnitFormatter(getContext());
        final TextView parameterDescriptionTextView = (TextView) rootView.findViewById(R.id.parameter_description_text_view);
        // The reset comes first so that a label from the previously shown day cannot linger. Later
        // checks only ever set text and make the label visible.
        parameterDescriptionTextView.setVisibility(View.GONE);
        parameterDescriptionTextView.setText("");
        AppUtil.setTextSizeDp(parameterDescriptionTextView, 10);

        final LinearLayout parameterLayout = (LinearLayout) rootView.findViewById(R.id.date_info_layout);
        // Without this, each refresh would append another full set of views after the old ones.
        parameterLayout.removeAllViews();

        final CalendarModel dataStore = getDataStore();

        boolean hasParameters = false;

        final UserSettings settings = dataStore.getUserSettings();
        dataStore.getSkin();

        // Period swatches come first. hasPeriod uses the tertiary drawable, isMiddlePeriod the
        // secondary one and hasEndPeriod the primary one, and more than one can apply to the same
        // day.
        if (dataStore.hasPeriod(selectedDay)) {
            parameterLayout.addView(createSelectedIconView());
            hasParameters = true;
        }

        if (dataStore.isMiddlePeriod(selectedDay)) {
            parameterLayout.addView(createDayIconView());
            hasParameters = true;
        }

        if (dataStore.hasEndPeriod(selectedDay)) {
            parameterLayout.addView(createMoodIconView());
            hasParameters = true;
        }

        // A predicted day shows the start forecast text when isForecastPeriodStart holds. Otherwise it
        // shows the end forecast text, and only on the period end day.
        if (dataStore.isPeriodPredicted(selectedDay)) {
            parameterLayout.addView(createBackgroundIconView());
            if (dataStore.isForecastPeriodStart(selectedDay)) {
                parameterDescriptionTextView.setText(R.string.start_period_forecast);
                parameterDescriptionTextView.setVisibility(View.VISIBLE);
            } else {
                if (dataStore.isPeriodEndDay(selectedDay)) {
                    parameterDescriptionTextView.setText(R.string.end_period_forecast);
                    parameterDescriptionTextView.setVisibility(View.VISIBLE);
                }
            }
            hasParameters = true;
        }

        // Each matching check below overwrites the description label, so when several hold, the
        // last one wins. For example, a day with a manual ovulation that is also a fertile day
        // ends up showing fertility_forecast, not ovulation_date.
        if (dataStore.hasOvulation(selectedDay)) {
            parameterLayout.addView(createIconView(CyleviaResourceIds.day_manual_ovulation));
            parameterDescriptionTextView.setText(R.string.ovulation_date);
            parameterDescriptionTextView.setVisibility(View.VISIBLE);
            hasParameters = true;
        }
        if (dataStore.isPeakFertility(selectedDay)) {
            parameterLayout.addView(createIconView(CyleviaResourceIds.day_ovulation));
            parameterDescriptionTextView.setText(R.string.ovulation_forecast);
            parameterDescriptionTextView.setVisibility(View.VISIBLE);
            hasParameters = true;
        }
        if (dataStore.isFertileDay(selectedDay)) {
            parameterLayout.addView(createIconView(CyleviaResourceIds.day_fertility));
            parameterDescriptionTextView.setText(R.string.fertility_forecast);
            parameterDescriptionTextView.setVisibility(View.VISIBLE);
            hasParameters = true;
        }
        if (dataStore.isFertileSign(selectedDay)) {
            parameterLayout.addView(createIconView(CyleviaResourceIds.day_semifertility));
            parameterDescriptionTextView.setText(R.string.fertility_forecast);
            parameterDescriptionTextView.setVisibility(View.VISIBLE);
            hasParameters = true;
        }
        if (dataStore.isPregnant(selectedDay)) {
            parameterLayout.addView(createIconView(CyleviaResourceIds.day_pregnancy));
            hasParameters = true;
        }

        // The moon icon needs both the pro edition and the moon phase setting. Its resource is
        // looked up from the store's moon phase for the day.
        if (AppInfo.isProEdition(getContext()) && dataStore.getUserSettings().isMoonPhaseEnabled()) {
            parameterLayout.addView(createIconView(MoonPhaseResources.getDayMoonRes(dataStore.getMoonPhase(selectedDay))));
            hasParameters = true;
        }

        // Ring insertion and removal exclude each other here: the removal icon shows only when the
        // day is not an insertion day.
        if (dataStore.isRingInsertDay(selectedDay)) {
            parameterLayout.addView(createIconView(CyleviaResourceIds.day_nuvaring_inserted));
            hasParameters = true;
        } else {
            if (dataStore.isRingRemovalDay(selectedDay)) {
                parameterLayout.addView(createIconView(CyleviaResourceIds.day_nuvaring_removed));
                hasParameters = true;
            }
        }

        if (dataStore.isDepoProveraDay(selectedDay)) {
            parameterLayout.addView(createIconView(CyleviaResourceIds.day_depo_provera_injection));
            hasParameters = true;
        }

        if (dataStore.isPatchOnDay(selectedDay)) {
            parameterLayout.addView(createIconView(CyleviaResourceIds.day_contraceptive_patch_on));
            hasParameters = true;
        }

        if (dataStore.isPatchOffDay(selectedDay)) {
            parameterLayout.addView(createIconView(CyleviaResourceIds.day_contraceptive_patch_off));
            hasParameters = true;
        }

        if (dataStore.isPatchReplaceDay(selectedDay)) {
            parameterLayout.addView(createIconView(CyleviaResourceIds.day_contraceptive_patch_replace));
            hasParameters = true;
        }

        if (dataStore.isIudInsertDay(selectedDay)) {
            parameterLayout.addView(createIconView(CyleviaResourceIds.day_iud_inserted));
            hasParameters = true;
        }

        if (dataStore.isIudCheckDay(selectedDay)) {
            parameterLayout.addView(createIconView(CyleviaResourceIds.day_check_strings));
            hasParameters = true;
        }

        if (dataStore.isIudRemovalDay(selectedDay)) {
            parameterLayout.addView(createIconView(CyleviaResourceIds.day_remove_iud));
            hasParameters = true;
        }

        // Sex adds one icon per record counted by getSexCount. Condom, orgasm and masturbation
        // icons follow, and each of these is gated by its own user setting.
        if (dataStore.hasSex(selectedDay)) {
            final int sexCount = dataStore.getSexCount(selectedDay);
            for (int i = 0; i < sexCount; i++) {
                parameterLayout.addView(createIconView(CyleviaResourceIds.day_sex_p));
            }
            final YesNo sexType = dataStore.getSexType(selectedDay);
            // The condom icon appears only for a non-null type that is exactly YES or NO. Any
            // other value adds nothing.
            if (sexType != null && settings.isCondomEnabled()) {
                if (sexType == YesNo.NO) {
                    parameterLayout.addView(createIconView(CyleviaResourceIds.day_no_condom));
                } else if (sexType == YesNo.YES) {
                    parameterLayout.addView(createIconView(CyleviaResourceIds.day_condom));
                }
            }
            final Integer sexProtection = dataStore.getOrgasmCount(selectedDay);
            // A null count shows nothing, 0 shows a single no-orgasm icon, and a positive count n
            // repeats the orgasm icon n times. For example, 2 gives two orgasm icons and no
            // no-orgasm icon.
            if (sexProtection != null && settings.isOrgasmEnabled()) {
                if (sexProtection == 0) {
                    parameterLayout.addView(createIconView(CyleviaResourceIds.day_no_orgasm));
                } else {
                    for (int i = 0; i < sexProtection; i++) {
                        parameterLayout.addView(createIconView(CyleviaResourceIds.day_orgasm));
                    }
                }
            }
            // The count is read from the store every time, but icons are added only when
            // masturbation tracking is enabled. A count of 0 adds none.
            final int partnerCount = dataStore.getMasturbationCount(selectedDay);
            if (settings.isMasturbationEnabled()) {
                for (int i = 0; i < partnerCount; i++) {
                    parameterLayout.addView(createIconView(CyleviaResourceIds.day_masturbation));
                }
            }

            hasParameters = true;
        }

        // One pill icon is added for each item returned by getSymptomTypes for the day.
        if (dataStore.hasPills(selectedDay)) {
            for (TrackableItem symptom : dataStore.getSymptomTypes(selectedDay)) {
                parameterLayout.addView(createIconView(PillResources.getDayPillRes(symptom)));
            }
            hasParameters = true;
        }

        if (dataStore.hasTemperature(selectedDay)) {
            // Temperature and weight appear as text rows. Their text comes from the value objects'
            // format calls, and weight uses the WeightUnitFormatter built at the top of the
            // method.
            parameterLayout.addView(createTextRow(dataStore.getTemperatureValue(selectedDay).format(true)));
            hasParameters = true;
        }

        if (dataStore.hasWeight(selectedDay)) {
            parameterLayout.addView(createTextRow(dataStore.getWeightValue(selectedDay).format(weightUnitFormatter)));
            hasParameters = true;
        }

        if (dataStore.hasCervicalMucus(selectedDay)) {
            // A mucus record whose type is null adds no icon and leaves hasParameters unchanged.
            final MucusFertility mucus = dataStore.getMucusType(selectedDay);
            if (mucus != null) {
                parameterLayout.addView(createIconView(CervicalMucusResources.getDayCervicalMucusRes(mucus)));
                hasParameters = true;
            }
        }

        if (dataStore.hasOvulationTest(selectedDay)) {
            parameterLayout.addView(createIconView(OvulationTestResources.getDayOvulationTestRes(dataStore.getOvulationTestResult(selectedDay))));
            // A positive stored value is formatted with AppUtil.formatTime and shown as a text row
            // after the test icon. A value of 0 or less shows the icon alone, and the pregnancy
            // test below follows the same rule.
            if (dataStore.getOvulationTestValue(selectedDay) > 0) {
                parameterLayout.addView(createTextRow(AppUtil.formatTime(getContext(), dataStore.getOvulationTestValue(selectedDay))));
            }
            hasParameters = true;
        }

        if (dataStore.hasPregnancyTest(selectedDay)) {
            parameterLayout.addView(createIconView(PregnancyTestResources.getDayPregnancyTestRes(dataStore.getPregnancyTestResult(selectedDay))));
            if (dataStore.getPregnancyTestValue(selectedDay) > 0) {
                parameterLayout.addView(createTextRow(AppUtil.formatTime(getContext(), dataStore.getPregnancyTestValue(selectedDay))));
            }
            hasParameters = true;
        }

        if (dataStore.hasBloodPressure(selectedDay)) {
            parameterLayout.addView(createTextRow(dataStore.getBloodPressureValue(selectedDay).format()));
            hasParameters = true;
        }

        if (dataStore.hasMood(selectedDay)) {
            // One icon per mood. hasParameters is set inside the loop, so an empty mood list
            // leaves it unchanged.
            for (final Mood mood : dataStore.getMoods(selectedDay)) {
                parameterLayout.addView(createIconView(MoodResources.getDayMoodRes(mood)));
                hasParameters = true;
            }
        }

        if (dataStore.hasSymptoms(selectedDay)) {
            // Arrays.sort reorders TrackableItem.SYMPTOM_ITEMS in place using
            // SymptomTitleComparator, so icons follow that order. Only items the store marks
            // enabled for the day get an icon. The record value becomes the dot indicator's
            // severity, and a value of 0 draws no indicator.
            final TrackableItem[] itemList = TrackableItem.SYMPTOM_ITEMS;
            Arrays.sort(itemList, new SymptomTitleComparator(getContext()));
            for (int i = 0; i < itemList.length; i++) {
                if (dataStore.isRecordEnabled(selectedDay, itemList[i])) {
                    parameterLayout.addView(createIconViewWithLabel(SymptomResources.getCalendarSymptomIconRes(itemList[i]), dataStore.getRecordValue(selectedDay, itemList[i])));
                    hasParameters = true;
                }
            }
        }

        if (dataStore.hasNote(selectedDay)) {
            // Outside the basic edition, a positive note time is put in front of the text as the
            // formatted time plus a space. The result is then cut to 30 characters followed by
            // "...". For example, a 40-character string keeps its first 30 characters, while one
            // of exactly 30 stays whole.
            String s = dataStore.getNote(selectedDay);
            if (!AppInfo.isBasicEdition(getContext()) && dataStore.getNoteTime(selectedDay) > 0) {
                s = AppUtil.formatTime(getContext(), dataStore.getNoteTime(selectedDay)) + " " + s;
            }
            if (s.length() > 30) {
                s = s.substring(0, 30) + "...";
            }
            // A note counts as a parameter even though it adds nothing to the strip; it only
            // changes this button's label.
            noteButton.setText(getString(R.string.note_colon) + " " + s);
            hasParameters = true;
        } else {
            // Without a note, the button reads note_colon followed by the add string.
            noteButton.setText(getString(R.string.note_colon) + " " + getString(R.string.add));
        }

        final TextView noParametersLabelView = (TextView) rootView.findViewById(R.id.no_parameters_label_view);
        // The label's text size is set only on the branch that makes it visible.
        if (hasParameters) {
            noParametersLabelView.setVisibility(View.GONE);
        } else {
            noParametersLabelView.setVisibility(View.VISIBLE);
            AppUtil.setTextSizeDp(noParametersLabelView, 12);
        }
    }

    /**
     * Single-button alert with the pro_only_functionality message. Its Close button only cancels
     * the dialog and changes no data. The cervical mucus and ovulation date buttons show it when
     * isBasicEdition holds.
     */
    private void showProOnlyDialog() {
        final AlertDialog alertDialog = new AlertDialog.Builder(getContext()).create();
        alertDialog.setMessage(getString(R.string.pro_only_functionality));
        alertDialog.setButton(DialogInterface.BUTTON_NEUTRAL, "Close",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
        alertDialog.show();
    }

    /**
     * Each open...Dialog method follows the same pattern. It creates the editor fragment, hands it
     * selectedDay through its setter, and passes it to the host's showRightFragment with a fixed
     * tag. The cast requires the host activity to be a MainMDActivity.
     */
    private void openBloodPressureDialog() {
        final MainMDActivity activity = (MainMDActivity) getActivity();
        final BloodPressureEditor fragment = new BloodPressureEditor();
        fragment.setParameter(selectedDay);
        activity.showRightFragment(fragment, "BLOOD_PRESSURE_TAG");
    }

    private void openCervicalMucusDialog() {
        final MainMDActivity activity = (MainMDActivity) getActivity();
        final CervicalMucusFragment fragment = new CervicalMucusFragment();
        fragment.setDay(selectedDay);
        activity.showRightFragment(fragment, "CERVICAL_TAG");
    }

    /**
     * Toggles the end record for selectedDay. recalculate runs before refresh on the calendar
     * updater, the same order used after every period change in this class. notifyListener then
     * redraws the activity and this fragment.
     */
    private void onEndPeriodClick() {
        if (getDataStore().hasEndPeriod(selectedDay)) {
            getDataStore().resetPeriodEnd(selectedDay);
        } else {
            getDataStore().addPeriodEndRecord(selectedDay);
        }
        getMainApplication().getCalendarUpdater().recalculate();
        getMainApplication().getCalendarUpdater().refresh();
        notifyListener();
    }

    private void openMoodDialog() {
        final MainMDActivity activity = (MainMDActivity) getActivity();
        final MoodEditor fragment = new MoodEditor();
        fragment.setParameter(selectedDay);
        activity.showRightFragment(fragment, "MOOD_TAG");
    }

    private void openNoteDialog() {
        final MainMDActivity activity = (MainMDActivity) getActivity();
        final NoteFragment fragment = new NoteFragment();
        fragment.setEntry(selectedDay);
        activity.showRightFragment(fragment, "NOTE_TAG");
    }

    /**
     * Toggles a manual ovulation mark. Unlike the period changes, it does not call the calendar
     * updater and goes straight to notifyListener.
     */
    private void onOvulationDateClick() {
        if (getDataStore().hasOvulation(selectedDay)) {
            getDataStore().removeOvulation(selectedDay);
        } else {
            getDataStore().markOvulation(selectedDay);
        }
        notifyListener();
    }

    private void openOvulationTestDialog() {
        final MainMDActivity activity = (MainMDActivity) getActivity();
        final OvulationTestFragment fragment = new OvulationTestFragment();
        fragment.setOvulationTest(selectedDay);
        activity.showRightFragment(fragment, "OVULATION_TEST_TAG");
    }

    private void openPillDialog() {
        final MainMDActivity activity = (MainMDActivity) getActivity();
        final PillEditFragment fragment = new PillEditFragment();
        fragment.setPill(selectedDay);
        activity.showRightFragment(fragment, "PILL_TAG");
    }

    private void openPregnancyTestDialog() {
        final MainMDActivity activity = (MainMDActivity) getActivity();
        final PregnancyTestFragment fragment = new PregnancyTestFragment();
        fragment.setParameter(selectedDay);
        activity.showRightFragment(fragment, "PREGNANCY_TEST_TAG");
    }

    private void openSexDialog() {
        final MainMDActivity activity = (MainMDActivity) getActivity();
        final SexParameterFragment fragment = new SexParameterFragment();
        fragment.setRecord(selectedDay);
        activity.showRightFragment(fragment, "SEX_TAG");
    }

    /**
     * An existing start is removed immediately, with no confirmation. Adding one goes through
     * handleStartPeriod, then checkFutureStart, checkPeriodOverlap and startNewPeriodCheck.
     * addPeriodStart runs only if each warning passes or is confirmed.
     */
    private void onStartPeriodClick() {
        final CalendarModel dataStore = getDataStore();
        if (dataStore.hasPeriod(selectedDay)) {
            dataStore.removePeriodStart(selectedDay);
            getMainApplication().getCalendarUpdater().recalculate();
            getMainApplication().getCalendarUpdater().refresh();
            notifyListener();
        } else {
            handleStartPeriod();
        }
    }

    private void openSymptomDialog() {
        final MainMDActivity activity = (MainMDActivity) getActivity();
        final SymptomsFragment fragment = new SymptomsFragment();
        fragment.setRecord(selectedDay);
        activity.showRightFragment(fragment, "SYMPTOM_TAG");
    }

    private void openBbtDialog() {
        final MainMDActivity activity = (MainMDActivity) getActivity();
        final TemperatureEditor fragment = new TemperatureEditor();
        fragment.setParameter(selectedDay);
        activity.showRightFragment(fragment, "BMT_TAG");
    }

    private void openWeightDialog() {
        final MainMDActivity activity = (MainMDActivity) getActivity();
        final WeightEditFragment fragment = new WeightEditFragment();
        fragment.setEntry(selectedDay);
        activity.showRightFragment(fragment, "WEIGHT_TAG");
    }

    /**
     * Tells the activity first, then redraws this fragment through refreshView. Every change this
     * fragment makes directly ends here, either directly or through checkSemifertilityReminder and
     * its dialog.
     */
    private void notifyListener() {
        if (listener != null) {
            listener.refresh();
        }
        refreshView();
    }

    /**
     * Last step of the start chain. With an ongoing pregnancy the user is asked to end it first;
     * otherwise the forecast dialog decides how the start is added.
     */
    private void startNewPeriodCheck() {
        if (getDataStore().hasOngoingPregnancy()) {
            showNewPeriodPregnancyDialog();
        } else {
            showFillForecastsDialog();
        }
    }

    /**
     * If the store reports forecast days for selectedDay, up to three are listed and the user is
     * asked whether to update them. Yes calls updateForecasts before addPeriodStart, No only adds
     * the start, and Back changes nothing. With no forecast days the start is added at once. Every
     * adding path then recalculates, refreshes and checks the reminder.
     */
    private void showFillForecastsDialog() {
        final List<SimpleDate> forecastDays = getDataStore().getPeriodForecasts(selectedDay);
        if (forecastDays.size() > 0) {

            final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getContext());
            // The message begins with the warning text followed by two line separators taken from
            // the system property.
            String message = getString(R.string.fill_forecasts_warning).concat(System.getProperty("line.separator")).concat(System.getProperty("line.separator"));

            // showCount increases after each date is appended, and the loop stops after the third
            // date. For example, five forecast days give "d1, d2, d3" followed by "..." because
            // the size exceeds 3, while exactly three days show no ellipsis.
            int showCount = 0;
            for (SimpleDate day : forecastDays) {
                if (showCount > 0) {
                    message = message.concat(", ");
                }
                message = message.concat(AppUtil.formatDateNonBreaking(getContext(), day));
                if (showCount++ >= 2) {
                    break;
                }
            }

            if (forecastDays.size() > 3) {
                message = message.concat("...");
            }

            // Two more separators follow, then the fill_forecasts_auto question with a question
            // mark appended.
            dialogBuilder.setMessage(message.concat(System.getProperty("line.separator")).concat(System.getProperty("line.separator")).concat(getString(R.string.fill_forecasts_auto)).concat("?"));
            dialogBuilder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                public void onClick(final DialogInterface dialog, final int which) {
                    getDataStore().updateForecasts(selectedDay);
                    getDataStore().addPeriodStart(selectedDay);
                    getMainApplication().getCalendarUpdater().recalculate();
                    getMainApplication().getCalendarUpdater().refresh();
                    checkSemifertilityReminder();
                }
            });
            dialogBuilder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                public void onClick(final DialogInterface dialog, final int which) {
                    getDataStore().addPeriodStart(selectedDay);
                    getMainApplication().getCalendarUpdater().recalculate();
                    getMainApplication().getCalendarUpdater().refresh();
                    checkSemifertilityReminder();
                }
            });
            dialogBuilder.setNeutralButton(R.string.back, new DialogInterface.OnClickListener() {
                public void onClick(final DialogInterface dialog, final int which) {
                }
            });
            dialogBuilder.show();
        } else {
            getDataStore().addPeriodStart(selectedDay);
            getMainApplication().getCalendarUpdater().recalculate();
            getMainApplication().getCalendarUpdater().refresh();
            checkSemifertilityReminder();
        }
    }

    /**
     * Overlap with an existing period shows the same within-period warning used by
     * handleStartPeriod. Otherwise the chain moves on to the pregnancy and forecast step.
     */
    private void checkPeriodOverlap() {
        if (getDataStore().overlapsPeriod(selectedDay)) {
            showWithinPeriodWarning();
        } else {
            startNewPeriodCheck();
        }
    }

    /**
     * First gate of the start chain. A day for which isMiddlePeriod holds, or which already holds
     * an end record, only gets the within-period warning and no start.
     */
    private void handleStartPeriod() {
        if (getDataStore().isMiddlePeriod(selectedDay) || getDataStore().hasEndPeriod(selectedDay)) {
            showWithinPeriodWarning();
        } else {
            checkFutureStart();
        }
    }

    /**
     * The reminder shows only if the preference is active and the store has forecast data. Either
     * way notifyListener runs: here directly, or when the dialog is closed or cancelled.
     */
    private void checkSemifertilityReminder() {
        final PreferenceStore preferenceStore = new PreferenceStore(getContext());
        if (preferenceStore.isSemiFertilityReminderActive() && getDataStore().hasForecastData()) {
            showSemifertilityReminderDialog();
        } else {
            notifyListener();
        }
    }

    /**
     * Dates are compared by their toKey values. A key greater than today's is treated as a future
     * start and needs confirmation, while today itself passes straight to the overlap check.
     */
    private void checkFutureStart() {
        if (selectedDay.toKey() > SimpleDate.now().toKey()) {
            showFutureStartWarning();
        } else {
            checkPeriodOverlap();
        }
    }

    /**
     * Yes ends the pregnancy on the day before selectedDay and then adds the start. If the store
     * throws PregnancyPeriodsIntersectException, a message is shown and nothing after
     * setPregnancyEnd runs: no start, no recalculation, no refresh and no reminder. No changes
     * nothing.
     */
    private void showNewPeriodPregnancyDialog() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setMessage(R.string.pregnancy_mode_is_on_start_new_period);
        builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, final int which) {
                try {
                    // plusDays(-1) puts the pregnancy end one day before the new start. For
                    // example, a start on the 10th ends the pregnancy on the 9th.
                    getDataStore().setPregnancyEnd(selectedDay.plusDays(-1));
                    getDataStore().addPeriodStart(selectedDay);
                    getMainApplication().getCalendarUpdater().recalculate();
                    getMainApplication().getCalendarUpdater().refresh();
                    checkSemifertilityReminder();
                } catch (final PregnancyPeriodsIntersectException exception) {
                    AppUtil.showMessageDialog(getContext(), null, getString(R.string.pregnancy_periods_intersect));
                }
            }
        });
        builder.setNeutralButton(R.string.no, new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, final int which) {
            }
        });
        builder.show();
    }

    /**
     * Information only. Closing it leaves all data unchanged and ends the start chain.
     */
    private void showWithinPeriodWarning() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setMessage(R.string.start_period_within_period_warning);
        builder.setNeutralButton(R.string.close, new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, final int which) {
            }
        });
        builder.show();
    }

    /**
     * Inflates the reminder layout with its opt-out check box. Close saves the opt-out if the box
     * is checked, then dismisses the dialog and notifies. Cancelling notifies without touching the
     * preference. The PreferenceStore is created once and captured by the Close handler.
     */
    private void showSemifertilityReminderDialog() {
        final PreferenceStore preferenceStore = new PreferenceStore(getContext());

        final View dialogView = ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.semifertility_reminder, null);
        final CheckBox reminderOffCheckBox = dialogView.findViewById(R.id.semifertility_reminder_off_checkbox);

        final AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setView(dialogView);
        builder.setNeutralButton(R.string.close, new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, final int which) {
                if (reminderOffCheckBox.isChecked()) {
                    preferenceStore.setSemiFertilityReminderActive(false);
                }
                dialog.dismiss();
                notifyListener();
            }
        });
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(final DialogInterface dialog) {
                notifyListener();
            }
        });
        builder.create().show();
    }

    /**
     * No ends the start chain without any change.
     */
    private void showFutureStartWarning() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setMessage(R.string.start_period_in_future_warning);
        builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            // Confirming a future start goes on to checkPeriodOverlap.
            public void onClick(final DialogInterface dialog, final int which) {
                checkPeriodOverlap();
            }
        });
        builder.setNeutralButton(R.string.no, new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, final int which) {
            }
        });
        builder.show();
    }

    /**
     * Horizontal row, full width and wrap height, with weight 1. onViewCreated fills it with three
     * buttons, or with the start and end pair between spacers.
     */
    private ViewGroup createHalfRowLayout() {
        final LinearLayout row = new LinearLayout(getContext());
        row.setOrientation(LinearLayout.HORIZONTAL);
        final float weight = AppInfo.isBasicEdition(getContext()) ? 1 : 1;
        final LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.weight = weight;
        row.setLayoutParams(lp);
        return row;
    }

    /**
     * Empty spacer of weight 1.25 and match-parent size. onViewCreated places one on each side of
     * the start and end period buttons in the first row.
     */
    private ViewGroup createWideRowLayout() {
        final LinearLayout row = new LinearLayout(getContext());
        row.setOrientation(LinearLayout.HORIZONTAL);
        final LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        lp.weight = 1.25f;
        row.setLayoutParams(lp);
        return row;
    }

    /**
     * Square swatch with the skin's primary solid drawable. updateParameterViews uses it for a day
     * that holds a period end record.
     */
    private View createMoodIconView() {
        final DisplayMetrics metrics = getResources().getDisplayMetrics();
        final float scale = metrics.density;
        final int paddingPx = (int) Math.round(2 * scale);
        final ImageView imageView = new ImageView(getContext());
        imageView.setLayoutParams(new ViewGroup.LayoutParams(getResources().getDimensionPixelSize(R.dimen.parameter_side_length),
                getResources().getDimensionPixelSize(R.dimen.parameter_side_length)));
        imageView.setImageDrawable(DrawableFactory.createPrimarySolidDrawable(getDataStore().getSkin(), getContext()));
        imageView.setPadding(paddingPx, paddingPx, paddingPx, paddingPx);
        return imageView;
    }

    /**
     * Square view whose DayBackgroundDrawable is set as the background, not as the image. It is
     * used for predicted period days.
     */
    private View createBackgroundIconView() {
        final DisplayMetrics metrics = getResources().getDisplayMetrics();
        final float scale = metrics.density;
        final int paddingPx = (int) Math.round(2 * scale);
        final ImageView imageView = new ImageView(getContext());
        imageView.setLayoutParams(new ViewGroup.LayoutParams(getResources().getDimensionPixelSize(R.dimen.parameter_side_length),
                getResources().getDimensionPixelSize(R.dimen.parameter_side_length)));
        imageView.setBackgroundDrawable(new DayBackgroundDrawable(getContext()));
        imageView.setPadding(paddingPx, paddingPx, paddingPx, paddingPx);
        return imageView;
    }

    private View createIconView(final int resId) {
        return createParameterView(resId, null, 0);
    }

    /**
     * Used only for symptom icons, where the severity drives the dot indicator.
     */
    private View createIconViewWithLabel(final int resId, final int severity) {
        return createParameterView(resId, null, severity);
    }

    /**
     * Runs in this order: date text, parameter strip, then buttons. All three steps use views
     * assigned in onViewCreated, so this must not run before that method.
     */
    public void refreshView() {
        dateTextView.setText(AppUtil.formatDateUsStyle(getContext(), selectedDay));
        updateParameterViews();
        updateButtonStates();
    }

    /**
     * Public way to choose the day. It redraws immediately, so the view must already have been
     * created.
     */
    public void setSelectedDay(final SimpleDate day) {
        selectedDay = day;
        refreshView();
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * The host must implement Refreshable; otherwise attaching throws a RuntimeException. The
     * stored reference is what notifyListener calls.
     */
    @Override
    public void onAttach(final Context activity) {
        super.onAttach(activity);
        if (activity instanceof Refreshable) {
            listener = (Refreshable) activity;
        } else {
            throw new RuntimeException(activity.toString()
                    + " must implement CalendarDayDataUpdated");
        }
    }

    /**
     * Starts on today's date until setSelectedDay or the day navigation handlers change it.
     */
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        selectedDay = SimpleDate.now();
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Stores the inflated layout in rootView, which updateParameterViews searches for the
     * description label, the strip and the no-parameters label.
     */
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View parent = inflater.inflate(R.layout.day_fragment, container, false);
        setHasOptionsMenu(true);
        rootView = parent;
        return parent;
    }

    /**
     * Redraws on each resume, picking up any store changes made while the fragment was not
     * resumed.
     */
    @Override
    public void onResume() {
        super.onResume();
        refreshView();
    }

    /**
     * Wires every control and lays out the grid, then draws once. The day navigation buttons are
     * wired but hidden. The first row holds start and end period between spacers, and the next two
     * rows hold fixed buttons. The pro edition adds two more rows; otherwise a single empty row is
     * added.
     */
    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        final View previousButton = view.findViewById(R.id.previous_month_button);
        previousButton.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Moves one day back and redraws. The next handler below moves one day forward in
                // the same way.
                selectedDay = selectedDay.plusDays(-1);
                refreshView();
            }
        });
        previousButton.setVisibility(View.GONE);

        final View nextButton = view.findViewById(R.id.next_month_button);
        nextButton.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(final View v) {
                selectedDay = selectedDay.plusDays(1);
                refreshView();
            }
        });
        nextButton.setVisibility(View.GONE);

        dateTextView = (TextView) view.findViewById(R.id.date_text_view);
        AppUtil.setTextSizeDp(dateTextView, 16);

        final LinearLayout container = (LinearLayout) view.findViewById(R.id.actions_layout);

        noteButton = (Button) view.findViewById(R.id.note_button);
        // Passing null removes the text transformation, so the note text keeps its own letter
        // case.
        noteButton.setTransformationMethod(null);
        noteButton.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(final View v) {
                openNoteDialog();
            }
        });

        startPeriodButton = new DayButtonView(getContext(), ParameterType.START_PERIOD);
        // Clicks are registered on the DayButtonView's dayButtonLayout, not on the DayButtonView
        // itself.
        startPeriodButton.dayButtonLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                onStartPeriodClick();
            }
        });

        endPeriodButton = new DayButtonView(getContext(), ParameterType.END_PERIOD);
        endPeriodButton.dayButtonLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                onEndPeriodClick();
            }
        });

        pillButton = new DayButtonView(getContext(), ParameterType.PILL);
        pillButton.dayButtonLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                openPillDialog();
            }
        });

        bbtButton = new DayButtonView(getContext(), ParameterType.BBT);
        bbtButton.dayButtonLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                openBbtDialog();
            }
        });

        symptomsButton = new DayButtonView(getContext(), ParameterType.SYMPTOMS);
        symptomsButton.dayButtonLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                openSymptomDialog();
            }
        });

        sexButton = new DayButtonView(getContext(), ParameterType.SEX);
        sexButton.dayButtonLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                openSexDialog();
            }
        });

        weightButton = new DayButtonView(getContext(), ParameterType.WEIGHT);
        weightButton.dayButtonLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                openWeightDialog();
            }
        });

        cervicalMucusButton = new DayButtonView(getContext(), ParameterType.CERVICAL_MUCUS);
        cervicalMucusButton.dayButtonLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {

                // The edition checks are two independent ifs, so the outcome follows whichever of
                // isProEdition and isBasicEdition returns true. The ovulation date handler below
                // uses the same pair.
                if (AppInfo.isProEdition(getContext())) {
                    openCervicalMucusDialog();
                }
                if (AppInfo.isBasicEdition(getContext())) {
                    showProOnlyDialog();
                }
            }
        });

        moodButton = new DayButtonView(getContext(), ParameterType.MOOD);
        moodButton.dayButtonLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                openMoodDialog();
            }
        });

        ovulationDateButton = new DayButtonView(getContext(), ParameterType.OVULATION_DATE);
        ovulationDateButton.dayButtonLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {

                if (AppInfo.isProEdition(getContext())) {
                    onOvulationDateClick();
                }
                if (AppInfo.isBasicEdition(getContext())) {
                    showProOnlyDialog();
                }

            }
        });

        noteMenuButton = new DayButtonView(getContext(), ParameterType.NOTE);
        noteMenuButton.dayButtonLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                openNoteDialog();
            }
        });

        ovulationTestButton = new DayButtonView(getContext(), ParameterType.OVULATION_TEST);
        ovulationTestButton.dayButtonLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                openOvulationTestDialog();
            }
        });

        pregnancyTestButton = new DayButtonView(getContext(), ParameterType.PREGNANCY_TEST);
        pregnancyTestButton.dayButtonLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                openPregnancyTestDialog();
            }
        });

        bloodPressureButton = new DayButtonView(getContext(), ParameterType.BLOOD_PRESSURE);
        bloodPressureButton.dayButtonLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                openBloodPressureDialog();
            }
        });

        // First row: spacer, start period, end period, spacer.
        ViewGroup row = createHalfRowLayout();
        container.addView(row);
        row.addView(createWideRowLayout());
        row.addView(startPeriodButton);
        row.addView(endPeriodButton);
        row.addView(createWideRowLayout());

        row = createHalfRowLayout();
        container.addView(row);
        row.addView(bbtButton);
        row.addView(symptomsButton);
        row.addView(pillButton);

        row = createHalfRowLayout();
        container.addView(row);
        row.addView(weightButton);
        row.addView(moodButton);
        row.addView(sexButton);

        // The note, cervical mucus and ovulation date buttons, and the tests and blood pressure
        // row, are added only in the pro edition. Otherwise these buttons are never placed, and
        // notes remain reachable through noteButton.
        if (AppInfo.isProEdition(getContext())) {
            row = createHalfRowLayout();
            container.addView(row);
            row.addView(noteMenuButton);
            row.addView(cervicalMucusButton);
            row.addView(ovulationDateButton);

            row = createHalfRowLayout();
            container.addView(row);
            row.addView(ovulationTestButton);
            row.addView(pregnancyTestButton);
            row.addView(bloodPressureButton);
        } else {
            row = createHalfRowLayout();
            container.addView(row);
        }

        // Draws once now that all the buttons exist.
        refreshView();
    }
}
