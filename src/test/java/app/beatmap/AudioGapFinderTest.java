/*
 * Checks AudioGapFinder.findGap, which gives a file's leading silence in seconds. An MP3 resource
 * gives its silence plus the encoder delay, and both an OGG file and a missing file give 0.
 * Gdx.app is a proxy that answers every call with null, so logging does nothing.
 */
package app.beatmap;

import static org.junit.Assert.assertEquals;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.lang.reflect.Proxy;

public class AudioGapFinderTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @BeforeClass
    public static void quietLog() {
        // findGap logs through Gdx.app
        Gdx.app = (Application) Proxy.newProxyInstance(Application.class.getClassLoader(),
                new Class[] {Application.class}, (proxy, method, args) -> null);
    }

    @Test
    public void findsTheLeadingSilenceOfAnMp3() {
        // gap.mp3 (8 kHz): 0.5 s of silence, then a tone; the encoder delays it by 1105 samples
        Float gap = AudioGapFinder.findGap(new FileHandle(getClass().getResource("/gap.mp3").getFile()));
        // Expected 0.5 + 1105 / 8000 = 0.638 s, with 0.01 s allowed either way.
        assertEquals(0.5f + 1105 / 8000f, gap, 0.01f);
    }

    @Test
    public void oggGivesNoGap() throws Exception {
        // An empty file named .ogg must give exactly 0.
        assertEquals(0f, AudioGapFinder.findGap(new FileHandle(folder.newFile("song.ogg"))), 0f);
    }

    @Test
    public void missingFileGivesNoGap() {
        // The file is never created, so findGap must answer 0 and not throw.
        assertEquals(0f, AudioGapFinder.findGap(new FileHandle(new java.io.File(folder.getRoot(), "none.mp3"))), 0f);
    }
}
