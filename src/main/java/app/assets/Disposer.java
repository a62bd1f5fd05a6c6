/*
 * Small static helpers with no state: dispose() skips null and disposeAll() runs it over each
 * element, two array factories fill a new array with one value, and saveScreenshot reads a
 * frame-buffer rectangle into a Pixmap, writes it as a PNG and frees it whatever happens.
 */
package app.assets;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.PixmapIO;
import com.badlogic.gdx.utils.Disposable;

import java.util.Arrays;
import java.util.zip.Deflater;

/**
 * Static helpers: release resources that may be missing, fill new arrays, save part of the screen.
 */
public final class Disposer {
    private Disposer() {}

    /** Disposes the resource; null is skipped. */
    public static void dispose(Disposable disposable) {
        if (disposable != null) {
            disposable.dispose();
        }
    }

    /** Disposes every element; a null array or element is skipped. */
    public static void disposeAll(Disposable[] disposables) {
        if (disposables != null) {
            for (Disposable disposable : disposables) {
                dispose(disposable);
            }
        }
    }

    public static boolean[] newBooleanArray(int length, boolean value) {
        boolean[] array = new boolean[length];
        // Arrays.fill is needed because new arrays start as false or 0; a negative length throws
        // NegativeArraySizeException.
        Arrays.fill(array, value);
        return array;
    }

    public static int[] newIntArray(int length, int value) {
        int[] array = new int[length];
        Arrays.fill(array, value);
        return array;
    }

    /** Writes the given rectangle of the frame buffer to a PNG file, top row first. */
    public static void saveScreenshot(FileHandle file, int x, int y, int width, int height) {
        Pixmap pixmap = Pixmap.createFromFrameBuffer(x, y, width, height);
        try {
            PixmapIO.writePNG(file, pixmap, Deflater.DEFAULT_COMPRESSION, true);
        } finally {
            // In finally so the Pixmap's native memory is freed even when writing the file throws.
            pixmap.dispose();
        }
    }
}
