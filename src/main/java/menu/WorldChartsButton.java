/*
 * Builds the song list for the charts menu. The constructor adds five PairedSong entries, each
 * reading a bundled step file, with the stage, the arrow mode, a chart mode and a Beatmap
 * constant. An upsell entry closes the list. createScreen records a charts analytics event and
 * opens a SongSelectScreen for this button.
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
import app.songlist.entry.PairedSong;

/**
 * Unlike DemoSongsButton, its entries also receive the stage passed to the constructor.
 */
public class WorldChartsButton extends MenuButton {
    /**
     * Ctor.
     *
     * @param game
     * @param stage
     */
    public WorldChartsButton(BeatManiacGame game, Stage stage) {
        super("worldChartsButton");

        // defaults
        final ArrowMode ARROW_MODE = ArrowMode.SINGLE_4L;
        // Entries pick one of these two modes: medium or hard.
        final ChartMode CHART_MODE_MED = ChartMode.SM_MEDIUM;
        final ChartMode CHART_MODE_ADVANCED = ChartMode.SM_HARD;

        // WCM songs
        songs.add(new PairedSong(game, stage, Gdx.files.internal("stepfiles/wcm/05CalvinHarrisUnderControl/Under Control.sm"), ARROW_MODE, CHART_MODE_MED, Beatmap.WCM_UNDER_CONTROL));
        // Entries are added in the order they appear here, not in the order of the numbers that
        // begin the folder names.
        songs.add(new PairedSong(game, stage, Gdx.files.internal("stepfiles/wcm/03LadyGagaApplause/Applause.sm"), ARROW_MODE, CHART_MODE_ADVANCED, Beatmap.WCM_APPLAUSE));
        songs.add(new PairedSong(game, stage, Gdx.files.internal("stepfiles/wcm/02EllieGouldingBurn/Burn.sm"), ARROW_MODE, CHART_MODE_ADVANCED, Beatmap.WCM_BURN));
        songs.add(new PairedSong(game, stage, Gdx.files.internal("stepfiles/wcm/01PsyGangnamStyle/GangnamStyle.sm"), ARROW_MODE, CHART_MODE_MED, Beatmap.WCM_GANGNAM_STYLE));
        songs.add(new PairedSong(game, stage, Gdx.files.internal("stepfiles/wcm/04LoreenEuphoria/Euphoria.sm"), ARROW_MODE, CHART_MODE_MED, Beatmap.WCM_EUPHORIA));

        // add upsell entry
        songs.add(new BuyMoreSongs(game, "DEMO"));
    }

    @Override
    public BaseScreen createScreen(BeatManiacGame game, BaseScreen fromScreen) {
        // The event is logged before the screen is built.
        game.getPlatform().getAnalytics().trackWorldCharts();
        return new SongSelectScreen(game, this, fromScreen);
    }
}
