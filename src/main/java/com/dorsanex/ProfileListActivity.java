/*
 * Lists calendar profiles and opens the edit screen for one of them or for a new one. Row taps
 * pass the row id as "pk". The add menu item starts the same screen with no extra, so it reads -1
 * and creates a profile. Whatever the edit screen returns, the adapter reloads the list.
 */
package com.dorsanex;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;

import com.dorsanex.adapter.ProfileAdapter;

public class ProfileListActivity extends GenericAppCompatActivity {

    private ListView profileListView;
    private ProfileAdapter profileAdapter;

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    public void openNewProfile() {
        Intent intent = new Intent(Screen.PROFILE_EDIT.actionName(this));
        // No "pk" extra is set, so the edit screen treats this as a new profile.
        startActivityForResult(intent, 1);
    }

    /**
     * Takes a View so it can serve as a click handler.
     */
    public void close(View view) {
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Reloads on every result, including cancel, because neither the request code nor the
        // result code is checked.
        profileAdapter.loadProfiles();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.profiles);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.calendars);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        profileListView = findViewById(R.id.profile_listview);
        profileListView.setDividerHeight(0);
        profileAdapter = new ProfileAdapter(this);
        profileListView.setAdapter(profileAdapter);

        profileListView.setOnItemClickListener(
                new AdapterView.OnItemClickListener() {
                    public void onItemClick(AdapterView<?> parent, View view, int position,
                                            long id) {
                        Intent intent = new Intent(Screen.PROFILE_EDIT.actionName(ProfileListActivity.this));
                        // The adapter's row id is passed as the profile key, so it must equal the
                        // profile id.
                        intent.putExtra("pk", id);
                        startActivityForResult(intent, 1);
                    }
                }
        );
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(MenuIds.other_calendars, menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == R.id.action_add_other_calendars) {
            openNewProfile();
        }

        return super.onOptionsItemSelected(item);
    }
}
