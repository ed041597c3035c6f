// Stand-in for Google Mobile Ads' formats.NativeAd, the holder of NativeAd.Image (see ads.AdRequest).
package com.google.android.gms.ads.formats;

import android.graphics.drawable.Drawable;

public abstract class NativeAd {
    public abstract static class Image {
        public abstract Drawable getDrawable();
    }
}
