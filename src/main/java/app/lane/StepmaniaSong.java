/*
 * Loads one chart of a StepMania-style simfile and turns it into timed chart rows, along with
 * music, cover, banner and per-player score trackers. load() works only while the song is not
 * marked running: it parses the file, resolves the audio, converts the chart's measures into
 * ChartRow objects through buildNoteRows and computeBeatTiming, and fills artist, difficulty and
 * title. buildNoteRows also searches for a background video, inserts extra rows at BPM changes,
 * stops and background changes, then links hold starts and ends by row index. Cover, banner and
 * trackers are created on first request.
 */
package app.lane;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.Texture.TextureFilter;

import app.assets.BeatManiacGame;
import app.assets.HashUtil;
import app.assets.Disposer;
import app.assets.SettingsEngine.Cut;
import app.assets.SettingsEngine.Freeze;
import app.assets.SettingsEngine.Mines;
import app.assets.SettingsEngine.Turn;
import app.beatmap.FileSearch;
import app.chart2.ArrowMode;
import app.chart2.ChartRow;
import app.chart2.Layer;
import app.chart2.NoteType;
import app.chart2.Scroller;
import app.chart2.Song;
import app.level.Beatmap;
import app.simfile.Chart;
import app.simfile.Measure;
import app.simfile.Segment;
import app.simfile.Simfile;
import app.simfile.TimedValue;
import app.timing.Bpm;
import app.chart.ChartMode;
import app.timing.Stop;

import java.io.InputStream;
import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.List;

public class StepmaniaSong extends Song {
    protected ChartMode difficulty;
    private ArrowMode mode;
    protected FileHandle smFile;
    protected BeatManiacGame game;
    private String displayTitle;
    private String backgroundName;
    private String bannerName;
    private boolean oggMusic = false;
    /**
     * Set by buildNoteRows to a background video found beside the simfile; getMusicFile returns
     * it.
     */
    private FileHandle musicFile = null;
    /**
     * Beat of the background change whose video was picked; the buildNoteRows parameter of the
     * same name is a different value.
     */
    private float musicOffset = 0;
    private float playbackRate = 1.0f;
    /**
     * Created on the first getScroller call: one tracker, or two in split mode.
     */
    protected ScoreTracker[] trackers = null;
    protected Beatmap metadata;
    /**
     * Audio offset computed in load() and subtracted from every row time.
     */
    protected float length;

    public StepmaniaSong(BeatManiacGame game, FileHandle fileName, ArrowMode mode,
                         final ChartMode difficulty, Beatmap metadata) {
        this(game, fileName, mode, difficulty, metadata, 1.0f);
    }

    public StepmaniaSong(BeatManiacGame game, FileHandle fileName, ArrowMode mode,
                         final ChartMode difficulty, Beatmap metadata, float playbackRate) {
        super();
        this.smFile = fileName;
        this.game = game;
        this.difficulty = difficulty;
        this.mode = mode;
        this.metadata = metadata;
        this.playbackRate = playbackRate;
    }

    /**
     * Builds the rows in beat order from the chart's segments, timing each with computeBeatTiming
     * minus musicOffset, then adds rows for BPM changes, stops and background changes and links
     * holds. Needs at least one BPM entry and at least one kept row, since bpmValues[idx] and
     * ret[0] are read; failures surface as exceptions that load() catches.
     */
    private ChartRow[] buildNoteRows(Chart chart, float musicOffset,
										 List<Bpm> bpms, List<Stop> stops, List<TimedValue> bgMap) {
        Turn turn = game.getEngine().getTurn();
        Freeze freeze = game.getEngine().getFreeze();
        Mines mines = game.getEngine().getMines();
        Cut cut = game.getEngine().getCut();
        List<ChartRow> stepsList = new ArrayList<>();

        final List<Segment> segments = chart.getSegments();
        int count = 0;
        float[] bpmLocations = new float[bpms.size()];
        float[] bpmValues = new float[bpms.size()];
        for (int i=0; i<bpms.size(); i++) {
            Bpm bpm = bpms.get(i);
            bpmLocations[i] = bpm.getBeat();
            bpmValues[i] = bpm.getBpm();
        }

        float[] stopLocations = new float[stops.size()];
        float[] stopValues = new float[stops.size()];
        for (int i=0; i<stops.size(); i++) {
            Stop stop = stops.get(i);
            stopLocations[i] = stop.getBeat();
            stopValues[i] = stop.getDuration();
        }

        float[] scrollsStart = new float[bgMap.size()];
        layers = new Layer[bgMap.size()];
        final String[] accepted = new String[] {"mp4", "avi", "mov", "mpg", "mpeg"};
        // Video lookup only runs with video enabled, and any exception is swallowed so a failed
        // search never stops the chart from loading. The first background change naming an
        // existing video wins and its beat goes to the musicOffset field; otherwise the first
        // video file in the folder is taken.
        try {
            if (game.getEngine().isVideoEnabled()) {
                for (int i=0; i<bgMap.size(); i++) {
                    TimedValue val = bgMap.get(i);
                    scrollsStart[i] = val.getBeat();

                    if (musicFile == null && FileSearch.isVideoFile(val.getValue())) {
                        FileHandle pickedFile = smFile.parent();
                        FileHandle name = FileSearch.findFile(pickedFile, val.getValue(), accepted, false);
                        if (name != null && name.exists()) {
                            musicFile = name;
                            this.musicOffset = val.getBeat();
                        }
                    }
                }

                // Attempt to play a video for the song background
                if (musicFile == null || !musicFile.exists()) {
                    musicFile = FileSearch.findFirstExisting(smFile.parent(), accepted);
                }
            }
        } catch (Exception e) {
        }

        for (int page = 0; page<segments.size(); page++) {
            List<Measure> listMeasure = segments.get(page).getMeasures();
            // Each segment spans four beats, so this is rows per beat: 16 rows give 4, 8 rows give
            // 2.
            float pageLength = (listMeasure.size() / 4f);
            float currentBeat = 0;

            for (int measureIndex = 0; measureIndex < listMeasure.size(); measureIndex++) {
                Measure mRow = listMeasure.get(measureIndex);
                // The row's beat is count + currentBeat / pageLength; in a first segment of 16
                // rows, the sixth row (count 1, currentBeat 1) is beat 1.25.
                ScreenOffset screenInfo = computeBeatTiming(count, currentBeat, pageLength,
						bpmLocations, bpmValues, stopLocations, stopValues);
                // musicOffset here is the parameter passed from load(), not the field.
                float time = -musicOffset + screenInfo.getOffsetX();
                // Rows with fewer than four notes are dropped but still advance the beat below.
                if (mRow.getNotes().size() >= 4) {
                    float limit = screenInfo.getOffsetY();
                    ChartRow row = new ChartRow(time,
                        turn.apply(convertLanes(mRow.getNotes())), limit,
                        mode.getLanesPerPlayer());
                    row.setBeat(count + currentBeat / pageLength);
                    row.setQuantization(screenInfo.getIndex());
                    row.setLabel(mRow.getLabel());
                    // Normalized when non-blank on a beat that is a multiple of 4, or when
                    // getUnits() exceeds 1; beat 8.0 qualifies, 8.25 does not.
                    if ((!row.isBlank() && row.getBeat() % 4 == 0) || row.getUnits() > 1) {
                        row.normalize();
                    }
                    // The filters run in the order freeze, mines, cut; turn was applied to
                    // the lanes above.
                    cut.apply(mines.apply(freeze.apply(row.getNotes())));
                    stepsList.add(row);
                }
                currentBeat++;
                // count counts whole beats and carries across segments, while currentBeat restarts
                // at 0 for each segment.
                if (currentBeat >= pageLength) {
                    currentBeat -= pageLength;
                    count++;
                }
            }
        }

        // From the second BPM entry on, each change gets a row unless one already sits on its
        // beat. The new row goes before the first row past the change, timed from the previous
        // row's stored time divided by 1000000 plus 60/bpm seconds per beat: time 2000000 at beat
        // 4 with 120 BPM and a change at beat 5 gives 2.5. If no row lies past the change, nothing
        // is added.
        for (int i=1; i<bpmLocations.length; i++) {
            float loc = bpmLocations[i];
            for (int j=1; j<stepsList.size(); j++) {
                ChartRow r = stepsList.get(j);
                if (r.getBeat() == loc) {
                    break;
                } else if (r.getBeat() > loc) {
                    ChartRow prev = stepsList.get(j-1);
                    float seconds = 60 / prev.getBpm();
                    float time = (prev.getTime() / 1000000f) + seconds * (loc - prev.getBeat());
                    ChartRow newRow = new ChartRow(time,
                        filterHoldNotes(r.getNotes()), bpmValues[i], mode.getLanesPerPlayer());
                    newRow.setBeat(loc);
                    stepsList.add(j, newRow);
                    break;
                }
            }
        }

        // For each stop, a blank row is added at the stop beat if the previous row lies before it,
        // then a blank row timed the stop's duration later, also at that beat, so two rows share
        // the beat and the gap between their times is the pause. The j++ keeps the end row after
        // the start row.
        for (int i=0; i<stopLocations.length; i++) {
            float loc = stopLocations[i];
            for (int j=1; j<stepsList.size(); j++) {
                ChartRow r = stepsList.get(j);
                if (r.getBeat() > loc) {
                    ChartRow prev = stepsList.get(j-1);
                    if (prev.getBeat() < loc) {
                        float seconds = 60 / prev.getBpm();
                        float time = (prev.getTime() / 1000000f) + seconds * (loc - prev.getBeat());
                        ChartRow newRow = new ChartRow(time,
							new NoteType[r.getNotes().length], prev.getBpm(), mode.getLanesPerPlayer());
                        newRow.setBeat(loc);
                        stepsList.add(j, newRow);
                        j++;
                        prev = newRow;
                    }
                    ChartRow stopEndRow = new ChartRow(prev.getTime() / 1000000f + stopValues[i],
                        new NoteType[r.getNotes().length], prev.getBpm(), mode.getLanesPerPlayer());
                    stopEndRow.setBeat(loc);
                    stepsList.add(j, stopEndRow);
                    break;
                }
            }
        }
        // Rows exactly on a background-change beat are marked with its index and the scan
        // continues; at the first row past it, a row is interpolated linearly between its
        // neighbours and the later row is marked too. Rows at beat 2 time 1000000 and beat 4 time
        // 2000000 give a change at beat 3 the time 1.5.
        for (int i=0; i<scrollsStart.length; i++) {
            float loc = scrollsStart[i];
            for (int j=1; j<stepsList.size(); j++) {
                final ChartRow r = stepsList.get(j);
                if (r.getBeat() == loc) {
                    r.markStop(i);
                    continue;
                } else if (r.getBeat() > loc) {
                    ChartRow prev = stepsList.get(j-1);
                    float slope = (r.getTime() / 1000000f - prev.getTime() / 1000000f) /
                        (r.getBeat() - prev.getBeat());
                    float time = (prev.getTime() / 1000000f) + slope * (loc - prev.getBeat());
                    ChartRow env = new ChartRow(time,
                        filterHoldNotes(r.getNotes()), prev.getBpm(), mode.getLanesPerPlayer());
                    env.setBeat(loc);
                    r.markStop(i);
                    stepsList.add(j, env);
                    break;
                }
            }
        }

        ChartRow[] ret = stepsList.toArray(new ChartRow[stepsList.size()]);
        // fix the hold starts / ends
        boolean[] holds = Disposer.newBooleanArray(ret[0].getNotes().length, false);
        int[] starts = Disposer.newIntArray(ret[0].getNotes().length, -1);
        // Forward pass: holds[j] marks an open hold in lane j and starts[j] the index of its start
        // row, moved by any later start. An end with no open hold becomes NO_NOTE; a matched end
        // gets holdStarts pointing back to the start. Every row between start and end is rewritten
        // to TAP_HOLD_DRAW_MIDDLE and gets holdStarts, whatever note it had.
        for (int i=0; i<ret.length; i++) {
            ChartRow mRow = ret[i];
            for (int j=0; j<mRow.getNotes().length; j++) {
                if (mRow.getNotes()[j] == NoteType.TAP_HOLD_START ||
                    mRow.getNotes()[j] == NoteType.TAP_HOLD_ROLL_START) {
                    holds[j] = true;
                    starts[j] = i;
                } else if (mRow.getNotes()[j] == NoteType.TAP_HOLD_END) {
                    if (!holds[j]) {
                        mRow.getNotes()[j] = NoteType.NO_NOTE;
                    } else {
                        holds[j] = false;
                        if (starts[j] > -1) {
                            mRow.getHoldStarts()[j] = starts[j];
                        } else {
                            mRow.getHoldStarts()[j] = i;
                        }
                        starts[j] = -1;
                    }
                }
                if (holds[j] &&
                    (mRow.getNotes()[j] != NoteType.TAP_HOLD_START && mRow.getNotes()[j] != NoteType.TAP_HOLD_ROLL_START)) {
                    mRow.getNotes()[j] = NoteType.TAP_HOLD_DRAW_MIDDLE;
                }
                if (starts[j] >= 0) {
                    mRow.getHoldStarts()[j] = starts[j];
                }
            }
        }
        // record for each row the index of the row where its hold ends
        int[] ends = Disposer.newIntArray(ret[0].getNotes().length, -1);
        // Walking backwards, ends[j] is the index of the next hold end and is cleared by any note
        // whose lane is not HOLD, so a start at row 3 with hold-lane notes up to an end at row 6
        // gives rows 3 to 6 holdEnds 6.
        for (int i=ret.length-1; i>=0; i--) {
            for (int j=0; j<ret[i].getNotes().length; j++) {
                if (ret[i].getNotes()[j] == NoteType.TAP_HOLD_END) {
                    ends[j] = i;
                } else if (ret[i].getNotes()[j].getLane() != NoteType.NoteLane.HOLD) {
                    ends[j] = -1;
                }
                if (ends[j] >= 0) {
                    ret[i].getHoldEnds()[j] = ends[j];
                }
            }
        }

        return ret;
    }

    
    /**
     * Puts in offsetX the seconds to beat baseBeat + innerBeat / beatLimit, in offsetY the BPM in
     * effect and in index the quantization from getDivision. Passed BPM sections are summed at
     * their own rate, stops strictly before the beat are added (assuming ascending order, as the
     * loop stops at the first later stop), and the rest runs at the current BPM, with the first
     * section counted from beat 0. With 120 BPM at 0 and 60 at 4, beat 5.5 (5, 2, 4) gives 2 + 1 +
     * 0.5 = 3.5 seconds.
     */
    private ScreenOffset computeBeatTiming(int baseBeat, Float innerBeat, Float beatLimit,
				   float[] bpmLocations, float[] bpmValues,
				   float[] stopLocations, float[] stopValues) {
	ScreenOffset eventTiming = new ScreenOffset();
	float beat = (float)baseBeat + innerBeat / beatLimit;
	float offset = 0;
	int idx;
	for (idx=0; idx+1<bpmLocations.length; idx++) {
	    if (beat > bpmLocations[idx+1]) {
		float v = bpmValues[idx];
		offset += (bpmLocations[idx+1] - bpmLocations[idx]) * 60 / v;
	    } else {
		break;
	    }
	}
	for (int j=0; j<stopLocations.length; j++) {
	    if (beat > stopLocations[j]) {
		offset += stopValues[j];
	    } else {
		break;
	    }
	}
	
	final float bpm = bpmValues[idx];
	offset = offset + (idx > 0 ? baseBeat - bpmLocations[idx] : (float)baseBeat) * 60 / bpm
		+ innerBeat * 60 / beatLimit / bpm;
	eventTiming.setOffsetX(offset);
	// A row exactly on the next change already reports the new BPM: beat 4 in the example gives
	// 60.
	if (idx + 1 < bpmLocations.length && beat == bpmLocations[idx+1]) {
	    eventTiming.setOffsetY(bpmValues[idx+1]);
	} else {
	    eventTiming.setOffsetY(bpmValues[idx]);
	}
	eventTiming.setIndex(getDivision(baseBeat, innerBeat, beatLimit.intValue()));
	
	return eventTiming;
    }
    
    /**
     * Maps raw notes to chart notes; in split mode the array doubles and the second half repeats
     * the first, so 4 notes give 8 and entry 4 equals entry 0.
     */
    protected NoteType[] convertLanes(List<app.simfile.NoteType> list) {
	NoteType[] ret = new NoteType[list.size() * (mode.isSplit() ? 2 : 1)];
	for (int i=0; i<list.size(); i++) {
	    ret[i] = NoteType.fromRawNote(list.get(i));
	    if (mode.isSplit()) {
		ret[list.size() + i] = ret[i];
	    }
	}
	return ret;
    }

    public float getMusicOffset() {
        return musicOffset;
    }

    public FileHandle getMusicFile() {
        return musicFile;
    }

    /**
     * Always passes true, so the engine's theme music path is set as well.
     */
    protected void loadMusicInfo(Simfile parser, FileHandle file) {
        loadMusic(parser, file, true);
    }

    /**
     * Does nothing when music is already set. Tries the simfile's named music with an audio
     * extension, then the first mp3 and then the first ogg in the folder, throwing
     * InvalidParameterException when the ogg lookup returns null. With usePlaybackRate the path is
     * also given to the engine as theme music path, ignoring any failure there.
     */
    protected void loadMusic(Simfile parser, FileHandle file, boolean usePlaybackRate) {
        if (getMusic() == null) {
            FileHandle music = null;
            if (parser.getMusic() != null && parser.getMusic().length() > 0) {
                final String[] accepted = new String[] {"mp3", "m4a", "wav", "ogg"};
                music = FileSearch.findFile(file, parser.getMusic(), accepted, true);
            }
            if (music == null || music.isDirectory() || !music.exists()) {
                music = FileSearch.findByExtension(file, "mp3");
                if (music == null || music.isDirectory() || !music.exists()) {
                    music = FileSearch.findByExtension(file, "ogg");
                }
                if (music == null) {
                    throw new InvalidParameterException("Can't find music file!");
                }
            }

            // isOggMusic reports this flag.
            oggMusic = "ogg".equalsIgnoreCase(music.extension());
            setMusic(game.getPlatform().loadMusic(music));
            if (usePlaybackRate) {
                try {
                    game.getEngine().setThemeMusicPath(music.path());
                } catch (Exception e) {
                }
            }
		}
    }
    
    /**
     * Looks for the background named in the simfile, else the first image whose name matches a bg
     * pattern. Directories are skipped and load errors are logged, leaving the cover null so the
     * next call tries again.
     */
    @Override
    public Texture getCover() {
        if (super.getCover()==null) {
            final String[] accepted = new String[] {"png", "jpg", "bmp", "gif"};
            FileHandle entry = null;
            try {
		smFile.path();
		smFile.name();
		smFile.type();

		entry = FileSearch.findFile(smFile.parent(), backgroundName, accepted, true);
                if (entry == null) {
                    entry = FileSearch.findFirstMatch(smFile.parent(),
                        new String[] { "-bg", "- bg", "background", "bg" }, accepted);
                }
                if (entry != null && !entry.isDirectory()) {
                    Texture load = new Texture(entry);
                    load.setFilter(TextureFilter.Linear, TextureFilter.Linear);
                    setCover(load);
                }
            } catch (Exception e) {
                Gdx.app.log("BeatManiac", "Unable to load background file", e);
            }
        }
        return super.getCover();
    }

    /**
     * Same lookup as the cover with banner patterns, logging how long it took; exceptions are
     * ignored and a missing banner returns null, so each call tries again.
     */
    @Override
    public Texture getBanner() {
        if (super.getBanner()==null) {
            long time = System.currentTimeMillis();
            String filename = smFile.path();
            String name = smFile.name();

            FileHandle bn = null;
            final String[] accepted = new String[] { "png", "jpg", "bmp", "gif" };
            FileHandle zipEntry = FileSearch.findFile(smFile.parent(), bannerName, accepted, true);
            if (zipEntry == null || !zipEntry.exists()) {
                zipEntry = FileSearch.findFirstMatch(smFile.parent(),
                    new String[] { "-bn", "- bn", "banner" }, accepted);
            }
            if (zipEntry != null && zipEntry.exists()) {
                bn = zipEntry;
            }
            try {
                if (bn != null && bn.exists()) {
                    Texture b = new Texture(bn, false);
                    b.setFilter(TextureFilter.Linear, TextureFilter.Linear);
                    setBanner(b);
                    time = System.currentTimeMillis()-time;
                    Gdx.app.log("BeatManiac", "Banner loaded in "+time+" ms!");
                }
            } catch (Exception e) {
            }
            if (super.getBanner()==null) {
                time = System.currentTimeMillis()-time;
                Gdx.app.log("BeatManiac", "Banner not loaded - took "+time+" ms!");
                return null;
            }
        }
        return super.getBanner();
    }

    @Override
    public ArrowMode getMode() {
        return mode;
    }

    @Override
    public String getName() {
        return mode.getStepsType().toString();
    }

    @Override
    public Beatmap getJudgement() {
        return metadata;
    }

    
    /**
     * Triggers load() when needed; the title is the MD5 hex of describeChart() and stays null if
     * loading failed.
     */
    @Override
    public String getTitle() {
        if (displayTitle==null) {
            load();
        }
        return displayTitle;
    }

    /**
     * The index wraps by the tracker count: without split every index gives tracker 0, with split
     * even indexes give the first and odd ones the second, which starts at lane
     * getLanesPerPlayer().
     */
    @Override
    public Scroller getScroller(int idx) {
	if (trackers == null) {
	    if (!this.mode.isSplit()) {
		trackers = (new ScoreTracker[] {
			new ScoreTracker(game, this, 0, this.playbackRate) });
	    } else {
		trackers = (new ScoreTracker[] {
			new ScoreTracker(game, this, 0, this.playbackRate),
			new ScoreTracker(game, this, this.mode.getLanesPerPlayer(),
					       this.playbackRate) });
	    }
	}
	return trackers[idx % trackers.length];
    }

    @Override
    public boolean isOggMusic() {
        return oggMusic;
    }
    
    @Override
    public void load() {
        // Does nothing once running.
        if (!isRunning()) {
            InputStream inputStream = null;
            boolean ok = false;
            try {
                inputStream = smFile.read();
                Simfile parser = new Simfile(inputStream, false, true,
					     difficulty, mode.getStepsType(), false, false);

                // The parser's offset, shifted by default offset minus offset when both exist: 0.1
                // with default 0.05 and offset 0.02 gives 0.13.
                length = parser.getOffset();
                if (offset != null) {
                    Float selOffset = parser.getDefaultOffset();
                    if (selOffset != null) {
                        length += -offset + selOffset;
                    }
                }
                smFile.path();
                smFile.name();
                smFile.type();
                // Music is resolved before the chart, so a missing audio file aborts loading
                // through the catch below.
                loadMusicInfo(parser, smFile.parent());
                Chart chart = parser.getChartAt(mode.getStepsType(), difficulty);
                // Returning inside the try skips setRunning, and no loadError is set.
                if (chart==null)
                    return;
                level = chart.getMeter();
                List<Bpm> bpms = parser.getBpms();
                List<Stop> stops = parser.getStops();
                ChartRow[] measures = buildNoteRows(chart, length, bpms, stops, parser.getBgChanges());
                setChart(new app.chart2.Chart(measures));
                // The separator appears only when artist and title are both non-blank: "A" and "T"
                // give "A : T", while a null artist gives "T".
                setArtist((parser.getArtist()==null?"":parser.getArtist()) +
                    ((parser.getArtist()!=null && !parser.getArtist().trim().isEmpty() &&
                        parser.getTitle()!=null && !parser.getTitle().trim().isEmpty()) ? " : " : "")+
                                (parser.getTitle() != null?parser.getTitle():""));
                setDifficultyName(chart.getDifficulty().getName());
                this.backgroundName = parser.getBackground();
                this.bannerName = parser.getBanner();
                this.displayTitle = HashUtil.md5Hex(describeChart());
                ok = true;
            } catch (Exception exe) {
                Gdx.app.log("BeatManiac", "Unable to load stepmania file", exe);
                loadError = "Unable to load file: "+smFile.name()+
                    "\nPlease check if all files are present in given folder (sm, mp3/ogg, banners)!";
            }
            setRunning(ok);
        }
    }
    
}
