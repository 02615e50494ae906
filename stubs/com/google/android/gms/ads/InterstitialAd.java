// Stand-in for Google Mobile Ads' InterstitialAd (not the real SDK).
// No ad ever loads: isLoaded() and isLoading() are always false, show() does nothing,
// and the listener is kept but never called.
package com.google.android.gms.ads;

import android.content.Context;

public final class InterstitialAd {

    private final Context context;
    private String adUnitId;
    private AdListener adListener;

    public InterstitialAd(Context context) {
        this.context = context;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void loadAd(AdRequest request) {
        // Nothing is fetched.
    }

    public boolean isLoaded() {
        return false;
    }

    public boolean isLoading() {
        return false;
    }

    public void show() {
        // There is never an ad to show.
    }

    public void setAdListener(AdListener listener) {
        this.adListener = listener;
    }
}
