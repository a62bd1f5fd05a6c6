package signin;

import android.content.Context;
import android.os.Looper;

import app.games.ActivityTracker;
import app.games.GameClientOptions;
import app.games.SignInClient;

/**
 * Builds the sign-in client; missing options fall back to the builder defaults.
 */
class SignInClientBuilder extends d2.a_2.a_3 {

    /**
     * Ctor.
     */
    SignInClientBuilder() {
    }

    @Override
    public final d2.a_2.f_2 b(Context context, Looper looper, f2.d_2 clientSettings, Object options, d2.f_2.a_2 connectionCallbacks, d2.f_2.b_2 connectionFailedListener) {
        // A null options object is replaced by one built from builder defaults, so the code below
        // never reads fields of a null configuration.
        SignInOptions configuration = (SignInOptions) options;
        if (configuration == null) {
            configuration = new SignInOptionsBuilder().build();
        }

        final SignInClient client = new SignInClient(context, looper, clientSettings, configuration, connectionCallbacks, connectionFailedListener, GameClientOptions.create());

        // The activity tracker is attached only when the server options are enabled; otherwise the
        // client is returned without one.
        if (configuration.serverOptions.isEnabled()) {
            client.setActivityTracker(ActivityTracker.fromContext(context));
        }

        return client;
    }
}
