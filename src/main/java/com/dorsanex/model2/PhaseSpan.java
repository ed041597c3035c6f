/*
 * Mutable span tagged with a DayType. Its start and end dates are set separately, with no check on
 * their order, and toString gives "PHASE start - end".
 */
package com.dorsanex.model2;

public class PhaseSpan {
	
  private SimpleDate endDate;  
  private SimpleDate startDate;
  private DayType phase;

  public SimpleDate getEndDate() {
	  return endDate;
  }
  
  public SimpleDate getStartDate() {
	  return startDate;
  }
  
  public DayType getPhase() {
	return phase;
  }
  
  public void setEndDate(SimpleDate endDate) {
	  this.endDate = endDate;
  }
  
  public void setStartDate(SimpleDate startDate) {
	  this.startDate = startDate;
  }
  
  public void setPhase(DayType phase) {
	  this.phase = phase;
  }
  
  public String toString() {
	  return phase + " " + this.startDate + " - " + this.endDate;
  }

}
