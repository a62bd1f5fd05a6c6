/*
 * Redirects libGDX External file handles into the game's home folder. That folder is either a
 * document tree whose URI comes from a HomeFolderProvider, or a BeatX folder on the plain file
 * system. The root handle is resolved on the first External request and cached, and its path is
 * kept so getProperPath can make incoming names that start with it relative. Lookups then search
 * under the root with FileSearch, and a miss gives a handle that can be created later. Other file
 * types pass through to the default implementation.
 */
package com.badlogic.gdx.backends.android;

import android.content.ContextWrapper;
import android.content.res.AssetManager;
import android.net.Uri;
import android.os.Build;

import com.badlogic.gdx.Files;
import com.badlogic.gdx.files.FileHandle;

import app.beatmap.FileSearch;

import java.security.InvalidParameterException;

import document.DocumentRef;

public class Android11AndroidFiles extends DefaultAndroidFiles {

	public static final String HOME_FOLDER = "BeatX";

	/**
	 * Supplies the home folder's tree URI. It may return null before the game has set one.
	 */
	public interface HomeFolderProvider {

		Uri getHomeFolder();
	}

	private HomeFolderProvider provider;
	private ContextWrapper wrapper;
	private String rootPathToRemove = null;
	private FileHandle rootFileHandle;
	private boolean useSharedStorage = false;

	public Android11AndroidFiles(HomeFolderProvider provider, AssetManager assets, ContextWrapper cw,
	                             boolean disableExternalAssets, boolean useSharedStorageInDocuments) {

		super(assets, cw, disableExternalAssets);
		this.wrapper = cw;

		this.provider = provider;
		// The document tree is used only when the flag is false and the device runs Android 10 (Q)
		// or later. Otherwise the plain file path branch is taken.
		useSharedStorage = !useSharedStorageInDocuments && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
	}

	@Override
	public FileHandle absolute(String path) {
		return getFileHandle(path, Files.FileType.Absolute);
	}

	@Override
	public FileHandle external(String path) {
		return getFileHandle(path, Files.FileType.External);
	}

	@Override
	public String getExternalStoragePath() {

		if (useSharedStorage) {
			if (provider.getHomeFolder() != null) {
				// The tree URI's text stands in for the storage path. MyAndroidFileHandle.path
				// reads this value through Gdx.files as the root it strips from document URIs.
				return provider.getHomeFolder().toString();
			}

			return super.getExternalStoragePath();

		} else
			return super.getExternalStoragePath();

	}

	@Override
	public FileHandle getFileHandle(String fileName, Files.FileType type) {

		if (type != Files.FileType.External) {
			return super.getFileHandle(fileName, type);
		}

		// The root is set up on the first External request and reused after that.
		if (rootFileHandle == null) {

			if (useSharedStorage) {
                Uri rootUri = provider.getHomeFolder();
				if (rootUri == null)
					throw new InvalidParameterException("Game must finish setting homeFolder before any resource can be loaded!");

                DocumentRef rootDoc = DocumentRef.fromTreeUri(wrapper, rootUri);
                rootFileHandle = new MyAndroidFileHandle(new AndroidDocumentFile(rootDoc, wrapper));
			
            } else {

				// The first choice is a BeatX folder under this fixed path, created if it is
				// absent. If the path is not an existing directory, the default external BeatX
				// folder is used instead.
				String downloadFolder = "/storage/emulated/0";
				FileHandle home_folder = super.getFileHandle(downloadFolder, Files.FileType.Absolute);
				if (home_folder.exists() && home_folder.isDirectory()) {
					rootFileHandle = home_folder.child("BeatX");
					if (!rootFileHandle.exists())	{
						rootFileHandle.mkdirs();
					}
				}
				if (rootFileHandle == null) {
					rootFileHandle = super.getFileHandle(HOME_FOLDER, Files.FileType.External);
					if (rootFileHandle == null || !rootFileHandle.exists()) {

						rootFileHandle.mkdirs();
					}
				}
			}

            if (rootFileHandle != null) {
                rootPathToRemove = rootFileHandle.path();
            }

		}

		// A null, empty or blank name returns the root itself.
		if (fileName == null || fileName.length() == 0 || fileName.trim().length() == 0) {

			return rootFileHandle;
		}

		System.currentTimeMillis();

		final String fixedFileName = getProperPath(fileName, type);

		// A miss returns a handle that can be created later, never null. A plain folder's own child
		// handle can already do that.
		FileHandle r = FileSearch.findFileInDir(rootFileHandle, fixedFileName, null, false, true);
		if (r == null) {
			r = rootFileHandle instanceof MyAndroidFileHandle ? new NonExistingFileHandle(rootFileHandle, fixedFileName) : rootFileHandle.child(fixedFileName);
		}

		return r;
	}

	public String getProperPath(String originalPath, Files.FileType type) {

		String fileName = originalPath;

		// Example: a root of "/a/BeatX" and a name of "/a/BeatX/songs/x.mp3" give "/songs/x.mp3",
		// keeping the leading slash. Names outside the root, and any name passed before the root
		// is set, are returned unchanged.
		if (rootPathToRemove != null && fileName.length() >= rootPathToRemove.length() && fileName.startsWith(rootPathToRemove))
			fileName = fileName.substring(rootPathToRemove.length());

		return fileName;
	}
}
