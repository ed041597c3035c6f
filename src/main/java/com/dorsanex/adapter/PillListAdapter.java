/*
 * Lists every pill type from TrackableItem.PILL_ITEMS in name order as rows of icon and name,
 * marking those in the caller's checked set with a bold name and a check icon. The constructor
 * sorts the items with PillNameComparator and copies them into a list. getView then inflates a
 * fresh row for each position and looks the pill up in the shared checked set.
 */
package com.dorsanex.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorsanex.MainApplication;
import com.dorsanex.R;
import com.dorsanex.CyleviaResourceIds;
import com.dorsanex.icons.PillResources;
import com.dorsanex.model.CalendarModel;
import com.dorsanex.model2.TrackableItem;
import com.dorsanex.util.PillNameComparator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

public class PillListAdapter extends BaseAdapter {
    private Context context;
    private List<TrackableItem> pills;
    /**
     * Held by reference, so changes the caller makes to the set show up the next time rows are
     * drawn.
     */
    private Set<TrackableItem> checkedPills;

    public PillListAdapter(Context context, Set<TrackableItem> checkedPills) {
        this.context = context;
        this.checkedPills = checkedPills;
        getModel();
        TrackableItem[] items = TrackableItem.PILL_ITEMS;
        // Arrays.sort reorders the PILL_ITEMS array itself, so the shared array keeps this name
        // order after the adapter is built.
        Arrays.sort(items, new PillNameComparator(context));
        this.pills = new ArrayList<TrackableItem>();
        for (int i = 0; i < items.length; i++) {
            this.pills.add(items[i]);
        }
    }

    protected CalendarModel getModel() {
        return ((MainApplication) context.getApplicationContext()).getDataStore();
    }

    @Override
    public int getCount() {
        return pills.size();
    }

    @Override
    public Object getItem(int position) {
        return pills.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewGroup layout;
        TrackableItem pill = pills.get(position);
        LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (pill != null) {
            layout = (ViewGroup) mInflater.inflate(R.layout.pill_list_item, null);
            TextView textView = (TextView) layout.findViewById(R.id.pill_list_item_textview);
            ImageView imageView = (ImageView) layout.findViewById(R.id.pill_list_item_imageview);
            imageView.setImageResource(PillResources.getDayPillRes(pill));
            textView.setText(" " + context.getString(PillResources.getNameRes(pill)));
            // Membership uses the set's own equality, so only pills contained in checkedPills get
            // the bold name and check icon; other rows keep the layout's defaults.
            if (this.checkedPills.contains(pill)) {
                textView.setTypeface(null, Typeface.BOLD);
                imageView = (ImageView) layout.findViewById(R.id.pill_list_item_checkmark);
                imageView.setImageResource(CyleviaResourceIds.ic_check_black_24dp);
            }
            return layout;
        } else {
            return null;
        }
    }
}
