/*
 * Shows the named skin style's up and down backgrounds as the button's picture and animates that
 * picture's scale. The constructor moves those backgrounds into the image slots and clears the
 * backgrounds. draw then eases the image's scale toward checkedScale while checked and toward
 * uncheckedScale otherwise, and shrinks it further by the style's pressedScale while held. layout
 * keeps the image origin centred so the scaling happens about the middle.
 */
package sk.lanbetor.beatmania.screens.elements;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;

public class ScalingButton extends ImageButton {
    /**
     * Current animated scale. Each draw moves it one scalingSpeed step toward the target and snaps
     * it there once reached, so for a single frame it can overshoot by less than one step.
     */
    private float isOverScale = 1.0f;
    private float checkedScale = 1.07f;
    private float uncheckedScale = 1.00f;
    /**
     * Step per drawn frame. Setting either scale recomputes it as a tenth of their gap, so the
     * change spans about ten frames: 1.00 to 1.07 gives 0.007.
     */
    private float scalingSpeed = 0.01f;
    private Color checkedColor = Color.WHITE;
    private Color uncheckedColor = Color.WHITE;

    public static class ScalingButtonStyle extends ImageButton.ImageButtonStyle {
        public float pressedScale = 0.95f;
        public float checkedScale = 1.05f;

        public ScalingButtonStyle () {
        }

        public ScalingButtonStyle (Button.ButtonStyle style) {
            super(style);
        }

        public ScalingButtonStyle (ScalingButtonStyle style) {
            super(style);
            this.pressedScale = style.pressedScale;
            this.checkedScale = style.checkedScale;
        }
    }

    public ScalingButton(Skin skin, String styleName) {
        // The skin's style is wrapped in a fresh ScalingButtonStyle, so editing the style below
        // leaves the skin's shared entry as it was.
        super(new ScalingButtonStyle(skin.get(styleName, Button.ButtonStyle.class)));
        this.setName(styleName);
        getStyle().imageUp = getStyle().up;
        getStyle().imageDown = getStyle().down;

        // Clearing the backgrounds keeps each picture from being drawn twice, once as background
        // and once as the image.
        getStyle().up = null;
        getStyle().down = null;
        getStyle().checked = null;

        ((ScalingButtonStyle) getStyle()).checkedScale = 1.0f;
    }

    private void setImageOrigin() {
        if (getImage() != null)
            getImage().setOrigin(getImage().getWidth() / 2.f, getImage().getHeight() / 2.f);
    }

    private void setScalingSpeed() {
        scalingSpeed = (checkedScale - uncheckedScale) / 10.f;
    }

    private void updateImageMy() {
        boolean isPressed = isPressed();
        Drawable drawable = null;
        // Picks the picture by priority: disabled, pressed, checked (its hover variant when
        // hovered), hovered, then up. When none of these is set, the image keeps its current
        // drawable.
        if (isDisabled() && getStyle().imageDisabled != null)
            drawable = getStyle().imageDisabled;
        else if (isPressed && getStyle().imageDown != null)
            drawable = getStyle().imageDown;
        else if (isChecked() && getStyle().imageChecked != null)
            drawable = (getStyle().imageCheckedOver != null && isOver()) ? getStyle().imageCheckedOver : getStyle().imageChecked;
        else if (isOver() && getStyle().imageOver != null)
            drawable = getStyle().imageOver;
        else if (getStyle().imageUp != null) drawable = getStyle().imageUp;

        if (drawable != null)
            getImage().setDrawable(drawable);
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        if (isChecked()) {
            if (isOverScale < checkedScale)
                isOverScale += scalingSpeed;
            else
                isOverScale = checkedScale;
        } else {
            if (isOverScale > uncheckedScale)
                isOverScale -= scalingSpeed;
            else
                isOverScale = uncheckedScale;
        }

        if (getImage() != null) {
            // Pressing multiplies the animated scale, e.g. 1.07 times the default pressedScale
            // 0.95 gives about 1.017.
            getImage().setScale(
                    isOverScale * (isPressed() ? ((ScalingButtonStyle) getStyle()).pressedScale : 1.0f)
            );
        }

        super.draw(batch, parentAlpha);
    }

    @Override
    public float getPrefHeight () {
        // The backgrounds were cleared, so the preferred height is raised to at least the larger
        // minimum height of the up and down pictures.
        float prefHeight = super.getPrefHeight();
        if (getStyle().imageUp != null) prefHeight = Math.max(prefHeight, getStyle().imageUp.getMinHeight());
        if (getStyle().imageDown != null) prefHeight = Math.max(prefHeight, getStyle().imageDown.getMinHeight());
        return prefHeight;
    }

    @Override
    public float getPrefWidth () {
        float prefWidth = super.getPrefWidth();
        if (getStyle().imageUp != null) prefWidth = Math.max(prefWidth, getStyle().imageUp.getMinWidth());
        if (getStyle().imageDown != null) prefWidth = Math.max(prefWidth, getStyle().imageDown.getMinWidth());
        return prefWidth;
    }

    @Override
    public Actor hit(float x, float y, boolean touchable) {
        // Every hit test that reaches this button clears its checked state, so the enlarged
        // checked scale eases back unless something checks it again.
        Actor hitActor = super.hit(x, y, touchable);
        this.setChecked(false);
        return hitActor;
    }

    @Override
    public void layout() {
        super.layout();
        // Re-centred after each layout, since layout can resize the image and the scale should
        // grow about its middle rather than its lower-left corner.
        setImageOrigin();
    }

    public void setCheckedColor(Color checkedColor) {
        this.checkedColor = checkedColor;
    }

    public void setCheckedScale(float checkedScale) {
        this.checkedScale = checkedScale;
        setScalingSpeed();
    }

    @Override
    public void setStyle(Button.ButtonStyle style) {
        if(super.getStyle() == null)
            super.setStyle(new ScalingButtonStyle(style));
        else {
            // An existing style object is kept and only its background and offset fields are
            // replaced, so its image drawables and pressedScale survive a restyle.
            ScalingButtonStyle newStyle = (ScalingButtonStyle) super.getStyle();
            newStyle.up = style.up;
            newStyle.down = style.down;
            newStyle.over = style.over;
            newStyle.checked = style.checked;
            newStyle.checkedOver = style.checkedOver;
            newStyle.disabled = style.disabled;
            newStyle.pressedOffsetX = style.pressedOffsetX;
            newStyle.pressedOffsetY = style.pressedOffsetY;
            newStyle.unpressedOffsetX = style.unpressedOffsetX;
            newStyle.unpressedOffsetY = style.unpressedOffsetY;
        }
        updateImageMy();
    }

    public void setUncheckedColor(Color uncheckedColor) {
        this.uncheckedColor = uncheckedColor;
    }

    public void setUncheckedScale(float uncheckedScale) {
        this.uncheckedScale = uncheckedScale;
        // The current scale jumps to the new resting value instead of easing toward it.
        this.isOverScale = uncheckedScale;
        setScalingSpeed();
    }
}
