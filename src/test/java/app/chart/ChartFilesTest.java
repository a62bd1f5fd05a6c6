/*
 * Writes small .sm and .dwi files into a temporary folder and reads them with the two Simfile
 * readers. The checks cover timing tags, which charts are kept, and the note rows or symbols
 * decoded from them. The .sm reader is app.simfile.Simfile, always written out in full, because
 * app.chart has its own Simfile, Chart and NoteType, which the .dwi tests use. A silent proxy
 * replaces Gdx.app for the whole class, and the old value is put back at the end.
 */
package app.chart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import app.simfile.Measure;
import app.simfile.NoteType;
import app.simfile.Segment;
import app.simfile.StepsType;

/** The .sm and .dwi readers the song list and the songs use, on files written here. */
public class ChartFilesTest {
    /**
     * Whatever Gdx.app held before this class ran, so later test classes in the same JVM see it
     * again.
     */
    private static Application previousApp;

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @BeforeClass
    public static void silentLog() {
        previousApp = Gdx.app;
        // The readers log through Gdx.app; no backend runs here.
        Gdx.app = (Application) Proxy.newProxyInstance(Application.class.getClassLoader(),
                new Class<?>[] {Application.class}, (proxy, method, args) -> null);
    }

    @AfterClass
    public static void restoreLog() {
        Gdx.app = previousApp;
    }

    /**
     * Writes UTF-8 text to a new file in the temporary folder; newFile throws if the same name is
     * used twice in one test.
     */
    private FileHandle write(String name, String text) throws IOException {
        File file = folder.newFile(name);
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return new FileHandle(file);
    }

    private app.simfile.Simfile readSm(FileHandle file) throws IOException {
        // As a StepmaniaSong loads it: the whole file, the notes of the wanted chart only.
        return new app.simfile.Simfile(file.read(), false, true, ChartMode.SM_MEDIUM, StepsType.DANCE_SINGLE, false, false);
    }

    @Test
    public void smFileGivesChartsTimingsAndRows() throws IOException {
        // Fields of a #NOTES header in order: steps type, an empty description, difficulty, meter,
        // then the radar values; %s and %d take the difficulty name and the meter.
        String header = "#NOTES:\n     dance-single:\n     :\n     %s:\n     %d:\n     0,0,0,0,0:\n";
        // Three charts: Medium (meter 5) with two four-row measures, Nightmare (12) and Easy (2).
        // Note codes are 1 for a tap, 2 for a hold start, 3 for a hold end, 4 for a roll and M for
        // a mine.
        app.simfile.Simfile sm = readSm(write("song.sm", "#TITLE:Song;\n#ARTIST:Someone;\n#MUSIC:song.ogg;\n"
                + "#OFFSET:-0.100;\n#BPMS:0.000=120.000,4.000=240.000;\n#STOPS:8.000=0.500;\n"
                + String.format(header, "Medium", 5) + "1001\n4000\n0M00\n3000\n,\n0200\n0000\n0300\n0000\n;\n"
                + String.format(header, "Nightmare", 12) + "1111\n;\n"
                + String.format(header, "Easy", 2) + "1000\n0100\n0010\n0001\n;\n"));

        // The -0.100 from #OFFSET keeps its sign; 1e-6 is allowed because 0.1 has no exact float.
        assertEquals(-0.1f, sm.getOffset(), 1e-6f);
        assertEquals(2, sm.getBpms().size());
        // The second #BPMS pair, 4.000=240.000, becomes a change to 240 bpm at beat 4.
        assertEquals(4f, sm.getBpms().get(1).getBeat(), 0f);
        assertEquals(240f, sm.getBpms().get(1).getBpm(), 0f);
        assertEquals(1, sm.getStops().size());
        // #STOPS 8.000=0.500 is a half-second stop at beat 8.
        assertEquals(8f, sm.getStops().get(0).getBeat(), 0f);
        assertEquals(0.5f, sm.getStops().get(0).getDuration(), 0f);

        // The chart with an unknown difficulty is dropped; the rest are kept easiest first.
        List<app.simfile.Chart> charts = sm.getCharts(StepsType.DANCE_SINGLE);
        assertEquals(2, charts.size());
        assertEquals(ChartMode.SM_EASY, charts.get(0).getDifficulty());
        // Easy has no segments because readSm asks for Medium's notes only.
        assertTrue(charts.get(0).getSegments().isEmpty());

        app.simfile.Chart medium = sm.getChartAt(StepsType.DANCE_SINGLE, ChartMode.SM_MEDIUM);
        assertEquals(ChartMode.SM_MEDIUM, medium.getDifficulty());
        assertEquals(5, medium.getMeter());
        List<Segment> segments = medium.getSegments();
        assertEquals(2, segments.size());
        // Each Measure here is one row, so the first measure's four lines give four entries: 1001,
        // 4000, 0M00 and 3000.
        assertEquals(4, segments.get(0).getMeasures().size());
        assertRow(segments.get(0).getMeasures().get(0), NoteType.TAP_NOTE, NoteType.NO_NOTE, NoteType.NO_NOTE, NoteType.TAP_NOTE);
        // The roll code 4 reads as ROLL_BEGIN and M reads as MINE_SHOCK.
        assertRow(segments.get(0).getMeasures().get(1), NoteType.ROLL_BEGIN, NoteType.NO_NOTE, NoteType.NO_NOTE, NoteType.NO_NOTE);
        assertRow(segments.get(0).getMeasures().get(2), NoteType.NO_NOTE, NoteType.MINE_SHOCK, NoteType.NO_NOTE, NoteType.NO_NOTE);
        // In the second measure, rows 0 and 2 (0200 and 0300) are the head and the tail of a hold
        // in lane 1.
        assertRow(segments.get(1).getMeasures().get(0), NoteType.NO_NOTE, NoteType.TAP_HOLD_START, NoteType.NO_NOTE, NoteType.NO_NOTE);
        assertRow(segments.get(1).getMeasures().get(2), NoteType.NO_NOTE, NoteType.TAP_HOLD_END, NoteType.NO_NOTE, NoteType.NO_NOTE);

        // Tags the file leaves out get their defaults, so the text written back reads again.
        app.simfile.Simfile again = readSm(write("again.sm", sm.toString()));
        // The first file had no sample start, yet the text written back and read again gives 0 for
        // it and keeps the offset.
        assertEquals(0f, again.getSampleStart(), 0f);
        assertEquals(-0.1f, again.getOffset(), 1e-6f);
    }

    private static void assertRow(Measure row, NoteType... notes) {
        // The row's notes must equal the given lanes in order.
        assertEquals(Arrays.asList(notes), row.getNotes());
    }

    @Test
    public void emptySmFileHasNoChart() throws IOException {
        // An empty file, with no tags and no #NOTES block.
        app.simfile.Simfile sm = readSm(write("empty.sm", ""));

        assertTrue(sm.getBpms().isEmpty());
        // Asking for a chart that isn't there gives null and doesn't throw.
        assertNull(sm.getChartAt(StepsType.DANCE_SINGLE, ChartMode.SM_MEDIUM));
    }

    @Test
    public void dwiFileGivesChartsTimingsAndSymbols() throws IOException {
        // #GAP and #FREEZE are in milliseconds, and #CHANGEBPM and #FREEZE give beat=value pairs.
        // The MANIAC chart is written before BASIC.
        FileHandle file = write("song.dwi", "#TITLE:Song;\n#ARTIST:Someone;\n#FILE:song.mp3;\n#BPM:150;\n#GAP:250;\n"
                + "#CHANGEBPM:32=300;\n#FREEZE:64=500;\n#SINGLE:MANIAC:9:8888;\n#SINGLE:BASIC:3:2!20(4000)<46>2;\n");
        // As a SongChart loads it: the notes of the wanted chart only.
        Simfile dwi = new Simfile(file, false, true, ChartMode.DWI_BASIC, PlayStyle.SINGLE);

        // A 250 ms gap becomes an offset of -0.25 s.
        assertEquals(-0.25f, dwi.getOffset(), 0f);
        assertEquals("song.mp3", dwi.getMusicFile());
        // No banner tag was written, yet the banner reads song.png, built from the song's base
        // name.
        assertEquals("song.png", dwi.getBanner());
        assertEquals(2, dwi.getBpms().size());
        assertEquals(0f, dwi.getBpms().get(0).getBeat(), 0f);
        assertEquals(150f, dwi.getBpms().get(0).getBpm(), 0f);
        assertEquals(32f, dwi.getBpms().get(1).getBeat(), 0f);
        assertEquals(300f, dwi.getBpms().get(1).getBpm(), 0f);
        assertEquals(1, dwi.getStops().size());
        assertEquals(64f, dwi.getStops().get(0).getBeat(), 0f);
        // The 500 ms freeze becomes a 0.5 s stop.
        assertEquals(0.5f, dwi.getStops().get(0).getDuration(), 0f);

        List<Chart> charts = dwi.getCharts(PlayStyle.SINGLE);
        // The charts come back BASIC first, even though MANIAC was written first; MANIAC isn't the
        // wanted chart, so it holds no notes.
        assertEquals(2, charts.size());
        assertEquals(ChartMode.DWI_MANIAC, charts.get(1).getDifficulty());
        assertNull(charts.get(1).getNotes());

        // The first chart at or above the wanted difficulty.
        Chart basic = dwi.findChart(PlayStyle.SINGLE, ChartMode.DWI_BASIC);
        assertEquals(ChartMode.DWI_BASIC, basic.getDifficulty());
        assertEquals(3, basic.getMeter());
        // The notes 2!20(4000)<46>2 decode one symbol at a time. 2 is a down step and ! is the
        // hold modifier, followed by another 2 and an empty 0. ( opens 16th notes around a 4
        // (left) and three 0s, and ) closes them. < and > enclose the jump of 4 (left) and 6
        // (right), and a last 2 comes after.
        assertEquals(Arrays.asList(
                app.chart.NoteType.TAP_NOTE_D, app.chart.NoteType.MODIFIER_HOLD, app.chart.NoteType.TAP_NOTE_D,
                app.chart.NoteType.NO_NOTE, app.chart.NoteType.BEAT_MODIFIER_16_START, app.chart.NoteType.TAP_NOTE_L,
                app.chart.NoteType.NO_NOTE, app.chart.NoteType.NO_NOTE, app.chart.NoteType.NO_NOTE,
                app.chart.NoteType.BEAT_MODIFIER_16_END, app.chart.NoteType.GROUP_START, app.chart.NoteType.TAP_NOTE_L,
                app.chart.NoteType.TAP_NOTE_R, app.chart.NoteType.GROUP_END, app.chart.NoteType.TAP_NOTE_D),
                Arrays.asList(basic.getNotes()));
        // toString writes the chart back as difficulty, meter and notes with the symbols exactly
        // as read.
        assertEquals("BASIC:3:2!20(4000)<46>2;", basic.toString());
        // No ANOTHER chart exists, so the search moves up to MANIAC.
        assertEquals(ChartMode.DWI_MANIAC, dwi.findChart(PlayStyle.SINGLE, ChartMode.DWI_ANOTHER).getDifficulty());
    }

    @Test
    public void emptyDwiFileHasNoChart() throws IOException {
        Simfile dwi = new Simfile(write("empty.dwi", ""), false, true, ChartMode.DWI_BASIC, PlayStyle.SINGLE);

        // No BPM was set anywhere, so the display BPM is null rather than 0.
        assertNull(dwi.getDisplayBpm());
        assertNull(dwi.findChart(PlayStyle.SINGLE, ChartMode.DWI_BASIC));
    }
}
