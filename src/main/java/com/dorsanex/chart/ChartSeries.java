/*
 * Carries everything one draw of the chart needs: colored bar sets, a value lookup for the curve,
 * dated segments for dashed markers, highlighted dates, the curve color and the Y bounds. The view
 * reads each part on its own, and it skips a point series, value lookup or marker set that is
 * null. The bar list starts empty and grows only through addSeries. getSeries hands out the live
 * list, not a copy. minY and maxY stay zero until they are set.
 */
package com.dorsanex.chart;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

public class ChartSeries {

	private SourceItemsAdapter pointSeries;
	private HighlightSet markers;
	private SourceValueAdapter valueLookup;
	private int color = Color.rgb(0x74, 0x0a, 0x7b);
	private float maxY;
	private float minY;
	List<ColoredDataSet> series = new ArrayList<ColoredDataSet>();

	public void addSeries(ColoredDataSet set) {
		series.add(set);
	}

	public List<ColoredDataSet> getSeries() {
		return series;
	}

	public SourceItemsAdapter getPointSeries() {
		return pointSeries;
	}

	public SourceValueAdapter getValueLookup() {
		return valueLookup;
	}

	public int getColor() {
		return color;
	}

	public float getMaxY() {
		return maxY;
	}

	public float getMinY() {
		return minY;
	}

	public HighlightSet getMarkers() {
		return markers;
	}

	public void setPointSeries(SourceItemsAdapter pointSeries) {
		this.pointSeries = pointSeries;
	}

	public void setValueLookup(SourceValueAdapter valueLookup) {
		this.valueLookup = valueLookup;
	}

	public void setColor(int color) {
		this.color = color;
	}

	public void setMaxY(float maxY) {
		this.maxY = maxY;
	}

	public void setMinY(float minY) {
		this.minY = minY;
	}

	public void setMarkers(HighlightSet markers) {
		this.markers = markers;
	}

}
