/*
 * Lets the user pick a set of moods for one date and writes that set to the CalendarModel from
 * getDataStore. onViewCreated loads the date's moods into selectedMoods and hands that set to a
 * MoodListAdapter. Tapping a row adds that mood to the set or drops it, and the save action
 * replaces the stored moods with the set. setParameter must run before the view is created, since
 * the load uses the date.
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

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.dorsanex.R;
import com.dorsanex.MenuIds;
import com.dorsanex.adapter.MoodListAdapter;
import com.dorsanex.model.CalendarModel;
import com.dorsanex.model2.Mood;
import com.dorsanex.model2.SimpleDate;

import java.util.Set;

public class MoodEditor extends GenericFragment {
	private ListView moodList;
	private MoodListAdapter moodAdapter;
	private SimpleDate parameter;
	/**
	 * Filled in onViewCreated from the store and changed in place by the row click listener.
	 * saveMoods writes whatever the set holds at that moment.
	 */
	private Set<Mood> selectedMoods;
	
	public void confirmRemove() {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getContext());
		alertDialogBuilder.setMessage(R.string.delete_entry_warning);
		alertDialogBuilder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				CalendarModel model = getDataStore();
				// On Yes, the date's stored moods are cleared and the main activity is notified.
				// On No, the dialog is only dismissed.
				if (model.hasMood(parameter))
					model.removeMood(parameter);
				getMainActivity().onParameterRemoved();
			}
		});
		alertDialogBuilder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		alertDialogBuilder.show();
	}

	public void saveMoods() {
		if (getDataStore().hasMood(parameter))
			getDataStore().removeMood(parameter);
		// An empty selection is not written, so saving with nothing chosen leaves the date with no
		// mood entry, the same outcome as removing it.
		if (selectedMoods.size() > 0) {
			getDataStore().addMoods(parameter, selectedMoods);
		}
		getMainActivity().onParameterSaved();
	}
	
	public void setParameter(SimpleDate parameter) {
		this.parameter = parameter;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
		super.onCreateOptionsMenu(menu, menuInflater);
		menuInflater.inflate(MenuIds.edit_parameter, menu);
		// The remove group is hidden here whatever is stored for the date, so this menu does not
		// offer the remove action.
		menu.setGroupVisible(R.id.group_remove_parameter, false);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.moods, container, false);

		setHasOptionsMenu(true);
		
		this.rootView = view;
		return view;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int itemId = item.getItemId();
		if (itemId == R.id.action_save_parameter) {
			saveMoods();
		} else if (itemId == R.id.action_remove_parameter) {
			confirmRemove();
		}
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		view.findViewById(R.id.background).setBackgroundColor(
				getResources().getColor(R.color.white));

		Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);
		toolbar.setTitle(R.string.mood);
		getCompatActivity().setSupportActionBar(toolbar);
		getCompatActivity().getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		selectedMoods = getDataStore().getMoods(parameter);

		moodList = (ListView) view.findViewById(R.id.mood_list_view);
		moodAdapter = new MoodListAdapter(getContext(), selectedMoods);
		moodList.setAdapter(moodAdapter);
		moodList.setDividerHeight(0);
		
		// Toggles the tapped mood in the selection
		moodList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Mood mood = (Mood) moodAdapter.getItem(position);
				// A null item is skipped, but the list is still told to redraw.
				if (mood != null) {
					if (selectedMoods.contains(mood))
						selectedMoods.remove(mood);
					else
						selectedMoods.add(mood);
				}
				moodAdapter.notifyDataSetChanged();
			}
		});

		hideAds();
	}
}
