package com.braderio.t9ikandian.tv.common.gl;

import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * The GL probe: once its surface exists it reports the device's GL renderer (vendor and renderer
 * names) to its listener, once.
 */
public class GLRenderer implements GLSurfaceView.Renderer {

    private NetworkListener listener;
    private boolean reported;

    public void setListener(NetworkListener listener) {
        this.listener = listener;
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        if (!reported && listener != null) {
            reported = true;
            listener.onMessage(gl.glGetString(GL10.GL_VENDOR) + " " + gl.glGetString(GL10.GL_RENDERER));
        }
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        gl.glViewport(0, 0, width, height);
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
    }
}
