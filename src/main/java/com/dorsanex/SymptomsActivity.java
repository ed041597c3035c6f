/*
 * Lets the user set an intensity for each symptom on one date, passed in as the "date" extra, with
 * a row of chips that filter the list: all symptoms, the last three months, the last six months,
 * or a text search. refreshSymptomValues copies stored values from CalendarModel into the visible
 * rows, so it is rerun after every change to which rows the list view shows. saveSymptoms compares
 * each row's intensity with the stored value and writes only the differences, then finishes with
 * RESULT_OK. The selected chip is kept in the adapter, and the search box's TextWatcher reads it
 * to decide whether typing should filter.
 */
package com.dorsanex;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dorsanex.adapter.SymptomFilterAdapter;
import com.dorsanex.model.CalendarModel;
import com.dorsanex.model2.SimpleDate;
import com.dorsanex.model2.TrackableItem;
import com.dorsanex.view.ClearableEditText;
import com.dorsanex.view.SymptomListView;

import java.util.ArrayList;

public class SymptomsActivity extends GenericAppCompatActivity implements SymptomFilterAdapter.OnFilterClickListener {
	private SimpleDate date;
	private SymptomListView symptomListView;
	private SymptomFilterAdapter symptomAdapter;
	private ClearableEditText searchText;
	private LinearLayoutManager layoutManager;

	/**
	 * Only rows whose symptom has an enabled record for date get a value; other rows keep whatever
	 * intensity the list view already shows, and null rows are skipped.
	 */
	private void refreshSymptomValues() {
		CalendarModel model = this.getModel();

		int count = this.symptomListView.getSymptomCount();
		for (int i = 0; i < count; i++) {
			TrackableItem symptom = this.symptomListView.getSymptom(i);
			if (symptom != null && model.isRecordEnabled(this.date, symptom)) {
				symptomListView.setSymptomAt(i, model.getRecordValue(date, symptom));
			}
		}
	}

	/**
	 * Up navigation counts as cancel: RESULT_CANCELED and no model changes.
	 */
	@Override
	public boolean onSupportNavigateUp() {
		this.cancel();
		return true;
	}

	/**
	 * cancel
	 */
	public void cancel() {
		setResult(RESULT_CANCELED);
		finish();
	}

	/**
	 * showDeleteConfirmDialog
	 */
	public void showDeleteConfirmDialog() {
		// "Yes" calls removeAllSymptoms for the date and returns RESULT_OK with an empty Intent.
		// "No" only closes the dialog.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(R.string.delete_entry_warning);
		builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				getModel().removeAllSymptoms(date);

				setResult(RESULT_OK, new Intent());
				finish();
			}
		});
		builder.setNeutralButton(R.string.no, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.show();
	}

	/**
	 * saveSymptoms
	 */
	public void saveSymptoms() {
		CalendarModel model = this.getModel();
		int count = this.symptomListView.getSymptomCount();

		for (int i = 0; i < count; i++) {
			TrackableItem symptom = this.symptomListView.getSymptom(i);
			if (symptom == null) {
				continue;
			}
			// A value of 0 is treated as "no record" by the branches below.
			int newSymptomValue = symptomListView.getIntensityAt(i);
			int oldSymptomValue = model.getRecordValue(this.date, symptom);

			// Old 2 and new 0 uses removeItem only. Old 0 and new 3 uses
			// addRecordWithCount only. Old 2 and new 3 makes both calls, in this order.
			if ((oldSymptomValue > 0) && (newSymptomValue == 0)) {
				model.removeItem(this.date, symptom);
			} else if ((oldSymptomValue == 0) && (newSymptomValue > 0)) {
				model.addRecordWithCount(this.date, symptom, newSymptomValue);
			} else if ((oldSymptomValue > 0) && (newSymptomValue > 0) && (oldSymptomValue != newSymptomValue)) {
				model.removeItem(this.date, symptom);
				model.addRecordWithCount(this.date, symptom, newSymptomValue);
			}
		}

		// RESULT_OK is set with no Intent, while the delete path passes an empty Intent.
		setResult(RESULT_OK);
		finish();
	}

	@Override
	public void onItemClick(View view, int position)
	{
		// The search chip shows the box and passes an empty query to filterSymptoms. Any other chip
		// hides the keyboard, clears the box and hides it.
		if(symptomAdapter.getItem(position) == R.string.search)
		{
			searchText.setVisibility(View.VISIBLE);
			searchText.requestFocus();
			this.symptomListView.filterSymptoms("");
			refreshSymptomValues();
		}
		else
		{
			hideKeyboard();
			searchText.setText("");
			searchText.clearFocus();
			searchText.setVisibility(View.GONE);
		}

		// The search chip's ID matches none of these three branches, so its rows come only from
		// filterSymptoms, both above and from later typing.
		if(symptomAdapter.getItem(position) == R.string.symptoms)
		{
			symptomListView.showAllSymptoms();
			refreshSymptomValues();
		}
		else if(symptomAdapter.getItem(position) == R.string.last_3_months)
		{
			symptomListView.showLastThreeMonths();
			refreshSymptomValues();
		}
		else if(symptomAdapter.getItem(position) == R.string.last_6_months)
		{
			symptomListView.showLastSixMonths();
			refreshSymptomValues();
		}

		// The TextWatcher reads the stored value. Scrolling with offset 0 moves the tapped chip to
		// the layout's start edge.
		symptomAdapter.setSelectedValue(this.symptomAdapter.getItem(position));
		layoutManager.scrollToPositionWithOffset(position,0);
	}

	/**
	 * onCreate
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.symptoms);

        final Toolbar mToolbar = findViewById(R.id.toolbar);
        mToolbar.setTitle(R.string.symptoms);
        this.setSupportActionBar(mToolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		// get date from extras
		this.date = SimpleDate.fromKey((Integer) this.getIntent()
				.getSerializableExtra("date"));

		// date must be set before this refresh, which reads it for every row.
		this.symptomListView = (SymptomListView) findViewById(R.id.symptom_list_view);
		refreshSymptomValues();

		// Chip positions index this list: 0 symptoms, 1 last 3 months, 2 last 6 months, 3 search.
		// R.string.symptoms is passed as the first selection, so typing does not filter until the
		// search chip is tapped.
		ArrayList<Integer> list = new ArrayList<>();
		list.add(R.string.symptoms);
		list.add(R.string.last_3_months);
		list.add(R.string.last_6_months);
		list.add(R.string.search);


		searchText = findViewById(R.id.symptom_search_text);

		RecyclerView recyclerView = findViewById(R.id.symptom_search_recyclerview);
		layoutManager = new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false);
		// setStackFromEnd on a horizontal layout anchors the chips to the end of the row.
		layoutManager.setStackFromEnd(true);
		recyclerView.setLayoutManager(layoutManager);
		symptomAdapter = new SymptomFilterAdapter(this, list, R.string.symptoms, getModel().getSkin());
		symptomAdapter.setOnFilterClickListener(this);
		recyclerView.setAdapter(symptomAdapter);

		searchText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Leaving search for another chip runs setText("") in onItemClick before
				// setSelectedValue. So when the box held text, this fires once more with an empty
				// query, and then the new chip's own list replaces that result.
				if(symptomAdapter.getSelectedValue() == R.string.search)
				{
					Log.d("SymptomsActivity", s.toString());
					if(s.length() == 0)
						Log.d("SymptomsActivity", "empty");
					symptomListView.filterSymptoms(s.toString());
					refreshSymptomValues();
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}

		});

		showAds(this.getString(R.string.admob_banner_unit_id),
				getString(R.string.fb_banner_all_tabs_unit_id), getString(R.string.fb_native_all_id),
				false, getString(R.string.admob_native_advanced), core.shared.ads.NativeAdHelper.AdSize.SMALL);
	}

	/**
	 * onCreateOptionsMenu
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu items for use in the action bar
		MenuInflater inflater = this.getMenuInflater();
		inflater.inflate(R.menu.edit_parameter, menu);
		// The remove group is always hidden here, while TemperatureActivity hides it only when the
		// date has no reading.
		menu.setGroupVisible(R.id.group_remove_parameter, false);
		return true;
	}

	/**
	 * onOptionsItemSelected
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle presses on the action bar items
		int itemId = item.getItemId();
		if (itemId == R.id.action_save_parameter) {
			this.saveSymptoms();
		} else if (itemId == R.id.action_remove_parameter) {
			this.showDeleteConfirmDialog();
		}
		// For save, finish() has already been called before the super call runs.
		return super.onOptionsItemSelected(item);
	}
}
