/*
 * Draws dotCount filled pink circles in a row, each as tall as the view, with centres evenly
 * spaced and the whole row centred horizontally.
 */
package com.dorsanex.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

public class DotIndicatorView extends View {

	private int dotCount;

	public DotIndicatorView(Context context, int dotCount) {
		super(context);
		this.dotCount = dotCount;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		float radius = this.getMeasuredHeight() / 2;

		// Integer division, so dotCount must be nonzero. Example: width 300 and 4 dots give a step
		// of 75, an offset of 37.5, and centres at 37.5, 112.5, 187.5 and 262.5.
		float paddingBetweenDots = getMeasuredWidth() / this.dotCount; //padding as in space
		float offset = (float) ((this.getMeasuredWidth() - (paddingBetweenDots * (this.dotCount - 1))) / 2.0); //padding as in gap at left and right

		Paint p = new Paint();
		p.setAntiAlias(true);
		p.setStyle( Paint.Style.FILL );
		p.setColor(Color.parseColor("#e77d89"));
		for(int i = 0; i < this.dotCount; ++i) {
			canvas.drawCircle((float) (i * paddingBetweenDots + offset), radius, radius, p);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
}
