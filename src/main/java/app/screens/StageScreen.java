/*
 * Base for screens drawn with a scene2d Stage. setup creates the stage on a ScreenViewport and
 * rebuilds an input multiplexer that offers each event to the screen first and to the stage
 * second. show installs that multiplexer and sets the ad banner mode, render acts and draws the
 * stage, and resize updates the viewport and calls the layout hook. dispose releases the stage,
 * and getStage() returns null until setup has run.
 */
package app.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.viewport.ScreenViewport;

import app.assets.BeatManiacGame;
import app.assets.Disposer;
import app.beatmap.AdMode;
import sk.lanbetor.beatmania.screens.elements.ScalingButton;

public abstract class StageScreen extends BaseScreen {
	private Stage stage;
	private Button backButton;
	private boolean topBannerEnabled = true;
	/**
	 * Passing this means the screen itself is an InputProcessor; rebuildInputProcessors replaces
	 * this first list once the stage exists.
	 */
	private InputMultiplexer inputMultiplexer = new InputMultiplexer(this);

	protected StageScreen(BeatManiacGame game) {
		this(game, null);
	}
	

	/**
	 * Order matters: the multiplexer stops at the first processor that handles an event, so the
	 * screen's own handlers take precedence over the stage's widgets.
	 */
	private void rebuildInputProcessors() {
	    inputMultiplexer.clear();
	    inputMultiplexer.addProcessor(this);
	    if (stage != null) {
	        inputMultiplexer.addProcessor(stage);
		}
	}

	protected StageScreen(BeatManiacGame game, BaseScreen parentScreen) {
		super(game, parentScreen);
	}

	/**
	 * Hook for subclasses, called on every resize after the viewport check; any exception it
	 * throws is swallowed there.
	 */
	public void layout() {

	}

	protected Button getBackButton() {
	    return backButton;
	}
    public Skin getSkin() {
        return getGame().getPlatformHelper().getSkin();
    }

	public Stage getStage() {
		return this.stage;
	}

	/**
	 * Does nothing before setup has created the stage.
	 */
	protected void addBackButton() {
		if (null == getStage()) {
			return;
		}
		// The listener goes on a new button only, so a second call adds no second goBack.
		boolean created = backButton == null;
		if (backButton == null) {
		    backButton = new ScalingButton(getSkin(), "backButton");
		}
		
		// Places the button at (w, w), where w is the platform's back-button width, and adds it to
		// the stage only on devices without a hardware back key.
		backButton.setPosition(getGame().getPlatformHelper().getBackButtonWidth(), getGame().getPlatformHelper().getBackButtonWidth());
		backButton.setZIndex(Integer.MAX_VALUE);
		if (!getGame().getPlatform().getDevice().hasBackKey()) {
		    getStage().addActor(backButton);
		}
		if (created) backButton.addListener(new ClickListener() {
			public void clicked(InputEvent evt, float x, float y) {
				goBack();
			}
		});
	}
	
	public void setTopBannerEnabled(boolean value) {
	    topBannerEnabled= value;
	}
	
	public boolean isTopBannerEnabled() {
	    return topBannerEnabled;
	}

	@Override
	public void dispose() {
		super.dispose();

		// Only the stage is this screen's; the skin is the asset manager's, shared by every screen.
		Disposer.dispose(getStage());
	}
	
	@Override
	public boolean setup(int width, int height) {
	    if (!super.setup(width, height)) return false;
	    
		stage = new Stage(new ScreenViewport());
		rebuildInputProcessors();
		
		return true;
	}

	@Override
	public void render(float delta) {
        if (getStage() != null) {
    	    getStage().act(delta);
    		getStage().draw();
        }
	}
	
	@Override
	public void show() {
	    super.show();
	    // The top banner is shown only while it is enabled; LoadingScreen turns it off in its
	    // constructor.
	    getGame().getPlatform().setAdMode(topBannerEnabled ? AdMode.SHOW_TOP_BANNER : AdMode.OFF);
	    Gdx.input.setInputProcessor(inputMultiplexer);
	}

	@Override
	public void resize(int w, int h) {
	    // Passing true re-centres the camera on the new size; an unchanged size skips the viewport
	    // update.
	    if (getStage().getWidth() != w || getStage().getHeight() != h) {
		    getStage().getViewport().update(w, h, true);
    	}
	    try {
	        layout();
	    }
	    catch (Exception exception) {
	        // layout errors are ignored
	    }
	}
}
