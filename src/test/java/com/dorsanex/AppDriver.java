package com.dorsanex;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;
import com.dorsanex.model.AppState;
import com.dorsanex.model.CalendarModel;
import com.dorsanex.model2.SimpleDate;
import com.dorsanex.notification.AlarmReminderScheduler;
import com.dorsanex.util.AppInfo;
import com.dorsanex.view.CalendarDayView2;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.internal.zzp;
import com.google.android.gms.common.api.Scope;
import com.google.android.material.tabs.TabLayout;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.lifecycle.ProcessLifecycleOwnerInitializer;
import com.prisalor.netbackup.Outbox;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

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
            // A copy: building names the class on the intent, and the starter's record of it must stay as sent
            ActivityController<T> controller = Robolectric.buildActivity(type, new Intent(intent)).create();
            SENT.put(controller.get(), intent);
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
        tap(activity, activity.getString(text));
    }

    public static void tap(Activity activity, String text) {
        tap(activity.getWindow().getDecorView(), text);
    }

    /** Taps the button or item that shows the text in the dialog on top (see dialog()). */
    public static void tapDialog(int text) {
        tap(dialog().getWindow().getDecorView(), app().getString(text));
    }

    private static void tap(View root, String text) {
        View view = findTappable(root, text);
        if (view == null && scrollTo(root, text)) {
            view = findTappable(root, text);
        }
        assertNotNull("no view shows \"" + text + "\"", view);
        // A touch on a label reaches the clickable row or the list item that holds it.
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
        if (view.isEnabled()) { // as on a device, a disabled view ignores the touch
            view.performClick();
        }
        idle();
    }

    /** Taps the tab at the index on the main screen's tab bar. */
    public static void tapTab(MainMDActivity main, int index) {
        ((com.google.android.material.tabs.TabLayout) main.findViewById(R.id.tab_layout)).getTabAt(index).view.performClick();
        idle();
    }

    /** Of the views showing the text, the first that a touch acts on (a button, a row), else the first. */
    private static View findTappable(View root, String text) {
        List<View> shown = new ArrayList<>();
        matches(root, text, shown);
        for (View view : shown) {
            for (View v = view; v.getParent() instanceof View; v = (View) v.getParent()) {
                if (v.isClickable() || v.getParent() instanceof AdapterView) {
                    return view;
                }
            }
        }
        return shown.isEmpty() ? null : shown.get(0);
    }

    private static void matches(View view, String text, List<View> shown) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            shown.add(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                matches(((ViewGroup) view).getChildAt(i), text, shown);
            }
        }
    }

    public static void tap(Activity activity, int id, int unused) {
        activity.findViewById(id).performClick();
        idle();
    }

    /** Scrolls the first list under view that has an item showing the text to that item. */
    private static boolean scrollTo(View view, String text) {
        if (view instanceof AdapterView && view.getVisibility() == View.VISIBLE) {
            AdapterView<?> list = (AdapterView<?>) view;
            for (int i = 0; i < list.getCount(); i++) {
                if (list.getAdapter().getItemViewType(i) >= 0
                        && findTappable(list.getAdapter().getView(i, null, list), text) != null) {
                    list.setSelection(i);
                    idle();
                    return true;
                }
            }
        } else if (view instanceof ViewGroup && view.getVisibility() == View.VISIBLE) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (scrollTo(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** All texts the screen shows, in layout order. */
    public static String texts(Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }

    /** All texts the view and the views in it show, in layout order. */
    public static String texts(View view) {
        StringBuilder out = new StringBuilder();
        collect(view, out);
        return out.toString();
    }

    /**
     * The app comes to the foreground, as the process lifecycle reports it on a device (Robolectric
     * starts no process lifecycle, so the app's listener is told here).
     */
    public static void toForeground() {
        new AppLifecycleListener((MainApplication) app()).onMoveToForeground();
        idle();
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
                View row = list.getChildAt(i - list.getFirstVisiblePosition()); // the row on screen, when shown
                list.performItemClick(row != null ? row : list.getAdapter().getView(i, null, list), i, list.getItemIdAtPosition(i));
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
        FirstRunActivity w = wizard().get();
        tap(w, R.string.lbl_next);
        return next(w);
    }

    /** A new user's start: the launcher screen hands over to the first-run wizard's welcome step. */
    public static ActivityController<FirstRunActivity> welcome() {
        return next(open(launcherIntent()).get());
    }

    /** A new user's first run up to the personal data step (birth date, height, weight). */
    public static ActivityController<FirstRunActivity> wizard() {
        ActivityController<FirstRunActivity> wizard = welcome();
        FirstRunActivity w = wizard.get();
        tap(w, R.string.lbl_new_user);
        tap(w, R.id.skip_button, 0);
        tap(w, R.string.lbl_next);
        tap(w, R.string.lbl_next);
        return wizard;
    }

    /** Draws the screen once, as Android does for every frame; Robolectric draws nothing itself. */
    public static void draw(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        decor.draw(new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888)));
        idle();
    }

    /** Hands the result that the finished screen set back to the screen that started it. */
    public static void returnResult(Activity child, Activity parent) {
        assertTrue(child.getClass().getSimpleName() + " is still open", child.isFinishing());
        Intent sent = new Intent(child.getIntent());
        if (sent.getAction() != null) {
            sent.setComponent(null); // the app names its screens by action; the start added the class
        }
        shadowOf(parent).receiveResult(sent, shadowOf(child).getResultCode(),
                shadowOf(child).getResultIntent());
        idle();
    }

    /**
     * The finished screen's result goes back to the screen that started it, which comes to the
     * front again (stopped meanwhile, it resumes after the result, as on Android).
     */
    public static void back(Activity child, ActivityController<? extends Activity> parent) {
        parent.pause().stop().restart();
        returnResult(child, parent.get());
        parent.resume();
        idle();
    }

    /** The screen comes back to the front after one it opened without asking a result has ended. */
    public static void front(ActivityController<? extends Activity> screen) {
        screen.pause().stop().restart().resume();
        idle();
    }

    /** Lets scrolls and animations run to their end, drawing frames as Android does meanwhile. */
    public static void settle(Activity activity) {
        for (int i = 0; i < 3; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            draw(activity);
        }
    }

    /** Opens the day screen from the calendar tab, paging from today's month to the day's. */
    public static ActivityController<CalendarDayActivity> openDay(MainMDActivity main, SimpleDate date) {
        ((TabLayout) main.findViewById(R.id.tab_layout)).getTabAt(1).select();
        shadowOf(main).clickMenuItem(R.id.action_today);
        settle(main);
        View cell = dayCell(main.getWindow().getDecorView(), date);
        for (int i = 0; cell == null && i < 4; i++) {
            tap(main, date.isBefore(SimpleDate.now()) ? R.id.previous_month_button : R.id.next_month_button, 0);
            settle(main);
            cell = dayCell(main.getWindow().getDecorView(), date);
        }
        assertNotNull("the calendar shows no " + date, cell);
        cell.performClick();
        idle();
        return next(main);
    }

    /** The calendar's visible cell for the day. */
    public static CalendarDayView2 dayCell(View view, SimpleDate date) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof CalendarDayView2 && date.equals(view.getTag())) {
            return (CalendarDayView2) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                CalendarDayView2 found = dayCell(((ViewGroup) view).getChildAt(i), date);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The intent each screen was started with, as its starter sent it. */
    private static final Map<Activity, Intent> SENT = new WeakHashMap<>();

    /** The visible view that shows the text of the string resource, or null. */
    public static View find(Activity activity, int text) {
        return find(activity.getWindow().getDecorView(), activity.getString(text));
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

    /** The views showing the texts of the string resources, or with the ids, are each on screen (below). */
    public static void assertOnScreen(Activity activity, int... shown) {
        for (int res : shown) {
            View view = app().getResources().getResourceTypeName(res).equals("id") ? activity.findViewById(res) : find(activity, res);
            assertNotNull("nothing shows " + app().getResources().getResourceEntryName(res), view);
            assertOnScreen(view);
        }
    }

    /** Each view is shown with a width, and lies inside the screen from edge to edge. */
    public static void assertOnScreen(View... views) {
        android.util.DisplayMetrics screen = app().getResources().getDisplayMetrics();
        int[] at = new int[2];
        for (View view : views) {
            view.getLocationOnScreen(at);
            assertTrue(view + " " + texts(view).trim() + " at " + at[0] + "," + at[1] + " is " + view.getWidth() + "x" + view.getHeight(),
                    view.isShown() && view.getWidth() > 0 && at[0] >= 0 && at[1] >= 0
                            && at[0] + view.getWidth() <= screen.widthPixels && at[1] + view.getHeight() <= screen.heightPixels);
        }
    }

    /** Taps the row of a shown list whose row view shows the text, as a user scrolling to it would. */
    public static void tapItem(Activity activity, String text) {
        AdapterView<?> list = listShowing(activity.getWindow().getDecorView(), text);
        assertNotNull("no list row shows \"" + text + "\"", list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (find(row, text) != null) {
                list.performItemClick(row, i, list.getAdapter().getItemId(i));
                idle();
                return;
            }
        }
    }

    private static AdapterView<?> listShowing(View view, String text) {
        if (view.getVisibility() != View.VISIBLE || !view.isShown()) {
            return null;
        }
        if (view instanceof AdapterView && ((AdapterView<?>) view).getAdapter() != null) {
            AdapterView<?> list = (AdapterView<?>) view;
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                if (find(list.getAdapter().getView(i, null, list), text) != null) {
                    return list;
                }
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                AdapterView<?> found = listShowing(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Taps the item of the screen's options menu (the action bar). */
    public static void menu(Activity activity, int itemId) {
        shadowOf(activity).clickMenuItem(itemId);
        idle();
    }

    /** The text the badge on the toolbar button draws; null when it draws none. */
    public static String badge(android.view.MenuItem button) {
        android.graphics.drawable.Drawable badge = ((android.graphics.drawable.LayerDrawable) button.getIcon()).findDrawableByLayerId(R.id.ic_badge);
        badge.setBounds(0, 0, 48, 48);
        Canvas canvas = new Canvas(Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888));
        badge.draw(canvas);
        return shadowOf(canvas).getTextHistoryCount() > 0 ? shadowOf(canvas).getDrawnTextEvent(0).text : null;
    }

    /** Lets the background tasks the app started run to their end and runs what they post back. */
    public static void settle() {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        // Tasks run one after another (AsyncTask's serial executor hands the next over only when
        // one ends), so the pool must be seen idle several times running, across main-looper runs.
        int idleSeen = 0;
        for (int i = 0; i < 3000; i++) {
            idle();
            idleSeen = pool.getActiveCount() == 0 && pool.getQueue().isEmpty() ? idleSeen + 1 : 0;
            if (idleSeen == 5) {
                idle();
                return;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("background tasks still running");
    }

    /**
     * Signs the test's own Google account in on the device, as Google's sign-in screen leaves it
     * when the user signs in and grants the scopes. The sign-in store outlives the test: a test
     * that signs in calls signOutGoogle when it ends.
     */
    public static void signInGoogle(String email, Collection<Scope> granted) {
        try {
            JSONObject json = new JSONObject().put("id", email).put("email", email)
                    .put("expirationTime", String.valueOf(Long.MAX_VALUE / 1000)).put("obfuscatedIdentifier", email);
            JSONArray scopes = new JSONArray();
            for (Scope scope : granted) {
                scopes.put(scope.getScopeUri());
            }
            json.put("grantedScopes", scopes);
            // play-services-auth 17's own account reader (zaa) and signed-in account store (zzp)
            zzp.zzd(app()).zzc(GoogleSignInOptions.DEFAULT_SIGN_IN, GoogleSignInAccount.zaa(json.toString()));
        } catch (JSONException e) {
            throw new AssertionError(e);
        }
    }

    public static void signOutGoogle() {
        zzp.zzd(app()).clear();
    }

    /** The model the next start of the app builds on the same database. */
    public static CalendarModel freshModel() {
        AppState state = new AppState();
        state.setProfile((MainApplication) app());
        state.setTracker(new AlarmReminderScheduler(app()));
        state.setPhase(AppInfo.getModification(app()));
        return new CalendarModel(state);
    }

    /** Hands the result the finished screen set back to the screen that started it for a result. */
    public static void deliverResult(Activity parent, Activity finished) {
        assertTrue(finished.getClass().getSimpleName() + " has not finished", finished.isFinishing());
        shadowOf(parent).receiveResult(SENT.get(finished), shadowOf(finished).getResultCode(),
                shadowOf(finished).getResultIntent());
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

    /** Types the text into the field, as the keyboard would. */
    public static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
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
    private static final List<ActivityController<? extends Activity>> SCREENS = new ArrayList<>();
    private static Application screensOf;

    private static void track(ActivityController<? extends Activity> screen) {
        if (screensOf != app()) {
            SCREENS.clear();
            screensOf = app();
        }
        SCREENS.add(screen);
    }

    /**
     * The user leaves the app for a while and comes back to the screen: every screen still started
     * stops, as Android stops them (Robolectric leaves finished ones started), then the screen
     * starts again.
     */
    public static void leaveAndComeBack(ActivityController<? extends Activity> screen) {
        for (ActivityController<? extends Activity> opened : SCREENS) {
            Lifecycle.State state = ((LifecycleOwner) opened.get()).getLifecycle().getCurrentState();
            if (state == Lifecycle.State.RESUMED) {
                opened.pause();
            }
            if (state.isAtLeast(Lifecycle.State.STARTED)) {
                opened.stop();
            }
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        screen.restart().start().resume();
        idle();
    }

    /**
     * An hour passes for the app's hourly work: the launch report, the new-article check and the
     * interstitial. Each times itself with the wall clock (System.currentTimeMillis), which
     * Robolectric does not move, so its record of the last time is made older.
     */
    public static void anHourPasses() {
        MainApplication app = (MainApplication) app();
        try {
            Field helper = MainApplication.class.getDeclaredField("adHelper");
            helper.setAccessible(true);
            Object[][] records = {{app.getEventManager(), "lastSendTime"}, {app.getWebModule(), "lastCheckTime"},
                {helper.get(app), "lastInterstitialTime"}};
            for (Object[] record : records) {
                Field last = record[0].getClass().getDeclaredField((String) record[1]);
                last.setAccessible(true);
                last.setLong(record[0], last.getLong(record[0]) - 61L * 60 * 1000);
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** The app's data model, as its screens reach it. */
    public static CalendarModel model() {
        return ((MainApplication) app()).getDataStore();
    }

    /** The mails the stand-ins of the maker's servers sent, read from their outbox in the app's files dir. */
    public static List<String> outbox() throws IOException {
        List<String> mails = new ArrayList<>();
        File[] files = new File(app().getFilesDir(), "outbox").listFiles();
        for (File file : files == null ? new File[0] : files) {
            mails.add(Outbox.readText(file));
        }
        return mails;
    }

    /** The mails sent to the address, one after the other. */
    public static String mailsTo(String address) throws IOException {
        StringBuilder mails = new StringBuilder();
        for (String mail : outbox()) {
            if (mail.startsWith("To: " + address + "\n")) {
                mails.append(mail);
            }
        }
        return mails.toString();
    }

    /** The message of the dialog shown last. */
    public static String dialogMessage() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }
}
