/*
 * Drives the game under Robolectric with GameDriver key presses to check the song-pack list
 * reached from the world charts. openPacks walks from the first screen to the pack list, askFirst
 * opens the first entry's dialog and openFirst answers it with ENTER, and each test builds on that
 * path. The tests check which Android service or activity an answered entry starts, that only one
 * dialog appears however fast ENTER repeats, and that backing out or touching No leaves nothing
 * started.
 */
package app.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;

import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.scenes.scene2d.ui.Image;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.songlist.entry.InfoLinkEntry;
import menu.SongPacksButton;
import sk.lanbetor.beatmania.screens.elements.DialogExt;

@RunWith(RobolectricTestRunner.class)
public class SongPacksTest {

	/** Selects the list's first entry, opens it and says yes in its dialog. */
	static void openFirst(GameDriver run, SongSelectScreen list) {
		// The dialog must already be on the stage before the confirming ENTER, so askFirst waits
		// for it first.
		askFirst(run, list);
		run.key(Keys.ENTER);
	}

	/** Song hub, world charts, its last entry "Why buy?": the song packs. */
	static SongSelectScreen openPacks(GameDriver run) {
		// ENTER leaves the first screen for the hub, two RIGHTs reach the hub's third page, and
		// ENTER opens that page's list.
		run.key(Keys.ENTER);
		run.waitFor(SongSourceScreen.class);
		run.key(Keys.RIGHT);
		run.key(Keys.RIGHT);
		run.key(Keys.ENTER);
		SongSelectScreen charts = run.waitFor(SongSelectScreen.class);
		// ENTER selects the first entry, UP moves the selection to the last entry, and ENTER opens
		// it.
		run.key(Keys.ENTER);
		run.key(Keys.UP);
		run.key(Keys.ENTER);
		// The old charts list is also a SongSelectScreen, so waitFor alone would return it at
		// once; this waits until it has been replaced.
		run.until(() -> run.game.getScreen() != charts);
		return run.waitFor(SongSelectScreen.class);
	}

	/** Selects the list's first entry and opens its dialog. */
	static DialogExt askFirst(GameDriver run, SongSelectScreen list) {
		// The first ENTER selects the entry and the second opens it.
		run.key(Keys.ENTER);
		run.key(Keys.ENTER);
		// The dialog shows on a later frame, so this polls until getDialog is no longer null.
		run.until(() -> list.getDialog() != null);
		return list.getDialog();
	}

	@Test
	public void aPackEntryStartsItsDownloadAndALinkEntryOpensItsPage() {
		GameDriver run = new GameDriver();
		openFirst(run, openPacks(run));
		// A pack entry starts a service rather than an activity, so the application's shadow is
		// asked and not the activity's.
		Intent download = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals("sk.lanbetor.bm.DownloadIntentServiceIAP", download.getComponent().getClassName());
		assertEquals("http://east.stepmania-online.com/StepMix%201%20Winners.zip", download.getStringExtra("URL"));

		// the pack list holds link entries instead when the host is offline
		SongPacksButton links = new SongPacksButton(run.game, null);
		// Swapping the first song for an InfoLinkEntry lets the same openFirst path reach a link
		// entry.
		links.getSongs().set(0, new InfoLinkEntry(run.game, "StepMix", "https://search.stepmaniaonline.net/packs/StepMix", "linkButton", Color.WHITE, null, "A page"));
		SongSelectScreen list = (SongSelectScreen) links.createScreen(run.game, run.game.getSongSourceScreen());
		run.show(list);
		// Earlier started activities are cleared so the next one read is the one this entry
		// starts.
		shadowOf(run.activity).clearNextStartedActivities();
		openFirst(run, list);
		Intent page = shadowOf(run.activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, page.getAction());
		assertEquals("https://search.stepmaniaonline.net/packs/StepMix", page.getDataString());
	}

	@Test
	public void quickEntersDuringTheFadeAskOnceAndAListWithNothingToChooseTakesKeys() {
		GameDriver run = new GameDriver();
		SongSelectScreen list = openPacks(run);
		// This ENTER selects the first entry; the raw presses below then act on it.
		run.key(Keys.ENTER);
		// while the list fades out: ENTER opens the entry (on a touch device that drops the
		// selection), the next selects it again and the third opens it again
		for (int i = 0; i < 3; i++) {
			// Raw down and up events go straight to the activity with 100 frames between repeats,
			// so all three land while the list is still fading.
			run.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
			run.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
			run.frames(100);
		}
		// The long wait lets the fade end and any second dialog appear before dialogs are counted.
		run.frames(1500);
		int asked = 0;
		// Every Dialog on the list's stage is counted, so opening the entry twice would give 2.
		for (Actor actor : list.getStage().getActors()) if (actor instanceof Dialog) asked++;
		assertEquals(1, asked);

		SongPacksButton none = new SongPacksButton(run.game, null);
		// With an empty song list, UP and ENTER have nothing to act on; the check is that BACK is
		// still taken and the hub comes back.
		none.getSongs().clear();
		run.show(none.createScreen(run.game, run.game.getSongSourceScreen()));
		run.key(Keys.UP);
		run.key(Keys.ENTER);
		run.key(Keys.BACK);
		run.waitFor(SongSourceScreen.class);
	}

	@Test
	public void backOnAPackQuestionShowsTheListAgain() {
		GameDriver run = new GameDriver();
		SongSelectScreen list = openPacks(run);
		askFirst(run, list);
		run.key(Keys.BACK);
		run.frames(1500);
		// A white background and a first button at full alpha show that the list has faded back in
		// after the dialog closed.
		assertEquals(Color.WHITE, GameDriver.<Image>field(list, "background").getColor());
		assertEquals(1, GameDriver.<List<Button>>field(list, "buttons").get(0).getColor().a, 0);
	}

	@Test
	public void enterAfterATouchedNoStartsNothing() {
		GameDriver run = new GameDriver();
		// a pack's download question
		run.click(askFirst(run, openPacks(run)).getButtonTable().getChildren().get(1));
		run.key(Keys.ENTER);
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());

		// the hub's trial dialog (the billing stand-in answers unpaid) on "Select files"
		run.show(run.game.getSongSourceScreen());
		// LEFT moves the hub to "Select files" and ENTER opens its trial dialog, which is read
		// from the hub's openDialog field.
		run.key(Keys.LEFT);
		run.key(Keys.ENTER);
		DialogExt trial = GameDriver.field(run.game.getScreen(), "openDialog");
		run.click(trial.getButtonTable().getChildren().get(1));
		shadowOf(run.activity).clearNextStartedActivities();
		run.key(Keys.ENTER);
		assertNull(shadowOf(run.activity).getNextStartedActivity());
	}
}
