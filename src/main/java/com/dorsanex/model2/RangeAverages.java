/*
 * Maps each DateRange to an average. Ranges with the same "start-end" text share one entry, so
 * putAverage on an equal range replaces its value.
 */
package com.dorsanex.model2;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class RangeAverages {
	
	private Map<DateRange, Float> values = new HashMap<DateRange, Float>();
	
	public void putAverage(DateRange ddata, float value) {
		values.put(ddata, value);
	}
	
	public Set<DateRange> getRanges() {
		// This is the map's own key view, so later putAverage calls show up in it.
		return values.keySet();
	}
	
	/**
	 * Scans every stored value and keeps the largest; an empty map gives null.
	 */
	public Float getMax() {
    	Float max = null;
    	for (Float val : values.values()) {
    		if ((max == null) || (val > max)) {
    			max = val;
    		}
    	}
    	return max;  
	}
	
	public Float getAverage(DateRange dr) {
		return values.get(dr);
	}
	
}
