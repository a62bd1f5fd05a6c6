/*
 * Declares what the game needs from its hosting platform: network state, sharing and links, ad
 * display, lifecycle, timing, audio, device info, help and settings kept by the platform. The
 * nested Callback carries ad events back to the game, and Settings gives access to stored options.
 */
package app.beatmap;

import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.files.FileHandle;

import app.assets.LoadPolicy;
import audio.AudioManager;
import services.OutsideServices;

public interface GameHost extends OutsideServices
{
	public abstract boolean isOnline();
	public String getComingSoonUrl();
	public abstract String getGooglePlayUrl();
	public abstract void share(String title, String text, String imagePath);	
	public void pause();
	public void resume();
	public void showMessage(String message, boolean longDuration);
	public abstract LoadPolicy getLoadPolicy();	
	/**
	 * Takes the AdMode being asked about, so one host can report each kind of ad separately.
	 */
	public boolean isAdShown(AdMode adMode);
	public void setAdMode(AdMode adMode);
	public void dispose();
	public void init();
	public String getFacebookUrl();
	public void stop();
	public void setFullscreen(boolean b);
	public void openHelp();
	public void openUrl(String url);
    public long nanoTime();
    public PlaybackListener getEventListener();
    public AudioManager getAudioManager();
    public void flush();
    public DeviceInfo getDeviceInfo();
    
    public String getStoreUrl();
    /**
     * Reports when a fullscreen ad closes and whether a banner loaded or failed.
     */
    public interface Callback
    {
    	public void onFullscreenClosed();
    	public void onBannerFailed();
    	public void onBannerLoaded();
    }
    public void showHelp();
	public Music loadMusic(FileHandle file);
	/**
	 * Offset from the top of the screen, as the platform reports it.
	 */
	public int getTopInset();
	/**
	 * Plays the file from start seconds and, unless interval is null, jumps back to start every
	 * interval seconds; returns the duration in ms.
	 */
	public int playPreview(FileHandle audioFile, Float start, Float interval);
	public Settings getSettings();
	public boolean hasHelp();
	/**
	 * Lets the game check for storage access before it reads or writes song files.
	 */
	public boolean isStorageAccessible();
	/**
	 * Settings kept by the platform itself, readable before libGDX starts.
	 */
	public interface Settings
	{
		public boolean usesInternalStorage();
		public boolean isAutoSelect();
		public void saveSetting(String key, Object value);
		public void flush();
	}

}
