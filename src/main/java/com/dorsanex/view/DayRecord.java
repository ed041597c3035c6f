package com.dorsanex.view;

import com.dorsanex.model2.SubscriptionTier;

import java.io.Serializable;

/**
 * Serializable holder for a day, month, year and hour with its cycle tier. Fields stay 0 or null
 * until set.
 */
public class DayRecord implements Serializable {
	private int id;
	private SubscriptionTier cycle;
	private int hour;
	private int year;
	private int day;
	private int month;

	public int getMonth() {
		return month;
	}

	public SubscriptionTier getCycle() {
		return cycle;
	}

	public int getYear() {
		return year;
	}

	public int getId() {
		return id;
	}

	public int getHour() {
		return hour;
	}

	public int getDay() {
		return day;
	}

	public void setMonth(int month) {
		this.month = month;
	}

	public void setCycle(SubscriptionTier item) {
		this.cycle = item;
	}

	public void setSelected(int selected) {
	}

	public void setYear(int year) {
		this.year = year;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setHour(int hour) {
		this.hour = hour;
	}

	public void setDay(int day) {
		this.day = day;
	}

	/*
	 * The forecast editor's names for the same fields: day is the title, hour the layout, cycle
	 * the tier, id the month count, month the default cycle length, year the ignore cycle length
	 * and selected the forecast type.
	 */
	public void setTitle(int titleResId) {
		this.day = titleResId;
	}

	public void setLayout(int layoutResId) {
		this.hour = layoutResId;
	}

	public int getLayoutId() {
		return hour;
	}

	public void setForecast(SubscriptionTier forecast) {
		this.cycle = forecast;
	}

	public void setForecastLastMonths(int months) {
		this.id = months;
	}

	public void setDefaultCycleLength(int length) {
		this.month = length;
	}

	public void setIgnoreCycleLength(int length) {
		this.year = length;
	}

	public void setForecastType(int type) {
		setSelected(type);
	}
}
