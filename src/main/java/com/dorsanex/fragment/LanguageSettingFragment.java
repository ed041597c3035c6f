/*
 * Lets the user choose the app language from a radio group and save it from the options menu.
 * onViewCreated relabels the group's children and reassigns their ids, so that id 0 is phone
 * settings and id i + 1 maps to AppUtil.supportedLocales[i]. It then checks the button that
 * matches the stored locale. saveLanguage maps the checked id back through the same offset, saves
 * the settings, asks the main activity to apply the language and closes the screen.
 */
package com.dorsanex.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;

import com.dorsanex.R;
import com.dorsanex.MenuIds;
import com.dorsanex.model2.UserSettings;
import com.dorsanex.util.AppUtil;

public class LanguageSettingFragment extends GenericFragment {

  private RadioGroup languageGroup;

  public void saveLanguage() {
    UserSettings settings = getDataStore().getUserSettings();
    int selectedRadioID = languageGroup.getCheckedRadioButtonId();
    // A checked id of 0 (phone settings) or -1 (nothing checked) stores a null locale. Otherwise
    // the id shifts back by one, for example id 3 gives supportedLocales[2].
    if (selectedRadioID > 0) {
      settings.setLocale(AppUtil.supportedLocales[selectedRadioID - 1]);
    } else {
      settings.setLocale(null);
    }
    getDataStore().saveSettings(settings, true);
    getMainActivity().applyLanguage();
    popBackStack();
  }

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    super.onCreateOptionsMenu(menu, inflater);
    inflater.inflate(MenuIds.save_menu, menu);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {
    rootView = inflater.inflate(R.layout.language_setting, container,
        false);
    setHasOptionsMenu(true);
    return rootView;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      case R.id.action_save:
        saveLanguage();
        break;
    }
    // The superclass handler still runs after a save, and for every other item.
    return super.onOptionsItemSelected(item);
  }

  @Override
  public void onViewCreated(View view,
                            @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    view.findViewById(R.id.background)
        .setBackgroundColor(getResources().getColor(R.color.white));
    Toolbar toolbar = view.findViewById(R.id.toolbar);
    toolbar.setTitle(R.string.choose_language);
    getCompatActivity().setSupportActionBar(toolbar);
    getCompatActivity().getSupportActionBar()
        .setDisplayHomeAsUpEnabled(true);

    // Radio button id 0 means phone settings; id i + 1 is supportedLocales[i]
    languageGroup = view
        .findViewById(R.id.language_radiogroup);
    RadioButton rb1 = (RadioButton) languageGroup.getChildAt(0);
    rb1.setText(R.string.phone_settings);
    rb1.setId(0);
    // The group must have at least languageNameIds.length + 1 children. languageNameIds must match
    // supportedLocales index for index, because the same id labels a button here and picks a
    // locale in saveLanguage.
    for (int i = 0; i < AppUtil.languageNameIds.length; i++) {
      RadioButton rb = (RadioButton) languageGroup.getChildAt(i + 1);
      rb.setText(AppUtil.languageNameIds[i]);
      rb.setId(i + 1);
    }
    UserSettings settings = getDataStore().getUserSettings();
    // Stays 0, so phone settings is checked, when no locale is stored or the stored one is not in
    // supportedLocales.
    int selectedId = 0;
    if (settings.getLocale() != null) {
      for (int i = 0; i < AppUtil.supportedLocales.length; i++) {
        if (settings.getLocale()
            .equals(AppUtil.supportedLocales[i])) {
          selectedId = i + 1;
          break;
        }
      }
    }
    languageGroup.check(selectedId);
  }
}
