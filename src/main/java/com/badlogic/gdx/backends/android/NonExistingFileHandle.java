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

    @Override
    public OutputStream write(boolean append, int bufferSize) {
         return super.write(append, bufferSize);
    }

    @Override
    public void write(InputStream input, boolean append) {

        AndroidDocumentFile pFile = ((AndroidDocumentFile)parent.file());

        // The document is created under the parent on the first write.
        if (!isCreated) {
            file = pFile.createFile(fileName);
            isCreated = true;
        }

        try {

            OutputStream output = pFile.getContext().getContentResolver().openOutputStream(file().getUri(), append ? "wa" : "wt");

            byte[] buffer = new byte[1024];
            int len;

            // Copies in 1024-byte chunks until end of stream. I/O errors are printed, not thrown,
            // so callers see no failure.
            while ((len = input.read(buffer)) != -1) {

                output.write(buffer, 0, len);

            }

            output.close();

        } catch (FileNotFoundException ex) {
            ex.printStackTrace();
        } catch (IOException ex) {
            ex.printStackTrace();
        }

    }

    @Override
    public void writeBytes(byte[] bytes, boolean append) {
        write(new ByteArrayInputStream(bytes), append);
    }
}
