/*
 * Turns touch swipes into directional key codes sent through TcpManager, acting as a
 * remote-control touchpad. Each swipe past a width-based threshold counts one step; once steps in
 * one direction reach a limit, a RepeatThread resends that direction every 150 ms until the finger
 * lifts. horizontalSteps and verticalSteps are shared between the UI thread and that thread, and
 * both sides change them while holding the view's monitor. onDraw shows a normal or fast arrow for
 * the current direction, a dashed border, and a circle at the touch point that fades out over
 * about half a second after release.
 */
package com.braderio.m9ikandian.component.View;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.cantv.remote.assistant.android.R;
import com.braderio.m9ikandian.common.base.AppConfig;
import com.braderio.m9ikandian.common.base.M9iApp;
import com.braderio.m9ikandian.common.search.SearchDeviceManagerAll;
import com.braderio.m9ikandian.component.activity.NewControlActivity;
import com.braderio.m9ikandian.common.util.DensityUtil;
import com.braderio.m9ikandian.network.TcpManager;

public class ControlSlide extends View implements View.OnTouchListener {
    private final String LOG_TAG="ControlSlide";

    private int mWidth;
    private int mHeight;

    private Context mContext;
    public SlideListener slideListener;

    private Paint bitmapPaint;

    private Bitmap upBitmap;
    private Bitmap downBitmap;
    private Bitmap leftBitmap;
    private Bitmap rightBitmap;

    private Bitmap upFastBitmap;
    private Bitmap downFastBitmap;
    private Bitmap leftFastBitmap;
    private Bitmap rightFastBitmap;

    private Rect upRect;
    private Rect downRect;
    private Rect leftRect;
    private Rect rightRect;

    private Rect upFastRect;
    private Rect downFastRect;
    private Rect leftFastRect;
    private Rect rightFastRect;


    int arrowLength;
    int arrowThickness;
    private int fastArrowLength;
    private int fastArrowThickness;

    private int circleRadius;
    private int innerRadius;
    private int color;


    private Paint mPaint;
    private Paint ringPaint;
    private Paint borderPaint;
    private PathEffect dashEffect;

    private float downX;
    private float downY;
    private boolean swiped;
    private float swipeThreshold;

    /**
     * Total length in ms of the release fade. Each of the frameCount frames waits
     * pressDelay/frameCount = 25 ms.
     */
    private final int pressDelay=500;
    private final int frameCount=20;

    /**
     * Starts far off-screen so the touch circles are not visible before the first touch.
     */
    private float touchX=-1000;
    private float touchY=-1000;
    private boolean released;
    /**
     * 0 up, 1 down, 2 left, 3 right, -1 none. onDraw reads this to pick an arrow.
     */
    private int direction=-1;

    /**
     * Signed run lengths of consecutive steps on each axis. Negative means left or down, and a
     * reversal resets the run.
     */
    private int horizontalSteps;
    private int verticalSteps;

    private RepeatThread repeatThread;

    public ControlSlide(Context context) {
        this(context,null);
    }

    public ControlSlide(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext=context;
        // Styleable indices 0–5 are arrow length and thickness, fast arrow length and thickness,
        // circle radius and colour. The dp defaults apply when an attribute is absent.
        TypedArray ta=context.obtainStyledAttributes(attrs, com.braderio.m9ikandian.R.styleable.ControlSlide);
        arrowLength=(int)ta.getDimension(0, DensityUtil.dip2px(context,150));
        arrowThickness=(int)ta.getDimension(1,DensityUtil.dip2px(context,50));
        fastArrowLength=(int)ta.getDimension(2, DensityUtil.dip2px(context,150));
        fastArrowThickness=(int)ta.getDimension(3,DensityUtil.dip2px(context,50));
        circleRadius=(int)ta.getDimension(4,DensityUtil.dip2px(context,75));
        innerRadius=circleRadius*3/4;
        color=ta.getColor(5,0xFFFFFF00);
        ta.recycle();
        initPaints();
        initArrows();
        setOnTouchListener(this);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap with no swipe sends code 4; no branch in move matches it, so the step
                // counts stay as they are.
                move(4);
            }
        });
    }


    public void setOnSlideTouchListener(SlideListener listener){
        slideListener=listener;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // With no current box, the touch is consumed and only the navigator refresh happens, on
        // ACTION_DOWN.
        if(!SearchDeviceManagerAll.hasCurrentBox()){
            if(M9iApp.getInstance().getNavigator()instanceof NewControlActivity){
                if(event.getAction()== MotionEvent.ACTION_DOWN){
                    ((NewControlActivity)M9iApp.getInstance().getNavigator()).refreshMainCtrl();
                }
            }
            stopRepeat();
            return true;
        }
        if(!AppConfig.controlEnabled){
            stopRepeat();
            return true;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                released=false;
                swiped=false;
                downX=event.getX();
                downY=event.getY();
                if(slideListener!=null){
                    slideListener.onSlideStart();
                }
                touchX=downX;
                touchY=downY;
                mPaint.setAlpha(255);
                ringPaint.setAlpha(84);
                break;
            case MotionEvent.ACTION_MOVE:
                float moveX=event.getX();
                float moveY = event.getY();
                touchX=moveX;
                touchY=moveY;
                float xAmount = Math.abs(moveX - downX);
                float yAmount = Math.abs(moveY - downY);
                // One axis must exceed 1.5 times the other to count. dx=30, dy=10 is horizontal,
                // while dx=30, dy=25 counts as neither and sends nothing.
                if (yAmount > 1.5 * xAmount) {
                    if ((moveY - downY) > swipeThreshold) {
                        // Moving the anchor to the current point lets one continuous drag produce
                        // a new step every swipeThreshold pixels.
                        downX = moveX;
                        downY=moveY;
                        direction=1;
                        move(1);
                    } else if ((moveY - downY) < (-1f) * swipeThreshold) {
                        downX = moveX;
                        downY=moveY;
                        direction=0;
                        move(0);
                    }
                    // Set whenever an axis dominates, even below the threshold, so the touch stops
                    // falling through to the click handler.
                    swiped = true;
                } else if (xAmount > 1.5 * yAmount) {
                    if ((moveX - downX) > swipeThreshold) {
                        downX = moveX;
                        downY=moveY;
                        direction=3;
                        move(3);
                    } else if ((moveX - downX) < (-1f) * swipeThreshold) {
                        downX = moveX;
                        downY=moveY;
                        direction=2;
                        move(2);
                    }
                    swiped = true;
                }

                if(slideListener!=null){
                    slideListener.onSlideMove();
                }

                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                direction=-1;
                // Holding the monitor guarantees the repeat thread sees stopped before it can call
                // move again and undo the counter reset.
                synchronized (this) {
                    stopRepeat();
                    horizontalSteps=0;
                    verticalSteps=0;
                }
                if(slideListener!=null){
                    slideListener.onSlideEnd();
                }
                released=true;
                // fade out the touch circles after release
                post(new Runnable() {
                    int tick=0;
                    @Override
                    public void run() {
                        // A new ACTION_DOWN sets released to false, which cancels a fade still in
                        // progress.
                        if(!released){
                            return;
                        }
                        if(tick>frameCount){
                            return;
                        }
                        tick++;
                        // At tick 5, alpha = 255 - 1275/20 = 192 and the ring alpha = 84 - 420/20
                        // = 63. At tick 20 both reach 0, and tick 21 clamps to 0 and ends.
                        int alpha=255-tick*255/frameCount;
                        alpha=(alpha>0?alpha:0);
                        mPaint.setAlpha(alpha);
                        int alpha2=84-tick*84/frameCount;
                        alpha2=(alpha2>0?alpha2:0);
                        ringPaint.setAlpha(alpha2);
                        invalidate();
                        postDelayed(this,pressDelay/frameCount);
                    }
                });
                break;
        }
        invalidate();
        // Returning false hands the event on to the view's own handling. A touch that never swiped
        // therefore ends as a click, which calls move(4).
        return swiped;
    }

    private synchronized void move(int direction) {

        // Without a box, the runs are cleared and nothing is sent.
        if(!SearchDeviceManagerAll.hasCurrentBox()){
            horizontalSteps=0;
            verticalSteps=0;
            return;
        }
        if(direction==2){
            // Turning from a vertical run that had reached fast-repeat stops that repeat first.
            if(verticalSteps>=4||verticalSteps<=-4){
                stopRepeat();
            }
            verticalSteps=0;
            // Reversing from right to left stops any repeat and restarts the horizontal run at
            // zero.
            if(horizontalSteps>0){
                stopRepeat();
                horizontalSteps=0;
            }
            horizontalSteps--;

        }else if(direction==3){
            if(verticalSteps>=4||verticalSteps<=-4){
                stopRepeat();
            }
            verticalSteps=0;
            if(horizontalSteps<0){
                stopRepeat();
                horizontalSteps=0;
            }
            horizontalSteps++;

        }else if(direction==1){
            // Horizontal fast-repeat starts at 5 steps, one more than vertical's 4.
            if(horizontalSteps>=5||horizontalSteps<=-5){
                stopRepeat();
            }
            horizontalSteps=0;
            if(verticalSteps>0){
                stopRepeat();
                verticalSteps=0;
            }
            verticalSteps--;
        }else if(direction==0){
            if(horizontalSteps>=5||horizontalSteps<=-5){
                stopRepeat();
            }
            horizontalSteps=0;
            if(verticalSteps<0){
                stopRepeat();
                verticalSteps=0;
            }
            verticalSteps++;
        }

        // enough steps in one direction switch to auto-repeat
        if(horizontalSteps==5
                ||horizontalSteps==-5
                ||verticalSteps==4
                ||verticalSteps==-4){
            startRepeat(direction);
        }else{
            TcpManager.getInstance().sendKey(direction);
        }

    }

    /**
     * Any earlier repeat thread is stopped first, so at most one runs at a time.
     */
    private void startRepeat(int direction) {
        stopRepeat();
        repeatThread=new RepeatThread();
        repeatThread.setDirection(direction);
        repeatThread.start();
    }

    /**
     * Sets the thread's stopped flag through its interrupt override, which also wakes the thread
     * if it is sleeping.
     */
    public void stopRepeat() {
        if(repeatThread!=null){
            repeatThread.interrupt();
        }
    }

    private class RepeatThread extends Thread{
        private volatile boolean stopped;
        private int direction;

        @Override
        public void run() {
            while(!stopped){
                // Rechecking stopped inside the lock avoids one last move after stopRepeat has run
                // under the same monitor. move is synchronized on the same object, so calling it
                // here reenters the lock.
                synchronized (ControlSlide.this) {
                    if(stopped){
                        break;
                    }
                    move(direction);
                }
                try {
                    Thread.sleep(150);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void interrupt() {
            stopped=true;
            super.interrupt();
        }

        public void setDirection(int direction){
            this.direction=direction;
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        mWidth=w;
        mHeight=h;
        // Integer division before widening: a 700 px width gives a 50 px threshold.
        swipeThreshold=mWidth/14;
        // Each arrow is centred along its edge and inset by 13 dp; the fast arrows use their own
        // length and thickness.
        int space=DensityUtil.dip2px(mContext,13);
        upRect=new Rect((mWidth-arrowLength)/2,space,(mWidth+arrowLength)/2,space+arrowThickness);
        downRect=new Rect((mWidth-arrowLength)/2,mHeight-arrowThickness-space,(mWidth+arrowLength)/2,mHeight-space);
        leftRect=new Rect(space,(mHeight-arrowLength)/2,arrowThickness+space,(mHeight+arrowLength)/2);
        rightRect=new Rect(mWidth-arrowThickness-space,(mHeight-arrowLength)/2,mWidth-space,(mHeight+arrowLength)/2);

        upFastRect=new Rect((mWidth-fastArrowLength)/2,space,(mWidth+fastArrowLength)/2,space+fastArrowThickness);
        downFastRect=new Rect((mWidth-fastArrowLength)/2,mHeight-fastArrowThickness-space,(mWidth+fastArrowLength)/2,mHeight-space);
        leftFastRect=new Rect(space,(mHeight-fastArrowLength)/2,fastArrowThickness+space,(mHeight+fastArrowLength)/2);
        rightFastRect=new Rect(mWidth-fastArrowThickness-space,(mHeight-fastArrowLength)/2,mWidth-space,(mHeight+fastArrowLength)/2);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Fast arrows appear only while the run is at or beyond the repeat limit: 4 for vertical,
        // 5 for horizontal. When direction is -1, no arrow is drawn.
        if(direction==0){
            if(verticalSteps>=4){
                canvas.drawBitmap(upFastBitmap,null,upFastRect,bitmapPaint);
            }else {
                canvas.drawBitmap(upBitmap, null, upRect, bitmapPaint);
            }
        }else if(direction==1){
            if(verticalSteps<=-4){
                canvas.drawBitmap(downFastBitmap,null,downFastRect,bitmapPaint);
            }else{
                canvas.drawBitmap(downBitmap,null,downRect,bitmapPaint);
            }
        }else if(direction==2){
            if(horizontalSteps<=-5){
                canvas.drawBitmap(leftFastBitmap,null,leftFastRect,bitmapPaint);
            }else{
                canvas.drawBitmap(leftBitmap,null,leftRect,bitmapPaint);
            }
        }else if(direction==3){
            if(horizontalSteps>=5){
                canvas.drawBitmap(rightFastBitmap,null,rightFastRect,bitmapPaint);
            }else{
                canvas.drawBitmap(rightBitmap,null,rightRect,bitmapPaint);
            }
        }
        // The path is inset by 1 px on the right and bottom so the stroked border stays inside the
        // view's bounds.
        Path path=new Path();
        path.moveTo(0, 0);
        path.lineTo(mWidth-1,0);
        path.lineTo(mWidth - 1, mHeight - 1);
        path.lineTo(0,mHeight-1);
        path.close();
        borderPaint.setPathEffect(dashEffect);
        canvas.drawPath(path,borderPaint);
        // A filled inner circle at three quarters of the ring's radius, plus the outline ring.
        // Their alphas are set on touch and faded after release.
        canvas.drawCircle(touchX,touchY,innerRadius,mPaint);
        canvas.drawCircle(touchX,touchY,circleRadius,ringPaint);
    }

    private void initArrows() {
        bitmapPaint=new Paint(Paint.ANTI_ALIAS_FLAG);
        bitmapPaint.setFilterBitmap(true);
        bitmapPaint.setDither(true);

        upBitmap= BitmapFactory.decodeResource(mContext.getResources(), R.mipmap.control_slide_up);
        downBitmap=BitmapFactory.decodeResource(mContext.getResources(), R.mipmap.control_slide_down);
        leftBitmap= BitmapFactory.decodeResource(mContext.getResources(),R.mipmap.control_slide_lift);
        rightBitmap=BitmapFactory.decodeResource(mContext.getResources(), R.mipmap.control_slide_right);

        upFastBitmap=BitmapFactory.decodeResource(mContext.getResources(), R.mipmap.control_slide_up_fast);
        downFastBitmap=BitmapFactory.decodeResource(mContext.getResources(), R.mipmap.control_slide_down_fast);
        leftFastBitmap=BitmapFactory.decodeResource(mContext.getResources(),R.mipmap.control_slide_lift_fast);
        rightFastBitmap=BitmapFactory.decodeResource(mContext.getResources(), R.mipmap.control_slide_right_fast);
    }

    private void initPaints() {
        mPaint=new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setAntiAlias(true);
        mPaint.setColor(color);

        ringPaint=new Paint(Paint.ANTI_ALIAS_FLAG);
        ringPaint.setAntiAlias(true);
        ringPaint.setColor(color);

        // 84 is the ring's resting alpha, which ACTION_DOWN also restores.
        ringPaint.setAlpha(84);
        ringPaint.setStrokeWidth(DensityUtil.dip2px(mContext,1));
        ringPaint.setStyle(Paint.Style.STROKE);

        borderPaint=new Paint();
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(0xFFB4BABC);

        // Dashes are 8 dp on and 4 dp off, with a phase of 1.
        dashEffect=new DashPathEffect(new float[] { DensityUtil.dip2px(mContext,8),DensityUtil.dip2px(mContext,4)}, 1);
    }

    /**
     * onSlideStart fires on down, onSlideMove on every move event, and onSlideEnd on up or cancel.
     * None fires while no box is connected or control is disabled.
     */
    public interface SlideListener{
        void onSlideStart();
        void onSlideEnd();
        void onSlideMove();
    }
}
