package com.google.android.gms.ads;

/** Stand-in for the Mobile Ads SDK's LoadAdError, not available here; the only one made is "no fill" (code 3). */
public class LoadAdError extends AdError {

    public LoadAdError() {
        super(3, "No fill.");
    }
}
