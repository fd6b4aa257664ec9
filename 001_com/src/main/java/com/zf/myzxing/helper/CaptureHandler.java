/*
 * Drives the scan loop between the main thread and a decode thread of its own. The camera sends
 * one preview frame to the decode handler, which tries to read a code from the whole frame and
 * posts decode_succeeded or decode_failed back here. A failure asks for the next frame while
 * running is set, and a success clears running and hands the result to the activity. Construction
 * and restart_preview start the loop, and quitSynchronously ends the decode thread.
 */
package com.zf.myzxing.helper;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.cantv.remote.assistant.android.R;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.zf.myzxing.CaptureActivity;
import com.zf.myzxing.camera.CameraManager;
import com.zf.myzxing.view.ViewfinderCallback;

import java.util.Collection;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;

/**
 * Runs the scan on the main thread: asks the camera for a preview frame, has a decode thread look
 * for a code in it, and hands a found code to the activity (decode_succeeded) or asks for the next
 * frame. restart_preview starts asking again.
 */
public final class CaptureHandler extends Handler {
    private final CaptureActivity activity;
    private final CameraManager cameraManager;
    private final HandlerThread decodeThread;
    private final Handler decodeHandler;
    /**
     * Set from a frame request until a code is found or quitSynchronously runs; it keeps
     * decode_failed from asking for more frames after either, and keeps restartPreviewAndDecode
     * from starting a second request chain.
     */
    private boolean running;

    public CaptureHandler(CaptureActivity activity, Collection<BarcodeFormat> decodeFormats,
                          Map<DecodeHintType, ?> baseHints, String characterSet, CameraManager cameraManager) {
        super(Looper.getMainLooper());
        this.activity = activity;
        this.cameraManager = cameraManager;
        // A copy, so the caller's baseHints map is never written to; the entries put below
        // override any of its own.
        final Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
        if (baseHints != null) {
            hints.putAll(baseHints);
        }
        // Null or empty formats fall back to QR codes only.
        hints.put(DecodeHintType.POSSIBLE_FORMATS, decodeFormats == null || decodeFormats.isEmpty()
                ? EnumSet.of(BarcodeFormat.QR_CODE) : decodeFormats);
        if (characterSet != null) {
            hints.put(DecodeHintType.CHARACTER_SET, characterSet);
        }
        hints.put(DecodeHintType.NEED_RESULT_POINT_CALLBACK, new ViewfinderCallback(activity.getViewfinderView()));
        decodeThread = new HandlerThread("decode");
        // Started before getLooper is called, since that call waits until the thread's looper
        // exists.
        decodeThread.start();
        final MultiFormatReader reader = new MultiFormatReader();
        reader.setHints(hints);
        // Every message this handler gets is taken as a frame, whatever its what value: obj the
        // bytes, arg1 and arg2 width and height, as requestPreviewFrame sends them.
        decodeHandler = new Handler(decodeThread.getLooper()) {
            @Override
            public void handleMessage(Message message) {
                Result result = null;
                try {
                    // Crops nothing: the luminance window starts at 0,0 and spans the full width
                    // and height.
                    PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource((byte[]) message.obj,
                            message.arg1, message.arg2, 0, 0, message.arg1, message.arg2, false);
                    result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
                } catch (ReaderException | IllegalArgumentException e) {
                    // no code in this frame
                } finally {
                    // Reset after each frame, found or not, so no decode state carries into the
                    // next frame.
                    reader.reset();
                }
                if (result != null) {
                    CaptureHandler.this.obtainMessage(R.id.decode_succeeded, result).sendToTarget();
                } else {
                    CaptureHandler.this.sendEmptyMessage(R.id.decode_failed);
                }
            }
        };
        restartPreviewAndDecode();
    }

    @Override
    public void handleMessage(Message message) {
        if (message.what == R.id.restart_preview) {
            restartPreviewAndDecode();
        } else if (message.what == R.id.decode_succeeded) {
            running = false;
            activity.handleDecode((Result) message.obj, null, 1f);
        } else if (message.what == R.id.decode_failed && running) {
            cameraManager.requestPreviewFrame(decodeHandler, R.id.decode);
        }
    }

    public void quitSynchronously() {
        running = false;
        decodeThread.quit();
        try {
            decodeThread.join(500L);
        } catch (InterruptedException e) {
            // continue
        }
        // Drops results the decode thread posted before it stopped, so none reaches the activity
        // after quitting.
        removeMessages(R.id.decode_succeeded);
        removeMessages(R.id.decode_failed);
    }

    private void restartPreviewAndDecode() {
        if (!running) {
            running = true;
            cameraManager.requestPreviewFrame(decodeHandler, R.id.decode);
            activity.drawViewfinder();
        }
    }
}
