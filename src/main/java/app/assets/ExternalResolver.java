/*
 * Resolves asset file names to external-storage handles through Gdx.files, so assets load from
 * external storage.
 */
package app.assets;

import com.badlogic.gdx.Files;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.loaders.resolvers.ExternalFileHandleResolver;
import com.badlogic.gdx.files.FileHandle;

public class ExternalResolver extends ExternalFileHandleResolver {
    @Override
    public FileHandle resolve(String fileName) {
        return Gdx.files.getFileHandle(fileName, Files.FileType.External);
    }
}
