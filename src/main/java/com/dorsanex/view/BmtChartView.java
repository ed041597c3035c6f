/*
 * Draws the basal temperature chart for the calendar and an optional coverline per cycle, with a
 * top-right button that switches the coverline on and off. The ChartView is built with this view
 * as its ChartDataSource, so the chart calls buildSeries for a date range. buildSeries loads daily
 * temperatures for that range widened by 30 days on each side. It passes them to buildBmtSeries,
 * which splits them into cycles at each period start and turns each cycle's rise level into a
 * coverline over that cycle's reading days. The show-coverline flag lives in PreferenceStore,
 * which both the button and buildBmtSeries read.
 */
package com.dorsanex.view;

import android.content.Context;
import android.graphics.PorterDuff;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.dorsanex.MainApplication;
import com.dorsanex.R;
import com.dorsanex.CyleviaResourceIds;
import com.dorsanex.chart.ChartDataSource;
import com.dorsanex.chart.ChartSeries;
import com.dorsanex.chart.ChartView;
import com.dorsanex.chart.SourceItemsAdapter;
import com.dorsanex.chart.SourceValueAdapter;
import com.dorsanex.model.CalendarModel;
import com.dorsanex.model.ReadingHistory;
import com.dorsanex.model2.DailyAverages;
import com.dorsanex.model2.DateRange;
import com.dorsanex.model2.RangeAverages;
import com.dorsanex.model2.SimpleDate;
import com.dorsanex.model2.Temperature;
import com.dorsanex.model2.TemperatureUnit;
import com.dorsanex.storage.PreferenceStore;

public class BmtChartView extends CalendarChartView implements ChartDataSource {

  private ChartView chartView;
  private ImageButton coverlineButton;
  /**
   * Skin colour read once in initButton and used by updateButtonState to tint both the button
   * background and, when the coverline is off, its icon.
   */
  private int buttonColor;

  public BmtChartView(Context context) {
    super(context);
    initChart();
    initButton();
  }

  /**
   * Walks day by day through the widened range. Each period start, and the last day, closes the
   * current cycle: its ReadingHistory rise level is stored over the days from getFirstDay to
   * getLastDay, counted from the cycle's period start. Example: period start on Mar 1, first day
   * 12, last day 20 gives plusDays(11) and plusDays(19), so Mar 12 to Mar 20.
   */
  private SourceItemsAdapter buildBmtSeries(SimpleDate startDate,
      SimpleDate endDate, DailyAverages sourceValues) {
    // Read once per build; when false, readingHistory stays null, no readings are added and the
    // returned adapter holds no ranges.
    boolean showCoverline = new PreferenceStore(getContext())
        .isShowBMTCoverline();
    // The same 30-day widening as the temperature lookup in buildSeries, so cycles that cross the
    // visible edges are still complete.
    startDate = startDate.plusDays(-30);
    endDate = endDate.plusDays(30);
    RangeAverages result = new RangeAverages();
    CalendarModel calendarModel = getCalendarModel();
    ReadingHistory readingHistory = null;
    SimpleDate periodStart = null;
    for (SimpleDate date = startDate; date.isNotAfter(endDate); date = date.nextDay()) {
      boolean isPeriodStart = calendarModel.hasPeriod(date);
      // Closing on endDate flushes the last cycle, which has no later period start to close it.
      if ((isPeriodStart || date.equals(endDate)) && showCoverline) {
        if (readingHistory != null) {
          Float coverline = readingHistory.findRiseLevel();
          if (coverline != null) {
            SimpleDate bmtStart = periodStart.plusDays(readingHistory
                .getFirstDay() - 1);
            SimpleDate bmtEnd = periodStart.plusDays(readingHistory
                .getLastDay() - 1);
            result.putAverage(new DateRange(bmtStart, bmtEnd), coverline);
          }
        }
        // Starts a fresh history for the next cycle, with constructor values chosen by temperature
        // unit.
        if (calendarModel.getUserSettings().getTemperatureUnit() == TemperatureUnit.CELSIUS) {
          readingHistory = new ReadingHistory(0.11f, 0.1f);
        } else {
          readingHistory = new ReadingHistory(0.2f, 0.1f);
        }
      }
      // Set only after the flush above, so the closed cycle's dates are still computed from the
      // previous period start.
      if (isPeriodStart) {
        periodStart = date;
      }

      Float currentValue = sourceValues.getValueOn(date);
      // Readings before the first period start in the range are dropped, because there is no cycle
      // to count days from yet.
      if ((currentValue != null) && (periodStart != null)
          && (readingHistory != null)) {
        // Day numbers start at 1 on the period start, so the day after a period start on Mar 1 is
        // day 2.
        int dayFromPeriodStart = SimpleDate.daysBetween(periodStart, date) + 1;
        readingHistory.addReading(dayFromPeriodStart, currentValue);
      }
    }

    SourceItemsAdapter sourceItems = new SourceItemsAdapter(result);

    return sourceItems;
  }

  private void initChart() {
    // Passes this view as the data source, so drawing calls back into buildSeries, and uses the
    // chart range held by the application.
    chartView = new ChartView(getContext(), this, ((MainApplication) getContext()
        .getApplicationContext()).getTemperatureChartRange());
    chartView.setMinValueMargin(1.0f);
    chartView.setMaxValueMargin(1.0f);
    chartView.setValueStep(0.2f);
    this.addView(chartView);
  }

  private void initButton() {
    this.coverlineButton = new ImageButton(this.getContext());
    buttonColor = getCalendarModel().getSkin().getColor(getContext());
    float scale = getContext().getResources().getDisplayMetrics().density;
    int size = (int) (50 * scale);
    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(size,
        size);
    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
    int margin = (int) (5 * scale);
    layoutParams.setMargins(0, margin, margin, 0);
    coverlineButton
        .setImageResource(CyleviaResourceIds.coverline);
    coverlineButton.setLayoutParams(layoutParams);
    // Toggles the stored flag; the explanatory toast appears only when switching on. The chart is
    // then invalidated and the button restyled.
    coverlineButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        PreferenceStore app = new PreferenceStore(getContext());
        if (app.isShowBMTCoverline()) {
          app.setShowBMTCoverline(false);
        } else {
          app.setShowBMTCoverline(true);
          showCoverlineMessage();
        }
        refreshCoverlineState();
      }
    });
    this.addView(coverlineButton);
    // Styles the button from the stored flag at creation.
    updateButtonState();
  }

  private void invalidateChart() {
    chartView.invalidate();
  }

  /**
   * On: the coverline_button_ background, tinted, with an untinted icon. Off: the coverline_button
   * background, with both background and icon tinted in the skin colour.
   */
  private void updateButtonState() {
    if (new PreferenceStore(getContext()).isShowBMTCoverline()) {
      coverlineButton
          .setBackgroundResource(CyleviaResourceIds.coverline_button_);
      coverlineButton.getBackground().setColorFilter(buttonColor, PorterDuff.Mode.SRC_IN);
      coverlineButton.setColorFilter(null);
      coverlineButton
          .setImageResource(CyleviaResourceIds.coverline);
    } else {
      coverlineButton
          .setBackgroundResource(CyleviaResourceIds.coverline_button);
      coverlineButton.getBackground().setColorFilter(buttonColor, PorterDuff.Mode.SRC_IN);
      coverlineButton.setColorFilter(buttonColor);
      coverlineButton
          .setImageResource(CyleviaResourceIds.coverline);
    }
  }

  private void refreshCoverlineState() {
    invalidateChart();
    updateButtonState();
  }

  private void showCoverlineMessage() {
    String message = getContext().getString(R.string.bmt_coverline_1) + "\n"
        + getContext().getString(R.string.bmt_coverline_2) + "\n"
        + getContext().getString(R.string.bmt_coverline_3);
    Toast.makeText(getContext(), message, Toast.LENGTH_LONG).show();
  }

  @Override
  public ChartSeries buildSeries(SimpleDate startDate, SimpleDate endDate) {
    CalendarModel model = getCalendarModel();
    this.chartView.setShowLineDots(false);
    ChartSeries result = new ChartSeries();
    result.setColor(getCalendarModel().getSkin().getChartColor());
    // The same 30-day margins as buildBmtSeries, and this map is also what it reads from.
    DailyAverages sourceValues = model.getTemperatureMap(startDate.plusDays(-30),
        endDate.plusDays(30));
    result.setValueLookup(new SourceValueAdapter(sourceValues));
    result.setMarkers(this.getOneDayStripeGraph());
    result.setPointSeries(buildBmtSeries(startDate, endDate, sourceValues));
    // The y range comes from the model's minimum and maximum temperatures, not from the loaded
    // values.
    float minY = model.getMinimumTemperature().getValue();
    float maxY = model.getMaximumTemperature().getValue();
    result.setMinY(minY);
    result.setMaxY(maxY);
    return result;
  }

  @Override
  public String formatValue(float value) {
    String result;
    TemperatureUnit tempUnit = getCalendarModel().getUserSettings()
        .getTemperatureUnit();
    // With no unit set, the raw float is shown as is.
    if (tempUnit != null) {
      result = Temperature.fromUnit(value, tempUnit).toDisplayString(true);
    } else {
      result = String.valueOf(value);
    }
    return result;
  }

  @Override
  protected void onAttachedToWindow() {
    super.onAttachedToWindow();
    Log.d("BMTChartView",
        "BMT chart attached to window " + this.getWidth() + " " + this.getHeight());
  }

  @Override
  protected void onDetachedFromWindow() {
    super.onDetachedFromWindow();
    Log.d("BMTChartView", "BMT chart DE-attached to window");
  }
}
