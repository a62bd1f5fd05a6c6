/*
 * Tracks which pointer holds a lane's touch box. A direct touch anywhere inside the box takes it,
 * while a drag coming in from a neighbouring lane takes it only near the box's side edges. Release
 * frees the box only for the pointer that holds it.
 */
package app.notes;

import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;

import aurelienribon.tweenengine.TweenManager;

/**
 * The touch box of one lane, centred on its receptor and reaching depth further down. A key or a
 * touch pointer holds it; keys use their lane as pointer.
 */
public class NoteActor {
    private final Vector2 position;
    private final Rectangle bounds;
    /** How far into the box a pointer sliding in from a neighbour presses it; 0 never. */
    private final float swipe;
    private final float scale;
    private Integer pointer = null;

    public NoteActor(TweenManager registry, Vector2 position, float width, float height, float swipe, float depth, float scale) {
        this.position = position;
        // The box reaches depth further below the receptor. For example, width 100, height 80 and
        // depth 40 at (200, 300) give x 150, y 220, width 100 and height 120.
        this.bounds = new Rectangle(position.x - width / 2, position.y - height / 2 - depth, width, height + depth);
        this.swipe = swipe;
        this.scale = scale;
    }

    public void press(int time, int pointer) {
        // A new press overwrites any holder, so the last pointer to arrive owns the box.
        this.pointer = pointer;
    }

    /** Lets go when the given pointer holds the box. */
    public boolean release(int time, int pointer) {
        // After the null check the Integer is unboxed, so the two pointers compare by value.
        if (this.pointer == null || this.pointer != pointer)
            return false;
        this.pointer = null;
        return true;
    }

    public boolean containsTouch(float x, float y, int time, int pointer) {
        if (!bounds.contains(x, y))
            return false;
        press(time, pointer);
        return true;
    }

    public boolean tryDragInto(float x, float y, int time, int pointer) {
        // The distance to the nearer side edge must be below swipe. With swipe 20 on a box from x
        // 150 to 250, x 165 is accepted (distance 15) but x 200 is not (distance 50).
        if (!bounds.contains(x, y) || Math.min(x - bounds.x, bounds.x + bounds.width - x) >= swipe)
            return false;
        press(time, pointer);
        return true;
    }

    public Integer getPointer() {
        return pointer;
    }

    public Rectangle getBounds() {
        return bounds;
    }

    public boolean isHeld() {
        return pointer != null;
    }

    public Vector2 getPosition() {
        return position;
    }

    public float getScale() {
        return scale;
    }
}
