/*
 * Displays the weight trend by placing an inner chart below the view with id 1 and serving as that
 * chart's data source. When the chart asks for a date range, buildSeries loads weights from the
 * calendar model and, depending on the stored averaging preference, smooths them into moving
 * averages. It also sets the value scale. formatValue turns axis values into text in the user's
 * weight unit.
 */
package com.dorsanex.view;

import android.content.Context;
import android.widget.RelativeLayout;

import com.dorsanex.MainApplication;
import com.dorsanex.chart.ChartDataSource;
import com.dorsanex.chart.ChartSeries;
import com.dorsanex.chart.SourceValueAdapter;
import com.dorsanex.info.WeightUnitFormatter;
import com.dorsanex.model.CalendarModel;
import com.dorsanex.model2.DailyAverages;
import com.dorsanex.model2.SimpleDate;
import com.dorsanex.model2.Weight;
import com.dorsanex.model2.WeightUnit;
import com.dorsanex.storage.PreferenceStore;

/** Custom view that displays weight trend chart. */
public class ChartView extends CalendarChartView implements ChartDataSource {

  private com.dorsanex.chart.ChartView chart;

  /**
   * Instantiates a new chart view.
   * 
   * @param context
   *          the context
   */
  public ChartView(Context context) {
    super(context);

    initMetrics();
    initGraph();
    initSettings();
  }

  private void initMetrics() {
    float density = getContext().getResources().getDisplayMetrics().density;
  }

  private void initGraph() {
    // The initial date range is read from the application object.
    chart = new com.dorsanex.chart.ChartView(getContext(), this, ((MainApplication) getContext().getApplicationContext()).getWeightChartRange());
    chart.setMinValueMargin(2);
    chart.setMaxValueMargin(2);
    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
    // Anchors the chart beneath the sibling whose id is 1.
    params.addRule(RelativeLayout.BELOW, 1);
    chart.setLayoutParams(params);
    addView(chart);
  }

  private void initSettings() {
    PreferenceStore preferenceStore = new PreferenceStore(getContext());
    preferenceStore.getWeightChartAverage();
  }

  private void invalidateGraph() {
    chart.invalidate();
  }

  @Override
  public ChartSeries buildSeries(SimpleDate minDate, SimpleDate maxDate) {
    int numDays = new PreferenceStore(getContext()).getWeightChartAverage();
    CalendarModel model = getCalendarModel();
    ChartSeries weightData = new ChartSeries();
    weightData.setColor(getCalendarModel().getSkin().getAccentColor());
    // Loads extra days around the visible window so averages and lines at the edges have data.
    // With numDays 7 the load starts 22 days before minDate and ends 15 days after maxDate.
    SimpleDate startDate = minDate.plusDays(-1 * (numDays + 15));
    SimpleDate endDate = maxDate.plusDays(15);
    DailyAverages dailyWeights = model.getWeights(startDate, endDate);
    DailyAverages movingAverages;
    // A positive preference draws a smoothed line without dots, averaged over numDays. The
    // averages run from 15 days before minDate up to the latest recorded weight, or to endDate
    // when there is none. A value of 0 or less plots the raw daily values with dots.
    if (numDays > 0) {
      chart.setShowLineDots(false);
      SimpleDate avgEndDate = dailyWeights.getLatest();
      if (avgEndDate == null) {
        avgEndDate = endDate;
      }
      movingAverages = dailyWeights.computeMovingAverages(minDate.plusDays(-15), avgEndDate, numDays);
    } else {
      chart.setShowLineDots(true);
      movingAverages = dailyWeights;
    }
    weightData.setValueLookup(new SourceValueAdapter(movingAverages));
    // The Y range spans the lowest and highest weight in the whole model, not just the loaded
    // window.
    float minY = model.getLowestWeight().getValue();
    float maxY = model.getHighestWeight().getValue();
    // The step is a tenth of the range, rounded, and at least 1. A range of 60 to 75 gives 1.5,
    // rounded to 2. A range of 60 to 64 gives 0.4, rounded to 0 and raised to 1.
    float valueStep = (maxY - minY) / 10;
    valueStep = Math.round(valueStep);
    if (valueStep < 1.0f) {
      valueStep = 1.0f;
    }
    chart.setValueStep(valueStep);
    weightData.setMinY(minY);
    weightData.setMaxY(maxY);
    weightData.setMarkers(getOneDayStripeGraph());
    return weightData;
  }

  @Override
  public String formatValue(float val) {
    WeightUnit weightUnit = getCalendarModel().getUserSettings().getWeightUnit();
    // Falls back to the default unit when the user has not set one.
    if (weightUnit == null) {
      weightUnit = WeightUnit.getDefault();
    }
    return Weight.fromUnit(val, weightUnit).formatWith(new WeightUnitFormatter(getContext()));
  }

  public void refresh() {
    // Only repaints the inner chart.
    invalidateGraph();
  }

}
