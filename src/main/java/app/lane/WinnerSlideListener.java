/*
 * Slides the winner badge once the score tally completes, comparing the two scores held by the
 * tally listener.
 */
package app.lane;

import aurelienribon.tweenengine.BaseTween;
import aurelienribon.tweenengine.TweenCallback;

class WinnerSlideListener implements TweenCallback {

    final ScoreTallyListener tally;

    WinnerSlideListener(ScoreTallyListener scoreTallyListener) {
        this.tally = scoreTallyListener;
    }

    @Override
    public void onEvent(int type, BaseTween<?> source) {
        // Equal scores match neither branch, so a tie slides no badge.
        if (tally.scoreA > tally.scoreB) {
            tally.screen.slideWinnerBadge(true);
        } else if (tally.scoreA < tally.scoreB) {
            tally.screen.slideWinnerBadge(false);
        }
    }
}
