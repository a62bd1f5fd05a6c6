/*
 * Runs the settings screen: a row of toggles for graphics quality, sounds and vibration, plus
 * buttons for delay calibration, advanced options and controller settings. All of it is laid over
 * a background preview and an optional particle effect. Each toggle writes its new value to the
 * engine at once and flashes a short message near the top. setup builds the widgets, resize
 * refreshes the quality preview and fades the options in, and goBack and two of the navigation
 * buttons fade the options out before changing screen. The resized and exiting flags keep those
 * fades from repeating or overlapping.
 */
package app.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.AlphaAction;
import com.badlogic.gdx.scenes.scene2d.actions.RunnableAction;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.CheckBox;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

import app.assets.BeatManiacGame;
import app.assets.GraphicsQuality;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenEquations;
import sk.lanbetor.beatmania.screens.elements.ScalingButton;

public class SettingsScreen extends StageScreen {
	private Button qualityButton;
	private Image backgroundPreview;
	private Table paddedTable;
	protected Label messageLabel;
	private Table optionsTable;
	
	/**
	 * Set when the user changes quality or vibration; goBack reports the final value to analytics
	 * only if its flag is set.
	 */
	boolean qualityChanged = false;
	boolean vibrateChanged = false;
	private ParticleEffect backgroundEffect;
	/**
	 * The running message tween, kept so that a new message can kill it first.
	 */
	private Tween messageTween;
	
	/**
	 * resized blocks the rest of resize handling until 0.1 s after a fade-in; exiting blocks a
	 * second fade-out until the next fade-in.
	 */
	private boolean resized = false;
    private boolean exiting = false;

	public SettingsScreen(BeatManiacGame game, BaseScreen parentScreen) {
		super(game, parentScreen);
	}
	
	/**
	 * The table is set to full alpha first, so the reversed AlphaAction captures 1 as its start;
	 * run backwards, it takes the alpha from 0 to 1 over 0.1 s. The delayed action then clears
	 * resized once that fade is done.
	 */
	private void fadeIn() {
	    exiting = false;
	    
	    AlphaAction alphaAction = new AlphaAction();
	    alphaAction.setDuration(0.1f);
	    alphaAction.setAlpha(0);
	    alphaAction.setReverse(true);
	    this.optionsTable.setColor(1, 1, 1, 1);
	    this.optionsTable.addAction(alphaAction);
	    backgroundEffect.start();
	    
	    getStage().addAction(Actions.sequence(Actions.delay(0.1f), Actions.run(new Thread() {
	        @Override
	        public void run() {
	            resized = false;
	        }
	    })));
	}
	
	/**
	 * Only the first call after a fade-in acts: the options fade to alpha 0 over 0.1 s, and then
	 * runnablePostFade runs from the stage's act. allowCompletion lets the particle emitters
	 * finish their current cycle instead of continuing.
	 */
	private void fadeOutThen(Runnable runnablePostFade) {
        if (exiting) return;
        exiting = true;
        backgroundEffect.allowCompletion();
        AlphaAction alphaAction = new AlphaAction();
        alphaAction.setDuration(0.1f);
        alphaAction.setAlpha(0);
        RunnableAction runnableAction = new RunnableAction();
        runnableAction.setRunnable(runnablePostFade);
        this.optionsTable.addAction(Actions.sequence(alphaAction, runnableAction));
    }
	
	/**
	 * Gives the quality button the skin style keyed by the current quality, and dims the preview
	 * to half alpha when that quality has no background.
	 */
	private void updateQualityPreview() {
        qualityButton.setStyle(getSkin().get(getGame().getEngine().getGraphicsQuality().getKey(), Button.ButtonStyle.class));
        backgroundPreview.setColor(1, 1, 1, getGame().getEngine().getGraphicsQuality().hasBackground() ? 1 : 0.5f);
	}
	
	private void showMessage(String message) {
	    // Killing the running tween first lets a new message restart the fade, so two tweens never
	    // drive the label at once.
	    if (messageTween != null) {
	        messageTween.kill();
	    }
	    messageLabel.setColor(1, 1, 1, 0);
	    messageLabel.setText(message);
	    // Drives tween type 3 of the label's accessor from the 0 just set to 1 over 0.5 s, holds
	    // for 3 s, then yoyos back once over 0.5 s, so a message stays up for about 4 s in all.
	    messageTween = Tween.to(messageLabel, 3, 0.5f).target(1).repeatYoyo(1, 3).ease(TweenEquations.easeOutQuad).start(getGame().getTweenManager());
	}
	
	@Override
	public void layout() {
	    super.layout();
	    // Re-reads the platform's top inset on each layout and invalidates the table so the new
	    // padding is applied.
	    paddedTable.padTop(getGame().getPlatform().getTopInset());
	    paddedTable.invalidate();
	}
	
	@Override
	protected void goBack() {
	    getGame().getAssetManager().playClickSound();
	    // Analytics receive the final quality and vibrate values only when they changed on this
	    // visit; the switch to the parent screen waits for the fade-out.
	    if (qualityChanged) {
            getGame().getPlatform().getAnalytics().trackGraphicsQuality(getGame().getEngine().getGraphicsQuality());
	    }
	    if (vibrateChanged) {
	        getGame().getPlatform().getAnalytics().trackVibrate(getGame().getEngine().isVibrateEnabled());
	    }
	    fadeOutThen(new Thread() {
	        public void run() {
	            getGame().setScreen(getParentScreen());
	        }
	    });
	}
	
	@Override
	public boolean setup(int width, int height) {
	    if (!super.setup(width, height)) return false;
	    
	    Stage stage = getStage();
	    // Three fill-parent layers are stacked: the preview at the bottom, the options in the
	    // middle and the padded message table on top.
	    Table table = new Table();
	    table.setFillParent(true);
	    paddedTable = new Table();
	    paddedTable.setFillParent(true);
	    paddedTable.padTop(getGame().getPlatform().getTopInset());
	    messageLabel = new Label("", getSkin(), "ss.descriptionLabel");
	    messageLabel.setColor(1, 1, 1, 0);
	    
	    // expandY with top alignment keeps the message 15 px below the top inset.
	    paddedTable.add(messageLabel).padTop(15).expandY().center().top();
	    optionsTable = new Table();
	    backgroundEffect = new ParticleEffect();
		// The effect's images come from the skin's atlas; the effect sits at the horizontal centre
		// and three quarters of the window height, which is (960, 810) on a 1920x1080 window.
		backgroundEffect.load(Gdx.files.internal("gfx/Combined.p"), getSkin().getAtlas());
		backgroundEffect.setPosition(Gdx.graphics.getWidth() / 2f, (Gdx.graphics.getHeight() * 3) / 4f);
		// This duration keeps the emitters running until fadeOutThen calls allowCompletion.
		backgroundEffect.setDuration(Integer.MAX_VALUE);
    backgroundEffect.start();
		
	    backgroundPreview = new Image(getGame().getPlatformHelper().getBackgroundTexture(width, height));
	    table.stack(backgroundPreview, optionsTable, paddedTable).expand().fill();
	    optionsTable.setFillParent(true);
	    stage.addActor(table);

	    Button resetButton = new ScalingButton(getSkin(), "ss.setDelayButton");
	    resetButton.addListener(new ClickListener() {
	        public void clicked(InputEvent evt, float x, float y) {
	            getGame().getAssetManager().playClickSound();
	            // Opens delay calibration at once, without the fade-out, with this screen as its
	            // parent.
	            getGame().setScreen(new DelayCalibrationScreen(getGame(), SettingsScreen.this, false, false, true));
	        }
	    });
	    
        qualityButton = new Button(getSkin(), getGame().getEngine().getGraphicsQuality().getKey());
        qualityButton.addListener(new ClickListener() {
	        public void clicked(InputEvent evt, float x, float y) {
	            getGame().getAssetManager().playClickSound();
	            // cycle to the next quality level, wrapping around to the first
	            GraphicsQuality gq = GraphicsQuality.fromCode(getGame().getEngine().getGraphicsQuality().getCode() + 1);
	            // fromCode returns null past the last code, so the cycle wraps: if the codes were
	            // 0 to 2, code 2 would ask for 3 and fall back to 0.
	            if (gq == null) {
	                gq = GraphicsQuality.fromCode(0);
	            }
	            // The style, engine setting, preview alpha and message all follow the new quality
	            // at once; qualityChanged adds one more analytics report when the screen is left.
	            qualityButton.setStyle(getSkin().get(gq.getKey(), Button.ButtonStyle.class));
	            qualityChanged = true;
				getGame().getEngine().setGraphicsQuality(gq);
				getGame().getPlatform().getAnalytics().trackGraphicsQuality(gq);
				backgroundPreview.setColor(1, 1, 1, gq.hasBackground() ? 1 : 0.5f);
				showMessage(gq.getDescription());
	        }
	    });
        final CheckBox vibrateBox = new CheckBox("", getSkin(), "vibrate");
        
        // The box starts from the stored setting; by the time clicked runs, the CheckBox's own
        // listener has already toggled it, so isChecked is the new value.
        vibrateBox.setChecked(getGame().getEngine().isVibrateEnabled());
        vibrateBox.addListener(new ClickListener() {
	        public void clicked(InputEvent evt, float x, float y) {
			    getGame().getEngine().setVibrateEnabled(vibrateBox.isChecked());
				getGame().getVibrator().setEnabled(vibrateBox.isChecked());
				getGame().getAssetManager().playClickSound();
	            // Vibrates right after the vibrator's enabled state has been updated, as immediate
	            // feedback.
	            getGame().getVibrator().vibrate();
	            vibrateChanged = true;
	            showMessage(vibrateBox.isChecked() ? "Vibrate ON" : "Vibrate OFF");
	        }
	    });
	    
	    final CheckBox soundsBox = new CheckBox("", getSkin(), "sounds");
	    soundsBox.setChecked(getGame().getEngine().isSoundEnabled());
	    soundsBox.addListener(new ClickListener() {
	        public void clicked(InputEvent evt, float x, float y) {
	            // The new sound state goes to both the engine setting and the audio manager before
	            // the click sound plays.
	            getGame().getEngine().setSoundEnabled(soundsBox.isChecked());
	            getGame().getAudioManager().setEnabled(soundsBox.isChecked());
	            getGame().getAssetManager().playClickSound();
	            
	            // Music restarts when sounds come on and stops when they go off.
	            if (getGame().getEngine().isSoundEnabled()) {
	                getGame().getAssetManager().playMusic(true, true);
	            }
	            else {
	                getGame().getAssetManager().stopMusic();
	            }
	            
	            showMessage(soundsBox.isChecked() ? "Sounds ON" : "Sounds OFF");
	        }
	    });
	    
	    Button advancedOptionsButton = new ScalingButton(getSkin(), "ss.advancedButton");
	    advancedOptionsButton.addListener(new ClickListener() {
	        public void clicked(InputEvent evt, float x, float y) {
	            getGame().getAssetManager().playSelectSound();
	            // The OptionsScreen is built only after the options have faded out.
	            Thread runAfter = new Thread() {
		               public void run() {
	                       getGame().setScreen(new OptionsScreen(getGame(), SettingsScreen.this, null, false, false));
	                   }
            	    };
            	    fadeOutThen(runAfter);
	        }
	    });
	    Button controlsOptionsButton = new ScalingButton(getSkin(), "ss.controlsButton");
	    // A plain InputListener: touchDown must return true for touchUp to be delivered. touchUp
	    // then fires even when the pointer is released outside the button, which a ClickListener
	    // would not do.
	    controlsOptionsButton.addListener(new InputListener() {
	        @Override
	        public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
	            getGame().getAssetManager().playClickSound();
	            return true;
	        }
	        
	        @Override
	        public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
	            Thread runAfter = new Thread() {
		               public void run() {
	                       getGame().setScreen(new ControllerSettingsScreen(getGame(), SettingsScreen.this));
	                   }
            	    };
            	    fadeOutThen(runAfter);
	        }
	    });
        Table checkBoxTable = new Table();
        // The three toggles share one row with 20 px on each side; every row of optionsTable spans
        // two columns.
        checkBoxTable.add(qualityButton).space(0, 20, 0, 20);
        checkBoxTable.add(soundsBox).space(0, 20, 0, 20);
        checkBoxTable.add(vibrateBox).space(0, 20, 0, 20);
	    optionsTable.add(checkBoxTable).colspan(2).space(20);
        optionsTable.row();
        optionsTable.add(resetButton).colspan(2);
	    optionsTable.row();
	    optionsTable.add(advancedOptionsButton).colspan(2);
	    optionsTable.row();
        optionsTable.add(controlsOptionsButton).colspan(2);
	    // The back button needs the stage, so it is added after super.setup; updateQualityPreview
	    // then brings the button style and preview alpha in line with the current quality.
	    addBackButton();
	    updateQualityPreview();
	    return true;
	}
	
	@Override
    public void render(float delta) {
	    // The screen is cleared to transparent black only when the quality has no background or
	    // the background type is not 0; otherwise no clear is issued here.
	    if (!getGame().getEngine().getGraphicsQuality().hasBackground() || getGame().getEngine().getBackgroundType() != 0) {
	        Gdx.gl.glClearColor(0, 0, 0, 0);
            Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
	    }
        super.render(delta);
	    // Particles are drawn after the stage, so over every widget, and only at full-effects
	    // quality; draw also advances the effect by delta, so the effect moves only while it is
	    // being drawn.
	    if (getGame().getEngine().getGraphicsQuality().isFullEffects()) {
    	    getStage().getBatch().begin();
    	    backgroundEffect.draw(getStage().getBatch(), delta);
    		getStage().getBatch().end();
	    }
	}
	
	@Override
	public void resize(int width, int height) {
	    super.resize(width, height);
	    // While resized is set, only the viewport update and layout in super.resize take effect.
	    // Otherwise the quality button and preview are refreshed, a settings-screen view is
	    // tracked and fadeIn runs, which clears resized again 0.1 s later.
	    if (resized) {
	        return;
	    }
	    resized = true;
	    qualityButton.setStyle(getSkin().get(getGame().getEngine().getGraphicsQuality().getKey(), Button.ButtonStyle.class));
	    getGame().getPlatform().getAnalytics().trackSettingsScreen();
	    updateQualityPreview();
	    fadeIn();
	}
}
