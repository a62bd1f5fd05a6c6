/*
 * Offers only the two load callbacks, both empty. The SDK's class also has callbacks for an ad
 * being opened, closed and clicked.
 */
package com.google.android.gms.ads;

/** Stand-in for the Mobile Ads SDK's AdListener, not available here. */
public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(LoadAdError error) {
    }
}
