package com.google.android.gms.games;

/** Stand-in for Play Games' AuthenticationResult, not available here: never authenticated. */
public class AuthenticationResult {

    public boolean isAuthenticated() {
        return false;
    }
}
