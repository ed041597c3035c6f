/*
 * Drives the paid build's statistics tab. Choosing the spinner entry whose action is SEND_PDF must
 * leave the statistics summary in place and start the cycle overview screen, whose Send action
 * passes an application/pdf stream to a chooser. The first test enters three period starts through
 * the day screen and checks the overview lists the two cycles, newest first, each with its period
 * length. It then reads the sent PDF back through FileProvider and PDFBox and looks for the same
 * lines. The second test, in the fa locale, only checks that a PDF is still sent.
 */
package com.dorsanex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Spinner;

import androidx.core.content.FileProvider;

import com.dorsanex.model2.SummaryMenuItem;
import com.dorsanex.model2.SummaryMenuItem.MenuAction;
import com.dorsanex.model2.SimpleDate;
import com.dorsanex.storage.PreferenceStore;
import com.dorsanex.util.AppUtil;
import com.tom_roush.pdfbox.pdmodel.PDDocument;
import com.tom_roush.pdfbox.text.PDFTextStripper;

import java.io.InputStream;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Paid build, tab 2: "send PDF to e-mail" opens the cycle overview screen, whose Send hands
 * the overview as a PDF to an e-mail app.
 */
@RunWith(RobolectricTestRunner.class)
public class PaidChartJobsTest {

    /** FileProvider keeps the paths it read for the whole process, and each test has a data dir of its own. */
    @Before
    public void forgetFileProviderPaths() throws Exception {
        // The private static field is reached by reflection; if it is not there, getDeclaredField
        // throws and every test in the class fails in setup.
        java.lang.reflect.Field paths = FileProvider.class.getDeclaredField("sCache");
        paths.setAccessible(true);
        ((java.util.Map<?, ?>) paths.get(null)).clear();
    }

    @Test
    public void sendPdfOpensTheCycleOverviewAndMailsItAsPdf() throws Exception {
        AppDriver.refuseLicence();
        ActivityController<MainMDActivity> main = AppDriver.firstRun();
        MainMDActivity activity = main.get();
        SimpleDate today = SimpleDate.now();
        // periods begun 70, 40 and 14 days ago, entered in the calendar: cycles of 30 and 26 days
        for (int daysAgo : new int[] {70, 40, 14}) {
            // Each start is tapped on that day's own screen, and the main screen is brought back
            // to the front so the next openDay starts from it.
            AppDriver.tap(AppDriver.openDay(activity, today.plusDays(-daysAgo)).get(), R.string.start_period);
            AppDriver.front(main);
        }
        AppDriver.showTab(activity, 2);
        Spinner spinner = activity.findViewById(R.id.spinner_summary_graphs);
        // -1 means not found. The loop keeps the last matching position, and the assert below
        // fails when there is none.
        int pdf = -1;
        for (int i = 0; i < spinner.getCount(); i++) {
            if (((SummaryMenuItem) spinner.getItemAtPosition(i)).getAction() == MenuAction.SEND_PDF) {
                pdf = i;
            }
        }
        assertTrue("the paid edition offers the PDF", pdf >= 0);
        // Clears the activities started so far, so the next started activity is the one the
        // selection starts, not the day screens opened above.
        shadowOf(activity).clearNextStartedActivities();
        spinner.setSelection(pdf);
        AppDriver.idle();
        // Picking the PDF entry is an action, not a summary choice: the stored summary must stay
        // statistics and its list must stay visible.
        assertTrue("the summary shown stays the statistics", new PreferenceStore(activity).isStatisticsSummary());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.statistics_listview).getVisibility());

        CycleOverviewActivity overview = AppDriver.<CycleOverviewActivity>next(activity).get();
        String days = " " + activity.getString(R.string.day_abbrev);
        // The period length comes from the model's first period; the same string is expected after
        // each cycle line.
        String period = activity.getString(R.string.period_length) + ": " + AppDriver.model().getPeriods().get(0).getInclusiveDays() + days;
        // Cycles newest first, each ending the day before the next start. From 40 to 15 days ago
        // is 40 − 14 = 26 days; from 70 to 41 days ago is 70 − 40 = 30 days.
        String[] cycles = {
            date(today, 40) + " - " + date(today, 15) + " (26" + days + ")",
            date(today, 70) + " - " + date(today, 41) + " (30" + days + ")",
        };
        String shown = AppDriver.texts(overview);
        // On screen each cycle line is followed by its period line, one item per line, in this
        // order.
        assertTrue(shown, shown.contains(cycles[0] + "\n" + period + "\n" + cycles[1] + "\n" + period + "\n"));
        assertTrue(shown, shown.contains(activity.getString(R.string.shortest_cycle_length)));

        AppDriver.menu(overview, R.id.action_send);
        // Send starts a chooser; the ACTION_SEND intent itself is carried in the chooser's
        // EXTRA_INTENT.
        Intent chooser = shadowOf(overview).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("application/pdf", send.getType());
        // the e-mail app reads the file through the app's provider
        Robolectric.buildContentProvider(FileProvider.class).create();
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        String text;
        try (InputStream in = overview.getContentResolver().openInputStream(stream);
             PDDocument document = PDDocument.load(in)) {
            text = new PDFTextStripper().getText(document);
        }
        // In the PDF text a cycle and its period length share one line, separated by two spaces
        // instead of a line break.
        assertTrue(text, text.contains(cycles[0] + "  " + period));
        assertTrue(text, text.contains(cycles[1] + "  " + period));
        assertTrue(text, text.contains(activity.getString(R.string.shortest_cycle_length)));
    }

    /** Persian dates are written in digits that the PDF's font lacks; the PDF is sent all the same. */
    @Test
    @Config(qualifiers = "fa")
    public void thePdfIsSentWhenTheDatesHaveDigitsTheFontLacks() throws Exception {
        AppDriver.refuseLicence();
        MainMDActivity activity = AppDriver.firstRun().get();
        // One period start 30 days back gives the overview dates to write in Persian digits.
        AppDriver.model().addPeriodStart(SimpleDate.now().plusDays(-30));
        AppDriver.showTab(activity, 2);
        Spinner spinner = activity.findViewById(R.id.spinner_summary_graphs);
        // Selecting inside the loop means that if no SEND_PDF entry exists, nothing starts and the
        // test fails at next() below.
        for (int i = 0; i < spinner.getCount(); i++) {
            if (((SummaryMenuItem) spinner.getItemAtPosition(i)).getAction() == MenuAction.SEND_PDF) {
                spinner.setSelection(i);
            }
        }
        AppDriver.idle();
        CycleOverviewActivity overview = AppDriver.<CycleOverviewActivity>next(activity).get();
        AppDriver.menu(overview, R.id.action_send);
        // Only the type is checked: reaching the chooser with a PDF shows that the digits missing
        // from the font did not stop the send.
        Intent send = shadowOf(overview).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("application/pdf", send.getType());
    }

    /**
     * Formats the day daysAgo before today for the default locale, as the app does, so the
     * expected strings match the overview's text.
     */
    private static String date(SimpleDate today, int daysAgo) {
        return AppUtil.formatDateLocaleDefault(AppDriver.app(), today.plusDays(-daysAgo));
    }
}
