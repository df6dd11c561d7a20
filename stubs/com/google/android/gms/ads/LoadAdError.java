/*
 * Stand-in for the ad SDK: this machine has no ad network, so this class answers at once from
 * what it is given. Only the members that the game calls.
 */
package com.google.android.gms.ads;

/**
 * The error of an ad that did not load.
 */
public class LoadAdError extends AdError {
}
