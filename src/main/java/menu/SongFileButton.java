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
     * Show parent button flag
     */
    private boolean showParentButton = true;

    /**
     * File handle passed to the screen
     */
    private FileHandle file = null;

    /**
     * Remember path?
     */
    boolean rememberPath = true;

    /**
     * Ctor.
     *
     * @param game
     */
    public SongFileButton(BeatManiacGame game) {
        // Defaults to no file, remember path and parent button on.
        this(game, null, true, true);
    }

    /**
     * Ctor.
     *
     * @param game
     * @param file
     * @param rememberPath
     * @param showParentButton
     */
    public SongFileButton(BeatManiacGame game, FileHandle file, boolean rememberPath, boolean showParentButton) {
        // A null name is passed, so getName() returns null for this button.
        super(null);
        this.showParentButton = showParentButton;
        this.file = file;
        this.rememberPath = rememberPath;
    }

    @Override
    public BaseScreen createScreen(BeatManiacGame game, BaseScreen fromScreen) {
        // The stored values go to the screen unchanged; the file may be null.
        return new FileSelectScreen(game, fromScreen, file, rememberPath, showParentButton);
    }
}
