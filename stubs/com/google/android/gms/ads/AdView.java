// Stand-in for Google Mobile Ads' banner AdView (not the real SDK).
// It is an empty frame: loadAd fetches nothing and nothing is ever shown.
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {

    private String adUnitId;
    private AdSize adSize;

    public AdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void loadAd(AdRequest request) {
        // No ad is fetched; the frame stays empty.
    }

    public void resume() {
    }

    public void pause() {
    }

    public void destroy() {
    }
}
