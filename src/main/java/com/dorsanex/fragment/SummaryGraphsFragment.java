/*
 * Shows a summary screen where a spinner switches between lists (statistics, cycles) and charts
 * (BMT, weight at three averaging levels, a cycles bar chart), plus a PDF send action in the pro
 * edition. The current choice lives in PreferenceStore. Each show method writes it, then
 * updateChart reads it back, sets the spinner position and swaps in the matching list adapter or
 * chart view. Each resume rebuilds the spinner items through refreshView, so the menu follows the
 * current cycle data and edition, and then redraws from the stored choice.
 */
package com.dorsanex.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Spinner;

import androidx.annotation.Nullable;

import java.util.ArrayList;

import com.dorsanex.Screen;
import com.dorsanex.R;
import com.dorsanex.CyleviaResourceIds;
import com.dorsanex.adapter.CycleListAdapter;
import com.dorsanex.adapter.GraphDropdownAdapter;
import com.dorsanex.adapter.StatisticsAdapter;
import com.dorsanex.model2.SummaryMenuItem;
import com.dorsanex.storage.PreferenceStore;
import com.dorsanex.util.AppInfo;
import com.dorsanex.view.BmtChartView;
import com.dorsanex.view.ChartView;
import com.dorsanex.view.CycleBarChartView;

public class SummaryGraphsFragment extends GenericFragment {

  private GraphDropdownAdapter adapter;
  /**
   * Cleared and refilled in place, so the adapter built on it in onViewCreated sees the new items
   * after notifyDataSetChanged.
   */
  private ArrayList<SummaryMenuItem> items = new ArrayList<>();
  private BmtChartView statisticsView;
  private ChartView weightChartView;
  private CycleBarChartView cyclesChartView;
  private ViewGroup chartLayout;
  private ListView listView;
  Spinner spinner;

  /**
   * Each chart view is created on first use and then reused, so switching back to a chart attaches
   * the same instance again.
   */
  private BmtChartView getStatisticsView() {
    if (statisticsView == null) {
      statisticsView = new BmtChartView(getContext());
    }
    return statisticsView;
  }

  private CycleBarChartView getCyclesChartView() {
    if (cyclesChartView == null) {
      cyclesChartView = new CycleBarChartView(getContext());
    }
    return cyclesChartView;
  }

  private ChartView getWeightChartView() {
    if (weightChartView == null) {
      weightChartView = new ChartView(getContext());
    }
    return weightChartView;
  }

  /**
   * The add order sets the spinner positions. Cycles appears only when at least one cycle exists
   * and Send PDF only in the pro edition, so later positions shift. That is why updateChart looks
   * positions up by action and not by fixed index.
   */
  private void buildItems() {
    items.add(new SummaryMenuItem(
        getString(R.string.statistics), CyleviaResourceIds.icon_statistics,
        SummaryMenuItem.MenuAction.STATISTICS
    ));
    if (getDataStore().getCycles().size() > 0) {
      items.add(new SummaryMenuItem(
          getString(R.string.cycles), CyleviaResourceIds.icon_statistics,
          SummaryMenuItem.MenuAction.CYCLES
      ));
    }
    if (AppInfo.isProEdition(getContext())) {
      items.add(new SummaryMenuItem(
          getString(R.string.send_pdf_to_email),
          CyleviaResourceIds.icon_send_pdf,
          SummaryMenuItem.MenuAction.SEND_PDF
      ));
    }

    items.add(new SummaryMenuItem(
        getString(R.string.bmt),
        CyleviaResourceIds.icon_graphs,
        SummaryMenuItem.MenuAction.BMT_CHART
    ));
    items.add(new SummaryMenuItem(
        getString(R.string.weight)
            .concat(" (")
            .concat(getString(R.string.weight_chart_actual))
            .concat(")"),
        CyleviaResourceIds.icon_graphs,
        SummaryMenuItem.MenuAction.WEIGHT_CHART
    ));
    items.add(new SummaryMenuItem(
        getString(R.string.weight)
            .concat(" (")
            .concat(getString(R.string.weight_chart_2_week_average))
            .concat(")"),
        CyleviaResourceIds.icon_graphs,
        SummaryMenuItem.MenuAction.WEIGHT_CHART_14
    ));
    items.add(new SummaryMenuItem(
        getString(R.string.weight)
            .concat(" (")
            .concat(getString(R.string.weight_chart_month_average))
            .concat(")"),
        CyleviaResourceIds.icon_graphs,
        SummaryMenuItem.MenuAction.WEIGHT_CHART_30
    ));
    items.add(new SummaryMenuItem(
        getString(R.string.cycles),
        CyleviaResourceIds.icon_graphs,
        SummaryMenuItem.MenuAction.CYCLES_CHART
    ));
  }

  /**
   * Clearing first keeps repeated resumes from adding duplicate entries.
   */
  private void reloadItems() {
    items.clear();
    buildItems();
    adapter.notifyDataSetChanged();
  }

  /**
   * Does not change the stored choice, so the next updateChart, for example on resume, moves the
   * spinner back to the stored item.
   */
  private void sendPdf() {
    if (AppInfo.isProEdition(getContext())) {
      Intent intent = new Intent(Screen.CYCLE_OVERVIEW.actionName(getContext()));
      getContext().startActivity(intent);
    }
  }

  private void updateChart() {
    // Removing all views first leaves at most one chart attached. Each branch shows either the
    // list or the chart layout and hides the other.
    PreferenceStore store = new PreferenceStore(getContext());
    chartLayout.removeAllViews();
    if (store.isStatisticsSummary()) {
      spinner.setSelection(adapter.getPositionOf(SummaryMenuItem.MenuAction.STATISTICS));
      chartLayout.setVisibility(View.GONE);
      listView.setVisibility(View.VISIBLE);
      listView.setAdapter(new StatisticsAdapter(getContext()));
    } else if (store.isCyclesSummary()) {
      spinner.setSelection(adapter.getPositionOf(SummaryMenuItem.MenuAction.CYCLES));
      chartLayout.setVisibility(View.GONE);
      listView.setVisibility(View.VISIBLE);
      listView.setAdapter(new CycleListAdapter(getContext()));
    } else if (store.isBmtSummary()) {
      spinner.setSelection(adapter.getPositionOf(SummaryMenuItem.MenuAction.BMT_CHART));
      listView.setVisibility(View.GONE);
      chartLayout.setVisibility(View.VISIBLE);
      chartLayout.addView(getStatisticsView());
    } else if (store.isWeightSummary()) {
      // An average of 14 or 30 picks the matching averaged item. Any other value, such as the 0
      // passed for the plain weight item, selects the actual-weight item.
      if (store.getWeightChartAverage() == 14) {
        spinner.setSelection(adapter.getPositionOf(SummaryMenuItem.MenuAction.WEIGHT_CHART_14));
      } else if (store.getWeightChartAverage() == 30) {
        spinner.setSelection(adapter.getPositionOf(SummaryMenuItem.MenuAction.WEIGHT_CHART_30));
      } else {
        spinner.setSelection(adapter.getPositionOf(SummaryMenuItem.MenuAction.WEIGHT_CHART));
      }
      listView.setVisibility(View.GONE);
      chartLayout.setVisibility(View.VISIBLE);
      chartLayout.addView(getWeightChartView());
      // The weight chart is the only view refreshed after it is attached.
      getWeightChartView().refresh();
    } else if (store.isCyclesChartSummary()) {
      spinner.setSelection(adapter.getPositionOf(SummaryMenuItem.MenuAction.CYCLES_CHART));
      listView.setVisibility(View.GONE);
      chartLayout.setVisibility(View.VISIBLE);
      chartLayout.addView(getCyclesChartView());
    } else {
      chartLayout.setVisibility(View.GONE);
      listView.setVisibility(View.GONE);
    }
  }

  /**
   * Items are rebuilt before updateChart, because updateChart looks up spinner positions in the
   * rebuilt list.
   */
  public void refreshView() {
    Log.d("SummaryGraphsFragment", "refreshView");
    reloadItems();
    updateChart();
  }

  public void showBmtChart() {
    new PreferenceStore(getContext()).selectBmtSummary();
    updateChart();
  }

  public void showCycles() {
    new PreferenceStore(getContext()).selectCyclesSummary();
    updateChart();
  }

  public void showCyclesChart() {
    new PreferenceStore(getContext()).selectCyclesChartSummary();
    updateChart();
  }

  public void showStatistics() {
    new PreferenceStore(getContext()).selectStatisticsSummary();
    updateChart();
  }

  /**
   * Stores the averaging level next to the choice. The spinner listener passes 0, 14 or 30.
   */
  public void showWeightChart(int average) {
    PreferenceStore store = new PreferenceStore(getContext());
    store.selectWeightSummary();
    store.setWeightChartAverage(average);
    updateChart();
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {
    rootView = inflater.inflate(R.layout.summary_graphs, container, false);
    return rootView;
  }

  /**
   * Runs on every resume, including the first one after onViewCreated, which creates the adapter
   * that reloadItems notifies.
   */
  @Override
  public void onResume() {
    super.onResume();
    refreshView();
  }

  @Override
  public void onViewCreated(View view,
                            @Nullable Bundle savedInstanceState) {
    // Looks views up on rootView from onCreateView, the same object that arrives here as the view
    // parameter.
    spinner = rootView.findViewById(R.id.spinner_summary_graphs);
    listView = rootView.findViewById(R.id.statistics_listview);
    chartLayout = rootView.findViewById(R.id.chart_layout);

    // The item list is still empty here and is first filled in onResume.
    adapter = new GraphDropdownAdapter(getContext(), items);
    spinner.setAdapter(adapter);
    spinner.setOnItemSelectedListener(
        new AdapterView.OnItemSelectedListener() {

          @Override
          public void onItemSelected(AdapterView<?> parentView, View selectedItemView,
                                     int position,
                                     long id) {
            // Maps the item's action to the matching show method. SEND_PDF launches the PDF screen
            // without storing a new choice.
            SummaryMenuItem item = (SummaryMenuItem) adapter.getItem(position);
            Log.d("SummaryGraphsFragment", item.toString());
            if (item.getAction() == SummaryMenuItem.MenuAction.SEND_PDF) {
              sendPdf();
            } else if (item.getAction() == SummaryMenuItem.MenuAction.STATISTICS) {
              showStatistics();
            } else if (item.getAction() == SummaryMenuItem.MenuAction.CYCLES) {
              showCycles();
            } else if (item.getAction() == SummaryMenuItem.MenuAction.BMT_CHART) {
              showBmtChart();
            } else if (item.getAction() == SummaryMenuItem.MenuAction.WEIGHT_CHART) {
              showWeightChart(0);
            } else if (item.getAction() == SummaryMenuItem.MenuAction.WEIGHT_CHART_14) {
              showWeightChart(14);
            } else if (item.getAction() == SummaryMenuItem.MenuAction.WEIGHT_CHART_30) {
              showWeightChart(30);
            } else if (item.getAction() == SummaryMenuItem.MenuAction.CYCLES_CHART) {
              showCyclesChart();
            }
          }

          @Override
          public void onNothingSelected(AdapterView<?> parentView) {
          }

        });
  }
}
