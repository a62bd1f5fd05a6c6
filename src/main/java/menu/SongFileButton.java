package menu;

import com.badlogic.gdx.files.FileHandle;

import app.assets.BeatManiacGame;
import app.screens.BaseScreen;
import app.screens.FileSelectScreen;

/**
 * Button for song files
 */
public class SongFileButton extends MenuButton {
    /**
     * Auto loop flag
     */
    private boolean autoLoop = true;

    /**
     * File handle passed to the screen
     */
    private FileHandle file = null;

    /**
     * Visible?
     */
    boolean visible = true;

    /**
     * Ctor.
     *
     * @param game
     */
    public SongFileButton(BeatManiacGame game) {
        // Defaults to no file, visible and auto loop on.
        this(game, null, true, true);
    }

    /**
     * Ctor.
     *
     * @param game
     * @param file
     * @param visible
     * @param autoLoop
     */
    public SongFileButton(BeatManiacGame game, FileHandle file, boolean visible, boolean autoLoop) {
        // A null name is passed, so getName() returns null for this button.
        super(null);
        this.autoLoop = autoLoop;
        this.file = file;
        this.visible = visible;
    }

    @Override
    public BaseScreen createScreen(BeatManiacGame game, BaseScreen fromScreen) {
        // The stored values go to the screen unchanged; the file may be null.
        return new FileSelectScreen(game, fromScreen, file, visible, autoLoop);
    }
}
