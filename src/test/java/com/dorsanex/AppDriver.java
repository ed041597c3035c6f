package com.dorsanex;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import com.google.android.material.tabs.TabLayout;

import com.dorsanex.model2.SimpleDate;

/**
 * Drives the app as a person and the system would: screens are opened from the intents the app
 * sends, resolved through the manifest, and run through their lifecycle as Android runs them.
 */
public final class AppDriver {

    private AppDriver() {
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    public static Intent launcherIntent() {
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app().getPackageName());
    }

    /** Starts the screen the intent resolves to; one that finishes in onCreate is not resumed. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> ActivityController<T> open(Intent intent) {
        ResolveInfo info = app().getPackageManager().resolveActivity(intent, 0);
        assertNotNull("no screen answers " + intent, info);
        try {
            Class<T> type = (Class<T>) Class.forName(info.activityInfo.name);
            ActivityController<T> controller = Robolectric.buildActivity(type, new Intent(intent)).create();
            if (!controller.get().isFinishing()) {
                controller.start().postCreate(null).resume().visible();
            }
            idle();
            return controller;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The screen that the given one started last, opened in turn. */
    public static <T extends Activity> ActivityController<T> next(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull(from.getClass().getSimpleName() + " started nothing", intent);
        return open(intent);
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the visible view that shows the text of the string resource. */
    public static void tap(Activity activity, int text) {
        View view = find(activity.getWindow().getDecorView(), activity.getString(text));
        assertNotNull("no view shows \"" + activity.getString(text) + "\"", view);
        // A touch goes to the nearest view that takes it: a clickable one, or a list's row.
        while (!view.isClickable() && view.getParent() instanceof View) {
            if (view.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) view.getParent();
                int position = list.getPositionForView(view);
                list.performItemClick(view, position, list.getItemIdAtPosition(position));
                idle();
                return;
            }
            view = (View) view.getParent();
        }
        view.performClick();
        idle();
    }

    public static void tap(Activity activity, int id, int unused) {
        activity.findViewById(id).performClick();
        idle();
    }

    private static View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** All texts the screen shows, in layout order. */
    public static String texts(Activity activity) {
        StringBuilder out = new StringBuilder();
        collect(activity.getWindow().getDecorView(), out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /**
     * A new user's first run: skips the account, keeps the cycle and period length offered, gives
     * no personal data, and ends on the main screen, which is returned.
     */
    public static ActivityController<MainMDActivity> firstRun() {
        FirstRunActivity w = wizard().get();
        tap(w, R.string.lbl_next);
        return next(w);
    }

    /** A new user's first run up to the personal data step (birth date, height, weight). */
    public static ActivityController<FirstRunActivity> wizard() {
        ActivityController<MainMDActivity> first = open(launcherIntent());
        ActivityController<FirstRunActivity> wizard = next(first.get());
        FirstRunActivity w = wizard.get();
        tap(w, R.string.lbl_new_user);
        tap(w, R.id.skip_button, 0);
        tap(w, R.string.lbl_next);
        tap(w, R.string.lbl_next);
        return wizard;
    }

    /** Taps the item of the screen's toolbar menu; an item the screen hides can't be tapped. */
    public static void menu(Activity activity, int id) {
        Menu menu = ((androidx.appcompat.widget.Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
        assertTrue("no menu item " + activity.getResources().getResourceName(id),
                menu.findItem(id) != null && menu.findItem(id).isVisible());
        menu.performIdentifierAction(id, 0);
        idle();
    }

    /** Taps a button (DialogInterface.BUTTON_*) of the dialog shown last. */
    public static void answer(int button) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue("no dialog is shown", dialog != null && dialog.isShowing());
        ((androidx.appcompat.app.AlertDialog) dialog).getButton(button).performClick();
        idle();
    }

    /**
     * The screen has ended: the screen that started it comes back to the front and gets its
     * result, as Android hands it over.
     */
    public static void back(Activity from, ActivityController<? extends Activity> to) {
        assertTrue(from.getClass().getSimpleName() + " is still open", from.isFinishing());
        to.pause().stop().restart();
        // The screen was started by its action alone; the class is resolved here from the manifest.
        shadowOf(to.get()).receiveResult(new Intent(from.getIntent()).setComponent(null), shadowOf(from).getResultCode(),
                shadowOf(from).getResultIntent());
        to.resume();
        idle();
    }

    /** The screen comes back to the front after one it opened without asking a result has ended. */
    public static void front(ActivityController<? extends Activity> to) {
        to.pause().stop().restart().resume();
        idle();
    }

    /**
     * Paid build: the licensing server can't be bound (a stand-in that always refuses). Declared
     * before the app starts; tests stay within the few failed checks the app tolerates.
     */
    public static void noLicenceServer() {
        shadowOf(app()).declareActionUnbindable("com.android.vending.licensing.ILicensingService");
    }

    /** The main screen's calendar tab, in front. */
    public static View calendar(MainMDActivity main) {
        ((TabLayout) main.findViewById(R.id.tab_layout)).getTabAt(1).select();
        idle();
        return main.findViewById(R.id.pager);
    }

    /** The calendar's cell of the day, tapped: opens the day's screen. */
    public static ActivityController<CalendarDayActivity> day(MainMDActivity main, SimpleDate date) {
        View cell = calendar(main).findViewWithTag(date);
        assertNotNull("the calendar shows no " + date, cell);
        cell.performClick();
        idle();
        return next(main);
    }
}
