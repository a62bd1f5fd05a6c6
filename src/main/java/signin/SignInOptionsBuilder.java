package signin;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import app.games.SignInMode;

/**
 * The field defaults are also what the client builder uses when it is given no options.
 */
public final class SignInOptionsBuilder {

    /**
     * Flags
     */
    int flags = 4368;

    /**
     * Scopes
     */
    final ArrayList scopes = new ArrayList<>();

    /**
     * GoogleSignInAccount
     */
    GoogleSignInAccount account = null;

    /**
     * Client id
     */
    String serverClientId = null;

    /**
     * Login mode
     */
    SignInMode mode = SignInMode.DEFAULT;

    static {
        new AtomicInteger(0);
    }

    /**
     * Ctor.
     */
    SignInOptionsBuilder() {
    }

    /**
     * Sets the server client id
     */
    public final SignInOptionsBuilder setServerClientId(String serverOauthClientId) {
        this.serverClientId = serverOauthClientId;
        return this;
    }

    /**
     * the login mode
     */
    public final SignInOptionsBuilder setMode(SignInMode mode) {
        this.mode = com.google.android.gms.common.internal.b_2.i(mode);
        return this;
    }

    /**
     * Null is accepted and stored as is, which equals the field default.
     */
    public final SignInOptionsBuilder setAccount(GoogleSignInAccount account) {
        this.account = account;
        return this;
    }

    /**
     * The argument is ignored; a fixed flag value is set.
     */
    public final SignInOptionsBuilder setFlags(int flags) {
        this.flags = 2101523;
        return this;
    }

    @SuppressWarnings("unchecked")
    public final SignInOptions build() {
        // Only flags, scopes, account, server client id and mode come from this builder; every
        // other argument is fixed, and each call creates a new options object.
        return new SignInOptions(false, true, 17, false, this.flags, null, this.scopes, false, false, false, this.account, null, 0, 9, this.serverClientId, this.mode, null);
    }
}
