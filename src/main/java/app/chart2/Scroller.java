/*
 * Base for judging notes at a scroll speed. Subclasses supply the windows, limits, scoring and
 * NoteObject factories, while the final judge method fixes the order in which a note's timing is
 * classified. speed starts at 1 and changes only through setSpeed.
 */
package app.chart2;

import app.screens.BaseScreen;

public abstract class Scroller {
    protected float speed = 1.f;

    public void setSpeed(float speed)
    { this.speed = speed; }

    public abstract boolean isActive();

    public abstract void clear();

    /**
     * The late check runs first, then the early check, then the subclass. With a late limit of
     * 150, a time of 200 on a note with a head returns createHit's object. An early miss returns
     * createMiss only when canRoll is true, otherwise null.
     */
    public final NoteObject judge(int time, ChartRow row, int c) {
        if(isLateHit(time, row, c)) {
            return createHit(row, c);
        } else if(isEarlyMiss(time, row, c)) {
            return canRoll() ? createMiss() : null;
        } else {
            return judgeHit(time, row, c);
        }
    }

    public abstract ReceptorRow getLane(int i);

    public abstract int getGoodWindow();

    public abstract int getGreatWindow();

    public abstract int getHealth();

    public abstract int getMissWindow();

    public abstract int getEarlyLimit();

    public abstract int getLateLimit();

    public abstract int getHoldWindow();

    public abstract Integer getLength();

    public abstract int getRollWindow();

    public abstract int getScore();

    public abstract BaseScreen createResultScreen(BaseScreen baseScreen);

    //  Getters
    public float getSpeed() {
        return speed;
    }

    /** @return if the scroller is currently at 1x speed  */
    public boolean isDefaultSpeed() {
        // Exact float comparison, so only a speed of exactly 1.0 counts.
        return 1.f == speed;
    }

    public abstract boolean canRoll();

    /*  Misc */

    /** Whether the hit is missed early. */
    public boolean isEarlyMiss(int now, ChartRow chartRow, int c) {
        // now is compared with the negated early limit: with a limit of 180, -200 is early and
        // -100 is not. Kinds that are not counted are never early misses.
        if (!chartRow.getNotes()[c].isCounted()) return false;
        else return now < -getEarlyLimit();
    }

    public boolean isLateHit(int now, ChartRow chartRow, int c) {
        if (!chartRow.getNotes()[c].hasHead()) return false;
        else return now > getLateLimit();
    }

    // Other
    protected abstract NoteObject judgeHit(int now, ChartRow chartRow, int c);

    protected abstract NoteObject createMiss();

    public abstract NoteObject createResult(int time);

    public abstract void start();

    protected abstract NoteObject createHit(ChartRow row, int c);

    public abstract void stop();
}
