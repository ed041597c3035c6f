/*
 * Editor for the symptom intensities recorded on one date. setRecord should supply the date before
 * onViewCreated, because the first refresh there reads it. A horizontal row of filters (all
 * symptoms, last three months, last six months, search) changes which symptoms the SymptomListView
 * shows, and after each change refreshSymptomCounts copies the stored values into the visible
 * rows. saveSymptoms compares each row with the model and removes, adds or replaces records.
 * confirmRemove deletes every symptom on the date after the user answers yes.
 */
package com.dorsanex.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dorsanex.R;
import com.dorsanex.adapter.SymptomFilterAdapter;
import com.dorsanex.model.CalendarModel;
import com.dorsanex.model2.SimpleDate;
import com.dorsanex.model2.TrackableItem;
import com.dorsanex.view.ClearableEditText;
import com.dorsanex.view.SymptomListView;

import java.util.ArrayList;
import java.util.List;

public class SymptomsFragment
        extends GenericFragment
        implements SymptomFilterAdapter.OnFilterClickListener {
    private SymptomListView symptomList;
    private ClearableEditText searchText;
    private SymptomFilterAdapter symptomAdapter;
    private LinearLayoutManager layoutManager;
    /**
     * The day being edited, set through setRecord and used for every model read and write here.
     */
    private SimpleDate date;

    private void refreshSymptomCounts() {
        CalendarModel model = getDataStore();

        // Visits the symptoms the list currently shows, skipping null entries. A row gets its
        // stored value only when the model reports the record as enabled for the date; other rows
        // keep what they display.
        for (int i = 0, n = symptomList.getSymptomCount(); i < n; i++) {
            TrackableItem item = symptomList.getSymptom(i);
            if (item != null && model.isRecordEnabled(date, item))
                symptomList.setSymptomAt(i, model.getSymptomValue(date, item));
        }
    }

    public void confirmRemove() {
        AlertDialog.Builder builder =
                new AlertDialog.Builder(getActivity());
        builder.setMessage(R.string.delete_entry_warning);
        builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // Removes every symptom for the date, then leaves navigation to the activity's
                // onEntryRemoved; the fragment itself does not pop.
                getDataStore().removeAllSymptoms(date);
                getMainActivity().onEntryRemoved();
            }
        });
        builder.setNeutralButton(R.string.no, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    public void saveSymptoms() {
        CalendarModel model = getDataStore();

        // Diffs each visible row against the model. For example, stored 2 and shown 0 removes the
        // item; stored 0 and shown 3 adds it with count 3; stored 2 and shown 3 removes it and
        // adds it again with 3; equal values change nothing.
        for (int i = 0, n = symptomList.getSymptomCount(); i < n; i++) {
            TrackableItem item = symptomList.getSymptom(i);
            if (item != null) {
                int value = symptomList.getIntensityAt(i);
                int oldValue = model.getSymptomValue(date, item);
                if (oldValue > 0 && value == 0) {
                    model.removeItem(date, item);
                } else if (oldValue == 0 && value > 0) {
                    model.addRecordWithCount(date, item, value);
                } else if (oldValue > 0 && value > 0 && oldValue != value) {
                    model.removeItem(date, item);
                    model.addRecordWithCount(date, item, value);
                }
            }
        }
        // Marks data as changed and notifies listeners after the loop even when no row differed.
        getMainApplication().setDataChanged(true);
        getMainApplication().notifyDataChanged();
        getMainActivity().onEntrySaved();
    }

    public void setRecord(SimpleDate date) {
        this.date = date;
    }

    @Override
    public void onItemClick(View view, int position) {
        // Choosing search reveals the field and resets the list with an empty query. Any other
        // filter hides and clears the field, and its text watcher still sees search as selected at
        // that point, because the selection is updated only at the end.
        if (symptomAdapter.getItem(position) == R.string.search) {
            searchText.setVisibility(View.VISIBLE);
            searchText.requestFocus();
            symptomList.filterSymptoms("");
            refreshSymptomCounts();
        } else {
            hideKeyboard();
            searchText.setText("");
            searchText.clearFocus();
            searchText.setVisibility(View.GONE);
        }
        if (symptomAdapter.getItem(position) == R.string.symptoms) {
            symptomList.showAllSymptoms();
            refreshSymptomCounts();
        } else if (symptomAdapter.getItem(position) == R.string.last_3_months) {
            symptomList.showLastThreeMonths();
            refreshSymptomCounts();
        } else if (symptomAdapter.getItem(position) == R.string.last_6_months) {
            symptomList.showLastSixMonths();
            refreshSymptomCounts();
        }
        // The selected value changes only after the list has been updated. The chosen filter is
        // then scrolled to the start of the row.
        symptomAdapter.setSelectedValue(symptomAdapter.getItem(position));
        layoutManager.scrollToPositionWithOffset(position, 0);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        super.onCreateOptionsMenu(menu, menuInflater);
        menuInflater.inflate(R.menu.edit_parameter, menu);
        // The remove group starts hidden, so only the save action is shown in this menu.
        menu.setGroupVisible(R.id.group_remove_parameter, false);
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup parentView, Bundle savedInstanceState) {
        View view = layoutInflater.inflate(R.layout.symptoms, parentView, false);
        setHasOptionsMenu(true);
        rootView = view;
        return view;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        int id = menuItem.getItemId();
        if (id == R.id.action_save_parameter) {
            saveSymptoms();
        } else if (id == R.id.action_remove_parameter) {
            confirmRemove();
        }
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.background).setBackgroundColor(getResources().getColor(R.color.white));
        Toolbar toolbar = view.findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.symptoms);
        getCompatActivity().setSupportActionBar(toolbar);
        getCompatActivity().getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        this.symptomList = (SymptomListView) view.findViewById(R.id.symptom_list_view);
        // Fills the list with stored values before the filter row and its listeners exist.
        refreshSymptomCounts();

        List<Integer> filters = new ArrayList<>();
        filters.add(R.string.symptoms);
        filters.add(R.string.last_3_months);
        filters.add(R.string.last_6_months);
        filters.add(R.string.search);
        searchText = view.findViewById(R.id.symptom_search_text);

        RecyclerView recyclerView = view.findViewById(R.id.symptom_search_recyclerview);
        layoutManager =
                new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false);
        // Lays out the filter row from its end.
        layoutManager.setStackFromEnd(true);
        recyclerView.setLayoutManager(layoutManager);
        symptomAdapter =
                new SymptomFilterAdapter(getContext(), filters, R.string.symptoms, getDataStore().getSkin());
        symptomAdapter.setOnFilterClickListener(this);
        recyclerView.setAdapter(symptomAdapter);

        searchText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
            }

            @Override
            public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
                // Typing filters the list only while search is the selected filter; each change
                // re-filters by the full text and reloads the stored values.
                if (symptomAdapter.getSelectedValue() == R.string.search) {
                    Log.d("SymptomsActivity", s.toString());
                    if (s.length() == 0) {
                        Log.d("SymptomsActivity", "empty");
                    }
                    symptomList.filterSymptoms(s.toString());
                    refreshSymptomCounts();
                }
            }

            @Override
            public void afterTextChanged(final Editable s) {
            }
        });
        // Calls the base-class hideAds once the views are wired.
        hideAds();
    }
}
