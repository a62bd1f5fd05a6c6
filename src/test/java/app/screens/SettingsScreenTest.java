/*
 * Checks two settings toggles end to end by finding their check boxes through the skin styles they
 * are drawn with and clicking them. The vibrate toggle is watched through Robolectric's vibrator
 * shadow, and the sounds toggle through the shadow of the SoundPool held by libGDX's audio object.
 */
package app.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.SoundPool;
import android.os.Vibrator;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.CheckBox;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class SettingsScreenTest {

	/** The settings screen's toggle drawn in the skin's check box style of that name. */
	private static CheckBox box(Group group, CheckBox.CheckBoxStyle style) {
		// Searches depth-first through nested groups. A match needs the very style object the skin
		// holds under that name, and null means no box in the tree uses it.
		for (Actor actor : group.getChildren()) {
			CheckBox found = actor instanceof CheckBox && ((CheckBox) actor).getStyle() == style ? (CheckBox) actor
					: actor instanceof Group ? box((Group) actor, style) : null;
			if (found != null) return found;
		}
		return null;
	}

	private static SettingsScreen openSettings(GameDriver run) {
		// Reads settingsButton off the current screen, so the game must be on a screen whose own
		// class declares that field, such as the main menu.
		run.click(GameDriver.<Actor>field(run.game.getScreen(), "settingsButton"));
		return run.waitFor(SettingsScreen.class);
	}

	@Test
	public void checkingVibrateOnVibratesAndOffDoesNot() {
		GameDriver run = new GameDriver();
		SettingsScreen settings = openSettings(run);
		CheckBox vibrate = box(settings.getStage().getRoot(), settings.getSkin().get("vibrate", CheckBox.CheckBoxStyle.class));
		Vibrator vibrator = RuntimeEnvironment.getApplication().getSystemService(Vibrator.class);

		// Vibration is on at first: the first click checks it off.
		run.click(vibrate);
		// The shadow keeps the length of the last vibration, so 0 means that turning the toggle
		// off did not vibrate.
		assertEquals(0, shadowOf(vibrator).getMilliseconds());
		run.click(vibrate);
		assertTrue(shadowOf(vibrator).getMilliseconds() > 0);
	}

	@Test
	public void afterSoundsOffTheInterfaceSoundsStaySilent() {
		GameDriver run = new GameDriver();
		SettingsScreen settings = openSettings(run);
		run.click(box(settings.getStage().getRoot(), settings.getSkin().get("sounds", CheckBox.CheckBoxStyle.class)));
		run.key(Keys.BACK);
		run.waitFor(MainMenuScreen.class);

		// libGDX plays every sound on one SoundPool; Robolectric's shadow lists what was played.
		ShadowSoundPool sounds = shadowOf(ReflectionHelpers.<SoundPool>getField(Gdx.audio, "soundPool"));
		// Clears what earlier clicks played, so only the next opening of the settings is counted.
		sounds.clearPlayed();
		// The menu's gear clicks through the audio manager.
		openSettings(run);
		assertEquals(0, ReflectionHelpers.<List<?>>getField(sounds, "playedSounds").size());
	}
}
