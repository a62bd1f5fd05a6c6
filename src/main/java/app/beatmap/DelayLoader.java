package app.beatmap;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.Charset;

public class DelayLoader
{    
    /**
     * Reads delays file containing information on song delay
     * 
     * @param tryOgg
     *            whether to read the delays file for ogg audio
     * @param device
     *            device whose delay is looked up
     * @return the delay found, or an average delay if none was found
     */
    public static SyncDelay loadDelay(boolean tryOgg, DeviceInfo device)
    {
        // Reads delays_ogg.info for ogg audio, otherwise delays.info.
        FileHandle f = Gdx.files.internal("delays" + (tryOgg ? "_ogg" : "") + ".info");
        BufferedReader br = null;
        SyncDelay.MatchMode match = SyncDelay.MatchMode.MATCH;
        try
        {
            br = new BufferedReader(new InputStreamReader(f.read(), Charset.forName("UTF-8")));
            String s;
            // A line matches when it starts with the manufacturer and model followed by "=".
            String search = device.getFullTitle() + "=";

            float delay = 0;
            do
            {
                s = br.readLine();
                // Reaching the end without a match gives the average delay of 0.12 seconds.
                if(s == null)
                    return new SyncDelay(0.12f, SyncDelay.MatchMode.AVG);
                s = s.trim();
                if(s.startsWith("#"))
                    continue;
                // +HIGH, +LOW and +AVG set the match quality of the lines that follow
                if(s.startsWith("+HIGH")) 
                    match = SyncDelay.MatchMode.MATCH;
                else if (s.startsWith("+LOW")) 
                    match = SyncDelay.MatchMode.MATCH_LOW_QUALITY;
                else if (s.startsWith("+AVG")) 
                    match = SyncDelay.MatchMode.AVG;
                else if (s.startsWith(search) || match == SyncDelay.MatchMode.AVG)
                {
                    int index = s.lastIndexOf("=");
                    if(index < 0) 
                        continue;
                    String delayS = s.substring(index + 1);
                    // The value is in milliseconds and may use a comma, so "120,5" becomes 0.1205
                    // seconds. A value that cannot be parsed throws and ends in the average delay.
                    delay = new Float(delayS.replace(",", ".")) / 1000F;
                    // Values below -50 ms are skipped and the search goes on.
                    if(delay < -0.05F) 
                        continue;
                    return new SyncDelay(delay, match);
                }
            } while(true);
        }
        catch(Exception exception)
        {
            // falls back to the average delay below
        }
        finally
        {
            if(br != null)
                try {br.close();} catch (IOException e) {e.printStackTrace();}
        }
        return new SyncDelay(0.12F, SyncDelay.MatchMode.AVG);
    }
}
