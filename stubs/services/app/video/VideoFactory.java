/*
 * Hands the game a video controller that never plays. play only records an error, and every size,
 * state and playing query answers zero or false.
 */
package app.video;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.Mesh;
import com.badlogic.gdx.utils.viewport.Viewport;

/**
 * Stand-in for a video player library (none is served to this build): its controller plays no
 * video and reports so as an error on play.
 */
public class VideoFactory {

    public static VideoController create(Viewport viewport) {
        return new VideoController() {
            private String error;

            public void setOnVideoSizeListener(VideoSizeListener listener) {}
            public void play(FileHandle file) { error = "no video player"; }
            public void updateViewport(Camera camera, Mesh mesh, int primitiveType) {}
            public void setVolume(float volume) {}
            public boolean isPlaying() { return false; }
            public boolean isBuffered() { return false; }
            public boolean hasError() { return error != null; }
            public String getError() { return error; }
            public int getInitState() { return 0; }
            public int getVideoWidth() { return 0; }
            public int getVideoHeight() { return 0; }
            public void resize(int width, int height) {}
            public void render() {}
            public void pause() {}
            public void resume() {}
            public void stop() {}
            public void dispose() {}
        };
    }
}
