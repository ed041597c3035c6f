/*
 * Lists every MeasureKind value in declaration order as a one-line text row, so adding a constant
 * adds a row.
 */
package com.dorsanex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorsanex.model2.MeasureKind;

public class GoogleFitListAdapter extends BaseAdapter {

    private Context context;

    public GoogleFitListAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        // values() returns a new array on each call, so count, item and view all see the same
        // constants in the same order.
        return MeasureKind.values().length;
    }

    @Override
    public Object getItem(final int position) {
        return MeasureKind.values()[position];
    }

    @Override
    public long getItemId(final int position) {
        return position;
    }

    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {
        MeasureKind entry = MeasureKind.values()[position];
        LayoutInflater vi = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ViewGroup view = (ViewGroup) vi.inflate(com.dorsanex.R.layout.google_fit_list_item, null);

        TextView textView = (TextView) view.findViewById(com.dorsanex.R.id.google_fit_list_item_textview);
        // Fills the row with the text that getLabelId refers to; the item carries no other data.
        textView.setText(entry.getLabelId());

        return view;
    }
}
