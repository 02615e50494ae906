// Stand-in for Google Mobile Ads' MobileAds entry point (not the real SDK).
// Initialising does nothing: this stand-in never contacts any ad service.
package com.google.android.gms.ads;

import android.content.Context;

public final class MobileAds {

    private MobileAds() {
    }

    public static void initialize(Context context, String applicationId) {
        // Nothing to set up: no ad is ever requested.
    }
}
