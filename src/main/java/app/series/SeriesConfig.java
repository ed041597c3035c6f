/*
 * Holds tuning values for SeriesAnalyzer. The defaults are no padding order, a value range of 0 to
 * 99999, 100 buckets, an upper sum limit of 99999, and every ratio at 0, which the analyzer treats
 * as disabled. Only order, sample count and the min/max range have setters.
 */
package app.series;

public class SeriesConfig {
    private int order = 0;
    private int minValue = 0;
    private int maxValue = 99999;

    /**
     * SeriesAnalyzer ignores any ratio at or below 0.001.
     */
    private float scaleFactor = 0;
    private float peakRatio = 0;
    private float lowerRatio = 0;
    private float spreadRatio = 0;

    private int sampleCount = 100;

    /**
     * Caps the running sum of the most recent values that SeriesMath.sliceTail keeps.
     */
    private int upperLimit = 99999;

    public int getOrder() {
        return order;
    }

    public int getSampleCount() {
        return sampleCount;
    }

    public int getUpperLimit() {
        return upperLimit;
    }

    public int getMaxValue() {
        return maxValue;
    }

    public float getPeakRatio() {
        return peakRatio;
    }

    public float getScaleFactor() {
        return scaleFactor;
    }

    public float getSpreadRatio() {
        return spreadRatio;
    }

    public int getMinValue() {
        return minValue;
    }

    public float getLowerRatio() {
        return lowerRatio;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public void setSampleCount(int sampleCount) {
        this.sampleCount = sampleCount;
    }

    public void setMaxValue(int maxValue) {
        this.maxValue = maxValue;
    }

    public void setMinValue(int minValue) {
        this.minValue = minValue;
    }
}
