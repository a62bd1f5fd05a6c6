package com.google.android.gms.common;

import android.content.Context;

/**
 * Stand-in for Play services' GoogleApiAvailability, not available here. It reports success (0),
 * so no error dialog is asked for; the game-services stand-ins then report "not signed in".
 */
public class GoogleApiAvailability {

    private static final GoogleApiAvailability INSTANCE = new GoogleApiAvailability();

    public static GoogleApiAvailability getInstance() {
        return INSTANCE;
    }

    /**
     * Ignores the context; the real check inspects the device.
     */
    public int isGooglePlayServicesAvailable(Context context) {
        return 0;
    }
}
