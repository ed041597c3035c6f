/*
 * Holds one forecast entry: a first day, an optional end day, a percentage, a day number and a
 * highlight flag. The getters use other names: getColor returns dayOfCycle, getPercent returns the
 * probability and isHighlighted returns the fertile flag.
 */
package com.dorsanex.model2;

public class ProbabilityInfo {
	private SimpleDate firstDay;
	private SimpleDate endDay;
	private int probability;
	private int dayOfCycle;
	private boolean fertile;
	
	public ProbabilityInfo(SimpleDate firstDay, SimpleDate endDay, int probability, int dayOfCycle, boolean fertile) {
		super();
		this.firstDay = firstDay;
		this.endDay = endDay;
		this.probability = probability;
		this.dayOfCycle = dayOfCycle;
		this.fertile = fertile;
	}
	
	public int getColor() {
		return dayOfCycle;
	}
	
	public SimpleDate getEndDay() {
		return endDay;
	}
	
	public SimpleDate getStartDay() {
		return firstDay;
	}
	
	public int getPercent() {
		return probability;
	}
	
	public boolean isHighlighted() {
		return fertile;
	}

  public boolean equals(Object object) 
  {
    // Two entries are equal when their first days and probabilities match; the end day, the day
    // number and the flag are ignored.
    ProbabilityInfo probabilityInfo = (ProbabilityInfo) object;

    return firstDay.equals(probabilityInfo.firstDay) 
      && probability == probabilityInfo.probability;
  }

	public void setEndDate(SimpleDate endDay) {
		this.endDay = endDay;
	}
	
	/**
	 * Leaves out the end day when it is null.
	 */
	public String toString() {
		String s = "firstDay: " + firstDay.toString();
		if (endDay != null) {
			s += ", endDay: " + endDay.toString();
		}
		s += ", probability: " + probability;
		return s;
	}

}
