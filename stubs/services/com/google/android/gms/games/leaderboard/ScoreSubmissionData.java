package com.google.android.gms.games.leaderboard;

/**
 * Stand-in for Play Games' ScoreSubmissionData, not available here. No submission ever succeeds,
 * so no response is ever made.
 */
public abstract class ScoreSubmissionData {

    /** Stand-in for ScoreSubmissionData.Result. */
    public static class Result {
        public boolean newBest;
    }

    public abstract Result getScoreResult(int timeSpan);
}
