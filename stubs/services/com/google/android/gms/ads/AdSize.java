package com.google.android.gms.ads;

/** Stand-in for the Mobile Ads SDK's AdSize, not available here; BANNER is the standard banner. */
public class AdSize {

    public static final AdSize BANNER = new AdSize();
}
