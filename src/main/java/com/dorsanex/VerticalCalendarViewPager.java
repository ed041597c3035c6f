/*
 * Makes the horizontal ViewPager page vertically. Touch coordinates are swapped between the axes
 * before the base class sees them, and the page transformer cancels the horizontal slide and
 * offsets each page vertically instead.
 */
package com.dorsanex;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

public class VerticalCalendarViewPager extends ViewPager {
	public VerticalCalendarViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		this.setPageTransformer(true, new FadeTransformer());
		this.setOverScrollMode(View.OVER_SCROLL_NEVER);
	}

	private MotionEvent swapXY(MotionEvent ev) {
		float width = this.getWidth();
		float height = this.getHeight();

		// The swap keeps relative position along each axis. In a 1080x1920 view, a touch at (540,
		// 480) becomes x = 480/1920*1080 = 270 and y = 540/1080*1920 = 960.
		float newX = (ev.getY() / height) * width;
		float newY = (ev.getX() / width) * height;

		// The event is changed in place, and the same object is returned.
		ev.setLocation(newX, newY);

		return ev;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		boolean intercepted = false;
		MotionEvent swappedEv;

		// Swapping twice restores the original point: (270, 960) goes back to (540, 480) in the
		// same 1080x1920 view.
		swappedEv = swapXY(ev);
		intercepted = super.onInterceptTouchEvent(swappedEv);
		// swap back so that the event keeps its original coordinates
		swappedEv = swapXY(ev);

		return intercepted;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// This event is not swapped back after dispatch.
		MotionEvent swappedEv = swapXY(ev);
		return super.onTouchEvent(swappedEv);
	}

	private class FadeTransformer implements ViewPager.PageTransformer {
		@Override
		public void transformPage(View page, float position) {
			if (position < -1) { // [-Infinity,-1)
				// This page is way off-screen to the left.
				page.setAlpha(0);
			} else if (position <= 1) { // [-1,1]
				page.setAlpha(1);
				// translationX cancels the pager's own horizontal offset, and translationY moves
				// the page by position times its height. For example, position 0.5 moves it half a
				// page down.
				page.setTranslationX(page.getWidth() * -position);
				page.setTranslationY(position * page.getHeight());
			} else { // (1,+Infinity]
				// This page is way off-screen to the right.
				page.setAlpha(0);
			}
		}
	}
}
