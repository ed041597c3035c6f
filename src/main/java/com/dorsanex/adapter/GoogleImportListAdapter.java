/*
 * Shows imported data as a sectioned ListView built from a two-level map. Each top-level key
 * becomes a header row, and each entry of its map becomes an item row. getCount, getItem and
 * getItemViewType each walk the maps in iteration order, counting rows, so positions only stay
 * stable while the map and its order don't change. Headers are disabled, and getSectionAt walks
 * back from any position to the nearest header.
 */
package com.dorsanex.adapter;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.google.android.gms.fitness.data.DataType;

import java.util.HashMap;
import java.util.Map;

public class GoogleImportListAdapter extends BaseAdapter {

    private Context context;

    /**
     * Maps each group name to another Map<String, Object> of package name to records. Every value
     * must be such a map, or the casts in the walks throw ClassCastException.
     */
    private Map<String , Object> groups;

    public GoogleImportListAdapter(Context context) {
        this.context = context;
        this.groups = new HashMap<String, Object>();
    }

    /**
     * Returns the installed app's label for the package, or null if the package is not found.
     */
    private String getAppLabel(String pkgName) {
        PackageManager pm = this.context.getPackageManager();

        ApplicationInfo ai;
        try {
            ai = pm.getApplicationInfo(pkgName, 0);
        } catch (final PackageManager.NameNotFoundException e) {
            ai = null;
        }
        if (ai != null) {
            return pm.getApplicationLabel(ai).toString();
        }
        return null;
    }

    /**
     * Steps back from position until it hits a header (type 1) and returns its key. With rows
     * [header, item, item], position 2 moves to 1, then to 0, and returns the header. If no header
     * comes first, position drops below 0 and is clamped to 0.
     */
    public String getSectionAt(int position) {

        while(getItemViewType(position) == 0 && --position >= 0) {}
        if (position < 0) position = 0;

        return (String) getItem(position);
    }

    /**
     * Replaces the whole map. notifyDataSetInvalidated is used rather than notifyDataSetChanged.
     */
    public void setData(Map<String , Object> data) {

        this.groups = data;
        notifyDataSetInvalidated();
    }

    /**
     * One row per group plus one per entry in that group. For groups {w: {a, b}, t: {c}}, this
     * gives 2 + 3 = 5 rows.
     */
    @Override
    public int getCount() {
        int count = 0;
        for (Map.Entry<String , Object> group : groups.entrySet()) {
            count += 1;
            for (Map.Entry<String , Object> item : ((Map<String , Object>)group.getValue()).entrySet()) {
                count += 1;
            }
        }
        return count;
    }

    /**
     * In the 5-row example, position 0 returns "w", 1 and 2 return single-entry maps for a and b,
     * 3 returns "t", and 4 returns the map for c. Positions past the end return null.
     */
    @Override
    public Object getItem(final int position) {
        int count = 0;
        for (Map.Entry<String , Object> group : groups.entrySet()) {
            if (count == position) {
                return group.getKey();
            }
            count += 1;
            for (Map.Entry<String , Object> item : ((Map<String , Object>)group.getValue()).entrySet()) {
                if (count == position) {
                    Map<String , Object> map = new HashMap<String, Object>();
                    map.put(item.getKey(), item.getValue());
                    return map;
                }
                count += 1;
            }
        }
        return null;
    }

    @Override
    public long getItemId(final int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    /**
     * Returns 1 for a header and 0 for an item. Positions past the end also return 0, and
     * getSectionAt relies on that when it walks back.
     */
    @Override
    public int getItemViewType(int position) {
        int count = 0;
        for (Map.Entry<String , Object> group : groups.entrySet()) {
            if (count == position) {
                return 1;
            }
            count += 1;
            for (Map.Entry<String , Object> item : ((Map<String , Object>)group.getValue()).entrySet()) {
                if (count == position) {
                    return 0;
                }
                count += 1;
            }
        }
        return 0;
    }

    @Override
    public View getView(final int position, final View convertView,
                        final ViewGroup parent) {

        int viewType = getItemViewType(position);

        LayoutInflater vi = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        if (viewType == 0) {
            ViewGroup view = (ViewGroup) vi.inflate(
                    com.dorsanex.R.layout.google_import_list_item, null);

            // getItem gives a one-entry map for item rows, so the loop below runs once.
            Map<String , Object> item = (HashMap<String , Object>)getItem(position);

            TextView titleTextView = (TextView) view
                    .findViewById(com.dorsanex.R.id.google_import_item_title_textview);
            TextView valueTextView = (TextView) view
                    .findViewById(com.dorsanex.R.id.google_import_item_value_textview);

            Log.d("adapter", item.toString());
            for (Map.Entry<String , Object> it : item.entrySet()) {
                titleTextView.setText(getAppLabel(it.getKey()));
                // The value is taken to be a Map, and its size is shown as the record count.
                valueTextView.setText(String.valueOf(((Map) it.getValue()).size()).concat(" ").concat(context.getString(com.dorsanex.R.string.account_backuplist_records)));
                break;
            }

            return view;

        } else { // header

            ViewGroup view = (ViewGroup) vi.inflate(
                    com.dorsanex.R.layout.google_import_list_item_header, null);
            TextView titleTextView = (TextView) view
                    .findViewById(com.dorsanex.R.id.google_import_item_title_textview);
            String item = (String) getItem(position);
            // Only the weight and body-temperature data type names get a title; any other key
            // leaves the header blank.
            if (DataType.TYPE_WEIGHT.getName().equals(item)) {
                titleTextView.setText(com.dorsanex.R.string.weight);
            }
            else if (com.google.android.gms.fitness.data.HealthDataTypes.TYPE_BODY_TEMPERATURE.getName().equals(item)) {
                titleTextView.setText(com.dorsanex.R.string.temperature);
            }
            else {
                titleTextView.setText("");
            }
            return view;
        }
    }

    /**
     * Only item rows can be clicked or selected; headers can't.
     */
    @Override
    public boolean isEnabled(int position) {

        return (getItemViewType(position) == 0);
    }
}
