/*
 * Fits a normal distribution to a trimmed integer series and tabulates, for each bucket from 0 up
 * to the sample count, the probability mass and the cumulative probability. The series is first
 * cut to its most recent values whose running sum stays within the upper limit. It is then
 * filtered to a floor/ceiling range chosen from the config, padded with order copies of the unit,
 * and summarized by mean and standard deviation. The result holds the most likely bucket and the
 * first buckets reaching 50%, 75% and 90% cumulative probability.
 */
package app.series;

import org.apache.commons.math3.distribution.NormalDistribution;

import java.math.BigDecimal;
import java.util.Arrays;

public class SeriesAnalyzer {
    public static SeriesResult analyze(SeriesConfig config, Series series) {
        int[] sample = series.getValues();
        int[] upperSeries = SeriesMath.sliceTail(sample, config.getUpperLimit());

        int base = config.getMinValue();
        int peak = config.getMaxValue();

        // The ceiling options are applied in turn, so a later enabled one overrides an earlier
        // one: spreadRatio wins over peakRatio, which wins over scaleFactor, which wins over
        // maxValue. A ratio counts as enabled only above 0.001.
        if (config.getScaleFactor() > 0.001) {
            peak = (int) (series.getUnit() * config.getScaleFactor());
        }

        if (config.getPeakRatio() > 0.001) {
            peak = (int) (SeriesMath.meanOfInts(upperSeries) * config.getPeakRatio());
        }

        if (config.getSpreadRatio() > 0.001) {
            double stdDev = SeriesMath.stdDevOfInts(upperSeries);
            double mean = SeriesMath.meanOfInts(upperSeries);
            peak = (int) (mean + (stdDev * config.getSpreadRatio()));
        }

        if (config.getLowerRatio() > 0.001) {
            double stdDev = SeriesMath.stdDevOfInts(upperSeries);
            double mean = SeriesMath.meanOfInts(upperSeries);
            // Example: mean 10 and standard deviation 4 give base 2 with ratio 2. Ratio 3 gives
            // -2, which is clamped to 0.
            base = (int) (mean - (stdDev * config.getLowerRatio()));
            if (base < 0) {
                base = 0;
            }
        }

        sample = SeriesMath.filterRange(upperSeries, base, peak);

        /**
         * Добавить к примеру начальную фору из единиц размером в порядок
         */
        int[] prefix = new int[config.getOrder()];
        Arrays.fill(prefix, series.getUnit());
        sample = SeriesMath.concat(prefix, sample);

        double mean = SeriesMath.meanOfInts(sample);
        double stdDev = SeriesMath.stdDevOfInts(sample);
        // A constant sample has standard deviation 0, which NormalDistribution rejects, so 1 is
        // used instead.
        if (stdDev == 0) {
            stdDev = 1;
        }

        NormalDistribution distribution = new NormalDistribution(mean, stdDev);

        SeriesResult result = new SeriesResult();

        int k2 = config.getSampleCount();

        BigDecimal[] scores = new BigDecimal[k2];
        BigDecimal[] pValues = new BigDecimal[k2];

        int peakIndex = 0;
        double peakScore = 0;
        // Bucket i covers (i, i+1], and indices are stored 1-based as i+1. Example: mean 3.2 and
        // sd 1 give peakIndex 4 with mass 0.3674, half and 75% thresholds at 4 (cumulative 0.788),
        // and the 90% threshold at 5 (cumulative 0.964).
        for (int i = 0; i < k2; i++) {
            double score = distribution.probability(i, i + 1);
            // Rounded half-up to four decimals. Comparisons use the unrounded score.
            BigDecimal scorePrecision = (new BigDecimal(score)).setScale(4, BigDecimal.ROUND_HALF_UP);
            scores[i] = scorePrecision;
            // The comparison is strict, so ties keep the earliest bucket. If every score is 0,
            // peakIndex stays 0.
            if (score > peakScore) {
                peakIndex = i + 1;
                peakScore = score;
            }

            double pValue = distribution.cumulativeProbability(i + 1);
            BigDecimal pPrecision = (new BigDecimal(pValue)).setScale(4, BigDecimal.ROUND_HALF_UP);
            pValues[i] = pPrecision;
            // Each threshold is set once, at the first bucket reaching it. Indices start at 1, so
            // a field still at 0 means not yet reached.
            if (pValue >= 0.5 && result.getHalfThresholdIndex() == 0) {
                result.setHalfThresholdIndex(i + 1);
            }
            if (pValue >= 0.75 && result.getThreshold75Index() == 0) {
                result.setThreshold75Index(i + 1);
            }
            if (pValue >= 0.90 && result.getThreshold90Index() == 0) {
                result.setThreshold90Index(i + 1);
            }

        }
        result.setScores(scores);
        result.setPValues(pValues);
        result.setPeakIndex(peakIndex);

        result.setFloor(base);
        result.setCeiling(peak);
        result.setSamples(sample);

        return result;
    }
}
