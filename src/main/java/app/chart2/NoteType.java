/*
 * Turns the raw note kinds read from a simfile into the chart's own note kinds, each with fixed
 * traits: a lane and flags for tap, counted, head, hold end and hold body. fromRawNote does the
 * conversion, judging code such as Scroller reads the flags, and toSymbol gives each kind one
 * character for text dumps.
 */
package app.chart2;

/** Determines what to do with a note.  */
public enum NoteType {
    /**
     * Arguments run lane, tap, easing, counted, head, holdEnd, holdBody. Only TAP_NOTE is a tap,
     * counted is false for every constant, and head is set on TAP_NOTE and both hold starts.
     * TAP_HOLD_DRAW_MIDDLE is the one kind that is both hold end and hold body.
     */
    NO_NOTE(NoteLane.IGNORE, false, Easing.LINEAR, false, false, false, false),
    TAP_NOTE(NoteLane.TAP, true, Easing.LINEAR, false, true, false, false),
    TAP_HOLD_START(NoteLane.HOLD, false, Easing.LINEAR, false, true, false, true),
    TAP_HOLD_ROLL_START(NoteLane.HOLD, false, Easing.LINEAR, false, true, false, true),
    TAP_HOLD_END(NoteLane.HOLD, false, Easing.LINEAR, false, false, true, false),
    TAP_HOLD_DRAW_MIDDLE(NoteLane.HOLD, false, Easing.LINEAR, false, false, true, true),
    TAP_NOTE_BONUS(NoteLane.TAP, false, Easing.SLAM, false, false, false, false),
    TAP_NOTE_MINE(NoteLane.MINE, false, Easing.LINEAR, false, false, false, false),
    TAP_NOTE_FAKE(NoteLane.IGNORE, false, Easing.LINEAR, false, false, false, false),
    TAP_NOTE_LIFT(NoteLane.LIFT, false, Easing.LINEAR, false, false, false, false);

    public enum Easing {
        LINEAR,

        SLAM
    }

    /**
     * IGNORE covers both NO_NOTE and TAP_NOTE_FAKE, while TAP_NOTE_BONUS shares TAP with plain
     * taps.
     */
    public enum NoteLane {
        IGNORE,

        TAP,

        HOLD,

        LIFT,

        MINE
    }

    /**
     * The constructor overwrites these starting values for every constant, so each flag comes from
     * the argument list alone.
     */
    private boolean counted = false;
    private boolean head = true;

    private boolean tap = false;

    private boolean holdEnd = false;
    private boolean holdBody = false;

    private NoteLane lane;

    NoteType(NoteLane lane, boolean tap, Easing easing, boolean counted, boolean head, boolean holdEnd, boolean holdBody) {
        this.lane = lane;
        this.tap = tap;
        this.counted = counted;
        this.head = head;
        this.holdEnd = holdEnd;
        this.holdBody = holdBody;
    }

    /**
     * TAP_NOTE_SOUND and any raw kind not listed fall back to NO_NOTE. No raw kind maps to
     * TAP_HOLD_DRAW_MIDDLE; Song.filterHoldNotes produces it from hold ends.
     */
    public static NoteType fromRawNote(app.simfile.NoteType rawNote) {
        if (rawNote == app.simfile.NoteType.NO_NOTE || rawNote == app.simfile.NoteType.TAP_NOTE_SOUND) return NO_NOTE;
        else if (rawNote == app.simfile.NoteType.TAP_NOTE) return TAP_NOTE;
        else if (rawNote == app.simfile.NoteType.TAP_HOLD_START) return TAP_HOLD_START;
        else if (rawNote == app.simfile.NoteType.TAP_HOLD_END) return TAP_HOLD_END;
        else if (rawNote == app.simfile.NoteType.TAP_NOTE_BONUS) return TAP_NOTE_BONUS;
        else if (rawNote == app.simfile.NoteType.MINE_SHOCK) return TAP_NOTE_MINE;
        else if (rawNote == app.simfile.NoteType.FAKE) return TAP_NOTE_FAKE;
        else if (rawNote == app.simfile.NoteType.LIFT) return TAP_NOTE_LIFT;
        else if (rawNote == app.simfile.NoteType.ROLL_BEGIN) return TAP_HOLD_ROLL_START;

        else return NO_NOTE;
    }

    public boolean endsHold() { return holdEnd; }

    public boolean isHoldBody() { return holdBody; }

    /**
     * NO_NOTE gives a space, so empty columns keep their width in the dumps.
     */
    public String toSymbol(int col) {
        if (this == TAP_NOTE) return "A";
        else if (this == TAP_HOLD_START) return "-";
        else if (this == TAP_HOLD_ROLL_START) return "~";
        else if (this == TAP_HOLD_DRAW_MIDDLE) return ":";
        else if (this == TAP_HOLD_END) return "V";
        else if (this == TAP_NOTE_BONUS) return "$";
        else if (this == TAP_NOTE_MINE) return "*";
        else if (this == TAP_NOTE_FAKE) return "F";
        else if (this == TAP_NOTE_LIFT) return "L";
        else return " ";
    }

    public NoteLane getLane() { return lane; }

    public boolean isTap() { return tap; }

    public boolean isCounted() { return counted; }

    /**
     * Scroller.isLateHit judges lateness only for kinds with a head, so hold ends, hold middles,
     * bonuses, mines, fakes and lifts are never late hits there.
     */
    public boolean hasHead() { return head; }
}
