/*
 * Shows the settings entries in a white list without dividers and hands each tapped entry to the
 * hosting activity. onAttach requires the host to implement the selection listener and keeps it.
 * onActivityCreated builds the adapter and the click handling, and onResume refreshes the adapter
 * so the entries reflect changes made while the list was hidden.
 */
package com.dorsanex.fragment;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import androidx.fragment.app.ListFragment;

import com.dorsanex.adapter.SettingListAdapter;
import com.dorsanex.model2.SettingsItem;
import com.dorsanex.util.AppUtil;
import com.dorsanex.util.OptionSelectionListener;

public class SettingListFragment extends ListFragment {

    private SettingListAdapter adapter;
    private OptionSelectionListener listener;

    /**
     * The adapter exists only after onActivityCreated, so this must not be called before then.
     */
    public void refresh() {
        this.adapter.refresh();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Log.d("SettingListFragment", "onActivityCreated");

        Log.d("SettingListFragment", "language: " + AppUtil.getCurrentLanguageCode(this.getContext()));

        this.adapter = new SettingListAdapter(this.getContext());
        this.setListAdapter(this.adapter);

        this.getListView().setBackgroundColor(Color.WHITE);
        this.getListView().setDividerHeight(0);
        this.getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // The tapped row's item is cast to SettingsItem, so the adapter must supply only
                // that type.
                final SettingsItem settingsItem = (SettingsItem) parent.getAdapter().getItem(position);
                if (listener != null) {
                    listener.onOptionSelected(settingsItem);
                }
            }
        });
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);

        Log.d("SettingListFragment", "onAttach");
        // A host that does not implement the listener interface is rejected with a
        // RuntimeException as soon as the fragment attaches.
        if (!(activity instanceof OptionSelectionListener)) {
            throw new RuntimeException(activity.toString() + " must implement SettingItemSelectedListener");
        }

        this.listener = (OptionSelectionListener) activity;
    }

    @Override
    public void onResume() {
        super.onResume();

        this.adapter.refresh();
    }
}
