/*
 * Shows a single checkbox for landscape mode and saves it to the user settings from the save menu
 * item. RESULT_OK is set only when the stored value actually changed, so the caller can react just
 * then. Up closes without saving.
 */
package com.dorsanex;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.CheckBox;

import androidx.appcompat.widget.Toolbar;

import com.dorsanex.model2.UserSettings;

public class LandscapeModeSettingActivity extends GenericAppCompatActivity {

    private CheckBox landscapeModeCheckbox;

    @Override
    public boolean onSupportNavigateUp() {
        close();
        return true;
    }

    public void close() {
        finish();
    }

    public void saveLandscapeMode() {
        UserSettings s = getModel().getUserSettings();
        // Computed before the setter, since afterwards both sides would always be equal.
        boolean changed = s.isLandscapeMode() != landscapeModeCheckbox.isChecked();
        s.setLandscapeMode(landscapeModeCheckbox.isChecked());
        getModel().updateSettings(s, true);
        // When nothing changed, no result is set, so the caller gets Android's default cancelled
        // result.
        if (changed) {
            setResult(RESULT_OK);
        }
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.landscape_mode_setting);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.landscape_mode);
        setSupportActionBar(toolbar);

        androidx.appcompat.app.ActionBar ab = getSupportActionBar();
        ab.setDisplayHomeAsUpEnabled(true);

        landscapeModeCheckbox = findViewById(R.id.landscape_mode_checkbox);

        UserSettings s = getModel().getUserSettings();
        landscapeModeCheckbox.setChecked(s.isLandscapeMode());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.save_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        if (id == R.id.action_save) {
            saveLandscapeMode();
        }

        return super.onOptionsItemSelected(item);
    }
}
