/*
 * Builds the help and about screen. It titles the toolbar with the app name and help label and
 * shows the app name with its version. Each feature row in the layout gets a bullet text, and the
 * FAQ button opens a web page. Feature rows go through addFeature, addFeatureWithCount or
 * addFeatureText, all of which end in setFeatureText. Rows marked pro get a Pro suffix and are
 * hidden for one store type. Two legend images get day backgrounds, and hideAds is called last.
 */
package com.dorsanex.fragment;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import app.ads.config.StoreType;
import com.dorsanex.R;
import com.dorsanex.util.AppInfo;
import com.dorsanex.util.AppUtil;
import com.dorsanex.util.MarketUtils;
import com.dorsanex.view.DayBackgroundDrawable;

public class HelpFragment extends GenericFragment {

    public View onCreateView(final LayoutInflater layoutInflater,
                             final ViewGroup container, final Bundle savedInstanceState) {
        View v = layoutInflater.inflate(R.layout.help, container, false);
        // Stored because setFeatureText finds the feature rows through rootView.
        rootView = v;
        return v;
    }

    @Override

    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.background).setBackgroundColor(getResources().getColor(R.color.white));
        Toolbar myToolbar = (Toolbar) view.findViewById(R.id.toolbar);
        myToolbar.setTitle(AppInfo.getAppName(getContext()) + " - " + getString(R.string.help_about_us));
        getCompatActivity().setSupportActionBar(myToolbar);

        // Get a support ActionBar corresponding to this toolbar
        ActionBar ab = getCompatActivity().getSupportActionBar();

        ab.setDisplayHomeAsUpEnabled(true);

        TextView txt = (TextView) view.findViewById(R.id.app_title_with_version);
        txt.setText(AppInfo.getAppName(getContext()) + " " + AppUtil.getAppVersionLabel(getContext()));

        // Free features: pro is false, so these rows get no suffix and are never hidden.
        addFeature(R.id.key_feature_01, R.string.menstrual_cycle_and_period, false);
        addFeature(R.id.key_feature_02, R.string.ovulation_and_fertility_forecast, false);
        addFeature(R.id.key_feature_03, R.string.luteal_phase, false);
        addFeature(R.id.key_feature_05, R.string.graphs, false);
        addFeature(R.id.key_feature_06, R.string.weight_tracking, false);
        addFeature(R.id.key_feature_07, R.string.password_protection, false);
        addFeature(R.id.key_feature_08, R.string.backup, false);
        addFeature(R.id.key_feature_09, R.string.statistics, false);
        addFeature(R.id.key_feature_10, R.string.symptoms, false);
        addFeature(R.id.key_feature_11, R.string.mood, false);
        // A count of 10 renders as " (10)" after the label.
        addFeatureWithCount(R.id.key_feature_12, R.string.reminders, false, 10);
        addFeatureWithCount(R.id.key_feature_13, R.string.widget, false, 1);
        addFeature(R.id.key_feature_14, R.string.pregnancy_mode, false);
        addFeature(R.id.key_feature_15, R.string.tracking_multiple_calendars, false);
        addFeature(R.id.key_feature_16, R.string.note, false);

        // Pro features from here on: each gets the Pro suffix and is hidden for the store type
        // checked in setFeatureText.
        addFeature(R.id.key_feature_17, R.string.moon_phases, true);
        addFeature(R.id.key_feature_19, R.string.cervical_mucus_monitoring, true);
        addFeatureWithCount(R.id.key_feature_21, R.string.widget, true, 2);
        addFeature(R.id.key_feature_22, R.string.send_pdf_to_email, true);
        // The combined label is built from three strings. setFeatureText strips hyphens from the
        // whole string, so any hyphens in those strings disappear too.
        addFeatureText(R.id.key_feature_23, getString(R.string.note) + " + " + getString(R.string.event_time) + " + " + getString(R.string.reminder), true);
        addFeature(R.id.key_feature_24, R.string.ovulation_test, true);
        addFeature(R.id.key_feature_25, R.string.pregnancy_test, true);
        addFeature(R.id.key_feature_26, R.string.blood_pressure_pulse, true);

        addFeature(R.id.key_feature_27, R.string.no_ads, true);
        addFeatureWithCount(R.id.key_feature_28, R.string.skins, true, 30);

        view.findViewById(R.id.faq_button).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Opens the FAQ page with ACTION_VIEW; startActivity throws
                // ActivityNotFoundException if no app can handle the intent.
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.cycleapp.example/faq"));
                startActivity(browserIntent);
            }
        });

        ImageView view5 = (ImageView) view.findViewById(R.id.start_period_legend);
        // Each legend image gets its own drawable instance rather than sharing one.
        Drawable dr5 = new DayBackgroundDrawable(getContext(), true);
        view5.setBackgroundDrawable(dr5);

        ImageView view6 = (ImageView) view.findViewById(R.id.end_period_legend);
        Drawable dr6 = new DayBackgroundDrawable(getContext(), true);
        view6.setBackgroundDrawable(dr6);

        hideAds();
    }

    private void addFeature(int key_feature_id, int key_feature, boolean pro) {
        // A count of 0 means no count suffix is added.
        addFeatureWithCount(key_feature_id, key_feature, pro, 0);
    }

    private void addFeatureWithCount(int key_feature_id, int key_feature, boolean pro, int count) {
        String featureLabel = getString(key_feature);
        setFeatureText(key_feature_id, featureLabel, pro, count);
    }

    private void addFeatureText(int key_feature_id, String key_feature, boolean pro) {
        // Takes a label that is already built, instead of a string resource id, and never adds a
        // count.
        setFeatureText(key_feature_id, key_feature, pro, 0);
    }

    /**
     * Builds "- label", removing every hyphen from the label first so the bullet dash is the only
     * one left. A count > 0 adds " (count)", and pro adds the Pro suffix. Example: "Widget", pro,
     * count 2 gives "- Widget (2) (CyleVia Pro)".
     */
    private void setFeatureText(int key_feature_id, String key_feature, boolean pro, int count) {
        // Row lookup goes through rootView, so this must run after onCreateView has set it.
        TextView text = (TextView) rootView.findViewById(key_feature_id);

        String content = "- " + key_feature.replace("-", "");

        if (count > 0) {
            content += " (" + count + ")";
        }

        text.setText(pro ? (content + " (CyleVia Pro)") : content);
        // The text is set first, then the whole row is set to GONE when the market matches that
        // store type, so the feature disappears, not just the suffix.
        if (pro && (MarketUtils.getMarket(getContext()) == StoreType.HUAWEI)) {
            // hide pro tag
            text.setVisibility(View.GONE);
        }
    }
}
