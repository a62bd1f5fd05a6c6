/*
 * A custom step-file entry whose open either shows a preview screen or starts play through a fresh
 * StepFileEntry. With preview on, a FileSelectScreen source supplies the whole chart list, and the
 * start index is found by identity; any other source gets a one-entry list. Without preview, a new
 * entry on the same file takes over this entry's selected difficulty and is opened without
 * preview.
 */
package app.songlist.entry;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.scenes.scene2d.Stage;

import app.assets.BeatManiacGame;
import app.chart2.ArrowMode;
import app.chart.ChartMode;
import app.level.Beatmap;
import app.screens.BaseScreen;
import app.screens.FileSelectScreen;
import app.screens.SongPreviewScreen;

public class CustomSong extends StepFileEntry {

    public CustomSong(BeatManiacGame app, FileHandle file, boolean headerOnly, ArrowMode arrowMode) {
        // The course type is fixed to SM_MEDIUM and the level type to the custom level.
        super(app, file, arrowMode, ChartMode.SM_MEDIUM, Beatmap.CUSTOM_LEVEL, headerOnly);
    }

    @Override
    public void open(BaseScreen source, Stage ui, boolean showPreview) {
        if (showPreview) {
            SongEntry[] songs;
            int index = 0;

            if (source instanceof FileSelectScreen) {
                FileSelectScreen selectScreen = (FileSelectScreen) source;
                songs = selectScreen.getCharts().toArray(
                        new SongEntry[selectScreen.getCharts().size()]
                );

                // The match is by reference, so an entry missing from the list leaves index equal
                // to songs.length.
                for (index = 0; index < songs.length; index++) {
                    if (songs[index] == this) {
                        break;
                    }
                }
            } else {
                songs = new SongEntry[] {new StepFileEntry(app, file, settings, ChartMode.SM_MEDIUM, Beatmap.CUSTOM_LEVEL)};
            }

            SongPreviewScreen preview = new SongPreviewScreen(app, source, songs, index);
            app.setScreen(preview);
        } else {
            SongEntry song = new StepFileEntry(app, file, settings, ChartMode.SM_MEDIUM, Beatmap.CUSTOM_LEVEL);
            // Direction 0 picks the closest difficulty on the new entry rather than stepping past
            // it.
            song.selectCourse(getSelectedCourse().getMode(), 0);
            song.open(source, ui, false);
        }
    }
}
