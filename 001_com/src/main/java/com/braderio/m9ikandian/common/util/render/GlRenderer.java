package com.braderio.m9ikandian.common.util.render;

import android.opengl.GLSurfaceView;
import android.text.TextUtils;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Probes the OpenGL environment: when its surface is created it reads the GPU's renderer and
 * vendor, and reports a failure (no renderer, or an error) to its listener.
 */
public class GlRenderer implements GLSurfaceView.Renderer {

    public interface RenderListener {
        void onFailure(String message);
    }

    private RenderListener listener;
    private String gpuInfo;

    public void setListener(RenderListener listener) {
        this.listener = listener;
    }

    public String getGpuInfo() {
        return gpuInfo;
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        try {
            String renderer = gl.glGetString(GL10.GL_RENDERER);
            gpuInfo = gl.glGetString(GL10.GL_VENDOR) + " " + renderer + " " + gl.glGetString(GL10.GL_VERSION);
            if (TextUtils.isEmpty(renderer)) {
                fail("no OpenGL renderer: " + gpuInfo);
            }
        } catch (RuntimeException e) {
            fail("OpenGL error: " + e);
        }
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
    }

    @Override
    public void onDrawFrame(GL10 gl) {
    }

    private void fail(String message) {
        if (listener != null) {
            listener.onFailure(message);
        }
    }
}
