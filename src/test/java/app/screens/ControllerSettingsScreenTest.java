/*
 * Exercises key binding and the game's pad listener. One test clicks a P1 binding button and
 * presses a key to rebind it, then turns down the reset dialog and checks that the binding holds.
 * The other feeds axis and button events from a proxy pad to the listener the game registered
 * first, and records the actions that a bare BaseScreen receives.
 */
package app.screens;

import static org.junit.Assert.assertEquals;

import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.controllers.Controller;
import com.badlogic.gdx.controllers.ControllerListener;
import com.badlogic.gdx.controllers.Controllers;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.assets.SettingsEngine;

@RunWith(RobolectricTestRunner.class)
public class ControllerSettingsScreenTest {

	@Test
	public void aKeyIsReboundAndNoTouchedOnResetThenEnterKeepsIt() {
		GameDriver run = new GameDriver();
		ControllerSettingsScreen controls = new ControllerSettingsScreen(run.game, run.game.getMainMenu());
		run.show(controls);

		// Clicking the binding button makes the next key press, A, the new P1 left key.
		run.click(GameDriver.<Actor>field(controls, "p1LeftButton"));
		run.key(Keys.A);

		assertEquals(SettingsEngine.GameKey.P1_LEFT, run.game.getEngine().findGameKey(Keys.A, true));

		// the reset button, at the foot of the list, scrolled into view
		Actor reset = GameDriver.field(controls, "resetControlsButton");
		controls.scrollPane.scrollTo(reset.getX(), reset.getY(), reset.getWidth(), reset.getHeight());
		// Half a second of frames lets the scroll settle, so the click lands where the button is
		// now drawn.
		run.frames(500);
		run.click(reset);
		// The dialog's second button is the one that declines the reset.
		run.click(GameDriver.<Dialog>field(controls, "resetDialog").getButtonTable().getChildren().get(1));
		run.key(Keys.ENTER);

		assertEquals(SettingsEngine.GameKey.P1_LEFT, run.game.getEngine().findGameKey(Keys.A, true));
	}

	@Test
	public void aPadsAxisAndAQuickButtonTapEachGiveOnePressAndItsRelease() {
		GameDriver run = new GameDriver();
		List<String> seen = new ArrayList<>();
		run.show(new BaseScreen(run.game, null) {
			@Override
			public boolean handleAction(SettingsEngine.InputAction action) {
				return seen.add(action.name());
			}

			@Override
			public boolean handleActionRelease(SettingsEngine.InputAction action) {
				return seen.add("release " + action.name());
			}
		});
		// A pad with identity equality and a fixed hash of 1, so repeated events count as one
		// device; every other method answers "pad".
		Controller pad = (Controller) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {Controller.class},
				(proxy, method, args) -> method.getName().equals("equals") ? proxy == args[0] : method.getName().equals("hashCode") ? 1 : "pad");
		ControllerListener game = Controllers.getListeners().get(0);

		// P1 down's default axis: pushed, pushed further, let go
		game.axisMoved(pad, 1, 1f);
		// Moving further while still pushed adds no second DOWN, and returning to 0 sends the
		// release.
		game.axisMoved(pad, 1, 0.9f);
		game.axisMoved(pad, 1, 0f);
		// the X help button (L1), let go at once
		game.buttonDown(pad, Keys.BUTTON_L1);
		game.buttonUp(pad, Keys.BUTTON_L1);

		assertEquals(List.of("DOWN", "release DOWN", "X_HELP", "release X_HELP"), seen);
	}
}
