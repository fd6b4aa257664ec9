/*
 * Runs the phone app under Robolectric against a local back end that is started and stopped around
 * each test. One test renders a QR code with a logo and reads it back with ZXing. The other opens
 * the pay-choice screen for an order and taps Alipay. It then checks that the back end received
 * the order's id and that the screen showed the pay-error toast.
 */
package com.test.pay;

import static com.braderio.m9ikandian.PhoneAppLauncher.startBackend;
import static com.braderio.m9ikandian.PhoneAppLauncher.stopBackend;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;

import com.braderio.backend.BackendServer;
import com.braderio.m9ikandian.common.base.GsonUtil;
import com.braderio.m9ikandian.common.base.M9iApp;
import com.braderio.m9ikandian.entity.OrderInfo;
import com.cantv.remote.assistant.android.R;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.zf.myzxing.QrCodeGenerator;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The pay test: an order's QR code, and paying it, which never pays here. */
@RunWith(RobolectricTestRunner.class)
public class PayFlowTest {

    /**
     * The local back end records each request it receives, and the tests read those requests back.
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

    @Test
    public void aGeneratedQrCodeDecodesBackToItsText() throws Exception {
        String text = "https://pay.example/pay.html?orderid=1001&from=tv";
        Bitmap logo = Bitmap.createBitmap(80, 80, Bitmap.Config.ARGB_8888);
        // The logo is filled with opaque white before it is placed in the code.
        logo.eraseColor(0xffffffff);
        Bitmap qr = QrCodeGenerator.encodeQrWithLogo(text, logo);
        int[] pixels = new int[qr.getWidth() * qr.getHeight()];
        qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        // ZXing turns the ARGB pixels into luminance, thresholds them with HybridBinarizer, and
        // decodes the result.
        BinaryBitmap image = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels)));
        assertEquals(text, new QRCodeReader().decode(image).getText());
    }

    @Test
    public void choosingAlipayAsksForTheOrderStringAndReportsUnpaid() throws Exception {
        // The order has both an id and a user id, and it is passed to the pay-choice screen as its
        // extra.
        OrderInfo order = GsonUtil.fromJson("{\"id\":\"1002\",\"userId\":\"u42\"}", OrderInfo.class);
        Intent intent = new Intent(M9iApp.getInstance(), TestSelectPayActivity.class)
                .putExtra(TestSelectPayActivity.EXTRA_ORDER_INFO, order);
        TestSelectPayActivity pay = Robolectric.buildActivity(TestSelectPayActivity.class, intent).setup().get();
        pay.findViewById(R.id.btn_alipay_select_pay_ac).performClick();
        // Idles the main looper in 10 ms steps, up to 300 times (about 3 s), until a toast
        // appears. The sleep gives work on other threads time to post back.
        for (int i = 0; i < 300 && ShadowToast.getLatestToast() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // The first request recorded on the Alipay path carries the order's id.
        assertEquals("1002", server.received("/api/action/order/alipay.action").get(0).param("orderId"));
        assertEquals(pay.getString(R.string.pay_error), ShadowToast.getTextOfLatestToast());
    }
}
