package sk.lanbetor.bm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;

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
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import app.assets.BeatManiacGame;
import app.screens.ArchiveUnpackScreen;
import app.screens.MainMenuScreen;
import app.screens.SongPreviewScreen;
import app.screens.StageScreen;

/** The launcher activity, started as Android starts it, on the device stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private static final String CHART = "#TITLE:Start Test;\n#ARTIST:Tester;\n#BPMS:0.000=120.000;\n"
            + "#NOTES:\n     dance-single:\n     :\n     Easy:\n     2:\n     0,0,0,0,0:\n1000\n0100\n0010\n0001\n;\n";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Before
    public void plainSongsFolder() {
        RuntimeEnvironment.getApplication().getSharedPreferences("settings", 0).edit()
                .putBoolean("usesInternalStorage", true).commit();
    }

    private ActivityController<MainActivity> activity;

    private BeatManiacGame start(Intent intent, Class<?> screen) {
        activity = Robolectric.buildActivity(MainActivity.class, intent).setup();
        BeatManiacGame game = (BeatManiacGame) Gdx.app.getApplicationListener();
        for (int frame = 0; frame < 600 && !screen.isInstance(game.getScreen()); frame++) {
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
        }
        assertEquals(screen, game.getScreen().getClass());
        return game;
    }

    private static boolean shows(Actor actor, String text) {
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
        BeatManiacGame game = start(new Intent(Intent.ACTION_MAIN), MainMenuScreen.class);
        activity.newIntent(new Intent(Intent.ACTION_VIEW, Uri.fromFile(sm)));
        for (int frame = 0; frame < 300 && !(game.getScreen() instanceof SongPreviewScreen); frame++) {
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
        }
        assertTrue(shows(((StageScreen) game.getScreen()).getStage().getRoot(), "Start Test"));
    }

    @Test
    public void unpacksAPackGivenToTheAppIntoTheSongsFolder() throws Exception {
        File zip = folder.newFile("pack.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("Songs/Pack/song.sm"));
            out.write(CHART.getBytes(StandardCharsets.UTF_8));
        }
        BeatManiacGame game = start(new Intent(Intent.ACTION_VIEW, Uri.fromFile(zip)), ArchiveUnpackScreen.class);
        for (int frame = 0; frame < 300 && game.getScreen() instanceof ArchiveUnpackScreen; frame++) {
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
        }
        assertTrue(BeatManiacGame.getSongsDirectory().child("Pack/song.sm").exists());
    }
}
