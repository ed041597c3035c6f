/*
 * Draws a bar chart of fertility entries, with percentage labels and gridlines at the right and
 * one bar per entry scaled so that a value of 40 fills the plot height. The second entry is
 * highlighted with a vertical line and a circle showing its day and short month, and other entries
 * with a positive value show their day number under the bar. setEntries stores the list and
 * invalidates. onDraw recreates every paint, then draws the gridlines first, because their label
 * widths decide how wide the bars may be.
 */
package com.dorsanex.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.Log;
import android.view.View;

import com.dorsanex.MainApplication;
import com.dorsanex.model.CalendarModel;
import com.dorsanex.model2.FertilityEntry;
import com.dorsanex.util.AppUtil;

import java.util.ArrayList;
import java.util.List;

public class FertilityGraphView extends View {
    private Paint axisPaint;
    private Paint labelPaint;
    private Paint lightBarPaint;
    private Paint grayPaint;
    private Paint darkBarPaint;
    private Paint symptomBorderPaint;
    private Context context;
    private float textScale;
    private float density;
    private List<FertilityEntry> entries;

    public FertilityGraphView(Context context) {
        super(context);
        this.context = context;
        entries = new ArrayList<FertilityEntry>();
    }

    private void initPaints() {
        getCalendarModel().getSkin();
        textScale = AppUtil.getScreenScale(getContext());
        density = getContext().getResources().getDisplayMetrics().density;

        labelPaint = new Paint();
        labelPaint.setAntiAlias(true);
        labelPaint.setColor(Color.DKGRAY);

        grayPaint = new Paint();
        grayPaint.setAntiAlias(true);
        grayPaint.setStyle( Paint.Style.FILL );
        grayPaint.setColor(Color.rgb(194, 184, 187));

        darkBarPaint = new Paint();
        darkBarPaint.setAntiAlias(true);
        darkBarPaint.setStyle( Paint.Style.FILL );
        darkBarPaint.setColor(Color.rgb(146, 93, 163));

        lightBarPaint = new Paint();
        lightBarPaint.setAntiAlias(true);
        lightBarPaint.setStyle( Paint.Style.FILL );
        lightBarPaint.setColor(Color.rgb(182, 129, 188));

        symptomBorderPaint = new Paint();
        symptomBorderPaint.setStrokeWidth(3);
        symptomBorderPaint.setAntiAlias(true);
        symptomBorderPaint.setStyle( Paint.Style.FILL );
        symptomBorderPaint.setColor(Color.rgb(50, 105, 144));

        axisPaint = new Paint();
        axisPaint.setAntiAlias(true);
        axisPaint.setColor(Color.WHITE);
        axisPaint.setTextAlign(Paint.Align.CENTER);
    }

    private CalendarModel getCalendarModel() {
        return ((MainApplication) getContext().getApplicationContext()).getDataStore();
    }

    /**
     * The list reference is stored as given and must not be null, because onDraw calls size() on
     * it.
     */
    public void setEntries(List<FertilityEntry> entries) {
        this.entries = entries;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        initPaints();
        // An empty list draws nothing, which also keeps the division by entries.size() below from
        // running.
        if (entries.size() == 0)
            return;

        Log.d("FertilityWidgetGraph", "onDraw");

        int maxNumber = 40;
        int paddingX = 5;
        int paddingY = 5;
        int paddingBottom = 5;

        int height = getHeight() - paddingBottom;
        int width = getWidth() - paddingX;

        // Bars use the top 80% of the height, and the strip below holds the day labels. Example: a
        // view height of 205 gives height 200, bottom 160 and valueYDiff 155.
        double graphHeight = height * 0.8;
        int bottom = (int) graphHeight;
        double valueYDiff = bottom - paddingY;
        // labelStep is 4.0, so four gridlines are drawn at 0, 30, 60 and 90% of valueYDiff,
        // labelled 0%, 12%, 24% and 36%. The factor 0.3 matches 12/40, so each label lines up with
        // the bar height for that value.
        double labelStep = (double)(maxNumber) / 10;
        double labelStride = 12;

        // width left for the bars once the percentage labels are placed on the right
        int graphWidth = width;
        for (int i = 0; i < labelStep; i++) {
        	float y = (float) (bottom - valueYDiff * i * 0.3);
        	Log.d("FertilityWidgetGraph", "lineY: " + y);

        	float labelsize = 10*textScale*this.density;
            // Extra-large screens use a smaller text factor, 7 instead of 10.
            if (AppUtil.isXLargeScreen(context))
            	labelsize = 7*textScale*density;

    		labelPaint.setTextSize(labelsize);
            Rect rect2 = new Rect();
            
            String text = (int) (i * labelStride) + "%";
            labelPaint.getTextBounds(text, 0, text.length(), rect2);
        	// Percentage labels are drawn with the default left alignment at width minus the text
        	// width, so they end flush at the right edge; centre alignment is set on labelPaint
        	// only later, and initPaints resets it on every draw.
        	canvas.drawText(text, width - rect2.width(), y + (float) (rect2.height()/2.0), labelPaint);

            if (i != 0)
            	canvas.drawLine(5, y, width - rect2.width(), y, labelPaint);

            // This is overwritten on each pass, so the width of the final label, "36%", sets the
            // bar area.
            graphWidth = width - rect2.width() - paddingX;
        }

        // The int result is divided before it becomes a float, after a 10 px left margin. Example:
        // graphWidth 300 and 7 entries give 41 px per entry, with the first centre at 30.5.
        float widthOfEntry = (graphWidth - 10) / entries.size();
        float halfWidthOfEntry = widthOfEntry / 2;
        
        float centerX = 10 + halfWidthOfEntry;
        
        float radius = 8*textScale*density;
        if (AppUtil.isXLargeScreen(context))
        	radius = 6*textScale*density;

        int i = 0;
        for (FertilityEntry entry : entries) {
            float xLocation = centerX + i * widthOfEntry;
            double value = entry.getValue();

            // Only the second entry is highlighted: a line from the top to the bottom, a circle at
            // the bottom, the day number just above the circle's centre and the short month below
            // it.
            if (i == 1) {
            	canvas.drawLine(xLocation, 5, xLocation, height, symptomBorderPaint);
            	
            	float selectedY = height - radius;

            	canvas.drawCircle(xLocation, selectedY, radius, symptomBorderPaint);

            	String dayText = String.valueOf(entry.getDate().getDay());
            	Rect rect = new Rect();

            	float selectedDaySize = 6*textScale*this.density;
            	if (AppUtil.isXLargeScreen(context))
            		selectedDaySize = 4*textScale*density;
            	
        		axisPaint.setTextSize(selectedDaySize);
        		axisPaint.getTextBounds(dayText, 0, dayText.length(), rect);
            	
            	canvas.drawText(dayText, xLocation, selectedY - (float) (rect.height()/4.0), axisPaint);


                String day2Text = AppUtil.formatMonthShort(context, entry.getDate());
                Rect rect2 = new Rect();
        		axisPaint.getTextBounds(day2Text, 0, day2Text.length(), rect2);
            	
            	canvas.drawText(day2Text, xLocation, selectedY + (float) (rect2.height() * 1.25), axisPaint);
            }

        	if (value > 0 && i != 1) {
                String dayText = String.valueOf(entry.getDate().getDay());
                Rect rect = new Rect();
        		labelPaint.getTextBounds(dayText, 0, dayText.length(), rect);
        		labelPaint.setTextAlign(Paint.Align.CENTER);
        		
            	canvas.drawText(dayText, xLocation, height - radius + (float) (rect.height()/2.0), labelPaint);
        	}
            
            
            // A zero value is drawn as 2.5 so a short stub bar still appears.
            if (value == 0)
                value = 2.5;

            Paint barPaint = lightBarPaint;
            if (value > 10)
                barPaint = darkBarPaint;

            float barWidth = 0.5f * widthOfEntry;
            // The bar's top is bottom - valueYDiff * value / 40. Example: value 20 with bottom 160
            // and valueYDiff 155 gives a top of 82.5, which is half the plot.
            double valueYDiffDouble = (double) bottom - valueYDiff * value / maxNumber;

            canvas.drawRect(xLocation - barWidth/2f, (float) valueYDiffDouble, xLocation + barWidth/2f, bottom, barPaint);
            
            i++;
        }

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The desired width is the padding plus the suggested minimum width, and the desired
        // height is the suggested minimum height; resolveSizeAndState lets the parent's spec
        // override both.
        int minw = getPaddingLeft() + getPaddingRight() + getSuggestedMinimumWidth();
        int w = View.resolveSizeAndState(minw, widthMeasureSpec, 1);

        int minh = getSuggestedMinimumHeight();
        int h = View.resolveSizeAndState(minh, heightMeasureSpec, 0);

        setMeasuredDimension(w, h);
    }

}
