/*
 * Holds a chart's rows and, when built, counts its taps from them. The rows array is kept by
 * reference and returned as is by getRows.
 */
package app.chart2;

public class Chart {
    private ChartRow[] rows;
    private int tapCount = 0;

    public Chart(ChartRow[] rows) {
        this.rows = rows;

        // Each non-blank row is scanned left to right and the scan stops at its first NO_NOTE.
        // Plain taps add one per row however many there are, while each hold start or bonus adds
        // one, so [TAP_NOTE, TAP_NOTE, TAP_HOLD_START, NO_NOTE] adds 2.
        for (int i = 0; i < rows.length; i++) {
            ChartRow row = rows[i];
            if(!row.isBlank()) {
                boolean first = false;
                for (int j = 0; j < row.getNotes().length; j++) {
                    NoteType note = row.getNotes()[j];
                    if (note == NoteType.NO_NOTE) break;
                    else if (note == NoteType.TAP_NOTE) {
                        if (!first) {
                            first = true;
                            tapCount++;
                        }
                    }
                    else if (note == NoteType.TAP_HOLD_START || note == NoteType.TAP_NOTE_BONUS) {
                        tapCount++;
                    }
                }
            }
        }
    }

    public ChartRow[] getRows() {
        return rows;
    }
}
