/*
 * Checks the per-row note filters of SettingsEngine's Turn, Freeze, Mines and Cut enums. Each
 * apply takes one row of NoteType lanes and returns the filtered row, which assertArrayEquals
 * compares lane by lane. Every OFF value must give the row back unchanged.
 */
package app.assets;

import static org.junit.Assert.assertArrayEquals;

import static app.chart2.NoteType.NO_NOTE;
import static app.chart2.NoteType.TAP_HOLD_END;
import static app.chart2.NoteType.TAP_HOLD_ROLL_START;
import static app.chart2.NoteType.TAP_HOLD_START;
import static app.chart2.NoteType.TAP_NOTE;
import static app.chart2.NoteType.TAP_NOTE_MINE;

import org.junit.Test;

import app.chart2.NoteType;

public class RowFilterTest {

    /**
     * Varargs hand back the array itself, so each call makes a fresh row for an expected or an
     * input value.
     */
    private static NoteType[] row(NoteType... notes) {
        return notes;
    }

    @Test
    public void turnPermutesEachGroupOfFourLanes() {
        // Eight lanes in two groups of four: under LEFT the tap in lane 0 moves to lane 1 and the
        // mine in lane 7 moves to lane 6, so each group is permuted on its own.
        NoteType[] lanes = row(TAP_NOTE, NO_NOTE, NO_NOTE, NO_NOTE, NO_NOTE, NO_NOTE, NO_NOTE, TAP_NOTE_MINE);
        // a left arrow turned a quarter left points down; a right arrow points up
        assertArrayEquals(row(NO_NOTE, TAP_NOTE, NO_NOTE, NO_NOTE, NO_NOTE, NO_NOTE, TAP_NOTE_MINE, NO_NOTE),
                SettingsEngine.Turn.LEFT.apply(lanes));
        assertArrayEquals(lanes, SettingsEngine.Turn.OFF.apply(lanes));
    }

    @Test
    public void freezeTurnsHoldsIntoTaps() {
        // Hold starts and roll starts both become taps, while the hold end becomes an empty lane,
        // so no tail is left without its head.
        assertArrayEquals(row(TAP_NOTE, TAP_NOTE, NO_NOTE, TAP_NOTE),
                SettingsEngine.Freeze.TAPS.apply(row(TAP_HOLD_START, TAP_HOLD_ROLL_START, TAP_HOLD_END, TAP_NOTE)));
        assertArrayEquals(row(TAP_HOLD_START, TAP_HOLD_END, NO_NOTE, NO_NOTE),
                SettingsEngine.Freeze.OFF.apply(row(TAP_HOLD_START, TAP_HOLD_END, NO_NOTE, NO_NOTE)));
    }

    @Test
    public void minesFilterRemovesMines() {
        // The mine in lane 0 becomes an empty lane and the tap beside it stays.
        assertArrayEquals(row(NO_NOTE, TAP_NOTE, NO_NOTE, NO_NOTE),
                SettingsEngine.Mines.NO_MINES.apply(row(TAP_NOTE_MINE, TAP_NOTE, NO_NOTE, NO_NOTE)));
        assertArrayEquals(row(TAP_NOTE_MINE, TAP_NOTE, NO_NOTE, NO_NOTE),
                SettingsEngine.Mines.OFF.apply(row(TAP_NOTE_MINE, TAP_NOTE, NO_NOTE, NO_NOTE)));
    }

    @Test
    public void cutLeavesOneArrowPerJump() {
        // The row's taps sit in lanes 0, 2, 3 and 6, and only lanes 0 and 6 remain: the first tap
        // of each group of four is kept.
        assertArrayEquals(row(TAP_NOTE, NO_NOTE, NO_NOTE, NO_NOTE, NO_NOTE, NO_NOTE, TAP_NOTE, NO_NOTE),
                SettingsEngine.Cut.JUMPS.apply(row(TAP_NOTE, NO_NOTE, TAP_NOTE, TAP_NOTE, NO_NOTE, NO_NOTE, TAP_NOTE, NO_NOTE)));
        assertArrayEquals(row(TAP_NOTE, TAP_NOTE, NO_NOTE, NO_NOTE),
                SettingsEngine.Cut.OFF.apply(row(TAP_NOTE, TAP_NOTE, NO_NOTE, NO_NOTE)));
    }
}
