package com.dorsanex.view;

import com.dorsanex.model2.SubscriptionTier;

import java.io.Serializable;

/**
 * Serializable holder pairing an item with an index and a total. Unset fields stay 0 or null.
 */
public class EntryHolder implements Serializable {
	private SubscriptionTier item;
	private int total;
	private int index;

	public SubscriptionTier getItem() {
		return item;
	}

	public int getTotal() {
		return total;
	}

	public int getIndex() {
		return index;
	}

	public void setItem(SubscriptionTier item) {
		this.item = item;
	}

	public void setTotal(int total) {
		this.total = total;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	/*
	 * The forecast editors' names for the same fields: the tier is item and the ignore cycle
	 * length total (index holds the months).
	 */
	public SubscriptionTier getForecast() {
		return item;
	}

	public int getIgnoreCycleLength() {
		return total;
	}

	public int getForecastLastMonths() {
		return index;
	}

	public int getLastMonths() {
		return index;
	}
}
