/*
 * Shows the calendar's entries as a ListView, one line per DateRange, giving start and end dates
 * and the length in days. The list is fetched from the data store once, in the constructor. Each
 * row is built in getView by formatting the two dates with AppUtil.formatDateLocaleDefault.
 */
package com.dorsanex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorsanex.MainApplication;
import com.dorsanex.model.CalendarModel;
import com.dorsanex.model2.DateRange;
import com.dorsanex.util.AppUtil;

import java.util.List;

public class CycleListAdapter extends BaseAdapter {

    private Context context;

    private List<DateRange> cycles;

    public CycleListAdapter(Context context) {
        this.context = context;
        // The entries are read once here, and the adapter has no method to fetch them again.
        // getModel needs the context to be set first, which is why that assignment comes before
        // this line.
        this.cycles = getModel().getSortedEntries();
    }

    /**
     * Requires the application context to be a MainApplication; otherwise the cast throws.
     */
    protected CalendarModel getModel() {
        return ((MainApplication) this.context.getApplicationContext())
                .getDataStore();
    }

    @Override
    public int getCount() {
        return cycles.size();
    }

    @Override
    public Object getItem(int position) {
        return cycles.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DateRange entry = cycles.get(position);
        LayoutInflater vi = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ViewGroup view = (ViewGroup) vi.inflate(
                com.dorsanex.R.layout.cycle_list_item, null);
        TextView textview = (TextView) view
                .findViewById(com.dorsanex.R.id.cycle_list_item_textview);
        // Produces "start - end (N d)", where N comes from getInclusiveDays. A range starting and
        // ending on the same day would give N = 1 if both ends are counted.
        textview.setText(new StringBuffer().append(
                AppUtil.formatDateLocaleDefault(context, entry.getStart()))
                .append(" - ").append(
                        AppUtil.formatDateLocaleDefault(context, entry.getEnd()))
                .append(" (").append(entry.getInclusiveDays()).append(" ")
                .append(context.getString(com.dorsanex.R.string.day_abbrev))
                .append(")").toString());
        return view;
    }

}
