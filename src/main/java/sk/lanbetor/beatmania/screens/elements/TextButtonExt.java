/*
 * Makes a text button whose skin style also carries padding, applied by the skin constructors, and
 * which refuses to become checked through setChecked. mark is the way to set or clear the checked
 * state.
 */
package sk.lanbetor.beatmania.screens.elements;

import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;

public class TextButtonExt extends TextButton {

    public static class TextButtonStyleExt extends TextButton.TextButtonStyle {
        public float padLeft = 0;
        public float padRight = 0;
        public float padTop = 0;
        public float padBottom = 0;
    }

    public TextButtonExt(String text, TextButton.TextButtonStyle style) {
        super(text, style);
    }

    public TextButtonExt(String text, Skin skin) {
        this(text, skin.get(TextButtonStyleExt.class));
        setSkin(skin);

        // pad takes top, left, bottom and right, in that order.
        pad(this.getStyle().padTop, this.getStyle().padLeft, this.getStyle().padBottom, this.getStyle().padRight);
    }

    public TextButtonExt(String text, Skin skin, String styleName) {
        this(text, skin.get(styleName, TextButtonStyleExt.class));
        setSkin(skin);

        pad(this.getStyle().padTop, this.getStyle().padLeft, this.getStyle().padBottom, this.getStyle().padRight);
    }

    @Override
    public TextButtonExt.TextButtonStyleExt getStyle() {
        return (TextButtonExt.TextButtonStyleExt)super.getStyle();
    }

    public void mark(boolean select) {
        // Calls the base setter directly, passing by the override below that always clears.
        super.setChecked(select);
    }

    @Override
    public void setChecked(boolean checked) {
        // do not allow to be checked
        super.setChecked(false);
    }

}
