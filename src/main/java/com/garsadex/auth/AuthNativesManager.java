/*
 * Stateless rank check; a negative expected rank never fits, so (3, -1) gives false while (3, 2)
 * gives true.
 */
package com.garsadex.auth;

public class AuthNativesManager {

    /**
     * A login rank fits when it reaches the rank expected of it.
     */
    public static boolean nIsFitAuth(int loginRank, int expectedRank) {
        return expectedRank >= 0 && loginRank >= expectedRank;
    }
}
