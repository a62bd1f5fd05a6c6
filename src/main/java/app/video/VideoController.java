package app.video;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.Mesh;
import com.badlogic.gdx.utils.Disposable;

import java.io.FileNotFoundException;

/**
 * Plays a song's video behind the gameplay; made by VideoFactory.
 */
public interface VideoController extends Disposable {

    interface VideoSizeListener {
        void onVideoSize(float width, float height);
    }

    void setOnVideoSizeListener(VideoSizeListener listener);

    void play(FileHandle file) throws FileNotFoundException;

    void updateViewport(Camera camera, Mesh mesh, int primitiveType);

    void setVolume(float volume);

    boolean isPlaying();

    boolean isBuffered();

    boolean hasError();

    String getError();

    int getInitState();

    int getVideoWidth();

    int getVideoHeight();

    void resize(int width, int height);

    void render();

    void pause();

    void resume();

    void stop();
}
