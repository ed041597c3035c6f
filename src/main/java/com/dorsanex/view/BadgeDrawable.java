/*
 * Draws a count badge: a white-bordered colored circle with centered text near the top-right of
 * the drawable's bounds. The constructor prepares three paints. setText stores the label and
 * decides whether the badge is visible, and draw reads both on each redraw. The color setters only
 * swap the fill and text paints, so they take effect on the next draw.
 */
package com.dorsanex.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import com.dorsanex.R;

public class BadgeDrawable extends Drawable
{    
	/**
	 * Starts empty and invisible, so nothing is drawn until setText receives something other than
	 * "0".
	 */
	private String text = "";

	private Paint alertPaint;
	private Paint borderPaint;
	private Paint textPaint;

    private boolean visible;
    private Rect textBounds = new Rect();
	
	public BadgeDrawable(Context context)
	{
		float textSize = context.getResources().getDimension(R.dimen.badge_text_size);
		
		alertPaint = new Paint();
		alertPaint.setColor(Color.RED);
		alertPaint.setAntiAlias(true);
		alertPaint.setStyle(Paint.Style.FILL);

		borderPaint = new Paint();
		borderPaint.setColor(ContextCompat.getColor(context.getApplicationContext(), R.color.white));
		borderPaint.setAntiAlias(true);
		borderPaint.setStyle(Paint.Style.FILL);
		
		textPaint = new Paint();
		textPaint.setColor(Color.WHITE);
		textPaint.setTypeface(Typeface.DEFAULT);
		textPaint.setTextSize(textSize);
		textPaint.setAntiAlias(true);
		textPaint.setTextAlign(Paint.Align.CENTER);
	}
	
	/**
	 * The second argument colors the text paint. The white border paint is never changed here.
	 */
	private void setColors(int backgroundColor, int outerColor) {
		alertPaint.setColor(backgroundColor);
		textPaint.setColor(outerColor);
	}
	
	public void setDefaultColors() {
		setColors(Color.RED, Color.WHITE);
	}

	public void setWarningColors() {
		setColors(Color.YELLOW, Color.BLACK);
	}

	public void setText(String text)
    {
        this.text = text;
        // Text must be non-null or equalsIgnoreCase throws. "0" hides the badge, so a zero count
        // leaves no mark. invalidateSelf asks the host to redraw with the new state.
        visible = !text.equalsIgnoreCase("0");
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas)
    {
    	if (!visible) return;
    	Rect bounds = getBounds();
        float width = bounds.right - bounds.left;
        float height = bounds.bottom - bounds.top;
        
        // Position the badge in the top-right quadrant of the icon.
        float radius = (Math.max(width, height) / 2) / 2;

        // With 100x100 bounds the center lands at (79, 20), pushed 5 px right and up past the
        // quadrant.
        float centerX = (width - radius - 1) + 5;
        float centerY = radius - 5;
        if (text.length() <= 2)
        {
            // Draw badge for up to two characters
            canvas.drawCircle(centerX, centerY, (int) (radius + 7.5), borderPaint);
            canvas.drawCircle(centerX, centerY, (int) (radius + 5.5), alertPaint);
        }
        else
        {
            // Draw badge for numbers greater than 2 decimal digits
            canvas.drawCircle(centerX, centerY, (int) (radius + 8.5), borderPaint);
            canvas.drawCircle(centerX, centerY, (int) (radius + 6.5), alertPaint);
            
        }
        textPaint.getTextBounds(text, 0, text.length(), textBounds);
        // drawText takes a baseline, so adding half the measured text height lowers the glyphs to
        // sit roughly centered on centerY.
        float textY = centerY + (textBounds.bottom - textBounds.top) / 2f;
        // Any label over two characters is drawn as "99+", so "100" and "abc" look the same.
        if (text.length() > 2)
            canvas.drawText("99+", centerX, textY, textPaint);
        else
            canvas.drawText(text, centerX, textY, textPaint);
    }

	@Override
	public void setAlpha(int alpha) {
	}

	@Override
	public void setColorFilter(ColorFilter cf) {
	}

	@Override
	public int getOpacity() {
		return 0;
	}
}
