/*
 * Stand-in for the ad SDK: this machine has no ad network, so this class answers at once from
 * what it is given. Only the members that the game calls.
 */
package com.google.android.gms.ads;

/**
 * An ad request.
 */
public class f {

    /**
     * Builds a request.
     */
    public static class a_2 {

        public f c() {
            return new f();
        }
    }
}
