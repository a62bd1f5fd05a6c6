package app.games;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.internal.d_2;

import api.ApiClient;

/**
 * Completes the listener on either path; the status and the item are both ignored.
 */
final class ResultCallbackAdapter implements d_2 {

    final ApiClient.CompletionListener callback;

    ResultCallbackAdapter(ApiClient.CompletionListener callback) {
        this.callback = callback;
    }

    @Override
    public final void a(Status status) {
        this.callback.onComplete();
    }

    @Override
    public final void b(Object item) {
        callback.onComplete();
    }
}
