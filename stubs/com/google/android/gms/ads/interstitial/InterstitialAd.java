/*
 * Stand-in for the ad SDK: this machine has no ad network, so this class answers at once from
 * what it is given. Only the members that the game calls.
 */
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;

/**
 * An interstitial ad. Each can be shown once; showing closes it at once, as a player dismissing it
 * would.
 */
public class InterstitialAd {

    private FullScreenContentCallback callback;
    private boolean shown;

    /**
     * Loads an interstitial; the load always succeeds, on the calling thread.
     */
    public static void load(Context context, String unitId, AdRequest request, InterstitialAdLoadCallback loadCallback) {
        // The SDK instead loads over the network and may report failure.
        loadCallback.onAdLoaded(new InterstitialAd());
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.callback = callback;
    }

    public void show(Activity activity) {
        boolean showable = !shown;
        shown = true;
        if (callback == null) {
            return;
        }
        if (showable) {
            callback.onAdDismissedFullScreenContent();
        } else {
            callback.onAdFailedToShowFullScreenContent(new AdError());
        }
    }
}
