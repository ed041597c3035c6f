/*
 * Feeds a RecyclerView where each item is a MultiYearView showing the period for one SimpleDate
 * from the given list. Each bind hands the same DateChangeListener to the view so that clicks on a
 * month reach the caller. The list is kept as passed, so the caller must notify the adapter after
 * changing it.
 */
package com.dorsanex.adapter;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.dorsanex.model2.SimpleDate;
import com.dorsanex.view.DateChangeListener;
import com.dorsanex.view.MultiYearView;

import java.util.List;

public class MultiMonthAdapter extends RecyclerView.Adapter<MultiMonthAdapter.MonthViewHolder> {

    private List<SimpleDate> months;

    /**
     * Looks up the MultiYearView once, when the holder is created, so binding doesn't search the
     * layout again.
     */
    public static class MonthViewHolder extends RecyclerView.ViewHolder {
        private final MultiYearView yearView;

        public MonthViewHolder(View v) {
            super(v);
            yearView = v.findViewById(com.dorsanex.R.id.multi_year_view);
        }

        public MultiYearView getYearView() {
            return yearView;
        }
    }

    private DateChangeListener listener;

    /**
     * Keeps both references as given; the list is read on every count and bind.
     */
    public MultiMonthAdapter(List<SimpleDate> months, DateChangeListener listener) {
        this.months = months;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return months.size();
    }

    @Override
    public void onBindViewHolder(MonthViewHolder holder, final int position) {
        Log.d("MultiMonthAdapter", "Element " + position + " set.");
        // Recycled holders get both the date and the listener again on each bind, so no state from
        // an earlier position remains.
        holder.getYearView().showYear(months.get(position));
        holder.getYearView().setCalendarMonthOnClickListener(listener);
    }

    @Override
    public MonthViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
        // Inflates against the parent for layout params, with attachToRoot false because
        // RecyclerView attaches the view itself.
        View v = LayoutInflater.from(parent.getContext())
                .inflate(com.dorsanex.R.layout.multi_month_year_item, parent, false);
        return new MonthViewHolder(v);
    }
}
