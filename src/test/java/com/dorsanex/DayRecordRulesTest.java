/*
 * Drives CalendarModel directly with saves, reads and removals for every record kind on one date.
 * saveAll writes one value of each kind, and the tests mostly call refresh between writing and
 * reading, so what is checked is what the model holds after reloading. The first test reads each
 * value back and then removes every kind. The second mixes a second save, single removals, the
 * following day and a second profile. The third cycles a note through each reminder kind. JUnit 4
 * builds a new instance for each test method, so both fields are evaluated again per test.
 */
package com.dorsanex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dorsanex.model.CalendarModel;
import com.dorsanex.model2.CervicalMucus;
import com.dorsanex.model2.MucusFertility;
import com.dorsanex.model2.FlagSet;
import com.dorsanex.model2.Mood;
import com.dorsanex.model2.BloodPressureValues;
import com.dorsanex.model2.PregnancyTestResult;
import com.dorsanex.model2.ReminderType;
import com.dorsanex.model2.SimpleDate;
import com.dorsanex.model2.MucusSet;
import com.dorsanex.model2.Temperature;
import com.dorsanex.model2.TemperatureUnit;
import com.dorsanex.model2.TestResult;
import com.dorsanex.model2.TrackableItem;
import com.dorsanex.model2.Weight;
import com.dorsanex.model2.WeightUnit;
import com.dorsanex.model2.YesNo;

import java.util.Arrays;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The day records the day screen and its editors rest on, through the app's CalendarModel: what a
 * save writes is read back for that day (also after the model reloads from the database), and a
 * removal takes it away; kinds, days and calendars don't mix.
 */
@RunWith(RobolectricTestRunner.class)
public class DayRecordRulesTest {

    /**
     * Every call below goes to this one model; the second test changes its current profile, so
     * later reads depend on which profile is current.
     */
    private final CalendarModel model = AppDriver.model();
    /**
     * Ten days before today, so the following day used in the second test lies in the past as
     * well.
     */
    private final SimpleDate day = SimpleDate.now().plusDays(-10);

    /** Saves one record of every kind on the day. */
    private void saveAll(SimpleDate date) {
        model.saveWeight(date, Weight.fromUnit(61.5f, WeightUnit.KILOGRAM));
        model.saveTemperature(date, Temperature.fromUnit(36.8f, TemperatureUnit.CELSIUS));
        // Flag 22 is set here and passed with the counts 2, 1 and 3; the first test reads these
        // back as the sex count, orgasm count and masturbation count, and the flag through
        // getSexInfo.
        FlagSet hours = new FlagSet();
        hours.setFlag(22);
        model.addSexRecord(date, 2, hours, YesNo.NO, 1, 3);
        // The mucus set carries both a fertility type and toggled kinds, and the two are read back
        // separately, through getMucusType and getCervicalMucusValue.
        MucusSet mucus = new MucusSet();
        mucus.setType(MucusFertility.PROBABLY_FERTILE);
        mucus.toggle(CervicalMucus.TYPE_STRETCHY);
        model.addCervicalMucus(date, mucus);
        model.addMoods(date, EnumSet.of(Mood.HAPPY, Mood.SATISFIED));
        // Two symptoms with different counts, so the read of one can be told apart from the other.
        model.addRecordWithCount(date, TrackableItem.SYMPTOM_CRAMPS, 3);
        model.addRecordWithCount(date, TrackableItem.SYMPTOM_ACNE, 1);
        // updateRecords takes the whole pill set for the day; the second test shows a later call
        // replaces the set rather than adding to it.
        model.updateRecords(date, new HashSet<TrackableItem>(Arrays.asList(TrackableItem.PILL, TrackableItem.VITAMIN_D_PILL)));
        // Times are written as hours times 60 plus minutes: 7 * 60 + 15 gives 435, which
        // getOvulationTestValue must return unchanged.
        model.addOvulationTestResult(date, TestResult.UNCERTAIN, 7 * 60 + 15);
        model.addPregnancyTestResult(date, PregnancyTestResult.POSITIVE, 6 * 60);
        // The three values come back joined by slashes in this order, as 118/76/64.
        model.saveBloodPressure(date, new BloodPressureValues(118, 76, 64));
        // A null reminder kind must read back as null after the reload.
        model.addNoteWithValue(date, "Headache after lunch", 13 * 60, null);
    }

    @Test
    public void everyKindIsReadBackWithItsValueAfterReloadAndGoneAfterRemoval() {
        saveAll(day);
        // Reading only after refresh means each value is checked as the model holds it after
        // reloading, not only as it was handed in.
        model.refresh();

        assertEquals(61.5f, model.getWeightValue(day).getKilograms(), 0.001f);
        // Saved in Celsius and read in Kelvin: 36.8 + 273.15 = 309.95.
        assertEquals(36.8f + 273.15f, model.getTemperatureValue(day).getKelvin(), 0.001f);
        assertEquals(2, model.getSexCount(day));
        assertTrue(model.getSexInfo(day).isFlagSet(22));
        assertEquals(YesNo.NO, model.getSexType(day));
        assertEquals(Integer.valueOf(1), model.getOrgasmCount(day));
        assertEquals(3, model.getMasturbationCount(day));
        assertEquals(MucusFertility.PROBABLY_FERTILE, model.getMucusType(day));
        assertTrue(model.getCervicalMucusValue(day).contains(CervicalMucus.TYPE_STRETCHY)
                && model.getCervicalMucusValue(day).contains(CervicalMucus.FEELING_WET));
        assertEquals(EnumSet.of(Mood.HAPPY, Mood.SATISFIED), model.getMoods(day));
        assertEquals(3, model.getRecordValue(day, TrackableItem.SYMPTOM_CRAMPS));
        assertEquals(1, model.getRecordValue(day, TrackableItem.SYMPTOM_ACNE));
        // Fever was never saved, so its count must read 0.
        assertEquals(0, model.getRecordValue(day, TrackableItem.SYMPTOM_FEVER));
        assertEquals(EnumSet.of(TrackableItem.PILL, TrackableItem.VITAMIN_D_PILL), model.getPills(day));
        assertEquals(TestResult.UNCERTAIN, model.getOvulationTestResult(day));
        assertEquals(7 * 60 + 15, model.getOvulationTestValue(day));
        assertEquals(PregnancyTestResult.POSITIVE, model.getPregnancyTestResult(day));
        assertEquals(6 * 60, model.getPregnancyTestValue(day));
        assertEquals("118/76/64", model.getBloodPressureValue(day).format());
        assertEquals("Headache after lunch", model.getNote(day));
        assertEquals(13 * 60, model.getNoteTime(day));
        assertNull(model.getNoteReminder(day));

        // One removal call per kind; removeAllSymptoms and removeAllPills each clear every item of
        // their kind at once.
        model.removeWeight(day);
        model.removeTemperature(day);
        model.removeSex(day);
        model.removeCervicalMucus(day);
        model.removeMood(day);
        model.removeAllSymptoms(day);
        model.removeAllPills(day);
        model.removeOvulationTest(day);
        model.removePregnancyTest(day);
        model.removeBloodPressure(day);
        model.removeNote(day);
        // A second reload before checking, so the removals must hold across it.
        model.refresh();
        assertFalse(model.hasWeight(day) || model.hasTemperature(day) || model.hasSex(day)
                || model.hasCervicalMucus(day) || model.hasMood(day) || model.hasSymptoms(day)
                || model.hasPills(day) || model.hasOvulationTest(day) || model.hasPregnancyTest(day)
                || model.hasBloodPressure(day) || model.hasNote(day));
        // Empty reads differ by kind: weight, ovulation test and note give null, counts give 0 and
        // moods an empty set.
        assertNull(model.getWeightValue(day));
        assertEquals(0, model.getSexCount(day));
        assertEquals(Collections.emptySet(), model.getMoods(day));
        assertEquals(0, model.getRecordValue(day, TrackableItem.SYMPTOM_CRAMPS));
        assertNull(model.getOvulationTestResult(day));
        assertNull(model.getNote(day));
    }

    @Test
    public void kindsDaysAndCalendarsOfOneDayAreKeptApart() {
        // The following day gets only a weight, so later edits on day can be seen not to reach it.
        SimpleDate next = day.plusDays(1);
        saveAll(day);
        model.saveWeight(next, Weight.fromUnit(70f, WeightUnit.KILOGRAM));

        // A second save of a kind replaces the day's value of that kind only.
        model.saveWeight(day, Weight.fromUnit(60f, WeightUnit.KILOGRAM));
        // Cramps were saved with 3 and this sets 1, while acne must keep its 1.
        model.addRecordWithCount(day, TrackableItem.SYMPTOM_CRAMPS, 1);
        // The pill set shrinks from two items to this one.
        model.updateRecords(day, Collections.singleton(TrackableItem.VITAMIN_D_PILL));
        assertEquals(60f, model.getWeightValue(day).getKilograms(), 0.001f);
        assertEquals(70f, model.getWeightValue(next).getKilograms(), 0.001f);
        assertEquals(1, model.getRecordValue(day, TrackableItem.SYMPTOM_CRAMPS));
        assertEquals(1, model.getRecordValue(day, TrackableItem.SYMPTOM_ACNE));
        assertEquals(Collections.singleton(TrackableItem.VITAMIN_D_PILL), model.getPills(day));

        // Removing one kind leaves the others, and the next day, as they were.
        model.removeBloodPressure(day);
        // removeItem clears a single symptom; isRecordEnabled then reports it off while cramps
        // stays at 1.
        model.removeItem(day, TrackableItem.SYMPTOM_ACNE);
        model.removeWeight(next);
        model.refresh();
        assertFalse(model.hasBloodPressure(day));
        assertFalse(model.isRecordEnabled(day, TrackableItem.SYMPTOM_ACNE));
        assertEquals(1, model.getRecordValue(day, TrackableItem.SYMPTOM_CRAMPS));
        assertTrue(model.hasWeight(day) && model.hasTemperature(day) && model.hasSex(day)
                && model.hasCervicalMucus(day) && model.hasMood(day) && model.hasPills(day)
                && model.hasOvulationTest(day) && model.hasPregnancyTest(day) && model.hasNote(day));
        assertFalse(model.hasWeight(next));
        assertFalse(model.hasPills(next) || model.hasNote(next) || model.hasSymptoms(next));

        // Another calendar has none of them; back on this one they are still there.
        long own = model.getCurrentProfile().getId();
        // The reads on day come back empty right after this call, so the new profile is current
        // from here on; the weight of 55 saved in it must not show in the first profile.
        model.createProfile("Second", true);
        assertFalse(model.hasWeight(day) || model.hasNote(day) || model.hasSymptoms(day) || model.hasPills(day));
        model.saveWeight(day, Weight.fromUnit(55f, WeightUnit.KILOGRAM));
        // Back on the first profile the weight is still the 60 set earlier, not the 55 saved in
        // the second.
        model.setCurrentProfileId(own);
        assertEquals(60f, model.getWeightValue(day).getKilograms(), 0.001f);
        assertEquals("Headache after lunch", model.getNote(day));
    }

    @Test
    public void noteKeepsItsReminderKind() {
        // Each pass first removes the note so every save starts from a day with no note, then
        // checks the kind and time after a reload.
        for (ReminderType kind : ReminderType.values()) {
            model.removeNote(day);
            model.addNoteWithValue(day, "Scan", 9 * 60 + 30, kind);
            model.refresh();
            assertEquals(kind, model.getNoteReminder(day));
            assertEquals(9 * 60 + 30, model.getNoteTime(day));
        }
        model.removeNote(day);
        // Ending with null shows that a note that had a reminder can be saved again without one.
        model.addNoteWithValue(day, "Scan", 9 * 60 + 30, null);
        model.refresh();
        assertNull(model.getNoteReminder(day));
        assertEquals("Scan", model.getNote(day));
    }
}
