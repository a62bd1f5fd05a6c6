/*
 * Builds and runs the screen shown after a song ends: award badges, an animated score, hit counts,
 * and buttons for replay, share, leaderboards and achievements. setup lays out the stage and
 * starts a tween of scoreValue that BonusScoreListener, TotalScoreListener and MaxComboListener
 * continue in turn. render copies that value into the score label each frame. setup may also
 * submit the score on a background thread; its record callback and the total score step both call
 * showPostGameDialogs, which acts only once bonusShown is set and awardResult is known.
 * resultReady gates input until the reveal has progressed, and fadeOut runs the callback that
 * switches screens.
 */
package app.lane;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.EventListener;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.AlphaAction;
import com.badlogic.gdx.scenes.scene2d.actions.ColorAction;
import com.badlogic.gdx.scenes.scene2d.actions.DelayAction;
import com.badlogic.gdx.scenes.scene2d.actions.MoveToAction;
import com.badlogic.gdx.scenes.scene2d.actions.RunnableAction;
import com.badlogic.gdx.scenes.scene2d.actions.ScaleByAction;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;

import static com.badlogic.gdx.scenes.scene2d.actions.Actions.alpha;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.delay;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.parallel;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.sequence;

import app.beatmap.AdMode;
import app.assets.BeatManiacGame;
import app.assets.Disposer;
import app.assets.SettingsEngine;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import menu.MenuButton;
import menu.SongPacksButton;
import app.score.Achievement;
import app.level.Beatmap;
import app.score.ScoreStore;
import app.screens.BaseScreen;
import app.screens.DelayCalibrationScreen;
import app.screens.GameplayScreen;
import app.screens.StageScreen;
import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenCallback;
import aurelienribon.tweenengine.TweenEquations;
import app.tween.FloatHolder;

import sk.lanbetor.beatmania.screens.elements.DialogExt;
import sk.lanbetor.beatmania.screens.elements.ParticleEffectActor;
import sk.lanbetor.beatmania.screens.elements.ScalingButton;

/**
 * Result screen after song is finished.
 */
public class ResultScreen extends StageScreen {

    /**
     * Result of the finished song; read here and by the three tween listeners in this package.
     */
    GameplayState gameResult;

    private Image            achievementsIcon;
    private Image            leaderboardsIcon;
    private Label            scoreLabel;
    private Label            marvelousLabel;
    private Label            perfectLabel;
    private Label            greatLabel;
    private Label            goodLabel;
    private Label            booLabel;
    private Label            missLabel;
    private Label            messageLabel;
    private Table            rootTable;
    private Table            shareTable;
    private Image            backgroundImage;
    protected Label          descriptionLabel;
    /**
     * Kept so a new description can kill the running tween before starting its own.
     */
    private Tween            descriptionTween;
    private Image            bestScoreAward;
    /**
     * Three particle effects loaded in setup and released in dispose.
     */
    private ParticleEffect timingEffect;
    private ParticleEffect noMissEffect;
    private ParticleEffect allHoldsEffect;
    /**
     * Holds the award row, score, message and hit counts; fadeOut hangs its screen-switch callback
     * on this table's actions.
     */
    private Table            statsTable;
    private Button           replayButton;
    /**
     * Null until the score store answers a submission; showPostGameDialogs stops early while it is
     * null.
     */
    private ScoreStore.SavedRecord          awardResult;
    /**
     * Holds the achievements and leaderboards icons along the top edge.
     */
    private Table            awardTable;

    /**
     * Set once the total score animation has finished
     */
    boolean            bonusShown     = false;
    /**
     * Set once the free songs dialog has been shown, so the store's later answer shows it no more
     */
    private boolean    freeSongsShown = false;
    /**
     * Score value currently shown in the score label
     */
    float              displayedScore = 0;
    /**
     * Animated score value
     */
    FloatHolder        scoreValue     = new FloatHolder();
    /**
     * Set once the score has been submitted, so it is submitted only once
     */
    private boolean    achievementsChecked = false;
    /**
     * Gates goBack, the replay and share buttons and the confirm action; set by BonusScoreListener
     * and by the action fadeIn queues one second in.
     */
    boolean            resultReady    = false;
    /**
     * Currently shown dialog
     */
    private DialogExt activeDialog  = null;

    /**
     * Set by fadeOut to block repeat calls and cleared by fadeIn, which runs on every resize.
     */
    private boolean fadingIn = false;

    protected ResultScreen(BeatManiacGame game, GameplayState gameResult, BaseScreen parentScreen) {
        super(game, parentScreen);
        super.setTopBannerEnabled(false);
        this.gameResult = gameResult;
    }

    /**
     * Shows the best score badge when a new record was saved.
     */
    private void animateBestScore() {
        // Only the two improved outcomes get the badge; any other record result leaves it hidden.
        if (awardResult == ScoreStore.SavedRecord.IMPROVED_PERSONAL || awardResult == ScoreStore.SavedRecord.IMPROVED_GLOBAL) {
            getGame().getAssetManager().playResultSound();
            // Centres the badge on the right edge of the score label's preferred width and on the
            // bottom edge of the score table.
            bestScoreAward.setPosition(scoreLabel.getPrefWidth() - bestScoreAward.getWidth() / 2f, -bestScoreAward.getHeight() / 2f);
            ScaleByAction scaleAction = new ScaleByAction();
            scaleAction.setAmount(5f);
            scaleAction.setDuration(0.2f);
            scaleAction.setReverse(true);
            ColorAction colorAction = new ColorAction();
            colorAction.setEndColor(Color.WHITE);
            colorAction.setDuration(0.2f);
            // The badge starts fully transparent from setup, so the colour action to white is what
            // makes it appear, while the reversed scale-by-5 runs alongside over the same 0.2 s.
            bestScoreAward.addAction(parallel(scaleAction, colorAction));
        }
    }

    private void fadeIn() {
        Gdx.app.log("BeatManiac", "FadeIn()");
        // Clearing the flag lets the next fadeOut act again after a resize.
        fadingIn = false;
        // The background starts black and its tint returns to white over 0.3 s, which reads as a
        // fade from black.
        backgroundImage.setColor(0, 0, 0, 1);
        ColorAction fadeInAction = new ColorAction();
        fadeInAction.setDuration(0.3f);
        fadeInAction.setEndColor(new Color(1, 1, 1, 1));
        backgroundImage.addAction(fadeInAction);
        AlphaAction actionRoot = new AlphaAction();
        actionRoot.setDuration(0.3f);
        actionRoot.setAlpha(1f);
        statsTable.setColor(1, 1, 1, 0);
        // The stats table appears 0.2 s in; the achievements icon, leaderboards icon, back button,
        // share row and replay button follow at 1.0, 1.1, 1.2, 1.3 and 1.4 s.
        statsTable.addAction(Actions.sequence(Actions.delay(0.2f), actionRoot));
        RunnableAction markAsReady = new RunnableAction();
        // The Thread object serves only as a Runnable: the action calls its run method during the
        // stage update and no thread is started.
        markAsReady.setRunnable(new Thread() {
            @Override
            public void run() {
                resultReady = true;
            }
        });
        AlphaAction achievementsIconAction = new AlphaAction();
        achievementsIconAction.setDuration(0.3f);
        achievementsIconAction.setAlpha(1f);
        achievementsIcon.setColor(1, 1, 1, 0);
        DelayAction delay = new DelayAction();
        delay.setDuration(1);
        // Readiness is set after the one second delay and before the achievements icon fades in,
        // so input is accepted from one second after the fade-in begins.
        achievementsIcon.addAction(sequence(delay, markAsReady, achievementsIconAction));
        AlphaAction leaderboardsIconAction = new AlphaAction();
        leaderboardsIconAction.setDuration(0.3f);
        leaderboardsIconAction.setAlpha(1f);
        leaderboardsIcon.setColor(1, 1, 1, 0);
        DelayAction delay2 = new DelayAction();
        delay2.setDuration(1.1f);
        leaderboardsIcon.addAction(sequence(delay2, leaderboardsIconAction));
        AlphaAction actionScore = new AlphaAction();
        actionScore.setDuration(0.3f);
        actionScore.setAlpha(1f);
        getBackButton().setColor(1, 1, 1, 0);
        DelayAction delay3 = new DelayAction();
        delay3.setDuration(1.2f);
        getBackButton().addAction(sequence(delay3, actionScore));
        AlphaAction shareTableAction = new AlphaAction();
        shareTableAction.setDuration(0.3f);
        shareTableAction.setAlpha(1f);
        shareTable.setColor(1, 1, 1, 0);
        DelayAction delay4 = new DelayAction();
        delay4.setDuration(1.3f);
        shareTable.addAction(sequence(delay4, shareTableAction));
        AlphaAction replayButtonAction = new AlphaAction();
        replayButtonAction.setDuration(0.3f);
        replayButtonAction.setAlpha(1f);
        replayButton.setColor(1, 1, 1, 0);
        DelayAction delay5 = new DelayAction();
        delay5.setDuration(1.4f);
        replayButton.addAction(sequence(delay5, replayButtonAction));
    }

    /**
     * Fade out visible elements and invoke the callback once the stats table has faded out.
     * Only the first call acts until fadeIn clears fadingIn, so a second tap switches no screen.
     */
    private void fadeOut(Runnable odCallback, boolean hideMainScore) {
        if (fadingIn) {
            return;
        }
        fadingIn = true;
        Gdx.app.log("BeatManiac", "Fade out");
        AlphaAction fadeOutAction = new AlphaAction();
        fadeOutAction.setDuration(0.2f);
        fadeOutAction.setAlpha(0f);
        RunnableAction runnableAction = new RunnableAction();
        runnableAction.setRunnable(odCallback);
        // The callback runs only after the 0.2 s stats fade and a 0.3 s pause, about 0.5 s after
        // the call.
        statsTable.addAction(sequence(fadeOutAction, delay(0.3f), runnableAction));
        MoveToAction awardMove = new MoveToAction();
        awardMove.setDuration(0.15f);
        // Moves the award icons up by ten back button widths while they fade, e.g. a width of 60
        // moves them 600 units.
        awardMove.setPosition(awardTable.getX(), awardTable.getY() + getGame().getPlatformHelper().getBackButtonWidth() * 10);
        awardMove.setInterpolation(Interpolation.exp10);
        AlphaAction fadeUp = new AlphaAction();
        fadeUp.setDuration(0.15f);
        fadeUp.setAlpha(0f);
        awardTable.addAction(parallel(awardMove, fadeUp));
        MoveToAction replayButtonAction = new MoveToAction();
        replayButtonAction.setDuration(0.15f);
        // The replay button slides down by the same distance instead.
        replayButtonAction.setPosition(replayButton.getX(), replayButton.getY() - getGame().getPlatformHelper().getBackButtonWidth() * 10);
        replayButtonAction.setInterpolation(Interpolation.exp10);
        replayButton.addAction(replayButtonAction);
        AlphaAction shareActionFadeOut = new AlphaAction();
        shareActionFadeOut.setDuration(0.15f);
        shareActionFadeOut.setAlpha(0f);
        shareTable.addAction(shareActionFadeOut);
        // Of the two callers, replay passes true; going back keeps the back button and background
        // in place during the fade.
        if (hideMainScore) {
            MoveToAction scoreOut = new MoveToAction();
            scoreOut.setDuration(0.15f);
            // The back button slides down ten units from its own position.
            scoreOut.setPosition(getBackButton().getX(), getBackButton().getY() - getGame().getPlatformHelper().getBackButtonWidth() * 10);
            scoreOut.setInterpolation(Interpolation.exp10);
            getBackButton().addAction(scoreOut);
            ColorAction blackOutAction = new ColorAction();
            blackOutAction.setDuration(0.2f);
            blackOutAction.setEndColor(new Color(0, 0, 0, 1));
            // The background turns black after 0.3 s over 0.2 s, finishing as the callback fires.
            backgroundImage.addAction(sequence(delay(0.3f), blackOutAction));
        }
    }

    /**
     * Shows post-game dialogs and the best score badge.
     */
    final void showPostGameDialogs() {
        // Called both from TotalScoreListener and from the record callback; until the total score
        // step has run, neither call shows anything.
        if (!bonusShown) {
            return;
        }
        int playCount = getGame().getEngine().getPlayCount();
        // The free songs dialog needs no record result, so it can appear before the store answers;
        // freeSongsShown keeps the second call from showing it again.
        if (!freeSongsShown && !getGame().isDemoMode() && playCount <= 3 && gameResult.getScore() < 5000000) {
            freeSongsShown = true;
            ScalingButton yesButton = new ScalingButton(getSkin(), "btnOk");
            Label label = new Label("Free songs to download\nin download section!\n\nLet's go there!", getSkin(), "overlayLabel");
            label.setAlignment(Align.center);
            // Any result, confirm or escape, opens the song packs screen, since result ignores its
            // argument.
            DialogExt freePacks = activeDialog = new DialogExt("", getSkin(), "overlay") {
                @Override
                protected void result(Object object) {
                    getGame().getAssetManager().playClickSound();
                    activeDialog.cancel();
                    activeDialog = null;
                    MenuButton page = new SongPacksButton(getGame(), getStage());
                    getGame().setScreen(page.createScreen(getGame(), getGame().getSongSourceScreen()));
                }
            };
            freePacks
                    .button(yesButton, true)
                    .key(Input.Keys.ENTER, true)
                    .key(Input.Keys.ESCAPE, false);
            activeDialog.getContentTable().add(label);
            activeDialog.show(getStage());
        }
        // The remaining dialogs and the badge wait for the store's answer, so they appear on
        // whichever of the two calls comes last.
        if (awardResult == null) {
            return;
        }
        animateBestScore();
        // Suggests calibration when Marvelous plus Perfect falls below the other judgements
        // divided by 0.8: with 100 of the former and 90 of the latter the bound is 112.5, so the
        // dialog shows, for the first six plays outside demo mode.
        if (!getGame().isDemoMode() && gameResult.getMarvelousCount() + gameResult.getPerfectCount() < (gameResult.getGreatCount() + gameResult.getGoodCount() + gameResult.getBooCount() + gameResult.getMissCount()) / 0.8f && getGame().getEngine().getPlayCount() < 7) {
            ScalingButton yesButton = new ScalingButton(getSkin(), "btnYes");
            ScalingButton noButton = new ScalingButton(getSkin(), "btnNo");
            Label label = new Label("Your sound delay is probably\nnot calibrated correctly!\n\nDo you want to calibrate?", getSkin(), "overlayLabel");
            label.setAlignment(Align.center);
            // When more than one of these conditions holds, each dialog is shown and activeDialog
            // keeps the last one created.
            DialogExt delayCalibration = activeDialog = new DialogExt("", getSkin(), "overlay") {
                @Override
                protected void result(Object object) {
                    getGame().getAssetManager().playClickSound();
                    // Yes opens calibration for the same song; no offers the rating prompt once,
                    // recorded through setRatePromptShown.
                    if (true == ((Boolean)object).booleanValue()) {
                        getGame().setScreen(new DelayCalibrationScreen(getGame(), parentScreen, false, gameResult.getSong().isOggMusic(), false));
                        activeDialog.remove();
                        activeDialog = null;
                    } else {
                        activeDialog = null;
                        if (!getGame().getEngine().isRatePromptShown()) {
                            getGame().getPlatform().showRatingPrompt();
                            getGame().getEngine().setRatePromptShown(true);
                        }
                    }
                }
            };
            delayCalibration
                    .button(yesButton, true)
                    .button(noButton, false)
                    .key(Input.Keys.ENTER, true)
                    .key(Input.Keys.ESCAPE, false);
            activeDialog.getContentTable().add(label);
            activeDialog.show(getStage());
        }
        // Offered for scores above 7000000 when the engine reports the rate prompt as due.
        if (!getGame().isDemoMode() && gameResult.getScore() > 7000000 && getGame().getEngine().isRatePromptDue()) {
            Button yesButton = new Button(getSkin(), "btnYes");
            Button noButton = new Button(getSkin(), "btnNo");
            Label label = new Label("You rock this game!\nDo you want to rate?", getSkin(), "overlayLabel");
            label.setAlignment(Align.center);
            DialogExt rateIt = activeDialog = new DialogExt("", getSkin(), "overlay") {
                @Override
                protected void result(Object object) {
                    if (true == ((Boolean)object).booleanValue()) {
                        // Accepting marks the game rated and records the score, level and play
                        // count before opening a page.
                        getGame().getEngine().markRated();
                        getGame().getPlatform().getRatings().recordRating(gameResult.getScore(), gameResult.getSong().getLevel(), getGame().getEngine().getPlayCount());
                        // Opens the store address when the store is Android and the fallback
                        // address otherwise.
                        Gdx.net.openURI(getGame().getPlatform().getStore().isAndroid() ? getGame().getPlatform().getStoreUrl() : getGame().getPlatform().getFallbackUrl());
                        activeDialog.remove();
                        activeDialog = null;
                    } else {
                        activeDialog = null;
                        // A decline is recorded and postponed through dismissRatePrompt rather than
                        // remembered as final.
                        getGame().getPlatform().getRatings().recordDeclined(getGame().getEngine().getPlayCount());
                        getGame().getEngine().dismissRatePrompt();
                    }
                }
            };
            rateIt
                    .button(yesButton, true)
                    .button(noButton, false)
                    .key(Input.Keys.ENTER, true)
                    .key(Input.Keys.ESCAPE, false);
            activeDialog.getContentTable().add(label);
            activeDialog.show(getStage());
        }
    }

    final void showDescription(String aDescription) {
        // Killing the previous tween keeps two tweens from driving the same label at once.
        if (descriptionTween != null) {
            descriptionTween.kill();
        }
        descriptionLabel.setColor(1, 1, 1, 0);
        descriptionLabel.setText(aDescription);
        // Tween type 3 on the label goes to 1 over 0.5 s, then after a 3 s pause plays back once
        // in reverse.
        descriptionTween = Tween.to(descriptionLabel, 3, 0.5f).target(1).repeatYoyo(1, 3f).ease(TweenEquations.easeOutQuad).start(getGame().getTweenManager());
    }

    final void showLabelText(final String aText, boolean initial) {
        // The initial form sets the text and full alpha at once, with no animation.
        if (initial) {
            messageLabel.setColor(1, 1, 1, 1);
            messageLabel.setText(aText);
        } else {
            AlphaAction fadeIn = new AlphaAction();
            Action action = fadeIn;
            fadeIn.setInterpolation(Interpolation.sine);
            fadeIn.setAlpha(1);
            fadeIn.setDuration(0.25f);
            // When the label is visible, the old text fades out over 0.25 s, the text changes
            // inside the runnable, then the new text fades in; swapping inside the sequence keeps
            // the old text until it is hidden.
            if (messageLabel.getColor().a > 0) {
                AlphaAction fadeOut = new AlphaAction();
                fadeOut.setInterpolation(Interpolation.sine);
                fadeOut.setAlpha(0);
                fadeOut.setDuration(0.25f);
                RunnableAction renderBonusText = new RunnableAction();
                renderBonusText.setRunnable(new Thread() {
                    @Override
                    public void run() {
                        messageLabel.setText(aText);
                    }
                });
                action = sequence(fadeOut, renderBonusText, action);
            } else {
                // An invisible label can take the new text at once and only fade in.
                messageLabel.setText(aText);
            }
            messageLabel.addAction(action);
        }
    }

    /**
     * Restarts the same song.
     */
    protected void replay() {
        getGame().getScoreStore().unlockAchievement(Achievement.REPLAY);
        // A failure to stop the music is ignored so the replay still proceeds.
        try {
            gameResult.getSong().getMusic().stop();
        } catch (Exception ex) {
        }
        // Scroller 0 is stopped unconditionally, scroller 1 only when the song has one.
        gameResult.getSong().getScroller(0).stop();
        if (null != gameResult.getSong().getScroller(1)) {
            gameResult.getSong().getScroller(1).stop();
        }
        // Rewinding before the fade hands the new GameplayScreen a song at its start.
        gameResult.getSong().rewind();
        getGame().getAssetManager().playClickSound();
        // The screen switch happens in the fade callback about 0.5 s later; fadeOut ignores this
        // call if a fade is already running.
        fadeOut(new Thread() {
            @Override
            public void run() {
                getGame().setScreen(new GameplayScreen(getGame(), getParentScreen(), gameResult.getSong()));
            }
        }, true);
    }

    @Override
    protected void goBack() {
        // The ad mode is set before the readiness check, so even an ignored back press changes it.
        getGame().getPlatform().setAdMode(AdMode.RELOAD_FULLSCREEN);
        if (!resultReady) {
            return;
        }
        getGame().getAssetManager().playClickSound();
        // With a dialog open, back only closes the dialog and stays on this screen.
        if (null != activeDialog) {
            activeDialog.cancel();
            activeDialog.remove();
            activeDialog = null;
        } else {
            fadeOut(new Thread() {
                @Override
                public void run() {
                    try {
                        // Errors from restarting the menu music are ignored so the return still
                        // happens.
                        getGame().getAssetManager().playMusic(false, false);
                    } catch (Exception ex) {
                    }
                    getGame().setScreen(getParentScreen());
                }
            }, false);
        }
    }

    @Override
    public void dispose() {
        // Releases the three particle effects created in setup.
        Disposer.dispose(allHoldsEffect);
        Disposer.dispose(noMissEffect);
        Disposer.dispose(timingEffect);
    }

    @Override
    public boolean setup(int width, int height) {
        // When the base setup declines, nothing here is built and the failure is passed on.
        if (!super.setup(width, height)) {
            return false;
        }
        getGame().getAssetManager().playMusic(true, true);
        getGame().getAssetManager().setTransitionSpeed(0.2f);
        // Passed to BonusScoreListener as its averageTapMs value.
        Integer avgTap = gameResult.getSong().averageBpm();
        statsTable = new Table();
        statsTable.setFillParent(true);
        awardTable = new Table();
        awardTable.setFillParent(true);
        awardTable.padTop(getGame().getPlatform().getTopInset());
        Table descrTable = new Table();
        descrTable.setFillParent(true);
        descrTable.padTop(getGame().getPlatform().getTopInset());
        descriptionLabel = new Label(" ", getSkin(), "ss.descriptionLabel");
        descriptionLabel.setColor(1, 1, 1, 0);
        // The description label sits one back button width below the top of its overlay.
        descrTable.add(descriptionLabel).padTop(getGame().getPlatformHelper().getBackButtonWidth()).expandY().center().top();
        // Earned awards keep full tint; unearned ones are drawn at 0.8 in each colour channel, so
        // they look dimmer.
        float noMissAlpha = gameResult.isNoMiss() ? 1 : 0.8f;
        float timingAlpha = gameResult.isTimingAward() ? 1 : 0.8f;
        float allHoldsAlpha = gameResult.isAllHolds() ? 1 : 0.8f;
        Image allHoldsImage = null;
        Image noMissImage = null;
        Image timingImage = null;
        boolean isLandscape = width > height;
        // The MP image variants are used only in landscape when the load policy is not ad free.
        noMissImage = new Image(getSkin(), isLandscape && !getGame().getPlatform().getLoadPolicy().isAdFree() ?
                (gameResult.isNoMiss() ? "awardNoMissMP" : "noAwardNoMissMP") :
                (gameResult.isNoMiss() ? "awardNoMiss" : "noAwardNoMiss")
        );
        // Each award image explains its rule in the description label when tapped, earned or not.
        noMissImage.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                getGame().getAssetManager().playClickSound();
                showDescription("Hit more than 90% of notes!");
            }
        });
        timingImage = new Image(getSkin(), isLandscape && !getGame().getPlatform().getLoadPolicy().isAdFree() ?
                (gameResult.isTimingAward() ? "awardTimingMP" : "noAwardTimingMP") :
                (gameResult.isTimingAward() ? "awardTiming" : "noAwardTiming")
        );
        timingImage.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                getGame().getAssetManager().playClickSound();
                showDescription("Hit 80% of notes as Marvelous/Perfect");
            }
        });
        allHoldsImage = new Image(getSkin(), isLandscape && !getGame().getPlatform().getLoadPolicy().isAdFree() ?
                (gameResult.isAllHolds() ? "awardAllHoldsMP" : "noAwardAllHoldsMP") :
                (gameResult.isAllHolds() ? "awardAllHolds" : "noAwardAllHolds")
        );
        allHoldsImage.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                getGame().getAssetManager().playClickSound();
                showDescription("Finish 90% of holds!");
            }
        });
        timingEffect = new ParticleEffect();
        timingEffect.load(Gdx.files.internal("gfx/award.p"), getSkin().getAtlas());
        // Effects scale with screen density relative to 160, e.g. 320 doubles their size.
        timingEffect.scaleEffect(getGame().getPlatformHelper().getDpiValue(false) / 160f);
        ParticleEffectActor timingActor = new ParticleEffectActor(timingEffect);
        noMissEffect = new ParticleEffect();
        noMissEffect.load(Gdx.files.internal("gfx/award.p"), getSkin().getAtlas());
        noMissEffect.scaleEffect(getGame().getPlatformHelper().getDpiValue(false) / 160f);
        ParticleEffectActor noMissActor = new ParticleEffectActor(noMissEffect);
        allHoldsEffect = new ParticleEffect();
        allHoldsEffect.load(Gdx.files.internal("gfx/award.p"), getSkin().getAtlas());
        allHoldsEffect.scaleEffect(getGame().getPlatformHelper().getDpiValue(false) / 160f);
        ParticleEffectActor allHoldsActor = new ParticleEffectActor(allHoldsEffect);
        Table captions = new Table();
        // A quarter of the all holds image width goes on each side of every award cell.
        final float spacing = allHoldsImage.getPrefWidth() / 4;
        Table allHoldsTable = new Table();
        // Each award is a stack with its particle actor below the image.
        allHoldsTable.stack(allHoldsActor, allHoldsImage);
        captions.add(allHoldsTable).space(0, spacing, 0, spacing);
        Table noMiss = new Table();
        noMiss.stack(noMissActor, noMissImage);
        captions.add(noMiss).space(0, spacing, 0, spacing);
        Table timing = new Table();
        timing.stack(timingActor, timingImage);
        captions.add(timing).space(0, spacing, 0, spacing);
        // Landscape uses the smaller score style.
        scoreLabel = new Label("000000", getSkin(), isLandscape ? "score-small" : "score");
        // Fixed-width digits keep the label from changing width while the number counts up.
        scoreLabel.getStyle().font.setFixedWidthGlyphs("0123456789 ");
        marvelousLabel = new Label("Marvelous: " + gameResult.getMarvelousCount(), getSkin());
        perfectLabel = new Label("Perfect: " + gameResult.getPerfectCount(), getSkin());
        greatLabel = new Label("Great: " + gameResult.getGreatCount(), getSkin());
        goodLabel = new Label("Good: " + gameResult.getGoodCount(), getSkin());
        booLabel = new Label("Boo: " + gameResult.getBooCount(), getSkin());
        missLabel = new Label("Miss: " + gameResult.getMissCount(), getSkin());
        // Miss is tinted red here and again when its starting alpha is set further down.
        missLabel.setColor(1, 0.5f, 0.5f, 1);
        messageLabel = new Label(" ", getSkin());
        replayButton = new ScalingButton(getSkin(), "replayButton");
        replayButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                if (!resultReady) {
                    return;
                }
                replay();
            }
        });
        Table scoreTable = new Table();
        bestScoreAward = new Image(getSkin(), "bestScoreAward");
        bestScoreAward.setColor(1, 1, 1, 0);
        bestScoreAward.setOrigin(bestScoreAward.getWidth() / 2f, bestScoreAward.getHeight() / 2f);
        captions.setZIndex(100);
        statsTable.add(captions);
        statsTable.row();
        scoreTable.add(scoreLabel);
        // The badge is added as a free actor, so animateBestScore positions it directly rather
        // than through the table layout.
        scoreTable.addActor(bestScoreAward);
        statsTable.add(scoreTable);
        statsTable.row();
        messageLabel.setAlignment(Align.center);
        statsTable.add(messageLabel).fillX().expandX().spaceBottom(messageLabel.getStyle().font.getLineHeight() / 3f);
        statsTable.row();
        statsTable.add(marvelousLabel);
        statsTable.row();
        statsTable.add(perfectLabel);
        statsTable.row();
        statsTable.add(greatLabel);
        statsTable.row();
        statsTable.add(goodLabel);
        statsTable.row();
        statsTable.add(booLabel).spaceBottom(booLabel.getStyle().font.getLineHeight() / 3f);
        statsTable.row();
        statsTable.add(missLabel);
        shareTable = new Table();
        shareTable.setFillParent(true);
        // The empty expanding cell pushes the share button row to the bottom.
        shareTable.add().expand().fill();
        shareTable.row();
        // The share button appears only without the ad-free option, outside autoplay, and when the
        // screen is at least the share bounds in both dimensions.
        if (!getGame().getPlatform().getLoadPolicy().isAdFree() && !getGame().getEngine().isAutoplay() &&
                ((!getGame().getEngine().isLandscape() && width >= getGame().getPlatformHelper().getDefaultBackgroundTexture().getWidth() && height >= getGame().getPlatformHelper().getDefaultBackgroundTexture().getHeight()) ||
                        (getGame().getEngine().isLandscape() && width >= getGame().getPlatformHelper().getDefaultBackgroundTexture().getWidth() && height >= getGame().getPlatformHelper().getDefaultBackgroundTexture().getHeight()))) {
            // High scores at default speed are sent to the ratings service, e.g. 8500001 qualifies
            // but 8500000 does not; the song's ogg flag serves as the global flag for both the
            // block check and the submission.
            if (gameResult.getScore() > 8500000 && gameResult.isDefaultSpeed()) {
                boolean isGlobal = gameResult.getSong().isOggMusic();
                if (!getGame().getEngine().isSubmitBlocked(isGlobal)) {
                    getGame().getPlatform().getRatings().submitScore(getGame().getPlatform().getAdConfig().getBannerId(), gameResult.getSong().getTitle(), isGlobal, gameResult.getScore());
                }
            }
            Actor shareButton = new Image(getSkin(), "btnShare");
            // touchDown returns true so the listener receives the matching touchUp, where the
            // share screen opens once resultReady is set.
            shareButton.addListener(new InputListener() {
                @Override
                public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                    return true;
                }

                @Override
                public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                    if (!resultReady) {
                        return;
                    }
                    getGame().getAssetManager().playClickSound();
                    ResultShareScreen shareScreen = new ResultShareScreen(getGame(), gameResult, ResultScreen.this);
                    getGame().setScreen(shareScreen);
                }
            });
            Table shareButtonTable = new Table();
            shareButtonTable.setRound(true);
            shareButtonTable.add(shareButton).center();
            // Landscape right-aligns the button.
            if (getGame().getEngine().isLandscape()) {
                shareTable.add(shareButtonTable).expandX().fillX().padBottom(getGame().getPlatformHelper().getBackButtonWidth() * 2).align(Align.right);
            } else {
                shareTable.add(shareButtonTable).expandX().fillX().padBottom(getGame().getPlatformHelper().getBackButtonWidth() * 2);
            }
        }
        backgroundImage = new Image(getGame().getPlatformHelper().getBackgroundTexture(width, height));
        backgroundImage.setFillParent(true);
        rootTable = new Table();
        rootTable.setFillParent(true);
        for (EventListener listener : descrTable.getCaptureListeners()) {
            descrTable.removeCaptureListener(listener);
        }
        // Stack order is draw order: background first, then stats, award icons, share row, and the
        // description overlay on top.
        rootTable.stack(backgroundImage, statsTable, awardTable, shareTable, descrTable).expand().fill();
        getStage().addActor(rootTable);
        // The result jingle plays only when the player finished with health left.
        if (gameResult.getHealth() > 0) {
            getGame().getAssetManager().playResultJingle();
        }
        messageLabel.setColor(1, 1, 1, 0);
        showLabelText("Game score " + gameResult.getScore(), true);
        // The count-up starts from whatever scoreValue holds, 0 on a new screen, and is nudged off
        // the target when equal, e.g. a score of 0 starts at 0.001; the tween runs 1 s after a 1 s
        // delay and its completion hands over to BonusScoreListener.
        if (scoreValue.value == gameResult.getScore()) {
            scoreValue.value = gameResult.getScore() + 0.001f;
        }
        ((Tween)((Tween) Tween
                .to(scoreValue, 1, 1f)
                .target(gameResult.getScore())
                .ease(TweenEquations.easeInOutQuad)
                .delay(1f)
                .setCallback(new BonusScoreListener(this, avgTap)))
                .setCallbackTriggers(TweenCallback.COMPLETE)
        ).start(getGame().getTweenManager());
        // Each reveal plays the pop sound; the particle burst runs only for an earned award with
        // full effects on.
        RunnableAction showAllHolds = new RunnableAction() {
            @Override
            public void run() {
                // Runs as the last step of the image's sequence, after its scale and fade finish.
                if (gameResult.isAllHolds() && getGame().getEngine().getGraphicsQuality().isFullEffects()) {
                    allHoldsActor.start();
                }
                getGame().getAssetManager().playPopSound();
            }
        };
        RunnableAction showNoMiss = new RunnableAction() {
            @Override
            public void run() {
                if (gameResult.isNoMiss() && getGame().getEngine().getGraphicsQuality().isFullEffects()) {
                    noMissActor.start();
                }
                getGame().getAssetManager().playPopSound();
            }
        };
        RunnableAction showTiming = new RunnableAction() {
            @Override
            public void run() {
                if (gameResult.isTimingAward() && getGame().getEngine().getGraphicsQuality().isFullEffects()) {
                    timingActor.start();
                }
                getGame().getAssetManager().playPopSound();
            }
        };
        DelayAction delay = new DelayAction();
        delay.setDuration(0.2f);
        // Awards start transparent and are revealed 0.5, 0.8 and 1.1 s in, each with a reversed
        // scale-by-5 and a 0.2 s fade to its tint.
        allHoldsImage.setColor(allHoldsAlpha, allHoldsAlpha, allHoldsAlpha, 0);
        // Origin at the centre so the scale acts around the middle of the image.
        allHoldsImage.setOrigin(allHoldsImage.getWidth() / 2f, allHoldsImage.getHeight() / 2f);
        ScaleByAction scaleAction = new ScaleByAction();
        scaleAction.setAmount(5f);
        scaleAction.setDuration(0.2f);
        scaleAction.setReverse(true);
        ColorAction colorAction = new ColorAction();
        colorAction.setEndColor(new Color(allHoldsAlpha, allHoldsAlpha, allHoldsAlpha, 1));
        colorAction.setDuration(0.2f);
        DelayAction sequenceDelay = new DelayAction();
        sequenceDelay.setDuration(0.5f);
        allHoldsImage.addAction(sequence(sequenceDelay, parallel(scaleAction, colorAction), showAllHolds));
        noMissImage.setColor(noMissAlpha, noMissAlpha, noMissAlpha, 0);
        noMissImage.setOrigin(noMissImage.getWidth() / 2f, noMissImage.getHeight() / 2f);
        ScaleByAction scaleAction2 = new ScaleByAction();
        scaleAction2.setAmount(5f);
        scaleAction2.setDuration(0.2f);
        scaleAction2.setReverse(true);
        ColorAction colorAction2 = new ColorAction();
        colorAction2.setEndColor(new Color(noMissAlpha, noMissAlpha, noMissAlpha, 1));
        colorAction2.setDuration(0.2f);
        DelayAction sequenceDelay2 = new DelayAction();
        sequenceDelay2.setDuration(0.8f);
        noMissImage.addAction(sequence(sequenceDelay2, parallel(scaleAction2, colorAction2), showNoMiss));
        timingImage.setColor(timingAlpha, timingAlpha, timingAlpha, 0);
        timingImage.setOrigin(timingImage.getWidth() / 2f, timingImage.getHeight() / 2f);
        ScaleByAction scaleAction3 = new ScaleByAction();
        scaleAction3.setAmount(5f);
        scaleAction3.setDuration(0.2f);
        scaleAction3.setReverse(true);
        ColorAction colorAction3 = new ColorAction();
        colorAction3.setEndColor(new Color(timingAlpha, timingAlpha, timingAlpha, 1));
        colorAction3.setDuration(0.2f);
        DelayAction sequenceDelay3 = new DelayAction();
        sequenceDelay3.setDuration(1.1f);
        timingImage.addAction(sequence(sequenceDelay3, parallel(scaleAction3, colorAction3), showTiming));
        // Hit count labels fade in 0.1 s apart, from 1.5 s for Marvelous to 2.0 s for Miss, each
        // over 0.3 s.
        AlphaAction actionMarvelous = alpha(1f, 0.3f);
        marvelousLabel.setColor(1, 1, 1, 0);
        marvelousLabel.addAction(delay(1.5f, actionMarvelous));
        AlphaAction actionPerfect = alpha(1f, 0.3f);
        perfectLabel.setColor(1, 1, 1, 0);
        perfectLabel.addAction(delay(1.6f, actionPerfect));
        AlphaAction actionGreat = alpha(1f, 0.3f);
        greatLabel.setColor(1, 1, 1, 0);
        greatLabel.addAction(delay(1.7f, actionGreat));
        AlphaAction actionGood = alpha(1f, 0.3f);
        goodLabel.setColor(1, 1, 1, 0);
        goodLabel.addAction(delay(1.8f, actionGood));
        AlphaAction actionBoo = alpha(1f, 0.3f);
        booLabel.setColor(1, 1, 1, 0);
        booLabel.addAction(delay(1.9f, actionBoo));
        AlphaAction actionMiss = alpha(1f, 0.3f);
        // Miss keeps its red tint while starting transparent.
        missLabel.setColor(1, 0.5f, 0.5f, 0);
        missLabel.addAction(delay(2f, actionMiss));
        // Submits at most once per screen, only for songs with more than 50 notes and only when
        // the engine does not block submission; the custom level check picks which block applies.
        if (!getGame().getEngine().isSubmitBlocked(gameResult.getSong().getJudgement() == Beatmap.CUSTOM_LEVEL ? true : false) && !achievementsChecked && gameResult.getNoteCount() > 50) {
            achievementsChecked = true;
            // Submission and achievement unlocks run on a new thread; the record callback writes
            // awardResult and calls showPostGameDialogs.
            new Thread() {
                @Override
                public void run() {
                    // Same bonus the screen shows, 1000000 per earned award.
                    int bonus = 0;
                    if (gameResult.isAllHolds()) {
                        bonus += 1000000;
                    }
                    if (gameResult.isNoMiss()) {
                        bonus += 1000000;
                    }
                    if (gameResult.isTimingAward()) {
                        bonus += 1000000;
                    }
                    // Graded results send threshold, level and percent; others send -1 for all
                    // three.
                    if (gameResult instanceof ScoreTracker) {
                        ScoreTracker extgr = (ScoreTracker)gameResult;
                        getGame().getScoreStore().submitScore(gameResult.getSong().getJudgement(), gameResult.getSong().getTitle(), gameResult.getSong().getArtist(), gameResult.getSong().getName(), gameResult.getScore(), bonus, 0, 0, gameResult.getMaxCombo(), extgr.getGrade().getThreshold(), gameResult.getSong().getLevel(), extgr.getPercentScore(), gameResult.getHealth() > 0, gameResult.getSpeed(), new ScoreStore.RecordCallback() {
                            @Override
                            public void onRecord(ScoreStore.SavedRecord savedRecord) {
                                awardResult = savedRecord;
                                showPostGameDialogs();
                            }
                        });
                    } else {
                        getGame().getScoreStore().submitScore(gameResult.getSong().getJudgement(), gameResult.getSong().getTitle(), gameResult.getSong().getArtist(), gameResult.getSong().getName(), gameResult.getScore(), bonus, 0, 0, gameResult.getMaxCombo(), -1, -1, -1f, gameResult.getHealth() > 0, gameResult.getSpeed(), new ScoreStore.RecordCallback() {
                            @Override
                            public void onRecord(ScoreStore.SavedRecord savedRecord) {
                                awardResult = savedRecord;
                                showPostGameDialogs();
                            }
                        });
                    }
                    // Thresholds are cumulative: a streak of 12 cleared plays unlocks the 5 and 10
                    // achievements.
                    int streak = getGame().getEngine().countStreak(gameResult.getHealth() > 0);
                    // Streak achievements unlock only on a cleared play, though the streak is
                    // counted either way.
                    if (gameResult.getHealth() > 0) {
                        if (streak >= 5) {
                            getGame().getScoreStore().unlockAchievement(Achievement.IN_ROW_5);
                        }
                        if (streak >= 10) {
                            getGame().getScoreStore().unlockAchievement(Achievement.IN_ROW_10);
                        }
                        if (streak >= 15) {
                            getGame().getScoreStore().unlockAchievement(Achievement.IN_ROW_15);
                        }
                    }
                    // Needs at least one hold, so a song without holds never unlocks ALL_HOLDS.
                    if (gameResult.getTotalHolds() > 0 && gameResult.getTotalHolds() == gameResult.getHoldsHit()) {
                        getGame().getScoreStore().unlockAchievement(Achievement.ALL_HOLDS);
                    }
                    // Every note judged Marvelous or Perfect, with no miss.
                    if (gameResult.getMissCount() == 0 && gameResult.getNoteCount() == gameResult.getMarvelousCount() + gameResult.getPerfectCount()) {
                        getGame().getScoreStore().unlockAchievement(Achievement.ACCURACY);
                    }
                    // Every note judged Boo or better: with 200 notes, 190 Marvelous or Perfect
                    // and 10 Great, Good or Boo, this unlocks while ACCURACY above does not.
                    if (gameResult.getMissCount() == 0 && gameResult.getNoteCount() == gameResult.getMarvelousCount() + gameResult.getPerfectCount() + gameResult.getGreatCount() + gameResult.getGoodCount() + gameResult.getBooCount()) {
                        getGame().getScoreStore().unlockAchievement(Achievement.ALL_ARROWS);
                    }
                }
            }.start();
        }
        leaderboardsIcon = new Image(getSkin(), "leaderboardsIcon");
        leaderboardsIcon.setZIndex(Integer.MAX_VALUE);
        leaderboardsIcon.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                getGame().getAssetManager().playClickSound();
                getGame().getScoreStore().openLeaderboards(gameResult.getSong().getJudgement());
            }
        });
        achievementsIcon = new Image(getSkin(), "achievementsIcon");
        achievementsIcon.setZIndex(Integer.MAX_VALUE);
        achievementsIcon.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                getGame().getAssetManager().playClickSound();
                getGame().getScoreStore().openAchievements();
            }
        });
        awardTable.align(Align.top);
        // Achievements icon at the left, an expanding spacer, leaderboards at the right, each
        // inset one back button width from the edges.
        awardTable.add(achievementsIcon).align(Align.left).padLeft(getGame().getPlatformHelper().getBackButtonWidth()).padTop(getGame().getPlatformHelper().getBackButtonWidth());
        awardTable.add(new Actor()).expandX().fillX();
        awardTable.add(leaderboardsIcon).align(Align.right).padRight(getGame().getPlatformHelper().getBackButtonWidth()).padTop(getGame().getPlatformHelper().getBackButtonWidth());
        awardTable.padTop(getGame().getPlatform().getTopInset());
        // Every successful setup counts one play and flushes the ratings service.
        getGame().getEngine().countPlay();
        getGame().getPlatform().getRatings().flush();
        // Bottom right, inset one back button width: with width 1080, preferred width 120 and
        // inset 60 it sits at x 900, y 60.
        replayButton.setPosition(width - replayButton.getPrefWidth() - getGame().getPlatformHelper().getBackButtonWidth(), getGame().getPlatformHelper().getBackButtonWidth());
        getStage().addActor(replayButton);
        addBackButton();
        return true;
    }

    @Override
    public boolean handleAction(SettingsEngine.InputAction action) {
        // A throttled action is consumed without effect.
        if (!throttle()) {
            // suppress the event
            return true;
        }
        if (null != activeDialog) {
            if (action == SettingsEngine.InputAction.CONFIRM) {
                // The dialog's result clears activeDialog.
                DialogExt dialog = activeDialog;
                dialog.accept();
                dialog.remove();
                return true;
            }
            // Back closes the dialog without leaving the screen.
            if (action == SettingsEngine.InputAction.BACK) {
                activeDialog.cancel();
                activeDialog.remove();
                activeDialog = null;
                return true;
            }
        }
        // Confirm only reaches here when no dialog is open.
        if (action == SettingsEngine.InputAction.CONFIRM) {
            // Like the replay button, ignored until resultReady.
            if (!resultReady) {
                return true;
            }
            replay();
            return true;
        }
        else if (action == SettingsEngine.InputAction.UP || action == SettingsEngine.InputAction.Y_SETTINGS) {
            // Up and Y open leaderboards, Down and X achievements; these still fall through to the
            // base handler.
            getGame().getScoreStore().openLeaderboards(gameResult.getSong().getJudgement());
        } else if (action == SettingsEngine.InputAction.DOWN || action == SettingsEngine.InputAction.X_HELP) {
            getGame().getScoreStore().openAchievements();
        }
        return super.handleAction(action);
    }

    @Override
    public void render(float delta) {
        Gdx.gl.glClearColor(0, 0, 0, 0);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
        // The label text is rebuilt only when the tweened value changed since the last frame.
        if (displayedScore != scoreValue.value) {
            displayedScore = scoreValue.value;
            // Pads to six digits with no decimals: 1234.6 shows as 001235, while 8500000 keeps all
            // seven digits.
            scoreLabel.setText(String.format("%06.0f", displayedScore));
        }
        super.render(delta);
    }

    @Override
    public void resize(int width, int height) {
        super.resize(width, height);
        // Every resize replays the fade-in and clears fadingIn.
        fadeIn();
    }
}
