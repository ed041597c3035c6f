/*
 * Checks the day rules applied when a reminder alarm fires, without going through the reminder
 * screens. save edits the current profile and passes it to switchProfile, after which the alarms
 * match the new settings. The alarm and fire helpers from ReminderJobsTest then find and fire
 * those alarms. A null from fire means the alarm fired but posted nothing. Every date is counted
 * from TODAY, so plusDays(-n) puts a start n days back.
 */
package com.dorsanex;

import static com.dorsanex.ReminderJobsTest.alarm;
import static com.dorsanex.ReminderJobsTest.fire;
import static com.dorsanex.AppDriver.model;
import static com.dorsanex.ReminderJobsTest.name;
import static com.dorsanex.ReminderJobsTest.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dorsanex.model2.Profile;
import com.dorsanex.model2.SimpleDate;
import com.dorsanex.model2.Temperature;
import com.dorsanex.model2.TemperatureUnit;
import com.dorsanex.model2.Weight;
import com.dorsanex.model2.WeightUnit;
import com.dorsanex.util.AppUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.function.Consumer;

/**
 * The day rules a fired reminder asks before it posts, with the reminder settings saved on the
 * profile as the reminder screens save them; the alarms are the ones the app armed.
 */
@RunWith(RobolectricTestRunner.class)
public class ReminderRulesTest {

    /**
     * Reminder times are minutes after midnight: 9 * 60 = 540 is 09:00, which matches next(9, 0).
     */
    private static final int AT_NINE = 9 * 60;

    /**
     * Read once when the class loads, so every test in the class counts from the same day.
     */
    private static final SimpleDate TODAY = SimpleDate.today();

    /** Saves the current profile with the change, as a reminder screen does. */
    private static void save(Consumer<Profile> change) {
        // getSettings gives the profile in use; passing that same profile to switchProfile stores
        // the change and arms the alarms from it.
        Profile p = model().getSettings();
        change.accept(p);
        model().switchProfile(p);
    }

    private static String text(int id) {
        // The expected text for the default profile: calendar name, a colon and a space, then the
        // string resource.
        return name() + ": " + AppDriver.app().getString(id);
    }

    @Test
    public void aDayTheRuleMissesPostsNothingButTheReminderStaysArmed() {
        save(p -> {
            p.setWeightNotificationTime(AT_NINE);
            p.setBmtNotificationTime(AT_NINE);
            p.setPeriodNotificationTime(AT_NINE);
            p.setPeriodNotificationDaysBefore(1);
        });
        // A weight and a temperature already saved today make those two rules skip their post.
        model().saveWeight(TODAY, Weight.of(60, WeightUnit.KILOGRAM));
        model().saveTemperature(TODAY, Temperature.fromUnit(36.6f, TemperatureUnit.CELSIUS));

        // None of the three posts today: weight and temperature are already entered, and no period
        // start gives a forecast. Each alarm still stands at the next 09:00.
        for (Screen reminder : new Screen[] {Screen.WEIGHT_NOTIFICATION, Screen.BMT_NOTIFICATION, Screen.MENSTRUATION_NOTIFICATION}) {
            assertNull(reminder.name(), fire(reminder));
            assertEquals(reminder.name(), next(9, 0), alarm(reminder).triggerAtTime);
        }
        // A time of 0 turns the weight reminder off, which removes its alarm.
        save(p -> p.setWeightNotificationTime(0));
        assertNull(alarm(Screen.WEIGHT_NOTIFICATION));
    }

    @Test
    public void periodAndOvulationTextsFollowTheDaysBefore() {
        // With the start 25 days back and 3 days before, the period text posts today; the
        // ovulation reminder, set 1 day before, stays silent.
        model().addPeriodStart(TODAY.plusDays(-25));
        save(p -> {
            p.setPeriodNotificationTime(AT_NINE);
            p.setPeriodNotificationDaysBefore(3);
            p.setOvulationNotificationTime(AT_NINE);
            p.setOvulationNotificationDaysBefore(1);
        });
        // replace(" X ", " 3 ") puts the day count into the resource text, as the expected post
        // does.
        assertEquals(name() + ": " + AppDriver.app().getString(R.string.your_cycle_should_start_after_x_days).replace(" X ", " 3 "),
                fire(Screen.MENSTRUATION_NOTIFICATION));
        assertNull(fire(Screen.OVULATION_NOTIFICATION));

        // With 0 days before and a newer start 14 days back, today is the forecast ovulation day
        // itself.
        save(p -> p.setOvulationNotificationDaysBefore(0));
        model().addPeriodStart(TODAY.plusDays(-14));
        assertEquals(text(R.string.ovulation_should_start_today), fire(Screen.OVULATION_NOTIFICATION));
    }

    @Test
    public void pillPlanTellsTakeBreakAndStartDays() {
        // 21 pill days from 21 days ago: today the 7-day break starts
        save(p -> {
            // The take days are days 0 to 20 from the first date, so day 21 is today and the first
            // of 7 break days. The post therefore names the break from today to today plus 6.
            p.setPeriodicPillFirstDate(TODAY.plusDays(-21));
            p.setPeriodicPillTakeDays(21);
            p.setPeriodicPillBreakDays(7);
            p.setPeriodicPillNotificationTime(AT_NINE);
            p.setPeriodicPillBeforeNotificationTime(AT_NINE);
            p.setPeriodicPillBeforeNotificationDays(1);
        });
        assertEquals(text(R.string.stop_taking_contraceptive_pills) + " (" + AppUtil.formatDateLocaleDefault(AppDriver.app(), TODAY)
                + "-" + AppUtil.formatDateLocaleDefault(AppDriver.app(), TODAY.plusDays(6)) + ")", fire(Screen.CONTRACEPTIVE_PILL_NOTIFICATION));
        // The before-reminder, one day ahead of the next pack, does not post on the first break
        // day.
        assertNull(fire(Screen.CONTRACEPTIVE_PILL_BEFORE_NOTIFICATION));

        // the last break day: no pill today, the next pack starts tomorrow
        save(p -> p.setPeriodicPillFirstDate(TODAY.plusDays(-27)));
        // A first date 27 days back makes today day 27, the last break day, so no pill text posts,
        // while the pack starting tomorrow triggers the before-text.
        assertNull(fire(Screen.CONTRACEPTIVE_PILL_NOTIFICATION));
        assertEquals(text(R.string.start_taking_contraceptive_pills_tomorrow), fire(Screen.CONTRACEPTIVE_PILL_BEFORE_NOTIFICATION));

        // pills on cycle days 16 to 25 only; today is cycle day 20, then day 26
        model().addPeriodStart(TODAY.plusDays(-19));
        // Times of 0 turn the periodic plan off, so its before-alarm disappears. The defined plan
        // posts on cycle days 16 to 25, and a start 19 days back makes today cycle day 20, with
        // the start day as day 1.
        save(p -> {
            p.setPeriodicPillNotificationTime(0);
            p.setPeriodicPillBeforeNotificationTime(0);
            p.setDefinedNotificationTime(AT_NINE);
            p.setDefinedStartDay(16);
            p.setDefinedEndDay(25);
            p.setOwnDefinedNotificationMessageText("Pill, day 16-25");
        });
        assertNull(alarm(Screen.CONTRACEPTIVE_PILL_BEFORE_NOTIFICATION));
        assertEquals(name() + ": Pill, day 16-25", fire(Screen.CONTRACEPTIVE_PILL_NOTIFICATION));
        // Moving the start to 25 days back makes today cycle day 26, past the end day, so nothing
        // posts.
        model().removePeriodStart(TODAY.plusDays(-19));
        model().addPeriodStart(TODAY.plusDays(-25));
        assertNull(fire(Screen.CONTRACEPTIVE_PILL_NOTIFICATION));
    }

    @Test
    public void patchAndRingFollowTheirWeeks() {
        save(p -> {
            p.setPatchNotificationTime(AT_NINE);
            p.setPatchFirstDate(TODAY.plusDays(-7));
            p.setNuvaringNotificationTime(AT_NINE);
            p.setNuvaringFirstDate(TODAY.plusDays(-21));
        });
        // Seven days in, the patch posts its replace text; twenty-one days in, the ring posts its
        // removal text.
        assertEquals(text(R.string.patch_replace_notification_text), fire(Screen.CONTRACEPTIVE_PATCH_NOTIFICATION));
        assertEquals(text(R.string.remove_nuvaring), fire(Screen.NUVARING_NOTIFICATION));

        save(p -> {
            p.setPatchFirstDate(TODAY.plusDays(-21));
            p.setNuvaringFirstDate(TODAY.plusDays(-28));
        });
        // Twenty-one days in, the patch posts its off text; twenty-eight days in, the ring posts
        // its insert text.
        assertEquals(text(R.string.patch_off_notification_text), fire(Screen.CONTRACEPTIVE_PATCH_NOTIFICATION));
        assertEquals(text(R.string.insert_nuvaring), fire(Screen.NUVARING_NOTIFICATION));

        save(p -> {
            p.setPatchFirstDate(TODAY.plusDays(-10));
            p.setNuvaringFirstDate(TODAY.plusDays(-10));
        });
        // Ten days in is no change day for either method, so neither posts.
        assertNull(fire(Screen.CONTRACEPTIVE_PATCH_NOTIFICATION));
        assertNull(fire(Screen.NUVARING_NOTIFICATION));
    }

    @Test
    public void injectionIudAndBreastExamDays() {
        save(p -> {
            p.setDepoProveraNotificationTime(AT_NINE);
            p.setDepoProveraFirstDate(TODAY.plusDays(-1));
            p.setIudNotificationTime(AT_NINE);
            p.setIudStartDate(TODAY.plusYears(-1));
            p.setIudCheckInterval(12);
            p.setIudTimePeriod(2);
            p.setBreastSelfExamNotificationTime(AT_NINE);
            p.setBreastSelfExamMonthDay(TODAY.getDay());
        });
        // The injection first date is yesterday, which does not make today an injection day, so
        // nothing posts.
        assertNull(fire(Screen.DEPO_PROVERA_NOTIFICATION));
        // With a 12-month interval and a start one year back, today is a check day; a period of 2
        // keeps it short of removal, which a period of 1 brings on below.
        assertEquals(text(R.string.iud_strings_notification_text), fire(Screen.IUD_NOTIFICATION));
        // A month day equal to today's day of month posts the exam text today.
        assertEquals(text(R.string.do_a_breast_self_exam), fire(Screen.BREAST_SELF_EXAM_NOTIFICATION));

        model().addPeriodStart(TODAY.plusDays(-6));
        save(p -> {
            p.setIudTimePeriod(1);
            p.setBreastSelfExamMonthDay(0);
            // A month day of 0 switches to the days-after rule: 7 days after a start 6 days back
            // falls tomorrow, so nothing posts today.
            p.setBreastSelfExamDaysAfter(7);
        });
        assertEquals(text(R.string.iud_remove_notification_text), fire(Screen.IUD_NOTIFICATION));
        assertNull(fire(Screen.BREAST_SELF_EXAM_NOTIFICATION));
    }

    @Test
    public void monthlyDaysKeepTheStartDayAfterAShortMonth() {
        save(p -> {
            p.setDepoProveraFirstDate(SimpleDate.of(2023, 10, 30));
            p.setIudStartDate(SimpleDate.of(2024, 0, 31));
            p.setIudCheckInterval(1);
            p.setIudTimePeriod(5);
        });
        // A start on day 31 with a one-month interval still gives day 31 in the month checked, not
        // day 29; the injection day likewise stays on day 30, not day 29.
        assertTrue(model().isIudCheckDay(SimpleDate.of(2024, 2, 31)));
        assertFalse(model().isIudCheckDay(SimpleDate.of(2024, 2, 29)));
        assertTrue(model().isDepoProveraDay(SimpleDate.of(2024, 4, 30)));
        assertFalse(model().isDepoProveraDay(SimpleDate.of(2024, 4, 29)));
    }

    @Test
    public void eachProfilePostsUnderItsOwnName() {
        model().createProfile("Anna", false);
        Profile anna = model().getProfiles().get(1);
        anna.setWeightNotificationTime(AT_NINE);
        model().switchProfile(anna);
        save(p -> p.setWeightNotificationTime(AT_NINE));
        model().saveWeight(TODAY, Weight.of(60, WeightUnit.KILOGRAM));

        // Each alarm carries its profile id in its data URI, so alarm(kind, id) picks one. The
        // weight saved today silences the current profile's reminder, while the other profile
        // posts under its own name.
        assertNull(fire(alarm(Screen.WEIGHT_NOTIFICATION, model().getSettings().getId())));
        assertEquals("Anna: " + AppDriver.app().getString(R.string.please_enter_your_weight),
                fire(alarm(Screen.WEIGHT_NOTIFICATION, anna.getId())));
    }
}
