package com.dorsanex.view;

public interface PaddingCalculator {

  /**
   * Returns padding in pixels. Implementations treat the first argument as left and the second as
   * top.
   */
  int calculatePadding(int globalTop, int globalLeft);

}
