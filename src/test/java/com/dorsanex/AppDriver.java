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
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.lifecycle.ProcessLifecycleOwnerInitializer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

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
            track(controller);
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

    /** AsyncTasks run their background part at once on the calling thread; idle() delivers their results. */
    public static void runTasksInline() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /**
     * Starts the process lifecycle as Android does through the manifest's provider (Robolectric
     * creates no provider), so the app learns when it comes to the foreground. The lifecycle is one
     * per process while each test has a new app: it is made new, and the app's listener, which
     * MainApplication.onCreate added to the old one, is added again. Call it before any screen,
     * and endProcessLifecycle after the test.
     */
    public static void startProcessLifecycle() {
        endProcessLifecycle();
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer.class, app().getPackageName() + ".lifecycle-process");
        ProcessLifecycleOwner.get().getLifecycle().addObserver(new AppLifecycleListener((MainApplication) app()));
    }

    /** Leaves a new process lifecycle, with no app listening, for the tests that follow. */
    public static void endProcessLifecycle() {
        LifecycleOwner owner = ProcessLifecycleOwner.get();
        try {
            set(owner, "mStartedCounter", 0);
            set(owner, "mResumedCounter", 0);
            set(owner, "mPauseSent", true);
            set(owner, "mStopSent", true);
            set(owner, "mRegistry", new LifecycleRegistry(owner));
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static void set(Object owner, String name, Object value) throws ReflectiveOperationException {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        field.set(owner, value);
    }

    /** The screens opened in the app of the running test, in order. */
    private static final List<ActivityController<? extends Activity>> screens = new ArrayList<>();
    private static Application screensOf;

    private static void track(ActivityController<? extends Activity> screen) {
        if (screensOf != app()) {
            screens.clear();
            screensOf = app();
        }
        screens.add(screen);
    }

    /**
     * The user leaves the app for a while and comes back to the screen: every screen still started
     * stops, as Android stops them (Robolectric leaves finished ones started), then the screen
     * starts again.
     */
    public static void leaveAndComeBack(ActivityController<? extends Activity> screen) {
        for (ActivityController<? extends Activity> opened : screens) {
            Lifecycle.State state = ((LifecycleOwner) opened.get()).getLifecycle().getCurrentState();
            if (state == Lifecycle.State.RESUMED) {
                opened.pause();
            }
            if (state.isAtLeast(Lifecycle.State.STARTED)) {
                opened.stop();
            }
        }
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        screen.restart().start().resume();
        idle();
    }

    /** Types the text into the field with the id. */
    public static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    /** Taps the row of a list (settings, backups) that shows the text. */
    public static void tapRow(Activity activity, String text) {
        View view = find(activity.getWindow().getDecorView(), text);
        assertNotNull("no row shows \"" + text + "\"", view);
        assertTrue(clickRow(view));
        idle();
    }

    /** Taps the row at the position of the list with the id. */
    public static void tapRow(Activity activity, int listId, int position) {
        AbsListView list = activity.findViewById(listId);
        list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, list.getItemIdAtPosition(position));
        idle();
    }

    /** Clicks the list row that holds the view; false when the view is in no list. */
    private static boolean clickRow(View view) {
        View row = view;
        while (row.getParent() instanceof View && !(row.getParent() instanceof AbsListView)) {
            row = (View) row.getParent();
        }
        if (!(row.getParent() instanceof AbsListView)) {
            return false;
        }
        AbsListView list = (AbsListView) row.getParent();
        int position = list.getPositionForView(row);
        return list.performItemClick(row, position, list.getItemIdAtPosition(position));
    }

    /** Taps the item of a toolbar menu of the screen, which must be showing. */
    public static void menu(Activity activity, int itemId) {
        Menu menu = menuWith(activity.getWindow().getDecorView(), itemId);
        assertNotNull("no menu shows the item " + itemId, menu);
        menu.performIdentifierAction(itemId, 0);
        idle();
    }

    private static Menu menuWith(View view, int itemId) {
        if (view instanceof Toolbar && view.isShown()) {
            MenuItem item = ((Toolbar) view).getMenu().findItem(itemId);
            if (item != null && item.isVisible()) {
                return ((Toolbar) view).getMenu();
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Menu menu = menuWith(((ViewGroup) view).getChildAt(i), itemId);
                if (menu != null) {
                    return menu;
                }
            }
        }
        return null;
    }

    /**
     * Google's sign-in screen, which the screen started, left by the user without an account
     * (there is no Google service here): its result goes back to the screen.
     */
    public static void cancelGoogleSignIn(Activity from) {
        ShadowActivity.IntentForResult signIn = shadowOf(from).getNextStartedActivityForResult();
        assertNotNull(from.getClass().getSimpleName() + " started no sign-in", signIn);
        Activity hub = open(signIn.intent).get();
        ShadowActivity.IntentForResult google = shadowOf(hub).getNextStartedActivityForResult();
        shadowOf(hub).receiveResult(google.intent, Activity.RESULT_CANCELED, null);
        idle();
        assertTrue(hub.isFinishing());
        shadowOf(from).receiveResult(signIn.intent, shadowOf(hub).getResultCode(), shadowOf(hub).getResultIntent());
        idle();
    }

    /** The dialog shown last, which must still be showing. */
    public static Dialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue("no dialog is showing", dialog != null && dialog.isShowing());
        return dialog;
    }

    /** Taps the button or list item that shows the text of the string resource in the dialog shown last. */
    public static void answer(int text) {
        Dialog dialog = dialog();
        View view = find(dialog.getWindow().getDecorView(), dialog.getContext().getString(text));
        assertNotNull("the dialog shows no \"" + dialog.getContext().getString(text) + "\"", view);
        if (!clickRow(view)) {
            view.performClick();
        }
        idle();
    }

    /** All texts the dialog shown last shows, in layout order. */
    public static String dialogTexts() {
        StringBuilder out = new StringBuilder();
        collect(dialog().getWindow().getDecorView(), out);
        return out.toString();
    }
}
