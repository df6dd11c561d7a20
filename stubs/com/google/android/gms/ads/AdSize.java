/*
 * Stand-in for the ad SDK: this machine has no ad network, so this class answers at once from
 * what it is given. Only the members that the game calls.
 */
package com.google.android.gms.ads;

import android.content.Context;

/**
 * A banner size: a width in dp, 50 dp high.
 */
public class AdSize {

    /**
     * The fixed banner, 320 dp wide.
     */
    public static final AdSize BANNER = new AdSize(320);

    final int widthDp;

    AdSize(int widthDp) {
        this.widthDp = widthDp;
    }

    /**
     * A banner as wide as the given width in dp.
     */
    public static AdSize getCurrentOrientationAnchoredAdaptiveBannerAdSize(Context context, int widthDp) {
        // Unlike the SDK, the height stays 50 dp.
        return new AdSize(widthDp);
    }
}
