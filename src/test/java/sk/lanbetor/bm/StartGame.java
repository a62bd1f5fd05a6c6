package sk.lanbetor.bm;

import android.content.Intent;
import android.net.Uri;

import com.badlogic.gdx.Game;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.concurrent.TimeUnit;

/**
 * The start (see README): launches the launcher activity under Robolectric with the device
 * stand-in, runs it for -Dstart.seconds (default 20) and prints each screen the game shows.
 * With -Dstart.file=PATH (.sm, .dwi, .zip, .smzip) the activity is started on that file as the
 * VIEW intent's data, as another app would open it.
 */
@RunWith(RobolectricTestRunner.class)
public class StartGame {

    @Test
    public void run() {
        String file = System.getProperty("start.file", "");
        Intent intent = new Intent(Intent.ACTION_MAIN);
        if (!file.isEmpty()) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.fromFile(new File(file).getAbsoluteFile()));
        }
        // The songs live in the plain BeatX folder of the device's storage: no folder picker here.
        RuntimeEnvironment.getApplication().getSharedPreferences("settings", 0).edit()
                .putBoolean("usesInternalStorage", true).commit();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        System.out.println("started " + intent);
        long steps = Long.parseLong(System.getProperty("start.seconds", "20")) * 60;
        Screen shown = null;
        for (long i = 0; i < steps && !controller.get().isFinishing(); i++) {
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
            Screen screen = ((Game) Gdx.app.getApplicationListener()).getScreen();
            if (screen != shown) {
                shown = screen;
                System.out.printf("%6.1f s  screen: %s%n", i / 60f, screen == null ? "none" : screen.getClass().getSimpleName());
            }
        }
        System.out.println(controller.get().isFinishing() ? "the game finished" : "stopped after the given time");
    }
}
