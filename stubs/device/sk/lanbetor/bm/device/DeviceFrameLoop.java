/* Stands in for the display's frame loop and the GL thread of android.opengl.GLSurfaceView: once the view
 * is laid out in a window it calls the renderer's onSurfaceCreated and onSurfaceChanged, then onDrawFrame
 * every FRAME_MS on the main looper, as the looper's clock advances (e.g. ShadowLooper.idleMainLooper); a frame
 * waits until FRAME_MS of real time have passed since the last one, as libGDX times frames by the real clock.
 * Events queued for the GL thread run at once. */
package sk.lanbetor.bm.device;

import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Proxy;

import javax.microedition.khronos.opengles.GL10;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowGLSurfaceView;

@Implements(GLSurfaceView.class)
public class DeviceFrameLoop extends ShadowGLSurfaceView implements Runnable {
	public static final long FRAME_MS = 16;
	/**
	 * The renderer's GL10 answers only glGetString; every other method does nothing and returns
	 * null.
	 */
	private static final GL10 GL = (GL10)Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] {GL10.class},
		(gl, method, args) -> method.getName().equals("glGetString") ? GLES20.glGetString((Integer)args[0]) : null);

	@RealObject private GLSurfaceView view;
	private final Handler main = new Handler(Looper.getMainLooper());
	private GLSurfaceView.Renderer renderer;
	private boolean created;
	private long frameNs;

	@Implementation
	protected void setRenderer(GLSurfaceView.Renderer renderer) {
		this.renderer = renderer;
		main.post(this);
	}

	@Override
	public void run() {
		if (created) {
			if (!view.isAttachedToWindow()) return;
			long wait = FRAME_MS - (System.nanoTime() - frameNs) / 1000000;
			if (wait > 0) try {
				Thread.sleep(wait);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			frameNs = System.nanoTime();
			renderer.onDrawFrame(GL);
		} else if (view.isAttachedToWindow() && view.getWidth() > 0) {
			renderer.onSurfaceCreated(GL, null);
			renderer.onSurfaceChanged(GL, view.getWidth(), view.getHeight());
			created = true;
			frameNs = System.nanoTime();
		}
		main.postDelayed(this, FRAME_MS);
	}

	@Implementation
	protected void queueEvent(Runnable event) {
		event.run();
	}

	/**
	 * Ignored here, as is setRenderMode: frames keep coming every FRAME_MS even in
	 * RENDERMODE_WHEN_DIRTY, where GLSurfaceView draws only when asked.
	 */
	@Implementation
	protected void requestRender() {
	}

	@Implementation
	protected void setRenderMode(int mode) {
	}
}
