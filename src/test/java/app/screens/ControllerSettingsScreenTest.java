package app.screens;

import static org.junit.Assert.assertEquals;

import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.scenes.scene2d.Actor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.assets.Input2;

@RunWith(RobolectricTestRunner.class)
public class ControllerSettingsScreenTest {

	@Test
	public void aKeyIsRebound() {
		GameDriver run = new GameDriver();
		ControllerSettingsScreen controls = new ControllerSettingsScreen(run.game, run.game.getSongLibrary());
		run.show(controls);

		run.click(GameDriver.<Actor>field(controls, "p1LeftButton"));
		run.key(Keys.A);

		assertEquals(Input2.GameKey.P1_LEFT, run.game.getEngine().findGameKey(Keys.A, true));
	}
}
