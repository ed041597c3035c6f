/*
 * Fixed menu entry with a display name, a numeric id and the MenuAction it triggers, all set once
 * in the constructor.
 */
package com.dorsanex.model2;

public class SummaryMenuItem {  	

	  public enum MenuAction {
		 STATISTICS,
		 CYCLES,
		 SEND_PDF,
		 BMT_CHART,
		 WEIGHT_CHART,
		 WEIGHT_CHART_14,
		 WEIGHT_CHART_30,
		 CYCLES_CHART
	  }
	  
	  private int id;
	  private String name;
	  private MenuAction action;

	  public MenuAction getAction() {
		  return action;
	  }
	  
	  public int getId() {
		  return id;
	  }
	  
	  public String getName() {
		  return name;
	  }
  
	  /**
	   * The name comes first, then the id, then the action.
	   */
	  public SummaryMenuItem(String n, int id, MenuAction a) {
		  this.id = id;
		  this.name = n;
		  this.action = a;
		  
	  }
	  
	
}
