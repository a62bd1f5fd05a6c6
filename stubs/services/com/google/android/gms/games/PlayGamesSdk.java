package com.google.android.gms.games;

import android.content.Context;

/** Stand-in for Play Games' PlayGamesSdk, not available here: there is nothing to initialize. */
public class PlayGamesSdk {

    public static void initialize(Context context) {
    }
}
