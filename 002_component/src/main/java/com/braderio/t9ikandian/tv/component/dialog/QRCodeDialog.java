package com.braderio.t9ikandian.tv.component.dialog;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.braderio.t9ikandian.R;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;

/**
 * The QR code a phone scans to connect to this TV: it holds
 * "jikandian://connect?ip=&lt;the TV's LAN address&gt;&amp;port=25852" (the command port).
 */
public class QRCodeDialog extends DialogFragment {

    /**
     * The width and height of the code in pixels, used for both the bit matrix and the bitmap.
     */
    private static final int SIZE = 400;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_qr_code, container, false);
        ImageView image = (ImageView) view.findViewById(R.id.iv_qr_code);
        Bitmap code = encode("jikandian://connect?ip=" + lanAddress() + "&port=25852");
        // On an encoding error the image view keeps whatever the layout gave it.
        if (code != null) {
            image.setImageBitmap(code);
        }
        return view;
    }

    private static Bitmap encode(String text) {
        try {
            BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, SIZE, SIZE);
            int[] pixels = new int[SIZE * SIZE];
            for (int y = 0; y < SIZE; y++) {
                for (int x = 0; x < SIZE; x++) {
                    // Pixels are stored row by row, and get takes (column, row). For example, x 5,
                    // y 2 lands at index 2×400+5 = 805.
                    pixels[y * SIZE + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }
            return Bitmap.createBitmap(pixels, SIZE, SIZE, Bitmap.Config.ARGB_8888);
        } catch (WriterException e) {
            e.printStackTrace();
            // Returning null tells onCreateView to leave the image unset.
            return null;
        }
    }

    /** The first IPv4 address of a network interface that is up and not loopback. */
    private static String lanAddress() {
        try {
            // Interfaces are checked in the order the system lists them, and the first match wins.
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!nif.isUp() || nif.isLoopback()) {
                    continue;
                }
                for (InetAddress address : Collections.list(nif.getInetAddresses())) {
                    // IPv6 addresses are skipped.
                    if (address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (SocketException e) {
            e.printStackTrace();
        }
        // With no match, or when the interfaces cannot be listed, the code points at loopback.
        return "127.0.0.1";
    }
}
