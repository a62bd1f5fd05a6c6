/*
 * Checks the delay calibration screen. Taps a steady 50 ms after each beep must end up as a saved
 * MP3 delay near 0.05 s. UP must nudge the delay and BACK save it, and X must stop the beep music.
 */
package app.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;

import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.audio.Music;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.assets.SettingsEngine;

@RunWith(RobolectricTestRunner.class)
public class DelayCalibrationScreenTest {

	@Test
	public void tapsFiftyMsAfterTheBeepsSaveThatDelay() {
		GameDriver run = new GameDriver();
		// No MP3 delay saved yet: play opens the calibration first.
		RuntimeEnvironment.getApplication().getSharedPreferences("BeatManiac", Context.MODE_PRIVATE).edit().remove("delayMp3").commit();
		run.key(Keys.ENTER);
		DelayCalibrationScreen calibration = run.waitFor(DelayCalibrationScreen.class);
		run.until(() -> calibration.music.getMusic().isPlaying());

		// a beep each whole second of the music; a key is taken at the next frame (16 ms)
		Music beeps = calibration.music.getMusic();
		for (int tap = 0; tap < 7; tap++) {
			while ((int) (beeps.getPosition() * 1000) % 1000 / 16 != 50 / 16) run.frames(16);
			run.key(Keys.RIGHT);
		}
		run.key(Keys.ENTER);
		run.waitFor(SongSourceScreen.class);

		assertEquals(0.05f, new SettingsEngine().getDelay(false), 0.03f);
	}

	@Test
	public void upSetsTheDelayThatBackSavesAndHelpStopsTheBeeps() {
		GameDriver run = new GameDriver();
		DelayCalibrationScreen calibration = new DelayCalibrationScreen(run.game, run.game.getMainMenu(), false, false, true);
		run.show(calibration);
		run.until(() -> calibration.music.getMusic().isPlaying());
		for (int i = 0; i < 3; i++) run.key(Keys.UP);
		run.key(Keys.BACK);
		// GameDriver saved 0, so three UPs giving 0.03 means one hundredth of a second per press.
		assertEquals(0.03f, new SettingsEngine().getDelay(false), 0.001f);

		DelayCalibrationScreen help = new DelayCalibrationScreen(run.game, run.game.getMainMenu(), false, false, true);
		run.show(help);
		run.until(() -> help.music.getMusic().isPlaying());
		run.key(Keys.X);
		assertFalse(help.music.getMusic().isPlaying());
	}
}
