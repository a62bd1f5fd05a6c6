package app.games;

import ipc.IpcCallback;

final class ClientCallbacks extends IpcCallback {
    /**
     * The callback argument is not stored, so this class holds no state.
     */
    ClientCallbacks(ResultCallback callback) {}
}
