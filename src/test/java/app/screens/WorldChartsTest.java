/*
 * Walks a world-charts song that has no paired music through the not-found screen into a search of
 * the phone, picks the media-store candidate, and checks that the chosen path is saved and the
 * song plays. The media-store row and the WAV file at the path that row reports must both exist
 * before the search, since the candidate list comes from the store and playback reads the file.
 */
package app.screens;

import static org.junit.Assert.assertEquals;

import android.content.ContentValues;
import android.provider.MediaStore;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.scenes.scene2d.ui.Table;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.level.Beatmap;

@RunWith(RobolectricTestRunner.class)
public class WorldChartsTest {

	@Test
	public void anUnpairedSongIsPairedWithAWavOnThePhoneAndPlays() {
		GameDriver run = new GameDriver();
		// the phone's media store holds a WAV song tagged with its title and artist; it is on the storage at the path the store gives
		ContentValues row = new ContentValues();
		row.put(MediaStore.Audio.Media.DISPLAY_NAME, "Under Control.wav");
		row.put(MediaStore.Audio.Media.TITLE, "Under Control");
		row.put(MediaStore.Audio.Media.ARTIST, "Calvin Harris");
		row.put(MediaStore.Audio.Media.MIME_TYPE, "audio/x-wav");
		row.put(MediaStore.Audio.Media.IS_MUSIC, 1);
		run.activity.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, row);
		// The path is taken from findFileCandidates rather than built by hand, so the file is
		// written exactly where the candidate points.
		String path = run.game.getPreferences().findFileCandidates("Under Control").get(0).getText();
		// A minimal PCM WAV with a 44-byte header: mono, 8000 Hz, 16-bit, so the byte rate is 8000
		// × 1 × 2 = 16000 and the block align is 2; 48000 data bytes are 24000 samples, 3 seconds,
		// and the RIFF size is 36 + 48000.
		ByteBuffer wav = ByteBuffer.allocate(44 + 48000).order(ByteOrder.LITTLE_ENDIAN);
		wav.put("RIFF".getBytes()).putInt(36 + 48000).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 1)
				.putInt(8000).putInt(16000).putShort((short) 2).putShort((short) 16).put("data".getBytes()).putInt(48000);
		// The false flag overwrites any file already at the path instead of appending to it.
		Gdx.files.absolute(path).writeBytes(wav.array(), false);

		// song hub, its third page (world charts), the first song
		run.key(Keys.ENTER);
		run.waitFor(SongSourceScreen.class);
		run.key(Keys.RIGHT);
		run.key(Keys.RIGHT);
		run.key(Keys.ENTER);
		run.waitFor(SongSelectScreen.class);
		// The first ENTER selects the first song and the second opens it; with no file paired this
		// leads to SongNotFoundScreen.
		run.key(Keys.ENTER);
		run.key(Keys.ENTER);
		SongNotFoundScreen notFound = run.waitFor(SongNotFoundScreen.class);
		run.key(Keys.ENTER); // the notice for players who have not bought the game
		Table buttons = GameDriver.field(notFound, "buttonTable");
		run.click(buttons.getChildren().get(1)); // find in my phone
		MusicFileSelectScreen files = run.waitFor(MusicFileSelectScreen.class);
		// Clicking the first candidate pairs it with the song and starts gameplay.
		run.click(GameDriver.<Table>field(files, "candidateList").getChildren().get(0));

		GameplayScreen play = run.waitFor(GameplayScreen.class);
		assertEquals(path, run.game.getPreferences().getSongPath(Beatmap.WCM_UNDER_CONTROL));
		run.until(() -> play.getController().getSong().getMusic().isPlaying());
	}
}
