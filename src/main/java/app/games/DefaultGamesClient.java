package app.games;

import ipc.ClientHandle;

public class DefaultGamesClient extends BaseGamesClient {

    @Override
    public ClientHandle getClientHandle() {
        return null;
    }
}
