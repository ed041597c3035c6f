/*
 * Carries SeriesAnalyzer output: the cumulative probability for each bucket, the bucket with the
 * largest probability mass, and the first buckets whose cumulative probability reaches 0.5, 0.75
 * and 0.90. Indices are 1-based bucket ends, so 0 means not set, and the analyzer relies on that
 * to set each threshold only once.
 */
package app.series;

import java.math.BigDecimal;

public class SeriesResult {
    /**
     * Entry i is P(X ≤ i+1), rounded to four decimals.
     */
    private BigDecimal[] pValues;
    private int peakIndex;
    private int halfThresholdIndex;
    private int threshold75Index;
    private int threshold90Index;

    public BigDecimal[] getPValues() {
        return pValues;
    }

    public int getHalfThresholdIndex() {
        return halfThresholdIndex;
    }

    public int getThreshold75Index() {
        return threshold75Index;
    }

    public int getThreshold90Index() {
        return threshold90Index;
    }

    public int getPeakIndex() {
        return peakIndex;
    }

    public void setPValues(BigDecimal[] pValues) {
        this.pValues = pValues;
    }

    public void setScores(BigDecimal[] scores) {}

    public void setCeiling(int ceiling) {}

    public void setFloor(int floor) {}

    public void setHalfThresholdIndex(int halfThresholdIndex) {
        this.halfThresholdIndex = halfThresholdIndex;
    }

    public void setPeakIndex(int peakIndex) {
        this.peakIndex = peakIndex;
    }

    public void setSamples(int[] samples) {}

    public void setThreshold75Index(int threshold75Index) {
        this.threshold75Index = threshold75Index;
    }

    public void setThreshold90Index(int threshold90Index) {
        this.threshold90Index = threshold90Index;
    }
}
