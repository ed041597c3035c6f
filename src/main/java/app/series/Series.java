package app.series;

import java.util.List;

/**
 * Whole values to analyze, with a default value (the unit) that SeriesAnalyzer uses to pad and to
 * scale the series.
 */
public class Series {
    private int unit;
    private int[] values = new int[0];

    public void setDefaultValue(int value) {
        this.unit = value;
    }

    public int getUnit() {
        return unit;
    }

    public void setValues(List<Integer> list) {
        values = new int[list.size()];
        for (int i = 0; i < values.length; i++) {
            values[i] = list.get(i);
        }
    }

    public int[] getValues() {
        return values;
    }
}
