/*
 * Stores one chart row in three groups. The per-lane notes, time, tempo and lane count are fixed
 * at construction. Beat, quantization, label, background-change index and beat-line flag are set
 * later, while the chart is prepared. Per-lane play-state arrays are filled through the getters
 * during play. Every per-lane array has the notes array's length, and the getters return the
 * arrays themselves, so callers read and write the row's state in place.
 */
package app.chart2;

import app.assets.Disposer;

/**
 * One timed row of a chart. Its chart data: a note per lane (NO_NOTE where there is none), the
 * beat, the time in microseconds, the tempo, the rows where its holds start and end (-1 for
 * none), the quantization and the background change it starts (-1 for none). Its play state, one
 * entry per lane, is filled in while the chart is played.
 */
public class ChartRow {
    private final NoteType[] notes;
    private final int time;
    private final float bpm;
    /**
     * The lanes of one player; getUnits counts taps only in the first this many lanes.
     */
    private final int lanesPerPlayer;
    private float beat;
    private int quantization;
    private String label;
    /**
     * Stays -1 until markStop gives the row an index.
     */
    private int position = -1;
    private boolean beatLine = false;
    private final int[] holdStarts;
    private final int[] holdEnds;

    private final NoteObject[] objects;
    private final Integer[] hitOffsets;
    private final boolean[] holding;
    private final boolean[] dropped;
    private final boolean[] completed;
    private final Float[] releaseBeats;
    private final int[] holdDurations;
    private final Integer[] samples;
    private final Integer[] sampleTimes;

    public ChartRow(float seconds, NoteType[] notes, float bpm, int lanesPerPlayer) {
        // The null-to-NO_NOTE replacement writes into the caller's array, which the row then keeps
        // as its notes, so later code never meets a null note.
        for (int i = 0; i < notes.length; i++) {
            if (notes[i] == null) {
                notes[i] = NoteType.NO_NOTE;
            }
        }
        this.notes = notes;
        // Seconds become whole microseconds, so 1.5 s is 1,500,000. Math.round saturates, so any
        // time past about 2147.48 s reads Integer.MAX_VALUE.
        this.time = Math.round(seconds * 1000000f);
        this.bpm = bpm;
        this.lanesPerPlayer = lanesPerPlayer;
        holdStarts = Disposer.newIntArray(notes.length, -1);
        holdEnds = Disposer.newIntArray(notes.length, -1);
        // The play-state arrays start empty: object and boxed entries are null, flags are false
        // and hold durations are 0.
        objects = new NoteObject[notes.length];
        hitOffsets = new Integer[notes.length];
        holding = new boolean[notes.length];
        dropped = new boolean[notes.length];
        completed = new boolean[notes.length];
        releaseBeats = new Float[notes.length];
        holdDurations = new int[notes.length];
        samples = new Integer[notes.length];
        sampleTimes = new Integer[notes.length];
    }

    public NoteType[] getNotes() {
        return notes;
    }

    public float getBeat() {
        return beat;
    }

    public void setBeat(float beat) {
        this.beat = beat;
    }

    /** The time of the row in microseconds. */
    public int getTime() {
        return time;
    }

    public float getBpm() {
        return bpm;
    }

    public int[] getHoldStarts() {
        return holdStarts;
    }

    public int[] getHoldEnds() {
        return holdEnds;
    }

    public int getQuantization() {
        return quantization;
    }

    public void setQuantization(int quantization) {
        this.quantization = quantization;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    /** Marks the row as the start of the background change with the given index. */
    public void markStop(int index) {
        this.position = index;
    }

    public int getPosition() {
        return position;
    }

    /** True when no lane holds a note. */
    public boolean isBlank() {
        // A row with no lanes at all also counts as blank.
        for (NoteType note : notes) {
            if (note != NoteType.NO_NOTE) {
                return false;
            }
        }
        return true;
    }

    /** The number of taps in one player's lanes. */
    public int getUnits() {
        int units = 0;
        // In a split row of eight notes with lanesPerPlayer 4, only lanes 0–3 count; the
        // notes.length bound guards a row shorter than one player's lanes.
        for (int i = 0; i < lanesPerPlayer && i < notes.length; i++) {
            if (notes[i].isTap()) {
                units++;
            }
        }
        return units;
    }

    /** Makes the row a beat line, one that background effects follow. */
    public void normalize() {
        beatLine = true;
    }

    public boolean isBeatLine() {
        return beatLine;
    }

    /** True when the row starts a measure of four beats. */
    public boolean isMeasureLine() {
        // Uses the float remainder, so beat 8.0 is a measure line and 4.5 is not; a beat that only
        // rounds near a multiple of four fails the test.
        return beat % 4 == 0;
    }

    public NoteObject[] getObjects() {
        return objects;
    }

    /** The offset of the hit in each lane from the row's time, null while not hit. */
    public Integer[] getHitOffsets() {
        return hitOffsets;
    }

    public boolean[] getHolding() {
        return holding;
    }

    public boolean[] getDropped() {
        return dropped;
    }

    public boolean[] getCompleted() {
        return completed;
    }

    public Float[] getReleaseBeats() {
        return releaseBeats;
    }

    public int[] getHoldDurations() {
        return holdDurations;
    }

    public Integer[] getSamples() {
        return samples;
    }

    public Integer[] getSampleTimes() {
        return sampleTimes;
    }

    /** True when some lane holds a sample. */
    public boolean hasSamples() {
        // Any non-null lane entry counts, whatever its value.
        for (Integer sample : samples) {
            if (sample != null) {
                return true;
            }
        }
        return false;
    }
}
