/*
 * Lets the user pick which trackable items (pills) apply to one day and stores the choice.
 * onCreate turns the "date" extra into a SimpleDate, loads that day's item set from the model and
 * passes the same set to the list adapter. Each row tap toggles an item's membership in that set.
 * The save menu item writes the set back through updateRecords and returns RESULT_OK, while Up
 * navigation returns RESULT_CANCELED without writing anything.
 */
package com.dorsanex;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import core.shared.ads.NativeAdHelper;
import com.dorsanex.adapter.PillListAdapter;
import com.dorsanex.model2.SimpleDate;
import com.dorsanex.model2.TrackableItem;

import java.util.Set;

public class PillActivity extends GenericAppCompatActivity {

    /**
     * Day being edited; set in onCreate from the "date" extra and used as the key for every model
     * read and write.
     */
    private SimpleDate date;
    private ListView pillListView;
    /**
     * Working selection: filled from the model, changed in place by row taps and written back only
     * by savePills.
     */
    private Set<TrackableItem> pills;
    private PillListAdapter pillAdapter;

    @Override
    public boolean onSupportNavigateUp() {
        cancelEdit();
        return true;
    }

    public void cancelEdit() {
        setResult(RESULT_CANCELED);
        finish();
    }

    /**
     * Asks before clearing. Yes removes every pill record for the day and finishes with RESULT_OK;
     * No only closes the dialog and keeps the screen open.
     */
    public void confirmRemove() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setMessage(R.string.delete_entry_warning);
        dialog.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                getModel().removeAllPills(date);
                setResult(RESULT_OK, new Intent());
                finish();
            }
        });
        dialog.setNeutralButton(R.string.no, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Passes the full current set for the day rather than individual changes, then reports
     * RESULT_OK so the caller can refresh.
     */
    public void savePills() {
        getModel().updateRecords(date, pills);
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pill);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.pill);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The caller must put an Integer key under "date", because the cast fails on any other
        // type.
        Integer key = (Integer) getIntent().getSerializableExtra("date");
        date = SimpleDate.fromKey(key);
        pills = getModel().getSymptomTypes(date);
        pillListView = findViewById(R.id.pill_list_view);
        pillAdapter = new PillListAdapter(this, pills);
        pillListView.setAdapter(pillAdapter);
        pillListView.setDividerHeight(0);

        pillListView.setOnItemClickListener(
                new AdapterView.OnItemClickListener() {
                    public void onItemClick(AdapterView<?> parent, View view, int position,
                                            long id) {
                        TrackableItem pill = (TrackableItem) pillAdapter.getItem(position);

                        // A tap on an item already in the set removes it, and a second tap adds it
                        // back, so each tap flips exactly one item.
                        if (pill != null) {
                            if (pills.contains(pill)) {
                                pills.remove(pill);
                            } else {
                                pills.add(pill);
                            }
                        }

                        // Redraws the rows so the toggle shows immediately.
                        pillAdapter.notifyDataSetChanged();
                    }
                }
        );

        showAds(getString(R.string.admob_banner_unit_id), getString(R.string.fb_banner_all_tabs_unit_id), getString(R.string.fb_native_all_id), false, getString(R.string.admob_native_advanced), NativeAdHelper.AdSize.SMALL);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(MenuIds.edit_parameter, menu);
        // The remove group from the shared edit menu is hidden here, leaving only save.
        menu.setGroupVisible(R.id.group_remove_parameter, false);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == R.id.action_save_parameter) {
            savePills();
        } else if (itemId == R.id.action_remove_parameter) {
            confirmRemove();
        }

        // Save has already finished the activity, but the call still falls through to the base
        // handler.
        return super.onOptionsItemSelected(item);
    }
}
