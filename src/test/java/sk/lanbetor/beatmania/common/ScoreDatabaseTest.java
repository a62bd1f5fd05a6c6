/*
 * Exercises ScoreDatabase as a ScoreStore and a SongLibrary on the Robolectric application, with
 * its game-service members stubbed out so only local storage runs. It submits runs and checks
 * which SavedRecord each one reports and which score is kept, checks through GamesController that
 * a signed-in submit still reports a personal best when the online part fails, and reads a paired
 * music file back.
 */
package sk.lanbetor.beatmania.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.beatmap.SongLibrary;
import app.level.Beatmap;
import app.score.Achievement;
import app.score.ScoreStore;
import app.score.ScoreStore.SavedRecord;

@RunWith(RobolectricTestRunner.class)
public class ScoreDatabaseTest {
    /**
     * The overrides make every online call do nothing, and isSignedIn answering false keeps
     * submits local.
     */
    private final ScoreDatabase database = new ScoreDatabase(RuntimeEnvironment.getApplication()) {
        public void openLeaderboards(Beatmap level) {}
        public void openAchievements() {}
        public void unlockAchievement(Achievement achievement) {}
        public boolean isSignedIn() { return false; }
        public void init() {}
    };

    @After
    public void closeDatabase() {
        // Closing after each test keeps one test's database from staying open into the next.
        database.close();
    }

    @Test
    public void resubmittedScoreKeepsTheBestAndReportsTheRecord() {
        ScoreStore store = database;
        List<SavedRecord> notices = new ArrayList<>();
        // Traced: 5000 reports NOT_IMPROVED, 7000 beats it and reports IMPROVED_PERSONAL, 6000 is
        // below 7000 and reports NOT_IMPROVED, so the best stays 7000.
        for (int score : new int[] { 5000, 7000, 6000 }) {
            // as the result screen submits a run
            store.submitScore(Beatmap.CUSTOM_LEVEL, "Song", "Artist", "Songs/Pack", score, 100, 0, 0, 50, 40, 5, 0.9f,
                    false, 1f, notices::add);
        }
        assertEquals(Arrays.asList(SavedRecord.NOT_IMPROVED, SavedRecord.IMPROVED_PERSONAL, SavedRecord.NOT_IMPROVED), notices);
        // The record is looked up by level, title and the "Songs/Pack" path; the artist is not
        // part of the key.
        assertEquals(7000, store.findScore(Beatmap.CUSTOM_LEVEL, "Song", "Songs/Pack").score());
    }

    @Test
    public void aSignedInPersonalBestIsReportedWhenTheOnlineSubmitFails() {
        GamesController games = new GamesController(Robolectric.buildActivity(Activity.class).get(), null);
        // The helper is marked signed in directly, with no real sign-in behind it, so the online
        // submit fails while the local one still runs.
        games.gameHelper.signedIn = true;
        List<SavedRecord> notices = new ArrayList<>();
        for (int score : new int[] { 5000, 7000 }) {
            games.submitScore(Beatmap.CUSTOM_LEVEL, "Song", "Artist", "Songs/Pack", score, 100, 0, 0, 50, 40, 5, 0.9f,
                    false, 1f, notices::add);
        }
        games.close();
        // Only the 7000 run beat a stored score, so it is the single notice.
        assertEquals(Arrays.asList(SavedRecord.IMPROVED_PERSONAL), notices);
    }

    @Test
    public void chosenFileIsFoundAgainForTheSongList() throws Exception {
        SongLibrary library = database;
        File music = File.createTempFile("Burn", ".mp3");
        library.setChosenFile(Beatmap.WCM_BURN, music.getPath());
        // After setChosenFile the song counts as downloaded, and getSongPath gives back the same
        // path.
        assertTrue(library.isSongDownloaded(Beatmap.WCM_BURN));
        assertEquals(music.getPath(), library.getSongPath(Beatmap.WCM_BURN));
    }
}
