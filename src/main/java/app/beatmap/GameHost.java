package app.beatmap;

import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.files.FileHandle;

import app.assets.LoadPolicy;
import app.audio.AudioManager;

/**
 * Methods marked abstract behave like the rest, since interface methods are implicitly abstract.
 */
public interface GameHost
{
	public abstract boolean isOnline();
	public String getBuildId();
	public abstract String getUserName();
	public abstract void submitScore(String device, String username, String score);	
	public void pause();
	public void resume();
	public void setOption(String option, boolean enabled);
	public abstract LoadPolicy getPreferences();	
	public boolean isAdShown(AdMode adMode);
	public void setAdMode(AdMode adMode);
	public void dispose();
	public void init();
	public String getVersion();
	public void stop();
	public void setFullscreen(boolean b);
	public void reset();
	public void setSkin(String skin);
    public long getStartTime();
    public PlaybackListener getEventListener();
    public AudioManager getStatistics();
    public void flush();
    public SongInfo getSongInfo();
    
    public String getLocale();
    /**
     * A nested interface is implicitly static, so it needs no GameHost instance.
     */
    public interface Callback
    {
    	public void onLoad();
    	public void onError();
    	public void onClose();
    }
    public void clearCache();
	public Music loadMusic(FileHandle file);
	public int getVolume();
	/**
	 * The boxed Float parameters admit null, which AudioGapFinder.findGap can return.
	 */
	public int measureGap(FileHandle audioFile, Float pcm, Float music);
	
}
