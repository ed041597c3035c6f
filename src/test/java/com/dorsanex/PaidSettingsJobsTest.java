/*
 * Covers two paid-only settings reached from the main screen. The moon phase test switches the
 * setting on and checks that today's day screen shows the day's moon icon. On a narrow screen, it
 * also checks that each day of this month with a moon quarter shows its number in the month view
 * with the quarter's icon beside it. The skin test picks S04 from the skins list and checks that
 * the model stores it. Expected icons come from a fresh model, and the helpers find views by
 * walking the layouts.
 */
package com.dorsanex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorsanex.icons.MoonPhaseResources;
import com.dorsanex.model.CalendarModel;
import com.dorsanex.model2.SimpleDate;
import com.dorsanex.model2.Skin;
import com.dorsanex.view.SpecificFlowLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.Arrays;

/** The paid-only settings job, run from the paid app's start behind its licence check. */
@RunWith(RobolectricTestRunner.class)
public class PaidSettingsJobsTest {

    /** Whether today's day screen shows the icon among the day's information. */
    private static boolean dayShows(Activity main, int icon) {
        // Opens a new day screen for today on each call, so it reflects settings saved since the
        // previous call.
        Activity day = AppDriver.open(new Intent(Screen.CALENDAR_DAY.actionName(main))
                .putExtra("date", SimpleDate.now().toKey())).get();
        ViewGroup info = day.findViewById(R.id.date_info_layout);
        for (int i = 0; i < info.getChildCount(); i++) {
            // An icon matches when an ImageView child's drawable was created from that resource
            // id; other kinds of child are skipped.
            if (info.getChildAt(i) instanceof ImageView
                    && shadowOf(((ImageView) info.getChildAt(i)).getDrawable()).getCreatedFromResId() == icon) {
                return true;
            }
        }
        return false;
    }

    /** The month view's cell for the day shows its number and, beside it, the moon's icon. */
    private static boolean cellShowsNumberAndMoon(MainMDActivity main, SimpleDate date, int moon) {
        ViewGroup flow = AppDriver.dayCell(main.getWindow().getDecorView(), date);
        // Descends through each level's first child until it reaches the SpecificFlowLayout that
        // holds the day's number and icons.
        while (!(flow instanceof SpecificFlowLayout)) {
            flow = (ViewGroup) flow.getChildAt(0);
        }
        // Needs at least two children: the day's number as text first and the moon icon second.
        return flow.getChildCount() > 1 && String.valueOf(date.getDay()).equals(((TextView) flow.getChildAt(0)).getText().toString())
                && shadowOf(((ImageView) flow.getChildAt(1)).getDrawable()).getCreatedFromResId() == moon;
    }

    /** On a small phone too, as the month view's cells are narrow there. */
    @Test
    @Config(qualifiers = "w280dp")
    public void moonPhaseShowsOnTheDayOnceSwitchedOn() {
        AppDriver.refuseLicence();
        MainMDActivity main = AppDriver.firstRun().get();
        // The expected icon comes from a fresh model's moon phase for today; the first check
        // confirms it is hidden while the setting is off.
        int moon = MoonPhaseResources.getDayMoonRes(AppDriver.freshModel().getMoonPhase(SimpleDate.now()));
        assertFalse(dayShows(main, moon));

        ActivityController<MoonPhaseSettingActivity> setting = SettingsJobsTest.openSetting(main, R.string.moon_phase);
        AppDriver.tap(setting.get(), R.id.moon_phase_checkbox, 0);
        AppDriver.menu(setting.get(), R.id.action_save);
        assertTrue(AppDriver.freshModel().getUserSettings().isMoonPhaseEnabled());
        assertTrue(dayShows(main, moon));

        AppDriver.showTab(main, 1);
        // The calendar tab is shown and settled before its cells are read.
        AppDriver.settle(main);
        CalendarModel model = AppDriver.freshModel();
        int moons = 0;
        // Starts on the 1st, reached as now plus (1 − day) days; on the 17th that is
        // plusDays(-16). The loop ends when the month changes.
        for (SimpleDate date = SimpleDate.now().plusDays(1 - SimpleDate.now().getDay()); date.getMonth() == SimpleDate.now().getMonth(); date = date.plusDays(1)) {
            if (model.getMoonQuarter(date) != null) {
                moons++;
                assertTrue(date.toString(), cellShowsNumberAndMoon(main, date, MoonPhaseResources.getCalendarMoonRes(model.getMoonQuarter(date))));
            }
        }
        // At least six days must have carried a quarter, so the checks inside the loop cannot pass
        // by matching nothing.
        assertTrue(moons >= 6);
    }

    @Test
    public void anySkinIsOpenInThePaidEdition() {
        AppDriver.refuseLicence();
        MainMDActivity main = AppDriver.firstRun().get();
        NewSkinsActivity skins = SettingsJobsTest.<NewSkinsActivity>openSetting(main, R.string.skins).get();
        // The row tapped is S04's position in Skin.ORDERED_SKINS, taken as the list's row order.
        SettingsJobsTest.tapRow(skins, R.id.skin_list_view, Arrays.asList(Skin.ORDERED_SKINS).indexOf(Skin.S04));
        assertEquals(Skin.S04, AppDriver.freshModel().getSkin());
    }
}
