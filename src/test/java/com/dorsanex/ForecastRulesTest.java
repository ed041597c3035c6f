package com.dorsanex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.dorsanex.model.CalendarModel;
import com.dorsanex.model.PregnancyPeriodsIntersectException;
import com.dorsanex.model2.PregnancyPeriod;
import com.dorsanex.model2.Profile;
import com.dorsanex.model2.SimpleDate;
import com.dorsanex.model2.SubscriptionTier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The rules the calendar, Home and the charts rest on, on the app's own data model of a new
 * install (cycle 28 days, period 4 days, luteal phase 14 days, standard period forecast).
 */
@RunWith(RobolectricTestRunner.class)
public class ForecastRulesTest {

    private final SimpleDate today = SimpleDate.now();
    private final CalendarModel model = AppDriver.model();

    private SimpleDate day(int offset) {
        return today.plusDays(offset);
    }

    @Test
    public void twoLoggedPeriodsForecastTheNextPeriodAndTheFertileWindow() {
        model.addPeriodStart(day(-40));
        model.addPeriodStart(day(-12));

        // next period: last start + cycle length, for the period length
        assertEquals(16, model.getDaysLeft());
        assertEquals(13, model.getCycleDay(today));
        assertFalse(model.isPeriodPredicted(day(15)));
        assertTrue(model.isForecastPeriodStart(day(16)));
        assertTrue(model.isPeriodPredicted(day(19)));
        assertTrue(model.isPeriodEndDay(day(19)));
        assertFalse(model.isPeriodPredicted(day(20)));
        // ovulation: next start - luteal phase; fertile: 4 days before to 3 days after it
        assertTrue(model.isOvulationDay(day(2)));
        assertFalse(model.isOvulationDay(day(1)));
        assertFalse(model.isFertileDay(day(-3)));
        for (int d = -2; d <= 5; d++) {
            assertEquals("day " + d, d != 2, model.isFertileDay(day(d)));
        }
        assertFalse(model.isFertileDay(day(6)));
        // the ovulation of a logged cycle lies luteal days before the start that ends it
        assertTrue(model.isOvulationDay(day(-26)));
    }

    @Test
    public void endingAPeriodSetsItsLength() {
        model.addPeriodStart(day(-10));
        assertEquals(day(-7), model.getPeriodEnd(day(-10)));

        assertTrue(model.canEndPeriod(day(-4)));
        model.addPeriodEndRecord(day(-4));
        assertEquals(day(-4), model.getPeriodEnd(day(-10)));
        assertTrue(model.isPeriodEnd(day(-4)));
        assertTrue(model.isPeriodDay(day(-5)));
        assertFalse(model.canEndPeriod(today));

        // taking the end back gives the period the profile's length again
        model.resetPeriodEnd(day(-4));
        assertEquals(day(-7), model.getPeriodEnd(day(-10)));
    }

    @Test
    public void aPregnancyThatOverlapsAnotherIsRefused() throws Exception {
        model.addPeriodStart(day(-120));
        // an ongoing pregnancy stops the period forecast
        model.addPregnancy(new PregnancyPeriod(day(-10), null));
        assertTrue(model.hasOngoingPregnancy());
        assertEquals(11, model.getPregnancyDay(today));
        for (int d = 0; d < 60; d++) {
            assertFalse("day " + d, model.isPeriodPredicted(day(d)));
        }

        try {
            model.addPregnancy(new PregnancyPeriod(day(-40), day(-10)));
            fail("overlapping pregnancy accepted");
        } catch (PregnancyPeriodsIntersectException expected) {
            assertEquals(1, model.getPregnancyList().size());
        }
        model.addPregnancy(new PregnancyPeriod(day(-100), day(-30)));
        try {
            model.savePregnancyPeriod(1, new PregnancyPeriod(day(-30), null));
            fail("overlapping pregnancy accepted");
        } catch (PregnancyPeriodsIntersectException expected) {
            assertEquals(day(-10), model.getPregnancyPeriod(1).getStart());
        }
    }

    @Test
    public void statisticsGiveTheAverageOfTheLoggedCycles() {
        // cycles of 26, 30 and 31 days
        model.addPeriodStart(day(-88));
        model.addPeriodStart(day(-62));
        model.addPeriodStart(day(-32));
        model.addPeriodStart(day(-1));

        assertEquals(29, model.getAverageCycleLength(3));
        assertEquals(31, model.getLongestCycle());
        assertEquals(26, model.getShortestCycle());
        assertEquals(4, model.getAveragePeriodLength(3));

        // the advanced forecast predicts with that average; the standard one with the profile's
        assertTrue(model.isForecastPeriodStart(day(27)));
        Profile profile = model.getProfile();
        profile.setPeriodForecast(SubscriptionTier.ADVANCED);
        model.updateProfile(profile, new String[]{"periodForecast"});
        assertTrue(model.isForecastPeriodStart(day(28)));
        assertEquals(28, model.getDaysLeft());
    }
}
