/*
 * Reads a text file into a list of its trimmed, non-blank lines for the AssetManager. loadAsync
 * does the reading off the render thread and parks the result in the lines field, and loadSync,
 * which the manager calls next for the same file, hands that list over and clears the field.
 * Because one field carries the result between the two calls, a loader instance works through one
 * file at a time.
 */
package app.beatmap;

import com.badlogic.gdx.assets.AssetDescriptor;
import com.badlogic.gdx.assets.AssetLoaderParameters;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.assets.loaders.AsynchronousAssetLoader;
import com.badlogic.gdx.assets.loaders.FileHandleResolver;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.Array;

import java.util.ArrayList;

/**
 * Loads a text file as the list of its lines, trimmed, blank lines left out.
 */
public class ListLoader extends AsynchronousAssetLoader<ArrayList<String>, ListLoader.ListParameter> {

    /**
     * Holds the list built by loadAsync until the matching loadSync takes it, and is null between
     * loads.
     */
    private ArrayList<String> lines;

    public ListLoader(FileHandleResolver resolver) {
        super(resolver);
    }

    @Override
    public void loadAsync(AssetManager manager, String fileName, FileHandle file, ListParameter parameter) {
        // Each load starts a fresh list, so lines of an earlier file never mix in.
        lines = new ArrayList<>();
        // Splitting on "\n" alone leaves a trailing "\r" on Windows line ends, which trim removes;
        // for "a\r\n\r\n b \n" the list is ["a", "b"].
        for (String line : file.readString("UTF-8").split("\n")) {
            if (!line.trim().isEmpty()) {
                lines.add(line.trim());
            }
        }
    }

    @Override
    public ArrayList<String> loadSync(AssetManager manager, String fileName, FileHandle file, ListParameter parameter) {
        ArrayList<String> list = lines;
        // Dropping the reference leaves the returned list held by the asset manager alone.
        lines = null;
        return list;
    }

    @Override
    public Array<AssetDescriptor> getDependencies(String fileName, FileHandle file, ListParameter parameter) {
        // Null tells the manager there is nothing to load first.
        return null;
    }

    public static class ListParameter extends AssetLoaderParameters<ArrayList<String>> {
    }
}
