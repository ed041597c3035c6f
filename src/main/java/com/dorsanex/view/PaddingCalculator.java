package com.dorsanex.view;

public interface PaddingCalculator {

  /**
   * Returns padding in pixels for a child whose edge is at top, in a layout of the given height.
   */
  int calculatePadding(int top, int height);

}
