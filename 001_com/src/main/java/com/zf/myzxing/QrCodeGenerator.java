/*
 * Encodes a string as a 400 by 400 QR bitmap with error correction H and paints a small copy of a
 * logo over its center. It returns null for empty content or when encoding fails. The logo is
 * first scaled to 64 by 64. Each pixel inside the central square then comes from the logo, and
 * every other pixel from the code's black and white modules.
 */
package com.zf.myzxing;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.Hashtable;

/**
 * create a qr code with a logo
 */
public class QrCodeGenerator {

    private static final int QR_WIDTH = 400;
    private static final int QR_HEIGHT = 400;
    /**
     * Half the logo's side: the logo square spans LOGO_PADDING on each side of the center, which
     * is why the logo is scaled to 64 = 2 * 32 pixels.
     */
    private static final int LOGO_PADDING = 32;

    private Button button;
    private TextView textView;
    private ImageView imageView;

    public static Bitmap encodeQrWithLogo(String content, Bitmap logo) {
        Bitmap resultBitmap = null;
        try {
            // Null or empty content returns null before the logo is touched.
            if (content == null || "".equals(content) || content.length() < 1) {
                return null;
            }
            // 配置参数
            Matrix matrix = new Matrix();
            float sx = (float) 64 / logo.getWidth();
            float sy = (float) 64 / logo.getHeight();
            matrix.setScale(sx, sy);// 设置缩放信息
            Bitmap bm =
                    Bitmap.createBitmap(logo, 0, 0, logo.getWidth(), logo.getHeight(), matrix,
                            false);
            Hashtable<EncodeHintType, String> hint = new Hashtable<EncodeHintType, String>();
            hint.put(EncodeHintType.CHARACTER_SET, "utf-8");//设置字符编码
            // the logo covers the middle of the code, which only the highest error correction reads past
            hint.put(EncodeHintType.ERROR_CORRECTION, "H");
            QRCodeWriter writer = new QRCodeWriter();
            BitMatrix matrixResult = writer.encode(content, BarcodeFormat.QR_CODE, QR_WIDTH, QR_HEIGHT, hint);
            int[] pixels = new int[QR_WIDTH * QR_HEIGHT];

            for (int y = 0; y < QR_HEIGHT; y++) {
                for (int x = 0; x < QR_WIDTH; x++) {
                    // Both bounds are exclusive, so x runs from 169 to 231 and the logo column x -
                    // 200 + 32 runs from 1 to 63, never reaching 0 or 64. The same holds for y,
                    // which keeps getPixel inside the 64-pixel bitmap.
                    if (x > (QR_WIDTH / 2 - LOGO_PADDING) && x < (QR_WIDTH / 2 + LOGO_PADDING)
                            && y > (QR_HEIGHT / 2 - LOGO_PADDING) && y < (QR_HEIGHT / 2 + LOGO_PADDING)) {
                        pixels[y * QR_WIDTH + x] = bm.getPixel(x - QR_WIDTH / 2 + LOGO_PADDING,
                                y - QR_HEIGHT / 2 + LOGO_PADDING);//设置logo区域
                    } else if (matrixResult.get(x, y)) {
                        // Set modules become opaque black and unset ones opaque white in ARGB.
                        pixels[y * QR_WIDTH + x] = 0xff000000;
                    } else {
                        pixels[y * QR_WIDTH + x] = 0xffffffff;
                    }
                }
            }
            resultBitmap = Bitmap.createBitmap(QR_WIDTH, QR_HEIGHT, Bitmap.Config.ARGB_8888);
            resultBitmap.setPixels(pixels, 0, QR_WIDTH, 0, 0, QR_WIDTH, QR_HEIGHT);
        } catch (WriterException e) {
            // An encode failure is only logged, so the method returns null.
            e.printStackTrace();
        }

        return resultBitmap;
    }
}
