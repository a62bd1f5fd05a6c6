/*
 * Turns one chart of a step file into timed rows of notes, and supplies the song's music, images
 * and scorers on demand. load parses the file through Simfile and loads the music, then passes the
 * chart's note tokens with its BPM and stop lists to buildRows. buildRows places each token on a
 * measure position, asks computeTiming for its time and BPM, applies the engine's note settings
 * and then links each hold's start, middle and end rows. The rows become the song's chart, and
 * load marks the song running only when the whole try block completes. Title, cover and banner are
 * filled lazily: getTitle calls load first if needed, and the image getters use the file names
 * that load records.
 */
package app.song;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Texture;

import app.assets.BeatManiacGame;
import app.assets.Disposer;
import app.assets.SettingsEngine;
import app.assets.HashUtil;
import app.beatmap.FileSearch;
import app.chart.Simfile;
import app.chart.Chart;
import app.chart2.ArrowMode;
import app.chart2.ChartRow;
import app.chart2.NoteType;
import app.chart2.Scroller;
import app.chart2.Song;
import app.level.Beatmap;
import app.lane.ScoreTracker;
import app.lane.ScreenOffset;

import app.timing.Bpm;
import app.chart.ChartMode;
import app.timing.Stop;

import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.List;

/**
 * Song loaded from a DWI file.
 */
public class SongChart extends Song {
    /**
     * Subtracted from every computed row time in buildRows; load sets it from the simfile's
     * offset.
     */
    protected float chartOffset;
    /**
     * Built on the first getScroller call and reused afterwards.
     */
    protected ScoreTracker[] trackers = null;
    protected BeatManiacGame host;
    protected Beatmap metadata;
    private ArrowMode arrowMode;
    private ChartMode difficulty;
    private FileHandle songFile;
    private String title;
    private boolean oggMusic = false;
    /**
     * Both names are set by load, and the image getters search for them before falling back to
     * filename patterns, so before load they search with null.
     */
    private String backgroundName = null;
    private String bannerName = null;

    /**
     * Only stores its arguments; nothing is read from disk until load runs.
     */
    public SongChart(BeatManiacGame host, FileHandle file, ArrowMode arrowMode, ChartMode difficulty, Beatmap judgement) {
        this.songFile = file;
        this.host = host;
        this.difficulty = difficulty;
        this.arrowMode = arrowMode;
        this.metadata = judgement;
    }

    /**
     * Reads tokens left to right, tracking a measure counter and a row position inside the measure
     * (beatSum out of currentBeat rows). Row beats are kept as measure times 4, the unit of the
     * BPM and stop beats, while BPM and stop rows are inserted, then divided by 4 at the end. At
     * least one row must be produced, since the hold passes size their state from rowArray[0].
     */
    private ChartRow[] buildRows(Chart chart, float offset, List<Bpm> bpms, List<Stop> stops) {
        // The turn setting is applied to each resolved row before it is built; freeze, mines and
        // cut are applied to the note array of each stored row.
        SettingsEngine.Turn judgment = this.host.getEngine().getTurn();
        SettingsEngine.Freeze freeze = this.host.getEngine().getFreeze();
        SettingsEngine.Mines holdFilter = this.host.getEngine().getMines();
        SettingsEngine.Cut cut = this.host.getEngine().getCut();

        List<ChartRow> rows = new ArrayList<>();
        int index;

        // The update clause fills bpmValues after the body fills bpmBeats, so both parallel arrays
        // end with one entry per BPM; the stop loop below works the same way.
        float[] bpmBeats = new float[bpms.size()];
        float[] bpmValues = new float[bpms.size()];
        for (index = 0; index < bpms.size(); bpmValues[index] = bpms.get(index).getBpm(),
                ++index) {
            bpmBeats[index] = bpms.get(index).getBeat();
        }

        float[] stopBeats = new float[stops.size()];
        float[] stopDurations = new float[stops.size()];
        for (index = 0; index < stops.size(); stopDurations[index] = stops.get(index).getDuration(),
                ++index) {
            stopBeats[index] = stops.get(index).getBeat();
        }
        // currentBeat is the number of rows per measure; tokens for which isModifier is true
        // replace it.
        int currentBeat = app.chart.NoteType.NO_NOTE.getBeatSpan();
        // Four-wide per-lane state: which lanes still have a hold open, and the hold-end markers
        // for the current token.
        boolean[] holdOpen = new boolean[]{false, false, false, false};
        NoteType[] noteRow = new NoteType[]{null, null, null, null};
        int measure = 0;
        float beatSum = 0.0F;
        // inGroup covers tokens between GROUP_START and GROUP_END; firstInGroup lets the first of
        // them build a normal row and advance the position once.
        boolean inGroup = false;
        boolean firstInGroup = false;

        for (int noteIndex = 0; noteIndex < chart.getNotes().length; ) {
            app.chart.NoteType note = chart.getNotes()[noteIndex];
            if (note.isGroupMarker()) {
                if (note == app.chart.NoteType.GROUP_START) {
                    inGroup = true;
                    firstInGroup = true;
                } else if (note == app.chart.NoteType.GROUP_END) {
                    inGroup = false;
                    firstInGroup = false;
                }
            } else if (!note.isModifier()) {
                if (note == app.chart.NoteType.MODIFIER_HOLD) {
                    // the following token marks which lanes of the previous row start a hold
                    ChartRow prevRow = rows.get(rows.size() - 1);
                    // Reads the token after the marker, so the marker needs a following token and
                    // an earlier row; the split copy mirrors lane i to lane 4 + i, as resolveLanes
                    // does.
                    note = chart.getNotes()[noteIndex + 1];

                    for (int lane = 0; lane < note.getDirections().length; ++lane) {
                        if (note.getDirections()[lane]) {
                            prevRow.getNotes()[lane] = NoteType.TAP_HOLD_START;
                            if (this.arrowMode.isSplit()) {
                                prevRow.getNotes()[noteRow.length + lane] = NoteType.TAP_HOLD_START;
                            }
                            holdOpen[lane] = true;
                        }
                    }

                    // Skips both the marker and its direction token without advancing the row
                    // position.
                    noteIndex += 2;
                    continue;
                }

                // A pressed lane with a hold open closes it with TAP_HOLD_END; every other lane is
                // left null for resolveLanes to turn into a tap or an empty lane.
                if (note.isNote()) {
                    for (int lane = 0; lane < note.getDirections().length; ++lane) {
                        if (holdOpen[lane] && note.getDirections()[lane]) {
                            noteRow[lane] = NoteType.TAP_HOLD_END;
                            holdOpen[lane] = false;
                        } else {
                            noteRow[lane] = null;
                        }
                    }
                } else {
                    for (int lane = 0; lane < note.getDirections().length; ++lane) {
                        noteRow[lane] = null;
                    }
                }

                float div = currentBeat;
                ScreenOffset offs = this.computeTiming(measure, beatSum, div, bpmBeats, bpmValues, stopBeats, stopDurations);
                // The chart offset is subtracted from the computed time, and the BPM reported by
                // computeTiming is passed as the row's third argument.
                ChartRow row = new ChartRow(offs.getOffsetX() - offset,
                        judgment.apply(this.resolveLanes(noteRow, note)), offs.getOffsetY(), this.arrowMode.getLanesPerPlayer());
                // Example: measure 2, beatSum 3 and 8 rows per measure give (2 + 3 / 8) * 4 = 9.5.
                row.setBeat((measure + beatSum / div) * 4.0F);
                row.setQuantization(offs.getIndex());
                if (!inGroup || firstInGroup) {
                    // By operator precedence this normalizes a row that has notes and starts a
                    // measure, or any row whose getUnits is above one.
                    if (!row.isBlank() && row.getBeat() % 4.0F == 0.0F || row.getUnits() > 1) {
                        row.normalize();
                    }

                    // The transforms run on the row's own note array, and the row object is what
                    // gets stored.
                    cut.apply(holdFilter.apply(freeze.apply(row.getNotes())));
                    rows.add(row);
                } else {
                    // notes inside a group are merged into the previous row
                    ChartRow prevRow = rows.get(rows.size() - 1);

                    // Empty or null lanes of the previous row take the grouped note, and a hold
                    // end always overwrites, so a hold closed inside a group is kept.
                    for (int lane = 0; lane < prevRow.getNotes().length; ++lane) {
                        if (prevRow.getNotes()[lane] == null || prevRow.getNotes()[lane] == NoteType.NO_NOTE) {
                            prevRow.getNotes()[lane] = row.getNotes()[lane];
                        }

                        if (row.getNotes()[lane] == NoteType.TAP_HOLD_END) {
                            prevRow.getNotes()[lane] = row.getNotes()[lane];
                        }
                    }
                }

                ++noteIndex;
                // Grouped tokens after the first keep the same position, so they all fall on the
                // first one's beat.
                if (inGroup && !firstInGroup) {
                    continue;
                }

                // Moves down one row; reaching currentBeat wraps into the next measure, so beatSum
                // 7 of 8 becomes 0 of the following measure.
                beatSum += 1.0F;
                if (beatSum >= currentBeat) {
                    beatSum -= currentBeat;
                    ++measure;
                }

                firstInGroup = false;
                continue;
            } else {
                // Rescales the position so it keeps the same fraction of the measure under the new
                // row count: beatSum 2 of 8 becomes 2 * 16 / 8 = 4 of 16.
                beatSum = beatSum * note.getBeatSpan() / currentBeat;
                currentBeat = note.getBeatSpan();
            }

            ++noteIndex;
        }

        // insert rows for BPM changes that don't fall on an existing row
        for (int bpmIndex = 1; bpmIndex < bpmBeats.length; ++bpmIndex) {
            // Index 0 is skipped, so only later BPM changes are inserted; a row already sitting
            // exactly on the beat ends the search with no insert.
            float beat = bpmBeats[bpmIndex];

            for (int rowIndex = 1; rowIndex < rows.size(); ++rowIndex) {
                ChartRow nextRow = rows.get(rowIndex);
                if (nextRow.getBeat() == beat) {
                    break;
                }

                if (nextRow.getBeat() > beat) {
                    ChartRow lastRow = rows.get(rowIndex - 1);
                    // getTime is divided by 1.0E6 to return to the scale of the time given to the
                    // ChartRow constructor, then interpolated linearly between the neighbour rows:
                    // rows at beats 8 and 12 with times 2.0 and 3.0 place a change at beat 10 at
                    // 2.5.
                    float noteTiming = (nextRow.getTime() / 1.0E6F - lastRow.getTime() / 1.0E6F)
                            / (nextRow.getBeat() - lastRow.getBeat());
                    float noteTime = lastRow.getTime() / 1.0E6F + noteTiming * (beat - lastRow.getBeat());
                    ChartRow bpmRow = new ChartRow(noteTime, this.filterHoldNotes(nextRow.getNotes()), bpmValues[bpmIndex], this.arrowMode.getLanesPerPlayer());
                    bpmRow.setBeat(beat);
                    rows.add(rowIndex, bpmRow);
                    break;
                }
            }
        }

        // insert empty rows marking stops
        for (int stopIndex = 0; stopIndex < stopBeats.length; ++stopIndex) {
            float beat = stopBeats[stopIndex];

            // The search starts at the second row and stops at the first row past the stop; a stop
            // at or beyond the last row's beat adds nothing.
            for (int rowIndex = 1; rowIndex < rows.size(); ++rowIndex) {
                ChartRow nextRow = rows.get(rowIndex);
                if (nextRow.getBeat() > beat) {
                    ChartRow lastRow = rows.get(rowIndex - 1);
                    float noteTiming = (nextRow.getTime() / 1.0E6F - lastRow.getTime() / 1.0E6F)
                            / (nextRow.getBeat() - lastRow.getBeat());
                    float noteTime = lastRow.getTime() / 1.0E6F + noteTiming * (beat - lastRow.getBeat());
                    // This row carries the time the chart resumes, the interpolated start plus the
                    // stop duration, with no notes and the preceding row's BPM.
                    ChartRow stopRow = new ChartRow(stopDurations[stopIndex] + noteTime, new NoteType[nextRow.getNotes().length], lastRow.getBpm(), this.arrowMode.getLanesPerPlayer());
                    stopRow.setBeat(beat);
                    rows.add(rowIndex, stopRow);
                    // lastRow can lie past the stop only when it is the first row, since any later
                    // earlier-row past the stop would have ended the search; then a second empty
                    // row at the stop's start time goes ahead of the resume row.
                    if (lastRow.getBeat() > beat) {
                        ChartRow stopStartRow = new ChartRow(noteTime, new NoteType[nextRow.getNotes().length], lastRow.getBpm(), this.arrowMode.getLanesPerPlayer());
                        stopStartRow.setBeat(beat);
                        rows.add(rowIndex, stopStartRow);
                    }
                    break;
                }
            }
        }

        ChartRow[] rowArray = rows.toArray(new ChartRow[rows.size()]);
        boolean[] holdState = Disposer.newBooleanArray(rowArray[0].getNotes().length, false);
        int[] holdRowIndexes = Disposer.newIntArray(rowArray[0].getNotes().length, -1);

        // Forward pass: beats go back to measures, unmatched hold ends are blanked, lanes inside
        // an open hold become TAP_HOLD_DRAW_MIDDLE, and each row from a hold's start through its
        // end records the start row in getHoldStarts. Example: a start at row 3 and an end at row
        // 7 give middle notes on rows 4 to 6 and start index 3 on rows 3 to 7.
        for (int i = 0; i < rowArray.length; ++i) {
            rowArray[i].setBeat(rowArray[i].getBeat() / 4.0F);

            for (int lane = 0; lane < rowArray[i].getNotes().length; ++lane) {
                if (rowArray[i].getNotes()[lane] == NoteType.TAP_HOLD_START
                        || rowArray[i].getNotes()[lane] == NoteType.TAP_HOLD_ROLL_START) {
                    holdState[lane] = true;
                    holdRowIndexes[lane] = i;
                }

                if (rowArray[i].getNotes()[lane] == NoteType.TAP_HOLD_END) {
                    if (!holdState[lane]) {
                        rowArray[i].getNotes()[lane] = NoteType.NO_NOTE;
                    } else {
                        holdState[lane] = false;
                        if (holdRowIndexes[lane] > -1) {
                            rowArray[i].getHoldStarts()[lane] = holdRowIndexes[lane];
                        } else {
                            rowArray[i].getHoldStarts()[lane] = i;
                        }

                        // Cleared so the end row keeps the start index set just above and later
                        // rows are not linked to this hold.
                        holdRowIndexes[lane] = -1;
                    }
                }

                if (holdState[lane] && rowArray[i].getNotes()[lane] != NoteType.TAP_HOLD_START
                        && rowArray[i].getNotes()[lane] != NoteType.TAP_HOLD_ROLL_START) {
                    rowArray[i].getNotes()[lane] = NoteType.TAP_HOLD_DRAW_MIDDLE;
                }

                if (holdRowIndexes[lane] >= 0) {
                    rowArray[i].getHoldStarts()[lane] = holdRowIndexes[lane];
                }
            }
        }

        // Backward pass: an end row starts a link that runs upward through notes whose getLane is
        // HOLD, and each such row records that end row in getHoldEnds; any other note breaks the
        // link.
        holdRowIndexes = Disposer.newIntArray(rowArray[0].getNotes().length, -1);

        for (int i = rowArray.length - 1; i >= 0; --i) {
            for (int lane = 0; lane < rowArray[i].getNotes().length; ++lane) {
                if (rowArray[i].getNotes()[lane] == NoteType.TAP_HOLD_END) {
                    holdRowIndexes[lane] = i;
                } else if (rowArray[i].getNotes()[lane].getLane() != NoteType.NoteLane.HOLD) {
                    holdRowIndexes[lane] = -1;
                }

                if (holdRowIndexes[lane] >= 0) {
                    rowArray[i].getHoldEnds()[lane] = holdRowIndexes[lane];
                }
            }
        }

        return rowArray;
    }

    private NoteType[] resolveLanes(NoteType[] noteRow, app.chart.NoteType note) {
        // A split arrow mode copies the four lanes into a second half, so lane i and lane 4 + i
        // always get the same note.
        NoteType[] arrows = new NoteType[noteRow.length * (this.arrowMode.isSplit() ? 2 : 1)];

        for (int i = 0; i < noteRow.length; ++i) {
            // A null entry becomes TAP_NOTE or NO_NOTE from the token's direction flag for that
            // lane; an entry already set, such as a hold end, is kept.
            arrows[i] = noteRow[i] == null ? (note.getDirections()[i] ? NoteType.TAP_NOTE : NoteType.NO_NOTE) : noteRow[i];
            if (this.arrowMode.isSplit()) {
                arrows[noteRow.length + i] = arrows[i];
            }
        }

        return arrows;
    }

    /**
     * Returns the row's time in getOffsetX, the BPM in effect in getOffsetY and the quantization
     * from getDivision in getIndex. The position is measured in measures, so BPM and stop beats
     * are divided by 4 to match.
     */
    private ScreenOffset computeTiming(int measureIndex, Float row, Float rowsPerMeasure, float[] bpmBeats, float[] bpmValues,
                                       float[] stopBeats, float[] stopDurations) {
        ScreenOffset result = new ScreenOffset();
        float measureStart = measureIndex;
        float measure = row / rowsPerMeasure + measureStart;
        int stopIndex = 0;
        float elapsedTime = 0.0F;
        int bpmIndex = 0;
        int nextBpmIndex;

        // time spent in every BPM segment that ends before this position
        while (true) {
            nextBpmIndex = bpmIndex + 1;
            // Strict greater-than: a position exactly on a change stays in the earlier segment
            // here. Example: beats 0 and 16 at BPM 120 and 180; measure 5 adds (16 - 0) / 4 * 60 /
            // 120 = 2 and moves to the second segment.
            if (nextBpmIndex >= bpmBeats.length || !(measure > bpmBeats[nextBpmIndex] / 4.0F)) {
                break;
            }
            float segmentBpm = bpmValues[bpmIndex];
            elapsedTime += (bpmBeats[nextBpmIndex] - bpmBeats[bpmIndex]) / 4.0F * 60.0F / segmentBpm;
            bpmIndex = nextBpmIndex;
        }

        // every stop before this position
        for (; stopIndex < stopBeats.length && !(measure <= stopBeats[stopIndex] / 4.0F); stopIndex++) {
            elapsedTime += stopDurations[stopIndex];
        }

        float currentBpm = bpmValues[bpmIndex];
        // Continuing the example: 2 + (5 - 16 / 4) * 60 / 180 + 0 gives about 2.33; in the first
        // segment the measure start itself is used.
        result.setOffsetX(elapsedTime + (bpmIndex > 0 ? measureStart - bpmBeats[bpmIndex] / 4.0F : measureStart) * 60.0F / currentBpm
                + row * 60.0F / rowsPerMeasure / currentBpm);
        // At measure 4 in that example the loop stays in the first segment, so the time uses 120
        // while this reports 180.
        result.setOffsetY(nextBpmIndex < bpmBeats.length && measure == bpmBeats[nextBpmIndex] / 4.0F
                ? bpmValues[nextBpmIndex]
                : bpmValues[bpmIndex]);
        result.setIndex(this.getDivision(measureIndex, row.intValue(), rowsPerMeasure.intValue()));
        return result;
    }

    /**
     * Same lookup as loadMusicFile without saving the path to the engine.
     */
    protected void loadMusic(Simfile sim, FileHandle soundDir) {
        this.loadMusicFile(sim, soundDir, false);
    }

    protected void loadMusicFile(Simfile sim, FileHandle soundDir, boolean storePath) {
        FileHandle musicFile;

        // Tries the name given in the file with each listed extension first, then falls back to
        // any mp3 in the folder and then any ogg; the exception is thrown only when the last
        // lookup returns null.
        if (sim.getMusicFile() != null && sim.getMusicFile().length() > 0) {
            musicFile = FileSearch.findFile(soundDir, sim.getMusicFile(), new String[]{"mp3", "m4a", "wav", "ogg"}, true);
        } else {
            musicFile = null;
        }

        if (musicFile == null || musicFile.isDirectory() || !musicFile.exists()) {
            musicFile = FileSearch.findByExtension(soundDir, "mp3");
            if (musicFile == null || musicFile.isDirectory() || !musicFile.exists()) {
                musicFile = FileSearch.findByExtension(soundDir, "ogg");
            }

            if (musicFile == null) {
                throw new InvalidParameterException("Can't find music file!");
            }
        }

        // isOggMusic reports this flag.
        this.oggMusic = "ogg".equalsIgnoreCase(musicFile.extension());
        this.setMusic(this.host.getPlatform().loadMusic(musicFile));

        // Saving the theme path is best effort; any exception from the engine is swallowed and the
        // music stays loaded.
        if (storePath) {
            try {
                this.host.getEngine().setThemeMusicPath(musicFile.path());
            } catch (Exception ignored) {
            }
        }
    }

    @Override
    public Texture getCover() {
        // The texture is cached through setCover, so the search runs only while no cover is set; a
        // failure is logged and leaves it null, so the next call searches again.
        if (super.getCover() == null) {
            String[] imgExt = new String[]{"png", "jpg", "bmp", "gif"};

            try {
                FileHandle musicFileParent = this.songFile.parent();

                // Looks first for the background name recorded by load, then for the first image
                // whose name matches one of the background patterns.
                FileHandle coverFile = FileSearch.findFile(musicFileParent, this.backgroundName, imgExt, true);
                if (coverFile == null) {
                    coverFile = FileSearch.findFirstMatch(musicFileParent, new String[]{"-bg", "- bg", "background"}, imgExt);
                }

                if (coverFile != null && !coverFile.isDirectory()) {
                    Texture coverTexture = new Texture(coverFile);
                    coverTexture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
                    this.setCover(coverTexture);
                }
            } catch (Exception e) {
                Gdx.app.log("BeatManiac", "Unable to load background file", e);
            }
        }

        return super.getCover();
    }

    @Override
    public Texture getBanner() {
        // Same lazy pattern as getCover with banner patterns, except the texture is created with
        // mipmaps off, errors are ignored without logging, and the elapsed time is logged either
        // way.
        if (super.getBanner() == null) {
            long ms = System.currentTimeMillis();
            FileHandle musicFileParent = this.songFile.parent();
            String[] imgExt = new String[]{"png", "jpg", "bmp", "gif"};

            FileHandle bannerFile = FileSearch.findFile(musicFileParent, this.bannerName, imgExt, true);
            if (bannerFile == null || !bannerFile.exists()) {
                bannerFile = FileSearch.findFirstMatch(musicFileParent, new String[]{"-bn", "- bn", "banner"}, imgExt);
            }

            try {
                if (bannerFile != null && bannerFile.exists()) {
                    Texture bannerTexture = new Texture(bannerFile, false);
                    bannerTexture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
                    this.setBanner(bannerTexture);
                    Gdx.app.log("BeatManiac", "Banner loaded in " + (System.currentTimeMillis() - ms) + " ms!");
                }
            } catch (Exception ignored) {
            }

            // Returns null whenever nothing was set, so callers must handle a missing banner on
            // every call.
            if (super.getBanner() == null) {
                Gdx.app.log("BeatManiac", "Banner not loaded - took " + (System.currentTimeMillis() - ms) + " ms!");
                return null;
            }
        }

        return super.getBanner();
    }

    @Override
    public ArrowMode getMode() {
        return this.arrowMode;
    }

    @Override
    public String getName() {
        // The name is the arrow style's text, not the song's title.
        return this.arrowMode.getStyle().toString();
    }

    @Override
    public Beatmap getJudgement() {
        return this.metadata;
    }

    @Override
    public String getTitle() {
        // Loading fills title as a side effect; if load fails or finds no chart, title stays null
        // and each call tries loading again.
        if (this.title == null) {
            this.load();
        }

        return this.title;
    }

    @Override
    public Scroller getScroller(int player) {
        // Trackers are built once; a split arrow mode gets a second tracker, and players alternate
        // between them by index modulo the count.
        if (this.trackers == null) {
            if (!this.arrowMode.isSplit()) {
                this.trackers = new ScoreTracker[]{new ScoreTracker(this.host, this, 0)};
            } else {
                // The second tracker starts at a lane offset equal to the lanes per player,
                // covering the mirrored half; with two trackers, player 3 gets tracker 1.
                this.trackers = new ScoreTracker[]{new ScoreTracker(this.host, this, 0), new ScoreTracker(this.host, this, this.arrowMode.getLanesPerPlayer())};
            }
        }

        return this.trackers[player % this.trackers.length];
    }

    @Override
    public boolean isOggMusic() {
        return this.oggMusic;
    }

    @Override
    public void load() {
        // A running song is already loaded, so repeated calls do nothing.
        if (this.isRunning()) {
            return;
        }

        boolean loaded;

        try {
            Simfile simfile = new Simfile(this.songFile, false, true, this.difficulty, this.arrowMode.getStyle());
            this.chartOffset = simfile.getOffset();
            FileHandle musicFileParent = this.songFile.parent();
            // Music is loaded before the chart is looked up, so a missing music file aborts
            // through the catch even when the chart exists.
            this.loadMusic(simfile, musicFileParent);
            Chart chart = simfile.findChart(this.arrowMode.getStyle(), this.difficulty);
            // Returning here leaves the running flag unchanged and sets no loadError.
            if (chart == null) {
                return;
            }

            this.level = chart.getMeter();
            List<Bpm> bpms = simfile.getBpms();
            List<Stop> stops = simfile.getStops();
            ChartRow[] rows = this.buildRows(chart, this.chartOffset, bpms, stops);
            this.setChart(new app.chart2.Chart(rows));
            // Joins artist and title with " : " only when both are non-blank; artist "A" and title
            // "B" give "A : B", and a null artist gives just "B".
            this.setArtist((simfile.getArtist() == null ? "" : simfile.getArtist())
                    + (simfile.getArtist() != null && !simfile.getArtist().trim().isEmpty() && simfile.getTitle() != null && !simfile.getTitle().trim().isEmpty() ? " : " : "")
                    + (simfile.getTitle() != null ? simfile.getTitle() : ""));
            this.setDifficultyName(chart.getDifficulty().getName());
            this.backgroundName = simfile.getBackground();
            this.bannerName = simfile.getBanner();
            // The title is the MD5 hex of describeChart's text, not the title read from the file.
            this.title = HashUtil.md5Hex(this.describeChart());
            loaded = true;
        } catch (Exception e) {
            Gdx.app.log("BeatManiac", "Unable to load stepmania file", e);
            // On failure the message goes into loadError and the song is left not running.
            this.loadError = "Unable to load file: " + this.songFile.name() + "\nPlease check if all files are present in given folder (sm, mp3/ogg, banners)!";
            loaded = false;
        }

        // Reached after success or a caught failure; the early return for a missing chart skips
        // it.
        this.setRunning(loaded);
    }
}
