package com.dorsanex.view;

import java.io.Serializable;

/** Simple data object that contains title and value. */
public class DataRecord implements Serializable {

  /**
   * Serializable. Title and subtitle stay null and value stays 0 until they are set.
   */
  private String title;

  private String subtitle;

  private int value;

  /**
   * Gets the subtitle.
   * 
   * @return the subtitle
   */
  public String getSubtitle() {
    return subtitle;
  }

  /**
   * Gets the value.
   * 
   * @return the value
   */
  public int getValue() {
    return value;
  }

  /**
   * Gets the title.
   * 
   * @return the title
   */
  public String getTitle() {
    return title;
  }

  /**
   * Sets the title.
   * 
   * @param title
   *          the new title
   */
  public void setTitle(String title) {
    this.title = title;
  }

  /**
   * Sets the value.
   * 
   * @param value
   *          the new value
   */
  public void setValue(int value) {
    this.value = value;
  }

}
