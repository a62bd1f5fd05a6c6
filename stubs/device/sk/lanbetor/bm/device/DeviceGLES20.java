/* Stands in for the GPU behind android.opengl.GLES20 (native on a phone): it draws nothing, gives new ids
 * to textures, buffers, shaders and programs, and reports every compile, link and frame buffer as done.
 * Calls it does not name do nothing. */
package sk.lanbetor.bm.device;

import android.opengl.GLES20;

import java.nio.IntBuffer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(GLES20.class)
public class DeviceGLES20 {
	private static int lastId;

	@Implementation
	protected static String glGetString(int name) {
		return name == GLES20.GL_VERSION ? "OpenGL ES 2.0" : name == GLES20.GL_EXTENSIONS ? "" : "device stand-in";
	}

	@Implementation
	protected static int glCreateShader(int type) {
		return ++lastId;
	}

	@Implementation
	protected static int glCreateProgram() {
		return ++lastId;
	}

	@Implementation
	protected static void glGenTextures(int n, int[] ids, int offset) {
		for (int i = 0; i < n; i++) ids[offset + i] = ++lastId;
	}

	@Implementation
	protected static void glGenBuffers(int n, int[] ids, int offset) {
		glGenTextures(n, ids, offset);
	}

	@Implementation
	protected static void glGenFramebuffers(int n, int[] ids, int offset) {
		glGenTextures(n, ids, offset);
	}

	@Implementation
	protected static void glGenRenderbuffers(int n, int[] ids, int offset) {
		glGenTextures(n, ids, offset);
	}

	@Implementation
	protected static void glGetShaderiv(int shader, int name, IntBuffer params) {
		// Compile status always reads 1 and every other parameter reads 0. A driver reports the
		// shader's real status and values such as the info log length.
		params.put(params.position(), name == GLES20.GL_COMPILE_STATUS ? 1 : 0);
	}

	@Implementation
	protected static void glGetProgramiv(int program, int name, IntBuffer params) {
		params.put(params.position(), name == GLES20.GL_LINK_STATUS ? 1 : 0);
	}

	@Implementation
	protected static int glCheckFramebufferStatus(int target) {
		return GLES20.GL_FRAMEBUFFER_COMPLETE;
	}
}
