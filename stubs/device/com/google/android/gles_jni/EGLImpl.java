/* Stands in for the device's EGL driver, com.google.android.gles_jni.EGLImpl (native on a phone). Robolectric
 * cannot shadow it: it never instruments javax.*, so javax.microedition.khronos.egl.EGLContext.getEGL() makes
 * this class outside the sandbox, and a class of the same name first on the test class path takes its place.
 * It owns no display, surface or context: every call succeeds, and there is one frame-buffer configuration. */
package com.google.android.gles_jni;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;
import javax.microedition.khronos.opengles.GL;

public class EGLImpl implements EGL10 {
	private final EGLDisplay display = new EGLDisplay() {};
	private final EGLConfig config = new EGLConfig() {};
	private final EGLSurface surface = new EGLSurface() {};
	private final EGLContext context = new EGLContext() {
		@Override
		public GL getGL() {
			// Gives null, where the device's context gives its GLImpl.
			return null;
		}
	};

	public boolean eglChooseConfig(EGLDisplay display, int[] attributes, EGLConfig[] configs, int size, int[] count) {
		if (configs != null && size > 0) configs[0] = config;
		count[0] = 1;
		return true;
	}

	public boolean eglGetConfigs(EGLDisplay display, EGLConfig[] configs, int size, int[] count) {
		return eglChooseConfig(display, null, configs, size, count);
	}

	/**
	 * Every attribute reads 8, whether it asks for a colour size, depth, stencil or sample count.
	 * A driver reports each attribute's real value for the configuration.
	 */
	public boolean eglGetConfigAttrib(EGLDisplay display, EGLConfig config, int attribute, int[] value) {
		value[0] = 8;
		return true;
	}

	public EGLDisplay eglGetDisplay(Object nativeDisplay) { return display; }
	public EGLDisplay eglGetCurrentDisplay() { return display; }
	public EGLContext eglCreateContext(EGLDisplay display, EGLConfig config, EGLContext share, int[] attributes) { return context; }
	public EGLContext eglGetCurrentContext() { return context; }
	public EGLSurface eglCreatePbufferSurface(EGLDisplay display, EGLConfig config, int[] attributes) { return surface; }
	public EGLSurface eglCreatePixmapSurface(EGLDisplay display, EGLConfig config, Object pixmap, int[] attributes) { return surface; }
	public EGLSurface eglCreateWindowSurface(EGLDisplay display, EGLConfig config, Object window, int[] attributes) { return surface; }
	public EGLSurface eglGetCurrentSurface(int readDraw) { return surface; }
	public int eglGetError() { return EGL_SUCCESS; }
	public String eglQueryString(EGLDisplay display, int name) { return ""; }
	public boolean eglInitialize(EGLDisplay display, int[] version) { return true; }
	public boolean eglTerminate(EGLDisplay display) { return true; }
	public boolean eglCopyBuffers(EGLDisplay display, EGLSurface surface, Object pixmap) { return true; }
	public boolean eglDestroyContext(EGLDisplay display, EGLContext context) { return true; }
	public boolean eglDestroySurface(EGLDisplay display, EGLSurface surface) { return true; }
	public boolean eglMakeCurrent(EGLDisplay display, EGLSurface draw, EGLSurface read, EGLContext context) { return true; }
	/**
	 * These two report success but leave value untouched, where a driver writes the queried value
	 * into it.
	 */
	public boolean eglQueryContext(EGLDisplay display, EGLContext context, int attribute, int[] value) { return true; }
	public boolean eglQuerySurface(EGLDisplay display, EGLSurface surface, int attribute, int[] value) { return true; }
	public boolean eglReleaseThread() { return true; }
	public boolean eglSwapBuffers(EGLDisplay display, EGLSurface surface) { return true; }
	public boolean eglWaitGL() { return true; }
	public boolean eglWaitNative(int engine, Object bindTarget) { return true; }
}
