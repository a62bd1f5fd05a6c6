package app.screens;

import static org.junit.Assert.assertEquals;

import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.assets.Input2;

@RunWith(RobolectricTestRunner.class)
public class ControllerSettingsScreenTest {

	@Test
	public void aKeyIsReboundAndNoTouchedOnResetThenEnterKeepsIt() {
		GameDriver run = new GameDriver();
		ControllerSettingsScreen controls = new ControllerSettingsScreen(run.game, run.game.getSongLibrary());
		run.show(controls);

		run.click(GameDriver.<Actor>field(controls, "p1LeftButton"));
		run.key(Keys.A);

		assertEquals(Input2.GameKey.P1_LEFT, run.game.getEngine().findGameKey(Keys.A, true));

		// the reset button, at the foot of the list, scrolled into view
		Actor reset = GameDriver.field(controls, "resetControlsButton");
		controls.scrollPane.scrollTo(reset.getX(), reset.getY(), reset.getWidth(), reset.getHeight());
		run.frames(500);
		run.click(reset);
		run.click(GameDriver.<Dialog>field(controls, "resetDialog").getButtonTable().getChildren().get(1));
		run.key(Keys.ENTER);

		assertEquals(Input2.GameKey.P1_LEFT, run.game.getEngine().findGameKey(Keys.A, true));
	}
}
