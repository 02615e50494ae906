// Stand-in for Google Mobile Ads' AdSize (not the real SDK): a width and a height in dp.
package com.google.android.gms.ads;

public final class AdSize {

    /** 300 x 250 dp. */
    public static final AdSize MEDIUM_RECTANGLE = new AdSize(300, 250);

    /** Full width of the screen (-1) by a height picked from the screen (-2). */
    public static final AdSize SMART_BANNER = new AdSize(-1, -2);

    private final int width;
    private final int height;

    private AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
