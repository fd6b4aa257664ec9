/*
 * Runs a full-screen camera preview on a SurfaceView and saves a JPEG when the capture button is
 * pressed. The surface callbacks own the camera's life. surfaceCreated opens it and starts the
 * preview, surfaceChanged applies size, rate and quality settings, and surfaceDestroyed releases
 * it and clears the field. A click autofocuses and, only on success, takes a picture.
 * pictureCallback re-encodes that picture to a timestamped file and restarts the preview. Every
 * path checks the shared camera field for null first, so a failed open or a destroyed surface
 * turns clicks into no-ops.
 */
package com.braderio.m9ikandian.component.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.Display;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.cantv.remote.assistant.android.R;
import com.braderio.m9ikandian.component.base.BaseActivity;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class CameraActivity extends BaseActivity implements SurfaceHolder.Callback {

    private SurfaceHolder surfaceHolder;
    private SurfaceView surfaceView;
    private Camera camera;
    private int cameraIndex = 1;


    @Override
    protected int getContentLayoutId() {
        // The permission request (code 111) is made while the layout id is being fetched, and the
        // layout is returned whether or not permission is granted.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
            // 缺少权限，进行权限申请
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.CAMERA},
                    111);
        }
        return R.layout.activity_camera;
    }

    @Override
    protected void handleIntent(Intent intent) {

    }

    @Override
    protected void initView() {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        surfaceView = (SurfaceView) findViewById(R.id.sv_camera_ac);
        findView(R.id.btn_pai).setOnClickListener(this);
        surfaceHolder = surfaceView.getHolder();
        surfaceHolder.addCallback(this);
        // The surface buffer is fixed at 1080×1920 whatever the screen size.
        surfaceHolder.setFixedSize(1080, 1920);
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
    }

    @Override
    protected void initContentData() {
        setPageName("CameraActivity");
    }

    @Override
    protected View createTitleBarView() {
        return null;
    }

    @Override
    protected void refresh() {

    }

    @Override
    protected void onClick(View v, int id) {
        // Null when opening failed or after surfaceDestroyed, so the click does nothing.
        if (null == camera) {
            return;
        }
        camera.autoFocus(new Camera.AutoFocusCallback() {
            @Override
            public void onAutoFocus(boolean success, Camera camera) {
                // A failed focus takes no picture; the user must press again.
                if (success) {
                    Camera.Parameters parameters = camera.getParameters();
                    parameters.setPictureFormat(ImageFormat.JPEG); // 设置照片的输出格式:jpg
                    // 800×480 is applied only when the camera lists it, because setParameters
                    // throws on an unsupported preview size.
                    if (isPreviewSizeSupported(parameters, 800, 480)) {
                        parameters.setPreviewSize(800, 480);
                    }
                    camera.setParameters(parameters);
                    camera.takePicture(null, null, pictureCallback);
                }
            }
        });
    }

    /**
     * 当SurfaceView创建时开启相机并设置参数.
     */
    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        // Guard so a repeated surfaceCreated does not open a second camera.
        if (null == camera) {
            try {
                camera = Camera.open();
                Display currentDisplay = getWindowManager().getDefaultDisplay();
                int dw = currentDisplay.getWidth();
                int dh = currentDisplay.getHeight();

                Camera.Parameters params = camera.getParameters();
                params.setPictureSize(dw, dh);
                camera.setPreviewDisplay(surfaceHolder); // 通过surfaceview显示取景画面
                camera.setDisplayOrientation(getDisplayOrientation(this)); //设置预览显示的角度
                camera.startPreview(); //开始预览
            } catch (IOException e) {
                e.printStackTrace();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 当Surface的状态（大小和格式）发生变化的时候会调用该函数, 在surfaceCreated调用后该函数被调用.
     */
    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
        if (null == camera) {
            return;
        }
        Camera.Parameters parameters = camera.getParameters(); // 获取各项参数
        parameters.setPictureFormat(ImageFormat.JPEG); // 设置照片的输出格式:jpg
        // The preview and picture sizes follow the surface size. If the camera rejects any of
        // these values, setParameters throws, the catch below keeps the old settings, and the
        // preview keeps running.
        parameters.setPreviewSize(width, height);
        parameters.setPreviewFrameRate(5);  //设置照相的帧率
        parameters.setPictureSize(width, height);// 设置照片的大小
        parameters.setJpegQuality(80); // 照片质量
        try {
            camera.setParameters(parameters);
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        if (null != camera) {
            // Stop, release, then null the field, so later clicks and surfaceChanged return early
            // and the next surfaceCreated opens the camera again.
            camera.stopPreview();   // 停止预览
            camera.release();
            camera = null;
        }
        surfaceView = null;
    }

    // 创建jpeg图片回调数据对象
    Camera.PictureCallback pictureCallback = new Camera.PictureCallback() {
        @Override
        public void onPictureTaken(byte[] data, Camera camera) {
            BufferedOutputStream bos = null;
            try {
                Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);

                // 自定义文件路径
                String file_path = "/sdcard/Messages/MyPictures/" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + ".jpg";
                File mFile = new File(file_path);

                bos = new BufferedOutputStream(new FileOutputStream(mFile));// 建立缓冲流对象
                // The JPEG bytes are decoded and re-encoded at quality 100 rather than written
                // directly.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);// 将bitmap压缩成jpg图片写入文件输出流中
                bos.flush();//输出缓冲流
                bos.close();
                // The preview stops after takePicture, so it is restarted here to keep the
                // viewfinder live.
                camera.stopPreview();
                camera.startPreview();
                bitmap.recycle();                   // 回收bitmap空间
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(CameraActivity.this, "保存照片失败", Toast.LENGTH_SHORT).show();
                // The preview is also restarted after a failure so the user can try again.
                camera.startPreview();
            } finally {
                // Covers failures before the close above; on success the stream is already closed.
                if (bos != null) {
                    try {
                        bos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    };

    /**
     * Linear scan for an exact width and height match among the camera's supported preview sizes.
     */
    private static boolean isPreviewSizeSupported(Camera.Parameters parameters, int width, int height) {
        for (Camera.Size size : parameters.getSupportedPreviewSizes()) {
            if (size.width == width && size.height == height) {
                return true;
            }
        }
        return false;
    }


    /**
     * Maps screen rotation to a preview angle: 0→90, 90→0, 180→270, 270→180, and any other value
     * to 0. For example, an upright portrait screen (ROTATION_0) gives 90.
     */
    public static int getDisplayOrientation(Activity activity) {
        int orientation = 0;
        int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();

        switch (rotation) {
            case Surface.ROTATION_0:
                orientation = 90;
                break;
            case Surface.ROTATION_90:
                orientation = 0;
                break;
            case Surface.ROTATION_180:
                orientation = 270;
                break;
            case Surface.ROTATION_270:
                orientation = 180;
                break;
            default:
                break;
        }
        return orientation;
    }

}
