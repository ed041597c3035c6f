/*
 * Opens this app's listing in the store the build targets, as chosen by MarketUtils.getMarket.
 * Store types other than the three handled here do nothing.
 */
package com.dorsanex.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import app.ads.config.StoreType;

public class StoreLauncher {

	public static void openAppStore(Context context) {
		StoreType market = MarketUtils.getMarket(context);
		if ( market == StoreType.GOOGLE_PLAY ) {
			// This branch has no try/catch, so a failure to start the intent, such as no app
			// handling the market scheme, reaches the caller.
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri
					.parse("market://details?id=com.womanlogpro"));
			context.startActivity(intent);
		} else if ( market == StoreType.SAMSUNG ) {
			try {
				Intent intent = new Intent();
				intent.setData(Uri.parse("samsungapps://ProductDetail/" + "com.womanlogpro"));
				// FLAG_ACTIVITY_NEW_TASK is needed when the context is not an Activity.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				context.startActivity(intent);
			} catch (Exception e) {
				// On failure, the user sees a dialog with the link and the exception message.
				AppUtil
					.showMessageDialog(
							context,
							"Error",
							"Error starting Samsung Apps with link: samsungapps://ProductDetail/com.womanlogpro\nError message: "
									+ e.getMessage());
			}
		} else if ( market == StoreType.AMAZON ) {
			String appPackageName = "com.womanlogpro";
			String amazonLink = "amzn://apps/android?p=" + appPackageName;
			try {
				Intent intent = new Intent();
				intent.setData(Uri.parse(amazonLink));
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				context.startActivity(intent);
			} catch (Exception e) {
				// fall back to the generic web link
				String genericAmazonLink = "http://www.amazon.com/gp/mas/dl/android?p=" + appPackageName;
				// If the store app's scheme cannot be opened, the same listing is opened as a web
				// link instead.
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(genericAmazonLink));
				context.startActivity(intent);
			}
		}
	}
}
