/*
 * Starts the app's main activity under Robolectric with fixed preferences and feeds it Android key
 * and touch events. After each event it advances the main looper's clock so the game renders
 * frames and runs its timers. Every wait goes through frames, so the test sets how much game time
 * passes, and until and waitFor poll the screen the game reports as current.
 */
package app.screens;

import android.content.Context;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;

import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import app.assets.BeatManiacGame;
import sk.lanbetor.bm.MainActivity;

/** Test helper: runs the game's activity and drives it with keys and touches, as on a phone. */
class GameDriver {
	final MainActivity activity;
	final BeatManiacGame game;

	/** Starts the game on a plain songs folder, with a saved MP3 delay, and waits for the main menu. */
	GameDriver() {
		Context app = RuntimeEnvironment.getApplication();
		// Written before the activity is built so the game reads them at start; the saved 0 MP3
		// delay keeps play from opening calibration first.
		app.getSharedPreferences("settings", Context.MODE_PRIVATE).edit().putBoolean("usesInternalStorage", true).commit();
		app.getSharedPreferences("BeatManiac", Context.MODE_PRIVATE).edit().putFloat("delayMp3", 0f).commit();
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		game = (BeatManiacGame) activity.getApplicationListener();
		waitFor(MainMenuScreen.class);
	}

	void frames(long ms) {
		ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
	}

	void until(BooleanSupplier done) {
		// At most 600 steps of 100 ms, about a minute of looper time, before giving up and naming
		// the screen then showing.
		for (int i = 0; i < 600 && !done.getAsBoolean(); i++) {
			frames(100);
		}
		if (!done.getAsBoolean()) throw new AssertionError("timed out on " + game.getScreen());
	}

	@SuppressWarnings("unchecked")
	<T> T waitFor(Class<T> screen) {
		until(() -> screen.isInstance(game.getScreen()));
		// The extra half second lets the new screen run its first frames before keys or clicks
		// reach it.
		frames(500);
		return (T) game.getScreen();
	}

	void show(BaseScreen screen) {
		game.setScreen(screen);
		frames(500);
	}

	void key(int keycode) {
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keycode));
		frames(100);
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keycode));
		frames(400);
	}

	void click(Actor actor) {
		press(actor, 100);
	}

	/** Holds a finger on the actor for the given time (frames also take real time). */
	void press(Actor actor, long ms) {
		// The actor's centre in screen coordinates, with y pointing down as Android touch events
		// expect.
		Vector2 at = actor.localToScreenCoordinates(new Vector2(actor.getWidth() / 2, actor.getHeight() / 2));
		long now = SystemClock.uptimeMillis();
		activity.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, at.x, at.y, 0));
		frames(ms);
		// The up event keeps the down time and is stamped ms later, matching the frames run in
		// between.
		activity.dispatchTouchEvent(MotionEvent.obtain(now, now + ms, MotionEvent.ACTION_UP, at.x, at.y, 0));
		frames(400);
	}

	/** A screen's own widget, to click it. */
	static <T> T field(Object screen, String name) {
		try {
			// Only fields declared by the object's own class are found, not inherited ones.
			Field f = screen.getClass().getDeclaredField(name);
			f.setAccessible(true);
			@SuppressWarnings("unchecked") T value = (T) f.get(screen);
			return value;
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}
}
