/*
 * Turns raw two-finger touch events into begin, scale and end callbacks on the listener. measure()
 * stores the current span and focus. previousSpan holds the span the listener last accepted.
 * inProgress is set from the listener's answer to onScaleBegin and gates the move and end
 * branches.
 */
package com.dorsanex.chart;

import android.content.Context;
import android.view.MotionEvent;

/**
 * Pinch detection from the raw touch events, used where the platform has no
 * ScaleGestureDetector: a scale gesture runs while two pointers are down, and its factor is the
 * change of their distance since the last event.
 */
public class CompatScaleDetector implements ScaleDetector {
    private ScaleDetector.ScaleListener listener;
    private boolean inProgress;
    private float previousSpan;
    private float currentSpan;
    private float focusX;

    public CompatScaleDetector(Context context, ScaleDetector.ScaleListener listener) {
        this.listener = listener;
    }

    private void measure(MotionEvent event) {
        // Only pointers 0 and 1 count. Pointers at (0,0) and (30,40) give a span of 50 and a focus
        // x of 15.
        float dx = event.getX(0) - event.getX(1);
        float dy = event.getY(0) - event.getY(1);
        currentSpan = (float) Math.sqrt(dx * dx + dy * dy);
        focusX = (event.getX(0) + event.getX(1)) / 2;
    }

    @Override
    public float getScaleFactor() {
        // A previous span of 50 and a current span of 75 give 1.5. A previous span of 0 gives 1,
        // which avoids a division by zero.
        return previousSpan > 0 ? currentSpan / previousSpan : 1;
    }

    @Override
    public float getFocusX() {
        return focusX;
    }

    @Override
    public boolean isInProgress() {
        return inProgress;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_POINTER_DOWN && event.getPointerCount() == 2) {
            measure(event);
            previousSpan = currentSpan;
            inProgress = listener.onScaleBegin(this);
        } else if (action == MotionEvent.ACTION_MOVE && inProgress && event.getPointerCount() >= 2) {
            measure(event);
            if (listener.onScale(this)) {
                // A move that the listener declines does not become the new base, so the factor
                // builds up from the last accepted span.
                previousSpan = currentSpan;
            }
        } else if (inProgress && (action == MotionEvent.ACTION_POINTER_UP || action == MotionEvent.ACTION_UP
                || action == MotionEvent.ACTION_CANCEL)) {
            inProgress = false;
            listener.onScaleEnd(this);
        }
        return true;
    }
}
