/*
 * Checks that SettingsEngine writes options and key bindings to libGDX preferences and that a new
 * instance reads them back. Robolectric supplies the Android SharedPreferences and a proxy Gdx.app
 * hands them out. After every test resetControls puts the default bindings back, so one test's
 * bindings can't reach the next.
 */
package app.assets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.backends.android.AndroidPreferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Proxy;

@RunWith(RobolectricTestRunner.class)
public class SettingsEngineTest {

    @Before
    public void preferences() {
        // An Application whose only answer is the Android backend's preferences.
        Gdx.app = (Application) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {Application.class},
                (proxy, method, args) -> method.getName().equals("getPreferences") ? new AndroidPreferences(
                        RuntimeEnvironment.getApplication().getSharedPreferences((String) args[0], Context.MODE_PRIVATE)) : null);
    }

    @After
    public void defaultControls() {
        new SettingsEngine().resetControls();
    }

    @Test
    public void optionCycledOnTheOptionsScreenIsReadBackAfterANewLoad() {
        SettingsEngine engine = new SettingsEngine();
        // as OptionsScreen's mines button and MP3 delay field do
        engine.setMines(SettingsEngine.Mines.values()[(engine.getMines().ordinal() + 1) % SettingsEngine.Mines.values().length]);
        // The delay is set with false as its second argument, and it is read back through
        // getDelay(false) alone, while getDelay(true) stays 0, so the two delays are kept apart.
        engine.setDelay(0.25f, false, true);

        SettingsEngine next = new SettingsEngine();
        // loadSettings reads the stored values and applySettings makes them current; the getters
        // are only checked after both have run.
        next.loadSettings();
        next.applySettings();
        // The value after the default in Mines' declared order must be NO_MINES, so this fails if
        // either the default or the order changes.
        assertEquals(SettingsEngine.Mines.NO_MINES, next.getMines());
        assertEquals(0.25f, next.getDelay(false), 0f);
        assertEquals(0f, next.getDelay(true), 0f);
    }

    @Test
    public void bindingsAreLookedUpPerPlayer() {
        SettingsEngine engine = new SettingsEngine();
        engine.bindKey(SettingsEngine.GameKey.P2_LEFT, Keys.A);
        engine.bindButton(SettingsEngine.GameKey.P1_UP, Keys.BUTTON_L2);

        // Another instance applies the stored settings first; the bindings made through engine
        // must still be found through it afterwards.
        new SettingsEngine().applySettings();
        assertEquals(SettingsEngine.GameKey.P2_LEFT, engine.findGameKey(Keys.A, true));
        // L2 bound to P1_UP answers for controller 0 only, and controller 1 gets null for the same
        // key code.
        assertEquals(SettingsEngine.GameKey.P1_UP, engine.getButtonKey(Keys.BUTTON_L2, 0));
        assertNull(engine.getButtonKey(Keys.BUTTON_L2, 1));
        // the same d-pad button is each player's own lane on their controller
        assertEquals(SettingsEngine.GameKey.P1_RIGHT, engine.getButtonKey(Keys.RIGHT, 0));
        assertEquals(SettingsEngine.GameKey.P2_RIGHT, engine.getButtonKey(Keys.RIGHT, 1));
    }
}
