/*
 * Shows the pregnancy periods from the application's CalendarModel as one text row each, reading
 * the list in the constructor and again on every loadPeriods call. Each row shows the start date,
 * then either " - " and the end date or, when no end date is set, a bracketed not-finished label.
 */
package com.dorsanex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorsanex.MainApplication;
import com.dorsanex.R;
import com.dorsanex.model.CalendarModel;
import com.dorsanex.model2.PregnancyPeriod;
import com.dorsanex.util.AppUtil;

import java.util.List;

public class PregnancyPeriodAdapter extends BaseAdapter {
    private Context context;
    private List<PregnancyPeriod> periods;

    public PregnancyPeriodAdapter(Context c) {
        this.context = c;
        loadPeriods();
    }

    protected CalendarModel getModel() {
        return ((MainApplication) context.getApplicationContext()).getDataStore();
    }

    /**
     * Replaces the list with whatever getPregnancyList returns now and signals a redraw; call it
     * after the periods change, since the adapter keeps no other link to them.
     */
    public void loadPeriods() {
        periods = getModel().getPregnancyList();
        notifyDataSetChanged();
    }


    @Override
    public int getCount() {
        return periods.size();
    }

    @Override
    public Object getItem(int position) {
        return periods.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView textView;
        ViewGroup layout;
        LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layout = (ViewGroup) mInflater.inflate(R.layout.pregnancy_period_list_item, null);
        textView = (TextView) layout.findViewById(R.id.pregnancy_period_list_item_textview);
        PregnancyPeriod pregnancyPeriod = periods.get(position);
        String start = AppUtil.formatDateLocaleDefault(context, pregnancyPeriod.getStartDate());
        String item = null;
        // A null end date marks a pregnancy still in progress, so the row shows only the start
        // date and the label.
        if (pregnancyPeriod.getEndDate() != null) {
            item = start + " - " + AppUtil.formatDateLocaleDefault(context, pregnancyPeriod.getEndDate());
        } else {
            item = start + " (" + context.getString(R.string.not_finished) + ")";
        }
        textView.setText(item);
        return layout;
    }
}
