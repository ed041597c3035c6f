/*
 * Builds one calendar day cell as a vertical LinearLayout that holds a RelativeLayout background
 * layer. That layer contains a SpecificFlowLayout and, when DayIconFactory supplies a phase icon,
 * that icon pinned to the bottom-right. The flow layout gets the day number, the cycle or
 * pregnancy day and the record icons from DayIconFactory. The cell background depends on whether
 * the day is in the current month and on its period status, using the given Skin or the model's
 * skin. The flow layout's left and right padding are computed by calculators that read the
 * selected flag and cornerView at calculation time, so the background and corner steps shape that
 * padding.
 */
package com.dorsanex.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorsanex.R;
import com.dorsanex.MainApplication;
import com.dorsanex.CyleviaResourceIds;
import com.dorsanex.model.CalendarModel;
import com.dorsanex.model2.Skin;
import com.dorsanex.model2.SimpleDate;
import com.dorsanex.util.AppUtil;
import com.dorsanex.util.DrawableFactory;

public class CalendarDayView3 extends LinearLayout {

    private RelativeLayout backgroundLayout;
    private SpecificFlowLayout flowLayout;
    private View cornerView;

    /**
     * Margin in pixels on all four sides. A nonzero backgroundColor argument replaces the default,
     * and compact mode recomputes it in initLayout.
     */
    private int margin = 1;

    private MainApplication app;

    /**
     * Palette for the period drawables; when it is null, the model's skin is used.
     */
    private Skin dayRecord;

    private boolean compact;
    /**
     * True while a selected-style background is applied. The padding calculators read it to choose
     * a 3 dp base inset instead of 1 dp.
     */
    private boolean selected = false;

    /**
     * Selects which period drawable updateBackground paints when the day is not enabled.
     */
    public enum PeriodStatus {
        PERIOD_START,
        PERIOD_MIDDLE,
        PERIOD_END,
        PERIOD_FORECAST,
    }

    /**
     * Defaults to PERIOD_START when the constructor receives null, so periodStatus is never null.
     */
    private PeriodStatus periodStatus = PeriodStatus.PERIOD_START;
    private SimpleDate day;

    public CalendarDayView3(Context context, SimpleDate day, PeriodStatus periodStatus, boolean currentMonth,
            int backgroundColor, Skin dayRecord, boolean compact) {
        super(context);
        this.app = (MainApplication) getContext().getApplicationContext();
        this.dayRecord = dayRecord;
        this.compact = compact;
        // margin has to be set before initLayout, which reads it.
        if (backgroundColor != 0) {
            this.margin = backgroundColor;
        }
        if (periodStatus != null) {
            this.periodStatus = periodStatus;
        }
        // initFlowLayout adds the flow layout into backgroundLayout, so initBackgroundLayout must
        // run first.
        initLayout();
        initBackgroundLayout();
        initFlowLayout();
        // day is set before the content views are built, because createNumberView and
        // getCycleDayView read it. It is also stored as the view's tag.
        this.day = day;
        setTag(day);
        // enabled and dark are false here, so one of the four period-status drawables is always
        // applied. Because setDayBackgroundDrawable marks the view selected, a new cell always
        // starts with the selected padding.
        updateBackground(false, false, currentMonth);
        DayIconFactory factory = new DayIconFactory(getContext(), day, false);
        // The number view is added first and the cycle-day view second, so they lead the flow. The
        // corner view goes into backgroundLayout rather than the flow, so it does not count toward
        // the overflow check in addDayViews.
        addNumberView(true, false);
        addCycleDayView(factory);
        addCornerView(factory);
        addDayViews(factory);
    }

    /**
     * Null views from the factory or from getCycleDayView are skipped, so absent records add
     * nothing.
     */
    private void addChildView(View view) {
        if (view != null) {
            flowLayout.addView(view);
        }
    }

    /**
     * The plain day backgrounds count as no highlight and go through resetBackground, which clears
     * the selected padding. Any other resource applies the selected padding.
     */
    private void setDayBackground(int resourceId) {
        if (resourceId == CyleviaResourceIds.calendar_day || resourceId == CyleviaResourceIds.calendar_day_new) {
            resetBackground();
        }
        else {
            setBackgroundResource(resourceId);
            applySelectedPadding();
        }
    }

    private void setDayBackgroundDrawable(Drawable backgroundDrawable) {
        // setBackground exists from API 16; older releases use the deprecated
        // setBackgroundDrawable, which has the same effect.
        if (android.os.Build.VERSION.SDK_INT >= 16) {
            setBackground(backgroundDrawable);
        }
        else {
            setBackgroundDrawable(backgroundDrawable);
        }
        applySelectedPadding();
    }

    private void initBackgroundLayout() {
        backgroundLayout = new RelativeLayout(getContext());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        backgroundLayout.setLayoutParams(params);
        addView(backgroundLayout);
    }

    private CalendarModel getCalendarModel() {
        return app.getDataStore();
    }

    private void initFlowLayout() {
        flowLayout = new SpecificFlowLayout(getContext());
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        flowLayout.setLayoutParams(params);
        flowLayout.setPadding(0, 0, 0, 0);
        // Child spacing is 1 dp rounded to whole pixels, for example 3 px at density 2.625.
        final float density = this.getContext().getResources().getDisplayMetrics().density;
        flowLayout.setChildPaddingHorizontal(Math.round(density));
        flowLayout.setChildPaddingVertical(Math.round(density));
        // Extra left padding keeps the content clear of the rounded corners
        flowLayout.setLeftPaddingCalculator(new PaddingCalculator() {
            @Override
            public int calculatePadding(int windowWidth, int height) {
                // Both arguments are converted to dp, and the base inset is 3 dp when selected and
                // 1 dp otherwise. For a first argument w of 12 dp or less, this adds the inset of
                // an arc of radius 12: with w = 6 that is 12 - sqrt(144 - 36) = 1.61, rounded to
                // 2, so an unselected cell gets 3 dp. The same term is computed again from h - w.
                float result = selected ? 3.0f : 1.0f;
                float width = windowWidth / density;
                float h = height / density;
                if (width <= 12.0f) {
                    result += (int) Math.round(12.0f - Math.sqrt(Math.pow(12.0f, 2) - Math.pow(12.0f - width, 2)));
                }
                float dh = h - width;
                if (dh <= 12.0f) {
                    result += (int) Math.round(12.0f - Math.sqrt(Math.pow(12.0f, 2) - Math.pow(12.0f - dh, 2)));
                }
                return Math.round(result * density);
            }
        });
        // Right padding also leaves room for the corner view near the bottom
        flowLayout.setRightPaddingCalculator(new PaddingCalculator() {
            @Override
            public int calculatePadding(int windowWidth, int height) {
                // Same form with a radius of 1 dp, so the arc term adds at most 1 dp, reached when
                // w is 0.
                float result = selected ? 3.0f : 1.0f;
                float width = windowWidth / density;
                float h = height / density;
                if (width <= 1.0f) {
                    result += (int) Math.round(1.0f - Math.sqrt(Math.pow(1.0f, 2) - Math.pow(1.0f - width, 2)));
                }
                float dh = h - width;
                // cornerView is read when the padding is calculated, not when this calculator is
                // created, so it sees the phase icon that addCornerView sets later. With that icon
                // present, rows where h - w is 10 dp or less get 8 dp more on the right.
                if (dh <= 10.0f && cornerView != null) {
                    result += 8.0f;
                }
                return Math.round(result * density);
            }
        });
        backgroundLayout.addView(flowLayout);
    }

    private void initLayout() {
        setOrientation(VERTICAL);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        final float deviceDensity = this.getContext().getResources().getDisplayMetrics().density;
        setPadding(0, 0, 0, 0);
        // Compact mode replaces the margin with 1.2 dp scaled by AppUtil's screen scale; with
        // density 2 and scale 1 that is round(2.4) = 2 px.
        int m = margin;
        if (compact) {
            final float scale = AppUtil.getScreenScale(getContext());
            m = Math.round(deviceDensity * 1.2f * scale);
        }
        params.setMargins(m, m, m, m);
        params.weight = 1.0f;
        setLayoutParams(params);
    }

    private void addCycleDayView(DayIconFactory factory) {
        View cycleDayView = getCycleDayView();
        addChildView(cycleDayView);
    }

    private void addNumberView(boolean enabled, boolean dark) {
        View numberView = createNumberView(enabled, dark);
        flowLayout.addView(numberView);
    }

    private void addDayViews(DayIconFactory factory) {  
        addChildView(factory.getBbtIcon());
        addChildView(factory.getNuvaRingInsertedIcon());
        addChildView(factory.getNuvaRingRemovedIcon());
        addChildView(factory.getDepoProveraIcon());
        addChildView(factory.getPatchOnIcon());
        addChildView(factory.getPatchOffIcon());
        addChildView(factory.getPatchReplaceIcon());
        addChildView(factory.getIudInsertedIcon());
        addChildView(factory.getCheckStringsIcon());
        addChildView(factory.getIudRemovedIcon());
        addChildView(factory.getSexIcon());
        addChildView(factory.getCondomIcon());
        addChildView(factory.getOrgasmIcon());
        addChildView(factory.getMasturbationIcon());
        addChildView(factory.getFlowText());
        addChildView(factory.getDischargeText());
        addChildView(factory.getNoteIcon());
        addChildView(factory.getPillIcon());
        addChildView(factory.getCervicalMucusIcon());
        addChildView(factory.getFlowIcon());
        addChildView(factory.getBloodPressureIcon());
        for (View chdView : factory.getMoodIcons()) {
            flowLayout.addView(chdView);
        }
        for (View chdView : factory.getSymptomIcons()) {
            flowLayout.addView(chdView);
        }
        for (View chdView : factory.getTestIcons()) {
            flowLayout.addView(chdView);
        }
        // The count includes the number view and any cycle-day view, so the dots image is handed
        // to setTooMuchView once there are more than three children in total, not three icons.
        if (flowLayout.getChildCount() > 3) {
            ImageView dotsView = new ImageView(getContext());
            dotsView.setImageResource(CyleviaResourceIds.calendar_dots);
            flowLayout.setTooMuchView(dotsView);
        }
    }

    private void addCornerView(DayIconFactory factory) {
        // Only the phase icon is pinned to the background layer's bottom-right, outside the flow
        // layout; the right padding calculator leaves room for it.
        cornerView = factory.getPhaseIcon();
        if (cornerView != null) {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            cornerView.setLayoutParams(params);
            backgroundLayout.addView(cornerView);
        }
    }

    private void setActiveBackground() {
        if (compact) {
            backgroundLayout.setBackgroundResource(CyleviaResourceIds.calendar_day_active);
        }
        else {
            backgroundLayout.setBackgroundResource(CyleviaResourceIds.calendar_day_active_new);
        }
        applySelectedPadding();
    }

    /**
     * Steps run in order, and later ones replace earlier ones on the cell's own background. First
     * comes the reset, then the other-month background when dark2 (the currentMonth flag) is
     * false, then the has-records background when enabled, and otherwise the drawable for
     * periodStatus. The active and border backgrounds go on backgroundLayout instead, so they sit
     * over the cell's own background.
     */
    private void updateBackground(boolean enabled, boolean dark, boolean dark2) {
        resetBackground();
        if (!dark2) {
            if (compact) {
                setDayBackground(CyleviaResourceIds.calendar_day_other);
            }
            else {
                setDayBackground(CyleviaResourceIds.calendar_day_other_new);
            }
        }
        if (dark) {
            setActiveBackground();
        }
        // A palette passed to the constructor is used first; the model's skin is only a fallback.
        Skin selectedPalette = dayRecord != null ? dayRecord : getCalendarModel().getSkin();
        if (enabled) {
            if (compact) {
                setDayBackground(CyleviaResourceIds.calendar_day_has_records);
            }
            else {
                setDayBackground(CyleviaResourceIds.calendar_day_has_records_new);
            }
        }
        else if (periodStatus == PeriodStatus.PERIOD_MIDDLE) {
            setDayBackgroundDrawable(DrawableFactory.createSecondaryDrawableVariant(selectedPalette, getContext(), compact));
        }
        else if (periodStatus == PeriodStatus.PERIOD_FORECAST) {
            // The forecast drawable wraps a DayBackgroundDrawable, and the border goes on the
            // inner layer only when the day is not active.
            setDayBackgroundDrawable(DrawableFactory.createTouchDrawableVariant(new DayBackgroundDrawable(getContext(), selectedPalette, compact), getContext(), compact));
            if (!dark) {
                setBorderBackground();
            }
        }
        else if (periodStatus == PeriodStatus.PERIOD_START) {
            setDayBackgroundDrawable(DrawableFactory.createTertiaryDrawableVariant(selectedPalette, getContext(), compact));
        }
        else if (periodStatus == PeriodStatus.PERIOD_END) {
            setDayBackgroundDrawable(DrawableFactory.createDayTouchDrawableVariant(selectedPalette, getContext(), compact));
        }
    }

    /**
     * Clears both layers: the cell gets its plain background, backgroundLayout gets none (resource
     * 0), and selected is reset.
     */
    private void resetBackground() {
        if (compact) {
            setBackgroundResource(CyleviaResourceIds.calendar_day);
        }
        else {
            setBackgroundResource(CyleviaResourceIds.calendar_day_new);
        }
        backgroundLayout.setBackgroundResource(0);
        clearSelectedPadding();
    }

    /**
     * Selected cells get 3 dp top and 2 dp bottom padding instead of 2 and 1. Setting selected to
     * true also switches both padding calculators to their 3 dp base.
     */
    private void applySelectedPadding() {
        AppUtil.setPaddingDp(flowLayout, 0, 3, 0, 2);
        selected = true;
    }

    private void clearSelectedPadding() {
        AppUtil.setPaddingDp(flowLayout, 0, 2, 0, 1);
        selected = false;
    }

    private void setBorderBackground() {
        if (compact) {
            backgroundLayout.setBackgroundResource(CyleviaResourceIds.calendar_day_border);
        }
        else {
            backgroundLayout.setBackgroundResource(CyleviaResourceIds.calendar_day_border_new);
        }
        applySelectedPadding();
    }

    public View createNumberView(boolean enabled, boolean dark) {
        TextView numberView = new TextView(getContext());
        numberView.setIncludeFontPadding(false);
        numberView.setId(R.id.number_view_id);
        numberView.setTextColor(Color.rgb(70, 67, 67));
        numberView.setText(String.valueOf(day.getDay()));
        // Both branches use 10 dp text; enabled only switches the typeface to bold.
        if (enabled) {
            numberView.setTypeface(null, Typeface.BOLD);
            AppUtil.setTextSizeDp(numberView, 10.0f);
        }
        else {
            numberView.setTypeface(null, Typeface.NORMAL);
            AppUtil.setTextSizeDp(numberView, 10.0f);
        }
        // When dark is false, grey overrides the darker rgb colour set above. The constructor
        // passes false, so day numbers are grey.
        if (!dark) {
            numberView.setTextColor(Color.GRAY);
        }
        return numberView;
    }

    public View getCycleDayView() {
        // The pregnancy day takes precedence. A 0 from it falls back to the predicted day, and a 0
        // from both returns null so no label is added; a value of 14 is shown as "(14)".
        int day = getCalendarModel().getPregnancyDay(this.day);
        if (day == 0) {
            day = getCalendarModel().getPredictedDay(this.day);
        }
        if (day != 0) {
            TextView cycleDayView = new TextView(getContext());
            cycleDayView.setIncludeFontPadding(false);
            AppUtil.setTextSizeDp(cycleDayView, 6.5f);
            cycleDayView.setText("(" + String.valueOf(day) + ")");
            cycleDayView.setTextColor(Color.rgb(148, 37, 66));
            return cycleDayView;
        }
        return null;
    }
}
