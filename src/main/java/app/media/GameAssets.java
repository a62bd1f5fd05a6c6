/*
 * Turns game events into sounds, fetching each from the platform helper on every call and playing
 * it only while the engine reports sound enabled. Announcer groups that actually play are
 * remembered so stopSound can cut off the latest one. The menu music fade-in is a timer task that
 * raises the shared volume field step by step until it reaches full.
 */
package app.media;

import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.Timer;

import app.assets.BeatManiacGame;
import app.assets.GameAssetManager;
import app.lane.ScoreTracker;
import app.sounds.SoundGroup;

/**
 * Plays the sounds and the menu music that GameAssetManager loads, while sound is on.
 */
public class GameAssets implements Disposable {

    private final BeatManiacGame game;
    /**
     * The announcer line played last, which stopSound stops.
     */
    private SoundGroup lastGroup;
    private float volume = 1f;
    /**
     * Music volume gained per second while fading in.
     */
    private float transitionSpeed = 1f;
    /**
     * Runs 30 times a second once scheduled and adds transitionSpeed/30 on each tick. At speed 1
     * the volume climbs from 0 to 1 in about a second, and at 0.5 in about two; the task cancels
     * itself once the volume reaches full.
     */
    private final Timer.Task fade = new Timer.Task() {
        @Override
        public void run() {
            volume = Math.min(1f, volume + transitionSpeed / 30f);
            assets().getMusic().setVolume(volume);
            if (volume >= 1f) {
                cancel();
            }
        }
    };

    public GameAssets(BeatManiacGame game) {
        this.game = game;
    }

    private GameAssetManager assets() {
        return game.getPlatformHelper();
    }

    private void play(Sound sound) {
        if (game.getEngine().isSoundEnabled()) {
            sound.play();
        }
    }

    private void play(SoundGroup group) {
        if (game.getEngine().isSoundEnabled()) {
            group.play();
            // Only a group that played is stored, so with sound off the previous group stays the
            // one stopSound stops.
            lastGroup = group;
        }
    }

    public void playClickSound() {
        play(assets().getButtonPressSound());
    }

    /**
     * A choice that opens a list: the click and the announcer's select line.
     */
    public void playSelectSound() {
        playClickSound();
        play(assets().getSelectIntroSound());
    }

    /**
     * An award shown on the results.
     */
    public void playPopSound() {
        play(assets().getScoreBadgesSound());
    }

    /**
     * A cleared song on the results.
     */
    public void playResultJingle() {
        play(assets().getClearedSound());
    }

    public void playGradeSound(ScoreTracker.Grade grade) {
        // The grade's rank indexes the evaluation array directly, so the array needs one entry per
        // rank.
        play(assets().getEvaluationSounds()[grade.getRank()]);
    }

    /**
     * A new record.
     */
    public void playResultSound() {
        play(assets().getNewRecordSound());
    }

    public void playLifeFull() {
        play(assets().getHotSound());
    }

    public void playLifeLow() {
        play(assets().getDangerSound());
    }

    public void playLifeRecovered() {
        play(assets().getGoodSound());
    }

    /**
     * Announces each hundred of the combo up to 1000 when the points just added reach it.
     */
    public void recordPoints(int combo, int added) {
        int hundreds = combo / 100;
        // Plays only when this addition crossed into a new hundred. Combo 205 after adding 10 came
        // from 195, so hundreds rises from 1 to 2 and the sound at index 1 plays; 203 after adding
        // 3 came from 200 and stays silent. Combos above 1099 are never announced.
        if (hundreds > 0 && hundreds <= 10 && (combo - added) / 100 < hundreds) {
            play(assets().getComboSounds()[hundreds - 1]);
        }
    }

    /**
     * A combo ended; one of a hundred or more is announced.
     */
    public void recordCombo(int combo) {
        if (combo >= 100) {
            play(assets().getComboStoppedSound());
        }
    }

    /**
     * A mine was hit.
     */
    public void reset() {
        play(assets().getMineSound());
    }

    public void stopSound() {
        if (lastGroup != null) {
            lastGroup.stop();
        }
    }

    /**
     * Plays the menu music, from its start if restart; a fade in rises from silence at the
     * transition speed. Music already playing goes on as it is.
     */
    public void playMusic(boolean fadeIn, boolean restart) {
        Music music = assets().getMusic();
        if (!game.getEngine().isSoundEnabled()) {
            return;
        }
        if (restart) {
            music.stop();
        }
        // Volume resets only when the track starts; a track already playing keeps its volume and
        // any fade in progress.
        if (!music.isPlaying()) {
            volume = fadeIn ? 0f : 1f;
            music.setVolume(volume);
            music.play();
            // The isScheduled check keeps the fade from being scheduled twice, which would double
            // its rate.
            if (fadeIn && !fade.isScheduled()) {
                Timer.schedule(fade, 0, 1 / 30f);
            }
        }
    }

    public void stopMusic() {
        // Cancelling first stops the fade from still raising the volume after the track stops.
        fade.cancel();
        assets().getMusic().stop();
    }

    public void setTransitionSpeed(float speed) {
        transitionSpeed = speed;
    }

    @Override
    public void dispose() {
        fade.cancel();
    }
}
