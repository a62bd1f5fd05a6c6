/*
 * Checks the chart file browser on real folders in external storage. One test lists a loose chart
 * next to a zip holding the same chart and opens the loose one in the preview. It then returns and
 * opens the zip, which unpacks it. The other test shows an empty folder, waits for the difficulty
 * panel to reach full opacity, and checks that keys there still reach BACK.
 */
package app.screens;

import static org.junit.Assert.assertEquals;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.scenes.scene2d.ui.Table;

import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FileSelectScreenTest {
	static final String CHART = "#TITLE:Zeta;\n#ARTIST:Tester;\n#BPMS:0.000=120.000;\n#NOTES:\n     dance-single:\n     Tester:\n"
			+ "     Medium:\n     3:\n     0,0,0,0,0:\n1000\n0100\n0010\n0001\n;\n";

	/**
	 * Writes a zip with a single entry, replacing any file already at that path.
	 */
	static void zip(FileHandle file, String entry, String text) throws IOException {
		try (ZipOutputStream out = new ZipOutputStream(file.write(false))) {
			out.putNextEntry(new ZipEntry(entry));
			out.write(text.getBytes("UTF-8"));
		}
	}

	@Test
	public void listsAChartAndAPackAndOpensEach() throws IOException {
		GameDriver run = new GameDriver();
		FileHandle folder = Gdx.files.external("Songs/Mine");
		folder.child("zeta.sm").writeString(CHART, false);
		zip(folder.child("pack.zip"), "Pack/a.sm", CHART);
		FileSelectScreen files = new FileSelectScreen(run.game, run.game.getSongSourceScreen(), folder, true, true);
		run.show(files);
		// Two charts: the loose one and the one inside the zip.
		assertEquals(2, files.getCharts().size());

		// "..", "[Parent folder]", then the entries by name: the pack, the chart
		for (int i = 0; i < 4; i++) run.key(Keys.DOWN);
		run.key(Keys.ENTER);
		run.waitFor(SongPreviewScreen.class);

		run.key(Keys.BACK);
		run.waitFor(FileSelectScreen.class);
		run.key(Keys.UP);
		run.key(Keys.ENTER);
		// The zip's entry path Pack/a.sm is unpacked under Songs, not under the Mine folder it was
		// browsed from.
		run.until(() -> Gdx.files.external("Songs/Pack/a.sm").exists());
		run.waitFor(FileSelectScreen.class);
	}

	@Test
	public void anEmptyFolderWithoutParentButtonsTakesKeysAndShowsTheModePanel() {
		GameDriver run = new GameDriver();
		FileHandle folder = Gdx.files.external("Songs/Empty");
		folder.mkdirs();
		FileSelectScreen files = new FileSelectScreen(run.game, run.game.getSongSourceScreen(), folder, true, false);
		run.show(files);
		run.frames(500);
		assertEquals(1, GameDriver.<Table>field(files, "difficultyPanel").getColor().a, 0);

		run.key(Keys.DOWN);
		run.key(Keys.ENTER);
		run.key(Keys.BACK);
		run.waitFor(SongSourceScreen.class);
	}
}
