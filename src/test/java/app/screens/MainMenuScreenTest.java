package app.screens;

import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.scenes.scene2d.Actor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainMenuScreenTest {

	@Test
	public void confirmOpensTheSongHubAndTheGearTheSettings() {
		GameDriver run = new GameDriver();
		run.key(Keys.ENTER);
		run.waitFor(SongSelectScreen2.class);

		run.key(Keys.BACK);
		MainMenuScreen menu = run.waitFor(MainMenuScreen.class);
		run.click(GameDriver.<Actor>field(menu, "settingsButton"));
		run.waitFor(SettingsScreen.class);
	}
}
