/*
 * Holds a code and message in public fields, where the SDK's AdError gives them through getCode
 * and getMessage.
 */
package com.google.android.gms.ads;

/** Stand-in for the Mobile Ads SDK's AdError, not available here. */
public class AdError {

    public final int code;
    public final String message;

    public AdError(int code, String message) {
        this.code = code;
        this.message = message;
    }
}
