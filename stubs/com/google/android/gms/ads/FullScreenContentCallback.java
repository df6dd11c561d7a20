/*
 * Stand-in for the ad SDK: this machine has no ad network, so this class answers at once from
 * what it is given. Only the members that the game calls.
 */
package com.google.android.gms.ads;

/**
 * Told what a full-screen ad did: when it was dismissed, or that it could not be shown.
 */
public abstract class FullScreenContentCallback {

    public void onAdDismissedFullScreenContent() {
    }

    public void onAdFailedToShowFullScreenContent(AdError error) {
    }
}
