package com.badlogic.gdx.backends.android;

import com.badlogic.gdx.Files;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.GdxRuntimeException;

import java.io.ByteArrayInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Placeholder for a path not yet present under a parent handle. exists and isDirectory stay false
 * until mkdirs or a write creates it.
 */
public class NonExistingFileHandle extends MyAndroidFileHandle {
    public String fileName;
    public FileHandle parent;
    boolean isCreated = false;

    public NonExistingFileHandle(FileHandle parent, String fileName) {
        super(null);
        this.fileName = fileName;
        this.parent = parent;
    }

    public NonExistingFileHandle() { // internally called by child
        super(null);
    }

    @Override
    public boolean exists() {
        return isCreated ? file.exists() : false;
    }

    @Override
    public boolean isDirectory () {
        return isCreated ? file.isDirectory() : false;
    }

    @Override
    public void mkdirs () {
        if (type == Files.FileType.Classpath)
            throw new GdxRuntimeException("Cannot mkdirs with a classpath file: " + file);
        if (type == Files.FileType.Internal)
            throw new GdxRuntimeException("Cannot mkdirs with an internal file: " + file);

        parent.path();

        // take first part
        int slashIndex = fileName.indexOf("/");
        // Creates one segment per call. For "a/b/c" it makes "a" under the parent, then recurses
        // with "b/c" from there.
        if (slashIndex > 0) {
            String first = fileName.substring(0,slashIndex);
            String tail = fileName.substring(slashIndex + 1);
            //create first part.

            FileHandle f = parent.child(first);
            // Existing segments are reused rather than created again.
            if (!f.exists()) {
                f.mkdirs();
            }

            parent = f;
            fileName = tail;

            mkdirs();

        } else {
            // Last segment. The parent must be backed by an AndroidDocumentFile.
            AndroidDocumentFile newFile = ((AndroidDocumentFile)parent.file()).createDirectory(fileName);

            file = newFile;
            isCreated = true;
        }
    }

    /** A folder that is not there yet lists as empty, as a plain handle's does. */
    @Override
    public FileHandle[] list() {
        return isCreated ? super.list() : new FileHandle[0];
    }

    @Override
    public FileHandle child(String name) {
        return isCreated ? super.child(name) : new NonExistingFileHandle(parent, fileName + "/" + name);
    }

    @Override
    public String path() {
        return isCreated ? super.path() : (parent.path().isEmpty() ? "" : parent.path() + "/") + fileName;
    }

    @Override
    public long length() {
        return isCreated ? super.length() : 0;
    }

    @Override
    public InputStream read() {
        if (!isCreated)
            throw new GdxRuntimeException("Error reading file: " + path() + " (" + type + ")", new FileNotFoundException(path()));
        return super.read();
    }

    @Override
    public OutputStream write(boolean append) {
        create();
        return super.write(append);
    }

    /** Creates the document on the first write, after the folders of its path that are missing, as a plain handle's write does. */
    private void create() {
        if (isCreated)
            return;
        int slashIndex;
        while ((slashIndex = fileName.indexOf("/")) > 0) {
            FileHandle folder = parent.child(fileName.substring(0, slashIndex));
            if (!folder.exists())
                folder.mkdirs();
            parent = folder;
            fileName = fileName.substring(slashIndex + 1);
        }
        file = ((AndroidDocumentFile)parent.file()).createFile(fileName);
        isCreated = true;
    }

    @Override
    public OutputStream write(boolean append, int bufferSize) {
         return super.write(append, bufferSize);
    }

    @Override
    public void write(InputStream input, boolean append) {

        AndroidDocumentFile pFile = ((AndroidDocumentFile)parent.file());

        // The document is created under the parent on the first write.
        create();

        try {

            OutputStream output = pFile.getContext().getContentResolver().openOutputStream(file().getUri(), append ? "wa" : "wt");

            byte[] buffer = new byte[1024];
            int len;

            // Copies in 1024-byte chunks until end of stream. I/O errors are thrown, as a plain
            // handle's write throws them.
            while ((len = input.read(buffer)) != -1) {

                output.write(buffer, 0, len);

            }

            output.close();

        } catch (FileNotFoundException ex) {
            throw new GdxRuntimeException("Error stream writing to file: " + file + " (" + type + ")", ex);
        } catch (IOException ex) {
            throw new GdxRuntimeException("Error stream writing to file: " + file + " (" + type + ")", ex);
        }

    }

    @Override
    public void writeBytes(byte[] bytes, boolean append) {
        write(new ByteArrayInputStream(bytes), append);
    }
}
