/*
 * Stand-in for the ad SDK: this machine has no ad network, so this class answers at once from
 * what it is given. Only the members that the game calls.
 */
package com.google.android.gms.ads;

import android.content.Context;

/**
 * A banner size: a width in dp, 50 dp high.
 */
public class g {

    /**
     * The fixed banner, 320 dp wide.
     */
    public static final g e = new g(320);

    final int widthDp;

    g(int widthDp) {
        this.widthDp = widthDp;
    }

    /**
     * A banner as wide as the given width in dp.
     */
    public static g a(Context context, int widthDp) {
        return new g(widthDp);
    }
}
