package com.dorsanex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.Spinner;

import com.dorsanex.model2.MenuItem2;
import com.dorsanex.model2.MenuItem2.MenuAction;
import com.dorsanex.storage.PreferenceStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Paid build, tab 2 (E6): "send PDF to e-mail" opens the cycle overview screen. That screen
 * (Screen.CYCLE_OVERVIEW) has no activity in the code: the app sends its intent and nothing
 * answers it (on a device startActivity would throw ActivityNotFoundException).
 */
@RunWith(RobolectricTestRunner.class)
public class PaidChartJobsTest {

    @Test
    public void sendPdfAsksForTheCycleOverviewWhichNoScreenAnswers() {
        AppDriver.refuseLicence();
        MainMDActivity activity = AppDriver.firstRun().get();
        AppDriver.showTab(activity, 2);
        Spinner spinner = activity.findViewById(R.id.spinner_summary_graphs);
        int pdf = -1;
        for (int i = 0; i < spinner.getCount(); i++) {
            if (((MenuItem2) spinner.getItemAtPosition(i)).getAction() == MenuAction.SEND_PDF) {
                pdf = i;
            }
        }
        assertTrue("the paid edition offers the PDF", pdf >= 0);
        shadowOf(activity).clearNextStartedActivities();

        spinner.setSelection(pdf);
        AppDriver.idle();
        Intent sent = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals(Screen.CYCLE_OVERVIEW.actionName(activity), sent.getAction());
        assertNull("no screen answers the cycle overview", activity.getPackageManager().resolveActivity(sent, 0));
        assertTrue("the summary shown stays the statistics", new PreferenceStore(activity).isStatisticsSummary());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.statistics_listview).getVisibility());
    }
}
