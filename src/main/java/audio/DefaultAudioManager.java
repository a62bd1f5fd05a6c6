package audio;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;

import app.assets.BeatManiacGame;
import app.assets.GameAssetManager;

/**
 * Plays the sounds and the menu music the game's asset manager has loaded. The platform makes it
 * before libGDX starts, so the assets are looked up only when something is played.
 */
public class DefaultAudioManager implements AudioManager {
    private boolean enabled = true;

    private GameAssetManager assets() {
        return ((BeatManiacGame) Gdx.app.getApplicationListener()).getPlatformHelper();
    }

    private void play(Sound sound) {
        if (enabled && sound != null) {
            sound.play();
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public void playClick() {
        play(assets().getButtonPressSound());
    }

    @Override
    public void playCombo() {
        play(assets().getScoreBadgesSound());
    }

    @Override
    public void playMiss() {
        play(assets().getMineSound());
    }

    /** Stops the menu music before a song's own music starts. */
    @Override
    public void prepare() {
        stopMusic();
    }

    /** Stops the interface sounds still playing. */
    @Override
    public void reset() {
        for (Sound sound : new Sound[] { assets().getButtonPressSound(), assets().getScoreBadgesSound(), assets().getMineSound() }) {
            if (sound != null) {
                sound.stop();
            }
        }
    }

    @Override
    public void pauseMusic() {
        Music music = assets().getMusic();
        if (music != null) {
            music.pause();
        }
    }

    @Override
    public void stopMusic() {
        Music music = assets().getMusic();
        if (music != null) {
            music.stop();
        }
    }

    @Override
    public void ensureMusic() {
        Music music = assets().getMusic();
        if (enabled && music != null && !music.isPlaying()) {
            music.play();
        }
    }

    @Override
    public void playMusic(boolean loop, boolean restart) {
        Music music = assets().getMusic();
        if (enabled && music != null) {
            music.setLooping(loop);
            if (restart) {
                music.stop();
            }
            music.play();
        }
    }
}
