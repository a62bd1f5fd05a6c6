package game.render;

import com.badlogic.gdx.graphics.g2d.Sprite;

/**
 * A note sprite whose scale is baked into its size (the renderer sets its own scale on every
 * draw), with its origin at the centre moved by the offsets, given in the source's pixels.
 */
public class NoteSprite extends Sprite {

    public NoteSprite(Sprite sprite, float scale, int xOffset) {
        this(sprite, scale, xOffset, 0);
    }

    public NoteSprite(Sprite sprite, float scale, int xOffset, float yOffset) {
        super(sprite);
        setSize(sprite.getWidth() * scale, sprite.getHeight() * scale);
        setOrigin((sprite.getWidth() / 2 + xOffset) * scale, (sprite.getHeight() / 2 + yOffset) * scale);
    }
}
