/*
 * Builds a settings screen: a scrollable column of text buttons, each reading one value from the
 * game's settings engine, cycling or toggling it on click, rewriting its label and showing a
 * description above the list. setup records the placed buttons in buttonList in visual order, so
 * handleAction can move a highlight through them and fire the highlighted one's click listeners.
 * Layered over the list, four arrow images and coloured tapbox rectangles preview the tapbox
 * layout, which layoutTapboxes repositions and animates. Leaving fades the list out, then returns
 * to the parent screen or, after a restart-only change, exits the app.
 */
package app.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.TextInputListener;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.EventListener;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.AlphaAction;
import com.badlogic.gdx.scenes.scene2d.actions.RunnableAction;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;

import java.util.ArrayList;
import java.util.Iterator;

import app.assets.BeatManiacGame;
import app.assets.GameAssetManager;
import app.assets.GraphicsQuality;
import app.assets.SettingsEngine;
import app.assets.SettingsEngine.InputAction;
import app.assets.LoadPolicy;
import app.chart2.ArrowMode;
import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenEquations;
import sk.lanbetor.beatmania.screens.elements.SquareActor;
import sk.lanbetor.beatmania.screens.elements.TextButtonExt;

/**
 * setup creates every widget and fills buttonList, and the other methods dereference the fields it
 * assigns, so they assume a setup call that returned true.
 */
public class OptionsScreen extends StageScreen{
	/**
	 * Kept so a new message can kill the tween still running on descriptionLabel before starting
	 * its own.
	 */
	private Tween messageTween;
	/**
	 * Started by layoutTapboxes for the arrow preview, the background image and the button table;
	 * each is killed before its field is reused, so only one preview cycle runs at a time.
	 */
	private Tween tableTween;
	private Tween menuTween;
	private Tween backgroundTween;
	
	/**
	 * Every button field below is assigned in setup, but only some are placed on screen and added
	 * to buttonList, depending on device type, ad state and delayMode.
	 */
	private TextButtonExt removeAdsButton;
	private TextButtonExt mp3DelayButton;
	private TextButtonExt mp3PickerButton;
	private TextButtonExt oggDelayButton;
	private TextButtonExt oggPickerButton;
	private TextButtonExt syncButton;

	private TextButtonExt speedButton;
	private TextButtonExt turnButton;
	private TextButtonExt freezeButton;
	private TextButtonExt minesButton;
	private TextButtonExt cutButton;
	private TextButtonExt cmodButton;
	private TextButtonExt hideButton;
	private TextButtonExt barDrainButton;
	private TextButtonExt effectButton;
	private TextButtonExt appearanceButton;
	private TextButtonExt arrowDirectionButton;
	private TextButtonExt tapboxPositionButton;
	private TextButtonExt vibrateButton;
	private TextButtonExt displayPpiButton;
	private TextButtonExt tabletScalingButton;
	private TextButtonExt customizeButton;
	private TextButtonExt tapboxLayoutButton;
	private TextButtonExt dimButton;
	private TextButtonExt backgroundsButton;
	private TextButtonExt landscapeButton;
	private TextButtonExt timingButton;
	private TextButtonExt maxHealthButton;
	private TextButtonExt buttonsButton;
	private TextButtonExt judgesButton;
	private TextButtonExt comboButton;
	private TextButtonExt jacketsButton;
	private TextButtonExt swipeButton;
	private TextButtonExt overlapButton;
	private TextButtonExt videoButton;
	private TextButtonExt scaleButton;
	private TextButtonExt gfxScaleButton;
	private TextButtonExt trainerButton, autoplayButton, customSkinButton;
	
	protected Label descriptionLabel;
	private Image backgroundImage;
	private Image danceMatImage;
	private TextButtonExt detailButton;
	private Table buttonTable;
	private ScrollPane scrollPane;
	private Table rootTable;
	/**
	 * Written by the remove-ads load callback and read in render, which clears it, shows a
	 * thank-you message and leaves the screen.
	 */
	private boolean adsRemoved = false;
	/**
	 * Set by clicks on custom skin, display PPI, tablet scaling, landscape, video and GFX scale;
	 * goBack then exits the app instead of returning to the parent screen. Nothing in this class
	 * clears it once set.
	 */
	private boolean needsRestart = false;
	/**
	 * Makes resize do its label refresh and fade-in once; fadeOutButtons clears it 0.1 s later
	 * through a stage action, so only resizes after that are processed again.
	 */
	private boolean resizeHandled = false;
	
	/**
	 * Index into buttonList of the highlighted entry; selectButton stores it only after clamping
	 * or wrapping, so it stays within the list.
	 */
	private Integer selectedIndex = 0;
	/**
	 * Navigation order for handleAction; setup adds each button in the same order its row goes
	 * into buttonTable, and buttons not placed on screen are never added.
	 */
	private ArrayList<Button> buttonList = new ArrayList<Button>();
	/**
	 * True from the start of a fadeOutThen fade until fadeOutButtons runs; while set, further
	 * fadeOutThen calls do nothing.
	 */
	private boolean animating = false;
	/**
	 * Chooses the delay rows in setup: null shows both the MP3 and Ogg rows, false only the MP3
	 * row, true only the Ogg row.
	 */
	private Boolean delayMode;
	private Table arrowTable;
	private Image[] arrowImages;
	private SquareActor[] tapboxActors;
	/**
	 * Passed to every tapbox-layout and direction call on the engine, so the layout read and
	 * written here uses this screen's mirroring.
	 */
	private boolean mirrored;
	
	/**
	 * Only stores delayMode and mirrored; all widgets are built later in setup.
	 */
	public OptionsScreen(BeatManiacGame game, BaseScreen parentScreen, Boolean delayMode, boolean jubeat, boolean mirrored) {
		super(game, parentScreen);
		this.delayMode = delayMode;
		this.mirrored = mirrored;
	}
	
	/**
	 * Width each of the four tapboxes may take: the arrow sprite width, unless four sprites side
	 * by side exceed the screen width, then a quarter of the width. Example: width 480 and a
	 * 128-wide sprite give 512 > 480, so 480 / 4 = 120; at width 720 the 128 is kept. The int cast
	 * drops fractions, so width 481 gives 120.25, returned as 120.
	 */
	private float computeTapboxSize() {
		return (int) (getGame().getPlatformHelper().getArrowSprite(0).getWidth() * 4 > width ? (width / 4f) : getGame().getPlatformHelper().getArrowSprite(0).getWidth());
	}

	/**
	 * Highlights one entry of buttonList and scrolls it into view. Other entries are unmarked
	 * using the raw index, so an out-of-range request unmarks every entry before the index is
	 * fixed. Expects a non-empty list. With 30 entries: -1 becomes 29 when wrapping and 0
	 * otherwise; 30 becomes 0 when wrapping and 29 otherwise.
	 */
	private void selectButton(int index, boolean wrapping) {
		for (int i = 0; i < buttonList.size(); i++) {
			if (index != i) {
				setButtonChecked(buttonList.get(i), false);
			}
		}
		
		if (index < 0) {
			index = wrapping ? buttonList.size() - 1 : 0;
		}
		
		if (index > buttonList.size() - 1) {
			index = !wrapping ? buttonList.size() - 1 : 0;
		}

		Button button = buttonList.get(index);
		if (!button.isChecked()) {
			setButtonChecked(button, true);
		}
		
		// Coordinates are turned into those of buttonTable, the pane's widget, since the delay rows
		// sit in an inner table, so the selected row is scrolled into view.
		Vector2 at = button.localToAscendantCoordinates(buttonTable, new Vector2());
		scrollPane.scrollTo(at.x, at.y, button.getWidth(), button.getHeight());
		// Saved after clamping or wrapping, so the next UP, DOWN, LEFT or RIGHT step starts from
		// the entry actually highlighted.
		selectedIndex = index;
	}

	/**
	 * Every highlight change in this screen goes through here: TextButtonExt entries use their own
	 * mark method, any other Button uses Button.setChecked.
	 */
	private void setButtonChecked(Button button, boolean checked) {
		if (button instanceof TextButtonExt) {
			((TextButtonExt) button).mark(checked);
		} else {
			button.setChecked(checked);
		}
	}

	/**
	 * Re-reads several engine values and rewrites the matching labels; called after changes that
	 * touch more than one label or come from outside a button's own listener, such as resize, the
	 * dance-mat toggle and tapbox layout changes. It also swaps in the current interface icon and
	 * re-tints the background from the dim percentage.
	 */
	private void refreshLabels() {
		danceMatImage.setDrawable(getGame().getPlatformHelper().getInterfaceIcon());
		speedButton.setText("Speed multiplier: " + getGame().getEngine().getSpeed() + "x");
		arrowDirectionButton.setText("Arrow direction: " + (getGame().getEngine().isFalling() ? "FALLING" : "RISING"));
		tapboxPositionButton.setText("Tapbox offset: " + getGame().getEngine().getTapboxOffset() + "x");
		// A null display PPI shows the screen DPI through %02.0f, so 160.0 prints "DEFAULT (160)"
		// and 96.4 prints "DEFAULT (96)"; a set value uses %03.0f, so 72 prints "072 PPI".
		displayPpiButton.setText("Display PPI: " + (getGame().getEngine().getDisplayPpi() == null ? ("DEFAULT (" + String.format("%02.0f", GameAssetManager.getScreenDpi()) + ")") : (String.format("%03.0f", getGame().getEngine().getDisplayPpi()) + " PPI")));
		tabletScalingButton.setText("Tablet scaling " + (getGame().getEngine().isTabletScaling() ? "ON" : "OFF"));
		dimButton.setText("Background dim: " + getGame().getEngine().getBackgroundDim() + "%");
		tapboxLayoutButton.setText("TapboxLayout: " + getGame().getEngine().getTapboxLayout(mirrored).getLabel());
		buttonsButton.setText("Buttons: " + (getGame().getEngine().areButtonsVisible() ? "VISIBLE" : "HIDDEN"));
		judgesButton.setText("Judges: " + (getGame().getEngine().isJudgesOnTop() ? "ON TOP" : "BEHIND"));
		comboButton.setText("Combo display: " + (getGame().getEngine().isComboShown() ? "KEEP SHOWN" : "FADE OUT"));
		// The dim percentage becomes a grey multiplier on the background: 40 gives colour (0.4,
		// 0.4, 0.4, 1), 0 gives black, and 100 leaves the texture colours as they are. Dividing by
		// 100f keeps the fraction.
		backgroundImage.setColor(getGame().getEngine().getBackgroundDim()/100f, getGame().getEngine().getBackgroundDim()/100f, getGame().getEngine().getBackgroundDim()/100f, 1f);
		
	}

	/**
	 * Most button listeners call this after changing a setting, so the latest click's description
	 * replaces any message still showing.
	 */
	private void showMessage(String message) {
		if (messageTween != null) {
			messageTween.kill();
		}
		// Every call resets the label to transparent and sets the new text. Any earlier
		// messageTween is passed to kill() before it is replaced.
		descriptionLabel.setColor(1, 1, 1, 0);
		descriptionLabel.setText(message);
		// Tween type 3 of the label goes to 1 over 0.5 s with easeOutQuad; repeatYoyo(1, 3) then
		// waits 3 s and plays it back once to its start, so the message does not stay up.
		messageTween = 
				Tween.to(descriptionLabel, 3, 0.5f).target(1).repeatYoyo(1, 3).ease(TweenEquations.easeOutQuad).start(getGame().getTweenManager());
		
	}
	
	/**
	 * Moves the preview to the current layout, then runs one preview cycle: the arrow table is
	 * made transparent and tweened (type 1) to 1, while the background image (type 3) and button
	 * table (type 5) are tweened to 0. All three last 1.5 s, hold 3 s and play back once. Called
	 * after any setting that moves, resizes or hides tapboxes.
	 */
	private void layoutTapboxes() {
		positionArrows();
		
		// Any earlier tween is passed to kill() before its field is overwritten, here and in the two
		// checks below.
		if (tableTween != null) {
			tableTween.kill();
		}

		if (menuTween != null) {
			menuTween.kill();
		}

		if (backgroundTween != null) {
			backgroundTween.kill();
		}

		// Hidden buttons preview at 0.3 on all four channels, so the arrow images turn both darker
		// and mostly transparent; visible buttons use 1, the sprite's own colours.
		float alpha = getGame().getEngine().areButtonsVisible() ? 1 : 0.3f;
		
		arrowTable.setColor(1, 1, 1, 0);
		for (int i = 0; i < arrowImages.length; i++) {
			arrowImages[i].setColor(alpha, alpha, alpha, alpha);
		}
		
		tableTween = 
				Tween.to(arrowTable, 1, 1.5f).target(1).repeatYoyo(1, 3).ease(TweenEquations.easeOutQuad).start(getGame().getTweenManager());

		backgroundTween = 
				Tween.to(backgroundImage, 3, 1.5f).target(0).repeatYoyo(1, 3).ease(TweenEquations.easeOutQuad).start(getGame().getTweenManager());

		menuTween = 
				Tween.to(buttonTable, 5, 1.5f).target(0).repeatYoyo(1, 3).ease(TweenEquations.easeOutQuad).start(getGame().getTweenManager());
	}
	
	/**
	 * Places the four arrow images and tapbox rectangles from the engine's current layout; each
	 * lane x from getArrowX is shifted by half the screen width. The vertical base is offset ×
	 * arrowSize, divided by 3 when width > height. Example: offset 1.5 with a 128 sprite gives 192
	 * in portrait and 64 in landscape.
	 */
	private void positionArrows() {
		float tapboxSize = computeTapboxSize();
		float arrowSize = getGame().getPlatformHelper().getArrowSprite(0).getWidth();
		float tapboxYOffset = getGame().getEngine().getTapboxOffset() * arrowSize / (width > height ? 3 : 1);
		// Arrow images sit half a sprite below the tapbox base: with a 128 sprite and base 192,
		// arrowYOffset is -64 + 192 = 128.
		float arrowYOffset = (-getGame().getPlatformHelper().getArrowSprite(0).getWidth() / 2f + tapboxYOffset);

		SettingsEngine.TapboxLayout tapboxLayout = getGame().getEngine().getTapboxLayout(mirrored);

		float[] xArray = new float[4];
		
		// All four lanes are asked with the same arguments except the lane index, using the
		// SINGLE_4L arrow mode and the true flag.
		xArray[0] = tapboxLayout.getArrowX(Gdx.graphics.getWidth(), tapboxSize, 0, true, ArrowMode.SINGLE_4L);
		xArray[1] = tapboxLayout.getArrowX(Gdx.graphics.getWidth(), tapboxSize, 1, true, ArrowMode.SINGLE_4L);
		xArray[2] = tapboxLayout.getArrowX(Gdx.graphics.getWidth(), tapboxSize, 2, true, ArrowMode.SINGLE_4L);
		xArray[3] = tapboxLayout.getArrowX(Gdx.graphics.getWidth(), tapboxSize, 3, true, ArrowMode.SINGLE_4L);

		// Arrow images are shifted left by half the sprite width so they centre on the lane x; the
		// tapbox actors below are placed at the lane x itself.
		arrowImages[0].setPosition(xArray[0] - getGame().getPlatformHelper().getArrowSprite(0).getWidth()/2f + Gdx.graphics.getWidth()/2f, arrowYOffset + tapboxLayout.getArrowY(arrowSize, 0, ArrowMode.SINGLE_4L));
		arrowImages[1].setPosition(xArray[1] - getGame().getPlatformHelper().getArrowSprite(0).getWidth()/2f + Gdx.graphics.getWidth()/2f, arrowYOffset + tapboxLayout.getArrowY(arrowSize, 1, ArrowMode.SINGLE_4L));
		arrowImages[2].setPosition(xArray[2] - getGame().getPlatformHelper().getArrowSprite(0).getWidth()/2f + Gdx.graphics.getWidth()/2f, arrowYOffset + tapboxLayout.getArrowY(arrowSize, 2, ArrowMode.SINGLE_4L));
		arrowImages[3].setPosition(xArray[3] - getGame().getPlatformHelper().getArrowSprite(0).getWidth()/2f + Gdx.graphics.getWidth()/2f, arrowYOffset + tapboxLayout.getArrowY(arrowSize, 3, ArrowMode.SINGLE_4L));

		// The minus and plus half-sprite terms cancel, so each tapbox's y is tapboxYOffset +
		// getArrowY for its lane; with the numbers above that is 192 + getArrowY, while the
		// matching arrow image sits at 128 + getArrowY.
		tapboxActors[0].setPosition(xArray[0] + Gdx.graphics.getWidth()/2f, (-getGame().getPlatformHelper().getArrowSprite(0).getWidth()/2f + tapboxYOffset) + getGame().getPlatformHelper().getArrowSprite(0).getWidth()/2f + tapboxLayout.getArrowY(arrowSize, 0, ArrowMode.SINGLE_4L));
		tapboxActors[1].setPosition(xArray[1] + Gdx.graphics.getWidth()/2f, (-getGame().getPlatformHelper().getArrowSprite(0).getWidth()/2f + tapboxYOffset) + getGame().getPlatformHelper().getArrowSprite(0).getWidth()/2f + tapboxLayout.getArrowY(arrowSize, 1, ArrowMode.SINGLE_4L));
		tapboxActors[2].setPosition(xArray[2] + Gdx.graphics.getWidth()/2f, (-getGame().getPlatformHelper().getArrowSprite(0).getWidth()/2f + tapboxYOffset) + getGame().getPlatformHelper().getArrowSprite(0).getWidth()/2f + tapboxLayout.getArrowY(arrowSize, 2, ArrowMode.SINGLE_4L));
		tapboxActors[3].setPosition(xArray[3] + Gdx.graphics.getWidth()/2f, (-getGame().getPlatformHelper().getArrowSprite(0).getWidth()/2f + tapboxYOffset) + getGame().getPlatformHelper().getArrowSprite(0).getWidth()/2f + tapboxLayout.getArrowY(arrowSize, 3, ArrowMode.SINGLE_4L));

		// Tapbox sizes come from the layout together with the engine's overlap setting; widths use
		// the truncated tapbox size and heights the truncated arrow sprite width.
		float overlap = getGame().getEngine().getTapboxOverlap();
		tapboxActors[0].setWidth(tapboxLayout.getArrowWidth(Gdx.graphics.getWidth(), (int) tapboxSize, 0, overlap));
		tapboxActors[1].setWidth(tapboxLayout.getArrowWidth(Gdx.graphics.getWidth(), (int) tapboxSize, 1, overlap));
		tapboxActors[2].setWidth(tapboxLayout.getArrowWidth(Gdx.graphics.getWidth(), (int) tapboxSize, 2, overlap));
		tapboxActors[3].setWidth(tapboxLayout.getArrowWidth(Gdx.graphics.getWidth(), (int) tapboxSize, 3, overlap));
		tapboxActors[0].setHeight(tapboxLayout.getArrowHeight((int)arrowSize, 0, overlap));
		tapboxActors[1].setHeight(tapboxLayout.getArrowHeight((int)arrowSize, 1, overlap));
		tapboxActors[2].setHeight(tapboxLayout.getArrowHeight((int)arrowSize, 2, overlap));
		tapboxActors[3].setHeight(tapboxLayout.getArrowHeight((int)arrowSize, 3, overlap));
	}

	/**
	 * Brings the button table back after a resize. Clearing animating lets fadeOutThen run again.
	 * setReverse(true) runs the AlphaAction from its end to its start, and begin records the alpha
	 * of 1 set just before as the start, so the table goes from alpha 0 up to 1 over 0.1 s.
	 */
	private void fadeOutButtons() {
		animating = false;
	
		AlphaAction alphaAction = new AlphaAction();
		alphaAction.setDuration(0.1f);
		alphaAction.setAlpha(0);
		alphaAction.setReverse(true);
		buttonTable.setColor(1, 1, 1, 1);
		buttonTable.addAction(alphaAction);
		
		// After the same 0.1 s, resizeHandled is cleared; resizes arriving during the fade return
		// early. The Thread object serves only as the Runnable that Actions.run invokes, and
		// start() is never called on it.
		getStage().addAction(Actions.sequence(Actions.delay(0.1f), Actions.run(new Thread() {
			@Override
			public void run() {
				resizeHandled = false;
			}
		})));
	}
	
	/**
	 * Fades buttonTable to alpha 0 over 0.1 s, then runs finishHandler from the action sequence,
	 * so screen changes happen once the list has vanished. While animating is true, further calls
	 * are dropped along with their handlers, which ignores repeated clicks during the fade; only
	 * fadeOutButtons resets the flag.
	 */
	private void fadeOutThen(Runnable finishHandler) {
		if (!animating) {
			animating = true;
			
			AlphaAction alphaAction = new AlphaAction();
			alphaAction.setDuration(0.1f);
			alphaAction.setAlpha(0);
			
			RunnableAction runnableAction = new RunnableAction();
			runnableAction.setRunnable(finishHandler);
			buttonTable.addAction(Actions.sequence(alphaAction, runnableAction));
		}
	}
	
	@Override
	public void layout() {
		super.layout();
		rootTable.padTop(getGame().getPlatform().getTopInset());
	}
	
	@Override
	protected void goBack() {
		fadeOutThen(new Thread() {
			@Override
			public void run() {
				getGame().getAssetManager().playClickSound();
				if (needsRestart) {
					getGame().getPlatformHelper().clear();
					Gdx.app.exit();
				} else {
					getGame().setScreen(parentScreen);
				}
			}
		});
	}
	
	@Override
	public boolean setup(int width, int height) {
		if (super.setup(width, height)) {
			Stage stage = getStage();
			Table stack = new Table();
			stack.setFillParent(true);
			stage.addActor(stack);
			descriptionLabel = new Label("", getSkin(),
					"ss.descriptionLabel");
			descriptionLabel.setColor(1, 1, 1, 0);
			descriptionLabel.setAlignment(Align.center);
			buttonTable = new Table();
			buttonTable.setRound(true);
			buttonTable.pad(getGame().getPlatformHelper().getBackButtonWidth());
			scrollPane = new ScrollPane(buttonTable);
			// Only vertical scrolling is allowed; the rows keep the pane's width.
			scrollPane.setScrollingDisabled(true, false);
			rootTable = new Table();
			rootTable.padTop(getGame().getPlatform().getTopInset());
			rootTable.setFillParent(true);
			rootTable.add(descriptionLabel).expandX().fillX();
			rootTable.row();
			rootTable.add(scrollPane).expand().fill();

			arrowTable = new Table();
			
			arrowImages = new Image[4];
			arrowImages[0] = new Image(getGame().getPlatformHelper().getTapUpSprite());
			arrowImages[0].setTouchable(null);
			arrowImages[1] = new Image(getGame().getPlatformHelper().getTapUpSprite());
			// Images 1 to 3 get a centred origin so the rotations below turn them in place; image
			// 0 keeps the default origin and is never rotated.
			arrowImages[1].setOrigin(arrowImages[1].getWidth()/2f, arrowImages[1].getHeight()/2f);
			arrowImages[1].setTouchable(null);
			arrowImages[2] = new Image(getGame().getPlatformHelper().getTapUpSprite());
			arrowImages[2].setOrigin(arrowImages[2].getWidth()/2f, arrowImages[2].getHeight()/2f);
			arrowImages[2].setTouchable(null);
			arrowImages[3] = new Image(getGame().getPlatformHelper().getTapUpSprite());
			arrowImages[3].setOrigin(arrowImages[3].getWidth()/2f, arrowImages[3].getHeight()/2f);
			arrowImages[3].setTouchable(null);
			
			// Only square tap sprites are turned; others keep all four arrows unrotated.
			if(getGame().isSquareScreen()){
				arrowImages[1].setRotation(90);
				arrowImages[2].setRotation(-90);
				arrowImages[3].setRotation(180);
			}
			
			// The preview starts invisible; layoutTapboxes makes it transparent again before each
			// preview cycle.
			arrowTable.setColor(1, 1, 1, 0);
			tapboxActors = new SquareActor[4];
			tapboxActors[0] = new SquareActor();
			tapboxActors[1] = new SquareActor();
			tapboxActors[2] = new SquareActor();
			tapboxActors[3] = new SquareActor();
			
			// Each lane's tapbox gets its own translucent colour; lane 2 uses alpha 0.4, the other
			// three 0.2.
			tapboxActors[0].setColor(new Color(1.0f, 0.0f, 0.0f, 0.2f));
			tapboxActors[1].setColor(new Color(0.0f, 1.0f, 0.0f, 0.2f));
			tapboxActors[2].setColor(new Color(0.8f, 0.0f, 1.0f, 0.4f));
			tapboxActors[3].setColor(new Color(1.0f, 1.0f, 0.0f, 0.2f));
			
			// Tapboxes go in before the arrow images, so the arrows draw on top of the coloured
			// rectangles.
			arrowTable.addActor(tapboxActors[0]);
			arrowTable.addActor(tapboxActors[1]);
			arrowTable.addActor(tapboxActors[2]);
			arrowTable.addActor(tapboxActors[3]);

			arrowTable.addActor(arrowImages[0]);
			arrowTable.addActor(arrowImages[1]);
			arrowTable.addActor(arrowImages[2]);
			arrowTable.addActor(arrowImages[3]);
			// Positions are computed once here; later setting changes move them through
			// layoutTapboxes.
			positionArrows();
			
			backgroundImage = new Image(getGame().getPlatformHelper().getBackgroundTexture(width, height));
			stack.stack(
					backgroundImage,
					rootTable, arrowTable).expand()
					.fill();

			{
				removeAdsButton = new TextButtonExt("Remove ads",
						getSkin(), "flat");
				removeAdsButton.addListener(new ClickListener() {
					@Override
					public void clicked(InputEvent event, float x, float y) {
						getGame().getAssetManager().playClickSound();
						// On failure the engine's advanced settings are saved under
						// "AdvancedSettings"; on success only adsRemoved is set, leaving the
						// message and navigation to render.
						LoadPolicy.LoadCallback callback = new LoadPolicy.LoadCallback() {

							@Override
							public void onLoaded(boolean success) {
								if (!success) {
									getGame().getPlatform().getSettings().saveSetting("AdvancedSettings", getGame().getEngine().getAdvancedSettings());
								} else {
									adsRemoved = true;
								}
							}
						};
						
						getGame().getPlatform().getLoadPolicy().startLoad(callback, LoadPolicy.LoadMode.DELAY);
					}
				});
						
				speedButton = new TextButtonExt("Speed multiplier: " + getGame().getEngine().getSpeed() + "x",
						getSkin(), "flat");
				speedButton.addListener(new ClickListener() {
					@Override
					public void clicked(InputEvent event, float x, float y) {
						getGame().getAssetManager().playClickSound();
						// Cycles SettingsEngine.SPEEDS by exact float match: the found index moves
						// up by one and wraps to 0 past the end, and a speed not in the table
						// gives -1 + 1 = 0, restarting at the first entry. With four entries,
						// index 3 becomes 4 and then 0. CMOD, sync, tapbox offset, PPI, max
						// health, swipe, scale, overlap and GFX scale cycle the same way.
						float currentSpeed = getGame().getEngine().getSpeed();
						int speedIndex = -1;
						for (int i = 0; i < SettingsEngine.SPEEDS.length; i++) {
							if (SettingsEngine.SPEEDS[i] == currentSpeed) {
								speedIndex = i;
								break;
							}
						}
						speedIndex += 1;
						if (speedIndex >= SettingsEngine.SPEEDS.length) {
							speedIndex = 0;
						}
						getGame().getEngine().setSpeed(SettingsEngine.SPEEDS[speedIndex]);
						speedButton.setText("Speed multiplier: " + getGame().getEngine().getSpeed() + "x");
						showMessage("Speed of falling arrows (DEFAULT 2x)");
					}
				});

				turnButton = new TextButtonExt("Turn: " + getGame().getEngine().getTurn().getName(),
						getSkin(), "flat");
				turnButton.addListener(new ClickListener() {
					@Override
					public void clicked(InputEvent event, float x, float y) {
						getGame().getAssetManager().playClickSound();
						SettingsEngine.Turn current = getGame().getEngine().getTurn();
						// Enum settings step by ordinal with wrap-around, (ordinal + 1) % count,
						// so with three constants ordinal 2 returns to 0. Freeze, mines, cut, bar
						// drain, hide, effect and appearance use the same step.
						int index = current.ordinal();
						index = (index+1) % SettingsEngine.Turn.values().length;
						SettingsEngine.Turn target = SettingsEngine.Turn.values()[index];						
					
						getGame().getEngine().setTurn(target);
						turnButton.setText("Turn: " + getGame().getEngine().getTurn().getName());
						showMessage(getGame().getEngine().getTurn().getDescription());
					}
				});

				freezeButton = new TextButtonExt("Freeze: " + getGame().getEngine().getFreeze().getName(),
						getSkin(), "flat");
				freezeButton.addListener(new ClickListener() {
					@Override
					public void clicked(InputEvent event, float x, float y) {
						getGame().getAssetManager().playClickSound();
						SettingsEngine.Freeze current = getGame().getEngine().getFreeze();
						int index = current.ordinal();
						index = (index+1) % SettingsEngine.Freeze.values().length;
						SettingsEngine.Freeze target = SettingsEngine.Freeze.values()[index];						
						getGame().getEngine().setFreeze(target);
						freezeButton.setText("Freeze: " + getGame().getEngine().getFreeze().getName());
						showMessage(getGame().getEngine().getFreeze().getDescription());
					}
				});

				minesButton = new TextButtonExt("Mines: " + getGame().getEngine().getMines().getName(),
						getSkin(), "flat");
				minesButton.addListener(new ClickListener() {
					@Override
					public void clicked(InputEvent event, float x, float y) {
						getGame().getAssetManager().playClickSound();
						SettingsEngine.Mines current = getGame().getEngine().getMines();
						int index = current.ordinal();
						index = (index+1) % SettingsEngine.Mines.values().length;
						SettingsEngine.Mines target = SettingsEngine.Mines.values()[index];						
						getGame().getEngine().setMines(target);
						minesButton.setText("Mines: " + getGame().getEngine().getMines().getName());
						showMessage(getGame().getEngine().getMines().getDescription());
					}
				});

				cutButton = new TextButtonExt("Cut: " + getGame().getEngine().getCut().getName(),
						getSkin(), "flat");
				cutButton.addListener(new ClickListener() {
					@Override
					public void clicked(InputEvent event, float x, float y) {
						getGame().getAssetManager().playClickSound();
						SettingsEngine.Cut current = getGame().getEngine().getCut();
						int index = current.ordinal();
						index = (index+1) % SettingsEngine.Cut.values().length;
						SettingsEngine.Cut target = SettingsEngine.Cut.values()[index];						
					
						getGame().getEngine().setCut(target);
						cutButton.setText("Cut: " + getGame().getEngine().getCut().getName());
						showMessage(getGame().getEngine().getCut().getDescription());
					}
				});

				barDrainButton = new TextButtonExt("Bar drain: " + getGame().getEngine().getBarDrain().getName(),
						getSkin(), "flat");
				barDrainButton.addListener(new ClickListener() {
					@Override
					public void clicked(InputEvent event, float x, float y) {
						getGame().getAssetManager().playClickSound();
						SettingsEngine.BarDrain current = getGame().getEngine().getBarDrain();
						int index = current.ordinal();
						index = (index+1) % SettingsEngine.BarDrain.values().length;
						SettingsEngine.BarDrain target = SettingsEngine.BarDrain.values()[index];						
					
						getGame().getEngine().setBarDrain(target);
						barDrainButton.setText("Bar drain: " + getGame().getEngine().getBarDrain().getName());
						showMessage(getGame().getEngine().getBarDrain().getDescription());
					}
				});

				hideButton = new TextButtonExt("Hide: " + getGame().getEngine().getHide().getName(),
						getSkin(), "flat");
				hideButton.addListener(new ClickListener() {
					@Override
					public void clicked(InputEvent event, float x, float y) {
						getGame().getAssetManager().playClickSound();
						SettingsEngine.Hide current = getGame().getEngine().getHide();
						int index = current.ordinal();
						index = (index+1) % SettingsEngine.Hide.values().length;
						SettingsEngine.Hide target = SettingsEngine.Hide.values()[index];						
					
						getGame().getEngine().setHide(target);
						hideButton.setText("Hide: " + getGame().getEngine().getHide().getName());
						showMessage(getGame().getEngine().getHide().getDescription());
					}
				});

				effectButton = new TextButtonExt("Effect: " + getGame().getEngine().getEffect().getName(),
						getSkin(), "flat");
				effectButton.addListener(new ClickListener() {
					@Override
					public void clicked(InputEvent event, float x, float y) {
						getGame().getAssetManager().playClickSound();
						SettingsEngine.Effect current = getGame().getEngine().getEffect();
						int index = current.ordinal();
						index = (index+1) % SettingsEngine.Effect.values().length;
						SettingsEngine.Effect target = SettingsEngine.Effect.values()[index];						
					
						getGame().getEngine().setEffect(target);
						effectButton.setText("Effect: " + getGame().getEngine().getEffect().getName());
						showMessage(getGame().getEngine().getEffect().getDescription());
					}
				});

				appearanceButton = new TextButtonExt("Appereance: " + getGame().getEngine().getAppearance().getName(),
						getSkin(), "flat");
				appearanceButton.addListener(new ClickListener() {
					@Override
					public void clicked(InputEvent event, float x, float y) {
						getGame().getAssetManager().playClickSound();
						SettingsEngine.Appearance current = getGame().getEngine().getAppearance();
						int index = current.ordinal();
						index = (index+1) % SettingsEngine.Appearance.values().length;
						SettingsEngine.Appearance target = SettingsEngine.Appearance.values()[index];						
					
						getGame().getEngine().setAppearance(target);
						appearanceButton.setText("Appereance: " + getGame().getEngine().getAppearance().getName());
						showMessage(getGame().getEngine().getAppearance().getDescription());
					}
				});

				// A CMOD of 0 is shown as OFF; any other value is printed as the engine returns
				// it.
				cmodButton = new TextButtonExt(
						"CMOD: " + (getGame().getEngine().getCmod() == 0f? "OFF" : ("" + getGame().getEngine().getCmod())),
						getSkin(), "flat");
				cmodButton.addListener(new ClickListener() {
					@Override
					public void clicked(InputEvent event, float x, float y) {
						getGame().getAssetManager().playClickSound();
						float currentCmod = getGame().getEngine().getCmod();
						int index = -1;
						for (int i = 0; i < SettingsEngine.CMOD_VALUES.length; i++) {
							if (SettingsEngine.CMOD_VALUES[i] == currentCmod) {
								index = i;
								break;
							}
						}
						index += 1;
						if (index >= SettingsEngine.CMOD_VALUES.length) {
							index = 0;
						}
						getGame().getEngine().setCmod(SettingsEngine.CMOD_VALUES[index]);
						cmodButton.setText("CMOD: " + (getGame().getEngine().getCmod() == 0f? "OFF" : ("" + getGame().getEngine().getCmod())));
						showMessage("Sets cmod");
					}
				});

				arrowDirectionButton = new TextButtonExt(
						"Arrow direction: " + (getGame().getEngine().isFalling() ? "FALLING" : "RISING"),
						getSkin(), "flat");
				arrowDirectionButton.addListener(new ClickListener() {
					@Override
					public void clicked(InputEvent event, float x, float y) {
						// The direction flips first; then the layout the engine reports for this
						// mirroring is stored back through setTapboxLayout. The preview and every
						// label handled by refreshLabels are updated after.
						getGame().getEngine().setFalling(!getGame().getEngine().isFalling(), mirrored);
						getGame().getAssetManager().playClickSound();
						SettingsEngine.TapboxLayout selected = getGame().getEngine().getTapboxLayout(mirrored);
						getGame().getEngine().setTapboxLayout(selected);
						arrowDirectionButton
								.setText("Arrow direction: "
										+ (getGame().getEngine().isFalling() ? "FALLING" : "RISING"));
						showMessage(getGame().getEngine().isFalling() ? "Arrow direction: Falling down"
								: "Arrow direction: Rising up");
						layoutTapboxes();
						refreshLabels();
					}
				});

				trainerButton = new TextButtonExt(
						"Trainer: " + (getGame().getEngine().isTrainer() ? "ON" : "OFF"),
						getSkin(), "flat");
			
				
				trainerButton.addListener(new ClickListener() {
					@Override
					public void clicked(InputEvent event, float x, float y) {
						// Trainer and autoplay are plain toggles: the engine is flipped first, and
						// the label and message are read back from it.
						getGame().getEngine().setTrainer(!getGame().getEngine().isTrainer());
						getGame().getAssetManager().playClickSound();
						
						trainerButton
								.setText("Trainer: "
										+ (getGame().getEngine().isTrainer() ? "ON" : "OFF"));
						showMessage(getGame().getEngine().isTrainer() ? "Game continues untill end of song"
								: "Game ends when your HP is depleeted");
					}
				});
				
				autoplayButton = new TextButtonExt(
						"Autoplay: " + (getGame().getEngine().isAutoplay() ? "ON" : "OFF"),
						getSkin(), "flat");
				autoplayButton.addListener(new ClickListener() {
					@Override
					public void clicked(InputEvent event, float x, float y) {
						getGame().getEngine().setAutoplay(!getGame().getEngine().isAutoplay());
						getGame().getAssetManager().playClickSound();
						
						autoplayButton
								.setText("Autoplay: "
										+ (getGame().getEngine().isAutoplay() ? "ON" : "OFF"));
						showMessage(getGame().getEngine().isAutoplay() ? "Game plays by itself"
								: "Normal game mode");
					}
				});
				
				customSkinButton = new TextButtonExt(
						"Custom skin: " + (getGame().getEngine().isCustomSkin() ? "ENABLED" : "DISABLED"),
						getSkin(), "flat");
				customSkinButton.addListener(new ClickListener() {
					@Override
					public void clicked(InputEvent event, float x, float y) {
						// needsRestart is set on every click, including switching back; the skin
						// is reloaded at once only when the custom skin is being enabled.
						needsRestart = true;
						getGame().getEngine().setCustomSkin(!getGame().getEngine().isCustomSkin());
						getGame().getAssetManager().playClickSound();
						
						customSkinButton
								.setText("Custom skin: " + (getGame().getEngine().isCustomSkin() ? "ENABLED" : "DISABLED"));
						if (getGame().getEngine().isCustomSkin()) {
							getGame().getPlatform().reloadSkin();
						}
						showMessage(getGame().getEngine().isCustomSkin() ? "Game loads custom skin"
								: "Game uses internal skin");
					}
				});

				
				// Read with getSyncMode(false): SettingsEngine.OLD_SYNC prints as "OLD", any other
				// mode as "NEW(<n>x)", so mode 4 shows "NEW(4x)".
				int currentSync = getGame().getEngine().getSyncMode(false);
				syncButton = new TextButtonExt("Sync approx.: " + (currentSync == SettingsEngine.OLD_SYNC ? "OLD" : "NEW("+currentSync+"x)")
					,
						getSkin(), "flat");
				syncButton.addListener(new ClickListener() {
					@Override
					public void clicked(InputEvent event, float x, float y) {
						getGame().getAssetManager().playClickSound();
						SettingsEngine engine = getGame().getEngine();
						int syncMode = engine.getSyncMode(false);
						int index = -1;
						for (int i = 0; i < SettingsEngine.SYNC_VALUES.length; i++) {
							if (SettingsEngine.SYNC_VALUES[i] == syncMode) {
								index = i;
								break;
							}
						}
						index += 1;
						if (index >= SettingsEngine.SYNC_VALUES.length){
							index = 0;
						}
						syncMode = SettingsEngine.SYNC_VALUES[index];
						getGame().getEngine().setSyncMode(syncMode);
						syncButton.setText("Sync approx.: " + (syncMode == SettingsEngine.OLD_SYNC ? "OLD" : "NEW("+syncMode+"x)"));
						showMessage(syncMode == SettingsEngine.OLD_SYNC ? "Old music sync" : "Aproximation " + syncMode + "x");
					}
				});

				
				mp3PickerButton = new TextButtonExt("..", 
						getSkin(), "flat");
				mp3PickerButton.addListener(new ClickListener() {
					@Override
					public void clicked(InputEvent event, float x, float y) {
						// Both picker buttons open DelayCalibrationScreen with this screen as
						// parent once the list has faded; the MP3 picker passes false as the
						// second flag and the Ogg picker passes true.
						getGame().getAssetManager().playClickSound();
						getGame().getAssetManager().playClickSound();
					
						Thread t = new Thread() {
							@Override
							public void run() {
								getGame().setScreen(
										new DelayCalibrationScreen(getGame(),
												OptionsScreen.this, false, false, false));
							}
						};
						fadeOutThen(t);
					}
				});
				
				mp3DelayButton = new TextButtonExt("MP3 Delay: " + getGame().getEngine().getDelay(false) +
						"",
						getSkin(), "flat");
				mp3DelayButton.addListener(new ClickListener() {
					@Override
					public void clicked(InputEvent event, float x, float y) {
						getGame().getAssetManager().playClickSound();
						// Opens the platform text-input dialog prefilled with the current MP3
						// delay; only text Float.valueOf parses is stored, after which the label
						// is rewritten from the engine. "12.5" is stored as 12.5, "1e2" as 100,
						// and "abc" leaves both setting and label unchanged. Cancel does nothing.
						Gdx.input.getTextInput(new TextInputListener() {
							
							@Override
							public void input(String text) {
								try {
									float value = Float.valueOf(text);
									getGame().getEngine().setDelay(value, false, true);
									mp3DelayButton.setText("MP3 Delay: "+getGame().getEngine().getDelay(false));									
								} catch (NumberFormatException e) {
									// invalid input is ignored
								}
							}
							
							@Override
							public void canceled() {
							}
						}, "Set MP3 delay", ""+getGame().getEngine().getDelay(false), "");
					}
				});
				
				oggPickerButton = new TextButtonExt("..", 
						getSkin(), "flat");
				oggPickerButton.addListener(new ClickListener() {
					@Override
					public void clicked(InputEvent event, float x, float y) {
						getGame().getAssetManager().playClickSound();
						Thread t = new Thread() {
							@Override
							public void run() {
								getGame().setScreen(
										new DelayCalibrationScreen(getGame(),
												OptionsScreen.this, false, true, false));
							}
						};
						fadeOutThen(t);
					}
				});
				
				oggDelayButton = new TextButtonExt("Ogg Delay: " + getGame().getEngine().getDelay(true) +
						"",
						getSkin(), "flat");
				oggDelayButton.addListener(new ClickListener() {
					@Override
					public void clicked(InputEvent event, float x, float y) {
						getGame().getAssetManager().playClickSound();
						// Same flow as the MP3 delay, with true as the second setDelay argument
						// and the Ogg label.
						Gdx.input.getTextInput(new TextInputListener() {
							
							@Override
							public void input(String text) {
								try {
									float value = Float.valueOf(text);
									getGame().getEngine().setDelay(value, true, true);
									oggDelayButton.setText("Ogg Delay: "+getGame().getEngine().getDelay(true));									
								} catch (NumberFormatException e) {
									// invalid input is ignored
								}
							}
							
							@Override
							public void canceled() {
							}
						}, "Set Ogg delay", ""+getGame().getEngine().getDelay(true), "");
					}
				});
				
				tapboxPositionButton = new TextButtonExt("Tapbox position: " + getGame().getEngine().getTapboxOffset() + "x",
						getSkin(), "flat");
				tapboxPositionButton.addListener(new ClickListener() {
					@Override
					public void clicked(InputEvent event, float x, float y) {
						// Cycles TAPBOX_OFFSETS like the speed button; layoutTapboxes then
						// previews the tapboxes at the new height, which positionArrows derives
						// from this offset.
						getGame().getAssetManager().playClickSound();
						float current = getGame().getEngine().getTapboxOffset();
						int index = -1;
						for (int i = 0; i < SettingsEngine.TAPBOX_OFFSETS.length; i++) {
							if (SettingsEngine.TAPBOX_OFFSETS[i] == current) {
								index = i;
								break;
							}
						}
						index += 1;
						if (index >= SettingsEngine.TAPBOX_OFFSETS.length) {
							index = 0;
						}
						getGame().getEngine().setTapboxOffset(SettingsEngine.TAPBOX_OFFSETS[index]);
						tapboxPositionButton.setText("Tapbox offset: " + getGame().getEngine().getTapboxOffset() + "x");
						showMessage("Tapbox position (DEFAULT 1.5x)");
						layoutTapboxes();
					}
				});

				vibrateButton = new TextButtonExt("Vibrate: " + (getGame().getEngine().isVibrateOnInput() ? "On user Input" : "Auto"),
						getSkin(), "flat");
				vibrateButton.addListener(new ClickListener() {
					@Override
					public void clicked(InputEvent event, float x, float y) {
						getGame().getEngine().setVibrateOnInput(!getGame().getEngine().isVibrateOnInput());
						getGame().getAssetManager().playClickSound();
						vibrateButton.setText("Vibrate: " + (getGame().getEngine().isVibrateOnInput() ? "On user Input" : "Auto"));
						showMessage(getGame().getEngine().isVibrateOnInput() ? "Vibrates on user input" : "Vibrates when arrows hit the baseline");
					}
				});

				// The background tint from the stored dim is applied here, before any click;
				// refreshLabels applies it again at the end of setup.
				backgroundImage.setColor(
						getGame().getEngine().getBackgroundDim() / 100f, 
						getGame().getEngine().getBackgroundDim() / 100f, 
						getGame().getEngine().getBackgroundDim() / 100f, 1);
				dimButton = new TextButtonExt("Background dim: " + getGame().getEngine().getBackgroundDim() + "%",
						getSkin(), "flat");
				dimButton.addListener(new ClickListener() {
					@Override
					public void clicked(InputEvent event, float x, float y) {
						getGame().getAssetManager().playClickSound();
						// Dim steps by 10 and wraps past 100 to 0: 90 goes to 100, 100 goes to 110
						// and then 0. A value off the 10-step grid keeps its remainder until it
						// wraps, so 5 goes to 15 and 95 goes to 105 and then 0. The background is
						// re-tinted from the local value right away.
						float current = getGame().getEngine().getBackgroundDim() + 10;
						if (current > 100) {
							current = 0;
						} 
						getGame().getEngine().setBackgroundDim((int) current);
						backgroundImage.setColor(current / 100f, current / 100f, current / 100f, 1);
						dimButton.setText("Background dim: " + getGame().getEngine().getBackgroundDim() + "%");
						showMessage("Dim of in game background (0% = OFF)");
					}
				});

				backgroundsButton = new TextButtonExt("Backgrounds: "
						+ (getGame().getEngine().isStretchBackgrounds() ? "STRETCH" : "FILL"),
						getSkin(), "flat");
				backgroundsButton.addListener(new ClickListener() {
					@Override
					public void clicked(InputEvent event, float x, float y) {
						getGame().getAssetManager().playClickSound();
						// The new value is computed once and used for both the label and the
						// message, so they agree even without reading the engine back.
						boolean newValue = !getGame().getEngine().isStretchBackgrounds();			
						getGame().getEngine().setStretchBackgrounds(newValue);
						backgroundsButton.setText("Backgrounds: "
								+ (newValue ? "STRETCH" : "FILL"));
						showMessage("Backgrounds " + (!newValue ? "fill the screen" : "stretch to screen size"));
					}
				});

				displayPpiButton = new TextButtonExt("Display PPI: " + (getGame().getEngine().getDisplayPpi() == null ? ("DEFAULT (" + String.format("%02.0f", GameAssetManager.getScreenDpi()) + ")") : (String.format("%03.0f", getGame().getEngine().getDisplayPpi()) + " PPI")),
						getSkin(), "flat");
				displayPpiButton.addListener(new ClickListener() {
					@Override
					public void clicked(InputEvent event, float x, float y) {
						getGame().getAssetManager().playClickSound();
						needsRestart = true;
						// PPI_VALUES may hold null, which the label shows as DEFAULT. An entry
						// matches when it is the same reference, which covers null against null,
						// or when both are non-null with equal float values; an unmatched value
						// restarts at entry 0. needsRestart is set before the value changes.
						Float currentPpi = getGame().getEngine().getDisplayPpi();
						int ppiIndex = -1;
						for (int i = 0; i < SettingsEngine.PPI_VALUES.length; i++) {
							if (SettingsEngine.PPI_VALUES[i] == currentPpi || SettingsEngine.PPI_VALUES[i] != null && currentPpi != null && SettingsEngine.PPI_VALUES[i].floatValue() == currentPpi.floatValue()) {
								ppiIndex = i;
								break;
							}
						}
						ppiIndex += 1;
						if (ppiIndex >= SettingsEngine.PPI_VALUES.length) {
							ppiIndex = 0;
						}
						getGame().getEngine().setDisplayPpi(SettingsEngine.PPI_VALUES[ppiIndex]);
						displayPpiButton.setText("Display PPI: " + (getGame().getEngine().getDisplayPpi() == null ? ("DEFAULT (" + String.format("%02.0f", GameAssetManager.getScreenDpi()) + ")") : (String.format("%03.0f", getGame().getEngine().getDisplayPpi()) + " PPI")));
						showMessage("Overrides display PPI");
					}
				});

				tabletScalingButton = new TextButtonExt("Tablet scaling: "
						+ (getGame().getEngine().isTabletScaling() ? "ON" : "OFF"),
						getSkin(), "flat");
				tabletScalingButton.addListener(new ClickListener() {
					@Override
					public void clicked(InputEvent event, float x, float y) {
						getGame().getAssetManager().playClickSound();
						needsRestart = true;
						getGame().getEngine().setTabletScaling(!getGame().getEngine().isTabletScaling());
						tabletScalingButton.setText("Tablet scaling: "
								+ (getGame().getEngine().isTabletScaling() ? "ON" : "OFF"));
						showMessage(
								getGame().getEngine().isTabletScaling() ? "Larger GFX for tablets (if possible)" : "GFX according to display PPI");
					}
				});

				tapboxLayoutButton = new TextButtonExt("TapboxLayout: " + getGame().getEngine().getTapboxLayout(mirrored).getLabel(),
						getSkin(), "flat");
				tapboxLayoutButton.addListener(new ClickListener() {
					@Override
					public void clicked(InputEvent event, float x, float y) {
						getGame().getAssetManager().playClickSound();
						// Asks the engine for a layout built from the viewport width, the computed
						// tapbox size and mirroring, stores it, then refreshes the labels and
						// previews the new placement.
						SettingsEngine.TapboxLayout tapboxLayout = getGame().getEngine().createTapboxLayout(getGame().getViewportWidth(), computeTapboxSize(), mirrored);
						getGame().getEngine().setTapboxLayout(tapboxLayout);
						showMessage("Changes layout of tap boxes");
						refreshLabels();
						layoutTapboxes();
					}
				});

				customizeButton = new TextButtonExt("Customize Controls",
						getSkin(), "flat");
				customizeButton.addListener(new ClickListener() {
					@Override
					public void clicked(InputEvent event, float x, float y) {
						getGame().getAssetManager().playClickSound();
						// Opens ControllerSettingsScreen with this screen as parent once the list
						// has faded out.
						Thread t = new Thread() {
							@Override
							public void run() {
								getGame().setScreen(
										new ControllerSettingsScreen(getGame(),
												OptionsScreen.this));
							}
						};
						fadeOutThen(t);
					}
				});

				landscapeButton = new TextButtonExt("Landscape: "
						+ (getGame().getEngine().isLandscape() ? "ON" : "OFF"),
						getSkin(), "flat");
				landscapeButton.addListener(new ClickListener() {
					@Override
					public void clicked(InputEvent event, float x, float y) {
						getGame().getAssetManager().playClickSound();
						// Requires a restart; turning landscape on also resets the tapbox offset
						// to the second TAPBOX_OFFSETS entry, while turning it off leaves the
						// offset as it is.
						needsRestart = true;
						getGame().getEngine().setLandscape(!getGame().getEngine().isLandscape());
						if (getGame().getEngine().isLandscape()) {
							getGame().getEngine().setTapboxOffset(SettingsEngine.TAPBOX_OFFSETS[1]);
						}
						landscapeButton.setText("Landscape: "
								+ (getGame().getEngine().isLandscape() ? "ON" : "OFF"));
						showMessage(
								getGame().getEngine().isLandscape() ? "Game set to Landscape mode" : "Game set to Portrait mode");
					}
				});

				timingButton = new TextButtonExt("Timing info: "
						+ (getGame().getEngine().isTimingInfo() ? "SHOW" : "HIDE"),
						getSkin(), "flat");
				timingButton.addListener(new ClickListener() {
					@Override
					public void clicked(InputEvent event, float x, float y) {
						getGame().getAssetManager().playClickSound();
						getGame().getEngine().setTimingInfo(!getGame().getEngine().isTimingInfo());
						timingButton.setText("Timing info: "
								+ (getGame().getEngine().isTimingInfo() ? "SHOW" : "HIDE"));
						showMessage(
								getGame().getEngine().isTimingInfo() ? "Displays your tap accuracy" : "Hides tap accuracy display");
					}
				});

				maxHealthButton = new TextButtonExt("Max Health: " + getGame().getEngine().getMaxHealth().getLabel()
						+ "(" + getGame().getEngine().getMaxHealth().getValue() + ")",
						getSkin(), "flat");
				maxHealthButton.addListener(new ClickListener() {
					@Override
					public void clicked(InputEvent event, float x, float y) {
						getGame().getAssetManager().playClickSound();
						// A linear search over the enum values; a current value that matches none
						// gives index 0. The label shows the entry's label followed by its value
						// in parentheses.
						SettingsEngine.MaxHealth current = getGame().getEngine().getMaxHealth();
						int index = -1;
						for (int i = 0; i < SettingsEngine.MaxHealth.values().length; i++) {
							if (SettingsEngine.MaxHealth.values()[i] == current) {
								index = i;
								break;
							}
						}
						index += 1;
						if (index >= SettingsEngine.MaxHealth.values().length) {
							index = 0;
						}
						SettingsEngine.MaxHealth target = SettingsEngine.MaxHealth.values()[index];
						getGame().getEngine().setMaxHealth(target);
						maxHealthButton.setText("Max Health: " + target.getLabel() + "("
								+ target.getValue() + ")");
						showMessage(target.getDescription());
					}
				});

				buttonsButton = new TextButtonExt("Buttons: " + (getGame().getEngine().areButtonsVisible() ? "VISIBLE" : "HIDDEN"),
						getSkin(), "flat");
				buttonsButton.addListener(new ClickListener() {
					@Override
					public void clicked(InputEvent event, float x, float y) {
						getGame().getAssetManager().playClickSound();
						// refreshLabels rewrites this button's label, and layoutTapboxes previews
						// the arrows at once with the new 1 or 0.3 shading.
						getGame().getEngine().setButtonsVisible(
								!getGame().getEngine().areButtonsVisible());
						refreshLabels();
						layoutTapboxes();
						showMessage(
								getGame().getEngine().areButtonsVisible() ? "Tap buttons are visible" : "Tap buttons are hidden");
					}
				});

				judgesButton = new TextButtonExt("Judges: "
						+ (getGame().getEngine().isJudgesOnTop() ? "ON TOP" : "BEHIND"),
						getSkin(), "flat");
				judgesButton.addListener(new ClickListener() {
					@Override
					public void clicked(InputEvent event, float x, float y) {
						getGame().getAssetManager().playClickSound();
						getGame().getEngine().setJudgesOnTop(!getGame().getEngine().isJudgesOnTop());
						// Judges and combo display rewrite their labels only through
						// refreshLabels, not by setting text directly.
						refreshLabels();
						showMessage(
								getGame().getEngine().isJudgesOnTop() ? "Judges ON TOP of arrows" : "Judges BEGIND arrows");
					}
				});

				comboButton = new TextButtonExt("Combo display: "
						+ (getGame().getEngine().isComboShown() ? "KEEP SHOWN" : "FADE OUT"),
						getSkin(), "flat");
				comboButton.addListener(new ClickListener() {
					@Override
					public void clicked(InputEvent event, float x, float y) {
						getGame().getAssetManager().playClickSound();
						getGame().getEngine().setComboShown(!getGame().getEngine().isComboShown());
						refreshLabels();
						showMessage(
								getGame().getEngine().isComboShown() ? "Combo display stays shown" : "Combo display fades away");
					}
				});

				jacketsButton = new TextButtonExt("Jackets: " + (getGame().getEngine().isJacketsEnabled() ? "Use" : "Ignore"),
						getSkin(), "flat");
				jacketsButton.addListener(new ClickListener() {
					@Override
					public void clicked(InputEvent event, float x, float y) {
						getGame().getAssetManager().playClickSound();
						getGame().getEngine().setJacketsEnabled(!getGame().getEngine().isJacketsEnabled());
						jacketsButton.setText("Jackets: " + (getGame().getEngine().isJacketsEnabled() ? "Use" : "Ignore"));
						showMessage(getGame().getEngine().isJacketsEnabled() ? "Jackets enabled" : "Jackets disabled");
					}
				});

				swipeButton = new TextButtonExt("Swipe: " + getGame().getEngine().getSwipe().getName(), 
						getSkin(), "flat");
				swipeButton.addListener(new ClickListener() {
					@Override
					public void clicked(InputEvent event, float x, float y) {
						getGame().getAssetManager().playClickSound();
						SettingsEngine.Swipe current = getGame().getEngine().getSwipe();
						int index = -1;
						for (int i = 0; i < SettingsEngine.Swipe.values().length; i++) {
							if (SettingsEngine.Swipe.values()[i] == current) {
								index = i;
								break;
							}
						}
						index += 1;
						if (index >= SettingsEngine.Swipe.values().length){
							index = 0;
						}
									
						getGame().getEngine().setSwipe(SettingsEngine.Swipe.values()[index]);
						swipeButton.setText("Swipe: " + getGame().getEngine().getSwipe().getName());
						showMessage(getGame().getEngine().getSwipe().getDescription());
					}
				});

				videoButton = new TextButtonExt("Video: " + (getGame().getEngine().isVideoEnabled() ? "ENABLED" : "DISABLED"),
						getSkin(), "flat");
				videoButton.addListener(new ClickListener() {
					@Override
					public void clicked(InputEvent event, float x, float y) {
						getGame().getAssetManager().playClickSound();
						getGame().getEngine().setVideoEnabled(!getGame().getEngine().isVideoEnabled());
						videoButton.setText("Video: " + (getGame().getEngine().isVideoEnabled() ? "ENABLED" : "DISABLED"));
						showMessage("Background videos are " + (getGame().getEngine().isVideoEnabled() ? "ENABLED (DEFAULT)" : "DISABLED"));
						// Marked for restart after the label and message are updated.
						needsRestart = true;
					}
				});
				
				scaleButton = new TextButtonExt("Scale: " + (getGame().getEngine().getScale()) + "x",
						getSkin(), "flat");
				scaleButton.addListener(new ClickListener() {
					@Override
					public void clicked(InputEvent event, float x, float y) {
						getGame().getAssetManager().playClickSound();
						float current = getGame().getEngine().getScale();
						int index = -1;
						for (int i = 0; i < SettingsEngine.SCALES.length; i++) {
							if (SettingsEngine.SCALES[i] == current) {
								index = i;
								break;
							}
						}
						index += 1;
						if (index >= SettingsEngine.SCALES.length) {
							index = 0;
						}
						getGame().getEngine().setScale(SettingsEngine.SCALES[index]);
						scaleButton.setText("Scale: " + (getGame().getEngine().getScale()) + "x");
						// Scales above 1 get a portrait-mode message naming the scale; otherwise
						// the fill-screen message is shown.
						showMessage(getGame().getEngine().getScale() > 1 ? ("Video scale " + getGame().getEngine().getScale() + "x in portrait mode") : "Video fills screen ( 1x DEFAULT)");
					}
				});

				// An overlap of 0 is shown as "AS DEFINED". After a change, layoutTapboxes
				// previews the result, since positionArrows passes this overlap to the tapbox
				// width and height calls.
				overlapButton = new TextButtonExt("Tapbox overlap: " + (getGame().getEngine().getTapboxOverlap() == 0 ? "AS DEFINED" : getGame().getEngine().getTapboxOverlap()),
						getSkin(), "flat");
				overlapButton.addListener(new ClickListener() {
					@Override
					public void clicked(InputEvent event, float x, float y) {
						getGame().getAssetManager().playClickSound();
						float current = getGame().getEngine().getTapboxOverlap();
						int index = -1;
						for (int i = 0; i < SettingsEngine.OVERLAPS.length; i++) {
							if (SettingsEngine.OVERLAPS[i] == current) {
								index = i;
								break;
							}
						}
						index += 1;
						if (index >= SettingsEngine.OVERLAPS.length) {
							index = 0;
						}
						getGame().getEngine().setTapboxOverlap(SettingsEngine.OVERLAPS[index]);
						overlapButton.setText("Tapbox overlap: " + (getGame().getEngine().getTapboxOverlap() == 0 ? "AS DEFINED"  : getGame().getEngine().getTapboxOverlap()));
						showMessage("Overlap of touch areas (DEFAULT " + SettingsEngine.DEFAULT_OVERLAP + ")");
						layoutTapboxes();
					}
				});

				detailButton = new TextButtonExt("Detail: " + getGame().getEngine().getGraphicsQuality(), getSkin(), "flat");
				detailButton.addListener(new ClickListener() {
					@Override
					public void clicked(InputEvent event, float x, float y) {
						getGame().getAssetManager().playClickSound();
						// Steps by quality code: fromCode(current + 1), and a null result past the
						// last code wraps to fromCode(0). The label is set from the new value
						// before the engine stores it, and the background tint is reapplied from
						// the unchanged dim.
						GraphicsQuality current = GraphicsQuality.fromCode(getGame().getEngine().getGraphicsQuality().getCode() + 1);
						if (current == null) {
							current = GraphicsQuality.fromCode(0);
						}
						detailButton.setText("Detail: " + current);
						getGame().getEngine().setGraphicsQuality(current);
						backgroundImage.setColor(getGame().getEngine().getBackgroundDim() / 100f,
								getGame().getEngine().getBackgroundDim() / 100f,
								getGame().getEngine().getBackgroundDim() / 100f, 1);

						showMessage(current.getDescription());
					}
				});
				
				// A GFX scale of exactly 1 is labelled DEFAULT; other values print with an "x"
				// suffix. Each click also marks the screen for restart.
				gfxScaleButton = new TextButtonExt("GFX Scale: " + (getGame().getEngine().getGfxScale() == 1f ? "DEFAULT" : (getGame().getEngine().getGfxScale()) + "x"),
						getSkin(), "flat");
				gfxScaleButton.addListener(new ClickListener() {
					@Override
					public void clicked(InputEvent event, float x, float y) {
						getGame().getAssetManager().playClickSound();
						float current = getGame().getEngine().getGfxScale();
						int index = -1;
						for (int i = 0; i < SettingsEngine.GFX_SCALES.length; i++) {
							if (SettingsEngine.GFX_SCALES[i] == current) {
								index = i;
								break;
							}
						}
						index = (index+1);
						if (index >= SettingsEngine.GFX_SCALES.length) {
							index = 0;
						}
						getGame().getEngine().setGfxScale(SettingsEngine.GFX_SCALES[index]);
						gfxScaleButton.setText("GFX Scale: " + (getGame().getEngine().getGfxScale() == 1f ? "DEFAULT" : (getGame().getEngine().getGfxScale()) + "x"));
						showMessage("Sets arrow size multiplier");
						needsRestart = true;
					}
				});
				
			}
			
			// Cleared before filling, so the list holds only the rows added below, in their
			// on-screen order.
			buttonList.clear();
			// The remove-ads row and the spacer after it appear only when the load policy reports
			// the app is not ad-free.
			if (!getGame().getPlatform().getLoadPolicy().isAdFree()) {
				buttonTable.add(removeAdsButton).fillX().expandX();
				buttonList.add(removeAdsButton);
				buttonTable.row();
				// Empty cells padded by the back-button width act as spacers between groups; like
				// the group labels, they never enter buttonList.
				buttonTable.add().padTop(getGame().getPlatformHelper().getBackButtonWidth());
				buttonTable.row();
			}
			
			buttonTable.add(new Label("Delay/Timing", getSkin()));
			buttonTable.row();
			
			// The two delay rows depend on delayMode: null shows both, false only MP3, true only
			// Ogg.
			if (delayMode == null || !delayMode) {
				Table table;
				buttonTable.add(table = new Table()).expandX().fillX();
				// Each delay row is an inner table with the value button taking the spare width
				// and the ".." picker beside it; both enter buttonList, so DOWN from a delay
				// button reaches its picker before the next row.
				table.add(mp3DelayButton).align(Align.left).expandX().fillX();
				table.add(mp3PickerButton).align(Align.left);
				buttonList.add(mp3DelayButton);
				buttonList.add(mp3PickerButton);
				buttonTable.row();
			}

			if (delayMode == null || delayMode) {
				Table table;
				buttonTable.add(table = new Table()).expandX().fillX();
				table.add(oggDelayButton).align(Align.left).expandX().fillX();
				table.add(oggPickerButton).align(Align.left);
				buttonList.add(oggDelayButton);
				buttonList.add(oggPickerButton);
				buttonTable.row();
			}
			
			
			buttonTable.add(syncButton).fillX().expandX();
			buttonList.add(syncButton);
			buttonTable.row();
			
			buttonTable.add(timingButton).fillX().expandX();
			buttonList.add(timingButton);
			buttonTable.row();
			
			buttonTable.add(new Label("Mods", getSkin())).padTop(getGame().getPlatformHelper().getBackButtonWidth());
			buttonTable.row();
			buttonTable.add(speedButton).fillX().expandX();
			buttonList.add(speedButton);
			buttonTable.row();
			buttonTable.add(cmodButton).fillX().expandX();
			buttonList.add(cmodButton);
			buttonTable.row();
			buttonTable.add().padTop(getGame().getPlatformHelper().getBackButtonWidth());
			buttonTable.row();
			buttonTable.add(turnButton).fillX().expandX();
			buttonList.add(turnButton);
			buttonTable.row();
			buttonTable.add(freezeButton).fillX().expandX();
			buttonList.add(freezeButton);
			buttonTable.row();
			buttonTable.add(minesButton).fillX().expandX();
			buttonList.add(minesButton);
			buttonTable.row();
			buttonTable.add(cutButton).fillX().expandX();
			buttonList.add(cutButton);
			buttonTable.row();
			buttonTable.add(hideButton).fillX().expandX();
			buttonList.add(hideButton);
			buttonTable.row();
			buttonTable.add(effectButton).fillX().expandX();
			buttonList.add(effectButton);
			buttonTable.row();
			buttonTable.row();
			
			buttonTable.add().padTop(getGame().getPlatformHelper().getBackButtonWidth());
			buttonTable.row();
			buttonTable.add(barDrainButton).fillX().expandX();
			buttonList.add(barDrainButton);
			buttonTable.row();
			buttonTable.add(maxHealthButton).fillX().expandX();
			buttonList.add(maxHealthButton);
			buttonTable.row();
			buttonTable.add(trainerButton).fillX().expandX();
			buttonList.add(trainerButton);
			buttonTable.row();
			buttonTable.add(autoplayButton).fillX().expandX();
			buttonList.add(autoplayButton);
			
			buttonTable.row();
			buttonTable.add().padTop(getGame().getPlatformHelper().getBackButtonWidth());
			buttonTable.row();
			buttonTable.add(customSkinButton).fillX().expandX();
			buttonList.add(customSkinButton);
			buttonTable.row();
			
			buttonTable.add(new Label("Controls", getSkin())).padTop(getGame().getPlatformHelper().getBackButtonWidth());
			buttonTable.row();
			// Customize Controls is shown when the device info reports a touch device or the game
			// reports an input device.
			if (getGame().getPlatform().getDeviceInfo().isTouchDevice() || getGame().hasInput()) {
				buttonTable.add(customizeButton).fillX().expandX();
				buttonList.add(customizeButton);
				buttonTable.row();
			}
			buttonTable.add(arrowDirectionButton).fillX().expandX();
			buttonList.add(arrowDirectionButton);
			buttonTable.row();
			// Tapbox layout and position rows appear only when the device info reports a non-touch
			// device.
			if (!getGame().getPlatform().getDeviceInfo().isTouchDevice()) {
				buttonTable.add(tapboxLayoutButton).fillX().expandX();
				buttonList.add(tapboxLayoutButton);
				buttonTable.row();
				buttonTable.add(tapboxPositionButton).fillX().expandX();
				buttonList.add(tapboxPositionButton);
				buttonTable.row();
			}
			// Swipe, overlap and vibrate are likewise limited to non-touch devices.
			if (!getGame().getPlatform().getDeviceInfo().isTouchDevice()) {
				buttonTable.add(swipeButton).fillX().expandX();
				buttonList.add(swipeButton);
				buttonTable.row();
				buttonTable.add(overlapButton).fillX().expandX();
				buttonList.add(overlapButton);
				buttonTable.row();
				buttonTable.add(vibrateButton).fillX().expandX();
				buttonList.add(vibrateButton);
				buttonTable.row();
			}
			
			buttonTable.add(new Label("GFX", getSkin())).padTop(getGame().getPlatformHelper().getBackButtonWidth());
			buttonTable.row();
			buttonTable.add(detailButton).fillX().expandX();
			buttonList.add(detailButton);
			buttonTable.row();
			if (!getGame().getPlatform().getDeviceInfo().isTouchDevice()) {
				buttonTable.add(backgroundsButton).fillX().expandX();
				buttonList.add(backgroundsButton);
				buttonTable.row();
			}
			buttonTable.add(dimButton).fillX().expandX();
			buttonList.add(dimButton);
			buttonTable.row();
			buttonTable.add(buttonsButton).fillX().expandX();
			buttonList.add(buttonsButton);
			buttonTable.row();
			buttonTable.add(judgesButton).fillX().expandX();
			buttonList.add(judgesButton);
			buttonTable.row();
			buttonTable.add(comboButton).fillX().expandX();
			buttonList.add(comboButton);
			buttonTable.row();
			buttonTable.add(jacketsButton).fillX().expandX();
			buttonList.add(jacketsButton);
			
			
			// The restart group appears only on non-touch devices; custom skin and video also set
			// needsRestart but are placed on every device.
			if (!getGame().getPlatform().getDeviceInfo().isTouchDevice()) {
				buttonTable.row();
				buttonTable.add(new Label("GFX - requires restart", getSkin()))
						.padTop(getGame().getPlatformHelper().getBackButtonWidth());
				buttonTable.row();
				buttonTable.add(landscapeButton).fillX().expandX();
				buttonList.add(landscapeButton);
				buttonTable.row();
				buttonTable.add(gfxScaleButton).fillX().expandX();
				buttonList.add(gfxScaleButton);
				buttonTable.row();
				buttonTable.add(displayPpiButton).fillX().expandX();
				buttonList.add(displayPpiButton);
				buttonTable.row();
				buttonTable.add(tabletScalingButton).fillX().expandX();
				buttonList.add(tabletScalingButton);
			}
			
			buttonTable.row();
			buttonTable.add(new Label("Background Video", getSkin())).padTop(getGame().getPlatformHelper().getBackButtonWidth());
			buttonTable.row();
			buttonTable.add(videoButton).fillX().expandX();
			buttonList.add(videoButton);
			buttonTable.row();
			buttonTable.add(scaleButton).fillX().expandX();
			buttonList.add(scaleButton);

			// The interface icon sits at the bottom right, inset by the back-button width. It
			// joins the stage only on non-touch devices, though its listener is attached either
			// way; a click toggles dance-mat controls, then refreshLabels swaps the icon and
			// layoutTapboxes previews the arrows.
			danceMatImage = new Image(getGame().getPlatformHelper().getInterfaceIcon());
			danceMatImage.setScaling(Scaling.none);
			danceMatImage.setPosition(Gdx.graphics.getWidth() - getGame().getPlatformHelper().getBackButtonWidth() - danceMatImage.getPrefWidth(), getGame().getPlatformHelper().getBackButtonWidth());
			danceMatImage.setZIndex(Integer.MAX_VALUE);
			if (!getGame().getPlatform().getDeviceInfo().isTouchDevice()) {
				getStage().addActor(danceMatImage);
			}

			danceMatImage.addListener(new ClickListener() {
				@Override
				public void clicked(InputEvent event, float x, float y) {
					getGame().getAssetManager().playClickSound();
					getGame().getEngine().setDanceMatEnabled(!getGame().getEngine().isDanceMatEnabled());
					showMessage(
							getGame().getEngine().isDanceMatEnabled() ? "Dance mat controls enabled" : "Touch controls enabled");
					refreshLabels();
					layoutTapboxes();
				}
			});

			// A first highlight is shown only when the game reports an input device, so touch
			// users start without one.
			if (getGame().hasInput()) {
				selectButton(0, false);
			}
			
			// Called after every widget exists, since it dereferences danceMatImage,
			// backgroundImage and several buttons.
			refreshLabels();
			
			addBackButton();
			return true;
		}
		
		return false;
	}
	
	@Override
	public boolean handleAction(InputAction action) {
		if (!throttle()) {
			return true;
		}

		// With no selection, any action except BACK selects the first entry when the list has one,
		// and that consumes the action.
		if (selectedIndex == null && action != InputAction.BACK) {
			if (buttonList.size() > 0) {
				getGame().getAssetManager().playClickSound();
				this.selectedIndex = 0;
				selectButton(0, false);
				return true;
			}
		}
		
		boolean handled = false;
		
		if (action == InputAction.UP) {
			getGame().getAssetManager().playClickSound();
			selectButton(this.selectedIndex - 1, true);
			return true;
		} else if (action == InputAction.DOWN) {
			getGame().getAssetManager().playClickSound();
			selectButton(this.selectedIndex + 1, true);
			return true;
		} else if (action == InputAction.LEFT) {
			getGame().getAssetManager().playClickSound();
			selectButton(this.selectedIndex - 5, false);
			return true;
		} else if (action == InputAction.RIGHT) {
			getGame().getAssetManager().playClickSound();
			selectButton(this.selectedIndex + 5, false);
			return true;
		} else if (action == InputAction.CONFIRM) {
			// CONFIRM calls every ClickListener on the highlighted entry directly, with a null
			// event and (0, 0); the listeners in this class read neither argument. The entry is
			// then marked again, and if no ClickListener was found the action falls through.
			if (selectedIndex >= 0 && selectedIndex < buttonList.size()) {
				Actor actor = buttonList.get(selectedIndex);
				Iterator<EventListener> listeners = actor.getListeners().iterator();

				while (listeners.hasNext()) {				
					EventListener eventListener = listeners.next();
					if (eventListener instanceof ClickListener) {
						((ClickListener) eventListener).clicked(null, 0, 0);
						handled = true;
					}
				}

				if (actor instanceof Button) {
					setButtonChecked((Button) actor, true);
				}

				if (handled) {
					return true;
				}
			}
		}
		
		// Actions not handled above, BACK included, go to the base screen.
		return super.handleAction(action);
	}

	@Override
	public void render(float delta) {
		// Clears to transparent black before the base class draws the stage.
		Gdx.gl.glClearColor(0, 0, 0, 0);
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
		
		super.render(delta);

		// The flag is cleared before acting, so the thank-you message and goBack happen once per
		// successful remove-ads result.
		if (adsRemoved) {
			adsRemoved = false;
			getGame().getPlatform().showMessage("Thank you!", true);
			goBack();
		}
	}
	
	@Override
	public void resize(int width, int height) {
		super.resize(width, height);
		
		if (resizeHandled) {
			return;
		}

		resizeHandled = true;
		
		oggDelayButton.setText("Ogg Delay: "+getGame().getEngine().getDelay(true));									
		mp3DelayButton.setText("MP3 Delay: "+getGame().getEngine().getDelay(false));									
		getGame().getPlatform().getSettings().flush();

		refreshLabels();
		fadeOutButtons();
	}
}
