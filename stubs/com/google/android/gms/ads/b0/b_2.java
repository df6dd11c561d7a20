/*
 * Stand-in for the ad SDK: this machine has no ad network, so this class answers at once from
 * what it is given. Only the members that the game calls.
 */
package com.google.android.gms.ads.b0;

import com.google.android.gms.ads.m;

/**
 * Told how an interstitial load ended: b(ad) when it loaded, a(error) when it did not.
 */
public abstract class b_2 {

    public void a(m error) {
    }

    public void b(a_2 ad) {
    }
}
