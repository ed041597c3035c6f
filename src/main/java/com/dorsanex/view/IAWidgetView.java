/*
 * Builds a card-style vertical panel that shows one of four cycle forecasts: period probability,
 * fertility chance, symptom forecast, or a shortcut to the doctor report. Each constructor runs
 * initLayout, which stacks a title row (icon, title, collapse toggle), a content row and a detail
 * row. setWidgetType then fills those rows for the chosen kind and creates the text, chart or
 * scroll views that refresh later writes to. refresh reads the CalendarModel taken from the
 * application and writes either a forecast or a message explaining why none is possible.
 * setWidgetType must run before refresh so those fields exist, and only the period kind calls
 * refresh by itself.
 */
package com.dorsanex.view;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;

import com.dorsanex.R;
import com.dorsanex.MainApplication;
import com.dorsanex.Screen;
import com.dorsanex.icons.SymptomResources;
import com.dorsanex.model.CalendarModel;
import com.dorsanex.model2.CycleEntry;
import com.dorsanex.model2.FertilityCalculator;
import com.dorsanex.model2.ItemHolder;
import com.dorsanex.model2.PhaseCalculator;
import com.dorsanex.model2.RecordList;
import com.dorsanex.model2.SimpleDate;
import com.dorsanex.model2.Skin;
import com.dorsanex.model2.SubscriptionTier;
import com.dorsanex.util.AppUtil;
import com.dorsanex.util.DrawableFactory;

/**
 * Keeps its child views in fields so refresh can rewrite them in place. The kind-specific fields
 * stay null until setWidgetType creates them.
 */
public class IAWidgetView extends LinearLayout {
    /**
     * Null until setWidgetType runs. refresh matches none of its branches while it is null, and
     * DOCTOR_WIDGET has no branch there either, so refresh does nothing for those two cases.
     */
    WidgetType widgetType;
    TextView titleText;
    /**
     * Created by setWidgetType for the period, fertility and symptom kinds only; the doctor kind
     * leaves this and messageText null.
     */
    TextView todayText;
    /**
     * Fetched once from the application object in initLayout and then queried on every refresh.
     */
    CalendarModel cycleModel;
    ImageView iconView;
    TextView messageText;
    /**
     * Created only for the fertility kind; refresh passes it the entries of a FertilityCalculator
     * filled during that call.
     */
    FertilityGraphView chartView;
    LinearLayout contentLayout;
    ImageView expandIcon;
    /**
     * Inflated only for the period kind; refresh passes it the segments of the probability list it
     * builds.
     */
    IAProbabilityScrollView probabilityView;
    LinearLayout detailLayout;
    /**
     * Tracks whether the detail row is shown. It starts true, the click listener flips it, and
     * hideDetails forces it to false.
     */
    Boolean expanded = true;

    /**
     * All three constructors delegate to initLayout, so instances created in code and from XML get
     * the same three rows.
     */
    public IAWidgetView(Context context) {
        super(context);

        initLayout(context, null);
    }

    public IAWidgetView(Context context, AttributeSet attributeset) {
        super(context, attributeset);

        initLayout(context, attributeset);
    }

    public IAWidgetView(Context context, AttributeSet attributeset, int i) {
        super(context, attributeset, i);

        initLayout(context, attributeset);
    }

    /**
     * Adds the title row, content row and detail row in that order, so the detail row always sits
     * at the bottom. Kind-specific children are added later by setWidgetType. It creates
     * titleText, iconView, expandIcon, contentLayout and detailLayout, and every other method
     * relies on them being non-null.
     */
    private void initLayout(Context context, AttributeSet attrs) {
        // The cast requires the application context to be a MainApplication; with any other
        // application class it throws ClassCastException.
        cycleModel = ((MainApplication) context.getApplicationContext()).getDataStore();

        this.setOrientation(LinearLayout.VERTICAL);
        setBackgroundResource(R.drawable.ia_widget_border);
        Resources r = getResources();
        // Converts 4 dp to pixels for this display; at density 2.0 this gives 8.0. The value is
        // used both for the card elevation and for the detail row's bottom padding.
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, r.getDisplayMetrics());
        // setElevation exists only from API 21, so older devices show just the border drawable
        // with no shadow.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            this.setElevation(px);

        LinearLayout titleLayout = new LinearLayout(context);
        titleLayout.setBackgroundResource(R.drawable.ia_widget_title_background);

        iconView = new ImageView(getContext());
        LinearLayout.LayoutParams iconLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Converts 10 dp to pixels, truncated to int, for the icon's left, top and bottom margins;
        // the right margin stays 0 so the title sits close to the icon.
        int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, r.getDisplayMetrics());
        int margin2 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, r.getDisplayMetrics());
        iconLayoutParams.setMargins(margin2, margin, 0, margin);
        iconLayoutParams.gravity = Gravity.CENTER_VERTICAL;
        iconView.setLayoutParams(iconLayoutParams);
        titleLayout.addView(iconView);

        titleText = new TextView(context);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // These margins are raw pixels rather than dp. Weight 1 makes the title take the space
        // left between the icon and the expand toggle.
        layoutParams.setMargins(16, 8, 16, 8);
        layoutParams.weight = 1f;
        layoutParams.gravity = Gravity.CENTER_VERTICAL;
        titleText.setLayoutParams(layoutParams);
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        titleLayout.addView(titleText);

        expandIcon = new ImageView(context);
        LinearLayout.LayoutParams expandIconLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        expandIconLayoutParams.setMargins(0, 0, 8, 0);
        expandIconLayoutParams.gravity = Gravity.CENTER_VERTICAL;
        expandIcon.setImageResource(R.drawable.baseline_expand_more_black_24);
        expandIcon.setLayoutParams(expandIconLayoutParams);
        titleLayout.addView(expandIcon);

        // Collapsing rotates the chevron to -90 degrees and hides the detail row; expanding
        // rotates it back to 0 and shows the row. The animation runs alongside the visibility
        // change, and contentLayout stays visible in both states.
        expandIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("IAWidgetView", "onClick");
                if (expanded) {
                    expandIcon.animate().rotation(-90f).start();
                    expanded = false;
                    detailLayout.setVisibility(GONE);
                } else {
                    expandIcon.animate().rotation(0f).start();
                    expanded = true;
                    detailLayout.setVisibility(VISIBLE);
                }
            }
        });

        LinearLayout.LayoutParams titleLayoutLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        titleLayout.setLayoutParams(titleLayoutLayoutParams);
        addView(titleLayout);

        contentLayout = new LinearLayout(context);
        // A 50-pixel minimum height keeps the row from collapsing to nothing before setWidgetType
        // adds children, for example for kinds that add none.
        contentLayout.setMinimumHeight(50);
        contentLayout.setLayoutParams(titleLayoutLayoutParams);
        addView(contentLayout);

        detailLayout = new LinearLayout(context);
        detailLayout.setMinimumHeight(50);
        LinearLayout.LayoutParams detailLayoutLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        detailLayout.setLayoutParams(detailLayoutLayoutParams);
        // The bottom padding equals the 4 dp elevation value, so the last detail child does not
        // touch the card edge.
        detailLayout.setPadding(0, 0, 0, (int)px);
        addView(detailLayout);

        // Because expanded starts as true, the detail row starts visible; hideDetails is what
        // collapses it later.
        if (expanded == false)
            detailLayout.setVisibility(View.GONE);
    }

    /**
     * Builds an intent whose action comes from Screen.SYMPTOMS_PLUS for this context, puts today's
     * date key under "date" and starts it from the view's context. Every button in the symptom
     * rows calls this, so each one opens the same screen for today, whichever phase or symptom was
     * tapped.
     */
    private void openSymptoms() {
        Intent intent = new Intent(Screen.SYMPTOMS_PLUS.actionName(getContext()));
        intent.putExtra("date", SimpleDate.now().toKey());
        getContext().startActivity(intent);
    }

    /**
     * Rewrites the texts and detail views for the current kind from cycleModel. Each forecast kind
     * applies the same gates in order. Pregnancy mode shows the pregnancy label and the
     * can't-predict text. A tier other than PLUS shows the plus-off text, followed by the
     * more-info and settings texts, each on a new line. A missing period start shows the more-data
     * text. Otherwise canPredict chooses between a forecast and a late or can't-predict message.
     */
    public void refresh() {
        Log.d("IAWidgetView", "refresh");
         // Period kind: a one-line probability for today plus a strip of daily probabilities in
         // probabilityView.
         if (widgetType == WidgetType.PERIOD_WIDGET) {
            boolean canPredict = false;
            if (!cycleModel.hasOngoingPregnancy()) {
                if (cycleModel.getSettings().getSubscriptionTier() == SubscriptionTier.PLUS) {
                    if (cycleModel.getPeriodStart() != null) {
                        canPredict = true;
                        // The model value is negated, so a positive result is the count shown
                        // after the days-late label. For example, a model value of -3 gives
                        // periodDaysLeft 3.
                        int periodDaysLeft = cycleModel.getPeriodDaysLeft() * -1;
                        SimpleDate firstDay = cycleModel.getFirstDay();
                        SimpleDate today = SimpleDate.now();
                        todayText.setVisibility(VISIBLE);
                        todayText.setText(R.string.today);
                        // Prediction is refused when there is no first day, when
                        // daysBetween(today, firstDay) is negative, or when today is a fertile,
                        // fertile-sign, ovulation or peak day while periodDaysLeft is above zero.
                        // The fertility and symptom branches use the same test.
                        if (firstDay == null || SimpleDate.daysBetween(today, firstDay) < 0
                                || (
                                        (cycleModel.isFertileDay(today) || cycleModel.isFertileSign(today)
                                                || cycleModel.hasOvulation(today) || cycleModel.isPeakFertility(today))
                                        && periodDaysLeft > 0)
                        )
                            canPredict = false;
                        if (canPredict) {
                            // On any period day (start, middle or end) the message says it is a
                            // menstruation day instead of showing a percentage.
                            if (cycleModel.hasPeriod(today) || cycleModel.isMiddlePeriod(today) || cycleModel.hasEndPeriod(today)) {
                                messageText.setText(R.string.ia_widget_menstruation_day);
                            } else {
                                int probability = 0;
                                // Fertile days and fertile-sign days leave the probability at 0,
                                // so they never show a period chance here.
                                if (cycleModel.hasPeriodProbability(today) && (!cycleModel.isFertileDay(today))
                                        && (!cycleModel.isFertileSign(today))) {
                                    probability = cycleModel.getPeriodProbability(today);
                                }
                                String probabilityString = String.valueOf(probability) + "%";
                                // Values from 1 to 9 are shown as "<10%". A value of 0 shows "0%",
                                // and 10 or more shows the number, so 45 becomes "45%".
                                if (probability > 0 && probability < 10) {
                                    probabilityString = "<10%";
                                }
                                messageText.setText(getResources().getString(R.string.ia_widget_menstruation_probability).concat(": ").concat(probabilityString));
                            }
                        } else if (periodDaysLeft > 0) {
                            Log.d("IAWidgetView", "periodDaysLeft > 0");
                            messageText.setText(getResources().getString(R.string.days_late).concat(": ")
                                    .concat(String.valueOf(periodDaysLeft)).concat(". ")
                                    .concat(getResources().getString(R.string.ia_widget_mens_each_day)).concat(" ")
                                    .concat(getResources().getString(R.string.ia_widget_cant_predict))
                            );
                        } else {
                            messageText.setText(R.string.ia_widget_cant_predict);
                        }
                    } else {
                        // The "today" heading is hidden because, without a period start, there is
                        // nothing to say about the day.
                        todayText.setVisibility(GONE);
                        messageText.setText(R.string.ia_widget_more_data);
                    }
                } else {
                    todayText.setVisibility(GONE);
                    messageText.setText(getContext().getString(R.string.ia_widget_plus_off)
                            .concat(System.getProperty("line.separator"))
                            .concat(getContext().getString(R.string.ia_widget_more_info))
                            .concat(System.getProperty("line.separator"))
                            .concat(getContext().getString(R.string.ia_widget_cycle_settings))
                    );
                }
            } else {
                // In pregnancy mode the heading label is reused to name the mode instead of
                // "today".
                todayText.setVisibility(VISIBLE);
                todayText.setText(R.string.pregnancy_mode);
                messageText.setText(R.string.ia_widget_cant_predict);
            }

            // The list stays empty unless a forecast was possible. probabilityView is refreshed in
            // every period case, and with no forecast it gets the segments of the empty list.
            RecordList list = new RecordList();
            boolean haveSomeData = false;
            // canPredict is only ever set to true inside these same three gates, so haveSomeData
            // ends up equal to canPredict.
            if (!cycleModel.hasOngoingPregnancy() && cycleModel.getSettings().getSubscriptionTier() == SubscriptionTier.PLUS &&
                    cycleModel.getPeriodStart() != null) {
                if (canPredict)
                    haveSomeData = true;
            }
            if (haveSomeData) {
                Log.d("IAWidgetView", "haveSomeData");
                SimpleDate today = SimpleDate.now();
                // The strip starts two days before today, so the two previous days come ahead of
                // today in the list.
                SimpleDate setDate = today.plusDays(-2);
                int currentValue = 0;
                // Collect days while the probability keeps rising, at most 50
                for (int i = 0; i < 50; i++) {
                    // Fertile, fertile-sign and peak days count as 0 here; the peak-day test is an
                    // extra condition not used for today's message above.
                    int value = 0;
                    if (cycleModel.hasPeriodProbability(setDate) && (!cycleModel.isFertileDay(setDate))
                            && (!cycleModel.isFertileSign(setDate)) && (!cycleModel.isPeakFertility(setDate))) {
                        value = cycleModel.getPeriodProbability(setDate);
                    }
                    // The falling day itself is not added. For example, the values 0, 0, 20, 40,
                    // 40, 30 add the first five days and stop at 30, because equal values
                    // continue. A drop from a positive value to 0 also ends the strip.
                    if (value < currentValue)
                        break;
                    currentValue = value;
                    boolean isToday = setDate.equals(today);
                    Skin skin = cycleModel.getSkin();
                    // Days that are not period days keep -1. Period days get a colour from the
                    // skin: the accent colour for a period start, the secondary colour for a
                    // middle day and the primary colour for an end day.
                    int resourceId = -1;
                    if (cycleModel.hasPeriod(setDate))
                        resourceId = DrawableFactory.getAccentColor(skin, getContext());
                    else if (cycleModel.isMiddlePeriod(setDate))
                        resourceId = DrawableFactory.getSecondaryColor(skin, getContext());
                    else if (cycleModel.hasEndPeriod(setDate))
                        resourceId = DrawableFactory.getPrimaryColor(skin, getContext());
                    // isToday comes from equals against the today captured before the loop, so
                    // exactly one day of the strip can carry the flag.
                    list.add(setDate, value, resourceId, isToday);
                    setDate = setDate.plusDays(1);
                }
            }
            probabilityView.refreshParameters(list.getSegments());
        } else if (widgetType == WidgetType.FERTILITY_WIDGET) {
            // Fertility kind: a pregnancy-chance message for today, plus a chart of per-day
            // chances built by a fresh calculator.
            Log.d("IAWidgetView", "widgetType: " + widgetType);
            boolean canPredict = false;
            // A new calculator is created on each refresh, so the chart only shows days set during
            // this call. When no forecast is made it gets a calculator with nothing set.
            FertilityCalculator fertilityCalculator = new FertilityCalculator();
            if (!cycleModel.hasOngoingPregnancy()) {
                if (cycleModel.getSettings().getSubscriptionTier() == SubscriptionTier.PLUS) {
                    if (cycleModel.getPeriodStart() != null) {
                        canPredict = true;
                        int periodDaysLeft = cycleModel.getPeriodDaysLeft() * -1;
                        SimpleDate firstDay = cycleModel.getFirstDay();
                        SimpleDate today = SimpleDate.now();
                        todayText.setVisibility(VISIBLE);
                        todayText.setText(R.string.today);
                        if (firstDay == null || SimpleDate.daysBetween(today, firstDay) < 0
                                || (
                                (cycleModel.isFertileDay(today) || cycleModel.isFertileSign(today)
                                        || cycleModel.hasOvulation(today) || cycleModel.isPeakFertility(today))
                                        && periodDaysLeft > 0)
                        )
                            canPredict = false;
                        if (canPredict) {
                            int ovulationDelta2 = 0;
                            SimpleDate ovulationDate;
                            // Both the ovulation search and the probability table start from
                            // yesterday rather than today.
                            SimpleDate startDate = today.plusDays(-1);
                            ovulationDate = startDate.plusDays(0);
                            // The cycle length limits both searches for a peak fertility day to
                            // that many days.
                            int realCycleLength = cycleModel.getCycleLength();
                            Log.d("IAWidgetView", "realCycleLength: " + realCycleLength);
                            // Look for the nearest peak fertility day backwards, then forwards
                            for (int j = 0; j < realCycleLength; j++) {
                                if (cycleModel.isPeakFertility(ovulationDate)) {
                                    break;
                                }
                                ovulationDate = ovulationDate.plusDays(-1);
                                ovulationDelta2++;
                            }
                            boolean dateValid = true;
                            // If the backward loop ran out without a match, ovulationDelta2 equals
                            // realCycleLength and a forward search from yesterday over the same
                            // number of days follows. If neither loop finds a peak, dateValid
                            // stays false and no probabilities are set. A cycle length of 0 skips
                            // both loops and also leaves dateValid false.
                            if (ovulationDelta2 >= realCycleLength) {
                                dateValid = false;
                                SimpleDate searchDate = startDate.plusDays(0);
                                for (int j = 0; j < realCycleLength; j++) {
                                    if (cycleModel.isPeakFertility(searchDate)) {
                                        ovulationDate = searchDate;
                                        dateValid = true;
                                        break;
                                    } else {
                                        searchDate = searchDate.plusDays(1);
                                    }
                                }
                            }
                            // Walks startDate forward one day at a time and assigns a value from
                            // daysBetween(startDate, ovulationDate). A difference of 0 gives 10,
                            // -3 to -1 give 8, 1 or 2 give 30, 3 gives 20 and 4 gives 10. Any
                            // other difference gives 6 on a fertile-sign day and 0 otherwise,
                            // except that differences below -3 first move ovulation one cycle
                            // later.
                            if (dateValid) {
                                Log.d("IAWidgetView", "ovulationDate: " + ovulationDate.toString());
                                int ovulationDelta = 0;
                                // Stops once ovulationDelta reaches 14, which is after fifteen
                                // days (yesterday through thirteen days after today) have been
                                // processed. It also stops if that last day would need the
                                // ovulation date shifted.
                                while (true) {
                                    int daysBetween = SimpleDate.daysBetween(startDate, ovulationDate);
                                    Log.d("IAWidgetView", "startDate: " + startDate.toString());
                                    Log.d("IAWidgetView", "daysBetween: " + daysBetween);
                                    boolean increaseStartDate = false;
                                    if (daysBetween == 0) {
                                        fertilityCalculator.setProbability(startDate, 10);
                                    } else if (daysBetween >= -3
                                            && daysBetween <= -1) {
                                        fertilityCalculator.setProbability(startDate, 8);
                                    } else if (daysBetween == 1 || daysBetween == 2) {
                                        fertilityCalculator.setProbability(startDate, 30);
                                    } else if (daysBetween == 3) {
                                        fertilityCalculator.setProbability(startDate, 20);
                                    } else if (daysBetween == 4) {
                                        fertilityCalculator.setProbability(startDate, 10);
                                    } else {
                                        // The fertile-sign test comes before the below -3 test, so
                                        // such a day gets 6 and the ovulation date is not shifted.
                                        if (cycleModel.isFertileSign(startDate)) {
                                            fertilityCalculator.setProbability(startDate, 6);
                                        } else if (daysBetween < -3) {
                                            // Ovulation already passed: move it to the next cycle and retry the same day
                                            if (ovulationDelta < 14) {
                                                ovulationDate = ovulationDate.plusDays(realCycleLength);
                                                // increaseStartDate set to true keeps startDate and
                                                // ovulationDelta unchanged, so the same day is
                                                // classified again against the shifted ovulation
                                                // date.
                                                increaseStartDate = true;
                                            } else
                                                break;
                                        } else {
                                            fertilityCalculator.setProbability(startDate, 0);
                                        }
                                    }
                                    if (ovulationDelta >= 14)
                                        break;
                                    if (!increaseStartDate) {
                                        startDate = startDate.plusDays(1);
                                        ovulationDelta++;
                                    }
                                }
                            }
                            // Today is the second day in the table, so its value comes from the
                            // loop above. For example, a difference of 2 for today shows "30%". A
                            // value of 0 is replaced by the low-chance text.
                            int probabilityValue = fertilityCalculator.getProbability(today);
                            String probability = String.valueOf(probabilityValue) + "%";
                            if (probabilityValue == 0)
                                probability = getResources().getString(R.string.ia_pregnancy_chance_low);

                            messageText.setText(getResources().getString(R.string.ia_widget_pregnancy_chance).concat(": ")
                                    .concat(probability)
                            );
                        } else {
                            // This branch has no separate late case. Whenever prediction is
                            // refused, the message shows the high-prediction text followed by the
                            // can't-predict text on a new line.
                            messageText.setText(getResources().getString(R.string.ia_widget_pregnancy_chance).concat(": ")
                                    .concat(getResources().getString(R.string.ia_widget_preg_high_predict))
                                    .concat(". ").concat(System.getProperty("line.separator"))
                                    .concat(getResources().getString(R.string.ia_widget_cant_predict))
                            );
                        }
                    } else {
                        todayText.setVisibility(GONE);
                        messageText.setText(R.string.ia_widget_more_data);
                    }
                } else {
                    todayText.setVisibility(GONE);
                    messageText.setText(getContext().getString(R.string.ia_widget_plus_off)
                            .concat(System.getProperty("line.separator"))
                            .concat(getContext().getString(R.string.ia_widget_more_info))
                            .concat(System.getProperty("line.separator"))
                            .concat(getContext().getString(R.string.ia_widget_cycle_settings)));
                }
            } else {
                todayText.setVisibility(VISIBLE);
                todayText.setText(R.string.pregnancy_mode);
                messageText.setText(R.string.ia_widget_cant_predict);
            }
            // The chart is updated in every fertility case, including pregnancy mode and non-PLUS
            // tiers, using whatever this call's calculator holds.
            chartView.setEntries(fertilityCalculator.getEntries());
        } else if (widgetType == WidgetType.SYMPTOM_WIDGET) {
            // Symptom kind: instead of a single value, it builds rows in detailLayout for each
            // phase from the model's PhaseCalculator.
            Log.d("IAWidgetView", "widgetType: " + widgetType);
            boolean canPredict = false;
            if (!cycleModel.hasOngoingPregnancy()) {
                if (cycleModel.getSettings().getSubscriptionTier() == SubscriptionTier.PLUS) {
                    if (cycleModel.getPeriodStart() != null) {
                        canPredict = true;
                        int periodDaysLeft = cycleModel.getPeriodDaysLeft() * -1;
                        SimpleDate firstDay = cycleModel.getFirstDay();
                        SimpleDate today = SimpleDate.now();
                        todayText.setVisibility(VISIBLE);
                        todayText.setText(R.string.today);
                        if (firstDay == null || SimpleDate.daysBetween(today, firstDay) < 0
                                || (
                                (cycleModel.isFertileDay(today) || cycleModel.isFertileSign(today)
                                        || cycleModel.hasOvulation(today) || cycleModel.isPeakFertility(today))
                                        && periodDaysLeft > 0)
                        )
                            canPredict = false;
                        if (canPredict) {
                            // 5 dp is the base spacing. Double it for the gap above the second
                            // phase and the symptom-title indent, and use it once for the row and
                            // value padding.
                            int startPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, getResources().getDisplayMetrics());
                            // The heading is hidden because each phase row shows its own dates.
                            todayText.setVisibility(View.GONE);
                            messageText.setVisibility(View.VISIBLE);
                            messageText.setText(getResources().getString(R.string.ia_symptom_probability) + ":");
                            PhaseCalculator phaseCalculator = cycleModel.getPhaseCalculator();
                            // The row is cleared first, so repeated refresh calls replace the
                            // phase rows instead of appending to them. It is then forced visible,
                            // which overrides a collapsed state.
                            detailLayout.removeAllViews();
                            detailLayout.setVisibility(View.VISIBLE);
                            detailLayout.setOrientation(VERTICAL);
                            int counter = 0;
                            for (CycleEntry phase : phaseCalculator.getPhases()) {
                                LinearLayout phaseLayout = new LinearLayout(getContext());
                                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                                phaseLayout.setLayoutParams(layoutParams);
                                // Only the second phase gets top padding, which separates it from
                                // the divider added after the first phase.
                                if (counter == 1)
                                    phaseLayout.setPadding(0, startPadding * 2, 0, 0);
                                // The date label and the header label share this params object,
                                // each with weight 1, so they share the row width.
                                LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                                layoutParams2.weight = 1;
                                TextView daysText = new TextView(getContext());
                                daysText.setTypeface(null, Typeface.BOLD);
                                daysText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
                                // The label is the start day number and the short month name. If
                                // the start and end keys differ, " - " and the end day and month
                                // are added, so a phase from the 3rd to the 7th shows both dates.
                                String dateString = String.valueOf(phase.getStartDate().getDay()) + " " + AppUtil.formatMonthShort(getContext(), phase.getStartDate());
                                if (phase.getStartDate().toKey() != phase.getEndDate().toKey()) {
                                    dateString = dateString.concat(" - ")
                                            + String.valueOf(phase.getEndDate().getDay()) + " " + AppUtil.formatMonthShort(getContext(), phase.getEndDate());
                                }
                                daysText.setText(dateString);
                                daysText.setLayoutParams(layoutParams2);
                                phaseLayout.addView(daysText);
                                TextView actionText = new TextView(getContext());
                                actionText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
                                actionText.setText(phase.getHeaderText(getContext()));
                                actionText.setLayoutParams(layoutParams2);
                                actionText.setGravity(Gravity.CENTER);
                                // The header is a centred label on a tinted background with white
                                // text; tapping it opens the symptoms screen like the other
                                // controls.
                                actionText.setBackground(DrawableFactory.createTintedBackgroundDrawable(cycleModel.getSkin(), getContext()));
                                actionText.setTextColor(getResources().getColor(R.color.white));
                                actionText.setOnClickListener(new OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        openSymptoms();
                                    }
                                });
                                phaseLayout.addView(actionText);
                                detailLayout.addView(phaseLayout);
                                // Each phase shows at most three symptom items, in the order
                                // getItems returns them.
                                int limit = 3;
                                int counter2 = 0;
                                for (ItemHolder h : phase.getItems()) {
                                    LinearLayout symptomLayout = new LinearLayout(getContext());
                                    LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                                    symptomLayout.setLayoutParams(layoutParams1);
                                    symptomLayout.setPadding(0, startPadding * 1, 0, (startPadding * 1));
                                    LinearLayout.LayoutParams layoutParams3 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                                    layoutParams3.gravity = Gravity.CENTER_VERTICAL;
                                    ImageView imageView = new ImageView(getContext());
                                    imageView.setImageResource(SymptomResources.getSymptomIconRes(h.getOwner()));
                                    imageView.setLayoutParams(layoutParams3);
                                    symptomLayout.addView(imageView);
                                    LinearLayout.LayoutParams symptomTextLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                                    symptomTextLayoutParams.weight = 1;
                                    symptomTextLayoutParams.gravity = Gravity.CENTER_VERTICAL;
                                    TextView symptomText = new TextView(getContext());
                                    symptomText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
                                    symptomText.setText(SymptomResources.getSymptomTitleRes(h.getOwner()));
                                    symptomText.setLayoutParams(symptomTextLayoutParams);
                                    symptomText.setPadding(startPadding * 2, 0, 0, 0);
                                    symptomLayout.addView(symptomText);
                                    TextView valueText = new TextView(getContext());
                                    valueText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
                                    valueText.setText(h.getValue() + "%");
                                    valueText.setLayoutParams(layoutParams3);
                                    valueText.setPadding(startPadding * 1, 0, startPadding * 1, 0);
                                    valueText.setOnClickListener(new OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            openSymptoms();
                                        }
                                    });
                                    // The percentage is shown only while no record is enabled for
                                    // today for this symptom. When one exists, the button shows an
                                    // edit icon instead of the add icon.
                                    if (!cycleModel.isRecordEnabled(today, h.getOwner())) {
                                        symptomLayout.addView(valueText);
                                    }
                                    ImageButton actionButton = new ImageButton(getContext());
                                    if (cycleModel.isRecordEnabled(today, h.getOwner()))
                                        actionButton.setImageResource(R.drawable.edit_black_24);
                                    else {
                                        actionButton.setImageResource(R.drawable.baseline_add_black_24);
                                    }
                                    actionButton.setLayoutParams(layoutParams3);
                                    // SRC_ATOP tints the button icon with the skin's primary
                                    // colour while keeping the icon's shape.
                                    actionButton.getDrawable().setColorFilter(cycleModel.getSkin().getColorPrimary(getContext()), PorterDuff.Mode.SRC_ATOP);
                                    actionButton.setOnClickListener(new OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            openSymptoms();
                                        }
                                    });
                                    symptomLayout.addView(actionButton);
                                    detailLayout.addView(symptomLayout);
                                    counter2++;
                                    if (counter2 >= limit)
                                        break;
                                }
                                // The "more" button appears whenever three rows were shown,
                                // including a phase with exactly three items. Like the other
                                // controls, it opens the symptoms screen.
                                if (counter2 >= limit) {
                                    LinearLayout.LayoutParams buttonLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                                    Button moreButton = new AppCompatButton(getContext());
                                    moreButton.setText(R.string.more_text);
                                    buttonLayoutParams.gravity = Gravity.RIGHT;
                                    moreButton.setLayoutParams(buttonLayoutParams);
                                    moreButton.setOnClickListener(new OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            openSymptoms();
                                        }
                                    });
                                    detailLayout.addView(moreButton);

                                }
                                // A gray divider with a 2-pixel minimum height is added only after
                                // the first phase.
                                if (counter == 0) {
                                    LinearLayout.LayoutParams dividerLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                                    View view = new View(getContext());
                                    view.setLayoutParams(dividerLayoutParams);
                                    view.setBackgroundColor(getResources().getColor(R.color.cervical_gray));
                                    view.setMinimumHeight(2);
                                    detailLayout.addView(view);
                                }
                                counter++;
                            }
                        } else if (periodDaysLeft > 0) {
                            // Because prediction was refused, the phase rows are hidden and only
                            // the message is shown.
                            messageText.setText(getResources().getString(R.string.days_late).concat(": ")
                                    .concat(String.valueOf(periodDaysLeft)).concat(". ")
                                    .concat(getResources().getString(R.string.ia_widget_cant_predict))
                            );
                            messageText.setVisibility(View.VISIBLE);
                            detailLayout.setVisibility(View.GONE);
                        } else {
                            messageText.setText(R.string.ia_widget_cant_predict);
                            messageText.setVisibility(View.VISIBLE);
                            detailLayout.setVisibility(View.GONE);
                        }
                    } else {
                        // Each path without a forecast shows messageText and hides detailLayout,
                        // undoing what an earlier forecast refresh made visible.
                        todayText.setVisibility(GONE);
                        messageText.setText(R.string.ia_widget_more_data);
                        messageText.setVisibility(View.VISIBLE);
                        detailLayout.setVisibility(View.GONE);
                    }
                } else {
                    todayText.setVisibility(GONE);
                    messageText.setText(getContext().getString(R.string.ia_widget_plus_off)
                            .concat(System.getProperty("line.separator"))
                            .concat(getContext().getString(R.string.ia_widget_more_info))
                            .concat(System.getProperty("line.separator"))
                            .concat(getContext().getString(R.string.ia_widget_cycle_settings))
                    );
                    messageText.setVisibility(View.VISIBLE);
                    detailLayout.setVisibility(View.GONE);
                }
            } else {
                todayText.setVisibility(VISIBLE);
                todayText.setText(R.string.pregnancy_mode);
                messageText.setText(R.string.ia_widget_cant_predict);
                messageText.setVisibility(View.VISIBLE);
                detailLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Collapses the detail row and also hides the toggle icon, so the user cannot expand it again.
     * Setting expanded to false keeps the listener's state consistent with what is shown.
     */
    public void hideDetails() {
        expanded = false;
        detailLayout.setVisibility(View.GONE);
        expandIcon.setVisibility(View.GONE);
    }

    /**
     * Sets the title, icon and kind-specific children. Each call adds views without removing
     * earlier ones, so calling it twice duplicates children. px5 is 5 dp in pixels, and multiples
     * of it set padding and margins.
     */
    public void setWidgetType(WidgetType type) {
        widgetType = type;
        Resources r = getResources();
        int px5 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, r.getDisplayMetrics());
        if (widgetType == WidgetType.DOCTOR_WIDGET) {
            // Doctor kind: no detail row and no toggle. The content row holds a health icon and a
            // single-line button that opens the REPORT_TO_DOCTOR screen.
            hideDetails();
            titleText.setText(R.string.report_for_your_doctor_title);
            ImageView healthIcon = new ImageView(getContext());
            healthIcon.setImageResource(R.drawable.health);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(px5 * 2, 32, px5 * 2, 32);
            layoutParams.weight = 1;
            layoutParams.gravity = Gravity.CENTER;
            healthIcon.setLayoutParams(layoutParams);
            contentLayout.addView(healthIcon);
            Button button = new AppCompatButton(getContext());
            // layoutParams is the same object the icon holds, so this gravity, the margins and the
            // weight above apply to both views.
            layoutParams.gravity = Gravity.CENTER_VERTICAL;
            button.setText(R.string.ia_on_warning_setup);
            button.setSingleLine();
            button.setLayoutParams(layoutParams);
            button.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(Screen.REPORT_TO_DOCTOR.actionName(getContext()));
                    getContext().startActivity(intent);
                }
            });
            contentLayout.addView(button);
            iconView.setImageResource(R.drawable.health_report);
        } else if (widgetType == WidgetType.FERTILITY_WIDGET) {
            titleText.setText(R.string.fertility_forecast_plus_title);
            iconView.setImageResource(R.drawable.fertility_plus);
            contentLayout.setOrientation(VERTICAL);
            contentLayout.setPadding(px5 * 2, px5, px5 * 2, px5);
            // The heading and message views are created fresh here, in the order heading then
            // message, so refresh has targets to write to.
            todayText = new TextView(getContext());
            todayText.setTypeface(null, Typeface.BOLD);
            todayText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            todayText.setText(R.string.today);
            contentLayout.addView(todayText);
            messageText = new TextView(getContext());
            messageText.setMaxLines(5);
            contentLayout.addView(messageText);
            // The chart is 100 dp tall, or 160 dp on extra-large screens. This branch does not
            // call refresh, so the caller must call it to fill the chart.
            int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100, r.getDisplayMetrics());
            if (AppUtil.isXLargeScreen(getContext()))
                height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 160, r.getDisplayMetrics());
            LinearLayout.LayoutParams chartLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height);
            chartView = new FertilityGraphView(getContext());
            chartView.setLayoutParams(chartLayoutParams);
            detailLayout.setPadding(px5 * 2, px5, px5 * 2, px5);
            detailLayout.addView(chartView);
        } else if (widgetType == WidgetType.PERIOD_WIDGET) {
            titleText.setText(R.string.period_forecast_plus_title);
            iconView.setImageResource(R.drawable.period_plus);
            contentLayout.setOrientation(VERTICAL);
            contentLayout.setPadding(px5 * 2, px5, px5 * 2, px5);
            todayText = new TextView(getContext());
            todayText.setTypeface(null, Typeface.BOLD);
            todayText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            todayText.setText(R.string.today);
            contentLayout.addView(todayText);
            messageText = new TextView(getContext());
            messageText.setMaxLines(5);
            contentLayout.addView(messageText);
            LayoutInflater inflater = LayoutInflater.from(getContext());
            // Inflating with a null parent drops the root's layout_ attributes, so addView gives
            // the scroll view the detail row's default params. refresh is called at the end
            // because todayText, messageText and probabilityView now exist.
            probabilityView = (IAProbabilityScrollView) inflater.inflate(R.layout.probability_scroll_view, null);
            detailLayout.setPadding(px5 * 2, px5, px5 * 2, px5);
            detailLayout.addView(probabilityView);
            refresh();
        } else if (widgetType == WidgetType.SYMPTOM_WIDGET) {
            // hideDetails removes the toggle and sets expanded to false, and then the detail row
            // is shown again. As a result, the phase rows that refresh builds are always visible
            // and cannot be collapsed.
            hideDetails();
            detailLayout.setVisibility(View.VISIBLE);
            titleText.setText(R.string.symptom_forecast_plus_title);
            iconView.setImageResource(R.drawable.symptom_plus);
            contentLayout.setOrientation(VERTICAL);
            contentLayout.setPadding(px5 * 2, px5, px5 * 2, px5);
            todayText = new TextView(getContext());
            todayText.setTypeface(null, Typeface.BOLD);
            todayText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            todayText.setText(R.string.today);
            contentLayout.addView(todayText);
            messageText = new TextView(getContext());
            messageText.setMaxLines(5);
            contentLayout.addView(messageText);
            detailLayout.setPadding(px5 * 2, px5, px5 * 2, px5);
        }
    }

    /**
     * Kinds accepted by setWidgetType; refresh has branches only for PERIOD_WIDGET,
     * FERTILITY_WIDGET and SYMPTOM_WIDGET.
     */
    public enum WidgetType {
        PERIOD_WIDGET,
        FERTILITY_WIDGET,
        DOCTOR_WIDGET,
        SYMPTOM_WIDGET
    }
}
