/*
 * Base for drawings attached to a judged note. Subclasses supply a rank, which picks the one drawn
 * per row, and a draw call, and they may override getSway to shift the drawing as time passes
 * after the hit.
 */
package app.chart2;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector2;

import app.screens.GameplayScreen;

/**
 * Something drawn at a judged note, such as a judgement sprite or label.
 */
public abstract class NoteObject {
    protected boolean enabled;

    /** The rank among the objects of a row: the highest one is drawn. */
    public abstract int getHeight();

    /** The drawing offset at the given time after the hit; none by default. */
    public Vector2 getSway(int time) {
        // Vector2.Zero is a shared constant, so callers must only read this result and never
        // change it.
        return Vector2.Zero;
    }

    public abstract void draw(GameplayScreen screen, SpriteBatch batch, float offset, float size, Integer inclineTime, int beatTime, int beatOffset, int beatLength);
}
