package sk.lanbetor.beatmania.common;

import app.assets.GraphicsQuality;
import app.beatmap.PlaybackListener;
import app.level.Beatmap;

/**
 * A PlaybackListener in which every callback returns at once with no effect. It can stand in where
 * no listener is wanted, or be subclassed so that only the needed callbacks are overridden.
 * Nothing here records or forwards events, so callers see no state change from any of these calls.
 */
public class NoOpGameListener implements PlaybackListener {

    @Override // app.beatmap.PlaybackListener
    public void onBreak() {
    }

    @Override // app.beatmap.PlaybackListener
    public void onClear() {
    }

    @Override // app.beatmap.PlaybackListener
    public void onDifficultyChanged(Beatmap beatmap, long j) {
    }

    @Override // app.beatmap.PlaybackListener
    public void onEnter() {
    }

    @Override // app.beatmap.PlaybackListener
    public void onEventTime(String str, long j) {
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
    public void onFocusChanged(boolean z) {
    }

    @Override // app.beatmap.PlaybackListener
    public void onMarker(String str, long j) {
    }

    @Override // app.beatmap.PlaybackListener
    public void onMiss() {
    }

    @Override // app.beatmap.PlaybackListener
    public void onMuteChanged(boolean z) {
    }

    @Override // app.beatmap.PlaybackListener
    public void onPause() {
    }

    @Override // app.beatmap.PlaybackListener
    public void onPauseChanged(boolean z) {
    }

    @Override // app.beatmap.PlaybackListener
    public void onPreview() {
    }

    @Override // app.beatmap.PlaybackListener
    public void onProgress(long j, int i, long j2) {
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
    public void onSeek(long j) {
    }

    @Override // app.beatmap.PlaybackListener
    public void onSongChanged(Beatmap beatmap, boolean z) {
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
    public void onSpeedChanged(Beatmap beatmap, float f) {
    }

    @Override // app.beatmap.PlaybackListener
    public void onStart() {
    }

    @Override // app.beatmap.PlaybackListener
    public void onRetry() {
    }

    @Override // app.beatmap.PlaybackListener
    public void onTimeJump(long j) {
    }

    @Override // app.beatmap.PlaybackListener
    public void onTimingChanged(boolean z, long j) {
    }

    @Override // app.beatmap.PlaybackListener
    public void onVolumeChanged(float f, boolean z) {
    }

    @Override // app.beatmap.PlaybackListener
    public void onScoreChanged(String str, float f, boolean z, int i) {
    }

    @Override // app.beatmap.PlaybackListener
    public void onComboChanged(String str, float f, boolean z, int i) {
    }

    @Override // app.beatmap.PlaybackListener
    public void onComplete() {
    }

    @Override // app.beatmap.PlaybackListener
    public void onMessage(String id, String message) {

    }

    @Override // app.beatmap.PlaybackListener
    public void setEnabled(boolean z) {
    }

}
