/*
 * Supplies a ChartView with two bar series, built each time the chart asks for them. The first
 * series holds cycle lengths, leaving out cycles that overlap a pregnancy. The second holds period
 * lengths from the cycle statistics ranges. Each bar is keyed on a fixed-width window starting at
 * its range's start, and its height is the range's inclusive day count. The y axis runs from 0 to
 * the cycle set's maximum, or to 30 when there are no cycles.
 */
package com.dorsanex.view;

import android.content.Context;

import com.dorsanex.MainApplication;
import com.dorsanex.R;
import com.dorsanex.chart.ChartDataSource;
import com.dorsanex.chart.ChartSeries;
import com.dorsanex.chart.ChartView;
import com.dorsanex.chart.ColoredDataSet;
import com.dorsanex.model2.DateRange;
import com.dorsanex.model2.PregnancyPeriod;
import com.dorsanex.model2.RangeAverages;
import com.dorsanex.model2.SimpleDate;

import java.util.List;

public class CycleBarChartView extends CalendarChartView implements ChartDataSource {

    private ChartView chart;

    /**
     * Width in days of the window each bar is keyed on, counted from the range start.
     */
    private int dayOffset = 10;

    public CycleBarChartView(Context context) {
        super(context);
        initChart();
    }

    private void initChart() {
        // The chart's visible date range comes from the application; this view is the chart's data
        // source.
        chart = new ChartView(getContext(), this, ((MainApplication) getContext().getApplicationContext()).getCycleChartRange());
        // Extra room of 3 above the highest bar, with axis steps of 3 days.
        chart.setMaxValueMargin(3f);
        chart.setValueStep(3f);
        addView(chart);
    }

    private ColoredDataSet getCyclesBarGraph() {
        RangeAverages averages = new RangeAverages();
        List<DateRange> cycleRanges = getCalendarModel().getCycleStatistics().getAllPeriods();
        // No cycles means no bars, and buildSeries then keeps its 30-day default maximum.
        if (cycleRanges.size() == 0) return null;
        for (DateRange cycleRange : cycleRanges) {
            DateRange oneDayRange = new DateRange(cycleRange.getStart(), cycleRange.getStart().plusDays(dayOffset));
            boolean isPregnancy = false;
            PregnancyPeriod cycle = new PregnancyPeriod(cycleRange.getStart(), cycleRange.getEnd());
            // One overlapping pregnancy is enough to skip the cycle, so cycles that include a
            // pregnancy do not stretch the scale.
            for (PregnancyPeriod pregnancy : getCalendarModel().getPregnancyList()) {
                if (cycle.overlaps(pregnancy)) {
                    isPregnancy = true;
                    break;
                }
            }
            if (!isPregnancy) {
                averages.putAverage(oneDayRange, cycleRange.getInclusiveDays());
            }
        }
        ColoredDataSet coloredDataSet = new ColoredDataSet(averages);
        coloredDataSet.setColor(getCalendarModel().getSkin().getBarColor(getContext()));
        return coloredDataSet;
    }

    private ColoredDataSet getPeriodsBarGraph() {
        RangeAverages averages = new RangeAverages();
        List<DateRange> periodRanges = getCalendarModel().getCycleStatistics().getRanges();
        // At least two ranges are needed because the loop stops before the last one; with three
        // ranges only the first two get bars.
        if (periodRanges.size() <= 1) return null;
        for (int i = 0; i < periodRanges.size() - 1; i++) {
            DateRange range = periodRanges.get(i);
            DateRange oneDayRange = new DateRange(range.getStart(), range.getStart().plusDays(dayOffset));
            averages.putAverage(oneDayRange, range.getInclusiveDays());
        }
        ColoredDataSet coloredDataSet = new ColoredDataSet(averages);
        coloredDataSet.setColor(getCalendarModel().getSkin().getHighlightColor(getContext()));
        return coloredDataSet;
    }

    @Override
    public ChartSeries buildSeries(SimpleDate from, SimpleDate to) {
        ChartSeries result = new ChartSeries();
        // The period bars never change the maximum, so the axis follows the cycle set whenever it
        // exists.
        result.setMinY(0.0f);
        result.setMaxY(30.0f);
        ColoredDataSet cyclesBarGraph = getCyclesBarGraph();
        if (null != cyclesBarGraph) {
            result.setMaxY(cyclesBarGraph.getMaximum());
            result.addSeries(cyclesBarGraph);
        }
        ColoredDataSet periodsBarGraph = getPeriodsBarGraph();
        if (null != periodsBarGraph) {
            result.addSeries(periodsBarGraph);
        }
        return result;
    }

    @Override
    public String formatValue(float value) {
        // The cast truncates, so 28.9 is shown as 28 followed by the day abbreviation.
        return (int) value + " " + getContext().getString(R.string.day_abbrev);
    }
}
