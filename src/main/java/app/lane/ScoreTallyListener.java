/*
 * Runs as a tween callback that finishes a two-player result screen: it enables input, shows the
 * bonus header, plays a grade sound when the session tracks scores, and computes each player's
 * final total. It then animates both score counters toward those totals on the game's shared tween
 * manager. Completing counter A's tween triggers WinnerSlideListener, which reads this object's
 * stored scores.
 */
package app.lane;

import aurelienribon.tweenengine.BaseTween;
import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenCallback;
import aurelienribon.tweenengine.TweenEquation;
import aurelienribon.tweenengine.TweenEquations;

class ScoreTallyListener implements TweenCallback {

    final TwoPlayerResultScreen screen;
    final int scoreA;
    final int scoreB;

    ScoreTallyListener(TwoPlayerResultScreen screen, int scoreA, int scoreB) {
        this.screen = screen;
        this.scoreA = scoreA;
        this.scoreB = scoreB;
    }


    @Override
    public void onEvent(int type, BaseTween<?> source) {
        // Input is enabled as soon as the tally begins, not after the counters finish.
        screen.inputReady = true;

        screen.showHeader("Bonus score", false);
        if (screen.gameSession instanceof ScoreTracker) {
            final ScoreTracker tracker = (ScoreTracker)screen.gameSession;
            screen.getGame().getAssetManager().playGradeSound(tracker.getGrade());
        }

        float totalA = screen.gameSession.getSong().getScroller(0).getScore();
        if (screen.gameSession.getSong().getScroller(0) instanceof GameplayState) {
            // Each of the three awards adds 1,000,000, so a score of 850000 with all holds and no
            // miss totals 2850000.
            totalA += (((GameplayState) screen.gameSession.getSong().getScroller(0)).isAllHolds() ? 1000000 : 0) + (((GameplayState) screen.gameSession.getSong().getScroller(0)).isNoMiss() ? 1000000 : 0) + (((GameplayState) screen.gameSession.getSong().getScroller(0)).isTimingAward() ? 1000000 : 0);
        }

        // If the counter already shows the total, it is moved 0.001 above it so it differs from
        // the tween target.
        if (screen.scoreCounterA.value == totalA) {
            screen.scoreCounterA.value = totalA + 0.001f;
        }

        float totalB = screen.gameSession.getSong().getScroller(1).getScore();
        if (screen.gameSession.getSong().getScroller(1) instanceof GameplayState) {
            totalB += (((GameplayState) screen.gameSession.getSong().getScroller(1)).isAllHolds() ? 1000000 : 0) + (((GameplayState) screen.gameSession.getSong().getScroller(1)).isNoMiss() ? 1000000 : 0) + (((GameplayState) screen.gameSession.getSong().getScroller(1)).isTimingAward() ? 1000000 : 0);
        }

        if (screen.scoreCounterB.value == totalB) {
            screen.scoreCounterB.value = 0.001f + totalB;
        }

        // A starts after 2 s and B after 1.5 s, each running 1.5 s, so B settles first and only
        // A's completion fires the winner slide.
        Tween tweener = Tween.to(screen.scoreCounterA, 1, 1.5f).target(totalA);
        TweenEquation ease = TweenEquations.easeInOutQuad;
        tweener.ease(ease).delay(2f).setCallback(new WinnerSlideListener(this)).setCallbackTriggers(TweenCallback.COMPLETE).start(screen.getGame().getTweenManager());

        Tween.to(screen.scoreCounterB, 1, 1.5f).target(totalB).ease(ease).delay(1.5f).start(screen.getGame().getTweenManager());
    }


}
