/*
 * Tracks the audio behind beatmaps: download state and progress, local paths, removal, searches
 * for candidate music files, and the file chosen for a song.
 */
package app.beatmap;

import java.util.List;

import app.level.Beatmap;

public interface SongLibrary
{
    public int getDownloadProgress(Beatmap song);
    public String getSongPath(Beatmap song);
    public boolean isSongDownloaded(Beatmap song);
	public void removeSong(Beatmap song);
	public List<MusicFileCandidate> findFileCandidates(String query);
	public boolean downloadSong(Beatmap song, String link);
	public void setChosenFile(Beatmap song, String path);
}
