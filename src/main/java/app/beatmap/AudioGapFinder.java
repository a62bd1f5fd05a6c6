/*
 * Measures the silence at the start of an MP3 by decoding it with the mpg123 decoder and returning
 * the time of the first frame whose amplitude passes a threshold. The search reads fixed-size
 * blocks until a loud frame is found or the stream runs short.
 */
package app.beatmap;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.io.Decoder;
import com.badlogic.gdx.audio.io.Mpg123Decoder;
import com.badlogic.gdx.files.FileHandle;

public class AudioGapFinder
{
    /**
     * @return seconds of silence at the start of the audio, 0 for a missing or non-MP3 file, null if no gap was found
     */
    public static Float findGap(FileHandle audio)
    {
        long t0 = System.currentTimeMillis();
        // A missing or non-MP3 file gives 0 rather than null, so null is kept to mean that no loud
        // frame was found or decoding failed.
        if(audio == null || !audio.exists())
            return 0F;
        if(!"mp3".equalsIgnoreCase(audio.extension()))
            return 0F;
        Decoder decoder = new Mpg123Decoder(audio);
        try
        {
            int rate = decoder.getRate();
            int channels = decoder.getChannels();
            // readSamples fills this buffer with interleaved shorts and returns how many it wrote.
            short []buf = new short[1024];
            boolean read = true;
            int totalRead = 0;
            while(read)
            {
                int numFrames = decoder.readSamples(buf, 0, buf.length);
                // Stepping by the channel count makes j the first channel of each frame, so
                // totalRead counts frames; for example, at 44100 Hz a loud frame 4410 gives a gap
                // of 0.1 s.
                for(int j = 0; j < numFrames; j+= channels)
                {
                    totalRead++;
                    float left = buf[j] / 32767.0f, right = 0.0f;
                    if(channels > 1) 
                        right = buf[j + 1] / 32767.0f;
                    // Samples are scaled to roughly -1..1, and either channel above one tenth of
                    // full scale ends the silence.
                    if(Math.abs(left) > 0.1 || Math.abs(right) > 0.1)
                    {
                        float gap = (float)totalRead / rate;
                        Gdx.app.log("BeatManiac", "Took me " + (System.currentTimeMillis() - t0) + "ms to find gap for file: " + audio.path() + " time: " + gap);
                        return gap;
                    }
                }
                // A block shorter than the buffer means the stream has ended.
                read = numFrames >= buf.length;
            }
            return null;
        }
        catch(Exception e)
        {
            Gdx.app.log("BeatManiac", "AudioUtils.getGap - Unable to get gap!\n" + e);
            return null;
        }
        finally
        {
            // Runs on every exit, including the return from inside the loop.
            decoder.dispose();
        }        
    }
}
