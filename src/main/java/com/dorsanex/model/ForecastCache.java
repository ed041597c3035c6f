/*
 * Computes and caches calendar forecasts: predicted period days, predicted ovulation days, high-
 * and low-fertility days and, on the PLUS tier, per-day percent scores. recalculate projects
 * period starts from the last recorded start with a cycle length chosen by the period-forecast
 * tier and expands them by period length. It then places an ovulation day before each recorded or
 * predicted start and spreads fertility days around it. isHighFertilityDay, isLowFertilityDay,
 * isForecastPeriodDay and isForecastOvulationDay call refreshIfStale first, so the first query, or
 * one past the stored horizon, rebuilds everything.
 */
package com.dorsanex.model;

import android.util.Log;

import app.series.Series;
import app.series.SeriesAnalyzer;
import app.series.SeriesConfig;
import app.series.SeriesResult;
import com.dorsanex.model2.CountRange;
import com.dorsanex.model2.DateRange;
import com.dorsanex.model2.PregnancyPeriod;
import com.dorsanex.model2.Profile;
import com.dorsanex.model2.SimpleDate;
import com.dorsanex.model2.SubscriptionTier;
import com.dorsanex.util.CrashLogger;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ForecastCache {



    /**
     * Both the base of predictions and their horizon: recalculate predicts starts up to today plus
     * the luteal length plus one, and refreshIfStale moves it forward.
     */
    private SimpleDate today;
    private SettingsSource settings;
    private CycleRecords cycleRepository;
    /**
     * The four day lists stay null until the first recalculate; fertility walks stop at, and
     * isValidStart rejects, any date already in one of them.
     */
    private List<SimpleDate> highFertilityDays;
    private List<SimpleDate> forecastOvulationDays;
    private List<SimpleDate> forecastPeriodDays;
    private List<SimpleDate> lowFertilityDays;

    /**
     * Entries from CycleRecords.getPeriodDays first, then predicted starts when fertility
     * forecasting is on; findPrevious and findNext scan it in order.
     */
    private List<SimpleDate> predictedStarts;

    /**
     * Filled only by the PLUS tier branch of predictCycles; getScore reports 0 for dates not
     * present.
     */
    private Map<SimpleDate, Integer> dayScores;

    /**
     * Last date in the scoring loop whose score exceeded 1, not necessarily the highest.
     */
    private SimpleDate peakDay;

    /**
     * Set from the profile at the start of recalculate, then by predictCycles when it runs.
     */
    private int cycleLength;
    /**
     * When above zero, the PLUS tier uses this length and the stored probabilities instead of its
     * own series analysis.
     */
    private int serverCycleLength;

    private BigDecimal[] probabilities;

    public ForecastCache(SimpleDate today, SettingsSource settingsSource, CycleRecords repository) {
        this.today = today;
        this.settings = settingsSource;
        this.cycleRepository = repository;
    }

    /**
     * Forecasting is off on the NONE tier and while a pregnancy record is open or ends on or after
     * the last period start.
     */
    private boolean shouldPredict() {
        if (settings.getSettings().getPeriodForecast() == SubscriptionTier.NONE) {
            return false;
        }
        SimpleDate last = cycleRepository.getLastPeriodStart();
        if (hasPeriodOverlap(last)) {
            return false;
        }
        return true;
    }

    /**
     * Walks start+1 to start+spreadLength inclusive. The first three days go to
     * highFertilityDays, later ones to lowFertilityDays; spread 5 puts +1..+3 in
     * highFertilityDays and +4, +5 in lowFertilityDays.
     */
    private void collectForward(SimpleDate start, int spreadLength) {
        SimpleDate boundary = start.plusDays(spreadLength);
        SimpleDate cutoff = start.plusDays(3);
        int key = boundary.toKey();

        for (SimpleDate current = start.plusDays(1); current.toKey() <= key; current = current.plusDays(1)) {
            // A recorded period day or a date already in any list ends the walk, so spreads from
            // neighbouring starts stop at each other instead of overlapping.
            if (cycleRepository.hasPeriodOn(current)) break;
            if (isMarked(current)) break;
            if (current.toKey() > cutoff.toKey()) {
                lowFertilityDays.add(current);
            } else {
                highFertilityDays.add(current);
            }
        }
    }

    /**
     * Mirror of collectForward: start-1 down to start-4 go to highFertilityDays, earlier days to
     * lowFertilityDays.
     */
    private void collectBackward(SimpleDate start, int spreadLength) {
        SimpleDate boundary = start.plusDays(spreadLength * -1);
        SimpleDate cutoff = start.plusDays(-4);
        int key = boundary.toKey();

        for (SimpleDate current = start.plusDays(-1); current.toKey() >= key; current = current.plusDays(-1)) {
            // Same stop rule as collectForward; this side keeps four high days against three
            // forward.
            if (cycleRepository.hasPeriodOn(current)) break;
            if (isMarked(current)) break;
            if (current.toKey() < cutoff.toKey()) {
                lowFertilityDays.add(current);
            } else {
                highFertilityDays.add(current);
            }
        }
    }

    /**
     * Accepts a predicted ovulation day only if it is not before the previous start, is neither
     * recorded as a period day nor already listed, and no pregnancy overlaps the span from it to
     * the cycle's start.
     */
    private boolean isValidStart(SimpleDate candidate, SimpleDate floor, SimpleDate ceiling) {
        if (floor != null && candidate.toKey() < floor.toKey()) return false;
        if (cycleRepository.hasPeriodOn(candidate)) return false;
        if (isMarked(candidate)) return false;
        if (overlapsRange(candidate, ceiling)) return false;
        return true;
    }

    private boolean isMarked(SimpleDate date) {
        return forecastPeriodDays.contains(date) || forecastOvulationDays.contains(date)
                || highFertilityDays.contains(date) || lowFertilityDays.contains(date);
    }

    private void refreshIfStale(SimpleDate date) {
        if (date.toKey() > today.toKey()) {
            // A query past today moves the horizon to that date plus six months before rebuilding,
            // so later dates are covered in six-month steps; getToday then returns this moved
            // value.
            today = date.plusMonths(6);
            recalculate();
        } else if (forecastPeriodDays == null || highFertilityDays == null || forecastOvulationDays == null || lowFertilityDays == null) {
            recalculate();
        }
    }

    private List<SimpleDate> expandByLength(List<SimpleDate> starts) {
        int periodLength = settings.getSettings().getPeriodLength();
        Profile profile = settings.getSettings();
        // The ADVANCED tier replaces the profile length with the repository's value over the
        // configured months, unless that value is 0.
        if (profile.getPeriodForecast() == SubscriptionTier.ADVANCED) {
            int value = cycleRepository.getPeriodLength(profile.getPeriodForecastLastMonths());
            if (value != 0) {
                periodLength = value;
            }
        }

        List<SimpleDate> result = new ArrayList<>();

        for (int i = 0; i < starts.size(); i++) {
            SimpleDate start = starts.get(i);
            // Each start becomes periodLength consecutive days: start S with length 5 yields S
            // through S+4, and a length of 0 adds nothing.
            for (int day = 0; day < periodLength; day++) {
                result.add(start);
                start = start.plusDays(1);
            }
        }

        return result;
    }

    private List<SimpleDate> buildCycleList(List<SimpleDate> starts) {
        List<SimpleDate> result = new ArrayList<>();
        for (SimpleDate date : cycleRepository.getPeriodDays()) {
            result.add(date);
        }
        // With fertility forecasting off the list holds only repository entries, which is all
        // findPrevious and findNext then search.
        if (settings.getSettings().getFertilityForecast() != SubscriptionTier.NONE) {
            for (SimpleDate date : starts) {
                result.add(date);
            }
        }
        return result;
    }

    private OffsetRange computeWindow() {
        OffsetRange window = new OffsetRange();
        Profile profile = settings.getSettings();

        // Tiers other than ADVANCED keep both offsets at 0, leaving the default 4 and 3 day
        // spreads.
        if (profile.getFertilityForecast() != SubscriptionTier.ADVANCED) {
            return window;
        }

        int maxCycleDays = Integer.MAX_VALUE;
        if (profile.getFertilityIgnoreCycleLength() > 0) {
            maxCycleDays = profile.getFertilityIgnoreCycleLength();
        }

        int dayCount = cycleRepository.getDayCount(profile.getFertilityForecastLastMonths(), maxCycleDays);
        // Needs at least 3 counted cycles; with cycle length 28, a min of 25 and a max of 31 give
        // before 3 and after 3, widening future spreads to 7 back and 6 forward.
        if (dayCount >= 3) {
            CountRange range = cycleRepository.getCycleInfo(profile.getFertilityForecastLastMonths(), 3, maxCycleDays);
            if (range != null) {
                int actual = settings.getSettings().getCycleLength();
                if (range.getMin() > 0) {
                    window.before = actual - range.getMin();
                }
                if (range.getMax() > 0) {
                    window.after = range.getMax() - actual;
                }
            }
        }

        return window;
    }

    private SimpleDate predictNext(SimpleDate from, SimpleDate next) {
        // A recorded ovulation between the two starts wins; otherwise the day lies the luteal
        // length before the next start, e.g. 14 days before it.
        SimpleDate date = cycleRepository.getFirstOvulationBetween(from, next);
        if (date == null) {
            return next.plusDays(settings.getSettings().getLutealPhaseLength() * -1);
        }
        return date;
    }

    private boolean hasPeriodOverlap(SimpleDate start) {
        if (start == null) {
            start = SimpleDate.MIN_DATE;
        }

        for (PregnancyPeriod period : cycleRepository.getPregnancies()) {
            if (period.contains(start)) {
                return true;
            }
            // An open-ended pregnancy, or one ending on or after the start, also counts, even if
            // it began after the start.
            if (period.getEnd() == null || period.getEnd().toKey() >= start.toKey()) {
                return true;
            }
        }

        return false;
    }

    private boolean overlapsRange(SimpleDate start, SimpleDate end) {
        // Wraps the span in a PregnancyPeriod only to reuse its overlaps check against each
        // recorded pregnancy.
        PregnancyPeriod target = new PregnancyPeriod(start, end);

        for (PregnancyPeriod pregnancy : cycleRepository.getPregnancies()) {
            if (pregnancy.overlaps(target)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Read by predictCycles, which takes its length, whenever a positive server length was set, so
     * supply both before recalculating.
     */
    public void setProbabilities(BigDecimal[] probabilities) {
        this.probabilities = probabilities;
    }

    /**
     * Lists are reset first because isMarked reads them during the walks below.
     */
    public void recalculate() {
        highFertilityDays = new ArrayList<>();
        forecastOvulationDays = new ArrayList<>();
        forecastPeriodDays = new ArrayList<>();
        lowFertilityDays = new ArrayList<>();
        dayScores = new HashMap<>();
        peakDay = null;
        cycleLength = settings.getSettings().getCycleLength();

        List<SimpleDate> starts = new ArrayList<>();
        if (shouldPredict()) {
            // A start is kept while start minus the luteal length, its fallback ovulation day, is
            // at most one day past today.
            SimpleDate from = today.plusDays(settings.getSettings().getLutealPhaseLength() + 1);
            starts = predictCycles(from);
        }

        // Period days are built before the fertility loop so isMarked and isValidStart already see
        // them.
        forecastPeriodDays = expandByLength(starts);
        predictedStarts = buildCycleList(starts);

        if (settings.getSettings().getFertilityForecast() != SubscriptionTier.NONE) {
            OffsetRange window = computeWindow();

            for (int i = 0; i < predictedStarts.size(); i++) {
                SimpleDate start = predictedStarts.get(i);
                SimpleDate prev = null;
                if (i > 0) {
                    prev = predictedStarts.get(i - 1);
                }

                // prev is null for the first entry, which turns off the floor check in
                // isValidStart.
                SimpleDate predicted = predictNext(prev, start);
                if (!isValidStart(predicted, prev, start)) {
                    continue;
                }

                SimpleDate firstOvulation = cycleRepository.getFirstOvulationBetween(prev, start);
                // A recorded ovulation is not listed as a forecast, yet fertility days are still
                // spread around it.
                if (firstOvulation == null) {
                    forecastOvulationDays.add(predicted);
                }

                // Indexes past the repository entries belong to predicted starts, the only ones
                // widened by the history-based window.
                boolean isFuturePrediction = i >= cycleRepository.getPeriodDays().size();
                int backward = 4;
                int forward = 3;
                if (isFuturePrediction) {
                    backward += window.before;
                    forward += window.after;
                    // Negative offsets, when the profile length lies outside the observed range,
                    // are clamped back to the defaults: before -2 gives 2, raised to 4.
                    if (backward < 4) backward = 4;
                    if (forward < 3) forward = 3;
                }

                // No walk adds a date any list already holds, so each date lands in at most one
                // list.
                collectBackward(predicted, backward);
                collectForward(predicted, forward);
            }
        }
    }

    public List<SimpleDate> predictCycles(SimpleDate until) {
        SimpleDate start = cycleRepository.getLastPeriodStart();
        List<SimpleDate> dates = new ArrayList<>();

        // With no recorded start nothing is predicted and cycleLength keeps its previous value.
        if (start == null) {
            return dates;
        }

        Profile profile = settings.getSettings();
        int days = profile.getCycleLength();

        // Passes the ignore setting, or Integer.MAX_VALUE when it is 0 or less, to getValueOn, and
        // keeps the profile length when that returns 0.
        if (profile.getPeriodForecast() == SubscriptionTier.ADVANCED) {
            int ignore = Integer.MAX_VALUE;
            if (profile.getPeriodIgnoreCycleLength() > 0) {
                ignore = profile.getPeriodIgnoreCycleLength();
            }
            int value = cycleRepository.getValueOn(profile.getPeriodForecastLastMonths(), ignore);
            if (value != 0) {
                days = value;
            }
        } else if (profile.getPeriodForecast() == SubscriptionTier.PLUS) {
            BigDecimal[] probabilities = null;
            if (serverCycleLength > 0) {
                Log.d("ForecastCache", "ServerCache");
                days = serverCycleLength;
                probabilities = this.probabilities;
            } else {
                Series series = new Series();
                series.setDefaultValue(days);
                List<Integer> values = new ArrayList<Integer>();
                // Each period range from getDayFromOffset(365) on contributes its inclusive day
                // count; counts of 0 or less are dropped.
                List<DateRange> ranges = cycleRepository.getPeriodStore().getPeriodsAfter(cycleRepository.getDayFromOffset(365));

                int ignore = profile.getPeriodIgnoreCycleLength();
                // An ignore setting of 0 becomes 9999, used as the upper bound for the series
                // analysis.
                if (ignore == 0) {
                    ignore = 9999;
                }

                for (DateRange range : ranges) {
                    int value = range.getInclusiveDays();
                    if (value > 0) {
                        values.add(value);
                    }
                }

                series.setValues(values);
                SeriesConfig config = new SeriesConfig();
                config.setSampleCount(100);
                config.setMinValue(1);
                config.setMaxValue(ignore);
                config.setOrder(3);
                SeriesResult result = SeriesAnalyzer.analyze(config, series);

                // A peak index of 0 keeps the profile length; otherwise the length is one less, so
                // peak index 29 gives 28 days.
                if (result.getPeakIndex() != 0) {
                    days = result.getPeakIndex() - 1;
                    Log.d("ForecastCache", "Cycle length: " + days);
                }
                Log.d("ForecastCache", Arrays.toString(result.getPValues()));
                probabilities = result.getPValues();
            }

            // pDate advances one day per probability entry from the last start, so entry i scores
            // start plus i days; periodDate is the expected next start.
            SimpleDate pDate = start.plusDays(0);
            SimpleDate periodDate = start.plusDays(days);

            for (int i = 0; i < probabilities.length; i++) {
                float value = probabilities[i].floatValue() * 100f;
                // Truncates a percent: 0.237 gives 23, while 0.019 gives 1, which is not stored.
                Integer p = ((int) value);
                if (p > 1) {
                    Log.d("ForecastCache", pDate.toString() + ": " + p);
                    dayScores.put(pDate, p);
                    peakDay = pDate.plusDays(0);
                }
                if (p >= 100) {
                    break;
                }
                // The walk also ends on a score of 100 or once daysBetween(periodDate, pDate)
                // passes 8 or reaches period length plus 2, which is 7 for a 5-day period.
                if (SimpleDate.daysBetween(periodDate, pDate) > 8) {
                    Log.d("ForecastCache", "break date: " + pDate.toString());
                    break;
                }
                int maxPLen = profile.getPeriodLength();
                if (SimpleDate.daysBetween(periodDate, pDate) >= maxPLen + 2) {
                    break;
                }
                pDate = pDate.plusDays(1);
            }
        }

        cycleLength = days;

        // Steps from the last start by days until passing until: last start S, days 28 and until
        // S+60 give S+28 and S+56.
        while (true) {
            start = start.plusDays(days);
            CrashLogger.setStringKey("startPeriodDate", start.toString());
            if (start.toKey() > until.toKey()) {
                break;
            }
            dates.add(start);
        }

        return dates;
    }

    public SimpleDate getToday() {
        return today;
    }

    public SimpleDate getPeakDay() {
        return peakDay;
    }

    public SimpleDate findPrevious(SimpleDate date) {
        // Otherwise returns the last entry on or before date, scanning from the end.
        if (predictedStarts == null) {
            return null;
        }
        int key = date.toKey();

        for (int i = predictedStarts.size() - 1; i >= 0; i--) {
            SimpleDate item = predictedStarts.get(i);
            if (item.toKey() <= key) {
                return item;
            }
        }

        return null;
    }

    public SimpleDate findNext(SimpleDate date) {
        // Otherwise returns the first entry on or after date, or null if there is none.
        if (predictedStarts == null) {
            return null;
        }

        int key = date.toKey();

        for (int i = 0; i < predictedStarts.size(); i++) {
            SimpleDate item = predictedStarts.get(i);
            if (item.toKey() >= key) {
                return item;
            }
        }

        return null;
    }

    public Integer getScore(SimpleDate date) {
        if (dayScores.containsKey(date)) {
            return dayScores.get(date);
        }
        return 0;
    }

    public int getCycleLength() {
        return cycleLength;
    }

    public boolean hasLowFertilityDays() {
        return lowFertilityDays != null && lowFertilityDays.size() > 0;
    }

    public boolean isHighFertilityDay(SimpleDate date) {
        refreshIfStale(date);
        return highFertilityDays.contains(date);
    }

    /**
     * Each check may call refreshIfStale, but only the first rebuilds, since it already moves the
     * horizon past date.
     */
    public boolean isHighlighted(SimpleDate date) {
        return isForecastPeriodDay(date) || isForecastOvulationDay(date) || isHighFertilityDay(date) || isLowFertilityDay(date);
    }

    public boolean isForecastOvulationDay(SimpleDate date) {
        refreshIfStale(date);
        return forecastOvulationDays.contains(date);
    }

    public boolean isForecastPeriodDay(SimpleDate date) {
        refreshIfStale(date);
        return forecastPeriodDays.contains(date);
    }

    public boolean hasScore(SimpleDate date) {
        return dayScores.containsKey(date);
    }

    public boolean isLowFertilityDay(SimpleDate date) {
        refreshIfStale(date);
        return lowFertilityDays.contains(date);
    }

    /**
     * A positive value makes the PLUS tier use it with the stored probabilities on the next
     * recalculate.
     */
    public void setServerCycleLength(int serverCycleLength) {
        this.serverCycleLength = serverCycleLength;
    }

    /**
     * Day offsets from computeWindow, both 0 unless the ADVANCED history yields a range.
     */
    private class OffsetRange {
        public int before;
        public int after;
    }
}
