/*
 * Main menu screen built once in setup. It stacks a background, a centred logo with a tap-to-play
 * image, and a top row of buttons, and draws a particle effect over the stage each frame. It may
 * also open a release-notes or rating dialog. Tapping the background, the logo or tap-to-play
 * calls play, which runs animateOut and then moves to song selection or delay calibration.
 * animateOut and animateIn coordinate through the transitioning and hiding flags, and every resize
 * after the first replays animateIn. Back closes an open dialog; otherwise, on stores that support
 * fullscreen, the first press switches the ad mode and a later press exits the app.
 */
package app.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.AlphaAction;
import com.badlogic.gdx.scenes.scene2d.actions.DelayAction;
import com.badlogic.gdx.scenes.scene2d.actions.MoveToAction;
import com.badlogic.gdx.scenes.scene2d.actions.RunnableAction;
import com.badlogic.gdx.scenes.scene2d.actions.ScaleByAction;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;

import app.assets.BeatManiacGame;
import app.assets.SettingsEngine;
import app.beatmap.AdMode;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import aurelienribon.tweenengine.Tween;
import sk.lanbetor.beatmania.screens.elements.DialogExt;
import sk.lanbetor.beatmania.screens.elements.ScalingButton;

public class MainMenuScreen extends StageScreen
{
    private ParticleEffect  particles;
    /**
     * Cleared when play switches screens; render does nothing until resize sets it again.
     */
    private boolean active = true;
    private Table   topTable;
    private Table   rootTable;
    private Image   playImage;
    private Image   tapToPlayImage;
    private Button  settingsButton;
    /**
     * Resting positions captured at the end of setup; animateIn moves topTable and settingsButton
     * back to them after animateOut has shifted them.
     */
    private float   topTableY;
    private float   settingsButtonY;
    private Button  rateButton;
    private Button  helpButton;
    private Button  facebookButton;
    /**
     * The first resize skips animateIn because setup already runs its own fade-ins.
     */
    boolean         firstResize = true;

    private Table           playTable;
    private Cell<Table>     playCell;
    ShapeRenderer shapeRenderer = new ShapeRenderer();
    /**
     * releaseTransition kills this tween and frees it before each screen change.
     */
    private Tween           transition;
    /**
     * The dialog opened by setup, if any; goBack cancels it and CONFIRM accepts it, and both then
     * clear the field.
     */
    DialogExt               openDialog                 = null;
    private boolean         transitioning           = false;
    private boolean         hiding                  = false;
    /**
     * render compares the platform top inset with this value each frame and re-pads topTable only
     * when the inset changes.
     */
    long                    lastPadding             = 0;
    long                    currentPadding          = 0;
    /**
     * Set by the first back press after a show; while it is set, the next back press turns ads off
     * and exits. onShow clears it.
     */
    boolean                 fullscreenToggled       = false;

    public MainMenuScreen(BeatManiacGame game) {
        super(game);
    }

    /**
     * Clears transitioning so animateOut can run again; hiding blocks a second call until the
     * stage's 0.3 s delayed action resets it.
     */
    private void animateIn(){
        transitioning = false;
        if(hiding) return;
        hiding = true;

        ScaleByAction scaleBy = new ScaleByAction();
        scaleBy.setAmount(100);
        scaleBy.setDuration(0.3f);
        // After setScale(1f), the reversed relative scale jumps by about 100 on the first frame
        // and then shrinks back, so the logo ends at scale 1 and looks like it is collapsing from
        // the size animateOut left it at.
        scaleBy.setReverse(true);
        scaleBy.setInterpolation(Interpolation.exp10);
        AlphaAction toAlpha = new AlphaAction();
        toAlpha.setDuration(0.3f);
        toAlpha.setAlpha(1f);
        toAlpha.setInterpolation(Interpolation.exp10);
        playImage.setScale(1f);
        playImage.addAction(Actions.sequence(Actions.parallel(scaleBy, toAlpha)));

        AlphaAction tapToPlayAlpha = new AlphaAction();
        tapToPlayAlpha.setDuration(0.3f);
        tapToPlayAlpha.setAlpha(1f);
        DelayAction delayAction = new DelayAction();
        delayAction.setDuration(0.3f);
        // Tap-to-play waits for the logo's 0.3 s animation before fading in.
        tapToPlayImage.addAction(Actions.sequence(delayAction, Actions.parallel(tapToPlayAlpha)));

        MoveToAction moveTopTable = new MoveToAction();
        moveTopTable.setDuration(0.3f);
        moveTopTable.setPosition(topTable.getX(), topTableY);
        moveTopTable.setInterpolation(Interpolation.exp10);
        topTable.addAction(moveTopTable);
        // The settings button moves only when ads are shown, because only then does it sit
        // directly on the stage at the bottom right.
        if(!getGame().getPlatform().getLoadPolicy().isAdFree()) {
            MoveToAction moveToAction = new MoveToAction();
            moveToAction.setDuration(0.3f);
            moveToAction.setPosition(settingsButton.getX(), settingsButtonY);
            moveToAction.setInterpolation(Interpolation.exp10);
            settingsButton.addAction(moveToAction);
        }

        getStage().addAction(Actions.sequence(Actions.delay(0.3f), Actions.run(new Thread()
        {
            @Override
            public void run()
            {
                hiding = false;
            }
        })));
    }

private void animateOut(Runnable runnable){
        // Only one exit animation can run at a time; a second call returns at once, so its
        // runnable is dropped.
        if(transitioning) return;
        transitioning = true;

    ScaleByAction scaleBy = new ScaleByAction();
    scaleBy.setAmount(100);
    scaleBy.setDuration(0.3f);
    scaleBy.setInterpolation(Interpolation.exp10);
    AlphaAction toAlpha = new AlphaAction();
    toAlpha.setDuration(0.3f);
    toAlpha.setAlpha(0f);
    toAlpha.setInterpolation(Interpolation.exp10);
    RunnableAction runnableAction = new RunnableAction();
    runnableAction.setRunnable(runnable);
    // The runnable runs only after the logo's parallel scale-up and fade-out have both finished,
    // which delays the screen change by 0.3 s.
    playImage.addAction(Actions.sequence(Actions.parallel(scaleBy, toAlpha), runnableAction));
    AlphaAction tapToPlayAlpha = new AlphaAction();
    tapToPlayAlpha.setDuration(0.1f);
    tapToPlayAlpha.setAlpha(0f);
    tapToPlayAlpha.setInterpolation(Interpolation.exp10);
    tapToPlayImage.addAction(tapToPlayAlpha);

    MoveToAction moveTopTable = new MoveToAction();
    moveTopTable.setDuration(0.3f);
    // Slides the top row up by half its height; with a height of 200 it moves up 100.
    moveTopTable.setPosition(topTable.getX(), topTable.getY() + topTable.getHeight() / 2);
    moveTopTable.setInterpolation(Interpolation.exp10);
    topTable.addAction(moveTopTable);
    if(!getGame().getPlatform().getLoadPolicy().isAdFree()) {
        MoveToAction moveToAction = new MoveToAction();
        moveToAction.setDuration(0.3f);
        // Moves the settings button down by half the top table's height, away from the top row.
        moveToAction.setPosition(settingsButton.getX(), settingsButton.getY() - topTable.getHeight() / 2);
        moveToAction.setInterpolation(Interpolation.exp10);
        settingsButton.addAction(moveToAction);
    }
}

private void releaseTransition()
{
    if(null != transition){
        transition.kill();
        transition.free();
        transition = null;
    }
}

    private void openFacebook()
    {
        Gdx.net.openURI(getGame().getPlatform().getFacebookUrl());
    }

    private void showHelp()
    {
        getGame().getPlatform().showHelp();
    }

    private void rateApp() {
        // The rated version is recorded with the ratings helper and the engine before the store
        // page opens; the store type decides which URL is used.
        getGame().getPlatform().getRatings().setRatedVersion(getGame().getEngine().getVersionCode());
        getGame().getEngine().markRated();

        Gdx.net.openURI(getGame().getPlatform().getStore().isAmazon() ? getGame().getPlatform().getAmazonUrl() : getGame().getPlatform().getGooglePlayUrl());
    }

    private void updateParticles(float delta)
    {
        if(null != particles){
            particles.start();
        }
    }

    /**
     * Stops the menu music and resets the particles, then makes this screen the song screen's
     * parent so BACK returns here.
     */
    private void play()
    {
        getGame().getAudioManager().stopMusic();
        particles.reset(false);

        final SongSourceScreen songSelect = getGame().getSongSourceScreen();
        songSelect.setParentScreen(this);
        releaseTransition();

        animateOut(new Thread()
        {
            @Override
            public void run()
            {
                active = false;
                // Until an MP3 delay is saved, DelayCalibrationScreen is shown first and is given
                // songSelect.
                if(getGame().getEngine().isAutoApplyDelay(false)){
                    getGame().setScreen(new DelayCalibrationScreen(getGame(), songSelect, true, false, false));
                } else {
                    getGame().setScreen(songSelect);
                }
            }
        });
    }

    @Override
    public void layout()
    {
        // The null checks skip this until setup has created topTable and playCell; after that,
        // each layout reapplies the current top inset and the rate button's visibility.
        super.layout();

        if(null != topTable) {
            rateButton.setVisible(getGame().getEngine().isRateAllowed() || (getGame().getPlatform().getStore().isAmazon()));
            topTable.padTop(getGame().getPlatform().getTopInset());
            topTable.invalidate();
        }

        if(null != playCell)
        {
            playCell.padTop(getGame().getPlatform().getTopInset());
        }
    }

    /**
     * toOptions true opens OptionsScreen, used by gamepad and keyboard actions; false opens
     * SettingsScreen from the settings button. Both screens get this menu as their parent.
     */
    protected void openScreen(final boolean toOptions) {
        releaseTransition();

        animateOut(new Thread() {
            @Override
            public void run()
            {
                if (toOptions)
                {
                    getGame().setScreen(new OptionsScreen(getGame(), MainMenuScreen.this, null, true, false));
                } else {
                    getGame().setScreen(new SettingsScreen(getGame(), MainMenuScreen.this));
                }
            }
        });
    }

    @Override
    protected void goBack()
    {
        // An open dialog takes priority: back only cancels it.
        if(null != openDialog){
            openDialog.cancel();
            openDialog = null;
        } else {
            // In demo mode back does nothing at all once no dialog is open.
            if(getGame().isDemoMode()){ return; }

            if (getGame().getPlatform().getStore().supportsFullscreen())
            {
                // The first press changes the ad mode and returns without exiting; the second
                // press turns ads off and falls through to exit.
                if(!fullscreenToggled){
                    getGame().getPlatform().setAdMode(AdMode.SHOW_FULLSCREEN);
                    fullscreenToggled = true;
                    return;
                } else {
                    getGame().getPlatform().setAdMode(AdMode.OFF);
                }
            }

            getGame().getPlatform().getRatings().setStoreFlag(getGame().getPlatform().getStore().isAmazon());
            Gdx.app.exit();
        }
    }

    @Override
    public boolean setup(int width, int height)
    {
        // A second setup call returns false here, before any actors are created again.
        if(!super.setup(width,height)) return false;

        long paddingTop = getGame().getPlatform().getTopInset();

        shapeRenderer.setAutoShapeType(true);

        getGame().getAudioManager().ensureMusic();

        topTable = new Table();
        topTable.setFillParent(true);
        topTable.padTop(paddingTop);

        Table middleTable = new Table();
        middleTable.setFillParent(true);

        rootTable = new Table();
        rootTable.setFillParent(true);

        Image background = new Image(getGame().getPlatformHelper().getBackgroundTexture(width, height));
        // Stack children draw in the order added, so the background is drawn below middleTable,
        // which is drawn below topTable.
        rootTable.stack(background, middleTable, topTable).expand().fill();
        playImage = new Image(getGame().getPlatformHelper().getScreenLogoTexture());
        playImage.addListener(new ClickListener()
        {
            @Override
            public void clicked(InputEvent event, float x, float y)
            {
                play();
            }
        });

        updateParticles(2f);
        settingsButton = new Button(getSkin(), "settingsButtonSmall");
        settingsButton.addListener(new ClickListener()
        {
            @Override
            public void clicked(InputEvent event, float x, float y)
            {
                getGame().getAudioManager().playClick();
                openScreen(false);
            }
        });
        settingsButton.setOrigin(settingsButton.getWidth() / 2, settingsButton.getHeight() / 2);
        playImage.setOrigin(playImage.getWidth()/2, playImage.getHeight()/2);
        tapToPlayImage = new Image(getSkin(), "tapToPlay");
        tapToPlayImage.addListener(new ClickListener()
        {
            @Override
            public void clicked(InputEvent event, float x, float y)
            {
                play();
            }
        });
        middleTable.center();

        playTable = new Table();
        playTable.add(playImage);
        playTable.setOrigin(playTable.getPrefWidth() / 2, playTable.getPrefHeight() / 2);
        // The negative bottom pad pulls the tap-to-play row up under the logo: a back-button width
        // of 80 gives -88.
        playCell = middleTable.add(playTable).padBottom(-getGame().getPlatformHelper().getBackButtonWidth() * 1.1f);
        middleTable.row();
        middleTable.add(tapToPlayImage);
        middleTable.setRound(true);

        background.addListener(new ClickListener()
        {
            @Override
            public void clicked(InputEvent event, float x, float y)
            {
                play();
            }
        });

        getStage().addActor(rootTable);
        facebookButton = new Button(getSkin(), "FacebookButton");

        // With ads, the settings button sits at the bottom right, inset by the back-button width
        // and placed directly on the stage; ad-free builds put it in the top row instead.
        if(!getGame().isDemoMode() && !getGame().getPlatform().getLoadPolicy().isAdFree()){
            settingsButton.setPosition(Gdx.graphics.getWidth() - settingsButton.getWidth() - getGame().getPlatformHelper().getBackButtonWidth(), getGame().getPlatformHelper().getBackButtonWidth());
            getStage().addActor(settingsButton);
        }

        facebookButton.addListener(new ClickListener()
        {
            @Override
            public void clicked(InputEvent event, float x, float y)
            {
                getGame().getAudioManager().playClick();
                openFacebook();
            }
        });

        this.rateButton = new Button(getSkin(), "rateStar");
        this.rateButton.addListener(new ClickListener()
        {
            @Override
            public void clicked(InputEvent event, float x, float y)
            {
                getGame().getAudioManager().playClick();
                rateApp();
            }
        });

        if(getGame().getPlatform().hasHelp()){
            this.helpButton = new Button(getSkin(), "btnHelp");
            this.helpButton.addListener(new ClickListener()
            {
                @Override
                public void clicked(InputEvent event, float x, float y)
                {
                    getGame().getAudioManager().playClick();
                    showHelp();
                }
            });

            topTable.add(helpButton).align(Align.left).padLeft(getGame().getPlatformHelper().getBackButtonWidth()).padTop(getGame().getPlatformHelper().getBackButtonWidth());
        }

        // This expanding empty actor fills the row, so whatever is added next is pushed to the
        // right edge.
        topTable.add(new Actor()).expandX().fillX();

        // Only one right-side button is added: settings when ad-free, otherwise rate if allowed,
        // otherwise the social-page button.
        if(!getGame().isDemoMode()){
            if(getGame().getPlatform().getLoadPolicy().isAdFree()){
                topTable.add(settingsButton).align(Align.right).padRight(getGame().getPlatformHelper().getBackButtonWidth()).padTop(getGame().getPlatformHelper().getBackButtonWidth());
            } else {
                if(getGame().getEngine().isRateAllowed()){
                    topTable.add(rateButton).align(Align.right).padRight(getGame().getPlatformHelper().getBackButtonWidth()).padTop(getGame().getPlatformHelper().getBackButtonWidth());
                } else {
                    topTable.add(facebookButton).align(Align.right).padRight(getGame().getPlatformHelper().getBackButtonWidth()).padTop(getGame().getPlatformHelper().getBackButtonWidth());
                }
            }
        }

        topTable.align(Align.top);
        rateButton.setOrigin(rateButton.getWidth()/2, rateButton.getHeight()/2);
        // Each button gets its own new AlphaAction because an action can belong to only one actor
        // at a time. The delays of 0.3, 0.5, 0.7, 0.9 and 1.1 s stagger the fade-ins.
        AlphaAction fadeIn = new AlphaAction();
        fadeIn.setDuration(0.3f);
        fadeIn.setAlpha(1f);
        tapToPlayImage.setColor(1f, 1f, 1f, 0f);
        tapToPlayImage.addAction(Actions.delay(0.3f, fadeIn));
        fadeIn = new AlphaAction();
        fadeIn.setDuration(0.3f);
        fadeIn.setAlpha(1f);
        fadeIn.setInterpolation(Interpolation.sine);
        if(null != helpButton){
            helpButton.setColor(1f, 1f, 1f, 0f);
            helpButton.setOrigin(helpButton.getWidth()/2, helpButton.getHeight()/2);
            helpButton.addAction(Actions.delay(0.5f, fadeIn));
        }
        fadeIn = new AlphaAction();
        fadeIn.setDuration(0.3f);
        fadeIn.setAlpha(1f);
        fadeIn.setInterpolation(Interpolation.sine);
        rateButton.setOrigin(rateButton.getWidth()/2, rateButton.getHeight()/2);
        rateButton.setColor(1f, 1f, 1f, 0f);
        rateButton.addAction(Actions.delay(0.7f, fadeIn));
        fadeIn = new AlphaAction();
        fadeIn.setDuration(0.3f);
        fadeIn.setAlpha(1f);
        fadeIn.setInterpolation(Interpolation.sine);
        facebookButton.setOrigin(facebookButton.getWidth()/2, facebookButton.getHeight()/2);
        facebookButton.setColor(1f, 1f, 1f, 0f);
        facebookButton.addAction(Actions.delay(0.7f, fadeIn));

        addBackButton();

        fadeIn = new AlphaAction();
            fadeIn.setDuration(0.3f);
            fadeIn.setAlpha(1f);
            fadeIn.setInterpolation(Interpolation.sine);
            getBackButton().setOrigin(getBackButton().getWidth()/2, getBackButton().getHeight()/2);
            getBackButton().setColor(1f, 1f, 1f, 0f);
            getBackButton().addAction(Actions.delay(0.9f, fadeIn));

            fadeIn = new AlphaAction();
            fadeIn.setDuration(0.3f);
            fadeIn.setAlpha(1f);
            fadeIn.setInterpolation(Interpolation.sine);
            settingsButton.setOrigin(settingsButton.getWidth()/2, settingsButton.getHeight()/2);
            settingsButton.setColor(1f, 1f, 1f, 0f);
            settingsButton.addAction(Actions.delay(1.1f, fadeIn));

        particles = new ParticleEffect();
        // Particle images come from the skin atlas. The effect sits at the screen centre raised by
        // half the logo height, and its scale is dpi/160, so at 320 dpi it draws at twice the
        // size.
        particles.load(Gdx.files.internal("gfx/Combined.p"), getSkin().getAtlas());
        particles.setPosition(Gdx.graphics.getWidth()/2f, Gdx.graphics.getHeight()/2f + playImage.getHeight()/2);
        particles.scaleEffect(getGame().getPlatformHelper().getDpiValue(false) / 160f);
        // With this duration the effect keeps emitting for as long as the screen lives.
        particles.setDuration(Integer.MAX_VALUE);
        particles.start();

        getGame().getAudioManager().playMusic(true, false);

        if(getGame().getEngine().getLaunchCount() >= 3 && getGame().getEngine().getSavedVersion() > 0)
        {
            int savedVersion = getGame().getEngine().getSavedVersion();
        }

        // Saved versions 1 to 159 get the release-notes dialog once: the version is raised to 160
        // first, so later launches skip it.
        if(getGame().getEngine().getSavedVersion() > 0 && getGame().getEngine().getSavedVersion() < 160){
            getGame().getEngine().setSavedVersion(160);

            Button btnOk = new ScalingButton(getSkin(), "btnOk");

            Label messageLabel = new Label("New in this version:\n- Fix Android 10 not seeing files\n- Fixed slow folder load\n- Song progress bar\n- More to come..\nPlease check full release notes\nin ?Help/Info/Release Notes!", getSkin(), "overlayLabel");
            messageLabel.setAlignment(Align.left);
            openDialog =  new DialogExt("", getSkin(), "overlay")
            {
                @Override
                protected void result(Object object) {
                    getGame().getAudioManager().playClick();

                    boolean yes = (Boolean) object;
                    if(true == yes){
                        openDialog.cancel();
                    }
                    openDialog = null;
                }
            };

            // ENTER gives the result true and ESCAPE gives false, matching the Boolean cast in
            // result.
            openDialog.button(btnOk, true).key(Input.Keys.ENTER, true).key(Input.Keys.ESCAPE, false);
            openDialog.getContentTable().add(messageLabel);
            openDialog.show(getStage());
        } else {
            // A saved version of 0 is set to 160 with no dialog; otherwise the rate prompt is
            // shown only when the engine says it is due.
            if(getGame().getEngine().getSavedVersion() == 0){
                getGame().getEngine().setSavedVersion(160);
            } else {
                if(getGame().getEngine().isRatePromptDue()){
                    Button btnYes = new Button(getSkin(), "btnYes");
                    Button btnNo = new Button(getSkin(), "btnNo");

                    Label messageLabel = new Label("Welcomme back!\n\nDo you have a minute\nto rate the game?", getSkin(), "overlayLabel");
                    messageLabel.setAlignment(Align.center);
                    openDialog =  new DialogExt("", getSkin(), "overlay")
                    {
                        @Override
                        protected void result(Object object) {
                            getGame().getAudioManager().playClick();
                            openDialog = null;

                            boolean yes = (Boolean) object;
                            if(true == yes){
                                getGame().getEngine().markRated();
                                Gdx.net.openURI(getGame().getPlatform().getStore().isAmazon() ? getGame().getPlatform().getAmazonUrl() : getGame().getPlatform().getGooglePlayUrl());
                            } else {
                                // Declining records the current version with the ratings helper
                                // and dismisses the prompt in the engine.
                                getGame().getPlatform().getRatings().setRatePromptVersion(getGame().getEngine().getVersionCode());
                                getGame().getEngine().dismissRatePrompt();
                            }
                        }
                    };

                    openDialog.button(btnYes, true).button(btnNo, false).key(Input.Keys.ENTER, true).key(Input.Keys.ESCAPE, false);
                    openDialog.getContentTable().add(messageLabel);
                    openDialog.show(getStage());
                }
            }
        }

        updateParticles(0f);

        // These are read after all the actors have been added and become the targets animateIn
        // moves back to.
        topTableY = topTable.getY();
        settingsButtonY = settingsButton.getY();

        return true;
    }

    @Override
    public boolean handleAction(SettingsEngine.InputAction action)
    {
        // Throttled input returns true, so it is consumed rather than passed on. BACK then reaches
        // the overridden goBack through super.
        if(!throttle()) return true;
        if(super.handleAction(action)) return true;

        // UP opens options only in ad-free builds. In demo mode these actions are still consumed
        // but open nothing.
        if(action == SettingsEngine.InputAction.Y_SETTINGS || action == SettingsEngine.InputAction.DOWN || (action == SettingsEngine.InputAction.UP && getGame().getPlatform().getLoadPolicy().isAdFree())) {
            if(!getGame().isDemoMode()) openScreen(true);
            return true;
        } else if(action == SettingsEngine.InputAction.X_HELP){
            showHelp();
            return true;
        } else if(action == SettingsEngine.InputAction.CONFIRM){
            // CONFIRM accepts an open dialog instead of starting play.
            if(null != openDialog){
                openDialog.accept();
                openDialog = null;
            } else {
                play();
            }

            return true;
        }

        return false;
    }

    @Override
    public void onBack()
    {
        goBack();
    }

    @Override
    public void render(float delta)
    {
        // Once play has switched screens, nothing is drawn or re-padded until resize reactivates
        // the screen.
        if(!active) return;

        currentPadding = getGame().getPlatform().getTopInset();
        if(lastPadding != currentPadding){
            lastPadding = currentPadding;
            if(null != topTable) {
                topTable.padTop(currentPadding);
                topTable.invalidate();
            }
        }

        // The stage renders first, so the particles drawn afterwards appear on top of it.
        super.render(delta);

        getStage().getBatch().begin();
        // Long frames advance the particles by only 1/30 s: a 0.2 s hitch moves them 0.033 s, so
        // the effect does not jump.
        if(delta < 0.05f){
            particles.draw(getStage().getBatch(), delta);
        } else {
            particles.draw(getStage().getBatch(), 1/30f);
        }
        getStage().getBatch().end();
    }

    @Override
    public void resize(int width, int height)
    {
        super.resize(width, height);

        updateParticles(2f);
        getGame().getPlatform().getRatings().refreshViewport();

        // Every resize after the first replays the entrance animation.
        if(firstResize)
            firstResize = false;
        else
            animateIn();

        active = true;
    }

    @Override
    public void onResume()
    {
        getGame().getPlatform().getDisplayHelper().refresh();
    }

    @Override
    public void onShow()
    {
        getGame().getPlatform().getDisplayHelper().refresh();
        // Resetting here gives each showing of the menu its own two-step back sequence.
        fullscreenToggled = false;
    }
}
