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
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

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
            ActivityController<T> controller = Robolectric.buildActivity(type, intent).create();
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

    /** Taps the visible view that shows the text of the string resource (the touch goes to it or the clickable view around it). */
    public static void tap(Activity activity, int text) {
        View view = find(activity.getWindow().getDecorView(), activity.getString(text));
        assertNotNull("no view shows \"" + activity.getString(text) + "\"", view);
        while (!view.isClickable() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
        idle();
    }

    /** Taps the visible view that shows the text (a label not from resources, such as "+"). */
    public static void tap(Activity activity, String text) {
        View view = find(activity.getWindow().getDecorView(), text);
        assertNotNull("no view shows \"" + text + "\"", view);
        view.performClick();
        idle();
    }

    /** Taps the tab at the index on the main screen's tab bar. */
    public static void tapTab(MainMDActivity main, int index) {
        ((com.google.android.material.tabs.TabLayout) main.findViewById(R.id.tab_layout)).getTabAt(index).view.performClick();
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

    /** Paid build: the Play licensing service refuses every bind, as the licence server stand-in does. */
    public static void refuseLicence() {
        shadowOf(app()).declareActionUnbindable("com.android.vending.licensing.ILicensingService");
    }

    /** Selects a tab of the main screen, as a tap on it does. */
    public static void showTab(Activity main, int position) {
        ((com.google.android.material.tabs.TabLayout) main.findViewById(R.id.tab_layout)).getTabAt(position).select();
        idle();
    }

    /** Taps the row of a visible list of the screen that shows the item. */
    public static void tapItem(Activity activity, Object item) {
        android.widget.AdapterView<?> list = findList(activity.getWindow().getDecorView(), item);
        assertNotNull("no list shows " + item, list);
        for (int i = 0; i < list.getCount(); i++) {
            if (item.equals(list.getItemAtPosition(i))) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, list.getItemIdAtPosition(i));
            }
        }
        idle();
    }

    private static android.widget.AdapterView<?> findList(View view, Object item) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof android.widget.AdapterView) {
            android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) view;
            for (int i = 0; i < list.getCount(); i++) {
                if (item.equals(list.getItemAtPosition(i))) {
                    return list;
                }
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                android.widget.AdapterView<?> found = findList(((ViewGroup) view).getChildAt(i), item);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Opens the screen that `from` started for a result, lets the user act on it, and hands the
     * result it finished with back to `from`, as Android does.
     */
    public static <T extends Activity> T forResult(Activity from, java.util.function.Consumer<T> act) {
        Intent request = shadowOf(from).getNextStartedActivity();
        assertNotNull(from.getClass().getSimpleName() + " started nothing", request);
        T child = AppDriver.<T>open(new Intent(request)).get();
        act.accept(child);
        shadowOf(from).receiveResult(request, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        idle();
        return child;
    }

    /**
     * Taps the row of a list on the screen that shows the text, as a finger would: the row on
     * screen when the list has laid it out, else the row the list's adapter makes for it.
     */
    public static void tapRow(Activity activity, String text) {
        tapRow(activity.getWindow().getDecorView(), text);
    }

    /** Taps the row of a list in the dialog (a context menu, a choice) that shows the text. */
    public static void tapRow(Dialog dialog, String text) {
        tapRow(dialog.getWindow().getDecorView(), text);
    }

    private static void tapRow(View root, String text) {
        AdapterView<?> list = listShowing(root, text);
        assertNotNull("no list row shows \"" + text + "\"", list);
        for (int i = 0; i < list.getCount(); i++) {
            View row = row(list, i);
            StringBuilder shown = new StringBuilder();
            collect(row, shown);
            if (shown.toString().contains(text)) {
                list.performItemClick(row, i, list.getAdapter().getItemId(i));
                idle();
                return;
            }
        }
    }

    /** The list's row, scrolled into view as a finger would; else the row its adapter makes. */
    private static View row(AdapterView<?> list, int position) {
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        if (row == null && list instanceof AbsListView) {
            scroll((AbsListView) list, position);
            row = list.getChildAt(position - list.getFirstVisiblePosition());
        }
        return row != null ? row : list.getAdapter().getView(position, null, (ViewGroup) list);
    }

    /** Scrolls the list until the row at the position is on screen. */
    public static void scroll(AbsListView list, int position) {
        list.setSelection(position);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private static AdapterView<?> listShowing(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof AdapterView && ((AdapterView<?>) view).getAdapter() != null) {
            AdapterView<?> list = (AdapterView<?>) view;
            for (int i = 0; i < list.getCount(); i++) {
                StringBuilder shown = new StringBuilder();
                collect(row(list, i), shown);
                if (shown.toString().contains(text)) {
                    return list;
                }
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                AdapterView<?> found = listShowing(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Taps the day in the calendar on screen (its day views carry their SimpleDate as tag). */
    public static void tapDay(Activity activity, Object day) {
        View view = activity.getWindow().getDecorView().findViewWithTag(day);
        assertNotNull("no calendar day " + day + " on screen", view);
        view.performClick();
        idle();
    }

    /** The dialog on top: the last one shown that is still showing. */
    public static Dialog dialog() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).isShowing()) {
                return shown.get(i);
            }
        }
        throw new AssertionError("no dialog showing");
    }

    /** All texts the dialog on top shows. */
    public static String dialogTexts() {
        StringBuilder out = new StringBuilder();
        collect(dialog().getWindow().getDecorView(), out);
        return out.toString();
    }

    /** Presses a button (DialogInterface.BUTTON_POSITIVE, ...) of the dialog on top. */
    public static void press(int which) {
        Dialog dialog = dialog();
        if (dialog instanceof androidx.appcompat.app.AlertDialog) {
            ((androidx.appcompat.app.AlertDialog) dialog).getButton(which).performClick();
        } else {
            ((android.app.AlertDialog) dialog).getButton(which).performClick();
        }
        idle();
    }

    /** Types the text into the field, as the keyboard would. */
    public static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
        idle();
    }

    /** Chooses the item of the screen's toolbar menu, which must show it. */
    public static void menu(Activity activity, int itemId) {
        Menu menu = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
        MenuItem item = menu.findItem(itemId);
        assertTrue("the toolbar shows no item " + activity.getResources().getResourceEntryName(itemId),
                item != null && item.isVisible() && item.isEnabled());
        menu.performIdentifierAction(itemId, 0);
        idle();
    }

    /** Runs the main looper until the condition holds (work of the app's own threads). */
    public static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("waited in vain", System.currentTimeMillis() < end);
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * A new user's first run: skips the account, keeps the cycle and period length offered, gives
     * no personal data, and ends on the main screen, which is returned.
     */
    public static ActivityController<MainMDActivity> firstRun() {
        ActivityController<MainMDActivity> first = open(launcherIntent());
        ActivityController<FirstRunActivity> wizard = next(first.get());
        FirstRunActivity w = wizard.get();
        tap(w, R.string.lbl_new_user);
        tap(w, R.id.skip_button, 0);
        tap(w, R.string.lbl_next);
        tap(w, R.string.lbl_next);
        tap(w, R.string.lbl_next);
        return next(w);
    }
}
