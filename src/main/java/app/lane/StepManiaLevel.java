/*
 * Loads a simfile as a custom level with a single four-lane arrow mode and a medium chart mode.
 * load parses the file using the current difficulty and the mode's steps type, and stores the
 * simfile offset as the level length. It then loads music from the file's folder and marks the
 * level running. On any exception it logs the error, stores a message in loadError and clears
 * running.
 */
package app.lane;

import app.assets.BeatManiacGame;
import app.chart2.ArrowMode;
import app.simfile.Simfile;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import app.chart.ChartMode;
import java.io.InputStream;
import app.level.Beatmap;

public class StepManiaLevel extends StepmaniaSong{

    public StepManiaLevel(BeatManiacGame game, FileHandle handle) {
        super(game, handle, ArrowMode.SINGLE_4L, ChartMode.SM_MEDIUM, Beatmap.CUSTOM_LEVEL);
    }

    @Override
    protected void loadMusicInfo(Simfile smFile, FileHandle parent) {
        super.loadMusic(smFile, parent, false);
    }

    public float getDuration() {
        return length;
    }

    @Override
    public void load() {
        // A level that is already running is not loaded again.
        if(isRunning())
            return;
        try {
            InputStream smf = smFile.read();
            Simfile sm = new Simfile(smf, false, false, difficulty, getMode().getStepsType(), false , false );
            // getDuration returns this offset value.
            length = sm.getOffset();

            smFile.path();
            smFile.name();
            smFile.type();

            loadMusicInfo(sm, smFile.parent());

            setRunning(true);
        }catch(Exception e){
            Gdx.app.log("BeatManiac", "Unable to load stepmania file", e);
            // loadError keeps the exception text, so callers can inspect it after load returns
            // with running set to false.
            loadError = "Unable to load DelayLevel!\nPlease contact support at support@studio.example\n" + e.toString();
            setRunning(false);
            return;
        }
        setRunning(true);
    }
}
