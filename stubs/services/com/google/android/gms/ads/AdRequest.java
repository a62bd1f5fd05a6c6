package com.google.android.gms.ads;

/** Stand-in for the Mobile Ads SDK's AdRequest, not available here. */
public class AdRequest {

    /** Stand-in for AdRequest.Builder. */
    public static class Builder {

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
