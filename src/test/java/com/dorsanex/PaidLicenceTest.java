package com.dorsanex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * Paid build: the Pro licence is checked with the Play licensing service on every resume of
 * the main screen; the licence server stand-in refuses, so the check never passes. The app bears
 * the first failed checks (one a day) and, once they pass the retry count, says so and closes.
 */
@RunWith(RobolectricTestRunner.class)
public class PaidLicenceTest {

    /**
     * A day passes since the last check. The app reads the wall clock (System.currentTimeMillis),
     * which Robolectric does not move, so the stored time of the last check is made a day older.
     */
    private static void aDayPasses(SharedPreferences lc) {
        lc.edit().putLong("t", lc.getLong("t", 0) - 25L * 60 * 60 * 1000).commit();
    }

    private static boolean licenceDialogShown(MainMDActivity activity) {
        for (android.app.Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && AppDriver.texts(dialog.getWindow().getDecorView())
                    .contains(activity.getString(R.string.licence_check_unsuccessful))) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void failedLicenceChecksAreBorneThenTheAppSaysSoAndCloses() {
        AppDriver.refuseLicence();
        ActivityController<MainMDActivity> main = AppDriver.firstRun();
        MainMDActivity activity = main.get();
        SharedPreferences lc = activity.getSharedPreferences("lc", 0);
        assertEquals(1, lc.getInt("c", 0));

        AppDriver.front(main);
        assertEquals("one check a day", 1, lc.getInt("c", 0));
        for (int check = 2; check <= 3; check++) {
            aDayPasses(lc);
            AppDriver.front(main);
            assertEquals(check, lc.getInt("c", 0));
            assertFalse(licenceDialogShown(activity));
            assertFalse(activity.isFinishing());
        }

        aDayPasses(lc);
        AppDriver.front(main);
        assertFalse(lc.getBoolean("s", true));
        String shown = AppDriver.dialogTexts();
        assertTrue(shown, shown.contains(activity.getString(R.string.licence_check_unsuccessful)));
        assertTrue(shown, shown.contains(activity.getString(R.string.check_internet_connection)));
        assertTrue(shown, shown.contains("(Error: 998)"));
        assertFalse(activity.isFinishing());
        AppDriver.tapDialog(R.string.close);
        assertTrue("the app closes", activity.isFinishing());
    }
}
