package signin;

import android.app.Activity;
import android.content.Intent;

import scores.ScoreResponse;
import tasks.TaskResult;

/**
 * Stand-in for Play Games' PlayGames entry points (sign-in, leaderboards and achievements
 * clients), not available here. Nobody is ever signed in: the sign-in check reports "not
 * authenticated", the other tasks fail with "not signed in", and submits and unlocks do nothing.
 */
public class SignInClient {

    static <T> TaskResult<T> notSignedIn() {
        return TaskResult.failure(new IllegalStateException("Not signed in to game services"));
    }

    public static SignInTask create(Activity activity) {
        return new SignInTask();
    }

    public static Leaderboards leaderboards(Activity activity) {
        return new Leaderboards();
    }

    public static Achievements achievements(Activity activity) {
        return new Achievements();
    }

    /** Stand-in for Play Games' LeaderboardsClient. */
    public static class Leaderboards {

        public TaskResult<Intent> allLeaderboardsIntent() {
            return notSignedIn();
        }

        public TaskResult<Intent> leaderboardIntent(String leaderboardId) {
            return notSignedIn();
        }

        public void submit(String leaderboardId, long score) {
        }

        public TaskResult<ScoreResponse> submitScore(String leaderboardId, long score) {
            return notSignedIn();
        }
    }

    /** Stand-in for Play Games' AchievementsClient. */
    public static class Achievements {

        public void unlock(String achievementId) {
        }

        public void increment(String achievementId, int steps) {
        }

        public TaskResult<Intent> showAchievementsIntent() {
            return notSignedIn();
        }
    }
}
