package com.dorsanex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dorsanex.icons.MoonPhaseResources;
import com.dorsanex.model2.SimpleDate;
import com.dorsanex.model2.Skin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;

/** The paid-only settings job (survey job G9), run from the paid app's start behind its licence check. */
@RunWith(RobolectricTestRunner.class)
public class PaidSettingsJobsTest {

    /** Whether today's day screen shows the icon among the day's information. */
    private static boolean dayShows(Activity main, int icon) {
        Activity day = AppDriver.open(new Intent(Screen.CALENDAR_DAY.actionName(main))
                .putExtra("date", SimpleDate.now().toKey())).get();
        ViewGroup info = day.findViewById(R.id.date_info_layout);
        for (int i = 0; i < info.getChildCount(); i++) {
            if (info.getChildAt(i) instanceof ImageView
                    && shadowOf(((ImageView) info.getChildAt(i)).getDrawable()).getCreatedFromResId() == icon) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void moonPhaseShowsOnTheDayOnceSwitchedOn() {
        AppDriver.refuseLicence();
        MainMDActivity main = AppDriver.firstRun().get();
        int moon = MoonPhaseResources.getDayMoonRes(AppDriver.freshModel().getMoonPhase(SimpleDate.now()));
        assertFalse(dayShows(main, moon));

        ActivityController<MoonPhaseSettingActivity> setting = SettingsJobsTest.openSetting(main, R.string.moon_phase);
        AppDriver.tap(setting.get(), R.id.moon_phase_checkbox, 0);
        AppDriver.menu(setting.get(), R.id.action_save);
        assertTrue(AppDriver.freshModel().getSettings2().isMoonPhaseEnabled());
        assertTrue(dayShows(main, moon));
    }

    @Test
    public void anySkinIsOpenInThePaidEdition() {
        AppDriver.refuseLicence();
        MainMDActivity main = AppDriver.firstRun().get();
        NewSkinsActivity skins = SettingsJobsTest.<NewSkinsActivity>openSetting(main, R.string.skins).get();
        SettingsJobsTest.tapRow(skins, R.id.skin_list_view, Arrays.asList(Skin.ORDERED_SKINS).indexOf(Skin.S04));
        assertEquals(Skin.S04, AppDriver.freshModel().getSelectedSymptom());
    }
}
