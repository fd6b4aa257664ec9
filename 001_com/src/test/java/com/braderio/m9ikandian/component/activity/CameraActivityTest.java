/*
 * Drives the screen by hand: each callback registered on the surface is told the surface was
 * created, the private camera field is read by reflection, and autofocus is completed through the
 * camera shadow.
 */
package com.braderio.m9ikandian.component.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.braderio.m9ikandian.common.base.M9iApp;
import com.cantv.remote.assistant.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;

/** The camera screen previews and, on the shutter button, focuses and takes a JPEG. */
@RunWith(RobolectricTestRunner.class)
public class CameraActivityTest {

    @Test
    public void previewsThenFocusesAndTakesAJpeg() {
        shadowOf(M9iApp.getInstance()).grantPermissions(Manifest.permission.CAMERA);
        CameraActivity activity = Robolectric.setupActivity(CameraActivity.class);
        SurfaceView surface = (SurfaceView) activity.findViewById(R.id.sv_camera_ac);
        SurfaceHolder holder = surface.getHolder();
        // A surface under test is never created on its own, so each registered callback is told it
        // was, which starts the preview.
        for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        Camera camera = ReflectionHelpers.getField(activity, "camera");
        ShadowCamera shadowCamera = shadowOf(camera);
        assertTrue(shadowCamera.isPreviewing());
        assertEquals(90, shadowCamera.getDisplayOrientation());

        activity.findViewById(R.id.btn_pai).performClick();
        // The shutter only requests focus. The picture settings follow in the focus callback,
        // which is completed here as successful.
        assertTrue(shadowCamera.hasRequestedAutoFocus());
        shadowCamera.invokeAutoFocusCallback(true, camera);
        assertEquals(ImageFormat.JPEG, camera.getParameters().getPictureFormat());
        // Robolectric's camera offers no 800x480 preview, so the preview size stays as it was.
        assertEquals(640, camera.getParameters().getPreviewSize().width);
    }
}
