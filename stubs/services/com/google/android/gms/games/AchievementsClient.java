package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.tasks.Task;

/**
 * Stand-in for Play Games' AchievementsClient, not available here: unlocks and increments do
 * nothing and the intent fails with "not signed in".
 */
public class AchievementsClient {

    public void unlock(String achievementId) {
    }

    public void increment(String achievementId, int steps) {
    }

    public Task<Intent> getAchievementsIntent() {
        return PlayGames.notSignedIn();
    }
}
