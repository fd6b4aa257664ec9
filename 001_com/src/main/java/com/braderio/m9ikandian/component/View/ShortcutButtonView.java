/*
 * Builds one on-screen game-pad button from a JSON layout entry and turns its touches into network
 * text commands and local broadcasts. The JSON constructor fills size, angle, sound URL, image
 * URLs and the BtnFunctionModel, then init() builds the child views, the SoundPool and the
 * listeners. Background threads fetch the sound and both images into the cache dir, and the
 * bitmaps are handed back to the UI thread. On press the touch listener starts recording, plays
 * the sound, vibrates and swaps in the pressed image; on release it picks a long-press,
 * single-click or double-click path. State shared across events lives in longPressed,
 * lastClickTime and the global AppConfig flags, which the settings dialog also writes.
 */
package com.braderio.m9ikandian.component.View;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.media.SoundPool;
import android.os.Build;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.braderio.m9ikandian.tools.DownloadUtils;
import com.braderio.m9ikandian.common.base.AppConfig;
import com.braderio.m9ikandian.common.base.M9iApp;
import com.braderio.m9ikandian.entity.BtnFunctionModel;
import com.braderio.m9ikandian.entity.DeviceInfo;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Remote-control button built from a layout description: an ImageView shows the normal or pressed
 * background, and a transparent Button on top takes the touches and turns them into broadcasts and
 * text commands sent through AppConfig.gameConnection while AppConfig.connected is true.
 */
public class ShortcutButtonView extends FrameLayout{
    /**
     * Obtained from VIBRATOR_SERVICE in init and used only on ACTION_DOWN.
     */
    private Vibrator vibrator;//震动
    /**
     * Written by ImageLoadThread, so both stay null until the downloads finish; until then the
     * ImageView shows no image at creation, on press or on release.
     */
    private Bitmap normalBitmap,pressedBitmap;
    private Context mContext;
    public ImageView imageView;
    /**
     * Index 0 holds the normal background URL and index 1 the pressed one; only the JSON
     * constructor allocates this array.
     */
    private String[] bgUrls;
    SharedPreferences prefs;
    /**
     * Rebuilt before every send, so it only ever holds the last command built.
     */
    private String command = "";
    /**
     * Decoded by Gson from the "function" object; each int flag switches an action on when it
     * equals 1. Only the JSON constructor sets it.
     */
    private BtnFunctionModel function;
    public final String LOG_TAG = ShortcutButtonView.class.getSimpleName();
    /**
     * Already converted from dp to pixels by the JSON constructor; both stay 0 if parsing stops
     * early.
     */
    private int viewWidth = 0;
    private int viewHeight = 0;
    /**
     * Degrees passed to ImageView.setRotation; only the image turns, not the touch button.
     */
    private float angle = 0; //角度
    Gson gson = new Gson();

    /**
     * Set by the long-click listener and read and cleared by the release that follows it.
     */
    private  boolean longPressed = false;
    SoundPool soundPool = null;
    String soundUrl =  "";
    /**
     * Set from soundPool.load on the loader thread; ACTION_DOWN plays whatever id it holds at that
     * moment, which is 0 before loading completes.
     */
    int soundId = 0;

    /**
     * 0 means no release has been seen yet; the double-click branch uses this to tell the first
     * release from later ones.
     */
    private  long lastClickTime = 0;//记录上次单击时间
    private long clickTime = 0;//记录本次单击时间
    /**
     * Stamped on every ACTION_UP and used as the time field of grouped commands.
     */
    private  long upTime = 0;//手指抬起的时间


    /**
     * These three constructors leave every parsed field at its default: size 0, angle 0, no sound,
     * no images and function unset.
     */
    public ShortcutButtonView(Context context) {
        super(context);
        init(context,null);
    }

    public ShortcutButtonView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context,attrs);
    }

    public ShortcutButtonView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    /**
     * The fields must be parsed before init() runs, because init() reads viewWidth, viewHeight,
     * angle and soundUrl. If a key is missing, everything after it keeps its default: size 0,
     * angle 0, empty sound, null URLs, no image download and a function with no actions.
     */
    public ShortcutButtonView(Context context,JSONObject roi){
        super(context);
        //解析roi
        bgUrls = new String[2];
        try {
            JSONObject baseInfo = roi.getJSONObject("baseInfo");
            JSONObject functionObj = roi.getJSONObject("function");
            // Sizes arrive in dp; with density 2.0 a width of 48 becomes 96 px through dpToPx.
            viewWidth = baseInfo.getInt("customViewWidth");
            viewHeight = baseInfo.getInt("customViewHeight");
            viewWidth = dpToPx(context,viewWidth);
            viewHeight = dpToPx(context,viewHeight);
            angle = baseInfo.getInt("btnAngle");

            soundUrl = baseInfo.getString("btnSound");
            bgUrls[0] = baseInfo.getString("btnNomalBg");
            bgUrls[1] = baseInfo.getString("btnPressBg");
            // Gson maps the JSON fields by name onto BtnFunctionModel and ignores keys the model
            // has no field for.
            function = gson.fromJson(functionObj.toString(), BtnFunctionModel.class);

        } catch (JSONException e) {
            e.printStackTrace();
            // Keeps function non-null, because every listener reads its flags without checking.
            function = gson.fromJson("{}", BtnFunctionModel.class);
        }

        init(context, null);

        // The images are fetched off the UI thread once init() has set mContext and imageView.
        if (bgUrls[1] != null) new ImageLoadThread(bgUrls).start();
    }

    /**
     * Downloads the normal image and then the pressed one on its own thread, then shows the normal
     * one.
     */
    class ImageLoadThread extends Thread{
        private String[] urls;
        public ImageLoadThread(String[] urls){
            this.urls = urls;
        }

        @Override
        public void run() {
            normalBitmap = loadBitmap(urls[0]);
            pressedBitmap = loadBitmap(urls[1]);
            // The bitmap must be set on the UI thread, so the update is posted through the app's
            // navigator activity.
            M9iApp.getInstance().getNavigator().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    imageView.setImageBitmap(normalBitmap);
                }
            });

        }
    }

    /**
     * Must run after the fields it reads are set. Each call adds two more children to this layout.
     */
    public void init(Context context,  AttributeSet attrs){
        mContext = context;
        // SoundPool.Builder exists only from API 21; older versions use the constructor with the
        // same 5 streams and music stream type.
        if (Build.VERSION.SDK_INT >= 21) {//默认5流
            SoundPool.Builder builder = new SoundPool.Builder();
            builder.setMaxStreams(5);
            AudioAttributes.Builder attrBuilder = new AudioAttributes.Builder();
            attrBuilder.setLegacyStreamType(3);//STREAM_MUSIC
            builder.setAudioAttributes(attrBuilder.build());
            soundPool = builder.build();
        } else {
            soundPool = new SoundPool(5, 3, 5);
        }

        // Loading runs on a separate thread because loadSound may download over the network.
        if(!soundUrl.equals("")){
            new Thread(new Runnable() {
                @Override
                public void run() {
                    loadSound(soundUrl);
                }
            }).start();
        }




        vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        LayoutParams params = new LayoutParams(viewWidth, viewHeight);
        // The image fills the full parsed width and height and only shows state; it receives no
        // touches.
        imageView = new ImageView(context);
        imageView.setImageBitmap(normalBitmap);
        imageView.setRotation(angle);

        // Transparent, centred and added after the image, so it sits on top and receives every
        // touch.
        Button button = new Button(context);
        LayoutParams buttonSize = new LayoutParams(
                viewWidth, viewWidth);
        buttonSize.gravity = Gravity.CENTER;
        button.setBackgroundColor(Color.TRANSPARENT);

        button.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // longPressed tells the next release to skip its single-click action. That
                // release also clears the flag.
                if(function.longPress == 1){
                    longPressed = true;
                    if(function.canGroup == 1){
                        // With canGroup the command carries a time field: key "A" at 1700 ms gives
                        // "@" + localIp + "#A#1700#0,0,0$"; without canGroup the "#1700" part is
                        // dropped. Nothing is sent while AppConfig.connected is false.
                        command = "@" + DeviceInfo.localIp + "#" + function.longPressKey + "#" + System.currentTimeMillis() + "#0,0,0$";
                        if(AppConfig.connected)AppConfig.gameConnection.send(command.getBytes());
                    }else{
                        command = "@" + DeviceInfo.localIp + "#" + function.longPressKey + "#0,0,0$";
                        if(AppConfig.connected)AppConfig.gameConnection.send(command.getBytes());
                    }
                }

                // Returning false leaves the long click unconsumed.
                return false;
            }
        });

        button.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Press handling runs before any release logic, so recording, sound, vibration and
                // the pressed image happen on every touch regardless of click type.
                if (event.getAction() == MotionEvent.ACTION_DOWN){
                    if(function.record == 1){
                        // Recording starts on press; a release that reaches the single-click
                        // actions with record set turns it off again.
                        AppConfig.recording = true;
                        Intent writeIntent = new Intent();
                        writeIntent.setAction("receiver_record");
                        mContext.sendBroadcast(writeIntent);
                    }
                    if(AppConfig.soundEnabled && !soundUrl.equals("")){
                        // Full volume on both channels, priority 1, no loop, normal playback rate.
                        soundPool.play(soundId, 1, 1, 1, 0, 1);
                    }
                    if(AppConfig.shockEnabled && function.canShock == 1){//震动
                        // shockCoefficient is passed as the vibration length in milliseconds.
                        vibrator.vibrate(function.shockCoefficient);
                    }
                    imageView.setImageBitmap(pressedBitmap);
                }else if(event.getAction() == MotionEvent.ACTION_UP){
                    // Taken once per release so grouped single and double commands share this time
                    // value.
                    upTime = System.currentTimeMillis();
                    if (function.doubleClick == 1) {//有双击功能
                        // First release ever seen by this view: the single-click actions fire
                        // right away instead of waiting to see whether a second click follows.
                        if (lastClickTime == 0) {//只点一次
                            lastClickTime = System.currentTimeMillis();
                            if (!longPressed){
                                if (function.singleClick == 1){
                                    if(function.changePane ==1) {
                                        AppConfig.gamePaneUrl = function.paneUrl;
                                        Intent panechangeIntentt = new Intent();
                                        panechangeIntentt.setAction("receiver_panechange");
                                        mContext.sendBroadcast(panechangeIntentt);
                                    }
                                    if(function.write == 1) {
                                        Intent writeIntent = new Intent();
                                        writeIntent.setAction("receiver_write");
                                        mContext.sendBroadcast(writeIntent);
                                    }
                                    if(function.record == 1) {
                                        AppConfig.recording = false;
                                        Intent writeIntent = new Intent();
                                        writeIntent.setAction("receiver_record");
                                        mContext.sendBroadcast(writeIntent);
                                    }
                                    if(function.setting == 1) showSettingsDialog();
                                    if(function.goback == 1){
                                        Intent backIntent = new Intent();
                                        backIntent.setAction("receiver_back");
                                        mContext.sendBroadcast(backIntent);
                                    }
                                    if(function.payMoney ==1) Log.d(LOG_TAG,"支付");
                                    if(function.screenshot ==1) Log.d(LOG_TAG,"截屏");
                                    if(function.canGroup == 1){
                                        command = "@" + DeviceInfo.localIp + "#" + function.singleClickKey + "#" + upTime + "#0,0,0$";
                                        if(AppConfig.connected)AppConfig.gameConnection.send(command.getBytes());
                                    }else{
                                        command = "@" + DeviceInfo.localIp + "#" + function.singleClickKey + "#0,0,0$";
                                        if(AppConfig.connected)AppConfig.gameConnection.send(command.getBytes());
                                    }
                                }
                            }else{
                                // The release after a long press only clears the flag, so the
                                // long-press command is not followed by a single-click one.
                                longPressed = false;
                            }

                        } else {//点第二次
                            clickTime = System.currentTimeMillis();
                            // With dbTime 300, releases at 1000 and 1200 ms give 200 < 300, so the
                            // double-click key is sent instead of the single-click actions.
                            if (clickTime - lastClickTime < function.dbTime) { // if double click
                                if(function.canGroup == 1){
                                    command = "@" + DeviceInfo.localIp + "#" + function.doubleClickKey + "#" + upTime + "#0,0,0$";
                                    if(AppConfig.connected)AppConfig.gameConnection.send(command.getBytes());
                                }else{
                                    command = "@" + DeviceInfo.localIp + "#" + function.doubleClickKey + "#0,0,0$";
                                    if(AppConfig.connected)AppConfig.gameConnection.send(command.getBytes());
                                }
                            }else{
                                // Too slow for a double click, so this release is handled like a
                                // plain single click.
                                if (!longPressed){
                                    if (function.singleClick == 1){
                                        if(function.changePane ==1) {
                                            AppConfig.gamePaneUrl = function.paneUrl;
                                            Intent panechangeIntentt = new Intent();
                                            panechangeIntentt.setAction("receiver_panechange");
                                            mContext.sendBroadcast(panechangeIntentt);
                                        }
                                        if(function.write == 1) {
                                            Intent writeIntent = new Intent();
                                            writeIntent.setAction("receiver_write");
                                            mContext.sendBroadcast(writeIntent);
                                        }
                                        if(function.record == 1) {
                                            AppConfig.recording = false;
                                            Intent writeIntent = new Intent();
                                            writeIntent.setAction("receiver_record");
                                            mContext.sendBroadcast(writeIntent);
                                        }
                                        if(function.setting == 1) showSettingsDialog();
                                        if(function.goback == 1){
                                            Intent backIntent = new Intent();
                                            backIntent.setAction("receiver_back");
                                            mContext.sendBroadcast(backIntent);
                                        }
                                        if(function.payMoney ==1) Log.d(LOG_TAG,"支付");
                                        if(function.screenshot ==1) Log.d(LOG_TAG,"截屏");
                                        if(function.canGroup == 1){
                                            command = "@" + DeviceInfo.localIp + "#" + function.singleClickKey + "#" + upTime + "#0,0,0$";
                                            if(AppConfig.connected)AppConfig.gameConnection.send(command.getBytes());
                                        }else{
                                            command = "@" + DeviceInfo.localIp + "#" + function.singleClickKey + "#0,0,0$";
                                            if(AppConfig.connected)AppConfig.gameConnection.send(command.getBytes());
                                        }
                                    }
                                }else{
                                    longPressed = false;
                                }
                            }
                            // lastClickTime is never set back to 0, so after the first release
                            // every release takes this branch and is compared with the one before
                            // it.
                            lastClickTime = clickTime;
                        }
                    }else{//无双击功能
                        // Reads and clears the flag in one step, so a long press suppresses
                        // exactly one release.
                        boolean wasLongPressed = longPressed;
                        longPressed = false;
                        if (!wasLongPressed && function.singleClick == 1){
                            if(function.changePane ==1) {
                                AppConfig.gamePaneUrl = function.paneUrl;
                                Intent panechangeIntentt = new Intent();
                                panechangeIntentt.setAction("receiver_panechange");
                                mContext.sendBroadcast(panechangeIntentt);
                            }
                            if(function.write == 1) {
                                Intent writeIntent = new Intent();
                                writeIntent.setAction("receiver_write");
                                mContext.sendBroadcast(writeIntent);
                            }
                            if(function.record == 1) {
                                AppConfig.recording = false;
                                Intent writeIntent = new Intent();
                                writeIntent.setAction("receiver_record");
                                mContext.sendBroadcast(writeIntent);
                            }
                            if(function.setting == 1) showSettingsDialog();
                            if(function.goback == 1){
                                Intent backIntent = new Intent();
                                backIntent.setAction("receiver_back");
                                mContext.sendBroadcast(backIntent);
                            }
                            if(function.payMoney ==1) Log.d(LOG_TAG,"支付");
                            if(function.screenshot ==1) Log.d(LOG_TAG,"截屏");
                            if(function.canGroup == 1){
                                command = "@" + DeviceInfo.localIp + "#" + function.singleClickKey + "#" + upTime + "#0,0,0$";
                                if(AppConfig.connected)AppConfig.gameConnection.send(command.getBytes());
                            }else{
                                command = "@" + DeviceInfo.localIp + "#" + function.singleClickKey + "#0,0,0$";
                                if(AppConfig.connected)AppConfig.gameConnection.send(command.getBytes());
                            }
                        }
                    }

                    // Restores the normal image on every release, whichever path ran above.
                    imageView.setImageBitmap(normalBitmap);
                }
                // Returning false keeps the Button's own touch handling, which is what detects the
                // long click.
                return false;
            }
        });


        this.addView(imageView,params);
        this.addView(button, buttonSize);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Frees the pool's native resources when the view leaves the window.
        soundPool.release();
    }

    /**
     * Downloads to the cache dir, named after the URL's hash and last path segment, and reuses any
     * file already there. soundPool.load is called whether or not the download succeeded.
     */
    public String loadSound(String url){
        // The cache file name is derived only from the URL, so the same URL always maps to the
        // same file.
        File soundFile = new File(mContext.getCacheDir(), getFileName(url));
        if(!soundFile.exists()){
            HttpURLConnection conn = null;
            try {
                conn = (HttpURLConnection) new URL(url).openConnection();
                conn.setConnectTimeout(6000);
                conn.setDoInput(true);
                conn.setUseCaches(true);
                conn.connect();
                int responseCode = conn.getResponseCode();
                // Any other status saves nothing, so no file is created and the next call tries
                // the download again.
                if (responseCode == 200) {
                    DownloadUtils.saveStream(conn.getInputStream(), soundFile);
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Deletes any partly written file so a later call does not treat it as a finished
                // cache entry.
                soundFile.delete();
            } finally {
                if (conn != null) conn.disconnect();
            }
        }
        // Runs even if no file exists; the returned id is stored for ACTION_DOWN to play.
        soundId =  soundPool.load(soundFile.getAbsolutePath(), 1);
        return soundFile.getAbsolutePath();
    }

    /**
     * Returns null when the download throws, the status is not 200, or the file cannot be decoded.
     */
    public Bitmap loadBitmap(String url) {
        Bitmap bitmap = null;
        File iconFile = new File(mContext.getCacheDir(), getFileName(url));
        // A cached file is decoded directly with no network access.
        if (iconFile.exists()) {
            bitmap = BitmapFactory.decodeFile(iconFile.getAbsolutePath());
        } else {
            HttpURLConnection conn = null;
            try {
                conn = (HttpURLConnection) new URL(url).openConnection();
                conn.setConnectTimeout(6000);
                conn.setDoInput(true);
                conn.setUseCaches(true);
                conn.connect();
                int responseCode = conn.getResponseCode();
                if (responseCode == 200) {
                    DownloadUtils.saveStream(conn.getInputStream(), iconFile);
                    bitmap = BitmapFactory.decodeFile(iconFile.getAbsolutePath());
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Removes a partial file so the next call downloads again instead of decoding a
                // broken cache entry.
                iconFile.delete();
            } finally {
                if (conn != null) conn.disconnect();
            }
        }
        return bitmap;
    }

    /**
     * Adds 0.5 before truncating to round to the nearest pixel: 33 dp at density 1.5 gives 49.5 +
     * 0.5 = 50.
     */
    public static int dpToPx(Context context, float dp) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }


    /**
     * Returns the URL's hash in hex, '_' and the part after the last '/', e.g. ".../sounds/click.mp3"
     * ends in "_click.mp3". With no '/', lastIndexOf returns -1 and the whole string is used.
     */
    public String getFileName(String pathandname) {
        int start = pathandname.lastIndexOf("/");
        // A negative hash becomes eight hex digits in two's complement, so the prefix never
        // contains a minus sign.
        return Integer.toHexString(pathandname.hashCode()) + "_" + pathandname.substring(start + 1);
    }

    /**
     * Lets the user toggle vibration, sound and keeping the screen on, and applies the choices
     * only when the positive button is pressed.
     */
    private void showSettingsDialog() {
        final String[] settings = {"震动", "声音", "常亮"};
        // Read into the field here so the positive-button listener can write to the same
        // preferences.
        prefs = mContext.getSharedPreferences("GAME_SETTING", mContext.MODE_PRIVATE);
        // The order must match the labels above: vibration, sound, keep screen on.
        final boolean checked[] = {AppConfig.shockEnabled, AppConfig.soundEnabled,
                AppConfig.keepScreenOn};
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle("设置");
        builder.setMultiChoiceItems(settings, checked, new DialogInterface.OnMultiChoiceClickListener() {
            public void onClick(DialogInterface dialogInterface, int i, boolean b) {
                // the dialog keeps the checked array up to date itself
            }
        });
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // The keys "Shock", "Sound" and "Light" hold the three choices in the same order
                // as the checked array.
                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean("Shock", checked[0]);
                editor.putBoolean("Sound", checked[1]);
                editor.putBoolean("Light", checked[2]);
                AppConfig.shockEnabled = checked[0];
                AppConfig.soundEnabled = checked[1];
                AppConfig.keepScreenOn = checked[2];
                // commit writes synchronously, so the values are stored before the window flags
                // change.
                editor.commit();

                // The cast requires this view to have been built with an Activity context.
                if (AppConfig.keepScreenOn) {
                    ((Activity) mContext).getWindow().addFlags(
                            WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                } else {
                    ((Activity) mContext).getWindow()
                            .clearFlags(
                                    WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                }
            }
        });

        // show() creates the dialog window, so getWindow() below is only read after this call.
        AlertDialog dialog = builder.show();

        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        dialogWindow.setGravity(Gravity.CENTER);

        // Sets the dialog window fully opaque before applying the changed attributes.
        lp.alpha = 1.0f;
        dialogWindow.setAttributes(lp);
    }

}
