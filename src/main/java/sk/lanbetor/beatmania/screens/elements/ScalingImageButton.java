/*
 * Makes the button's image grow toward 1.07 while checked and shrink back to 1.00 otherwise, by
 * 0.01 per drawn frame, multiplied by the style's pressedScale while held. Constructors build a
 * ScalingImageButtonStyle from a skin or from drawables. setStyle accepts only that type and
 * caches it in style, which draw reads. The preferred size follows the image's drawn size, and
 * layout re-centres the image origin so the scaling stays centred.
 */
package sk.lanbetor.beatmania.screens.elements;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Scaling;

public class ScalingImageButton extends ImageButton {

    public static class ScalingImageButtonStyle extends ImageButton.ImageButtonStyle {
        public float pressedScale = 0.95f;
        public float checkedScale = 1.05f;

        public ScalingImageButtonStyle() {
        }

        public ScalingImageButtonStyle(Button.ButtonStyle style) {
            super(style);
            // The button's up background is reused as the picture.
            this.imageUp = style.up;
        }

        public ScalingImageButtonStyle(ImageButton.ImageButtonStyle style) {
            super(style);
        }

        public ScalingImageButtonStyle(Drawable up, Drawable down, Drawable checked,
                                       Drawable imageUp, Drawable imageDown,
                                       Drawable imageChecked, float pressedScale, float checkedScale) {
            super(up, down, checked, imageUp, imageDown, imageChecked);
            this.pressedScale = pressedScale;
            this.checkedScale = checkedScale;
        }

        public ScalingImageButtonStyle(ScalingImageButtonStyle style) {
            super(style);
            this.pressedScale = style.pressedScale;
            this.checkedScale = style.checkedScale;
        }
    }

    public ScalingImageButton(Skin skin) {
        this(skin.get(ScalingImageButtonStyle.class));
    }

    public ScalingImageButton(Skin skin, String styleName) {
        // The skin's default scaling style is copied. The named style's up background then becomes
        // the picture, stretched to fill the width with its aspect ratio kept.
        super(new ScalingImageButtonStyle(skin.get(ScalingImageButtonStyle.class)));
        Button.ButtonStyle btnStyle = new Button.ButtonStyle(skin.get(styleName, Button.ButtonStyle.class));
        this.getStyle().imageUp = btnStyle.up;
        this.getImage().setScaling(Scaling.fillX);
    }

    public ScalingImageButton(Drawable imageUp, Drawable imageDown, Drawable imageChecked) {
        // No backgrounds; held scale 0.9, checked scale 1.1.
        this(new ScalingImageButtonStyle(null, null, null, imageUp, imageDown, imageChecked, 0.9f, 1.1f));
    }

    public ScalingImageButton(Drawable imageUp, Drawable imageDown) {
        this(new ScalingImageButtonStyle(null, null, null, imageUp, imageDown, null, 0.9f, 1.1f));
    }

    public ScalingImageButton(Skin skin, Drawable imageUp) {
        super(new ScalingImageButtonStyle(skin.get(ScalingImageButtonStyle.class)));
        this.getStyle().imageUp = imageUp;
        this.getImage().setScaling(Scaling.fillX);
        // Size comes from getPrefWidth and getPrefHeight below, so it follows the image's size.
        this.setWidth(getPrefWidth());
        this.setHeight(getPrefHeight());
    }

    public ScalingImageButton(ScalingImageButtonStyle style) {
        super(style);
    }

    private void setImageOrigin() {
        if (getImage() != null)
            getImage().setOrigin(getImage().getWidth() / 2.f, getImage().getHeight() / 2.f);
    }
    private float isOverScale = 1.0f;

    @Override
    public void draw(Batch batch, float parentAlpha) {
        if (isChecked()) {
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
            // Held while fully grown, e.g. 1.07 × 0.9 from the drawable constructors gives 0.963.
            getImage().setScale(
                    isOverScale * (isPressed() ? style.pressedScale : 1.0f)
            );
        }

        super.draw(batch, parentAlpha);
    }

    @Override
    public float getPrefHeight () {
        // Preferred size is the image's laid-out drawn size, ignoring backgrounds and padding.
        // Before the image is laid out that size is zero, and the image's own preferred size stands in.
        if (getImage() != null) {
            return getImage().getImageHeight() > 0 ? getImage().getImageHeight() : getImage().getPrefHeight();
        }
        return super.getPrefHeight();
    }

    @Override
    public float getPrefWidth () {
        if (getImage() != null) {
            return getImage().getImageWidth() > 0 ? getImage().getImageWidth() : getImage().getPrefWidth();
        }
        return super.getPrefWidth();
    }

    /**
     * Set by setStyle, which the base constructors already call. Having no initializer, the field
     * keeps that value once this class's own initializers run.
     */
    private ScalingImageButtonStyle style;

    @Override
    public void layout() {
        super.layout();
        // Re-centred after every layout so the image scales about its middle.
        setImageOrigin();
    }

    @Override
    public void setStyle(Button.ButtonStyle style) {
        // Rejecting other styles ensures style holds a ScalingImageButtonStyle whenever draw reads
        // pressedScale.
        if (!(style instanceof ScalingImageButtonStyle)) throw new IllegalArgumentException("style must be an ScalingImageButtonStyle.");
        super.setStyle(style);
        this.style = (ScalingImageButtonStyle)style;
    }
}
