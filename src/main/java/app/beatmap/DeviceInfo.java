/*
 * Holds artist, title, creator, a platform value and three flags, all set once by the constructor
 * and never changed, as there are no setters; getDescription and getFullTitle join the strings
 * into display text.
 */
package app.beatmap;

public class DeviceInfo
{
	private String artist;
	private String creator;
	private String title;
	private Platform platform;
	private boolean touchscreen;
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
	public DeviceInfo(String artist, String title, String creator, Platform platform, boolean video, boolean touchscreen, boolean ranked)
	{
        super();
        this.artist = artist;
        this.platform = platform;
        this.title = title;
        this.creator = creator;
        this.touchscreen = touchscreen;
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
	    // Same as getDescription without the creator part: artist A and title B give "A B", and a
	    // null field shows as the word null through string concatenation.
	    return getArtist() + " " + getTitle();
	}
    public boolean hasVideo()
    {
        return video;
    }
    public boolean isTouchDevice()
    {
        return touchscreen;
    }
    public boolean isTv()
    {
        return ranked;
    }

}
