package app.games;

import android.os.Parcel;

import ipc.ClientHandle;
import ipc.ParcelUtils;
import ipc.RemoteStub;

public abstract class BaseGamesClient extends RemoteStub implements GamesClient {

    public BaseGamesClient() {
        super("com.google.android.gms.games.internal.IGamesClient");
    }

    @Override
    protected final boolean onCustomTransact(int code, Parcel data, Parcel reply, int flags) {
        if (code != 1001) return false;
        ClientHandle client = getClientHandle();
        reply.writeNoException();
        ParcelUtils.writeStrongInterface(reply, client);
        return true;
    }
}
