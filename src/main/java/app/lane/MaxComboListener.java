/*
 * Last step of the result screen's score count-up, run when the total score tween completes. It
 * replaces the message text with the max combo, adding the grade code and percent when the result
 * is a ScoreTracker. It shows the average tap value in the description label when the engine's
 * timing info option is on.
 */
package app.lane;

import aurelienribon.tweenengine.BaseTween;
import aurelienribon.tweenengine.TweenCallback;

/**
 * Shows the max combo text and the average tap time.
 */
class MaxComboListener implements TweenCallback {
    final TotalScoreListener totalScoreListener;

    MaxComboListener(TotalScoreListener totalScoreListener) {
        this.totalScoreListener = totalScoreListener;
    }

    @Override
    public void onEvent(int type, BaseTween<?> tweenHandle) {
        if (totalScoreListener.bonusScoreListener.screen.gameResult instanceof ScoreTracker) {
            ScoreTracker extendedGameResult = (ScoreTracker) totalScoreListener.bonusScoreListener.screen.gameResult;
            // The percent is rounded to two decimals: 87.456 becomes 8745.6, rounds to 8746, and
            // divides back to 87.46.
            totalScoreListener.bonusScoreListener.screen.showLabelText(
                    "Max combo " +
                            totalScoreListener.bonusScoreListener.screen.gameResult.getMaxCombo() + ", "
                            + extendedGameResult.getGrade().getCode()
                            + "("
                            + (Math.round(extendedGameResult.getPercentScore() * 100) / 100f)
                            + "%)",
                    false
            );
        } else {
            totalScoreListener.bonusScoreListener.screen.showLabelText("Max combo " +
                    totalScoreListener.bonusScoreListener.screen.gameResult.getMaxCombo(), false);
        }
        if (totalScoreListener.bonusScoreListener.screen.getGame().getEngine().isTimingInfo()) {
            if (null != totalScoreListener.bonusScoreListener.averageTapMs) {
                // Integer division by 1000 drops the remainder, so 1999 shows as 1ms; a null value
                // shows no description at all.
                totalScoreListener.bonusScoreListener.screen.showDescription("Average tap time:" + totalScoreListener.bonusScoreListener.averageTapMs / 1000 + "ms");
            }
        }
    }
}
