package app.games;

import android.os.IInterface;

import ipc.ClientHandle;

public interface GamesClient extends IInterface {

    /**
     * This handle is sent back to the remote side for transaction code 1001.
     */
    ClientHandle getClientHandle();
}
