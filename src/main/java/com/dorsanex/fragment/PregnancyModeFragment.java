/*
 * Shows whether a pregnancy is ongoing and lists the recorded periods. Both open
 * PregnancyEditFragment, with the index that fragment expects. refreshViews runs in onResume, so
 * after an edit returns, the checkbox and list are reloaded from the data store rather than kept
 * from the click. The two store links are wired only for the Google Play market; on other markets
 * their layouts are hidden.
 */
package com.dorsanex.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.dorsanex.R;
import com.dorsanex.adapter.PregnancyPeriodAdapter;
import com.dorsanex.util.MarketUtils;

import app.ads.config.StoreType;

public class PregnancyModeFragment extends GenericFragment {

  private CheckBox pregnantCheckBox;
  private PregnancyPeriodAdapter periodAdapter;
  private ListView periodListView;

  private void refreshViews() {
    Log.d("refreshViews", "Pregnancy");
    Log.d("hasActivePregnancyPeriod", String.valueOf(getDataStore().hasOngoingPregnancy()));
    // The checkbox always mirrors the store here, so a click that only opened the editor is undone
    // if nothing was saved.
    pregnantCheckBox.setChecked(getDataStore().hasOngoingPregnancy());
    // Reloads the adapter before its count decides whether the heading and list are shown.
    periodAdapter.loadPeriods();
    // With zero periods, both the heading and the list are hidden.
    if (periodAdapter.getCount() > 0) {
      rootView.findViewById(R.id.pregnancy_periods_textview).setVisibility(View.VISIBLE);
      periodListView.setVisibility(View.VISIBLE);
    } else {
      rootView.findViewById(R.id.pregnancy_periods_textview).setVisibility(View.GONE);
      periodListView.setVisibility(View.GONE);
    }
  }

  private void setupBabyLink() {
    // Only the Google Play market gets working link handlers; other markets lose the whole
    // section.
    if (MarketUtils.getMarket(getContext()) == StoreType.GOOGLE_PLAY) {
      ImageView imageView = (ImageView)rootView.findViewById(R.id.cylevia_baby_icon);
      TextView textView = (TextView)rootView.findViewById(R.id.cylevia_baby_link);
      final View.OnClickListener linkClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
          Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.example.childcare.free"));
          startActivity(intent);
        }
      };
      imageView.setOnClickListener(linkClickListener);
      textView.setOnClickListener(linkClickListener);
    } else {
      rootView.findViewById(R.id.cylevia_baby_layout).setVisibility(View.GONE);
    }
  }

  private void setupPregnancyLink() {
    if (MarketUtils.getMarket(getContext()) == StoreType.GOOGLE_PLAY) {
      ImageView imageView = (ImageView)rootView.findViewById(R.id.cylevia_pregnancy_icon);
      TextView textView = (TextView)rootView.findViewById(R.id.cylevia_pregnancy_link);
      final View.OnClickListener linkClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
          Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.example.maternity.free"));
          startActivity(intent);
        }
      };
      imageView.setOnClickListener(linkClickListener);
      textView.setOnClickListener(linkClickListener);
    } else {
      rootView.findViewById(R.id.cylevia_pregnancy_layout).setVisibility(View.GONE);
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View fragmentView = inflater.inflate(R.layout.pregnancy_mode, container, false);
    setHasOptionsMenu(true);

    rootView = fragmentView;

    return fragmentView;
  }

  @Override
  public void onResume() {
    super.onResume();
    refreshViews();
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    view.findViewById(R.id.background).setBackgroundColor(getResources().getColor(R.color.white));

    final Toolbar toolbar = (Toolbar)view.findViewById(R.id.toolbar);
    toolbar.setTitle(R.string.pregnancy_mode);
    getCompatActivity().setSupportActionBar(toolbar);
    final ActionBar actionBar = getCompatActivity().getSupportActionBar();
    actionBar.setDisplayHomeAsUpEnabled(true);

    pregnantCheckBox = (CheckBox)view.findViewById(R.id.i_am_pregnant_checkbox);
    pregnantCheckBox.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        int periodIndex;
        // isChecked already reflects the click. Newly checked opens the editor for a new period
        // (-1); unchecked opens the ongoing one so it can be given an end. If findPregnancyIndex
        // returns -1, the editor opens in new-period mode.
        if (pregnantCheckBox.isChecked()) {
          periodIndex = -1;
        } else {
          periodIndex = getDataStore().findPregnancyIndex();
        }
        PregnancyEditFragment fragment = new PregnancyEditFragment();
        fragment.setPeriodIndex(periodIndex);
        getMainActivity().showFragment(fragment, "PREGNANCY_MODE_EDIT_TAG");
      }
    });
    periodListView = (ListView)view.findViewById(R.id.pregnancy_period_listview);
    periodAdapter = new PregnancyPeriodAdapter(getContext());
    periodListView.setAdapter(periodAdapter);
    periodListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // This relies on adapter row positions matching the data store's period indices.
        int periodIndex = position;
        PregnancyEditFragment fragment = new PregnancyEditFragment();
        fragment.setPeriodIndex(periodIndex);
        getMainActivity().showFragment(fragment, "PREGNANCY_MODE_EDIT_TAG");
      }
    });
    // These run after onViewCreated has set rootView in onCreateView, which they depend on.
    setupPregnancyLink();
    setupBabyLink();
  }
}
