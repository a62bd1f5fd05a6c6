/*
 * An entry for a step file whose music is downloaded on request. Every load records the music
 * download link from the simfile. open starts play once preferences mark the song downloaded;
 * otherwise, when the stored progress is below zero, it asks with a yes/no dialog and a yes starts
 * the download with that link. getProgress reports 100 for a downloaded song and the stored
 * progress otherwise. The level type is the key for every preference lookup.
 */
package app.songlist.entry;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.scenes.scene2d.ui.Label;

import app.chart2.Song;
import app.lane.StepmaniaSong;
import app.screens.BaseScreen;
import app.screens.GameplayScreen;
import app.simfile.Simfile;
import sk.lanbetor.beatmania.screens.elements.ScalingButton;

public class NotDownloadedSong extends StepFileEntry {

    protected String musicDirectLink;

    @Override
    protected Simfile loadLevel(boolean headerOnly, boolean readNotes, boolean stopAfterFirstChart) {
        // The third option is fixed to true here, and the link is refreshed from the result on
        // every load.
        Simfile level = super.loadLevelWithOptions(headerOnly, readNotes, true, stopAfterFirstChart);
        musicDirectLink = level.getMusicDirectLink();
        return level;
    }

    public int getProgress() {
        // A downloaded song reports 100 whatever progress value is stored.
        if (app.getPreferences().isSongDownloaded(getLevelType())) {
            return 100;
        } else {
            return app.getPreferences().getDownloadProgress(getLevelType());
        }
    }

    @Override
    public Song createSong() {
        return new StepmaniaSong(app, file, settings, getSelectedCourse().getMode(), getLevelType());
    }

    @Override
    public void open(final BaseScreen source, final Stage ui, boolean showPreview) {
        if (app.getPreferences().isSongDownloaded(getLevelType())) {
            String prefix = Gdx.files.getExternalStoragePath();
            String path = app.getPreferences().getSongPath(getLevelType());

            // Strips the external-storage prefix so Gdx.files.external resolves the path relative
            // to it; with prefix "/store/" and path "/store/songs/a.mp3" it becomes "songs/a.mp3".
            // The check uses contains, but the cut always removes the first prefix.length()
            // characters.
            if (prefix != null && path.contains(prefix)) {
                path = path.substring(prefix.length());
            }

            FileHandle file = Gdx.files.external(path);
            Song song = createSong();
            // The music is attached before load is called.
            song.setMusic(app.getPlatform().loadMusic(file));
            song.load();

            GameplayScreen screen = new GameplayScreen(app, source, song);
            app.setScreen(screen);
        }
        else {
            // With progress at zero or above, open does nothing.
            if (app.getPreferences().getDownloadProgress(getLevelType()) < 0) {
                final ScalingButton yes = new ScalingButton(app.getPlatformHelper().getSkin(), "btnYes");
                final ScalingButton no = new ScalingButton(app.getPlatformHelper().getSkin(), "btnNo");

                Dialog dialog = new Dialog("", app.getPlatformHelper().getSkin(), "overlay") {
                    protected void result(Object button) {
                        app.getAssetManager().playClickSound();

                        // The yes button and Enter carry true, the no button and Escape carry
                        // false.
                        if (true == (Boolean) button) {
                            app.getPreferences().downloadSong(getLevelType(), musicDirectLink);
                        }
                    }
                };

                dialog.button(yes, true).button(no, false).key(Input.Keys.ENTER, true).key(Input.Keys.ESCAPE, false);
                dialog.getContentTable().add(new Label("Do you want to download the song?", app.getPlatformHelper().getSkin(), "overlayLabel"));

                dialog.show(ui);
            }
        }
    }

    protected NotDownloadedSong() {
        // Every superclass argument is null here.
        super(null, null, null, null, null);
    }
}
