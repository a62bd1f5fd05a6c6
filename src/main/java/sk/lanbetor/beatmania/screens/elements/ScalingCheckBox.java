/*
 * Makes the check box's image swell toward 1.07 times its size while hovered, by 0.01 per drawn
 * frame, and shrink back to 1.00 otherwise, taking about seven frames each way. Pressing
 * multiplies the current size by 0.9. layout re-centres the image origin so the scaling stays
 * about its middle.
 */
package sk.lanbetor.beatmania.screens.elements;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.ui.CheckBox;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;

public class ScalingCheckBox extends CheckBox {

    private float isOverScale = 1.0f;

    public ScalingCheckBox(final String text, final CheckBoxStyle style) {
        super(text, style);
    }

    public ScalingCheckBox(final String text, final Skin skin) {
        super(text, skin);
    }

    public ScalingCheckBox(final String text, final Skin skin, final String styleName) {
        super(text, skin, styleName);
    }

    private void setImageOrigin() {
        if (getImage() != null)
            getImage().setOrigin(getImage().getWidth() / 2.f, getImage().getHeight() / 2.f);
    }

    @Override
    public void draw(final Batch batch, final float parentAlpha) {
        if (isOver()) {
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

        if (getImage() != null) {
            // Held while fully grown gives 1.07 × 0.9 = 0.963, still smaller than at rest.
            getImage().setScale(isOverScale * (isPressed() ? 0.9f : 1.0f));
        }

        super.draw(batch, parentAlpha);
    }

    @Override
    public void layout() {
        super.layout();
        setImageOrigin();
    }
}
