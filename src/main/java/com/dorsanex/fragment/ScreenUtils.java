/*
 * Static helpers that classify the current screen configuration by orientation and smallest width.
 */
package com.dorsanex.fragment;

import android.content.Context;
import android.content.res.Configuration;

public class ScreenUtils {
  /**
   * Portrait is never a tablet. Landscape counts only when the smallest width is 600dp or more, so
   * 800dp is a tablet and 360dp is not.
   */
  static public boolean isTablet(Context context) {
    if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
      return false;
    } else {
      return context.getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }
  }

  static public boolean isLandscape(Context context) {
    // Any orientation other than portrait, including undefined, counts as landscape.
    return context.getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT;
  }
}
