/*
 * Draws three circles across its width and fills the first value of them, letting a tap set the
 * intensity for one TrackableItem. onDraw recomputes the circle geometry from the measured size
 * and creates the gesture detector. onSingleTapUp uses that detector's taps to pick the nearest
 * circle and call updateValue. updateValue notifies the listener with the record type and the new
 * value, while setValue only redraws.
 */
package com.dorsanex.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.dorsanex.model2.TrackableItem;

public class IntensityView extends View {

    private GestureDetector gestureDetector;

    private int value;
    private float radius;
    private float margin;
    private float spacing;

    private TrackableItem recordType;
    private ItemClickListener listener;

    public IntensityView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
    }

    /**
     * Circle index runs from 1 to 3. With width 200, height 40 and density 1, radius is 20, margin
     * 7 and spacing 73, giving centers 27, 100 and 173, so each outer circle sits one margin from
     * its edge.
     */
    private float circleCenter(int index) {
        return (index - 1) * spacing + radius + margin;
    }

    private class GestureListener implements GestureDetector.OnGestureListener {

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            // Picks the circle whose center is nearest the tap's x; the starting bestDiff of
            // 100000 means one is always picked. With value 2, a tap on circle 3 gives 3, on
            // circle 2 gives 1 and on circle 1 gives 0.
            float x = e.getX();
            int best = 0;
            float bestDiff = 100000;
            for (int i = 1; i <= 3; ++i) {
                float cx = circleCenter(i);
                float diff = Math.abs(cx - x);
                if (diff < bestDiff) {
                    best = i;
                    bestDiff = diff;
                }
            }
            // tapping a filled circle lowers the value by one
            if (best > value) {
                updateValue(best);
            } else {
                updateValue(best - 1);
            }
            return true;
        }

        /**
         * Returning true here lets the detector keep receiving the rest of the tap.
         */
        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                               float velocityY) {
            return false;
        }

        @Override
        public void onLongPress(MotionEvent e) {
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                                float distanceY) {
            return true;
        }

        @Override
        public void onShowPress(MotionEvent e) {
        }

    }

    /**
     * Depends on the measured size, so it is called from onDraw; radius comes from integer
     * division of the height.
     */
    private void computeLayout() {
        float scale = getContext().getResources().getDisplayMetrics().density;
        int height = getMeasuredHeight();

        radius = height / 2;
        margin = 7 * scale;
        spacing = (getMeasuredWidth() - margin * 2 - radius * 2) / 2;

        gestureDetector = new GestureDetector(getContext(), new GestureListener());
    }

    public void setUpdateListener(ItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Unlike setValue, this also reports the change to the listener together with the record type.
     */
    public void updateValue(int newValue) {
        value = newValue;
        requestLayout();
        invalidate();
        if (listener != null) {
            listener.onIntensityUpdate(this.recordType, newValue);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The detector exists only after the first draw; until then, touches are consumed without
        // changing the value.
        if (gestureDetector != null) {
            return gestureDetector.onTouchEvent(event);
        }
        return true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public TrackableItem getRecordType() {
        return recordType;
    }

    public void setRecordType(TrackableItem recordType) {
        this.recordType = recordType;
    }

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
        requestLayout();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        computeLayout();

        float scale = getContext().getResources().getDisplayMetrics().density;

        Paint p = new Paint();
        p.setAntiAlias(true);
        p.setStrokeWidth(scale);
        p.setStyle(Paint.Style.STROKE);
        p.setColor(Color.BLACK);

        for (int i = 1; i <= 3; ++i) {
            float x = circleCenter(i);
            float y = getMeasuredHeight() / 2;
            // Each circle is drawn 2dp inside the computed radius with a 1dp black outline, and
            // circles with an index up to value are also filled. A value above 3 fills all three,
            // and 0 or less fills none.
            float adjRadius = radius - 2 * scale;
            canvas.drawCircle(x, y, adjRadius, p);
            if (i <= value) {
                Paint fillPaint = new Paint();
                fillPaint.setAntiAlias(true);
                fillPaint.setStyle(Paint.Style.FILL);
                fillPaint.setColor(Color.parseColor("#e77d89"));
                canvas.drawCircle(x, y, adjRadius, fillPaint);
            }
        }
    }
}
