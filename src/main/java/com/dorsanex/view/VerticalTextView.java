/*
 * Draws a single line of text rotated a quarter turn counter-clockwise, so it reads bottom to top.
 * Measuring swaps the axes: the text's width gives the view's height and its height gives the
 * view's width. onMeasure fills textBounds and ascent, and onDraw uses them, so text must be set
 * before the first measure pass.
 */
package com.dorsanex.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

public class VerticalTextView extends View {

	private TextPaint textPaint;
	private Rect textBounds = new Rect();
	private String text;
	/**
	 * Paint ascent, a negative value, cached during measure and used to offset the baseline in
	 * onDraw.
	 */
	private int ascent;
	
	public VerticalTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.initPaint();
	}
	
	private final void initPaint() {
		this.textPaint = new TextPaint();
		this.textPaint.setAntiAlias(true);
		this.textPaint.setTextSize(15f);
		this.textPaint.setColor(Color.BLACK);
		this.textPaint.setTextAlign(Paint.Align.CENTER);
		
		// 3px on every side, counted in the swapped measurements.
		this.setPadding(3, 3, 3, 3);
	}

	/**
	 * Height follows the text width because the text is rotated. Example: text 60px wide with 3px
	 * padding top and bottom gives 66. Under an AT_MOST of 50 this becomes 50, and under EXACTLY
	 * the spec size is used.
	 */
	private int measureContentHeight(int msHeight) {
		int currHeight = 0;
		int specMode = MeasureSpec.getMode(msHeight);
		int specSize = MeasureSpec.getSize(msHeight);
		
		// Updated only here, so onDraw uses the ascent from the last measure.
		this.ascent = (int)this.textPaint.ascent();
		
		if (specMode != MeasureSpec.EXACTLY) {
			currHeight = this.textBounds.width()
						+ this.getPaddingTop()
						+ this.getPaddingBottom() ;
			if (specMode == MeasureSpec.AT_MOST) {
				currHeight = Math.min(currHeight, specSize);
			}
		} else {
			currHeight = specSize;
		}
		
		return currHeight;
	}
	

	private int measureContentWidth(int msWidth) {
		int currWidth = 0;
		int specMode = MeasureSpec.getMode(msWidth);
		int specSize = MeasureSpec.getSize(msWidth);

		// Width follows the text height plus the left and right padding, capped under AT_MOST.
		if (specMode != MeasureSpec.EXACTLY) {
			currWidth = this.textBounds.height()
						+ this.getPaddingLeft()
						+ this.getPaddingRight() ;
			if (specMode == MeasureSpec.AT_MOST) {
				currWidth = Math.min(currWidth, specSize);
			}
		} else {
			currWidth = specSize;
		}
		
		return currWidth;
	}
	
	@Override
	protected void onDraw(Canvas c) {
		super.onDraw(c);
		
		float middleHeight = (float)(this.getPaddingLeft()+this.textBounds.width()/2f);

		// Moves the origin so that, after the rotation, the baseline is a vertical line at
		// paddingTop − ascent and the centred text sits around paddingLeft + half the text width.
		// Example: padding 3, ascent −14 and width 60 give (17, 33).
		c.translate(this.getPaddingTop() - this.ascent, middleHeight);
		c.rotate(-90);
		
		c.drawText(this.text, 0, 0, this.textPaint);
	}


	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Bounds are recomputed on every measure, so size and text changes take effect.
		this.textPaint.getTextBounds(this.text, 0, this.text.length(), this.textBounds);
		
		setMeasuredDimension(measureContentWidth(widthMeasureSpec),
				             measureContentHeight(heightMeasureSpec));
	}

	
	/**
	 * Size depends on the text, so a new layout is requested as well as a redraw.
	 */
	public void setText(String newText) {
		this.text = newText;
		this.requestLayout();
		this.invalidate();
	}
	

	/**
	 * Colour does not affect size, so only a redraw is needed.
	 */
	public void setTextColor(int newColor) {
		this.textPaint.setColor(newColor);
		this.invalidate();
	}
	

	/**
	 * Paint text size is in pixels; a new size changes the bounds, so layout is requested.
	 */
	public void setTextSize(int newSize) {
		this.textPaint.setTextSize(newSize);
		this.requestLayout();
		this.invalidate();
	}
}
