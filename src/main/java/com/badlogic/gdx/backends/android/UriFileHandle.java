/*
 * Opens a document-backed handle straight from a tree URI, rooted at that tree.
 */
package com.badlogic.gdx.backends.android;

import android.content.ContextWrapper;
import android.net.Uri;

import document.DocumentRef;

public class UriFileHandle extends MyAndroidFileHandle {

    public UriFileHandle(ContextWrapper ctxW, Uri uri) {
        super(new AndroidDocumentFile(DocumentRef.fromTreeUri(ctxW, uri), ctxW));
    }
}
