/*
 * Builds the help and about screen. It sets the toolbar title and a title line holding the app
 * name and version label, then fills the feature list, where each line goes through
 * setFeatureView. Setup also wires a button that opens an FAQ web page, picks the legend drawables
 * by screen size, and shows banner ads. The three setFeature helpers differ only in whether the
 * text comes from a string resource and whether a count is passed.
 */
package com.dorsanex;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import app.ads.config.StoreType;
import com.dorsanex.util.AppInfo;
import com.dorsanex.util.AppUtil;
import com.dorsanex.util.MarketUtils;
import com.dorsanex.view.DayBackgroundDrawable;

public class HelpActivity extends GenericAppCompatActivity {

    private void setFeatureText(int textViewId, int stringId, boolean proFeature) {
        setFeatureTextWithCount(textViewId, stringId, proFeature, 0);
    }

    private void setFeatureTextWithCount(int textViewId, int stringId, boolean proFeature, int count) {
        String text = getString(stringId);
        setFeatureView(textViewId, text, proFeature, count);
    }

    private void setFeatureTextRaw(int textViewId, String text, boolean proFeature) {
        setFeatureView(textViewId, text, proFeature, 0);
    }

    /**
     * Formats one feature line and may hide it. For example, a reminders string with count 10 and
     * no pro flag becomes "- " followed by the text and " (10)".
     */
    private void setFeatureView(int textViewId, String text, boolean proFeature, int count) {
        TextView textView = (TextView) findViewById(textViewId);
        // Every hyphen in the text is removed before the "- " prefix is added, so text that
        // already contains a dash does not show a second one.
        String result = "- " + text.replace("-", "");
        // A count of 0 adds nothing, which is why setFeatureText and setFeatureTextRaw pass 0.
        if (count > 0) {
            result += " (" + count + ")";
        }
        if (proFeature) {
            result += " (CyleVia Pro)";
        }
        textView.setText(result);
        // Pro lines get their text first and are then hidden when MarketUtils reports this one
        // store type. Non-pro lines are never hidden.
        if (proFeature && MarketUtils.getMarket(this) == StoreType.HUAWEI) {
            textView.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.help);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(AppInfo.getAppName(this) + " - " + getString(R.string.help_about_us));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        TextView titleTextView = (TextView) findViewById(R.id.app_title_with_version);
        String title = AppInfo.getAppName(this) + " " + AppUtil.getAppVersionLabel(this);
        titleTextView.setText(title);

        setFeatureText(R.id.key_feature_01, R.string.menstrual_cycle_and_period, false);
        setFeatureText(R.id.key_feature_02, R.string.ovulation_and_fertility_forecast, false);
        setFeatureText(R.id.key_feature_03, R.string.luteal_phase, false);
        setFeatureText(R.id.key_feature_05, R.string.graphs, false);
        setFeatureText(R.id.key_feature_06, R.string.weight_tracking, false);
        setFeatureText(R.id.key_feature_07, R.string.password_protection, false);
        setFeatureText(R.id.key_feature_08, R.string.backup, false);
        setFeatureText(R.id.key_feature_09, R.string.statistics, false);
        setFeatureText(R.id.key_feature_10, R.string.symptoms, false);
        setFeatureText(R.id.key_feature_11, R.string.mood, false);
        setFeatureTextWithCount(R.id.key_feature_12, R.string.reminders, false, 10);
        setFeatureTextWithCount(R.id.key_feature_13, R.string.widget, false, 1);
        setFeatureText(R.id.key_feature_14, R.string.pregnancy_mode, false);
        setFeatureText(R.id.key_feature_15, R.string.tracking_multiple_calendars, false);
        setFeatureText(R.id.key_feature_16, R.string.note, false);
        setFeatureText(R.id.key_feature_17, R.string.moon_phases, true);
        setFeatureText(R.id.key_feature_19, R.string.cervical_mucus_monitoring, true);
        setFeatureTextWithCount(R.id.key_feature_21, R.string.widget, true, 2);
        setFeatureText(R.id.key_feature_22, R.string.send_pdf_to_email, true);
        // This line's text joins three strings with " + ". It still passes through the hyphen
        // removal in setFeatureView.
        setFeatureTextRaw(R.id.key_feature_23, getString(R.string.note) + " + " + getString(R.string.event_time) + " + " + getString(R.string.reminder), true);
        setFeatureText(R.id.key_feature_24, R.string.ovulation_test, true);
        setFeatureText(R.id.key_feature_25, R.string.pregnancy_test, true);
        setFeatureText(R.id.key_feature_26, R.string.blood_pressure_pulse, true);
        setFeatureText(R.id.key_feature_27, R.string.no_ads, true);
        setFeatureTextWithCount(R.id.key_feature_28, R.string.skins, true, 30);

        findViewById(R.id.faq_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                 Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.app-vendor.example/faq"));
                 startActivity(intent);
            }
        });

        // set color samples
        ImageView startPeriodLegend = (ImageView) findViewById(R.id.start_period_legend);
        // A smallest screen width of 600dp or more selects the two-argument DayBackgroundDrawable
        // constructor. Smaller screens use the one-argument form.
        if (getResources().getConfiguration().smallestScreenWidthDp >= 600) {
            startPeriodLegend.setBackgroundDrawable(new DayBackgroundDrawable(this, true));
        }
        else {
            startPeriodLegend.setBackgroundDrawable(new DayBackgroundDrawable(this));
        }

        ImageView endPeriodLegend = (ImageView) findViewById(R.id.end_period_legend);
        // The same width test as the start legend, so both legend images always use the same
        // drawable form.
        if (getResources().getConfiguration().smallestScreenWidthDp >= 600) {
            endPeriodLegend.setBackgroundDrawable(new DayBackgroundDrawable(this, true));
        }
        else {
            endPeriodLegend.setBackgroundDrawable(new DayBackgroundDrawable(this));
        }

        // Banner ads are requested with two unit ids read from string resources.
        showBannerAds(getString(R.string.admob_banner_unit_id), getString(R.string.fb_banner_all_tabs_unit_id));
    }

}
