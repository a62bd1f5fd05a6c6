package app.sounds;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetDescriptor;
import com.badlogic.gdx.assets.AssetLoaderParameters;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.assets.loaders.AsynchronousAssetLoader;
import com.badlogic.gdx.assets.loaders.FileHandleResolver;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.Array;

import java.util.ArrayList;

/**
 * Loads a SoundGroup from a folder named without extension (such as "sounds/announcers/gameplay
 * ready"): every .ogg, .mp3 and .wav file in it. A missing or empty folder gives a silent group.
 */
public class SoundGroupLoader extends AsynchronousAssetLoader<SoundGroup, SoundGroupLoader.SoundGroupParameter> {

    private ArrayList<Sound> sounds;

    public SoundGroupLoader(FileHandleResolver resolver) {
        super(resolver);
    }

    @Override
    public void loadAsync(AssetManager manager, String fileName, FileHandle folder, SoundGroupParameter parameter) {
        sounds = new ArrayList<>();
        for (FileHandle file : folder.list()) {
            if (file.extension().toLowerCase().matches("ogg|mp3|wav")) {
                sounds.add(Gdx.audio.newSound(file));
            }
        }
    }

    @Override
    public SoundGroup loadSync(AssetManager manager, String fileName, FileHandle folder, SoundGroupParameter parameter) {
        SoundGroup group = new SoundGroup(sounds);
        sounds = null;
        return group;
    }

    @Override
    public Array<AssetDescriptor> getDependencies(String fileName, FileHandle folder, SoundGroupParameter parameter) {
        return null;
    }

    public static class SoundGroupParameter extends AssetLoaderParameters<SoundGroup> {
    }
}
