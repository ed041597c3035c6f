/*
 * Derives the edition and the ad behaviour from build resources. getModification turns the
 * app_modification string into a PriceType, and the basic and pro checks and the app name all rest
 * on that value. areAdsEnabled also checks the user's subscription, but only once the application
 * object reports it is initialized.
 */
package com.dorsanex.util;

import android.content.Context;

import app.ads.config.PriceType;
import com.dorsanex.MainApplication;
import com.dorsanex.R;

public class AppInfo {

    public static String getAppName(Context context) {
        return isProEdition(context) ? "CyleVia Pro" : "CyleVia";
    }

    public static PriceType getModification(Context context) {
        String modification = context.getString(R.string.app_modification);
        // The resource value is uppercased before lookup, so fromCode always receives an
        // upper-case code.
        return PriceType.fromCode(modification.toUpperCase());
    }

    public static boolean isBasicEdition(Context context) {
        return getModification(context) == PriceType.FREE;
    }

    /**
     * Ads show only in the free edition, and not while the user's subscription is active.
     */
    public static boolean areAdsEnabled(Context context) {
        if (!isBasicEdition(context)) {
            return false;
        }
        Context application = context.getApplicationContext();
        // The instanceof test guards the cast. Before initialization the data store is not read at
        // all, and ads default to on.
        if (application instanceof MainApplication && ((MainApplication) application).isInitialized()) {
            return !((MainApplication) application).getDataStore().getUserSettings().isSubscriptionActive();
        }
        return true;
    }

    public static boolean isProEdition(Context context) {
        return getModification(context) == PriceType.PAID;
    }

}
