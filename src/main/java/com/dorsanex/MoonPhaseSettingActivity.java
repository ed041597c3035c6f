/*
 * Binds one checkbox to the user's moon phase setting and shows a MoonListAdapter list beside it.
 * onCreate reads the setting into the checkbox. The save menu item writes the checkbox state back
 * through CalendarModel.updateSettings and closes, while up navigation closes without writing.
 */
package com.dorsanex;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.CheckBox;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;

import com.dorsanex.adapter.MoonListAdapter;
import com.dorsanex.model.CalendarModel;
import com.dorsanex.model2.UserSettings;

public class MoonPhaseSettingActivity extends GenericAppCompatActivity {

    private CheckBox moonPhaseCheckbox;
    private ListView moonPhaseListView;
    private MoonListAdapter moonPhaseAdapter;

    private void loadSettings() {
        CalendarModel model = getModel();
        UserSettings settings = model.getUserSettings();
        // Must run after the checkbox is found in onCreate, because it writes straight to that
        // field.
        moonPhaseCheckbox.setChecked(settings.isMoonPhaseEnabled());
    }
    
    @Override
    public boolean onSupportNavigateUp() {
        // No result is set here and the settings are never touched, so leaving this way keeps the
        // stored value.
        finish();
        return true;
    }     

    public void saveSettings() {
        CalendarModel model = getModel();
        UserSettings settings = model.getUserSettings();
        // The settings object from the model is changed in place and then passed back to
        // updateSettings with true as its second argument.
        settings.setMoonPhase(moonPhaseCheckbox.isChecked());
        model.updateSettings(settings, true);
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.moon_phase_setting);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.moon_phase));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        moonPhaseCheckbox = (CheckBox)findViewById(R.id.moon_phase_checkbox);
        moonPhaseListView = (ListView)findViewById(R.id.moon_phase_listview);
        moonPhaseAdapter = new MoonListAdapter(this);
        moonPhaseListView.setAdapter(moonPhaseAdapter);
        
        loadSettings();
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(MenuIds.save_menu, menu);
        return true;
    }    
    
    @Override
     public boolean onOptionsItemSelected(MenuItem item) {
        int i = item.getItemId();
        if (i == R.id.action_save) {
            saveSettings();
        }
        return super.onOptionsItemSelected(item);
     }

}
