/*
 * Lists app editions from MoreAppsListAdapter and opens the market URL of the one the user taps.
 * It first sends the URL straight to a fixed URL-handler activity in the Play Store app. If that
 * throws, it sends the URL to any app that can view it.
 */
package com.dorsanex;

import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;

import com.dorsanex.adapter.MoreAppsListAdapter;
import com.dorsanex.model2.AppEdition;

public class MoreAppsActivity extends GenericAppCompatActivity {

    private ListView moreAppsListView;
    private MoreAppsListAdapter moreAppsAdapter;

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }    
   
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.more_apps);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.more_apps);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        moreAppsListView = (ListView)this.findViewById(R.id.more_apps_listview);
        moreAppsListView.setDividerHeight(0);
        
        moreAppsAdapter = new MoreAppsListAdapter(this);
        moreAppsListView.setAdapter(moreAppsAdapter);
        
        moreAppsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                AppEdition appEdition = (AppEdition)adapterView.getItemAtPosition(position);
                try {
                    // getLaunchIntentForPackage returns null when the store app is not installed,
                    // so the next call throws and control goes to the catch. A failed
                    // startActivity also lands there.
                    Intent goToMarket = getPackageManager().getLaunchIntentForPackage("com.android.vending");
                    // Naming the store's URL handler activity sends the link straight to the store
                    // instead of letting the system pick a viewer.
                    goToMarket.setComponent(new ComponentName("com.android.vending", "com.google.android.finsky.activities.LaunchUrlHandlerActivity"));
                    goToMarket.setData(Uri.parse(appEdition.getMarketUrl()));
                    startActivity(goToMarket);
                }
                catch (Exception e) {
                    // The fallback is a plain ACTION_VIEW intent. It has no catch of its own, so a
                    // URL that nothing can view throws from here.
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(appEdition.getMarketUrl()));
                    startActivity(i);
                }               
            }
        });        
    }
}
