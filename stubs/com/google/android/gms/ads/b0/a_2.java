/*
 * Stand-in for the ad SDK: this machine has no ad network, so this class answers at once from
 * what it is given. Only the members that the game calls.
 */
package com.google.android.gms.ads.b0;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.f;
import com.google.android.gms.ads.l;

/**
 * An interstitial ad. Each can be shown once; showing closes it at once, as a player dismissing it
 * would.
 */
public class a_2 {

    private l callback;
    private boolean shown;

    /**
     * Loads an interstitial; the load always succeeds, on the calling thread.
     */
    public static void a(Context context, String unitId, f request, b_2 loadCallback) {
        loadCallback.b(new a_2());
    }

    public void b(l callback) {
        this.callback = callback;
    }

    public void d(Activity activity) {
        boolean showable = !shown;
        shown = true;
        if (callback == null) {
            return;
        }
        if (showable) {
            callback.b();
        } else {
            callback.c(new com.google.android.gms.ads.a_2());
        }
    }
}
