/*
 * Implements every PlaybackListener callback as an empty method, so an instance can be handed
 * wherever a listener is required and ignores every playback, song, score and state event. A
 * subclass can extend it and override only the callbacks it cares about, leaving the rest silent.
 * None of the methods keeps state or calls anything, so they may be invoked in any order, any
 * number of times, with null arguments.
 */
package sk.lanbetor.beatmania.common;

import app.assets.GraphicsQuality;
import app.beatmap.PlaybackListener;
import app.level.Beatmap;

/**
 * Not abstract, so it can be instantiated directly when no listener behaviour is wanted.
 */
public class NoOpGameListener implements PlaybackListener {

    @Override // app.beatmap.PlaybackListener
    public void onBreak() {
    }

    @Override // app.beatmap.PlaybackListener
    public void onClear() {
    }

    @Override // app.beatmap.PlaybackListener
    public void onDifficultyChanged(Beatmap beatmap, long folderId) {
    }

    @Override // app.beatmap.PlaybackListener
    public void onEnter() {
    }

    @Override // app.beatmap.PlaybackListener
    public void onEventTime(String event, long time) {
    }

    @Override // app.beatmap.PlaybackListener
    public void onExit() {
    }

    @Override // app.beatmap.PlaybackListener
    public void onFail() {
    }

    @Override // app.beatmap.PlaybackListener
    public void onFinish() {
    }

    @Override // app.beatmap.PlaybackListener
    public void onFocusChanged(boolean focused) {
    }

    @Override // app.beatmap.PlaybackListener
    public void onMarker(String msg, long timeDiff) {
    }

    @Override // app.beatmap.PlaybackListener
    public void onMiss() {
    }

    @Override // app.beatmap.PlaybackListener
    public void onMuteChanged(boolean muted) {
    }

    @Override // app.beatmap.PlaybackListener
    public void onPause() {
    }

    @Override // app.beatmap.PlaybackListener
    public void onPauseChanged(boolean paused) {
    }

    @Override // app.beatmap.PlaybackListener
    public void onPreview() {
    }

    /**
     * Progress updates are dropped here; a subclass that shows playback position overrides it.
     */
    @Override // app.beatmap.PlaybackListener
    public void onProgress(long timePieces, int progress, long duration) {
    }

    @Override // app.beatmap.PlaybackListener
    public void onReady() {
    }

    @Override // app.beatmap.PlaybackListener
    public void onReplayLoaded(GraphicsQuality graphicsQuality) {
    }

    @Override // app.beatmap.PlaybackListener
    public void onResume() {
    }

    @Override // app.beatmap.PlaybackListener
    public void onRestart() {
    }

    @Override // app.beatmap.PlaybackListener
    public void onSeek(long pos) {
    }

    /**
     * Song changes, whether manual or not, are ignored alike.
     */
    @Override // app.beatmap.PlaybackListener
    public void onSongChanged(Beatmap beatmap, boolean manual) {
    }

    @Override // app.beatmap.PlaybackListener
    public void onSongEnd(Beatmap beatmap) {
    }

    @Override // app.beatmap.PlaybackListener
    public void onSongLoaded(Beatmap beatmap) {
    }

    @Override // app.beatmap.PlaybackListener
    public void onSongSelected(Beatmap beatmap) {
    }

    @Override // app.beatmap.PlaybackListener
    public void onSongUnloaded(Beatmap beatmap) {
    }

    @Override // app.beatmap.PlaybackListener
    public void onSpeedChanged(Beatmap beatmap, float speed) {
    }

    @Override // app.beatmap.PlaybackListener
    public void onStart() {
    }

    @Override // app.beatmap.PlaybackListener
    public void onRetry() {
    }

    @Override // app.beatmap.PlaybackListener
    public void onTimeJump(long time) {
    }

    /**
     * Timing changes leave nothing to update since no state exists.
     */
    @Override // app.beatmap.PlaybackListener
    public void onTimingChanged(boolean constant, long bpm) {
    }

    @Override // app.beatmap.PlaybackListener
    public void onVolumeChanged(float originalPcm, boolean soft) {
    }

    /**
     * Score and combo changes are discarded; nothing about the totals is kept between calls.
     */
    @Override // app.beatmap.PlaybackListener
    public void onScoreChanged(String label, float oldValue, boolean positive, int newValue) {
    }

    @Override // app.beatmap.PlaybackListener
    public void onComboChanged(String label, float oldValue, boolean positive, int newValue) {
    }

    @Override // app.beatmap.PlaybackListener
    public void onComplete() {
    }

    /**
     * Messages are dropped without being logged or shown.
     */
    @Override // app.beatmap.PlaybackListener
    public void onMessage(String id, String message) {

    }

    /**
     * No enabled flag is stored, so this call has no effect on later callbacks.
     */
    @Override // app.beatmap.PlaybackListener
    public void setEnabled(boolean enabled) {
    }

}
