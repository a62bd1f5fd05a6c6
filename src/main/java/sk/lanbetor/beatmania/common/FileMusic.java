/*
 * Plays one audio file through an Android MediaPlayer behind the libGDX Music interface. The
 * player is built only in play, from an asset descriptor, a content URI or a plain path, and is
 * rebuilt after a stop. The started flag marks that playback has begun and gates position, volume
 * and stop. A volume set before any player exists is kept and applied when play creates one, while
 * looping, pan and completion listeners are ignored.
 */
package sk.lanbetor.beatmania.common;

import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.MediaPlayer;

import com.badlogic.gdx.Files;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.backends.android.MyAndroidFileHandle;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.GdxRuntimeException;

public class FileMusic implements Music {
	private MediaPlayer player;
	private FileHandle file;
	private AssetManager assetManager;
	private float volume;
	private boolean volumeSet = false;
	private boolean started = false;

	public FileMusic(FileHandle file, AssetManager assets) {
		// A null or missing file leaves every field unset.
		if(file == null) return;

		if (!file.exists()) {
			return;
		}
		
		assetManager = assets;
		this.file = file;
	}

	@Override
	public void dispose () {
		if (player == null) return;

		if (player.isPlaying()) {
			player.stop();
		}
		player.release();
		player = null;
		started = false;
	}

	@Override
	public float getPosition () {
		if(!started) return 0;
		// Milliseconds become seconds, so 2500 becomes 2.5.
		return player.getCurrentPosition() / 1000f;
	}

	@Override
	public float getVolume() {
		// Before playback starts this reports 0, even after setVolume.
		if(!started) return 0;
		return volume;
	}
	
	@Override
	public boolean isLooping () {
		return false;
	}

	@Override
	public boolean isPlaying () {
		if (player == null) return false;

		return player.isPlaying();
	}

	@Override
	public void pause () {
		if (!isPlaying()) return;

		player.pause();
	}

	@Override
	public void play () {
		FileHandle file = this.file;

		// A paused player resumes where it was.
		if (player != null && started && !player.isPlaying()) {
			player.start();
			return;
		}
		// A stopped player needs preparing again, so any player that was not resumed above is
		// released and rebuilt.
		if (player != null) {
			if (player.isPlaying()) player.stop();
			player.release();
			player = null;
		}
		
		player = new MediaPlayer();

		try {
			if (file.type() == Files.FileType.Internal) {
				// Assets sit packed inside the APK, so the descriptor's offset and length pick out
				// this file's bytes.
				AssetFileDescriptor descriptor = assetManager.openFd(file.path());
				player.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getLength());
				descriptor.close();
			} else if(file instanceof MyAndroidFileHandle) {
				MyAndroidFileHandle f = (MyAndroidFileHandle) file;
				player.setDataSource(f.getContext(), f.getUri());
			} else {
				player.setDataSource(file.file().getPath());
			}

			player.prepare();
			player.setLooping(false);
			player.seekTo(0);
			// Without an earlier setVolume the player keeps its default volume.
			if(volumeSet) player.setVolume(volume, volume);
			player.start();
			started = true;
		} catch (Exception ex) {
			throw new GdxRuntimeException("Error loading audio file: " + file, ex);
		}
	}

	@Override
	public void setLooping (boolean isLooping) {}

	@Override
	public void setOnCompletionListener (OnCompletionListener listener) {}

	@Override
	public void setPan (float pan, float volume) {}

	@Override
	public void setPosition (float position) {
		// Seconds become milliseconds, so 1.5 becomes 1500. This needs a player already made by
		// play.
		player.seekTo((int)(position * 1000));
	}

	@Override
	public void setVolume (float volume) {
		this.volume = volume;
		volumeSet = true;

		if (player == null) return;
		player.setVolume(volume, volume);
	}

	@Override
	public void stop() {
		if (!started) return;
		
		// The start is sought before stopping: a stopped player cannot seek.
		player.seekTo(0);
		player.stop();
		// Clearing started sends the next play down the release-and-rebuild path.
		started = false;
	}
}
