/*
 * Shows whether a pregnancy is ongoing and lists the recorded pregnancy periods, sending every
 * change to the edit screen. Both the checkbox and list taps start that screen with request code 1
 * and an "index" extra. When it returns, onActivityResult rebuilds the checkbox and the list from
 * the model. On Google Play installs two store links are wired up; on other stores their layouts
 * are hidden.
 */
package com.dorsanex;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import app.ads.config.StoreType;
import com.dorsanex.adapter.PregnancyPeriodAdapter;
import com.dorsanex.util.MarketUtils;

public class PregnancyModeActivity extends GenericAppCompatActivity {

    private CheckBox pregnantCheckBox;
    private ListView periodListView;
    private PregnancyPeriodAdapter periodAdapter;

    /**
     * Reads state back from the model instead of trusting the widgets: the checkbox comes from
     * hasOngoingPregnancy and the list from the adapter's reload. The header and list are hidden
     * when there are no periods.
     */
    private void refreshPeriodList() {
        pregnantCheckBox.setChecked(getModel().hasOngoingPregnancy());
        periodAdapter.loadPeriods();

        if (periodAdapter.getCount() > 0) {
            findViewById(R.id.pregnancy_periods_textview).setVisibility(View.VISIBLE);
            periodListView.setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.pregnancy_periods_textview).setVisibility(View.GONE);
            periodListView.setVisibility(View.GONE);
        }
    }

    /**
     * Icon and text share one listener, so either opens the same store page; on other stores the
     * whole block is removed from the layout.
     */
    private void showBabyLink() {
        if (MarketUtils.getMarket(this) == StoreType.GOOGLE_PLAY) {
            ImageView cyleviaIcon = (ImageView) findViewById(R.id.cylevia_baby_icon);
            TextView womaloginksText = (TextView) findViewById(R.id.cylevia_baby_link);
            View.OnClickListener listener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent viewIntent =
                            new Intent("android.intent.action.VIEW",
                                    Uri.parse("market://details?id=com.example.babytracker.free"));
                    startActivity(viewIntent);
                }
            };
            cyleviaIcon.setOnClickListener(listener);
            womaloginksText.setOnClickListener(listener);
        } else {
            findViewById(R.id.cylevia_baby_layout).setVisibility(View.GONE);
        }
    }

    /**
     * Same scheme as showBabyLink, with its own views and store page.
     */
    private void showPregnancyLink() {
        if (MarketUtils.getMarket(this) == StoreType.GOOGLE_PLAY) {
            ImageView cyleviaIcon = (ImageView) findViewById(R.id.cylevia_pregnancy_icon);
            TextView womaloginksText = (TextView) findViewById(R.id.cylevia_pregnancy_link);
            View.OnClickListener listener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent viewIntent =
                            new Intent("android.intent.action.VIEW",
                                    Uri.parse("market://details?id=com.example.pregnancytracker.free"));
                    startActivity(viewIntent);
                }
            };
            cyleviaIcon.setOnClickListener(listener);
            womaloginksText.setOnClickListener(listener);
        } else {
            findViewById(R.id.cylevia_pregnancy_layout).setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        closeScreen();
        return true;
    }

    public void closeScreen() {
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Runs for any result code, so a cancelled edit also resets the checkbox to the model's
        // value.
        if (requestCode == 1) {
            refreshPeriodList();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pregnancy_mode);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.pregnancy_mode);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        pregnantCheckBox = findViewById(R.id.i_am_pregnant_checkbox);
        pregnantCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The click has already toggled the box. If it is now unchecked, an ongoing
                // pregnancy is being ended, so that period's index is passed for editing. If it is
                // now checked, -1 is passed to create a new period. The box keeps its toggled
                // state only if the model agrees after the edit returns.
                int index = -1;
                if (!pregnantCheckBox.isChecked()) {
                    index = getModel().findPregnancyIndex();
                }
                Intent intent = new Intent(Screen.PREGNANCY_EDIT.actionName(PregnancyModeActivity.this));
                intent.putExtra("index", index);
                startActivityForResult(intent, 1);
            }
        });
        periodListView = findViewById(R.id.pregnancy_period_listview);
        periodAdapter = new PregnancyPeriodAdapter(this);
        periodListView.setAdapter(periodAdapter);
        periodListView.setOnItemClickListener(
                new AdapterView.OnItemClickListener() {
                    public void onItemClick(AdapterView<?> parent, View view, int position,
                                            long id) {
                        Intent intent = new Intent(Screen.PREGNANCY_EDIT.actionName(PregnancyModeActivity.this));
                        // The list position is used as the model index, so the adapter must list
                        // periods in model order.
                        intent.putExtra("index", position);
                        startActivityForResult(intent, 1);
                    }
                }
        );
        showPregnancyLink();
        showBabyLink();

        // Initial fill, done after the views and the adapter exist.
        refreshPeriodList();
    }
}
