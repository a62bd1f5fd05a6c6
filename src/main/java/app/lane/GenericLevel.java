/*
 * Builds a StepmaniaSong for any given arrow mode, chart mode and beatmap, passing every
 * constructor argument straight to the superclass.
 */
package app.lane;

import app.assets.BeatManiacGame;
import app.chart2.ArrowMode;
import com.badlogic.gdx.files.FileHandle;
import app.chart.ChartMode;
import app.level.Beatmap;

public class GenericLevel extends StepmaniaSong
{

    public GenericLevel(BeatManiacGame g, FileHandle levelFile, ArrowMode arrowMode, ChartMode chartMode, Beatmap iri) {
        super(g, levelFile, arrowMode, chartMode, iri);
    }
}
