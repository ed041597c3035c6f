/*
 * Lists the settings menu entries, each with a skin-dependent icon and background, a title, an
 * optional subtitle, and a login status badge on the account entry. The entries are chosen once at
 * construction from the app modification, store and language. The adapter redraws when notified of
 * a day-theme change, because every icon and background is taken from the current skin.
 */
package com.dorsanex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.dorsanex.R;
import com.dorsanex.MainApplication;
import com.dorsanex.CyleviaResourceIds;
import com.dorsanex.model.CalendarModel;
import com.dorsanex.model2.SettingsItem;
import com.dorsanex.model2.Skin;
import com.dorsanex.storage.PreferenceStore;
import com.dorsanex.util.AppInfo;
import com.dorsanex.util.AppUtil;
import com.dorsanex.util.DayThemeListener;
import com.dorsanex.util.MarketUtils;

public class SettingListAdapter extends BaseAdapter implements DayThemeListener {
    private Context context;
    private SettingsItem[] settingItems;

    public SettingListAdapter(Context context) {
        this.context = context;
        // Computed only here, so refresh() and theme changes redraw the same entries and never add
        // or remove any.
        settingItems = SettingsItem.availableItems(
                AppInfo.getModification(context),
                MarketUtils.getMarket(context),
                AppUtil.getCurrentLanguageCode(context));
    }

    /**
     * Icons and backgrounds come from the model's current skin in getView, so a redraw alone shows
     * the new theme.
     */
    @Override
    public void onDayThemeChanged(Skin symptom) {
        notifyDataSetChanged();
    }

    protected CalendarModel getModel() {
        MainApplication application = (MainApplication)this.context.getApplicationContext();
        return application.getDataStore();
    }

    public void refresh() {
        notifyDataSetChanged();
    }

    public int getCount() {
        return settingItems.length;
    }

    public Object getItem(int position) {
        return settingItems[position];
    }

    /**
     * Ids are positions, so they are only stable while settingItems stays unchanged.
     */
    public long getItemId(int position) {
        return (long) position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        Skin selectedSymptom = this.getModel().getSkin();
        SettingsItem settingsItem = settingItems[position];
        LayoutInflater inflater = ((LayoutInflater)this.context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE));
        ViewGroup view = (ViewGroup) inflater.inflate(R.layout.setting_list_item, null);
        ImageView imageview = (ImageView)view.findViewById(R.id.setting_list_item_imageview);
        imageview.setImageResource(settingsItem.getValue(selectedSymptom));
        imageview.setBackgroundResource(selectedSymptom.getSettingsBackground());
        TextView textView = (TextView)view.findViewById(R.id.setting_list_item_textview);
        textView.setText(settingsItem.getTitle(this.context));
        TextView subTextView = (TextView)view.findViewById(R.id.setting_list_subitem_textview);
        // A null subtitle hides the second line entirely instead of leaving it empty.
        if (settingsItem.getSubtitle(this.context) != null) {
            subTextView.setVisibility(View.VISIBLE);
            subTextView.setText(settingsItem.getSubtitle(this.context));
        }
        else
            subTextView.setVisibility(View.GONE);

        ImageView statusImageView = (ImageView)view.findViewById(R.id.setting_list_item_status);
        // Only the account entry shows a status badge: orange error icon with an empty stored
        // login, green check otherwise.
        if (settingsItem.equals(SettingsItem.ACCOUNT)) {
            statusImageView.setVisibility(View.VISIBLE);
            PreferenceStore preferences = new PreferenceStore(this.context);
            if (preferences.getAccountLogin().length() == 0) {
                statusImageView.setImageResource(CyleviaResourceIds.ic_error_black_24dp);
                statusImageView.setColorFilter(ContextCompat.getColor(context, android.R.color.holo_orange_dark));
            }
            else {
                statusImageView.setImageResource(CyleviaResourceIds.ic_check_circle_black_24dp);
                statusImageView.setColorFilter(ContextCompat.getColor(context, android.R.color.holo_green_dark));
            }
        }
        else {
            statusImageView.setVisibility(View.GONE);
        }
        return view;
    }
}
