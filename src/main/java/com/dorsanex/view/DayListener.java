package com.dorsanex.view;

import com.dorsanex.model2.SimpleDate;

/** Listener to receive clicks on days. */
public interface DayListener {

  /**
   * Receives the date of the tapped day cell.
   */
  public void onDayClick(SimpleDate day);
  
  public void onDayLongClick(SimpleDate day);

}
