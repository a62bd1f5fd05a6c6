package com.badlogic.gdx.backends.android;

import static org.junit.Assert.assertEquals;

import android.Manifest;
import android.app.Application;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.provider.DocumentsContract.Document;

import com.android.internal.content.FileSystemProvider;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class Android11AndroidFilesTest {

    /** A document provider over the app's files folder; ids are "root:" + path, as on a phone's storage. */
    public static class FolderProvider extends FileSystemProvider {
        static final String AUTHORITY = "test.documents";

        private File base() {
            return getContext().getFilesDir();
        }

        @Override
        public boolean onCreate() {
            super.onCreate(new String[] {Document.COLUMN_DOCUMENT_ID, Document.COLUMN_MIME_TYPE, Document.COLUMN_DISPLAY_NAME,
                    Document.COLUMN_LAST_MODIFIED, Document.COLUMN_FLAGS, Document.COLUMN_SIZE});
            return true;
        }

        @Override
        protected File getFileForDocId(String docId, boolean visible) {
            return new File(base(), docId.substring("root:".length()));
        }

        @Override
        protected String getDocIdForFile(File file) {
            return "root:" + file.getAbsolutePath().substring(base().getAbsolutePath().length()).replaceFirst("^/", "");
        }

        @Override
        protected Uri buildNotificationUri(String docId) {
            return DocumentsContract.buildChildDocumentsUri(AUTHORITY, docId);
        }

        @Override
        public Cursor queryRoots(String[] projection) {
            return null;
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();

    private void writeListRead(Android11AndroidFiles files) {
        Gdx.files = files;
        files.external("Songs").mkdirs();
        files.external("Songs").child("a.sm").writeBytes("#TITLE:A;".getBytes(), false);

        FileHandle[] songs = files.external("Songs").list();
        assertEquals(1, songs.length);
        assertEquals("a.sm", songs[0].name());
        assertEquals("#TITLE:A;", files.external("Songs/a.sm").readString());

        files.external("Songs/a.sm").writeBytes("#TITLE:B;".getBytes(), false);
        assertEquals("#TITLE:B;", files.external("Songs/a.sm").readString());
    }

    @Test
    public void plainFolderWritesListsAndReads() {
        writeListRead(new Android11AndroidFiles(() -> null, app.getAssets(), app, true, true));
    }

    @Test
    public void documentTreeWritesListsAndReads() {
        ProviderInfo info = new ProviderInfo();
        info.authority = FolderProvider.AUTHORITY;
        info.exported = true;
        info.grantUriPermissions = true;
        info.readPermission = info.writePermission = Manifest.permission.MANAGE_DOCUMENTS;
        Robolectric.buildContentProvider(FolderProvider.class).create(info);
        new File(app.getFilesDir(), "BeatX").mkdirs();
        Uri tree = DocumentsContract.buildTreeDocumentUri(FolderProvider.AUTHORITY, "root:BeatX");

        writeListRead(new Android11AndroidFiles(() -> tree, app.getAssets(), app, true, false));
        assertEquals("#TITLE:B;", new FileHandle(new File(app.getFilesDir(), "BeatX/Songs/a.sm")).readString());
    }
}
