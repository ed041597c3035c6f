/*
 * Lists the calendars (profiles) through ProfileAdapter and opens ProfileEditFragment for them
 * through the main activity. Tapping a row opens the editor with that row's id as the profile id.
 * The menu's add action opens the editor with no id set. Both paths use the same fragment tag.
 */
package com.dorsanex.fragment;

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
import androidx.appcompat.widget.Toolbar;

import com.dorsanex.R;
import com.dorsanex.adapter.ProfileAdapter;

public class ProfileListFragment extends GenericFragment {
	
	private ListView profileListView;
	private ProfileAdapter profileAdapter;
	
	public View onCreateView(final LayoutInflater layoutInflater,
				final ViewGroup container, final Bundle savedInstanceState) {
			View v = layoutInflater.inflate(R.layout.profiles, container, false);
			// Needed so onCreateOptionsMenu below is called to add the calendar menu.
			this.setHasOptionsMenu(true);
			rootView = v;
			return v;
		}

	@Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        super.onCreateOptionsMenu(menu, menuInflater);
        menuInflater.inflate(R.menu.other_calendars, menu);
    }
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The add action opens the editor, and the call still falls through to super, so the
		// result is whatever the parent returns.
		if (item.getItemId() == R.id.action_add_other_calendars) {
            openProfileEdit();
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		view.findViewById(R.id.background).setBackgroundColor(getResources().getColor(R.color.white));
		Toolbar myToolbar = (Toolbar) view.findViewById(R.id.toolbar);
		myToolbar.setTitle(R.string.calendars);
		getCompatActivity().setSupportActionBar(myToolbar);
        
        // Get a support ActionBar corresponding to this toolbar
        ActionBar ab = getCompatActivity().getSupportActionBar();

        ab.setDisplayHomeAsUpEnabled(true);

		profileListView = (ListView) view.findViewById(R.id.profile_listview);
		// A divider height of 0 removes the separators between rows.
		profileListView.setDividerHeight(0);
		profileAdapter = new ProfileAdapter(getContext());
		profileListView.setAdapter(profileAdapter);
		// On item click listener
		profileListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int profileId, long id) {
                ProfileEditFragment profileEditFragment = new ProfileEditFragment();
                // The adapter's row id, not the list position, is passed as the profile id; the
                // parameter named profileId holds the position.
                profileEditFragment.setProfileId(id);
                getMainActivity().showFragment(profileEditFragment, "PROFILE_EDIT_TAG");
			}
		});
	}
	

	private void openProfileEdit() {
        // Unlike a row click, no profile id is set before the editor is shown.
        ProfileEditFragment profileEditFragment = new ProfileEditFragment();
        getMainActivity().showFragment(profileEditFragment, "PROFILE_EDIT_TAG");
	}
}
