/*
 * Pairs a beat position, stored as a float, with a string value in a plain mutable holder whose
 * constructor assigns both fields through the setters.
 */
package app.simfile;

public class TimedValue
{
    private float beat;
    private String value;
    public TimedValue(float beat, String value){
        this.setBeat(beat);
        this.setValue(value);
    }

    public float getBeat() {
        return beat;
    }

    public String getValue() {
        return value;
    }

    public void setBeat(float beat) {
        this.beat = beat;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
