/*
 * Adapts the platform ScaleGestureDetector to the ScaleDetector interface. Touch events and
 * queries go straight to the wrapped detector, and its begin, scale and end callbacks are
 * forwarded to a ScaleDetector.ScaleListener. ScaleDetectorFactory builds this class only after it
 * confirms that the platform class loads.
 */
package com.dorsanex.chart;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

public class PlatformScaleDetector implements ScaleDetector {
    private ScaleGestureDetector detector;

    /**
     * Lint's API-level check is silenced here; the factory's class lookup is what keeps this
     * constructor from running where the platform detector is absent.
     */
    @SuppressLint("NewApi")
    public PlatformScaleDetector(Context context, final ScaleDetector.ScaleListener listener) {
        detector = new ScaleGestureDetector(context, new ScaleGestureDetector.OnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Passes this wrapper rather than the platform detector, so listeners only ever
                // see the ScaleDetector interface.
                return listener.onScale(PlatformScaleDetector.this);
            }

            @Override
            public boolean onScaleBegin(ScaleGestureDetector detector) {
                return listener.onScaleBegin(PlatformScaleDetector.this);
            }

            @Override
            public void onScaleEnd(ScaleGestureDetector detector) {
                listener.onScaleEnd(PlatformScaleDetector.this);
            }
        });
    }

    @Override
    public float getScaleFactor() {
        return detector.getScaleFactor();
    }

    @Override
    public float getFocusX() {
        return detector.getFocusX();
    }

    @Override
    public boolean isInProgress() {
        return detector.isInProgress();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return detector.onTouchEvent(event);
    }
}
