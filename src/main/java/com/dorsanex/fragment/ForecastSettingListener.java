package com.dorsanex.fragment;

import com.dorsanex.view.EntryHolder;

/**
 * Callbacks to use with the Period Forecast fragment
 */
public interface ForecastSettingListener {
  /**
   * Receives the chosen tier, month count and cycle limit, with the tag of the input.
   */
  void saveForecastSettings(EntryHolder entry, String tag);
}
