/*
 * Shows a game controller screen whose layout is fetched as JSON from AppConfig.gamePaneUrl, and
 * keeps a TCP link to the box's game port in the static AppConfig.gameConnection. onCreate sets up
 * the sound pool, the broadcast receiver and the stored settings, then calls connectGame and
 * initWindow; initWindow sets the content view and calls loadGamePane. The answer to that request
 * arrives in onSuccess, which fills the count and array fields, starts the start sound, picks the
 * orientation, calls buildPaneViews and then starts ResourceLoadThread for the images.
 * ControlReceiver turns broadcasts into key presses, pane reloads, and text or voice commands sent
 * over the connection. AppConfig.orientationChanging links onSuccess, ResourceLoadThread and
 * onDestroy so that the connection survives a recreate caused by an orientation request.
 */
package com.braderio.m9ikandian.component.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaRecorder;
import android.media.SoundPool;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.cantv.remote.assistant.android.R;
import com.b.a.d.c_2;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.tendcloud.tenddata.TCAgent;
import com.braderio.m9ikandian.tools.DownloadUtils;
import com.braderio.m9ikandian.common.base.AppConfig;
import com.braderio.m9ikandian.common.base.M9iApp;
import com.braderio.m9ikandian.common.search.SearchDeviceManagerAll;
import com.braderio.m9ikandian.common.util.RequestHelper;
import com.braderio.m9ikandian.common.util.SettingPrefs;
import com.braderio.m9ikandian.common.util.ToastHelper;
import com.braderio.m9ikandian.component.View.DragKeyView;
import com.braderio.m9ikandian.component.View.EightWayPaneView;
import com.braderio.m9ikandian.component.View.FourWayPaneView;
import com.braderio.m9ikandian.component.View.ShortcutButtonView;
import com.braderio.m9ikandian.component.View.SlidePaneView;
import com.braderio.m9ikandian.component.View.WheelPaneView;
import com.braderio.m9ikandian.entity.DeviceInfo;
import com.braderio.m9ikandian.entity.GamePaneModel;
import com.braderio.m9ikandian.entity.VibratorManager;
import com.braderio.m9ikandian.network.TcpManager;
import com.braderio.m9ikandian.network.callback.HttpCallback2;
import com.braderio.m9ikandian.network.tcp.TcpClient;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives accelerometer and gyroscope events from the listeners that buildPaneViews registers,
 * forwards touches to gestureDetector, and gets the pane JSON through the HttpCallback2 methods
 * onSuccess and onFailure.
 */
public class GameControlActivity extends AppCompatActivity implements SensorEventListener, OnTouchListener, HttpCallback2 {
    public final String LOG_TAG = GameControlActivity.class.getSimpleName();
    private Context mContext;
    private SharedPreferences settingsPrefs;
    /**
     * Holds the most recent framed command built by ControlReceiver, in the form
     * "@<localIp>#<code>#<payload>,0,0$", before it is sent as bytes on AppConfig.gameConnection.
     */
    private String lastCommand = "";
    /**
     * Set from baseInfo "orientation" in onSuccess; 1 requests portrait, and any other value
     * requests landscape.
     */
    private int orientation = 0;
    private Gson gson = new Gson();
    /**
     * Scratch model reused for every control in buildPaneViews; each entry overwrites it, so after
     * the build it holds the last entry that was parsed.
     */
    private GamePaneModel paneModel;
    // 固定按钮变量
    private int buttonTotal = 0;
    /**
     * Filled in onSuccess. buildPaneViews draws the buttons only when buttonTotal equals the
     * array's length; the same total-versus-length check applies to the slide, drag and wheel
     * arrays.
     */
    private JSONArray buttonArray;
    // 滑动面板变量
    private int slideTotal = 0;
    private JSONArray slideArray;
    // 拖动按键变量
    private int dragTotal = 0;
    private JSONArray dragArray;
    // 传感器变量
    private int accelerometerStartUp = 0;
    /**
     * A value of 1 makes buildPaneViews register the sensor. It is reset to 0 when the device has
     * no such sensor, so that onDestroy's check matches what was registered.
     */
    private int gyroscopeStartUp = 0;
    private JSONObject accelerometerConfig;
    private JSONObject gyroscopeConfig;
    /**
     * Previous accelerometer reading, truncated to int, so that each event is compared with the
     * one before it.
     */
    private int lastAccelX, lastAccelY, lastAccelZ;
    /**
     * Time in whole seconds of the last accepted shake. It starts at 0, so the first qualifying
     * shake is always accepted.
     */
    private long lastShakeTime = 0;
    private SensorManager sensorManager;
    /**
     * Shared by both sensor blocks in buildPaneViews; when both are enabled it ends up holding the
     * gyroscope, because that lookup runs second.
     */
    private Sensor sensor;
    // 摇杆变量
    private int wheelTotal = 0;
    private JSONArray wheelArray;
    // 游戏界面容器
    private FrameLayout gamePaneLayout;
    private GestureDetector gestureDetector;
    // 游戏面板背景
    public ImageView backgroundView;
    /**
     * Read from baseInfo "gamePaneBg" in onSuccess and handed to ResourceLoadThread, which
     * downloads it off the main thread.
     */
    private String backgroundUrl;
    private Bitmap backgroundBitmap;
    // 游戏开始音乐
    SoundPool soundPool = null;
    String startSoundUrl = "";
    /**
     * Set before the download thread starts, so a pane reload through ACTION_PANE_CHANGE does not
     * play the start sound a second time for this activity instance.
     */
    boolean startSoundLoaded = false;
    int soundId = 0;
    /**
     * Refreshed from SettingPrefs.isVibrator() in every onStart; it gates only the start vibration
     * in onSuccess.
     */
    private boolean shockEnabled;
    // 游戏启动文字
    String startText = "";
    // 游戏启动震动设置
    int startShock = 0;
    /**
     * Makes the start vibration fire at most once per instance, even when the pane is reloaded.
     */
    private boolean startShockPlayed = false;
    private Bitmap startImageBitmap;
    private String startImageUrl = "";
    // 接收通知事件变量
    public static final String ACTION_BACK = "receiver_back";
    public static final String ACTION_PANE_CHANGE = "receiver_panechange";
    public static final String ACTION_PAY_MONEY = "receiver_paymoney";
    public static final String ACTION_SCREENSHOT = "receiver_screenshot";
    public static final String ACTION_WRITE = "receiver_write";
    public static final String ACTION_RECORD = "receiver_record";
    public static final String ACTION_SETTING = "receiver_setting";
    private ControlReceiver receiver;
    /**
     * Holds the text from the last confirmed input dialog, stored after Base64 encoding, and is
     * placed in the next dialog's field.
     */
    private String inputText = "";
    /**
     * Output file for the voice recording, set in onCreate to audiorecord.amr under the external
     * storage root; it is reused for every recording and read back as Base64 once recording stops.
     */
    private String recordPath = null;
    private MediaRecorder mediaRecorder = null;

    /**
     * Read from the default display in initWindow. They size the background view and take the
     * place of a zero width or height for slide and drag areas.
     */
    public int screenWidth;
    public int screenHeight;
    Calendar calendar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;

        // Cleared at startup. onSuccess sets it before requesting landscape, so that onDestroy can
        // tell a recreate caused by orientation apart from leaving the screen.
        AppConfig.orientationChanging = false;
        recordPath = Environment.getExternalStorageDirectory().getAbsolutePath();
        recordPath = recordPath + "/" + "audiorecord.amr";
        // SoundPool.Builder exists only from API 21; both branches give a pool of 5 streams on the
        // music stream.
        if (Build.VERSION.SDK_INT >= 21) {
            SoundPool.Builder builder = new SoundPool.Builder();
            builder.setMaxStreams(5);
            AudioAttributes.Builder att = new AudioAttributes.Builder();
            att.setLegacyStreamType(AudioManager.STREAM_MUSIC);
            builder.setAudioAttributes(att.build());
            soundPool = builder.build();
        } else {
            soundPool = new SoundPool(5, AudioManager.STREAM_MUSIC, 5);
        }
        // The receiver is registered once here and unregistered in onDestroy; the actions added
        // below are the ones onReceive can see.
        if (receiver == null) {
            receiver = new ControlReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction(ACTION_BACK);
            filter.addAction(ACTION_PANE_CHANGE);
            filter.addAction(ACTION_PAY_MONEY);
            filter.addAction(ACTION_RECORD);
            filter.addAction(ACTION_SCREENSHOT);
            filter.addAction(ACTION_WRITE);
            filter.addAction(ACTION_SETTING);
            registerReceiver(receiver, filter);
        }
        // Reads the GAME_SETTING preferences into the static AppConfig flags, each defaulting to
        // true when the key is missing; "Light" decides whether the screen is kept on.
        settingsPrefs = mContext.getSharedPreferences("GAME_SETTING",
                MODE_PRIVATE);
        AppConfig.shockEnabled = settingsPrefs.getBoolean("Shock", true);
        AppConfig.soundEnabled = settingsPrefs.getBoolean("Sound", true);
        AppConfig.keepScreenOn = settingsPrefs.getBoolean("Light", true);
        if (AppConfig.keepScreenOn) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        // The connection is opened before the layout is requested, so the box can report its
        // screen size while the pane JSON is still loading.
        connectGame();
        initWindow();
    }

    /**
     * Opens AppConfig.gameConnection to the game receiver of the TV box; the receiver answers with
     * its screen size, "width,height", which the drag areas scale their points to.
     */
    private void connectGame() {
        // The client lives in static AppConfig, so it is created, and its callback attached, only
        // once and then shared across activity instances.
        if (AppConfig.gameConnection == null) {
            AppConfig.gameConnection = new TcpClient();
            AppConfig.gameConnection.setCallback(new TcpClient.TcpCallback() {
                public void connected() {
                    AppConfig.connected = true;
                }

                public void onData(byte[] data) {
                    // The box sends its size as text; "1920,1080", for example, splits into two
                    // parts and gives width 1920 and height 1080. Any other number of parts is
                    // ignored, and a part that is not an integer makes parseInt throw.
                    String[] size = new String(data).trim().split(",");
                    if (size.length == 2) {
                        AppConfig.remoteScreenWidth = Integer.parseInt(size[0]);
                        AppConfig.remoteScreenHeight = Integer.parseInt(size[1]);
                    }
                }

                public void disconnect() {
                    AppConfig.connected = false;
                }

                public void error() {
                    AppConfig.connected = false;
                }
            });
        }
        // Connects only when not already connected, using the IP of
        // SearchDeviceManagerAll.currentDevice and AppConfig.gamePort.
        if (!AppConfig.gameConnection.isConnected()) {
            AppConfig.gameConnection.connect(SearchDeviceManagerAll.currentDevice.getIp(), AppConfig.gamePort);
        }
    }

    /**
     * Records the display size in this activity and in AppConfig, switches to a full-screen layout
     * without a title bar, then starts the pane request. The size is read before any orientation
     * change requested later in onSuccess.
     */
    public final void initWindow() {
        WindowManager wm = this.getWindowManager();
        screenWidth = wm.getDefaultDisplay().getWidth();
        screenHeight = wm.getDefaultDisplay().getHeight();
        AppConfig.screenWidth = screenWidth;
        AppConfig.screenHeight = screenHeight;
        // requestWindowFeature has to run before setContentView, so the order of these calls has
        // to be kept.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_game_control);
        gamePaneLayout = (FrameLayout) findViewById(R.id.gamepane);
        // The container must exist before the request's answer reaches buildPaneViews, which adds
        // every control to it.
        loadGamePane();
    }

    /**
     * Scales by the display density and adds 0.5 before truncating, which rounds positive values
     * to the nearest pixel: at density 2.0, 24.3dp gives 48.6 + 0.5 = 49.1, so 49px. A value of 0
     * stays 0, which the slide and drag code relies on.
     */
    public static int dpToPx(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * Inverse of dpToPx with the same rounding: at density 3.0, 50px gives 16.67 + 0.5 = 17.17, so
     * 17dp.
     */
    public static int pxToDp(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue / scale + 0.5f);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return gestureDetector.onTouchEvent(event);
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // Guards against an event that carries no sensor before the type checks below.
        if (event.sensor == null) {
            return;
        }
        // Readings are truncated toward zero, so small changes below 1 on an axis never count
        // toward the threshold.
        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            int x = (int) event.values[0];
            int y = (int) event.values[1];
            int z = (int) event.values[2];

            calendar = Calendar.getInstance();
            long stamp = calendar.getTimeInMillis();
            // Converted to whole seconds, so the 30 in the check below means 30 seconds between
            // accepted shakes.
            stamp = stamp / 1000;
            String X = "重力感应  X:" + String.valueOf(x);
            String Y = "  Y:" + String.valueOf(y);
            String Z = "  Z:" + String.valueOf(z);
            int sec = calendar.get(Calendar.SECOND);

            // 一般在这三个方向幅度达到一定值则对其进行记录・・・
            if (maxAxisDelta(Math.abs(lastAccelX - x), Math.abs(lastAccelY - y), Math.abs(lastAccelZ - z)) > 2) {
                if (stamp - lastShakeTime > 30) {
                    lastShakeTime = stamp;
                }
            }
            // Stored after the check, so every event is compared with the one right before it, not
            // with the last accepted shake.
            lastAccelX = x;
            lastAccelY = y;
            lastAccelZ = z;

        }
        if (event.sensor.getType() == Sensor.TYPE_GYROSCOPE) {

            int x = (int) event.values[0];
            int y = (int) event.values[1];
            int z = (int) event.values[2];

            calendar = Calendar.getInstance();
            String X = "陀螺仪  X:" + String.valueOf(x);
            String Y = "  Y:" + String.valueOf(y);
            String Z = "  Z:" + String.valueOf(z);

        }

    }


    /**
     * Returns the largest of the three axis changes; onSensorChanged compares it with its shake
     * threshold.
     */
    public int maxAxisDelta(int xDelta, int yDelta, int zDelta) {
        return Math.max(xDelta, Math.max(yDelta, zDelta));

    }

    /**
     * Asynchronous GET whose request id is the hash code of the URL; onSuccess and onFailure
     * compare against the same hash to recognise this request's answer.
     */
    public void loadGamePane() {
        RequestHelper.getWithCallback(M9iApp.getInstance().getLiteHttp(),
                AppConfig.gamePaneUrl, AppConfig.gamePaneUrl.hashCode(), this);
    }

    /**
     * Builds every view from the fields filled by onSuccess, which must run first. FrameLayout
     * draws later children on top, so the background goes to the bottom, followed by sensor tips,
     * buttons, wheels, slide areas and drag keys, the last of which end up on top.
     */
    public void buildPaneViews() {
        backgroundView = new ImageView(mContext);
        FrameLayout.LayoutParams bglp = new FrameLayout.LayoutParams(screenWidth, screenHeight);
        backgroundView.setScaleType(ScaleType.FIT_XY);
        gamePaneLayout.addView(backgroundView, bglp);

        // Sensor tips and listeners are set up only when a config's "startUp" is 1.
        if (accelerometerStartUp == 1 || gyroscopeStartUp == 1) {
            sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
            if (null == sensorManager) {
                ToastHelper.showShortToast(mContext, "设备不支持传感器");
            } else {
                if (accelerometerStartUp == 1) {
                    // 重力加速度配置
                    int precision = 1;
                    try {
                        JSONObject tipObj = accelerometerConfig.getJSONObject("baseInfo");
                        JSONObject functionObj = accelerometerConfig.getJSONObject("function");
                        precision = functionObj.getInt("precision");
                        String tipText = tipObj.getString("tipText");
                        String tipImage = tipObj.getString("tipImage");
                        // The tip text view is built only for a non-empty text. Its width, height
                        // and font size go through dpToPx, while its four margins are applied as
                        // given.
                        if (!tipText.equals("")) {
                            String textGravity = tipObj.getString("textGravity");
                            int textTopMargin = tipObj.getInt("textTopMargin");
                            int textLeftMargin = tipObj.getInt("textLeftMargin");
                            int textBottomMargin = tipObj.getInt("textBottomMargin");
                            int textRightMargin = tipObj.getInt("textRightMargin");
                            int textWidth = tipObj.getInt("textWidth");
                            int textHeight = tipObj.getInt("textHeight");
                            int textFontSize = tipObj.getInt("textFontSize");
                            String textColor = tipObj.getString("textColor");
                            int real_textFontSize = dpToPx(mContext, textFontSize);
                            int real_textWidth = dpToPx(mContext, textWidth);
                            int real_textHeight = dpToPx(mContext, textHeight);
                            // Gravity is one or two decimal integers joined by "|" and OR'd
                            // together; with android.view.Gravity values, "3|48" gives 3 | 48 =
                            // 51, left and top. A part that is not a number throws
                            // NumberFormatException, which the JSONException catch does not
                            // handle.
                            String[] g = textGravity.split("\\|");
                            TextView tipTextView = new TextView(mContext);
                            tipTextView.setText(tipText);
                            tipTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, real_textFontSize);
                            tipTextView.setTextColor(Color.parseColor(textColor));
                            FrameLayout.LayoutParams flp1 = new FrameLayout.LayoutParams(real_textWidth, real_textHeight);
                            if (g.length > 1) {
                                int gr1 = Integer.valueOf(g[0]);
                                int gr2 = Integer.valueOf(g[1]);
                                flp1.gravity = gr1 | gr2;
                            } else {
                                flp1.gravity = Integer.valueOf(g[0]);
                            }
                            // Only non-zero margins are set; new FrameLayout.LayoutParams already
                            // have zero margins, so the result is the same either way.
                            if (textTopMargin != 0)
                                flp1.topMargin = textTopMargin;
                            if (textLeftMargin != 0)
                                flp1.leftMargin = textLeftMargin;
                            if (textBottomMargin != 0)
                                flp1.bottomMargin = textBottomMargin;
                            if (textRightMargin != 0)
                                flp1.rightMargin = textRightMargin;
                            gamePaneLayout.addView(tipTextView, flp1);
                        }

                        if (!tipImage.equals("")) {
                            String imageGravity = tipObj.getString("imageGravity");
                            int imageTopMargin = tipObj.getInt("imageTopMargin");
                            int imageLeftMargin = tipObj.getInt("imageLeftMargin");
                            int imageBottomMargin = tipObj.getInt("imageBottomMargin");
                            int imageRightMargin = tipObj.getInt("imageRightMargin");
                            int imageWidth = tipObj.getInt("imageWidth");
                            int imageHeight = tipObj.getInt("imageHeight");
                            int real_imageWidth = dpToPx(mContext, imageWidth);
                            int real_imageHeight = dpToPx(mContext, imageHeight);
                            int real_imageTopMargin = dpToPx(mContext, imageTopMargin);
                            int real_imageLeftMargin = dpToPx(mContext, imageLeftMargin);
                            int real_imageBottomMargin = dpToPx(mContext, imageBottomMargin);
                            int real_imageRightMargin = dpToPx(mContext, imageRightMargin);
                            String[] g = imageGravity.split("\\|");
                            final ImageView tipImageView = new ImageView(mContext);
                            // The image loads asynchronously; the empty view is added right away
                            // and gets its bitmap on completion, so a failed load leaves an empty
                            // box of the configured size.
                            ImageLoader.getInstance().loadImage(tipImage, new ImageLoadingListener() {

                                @Override
                                public void onLoadingStarted(String arg0, View arg1) {

                                }

                                @Override
                                public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {

                                }

                                @Override
                                public void onLoadingComplete(String arg0, View arg1, Bitmap arg2) {
                                    tipImageView.setImageBitmap(arg2);
                                }

                                @Override
                                public void onLoadingCancelled(String arg0, View arg1) {

                                }

                            });
                            FrameLayout.LayoutParams flp1 = new FrameLayout.LayoutParams(real_imageWidth, real_imageHeight);
                            if (g.length > 1) {
                                int gr1 = Integer.valueOf(g[0]);
                                int gr2 = Integer.valueOf(g[1]);
                                flp1.gravity = gr1 | gr2;
                            } else {
                                flp1.gravity = Integer.valueOf(g[0]);
                            }
                            // Image margins, unlike the text margins above, are converted from dp
                            // to pixels before being applied.
                            if (real_imageTopMargin != 0)
                                flp1.topMargin = real_imageTopMargin;
                            if (real_imageLeftMargin != 0)
                                flp1.leftMargin = real_imageLeftMargin;
                            if (real_imageBottomMargin != 0)
                                flp1.bottomMargin = real_imageBottomMargin;
                            if (real_imageRightMargin != 0)
                                flp1.rightMargin = real_imageRightMargin;
                            gamePaneLayout.addView(tipImageView, flp1);
                        }
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                    // The lookup runs after the tips are added, so the tips stay on screen even
                    // when the device has no accelerometer; startUp is then reset to 0 and a toast
                    // is shown.
                    sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
                    if (null == sensor) {
                        accelerometerStartUp = 0;
                        ToastHelper.showShortToast(mContext, "设备不支持重力感应");
                    } else {
                        // Maps "precision" to a delivery rate: 0 fastest, 1 game, 2 UI, and 3 or
                        // any other value normal.
                        switch (precision) {
                            case 0:
                                sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_FASTEST);
                                break;
                            case 1:
                                sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME);
                                break;
                            case 2:
                                sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_UI);
                                break;
                            case 3:
                                sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_NORMAL);
                                break;
                            default:
                                sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_NORMAL);
                                break;
                        }
                    }
                }
                // Same steps as the accelerometer block, with the gyroscope config and sensor.
                if (gyroscopeStartUp == 1) {
                    // 陀螺仪配置
                    int precision = 1;
                    try {
                        JSONObject tipObj = gyroscopeConfig.getJSONObject("baseInfo");
                        JSONObject functionObj = gyroscopeConfig.getJSONObject("function");
                        precision = functionObj.getInt("precision");
                        String tipText = tipObj.getString("tipText");
                        String tipImage = tipObj.getString("tipImage");
                        if (!tipText.equals("")) {
                            String textGravity = tipObj.getString("textGravity");
                            int textTopMargin = tipObj.getInt("textTopMargin");
                            int textLeftMargin = tipObj.getInt("textLeftMargin");
                            int textBottomMargin = tipObj.getInt("textBottomMargin");
                            int textRightMargin = tipObj.getInt("textRightMargin");
                            int textWidth = tipObj.getInt("textWidth");
                            int textHeight = tipObj.getInt("textHeight");
                            int textFontSize = tipObj.getInt("textFontSize");
                            String textColor = tipObj.getString("textColor");
                            int real_textFontSize = dpToPx(mContext, textFontSize);
                            int real_textWidth = dpToPx(mContext, textWidth);
                            int real_textHeight = dpToPx(mContext, textHeight);
                            String[] g = textGravity.split("\\|");
                            TextView tipTextView = new TextView(mContext);
                            tipTextView.setText(tipText);
                            // Unlike the accelerometer tip, the gyroscope tip centres its text
                            // inside its box.
                            tipTextView.setGravity(Gravity.CENTER);
                            tipTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, real_textFontSize);
                            tipTextView.setTextColor(Color.parseColor(textColor));
                            FrameLayout.LayoutParams flp1 = new FrameLayout.LayoutParams(real_textWidth, real_textHeight);
                            if (g.length > 1) {
                                int gr1 = Integer.valueOf(g[0]);
                                int gr2 = Integer.valueOf(g[1]);
                                flp1.gravity = gr1 | gr2;
                            } else {
                                flp1.gravity = Integer.valueOf(g[0]);
                            }
                            if (textTopMargin != 0)
                                flp1.topMargin = textTopMargin;
                            if (textLeftMargin != 0)
                                flp1.leftMargin = textLeftMargin;
                            if (textBottomMargin != 0)
                                flp1.bottomMargin = textBottomMargin;
                            if (textRightMargin != 0)
                                flp1.rightMargin = textRightMargin;
                            gamePaneLayout.addView(tipTextView, flp1);
                        }

                        if (!tipImage.equals("")) {
                            String imageGravity = tipObj.getString("imageGravity");
                            int imageTopMargin = tipObj.getInt("imageTopMargin");
                            int imageLeftMargin = tipObj.getInt("imageLeftMargin");
                            int imageBottomMargin = tipObj.getInt("imageBottomMargin");
                            int imageRightMargin = tipObj.getInt("imageRightMargin");
                            int imageWidth = tipObj.getInt("imageWidth");
                            int imageHeight = tipObj.getInt("imageHeight");
                            int real_imageWidth = dpToPx(mContext, imageWidth);
                            int real_imageHeight = dpToPx(mContext, imageHeight);
                            int real_imageTopMargin = dpToPx(mContext, imageTopMargin);
                            int real_imageLeftMargin = dpToPx(mContext, imageLeftMargin);
                            int real_imageBottomMargin = dpToPx(mContext, imageBottomMargin);
                            int real_imageRightMargin = dpToPx(mContext, imageRightMargin);
                            String[] g = imageGravity.split("\\|");
                            final ImageView tipImageView = new ImageView(mContext);
                            ImageLoader.getInstance().loadImage(tipImage, new ImageLoadingListener() {

                                @Override
                                public void onLoadingStarted(String arg0, View arg1) {

                                }

                                @Override
                                public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {

                                }

                                @Override
                                public void onLoadingComplete(String arg0, View arg1, Bitmap arg2) {
                                    tipImageView.setImageBitmap(arg2);
                                }

                                @Override
                                public void onLoadingCancelled(String arg0, View arg1) {

                                }

                            });
                            FrameLayout.LayoutParams flp1 = new FrameLayout.LayoutParams(real_imageWidth, real_imageHeight);
                            if (g.length > 1) {
                                int gr1 = Integer.valueOf(g[0]);
                                int gr2 = Integer.valueOf(g[1]);
                                flp1.gravity = gr1 | gr2;
                            } else {
                                flp1.gravity = Integer.valueOf(g[0]);
                            }
                            if (real_imageTopMargin != 0)
                                flp1.topMargin = real_imageTopMargin;
                            if (real_imageLeftMargin != 0)
                                flp1.leftMargin = real_imageLeftMargin;
                            if (real_imageBottomMargin != 0)
                                flp1.bottomMargin = real_imageBottomMargin;
                            if (real_imageRightMargin != 0)
                                flp1.rightMargin = real_imageRightMargin;
                            gamePaneLayout.addView(tipImageView, flp1);
                        }
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                    // Overwrites the shared sensor field; the listener registered above for the
                    // accelerometer stays registered.
                    sensor = sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE);
                    if (null == sensor) {
                        gyroscopeStartUp = 0;
                        ToastHelper.showShortToast(mContext, "设备不支持陀螺仪");
                    } else {
                        switch (precision) {
                            case 0:
                                sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_FASTEST);
                                break;
                            case 1:
                                sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME);
                                break;
                            case 2:
                                sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_UI);
                                break;
                            case 3:
                                sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_NORMAL);
                                break;
                            default:
                                sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_NORMAL);
                                break;
                        }
                    }
                }
            }
        }
        // 绘制按键区域
        if (buttonTotal == buttonArray.length()) {
            for (int i = 0; i < buttonTotal; i++) {
                try {
                    JSONObject tempObj = buttonArray.getJSONObject(i);
                    JSONObject objInfo = tempObj.getJSONObject("baseInfo");
                    // Gson maps baseInfo onto the model, and the size and margin fields are then
                    // converted from dp to pixels in place before the layout params are built.
                    paneModel = gson.fromJson(objInfo.toString(), GamePaneModel.class);
                    paneModel.customViewWidth = dpToPx(mContext, paneModel.customViewWidth);
                    paneModel.customViewHeight = dpToPx(mContext, paneModel.customViewHeight);
                    paneModel.customViewTopMargin = dpToPx(mContext, paneModel.customViewTopMargin);
                    paneModel.customViewLeftMargin = dpToPx(mContext, paneModel.customViewLeftMargin);
                    paneModel.customViewBottomMargin = dpToPx(mContext, paneModel.customViewBottomMargin);
                    paneModel.customViewRightMargin = dpToPx(mContext, paneModel.customViewRightMargin);
                    String[] g = paneModel.customViewGravity.split("\\|");
                    FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(paneModel.customViewWidth, paneModel.customViewHeight);
                    if (g.length > 1) {
                        int gr1 = Integer.valueOf(g[0]);
                        int gr2 = Integer.valueOf(g[1]);
                        flp.gravity = gr1 | gr2;
                    } else {
                        flp.gravity = Integer.valueOf(g[0]);
                    }
                    if (paneModel.customViewTopMargin != 0)
                        flp.topMargin = paneModel.customViewTopMargin;
                    if (paneModel.customViewLeftMargin != 0)
                        flp.leftMargin = paneModel.customViewLeftMargin;
                    if (paneModel.customViewBottomMargin != 0)
                        flp.bottomMargin = paneModel.customViewBottomMargin;
                    if (paneModel.customViewRightMargin != 0)
                        flp.rightMargin = paneModel.customViewRightMargin;
                    // The view gets the whole entry, not only baseInfo, so whatever else the entry
                    // holds is read inside ShortcutButtonView.
                    ShortcutButtonView buttonView = new ShortcutButtonView(mContext, tempObj);
                    gamePaneLayout.addView(buttonView, flp);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        // 绘制摇杆区域
        if (wheelTotal == wheelArray.length()) {
            for (int i = 0; i < wheelTotal; i++) {
                try {
                    JSONObject tempObj = wheelArray.getJSONObject(i);
                    JSONObject objInfo = tempObj.getJSONObject("baseInfo");
                    paneModel = gson.fromJson(objInfo.toString(), GamePaneModel.class);
                    paneModel.customViewWidth = dpToPx(mContext, paneModel.customViewWidth);
                    paneModel.customViewHeight = dpToPx(mContext, paneModel.customViewHeight);
                    paneModel.customViewTopMargin = dpToPx(mContext, paneModel.customViewTopMargin);
                    paneModel.customViewLeftMargin = dpToPx(mContext, paneModel.customViewLeftMargin);
                    paneModel.customViewBottomMargin = dpToPx(mContext, paneModel.customViewBottomMargin);
                    paneModel.customViewRightMargin = dpToPx(mContext, paneModel.customViewRightMargin);
                    String[] g = paneModel.customViewGravity.split("\\|");
                    FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(paneModel.customViewWidth, paneModel.customViewHeight);
                    if (g.length > 1) {
                        int gr1 = Integer.valueOf(g[0]);
                        int gr2 = Integer.valueOf(g[1]);
                        flp.gravity = gr1 | gr2;
                    } else {
                        flp.gravity = Integer.valueOf(g[0]);
                    }
                    if (paneModel.customViewTopMargin != 0)
                        flp.topMargin = paneModel.customViewTopMargin;
                    if (paneModel.customViewLeftMargin != 0)
                        flp.leftMargin = paneModel.customViewLeftMargin;
                    if (paneModel.customViewBottomMargin != 0)
                        flp.bottomMargin = paneModel.customViewBottomMargin;
                    if (paneModel.customViewRightMargin != 0)
                        flp.rightMargin = paneModel.customViewRightMargin;
                    // Read after the layout is built; a missing "wheelModel" or
                    // "directionPrecision" throws and skips only this wheel.
                    int wheelModel = objInfo.getInt("wheelModel");
                    int directionPrecision = objInfo.getInt("directionPrecision");
                    // Model 1 gives a WheelPaneView; model 2 gives a four- or eight-way pad when
                    // directionPrecision is 4 or 8. Any other combination adds nothing for this
                    // entry.
                    if (wheelModel == 1) {
                        WheelPaneView wheelView = new WheelPaneView(mContext, tempObj);
                        gamePaneLayout.addView(wheelView, flp);
                    }
                    if (wheelModel == 2) {
                        if (directionPrecision == 4) {
                            FourWayPaneView fwpv = new FourWayPaneView(mContext, tempObj);
                            gamePaneLayout.addView(fwpv, flp);
                        }
                        if (directionPrecision == 8) {
                            EightWayPaneView ewpv = new EightWayPaneView(mContext, tempObj);
                            gamePaneLayout.addView(ewpv, flp);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        // 绘制滚屏区域
        if (slideTotal == slideArray.length()) {
            for (int i = 0; i < slideTotal; i++) {
                try {
                    JSONObject tempObj = slideArray.getJSONObject(i);
                    JSONObject objInfo = tempObj.getJSONObject("baseInfo");
                    paneModel = gson.fromJson(objInfo.toString(), GamePaneModel.class);
                    paneModel.customViewWidth = dpToPx(mContext, paneModel.customViewWidth);
                    paneModel.customViewHeight = dpToPx(mContext, paneModel.customViewHeight);
                    paneModel.customViewTopMargin = dpToPx(mContext, paneModel.customViewTopMargin);
                    paneModel.customViewLeftMargin = dpToPx(mContext, paneModel.customViewLeftMargin);
                    paneModel.customViewBottomMargin = dpToPx(mContext, paneModel.customViewBottomMargin);
                    paneModel.customViewRightMargin = dpToPx(mContext, paneModel.customViewRightMargin);
                    String[] g = paneModel.customViewGravity.split("\\|");
                    // dpToPx maps 0 to 0, so a width or height of 0 in the JSON makes the slide
                    // area as wide or tall as the screen.
                    if (paneModel.customViewWidth == 0)
                        paneModel.customViewWidth = screenWidth;
                    if (paneModel.customViewHeight == 0)
                        paneModel.customViewHeight = screenHeight;
                    FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(paneModel.customViewWidth, paneModel.customViewHeight);
                    if (g.length > 1) {
                        int gr1 = Integer.valueOf(g[0]);
                        int gr2 = Integer.valueOf(g[1]);
                        flp.gravity = gr1 | gr2;
                    } else {
                        flp.gravity = Integer.valueOf(g[0]);
                    }
                    if (paneModel.customViewTopMargin != 0)
                        flp.topMargin = paneModel.customViewTopMargin;
                    if (paneModel.customViewLeftMargin != 0)
                        flp.leftMargin = paneModel.customViewLeftMargin;
                    if (paneModel.customViewBottomMargin != 0)
                        flp.bottomMargin = paneModel.customViewBottomMargin;
                    if (paneModel.customViewRightMargin != 0)
                        flp.rightMargin = paneModel.customViewRightMargin;
                    SlidePaneView slideView = new SlidePaneView(mContext, tempObj);
                    gamePaneLayout.addView(slideView, flp);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        // 绘制拖动按键区域
        if (dragTotal == dragArray.length()) {
            for (int i = 0; i < dragTotal; i++) {
                try {
                    JSONObject tempObj = dragArray.getJSONObject(i);
                    JSONObject objInfo = tempObj.getJSONObject("baseInfo");
                    paneModel = gson.fromJson(objInfo.toString(), GamePaneModel.class);
                    paneModel.customViewWidth = dpToPx(mContext, paneModel.customViewWidth);
                    paneModel.customViewHeight = dpToPx(mContext, paneModel.customViewHeight);
                    paneModel.customViewTopMargin = dpToPx(mContext, paneModel.customViewTopMargin);
                    paneModel.customViewLeftMargin = dpToPx(mContext, paneModel.customViewLeftMargin);
                    paneModel.customViewBottomMargin = dpToPx(mContext, paneModel.customViewBottomMargin);
                    paneModel.customViewRightMargin = dpToPx(mContext, paneModel.customViewRightMargin);
                    String[] g = paneModel.customViewGravity.split("\\|");
                    // As with slide areas, a zero width or height means the full screen size
                    // recorded in initWindow.
                    if (paneModel.customViewWidth == 0)
                        paneModel.customViewWidth = screenWidth;
                    if (paneModel.customViewHeight == 0)
                        paneModel.customViewHeight = screenHeight;
                    FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(paneModel.customViewWidth, paneModel.customViewHeight);
                    if (g.length > 1) {
                        int gr1 = Integer.valueOf(g[0]);
                        int gr2 = Integer.valueOf(g[1]);
                        flp.gravity = gr1 | gr2;
                    } else {
                        flp.gravity = Integer.valueOf(g[0]);
                    }
                    if (paneModel.customViewTopMargin != 0)
                        flp.topMargin = paneModel.customViewTopMargin;
                    if (paneModel.customViewLeftMargin != 0)
                        flp.leftMargin = paneModel.customViewLeftMargin;
                    if (paneModel.customViewBottomMargin != 0)
                        flp.bottomMargin = paneModel.customViewBottomMargin;
                    if (paneModel.customViewRightMargin != 0)
                        flp.rightMargin = paneModel.customViewRightMargin;
                    // Like the other controls, the drag key gets the whole JSON entry; the drag
                    // areas scale their points to the remote screen size that connectGame records.
                    DragKeyView dragView = new DragKeyView(mContext, tempObj);
                    gamePaneLayout.addView(dragView, flp);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onSuccess(int requestId, String content) {
        int id = AppConfig.gamePaneUrl.hashCode();
        try {
            if (requestId == id) {
                JSONObject jsonObj = new JSONObject(content);
                JSONObject dto = jsonObj.getJSONObject("dto");
                // "dto.info" holds the configuration as a JSON string, so it is parsed a second
                // time to reach baseInfo, startInfo and paneConfig.
                String info = dto.getString("info");
                JSONObject sub = new JSONObject(info);
                JSONObject baseInfo = sub.getJSONObject("baseInfo");
                JSONObject startInfo = sub.getJSONObject("startInfo");
                JSONObject paneConfig = sub.getJSONObject("paneConfig");

                // All count, array and sensor fields are set here, before buildPaneViews reads
                // them further down.
                JSONObject buttonConfig = paneConfig.getJSONObject("btnConfig");
                buttonTotal = buttonConfig.getInt("btnTotal");
                buttonArray = buttonConfig.getJSONArray("btnArr");

                JSONObject slideConfig = paneConfig.getJSONObject("slideConfig");
                slideTotal = slideConfig.getInt("slideTotal");
                slideArray = slideConfig.getJSONArray("slideArr");

                JSONObject dragConfig = paneConfig.getJSONObject("dragConfig");
                dragTotal = dragConfig.getInt("dragTotal");
                dragArray = dragConfig.getJSONArray("dragArr");

                accelerometerConfig = paneConfig.getJSONObject("accelerometerConfig");
                accelerometerStartUp = accelerometerConfig.getInt("startUp");

                gyroscopeConfig = paneConfig.getJSONObject("gyroscopeConfig");
                gyroscopeStartUp = gyroscopeConfig.getInt("startUp");

                JSONObject wheelConfig = paneConfig.getJSONObject("wheelConfig");
                wheelTotal = wheelConfig.getInt("wheelTotal");
                wheelArray = wheelConfig.getJSONArray("wheelArr");

                startSoundUrl = startInfo.getString("startSound");

                // The download runs on its own thread because it does network and file work; an
                // empty URL skips sound entirely.
                if (!startSoundUrl.equals("")&&!startSoundLoaded) {
                    startSoundLoaded = true;
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            downloadAndPlaySound(startSoundUrl);
                        }
                    }).start();
                }

                backgroundUrl = baseInfo.getString("gamePaneBg");
                startText = startInfo.getString("startText");
                startShock = startInfo.getInt("startShock");
                startImageUrl = startInfo.getString("startImage");
                // A "startShock" of 1 vibrates for 70 ms once per instance, and only when the
                // user's vibration setting, read in onStart, is on.
                if (startShock == 1 && !startShockPlayed) {
                    startShockPlayed = true;
                    if (shockEnabled) {
                        VibratorManager.getInstace(AppConfig.mContext).vibrate(70L);
                    }
                }
                // 游戏方向,1表示竖屏,其余为横屏
                orientation = baseInfo.getInt("orientation");
                if(orientation==1){
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);//竖屏
                }else{
                    // The flag is raised before the request. If the request recreates the
                    // activity, onDestroy sees it and keeps the connection and pane URL for the
                    // new instance; otherwise ResourceLoadThread clears it.
                    AppConfig.orientationChanging=true;
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);//横屏
                }

                // The views first: the loading thread sets the background view's image.
                buildPaneViews();
                new ResourceLoadThread(backgroundUrl, startImageUrl).start();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onFailure(int requestId, c_2 error, int errorCode) {
        int id = AppConfig.gamePaneUrl.hashCode();
        if (requestId == id) {

        }
    }

    /**
     * Caches the sound under the app cache directory by fileNameFromUrl, downloading it only when
     * that file is missing and deleting any partial file when the download throws. It then always
     * loads the path into soundPool and plays it once the load completes, at full volume, priority
     * 1, no loop and normal rate. Called from a worker thread.
     */
    public String downloadAndPlaySound(String urlString) {
        File resultFile = new File(mContext.getCacheDir(), fileNameFromUrl(urlString));
        if (!resultFile.exists()) {
            try {
                URL url = new URL(urlString);
                HttpURLConnection con = (HttpURLConnection) url.openConnection();
                con.setConnectTimeout(6000);
                con.setDoInput(true);
                con.setUseCaches(true);
                con.connect();
                if (con.getResponseCode() == 200) {
                    DownloadUtils.saveStream(con.getInputStream(), resultFile);
                }
            } catch (Exception e) {
                resultFile.delete();
                e.printStackTrace();
            }
        }
        // soundId is a field so the listener can play it; the listener is registered after load is
        // called.
        soundId = soundPool.load(resultFile.getAbsolutePath(), 1);
        soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                soundPool.play(soundId, 1, 1, 1, 0, 1);
            }
        });
        return resultFile.getAbsolutePath();
    }

    /**
     * Cache-first bitmap loader: it decodes the cached file when present, and otherwise downloads
     * and decodes it. It returns null on a non-200 answer or an exception, and deletes the partial
     * file in that case. Called from ResourceLoadThread, off the main thread.
     */
    public Bitmap loadBitmap(String urlString) {
        Bitmap bitmap = null;
        File resultFile = new File(mContext.getCacheDir(), fileNameFromUrl(urlString));
        if (resultFile.exists()) {
            bitmap = BitmapFactory.decodeFile(resultFile.getAbsolutePath());
        } else {
            try {
                URL url = new URL(urlString);
                HttpURLConnection con = (HttpURLConnection) url.openConnection();
                con.setConnectTimeout(6000);
                con.setDoInput(true);
                con.setUseCaches(true);
                con.connect();
                if (con.getResponseCode() == 200) {
                    DownloadUtils.saveStream(con.getInputStream(), resultFile);
                    bitmap = BitmapFactory.decodeFile(resultFile.getAbsolutePath());
                } else {
                    bitmap = null;
                }
            } catch (Exception e) {
                resultFile.delete();
                e.printStackTrace();
            }
        }
        return bitmap;
    }

    /**
     * Builds the cache name from the URL's hash code in hex plus its last path segment, for
     * example "<hex hash>_bg.png" for ".../img/bg.png"; the hash prefix keeps files with the same
     * name but different paths apart. A URL ending in "/" gives only the hash and "_".
     */
    public String fileNameFromUrl(String urlString) {
        return Integer.toHexString(urlString.hashCode()) + "_" + urlString.substring(urlString.lastIndexOf("/") + 1);
    }

    /**
     * Reads the file in one call sized by available() and encodes it with Base64.DEFAULT, which
     * wraps lines. Any exception is caught and printed, so a failure returns "" rather than
     * throwing.
     */
    public String readFileAsBase64(String path) throws IOException {
        String result = "";
        try {
            FileInputStream inputStream = new FileInputStream(path);
            byte[] bytes = new byte[inputStream.available()];
            inputStream.read(bytes);
            result = new String(Base64.encode(bytes, Base64.DEFAULT));
            inputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    protected void onDestroy() {
        // Mirrors the registration condition in buildPaneViews; a startUp reset to 0 for a missing
        // sensor skips this call.
        if (accelerometerStartUp == 1 || gyroscopeStartUp == 1) {
            sensorManager.unregisterListener(this);
        }
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
        // On a real exit, the game connection is dropped and the current pane and game are
        // cleared. On an orientation recreate, everything is kept and the flag is cleared, so the
        // next destroy disconnects.
        if(!AppConfig.orientationChanging){
            if (AppConfig.gameConnection != null) {
                AppConfig.gameConnection.disconnect();
            }
            AppConfig.gamePaneUrl = "";
            AppConfig.currentGame = "";
            AppConfig.connected = false;
        }else{
            AppConfig.orientationChanging=false;
        }
        // Frees the pool created in onCreate; the start sound cannot play after this.
        soundPool.release();
        super.onDestroy();
    }


    @Override
    protected void onStart() {
        // Registers this instance as the app's current activity and re-reads the vibration setting
        // on every start, so a change made elsewhere is picked up on return.
        M9iApp.getInstance().setCurrentActivity(this);
        shockEnabled = SettingPrefs.isVibrator();
        super.onStart();
    }


    /**
     * Receives the actions registered in onCreate on the main thread. Each branch runs
     * independently and acts on this activity's views, fields and the shared connection.
     */
    private class ControlReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (ACTION_BACK.equals(action)) {
                // Sends key code 5 twice through TcpManager, not through the game connection, and
                // then closes the screen.
                TcpManager.getInstance().sendKey(5);
                TcpManager.getInstance().sendKey(5);
                finish();
            }
            if (ACTION_PANE_CHANGE.equals(action)) {
                // Removes every child, the background included, and fetches the pane again;
                // onSuccess then rebuilds all views and starts a new image load.
                gamePaneLayout.removeAllViews();
                loadGamePane();
            }
            if (ACTION_WRITE.equals(action)) {
                // Shows a dialog prefilled with inputText. On confirm, the text's bytes are Base64
                // encoded and sent as command code 25, for example "@<localIp>#25#<base64>,0,0$";
                // the DEFAULT flag adds a line break before ",0,0$".
                final EditText editText = new EditText(mContext);
                editText.setHeight(100);
                editText.setLines(2);
                editText.setGravity(Gravity.TOP|Gravity.LEFT);
                editText.setText(inputText);
                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                builder.setTitle("文字输入").setIcon(android.R.drawable.ic_dialog_info)
                        .setView(editText).setNegativeButton("取消", null);
                builder.setPositiveButton("确认",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                inputText = editText.getText().toString();
                                inputText = new String(Base64.encode(inputText.getBytes(),
                                        Base64.DEFAULT));
                                lastCommand = "@" + DeviceInfo.localIp + "#25#"
                                        + inputText + ",0,0$";
                                // When not connected, the confirmed text is only stored in
                                // inputText and nothing is sent.
                                if (AppConfig.connected) {
                                    AppConfig.gameConnection.send(lastCommand.getBytes());
                                }
                            }
                        });
                builder.show();
                // Focuses the field and toggles the soft keyboard so the user can type right away.
                editText.setFocusable(true);
                editText.requestFocus();
                InputMethodManager imm = (InputMethodManager) editText
                        .getContext().getSystemService(INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            }
            if (ACTION_RECORD.equals(action)) {
                // The sender sets AppConfig.recording before broadcasting: true starts a new
                // recording into recordPath, false stops the active one. If prepare fails, the
                // recorder is released and set to null, so the next stop broadcast does nothing.
                if (AppConfig.recording) {
                    mediaRecorder = new MediaRecorder();
                    mediaRecorder.setAudioSource(MediaRecorder.AudioSource.DEFAULT);
                    mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.DEFAULT);
                    mediaRecorder.setOutputFile(recordPath);
                    mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.DEFAULT);
                    try {
                        mediaRecorder.prepare();
                        mediaRecorder.start();
                    } catch (IOException e) {
                        e.printStackTrace();
                        mediaRecorder.release();
                        mediaRecorder = null;
                    }
                } else if (mediaRecorder != null) {
                    // Stops and releases the recorder first so the file is complete before it is
                    // read.
                    mediaRecorder.stop();
                    mediaRecorder.release();
                    mediaRecorder = null;
                    String audioString = "";
                    // The recording is always stopped, but it is read and sent as command code 23,
                    // "@<localIp>#23#<base64 audio>,0,0$", only while connected; a read failure
                    // sends an empty payload.
                    if (AppConfig.connected) {
                        try {
                            audioString = readFileAsBase64(recordPath);
                        } catch (IOException e) {
                            audioString = "";
                            e.printStackTrace();
                        }
                        lastCommand = "@" + DeviceInfo.localIp + "#23#"
                                + audioString + ",0,0$";
                        AppConfig.gameConnection.send(lastCommand.getBytes());
                    }

                }
            }
        }

    }

    @Override
    protected void onResume() {
        // Starts TalkingData page tracking; onPause ends it under the same page name.
        TCAgent.onPageStart(this, "GameControlActivity");
        super.onResume();
    }

    @Override
    protected void onPause() {
        TCAgent.onPageEnd(this, "GameControlActivity");
        super.onPause();
    }

    /**
     * Downloads the background and start images off the main thread, then switches to the UI
     * thread to show the background and a start toast. The views it touches must already exist, so
     * it is started only after buildPaneViews.
     */
    class ResourceLoadThread extends Thread {
        private String backgroundUrl;
        private String startImageUrl;

        public ResourceLoadThread(String backgroundUrl, String startImageUrl) {
            this.backgroundUrl = backgroundUrl;
            this.startImageUrl = startImageUrl;
        }

        @Override
        public void run() {
            // Either bitmap may be null after a failed download; setImageBitmap(null) leaves the
            // view empty.
            backgroundBitmap = loadBitmap(backgroundUrl);
            startImageBitmap = loadBitmap(startImageUrl);
            ((Activity) backgroundView.getContext()).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    backgroundView.setImageBitmap(backgroundBitmap);//设置背景图片
                    // Cleared once the pane is shown, so that a later onDestroy disconnects even
                    // when the landscape request did not recreate the activity.
                    AppConfig.orientationChanging=false;
                    // The toast shows startText at the top, with the start image inserted before
                    // the text. Its background is made fully transparent and the whole view is set
                    // to alpha 0.2, 20 percent opaque.
                    Toast toast = Toast.makeText(GameControlActivity.this.getApplicationContext(), startText, Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.TOP, 0, 0);
                    ViewGroup view = (ViewGroup) toast.getView();
                    // 透明的白色背景
                    view.setBackgroundColor(0x00FFFFFF);
                    ImageView imageView = new ImageView(GameControlActivity.this.getApplicationContext());
                    imageView.setImageBitmap(startImageBitmap);
                    view.addView(imageView, 0);
                    view.setAlpha((float) 0.2);
                    toast.show();
                }
            });
        }
    }
}
