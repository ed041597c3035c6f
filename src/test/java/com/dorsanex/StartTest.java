/*
 * Drives the app twice through AppDriver: a first run that ends on the main activity with a first
 * launch date recorded in the user settings, then a second start from the launcher intent that
 * must stay open and start no other activity.
 */
package com.dorsanex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.dorsanex.model2.SimpleDate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The app starts at its launcher, runs the first-run wizard once, and then opens on the calendar. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void newUserRunsTheWizardOnceAndLandsOnTheMainScreen() {
        ActivityController<MainMDActivity> main = AppDriver.firstRun();
        MainMDActivity activity = main.get();
        assertFalse(activity.isFinishing());
        assertTrue(activity.getMainApplication().getDataStore().getUserSettings().getFirstLaunchDate() != null);

        ActivityController<MainMDActivity> again = AppDriver.open(AppDriver.launcherIntent());
        assertFalse(again.get().isFinishing());
        // A null next started activity means the second start opened nothing else, so the wizard
        // was not shown again.
        assertEquals(null, shadowOf(again.get()).getNextStartedActivity());
    }
}
