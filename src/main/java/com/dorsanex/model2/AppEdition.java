/*
 * Maps each of the two app editions to its launcher icon drawable, display name and store link,
 * each through a switch on the constant.
 */
package com.dorsanex.model2;

public enum AppEdition {
    CYLEVIA_PREGNANCY,
    CYLEVIA_BABY,
    ;

    public int getIconResId() {
        switch (this) {
            case CYLEVIA_PREGNANCY: return com.dorsanex.R.drawable.womanlogpregnancy_icon;
            case CYLEVIA_BABY: return com.dorsanex.R.drawable.womanlogbaby_icon;
        }

        // Reached only by a constant added without a case here; it then gets 0, and getAppName and
        // getMarketUrl give null the same way.
        return 0;
    }

    public String getAppName() {
        switch (this) {
            case CYLEVIA_PREGNANCY: return "CyleVia Pregnancy";
            case CYLEVIA_BABY: return "CyleVia Baby";
        }

        return null;
    }

    public String getMarketUrl() {
        switch (this) {
            case CYLEVIA_PREGNANCY: return "market://details?id=com.prisalor.womanlogpregnancy.free";
            case CYLEVIA_BABY: return "market://details?id=com.prisalor.womanlogbaby.free";
        }

        return null;
    }
}
