// Stand-in for Google Mobile Ads' AdListener (not the real SDK): callbacks with empty defaults.
// This stand-in never calls them, since no ad ever loads or shows.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdClosed() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
