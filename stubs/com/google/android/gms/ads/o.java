/*
 * Stand-in for the ad SDK: this machine has no ad network, so this class answers at once from
 * what it is given. Only the members that the game calls.
 */
package com.google.android.gms.ads;

import android.content.Context;

/**
 * Starts the ads, then hands the listener a status.
 */
public class o {

    public static void a(Context context, com.google.android.gms.ads.a0.c_2 listener) {
        listener.a(new com.google.android.gms.ads.a0.b_2());
    }
}
