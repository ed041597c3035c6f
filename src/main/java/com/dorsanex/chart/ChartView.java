/*
 * Draws a scrollable, pinch-zoomable time chart. The x axis maps day offsets from a shared
 * ChartRange onto the view width, and the y axis maps values between the padded series bounds onto
 * its height. Each onDraw asks the data source for a fresh series covering start to start plus
 * scale, then paints the layers in a fixed order, so the curve and dashed markers end on top.
 * Touch events go to a scale detector and a gesture detector. A scroll shifts the start date in
 * whole days, and a finished pinch rescales the range around the pinch focus. Both paths change
 * the ChartRange and then request a redraw.
 */
package com.dorsanex.chart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Cap;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.Rect;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.dorsanex.model2.DateRange;
import com.dorsanex.model2.SimpleDate;
import com.dorsanex.util.AppUtil;

import java.util.Locale;

public class ChartView extends View {

	private ChartDataSource dataSource;

	private GestureDetector gestureDetector;

	private ScaleDetector scaleDetector;

	/**
	 * Subtracted from the series minimum (and maxValueMargin added to its maximum) to pad the Y
	 * range used by every value-to-pixel conversion.
	 */
	private float minValueMargin = 0.0f;

	private float maxValueMargin = 0.0f;

	/**
	 * Spacing of value-axis labels in data units; it must be positive or the label loop in
	 * drawValueAxis never advances.
	 */
	private float valueStep = 0.5f;

	private ChartRange range;

	private boolean showLineDots = true;

	/**
	 * Fraction of a day left over from earlier scroll events, so slow drags of less than half a
	 * day per event still move the chart over time.
	 */
	private float scrollRemainder = 0f;

	/**
	 * The range object is kept as given, so scrolling and zooming change the caller's ChartRange.
	 */
	public ChartView(Context context, ChartDataSource dataSource, ChartRange range) {
		super(context);
		this.range = range;
		this.dataSource = dataSource;
		gestureDetector = new GestureDetector(context, new GestureListener());
		scaleDetector = ScaleDetectorFactory.create(getContext(), new ScaleListener());
	}

	/**
	 * Zoom levels are judged by how many pixels 30 days take. At width 1080: scale 40 gives 810px
	 * (wide), scale 365 gives about 89px (medium), and scale 1825 gives about 18px (detailed).
	 */
	private boolean isWideZoom() {
		return daysToPixels(30) > 200;
	}

	private boolean isMediumZoom() {
		return daysToPixels(30) > 55;
	}

	private boolean isDetailedZoom() {
		return !isMediumZoom();
	}

	/**
	 * Update scale by scale factor anchored at anchor date.
	 */
	private void applyScale(SimpleDate anchorDate, float scaleFactor) {
		// The product is truncated to an int, then clamped to 14..1825 days. For example, 40 days
		// times 0.5 gives 20, while 40 times 0.2 gives 8, which becomes 14.
		range.setScale((int) (range.getScale() * scaleFactor));
		if (range.getScale() < 14) {
			range.setScale(14);
		}
		if (range.getScale() > 1825) {
			range.setScale(1825);
		}
		// The start moves half a scale before the anchor, so the anchor date ends up centered
		// rather than staying at its old screen position.
		range.setStartDate(anchorDate.plusDays((range.getScale() / 2) * -1));
		requestLayout();
		invalidate();
	}

	private void drawBackground(Canvas canvas) {
		Paint p = new Paint();
		p.setStyle(Style.FILL);
		p.setColor(Color.WHITE);
		canvas.drawPaint(p);
	}

	private void drawBars(Canvas canvas, ChartSeries series) {
		float minY = getMinY(series);
		float maxY = getMaxY(series);
		// Each bar spans its date range horizontally and runs from the y of its value to the y of
		// zero, so the zero line must lie within the padded bounds for bars to reach it.
		for (ColoredDataSet set : series.getSeries()) {
			Paint markerPaint = new Paint();
			markerPaint.setAntiAlias(true);
			markerPaint.setColor(set.getColor());
			for (DateRange r : set.getItems()) {
				float value = set.valueAt(r);
				int left = (int) dateToX(r.getStart());
				int top = (int) valueToY(value, minY, maxY);
				int right = (int) dateToX(r.getEnd());
				int bottom = (int) valueToY(0, minY, maxY);
				Rect r2 = new Rect(left, top, right, bottom);
				canvas.drawRect(r2, markerPaint);
			}
		}
	}

	private void drawBottomBar(Canvas canvas) {
		// Density converts the 35dp strip height to pixels; layers drawn later paint over this
		// strip.
		float scale = getContext().getResources().getDisplayMetrics().density;
		Paint p = new Paint();
		p.setStyle(Style.FILL);
		p.setColor(Color.WHITE);
		canvas.drawRect(0, getHeight() - 35 * scale, getWidth() - 1, getHeight() - 1,
				p);
	}

	/**
	 * Draws each point-series item as a red dashed horizontal line at its value's height, from the
	 * item's start date to its end date.
	 */
	private void drawMarkers(Canvas canvas, ChartSeries series) {
		SourceItemsAdapter markers = series.getPointSeries();
		if (markers == null) {
			return;
		}
		float minY = getMinY(series);
		float maxY = getMaxY(series);
		for (DateRange r : markers.getItems()) {
			float value = markers.valueAt(r);
			float y = valueToY(value, minY, maxY);
			float startX = dateToX(r.getStart());
			float endX = dateToX(r.getEnd());
			drawDashedLine(canvas, startX, endX, y);
		}
	}

	private Paint getFiveDayLinePaint() {
		// Five-day lines appear only when 5 days span more than 8px. getDayLinePaint returns null,
		// so the light gray branch is the one taken.
		if (daysToPixels(5) > 8) {
			Paint paint5days = new Paint();
			paint5days.setAntiAlias(true);
			if (getDayLinePaint() != null) {
				paint5days.setColor(Color.GRAY);
			} else {
				paint5days.setColor(Color.LTGRAY);
			}
			return paint5days;
		}
		return null;
	}

	private Paint getMonthLinePaint() {
		if (daysToPixels(30) > 8) {
			Paint paintMonth = new Paint();
			paintMonth.setAntiAlias(true);
			paintMonth.setColor(Color.DKGRAY);
			// Month lines get a 2px stroke only when five-day lines are shown too.
			if (getFiveDayLinePaint() != null) {
				paintMonth.setStrokeWidth(2);
			}
			return paintMonth;
		}
		return null;
	}

	private Paint getDayLinePaint() {
		// No paint here means drawGridLines draws no line for ordinary days.
		return null;
	}

	private SimpleDate getTillDate() {
		// Last date of the visible window.
		return range.getStartDate().plusDays(range.getScale());
	}

	private Paint getYearLinePaint() {
		Paint paintYear = new Paint();
		paintYear.setAntiAlias(true);
		paintYear.setColor(Color.DKGRAY);
		paintYear.setStrokeWidth(3);
		return paintYear;
	}

	private void drawDashedLine(Canvas canvas, float start, float stop, float y) {
		float scale = getContext().getResources().getDisplayMetrics().density;
		float item = 14;
		float gap = 7;
		Paint markerPaint = new Paint();
		markerPaint.setAntiAlias(true);
		markerPaint.setColor(Color.RED);
		markerPaint.setStyle(Style.STROKE);
		markerPaint.setStrokeWidth((int) (3 * scale));
		// Dashes are 14dp long with 7dp gaps, and the last dash is cut at stop. With density 2,
		// start 0 and stop 50, dashes cover 0..28 and then 42..50. Nothing is drawn when start is
		// not below stop.
		while (start < stop) {
			float stop2 = item * scale + start;
			if (stop2 > stop) {
				stop2 = stop;
			}
			canvas.drawLine(start, y, stop2, y, markerPaint);
			start = stop2 + gap * scale;
		}
	}

	private void drawDateLabels(Canvas canvas) {
		float scale = getContext().getResources().getDisplayMetrics().density;
		int separator = 15;
		Paint p = new Paint();
		p.setAntiAlias(true);
		AppUtil.setPaintTextSizeScaled(getContext(), p, 10f);
		p.setColor(Color.DKGRAY);
		// The walk begins 15 days before the window, so labels for dates just off the left edge
		// are still reached. index stays equal to the day offset from the window start and can be
		// negative, which gives a negative x.
		SimpleDate date = range.getStartDate().plusDays(-1 * separator);
		SimpleDate tillDate = getTillDate();
		int index = -1 * separator;
		// The date advances before it is tested, so the dates checked run from 14 days before the
		// start to one day past tillDate.
		for ( ; date.toKey() <= tillDate.toKey(); ) {
			date = date.plusDays(1);
			index++;
			// On the first of a month the top label depends on zoom: month name and year when
			// wide, short month/yy when medium, and the year number alone for January when
			// detailed.
			if (date.getDay() == 1) {
				float x = indexToX(index);
				if (isDayLabelVisible()) {
					canvas.drawText(date.getDay() + ".", x + 1, getHeight() - 3, p);
				}
				float screenScale = AppUtil.getScreenScale(getContext());
				if (isWideZoom()) {
					String dateText = formatMonthYear(date);
					canvas.drawText(dateText, x + 2, 13.0f * scale * screenScale, p);
				} else if (isMediumZoom()) {
					canvas.drawText(shortDateLabel(date), x + 2, 13.0f * scale
							* screenScale, p);
				}
				if (date.getMonthValue() == 1) {
					if (isDetailedZoom()) {
						String year = String.valueOf(date.getYear());
						canvas.drawText(year, x + 2, 13.0f * scale * screenScale, p);
					}
				}
			}
			// Day 1 is never a multiple of five, so this branch does not repeat the "1." label
			// drawn above.
			if (date.getDay() % 5 == 0) {
				if (isDayNumberVisible()) {
					float x = indexToX(index);
					canvas.drawText(date.getDay() + ".", x + 1, getHeight() - 3, p);
				}
			}
		}
	}

	private void drawGridLines(Canvas canvas) {
		SimpleDate date;
		SimpleDate tillDate;
		Paint paintDaily = getDayLinePaint();
		Paint paint5days = getFiveDayLinePaint();
		Paint paintMonth = getMonthLinePaint();
		Paint paintYear = getYearLinePaint();
		date = range.getStartDate();
		tillDate = getTillDate();
		int index = 0;
		Paint paint = null;
		// Same walk as the date labels, but it starts at the window start. January 1 takes the
		// year paint, other month firsts the month paint, multiples of five the five-day paint,
		// and any other day the daily paint; a null paint skips the line.
		for ( ; date.toKey() <= tillDate.toKey(); ) {
			date = date.plusDays(1);
			index++;
			float x = indexToX(index);
			if (date.getDay() == 1) {
				if (date.getMonthValue() == 1) {
					paint = paintYear;
				} else {
					paint = paintMonth;
				}
			} else if (date.getDay() % 5 == 0) {
				paint = paint5days;
			} else {
				paint = paintDaily;
			}
			if (paint != null) {
				canvas.drawLine(x, 0, x, getHeight() - 1, paint);
			}
		}
	}

	private void drawMask(Canvas canvas) {
		float scale = getContext().getResources().getDisplayMetrics().density;
		Paint p = new Paint();
		p.setStyle(Style.FILL);
		p.setColor(Color.WHITE);
		float cutOff = 30 * scale;
		SimpleDate date;
		SimpleDate tillDate;
		date = range.getStartDate();
		tillDate = getTillDate();
		int index = 0;
		// Finds the first day position beyond 30dp from the left and fills white from the left
		// edge up to it, then stops; grid lines, labels and data drawn later still paint over this
		// area.
		for ( ; date.toKey() <= tillDate.toKey(); ) {
			date = date.plusDays(1);
			index++;
			float x = indexToX(index);
			if (x > cutOff) {
				canvas.drawRect(0, 0, x, getHeight() - 1, p);
				break;
			}
		}
	}

	private void drawCurve(Canvas canvas, ChartSeries series) {
		SourceValueAdapter valueLookup = series.getValueLookup();
		if (valueLookup == null) {
			return;
		}
		float scale = getContext().getResources().getDisplayMetrics().density;
		Paint markerPaint = new Paint();
		markerPaint.setAntiAlias(true);
		markerPaint.setColor(series.getColor());
		Paint linePaint = new Paint();
		linePaint.setAntiAlias(true);
		linePaint.setColor(series.getColor());
		linePaint.setStrokeWidth(3 * scale * AppUtil.getScreenScale(getContext()));
		linePaint.setStrokeCap(Cap.ROUND);
		linePaint.setStyle(Style.STROKE);
		SimpleDate date;
		SimpleDate tillDate;
		float prevX = 0;
		float prevY = 0;
		int margin = 15;
		float maxDelta = 15;
		SimpleDate prevDate = null;
		int prevIndex = 0;
		// Extends 15 days past each side of the window, so segments entering or leaving the view
		// are still drawn from off-screen points.
		date = range.getStartDate().plusDays(-1 * margin);
		tillDate = getTillDate().plusDays(margin);
		float minY = getMinY(series);
		float maxY = getMaxY(series);
		int index = SimpleDate.daysBetween(range.getStartDate(), date);
		for ( ; date.toKey() <= tillDate.toKey(); ) {
			Float value = valueLookup.valueAt(date);
			// A date with no value leaves the previous point unchanged, so the next value still
			// connects across the gap if it is fewer than 15 days away.
			if (value != null) {
				float x = indexToX(index);
				float y = valueToY(value, minY, maxY);
				// Dots are drawn only when their center lies within the view.
				if (showLineDots && x >= 0 && y >= 0 && x <= getWidth()
						&& y <= getHeight()) {
					canvas.drawCircle(x, y, 4 * scale, markerPaint);
				}
				if (prevDate != null && index - prevIndex < maxDelta) {
					// Each segment is two quadratic curves meeting at the midpoint. The first
					// leaves level with prevY and the second arrives level with y, which gives a
					// smooth S-shaped step. From (0,100) to (40,60), the midpoint is (20,80) and
					// the control points are (10,100) and (30,60).
					float midX = (prevX + x) / 2;
					Path path = new Path();
					path.moveTo(prevX, prevY);
					float c1x1 = (prevX + midX) / 2;
					float c1y1 = prevY;
					float c1x2 = midX;
					float c1y2 = (prevY + y) / 2;
					path.quadTo(c1x1, c1y1, c1x2, c1y2);
					float c2x1 = (midX + x) / 2;
					float c2y1 = y;
					float c2x2 = x;
					float c2y2 = y;
					path.quadTo(c2x1, c2y1, c2x2, c2y2);
					canvas.drawPath(path, linePaint);
				}
				prevDate = date;
				prevX = x;
				prevY = y;
				prevIndex = index;
			}
			date = date.plusDays(1);
			index++;
		}
	}

	private void drawHighlights(Canvas canvas, ChartSeries series) {
		HighlightSet highlights = series.getMarkers();
		if (highlights == null) {
			return;
		}
		float scale = getContext().getResources().getDisplayMetrics().density;
		Paint markerPaint = new Paint();
		markerPaint.setAntiAlias(true);
		markerPaint.setColor(highlights.getColor());
		SimpleDate date;
		SimpleDate tillDate;
		date = range.getStartDate();
		tillDate = getTillDate();
		int index = 0;
		// Every date from start through tillDate is tested, and each highlighted one gets a
		// 6dp-wide full-height band centered on its day position; the start date maps to x 0.
		for ( ; date.toKey() <= tillDate.toKey(); ) {
			if (highlights.contains(date)) {
				float x = indexToX(index);
				Rect r = new Rect();
				r.set((int) (x - 3 * scale), 0, (int) (x + 3 * scale),
						getHeight() - 1);
				canvas.drawRect(r, markerPaint);
			}
			date = date.plusDays(1);
			index++;
		}
	}

	private void drawValueAxis(Canvas canvas, ChartSeries series) {
		float scale = getContext().getResources().getDisplayMetrics().density;
		Paint paintGrid = new Paint();
		paintGrid.setAntiAlias(true);
		paintGrid.setColor(Color.LTGRAY);
		Paint paintGridMajor = new Paint();
		paintGridMajor.setAntiAlias(true);
		paintGridMajor.setColor(Color.GRAY);
		Paint p = new Paint();
		p.setAntiAlias(true);
		AppUtil.setPaintTextSizeScaled(getContext(), p, 9f);
		p.setColor(Color.DKGRAY);
		float minY = getMinY(series);
		float maxY = getMaxY(series);
		// Labels run from the minimum truncated toward zero up to the maximum in valueStep
		// increments. Only labels above the view (negative y) are dropped. With a minimum of -2.7,
		// truncation gives -2, so -2.5 is never labelled. Values within 0.05 of an integer also
		// get a full-width gray line.
		for (float i = (int) minY; i <= getMaxY(series); i += valueStep) {
			float coordY = valueToY(i, minY, maxY);
			if (coordY >= 0) {
				if (Math.abs(Math.round(i) - i) < 0.05f) {
					canvas.drawLine(0, coordY, getWidth() - 1, coordY, paintGridMajor);
				}
				String strY = dataSource.formatValue(i);
				canvas.drawText(strY, (int) (3 * scale), coordY - (int) (3 * scale), p);
			}
		}
	}

	private float daysToPixels(int days) {
		// Pixels per day times days. With width 0 before layout, every zoom test is false, which
		// counts as detailed zoom.
		return (float) getWidth() / range.getScale() * days;
	}

	private String formatMonthYear(SimpleDate date) {
		return getContext().getString(AppUtil.getMonthNameResId(date.getMonth()))
				+ " " + date.getYear();
	}

	private float getMaxY(ChartSeries series) {
		return series.getMaxY() + maxValueMargin;
	}

	private float getMinY(ChartSeries series) {
		return series.getMinY() - minValueMargin;
	}

	private String shortDateLabel(SimpleDate date) {
		Locale locale = getContext().getResources().getConfiguration().locale;
		// For these languages the label is numeric, month number / last two year digits; other
		// locales get the localized month name cut to three letters plus /yy. substring(2) expects
		// a year of at least three digits.
		if (locale != null
				&& ("ja".equalsIgnoreCase(locale.getLanguage())
						|| "zh".equalsIgnoreCase(locale.getLanguage())
						|| "ko".equalsIgnoreCase(locale.getLanguage())
						|| "ar".equalsIgnoreCase(locale.getLanguage())
						|| "hi".equalsIgnoreCase(locale.getLanguage())
						|| "th".equalsIgnoreCase(locale.getLanguage()) || "he"
						.equalsIgnoreCase(locale.getLanguage()))) {
			return date.getMonthValue() + "/"
					+ String.valueOf(date.getYear()).substring(2);
		}
		String month = getContext().getString(AppUtil.getMonthNameResId(date.getMonth()));
		if (month.length() > 3) {
			month = month.substring(0, 3);
		}
		return month + "/" + String.valueOf(date.getYear()).substring(2);
	}

	private float dateToX(SimpleDate date) {
		// Day offset divided by scale, times width. Width 800, scale 40 and 10 days in give 200;
		// dates before the start give negative x.
		int days = SimpleDate.daysBetween(range.getStartDate(), date);
		return (float) days / range.getScale() * getWidth();
	}

	private float indexToX(int index) {
		return (float) index / range.getScale() * getWidth();
	}

	private float valueToY(float value, float minY, float maxY) {
		// Linear map with y growing downward: minY lands at the bottom (height) and maxY at the
		// top (0). Height 400, bounds 0..10 and value 2.5 give 300.
		return getHeight() * (1 - (value - minY) / (maxY - minY));
	}

	/**
	 * Return date corresponding to coordinate specified.
	 */
	private SimpleDate dateAt(float x) {
		// Inverse of dateToX, truncated toward zero. Width 800, scale 40 and x 210 give 10.5,
		// which becomes 10 days.
		int daysOffset = (int) (x / getWidth() * range.getScale());
		return range.getStartDate().plusDays(daysOffset);
	}

	private void scrollByPixels(float dX) {
		// Scrolls are ignored during a pinch, so the two gestures do not both move the range.
		if (scaleDetector.isInProgress()) {
			return;
		}
		// Positive distanceX (finger moving left) moves the start later. Each event moves whole
		// days and carries the leftover fraction of a day into the next event.
		float exactDays = (float) range.getScale() / getWidth() * dX + scrollRemainder;
		int days = Math.round(exactDays);
		scrollRemainder = exactDays - days;
		range.setStartDate(range.getStartDate().plusDays(days));
		requestLayout();
		invalidate();
	}

	private class GestureListener implements GestureDetector.OnGestureListener {

		@Override
		public boolean onDown(MotionEvent e) {
			// Returning true claims the gesture, so the detector goes on to report scrolls; only
			// onScroll changes anything.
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
			scrollByPixels(distanceX);
			return true;
		}

		@Override
		public void onShowPress(MotionEvent e) {
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			return false;
		}

	}

	private class ScaleListener implements ScaleDetector.ScaleListener {

		/**
		 * Focus x captured when the pinch starts; the zoom is anchored at the date under this
		 * point, not where the fingers end.
		 */
		private float lastFocusX;

		@Override
		public void onScaleEnd(ScaleDetector detector) {
			SimpleDate anchorDate = dateAt(lastFocusX);
			// The factor is inverted before scaling, so a factor of 2 halves the day count, for
			// example from 40 to 20.
			applyScale(anchorDate, 1 / detector.getScaleFactor());
		}

		@Override
		public boolean onScaleBegin(ScaleDetector detector) {
			lastFocusX = detector.getFocusX();
			return true;
		}

		@Override
		public boolean onScale(ScaleDetector detector) {
			return false;
		}
	}

	private boolean isDayNumberVisible() {
		// Day numbers show when 5 days span more than 30px; width 1080 at scale 40 gives 135px.
		return daysToPixels(5) > 30f;
	}

	private boolean isDayLabelVisible() {
		return isDayNumberVisible();
	}

	public float getMinValueMargin() {
		return minValueMargin;
	}

	public void setMinValueMargin(float v) {
		minValueMargin = v;
	}

	public float getMaxValueMargin() {
		return maxValueMargin;
	}

	public void setMaxValueMargin(float v) {
		maxValueMargin = v;
	}

	public SimpleDate getFromDate() {
		return range.getStartDate();
	}

	public void setFromDate(SimpleDate date) {
		range.setStartDate(date);
	}

	public void setValueStep(float v) {
		valueStep = v;
	}

	public void setShowLineDots(boolean v) {
		showLineDots = v;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The series is rebuilt for the current window on each draw, so range changes from
		// scrolling or zooming show up on the next frame.
		ChartSeries series = dataSource.buildSeries(
				range.getStartDate(), getTillDate());
		// Later calls paint over earlier ones: the white mask and bottom bar are covered by grid
		// lines and labels, and the curve and dashed markers end on top.
		drawBackground(canvas);
		drawMask(canvas);
		drawBottomBar(canvas);
		drawValueAxis(canvas, series);
		drawGridLines(canvas);
		drawHighlights(canvas, series);
		drawBars(canvas, series);
		drawDateLabels(canvas);
		drawCurve(canvas, series);
		drawMarkers(canvas, series);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Both detectors are called in separate statements, so each sees every event; a combined
		// || would skip the gesture detector whenever the scale detector returned true.
		boolean result1 = scaleDetector.onTouchEvent(event);
		boolean result2 = gestureDetector.onTouchEvent(event);
		return result1 || result2;
	}

}
