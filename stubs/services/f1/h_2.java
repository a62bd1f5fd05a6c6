package f1;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

/**
 * Stand-in for the Mobile Ads SDK's AdView (a banner), not available here. It shows nothing:
 * b() (loadAd) fails as "no fill" on the main thread, as the SDK reports it.
 */
public class h_2 extends View {

    private b_2 listener;

    public h_2(Context context) {
        super(context);
    }

    public void setAdSize(f_2 size) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(b_2 listener) {
        this.listener = listener;
    }

    public void b(e_2 request) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null)
                listener.g(new k_2());
        });
    }
}
