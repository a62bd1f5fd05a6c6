/*
 * Parses a StepMania-style text simfile from a UTF-8 stream in a single pass inside the
 * constructor and then exposes the results through getters and toString. Each line is trimmed and
 * matched case-insensitively against tag prefixes; a value that runs over several lines is joined
 * by readMultiLine. Timing tags become Bpm, Stop and TimedValue lists, and each #NOTES section is
 * handed to Chart, which reads from the same reader. Constructor flags select header-only reading,
 * a steps-type and difficulty filter, and stopping after the first stored chart. Fields still
 * missing after the loop get defaults, and toString writes the data back in tag form.
 */
package app.simfile;

import com.badlogic.gdx.Gdx;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

/**
 * Holds one parsed simfile. Apart from the protected readNotes, nothing outside the constructor
 * changes its fields.
 */
public class Simfile {

    // Meta data
    private String title        = null;
    private String subtitle     = null;
    private String artist       = null;
    private String titleTranslit= null;
    private String subtitleTranslit=null;
    private String artistTranslit  = null;
    private String credit       = null;
    private String banner       = null;
    private String background   = null;
    private String lyricsPath   = null;
    private String cdTitle      = null;
    private String searchQuery  = null;
    private String music        = null; // Name of the music file
    private String musicDirectLink;  // Direct link to the music file.
    private String[] musicDlLinks;   // Download links to the music file.
    private String youtubeLink;      // YouTube link of the music.
    private Float defaultOffset = null; // Default offset
    private Float offset = null;    // Offset from the metadata (optional)
    private Float sampleStart = null;   // Sample start for the preview
    private Float sampleLength = null;  // Sample length ...
    private Boolean selectable = null;  // Whether the song is selectable

    // Timing
    private List<app.timing.Bpm> bpms = null;
    private String displayBpm = null;
    private List<app.timing.Stop> stops = null;

    private List<TimedValue> bgChanges = null;

    // Charts by steps type
    private HashMap<StepsType, ArrayList<Chart>> charts = new HashMap<>();

    /**
     * Line filter that persists across loop iterations. While non-null, a line whose lowercase
     * form does not start with it is dropped before any tag matching. It is set to "#" so that the
     * note rows of an unwanted chart are skipped until the next tag line, and it is cleared after
     * a valid chart has been stored.
     */
    String skipPrefix = null;

    public Simfile(InputStream stream,
                   boolean headerOnly,
                   boolean readSegments,
                   app.chart.ChartMode diffFilter,
                   StepsType stepsTypeFilter,
                   boolean stopAfterFirstParsedChart,
                   boolean allowEarlyStop) throws IOException {

        // Start time for the load-time message logged at the end of the constructor.
        long t0 = System.currentTimeMillis();

        // Read the file buffer
        BufferedReader buffer = new BufferedReader(new InputStreamReader(stream, Charset.forName("UTF-8")));
        String currentLine = null;
        while((currentLine=buffer.readLine()) != null) {
            // Skip commented lines.
            if(currentLine.trim().startsWith("//"))
                continue;

            currentLine = currentLine.trim();
            String currentLineLC = currentLine.toLowerCase();

            if(skipPrefix != null) {
                if (!currentLineLC.startsWith(skipPrefix))
                    continue;
            }

            // Tags are tested against the lowercased line, but the uppercase prefix passed to
            // readValue is only used for its length, so a tag matches in any letter case. The null
            // guard means only the first occurrence of each tag counts.
            if(title == null && currentLineLC.startsWith("#title:")) {
                title = readValue(currentLine, "#TITLE:", ";", buffer); continue;
            }
            if(artist == null && currentLineLC.startsWith("#artist:")) {
                artist = readValue(currentLine, "#ARTIST:", ";", buffer); continue;
            }
            if(banner == null && currentLineLC.startsWith("#banner:")) {
                banner = readValue(currentLine, "#BANNER:", ";", buffer); continue;
            }
            // These four tags do not continue, but they fall through harmlessly: none of the later
            // prefixes match them, and the line then ends at the header-only branch or at the
            // #notes: test.
            if(displayBpm == null && currentLineLC.startsWith("#displaybpm:")) {
                displayBpm = readValue(currentLine, "#DISPLAYBPM:", ";", buffer);
            } else if(bpms == null && currentLineLC.startsWith("#bpms:")) {
                bpms = parseBpms(readValue(currentLine, "#BPMS:", ";", buffer));
            } else if(musicDirectLink == null && currentLineLC.startsWith("#musicdirectlink:")) {
                musicDirectLink = readValue(currentLine, "#MUSICDIRECTLINK:", ";", buffer);
            } else if(music == null && currentLineLC.startsWith("#music:")) {
                music = readValue(currentLine, "#MUSIC:", ";", buffer);
            }
            // In header-only mode every line ends here, so tags further down are never read.
            // Reading stops early only once all the fields listed are set and allowEarlyStop is true.
            if(headerOnly) {
                if(title != null && artist != null && banner != null && bpms != null && displayBpm != null && music != null && allowEarlyStop && musicDirectLink != null)
                    break; continue;
            }
            if (subtitle == null && currentLineLC.startsWith("#subtitle:")) {
                subtitle = readValue(currentLine, "#SUBTITLE:", ";", buffer);
                continue;
            }
            if (titleTranslit == null && currentLineLC.startsWith("#titletranslit:")) {
                titleTranslit = readValue(currentLine, "#TITLETRANSLIT:", ";", buffer);
                continue;
            }
            if (subtitleTranslit == null && currentLineLC.startsWith("#subtitletranslit:")) {
                subtitleTranslit = readValue(currentLine, "#SUBTITLETRANSLIT:", ";", buffer);
                continue;
            }
            if (artistTranslit == null && currentLineLC.startsWith("#artisttranslit:")) {
                artistTranslit = readValue(currentLine, "#ARTISTTRANSLIT:", ";", buffer);
                continue;
            }
            if (credit == null && currentLineLC.startsWith("#credit:")) {
                credit = readValue(currentLine, "#CREDIT:", ";", buffer);
                continue;
            }
            if(background == null && currentLineLC.startsWith("#background:")) {
                background = readValue(currentLine, "#BACKGROUND:", ";", buffer); continue;
            }
            if(lyricsPath == null && currentLineLC.startsWith("#lyricspath:")) {
                lyricsPath = readValue(currentLine, "#LYRICSPATH:", ";", buffer); continue;
            }
            if(cdTitle == null && currentLineLC.startsWith("#cdtitle:")) {
                cdTitle = readValue(currentLine, "#CDTITLE:", ";", buffer); continue;
            }
            // readValue reads until the joined text ends in ";" and strips only that last one, so
            // "#MUSICDLINKS:a;b;" yields "a;b", which is then split into two links.
            if(musicDlLinks == null && currentLineLC.startsWith("#musicdlinks:")) {
                String s = readValue(currentLine, "#MUSICDLINKS:", ";", buffer);
                if(s != null)
                    musicDlLinks = s.split(";");
                continue;
            }
            if(youtubeLink == null && currentLineLC.startsWith("#youtubelink:")) {
                youtubeLink = readValue(currentLine, "#YOUTUBELINK:", ";", buffer); continue;
            }
            if(offset == null && currentLineLC.startsWith("#offset:")) {
                // Float.valueOf throws NumberFormatException on an empty or non-numeric value.
                // Nothing here catches it, so a bad offset aborts the whole constructor. The same
                // holds for the other Float tags below.
                offset = Float.valueOf(readValue(currentLine, "#OFFSET:", ";", buffer)); continue;
            }
            if(defaultOffset == null && currentLineLC.startsWith("#defaultoffset:")) {
                defaultOffset = Float.valueOf(readValue(currentLine, "#DEFAULTOFFSET:", ";", buffer)); continue;
            }
            if(searchQuery == null && currentLineLC.startsWith("#searchquery:")) {
                searchQuery = readValue(currentLine, "#SEARCHQUERY:", ";", buffer); continue;
            }
            if(sampleStart == null && currentLineLC.startsWith("#samplestart:")) {
                sampleStart = Float.valueOf(readValue(currentLine, "#SAMPLESTART:", ";", buffer)); continue;
            }
            if(sampleLength == null && currentLineLC.startsWith("#samplelength:")) {
                sampleLength = Float.valueOf(readValue(currentLine, "#SAMPLELENGTH:", ";", buffer)); continue;
            }
            if (selectable == null && currentLineLC.startsWith("#selectable:")) {
                // Any value other than "yes" in any case, including an empty one, makes the song
                // unselectable.
                selectable = "YES".equalsIgnoreCase(readValue(currentLine, "#SELECTABLE:", ";", buffer));
                continue;
            }
            if (stops == null && currentLineLC.startsWith("#stops:")) {
                // parseStops assigns the stops field itself, so once a #STOPS tag has been parsed
                // the null guard ignores any later ones.
                parseStops(readValue(currentLine, "#STOPS:", ";", buffer)); continue;
            }
            // #BGCHANGES is the only tag read with comment stripping, so a "//" comment on a
            // continuation line is cut off before the lines are joined.
            if (bgChanges == null && currentLineLC.startsWith("#bgchanges:")) {
                // Fetch multiline.
                parseBgChanges(readMultiLine(currentLine, "#BGCHANGES:", ";", buffer, true));
                continue;
            }
            if(headerOnly)
                continue;

            if(!currentLineLC.startsWith("#notes:"))
                continue;

            // The line after #NOTES: is consumed here and passed on together with the tag line, so
            // Chart sees both. If it does not contain the filter's string form, the chart is
            // skipped by setting skipPrefix, and its rows are ignored until the next line starting
            // with "#".
            String firstLineOfNotes = buffer.readLine();
            if(!firstLineOfNotes.contains(stepsTypeFilter.toString())) {
                skipPrefix = "#";
                continue;
            }

            // We add them to our charts and of course merge those of the same kind.
            if(readNotes(buffer, currentLine + "\n" + firstLineOfNotes, ";", readSegments, diffFilter, stepsTypeFilter)) {
                // Skip all other charts.
                skipPrefix = "#";
            } else {
                // Don't skip anything.
                skipPrefix = null;
            }
            // charts.size() counts steps types that have at least one stored chart. readNotes
            // stores a chart even when it is invalid, as long as it has a type and a difficulty,
            // so this also stops after a stored invalid chart.
            if(stopAfterFirstParsedChart && charts.size() > 0) {
                // Stop parsing, this file is not interesting anymore anyway.
                break;
            }
        }
        buffer.close();

        // Assign default values where needed

        title = applyStringDefault(title, "");
        // Text fields fall back to "", but music, musicDirectLink and youtubeLink fall back to
        // null, so callers must null-check those.
        subtitle = applyStringDefault(subtitle, "");
        artist = applyStringDefault(artist, "");
        titleTranslit = applyStringDefault(titleTranslit, "");
        subtitleTranslit = applyStringDefault(subtitleTranslit, "");
        artistTranslit = applyStringDefault(artistTranslit, "");
        credit = applyStringDefault(credit, "");
        banner = applyStringDefault(banner, "");
        background = applyStringDefault(background, "");
        lyricsPath = applyStringDefault(lyricsPath, "");
        cdTitle = applyStringDefault(cdTitle, "");
        music = applyStringDefault(music, null);
        musicDlLinks = applyArrayDefault(musicDlLinks, new String[] {});
        musicDirectLink = applyStringDefault(musicDirectLink, null);
        youtubeLink = applyStringDefault(youtubeLink, null);
        // A missing default offset stays null: StepmaniaSong shifts by a found audio gap only
        // when the file gives one.
        applyFloatDefault(defaultOffset, 0);
        // After these lines, offset, sampleStart, sampleLength and selectable are never null.
        offset = applyFloatDefault(offset, 0);
        sampleStart = applyFloatDefault(sampleStart, 0);
        sampleLength = applyFloatDefault(sampleLength, 0);
        selectable = applyBooleanDefault(selectable, true);

        // Without #BPMS the list becomes empty and displayBpm keeps whatever was parsed, possibly
        // null. Otherwise a missing display BPM becomes the string form of the first entry's BPM.
        // If that lookup throws, the catch leaves displayBpm null.
        if(bpms == null) {
            bpms = new ArrayList<>();
        } else if (displayBpm == null) {
            try {
                // No display BPM given, use the first BPM value.
                displayBpm = "" +bpms.get(0).getBpm();
            } catch(Exception e) { }
        }

        if(stops == null)
            stops = new ArrayList<>();

        if(bgChanges == null)
            bgChanges = new ArrayList<>();

        if(charts == null)
            charts = new HashMap<>();

        // Logs the title, artist and elapsed milliseconds through libGDX's application logger.
        Gdx.app.log("BeatManiac", "File " + title + " : " + artist + " loaded in " + (System.currentTimeMillis() - t0) + " ms!");
    }

    /**
     * Returns the given value unchanged, or the boxed default when it is null. The caller must
     * assign the result for the default to take effect.
     */
    private Float applyFloatDefault(Float f, float d) {
        if(f == null)
            f = d;
        return f;
    }

    private String applyStringDefault(String val, String def) {
        if(val == null)
            val = def;
        return val;
    }

    private String[] applyArrayDefault(String[] val, String[] def) {
        if(val == null)
            val = def;
        return val;
    }

    /**
     * Returns the value between prefix and suffix, reading further lines from the buffer if needed.
     *
     * @param currentLine
     * @param prefix e.g. "#TITLE:"
     * @param suffix e.g. ";"
     * @param buffer
     * @return
     * @throws IOException
     */
    private String readValue(final String currentLine, final String prefix, final String suffix, final BufferedReader buffer) throws IOException {
        // Single-line tag values use the same joining as multi-line ones, only without comment
        // stripping.
        return readMultiLine(currentLine, prefix, suffix, buffer, false);
    }

    /**
     * Appends further lines with no separator until the text ends with the suffix or the reader is
     * exhausted, then removes the prefix length from the front and the suffix length from the
     * back. For example, "#BPMS:0=120," followed by "64=140;" becomes "#BPMS:0=120,64=140;" and
     * returns "0=120,64=140". Continuation lines are not trimmed, and the reader is left just
     * after the last line consumed.
     */
    private String readMultiLine(final String currentLine, final String prefix, final String suffix, final BufferedReader buffer, boolean stripComments) throws IOException {
        String line = currentLine;
        String nextLine = null;
        while(!line.endsWith(suffix) && (nextLine = buffer.readLine()) != null) {
            if(stripComments) {
                int q = nextLine.indexOf("//");
                if(q >= 0)
                    nextLine = nextLine.substring(0, q);
            }
            line += nextLine;
        }
        // Guards the substring against text shorter than prefix plus suffix. For example, a bare
        // "#TITLE:" at end of input (7 characters, less than 7 + 1) returns "".
        if(line.length() < prefix.length() + suffix.length())
            return "";

        line = line.substring(prefix.length(), line.length() - suffix.length());
        return line;
    }

    /**
     * Replaces bgChanges with entries of the form beat=value separated by commas. Empty entries
     * are skipped, and only the first two "=" parts of an entry are used. For example,
     * "0=bg.png,99999=-nosongbg-" keeps only the first entry.
     */
    private void parseBgChanges(final String values) {
        bgChanges = new ArrayList<>();
        final String[] changes = values.split(",");
        for(int i =0 ; i < changes.length; i++) {
            String change = changes[i];

            if(change.isEmpty())
                continue;

            // Read beat + value
            String[] changeSplit = change.split("=");

            // Parsing stops at the first entry without "=", keeping the entries read before it.
            if(changeSplit.length < 2)
                // Malformed entry, stop here.
                break;

            try {
                // A beat that is not a number ends parsing through the catch below, again keeping
                // the earlier entries.
                TimedValue switchValue = new TimedValue(Float.valueOf(changeSplit[0]), changeSplit[1]);
                // Skip the -nosongbg- marker.
                if(!(switchValue.getBeat() == 99999 && "-nosongbg-".equalsIgnoreCase(switchValue.getValue())))
                    bgChanges.add(switchValue);
            } catch(NumberFormatException e) {
                return;
            }
        }
    }

    /**
     * Unlike the stop and background parsers, this one is strict: every comma-separated entry must
     * split into exactly beat and BPM, or an IllegalArgumentException propagates out of the
     * constructor. "0=120,,4=140" fails on the empty middle entry. A trailing comma is tolerated
     * because String.split drops trailing empty strings.
     */
    private List<app.timing.Bpm> parseBpms(String bpmsValue) {
        List<app.timing.Bpm> result = new ArrayList<>();
        String[] bpms = bpmsValue.split(",");
        for(int i =0 ; i < bpms.length; i++) {
            String bpm = bpms[i];
            // Read beat + bpm
            String[] bpmSplit = bpm.split("=");
            if(bpmSplit.length != 2)
                throw new IllegalArgumentException("Invalid BPM entry: " + bpms[i] + " !");
            try {
                result.add(new app.timing.Bpm(Float.valueOf(bpmSplit[0]), Float.valueOf(bpmSplit[1])));
            } catch(NumberFormatException e) {
                throw new IllegalArgumentException("Invalid BPM entry (Unable to parse value): " + bpms[i] + " !", e);
            }
        }
        return result;
    }

    /**
     * Same entry format as BPMs, beat=duration, but empty entries are skipped. A malformed
     * non-empty entry still throws IllegalArgumentException, leaving stops holding the entries
     * parsed before it.
     */
    private void parseStops(String stopsValue) {
        stops = new ArrayList<>();
        String[] values = stopsValue.split(",");
        for(int i =0 ; i < values.length; i++) {
            String value = values[i];

            if(value.isEmpty())
                continue;

            // Read beat + duration
            String[] bpmSplit = value.split("=");
            if(bpmSplit.length != 2)
                throw new IllegalArgumentException("Invalid Stop entry: " + values[i] + " !");
            try {
                stops.add(new app.timing.Stop(Float.valueOf(bpmSplit[0]), Float.valueOf(bpmSplit[1])));
            } catch(NumberFormatException e) {
                throw new IllegalArgumentException("Invalid Stop entry (Unable to parse value): " + values[i] + " !", e);
            }
        }
    }

    private Boolean applyBooleanDefault(Boolean b, boolean def) {
        if(b == null)
            b = def;
        return b;
    }

    /**
     * Reads a chart and adds it to the charts of its steps type.
     *
     * @param buffer
     * @param currentLine
     * @param suffix
     * @param readSegments
     * @param mode
     * @param smType
     * @return true if the following charts should be skipped
     */
    protected Boolean readNotes(final BufferedReader buffer, String currentLine, final String suffix, boolean readSegments, app.chart.ChartMode mode, StepsType smType) {

        // Chart reads its rows from the shared reader, so after this call the constructor's loop
        // resumes wherever Chart stopped reading.
        Chart chart = new Chart(buffer, currentLine, readSegments, mode, smType);
        // A chart without a steps type or difficulty is not stored. Returning true makes the
        // constructor skip the remaining rows until the next "#" line.
        if(chart.getStepsType() == null || chart.getDifficulty() == null)
            // Just skip this
            return Boolean.TRUE;

        StepsType type = chart.getStepsType();
        ArrayList<Chart> chartsOfType;
        if(charts.containsKey(type)) {
            chartsOfType = charts.get(type);
        } else {
            chartsOfType = new ArrayList<>();
            charts.put(type, chartsOfType);
        }
        chartsOfType.add(chart);

        // Re-sorting after each insertion keeps every list in ascending difficulty order, which
        // getChartAt depends on. Collections.sort is stable, so charts with equal order keep their
        // file order. A null difficulty or order makes the comparator report the first chart as
        // greater.
        Collections.sort(chartsOfType, new Comparator<Chart>(){
            @Override
            public int compare(Chart o1, Chart o2) {
                try {
                    return o1.getDifficulty().getOrder() - o2.getDifficulty().getOrder();
                } catch(NullPointerException e) {
                    return 1;
                }
            }
        });
        // Invalid charts have already been stored above. True only tells the constructor to skip
        // the rest of the section.
        return !chart.isValid();
    }

    public String getArtist() {
        return artist;
    }

    public String getBackground() {
        return background;
    }

    public String getBanner() {
        return banner;
    }

    public List<TimedValue> getBgChanges() {
        return bgChanges;
    }

    public List<app.timing.Bpm> getBpms() {
        return bpms;
    }

    public Float getDefaultOffset() {
        return defaultOffset;
    }

    public String getDisplayBpm() {
        return displayBpm;
    }

    public String getMusic() {
        return music;
    }

    public String[] getMusicDlLinks() {
        return musicDlLinks;
    }

    public String getMusicDirectLink() {
        return musicDirectLink;
    }

    /**
     * Returns the first chart in the sorted list whose difficulty order is at least the requested
     * one, or the hardest chart if none reaches it. With orders 1, 3, 4, a request of 2 gives the
     * order-3 chart and a request of 5 gives the order-4 chart. Returns null when the steps type
     * has no charts. Every stored chart has a difficulty, so getDifficulty() is non-null here.
     */
    public Chart getChartAt(StepsType stepsType, app.chart.ChartMode diff) {
        if(!charts.containsKey(stepsType)) {
            return null;
        }
        ArrayList<Chart> chartsOfType = charts.get(stepsType);
        if(chartsOfType.size() == 0)
            return null;

        Chart chart = chartsOfType.get(0);
        for(int i = 0; i < chartsOfType.size(); i++) {
            chart = chartsOfType.get(i);
            if(chart.getDifficulty().getOrder() >= diff.getOrder())
                break;
        }
        return chart;
    }

    /**
     * Returns the stored list itself rather than a copy, so changes made by the caller affect this
     * simfile.
     */
    public ArrayList<Chart> getCharts(StepsType stepsType) {
        if(!charts.containsKey(stepsType)) {
            return null;
        }
        return charts.get(stepsType);
    }

    /**
     * The constructor already defaults offset to 0. The null check only matters if offset is read
     * before construction finishes.
     */
    public float getOffset() {
        return offset == null ? 0 : offset;
    }

    public Float getSampleLength() {
        return sampleLength;
    }

    public Float getSampleStart() {
        return sampleStart;
    }

    public String getSearchQuery() {
        return searchQuery;
    }

    public List<app.timing.Stop> getStops() {
        return stops;
    }

    /**
     * Rebuilds tag text from the parsed fields. Defaulted values are written too, so a missing tag
     * comes back as an empty or zero value.
     */
    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append("#TITLE:").append(title).append(";\n");
        sb.append("#SUBTITLE:").append(subtitle).append(";\n");
        sb.append("#ARTIST:").append(artist).append(";\n");
        sb.append("#TITLETRANSLIT:").append(titleTranslit).append(";\n");
        sb.append("#SUBTITLETRANSLIT:").append(subtitleTranslit).append(";\n");
        sb.append("#ARTISTTRANSLIT:").append(artistTranslit).append(";\n");
        sb.append("#CREDIT:").append(credit).append(";\n");
        sb.append("#BANNER:").append(banner).append(";\n");
        sb.append("#BACKGROUND:").append(background).append(";\n");
        sb.append("#LYRICSPATH:").append(lyricsPath).append(";\n");
        sb.append("#CDTITLE:").append(cdTitle).append(";\n");
        sb.append("#MUSIC:").append(music).append(";\n");
        // String.format uses the default locale, which may print "0,500". Replacing commas gives
        // the "0.500" form the parser reads back with Float.valueOf.
        sb.append("#OFFSET:").append(String.format("%.3f", offset).replace(",", ".")).append(";\n");
        if(defaultOffset != null)
            sb.append("#DEFAULTOFFSET:").append(String.format("%.3f", defaultOffset).replace(",", ".")).append(";\n");
        sb.append("#SAMPLESTART:").append(String.format("%.3f", sampleStart).replace(",", ".")).append(";\n");
        sb.append("#SAMPLELENGTH:").append(String.format("%.3f", sampleLength).replace(",", ".")).append(";\n");
        // Null counts as YES, matching the constructor's default.
        sb.append("#SELECTABLE:").append((selectable == null || selectable) ? "YES" : "NO").append(";\n");
        sb.append("#BPMS:");
        for(int i = 0; i < bpms.size(); i++) {
            app.timing.Bpm bpm = bpms.get(i);
            sb.append(String.format("%.3f", bpm.getBeat()).replace(",", ".")).append("=").append(String.format("%.3f", bpm.getBpm()).replace(",", "."));
            if(i < bpms.size()-1)
                sb.append(",");
        }
        sb.append(";\n");
        sb.append("#STOPS:");
        for(int i = 0; i < stops.size(); i++) {
            app.timing.Stop stop = stops.get(i);
            // The stop beat is appended in its default string form, unlike BPM beats, which are
            // formatted to three decimals.
            sb.append(stop.getBeat()).append("=").append(String.format("%.3f", stop.getDuration()).replace(",", "."));
            if(i < stops.size()-1)
                sb.append(",");
        }
        sb.append(";\n");
        sb.append("#BGCHANGES:");
        for(int i = 0; i < bgChanges.size(); i++) {
            TimedValue bgChange = bgChanges.get(i);
            // Background entries dropped during parsing, such as the beat 99999 -nosongbg- marker,
            // are not written back.
            sb.append(bgChange.getBeat()).append("=").append(bgChange.getValue());
            if(i < bgChanges.size()-1)
                sb.append(",");
        }
        sb.append(";\n\n");

        // HashMap iteration order is unspecified, so the order of steps types in the output can
        // differ between runs. Within a type, charts appear in ascending difficulty.
        for(StepsType smType : charts.keySet()) {
            ArrayList<Chart> chartsOfType = charts.get(smType);
            for(int i = 0; i < chartsOfType.size(); i++)
                sb.append(chartsOfType.get(i));
        }

        return sb.toString();
    }

    public String getTitle() {
        return title;
    }

    public String getYoutubeLink() {
        return youtubeLink;
    }
}
