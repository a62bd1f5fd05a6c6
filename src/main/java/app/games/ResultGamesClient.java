package app.games;

import ipc.ClientHandle;

/**
 * Answers code 1001 with the handle given at construction.
 */
final class ResultGamesClient extends DefaultGamesClient {

   final ClientHandle result;

   ResultGamesClient(ClientHandle handle) {
      this.result = handle;
   }

   @Override
   public final ClientHandle getClientHandle() {
      return result;
   }
}
