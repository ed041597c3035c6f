/*
 * Checks every kind of day entry end to end: it is entered in its editor, read back from the model
 * through AppDriver.model(), looked for in the calendar cell and the day screen strip, then taken
 * away. Each test builds a DayDriver on today from a fresh first run; edit opens the day screen
 * and the row's editor, and save, remove or cancel go back through the day screen to the calendar,
 * so the next cell() or strip() reads the updated views. Taps whose place matters go through touch
 * or touchAt, which dispatch a real touch and need the view drawn in sight. The height test alone
 * runs in the first-run wizard instead.
 */
package com.dorsanex;

import static com.dorsanex.DayDriver.find;
import static com.dorsanex.AppDriver.model;
import static com.dorsanex.DayDriver.shows;
import static com.dorsanex.DayDriver.touch;
import static com.dorsanex.DayDriver.touchAt;
import static com.dorsanex.DayDriver.value;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import com.dorsanex.icons.MoodResources;
import com.dorsanex.icons.PillResources;
import com.dorsanex.icons.SymptomResources;
import com.dorsanex.info.WeightUnitFormatter;
import com.dorsanex.model2.ItemHolder;
import com.dorsanex.model2.Mood;
import com.dorsanex.model2.SimpleDate;
import com.dorsanex.model2.TrackableItem;
import com.dorsanex.model2.YesNo;
import com.dorsanex.storage.PreferenceStore;
import com.prisalor.netaccount.NetAccountClient;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/**
 * Group C, free edition: from the calendar, today's screen and each row's editor; every entry is
 * saved, read back as the calendar and the day screen show it, and removed. (A phone of today's
 * size: on Robolectric's default small screen a calendar cell has no room for its icons.)
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class DayJobsTest {

    /**
     * Every entry in these tests is made on this day.
     */
    private final SimpleDate today = SimpleDate.now();

    @Test
    public void noteIsSavedShownAndRemoved() {
        DayDriver days = new DayDriver(AppDriver.firstRun(), today);
        // edit takes either a view id or a string resource; the note row is reached by its
        // button's id.
        ActivityController<NoteActivity> editor = days.edit(R.id.note_button);
        ((EditText) editor.get().findViewById(R.id.note_edittext)).setText("Dentist at ten");
        days.save(editor);
        assertEquals("Dentist at ten", model().getNote(today));
        // shows matches a drawable either by the bitmap from the app's cache or by the resource it
        // was created from.
        assertTrue(shows(days.cell(), CyleviaResourceIds.calendar_note));
        assertTrue(AppDriver.texts(days.seen()).contains("Dentist at ten"));

        // The note is opened again and removed with the editor's remove action, after a
        // confirmation.
        days.remove(days.edit(R.id.note_button));
        assertFalse(model().hasNote(today));
        assertFalse(shows(days.cell(), CyleviaResourceIds.calendar_note));
    }

    @Test
    public void symptomsAreSavedWithTheirLevelShownAndCleared() {
        DayDriver days = new DayDriver(AppDriver.firstRun(), today);
        ActivityController<SymptomsActivity> editor = days.edit(R.string.symptoms);
        // The search chip, then a part of the name: the list holds that symptom alone.
        assertFalse("no search box before the search chip", editor.get().findViewById(R.id.symptom_search_text).isShown());
        AppDriver.tap(editor.get(), R.string.search);
        TextView chip = (TextView) AppDriver.find(editor.get(), R.string.search);
        // The chosen chip's text colour must differ from the first solid colour drawn behind it.
        assertTrue("the chosen chip's label stands out", chip.getCurrentTextColor() != backdrop(chip));
        ((EditText) editor.get().findViewById(R.id.symptom_search_text)).setText("acne");
        AppDriver.idle();
        ListView list = find(editor.get().findViewById(R.id.symptom_list_view), ListView.class, null);
        // Exactly one symptom matches "acne".
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(TrackableItem.SYMPTOM_ACNE, list.getAdapter().getItem(0));
        // A real touch in the middle of the intensity circles; the saved level reads 2 below.
        touch(editor.get(), list.getChildAt(0).findViewById(R.id.symptom_list_item_intensityview));
        days.save(editor);
        assertEquals(2, model().getRecordValue(today, TrackableItem.SYMPTOM_ACNE));
        // The same icon lookup is used for the calendar cell and the day strip.
        int icon = SymptomResources.getCalendarSymptomIconRes(TrackableItem.SYMPTOM_ACNE);
        assertTrue(shows(days.cell(), icon));
        assertTrue(shows(days.strip(), icon));

        // The recent chip lists what was recorded lately. The screen offers no removal: a tap on
        // the filled middle circle lowers the level to 1, one on the first circle to none.
        editor = days.edit(R.string.symptoms);
        AppDriver.tap(editor.get(), R.string.last_3_months);
        list = find(editor.get().findViewById(R.id.symptom_list_view), ListView.class, null);
        // Only the symptom recorded above is recent.
        assertEquals(1, list.getAdapter().getCount());
        View level = list.getChildAt(0).findViewById(R.id.symptom_list_item_intensityview);
        touch(editor.get(), level);
        // 0.1f puts the finger a tenth of the way across the view, on the first circle.
        touchAt(editor.get(), level, 0.1f);
        days.save(editor);
        // With its level at none, the symptom no longer counts for the day.
        assertFalse(model().hasSymptoms(today));
        assertFalse(shows(days.cell(), icon));
    }

    /**
     * With the assistant on (a subscribed account), the Home symptom card opens today's
     * symptoms from the assistant; what is saved there shows on the calendar and the day screen.
     */
    @Test
    public void symptomsFromTheAssistantAreSavedShownAndCleared() throws Exception {
        // The account and its subscription exist on the (stand-in) account server.
        NetAccountClient server = NetAccountClient.getInstance();
        // The account exists before the app starts, so the sign-in below can succeed.
        server.register(AppDriver.app(), "anna@mail.example", "secret77");
        // Switches the subscription on for the test; the finally block switches it off so later
        // tests run without one.
        NetAccountClient.setSubscriptionForTest(true, false);
        try {
            DayDriver days = new DayDriver(AppDriver.firstRun(), today);
            // Settings -> Account: the user signs in.
            AppDriver.showTab(days.main.get(), 4);
            AppDriver.tap(days.main.get(), R.string.account_title);
            ActivityController<AccountMainActivity> account = AppDriver.next(days.main.get());
            ((EditText) account.get().findViewById(R.id.login_email)).setText("anna@mail.example");
            ((EditText) account.get().findViewById(R.id.login_password)).setText("secret77");
            AppDriver.tap(account.get(), R.id.login_button, 0);
            // Lets the sign-in finish before its result is read from the preferences.
            AppDriver.settle();
            assertTrue(new PreferenceStore(AppDriver.app()).isLoggedIn());
            account.get().onBackPressed();
            // Brings the main screen back to the front.
            AppDriver.front(days.main);
            // The period began today.
            ActivityController<CalendarDayActivity> day = AppDriver.openDay(days.main.get(), today);
            // A period start today gives today a cycle phase for the card to show.
            AppDriver.tap(day.get(), R.string.start_period);
            AppDriver.back(day.get(), days.main);

            // Home: the assistant is switched on; the server confirms the subscription.
            ViewGroup assistant = home(days.main);
            find(assistant, Switch.class, null).performClick();
            // Lets the subscription check finish before the card is used.
            AppDriver.settle();
            // The symptom card (the third) lists today's phase; a tap opens today's symptoms.
            DayDriver.clickable(assistant.getChildAt(2)).performClick();
            AppDriver.idle();
            ActivityController<SymptomsPlusActivity> editor = AppDriver.next(days.main.get());
            ListView list = find(editor.get().findViewById(R.id.symptom_list_view), ListView.class, null);
            // The symptom is read from the list's second row rather than named, so the test
            // follows whatever the list offers.
            TrackableItem symptom = ((ItemHolder) list.getAdapter().getItem(1)).getOwner();
            touch(editor.get(), list.getChildAt(1).findViewById(R.id.symptom_list_item_intensityview));
            // This editor was opened from Home, so it is saved from its menu and the main screen
            // brought back directly.
            AppDriver.menu(editor.get(), R.id.action_save_parameter);
            AppDriver.front(days.main);
            // A middle tap gives level 2 here too.
            assertEquals(2, model().getRecordValue(today, symptom));
            assertTrue(shows(days.cell(), SymptomResources.getCalendarSymptomIconRes(symptom)));
            assertTrue(shows(days.strip(), SymptomResources.getCalendarSymptomIconRes(symptom)));

            // From the card again, the level is taken down to none.
            DayDriver.clickable(home(days.main).getChildAt(2)).performClick();
            AppDriver.idle();
            editor = AppDriver.next(days.main.get());
            list = find(editor.get().findViewById(R.id.symptom_list_view), ListView.class, null);
            // Reopened from the card, the same symptom sits in the same row.
            assertEquals(symptom, ((ItemHolder) list.getAdapter().getItem(1)).getOwner());
            View level = list.getChildAt(1).findViewById(R.id.symptom_list_item_intensityview);
            touch(editor.get(), level);
            touchAt(editor.get(), level, 0.1f);
            AppDriver.menu(editor.get(), R.id.action_save_parameter);
            AppDriver.front(days.main);
            // Taking the level to none clears the record itself.
            assertFalse(model().isRecordEnabled(today, symptom));
            assertFalse(shows(days.cell(), SymptomResources.getCalendarSymptomIconRes(symptom)));
        } finally {
            // Runs even when an assertion fails, so the subscription never leaks into other tests.
            NetAccountClient.setSubscriptionForTest(false, false);
        }
    }

    /** The colour a view is drawn on: the first solid background behind it. */
    private static int backdrop(View view) {
        // Walks from the view up through its parents and returns the first ColorDrawable
        // background whose alpha is above zero.
        for (View v = view; ; v = (View) v.getParent()) {
            if (v.getBackground() instanceof ColorDrawable && Color.alpha(((ColorDrawable) v.getBackground()).getColor()) > 0) {
                return ((ColorDrawable) v.getBackground()).getColor();
            }
        }
    }

    private static ViewGroup home(ActivityController<MainMDActivity> main) {
        AppDriver.showTab(main.get(), 0);
        // The assistant's layout on Home: a Switch and its cards, the third being the symptom
        // card.
        return main.get().findViewById(R.id.ia_layout);
    }

    /** Whether the list's row at the position shows its check mark. */
    private static boolean ticked(ListView list, int position, int check) {
        // Builds the row anew from the adapter, so the result reflects the adapter's current state
        // rather than a row drawn earlier.
        ImageView mark = list.getAdapter().getView(position, null, list).findViewById(check);
        // Ticked means the mark is visible and has a drawable; a hidden or empty mark reads as
        // unticked.
        return mark.getVisibility() == View.VISIBLE && mark.getDrawable() != null;
    }

    @Test
    public void moodsAreSavedShownAndRemoved() {
        DayDriver days = new DayDriver(AppDriver.firstRun(), today);
        ActivityController<MoodsActivity> editor = days.edit(R.string.mood);
        ListView list = editor.get().findViewById(R.id.mood_list_view);
        // The list's first mood is the one chosen.
        Mood mood = (Mood) list.getAdapter().getItem(0);
        AppDriver.tapItem(editor.get(), mood);
        assertTrue(ticked(list, 0, R.id.mood_list_item_checkmark));
        assertFalse("an unchosen mood shows a check mark", ticked(list, 1, R.id.mood_list_item_checkmark));
        days.save(editor);
        // Exactly that one mood is saved.
        assertEquals(Collections.singleton(mood), model().getMoods(today));
        // The calendar and the day screen use different images for the same mood.
        assertTrue(shows(days.cell(), MoodResources.getCalendarMoodRes(mood)));
        assertTrue(shows(days.strip(), MoodResources.getDayMoodRes(mood)));

        // The screen offers no removal: unticking the mood and saving leaves the day without one.
        editor = days.edit(R.string.mood);
        // A second tap on the same mood unticks it.
        AppDriver.tapItem(editor.get(), mood);
        days.save(editor);
        assertFalse(model().hasMood(today));
        assertFalse(shows(days.cell(), MoodResources.getCalendarMoodRes(mood)));
    }

    @Test
    public void temperatureIsSavedShownAndRemoved() {
        DayDriver days = new DayDriver(AppDriver.firstRun(), today);
        ActivityController<TemperatureActivity> editor = days.edit(R.string.bmt);
        // The value the editor opens with; the steps below are added to it.
        float start = value(editor.get().findViewById(R.id.temperature_editview));
        AppDriver.tap(editor.get(), R.id.temperature_plus01, 0);
        AppDriver.tap(editor.get(), R.id.temperature_plus01, 0);
        // Two steps of 0.1 and one of 1 add up to 1.2.
        AppDriver.tap(editor.get(), R.id.temperature_plus1, 0);
        days.save(editor);
        assertEquals(start + 1.2f, model().getTemperatureValue(today).getValue(), 0.01f);
        // The text form the calendar and the day screen are expected to show.
        String shown = model().getTemperatureValue(today).format(true);
        assertTrue(days.cellTexts().contains(shown));
        assertTrue(AppDriver.texts(days.seen()).contains(shown));

        days.remove(days.edit(R.string.bmt));
        assertFalse(model().hasTemperature(today));
        assertFalse(days.cellTexts().contains(shown));
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void weightIsSavedShownAndRemoved() {
        DayDriver days = new DayDriver(AppDriver.firstRun(), today);
        ActivityController<WeightActivity> editor = days.edit(R.string.weight);
        float start = value(editor.get().findViewById(R.id.major_weight_editview));
        AppDriver.tap(editor.get(), R.id.weight_plus1, 0);
        days.save(editor);
        assertEquals(start + 1, model().getWeightValue(today).getValue(), 0.01f);
        // The weight as text in the unit the formatter uses, as the cell and the day screen show
        // it.
        String shown = model().getWeightValue(today).format(new WeightUnitFormatter(AppDriver.app()));
        assertTrue(days.cellTexts().contains(shown));
        assertTrue(AppDriver.texts(days.seen()).contains(shown));

        days.remove(days.edit(R.string.weight));
        assertFalse(model().hasWeight(today));
        assertFalse(days.cellTexts().contains(shown));

        // In stones the pounds have a picker of their own, in sight with both units.
        editor = days.edit(R.string.weight);
        // In stones the minor picker holds pounds.
        AppDriver.tap(editor.get(), R.id.stone_radiobutton, 0);
        View pounds = editor.get().findViewById(R.id.minor_weight_editview);
        float pound = value(pounds);
        // A real touch on the pounds picker's minus button, which must be in sight.
        touch(editor.get(), find(pounds, Button.class, "-"));
        // One tap takes exactly one pound off.
        assertEquals(pound - 1, value(pounds), 0);
        AppDriver.assertOnScreen(editor.get(), R.id.major_weightscale_textview, R.id.minor_weightscale_textview);
    }

    /** The height is a personal field, set in the first run's personal data step. */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void heightIsSetInTheFirstRunKeptAndCleared() {
        ActivityController<FirstRunActivity> wizard = AppDriver.wizard();
        FirstRunActivity w = wizard.get();
        // The wizard's height button shows the current height, or not_set.
        TextView heightButton = w.findViewById(R.id.subscription_height);
        ActivityController<HeightActivity> height = editHeight(wizard);
        float start = value(height.get().findViewById(R.id.major_height_editview));
        // press uses performClick, so the button need not be in sight.
        DayDriver.press(height.get().findViewById(R.id.major_height_editview), "+");
        AppDriver.menu(height.get(), R.id.action_set);
        AppDriver.back(height.get(), wizard);
        // (int) start + 1 is added first as a number: a start of 170 reads "171 cm".
        assertEquals((int) start + 1 + " cm", heightButton.getText().toString());

        height = editHeight(wizard);
        // In inches the feet and the inches each have a picker, in sight with their units.
        AppDriver.tap(height.get(), R.id.inch_radiobutton, 0);
        View inches = height.get().findViewById(R.id.minor_height_editview);
        touch(height.get(), find(inches, Button.class, "+"));
        AppDriver.assertOnScreen(height.get(), R.id.major_heightscale_textview, R.id.minor_heightscale_textview);
        // Deleting clears the height, whatever was picked in inches.
        AppDriver.menu(height.get(), R.id.action_delete);
        AppDriver.back(height.get(), wizard);
        assertEquals(w.getString(R.string.not_set), heightButton.getText().toString());

        height = editHeight(wizard);
        DayDriver.press(height.get().findViewById(R.id.major_height_editview), "+");
        AppDriver.menu(height.get(), R.id.action_set);
        AppDriver.back(height.get(), wizard);
        // Going on to the next step stores the height in the settings.
        AppDriver.tap(w, R.string.lbl_next);
        AppDriver.next(w);
        assertEquals(start + 1, model().getSettings().getUserHeight(), 0.001f);
    }

    private static ActivityController<HeightActivity> editHeight(ActivityController<FirstRunActivity> wizard) {
        AppDriver.tap(wizard.get(), R.id.subscription_height, 0);
        return AppDriver.next(wizard.get());
    }

    @Test
    public void intercourseIsSavedShownAndRemoved() {
        DayDriver days = new DayDriver(AppDriver.firstRun(), today);
        ActivityController<SexActivity> editor = days.edit(R.string.sex);
        // The condom question is offered once it is switched on under "More".
        assertFalse(editor.get().findViewById(R.id.condom_layout).isShown());
        AppDriver.tap(editor.get(), R.id.button_sex_more, 0);
        ActivityController<ShowHideSettingActivity> more = AppDriver.next(editor.get());
        AppDriver.tap(more.get(), R.id.sex_condom_checkbox, 0);
        AppDriver.menu(more.get(), R.id.action_save);
        // Back in the editor, which now offers the condom question.
        AppDriver.back(more.get(), editor);
        AppDriver.tap(editor.get(), R.id.condom_yes_checkbox, 0);
        // Sliders: one orgasm (the first step is "no"), two masturbations.
        ((SeekBar) editor.get().findViewById(R.id.orgasm_seek_bar)).setProgress(2);
        ((SeekBar) editor.get().findViewById(R.id.masturbation_seek_bar)).setProgress(2);
        AppDriver.assertOnScreen(editor.get(), R.id.orgasm_textview, R.id.orgasm_count_textview,
                R.id.masturbation_textview, R.id.masturbation_count_textview);
        days.save(editor);
        // The count starts at 1 with no tap on its picker.
        assertEquals(1, model().getSexCount(today));
        assertEquals(YesNo.YES, model().getSexType(today));
        // The orgasm count is a nullable Integer, compared boxed.
        assertEquals(Integer.valueOf(1), model().getOrgasmCount(today));
        assertEquals(2, model().getMasturbationCount(today));
        View cell = days.cell();
        // The cell shows what fits (intercourse, condom) and dots for the rest; the day shows all.
        assertTrue(shows(cell, CyleviaResourceIds.calendar_sex) && shows(cell, CyleviaResourceIds.calendar_condom)
                && shows(cell, CyleviaResourceIds.calendar_dots));
        View strip = days.strip();
        // The day strip has room for all four icons.
        assertTrue(shows(strip, CyleviaResourceIds.day_sex_p) && shows(strip, CyleviaResourceIds.day_condom)
                && shows(strip, CyleviaResourceIds.day_orgasm) && shows(strip, CyleviaResourceIds.day_masturbation));

        days.remove(days.edit(R.string.sex));
        assertFalse(model().hasSex(today));
        assertFalse(shows(days.cell(), CyleviaResourceIds.calendar_sex));
    }

    /** An editor left with Up keeps the day as it was; one saved emptied removes the entry. */
    @Test
    public void cancelledEditsChangeNothingAndEmptiedOnesRemove() {
        DayDriver days = new DayDriver(AppDriver.firstRun(), today);
        ActivityController<TemperatureActivity> temperature = days.edit(R.string.bmt);
        AppDriver.tap(temperature.get(), R.id.temperature_plus1, 0);
        // Up leaves the editor without saving the +1.
        days.cancel(temperature);
        assertFalse(model().hasTemperature(today));

        ActivityController<NoteActivity> note = days.edit(R.id.note_button);
        ((EditText) note.get().findViewById(R.id.note_edittext)).setText("Call mum");
        days.save(note);
        note = days.edit(R.id.note_button);
        ((EditText) note.get().findViewById(R.id.note_edittext)).setText("");
        // Saving an emptied note removes it.
        days.save(note);
        assertFalse(model().hasNote(today));

        // Intercourse with the count taken down to none and nothing else given is no entry.
        ActivityController<SexActivity> sex = days.edit(R.string.sex);
        // Saving the editor untouched stores one intercourse, the count's starting value.
        days.save(sex);
        assertEquals(1, model().getSexCount(today));
        sex = days.edit(R.string.sex);
        // Taking the count to 0 with nothing else given saves no entry.
        DayDriver.press(sex.get().findViewById(R.id.sex_count_editview), "-");
        days.save(sex);
        assertFalse(model().hasSex(today));
        assertFalse(shows(days.cell(), CyleviaResourceIds.calendar_sex));
    }

    /** The temperature is entered in the unit chosen on the screen and kept as that temperature. */
    @Test
    public void temperatureInTheOtherUnitIsConvertedWhenSaved() {
        DayDriver days = new DayDriver(AppDriver.firstRun(), today);
        ActivityController<TemperatureActivity> editor = days.edit(R.string.bmt);
        // The value shown on opening, treated as Fahrenheit in the check below.
        float fahrenheit = value(editor.get().findViewById(R.id.temperature_editview));
        AppDriver.tap(editor.get(), R.id.celsius_radiobutton, 0);
        float celsius = value(editor.get().findViewById(R.id.temperature_editview));
        // For example, 98.6 °F: (98.6 - 32) × 5 / 9 = 37.0 °C.
        assertEquals((fahrenheit - 32) * 5 / 9, celsius, 0.01f);
        AppDriver.tap(editor.get(), R.id.temperature_plus01, 0);
        days.save(editor);
        // Kelvin is Celsius plus 273.15: 37.1 °C is 310.25 K.
        assertEquals(celsius + 0.1f + 273.15f, model().getTemperatureValue(today).getKelvin(), 0.01f);
    }

    @Test
    public void pillsAreTickedShownAndUnticked() {
        DayDriver days = new DayDriver(AppDriver.firstRun(), today);
        ActivityController<PillActivity> editor = days.edit(R.string.pill);
        ListView list = editor.get().findViewById(R.id.pill_list_view);
        // The list's first pill is the one ticked.
        TrackableItem pill = (TrackableItem) list.getAdapter().getItem(0);
        AppDriver.tapItem(editor.get(), pill);
        assertTrue(ticked(list, 0, R.id.pill_list_item_checkmark));
        assertFalse("an unchosen pill shows a check mark", ticked(list, 1, R.id.pill_list_item_checkmark));
        // Each pill on the list reads a name of its own.
        Set<String> names = new HashSet<>();
        for (int i = 0; i < list.getCount(); i++) {
            // The texts of each row built anew from the adapter; equal names collapse in the set.
            names.add(AppDriver.texts(list.getAdapter().getView(i, null, list)));
        }
        assertEquals("two pills read the same name", list.getCount(), names.size());
        days.save(editor);
        // Exactly that one pill is saved.
        assertEquals(Collections.singleton(pill), model().getPills(today));
        assertTrue(shows(days.cell(), PillResources.getCalendarPillRes(pill)));
        assertTrue(shows(days.strip(), PillResources.getDayPillRes(pill)));

        // The screen offers no removal: the pill is unticked and that is saved.
        editor = days.edit(R.string.pill);
        // A second tap on the same pill unticks it.
        AppDriver.tapItem(editor.get(), pill);
        days.save(editor);
        assertFalse(model().hasPills(today));
        assertFalse(shows(days.cell(), PillResources.getCalendarPillRes(pill)));
    }
}
