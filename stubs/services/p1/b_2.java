package p1;

import f1.k_2;

/** Stand-in for the Mobile Ads SDK's InterstitialAdLoadCallback, not available here: a() failed, b() loaded. */
public abstract class b_2 {

    public void a(k_2 error) {
    }

    public void b(a_2 ad) {
    }
}
