/*
 * Lets the user pick the app language from radio buttons or fall back to the phone setting. In
 * onCreate, each button gets an id that encodes its locale. On save, the checked id is mapped back
 * to a locale, stored in the user settings, and RESULT_OK is returned.
 */
package com.dorsanex;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.appcompat.widget.Toolbar;

import com.dorsanex.model2.UserSettings;
import com.dorsanex.util.AppUtil;

public class LanguageSettingActivity extends GenericAppCompatActivity {

    private RadioGroup languageRadioGroup;

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    public void saveLanguage() {
        UserSettings s = getModel().getUserSettings();
        int selectedLocaleIndex = languageRadioGroup.getCheckedRadioButtonId();
        // Id n > 0 maps to supportedLocales[n - 1]; for example, id 2 gives supportedLocales[1].
        // Id 0 (phone setting) and -1 (nothing checked) both store null.
        if (selectedLocaleIndex > 0) {
            s.setLocale(AppUtil.supportedLocales[selectedLocaleIndex - 1]);
        } else {
            s.setLocale(null);
        }
        getModel().updateSettings(s, true);
        setResult(RESULT_OK);
        finish();
    }

    /**
     * Closes without touching the settings.
     */
    public void cancelRecord(View view) {
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.language_setting);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.choose_language);
        setSupportActionBar(toolbar);

        androidx.appcompat.app.ActionBar ab = getSupportActionBar();
        ab.setDisplayHomeAsUpEnabled(true);

        languageRadioGroup = findViewById(R.id.language_radiogroup);

        // Button id 0 is the phone setting; id n stands for the locale at index n - 1
        RadioButton rb = (RadioButton) languageRadioGroup.getChildAt(0);
        rb.setText(R.string.phone_settings);
        rb.setId(0);

        // The layout must hold at least languageNameIds.length + 1 radio buttons, and
        // languageNameIds must follow the order of supportedLocales.
        for (int i = 0; i < AppUtil.languageNameIds.length; i++) {
            RadioButton b = (RadioButton) languageRadioGroup.getChildAt(i + 1);
            b.setText(AppUtil.languageNameIds[i]);
            b.setId(i + 1);
        }
        UserSettings s = getModel().getUserSettings();
        // Stays 0 when no locale is stored or the stored one is not in supportedLocales, so the
        // phone setting is checked.
        int selectedLocaleIndex = 0;
        if (s.getLocale() != null) {
            for (int i = 0; i < AppUtil.supportedLocales.length; i++) {
                if (s.getLocale().equals(AppUtil.supportedLocales[i])) {
                    selectedLocaleIndex = i + 1;
                    break;
                }
            }
        }
        languageRadioGroup.check(selectedLocaleIndex);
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
            saveLanguage();
        }

        return super.onOptionsItemSelected(item);
    }
}
