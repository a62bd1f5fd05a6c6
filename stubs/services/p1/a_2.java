package p1;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import f1.e_2;
import f1.j_2;
import f1.k_2;

/**
 * Stand-in for the Mobile Ads SDK's InterstitialAd, not available here. b() (load) fails as
 * "no fill" on the main thread, so no ad is ever made; e() is show, c() setFullScreenContentCallback.
 */
public abstract class a_2 {

    public static void b(Context context, String adUnitId, e_2 request, b_2 callback) {
        new Handler(Looper.getMainLooper()).post(() -> callback.a(new k_2()));
    }

    public abstract void e(Activity activity);

    public abstract void c(j_2 callback);
}
