/*
 * Runs a camera barcode scanner and turns a scanned order link into a server lookup. The camera is
 * opened by initCamera only when the activity is resumed and its preview surface also exists, so
 * whichever of onResume or surfaceCreated comes second makes the call. That call also builds the
 * CaptureHandler, handing it the camera manager and the decode settings. handleDecode takes a
 * decoded Result, pulls the orderid parameter out of its text, fetches and decrypts the order, and
 * starts either the login or the payment screen. onPause tears the handler and camera down again,
 * so each resume starts from a new CameraManager.
 */
package com.zf.myzxing;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.DecodeHintType;
import com.google.zxing.Result;
import com.cantv.remote.assistant.android.R;
import com.test.pay.Base64FileUtils;
import com.test.pay.CryptoUtils;
import com.test.pay.TestSelectPayActivity;
import com.zf.myzxing.camera.CameraManager;
import com.zf.myzxing.manager.AmbientLightManager;
import com.zf.myzxing.manager.BeepManager;
import com.zf.myzxing.helper.CaptureHandler;
import com.zf.myzxing.helper.FinishListener;
import com.zf.myzxing.helper.InactivityTimer;
import com.zf.myzxing.view.ViewfinderView;
import com.braderio.m9ikandian.common.base.M9iApp;
import com.braderio.m9ikandian.common.util.RequestHelper;
import com.braderio.m9ikandian.common.util.ToastHelper;
import com.braderio.m9ikandian.component.activity.LoginActivity;
import com.braderio.m9ikandian.common.base.GsonUtil;
import com.braderio.m9ikandian.entity.OrderInfo;
import com.braderio.m9ikandian.entity.httpparam.OrderParam;
import com.braderio.m9ikandian.network.callback.HttpCallback2;

import java.io.IOException;
import java.net.URLDecoder;
import java.util.Collection;
import java.util.Map;

import org.json.JSONObject;

public final class CaptureActivity extends AppCompatActivity implements SurfaceHolder.Callback {

    public static final String EXTRA_DECODE_MSG = "extra_decode_msg";
    private final String LOG_TAG = "CaptureActivity";

    // 视图
    private Button backButton;
    private ViewfinderView viewfinderView;
    /**
     * True between surfaceCreated and surfaceDestroyed; onResume uses it to decide whether to open
     * the camera at once or wait for the surface callback.
     */
    private boolean hasSurface;

    // 一次性变量
    private InactivityTimer inactivityTimer;
    private BeepManager beepManager;
    private AmbientLightManager ambientLightManager;

    /**
     * Created in initCamera and set back to null in onResume and onPause; while it is null,
     * storeOrSendResult keeps results in lastResult instead of sending them.
     */
    private CaptureHandler captureHandler;
    private CameraManager cameraManager;
    /**
     * A result waiting for captureHandler to exist; storeOrSendResult clears it once it has been
     * sent.
     */
    private Result lastResult;
    private Collection<BarcodeFormat> decodeFormats;
    private Map<DecodeHintType, ?> decodeHints;
    private String characterSet;

    private Button torchButton;
    /**
     * Local record of the torch state, flipped by each tap of torchButton; only this flag decides
     * whether the next tap turns the light on or off.
     */
    private boolean torchOn = false;

    /**
     * 获取view控件
     *
     * @return 视图控件
     */
    public ViewfinderView getViewfinderView() {
        return viewfinderView;
    }

    /**
     * 获取handler
     *
     * @return handler
     */
    public Handler getHandler() {
        // Returns the CaptureHandler as a plain Handler; it is null before initCamera has run and
        // after onPause.
        return captureHandler;
    }

    /**
     * 获取相机管理类
     *
     * @return 相机管理类
     */
    public CameraManager getCameraManager() {
        return cameraManager;
    }

    /**
     * 初始化
     *
     * @param savedInstanceState savedInstanceState
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_qrcode_capture);

        initView();
    }

    /**
     * Runs once from onCreate, before any CameraManager exists; the torch listener reads
     * cameraManager only when tapped, by which time onResume has created it.
     */
    private void initView() {
        backButton = (Button) findViewById(R.id.btn_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CaptureActivity.this.finish();
            }
        });

        torchButton = (Button) findViewById(R.id.btn_torch);
        torchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (torchOn) {
                    torchOn = false;
                    torchButton.setText("");
                    // 关闭闪光灯
                    cameraManager.setTorch(false);
                } else {
                    torchOn = true;
                    torchButton.setText("");
                    // 打开闪光灯
                    cameraManager.setTorch(true);
                }
            }
        });


        // Starts false, so the first onResume registers the surface callback instead of opening
        // the camera on a surface that is not ready.
        hasSurface = false;
        inactivityTimer = new InactivityTimer(this);
        ambientLightManager = new AmbientLightManager(this);

        // 初始化声音管理器
        beepManager = new BeepManager(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // A new manager is built on every resume because onPause closes the driver of the previous
        // one; the viewfinder and the beep manager are pointed at this new instance below.
        cameraManager = new CameraManager(getApplication());

        viewfinderView = (ViewfinderView) findViewById(R.id.viewfinder_view);
        viewfinderView.setCameraManager(cameraManager);

        // Dropped so that initCamera builds a handler tied to the new cameraManager rather than
        // reusing one from before.
        captureHandler = null;

        showViewfinder();

        SurfaceView surfaceView = (SurfaceView) findViewById(R.id.preview_view);
        SurfaceHolder surfaceHolder = surfaceView.getHolder();
        if (hasSurface) {
            // 在resume()函数被调用前，surface已经被创建了，
            // 所以在这里调用初始化相机。
            initCamera(surfaceHolder);
        } else {
            // 重置回调，等待surfaceCreated()被调用去初始化相机。
            surfaceHolder.addCallback(this);
            surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        }

        ambientLightManager.start();
        beepManager.start(cameraManager);

        inactivityTimer.onResume();

        // Both values are reset on every resume and passed unchanged to each new CaptureHandler.
        decodeFormats = null;
        characterSet = null;

    }

    @Override
    protected void onPause() {
        // The handler, which was built with cameraManager, is shut down and cleared before the
        // driver is closed; the null lets initCamera build a fresh one on the next resume.
        if (captureHandler != null) {
            captureHandler.quitSynchronously();
            captureHandler = null;
        }
        inactivityTimer.onPause();
        beepManager.stop();
        cameraManager.closeDriver();
        // When the surface never appeared, the callback added in onResume is removed so a late
        // surfaceCreated cannot open the camera while paused; onResume adds it again.
        if (!hasSurface) {
            SurfaceView surfaceView = (SurfaceView) findViewById(R.id.preview_view);
            SurfaceHolder surfaceHolder = surfaceView.getHolder();
            surfaceHolder.removeCallback(this);
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        inactivityTimer.shutdown();
        viewfinderView.releaseDrawables();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // 拦截相机键
            case KeyEvent.KEYCODE_CAMERA:
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 保存识别结果，handler可用时发送给handler
     *
     * @param scaledBitmap 二维码图片缓存
     * @param result       识别二维码结果
     */
    private void storeOrSendResult(Bitmap scaledBitmap, Result result) {
        // 如果captureHandler为null就说明二维码数据
        // 还不能发送，所以这里就先存着，等待发送
        if (captureHandler == null) {
            lastResult = result;
        } else {
            // Example: a result stored while the handler was null is sent by the later call
            // storeOrSendResult(null, null) from initCamera. A null argument never overwrites a
            // stored result, and lastResult is cleared afterwards so nothing is sent twice.
            if (result != null) {
                lastResult = result;
            }

            if (lastResult != null) {
                Message message = Message.obtain(captureHandler, R.id.decode_succeeded, lastResult);
                captureHandler.sendMessage(message);
            }
            lastResult = null;
        }
    }

    /**
     * 安卓surface回调函数
     *
     * @param holder holder
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // The hasSurface guard keeps repeated callbacks for the same surface from calling
        // initCamera again; initCamera also returns early if the camera is already open.
        if (!hasSurface) {
            hasSurface = true;
            initCamera(holder);
        }

    }

    /**
     * 安卓surface回调函数
     *
     * @param holder holder
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Only the flag is cleared here; closing the camera is left to onPause.
        hasSurface = false;
    }

    /**
     * 安卓surface回调函数
     *
     * @param holder holder
     * @param format format
     * @param width  width
     * @param height height
     */
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    /**
     * 处理扫描结果，查询订单后跳转到登录或支付页面。
     *
     * @param result       扫描结果
     * @param scaledBitmap The barcode.
     * @param scaleFactor  amount by which thumbnail was scaled
     */
    public void handleDecode(Result result, Bitmap scaledBitmap, float scaleFactor) {
        inactivityTimer.onActivity();
        // Light sensing stops once a result arrives; it is started again only in onResume.
        ambientLightManager.stop();

        String codeString = result.getText();
        // An empty decode ends the scan: a toast is shown and the activity finishes.
        if (TextUtils.isEmpty(codeString)) {
            ToastHelper.showShortToast(this, "");
            finish();
            return;
        }
        if (codeString.contains("http://10.17.174.") || codeString.contains("")) {
            // Parses the text as a query string. Example: "x?orderid=42&t=1" splits into
            // "x?orderid=42" and "t=1", and the first key loses everything up to '?', giving
            // orderid with value 42. When the first fragment has no '?', indexOf gives -1 and the
            // key is kept whole.
            String[] sourceStrArray = codeString.split("&");
            // The KeyValuePair serves only to carry the order id, through setKey and getKey.
            TestSelectPayActivity.KeyValuePair outter = new TestSelectPayActivity.KeyValuePair();
            for (int i = 0; i < sourceStrArray.length; i++) {
                int index = sourceStrArray[i].indexOf("=");
                // 跳过不含'='的片段
                if (index < 0) {
                    continue;
                }
                String k = sourceStrArray[i].substring(0, index);
                if (i == 0) {
                    k = k.substring(k.indexOf("?") + 1);
                }
                String v = sourceStrArray[i].substring(index + 1);
                Log.d(LOG_TAG, "key = [" + k + "], valuse = [" + v + "]");
                // Only orderid is kept; other keys are logged and ignored, and if orderid appears
                // more than once the last value wins.
                switch (k) {
                    case "orderid":
                        outter.setKey(v);
                        break;
                }
            }

            // Without an order id no request is made; a toast is shown and the activity stays
            // open.
            if (!TextUtils.isEmpty(outter.getKey())) {
                String pollingPayStatusUrl = "https://api.vendor.example/ui/action/order/getorder.action";

                // The URL's hashCode serves as the request code handed back to the callback.
                RequestHelper.getWithParams(M9iApp.getInstance().getLiteHttp(), pollingPayStatusUrl,
                        new OrderParam(outter.getKey()), pollingPayStatusUrl.hashCode(), new HttpCallback2() {

                            @Override
                            public void onSuccess(int requestCode, String response) {
                                try {
                                    // The response is URL-decoded before JSON parsing; its result
                                    // field holds Base64 text, which is decoded and then decrypted
                                    // into the order JSON that Gson maps to OrderInfo.
                                    response = URLDecoder.decode(response);
                                    JSONObject jsonObject = new JSONObject(response);
                                    String jsonData = jsonObject.optString("result");
                                    if (!TextUtils.isEmpty(jsonData)) {
                                        String jsonOrderData = new String(CryptoUtils.decrypt(Base64FileUtils.decodeBase64(jsonData), ""));
                                        Log.d(LOG_TAG, "jsonOrderData: " + jsonOrderData);
                                        OrderInfo order = GsonUtil.fromJson(jsonOrderData, OrderInfo.class);
                                        // An order with no user id goes to LoginActivity, carrying
                                        // the order, type 1 and the "normalChange" source;
                                        // otherwise it goes to TestSelectPayActivity. Every path
                                        // here, including the error toasts, finishes this
                                        // activity.
                                        if (order.getUserId() == null) {
                                            Intent intent = new Intent(CaptureActivity.this, LoginActivity.class);
                                            intent.putExtra("url", "");
                                            intent.putExtra("from", "normalChange");
                                            intent.putExtra(LoginActivity.EXTRA_TYPE, 1);
                                            intent.putExtra(LoginActivity.EXTRA_ORDER, order);
                                            startActivity(intent);
                                            finish();
                                        } else if (!TextUtils.isEmpty(jsonOrderData)) {
                                            Intent intent = new Intent(CaptureActivity.this, TestSelectPayActivity.class);
                                            intent.putExtra("extra_order_info", order);
                                            startActivity(intent);
                                            finish();
                                        } else {
                                            ToastHelper.showShortToast(CaptureActivity.this, "");
                                            finish();
                                        }
                                    } else {
                                        ToastHelper.showShortToast(CaptureActivity.this, "");
                                        finish();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    ToastHelper.showShortToast(CaptureActivity.this, "");
                                    finish();
                                }
                            }

                            @Override
                            public void onFailure(int requestCode, com.b.a.d.c_2 error, int state) {
                                ToastHelper.showShortToast(CaptureActivity.this, "");
                                finish();
                            }
                        });
            } else {
                ToastHelper.showShortToast(this, "");
            }
        } else {
            // Text that fails the check above shows a toast without finishing, so the activity
            // stays open.
            ToastHelper.showShortToast(this, "");
        }
    }

    /**
     * 打开相机驱动和初始化显示配置
     *
     * @param surfaceHolder surfaceHolder
     */
    private void initCamera(SurfaceHolder surfaceHolder) {
        // Ignores a null holder and returns without reopening when the camera is already open.
        if (surfaceHolder == null || cameraManager.isOpen()) {
            return;
        }
        try {
            cameraManager.openDriver(surfaceHolder);
            // 如果还没有handler则新建一个。
            if (captureHandler == null) {
                // The handler is created only after openDriver succeeds, and only once per resume,
                // with the current formats, hints and character set.
                captureHandler = new CaptureHandler(this, decodeFormats, decodeHints, characterSet, cameraManager);
            }
            // Flushes any result that was stored while no handler existed.
            storeOrSendResult(null, null);
        } catch (IOException ioe) {
            showErrorDialog();
        } catch (RuntimeException ex) {
            showErrorDialog();
        }
    }

    private void showErrorDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("\ufffd\ufffd\ufffd\ufffd");
        builder.setMessage("");
        builder.setPositiveButton("", new FinishListener(this));
        builder.setOnCancelListener(new FinishListener(this));
        builder.show();
    }

    /**
     * Queues restart_preview on the handler after delayMS milliseconds when a handler exists; the
     * viewfinder is made visible either way, so after onPause this only shows the view.
     */
    public void restartPreviewAfterDelay(long delayMS) {
        if (captureHandler != null) {
            captureHandler.sendEmptyMessageDelayed(R.id.restart_preview, delayMS);
        }
        showViewfinder();
    }

    private void showViewfinder() {
        viewfinderView.setVisibility(View.VISIBLE);
    }

    public void drawViewfinder() {
        // Only asks the viewfinder to recycle its result bitmap; no drawing is requested here.
        viewfinderView.recycleResultBitmap();
    }
}
