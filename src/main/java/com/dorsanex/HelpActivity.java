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

    /**
     * Plain feature line with no count suffix, since count 0 adds nothing.
     */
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

    private void setFeatureView(int textViewId, String text, boolean proFeature, int count) {
        TextView textView = (TextView) findViewById(textViewId);
        // All hyphens are removed from the text before the "- " prefix is added, so each line has
        // a single leading dash. Example: "Blood-pressure" becomes "- Bloodpressure".
        String result = "- " + text.replace("-", "");
        // A count is appended only when it is positive. Example: reminders with 10 show "-
        // Reminders (10)".
        if (count > 0) {
            result += " (" + count + ")";
        }
        if (proFeature) {
            result += " (CyleVia Pro)";
        }
        textView.setText(result);
        // Pro-only features are still labelled but hidden completely when the install comes from
        // the Huawei store.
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
        setContentView(LayoutRes.help);

        Toolbar toolbar = (Toolbar) findViewById(IdRes.toolbar);
        toolbar.setTitle(AppInfo.getAppName(this) + " - " + getString(StringRes.help_about_us));
        setSupportActionBar(toolbar);
        getSupportActionBar().r(true);

        TextView titleTextView = (TextView) findViewById(IdRes.app_title_with_version);
        String title = AppInfo.getAppName(this) + " " + AppUtil.getAppVersionLabel(this);
        titleTextView.setText(title);

        setFeatureText(IdRes.key_feature_01, StringRes.menstrual_cycle_and_period, false);
        setFeatureText(IdRes.key_feature_02, StringRes.ovulation_and_fertility_forecast, false);
        setFeatureText(IdRes.key_feature_03, StringRes.luteal_phase, false);
        setFeatureText(IdRes.key_feature_05, StringRes.graphs, false);
        setFeatureText(IdRes.key_feature_06, StringRes.weight_tracking, false);
        setFeatureText(IdRes.key_feature_07, StringRes.password_protection, false);
        setFeatureText(IdRes.key_feature_08, StringRes.backup, false);
        setFeatureText(IdRes.key_feature_09, StringRes.statistics, false);
        setFeatureText(IdRes.key_feature_10, StringRes.symptoms, false);
        setFeatureText(IdRes.key_feature_11, StringRes.mood, false);
        // The same widget string is used twice: once as a free feature with count 1, and once as a
        // Pro feature with count 2.
        setFeatureTextWithCount(IdRes.key_feature_12, StringRes.reminders, false, 10);
        setFeatureTextWithCount(IdRes.key_feature_13, StringRes.widget, false, 1);
        setFeatureText(IdRes.key_feature_14, StringRes.pregnancy_mode, false);
        setFeatureText(IdRes.key_feature_15, StringRes.tracking_multiple_calendars, false);
        setFeatureText(IdRes.key_feature_16, StringRes.note, false);
        setFeatureText(IdRes.key_feature_17, StringRes.moon_phases, true);
        setFeatureText(IdRes.key_feature_19, StringRes.cervical_mucus_monitoring, true);
        setFeatureTextWithCount(IdRes.key_feature_21, StringRes.widget, true, 2);
        setFeatureText(IdRes.key_feature_22, StringRes.send_pdf_to_email, true);
        // Combined label built from three strings. It goes through the raw variant because it has
        // no single string resource.
        setFeatureTextRaw(IdRes.key_feature_23, getString(StringRes.note) + " + " + getString(StringRes.event_time) + " + " + getString(StringRes.reminder), true);
        setFeatureText(IdRes.key_feature_24, StringRes.ovulation_test, true);
        setFeatureText(IdRes.key_feature_25, StringRes.pregnancy_test, true);
        setFeatureText(IdRes.key_feature_26, StringRes.blood_pressure_pulse, true);
        setFeatureText(IdRes.key_feature_27, StringRes.no_ads, true);
        setFeatureTextWithCount(IdRes.key_feature_28, StringRes.skins, true, 30);

        findViewById(IdRes.faq_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                 Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.app-vendor.example/faq"));
                 startActivity(intent);
            }
        });

        // set color samples
        ImageView startPeriodLegend = (ImageView) findViewById(IdRes.start_period_legend);
        // A smallest width of 600dp or more selects the larger-screen form of the day background,
        // so the legend matches the calendar cells.
        if (getResources().getConfiguration().smallestScreenWidthDp >= 600) {
            startPeriodLegend.setBackgroundDrawable(new DayBackgroundDrawable(this, true));
        }
        else {
            startPeriodLegend.setBackgroundDrawable(new DayBackgroundDrawable(this));
        }

        ImageView endPeriodLegend = (ImageView) findViewById(IdRes.end_period_legend);
        if (getResources().getConfiguration().smallestScreenWidthDp >= 600) {
            endPeriodLegend.setBackgroundDrawable(new DayBackgroundDrawable(this, true));
        }
        else {
            endPeriodLegend.setBackgroundDrawable(new DayBackgroundDrawable(this));
        }

        showMessage(getString(StringRes.admob_banner_unit_id), getString(StringRes.fb_banner_all_tabs_unit_id));
    }

}
