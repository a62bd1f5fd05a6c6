/*
 * Picks the screen to open for a chart file given from outside the song list. A missing file, or
 * storage that can't be reached, shows a message or goes straight to the main menu. A .sm or .dwi
 * file is parsed as one song and opens a song preview over a file selector at the chart's folder,
 * or just that selector when the chart has no courses. A .smzip or .zip is opened through a zip
 * entry, and a failure there shows a dialog and returns the main menu.
 */
package app.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;

import app.assets.BeatManiacGame;
import app.chart2.ArrowMode;
import app.songlist.entry.CustomSong;
import app.songlist.entry.DwiQueuedSong;
import app.songlist.entry.DwiSong;
import app.songlist.entry.SongEntry;
import app.songlist.entry.StepFileEntry;
import app.songlist.entry.ZipFileEntry;

public class ChartFileScreen extends LoadingScreen {
	
	private FileHandle file;

	public ChartFileScreen(BeatManiacGame game, FileHandle file) {
		super(game);
		this.file = file;
	}

	@Override
	protected BaseScreen createGameScreen() {
		// The parent's result is discarded; only its side effects are kept before the file checks
		// run.
		super.createGameScreen();
		if (file == null) {
			getGame().getPlatform().showMessage("Unable to find file!", true);
			return getGame().getMainMenu();
		} else if (!file.exists()) {
			getGame().getPlatform().showMessage("Can't find file " + file, true);
			return getGame().getMainMenu();
		}
		
		// When storage isn't accessible, the main menu is returned even for an existing file.
		if (getGame().getPlatform().isStorageAccessible() && file.exists()) {
			// The preview gets a file selector at the chart's folder as its parent. A chart with
			// no courses opens that file selector.
			if ("sm".equalsIgnoreCase(file.extension())) {
				FileSelectScreen fs = new FileSelectScreen(getGame(), getGame().getSongSourceScreen());
				fs.loadDirectory(file.parent());
				// The chart is parsed with a fixed single 4-lane arrow mode just to learn whether
				// it has courses.
				StepFileEntry cs = new CustomSong(getGame(), file, false, ArrowMode.SINGLE_4L);
				if (cs.getCourses().size() > 0) {
					return new SongPreviewScreen(getGame(), fs, new SongEntry[] {cs}, 0);
				}
				return fs;
			}
			if (file.extension().equalsIgnoreCase("dwi")) {
				FileSelectScreen fs = new FileSelectScreen(getGame(), getGame().getSongSourceScreen());
				fs.loadDirectory(file.parent());
				DwiSong cs = new DwiQueuedSong(getGame(), file, false, ArrowMode.SINGLE_4L);
				if (cs.getCourses().size() > 0) {
					return new SongPreviewScreen(getGame(), fs, new SongEntry[] {cs}, 0);
				}
				return fs;
			} else if (file.extension().equalsIgnoreCase("smzip") || file.extension().equalsIgnoreCase("zip")){
				try {
					// On success the entry is opened against the song source screen and this
					// screen's stage, and null is returned instead of a screen.
					new ZipFileEntry(getGame(), file).open(getGame().getSongSourceScreen(), getStage(), false);
					return null;
				} catch (Exception e) {
					Gdx.app.log("BeatManiac", "Unable to read smzip file!\n" + e.toString());
					Dialog dialog = new Dialog("Unable to read smzip file!", getGame().getPlatformHelper().getSkin()) {};
						dialog.button("OK", true).key(Keys.ENTER, true).key(Keys.ESCAPE, false);
						dialog.show(getStage());
					return getGame().getMainMenu();
				}
			}
			// Other extensions land on file selection.
			return new FileSelectScreen(getGame(), getGame().getSongSourceScreen());
		} else {
			return getGame().getMainMenu();
		}
	}
}
