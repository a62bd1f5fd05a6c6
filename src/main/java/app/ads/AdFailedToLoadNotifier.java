package app.ads;

import android.os.RemoteException;

import com.google.android.gms.internal.ads.km0;

final class AdFailedToLoadNotifier implements Runnable {
    final AdLoader owner;

    AdFailedToLoadNotifier(AdLoader adLoader) {
        this.owner = adLoader;
    }

    public final void run() {
        // With no listener attached there is nothing to notify; a remote failure is only logged,
        // never rethrown.
        if (AdLoader.getListener(this.owner) != null) {
            try {
                AdLoader.getListener(this.owner).onAdFailedToLoad(1);
            } catch (RemoteException e) {
                km0.h("Could not notify onAdFailedToLoad event.", e);
            }
        }
    }
}
