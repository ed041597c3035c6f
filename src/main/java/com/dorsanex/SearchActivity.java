/*
 * Runs a search screen over the tracked records of active profiles. Each change of the query text
 * rebuilds a cursor of matching rows and hands it to the list adapter, and tapping a row opens the
 * calendar day of that record and closes the screen. onCreate must run first, since it creates
 * suggestionAdapter, which searchSuggestions later swaps cursors into. onCreateOptionsMenu then
 * inflates the menu and wires the SearchView whose text listener drives searchSuggestions. A
 * record matches when the lowercased query occurs in its localized label or, for some kinds, in
 * its formatted value, and each match becomes one row of id, icon, title, date and query.
 */
package com.dorsanex;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.database.MatrixCursor;
import android.os.Bundle;
import android.provider.BaseColumns;
import android.os.ResultReceiver;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.MenuItemCompat;

import com.dorsanex.adapter.SearchCursorAdapter;
import com.dorsanex.icons.MoodResources;
import com.dorsanex.icons.OvulationTestResources;
import com.dorsanex.icons.PregnancyTestResources;
import com.dorsanex.icons.SymptomResources;
import com.dorsanex.info.WeightUnitFormatter;
import com.dorsanex.model2.Mood;
import com.dorsanex.model2.BloodPressureValues;
import com.dorsanex.model2.PregnancyTestResult;
import com.dorsanex.model2.Profile;
import com.dorsanex.model2.Record;
import com.dorsanex.model2.Temperature;
import com.dorsanex.model2.TestResult;
import com.dorsanex.model2.TrackableItem;
import com.dorsanex.model2.Weight;
import com.dorsanex.model2.YesNo;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.StringTokenizer;

/**
 * The screen keeps only the result list and its adapter as state; each search builds a fresh
 * cursor instead of editing the previous one.
 */
public class SearchActivity extends GenericAppCompatActivity {
    /**
     * Column layout of every suggestion row, in the same order searchSuggestions passes values to
     * addRow: id, icon resource, display text, record date and query text. The click handler reads
     * the date back by position 3, so the order here and in each addRow call must stay in step.
     */
    private static final String[] COLUMNS = {BaseColumns._ID,
            SearchManager.SUGGEST_COLUMN_ICON_1,
            SearchManager.SUGGEST_COLUMN_TEXT_1,
            SearchManager.SUGGEST_COLUMN_TEXT_2,
            SearchManager.SUGGEST_COLUMN_TEXT_2
    };

    /**
     * List that shows the result rows; its adapter and click listener are set once in onCreate.
     */
    private ListView listView;
    /**
     * Created with no cursor in onCreate and given a new cursor by each searchSuggestions call, so
     * searchSuggestions must not run before onCreate has assigned it.
     */
    private SearchCursorAdapter suggestionAdapter;

    // Opens the soft keyboard through the hidden showSoftInputUnchecked method, if present
    private void showSoftInput() {
        // Without the input method service there is nothing to call, and the method returns
        // without effect.
        InputMethodManager inputMethodManager =
                (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

        if (inputMethodManager != null) {
            Method method = null;
            try {
                // getMethod finds only a public method taking exactly an int and a ResultReceiver;
                // if none exists the exception is swallowed and method stays null, which skips the
                // call below and leaves the keyboard closed.
                method = inputMethodManager.getClass().getMethod("showSoftInputUnchecked",
                        int.class, ResultReceiver.class);
            } catch (NoSuchMethodException ignored) {
            }
            if (method != null) {
                try {
                    // Passes flags 0 and no result receiver, so nothing reports whether the
                    // keyboard appeared; access or invocation failures are ignored and the
                    // keyboard stays as it was.
                    method.invoke(inputMethodManager, 0, null);
                } catch (IllegalAccessException | InvocationTargetException ignored) {
                }
            }
        }
    }

    /**
     * Hides the keyboard first, then closes this screen; returning true reports the up event as
     * handled.
     */
    @Override
    public boolean onSupportNavigateUp() {
        hideKeyboard();
        finish();
        return true;
    }

    /**
     * Rebuilds the whole result list for the given query. An empty or whitespace-only query leaves
     * the new cursor empty, which clears the list. Otherwise every record of every active profile
     * is tested in date order, and matching rows are appended to one MatrixCursor that replaces
     * the adapter's cursor at the end. text must not be null, since trim is called on it.
     */
    public void searchSuggestions(String text) {
        // A new cursor per call, handed to the adapter at the end whether or not it has rows.
        MatrixCursor cursor = new MatrixCursor(COLUMNS);

        // Trimming makes " mood " search the same as "mood", and makes a query of only spaces
        // count as empty.
        text = text.trim();
        if (text.length() > 0) {
            List<Profile> profileList = getModel().getProfiles();
            for (Profile profile : profileList) {
                // Inactive profiles and profiles without records contribute no rows.
                if (profile.isActive()) {
                    if (profile.getRecords().size() > 0) {
                        String itemText;
                        // Collections.sort below reorders this very list object that getRecords
                        // returned, and the rows are added in that sorted order.
                        List<Record> allRecords = profile.getRecords();

                        // Newest records first
                        Collections.sort(allRecords, new Comparator<Record>() {
                            // Compares date keys in reverse: a record with key 20 against one with
                            // key 10 gives -1, so the larger key comes first. Equal keys give 0
                            // and keep their relative order, since Collections.sort is stable.
                            @Override
                            public int compare(Record o1, Record o2) {
                                if (o1.getDate().toKey() < o2.getDate().toKey()) {
                                    return 1;
                                } else if (o1.getDate().toKey() > o2.getDate().toKey()) {
                                    return -1;
                                } else {
                                    return 0;
                                }
                            }
                        });

                        // Each record yields at most one row, except mood records, which can yield
                        // one row per stored mood.
                        for (Record record : allRecords) {
                            // Period markers and forecast entries are skipped outright, so no
                            // query ever lists them.
                            if (record.getTrackableItem() == TrackableItem.START_PERIOD
                                    || record.getTrackableItem() == TrackableItem.END_PERIOD
                                    || record.getTrackableItem() == TrackableItem.MIDDLE_PERIOD
                                    || record.getTrackableItem() == TrackableItem.OVULATION_FORECAST
                                    || record.getTrackableItem() == TrackableItem.FERTILITY_FORECAST
                                    || record.getTrackableItem() == TrackableItem.PERIOD_FORECAST
                                    || record.getTrackableItem() == TrackableItem.SEMIFERTILITY_FORECAST) {
                                continue;
                            }
                            // Lowercasing the query here makes the contains tests below
                            // case-insensitive, because labels and values are lowercased before
                            // comparison too; repeating it for each record gives the same result
                            // each time.
                            text = text.toLowerCase();
                            // Symptoms match on either the generic symptom label or the specific
                            // symptom's title, so a query found in the generic label lists every
                            // symptom record.
                            if (record.getTrackableItem().isSymptom()) {
                                boolean goodRecord = false;
                                itemText = getString(R.string.symptom).toLowerCase();
                                if (itemText.contains(text)) {
                                    goodRecord = true;
                                }

                                int trackableItemStringId = SymptomResources.getSymptomTitleRes(record.getTrackableItem());
                                itemText = getString(trackableItemStringId);
                                if (itemText.toLowerCase().contains(text)) {
                                    goodRecord = true;
                                }
                                // The icon stays 0 unless the record matched, and only matched
                                // records reach addRow.
                                int icon = 0;
                                if (goodRecord) {
                                    // Display text joins the generic label and the specific title
                                    // with a colon, for example a label "Symptom" and a title
                                    // "Headache" give "Symptom: Headache".
                                    itemText = getString(R.string.symptom).concat(": ").concat(itemText);
                                    icon = SymptomResources.getSymptomIconRes(record.getTrackableItem());
                                }
                                if (goodRecord) {
                                    long id = record.getId();
                                    String date = record.getDate().toIntString();
                                    cursor.addRow(new Object[]{id, icon, itemText, date, text});
                                }
                            } else if (record.getTrackableItem().equals(TrackableItem.MOOD)) {
                                // Mood records store one or more mood names separated by commas,
                                // and each one is tested on its own.
                                boolean goodRecord = false;
                                itemText = getString(R.string.mood).toLowerCase();
                                if (itemText.contains(text)) {
                                    goodRecord = true;
                                }
                                // The second string value takes precedence; the first is only read
                                // when the second is null.
                                String s = record.getSecondStringValue() != null
                                        ? record.getSecondStringValue() : record.getStringValue();
                                StringTokenizer st = new StringTokenizer(s, ",");
                                while (st.hasMoreTokens()) {
                                    Mood mood = Mood.valueOf(st.nextToken());
                                    // A mood produces a row when its own localized name contains
                                    // the query or when the query already matched the mood label.
                                    // With two stored moods and a query matching the label, two
                                    // rows with the same record id are added.
                                    if (mood != null && (getString(MoodResources.getMoodRes(mood)).toLowerCase()
                                            .contains(text) || goodRecord)) {
                                        itemText = getString(R.string.mood).concat(": ").
                                                concat(getString(MoodResources.getMoodRes(mood)));
                                        // The row uses the day-style icon for that mood, while the
                                        // text uses the mood's name resource.
                                        int icon = MoodResources.getDayMoodRes(mood);
                                        long id = record.getId();
                                        String date = record.getDate().toIntString();
                                        cursor.addRow(new Object[]{id, icon, itemText, date, text});
                                    }
                                }
                            } else if (record.getTrackableItem().equals(TrackableItem.TEMPERATURE)) {
                                boolean goodRecord = false;
                                itemText = getString(R.string.temperature).toLowerCase();
                                if (itemText.contains(text)) {
                                    goodRecord = true;
                                }
                                // The stored value is combined with the temperature unit from user
                                // settings, so matching runs against the formatted text the user
                                // sees, not the raw stored number.
                                Temperature temperature = Temperature.ofKelvin(record.getValue(),
                                        getModel().getUserSettings().getTemperatureUnit());
                                if (temperature.format(true).toLowerCase().contains(text)) {
                                    goodRecord = true;
                                }
                                if (goodRecord) {
                                    itemText = getString(R.string.temperature).concat(": ").
                                            concat(temperature.format(true));
                                    long id = record.getId();
                                    String date = record.getDate().toIntString();
                                    // Temperature, weight and note rows all carry icon 0.
                                    cursor.addRow(new Object[]{id, 0, itemText, date, text});
                                }

                            } else if (record.getTrackableItem().equals(TrackableItem.SEX)) {
                                boolean goodRecord = false;
                                itemText = getString(R.string.sex).toLowerCase();
                                if (itemText.contains(text)) {
                                    goodRecord = true;
                                }

                                // Both parts start empty, so a sex record with neither a condom
                                // answer nor an orgasm count shows only the sex label.
                                String condomText = "";
                                String orgasmText = "";

                                if (record.getSecondStringValue() != null) {
                                    // The second string value holds the condom answer as a YesNo
                                    // name; any value other than YES or NO gives an empty answer
                                    // string, which still adds the condom part with nothing after
                                    // the colon.
                                    YesNo withCondom = YesNo.valueOf(record.getSecondStringValue());
                                    String condomString;
                                    if (withCondom.equals(YesNo.YES)) {
                                        condomString = getString(R.string.yes);
                                    } else if (withCondom.equals(YesNo.NO)) {
                                        condomString = getString(R.string.no);
                                    } else {
                                        condomString = "";
                                    }
                                    // Matches on the condom label or on the localized yes or no
                                    // answer.
                                    if (getString(R.string.sex_condom).toLowerCase().contains(text)
                                            || condomString.toLowerCase().contains(text)) {
                                        goodRecord = true;
                                    }

                                    condomText = ", ".concat(getString(R.string.sex_condom)).concat(": ").concat(condomString);
                                }
                                // A null int value means no orgasm count was stored. Otherwise the
                                // count matches as a digit substring without lowercasing, so the
                                // query "1" matches counts 1, 10 and 21.
                                if (record.getIntNullValue() != null) {
                                    if (getString(R.string.sex_orgasm).toLowerCase().contains(text)
                                            || String.valueOf(record.getIntNullValue()).contains(text)) {
                                        goodRecord = true;
                                    }
                                    orgasmText = ", ".concat(getString(R.string.sex_orgasm)).concat(": ")
                                            .concat(String.valueOf(record.getIntNullValue()));
                                }
                                // The display text is built even when nothing matched, but a row
                                // is only added if goodRecord is set.
                                itemText = getString(R.string.sex).concat(condomText).concat(orgasmText);
                                int icon = CyleviaResourceIds.sex;

                                if (goodRecord) {
                                    long id = record.getId();
                                    String date = record.getDate().toIntString();
                                    cursor.addRow(new Object[]{id, icon, itemText, date, text});
                                }
                            } else if (record.getTrackableItem().equals(TrackableItem.HORMONAL_CONTRACEPTIVE_PILL)) {
                                // The pill kinds in this and the following branches, and
                                // ovulation, match only on their own label and carry no value to
                                // search; each shows its label alone with a fixed day icon.
                                boolean goodRecord = false;
                                itemText = getString(R.string.hormonal_contraceptive_pill).toLowerCase();
                                if (itemText.contains(text)) {
                                    goodRecord = true;
                                }
                                if (goodRecord) {
                                    itemText = getString(R.string.hormonal_contraceptive_pill);
                                    int icon = CyleviaResourceIds.day_hormonal_contraceptive_pill;
                                    long id = record.getId();
                                    String date = record.getDate().toIntString();
                                    cursor.addRow(new Object[]{id, icon, itemText, date, text});
                                }

                            } else if (record.getTrackableItem().equals(TrackableItem.EMERGENCY_CONTRACEPTIVE_PILL)) {
                                boolean goodRecord = false;
                                itemText = getString(R.string.emergency_contraceptive_pill).toLowerCase();
                                if (itemText.contains(text)) {
                                    goodRecord = true;
                                }

                                if (goodRecord) {
                                    itemText = getString(R.string.emergency_contraceptive_pill);
                                    int icon = CyleviaResourceIds.day_emergency_contraceptive_pill;
                                    long id = record.getId();
                                    String date = record.getDate().toIntString();
                                    cursor.addRow(new Object[]{id, icon, itemText, date, text});
                                }

                            } else if (record.getTrackableItem().equals(TrackableItem.MULTIVITAMIN_PILL)) {
                                boolean goodRecord = false;
                                itemText = getString(R.string.multivitamin_pill).toLowerCase();
                                if (itemText.contains(text)) {
                                    goodRecord = true;
                                }

                                if (goodRecord) {
                                    itemText = getString(R.string.multivitamin_pill);
                                    int icon = CyleviaResourceIds.day_multivitamin_pill;
                                    long id = record.getId();
                                    String date = record.getDate().toIntString();
                                    cursor.addRow(new Object[]{id, icon, itemText, date, text});
                                }

                            } else if (record.getTrackableItem().equals(TrackableItem.PILL)) {
                                boolean goodRecord = false;
                                itemText = getString(R.string.pill).toLowerCase();
                                if (itemText.contains(text)) {
                                    goodRecord = true;
                                }

                                if (goodRecord) {
                                    itemText = getString(R.string.pill);
                                    int icon = CyleviaResourceIds.day_pill;
                                    long id = record.getId();
                                    String date = record.getDate().toIntString();
                                    cursor.addRow(new Object[]{id, icon, itemText, date, text});
                                }

                            } else if (record.getTrackableItem().equals(TrackableItem.ANTI_DEPRESSANT_PILL)) {
                                boolean goodRecord = false;
                                itemText = getString(R.string.anti_depressant_pill).toLowerCase();
                                if (itemText.contains(text)) {
                                    goodRecord = true;
                                }

                                if (goodRecord) {
                                    itemText = getString(R.string.anti_depressant_pill);
                                    int icon = CyleviaResourceIds.day_anti_depressant_pill;
                                    long id = record.getId();
                                    String date = record.getDate().toIntString();
                                    cursor.addRow(new Object[]{id, icon, itemText, date, text});
                                }

                            } else if (record.getTrackableItem().equals(TrackableItem.ANTI_INFLAMMATORY_PILL)) {
                                boolean goodRecord = false;
                                itemText = getString(R.string.anti_inflammatory_pill).toLowerCase();
                                if (itemText.contains(text)) {
                                    goodRecord = true;
                                }

                                if (goodRecord) {
                                    itemText = getString(R.string.anti_inflammatory_pill);
                                    int icon = CyleviaResourceIds.day_anti_inflammatory_pill;
                                    long id = record.getId();
                                    String date = record.getDate().toIntString();
                                    cursor.addRow(new Object[]{id, icon, itemText, date, text});
                                }

                            } else if (record.getTrackableItem().equals(TrackableItem.ANTIBIOTICS_PILL)) {
                                boolean goodRecord = false;
                                itemText = getString(R.string.antibiotics_pill).toLowerCase();
                                if (itemText.contains(text)) {
                                    goodRecord = true;
                                }

                                if (goodRecord) {
                                    itemText = getString(R.string.antibiotics_pill);
                                    int icon = CyleviaResourceIds.day_antibiotics_pill;
                                    long id = record.getId();
                                    String date = record.getDate().toIntString();
                                    cursor.addRow(new Object[]{id, icon, itemText, date, text});
                                }

                            } else if (record.getTrackableItem().equals(TrackableItem.SLEEPING_PILL)) {
                                boolean goodRecord = false;
                                itemText = getString(R.string.sleeping_pill).toLowerCase();
                                if (itemText.contains(text)) {
                                    goodRecord = true;
                                }

                                if (goodRecord) {
                                    itemText = getString(R.string.sleeping_pill);
                                    int icon = CyleviaResourceIds.day_sleeping_pill;
                                    long id = record.getId();
                                    String date = record.getDate().toIntString();
                                    cursor.addRow(new Object[]{id, icon, itemText, date, text});
                                }

                            } else if (record.getTrackableItem().equals(TrackableItem.WEIGHT)) {
                                boolean goodRecord = false;
                                itemText = getString(R.string.weight).toLowerCase();
                                if (itemText.contains(text)) {
                                    goodRecord = true;
                                }
                                // The weight is built from the stored value and the weight unit in
                                // user settings; its formatted text, produced with this formatter,
                                // serves both for matching and for the row text.
                                WeightUnitFormatter fmt = new WeightUnitFormatter(this);
                                Weight weight = Weight.of(record.getValue(),
                                        getModel().getUserSettings().getWeightUnit());
                                if (weight.format(fmt).toLowerCase().contains(text)) {
                                    goodRecord = true;
                                }
                                if (goodRecord) {
                                    itemText = getString(R.string.weight).concat(": ").
                                            concat(weight.format(fmt));
                                    long id = record.getId();
                                    String date = record.getDate().toIntString();
                                    cursor.addRow(new Object[]{id, 0, itemText, date, text});
                                }

                            } else if (record.getTrackableItem().equals(TrackableItem.NOTE)) {
                                boolean goodRecord = false;
                                itemText = getString(R.string.note).toLowerCase();
                                if (itemText.contains(text)) {
                                    goodRecord = true;
                                }
                                // The whole note text is searched, so any substring of the note
                                // finds it; a null note text would throw here.
                                if (record.getStringValue().toLowerCase().contains(text)) {
                                    goodRecord = true;
                                }
                                if (goodRecord) {
                                    itemText = getString(R.string.note).concat(": ").
                                            concat(record.getStringValue());
                                    long id = record.getId();
                                    String date = record.getDate().toIntString();
                                    cursor.addRow(new Object[]{id, 0, itemText, date, text});
                                }
                            } else if (record.getTrackableItem().equals(TrackableItem.OVULATION)) {
                                boolean goodRecord = false;
                                itemText = getString(R.string.ovulation).toLowerCase();
                                if (itemText.contains(text)) {
                                    goodRecord = true;
                                }

                                if (goodRecord) {
                                    itemText = getString(R.string.ovulation);
                                    int icon = CyleviaResourceIds.day_manual_ovulation;
                                    long id = record.getId();
                                    String date = record.getDate().toIntString();
                                    cursor.addRow(new Object[]{id, icon, itemText, date, text});
                                }

                            } else if (record.getTrackableItem().equals(TrackableItem.OVULATION_TEST)) {
                                boolean goodRecord = false;
                                itemText = getString(R.string.ovulation_test).toLowerCase();
                                if (itemText.contains(text)) {
                                    goodRecord = true;
                                }
                                // The stored string names the test result; its localized text is
                                // matched and then shown after the label, and the day icon also
                                // depends on the result.
                                TestResult result = TestResult.valueOf(record.getStringValue());
                                itemText = getString(OvulationTestResources.getStringId(result));
                                if (itemText.toLowerCase().contains(text)) {
                                    goodRecord = true;
                                }
                                if (goodRecord) {
                                    itemText = getString(R.string.ovulation_test).concat(": ").
                                            concat(itemText);
                                    int icon = OvulationTestResources.getDayOvulationTestRes(result);
                                    long id = record.getId();
                                    String date = record.getDate().toIntString();
                                    cursor.addRow(new Object[]{id, icon, itemText, date, text});
                                }

                            } else if (record.getTrackableItem().equals(TrackableItem.PREGNANCY_TEST)) {
                                boolean goodRecord = false;
                                itemText = getString(R.string.pregnancy_test).toLowerCase();
                                if (itemText.contains(text)) {
                                    goodRecord = true;
                                }
                                // Same pattern as the ovulation test: the stored string names the
                                // result, whose localized text is matched, shown after the label
                                // and used to choose the day icon.
                                PregnancyTestResult result = PregnancyTestResult.valueOf(record.getStringValue());
                                itemText = getString(PregnancyTestResources.getStringId(result));
                                if (itemText.toLowerCase().contains(text)) {
                                    goodRecord = true;
                                }
                                if (goodRecord) {
                                    itemText = getString(R.string.pregnancy_test).concat(": ").
                                            concat(itemText);
                                    int icon = PregnancyTestResources.getDayPregnancyTestRes(result);
                                    long id = record.getId();
                                    String date = record.getDate().toIntString();
                                    cursor.addRow(new Object[]{id, icon, itemText, date, text});
                                }

                            } else if (record.getTrackableItem().equals(TrackableItem.BLOOD_PRESSURE)) {
                                // Blood pressure matches only on its label. The three stored
                                // numbers are formatted through BloodPressureValues only for rows that are
                                // shown.
                                boolean goodRecord = false;
                                itemText = getString(R.string.blood_pressure).toLowerCase();
                                if (itemText.contains(text)) {
                                    goodRecord = true;
                                }
                                if (goodRecord) {
                                    BloodPressureValues pd = new BloodPressureValues(record.getIntValue(), record.getIntValue2(),
                                            record.getIntValue3());
                                    itemText = getString(R.string.blood_pressure).concat(": ").
                                            concat(pd.format());
                                    int icon = CyleviaResourceIds.day_blood_pressure;
                                    long id = record.getId();
                                    String date = record.getDate().toIntString();
                                    cursor.addRow(new Object[]{id, icon, itemText, date, text});
                                }
                            }
                        }
                    }
                }
            }
        }
        // Swapping the cursor refreshes the list in one step; CursorAdapter.changeCursor also
        // closes the previous cursor, so rows from the old query cannot be read afterward.
        suggestionAdapter.changeCursor(cursor);
    }

    /**
     * Configures the toolbar search field, so it needs a menu already inflated with the
     * action_search item.
     */
    public void setupSearchView(Menu menu) {
        SearchManager searchManager =
                (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.action_search));
        // An unbounded maximum width lets the field take the full toolbar width, and turning off
        // iconified-by-default keeps it expanded as a text field from the start.
        searchView.setMaxWidth(Integer.MAX_VALUE);
        searchView.setIconifiedByDefault(false);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            // Every keystroke reruns the full scan over all records; returning true marks the
            // change as handled.
            @Override
            public boolean onQueryTextChange(String s) {
                searchSuggestions(s);
                Log.d("setOnSuggestionListener", "onQueryTextChange: " + s);
                return true;
            }

            @Override
            public boolean onQueryTextSubmit(String s) {
                Log.d("setOnSuggestionListener", "onQueryTextSubmit: " + s);
                return false;
            }
        });
        // Focus is requested right away, while opening the keyboard is posted to the view's queue
        // so it runs only after this setup has finished.
        searchView.requestFocus();
        searchView.post(new Runnable() {
            @Override
            public void run() {
                showSoftInput();
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_view);

        listView = (ListView) findViewById(R.id.search_list_view);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        // The up arrow's press reaches onSupportNavigateUp, which hides the keyboard and finishes.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        suggestionAdapter = new SearchCursorAdapter(this, null, 0);
        listView.setAdapter(suggestionAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // CursorAdapter.getItem returns the adapter's cursor moved to the tapped row, so
                // the column read next belongs to that row.
                MatrixCursor cursor =
                        (MatrixCursor) suggestionAdapter.getItem(position);
                Intent intent = new Intent(Screen.CALENDAR_DAY.actionName(getApplicationContext()));
                // Column 3 holds the text from toIntString; MatrixCursor.getInt parses a stored
                // string as an integer, so the extra carries the date as a number.
                intent.putExtra("date", cursor.getInt(3));
                startActivity(intent);
                hideKeyboard();
                // Finishing here removes the search screen, so going back from the calendar day
                // does not return to it.
                finish();

            }
        });
    }

    /**
     * The menu is inflated before setupSearchView runs, because that method looks up the search
     * item in it; returning true displays the menu.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(MenuIds.search_menu, menu);

        setupSearchView(menu);
        return true;
    }
}
