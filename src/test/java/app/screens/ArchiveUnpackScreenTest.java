/*
 * Builds a small zip archive in external storage with one entry under Songs/Pack and one whose
 * path starts with "../", runs ArchiveUnpackScreen on it, and checks that the first entry is
 * written with its bytes intact while the second never appears at the storage root.
 */
package app.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;

import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ArchiveUnpackScreenTest {

	@Test
	public void packGoesIntoTheSongsFolderAndAPathLeavingItIsRefused() throws IOException {
		GameDriver run = new GameDriver();
		FileHandle pack = Gdx.files.external("pack.smzip");
		try (ZipOutputStream out = new ZipOutputStream(pack.write(false))) {
			out.putNextEntry(new ZipEntry("Songs/Pack/a.sm"));
			out.write("#TITLE:A;".getBytes("UTF-8"));
			out.putNextEntry(new ZipEntry("../b.sm"));
			out.write("#TITLE:B;".getBytes("UTF-8"));
		}

		run.show(new ArchiveUnpackScreen(run.game, run.game.getSongSourceScreen(), pack));
		// The file list follows the unpack screen, so both entries have been handled before the
		// checks run.
		run.waitFor(FileSelectScreen.class);

		assertEquals("#TITLE:A;", Gdx.files.external("Songs/Pack/a.sm").readString());
		assertFalse(Gdx.files.external("b.sm").exists());
	}
}
