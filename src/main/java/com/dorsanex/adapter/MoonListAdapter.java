/*
 * Shows every MoonPhase as a read-only list row with its icon and name, in declaration order.
 */
package com.dorsanex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorsanex.model2.MoonPhase;
import com.dorsanex.icons.MoonPhaseResources;

public class MoonListAdapter extends BaseAdapter {

    private Context context;

    private MoonPhase[] moons;

    public MoonListAdapter(Context context) {
        this.context = context;
        this.moons = MoonPhase.values();
    }

    /**
     * Every row is disabled, so the list only displays phases and can't be clicked.
     */
    @Override
    public boolean isEnabled(int position) {
        return false;
    }

    @Override
    public int getCount() {
        return this.moons.length;
    }

    @Override
    public Object getItem(final int position) {
        return this.moons[position];
    }

    @Override
    public long getItemId(final int position) {
        return position;
    }

    @Override
    public View getView(final int position, final View convertView,
                        final ViewGroup parent) {
        MoonPhase mood = moons[position];
        LayoutInflater vi = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            ViewGroup view = (ViewGroup) vi.inflate(
                    com.dorsanex.R.layout.moon_list_item, null);
            TextView textView = (TextView) view
                    .findViewById(com.dorsanex.R.id.moon_list_item_textview);
            ImageView iconView = (ImageView) view
                    .findViewById(com.dorsanex.R.id.moon_list_item_imageview);
            // MoonPhaseResources supplies both the icon and the name's string resource for the
            // phase.
            iconView.setImageResource(MoonPhaseResources.getDayMoonRes(mood));
            // The leading space separates the text from the icon.
            textView.setText(" " + context.getString(MoonPhaseResources.getMoonPhaseRes(mood)));
            return view;
    }

}
