/*
 * Static integer-array helpers for SeriesAnalyzer: joining arrays, trimming the tail by running
 * sum, filtering by range, and population mean and standard deviation.
 */
package app.series;

import java.util.Arrays;

public class SeriesMath {
    public static int[] concat(int[] a, int[] b) {
        int[] result = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, result, a.length, b.length);
        return result;
    }

    /**
     * Walks backward from the end and keeps the longest suffix whose sum is at most limit.
     * Example: [5,1,2,3] with limit 5 gives running sums 3, 5, 6, so start is 2 and the result is
     * [2,3]. If the last value alone exceeds limit, the result is empty.
     */
    public static int[] sliceTail(int[] source, int limit) {
        int sum = 0;
        int index = source.length - 1;
        int start = -1;

        while ((index >= 0) && (sum <= limit)) {
            sum += source[index];
            if (sum <= limit) {
                start = index;
            }
            index--;
        }

        if (start >= 0) {
            return Arrays.copyOfRange(source, start, source.length);
        } else {
            return new int[0];
        }
    }

    /**
     * Keeps values within [floor, ceiling] inclusive, in their original order. i marks the last
     * filled slot, so i+1 is the count.
     */
    public static int[] filterRange(int[] source, int floor, int ceiling) {
        int[] upperFiltered = new int[source.length];

        int i = -1;
        for (int e : source) {
            if ((e >= floor) && (e <= ceiling)) {
                upperFiltered[++i] = e;
            }
        }

        return Arrays.copyOf(upperFiltered, i+1);
    }

    public static double mean(double[] m) {
        double sum = 0;
        for (double val : m) {
            sum += val;
        }
        // An empty array yields 0 instead of dividing by zero.
        if (m.length > 0) {
            return sum / m.length;
        }
        return 0;
    }

    public static double meanOfInts(int[] m) {
        return mean(toDoubles(m));
    }

    /**
     * Population standard deviation, dividing by n rather than n-1. An empty array gives NaN from
     * 0.0/0.
     */
    public static double stdDev(double[] m) {
        int n = m.length;
        double sum = 0;
        for (double v : m) {
            sum += v;
        }

        double mean = sum / n;

        double variance = 0;
        for (double v : m) {
            variance += Math.pow((v - mean), 2);
        }

        return Math.sqrt(variance / n);
    }

    public static double stdDevOfInts(int[] m) {
        return stdDev(toDoubles(m));
    }

    private static double[] toDoubles(int[] m) {
        double[] result = new double[m.length];
        for(int i=0; i<m.length; i++) {
            result[i] = m[i];
        }
        return result;
    }
}
