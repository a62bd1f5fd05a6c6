package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.games.leaderboard.ScoreSubmissionData;
import com.google.android.gms.tasks.Task;

/**
 * Stand-in for Play Games' LeaderboardsClient, not available here: the intents fail with "not
 * signed in", a submit does nothing and an immediate submit fails with "not signed in".
 */
public class LeaderboardsClient {

    public Task<Intent> getAllLeaderboardsIntent() {
        return PlayGames.notSignedIn();
    }

    public Task<Intent> getLeaderboardIntent(String leaderboardId) {
        return PlayGames.notSignedIn();
    }

    public void submitScore(String leaderboardId, long score) {
    }

    public Task<ScoreSubmissionData> submitScoreImmediate(String leaderboardId, long score) {
        return PlayGames.notSignedIn();
    }
}
