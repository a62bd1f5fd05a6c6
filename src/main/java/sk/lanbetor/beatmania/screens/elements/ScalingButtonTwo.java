package sk.lanbetor.beatmania.screens.elements;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;

/**
 * The whole button eases up to 1.07 while hovered or checked, at 0.01 per draw. It is multiplied
 * by 0.9 while pressed.
 */
public class ScalingButtonTwo extends Button {

    private float isOverScale = 1.0f;

    public ScalingButtonTwo(Skin skin, String styleName) {
        super(skin, styleName);
        // A Table draws without its transform unless asked, and the scale needs the transform.
        setTransform(true);
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        if (isOver() || isChecked()) {
            if (isOverScale < 1.07f)
                isOverScale += 0.01f;
            else
                isOverScale = 1.07f;
        } else {
            if (isOverScale > 1.00f)
                isOverScale -= 0.01f;
            else
                isOverScale = 1.00f;
        }

        // It grows and shrinks about its centre.
        setOrigin(getWidth() / 2f, getHeight() / 2f);
        setScale(isOverScale * (isPressed() ? 0.9f : 1.0f));

        super.draw(batch, parentAlpha);
        // A second pass draws a faint highlight over the button. It is skipped when the batch is
        // mostly transparent.
        if (isOver() && batch.getColor().a > 0.5f) {
            // the batch returns its own color instance, so keep a copy to restore
            Color color = batch.getColor().cpy();
            batch.setBlendFunction(GL20.GL_SRC_COLOR, GL20.GL_ONE_MINUS_SRC_ALPHA);
            batch.setColor(1, 1, 1, 0.2f);
            super.draw(batch, 0.75f);
            batch.setColor(color);
            // This is the batch's standard blend, which later draws expect.
            batch.setBlendFunction(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
        }
    }
}
