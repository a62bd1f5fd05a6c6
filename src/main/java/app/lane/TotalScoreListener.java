/*
 * Third step of the result screen's score count-up, run when the bonus tween completes. It sets
 * the message to Total score, sets bonusShown and calls showPostGameDialogs. It then starts a 1.5
 * s tween of scoreValue toward the same total after a 1.5 s delay, and that tween's completion
 * runs MaxComboListener.
 */
package app.lane;

import aurelienribon.tweenengine.BaseTween;
import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenCallback;
import aurelienribon.tweenengine.TweenEquations;

/**
 * Tween listener for final score (regular score + bonuses).
 */
class TotalScoreListener implements TweenCallback {
    final BonusScoreListener bonusScoreListener;

    TotalScoreListener(BonusScoreListener bonusScoreListener) {
        this.bonusScoreListener = bonusScoreListener;
    }

    @Override
    public void onEvent(int type, BaseTween<?> tweenHandle) {
        bonusScoreListener.screen.showLabelText("Total score", false);
        // Must come before the showPostGameDialogs call, which returns at once while bonusShown is
        // false.
        bonusScoreListener.screen.bonusShown = true;
        bonusScoreListener.screen.showPostGameDialogs();
        // game score plus award bonuses
        float targetValue = bonusScoreListener.screen.gameResult.getScore()
                + (bonusScoreListener.screen.gameResult.isAllHolds()   ? 1000000 : 0)
                + (bonusScoreListener.screen.gameResult.isNoMiss()     ? 1000000 : 0)
                + (bonusScoreListener.screen.gameResult.isTimingAward()? 1000000 : 0);
        // The value already sits at this total from the bonus tween, so it is moved 0.001 off the
        // target before tweening again.
        if (bonusScoreListener.screen.scoreValue.value == targetValue) {
            bonusScoreListener.screen.scoreValue.value = targetValue + 0.001f;
        }
        ((Tween)((Tween) Tween
                .to(bonusScoreListener.screen.scoreValue, 1, 1.5f)
                .target(targetValue)
                .ease(TweenEquations.easeInOutQuad)
                .delay(1.5f)
                .setCallback(new MaxComboListener(this)))
                .setCallbackTriggers(TweenCallback.COMPLETE)
        ).start(bonusScoreListener.screen.getGame().getTweenManager());
    }
}
