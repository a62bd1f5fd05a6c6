/*
 * Makes a libGDX External file handle operate on an AndroidDocumentFile instead of a plain path.
 * Existence and directory checks, listing, and parent and child lookup all go to the document, and
 * reads and writes open the document URI through the content resolver. A child that is not found
 * comes back as a NonExistingFileHandle, which creates the document when written to. path() turns
 * the document URI back into a path relative to the home folder by comparing it with
 * Gdx.files.getExternalStoragePath.
 */
package com.badlogic.gdx.backends.android;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.net.Uri;

import com.badlogic.gdx.Files;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.GdxRuntimeException;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;

public class MyAndroidFileHandle extends AndroidFileHandle {


    public MyAndroidFileHandle(AndroidDocumentFile file) {
        // The asset manager is null, and the type is always External.
        super(null, file, Files.FileType.External);
    }

    @Override
    public FileHandle child(String name) {

        AndroidDocumentFile newFile = (AndroidDocumentFile) file;
        // With no document behind this handle, the child is a placeholder with no parent or name.
        if (newFile == null)
            return new NonExistingFileHandle();
        newFile = (AndroidDocumentFile) newFile.findFile(name);
        // A missing child becomes a placeholder under this handle, which mkdirs or a write can
        // create.
        if (newFile == null)
            return new NonExistingFileHandle(this, name);
        return new MyAndroidFileHandle(newFile);
    }

    @Override
    public boolean exists () {
        switch (type) {
            case Internal:
            case Classpath:
            case Local:
            default:
                return super.exists();

            case External:
                // External handles ask the document, since the File superclass only holds URI
                // text.
                return file.exists();
        }
    }

    @Override
    public AndroidDocumentFile file() {
        return (AndroidDocumentFile)file;
    }

    @Override
    public AssetFileDescriptor getAssetFileDescriptor () throws IOException {
        return super.getAssetFileDescriptor();
    }

    public Context getContext() {
        return file().getContext();
    }

    public Uri getUri() {
        return file().getUri();
    }

    @Override
    public boolean isDirectory() {
        return file.isDirectory();
    }

    @Override
    public FileHandle[] list() {
        AndroidDocumentFile[] array = (AndroidDocumentFile[]) file.listFiles();
        if (array == null) return new MyAndroidFileHandle[0];
        MyAndroidFileHandle[] handleArray = new MyAndroidFileHandle[array.length];

        int i=0;
        for (AndroidDocumentFile f : array) {
            handleArray[i] = new MyAndroidFileHandle(f);
            i+=1;
        }

        return handleArray;
    }

    @Override
    public FileHandle parent() {

        AndroidDocumentFile parent = (AndroidDocumentFile) file.getParentFile();

        // A document with no parent gives null rather than a handle.
        if (parent == null)
            return null;
        else {

            return new MyAndroidFileHandle(parent);
        }
    }

    @Override
    public String path() {

        // Example: if the decoded URI ends in ":BeatX/songs/a.mp3" and the decoded storage path
        // ends in ":BeatX", both are cut after their last colon and the result is "songs/a.mp3".
        // The root itself gives "", and a URI outside the root is returned whole after the cut.
        String uri = Uri.decode(((AndroidDocumentFile)file).getUri().toString());

        String originalRoot = Uri.decode(Gdx.files.getExternalStoragePath());
        if (originalRoot.lastIndexOf(":") > 0)
            originalRoot = originalRoot.substring(originalRoot.lastIndexOf(":") + 1);
        int colonIndex = uri.lastIndexOf(":");
        if (colonIndex > 0) {

            uri = uri.substring(colonIndex + 1); // take last piece of the root
        }

        if (uri.startsWith(originalRoot)) {

            if (uri.length() == originalRoot.length()) //exactly same
                return "";

            return uri.substring(originalRoot.length() + 1); //plus file separator character
        } else
            return uri;

    }

    @Override
    public OutputStream write(boolean append) {
        // Writes open the document URI too, not a file path.
        try {
            // Mode "wa" appends and "wt" truncates before writing.
            return getContext().getContentResolver().openOutputStream(getUri(), append ? "wa" : "wt");
        } catch (FileNotFoundException ex) {
            throw new GdxRuntimeException("Error writing file: " + file + " (" + type + ")", ex);
        }
    }

    /** Text is written through write(append) too: FileHandle's own writer opens the file path, which a document has not. */
    @Override
    public Writer writer(boolean append, String charset) {
        try {
            // A null charset falls back to the platform default encoding.
            return charset == null ? new OutputStreamWriter(write(append)) : new OutputStreamWriter(write(append), charset);
        } catch (UnsupportedEncodingException ex) {
            throw new GdxRuntimeException("Error writing file: " + file + " (" + type + ")", ex);
        }
    }

    @Override
    public InputStream read() {
        // Only Classpath handles, and Internal or Local handles whose document is absent, use the
        // default read. External handles open the document URI.
        if ((type == Files.FileType.Classpath || (type == Files.FileType.Internal && !file().exists()) || (type == Files.FileType.Local && !file().exists()))) {
            return super.read();
        }
        AndroidDocumentFile f = (AndroidDocumentFile)file;
        try {

            return f.openInputStream();
        } catch (FileNotFoundException ex) {
            // A failed open on a directory is reported as such, and other failures as a read
            // error.
            if (file().isDirectory())
                throw new GdxRuntimeException("Cannot open a stream to a directory: " + file + " (" + type + ")", ex);
            throw new GdxRuntimeException("Error reading file: " + file + " (" + type + ")", ex);
        }
    }
}
