package app.sounds;

import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Disposable;

import java.util.List;

/**
 * The sounds of one announcer line (the files of one folder); each play picks one of them at
 * random. A group without sounds stays silent.
 */
public class SoundGroup implements Disposable {

    private final List<Sound> sounds;

    public SoundGroup(List<Sound> sounds) {
        this.sounds = sounds;
    }

    public boolean isLoaded() {
        return sounds != null && !sounds.isEmpty();
    }

    public void play() {
        if (isLoaded()) {
            sounds.get(MathUtils.random(sounds.size() - 1)).play();
        }
    }

    public void stop() {
        if (sounds != null) {
            for (Sound sound : sounds) {
                sound.stop();
            }
        }
    }

    @Override
    public void dispose() {
        if (sounds != null) {
            for (Sound sound : sounds) {
                sound.dispose();
            }
        }
    }
}
