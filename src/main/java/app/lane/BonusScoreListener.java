/*
 * Second step of the result screen's score count-up, run when the tween from zero to the game
 * score completes. It marks the screen ready and shows the summed award bonus in the message
 * label. It plays the grade sound when the result carries a grade. It then tweens the shared
 * scoreValue holder toward game score plus bonuses, and that tween's completion hands over to
 * TotalScoreListener.
 */
package app.lane;

import aurelienribon.tweenengine.BaseTween;
import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenCallback;
import aurelienribon.tweenengine.TweenEquations;

/**
 * Shows the bonus score once the game score animation has finished.
 */
class BonusScoreListener implements TweenCallback {
    final ResultScreen screen;
    /**
     * Passed on unchanged to MaxComboListener, which shows it divided by 1000 when timing info is
     * on and skips it when null.
     */
    final Integer      averageTapMs;

    BonusScoreListener(ResultScreen aScreen, Integer aAverageTapMs) {
        screen = aScreen;
        averageTapMs = aAverageTapMs;
    }

    @Override
    public void onEvent(int type, BaseTween<?> tweenHandle) {
        screen.resultReady = true;
        // Each earned award adds 1000000, so all holds and no miss without the timing award shows
        // Bonus score 2000000.
        screen.showLabelText("Bonus score "
                + ((screen.gameResult.isAllHolds()   ? 1000000 : 0)
                + (screen.gameResult.isNoMiss()     ? 1000000 : 0)
                + (screen.gameResult.isTimingAward()? 1000000 : 0)), false);
        if (screen.gameResult instanceof ScoreTracker) {
            ScoreTracker extended = (ScoreTracker)screen.gameResult;
            screen.getGame().getAssetManager().playGradeSound(extended.getGrade());
        }
        // game score plus award bonuses
        float targetValue = screen.gameResult.getScore()
                + (screen.gameResult.isAllHolds()   ? 1000000 : 0)
                + (screen.gameResult.isNoMiss()     ? 1000000 : 0)
                + (screen.gameResult.isTimingAward()? 1000000 : 0);
        // Keeps the start value off the target before tweening; the count-up starts 1.5 s later
        // and runs 1 s, e.g. a game score of 6500000 with two awards counts up to 8500000.
        if (screen.scoreValue.value == targetValue) {
            screen.scoreValue.value = targetValue + 0.001f;
        }
        ((Tween)((Tween) Tween
                .to(screen.scoreValue, 1, 1f)
                .target(targetValue)
                .ease(TweenEquations.easeInOutQuad)
                .delay(1.5f)
                .setCallback(new TotalScoreListener(this)))
                .setCallbackTriggers(TweenCallback.COMPLETE)
        ).start(screen.getGame().getTweenManager());
    }
}
