/*
 * Receives events from gameplay and song handling: the stages of a play (start, pause, finish,
 * fail, retry), song selection, loading and unloading, changes to speed, timing and volume, seeks,
 * score and combo updates, progress, markers, messages, replays and focus. Each callback covers a
 * single event, and setEnabled switches the listener itself.
 */
package app.beatmap;

import app.assets.GraphicsQuality;
import app.level.Beatmap;

public interface PlaybackListener
{
    public void onStart();
    public void onPause();
    public void onResume();
    public void onFinish();
    public void onComplete();
    public void onMiss();
    public void onRetry();
    public void onRestart();
    public void onFail();
    public void onSongSelected(Beatmap song);
    public void onSongChanged(Beatmap song, boolean manual);
    public void onDifficultyChanged(Beatmap song, long folderId);
    public void onSongUnloaded(Beatmap song);
    public void onSongLoaded(Beatmap song);
    public void onSpeedChanged(Beatmap song, float speed);    
    public void onTimingChanged(boolean constant, long bpm);
    
    public void onEnter();
    public void onExit();
    public void onPauseChanged(boolean p);
    public void onVolumeChanged(float originalPcm, boolean soft);
    public void onSongEnd(Beatmap song);
    public void onSeek(long pos);
    public void onPreview();
    /**
     * Carries the label, the old value as a float, whether the change was positive, and the new
     * value as an int.
     */
    public void onScoreChanged(String label, float oldValue, boolean positive, int newValue);
    public void onComboChanged(String label, float oldValue, boolean positive, int newValue);
    public void onBreak();
    public void onReady();
    public void onMarker(String msg, long timeDiff);
    /**
     * Progress comes with the total duration, so a listener can place it on a timeline.
     */
    public void onProgress(long timePieces, int progress, long duration);
    public void onMuteChanged(boolean muted);
    public void onMessage(String text, String colorStr);
    public void onClear();
    public void onReplayLoaded(GraphicsQuality q);
    public void onTimeJump(long l);
	public void onFocusChanged(boolean focused);
	public void onEventTime(String event, long time);
	/**
	 * Unlike the other members, this is a switch on the listener rather than an event.
	 */
	public void setEnabled(boolean enabled);
}
