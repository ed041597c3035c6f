/*
 * Hosts the settings list as a child fragment. It goes into the single-pane container when the
 * inflated layout has one, and into the left pane otherwise.
 */
package com.dorsanex.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentTransaction;

import com.dorsanex.R;

public class LandscapeSettingsFragment extends GenericFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		return inflater.inflate(R.layout.landscape_settings_fragment, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// Which layout resource was inflated decides the container. replace swaps out any fragment
		// already in that container, and both branches use the same tag so the list can be found
		// by it.
		if (view.findViewById(R.id.landscape_one_fragment) == null) {
			SettingListFragment calendarFragment = new SettingListFragment();
			FragmentTransaction fragmentTransaction =
					getChildFragmentManager().beginTransaction();
			fragmentTransaction.replace(R.id.landscape_left_fragment, calendarFragment, "SETTINGS_LIST_TAG");
			fragmentTransaction.commit();
		} else {
			SettingListFragment monthViewFragment = new SettingListFragment();
			FragmentTransaction fragmentTransaction =
					getChildFragmentManager().beginTransaction();
			fragmentTransaction.replace(R.id.landscape_one_fragment, monthViewFragment, "SETTINGS_LIST_TAG");
			fragmentTransaction.commit();
		}
	}
}
