/*
 * A song-list entry for an archive file. Its name is the file name without the extension, and
 * opening it switches to an ArchiveUnpackScreen given the file and the screen to go back to.
 */
package app.songlist.entry;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Button;

import java.util.ArrayList;

import app.assets.BeatManiacGame;
import app.screens.ArchiveUnpackScreen;
import app.screens.BaseScreen;
import app.chart2.ArrowMode;
import app.chart2.Song;
import app.chart.ChartEntry;
import app.chart.ChartMode;
import app.level.Beatmap;

public class ZipFileEntry extends SongEntry {
	FileHandle file;
	
	public ZipFileEntry(BeatManiacGame app, FileHandle file) {
		super(app, Beatmap.CUSTOM_LEVEL, null, ArrowMode.SINGLE_4L);
		
		this.file = file;
		String name = file.name();
		// The file name must contain a dot; for example, "pack.zip" gives "pack". Without a dot,
		// substring is called with -1 and throws.
		this.name = name.substring(0, name.lastIndexOf("."));
	}
	
	@Override
	protected ChartMode getDefaultCourseType() {
		return null;
	}
	
	@Override
	public ArrayList<ChartEntry> getCourses() {
		// Returns an empty list rather than null.
		return new ArrayList<ChartEntry>();
	}
	
	@Override
	public ChartMode.Format getType() {
		return null;
	}

	@Override
	public Song createSong() {
		return null;
	}
	
	@Override
	public Button createButton(float wMax) {
		return createImageButton(this.getName(), "smZipButton", wMax);
	}
	
	@Override
	public void open(BaseScreen backScreen, Stage stage, boolean showPreview) {
		// The current screen is passed on so that the unpack screen can return to it.
		ArchiveUnpackScreen newScreen = new ArchiveUnpackScreen(app, backScreen, file);
		app.setScreen(newScreen);
	}
}
