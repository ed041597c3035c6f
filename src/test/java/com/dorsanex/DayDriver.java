package com.dorsanex;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorsanex.model2.SimpleDate;

import org.robolectric.android.controller.ActivityController;

/**
 * Drives one day from the main screen's calendar: opens the day's screen and its rows' editors,
 * saves or removes there and comes back, and reads what the calendar cell and the day screen show.
 */
final class DayDriver {

    final ActivityController<MainMDActivity> main;
    final SimpleDate day;
    private ActivityController<CalendarDayActivity> dayScreen;

    DayDriver(ActivityController<MainMDActivity> main, SimpleDate day) {
        this.main = main;
        this.day = day;
    }

    /** Calendar -> the day's screen -> the row with the label (or the view with the id). */
    <T extends Activity> ActivityController<T> edit(int row) {
        dayScreen = AppDriver.openDay(main.get(), day);
        if (AppDriver.app().getResources().getResourceTypeName(row).equals("id")) {
            AppDriver.tap(dayScreen.get(), row, 0);
        } else {
            AppDriver.tap(dayScreen.get(), row);
        }
        return AppDriver.next(dayScreen.get());
    }

    /** Saves in the editor and goes back through the day's screen to the calendar. */
    void save(ActivityController<?> editor) {
        AppDriver.menu(editor.get(), R.id.action_save_parameter);
        AppDriver.back(editor.get(), dayScreen);
        AppDriver.back(dayScreen.get(), main);
    }

    /** Removes the entry in the editor, confirmed, and goes back to the calendar. */
    void remove(ActivityController<?> editor) {
        AppDriver.menu(editor.get(), R.id.action_remove_parameter);
        AppDriver.tapDialog(R.string.yes);
        AppDriver.back(editor.get(), dayScreen);
        AppDriver.back(dayScreen.get(), main);
    }

    /** Leaves the editor with Up: the day's screen stays open on the day, and is left with Back. */
    void cancel(ActivityController<? extends androidx.appcompat.app.AppCompatActivity> editor) {
        editor.get().onSupportNavigateUp();
        AppDriver.back(editor.get(), dayScreen);
        assertFalse(dayScreen.get().isFinishing());
        dayScreen.get().onBackPressed();
        AppDriver.back(dayScreen.get(), main);
    }

    /** The day's screen, opened from the calendar, looked at and left with Back. */
    CalendarDayActivity seen() {
        ActivityController<CalendarDayActivity> screen = AppDriver.openDay(main.get(), day);
        screen.get().onBackPressed();
        AppDriver.back(screen.get(), main);
        return screen.get();
    }

    /** The day screen's strip of icons and texts for the day. */
    View strip() {
        return seen().findViewById(R.id.date_info_layout);
    }

    /** The day's cell in the calendar. */
    View cell() {
        AppDriver.showTab(main.get(), 1);
        return AppDriver.dayCell(main.get().getWindow().getDecorView(), day);
    }

    String cellTexts() {
        StringBuilder out = new StringBuilder();
        collect(cell(), out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        if (view instanceof TextView) {
            out.append(((TextView) view).getText()).append('\n');
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            collect(((ViewGroup) view).getChildAt(i), out);
        }
    }

    /** Whether the view or one inside it shows the drawable, as the calendar or the day screen draws it. */
    static boolean shows(View view, int drawable) {
        if (view instanceof ImageView && ((ImageView) view).getDrawable() != null) {
            Drawable d = ((ImageView) view).getDrawable();
            if (d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap()
                    == ((MainApplication) AppDriver.app()).getBitmapCache().getBitmap(drawable)) {
                return true;
            }
            if (shadowOf(d).getCreatedFromResId() == drawable) {
                return true;
            }
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (shows(((ViewGroup) view).getChildAt(i), drawable)) {
                return true;
            }
        }
        return false;
    }

    /** A finger's tap in the middle of the view. */
    static void touch(Activity screen, View view) {
        touchAt(screen, view, 0.5f);
    }

    /**
     * A finger's tap at the fraction of the view's width, on the screen as drawn: the screen hands
     * it to what is shown there, so the view must be in sight at that point.
     */
    static void touchAt(Activity screen, View view, float across) {
        AppDriver.draw(screen);
        long now = SystemClock.uptimeMillis();
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() * across;
        float y = at[1] + view.getHeight() / 2f;
        Rect shown = new Rect();
        assertTrue("not in sight where the finger taps: " + view, view.getGlobalVisibleRect(shown) && shown.contains((int) x, (int) y));
        screen.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        screen.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        AppDriver.idle();
    }

    /** Taps the button with the label inside the view (a number picker's - and +). */
    static void press(View view, String label) {
        Button button = find(view, Button.class, label);
        button.performClick();
        AppDriver.idle();
    }

    /** A number picker's value as it shows it. */
    static float value(View picker) {
        return Float.parseFloat(find(picker, TextView.class, null).getText().toString());
    }

    /** The first view of the type inside the view (with the label, if one is given; no button when a text is asked). */
    static <T extends View> T find(View view, Class<T> type, String label) {
        if (type.isInstance(view) && (type != TextView.class || !(view instanceof Button))
                && (label == null || label.contentEquals(((TextView) view).getText()))) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type, label);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The first visible view inside the view that takes a tap. */
    static View clickable(View view) {
        if (view.isClickable() && view.getVisibility() == View.VISIBLE) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = clickable(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
