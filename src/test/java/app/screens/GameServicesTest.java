package app.screens;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import com.badlogic.gdx.Input.Keys;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GameServicesTest {

	@Test
	public void neverSignedInTheHubOpensNoBoards() {
		GameDriver run = new GameDriver();
		run.key(Keys.ENTER);
		SongSelectScreen2 hub = run.waitFor(SongSelectScreen2.class);
		while (shadowOf(run.activity).getNextStartedActivity() != null); // the start's permission request

		run.key(Keys.UP); // leaderboards
		run.key(Keys.DOWN); // achievements

		assertFalse(run.game.getRouter().isSignedIn());
		assertNull(shadowOf(run.activity).getNextStartedActivity());
		assertSame(hub, run.game.getScreen());
	}
}
