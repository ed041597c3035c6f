// Stand-in for Google Mobile Ads' InitializationStatus (see ads.AdRequest for why the SDK is not used).
package com.google.android.gms.ads.initialization;

import java.util.Map;

public interface InitializationStatus {
    /** Adapter class name -> its status; the stand-in has no mediation adapters. */
    Map<String, Object> getAdapterStatusMap();
}
