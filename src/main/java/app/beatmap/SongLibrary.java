package app.beatmap;

import java.util.List;

import app.level.Beatmap;

/**
 * Queries and edits on the song collection, keyed by Beatmap.
 */
public interface SongLibrary
{
    public int getRank(Beatmap song);
    public String getDisplayName(Beatmap song);
    public boolean isFavorite(Beatmap song);
	public void removeSong(Beatmap song);
	public List<Label2> findLabels(String query);
	public boolean matchesFilter(Beatmap song, String query);
	public void setNote(Beatmap song, String string);
}
