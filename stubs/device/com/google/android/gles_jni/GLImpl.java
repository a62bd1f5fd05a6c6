/* Stands in for the device's GL driver object, com.google.android.gles_jni.GLImpl (native on a phone), which
 * EGL's constants make outside Robolectric's sandbox (see EGLImpl). Nothing draws through it: libGDX draws
 * through android.opengl.GLES20 (see sk.lanbetor.bm.device.DeviceGLES20). */
package com.google.android.gles_jni;

import javax.microedition.khronos.opengles.GL;

/**
 * This class has no methods, unlike the device's GLImpl, which carries the GL10 and GL11 calls.
 */
public class GLImpl implements GL {
}
