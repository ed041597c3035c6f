/*
 * Picks a ScaleDetector implementation by probing whether the platform ScaleGestureDetector class
 * can be loaded.
 */
package com.dorsanex.chart;

import android.content.Context;

public class ScaleDetectorFactory {
    public static ScaleDetector create(Context context, ScaleDetector.ScaleListener listener) {
        try {
            Class.forName("android.view.ScaleGestureDetector");
            return new PlatformScaleDetector(context, listener);
        } catch (ClassNotFoundException e) {
            // Reached only when the platform class lookup fails; the same arguments go to
            // CompatScaleDetector.
            return new CompatScaleDetector(context, listener);
        }
    }
}
