package com.dorsanex;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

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

    /** Taps the visible view that shows the text of the string resource. */
    public static void tap(Activity activity, int text) {
        View view = find(activity.getWindow().getDecorView(), activity.getString(text));
        assertNotNull("no view shows \"" + activity.getString(text) + "\"", view);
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
