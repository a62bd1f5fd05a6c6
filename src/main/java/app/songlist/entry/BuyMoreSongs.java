/*
 * A song-list entry that holds no chart and leads to the song-packs menu instead. Its banner is a
 * fixed internal image, loaded on first request and cached in the inherited banner field, and its
 * button uses the "linkButton" style. Each chart-related override returns null, so open is
 * replaced: it plays the click sound, builds the song-packs screen on top of the app's song-source
 * screen, lays it out at the viewport size and switches to it.
 */
package app.songlist.entry;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Button;

import java.util.ArrayList;

import app.assets.BeatManiacGame;
import app.chart2.ArrowMode;
import app.chart2.Song;
import app.chart.ChartEntry;
import app.chart.ChartMode;
import app.level.Beatmap;
import app.screens.BaseScreen;
import menu.MenuButton;
import menu.SongPacksButton;

public class BuyMoreSongs extends SongEntry {
    public BuyMoreSongs(BeatManiacGame engine, String packName) {
        super(engine, Beatmap.CUSTOM_LEVEL, null, ArrowMode.SINGLE_4L);
        this.name = "Why buy?";
    }

    public Texture getBanner() {
        // The load runs only while banner is null, so after a failed attempt each later call tries
        // the file again.
        if (banner == null) {
            long now = System.currentTimeMillis();

            FileHandle logo = Gdx.files.internal("stepfiles/moreSongs.png");

            try {
                if (logo != null && logo.exists()) {
                    this.banner = new Texture(logo, false);
                    banner.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
                    Gdx.app.log("BeatManiac", "Banner loaded in " + (System.currentTimeMillis() - now) + " ms!");
                }
            } catch (Exception e) {}

            if (banner == null) {
                Gdx.app.log("BeatManiac", "Banner not loaded - took " + (System.currentTimeMillis() - now) + " ms!");
                return null;
            }
        }

        return this.banner;
    }

    public Button createButton(float bannerWidth) {
        return createImageButton(getName(), "linkButton", bannerWidth);
    }

    @Override
    protected ChartMode getDefaultCourseType() {
        return null;
    }

    @Override
    public ArrayList<ChartEntry> getCourses() {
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

    /**
     * Replaces the base open, which would stop quietly at the null createSong.
     */
    @Override
    public void open(BaseScreen source, Stage ui, boolean showPreview) {
        app.getAssetManager().playClickSound();
        // The menu button is used only to build the song-packs screen.
        MenuButton btn = new SongPacksButton(this.app, ui);
        BaseScreen menu = btn.createScreen(this.app, this.app.getSongSourceScreen());
        // The screen is set up at the viewport size before it becomes the current screen.
        menu.setup(app.getViewportWidth(), app.getViewportHeight());
        app.setScreen(menu);
    }
}
