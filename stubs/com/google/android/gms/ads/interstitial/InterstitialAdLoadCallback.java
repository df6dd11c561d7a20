/*
 * Stand-in for the ad SDK: this machine has no ad network, so this class answers at once from
 * what it is given. Only the members that the game calls.
 */
package com.google.android.gms.ads.interstitial;

import com.google.android.gms.ads.LoadAdError;

/**
 * Told how an interstitial load ended: with the ad when it loaded, with an error when it did not.
 */
public abstract class InterstitialAdLoadCallback {

    public void onAdFailedToLoad(LoadAdError error) {
    }

    public void onAdLoaded(InterstitialAd ad) {
    }
}
