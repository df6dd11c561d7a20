/*
 * Stand-in for the ad SDK: this machine has no ad network, so this class answers at once from
 * what it is given. Only the members that the game calls.
 */
package com.google.android.gms.ads.initialization;

/**
 * The status that the start hands its listener.
 */
public class InitializationStatus {
}
