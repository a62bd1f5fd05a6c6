package com.google.android.gms.games;

import android.app.Activity;

import com.google.android.gms.tasks.Task;

/**
 * Stand-in for Play Games' PlayGames entry points (sign-in, leaderboards and achievements
 * clients), not available here. Nobody is ever signed in: the sign-in check reports "not
 * authenticated", the other tasks fail with "not signed in", and submits and unlocks do nothing.
 */
public class PlayGames {

    static <T> Task<T> notSignedIn() {
        return Task.failure(new IllegalStateException("Not signed in to game services"));
    }

    public static GamesSignInClient getGamesSignInClient(Activity activity) {
        return new GamesSignInClient();
    }

    public static LeaderboardsClient getLeaderboardsClient(Activity activity) {
        return new LeaderboardsClient();
    }

    public static AchievementsClient getAchievementsClient(Activity activity) {
        return new AchievementsClient();
    }
}
