// Stand-in for Google Mobile Ads' AdSize (see AdRequest for why the SDK is not used).
package com.google.android.gms.ads;

public final class AdSize {
    /** Full screen width; the height follows the screen (-1 and -2 as in the SDK). */
    public static final AdSize SMART_BANNER = new AdSize(-1, -2);

    private final int width;
    private final int height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
