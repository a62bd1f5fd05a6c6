/*
 * Walks from the controller settings menu into the controller test screen and checks that a
 * keyboard press shows up in its message log. It then checks that backing out returns to the
 * settings and leaves the game's own pad listener as the only one registered with Controllers.
 */
package app.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.controllers.Controllers;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ControllerLogScreenTest {

	@Test
	public void aPressedKeyIsLoggedAndBackLeaves() {
		GameDriver run = new GameDriver();
		run.show(new ControllerSettingsScreen(run.game, run.game.getMainMenu()));
		// the first row is selected; up wraps to the last, "Controller Test"
		run.key(Keys.UP);
		run.key(Keys.ENTER);
		ControllerLogScreen log = run.waitFor(ControllerLogScreen.class);

		run.key(Keys.A);
		assertTrue(log.messages.contains("#KEYBOARD: keyDown(A)"));

		run.key(Keys.BACK);
		run.waitFor(ControllerSettingsScreen.class);
		// only the game's own pad listener is left
		assertEquals(1, Controllers.getListeners().size);
	}
}
