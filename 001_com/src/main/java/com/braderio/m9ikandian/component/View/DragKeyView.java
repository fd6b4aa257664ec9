/*
 * Builds an on-screen game control from a JSON description: a background image, a movable handle
 * and a transparent button laid over both, all inside one FrameLayout. Touches on the button move
 * the handle and send key commands carrying the touch position scaled to the remote screen. Clicks
 * send single-click or double-click keys. The two images load on a worker thread through a file
 * cache and are then set on the UI thread. A SoundPool for the touch sound exists only while the
 * view is attached to a window.
 */
package com.braderio.m9ikandian.component.View;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.braderio.m9ikandian.tools.DownloadUtils;
import com.braderio.m9ikandian.common.base.AppConfig;
import com.braderio.m9ikandian.entity.DeviceInfo;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every constructor ends in setupViews, so the child views exist before any touch or image
 * callback can reach them.
 */
public class DragKeyView extends FrameLayout {


    public final String LOG_TAG = DragKeyView.class.getSimpleName();


    private Bitmap dragBgBitmap;
    private Bitmap handleBitmap;
    /**
     * Pixel size of the default display, used only as the fallback view size in setupViews.
     */
    public int screenWidth;
    public int screenHeight;
    public ImageView dragBgView;
    public ImageView handleView;
    /**
     * Holds the last command built by sendKey.
     */
    public String command="";
    /**
     * Reset on each touch-down and set on any move, so a gesture that moved suppresses the click
     * keys sent from onClick.
     */
    public boolean dragging=false;
    /**
     * posX and posY end up in remote-screen coordinates before any sendKey call; mid-calculation
     * they briefly hold local pixels.
     */
    public int posX=0;
    public int posY=0;
    public Context mContext;

    private int customViewWidth;
    private int customViewHeight;
    private int dragAngle=0;
    private int handleWidth=0;
    private int handleHeight=0;
    private String handleGravity="";
    private int handleTopMargin=0;
    private int handleLeftMargin=0;
    private int handleBottomMargin=0;
    private int handleRightMargin=0;
    private int handleAngle=0;
    private String dragSound="";
    public int canShock=0;
    /**
     * Passed to Vibrator.vibrate, so it is a duration in milliseconds.
     */
    public int shockCoefficient=80;
    /**
     * 0 means absolute positioning, which also sends dragKey on touch-down; 1 means relative
     * positioning, driven by movement deltas.
     */
    public int dragModel=0;
    private  int zoomFactor =1;
    /**
     * Only changes what the click handler logs.
     */
    private int canGroup=0;
    private int dragKey=0;
    private int singleClick=0;
    private int singleClickKey=10001;
    private int doubleClick=0;
    /**
     * Double-click threshold in milliseconds, compared against the gap between two
     * System.currentTimeMillis readings.
     */
    private int dbTime=50;
    private int doubleClickKey =20001;
    private int longPress=0;
    private int lpTime=50;
    private int longPressKey=30001;



    /**
     * Created in onAttachedToWindow and released in onDetachedFromWindow; soundId is the handle
     * returned by load.
     */
    SoundPool soundPool=null;
    int soundId=0;
    /**
     * Zero means no click has been seen yet.
     */
    private long lastClickTime= 0;
    private long nextClickTime= 0;

    /**
     * downX, downY, lastMoveX and lastMoveY are in local view pixels, not remote coordinates.
     */
    private  int downX=0;
    private  int downY=0;
    private int lastMoveX=0;
    private int lastMoveY=0;
    private Vibrator vibrator;
    /**
     * The last remote position sent in relative mode. It is not reset on touch-down, so a new
     * gesture continues from where the previous one stopped.
     */
    private int offsetX=0;
    private int offsetY=0;


    /**
     * Index 0 is the background image URL and index 1 is the handle image URL.
     */
    private String[] bgUrls;







    /**
     * getInt and getString throw on a missing or mistyped key. The catch then leaves that field
     * and every later field at its initializer value, and construction goes on to setupViews.
     */
    public DragKeyView(Context context, JSONObject keyInfo) {
        super(context);
        bgUrls=new String[2];
        try {
            JSONObject baseInfo =keyInfo.getJSONObject("baseInfo");
            JSONObject function =keyInfo.getJSONObject("function");
            customViewWidth=baseInfo.getInt("customViewWidth");
            customViewHeight=baseInfo.getInt("customViewHeight");

            // Sizes arrive in dp and are converted to pixels here, before setupViews reads them.
            customViewWidth=dpToPx(context,customViewWidth);
            customViewHeight=dpToPx(context,customViewHeight);

            dragAngle=baseInfo.getInt("dragAngle");
            dragSound=baseInfo.getString("dragSound");
            bgUrls[0]=baseInfo.getString("dragNomalBg");
            bgUrls[1]=baseInfo.getString("handleBg");
            handleWidth=baseInfo.getInt("handleWidth");
            handleHeight=baseInfo.getInt("handleHeight");
            handleGravity=baseInfo.getString("handleGravity");
            handleAngle=baseInfo.getInt("handleAngle");

            handleTopMargin=baseInfo.getInt("handleTopMargin");
            handleLeftMargin=baseInfo.getInt("handleLeftMargin");
            handleBottomMargin=baseInfo.getInt("handleBottomMargin");
            handleRightMargin=baseInfo.getInt("handleRightMargin");


            handleWidth=dpToPx(context,handleWidth);
            handleHeight=dpToPx(context,handleHeight);

            handleTopMargin=dpToPx(context,handleTopMargin);
            handleLeftMargin=dpToPx(context,handleLeftMargin);
            handleBottomMargin=dpToPx(context,handleBottomMargin);
            handleRightMargin=dpToPx(context,handleRightMargin);





            dragKey=function.getInt("dragKey");
            canShock=function.getInt("canShock");
            shockCoefficient=function.getInt("shockCoefficient");
            dragModel=function.getInt("dragModel");
            zoomFactor =function.getInt("zoomFactor");
            canGroup=function.getInt("canGroup");

            singleClick=function.getInt("singleClick");
            singleClickKey=function.getInt("singleClickKey");

            doubleClick=function.getInt("doubleClick");
            doubleClickKey=function.getInt("doubleClickKey");
            dbTime=function.getInt("dbTime");

            longPress=function.getInt("longPress");
            lpTime=function.getInt("lpTime");
            longPressKey=function.getInt("longPressKey");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Runs after parsing so the parsed sizes apply. The bitmaps are still null at this point,
        // so the images start out empty.
        setupViews(context,null);

        // Bitmaps are fetched off the main thread because loadBitmap may open a network
        // connection; the views they go into exist by now.
        ImageLoadThread imageLoadThread=new ImageLoadThread(bgUrls);
        imageLoadThread.start();
    }

    /**
     * Loads both images one after the other, then hands them to the UI thread in a single post.
     */
    class ImageLoadThread extends Thread{
        private String[] imageUrls;

        public ImageLoadThread(String[] imageUrls) {
            this.imageUrls = imageUrls;
        }

        @Override
        public void run() {
            dragBgBitmap=loadBitmap(imageUrls[0]);
            handleBitmap=loadBitmap(imageUrls[1]);
            ((Activity) dragBgView.getContext()).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dragBgView.setImageBitmap(dragBgBitmap);
                    handleView.setImageBitmap(handleBitmap);
                }
            });
        }
    }

    /**
     * Without JSON every field keeps its initializer, so the view fills the screen and the handle
     * is 0 by 0 pixels.
     */
    public DragKeyView(Context context) {
        super(context);
        setupViews(context, null);
    }

    public DragKeyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupViews(context, attrs);
    }
    public DragKeyView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupViews(context, attrs);
    }
    private void setupViews(Context context, AttributeSet attrs) {
        Log.e(LOG_TAG,"setupViews");
        this.mContext=context;

        vibrator =(Vibrator)context.getSystemService(Service.VIBRATOR_SERVICE);

        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        screenWidth = wm.getDefaultDisplay().getWidth();
        screenHeight = wm.getDefaultDisplay().getHeight();

        // A zero size, as with the non-JSON constructors, means the view takes the full screen
        // width or height.
        if(customViewWidth==0){
            customViewWidth=screenWidth;
        }
        if(customViewHeight==0){
            customViewHeight=screenHeight;
        }




        LayoutParams lp = new LayoutParams(customViewWidth,customViewHeight);
        dragBgView = new ImageView(context);
        // FIT_XY stretches the bitmap to the view size, ignoring its aspect ratio.
        dragBgView.setScaleType(ImageView.ScaleType.FIT_XY);
        dragBgView.setImageBitmap(dragBgBitmap);
        dragBgView.setRotation(dragAngle);


        handleView =new ImageView(context);
        handleView.setImageBitmap(handleBitmap);
        handleView.setRotation(handleAngle);
        LayoutParams hlp = new LayoutParams(handleWidth, handleHeight);

        // A zero margin is not set, leaving the LayoutParams default in place.
        if(handleTopMargin!=0){hlp.topMargin=handleTopMargin;}
        if(handleLeftMargin!=0){hlp.leftMargin=handleLeftMargin;}
        if(handleBottomMargin!=0){hlp.bottomMargin=handleBottomMargin;}
        if(handleRightMargin!=0){hlp.rightMargin=handleRightMargin;}

        // handleGravity is empty or one or two decimal integers joined by '|'. split takes a regex, so
        // the pipe is escaped. An empty value keeps the default gravity; an empty or non-numeric
        // part of a non-empty value makes Integer.valueOf throw NumberFormatException.
        String[] gr=handleGravity.split("\\|");

        // With two or more parts, only the first two are OR-ed together. For example, "1|16" gives
        // 1|16 = 17.
        if(gr.length>1){
            int g0=Integer.valueOf(gr[0]);
            int g1=Integer.valueOf(gr[1]);
            hlp.gravity=g0|g1;
        }else if(!gr[0].equals("")){

            hlp.gravity=Integer.valueOf(gr[0]);
        }

        // The button is the same size as the view and is added last, so it sits on top and
        // receives every touch and click.
        Button button=new Button(context);
        LayoutParams blp = new LayoutParams(customViewWidth, customViewHeight);
        blp.gravity=Gravity.CENTER;
        button.setBackgroundColor(Color.TRANSPARENT);


        button.setOnClickListener(new OnClickListener() {



            @Override
            public void onClick(View v) {
                //当双击开关开启时

                if(doubleClick==1){

                    //如果是第一次点击，直接保存时间
                    if(lastClickTime==0){
                        lastClickTime= System.currentTimeMillis();
                        //如果单击开关开启，则发送单击事件
                        if(singleClick==1){
                            //如果不属于拖动事件
                            if (!dragging) {
                                if(AppConfig.connected){
                                    sendKey(singleClickKey);
                                    if(canGroup==1){
                                        Log.e(LOG_TAG,"单击:  key="+singleClickKey+"   Time:"+lastClickTime);
                                    }else {
                                        Log.e(LOG_TAG,"单击:  key="+singleClickKey);
                                    }
                                }
                            }
                        }
                    }
                    //第二次点击
                    else{
                        nextClickTime = System.currentTimeMillis();
                        Log.e("command", "clickTime:" +  lastClickTime + "  nextClickTime:" + nextClickTime);
                        //两次点击间隔小于设定的时间间隔时，属于双击
                        if(nextClickTime-lastClickTime<dbTime){
                            //移动不能发送双击事件
                            if (!dragging) {
                                if(AppConfig.connected){
                                    sendKey(doubleClickKey);
                                }
                                Log.e(LOG_TAG,"双击:  key="+doubleClickKey);
                            }
                        }else {
                            //间隔超过设定的时间间隔时，按单击事件发送
                            if(singleClick==1){
                                if (!dragging) {
                                    if(AppConfig.connected){
                                        sendKey(singleClickKey);
                                        if(canGroup==1){
                                            Log.e(LOG_TAG,"单击:  key="+ singleClickKey+"   Time:"+lastClickTime);
                                        }else {
                                            Log.e(LOG_TAG,"单击:  key="+ singleClickKey);
                                        }
                                    }
                                }
                            }
                        }
                        // The next click is compared with this one, so three quick clicks count as
                        // two double clicks.
                        lastClickTime = nextClickTime;
                    }
                }else if(singleClick==1){
                    if (!dragging) {
                        if(AppConfig.connected){
                            sendKey(singleClickKey);
                        }
                    }
                }
            }
        });


        button.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // getAction is compared directly, so only single-pointer down, up and move events
                // match these branches.
                if(event.getAction()==MotionEvent.ACTION_DOWN){
                    dragging=false;
                    if(AppConfig.soundEnabled){
                        if(!dragSound.equals("")) {
                            soundPool.play(soundId, 1, 1, 1, 0, 1);
                        }
                    }
                    if(AppConfig.shockEnabled){
                        if(canShock==1){
                            Log.e(LOG_TAG,"shock");
                            vibrator.vibrate(shockCoefficient);
                        }
                    }
                    // Centers the handle under the finger. Integer division drops half a pixel for
                    // odd handle sizes.
                    handleView.setX(event.getX() - handleWidth / 2);
                    handleView.setY(event.getY() - handleHeight / 2);

                    posX=(int)handleView.getX()+handleWidth / 2;
                    posY=(int)handleView.getY()+handleHeight / 2;
                    downX=posX;
                    downY=posY;
                    lastMoveX=posX;
                    lastMoveY=posY;
                    // Multiplying before dividing keeps precision. For example, x 540 on a
                    // 1080-pixel screen with a 1920-pixel remote width gives 540*1920/1080 = 960.
                    posX=posX*AppConfig.remoteScreenWidth/AppConfig.screenWidth;
                    posY=posY*AppConfig.remoteScreenHeight/AppConfig.screenHeight;
                    // Relative mode sends nothing on touch-down; its first command comes with the
                    // first move.
                    if(dragModel==0){
                        if(AppConfig.connected){
                            sendKey(dragKey);
                        }
                    }



                }else if(event.getAction()==MotionEvent.ACTION_UP){
                    posX=(int)handleView.getX()+handleWidth / 2;
                    posY=(int)handleView.getY()+handleHeight / 2;
                    posX=posX*AppConfig.remoteScreenWidth/AppConfig.screenWidth;
                    posY=posY*AppConfig.remoteScreenHeight/AppConfig.screenHeight;
                }
                else if(event.getAction()==MotionEvent.ACTION_MOVE){
                    // Any move, however small, marks the gesture as a drag and suppresses its
                    // click keys.
                    dragging=true;
                    handleView.setX(event.getX() - handleWidth / 2);
                    handleView.setY(event.getY() - handleHeight / 2);
                    posX=(int)handleView.getX()+handleWidth / 2;
                    posY=(int)handleView.getY()+handleHeight / 2;
                    Log.e(LOG_TAG,"MOVE X:"+posX+"    Y:"+posY);
                    //相对模式：按位移增量累加坐标
                    if(dragModel==1){

                        // The touch-down sets downX and lastMoveX to the same value, and the block
                        // below sets downX back to lastMoveX. So this condition holds on every
                        // move after a touch-down.
                        if(downX==lastMoveX&&lastMoveY==downY){

                           lastMoveX=posX;
                           lastMoveY=posY;

                            // Relative mode multiplies the finger's movement since the last event by
                            // zoomFactor and adds it to the previously sent position. With
                            // offsetX=100, a 10 px move and zoomFactor 2, posX becomes 120 before
                            // clamping.
                            posX = lastMoveX - downX;
                            posY = lastMoveY - downY;

                            posX= posX * zoomFactor + offsetX;
                            posY= posY * zoomFactor + offsetY;

                            //限制在远端屏幕范围内
                            if (posX < 0) {
                                posX = 0;
                            }

                            if (posY < 0) {
                                posY = 0;
                            }

                            if (posX > AppConfig.remoteScreenWidth) {
                                posX = AppConfig.remoteScreenWidth;
                            }

                            if (posY > AppConfig.remoteScreenHeight) {
                                posY = AppConfig.remoteScreenHeight;
                            }

                            // The new finger position becomes the baseline for the next delta.
                            downX=lastMoveX;
                            downY=lastMoveY;

                            // Storing the clamped value means a move past an edge does not build
                            // up hidden distance. Moving back starts from the edge at once.
                            offsetX= posX;
                            offsetY= posY;

                        }
                    }else {
                        // Absolute mode uses the same scaling as touch-down, from local screen
                        // pixels to remote pixels.
                        posX=posX*AppConfig.remoteScreenWidth/AppConfig.screenWidth;
                        posY=posY*AppConfig.remoteScreenHeight/AppConfig.screenHeight;
                    }
                    // Both modes send dragKey on every move event while connected.
                    if(AppConfig.connected){
                        sendKey(dragKey);
                    }
                }
                // Returning false lets the button's own touch handling run too, which is what
                // delivers clicks to onClick.
                return false;
            }
        });


        // Order sets stacking: the background at the bottom, the handle above it and the button on
        // top.
        addView(dragBgView, lp);
        addView(handleView,hlp);
        addView(button,blp);

    }



    /**
     * Sends the key at the current position. Command format is "@ip#key#x,y,0$", sent as bytes of
     * the default charset.
     */
    private void sendKey(int key) {
        // Uses posX and posY as they stand at the time of the call, so callers must scale them
        // first.
        command="@"+DeviceInfo.localIp+"#"+key+"#"+posX+","+posY+",0$";
        Log.e(LOG_TAG, command);
        AppConfig.gameConnection.send(command.getBytes());
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The pool is built only once per attachment and rebuilt after a detach has released it.
        // It allows up to five simultaneous streams.
        if(soundPool==null){
            soundPool =new SoundPool(5, AudioManager.STREAM_MUSIC,5);
            if(!dragSound.equals("")){
                // dragSound is treated as a file path. Loading is asynchronous, so a touch before
                // it finishes may play nothing.
                soundId= soundPool.load(dragSound,1);
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Releasing the pool frees its native sound resources. Nulling the field lets the next
        // attach build a fresh one.
        super.onDetachedFromWindow();
        if(soundPool!=null){
            soundPool.release();
            soundPool=null;
        }
    }

    /**
     * Runs on ImageLoadThread. It returns null when the server does not reply 200, when any
     * exception occurs, or when the file cannot be decoded.
     */
    public Bitmap loadBitmap(String url) {
        Bitmap bitmap=null;
        File dir=mContext.getCacheDir();
        // The cache is keyed by the URL's hash and its last path segment.
        File imageFile =new File(dir, fileNameFromUrl(url));
        if(imageFile.exists()){
            Log.e(LOG_TAG, "在缓存里获取");
            // A cached file is decoded without any network access, so a file that exists but is
            // broken is never fetched again.
            bitmap=BitmapFactory.decodeFile(imageFile.getAbsolutePath());
        }else {
            Log.e(LOG_TAG,"从网络获取");
            try {
            URL imageUrl = new URL(url);
            Log.e(LOG_TAG,url);
                HttpURLConnection conn=(HttpURLConnection)imageUrl.openConnection();
                try {
                // Only the connect timeout is set; reading the body has no limit here.
                conn.setConnectTimeout(6000);//设置超时
                conn.setDoInput(true);
                conn.setUseCaches(true);
                conn.connect();

                if(conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    // The body is written to the cache file first and then decoded from disk, so
                    // the next load is a cache hit.
                    DownloadUtils.saveStream(conn.getInputStream(), imageFile);
                    bitmap=BitmapFactory.decodeFile(imageFile.getAbsolutePath());
                }
                } finally {
                    conn.disconnect();
                }
            }catch(Exception e){
                e.printStackTrace();
                // Deletes any partial file so a later call downloads the image again instead of
                // reading a broken cache entry.
                imageFile.delete();
            }
        }
        return bitmap;
    }


    /**
     * For example, a URL ending in "/a/b.png" maps to the hex hash, then "_b.png". Two URLs with
     * the same last segment still differ by their hashes.
     */
    public String fileNameFromUrl(String url) {
        // Without a '/', lastIndexOf gives -1 and the whole string is used. A trailing '/' yields
        // the hash alone.
        return Integer.toHexString(url.hashCode()) + "_" + url.substring(url.lastIndexOf("/") + 1);
    }

    public static int dpToPx(Context context, float dp) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds positive values to the nearest pixel. For example,
        // 11 dp at density 1.5 gives 16.5 + 0.5 = 17.
        return (int) (dp*scale +0.5f);
    }




}
