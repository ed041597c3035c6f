package com.dorsanex.util;

import android.content.Context;

import app.ads.config.PriceType;
import com.dorsanex.R;

public class AppInfo {

    public static String getAppName(Context context) {
        return isProEdition(context) ? "CyleVia Pro" : "CyleVia";
    }

    public static PriceType getModification(Context context) {
        String modification = context.getString(R.string.app_modification);
        // Upper-cased before lookup, so the resource value's case does not matter.
        return PriceType.fromCode(modification.toUpperCase());
    }

    /**
     * If the modification is neither FREE nor PAID, both edition checks return false.
     */
    public static boolean isBasicEdition(Context context) {
        return getModification(context) == PriceType.FREE;
    }

    public static boolean isProEdition(Context context) {
        return getModification(context) == PriceType.PAID;
    }

}
