/*
 * Draws one calendar month as a grid of square day cells on a canvas and colours each day by what
 * the shared CalendarModel reports for it. setMonthFirstDay must be called before the view is
 * measured or drawn, because countWeeks and onDraw both start from that date. onMeasure resolves
 * the width, derives the cell size from it, and then derives the height from the number of week
 * rows. onDraw rebuilds a 6x7 grid of dates starting at the model's week start and passes each
 * cell of the rows that belong to the month to drawDay. Paint colours and today's date are
 * captured once, at construction.
 */
package com.dorsanex.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.dorsanex.MainApplication;
import com.dorsanex.model.CalendarModel;
import com.dorsanex.model2.SimpleDate;
import com.dorsanex.model2.Skin;

/**
 * View which draws a calendar month. After obtaining the instance of this view
 * call setMonthFirstDay to specify a month to draw.
 */
public class MultiMonthView extends View {

    // paddings
    private float gap = 2.5f;
    // monthView size
    private int measuredWidth;
    // size of one day cell
    private float cellSize = 0;
    // days shown in the grid
    private com.dorsanex.model2.SimpleDate[][] dayGrid;
    // first day of the shown month
    private com.dorsanex.model2.SimpleDate monthFirstDay;
    // current date
    private com.dorsanex.model2.SimpleDate today;
    // paints
    private Paint dayTextPaint;
    /**
     * Solid black square painted behind today's cell; today's branch in drawDay comes first, so it
     * outranks every other state.
     */
    private Paint todayBackgroundPaint;
    private Paint todayTextPaint;
    /**
     * Fill for days where the model reports hasPeriod, in the skin's period colour.
     */
    private Paint selectedPaint;
    /**
     * Fill for days where isMiddlePeriod holds, in the skin's middle-period colour.
     */
    private Paint eventPaint;
    /**
     * Fill for days where hasEndPeriod holds, in the skin's end-period colour.
     */
    private Paint holidayPaint;
    /**
     * Fill for isPeakFertility days; it uses the same colour literal as weekendTextPaint, so peak
     * days appear as filled cells while fertile days and fertile signs show only coloured text.
     */
    private Paint otherPaint;
    private Paint weekendTextPaint;
    private Paint borderPaint;
    /**
     * Screen scale from AppUtil; it multiplies the text size together with density.
     */
    private float scale;
    /**
     * Display density in pixels per dp, used only for text size.
     */
    private float density;

    /**
     * Paints, skin colours and today's date are read here and initPaints is not called again by
     * this class, so a skin change or a new day only shows up in a newly created instance.
     */
    public MultiMonthView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    /**
     * Returns how many rows the month needs, counted from the start of its first week to the last
     * day of the month. The walk back ends only when getDayOfWeek() equals
     * getWeekStart(), so that setting must hold a value getDayOfWeek() can return.
     * monthFirstDay must be set.
     */
    private int countWeeks() {
        // go back to the first day of the week containing the month's first day
        com.dorsanex.model2.SimpleDate firstCycleDay = monthFirstDay.addDays(0);
        // Walks back one day at a time until the day of the week equals the model's week start;
        // when the month already starts on that day, no steps are taken.
        while (firstCycleDay.getDayOfWeek() != getCalendarModel().getWeekStart()) {
            firstCycleDay = firstCycleDay.addDays(-1);
        }
        // Leading days from the previous month plus the month's own length. For example, 2 leading
        // days and a 31-day month give 33.
        int daysInMonth = SimpleDate.daysBetween(firstCycleDay, monthFirstDay) + monthFirstDay.getDaysInMonth();
        // Ceiling division by 7: 33 days give 4 with remainder 5, so 5 rows; a 28-day month that
        // starts on the week start gives exactly 4.
        int weeks = daysInMonth / 7;
        if (daysInMonth % 7 > 0) {
            ++weeks;
        }
        return weeks;
    }

    private void initPaints() {
        Skin selectedSymptom = getCalendarModel().getSkin();
        today = SimpleDate.today();
        scale = com.dorsanex.util.AppUtil.getScreenScale(getContext());
        density = getContext().getResources().getDisplayMetrics().density;

        dayTextPaint = new Paint();
        dayTextPaint.setAntiAlias(true);
        dayTextPaint.setColor(Color.BLACK);
        dayTextPaint.setTextAlign(Paint.Align.CENTER);
        // Text size in pixels: 8 times density times scale in portrait and 12 times in landscape.
        // At density 2 and scale 1 that is 16 px or 24 px.
        float textSize = 8 * density * scale;
        if (com.dorsanex.fragment.ScreenUtils.isLandscape(getContext())) {
            textSize = 12 * density * scale;
        }
        dayTextPaint.setTextSize(textSize);

        todayBackgroundPaint = new Paint();
        todayBackgroundPaint.setStyle(Paint.Style.FILL);
        todayBackgroundPaint.setColor(Color.BLACK);

        todayTextPaint = new Paint();
        todayTextPaint.setAntiAlias(true);
        todayTextPaint.setColor(Color.WHITE);
        todayTextPaint.setTextAlign(Paint.Align.CENTER);
        todayTextPaint.setTextSize(textSize);


        selectedPaint = new Paint();
        selectedPaint.setStyle(Paint.Style.FILL);
        // Fill colours come from the skin's period colour set, resolved against this view's
        // context.
        selectedPaint.setColor(selectedSymptom.getPeriodColor(getContext()));

        eventPaint = new Paint();
        eventPaint.setStyle(Paint.Style.FILL);
        eventPaint.setColor(selectedSymptom.getMiddlePeriodColor(getContext()));

        holidayPaint = new Paint();
        holidayPaint.setStyle(Paint.Style.FILL);
        int color = selectedSymptom.getEndPeriodColor(getContext());
        holidayPaint.setColor(color);


        weekendTextPaint = new Paint();
        weekendTextPaint.setAntiAlias(true);
        // Text colour shared with otherPaint's fill colour; it is used for days that are fertile
        // or show a fertile sign.
        weekendTextPaint.setColor(0xFFB991C6);
        weekendTextPaint.setTextAlign(Paint.Align.CENTER);
        weekendTextPaint.setTextSize(textSize);

        otherPaint = new Paint();
        otherPaint.setStyle(Paint.Style.FILL);
        otherPaint.setColor(0xFFB991C6);

        borderPaint = new Paint();
        borderPaint.setStyle(Paint.Style.FILL);
        color = selectedSymptom.getPredictedPeriodColor(getContext());
        borderPaint.setColor(color);
    }

    private void computeCellSize() {
        // Seven cells share the width after eight gaps (one before each column and one after the
        // last). For a width of 300 px: (300 - 20) / 7 = 40 px per cell.
        cellSize = (measuredWidth - gap * 8) / 7;
    }

    private CalendarModel getCalendarModel() {
        return ((MainApplication) getContext().getApplicationContext()).getDataStore();
    }

    private int getMonthHeight() {
        int weeks = countWeeks();
        // One gap above each row plus one below the last, the rows themselves, and vertical
        // padding. For 5 weeks at 40 px cells: 2.5 * 6 + 200 = 215 px plus padding, truncated to
        // an int.
        return (int) (gap * (weeks + 1) + cellSize * weeks + getPaddingTop() + getPaddingBottom());
    }

    /**
     * MultiYearView's click listener reads this to report which month was tapped.
     */
    public com.dorsanex.model2.SimpleDate getMonthFirstDay() {
        return monthFirstDay;
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        super.onDraw(canvas);

        // init dayGrid
        dayGrid = new com.dorsanex.model2.SimpleDate[6][7];
        // go back to the first day of the week containing the month's first day
        com.dorsanex.model2.SimpleDate firstCycleDay = monthFirstDay.addDays(0);
        // Same walk as in countWeeks, so the first grid column is always the model's week start.
        while (firstCycleDay.getDayOfWeek() != getCalendarModel().getWeekStart()) {
            firstCycleDay = firstCycleDay.addDays(-1);
        }
        // Six rows of seven consecutive days always cover the month, since at most 6 leading days
        // plus 31 days fit in 42 cells.
        com.dorsanex.model2.SimpleDate day = firstCycleDay;
        for (int week = 0; week < 6; ++week) {
            for (int weekDay = 0; weekDay < 7; ++weekDay) {
                dayGrid[week][weekDay] = day;
                day = day.addDays(1);
            }
        }

        // Stripe width is a fifteenth of a cell; drawDay recomputes the same value to space its
        // five stripes.
        float strokeWidth = cellSize / 15;
        Paint p = new Paint();
        p.setAntiAlias(true);
        p.setStrokeWidth(strokeWidth);
        int dayOfWeek = 0;
        float x = gap;
        float y = gap;
        // The stripe colour is read from the skin on every draw, whereas the other paints keep the
        // colour they got at construction.
        int color = getCalendarModel().getSkin().getPredictedPeriodColor(getContext());
        p.setColor(color);
        p.setStyle(Paint.Style.STROKE);
        p.setStrokeJoin(Paint.Join.MITER);

        for (int week = 0; week < dayGrid.length; ++week) {
            // The first row is always drawn even though it may start in the previous month.
            // Drawing stops at the first later row whose first day lies outside the month, so rows
            // made up entirely of next-month days are skipped.
            if (week > 0 && dayGrid[week][0].getMonthKey() != monthFirstDay.getMonthKey()) {
                break;
            }
            x = gap;
            // Rows start at gap and step by cellSize + gap, which matches the gap * (weeks + 1) +
            // cellSize * weeks height from getMonthHeight.
            y = week * (cellSize + gap) + gap;
            for (dayOfWeek = 0; dayOfWeek < 7; ++dayOfWeek) {
                x = dayOfWeek * (cellSize + gap) + gap;
                drawDay(canvas, x, y, week, dayOfWeek, p);
            }
        }
    }

    @Override
    protected void onMeasure(int spec_width, int spec_height) {
        int monthWidth = 0;
        // The desired width is only padding plus the suggested minimum. resolveSizeAndState
        // returns the spec size for EXACTLY, the smaller of the two for AT_MOST, and this value
        // for UNSPECIFIED.
        monthWidth += getPaddingLeft() + getPaddingRight() + getSuggestedMinimumWidth();
        measuredWidth = View.resolveSizeAndState(monthWidth, spec_width, 1);

        // The cell size must be computed before the height, because getMonthHeight multiplies it
        // by the week count.
        computeCellSize();

        // countWeeks dereferences monthFirstDay, so setMonthFirstDay must have run before the
        // first measure pass.
        int monthHeight = getMonthHeight();
        int measuredHeight = View.resolveSizeAndState(monthHeight, spec_height, 0);

        setMeasuredDimension(measuredWidth, measuredHeight);
    }

    /**
     * Only days of the shown month are painted, and cells from neighbouring months stay blank. The
     * first matching branch wins: today beats period data, the period states beat the fertility
     * states, and a predicted period gets stripes only if no earlier state applies.
     */
    private void drawDay(final Canvas canvas, float left, float top, int week, int weekDay, Paint linePaint) {
        com.dorsanex.model2.SimpleDate cellDay = dayGrid[week][weekDay];
        if (cellDay.getMonthKey() == monthFirstDay.getMonthKey()) {
            int legendX = (int) (cellSize / 2 + left);
            // Centres the text vertically. Ascent is negative, so subtracting half of descent +
            // ascent moves the baseline down by half the glyph height from the cell centre.
            int legendY = (int) (cellSize / 2 + top - (dayTextPaint.descent() + dayTextPaint.ascent()) / 2);
            if (cellDay.equals(today)) {
                canvas.drawRect(left, top, left + cellSize, top + cellSize, todayBackgroundPaint);
                canvas.drawText(String.valueOf(cellDay.getDay()), legendX, legendY, todayTextPaint);
            } else if (getCalendarModel().hasPeriod(cellDay)) {
                canvas.drawRect(left, top, left + cellSize, top + cellSize, selectedPaint);
                canvas.drawText(String.valueOf(cellDay.getDay()), legendX, legendY, todayTextPaint);
            } else if (getCalendarModel().isMiddlePeriod(cellDay)) {
                canvas.drawRect(left, top, left + cellSize, top + cellSize, eventPaint);
                canvas.drawText(String.valueOf(cellDay.getDay()), legendX, legendY, todayTextPaint);
            } else if (getCalendarModel().hasEndPeriod(cellDay)) {
                canvas.drawRect(left, top, left + cellSize, top + cellSize, holidayPaint);
                canvas.drawText(String.valueOf(cellDay.getDay()), legendX, legendY, todayTextPaint);
            } else if (getCalendarModel().isFertileDay(cellDay)) {
                canvas.drawText(String.valueOf(cellDay.getDay()), legendX, legendY, weekendTextPaint);
            } else if (getCalendarModel().isFertileSign(cellDay)) {
                canvas.drawText(String.valueOf(cellDay.getDay()), legendX, legendY, weekendTextPaint);
            } else if (getCalendarModel().isPeakFertility(cellDay)) {
                canvas.drawRect(left, top, left + cellSize, top + cellSize, otherPaint);
                canvas.drawText(String.valueOf(cellDay.getDay()), legendX, legendY, todayTextPaint);
            } else if (getCalendarModel().isPeriodPredicted(cellDay)) {
                // striped background of five horizontal lines
                float strokeWidth = cellSize / 15;
                // Stripe centres sit 1.5, 4.5, 7.5, 10.5 and 13.5 stroke widths below the top,
                // each 3 widths apart. The last stripe ends at 14 widths, inside the 15-width
                // cell.
                float offset = strokeWidth / 2 + strokeWidth;
                for (int i = 0; i < 5; i++) {
                    float y = top + offset;
                    canvas.drawLine(left, y, left + cellSize, y, linePaint);
                    offset += 3 * strokeWidth;
                }
                canvas.drawText(String.valueOf(cellDay.getDay()), legendX, legendY, dayTextPaint);
            } else {
                canvas.drawText(String.valueOf(cellDay.getDay()), legendX, legendY, dayTextPaint);
            }
        }
    }

    public void setMonthFirstDay(com.dorsanex.model2.SimpleDate date) {
        // Only stores the reference; it neither requests layout nor invalidates, so the date has
        // to be set before the view is first measured and drawn.
        monthFirstDay = date;
    }
}
