/*
 * Loads sounds like the default audio backend, except on Android 10 and later. There, an External
 * sound is first copied into the app's own external files folder and loaded from that copy. The
 * copy is made only when nothing exists at the target path, so later loads reuse it.
 */
package com.badlogic.gdx.backends.android;

import android.content.Context;
import android.content.ContextWrapper;
import android.os.Build;

import com.badlogic.gdx.Files;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.files.FileHandle;

import java.io.File;

public class Android11Audio extends DefaultAndroidAudio {

    String extFolderPath = null;

    public Android11Audio(Context context, AndroidApplicationConfiguration config) {
        super(context, config);

        ContextWrapper contextToUse = new ContextWrapper(context);
        extFolderPath = initExternalFilesPath(contextToUse);
    }

    /**
     * Returns the app's external files folder as an absolute path ending in a slash, or null when
     * that folder is unavailable.
     */
    protected String initExternalFilesPath(ContextWrapper w) {

        File extFilesPath = w.getExternalFilesDir(null);
        if (extFilesPath != null) {
            String result = extFilesPath.getAbsolutePath();
            if (!result.endsWith("/")) {
                result += "/";
            }

            return result;

        } else {
            return null; // Make sure is null if external storage not available
        }
    }

    @Override
    public Sound newSound(FileHandle fileHandle) {

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            return super.newSound(fileHandle);
        }

        if (fileHandle.type() != Files.FileType.External)
            return super.newSound(fileHandle);

        //1. Check whether a copy exists in private folder.
        //2. Otherwise copy it.

        String pathOnly = fileHandle.path();
        // The copy keeps the handle's relative path below that folder.
        FileHandle copiedFile = Gdx.files.getFileHandle(extFolderPath +"/"+pathOnly, Files.FileType.Absolute);
        if (!copiedFile.exists()){
            fileHandle.copyTo(copiedFile);
        }

        return super.newSound(copiedFile);
    }
}
