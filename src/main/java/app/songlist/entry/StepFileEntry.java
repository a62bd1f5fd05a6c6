/*
 * A song-list entry backed by a simfile on disk. Parsing the file through Simfile fills the title,
 * artist, display BPM and music name, and the parsed result stays in the level field. getCourses
 * turns the file's charts into a ChartEntry list sorted by difficulty order and caches it.
 * getMusicFile and getBanner search the simfile's folder for audio and images, and createSong
 * hands the file, settings, selected chart mode and scale to StepmaniaSong. Each loadLevel call
 * overwrites level, name and artist, so the title from the file replaces the name taken from the
 * file name.
 */
package app.songlist.entry;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.scenes.scene2d.ui.Button;

import java.io.InputStream;
import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import app.assets.BeatManiacGame;
import app.beatmap.FileSearch;
import app.chart2.ArrowMode;
import app.chart2.Song;
import app.simfile.Chart;
import app.simfile.Simfile;
import app.lane.StepmaniaSong;
import app.chart.ChartEntry;
import app.chart.ChartMode;
import app.level.Beatmap;

public class StepFileEntry extends SongEntry {
	protected FileHandle file;
	/**
	 * Holds the most recent parse result. It is null until a parse succeeds, and a failed parse
	 * leaves the earlier value in place.
	 */
	protected Simfile level;
	protected String musicName;
	/**
	 * Set only by getMusicFile, and only when the file it found exists.
	 */
	protected String musicPath = null;
	/**
	 * loadLevel only ever sets this to true, based on the music name. getMusicFile sets it either
	 * way, based on the extension of the file it actually found.
	 */
	private boolean ogg = false;
	/**
	 * The sorted chart list, built once by getCourses and then returned unchanged.
	 */
	ArrayList<ChartEntry> charts;
	/**
	 * Forwarded to StepmaniaSong in createSong and used nowhere else in this class.
	 */
	protected float scale = 1;
	
	public StepFileEntry(BeatManiacGame app, FileHandle file, ArrowMode arrowMode,  ChartMode defaultCourseType, Beatmap levelType) {
		this(app, file, arrowMode, defaultCourseType, levelType, 1f);
	}
	
	public StepFileEntry(BeatManiacGame app, FileHandle file, ArrowMode arrowMode,  ChartMode defaultCourseType, Beatmap levelType, float scale) {
		// Parsing happens inside this delegation, before scale is assigned, which is harmless
		// because parsing does not read scale.
		this(app, file, arrowMode, defaultCourseType, levelType, false);
		this.scale = scale;
	}
	
	public StepFileEntry(BeatManiacGame app, FileHandle file, ArrowMode arrowMode,  ChartMode defaultCourseType, Beatmap levelType, boolean loaded) {
		super(app, levelType, defaultCourseType, arrowMode);
		
		this.file = file;
		String name = file.name();
		this.name = name;
		if (this.name != null) {
			try {
				// Strips the extension together with its dot. For example, "song.sm" has length 7
				// and extension "sm", so 7 - 2 - 1 = 4 gives "song".
				if (this.name.length() > 0 && file.extension() != null && file.extension().length() > 0) {
					this.name = this.name.substring(0, this.name.length() - file.extension().length() - 1);
				}
			} catch (Exception ex) {
				// If stripping fails, the full file name is kept as the name.
				Gdx.app.log("BeatManiac", "Unable to remove extension from file [" + this.name + "]\n" + ex);
			}
		}
		
		if (!loaded) {
			// Passing loaded = true skips this parse, leaving level null until a later method
			// parses the file on demand.
			loadLevel(false, false, false);
		}
	}
	
	@Override
	public Button createButton(float wMax) {
		return createImageButton(this.getName(), "smFileButton", wMax);
	}
	
	/**
	 * Same steps as loadLevel, except that allowEarlyStop is passed to Simfile; loadLevel always
	 * passes false for it.
	 */
	protected Simfile loadLevelWithOptions(boolean headerOnly, boolean readNotes, boolean allowEarlyStop, boolean stopAfterFirstChart) {
		try {
	        InputStream is = file.read();
			// Charts are filtered by the steps type from the entry's settings.
			level = new Simfile(is, headerOnly, readNotes, null, this.settings.getStepsType(), stopAfterFirstChart, allowEarlyStop);
			displayBpm = level.getDisplayBpm();
	        is.close();
	        artist = level.getArtist();
	        name = level.getTitle();
	        this.musicName = level.getMusic();
	
	        // Only the last three characters are compared, ignoring case. For example, "track.OGG"
	        // gives "OGG" and sets ogg to true, while a name of three characters or fewer is not
	        // checked.
	        if (this.musicName != null && this.musicName.length() > 3) {
	        	String ext = this.musicName.substring(this.musicName.length() - 3, this.musicName.length());
	        	if ("ogg".equalsIgnoreCase(ext)) {
	        		ogg = true;
	        	}
	        }
	        
		} catch (Exception e) {
			// Errors are logged, and level is returned as it stands, which is null if no parse has
			// succeeded.
			Gdx.app.log("BeatManiac", "Unable to load level!\n" + e);
		}
        return level;
	}
	
	protected Simfile loadLevel(boolean headerOnly, boolean readNotes, boolean stopAfterFirstChart) {
		try {
	        InputStream is = file.read();
			level = new Simfile(is, headerOnly, readNotes, null, this.settings.getStepsType(), stopAfterFirstChart, false);
			displayBpm = level.getDisplayBpm();
	        is.close();
	        artist = level.getArtist();
	        name = level.getTitle();
	        this.musicName = level.getMusic();
	
	        if (this.musicName != null && this.musicName.length() > 3) {
	        	String ext = this.musicName.substring(this.musicName.length() - 3, this.musicName.length());
	        	if ("ogg".equalsIgnoreCase(ext)) {
	        		ogg = true;
	        	}
	        }
	        
		} catch (Exception e) {
			Gdx.app.log("BeatManiac", "Unable to load level!\n" + e);
		}
        return level;
	}
	
	@Override
	protected ChartMode getDefaultCourseType() {
		return ChartMode.SM_MEDIUM;
	}
	
	@Override
	public ArrayList<ChartEntry> getCourses() {
		// One parse is attempted. If level is still null, an empty list is stored and returned.
		if (level == null) {
			loadLevel(false, false, false);
		}
		if (level == null) {
			charts = new ArrayList<ChartEntry>();
			return charts;
		}
		if (charts == null) {
			// The file is parsed again in full even though level is already set, so level and the
			// metadata are refreshed before the charts are read.
			loadLevel(false, false, false);
			
			ArrayList<Chart> charts = level.getCharts(settings.getStepsType());
			// When no charts come back, the file is parsed again, stopping after the first chart,
			// before settling for an empty list.
			if (charts == null) {
				loadLevel(false, false, true);
				charts = level.getCharts(settings.getStepsType());
			}
			this.charts = new ArrayList<ChartEntry>();
			if (charts == null) {
				return this.charts;
			}
			for (int i = 0; i < charts.size(); i++) {
				Chart chart = charts.get(i);
				// Each chart becomes an entry built from its difficulty and its meter as text; for
				// example, a meter of 9 becomes "9".
				this.charts.add(new ChartEntry(chart.getDifficulty(), "" + chart.getMeter()));
			}
			// Sorts by ascending mode order. Collections.sort is stable, so charts with the same
			// order keep their order in the file.
			Collections.sort(this.charts, new Comparator<ChartEntry>() {
				@Override
				public int compare(ChartEntry a, ChartEntry b) {
					return a.getMode().getOrder() - b.getMode().getOrder();
				}
			});
		}
		return charts;
	}

	@Override
	public ChartMode.Format getType() {
		return ChartMode.Format.SM;
	}
	
	@Override
	public Song createSong() {
		ChartEntry currentCourse = this.getSelectedCourse();
		// When no chart is selected, the song is built with SM_UNKNOWN.
		ChartMode chartMode = (currentCourse == null ? ChartMode.SM_UNKNOWN : currentCourse.getMode());
		return new StepmaniaSong(this.app, file, this.settings, chartMode, this.getLevelType(), scale);
	}
	
	@Override
    public FileHandle getMusicFile() {
    	FileHandle result = null;
		try {
			if (level == null) {
				loadLevel(false, false, false);
			}
			
	    	String path = file.path();
			FileHandle parentFile = file.parent();
			
	        // The search order is: the music file named in the simfile (trying mp3, m4a, wav and
	        // ogg), then any mp3 in the folder, then any ogg. All of these are looked up in the
	        // simfile's parent folder.
	        if (level.getMusic() != null && level.getMusic().length() > 0) {
	            result = FileSearch.findFile(parentFile, level.getMusic(), new String[] { "mp3", "m4a", "wav", "ogg" }, true);
	        }
	        if (result == null || result.isDirectory() || !result.exists()) {
	    		result = FileSearch.findByExtension(parentFile, "mp3");
	    		if (result == null || result.isDirectory() || !result.exists()) {
		    		result = FileSearch.findByExtension(parentFile, "ogg");
	    		}
	    		if (result == null) {
	    			// This is thrown only when the ogg search returns null. It is caught below, so
	    			// the method returns null and logs the message.
	    			throw new InvalidParameterException("Can't find music file \"" + path + "\"!");
	    		}
	        }
	        // A non-null result that does not exist is still returned, but musicPath is left
	        // unchanged.
	        if (result.exists()) {
				this.musicPath = result.path();
			}
	        this.ogg = "ogg".equalsIgnoreCase(result.extension());
		} catch (Exception ex) {
			// Any failure, including a level that is still null, makes the method return null.
			result = null;
			Gdx.app.log("BeatManiac", "Unable to load music file!\n" + ex);
		}
		return result;
    }
    
	@Override
    public String getMusicPath() {
    	return musicPath;
    }

    @Override
    public Float getSampleLength() {
    	if (level == null) {
			loadLevel(false, false, false);
		}
    	if (level != null) {
    		return level.getSampleLength();
    	}
    	// If parsing fails, a very large sample length is returned instead of null.
    	return 1000000.0f;
    }

    @Override
    public Float getSampleStart() {
    	if (level == null) {
			loadLevel(false, false, false);
		}
    	if (level != null) {
    		return level.getSampleStart();
    	}
    	// If parsing fails, the sample starts at 0.
    	return 0f;
    }
    
    @Override
    public boolean isOggMusic() {
    	return ogg;
    }

	@Override
	public Texture getBanner() {
		try {
			// Only a texture that loaded is cached. A failed search is repeated on every call.
			if (banner == null) {
				long t = System.currentTimeMillis();
				String filename = file.name();
				
				if (level == null) {
					loadLevel(false, false, false);
				}
				if (level == null) {
					return null;
				}
				FileHandle bannerFile = null;
				String[] bannerExtensions = new String[] { "png", "jpg", "bmp", "gif" };
				FileHandle folder = file.parent();
				
				// Jacket images are tried first, and only when the engine has jackets enabled.
				// Files that do not exist are discarded.
				if (app.getEngine().isJacketsEnabled()) {
					bannerFile = FileSearch.findFirstMatch(folder, new String[] { "-jacket", "- jacket" }, bannerExtensions);
					if (bannerFile != null && !bannerFile.exists()) {
						bannerFile = null;
					}
				}
				
				if (bannerFile == null || !bannerFile.exists()) {
					// The next source is the banner file named in the simfile, with the usual
					// image extensions.
					bannerFile = FileSearch.findFile(folder, level.getBanner(), bannerExtensions, true);
				}
				if (bannerFile == null || !bannerFile.exists()) {
					// The next source is any file whose name matches one of these banner markers,
					// tried in this order.
					String[] bannerMarkers = new String[] { "-bn", "- bn", "banner", "bn" };
					bannerFile = FileSearch.findFirstMatch(folder, bannerMarkers, bannerExtensions);
				}
				if ((bannerFile == null || !bannerFile.exists()) && level.getMusic() != null && level.getMusic().length() > 0) {
					String baseName = level.getMusic();
					// The next source is the music name without its extension; for example,
					// "song.ogg" gives "song". A name with no dot, or with a dot only at the
					// start, skips this step.
					int index = baseName.lastIndexOf(".");
					if (index > 0) {
						baseName = baseName.substring(0, index);
						bannerFile = FileSearch.findFile(folder, baseName, bannerExtensions, true);
					}
				}

				// The last source is the simfile's own base name, for example "song.sm" giving
				// "song". This step also runs only when the simfile names a music file.
				if ((bannerFile == null || !bannerFile.exists()) && level.getMusic() != null && level.getMusic().length() > 0) {
					String baseName = filename;
					int index = baseName.lastIndexOf(".");
					if (index > 0) {
						baseName = baseName.substring(0, index);
						bannerFile = FileSearch.findFile(folder, baseName, bannerExtensions, true);
					}
				}
				try {
					if (bannerFile != null && bannerFile.exists()) {
						banner = new Texture(bannerFile, false);
						banner.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
						Gdx.app.log("BeatManiac", "Banner loaded in " + (System.currentTimeMillis() - t) + " ms!");
					}
				} catch (Exception ex2) {
					Gdx.app.log("BeatManiac", "Unable to create banner texture!\n" + ex2);
				}
				if (banner == null) {
					Gdx.app.log("BeatManiac", "Banner not loaded - took " + (System.currentTimeMillis() - t) + " ms!");
					return null;
				}
			}
		} catch (Exception ex) {
			return banner;
		}
		return banner;
	}
	
	
	/**
	 * Parses, stopping after the first chart, if not yet loaded. If parsing fails, level stays null and
	 * getCharts throws NullPointerException.
	 */
	public boolean hasCharts() {
		if (level == null) {
			loadLevel(false, false, true);
		}
		
		ArrayList<Chart> charts = level.getCharts(settings.getStepsType());
		// A null chart list and an empty one both count as having no charts.
		return charts != null && charts.size() != 0;
	}
}
