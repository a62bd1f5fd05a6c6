/*
 * Runs one play session of a rhythm chart. The constructor reads the chart's end time, the stored
 * best score and the music. setup builds the HUD, lane geometry, tapbox actors, optional
 * background video and hold particles. Each render advances a microsecond song clock, then draws
 * the background and notes through NoteRenderer. The clock waits for a fade-in, counts up a
 * three-second lead-in, then follows the music, while a background thread compares the music's
 * reported position with the platform nanosecond clock and writes a corrected start time that
 * advanceMusicTime eases toward. Key and touch input are stamped with currentTime() and forwarded
 * to GameplayController as lane presses and releases; ending, backing out and pausing lead to the
 * result screen built by the first scroller.
 */
package app.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Mesh;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.VertexAttributes;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.ParticleEffectPool;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g3d.utils.MeshBuilder;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.AlphaAction;
import com.badlogic.gdx.scenes.scene2d.actions.ColorAction;
import com.badlogic.gdx.scenes.scene2d.actions.RunnableAction;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Scaling;

import java.io.FileNotFoundException;
import java.security.InvalidParameterException;

import sk.lanbetor.beatmania.screens.elements.EffectImage;
import app.assets.BeatManiacGame;
import app.assets.Disposer;
import app.assets.SettingsEngine;
import app.chart2.ArrowMode;
import app.chart2.ChartRow;
import app.chart2.Song;
import app.lane.StepmaniaSong;
import app.level.Beatmap;
import app.score.ScoreStore;
import app.notes.NoteActor;
import game.render.GameplayController;
import game.render.NoteRenderer;

public class GameplayScreen extends StageScreen {

    /**
     * Time of the last chart row, in the same microsecond units as musicPosition; the progress bar
     * is clamped to it and is only built when it is positive.
     */
    private int lastNoteTime = -1;

    /**
     * Pixels per health point: the runner's inner width (front width less 10 px on each side)
     * divided by hpMaxValue, so full health fills the bar.
     */
    private float hpBarScale;

    private Image[] hpFronts = new Image[2];

    /**
     * Centered x of each lane, one entry per lane of every player, computed in setup with the
     * screen center as origin.
     */
    private int[] lanePositions;
    private int laneSpacing;
    private int noteWidth;
    private int noteHeight;
    /**
     * Pixels of scroll per unit, noteHeight times the speed setting; it also turns the visible
     * span into firstVisibleRow and lastVisibleRow.
     */
    private float scrollUnit;
    private int halfNoteWidth;
    private int halfNoteHeight;

    private NoteActor[] noteActors;

    private Label comboLabel;

    private Label[] scoreLabels;
    private Label difficultyLabel;

    private ParticleEffect holdEffect;
    private ParticleEffectPool holdEffectPool;

    private EffectImage backgroundImage;

    /**
     * Stays null, like holdEffectPool, when the graphics quality has no trails, so callers of the
     * getters receive null then.
     */
    private Array<ParticleEffectPool.PooledEffect> holdPieces;

    private float firstVisibleRow;
    private float lastVisibleRow;

    private SpriteBatch batch;

    private OrthographicCamera camera;

    private NoteRenderer noteRenderer;

    private GameplayController controller;

    /**
     * Index of the chart section found for the current musicPosition; reused as inputIndex and for
     * the video start check.
     */
    private int currentSection;


    /**
     * Shared with the sync threads: syncOffset is the clock-based position in microseconds, and
     * playerPosition and playerPositionNext are the music-reported positions less startOffset.
     */
    private int syncOffset;
    /**
     * Song clock in microseconds: negative during the lead-in, then derived from the platform
     * clock against adjustedStartTime.
     */
    private int musicPosition;
    private int playerPosition;
    private int playerPositionNext;

    /**
     * Last correction in nanoseconds computed by a sync thread; 1,000,000,000 marks that no sample
     * exists yet, so the first loop pass doesn't sleep.
     */
    private long syncDelta;
    private Table rootTable;

    /**
     * Field initializers, including those written below this constructor, run before this body, so
     * lastScores, scores, targetScores and both sync threads already exist here. setupFromWindow
     * runs last, once mode, controller, music and scoreDisplay are in place.
     */
    public GameplayScreen(BeatManiacGame game, BaseScreen parentScreen, Song song) {
        super(game, parentScreen);
        setTopBannerEnabled(false);

        scoreLabels = new Label[2];
        if (BeatManiacGame.pcPlatform)
            song.logChart();

        mode = song.getMode();

        // hpMaxValue takes the configured maximum health and hpHalfValue half of it, e.g. 200
        // gives 100; setHpWidth colors the bar around that midpoint.
        hpHalfValue = (hpMaxValue = getGame().getEngine().getMaxHealth().getValue()) / 2;

        // The value is both a mode flag, compared with SettingsEngine.OLD_SYNC when playback
        // starts, and the number of timing samples the adjusting sync thread averages.
        syncSamples = getGame().getEngine().getSyncMode(song.isOggMusic());

        controller = new GameplayController(game, this, song);

        noteRenderer = new NoteRenderer(this, mode.getLanesPerPlayer());

        ChartRow[] rows = getController().getSong().getChart().getRows();

        // Needs at least one chart row; the last row's time marks the end of the chart.
        lastNoteTime = rows[rows.length - 1].getTime();

        // Configured delay in seconds converted to microseconds, e.g. 0.05 s gives 50,000; it is
        // subtracted from every music-reported position.
        startOffset = (int) (game.getEngine().getDelay(song.isOggMusic()) * 1000000);


        ScoreStore.ScoreRecord record = getGame().getScoreStore().findScore(song.getJudgement(),
                song.getTitle(), song.getName());

        // Best stored result for this song and difficulty, score plus bonus, or 0 when none
        // exists; it stays on screen until the play score takes over after the lead-in.
        int baseScore = record == null ? 0 : record.score() + record.bonus();

        scoreDisplay = baseScore;

        // End point for the normal finish: the last row's time plus 2,000,000 µs, two seconds
        // after the final row.
        endTime = getController().getSong().getChart().getRows()[getController().getSong().getChart().getRows().length - 1].getTime() + 2000000L;

        // Each player's shown, previous and target score starts at the stored best, so updateHpBar
        // animates away from it.
        for (int q = 0; q < mode.getPlayerCount(); q++) {
            lastScores[q] = scores[q] = baseScore;
            targetScores[q] = baseScore;
        }

        music = song.getMusic();

        // A missing music file only shows a message here; advanceMusicTime throws once the fade-in
        // is over if music is still null.
        if (music == null) {
            getGame().getPlatform().showMessage("Unable to play music file!\nIf you need assistance feel free to contact me via support@rhythm-game.example", true);
        } else {
            // Play followed by stop leaves the track stopped, non-looping and at full volume; real
            // playback begins in advanceMusicTime when the lead-in reaches zero.
            music.play();
            music.setLooping(false);
            music.stop();
            music.setVolume(1.0f);
        }

        setupFromWindow();
    }

    private float[] lastScores = new float[2];
    private float[] scores = new float[2];
    /**
     * targetScores mirrors each scroller's score, scores is the animated value shown, and
     * lastScores is the value shown on the previous frame.
     */
    private int[] targetScores = new int[2];
    private int inputIndex = 0;

    private int startOffset = 0;
    /**
     * Lead-in of 3,000,000 µs (three seconds) that advanceMusicTime counts up to 0 before it
     * starts the music.
     */
    private int countdownTime = -3000000;

    private long endTime;

    private boolean videoEnabled = false;

    private boolean videoStarted = false;

    /**
     * Health of each player on the previous and current frame; render resizes the bar only when
     * they differ.
     */
    private int[] prevHp = {0, 0};
    private int[] currHp = {0, 0};

    private float videoStartTime = 0;


    private float scoreBarOffset;

    private int scoreDisplay;
    private boolean comboVisible = true;
    private float fadeAlpha = 1;

    /**
     * Loop index of render's per-player loop.
     */
    int i = 0;

    private ArrowMode mode;

    private Music music;

    /**
     * Converts a screen x (origin at the left) to the centered coordinates used by the tapboxes,
     * e.g. x = 0 on an 800-wide screen gives -400.
     */
    private float toLocalX(int x) {
        return x - width / 2f;
    }

    /**
     * Converts a screen y (origin at the top, growing down) to centered coordinates with y up,
     * e.g. y = 0 on a 600-high screen gives 300.
     */
    private float toLocalY(int y) {
        return -y + height / 2f;
    }


    private Integer syncSamples = null;

    /**
     * Sync thread that averages several converged start-time estimates. Each time the music
     * reports a new position, it compares that position with the elapsed platform-clock time and
     * moves syncStartTime by half the gap. Estimates whose correction was under 1 ms are stored
     * until syncSamples are collected or musicPosition passes 3,000,000 µs. The render thread
     * reads syncStartTime in advanceMusicTime.
     */
    private Thread syncThreadWithAdjust = new Thread() {
        @Override
        public void run() {
            try {
                Gdx.app.log("BeatManiac", "Sync thread start!");
                syncOffset = 0;
                playerPosition = -1;
                // Position the music reports, in microseconds, shifted by startOffset.
                playerPosition = (int) (music.getPosition() * 1000000) - startOffset;
                syncDelta = 1000000000;


                int samples = syncSamples;
                long[] timing = new long[samples];

                int i = 0;
                // Runs until enough samples are stored or the song clock, advanced by the render
                // thread, passes three seconds.
                while (musicPosition <= 3000000 && i < samples) {

                    if (syncDelta != 1000000000)
                        Thread.sleep(1);

                    playerPositionNext = (int) (music.getPosition() * 1000000) - startOffset;
                    if (playerPosition != playerPositionNext) {
                        playerPosition = playerPositionNext;
                        // Microseconds elapsed since the current start-time estimate, on the same
                        // scale as playerPositionNext.
                        syncOffset = (int) ((getGame().getPlatform().nanoTime() - syncStartTime) / 1000);
                        // Gap between the music position and the clock position in microseconds,
                        // times 1000 for nanoseconds, then halved: music at 1,010,000 µs and clock
                        // at 1,000,000 µs give 5,000,000 ns.
                        syncDelta = 500L * (playerPositionNext - syncOffset);

                        // Moving the start earlier by half the gap closes half of the difference,
                        // so repeated samples converge instead of following one noisy reading all
                        // the way.
                        syncStartTime = syncStartTime - syncDelta;

                        // Only estimates whose latest correction was under 1,000,000 ns (a gap
                        // under 2 ms) count toward the average.
                        if (Math.abs(syncDelta) < 1000000) {
                            timing[i] = syncStartTime;
                            i++;
                        }

                    }
                }
                // The mean is summed from timestamps divided by 1000 and scaled back afterwards,
                // keeping the running total of nanosecond values smaller; each sample loses under
                // 1 µs.
                long syncStart = 0;
                for (int q = 0; q < i; q++) {
                    syncStart += timing[q] / 1000;
                }
                syncStartTime = syncStart / i * 1000;

                Gdx.app.log("BeatManiac", "Sync exited due to syncAdjust: " + (Math.abs(syncDelta) < 1000000 ? "true" : "false") + " musicPosition: " + (musicPosition > 2000000 ? "true" : "false"));
            } catch (Exception e) {
                Gdx.app.log("BeatManiac", "Unable to sync!" + e);
            } finally {
                // Set however the thread ends; the normal end check in advanceMusicTime waits for
                // this flag.
                syncDone = true;
            }
        }
    };


    private boolean syncDone = false;


    /**
     * Platform-clock time in nanoseconds at which song position zero is estimated to have
     * happened; written by the sync threads, -1 until playback starts.
     */
    private long syncStartTime = -1;


    /**
     * Single-estimate sync: waits until the music reports a non-negative position, then applies
     * the same halving correction until one correction falls under 1 ms or musicPosition passes
     * 2,000,000 µs, leaving the last estimate in syncStartTime.
     */
    private Thread syncThreadSimple = new Thread() {
        @Override
        public void run() {
            try {
                Gdx.app.log("BeatManiac", "Sync thread start!");
                syncOffset = 0;
                playerPosition = -1;
                // No sleep while playerPosition is exactly -1, as on the first pass; afterwards it
                // polls every 1 ms until the offset position is non-negative.
                while (playerPosition < 0) {
                    if (playerPosition != -1)
                        Thread.sleep(1);
                    playerPosition = (int) (music.getPosition() * 1000000) - startOffset;
                }

                syncDelta = 1000000000;


                while (musicPosition <= 2000000 && Math.abs(syncDelta) >= 1000000) {

                    if (syncDelta != 1000000000)
                        Thread.sleep(1);

                    playerPositionNext = (int) (music.getPosition() * 1000000) - startOffset;
                    // Unlike the adjusting thread, this refreshes the clock position on every
                    // pass, not only when the music position changes.
                    syncOffset = (int) ((getGame().getPlatform().nanoTime() - syncStartTime) / 1000);
                    if (playerPosition != playerPositionNext) {
                        playerPosition = playerPositionNext;
                        syncDelta = 500L * (playerPositionNext - syncOffset);
                        syncStartTime = syncStartTime - syncDelta;
                    }
                }
            } catch (Exception e) {
                Gdx.app.log("BeatManiac", "Unable to sync!");
            } finally {
                syncDone = true;
            }

        }
    };


    private boolean startupDone = false;
    /**
     * Smoothed copy of syncStartTime in nanoseconds; musicPosition is derived from it on each
     * frame.
     */
    private long adjustedStartTime = 0;

    private boolean musicPlayed = false;
    private boolean finishing = false;
    /**
     * True until the fade-in finishes; the song clock holds at the lead-in start meanwhile.
     */
    private boolean waitingForFadeIn = true;

    /**
     * While true, render lets the background image run its color actions.
     */
    private boolean fadingIn = true;

    /**
     * Platform-clock time in nanoseconds at which the last frame's musicPosition was taken; 0
     * until playback starts.
     */
    private long startTimestamp = 0;

    /**
     * Advances and returns the song clock in microseconds. It holds at the lead-in start until the
     * fade-in ends, then counts the lead-in up with frame time. At zero it starts the music and a
     * sync thread, and from then on derives the position from the platform clock while easing
     * toward the thread's estimate. It also triggers the end of the song.
     */
    private int advanceMusicTime(float delta) {
        if (waitingForFadeIn) {
            return musicPosition = countdownTime;
        } else {
            if (countdownTime < 0) {
                if (!musicPlayed) {
                    musicPlayed = true;
                    if (music == null) {
                        throw new InvalidParameterException("No music file found!");
                    }

                    getGame().getAudioManager().prepare();
                    getGame().getAudioManager().reset();
                }

                // A frame longer than 50 ms leaves the lead-in unchanged, so a hitch doesn't skip
                // lead-in time.
                if (delta > 0.05f) {
                    return musicPosition = countdownTime;
                } else {
                    // countdown before the music starts, shifted by the start offset
                    musicPosition = countdownTime - startOffset;
                    // E.g. a delta of 0.016 s adds 16,000 µs, so at 60 frames per second the
                    // three-second lead-in lasts about 188 frames.
                    countdownTime = (int) (countdownTime + delta * 1000000);
                }


            } else {

                // First frame at or past zero: starts the music, anchors the clock to the music's
                // reported position and picks the sync thread.
                if (!startupDone) {
                    startupDone = true;
                    playerPosition = musicPosition;
                    if (!finishing) {
                        music.play();
                    }

                    int playPosition = (int) (music.getPosition() * 1000000) - startOffset;
                    // Start time in nanoseconds chosen so that now minus it equals the reported
                    // position: a reported 20,000 µs puts it 20,000,000 ns before now.
                    adjustedStartTime = getGame().getPlatform().nanoTime() - playPosition * 1000;

                    syncStartTime = adjustedStartTime;

                    // start synchronization
                    if (syncSamples.intValue() == SettingsEngine.OLD_SYNC) {
                        // A Thread can be started only once, and startupDone keeps this block from
                        // running a second time.
                        syncThreadSimple.start();
                    } else {
                        syncThreadWithAdjust.start();
                    }

                    musicPosition = musicPosition + (int) (delta * 1000000);
                    getGame().getPlatform().getAnalytics().startSession(getController().getSong().getJudgement());
                    started = true;
                } else {

                    // Moves 1/16 of the remaining gap per frame, e.g. a 1,600,000 ns gap shifts by
                    // 100,000 ns, and snaps once within 16 ns, so the song clock changes gradually
                    // rather than in one step.
                    if (syncStartTime != adjustedStartTime) {
                        if (Math.abs(adjustedStartTime - syncStartTime) > 16) {
                            adjustedStartTime += (syncStartTime - adjustedStartTime) / 16;
                        } else {
                            adjustedStartTime = syncStartTime;
                            Gdx.app.log("BeatManiac", "mStartTime Aproximation finished!");
                        }
                    }


                    startTimestamp = getGame().getPlatform().nanoTime();
                    // Nanoseconds since the adjusted start, converted to microseconds.
                    musicPosition = (int) ((startTimestamp - adjustedStartTime) / 1000);
                }
            }


            // chart end, or failure when failing is not allowed
            if (!finishing && (frameCounter == 0 && started && syncDone && musicPosition > endTime && !music.isPlaying() ||
                    (!getGame().getEngine().isTrainer() && (getController().getSong().getScroller(0).getHealth() <= 0
                            && (getController().getSong().getScroller(1) == null || getController().getSong().getScroller(1).getHealth() <= 0))))) {
                // `&&` binds tighter than `||`. The normal end (every 31st frame, after sync
                // finishes, 2 s past the last row, music stopped) and the no-fail health-out are
                // therefore separate triggers; fadeOutThen sets finishing, so the end runs once.
                getGame().getAssetManager().stopSound();


                // Stopped and disposed before the fade; goBack returns early once finishing is
                // set, so it won't stop or dispose the music again.
                music.stop();
                music.dispose();
                controller.getSong().stop();

                // The Thread object serves only as a Runnable: RunnableAction calls its run()
                // during stage updates, and no thread is started.
                fadeOutThen(new Thread() {
                    @Override
                    public void run() {

                        getGame().getPlatformHelper().getFont().getData().setScale(1f);
                        getGame().getPlatform().getAnalytics().finishSession(getController().getSong().getJudgement(),
                                getController().getSong().getScroller(0).getHealth() > 0);
                        getGame().setScreen(controller.getSong().getScroller(0).createResultScreen(getParentScreen()));
                    }
                });

            }
            return musicPosition;
        }
    }

    /**
     * Clamps the time to [0, lastNoteTime] and sets the bar width in proportion: with 700 px for
     * 140,000,000 µs the scale is 0.000005, so 70,000,000 µs gives 350 px.
     */
    void setProgress(long currentTime) {
        if (currentTime <= 0)
            currentTime = 0;
        if (currentTime > lastNoteTime)
            currentTime = lastNoteTime;

        if (progressBar != null) {
            progressBar.setWidth(currentTime * progressScale);
            progressBar.invalidate();
        }

    }


    /**
     * Placeholder image until setup replaces it; it never joins the stage when lastNoteTime isn't
     * positive.
     */
    private Image progressBar = new Image();
    float progressScale = 0;

    /**
     * Maps a key's index to a lane through the arrow mode; a negative result means the key has no
     * lane.
     */
    private int getLaneIndex(SettingsEngine.GameKey key) {
        return mode.mapKeyToLane(key.getIndex());
    }

    @Override
    protected void goBack() {
        // The song is already ending.
        if (finishing)
            return;
        if (music != null) {
            music.stop();
            music.dispose();

        }
        if (BeatManiacGame.pcPlatform)
            getController().getSong().logChart();
        if (videoEnabled)
            getGame().getVideoPlayer().stop();

        getGame().getAssetManager().stopSound();

        // Progress is saved in seconds, e.g. 45,500,000 µs becomes 45.5.
        getGame().getPlatform().getAnalytics().saveProgress(getController().getSong().getJudgement(), musicPosition / 1000000f);
        fadeOutThen(new Thread() {
            @Override
            public void run() {
                controller.getSong().stop();

                // Both players' scrollers, where present, are cleared before the result screen is
                // built.
                controller.getSong().getScroller(0).clear();
                if (controller.getSong().getScroller(1) != null)
                    controller.getSong().getScroller(1).clear();

                getGame().getPlatformHelper().getFont().getData().setScale(1f);
                getGame().setScreen(controller.getSong().getScroller(0).createResultScreen(getParentScreen()));
            }
        });

    }

    @Override
    public void dispose() {
        Disposer.dispose(holdEffect);
        super.dispose();
        Disposer.dispose(batch);

        Disposer.dispose(controller);

    }

    /**
     * Keys without an index or lane return false so the base screen can handle them; otherwise the
     * tapbox visual and the controller both get the press at currentTime(), tagged with
     * inputIndex.
     */
    @Override
    public boolean handleKeyPress(SettingsEngine.GameKey key) {
        if (key.getIndex() < 0)
            return false;
        int index = getLaneIndex(key);
        if (index < 0)
            return false;
        noteActors[index].press(currentTime(), index);
        getController().pressLane(index, currentTime(), inputIndex);
        return true;
    }


    @Override
    public boolean handleKeyRelease(SettingsEngine.GameKey key) {
        if (key.getIndex() < 0)
            return false;
        int index = getLaneIndex(key);
        if (index < 0)
            return false;
        noteActors[index].release(currentTime(), index);
        getController().releaseLane(index, currentTime(), inputIndex);
        return true;
    }

    private Rectangle touchArea;


    private Image[] hpRunners = new Image[2];
    private Color dimColor = new Color(0.8f, 0.8f, 0.8f, 0.6f);
    private Color[] hpColors = {new Color(), new Color()};

    private float hpMaxValue = 200;
    private float hpHalfValue = hpMaxValue / 2;

    /**
     * Despite its name this animates the score label. While the shown score is more than 500 from
     * the scroller's score it closes half the gap each frame, then snaps to it: 0 toward 10,000
     * shows 5000, 7500, 8750, 9375 and 9687.5, then 10,000.
     */
    private void updateHpBar(float delta, int ind) {

        if (targetScores[ind] != controller.getSong().getScroller(ind).getScore()) {
            targetScores[ind] = controller.getSong().getScroller(ind).getScore();
        }
        if (Math.abs(targetScores[ind] - scores[ind]) > 500) {
            scores[ind] = scores[ind] + (targetScores[ind] - scores[ind]) / 2;
        } else
            scores[ind] = targetScores[ind];


        if (Math.abs(scores[ind] - lastScores[ind]) >= 1) {
            // Text is rewritten only when the value moved by at least 1; the format pads to six
            // digits, so 9375 shows as 009375.
            scoreLabels[ind].setText(String.format("%06.0f", scores[ind]));
        }

        lastScores[ind] = scores[ind];
    }

    /**
     * Sets one player's health bar from a health value. At 0 the front and the score label dim.
     * Player two's runner is right-aligned inside its front with a 10 px inset, so it stays
     * anchored to the right edge as it shrinks.
     */
    private void setHpWidth(int value, int index) {
        if (value == 0) {
            hpFronts[index].setColor(dimColor);
            scoreLabels[index].setColor(dimColor);
        }
        if (index == 0)
            hpRunners[0].setWidth(value * hpBarScale);
        else {
            hpRunners[1].setWidth(value * hpBarScale);
            hpRunners[1].setPosition(hpFronts[1].getX() - 10 + hpFronts[1].getWidth() - hpRunners[1].getWidth(), hpFronts[1].getY() + 4);
        }

        // Color runs green to yellow to red around the midpoint: with a maximum of 200, 150 gives
        // red 0.5 and green 1, 100 gives 1 and 1, and 50 gives 1 and 0.5. render adds fadeAlpha to
        // these channels before applying them.
        hpColors[index].set(value > hpHalfValue ? (hpMaxValue - value) / hpHalfValue : 1, value < hpHalfValue ? value / hpHalfValue : 1, .1f, 1f);
        hpRunners[index].invalidate();

    }

    @Override
    public Skin getSkin() {
        return getGame().getPlatformHelper().getComboSkin();
    }



    /**
     * Starts the exit: marks finishing, fades the root table to full opacity over 0.3 s and then
     * runs the runnable, while the background goes to black over the same time. fadingIn is set so
     * render keeps advancing the background's actions.
     */
    private void fadeOutThen(Runnable runnable) {
        finishing = true;
        fadingIn = true;

        AlphaAction fadeOut = new AlphaAction();
        fadeOut.setAlpha(1f);
        fadeOut.setDuration(0.3f);
        RunnableAction destroy = new RunnableAction();
        destroy.setRunnable(runnable);

        rootTable.addAction(Actions.sequence(fadeOut, destroy));
        if (backgroundImage != null) {
            ColorAction backgroundAnim = new ColorAction();
            backgroundAnim.setEndColor(new Color(0f, 0f, 0f, 1));
            backgroundAnim.setDuration(0.3f);
            backgroundImage.addAction(backgroundAnim);
        }
    }


    /**
     * Fades the HUD from transparent to opaque over 0.5 s and the background from black to the dim
     * level over 0.4 s. When the HUD fade ends it releases the song clock by clearing
     * waitingForFadeIn, or, if an exit has already begun, stops background updates and resets its
     * color.
     */
    private void updateFadeIn() {
        fadingIn = true;


        rootTable.setColor(1, 1, 1, 0);
        AlphaAction fadeIn = new AlphaAction();
        fadeIn.setAlpha(1f);
        fadeIn.setDuration(0.5f);


        RunnableAction postFade = new RunnableAction();
        postFade.setRunnable(new Thread() {
            @Override
            public void run() {
                if (finishing) {
                    fadingIn = false;
                    if (backgroundImage != null) {
                        backgroundImage.setColor(1f, 1f, 1f, 1);
                    }

                } else
                    waitingForFadeIn = false;
            }
        });

        rootTable.addAction(
               Actions.sequence(fadeIn, postFade));

        if (backgroundImage != null) {
            float bgValue = getGame().getEngine().getBackgroundDim() / 100f;

            ColorAction backgroundAnim = new ColorAction();
            backgroundAnim.setEndColor(new Color(bgValue, bgValue, bgValue, 1));
            backgroundAnim.setDuration(0.4f);

            backgroundImage.setColor(0f, 0f, 0f, 1);
            backgroundImage.addAction(backgroundAnim);
        }
    }

    /**
     * Song time for input in microseconds: the last frame's musicPosition plus the clock time
     * since that frame, e.g. 4 ms after a frame at 10,000,000 µs gives 10,004,000.
     */
    private int currentTime() {
        if (startTimestamp == 0)
            return musicPosition;
        else {
            return musicPosition + (int) ((getGame().getPlatform().nanoTime() - startTimestamp) / 1000);
        }
    }

    /**
     * Rebuilds the whole stage for the given size: HUD, lane geometry, tapbox actors, camera,
     * optional video and hold effects, and the visible-row range. Returns false when the base
     * setup declines.
     */
    @Override
    public boolean setup(int width, int height) {
        if (!super.setup(width, height))
            return false;

        // The touch area is 1.2 times the screen, centered on the origin of the coordinates that
        // toLocalX and toLocalY produce.
        touchArea = new Rectangle(-width * 0.6f,
                -height * 0.6f, width * 1.2f, height * 1.2f);

        getStage().clear();

        rootTable = new Table();
        rootTable.setFillParent(true);
        getStage().addActor(rootTable);
        rootTable.top();

        for (int i = 0; i < mode.getPlayerCount(); i++) {
            scoreLabels[i] = new Label("", getSkin(), mode.isSplit() ? "score-small" : "score");
            // Shows the stored best score until play begins.
            scoreLabels[i].setText(String.format("%06.0f", Float.valueOf(scoreDisplay)));
            // Fixed-width digits keep the score text from shifting sideways as it changes.
            scoreLabels[i].getStyle().font.setFixedWidthGlyphs("0123456789 ");
            scoreLabels[i].setWrap(false);
        }

        if (mode.isSplit()) {
            scoreLabels[0].setAlignment(Align.left);
            scoreLabels[1].setAlignment(Align.right);

        } else {
            scoreLabels[0].setAlignment(Align.center);
        }

        difficultyLabel = new Label("", getSkin(), "difficulty");

        difficultyLabel.setAlignment(Align.center);
        Label levelLabel = new Label("", getGame().getPlatformHelper().getSkin());
        Label artistLabel = new Label("", getGame().getPlatformHelper().getSkin());

        // Artist and level text stay empty when the title is hidden; custom levels add the numeric
        // level in parentheses.
        if (getGame().getEngine().getHide() != SettingsEngine.Hide.TITLE) {
            artistLabel.setText(controller.getSong().getArtist());
            levelLabel.setText(controller.getSong().getJudgement() == Beatmap.CUSTOM_LEVEL ? controller.getSong().getDifficultyName() + " (" + controller.getSong().getLevel() + ")" :
                    controller.getSong().getDifficultyName());
        }

        //-------------------------------HP----------------------------------------//

        if (mode.isSplit()) {
            hpFronts[0] = new Image(getSkin(), "hpBarFront");

            // At least 22 px high, else one 35th of the screen height, e.g. 1080 gives 30.
            hpFronts[0].setHeight(Math.max(height / 35, 22));
            // Each split bar is half the screen wide, less two back-button widths.
            hpFronts[0].setWidth(width / 2 - getGame().getPlatformHelper().getBackButtonWidth() * 2);

            // Upscroll places the bar a quarter of a back-button width below the top, otherwise
            // half a width.
            if (getGame().getEngine().isUpscroll())
                hpFronts[0].setPosition(getGame().getPlatformHelper().getBackButtonWidth(), height - hpFronts[0].getHeight() - getGame().getPlatformHelper().getBackButtonWidth() / 4);
            else
                hpFronts[0].setPosition(getGame().getPlatformHelper().getBackButtonWidth(), height - hpFronts[0].getHeight() - getGame().getPlatformHelper().getBackButtonWidth() / 2);

            hpBarScale = (hpFronts[0].getWidth() - 20) / hpMaxValue;

            hpRunners[0] = new Image(getSkin(), "hpBarRunner");
            hpRunners[0].setHeight(hpFronts[0].getHeight() - 8);
            hpRunners[0].setPosition(hpFronts[0].getX() + 10, hpFronts[0].getY() + 4);

            // Both bars start at half health.
            setHpWidth((int) hpHalfValue, 0);

            rootTable.addActor(hpRunners[0]);
            rootTable.addActor(hpFronts[0]);

            hpFronts[1] = new Image(getSkin(), "hpBarFront");
            hpFronts[1].setHeight(Math.max(height / 35, 22));
            hpFronts[1].setWidth(width / 2 - getGame().getPlatformHelper().getBackButtonWidth() * 2);

            if (getGame().getEngine().isUpscroll())
                hpFronts[1].setPosition(getGame().getPlatformHelper().getBackButtonWidth() + width / 2, height - hpFronts[1].getHeight() - getGame().getPlatformHelper().getBackButtonWidth() / 4);
            else
                hpFronts[1].setPosition(getGame().getPlatformHelper().getBackButtonWidth() + width / 2, height - hpFronts[1].getHeight() - getGame().getPlatformHelper().getBackButtonWidth() / 2);

            // Same width as player one's bar, so the scale keeps the same value.
            hpBarScale = (hpFronts[1].getWidth() - 20) / hpMaxValue;

            hpRunners[1] = new Image(getSkin(), "hpBarRunner");

            hpRunners[1].setHeight(hpFronts[1].getHeight() - 8);

            hpRunners[1].setPosition(hpFronts[1].getX() + 10, hpFronts[1].getY() + 4);
            setHpWidth((int) hpHalfValue, 1);




            if (lastNoteTime > 0) {
                progressBar = new Image(getSkin(), "hpBarRunner");
                progressBar.setColor(1, 0.1f, 0.1f, 1f);
                progressBar.setHeight(Math.max(hpRunners[0].getHeight() / 5f, 2f));

                progressBar.setPosition(getGame().getPlatformHelper().getBackButtonWidth() / 2, height - progressBar.getHeight() - 1);
                // In split mode a full progress bar spans the screen less one back-button width.
                progressScale = (float) (width - getGame().getPlatformHelper().getBackButtonWidth()) / lastNoteTime;

                setProgress(0);

                rootTable.addActor(progressBar);
            }

            rootTable.addActor(hpRunners[1]);
            rootTable.addActor(hpFronts[1]);



        } else {

            hpFronts[0] = new Image(getSkin(), "hpBarFront");
            hpFronts[0].setHeight(Math.max(height / 35, 22));
            hpFronts[0].setWidth(width - getGame().getPlatformHelper().getBackButtonWidth() * 2);

            if (getGame().getEngine().isUpscroll())
                hpFronts[0].setPosition(getGame().getPlatformHelper().getBackButtonWidth(), height - hpFronts[0].getHeight() - getGame().getPlatformHelper().getBackButtonWidth() / 4);
            else
                hpFronts[0].setPosition(getGame().getPlatformHelper().getBackButtonWidth(), height - hpFronts[0].getHeight() - getGame().getPlatformHelper().getBackButtonWidth() / 2);

            hpBarScale = (hpFronts[0].getWidth() - 20) / hpMaxValue;

            hpRunners[0] = new Image(getSkin(), "hpBarRunner");
            hpRunners[0].setHeight(hpFronts[0].getHeight() - 8);
            hpRunners[0].setPosition(hpFronts[0].getX() + 10, hpFronts[0].getY() + 4);

            setHpWidth((int) hpHalfValue, 0);


            if (lastNoteTime > 0) {
                progressBar = new Image(getSkin(), "hpBarRunner");
                progressBar.setColor(1, 0.1f, 0.1f, 1f);
                progressBar.setHeight(Math.max(hpRunners[0].getHeight() / 5f, 2f));
                progressBar.setPosition(hpRunners[0].getX(), height - progressBar.getHeight() - 1);
                // With one bar, full progress equals the runner's full-health width.
                progressScale = (hpFronts[0].getWidth() - 20) / lastNoteTime;

                setProgress(0);

                rootTable.addActor(progressBar);
            }

            rootTable.addActor(hpRunners[0]);
            rootTable.addActor(hpFronts[0]);
        }


        comboLabel = new Label("x", getSkin(), "score");
        comboLabel.setWrap(false);
        //--------------------------Content--------------------------

        if (scoreDisplay == 0) {
            // With no stored score the combo label is hidden from the start; otherwise render
            // hides it when the lead-in ends.
            comboVisible = false;
            comboLabel.setVisible(false);
        }

        Cell<?> tableCell;
        if (mode.isSplit()) {
            Table scoreTable = new Table();
            scoreTable.add(scoreLabels[0]).expandX().fillX().padLeft(getGame().getPlatformHelper().getBackButtonWidth() * 2);
            scoreTable.add(scoreLabels[1]).expandX().fillX().padRight(getGame().getPlatformHelper().getBackButtonWidth() * 2);
            // In downscroll the score row sits a third of a back-button width below the HP bar; in
            // upscroll it lines up with the bar's top.
            tableCell = rootTable.add(scoreTable).expandX().fillX().align(Align.top);
            if (!getGame().getEngine().isUpscroll())
                tableCell.padTop(height - hpFronts[0].getY() + getGame().getPlatformHelper().getBackButtonWidth() / 3);
            else
                tableCell.padTop(height - hpFronts[0].getY() - hpFronts[0].getHeight());

        } else {
            tableCell = rootTable.add(scoreLabels[0]).expandX().fillX().align(Align.top);
            if (!getGame().getEngine().isUpscroll())
                tableCell.padTop(height - hpFronts[0].getY() + getGame().getPlatformHelper().getBackButtonWidth() / 3);
            else
                tableCell.padTop(height - hpFronts[0].getY() - hpFronts[0].getHeight());
        }

        rootTable.row();
        rootTable.add(comboLabel);
        rootTable.row();
        // The expanding empty group fills the middle and pushes the following labels to the
        // bottom.
        rootTable.add(new Group()).expand();

        //---------------------------------------------------------------------------

        rootTable.row();

        if (getGame().getEngine().isTimingInfo()) {
            rootTable.add(difficultyLabel);
            rootTable.row();
        }


        rootTable.add(levelLabel);
        rootTable.row();
        rootTable.add(artistLabel);

        // Stretch is the default; with stretching off, custom levels fill the screen and upscroll
        // fits inside it, while other cases still stretch.
        Scaling scaling = Scaling.stretch;
        if (!getGame().getEngine().isStretchBackgrounds()) {
            if (getController().getSong().getJudgement() == Beatmap.CUSTOM_LEVEL) {
                scaling = Scaling.fill;
            } else if (getGame().getEngine().isUpscroll()) {
                scaling = Scaling.fit;
            }
        }

        // A background appears only when the graphics quality allows it and the dim is above 0;
        // the dim is a percentage used as a gray tint, e.g. 40 gives 0.4.
        if (getGame().getEngine().getGraphicsQuality().hasBackground() &&
                getGame().getEngine().getBackgroundDim() > 0) {

            if (getGame().getEngine().getGraphicsQuality().isTextured() && controller.getSong().getCover() != null) {
                backgroundImage = new EffectImage(controller.getSong().getCover(), getGame().getTweenManager());
                backgroundImage.setPosition(-width / 2f, -height / 2f);
                backgroundImage.setScaling(scaling);
            } else
                backgroundImage = new EffectImage(getGame().getPlatformHelper().getBackgroundTexture(width, height), getGame().getTweenManager());

            float value = getGame().getEngine().getBackgroundDim() / 100f;

            backgroundImage.setColor(value, value, value, 1);
            backgroundImage.setFillParent(true);
            backgroundImage.setSize(width, height);
            backgroundImage.setPosition(-backgroundImage.getWidth() / 2, -backgroundImage.getHeight() / 2);


        }

        // Note width is the arrow sprite width unless four notes wouldn't fit across the screen: a
        // 256 px sprite on a 720 px screen gives 180.
        noteWidth = getGame().getPlatformHelper().getArrowSprite(0).getWidth() * 4 > width ? (int) (width / 4f) : (int) getGame().getPlatformHelper().getArrowSprite(0).getWidth();
        // note height follows the width of the note sprite
        float scaledNoteHeight = (noteHeight = (int) getGame().getPlatformHelper().getArrowSprite(0).getWidth()) * getGame().getEngine().getGfxScale();
        // Tapbox gap above the bottom: a third of the scaled note height in landscape, the full
        // height in portrait.
        laneSpacing = (int) (width >= height ? scaledNoteHeight / 3f : scaledNoteHeight);

        halfNoteWidth = noteWidth / 2;
        halfNoteHeight = noteHeight / 2;

        // One slot per lane of every player, e.g. 8 when a 4-lane mode is split.
        lanePositions = new int[mode.getLanesPerPlayer() * (mode.isSplit() ? 2 : 1)];

        SettingsEngine.TapboxLayout layout = getGame().getEngine().getTapboxLayout(lanePositions.length > 4);

        float center = lanePositions.length / 2f;

        // Margin that centers four notes in each half; in split mode player one's lanes shift left
        // by it and player two's right.
        int sidePadding = (width / 2 - noteWidth * 4) / 2;
        float[] lanePads = new float[lanePositions.length];
        // Quarter-screen shift for layouts with more than four lanes, moving each half toward its
        // own side.
        int pad = lanePositions.length > 4 ? width / 4 : 0;

        if (layout.isSplit() || lanePositions.length > 4) {
            float laneWidth;
            if (lanePositions.length > 4)
                laneWidth = width / 2;
            else
                laneWidth = width;

            for (int q = 0; q < lanePositions.length; q++) {

                // q times noteWidth, minus half the lane span, plus half a note centers the lanes
                // on 0: four lanes of 100 px give -150, -50, 50 and 150.
                lanePositions[q] = (int) (2f * q * noteWidth / 2 - noteWidth * center + halfNoteWidth) + (q < lanePositions.length / 2 ? -1 : 1) * sidePadding * (mode.isSplit() ? 1 : 0);

                if (mode.isSplit()) {
                    float base = layout.getArrowX(laneWidth, noteWidth, q, false, mode);

                    // Player one's lanes move left by pad and player two's right.
                    lanePads[q] = base - (q < mode.getLanesPerPlayer() ? 1 : -1) * pad;
                } else if (layout.isSplit() || lanePositions.length > 4) {

                    if (getGame().getEngine().isDanceMatEnabled()) {
                        lanePads[q] = lanePositions[q];
                    } else {
                        float base = layout.getArrowX(laneWidth, noteWidth, q, false, mode);

                        // The first half of a single player's lanes moves left by pad, the rest
                        // right.
                        lanePads[q] = base - (q < mode.getLanesPerPlayer() / 2 ? 1 : -1) * pad;
                    }
                } else {
                    lanePads[q] = layout.getArrowX(laneWidth, noteWidth, q, false, mode);
                }

            }

        } else {
            for (int i = 0; i < lanePositions.length; i++) {
                // Four or fewer lanes with a non-split layout take the layout's x directly,
                // truncated for lanePositions.
                lanePads[i] = layout.getArrowX(width, noteWidth, i, true, mode);
                lanePositions[i] = (int) lanePads[i];
            }
        }

        // lanePadOffsets stay 0 outside split mode.
        if (mode.isSplit()) {
            lanePadOffsets[0] = -pad;
            lanePadOffsets[1] = pad;
        }

        // Negative offset from the vertical center: dance-mat mode uses the scaled note height (a
        // third of it in landscape), otherwise half a note plus the HP bar height in downscroll
        // plus the font's x-height.
        scoreBarOffset = -halfHeight + (getGame().getEngine().isDanceMatEnabled() ?
                noteHeight * getGame().getEngine().getGfxScale() / (width < height ? 1f : 3f) :
                halfNoteHeight + (getGame().getEngine().isUpscroll() ? 0 : hpFronts[0].getHeight()) + scoreLabels[0].getStyle().font.getXHeight());


        // Tapbox baseline, laneSpacing above the bottom edge in centered coordinates.
        float tapboxY = -halfHeight + laneSpacing;


        if (getGame().getEngine().isDanceMatEnabled())
            scrollStart = tapboxY + noteHeight * 1.8f;
        else
            scrollStart = Math.max(tapboxY + layout.getArrowY(noteHeight, 2, mode) + noteHeight, -scoreBarOffset - noteHeight * 2);

        // Scrolling starts and ends on one line; outside dance-mat mode that line is the larger of
        // the tapbox top (arrow 2's y plus one note) and the score bar offset less two notes.
        scrollEnd = scrollStart;


        SettingsEngine.Swipe swipeMode = getGame().getEngine().getSwipe();
        float multiTapWidth = getGame().getEngine().getTapboxOverlap();

        noteActors = new NoteActor[mode.getLanesPerPlayer() * (mode.isSplit() ? 2 : 1)];

        float tapboxWidth = getGame().getEngine().getTapboxLayout(lanePositions.length > 4).getScale();

        float boxWidth = mode.isSplit() ? width / 2f : width;
        // A single player with more than four lanes and a non-split layout gets a uniform tapbox
        // width of noteWidth times the overlap setting.
        boolean twoBoxes = !mode.isSplit() && mode.getLanesPerPlayer() > 4;

        for (int q = 0; q < lanePads.length; q++) {
            // Swipe area: 0 when swiping is ignored, the full tapbox width for full swipes,
            // otherwise the layout's lane angle.
            noteActors[q] = new NoteActor(getGame().getTweenManager(),
                    new Vector2(lanePads[q], tapboxY + layout.getArrowY(noteHeight, q, mode)),

                    twoBoxes && !layout.isSplit() ? noteWidth * multiTapWidth :
                            layout.getArrowWidth(boxWidth, noteWidth, q, multiTapWidth),

                    layout.getArrowHeight(noteHeight, q, multiTapWidth),

                    (swipeMode == SettingsEngine.Swipe.IGNORE ? 0 : (swipeMode == SettingsEngine.Swipe.FULL ?
                            layout.getArrowWidth(boxWidth, noteWidth, q, multiTapWidth) : layout.getLaneAngle(noteWidth, q))),
                    layout.getLaneDepth(noteHeight, q), tapboxWidth);

        }

        camera = new OrthographicCamera();

        // With the camera at the origin, screen center is world 0,0, matching the centered lane
        // positions and toLocalX/toLocalY, so the projection alone serves as the batch's matrix.
        camera.setToOrtho(false, width, height);
        camera.position.set(0, 0, 0);
        camera.update();

        batch = new SpriteBatch();
        batch.setProjectionMatrix(camera.projection);
        boolean useVideo = getGame().getEngine().isVideoEnabled();


        // A background video is only tried for StepmaniaSong charts.
        if (useVideo && getController().getSong() instanceof StepmaniaSong) {
            //adding background video
            OrthographicCamera videoCamera = new OrthographicCamera();

            MeshBuilder mb = new MeshBuilder();
            mb.begin(VertexAttributes.Usage.Position
                    | VertexAttributes.Usage.TextureCoordinates, GL20.GL_TRIANGLES);
            mb.box(1, 1, 1);
            Mesh box = mb.end();
            // The video draws onto a unit box mesh seen through its own camera.
            getGame().getVideoPlayer().updateViewport(videoCamera, box, GL20.GL_TRIANGLES);

            StepmaniaSong song = (StepmaniaSong) getController().getSong();

            if (song.getMusicFile() != null) {
                Gdx.app.log("BeatManiac", "Loading video file : " + song.getMusicFile().file().getAbsolutePath());

                if (song.getMusicFile().exists()) {
                    try {
                        boolean finished = false;
                        // Started muted; the game's music track supplies the audio.
                        getGame().getVideoPlayer().play(song.getMusicFile());
                        getGame().getVideoPlayer().setVolume(0);
                        int i = 0;

                        // wait up to 8000 polls of 1 ms for playback to start, retrying once on error
                        while (!getGame().getVideoPlayer().isPlaying() && i < 8000) {
                            try {
                                Thread.sleep(1);
                            } catch (InterruptedException ie) {
                                ie.printStackTrace();
                            }

                            if (getGame().getVideoPlayer().hasError()) {
                                if (finished) {
                                    i = 8000;
                                    break;
                                }
                                finished = true;
                                getGame().getVideoPlayer().play(song.getMusicFile());
                                getGame().getVideoPlayer().setVolume(0);
                            }


                            i++;

                        }

                        // i reaches 8000 on timeout or after a second error; the video then stays
                        // off and a message shows the error text or a timeout code.
                        if (i == 8000) {
                            videoEnabled = false;

                            String errMsg = getGame().getVideoPlayer().getError();
                            if (errMsg == null)
                                errMsg = "(Timeout " + (getGame().getVideoPlayer().isBuffered() ? "B" : "N") +
                                        getGame().getVideoPlayer().getInitState() + ")";

                            getGame().getPlatform().showMessage("Unable to play video " + errMsg + "!\n" +
                                    "\nFor more info please check " +
                                    "\n?Help/FAQ/Background Video Support article", false);

                        } else {
                            // Paused right away; render resumes it when the chart reaches
                            // videoStartTime.
                            getGame().getVideoPlayer().pause();
                            videoStartTime = song.getMusicOffset();

                            float scale = width < height ? getGame().getEngine().getScale() : 1;

                            float w = getGame().getVideoPlayer().getVideoWidth();
                            float h = getGame().getVideoPlayer().getVideoHeight();

                            // Scales the video to fill the screen width, times the engine scale in
                            // portrait, keeping its aspect ratio.
                            Vector2 dims = Scaling.fillX.apply(w, h, width * scale, height * scale);
                            getGame().getVideoPlayer().resize((int) dims.x, (int) dims.y);

                            videoCamera.setToOrtho(false, width, height);
                            videoCamera.position.set(0, 0, 0);
                            videoCamera.update();

                            videoEnabled = true;


                        }
                        Gdx.app.log("BeatManiac", "Video - pause pushed after " + i + " ms!");
                    } catch (FileNotFoundException e) {
                        Gdx.app.log("BeatManiac", "Video does not exist (EX)!");
                    }
                    Gdx.app.log("BeatManiac", "Video playing: " + song.getMusicFile().name());
                } else {
                    Gdx.app.log("BeatManiac", "Video does not exist!");
                }


            }
        }


        if (getGame().getEngine().getGraphicsQuality().hasTrails()) {
            holdEffect = new ParticleEffect();
            // Particle file depends on dance-mat mode; the effect is scaled by DPI over 160, so
            // 320 dpi doubles it.
            holdEffect.load(Gdx.files.internal(getGame().getEngine().isDanceMatEnabled() ? "gfx/Hold.p" : "gfx/HoldRising.p"), getSkin().getAtlas());
            holdEffect.setPosition(width / 2, height / 2);
            holdEffect.start();
            holdEffect.scaleEffect(getGame().getPlatformHelper().getDpiValue(true) / 160f);

            // The pool starts empty and keeps at most 10 freed effects.
            holdEffectPool = new ParticleEffectPool(holdEffect, 0, 10);
            holdPieces = new Array<ParticleEffectPool.PooledEffect>();
        }

        scrollUnit = getNoteHeight() * getGame().getEngine().getSpeed();
        // Row range is the hit line's distance from the score bar in scroll units, truncated and
        // plus one: halfHeight 540, offset -480 and unit 200 give 1020 / 200 = 5.1, so 6.
        firstVisibleRow = (int) ((getHitLineY() - getScoreBarOffset()) / scrollUnit) + 1;
        lastVisibleRow = (int) ((getHitLineY() + getScoreBarOffset()) / scrollUnit) + 1;

        Gdx.graphics.setVSync(false);

        Gdx.graphics.setContinuousRendering(true);

        getGame().getPlatform().getAnalytics().flush();

        return true;
    }


    public float getScoreBarOffset() {
        return scoreBarOffset;
    }

    public ParticleEffectPool getHoldEffectPool() {
        return holdEffectPool;
    }

    public Array<ParticleEffectPool.PooledEffect> getHoldPieces() {
        return holdPieces;
    }

    public float getHitLineY() {
        return halfHeight;
    }

    public int getBottomOffset() {
        return height;
    }

    public int getHalfNoteHeight() {
        return halfNoteHeight;
    }

    private int frameCounter = 0;
    private boolean started = false;


    @Override
    public void render(float delta) {
        // frameCounter cycles through 0 to 30, so logging and the normal end check run every 31st
        // frame.
        frameCounter++;
        if (frameCounter > 30)
            frameCounter = 0;


        musicPosition = advanceMusicTime(delta);

        if (BeatManiacGame.pcPlatform && frameCounter == 0)
            Gdx.app.log("BeatManiac", "MP: " + (float) musicPosition / 1000000);

        // Section for the current position; input events use it as inputIndex until the next
        // frame.
        currentSection = controller.findSection(musicPosition);
        inputIndex = currentSection;

        for (i = 0; i < mode.getPlayerCount(); i++) {
            // Scores animate and the combo label hides only once the lead-in is over.
            if (countdownTime >= 0) {
                if (comboVisible) {
                    comboVisible = false;
                    comboLabel.setVisible(false);
                }

                updateHpBar(delta, i);
            }


            prevHp[i] = currHp[i];
            currHp[i] = controller.getSong().getScroller(i).getHealth();

            if (prevHp[i] != currHp[i]) {

                setHpWidth(currHp[i], i);

            }

            // fadeAlpha lifts every channel; at its initial 1 each sum is at least 1, so the
            // runner shows white until setFadeAlpha lowers it.
            hpRunners[i].setColor(hpColors[i].r + fadeAlpha, hpColors[i].g + fadeAlpha, hpColors[i].b + fadeAlpha, 1);

        }

        if (lastNoteTime > 0) {
            setProgress(musicPosition);
        }

        // The screen is cleared to transparent black in these cases, among them the fit-scaled
        // background chosen in setup, which can leave margins the image doesn't cover.
        if (videoEnabled || backgroundImage == null ||
                !getGame().getEngine().getGraphicsQuality().hasBackground() ||
                getGame().getEngine().getBackgroundDim() != 0 ||
                (!getGame().getEngine().isStretchBackgrounds() && getController().getSong().getJudgement() != Beatmap.CUSTOM_LEVEL && getGame().getEngine().isUpscroll())) {
            Gdx.gl.glClearColor(0, 0, 0, 0);
            Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
        }


        // Resumes the paused video once, when the current section's beat has reached
        // videoStartTime and its time has passed.
        if (videoEnabled && !videoStarted && controller.getSong().getChart().getRows()[currentSection].getBeat() >= videoStartTime &&
                controller.getSong().getChart().getRows()[currentSection].getTime() <= musicPosition && !getGame().getVideoPlayer().isPlaying()) {
            getGame().getVideoPlayer().resume();
            videoStarted = true;
        }


        if (videoEnabled && getGame().getVideoPlayer().isPlaying())
            getGame().getVideoPlayer().render();

        batch.begin();

        // The background is drawn only while no video plays; its color actions advance only during
        // fades and on frames shorter than 50 ms.
        if ((!videoEnabled || !getGame().getVideoPlayer().isPlaying()) && backgroundImage != null && getGame().getEngine().getGraphicsQuality().hasBackground()) {
            if (fadingIn && delta < 0.05f)
                backgroundImage.act(delta);
            backgroundImage.draw(batch, 1);
        }


        batch.setColor(Color.WHITE);
        noteRenderer.render(batch, musicPosition, delta, currentSection, !videoEnabled);

        batch.end();

        // The timing label changes only when lane 0's value changes and shows it divided by 1000
        // with integer division, e.g. 12345 shows 12.
        if (noteRenderer.getLaneValue(0) != displayedSeconds && getGame().getEngine().isTimingInfo()) {
            displayedSeconds = noteRenderer.getLaneValue(0);
            difficultyLabel.setText("" + (displayedSeconds / 1000));
        }

        super.render(delta);
    }


    /**
     * Each resize replays the fade-in after the base resize; the clock isn't held again later,
     * since waitingForFadeIn is never set back to true.
     */
    @Override
    public void resize(int width, int height) {
        super.resize(width, height);
        updateFadeIn();
    }


    public float getScrollStart() {
        return scrollStart;
    }

    public float getScrollEnd() {
        return scrollEnd;
    }

    float scrollStart = 0;
    float scrollEnd = 0;
    /**
     * Horizontal shift per player in split mode, -pad and +pad; 0 otherwise.
     */
    float[] lanePadOffsets = {0, 0};

    public int getNoteHeight() {
        return noteHeight;
    }


    public float getLanePadOffset(int index) {
        return lanePadOffsets[index];
    }

    /**
     * Pausing the app stops all sound and marks the session for exit, so onResume goes straight to
     * the result screen.
     */
    @Override
    public void onPause() {
        pendingExit = true;
        getGame().getAssetManager().stopSound();

        if (getController().getSong().getMusic() != null) {
            controller.getSong().getMusic().stop();
        }
    }

    boolean pendingExit = false;

    public NoteActor getNoteActor(int note) {
        return noteActors[note];
    }

    /**
     * True when any corner of the rectangle at (x, y) sized tX by tY lies inside the enlarged
     * touch area.
     */
    public boolean isTouchInside(float x, float y, float tX, float tY) {

        return touchArea.contains(x, y) || touchArea.contains(x + tX, y) ||
                touchArea.contains(x, y + tY) || touchArea.contains(x + tX, y + tY);

    }

    /**
     * Every tapbox containing the local touch point presses its lane, so overlapping tapboxes let
     * one touch press several lanes; unhandled touches go to the base screen.
     */
    @Override
    public boolean touchDown(int x, int y, int pointer, int button) {
        int currentTime = currentTime();
        boolean wasClicked = false;
        for (int q = 0; q < noteActors.length; q++) {
            if (noteActors[q].containsTouch(toLocalX(x), toLocalY(y), currentTime, pointer)) {
                getController().pressLane(q, currentTime, inputIndex);
                wasClicked = true;
            }
        }
        if (wasClicked)
            return true;
        else
            return super.touchDown(x, y, pointer, button);
    }

    /**
     * For each lane, a tapbox held by this pointer releases once the pointer leaves its bounds,
     * then any free tapbox the pointer slides into is pressed, so a finger can slide across lanes.
     */
    @Override
    public boolean touchDragged(int x, int y, int pointer) {
        boolean wasClicked = false;

        for (int q = 0; q < noteActors.length; q++) {

            if (noteActors[q].getPointer() != null && noteActors[q].getPointer() == pointer) {
                if (!noteActors[q].getBounds().contains(toLocalX(x), toLocalY(y)) &&
                        noteActors[q].release(currentTime(), pointer)) {
                    getController().releaseLane(q, currentTime(), inputIndex);
                    wasClicked = true;
                }
            }

            if (!noteActors[q].isHeld()) {
                if (noteActors[q].tryDragInto(toLocalX(x), toLocalY(y), currentTime(), pointer)) {
                    getController().pressLane(q, currentTime(), inputIndex);
                    wasClicked = true;
                }
            }


        }
        if (wasClicked)
            return true;
        else
            return super.touchDragged(x, y, pointer);
    }

    /**
     * Releases every lane the lifted pointer holds, with one timestamp for all of them.
     */
    @Override
    public boolean touchUp(int x, int y, int pointer, int button) {
        int currentTime = currentTime();
        boolean wasClicked = false;

        for (int q = 0; q < noteActors.length; q++) {
            if (noteActors[q].release(currentTime, pointer)) {
                getController().releaseLane(q, currentTime, inputIndex);
                wasClicked = true;
            }
        }
        if (wasClicked)
            return true;
        else
            return super.touchUp(x, y, pointer, button);
    }

    @Override
    public void onResume() {
        if (pendingExit) {
            getGame().setScreen(controller.getSong().getScroller(0).createResultScreen(getParentScreen()));
        }
    }

    public float getFirstVisibleRow() {
        return firstVisibleRow;
    }

    public float getLastVisibleRow() {
        return lastVisibleRow;
    }

    public float getScrollUnit() {
        return scrollUnit;
    }

    public int[] getLanePositions() {
        return lanePositions;
    }

    public GameplayController getController() {
        return controller;
    }

    public int displayedSeconds = 0;


    /**
     * Added to each HP runner's color channels every frame in render.
     */
    public void setFadeAlpha(float fadeAlpha) {
        this.fadeAlpha = fadeAlpha;
    }
}
