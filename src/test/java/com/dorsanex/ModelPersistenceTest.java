/*
 * Saves profile, settings and weights through the app's CalendarModel, then reads them back
 * through AppDriver.freshModel. That builds a new model on the same database, as the next app
 * start would. Tests also cover profile switching, cloud-change queuing while sync is on, and how
 * the week start follows the phone's locale until a day is chosen. Every check that matters goes
 * through the fresh model, so values only held in memory would fail.
 */
package com.dorsanex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dorsanex.model.CalendarModel;
import com.dorsanex.model2.Profile;
import com.dorsanex.model2.SimpleDate;
import com.dorsanex.model2.Skin;
import com.dorsanex.model2.SyncRecord;
import com.dorsanex.model2.TemperatureUnit;
import com.dorsanex.model2.UserSettings;
import com.dorsanex.model2.Weight;
import com.dorsanex.model2.WeightUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.Locale;

/**
 * What the app's CalendarModel stores is what a new model, built on the same database as the
 * next start of the app builds it, reads back; and the rules the settings jobs rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class ModelPersistenceTest {

    /**
     * The model of the running app; AppDriver.freshModel gives an independent one on the same
     * data.
     */
    private static CalendarModel appModel() {
        return AppDriver.model();
    }

    @Test
    public void profileAndSettingsSavedThroughTheModelAreReadBackByANewModel() {
        CalendarModel model = appModel();
        Profile profile = model.getCurrentProfile();
        profile.setName("Anna");
        profile.setCycleLength(31);
        // Only the named fields are written, so both changed names are listed.
        model.updateProfile(profile, new String[]{"name", "cycleLength"});
        UserSettings settings = model.getUserSettings();
        settings.setPasscode("2580");
        settings.setLocale(new Locale("fr", "FR"));
        settings.setWeekStart(2);
        settings.setTemperatureUnit(TemperatureUnit.FAHRENHEIT);
        settings.setWeightUnit(WeightUnit.STONE);
        settings.setSkin(Skin.S15);
        settings.setMoonPhase(true);
        settings.setLandscapeMode(false);
        model.updateSettings(settings, true);

        // Reading from a new model proves each value reached the database, not just the in-memory
        // objects.
        CalendarModel next = AppDriver.freshModel();
        assertEquals("Anna", next.getCurrentProfile().getName());
        assertEquals(31, next.getCurrentProfile().getCycleLength());
        UserSettings read = next.getUserSettings();
        assertEquals("2580", read.getPasscode());
        // A stored passcode alone makes the model report password protection.
        assertTrue(next.isPasswordProtected());
        assertEquals(new Locale("fr", "FR"), read.getLocale());
        assertEquals(2, next.getWeekStart());
        assertEquals(TemperatureUnit.FAHRENHEIT, read.getTemperatureUnit());
        assertEquals(WeightUnit.STONE, read.getWeightUnit());
        assertEquals(Skin.S15, next.getSkin());
        assertTrue(read.isMoonPhaseEnabled());
        assertFalse(read.isLandscapeMode());
    }

    @Test
    public void switchingProfileChangesWhatTheModelAnswers() {
        CalendarModel model = appModel();
        SimpleDate day = SimpleDate.now().plusDays(-2);
        model.saveWeight(day, Weight.fromUnit(61.5f, WeightUnit.KILOGRAM));
        long first = model.getCurrentProfile().getId();
        // Creating the profile also makes it current, as the next assertion shows. Weights belong
        // to a profile, so the weight saved for the first one is not seen.
        model.createProfile("Daughter", true);

        assertEquals("Daughter", model.getCurrentProfile().getName());
        assertFalse(model.hasWeight(day));
        // The switch of current profile is stored too, since a new model starts on it.
        assertEquals("Daughter", AppDriver.freshModel().getCurrentProfile().getName());

        model.setCurrentProfileId(first);
        // Going back to the first profile's id brings its weight back, read at 61.5 kg within
        // 0.001.
        assertTrue(model.hasWeight(day));
        assertEquals(61.5f, AppDriver.freshModel().getWeightValue(day).getKilograms(), 0.001f);
    }

    @Test
    public void aSavedProfileFieldQueuesACloudChangeOnlyWhileCloudSyncIsOn() {
        CalendarModel model = appModel();
        Profile profile = model.getCurrentProfile();
        profile.setCycleLength(30);
        model.updateProfile(profile, new String[]{"cycleLength"});
        // With cloud sync off, saving a profile field queues no change.
        assertTrue(AppDriver.freshModel().getCloudChanges().isEmpty());

        UserSettings settings = model.getUserSettings();
        settings.setCloudSync(true);
        model.updateSettings(settings, false);
        profile.setCycleLength(33);
        // After sync is turned on, this is the only profile save, so exactly one change is queued.
        model.updateProfile(profile, new String[]{"cycleLength"});

        List<SyncRecord> changes = AppDriver.freshModel().getCloudChanges();
        assertEquals(1, changes.size());
        assertEquals("PROFILE", changes.get(0).getObjectType());
        assertEquals("REPLACE", changes.get(0).getOperationType());
        // The change data names the field by a path keyed on the profile's cloud id and carries
        // the new value 33.
        assertTrue(changes.get(0).getChangeData(), changes.get(0).getChangeData()
                .contains("Profile[@cloudId='" + profile.getCloudId() + "']/@cycleLength\">33<"));
    }

    @Test
    @Config(qualifiers = "de-rDE")
    public void weekStartFollowsThePhoneUntilADayIsChosen() {
        MainMDActivity main = AppDriver.firstRun().get();
        assertEquals(java.util.Calendar.MONDAY, appModel().getWeekStart());
        WeekStartsWithSettingActivity week = SettingsJobsTest.<WeekStartsWithSettingActivity>openSetting(
                main, R.string.week_starts_with).get();
        AppDriver.tap(week, R.string.weekday_long_sat);
        AppDriver.menu(week, R.id.action_save);
        assertEquals(java.util.Calendar.SATURDAY, AppDriver.freshModel().getWeekStart());

        week = SettingsJobsTest.<WeekStartsWithSettingActivity>openSetting(main, R.string.week_starts_with).get();
        AppDriver.tap(week, R.string.phone_settings);
        AppDriver.menu(week, R.id.action_save);
        // Choosing the phone's setting stores 0, and the model then resolves the week start to the
        // locale's Monday again.
        assertEquals(0, AppDriver.freshModel().getUserSettings().getWeekStart());
        assertEquals(java.util.Calendar.MONDAY, AppDriver.freshModel().getWeekStart());
    }
}
