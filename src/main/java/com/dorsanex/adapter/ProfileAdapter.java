/*
 * Lists the user's own profiles from the application's CalendarModel and marks the active one with
 * a bold name and a checkmark. loadProfiles reads both the profile list and the active profile
 * from the model and signals a redraw, so both are reloaded together after a profile is added,
 * removed or switched. Rows show the profile name or, when it is null or empty, the localized
 * default calendar title.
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
import com.dorsanex.model.CalendarModel;
import com.dorsanex.model2.Profile;

import java.util.List;

public class ProfileAdapter extends BaseAdapter {
    private Context context;
    private List<Profile> profiles;
    /**
     * Taken from getSettings, which this adapter treats as the profile currently in use; getView
     * compares each row's id against it.
     */
    private Profile activeProfile;

    public ProfileAdapter(Context c) {
        this.context = c;
        loadProfiles();
    }

    protected CalendarModel getModel() {
        return ((MainApplication) context.getApplicationContext()).getDataStore();
    }

    public void loadProfiles() {
        profiles = getModel().getOwnProfiles();
        activeProfile = getModel().getSettings();
        notifyDataSetChanged();
    }


    @Override
    public int getCount() {
        return profiles.size();
    }

    @Override
    public Object getItem(int position) {
        return profiles.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Using the profile's id ties the id to the profile rather than to its position.
        return profiles.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView textView;
        ViewGroup layout;
        LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layout = (ViewGroup) mInflater.inflate(R.layout.profile_list_item, null);
        textView = (TextView) layout.findViewById(R.id.profile_list_item_textview);
        Profile item = profiles.get(position);
        String name = item.getName();
        // Falls back to the built-in calendar title when the name is null or empty, so an unnamed
        // profile reads as that title instead of a blank row.
        textView.setText(name == null || name.length() == 0 ? context.getString(R.string.my_calendar) : name);
        // The active profile is found by an equal id, not by object identity. Any profile
        // sharing that value is also marked.
        if (item.getId() == activeProfile.getId()) {
            textView.setTypeface(null, Typeface.BOLD);
            ImageView imageView = (ImageView) layout.findViewById(R.id.profile_list_item_checkmark);
            imageView.setImageResource(CyleviaResourceIds.checkmark);
        }
        return layout;
    }
}
