/*
 * Shows the skin picker, one row per skin with its header logo, a selected or unselected shape, an
 * optional strip of period day previews, and a pro label on locked skins. The skin order depends
 * on the store reported by MarketUtils. Lock state comes from the model's isSkinSelectable unless
 * a reward trial is running, which shows every skin as available. Selection compares skin
 * positions with the model's current skin.
 */
package com.dorsanex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.ads.config.StoreType;

import com.dorsanex.R;
import com.dorsanex.MainApplication;
import com.dorsanex.CyleviaResourceIds;
import com.dorsanex.model.CalendarModel;
import com.dorsanex.model2.SimpleDate;
import com.dorsanex.model2.Skin;
import com.dorsanex.storage.PreferenceStore;
import com.dorsanex.util.MarketUtils;
import com.dorsanex.view.CalendarDayView3;

import java.util.Date;

public class SkinListAdapter extends BaseAdapter {
    private Context context;
    private Skin[] skins;


    public SkinListAdapter(Context context) {
        this.context = context;
        // One specific store type gets PREFERRED_SKINS; any other store gets ORDERED_SKINS.
        if (MarketUtils.getMarket(this.context) == StoreType.HUAWEI) {
            this.skins = Skin.PREFERRED_SKINS;
        }
        else {
            this.skins = Skin.ORDERED_SKINS;
        }
    }

    /**
     * True only while a stored reward end time exists and is later than now; with no stored time
     * the trial is inactive.
     */
    private boolean isTrialActive() {
        PreferenceStore preferenceStore = new PreferenceStore(this.context);
        Date trialPlanTime = preferenceStore.getSkinRewardEndTime();
        if ((trialPlanTime != null) && trialPlanTime.after(new Date())) {
            return true;
        }
        else {
            return false;
        }
    }

    /**
     * Fills the layout with five consecutive day cells starting today: period start, two middle
     * days, period end and a forecast day, drawn with the stored rounded-corner and border-width
     * settings. removeAllViews runs first so repeated calls do not pile up cells.
     */
    private void addPeriodPreviews(LinearLayout layout, Skin skin) {
        PreferenceStore ps = new PreferenceStore(context);
        boolean roundedCorners = ps.isCalendarRoundedCorners();
        int strokeWidth = ps.getCalendarBorderWidth();
        layout.removeAllViews();
        SimpleDate date = SimpleDate.now();
        CalendarDayView3 cdv = new CalendarDayView3(this.context, date, CalendarDayView3.PeriodStatus.PERIOD_START,
                false, strokeWidth, skin, roundedCorners);
        layout.addView(cdv);

        date = date.plusDays(1);
        cdv = new CalendarDayView3(this.context, date, CalendarDayView3.PeriodStatus.PERIOD_MIDDLE,
                false, strokeWidth, skin, roundedCorners);
        layout.addView(cdv);

        date = date.plusDays(1);
        cdv = new CalendarDayView3(this.context, date, CalendarDayView3.PeriodStatus.PERIOD_MIDDLE,
                false, strokeWidth, skin, roundedCorners);
        layout.addView(cdv);

        date = date.plusDays(1);
        cdv = new CalendarDayView3(this.context, date, CalendarDayView3.PeriodStatus.PERIOD_END,
                false, strokeWidth, skin, roundedCorners);
        layout.addView(cdv);

        date = date.plusDays(1);
        cdv = new CalendarDayView3(this.context, date, CalendarDayView3.PeriodStatus.PERIOD_FORECAST,
                false, strokeWidth, skin, roundedCorners);
        layout.addView(cdv);
    }

    protected CalendarModel getModel() {
        MainApplication application = (MainApplication)this.context.getApplicationContext();
        return application.getDataStore();
    }

    public int getCount() {
        return this.skins.length;
    }

    public Object getItem(int position) {
        return this.skins[position];
    }

    public long getItemId(int position) {
        return (long) position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        Skin selectedSymptom = this.getModel().getSkin();
        Skin skin = this.skins[position];
        LayoutInflater inflater = ((LayoutInflater)this.context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE));
        ViewGroup view = (ViewGroup) inflater.inflate(R.layout.skin_list_item, null);
        ImageView themeImage = (ImageView)view.findViewById(R.id.skin_image);
        ImageView themeShape = (ImageView)view.findViewById(R.id.skin_shape);
        TextView proText = (TextView)view.findViewById(R.id.skin_pro_text);
        LinearLayout previewContainer = (LinearLayout)view.findViewById(R.id.calendar_stroke_preview);
        // image for a theme
        themeImage.setImageResource(this.skins[position].getHeaderLogo(this.context));

        // period previews only for skins at positions 1 and 21
        if ((skin.getPosition() == 1) ||
                (skin.getPosition() == 21)) {
            previewContainer.setVisibility(View.VISIBLE);
            addPeriodPreviews(previewContainer, skin);
        }
        else {
            previewContainer.setVisibility(View.GONE);
        }

        // image for a shape round or square
        if (selectedSymptom.getPosition() == skin.getPosition()) {
            themeShape.setImageResource(CyleviaResourceIds.skin_shape_selected);
        }
        else {
            themeShape.setImageResource(CyleviaResourceIds.skin_shape);
        }

        // A running trial overrides the lock check, so every skin appears at full opacity without
        // the pro label.
        if (isTrialActive()) {
            themeImage.setAlpha(1.0f);
            proText.setVisibility(View.GONE);
        }
        else {
            if (getModel().isSkinSelectable(skin)) {
                themeImage.setAlpha(1.0f);
                proText.setVisibility(View.GONE);
            }
            else {
                // Locked skins are dimmed to half opacity and labelled pro.
                themeImage.setAlpha(0.5f);
                proText.setVisibility(View.VISIBLE);
            }
        }
        return view;
    }
}
