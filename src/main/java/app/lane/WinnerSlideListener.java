package app.lane;

import aurelienribon.tweenengine.BaseTween;
import aurelienribon.tweenengine.TweenCallback;

/**
 * Slides the badge toward the winner once A's bonus tally ends. Ties do nothing, matching setup,
 * which adds no badge.
 */
class WinnerSlideListener implements TweenCallback {

    final ScoreTallyListener tally;

    WinnerSlideListener(ScoreTallyListener scoreTallyListener) {
        this.tally = scoreTallyListener;
    }

    @Override
    public void onEvent(int arg0, BaseTween<?> source) {
        ScoreTallyListener p1 = this.tally;
        int param1 = p1.scoreA;
        int param2 = p1.scoreB;

        if (param1 > param2) {
            p1.screen.slideWinnerBadge(true);
        } else if (param1 < param2) {
            p1.screen.slideWinnerBadge(false);
        }
    }
}
