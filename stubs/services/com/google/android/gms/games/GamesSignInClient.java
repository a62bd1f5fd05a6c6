package com.google.android.gms.games;

import com.google.android.gms.tasks.Task;

/** Stand-in for Play Games' GamesSignInClient, not available here: the player is never signed in. */
public class GamesSignInClient {

    public Task<AuthenticationResult> isAuthenticated() {
        return Task.success(new AuthenticationResult());
    }
}
