/*
 * Shows a download button for a song that is not downloaded yet. The song's banner is the button
 * image, a download icon sits on the right, and a bottom-right label shows the percent done. The
 * constructor copies the skin's "flat" style and puts the banner on that copy. act polls the
 * song's progress twice a second to toggle the icon and label. draw picks the image and font
 * colour from the button state each frame.
 */
package sk.lanbetor.beatmania.screens.elements;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageTextButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;

import app.songlist.entry.NotDownloadedSong;

public class DlLevelButton extends Button 
{
	private ImageTextButton.ImageTextButtonStyle style;
	/**
	 * Seconds since the last progress poll, reset once it passes half a second.
	 */
	float lastUpdateSec = 0.f;

	private final Image image;
	private final Label label;
	
	private NotDownloadedSong level;
	
	private Image downloadImage;

	/** Creates a button for a song that is not downloaded yet, showing its banner and the download progress. */
	public DlLevelButton(Skin skin, NotDownloadedSong level) 
	{
		// Own copy of the skin's style, since the banner is set on it below.
		super(new ImageTextButton.ImageTextButtonStyle(skin.get("flat", ImageTextButton.ImageTextButtonStyle.class)));
		
		defaults().space(3.0f);
		
		// Up and down share the banner, so pressing the button does not swap the image away from
		// it.
		getStyle().imageUp = new TextureRegionDrawable(new TextureRegion(level.getBanner()));
		getStyle().imageDown = getStyle().imageUp;

		image = new Image();
		Scaling preferredScaling = Scaling.none;
		image.setScaling(preferredScaling);
		image.setAlign(Align.left);
		
		// style is already set here because the Button super constructor calls the overridden
		// setStyle.
		label = new Label("", new Label.LabelStyle(style.font, style.fontColor));
		label.setAlignment(Align.right);
		label.setVisible(false);

		this.level = level;

		align(Align.left);
		pad(10.0f);
		
		downloadImage = new Image(skin, "downloadIcon");
		downloadImage.setScaling(preferredScaling);
		downloadImage.setAlign(Align.right);
			
		Stack iconStack = new Stack();
		iconStack.add(image);
		iconStack.add(label);
		iconStack.add(downloadImage);
		// Moves the progress label to the bottom-right corner of the stack, over the banner.
		label.setAlignment(Align.right | Align.bottom);
			
		add(iconStack).expand().fill().padRight(10.0f);

		// Sets the icon and label for the current progress right away, not half a second after the
		// first act.
		updateProgress();
		
		setWidth(getPrefWidth());
		setHeight(getPrefHeight());
	}

	private void updateImage () {
		boolean isPressed = isPressed();
		// State precedence is disabled, pressed, checked (checked-over when hovered), over, then
		// up, each used only if its drawable is set.
		if (isDisabled() && style.imageDisabled != null)
			image.setDrawable(style.imageDisabled);
		else if (isPressed && style.imageDown != null)
			image.setDrawable(style.imageDown);
		else if (isChecked() && style.imageChecked != null)
			image.setDrawable(
				(isOver() && style.imageCheckedOver != null) ? style.imageCheckedOver : style.imageChecked
			);
		else if (isOver() && style.imageOver != null)
			image.setDrawable(style.imageOver);
		else if (style.imageUp != null)
			image.setDrawable(style.imageUp);
	}

	private void updateProgress () {
		// Any progress of zero or more hides the download icon, which is never shown again. From 0
		// to 99 the label reads, for example, "42% done". At 100 and above, or when negative, the
		// label is hidden.
		int progress = level.getProgress();
		if (downloadImage.isVisible() && progress >= 0)
			downloadImage.setVisible(false);
		if (progress >= 0 && progress < 100) {
			if (!label.isVisible())
				label.setVisible(true);
			label.setText(progress + "% done");
		}
		else if (label.isVisible())
			label.setVisible(false);
	}

	@Override
	public void act (float delta) 
	{
		super.act(delta);
		
		lastUpdateSec += delta;
		// At 60 fps, with delta about 0.0167, the total first passes 0.5 after about 31 frames.
		if(lastUpdateSec > 0.5f)
		{
			lastUpdateSec = 0.f;
			
			updateProgress();
		}
	}

	public void draw (SpriteBatch batch, float parentAlpha) {
		updateImage();

		// Label
		Color fontColor;
		// Same state precedence as updateImage, applied to the style's font colours.
		if (isDisabled() && style.disabledFontColor != null)
			fontColor = style.disabledFontColor;
		else if (isPressed() && style.downFontColor != null)
			fontColor = style.downFontColor;
		else if (isChecked() && style.checkedFontColor != null)
			fontColor = (isOver() && style.checkedOverFontColor != null) ? style.checkedOverFontColor : style.checkedFontColor;
		else if (isOver() && style.overFontColor != null)
			fontColor = style.overFontColor;
		else
			fontColor = style.fontColor;
		
		// A null colour leaves the label's current colour unchanged.
		if (fontColor != null) 
			label.getStyle().fontColor = fontColor;

		super.draw(batch, parentAlpha);
	}

	@Override
	public ImageTextButton.ImageTextButtonStyle getStyle () {
		return style;
	}

	@Override
	public void setStyle (ButtonStyle style) {
		// Rejects any other ButtonStyle, since the image and font fields come only from
		// ImageTextButtonStyle.
		if (!(style instanceof ImageTextButton.ImageTextButtonStyle))
			throw new IllegalArgumentException("style must be a ImageTextButtonStyle.");
		super.setStyle(style);
		this.style = (ImageTextButton.ImageTextButtonStyle)style;
		// image and label are still null while the super constructor runs this method, so both
		// updates are skipped then.
		if (image != null) {
			updateImage();
		}
		if (label != null) {
			Label.LabelStyle textButtonStyle = label.getStyle();
			textButtonStyle.font = this.style.font;
			textButtonStyle.fontColor = this.style.fontColor;
			label.setStyle(textButtonStyle);
		}
	}
}
