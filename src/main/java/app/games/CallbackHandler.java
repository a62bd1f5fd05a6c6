package app.games;

import com.google.android.gms.common.api.internal.d_2;

import signin.ResultFactory;

final class CallbackHandler extends CallbackBase {

    CallbackHandler(d_2 callback) {
        super(callback);
    }

    /**
     * Always delivers ResultFactory.create(0), whatever happened before.
     */
    @Override
    public final void execute() {
        deliver(ResultFactory.create(0));
    }
}
