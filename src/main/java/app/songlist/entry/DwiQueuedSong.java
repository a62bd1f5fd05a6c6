/*
 * A queued DWI entry that opens either a preview screen or a freshly parsed DwiSong. With preview
 * on, a FileSelectScreen source supplies the whole chart list, with the start index found by
 * reference; other sources get a one-entry list. Without preview, the new DwiSong takes over this
 * entry's selected difficulty and is opened without preview. It keeps its own copy of the arrow
 * mode to hand to those new entries.
 */
package app.songlist.entry;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.scenes.scene2d.Stage;

import app.assets.BeatManiacGame;
import app.chart2.ArrowMode;
import app.screens.BaseScreen;
import app.screens.FileSelectScreen;
import app.screens.SongPreviewScreen;

public class DwiQueuedSong extends DwiSong {
    private ArrowMode arrowMode = null;

    public DwiQueuedSong(BeatManiacGame app, FileHandle file, boolean headerOnly, ArrowMode arrowMode) {
        super(app, file, headerOnly, arrowMode);
        this.arrowMode = arrowMode;
    }

    @Override
    public void open(BaseScreen source, Stage ui, boolean showPreview) {
        if (showPreview) {
            SongEntry[] songs;
            int index = 0;

            if (showPreview && source instanceof FileSelectScreen) {
                FileSelectScreen selectScreen = (FileSelectScreen) source;
                songs = selectScreen.getCharts().toArray(
                        new SongEntry[selectScreen.getCharts().size()]
                );

                for (index = 0; index < songs.length; index++) {
                    if (songs[index] == this) {
                        break;
                    }
                }
            } else {
                // The new DwiSong is built with headerOnly false, so its constructor parses the
                // file straight away.
                songs = new SongEntry[] {new DwiSong(app, file, false, arrowMode)};
            }

            SongPreviewScreen preview = new SongPreviewScreen(app, source, songs, index);
            app.setScreen(preview);
        } else {
            // A fresh entry is parsed here, so play does not depend on how much this entry has
            // loaded.
            SongEntry song = new DwiSong(app, file, false, arrowMode);
            song.selectCourse(getSelectedCourse().getMode(), 0);
            song.open(source, ui, false);
        }
    }
}
