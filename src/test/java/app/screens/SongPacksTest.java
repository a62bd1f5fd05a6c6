package app.screens;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.songlist.entry.InfoLinkEntry;
import menu.SongPacksButton;

@RunWith(RobolectricTestRunner.class)
public class SongPacksTest {

	/** Selects the list's first entry, opens it and says yes in its dialog. */
	static void openFirst(GameDriver run, SongSelectScreen list) {
		run.key(Keys.ENTER);
		run.key(Keys.ENTER);
		run.until(() -> list.getDialog() != null);
		run.key(Keys.ENTER);
	}

	@Test
	public void aPackEntryStartsItsDownloadAndALinkEntryOpensItsPage() {
		GameDriver run = new GameDriver();
		// song hub, world charts, its last entry "Why buy?": the song packs
		run.key(Keys.ENTER);
		run.waitFor(SongSelectScreen2.class);
		run.key(Keys.RIGHT);
		run.key(Keys.RIGHT);
		run.key(Keys.ENTER);
		SongSelectScreen charts = run.waitFor(SongSelectScreen.class);
		run.key(Keys.ENTER);
		run.key(Keys.UP);
		run.key(Keys.ENTER);
		run.until(() -> run.game.getScreen() != charts);
		openFirst(run, run.waitFor(SongSelectScreen.class));
		Intent download = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals("sk.lanbetor.bm.DownloadIntentServiceIAP", download.getComponent().getClassName());
		assertEquals("http://east.stepmania-online.com/StepMix%201%20Winners.zip", download.getStringExtra("URL"));

		// the pack list holds link entries instead when the host is offline
		SongPacksButton links = new SongPacksButton(run.game, null);
		links.getSongs().set(0, new InfoLinkEntry(run.game, "StepMix", "https://search.stepmaniaonline.net/packs/StepMix", "linkButton", Color.WHITE, null, "A page"));
		SongSelectScreen list = (SongSelectScreen) links.createScreen(run.game, run.game.getSessionData());
		run.show(list);
		shadowOf(run.activity).clearNextStartedActivities();
		openFirst(run, list);
		Intent page = shadowOf(run.activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, page.getAction());
		assertEquals("https://search.stepmaniaonline.net/packs/StepMix", page.getDataString());
	}
}
