package scores;

/**
 * Stand-in for Play Games' ScoreSubmissionData, not available here. No submission ever succeeds,
 * so no response is ever made.
 */
public abstract class ScoreResponse {

    /** Stand-in for ScoreSubmissionData.Result. */
    public static class ScoreEntry {
        public boolean isBest;
    }

    public abstract ScoreEntry getEntry(int timeSpan);
}
