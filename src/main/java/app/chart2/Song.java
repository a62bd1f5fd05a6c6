/*
 * Base for a playable song that holds the music, cover, banner, layers and chart along with
 * display details. Loading, scrollers, judgement and naming are left to subclasses. rewind drops
 * the current music and calls load again, and dispose releases the assets. logChart and
 * describeChart turn the chart rows into text, while averageBpm and getDivision derive figures
 * from row samples and beat fractions.
 */
package app.chart2;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.utils.Disposable;

import app.assets.Disposer;
import app.level.Beatmap;

public abstract class Song implements Disposable {
    //  assets
    private Music music;
    private Texture cover;

    protected Layer[] layers;
    private Texture banner;

    private Chart chart;

    //  information
    protected Float offset;
    protected int level;
    protected String loadError;
    /**
     * Private, so only setRunning and stop change it.
     */
    private boolean running = false;
    private String artist = "";
    private String difficultyName = "";

    protected Song() {}

    private String toText(float time) {
        return String.valueOf(time);
    }

    //  getters/setters
    public void setOffset(Float offset) { this.offset = offset; }

    protected void setRunning(boolean running) {
        this.running = running;
    }

    public void setChart(Chart chart) {
        this.chart = chart;
    }

    public void setMusic(Music music) {
        this.music = music;
    }

    protected void setArtist(String artist) {
        this.artist = artist;
    }

    public void stop() { running = false; }

    /**
     * Readies the song for another play: the music (disposed when a play ends) and the chart with
     * fresh play state are loaded again.
     */
    public void rewind() {
        // The music is disposed before its reference is dropped, and running is cleared before
        // load runs, so whatever state load sets is what remains.
        Disposer.dispose(music);
        music = null;
        stop();
        load();
    }

    //  functions
    public void logChart() {
        // Writes one line per row: note symbols, beat, comma-separated hit offsets and holding
        // values split by '::', the row index and position, then the raw time followed at once by
        // time/1E6, ' N' for a blank row or ' Y' otherwise, and finally the samples and sample
        // times, each followed by ':'. An exception anywhere skips the dump and logs the exception
        // instead.
        try {
            StringBuilder builder = new StringBuilder();
            for(int i = 0; i < getChart().getRows().length; i++) {
                builder.append("[");
                for (int j = 0; j < getChart().getRows()[i].getNotes().length; j++) {
                    builder.append(getChart().getRows()[i].getNotes()[j].toSymbol(j));
                }
                builder.append("] (");
                builder.append(getChart().getRows()[i].getBeat());
                builder.append(") {");
                for (int j = 0; j < getChart().getRows()[i].getNotes().length; j++) {
                    builder.append(getChart().getRows()[i].getHitOffsets()[j]);
                    if (j < getChart().getRows()[i].getNotes().length-1)
                    builder.append(",");
                }
                builder.append("::");
                for (int j = 0; j < getChart().getRows()[i].getNotes().length; j++) {
                    builder.append(getChart().getRows()[i].getHolding()[j]);
                    if (j < getChart().getRows()[i].getNotes().length-1)
                        builder.append(",");
                }
                builder.append("}[no:");
                builder.append(i);
                builder.append(" p:");
                builder.append(getChart().getRows()[i].getPosition());
                builder.append("] {");
                builder.append(getChart().getRows()[i].getTime());
                builder.append("}");
                builder.append(getChart().getRows()[i].getTime() / 1E6f);
                builder.append(getChart().getRows()[i].isBlank() ? " N" : " Y");
                builder.append(" (");

                // Both sample loops take their bound from getSampleTimes, so getSamples is read at
                // the same indices.
                for(int j = 0; j < getChart().getRows()[i].getSampleTimes().length; j++) {
                    builder.append(getChart().getRows()[i].getSamples()[j]);
                    builder.append(":");
                }
                builder.append(" ;;");
                for(int j = 0; j < getChart().getRows()[i].getSampleTimes().length; j++) {
                    builder.append(getChart().getRows()[i].getSampleTimes()[j]);
                    builder.append(":");
                }
                builder.append(")");

                builder.append("\n");
            }
            Gdx.app.log("BeatManiac", builder.toString());
        } catch (Exception e) {
            Gdx.app.log("BeatManiac", e.toString());
        }
    }

    public Integer averageBpm() {
        // Averages every non-null sample across rows that report samples. Fewer than 30 values
        // gives null, as does any exception. The long sum is divided as integers, so 30 values
        // summing 3615 give 120.
        long sum = 0;
        try {
            int count = 0;
            for(ChartRow row : chart.getRows()) {
                if (row.hasSamples()) {
                    for (Integer val : row.getSamples()) {
                        if (val != null) {
                            count++;
                            sum += val;
                        }
                    }
                }
            }
            if ( count < 30 ) {
                return null;
            } else {
                return (int)(sum / count);
            }
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public void dispose() {
        Disposer.dispose(music);
        Disposer.dispose(cover);
        Disposer.dispose(banner);

        Disposer.disposeAll(layers);
    }

    //  getters
    public Texture getCover() {
        return cover;
    }

    public Texture getBanner() {
        return banner;
    }

    public String getDifficultyName() {
        return difficultyName;
    }

    public int getLevel() { return level; }

    public abstract ArrowMode getMode();

    public abstract String getName();
    public String describeChart() {
        try {
            StringBuilder s = new StringBuilder(getChart().getRows().length * 4);
            float currentTime = 0.f;
            for (int row = 0; row < getChart().getRows().length; row++) {
                boolean yes;

                // A bracketed time header is written for row 0 and whenever a row's time differs
                // from the last header's. Two rows at the same time share one header.
                if (row == 0 || currentTime != getChart().getRows()[row].getTime()) {
                    s.append("[");
                    s.append(toText(getChart().getRows()[row].getTime()));
                    s.append("]\n");
                    yes = true;
                    currentTime = getChart().getRows()[row].getTime();
                }
                else yes = false;

                // Only columns 0 to 3 are read. A row without a new header is printed only if one
                // of them holds a note. A row with fewer than four notes throws, which is logged,
                // and null is returned.
                for (int col = 0; col < 4; col++) {
                    if (getChart().getRows()[row].getNotes()[col] != NoteType.NO_NOTE) {
                        yes = true;
                    }
                }

                if (yes) {
                    for (int col = 0; col < 4; col++) {
                        s.append(getChart().getRows()[row].getNotes()[col].toSymbol(col));
                    }
                    s.append("\n");
                }
            }
            return s.toString();
        }
        catch (Exception e) {
            Gdx.app.log("BeatManiac", e.toString());
        }
        return null;
    }

    /**
     * Hold middles and hold ends both become TAP_HOLD_DRAW_MIDDLE, and every other slot is null
     * rather than NO_NOTE, so [TAP_NOTE, TAP_HOLD_END] gives [null, TAP_HOLD_DRAW_MIDDLE].
     */
    protected NoteType[] filterHoldNotes(NoteType[] list) {
        NoteType[] newNotes = new NoteType[list.length];
        for(int i = 0; i < list.length; i++) {
            newNotes[i] = (list[i] == NoteType.TAP_HOLD_DRAW_MIDDLE || list[i] == NoteType.TAP_HOLD_END) ? NoteType.TAP_HOLD_DRAW_MIDDLE : null;
        }
        return newNotes;
    }

    public abstract Beatmap getJudgement();

    public abstract String getTitle();

    public Chart getChart() {
        return chart;
    }

    public Music getMusic() {
        return music;
    }

    public String getArtist() {
        return artist;
    }

    public String getLoadError() {
        return loadError;
    }

    public abstract Scroller getScroller(int channel);

    public boolean isRunning() { return running; }

    public abstract boolean isOggMusic();

    public abstract void load();

    /**
     * Scales number/right to 48ths and returns the coarsest step that divides it: 0 for whole down
     * to 7 for sixteenths, and 8 for anything finer. The first match wins, so 24 gives 1 although
     * it is also a multiple of 12. For number 3 and right 4 the value is 36, which fails 48, 24
     * and 16 but divides by 12, giving 3.
     */
    protected int getDivision(int left, float number, int right) {
        // Counted in 48ths of the whole, so every test below is exact: 5/6 is 40, a multiple of 8.
        float something = number * 48.f / right;
        final float whole = 48.f;
        if (something % whole == 0) return 0;
        else if (something % (whole / 2.f) == 0) return 1;
        else if (something % (whole / 3.f) == 0) return 2;
        else if (something % (whole / 4.f) == 0) return 3;
        else if (something % (whole / 6.f) == 0) return 4;
        else if (something % (whole / 8.f) == 0) return 5;
        else if (something % (whole / 12.f) == 0) return 6;
        else if (something % (whole / 16.f) == 0) return 7;
        else return 8;
    }

    public void setCover(Texture cover) {
        this.cover = cover;
    }

    public void setBanner(Texture banner) {
        this.banner = banner;
    }

    public void setDifficultyName(String difficultyName) {
        this.difficultyName = difficultyName;
    }
}
