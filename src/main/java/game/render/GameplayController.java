package game.render;

import com.badlogic.gdx.utils.Disposable;

import java.util.Arrays;

import app.assets.BeatManiacGame;
import app.assets.Vibrator;
import app.chart2.ChartRow;
import app.chart2.NoteObject;
import app.chart2.NoteType;
import app.chart2.Scroller;
import app.chart2.Song;
import app.screens.GameplayScreen;

/**
 * Judges a play: finds the row now playing, takes the presses and releases of each lane, judges
 * taps, holds, rolls and mines with the scroller of the lane's player, and writes the play state
 * of the rows that NoteRenderer draws. Times are chart times in microseconds.
 */
public class GameplayController implements Disposable {
    private final GameplayScreen screen;
    private final Song song;
    private final ChartRow[] rows;
    private final int lanesPerPlayer;
    private final int laneCount;
    private final boolean autoplay;
    /** Constant scroll speed in beats per minute, 0 when scrolling follows the chart's beats. */
    private final float cmod;

    private int section = 0;
    private int firstVisibleRow = 0;
    private int lastVisibleRow = 0;
    private final int[] activeRows;
    /** Per lane: the first row whose note may still await a judgement. */
    private final int[] nextRows;
    /** Per lane: the first row whose mine has not passed yet. */
    private final int[] mineRows;
    /** Per lane: the head row of the hold or roll in progress, -1 for none. */
    private final int[] holdRows;
    private final int[] lastTaps;
    private final boolean[] pressed;
    private final Vibrator vibrator;
    /** True: a lane press vibrates; false: an arrow reaching the receptors does. */
    private final boolean vibrateOnInput;
    /** The first row whose arrows have not reached the receptors yet. */
    private int arrivedRow = 0;

    public GameplayController(BeatManiacGame game, GameplayScreen screen, Song song) {
        this.screen = screen;
        this.song = song;
        rows = song.getChart().getRows();
        lanesPerPlayer = song.getMode().getLanesPerPlayer();
        laneCount = lanesPerPlayer * song.getMode().getPlayerCount();
        autoplay = game.getEngine().isAutoplay();
        cmod = game.getEngine().getCmod();
        activeRows = new int[song.getMode().getPlayerCount()];
        nextRows = new int[laneCount];
        mineRows = new int[laneCount];
        holdRows = new int[laneCount];
        Arrays.fill(holdRows, -1);
        lastTaps = new int[laneCount];
        pressed = new boolean[laneCount];
        vibrator = game.getVibrator();
        vibrateOnInput = game.getEngine().isVibrateOnInput();
    }

    public Song getSong() {
        return song;
    }

    /** The row of the player's latest judgement, 0 for none. */
    public int getActiveRow(int player) {
        return activeRows[player];
    }

    public int getFirstVisibleRow() {
        return firstVisibleRow;
    }

    public int getLastVisibleRow() {
        return lastVisibleRow;
    }

    private Scroller getScroller(int lane) {
        return song.getScroller(lane / lanesPerPlayer);
    }

    private static boolean hasHead(NoteType note) {
        return note == NoteType.TAP_NOTE || note == NoteType.TAP_HOLD_START || note == NoteType.TAP_HOLD_ROLL_START;
    }

    private float position(int time, float beat) {
        return cmod != 0 ? time * cmod / 60000000f : beat;
    }

    /** The beat at the given time in the current row; a stop holds its beat. */
    private float beatAt(int time) {
        ChartRow row = rows[section];
        if (section + 1 < rows.length && rows[section + 1].getBeat() == row.getBeat())
            return row.getBeat();
        return row.getBeat() + (time - row.getTime()) / 1000000f * row.getBpm() / 60f;
    }

    /**
     * Called once a frame: moves to the row now playing and the rows in view (the screen gives the
     * beats in view above and below the receptors), then judges what time alone decides.
     */
    public int findSection(int time) {
        while (section + 1 < rows.length && rows[section + 1].getTime() <= time)
            section++;
        float now = position(time, rows[section].getBeat());
        while (firstVisibleRow < section && position(rows[firstVisibleRow].getTime(), rows[firstVisibleRow].getBeat()) < now - screen.getLastVisibleRow())
            firstVisibleRow++;
        while (lastVisibleRow + 1 < rows.length && position(rows[lastVisibleRow + 1].getTime(), rows[lastVisibleRow + 1].getBeat()) <= now + screen.getFirstVisibleRow())
            lastVisibleRow++;
        lastVisibleRow = Math.max(lastVisibleRow, section);
        for (; arrivedRow < rows.length && rows[arrivedRow].getTime() <= time; arrivedRow++) {
            if (!vibrateOnInput && Arrays.stream(rows[arrivedRow].getNotes()).anyMatch(GameplayController::hasHead))
                vibrator.vibrate();
        }

        for (int lane = 0; lane < laneCount; lane++) {
            Scroller scroller = getScroller(lane);
            // Autoplay hits each note on time; otherwise a note past the late limit is missed.
            for (; nextRows[lane] < rows.length; nextRows[lane]++) {
                ChartRow row = rows[nextRows[lane]];
                if (hasHead(row.getNotes()[lane]) && row.getObjects()[lane] == null) {
                    if (autoplay && time >= row.getTime())
                        hit(lane, nextRows[lane], row.getTime());
                    else if (time - row.getTime() > scroller.getLateLimit())
                        miss(lane, nextRows[lane], time - row.getTime());
                    else
                        break;
                }
            }
            // A mine explodes when it passes a pressed lane.
            for (; mineRows[lane] < rows.length && rows[mineRows[lane]].getTime() <= time; mineRows[lane]++) {
                ChartRow row = rows[mineRows[lane]];
                if (row.getNotes()[lane] == NoteType.TAP_NOTE_MINE && pressed[lane]) {
                    row.getHitOffsets()[lane] = time - row.getTime();
                    scroller.start();
                }
            }
            if (holdRows[lane] >= 0) {
                ChartRow head = rows[holdRows[lane]];
                ChartRow tail = rows[Math.max(head.getHoldEnds()[lane], holdRows[lane])];
                if (autoplay)
                    lastTaps[lane] = time;
                if (time >= tail.getTime())
                    endHold(lane, tail.getTime(), true);
                else if (head.getNotes()[lane] == NoteType.TAP_HOLD_ROLL_START && time - lastTaps[lane] > scroller.getRollWindow())
                    endHold(lane, time, false);
                else
                    head.getHoldDurations()[lane] = time - head.getTime();
            }
        }
        return section;
    }

    /** Judges the note nearest in time in the lane, if it lies within the early and late limits. */
    public void pressLane(int lane, int time, int currentRow) {
        if (vibrateOnInput)
            vibrator.vibrate();
        if (autoplay)
            return;
        pressed[lane] = true;
        if (holdRows[lane] >= 0 && rows[holdRows[lane]].getNotes()[lane] == NoteType.TAP_HOLD_ROLL_START) {
            lastTaps[lane] = time;
            return;
        }
        int limit = getScroller(lane).getEarlyLimit();
        int best = -1;
        for (int r = nextRows[lane]; r < rows.length && rows[r].getTime() - time <= limit; r++) {
            if (hasHead(rows[r].getNotes()[lane]) && rows[r].getHitOffsets()[lane] == null
                    && Math.abs(time - rows[r].getTime()) <= limit
                    && (best < 0 || Math.abs(time - rows[r].getTime()) < Math.abs(time - rows[best].getTime())))
                best = r;
        }
        if (best >= 0)
            hit(lane, best, time);
    }

    /** Ends a hold: released near enough to its tail it is completed, earlier it is dropped. */
    public void releaseLane(int lane, int time, int currentRow) {
        if (autoplay)
            return;
        pressed[lane] = false;
        if (holdRows[lane] >= 0 && rows[holdRows[lane]].getNotes()[lane] == NoteType.TAP_HOLD_START) {
            ChartRow head = rows[holdRows[lane]];
            int tailTime = rows[Math.max(head.getHoldEnds()[lane], holdRows[lane])].getTime();
            endHold(lane, time, time >= tailTime - getScroller(lane).getHoldWindow());
        }
    }

    /** A tap chord of one player is judged once, when its last tap is pressed. */
    private void hit(int lane, int r, int time) {
        ChartRow row = rows[r];
        int player = lane / lanesPerPlayer;
        int offset = time - row.getTime();
        row.getHitOffsets()[lane] = offset;
        row.getSamples()[lane] = offset;
        row.getSampleTimes()[lane] = time;
        if (row.getNotes()[lane] == NoteType.TAP_NOTE) {
            for (int c = player * lanesPerPlayer; c < (player + 1) * lanesPerPlayer; c++) {
                if (row.getNotes()[c] == NoteType.TAP_NOTE && row.getHitOffsets()[c] == null)
                    return;
            }
            judgeTaps(row, player, getScroller(lane).judge(offset, row, lane), offset);
        } else {
            row.getObjects()[lane] = getScroller(lane).judge(offset, row, lane);
            row.getHolding()[lane] = true;
            holdRows[lane] = r;
            lastTaps[lane] = time;
        }
        activeRows[player] = Math.max(activeRows[player], r);
    }

    /** A missed hold or roll head also loses its hold. */
    private void miss(int lane, int r, int offset) {
        ChartRow row = rows[r];
        int player = lane / lanesPerPlayer;
        NoteObject result = getScroller(lane).judge(offset, row, lane);
        if (row.getNotes()[lane] == NoteType.TAP_NOTE) {
            judgeTaps(row, player, result, offset);
        } else {
            row.getObjects()[lane] = result;
            row.getHitOffsets()[lane] = offset;
            row.getDropped()[lane] = true;
            rows[Math.max(row.getHoldEnds()[lane], r)].getObjects()[lane] = getScroller(lane).createResult(Integer.MAX_VALUE);
        }
        activeRows[player] = Math.max(activeRows[player], r);
    }

    private void judgeTaps(ChartRow row, int player, NoteObject result, int offset) {
        for (int c = player * lanesPerPlayer; c < (player + 1) * lanesPerPlayer; c++) {
            if (row.getNotes()[c] == NoteType.TAP_NOTE) {
                row.getObjects()[c] = result;
                if (row.getHitOffsets()[c] == null)
                    row.getHitOffsets()[c] = offset;
            }
        }
    }

    /** The hold result (OK or NG) shows at the tail. */
    private void endHold(int lane, int time, boolean completed) {
        ChartRow head = rows[holdRows[lane]];
        head.getHolding()[lane] = false;
        head.getCompleted()[lane] = completed;
        head.getDropped()[lane] = !completed;
        head.getHoldDurations()[lane] = time - head.getTime();
        head.getReleaseBeats()[lane] = beatAt(time);
        rows[Math.max(head.getHoldEnds()[lane], holdRows[lane])].getObjects()[lane] = getScroller(lane).createResult(completed ? 0 : Integer.MAX_VALUE);
        holdRows[lane] = -1;
    }

    @Override
    public void dispose() {
    }
}
