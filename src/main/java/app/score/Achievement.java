/*
 * Names the one-time achievements as bare constants, with no data or behaviour attached.
 */
package app.score;

/** The one-time achievements a result can unlock. */
public enum Achievement {
    ACCURACY, ALL_HOLDS, ALL_ARROWS, COMBO_50, COMBO_100, COMBO_200, COMBO_300, COMBO_400, COMBO_500,
    IMPROOVER, REPLAY, IN_ROW_5, IN_ROW_10, IN_ROW_15, A_AWESOME, S_SICK, SS_FRENZY, SSS_GODLIKE
}
