/*
 * Declares the score service the game calls. submitScore reports a finished result and tells a
 * callback whether it beat the personal or the global best, and findScore reads a stored best. The
 * remaining methods open or update the online leaderboards and achievements and report sign-in.
 */
package app.score;

import app.level.Beatmap;

/**
 * Keeps the player's scores: the local best per song and mode, and the online leaderboards and
 * achievements when signed in.
 */
public interface ScoreStore {

    /**
     * The outcome handed to RecordCallback: no improvement, a new personal best, or a new global
     * best.
     */
    enum SavedRecord {
        NOT_IMPROVED, IMPROVED_PERSONAL, IMPROVED_GLOBAL
    }

    interface RecordCallback {
        void onRecord(SavedRecord record);
    }

    /** A stored best: score, bonus, best combo, rank (lower is better) and percent. */
    class ScoreRecord {
        /**
         * All fields can be changed through the setters, so whoever holds a record can update it
         * in place.
         */
        private int score, bonus, maxCombo, rank;
        private float percent;

        public ScoreRecord(int score, int bonus, int maxCombo, int rank, float percent) {
            this.score = score;
            this.bonus = bonus;
            this.maxCombo = maxCombo;
            this.rank = rank;
            this.percent = percent;
        }

        public int score() { return score; }
        public int bonus() { return bonus; }
        public int maxCombo() { return maxCombo; }
        public int rank() { return rank; }
        public float percent() { return percent; }
        public void setScore(int score) { this.score = score; }
        public void setBonus(int bonus) { this.bonus = bonus; }
        public void setMaxCombo(int maxCombo) { this.maxCombo = maxCombo; }
        public void setRank(int rank) { this.rank = rank; }
        public void setPercent(float percent) { this.percent = percent; }
    }

    /**
     * The boolean return and the callback are separate results; the interface alone does not fix
     * whether the callback runs before or after the method returns.
     */
    boolean submitScore(Beatmap level, String levelId, String levelName, String gameType, int score, int bonus,
            int chkpt1, int chkpt2, int maxCombo, int rank, int difficulty, float percent, boolean streak,
            float rate, RecordCallback callback);

    ScoreRecord findScore(Beatmap level, String levelId, String gameType);

    /** A null level opens the list of all leaderboards. */
    void openLeaderboards(Beatmap level);

    void openAchievements();

    void unlockAchievement(Achievement achievement);

    boolean isSignedIn();

    void init();
}
