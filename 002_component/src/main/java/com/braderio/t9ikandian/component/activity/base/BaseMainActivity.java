/*
 * Extends the base screen with start-up work for the main page. initData asks for phone-state and
 * storage permissions in a chain, initializes SDKs, adds a GLSurfaceView whose renderer calls back
 * here, and registers with ServiceConnector. Between onStart and onStop a receiver turns
 * connectivity, update and menu broadcasts into refreshes, an update dialog and a menu popup. Five
 * quick Menu presses show device info.
 */
package com.braderio.t9ikandian.component.activity.base;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.opengl.GLSurfaceView;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.braderio.t9ikandian.R;
import com.braderio.t9ikandian.component.popup.MenuPopupWindow;
import com.braderio.t9ikandian.tracking.PageTracker;
import com.braderio.t9ikandian.tv.AppStatistics;
import com.braderio.t9ikandian.tv.common.LogUtil;
import com.braderio.t9ikandian.tv.common.MessageHelper;
import com.braderio.t9ikandian.tv.common.ReceiverConstants;
import com.braderio.t9ikandian.tv.common.SdkInitializer;
import com.braderio.t9ikandian.tv.common.gl.GLRenderer;
import com.braderio.t9ikandian.tv.common.gl.NetworkListener;
import com.braderio.t9ikandian.tv.common.view.DevInfoDialog;
import com.braderio.t9ikandian.tv.component.dialog.UpdateDialog;
import com.braderio.t9ikandian.tv.component.service.ServiceCallback;
import com.braderio.t9ikandian.tv.component.service.ServiceConnector;
import com.braderio.t9ikandian.tv.entity.TvAppInfo;
import com.braderio.t9ikandian.tv.entity.TvDeviceInfo;
import com.braderio.t9ikandian.tv.entity.UpdateInfo;
import com.braderio.t9ikandian.tv.sdk.SdkRegistry;

public abstract class BaseMainActivity extends BaseActivity implements NetworkListener,ServiceCallback {

    /**
     * Time of the previous Menu key press, used with menuKeyCount to detect five presses in quick
     * succession.
     */
    private long lastMenuTime;

    /**
     * Permission request codes matched in onRequestPermissionsResult; they must stay compile-time
     * constants because they are used as case labels.
     */
    private final int readPhoneStateCode = 1;
    private final int writeStorageCode = 2;
    private final int readStorageCode = 3;

    /**
     * Asks for one storage permission at a time: write first, and read only once write is granted.
     * The read result calls back here to recheck.
     */
    private void requestStoragePermissions() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, writeStorageCode);
        }else {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, readStorageCode);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The phone-state answer, granted or not, continues to the storage requests, so the
        // prompts appear in sequence. A denied storage prompt only shows a toast.
        switch (requestCode){
            case readPhoneStateCode:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                    requestStoragePermissions();
                }else {
                    Toast.makeText(BaseMainActivity.this, "读取手机信息失败，请在权限设置中打开",Toast.LENGTH_SHORT).show();
                    requestStoragePermissions();
                }
                break;
            case writeStorageCode:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){

                }else {
                    Toast.makeText(BaseMainActivity.this, "写入SD卡失败，请在权限设置中打开",Toast.LENGTH_SHORT).show();
                }
                break;
            case readStorageCode:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                    requestStoragePermissions();
                }else {
                    Toast.makeText(BaseMainActivity.this, "读取SD卡失败，请在权限设置中打开",Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }


    private LinearLayout rootLayout;
    private GLSurfaceView glView;
    private GLRenderer renderer = new GLRenderer();
    protected boolean started;
    private View anchorView;
    private MenuPopupWindow menuPopup;
    private MessageHelper helper;

    /**
     * Count of Menu presses in the current run, reset after a gap of more than 500 ms or when the
     * dialog is shown.
     */
    private int menuKeyCount = 0;
    private UpdateDialog updateDialog;
    private MainReceiver receiver;

    private void initGlView() {
        helper = new MessageHelper(this);
        renderer.setListener(this);
        glView = new GLSurfaceView(this);
        // Passing false picks a configuration without a depth buffer; it has to be called before
        // setRenderer.
        glView.setEGLConfigChooser(false);
        glView.setRenderer(renderer);
        rootLayout = (LinearLayout) findView(R.id.root_base_ac);
        rootLayout.addView(glView);

        runHelperInBackground();
    }

    private void runHelperInBackground() {
        // helper.process runs on a new thread started each time initGlView runs, keeping it off
        // the UI thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                helper.process();
            }
        }).start();
    }

    private void unregisterNetReceiver() {
        // The null check and reset make a second call do nothing, since unregistering an unknown
        // receiver throws IllegalArgumentException.
        if(receiver != null){
            unregisterReceiver(receiver);
            receiver = null;
        }

    }


    private void registerNetReceiver() {

        if(receiver == null){
            receiver = new MainReceiver();
        }
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        intentFilter.addAction("action_update");
        intentFilter.addAction(ReceiverConstants.ACTION_MENU);

        // Only senders holding ReceiverConstants.PERMISSION can deliver to this receiver. It is
        // registered in onStart and removed in onStop.
        registerReceiver(receiver,intentFilter, ReceiverConstants.PERMISSION, null);

    }

    private class MainReceiver extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                // 接收到的广播消息为空
                return;
            }
            String action = intent.getAction();
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
                // 网络状态发生变化
                refreshData();
            } else if("action_update".equals(action)){
                // 升级
                UpdateInfo info = (UpdateInfo) intent.getSerializableExtra("EXTRA_MUST_UPDATE");
                // Dismissing the earlier dialog keeps at most one update dialog on screen.
                if(updateDialog != null && updateDialog.isAdded()) {
                    updateDialog.dismiss();
                }
                updateDialog = UpdateDialog.newInstance(info);
                updateDialog.show(getSupportFragmentManager(), "");
            } else if(ReceiverConstants.ACTION_MENU.equals(action)){
                // Menu键
                int state = intent.getIntExtra(ReceiverConstants.EXTRA_STATE,ReceiverConstants.STATE_SHOW);
                // A missing state counts as STATE_SHOW and a missing mode as STATE_HIDE, so a menu
                // broadcast without extras dismisses the popup; other states are ignored.
                if(state == ReceiverConstants.STATE_SHOW){
                    int mode = intent.getIntExtra(ReceiverConstants.EXTRA_MODE,ReceiverConstants.STATE_HIDE);
                    if(mode == ReceiverConstants.STATE_HIDE){
                        dismissMenuPopup();
                    } else {
                        showMenuPopup();
                    }
                }
            }
        }
    }

    @Override
    public void onNetworkChanged(Object state) {
        // The renderer must pass a non-null Boolean; a null would fail on unboxing.
        updateNetworkState((Boolean) state);
    }

    @Override
    public void onMessage(final String message) {
        try {
            // runOnUiThread moves the view change to the UI thread. The try covers only the
            // posting, so exceptions thrown inside run are not caught here.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Every message removes the GL view from the layout before it is handed to
                    // MessageHelper.
                    rootLayout.removeView(glView);
                    MessageHelper.handleMessage(message);
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
    }


    protected abstract void updateNetworkState(boolean isNetWorkConnected);

    @Override
    protected void initData() {
        // Starts the permission chain. The requests are asynchronous, so the rest of initData runs
        // without waiting for answers.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_PHONE_STATE}, readPhoneStateCode);
        }else {
            requestStoragePermissions();
        }
        SdkRegistry.init(this);
        AppStatistics.init(this);
        initSdk();
        initGlView();

        ServiceConnector.getInstance().addCallback(this);

        initMainContent();

        // Looked up after initMainContent, so the anchor may come from the subclass's content;
        // showMenuPopup needs it non-null.
        anchorView = findViewById(R.id.test);

    }

    protected abstract void initMainContent();

    @Override
    protected void onDestroy() {
        // Removes this activity from ServiceConnector before the base teardown, matching
        // addCallback in initData.
        ServiceConnector.getInstance().removeCallback(this);
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        LogUtil.log("BaseActivity", "keyCode: " + keyCode +"\nevent: " + event.getKeyCode());

        // 连按5次Menu键显示设备信息
        if(KeyEvent.KEYCODE_MENU == event.getKeyCode()){
            long currentMenuTime = System.currentTimeMillis();
            // Example: presses at 0, 300, 600, 900 and 1200 ms reach a count of 5. A press 700 ms
            // after the previous one resets the count and counts as 1.
            if(currentMenuTime - lastMenuTime > 500 && menuKeyCount != 0){
                menuKeyCount = 0;
            }
            lastMenuTime = currentMenuTime;
            menuKeyCount ++;
            if(menuKeyCount == 5){
                DevInfoDialog dialog = new DevInfoDialog(this);
                View rootView = LayoutInflater.from(this).inflate(R.layout.notification_show_devinfo, null);
                TextView textView = (TextView) rootView.findViewById(R.id.tv_devinfo_notification);
                textView.setText(TvDeviceInfo.printfInfo().replace(",","#\n") + "\n" + TvAppInfo.mVersionCode);
                dialog.show(rootView);
                menuKeyCount = 0;
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        PageTracker.onPageEnd(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        PageTracker.onPageStart(this,"主页");

    }

    @Override
    protected void onStart() {
        // Runs before super.onStart, so data is reloaded each time the screen becomes visible, and
        // broadcasts are received only until onStop.
        started = true;
        refreshData();

        registerNetReceiver();
        super.onStart();
    }

    @Override
    protected void onStop() {

        unregisterNetReceiver();
        super.onStop();
    }

    protected abstract void refreshData();

    protected void initSdk() {
        SdkInitializer initializer = new SdkInitializer(this);
        initializer.init();
    }


    public void showMenuPopup() {

        // The popup is built once and reused; later calls only remeasure and reshow it.
        if(menuPopup == null){
            menuPopup = new MenuPopupWindow(this);
            menuPopup.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
            menuPopup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        // Measuring with unspecified specs gives the content's natural size, which is needed
        // because the window uses WRAP_CONTENT and has not been laid out.
        menuPopup.getContentView().measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        // The offset aligns the popup's right edge with the anchor's right edge: an anchor 400 px
        // wide and content 150 px wide give offsetX 250.
        int offsetX = anchorView.getWidth() - menuPopup.getContentView().getMeasuredWidth();
        menuPopup.showAsDropDown(anchorView, offsetX, 0);
    }

    public void dismissMenuPopup(){
        if(menuPopup != null){
            menuPopup.dismiss();
        }
    }

}
