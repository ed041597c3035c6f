/*
 * Builds the home screen: a label with today's date, a row of icons and text summarising what is
 * recorded for today, and a button that opens that day for editing. onViewCreated looks up the
 * views, registers this fragment as the HomeViewGroup's edit-period listener, wires both the info
 * row and the day button to openDayDetail, and applies skin drawables. Each onResume calls
 * refresh, which resets selectedDate to today, rebuilds the info row through updateDateInfo, then
 * refreshes the HomeViewGroup and the IALayoutView. The create*View helpers make the row's
 * children, and most of them share the parameter_side_length size and a padding of 2 dp.
 */
package com.dorsanex.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.ads.config.StoreType;
import com.dorsanex.R;
import com.dorsanex.Screen;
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
import com.dorsanex.model2.MucusFertility;
import com.dorsanex.model2.Mood;
import com.dorsanex.model2.SimpleDate;
import com.dorsanex.model2.TrackableItem;
import com.dorsanex.model2.UserSettings;
import com.dorsanex.model2.YesNo;
import com.dorsanex.util.AppInfo;
import com.dorsanex.util.AppUtil;
import com.dorsanex.util.DrawableFactory;
import com.dorsanex.util.MarketUtils;
import com.dorsanex.util.SymptomTitleComparator;
import com.dorsanex.view.DayBackgroundDrawable;
import com.dorsanex.view.DotIndicatorView;
import com.dorsanex.view.HomeViewGroup;
import com.dorsanex.view.IALayoutView;
import com.dorsanex.view.RedrawListener;

import java.util.Arrays;

public class HomeFragment extends GenericFragment implements RedrawListener {

    private TextView todayLabel;
    private ImageButton dayButton;
    /**
     * Set to today by updateTodayLabel and read by openDayDetail to choose the day to open.
     */
    private SimpleDate selectedDate;
    private HomeViewGroup homeViewGroup;
    private IALayoutView iaLayout;
    /**
     * Read by updateDateInfo and passed to homeViewGroup inside refresh, so a change through
     * setTabletMode shows only at the next refresh.
     */
    private boolean tabletMode = false;

    /**
     * Square of parameter_side_length pixels holding the skin's tertiary solid drawable, with 2 dp
     * padding rounded to pixels (density 3.0 gives 6 px). It marks an end-of-period day; the
     * middle and bottom variants differ only in using the secondary and primary drawables.
     */
    private View createTopIconView() {
        final int parameterIconSquareSize = getResources().getDimensionPixelSize(R.dimen.parameter_side_length);
        final int padding = (int) Math.round(2 * getResources().getDisplayMetrics().density);
        ImageView result = new ImageView(getContext());
        result.setLayoutParams(new ViewGroup.LayoutParams(parameterIconSquareSize, parameterIconSquareSize));
        result.setImageDrawable(DrawableFactory.createTertiarySolidDrawable(getDataStore().getSkin(), getContext()));
        result.setPadding(padding, padding, padding, padding);
        return result;
    }

    /**
     * Unlike its siblings, the DayBackgroundDrawable is set as the background, not the image; it
     * marks a predicted period.
     */
    private View createBackgroundView() {
        final int parameterIconSquareSize = getResources().getDimensionPixelSize(R.dimen.parameter_side_length);
        final int padding = (int) Math.round(2 * getResources().getDisplayMetrics().density);
        ImageView v = new ImageView(getContext());
        v.setLayoutParams(new ViewGroup.LayoutParams(parameterIconSquareSize, parameterIconSquareSize));
        v.setBackgroundDrawable(new DayBackgroundDrawable(getContext()));
        v.setPadding(padding, padding, padding, padding);
        return v;
    }

    private View createIconView(int id) {
        return createDayItemView(id, null, 0);
    }

    private View createLeveledIconView(int id, int level) {
        return createDayItemView(id, null, level);
    }

    /**
     * Builds one row item: a nonzero id gives a centred image, and a nonzero level wraps that
     * image in a vertical LinearLayout with a DotIndicatorView below it. Non-null text replaces
     * whatever was built with a 16 dp black TextView, so text wins if both are given. Callers here
     * always pass either a nonzero id or non-null text, because otherwise imageView is still null
     * at setPadding.
     */
    private View createDayItemView(int id, String text, int level) {
        View imageView = null;
        float scale = (float) getResources().getDisplayMetrics().density;
        final int padding = (int) Math.round(2 * getResources().getDisplayMetrics().density);
        if (id != 0) {
            // create image view
            ImageView iv = new ImageView(getContext());
            imageView = iv;
            iv.setImageResource(id);
            iv.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

            // create DotIndicatorView
            if (level != 0) {
                LinearLayout layout = new LinearLayout(getContext());
                layout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
                layout.setOrientation(LinearLayout.VERTICAL);
                layout.setGravity(Gravity.TOP);

                layout.addView(imageView);

                DotIndicatorView ldv = new DotIndicatorView(getContext(), level);
                float imageScaleFactor = AppUtil.getScreenScale(getContext());
                // The dot strip is 32 by 7 dp scaled by the screen scale factor; at density 2.0
                // and factor 1.0 that is 64 by 14 px with a 4 px top margin.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        (int) (32 * scale * imageScaleFactor),
                        (int) (7 * scale * imageScaleFactor));
                final int topMargin = (int) (2 * scale);
                params.topMargin = topMargin;
                ldv.setLayoutParams(params);
                layout.addView(ldv);
                imageView = layout;
            }
        }
        if (text != null) {
            TextView textView = new TextView(getContext());
            imageView = textView;
            AppUtil.setViewTextSizeDp(textView, 16);
            textView.setTextColor(Color.BLACK);
            textView.setText(text);
        }
        // Padding goes on the outermost view, which is the wrapping layout when dots were added.
        imageView.setPadding(padding, padding, padding, padding);
        return imageView;
    }

    private View createMiddleIconView() {
        final int parameterIconSquareSize = getResources().getDimensionPixelSize(R.dimen.parameter_side_length);
        final int padding = (int) Math.round(2 * getResources().getDisplayMetrics().density);
        ImageView result = new ImageView(getContext());
        result.setLayoutParams(new ViewGroup.LayoutParams(parameterIconSquareSize, parameterIconSquareSize));
        result.setImageDrawable(DrawableFactory.createSecondaryDrawable(getDataStore().getSkin(), getContext()));
        result.setPadding(padding, padding, padding, padding);
        return result;
    }

    private View createBottomIconView() {
        final int parameterIconSquareSize = getResources().getDimensionPixelSize(R.dimen.parameter_side_length);
        final int padding = (int) Math.round(2 * getResources().getDisplayMetrics().density);
        ImageView result = new ImageView(getContext());
        result.setLayoutParams(new ViewGroup.LayoutParams(parameterIconSquareSize, parameterIconSquareSize));
        result.setImageDrawable(DrawableFactory.createPrimarySolidDrawable(getDataStore().getSkin(), getContext()));
        result.setPadding(padding, padding, padding, padding);
        return result;
    }

    private View createTextView(String text) {
        return createDayItemView(0, text, 0);
    }

    /**
     * The day travels as its key string in the "date" extra, and 1005 is the request code for the
     * result.
     */
    private void openDayDetail() {
        Intent i = new Intent(Screen.CALENDAR_DAY.actionName(getContext()));
        i.putExtra("date", selectedDate.toKey());
        startActivityForResult(i, 1005);
    }

    /**
     * Always describes SimpleDate.now(), not selectedDate. In tablet mode the info wrapper is
     * hidden and nothing is rebuilt; otherwise the row is cleared first, so repeated refreshes
     * never stack duplicate icons. infoAdded picks the day button icon at the end, and only
     * recorded or shown entries set it. A predicted period alone does not, so such a day keeps the
     * add icon.
     */
    private void updateDateInfo() {
        if (tabletMode) {
            rootView.findViewById(R.id.home_parameters_wrapper).setVisibility(View.GONE);
            return;
        }
        WeightUnitFormatter weightUnitFormatter = new WeightUnitFormatter(getContext());
        LinearLayout dateInfoLayout = (LinearLayout) rootView.findViewById(R.id.date_info_layout);
        dateInfoLayout.removeAllViews();

        CalendarModel dataStore = getDataStore();
        UserSettings s = dataStore.getUserSettings();
        dataStore.getSkin();
        SimpleDate date = SimpleDate.now();

        boolean infoAdded = false;

        if (dataStore.hasPeriod(date)) {
            dateInfoLayout.addView(createBottomIconView());
            infoAdded = true;
        }

        if (dataStore.isMiddlePeriod(date)) {
            dateInfoLayout.addView(createMiddleIconView());
            infoAdded = true;
        }

        if (dataStore.hasEndPeriod(date)) {
            dateInfoLayout.addView(createTopIconView());
            infoAdded = true;
        }

        if (dataStore.isPeriodPredicted(date)) {
            dateInfoLayout.addView(createBackgroundView());
        }

        if (dataStore.hasOvulation(date)) {
            dateInfoLayout.addView(createIconView(CyleviaResourceIds.day_manual_ovulation));
            infoAdded = true;
        }

        if (dataStore.isOvulationDay(date)) {
            dateInfoLayout.addView(createIconView(CyleviaResourceIds.day_ovulation));
            infoAdded = true;
        }

        if (dataStore.isFertileDay(date)) {
            dateInfoLayout.addView(createIconView(CyleviaResourceIds.day_fertility));
            infoAdded = true;
        }

        if (dataStore.isFertileSign(date)) {
            dateInfoLayout.addView(createIconView(CyleviaResourceIds.day_semifertility));
            infoAdded = true;
        }

        if (dataStore.isPregnant(date)) {
            dateInfoLayout.addView(createIconView(CyleviaResourceIds.day_pregnancy));
            infoAdded = true;
        }

        // Only in the pro edition with moon phase turned on; since this sets infoAdded, the day
        // button then always shows the edit icon.
        if (AppInfo.isProEdition(getContext()) && dataStore.getUserSettings().isMoonPhaseEnabled()) {
            // moon phase
            dateInfoLayout.addView(createIconView(MoonPhaseResources.getDayMoonRes(dataStore.getMoonPhase(date))));
            infoAdded = true;
        }

        // Insertion takes precedence, so at most one ring icon appears per day.
        if (dataStore.isRingInsertDay(date)) {
            dateInfoLayout.addView(createIconView(CyleviaResourceIds.day_nuvaring_inserted));
            infoAdded = true;
        } else if (dataStore.isRingRemovalDay(date)) {
            dateInfoLayout.addView(createIconView(CyleviaResourceIds.day_nuvaring_removed));
            infoAdded = true;
        }

        if (dataStore.isDepoProveraDay(date)) {
            dateInfoLayout.addView(createIconView(CyleviaResourceIds.day_depo_provera_injection));
            infoAdded = true;
        }

        if (dataStore.isPatchOnDay(date)) {
            dateInfoLayout.addView(createIconView(CyleviaResourceIds.day_contraceptive_patch_on));
            infoAdded = true;
        }

        if (dataStore.isPatchOffDay(date)) {
            dateInfoLayout.addView(createIconView(CyleviaResourceIds.day_contraceptive_patch_off));
            infoAdded = true;
        }

        if (dataStore.isPatchReplaceDay(date)) {
            dateInfoLayout.addView(createIconView(CyleviaResourceIds.day_contraceptive_patch_replace));
            infoAdded = true;
        }

        if (dataStore.isIudInsertDay(date)) {
            dateInfoLayout.addView(createIconView(CyleviaResourceIds.day_iud_inserted));
            infoAdded = true;
        }

        if (dataStore.isIudCheckDay(date)) {
            dateInfoLayout.addView(createIconView(CyleviaResourceIds.day_check_strings));
            infoAdded = true;
        }

        if (dataStore.isIudRemovalDay(date)) {
            dateInfoLayout.addView(createIconView(CyleviaResourceIds.day_remove_iud));
            infoAdded = true;
        }

        if (dataStore.hasSex(date)) {
            infoAdded = true;
            // sex
            int times = dataStore.getSexCount(date);
            for (int i = 0; i < times; i++) {
                dateInfoLayout.addView(createIconView(CyleviaResourceIds.day_sex_p));
            }

            // with/without condom
            YesNo condom = dataStore.getSexType(date);
            // The condom icon needs both a recorded value and the setting turned on; a null value
            // adds nothing.
            if (condom != null && s.isCondomEnabled()) {
                if (condom == YesNo.NO) {
                    dateInfoLayout.addView(createIconView(CyleviaResourceIds.day_no_condom));
                } else if (condom == YesNo.YES) {
                    dateInfoLayout.addView(createIconView(CyleviaResourceIds.day_condom));
                }
            }

            // orgasm
            Integer orgasmCount = dataStore.getOrgasmCount(date);
            if (orgasmCount != null && s.isOrgasmEnabled()) {
                // A recorded count of 0 shows one "no orgasm" icon, while a count of 3 shows three
                // orgasm icons; null shows nothing.
                if (orgasmCount == 0) {
                    dateInfoLayout.addView(createIconView(CyleviaResourceIds.day_no_orgasm));
                } else {
                    for (int i = 0; i < orgasmCount; i++) {
                        dateInfoLayout.addView(createIconView(CyleviaResourceIds.day_orgasm));
                    }
                }
            }

            // masturbation
            int masturbationCount = dataStore.getMasturbationCount(date);
            // Counted icons appear only when masturbation tracking is enabled; a count of 0 adds
            // none.
            if (s.isMasturbationEnabled()) {
                for (int i = 0; i < masturbationCount; i++) {
                    dateInfoLayout.addView(createIconView(CyleviaResourceIds.day_masturbation));
                }
            }
        }

        if (dataStore.hasPills(date)) {
            infoAdded = true;
            for (TrackableItem item : dataStore.getPills(date)) {
                dateInfoLayout.addView(createIconView(PillResources.getDayPillRes(item)));
            }
        }

        if (dataStore.hasTemperature(date)) {
            dateInfoLayout.addView(createTextView(dataStore.getTemperatureValue(date).toDisplayString(true)));
            infoAdded = true;
        }

        if (dataStore.hasWeight(date)) {
            dateInfoLayout.addView(createTextView(dataStore.getWeightValue(date).format(weightUnitFormatter)));
            infoAdded = true;
        }

        if (dataStore.hasCervicalMucus(date)) {
            MucusFertility mucusType = dataStore.getMucusType(date);
            // infoAdded is set only when a mucus type exists, so a cervical mucus entry without a
            // type leaves the add icon.
            if (mucusType != null) {
                infoAdded = true;
                dateInfoLayout.addView(createIconView(CervicalMucusResources
                        .getDayCervicalMucusRes(mucusType)));
            }
        }

        if (dataStore.hasOvulationTest(date)) {
            infoAdded = true;
            dateInfoLayout.addView(createIconView(OvulationTestResources.getDayOvulationTestRes(dataStore
                    .getOvulationTestResult(date))));
            // A test time of 0 or less adds no time text, only the result icon.
            if (dataStore.getOvulationTestTime(date) > 0) {
                dateInfoLayout.addView(createTextView(AppUtil.formatTime(getContext(),
                        dataStore.getOvulationTestTime(date))));
            }
        }

        if (dataStore.hasPregnancyTest(date)) {
            infoAdded = true;
            dateInfoLayout.addView(createIconView(PregnancyTestResources
                    .getDayPregnancyTestRes(dataStore.getPregnancyTestResult(date))));
            if (dataStore.getPregnancyTestTime(date) > 0) {
                dateInfoLayout.addView(createTextView(AppUtil.formatTime(getContext(),
                        dataStore.getPregnancyTestTime(date))));
            }
        }

        if (dataStore.hasBloodPressure(date)) {
            infoAdded = true;
            dateInfoLayout.addView(createTextView(dataStore.getBloodPressureValue(date).format()));
        }

        // One icon per recorded mood.
        if (dataStore.hasMood(date)) { // mood
            for (Mood mood : dataStore.getMoods(date)) {
                dateInfoLayout.addView(createIconView(MoodResources
                        .getDayMoodRes(mood)));
                infoAdded = true;
            }
        }

        if (dataStore.hasSymptoms(date)) { // symptoms
            TrackableItem[] symptoms = TrackableItem.SYMPTOM_ITEMS;
            // Arrays.sort reorders the SYMPTOM_ITEMS array itself by localised title, so later
            // readers of that array see this order too. Each enabled symptom then gets an icon
            // with its record value as the dot level; a value of 0 gives a plain icon.
            Arrays.sort(symptoms, new SymptomTitleComparator(getContext()));
            for (int i = 0; i < symptoms.length; i++) {
                if (dataStore.isRecordEnabled(date, symptoms[i])) {
                    dateInfoLayout.addView(createLeveledIconView(SymptomResources
                            .getCalendarSymptomIconRes(symptoms[i]), dataStore.getRecordValue(date, symptoms[i])));
                    infoAdded = true;
                }
            }
        }

        if (dataStore.hasNote(date)) {
            infoAdded = true;
            dateInfoLayout.addView(createIconView(CyleviaResourceIds.day_note));
        }

        // The edit icon means something is already recorded for today; the add icon means nothing
        // is.
        if (infoAdded) {
            dayButton.setImageResource(CyleviaResourceIds.baseline_edit_white_24);
        } else {
            dayButton.setImageResource(CyleviaResourceIds.ic_add_white_24dp);
        }
    }

    /**
     * selectedDate must be set here before openDayDetail can send a day.
     */
    private void updateTodayLabel() {
        selectedDate = SimpleDate.now();
        todayLabel.setText(AppUtil.formatDateFullWeekday(getContext(), selectedDate));
    }

    /**
     * Needs the views from onViewCreated, since updateTodayLabel and updateDateInfo use
     * todayLabel, rootView and dayButton without checks. The label runs first so selectedDate is
     * current before anything else reads it.
     */
    public void refresh() {
        updateTodayLabel();
        updateDateInfo();
        if (homeViewGroup != null) {
            homeViewGroup.refresh();
            homeViewGroup.setTabletMode(tabletMode);
        }
        if (iaLayout != null) {
            iaLayout.refreshState();
        }
    }

    public void setTabletMode(boolean mode) {
        tabletMode = mode;
    }

    /**
     * Called through RedrawListener by the HomeViewGroup; 10023 is the request code for the
     * edit-period dialog.
     */
    @Override
    public void onEditPeriodClick() {
        Intent i = new Intent(Screen.EDIT_PERIOD_DIALOG.actionName(getContext()));
        startActivityForResult(i, 10023);
    }

    public void onAttach(Context activity) {
        super.onAttach(activity);
        Log.d("HomeFragment", "onAttach");
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Log.d("HomeFragment", "onCreateView");
        rootView = inflater.inflate(R.layout.home, container,
                false);
        return rootView;
    }

    public void onResume() {
        super.onResume();
        Log.d("HomeFragment", "onResume");
        // Refreshing on every resume shows changes made in screens opened from here.
        refresh();
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Log.d("HomeFragment", "onViewCreated");
        todayLabel = (TextView) rootView.findViewById(R.id.today_label);
        dayButton = (ImageButton) rootView.findViewById(R.id.home_day_button);
        homeViewGroup = (HomeViewGroup) rootView.findViewById(R.id.home_view_wrapper);
        homeViewGroup.setEditPeriodListener(this);
        iaLayout = (IALayoutView) rootView.findViewById(R.id.ia_layout);
        StoreType storeType = MarketUtils.getMarket(getContext());
        // For these three store types the IALayoutView is hidden, though refresh still calls
        // refreshState on it.
        if (storeType == StoreType.HUAWEI || storeType == StoreType.SAMSUNG || storeType == StoreType.AMAZON) {
            iaLayout.setVisibility(View.GONE);
        }
        LinearLayout dateInfoLayout = (LinearLayout) rootView.findViewById(R.id.date_info_layout);
        dateInfoLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                openDayDetail();
            }
        });
        dayButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                openDayDetail();
            }
        });
        // Skin drawables are applied only when the view is created, not on refresh.
        rootView.findViewById(R.id.home_parameters_wrapper)
                .setBackgroundDrawable(DrawableFactory.createBackgroundDrawable(getDataStore().getSkin(), getContext()));

        dayButton.setBackgroundDrawable(DrawableFactory.createPressableDrawable(getDataStore()
                .getSkin(), getContext()));
    }
}
