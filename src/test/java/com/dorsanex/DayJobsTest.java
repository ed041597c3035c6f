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

import com.dorsanex.icons.MoodResources;
import com.dorsanex.icons.PillResources;
import com.dorsanex.icons.SymptomResources;
import com.dorsanex.model.CalendarModel;
import com.dorsanex.model2.Mood;
import com.dorsanex.model2.SimpleDate;
import com.dorsanex.model2.TrackableItem;
import com.dorsanex.model2.YesNo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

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
        assertTrue(AppDriver.texts(AppDriver.day(main.get(), today).get()).contains(shown));

        remove(edit(main, R.string.bmt), main);
        assertFalse(model().hasTemperature(today));
        assertFalse(cellTexts(main).contains(shown));
    }

    @Test
    public void weightIsSavedShownAndRemoved() {
        ActivityController<MainMDActivity> main = AppDriver.firstRun();
        ActivityController<WeightActivity> editor = edit(main, R.string.weight);
        System.out.println("WEIGHT\n" + AppDriver.texts(editor.get()));
        AppDriver.tap(editor.get(), R.id.weight_plus1, 0);
        save(editor, main);
        String shown = model().getWeightValue(today).format(new com.dorsanex.info.WeightUnitFormatter(AppDriver.app()));
        System.out.println("WEIGHT SHOWN " + shown);
        assertTrue(cellTexts(main).contains(shown));
        assertTrue(AppDriver.texts(AppDriver.day(main.get(), today).get()).contains(shown));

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
        assertTrue(AppDriver.texts(AppDriver.day(main.get(), today).get()).contains("Dentist at ten"));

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
        assertTrue(shows(AppDriver.day(main.get(), today).get().findViewById(R.id.date_info_layout),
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
        assertTrue(shows(AppDriver.day(main.get(), today).get().findViewById(R.id.date_info_layout),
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
        assertTrue(shows(AppDriver.day(main.get(), today).get().findViewById(R.id.date_info_layout),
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
        System.out.println("SEX\n" + AppDriver.texts(editor.get()));
        AppDriver.tap(editor.get(), R.id.condom_yes_checkbox, 0);
        save(editor, main);
        assertEquals(1, model().getSexCount(today));
        assertEquals(YesNo.YES, model().getSexType(today));
        assertTrue(shows(cell(main), CyleviaResourceIds.calendar_sex));
        View strip = AppDriver.day(main.get(), today).get().findViewById(R.id.date_info_layout);
        assertTrue(shows(strip, CyleviaResourceIds.day_sex_p));

        remove(edit(main, R.string.sex), main);
        assertFalse(model().hasSex(today));
        assertFalse(shows(cell(main), CyleviaResourceIds.calendar_sex));
    }

    // ---------------------------------------------------------------------------------------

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

    private View cell(ActivityController<MainMDActivity> main) {
        return AppDriver.calendar(main.get()).findViewWithTag(today);
    }

    private String cellTexts(ActivityController<MainMDActivity> main) {
        StringBuilder out = new StringBuilder();
        collect(cell(main), out);
        return out.toString();
    }

    static void dump(View v, String ind) {
        System.out.println(ind + v + (v instanceof android.widget.TextView ? " '" + ((android.widget.TextView) v).getText() + "'" : ""));
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) dump(((ViewGroup) v).getChildAt(i), ind + "  ");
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
