/*
 * Checks main menu navigation. Enter opens the song source hub and BACK returns, and the settings
 * button opens the settings screen. Declining the rating prompt shown at launch leaves the menu
 * ready for Enter.
 */
package app.screens;

import android.content.Context;

import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainMenuScreenTest {

	@Test
	public void confirmOpensTheSongHubAndTheGearTheSettings() {
		GameDriver run = new GameDriver();
		run.key(Keys.ENTER);
		run.waitFor(SongSourceScreen.class);

		run.key(Keys.BACK);
		MainMenuScreen menu = run.waitFor(MainMenuScreen.class);
		run.click(GameDriver.<Actor>field(menu, "settingsButton"));
		run.waitFor(SettingsScreen.class);
	}

	@Test
	public void noTouchedOnTheRatePromptThenEnterStartsPlay() {
		// a player back for the fourth time, on this version: the menu asks for a rating
		RuntimeEnvironment.getApplication().getSharedPreferences("BeatManiac", Context.MODE_PRIVATE).edit()
				.putInt("launchCount", 3).putInt("savedVersion", 160).commit();
		GameDriver run = new GameDriver();
		MainMenuScreen menu = (MainMenuScreen) run.game.getScreen();
		// The dialog's second button turns the prompt down.
		run.click(GameDriver.<Dialog>field(menu, "openDialog").getButtonTable().getChildren().get(1));

		run.key(Keys.ENTER);
		run.waitFor(SongSourceScreen.class);
	}
}
