/*
 * Wraps a DWI step file as a list entry that parses on demand. Every getter that needs chart data
 * (banner, courses, music file, sample times) first calls loadLevel while levelData is null.
 * loadLevel swallows errors, so levelData can stay null, and each caller then falls back to a
 * default. Courses are built once from the charts for the current style and sorted by difficulty
 * order, and createSong hands the file and the selected difficulty to SongChart. getMusicFile
 * records the path it finds, which the base open uses for theme music.
 */
package app.songlist.entry;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.scenes.scene2d.ui.Button;

import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import app.assets.BeatManiacGame;
import app.beatmap.FileSearch;
import app.chart.Chart;
import app.chart.Simfile;
import app.chart2.ArrowMode;
import app.chart2.Song;
import app.chart.ChartEntry;
import app.chart.ChartMode;
import app.level.Beatmap;
import app.song.SongChart;

/**
 * List entry for a DWI step file. Chart data loads lazily into levelData, and a successful load
 * overwrites name, artist and displayBpm with header values.
 */
public class DwiSong extends SongEntry {
    protected FileHandle file = null;
    protected String musicName = null, musicPath = null;
    /**
     * Built once by getCourses and cached; null means not built yet.
     */
    protected ArrayList<ChartEntry> courses = null;
    protected Simfile levelData = null;
    protected ArrowMode songSettings = null;
    /**
     * Set by loadLevel from the header's music name, then reset by getMusicFile from the file
     * actually found.
     */
    private boolean oggMusic = false;

    public DwiSong(BeatManiacGame app, FileHandle file, boolean headerOnly, ArrowMode arrowMode) {
        super(app, Beatmap.CUSTOM_LEVEL, null, arrowMode);
        songSettings = arrowMode;
        this.file = file;
        // Until a load succeeds the entry shows the file name without its extension.
        this.name = file.name();

        try {
            if (name != null && name.length() > 0 && file.extension() != null && file.extension().length() > 0) {
                // For "song.dwi" the extension "dwi" has 3 characters, so substring(0, 8 - 3 - 1)
                // keeps "song", dropping the dot as well.
                name = name.substring(0, name.length() - file.extension().length() - 1);
            }
        } catch (Exception ex) {
            Gdx.app.log("BeatManiac", "Unable to remove extension from file [" + name + "]\n" + ex);
        }

        // Header-only entries parse nothing here; the file is loaded on the first banner, course,
        // music or sample request.
        if (!headerOnly) {
            // Only reached when headerOnly is false, so the full file is parsed here.
            loadLevel(headerOnly, false);
        }
    }

    public Texture getBanner() {
        if (banner == null) {
            long now = System.currentTimeMillis();

            FileHandle currentDir = file.parent();
            String[] exts = new String[] { "png", "jpg", "bmp", "gif" };

            if (levelData == null) {
                // If this load fails, the banner is null and the next call tries to load again.
                loadLevel(false, false);
            }

            if (levelData == null){
                return null;
            }

            // The banner named in the header is tried first, then a file in the same folder
            // matching one of the banner name markers.
            FileHandle logo = FileSearch.findFile(currentDir, levelData.getBanner(), exts, true);

            if (logo == null || !logo.exists()) {
                logo = FileSearch.findFirstMatch(currentDir, new String[] {"-bn", "- bn", "banner"}, exts);
            }

            try {
                if (logo != null && logo.exists()) {
                    this.banner = new Texture(logo, false);
                    banner.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
                    Gdx.app.log("BeatManiac", "Banner loaded in " + (System.currentTimeMillis() - now) + " ms!");
                }
            } catch (Exception e) {
                // On a texture error banner stays null, so the check below returns null.
                Gdx.app.log("BeatManiac", "Banner not loaded!\n" + e + "\n- took " + (System.currentTimeMillis() - now) + " ms!");
            }

            if (banner == null) {
                Gdx.app.log("BeatManiac", "Banner not loaded - took " + (System.currentTimeMillis() - now) + " ms!");
                return null;
            }
        }

        return this.banner;
    }

    public Button createButton(float bannerWidth) {
        return createImageButton(getName(), "dwiFileButton", bannerWidth);
    }

    @Override
    protected ChartMode getDefaultCourseType() {
        return ChartMode.DWI_BASIC;
    }

    public ArrayList<ChartEntry> getCourses() {
        if (levelData == null) {
            loadLevel(false, false);
        }

        // After a failed load an empty list is stored, but the next call retries because levelData
        // is still null.
        if (levelData == null) {
            courses = new ArrayList<ChartEntry>();
            return courses;
        }

        if (courses == null) {
            // Only charts for the arrow mode's style are listed.
            ArrayList<Chart> charts = levelData.getCharts(songSettings.getStyle());

            if (charts == null) {
                // When no charts exist for the style, the file is parsed once more and queried
                // again; a second null leaves the list empty.
                loadLevel(false, false);
                charts = levelData.getCharts(songSettings.getStyle());
            }

            courses = new ArrayList<ChartEntry>();

            if (charts == null) {
                return courses;
            }

            for (int i = 0; i < charts.size(); i++) {
                Chart chart = charts.get(i);
                courses.add(new ChartEntry(chart.getDifficulty(), chart.getMeter() + ""));
            }

            // Ascending by difficulty order, so orders 3, 1, 2 become 1, 2, 3; selectCourse steps
            // through this list order when given a direction.
            Collections.sort(courses, new Comparator<ChartEntry>() {
                @Override
                public int compare(ChartEntry first, ChartEntry second) {
                    return first.getMode().getOrder() - second.getMode().getOrder();
                }
            });
        }

        return courses;
    }

    public ChartMode.Format getType() {
        return ChartMode.Format.DWI;
    }

    public Song createSong() {
        // getSelectedCourse falls back to the closest match to DWI_BASIC when no difficulty has
        // been chosen.
        return new SongChart(app, file, songSettings, this.getSelectedCourse().getMode(), Beatmap.CUSTOM_LEVEL);
    }

    public FileHandle getMusicFile() {
        try {
            if (levelData == null) {
                loadLevel(false, false);
            }

            FileHandle currentDir = file.parent();
            FileHandle music = null;

            // The header's music name is tried with mp3, m4a, wav and ogg; failing that, the first
            // mp3 in the folder, then the first ogg.
            if (levelData.getMusicFile() != null && levelData.getMusicFile().length() > 0) {
                music = FileSearch.findFile(currentDir, levelData.getMusicFile(),
                        new String[]{"mp3", "m4a", "wav", "ogg"}, true);
            }

            if (music == null || music.isDirectory() || !music.exists()) {
                music = FileSearch.findByExtension(currentDir, "mp3");

                if (music == null || music.isDirectory() || !music.exists()) {
                    music = FileSearch.findByExtension(currentDir, "ogg");
                }

                if (music == null) {
                    // This and any other failure, including a file that would not parse, is caught
                    // below, so the method logs and returns null.
                    throw new InvalidParameterException("Can't find music file!");
                }
            }

            if (music.exists()) {
                this.musicPath = music.path();
            }

            // The found file's extension overrides the guess loadLevel made from the header.
            this.oggMusic = "ogg".equalsIgnoreCase(music.extension());
            return music;
        } catch (Exception e) {
            Gdx.app.log("BeatManiac", "Unable to load music file!\n" + e);
        }

        return null;
    }

    public String getMusicPath() {
        return musicPath;
    }

    public Float getSampleLength() {
        if (levelData == null) {
            loadLevel(false, false);
        }

        if (levelData != null) {
            return levelData.getSampleLength();
        }

        // Fallback length when the file cannot be parsed.
        return 1000000f;
    }

    /**
     * The fallback is 0, not null, so hasSample reports true even for a file that failed to load.
     */
    public Float getSampleStart() {
        if (levelData == null) {
            loadLevel(false, false);
        }

        if (levelData != null) {
            return levelData.getSampleStart();
        }

        return 0f;
    }

    public boolean isOggMusic() {
        return this.oggMusic;
    }

    /**
     * Parses the file with the given flags for the arrow mode's style, then copies display BPM,
     * artist, title and music name from it. Errors are logged and swallowed, so levelData keeps
     * its previous value, which is null after a first failure, and the display fields are left as
     * they were.
     */
    protected Simfile loadLevel(boolean headerOnly, boolean fullLoad) {
        try {
            levelData = new Simfile(file, headerOnly, fullLoad, null, songSettings.getStyle());

            displayBpm = levelData.getDisplayBpm();

            artist = levelData.getArtist();
            name = levelData.getTitle();
            musicName = levelData.getMusicFile();

            if (musicName != null && musicName.length() > 3) {
                // The last three characters are compared without case, so "track.OGG" sets the
                // flag; nothing here ever clears it.
                String ext = musicName.substring(musicName.length() - 3, musicName.length());
                if ("ogg".equalsIgnoreCase(ext)) {
                    oggMusic = true;
                }
            }
        } catch (Exception e) {
            Gdx.app.log("BeatManiac", "Unable to load level!\n" + e);
        }

        return levelData;
    }
}
