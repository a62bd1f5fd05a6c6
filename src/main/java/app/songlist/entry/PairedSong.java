/*
 * A step-file entry whose music file path is kept in preferences under its level type. Every load
 * also records the search query, music download links and video link from the simfile, and their
 * getters load on demand while the field is null. open sends a song with no stored music to a
 * not-found screen; otherwise it resolves the stored path against external, absolute and local
 * storage in turn, sets the offset from the audio gap, loads the chart, points theme music at the
 * file and starts play. showOverlay offers to remove the stored pairing.
 */
package app.songlist.entry;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.scenes.scene2d.ui.Label;

import app.assets.BeatManiacGame;
import app.beatmap.AudioGapFinder;
import app.chart2.ArrowMode;
import app.chart2.Song;
import app.chart.ChartMode;
import app.lane.GenericLevel;
import app.level.Beatmap;
import app.screens.BaseScreen;
import app.screens.GameplayScreen;
import app.screens.SongNotFoundScreen;
import app.simfile.Simfile;
import sk.lanbetor.beatmania.screens.elements.ScalingButton;

public class PairedSong extends StepFileEntry {
    protected String[] musicDlLinks;
    protected String youtubeLink;
    protected String searchQuery;

    public PairedSong(BeatManiacGame app, Stage ui, FileHandle file, ArrowMode settings, ChartMode courseType, Beatmap levelType) {
        super(app, file, settings, courseType, levelType);
    }

    /**
     * Every load refreshes searchQuery, musicDlLinks and youtubeLink from the simfile.
     */
    @Override
    protected Simfile loadLevel(boolean headerOnly, boolean readNotes, boolean stopAfterFirstChart) {
        Simfile sm = super.loadLevel(headerOnly, readNotes, stopAfterFirstChart);
        searchQuery = sm.getSearchQuery();
        musicDlLinks = sm.getMusicDlLinks();
        youtubeLink = sm.getYoutubeLink();
        return sm;
    }

    /**
     * Loads with readNotes if needed, then reads index 0, which throws if the array is null or
     * empty.
     */
    public String getFirstDownloadLink() {
        if (musicDlLinks == null) {
            loadLevel(false, true, false);
        }

        return musicDlLinks[0];
    }

    public String getSearchQuery() {
        if (searchQuery == null) {
            loadLevel(false, false, false);
            // Reads the query again from level after the load; an empty string then marks it as
            // loaded, so an entry without a query is not reparsed on every call.
            searchQuery = level.getSearchQuery();

            if (searchQuery == null) {
                searchQuery = "";
            }
        }

        return searchQuery;
    }

    public String getSecondDownloadLink() {
        if (musicDlLinks == null) {
            loadLevel(false, true, false);
        }

        // Needs at least two links; a shorter or null array throws here.
        return musicDlLinks[1];
    }

    public String getYoutubeLink() {
        if (youtubeLink == null) {
            loadLevel(false, true, false);
        }

        // If the file has no link the field stays null and every call parses again.
        return youtubeLink;
    }

    public boolean isDownloaded() {
        return app.getPreferences().isSongDownloaded(getLevelType());
    }

    @Override
    public Song createSong() {
        return new GenericLevel(app, file, settings, getSelectedCourse().getMode(), getLevelType());
    }

    @Override
    public void showOverlay(Stage ui) {
        String path = app.getPreferences().getSongPath(getLevelType());
        // Without a stored path there is nothing to unpair, so no dialog is shown.
        if (path == null || 0 == path.length()) return;

        final ScalingButton yes = new ScalingButton(app.getPlatformHelper().getSkin(), "btnYes");
        final ScalingButton no  = new ScalingButton(app.getPlatformHelper().getSkin(), "btnNo");

        Dialog dialog = new Dialog("", app.getPlatformHelper().getSkin(), "overlay") {
            protected void result(Object button) {
                app.getAssetManager().playClickSound();

                // The yes button and Enter carry true, the no button and Escape carry false.
                if (true == (Boolean) button) {
                    app.getPreferences().removeSong(getLevelType());
                }
            }
        };

        dialog.button(yes, true).button(no, false).key(Input.Keys.ENTER, true).key(Input.Keys.ESCAPE, false);
        dialog.getContentTable().add(new Label("Do you want to unpair the song?", app.getPlatformHelper().getSkin(), "overlayLabel"));

        dialog.show(ui);
        super.showOverlay(ui);
    }

    @Override
    public void open(BaseScreen source, Stage ui, boolean showPreview) {
        if (!isDownloaded()) {
            SongNotFoundScreen notFoundScreen = new SongNotFoundScreen(app, source, this);
            app.setScreen(notFoundScreen);
            return;
        }

        String path = app.getPreferences().getSongPath(getLevelType());
        String prefix = Gdx.files.getExternalStoragePath();

        // Strips the external-storage prefix so the path can be resolved relative to external
        // storage; the cut removes the first prefix.length() characters.
        if (prefix != null && path.contains(prefix)) {
            path = path.substring(prefix.length());
        }

        FileHandle file = Gdx.files.external(path);
        // Tries external storage, then the path as absolute, then local storage; the local handle
        // is used even if it does not exist.
        if (!file.exists()) {
            file = Gdx.files.absolute(path);

            if (!file.exists()) {
                file = Gdx.files.local(path);
            }
        }

        Song song = createSong();

        // Scan the sound file for the audio gap
        song.setOffset(AudioGapFinder.findGap(file));
        song.setMusic(app.getPlatform().loadMusic(file));
        song.load();

        // A failed load shows its error and stays on the current screen.
        if (!song.isRunning()) {
            app.getPlatform().showMessage(song.getLoadError(), true);
            return;
        }

        if (!app.getEngine().isThemeMusicEnabled()) {
            // Theme music is switched on before its path is set below.
            app.getEngine().setThemeMusicEnabled(true);
        }

        try {
            // Errors while setting the theme path are ignored so play still starts.
            if (file.exists()) {
                String pathStr = file.path();
                app.getEngine().setThemeMusicPath(pathStr);
            }
        } catch (Exception ignore) {
        }

        GameplayScreen screen = new GameplayScreen(app, source, song);
        app.setScreen(screen);
    }
}
