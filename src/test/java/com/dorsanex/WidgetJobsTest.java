/*
 * Completes the app's first run, attaches a FreeAppWidgetProvider widget through Robolectric's
 * ShadowAppWidgetManager and reads the widget's rendered view. Helpers read a text only while it
 * is visible, read the resource an icon was made from, and format a date range the way the widget
 * is expected to show it. One test adds a period through the model and checks that the forecast
 * rows follow. The other checks the tap intent, the scheduled midnight refresh and that firing it
 * redraws the date. Every refresh broadcast must also name the app's package.
 */
package com.dorsanex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cylevia.widget.FreeAppWidgetProvider;
import com.dorsanex.model.CalendarModel;
import com.dorsanex.model2.PhaseSpan;
import com.dorsanex.model2.SimpleDate;

import java.util.Calendar;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAppWidgetManager;

/** The home-screen widget shows today and the coming phases, follows the data and opens the calendar. */
@RunWith(RobolectricTestRunner.class)
public class WidgetJobsTest {

    @Rule
    public final Offline offline = new Offline();

    /**
     * Built anew for each test method, as JUnit creates one instance per test.
     */
    private final Application app = AppDriver.app();
    private final ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));

    /**
     * A view that is not VISIBLE gives null, so a hidden forecast row reads as null rather than as
     * its old text; the view must be a TextView.
     */
    private static String text(View widget, int id) {
        View view = widget.findViewById(id);
        return view.getVisibility() == View.VISIBLE ? ((TextView) view).getText().toString() : null;
    }

    /**
     * Robolectric's shadow tells which drawable resource the ImageView's drawable was created
     * from, so it can be compared with a resource id.
     */
    private static int icon(View widget, int id) {
        return shadowOf(((ImageView) widget.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /**
     * A single-day span gives one date; otherwise start and end go on two lines, both in the
     * device's short date format. A five-day span starting today gives today's date, a newline and
     * the date four days on.
     */
    private String dates(SimpleDate start, SimpleDate end) {
        java.text.DateFormat format = DateFormat.getDateFormat(app);
        return format.format(start.toDate()) + (start.equals(end) ? "" : "\n" + format.format(end.toDate()));
    }

    /** Every widget refresh the app sends names the app, as Android 8+ delivers no implicit ones to it. */
    private void assertRefreshesReachTheWidget() {
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            String action = intent.getAction();
            // Only widget refreshes are checked, whether the system update action or the app's own
            // Screen.WIDGET_UPDATE action; other broadcasts may be implicit.
            if (AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(action) || Screen.WIDGET_UPDATE.actionName(app).equals(action)) {
                assertEquals(intent.toString(), app.getPackageName(), intent.getPackage());
            }
        }
    }

    @Test
    public void widgetShowsTodayAndTheNextThreePhasesAndFollowsANewPeriod() {
        CalendarModel model = AppDriver.firstRun().get().getModel();
        int id = widgets.createWidget(FreeAppWidgetProvider.class, R.layout.free_appwidget);
        View widget = widgets.getViewFor(id);
        SimpleDate today = SimpleDate.now();
        // Before any period is recorded, today shows as a single date and the first forecast row
        // is hidden.
        assertEquals(dates(today, today), text(widget, R.id.current_date));
        assertEquals(null, text(widget, R.id.forecast_text_1));

        model.addPeriodStart(today);
        AppDriver.idle();

        // The period ends periodLength - 1 days after its start: with a length of 5 starting
        // today, it ends on today plus 4.
        SimpleDate periodEnd = today.plusDays(model.getSettings().getPeriodLength() - 1);
        assertEquals(dates(today, periodEnd), text(widget, R.id.forecast_text_1));
        assertEquals(CyleviaResourceIds.widget_period, icon(widget, R.id.forecast_icon_1));
        // Row 1 is checked against the period computed above, and rows 2 and 3 against spans 1 and
        // 2 of the model's list.
        List<PhaseSpan> spans = model.getPhaseSpans(true);
        assertEquals(dates(spans.get(1).getStartDate(), spans.get(1).getEndDate()), text(widget, R.id.forecast_text_2));
        assertEquals(dates(spans.get(2).getStartDate(), spans.get(2).getEndDate()), text(widget, R.id.forecast_text_3));
        assertRefreshesReachTheWidget();
    }

    @Test
    public void widgetTapOpensTheCalendarAndTheMidnightAlarmRedrawsIt() {
        AppDriver.firstRun();
        int id = widgets.createWidget(FreeAppWidgetProvider.class, R.layout.free_appwidget);
        View widget = widgets.getViewFor(id);

        widget.findViewById(R.id.widget_main_layout).performClick();
        Intent tap = shadowOf(app).getNextStartedActivity();
        assertNotNull(tap);
        // Opening the captured intent proves that the tap leads to MainMDActivity, not just that
        // some activity was asked for.
        assertEquals(MainMDActivity.class, AppDriver.open(tap).get().getClass());

        ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
        ShadowAlarmManager.ScheduledAlarm alarm = null;
        // The last scheduled alarm whose saved intent is a widget update is kept; all other alarms
        // are skipped.
        for (ShadowAlarmManager.ScheduledAlarm scheduled : alarms.getScheduledAlarms()) {
            if (AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(shadowOf(scheduled.operation).getSavedIntent().getAction())) {
                alarm = scheduled;
            }
        }
        assertNotNull("no midnight refresh", alarm);
        // The expected trigger is five seconds past midnight tomorrow, local time: a run at 14:30
        // expects 00:00:05 of the next day. The milliseconds are left as they are now, so both
        // sides are cut to whole seconds before comparing.
        Calendar midnight = Calendar.getInstance();
        midnight.add(Calendar.DATE, 1);
        midnight.set(Calendar.HOUR_OF_DAY, 0);
        midnight.set(Calendar.MINUTE, 0);
        midnight.set(Calendar.SECOND, 5);
        assertEquals(midnight.getTimeInMillis() / 1000, alarm.getTriggerAtMs() / 1000);
        // The alarm's intent must name the package as well, or the scheduled refresh would not
        // reach the app on Android 8+.
        assertEquals(app.getPackageName(), shadowOf(alarm.operation).getSavedIntent().getPackage());

        ((TextView) widget.findViewById(R.id.current_date)).setText("");
        alarms.fireAlarm(alarm);
        AppDriver.idle();
        assertEquals(dates(SimpleDate.now(), SimpleDate.now()), text(widget, R.id.current_date));
    }
}
