/*
 * Lists skins and lets the user preview one before confirming it. currentSkin is captured when the
 * view is created, and selectedSkin follows taps. selectSkin stores and previews a tapped skin
 * only while a reward trial is running or the data store reports the skin as selectable. The
 * set-skin action compares positions, and when they differ it leaves the screen and tells the main
 * activity the skin changed.
 */
package com.dorsanex.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;

import java.util.Date;

import com.dorsanex.R;
import com.dorsanex.MenuIds;
import com.dorsanex.adapter.SkinListAdapter;
import com.dorsanex.model2.Skin;
import com.dorsanex.storage.PreferenceStore;

public class SkinsFragment extends GenericFragment {

	private SkinListAdapter skinsAdapter;

	private ListView skinListView;

	/**
	 * The skin in use when the screen opened. Only its position is compared, against selectedSkin.
	 */
	private Skin currentSkin;

	private Skin selectedSkin;

	private void confirmSkinChange() {
		// Compares positions, not objects. If the selection still matches the starting skin, the
		// action does nothing and the screen stays open.
		if (this.selectedSkin.getPosition() != this.currentSkin.getPosition()) {
			this.popBackStack();
			getMainActivity().onSkinChanged();
		}
	}

	private void selectSkin(Skin skin) {
		// During a trial every tapped skin is accepted. Otherwise a tap on a skin that is not
		// selectable is ignored without any message.
		if (isTrialActive()) {
			// The data store receives the skin as soon as it is tapped, before the set action is
			// chosen.
			getDataStore().setSkin(skin);
			this.selectedSkin = skin;
			getMainActivity().previewSkin(skin);
			// Redraws the rows after the selection has changed.
			skinsAdapter.notifyDataSetChanged();
		} else {
			if (getDataStore().isSkinSelectable(skin)) {
				getDataStore().setSkin(skin);
				this.selectedSkin = skin;
				getMainActivity().previewSkin(skin);
				skinsAdapter.notifyDataSetChanged();
			}
		}
	}

	private boolean isTrialActive() {
		PreferenceStore ps = new PreferenceStore(getContext());
		Date trialEnd = ps.getSkinRewardEndTime();
		// With no stored end time there is no trial. Otherwise the trial counts as active only
		// while its end is strictly after the current time.
		if (trialEnd == null) {
			return false;
		} else {
			return trialEnd.after(new Date());
		}
	}

	private void hideRestorePurchases() {
		Toolbar toolbar = rootView.findViewById(R.id.toolbar);
		toolbar.getMenu().setGroupVisible(R.id.group_restore_purchases, false);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(MenuIds.skins_menu, menu);
		// Runs after the inflate, so the restore-purchases group already exists when it is hidden.
		hideRestorePurchases();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.skins_new, container, false);
		setHasOptionsMenu(true);
		rootView = v;
		return v;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		if (id == R.id.action_set_skin) {
			confirmSkinChange();
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// Captured on each view creation, so confirmSkinChange measures any change against the
		// skin in use when the screen opened.
		this.currentSkin = getDataStore().getSkin();
		this.selectedSkin = this.currentSkin;

		Toolbar toolbar = view.findViewById(R.id.toolbar);
		toolbar.setTitle(R.string.skins);
		getCompatActivity().setSupportActionBar(toolbar);
		getCompatActivity().getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		Handler handler = new Handler();

		this.skinListView = (ListView) view.findViewById(R.id.skin_list_view);
		skinsAdapter = new SkinListAdapter(getContext());
		skinListView.setAdapter(skinsAdapter);

		// A null divider removes the lines between rows.
		skinListView.setDivider(null);
		skinListView.setOnItemClickListener(
				new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						Skin skin = (Skin) skinsAdapter.getItem(position);
						selectSkin(skin);
					}
				}
		);
	}
}
