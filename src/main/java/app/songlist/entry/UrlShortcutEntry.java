/*
 * A song-list entry for an internet-shortcut file, named after the file without its extension.
 * Opening it reads the file as UTF-8, looks for "url=" lines that follow an "[InternetShortcut]"
 * header, and opens the last URL it found with Gdx.net.openURI. Every failure, including a file
 * with no URL, is logged instead of being thrown.
 */
package app.songlist.entry;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Button;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.ArrayList;

import app.assets.BeatManiacGame;
import app.screens.BaseScreen;
import app.chart2.ArrowMode;
import app.chart2.Song;
import app.chart.ChartEntry;
import app.chart.ChartMode;
import app.level.Beatmap;

public class UrlShortcutEntry extends SongEntry {
	String url;
	FileHandle file;
	
	public UrlShortcutEntry(BeatManiacGame app, FileHandle file) {
		super(app, Beatmap.CUSTOM_LEVEL, null, ArrowMode.SINGLE_4L);
		
		String name = file.name();
		// The file name must contain a dot; for example, "Site.url" gives "Site". Without a dot,
		// lastIndexOf returns -1 and substring throws.
		this.name = name.substring(0, name.lastIndexOf("."));
		this.file = file;
	}

	@Override
	protected ChartMode getDefaultCourseType() {
		return null;
	}
	
	@Override
	public ArrayList<ChartEntry> getCourses() {
		// Returns null, because this entry has no charts.
		return null;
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
		return createImageButton(this.getName(), "linkButton", wMax);
	}
	
	@Override
	public void open(BaseScreen backScreen, Stage stage, boolean showPreview) {
		// reads the URL from an [InternetShortcut] file and opens it
		try (InputStream is = file.read();
			BufferedReader br = new BufferedReader(new InputStreamReader(is, Charset.forName("UTF-8")))) {
	        String str;
	        // Once the header has been seen, this stays true for the rest of the file.
	        boolean urlShortcut = false;
	        boolean foundUrl = false;
	        while ((str = br.readLine()) != null) {
	        	if (str.toLowerCase().startsWith("[internetshortcut]")) {
	                urlShortcut = true;
	        	} else {
		        	// Both prefixes are matched ignoring case. A later "URL=" line overwrites an
		        	// earlier one, so the last line wins; substring(4) drops the "url=" prefix.
		        	if (urlShortcut && str.toLowerCase().startsWith("url=")) {
		        		this.url = str.substring(4);
		        		// Sets the entry's artist text to show the URL.
		        		this.artist = "link: " + url;
		        		foundUrl = true;
		        	}
	        	}
	        }
	        if (!foundUrl) {
	        	// A file with no URL ends here. The exception is caught below and only logged.
	        	throw new IOException("Url not found - invalid file format!");
	        }
			Gdx.net.openURI(url);
		} catch (Exception ex) {
			Gdx.app.log("BeatManiac", "Unable to open uri!\n" + ex.toString());
		}
	}
}
