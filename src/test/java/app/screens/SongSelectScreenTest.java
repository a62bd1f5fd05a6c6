/*
 * Plays through the game under Robolectric: from the hub's demo list it picks a song, plays every
 * row of its chart with timed key events and checks that the best score is stored. It also checks
 * the keyboard highlight of list entries, that a fling turns the hub's pages, and the hub's mat,
 * leaderboard and long-press controls. Private state is read through GameDriver.field, and time
 * moves only through run.frames, so each step waits on frames and not on the clock.
 */
package app.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;

import java.io.File;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;

import app.chart2.ArrowMode;
import app.chart2.ChartRow;
import app.chart2.NoteType;
import app.chart2.Song;
import app.lane.ResultScreen;
import app.lane.ScoreTracker;
import app.level.Beatmap;
import app.score.ScoreStore;
import sk.lanbetor.beatmania.screens.elements.TextButtonExt;

@RunWith(RobolectricTestRunner.class)
public class SongSelectScreenTest {

	@Test
	public void aDemoSongIsChosenPlaysItsChartAndKeepsItsBestScore() {
		GameDriver run = new GameDriver();
		run.key(Keys.ENTER);
		run.waitFor(SongSourceScreen.class);
		run.key(Keys.ENTER);
		run.waitFor(SongSelectScreen.class);

		// the first key selects Drive; then C Mon, then Breaking Bad, listed with its hard chart
		for (int i = 0; i < 3; i++) run.key(Keys.DOWN);
		run.key(Keys.ENTER);
		GameplayScreen screen = run.waitFor(GameplayScreen.class);
		Song song = screen.getController().getSong();
		assertSame(Beatmap.DEMO_BRBA, song.getJudgement());
		assertEquals("Hard", song.getDifficultyName());
		assertSame(ArrowMode.SINGLE_4L, song.getMode());

		// each step is pressed on its lane's arrow key as its time comes; a hold or roll is let go at its end
		int[] keys = {KeyEvent.KEYCODE_DPAD_LEFT, KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_UP, KeyEvent.KEYCODE_DPAD_RIGHT};
		for (ChartRow row : song.getChart().getRows()) {
			// Steps 16 frames at a time until musicPosition is within 16000 of the row's time, and
			// gives up after 3000 steps so a stalled song cannot hang the test; for a row at
			// 100000 the loop stops once musicPosition reaches 84000.
			for (int frame = 0; frame < 3000 && GameDriver.<Integer>field(screen, "musicPosition") < row.getTime() - 16000; frame++) run.frames(16);
			for (int lane = 0; lane < 4; lane++) {
				NoteType note = row.getNotes()[lane];
				// Downs go only to taps and hold or roll starts, and ups only to taps and hold
				// ends, so a held lane stays down across the rows between its start and end.
				if (note == NoteType.TAP_NOTE || note == NoteType.TAP_HOLD_START || note == NoteType.TAP_HOLD_ROLL_START)
					run.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keys[lane]));
			}
			// One 16-frame step between the downs and the ups lets each tap be seen as pressed
			// before it is let go.
			run.frames(16);
			for (int lane = 0; lane < 4; lane++) {
				NoteType note = row.getNotes()[lane];
				if (note == NoteType.TAP_NOTE || note == NoteType.TAP_HOLD_END)
					run.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keys[lane]));
			}
		}
		run.waitFor(ResultScreen.class);

		// the score is kept as the best of this chart
		ScoreTracker player = (ScoreTracker) song.getScroller(0);
		assertTrue(player.getScore() > 0);
		// The record may not be stored yet when the result screen shows, so this polls until
		// findScore returns it.
		run.until(() -> run.game.getScoreStore().findScore(Beatmap.DEMO_BRBA, song.getTitle(), song.getName()) != null);
		ScoreStore.ScoreRecord best = run.game.getScoreStore().findScore(Beatmap.DEMO_BRBA, song.getTitle(), song.getName());
		assertEquals(player.getScore(), best.score());
	}

	@Test
	public void theKeysHighlightATextEntry() {
		GameDriver run = new GameDriver();
		run.key(Keys.ENTER);
		run.waitFor(SongSourceScreen.class);
		run.key(Keys.ENTER);
		List<Button> buttons = GameDriver.field(run.waitFor(SongSelectScreen.class), "buttons");
		run.key(Keys.DOWN);
		run.key(Keys.DOWN);
		// The first DOWN selects entry 0 and the second moves to entry 1, so only entry 1 may be
		// checked.
		assertTrue(buttons.get(1) instanceof TextButtonExt);
		assertTrue(buttons.get(1).isChecked());
		assertFalse(buttons.get(0).isChecked());
	}

	/** A quick swipe across the middle of the screen, shorter than a fifth of a page. */
	private static void fling(GameDriver run, float dx) {
		// The swipe starts at the middle of the decor view.
		float x = run.activity.getWindow().getDecorView().getWidth() / 2f, y = run.activity.getWindow().getDecorView().getHeight() / 2f;
		long now = SystemClock.uptimeMillis();
		// Down, move and up are 16 ms apart, so the finger covers dx within 32 ms; for dx = -60 it
		// goes from x to x - 30 to x - 60, a leftward swipe.
		run.activity.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		run.activity.dispatchTouchEvent(MotionEvent.obtain(now, now + 16, MotionEvent.ACTION_MOVE, x + dx / 2, y, 0));
		run.activity.dispatchTouchEvent(MotionEvent.obtain(now, now + 32, MotionEvent.ACTION_UP, x + dx, y, 0));
		// The 1000 frames let the page animation finish before getLastPage is read.
		run.frames(1000);
	}

	@Test
	public void aFlingTurnsTheHubPageTheWayTheFingerGoes() {
		GameDriver run = new GameDriver();
		run.key(Keys.ENTER);
		run.waitFor(SongSourceScreen.class);
		int page = run.game.getEngine().getLastPage();
		// A leftward swipe must advance the page by one, and a rightward swipe of the same length
		// must bring it back.
		fling(run, -60);
		assertEquals(page + 1, run.game.getEngine().getLastPage());
		fling(run, 60);
		assertEquals(page, run.game.getEngine().getLastPage());
	}

	@Test
	public void hubModeAndLeaderboardsAndALongPressOverlay() throws Exception {
		GameDriver run = new GameDriver();
		run.key(Keys.ENTER);
		SongSourceScreen hub = run.waitFor(SongSourceScreen.class);

		// the mat icon switches to dance-mat controls and tells so in a dialog
		run.click(GameDriver.<Actor>field(hub, "matIcon"));
		assertTrue(run.game.getEngine().isDanceMatEnabled());
		// ENTER closes the dialog that reports the switch to dance-mat controls.
		run.key(Keys.ENTER);

		// leaderboards: the game services (stand-in) are never signed in, so nothing opens
		ShadowActivity shadow = Shadows.shadowOf(run.activity);
		while (shadow.getNextStartedActivityForResult() != null);
		run.click(GameDriver.<Actor>field(hub, "leaderboardsIcon"));
		assertNull(shadow.getNextStartedActivityForResult());
		assertFalse(run.game.getScoreStore().isSignedIn());
		assertSame(hub, run.game.getScreen());

		// a world chart paired with a file: a long press offers to unpair it instead of playing it
		run.game.getPreferences().setChosenFile(Beatmap.WCM_UNDER_CONTROL, File.createTempFile("under", ".mp3").getPath());
		run.key(Keys.RIGHT);
		run.key(Keys.RIGHT);
		run.key(Keys.ENTER);
		SongSelectScreen list = run.waitFor(SongSelectScreen.class);
		// A 1700 ms press counts as a long press; the overlay it opens is the last actor added to
		// the stage, which peek returns.
		run.press(GameDriver.<List<Button>>field(list, "buttons").get(0), 1700);
		Dialog overlay = (Dialog) list.getStage().getActors().peek();
		// The overlay's first button unpairs the song, so the chosen path is cleared and the list
		// stays on screen.
		run.click(overlay.getButtonTable().getChildren().first());
		assertNull(run.game.getPreferences().getSongPath(Beatmap.WCM_UNDER_CONTROL));
		assertSame(list, run.game.getScreen());
	}
}
