/*
 * Base for every row in the song list. It holds the shared display data (name, artist, display
 * BPM, banner), the level and course types and the chosen difficulty, while subclasses supply the
 * courses, a default course type, the button and the playable Song. selectCourse picks and stores
 * the difficulty, and getSelectedCourse calls it lazily on first use. fitButtonText shortens a
 * name with an ellipsis until it fits the banner, and open loads the song and switches to
 * gameplay.
 */
package app.songlist.entry;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.ImageTextButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;

import java.util.ArrayList;

import app.assets.BeatManiacGame;
import app.assets.Disposer;
import app.chart2.ArrowMode;
import app.chart2.Song;
import app.chart.ChartEntry;
import app.chart.ChartMode;
import app.level.Beatmap;
import app.screens.BaseScreen;
import app.screens.GameplayScreen;

public abstract class SongEntry {
    /**
     * Set together with courseSelected by selectCourse; while courseSelected is false
     * getSelectedCourse selects again.
     */
    private ChartEntry course;
    protected ArrowMode settings;
    /**
     * Preferred difficulty; selectCourse overwrites it with the picked course's mode, or null when
     * nothing is found.
     */
    private ChartMode courseType;
    private Beatmap levelType;
    private boolean enabled = true, courseSelected = false;

    protected BeatManiacGame app;
    protected String displayBpm = "";
    protected String artist;
    protected String name;
    protected Texture banner;

    public SongEntry(BeatManiacGame app, Beatmap levelType, ChartMode courseType, ArrowMode settings) {
        this.app = app;
        this.levelType = levelType;
        this.courseType = courseType;
        this.settings = settings;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public Texture getBanner() {
        return banner;
    }

    public abstract Button createButton(float bannerWidth);

    protected ImageTextButton createImageButton(String name, String styleName, float bannerWidth) {
        ImageTextButton btn = new ImageTextButton("", app.getPlatformHelper().getSkin(), styleName);

        btn.align(Align.left);
        btn.getImage().setScaling(Scaling.none);

        int scaledPad = app.getPlatformHelper().getBackButtonWidth();
        // Padding is the back-button width on the left and half of it on the other three sides.
        btn.pad(scaledPad / 2f, scaledPad, scaledPad / 2f, scaledPad / 2f);

        Label label = btn.getLabel();
        label.setAlignment(Align.left);

        btn.getImage().setAlign(Align.left);

        fitButtonText(btn, name, bannerWidth);

        return btn;
    }

    protected abstract ChartMode getDefaultCourseType();

    public String getArtist() {
        return artist;
    }

    public abstract ArrayList<ChartEntry> getCourses();

    public ChartEntry getSelectedCourse() {
        if (!courseSelected) {
            // Uses the preferred type, or the subclass default when there is none; a null result
            // leaves courseSelected false, so the next call tries again.
            course = selectCourse(courseType == null ? getDefaultCourseType() : courseType, 0);

            if (course != null) {
                courseType = course.getMode();
            }
        }

        return course;
    }

    public String getDisplayBpm() {
        return displayBpm;
    }

    public ArrowMode getSettings() {
        return settings;
    }

    public abstract ChartMode.Format getType();

    public abstract Song createSong();

    public Beatmap getLevelType() {
        return levelType;
    }

    public FileHandle getMusicFile() {
        return null;
    }

    public String getMusicPath() {
        return null;
    }

    /**
     * Picks the course with the highest difficulty order not above the requested mode, or the
     * lowest one if none qualifies, then steps by direction through the list positions with
     * wrap-around and stores the result. With orders [1, 2, 4] and a requested order of 3, index 1
     * (order 2) is picked; direction +1 moves to index 2, and +1 from index 2 wraps to 0.
     */
    public ChartEntry selectCourse(ChartMode mode, int direction) {
        ChartEntry course = null;
        int selectedIndex = 0;

        for (int i = 0; i < getCourses().size(); i++) {
            ChartEntry chart = getCourses().get(i);

            // Keeps the best candidate so far: at or below the requested order and above the
            // current pick.
            if (chart.getMode().getOrder() <= mode.getOrder() && (course == null || course.getMode().getOrder() < chart.getMode().getOrder())) {
                selectedIndex = i;
                course = chart;
            }
        }

        if (course == null) {
            // Nothing at or below the requested order, so the lowest order in the list is taken.
            for (int i = 0; i < getCourses().size(); i++) {
                ChartEntry chart = getCourses().get(i);

                if (course == null || chart.getMode().getOrder() < course.getMode().getOrder()) {
                    selectedIndex = i;
                    course = chart;
                }
            }
        }

        if (direction != 0) {
            selectedIndex += direction;

            // On an empty list the index resets to 0 and the guard below leaves course null.
            if (selectedIndex > getCourses().size() - 1) {
                selectedIndex = 0;
            } else if (selectedIndex < 0) {
                selectedIndex = getCourses().size() - 1;
            }

            if (selectedIndex < getCourses().size()) {
                course = getCourses().get(selectedIndex);
            }
        }

        if (course == null) {
            // No course clears the type and the selected flag, so the next getSelectedCourse
            // starts over from the subclass default.
            courseType = null;
            this.course = null;
            courseSelected = false;
        } else {
            courseType = course.getMode();
            this.course = course;
            courseSelected = true;
        }

        return course;
    }

    public Float getSampleLength() {
        return null;
    }

    public Float getSampleStart() {
        return null;
    }

    public String getName() {
        return name;
    }

    /**
     * Any entry with a non-null sample start counts as having a sample.
     */
    public boolean hasSample() {
        // A subclass that returns 0 on failure still counts as having a sample.
        return getSampleStart() != null;
    }

    public boolean isOggMusic() {
        return false;
    }

    public void showOverlay(Stage ui) {}

    /**
     * Default open: load the chart, point theme music at the music path if one is known, then
     * switch to gameplay. A null song returns quietly, a failed load shows its message, and
     * theme errors are only logged.
     */
    public void open(BaseScreen source, Stage ui, boolean showPreview) {
        Song song = createSong();

        if (song == null) {
            return;
        }

        song.load();

        if (!song.isRunning()) {
            app.getPlatform().showMessage(song.getLoadError(), true);
            return;
        }

        try {
            String path = getMusicPath();

            // A null or blank path leaves the theme music unchanged.
            if (path != null && path.trim().length() > 0) {
                Gdx.app.log("BeatManiac", "Setting theme music path to: " + path);
                app.getEngine().setThemeMusicPath(path);
            }
        } catch (Exception e) {
            Gdx.app.log("BeatManiac", "Unable to set music path for the theme!\n" + e);
        }

        app.setScreen(new GameplayScreen(app, source, song));
    }

    public void disposeBanner() {
        Disposer.dispose(banner);
        // Clearing the field lets subclass getBanner methods load the texture again on the next
        // call.
        banner = null;
    }

    protected void fitButtonText(ImageTextButton button, String name, float bannerWidth) {
        if (name != null) {
            GlyphLayout layout = new GlyphLayout();
            layout.setText(button.getStyle().font, name);
            int scaledPad = app.getPlatformHelper().getBackButtonWidth();

            // The limit is the banner width minus four padding widths.
            if (layout.width >= bannerWidth - scaledPad * 4) {
                int offs = name.length();

                // Shorten the name with an ellipsis until it fits the banner width
                while (true) {
                    // When fewer than five characters are left to keep, the name is cut to its
                    // first offs characters and no ellipsis is added.
                    if (offs - 5 < 0) {
                        name = name.substring(0, offs);
                        break;
                    }

                    GlyphLayout tmp = new GlyphLayout();
                    // Keeps the first offs - 5 characters, adds "..." and the last two characters;
                    // for a 20-character name the first try is 15 + 3 + 2 = 20 characters, and
                    // each pass drops one more.
                    String str = name.substring(0, offs - 5) + "..." + name.substring(name.length() - 2);
                    tmp.setText(button.getStyle().font, str);

                    if (tmp.width < bannerWidth - scaledPad * 4) {
                        name = str;
                        break;
                    }

                    offs--;
                }
            }

            button.setText(name);
        }
    }
}
