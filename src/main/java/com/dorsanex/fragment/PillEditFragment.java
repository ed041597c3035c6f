/*
 * Edits which pill items are recorded for one date. setPill must be called before the view is
 * created, because onViewCreated loads that date's current set from the data store and gives it to
 * a PillListAdapter. Tapping a row toggles that item in selectedPills. The save menu action writes
 * the date and the set back through updateRecords and then tells the main activity. confirmDelete
 * asks before it removes all pills for the date.
 */
package com.dorsanex.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.dorsanex.R;
import com.dorsanex.MenuIds;
import com.dorsanex.adapter.PillListAdapter;
import com.dorsanex.model2.SimpleDate;
import com.dorsanex.model2.TrackableItem;

import java.util.Set;

public class PillEditFragment extends GenericFragment {

  /**
   * The date being edited; it must be set through setPill before the view is created.
   */
  private SimpleDate pill;
  /**
   * The working selection; taps change it, and savePill writes it.
   */
  private Set<TrackableItem> selectedPills;
  private PillListAdapter pillAdapter;
  private ListView pillListView;

  public void confirmDelete() {
    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
    builder.setMessage(R.string.delete_entry_warning);
    builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {

      @Override
      public void onClick(final DialogInterface dialog, final int which) {
        // Removes every pill for the date, then lets the main activity handle navigation.
        getDataStore().removeAllPills(pill);
        getMainActivity().onParameterRemoved();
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

  public void savePill() {
    // Persists the whole selected set for the date, so unticked items are dropped.
    getDataStore().updateRecords(pill, selectedPills);
    getMainActivity().onParameterSaved();
  }

  public void setPill(SimpleDate pill) {
    this.pill = pill;
  }

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    super.onCreateOptionsMenu(menu, inflater);
    inflater.inflate(MenuIds.edit_parameter, menu);
    // The remove group is hidden, so the menu offers only save.
    menu.setGroupVisible(R.id.group_remove_parameter, false);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View fragmentView = inflater.inflate(R.layout.pill, container, false);
    setHasOptionsMenu(true);

    rootView = fragmentView;

    return fragmentView;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    int id = item.getItemId();
    if (id == R.id.action_save_parameter) {
      savePill();
    } else if (id == R.id.action_remove_parameter) {
      confirmDelete();
    }
    return super.onOptionsItemSelected(item);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    view.findViewById(R.id.background).setBackgroundColor(getResources().getColor(R.color.white));

    final Toolbar toolbar = (Toolbar)view.findViewById(R.id.toolbar);
    toolbar.setTitle(R.string.pill);
    getCompatActivity().setSupportActionBar(toolbar);
    final ActionBar actionBar = getCompatActivity().getSupportActionBar();
    actionBar.setDisplayHomeAsUpEnabled(true);

    selectedPills = getDataStore().getSymptomTypes(pill);

    pillListView = (ListView)view.findViewById(R.id.pill_list_view);
    pillAdapter = new PillListAdapter(getContext(), selectedPills);
    pillListView.setAdapter(pillAdapter);
    pillListView.setDividerHeight(0);
    pillListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Null items are ignored, but the list is still redrawn.
        TrackableItem selectedPill = (TrackableItem)pillAdapter.getItem(position);
        if (selectedPill != null) {
          // A Set gives simple toggle behavior: a second tap on the same item removes it.
          if (selectedPills.contains(selectedPill)) {
            selectedPills.remove(selectedPill);
          } else {
            selectedPills.add(selectedPill);
          }
        }
        // Redraws the rows so the check state follows the changed set.
        pillAdapter.notifyDataSetChanged();
      }
    });

    hideAds();
  }
}
