/*
 * Launches MainActivity under Robolectric as the system would, with an ACTION_MAIN or ACTION_VIEW
 * intent, and idles the main looper until the game reaches the expected screen. It checks the main
 * menu's loaded assets, that a chart handed to the app opens in its preview at launch or while
 * running, that a zip is unpacked into the songs folder, and that on Android 10 and later the
 * player-picked folder is used for files and unpacking. Each test starts from the "settings"
 * preference written in @Before, and songsDir is reset before and after every test so no folder
 * carries over.
 */
package sk.lanbetor.bm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.view.KeyEvent;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import app.assets.BeatManiacGame;
import app.screens.ArchiveUnpackScreen;
import app.screens.FileSelectScreen;
import app.screens.LoadingScreen;
import app.screens.MainMenuScreen;
import app.screens.SongPreviewScreen;
import app.screens.StageScreen;
import sk.lanbetor.bm.device.DeviceStorage;

/** The launcher activity, started as Android starts it, on the device stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * A four-row dance-single chart at 120 BPM with one tap per lane, titled "Start Test", the
     * text the preview tests look for.
     */
    private static final String CHART = "#TITLE:Start Test;\n#ARTIST:Tester;\n#BPMS:0.000=120.000;\n"
            + "#NOTES:\n     dance-single:\n     :\n     Easy:\n     2:\n     0,0,0,0,0:\n1000\n0100\n0010\n0001\n;\n";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Before
    public void plainSongsFolder() {
        // usesInternalStorage set to true puts the songs in a plain folder; startAndroid10
        // overrides it with false, and commit writes it before the activity reads it.
        RuntimeEnvironment.getApplication().getSharedPreferences("settings", 0).edit()
                .putBoolean("usesInternalStorage", true).commit();
    }

    /** Each launch on a phone is a new process; here they share one, so the songs folder the game keeps is dropped. */
    @Before
    @After
    public void newProcess() throws ReflectiveOperationException {
        // songsDir is a private static field, so it is reached by reflection and set to null.
        Field songs = BeatManiacGame.class.getDeclaredField("songsDir");
        songs.setAccessible(true);
        songs.set(null, null);
    }

    private ActivityController<MainActivity> activity;

    private BeatManiacGame start(Intent intent, Class<?> screen) {
        // setup() takes the activity through create, start and resume, so the game begins running.
        activity = Robolectric.buildActivity(MainActivity.class, intent).setup();
        return waitFor(screen);
    }

    private BeatManiacGame waitFor(Class<?> screen) {
        // Once the activity has started, Gdx.app holds the game as its ApplicationListener.
        BeatManiacGame game = (BeatManiacGame) Gdx.app.getApplicationListener();
        // Up to 600 steps of 16 ms, about 9.6 s of looper time; the assertion after the loop names
        // the screen actually shown if it never arrives.
        for (int frame = 0; frame < 600 && !screen.isInstance(game.getScreen()); frame++) {
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
        }
        assertEquals(screen, game.getScreen().getClass());
        return game;
    }

    private static boolean shows(Actor actor, String text) {
        // Matches a Label or TextButton whose text contains the string and otherwise searches a
        // Group's children recursively.
        if (actor instanceof Label && ((Label) actor).getText().toString().contains(text)
                || actor instanceof TextButton && ((TextButton) actor).getText().toString().contains(text)) {
            return true;
        }
        if (actor instanceof Group) {
            for (Actor child : ((Group) actor).getChildren()) {
                if (shows(child, text)) return true;
            }
        }
        return false;
    }

    @Test
    public void startsOnTheMainMenuWithItsAssetsLoaded() {
        BeatManiacGame game = start(new Intent(Intent.ACTION_MAIN), MainMenuScreen.class);
        assertTrue(game.getPlatformHelper().isFinished());
        assertTrue(game.getPlatformHelper().getSkin().has("backButton", Button.ButtonStyle.class));
        assertNotNull(game.getPlatformHelper().getArrowSprite(0));
        assertNotNull(game.getPlatformHelper().getButtonPressSound());
    }

    @Test
    public void opensAChartGivenToTheAppInItsPreview() throws Exception {
        File sm = folder.newFile("tone v1.2 mix.sm");
        Files.write(sm.toPath(), CHART.getBytes(StandardCharsets.UTF_8));
        BeatManiacGame game = start(new Intent(Intent.ACTION_VIEW, Uri.fromFile(sm)), SongPreviewScreen.class);
        assertTrue(shows(((StageScreen) game.getScreen()).getStage().getRoot(), "Start Test"));
    }

    @Test
    public void opensAChartGivenWhileTheGameRunsInItsPreview() throws Exception {
        File sm = folder.newFile("song.sm");
        Files.write(sm.toPath(), CHART.getBytes(StandardCharsets.UTF_8));
        start(new Intent(Intent.ACTION_MAIN), MainMenuScreen.class);
        // newIntent hands the VIEW intent to the activity that is already running instead of
        // launching a new one.
        activity.newIntent(new Intent(Intent.ACTION_VIEW, Uri.fromFile(sm)));
        BeatManiacGame game = waitFor(SongPreviewScreen.class);
        assertTrue(shows(((StageScreen) game.getScreen()).getStage().getRoot(), "Start Test"));
    }

    @Test
    public void unpacksAPackGivenToTheAppIntoTheSongsFolder() throws Exception {
        File zip = folder.newFile("pack.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            // The archive entry Songs/Pack/song.sm must come out as Pack/song.sm under the songs
            // directory.
            out.putNextEntry(new ZipEntry("Songs/Pack/song.sm"));
            out.write(CHART.getBytes(StandardCharsets.UTF_8));
        }
        BeatManiacGame game = start(new Intent(Intent.ACTION_VIEW, Uri.fromFile(zip)), ArchiveUnpackScreen.class);
        // Unpacking runs over frames, so the looper is idled up to 300 steps until the unpack
        // screen is left.
        for (int frame = 0; frame < 300 && game.getScreen() instanceof ArchiveUnpackScreen; frame++) {
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
        }
        assertTrue(BeatManiacGame.getSongsDirectory().child("Pack/song.sm").exists());
    }

    /** Android 10+: the setting is unset, so the player picks the songs folder in the system's folder picker. */
    private MainActivity startAndroid10() {
        // Setting the flag to false sends startup to the folder picker, and DeviceStorage.install
        // prepares the device storage it uses.
        RuntimeEnvironment.getApplication().getSharedPreferences("settings", 0).edit()
                .putBoolean("usesInternalStorage", false).commit();
        DeviceStorage.install();
        return Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
    }

    private static void key(MainActivity activity, int keycode) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keycode));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keycode));
        // Each key is followed by 500 ms of looper time so the screen reacts before the next key.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
    }

    @Test
    public void runsFromTheDocumentTreeThePlayerPicks() throws Exception {
        MainActivity activity = startAndroid10();
        Intent picker = DeviceStorage.pick(activity, "BeatX");
        // The picker must open at the root of primary storage; %3A is the percent-encoded colon of
        // "primary:".
        assertEquals(Uri.parse("content://" + DeviceStorage.AUTHORITY + "/tree/primary%3A"), picker.getParcelableExtra(DocumentsContract.EXTRA_INITIAL_URI));
        BeatManiacGame game = waitFor(MainMenuScreen.class);
        File home = new File(DeviceStorage.storage(), "BeatX");
        // At startup the game fills the picked folder with its sound folders.
        assertTrue(new File(home, "sounds/announcers").isDirectory());

        // Gdx.files.external now resolves inside the picked tree, so these writes land under
        // BeatX.
        Gdx.files.external("Songs/Mine/zeta.sm").writeString(CHART, false);
        try (ZipOutputStream out = new ZipOutputStream(Gdx.files.external("Songs/Mine/pack.zip").write(false))) {
            out.putNextEntry(new ZipEntry("Pack/a.sm"));
            out.write(CHART.getBytes(StandardCharsets.UTF_8));
        }
        FileSelectScreen files = new FileSelectScreen(game, game.getSongSourceScreen(), Gdx.files.external("Songs/Mine"), true, true);
        game.setScreen(files);
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        // The folder holds one chart and one zip, and both count among getCharts.
        assertEquals(2, files.getCharts().size());

        // "..", "[Parent folder]", then the pack and the chart
        for (int i = 0; i < 3; i++) key(activity, KeyEvent.KEYCODE_DPAD_DOWN);
        // ENTER on the pack unpacks it, and the screen comes back as a FileSelectScreen.
        key(activity, KeyEvent.KEYCODE_ENTER);
        waitFor(FileSelectScreen.class);
        // The archive's Pack/a.sm must end up at Songs/Pack/a.sm inside the picked folder, byte
        // for byte.
        assertEquals(CHART, new String(Files.readAllBytes(new File(home, "Songs/Pack/a.sm").toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void asksForTheFolderAgainWhenThePickerIsCancelled() {
        MainActivity activity = startAndroid10();
        // Cancelling the picker leaves the game on its loading screen; after 2 s it asks again,
        // and a pick then lets it reach the menu.
        DeviceStorage.cancel(activity);
        waitFor(LoadingScreen.class);
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        DeviceStorage.pick(activity, "BeatX");
        waitFor(MainMenuScreen.class);
    }
}
