/*
 * Shows the calendar settings as a ListView, one row per SettingType, each with a title, an
 * optional subtitle and a value. The row set is fixed at construction by edition: pro or standard.
 * Every getView reads the current Profile from the application's data store, so calling refresh
 * after a setting changes is enough to show new values. The title, subtitle and value helpers each
 * branch on the SettingType and fall back to null for types they don't handle.
 */
package com.dorsanex.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorsanex.MainApplication;
import com.dorsanex.model.CalendarModel;
import com.dorsanex.model2.Profile;
import com.dorsanex.model2.SettingType;
import com.dorsanex.model2.SubscriptionTier;
import com.dorsanex.util.AppInfo;

public class ConfigurationListAdapter extends BaseAdapter {

    private Context context;

    private SettingType[] items;

    /**
     * Picks the row set once, from AppInfo.isProEdition; switching edition later needs a new
     * adapter.
     */
    public ConfigurationListAdapter(Context context) {
        this.context = context;
        if (AppInfo.isProEdition(context)) {
            this.items = SettingType.proEditionValues();
        } else {
            this.items = SettingType.standardEditionValues();
        }
    }

    /**
     * This reads getUserSettings(), while every other row reads getSettings().
     */
    private String getYesNoText() {
        if (getModel().getUserSettings().isCycleDayNumbering()) {
            return context.getString(com.dorsanex.R.string.yes);
        } else {
            return context.getString(com.dorsanex.R.string.no);
        }
    }

    /**
     * Maps ADVANCED, STANDARD and PLUS to their labels; any other tier, including null, gets the
     * "none" label.
     */
    private String getForecastLabel(SubscriptionTier forecast) {
        if (forecast == SubscriptionTier.ADVANCED) {
            return context.getString(com.dorsanex.R.string.advanced_forecast);
        }
        if (forecast == SubscriptionTier.STANDARD) {
            return context.getString(com.dorsanex.R.string.standard_forecast);
        }
        if (forecast == SubscriptionTier.PLUS) {
            return context.getString(com.dorsanex.R.string.plus_forecast);
        }
        return context.getString(com.dorsanex.R.string.none_forecast);
    }

    /**
     * Only 12, 9, 6 and 3 have labels; any other count returns an empty string, not null.
     */
    private String getMonthsLabel(int months) {
        if (months == 12) {
            return context.getString(com.dorsanex.R.string.last_12_months);
        }
        if (months == 9) {
            return context.getString(com.dorsanex.R.string.last_9_months);
        }
        if (months == 6) {
            return context.getString(com.dorsanex.R.string.last_6_months);
        }
        if (months == 3) {
            return context.getString(com.dorsanex.R.string.last_3_months);
        }
        return "";
    }

    /**
     * Returns null for rows with no subtitle, which getView hides. For the two forecast rows it
     * returns the months label. When the matching ignore length is above 0, it adds a second line.
     * Example: 6 months and an ignore length of 35 give "<last 6 months>\n<ignore cycles longer
     * than> 35 <day abbrev>". A month count with no label and an ignore length of 0 give "", which
     * still counts as a subtitle.
     */
    private String getSubtitle(SettingType item) {

        Profile profile = getModel().getSettings();

        if (item == SettingType.LUTEAL_PHASE_LENGTH) {
            return null;
        } else if (item == SettingType.PERIOD_FORECAST) {
            String label = getMonthsLabel(profile.getPeriodForecastLastMonths());
            if (profile.getPeriodIgnoreCycleLength() > 0) {
                label += "\n"
                        + context.getString(com.dorsanex.R.string.ignore_cycles_longer_than)
                        + " " + profile.getPeriodIgnoreCycleLength() + " "
                        + context.getString(com.dorsanex.R.string.day_abbrev);
            }

            return label;
        } else if (item == SettingType.FERTILITY_FORECAST) {
            String label = getMonthsLabel(profile.getFertilityForecastLastMonths());
            if (profile.getFertilityIgnoreCycleLength() > 0) {
                label += "\n"
                        + context.getString(com.dorsanex.R.string.ignore_cycles_longer_than)
                        + " " + profile.getFertilityIgnoreCycleLength() + " "
                        + context.getString(com.dorsanex.R.string.day_abbrev);
            }

            return label;
        }
        return null;
    }

    /**
     * Returns null for any SettingType not listed, leaving the title empty.
     */
    private String getTitle(SettingType item) {
        if (item == SettingType.CYCLE_LENGTH) {
            return context
                    .getString(com.dorsanex.R.string.cycle_length);
        } else if (item == SettingType.PERIOD_LENGTH) {
            return context
                    .getString(com.dorsanex.R.string.period_length);
        } else if (item == SettingType.LUTEAL_PHASE_LENGTH) {
            return context
                    .getString(com.dorsanex.R.string.luteal_phase);
        } else if (item == SettingType.FERTILITY_FORECAST) {
            return context.getString(com.dorsanex.R.string.fertility_forecast_setting);
        } else if (item == SettingType.PERIOD_FORECAST) {
            return context.getString(com.dorsanex.R.string.period_forecast_setting);
        } else if (item == SettingType.CYCLE_DAY_NUMBERING) {
            return context.getString(com.dorsanex.R.string.cycle_day_numbering);
        }
        return null;
    }

    /**
     * Length rows show the number and the day abbreviation, e.g. a cycle length of 28 gives "28 "
     * plus that abbreviation. Forecast rows go through getForecastLabel, and day numbering goes
     * through getYesNoText.
     */
    private String getValue(SettingType item) {

        Profile profile = getModel().getSettings();

        if (item == SettingType.CYCLE_LENGTH) {
            return profile.getCycleLength() + " "
                    + context.getString(com.dorsanex.R.string.day_abbrev);
        } else if (item == SettingType.PERIOD_LENGTH) {
            return profile.getPeriodLength()
                    + " "
                    + context.getString(com.dorsanex.R.string.day_abbrev);
        } else if (item == SettingType.LUTEAL_PHASE_LENGTH) {
            return profile.getLutealPhaseLength()
                    + " "
                    + context.getString(com.dorsanex.R.string.day_abbrev);
        } else if (item == SettingType.FERTILITY_FORECAST) {
            return this.getForecastLabel(profile.getFertilityForecast());
        } else if (item == SettingType.PERIOD_FORECAST) {
            return this.getForecastLabel(profile.getPeriodForecast());
        } else if (item == SettingType.CYCLE_DAY_NUMBERING) {
            return this.getYesNoText();
        }
        return null;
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
        return items.length;
    }

    @Override
    public Object getItem(int position) {
        return items[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SettingType item = items[position];
        LayoutInflater vi = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Each call inflates a fresh row, so the hidden or gravity state set below never carries
        // over to another row.
        ViewGroup view = (ViewGroup) vi.inflate(
                com.dorsanex.R.layout.configuration_list_item, null);
        TextView titleTextView = (TextView) view
                .findViewById(com.dorsanex.R.id.configuration_list_item_title_textview);
        TextView subtitleTextView = (TextView) view
                .findViewById(
                        com.dorsanex.R.id.configuration_list_item_subtitle_textview);
        TextView valueTextView = (TextView) view
                .findViewById(
                        com.dorsanex.R.id.configuration_list_item_value_textview);

        titleTextView.setText(getTitle(item));

        // A null subtitle removes the view from the layout (GONE), so the row is laid out without
        // it; any non-null text, even empty, keeps it shown.
        String subtitle = getSubtitle(item);
        if (subtitle != null) {
            subtitleTextView.setText(subtitle);
            if (item == SettingType.LUTEAL_PHASE_LENGTH) {
                subtitleTextView.setGravity(Gravity.LEFT);
            } else {
                subtitleTextView.setGravity(Gravity.RIGHT);
            }
        } else {
            subtitleTextView.setVisibility(View.GONE);
        }

        valueTextView.setText(getValue(item));

        return view;
    }

    /**
     * Redraws every row, which re-reads the Profile through getModel.
     */
    public void refresh() {
        this.notifyDataSetChanged();
    }
}
