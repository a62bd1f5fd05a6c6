/*
 * Runs the whole app without a device. The test builds the launcher activity from a MAIN intent,
 * or from a VIEW intent when a file is given. It then answers the folder picker that the activity
 * opens while it is being set up. Finally it advances the main looper in 16 ms steps and prints
 * the libGDX screen each time a different one is shown.
 */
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.concurrent.TimeUnit;

import sk.lanbetor.bm.device.DeviceStorage;

/**
 * The start (see README): launches the launcher activity under Robolectric with the device
 * stand-in, runs it for -Dstart.seconds (default 20) and prints each screen the game shows.
 * With -Dstart.file=PATH (.sm, .dwi, .zip, .smzip) the activity is started on that file as the
 * VIEW intent's data, as another app would open it. The songs folder is picked as on an Android 10+
 * phone: the folder picker is answered with the BeatX folder of the device storage.
 */
@RunWith(RobolectricTestRunner.class)
public class StartGame {

    @Test
    public void run() {
        String file = System.getProperty("start.file", "");
        Intent intent = new Intent(Intent.ACTION_MAIN);
        if (!file.isEmpty()) {
            // The path is made absolute first, so a relative -Dstart.file is resolved against the
            // working folder before it becomes a file: URI.
            intent = new Intent(Intent.ACTION_VIEW, Uri.fromFile(new File(file).getAbsoluteFile()));
        }
        // As on an Android 10+ phone: the game asks for its songs folder in the system's folder picker,
        // and the person picks the BeatX folder of the device storage.
        DeviceStorage.install();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        // This call only works after setup(), which runs create, start and resume, because that is
        // where the picker gets opened. pick throws IllegalStateException when the activity opened
        // no picker.
        DeviceStorage.pick(controller.get(), "BeatX");
        System.out.println("songs folder picked: " + new File(DeviceStorage.storage(), "BeatX"));
        System.out.println("started " + intent);
        // Each second counts as 60 steps, so the default of 20 gives 1200 idles of 16 ms, or 19.2
        // s of looper time.
        long steps = Long.parseLong(System.getProperty("start.seconds", "20")) * 60;
        Screen shown = null;
        // The loop also ends early once the activity is finishing.
        for (long i = 0; i < steps && !controller.get().isFinishing(); i++) {
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
            // Screens are compared by identity, so only a change is printed. The time shown is i /
            // 60: step 90 prints as 1.5 s.
            Screen screen = ((Game) Gdx.app.getApplicationListener()).getScreen();
            if (screen != shown) {
                shown = screen;
                System.out.printf("%6.1f s  screen: %s%n", i / 60f, screen == null ? "none" : screen.getClass().getSimpleName());
            }
        }
        System.out.println(controller.get().isFinishing() ? "the game finished" : "stopped after the given time");
    }
}
