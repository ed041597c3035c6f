package com.dorsanex.view;

import com.dorsanex.model2.SimpleDate;

import java.io.Serializable;

/** Holds information for single day. */
public class DayHolder implements Serializable {

  /**
   * Serializable, so every field type must also be serializable for instances to serialize.
   */
  private SimpleDate day;

  private String label;

  private String note;

  private boolean flagged;

  /**
   * Gets the day.
   * 
   * @return the day
   */
  public SimpleDate getDay() {
    return day;
  }

  /**
   * Gets the note.
   * 
   * @return the note
   */
  public String getNote() {
    return note;
  }

  /**
   * Gets the label.
   * 
   * @return the label
   */
  public String getLabel() {
    return label;
  }

  /**
   * Checks if is flagged.
   * 
   * @return true, if is flagged
   */
  public boolean isFlagged() {
    return flagged;
  }

  /**
   * Sets the day.
   * 
   * @param day
   *          the new day
   */
  public void setDay(SimpleDate day) {
    this.day = day;
  }

  /**
   * Sets the flagged.
   * 
   * @param flagged
   *          the new flagged
   */
  public void setFlagged(boolean flagged) {
    this.flagged = flagged;
  }

  /**
   * Sets the label.
   * 
   * @param label
   *          the new label
   */
  public void setLabel(String label) {
    this.label = label;
  }

}
