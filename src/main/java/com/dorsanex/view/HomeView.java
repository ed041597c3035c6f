/*
 * Every onDraw rebuilds geometry and paints through initialize from the application's
 * CalendarModel. It then walks cycleLength + 3 days from the cycle start and picks one mark per
 * day from the model's day checks. A ring and arrow point at today's dot, or at the last dot when
 * today is not among the drawn days. The centre shows the cycle day with a label or, without a
 * cycle start, a wrapped prompt. Each draw ends by sending the period button's label, width and
 * top offset to the DateSelectListener. Touches map a press back to a slot through angleOf and
 * dayFromAngle, using the geometry the last draw left in the fields, and show a short-lived
 * tooltip for that day.
 */
package com.dorsanex.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dorsanex.R;
import com.dorsanex.MainApplication;
import com.dorsanex.fragment.ScreenUtils;
import com.dorsanex.model.CalendarModel;
import com.dorsanex.model2.SimpleDate;
import com.dorsanex.model2.Skin;
import com.dorsanex.util.AppUtil;

// Draws the current cycle as a ring of day dots with the cycle day in the middle.
public class HomeView extends View {

    /**
     * Date the view was last drawn for; initialize refreshes it and each drawn day is compared
     * against it.
     */
    private SimpleDate today;
    /**
     * First drawn day and the day touch slots count from; null in pregnancy mode or when the model
     * has no previous cycle start, which turns off the arrow, the cycle-day number and touches.
     */
    private SimpleDate cycleStart;
    private SimpleDate cycleEnd;
    /**
     * Days in the shown cycle; the ring draws this many plus 3 dots, with one empty slot more.
     */
    private int cycleLength;
    private float centerX;
    private float centerY;
    /**
     * Half the measured height, so the dots' outer edges reach the top and bottom of the view.
     */
    private float ringRadius;
    /**
     * Length of the arrow tip outward from the selection ring, an eighth of ringRadius.
     */
    private float arrowSize;
    /**
     * Set to -pi/2, so slot 0 sits at the top and slots advance clockwise on screen, where y grows
     * downward.
     */
    private float startAngle;
    private float orbitRadius; // radius of the circle the dots sit on
    private float dotRadius;
    /**
     * Radius of the inner ring the arrow sits on; it also bounds the centre text.
     */
    private float selectionRadius;
    /**
     * Equals 2*pi divided by cycleLength + 4 slots.
     */
    private float angleStep; // angle between neighbouring dots

    /**
     * Converts the radian angles used for positions into the degrees Matrix.preRotate expects.
     */
    private static float degreesPerRadian = (float) (180.0 / Math.PI);
    private Paint normalPaint; // normal dots
    private Paint strokePaint; // white lines over predicted period dots
    private Paint periodPaint; // period dots
    private Paint fertilePaint; // fertility dots
    private Paint forecastPaint;
    /**
     * Paint of the most recently drawn dot; after the loop it colours the fallback arrow.
     */
    private Paint lastPaint;
    /**
     * Paint of today's dot, reset to normalPaint at the start of each draw; it colours the arrow
     * and the cycle-day number.
     */
    private Paint currentPaint;
    private float density;
    private float lineScale;
    /**
     * Label drawn with the centre number, or the wrapped prompt when there is no cycle start.
     */
    private String centerText;
    private String buttonText;
    /**
     * Receives the period button layout at the end of every onDraw; may be null.
     */
    private DateSelectListener listener;
    
    public HomeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Marks the view clickable; onTouchEvent itself consumes every event.
        setClickable(true);
    }

    /**
     * Draws 12 petals 30 degrees apart around the dot's centre, forming the star used for
     * ovulation and peak fertility; angle only turns the whole star.
     */
    private void drawPetalRing(Canvas canvas, RectF rectF, float angle) {
        for (int i = 0; i < 12; i++) {
            drawPetal(canvas, rectF, angle, i * 30);
        }
    }

    /**
     * The petal path has its base at the origin and its tip 100 units up. Scaling by width/200 *
     * 1.2 makes it 0.6 of the box width long, so each petal reaches 1.2 dot radii from the centre.
     * The matrix then rotates it by angle in degrees plus rotate and moves its base to the box
     * centre.
     */
    private void drawPetal(Canvas canvas, RectF rectF, float angle, float rotate) {
        Path path = new Path();
        path.moveTo(0f, 0f);
        path.cubicTo(0, 0, -9.6f, -41.2f, -9.6f, -62.2f);
        path.cubicTo(-9.6f, -83.0f, -5.2f, -100f, 0, -100f);
        path.cubicTo(5.2f, -100f, 9.6f, -83.0f, 9.6f, -62.2f);
        path.cubicTo(10.8f, -41.2f, 0f, 0f, 0f, 0f);
        path.close();
        float scaleFactor = rectF.width() / 200f;
        Matrix translateMatrix = new Matrix();
        translateMatrix.setTranslate(rectF.centerX(), rectF.centerY());
        translateMatrix.preRotate((float) (angle * degreesPerRadian)
            + rotate);
        float scale = scaleFactor * 1.2f;
        translateMatrix.preScale(scale, scale);
        path.transform(translateMatrix);
        canvas.drawPath(path, fertilePaint);
    }

    /**
     * Same petal shape, scaled by width/100 * 0.8 so it is 1.6 dot radii long, with its base moved
     * from the box centre by half the box width in direction angle + pi/2. With the angle
     * drawFlower passes, that base lies on the dot's outer edge and the petal points toward the
     * ring's centre.
     */
    private void drawPetalAt(Canvas canvas, Paint paint, RectF rectF,
        float angle, float rotate) {
        Path path = new Path();
        path.moveTo(0f, 0f);
        path.cubicTo(0, 0, -9.6f, -41.2f, -9.6f, -62.2f);
        path.cubicTo(-9.6f, -83.0f, -5.2f, -100f, 0f, -100f);
        path.cubicTo(5.2f, -100f, 9.6f, -83.0f, 9.6f, -62.2f);
        path.cubicTo(10.8f, -41.2f, 0f, 0f, 0f, 0f);
        path.close();
        float scaleFactor = rectF.width() / 100f;
        double oa = angle + Math.PI / 2;
        float ox = (float) Math.cos(oa) * rectF.width() / 2;
        float oy = (float) Math.sin(oa) * rectF.width() / 2;
        Matrix translateMatrix = new Matrix();
        translateMatrix.setTranslate(rectF.centerX() + ox, rectF.centerY() + oy);
        translateMatrix.preRotate((float) (angle * degreesPerRadian)
            + rotate);
        float scale = scaleFactor * 0.8f;
        translateMatrix.preScale(scale, scale);
        path.transform(translateMatrix);
        canvas.drawPath(path, paint);
    }

    /**
     * Fans four petals at 45, 15, -15 and -45 degrees around the inward direction, all based on
     * the dot's outer edge; subtracting pi/2 lines the path's upward tip up with that direction.
     */
    private void drawFlower(Canvas canvas, Paint paint, RectF rectF, float angle) {
        float modifiedAngle = angle - (float) (Math.PI / 2);
        drawPetalAt(canvas, paint, rectF, modifiedAngle, (float) (3 * 15));
        drawPetalAt(canvas, paint, rectF, modifiedAngle, (float) (1 * 15));
        drawPetalAt(canvas, paint, rectF, modifiedAngle, (float) (-1 * 15));
        drawPetalAt(canvas, paint, rectF, modifiedAngle, (float) (-3 * 15));
    }

    /**
     * Returns the press's angle clockwise from the top, in 0 to 2*pi. atan gives -pi/2 to pi/2,
     * and adding pi for points left of centre extends that to -pi/2 to 3*pi/2. Subtracting
     * startAngle then shifts it by pi/2. Example: a press straight left of centre gives atan 0,
     * plus pi, plus pi/2, so 3*pi/2.
     */
    private float angleOf(float x, float y) {
        float xDiff = x - centerX;
        float yDiff = y - centerY;
        float baseAngle = (float) Math.atan(yDiff / xDiff);
        if (xDiff < 0)
            baseAngle += (float) Math.PI;
        return baseAngle - startAngle;
    }

    /**
     * Rounds an angle from angleOf to the nearest slot. Adding half a step before truncating gives
     * each slot the angles within half a step of its dot, and the wrap sends angles just before
     * the top back to slot 0. The cycleLength + 4 divisor matches angleStep, so slot cycleLength +
     * 3 is the empty gap. Example with cycleLength 28: 32 slots and a step near 0.196; 0.1 plus
     * 0.098 is 0.198, times 32/(2*pi) is about 1.01, so slot 1.
     */
    private int dayFromAngle(float angle) {
        angle += angleStep / (float) 2;
        // wrap once into the range 0 .. 2*pi
        if (angle > 2 * Math.PI)
            angle -= (2 * Math.PI);
        return (int) (angle / (2 * Math.PI) * (cycleLength + 3 + 1));
    }

    /**
     * Measures with no size limit and lays the view out at the origin, so getWidth and getHeight
     * give its natural size before the popup shows it.
     */
    private void measureView(View view) {
        view.setDrawingCacheEnabled(true);
        int measureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.measure(measureSpec, measureSpec);
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
    }

    /**
     * Looks the model up on the application at every call, so the context's application must be a
     * MainApplication.
     */
    private CalendarModel getCalendarModel() {
        MainApplication application = (MainApplication) getContext().getApplicationContext();
        return application.getDataStore();
    }
    
    /**
     * Recomputes all geometry and paints from the current measured size and model state; onDraw
     * calls it first on every frame, and onTouchEvent uses the values the last call left.
     */
    private void initialize() {
        Skin skin = getCalendarModel().getSkin();
        today = SimpleDate.now();
        lineScale = AppUtil.getScreenScale(getContext());
        density = getContext().getResources().getDisplayMetrics().density;
        centerX = (float) getMeasuredWidth() / 2;
        centerY = (float) getMeasuredHeight() / 2;
        ringRadius = (float) getMeasuredHeight() / 2;
        arrowSize = ringRadius / 8;
        startAngle = (float) -Math.PI / 2;
        // Pregnancy mode uses cycleLength 50 (53 dots) starting at today with no cycle start, so
        // no arrow is drawn and touches are ignored.
        if (getCalendarModel().hasOngoingPregnancy()) {
            cycleLength = 50;
            cycleStart = null;
        }
        // otherwise count the days of the current cycle, falling back to the default length
        else {
            cycleStart = getCalendarModel().getPreviousCycleStart(today);
            if (cycleStart != null) {
                cycleEnd = getCalendarModel().getCycleEnd(cycleStart);
                if (cycleEnd != null) {
                    // The count is inclusive: a forecast 27 days after cycleStart gives 28.
                    cycleLength = SimpleDate.daysBetween(cycleStart, cycleEnd) + 1;
                }
                else {
                    cycleLength = getCalendarModel().getProfileCycleLength();
                }
            }
            else {
                cycleLength = getCalendarModel().getProfileCycleLength();
            }
            // Caps the length at 50, and otherwise raises it to at least the profile length; a
            // 21-day count with a 28-day profile becomes 28, and a 60-day count becomes 50.
            if (cycleLength > 50)
                cycleLength = 50;
            else if (cycleLength < getCalendarModel().getProfileCycleLength())
                cycleLength = getCalendarModel().getProfileCycleLength();
        }
        // Three extra dots show days past the expected end; the circle is split into one more slot
        // than there are dots, leaving an empty slot before the top.
        int numDots = cycleLength + 3;
        angleStep = (float) (2 * Math.PI) / (numDots + 1);
        // Dot radius from ring size and step, R*sin(step) / (2*(1 + sin(step/2))). Example:
        // ringRadius 100 and step 0.196 give 100*0.195/(2*1.098), about 8.9, and the orbit then
        // sits one dot radius inside the edge at 91.1.
        float smallestDotRadius =
            ringRadius * ringRadius * (float) Math.sin(angleStep) / 2
                / (ringRadius + ringRadius * (float) Math.sin(angleStep / 2));
        dotRadius = smallestDotRadius;
        orbitRadius = ringRadius - dotRadius;
        selectionRadius = orbitRadius - dotRadius - arrowSize;
        // Shrinking dots to 85% after the orbit is fixed leaves gaps between neighbours while
        // keeping their centres; with the numbers above, 8.9 becomes about 7.55.
        dotRadius = dotRadius * (float) 0.85;
        // With orbit 91.1, dot 7.55 and arrowSize 12.5 this is 91.1 - 7.55 - 14.4, about 69.2. The
        // arrow tip at 81.7 therefore stops short of the dots' inner edge at 83.6.
        selectionRadius = orbitRadius - dotRadius - arrowSize * (float) 1.15;
        ScreenUtils.isLandscape(getContext());

        normalPaint = new Paint();
        normalPaint.setAntiAlias(true);
        normalPaint.setStyle(Paint.Style.FILL);
        normalPaint.setColor(Color.rgb(194, 184, 187));
        periodPaint = new Paint();
        periodPaint.setAntiAlias(true);
        periodPaint.setStyle(Paint.Style.FILL);
        // Only the period colour comes from the skin; the other colours are fixed.
        periodPaint.setColor(skin.getHomeViewPeriodColor(getContext()));
        fertilePaint = new Paint();
        fertilePaint.setAntiAlias(true);
        fertilePaint.setStyle(Paint.Style.FILL);
        fertilePaint.setColor(Color.rgb(162, 114, 177));

        forecastPaint = new Paint();
        forecastPaint.setAntiAlias(true);
        forecastPaint.setStyle(Paint.Style.FILL);
        forecastPaint.setColor(Color.rgb(212, 148, 225));

        strokePaint = new Paint();
        strokePaint.setAntiAlias(true);
        strokePaint.setStyle(Paint.Style.STROKE);
        // This stroke width is also the spacing unit for the stripes on predicted period days.
        strokePaint.setStrokeWidth(2f * dotRadius / 11.5f);
        strokePaint.setColor(Color.WHITE);
    }
    
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Rebuilding each frame makes size changes and model edits show on the next invalidate.
        initialize();
        boolean arrowDrawn = false;
        float dayAngle = startAngle;
        // Without a cycle start the dots begin at today.
        SimpleDate currentDate = cycleStart;
        if (currentDate == null)
            currentDate = SimpleDate.now();
        centerText = getContext().getString(R.string.cycle_day);
        currentPaint = normalPaint;
        // Draws one dot per day from cycleStart (or today), clockwise from the top. The else-if
        // order sets precedence when a date matches several checks: pregnancy, period, fertile,
        // ovulation or peak, predicted period, fertile sign.
        for (int i = 0; i < cycleLength + 3; i++) {
            // Dot i sits at startAngle + i steps on the orbit circle.
            dayAngle = startAngle + angleStep * i;
            float centerX1 = centerX + orbitRadius * (float) Math.cos(dayAngle);
            float centerY1 = centerY + orbitRadius * (float) Math.sin(dayAngle);
            if (getCalendarModel().isPregnant(currentDate)) {
                canvas.drawCircle(centerX1, centerY1, dotRadius, normalPaint);
                if (today.equals(currentDate))
                    currentPaint = normalPaint;
                lastPaint = normalPaint;
            }
            else if (getCalendarModel().hasPeriod(currentDate)
                || getCalendarModel().isMiddlePeriod(currentDate)
                || getCalendarModel().hasEndPeriod(currentDate)) {
                canvas.drawCircle(centerX1, centerY1, dotRadius, periodPaint);
                if (today.equals(currentDate)) {
                    currentPaint = periodPaint;
                    // Only this branch changes the centre label; every other dot type leaves
                    // cycle_day.
                    centerText = getContext().getString(R.string.period_day);
                }
                lastPaint = periodPaint;
            }
            else if (getCalendarModel().isFertileDay(currentDate)) {
                Log.d("HomeView", "dayangle: " + dayAngle);
                // The flower's box is the dot's bounding square, so petal sizes follow dotRadius.
                drawFlower(canvas, fertilePaint, new RectF(centerX1 - dotRadius,
                    centerY1 - dotRadius, centerX1 + dotRadius, centerY1
                        + dotRadius), dayAngle);
                if (today.equals(currentDate)) {
                    currentPaint = fertilePaint;
                }
                lastPaint = fertilePaint;
            }
            else if (getCalendarModel().hasOvulation(currentDate)
                || getCalendarModel().isPeakFertility(currentDate)) {
                Log.d("HomeView", "dayangle: " + dayAngle);
                drawPetalRing(canvas, new RectF(centerX1 - dotRadius, centerY1
                    - dotRadius, centerX1 + dotRadius, centerY1 + dotRadius),
                    dayAngle);
                if (today.equals(currentDate)) {
                    currentPaint = fertilePaint;
                }
                lastPaint = fertilePaint;
            }
            else if (getCalendarModel().isPeriodPredicted(currentDate)) {
                canvas.drawCircle(centerX1, centerY1, dotRadius, periodPaint);
                // gap between the white lines, equal to the stroke width
                float vertical_segment = 2f * dotRadius / 11.5f;
                // The first line sits 2 stroke widths below the dot's top, and each next one 2.5
                // widths lower, so the 4 lines land at 2, 4.5, 7 and 9.5 widths of the 11.5-width
                // diameter.
                float line_y = centerY1 - dotRadius + 1.5f * vertical_segment
                    + vertical_segment / 2f;
                for (int j = 0; j <= 3; j++) {
                    canvas.drawLine(centerX1 - dotRadius, line_y, centerX1
                        + dotRadius, line_y, strokePaint);
                    line_y = (float) (line_y + (vertical_segment * 1.5 + vertical_segment));
                }
                if (today.equals(currentDate)) {
                    currentPaint = periodPaint;
                }
                lastPaint = periodPaint;
            }
            else if (getCalendarModel().isFertileSign(currentDate)) {
                drawFlower(canvas, forecastPaint, new RectF(centerX1
                    - dotRadius, centerY1 - dotRadius, centerX1 + dotRadius,
                    centerY1 + dotRadius), dayAngle);
                if (today.equals(currentDate)) {
                    // Today's arrow and number use fertilePaint here even though the flower is
                    // drawn in forecastPaint.
                    currentPaint = fertilePaint;
                }
                lastPaint = fertilePaint;
            }
            else {
                canvas.drawCircle(centerX1, centerY1, dotRadius, normalPaint);
                if (today.equals(currentDate)) {
                    currentPaint = normalPaint;
                }
                lastPaint = normalPaint;
            }

            // The arrow needs a cycleStart; without one the prompt text is shown instead.
            if (currentDate.equals(today) && cycleStart != null) {
                arrowDrawn = true;
                // A stroke-style copy draws the ring, while the arrow itself is filled with
                // currentPaint, which keeps the fill style initialize set.
                Paint arrowPaint = new Paint(currentPaint);
                arrowPaint.setStrokeWidth(6f * lineScale * density);
                arrowPaint.setStyle(Paint.Style.STROKE);
                canvas.drawCircle(centerX, centerY, selectionRadius, arrowPaint);
                Path arrowPath = new Path();
                // The arrow starts on the ring at the dot's angle, goes to a side point two thirds
                // of a step back, then to a tip arrowSize further out toward the dot, then to a
                // side point two thirds of a step ahead.
                arrowPath.moveTo(centerX + selectionRadius
                    * (float) Math.cos(dayAngle), centerY + selectionRadius
                    * (float) Math.sin(dayAngle));
                arrowPath.lineTo(centerX + selectionRadius
                    * (float) Math.cos(dayAngle - angleStep / 1.5), centerY
                    + selectionRadius
                    * (float) Math.sin(dayAngle - angleStep / 1.5));
                arrowPath.lineTo(centerX + (selectionRadius + arrowSize)
                    * (float) Math.cos(dayAngle), centerY
                    + (selectionRadius + arrowSize)
                    * (float) Math.sin(dayAngle));
                arrowPath.lineTo(centerX + selectionRadius
                    * (float) Math.cos(dayAngle + angleStep / 1.5), centerY
                    + selectionRadius
                    * (float) Math.sin(dayAngle + angleStep / 1.5));
                arrowPath.close();
                canvas.drawPath(arrowPath, currentPaint);
            }

            // Dates advance one day per dot, so dot i shows cycleStart + i, which onTouchEvent
            // relies on.
            currentDate = currentDate.plusDays(1);
        }

        // if today hasn't been drawn, point the arrow at the last dot
        if (!arrowDrawn && cycleStart != null) {
            // dayAngle still holds the last dot's angle, cycleLength + 2 steps from the top, and
            // lastPaint holds that dot's paint.
            Paint arrowPaint = new Paint(lastPaint);
            arrowPaint.setStrokeWidth(6f * lineScale * density);
            arrowPaint.setStyle(Paint.Style.STROKE);
            canvas.drawCircle(centerX, centerY, selectionRadius, arrowPaint);
            Path arrowPath = new Path();
            arrowPath.moveTo(centerX + selectionRadius
                * (float) Math.cos(dayAngle), centerY + selectionRadius
                * (float) Math.sin(dayAngle));
            arrowPath.lineTo(centerX + selectionRadius
                * (float) Math.cos(dayAngle - angleStep / 1.5), centerY
                + selectionRadius
                * (float) Math.sin(dayAngle - angleStep / 1.5));
            arrowPath.lineTo(centerX + (selectionRadius + arrowSize)
                * (float) Math.cos(dayAngle), centerY
                + (selectionRadius + arrowSize)
                * (float) Math.sin(dayAngle));
            arrowPath.lineTo(centerX + selectionRadius
                * (float) Math.cos(dayAngle + angleStep / 1.5), centerY
                + selectionRadius
                * (float) Math.sin(dayAngle + angleStep / 1.5));
            arrowPath.close();
            canvas.drawPath(arrowPath, lastPaint);
        }

        // put the day number/period status on the screen
        float bottomY;
        // The cycle-day number needs a cycle start; it is sized to two thirds of the inner ring
        // radius and centred vertically by half its bounds height.
        if (cycleStart != null) {
            String content = String.valueOf(getCalendarModel().getCycleDayOf(today));
            Paint p1 = new Paint();
            p1.setAntiAlias(true);
            p1.setColor(currentPaint.getColor());
            p1.setTextAlign(Paint.Align.CENTER);
            p1.setTextSize(2 * selectionRadius / 3);
            Rect textBounds = new Rect();
            p1.getTextBounds(content, 0, content.length(), textBounds);
            float textY = centerY + textBounds.height() / 2f;
            canvas.drawText(content, centerX, textY, p1);
            // bottomY marks a point just below the number, so the period button can be placed
            // under it.
            bottomY = textY + 5;

            Paint p = new Paint();
            p.setAntiAlias(true);
            p.setColor(Color.rgb(194, 184, 187));
            p.setTextAlign(Paint.Align.CENTER);
            float textSize = selectionRadius / 4;
            Rect textbounds = new Rect();
            // availableHeight estimates the label's distance from the centre. At that height the
            // inner ring's half-chord is sqrt(r^2 - h^2), and 1.8 times it keeps the label within
            // 90% of the chord. Example: r 100 and h 60 give a half-chord of 80 and a limit of
            // 144.
            float availableHeight = textBounds.height() / 2f + textSize;
            float availableWidth = 1.8f * (float) Math
                .sqrt(selectionRadius * selectionRadius - availableHeight
                    * availableHeight);
            // Shrinks the label by 5% per pass until it fits; if width follows size, a 200-wide
            // label needs 7 passes to get under 144.
            while (true) {
                p.setTextSize(textSize);
                p.getTextBounds(centerText, 0, centerText.length(), textbounds);
                if (textbounds.width() < availableWidth) {
                    // draw the label above the day number
                    float basey = textY - textBounds.height()
                        - textbounds.height() / 2f - 10f;
                    canvas.drawText(centerText, centerX, basey, p);
                    break;
                }
                textSize = (float) (textSize * 0.95);
            }
        }
        else {
            // Without a cycle start the centre shows a prompt, or the pregnancy-mode text during a
            // pregnancy, wrapped to the inner ring's diameter.
            centerText = getContext().getString(R.string.enter_period);
            if (getCalendarModel().hasOngoingPregnancy()) {
                centerText = getContext()
                    .getString(R.string.pregnancy_mode);
            }
            TextPaint textPaint = new TextPaint();
            textPaint.setAntiAlias(true);
            textPaint.setColor(Color.rgb(194, 184, 187));
            textPaint.setTextAlign(Paint.Align.CENTER);
            textPaint.setTextSize(selectionRadius / 4);
            StaticLayout staticLayout = new StaticLayout(centerText, textPaint,
                (int) selectionRadius * 2, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f,
                false);

            float x = centerX;
            // Translating by y centres the text block vertically; with the paint's CENTER
            // alignment, the lines centre on x, which is centerX.
            float y = centerY - staticLayout.getHeight() / 2f;
            bottomY = y + staticLayout.getHeight();
            canvas.save();
            canvas.translate(x, y);
            staticLayout.draw(canvas);
            canvas.restore();
        }
        // Button label: edit on a period day, end_period when a period day falls in the 5 days
        // before today, otherwise start_period. Example: a period day three days ago, with today
        // not a period day, gives end_period.
        buttonText = getContext().getString(R.string.start_period);
        if (getCalendarModel().hasPeriod(today)
            || getCalendarModel().isMiddlePeriod(today)
            || getCalendarModel().hasEndPeriod(today)) {
            buttonText = getContext().getString(R.string.edit);
        }
        else {
            currentDate = today.plusDays(-1);
            for (int i = 0; i < 5; i++) {
                if (getCalendarModel().hasPeriod(currentDate)
                    || getCalendarModel().isMiddlePeriod(currentDate)
                    || getCalendarModel().hasEndPeriod(currentDate)) {
                    buttonText = getContext().getString(
                        R.string.end_period);
                    break;
                }
                currentDate = currentDate.plusDays(-1);
            }
        }
        // The button is limited to 1.2 inner ring radii in width and placed a scaled 5 dp below
        // the centre text.
        int buttonWidth = (int) (1.2 * selectionRadius);
        int topMargin = (int) (bottomY + 5 * density * lineScale);
        if (listener != null) {
            listener.onPeriodButtonUpdate(buttonText, buttonWidth, topMargin);
        }
        Log.d("HomeView", "onDraw");
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = resolveSizeAndState(getPaddingLeft() + getPaddingRight()
            + getSuggestedMinimumWidth(), widthMeasureSpec, 1);

        // height follows the width at a 1.4 ratio
        int height = (int) (width / 1.4);
        // ringRadius is half this height and centerX half the width, so when the spec allows it,
        // the ring fills the height with side space left; width 700 gives height 500 and a ring
        // radius of 250.
        setMeasuredDimension(width, resolveSizeAndState(height,
            heightMeasureSpec, 0));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Log.d("HomeView", "onTouchEvent");
        // Only a press can open a tooltip, and the method consumes every event whatever happens.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // No tooltip in pregnancy mode, without a cycle start, or without a recorded last
            // period.
            if (getCalendarModel().hasOngoingPregnancy()) {
                return true;
            }            
            if (cycleStart==null) {
                return true;
            }
            if (getCalendarModel().getLastPeriod() == null) {
                return true;
            }
            int x = (int) event.getX();
            int y = (int) event.getY();
            // find the angle of the press location
            // find the dot nearest to that angle
            // if the press is close enough to the dot, show a tooltip for that day
            float angle = angleOf(x, y);
            int d = dayFromAngle(angle);

            // Rebuilds dot d's centre the way onDraw places it, so the distance test measures
            // against where the dot was drawn.
            float dayAngle = startAngle + angleStep * d;
            float centerX1 = centerX + orbitRadius * (float) Math.cos(dayAngle);
            float centerY1 = centerY + orbitRadius * (float) Math.sin(dayAngle);
            double dx = centerX1 - x;
            double dy = centerY1 - y;
            double distance = Math.sqrt(dx * dx + dy * dy);
            // Presses within 1.25 dot radii of a drawn dot's centre count as hits.
            if (d < cycleLength + 3 && distance <= 1.25 * dotRadius) {
                Log.d("HomeView", "x,y: " + x + "," + y);
                int[] location = {
                    0, 0
                };
                // The view's screen position, added to x and y when the popup is placed.
                getLocationOnScreen(location);
                Log.d("HomeView", "x,y: " + getWidth() + "," + getHeight());
                LayoutInflater layoutInflater = (LayoutInflater) getContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View popupView = layoutInflater.inflate(
                    R.layout.tooltip_layout,
                    null);
                // Slot d shows cycleStart + d, matching the d-th dot drawn in onDraw.
                SimpleDate date = cycleStart.plusDays(d);
                String content = String.valueOf(getCalendarModel().getCycleDayOf(date));
                // Checks run in the order period, fertile day, fertile sign, peak fertility,
                // ovulation, predicted period, so a day matching several gets the first label in
                // that order.
                if (getCalendarModel().hasPeriod(date)
                    || getCalendarModel().hasEndPeriod(date)
                    || getCalendarModel().isMiddlePeriod(date)) {
                    content = getContext().getString(R.string.period_day)
                        + ": " + content;
                }
                else if (getCalendarModel().isFertileDay(date)) {
                    content = getContext()
                        .getString(R.string.fertility_forecast);
                }
                else if (getCalendarModel().isFertileSign(date)) {
                    content = getContext()
                        .getString(R.string.fertility_forecast);
                }
                else if (getCalendarModel().isPeakFertility(date)) {
                    content = getContext()
                        .getString(R.string.ovulation_forecast);
                }
                else if (getCalendarModel().hasOvulation(date)) {
                    content = getContext()
                        .getString(R.string.ovulation_date);
                }
                else if (getCalendarModel().isPeriodPredicted(date)) {
                    content = getContext().getString(
                        R.string.start_period_forecast);
                }
                else {
                    content = getContext().getString(R.string.cycle_day) + ": "
                        + content;
                }
                TextView tooltipTextView = (TextView) popupView
                    .findViewById(R.id.tooltip_textview);
                tooltipTextView.setText(content);

                // Must run before showing, because the popup's width is used to centre it.
                measureView(popupView);

                Log.d("HomeView", "popupWindowSize: " + popupView.getWidth()
                    + " - " + popupView.getHeight());

                // Creating the PopupWindow
                final PopupWindow popup = new PopupWindow(getContext());
                popup.setContentView(popupView);
                popup.setWindowLayoutMode(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
                popup.setHeight(1);
                popup.setWidth(1);
                popup.setAnimationStyle(android.R.style.Animation_Toast);
                // Clear the default translucent background
                popup.setBackgroundDrawable(null);

                // The popup is centred horizontally on x, with its top edge level with the press.
                // Adding the view's screen x and y from getLocationOnScreen converts the view
                // coordinates.
                popup.showAtLocation(this, Gravity.NO_GRAVITY, x + location[0]
                    - popupView.getWidth() / 2, y + location[1]);

                // The tooltip closes itself after 1.5 seconds; the Handler posts to the thread
                // running onTouchEvent.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        popup.dismiss();
                    }
                }, 1500);
            }
        }
        return true;
    }

    /**
     * Sets the receiver of onDraw's button updates; HomeViewGroup passes itself.
     */
    public void setHomeViewUpdateListener(DateSelectListener listener) {
        this.listener = listener;
    }
}
