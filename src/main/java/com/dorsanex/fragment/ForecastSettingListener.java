package com.dorsanex.fragment;

import com.dorsanex.view.EntryHolder;

/**
 * Callbacks to use with the Period Forecast fragment
 */
public interface ForecastSettingListener {
  /**
   * Receives the chosen tier, month count and cycle limit for the user.
   */
  void saveForecastSettings(EntryHolder entry, String userId);
}
