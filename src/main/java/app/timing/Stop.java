package app.timing;

/**
 * A pause of the scrolling at a beat, in seconds.
 */
public class Stop {
    private final float beat;
    private final float duration;

    public Stop(float beat, float duration) {
        this.beat = beat;
        this.duration = duration;
    }

    public float getBeat() {
        return beat;
    }

    public float getDuration() {
        return duration;
    }
}
