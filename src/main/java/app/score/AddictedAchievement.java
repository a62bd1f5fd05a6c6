/*
 * Lists the play-count achievement tiers as plain constants.
 */
package app.score;

/** The achievements that advance one step per play. */
public enum AddictedAchievement {
    ADDICTED_50, ADDICTED_100, ADDICTED_200, ADDICTED_500
}
