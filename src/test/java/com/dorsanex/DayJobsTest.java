package com.dorsanex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Switch;

import com.google.android.material.tabs.TabLayout;

import com.dorsanex.icons.MoodResources;
import com.dorsanex.icons.PillResources;
import com.dorsanex.icons.SymptomResources;
import com.dorsanex.model.CalendarModel;
import com.dorsanex.model2.AccountType;
import com.dorsanex.model2.ItemHolder;
import com.dorsanex.model2.Mood;
import com.dorsanex.model2.SimpleDate;
import com.dorsanex.model2.TrackableItem;
import com.dorsanex.model2.YesNo;
import com.dorsanex.storage.PreferenceStore;
import com.prisalor.netaccount.NetAccountClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * Group C (free edition): from the calendar, today's screen and each row's editor; every entry is
 * saved, read back as the day screen and the calendar show it, and removed.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class DayJobsTest {

    private final SimpleDate today = SimpleDate.now();

    @Test
    public void temperatureIsSavedShownAndRemoved() {
        ActivityController<MainMDActivity> main = AppDriver.firstRun();
        ActivityController<TemperatureActivity> editor = edit(main, R.string.bmt);
        AppDriver.tap(editor.get(), R.id.temperature_plus01, 0);
        AppDriver.tap(editor.get(), R.id.temperature_plus01, 0);
        AppDriver.tap(editor.get(), R.id.temperature_plus01, 0);
        save(editor, main);
        String shown = model().getTemperatureValue(today).format(true);
        assertTrue(cellTexts(main).contains(shown));
        assertTrue(AppDriver.texts(seen(main)).contains(shown));

        remove(edit(main, R.string.bmt), main);
        assertFalse(model().hasTemperature(today));
        assertFalse(cellTexts(main).contains(shown));
    }

    @Test
    public void weightIsSavedShownAndRemoved() {
        ActivityController<MainMDActivity> main = AppDriver.firstRun();
        ActivityController<WeightActivity> editor = edit(main, R.string.weight);
        AppDriver.tap(editor.get(), R.id.weight_plus1, 0);
        save(editor, main);
        String shown = model().getWeightValue(today).format(new com.dorsanex.info.WeightUnitFormatter(AppDriver.app()));
        assertTrue(cellTexts(main).contains(shown));
        assertTrue(AppDriver.texts(seen(main)).contains(shown));

        remove(edit(main, R.string.weight), main);
        assertFalse(model().hasWeight(today));
        assertFalse(cellTexts(main).contains(shown));
    }

    @Test
    public void noteIsSavedShownAndRemoved() {
        ActivityController<MainMDActivity> main = AppDriver.firstRun();
        ActivityController<NoteActivity> editor = edit(main, R.id.note_button);
        ((EditText) editor.get().findViewById(R.id.note_edittext)).setText("Dentist at ten");
        save(editor, main);
        assertTrue(shows(cell(main), CyleviaResourceIds.calendar_note));
        assertTrue(AppDriver.texts(seen(main)).contains("Dentist at ten"));

        remove(edit(main, R.id.note_button), main);
        assertFalse(model().hasNote(today));
        assertFalse(shows(cell(main), CyleviaResourceIds.calendar_note));
    }

    @Test
    public void moodsAreSavedShownAndRemoved() {
        ActivityController<MainMDActivity> main = AppDriver.firstRun();
        ActivityController<MoodsActivity> editor = edit(main, R.string.mood);
        ListView list = editor.get().findViewById(R.id.mood_list_view);
        Mood mood = (Mood) list.getAdapter().getItem(0);
        shadowOf(list).performItemClick(0);
        save(editor, main);
        assertEquals(java.util.Collections.singleton(mood), model().getMoods(today));
        assertTrue(shows(cell(main), MoodResources.getCalendarMoodRes(mood)));
        assertTrue(shows(strip(main),
                MoodResources.getDayMoodRes(mood)));

        // The screen offers no removal: unticking the mood and saving leaves the day without one.
        editor = edit(main, R.string.mood);
        shadowOf((ListView) editor.get().findViewById(R.id.mood_list_view)).performItemClick(0);
        save(editor, main);
        assertFalse(model().hasMood(today));
        assertFalse(shows(cell(main), MoodResources.getCalendarMoodRes(mood)));
    }

    @Test
    public void pillsAreTickedShownAndUnticked() {
        ActivityController<MainMDActivity> main = AppDriver.firstRun();
        ActivityController<PillActivity> editor = edit(main, R.string.pill);
        ListView list = editor.get().findViewById(R.id.pill_list_view);
        TrackableItem pill = (TrackableItem) list.getAdapter().getItem(0);
        shadowOf(list).performItemClick(0);
        save(editor, main);
        assertEquals(java.util.Collections.singleton(pill), model().getPills(today));
        assertTrue(shows(cell(main), PillResources.getCalendarPillRes(pill)));
        assertTrue(shows(strip(main),
                PillResources.getDayPillRes(pill)));

        editor = edit(main, R.string.pill);
        shadowOf((ListView) editor.get().findViewById(R.id.pill_list_view)).performItemClick(0);
        save(editor, main);
        assertFalse(model().hasPills(today));
        assertFalse(shows(cell(main), PillResources.getCalendarPillRes(pill)));
    }

    @Test
    public void symptomsAreSavedWithTheirLevelShownAndCleared() {
        ActivityController<MainMDActivity> main = AppDriver.firstRun();
        ActivityController<SymptomsActivity> editor = edit(main, R.string.symptoms);
        ListView list = firstList(editor.get().findViewById(R.id.symptom_list_view));
        TrackableItem symptom = (TrackableItem) list.getAdapter().getItem(0);
        touch(list.getChildAt(0).findViewById(R.id.symptom_list_item_intensityview));
        save(editor, main);
        assertEquals(2, model().getRecordValue(today, symptom));
        assertTrue(shows(cell(main), SymptomResources.getCalendarSymptomNameRes(symptom)));
        assertTrue(shows(strip(main),
                SymptomResources.getCalendarSymptomNameRes(symptom)));

        // The screen offers no removal: the level goes back to none (a tap on the filled middle
        // circle lowers it to 1, on the first circle to 0) and is saved.
        editor = edit(main, R.string.symptoms);
        list = firstList(editor.get().findViewById(R.id.symptom_list_view));
        assertEquals(symptom, list.getAdapter().getItem(0));
        touch(list.getChildAt(0).findViewById(R.id.symptom_list_item_intensityview));
        save(editor, main);
        assertEquals(1, model().getRecordValue(today, symptom));
        editor = edit(main, R.string.symptoms);
        list = firstList(editor.get().findViewById(R.id.symptom_list_view));
        touchAt(list.getChildAt(0).findViewById(R.id.symptom_list_item_intensityview), 0.1f);
        save(editor, main);
        assertFalse(model().hasSymptoms(today));
        assertFalse(shows(cell(main), SymptomResources.getCalendarSymptomNameRes(symptom)));
    }

    @Test
    public void intercourseIsSavedShownAndRemoved() {
        ActivityController<MainMDActivity> main = AppDriver.firstRun();
        ActivityController<SexActivity> editor = edit(main, R.string.sex);
        AppDriver.tap(editor.get(), R.id.condom_yes_checkbox, 0);
        save(editor, main);
        assertEquals(1, model().getSexCount(today));
        assertEquals(YesNo.YES, model().getSexType(today));
        assertTrue(shows(cell(main), CyleviaResourceIds.calendar_sex));
        assertTrue(shows(strip(main), CyleviaResourceIds.day_sex_p));

        remove(edit(main, R.string.sex), main);
        assertFalse(model().hasSex(today));
        assertFalse(shows(cell(main), CyleviaResourceIds.calendar_sex));
    }

    /**
     * C3: with the assistant on (a subscribed account), the Home symptom card opens today's
     * symptoms from the assistant; what is saved there shows on the calendar and the day screen.
     */
    @Test
    public void symptomsFromTheAssistantAreSavedShownAndCleared() throws Exception {
        // The account and its subscription exist on the (stand-in) account server.
        NetAccountClient server = NetAccountClient.getInstance();
        server.register(AppDriver.app(), "anna@mail.example", "secret77");
        String token = server.login(AppDriver.app(), "anna@mail.example", "secret77");
        NetAccountClient.setSubscriptionForTest(true, false);
        try {
            ActivityController<MainMDActivity> main = AppDriver.firstRun();
            // Signed in, as the account screen leaves it.
            new PreferenceStore(main.get()).saveAccount("anna@mail.example", AccountType.NATIVE.toString(), token, "");
            // The period began today.
            dayScreen = AppDriver.day(main.get(), today);
            AppDriver.tap(dayScreen.get(), R.string.start_period);
            AppDriver.back(dayScreen.get(), main);

            // Home: the assistant is switched on; the server confirms the subscription.
            ((TabLayout) main.get().findViewById(R.id.tab_layout)).getTabAt(0).select();
            AppDriver.idle();
            ViewGroup assistant = main.get().findViewById(R.id.ia_layout);
            ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
            firstOf(assistant, Switch.class).performClick();
            AppDriver.idle();
            // The symptom card (third) lists today's phase; a tap opens today's symptoms.
            firstClickable(assistant.getChildAt(2)).performClick();
            AppDriver.idle();
            ActivityController<SymptomsPlusActivity> editor = AppDriver.next(main.get());
            ListView list = firstList(editor.get().findViewById(R.id.symptom_list_view));
            TrackableItem symptom = ((ItemHolder) list.getAdapter().getItem(1)).getOwner();
            touch(list.getChildAt(1).findViewById(R.id.symptom_list_item_intensityview));
            AppDriver.menu(editor.get(), R.id.action_save_parameter);
            assertTrue(editor.get().isFinishing());
            AppDriver.front(main);
            assertEquals(2, model().getRecordValue(today, symptom));
            assertTrue(shows(cell(main), SymptomResources.getCalendarSymptomNameRes(symptom)));
            assertTrue(shows(strip(main),
                    SymptomResources.getCalendarSymptomNameRes(symptom)));

            // Back on Home, the card opens the screen again; the level is taken down to none.
            ((TabLayout) main.get().findViewById(R.id.tab_layout)).getTabAt(0).select();
            AppDriver.idle();
            firstClickable(((ViewGroup) main.get().findViewById(R.id.ia_layout)).getChildAt(2)).performClick();
            AppDriver.idle();
            editor = AppDriver.next(main.get());
            list = firstList(editor.get().findViewById(R.id.symptom_list_view));
            assertEquals(symptom, ((ItemHolder) list.getAdapter().getItem(1)).getOwner());
            View level = list.getChildAt(1).findViewById(R.id.symptom_list_item_intensityview);
            touch(level);
            touchAt(level, 0.1f);
            AppDriver.menu(editor.get(), R.id.action_save_parameter);
            AppDriver.front(main);
            assertFalse(model().isRecordEnabled(today, symptom));
            assertFalse(shows(cell(main), SymptomResources.getCalendarSymptomNameRes(symptom)));
        } finally {
            NetAccountClient.setSubscriptionForTest(false, false);
        }
    }

    private static <T extends View> T firstOf(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = firstOf(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static View firstClickable(View view) {
        if (view.isClickable() && view.getVisibility() == View.VISIBLE) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = firstClickable(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** C7: the height is a personal field, set in the first run's personal data step. */
    @Test
    public void heightIsSetInTheFirstRunKeptAndCleared() {
        ActivityController<FirstRunActivity> wizard = AppDriver.wizard();
        FirstRunActivity w = wizard.get();
        ActivityController<HeightActivity> height = editHeight(wizard);
        String start = ((android.widget.TextView) firstText(height.get().findViewById(R.id.major_height_editview))).getText().toString();
        press(height.get().findViewById(R.id.major_height_editview), "+");
        AppDriver.menu(height.get(), R.id.action_set);
        AppDriver.back(height.get(), wizard);
        String shown = (Integer.parseInt(start) + 1) + " cm";
        assertEquals(shown, ((android.widget.TextView) w.findViewById(R.id.subscription_height)).getText().toString());

        height = editHeight(wizard);
        AppDriver.menu(height.get(), R.id.action_delete);
        AppDriver.back(height.get(), wizard);
        assertEquals(w.getString(R.string.not_set), ((android.widget.TextView) w.findViewById(R.id.subscription_height)).getText().toString());

        height = editHeight(wizard);
        press(height.get().findViewById(R.id.major_height_editview), "+");
        AppDriver.menu(height.get(), R.id.action_set);
        AppDriver.back(height.get(), wizard);
        AppDriver.tap(w, R.string.lbl_next);
        AppDriver.next(w);
        assertEquals(Integer.parseInt(start) + 1, model().getSettings().getUserHeight(), 0.001f);
    }

    private static ActivityController<HeightActivity> editHeight(ActivityController<FirstRunActivity> wizard) {
        AppDriver.tap(wizard.get(), R.id.subscription_height, 0);
        return AppDriver.next(wizard.get());
    }

    // ---------------------------------------------------------------------------------------

    /** Taps the button with the label inside the view (a number picker's - and +). */
    static void press(View view, String label) {
        if (view instanceof android.widget.Button && label.contentEquals(((android.widget.Button) view).getText())) {
            view.performClick();
            AppDriver.idle();
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            press(((ViewGroup) view).getChildAt(i), label);
        }
    }

    /** The first text inside the view that is no button: a number picker's value. */
    static View firstText(View view) {
        if (view instanceof android.widget.TextView && !(view instanceof android.widget.Button)) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = firstText(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static ListView firstList(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView found = firstList(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** A finger's tap in the middle of the view. */
    static void touch(View view) {
        touchAt(view, 0.5f);
    }

    /**
     * A finger's tap at the fraction of the view's width. The view is drawn first, as the screen
     * has drawn it before anyone can tap it (Robolectric draws nothing by itself).
     */
    static void touchAt(View view, float across) {
        view.draw(new Canvas(Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()),
                Bitmap.Config.ARGB_8888)));
        long now = SystemClock.uptimeMillis();
        float x = view.getWidth() * across;
        float y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        AppDriver.idle();
    }


    private static CalendarModel model() {
        return ((MainApplication) AppDriver.app()).getDataStore();
    }

    private ActivityController<CalendarDayActivity> dayScreen;

    /** Calendar -> today's screen -> the row with the label. */
    private <T extends android.app.Activity> ActivityController<T> edit(ActivityController<MainMDActivity> main, int row) {
        dayScreen = AppDriver.day(main.get(), today);
        if (row == R.id.note_button) {
            AppDriver.tap(dayScreen.get(), row, 0);
        } else {
            AppDriver.tap(dayScreen.get(), row);
        }
        return AppDriver.next(dayScreen.get());
    }

    /** Saves in the editor and goes back through the day screen to the calendar. */
    private void save(ActivityController<?> editor, ActivityController<MainMDActivity> main) {
        AppDriver.menu(editor.get(), R.id.action_save_parameter);
        AppDriver.back(editor.get(), dayScreen);
        AppDriver.back(dayScreen.get(), main);
    }

    /** Removes the entry in the editor, confirmed, and goes back to the calendar. */
    private void remove(ActivityController<?> editor, ActivityController<MainMDActivity> main) {
        AppDriver.menu(editor.get(), R.id.action_remove_parameter);
        AppDriver.answer(DialogInterface.BUTTON_POSITIVE);
        AppDriver.back(editor.get(), dayScreen);
        AppDriver.back(dayScreen.get(), main);
    }

    /** Today's screen, opened from the calendar, looked at and left with Back. */
    private CalendarDayActivity seen(ActivityController<MainMDActivity> main) {
        ActivityController<CalendarDayActivity> day = AppDriver.day(main.get(), today);
        day.get().onBackPressed();
        AppDriver.back(day.get(), main);
        return day.get();
    }

    private View strip(ActivityController<MainMDActivity> main) {
        return seen(main).findViewById(R.id.date_info_layout);
    }

    private View cell(ActivityController<MainMDActivity> main) {
        return AppDriver.calendar(main.get()).findViewWithTag(today);
    }

    private String cellTexts(ActivityController<MainMDActivity> main) {
        StringBuilder out = new StringBuilder();
        collect(cell(main), out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        if (view instanceof android.widget.TextView) {
            out.append(((android.widget.TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /** Whether the view or one inside it shows the drawable, as the calendar or day screen draws it. */
    static boolean shows(View view, int drawable) {
        if (view instanceof ImageView && ((ImageView) view).getDrawable() != null) {
            Drawable d = ((ImageView) view).getDrawable();
            if (d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap()
                    == ((MainApplication) AppDriver.app()).getStringProvider().getBitmap(drawable)) {
                return true;
            }
            if (shadowOf(d).getCreatedFromResId() == drawable) {
                return true;
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), drawable)) {
                    return true;
                }
            }
        }
        return false;
    }
}
