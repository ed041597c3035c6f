/*
 * Lists other app editions from MoreAppsListAdapter and opens the tapped one's market URL. A tap
 * first tries to open the URL in the Play Store app's URL handler activity. If that throws, the
 * same URL goes to a plain view intent instead.
 */
package com.dorsanex.fragment;

import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;

import com.dorsanex.R;
import com.dorsanex.adapter.MoreAppsListAdapter;
import com.dorsanex.model2.AppEdition;

public class MoreAppsFragment extends GenericFragment {
  private ListView listView;
  private MoreAppsListAdapter moreAppsAdapter;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.more_apps, container, false);
    this.rootView = view;
    return view;
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    view.findViewById(R.id.background).setBackgroundColor(this.getResources().getColor(R.color.white));
    Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);
    toolbar.setTitle(R.string.more_apps);
    this.getCompatActivity().setSupportActionBar(toolbar);
    this.getCompatActivity().getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    listView = (ListView) view.findViewById(R.id.more_apps_listview);
    // A divider height of zero removes the lines between rows.
    listView.setDividerHeight(0);
    moreAppsAdapter = new MoreAppsListAdapter(this.getContext());
    listView.setAdapter(moreAppsAdapter);
    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      public void onItemClick(AdapterView<?> parent, View view, int position,
          long id) {
        // Rows from the adapter are expected to be AppEdition objects; the cast throws otherwise.
        AppEdition edition = (AppEdition) parent.getItemAtPosition(position);
        try {
          // getLaunchIntentForPackage returns null when the store app is not installed.
          // setComponent then throws a NullPointerException and the catch below takes over, as it
          // also does when startActivity finds no matching activity.
          Intent storeIntent = getActivity().getPackageManager()
              .getLaunchIntentForPackage("com.android.vending");
          storeIntent
              .setComponent(new ComponentName(
                  "com.android.vending",
                  "com.google.android.finsky.activities.LaunchUrlHandlerActivity"));
          storeIntent.setData(Uri.parse(edition.getMarketUrl()));
          startActivity(storeIntent);
        } catch (Exception e) {
          // Falls back to a plain view intent when the store app cannot be launched.
          Intent webIntent = new Intent(Intent.ACTION_VIEW,
                  Uri.parse(edition.getMarketUrl()));
          startActivity(webIntent);
        }
      }
    });
  }
}
