/*
 * Maps the app_market string resource to a StoreType, passing it to fromCode without changing its
 * case.
 */
package com.dorsanex.util;

import android.content.Context;

import app.ads.config.StoreType;
import com.dorsanex.R;

public class MarketUtils {

	public static StoreType getMarket(Context context) {
		String market = context.getString(R.string.app_market);
		return StoreType.fromCode(market);
	}

}
