/*
 * Backs a vertically scrolling calendar of quarters: years holds SimpleDate values three months
 * apart, and MultiMonthAdapter shows them. firstYear and lastYear track the two ends of the list.
 * Scrolling near either end adds two quarters there, and scrollToToday adds as many as needed to
 * reach today's quarter. New dates go into years at once, while the adapter is told about them in
 * a runnable posted 500 ms later. The loading flag blocks vertical scrolling through the layout
 * manager until then. setCurrentYear must run before onCreateView, because years is handed to the
 * adapter there.
 */
package com.dorsanex.fragment;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dorsanex.R;
import com.dorsanex.adapter.EndlessScrollListener;
import com.dorsanex.adapter.MultiMonthAdapter;
import com.dorsanex.model2.SimpleDate;
import com.dorsanex.view.DateChangeListener;

import java.util.ArrayList;
import java.util.List;

public class MultiYearFragment extends GenericFragment {
    /**
     * Read by canScrollVertically, so while true the list cannot be scrolled vertically. Set
     * before each insert and cleared in the posted runnable.
     */
    public boolean loading = false;
    protected LinearLayoutManager layoutManager;
    protected MultiMonthAdapter adapter;
    protected List<SimpleDate> years;
    private RecyclerView recyclerView;
    private DateChangeListener listener;
    private SimpleDate firstYear;
    private SimpleDate lastYear;
    private SimpleDate currentYear;
    private ProgressBar progressBar;
    /**
     * Kept as a field because the loops in scrollToToday change it and the posted runnables then
     * read the final count.
     */
    private int addedCount = 0;

    /**
     * Advances lastYear one quarter and appends it, without telling the adapter; the caller must
     * notify.
     */
    private void appendFutureYear() {
        lastYear = lastYear.plusMonths(3);
        years.add(lastYear);
    }

    /**
     * Builds quarters starting three months before currentYear, one every three months, up to and
     * including lastYear (currentYear plus 9 months). The current quarter is therefore at
     * index 1.
     */
    private void buildYears() {
        Log.d("MultiYear", "initDataset");
        years = new ArrayList<SimpleDate>();
        firstYear = currentYear.plusMonths(-3);
        lastYear = currentYear.plusMonths(9);
        // Starts the walk at firstYear. With the offsets of -3 and +9 months, the loop adds five
        // quarters: -3, 0, +3, +6 and +9 months from currentYear.
        SimpleDate currentMonth = firstYear.plusDays(0);
        while (!lastYear.isBefore(currentMonth)) {
            years.add(currentMonth);
            currentMonth = currentMonth.plusMonths(3);
        }
    }

    /**
     * Inserting at 0 shifts every existing position by one, without telling the adapter; the
     * caller must notify.
     */
    private void prependPastYear() {
        firstYear = firstYear.plusMonths(-3);
        years.add(0, firstYear);
    }

    /**
     * Appends two quarters at once but notifies only when the posted runnable runs. The range is
     * computed then as the last two positions, so nothing else may append in between.
     */
    private void loadFutureMonths() {
        loading = true;
        Log.d("loadFuture", "");
        if (progressBar != null)
            progressBar.setVisibility(View.VISIBLE);
        lastYear = lastYear.plusMonths(3);
        years.add(lastYear);
        lastYear = lastYear.plusMonths(3);
        years.add(lastYear);
        recyclerView.postDelayed(new Runnable() {
            public void run() {
                adapter.notifyItemRangeInserted(years.size() - 2, 2);
                if (progressBar != null)
                    progressBar.setVisibility(View.INVISIBLE);
                loading = false;
            }
        }, 500);
    }

    /**
     * Example: if firstYear is quarter Q, the list gains Q minus 6 months and Q minus 3 months at
     * positions 0 and 1, and firstYear becomes Q minus 6 months.
     */
    private void loadPastMonths() {
        loading = true;
        Log.d("loadPast", "");
        if (progressBar != null)
            progressBar.setVisibility(View.VISIBLE);
        firstYear = firstYear.plusMonths(-3);
        years.add(0, firstYear);
        firstYear = firstYear.plusMonths(-3);
        years.add(0, firstYear);
        recyclerView.postDelayed(new Runnable() {
            public void run() {
                adapter.notifyItemRangeInserted(0, 2);
                if (progressBar != null)
                    progressBar.setVisibility(View.INVISIBLE);
                loading = false;
            }
        }, 500);
    }

    public void refreshAdapter() {
        adapter.notifyDataSetChanged();
    }

    /**
     * Rounds the month down to a multiple of three and sets day 1. Example: months 6, 7 and 8 all
     * map to 6. Then it rebuilds years as a new list.
     */
    public void setCurrentYear(SimpleDate date) {
        Log.d("MultiYear", "setCurrentYear: " + date.toKey());
        int trueMonth = (date.getMonth() / 3) * 3;
        Log.d("month", String.valueOf(trueMonth));
        currentYear = SimpleDate.of(date.getYear(), trueMonth, 1);
        buildYears();
    }

    public void scrollToToday() {
        Log.d("Multiyear", "today");
        loading = true;
        if (progressBar != null)
            progressBar.setVisibility(View.VISIBLE);
        SimpleDate today = SimpleDate.now();
        // Aligns today the same way setCurrentYear aligns its date, so indexOf can match an entry
        // in years by equality.
        final SimpleDate month = SimpleDate.of(today.getYear(), (today.getMonth() / 3) * 3, 1);
        int index = years.indexOf(month);
        if (index >= 0) {
            recyclerView.scrollToPosition(index);
            if (progressBar != null) {
                progressBar.setVisibility(View.INVISIBLE);
            }
            loading = false;
        } else {
            // firstYear starts on day 1 of an aligned month and moves in 3-month steps. The loop
            // therefore stops with firstYear equal to today's quarter, which is why position 0 is
            // scrolled to afterwards.
            if (month.isBefore(firstYear)) {
                // add month before first month
                addedCount = 0;
                while (month.isBefore(firstYear)) {
                    prependPastYear();
                    addedCount++;
                }
                recyclerView.postDelayed(new Runnable() {
                    public void run() {
                        adapter.notifyItemRangeInserted(0, addedCount);
                        if (progressBar != null)
                            progressBar.setVisibility(View.INVISIBLE);
                        loading = false;
                        recyclerView.scrollToPosition(0);
                    }
                }, 500);
            } else if (lastYear.isBefore(month)) {
                // add month after last month
                addedCount = 0;
                // Appends until lastYear is no longer before today's quarter. Example: if lastYear
                // is two quarters short, addedCount is 2 and the runnable notifies the last two
                // positions.
                while (lastYear.isBefore(month)) {
                    appendFutureYear();
                    addedCount++;
                }
                recyclerView.postDelayed(new Runnable() {
                    public void run() {
                        adapter.notifyItemRangeInserted(years.size() - addedCount, addedCount);
                        if (progressBar != null)
                            progressBar.setVisibility(View.INVISIBLE);
                        loading = false;
                        // The index is looked up after the insertion is notified, so the scroll
                        // target already exists in the adapter.
                        int index = years.indexOf(month);
                        recyclerView.scrollToPosition(index);
                    }
                }, 500);
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Log.d("MultiYear", "onAttach");
        // The host activity must implement DateChangeListener; it is passed to the adapter.
        if (context instanceof DateChangeListener) {
            listener = (DateChangeListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement CalendarMonthOnClickListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d("MultiYear", "onCreateView");
        View view = inflater.inflate(R.layout.multi_month_calendar,
                container, false);
        progressBar = view.findViewById(R.id.yearProgressbar);
        recyclerView = view.findViewById(R.id.multi_month_recyclerview);
        // The override ties scrolling to the loading flag, so the list stays still while inserts
        // wait for their delayed notification.
        layoutManager = new LinearLayoutManager(getActivity()) {
            @Override
            public boolean canScrollVertically() {
                return !loading;
            }
        };
        recyclerView.setLayoutManager(layoutManager);
        // The page number is only logged; each callback adds two quarters at the matching end.
        recyclerView.addOnScrollListener(new EndlessScrollListener(layoutManager) {
            @Override
            public void loadPast(int page) {
                Log.d("loadDataBefore", String.valueOf(page));
                loadPastMonths();
            }

            @Override
            public void loadFuture(int page) {
                Log.d("loadDataAfter", String.valueOf(page));
                loadFutureMonths();
            }
        });
        adapter = new MultiMonthAdapter(years, listener);
        recyclerView.setAdapter(adapter);
        // Position 1 is the current quarter in the list built by buildYears.
        recyclerView.scrollToPosition(1);
        rootView = view;
        return view;
    }
}
