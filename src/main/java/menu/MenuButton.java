package menu;

import java.util.ArrayList;
import java.util.List;

import app.assets.BeatManiacGame;
import app.screens.BaseScreen;

import app.songlist.entry.SongEntry;

/**
 * Represents one button in a menu
 */
public abstract class MenuButton {
    /**
     * Button is enabled?
     */
    private boolean enabled = true;

    /**
     * Songs
     */
    protected List<SongEntry> songs = new ArrayList<>();

    /**
     * Name
     */
    protected String name;

    /**
     * Ctor.
     *
     * @param name
     */
    protected MenuButton(String name) {
        // The name is stored as given and may be null.
        this.name = name;
    }

    /**
     * The field is private and has no setter in this class, so this always returns true.
     */
    public boolean getEnabled() {
        return enabled;
    }

    public String getName() {
        return name;
    }

    /**
     * Create Screen
     *
     * @param game
     * @param fromScreen
     * @return
     */
    public abstract BaseScreen createScreen(BeatManiacGame game, BaseScreen fromScreen);

    /**
     * Returns the list itself rather than a copy, so callers see and can change the entries.
     */
    public List<SongEntry> getSongs() {
        return songs;
    }
}
