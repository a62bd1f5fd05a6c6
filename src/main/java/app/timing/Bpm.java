package app.timing;

/**
 * A tempo that holds from a beat on.
 */
public class Bpm {
    private final float beat;
    private final float bpm;

    public Bpm(float beat, float bpm) {
        this.beat = beat;
        this.bpm = bpm;
    }

    public float getBeat() {
        return beat;
    }

    public float getBpm() {
        return bpm;
    }
}
