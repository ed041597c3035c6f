/*
 * Draws a white day-cell background, optionally with three rounded corners and a square
 * bottom-right one, covered by evenly spaced horizontal stripes in the skin's period forecast
 * color. Each constructor sets the stripe color and then calls initialize, which reads screen
 * scale and density, builds the fill paint and sets the default stripe spacing. draw sizes the
 * stripes from the current bounds, and when rounded it shortens each stripe that falls inside a
 * corner curve.
 */
package com.dorsanex.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;

import com.dorsanex.R;
import com.dorsanex.MainApplication;
import com.dorsanex.model.CalendarModel;
import com.dorsanex.model2.Skin;
import com.dorsanex.util.AppUtil;

public class DayBackgroundDrawable extends Drawable {
    private Context context;
    private Paint strokePaint;
    private Paint fillPaint;
    private int color;
    private float baseSize;
    private float density;
    private float gapSize;
    private boolean rounded = false;

    public DayBackgroundDrawable(Context context) {
        this.context = context;
        color = getCalendarModel().getSkin().getPeriodForecastColor(context);
        initialize();
    }

    private CalendarModel getCalendarModel() {
        return ((MainApplication) context.getApplicationContext()).getDataStore();
    }

    public DayBackgroundDrawable(Context context, boolean small) {
        this.context = context;
        color = getCalendarModel().getSkin().getPeriodForecastColor(context);
        initialize();

        // This must come after initialize(), which sets the default spacing of 1.5 units; the
        // small variant narrows it to 0.7 units, so more stripes fit.
        if (small)
            gapSize = 0.7f * baseSize * density;
    }

    public DayBackgroundDrawable(Context context, Skin skin, boolean rounded) {
        this.context = context;
        color = skin.getPeriodForecastColor(context);
        this.rounded = rounded;
        initialize();
    }

    private void initialize() {
        baseSize = AppUtil.getScreenScale(context);
        density = context.getResources().getDisplayMetrics().density;

        fillPaint = new Paint();
        fillPaint.setAntiAlias(true);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(Color.WHITE);

        gapSize = 1.5f * baseSize * density;
    }

    @Override
    public void draw(Canvas canvas) {
        // The corner radius is read in pixels on every draw.
        int radiusDimen = context.getResources().getDimensionPixelSize(R.dimen.day_corner_radius);
        int radius = radiusDimen;
        int height = getBounds().height();
        int width = getBounds().width();

        // bottom-right corner stays square
        if (rounded) {
            // Circles at the top-left, bottom-left and top-right corners, plus two overlapping
            // rectangles, form the rounded shape; the last rectangle fills in the square
            // bottom-right corner.
            canvas.drawCircle((float) radius, (float) radius, (float) radius, fillPaint);
            canvas.drawCircle((float) radius, (float) (height - radius), (float) radius, fillPaint);
            canvas.drawCircle((float) (width - radius), (float) radius, (float) radius, fillPaint);
            canvas.drawRect((float) radius, 0.0f, (float) (width - radius), (float) height, fillPaint);
            canvas.drawRect(0.0f, (float) radius, (float) width, (float) (height - radius), fillPaint);
            canvas.drawRect((float) (width - radius), (float) (height - radius), (float) width, (float) height, fillPaint);
        } else {
            canvas.drawRect(0.0f, 0.0f, (float) width, (float) height, fillPaint);
        }

        // lineCount works out to floor(space / 3), because each stripe takes three gaps. Example:
        // height 90 and gapSize 4.5 give space 20, lineCount 6 and gap 90/18 = 5. When height is
        // below 3 * gapSize, lineCount is 0 and no stripe is drawn.
        int space = (int) ((float) height / gapSize);
        int lineCount = space / 3 * 3 / 3;
        float gap = (float) height / (float) (lineCount * 3);

        // The stroke paint is rebuilt on every draw because its width depends on gap, and gap
        // depends on the current bounds.
        strokePaint = new Paint();
        strokePaint.setAntiAlias(true);
        strokePaint.setStrokeWidth(gap);
        strokePaint.setColor(color);
        strokePaint.setStyle( Paint.Style.STROKE );
        strokePaint.setStrokeJoin(Paint.Join.MITER);

        // A stroke of width gap centred at 1.5 * gap covers the band from gap to 2 * gap, and each
        // later stripe sits 3 * gap lower. With gap 5, the stripe centres are 7.5, 22.5, 37.5 and
        // so on.
        float startY = gap + (gap / 2);

        for (int i = 0; i < lineCount; i++) {
            double paddingLeft = 0;
            double paddingRight = 0;
            if (rounded) {
                if (startY < radius) {
                    // The inset is where a circle of this radius meets the line at startY, plus
                    // one gap of margin. Example: radius 10, startY 7.5 and gap 5 give 10 -
                    // sqrt(93.75) + 5 ≈ 5.32.
                    paddingLeft = radius - Math.sqrt(2 * radius * startY - startY * startY) + gap;
                }
                // the top corners are rounded on both sides
                paddingRight = paddingLeft;
                // Near the bottom, only the left end is inset, because the bottom-right corner is
                // square.
                if ((height - startY) < radius) {
                    double bottomDistance = height - startY;
                    paddingLeft = radius - Math.sqrt((double) (2 * radius) * bottomDistance - bottomDistance * bottomDistance) + gap;
                }
            }
            canvas.drawLine(0 + (float) paddingLeft, startY, width - (float) paddingRight, startY, strokePaint);
            startY += gap * 3;
        }
    }

    @Override
    public int getIntrinsicHeight() {
        // -1 means the drawable has no intrinsic size and takes whatever bounds it is given.
        return -1;
    }

    @Override
    public int getIntrinsicWidth() {
        return -1;
    }

    @Override
    public int getOpacity() {
        // -3 is PixelFormat.TRANSLUCENT.
        return -3;
    }

    @Override
    public void setAlpha(int arg0) {
    }

    @Override
    public void setColorFilter(ColorFilter arg0) {
    }
}
