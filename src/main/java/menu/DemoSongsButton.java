/*
 * Builds the demo song list for a song select screen. The constructor fills the inherited songs
 * list with three step files bundled as internal assets, each tied to a Beatmap constant, and ends
 * with an upsell entry. createScreen records a demo-songs analytics event, then opens a
 * SongSelectScreen for this button, whose getSongs returns that list.
 */
package menu;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.Stage;

import app.assets.BeatManiacGame;
import app.level.Beatmap;
import app.chart.ChartMode;
import app.chart2.ArrowMode;
import app.screens.BaseScreen;
import app.screens.SongSelectScreen;
import app.songlist.entry.BuyMoreSongs;
import app.songlist.entry.StepFileEntry;

/**
 * Demo songs button
 */
public class DemoSongsButton extends MenuButton {
    /**
     * Ctor.
     *
     * @param game
     * @param stage
     */
    public DemoSongsButton(BeatManiacGame game, Stage stage) {
        super("demoSongsButton");

        // defaults
        final ArrowMode ARROW_MODE = ArrowMode.SINGLE_4L;
        // Shared by the first two entries; the third passes SM_HARD in its place, so it uses a
        // different chart mode from the same arrow mode.
        final ChartMode CHART_MODE = ChartMode.SM_MEDIUM;

        songs.add(new StepFileEntry(game, Gdx.files.internal("stepfiles/AlexBerozaDrive/AlexBeroza_Drive.sm"), ARROW_MODE, CHART_MODE, Beatmap.DEMO_DRIVE, 1.5f));
        songs.add(new StepFileEntry(game, Gdx.files.internal("stepfiles/AnalogByNatureCMon/Analog_By_Nature_-_C_Mon.sm"), ARROW_MODE, CHART_MODE, Beatmap.DEMO_CMON, 1.5f));
        songs.add(new StepFileEntry(game, Gdx.files.internal("stepfiles/dubstep/BreakingBad/Breaking Bad [MetroGnome Remix].sm"), ARROW_MODE, ChartMode.SM_HARD, Beatmap.DEMO_BRBA, 1.5f));

        // add upsell entry
        songs.add(new BuyMoreSongs(game, "DEMO"));
    }

    @Override
    public BaseScreen createScreen(BeatManiacGame game, BaseScreen fromScreen) {
        // The event is logged each time the screen is built, before it is created.
        game.getPlatform().getAnalytics().trackDemoSongs();
        return new SongSelectScreen(game, this, fromScreen);
    }
}
