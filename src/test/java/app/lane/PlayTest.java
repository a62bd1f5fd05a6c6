/*
 * Starts MainActivity under Robolectric, waits for the main menu, then plays charts written to
 * temporary folders through the real game. Each test builds a StepmaniaSong with song(). It then
 * either runs frames by idling the main looper, or drives the GameplayController by hand with
 * findSection, pressLane and releaseLane at chosen microsecond times. The checks read the
 * ScoreTracker, the ChartRow state, the score store or the quads drawn. The counters in the fields
 * are raised by playOn and by overridden game objects, and field() reads or replaces private
 * fields through reflection.
 */
package app.lane;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Vibrator;
import android.view.KeyEvent;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.utils.Array;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import app.assets.BeatManiacGame;
import app.assets.GameAssetManager;
import app.assets.SettingsEngine;
import app.chart.ChartMode;
import app.chart2.ArrowMode;
import app.chart2.ChartRow;
import app.chart2.NoteType;
import app.level.Beatmap;
import app.media.GameAssets;
import app.score.ScoreStore;
import app.screens.BaseScreen;
import app.screens.DelayCalibrationScreen;
import app.screens.GameplayScreen;
import app.screens.MainMenuScreen;
import app.screens.OptionsScreen;
import game.render.GameplayController;
import sk.lanbetor.beatmania.screens.elements.DialogExt;
import sk.lanbetor.bm.MainActivity;

/** Plays charts written here in the launched game: autoplay, judged presses, result screens, the score store. */
@RunWith(RobolectricTestRunner.class)
public class PlayTest {

    /**
     * The running game, taken from Gdx.app once the activity is set up.
     */
    private BeatManiacGame game;
    private int results, soundStops, musicStarts;
    /**
     * Folder of the song last written by song(); the music test reads its song.wav again.
     */
    private File dir;

    @Before
    public void start() {
        // The songs live in the plain folder of the device's storage: no folder picker here.
        RuntimeEnvironment.getApplication().getSharedPreferences("settings", 0).edit()
                .putBoolean("usesInternalStorage", true).commit();
        // setup drives the activity through create, start and resume, which starts the game.
        Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)).setup();
        // Gdx.app is the MainActivity itself, and its application listener is the game.
        game = (BeatManiacGame) Gdx.app.getApplicationListener();
        // At most 600 frames of 16 ms, about 9.6 s of looper time, for the loading screens to
        // reach MainMenuScreen; the loop stops as soon as the menu shows.
        for (int frame = 0; frame < 600 && !(game.getScreen() instanceof MainMenuScreen); frame++) {
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
        }
    }

    /**
     * A chart at 240 bpm (a row of four a quarter second) and 3 s of silence: the measures given,
     * then two measures of 32nd-note taps around the lanes, 64 steps.
     */
    private StepmaniaSong song(ArrowMode mode, String measures) throws Exception {
        // Every call makes a new folder, and dir keeps the last one.
        dir = Files.createTempDirectory("song").toFile();
        StringBuilder notes = new StringBuilder(measures);
        // r % 4 walks lanes 0 to 3. After row 31 a comma ends the first 32-row measure, and the ;
        // written below ends the second.
        for (int r = 0; r < 64; r++) {
            notes.append(new String[] {"1000", "0100", "0010", "0001"}[r % 4]).append(r == 31 ? "\n,\n" : "\n");
        }
        // The given measures come before the taps. At 240 bpm a beat lasts 0.25 s, so in four-row
        // measures each row lasts a quarter second.
        Files.write(new File(dir, "song.sm").toPath(), ("#TITLE:Test;\n#ARTIST:Test;\n#MUSIC:song.wav;\n#OFFSET:0.000;\n"
                + "#BPMS:0.000=240.000;\n#NOTES:\n     dance-single:\n     :\n     Medium:\n     3:\n     0,0,0,0,0:\n" + notes + ";\n").getBytes());
        // A 44-byte WAV header and 48000 zero bytes: mono 16-bit PCM at 8000 Hz is 16000 bytes a
        // second, so 48000 bytes make 3 s of silence.
        ByteBuffer wav = ByteBuffer.allocate(44 + 48000).order(ByteOrder.LITTLE_ENDIAN);
        wav.put("RIFF".getBytes()).putInt(36 + 48000).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 1)
                .putInt(8000).putInt(16000).putShort((short) 2).putShort((short) 16).put("data".getBytes()).putInt(48000);
        Files.write(new File(dir, "song.wav").toPath(), wav.array());
        // ChartMode.SM_MEDIUM picks the Medium chart written above, and load() runs here, so every
        // test gets a loaded song.
        StepmaniaSong song = new StepmaniaSong(game, new FileHandle(new File(dir, "song.sm")), mode, ChartMode.SM_MEDIUM, Beatmap.CUSTOM_LEVEL);
        song.load();
        return song;
    }

    /** Lets the frames run until a result screen shows and a second longer, counting the result screens. */
    private void playOn() {
        Screen shown = game.getScreen();
        // after counts frames from the first result screen on, so the loop ends 60 frames (about a
        // second) later, or after 1200 frames (about 19 s) in all.
        for (int frame = 0, after = 0; frame < 1200 && after < 60; frame++) {
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
            // A result screen counts only on the frame it replaces another screen, because shown
            // follows the current screen every frame.
            results += game.getScreen() != shown && game.getScreen() instanceof ResultScreen ? 1 : 0;
            shown = game.getScreen();
            after += results > 0 ? 1 : 0;
        }
    }

    /** Presses every step the given microseconds late, holding each hold to its tail. */
    private static void pressAll(GameplayController controller, int late) {
        // Rows are walked in order, and findSection moves the controller to each row's time before
        // that row's lanes are pressed.
        ChartRow[] rows = controller.getSong().getChart().getRows();
        for (int r = 0; r < rows.length; r++) {
            controller.findSection(rows[r].getTime() + late);
            for (int lane = 0; lane < rows[r].getNotes().length; lane++) {
                NoteType note = rows[r].getNotes()[lane];
                // Taps and hold heads are pressed, and taps and hold tails are released, so a tap
                // goes down and up at the same moment and a hold stays down until its tail's row.
                if (note == NoteType.TAP_NOTE || note == NoteType.TAP_HOLD_START)
                    controller.pressLane(lane, rows[r].getTime() + late, r);
                if (note == NoteType.TAP_NOTE || note == NoteType.TAP_HOLD_END)
                    controller.releaseLane(lane, rows[r].getTime() + late, r);
            }
        }
    }

    /**
     * Matches a row's time exactly, in microseconds; null when no row starts then.
     */
    private static ChartRow rowAt(StepmaniaSong song, int time) {
        for (ChartRow row : song.getChart().getRows()) {
            if (row.getTime() == time)
                return row;
        }
        return null;
    }

    @Test
    public void perfectAutoplayRunGivesTheMaximum() throws Exception {
        game.getEngine().setAutoplay(true);
        // Before the 64 taps comes a measure with a hold from 0.25 s to 0.75 s.
        StepmaniaSong song = song(ArrowMode.SINGLE_4L, "0000\n2000\n0000\n3000\n,\n");
        game.setScreen(new GameplayScreen(game, null, song));
        playOn();

        ScoreTracker player = (ScoreTracker) song.getScroller(0);
        assertEquals(1, results);
        assertTrue(game.getScreen() instanceof ResultScreen);
        // A flawless run reaches 10000000, the figure every perfect score here is checked against.
        assertEquals(10000000, player.getScore());
        // 64 taps and a hold, the hold finished
        assertEquals(65, player.getMaxCombo());
        assertEquals(65, player.getMarvelousCount());
        assertEquals(1, player.getHoldsHit());
        assertEquals(ScoreTracker.Grade.SSS, player.getGrade());
    }

    @Test
    public void missDroppedHoldAndMineBreakTheComboAndCostLife() throws Exception {
        // t 0: tap, 0.25: tap let pass, 0.5-1.25: hold let go at 0.8, 1.5: mine on a pressed lane
        StepmaniaSong song = song(ArrowMode.SINGLE_4L, "1000\n0100\n0020\n0000\n,\n0000\n0030\n000M\n0000\n,\n");
        // The screen is made but never shown and nothing idles the looper, so only the calls below
        // judge steps.
        GameplayController controller = new GameplayScreen(game, null, song).getController();
        controller.findSection(0);
        controller.pressLane(0, 0, 0);
        controller.releaseLane(0, 0, 0);
        // Moving to 0.45 s passes the 0.25 s tap in lane 1 unpressed, which gives the one miss.
        controller.findSection(450000);
        // Lane 2 goes down on time at 0.5 s and starts the hold. Lane 3 goes down at 0.6 s and
        // stays down, so the mine at 1.5 s finds it pressed.
        controller.pressLane(2, 500000, 2);
        controller.pressLane(3, 600000, 2);
        // Letting lane 2 go at 0.8 s, before the tail at 1.25 s, drops the hold.
        controller.releaseLane(2, 800000, 3);
        // Moving to 1.5 s reaches the mine row while lane 3 is still down.
        controller.findSection(1500000);

        ScoreTracker player = (ScoreTracker) song.getScroller(0);
        // The two Marvelous judgements are the tap at 0 s and the hold head at 0.5 s.
        assertEquals(2, player.getMarvelousCount());
        assertEquals(1, player.getMissCount());
        assertEquals(0, player.getHoldsHit());
        assertTrue(rowAt(song, 500000).getDropped()[2]);
        assertNotNull(rowAt(song, 1500000).getHitOffsets()[3]);
        // combo 1 broken by the miss, 1 again broken by the mine
        assertEquals(1, player.getMaxCombo());
        assertEquals(0, player.getGreatWindow());
        // half of 200, +2 -8 +2 -8
        assertEquals(88, player.getHealth());
    }

    @Test
    public void twoPlayersAreJudgedOnTheirOwnLanes() throws Exception {
        // SPLITSCREEN_2x4L gives each player a ScoreTracker of its own for the same chart.
        StepmaniaSong song = song(ArrowMode.SPLITSCREEN_2x4L, "1000\n0000\n0000\n0000\n,\n");
        GameplayController controller = new GameplayScreen(game, null, song).getController();
        controller.findSection(0);
        // Only lane 0, which belongs to player one, is pressed. By 0.3 s player two's copy of the
        // 0 s tap has passed and counts as a miss.
        controller.pressLane(0, 0, 0);
        controller.findSection(300000);

        ScoreTracker one = (ScoreTracker) song.getScroller(0);
        ScoreTracker two = (ScoreTracker) song.getScroller(1);
        assertNotSame(one, two);
        assertEquals(1, one.getMarvelousCount());
        assertEquals(0, one.getMissCount());
        assertEquals(0, two.getMarvelousCount());
        assertEquals(1, two.getMissCount());
    }

    @Test
    public void eachRowGetsTheCoarsestDivisionItFallsOn() throws Exception {
        // a measure of 24 rows: six to a beat
        StepmaniaSong song = song(ArrowMode.SINGLE_4L, String.join("", java.util.Collections.nCopies(24, "1000\n")) + ",\n");
        // Rows 0 to 5 cover the first beat of the 24-row measure.
        int[] divisions = new int[6];
        for (int r = 0; r < 6; r++)
            divisions[r] = song.getChart().getRows()[r].getQuantization();
        // whole, sixth, third, half, third, sixth
        assertEquals("[0, 4, 2, 1, 2, 4]", Arrays.toString(divisions));
    }

    @Test
    public void resultIsSavedAndSharedAndAFailedReplayEndsOnceKeepingTheBest() throws Exception {
        // No extra measures: only the 64 taps, all pressed on time.
        StepmaniaSong song = song(ArrowMode.SINGLE_4L, "");
        pressAll(new GameplayScreen(game, null, song).getController(), 0);
        ResultScreen result = (ResultScreen) song.getScroller(0).createResultScreen(null);
        game.setScreen(result);
        // A second of looper time lets the result screen save the score before the store is asked
        // for it.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        ScoreStore.ScoreRecord best = game.getScoreStore().findScore(song.getJudgement(), song.getTitle(), song.getName());
        // all 64 steps Marvelous: the no-miss and timing awards (no holds, so not the hold one)
        assertEquals(10000000, best.score());
        assertEquals(2000000, best.bonus());
        // Shared, the result becomes a picture and the result screen is back.
        game.setScreen(new ResultShareScreen(game, (GameplayState) song.getScroller(0), result));
        // 100 ms of frames lets the share screen write the picture to external storage and bring
        // the result screen back.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertTrue(Gdx.files.external("score/BeatX_Score.png").exists());
        assertEquals(result, game.getScreen());

        // The replay misses its first step, and a miss empties the life bar. Ending stops the sounds.
        game.getEngine().setBarDrain(SettingsEngine.BarDrain.SUDDEN_DEATH);
        // A replaced asset manager counts stopSound calls instead of stopping anything; it is in
        // place before the replay starts.
        game.setAssetManager(new GameAssets(game) {
            @Override
            public void stopSound() {
                soundStops++;
            }
        });
        // Nobody presses during the replay, so its first step is missed.
        result.replay();
        playOn();

        // results is still 1, because the failed replay reaches a single result screen.
        assertEquals(1, results);
        assertEquals(1, soundStops);
        assertTrue(game.getScreen() instanceof ResultScreen);
        assertEquals(0, song.getScroller(0).getHealth());
        best = game.getScoreStore().findScore(song.getJudgement(), song.getTitle(), song.getName());
        // The first run's 10000000 stays the stored best after the failed replay.
        assertEquals(10000000, best.score());
    }

    @Test
    public void aGaugeEmptiedAgainAfterARestartCutsTheScoreAgain() throws Exception {
        game.getEngine().setBarDrain(SettingsEngine.BarDrain.SUDDEN_DEATH);
        StepmaniaSong song = song(ArrowMode.SINGLE_4L, "1000\n0000\n0000\n0000\n,\n");
        int[] scores = new int[2];
        for (int play = 0; play < 2; play++) {
            // stop and rewind reset the song, so the second pass starts the same way as the first.
            song.getScroller(0).stop();
            song.rewind();
            // the first step missed, the rest pressed on time
            GameplayController controller = new GameplayScreen(game, null, song).getController();
            // Moving to 0.3 s passes the 0 s tap unpressed, and under sudden death that miss
            // empties the gauge.
            controller.findSection(300000);
            pressAll(controller, 0);
            scores[play] = song.getScroller(0).getScore();
        }
        // Equal scores show that the second emptied gauge cut the score exactly as the first one
        // did.
        assertEquals(scores[0], scores[1]);
    }

    @Test
    public void aLateStoreAnswerOffersFreeSongsOnceAndADoubleBackLeavesOnce() throws Exception {
        // The store answers only after the total score has been counted up.
        ScoreStore store = game.getScoreStore();
        // Holds the callback the proxy catches, so it can be answered later by hand.
        ScoreStore.RecordCallback[] answer = new ScoreStore.RecordCallback[1];
        // submitScore is caught: its fifteenth argument (index 14) is kept as the RecordCallback
        // and true is returned. Every other method goes on to the real store.
        field(game, "scoreStore", Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {ScoreStore.class},
                (proxy, method, args) -> method.getName().equals("submitScore") ? (answer[0] = (ScoreStore.RecordCallback) args[14]) != null
                        : method.invoke(store, args)));
        // The menu showing now is the screen the result screen is given to return to.
        BaseScreen menu = (BaseScreen) game.getScreen();
        ResultScreen result = (ResultScreen) song(ArrowMode.SINGLE_4L, "").getScroller(0).createResultScreen(menu);
        game.setScreen(result);
        ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS);
        // NOT_IMPROVED is answered only after six seconds of frames have passed.
        answer[0].onRecord(ScoreStore.SavedRecord.NOT_IMPROVED);
        // a first play scoring nothing: the free songs offer
        assertEquals(1, Arrays.stream(result.getStage().getActors().toArray()).filter(actor -> actor instanceof DialogExt).count());

        // Counting playMusic calls shows whether the menu music starts once or once for every
        // goBack.
        game.setAssetManager(new GameAssets(game) {
            @Override
            public void playMusic(boolean fadeIn, boolean restart) {
                musicStarts++;
            }
        });
        // Three goBack calls in a row: only one leaves, so the menu music starts just once.
        result.goBack();
        result.goBack();
        result.goBack();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(menu, game.getScreen());
        assertEquals(1, musicStarts);
    }

    @Test
    public void enterOnTheResultsCalibrationQuestionOpensTheCalibration() throws Exception {
        // a player's fifth song, every step pressed 60 ms late (Great): the results ask to calibrate the delay
        for (int play = 0; play < 4; play++)
            game.getEngine().countPlay();
        // No extra measures: only the 64 taps, all pressed late.
        StepmaniaSong song = song(ArrowMode.SINGLE_4L, "");
        pressAll(new GameplayScreen(game, null, song).getController(), 60000);
        game.setScreen(song.getScroller(0).createResultScreen(null));
        // Five seconds for the result screen to reach its calibration question.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);

        // ENTER goes down and up through the activity, the way a keyboard would send it.
        key(Keys.ENTER);
        assertTrue(game.getScreen() instanceof DelayCalibrationScreen);
    }

    @Test
    public void aLanePressVibratesWithVibrateOnUserInput() throws Exception {
        // Vibration on input is switched on before the screen exists.
        game.getEngine().setVibrateOnInput(true);
        game.setScreen(new GameplayScreen(game, null, song(ArrowMode.SINGLE_4L, "")));
        // Half a second for the gameplay screen to start before the key arrives.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        ((MainActivity) Gdx.app).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT));
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);

        // Robolectric's Vibrator shadow records the length of the last vibration, so anything
        // above 0 ms shows that one happened.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication().getSystemService(Vibrator.class)).getMilliseconds() > 0);
    }

    @Test
    public void songMusicResumesWherePausedAndAPreviewAfterAStoppedOneGoesBackToItsStart() throws Exception {
        // each player fails a call its state does not allow, as a phone's does
        List<MediaPlayer> players = new ArrayList<>();
        // Every MediaPlayer made from here on asserts on a call in the wrong state and is
        // collected, so the last one can be checked.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> {
            shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT);
            players.add(player);
        });
        StepmaniaSong song = song(ArrowMode.SINGLE_4L, "");
        Music music = song.getMusic();
        music.play();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        music.pause();
        music.play();
        // Playing again after a pause must resume near 1 s, where it paused, within 0.1 s.
        assertEquals(1f, music.getPosition(), 0.1f);
        music.stop();

        // previews from the start, going back to it every second; the first is stopped
        FileHandle wav = new FileHandle(new File(dir, "song.wav"));
        game.getPlatform().playPreview(wav, 0f, 1f);
        game.getPlatform().init();
        game.getPlatform().playPreview(wav, 0f, 1f);
        // 1.5 s later a preview that went back to its start after 1 s is under 1200 ms; one that
        // kept playing would be near 1500.
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
        assertTrue(players.get(players.size() - 1).getCurrentPosition() < 1200);
    }

    /** The game's batch, keeping each quad drawn: x, y, colour, u, v of its four corners. */
    private static class DrawnQuads extends SpriteBatch {
        /**
         * Each draw call's range is copied, so a later reuse of the caller's array leaves the
         * recorded quad as it was drawn; the helpers read its first 20 floats as four corners of
         * five values.
         */
        final List<float[]> quads = new ArrayList<>();

        @Override
        public void draw(Texture texture, float[] vertices, int offset, int count) {
            quads.add(Arrays.copyOfRange(vertices, offset, offset + count));
            // The draw still goes to the real batch, so the frame renders as usual.
            super.draw(texture, vertices, offset, count);
        }
    }

    /**
     * Uses the field declared on the object's own class, writing it only for a non-null value and
     * then returning what it holds; null just reads, so no field can be set to null here.
     */
    private static Object field(Object owner, String name, Object value) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        if (value != null)
            field.set(owner, value);
        return field.get(owner);
    }

    private static void key(int keycode) {
        ((Activity) Gdx.app).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keycode));
        // 100 ms with the key down and 200 ms after it is released, so the game handles the press
        // before the next key.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        ((Activity) Gdx.app).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keycode));
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
    }

    private static boolean shows(float[] quad, TextureRegion region) {
        // The smallest u and v over the four corners (offsets 3 and 4 of each corner) give the
        // region's corner whatever the rotation or flip, compared within 1e-4.
        float u = Math.min(Math.min(quad[3], quad[8]), Math.min(quad[13], quad[18]));
        float v = Math.min(Math.min(quad[4], quad[9]), Math.min(quad[14], quad[19]));
        return Math.abs(u - Math.min(region.getU(), region.getU2())) < 1e-4f && Math.abs(v - Math.min(region.getV(), region.getV2())) < 1e-4f;
    }

    /** Where the texture's left edge, the tip of the skin's arrows, points on the y-up screen. */
    private static String tip(float[] quad) {
        // Corners on the texture's left edge (u at its smallest) weigh +0.25 and the others -0.25,
        // so dx, dy point from the other edge to the left edge. For an unrotated quad from x 0 to
        // 10 with u rising in x, dx = 0.5 × (0 - 10) = -5, giving LEFT.
        float u = Math.min(Math.min(quad[3], quad[8]), Math.min(quad[13], quad[18]));
        float dx = 0, dy = 0;
        for (int corner = 0; corner < 20; corner += 5) {
            float weight = Math.abs(quad[corner + 3] - u) < 1e-4f ? 0.25f : -0.25f;
            dx += weight * quad[corner];
            dy += weight * quad[corner + 1];
        }
        // A tie between the two sizes goes to UP or DOWN.
        return Math.abs(dx) > Math.abs(dy) ? (dx < 0 ? "LEFT" : "RIGHT") : (dy < 0 ? "DOWN" : "UP");
    }

    @Test
    public void autoplayFlashesTheReceptorAfterAHoldAndAStepAndAMeasureLineSpawnsOneBeatEffect() throws Exception {
        // Autoplay presses every step itself.
        game.getEngine().setAutoplay(true);
        // a hold to the second row, in a measure whose rows last a quarter second each
        StepmaniaSong song = song(ArrowMode.SINGLE_4L, "2000\n3000\n0000\n0000\n,\n");
        GameplayScreen play = new GameplayScreen(game, null, song);
        game.setScreen(play);
        DrawnQuads drawn = new DrawnQuads();
        // The screen's private batch is replaced by DrawnQuads, and the renderer is read so its
        // currentRow and effects can be followed.
        field(play, "batch", drawn);
        Object renderer = field(play, "noteRenderer", null);
        List<ChartRow> rows = Arrays.asList(song.getChart().getRows());
        boolean holdFlash = false, stepFlash = false;
        int row = -1, effects = 0, spawnedAgain = 0;
        // Up to 600 frames of 16 ms, stopping once the gameplay screen has been left.
        for (int frame = 0; frame < 600 && game.getScreen() == play; frame++) {
            drawn.quads.clear();
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
            // A flash is any quad this frame that shows the sprite getTapHitSprite(0) returns.
            boolean flash = drawn.quads.stream().anyMatch(quad -> shows(quad, game.getPlatformHelper().getTapHitSprite(0)));
            int now = rows.indexOf(field(renderer, "currentRow", null));
            // Row 0 is the hold head and row 1 its tail, so a flash on rows 1 to 3 follows the
            // hold and one from row 4 on follows a tap.
            holdFlash |= flash && now > 0 && now < 4;
            stepFlash |= flash && now >= 4;
            int size = ((Array<?>) field(renderer, "effects", null)).size;
            // An effect count that grows while currentRow stays on the same measure-line row means
            // that line spawned a second effect.
            spawnedAgain += now == row && rows.get(now).isMeasureLine() && size > effects ? 1 : 0;
            row = now;
            effects = size;
        }
        assertTrue(holdFlash);
        assertTrue(stepFlash);
        assertEquals(0, spawnedAgain);
    }

    @Test
    public void arrowsFallOrRiseAsTheOptionSaysAndEachLanePointsItsOwnWay() throws Exception {
        // The way each lane's arrows must point, for lanes 0 to 3 in order.
        List<String> ways = Arrays.asList("LEFT", "DOWN", "UP", "RIGHT");
        for (String direction : new String[] {"FALLING", "RISING"}) {
            // The options as the main menu opens them; the arrow direction row is chosen by keys, ENTER turns it.
            OptionsScreen options = new OptionsScreen(game, null, null, true, false);
            game.setScreen(options);
            ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
            // The arrow direction button and its position in buttonList, both read from the
            // screen's private fields.
            TextButton row = (TextButton) field(options, "arrowDirectionButton", null);
            int index = ((List<?>) field(options, "buttonList", null)).indexOf(row);
            // Buttons come in columns of five: for index 7 there is one RIGHT, then DOWN until
            // selectedIndex reads 7, at most five times.
            for (int step = 0; step < index / 5; step++)
                key(Keys.RIGHT);
            for (int step = 0; step < 5 && !Integer.valueOf(index).equals(field(options, "selectedIndex", null)); step++)
                key(Keys.DOWN);
            // ENTER is sent only when the label doesn't already end with the wanted direction, so
            // each pass ends on its own direction whatever it started on.
            if (!row.getText().toString().endsWith(direction))
                key(Keys.ENTER);
            assertEquals("Arrow direction: " + direction, row.getText().toString());

            // One step in each lane, then the steps around the lanes.
            GameplayScreen play = new GameplayScreen(game, null, song(ArrowMode.SINGLE_4L, "1000\n0100\n0010\n0001\n,\n"));
            // Each lane has one step in the first measure, so every lane's arrow is seen.
            game.setScreen(play);
            DrawnQuads drawn = new DrawnQuads();
            field(play, "batch", drawn);
            // Frames until the first step is near the receptors: the receptors (drawn opaque, unlike the
            // touch buttons) and every arrow point their lane's way; the lane-0 arrow nearest the receptors is followed.
            float receptorY = Float.NaN, firstY = Float.NaN, lastY = Float.NaN;
            // Runs until the followed arrow is within 64 units of the receptors, or for 600
            // frames. A comparison with NaN is false, so the loop goes on while either position is
            // still unknown.
            for (int frame = 0; frame < 600 && !(Math.abs(lastY - receptorY) < 64); frame++) {
                drawn.quads.clear();
                ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
                float nearest = Float.NaN;
                for (float[] quad : drawn.quads) {
                    // The quad's centre is the mean of its four corners' x and y (offsets 0 and 1
                    // of each corner).
                    float x = (quad[0] + quad[5] + quad[10] + quad[15]) / 4, y = (quad[1] + quad[6] + quad[11] + quad[16]) / 4;
                    int lane = 0;
                    // The lane is the one whose entry in getLanePositions lies nearest the
                    // centre's x.
                    for (int l = 1; l < 4; l++)
                        lane = Math.abs(play.getLanePositions()[l] - x) < Math.abs(play.getLanePositions()[lane] - x) ? l : lane;
                    // Receptors are quads showing the tap-up sprite in plain white; offset 2 holds
                    // the packed colour.
                    if (shows(quad, game.getPlatformHelper().getTapUpSprite()) && quad[2] == Color.WHITE.toFloatBits()) {
                        receptorY = y;
                        assertEquals(direction + " receptor " + lane, ways.get(lane), tip(quad));
                    }
                    for (int size = 0; size < GameAssetManager.noteSizes.length; size++) {
                        if (shows(quad, game.getPlatformHelper().getArrowSprite(size))) {
                            assertEquals(direction + " arrow " + lane, ways.get(lane), tip(quad));
                            // Keeps the lane-0 arrow nearest the receptors; while nearest is NaN
                            // the comparison is false, so the first one seen is taken.
                            nearest = lane == 0 && !(Math.abs(nearest - receptorY) < Math.abs(y - receptorY)) ? y : nearest;
                        }
                    }
                }
                // firstY keeps the first frame that saw a lane-0 arrow, and lastY the latest one.
                firstY = Float.isNaN(firstY) ? nearest : firstY;
                lastY = Float.isNaN(nearest) ? lastY : nearest;
            }
            // Falling arrows come down to the receptors from above; rising ones come up from below.
            float sign = direction.equals("FALLING") ? 1 : -1;
            String seen = direction + ": lane-0 arrow from " + firstY + " to " + lastY + ", receptors at " + receptorY;
            // sign flips both checks for RISING: the arrow must end nearer the receptors than it
            // started and still be on the side it comes from.
            assertTrue(seen, sign * (firstY - receptorY) > sign * (lastY - receptorY));
            assertTrue(seen, sign * (lastY - receptorY) > 0);
        }
    }
}
