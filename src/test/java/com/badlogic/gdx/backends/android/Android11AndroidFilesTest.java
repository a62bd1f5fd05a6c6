/*
 * Checks that Android11AndroidFiles writes, lists, reads and overwrites external files in the same
 * way whether it is built without a document tree or on a tree URI, and that a copy that fails is
 * reported. writeListRead installs the files object as Gdx.files and runs one chart through every
 * step, and the two backends differ only in how they are built.
 */
package com.badlogic.gdx.backends.android;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.net.Uri;
import android.provider.DocumentsContract;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.GdxRuntimeException;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import sk.lanbetor.bm.device.DeviceStorage;

@RunWith(RobolectricTestRunner.class)
public class Android11AndroidFilesTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private void writeListRead(Android11AndroidFiles files) {
        // The object is installed as the global Gdx.files so anything that reaches files through
        // Gdx uses this backend.
        Gdx.files = files;
        files.external("Songs").mkdirs();
        files.external("Songs").child("a.sm").writeBytes("#TITLE:A;".getBytes(), false);

        FileHandle[] songs = files.external("Songs").list();
        assertEquals(1, songs.length);
        assertEquals("a.sm", songs[0].name());
        assertEquals("#TITLE:A;", files.external("Songs/a.sm").readString());

        // Writing with append set to false must replace the old content, not add to it.
        files.external("Songs/a.sm").writeBytes("#TITLE:B;".getBytes(), false);
        assertEquals("#TITLE:B;", files.external("Songs/a.sm").readString());
    }

    @Test
    public void plainFolderWritesListsAndReads() {
        // The tree supplier returns null here, whereas documentTree supplies a tree URI; both
        // tests share writeListRead.
        writeListRead(new Android11AndroidFiles(() -> null, app.getAssets(), app, true, true));
    }

    private Android11AndroidFiles documentTree() {
        DeviceStorage.install();
        // The BeatX folder must exist on device storage before the tree URI for "primary:BeatX" is
        // built on it.
        new File(DeviceStorage.storage(), "BeatX").mkdirs();
        Uri tree = DocumentsContract.buildTreeDocumentUri(DeviceStorage.AUTHORITY, "primary:BeatX");
        return new Android11AndroidFiles(() -> tree, app.getAssets(), app, true, false);
    }

    @Test
    public void documentTreeWritesListsAndReads() {
        writeListRead(documentTree());
        // Reading the file straight from storage confirms that writes through the tree landed in
        // BeatX/Songs on disk.
        assertEquals("#TITLE:B;", new FileHandle(new File(DeviceStorage.storage(), "BeatX/Songs/a.sm")).readString());
    }

    @Test(expected = GdxRuntimeException.class)
    public void aCopyIntoTheTreeThatFailsIsReported() {
        Gdx.files = documentTree();
        // A stream whose read always throws makes the copy fail, and the test expects it to come
        // out as a GdxRuntimeException.
        Gdx.files.external("Songs/a.sm").write(new InputStream() {
            public int read() throws IOException {
                throw new IOException("the shared file was closed");
            }
        }, false);
    }
}
