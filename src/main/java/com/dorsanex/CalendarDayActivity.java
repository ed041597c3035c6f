/*
 * Shows one calendar day in two parts: a strip of icons and short texts summing up what
 * CalendarModel holds for the current date, and one button row per trackable parameter that either
 * toggles a mark directly or opens an editor screen. refreshView rebuilds both parts through
 * refreshDayInfo and updateParameterRows; it runs once on creation and again each time the arrow
 * buttons move the date by one day. Direct toggles change the model and finish with RESULT_OK, and
 * the period toggles also invalidate and rebuild the calendar cache. Editors are started for a
 * result with the date key, and a RESULT_OK reply makes this screen invalidate the cache and
 * finish as well. Starting a period passes through a chain of checks and dialogs before anything
 * is recorded.
 */
package com.dorsanex;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import core.shared.ads.NativeAdHelper;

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

/**
 * Relies on GenericAppCompatActivity for getModel, getMainApplication, showAds and
 * showProOnlyDialog, and every model query or edit made here is keyed by the date field.
 */
public class CalendarDayActivity extends GenericAppCompatActivity {

    private TextView dateTextView;
    /**
     * Shows either a shortened copy of the day's note or the add prompt; refreshDayInfo sets its
     * text and a tap opens the note editor.
     */
    private Button noteButton;
    /**
     * Day currently shown. It is read from the launching intent in onCreate and moved by the arrow
     * buttons, and every refresh, toggle and editor intent uses its current value.
     */
    private SimpleDate date;
    /**
     * One row per parameter, each built in onCreate with its click handler and given its state
     * flags in updateParameterRows; the ovulation test, pregnancy test and blood pressure rows are
     * only placed on screen in the pro edition.
     */
    private DayButtonView periodStartRow;
    private DayButtonView periodEndRow;
    private DayButtonView pillRow;
    private DayButtonView sexRow;
    private DayButtonView weightRow;
    private DayButtonView temperatureRow;
    private DayButtonView symptomsRow;
    private DayButtonView cervicalMucusRow;
    private DayButtonView moodRow;
    private DayButtonView ovulationDateRow;
    private DayButtonView noteRow;
    private DayButtonView ovulationTestRow;
    private DayButtonView pregnancyTestRow;
    private DayButtonView bloodPressureRow;

    /**
     * Offered only by finishWithRating, after a period start has been recorded, so both ways of
     * leaving this dialog end the activity with RESULT_OK.
     */
    private void showSemifertilityReminder() {
        final PreferenceStore preferenceStore = new PreferenceStore(this);
        LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ViewGroup layout = (ViewGroup) inflater.inflate(R.layout.semifertility_reminder, null);
        final CheckBox checkBox = (CheckBox) layout.findViewById(R.id.semifertility_reminder_off_checkbox);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(layout);
        builder.setNeutralButton(R.string.close,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // The opt-out is saved only when the close button is pressed with the box
                        // ticked; dismissing the dialog another way leaves the reminder active.
                        if (checkBox.isChecked()) {
                            preferenceStore.setSemiFertilityReminderActive(false);
                        }
                        dialog.dismiss();
                        setResult(RESULT_OK, new Intent());
                        finish();
                    }
                });
        // Back or a tap outside cancels the dialog, and the screen still closes with RESULT_OK
        // because the period was already saved before the reminder was shown.
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
                setResult(RESULT_OK, new Intent());
                finish();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Confirming continues with confirmStartPeriod; declining records nothing.
     */
    private void showFutureStartWarning() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.start_period_in_future_warning);
        builder.setPositiveButton(R.string.yes,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        confirmStartPeriod();
                    }
                });
        // The empty handler only closes the dialog, so the activity stays open on the same date.
        builder.setNeutralButton(R.string.no,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                    }
                });
        builder.show();
    }

    /**
     * Horizontal container with weight 1, so the containers added to the actions layout share its
     * space evenly.
     */
    private ViewGroup createColumn() {
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        AppInfo.isBasicEdition(this);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
        params.weight = 1;
        layout.setLayoutParams(params);
        return layout;
    }

    /**
     * Horizontal container with weight 1.25; onCreate places one on each side of the two period
     * rows inside the first column.
     */
    private ViewGroup createWideColumn() {
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
        params.weight = 1.25f;
        layout.setLayoutParams(params);
        return layout;
    }

    /**
     * Square icon sized from parameter_side_length with 2 dp padding, drawn with the skin's
     * primary solid drawable; refreshDayInfo adds it when the model reports hasEndPeriod for the
     * date.
     */
    private View createFlowIcon() {
        float density = getResources().getDisplayMetrics().density;
        int padding = (int) Math.round(2 * density);
        ImageView imageView = new ImageView(this);
        imageView.setLayoutParams(new ViewGroup.LayoutParams(
                getResources().getDimensionPixelSize(R.dimen.parameter_side_length),
                getResources().getDimensionPixelSize(R.dimen.parameter_side_length)));
        Drawable flowDrawable = DrawableFactory.createPrimarySolidDrawable(getModel().getSkin(), this);
        imageView.setImageDrawable(flowDrawable);
        imageView.setPadding(padding, padding, padding, padding);
        return imageView;
    }

    /**
     * Unlike the other period icons, the DayBackgroundDrawable is set as the view's background,
     * not as its image; it marks a predicted period day.
     */
    private View createForecastIcon() {
        float density = getResources().getDisplayMetrics().density;
        int padding = (int) Math.round(2 * density);
        ImageView imageView = new ImageView(this);
        imageView.setLayoutParams(new ViewGroup.LayoutParams(
                getResources().getDimensionPixelSize(R.dimen.parameter_side_length),
                getResources().getDimensionPixelSize(R.dimen.parameter_side_length)));
        DayBackgroundDrawable dayBackground = new DayBackgroundDrawable(this);
        imageView.setBackgroundDrawable(dayBackground);
        imageView.setPadding(padding, padding, padding, padding);
        return imageView;
    }

    /**
     * Plain icon with no dot indicator, because a level of 0 skips the indicator branch in
     * createDayItem.
     */
    private View createResourceItem(int resId) {
        return createDayItem(resId, null, 0);
    }

    /**
     * Icon with a dot indicator below it whenever level is non-zero; symptom icons use this with
     * the recorded value as the level.
     */
    private View createResourceItemWithBar(int resId, int level) {
        return createDayItem(resId, null, level);
    }

    /**
     * Builds one strip item: an ImageView for a non-zero resId, optionally wrapped with a dot
     * indicator, or a TextView when text is given. If both are supplied the text view replaces the
     * image, since it is assigned last. Padding is 2 dp rounded to pixels, for example 4 px at
     * density 2.0 or 3 px at density 1.5.
     */
    private View createDayItem(int resId, String text, int level) {
        View view = null;
        float density = getResources().getDisplayMetrics().density;
        int padding = (int) Math.round(2 * density);
        if (resId != 0) {
            ImageView imageView = new ImageView(this);
            view = imageView;
            imageView.setImageResource(resId);
            imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

            // A non-zero level wraps the image in a vertical layout so the dot indicator sits
            // under it, and the layout becomes the returned view.
            if (level != 0) {
                LinearLayout layout = new LinearLayout(this);
                view = layout;
                layout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT));
                layout.setOrientation(LinearLayout.VERTICAL);
                layout.setGravity(Gravity.TOP);
                layout.addView(imageView);

                DotIndicatorView dotIndicator = new DotIndicatorView(this, level);
                float scale = AppUtil.getScreenScale(this);
                // The indicator is 32 by 7 dp scaled by the screen scale; at density 2.0 and scale
                // 1.0 that is 64 by 14 px, with a 4 px top margin from the 2 dp value.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int) (32 * density * scale),
                        (int) (7 * density * scale));
                params.topMargin = (int) (2 * density);
                dotIndicator.setLayoutParams(params);
                layout.addView(dotIndicator);
            }
        }
        // Text items are 16 dp black text, used for temperature, weight, blood pressure and test
        // times.
        if (text != null) {
            TextView textView = new TextView(this);
            view = textView;
            AppUtil.setTextSizeDp(textView, 16);
            textView.setTextColor(0xFF000000);
            textView.setText(text);
        }
        // Padding goes on whichever view is returned, so a wrapped icon gets it on the wrapper,
        // not on the inner image.
        view.setPadding(padding, padding, padding, padding);
        return view;
    }

    /**
     * Same sizing as the other period icons but using the skin's secondary drawable;
     * refreshDayInfo adds it for days where isMiddlePeriod is true.
     */
    private View createSpottingIcon() {
        float density = getResources().getDisplayMetrics().density;
        int padding = (int) Math.round(2 * density);
        ImageView imageView = new ImageView(this);
        imageView.setLayoutParams(new ViewGroup.LayoutParams(
                getResources().getDimensionPixelSize(R.dimen.parameter_side_length),
                getResources().getDimensionPixelSize(R.dimen.parameter_side_length)));
        Drawable spottingDrawable = DrawableFactory.createSecondaryDrawable(getModel().getSkin(), this);
        imageView.setImageDrawable(spottingDrawable);
        imageView.setPadding(padding, padding, padding, padding);
        return imageView;
    }

    /**
     * Uses the skin's tertiary solid drawable and is added for days where hasPeriod is true.
     */
    private View createPeriodIcon() {
        float density = getResources().getDisplayMetrics().density;
        int padding = (int) Math.round(2 * density);
        ImageView imageView = new ImageView(this);
        imageView.setLayoutParams(new ViewGroup.LayoutParams(
                getResources().getDimensionPixelSize(R.dimen.parameter_side_length),
                getResources().getDimensionPixelSize(R.dimen.parameter_side_length)));
        Drawable periodDrawable = DrawableFactory.createTertiarySolidDrawable(getModel().getSkin(), this);
        imageView.setImageDrawable(periodDrawable);
        imageView.setPadding(padding, padding, padding, padding);
        return imageView;
    }

    private View createTextItem(String text) {
        return createDayItem(0, text, 0);
    }

    /**
     * Passes each row four flags computed from the model for the current date. Most rows follow
     * one pattern: first flag when nothing is recorded, second and third when something is, fourth
     * true. The period and pill rows and the edition-gated rows differ as shown below.
     */
    private void updateParameterRows() {
        CalendarModel model = getModel();

        // The second flag is always false for the start row, and the fourth is always true, so the
        // row can be tapped to add or to remove a start.
        periodStartRow.updateState(
                !model.hasPeriod(date),
                false,
                model.hasPeriod(date),
                true);

        // The end row gets a true fourth flag only when the date lies within a period or already
        // carries an end mark.
        boolean showPeriod3 = model.isWithinPeriod(date) || model.hasEndPeriod(date);
        periodEndRow.updateState(
                model.isWithinPeriod(date),
                false,
                model.hasEndPeriod(date),
                showPeriod3);

        sexRow.updateState(
                !model.hasSex(date),
                model.hasSex(date),
                model.hasSex(date),
                true);

        pillRow.updateState(
                !model.hasPills(date),
                model.hasPills(date),
                false,
                true);

        boolean symptomsRecorded = model.hasSymptoms(date);
        symptomsRow.updateState(
                !symptomsRecorded,
                symptomsRecorded,
                symptomsRecorded,
                true);

        temperatureRow.updateState(
                !model.hasTemperature(date),
                model.hasTemperature(date),
                model.hasTemperature(date),
                true);

        // In the basic edition the cervical mucus row gets all four flags false, and onCreate does
        // not add it to the layout.
        if (AppInfo.isProEdition(this)) {
            cervicalMucusRow.updateState(
                    !model.hasCervicalMucus(date),
                    model.hasCervicalMucus(date),
                    model.hasCervicalMucus(date),
                    true);
            cervicalMucusRow.setEnabled(true);
        } else {
            cervicalMucusRow.updateState(
                    false,
                    false,
                    false,
                    false);
        }

        moodRow.updateState(
                !model.hasMood(date),
                model.hasMood(date),
                model.hasMood(date),
                true);

        weightRow.updateState(
                !model.hasWeight(date),
                model.hasWeight(date),
                model.hasWeight(date),
                true);

        noteRow.updateState(
                !model.hasNote(date),
                model.hasNote(date),
                model.hasNote(date),
                true);

        if (AppInfo.isProEdition(this)) {
            // The row stays enabled when an ovulation mark already exists, even if ovulationAllowed
            // is false, so an existing mark can still be tapped.
            boolean ovulationAllowed = model.isFertile(date);
            boolean ovulationRowEnabled = ovulationAllowed || model.hasOvulation(date);
            ovulationDateRow.updateState(
                    !model.hasOvulation(date) && ovulationAllowed,
                    false,
                    model.hasOvulation(date),
                    ovulationRowEnabled);
        } else {
            // In the basic edition the ovulation row is only disabled; the ovulation test,
            // pregnancy test and blood pressure rows are left untouched here and are not added to
            // the layout in that edition.
            ovulationDateRow.setEnabled(false);
        }

        if (AppInfo.isProEdition(this)) {
            ovulationTestRow.updateState(
                    !model.hasOvulationTest(date),
                    model.hasOvulationTest(date),
                    model.hasOvulationTest(date),
                    true);
            pregnancyTestRow.updateState(
                    !model.hasPregnancyTest(date),
                    model.hasPregnancyTest(date),
                    model.hasPregnancyTest(date),
                    true);
            bloodPressureRow.updateState(
                    !model.hasBloodPressure(date),
                    model.hasBloodPressure(date),
                    model.hasBloodPressure(date),
                    true);
        }
    }

    /**
     * Rebuilds the summary strip from scratch on each call, adding items in a fixed order and
     * setting hasContent whenever something is shown, which decides whether the no-parameters
     * label appears.
     */
    private void refreshDayInfo() {
        WeightUnitFormatter weightUnit = new WeightUnitFormatter(this);
        TextView descriptionTextView = (TextView) findViewById(R.id.parameter_description_text_view);
        // The description is reset to hidden and empty first, so a day without forecast or
        // ovulation text does not keep the text of the day shown before it.
        descriptionTextView.setVisibility(View.GONE);
        descriptionTextView.setText("");
        AppUtil.setTextSizeDp(descriptionTextView, 10);
        boolean hasContent = false;
        LinearLayout dateInfoLayout = (LinearLayout) findViewById(R.id.date_info_layout);
        // Clearing the strip keeps icons from piling up when the arrow buttons refresh the same
        // views for another date.
        dateInfoLayout.removeAllViews();
        CalendarModel model = getModel();
        // Only the sex section reads these settings, to decide whether condom, orgasm and
        // masturbation icons are drawn.
        UserSettings settings2 = model.getUserSettings();
        model.getSkin();
        if (model.hasPeriod(date)) {
            dateInfoLayout.addView(this.createPeriodIcon());
            hasContent = true;
        }
        if (model.isMiddlePeriod(date)) {
            dateInfoLayout.addView(this.createSpottingIcon());
            hasContent = true;
        }
        if (model.hasEndPeriod(date)) {
            dateInfoLayout.addView(this.createFlowIcon());
            hasContent = true;
        }
        // The forecast icon is added for any predicted day, but text is set only on the first
        // forecast day, or otherwise on the forecast end day.
        if (model.isPeriodPredicted(date)) {
            dateInfoLayout.addView(this.createForecastIcon());
            if (model.isForecastPeriodStart(date)) {
                descriptionTextView.setText(R.string.start_period_forecast);
                descriptionTextView.setVisibility(View.VISIBLE);
            } else if (model.isPeriodEndDay(date)) {
                descriptionTextView.setText(R.string.end_period_forecast);
                descriptionTextView.setVisibility(View.VISIBLE);
            }
            hasContent = true;
        }
        // The description checks that follow each overwrite the text, so the last matching one
        // wins; a day with a manual ovulation mark that is also a fertile day ends up showing
        // fertility_forecast.
        if (model.hasOvulation(date)) {
            dateInfoLayout.addView(this.createResourceItem(CyleviaResourceIds.day_manual_ovulation));
            descriptionTextView.setText(R.string.ovulation_date);
            descriptionTextView.setVisibility(View.VISIBLE);
            hasContent = true;
        }
        if (model.isPeakFertility(date)) {
            dateInfoLayout.addView(this.createResourceItem(CyleviaResourceIds.day_ovulation));
            descriptionTextView.setText(R.string.ovulation_forecast);
            descriptionTextView.setVisibility(View.VISIBLE);
            hasContent = true;
        }
        if (model.isFertileDay(date)) {
            dateInfoLayout.addView(this.createResourceItem(CyleviaResourceIds.day_fertility));
            descriptionTextView.setText(R.string.fertility_forecast);
            descriptionTextView.setVisibility(View.VISIBLE);
            hasContent = true;
        }
        if (model.isFertileSign(date)) {
            dateInfoLayout.addView(this.createResourceItem(CyleviaResourceIds.day_semifertility));
            descriptionTextView.setText(R.string.fertility_forecast);
            descriptionTextView.setVisibility(View.VISIBLE);
            hasContent = true;
        }
        if (model.isPregnant(date)) {
            dateInfoLayout.addView(this.createResourceItem(CyleviaResourceIds.day_pregnancy));
            hasContent = true;
        }
        // Moon icons need the pro edition and the moon phase setting, and the icon comes from the
        // model's phase for the date.
        if (AppInfo.isProEdition(this)) {
            if (model.getUserSettings().isMoonPhaseEnabled()) {
                dateInfoLayout.addView(this.createResourceItem(
                        MoonPhaseResources.getDayMoonRes(model.getMoonPhase(date))));
                hasContent = true;
            }
        }
        // Ring insertion takes priority, so at most one of the two ring icons is shown for a day.
        if (model.isRingInsertDay(date)) {
            dateInfoLayout.addView(this.createResourceItem(CyleviaResourceIds.day_nuvaring_inserted));
            hasContent = true;
        } else if (model.isRingRemovalDay(date)) {
            dateInfoLayout.addView(this.createResourceItem(CyleviaResourceIds.day_nuvaring_removed));
            hasContent = true;
        }
        if (model.isDepoProveraDay(date)) {
            dateInfoLayout.addView(this.createResourceItem(CyleviaResourceIds.day_depo_provera_injection));
            hasContent = true;
        }
        if (model.isPatchOnDay(date)) {
            dateInfoLayout.addView(this.createResourceItem(CyleviaResourceIds.day_contraceptive_patch_on));
            hasContent = true;
        }
        if (model.isPatchOffDay(date)) {
            dateInfoLayout.addView(this.createResourceItem(CyleviaResourceIds.day_contraceptive_patch_off));
            hasContent = true;
        }
        if (model.isPatchReplaceDay(date)) {
            dateInfoLayout.addView(this.createResourceItem(CyleviaResourceIds.day_contraceptive_patch_replace));
            hasContent = true;
        }
        if (model.isIudInsertDay(date)) {
            dateInfoLayout.addView(this.createResourceItem(CyleviaResourceIds.day_iud_inserted));
            hasContent = true;
        }
        if (model.isIudCheckDay(date)) {
            dateInfoLayout.addView(this.createResourceItem(CyleviaResourceIds.day_check_strings));
            hasContent = true;
        }
        if (model.isIudRemovalDay(date)) {
            dateInfoLayout.addView(this.createResourceItem(CyleviaResourceIds.day_remove_iud));
            hasContent = true;
        }
        // Adds one sex icon per counted entry, then the optional condom, orgasm and masturbation
        // icons, each gated by its own user setting.
        if (model.hasSex(date)) {
            YesNo condom;
            Integer orgasms;
            int count = model.getSexCount(date);
            for (int i = 0; i < count; i++) {
                dateInfoLayout.addView(this.createResourceItem(CyleviaResourceIds.day_sex_p));
            }
            condom = model.getSexType(date);
            // A null type, or any value other than YES or NO, adds no condom icon.
            if (condom != null) {
                if (settings2.isCondomEnabled()) {
                    if (condom == YesNo.NO) {
                        dateInfoLayout.addView(this.createResourceItem(CyleviaResourceIds.day_no_condom));
                    } else if (condom == YesNo.YES) {
                        dateInfoLayout.addView(this.createResourceItem(CyleviaResourceIds.day_condom));
                    }
                }
            }

            // A recorded count of 0 draws a single no-orgasm icon, while a count of 2 draws two
            // orgasm icons; a null count draws nothing.
            orgasms = model.getOrgasmCount(date);
            if (orgasms != null) {
                if (settings2.isOrgasmEnabled()) {
                    if (orgasms.intValue() == 0) {
                        dateInfoLayout.addView(this.createResourceItem(CyleviaResourceIds.day_no_orgasm));
                    } else {
                        for (int i = 0; i < orgasms.intValue(); i++) {
                            dateInfoLayout.addView(this.createResourceItem(CyleviaResourceIds.day_orgasm));
                        }
                    }
                }
            }

            // The masturbation count is only read inside the sex block, so it shows only on days
            // where hasSex is true.
            int masturbationCount = model.getMasturbationCount(date);
            if (settings2.isMasturbationEnabled()) {
                for (int i = 0; i < masturbationCount; i++) {
                    dateInfoLayout.addView(this.createResourceItem(CyleviaResourceIds.day_masturbation));
                }
            }

            hasContent = true;
        }
        // One pill icon for each item returned for the date, mapped through PillResources.
        if (model.hasPills(date)) {
            for (TrackableItem type : model.getPills(date)) {
                int resource = PillResources.getDayPillRes(type);
                dateInfoLayout.addView(this.createResourceItem(resource));
            }
            hasContent = true;
        }
        if (model.hasTemperature(date)) {
            dateInfoLayout.addView(this.createTextItem(model.getTemperatureValue(date).format(true)));
            hasContent = true;
        }
        if (model.hasWeight(date)) {
            dateInfoLayout.addView(this.createTextItem(model.getWeightValue(date).format(weightUnit)));
            hasContent = true;
        }
        // Cervical mucus counts as content only when the model returns a non-null mucus type.
        if (model.hasCervicalMucus(date)) {
            MucusFertility mucus = model.getMucusType(date);
            if (mucus != null) {
                MucusFertility cervicalMucus2 = mucus;
                dateInfoLayout.addView(this.createResourceItem(
                        CervicalMucusResources.getDayCervicalMucusRes(cervicalMucus2)));
                hasContent = true;
            }
        }
        if (model.hasOvulationTest(date)) {
            dateInfoLayout.addView(this.createResourceItem(
                    OvulationTestResources.getDayOvulationTestRes(model.getOvulationTestResult(date))));
            // A time text follows the test icon only for positive values, so a value of 0 shows
            // just the icon.
            if (model.getOvulationTestValue(date) > 0) {
                dateInfoLayout.addView(this.createTextItem(
                        AppUtil.formatTime(this, model.getOvulationTestValue(date))));
            }
            hasContent = true;
        }
        if (model.hasPregnancyTest(date)) {
            dateInfoLayout.addView(this.createResourceItem(
                    PregnancyTestResources.getDayPregnancyTestRes(model.getPregnancyTestResult(date))));
            if (model.getPregnancyTestValue(date) > 0) {
                dateInfoLayout.addView(this.createTextItem(
                        AppUtil.formatTime(this, model.getPregnancyTestValue(date))));
            }
            hasContent = true;
        }
        // Blood pressure is shown as formatted text rather than an icon.
        if (model.hasBloodPressure(date)) {
            dateInfoLayout.addView(this.createTextItem(model.getBloodPressureValue(date).format()));
            hasContent = true;
        }

        // hasContent is set inside the loop, so an empty mood list adds nothing and does not count
        // as content.
        if (model.hasMood(date)) {
            for (Mood mood : model.getMoods(date)) {
                int resource = MoodResources.getDayMoodRes(mood);
                dateInfoLayout.addView(this.createResourceItem(resource));
                hasContent = true;
            }
        }

        // Arrays.sort reorders TrackableItem.SYMPTOM_ITEMS itself, not a copy, sorting it by title
        // through SymptomTitleComparator before each enabled symptom is drawn in that order.
        if (model.hasSymptoms(date)) {
            TrackableItem[] symptoms = TrackableItem.SYMPTOM_ITEMS;
            Arrays.sort(symptoms, new SymptomTitleComparator(this));
            for (int i = 0; i < symptoms.length; i++) {
                if (model.isRecordEnabled(date, symptoms[i])) {
                    int resource = SymptomResources.getCalendarSymptomIconRes(symptoms[i]);
                    // The recorded value becomes the dot level; a value of 0 gives a plain icon
                    // without dots.
                    int level = model.getRecordValue(date, symptoms[i]);
                    dateInfoLayout.addView(this.createResourceItemWithBar(resource, level));
                    hasContent = true;
                }
            }
        }

        if (model.hasNote(date)) {
            String note = model.getNote(date);
            // The time prefix is added only outside the basic edition and only for a positive
            // time, and it is added before truncation, so it counts toward the 30-character limit.
            if (!AppInfo.isBasicEdition(this)) {
                if (model.getNoteTime(date) > 0) {
                    note = AppUtil.formatTime(this, model.getNoteTime(date)) + " " + note;
                }
            }
            // Notes over 30 characters are cut and marked; a 45-character note becomes its first
            // 30 characters plus three dots, 33 characters in all.
            if (note.length() > 30) {
                note = note.substring(0, 30) + "...";
            }
            noteButton.setText(getString(R.string.note_colon) + " " + note);
            // a note on its own counts as day content
            hasContent = true;
        } else {
            noteButton.setText(getString(R.string.note_colon) + " " + getString(R.string.add));
        }

        // The label appears only when no branch above added anything.
        TextView noParametersLabelTextView = (TextView) findViewById(R.id.no_parameters_label_view);
        if (hasContent) {
            noParametersLabelTextView.setVisibility(View.GONE);
        } else {
            noParametersLabelTextView.setVisibility(View.VISIBLE);
            AppUtil.setTextSizeDp(noParametersLabelTextView, 12);
        }
    }

    /**
     * The date text, summary strip and row states are refreshed in that order for the current
     * date; onCreate and both arrow buttons go through here.
     */
    private void refreshView() {
        dateTextView.setText(AppUtil.formatDateUsStyle(this, date));
        refreshDayInfo();
        updateParameterRows();
    }

    /**
     * Yes removes every entry for the date and closes with RESULT_OK; No only closes the dialog
     * and leaves the screen open.
     */
    private void confirmRemoveAll() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.remove_all_parameters_confirmation);
        builder.setPositiveButton(R.string.yes,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        getModel().removeAllEntries(date);
                        // The cache is invalidated before symptom data is refreshed and the cache
                        // rebuilt, so the rebuild sees the emptied day.
                        getMainApplication().getCalendarCache().invalidate();
                        getMainApplication().refreshSymptomData();
                        getMainApplication().getCalendarCache().rebuild();
                        setResult(RESULT_OK, new Intent());
                        finish();
                    }
                });
        builder.setNeutralButton(R.string.no,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                });
        builder.show();
    }

    /**
     * Each editor is opened with the date key under the "date" extra and its own request code,
     * which onActivityResult checks: 1 note, 2 temperature, 3 weight, 4 cervical mucus, 5 mood, 6
     * symptoms, 7 sex, 8 ovulation test, 9 pregnancy test, 10 blood pressure and 11 pill.
     */
    private void openBloodPressure() {
        Intent intent = new Intent(Screen.BLOOD_PRESSURE.actionName(this));
        intent.putExtra("date", date.toKey());
        startActivityForResult(intent, 10);
    }

    private void openCervicalMucus() {
        Intent intent = new Intent(Screen.CERVICAL_MUCUS.actionName(this));
        intent.putExtra("date", date.toKey());
        startActivityForResult(intent, 4);
    }

    /**
     * Adds the end mark if the date has none and removes it otherwise, then invalidates and
     * rebuilds the cache and closes at once with no dialog.
     */
    private void toggleEndPeriod() {
        if (getModel().hasEndPeriod(date)) {
            getModel().resetPeriodEnd(date);
        } else {
            getModel().addPeriodEndRecord(date);
        }
        getMainApplication().getCalendarCache().invalidate();
        getMainApplication().getCalendarCache().rebuild();
        setResult(RESULT_OK, new Intent());
        finish();
    }

    private void openMood() {
        Intent intent = new Intent(Screen.MOOD.actionName(this));
        intent.putExtra("date", date.toKey());
        startActivityForResult(intent, 5);
    }

    private void openNote() {
        Intent intent = new Intent(Screen.NOTE.actionName(this));
        intent.putExtra("date", date.toKey());
        startActivityForResult(intent, 1);
    }

    /**
     * Toggles the manual ovulation mark for the date and closes with RESULT_OK at once.
     */
    private void toggleOvulationDate() {
        if (getModel().hasOvulation(date)) {
            getModel().removeOvulation(date);
        } else {
            getModel().markOvulation(date);
        }
        setResult(RESULT_OK, new Intent());
        finish();
    }

    private void openOvulationTest() {
        Intent intent = new Intent(Screen.OVULATION_TEST.actionName(this));
        intent.putExtra("date", date.toKey());
        startActivityForResult(intent, 8);
    }

    private void openPill() {
        Intent intent = new Intent(Screen.PILL.actionName(this));
        intent.putExtra("date", date.toKey());
        startActivityForResult(intent, 11);
    }

    private void openPregnancyTest() {
        Intent intent = new Intent(Screen.PREGNANCY_TEST.actionName(this));
        intent.putExtra("date", date.toKey());
        startActivityForResult(intent, 9);
    }

    private void openSex() {
        Intent intent = new Intent(Screen.SEX.actionName(this));
        intent.putExtra("date", date.toKey());
        startActivityForResult(intent, 7);
    }

    /**
     * Removing an existing start happens at once, but adding one goes through checkStartPeriod and
     * the dialogs that follow it.
     */
    private void togglePeriodStart() {
        CalendarModel model = getModel();
        if (model.hasPeriod(date)) {
            model.removePeriodStart(date);
            getMainApplication().getCalendarCache().invalidate();
            getMainApplication().getCalendarCache().rebuild();
            setResult(RESULT_OK, new Intent());
            finish();
        } else {
            checkStartPeriod();
        }
    }

    private void openSymptoms() {
        Intent intent = new Intent(Screen.SYMPTOMS.actionName(this));
        intent.putExtra("date", date.toKey());
        startActivityForResult(intent, 6);
    }

    private void openTemperature() {
        Intent intent = new Intent(Screen.TEMPERATURE.actionName(this));
        intent.putExtra("date", date.toKey());
        startActivityForResult(intent, 2);
    }

    private void openWeight() {
        Intent intent = new Intent(Screen.WEIGHT.actionName(this));
        intent.putExtra("date", date.toKey());
        startActivityForResult(intent, 3);
    }

    /**
     * Last step of the start checks: an ongoing pregnancy has to be ended by the pregnancy dialog,
     * otherwise the forecast question decides how the start is recorded.
     */
    private void startPeriod() {
        CalendarModel model = getModel();
        if (model.hasOngoingPregnancy()) {
            confirmPregnancyNewPeriod();
        } else {
            confirmFillForecasts();
        }
    }

    /**
     * When the model returns forecasts for the date, asks whether to fill them before recording
     * the start; with an empty list the start is recorded at once. Every path that records ends
     * with setPeriodsChanged and finishWithRating.
     */
    private void confirmFillForecasts() {
        List<SimpleDate> forecasts = getModel().getPeriodForecasts(date);
        if (forecasts.size() > 0) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            String message = getString(R.string.fill_forecasts_warning);
            // Two line separators from the system property split the warning, the date list and
            // the question into blocks.
            message = message.concat(System.getProperty("line.separator")).concat(System.getProperty("line.separator"));
            // At most three forecast dates are listed; with five forecasts the loop appends the
            // first, then ", " and the second, then ", " and the third, breaks once count reaches
            // 2, and the size check adds "...".
            int maxCount = 3;
            int count = 0;
            for (SimpleDate forecast : forecasts) {
                if (count > 0) {
                    message = message.concat(", ");
                }
                String dateString = AppUtil.formatDateNonBreaking(this, forecast);
                message = message.concat(dateString);
                if (count >= maxCount - 1) {
                    break;
                }
                count++;
            }
            if (forecasts.size() > maxCount) {
                message = message.concat("...");
            }
            message = message.concat(System.getProperty("line.separator")).concat(System.getProperty("line.separator"));
            message = message.concat(getString(R.string.fill_forecasts_auto));
            message = message.concat("?");
            builder.setMessage(message);
            // Yes updates the forecasts for the date before adding the period start.
            builder.setPositiveButton(R.string.yes,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            getModel().updateForecasts(date);
                            getModel().addPeriodStart(date);
                            getMainApplication().getCalendarCache().invalidate();
                            getMainApplication().getCalendarCache().rebuild();
                            getMainApplication().setPeriodsChanged(true);
                            finishWithRating();
                        }
                    });
            // No records only the period start and leaves the forecasts alone.
            builder.setNegativeButton(R.string.no,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            getModel().addPeriodStart(date);
                            getMainApplication().getCalendarCache().invalidate();
                            getMainApplication().getCalendarCache().rebuild();
                            getMainApplication().setPeriodsChanged(true);
                            finishWithRating();
                        }
                    });
            // Back closes the dialog without recording anything, so the user stays on this day.
            builder.setNeutralButton(R.string.back,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                        }
                    });
            builder.show();
        } else {
            getModel().addPeriodStart(date);
            getMainApplication().getCalendarCache().invalidate();
            getMainApplication().getCalendarCache().rebuild();
            getMainApplication().setPeriodsChanged(true);
            finishWithRating();
        }
    }

    /**
     * Reached directly for a past or current day, or after the user accepts the future-day
     * warning; an overlap with an existing period stops the start with a warning.
     */
    private void confirmStartPeriod() {
        CalendarModel model = getModel();
        if (model.overlapsPeriod(date)) {
            showWithinPeriodWarning();
        } else {
            startPeriod();
        }
    }

    /**
     * First check when adding a start: a date that is mid-period or carries an end mark cannot
     * take a start and only gets a warning.
     */
    private void checkStartPeriod() {
        CalendarModel model = getModel();
        if (model.isMiddlePeriod(date) || model.hasEndPeriod(date)) {
            showWithinPeriodWarning();
        } else {
            checkFutureStart();
        }
    }

    /**
     * Called only after a period start has been recorded; it shows the semi-fertility reminder
     * when that preference is active and the model has forecast data, otherwise it closes with
     * RESULT_OK.
     */
    private void finishWithRating() {
        PreferenceStore preferenceStore = new PreferenceStore(this);
        if (preferenceStore.isSemiFertilityReminderActive() && getModel().hasForecastData()) {
            showSemifertilityReminder();
        } else {
            setResult(RESULT_OK, new Intent());
            finish();
        }
    }

    private void checkFutureStart() {
        // A key greater than today's key counts as a future day. Confirming the warning goes on to
        // confirmStartPeriod, so the overlapsPeriod check also runs on that path.
        if (date.toKey() > SimpleDate.now().toKey()) {
            showFutureStartWarning();
        } else {
            confirmStartPeriod();
        }
    }

    /**
     * Yes ends the pregnancy the day before the new period and records the start; No only closes
     * the dialog.
     */
    private void confirmPregnancyNewPeriod() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.pregnancy_mode_is_on_start_new_period);
        builder.setPositiveButton(R.string.yes,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        try {
                            // A new period on day D sets the pregnancy end to D minus one day, so
                            // the two do not share a day.
                            getModel().setPregnancyEnd(date.plusDays(-1));
                            getModel().addPeriodStart(date);
                            getMainApplication().getCalendarCache().invalidate();
                            getMainApplication().getCalendarCache().rebuild();
                            getMainApplication().setPeriodsChanged(true);
                            finishWithRating();
                        } catch (PregnancyPeriodsIntersectException ex) {
                            AppUtil.showMessageDialog(CalendarDayActivity.this, null, getString(R.string.pregnancy_periods_intersect));
                        }
                    }
                });
        builder.setNeutralButton(R.string.no,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });
        builder.show();
    }

    /**
     * Informational only: its button closes the dialog, nothing is recorded and the screen stays
     * on the same date.
     */
    private void showWithinPeriodWarning() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.start_period_within_period_warning);
        builder.setNeutralButton(R.string.close,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });
        builder.show();
    }

    /**
     * Up navigation returns RESULT_CANCELED.
     */
    @Override
    public boolean onSupportNavigateUp() {
        setResult(RESULT_CANCELED, new Intent());
        finish();
        return true;
    }

    /**
     * Only the request codes used by the editor launchers are handled. A RESULT_OK reply
     * invalidates the calendar cache and closes this screen too, while any other result keeps it
     * open.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Request codes of the parameter editor screens opened from this day
        if (requestCode == 1 || requestCode == 2 || requestCode == 3
                || requestCode == 4 || requestCode == 5 || requestCode == 6 || requestCode == 7
                || requestCode == 8 || requestCode == 9
                || requestCode == 10 || requestCode == 11
                ) {
            if (resultCode == RESULT_OK) {
                getMainApplication().getCalendarCache().invalidate();
                // Code 6 is the symptoms editor, whose changes also need the symptom flag set and
                // the symptom data refreshed.
                if (6 == requestCode) {
                    getMainApplication().setSymptomsChanged(true);
                    getMainApplication().refreshSymptomData();
                }
                setResult(RESULT_OK);
                finish();
            }
        }
    }

    /**
     * Builds the toolbar, date navigation and parameter rows, adds them to the layout according to
     * edition, then draws the first state and requests ads.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // On small screens the title bar is dropped and the window made full screen;
        // requestWindowFeature has to run before any content is set, so it comes before
        // super.onCreate and setContentView.
        if (AppUtil.isSmallScreen(this)) {
            this.requestWindowFeature(Window.FEATURE_NO_TITLE);
            this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.day);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The intent must carry the date as an Integer key under "date", the same form toKey
        // produces for the editor intents.
        date = SimpleDate.fromKey((Integer) getIntent().getSerializableExtra("date"));
        // Each arrow moves the shown date by one day and redraws in place without changing the
        // activity result.
        View previousButton = findViewById(R.id.previous_month_button);
        previousButton.setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View view) {
                        date = date.plusDays(-1);
                        refreshView();
                    }
                });
        View nextButton = findViewById(R.id.next_month_button);
        nextButton.setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View view) {
                        date = date.plusDays(1);
                        refreshView();
                    }
                });

        dateTextView = (TextView) findViewById(R.id.date_text_view);
        AppUtil.setTextSizeDp(dateTextView, 16);
        getModel().getSkin();

        LinearLayout layout = (LinearLayout) findViewById(R.id.actions_layout);

        noteButton = (Button) findViewById(R.id.note_button);
        noteButton.setTransformationMethod(null);
        noteButton.setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View view) {
                        openNote();
                    }
                });

        // Each row is given its parameter type and a click handler on its dayButtonLayout; the
        // handler chooses between a direct toggle and an editor launch.
        periodStartRow = new DayButtonView(this, ParameterType.START_PERIOD);
        periodStartRow.dayButtonLayout.setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View view) {
                        togglePeriodStart();
                    }
                });

        periodEndRow = new DayButtonView(this, ParameterType.END_PERIOD);
        periodEndRow.dayButtonLayout.setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View view) {
                        toggleEndPeriod();
                    }
                });

        pillRow = new DayButtonView(this, ParameterType.PILL);
        pillRow.dayButtonLayout.setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View view) {
                        openPill();
                    }
                });

        temperatureRow = new DayButtonView(this, ParameterType.BBT);
        temperatureRow.dayButtonLayout.setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View view) {
                        openTemperature();
                    }
                });

        symptomsRow = new DayButtonView(this, ParameterType.SYMPTOMS);
        symptomsRow.dayButtonLayout.setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View view) {
                        openSymptoms();
                    }
                });

        sexRow = new DayButtonView(this, ParameterType.SEX);
        sexRow.dayButtonLayout.setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View view) {
                        openSex();
                    }
                });

        weightRow = new DayButtonView(this, ParameterType.WEIGHT);
        weightRow.dayButtonLayout.setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View view) {
                        openWeight();
                    }
                });

        cervicalMucusRow = new DayButtonView(this, ParameterType.CERVICAL_MUCUS);
        cervicalMucusRow.dayButtonLayout.setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View view) {
                        // Both edition checks run on each tap, so a pro edition opens the editor
                        // and a basic edition shows the pro-only dialog.
                        if (AppInfo.isProEdition(CalendarDayActivity.this)) {
                            openCervicalMucus();
                        }
                        if (AppInfo.isBasicEdition(CalendarDayActivity.this)) {
                            showProOnlyDialog();
                        }
                    }
                });

        moodRow = new DayButtonView(this, ParameterType.MOOD);
        moodRow.dayButtonLayout.setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View view) {
                        openMood();
                    }
                });

        ovulationDateRow = new DayButtonView(this, ParameterType.OVULATION_DATE);
        ovulationDateRow.dayButtonLayout.setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View view) {
                        if (AppInfo.isProEdition(CalendarDayActivity.this)) {
                            toggleOvulationDate();
                        }
                        if (AppInfo.isBasicEdition(CalendarDayActivity.this)) {
                            showProOnlyDialog();
                        }
                    }
                });

        noteRow = new DayButtonView(this, ParameterType.NOTE);
        noteRow.dayButtonLayout.setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View view) {
                        openNote();
                    }
                });

        ovulationTestRow = new DayButtonView(this, ParameterType.OVULATION_TEST);
        ovulationTestRow.dayButtonLayout.setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View view) {
                        openOvulationTest();
                    }
                });

        pregnancyTestRow = new DayButtonView(this, ParameterType.PREGNANCY_TEST);
        pregnancyTestRow.dayButtonLayout.setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View view) {
                        openPregnancyTest();
                    }
                });

        bloodPressureRow = new DayButtonView(this, ParameterType.BLOOD_PRESSURE);
        bloodPressureRow.dayButtonLayout.setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View view) {
                        openBloodPressure();
                    }
                });

        // The period start and end rows come first, between two 1.25-weight spacers, followed by
        // containers of three rows each for temperature, symptoms and pill and then weight, mood
        // and sex.
        ViewGroup column3 = createColumn();
        layout.addView(column3);
        column3.addView(createWideColumn());
        column3.addView(periodStartRow);
        column3.addView(periodEndRow);
        column3.addView(createWideColumn());

        ViewGroup column1 = createColumn();
        layout.addView(column1);
        column1.addView(temperatureRow);
        column1.addView(symptomsRow);
        column1.addView(pillRow);

        ViewGroup column2 = createColumn();
        layout.addView(column2);
        column2.addView(weightRow);
        column2.addView(moodRow);
        column2.addView(sexRow);

        // Only the pro edition adds the containers holding the note, cervical mucus, ovulation,
        // test and blood pressure rows.
        if (AppInfo.isProEdition(this)) {
            ViewGroup column4 = createColumn();
            layout.addView(column4);
            column4.addView(noteRow);
            column4.addView(cervicalMucusRow);
            column4.addView(ovulationDateRow);

            ViewGroup column5 = createColumn();
            layout.addView(column5);
            column5.addView(ovulationTestRow);
            column5.addView(pregnancyTestRow);
            column5.addView(bloodPressureRow);
        } else {
            // The basic edition adds an empty container that still takes a weight-1 share of the
            // actions layout.
            ViewGroup column4 = createColumn();
            layout.addView(column4);
        }

        // Runs after every row exists, because updateParameterRows calls methods on each row
        // field.
        refreshView();

        // Ad unit ids come from string resources and are passed to showAds from the base class
        // with the small native ad size.
        showAds(getString(R.string.admob_banner_unit_id),
                getString(R.string.fb_banner_all_tabs_unit_id),
                getString(R.string.fb_native_all_id),
                false, getString(R.string.admob_native_advanced), NativeAdHelper.AdSize.SMALL);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        // The menu holds the remove-all action handled in onOptionsItemSelected.
        inflater.inflate(MenuIds.day_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The remove-all item opens its confirmation, and every item is still passed to the base
        // class afterwards.
        if (item.getItemId() == R.id.action_remove_all_parameters) {
            confirmRemoveAll();
        }
        return super.onOptionsItemSelected(item);
    }
}
