/*
 * Adapts a document reference to java.io.File so libGDX file handles can work on documents reached
 * through a content URI. The File superclass only holds the URI text. The overridden queries, the
 * listing and stream opening all go to a SafDocument built from the reference. Each child, parent
 * or newly created entry is wrapped again with the same context wrapper.
 */
package com.badlogic.gdx.backends.android;

import android.content.Context;
import android.content.ContextWrapper;
import android.net.Uri;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;

import document.DocumentRef;
import document.SafDocument;

/** File implementation backed by a {@link DocumentRef}. */
public class AndroidDocumentFile extends File {
    private DocumentRef doc;
    private ContextWrapper wrapper;

    public AndroidDocumentFile(DocumentRef docRef, ContextWrapper contextW) {
        super(docRef.getUri().toString());
        // A SafDocument is rebuilt from the reference's parent, URI, name and flags, so later
        // queries go through it whatever concrete reference type was passed in.
        this.doc = new SafDocument(docRef.getParent(), contextW, docRef.getUri(), docRef.getName(), docRef.getFlags());
        wrapper = contextW;

    }

    @Override
    public boolean canRead() {
        return doc.canRead();
    }

    @Override
    public boolean canWrite() {
        return doc.canWrite();
    }

    public AndroidDocumentFile createDirectory(String name) {

        DocumentRef fileCreated = doc.createDirectory(name);

        return new AndroidDocumentFile(fileCreated, wrapper);
    }

    public AndroidDocumentFile createFile(String name) {

        DocumentRef fileCreated = doc.createFile("application/octet-stream", name);

        return new AndroidDocumentFile(fileCreated, wrapper);
    }

    @Override
    public boolean exists() {
        return doc.exists();
    }

    public File findFile(String name) {

        // Linear scan of the listed children: the first exact, case-sensitive name match wins, and
        // a miss returns null.
        for (DocumentRef file : doc.listFiles()) {
            String child = file.getName();
            if (name.equals(child))
                return new AndroidDocumentFile(file, wrapper);
        }
        return null;
    }

    public Context getContext() {
        return wrapper;
    }

    @Override
    public String getName() {
        return doc.getName();
    }

    @Override
    public File getParentFile() {
        DocumentRef parent = doc.getParent();
        if (parent != null)
            return new AndroidDocumentFile(parent, wrapper);
        else
            return null;
    }

    @Override
    public String getPath() {
        // Returns only the URI's path part, not the full URI text that the superclass holds.
        return doc.getUri().getPath();
    }

    public Uri getUri() {
        return doc.getUri();
    }

    public ContextWrapper getWrapper() {
        return wrapper;
    }

    @Override
    public boolean isDirectory() {
        return doc.isDirectory();
    }

    @Override
    public File[] listFiles() {
        DocumentRef[] files = doc.listFiles();
        // The array's runtime type is AndroidDocumentFile[], which MyAndroidFileHandle.list relies
        // on when it casts the result.
        AndroidDocumentFile[] newFiles = new AndroidDocumentFile[files.length];
        for (int i = 0; i < files.length; i++) {
            newFiles[i] = new AndroidDocumentFile(files[i], wrapper);
        }
        return newFiles;
    }

    public InputStream openInputStream() throws FileNotFoundException {
        return wrapper.getContentResolver().openInputStream(doc.getUri());
    }
}
