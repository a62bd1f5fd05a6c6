/*
 * Shows both players' results after a shared song. setup builds the whole layout from the
 * session's two scrollers, queues staggered actor actions and two score tweens, and may start a
 * background thread that submits one record and unlocks achievements. resize runs fadeIn, which
 * animates the frame in and opens input after 1 s, and render copies the tweened counters into the
 * score labels. Leaving goes through fadeOut, whose callback switches screens: goBack returns to
 * the parent, and replay rewinds the song and opens a new GameplayScreen. inputReady and
 * transitioning gate these paths, and a non-null dialog takes Back and Confirm first.
 */
package app.lane;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.EventListener;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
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

import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenCallback;
import aurelienribon.tweenengine.TweenEquation;
import aurelienribon.tweenengine.TweenEquations;

import app.screens.StageScreen;
import app.screens.BaseScreen;
import app.screens.GameplayScreen;
import app.assets.BeatManiacGame;
import app.assets.SettingsEngine.InputAction;
import app.score.Achievement;
import app.level.Beatmap;
import app.score.ScoreStore;
import app.tween.FloatHolder;
import app.assets.Disposer;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;

import sk.lanbetor.beatmania.screens.elements.DialogExt;
import sk.lanbetor.beatmania.screens.elements.ParticleEffectActor;
import sk.lanbetor.beatmania.screens.elements.ScalingButton;

/**
 * Two-player results: awards, judgment counts, a base score tally followed by a bonus tally, and a
 * winner badge for the higher total.
 */
public class TwoPlayerResultScreen extends StageScreen {
    /**
     * Built near the end of setup but faded by fadeIn, so setup must run before the first resize,
     * or fadeIn meets null fields.
     */
    private Image leaderboardsIcon;

    /**
     * The middle column of the stat grid; setup fades each name in on its own delay.
     */
    private Label maxComboLabel;
    private Label marvelousLabel;
    private Label perfectLabel;
    private Label greatLabel;
    private Label goodLabel;
    private Label booLabel;
    private Label missLabel;

    /**
     * The left column, read from scroller 0 when setup runs and not updated afterwards.
     */
    private Label maxComboValue1;
    private Label marvelousValue1;
    private Label perfectValue1;
    private Label greatValue1;
    private Label goodValue1;
    private Label booValue1;
    private Label missValue1;

    /**
     * The right column, read from scroller 1 the same way.
     */
    private Label maxComboValue2;
    private Label marvelousValue2;
    private Label perfectValue2;
    private Label greatValue2;
    private Label goodValue2;
    private Label booValue2;
    private Label missValue2;

    /**
     * Player 1's tallying score, whose text only render writes after setup; scoreLabelB's
     * preferred width also places a right-hand winner badge.
     */
    private Label scoreLabelA;
    private Label scoreLabelB;
    /**
     * The full-screen stack that holds every layer except the replay button.
     */
    private Table rootTable;
    /**
     * Holds only an empty expanding cell; fadeIn fades it in at 1.3 s and fadeOut fades it out.
     */
    private Table overlayTable;
    /**
     * Built in setup from a background sized to the screen; fadeIn tints it from black to white,
     * and fadeOut with animateBack darkens it again.
     */
    private Image backdrop;
    protected Label descriptionLabel;
    /**
     * Kept so showDescription can kill a running tween before it starts the next one.
     */
    private Tween descriptionTween;
    /**
     * Parented to the winner's score table, or to nothing on a tie.
     */
    private Image winnerBadge;
    /**
     * One effect per player and award: A, B and C are player 1's holds, no-miss and timing, and D,
     * E and F are player 2's in the same order.
     */
    private ParticleEffect awardEffectC;
    private ParticleEffect awardEffectB;
    private ParticleEffect awardEffectA;
    private ParticleEffect awardEffectF;
    private ParticleEffect awardEffectE;
    private ParticleEffect awardEffectD;

    /**
     * Also the local table in setup; its fades carry fadeOut's callback, so this table decides
     * when the screen switches.
     */
    private Table statsTable;
    /**
     * Placed in screen coordinates outside rootTable, so fadeIn and fadeOut animate it on its own.
     */
    private Button replayButton;
    /**
     * Written by the record callback, which may run on the submission thread.
     */
    private ScoreStore.SavedRecord savedRecord;
    /**
     * The row holding the achievements and leaderboards icons; fadeOut slides it up while it
     * fades.
     */
    private Table topBar;

    /**
     * Its fade-in sequence also carries the runnable that sets inputReady.
     */
    private Image achievementsIcon;

    /**
     * Last values written to the score labels, so render formats text only when a counter moved.
     */
    float lastShownScoreA = 0f;
    /**
     * Starting at 0 matches the labels' initial "000000", so render formats nothing until a
     * counter moves.
     */
    float lastShownScoreB = 0f;

    /**
     * Driven by the tween engine and read every frame in render.
     */
    FloatHolder scoreCounterA = new FloatHolder();
    /**
     * Tweened in setup from its current value to scroller 1's base score.
     */
    FloatHolder scoreCounterB = new FloatHolder();

    /**
     * Keeps the score from being submitted twice if setup runs again.
     */
    private boolean recordSubmitted = false;
    /**
     * Gates goBack and the replay button. It is set by fadeIn after 1 s and by ScoreTallyListener
     * when the base tally ends.
     */
    boolean inputReady = false;

    /**
     * When non-null, Back and Confirm act on it first and then clear it.
     */
    private DialogExt dialog = null;
    /**
     * Set by fadeOut, cleared by fadeIn.
     */
    private boolean transitioning = false;
    /**
     * The finished session; its song's scrollers 0 and 1 are the two players.
     */
    GameplayState gameSession;



    /**
     * Stores the session only; setup builds all the actors.
     */
    protected TwoPlayerResultScreen(BeatManiacGame game, GameplayState gameSession, BaseScreen parent) {
        super(game, parent);
        super.setTopBannerEnabled(false);
        this.gameSession = gameSession;
    }

    /**
     * The badge sits in the winner's score table, so positions are in that table's coordinates.
     * Left hangs a quarter of the badge past the left edge, and right hangs a quarter past
     * scoreLabelB's right edge. Both are centered vertically on the bottom edge.
     */
    final void slideWinnerBadge(boolean left) {
        // With a 100-unit badge, left puts its corner at (-25, -h/2); right, with scoreLabelB 200
        // wide, puts it at x = 125, so it spans 125 to 225.
        if (left) {
            this.winnerBadge.setPosition(-this.winnerBadge.getWidth()/4, -this.winnerBadge.getHeight() / 2);
        } else {
            this.winnerBadge.setPosition(this.scoreLabelB.getPrefWidth() - this.winnerBadge.getWidth() * 3 / 4, -this.winnerBadge.getHeight() / 2);
        }
        // Reversed ScaleBy adds almost the full 5 on its first frame and then shrinks back. The
        // badge stamps down to its original scale while fading from transparent, as set in setup,
        // to white.
        ScaleByAction scale = new ScaleByAction();
        scale.setAmount(5);
        scale.setDuration(0.2f);
        scale.setReverse(true);
        ColorAction color = new ColorAction();
        color.setEndColor(Color.WHITE);
        color.setDuration(0.2f);
        // The two actions run in parallel, so size and colour both settle after 0.2 s.
        this.winnerBadge.addAction(Actions.parallel(scale, color));
    }

    /**
     * Entrance animation, run on every resize; it needs the actors built by setup. It clears
     * transitioning so a later fadeOut can act again. The stagger runs: stats at 0.2 s,
     * achievements 1.0, leaderboards 1.1, back 1.2, overlay 1.3, replay 1.4.
     */
    private void fadeIn() {
        Gdx.app.log("BeatManiac", "FadeIn()");
        transitioning = false;

        // ColorAction starts from the actor's current colour, so setting black first makes every
        // fadeIn run from black to white over 0.3 s, even after fadeOut darkened the backdrop.
        backdrop.setColor(0, 0, 0, 1);
        ColorAction colorAct = new ColorAction();
        colorAct.setDuration(0.3f);
        colorAct.setEndColor(new Color(1, 1, 1, 1));
        backdrop.addAction(colorAct);

        // Each actor gets a new AlphaAction, because one action instance can run on only one actor
        // at a time.
        AlphaAction alpha = new AlphaAction();
        alpha.setDuration(0.3f);
        alpha.setAlpha(1);

        // Setting alpha 0 first lets the 0.2 s delay keep the stats hidden before their 0.3 s
        // fade.
        statsTable.setColor(1, 1, 1, 0);
        statsTable.addAction(Actions.sequence(Actions.delay(0.2f), alpha));

        RunnableAction coinAction = new RunnableAction();
        // The Thread serves only as a Runnable; RunnableAction calls run() on the render thread
        // and no thread is started. Input opens at 1 s, just before the achievements icon fades
        // in.
        coinAction.setRunnable(new Thread() {
            @Override
            public void run() {
                inputReady = true;
            }
        });

        alpha = new AlphaAction();
        alpha.setDuration(0.3f);
        alpha.setAlpha(1);
        achievementsIcon.setColor(1, 1, 1, 0);
        DelayAction delay = new DelayAction();
        delay.setDuration(1);

        // The order in the sequence matters: inputReady flips at exactly 1 s, and then the icon
        // fades in from 1.0 to 1.3 s.
        achievementsIcon.addAction(Actions.sequence(delay, coinAction, alpha));


        alpha = new AlphaAction();
        alpha.setDuration(0.3f);
        alpha.setAlpha(1);
        leaderboardsIcon.setColor(1, 1, 1, 0);
        delay = new DelayAction();
        delay.setDuration(1.1f);
        leaderboardsIcon.addAction(Actions.sequence(delay, alpha));

        alpha = new AlphaAction();
        alpha.setDuration(0.3f);
        alpha.setAlpha(1);
        // The back button comes from the base screen and exists only after addBackButton runs in
        // setup.
        getBackButton().setColor(1, 1, 1, 0);
        delay = new DelayAction();
        delay.setDuration(1.2f);
        getBackButton().addAction(Actions.sequence(delay, alpha));

        alpha = new AlphaAction();
        alpha.setDuration(0.3f);
        alpha.setAlpha(1);
        overlayTable.setColor(1, 1, 1, 0);
        delay = new DelayAction();
        delay.setDuration(1.3f);
        overlayTable.addAction(Actions.sequence(delay, alpha));

        alpha = new AlphaAction();
        alpha.setDuration(0.3f);
        alpha.setAlpha(1);
        // The replay button is the last to appear, fully visible at 1.7 s.
        replayButton.setColor(1, 1, 1, 0);
        delay = new DelayAction();
        delay.setDuration(1.4f);
        replayButton.addAction(Actions.sequence(delay, alpha));
    }

    /**
     * Only the first call acts until fadeIn clears transitioning, so a callback never runs twice.
     * The callback fires after the 0.2 s stats fade plus 0.3 s, which is 0.5 s in.
     */
    private void fadeOut(Runnable callback, boolean animateBack) {
        if (transitioning) {
            return;
        }
        // Set before any action is queued, so a second call in the same frame also returns early.
        transitioning = true;

        Gdx.app.log("BeatManiac", "Fade out");

        AlphaAction fadeAction = new AlphaAction();
        fadeAction.setDuration(0.2f);
        fadeAction.setAlpha(0);
        RunnableAction callbackAction = new RunnableAction();
        callbackAction.setRunnable(callback);
        // Alpha 0 over 0.2 s, then a 0.3 s wait, then the callback, which replaces the screen.
        statsTable.addAction(Actions.sequence(fadeAction, Actions.delay(0.3f), callbackAction));

        MoveToAction move = new MoveToAction();
        move.setDuration(0.15f);
        // Moves up by ten back-button widths over 0.15 s; with a width of 48 that is 480 units.
        move.setPosition(this.topBar.getX() , this.topBar.getY() + 10 * this.getGame().getPlatformHelper().getBackButtonWidth());
        move.setInterpolation(Interpolation.exp10);
        AlphaAction alpha = new AlphaAction();
        alpha.setDuration(0.15f);
        alpha.setAlpha(0);
        this.topBar.addAction(Actions.parallel(move, alpha));

        move = new MoveToAction();
        move.setDuration(0.15f);
        // Replay slides down by the same distance while the top bar rises.
        move.setPosition(this.replayButton.getX() , this.replayButton.getY() - 10 * this.getGame().getPlatformHelper().getBackButtonWidth());
        move.setInterpolation(Interpolation.exp10);
        this.replayButton.addAction(move);

        alpha = new AlphaAction();
        alpha.setDuration(0.15f);
        alpha.setAlpha(0);
        this.overlayTable.addAction(alpha);

        // replay passes true and goBack passes false, so only replay moves the back button and
        // darkens the backdrop.
        if (animateBack) {
            move = new MoveToAction();
            move.setDuration(0.15f);
            move.setPosition(this.getBackButton().getX() , this.getBackButton().getY() - 10 * this.getGame().getPlatformHelper().getBackButtonWidth());
            move.setInterpolation(Interpolation.exp10);
            this.getBackButton().addAction(move);

            ColorAction colorAct = new ColorAction();
            colorAct.setDuration(0.2f);
            colorAct.setEndColor(new Color(0, 0, 0, 1));
            // With animateBack the backdrop darkens from 0.3 s to 0.5 s and reaches black just as
            // the callback switches screens.
            backdrop.addAction(Actions.sequence(Actions.delay(0.3f), colorAct));
        }
    }

    /**
     * Killing the previous tween lets a new tap restart the text rather than leave two tweens
     * running. The new tween runs 0.5 s toward 1 from the transparent start, waits 3 s, then plays
     * once in reverse.
     */
    private void showDescription(String text) {
        if (this.descriptionTween != null) {
            this.descriptionTween.kill();
        }

        // Alpha is reset to 0 so each new text fades in from transparent, even when the previous
        // text was mid-fade.
        descriptionLabel.setColor(1, 1, 1, 0);
        this.descriptionLabel.setText(text);
        descriptionTween = Tween.to(this.descriptionLabel, 3, 0.5f).target(1).repeatYoyo(1, 3).ease(TweenEquations.easeOutQuad).start(this.getGame().getTweenManager());
    }

    final void showHeader(final String header, final boolean win) {

    }

    /**
     * Replays the same song. A failure to stop the music is ignored so replay continues, and a
     * null player 1 is skipped. The song is rewound before the new gameplay screen takes it, and
     * animateBack fades the backdrop to black.
     */
    protected void replay() {
        // Unlocked on every replay request, before fadeOut decides whether to act.
        this.getGame().getScoreStore().unlockAchievement(Achievement.REPLAY);

        try { gameSession.getSong().getMusic().stop(); } catch (Exception ex) {}

        // Scroller 0 is stopped without a null check; only scroller 1 may be missing here.
        gameSession.getSong().getScroller(0).stop();
        if (gameSession.getSong().getScroller(1) != null) {
            gameSession.getSong().getScroller(1).stop();
        }
        gameSession.getSong().rewind();

        // If a fade is already running, fadeOut ignores this call: the music has stopped and the
        // song is rewound, but this call opens no new screen.
        this.getGame().getAssetManager().playClickSound();
        fadeOut(new Thread() {
            @Override
            public void run() {
                // Passes this screen's parent, not this screen, as the gameplay screen's parent.
                getGame().setScreen(new GameplayScreen(getGame(), getParentScreen(), gameSession.getSong()));
            }
        }, true);
    }

    /**
     * Ignored until inputReady. With a dialog open, Back only cancels the dialog. stopSound
     * failures are swallowed so navigation still happens.
     */
    @Override
    protected void goBack() {
        if (!inputReady) {
            return;
        }
        // The click plays even when Back only closes a dialog.
        this.getGame().getAssetManager().playClickSound();
        if (this.dialog != null) {
            this.dialog.cancel();
            this.dialog = null;
            return;
        }
        fadeOut(new Thread() {
            @Override
            public void run() {

                // Sound is stopped only when the screen switches, 0.5 s after Back.
                try { getGame().getAssetManager().stopSound(); } catch (Exception ex) {}

                getGame().setScreen(getParentScreen());
            }
        }, false);
    }

    /**
     * Releases the six particle effects loaded in setup.
     */
    @Override
    public void dispose() {
        // The six effects are held only in these fields; the ParticleEffectActor wrappers made in
        // setup are not kept.
        Disposer.dispose(awardEffectA);
        Disposer.dispose(awardEffectB);
        Disposer.dispose(awardEffectC);
        Disposer.dispose(awardEffectD);
        Disposer.dispose(awardEffectE);
        Disposer.dispose(awardEffectF);
    }

    @Override
    public boolean setup(int width, int height) {
        // Nothing is built if the base setup fails.
        if (!super.setup(width, height)) {
            return false;
        }
        this.getGame().getAssetManager().playMusic(true, true);
        getGame().getAssetManager().setTransitionSpeed(0.2f);

        // statsTable and table name the same grid; the score row added later spans its three
        // columns.
        Table table = this.statsTable = new Table();
        table.setFillParent(true);

        topBar = new Table();
        topBar.setFillParent(true);
        topBar.padTop(getGame().getPlatform().getTopInset());

        Table descriptionTable = new Table();
        descriptionTable.setFillParent(true);
        descriptionTable.padTop(getGame().getPlatform().getTopInset());

        // Starts as a single space, transparent, so the label already has one line's height before
        // showDescription writes text.
        this.descriptionLabel = new Label(" ", this.getSkin(), "ss.descriptionLabel");
        descriptionLabel.setColor(1, 1, 1, 0);
        // Padded one back-button width down from the top; expandY with top alignment keeps it at
        // the upper edge.
        descriptionTable.add(this.descriptionLabel).padTop(this.getGame().getPlatformHelper().getBackButtonWidth()).expandY().center().top();

        // Player 1 must be a non-null ScoreTracker here; anything else fails on the following
        // lines.
        ScoreTracker trackerA = (ScoreTracker)gameSession.getSong().getScroller(0);
        // Player 2 is read the same way, so setup also needs a ScoreTracker at index 1.
        ScoreTracker trackerB = (ScoreTracker)gameSession.getSong().getScroller(1);
        // Earned awards are drawn at full brightness, missed ones tinted to 0.8.
        float colorA = trackerA.isNoMiss() ? 1 : 0.8f;
        // colorA to colorC tint player 1's no-miss, timing and holds images, and colorD to colorF
        // do the same for player 2.
        float colorB = trackerA.isTimingAward() ? 1 : 0.8f;
        float colorC = trackerA.isAllHolds() ? 1 : 0.8f;

        float colorD = trackerB.isNoMiss() ? 1 : 0.8f;
        float colorE = trackerB.isTimingAward() ? 1 : 0.8f;
        float colorF = trackerB.isAllHolds() ? 1 : 0.8f;

        // The sprite name picks the earned or unearned multiplayer image for player 1.
        Image noMissAwardA = new Image(this.getSkin(), trackerA.isNoMiss() ? "awardNoMissMP" : "noAwardNoMissMP");
        // Every award image answers a tap with a click and its rule text, and both players' copies
        // of an award show the same text.
        noMissAwardA.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                getGame().getAssetManager().playClickSound();
                showDescription("Hit more than 90% of notes!");
            }
        });

        Image timingAwardA = new Image(this.getSkin(), trackerA.isTimingAward() ? "awardTimingMP" : "noAwardTimingMP");
        timingAwardA.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                getGame().getAssetManager().playClickSound();
                showDescription("Hit 80% of notes as Marvelous/Perfect");
            }
        });

        Image allHoldsAwardA = new Image(this.getSkin(), trackerA.isAllHolds() ? "awardAllHoldsMP" : "noAwardAllHoldsMP");
        allHoldsAwardA.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                getGame().getAssetManager().playClickSound();
                showDescription("Finish 90% of holds!");
            }
        });

        // Player 2's images use the same sprite names, chosen by trackerB's flags.
        Image noMissAwardB = new Image(this.getSkin(), trackerB.isNoMiss() ? "awardNoMissMP" : "noAwardNoMissMP");
        noMissAwardB.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                getGame().getAssetManager().playClickSound();
                showDescription("Hit more than 90% of notes!");
            }
        });

        Image timingAwardB = new Image(this.getSkin(), trackerB.isTimingAward() ? "awardTimingMP" : "noAwardTimingMP");
        timingAwardB.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                getGame().getAssetManager().playClickSound();
                showDescription("Hit 80% of notes as Marvelous/Perfect");
            }
        });

        Image allHoldsAwardB = new Image(this.getSkin(), trackerB.isAllHolds() ? "awardAllHoldsMP" : "noAwardAllHoldsMP");
        allHoldsAwardB.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                getGame().getAssetManager().playClickSound();
                showDescription("Finish 90% of holds!");
            }
        });

        // Each award gets its own effect instance so the six can be started separately; all six
        // are released in dispose.
        this.awardEffectA = new ParticleEffect();
        // All six effects load the same file and draw from the skin's atlas; a dpi value of 450
        // scales them by 1.5.
        this.awardEffectA.load(Gdx.files.internal("gfx/award.p"), this.getSkin().getAtlas());
        this.awardEffectA.scaleEffect(this.getGame().getPlatformHelper().getDpiValue(false) / 300);
        ParticleEffectActor allHoldsEffectA = new ParticleEffectActor(this.awardEffectA);

        this.awardEffectB = new ParticleEffect();
        this.awardEffectB.load(Gdx.files.internal("gfx/award.p"), this.getSkin().getAtlas());
        this.awardEffectB.scaleEffect(this.getGame().getPlatformHelper().getDpiValue(false) / 300);
        ParticleEffectActor noMissEffectA = new ParticleEffectActor(this.awardEffectB);

        this.awardEffectC = new ParticleEffect();
        this.awardEffectC.load(Gdx.files.internal("gfx/award.p"), this.getSkin().getAtlas());
        this.awardEffectC.scaleEffect(this.getGame().getPlatformHelper().getDpiValue(false) / 300);
        ParticleEffectActor timingEffectA = new ParticleEffectActor(this.awardEffectC);

        this.awardEffectD = new ParticleEffect();
        this.awardEffectD.load(Gdx.files.internal("gfx/award.p"), this.getSkin().getAtlas());
        this.awardEffectD.scaleEffect(this.getGame().getPlatformHelper().getDpiValue(false) / 300);
        ParticleEffectActor allHoldsEffectB = new ParticleEffectActor(this.awardEffectD);

        this.awardEffectE = new ParticleEffect();
        this.awardEffectE.load(Gdx.files.internal("gfx/award.p"), this.getSkin().getAtlas());
        this.awardEffectE.scaleEffect(this.getGame().getPlatformHelper().getDpiValue(false) / 300);
        ParticleEffectActor noMissEffectB = new ParticleEffectActor(this.awardEffectE);

        this.awardEffectF = new ParticleEffect();
        this.awardEffectF.load(Gdx.files.internal("gfx/award.p"), this.getSkin().getAtlas());
        this.awardEffectF.scaleEffect(this.getGame().getPlatformHelper().getDpiValue(false) / 300);
        ParticleEffectActor timingEffectB = new ParticleEffectActor(this.awardEffectF);

        // The gap on each side is an eighth of an award image's width.
        float spacing = allHoldsAwardA.getPrefWidth() / 8;
        // tableA and tableB each hold one player's three award stacks.
        Table tableA = new Table();
        Table tableB = new Table();

        // Each particle actor sits under its award image. The coin actions start them by the same
        // pairing, so keep both places in step.
        Table awardStack = new Table();
        // Player 1's order is holds, no-miss, timing from left to right, and player 2's is the
        // reverse, so the two rows mirror across "vs".
        awardStack.stack(allHoldsEffectA, allHoldsAwardA);
        tableA.add(awardStack).space(0, spacing, 0, spacing);
        awardStack = new Table();
        awardStack.stack(noMissEffectA, noMissAwardA);
        tableA.add(awardStack).space(0, spacing, 0, spacing);
        awardStack = new Table();
        awardStack.stack(timingEffectA, timingAwardA);
        tableA.add(awardStack).space(0, spacing, 0, spacing);

        // the second player's awards are laid out mirrored
        awardStack = new Table();
        awardStack.stack(timingEffectB, timingAwardB);
        tableB.add(awardStack).space(0, spacing, 0, spacing);
        awardStack = new Table();
        awardStack.stack(noMissEffectB, noMissAwardB);
        tableB.add(awardStack).space(0, spacing, 0, spacing);
        awardStack = new Table();
        awardStack.stack(allHoldsEffectB, allHoldsAwardB);
        tableB.add(awardStack).space(0, spacing, 0, spacing);

        // The names carry no numbers; the values sit in the two side columns.
        this.maxComboLabel = new Label("Max combo", this.getSkin());
        this.marvelousLabel = new Label("Marvelous", this.getSkin());
        this.perfectLabel = new Label("Perfect", this.getSkin());
        this.greatLabel = new Label("Great", this.getSkin());
        this.goodLabel = new Label("Good", this.getSkin());
        this.booLabel = new Label("Boo", this.getSkin());
        this.missLabel = new Label("Miss", this.getSkin());
        this.missLabel.setColor(1, 0.5f, 0.5f, 1);

        // Fixed-width digits keep the ticking counter from shifting sideways as values change. The
        // setting is made on the style's font object, so labels sharing that font get it too.
        this.scoreLabelA = new Label("000000", this.getSkin(), "score-small");
        this.scoreLabelA.getStyle().font.setFixedWidthGlyphs("0123456789 ");

        this.scoreLabelB = new Label("000000", this.getSkin(), "score-small");
        this.scoreLabelB.getStyle().font.setFixedWidthGlyphs("0123456789 ");

        // Row text comes from differently named getters: Perfect shows getGoodCount, Great
        // getOkCount, Good getBooCount, Boo getNoGoodCount.
        this.maxComboValue1 = new Label("" + ((GameplayState)gameSession.getSong().getScroller(0)).getMaxCombo(), this.getSkin());
        // Each value label turns a count read at setup into text, and later changes to the
        // scroller never reach the label.
        this.marvelousValue1 = new Label("" + ((GameplayState)gameSession.getSong().getScroller(0)).getMarvelousCount(), this.getSkin());
        this.perfectValue1 = new Label("" + ((GameplayState)gameSession.getSong().getScroller(0)).getPerfectCount(), this.getSkin());
        this.greatValue1 = new Label("" + ((GameplayState)gameSession.getSong().getScroller(0)).getGreatCount(), this.getSkin());
        this.goodValue1 = new Label("" + ((GameplayState)gameSession.getSong().getScroller(0)).getGoodCount(), this.getSkin());
        this.booValue1 = new Label("" + ((GameplayState)gameSession.getSong().getScroller(0)).getBooCount(), this.getSkin());
        this.missValue1 = new Label("" + ((GameplayState)gameSession.getSong().getScroller(0)).getMissCount(), this.getSkin());

        // Player 2's column casts scroller 1, so that scroller must be a GameplayState too.
        this.maxComboValue2 = new Label("" + ((GameplayState)gameSession.getSong().getScroller(1)).getMaxCombo(), this.getSkin());
        this.marvelousValue2 = new Label("" + ((GameplayState)gameSession.getSong().getScroller(1)).getMarvelousCount(), this.getSkin());
        this.perfectValue2 = new Label("" + ((GameplayState)gameSession.getSong().getScroller(1)).getPerfectCount(), this.getSkin());
        this.greatValue2 = new Label("" + ((GameplayState)gameSession.getSong().getScroller(1)).getGreatCount(), this.getSkin());
        this.goodValue2 = new Label("" + ((GameplayState)gameSession.getSong().getScroller(1)).getGoodCount(), this.getSkin());
        this.booValue2 = new Label("" + ((GameplayState)gameSession.getSong().getScroller(1)).getBooCount(), this.getSkin());
        this.missValue2 = new Label("" + ((GameplayState)gameSession.getSong().getScroller(1)).getMissCount(), this.getSkin());

        // A ScalingButton with the skin's replayButton style; the listener below gates it on
        // inputReady.
        this.replayButton = new ScalingButton(this.getSkin(), "replayButton");
        this.replayButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Taps before inputReady do nothing, so a quick tap cannot start a replay during
                // the entrance.
                if (!inputReady) {
                    return;
                }
                replay();
            }
        });

        // Takes its look from the skin's "winner" drawable.
        this.winnerBadge = new Image(this.getSkin(), "winner");
        // Stays transparent until slideWinnerBadge's ColorAction, which runs from this colour to
        // white.
        winnerBadge.setColor(1, 1, 1, 0);
        // A centered origin makes the rotation and the pulse in slideWinnerBadge turn around the
        // middle. The badge stays transparent until slideWinnerBadge fades it in.
        this.winnerBadge.setOrigin(this.winnerBadge.getWidth() / 2, this.winnerBadge.getHeight() / 2);

        Table scoreTableA = new Table();
        Table scoreTableB = new Table();

        // expandX with right alignment pushes player 1's awards toward "vs", and tableB's left
        // alignment does the same on the other side.
        scoreTableA.add(tableA).expandX().align(Align.right);
        scoreTableA.row();
        scoreTableA.add(this.scoreLabelA);

        scoreTableB.add(tableB).expandX().align(Align.left);
        scoreTableB.row();
        scoreTableB.add(this.scoreLabelB);

        // Ranking total is the base score plus 1,000,000 for each earned award. For example,
        // 850,000 with the holds and timing awards gives 2,850,000. The winner badge and the
        // submitted player both follow these totals.
        int totalA = trackerA.getScore() + (trackerA.isAllHolds() ? 1000000 : 0) + (trackerA.isNoMiss() ? 1000000 : 0) + (trackerA.isTimingAward() ? 1000000 : 0);
        // These sums stay well within int, since the bonus is at most 3,000,000.
        int totalB = trackerB.getScore() + (trackerB.isAllHolds() ? 1000000 : 0) + (trackerB.isNoMiss() ? 1000000 : 0) + (trackerB.isTimingAward() ? 1000000 : 0);

        // Equal totals add no badge at all, and WinnerSlideListener then skips the slide, so a tie
        // shows no winner.
        if (totalA > totalB) {
            // addActor keeps the badge out of the table's cells, so its position comes only from
            // slideWinnerBadge. The -30 degree tilt leans player 1's badge one way, and player 2's
            // +30 leans it the other.
            scoreTableA.addActor(this.winnerBadge);
            this.winnerBadge.rotateBy(-30);
        } else if (totalA < totalB) {
            scoreTableB.addActor(this.winnerBadge);
            this.winnerBadge.rotateBy(30);
        }

        Table scoreTable = new Table();
        // The score row has three cells: player 1's table, the "vs" label and player 2's table.
        scoreTable.add(scoreTableA).align(Align.right);
        // Negative bottom padding of 0.2 of the scale lowers the "vs" label relative to the score
        // row.
        scoreTable.add(new Label("  vs  ", this.getSkin())).expandY().fillY().align(Align.bottom).padBottom(this.getGame().getPlatformHelper().getBackButtonWidth() * -0.2f);
        scoreTable.add(scoreTableB).align(Align.left);

        // Spans the three columns used by the stat rows below.
        this.statsTable.add(scoreTable).colspan(3).padBottom(this.getGame().getPlatformHelper().getBackButtonWidth() * -0.2f);

        // Each stat row puts player 1's value right-aligned, the name in the middle and player 2's
        // value left-aligned. expandX on both value cells keeps the name column centred, and Max
        // combo gets an extra gap below it.
        table.row();
        table.add(this.maxComboValue1).align(Align.right).padRight(this.getGame().getPlatformHelper().getBackButtonWidth()).expandX().padBottom(this.getGame().getPlatformHelper().getBackButtonWidth());
        table.add(this.maxComboLabel).pad(0, this.getGame().getPlatformHelper().getBackButtonWidth(), 0, this.getGame().getPlatformHelper().getBackButtonWidth()).padBottom(this.getGame().getPlatformHelper().getBackButtonWidth());
        table.add(this.maxComboValue2).align(Align.left).padLeft(this.getGame().getPlatformHelper().getBackButtonWidth()).expandX().padBottom(this.getGame().getPlatformHelper().getBackButtonWidth());

        table.row();
        table.add(this.marvelousValue1).align(Align.right).padRight(this.getGame().getPlatformHelper().getBackButtonWidth()).expandX();
        table.add(this.marvelousLabel).pad(0, this.getGame().getPlatformHelper().getBackButtonWidth(), 0, this.getGame().getPlatformHelper().getBackButtonWidth());
        table.add(this.marvelousValue2).align(Align.left).padLeft(this.getGame().getPlatformHelper().getBackButtonWidth()).expandX();

        table.row();
        table.add(this.perfectValue1).align(Align.right).padRight(this.getGame().getPlatformHelper().getBackButtonWidth()).expandX();
        table.add(this.perfectLabel);
        table.add(this.perfectValue2).align(Align.left).padLeft(this.getGame().getPlatformHelper().getBackButtonWidth()).expandX();

        table.row();
        table.add(this.greatValue1).align(Align.right).padRight(this.getGame().getPlatformHelper().getBackButtonWidth()).expandX();
        table.add(this.greatLabel);
        table.add(this.greatValue2).align(Align.left).padLeft(this.getGame().getPlatformHelper().getBackButtonWidth()).expandX();

        table.row();
        table.add(this.goodValue1).align(Align.right).padRight(this.getGame().getPlatformHelper().getBackButtonWidth()).expandX();
        table.add(this.goodLabel);
        table.add(this.goodValue2).align(Align.left).padLeft(this.getGame().getPlatformHelper().getBackButtonWidth()).expandX();

        table.row();
        table.add(this.booValue1).align(Align.right).padRight(this.getGame().getPlatformHelper().getBackButtonWidth()).expandX();
        // A third of a line height under Boo sets Miss slightly apart.
        table.add(this.booLabel).padBottom(this.booLabel.getStyle().font.getLineHeight() / 3);
        table.add(this.booValue2).align(Align.left).padLeft(this.getGame().getPlatformHelper().getBackButtonWidth()).expandX();

        table.row();
        table.add(this.missValue1).align(Align.right).padRight(this.getGame().getPlatformHelper().getBackButtonWidth()).expandX();
        table.add(this.missLabel);
        table.add(this.missValue2).align(Align.left).padLeft(this.getGame().getPlatformHelper().getBackButtonWidth()).expandX();

        overlayTable = new Table();
        // The overlay covers the screen with one empty expanding cell.
        overlayTable.setFillParent(true);
        overlayTable.add().expand().fill();
        overlayTable.row();

        if (!this.getGame().getPlatform().getDevice().isSupported()
                && !this.getGame().getEngine().isAutoplay()
                && (this.getGame().getEngine().isLandscape() || width < this.getGame().getPlatformHelper().getDefaultBackgroundTexture().getWidth()
                || height < this.getGame().getPlatformHelper().getDefaultBackgroundTexture().getHeight())
                && this.getGame().getEngine().isLandscape()
                && width >= this.getGame().getPlatformHelper().getDefaultBackgroundTexture().getWidth()) {
            this.getGame().getPlatformHelper().getDefaultBackgroundTexture().getHeight();
        }

        // The background texture is requested for the current width and height.
        this.backdrop = new Image(this.getGame().getPlatformHelper().getBackgroundTexture(width, height));
        this.backdrop.setFillParent(true);
        rootTable = new Table();
        rootTable.setFillParent(true);

        // Any capture listeners on the description layer are removed before it is stacked over
        // everything.
        for (EventListener list : descriptionTable.getCaptureListeners()) {
            descriptionTable.removeCaptureListener(list);
        }

        // Stack order is drawing order: backdrop at the bottom, description text above everything.
        rootTable.stack(this.backdrop, this.statsTable, this.topBar, this.overlayTable, descriptionTable).expand().fill();
        // rootTable goes on the stage before the replay button, so the button draws above it.
        this.getStage().addActor(rootTable);

        // Replay sits bottom-right, one scale unit from the edges and outside the root stack, so
        // fadeOut moves it separately.
        this.replayButton.setPosition(width - this.replayButton.getPrefWidth() - this.getGame().getPlatformHelper().getBackButtonWidth(), this.getGame().getPlatformHelper().getBackButtonWidth());
        this.getStage().addActor(this.replayButton);

        // The jingle plays only when both players have a streak count above zero.
        if (gameSession.getSong().getScroller(0).getHealth() > 0 && gameSession.getSong().getScroller(1).getHealth() > 0) {
            getGame().getAssetManager().playResultJingle();
        }

        this.showHeader("Game score", true);

        // If the counter already equals its target, it is moved 0.001 off so the tween still has a
        // distance to cover. %06.0f rounds the offset away, so 0.001 prints "000000".
        if (scoreCounterA.value == this.gameSession.getSong().getScroller(0).getScore()) {
            scoreCounterA.value = this.gameSession.getSong().getScroller(0).getScore() + 0.001f;
        }

        if (scoreCounterB.value == this.gameSession.getSong().getScroller(1).getScore()) {
            scoreCounterB.value = this.gameSession.getSong().getScroller(1).getScore() + 0.001f;
        }

        // Base scores count up over 2 s after a 1 s delay. Only A's tween carries the callback; B
        // uses the same timing so both finish together before the bonus stage starts.
        Tween tween = Tween.to(this.scoreCounterA, 1, 2).target(this.gameSession.getSong().getScroller(0).getScore());
        // easeInOutQuad starts and ends the count slowly, so the last digits settle gently.
        TweenEquation ease = TweenEquations.easeInOutQuad;
        // Only this tween's completion calls ScoreTallyListener, which receives both ranking
        // totals.
        tween.ease(ease).delay(1f).setCallback(new ScoreTallyListener(this, totalA, totalB)).setCallbackTriggers(TweenCallback.COMPLETE).start(this.getGame().getTweenManager());

        // This tween has no callback; it finishes together with A's because both use a 2 s
        // duration and a 1 s delay.
        Tween.to(this.scoreCounterB, 1, 2).target(this.gameSession.getSong().getScroller(1).getScore()).ease(ease).delay(1f).start(this.getGame().getTweenManager());

        // These coin actions start particles for both players and play one coin per award column,
        // so player 2's images get no actions of their own. Particles start only for earned awards
        // while full effects are on; the sound plays regardless.
        RunnableAction holdsCoinAction = new RunnableAction() {
            // Captured locals let the anonymous action reach both players' trackers and effect
            // actors.
            @Override
            public void run() {
                // Particles need both the award and full effects; otherwise only the pop sound
                // plays.
                if (trackerA.isAllHolds() && getGame().getEngine().getGraphicsQuality().isFullEffects()) {
                    allHoldsEffectA.start();
                }
                if (trackerB.isAllHolds() && getGame().getEngine().getGraphicsQuality().isFullEffects()) {
                    allHoldsEffectB.start();
                }
                getGame().getAssetManager().playPopSound();
            }
        };

        RunnableAction noMissCoinAction = new RunnableAction() {
            @Override
            public void run() {
                if (trackerA.isNoMiss() && getGame().getEngine().getGraphicsQuality().isFullEffects()) {
                    noMissEffectA.start();
                }
                if (trackerB.isNoMiss() && getGame().getEngine().getGraphicsQuality().isFullEffects()) {
                    noMissEffectB.start();
                }
                getGame().getAssetManager().playPopSound();
            }
        };

        RunnableAction timingCoinAction = new RunnableAction() {
            @Override
            public void run() {
                if (trackerA.isTimingAward() && getGame().getEngine().getGraphicsQuality().isFullEffects()) {
                    timingEffectA.start();
                }
                if (trackerB.isTimingAward() && getGame().getEngine().getGraphicsQuality().isFullEffects()) {
                    timingEffectB.start();
                }
                getGame().getAssetManager().playPopSound();
            }
        };

        new DelayAction().setDuration(0.2f);

        // The image starts transparent at its own tint, and the centered origin makes the pulse
        // grow from the middle. The reversed ScaleBy starts near scale+3 and settles back. Delays
        // of 0.5, 0.8 and 1.1 s reveal holds, no-miss and timing in turn.
        allHoldsAwardA.setColor(colorC, colorC, colorC, 0);
        // The reveals end at 0.7, 1.0 and 1.3 s for holds, no-miss and timing, which is when the
        // coin actions fire.
        allHoldsAwardA.setOrigin(allHoldsAwardA.getWidth() / 2, allHoldsAwardA.getHeight() / 2);
        ScaleByAction scale = new ScaleByAction();
        scale.setAmount(3);
        scale.setDuration(0.2f);
        scale.setReverse(true);
        ColorAction color = new ColorAction();
        color.setEndColor(new Color(colorC, colorC, colorC, 1));
        color.setDuration(0.2f);
        DelayAction delay = new DelayAction();
        delay.setDuration(0.5f);
        // The coin action runs only after the pulse completes, so the particles and pop sound
        // follow the stamp.
        allHoldsAwardA.addAction(Actions.sequence(delay, Actions.parallel(scale, color), holdsCoinAction));

        noMissAwardA.setColor(colorA, colorA, colorA, 0);
        noMissAwardA.setOrigin(noMissAwardA.getWidth() / 2, noMissAwardA.getHeight() / 2);
        scale = new ScaleByAction();
        scale.setAmount(3);
        scale.setDuration(0.2f);
        scale.setReverse(true);
        color = new ColorAction();
        color.setEndColor(new Color(colorA, colorA, colorA, 1));
        color.setDuration(0.2f);
        delay = new DelayAction();
        delay.setDuration(0.8f);
        noMissAwardA.addAction(Actions.sequence(delay, Actions.parallel(scale, color), noMissCoinAction));

        timingAwardA.setColor(colorB, colorB, colorB, 0);
        timingAwardA.setOrigin(timingAwardA.getWidth() / 2, timingAwardA.getHeight() / 2);
        scale = new ScaleByAction();
        scale.setAmount(3);
        scale.setDuration(0.2f);
        scale.setReverse(true);
        color = new ColorAction();
        color.setEndColor(new Color(colorB, colorB, colorB, 1));
        color.setDuration(0.2f);
        delay = new DelayAction();
        delay.setDuration(1.1f);
        timingAwardA.addAction(Actions.sequence(delay, Actions.parallel(scale, color), timingCoinAction));

        new DelayAction().setDuration(0.2f);

        // Player 2 uses the same delay per award so both sides reveal together.
        allHoldsAwardB.setColor(colorF, colorF, colorF, 0);
        allHoldsAwardB.setOrigin(allHoldsAwardB.getWidth() / 2, allHoldsAwardB.getHeight() / 2);
        scale = new ScaleByAction();
        scale.setAmount(3);
        scale.setDuration(0.2f);
        scale.setReverse(true);
        color = new ColorAction();
        color.setEndColor(new Color(colorF, colorF, colorF, 1));
        color.setDuration(0.2f);
        delay = new DelayAction();
        delay.setDuration(0.5f);
        // No coin action here, because player 1's coin actions already start player 2's particles.
        allHoldsAwardB.addAction(Actions.sequence(delay, Actions.parallel(scale, color)));

        noMissAwardB.setColor(colorD, colorD, colorD, 0);
        noMissAwardB.setOrigin(noMissAwardB.getWidth() / 2, noMissAwardB.getHeight() / 2);
        scale = new ScaleByAction();
        scale.setAmount(3);
        scale.setDuration(0.2f);
        scale.setReverse(true);
        color = new ColorAction();
        color.setEndColor(new Color(colorD, colorD, colorD, 1));
        color.setDuration(0.2f);
        delay = new DelayAction();
        delay.setDuration(0.8f);
        noMissAwardB.addAction(Actions.sequence(delay, Actions.parallel(scale, color)));

        timingAwardB.setColor(colorE, colorE, colorE, 0);
        timingAwardB.setOrigin(timingAwardB.getWidth() / 2, timingAwardB.getHeight() / 2);
        scale = new ScaleByAction();
        scale.setAmount(3);
        scale.setDuration(0.2f);
        scale.setReverse(true);
        color = new ColorAction();
        color.setEndColor(new Color(colorE, colorE, colorE, 1));
        color.setDuration(0.2f);
        delay = new DelayAction();
        delay.setDuration(1.1f);
        timingAwardB.addAction(Actions.sequence(delay, Actions.parallel(scale, color)));

        // Names fade in top-down from Marvelous at 1.5 s to Miss at 2.0 s, with Max combo last at
        // 2.5 s.
        this.maxComboLabel.setColor(1, 1, 1, 0);
        // Each fade lasts 0.3 s, so the last name is fully visible at 2.8 s.
        this.maxComboLabel.addAction(Actions.delay(2.5f, Actions.alpha(1, 0.3f)));
        this.marvelousLabel.setColor(1, 1, 1, 0);
        this.marvelousLabel.addAction(Actions.delay(1.5f, Actions.alpha(1, 0.3f)));
        this.perfectLabel.setColor(1, 1, 1, 0);
        this.perfectLabel.addAction(Actions.delay(1.6f, Actions.alpha(1, 0.3f)));
        this.greatLabel.setColor(1, 1, 1, 0);
        this.greatLabel.addAction(Actions.delay(1.7f, Actions.alpha(1, 0.3f)));
        this.goodLabel.setColor(1, 1, 1, 0);
        this.goodLabel.addAction(Actions.delay(1.8f, Actions.alpha(1, 0.3f)));
        this.booLabel.setColor(1, 1, 1, 0);
        this.booLabel.addAction(Actions.delay(1.9f, Actions.alpha(1, 0.3f)));
        // Miss keeps its red tint; only alpha starts at zero.
        this.missLabel.setColor(1, 0.5f, 0.5f, 0);
        this.missLabel.addAction(Actions.delay(2f, Actions.alpha(1, 0.3f)));

        // Values fade in bottom-up, from Miss at 1.5 s to Marvelous at 2.0 s, then Max combo at
        // 3.0 s. Both players share this timing.
        this.maxComboValue1.setColor(1, 1, 1, 0);
        // Max combo values appear last and are fully visible at 3.3 s.
        this.maxComboValue1.addAction(Actions.delay(3f, Actions.alpha(1, 0.3f)));
        this.marvelousValue1.setColor(1, 1, 1, 0);
        this.marvelousValue1.addAction(Actions.delay(2f, Actions.alpha(1, 0.3f)));
        this.perfectValue1.setColor(1, 1, 1, 0);
        this.perfectValue1.addAction(Actions.delay(1.9f, Actions.alpha(1, 0.3f)));
        this.greatValue1.setColor(1, 1, 1, 0);
        this.greatValue1.addAction(Actions.delay(1.8f, Actions.alpha(1, 0.3f)));
        this.goodValue1.setColor(1, 1, 1, 0);
        this.goodValue1.addAction(Actions.delay(1.7f, Actions.alpha(1, 0.3f)));
        this.booValue1.setColor(1, 1, 1, 0);
        this.booValue1.addAction(Actions.delay(1.6f, Actions.alpha(1, 0.3f)));
        // Miss values keep the same red tint as the Miss name.
        this.missValue1.setColor(1, 0.5f, 0.5f, 0);
        this.missValue1.addAction(Actions.delay(1.5f, Actions.alpha(1, 0.3f)));

        this.maxComboValue2.setColor(1, 1, 1, 0);
        this.maxComboValue2.addAction(Actions.delay(3f, Actions.alpha(1, 0.3f)));
        this.marvelousValue2.setColor(1, 1, 1, 0);
        this.marvelousValue2.addAction(Actions.delay(2f, Actions.alpha(1, 0.3f)));
        this.perfectValue2.setColor(1, 1, 1, 0);
        this.perfectValue2.addAction(Actions.delay(1.9f, Actions.alpha(1, 0.3f)));
        this.greatValue2.setColor(1, 1, 1, 0);
        this.greatValue2.addAction(Actions.delay(1.8f, Actions.alpha(1, 0.3f)));
        this.goodValue2.setColor(1, 1, 1, 0);
        this.goodValue2.addAction(Actions.delay(1.7f, Actions.alpha(1, 0.3f)));
        this.booValue2.setColor(1, 1, 1, 0);
        this.booValue2.addAction(Actions.delay(1.6f, Actions.alpha(1, 0.3f)));
        this.missValue2.setColor(1, 0.5f, 0.5f, 0);
        this.missValue2.addAction(Actions.delay(1.5f, Actions.alpha(1, 0.3f)));

        // Submission happens at most once per screen. It also requires that the engine does not
        // block it and that the session has more than 50 notes. The work runs on a new thread so
        // rendering continues, and savedRecord is written from whichever thread calls onSaved.
        if (!this.getGame().getEngine().isSubmitBlocked(gameSession.getSong().getJudgement() == Beatmap.CUSTOM_LEVEL) && !this.recordSubmitted && gameSession.getNoteCount() > 50) {
            // Set before the thread starts, so a second setup cannot start a second submission.
            this.recordSubmitted = true;
            new Thread() {
                @Override
                public void run() {
                    // Equal totals pick player 1.
                    int player = totalA > totalB ? 0 : 1;
                    // Repeats the award part of the ranking total for the chosen player, and sends
                    // it apart from the base score.
                    int bonus = (((ScoreTracker)gameSession.getSong().getScroller(player)).isAllHolds() ? 1000000 : 0) + (((ScoreTracker)gameSession.getSong().getScroller(player)).isNoMiss() ? 1000000 : 0) + (((ScoreTracker)gameSession.getSong().getScroller(player)).isTimingAward() ? 1000000 : 0);
                    // Read on the submission thread, not on the render thread.
                    GameplayState winner = (GameplayState)gameSession.getSong().getScroller(player);
                    // Only a ScoreTracker session supplies grade, level and percent; otherwise -1
                    // is sent for all three.
                    if (gameSession instanceof ScoreTracker) {
                        // Passes the chosen player's base score and bonus separately, followed by
                        // max combo, grade threshold, level, percent, whether health is above
                        // zero, and the speed.
                        getGame().getScoreStore().submitScore(gameSession.getSong().getJudgement(), gameSession.getSong().getTitle(), gameSession.getSong().getArtist(), gameSession.getSong().getName(), gameSession.getSong().getScroller(player).getScore(), bonus, 0, 0, winner.getMaxCombo(), ((ScoreTracker)gameSession.getSong().getScroller(player)).getGrade().getThreshold(), gameSession.getSong().getLevel(), ((ScoreTracker)gameSession.getSong().getScroller(player)).getPercentScore(), winner.getHealth() > 0, gameSession.getSpeed(), new ScoreStore.RecordCallback() {
                            @Override
                            public void onRecord(final ScoreStore.SavedRecord record) {
                                savedRecord = record;
                            }
                        });
                    } else {
                        getGame().getScoreStore().submitScore(gameSession.getSong().getJudgement(), gameSession.getSong().getTitle(), gameSession.getSong().getArtist(), gameSession.getSong().getName(), trackerA.getScore(), bonus, 0, 0, trackerA.getMaxCombo(), -1, -1, -1.0f, trackerA.getHealth() > 0, gameSession.getSpeed(), new ScoreStore.RecordCallback() {
                            @Override
                            public void onRecord(final ScoreStore.SavedRecord record) {
                                savedRecord = record;
                            }
                        });
                    }
                    // Thresholds are cumulative: a current streak of 12 unlocks both 5 and 10. All
                    // unlocks below use only the chosen player's stats.
                    int streak = getGame().getEngine().countStreak(trackerA.getHealth() > 0);
                    if (trackerA.getHealth() > 0) {
                        if (streak >= 5)
                            getGame().getScoreStore().unlockAchievement(Achievement.IN_ROW_5);
                        if (streak >= 10)
                            getGame().getScoreStore().unlockAchievement(Achievement.IN_ROW_10);
                        if (streak >= 15)
                            getGame().getScoreStore().unlockAchievement(Achievement.IN_ROW_15);
                    }
                    // A chart without holds never unlocks this, because the total must be above
                    // zero.
                    if (trackerA.getTotalHolds() > 0 && trackerA.getTotalHolds() == trackerA.getHoldsHit()) {
                        getGame().getScoreStore().unlockAchievement(Achievement.ALL_HOLDS);
                    }
                    // No misses, and every note Marvelous or Perfect.
                    if (trackerA.getMissCount() == 0 && trackerA.getNoteCount() == trackerA.getMarvelousCount() + trackerA.getPerfectCount()) {
                        getGame().getScoreStore().unlockAchievement(Achievement.ACCURACY);
                    }
                    // No misses, and every note judged Boo or better.
                    if (trackerA.getMissCount() == 0 && trackerA.getNoteCount() == trackerA.getMarvelousCount() + trackerA.getPerfectCount() + trackerA.getGreatCount() + trackerA.getGoodCount() + trackerA.getBooCount()) {
                        getGame().getScoreStore().unlockAchievement(Achievement.ALL_ARROWS);
                    }
                }
            }.start();
        }

        // Created after the tables and added to topBar further down; a tap opens the leaderboards.
        this.leaderboardsIcon = new Image(this.getSkin(), "leaderboardsIcon");
        leaderboardsIcon.setZIndex(Integer.MAX_VALUE);
        this.leaderboardsIcon.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                getGame().getAssetManager().playClickSound();
                // The leaderboards open for this song's judgement.
                getGame().getScoreStore().openLeaderboards(gameSession.getSong().getJudgement());
            }
        });

        // Built the same way; a tap opens the achievements.
        this.achievementsIcon = new Image(this.getSkin(), "achievementsIcon");
        achievementsIcon.setZIndex(Integer.MAX_VALUE);
        this.achievementsIcon.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                getGame().getAssetManager().playClickSound();
                getGame().getScoreStore().openAchievements();
            }
        });

        topBar.align(Align.top);
        // Achievements sit on the left, an expanding empty actor fills the middle, and
        // leaderboards sit on the right, each padded one back-button width from the edges.
        topBar.add(achievementsIcon).align(Align.left).padLeft(this.getGame().getPlatformHelper().getBackButtonWidth()).padTop(this.getGame().getPlatformHelper().getBackButtonWidth());
        topBar.add(new Actor()).expandX().fillX();
        topBar.add(leaderboardsIcon).align(Align.right).padRight(this.getGame().getPlatformHelper().getBackButtonWidth()).padTop(this.getGame().getPlatformHelper().getBackButtonWidth());

        topBar.padTop(this.getGame().getPlatform().getTopInset());

        // Counted once per setup call.
        this.getGame().getEngine().countPlay();
        this.getGame().getVibrator().vibrate();
        // The back button must exist before resize calls fadeIn, which animates it.
        this.addBackButton();
        return true;
    }

    @Override
    public boolean handleAction(InputAction action) {
        // While throttled, actions are consumed and do nothing.
        if (!this.throttle()) {
            return true;
        }
        // With a dialog open, CONFIRM accepts and BACK cancels it; other actions fall through.
        if (dialog != null) {
            if (action == InputAction.CONFIRM) {
                dialog.accept();
                dialog = null;
                return true;
            } else if (action == InputAction.BACK) {
                dialog.cancel();
                dialog = null;
                return true;
            }
        }
        if (action == InputAction.CONFIRM) {
            // Like the replay button, ignored until inputReady.
            if (!inputReady) {
                // Returning true consumes an early Confirm instead of passing it on.
                return true;
            }
            this.replay();
            return true;
        } else if (action == InputAction.UP || action == InputAction.Y_SETTINGS) {
            // UP and Y_SETTINGS open the leaderboards, and DOWN and X_HELP open the achievements;
            // these actions still reach the base handler below.
            this.getGame().getScoreStore().openLeaderboards(gameSession.getSong().getJudgement());
        } else if (action == InputAction.DOWN || action == InputAction.X_HELP) {
            this.getGame().getScoreStore().openAchievements();
        }
        // Actions not handled above, along with those two pairs, go to the base screen.
        return super.handleAction(action);
    }

    @Override
    public void render(float delta) {
        // Clears to transparent black each frame before drawing.
        Gdx.gl.glClearColor(0, 0, 0, 0);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

        // An exact float comparison is enough, since the value changes only when the tween writes
        // it.
        if (lastShownScoreA != this.scoreCounterA.value) {
            lastShownScoreA = this.scoreCounterA.value;
            // %06.0f pads and rounds, so 1234.6 shows "001235". Totals past 999999, such as
            // 2850000, simply print more digits.
            this.scoreLabelA.setText(String.format("%06.0f", this.scoreCounterA.value));
        }
        if (lastShownScoreB != this.scoreCounterB.value) {
            lastShownScoreB = this.scoreCounterB.value;
            // Player 2's label is formatted the same way.
            this.scoreLabelB.setText(String.format("%06.0f", this.scoreCounterB.value));
        }

        // The labels are updated before the base render draws, so the new text shows in this
        // frame.
        super.render(delta);
    }

    @Override
    public void resize(int width, int height) {
        super.resize(width, height);
        // Every resize replays the entrance animation.
        fadeIn();
    }
}
