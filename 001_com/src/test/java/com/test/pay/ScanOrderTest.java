/*
 * Drives the scan screen under Robolectric. A QR code is rendered, turned into a camera preview
 * frame, and fed to the capture screen's camera. The test then waits for the screen to finish and
 * reads which screen it started next. The local back end answers the order lookup. An order
 * without a user leads to login, an order with a user leads to the pay choice, and an unknown
 * order or an unreadable answer starts nothing.
 */
package com.test.pay;

import static com.braderio.m9ikandian.PhoneAppLauncher.startBackend;
import static com.braderio.m9ikandian.PhoneAppLauncher.stopBackend;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.braderio.backend.BackendServer;
import com.braderio.backend.Reply;
import com.braderio.m9ikandian.component.activity.LoginActivity;
import com.braderio.m9ikandian.entity.OrderInfo;
import com.cantv.remote.assistant.android.R;
import com.zf.myzxing.CaptureActivity;
import com.zf.myzxing.QrCodeGenerator;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/** Scanning an order's QR code: the camera frame is decoded, the order looked up and decrypted. */
@RunWith(RobolectricTestRunner.class)
public class ScanOrderTest {

    /**
     * The tests read this back end's recorded requests and can swap in their own handler for a
     * path.
     */
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = startBackend();
    }

    @After
    public void tearDown() {
        stopBackend(server);
    }

    /** The scanner's camera shows a frame of the QR code of text; the screen it opens next. */
    private Intent scan(String text) throws Exception {
        CaptureActivity capture = Robolectric.setupActivity(CaptureActivity.class);
        SurfaceView preview = (SurfaceView) capture.findViewById(R.id.preview_view);
        // Each callback on the fake surface holder is called by hand with surfaceCreated, as a
        // real preview surface would be when it appears.
        for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(preview.getHolder());
        }
        Bitmap logo = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        Bitmap qr = QrCodeGenerator.encodeQrWithLogo(text, logo);
        int width = qr.getWidth();
        int height = qr.getHeight();
        int[] pixels = new int[width * height];
        qr.getPixels(pixels, 0, width, 0, 0, width, height);
        // An NV21 frame holds width×height luminance bytes followed by half as many chroma bytes.
        // Only the luminance is filled here, and the chroma stays zero.
        byte[] nv21 = new byte[width * height * 3 / 2];
        for (int i = 0; i < pixels.length; i++) {
            // Luminance comes from the blue channel, multiplied by alpha/255 in integer division.
            // Opaque pixels keep their value (0xff stays 0xff), while any pixel that is not fully
            // opaque becomes 0.
            nv21[i] = (byte) ((pixels[i] & 0xff) * ((pixels[i] >>> 24) / 255));
        }
        // Reads the field named camera from the camera manager by reflection, so the test can set
        // the preview size and feed in the frame.
        Camera camera = ReflectionHelpers.getField(capture.getCameraManager(), "camera");
        Camera.Parameters parameters = camera.getParameters();
        // The preview size must match the frame so the decoder reads it with the right width and
        // height.
        parameters.setPreviewSize(width, height);
        camera.setParameters(parameters);
        shadowOf(camera).invokePreviewCallback(nv21);
        // Idles the main looper in 10 ms steps, up to 500 times (about 5 s), until the capture
        // screen finishes.
        for (int i = 0; i < 500 && !capture.isFinishing(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(capture.isFinishing());
        // Returns null when the capture screen started no other screen.
        return shadowOf(capture).getNextStartedActivity();
    }

    @Test
    public void anOrderWithoutAUserOpensLoginToBindIt() throws Exception {
        Intent next = scan("https://pay.example/pay.html?orderid=1001&from=tv");
        assertEquals("1001", server.received("/ui/action/order/getorder.action").get(0).param("orderId"));
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // Login is opened with type 1 and with the order, whose user id is still null.
        assertEquals(1, next.getIntExtra(LoginActivity.EXTRA_TYPE, 0));
        OrderInfo order = (OrderInfo) next.getSerializableExtra(LoginActivity.EXTRA_ORDER);
        assertEquals("1001", order.getId());
        assertNull(order.getUserId());
    }

    @Test
    public void anOrderWithAUserOpensThePayChoice() throws Exception {
        Intent next = scan("https://pay.example/pay.html?orderid=1002");
        assertEquals(TestSelectPayActivity.class.getName(), next.getComponent().getClassName());
        OrderInfo order = (OrderInfo) next.getSerializableExtra(TestSelectPayActivity.EXTRA_ORDER_INFO);
        assertEquals("u42", order.getUserId());
    }

    @Test
    public void anUnknownOrderOrAnUnreadableAnswerEndsTheScan() throws Exception {
        assertNull(scan("https://pay.example/pay.html?orderid=9999"));
        // From here on, the lookup answers with a result that the scanner cannot turn into an
        // order.
        server.handle("/ui/action/order/getorder.action", request -> Reply.text("{\"result\":\"bm90IGFuIG9yZGVy\"}"));
        assertNull(scan("https://pay.example/pay.html?orderid=1002"));
    }
}
