/*
 * Builds an EffectList on the render thread from a text file whose non-blank lines each name a
 * particle effect file beside it. Each effect is loaded with the list's folder as its image
 * directory and added in file order. The list declares no asset dependencies, so nothing else is
 * loaded first.
 */
package app.effects;

import com.badlogic.gdx.assets.AssetDescriptor;
import com.badlogic.gdx.assets.AssetLoaderParameters;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.assets.loaders.FileHandleResolver;
import com.badlogic.gdx.assets.loaders.SynchronousAssetLoader;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.utils.Array;

/**
 * Loads an EffectList from a text file naming one particle effect file a line; the effect files
 * and their images lie beside the list.
 */
public class EffectListLoader extends SynchronousAssetLoader<EffectList, EffectListLoader.EffectListParameter> {

    public EffectListLoader(FileHandleResolver resolver) {
        super(resolver);
    }

    @Override
    public EffectList load(AssetManager manager, String fileName, FileHandle file, EffectListParameter parameter) {
        EffectList list = new EffectList();
        // Lines are split on "\n" and trimmed, so "\r" endings and blank lines are harmless.
        for (String line : file.readString("UTF-8").split("\n")) {
            if (!line.trim().isEmpty()) {
                ParticleEffect effect = new ParticleEffect();
                // The second argument is the folder where the effect's images are looked up;
                // loading creates textures, which needs the render thread that this synchronous
                // loader runs on.
                effect.load(file.parent().child(line.trim()), file.parent());
                list.add(effect);
            }
        }
        return list;
    }

    @Override
    public Array<AssetDescriptor> getDependencies(String fileName, FileHandle file, EffectListParameter parameter) {
        // Null means there are no dependencies.
        return null;
    }

    public static class EffectListParameter extends AssetLoaderParameters<EffectList> {
    }
}
