package audio;

/**
 * Plays the game's interface sounds and its menu music.
 */
public interface AudioManager {

    void setEnabled(boolean enabled);

    void playClick();

    void playCombo();

    void playMiss();

    void prepare();

    void reset();

    void pauseMusic();

    void stopMusic();

    void ensureMusic();

    void playMusic(boolean loop, boolean restart);
}
