// Stand-in for Facebook Audience Network's MediaView (see AudienceNetworkAds): the native ad's
// image or video area, empty as long as no ad loads.
package com.facebook.ads;

import android.content.Context;
import android.widget.RelativeLayout;

public class MediaView extends RelativeLayout {
    public MediaView(Context context) {
        super(context);
    }
}
