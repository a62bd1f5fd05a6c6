/*
 * Holds a mutable x/y screen offset with an integer index, exposed through plain getters and
 * setters with no checks on any value.
 */
package app.lane;

public class ScreenOffset {

    private float offsetX;
    private float offsetY;

    private int index;

    public int getIndex() {
        return index;
    }

    public float getOffsetY() {
        return offsetY;
    }

    public float getOffsetX() {
        return offsetX;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setOffsetY(float offsetY) {
        this.offsetY = offsetY;
    }

    public void setOffsetX(float offsetX) {
        this.offsetX = offsetX;
    }
}
