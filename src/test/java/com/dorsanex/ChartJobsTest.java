/*
 * Robolectric tests that drive the charts tab of the main activity through its summary spinner and
 * check what it shows: the statistics rows, the list of cycles, and the data series built by the
 * cycle bar chart, the temperature chart and the weight chart. Each test calls start() first,
 * which fills the shared fields main, activity and model that every other helper reads. Data is
 * written straight to the model, and AppDriver.front is called before the tab is read. The
 * choices, choose, rows and chart helpers read the spinner, the list view and the only child of
 * the chart layout, and curveAt reaches a private lookup method by reflection.
 */
package com.dorsanex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Spinner;

import com.dorsanex.chart.ChartDataSource;
import com.dorsanex.chart.ChartSeries;
import com.dorsanex.chart.ColoredDataSet;
import com.dorsanex.chart.SourceValueAdapter;
import com.dorsanex.model.CalendarModel;
import com.dorsanex.model2.DateRange;
import com.dorsanex.model2.SummaryMenuItem.MenuAction;
import com.dorsanex.model2.SummaryMenuItem;
import com.dorsanex.model2.SimpleDate;
import com.dorsanex.model2.Temperature;
import com.dorsanex.model2.TemperatureUnit;
import com.dorsanex.model2.Weight;
import com.dorsanex.model2.WeightUnit;
import com.dorsanex.storage.PreferenceStore;
import com.dorsanex.util.AppUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Tab 2 of the main screen: the statistics table, the list of cycles and the charts. */
@RunWith(RobolectricTestRunner.class)
public class ChartJobsTest {

    /**
     * Taken once per test instance; every date in a test is an offset from it, so the dates the
     * test enters and the dates it expects stay consistent.
     */
    private final SimpleDate today = SimpleDate.now();
    private ActivityController<MainMDActivity> main;
    private MainMDActivity activity;
    private CalendarModel model;

    /** A new user on the main screen; her entries are made in the day screens, then she comes back. */
    private void start() {
        // Must run before any other helper, because they all dereference main, activity or model.
        main = AppDriver.firstRun();
        activity = main.get();
        model = activity.getMainApplication().getDataStore();
    }

    /** Periods that began 70, 40 and 14 days ago: cycles of 30 and 26 days. */
    private void enterThreePeriods() {
        // Starts at -70, -40 and -14 give two complete cycles: -70 to -40 is 30 days and -40 to
        // -14 is 26 days. The period at -14 is still running and closes no cycle.
        model.addPeriodStart(today.plusDays(-70));
        model.addPeriodStart(today.plusDays(-40));
        model.addPeriodStart(today.plusDays(-14));
        // The screen is brought to the front only after all three starts are in the model, so what
        // it shows later reflects all of them.
        AppDriver.front(main);
    }

    private void openChartsTab() {
        AppDriver.showTab(activity, 2);
    }

    private Spinner spinner() {
        return activity.findViewById(R.id.spinner_summary_graphs);
    }

    private List<MenuAction> choices() {
        List<MenuAction> actions = new ArrayList<>();
        // The spinner is looked up again on every pass, so the list matches whatever adapter the
        // spinner holds when this runs.
        for (int i = 0; i < spinner().getCount(); i++) {
            actions.add(((SummaryMenuItem) spinner().getItemAtPosition(i)).getAction());
        }
        return actions;
    }

    private void choose(MenuAction action) {
        // indexOf gives -1 for an action the menu lacks, and the assertion turns that into a
        // failure that names the action, instead of passing -1 to setSelection.
        int position = choices().indexOf(action);
        assertTrue("no choice " + action, position >= 0);
        spinner().setSelection(position);
        // The idle call sits between the selection and any later read of the tab.
        AppDriver.idle();
    }

    /** The rows of the list on the tab, each as its texts on one line. */
    private List<String> rows() {
        ListView list = activity.findViewById(R.id.statistics_listview);
        // This makes rows() fail on a choice that hides the list, as the chart choices do.
        assertEquals(View.VISIBLE, list.getVisibility());
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            // A null convertView makes the adapter build a fresh row for every position, so rows
            // outside the visible area are read too. Newlines become spaces, so a title and its
            // subtitle can be matched as one string.
            rows.add(AppDriver.texts(list.getAdapter().getView(i, null, list)).trim().replace('\n', ' '));
        }
        return rows;
    }

    private String date(int daysAgo) {
        // Uses the same formatter as the screen, so expected dates match the device locale.
        return AppUtil.formatDateLocaleDefault(activity, today.plusDays(-daysAgo));
    }

    /** The chart the tab shows, drawn once as the screen would, and the data of its visible range. */
    private ChartSeries chart(Class<? extends View> type) {
        ViewGroup layout = activity.findViewById(R.id.chart_layout);
        assertEquals(View.VISIBLE, layout.getVisibility());
        assertEquals(1, layout.getChildCount());
        View chart = layout.getChildAt(0);
        assertEquals(type, chart.getClass());
        // An exact 320 by 300 measure and a layout come before draw, because a view that was never
        // laid out has zero size. The Canvas has no bitmap behind it.
        chart.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        chart.layout(0, 0, 320, 300);
        chart.draw(new Canvas());
        // The series is built for a window from 35 days ago to 5 days ahead, independently of what
        // the draw used.
        return ((ChartDataSource) chart).buildSeries(today.plusDays(-35), today.plusDays(5));
    }

    /**
     * Keyed by each range's start day. Two ranges with the same start would keep only the later
     * value.
     */
    private static Map<SimpleDate, Float> bars(ColoredDataSet set) {
        Map<SimpleDate, Float> bars = new HashMap<>();
        for (DateRange range : set.getItems()) {
            bars.put(range.getStart(), set.valueAt(range));
        }
        return bars;
    }

    /** The value the chart's curve goes through on the day (null: no point that day). */
    private static Float curveAt(ChartSeries series, SimpleDate day) throws Exception {
        // getDeclaredMethod finds valueAt only if SourceValueAdapter itself declares it. The
        // lookup must be a SourceValueAdapter, or invoke throws. A null result means the curve has
        // no point on that day.
        Method valueAt = SourceValueAdapter.class.getDeclaredMethod("valueAt", SimpleDate.class);
        valueAt.setAccessible(true);
        return (Float) valueAt.invoke(series.getValueLookup(), day);
    }

    @Test
    public void statisticsTableShowsFirstShortestAndLongestCycle() {
        start();
        openChartsTab();
        // With no data entered, the statistics table is the choice the spinner starts on.
        assertEquals(MenuAction.STATISTICS, ((SummaryMenuItem) spinner().getSelectedItem()).getAction());
        List<String> empty = rows();
        assertTrue(empty.toString(), empty.contains(activity.getString(R.string.first_cycle_start_date) + " -"));

        enterThreePeriods();
        String days = " " + activity.getString(R.string.day_abbrev);
        String lastYear = activity.getString(R.string.last_12_months);
        List<String> rows = rows();
        // The first cycle start is the earliest start entered, 70 days ago.
        assertTrue(rows.toString(), rows.contains(activity.getString(R.string.first_cycle_start_date) + " " + date(70)));
        int shortest = rows.indexOf(activity.getString(R.string.shortest_cycle_length));
        // Each heading row is followed by its value row, so the value sits at the heading's index
        // + 1. The shortest is 26 days and the longest is 30, from enterThreePeriods.
        assertEquals(lastYear + " 26" + days, rows.get(shortest + 1));
        int longest = rows.indexOf(activity.getString(R.string.longest_cycle_length));
        assertEquals(lastYear + " 30" + days, rows.get(longest + 1));
        // 28 is the mean of the two cycles: (30 + 26) / 2.
        assertTrue(rows.toString(), rows.contains(activity.getString(R.string.last_3_months) + " 28" + days));
        AppDriver.settle(activity);
        ListView list = activity.findViewById(R.id.statistics_listview); // "First cycle start date", "Last 3 months"
        AppDriver.assertOnScreen(list.getChildAt(0).findViewById(R.id.statistics_list_item_title_textview),
                list.getChildAt(2).findViewById(R.id.statistics_list_item_subtitle_textview));
    }

    @Test
    public void listOfCyclesNewestFirstAndTheChoiceIsKept() {
        start();
        openChartsTab();
        // Without any cycle, the spinner offers no list of cycles.
        assertFalse("no cycles yet, no list of cycles", choices().contains(MenuAction.CYCLES));
        assertFalse("the PDF is for the paid edition", choices().contains(MenuAction.SEND_PDF));

        enterThreePeriods();
        choose(MenuAction.CYCLES);
        String days = " " + activity.getString(R.string.day_abbrev) + ")";
        List<String> cycles = new ArrayList<>();
        // Newest first. Each cycle ends the day before the next start, so -40 to -15 covers 26
        // days and -70 to -41 covers 30.
        cycles.add(date(40) + " - " + date(15) + " (26" + days);
        cycles.add(date(70) + " - " + date(41) + " (30" + days);
        assertEquals(cycles, rows());
        // While the list is shown, the chart layout is hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.chart_layout).getVisibility());

        AppDriver.front(main);
        // After the screen comes to the front again, the spinner still holds CYCLES and the list
        // is unchanged.
        assertEquals(MenuAction.CYCLES, ((SummaryMenuItem) spinner().getSelectedItem()).getAction());
        assertEquals(cycles, rows());
    }

    @Test
    public void cycleAndPeriodBarChart() {
        start();
        enterThreePeriods();
        openChartsTab();
        choose(MenuAction.CYCLES_CHART);
        assertEquals(View.GONE, activity.findViewById(R.id.statistics_listview).getVisibility());

        ChartSeries series = chart(com.dorsanex.view.CycleBarChartView.class);
        // Series 0 holds cycle lengths and series 1 holds period lengths, each bar keyed by the
        // day its cycle began.
        assertEquals(2, series.getSeries().size());
        Map<SimpleDate, Float> cycleBars = bars(series.getSeries().get(0));
        assertEquals(2, cycleBars.size());
        assertEquals(30f, cycleBars.get(today.plusDays(-70)), 0f);
        assertEquals(26f, cycleBars.get(today.plusDays(-40)), 0f);
        // The Y maximum equals the longest bar, 30.
        assertEquals(30f, series.getMaxY(), 0f);
        Map<SimpleDate, Float> periodBars = bars(series.getSeries().get(1));
        assertEquals("the running period gets no bar", 2, periodBars.size());
        // The expected length is read from the model's first period rather than written as a
        // number. The assertions hold because both finished periods match it.
        float periodLength = model.getPeriods().get(0).getInclusiveDays();
        assertEquals(periodLength, periodBars.get(today.plusDays(-70)), 0f);
        assertEquals(periodLength, periodBars.get(today.plusDays(-40)), 0f);
    }

    @Test
    public void temperatureChartWithCoverlineOnAndOff() throws Exception {
        start();
        enterThreePeriods();
        // 26 readings in the cycle that began 40 days ago: low, then a rise on its 14th day.
        TemperatureUnit unit = model.getUserSettings().getTemperatureUnit();
        // Day 1 to 26 maps to dates -40 to -15, the whole 26-day cycle. Days 1 to 13 alternate
        // between 36.3 (odd days) and 36.45 (even days), and days 14 to 26 read 36.9. Each reading
        // is converted to the user's unit before it is saved.
        for (int day = 1; day <= 26; day++) {
            float celsius = day < 14 ? (day % 2 == 0 ? 36.45f : 36.3f) : 36.9f;
            model.saveTemperature(today.plusDays(-41 + day), Temperature.fromUnit(celsius, TemperatureUnit.CELSIUS).convertTo(unit));
        }
        AppDriver.front(main);
        openChartsTab();
        choose(MenuAction.BMT_CHART);

        ChartSeries series = chart(com.dorsanex.view.BmtChartView.class);
        assertTrue("the coverline starts hidden", series.getPointSeries().getItems().isEmpty());
        // The highest reading before the rise is 36.45 °C, expressed in the user's unit for
        // comparison.
        float highestBeforeRise = Temperature.fromUnit(36.45f, TemperatureUnit.CELSIUS).convertTo(unit).getValue();
        // -39 is day 2, an even day, so the curve should pass through 36.45. The 0.01 tolerance
        // absorbs rounding from the unit conversion.
        assertEquals(highestBeforeRise, curveAt(series, today.plusDays(-40 + 1)), 0.01f);

        ViewGroup layout = activity.findViewById(R.id.chart_layout);
        // The first ImageButton found depth-first inside the chart layout is taken to be the
        // coverline toggle.
        ImageButton coverline = findButton(layout);
        coverline.performClick();
        AppDriver.idle();
        // The click is stored as a preference, not just in the view.
        assertTrue(new PreferenceStore(activity).isShowBMTCoverline());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith(activity.getString(R.string.bmt_coverline_1)));
        series = chart(com.dorsanex.view.BmtChartView.class);
        // A single coverline spans the whole cycle, -40 to -15, at 0.1 above the highest low
        // reading in the user's unit.
        assertEquals(1, series.getPointSeries().getItems().size());
        DateRange line = series.getPointSeries().getItems().iterator().next();
        assertEquals(today.plusDays(-40), line.getStart());
        assertEquals(today.plusDays(-15), line.getEnd());
        assertEquals(highestBeforeRise + 0.1f, series.getPointSeries().valueAt(line), 0.01f);

        // A second click switches the coverline off again, both in the preference and in the
        // rebuilt series.
        coverline.performClick();
        AppDriver.idle();
        assertFalse(new PreferenceStore(activity).isShowBMTCoverline());
        assertTrue(chart(com.dorsanex.view.BmtChartView.class).getPointSeries().getItems().isEmpty());
    }

    /**
     * Searches depth-first and returns the first match. It returns null when the tree holds no
     * ImageButton, so the caller's performClick would then throw.
     */
    private static ImageButton findButton(View view) {
        if (view instanceof ImageButton) {
            return (ImageButton) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ImageButton found = findButton(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void weightChartRawAndTwoWeekAndMonthAverage() throws Exception {
        start();
        // Three weights, 20, 10 and 2 days ago, rising from 60 to 64 kg.
        model.saveWeight(today.plusDays(-20), Weight.of(60f, WeightUnit.KILOGRAM));
        model.saveWeight(today.plusDays(-10), Weight.of(62f, WeightUnit.KILOGRAM));
        model.saveWeight(today.plusDays(-2), Weight.of(64f, WeightUnit.KILOGRAM));
        AppDriver.front(main);
        openChartsTab();

        choose(MenuAction.WEIGHT_CHART);
        // An average of 0 means the raw readings are plotted.
        assertEquals(0, new PreferenceStore(activity).getWeightChartAverage());
        ChartSeries raw = chart(com.dorsanex.view.ChartView.class);
        float w20 = curveAt(raw, today.plusDays(-20));
        float w10 = curveAt(raw, today.plusDays(-10));
        float w2 = curveAt(raw, today.plusDays(-2));
        // Only the order is checked, so the test does not depend on the display unit.
        assertTrue(w20 < w10 && w10 < w2);
        assertNull("no weight entered that day", curveAt(raw, today.plusDays(-5)));

        choose(MenuAction.WEIGHT_CHART_14);
        assertEquals(14, new PreferenceStore(activity).getWeightChartAverage());
        ChartSeries twoWeeks = chart(com.dorsanex.view.ChartView.class);
        // At -5, a 14-day window reaches back to -10 (5 days earlier) but not to -20 (15 days
        // earlier), so the average is w10 alone.
        assertEquals(w10, curveAt(twoWeeks, today.plusDays(-5)), 0.001f);
        // At -2, the entries at -2 and -10 fall inside the 14-day window and -20 (18 days back)
        // does not.
        assertEquals((w10 + w2) / 2, curveAt(twoWeeks, today.plusDays(-2)), 0.001f);

        choose(MenuAction.WEIGHT_CHART_30);
        assertEquals(30, new PreferenceStore(activity).getWeightChartAverage());
        ChartSeries month = chart(com.dorsanex.view.ChartView.class);
        // A 30-day window at -2 reaches back to -20, so all three weights are averaged.
        assertEquals((w20 + w10 + w2) / 3, curveAt(month, today.plusDays(-2)), 0.001f);
        AppDriver.front(main);
        // The weight choice is kept after the screen comes back to the front.
        assertEquals(MenuAction.WEIGHT_CHART_30, ((SummaryMenuItem) spinner().getSelectedItem()).getAction());
    }
}
