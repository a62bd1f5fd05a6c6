/*
 * Opens the options screen with Y from the main menu and checks three things. A toggled row must
 * be stored, moving to a row near the top must leave the scroll at 0, and disposing the screen's
 * stage must free every shader program it created.
 */
package app.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.assets.SettingsEngine;

@RunWith(RobolectricTestRunner.class)
public class OptionsScreenTest {

	@Test
	public void aChangedSettingIsReadBack() {
		GameDriver run = new GameDriver();
		run.key(Keys.Y);
		run.waitFor(OptionsScreen.class);

		// rows: remove ads, MP3 delay and picker, Ogg delay and picker, sync, timing info
		run.key(Keys.RIGHT);
		run.key(Keys.DOWN);
		run.key(Keys.ENTER);

		// A separate SettingsEngine instance reads the value, so it must have been stored, not
		// only held by the screen.
		assertTrue(new SettingsEngine().isTimingInfo());
	}

	@Test
	public void theMp3DelayRowInItsInnerTableIsScrolledToInPlace() {
		GameDriver run = new GameDriver();
		run.key(Keys.Y);
		OptionsScreen options = run.waitFor(OptionsScreen.class);
		// the first key selects the top row, the next the MP3 delay row just below it
		run.key(Keys.DOWN);
		run.key(Keys.DOWN);
		assertEquals(0, GameDriver.<ScrollPane>field(options, "scrollPane").getScrollY(), 0);
	}

	@Test
	public void theTapboxesReleaseTheirRenderersWithTheScreensStage() {
		GameDriver run = new GameDriver();
		// The count before the screen opens; after disposal it must be back to this number.
		int shaders = ShaderProgram.getNumManagedShaderPrograms();
		run.key(Keys.Y);
		OptionsScreen options = run.waitFor(OptionsScreen.class);
		options.getStage().dispose();
		assertEquals(shaders, ShaderProgram.getNumManagedShaderPrograms());
	}
}
