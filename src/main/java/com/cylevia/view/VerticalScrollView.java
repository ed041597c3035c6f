/*
 * A ScrollView that stops intercepting a touch gesture once the gesture has moved further sideways
 * than up or down, so horizontally scrolling children keep receiving it. Movement is summed from
 * ACTION_DOWN over every ACTION_MOVE.
 */
package com.cylevia.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class VerticalScrollView extends ScrollView {

    private float verticalDistance = 0f;
    private float horizontalDistance = 0f;
    private float lastX;
    private float lastY;

    public VerticalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch(event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Totals restart at each new gesture, so earlier gestures never affect the
                // decision.
                horizontalDistance = verticalDistance = 0f;
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                final float curX = event.getX();
                final float curY = event.getY();
                horizontalDistance += Math.abs(curX - lastX);
                verticalDistance += Math.abs(curY - lastY);
                lastX = curX;
                lastY = curY;
                // Example: moves of (10,2) then (5,1) give 15 horizontal against 3 vertical, so
                // false is returned and the child keeps the events. Ties and vertical-dominant
                // gestures fall through to ScrollView's normal handling.
                if (horizontalDistance > verticalDistance) {
                    return false;
                }
        }

        return super.onInterceptTouchEvent(event);
    }
}
