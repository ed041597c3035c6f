/*
 * Lists each AppEdition constant in declaration order as a row with its icon and app name.
 */
package com.dorsanex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorsanex.model2.AppEdition;

public class MoreAppsListAdapter extends BaseAdapter {

    private Context context;


    public MoreAppsListAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        // A new constant in AppEdition adds a row with no change here.
        return AppEdition.values().length;
    }

    @Override
    public Object getItem(final int position) {
        return AppEdition.values()[position];
    }

    @Override
    public long getItemId(final int position) {
        return position;
    }

    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {
        AppEdition entry = AppEdition.values()[position];
        LayoutInflater vi = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A fresh row is inflated on every call; convertView is not reused.
        ViewGroup view = (ViewGroup) vi.inflate(com.dorsanex.R.layout.more_apps_list_item, null);

        ImageView imageView = (ImageView) view.findViewById(com.dorsanex.R.id.more_apps_list_item_imageview);
        imageView.setImageResource(entry.getIconResId());

        TextView textView = (TextView) view.findViewById(com.dorsanex.R.id.more_apps_list_item_textview);
        textView.setText(entry.getAppName());

        return view;
    }
}
