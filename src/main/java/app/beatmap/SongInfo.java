package app.beatmap;

public class SongInfo
{
	private String artist;
	private String creator;
	private String title;
	private Platform platform;
	private boolean storyboard;
	private boolean ranked;
	private boolean video;
	public enum Platform 
	{
	    UNKNOWN, TABLET, SMARTPHONE, PC;
	}
	/**
	 * The parameter order is artist, title, creator, which differs from the field order, so
	 * callers must pass the title before the creator.
	 */
	public SongInfo(String artist, String title, String creator, Platform platform, boolean video, boolean storyboard, boolean ranked)
	{
        super();
        this.artist = artist;
        this.platform = platform;
        this.title = title;
        this.creator = creator;
        this.storyboard = storyboard;
        this.ranked = ranked;
        this.video = video;
    }
	public Platform getPlatform()
	{
		return platform;
	}
	public String getDescription()
	{
		// Produces, for example, "Artist Title (Creator)".
		return getArtist() + " " + getTitle() + " (" + getCreator() + ")";
	}
	public String getArtist()
	{
		return artist;
	}
	public String getCreator()
	{
		return creator;
	}
	public String getTitle()
	{
		return title;
	}
	/**
	 * DelayLoader matches delay lines against this text, so changing its format breaks delay
	 * lookup.
	 */
	public String getFullTitle()
	{
	    return getArtist() + " " + getTitle();
	}
    public boolean hasVideo()
    {
        return video;
    }
    public boolean isTouchDevice()
    {
        return storyboard;
    }
    public boolean isTv()
    {
        return ranked;
    }

}
