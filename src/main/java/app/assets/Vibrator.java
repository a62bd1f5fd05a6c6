/*
 * Vibrates the device for 50 milliseconds through Gdx.input, but only after setEnabled(true); a
 * new instance starts disabled.
 */
package app.assets;

import com.badlogic.gdx.Gdx;

/**
 * The device's vibrator, reached through libGDX: a short vibration while vibration is on.
 */
public class Vibrator {
    private boolean enabled;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void vibrate() {
        if (enabled) {
            Gdx.input.vibrate(50);
        }
    }
}
