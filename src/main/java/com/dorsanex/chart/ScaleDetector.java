/*
 * Abstracts pinch-zoom detection: callers feed in touch events and read the scale factor and
 * horizontal focus, while a listener hears when scaling begins, changes and ends.
 */
package com.dorsanex.chart;

import android.view.MotionEvent;

public interface ScaleDetector {
    public float getScaleFactor();

    public float getFocusX();

    public boolean isInProgress();

    public boolean onTouchEvent(MotionEvent event);

    public interface ScaleListener {
        boolean onScale(ScaleDetector detector);

        boolean onScaleBegin(ScaleDetector detector);

        void onScaleEnd(ScaleDetector detector);
    }
}
